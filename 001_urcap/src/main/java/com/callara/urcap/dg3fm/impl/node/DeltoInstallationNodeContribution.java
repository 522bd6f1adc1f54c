package com.callara.urcap.dg3fm.impl.node;

import com.callara.urcap.dg3fm.impl.LocalizationHelper;
import com.callara.urcap.dg3fm.impl.XmlRpcMyDaemonInterface;
import com.callara.urcap.dg3fm.impl.service.MyDaemonDaemonService;
import com.ur.urcap.api.contribution.DaemonContribution;
import com.ur.urcap.api.contribution.InstallationNodeContribution;
import com.ur.urcap.api.contribution.installation.CreationContext;
import com.ur.urcap.api.contribution.installation.InstallationAPIProvider;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidationFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardTextInput;

import java.awt.EventQueue;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JTextField;

public class DeltoInstallationNodeContribution implements InstallationNodeContribution {

	private static final String CONNECT_MODE_KEY = "connect_mode";

	/**
	 * These strings are DataModel keys, so renaming one makes an existing installation lose the
	 * value stored under it.
	 */
	private static final String DAEMON_ENABLED_KEY = "daemon_key";
	private static final String RS485_SERIAL_PORT_KEY = "rs485_serial_port_key";
	private static final String RS485_BAUDRATE_KEY = "rs485_baudrate_key";
	private static final String SLAVE_ID_KEY = "slave_id_key";
	private static final String TCP_IP_ADDRESS_KEY = "tcp_ip_key";
	private static final String TCP_PORT_KEY = "tcp_port_key";

	private static final String RUNNING = "Daemon is running.";
	private static final String STOPPED = "Daemon is not running.";
	private static final String ERROR = "Error executing daemon.";

	/**
	 * Name of the URScript variable that generateScript binds to the daemon's XML-RPC proxy;
	 * program nodes can read it through getXMLRPCVariable.
	 */
	private static final String XMLRPC_VARIABLE = "dg3fm_daemon";

	private final DeltoInstallationNodeView view;
	private DataModel model;
	private final MyDaemonDaemonService daemonService;
	private XmlRpcMyDaemonInterface xmlRpcDaemonInterface;
	/**
	 * openView creates a new timer each time and closeView cancels it; pauseTimer is raised by the
	 * daemon-start thread so the timer skips state updates while that thread waits.
	 */
	private java.util.Timer uiTimer;
	private boolean pauseTimer = false;

	public KeyboardInputFactory keyboardInputFactory;
	public InputValidationFactory inputValidationFactory;

	public int initModbus = -1; //-1:uninitialized, 0:modbus rtu, 1: modbus tcp
	/**
	 * onSystemControl mirrors holding register 0 and isTeachMode mirrors holding register 2, each
	 * true when the register holds 1.
	 */
	public boolean onSystemControl = false;
	public boolean isTeachMode = false;

	public int initialPoseIndex = 0;
	public int initialGainIndex = 0;
	public int productId;
	public int firmwareVersion;

	/**
	 * Null before the first connect, 442 entries after a successful one, and empty arrays after a
	 * failed one.
	 */
	public int[] holdingRegisters;
	/**
	 * Holds the 124 input registers from address 0, read together with the holding registers, and
	 * is emptied when a connect fails.
	 */
	public int[] inputRegisters;
	private LocalizationHelper helper;
	/**
	 * True between openView and closeView; the reload thread in write checks it so it only
	 * refreshes the view while the view is shown.
	 */
	private boolean isOpen = false;

	/**
	 * Type 1 gives a warning popup, type 2 an error popup, and any other value a plain one; for
	 * example toastMessage("Warning", "x", 1) sends popup("x","Warning", warning=True).
	 */
	public void toastMessage(String title, String text, int type){
		String script = "";
		if(type ==1){
			script = "popup(\""+ text + "\",\"" + title +"\", warning=True)";
		}
		else if(type == 2){
			script = "popup(\""+ text + "\",\"" + title +"\", error=True)";
		}
		else{
			script = "popup(\""+ text + "\",\"" + title +"\")";
		}
		sendScript(script);
	}

	private void sendScript(final String script) {
		// Wrapping the call in a secondary program "sec customScript()" lets the popup run without
		// replacing the program that is running.
		String headerscript = "sec customScript():\n ";
		String fullscript = headerscript + script + "\n" + "end\n";

		// A new socket is opened for each script; an IOException is only printed, so the popup is
		// simply not shown and callers are not told.
		try (Socket socket = new Socket("127.0.0.1", 30002)) { //This IP and port should not  be changed

			if(socket.isConnected()) {
				DataOutputStream outputstream = new DataOutputStream(socket.getOutputStream() );
				outputstream.write(fullscript.getBytes("US-ASCII"));
				outputstream.flush();
				outputstream.close() ;
			}
		} catch (IOException e) {
			System.out.println(e);
		}
	}

	public DeltoInstallationNodeContribution(InstallationAPIProvider apiProvider, DeltoInstallationNodeView view, DataModel model, MyDaemonDaemonService daemonService, CreationContext context) {

		// Both factories are kept for the keyboard and validator helpers further down.
		keyboardInputFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
		inputValidationFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getInputValidationFactory();

		this.view = view;
		this.daemonService = daemonService;
		this.model = model;

		// Must match the host and port in the URL that generateScript writes, since the UI and the
		// robot program talk to the same daemon.
		xmlRpcDaemonInterface = new XmlRpcMyDaemonInterface("127.0.0.1", 50599);

		// The daemon is started or stopped on its own thread, so the constructor returns before
		// the daemon reaches its state.
		applyDesiredDaemonStatus();

		helper = new LocalizationHelper(Locale.getDefault());

	}

	public void openView() {
		isOpen = true;
		// A daemon Timer thread so it cannot keep the JVM alive; the first tick runs at once and
		// then every 500 ms.
		uiTimer = new Timer(true);
		uiTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The state update is handed to the Swing event thread because the view is made of
				// Swing components.
				EventQueue.invokeLater(new Runnable() {
					@Override
					public void run() {
						if (!pauseTimer) {
							updateUI();
						}
					}
				});
			}
		}, 0, 500);
		// The register cache is reloaded only when a connect has already succeeded, that is, when
		// initModbus is 0 or 1.
		if(initModbus !=-1){
			Thread reloadThread = new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(500);
						// Modbus allows at most 125 registers per read, so the 442 holding
						// registers are read in blocks: 125 + 125 + 125 + 67.
						int[] arr1 = xmlRpcDaemonInterface.read("RO", 0, 125);
						int[] arr2 = xmlRpcDaemonInterface.read("RO", 125, 125);
						int[] arr3 = xmlRpcDaemonInterface.read("RO", 250, 125);
						int[] arr4 = xmlRpcDaemonInterface.read("RO", 375, 67);
						int[] result = new int[442];

						// 복사
						System.arraycopy(arr1, 0, result, 0, 125);
						System.arraycopy(arr2, 0, result, 125, 125);
						System.arraycopy(arr3, 0, result, 250, 125);
						System.arraycopy(arr4, 0, result, 375, 67);
						// holdingRegisters is replaced only after all four blocks are copied, so a
						// failed block read leaves the previous cache in place.
						holdingRegisters = result;
						inputRegisters = xmlRpcDaemonInterface.read("RI", 0, 124);

						Thread.sleep(100);
						view.setData();

					} catch (Exception e) {
						// Read failures are only printed; the view keeps the data it showed
						// before.
						System.out.println(e.getMessage());
					}
				}
			};
			reloadThread.start();
		}
	}

	public void closeView() {
		isOpen=false;
		if (uiTimer != null) {
			// Only the state polling stops; a reload thread that is already running still
			// completes, but isOpen is now false.
			uiTimer.cancel();
		}
	}

	/**
	 * The daemon can be controlled from a UR-Script. This needs to be hooked into
	 * the generated URScript. This is done via the InstallationNodeContribution.
	 */
	public void generateScript(ScriptWriter writer) {
		// Gives the robot program a proxy variable for the same daemon URL, so URScript can call
		// the daemon directly.
		writer.assign(XMLRPC_VARIABLE, "rpc_factory(\"xmlrpc\", \"http://127.0.0.1:50599/RPC2\")");
	}

	private void updateUI() {
		DaemonContribution.State state = getDaemonState();

		view.setDaemonState(state);
	}

	public void onStartClick() {
		// The flag is stored before applyDesiredDaemonStatus runs, so the background thread reads
		// the new value.
		model.set(DAEMON_ENABLED_KEY, true);
		applyDesiredDaemonStatus();
	}

	public void onStopClick() {
		model.set(DAEMON_ENABLED_KEY, false);
		applyDesiredDaemonStatus();
	}

	/**
	 * Returns false when the daemon rejects the write (warning popup) or the call throws (error
	 * popup). After a successful "RO" write at a non-zero address, a thread re-reads that range
	 * after 100 ms and copies it into holdingRegisters. For example, writing [1] to address 2
	 * reads register 2 back, stores it at holdingRegisters[2] and sets isTeachMode to true if it
	 * returned 1. Writes in other modes do not touch the cache.
	 */
	public boolean write(String mode, int address, ArrayList<Integer> values){
		boolean result = true;
		try {
			if(!xmlRpcDaemonInterface.write(mode, address, values)){
				toastMessage("Warning", helper.getText("TOAST_FAIL"),1);
				result = false;
			} else {
				if("RO".equals(mode) && address!=0) {
					Thread reloadThread = new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(100);
								int[] arr1 = xmlRpcDaemonInterface.read("RO", address, values.size());

								for (int i = 0; i < values.size(); i++) {
									// This needs holdingRegisters to be loaded and address +
									// values.size() to be at most 442.
									holdingRegisters[address + i] = arr1[i];
								}
								//if address is 2, then Teach mode is changed.
								if (address ==2)
									isTeachMode = (arr1[0] == 1);
								//Only change data when open this
								if (isOpen)
									view.setData();
							} catch (Exception e) {
								System.out.println(e.getMessage());
							}
						}
					};
					reloadThread.start();
				}
				//If this parameter is system control, then change this controller
				else if("RO".equals(mode) && address ==0){
					// Register 0 is not re-read; the cached flag is taken from the value that was
					// just written.
					onSystemControl = (values.get(0) == 1);
					//Only change data when open this
					if (isOpen)
						view.setData();
				}
			}
		}
		catch (Exception e) {
			System.out.println(e.getMessage());
			toastMessage("Error", helper.getText("TOAST_ERROR"),2);
			result = false;
		}
		return result;
	}

	//0: Modbus RTU, 1: Modbus TCP
	public void onConnectClick(int connectMode) {
		try {
			boolean isConnect = false;

			if(connectMode ==0){
				isConnect = xmlRpcDaemonInterface.init_modbus_rtu(getRS485SerialPort(), 115200, getSlaveId());
			}
			else if(connectMode ==1){
				isConnect = xmlRpcDaemonInterface.init_modbus_tcp(getTCPIP(), getTCPPort(), getSlaveId());
			}
			if(!isConnect) {
				onDisconnectClick();
				toastMessage("Message", helper.getText("TOAST_FAIL"),1);
				System.out.println("xmlRpcDaemonInterface is false");
				return;
			}

			// Reads in the same four blocks as openView, 0..124, 125..249, 250..374 and 375..441,
			// to fill the 442-entry cache.
			int[] arr1 = xmlRpcDaemonInterface.read("RO", 0, 125);
			int[] arr2 = xmlRpcDaemonInterface.read("RO", 125, 125);
			int[] arr3 = xmlRpcDaemonInterface.read("RO", 250, 125);
			int[] arr4 = xmlRpcDaemonInterface.read("RO", 375, 67);
			int[] result = new int[442];

			// 복사
			System.arraycopy(arr1, 0, result, 0, 125);
			System.arraycopy(arr2, 0, result, 125, 125);
			System.arraycopy(arr3, 0, result, 250, 125);
			System.arraycopy(arr4, 0, result, 375, 67);
			holdingRegisters = result;
			inputRegisters = xmlRpcDaemonInterface.read("RI", 0, 124);

			Thread.sleep(100);
			// Set only after every read has succeeded. A failed read resets the connection state
			// and leaves the register caches empty.
			initModbus = connectMode;
			// The flags are set from the device values before system control is switched on below.
			onSystemControl = (holdingRegisters[0] == 1);
			isTeachMode = (holdingRegisters[2] == 1);

			// Turn on the system control
			if (write("RO", 0, new ArrayList<Integer>(Arrays.asList(1))))
			{
				onSystemControl = true;
				holdingRegisters[0] = 1;
			}
			view.setVisible(connectMode);
			view.setData();

		} catch (Exception e) {
			// Any failure, including a failed write of the view, ends here: the caches are
			// emptied, the link is dropped and an error popup is shown.
			holdingRegisters = new int[0];
			inputRegisters = new int[0];
			System.out.println(e.getMessage());
			onDisconnectClick();
			toastMessage("Error", helper.getText("TOAST_ERROR"),2);
		}

	}

	public void onDisconnectClick() {
		// The mode is reset and the view hidden before calling the daemon, so the screen shows no
		// connection even if disconnect throws; onSystemControl keeps its last value.
		initModbus = -1;
		isTeachMode = false;
		view.setVisible(initModbus);
		try {
			xmlRpcDaemonInterface.disconnect();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * A new thread is started on each call. When enabled, it starts the daemon and waits up to 5 s
	 * with the UI timer paused; otherwise it stops the daemon. Because the enabled flag defaults
	 * to true, a new installation starts the daemon.
	 */
	private void applyDesiredDaemonStatus() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (isDaemonEnabled()) {
					try {
						pauseTimer = true;
						awaitDaemonRunning(5000);
					} catch (Exception e) {
						System.err.println("Could not set the title in the daemon process.");
					} finally {
						// Clearing the flag in finally resumes the UI timer even when the wait is
						// interrupted.
						pauseTimer = false;
					}
				} else {
					daemonService.getDaemon().stop();
				}
			}
		}).start(); // start thread
	}


	/**
	 * nanoTime gives a deadline unaffected by wall-clock changes; with 5000 ms the deadline is
	 * 5,000,000,000 ns ahead, checked about every 100 ms, so about 50 polls. On timeout the method
	 * returns without error.
	 */
	private void awaitDaemonRunning(long timeOutMilliSeconds) throws InterruptedException {
		daemonService.getDaemon().start();

		long endTime = System.nanoTime() + (timeOutMilliSeconds * 1000L * 1000L);
		while (System.nanoTime() < endTime && daemonService.getDaemon().getState() != DaemonContribution.State.RUNNING) {
			Thread.sleep(100);
		}
	}

	public KeyboardNumberInput<Integer> getKeyboardIntegerInput(int min, int max) {
		KeyboardNumberInput<Integer> keyboard;
		// A non-negative minimum picks the keypad without a sign key; for example (0, 255) gives
		// the positive keypad and the validator rejects values outside 0..255.
		if (min >= 0) {
			keyboard = keyboardInputFactory.createPositiveIntegerKeypadInput();
		} else {
			keyboard = keyboardInputFactory.createIntegerKeypadInput();
		}
		keyboard.setErrorValidator(inputValidationFactory.createIntegerRangeValidator(min, max));
		return keyboard;
	}

	// get callback that shows the value and stores it under key
	// if key is empty, only the text field is updated
	public KeyboardInputCallback<Integer> getCallbackForIntegerWithKey(final JTextField inputTf, final String key) {
		return new KeyboardInputCallback<Integer>() {
			@Override
			public void onOk(Integer value) {
				inputTf.setText(Integer.toString(value));
				if (key.isEmpty()) {
					return;
				} else {
					model.set(key, value.intValue());
				}
			}
		};
	}

	public KeyboardNumberInput<Double> getKeyboardDoubleInput(double min, double max) {
		KeyboardNumberInput<Double> keyboard;
		if (min >= 0) {
			keyboard = keyboardInputFactory.createPositiveDoubleKeypadInput();
		} else {
			keyboard = keyboardInputFactory.createDoubleKeypadInput();
		}
		keyboard.setErrorValidator(inputValidationFactory.createDoubleRangeValidator(min, max));
		return keyboard;
	}

	// get callback that shows the value and stores it under key
	// if key is empty, only the text field is updated
	public KeyboardInputCallback<Double> getCallbackForDoubleWithKey(final JTextField inputTf, final String key) {
		return new KeyboardInputCallback<Double>() {
			@Override
			public void onOk(Double value) {
				// Locale.US makes the decimal separator a dot, and one decimal is kept with
				// half-up rounding, so 1.25 is shown as "1.3".
				inputTf.setText(String.format(Locale.US, "%.1f", value));
				if (key.isEmpty()) {
					return;
				} else {
					model.set(key, value.doubleValue());
				}
			}
		};
	}


	public KeyboardTextInput getKeyboardIPAddressInput() {
		KeyboardTextInput keyboard = keyboardInputFactory.createIPAddressKeyboardInput();
		// input for ip address only
		return keyboard;
	}

	public KeyboardInputCallback<String> getCallbackForIPAddress(final JTextField inputTf, final String key) {
		return new KeyboardInputCallback<String>() {
			@Override
			public void onOk(String value) {
				inputTf.setText(value);
				// An empty key updates only the text field, as in the number callbacks.
				if (!key.isEmpty()) {
					model.set(key, value);
				}
			}
		};
	}

	public KeyboardTextInput getKeyboardStringInput() {
		KeyboardTextInput keyboard = keyboardInputFactory.createStringKeyboardInput();
		return keyboard;
	}

	public KeyboardInputCallback<String> getCallbackForString(final JTextField inputTf, final String key) {
		return new KeyboardInputCallback<String>() {
			@Override
			public void onOk(String value) {
				inputTf.setText(value);
				// Unlike the IP callback, the value is always stored, even when the key is empty.
				model.set(key, value);
			}
		};
	}

	public boolean isDefined(){
		// True only after a connect has succeeded in RTU (0) or TCP (1) mode; onDisconnectClick
		// and a failed connect make it false again.
		if(initModbus ==0 || initModbus ==1)
			return true;

		return false;
	}

	public String getRS485SerialPort() {
		// The second argument is the value returned when nothing has been stored under the key
		// yet.
		return model.get(RS485_SERIAL_PORT_KEY, "/dev/ttyUSB0");
	}

	public void setRS485SerialPort(String input) {
		model.set(RS485_SERIAL_PORT_KEY, input);
	}

	public int getRS485Baudrate() { return model.get(RS485_BAUDRATE_KEY, 3); }

	public void setRS485Baudrate(int input) { model.set(RS485_BAUDRATE_KEY, input); }

	public int getSlaveId() { return model.get(SLAVE_ID_KEY, 1); }

	public void setSlaveId(int input) { model.set(SLAVE_ID_KEY, input); }

	public String getTCPIP() { return model.get(TCP_IP_ADDRESS_KEY, "169.254.186.72"); }

	public void setTCPIP(String input) { model.set(TCP_IP_ADDRESS_KEY, input); }

	public int getTCPPort() { return model.get(TCP_PORT_KEY, 502); }

	public void setTCPPort(int input) { model.set(TCP_PORT_KEY, input); }

	private DaemonContribution.State getDaemonState() {
		return daemonService.getDaemon().getState();
	}

	private Boolean isDaemonEnabled() {
		// Defaults to true, so the daemon is wanted running until the stop button stores false.
		return model.get(DAEMON_ENABLED_KEY, true);
	}

	public String getXMLRPCVariable() {
		return XMLRPC_VARIABLE;
	}

	public XmlRpcMyDaemonInterface getXmlRpcDaemonInterface() {
		return xmlRpcDaemonInterface;
	}

}
