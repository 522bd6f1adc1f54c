/*
 * Stores an activate flag and twenty integer current values for a program node in the DataModel,
 * and sends them to the device through the installation node contribution. While the view is open,
 * a one-second daemon timer queues updatePreview on the Swing event thread, which copies the model
 * into the view's radio buttons, text fields and warning boxes. generateScript emits a URScript
 * write to register 389 on the installation's XML-RPC variable, and onSetClick performs the same
 * write at once through the installation's write method. The setters wrap model changes in
 * undo/redo records and then refresh the view.
 */
package com.callara.urcap.dg5fm.impl.node;

import com.callara.urcap.dg5fm.impl.LocalizationHelper;
import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.undoredo.UndoableChanges;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidationFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;

import java.awt.Color;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public class DeltoProgramCurrentNodeContribution implements ProgramNodeContribution {

	/**
	 * Kept so that getInstallation can look up the installation contribution again on each call,
	 * which means every check sees that node's current state.
	 */
	private final ProgramAPIProvider apiProvider;
	private final DeltoProgramCurrentNodeView view;
	private final DataModel model;

	/**
	 * A new Timer is built on each openView because a cancelled java.util.Timer cannot be
	 * scheduled again.
	 */
	private Timer uiTimer;
	/**
	 * Read by updatePreview to ignore refreshes that were queued after closeView ran.
	 */
	private boolean isOpen = false;
	
	public  KeyboardInputFactory keyboardInputFactory;
    public  InputValidationFactory inputValidationFactory;
	
	private final UndoRedoManager undoRedoManager;
	
	private static final String CONTROL_MODE = "CONTROL_MODE";
	private static final String KEY_BOOLEAN_STEP = "KEY_BOOLEAN_STEP";
	private static final String KEY_BOOLEAN_ADVANCED = "KEY_BOOLEAN_ADVANCED";
	
	/**
	 * Resolves the popup text placed in generated scripts, using the JVM default locale read once
	 * at construction.
	 */
	private LocalizationHelper helper;

	public DeltoProgramCurrentNodeContribution(ProgramAPIProvider apiProvider, DeltoProgramCurrentNodeView view, DataModel model) {
		this.apiProvider = apiProvider;
        this.keyboardInputFactory =  apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
        this.inputValidationFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getInputValidationFactory();
        
        // Every model write in the setters goes through this manager, so each edit becomes one
        // undoable step.
        this.undoRedoManager = apiProvider.getProgramAPI().getUndoRedoManager();
        
		this.view = view;
		this.model = model;
		
		this.helper = new LocalizationHelper(Locale.getDefault());
	}

	// Once opened, begin timed updates to keep UI consistent with changes from
	// other GUI elements
	@Override
	public void openView() {
		this.isOpen = true;
		// Daemon thread, so an open view never keeps the JVM alive.
		uiTimer = new Timer(true);

		uiTimer.schedule(new TimerTask() {
			public void run() {
				// Timer ticks run on the timer thread, but Swing components may only be touched on
				// the event dispatch thread, so each tick hands updatePreview over to it.
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						updatePreview();
					}
				});
			}

		}, 0L, 1000L);
	}

	@Override
	public void closeView() {
		// Cleared before cancelling so that runnables already waiting on the event queue return
		// early in updatePreview.
		this.isOpen = false;
		uiTimer.cancel();
	}

	@Override
	public String getTitle() {
		// A missing key counts as activate, matching the default used in generateScript,
		// updatePreview and onSetClick.
		if(this.getBooleanValue("KEY_BOOLEAN_ACTIVATE", true)) {
			return "DG-5F: Activate Current Control";
		}
		else {
			return "DG-5F: Deactivate Current Control";
		}
	}

	@Override
	public boolean isDefined() {
		
		// The node stays undefined until the installation is defined, is out of teach mode, is on
		// system control and has a non-negative initModbus. updatePreview signals the first two
		// conditions with its warning boxes.
		if(!getInstallation().isDefined())
			return false;
		
		if(getInstallation().isTeachMode || !getInstallation().onSystemControl) {
			 return false;
		}
		
		if(getInstallation().initModbus < 0) {
			return false;
		}
		
		return true;
	}

	
	@Override
	public void generateScript(ScriptWriter writer) {
		// Name of the URScript XML-RPC object, spliced into each write call below.
		String xmlrpc = getInstallation().getXMLRPCVariable();
		
		final boolean isActivate = getBooleanValue("KEY_BOOLEAN_ACTIVATE", true);
		// Deactivation sends a single value 0 to register 389; a blocking warning popup runs only
		// when that write does not return True.
		if(!isActivate) {
			writer.appendLine(String.format("if %s.write(\"RO\",389,[0]) != True:", xmlrpc));
			writer.appendLine("popup(\"" + helper.getText("TOAST_FAIL") + "\",title=\"Warning\",warning=True,blocking=True)");
			writer.appendLine("end");
			return;
		}
		
		int v01 = getIntegerValue("KEY_INTEGER_CURRENT_01", 0);
		// Negative stored values are moved into the unsigned 16-bit range by adding 65536; for
		// example -1 becomes 65535 and -100 becomes 65436, while 0 to 65535 pass unchanged.
		if(v01 < 0) v01 += 65536;
		int v02 = getIntegerValue("KEY_INTEGER_CURRENT_02", 0);
		if(v02 < 0) v02 += 65536;
		int v03 = getIntegerValue("KEY_INTEGER_CURRENT_03", 0);
		if(v03 < 0) v03 += 65536;
		int v04 = getIntegerValue("KEY_INTEGER_CURRENT_04", 0);
		if(v04 < 0) v04 += 65536;
		
		int v05 = getIntegerValue("KEY_INTEGER_CURRENT_05", 0);
		if(v05 < 0) v05 += 65536;
		int v06 = getIntegerValue("KEY_INTEGER_CURRENT_06", 0);
		if(v06 < 0) v06 += 65536;
		int v07 = getIntegerValue("KEY_INTEGER_CURRENT_07", 0);
		if(v07 < 0) v07 += 65536;
		int v08 = getIntegerValue("KEY_INTEGER_CURRENT_08", 0);
		if(v08 < 0) v08 += 65536;
		
		int v09 = getIntegerValue("KEY_INTEGER_CURRENT_09", 0);
		if(v09 < 0) v09 += 65536;
		int v10 = getIntegerValue("KEY_INTEGER_CURRENT_10", 0);
		if(v10 < 0) v10 += 65536;
		int v11 = getIntegerValue("KEY_INTEGER_CURRENT_11", 0);
		if(v11 < 0) v11 += 65536;
		int v12 = getIntegerValue("KEY_INTEGER_CURRENT_12", 0);
		if(v12 < 0) v12 += 65536;
		
		int v13 = getIntegerValue("KEY_INTEGER_CURRENT_13", 0);
		if(v13 < 0) v13 += 65536;
		int v14 = getIntegerValue("KEY_INTEGER_CURRENT_14", 0);
		if(v14 < 0) v14 += 65536;
		int v15 = getIntegerValue("KEY_INTEGER_CURRENT_15", 0);
		if(v15 < 0) v15 += 65536;
		int v16 = getIntegerValue("KEY_INTEGER_CURRENT_16", 0);
		if(v16 < 0) v16 += 65536;
		
		int v17 = getIntegerValue("KEY_INTEGER_CURRENT_17", 0);
		if(v17 < 0) v17 += 65536;
		int v18 = getIntegerValue("KEY_INTEGER_CURRENT_18", 0);
		if(v18 < 0) v18 += 65536;
		int v19 = getIntegerValue("KEY_INTEGER_CURRENT_19", 0);
		if(v19 < 0) v19 += 65536;
		int v20 = getIntegerValue("KEY_INTEGER_CURRENT_20", 0);
		if(v20 < 0) v20 += 65536;
		
		// Writes 21 values to register 389: a leading 1, followed by currents 01 to 20 in key
		// order. Changing this order changes which value lands in which register.
		writer.appendLine(String.format("if %s.write(\"RO\",389,[%d, %d,%d,%d,%d, %d,%d,%d,%d, %d,%d,%d,%d, %d,%d,%d,%d, %d,%d,%d,%d ]) != True:", xmlrpc,
				1, v01,v02,v03,v04, v05,v06,v07,v08, v09,v10,v11,v12, v13,v14,v15,v16, v17,v18,v19,v20));
		// Same failure handling as the deactivate branch.
		writer.appendLine("popup(\"" + helper.getText("TOAST_FAIL") + "\",title=\"Warning\",warning=True,blocking=True)");
		writer.appendLine("end");
	}

	/**
	 * Reached from the timer and from each setter; the guard keeps it from touching the view while
	 * it is closed.
	 */
	public void updatePreview() {
		if (!isOpen)
			return;
		
		// warningBox alone shows for an undefined installation; otherwise warningBox2 shows for
		// teach mode or lack of system control, the same conditions isDefined rejects.
		if(!getInstallation().isDefined()) {
			view.warningBox.setVisible(true);
			view.warningBox2.setVisible(false);
		}
		else {
			view.warningBox.setVisible(false);
			view.warningBox2.setVisible(getInstallation().isTeachMode || !getInstallation().onSystemControl);
		}

		final boolean isActive = getBooleanValue("KEY_BOOLEAN_ACTIVATE", true);
		
		
		Border tfBorder;
		
		// Exactly one radio button is selected from the flag; the matching border is darker when
		// the fields are editable and lighter when disabled, with 4 px of horizontal padding in
		// both cases.
		if(isActive) {
			view.rb1.setSelected(true);
			tfBorder = BorderFactory.createCompoundBorder(
					 BorderFactory.createLineBorder(Color.GRAY),
					 BorderFactory.createEmptyBorder(0,4,0,4)
					 );
		}
		else {
			view.rb2.setSelected(true);
			tfBorder = BorderFactory.createCompoundBorder(
					 BorderFactory.createLineBorder(Color.LIGHT_GRAY),
					 BorderFactory.createEmptyBorder(0,4,0,4)
					 );
		}
		 
		// The current fields accept input only while activation is selected.
		view.currentTf01.setEnabled(isActive);
		view.currentTf02.setEnabled(isActive);
		view.currentTf03.setEnabled(isActive);
		view.currentTf04.setEnabled(isActive);
		view.currentTf05.setEnabled(isActive);
		view.currentTf06.setEnabled(isActive);
		view.currentTf07.setEnabled(isActive);
		view.currentTf08.setEnabled(isActive);
		view.currentTf09.setEnabled(isActive);
		view.currentTf10.setEnabled(isActive);
		view.currentTf11.setEnabled(isActive);
		view.currentTf12.setEnabled(isActive);
		view.currentTf13.setEnabled(isActive);
		view.currentTf14.setEnabled(isActive);
		view.currentTf15.setEnabled(isActive);
		view.currentTf16.setEnabled(isActive);
		view.currentTf17.setEnabled(isActive);
		view.currentTf18.setEnabled(isActive);
		view.currentTf19.setEnabled(isActive);
		view.currentTf20.setEnabled(isActive);

		view.currentTf01.setBorder(tfBorder);
		view.currentTf02.setBorder(tfBorder);
		view.currentTf03.setBorder(tfBorder);
		view.currentTf04.setBorder(tfBorder);
		view.currentTf05.setBorder(tfBorder);
		view.currentTf06.setBorder(tfBorder);
		view.currentTf07.setBorder(tfBorder);
		view.currentTf08.setBorder(tfBorder);
		view.currentTf09.setBorder(tfBorder);
		view.currentTf10.setBorder(tfBorder);
		view.currentTf11.setBorder(tfBorder);
		view.currentTf12.setBorder(tfBorder);
		view.currentTf13.setBorder(tfBorder);
		view.currentTf14.setBorder(tfBorder);
		view.currentTf15.setBorder(tfBorder);
		view.currentTf16.setBorder(tfBorder);
		view.currentTf17.setBorder(tfBorder);
		view.currentTf18.setBorder(tfBorder);
		view.currentTf19.setBorder(tfBorder);
		view.currentTf20.setBorder(tfBorder);

		// Fields show the raw stored value, so a stored -1 displays as -1 even though
		// generateScript and onSetClick send 65535.
		view.currentTf01.setText(Integer.toString(getIntegerValue("KEY_INTEGER_CURRENT_01", 0)));
		view.currentTf02.setText(Integer.toString(getIntegerValue("KEY_INTEGER_CURRENT_02", 0)));
		view.currentTf03.setText(Integer.toString(getIntegerValue("KEY_INTEGER_CURRENT_03", 0)));
		view.currentTf04.setText(Integer.toString(getIntegerValue("KEY_INTEGER_CURRENT_04", 0)));
		view.currentTf05.setText(Integer.toString(getIntegerValue("KEY_INTEGER_CURRENT_05", 0)));
		view.currentTf06.setText(Integer.toString(getIntegerValue("KEY_INTEGER_CURRENT_06", 0)));
		view.currentTf07.setText(Integer.toString(getIntegerValue("KEY_INTEGER_CURRENT_07", 0)));
		view.currentTf08.setText(Integer.toString(getIntegerValue("KEY_INTEGER_CURRENT_08", 0)));
		view.currentTf09.setText(Integer.toString(getIntegerValue("KEY_INTEGER_CURRENT_09", 0)));
		view.currentTf10.setText(Integer.toString(getIntegerValue("KEY_INTEGER_CURRENT_10", 0)));
		view.currentTf11.setText(Integer.toString(getIntegerValue("KEY_INTEGER_CURRENT_11", 0)));
		view.currentTf12.setText(Integer.toString(getIntegerValue("KEY_INTEGER_CURRENT_12", 0)));
		view.currentTf13.setText(Integer.toString(getIntegerValue("KEY_INTEGER_CURRENT_13", 0)));
		view.currentTf14.setText(Integer.toString(getIntegerValue("KEY_INTEGER_CURRENT_14", 0)));
		view.currentTf15.setText(Integer.toString(getIntegerValue("KEY_INTEGER_CURRENT_15", 0)));
		view.currentTf16.setText(Integer.toString(getIntegerValue("KEY_INTEGER_CURRENT_16", 0)));
		view.currentTf17.setText(Integer.toString(getIntegerValue("KEY_INTEGER_CURRENT_17", 0)));
		view.currentTf18.setText(Integer.toString(getIntegerValue("KEY_INTEGER_CURRENT_18", 0)));
		view.currentTf19.setText(Integer.toString(getIntegerValue("KEY_INTEGER_CURRENT_19", 0)));
		view.currentTf20.setText(Integer.toString(getIntegerValue("KEY_INTEGER_CURRENT_20", 0)));
		return;
	}
	
	public void onSetClick() {
		
		try {
			// Only -1 returns here, whereas isDefined treats any negative initModbus as undefined.
			if(getInstallation().initModbus == -1) {
				//modbus 가 열려 있지 않다면... 
				return;
			}
			
			final boolean isActivate = getBooleanValue("KEY_BOOLEAN_ACTIVATE", true);
			if(!isActivate) {
				// Sends the same single value 0 that generateScript writes when deactivating; the
				// write's boolean result changes nothing.
				if(getInstallation().write("RO",  389, new ArrayList<Integer>(Arrays.asList(0))))	{
					
				}
				return; 
			}
			int v01 = getIntegerValue("KEY_INTEGER_CURRENT_01", 0);
			// Same unsigned 16-bit wrap as in generateScript.
			if(v01 < 0) v01 += 65536;
			int v02 = getIntegerValue("KEY_INTEGER_CURRENT_02", 0);
			if(v02 < 0) v02 += 65536;
			int v03 = getIntegerValue("KEY_INTEGER_CURRENT_03", 0);
			if(v03 < 0) v03 += 65536;
			int v04 = getIntegerValue("KEY_INTEGER_CURRENT_04", 0);
			if(v04 < 0) v04 += 65536;
			
			int v05 = getIntegerValue("KEY_INTEGER_CURRENT_05", 0);
			if(v05 < 0) v05 += 65536;
			int v06 = getIntegerValue("KEY_INTEGER_CURRENT_06", 0);
			if(v06 < 0) v06 += 65536;
			int v07 = getIntegerValue("KEY_INTEGER_CURRENT_07", 0);
			if(v07 < 0) v07 += 65536;
			int v08 = getIntegerValue("KEY_INTEGER_CURRENT_08", 0);
			if(v08 < 0) v08 += 65536;
			
			int v09 = getIntegerValue("KEY_INTEGER_CURRENT_09", 0);
			if(v09 < 0) v09 += 65536;
			int v10 = getIntegerValue("KEY_INTEGER_CURRENT_10", 0);
			if(v10 < 0) v10 += 65536;
			int v11 = getIntegerValue("KEY_INTEGER_CURRENT_11", 0);
			if(v11 < 0) v11 += 65536;
			int v12 = getIntegerValue("KEY_INTEGER_CURRENT_12", 0);
			if(v12 < 0) v12 += 65536;
			
			int v13 = getIntegerValue("KEY_INTEGER_CURRENT_13", 0);
			if(v13 < 0) v13 += 65536;
			int v14 = getIntegerValue("KEY_INTEGER_CURRENT_14", 0);
			if(v14 < 0) v14 += 65536;
			int v15 = getIntegerValue("KEY_INTEGER_CURRENT_15", 0);
			if(v15 < 0) v15 += 65536;
			int v16 = getIntegerValue("KEY_INTEGER_CURRENT_16", 0);
			if(v16 < 0) v16 += 65536;
			
			int v17 = getIntegerValue("KEY_INTEGER_CURRENT_17", 0);
			if(v17 < 0) v17 += 65536;
			int v18 = getIntegerValue("KEY_INTEGER_CURRENT_18", 0);
			if(v18 < 0) v18 += 65536;
			int v19 = getIntegerValue("KEY_INTEGER_CURRENT_19", 0);
			if(v19 < 0) v19 += 65536;
			int v20 = getIntegerValue("KEY_INTEGER_CURRENT_20", 0);
			if(v20 < 0) v20 += 65536;
			
			
			// Same 21-value layout as generateScript: 1 followed by currents 01 to 20.
			if(getInstallation().write("RO",  389, new ArrayList<Integer>(Arrays.asList( 
					1, 
					v01,v02,v03,v04, v05,v06,v07,v08, v09,v10,v11,v12, v13,v14,v15,v16, v17,v18,v19,v20
					
												)))) {
				
			}
		}
		catch(Exception e) {
			// Any exception from the installation lookup or the write is reduced to its message on
			// standard output, and the click otherwise does nothing.
			System.out.println(e.getMessage());
		}
	}
	
    public boolean getBooleanValue(String key, boolean _default) {
        return model.get(key, _default);
    }
    
    public void setBooleanValue(final String key, final boolean input) {
        // The default passed to get is !input, so a missing key never equals input; the change is
        // then recorded, including the first time the key is set.
        if (model.get(key, !input) == input) return;
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(key, input);
            }

        });
        // Refreshes the view at once instead of waiting for the next timer tick; this does nothing
        // while the view is closed.
        updatePreview();
    }
    
    public void setIntegerValue(final String key, final int input) {
        // The default input + 1 always differs from input, even at Integer.MAX_VALUE where it
        // wraps to Integer.MIN_VALUE. A missing key is therefore written, and an equal stored
        // value skips both the undo record and the refresh.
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
        // Unlike the boolean and integer setters, this one records a change even when the stored
        // value already equals input.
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
		// Fetches the installation contribution by its class and casts it.
		return (DeltoInstallationNodeContribution)this.apiProvider.getProgramAPI().getInstallationNode(DeltoInstallationNodeContribution.class);
	}
}
