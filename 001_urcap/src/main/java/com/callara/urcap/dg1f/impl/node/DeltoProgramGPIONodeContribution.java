/*
 * Backs a program node that either sets three gripper outputs or waits for one input, keeping
 * every setting in the node's DataModel and turning it into URScript. While the view is open, a
 * daemon timer refreshes the widgets once a second on the Swing event thread from the model and
 * from the installation node's state. Widget listeners in the view call the setters here, and each
 * setter records an undoable model change and then refreshes the widgets. Script generation and
 * the Test button read the same model keys and talk to the device through the installation
 * contribution.
 */
package com.callara.urcap.dg1f.impl.node;

import com.callara.urcap.dg1f.impl.LocalizationHelper;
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
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class DeltoProgramGPIONodeContribution implements ProgramNodeContribution {

    private final ProgramAPIProvider apiProvider;
    private final DeltoProgramGPIONodeView view;
    private final DataModel model;
    /**
     * Created in openView and cancelled in closeView, so closeView depends on openView having run
     * first.
     */
    private Timer uiTimer;
    /**
     * Checked by updatePreview, so a refresh already queued on the event thread before the timer
     * was cancelled does nothing.
     */
    private boolean isOpen = false;
    /**
     * Public so the view can build numeric keypads for its time fields.
     */
    public KeyboardInputFactory keyboardInputFactory;
    public final InputValidationFactory inputValidationFactory;
    private final UndoRedoManager undoRedoManager;

    // For Configuration
    private static final String CONTROL_MODE = "CONTROL_MODE";
    private static final String KEY_BOOLEAN_STEP = "KEY_BOOLEAN_STEP";
    private static final String KEY_BOOLEAN_ADVANCED = "KEY_BOOLEAN_ADVANCED";
    private LocalizationHelper helper;

    public DeltoProgramGPIONodeContribution(ProgramAPIProvider apiProvider, DeltoProgramGPIONodeView view,
            DataModel model) {
        this.apiProvider = apiProvider;
        this.keyboardInputFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
        this.inputValidationFactory = apiProvider.getUserInterfaceAPI().getUserInteraction()
                .getInputValidationFactory();
        this.undoRedoManager = apiProvider.getProgramAPI().getUndoRedoManager();
        this.view = view;
        this.model = model;

        this.helper = new LocalizationHelper(Locale.getDefault());

    }

    @Override
    public void openView() {
        isOpen = true;
        // Timer to Monitor States
        uiTimer = new Timer(true);
        uiTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Swing widgets must only be touched on the event dispatch thread, so the timer
                // thread just queues the refresh there.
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
        isOpen = false;
        uiTimer.cancel();
    }

    @Override
    public String getTitle() {

        // A missing key reads as false, so a new node starts in output mode and its title shows
        // all three outputs as LO.
        boolean isReadMode = getBooleanValue("KEY_BOOLEAN_TYPE", false);

        if (isReadMode) {
            boolean isHigh = getBooleanValue("KEY_BOOLEAN_HIGH", false);
            return String.format("DG-1F-M: GPIO - Wait Input1=%s", isHigh ? "HI" : "LO");
        } else {
            boolean output1 = getBooleanValue("KEY_BOOLEAN_OUTPUT_1", false);
            boolean output2 = getBooleanValue("KEY_BOOLEAN_OUTPUT_2", false);
            boolean output3 = getBooleanValue("KEY_BOOLEAN_OUTPUT_3", false);
            return String.format("DG-1F: GPIO - Set Outputs [%s, %s, %s]", output1 ? "HI" : "LO", output2 ? "HI" : "LO",
                    output3 ? "HI" : "LO");
        }
    }

    @Override
    public boolean isDefined() {
        // The node counts as defined only when the installation is defined, is not in teach mode,
        // is on system control, and has a Modbus init value of zero or more.
        if (!getInstallation().isDefined()) {
            return false;
        }

        if (getInstallation().isTeachMode || !getInstallation().onSystemControl) { // teach mode
            return false;
        }

        // Modbus must be initialized
        if (getInstallation().initModbus < 0) {
            return false;
        }

        return true;
    }

    @Override
    public void generateScript(ScriptWriter writer) {

        // The installation supplies the script variable name used for every read, write and
        // reconnect call below.
        String xmlrpc = getInstallation().getXMLRPCVariable();
        boolean isReadMode = getBooleanValue("KEY_BOOLEAN_TYPE", false);
        boolean isCheckedPreTime = getBooleanValue("KEY_BOOLEAN_PRE_TIME", false);
        
        if (isCheckedPreTime) {
            double preTime = getDoubleValue("KEY_DOUBLE_PRE_TIME", 0.0);
            // Locale.US keeps a decimal point whatever the default locale, so 0.5 is written as
            // "sleep(0.500000)".
            writer.appendLine(String.format(Locale.US, "sleep(%f)", preTime));
        }

        if (isReadMode) { // DI
            boolean isHigh = getBooleanValue("KEY_BOOLEAN_HIGH", false);

            // The generated loop polls once every 0.5 s. An empty read result triggers a
            // reconnect, and the loop exits only when the first element read equals 1 for HIGH or
            // 0 for LOW.
            writer.appendLine("while True:");
            writer.appendLine(String.format("input_reg = %s.read(\"RI\", 127, 1)", xmlrpc));
            writer.appendLine("if length(input_reg) > 0:");
            writer.appendLine(String.format("if input_reg[0] == %d:", isHigh ? 1 : 0));
            writer.appendLine("break");
            writer.appendLine("end");
            writer.appendLine("else:");
            writer.appendLine(String.format("%s.reconnect()", xmlrpc));
            writer.appendLine("end");
            writer.appendLine(String.format("sleep(0.5)"));
            writer.appendLine("end");

        } else { // DO

            int output1 = getBooleanValue("KEY_BOOLEAN_OUTPUT_1", false) ? 1 : 0;
            int output2 = getBooleanValue("KEY_BOOLEAN_OUTPUT_2", false) ? 1 : 0;
            int output3 = getBooleanValue("KEY_BOOLEAN_OUTPUT_3", false) ? 1 : 0;

            // The three checkbox states become a list of 0s and 1s, so outputs 1 and 3 on give
            // [1,0,1]. A result other than True shows a blocking warning popup with localized
            // text.
            writer.appendLine(String.format("if %s.write(\"RO\",439,[%d,%d,%d]) != True:", xmlrpc, output1, output2,
                    output3));
            writer.appendLine("popup(\"" + helper.getText("TOAST_FAIL")
                    + "\",title=\"Warning\",warning=True,blocking=True)");
            writer.appendLine("end");
        }

        boolean isCheckedPostTime = getBooleanValue("KEY_BOOLEAN_POST_TIME", false);
        
        if (isCheckedPostTime) {
            double postTime = getDoubleValue("KEY_DOUBLE_POST_TIME", 0.0);
            writer.appendLine(String.format(Locale.US, "sleep(%f)", postTime));
        }
    }

    public void updatePreview() {

        // Skips refreshes while the node's view is closed.
        if (!isOpen) {
            return;
        }

        if (!getInstallation().isDefined()) {
            view.warningBox.setVisible(true);
            view.warningBox2.setVisible(false);
        } else {
            view.warningBox.setVisible(false);
            view.warningBox2.setVisible(getInstallation().isTeachMode || !getInstallation().onSystemControl);
        }

        boolean isCheckedPreTime = getBooleanValue("KEY_BOOLEAN_PRE_TIME", false);
        boolean isCheckedPostTime = getBooleanValue("KEY_BOOLEAN_POST_TIME", false);
        double preTime = getDoubleValue("KEY_DOUBLE_PRE_TIME", 0.0);
        double postTime = getDoubleValue("KEY_DOUBLE_POST_TIME", 0.0);
        // Setting widget states fires the view's item listeners only when a state actually
        // changes. Those listeners pass the same value back to setBooleanValue, which returns
        // early because the model already holds it, so the refresh does not record extra undo
        // entries or loop.
        view.preCb.setSelected(isCheckedPreTime);
        view.postCb.setSelected(isCheckedPostTime);
        view.preTf.setText(Double.toString(preTime));
        view.postTf.setText(Double.toString(postTime));

        boolean isReadMode = getBooleanValue("KEY_BOOLEAN_TYPE", false);
        boolean isHigh = getBooleanValue("KEY_BOOLEAN_HIGH", false);
        // Index 0 is LOW and 1 is HIGH, matching the combo box order in the view.
        view.inputComboBox.setSelectedIndex(isHigh ? 1 : 0);

        if (isReadMode) { // DI
            // Test only writes outputs, so it is disabled in input mode.
            view.testBt.setEnabled(false);
            view.inputRb.setSelected(true);
        } else { // DO
            view.testBt.setEnabled(true);
            view.outputRb.setSelected(true);
        }
        boolean output1, output2, output3;
        output1 = getBooleanValue("KEY_BOOLEAN_OUTPUT_1", false);
        output2 = getBooleanValue("KEY_BOOLEAN_OUTPUT_2", false);
        output3 = getBooleanValue("KEY_BOOLEAN_OUTPUT_3", false);
        view.outputCb1.setSelected(output1);
        view.outputCb2.setSelected(output2);
        view.outputCb3.setSelected(output3);
    }

    public void onClickTest() {
        try {
            int initModbus = getInstallation().initModbus;
            // A value of -1 means no Modbus connection is available, so the test does nothing.
            if (initModbus == -1) {
                return;
            }

            boolean isReadMode = getBooleanValue("KEY_BOOLEAN_TYPE", false);
            if (isReadMode) { // DI
                return;
            }

            boolean output1, output2, output3;
            output1 = getBooleanValue("KEY_BOOLEAN_OUTPUT_1", false);
            output2 = getBooleanValue("KEY_BOOLEAN_OUTPUT_2", false);
            output3 = getBooleanValue("KEY_BOOLEAN_OUTPUT_3", false);
            ArrayList<Integer> data = new ArrayList<>(
                    Arrays.asList(output1 ? 1 : 0, output2 ? 1 : 0, output3 ? 1 : 0));

            // Writes the same register and values as the generated script, and shows a toast only
            // when the write reports success.
            if (getInstallation().write("RO", 439, data)) {
                getInstallation().toastMessage("Message", helper.getText("TOAST_COMPLETE"), 0);
            }

        } catch (Exception e) {
            // Any failure is printed to standard out and otherwise ignored, so the button stays
            // usable.
            System.out.println(e.getMessage());
        }
    }

    public boolean getBooleanValue(String key, boolean _default) {
        return model.get(key, _default);
    }

    public void setBooleanValue(final String key, final boolean input) {
        // The default is the opposite of input, so a missing key always counts as a change. For
        // example, with no stored key and input true, get returns false and the change is
        // recorded.
        if (model.get(key, !input) == input) return;
        // A changed value is recorded as one undoable change and then refreshes the widgets.
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(key, input);
            }
        });
        updatePreview();
    }

    public void setIntegerValue(final String key, final int input) {
        // Uses input + 1 as the default so a missing key never equals input. At Integer.MAX_VALUE
        // the sum wraps to MIN_VALUE, which still differs.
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
        // Unlike the boolean and integer setters, this one records a change even when the value is
        // the same.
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

    private DeltoInstallationNodeContribution getInstallation() {
        // Looks up the installation contribution on every call, so the latest installation state
        // is always read.
        return (DeltoInstallationNodeContribution) apiProvider.getProgramAPI()
                .getInstallationNode(DeltoInstallationNodeContribution.class);
    }
}
