/*
 * Backs the gripper's installation screen. It stores connection settings in the data model, keeps
 * a local daemon running and talks to it over XML-RPC to open a Modbus RTU or TCP link and read
 * the device's registers into public fields. While the view is open, a timer refreshes the daemon
 * state every 500 ms on the Swing event thread. applyDesiredDaemonStatus pauses that refresh while
 * it waits for the daemon. Popups reach the robot as secondary script programs. initModbus (-1, 0
 * or 1) is the shared connection state read by isDefined and the view.
 */
package com.callara.urcap.dg3f.impl;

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
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JTextField;

public class DeltoInstallationNodeContribution implements InstallationNodeContribution  {
    /**
     * Data model keys; the getters below supply defaults when a key is absent.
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
	 * Script variable assigned in generateScript and exposed through getXMLRPCVariable so other
	 * code can refer to the same XML-RPC handle.
	 */
	private static final String XMLRPC_VARIABLE = "dg3f_daemon";

	
	private final DeltoInstallationNodeView view;
	private DataModel model;
	private final MyDaemonDaemonService daemonService;
	
	private XmlRpcMyDaemonInterface xmlRpcDaemonInterface;

	private Timer uiTimer;
	/**
	 * Written from the worker thread in applyDesiredDaemonStatus and read on the event thread;
	 * while true, timer ticks skip updateUI.
	 */
	private boolean pauseTimer = false;
	
	private KeyboardInputFactory keyboardInputFactory;
	private final InputValidationFactory inputValidationFactory;
	
	/**
	 * -1 means no link, 0 an RTU link, 1 a TCP link; only a successful register read in
	 * onConnectClick sets 0 or 1.
	 */
	public int initModbus = -1;
	public boolean isTeachMode = false;

	/**
	 * Filled from the register read in onConnectClick; slaveId and port are also changed by
	 * getCallbackForIntegerToWrite.
	 */
	public int flag_maf;
	public int baudrateNo;    
	public int slaveId;
	public int ip1,ip2,ip3,ip4;
	public int subnet1,subnet2,subnet3,subnet4;
	public int gateway1,gateway2,gateway3,gateway4;
	public int port;
	public int startup;
	public int lowTorque;
	public int highTorque;
	public int maf_window;
	
	public int productId;
	public int firmwareVersion;

	/**
	 * -1 means idle; any value of 0 or more is advanced each tick. Starting from 0, it reaches 5
	 * on the fifth tick, about 2.5 s later, and updateUI then hides the response label.
	 */
	public int responseCount = -1;
	private LocalizationHelper helper;
	
	/**
	 * Type 1 shows a warning popup, 2 an error popup, any other value a plain one.
	 */
	public void toastMessage(String title, String message, int type) {
		String script;
		if (type == 1)
			script = "popup(\"" + message + "\",\"" + title + "\", warning=True)";
		else if (type == 2)
			script = "popup(\"" + message + "\",\"" + title + "\", error=True)";
		else
			script = "popup(\"" + message + "\",\"" + title + "\")";
		sendScript(script);
	}

	private void sendScript(String command) {
		// Sent as a secondary program to the robot's port 30002. Delivery failures are only printed.
		String script = "sec customScript():\n " + command + "\nend\n";
		try {
			Socket socket = new Socket("127.0.0.1", 30002);
			try {
				if (socket.isConnected()) {
					DataOutputStream out = new DataOutputStream(socket.getOutputStream());
					// The whole wrapped program is sent as one ASCII write.
					out.write(script.getBytes("US-ASCII"));
					out.flush();
					out.close();
				}
			} finally {
				// The finally block closes the socket even if the write throws.
				socket.close();
			}
		} catch (IOException e) {
			System.out.println(e);
		}
	}
	
	public DeltoInstallationNodeContribution(InstallationAPIProvider apiProvider, DeltoInstallationNodeView view,
			DataModel model, MyDaemonDaemonService daemonService, CreationContext context) {
		
		// Both factories feed the keyboard builders further down.
		this.keyboardInputFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
		this.inputValidationFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getInputValidationFactory();

		this.view = view;
		this.daemonService = daemonService;
		this.model = model;
		// Same local endpoint as the URL in generateScript, so the UI and robot programs reach the
		// same daemon.
		xmlRpcDaemonInterface = new XmlRpcMyDaemonInterface("127.0.0.1",50598);
		helper = new LocalizationHelper(Locale.getDefault());
		// Daemon start or stop begins as soon as the node is created, on a background thread.
		applyDesiredDaemonStatus();
	}

	@Override
	public void openView() {
		// A new daemon-thread timer is made on each openView; the first tick runs immediately,
		// then every 500 ms.
		uiTimer = new Timer(true);
		uiTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The work is moved onto the Swing event thread because it touches the view.
				EventQueue.invokeLater(new Runnable() {
					@Override
					public void run() {
						if (!pauseTimer){
							
							if(responseCount >= 0){
								responseCount++;			
							}
							updateUI();
						}
					}
				});
			}
		}, 0L, 500L);
	}

	@Override
	public void closeView() {
		// The null check covers closeView being called before any openView.
		if (uiTimer != null) {
			uiTimer.cancel();
		}
	}

	@Override
	public void generateScript(ScriptWriter writer) {
		writer.assign(XMLRPC_VARIABLE, "rpc_factory(\"xmlrpc\", \"http://127.0.0.1:50598/RPC2\")");
	}	

	private void updateUI() {
		DaemonContribution.State state = getDaemonState();
			
		view.setDaemonState(state);
		if(responseCount >= 5){
			responseCount = -1;
			view.setVisibleResponseLb(false);
		}		   
	}

	/**
	 * The flag is stored first because the worker thread reads it back from the model.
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
	 * Retries until the daemon reports success. Failed attempt k sees count k-1, so the 52nd
	 * failure, after about 1 s of 20 ms pauses, returns false. A further 20 ms pause follows
	 * success, and any exception returns false.
	 */
	public boolean write(String mode, int address, ArrayList<Integer> values) {
		try {
			int count = 0;
	        while(!xmlRpcDaemonInterface.write(mode, address, values)){
	            if(count++ >50){
	                System.out.println("Count is over");
	                return false;
	            }
	            Thread.sleep(20);
	        }
	        Thread.sleep(20);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return false;
		}
		return true;
	}
	
	public void onConnectClick(int connectMode)
	{	
	    try {
	        boolean isConnect = false;
	        if(connectMode == 0){
	            int baudrate;
	            // Maps the stored baud index to a rate. Index 2 gives 57600; indexes 0 and 3 and
	            // any unknown value give 115200, and 3 is the stored default.
	            switch(getRS485Baudrate()){
	                case 0:			baudrate =  115200;     break;
	                case 1:			baudrate =    9600;     break;
	                case 2:			baudrate =   57600;     break;
	                case 3:			baudrate =  115200;     break;
	                case 4:			baudrate = 1000000;     break;
	                default:		baudrate =  115200;     break;
	            }
	            isConnect = xmlRpcDaemonInterface.init_modbus_rtu(getRS485SerialPort(), baudrate, getSlaveId());
	        }
	        else if(connectMode == 1)
	        {
	            isConnect = xmlRpcDaemonInterface.init_modbus_tcp(getTCPIP(), getTCPPort(), getSlaveId());
	        }
	        // If the daemon refuses the link, or the mode is neither 0 nor 1, the method returns
	        // without a popup and initModbus keeps its old value.
	        if(isConnect)
	        {
	            // Gives the new link a moment before the first register read.
	            Thread.sleep(500);
	            int count = 0;

	            // Poll until the daemon returns the full register map (3 coils / 109 holding / 39 input)
	            while(true){
	                int coils[] = xmlRpcDaemonInterface.getCoils();
	                int holdingRegisters[] = xmlRpcDaemonInterface.getHoldingReg();
	                int inputRegisters[] = xmlRpcDaemonInterface.getInputReg();

	                // Anything other than exactly 3/109/39 entries counts as a failed read. After
	                // 52 such reads the node disconnects and shows the failure popup.
	                if(coils.length != 3 || holdingRegisters.length != 109 || inputRegisters.length != 39){
	                    if(count++>50){
	                        onDisconnectClick();
	                        toastMessage("Message", helper.getText("TOAST_FAIL"), 2);
                            return;
	                    }
	                    Thread.sleep(20);
                    }else{

	                    flag_maf      =   coils[0];
	                    // Only coils 0 and 2 are used; teach mode is on only when coil 2 equals 1.
	                    isTeachMode   =   (coils[2]== 1)?true:false;

	                    // Holding registers 2 to 13 hold the IP, subnet and gateway octets in
	                    // groups of four, and 14 holds the port; the later settings come from
	                    // indexes 63, 65, 66 and 69.
	                    baudrateNo =  holdingRegisters[0];    
	                    slaveId =  holdingRegisters[1];
	                    ip1 =  holdingRegisters[2];
	                    ip2 =  holdingRegisters[3];
	                    ip3 =  holdingRegisters[4];
	                    ip4 =  holdingRegisters[5];
	                    subnet1 =  holdingRegisters[6];
	                    subnet2 =  holdingRegisters[7];
	                    subnet3 =  holdingRegisters[8];
	                    subnet4 =  holdingRegisters[9];
	                    gateway1 =  holdingRegisters[10];
	                    gateway2 =  holdingRegisters[11];
	                    gateway3 =  holdingRegisters[12];
	                    gateway4 =  holdingRegisters[13];
	                    port =  holdingRegisters[14];
	                    startup =  holdingRegisters[63];
	                    lowTorque =  holdingRegisters[65];
	                    highTorque =  holdingRegisters[66];
	                    maf_window =  holdingRegisters[69];
	                    
	                    productId =  inputRegisters[0];
	                    firmwareVersion =  inputRegisters[1];
	                    
	                    // Set only after a complete read, so isDefined turns true only for a
	                    // verified link.
	                    initModbus = connectMode;		//tcp : 1	rtu : 0
	                    view.setVisible(connectMode); // Connect Button To Disconnect Button
	                    return;
                    }
	            }
	        }
	    }catch(Exception e){
	        System.out.println(e.getMessage());
	        // A failed connect or register read leaves the node disconnected and the link reset.
	        onDisconnectClick();
	        toastMessage("Error", helper.getText("TOAST_ERROR"), 2);
	    }
	}

	public void onDisconnectClick()
	{
		// Local state and the view are reset before the daemon call, so they stay disconnected
		// even if resetModbus fails.
		initModbus = -1;					//Disconnect
		isTeachMode = false;
	    view.setVisible(initModbus);
		try{
	        xmlRpcDaemonInterface.resetModbus();
	    }catch(Exception e){
	        System.out.println(e.getMessage());
	    }
	}

    /**
     * Runs on its own thread so that waiting up to 5 s for the daemon does not block the caller.
     */
    private void applyDesiredDaemonStatus() { new Thread(new Runnable() {
			@Override
			public void run() {
				if (isDaemonEnabled()) {
					try {
						pauseTimer = true;
						// The UI refresh is paused during the wait; the finally block always
						// resumes it.
						awaitDaemonRunning(5000);
					} catch (Exception e) {
						System.err.println("Could not set the title in the daemon process.");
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
	 * Starts the daemon, then polls every 100 ms until it reports RUNNING or the timeout passes.
	 * 5000 ms becomes 5,000,000,000 ns in long arithmetic. A timeout returns silently.
	 */
	private void awaitDaemonRunning(long timeOutMilliSeconds) throws InterruptedException {
		daemonService.getDaemon().start();

		long endTime = System.nanoTime() + (timeOutMilliSeconds * 1000 * 1000);
		while (System.nanoTime() < endTime
				&& daemonService.getDaemon().getState() != DaemonContribution.State.RUNNING) {
			Thread.sleep(100);
		}
	}
	
	public KeyboardNumberInput<Integer> getKeyboardPositiveIntegerInput(int min, int max) {
		// The validator rejects entries outside [min, max].
		KeyboardNumberInput<Integer> keyboard = keyboardInputFactory.createPositiveIntegerKeypadInput();
		keyboard.setErrorValidator(inputValidationFactory.createIntegerRangeValidator(min, max));
		return keyboard;
	}

	public KeyboardInputCallback<Integer> getCallbackForIntegerWithKey(final JTextField inputTf, final String key) {
		return new KeyboardInputCallback<Integer>() {
			public void onOk(Integer value) {
				inputTf.setText(Integer.toString(value.intValue()));
				// With an empty key, only the text field changes.
				if(key.isEmpty())return;
				model.set(key, value.intValue());
			}
		};
	}

	public KeyboardInputCallback<Integer> getCallbackForIntegerToWrite(final JTextField inputTf, final int mode, final int address) {
		return new KeyboardInputCallback<Integer>() {
			public void onOk(Integer value) {
				// Only addresses 1 and 14, the slave id and port register indexes, update a field;
				// other addresses only change the text field. Nothing is sent to the device here.
				switch (address) {
                    case 1:  slaveId = value;  break;
                    case 14: port = value;  break;
					default: break;
                }
				inputTf.setText(Integer.toString(value.intValue()));
			}
		};
	}

	public KeyboardInputCallback<String> getCallbackForAddressToWrite(final JTextField inputTf) {
		return new KeyboardInputCallback<String>() {
			public void onOk(String value) {
				inputTf.setText(value);
			}
		};
	}
	public KeyboardInputCallback<Integer> getCallbackForMovingAverageFilter(final JTextField inputTf) {
		return new KeyboardInputCallback<Integer>() {
			public void onOk(Integer value) {
				inputTf.setText(Integer.toString(value.intValue()));
			}
		};
	}

	public KeyboardTextInput getKeyboardIPAddressInput() {
		KeyboardTextInput keyboard = keyboardInputFactory.createIPAddressKeyboardInput();
		return keyboard;
	}
	
	/**
	 * Stores the entered text under the given key as well as showing it.
	 */
	public KeyboardInputCallback<String> getCallbackForIPAddress(final JTextField inputTf, final String key) {
		return new KeyboardInputCallback<String>() {
			public void onOk(String value) {
				inputTf.setText(value);
				model.set(key, value);
			}
		};
	}
	
	public KeyboardTextInput getKeyboardStringInput() {
		KeyboardTextInput keyboard = keyboardInputFactory.createStringKeyboardInput();
		return keyboard;
	}
	
	public KeyboardInputCallback<String> getCallbackForString(final JTextField inputTf, final String key) {
		return new KeyboardInputCallback<String>() {
			public void onOk(String value) {
				inputTf.setText(value);
				model.set(key, value);

			}
		};
	}
	/**
	 * True only while a verified RTU or TCP link is recorded.
	 */
	public boolean isDefined() {
		if (initModbus == 0 || initModbus == 1){
			return true;
		}else return false;
	}
	public String getRS485SerialPort() {
		// Defaults apply until a value is stored: this serial device, baud index 3 (115200), slave
		// id 1 and TCP port 502.
		return model.get(RS485_SERIAL_PORT_KEY, "/dev/ttyUSB0");
	}

	public void setRS485SerialPort(String input) { model.set(RS485_SERIAL_PORT_KEY, input);}
	
	public int getRS485Baudrate() {
		return model.get(RS485_BAUDRATE_KEY, 3);
	}
	public void setRS485Baudrate(int input) { model.set(RS485_BAUDRATE_KEY, input); }
	
	public int getSlaveId() {
		return model.get(SLAVE_ID_KEY, 1);
	}

	public void setSlaveId(int input) { model.set(SLAVE_ID_KEY, input); }

	public String getTCPIP() {
		return model.get(TCP_IP_ADDRESS_KEY, "169.254.186.72");
	}
	public void setTCPIP(String input) { model.set(TCP_IP_ADDRESS_KEY, input);  }
	
	public int getTCPPort() { return model.get(TCP_PORT_KEY, 502); }
	public void setTCPPort(int input) { model.set(TCP_PORT_KEY, input); }

	private DaemonContribution.State getDaemonState() {
		return daemonService.getDaemon().getState();
	}

	/**
	 * Defaults to true, so a new installation starts the daemon.
	 */
	private Boolean isDaemonEnabled() {
		return model.get(DAEMON_ENABLED_KEY, true);
	}
	
	public String getXMLRPCVariable(){
		return XMLRPC_VARIABLE;
	}
	
	public XmlRpcMyDaemonInterface getXmlRpcDaemonInterface() {
		return xmlRpcDaemonInterface;
	}

}
