/*
 * Backs the GPIO program node: it keeps the node's settings in the DataModel, mirrors them into
 * the view, and turns them into robot script that either waits on an input register or writes
 * three output levels. While the view is open a daemon Timer posts updatePreview to the Swing
 * event thread once per second, so the warning rows follow installation changes; closeView cancels
 * it. Each setter records its change through the undo manager and then refreshes the view.
 * Readiness, Modbus state and the XML-RPC variable name come from the installation contribution.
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

public class DeltoProgramGPIONodeContribution implements ProgramNodeContribution {

    private final ProgramAPIProvider apiProvider;
    private final DeltoProgramGPIONodeView view;
    private final DataModel model;
    private Timer uiTimer;
    /**
     * Makes updatePreview a no-op after closeView, including ticks that were already queued on the
     * event thread.
     */
    private boolean isOpen = false;

    public KeyboardInputFactory keyboardInputFactory;
    public final InputValidationFactory inputValidationFactory;
    private final UndoRedoManager undoRedoManager;

    //Nodal 노드에서 설정할 Data의 키값들
    private static final String CONTROL_MODE = "CONTROL_MODE";
    private static final String KEY_BOOLEAN_STEP = "KEY_BOOLEAN_STEP";
    private static final String KEY_BOOLEAN_ADVANCED = "KEY_BOOLEAN_ADVANCED";

    private LocalizationHelper helper;

    public DeltoProgramGPIONodeContribution(ProgramAPIProvider apiProvider, DeltoProgramGPIONodeView view, DataModel model) {
        this.apiProvider = apiProvider;
        this.keyboardInputFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
        this.inputValidationFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getInputValidationFactory();
        this.undoRedoManager = apiProvider.getProgramAPI().getUndoRedoManager();
        this.view = view;
        this.model = model;

        helper = new LocalizationHelper(Locale.getDefault());
    }

    @Override
    public void openView() {
        this.isOpen = true;
        // The daemon flag keeps the timer thread from holding the JVM open; a fresh timer is made
        // on each open because a cancelled Timer cannot be rescheduled.
        uiTimer = new Timer(true);
        uiTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer fires on its own thread, so the refresh is handed to the event thread
                // where Swing components may be touched.
                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        updatePreview();
                    }
                });
            }
        }, 0l, 1000l);
    }

    @Override
    public void closeView() {
        isOpen = false;
        // Needs openView to have run first, otherwise uiTimer is null.
        uiTimer.cancel();
    }

    @Override
    public String getTitle() {
        // KEY_BOOLEAN_TYPE true selects read mode, which waits on an input instead of setting
        // outputs.
        boolean isReadMode = getBooleanValue("KEY_BOOLEAN_TYPE", false);
        if (isReadMode) {
            boolean isHigh = getBooleanValue("KEY_BOOLEAN_HIGH", false);
            return String.format("DG-5F-M: GPIO - Wait Input1=%s", isHigh ? "HI" : "LO");
        } else {
            boolean output1 = getBooleanValue("KEY_BOOLEAN_OUTPUT_1", false);
            boolean output2 = getBooleanValue("KEY_BOOLEAN_OUTPUT_2", false);
            boolean output3 = getBooleanValue("KEY_BOOLEAN_OUTPUT_3", false);
            return String.format("DG-5F: GPIO - Set Outputs [%s, %s, %s]", output1 ? "HI" : "LO", output2 ? "HI" : "LO", output3 ? "HI" : "LO");
        }
    }

    @Override
    public boolean isDefined() {
        // Defined only when the installation is defined, not in teach mode, under system control,
        // and initModbus is zero or more; -1 or any other negative value keeps it undefined.
        if (!getInstallation().isDefined())
            return false;

        if (getInstallation().isTeachMode || !getInstallation().onSystemControl)
            return false;

        if (getInstallation().initModbus >= 0)
            return true;
        return false;
    }

    @Override
    public void generateScript(ScriptWriter writer) {
        String xmlrpc = getInstallation().getXMLRPCVariable();
        boolean isReadMode = getBooleanValue("KEY_BOOLEAN_TYPE", false);

        if (getBooleanValue("KEY_BOOLEAN_PRE_TIME", false)) {
            double time = getDoubleValue("KEY_DOUBLE_PRE_TIME", 0.0);
            // Locale.US forces a dot decimal separator, e.g. 1.5 becomes sleep(1.500000) even
            // under a comma locale.
            writer.appendLine(String.format(Locale.US, "sleep(%f)", time));
        }

        if (isReadMode) {
            boolean isHigh = getBooleanValue("KEY_BOOLEAN_HIGH", false);
            // The emitted script polls register RI 127 every 0.5 s until its first value equals 1
            // for HI or 0 for LO; an empty read triggers reconnect before the next poll. Each if
            // and while is closed by its own end line.
            writer.appendLine("while True:");
            writer.appendLine(String.format("input_reg = %s.read(\"RI\", 127, 1)", xmlrpc));
            writer.appendLine("if length(input_reg) > 0:");
            writer.appendLine(String.format("if input_reg[0] == %d:", (isHigh ? 1 : 0)));
            writer.appendLine("break");
            writer.appendLine("end");
            writer.appendLine("else:");
            writer.appendLine(String.format("%s.reconnect()", xmlrpc));
            writer.appendLine("end");
            writer.appendLine("sleep(0.5)");
            writer.appendLine("end");
        } else {
            int output1 = getBooleanValue("KEY_BOOLEAN_OUTPUT_1", false) ? 1 : 0;
            int output2 = getBooleanValue("KEY_BOOLEAN_OUTPUT_2", false) ? 1 : 0;
            int output3 = getBooleanValue("KEY_BOOLEAN_OUTPUT_3", false) ? 1 : 0;
            // Writes the three levels to RO 439 in one call; any result other than True shows a
            // blocking popup with the localized failure text.
            writer.appendLine(String.format("if %s.write(\"RO\",439,[%d,%d,%d]) != True:", xmlrpc, output1, output2, output3));
            writer.appendLine("popup(\"" + helper.getText("TOAST_FAIL") + "\",title=\"Warning\",warning=True,blocking=True)");
            writer.appendLine("end");
        }

        if (getBooleanValue("KEY_BOOLEAN_POST_TIME", false)) {
            double time = getDoubleValue("KEY_DOUBLE_POST_TIME", 0.0);
            writer.appendLine(String.format(Locale.US, "sleep(%f)", time));
        }
    }

    public void updatePreview() {
        if (!isOpen)
            return;

        // Shows warningBox when the installation is undefined, otherwise warningBox2 when in teach
        // mode or not under system control; the two are never visible together.
        if (!getInstallation().isDefined()) {
            view.warningBox.setVisible(true);
            view.warningBox2.setVisible(false);
        } else {
            view.warningBox.setVisible(false);
            view.warningBox2.setVisible(getInstallation().isTeachMode || !getInstallation().onSystemControl);
        }

        final boolean isCheckedPreTime = getBooleanValue("KEY_BOOLEAN_PRE_TIME", false);
        final boolean isCheckedPostTime = getBooleanValue("KEY_BOOLEAN_POST_TIME", false);
        double preTime = getDoubleValue("KEY_DOUBLE_PRE_TIME", 0.0);
        double postTime = getDoubleValue("KEY_DOUBLE_POST_TIME", 0.0);

        // The pre/post widgets are rewritten from the model on every call, so text not yet stored
        // is replaced within a second.
        view.preCb.setSelected(isCheckedPreTime);
        view.postCb.setSelected(isCheckedPostTime);
        view.preTf.setText(Double.toString(preTime));
        view.postTf.setText(Double.toString(postTime));

        boolean isReadMode = getBooleanValue("KEY_BOOLEAN_TYPE", false);
        boolean isHigh = getBooleanValue("KEY_BOOLEAN_HIGH", false);

        // Index 1 is HI and 0 is LO, the same 1/0 the read-mode script compares against.
        view.inputComboBox.setSelectedIndex(isHigh ? 1 : 0);
        // Testing only applies to output mode, so the button is disabled in read mode.
        if (isReadMode) {
            view.testBt.setEnabled(false);
            view.inputRb.setSelected(true);
        } else {
            view.testBt.setEnabled(true);
            view.outputRb.setSelected(true);
        }

        boolean output1 = getBooleanValue("KEY_BOOLEAN_OUTPUT_1", false);
        boolean output2 = getBooleanValue("KEY_BOOLEAN_OUTPUT_2", false);
        boolean output3 = getBooleanValue("KEY_BOOLEAN_OUTPUT_3", false);

        view.outputCb1.setSelected(output1);
        view.outputCb2.setSelected(output2);
        view.outputCb3.setSelected(output3);
    }

    /**
     * Sends the stored output levels straight through the installation, skipping when Modbus was
     * never initialised (-1) or in read mode; the toast appears only when write returns true, and
     * exceptions are printed rather than raised.
     */
    public void onClickTest() {
        try {
            int initModbus = getInstallation().initModbus;
            if (initModbus == -1)
                return;
            boolean isReadMode = getBooleanValue("KEY_BOOLEAN_TYPE", false);

            if (isReadMode)
                return;

            // Test Code
            boolean output1 = getBooleanValue("KEY_BOOLEAN_OUTPUT_1", false);
            boolean output2 = getBooleanValue("KEY_BOOLEAN_OUTPUT_2", false);
            boolean output3 = getBooleanValue("KEY_BOOLEAN_OUTPUT_3", false);
            if (getInstallation().write("RO", 439, new ArrayList<>(Arrays.asList(output1 ? 1 : 0, output2 ? 1 : 0, output3 ? 1 : 0))))
                getInstallation().toastMessage("Message", helper.getText("TOAST_COMPLETE"), 0);
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    public boolean getBooleanValue(String key, boolean _default) {
        return model.get(key, _default);
    }

    public void setBooleanValue(final String key, final boolean input) {
        // Using !input as the default makes a missing key count as changed, so the first set
        // always records; e.g. input true with no stored value reads false and is written. An
        // equal stored value returns with no undo entry and no refresh.
        if (model.get(key, !input) == input) return;
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(key, input);
            }
        });
        updatePreview();
    }

    public void setIntegerValue(final String key, final int input) {
        // Same approach with input+1 as the default; at Integer.MAX_VALUE it wraps to MIN_VALUE,
        // which still differs from input.
        if (model.get(key, input + 1) == input) return;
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

    public void setDoubleValue(final String key, final double input) {
        // No equality check here, so every call records an undo step and refreshes even when the
        // value is unchanged.
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(key, input);
            }
        });
        updatePreview();
    }

    public double getDoubleValue(String key, double _default) {
        return model.get(key, _default);
    }

    /**
     * Looked up on every call, so changes in the installation node show up on the next timer tick.
     */
    private DeltoInstallationNodeContribution getInstallation() {
        return (DeltoInstallationNodeContribution) apiProvider.getProgramAPI().getInstallationNode(DeltoInstallationNodeContribution.class);
    }
}
