/*
 * Backs a program node that makes the robot program wait until one input register, read over an
 * XML-RPC proxy from the installation, holds an expected value, with optional sleeps before and
 * after. The node's state lives in the DataModel: KEY_INTEGER_TYPE holds the wait type, and two
 * boolean/double pairs hold the pre and post times. Each setter records its write through the
 * undo/redo manager and then calls updatePreview, which copies the model back into the view's
 * public widgets. While the view is open, a timer also refreshes the view once a second, so
 * changes in installation state show up as warnings.
 */
package com.callara.urcap.dg2f.impl.node;

import com.callara.urcap.dg2f.impl.LocalizationHelper;
import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.undoredo.UndoableChanges;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidationFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;

import java.awt.EventQueue;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class DeltoProgramWaitNodeContribution implements ProgramNodeContribution{

    private final ProgramAPIProvider apiProvider;
    private final DeltoProgramWaitNodeView view;
    private final DataModel model;
    /**
     * Created afresh in each openView and cancelled in closeView.
     */
    private Timer uiTimer;
    /**
     * Set by openView and cleared by closeView; updatePreview returns at once while false, so
     * setters called with the view closed change only the model.
     */
    private boolean isOpen = false;
    /**
     * Read by the view to build the numeric keypads for the time fields.
     */
    public KeyboardInputFactory keyboardInputFactory;
    public final InputValidationFactory inputValidationFactory;

    private final UndoRedoManager undoRedoManager;

    private static final String CONTROL_MODE = "CONTROL_MODE";

    private static final String KEY_BOOLEAN_STEP = "KEY_BOOLEAN_STEP";
    private static final String KEY_BOOLEAN_ADVANCED = "KEY_BOOLEAN_ADVANCED";

    private LocalizationHelper helper;


    public DeltoProgramWaitNodeContribution(ProgramAPIProvider apiProvider, DeltoProgramWaitNodeView view, DataModel model) {
        this.apiProvider = apiProvider;
        keyboardInputFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
        inputValidationFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getInputValidationFactory();
        undoRedoManager = apiProvider.getProgramAPI().getUndoRedoManager();

        this.view = view;
        this.model = model;

        helper = new LocalizationHelper(Locale.getDefault());
    }

    @Override
    public void openView() {
        isOpen = true;
        view.isOn = false;
        // A daemon timer does not keep the JVM alive; the task runs at once and then every 1000
        // ms.
        uiTimer = new Timer(true);
        uiTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task runs on the timer's own thread, so the work is handed to the Swing
                // event thread before any widget is touched.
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
        view.isOn = false;
        uiTimer.cancel();
    }

    @Override
    public String getTitle() {
        // Index 0, and any value outside 1 to 4, falls through to the Motion Stopped title.
        int selectedIndex = getIntegerValue("KEY_INTEGER_TYPE", 0);
        switch(selectedIndex){
            case 1: return "DG-2F: Wait - Target Reached";
            case 2: return "DG-2F: Wait - Blend[STOP]";
            case 3: return "DG-2F: Wait - Blend[RUN]";
            case 4: return "DG-2F: Wait - Blend[COMPLETE]";
        }
        return "DG-2F: Wait - Motion Stopped";
    }

    @Override
    public boolean isDefined() {
        // Defined only when the installation is defined, not in teach mode, under system control,
        // and its initModbus is zero or more.
        if (!getInstallation().isDefined()) {
            return false;
        } else {
            if (getInstallation().isTeachMode || !getInstallation().onSystemControl) {
                return false;
            } else if(getInstallation().initModbus < 0) {
                return false;
            }
        }
        return true;
    }
        
    @Override
    public void generateScript(ScriptWriter writer) {

            String xmlrpc = getInstallation().getXMLRPCVariable();
            // The type picks the register and value to wait for: 0 gives register 2 = 0, 1 gives
            // register 3 = 1, and 2/3/4 give register 5 = 0/1/2. For example, Blend RUN (3) waits
            // until register 5 reads 1.
            int selectedIndex = getIntegerValue("KEY_INTEGER_TYPE", 0);

            int address = 2;     //input register address
            int state = 0;       //expected register value

            if(selectedIndex == 1){
                address = 3;
                state = 1;
            } else if (selectedIndex == 2){
                address = 5;
                state = 0;
            } else if (selectedIndex == 3){
                address = 5;
                state = 1;
            } else if (selectedIndex == 4){
                address = 5;
                state = 2;
            }

            if(getBooleanValue("KEY_BOOLEAN_PRE_TIME", false)){
                double sleepSec = getDoubleValue("KEY_DOUBLE_PRE_TIME", 0);
                // Locale.US keeps the decimal separator a dot whatever the default locale is; %f
                // prints six decimals, so 0.5 becomes sleep(0.500000).
                writer.appendLine(String.format(Locale.US, "sleep(%f)", sleepSec));
            }

            // The generated loop polls every 0.5 s and ends only when the register matches. An
            // empty read does not break out; it reconnects the proxy and tries again.
            writer.appendLine("while True:");
                writer.appendLine(String.format("input_reg = %s.read(\"RI\", %d, 1)", xmlrpc, address));
                writer.appendLine("if length(input_reg) > 0:");
                    writer.appendLine(String.format("if input_reg[0] == %d:", state));
                        writer.appendLine("break");
                    writer.appendLine("end");
                writer.appendLine("else:");
                    writer.appendLine(String.format("%s.reconnect()", xmlrpc));
                writer.appendLine("end");

                writer.appendLine("sleep(0.5)");
            writer.appendLine("end");

            if(getBooleanValue("KEY_BOOLEAN_POST_TIME", false)){
                double sleepSec = getDoubleValue("KEY_DOUBLE_POST_TIME", 0);
                writer.appendLine(String.format(Locale.US, "sleep(%f)", sleepSec));
            }


    }


     // View에서 관련 변수값 바뀌면 view 업데이트 요청함 (updatePreview() 호출)
     
    public void updatePreview() {
        // Guards against the timer or a setter touching widgets after closeView.
        if (!isOpen) {
            return;
        }

        /////// 모델과 parent open 상태 따라 warning 처리 /////// 
        if (!getInstallation().isDefined()) {
            view.warningBox.setVisible(true);   //no installation
            view.warningBox2.setVisible(false);
        } else {
            view.warningBox.setVisible(false);
            // The teach-mode warning is only considered once an installation is defined; otherwise
            // only the first warning shows.
            view.warningBox2.setVisible(getInstallation().isTeachMode || !getInstallation().onSystemControl);
        }

        ///////  Wait without time limit ///////
        int selectedIndex = getIntegerValue("KEY_INTEGER_TYPE", 0);

        // rb1 and rb2 are set directly. For types 2 to 4, rb3 is selected and the combo box index
        // is the type minus 2, the inverse of how the view writes the type. Changing the combo
        // index fires its listener with the same type, and setIntegerValue's early return ends
        // that cycle.
        view.rb1.setSelected(selectedIndex == 0);
        view.rb2.setSelected(selectedIndex == 1);

        if (selectedIndex == 2){       //Blend STOP
            view.rb3.setSelected(true);
            view.blendComboBox.setSelectedIndex(0);
        } else if (selectedIndex == 3){       //Blend RUN
            view.rb3.setSelected(true);
            view.blendComboBox.setSelectedIndex(1);
        } else if (selectedIndex == 4){       //Blend COMPLETE
            view.rb3.setSelected(true);
            view.blendComboBox.setSelectedIndex(2);
        }


        ///////  Additional time condition ///////
        boolean isCheckedPreTime = getBooleanValue("KEY_BOOLEAN_PRE_TIME", false);
        boolean isCheckedPostTime = getBooleanValue("KEY_BOOLEAN_POST_TIME", false);

        double preTime = getDoubleValue("KEY_DOUBLE_PRE_TIME", 0);
        double postTime = getDoubleValue("KEY_DOUBLE_POST_TIME", 0);

        view.preCb.setSelected(isCheckedPreTime);
        view.postCb.setSelected(isCheckedPostTime);
        // Fields show Double.toString of the stored value, so an unset time shows 0.0.
        view.preTf.setText(Double.toString(preTime));
        view.postTf.setText(Double.toString(postTime));

    }

    public boolean getBooleanValue(String key, boolean _default){
        return model.get(key, _default);
    }

    public void setBooleanValue(final String key, final boolean input){
        // Reading with the opposite default means a missing key never counts as equal. An
        // unchanged value is skipped, which avoids empty undo entries and stops checkbox listeners
        // re-firing from updatePreview.
        if (model.get(key, !input) == input) return;
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(key, input);
            }
        });
        updatePreview();
    }

    public void setIntegerValue(final String key, final int input){
        // The default input + 1 plays the same role as the negated boolean default: a missing key
        // always reads back as different from input.
        if (model.get(key, input + 1) == input) return;
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(key, input);
            }
        });
        updatePreview();
    }


    public int getIntegerValue(String key, int _default){
        return model.get(key, _default);
    }

    public void setDoubleValue(final String key, final double input){
        // Unlike the other setters there is no equality check, so each call records a change even
        // when the value is the same.
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(key, input);
            }
        });
        updatePreview();
    }

    public double getDoubleValue(String key, double _default){
        return model.get(key, _default);
    }


    private DeltoInstallationNodeContribution getInstallation() {
        // Looked up on every call rather than cached, so each check sees the current installation
        // node.
        return apiProvider.getProgramAPI().getInstallationNode(DeltoInstallationNodeContribution.class);
    }
}
