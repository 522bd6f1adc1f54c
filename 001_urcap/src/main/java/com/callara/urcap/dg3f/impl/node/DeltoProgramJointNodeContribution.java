/*
 * Backs one program node that either sets twelve joint targets or selects a numbered load motion,
 * with an optional step value. Each setting lives in the node's DataModel, and every edit goes
 * through the undo manager. Each edit and a one-second timer call updatePreview, which redraws the
 * view while it is open. generateScript emits URScript that writes the settings to registers
 * through the installation's XML-RPC variable. The button handlers reach the same registers
 * directly through the installation node, whose initModbus value of -1 makes them do nothing.
 */
package com.callara.urcap.dg3f.impl.node;

import com.callara.urcap.dg3f.impl.LocalizationHelper;
import com.callara.urcap.dg3f.impl.XmlRpcMyDaemonInterface;
import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.undoredo.UndoableChanges;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidationFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;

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

/**
 * Joint Program
 */
public class DeltoProgramJointNodeContribution implements ProgramNodeContribution {
    /** API Provider object */
    private final ProgramAPIProvider apiProvider;
    /** View Object */
    private final DeltoProgramJointNodeView view;
    /** Data Model Object */
    private final DataModel model;

    /** Timer preview update */
    private Timer uiTimer;
    /** Flag preview UI */
    private boolean isOpen = false;

    /** Keyboard input object */
    private KeyboardInputFactory keyboardInputFactory;
    /** Input validation object */
    private final InputValidationFactory inputValidationFactory;
    /** Robot Undo/Redo Manager */
    private final UndoRedoManager undoRedoManager;
    /** Control Mode: Joint Set - False, Load Set - True. */
    private static final String CONTROL_MODE = "CONTROL_MODE";
    /** Flag: Step */
    private static final String KEY_BOOLEAN_STEP = "KEY_BOOLEAN_STEP";
    /** Flag: Advanced Setting */
    private static final String KEY_BOOLEAN_ADVANCED = "KEY_BOOLEAN_ADVANCED";
    /** Multi language helper */
    private LocalizationHelper helper;

    /**
     * Toast Message function.
     * @brief Sends a popup script to the local controller to show a message on the polyscope.
     */
    public void toastMessage(String title, String message) {
        // The message and title are placed inside double-quoted script strings as they are, and
        // the line runs on the controller as a secondary program via sendScript.
        sendScript("popup(\"" + message + "\",\"" + title + "\")");
    }
    
    /**
     * Get the control mode status.
     * @return the control mode status. ({@code true} = load, {@code false} = joint)
     */
    public boolean getJointOrLoad() {
        // When the key is absent the default is false, so a new node starts in joint mode.
        return model.get(CONTROL_MODE, false);
    }

    /**
     * Set the control mode.
     * @param input control mode to be set.
     */
    public void setJointOrLoad(final boolean input) {
        // The model is written only inside executeChanges so the undo manager can record and
        // revert the change as one step.
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(CONTROL_MODE, input);
            }
        });
        // Has no visible effect unless the view is open, because updatePreview returns early
        // otherwise.
        updatePreview();
    }

    /**
     * The keyboard, validation and undo helpers are fetched once here and reused by every later
     * call.
     */
    public DeltoProgramJointNodeContribution(ProgramAPIProvider apiProvider, DeltoProgramJointNodeView view,
            DataModel model) {
        this.apiProvider = apiProvider;
        keyboardInputFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
        inputValidationFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getInputValidationFactory();
        undoRedoManager = apiProvider.getProgramAPI().getUndoRedoManager();
        this.view = view;
        this.model = model;
        // The locale is read once, so the language of popups and preview text stays fixed for this
        // node's lifetime.
        helper = new LocalizationHelper(Locale.getDefault());
    }

    @Override
    public void openView() {
        // Set before the timer starts so the first tick, which runs with no delay, is not skipped
        // by updatePreview's isOpen check.
        isOpen = true;
        // A daemon timer thread, so a timer left running cannot keep the JVM alive on its own.
        uiTimer = new Timer(true);
        // With a delay of 0 and a period of 1000 ms the preview refreshes at once and then each
        // second, so warning boxes follow changes in the installation, such as teach mode.
        uiTimer.schedule(new TimerTask() {
            @
    Override
    public void run() {
        // TimerTask runs on the timer thread, and Swing components must only be touched on the
        // event dispatch thread, so the refresh is handed over there.
        EventQueue.invokeLater(new Runnable() {
            @
    Override
        public void run() {
            updatePreview();
        }
        });
    }
    }, 0, 1000L);
    }

    @Override
    public void closeView() {
        // Cleared before the setter below, so that setter's updatePreview call leaves the closed
        // view alone.
        isOpen = false;
        // A cancelled Timer cannot be reused, which is why openView creates a new one each time.
        uiTimer.cancel();
        // The advanced panel is therefore collapsed the next time the node is opened.
        setBooleanValue(KEY_BOOLEAN_ADVANCED, false);
    }

    public String getTitle() {
        // Load mode with load 3 and step on with step 5 gives "DG-3F-B: Load Motion 3, STEP: 5";
        // joint mode with step off gives "DG-3F-B: Set Joint".
        return String.format("DG-3F-B: %s%s", getJointOrLoad() ? "Load Motion " + getIntegerValue("KEY_INTEGER_LOAD", 1) : "Set Joint", getBooleanValue("KEY_BOOLEAN_STEP", false) ? ", STEP: " + getIntegerValue("KEY_INTEGER_STEP", 1) : "");
    }

    public boolean isDefined() {
        // The node counts as defined only when the installation is defined, teach mode is off, and
        // initModbus is zero or greater.
        if (!getInstallation().isDefined())
            return false;
        if (getInstallation().isTeachMode) {
            return false;
        }
        if (getInstallation().initModbus >= 0) {
            return true;
        }
        return false;
    }

    public void generateScript(ScriptWriter writer) {
        // Name of the script-level XML-RPC proxy that the emitted write calls are made on.
        final String xmlrpc = getInstallation().getXMLRPCVariable();

        // The step register 64 is written before the motion registers, and each failed write shows
        // a blocking warning popup.
        if (getBooleanValue(KEY_BOOLEAN_STEP, false)) {
            writer.appendLine(String.format("if %s.write(\"DG3F\", \"RO\", 64, [%d]) != True:", xmlrpc, getIntegerValue("KEY_INTEGER_STEP", 1)));
            writer.appendLine("popup(\"" + helper.getText("TOAST_FAIL") + "\",title=\"Warning\",warning=True,blocking=True)");
            writer.appendLine("end");
        }

        // Stored values are signed; registers take them as unsigned 16-bit.
        int t1 = getIntegerValue("KEY_TARGET_JOINT_1", 0);
        // For example, a stored -455 becomes -455 + 65536 = 65081, the two's-complement 16-bit
        // form.
        if (t1 < 0)
            t1 += 0x10000;

        int t2 = getIntegerValue("KEY_TARGET_JOINT_2", 0);
        if (t2 < 0)
            t2 += 0x10000;

        int t3 = getIntegerValue("KEY_TARGET_JOINT_3", 0);
        if (t3 < 0)
            t3 += 0x10000;

        int t4 = getIntegerValue("KEY_TARGET_JOINT_4", 0);
        if (t4 < 0)
            t4 += 0x10000;

        int t5 = getIntegerValue("KEY_TARGET_JOINT_5", 0);
        if (t5 < 0)
            t5 += 0x10000;

        int t6 = getIntegerValue("KEY_TARGET_JOINT_6", 0);
        if (t6 < 0)
            t6 += 0x10000;

        int t7 = getIntegerValue("KEY_TARGET_JOINT_7", 0);
        if (t7 < 0)
            t7 += 0x10000;

        int t8 = getIntegerValue("KEY_TARGET_JOINT_8", 0);
        if (t8 < 0)
            t8 += 0x10000;

        int t9 = getIntegerValue("KEY_TARGET_JOINT_9", 0);
        if (t9 < 0)
            t9 += 0x10000;

        int t10 = getIntegerValue("KEY_TARGET_JOINT_10", 0);
        if (t10 < 0)
            t10 += 0x10000;

        int t11 = getIntegerValue("KEY_TARGET_JOINT_11", 0);
        if (t11 < 0)
            t11 += 0x10000;

        int t12 = getIntegerValue("KEY_TARGET_JOINT_12", 0);
        if (t12 < 0)
            t12 += 0x10000;

        // Load mode writes only the load index to register 71, and joint mode writes the twelve
        // converted targets starting at register 72.
        if (getJointOrLoad()) {
            writer.appendLine(String.format("if %s.write(\"DG3F\",\"RO\",71,[%d]) != True:", xmlrpc, getIntegerValue("KEY_INTEGER_LOAD", 1)));
            writer.appendLine("popup(\"" + helper.getText("TOAST_FAIL") + "\",title=\"Warning\",warning=True,blocking=True)");
            writer.appendLine("end");
        } else {
            // Produces a line such as if <var>.write("DG3F","RO",72,[455,0,...]) != True: followed
            // by the popup and end lines below.
            writer.appendLine(String.format("if %s.write(\"DG3F\",\"RO\",72,[%d,%d,%d,%d, %d,%d,%d,%d, %d,%d,%d,%d]) != True:", xmlrpc, t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12));
            writer.appendLine("popup(\"" + helper.getText("TOAST_FAIL") + "\",title=\"Warning\",warning=True,blocking=True)");
            writer.appendLine("end");
        }
    }

    public void updatePreview() {
        // Returns early while the view is closed, so setters and timer ticks touch no Swing
        // components then.
        if(!isOpen) return;
        // warningBox shows when the installation is undefined, and warningBox2 only when it is
        // defined and in teach mode, so at most one is visible.
        if(!getInstallation().isDefined()){
            view.warningBox.setVisible(true);
            view.warningBox2.setVisible(false);
        }else{
            view.warningBox.setVisible(false);
            view.warningBox2.setVisible(getInstallation().isTeachMode);
        }
        view.setMode(getJointOrLoad());
        view.setAdvancedVisible(getBooleanValue(KEY_BOOLEAN_ADVANCED, false));
        boolean flag_step = getBooleanValue(KEY_BOOLEAN_STEP, false);
        int step = getIntegerValue("KEY_INTEGER_STEP", 1);
        view.setStepValue(flag_step, step);

        // Holds the twelve formatted targets, used both for the input fields and for the summary
        // line.
        String[] tValues = {"", "", "", "", "", "", "", "", "", "", "", ""};
        for(int i=0;i<12;i++) {
            String tmpKey = String.format("KEY_TARGET_JOINT_%d", i + 1);
            // Stored values are ten times the entered number, so 455 shows as "45.5"; Locale.US
            // keeps the decimal point whatever the default locale.
            tValues[i] = String.format(Locale.US, "%.1f", getIntegerValue(tmpKey, 0) * 0.1);
        }

        // The fields are refilled on every refresh, so values read from the device appear without
        // reopening the node.
        view.setTargetValue(tValues);
        view.setLoadValue(getIntegerValue("KEY_INTEGER_LOAD", 1));

        String str1;
        if (!getJointOrLoad()) {
            // The bold tags take effect because the label text is wrapped in html below.
            str1 = String.format("%s: [<b>%s,%s,%s,%s, %s,%s,%s,%s, %s,%s,%s,%s</b>]", helper.getText("JOINT_RB_0"), tValues[0], tValues[1], tValues[2], tValues[3], tValues[4], tValues[5], tValues[6], tValues[7], tValues[8], tValues[9], tValues[10], tValues[11]);
        } else {
            str1 = String.format("%s: <b>%d</b>", helper.getText("JOINT_RB_2"), getIntegerValue("KEY_INTEGER_LOAD", 1));
        }

        String str2;
        if (flag_step) {
            // The localized pattern receives the step number as its format argument.
            str2 = String.format(helper.getText("TASK_STEP_FORMAT"), step);
        } else {
            str2 = helper.getText("TASK_STEP");
        }
        // The html wrapper lets the label render the br line breaks and bold text.
        view.taskLb.setText(String.format("<html>[Action]<br>%s<br>%s</html>", str1, str2));
    }

    public boolean getBooleanValue(String key, boolean _default) {
        return model.get(key, _default);
    }

    public void setBooleanValue(final String key, final boolean input) {
        // Reading with !input as the default makes an absent key count as different, so it is
        // written; a key that already holds the value records no undo step and triggers no
        // refresh.
        if (model.get(key, !input) == input) return;
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(key, input);
            }
        });
        updatePreview();
    }

    public int getIntegerValue(String key, int _default) {
        return model.get(key, _default);
    }

    public void setIntegerValue(final String key, final int input) {
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                // For example, 65081 read from a register is stored as 65081 - 65536 = -455, which
                // generateScript turns back into 65081.
                model.set(key, input);
                // Unsigned 16-bit register values are stored as signed.
                if (input > 32767) {
                    model.set(key, input - 65536);
                } else {
                    model.set(key, input);
                }
            }
        });
        updatePreview();
    }

    /**
     * Both arrays must hold at least twelve entries, or the loop throws inside executeChanges; all
     * twelve writes form a single undo step.
     */
    public void setIntegerArrayValue(final String[] key, final int[] input) {
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                // Applies the same over-32767 signed conversion as setIntegerValue to each entry.
                for (int i = 0; i < 12; i++) {
                    model.set(key[i], input[i]);
                    if (input[i] > 32767) {
                        model.set(key[i], input[i] - 65536);
                    } else {
                        model.set(key[i], input[i]);
                    }
                }
            }
        });
        updatePreview();
    }

    public String getStringValue(String key, String _default) {
        return model.get(key, _default);
    }

    public void setStringValue(String key, String input) {
        // Final copies let the anonymous UndoableChanges class capture the arguments.
        final String k = key;
        final String i = input;
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(k, i);
            }
        });
        updatePreview();
    }

    /**
     * Writes 1 or 0 to DO address 2 and updates the installation's isTeachMode flag only when that
     * write returns true, so the flag stays unchanged on failure.
     */
    public void setActiveTeachingMode(boolean isActive) {
        try {
            final int initModbus = getInstallation().initModbus;
            // -1 in initModbus marks an installation with no usable connection, so nothing is
            // sent.
            if (initModbus == -1) {
                return;
            }
            if (getInstallation().write("DO", 2, new ArrayList<>(Arrays.asList(isActive ? 1 : 0))) == false) {
                return;
            }
            getInstallation().isTeachMode = isActive;
        } catch (Exception e) {
            // Exceptions are printed and swallowed, leaving teach mode unchanged.
            System.out.println(e.getMessage());
        }
    }

    public void onSaveClick(JTextField inputTf) {
        // Handles the save button by writing one whole number from the text field to a register
        // chosen by teach mode.
        String inputStr = inputTf.getText();
        if (inputStr.isEmpty()) {
            toastMessage("Message", helper.getText("TOAST_EMPTY"));
            return;
        }
        // Text that is not an integer shows the failure message and nothing is written.
        int input;
        try {
            // Integer.valueOf also accepts a leading sign, so "-5" passes here.
            input = Integer.valueOf(inputStr);
        } catch (NumberFormatException e) {
            toastMessage("Message", helper.getText("TOAST_FAIL"));
            return;
        }
        final int initModbus = getInstallation().initModbus;
        boolean isTeachMode = getInstallation().isTeachMode;
        if (initModbus == -1) {
            return;
        }

        try {
            // In teach mode the value goes to RO 70, otherwise to RO 108, and then DO 3 is set to
            // 1.
            getInstallation().write("RO", isTeachMode ? 70 : 108, new ArrayList<>(Arrays.asList(input)));
            getInstallation().write("DO", 3, new ArrayList<>(Arrays.asList(1)));
            // The field is cleared and the completion popup shown only when neither write threw;
            // the boolean results of the writes are not checked.
            inputTf.setText("");
            toastMessage("Message", helper.getText("TOAST_COMPLETE"));
        } catch (Exception e) {
            toastMessage("Message", helper.getText("TOAST_FAIL"));
            System.out.println(e.getMessage());
        }
    }

    /**
     * Copies the twelve values read from RO starting at 72 into the joint target keys, converting
     * each over 32767 to its negative form.
     */
    public void onGetTargetClick() {
        int initModbus = getInstallation().initModbus;
        if (initModbus == -1)
            return;
        try {
            XmlRpcMyDaemonInterface xmlRpcDaemonInterface = getInstallation().getXmlRpcDaemonInterface();

            // The twelve values are read through the daemon interface rather than the script-level
            // proxy, because this runs in the GUI and not in a program.
            int[] holdingRegisters = xmlRpcDaemonInterface.read("DG3F", "RO", 72, 12);
            String[] keys = {"KEY_TARGET_JOINT_1", "KEY_TARGET_JOINT_2", "KEY_TARGET_JOINT_3", "KEY_TARGET_JOINT_4", "KEY_TARGET_JOINT_5", "KEY_TARGET_JOINT_6", "KEY_TARGET_JOINT_7", "KEY_TARGET_JOINT_8", "KEY_TARGET_JOINT_9", "KEY_TARGET_JOINT_10", "KEY_TARGET_JOINT_11", "KEY_TARGET_JOINT_12"};
            // Reads indices 0 to 11, so a result shorter than twelve throws and ends in the
            // failure popup.
            int[] values = {holdingRegisters[0], holdingRegisters[1], holdingRegisters[2], holdingRegisters[3], holdingRegisters[4], holdingRegisters[5], holdingRegisters[6], holdingRegisters[7], holdingRegisters[8], holdingRegisters[9], holdingRegisters[10], holdingRegisters[11]};
            setIntegerArrayValue(keys, values);

            updatePreview();
        } catch (Exception e) {
            toastMessage("Message", helper.getText("TOAST_FAIL"));
            System.out.println(e.getMessage());
        }
    }

    /**
     * Same flow as onGetTargetClick, but the twelve values come from RI starting at address 2 and
     * replace the stored targets.
     */
    public void onGetCurrentClick() {
        int initModbus = getInstallation().initModbus;
        if (initModbus == -1)
            return;
        try {
            XmlRpcMyDaemonInterface xmlRpcDaemonInterface = getInstallation().getXmlRpcDaemonInterface();

            int[] inputRegisters = xmlRpcDaemonInterface.read("DG3F", "RI", 2, 12);
            String[] keys = {"KEY_TARGET_JOINT_1", "KEY_TARGET_JOINT_2", "KEY_TARGET_JOINT_3", "KEY_TARGET_JOINT_4", "KEY_TARGET_JOINT_5", "KEY_TARGET_JOINT_6", "KEY_TARGET_JOINT_7", "KEY_TARGET_JOINT_8", "KEY_TARGET_JOINT_9", "KEY_TARGET_JOINT_10", "KEY_TARGET_JOINT_11", "KEY_TARGET_JOINT_12"};
            int[] values = {inputRegisters[0], inputRegisters[1], inputRegisters[2], inputRegisters[3], inputRegisters[4], inputRegisters[5], inputRegisters[6], inputRegisters[7], inputRegisters[8], inputRegisters[9], inputRegisters[10], inputRegisters[11]};
            setIntegerArrayValue(keys, values);

            updatePreview();
        } catch (Exception e) {
            toastMessage("Message", helper.getText("TOAST_FAIL"));
            System.out.println(e.getMessage());
        }
    }

    /**
     * Sends the node's current settings to the device immediately, in the same order as
     * generateScript: step to RO 64 if enabled, then the load index to RO 71 or the twelve targets
     * to RO 72.
     */
    public void onSetClick() {
        try {
            final int initModbus = getInstallation().initModbus;
            if (initModbus == -1) {
                return;
            }
            boolean flag_step = getBooleanValue(KEY_BOOLEAN_STEP, false);
            int step = getIntegerValue("KEY_INTEGER_STEP", 1);

            int loadIndex = getIntegerValue("KEY_INTEGER_LOAD", 1);

            // Stored values are signed; registers take them as unsigned 16-bit.
            int p1 = getIntegerValue("KEY_TARGET_JOINT_1", 0);
            // Same signed-to-unsigned 16-bit conversion as in generateScript, for example -455
            // becomes 65081.
            if (p1 < 0)
                p1 += 0x10000;

            int p2 = getIntegerValue("KEY_TARGET_JOINT_2", 0);
            if (p2 < 0)
                p2 += 0x10000;

            int p3 = getIntegerValue("KEY_TARGET_JOINT_3", 0);
            if (p3 < 0)
                p3 += 0x10000;

            int p4 = getIntegerValue("KEY_TARGET_JOINT_4", 0);
            if (p4 < 0)
                p4 += 0x10000;

            int p5 = getIntegerValue("KEY_TARGET_JOINT_5", 0);
            if (p5 < 0)
                p5 += 0x10000;

            int p6 = getIntegerValue("KEY_TARGET_JOINT_6", 0);
            if (p6 < 0)
                p6 += 0x10000;

            int p7 = getIntegerValue("KEY_TARGET_JOINT_7", 0);
            if (p7 < 0)
                p7 += 0x10000;

            int p8 = getIntegerValue("KEY_TARGET_JOINT_8", 0);
            if (p8 < 0)
                p8 += 0x10000;

            int p9 = getIntegerValue("KEY_TARGET_JOINT_9", 0);
            if (p9 < 0)
                p9 += 0x10000;

            int p10 = getIntegerValue("KEY_TARGET_JOINT_10", 0);
            if (p10 < 0)
                p10 += 0x10000;

            int p11 = getIntegerValue("KEY_TARGET_JOINT_11", 0);
            if (p11 < 0)
                p11 += 0x10000;

            int p12 = getIntegerValue("KEY_TARGET_JOINT_12", 0);
            if (p12 < 0)
                p12 += 0x10000;

            if (flag_step) {
                getInstallation().write("RO", 64, new ArrayList<>(Arrays.asList(step)));
            }
            if (getJointOrLoad()) {
                getInstallation().write("RO", 71, new ArrayList<>(Arrays.asList(loadIndex)));
            } else {
                // All twelve values go in one write call that starts at address 72.
                getInstallation().write("RO", 72, new ArrayList<>(Arrays.asList(p1,p2,p3,p4,p5,p6,p7,p8,p9,p10,p11,p12)));
            }
        } catch (Exception e) {
            // Failures are only printed; the user sees no popup from this method.
            System.out.println(e.getMessage());
        }
    }

    public KeyboardNumberInput<Double> getKeyboardGainInput() {
        KeyboardNumberInput<Double> keyboard = keyboardInputFactory.createDoubleKeypadInput();
        // Accepts values from -180.0 to 180.0, which the callback below stores as whole numbers
        // from -1800 to 1800.
        keyboard.setErrorValidator(inputValidationFactory.createDoubleRangeValidator(-180.0, 180.0));
        return keyboard;
    }

    public KeyboardInputCallback<Double> getCallbackForGainInput(final String key) {
        return new KeyboardInputCallback<Double>() {
            @Override
            public void onOk(Double value) {
                // The int cast truncates toward zero after scaling, so 45.57 is stored as 455 and
                // -12.34 as -123.
                setIntegerValue(key, (int) (value * 10));
                updatePreview();
            }
        };
    }

    public KeyboardNumberInput<Integer> getKeyboardStepInput() {
        KeyboardNumberInput<Integer> keyboard = keyboardInputFactory.createPositiveIntegerKeypadInput();
        // Step values are limited to 1 through 3000.
        keyboard.setErrorValidator(inputValidationFactory.createIntegerRangeValidator(1, 3000));
        return keyboard;
    }

    public KeyboardNumberInput<Integer> getKeyboardSlotInput() {
        KeyboardNumberInput<Integer> keyboard = keyboardInputFactory.createPositiveIntegerKeypadInput();
        // Slot values are limited to 1 through 30.
        keyboard.setErrorValidator(inputValidationFactory.createIntegerRangeValidator(1, 30));
        return keyboard;
    }

    private DeltoInstallationNodeContribution getInstallation() {
        // Fetched anew on every call, so the methods always see the current installation node and
        // its live fields.
        return (DeltoInstallationNodeContribution) apiProvider.getProgramAPI().getInstallationNode(DeltoInstallationNodeContribution.class);
    }

    private void sendScript(String command) {
        // Wraps the command in a sec secondary program; the closing end and trailing newline are
        // needed for the controller to accept the program.
        final String script = "sec customScript():\n " + command + "\nend\n";
        try {
            // Port 30002 on the local host is the controller's secondary interface, which runs
            // secondary programs it receives. The constructor either connects or throws.
            Socket socket = new Socket("127.0.0.1", 30002);
            try {
            if (socket.isConnected()) {
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                // Encoded as US-ASCII before being written.
                out.write(script.getBytes("US-ASCII"));
                out.flush();
                out.close();
            }
            } finally {
            // The finally block closes the socket even when writing throws.
            socket.close();
            }
        } catch (IOException e) {
            // Connection or write errors are printed and not rethrown, so callers go on as if the
            // popup had been shown.
            System.out.println(e);
        }
    }
}
