/*
 * Backs the gripper's installation screen by managing the local daemon and a Modbus link to the
 * device through that daemon's XML-RPC interface. Connecting registers an RTU or TCP device named
 * "DG3F", then caches its coils, holding registers and input registers in public fields that the
 * view reads. While the view is open, a 500 ms timer posts state refreshes to the Swing thread.
 * Background threads reload registers and read back teach-mode writes. User messages are sent as
 * URScript popups to the controller's local socket. Settings are kept in the DataModel under the
 * key constants.
 */
package com.callara.urcap.dg3f.impl.node;

import com.callara.urcap.dg3f.impl.LocalizationHelper;
import com.callara.urcap.dg3f.impl.XmlRpcMyDaemonInterface;
import com.callara.urcap.dg3f.impl.service.MyDaemonDaemonService;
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

public class DeltoInstallationNodeContribution implements InstallationNodeContribution {

    /**
     * DataModel keys under which connection settings and the desired daemon state persist with the
     * installation.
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
     * Script variable holding the XML-RPC proxy that generateScript defines for programs.
     */
    private static final String XMLRPC_VARIABLE = "dg3f_daemon";

    private final DeltoInstallationNodeView view;
    private DataModel model;
    private final MyDaemonDaemonService daemonService;
    private XmlRpcMyDaemonInterface xmlRpcDaemonInterface;
    private Timer uiTimer;
    
    /**
     * While true, timer ticks skip UI refreshes. It is set during the wait for the daemon to
     * start.
     */
    private boolean pauseTimer = false;
    private KeyboardInputFactory keyboardInputFactory;
    private final InputValidationFactory inputValidationFactory;
    
    // Modbus Connect Flag -1: disconnect, 0:RTU, 1: TCP/IP 
    public int initModbus = -1;
    /**
     * Mirrors coil 2 of the device. It is set on connect and after a teach-mode write is read
     * back.
     */
    public boolean isTeachMode = false;
    
    public int flag_maf; // MAF Flag
    public int baudrateNo; // BaudrateNo
    public int slaveId; // SlaveId
    
    public int ip1;
    public int ip2;
    public int ip3;
    public int ip4; // DG3F IP(4)

    public int subnet1;
    public int subnet2;
    public int subnet3;
    public int subnet4; // Subnet mask(4)
	
    public int gateway1;
    public int gateway2;
    public int gateway3;
    public int gateway4; // Gateway IP(4)

    public int port; // Port
    public int startup;
    
    public int lowTorque;
    public int highTorque;
    public int maf_window;
    public int productId;
    public int firmwareVersion;
    
    /**
     * Snapshots from the last read, sized 3, 110 and 40 to match the read lengths. The fixed
     * indexes used in onConnectClick rely on these sizes.
     */
    public int[] coils; // 0 ~ 2
    public int[] holdingRegisters; // 0 ~ 109
    public int[] inputRegisters; // 0 ~ 39
    
    /**
     * -1 means idle. Once set to 0, each timer tick adds one, and at 5, about 2.5 s later,
     * updateUI hides the response label and returns it to -1.
     */
    public int responseCount = -1;
    private LocalizationHelper helper;
    /**
     * Tracks whether the view is shown, so the teach-mode read-back thread only pushes data to an
     * open view.
     */
    private boolean isOpen = false;
    
    /**
     * type 1 adds warning=True and type 2 adds error=True. Any other value gives a plain popup.
     * Title and message are placed inside quoted URScript strings.
     */
    public void toastMessage(String title, String message, int type) {
    	String script;
    	
    	if ( type == 1 )
    		script = "popup(\"" + message + "\",\"" + title +  "\", warning=True)";
    	else if ( type == 2 )
    		script = "popup(\"" + message + "\",\"" + title + "\", error=True)";
    	else 
    		script = "popup(\"" + message + "\",\"" + title + "\")";
    
    	sendScript( script);    	
    }

    private void sendScript(String command) {
    	
    	// Wraps the command in a URScript secondary program, which the controller runs alongside
    	// any main program.
    	String script = "sec customScript():\n " + command + "\nend\n";	
    	
		try {
		// Connects to the controller's local secondary client interface on port 30002, which
		// executes URScript it receives.
		Socket socket = new Socket("127.0.0.1", 30002);
		try {
		if (socket.isConnected()) {
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.write(script.getBytes("US-ASCII"));
			out.flush();
			out.close();
		}
		} finally {
		// The socket is closed even if writing fails. An IOException is only printed, so the popup
		// is simply not shown.
		socket.close();
		}
    		
        } catch (IOException e) {
        	System.out.println(e);
        }
    }
    
    /**
     * The XML-RPC client targets the same local port that generateScript gives to programs. The
     * daemon is started or stopped right away according to the stored setting.
     */
    public DeltoInstallationNodeContribution(InstallationAPIProvider apiProvider, DeltoInstallationNodeView view, 
    		DataModel model, MyDaemonDaemonService daemonService, CreationContext context) {
       
    	this.keyboardInputFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
        this.inputValidationFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getInputValidationFactory();
        
        this.view = view;
        this.daemonService = daemonService;
        this.model = model;
        
        this.xmlRpcDaemonInterface = new XmlRpcMyDaemonInterface("127.0.0.1", 50598);
        applyDesiredDaemonStatus();
        helper = new LocalizationHelper(Locale.getDefault());
    }

    @Override
    public void openView() {
    	isOpen = true;
    	// The timer thread is a daemon thread, so it does not keep the JVM alive. It fires at once
    	// and then every 500 ms, and the work is posted to the Swing event thread because it
    	// touches the view.
    	uiTimer = new Timer(true);
        uiTimer.schedule(new TimerTask() {
            public void run() {
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        if (!pauseTimer) {
                        	if ( responseCount >= 0 ) responseCount++;
                            updateUI();
                        }
                    }
                });
            }
        }, 0, 500);
        
	// 좌측 초기 화면 설정
	if ( initModbus != -1 ) {
	    // When already connected, registers are reloaded in the background after a 500 ms delay so
	    // the view shows current device values. A failed read only prints its message.
	    Thread reloadThread = new Thread() {
	    	@Override
	    	public void run() {
	    		try {
                    		Thread.sleep(500);
			coils = xmlRpcDaemonInterface.read("DG3F", "DO", 0, 3);
		   	holdingRegisters = xmlRpcDaemonInterface.read("DG3F", "RO", 0, 110);  
		  	inputRegisters = xmlRpcDaemonInterface.read("DG3F", "RI", 0, 40);  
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
        // uiTimer is null if closeView runs before any openView.
        if (uiTimer != null){
        	uiTimer.cancel();
        }
    }

    @Override
    public void generateScript(ScriptWriter writer) {
        // Add dg3f_daemon variable to script for communication with the daemon
    	writer.assign(XMLRPC_VARIABLE, "rpc_factory(\"xmlrpc\", \"http://127.0.0.1:50598/RPC2\")");
    }

    private void updateUI() {
        DaemonContribution.State state = getDaemonState();
        view.setDaemonState(state);
          
	// 일정 시간 안에 받은 결과가 없는경우
        if ( responseCount >= 5 ) {
        	responseCount = -1;
        	view.setVisibleResponseLb( false );
        }

    }
  

    public void onStartClick() {
        // The desired state is stored first because applyDesiredDaemonStatus decides from the
        // model, not from an argument.
        model.set(DAEMON_ENABLED_KEY, true);
        applyDesiredDaemonStatus();
    }

    public void onStopClick() {
        model.set(DAEMON_ENABLED_KEY, false);
        applyDesiredDaemonStatus();
    }
    
    // Modbus 레지스터에 쓰기
    // mode = 신호 종류(DO 등), address= 레지스터 주소, values = 입력값 List
    public boolean write(String mode, int address, ArrayList<Integer> values) {
    	// Returns false and shows a popup when the daemon reports failure or any exception occurs.
    	// Otherwise it returns true.
    	boolean result = true;
    	try {
    		if ( !xmlRpcDaemonInterface.write("DG3F", mode, address, values) ) {
    			toastMessage("Warning", helper.getText("TOAST_FAIL"),1);
    			result = false;
    		} else {
    			// Teach mode 코일인 경우 별도의 스레드로 피드백을 받기위함
    			if ( "DO".equals(mode) && address == 2) {
        		
				    // Writing coil 2 switches teach mode. After 100 ms, the coils are read back on
				    // a separate thread so the cached coils, isTeachMode and the view reflect what
				    // the device actually applied.
				    Thread reloadThread = new Thread() {
						@Override
				    	public void run() {
				    		try {    					
        						Thread.sleep(100);

                                    			// Reads back as many coils as were written, starting
                                    			// at the written address, and stores them at the
                                    			// matching positions in coils.
                                    			int[] arr1 = xmlRpcDaemonInterface.read("DG3F", "DO", address, values.size());

						for ( int i = 0; i < values.size(); i++ )
                                    			coils[address + i] = arr1[i];

                                			if (address == 2) isTeachMode = (arr1[0] == 1); 
                                			if ( isOpen )
                                				view.setData();
	 
                            		} catch (Exception e) {
 						System.out.println(e.getMessage());
    					    }
				    	}
				    };
				    reloadThread.start();
    			}
		}
    	} catch (Exception e){
    		System.out.println(e.getMessage());
        	toastMessage("Error", helper.getText("TOAST_ERROR"),2);
        	result = false;
    	}
    	
    	return result;
    }

    public void onConnectClick(int connectMode) {
	    
        try {     
        	boolean isConnect = false;
        	
        	// Mode 0 connects over RTU and mode 1 over TCP. Any other mode leaves isConnect false
        	// and ends at the failure popup.
        	if ( connectMode == 0 ) {
        	
		   int baudrate;
                    // Maps the stored baudrate code to bits per second. Example: code 1 gives
                    // 9600, while code 3, an unknown code or the default 3 gives 115200.
                    switch (getRS485Baudrate()) {
                        case 1:
                            baudrate = 9600;
                            break;
                        case 2:
                            baudrate = 57600;
                            break;
                        case 4:
                            baudrate = 1000000;
                            break;
                        case 3:
                        default:
                            baudrate = 115200;
                    }
		   isConnect = this.xmlRpcDaemonInterface.addModbusRtu("DG3F", getRS485SerialPort(), baudrate, getSlaveId()); 
		 }
		else if ( connectMode == 1 )
		   isConnect = this.xmlRpcDaemonInterface.addModbusTcp("DG3F", getTCPIP(), getTCPPort(), getSlaveId());

		// On a refused connection nothing is cached and initModbus keeps its previous value.
		if ( !isConnect ) { 
			toastMessage("Message", helper.getText("TOAST_FAIL"),1);
			System.out.println("xmlRpcDaemonInterface is false");
			return;
		}        

	   	// If any read throws, control jumps to the catch block, which disconnects the node
	   	// the way onDisconnectClick does and shows the error popup.
	   	coils = xmlRpcDaemonInterface.read("DG3F", "DO", 0, 3);
	   	holdingRegisters = xmlRpcDaemonInterface.read("DG3F", "RO", 0, 110);  
	  	inputRegisters = xmlRpcDaemonInterface.read("DG3F", "RI", 0, 40);  
		Thread.sleep(100);
		
		// From here the fields are filled from fixed register positions: coil 0 is the MAF flag
		// and coil 2 is teach mode. Holding registers 0–14 hold baudrate, slave ID, IP, subnet,
		// gateway and port.
		initModbus = connectMode;      
            	flag_maf = coils[0];
            	isTeachMode = ( coils[2] == 1 ? true : false);
            	baudrateNo = holdingRegisters[0];
            	slaveId = holdingRegisters[1];

	        ip1 = holdingRegisters[2];
	        ip2 = holdingRegisters[3];
	        ip3 = holdingRegisters[4];
	        ip4 = holdingRegisters[5];

	        subnet1 = holdingRegisters[6];
	        subnet2 = holdingRegisters[7];
	        subnet3 = holdingRegisters[8];
	        subnet4 = holdingRegisters[9];
	
	        gateway1 = holdingRegisters[10];
	        gateway2 = holdingRegisters[11];
	        gateway3 = holdingRegisters[12];
	        gateway4 = holdingRegisters[13];

	        port = holdingRegisters[14];
	        // Further settings sit at holding registers 63, 65, 66 and 69. Input registers 0 and 1
	        // give product ID and firmware version.
	        startup = holdingRegisters[63];
            
	        lowTorque = holdingRegisters[65];
	        highTorque = holdingRegisters[66];
            	maf_window = holdingRegisters[69];
            	productId = inputRegisters[0];
            	firmwareVersion = inputRegisters[1];
            	
            	initModbus = connectMode;  
            	
            	// The view switches to the layout for the connected mode.
            	view.setVisible( connectMode );            
            
        } catch (Exception e) {
        	System.out.println(e.getMessage());
        	onDisconnectClick();
        	toastMessage("Error", helper.getText("TOAST_ERROR"),2);
        }
    }

    public void onDisconnectClick() {
    	
    	// Local state and the view are reset before the remote removal, so the screen shows
    	// disconnected even if the removal fails.
    	initModbus = -1; 
    	isTeachMode = false;
    	
    	view.setVisible( initModbus );
        
        try {
            this.xmlRpcDaemonInterface.removeModbus("DG3F");            
        } catch (Exception e) {
        	System.out.println(e.getMessage());
        }
    }

    private void applyDesiredDaemonStatus() {
        // Runs on its own thread because waiting for the daemon can take up to 5 s and must not
        // block the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (isDaemonEnabled()) {
                    try {
                        // Pauses the UI timer while the daemon starts, and finally resumes it
                        // whether or not starting succeeds.
                        pauseTimer = true;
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

    private void awaitDaemonRunning(long timeOutMilliSeconds) throws InterruptedException {
        // Polls every 100 ms until the daemon reports RUNNING or the timeout passes. Example: 5000
        // ms becomes 5,000,000,000 ns. A timeout returns without error.
        daemonService.getDaemon().start();

        // Wait until the daemon is running or the timeout expires
        final long endTime = System.nanoTime() + (timeOutMilliSeconds * 1000 * 1000);
        while (System.nanoTime() < endTime && daemonService.getDaemon().getState() != DaemonContribution.State.RUNNING) {
            Thread.sleep(100);
        }
    }
    

    public KeyboardNumberInput<Integer> getKeyboardPositiveIntegerInput(int min, int max){
    	
		 KeyboardNumberInput<Integer> keyboard;
	        // A non-negative minimum uses the positive-only keypad. Otherwise the signed keypad is
	        // used. Both reject values outside min..max.
	        if (min >= 0) {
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
            public void onOk(Integer value) {
                inputTf.setText(Integer.toString(value));
                // An empty key only updates the text field, without storing a value in the model.
                if(key.isEmpty())return;
                
                model.set(key, value.intValue());
            }
        };
    }
    
    public KeyboardInputCallback<Integer> getCallbackForIntegerToWrite(final JTextField inputTf, final int mode, final int address) {
        return new KeyboardInputCallback<Integer>() {
            @Override
            public void onOk(Integer value) {
            	
            	// Addresses 1 and 14 match the holding registers read as slave ID and port. Other
            	// addresses only update the text. Nothing is sent to the device here.
            	if ( address == 1 )
            		slaveId = value;
            	else if ( address == 14 )
            		port = value;
            	
                inputTf.setText(Integer.toString(value));
            }
        };
    }
    
    /**
     * Only echoes the entered text into the field.
     */
    public KeyboardInputCallback<String> getCallbackForAddressToWrite(final JTextField inputTf) {
        return new KeyboardInputCallback<String>() {
            @Override
            public void onOk(String value) {
                inputTf.setText(value);
            }
        };
    }
        
    /**
     * Only echoes the entered value into the field. The filter setting is not stored or sent here.
     */
    public KeyboardInputCallback<Integer> getCallbackForMovingAverageFilter(final JTextField inputTf) {
        return new KeyboardInputCallback<Integer>() {
            @Override
            public void onOk(Integer value) {
            	inputTf.setText(Integer.toString(value));
            }
        };
    }
    
    // ip input
    public KeyboardTextInput getKeyboardIPAddressInput() {
        KeyboardTextInput keyboard = keyboardInputFactory.createIPAddressKeyboardInput();
        return keyboard;
    }
    public KeyboardInputCallback<String> getCallbackForIPAddress(final JTextField inputTf, final String key) {
        return new KeyboardInputCallback<String>() {
            @Override
            public void onOk(String value) {
            	inputTf.setText(value);
            	// A non-empty key also stores the address in the model.
            	if ( !key.isEmpty() )
            		model.set(key, value);
            }
        };
    }

    
    // string input
    public KeyboardTextInput getKeyboardStringInput() {
        KeyboardTextInput keyboard = keyboardInputFactory.createStringKeyboardInput();
        return keyboard;
    }
    
    public KeyboardInputCallback<String> getCallbackForString(final JTextField inputTf, final String key) {
        return new KeyboardInputCallback<String>() {
            @Override
            public void onOk(String value) {
            	inputTf.setText(value);
            	model.set(key, value);
            }
        };
    }
    
    public boolean isDefined() {
        // True only when a connection over RTU (0) or TCP (1) has been established.
        if (this.initModbus != 0 && this.initModbus != 1) {
            return false;
        }
        return true;
    }

    public String getRS485SerialPort() {
        // Unset keys fall back to defaults in these getters: this serial port, baudrate code 3
        // (115200), slave ID 1, and TCP port 502.
        return this.model.get(RS485_SERIAL_PORT_KEY, "/dev/ttyUSB0");
    }

    public void setRS485SerialPort(final String input) {
        this.model.set(RS485_SERIAL_PORT_KEY, input);
    }


    public int getRS485Baudrate() {
        return this.model.get(RS485_BAUDRATE_KEY, 3);
    }

    public void setRS485Baudrate(final int input) {
        this.model.set(RS485_BAUDRATE_KEY, input);
    }

    public int getSlaveId() {
        return this.model.get(SLAVE_ID_KEY, 1);
    }

    public void setSlaveId(final int input) {
        this.model.set(SLAVE_ID_KEY, input);
    }  

    public String getTCPIP() {
        return this.model.get(TCP_IP_ADDRESS_KEY, "169.254.186.72");
    }

    public void setTCPIP(final String input) {
        this.model.set(TCP_IP_ADDRESS_KEY, input);
    }        

    public int getTCPPort() {
        return this.model.get(TCP_PORT_KEY, 502);
    }

    public void setTCPPort(final int input) {
        this.model.set(TCP_PORT_KEY, input);
    }
    
    private DaemonContribution.State getDaemonState() {
        return daemonService.getDaemon().getState();
    }

    private Boolean isDaemonEnabled() {
        // Defaults to enabled, so a new installation starts the daemon from the constructor.
        return this.model.get(DAEMON_ENABLED_KEY, true);
    }

    public String getXMLRPCVariable() {
        return XMLRPC_VARIABLE;
    }

    public XmlRpcMyDaemonInterface getXmlRpcDaemonInterface() {
        return xmlRpcDaemonInterface;
    }
    
  
}
