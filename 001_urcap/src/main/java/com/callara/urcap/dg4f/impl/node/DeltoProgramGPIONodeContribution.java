/*
 * Backs a GPIO program node whose settings live in the DataModel and are changed through undoable
 * setters. KEY_BOOLEAN_TYPE chooses between read mode, which waits for input 1 to reach a level,
 * and write mode, which sets three outputs. The title, the generated script and the preview all
 * derive from the same keys. openView starts a timer that refreshes the view every second on the
 * Swing thread, and closeView stops it. The script and the TEST action both reach the device
 * through the installation contribution, which is looked up again on every use.
 */
package com.callara.urcap.dg4f.impl.node;

import com.callara.urcap.dg4f.impl.LocalizationHelper;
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
    /**
     * A new timer is created on each openView, so it is null until the view has first been opened.
     */
    private Timer uiTimer;
    /**
     * Gates updatePreview, so setters and queued refreshes leave the view alone while it is
     * closed.
     */
    private boolean isOpen = false;
	public KeyboardInputFactory keyboardInputFactory;
    public final InputValidationFactory inputValidationFactory;
    private final UndoRedoManager undoRedoManager;

    private static final String CONTROL_MODE = "CONTROL_MODE";
    private static final String KEY_BOOLEAN_STEP = "KEY_BOOLEAN_STEP";
    private static final String KEY_BOOLEAN_ADVANCED = "KEY_BOOLEAN_ADVANCED";

    private LocalizationHelper   helper;

    public DeltoProgramGPIONodeContribution(ProgramAPIProvider apiProvider, DeltoProgramGPIONodeView view, DataModel model) {
        this.apiProvider = apiProvider;
        this.keyboardInputFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
        this.inputValidationFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getInputValidationFactory();
        this.undoRedoManager = apiProvider.getProgramAPI().getUndoRedoManager();
        this.view = view;
        this.model = model;
        Locale locale = Locale.getDefault();
        helper   = new LocalizationHelper(locale);
    }

    @Override
    public void openView() {
        isOpen = true;
        // A daemon timer does not keep the JVM alive; it runs its first task at once and then
        // every 1000 ms.
        uiTimer = new Timer(true);
        uiTimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        // The timer thread is not the Swing event thread, so the refresh is handed
                        // over with invokeLater because updatePreview changes Swing components.
                        EventQueue.invokeLater(
                                new Runnable() {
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
        // A refresh already queued may still run after cancel, but it returns early because isOpen
        // is now false.
        uiTimer.cancel();
    }


    @Override
    public String getTitle() {
    	// For example, in write mode with outputs true, false and true, the title is "DG-4F: GPIO
    	// - Set Outputs [HI, LO, HI]".
    	boolean isReadMode = getBooleanValue("KEY_BOOLEAN_TYPE", false);
    	if(isReadMode) {
    		boolean isHigh = getBooleanValue("KEY_BOOLEAN_HIGH", false);
    		return String.format("DG-4F-M: GPIO - Wait Input1=%s", isHigh ? "HI" : "LO");
    	}
    	else {
    		boolean output1 = getBooleanValue("KEY_BOOLEAN_OUTPUT_1", false);
    		boolean output2 = getBooleanValue("KEY_BOOLEAN_OUTPUT_2", false);
    		boolean output3 = getBooleanValue("KEY_BOOLEAN_OUTPUT_3", false);
    		return String.format("DG-4F: GPIO - Set Outputs [%s, %s, %s]",
    				output1 ? "HI" : "LO",
    				output2 ? "HI" : "LO",
    				output3 ? "HI" : "LO");
    	}
    }


    @Override
    public boolean isDefined() {
    	// The node counts as defined only when the installation is defined, teach mode is off, the
    	// system has control, and initModbus is zero or more.
    	if(!getInstallation().isDefined()) return false;
    	if(!getInstallation().isTeachMode && getInstallation().onSystemControl) {
			if(getInstallation().initModbus >= 0) return true;
			else return false;
		}
    	else return false;
    }

    @Override
    public void generateScript(ScriptWriter writer) {

        // The name of the installation's XML-RPC variable is inserted into every remote call in
        // the script.
        String xmlrpc = getInstallation().getXMLRPCVariable();
    	boolean isReadMode = getBooleanValue("KEY_BOOLEAN_TYPE", false);

    	// 프로그램 실행 전에 대기시간을 가진다.
    	if(getBooleanValue("KEY_BOOLEAN_PRE_TIME", false)) writer.appendLine(String.format(Locale.US, "sleep(%f)", getDoubleValue("KEY_DOUBLE_PRE_TIME", 0)));

    	if(isReadMode) {
    		boolean isHigh = getBooleanValue("KEY_BOOLEAN_HIGH", false);
    		// Each pass reads one value from "RI" address 127 and leaves the loop when it equals 1
    		// for HIGH or 0 for LOW. An empty result triggers reconnect, and the 0.5 s sleep runs
    		// on every pass that does not break.
    		writer.appendLine("while True:");
    		writer.appendLine(String.format("input_reg = %s.read(\"RI\", 127, 1)", xmlrpc));
    		writer.appendLine("if length(input_reg) > 0:");
    		writer.appendLine(String.format("if input_reg[0] == %d:", (isHigh)?1:0));
    		writer.appendLine("break");
    		writer.appendLine("end");
    		writer.appendLine("else:");
    		writer.appendLine(String.format("%s.reconnect()", xmlrpc));
    		writer.appendLine("end");
    		writer.appendLine("sleep(0.5)");
    		writer.appendLine("end");
    	}
    	else {
    		int output1 = (getBooleanValue("KEY_BOOLEAN_OUTPUT_1", false)) ? 1 : 0;
    		int output2 = (getBooleanValue("KEY_BOOLEAN_OUTPUT_2", false)) ? 1 : 0;
    		int output3 = (getBooleanValue("KEY_BOOLEAN_OUTPUT_3", false)) ? 1 : 0;
    		// Writes the three output levels as 0 or 1 to "RO" address 439; any result other than
    		// True raises a blocking popup with the localized "TOAST_FAIL" text.
    		writer.appendLine(String.format("if %s.write(\"RO\",439,[%d,%d,%d]) != True:", xmlrpc, output1, output2, output3));
    		writer.appendLine("popup(\"" + helper.getText("TOAST_FAIL") + "\",title=\"Warning\",warning=True,blocking=True)");
    		writer.appendLine("end");
    	}

    	// 프로그램 실행 후에 대기시간을 가진다.
    	if(getBooleanValue("KEY_BOOLEAN_POST_TIME", false)) writer.appendLine(String.format(Locale.US, "sleep(%f)", getDoubleValue("KEY_DOUBLE_POST_TIME", 0)));
    }

    /**
     * Shows the first warning when the installation is undefined. Otherwise it shows the second
     * warning when teach mode is on or the system lacks control. It then copies every stored
     * setting into the view's controls.
     */
    public void updatePreview() {
        if(!isOpen) return;
        if(!getInstallation().isDefined()) {
        	view.warningBox.setVisible(true);
        	view.warningBox2.setVisible(false);
        }
        else {
        	view.warningBox.setVisible(false);
        	view.warningBox2.setVisible(getInstallation().isTeachMode || !getInstallation().onSystemControl);
        }

    	boolean isCheckedPreTime = getBooleanValue("KEY_BOOLEAN_PRE_TIME", false);
    	boolean isCheckedPostTime = getBooleanValue("KEY_BOOLEAN_POST_TIME", false);
    	double preTime = getDoubleValue("KEY_DOUBLE_PRE_TIME", 0);
    	double postTime = getDoubleValue("KEY_DOUBLE_POST_TIME", 0);
    	view.preCb.setSelected(isCheckedPreTime);
    	view.postCb.setSelected(isCheckedPostTime);
    	view.preTf.setText(Double.toString(preTime));
    	view.postTf.setText(Double.toString(postTime));

    	boolean isReadMode = getBooleanValue("KEY_BOOLEAN_TYPE", false);
    	boolean isHigh = getBooleanValue("KEY_BOOLEAN_HIGH", false);
    	// Index 1 means HIGH and index 0 means LOW, matching the level the script waits for.
    	view.inputComboBox.setSelectedIndex((isHigh)?1:0);

    	if(isReadMode) {
    		// TEST is disabled in read mode because onClickTest returns without writing in that
    		// mode.
    		view.testBt.setEnabled(false);
    		view.inputRb.setSelected(true);
    	}
    	else {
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
     * Sends the current output levels at once, to the same register the script uses, and shows a
     * toast only when the write reports success. It returns silently when initModbus is -1 or the
     * node is in read mode, and prints any exception instead of rethrowing it.
     */
    public void onClickTest() {
    	try {
        	int initModbus = getInstallation().initModbus;
        	if(-1 == initModbus) return;

        	boolean isReadMode = getBooleanValue("KEY_BOOLEAN_TYPE", false);
        	if(isReadMode) return;

    		boolean output1 = getBooleanValue("KEY_BOOLEAN_OUTPUT_1", false);
    		boolean output2 = getBooleanValue("KEY_BOOLEAN_OUTPUT_2", false);
    		boolean output3 = getBooleanValue("KEY_BOOLEAN_OUTPUT_3", false);

			if(getInstallation().write("RO", 439,
					new ArrayList<>(Arrays.asList(output1 ? 1 : 0,
												  output2 ? 1 : 0,
												  output3 ? 1 : 0)))) {
				getInstallation().toastMessage("Message", helper.getText("TOAST_COMPLETE"), 0);
			}
    	}
    	catch(Exception e) {
    		System.out.println(e.getMessage());
    	}
    }

    public boolean getBooleanValue(String key, boolean _default) {
        return model.get(key, _default);
    }

    public void setBooleanValue(final String key, final boolean input) {
        // Passing the opposite of input as the default makes a missing key count as a change. For
        // example, with the key absent and input true, get returns false and the change is
        // recorded; an equal stored value returns without adding an undo step.
        if (model.get(key, !input) == input) return;
        // Each change is recorded as one undo step, then the view is refreshed. The refresh does
        // nothing while the view is closed.
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(key, input);
            }
        });
        updatePreview();
    }

    public void setIntegerValue(final String key, final int input) {
        // The default input + 1 always differs from input, even at Integer.MAX_VALUE where it
        // wraps to Integer.MIN_VALUE, so a missing key is always written.
        if (model.get(key, input + 1) == input) return;
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
            	model.set(key,input);
            }
        });
        updatePreview();
    }

	public int getIntegerValue(String key, int _default) {
		return model.get(key, _default);
	}

    /**
     * There is no equality check here, so every call records an undo step even when the value is
     * unchanged.
     */
    public void setDoubleValue(final String key, final double input) {
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
            	model.set(key,input);
            }
        });
        updatePreview();
    }

	public double getDoubleValue(String key, double _default) {
		return model.get(key, _default);
	}

    /**
     * The installation node is looked up on each call, so the checks in this class always read its
     * current state.
     */
    private DeltoInstallationNodeContribution getInstallation() {
        return (DeltoInstallationNodeContribution) apiProvider.getProgramAPI().getInstallationNode(
        		DeltoInstallationNodeContribution.class);
    }

}
