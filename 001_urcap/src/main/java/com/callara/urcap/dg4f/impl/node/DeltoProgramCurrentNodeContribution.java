/*
 * Backs a robot program node that either activates current control with eighteen stored target
 * values or deactivates it. Settings live in the node's DataModel, and the setters wrap each write
 * in an undo-redo record and then refresh the view. While the view is open, a daemon timer pushes
 * updatePreview onto the Swing event thread once per second, mirroring the model and the
 * installation's state into the view. The same register payload, [1, eighteen targets, 0, 0] or
 * just [0], is either emitted as URScript through the installation's XML-RPC variable or written
 * at once through the installation by onSetClick.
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
	 * Created anew by each openView and cancelled by closeView, so closeView relies on openView
	 * having run first.
	 */
	private Timer uiTimer;
	/**
	 * Checked by updatePreview so that a tick already queued on the event thread after closeView
	 * does nothing.
	 */
	private boolean isOpen = false;

	public KeyboardInputFactory keyboardInputFactory;
	public InputValidationFactory inputValidationFactory;
	private final UndoRedoManager undoRedoManager;

	// DataModel Keys
	private static final String CONTROL_MODE = "CONTROL_MODE";
	private static final String KEY_BOOLEAN_STEP = "KEY_BOOLEAN_STEP";
	private static final String KEY_BOOLEAN_ADVANCED = "KEY_BOOLEAN_ADVANCED";

	/**
	 * Built from the JVM default locale; it supplies the TOAST_FAIL text embedded in the generated
	 * popups.
	 */
	private LocalizationHelper helper;

	public DeltoProgramCurrentNodeContribution(ProgramAPIProvider apiProvider, DeltoProgramCurrentNodeView view,
			DataModel model) {
		this.apiProvider = apiProvider;

		this.keyboardInputFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
		this.inputValidationFactory = apiProvider.getUserInterfaceAPI().getUserInteraction()
				.getInputValidationFactory();

		this.undoRedoManager = apiProvider.getProgramAPI().getUndoRedoManager();

		this.view = view;
		this.model = model;

		helper = new LocalizationHelper(Locale.getDefault());
	}

	@Override
	public void openView() {
		isOpen = true;
		// A daemon timer, so it cannot keep the JVM alive; the first tick runs at once (delay 0)
		// and then every 1000 ms, each tick moving onto the Swing event thread through invokeLater
		// before touching view components.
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
		uiTimer.cancel();
	}

	@Override
	public String getTitle() {
		// An absent KEY_BOOLEAN_ACTIVATE counts as activate, the same default every reader of that
		// key in this class uses.
		if (getBooleanValue("KEY_BOOLEAN_ACTIVATE", true)) {
			return "DG-4F: Activate Current Control";
		} else {
			return "DG-4F: Deactivate Current Control";
		}
	}

	@Override
	public boolean isDefined() {

		// The node counts as defined only when the installation is defined, is not in teach mode,
		// is under system control and reports a non-negative initModbus; any failed check leaves
		// it undefined.
		if(!getInstallation().isDefined()){
			return false;
		}

		if(getInstallation().isTeachMode || !getInstallation().onSystemControl){
			return false;
		}
		// if not initialized
		if(getInstallation().initModbus < 0 ){
			return false;
		}

		return true;
	}

	@Override
	public void generateScript(ScriptWriter writer) {
		// The script calls write on the installation's XML-RPC variable name, so the write happens
		// when the robot program runs, not while the script is generated.
		String xmlrpc = getInstallation().getXMLRPCVariable();
		boolean isActivate = getBooleanValue("KEY_BOOLEAN_ACTIVATE", true);
		if(!isActivate){
			// Deactivate sends a single 0 to RO address 389; any result other than True raises a
			// blocking warning popup, and the method stops there.
			writer.appendLine("if "+xmlrpc+".write(\"RO\",389,[0]) != True:");
			writer.appendLine("popup(\""+helper.getText("TOAST_FAIL")+"\",title=\"Warning\",warning=True,blocking=True)");
			writer.appendLine("end");
			return;
		}

		// isActivate == True

 		//Set Target of Current
 		int v01 = getIntegerValue("KEY_INTEGER_CURRENT_01",0);
		// Each stored value is mapped to its unsigned 16-bit form before sending: -100 becomes
		// -100 + 65536 = 65436, while 0 to 65535 pass through unchanged.
		if(v01 < 0 )v01 = v01 + 65536;
		int v02 = getIntegerValue("KEY_INTEGER_CURRENT_02",0);
		if(v02 < 0 )v02 = v02 + 65536;
		int v03 = getIntegerValue("KEY_INTEGER_CURRENT_03",0);
		if(v03 < 0 )v03 = v03 + 65536;
		int v04 = getIntegerValue("KEY_INTEGER_CURRENT_04",0);
		if(v04 < 0 )v04 = v04 + 65536;
		int v05 = getIntegerValue("KEY_INTEGER_CURRENT_05",0);
		if(v05 < 0 )v05 = v05 + 65536;
		int v06 = getIntegerValue("KEY_INTEGER_CURRENT_06",0);
		if(v06 < 0 )v06 = v06 + 65536;
		int v07 = getIntegerValue("KEY_INTEGER_CURRENT_07",0);
		if(v07 < 0 )v07 = v07 + 65536;
		int v08 = getIntegerValue("KEY_INTEGER_CURRENT_08",0);
		if(v08 < 0 )v08 = v08 + 65536;
		int v09 = getIntegerValue("KEY_INTEGER_CURRENT_09",0);
		if(v09 < 0 )v09 = v09 + 65536;
		int v10 = getIntegerValue("KEY_INTEGER_CURRENT_10",0);
		if(v10 < 0 )v10 = v10 + 65536;
		int v11 = getIntegerValue("KEY_INTEGER_CURRENT_11",0);
		if(v11 < 0 )v11 = v11 + 65536;
		int v12 = getIntegerValue("KEY_INTEGER_CURRENT_12",0);
		if(v12 < 0 )v12 = v12 + 65536;
		int v13 = getIntegerValue("KEY_INTEGER_CURRENT_13",0);
		if(v13 < 0 )v13 = v13 + 65536;
		int v14 = getIntegerValue("KEY_INTEGER_CURRENT_14",0);
		if(v14 < 0 )v14 = v14 + 65536;
		int v15 = getIntegerValue("KEY_INTEGER_CURRENT_15",0);
		if(v15 < 0 )v15 = v15 + 65536;
		int v16 = getIntegerValue("KEY_INTEGER_CURRENT_16",0);
		if(v16 < 0 )v16 = v16 + 65536;
		int v17 = getIntegerValue("KEY_INTEGER_CURRENT_17",0);
		if(v17 < 0 )v17 = v17 + 65536;
		int v18 = getIntegerValue("KEY_INTEGER_CURRENT_18",0);
		if(v18 < 0 )v18 = v18 + 65536;
		// The payload has 21 entries: a leading 1 for activate, the eighteen targets in key order
		// 01 to 18, then two trailing zeros.
		writer.appendLine("if "+xmlrpc+".write(\"RO\",389,[1, "+v01+","+v02+","+v03+","+v04
		                                           +", "+v05+","+v06+","+v07+","+v08
		                                           +", "+v09+","+v10+","+v11+","+v12
		                                           +", "+v13+","+v14+","+v15+","+v16
		                                           +", "+v17+","+v18+","+0+","+0+" ]) != True:");
		writer.appendLine("popup(\""+helper.getText("TOAST_FAIL")+"\",title=\"Warning\",warning=True,blocking=True)");
		writer.appendLine("end");
	}


	/**
	 * Repaints the whole view from the model on each call; it is called by each timer tick and
	 * after every setter, and returns at once while the view is closed.
	 */
	public void updatePreview() {
		if(!isOpen){
			return;
		}

		// warningBox shows when the installation is undefined; warningBox2 shows only for a
		// defined installation that is in teach mode or off system control, matching the isDefined
		// checks.
		if(getInstallation().isDefined()){
			view.warningBox.setVisible(false);
			view.warningBox2.setVisible(getInstallation().isTeachMode || !getInstallation().onSystemControl);
		}else{
			view.warningBox.setVisible(true);
			view.warningBox2.setVisible(false);
		}

		Border emptyBorder;
		boolean isActivate = getBooleanValue("KEY_BOOLEAN_ACTIVATE", true);

		// The selected radio button and the border colour follow the activate flag: gray borders
		// when active, light gray when inactive.
		if(isActivate){
			view.rb1.setSelected(true);
			emptyBorder = BorderFactory.createCompoundBorder(
	    		BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4));
		}else{
			view.rb2.setSelected(true);
			emptyBorder = BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.LIGHT_GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4));
		}

		// Target fields can be edited only in activate mode.
		view.currentTf01.setEnabled(isActivate);
		view.currentTf02.setEnabled(isActivate);
		view.currentTf03.setEnabled(isActivate);
		view.currentTf04.setEnabled(isActivate);
		view.currentTf05.setEnabled(isActivate);
		view.currentTf06.setEnabled(isActivate);
		view.currentTf07.setEnabled(isActivate);
		view.currentTf08.setEnabled(isActivate);
		view.currentTf09.setEnabled(isActivate);
		view.currentTf10.setEnabled(isActivate);
		view.currentTf11.setEnabled(isActivate);
		view.currentTf12.setEnabled(isActivate);
		view.currentTf13.setEnabled(isActivate);
		view.currentTf14.setEnabled(isActivate);
		view.currentTf15.setEnabled(isActivate);
		view.currentTf16.setEnabled(isActivate);
		view.currentTf17.setEnabled(isActivate);
		view.currentTf18.setEnabled(isActivate);

		view.currentTf01.setBorder(emptyBorder);
		view.currentTf02.setBorder(emptyBorder);
		view.currentTf03.setBorder(emptyBorder);
		view.currentTf04.setBorder(emptyBorder);
		view.currentTf05.setBorder(emptyBorder);
		view.currentTf06.setBorder(emptyBorder);
		view.currentTf07.setBorder(emptyBorder);
		view.currentTf08.setBorder(emptyBorder);
		view.currentTf09.setBorder(emptyBorder);
		view.currentTf10.setBorder(emptyBorder);
		view.currentTf11.setBorder(emptyBorder);
		view.currentTf12.setBorder(emptyBorder);
		view.currentTf13.setBorder(emptyBorder);
		view.currentTf14.setBorder(emptyBorder);
		view.currentTf15.setBorder(emptyBorder);
		view.currentTf16.setBorder(emptyBorder);
		view.currentTf17.setBorder(emptyBorder);
		view.currentTf18.setBorder(emptyBorder);

		// Fields show the raw stored values, so a negative target appears negative here even
		// though it is sent in its unsigned form.
		view.currentTf01.setText(Integer.toString(getIntegerValue("KEY_INTEGER_CURRENT_01",0)));
		view.currentTf02.setText(Integer.toString(getIntegerValue("KEY_INTEGER_CURRENT_02",0)));
		view.currentTf03.setText(Integer.toString(getIntegerValue("KEY_INTEGER_CURRENT_03",0)));
		view.currentTf04.setText(Integer.toString(getIntegerValue("KEY_INTEGER_CURRENT_04",0)));
		view.currentTf05.setText(Integer.toString(getIntegerValue("KEY_INTEGER_CURRENT_05",0)));
		view.currentTf06.setText(Integer.toString(getIntegerValue("KEY_INTEGER_CURRENT_06",0)));
		view.currentTf07.setText(Integer.toString(getIntegerValue("KEY_INTEGER_CURRENT_07",0)));
		view.currentTf08.setText(Integer.toString(getIntegerValue("KEY_INTEGER_CURRENT_08",0)));
		view.currentTf09.setText(Integer.toString(getIntegerValue("KEY_INTEGER_CURRENT_09",0)));
		view.currentTf10.setText(Integer.toString(getIntegerValue("KEY_INTEGER_CURRENT_10",0)));
		view.currentTf11.setText(Integer.toString(getIntegerValue("KEY_INTEGER_CURRENT_11",0)));
		view.currentTf12.setText(Integer.toString(getIntegerValue("KEY_INTEGER_CURRENT_12",0)));
		view.currentTf13.setText(Integer.toString(getIntegerValue("KEY_INTEGER_CURRENT_13",0)));
		view.currentTf14.setText(Integer.toString(getIntegerValue("KEY_INTEGER_CURRENT_14",0)));
		view.currentTf15.setText(Integer.toString(getIntegerValue("KEY_INTEGER_CURRENT_15",0)));
		view.currentTf16.setText(Integer.toString(getIntegerValue("KEY_INTEGER_CURRENT_16",0)));
		view.currentTf17.setText(Integer.toString(getIntegerValue("KEY_INTEGER_CURRENT_17",0)));
		view.currentTf18.setText(Integer.toString(getIntegerValue("KEY_INTEGER_CURRENT_18",0)));
	}

	/**
	 * Applies the current settings to the hardware right away through the installation, using the
	 * same payloads that generateScript emits.
	 */
	public void onSetClick() {
		try{
			int initModbus = getInstallation().initModbus;
			// Nothing is written while initModbus is -1.
			if(initModbus == -1){
				return;
			}
			boolean isActivate = getBooleanValue("KEY_BOOLEAN_ACTIVATE", true);

			if(!isActivate){
				getInstallation().write("RO",389,new ArrayList<Integer>(Arrays.asList(0)));
				return;
			}
			// Same unsigned 16-bit mapping as in generateScript, so -1 becomes 65535.
			int v01 = getIntegerValue("KEY_INTEGER_CURRENT_01",0);
			if(v01 < 0 )v01 = v01 + 65536;
			int v02 = getIntegerValue("KEY_INTEGER_CURRENT_02",0);
			if(v02 < 0 )v02 = v02 + 65536;
			int v03 = getIntegerValue("KEY_INTEGER_CURRENT_03",0);
			if(v03 < 0 )v03 = v03 + 65536;
			int v04 = getIntegerValue("KEY_INTEGER_CURRENT_04",0);
			if(v04 < 0 )v04 = v04 + 65536;
			int v05 = getIntegerValue("KEY_INTEGER_CURRENT_05",0);
			if(v05 < 0 )v05 = v05 + 65536;
			int v06 = getIntegerValue("KEY_INTEGER_CURRENT_06",0);
			if(v06 < 0 )v06 = v06 + 65536;
			int v07 = getIntegerValue("KEY_INTEGER_CURRENT_07",0);
			if(v07 < 0 )v07 = v07 + 65536;
			int v08 = getIntegerValue("KEY_INTEGER_CURRENT_08",0);
			if(v08 < 0 )v08 = v08 + 65536;
			int v09 = getIntegerValue("KEY_INTEGER_CURRENT_09",0);
			if(v09 < 0 )v09 = v09 + 65536;
			int v10 = getIntegerValue("KEY_INTEGER_CURRENT_10",0);
			if(v10 < 0 )v10 = v10 + 65536;
			int v11 = getIntegerValue("KEY_INTEGER_CURRENT_11",0);
			if(v11 < 0 )v11 = v11 + 65536;
			int v12 = getIntegerValue("KEY_INTEGER_CURRENT_12",0);
			if(v12 < 0 )v12 = v12 + 65536;
			int v13 = getIntegerValue("KEY_INTEGER_CURRENT_13",0);
			if(v13 < 0 )v13 = v13 + 65536;
			int v14 = getIntegerValue("KEY_INTEGER_CURRENT_14",0);
			if(v14 < 0 )v14 = v14 + 65536;
			int v15 = getIntegerValue("KEY_INTEGER_CURRENT_15",0);
			if(v15 < 0 )v15 = v15 + 65536;
			int v16 = getIntegerValue("KEY_INTEGER_CURRENT_16",0);
			if(v16 < 0 )v16 = v16 + 65536;
			int v17 = getIntegerValue("KEY_INTEGER_CURRENT_17",0);
			if(v17 < 0 )v17 = v17 + 65536;
			int v18 = getIntegerValue("KEY_INTEGER_CURRENT_18",0);
			if(v18 < 0 )v18 = v18 + 65536;
			getInstallation().write("RO",389,new ArrayList<Integer>(Arrays.asList(1, v01,v02,v03,v04
			                                      	             , v05,v06,v07,v08
	                                                                , v09,v10,v11,v12
		                                                            , v13,v14,v15,v16
		                                                            , v17,v18,0,0)));
		} catch (Exception e){
			// Any exception from the installation or the model is reduced to its message on
			// standard output, and the click ends with no further effect.
			System.out.println(e.getMessage());
			return;
		}
	}

	public boolean getBooleanValue(String key, boolean _default) {
		return model.get(key, _default);
	}

	public void setBooleanValue(final String key, final boolean input) {
		// Reading with !input as the default makes a missing key look different, so a first-time
		// value is still recorded; an unchanged value skips both the undo record and the refresh.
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
		// The input + 1 default plays the same role for integers: an absent key never equals
		// input, so it is always written.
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
		// Unlike the boolean and integer setters, every call records an undo step and refreshes,
		// even when the value is unchanged.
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

	private DeltoInstallationNodeContribution getInstallation(){
		// Looks up the installation contribution on every call, so callers always see its current
		// teach-mode, system-control and initModbus state.
		return (DeltoInstallationNodeContribution) apiProvider.getProgramAPI()
				.getInstallationNode(DeltoInstallationNodeContribution.class);
	}
}
