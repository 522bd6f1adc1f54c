/*
 * Program-node logic for a gripper current-control step. It keeps an activate flag and three joint
 * currents in the node's data model, shows them in the view, and turns them into a write to
 * register 389 through the installation node. That write is emitted either as URScript on the
 * installation's XML-RPC variable or sent at once from the test button. While the view is open, a
 * daemon timer refreshes it every second on the Swing event thread, so edits, undo/redo and
 * installation state changes appear without listeners. Each setter records its change as an undo
 * step and then refreshes the view.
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

	private final ProgramAPIProvider apiProvider;
	private final DeltoProgramCurrentNodeView view;
	private final DataModel model;
	/**
	 * Created anew in each openView and cancelled in closeView, because a cancelled
	 * java.util.Timer cannot be scheduled again.
	 */
	private Timer uiTimer;		
	/**
	 * Checked by updatePreview so that a tick already queued on the event thread after closeView
	 * changes nothing.
	 */
	private boolean isOpen = false;	
	/**
	 * Public so the view can build keypads and validators from the contribution it gets through
	 * its provider.
	 */
	public KeyboardInputFactory keyboardInputFactory ;
	public InputValidationFactory inputValidationFactory;
	private final UndoRedoManager undoRedoManager ;
			
	private static final String CONTROL_MODE = "CONTROL_MODE";
	private static final String KEY_BOOLEAN_STEP = "KEY_BOOLEAN_STEP";
	private static final String KEY_BOOLEAN_ADVANCED = "KEY_BOOLEAN_ADVANCED";
	
	private LocalizationHelper helper;
	
	public DeltoProgramCurrentNodeContribution(ProgramAPIProvider apiProvider, DeltoProgramCurrentNodeView view, DataModel model) {
		this.apiProvider = apiProvider;				
		this.keyboardInputFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
		this.inputValidationFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getInputValidationFactory();	
		this.undoRedoManager = apiProvider.getProgramAPI().getUndoRedoManager();
		this.view = view;
		this.model = model;
		this.helper = new LocalizationHelper(Locale.getDefault());
	}

	@Override
	public void openView() {
		isOpen = true;
		// Daemon timer so it never keeps the JVM alive; the first tick runs at once, then one
		// every 1000 ms.
		uiTimer = new Timer(true);
		uiTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The TimerTask runs on the timer thread, but Swing components may only be changed
				// on the event dispatch thread.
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
		
		// The default of true makes a fresh node read as Activate.
		if(getBooleanValue("KEY_BOOLEAN_ACTIVATE", true)) {
			return "DG-1F: Activate Current Control";
		}
		else {
			return "DG-1F: Deactivate Current Control";
		}
		
	}

	@Override
	public boolean isDefined() {
		if(!getInstallation().isDefined()) {
			return false;
		}
		else 
		{
			// Teach mode or loss of system control leaves the node undefined even with a defined
			// installation; a negative initModbus does too.
			if(getInstallation().isTeachMode == true || getInstallation().onSystemControl == false)
				return false;		
			if(getInstallation().initModbus >= 0)
				return true;
			else 
				return false;
		}
	}

	@Override
	public void generateScript(ScriptWriter writer) {
		
		String xmlrpc = getInstallation().getXMLRPCVariable();
		boolean isActivate = getBooleanValue("KEY_BOOLEAN_ACTIVATE", true);		
		
		// Deactivate writes a single 0 to register 389; if the call does not return True, the
		// running program shows a blocking warning popup.
		if(isActivate == false)
		{
			writer.appendLine(String.format("if %s.write(\"RO\",389,[0]) != True:",xmlrpc));
			writer.appendLine("popup(\"" + helper.getText("TOAST_FAIL") +  "\",title=\"Warning\",warning=True,blocking=True)");
			writer.appendLine("end");
		}
		else 
		{
			// Negative currents are sent as unsigned 16-bit register values
			int v01 = getIntegerValue("KEY_INTEGER_CURRENT_01", 0);
			if(v01 < 0)
				v01 += 65536;
			int v02 = getIntegerValue("KEY_INTEGER_CURRENT_02", 0);
			if(v02 < 0)
				v02 += 65536;
			int v03 = getIntegerValue("KEY_INTEGER_CURRENT_03", 0);
			if(v03 < 0)
				v03 += 65536;
			int v04 = getIntegerValue("KEY_INTEGER_CURRENT_04", 0);
			
			// Activate writes 1 followed by the three currents, e.g. a current of -100 mA is sent
			// as 65436.
			writer.appendLine(String.format("if %s.write(\"RO\",389,[1, %d,%d,%d]) != True:",xmlrpc, v01, v02, v03));
			writer.appendLine("popup(\"" + helper.getText("TOAST_FAIL") +  "\",title=\"Warning\",warning=True,blocking=True)");
			writer.appendLine("end");			
		}		
	}
	
	public void updatePreview()
	{
		// Also stops work when the node is refreshed directly by a setter while closed.
		if(isOpen == false) return;
		
		if(!getInstallation().isDefined()) {
			this.view.warningBox.setVisible(true);
			this.view.warningBox2.setVisible(false);
		}
		else {
			this.view.warningBox.setVisible(false);
			// Shown under the same teach-mode and system-control conditions that make isDefined
			// return false.
			this.view.warningBox2.setVisible(getInstallation().isTeachMode || !getInstallation().onSystemControl);
		}
		
		Border border;
		boolean isActivate = getBooleanValue("KEY_BOOLEAN_ACTIVATE", true);
		// The radio selection follows the model, so an undo or redo of the flag moves the radio on
		// the next tick.
		if(isActivate)
		{
			this.view.rb1.setSelected(true);
			border = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4));
		}
		else 
		{
			this.view.rb2.setSelected(true);
			border = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4));
		}
		
		// Disabled fields also ignore presses, because the view's mouse listener checks isEnabled
		// before opening the keypad.
		this.view.currentTf01.setEnabled(isActivate);
		this.view.currentTf02.setEnabled(isActivate);
		this.view.currentTf03.setEnabled(isActivate);
		
		this.view.currentTf01.setBorder(border);
		this.view.currentTf02.setBorder(border);
		this.view.currentTf03.setBorder(border);
		
		// The fields are rewritten from the model on every tick; the keypad later parses this text
		// as its initial value.
		this.view.currentTf01.setText(Integer.toString(getIntegerValue("KEY_INTEGER_CURRENT_01", 0)));
		this.view.currentTf02.setText(Integer.toString(getIntegerValue("KEY_INTEGER_CURRENT_02", 0)));
		this.view.currentTf03.setText(Integer.toString(getIntegerValue("KEY_INTEGER_CURRENT_03", 0)));
	}
	
	/**
	 * Performs the same register write as generateScript, but immediately through the installation
	 * node, for the view's test button; it does nothing while initModbus is -1.
	 */
	public void onSetClick()
	{
		boolean isActivate = false;		
		
		try {				
			int initModbus = getInstallation().initModbus;
			if(initModbus == -1) {
				return;
			}
			
			isActivate = getBooleanValue("KEY_BOOLEAN_ACTIVATE", true);		
			
			if(isActivate == false)
			{		
				getInstallation().write( "RO", 389, new ArrayList<Integer>(Arrays.asList(0)));
			}
			else 
			{
				// Negative currents are sent as unsigned 16-bit register values
				int v01 = getIntegerValue("KEY_INTEGER_CURRENT_01", 0);
				if(v01 < 0)
					v01 += 65536;
				int v02 = getIntegerValue("KEY_INTEGER_CURRENT_02", 0);
				if(v02 < 0)
					v02 += 65536;
				int v03 = getIntegerValue("KEY_INTEGER_CURRENT_03", 0);
				if(v03 < 0)
					v03 += 65536;
				
                getInstallation().write( "RO", 389, new ArrayList<Integer>(Arrays.asList(1, v01,v02,v03)));
			}		
		}
		catch(Exception e)
		{	
			// Any failure is printed to standard output and not rethrown.
			System.out.println(e.getMessage());
		}		
	}

	// -----------------------
	// setters & getters for data model values
	// -----------------------	
	public boolean getBooleanValue(final String key, final boolean _default) {
		return this.model.get(key, _default);
	}
	
	public void setBooleanValue(final String key, final boolean input) {
		// Using !input as the default makes a missing key count as a change, so it gets stored; an
		// unchanged value records no undo step.
		if (this.model.get(key, !input) == input) return;
		// Each model change goes through recordChanges so that it forms one undo step.
		this.undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(key, input);
            }
        });
		// Refreshes at once instead of waiting up to a second for the next tick.
		updatePreview();
	}
	
	public void setIntegerValue(final String key, final int input) {
		// input + 1 as the default differs from input, so a key not yet in the model is always
		// written rather than skipped.
		if (this.model.get(key, input + 1) == input) return;
		this.undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(key, input);
            }
        });
		updatePreview();
	}
	
	public int getIntegerValue(final String key, final int _default) {
		return this.model.get(key, _default);
	}
	
	public void setDoubleValue(final String key, final double input) {
		// Unlike the boolean and integer setters, this records a step even when the value is
		// unchanged.
		this.undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(key, input);
            }
        });
		
		updatePreview();
	}
	
	public double getDoubleValue(final String key, final double _default) {
		return (double) this.model.get(key, _default);		
	}
	
    /**
     * Looked up on every call, so the current installation node's state is always read.
     */
    private DeltoInstallationNodeContribution getInstallation() {
        return (DeltoInstallationNodeContribution) this.apiProvider.getProgramAPI().getInstallationNode(DeltoInstallationNodeContribution.class);
    }
	
}
