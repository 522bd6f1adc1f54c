package com.callara.urcap.dg5fm.impl.node;

import com.callara.urcap.dg5fm.impl.LocalizationHelper;
import com.callara.urcap.dg5fm.impl.XmlRpcMyDaemonInterface;
import com.callara.urcap.dg5fm.impl.service.MyDaemonDaemonService;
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
     * Keys for settings in the installation DataModel; each getter further down supplies its own
     * default when a key is absent.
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
     * Script variable name that generateScript assigns the XML-RPC proxy to; getXMLRPCVariable
     * hands out the same name.
     */
    private static final String XMLRPC_VARIABLE = "dg5f_daemon";

    private final DeltoInstallationNodeView view;
    private DataModel model;
    private final MyDaemonDaemonService daemonService;

    private XmlRpcMyDaemonInterface xmlRpcDaemonInterface;

    /**
     * Each openView creates a fresh timer and closeView cancels it; pauseTimer is raised while the
     * daemon is being started so timer ticks skip updateUI.
     */
    private Timer uiTimer;
    private boolean pauseTimer = false;

    public KeyboardInputFactory keyboardInputFactory;
    public InputValidationFactory inputValidationFactory;

    /**
     * -1 means no link; 0 (RTU) or 1 (TCP) is stored only after a connect has loaded all
     * registers, and onDisconnectClick resets it to -1.
     */
    public int initModbus = -1;
    /**
     * onSystemControl follows holding register 0 being 1, and isTeachMode follows holding register
     * 2 being 1.
     */
    public boolean onSystemControl = false;
    public boolean isTeachMode = false;
    public int initialPoseIndex = 0;
    public int initialGainIndex = 0;

    public int productId;
    public int firmwareVersion;

    /**
     * Null until the first connect; 442 holding and 124 input registers after a successful load;
     * empty arrays after a failed connect.
     */
    public int[] holdingRegisters;
    public int[] inputRegisters;

    private LocalizationHelper helper;

    /**
     * Lets background refresh threads call view.setData only while the view is shown.
     */
    private boolean isOpen = false;

    /**
     * type 1 adds warning=True, type 2 adds error=True, and any other value gives a plain
     * information popup; title and msg are inserted as they are between the quotes.
     */
    public void toastMessage(String title, String msg, int type) {
        String cmd;
        if (type == 1) { //type: warning
            cmd = "popup(\"" + msg + "\",\"" + title + "\", warning=True)";
        }
        else if (type == 2) { //type: error
            cmd = "popup(\"" + msg + "\",\"" + title + "\", error=True)";
        }
        else { //type: information
            cmd = "popup(\"" + msg + "\",\"" + title + "\")";
        }
        sendScript(cmd);
    }

    /**
     * Wraps cmd in a URScript secondary program ("sec"), which runs beside any main program, and
     * sends it to port 30002 on the local host. A failed connection is only printed, so the popup
     * is lost.
     */
    private void sendScript(String cmd) {
        String propLine = "sec customScript():\n " + cmd + "\nend\n";
        try {
            Socket s = new Socket("127.0.0.1", 30002);
            try {
                if (s.isConnected()) {
                    DataOutputStream str = new DataOutputStream(s.getOutputStream());
                    // US-ASCII encoding turns any character outside ASCII into '?', so localized
                    // popup text may not show as written.
                    str.write(propLine.getBytes("US-ASCII"));
                    str.flush();
                    str.close();
                }
            } finally {
                s.close();
            }
        } catch (IOException e) {
            System.out.println(e);
        }
    }

    /**
     * The XML-RPC client is built before applyDesiredDaemonStatus runs. That call returns at once
     * because the start or stop happens on its own thread.
     */
    public DeltoInstallationNodeContribution(
            InstallationAPIProvider apiProvider,
            DeltoInstallationNodeView view,
            DataModel model,
            MyDaemonDaemonService daemonService,
            CreationContext context) {

        this.keyboardInputFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
        this.inputValidationFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getInputValidationFactory();
        this.view = view;
        this.daemonService = daemonService;
        this.model = model;
        this.xmlRpcDaemonInterface = new XmlRpcMyDaemonInterface("127.0.0.1", 50600);
        applyDesiredDaemonStatus();
        this.helper = new LocalizationHelper(Locale.getDefault());
    }

    @Override
    public void openView() {
        isOpen = true;
        // true makes the timer thread a daemon thread. The first tick runs at once and then every
        // 500 ms, and each tick is posted to the EventQueue so the Swing view is touched only on
        // the event thread.
        uiTimer = new Timer(true);
        uiTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        if(!pauseTimer) {
                            updateUI();
                        }
                    }
                });
            }
        }, 0, 500);

        // When a link already exists, the register cache is reloaded on a separate thread, because
        // the XML-RPC reads block.
        if(initModbus != -1){
            Thread reloadThread = new Thread() {
                public void run() {
                    try {
                        Thread.sleep(500);
                        // Reads are split into chunks of at most 125 registers, the Modbus limit
                        // per request: offsets 0, 125, 250 and 375 plus 67 give 442 holding
                        // registers.
                        int[] hr_temp1 = xmlRpcDaemonInterface.read("RO", 0, 125);
                        int[] hr_temp2 = xmlRpcDaemonInterface.read("RO", 125, 125);
                        int[] hr_temp3 = xmlRpcDaemonInterface.read("RO", 250, 125);
                        int[] hr_temp4 = xmlRpcDaemonInterface.read("RO", 375, 67);

                        // The chunks are gathered into a local array and assigned to the field
                        // only after all four reads succeed, so a failed read leaves the previous
                        // cache in place.
                        int[] holdingRegisters = new int[442];
                        System.arraycopy(hr_temp1, 0, holdingRegisters, 0, 125);
                        System.arraycopy(hr_temp2, 0, holdingRegisters, 125, 125);
                        System.arraycopy(hr_temp3, 0, holdingRegisters, 250, 125);
                        System.arraycopy(hr_temp4, 0, holdingRegisters, 375, 67);

                        DeltoInstallationNodeContribution.this.holdingRegisters = holdingRegisters;
                        // The 124 input registers fit in one request, under the 125-register
                        // limit.
                        DeltoInstallationNodeContribution.this.inputRegisters = xmlRpcDaemonInterface.read("RI", 0, 124);

                        Thread.sleep(100);

                        view.setData();

                    }
                    catch(Exception e){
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
        if (uiTimer != null) uiTimer.cancel();
    }

    @Override
    public void generateScript(ScriptWriter writer) {
        writer.assign(XMLRPC_VARIABLE, "rpc_factory(\"xmlrpc\", \"http://127.0.0.1:50600/RPC2\")");
    }

    /**
     * Polls the daemon service on every timer tick and runs on the event thread.
     */
    private void updateUI(){
        DaemonContribution.State state = getDaemonState();
        view.setDaemonState(state);
    }

    /**
     * The desired state is stored in the model first and then applied asynchronously, so the
     * choice is saved with the installation.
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
     * Returns false and shows a warning popup when the daemon reports failure, or an error popup
     * when the call throws. The opcode == "RO" tests compare references, so they match only when
     * the caller passes the same interned literal. Other opcodes update no cache.
     */
    public boolean write(String opcode, int addr, ArrayList<Integer> data){
        boolean result = true;
        try {
            if(!this.xmlRpcDaemonInterface.write(opcode, addr, data)){
                toastMessage( "Warning", helper.getText("TOAST_FAIL"), 1);
                result = false;
            }
            else{
                // For a successful holding-register write at a nonzero address, the range is read
                // back after 100 ms and copied into the cache. For example, addr 10 with 3 values
                // refreshes holdingRegisters[10], [11] and [12].
                if(opcode == "RO" && addr != 0){
                    Thread reloadThread = new Thread() {
                        public void run() {
                            try {
                                Thread.sleep(100);
                                int[] hr_temp = xmlRpcDaemonInterface.read("RO", addr, data.size());

                                for(int i=0; i<data.size(); i++){
                                    holdingRegisters[addr +i] = hr_temp[i];
                                }
                                // hr_temp[0] is register 2 only when the write starts at address
                                // 2, so teach mode is refreshed only for writes that begin there.
                                if(addr == 2){
                                    isTeachMode = hr_temp[0] == 1;
                                }

                                if(isOpen)
                                    view.setData();
                            }
                            catch(Exception e){
                                System.out.println(e.getMessage());
                            }

                        }
                    };
                    reloadThread.start();
                }
                else if(opcode == "RO" && addr == 0){
                    // A write to register 0 is not read back; the value sent sets onSystemControl
                    // directly.
                    onSystemControl = data.get(0) == 1;
                    if(isOpen)
                        view.setData();
                }
            }
        }
        catch(Exception e){
            System.out.println(e.getMessage());
            toastMessage("Error", helper.getText("TOAST_ERROR"), 2);
            result = false;
        }
        return result;
    }

    /**
     * conn_mode 0 opens RTU on the stored serial port at a fixed 115200 baud, and 1 opens TCP with
     * the stored address and port. Any other value leaves isConnect false and takes the
     * disconnect-and-warn path.
     */
    public void onConnectClick(int conn_mode){
        try{
            boolean isConnect = false;
            if(conn_mode == 0){
                isConnect = this.xmlRpcDaemonInterface.init_modbus_rtu(getRS485SerialPort(), 115200, getSlaveId());
            }
            else if(conn_mode == 1){
                isConnect = this.xmlRpcDaemonInterface.init_modbus_tcp(getTCPIP(), getTCPPort(), getSlaveId());
            }

            if(!isConnect){
                this.onDisconnectClick();
                toastMessage( "Message", helper.getText("TOAST_FAIL"), 1);
                System.out.println("xmlRpcDaemonInterface is false");
            }
            else{
                int[] hr_temp1 = this.xmlRpcDaemonInterface.read("RO", 0, 125);
                int[] hr_temp2 = this.xmlRpcDaemonInterface.read("RO", 125, 125);
                int[] hr_temp3 = this.xmlRpcDaemonInterface.read("RO", 250, 125);
                int[] hr_temp4 = this.xmlRpcDaemonInterface.read("RO", 375, 67);

                int[] holdingRegisters = new int[442];
                System.arraycopy(hr_temp1, 0, holdingRegisters, 0, 125);
                System.arraycopy(hr_temp2, 0, holdingRegisters, 125, 125);
                System.arraycopy(hr_temp3, 0, holdingRegisters, 250, 125);
                System.arraycopy(hr_temp4, 0, holdingRegisters, 375, 67);

                this.holdingRegisters = holdingRegisters;
                this.inputRegisters = this.xmlRpcDaemonInterface.read("RI", 0, 124);

                Thread.sleep(100);
                // The mode is recorded only after every read succeeded, so isDefined turns true
                // only with a fully loaded cache.
                this.initModbus = conn_mode;
                this.onSystemControl = this.holdingRegisters[0] == 1;
                this.isTeachMode = this.holdingRegisters[2] == 1;

                // Writing 1 to register 0 claims system control. On success the cache entry is set
                // by hand, because a write at address 0 does no read-back.
                if(this.write("RO", 0, new ArrayList<Integer>(Arrays.asList(1)))) {
                    this.onSystemControl = true;
                    this.holdingRegisters[0] = 1;
                }

                // Switches the view to the layout for the chosen mode, then fills it from the new
                // cache.
                this.view.setVisible(conn_mode);
                this.view.setData();
            }
        }
        catch(Exception e) {
            // On failure the register arrays become empty and the link is closed as a disconnect
            // would, so initModbus no longer reports an earlier connection.
            this.onDisconnectClick();
            this.holdingRegisters = new int[0];
            this.inputRegisters = new int[0];
            System.out.println(e.getMessage());
            toastMessage("Error", helper.getText("TOAST_ERROR"), 2);
        }
    }

    /**
     * Local state is reset before the daemon is asked to disconnect, so a failing disconnect still
     * leaves the node shown as unconnected. The register cache and onSystemControl are kept.
     */
    public void onDisconnectClick(){
        this.initModbus = -1;
        this.isTeachMode = false;
        this.view.setVisible(this.initModbus);

        try{
            this.xmlRpcDaemonInterface.disconnect();
        }
        catch (Exception e){
            System.out.println(e.getMessage());
        }
    }

    /**
     * Runs on its own thread so the wait of up to 5 s does not block the constructor or a button
     * handler. pauseTimer keeps the timer from updating the state display until the wait ends.
     */
    private void applyDesiredDaemonStatus(){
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
                        pauseTimer = false;
                    }
                } else {
                    daemonService.getDaemon().stop();
                }
            }
        }).start();
    }

    /**
     * Polls every 100 ms until the daemon reports RUNNING or the time runs out. A timeout returns
     * normally with no error. The math is long: 5000 ms gives 5,000,000,000 ns, which would not
     * fit in an int. nanoTime is used because it does not jump when the wall clock changes.
     */
    private void awaitDaemonRunning(long timeOutMilliSeconds) throws InterruptedException{
        daemonService.getDaemon().start();
        long endTime = System.nanoTime() + timeOutMilliSeconds*1000l*1000l;
        while(System.nanoTime() < endTime && daemonService.getDaemon().getState() != DaemonContribution.State.RUNNING){
            Thread.sleep(100);
        }
    }

    /**
     * A min of 0 or more selects the keypad without a minus sign, and the validator rejects values
     * outside min..max.
     */
    public KeyboardNumberInput<Integer> getKeyboardIntegerInput(int min, int max) {
        KeyboardNumberInput<Integer> keyboard;

        if (min >= 0) {
            keyboard = keyboardInputFactory.createPositiveIntegerKeypadInput();
        } else {
            keyboard = keyboardInputFactory.createIntegerKeypadInput();
        }

        keyboard.setErrorValidator(inputValidationFactory.createIntegerRangeValidator(min, max));
        return keyboard;
    }

    /**
     * The field always shows the accepted value, but an empty key means display only and nothing
     * is stored.
     */
    public KeyboardInputCallback<Integer> getCallbackForIntegerWithKey(final JTextField inputTf, final String key) {

        return new KeyboardInputCallback<Integer>() {
            @Override
            public void onOk(Integer value) {
                inputTf.setText(Integer.toString(value));

                if (key.isEmpty()) return;
                model.set(key, value.intValue());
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

    public KeyboardInputCallback<Double> getCallbackForDoubleWithKey(final JTextField inputTf, final String key) {

        return new KeyboardInputCallback<Double>() {
            @Override
            public void onOk(Double value) {
                // Only the shown text is rounded: 2.46 is displayed as 2.5, while the model keeps
                // 2.46. Locale.US keeps a decimal point, so the text parses back as a double.
                inputTf.setText(String.format(Locale.US, "%.1f", value));

                if (key.isEmpty()) return;
                model.set(key, value.doubleValue());
            }
        };
    }

    public KeyboardTextInput getKeyboardIPAddressInput() {
        KeyboardTextInput keyboard = keyboardInputFactory.createIPAddressKeyboardInput();
        return keyboard;
    }

    /**
     * Same pattern as the number callbacks: the text field is always updated and the model only
     * for a non-empty key.
     */
    public KeyboardInputCallback<String> getCallbackForIPAddress(final JTextField inputTf, final String key) {

        return new KeyboardInputCallback <String> () {
            @Override
            public void onOk(String value) {
                inputTf.setText(value);

                if (key.isEmpty()) return;
                model.set(key, value);
            }
        };
    }

    public KeyboardTextInput getKeyboardStringInput() {
        KeyboardTextInput keyboard = keyboardInputFactory.createStringKeyboardInput();
        return keyboard;
    }

    /**
     * Unlike the other callbacks, this one stores the value even when key is empty.
     */
    public KeyboardInputCallback<String> getCallbackForString(final JTextField inputTf, final String key) {

        return new KeyboardInputCallback <String> () {
            @Override
            public void onOk(String value) {
                inputTf.setText(value);
                model.set(key, value);
            }
        };
    }

    /**
     * The node counts as defined only while a link in mode 0 or 1 is recorded; -1 leaves it
     * undefined.
     */
    public boolean isDefined() {
        if (initModbus == 0 || initModbus == 1) return true;
        return false;
    }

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
        // 502 is the standard Modbus TCP port.
        return model.get(TCP_PORT_KEY, 502);
    }

    public void setTCPPort(int input) {
        model.set(TCP_PORT_KEY, input);
    }

    private DaemonContribution.State getDaemonState() {
        return daemonService.getDaemon().getState();
    }

    private Boolean isDaemonEnabled() {
        // Defaults to true, so a new installation starts the daemon without a click.
        return model.get(DAEMON_ENABLED_KEY, true);
    }

    public String getXMLRPCVariable() {
        return XMLRPC_VARIABLE;
    }

    /**
     * Returns the same client instance, so callers share this node's daemon connection.
     */
    public XmlRpcMyDaemonInterface getXmlRpcDaemonInterface(){
        return xmlRpcDaemonInterface;
    };

}
