/*
 * Keeps 20 joint targets and 20 speeds in this node's DataModel and sends them to the installation
 * node, either as generated script when the program runs or at once from the view's buttons. Joint
 * values are stored as signed 16-bit integers and mapped to 0..65535 before each write, and the
 * setters map values read back above 32767 to negatives again. While the view is open, a daemon
 * timer refreshes it every second on the Swing event thread from the model and the installation's
 * state. The setters wrap model changes in undo records and then refresh the preview. The device
 * actions first read the installation's initModbus and return at once when it is -1.
 */
package com.callara.urcap.delto.impl.node;

import com.callara.urcap.delto.impl.LocalizationHelper;
import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.undoredo.UndoableChanges;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidationFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JTextField;

/**
 * Holds no target values in fields: every joint, speed and flag lives in the DataModel under a
 * string key, so undo, redo and program saving all act on the same data that the preview and the
 * writes read.
 */
public class DeltoProgramJointNodeContribution implements ProgramNodeContribution {

    private final ProgramAPIProvider apiProvider;
    private final DeltoProgramJointNodeView view;
    private final DataModel model;
    /**
     * Created anew on every openView and cancelled in closeView, so closeView needs an earlier
     * openView or this is still null.
     */
    private Timer uiTimer;
    /**
     * Gates updatePreview, so a refresh that the timer queued just before closeView does nothing
     * once the view is closed.
     */
    private boolean isOpen = false;

    // Public
    public KeyboardInputFactory keyboardInputFactory;
    /**
     * Both factories are filled once in the constructor from the UI API and are public, so any
     * code holding this contribution can reach them.
     */
    public final InputValidationFactory inputValidationFactory;

    private final UndoRedoManager undoRedoManager;

    /**
     * Model key for showing the advanced part of the view; closeView forces it back to false, so
     * the next open shows that part hidden unless it is set again.
     */
    private static final String KEY_BOOLEAN_ADVANCED = "KEY_BOOLEAN_ADVANCED";

    private LocalizationHelper helper;

    public DeltoProgramJointNodeContribution(ProgramAPIProvider apiProvider, DeltoProgramJointNodeView view,
            DataModel model) {
        this.apiProvider = apiProvider;
        this.keyboardInputFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
        this.inputValidationFactory = apiProvider.getUserInterfaceAPI().getUserInteraction()
                .getInputValidationFactory();

        this.undoRedoManager = apiProvider.getProgramAPI().getUndoRedoManager();

        this.view = view;
        this.model = model;
        // The locale is taken once here, so the toast and popup texts keep that language for the
        // life of this contribution.
        helper = new LocalizationHelper(Locale.getDefault());
    }

    @Override
    public void openView() {
        // Set before the timer starts because the first tick runs with zero delay and
        // updatePreview returns at once while this is false.
        this.isOpen = true;
        view.isOn = false;
        // A daemon timer thread does not keep the JVM alive on its own.
        uiTimer = new Timer(true);
        // Runs once immediately and then every 1000 ms until closeView cancels the timer.
        uiTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer runs on its own thread, so the view update is handed to the Swing
                // event thread, where Swing components must be changed.
                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        updatePreview();
                    }
                });
            }
        }, 0, 1000);
    }

    @Override
    public void closeView() {
        // Cleared first so that the updatePreview call inside setBooleanValue below returns at
        // once instead of touching the closed view.
        this.isOpen = false;
        view.isOn = false;
        uiTimer.cancel();
        // Goes through setBooleanValue, so an undo record is made only when the flag was true.
        setBooleanValue(KEY_BOOLEAN_ADVANCED, false);
    }

    @Override
    public String getTitle() {
        return "DG-5F: Set Joint";
    }

    @Override
    public boolean isDefined() {
        // The node counts as defined only when the installation is defined, teach mode is off,
        // system control is on and initModbus is zero or more; any one failing makes it undefined.
        if (!getInstallation().isDefined()) {
            return false;
        }

        if (getInstallation().isTeachMode || !getInstallation().onSystemControl) {
            return false;
        } else {
            if (getInstallation().initModbus >= 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public void generateScript(ScriptWriter writer) {
        // Name of the XML-RPC variable that the generated script calls write on.
        String xmlrpc = getInstallation().getXMLRPCVariable();
        int t1 = getIntegerValue("KEY_TARGET_JOINT_1", 0);
        // Stored joints are signed 16-bit values and the write takes 0..65535, so a negative is
        // shifted up by 65536, e.g. -100 becomes 65436 while 250 stays 250.
        if (t1 < 0) {
            t1 = t1 + 65536;
        }
        int t2 = getIntegerValue("KEY_TARGET_JOINT_2", 0);
        if (t2 < 0) {
            t2 = t2 + 65536;
        }
        int t3 = getIntegerValue("KEY_TARGET_JOINT_3", 0);
        if (t3 < 0) {
            t3 = t3 + 65536;
        }
        int t4 = getIntegerValue("KEY_TARGET_JOINT_4", 0);
        if (t4 < 0) {
            t4 = t4 + 65536;
        }
        int t5 = getIntegerValue("KEY_TARGET_JOINT_5", 0);
        if (t5 < 0) {
            t5 = t5 + 65536;
        }
        int t6 = getIntegerValue("KEY_TARGET_JOINT_6", 0);
        if (t6 < 0) {
            t6 = t6 + 65536;
        }
        int t7 = getIntegerValue("KEY_TARGET_JOINT_7", 0);
        if (t7 < 0) {
            t7 = t7 + 65536;
        }
        int t8 = getIntegerValue("KEY_TARGET_JOINT_8", 0);
        if (t8 < 0) {
            t8 = t8 + 65536;
        }
        int t9 = getIntegerValue("KEY_TARGET_JOINT_9", 0);
        if (t9 < 0) {
            t9 = t9 + 65536;
        }
        int t10 = getIntegerValue("KEY_TARGET_JOINT_10", 0);
        if (t10 < 0) {
            t10 = t10 + 65536;
        }
        int t11 = getIntegerValue("KEY_TARGET_JOINT_11", 0);
        if (t11 < 0) {
            t11 = t11 + 65536;
        }
        int t12 = getIntegerValue("KEY_TARGET_JOINT_12", 0);
        if (t12 < 0) {
            t12 = t12 + 65536;
        }
        int t13 = getIntegerValue("KEY_TARGET_JOINT_13", 0);
        if (t13 < 0) {
            t13 = t13 + 65536;
        }
        int t14 = getIntegerValue("KEY_TARGET_JOINT_14", 0);
        if (t14 < 0) {
            t14 = t14 + 65536;
        }
        int t15 = getIntegerValue("KEY_TARGET_JOINT_15", 0);
        if (t15 < 0) {
            t15 = t15 + 65536;
        }
        int t16 = getIntegerValue("KEY_TARGET_JOINT_16", 0);
        if (t16 < 0) {
            t16 = t16 + 65536;
        }
        int t17 = getIntegerValue("KEY_TARGET_JOINT_17", 0);
        if (t17 < 0) {
            t17 = t17 + 65536;
        }
        int t18 = getIntegerValue("KEY_TARGET_JOINT_18", 0);
        if (t18 < 0) {
            t18 = t18 + 65536;
        }
        int t19 = getIntegerValue("KEY_TARGET_JOINT_19", 0);
        if (t19 < 0) {
            t19 = t19 + 65536;
        }
        int t20 = getIntegerValue("KEY_TARGET_JOINT_20", 0);
        if (t20 < 0) {
            t20 = t20 + 65536;
        }
        // Speeds default to 300 when the key was never set and are sent unchanged, with no 65536
        // shift.
        int s1 = getIntegerValue("KEY_TARGET_SPEED_1", 300);
        int s2 = getIntegerValue("KEY_TARGET_SPEED_2", 300);
        int s3 = getIntegerValue("KEY_TARGET_SPEED_3", 300);
        int s4 = getIntegerValue("KEY_TARGET_SPEED_4", 300);
        int s5 = getIntegerValue("KEY_TARGET_SPEED_5", 300);
        int s6 = getIntegerValue("KEY_TARGET_SPEED_6", 300);
        int s7 = getIntegerValue("KEY_TARGET_SPEED_7", 300);
        int s8 = getIntegerValue("KEY_TARGET_SPEED_8", 300);
        int s9 = getIntegerValue("KEY_TARGET_SPEED_9", 300);
        int s10 = getIntegerValue("KEY_TARGET_SPEED_10", 300);
        int s11 = getIntegerValue("KEY_TARGET_SPEED_11", 300);
        int s12 = getIntegerValue("KEY_TARGET_SPEED_12", 300);
        int s13 = getIntegerValue("KEY_TARGET_SPEED_13", 300);
        int s14 = getIntegerValue("KEY_TARGET_SPEED_14", 300);
        int s15 = getIntegerValue("KEY_TARGET_SPEED_15", 300);
        int s16 = getIntegerValue("KEY_TARGET_SPEED_16", 300);
        int s17 = getIntegerValue("KEY_TARGET_SPEED_17", 300);
        int s18 = getIntegerValue("KEY_TARGET_SPEED_18", 300);
        int s19 = getIntegerValue("KEY_TARGET_SPEED_19", 300);
        int s20 = getIntegerValue("KEY_TARGET_SPEED_20", 300);

        // Emits one script call writing all 40 values from address 7, joints 1 to 20 first and
        // then speeds 1 to 20, in the same layout onSetClick and onGetTargetClick use; a result
        // other than True opens the popup below.
        writer.appendLine(String.format(
                "if %s.write(\"RO\",7,[%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d]) != True:",
                xmlrpc, t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13, t14, t15, t16, t17, t18, t19, t20,
                s1, s2, s3, s4, s5, s6, s7, s8, s9, s10, s11, s12, s13, s14, s15, s16, s17, s18, s19, s20));
        // The localized failure text is put between the script quotes as it is, with a blocking
        // warning popup and a fixed English title.
        writer.appendLine("popup(\"" + helper.getText("TOAST_FAIL") + "\",title=\"Warning\",warning=True,blocking=True)");
        writer.appendLine("end");
    }

    /////////////////////////////////////////////////////////////
    // Model management
    /////////////////////////////////////////////////////////////
    public void updatePreview() {
        // Called by the timer and by every setter, so closed views are skipped here rather than at
        // each caller.
        if (!this.isOpen) {
            return;
        }

        // Called on each refresh before the warning and value updates below.
        view.setDegreeOrSpeed();
        // Show warning
        if (!getInstallation().isDefined()) {
            // An undefined installation shows only the first warning box and hides the second, so
            // the two are never shown together.
            view.warningBox.setVisible(true);
            view.warningBox2.setVisible(false);
        } else {
            // Show warning box if Teach Mode is on or system control is off
            view.warningBox.setVisible(false);
            // The second box follows the same teach mode and system control test that isDefined
            // uses.
            view.warningBox2.setVisible(getInstallation().isTeachMode || !getInstallation().onSystemControl);
        }

        // Advanced
        view.setAdvancedVisible(getBooleanValue(KEY_BOOLEAN_ADVANCED, false));

        // Both arrays hold 20 entries, index i showing keys numbered i + 1.
        String[] tJoint = new String[20];
        String[] tSpeed = new String[20];

        for (int i = 0; i < 20; i++) {
            String tmpKey = String.format("KEY_TARGET_JOINT_%d", i + 1);
            // A stored value is shown times 0.1 with one decimal, e.g. 123 gives "12.3" and -100
            // gives "-10.0"; Locale.US keeps "." as the separator whatever the default locale is.
            tJoint[i] = String.format(Locale.US, "%.1f", getIntegerValue(tmpKey, 0) * 0.1);
            String tmpKey2 = String.format("KEY_TARGET_SPEED_%d", i + 1);
            // Speeds are shown as plain integers, 300 when the key is absent.
            tSpeed[i] = String.format("%d", getIntegerValue(tmpKey2, 300));
        }
        view.setTargetValue(tJoint, tSpeed);
    }

    public boolean getBooleanValue(String key, boolean _default) {
        return model.get(key, _default);
    }

    public void setBooleanValue(final String key, final boolean input) {
        // Using !input as the default makes an absent key count as different, e.g. absent key and
        // input false gives true, so the value is recorded; an equal stored value returns with no
        // undo record and no refresh.
        if (model.get(key, !input) == input) return;
        // The model change happens inside an undo record, so one undo reverts it.
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(key, input);
            }
        });
        // Refreshes at once rather than waiting for the next timer tick.
        updatePreview();
    }

    public int getIntegerValue(String key, int _default) {
        return model.get(key, _default);
    }

    /**
     * Values above 32767 are stored minus 65536, e.g. 65436 is stored as -100; values up to 32767,
     * negatives included, are stored as given.
     */
    public void setIntegerValue(final String key, final int input) {
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(key, input);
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
     * All keys are changed inside one undo record, so one undo reverts the whole batch; input must
     * have at least as many entries as key, and each value gets the same above-32767 mapping as
     * setIntegerValue.
     */
    public void setIntegerArrayValue(final String[] key, final int[] input) {
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                for (int i = 0; i < key.length; i++) {
                    model.set(key[i], input[i]);
                    if (input[i] > 32767) {
                        model.set(key[i], input[i] - 65536);
                    } else {
                        model.set(key[i], input[i]);
                    }
                }
            }
        });
        // One refresh after the whole batch rather than one per key.
        updatePreview();
    }

    public String getStringValue(String key, String _default) {
        return model.get(key, _default);
    }

    /**
     * Stores the string as given under the key, inside an undo record, then refreshes.
     */
    public void setStringValue(final String key, final String input) {
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(key, input);
            }
        });
        updatePreview();
    }

    ////////////////////////////////////////////////////////////////////
    // Local events
    ///////////////////////////////////////////////////////////////////
    public void setActiveTeachingMode(boolean isActive) {
        // Any exception from the installation calls is caught and only its message is printed, so
        // the caller gets no sign of failure.
        try {
            int initModbus = getInstallation().initModbus;
            // -1 in initModbus means no device link, so nothing is written.
            if (initModbus == -1) {
                return;
            }

            // Enabling writes 1 to address 2 and shows a toast only when the write reports
            // success; disabling writes 0 and shows nothing.
            if (isActive == true) {
                boolean result = getInstallation().write("RO", 2,
                        new ArrayList<Integer>(Arrays.asList(1)));
                if (result) {
                    getInstallation().toastMessage("Message", helper.getText("TOAST_TEACH"), 0);
                }
            } else {
                getInstallation().write("RO", 2,
                        new ArrayList<Integer>(Arrays.asList(0)));
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    public void onWriteClick() {
        try {
            int initModbus = getInstallation().initModbus;
            if (initModbus == -1) {
                return;
            }

            // Writes the two values 0 and 1 starting at address 0, and shows the toast only when
            // the write reports success.
            boolean result = getInstallation().write("RO", 0,
                    new ArrayList<Integer>(Arrays.asList(0, 1)));
            if (result) {
                getInstallation().toastMessage("Message", helper.getText("TOAST_EEPROM"), 0);
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    public void onSaveClick(JTextField inputTf, int mode) {
        String inputStr = inputTf.getText();
        // An empty field gives a toast and returns before any parsing or device access.
        if (inputStr.isEmpty()) {
            getInstallation().toastMessage("Message", helper.getText("TOAST_EMPTY"), 1);
            return;
        }

        int input;
        try {
            // Integer.valueOf accepts an optional sign but no decimals or spaces, e.g. "-5" parses
            // while "12.5" and "abc" go to the failure toast.
            input = Integer.valueOf(inputStr);
        } catch (NumberFormatException e) {
            getInstallation().toastMessage("Message", helper.getText("TOAST_FAIL"), 2);
            return;
        }
        // The link check comes after parsing, so the empty and bad-number toasts still show when
        // no device is linked.
        int initModbus = getInstallation().initModbus;
        if (initModbus == -1) {
            return;
        }
        try {
            // The field is cleared only after a successful write, so the entered text is kept if
            // the write fails or throws.
            // Mode 0 writes to register 6, and any other mode writes to register 5.
            int address = 5;
            if (mode == 0) {
                address = 6;
            }
            boolean result = getInstallation().write("RO", address,
                    new ArrayList<Integer>(Arrays.asList(input)));
            if (result) {
                inputTf.setText("");
                getInstallation().toastMessage("Message", helper.getText("TOAST_PRESS"), 0);
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Reloads the targets from the device block that generateScript and onSetClick write, so this
     * reads back what was last sent.
     */
    public void onGetTargetClick() {
        int initModbus = getInstallation().initModbus;
        if (initModbus == -1) {
            return;
        }
        try {
            // Reads 40 values from address 7: entries 0 to 19 are joints 1 to 20 and entries 20 to
            // 39 are speeds 1 to 20, in the order of the keys array below.
            int[] holdingRegisters = getInstallation().getXmlRpcDaemonInterface().read("RO", 7, 40);
            String[] keys = new String[] { "KEY_TARGET_JOINT_1", "KEY_TARGET_JOINT_2", "KEY_TARGET_JOINT_3",
                    "KEY_TARGET_JOINT_4", "KEY_TARGET_JOINT_5",
                    "KEY_TARGET_JOINT_6", "KEY_TARGET_JOINT_7", "KEY_TARGET_JOINT_8", "KEY_TARGET_JOINT_9",
                    "KEY_TARGET_JOINT_10",
                    "KEY_TARGET_JOINT_11", "KEY_TARGET_JOINT_12", "KEY_TARGET_JOINT_13", "KEY_TARGET_JOINT_14",
                    "KEY_TARGET_JOINT_15",
                    "KEY_TARGET_JOINT_16", "KEY_TARGET_JOINT_17", "KEY_TARGET_JOINT_18", "KEY_TARGET_JOINT_19",
                    "KEY_TARGET_JOINT_20",
                    "KEY_TARGET_SPEED_1", "KEY_TARGET_SPEED_2", "KEY_TARGET_SPEED_3", "KEY_TARGET_SPEED_4",
                    "KEY_TARGET_SPEED_5", "KEY_TARGET_SPEED_6",
                    "KEY_TARGET_SPEED_7", "KEY_TARGET_SPEED_8", "KEY_TARGET_SPEED_9", "KEY_TARGET_SPEED_10",
                    "KEY_TARGET_SPEED_11", "KEY_TARGET_SPEED_12",
                    "KEY_TARGET_SPEED_13", "KEY_TARGET_SPEED_14", "KEY_TARGET_SPEED_15", "KEY_TARGET_SPEED_16",
                    "KEY_TARGET_SPEED_17", "KEY_TARGET_SPEED_18",
                    "KEY_TARGET_SPEED_19", "KEY_TARGET_SPEED_20" };
            // If the read returns fewer than 40 entries, the index error is caught below and shown
            // as the failure toast.
            int[] values = new int[] { holdingRegisters[0], holdingRegisters[1], holdingRegisters[2], holdingRegisters[3],
                    holdingRegisters[4], holdingRegisters[5], holdingRegisters[6],
                    holdingRegisters[7], holdingRegisters[8], holdingRegisters[9], holdingRegisters[10], holdingRegisters[11],
                    holdingRegisters[12],
                    holdingRegisters[13], holdingRegisters[14], holdingRegisters[15], holdingRegisters[16], holdingRegisters[17],
                    holdingRegisters[18],
                    holdingRegisters[19], holdingRegisters[20], holdingRegisters[21], holdingRegisters[22], holdingRegisters[23],
                    holdingRegisters[24],
                    holdingRegisters[25], holdingRegisters[26], holdingRegisters[27], holdingRegisters[28], holdingRegisters[29],
                    holdingRegisters[30],
                    holdingRegisters[31], holdingRegisters[32], holdingRegisters[33], holdingRegisters[34], holdingRegisters[35],
                    holdingRegisters[36],
                    holdingRegisters[37], holdingRegisters[38], holdingRegisters[39] };
            // Goes through setIntegerArrayValue, which maps values above 32767 back to negatives,
            // e.g. 65436 read back becomes -100 and shows as -10.0, undoing the +65536 used on
            // writing.
            setIntegerArrayValue(keys, values);
            updatePreview();
        } catch (Exception e) {
            System.out.println(e.getMessage());
            // Any failure, from the read or the model update, prints the message and shows the
            // failure toast; the model keeps its old values unless the update had already run.
            getInstallation().toastMessage("Message", helper.getText("TOAST_FAIL"), 2);
        }

    }

    public void onGetCurrentClick() {
        int initModbus = getInstallation().initModbus;
        if (initModbus == -1) {
            return;
        }

        try {
            // Two reads of 20 values each: the first, from address 27, fills the speed keys and
            // the second, from address 6 with "RI", fills the joint keys.
            int[] holdingRegisters = getInstallation().getXmlRpcDaemonInterface().read("RO", 27, 20);
            int[] inputRegisters = getInstallation().getXmlRpcDaemonInterface().read("RI", 6, 20);
            String[] keys = new String[] { "KEY_TARGET_JOINT_1", "KEY_TARGET_JOINT_2", "KEY_TARGET_JOINT_3",
                    "KEY_TARGET_JOINT_4", "KEY_TARGET_JOINT_5",
                    "KEY_TARGET_JOINT_6", "KEY_TARGET_JOINT_7", "KEY_TARGET_JOINT_8", "KEY_TARGET_JOINT_9",
                    "KEY_TARGET_JOINT_10",
                    "KEY_TARGET_JOINT_11", "KEY_TARGET_JOINT_12", "KEY_TARGET_JOINT_13", "KEY_TARGET_JOINT_14",
                    "KEY_TARGET_JOINT_15",
                    "KEY_TARGET_JOINT_16", "KEY_TARGET_JOINT_17", "KEY_TARGET_JOINT_18", "KEY_TARGET_JOINT_19",
                    "KEY_TARGET_JOINT_20",
                    "KEY_TARGET_SPEED_1", "KEY_TARGET_SPEED_2", "KEY_TARGET_SPEED_3", "KEY_TARGET_SPEED_4",
                    "KEY_TARGET_SPEED_5", "KEY_TARGET_SPEED_6",
                    "KEY_TARGET_SPEED_7", "KEY_TARGET_SPEED_8", "KEY_TARGET_SPEED_9", "KEY_TARGET_SPEED_10",
                    "KEY_TARGET_SPEED_11", "KEY_TARGET_SPEED_12",
                    "KEY_TARGET_SPEED_13", "KEY_TARGET_SPEED_14", "KEY_TARGET_SPEED_15", "KEY_TARGET_SPEED_16",
                    "KEY_TARGET_SPEED_17", "KEY_TARGET_SPEED_18",
                    "KEY_TARGET_SPEED_19", "KEY_TARGET_SPEED_20" };
            // The first 20 entries come from the second read and feed joints 1 to 20, and the last
            // 20 come from the first read and feed speeds 1 to 20, so the targets are overwritten
            // with the values read.
            int[] values = new int[] { inputRegisters[0], inputRegisters[1], inputRegisters[2], inputRegisters[3],
                    inputRegisters[4], inputRegisters[5], inputRegisters[6],
                    inputRegisters[7], inputRegisters[8], inputRegisters[9], inputRegisters[10], inputRegisters[11],
                    inputRegisters[12],
                    inputRegisters[13], inputRegisters[14], inputRegisters[15], inputRegisters[16], inputRegisters[17],
                    inputRegisters[18],
                    inputRegisters[19], holdingRegisters[0], holdingRegisters[1], holdingRegisters[2], holdingRegisters[3],
                    holdingRegisters[4],
                    holdingRegisters[5], holdingRegisters[6], holdingRegisters[7], holdingRegisters[8], holdingRegisters[9],
                    holdingRegisters[10],
                    holdingRegisters[11], holdingRegisters[12], holdingRegisters[13], holdingRegisters[14], holdingRegisters[15],
                    holdingRegisters[16],
                    holdingRegisters[17], holdingRegisters[18], holdingRegisters[19], };
            setIntegerArrayValue(keys, values);
            updatePreview();
        } catch (Exception e) {
            System.out.println(e.getMessage());
            // Uses the TOAST_ERROR text, while onGetTargetClick uses TOAST_FAIL for the same kind
            // of failure.
            getInstallation().toastMessage("Message", helper.getText("TOAST_ERROR"), 2);
        }

    }

    public void onSetClick() {
        try {
            int initModbus = getInstallation().initModbus;
            if (initModbus == -1) {
                return;
            }

            // Builds the same 40 values as generateScript, with the same 65536 shift for negative
            // joints, but sends them now instead of at program run time.
            int p1 = getIntegerValue("KEY_TARGET_JOINT_1", 0);
            if (p1 < 0) {
                p1 = p1 + 65536;
            }
            int p2 = getIntegerValue("KEY_TARGET_JOINT_2", 0);
            if (p2 < 0) {
                p2 = p2 + 65536;
            }
            int p3 = getIntegerValue("KEY_TARGET_JOINT_3", 0);
            if (p3 < 0) {
                p3 = p3 + 65536;
            }
            int p4 = getIntegerValue("KEY_TARGET_JOINT_4", 0);
            if (p4 < 0) {
                p4 = p4 + 65536;
            }
            int p5 = getIntegerValue("KEY_TARGET_JOINT_5", 0);
            if (p5 < 0) {
                p5 = p5 + 65536;
            }
            int p6 = getIntegerValue("KEY_TARGET_JOINT_6", 0);
            if (p6 < 0) {
                p6 = p6 + 65536;
            }
            int p7 = getIntegerValue("KEY_TARGET_JOINT_7", 0);
            if (p7 < 0) {
                p7 = p7 + 65536;
            }
            int p8 = getIntegerValue("KEY_TARGET_JOINT_8", 0);
            if (p8 < 0) {
                p8 = p8 + 65536;
            }
            int p9 = getIntegerValue("KEY_TARGET_JOINT_9", 0);
            if (p9 < 0) {
                p9 = p9 + 65536;
            }
            int p10 = getIntegerValue("KEY_TARGET_JOINT_10", 0);
            if (p10 < 0) {
                p10 = p10 + 65536;
            }
            int p11 = getIntegerValue("KEY_TARGET_JOINT_11", 0);
            if (p11 < 0) {
                p11 = p11 + 65536;
            }
            int p12 = getIntegerValue("KEY_TARGET_JOINT_12", 0);
            if (p12 < 0) {
                p12 = p12 + 65536;
            }
            int p13 = getIntegerValue("KEY_TARGET_JOINT_13", 0);
            if (p13 < 0) {
                p13 = p13 + 65536;
            }
            int p14 = getIntegerValue("KEY_TARGET_JOINT_14", 0);
            if (p14 < 0) {
                p14 = p14 + 65536;
            }
            int p15 = getIntegerValue("KEY_TARGET_JOINT_15", 0);
            if (p15 < 0) {
                p15 = p15 + 65536;
            }
            int p16 = getIntegerValue("KEY_TARGET_JOINT_16", 0);
            if (p16 < 0) {
                p16 = p16 + 65536;
            }
            int p17 = getIntegerValue("KEY_TARGET_JOINT_17", 0);
            if (p17 < 0) {
                p17 = p17 + 65536;
            }
            int p18 = getIntegerValue("KEY_TARGET_JOINT_18", 0);
            if (p18 < 0) {
                p18 = p18 + 65536;
            }
            int p19 = getIntegerValue("KEY_TARGET_JOINT_19", 0);
            if (p19 < 0) {
                p19 = p19 + 65536;
            }
            int p20 = getIntegerValue("KEY_TARGET_JOINT_20", 0);
            if (p20 < 0) {
                p20 = p20 + 65536;
            }
            int s1 = getIntegerValue("KEY_TARGET_SPEED_1", 300);
            int s2 = getIntegerValue("KEY_TARGET_SPEED_2", 300);
            int s3 = getIntegerValue("KEY_TARGET_SPEED_3", 300);
            int s4 = getIntegerValue("KEY_TARGET_SPEED_4", 300);
            int s5 = getIntegerValue("KEY_TARGET_SPEED_5", 300);
            int s6 = getIntegerValue("KEY_TARGET_SPEED_6", 300);
            int s7 = getIntegerValue("KEY_TARGET_SPEED_7", 300);
            int s8 = getIntegerValue("KEY_TARGET_SPEED_8", 300);
            int s9 = getIntegerValue("KEY_TARGET_SPEED_9", 300);
            int s10 = getIntegerValue("KEY_TARGET_SPEED_10", 300);
            int s11 = getIntegerValue("KEY_TARGET_SPEED_11", 300);
            int s12 = getIntegerValue("KEY_TARGET_SPEED_12", 300);
            int s13 = getIntegerValue("KEY_TARGET_SPEED_13", 300);
            int s14 = getIntegerValue("KEY_TARGET_SPEED_14", 300);
            int s15 = getIntegerValue("KEY_TARGET_SPEED_15", 300);
            int s16 = getIntegerValue("KEY_TARGET_SPEED_16", 300);
            int s17 = getIntegerValue("KEY_TARGET_SPEED_17", 300);
            int s18 = getIntegerValue("KEY_TARGET_SPEED_18", 300);
            int s19 = getIntegerValue("KEY_TARGET_SPEED_19", 300);
            int s20 = getIntegerValue("KEY_TARGET_SPEED_20", 300);

            // Writes joints 1 to 20 and then speeds 1 to 20 from address 7; exceptions are caught
            // below and only printed.
            boolean result = getInstallation().write("RO", 7,
                    new ArrayList<Integer>(Arrays.asList(p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14,
                            p15, p16, p17, p18, p19, p20, s1,
                            s2, s3, s4, s5, s6, s7, s8, s9, s10, s11, s12, s13, s14, s15, s16, s17, s18, s19, s20)));
            if (result) {
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

    }

    ////////////////////////////////////////////////////////////////
    // Local functions
    ////////////////////////////////////////////////////////////////

    private DeltoInstallationNodeContribution getInstallation() {
        // Looked up on each call rather than cached, so every check reads the installation's
        // current state.
        return ((DeltoInstallationNodeContribution) apiProvider.getProgramAPI()
                .getInstallationNode(DeltoInstallationNodeContribution.class));
    }

}
