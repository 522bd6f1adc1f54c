/*
 * Backs a wait node. It keeps the wait type and optional delays before and after in the node's
 * DataModel. It turns them into a URScript loop that polls a register over XML-RPC, and it keeps
 * the companion view in sync. While the view is open, a timer refreshes the view once per second
 * through updatePreview, which reads the same keys that the setters write as undoable changes.
 * Node validity and the XML-RPC variable both come from the installation node.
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
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class DeltoProgramWaitNodeContribution implements ProgramNodeContribution {

	private final ProgramAPIProvider apiProvider;
	private final DeltoProgramWaitNodeView view;
	private final DataModel model;
    /**
     * Assigned only in openView, so closeView relies on openView having run first.
     */
    private Timer uiTimer;
    /**
     * Gates updatePreview, so timer ticks that are still queued after the view closes do nothing.
     */
    private boolean isOpen = false;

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
        this.undoRedoManager = apiProvider.getProgramAPI().getUndoRedoManager();
		this.view = view;
		this.model = model;

		helper = new LocalizationHelper(Locale.getDefault());
	}

    @Override
    public void openView() {
    	isOpen = true;
    	view.isOn = false;
        // A daemon timer never keeps the JVM alive. It ticks at once and then every 1000 ms, and
        // hands each tick to the event thread because updatePreview changes Swing components.
        uiTimer = new Timer(true);
        uiTimer.schedule(new TimerTask() {
            @Override
            public void run() {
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
		// Types 1 to 4 get their own titles; 0 and any other value fall through to Motion Stopped.
		int selectedIndex = getIntegerValue("KEY_INTEGER_TYPE", 0);
		switch (selectedIndex) {
			case 1: return "DG-5F: Wait - Target Reached"; // Target Reached
			case 2: return "DG-5F: Wait - Blend[STOP]"; // Blend[STOP]
			case 3: return "DG-5F: Wait - Blend[RUN]"; // Blend[RUN]
			case 4: return "DG-5F: Wait - Blend[COMPLETE]"; // Blend[COMPLETE]
			default: return "DG-5F: Wait - Motion Stopped"; // Motion Stopped
		}
	}

	@Override
	public boolean isDefined() {
        if (!getInstallation().isDefined()) return false;
        // Besides a defined installation, the node needs teach mode off, system control on and an
        // initModbus of zero or more.
        if (!getInstallation().isTeachMode && getInstallation().onSystemControl) {
        	if (getInstallation().initModbus >= 0) return true;
        }
		return false;
	}

    // The generateScript(ScriptWriter) function uses the ScriptWriter object to write URScript code to add to the program tree.
	@Override
	public void generateScript(ScriptWriter writer) {
		String xmlrpc = getInstallation().getXMLRPCVariable();
		int selectedIndex = getIntegerValue("KEY_INTEGER_TYPE", 0);
		// Type 0 and any unmapped value wait for register 2 == 0, and type 1 waits for register 3
		// == 1. Types 2, 3 and 4 wait for register 5 == 0, 1 and 2.
		int address = 2, state = 0;
		if (selectedIndex == 1) {
			address = 3; state = 1;
		} else if (selectedIndex == 2) {
			address = 5; state = 0;
		} else if (selectedIndex == 3) {
			address = 5; state = 1;
		} else if (selectedIndex == 4) {
			address = 5; state = 2;
		}

		// Locale.US keeps a dot as the decimal separator, so a time of 0.01 becomes
		// sleep(0.010000) whatever the system locale.
		if (getBooleanValue("KEY_BOOLEAN_PRE_TIME", false))
			writer.appendLine(String.format(Locale.US, "sleep(%f)", getDoubleValue("KEY_DOUBLE_PRE_TIME", 0)));

		// The emitted loop reads one register every 0.5 s. An empty result calls reconnect instead
		// of comparing, and only a matching value breaks out. For type 3 it reads read("RI", 5, 1)
		// and tests input_reg[0] == 1.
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

		if (getBooleanValue("KEY_BOOLEAN_POST_TIME", false))
			writer.appendLine(String.format(Locale.US, "sleep(%f)", getDoubleValue("KEY_DOUBLE_POST_TIME", 0)));

	}

	public void updatePreview() {

		if (!isOpen) return;

        if (!getInstallation().isDefined()) {
        	view.warningBox.setVisible(true);
        	view.warningBox2.setVisible(false);
        } else {
        	view.warningBox.setVisible(false);
        	// Shows the second warning when teach mode is on or system control is off, which are
        	// two of the conditions that isDefined rejects.
        	view.warningBox2.setVisible(getInstallation().isTeachMode || (!getInstallation().onSystemControl));
        }

        int selectedIndex = getIntegerValue("KEY_INTEGER_TYPE", 0);
    	view.rb1.setSelected(selectedIndex == 0);
    	view.rb2.setSelected(selectedIndex == 1);
		// Setting the combo can fire its item listener, which writes back the same type; the
		// equality check in setIntegerValue then drops that write.
		if (selectedIndex == 2) {
    		view.rb3.setSelected(true);
        	view.blendComboBox.setSelectedIndex(0);
		} else if (selectedIndex == 3) {
    		view.rb3.setSelected(true);
        	view.blendComboBox.setSelectedIndex(1);
		} else if (selectedIndex == 4) {
    		view.rb3.setSelected(true);
        	view.blendComboBox.setSelectedIndex(2);
		}

		boolean isCheckedPreTime = getBooleanValue("KEY_BOOLEAN_PRE_TIME", false);
		boolean isCheckedPostTime = getBooleanValue("KEY_BOOLEAN_POST_TIME", false);
		double preTime = getDoubleValue("KEY_DOUBLE_PRE_TIME", 0.0);
		double postTime = getDoubleValue("KEY_DOUBLE_POST_TIME", 0.0);

    	// These setters fire the check box listeners when the state changes. setBooleanValue then
    	// finds the stored value equal and records nothing.
    	view.preCb.setSelected(isCheckedPreTime);
    	view.postCb.setSelected(isCheckedPostTime);
    	view.preTf.setText(Double.toString(preTime));
    	view.postTf.setText(Double.toString(postTime));

	}

  
	/*
	 	DataModel Value get/set
	 */
	// Boolean Value get //
    public boolean getBooleanValue(final String key,boolean _default) {
        return this.model.get(key,_default);
    }

	// Boolean Value set // 
	public void setBooleanValue(final String key, final boolean input) {
		// The default is the opposite of input, so an absent key never matches: writing true to a
		// missing key reads false and records the change.
		if (model.get(key, !input) == input) return;
		undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(key, input);
            }
        });
		updatePreview();
	}

    // Integer Value get/set
    public void setIntegerValue(final String key, final int input) {
    	// Uses the same idea with input + 1 as the default. For Integer.MAX_VALUE that default
    	// wraps to Integer.MIN_VALUE and still differs.
    	if (model.get(key, input + 1) == input) return;
    	undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(key, input);
            }
        });
    	updatePreview();
    }
    
    public int getIntegerValue(final String key, int _default) {
        return model.get(key, _default);
    }

    public void setDoubleValue(final String key, final double input) {
    	// There is no equality check here, so every call records an undo step, even when the value
    	// is unchanged.
    	undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(key, input);
            }
        });
    	updatePreview();
    }

    public double getDoubleValue(final String key, double _default) {
        return model.get(key, _default);
    }

    private DeltoInstallationNodeContribution getInstallation(){
        // Fetched on each call, so every check sees the installation's current state.
        return apiProvider.getProgramAPI().getInstallationNode(DeltoInstallationNodeContribution.class);
    }

}
