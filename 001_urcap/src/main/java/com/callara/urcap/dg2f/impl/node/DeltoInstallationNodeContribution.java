/*
 * Keeps the installation-wide gripper connection: settings stored in the DataModel, a flag for
 * whether the local daemon should run, and in-memory copies of the gripper's holding and input
 * registers read over XML-RPC from that daemon. The view drives it through the connect, disconnect
 * and write calls, and initModbus records which connection succeeded. While the view is open, a
 * timer pushes the daemon state to it every 500 ms on the Swing event thread. Popups go to the
 * controller as URScript, and generateScript gives robot programs a handle to the same daemon
 * endpoint.
 */
package com.callara.urcap.dg2f.impl.node;

import com.callara.urcap.dg2f.impl.LocalizationHelper;
import com.callara.urcap.dg2f.impl.XmlRpcMyDaemonInterface;
import com.callara.urcap.dg2f.impl.service.MyDaemonDaemonService;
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

    // Keys for accessing model values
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
     * Script variable that generateScript binds to the XML-RPC proxy; getXMLRPCVariable returns
     * the same name, so generated script lines reach the daemon through this one variable.
     */
    private static final String XMLRPC_VARIABLE = "dg2f_daemon";
    private final DeltoInstallationNodeView view;
    private DataModel model;
    private final MyDaemonDaemonService daemonService;
    private XmlRpcMyDaemonInterface xmlRpcDaemonInterface;
    private Timer uiTimer;
    /**
     * True while applyDesiredDaemonStatus waits for the daemon to start; the timer task skips its
     * UI update while it is set.
     */
    private boolean pauseTimer = false;
    public KeyboardInputFactory keyboardInputFactory;
    public InputValidationFactory inputValidationFactory;

    /**
     * -1 means not connected, 0 a Modbus RTU connection and 1 a Modbus TCP connection, matching
     * the connectMode passed to onConnectClick.
     */
    public int initModbus = -1;
    /**
     * Mirrors holding register 0 being 1, and isTeachMode below mirrors register 2; both are set
     * on connect and after writes to those addresses.
     */
    public boolean onSystemControl = false;
    public boolean isTeachMode = false;

    public int initialPoseIndex = 0;
    public int initialGainIndex = 0;
    public int productId;
    public int firmwareVersion;
    /**
     * Cache indexed by holding register address, holding 442 entries once connected. Register 0
     * mirrors system control and register 2 mirrors teach mode.
     */
    public int[] holdingRegisters;
    /**
     * Input register cache of 124 entries from address 0 once connected; emptied together with
     * holdingRegisters when a connect attempt throws.
     */
    public int[] inputRegisters;
    private LocalizationHelper helper;

    /**
     * Set by openView and cleared by closeView; read-back threads started by write refresh the
     * view only while it is true.
     */
    private boolean isOpen = false;

    /**
     * Builds a URScript popup call with the message first and the title second, so the controller,
     * not Swing, shows the dialog.
     */
    public void toastMessage(String title, String message, int level){
        // level 1: warning, level 2: error, else general message
        String command;
        if (level == 1){
            command = "popup(\"" + message + "\",\"" + title + "\", warning=True)";
        } else if (level == 2){
            command = "popup(\"" + message + "\",\"" + title + "\", error=True)";
        } else {
            command = "popup(\"" + message + "\",\"" + title + "\")";
        }
        sendScript(command);

    }

    private void sendScript(String command) {
        // Wraps the single command in a secondary program definition, which the controller can run
        // without replacing the loaded program.
        String script_prog = "sec customScript():\n " + command + "\nend\n";

        Socket socket = null;
        try {
            // Port 30002 on the local host is the controller's secondary client interface; if it
            // cannot be reached, the IOException is printed and the popup is lost without telling
            // the caller.
            socket = new Socket( "127.0.0.1", 30002 );
            if( socket.isConnected() ) {
                DataOutputStream dout = new DataOutputStream(socket.getOutputStream());
                // Characters outside ASCII, such as those from localized text, are sent as '?'
                // because of this encoding.
                dout.write(script_prog.getBytes("US-ASCII"));
                dout.flush();
                dout.close();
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

    public DeltoInstallationNodeContribution(InstallationAPIProvider apiProvider, DeltoInstallationNodeView view, DataModel model, MyDaemonDaemonService daemonService, CreationContext context) {
        keyboardInputFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
        inputValidationFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getInputValidationFactory();
        this.view = view;
        this.daemonService = daemonService;
        this.model = model;
        // Same host and port as the URL written by generateScript, so this UI and the running
        // robot program talk to one daemon.
        xmlRpcDaemonInterface = new XmlRpcMyDaemonInterface("127.0.0.1", 50603);

        // Set daemon to desired state
        applyDesiredDaemonStatus();

        helper = new LocalizationHelper(Locale.getDefault());
    }

    @Override
    public void openView() {
        isOpen = true;

        // A new daemon timer is created on each open so it never keeps the JVM alive; it fires at
        // once and then every 500 ms until closeView cancels it.
        uiTimer = new Timer(true);
        uiTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // Update the UI in the Event Dispatch Thread for thread safety
                        if (!pauseTimer) {
                            updateUI();
                        }
                    }
                });
            }
        }, 0, 500);

        // Reloads only after an earlier successful connect; after a disconnect or a failed
        // connect, initModbus is -1 and the caches are left as they are.
        if(initModbus != -1){
            Thread reloadThread = new Thread(){
                public void run(){
                    try {
                        Thread.sleep(500);
                        // 442 holding registers are read in blocks of at most 125, the Modbus
                        // limit per read: 125 + 125 + 125 + 67 = 442 at offsets 0, 125, 250 and
                        // 375. A shorter reply makes arraycopy throw, and the old cache is kept.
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
                        // If one of the four holding reads fails, both caches stay as before. A
                        // failure in the input read comes after holdingRegisters was replaced, so
                        // only the input cache stays old.
                        System.out.println( e.getMessage());
                    }
                }
            };

            reloadThread.start();
        }
    }

    @Override
    public void closeView() {

        // Cleared first so that read-back threads still running from write stop calling
        // view.setData once the view is closed.
        isOpen = false;

        if (uiTimer != null) {
            uiTimer.cancel();
        }
    }

    @Override
    public void generateScript(ScriptWriter writer) {
        // Adds one assignment to the installation script so later script lines can call the daemon
        // through this variable.
        writer.assign(XMLRPC_VARIABLE, "rpc_factory(\"xmlrpc\", \"http://127.0.0.1:50603/RPC2\")");
    }

    private void updateUI() {
        DaemonContribution.State state = getDaemonState();
        view.setDaemonState(state);
    }

    public void onStartClick() {
        model.set(DAEMON_ENABLED_KEY, true);
        applyDesiredDaemonStatus();
    }

    public void onStopClick() {
        model.set(DAEMON_ENABLED_KEY, false);
        applyDesiredDaemonStatus();
    }

    /**
     * Returns false with a warning popup when the daemon answers false, and false with an error
     * popup when the call throws. After a successful holding register write (mode RO), address 0
     * sets onSystemControl from the written value at once. Any other address starts a thread that
     * reads the written range back: three values written at 10 are read back into
     * holdingRegisters[10] to [12]. Other modes leave the caches alone.
     */
    public boolean write(String mode, int address, ArrayList<Integer> values){
        boolean result = true;
        try {
            if(!xmlRpcDaemonInterface.write(mode, address, values)){
                toastMessage("Warning", helper.getText("TOAST_FAIL"), 1);
                result = false;
            }
            else{
                if ("RO".equals(mode) && address != 0){
                    Thread reloadThread = new Thread(){
                        public void run(){
                            try {
                                Thread.sleep(100);
                                int[] arr1 = xmlRpcDaemonInterface.read("RO", address, values.size());
                                for (int i = 0; i < values.size(); i++){
                                    // Needs the 442-entry cache filled by a connect; with the
                                    // empty cache left by a failed connect, the index throws and
                                    // the catch below prints the message.
                                    holdingRegisters[address + i] = arr1[i];
                                }
                                if (address == 2){
                                    isTeachMode = arr1[0] == 1;
                                }

                                if (isOpen){
                                    view.setData();
                                }
                            } catch (Exception e) {
                                System.out.println( e.getMessage());
                            }
                        }

                    };

                    reloadThread.start();
                } else if ("RO".equals(mode) && address == 0){
                    // Register 0 is not read back: the flag comes from the written value and
                    // holdingRegisters[0] is left unchanged, which onConnectClick makes up for.
                    onSystemControl = values.get(0) == 1;
                    if(isOpen) { view.setData(); }
                }
            }
        } catch (Exception e) {
            System.out.println( e.getMessage());
            toastMessage("Error", helper.getText("TOAST_ERROR"), 2);
            result = false;
        }

        return result;
    }

    /**
     * connectMode 0 opens Modbus RTU on the stored serial port at a fixed 115200 baud, and 1 opens
     * Modbus TCP to the stored address and port; any other value leaves isConnect false and takes
     * the failure path below.
     */
    public void onConnectClick(int connectMode) {
        try {
            boolean isConnect = false;

            if (connectMode == 0){
                isConnect = xmlRpcDaemonInterface.init_modbus_rtu(getRS485SerialPort(), 115200, getSlaveId());
            } else if (connectMode == 1){
                isConnect = xmlRpcDaemonInterface.init_modbus_tcp(getTCPIP(), getTCPPort(), getSlaveId());
            }

            if (!isConnect){
                // Resets initModbus to -1 and asks the daemon to disconnect before the warning is
                // shown.
                onDisconnectClick();
                toastMessage("Message", helper.getText("TOAST_FAIL"), 1);
                System.out.println("xmlRpcDaemonInterface is false");
                return;
            }

            // Same four-block read of 442 holding registers as in openView; a short reply throws
            // in arraycopy and ends in the catch below.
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
            // initModbus changes only after all reads succeed. On an exception, the caches are
            // emptied and the disconnect path resets the connection state.
            initModbus = connectMode;
            onSystemControl = holdingRegisters[0] == 1;
            isTeachMode = holdingRegisters[2] == 1;

            // Writes 1 to register 0 to take system control. Because write does not update
            // holdingRegisters for address 0, the cache entry is set here; if the write fails,
            // both flags keep the values read above.
            if(write("RO", 0, new ArrayList<Integer>(Arrays.asList(1)))){
                onSystemControl = true;
                holdingRegisters[0] = 1;
            }

            view.setVisible(connectMode);
            view.setData();

        } catch (Exception e) {
            // Empty caches mark the failed state; onDisconnectClick then sets initModbus to -1, so
            // openView will not reload them and isDefined reports false.
            holdingRegisters = new int[]{};
            inputRegisters = new int[]{};
            System.out.println( e.getMessage());
            onDisconnectClick();
            toastMessage("Error", helper.getText("TOAST_ERROR"), 2);
        }
    }

    public void onDisconnectClick() {
        // Local state is reset before the daemon is called, so it is cleared even when the
        // disconnect call fails; the call's boolean result is ignored.
        initModbus = -1;
        isTeachMode = false;
        view.setVisible(initModbus);
        try {
            xmlRpcDaemonInterface.disconnect();
        } catch (Exception e) {
            System.out.println( e.getMessage());
        }
    }

    private void applyDesiredDaemonStatus() {
        // Since the daemon needs time to start and stop, the time critical action involving updating
        // the daemon state needs to be executed in a separated thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (isDaemonEnabled()) {
                    try {
                        // Since we will update the UI while waiting for the daemon to finish starting we
                        // need to temporarily stop the timer
                        pauseTimer = true;

                        // If we had desired state 'enabled' we wait for the daemon to start.
                        awaitDaemonRunning(5000);
                    } catch (Exception e) {
                        System.err.println("Could not set the title in the daemon process.");
                    } finally {
                        // Resume Timer
                        pauseTimer = false;
                    }
                } else {
                    // If we had desired state 'disabled' we send stop to the daemon.
                    daemonService.getDaemon().stop();
                }
            }
        }).start();
    }

    /**
     * Starts the daemon, then polls its state every 100 ms until it is RUNNING or the deadline
     * passes; a timeout returns normally, so callers cannot tell it from success. With 5000 ms the
     * deadline is now plus 5,000,000,000 ns, and System.nanoTime is unaffected by wall-clock
     * changes.
     */
    private void awaitDaemonRunning(long timeOutMilliSeconds) throws InterruptedException {
        daemonService.getDaemon().start();
        long endTime = System.nanoTime() + timeOutMilliSeconds * 1000 * 1000;
        while (System.nanoTime() < endTime && daemonService.getDaemon().getState() != DaemonContribution.State.RUNNING) {
            // Wait...
            Thread.sleep(100);
        }
    }

    /**
     * Picks the positive-only keypad when min is at least 0 and the signed keypad otherwise, then
     * adds a range validator; min 0 and max 255 gives a positive keypad that rejects 256.
     */
    public KeyboardNumberInput<Integer> getKeyboardIntegerInput(int min, int max) {
        KeyboardNumberInput<Integer> keyboard;

        if(min >= 0){
            keyboard = keyboardInputFactory.createPositiveIntegerKeypadInput();
        }
        else{
            keyboard = keyboardInputFactory.createIntegerKeypadInput();
        }
        keyboard.setErrorValidator(inputValidationFactory.createIntegerRangeValidator(min, max));
        return keyboard;
    }

    /**
     * Shows the accepted value in the text field; an empty key makes the callback display-only,
     * with nothing stored in the model.
     */
    public KeyboardInputCallback<Integer> getCallbackForIntegerWithKey(final JTextField inputTf, final String key) {
        return new KeyboardInputCallback<Integer>() {

            @Override
            public void onOk(Integer value) {
                inputTf.setText(Integer.toString(value));
                if (key.isEmpty())
                    return;
                model.set(key, value);
            }
        };
    }

    public KeyboardNumberInput<Double> getKeyboardDoubleInput(double min, double max) {
        KeyboardNumberInput<Double> keyboard;

        if(min >= 0){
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
                // The field shows one decimal with a decimal point, but the model stores the full
                // value. For example, 2.46 is shown as 2.5 and stored as 2.46.
                inputTf.setText(String.format(Locale.US, "%.1f", value));
                if (key.isEmpty())
                    return;
                model.set(key, value);
            }
        };
    }

    public KeyboardTextInput getKeyboardIPAddressInput() {
        KeyboardTextInput keyboard = keyboardInputFactory.createIPAddressKeyboardInput();
        return keyboard;
    }

    /**
     * Same empty-key rule as the number callbacks: the field is always updated, but the model is
     * updated only when a key is given.
     */
    public KeyboardInputCallback<String> getCallbackForIPAddress(final JTextField inputTf, final String key) {
        return new KeyboardInputCallback<String>() {

            @Override
            public void onOk(String value) {
                inputTf.setText(value);
                if (!key.isEmpty())
                    model.set(key, value);
            }
        };
    }

    public KeyboardTextInput getKeyboardStringInput() {
        KeyboardTextInput keyboard = keyboardInputFactory.createStringKeyboardInput();
        return keyboard;
    }

    /**
     * Unlike the other callbacks, this one stores the value under key without checking for an
     * empty key.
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

    // Daemon settings Functions

    public boolean isDefined() {
        // True only after a successful connect that no disconnect or failed connect has since
        // reset.
        return initModbus == 0 || initModbus == 1;
    }

    /**
     * Each getter returns the stored value, or the literal default when the key was never set;
     * each setter writes straight into the installation's DataModel.
     */
    public String getRS485SerialPort() {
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

    /**
     * With no stored flag the result is true, so a new installation starts the daemon from the
     * constructor.
     */
    private Boolean isDaemonEnabled() {
        // True is the default value
        return model.get(DAEMON_ENABLED_KEY, true);
    }

    public String getXMLRPCVariable() {
        return XMLRPC_VARIABLE;
    }

    public XmlRpcMyDaemonInterface getXmlRpcDaemonInterface() {
        return xmlRpcDaemonInterface;
    }
}
