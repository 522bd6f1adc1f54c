/*
 * Installation node for the gripper. It starts or stops a local daemon according to a saved flag,
 * and through XML-RPC has that daemon connect to the gripper over Modbus RTU or TCP. It keeps
 * public caches of 442 holding and 124 input registers, plus flags taken from them, for the view
 * to show. Connection settings live in the data model, and the keyboard callbacks write user input
 * back into it. While the view is open, a timer shows the daemon state every 500 ms, and
 * background threads refresh the caches after a connect or write. Messages reach the user as popup
 * script sent over a local socket.
 */
package com.callara.urcap.dg4f.impl.node;

import com.callara.urcap.dg4f.impl.LocalizationHelper;
import com.callara.urcap.dg4f.impl.XmlRpcMyDaemonInterface;
import com.callara.urcap.dg4f.impl.service.MyDaemonDaemonService;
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

	/**
	 * Keys into the installation's data model. Renaming one makes previously saved values read
	 * back as their defaults.
	 */
	private static final String CONNECT_MODE_KEY = "connect_mode";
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
	 * Script variable name that generateScript assigns; getXMLRPCVariable exposes it.
	 */
	private static final String XMLRPC_VARIABLE = "dg4f_daemon";
	private final DeltoInstallationNodeView view;
	private DataModel model;

	private final MyDaemonDaemonService daemonService;

	private XmlRpcMyDaemonInterface xmlRpcDaemonInterface;
	private Timer uiTimer;
	/**
	 * Set while a daemon start is being awaited, so the timer skips view updates until it
	 * finishes.
	 */
	private boolean pauseTimer = false;
	private LocalizationHelper helper;
	/**
	 * True between openView and closeView; background reload threads check it before touching the
	 * view.
	 */
	private boolean isOpen = false;
	
	/**
	 * Type 1 gives a warning popup, type 2 an error popup, and any other value a plain one. The
	 * message and title are placed between double quotes in the script exactly as given.
	 */
	public void toastMessage(String title, String message, int type) {
		String script;
		if (type == 1) {
			script = "popup(\"" + message + "\",\"" + title + "\", warning=True)";
		} else if (type ==2) {
			script = "popup(\"" + message + "\",\"" + title + "\", error=True)";
		} else {
			script = "popup(\"" + message + "\",\"" + title + "\")";
		}

		sendScript(script);
	}

	private void sendScript(String command)
	{
		String script;
		// Wraps the command in a secondary program; popup("m","t") becomes "sec customScript():\n
		// popup("m","t")\nend\n".
		script = "sec customScript():\n " + command+"\nend\n";

		// A new socket is opened for every popup and closed even when writing fails; an
		// IOException only prints, so the popup is lost.
		try (Socket socket = new Socket("127.0.0.1", 30002)) {
			if (socket.isConnected())
			{
				DataOutputStream out = new DataOutputStream(socket.getOutputStream());
				out.write(script.getBytes("US-ASCII"));
				out.flush();
				out.close();
			}
		} catch (IOException e) {
			System.out.println(e);
		}
	}

	public DeltoInstallationNodeContribution(InstallationAPIProvider apiProvider, DeltoInstallationNodeView view,
			DataModel model, MyDaemonDaemonService daemonService, CreationContext context) {
		// The keyboard and validation factories are taken first, because the getKeyboard helpers
		// below depend on them.
		this.keyboardInputFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
		this.inputValidationFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getInputValidationFactory();
		this.view = view;
		this.daemonService = daemonService;
		this.model = model;
		
		// The fixed local address and port here also appear in generateScript's rpc_factory call,
		// so the two must change together.
		this.xmlRpcDaemonInterface = new XmlRpcMyDaemonInterface("127.0.0.1", 50601);


		// Starts or stops the daemon on a background thread straight away, using the saved flag,
		// which defaults to enabled.
		applyDesiredDaemonStatus();
		this.helper = new LocalizationHelper(Locale.getDefault());
	}

	@Override
	public void openView() {
		isOpen = true;
		// A daemon timer thread does not keep the JVM alive. Each openView makes a new timer and
		// closeView cancels it.
		uiTimer = new Timer(true);
		uiTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The timer thread only posts work; updateUI runs on the Swing event thread.
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						if (pauseTimer == false) {
							updateUI();
						}
					}
				});
			}
		}, 0, 500);

		// The caches are reloaded only when an earlier connect succeeded (initModbus 0 or 1). The
		// reload runs on its own thread so opening the view does not wait on the daemon.
		if (initModbus != -1 ) {
			Thread reloadThread = new Thread() {
				public void run() {
					try {
						Thread.sleep(500);
						// Chunks of at most 125 registers, the Modbus per-read limit:
						// 125+125+125+67 = 442 holding registers.
						int[] arr1 = xmlRpcDaemonInterface.read("RO",0 , 125);
						int[] arr2 = xmlRpcDaemonInterface.read("RO",125 , 125);
						int[] arr3 = xmlRpcDaemonInterface.read("RO",250 , 125);
						int[] arr4 = xmlRpcDaemonInterface.read("RO",375 , 67);
						int[] tmp = new int[442];
						System.arraycopy(arr1, 0, tmp, 0, 125);
						System.arraycopy(arr2, 0, tmp, 125, 125);
						System.arraycopy(arr3, 0, tmp, 250, 125);
						System.arraycopy(arr4, 0, tmp, 375, 67);
						holdingRegisters = tmp;

						// All 124 input registers fit in a single read.
						inputRegisters = xmlRpcDaemonInterface.read("RI",0 , 124);
						Thread.sleep(100);
						view.setData();
					} catch (Exception e) {
						System.out.println(e.getMessage());
					}
				}
			};
			reloadThread.start();
		}
	}

	@Override
	public void closeView() {
		isOpen = false;
		if (uiTimer != null) {
			uiTimer.cancel();
		}
	}

	@Override
	public void generateScript(ScriptWriter writer) {
		writer.assign(XMLRPC_VARIABLE, "rpc_factory(\"xmlrpc\", \"http://" + "127.0.0.1" + ":"
				+ 50601 + "/RPC2\")");
	}

	/**
	 * The timer calls this every 500 ms while the view is open, unless pauseTimer is set.
	 */
	private void updateUI() {
		DaemonContribution.State state = getDaemonState();
		view.setDaemonState(state);
	}

	/**
	 * The choice is stored in the model first, so it is saved with the installation and read back
	 * by applyDesiredDaemonStatus.
	 */
	public void onStartClick() {
		model.set(DAEMON_ENABLED_KEY, true);
		applyDesiredDaemonStatus();
	}

	public void onStopClick() {
		model.set(DAEMON_ENABLED_KEY, false);
		applyDesiredDaemonStatus();

	}

	/**
	 * Returns false, after a warning or error popup, when the daemon reports failure or the call
	 * throws. On success, a write to RO address 0 sets onSystemControl from the first value. A
	 * write to any other RO address reloads that range into holdingRegisters on a separate thread.
	 */
	public boolean write(String mode, int address, ArrayList<Integer> values) {
		boolean result = true;

		try {
			if (xmlRpcDaemonInterface.write(mode, address, values) == false)
			{
				toastMessage("Warning", helper.getText("TOAST_FAIL"), 1);
				result = false;
			}
			else
			{
				if ((mode == "RO") && (address != 0) )
				{
					// Reads the written range back after 100 ms into the cache at the same offset;
					// address + values.size() must stay within the 442 cached registers.
					Thread reloadThread = new Thread() {
						public void run() {
							try {
								Thread.sleep(100);
								// The range is read back from the daemon instead of copying the
								// values sent, so the cache holds what the device reports.
								int[] arr1 = xmlRpcDaemonInterface.read("RO",address , values.size());
								for (int i = 0; i < values.size(); i++)
								{
									holdingRegisters[address+i] = arr1[i];
								}

								// Register 2 drives teach mode: a read-back of 1 turns it on and
								// anything else turns it off, the same test onConnectClick applies
								// to holdingRegisters[2].
								if (address == 2) {
									if (arr1[0] == 1) {
										isTeachMode = true;
									} else {
										isTeachMode = false;
									}
								}
								if (isOpen) {
									view.setData();
								}
							} catch (Exception e) {
								System.out.println(e.getMessage());
							}
						}
					};
					reloadThread.start();
				}
				else if ((mode == "RO") && (address == 0) )
				{
					// There is no read-back here. The flag follows the value sent, so [1] sets it
					// true and [0] false, while holdingRegisters[0] is left unchanged.
					if (values.get(0) == 1) {
						onSystemControl = true;
					} else {
						onSystemControl = false;
					}

					if (isOpen) {
						view.setData();
					}
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			toastMessage("Error", helper.getText("TOAST_ERROR"), 2);
			result = false;
		}

		return result;
	}

	/**
	 * Mode 0 connects over RS-485 RTU at a fixed 115200 baud, and mode 1 over TCP. Any other mode
	 * leaves isConnect false and takes the failure path.
	 */
	public void onConnectClick(int connectMode) {

		try {
			boolean isConnect = false;
			if (connectMode == 0)
			{
				isConnect = xmlRpcDaemonInterface.init_modbus_rtu(getRS485SerialPort(), 115200, getSlaveId());
			} else if (connectMode == 1)
			{
				isConnect = xmlRpcDaemonInterface.init_modbus_tcp(getTCPIP(), getTCPPort(), getSlaveId());
			}
			// After a failed connect the node goes through the disconnect path, so it no longer
			// reports an earlier connection.
			if (isConnect == false) {
				onDisconnectClick();
				toastMessage("Message", helper.getText("TOAST_FAIL"), 1);
				
				System.out.println("xmlRpcDaemonInterface is false");
				return;
			}
			
			int[] arr1 = xmlRpcDaemonInterface.read("RO",0 , 125);
			int[] arr2 = xmlRpcDaemonInterface.read("RO",125 , 125);
			int[] arr3 = xmlRpcDaemonInterface.read("RO",250 , 125);
			int[] arr4 = xmlRpcDaemonInterface.read("RO",375 , 67);
			int[] tmp = new int[442];
			System.arraycopy(arr1, 0, tmp, 0, 125);
			System.arraycopy(arr2, 0, tmp, 125, 125);
			System.arraycopy(arr3, 0, tmp, 250, 125);
			System.arraycopy(arr4, 0, tmp, 375, 67);
			holdingRegisters = tmp;

			inputRegisters = xmlRpcDaemonInterface.read("RI",0 , 124);
			Thread.sleep(100);

			// initModbus is set only after every read has succeeded, so isDefined and the reload
			// in openView stay off after a connect that failed partway.
			initModbus = connectMode;

			// Both flags are taken from the fresh cache: register 0 gives system control and
			// register 2 gives teach mode, and a value of 1 means on.
			if (holdingRegisters[0] == 1) {
				onSystemControl = true;
			} else {
				onSystemControl = false;
			}

			if (holdingRegisters[2] == 1) {
				isTeachMode = true;
			} else {
				isTeachMode = false;
			}


			// 최초동작시 그리퍼 Init
			boolean result = write("RO", 0, new ArrayList<Integer>(Arrays.asList(1)));
			// write does not update the cache for address 0, so register 0 is set by hand once the
			// init write succeeds.
			if (result) {
				onSystemControl = true;
				holdingRegisters[0] = 1;
			}

			view.setVisible(connectMode);
			view.setData();
		} catch (Exception e) {
			// After any failure both caches are empty and the node goes through the disconnect
			// path, so it no longer reports an earlier connection.
			holdingRegisters = new int[0];
			inputRegisters = new int[0];
			System.out.println(e.getMessage());
			onDisconnectClick();
			toastMessage("Error", helper.getText("TOAST_ERROR"), 2);
		}
	}

	/**
	 * The connection state is cleared before the daemon is contacted, so the node counts as
	 * undefined even if disconnect throws. onSystemControl and the register caches keep their
	 * values.
	 */
	public void onDisconnectClick() {
		initModbus = -1;
		isTeachMode = false;
		view.setVisible(initModbus);
		try {
			xmlRpcDaemonInterface.disconnect();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	private void applyDesiredDaemonStatus() {

		// Runs on its own thread because starting the daemon may wait up to five seconds.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (isDaemonEnabled()) {
					try {
						try {
							pauseTimer = true;
							awaitDaemonRunning(5000);
						} catch (Exception e) {
							System.err.println("Could not set the title in the daemon process.");
						}
					} finally {
						pauseTimer = false;
					}
				} else {
					daemonService.getDaemon().stop();
				}
			}
		}).start();
	}

	private void awaitDaemonRunning(long timeOutMilliSeconds) throws InterruptedException {
		daemonService.getDaemon().start();
		// The deadline is in nanoseconds, so 5000 ms becomes 5,000,000,000 ns. Polling every 100
		// ms means about 50 checks, and the method returns quietly when time runs out.
		long endTime = System.nanoTime() + timeOutMilliSeconds * 1000 * 1000;
		while (System.nanoTime() < endTime && daemonService.getDaemon().getState() != DaemonContribution.State.RUNNING) {
			Thread.sleep(100);
		}
	}

	
	public KeyboardInputFactory keyboardInputFactory;
	public InputValidationFactory inputValidationFactory;

	/**
	 * A non-negative min picks the positive-only keypad; the validator then rejects values outside
	 * min to max.
	 */
	public KeyboardNumberInput<Integer> getKeyboardIntegerInput(int min, int max) {
		KeyboardNumberInput<Integer> keyboard;
		if(min>=0){
			keyboard = keyboardInputFactory.createPositiveIntegerKeypadInput();
		}
		else{
			keyboard = keyboardInputFactory.createIntegerKeypadInput();
		}

		keyboard.setErrorValidator(inputValidationFactory.createIntegerRangeValidator(min, max));
		return keyboard;
	}

	public KeyboardInputCallback<Integer> getCallbackForIntegerWithKey(final JTextField inputTf, final String key) {
		return new KeyboardInputCallback<Integer>() {
			@Override
			public void onOk(Integer value) {
				inputTf.setText(Integer.toString(value));

				// An empty key only updates the text field and stores nothing.
				if (key.isEmpty()) {
					return;
				}
				model.set(key, value.intValue());
			}
		};
	}

	public KeyboardNumberInput<Double> getKeyboardDoubleInput(double min, double max) {
		KeyboardNumberInput<Double> keyboard;
		if(min>=0){
			keyboard = keyboardInputFactory.createPositiveDoubleKeypadInput();
		}
		else{
			keyboard = keyboardInputFactory.createDoubleKeypadInput();
		}

		keyboard.setErrorValidator(inputValidationFactory.createDoubleRangeValidator(min, max));
		return keyboard;
	}

	public KeyboardInputCallback<Double> getCallbackForDoubleWithKey(final JTextField inputTf, final String key) {
		return new KeyboardInputCallback<Double>() {
			@Override
			public void onOk(Double value) {
				// Always one decimal with a dot separator whatever the default locale, so 7 shows
				// as "7.0".
				inputTf.setText(String.format(Locale.US, "%.1f", value));

				if (key.isEmpty()) {
					return;
				}
				model.set(key, value.doubleValue());
			}
		};
	}

	public KeyboardTextInput getKeyboardIPAddressInput() {
		KeyboardTextInput keyboard = keyboardInputFactory.createIPAddressKeyboardInput();
		return keyboard;
	}

	public KeyboardInputCallback<String> getCallbackForIPAddress(final JTextField inputTf, final String key) {
		return new KeyboardInputCallback<String>() {
			@Override
			public void onOk(String value) {
				inputTf.setText(value);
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

	/**
	 * This callback has no empty-key check, so every value is stored under key.
	 */
	public KeyboardInputCallback<String> getCallbackForString(final JTextField inputTf, final String key) {
		return new KeyboardInputCallback<String>() {
			@Override
			public void onOk(String value) {
				inputTf.setText(value);
				model.set(key, value);
			}
		};
	}

	/**
	 * True only after a successful onConnectClick. initModbus is -1 before connecting and after a
	 * disconnect or a failed connect.
	 */
	public boolean isDefined() {
		if ((initModbus == 0) || (initModbus == 1)) {
			return true;
		} else {
			return false;
		}
	}

	public String getRS485SerialPort(){
		// The defaults apply until the user stores a value.
		return model.get(RS485_SERIAL_PORT_KEY, "/dev/ttyUSB0");
	}
	public void setRS485SerialPort(String input) {
		model.set(RS485_SERIAL_PORT_KEY, input);
	}

	public int getRS485Baudrate(){
		return model.get(RS485_BAUDRATE_KEY, 3);
	}
	public void setRS485Baudrate(int input) {
		model.set(RS485_BAUDRATE_KEY, input);
	}

	public int getSlaveId() {
		return model.get(SLAVE_ID_KEY,1);
	}
	public void setSlaveId( int input) {
		model.set(SLAVE_ID_KEY, input);
	}

	public String getTCPIP() {
		return  model.get(TCP_IP_ADDRESS_KEY, "169.254.186.72");
	}

	public void setTCPIP( String input) {
		model.set(TCP_IP_ADDRESS_KEY, input);
	}

	public int getTCPPort() {
		return  model.get(TCP_PORT_KEY, 502);
	}

	public void setTCPPort( int input) {
		model.set(TCP_PORT_KEY, input);
	}

	/**
	 * -1 means not connected, 0 means RTU and 1 means TCP; only onConnectClick and
	 * onDisconnectClick change it.
	 */
	public int initModbus = -1;
	/**
	 * Boolean mirrors of registers 0 and 2, kept in step by onConnectClick and write.
	 */
	public boolean onSystemControl = false;
	public boolean isTeachMode = false;
	public int initialPoseIndex = 0;
	public int initialGainIndex = 0;

	public int productId;
	public int firmwareVersion;

	/**
	 * Null before the first connect, 442 values after one, and empty after a failed one.
	 */
	public int[] holdingRegisters;
	/**
	 * Filled by one 124-register read; it is empty after a failed connect.
	 */
	public int[] inputRegisters;

	private DaemonContribution.State getDaemonState() {
		return daemonService.getDaemon().getState();
	}

	private Boolean isDaemonEnabled() {
		// The daemon counts as enabled while the model holds no stored flag.
		return model.get(DAEMON_ENABLED_KEY, true);
	}

	public String getXMLRPCVariable() {
		return XMLRPC_VARIABLE;
	}

	public XmlRpcMyDaemonInterface getXmlRpcDaemonInterface() {
		return xmlRpcDaemonInterface;
	}

}
