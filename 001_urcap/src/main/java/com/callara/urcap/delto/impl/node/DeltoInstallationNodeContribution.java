/*
 * Installation screen logic that controls the daemon process and a Modbus link to the gripper,
 * reached through the daemon's XML-RPC server on localhost port 50598. The constructor applies the
 * stored daemon-enabled flag on a background thread. openView starts a 500 ms timer that shows the
 * daemon state and, when connected, reloads the registers. onConnectClick opens an RTU or TCP link
 * and caches 442 holding and 124 input registers in public arrays. It then claims system control
 * by writing 1 to holding register 0. write sends values and refreshes the cached copies.
 * Connection settings persist in the DataModel, and the keyboard helpers build the popup inputs.
 */
package com.callara.urcap.delto.impl.node;

import com.callara.urcap.delto.impl.LocalizationHelper;
import com.callara.urcap.delto.impl.XmlRpcMyDaemonInterface;
import com.callara.urcap.delto.impl.service.MyDaemonDaemonService;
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
	private static final String DAEMON_ENABLED_KEY = "daemon_key";
	private static final String RS485_SERIAL_PORT_KEY = "rs485_serial_port_key";
	private static final String RS485_BAUDRATE_KEY = "rs485_baudrate_key";
	private static final String SLAVE_ID_KEY = "slave_id_key";
	private static final String TCP_IP_ADDRESS_KEY = "tcp_ip_key";
	private static final String TCP_PORT_KEY = "tcp_port_key";
	private static final String RUNNING = "Daemon is running.";
	private static final String STOPPED = "Daemon is not running.";
	private static final String ERROR = "Error executing daemon.";
	private static final String XMLRPC_VARIABLE = "dg5f_daemon";

	private final DeltoInstallationNodeView view;
	private DataModel model;
	private final MyDaemonDaemonService daemonService;
	private XmlRpcMyDaemonInterface xmlRpcDaemonInterface;
	private Timer uiTimer;
	/**
	 * While true, the UI timer skips daemon-state updates; applyDesiredDaemonStatus sets it while
	 * waiting for the daemon to start.
	 */
	private boolean pauseTimer = false;

	// Tools to popup
	public KeyboardInputFactory keyboardInputFactory;
	public InputValidationFactory inputValidationFactory;

	// Values to get gripper info
	public int initModbus = -1;
	public boolean onSystemControl = false;
	public boolean isTeachMode = false;
	public int initialPoseIndex = 0;
	public int initialGainIndex = 0;
	public int productId;
	public int firmwareVersion;
	/**
	 * Null until the first successful read. openView, onConnectClick and write replace or patch it
	 * from background threads.
	 */
	public int[] holdingRegisters;
	public int[] inputRegisters;

	//i18n
	private LocalizationHelper helper;

	private boolean isOpen = false;

	/**
	 * type 1 adds warning=True, type 2 adds error=True, and any other value gives a plain popup.
	 * For example, toastMessage("Warning", "X", 1) sends popup("X","Warning", warning=True).
	 */
	public void toastMessage(String title, String textMsg, int type) {
		String popupScripts = "popup(\"" + textMsg + "\",\"" + title + "\")";
		if (type == 1) {
			popupScripts = "popup(\"" + textMsg + "\",\"" + title + "\", warning=True)";
		}
		if (type == 2) {
			popupScripts = "popup(\"" + textMsg + "\",\"" + title + "\", error=True)";
		}
		sendScript(popupScripts);
	}

	// send a secondary program to the local robot controller
	private void sendScript(String command) {
		// The command is indented inside a secondary program named customScript and sent as
		// US-ASCII bytes. I/O errors are only printed, so a failed popup never reaches the caller.
		String script = "sec customScript():\n " + command + "\nend\n";
		Socket socket = null;
		try {
			socket = new Socket("127.0.0.1", 30002);
			if (socket.isConnected()) {
				DataOutputStream out = new DataOutputStream(socket.getOutputStream());
				byte[] data = script.getBytes("US-ASCII");
				out.write(data);
				out.flush();
				out.close();
			}
			socket.close();
		} catch (IOException e) {
			System.out.println(e);
		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					System.out.println(e);
				}
			}
		}
	}

	public DeltoInstallationNodeContribution(final InstallationAPIProvider apiProvider,
			final DeltoInstallationNodeView view, final DataModel model, final MyDaemonDaemonService daemonService,
			CreationContext context) {
		// Tools to popup
		this.keyboardInputFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
		this.inputValidationFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getInputValidationFactory();

		this.view = view;
		this.daemonService = daemonService;
		this.model = model;
		// The client points at the same address that generateScript emits, so the UI and robot
		// programs reach one daemon.
		this.xmlRpcDaemonInterface = new XmlRpcMyDaemonInterface("127.0.0.1", 50598);

		// This runs on its own thread, so it can start before helper is assigned below; the thread
		// never uses helper.
		applyDesiredDaemonStatus();

		this.helper = new LocalizationHelper(Locale.getDefault());
	}

	@Override
	public void openView() {

		this.isOpen = true;

		// A daemon timer thread does not keep the JVM alive. Each task hops to the Swing event
		// thread because it touches the view. closeView cancels the timer, so every openView
		// starts a fresh one.
		uiTimer = new Timer(true);
		uiTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				EventQueue.invokeLater(new Runnable() {
					@Override
					public void run() {
						if (!pauseTimer){
							updateUI();
						}
					}
				});
			}
		}, 0, 500);

		// The reload runs only while a link is open. It waits 500 ms first, and any failure is
		// printed and leaves the previous arrays in place.
		if (-1 != initModbus) {
			Thread reloadThread = new Thread() {
				public void run() {
					try {
						Thread.sleep(500);
						// Reads 125 registers at a time, the Modbus limit per request: 125*3+67 =
						// 442 registers, addresses 0 to 441.
						int[] arr1 = xmlRpcDaemonInterface.read("RO", 0, 125);
						int[] arr2 = xmlRpcDaemonInterface.read("RO", 125, 125);
						int[] arr3 = xmlRpcDaemonInterface.read("RO", 250, 125);
						int[] arr4 = xmlRpcDaemonInterface.read("RO", 375, 67);
						int[] result = new int[442];

						System.arraycopy(arr1, 0, result, 0, 125);
						System.arraycopy(arr2, 0, result, 125, 125);
						System.arraycopy(arr3, 0, result, 250, 125);
						System.arraycopy(arr4, 0, result, 375, 67);

						holdingRegisters = result;

						inputRegisters = xmlRpcDaemonInterface.read("RI", 0, 124);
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
		// With isOpen false, write's background reloads stop pushing data into the closed view.
		this.isOpen = false;

		if (uiTimer != null) {
			uiTimer.cancel();
		}

	}

	@Override
	public void generateScript(ScriptWriter writer) {
		// Binds the script variable to an XML-RPC proxy, so the generated program can call the
		// daemon by the name that getXMLRPCVariable returns.
		writer.assign(XMLRPC_VARIABLE, "rpc_factory(\"xmlrpc\", \"http://127.0.0.1:50598/RPC2\")");

	}

	private void updateUI() {
		DaemonContribution.State state = getDaemonState();
		view.setDaemonState(state);
	}

	public void onStartClick() {
		this.model.set(DAEMON_ENABLED_KEY, true);
		applyDesiredDaemonStatus();
	}

	public void onStopClick() {
		this.model.set(DAEMON_ENABLED_KEY, false);
		applyDesiredDaemonStatus();
	}

	/**
	 * Returns false and shows a warning when the daemon reports failure, or shows an error toast
	 * when a call throws. For "RO" writes away from address 0, it re-reads the same count after
	 * 100 ms and patches holdingRegisters. For example, write("RO", 2, [1]) reads one register at
	 * 2, stores it at holdingRegisters[2] and sets isTeachMode when it equals 1. Address 0 sets
	 * onSystemControl from the written value without a re-read.
	 */
	public boolean write(String mode, final int address, final ArrayList<Integer> values) {
		boolean result = true;
		try {
			if (!xmlRpcDaemonInterface.write(mode, address, values)) {
				toastMessage("Warning", helper.getText("TOAST_FAIL"), 1);
				result = false;
			}else if(mode == "RO" && address != 0) {

				Thread reloadThread = new Thread() {
					public void run() {
						try {
							Thread.sleep(100);
							int[] arr1 = xmlRpcDaemonInterface.read("RO", address, values.size());
							for(int i=0; i<values.size(); i++) {
								// holdingRegisters must already be loaded, with address+size
								// within its 442 entries. Otherwise the exception is caught below
								// and only printed.
								holdingRegisters[address+i] = arr1[i];
							}
							if(address == 2) {
								isTeachMode = arr1[0] == 1 ? true : false;
							}
							if(isOpen) {
								view.setData();
							}
						} catch (Exception e) {
							System.out.println(e.getMessage());
						}
					}
				};

				reloadThread.start();

			}else if(mode == "RO" && address == 0) {
				onSystemControl = values.get(0) == 1 ? true : false;
				if(isOpen) {
					view.setData();
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			toastMessage("Error", helper.getText("TOAST_ERROR"), 2);
			result = false;
		}
		return result;
	}

	public void onConnectClick(int connectMode) {
		try {
			boolean isConnect = false;
			if (connectMode == 0) {
				// RTU uses the stored serial port at 115200 baud. A mode other than 0 or 1 leaves
				// isConnect false and takes the failure path.
				isConnect = xmlRpcDaemonInterface.init_modbus_rtu(getRS485SerialPort(), 115200, getSlaveId());
			} else if (connectMode == 1) {
				isConnect = xmlRpcDaemonInterface.init_modbus_tcp(getTCPIP(), getTCPPort(), getSlaveId());
			}
			if (!isConnect) {
				// A failed (re)connect leaves the node disconnected, not in an earlier mode.
				onDisconnectClick();
				toastMessage("Message", helper.getText("TOAST_FAIL"), 1);
				System.out.println("xmlRpcDaemonInterface is false");
				return;
			}



			// Reads the same 442 holding and 124 input registers as openView.
			int[] result = new int[442];
			System.arraycopy(xmlRpcDaemonInterface.read("RO", 0, 125), 0, result, 0, 125);
			System.arraycopy(xmlRpcDaemonInterface.read("RO", 125, 125), 0, result, 125, 125);
			System.arraycopy(xmlRpcDaemonInterface.read("RO", 250, 125), 0, result, 250, 125);
			System.arraycopy(xmlRpcDaemonInterface.read("RO", 375, 67), 0, result, 375, 67);
			holdingRegisters = result;
			inputRegisters = xmlRpcDaemonInterface.read("RI",0,124);
			Thread.sleep(100);
			// The mode is recorded only after every read has succeeded, so an exception during the
			// reads leaves the node disconnected.
			initModbus = connectMode;

			onSystemControl = holdingRegisters[0] == 1 ? true : false;
			isTeachMode = holdingRegisters[2] == 1 ? true : false;

			// The write's address-0 branch also sets onSystemControl and refreshes an open view.
			// On success the cached register is updated locally instead of being re-read.
			if(write("RO",0, new ArrayList<Integer>(Arrays.asList(1))))
			{
				onSystemControl = true;
				holdingRegisters[0] = 1;				
			}

			view.setVisible(connectMode);			
			view.setData();
			
		} catch (Exception e) {
			// Any failure leaves empty register arrays and the node disconnected.
			holdingRegisters = new int[0];
			inputRegisters = new int[0];	
			System.out.println (e.getMessage());
			onDisconnectClick();
			toastMessage("Error", helper.getText("TOAST_ERROR"), 2);
		}

	}

	public void onDisconnectClick() {
		// Local state is reset before the daemon call, so the node counts as disconnected even if
		// the daemon's disconnect fails; that failure is only printed.
		this.initModbus = -1;
		this.isTeachMode = false;		
		view.setVisible(initModbus);
		try {
			xmlRpcDaemonInterface.disconnect();
		} catch (Exception e) {
			System.out.println (e.getMessage());
		}
	}

	private void applyDesiredDaemonStatus() {

		// The flag defaults to true, so a fresh installation starts the daemon. Starting blocks up
		// to 5000 ms, which is why it runs off the calling thread.
		Thread daemonThread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (isDaemonEnabled()) {
					try {
						pauseTimer = true;
						awaitDaemonRunning(5000);
					} catch (Exception e) {
						System.err.println("Could not set the title in the daemon process.");
					} finally {
						pauseTimer = false;
					}
				}else{
					daemonService.getDaemon().stop();
				}
			}
		});
		daemonThread.start();
	}


	private void awaitDaemonRunning(long timeOutMilliSeconds) throws InterruptedException {
		daemonService.getDaemon().start();
		// The timeout is converted to nanoseconds; for 5000 ms that is 5,000,000,000 ns. The loop
		// polls every 100 ms, about 50 times at most. It returns silently on timeout whether or
		// not the daemon is running.
		long endTime = System.nanoTime() + (timeOutMilliSeconds * 1000 * 1000);
		while(	System.nanoTime() < endTime
				&& daemonService.getDaemon().getState() != DaemonContribution.State.RUNNING ){
			Thread.sleep(100);
		}
	}

	public KeyboardNumberInput<Integer> getKeyboardIntegerInput(int min, int max){
		KeyboardNumberInput<Integer>	keyboard;
		// A non-negative minimum selects the positive-only keypad. The validator then enforces the
		// inclusive [min, max] range; for example, min -10 gets the signed keypad.
		if(min >= 0)
			keyboard = keyboardInputFactory.createPositiveIntegerKeypadInput();
		else
			keyboard = keyboardInputFactory.createIntegerKeypadInput();

		keyboard.setErrorValidator(inputValidationFactory.createIntegerRangeValidator(min, max));

		return keyboard;
	}
	
	public KeyboardInputCallback<Integer> getCallbackForIntegerWithKey(final JTextField inputTf, final String key) {
		return new KeyboardInputCallback<Integer>() {

			@Override
			public void onOk(Integer value) {

				inputTf.setText(Integer.toString(value));

				// An empty key only updates the text field and stores nothing in the model.
				if(key.isEmpty()) {
					return;
				}
				model.set(key, value);
			}
		};
	}
	
	public KeyboardNumberInput<Double> getKeyboardDoubleInput(double min, double max){
		KeyboardNumberInput<Double>	keyboard;
		if(min >= 0)
			keyboard = keyboardInputFactory.createPositiveDoubleKeypadInput();
		else
			keyboard = keyboardInputFactory.createDoubleKeypadInput();
		keyboard.setErrorValidator(inputValidationFactory.createDoubleRangeValidator(min, max));
		return keyboard;
	}
	
	public KeyboardInputCallback<Double> getCallbackForDoubleWithKey(final JTextField inputTf, final String key) {
		return new KeyboardInputCallback<Double>() {

			@Override
			public void onOk(Double value) {

				// Always shows one decimal with a dot, whatever the default locale; for example,
				// 12.34 shows as "12.3".
				inputTf.setText(String.format(Locale.US, "%.1f", value));

				if(key.isEmpty()) {
					return;
				}
				model.set(key, value);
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
				if(!key.isEmpty()) {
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

				// Unlike the other callbacks, this one stores under the key even when it is empty.
				model.set(key, value);
			}
		};
	}

	public boolean isDefined() {
		if (initModbus == 0 || initModbus == 1) {			
			return true;
		}
		return false;
	}

	public String getRS485SerialPort() {
		// Each getter returns its default until a setter or callback has stored a value under its
		// key.
		return (String) model.get(RS485_SERIAL_PORT_KEY, "/dev/ttyUSB0");
	}

	public void setRS485SerialPort(String input) {
		model.set(RS485_SERIAL_PORT_KEY, input);
	}

	public int getRS485Baudrate() {
		return model.get(RS485_BAUDRATE_KEY, 3);
	}

	public void setRS485Baudrate(int input) {
		model.set(RS485_BAUDRATE_KEY, input);
	}

	public int getSlaveId() {
		return model.get(SLAVE_ID_KEY, 1);
	}

	public void setSlaveId(int input) {
		model.set(SLAVE_ID_KEY, input);
	}

	public String getTCPIP() {
		return model.get(TCP_IP_ADDRESS_KEY, "169.254.186.72");
	}

	public void setTCPIP(String input) {
		model.set(TCP_IP_ADDRESS_KEY, input);
	}

	public int getTCPPort() {
		return model.get(TCP_PORT_KEY, 502);
	}

	public void setTCPPort(int input) {
		model.set(TCP_PORT_KEY, input);
	}

	private DaemonContribution.State getDaemonState() {
		return daemonService.getDaemon().getState();
	}

	private Boolean isDaemonEnabled() {
		return model.get(DAEMON_ENABLED_KEY, true);
	}

	public String getXMLRPCVariable() {
		return XMLRPC_VARIABLE;
	}

	public XmlRpcMyDaemonInterface getXmlRpcDaemonInterface() {
		return this.xmlRpcDaemonInterface;
	}
}
