/*
 * Drives the gripper's installation screen. It keeps the daemon running or stopped according to a
 * stored flag, connects to the gripper over Modbus RTU or TCP through the local XML-RPC daemon,
 * and caches register values for the view. openView starts a 500 ms timer that pushes daemon state
 * to the view on the Swing event thread; the timer is skipped while a daemon start is pending, and
 * closeView cancels it. The connect, write and open paths read or refresh the cached registers
 * (the write and open paths do this on background threads) and then ask the view to redraw.
 * Connection settings live in the DataModel under fixed keys, and the getters supply defaults.
 */
package com.callara.urcap.dg1f.impl.node;

import com.callara.urcap.dg1f.impl.LocalizationHelper;
import com.callara.urcap.dg1f.impl.XmlRpcMyDaemonInterface;
import com.callara.urcap.dg1f.impl.service.MyDaemonDaemonService;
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

public class DeltoInstallationNodeContribution implements
		InstallationNodeContribution {
	// KEYS to access installation data
	private static final String CONNECT_MODE_KEY = "connect_mode";
	/**
	 * Stores whether the daemon should run. When the key is absent, isDaemonEnabled treats it as
	 * true.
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
	 * The name under which generateScript binds the XML-RPC proxy, so that program scripts can
	 * call the daemon.
	 */
	private static final String XMLRPC_VARIABLE = "dg1f_daemon";

	private final DeltoInstallationNodeView view;
	private DataModel model;
	private final MyDaemonDaemonService daemonService;
	private XmlRpcMyDaemonInterface xmlRpcDaemonInterface;
	private Timer uiTimer;
	// flag to pause the timer during certain actions
	private boolean pauseTimer = false;
	public KeyboardInputFactory keyboardInputFactory;
	public InputValidationFactory inputValidationFactory;

	/**
	 * -1 means not connected, 0 means connected over RTU and 1 over TCP. isDefined returns true
	 * only for 0 or 1, and openView refreshes the registers only when the value is not -1.
	 */
	public int initModbus = -1;
	/**
	 * Mirrors whether holding register 0 equals 1. It is set by onConnectClick and by writes to
	 * address 0.
	 */
	public boolean onSystemControl = false;
	/**
	 * Mirrors whether holding register 2 equals 1. It is refreshed after a write to address 2 and
	 * cleared on disconnect.
	 */
	public boolean isTeachMode = false;
	public int initialPoseIndex = 0;
	public int initialGainIndex = 0;
	public int productId;
	public int firmwareVersion;
	/**
	 * holdingRegisters caches 442 "RO" values (addresses 0 to 441) and inputRegisters caches 124
	 * "RI" values. Both become empty arrays after a failed connect.
	 */
	public int[] holdingRegisters;
	public int[] inputRegisters;

	private LocalizationHelper helper;
	/**
	 * Lets background write threads skip view.setData while the screen is closed.
	 */
	private boolean isOpen = false;

	/**
	 * Type 1 adds a warning flag and type 2 an error flag. Any other value gives a plain popup.
	 * The resulting script is sent through sendScript.
	 */
	public void toastMessage(String title, String message, int type) {
		String script = null;
		if(type == 1) {
			script = "popup(\"" + message + "\",\"" + title + "\", warning=True)";
		} else if (type == 2)
		{
			script = "popup(\"" + message + "\",\"" + title + "\", error=True)";
		} else {
			script = "popup(\"" + message + "\",\"" + title + "\")";
		}
		sendScript(script);
	}

	private void sendScript(String cmd) {
		// Wraps the command in a URScript secondary program named customScript and writes it to
		// local port 30002. IO errors are only printed, so the caller is never told of a failure.
		String script = "sec customScript():\n " + cmd +"\nend\n";
		try (Socket socket = new Socket("127.0.0.1", 30002)) {
			if (socket.isConnected()) {
				DataOutputStream out = new DataOutputStream(
						socket.getOutputStream());

				// US-ASCII encoding turns any character outside ASCII into '?'.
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
		this.keyboardInputFactory = apiProvider.getUserInterfaceAPI()
				.getUserInteraction().getKeyboardInputFactory();
		this.inputValidationFactory = apiProvider.getUserInterfaceAPI()
				.getUserInteraction().getInputValidationFactory();
		this.view = view;
		this.daemonService = daemonService;
		this.model = model;
		// This host and port match the address that generateScript gives to rpc_factory.
		this.xmlRpcDaemonInterface = new XmlRpcMyDaemonInterface("127.0.0.1", 50602);


		// Applies the stored daemon flag as soon as the node is created. The work runs on its own
		// thread, so the constructor does not wait for it.
		applyDesiredDaemonStatus();

		this.helper = new LocalizationHelper(Locale.getDefault());
	}

	@Override
	public void openView() {
		this.isOpen = true;
		// A daemon Timer thread, so this thread alone does not keep the JVM running.
		uiTimer = new Timer(true);
		// Each tick posts updateUI to the Swing event thread. The first tick is immediate, then
		// one follows every 500 ms.
		uiTimer.schedule(new TimerTask() {

			@Override
			public void run() {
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

		// Refreshes the cache only after a successful connect. On a read failure the previous
		// arrays stay in place, and the message is printed.
		if(initModbus != -1) {
			// reload the registers from the gripper
			Thread reloadThread = new Thread() {
				public void run() {
					try {
						Thread.sleep(1*500);
						// Reads are split into chunks of at most 125 registers, the Modbus limit
						// per holding-register read: 125+125+125+67 = 442.
						int[] arr1 = xmlRpcDaemonInterface.read("RO", 0, 125);
						int[] arr2 = xmlRpcDaemonInterface.read("RO", 125, 125);
						int[] arr3 = xmlRpcDaemonInterface.read("RO", 250, 125);
						int[] arr4 = xmlRpcDaemonInterface.read("RO", 375, 67);
						int[] result = new int[442];
						System.arraycopy( arr1, 0, result, 0    , 125 );
						System.arraycopy( arr2, 0, result, 125    , 125 );
						System.arraycopy( arr3, 0, result, 250    , 125 );
						System.arraycopy( arr4, 0, result, 375    , 67 );

						// Replaced only after all four reads succeed, so the cache is never
						// half-updated.
						holdingRegisters = result;
						inputRegisters = xmlRpcDaemonInterface.read("RI", 0, 124);
						Thread.sleep(1*100);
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
		this.isOpen = false;
		// closeView can run without a prior openView, in which case there is no timer to cancel.
		if (uiTimer != null) {
			uiTimer.cancel();
		}
	}

	@Override
	public void generateScript(ScriptWriter writer) {
		// Expose variable as "dg1f_daemon"
		writer.assign(XMLRPC_VARIABLE,"rpc_factory(\"xmlrpc\", \"http://127.0.0.1:50602/RPC2\")");
	}

	private void updateUI() {
		DaemonContribution.State state = getDaemonState();
		view.setDaemonState(state);
	}

	/**
	 * Daemon control from view
	 */
	public void onStartClick() {
		// The flag is persisted before it is applied, so the apply thread reads the new value.
		model.set(DAEMON_ENABLED_KEY, true);
		applyDesiredDaemonStatus();
	}

	public void onStopClick() {
		model.set(DAEMON_ENABLED_KEY, false);
		applyDesiredDaemonStatus();
	}

	/**
	 *  Write and Read
	 */
	public boolean write(String mode, int address , final ArrayList<Integer> values) {
		// Returns false when the daemon rejects the write (warning toast) or when the call throws
		// (error toast). Otherwise it returns true.
		boolean result = true;
		try {
			boolean returnStatus = xmlRpcDaemonInterface.write(mode, address ,values);
			if( ! returnStatus) {
				toastMessage("Warning", helper.getText("TOAST_FAIL"), 1);
				result = false;
			} else {
				// For a holding-register write at a non-zero address, the written range is re-read
				// after 100 ms on a background thread and copied into the cache. For example,
				// writing [1] at address 2 reads register 2, stores it in holdingRegisters[2] and
				// sets isTeachMode to true. Writes in other modes leave the cache untouched.
				if((mode == "RO") && (address != 0)) {
					Thread reloadThread = new Thread() {
						public void run() {
							try {
								Thread.sleep(1*100);
								int[] arr1 = xmlRpcDaemonInterface.read("RO", address, values.size());
								for(int i =0;i<values.size();i++){
									// holdingRegisters covers address+values.size() up to 442.
									holdingRegisters[address+i] = arr1[i];
								}
								if(address == 2){
									isTeachMode = (arr1[0]==1)? true : false;
								}

								if(isOpen) view.setData();
							} catch (Exception e) {
								System.out.println(e.getMessage());
							}
						}
					};
					reloadThread.start();
				} else if((mode == "RO") && (address == 0)){
					onSystemControl = (values.get(0)==1)? true : false;
					if(isOpen) view.setData();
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
	 * connectMode 0 connects over RTU at 115200 baud using the stored serial port, 1 connects over
	 * TCP using the stored address and port, and both use the stored slave id. Any other value
	 * leaves isConnect false, which takes the disconnect-and-warn path.
	 */
	public void onConnectClick(int connectMode) {
		try {
			boolean isConnect = false;
			if(connectMode == 0) {
				isConnect = xmlRpcDaemonInterface.init_modbus_rtu(getRS485SerialPort(), 115200,getSlaveId());
			} else if(connectMode == 1) {
				isConnect = xmlRpcDaemonInterface.init_modbus_tcp(getTCPIP(),getTCPPort(),getSlaveId());
			}

			if (!isConnect) {
				onDisconnectClick();
				toastMessage("Message", helper.getText("TOAST_FAIL"), 1);
				System.out.println("xmlRpcDaemonInterface is false");
				return;
			}

			// Loads holding registers 0 to 441 in the same four chunks as openView, then loads 124
			// input registers.
			int[] arr1 = xmlRpcDaemonInterface.read("RO", 0, 125);
			int[] arr2 = xmlRpcDaemonInterface.read("RO", 125, 125);
			int[] arr3 = xmlRpcDaemonInterface.read("RO", 250, 125);
			int[] arr4 = xmlRpcDaemonInterface.read("RO", 375, 67);

			int[] result = new int[442];
			System.arraycopy( arr1, 0, result, 0    , 125 );
			System.arraycopy( arr2, 0, result, 125    , 125 );
			System.arraycopy( arr3, 0, result, 250    , 125 );
			System.arraycopy( arr4, 0, result, 375    , 67 );
			holdingRegisters = result;
			inputRegisters = xmlRpcDaemonInterface.read("RI", 0, 124);

			Thread.sleep(1*100);
			// Set only after all reads succeed. Any exception before this point goes to the catch
			// block, which resets it to -1 through onDisconnectClick.
			initModbus = connectMode;
			onSystemControl = (holdingRegisters[0]==1)? true : false;
			isTeachMode = (holdingRegisters[2]==1)? true : false;

			// Writing 1 to register 0 requests system control. Because write does not re-read
			// address 0, the cache entry is updated here by hand.
			boolean returnStatus = write("RO", 0 , new ArrayList<Integer>(Arrays.asList(1)));
			if(returnStatus) {
				onSystemControl = true;
				holdingRegisters[0] = 1;
			}
			// Shows the panel for the connected mode.
			view.setVisible(connectMode);
			view.setData();
			
		} catch (Exception e) {
			// Empty arrays mark the cache invalid and the disconnect path marks the node as not
			// connected.
			holdingRegisters = new int[0];
			inputRegisters = new int[0];
			System.out.println(e.getMessage());
			onDisconnectClick();
			toastMessage("Error", helper.getText("TOAST_ERROR"), 2);
		}
	}

	public void onDisconnectClick() {
		// State is reset before the disconnect call, so the view hides the connection panel even
		// if that call throws. The register cache and onSystemControl are not cleared.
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
	 * Daemon logic
	 */
	private void applyDesiredDaemonStatus() {
		// Runs on a new thread because starting the daemon can take up to 5 s.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (isDaemonEnabled()) {
					try {
						// Stops timer ticks from calling updateUI until the start attempt ends.
						// finally clears the flag on every path.
						pauseTimer = true;
						awaitDaemonRunning(5000);

					} catch (Exception e) {
						System.err
								.println("Could not set the title in the daemon process.");
					} finally {
						pauseTimer = false;
					}
				} else {
					daemonService.getDaemon().stop();
				}
			}
		}).start();
	}

	/**
	 * Starts the daemon, then polls its state every 100 ms until it reports RUNNING or the time
	 * runs out. A timeout returns quietly without an error. With 5000 ms, endTime is now plus
	 * 5,000,000,000 ns, so about 50 polls.
	 */
	private void awaitDaemonRunning(long timeOutMilliSeconds)
			throws InterruptedException {
		daemonService.getDaemon().start();

		final long ns = 1000 * 1000;
		final long endTime = System.nanoTime() + timeOutMilliSeconds * ns;

		while (System.nanoTime() < endTime) {
			if (daemonService.getDaemon().getState() == DaemonContribution.State.RUNNING) {
				return;
			}

			Thread.sleep(100);
		}
	}

	/* === Public API for Installation View === */
	/* === keyboard input Integer === */
	public KeyboardNumberInput<Integer> getKeyboardIntegerInput(int min, int max) {
		KeyboardNumberInput<Integer> keyboard ;
		// A non-negative min selects the positive-only keypad. Either way the validator enforces
		// the inclusive range from min to max.
		if(min >= 0) {
			keyboard = keyboardInputFactory.createPositiveIntegerKeypadInput();
		} else {
			keyboard = keyboardInputFactory.createIntegerKeypadInput();
		}
		keyboard.setErrorValidator(inputValidationFactory.createIntegerRangeValidator(min, max));
		return keyboard;
	}
	
	public KeyboardInputCallback<Integer> getCallbackForIntegerWithKey(final JTextField inputTf, final String key) {
		return new KeyboardInputCallback<Integer>() {
			@Override
			public void onOk(Integer valueEntered) {
				inputTf.setText(Integer.toString(valueEntered));
				// An empty key only updates the text field and leaves the model unchanged.
				if(key.isEmpty()) {
					return; // do nothing if key is empty
				} else {
					model.set(key, valueEntered);
				}
				return;
			}
		};
	}
	
	/* === keyboard input Double === */
	public KeyboardNumberInput<Double> getKeyboardDoubleInput(double min, double max) {
		KeyboardNumberInput<Double> keyboard ;
		if(min >= 0) {
			keyboard = keyboardInputFactory.createPositiveDoubleKeypadInput();
		} else {
			keyboard = keyboardInputFactory.createDoubleKeypadInput();
		}
		keyboard.setErrorValidator(inputValidationFactory.createDoubleRangeValidator(min, max));
		return keyboard;
	}
	
	public KeyboardInputCallback<Double> getCallbackForDoubleWithKey(final JTextField inputTf, final String key) {
		return new KeyboardInputCallback<Double>() {
			@Override
			public void onOk(Double valueEntered) {
				// Shows one decimal in US format, for example 3.14159 becomes "3.1". The model
				// keeps the unrounded value.
				inputTf.setText(String.format(Locale.US, "%.1f", valueEntered));
				if(key.isEmpty()) {
					return; // do nothing if key is empty
				} else {
					model.set(key, valueEntered);
				}
				return;
			}
		};
	}

	/* === keyboard input IP === */
	public KeyboardTextInput getKeyboardIPAddressInput() {
		KeyboardTextInput keyboard = keyboardInputFactory.createIPAddressKeyboardInput();
		return keyboard;
	}
	
	public KeyboardInputCallback<String> getCallbackForIPAddress(final JTextField inputTf, final String key) {
		return new KeyboardInputCallback<String>() {
			@Override
			public void onOk(String valueEntered) {
				inputTf.setText(valueEntered);
				// The IP address is stored only for a non-empty key.
				if(!key.isEmpty()) model.set(key, valueEntered);
			}
		};
	}
	
	/* === keyboard input String === */
	public KeyboardTextInput getKeyboardStringInput() {
		KeyboardTextInput keyboard = keyboardInputFactory.createStringKeyboardInput();
		return keyboard;
	}
	
	public KeyboardInputCallback<String> getCallbackForString(final JTextField inputTf, final String key) {
		return new KeyboardInputCallback<String>() {
			@Override
			public void onOk(String valueEntered) {
				inputTf.setText(valueEntered);
				// Stores the value under the key without checking whether the key is empty.
				model.set(key, valueEntered);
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
		// Each getter supplies a default when its key has not been set yet.
		return model.get(RS485_SERIAL_PORT_KEY, "/dev/ttyUSB0");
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
		// Defaults to true, so a new installation starts the daemon.
		return model.get(DAEMON_ENABLED_KEY, true);
	}

	/**
	 * This is the variable name we can use to access the XmlRpcMyDaemonInterface
	 * in a script
	 * 
	 * @return the name used to access the interface
	 */
	public String getXMLRPCVariable() {
		return XMLRPC_VARIABLE;
	}

	/**
	 * Returns the same client instance that this node uses for its own reads and writes.
	 */
	public XmlRpcMyDaemonInterface getXmlRpcDaemonInterface() {
		return xmlRpcDaemonInterface;
	}

}
