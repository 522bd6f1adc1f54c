package com.callara.urcap.dg3fm.impl.node;

import com.callara.urcap.dg3fm.impl.LocalizationHelper;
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

/**
 * Program node that either turns current control off or turns it on with twelve per-channel
 * current values. Both happen as one write to output register 389 through the installation node.
 */
public class DeltoProgramCurrentNodeContribution implements ProgramNodeContribution {

	private final ProgramAPIProvider apiProvider;
	private final DeltoProgramCurrentNodeView view;
	private final DataModel model;
	/**
	 * Null until openView runs, so closeView must only be called after openView.
	 */
	private Timer uiTimer; // Timer for updating UI every second

	/**
	 * Set by openView and closeView. updatePreview returns early while it is false, even though
	 * the annotation marks it unused.
	 */
	@SuppressWarnings("unused")
	private boolean isOpen = false;

	/**
	 * Factory to manage and show default Keyboard, Numpad and Alphabet popups
	 */
	public KeyboardInputFactory keyboardInputFactory;

	public InputValidationFactory inputValidationFactory;

	private final UndoRedoManager undoRedoManager;

	private static final String CONTROL_MODE = "CONTROL_MODE";

	private static final String KEY_BOOLEAN_STEP = "KEY_BOOLEAN_STEP";
	private static final String KEY_BOOLEAN_ADVANCED = "KEY_BOOLEAN_ADVANCED";

	private LocalizationHelper helper;

	/**
	 * Creates the contribution for the current control program node.
	 *
	 * @param apiProvider gives access to the API methods.
	 * @param view        UI part of contribution
	 * @param model       data model of contribution
	 */
	public DeltoProgramCurrentNodeContribution(ProgramAPIProvider apiProvider, DeltoProgramCurrentNodeView view,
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

	/**
	 * Call it to open the view and start update timer
	 */
	public void openView() {
		isOpen = true;
		// A daemon timer, so a view that is never closed does not keep the JVM alive.
		uiTimer = new Timer(true);
		uiTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The timer thread must not touch Swing components, so each tick hands the refresh
				// to the event dispatch thread.
				EventQueue.invokeLater(new Runnable() {
					@Override
					public void run() {
						updatePreview();
					}
				});
			}
		}, 0, 1000);
	}

	/**
	 * Call it to close the view and stop update timer
	 */
	public void closeView() {
		isOpen = false;
		// A refresh already queued by invokeLater can still run after cancel. It then sees isOpen
		// false and does nothing.
		uiTimer.cancel();
	}

	/**
	 * Get view's header button title.
	 *
	 * @return string to display in header button.
	 */
	public String getTitle() {
		// A missing key defaults to true, so a new node means "activate". generateScript,
		// updatePreview and onSetClick use the same default and must stay in step.
		boolean flag = getBooleanValue("KEY_BOOLEAN_ACTIVATE", true);
		if (flag) {
			return "DG-3F-M: Activate Current Control";
		} else {
			return "DG-3F-M: Deactivate Current Control";
		}
	}

	/**
	 * Returns true when the installation is defined, not in teach mode, under
	 * system control and Modbus has been initialized.
	 */
	public boolean isDefined() {
		// The checks run in this order: installation defined, then not in teach mode and under
		// system control, then Modbus ready.
		if (!getInstallation().isDefined()) {
			return false;
		}
		if ((getInstallation().isTeachMode == true) || (getInstallation().onSystemControl == false)) {
			return false;
		}
		// Any non-negative initModbus counts as ready. onSetClick treats only -1 as not
		// initialised.
		if (getInstallation().initModbus >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Call me by URScript generator to generate my program node code.
	 */
	public void generateScript(ScriptWriter writer) {
		// Name of the XML-RPC object in the generated URScript. Every emitted write call goes
		// through it.
		String xmlrpc = getInstallation().getXMLRPCVariable();
		boolean isActivate = getBooleanValue("KEY_BOOLEAN_ACTIVATE", true);
		if(isActivate==false) {
			// Deactivation sends the single value 0. If the write does not return True, the robot
			// program stops on a blocking popup.
			writer.appendLine(String.format("if %s.write(\"RO\",389,[0]) != True:", xmlrpc));
			writer.appendLine("popup(\"" + helper.getText("TOAST_FAIL") + "\",title=\"Warning\",warning=True,blocking=True)");
			writer.appendLine("end");
			return;
		}else {
			// Negative values are sent as unsigned 16-bit register values
			int v01 = getIntegerValue("KEY_INTEGER_CURRENT_01",0);
			if(v01<0) {
				// Example: -100 becomes 65436, the 16-bit two's complement pattern of -100. Values
				// are not clamped, so only -32768..65535 land in 16 bits.
				v01 += 65536;
			}
			int v02 = getIntegerValue("KEY_INTEGER_CURRENT_02",0);
			if(v02<0) {
				v02 += 65536;
			}
			int v03 = getIntegerValue("KEY_INTEGER_CURRENT_03",0);
			if(v03<0) {
				v03 += 65536;
			}
			int v04 = getIntegerValue("KEY_INTEGER_CURRENT_04",0);
			if(v04<0) {
				v04 += 65536;
			}
			int v05 = getIntegerValue("KEY_INTEGER_CURRENT_05",0);
			if(v05<0) {
				v05 += 65536;
			}
			int v06 = getIntegerValue("KEY_INTEGER_CURRENT_06",0);
			if(v06<0) {
				v06 += 65536;
			}
			int v07 = getIntegerValue("KEY_INTEGER_CURRENT_07",0);
			if(v07<0) {
				v07 += 65536;
			}
			int v08 = getIntegerValue("KEY_INTEGER_CURRENT_08",0);
			if(v08<0) {
				v08 += 65536;
			}
			int v09 = getIntegerValue("KEY_INTEGER_CURRENT_09",0);
			if(v09<0) {
				v09 += 65536;
			}
			int v10 = getIntegerValue("KEY_INTEGER_CURRENT_10",0);
			if(v10<0) {
				v10 += 65536;
			}
			int v11 = getIntegerValue("KEY_INTEGER_CURRENT_11",0);
			if(v11<0) {
				v11 += 65536;
			}
			int v12 = getIntegerValue("KEY_INTEGER_CURRENT_12",0);
			if(v12<0) {
				v12 += 65536;
			}
			// Flag 1 comes first, then the twelve currents in key order 01..12. onSetClick sends
			// the same layout.
			writer.appendLine(String.format("if %s.write(\"RO\",389,[1, %d,%d,%d,%d, %d,%d,%d,%d, %d,%d,%d,%d ]) != True:",
					xmlrpc, v01,v02,v03,v04,v05,v06,v07,v08,v09,v10,v11,v12));
			writer.appendLine("popup(\"" + helper.getText("TOAST_FAIL") + "\",title=\"Warning\",warning=True,blocking=True)");
			writer.appendLine("end");
		}
	}

	/**
	 * Update view layout. Call me when data model requires refresh of layout.
	 */
	public void updatePreview() {
		// Do nothing while the view is closed
		if (!isOpen) {
			return;
		}
		// At most one warning shows: warningBox when the installation is undefined, warningBox2 in
		// teach mode or when not under system control.
		if(getInstallation().isDefined()==false) {
			view.warningBox.setVisible(true);
			view.warningBox2.setVisible(false);
		}else {
			view.warningBox.setVisible(false);
			view.warningBox2.setVisible(false);
			if ((getInstallation().isTeachMode == true) || (getInstallation().onSystemControl == false)) {
				view.warningBox2.setVisible(true);
			}
		}
		
		boolean isActivate = getBooleanValue("KEY_BOOLEAN_ACTIVATE", true);
		Border border;
		if(isActivate){
			view.rb1.setSelected(true);
			// A gray border marks editable fields. The light gray border in the other branch marks
			// disabled ones. Both keep 4 px padding left and right.
			border = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),BorderFactory.createEmptyBorder(0, 4, 0, 4));
		}else {
			view.rb2.setSelected(true);
			border = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY),BorderFactory.createEmptyBorder(0, 4, 0, 4));
		}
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
		view.currentTf01.setBorder(border);
		view.currentTf02.setBorder(border);
		view.currentTf03.setBorder(border);
		view.currentTf04.setBorder(border);
		view.currentTf05.setBorder(border);
		view.currentTf06.setBorder(border);
		view.currentTf07.setBorder(border);
		view.currentTf08.setBorder(border);
		view.currentTf09.setBorder(border);
		view.currentTf10.setBorder(border);
		view.currentTf11.setBorder(border);
		view.currentTf12.setBorder(border);
		// Text typed but not yet stored in the model is replaced on the next one-second refresh.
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
	}

	/**
	 * Writes the configured current control setting directly to the gripper.
	 */
	public void onSetClick() {
		try {
			// Only -1 skips the write. No other value is checked here.
			int initModbus = getInstallation().initModbus;
			if(initModbus==-1) {return;}
			boolean isActivate = getBooleanValue("KEY_BOOLEAN_ACTIVATE", true);
			if(isActivate == false) {
				// The write result only decides the early return. A failed write falls through
				// with no message.
				if( getInstallation().write("RO", 389, new ArrayList<>(Arrays.asList(0)))) {
					return;
				}
			}else {
				// Same negative-to-unsigned conversion as generateScript. Keep the two in step.
				int v01 = getIntegerValue("KEY_INTEGER_CURRENT_01",0);
				if(v01<0) v01 += 65536;
				int v02 = getIntegerValue("KEY_INTEGER_CURRENT_02",0);
				if(v02<0) v02 += 65536;
				int v03 = getIntegerValue("KEY_INTEGER_CURRENT_03",0);
				if(v03<0) v03 += 65536;
				int v04 = getIntegerValue("KEY_INTEGER_CURRENT_04",0);
				if(v04<0) v04 += 65536;
				int v05 = getIntegerValue("KEY_INTEGER_CURRENT_05",0);
				if(v05<0) v05 += 65536;
				int v06 = getIntegerValue("KEY_INTEGER_CURRENT_06",0);
				if(v06<0) v06 += 65536;
				int v07 = getIntegerValue("KEY_INTEGER_CURRENT_07",0);
				if(v07<0) v07 += 65536;
				int v08 = getIntegerValue("KEY_INTEGER_CURRENT_08",0);
				if(v08<0) v08 += 65536;
				int v09 = getIntegerValue("KEY_INTEGER_CURRENT_09",0);
				if(v09<0) v09 += 65536;
				int v10 = getIntegerValue("KEY_INTEGER_CURRENT_10",0);
				if(v10<0) v10 += 65536;
				int v11 = getIntegerValue("KEY_INTEGER_CURRENT_11",0);
				if(v11<0) v11 += 65536;
				int v12 = getIntegerValue("KEY_INTEGER_CURRENT_12",0);
				if(v12<0) v12 += 65536;
				if(getInstallation().write("RO", 389, 
						new ArrayList<>( Arrays.asList(1, v01,v02,v03,v04,v05,v06,v07,v08,v09,v10,v11,v12  ) ))) {
					return;
				}
			}
		}catch(Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Returns stored boolean value.
	 *
	 * @return Boolean value or value assigned as default (2nd parameter).
	 */
	public boolean getBooleanValue(String key, boolean _default) {
		return model.get(key, _default);
	}

	/**
	 * Update model value for given key. This value can be retrieved later by key.
	 * Key can be stored in some constants.
	 * 
	 * @param key   identifier of parameter
	 * @param input value to store
	 */
	public void setBooleanValue(final String key, final boolean input) {
		if (model.get(key, !input) == input) return;
		// Recording through the undo manager makes the change undoable. The view is refreshed
		// afterwards.
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				model.set(key, input);
			}
		});
		updatePreview();
	}

	/**
	 * Update model value for given key. This value can be retrieved later by key.
	 * Key can be stored in some constants.
	 * 
	 * @param key   identifier of parameter
	 * @param input value to store
	 */
	public void setIntegerValue(final String key, final int input) {
		if (model.get(key, input + 1) == input) return;
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				model.set(key, input);
			}
		});
		updatePreview();
	}

	/**
	 * Returns stored integer value.
	 *
	 * @return Integer value or value assigned as default (2nd parameter).
	 */
	public int getIntegerValue(String key, int _default) {
		return model.get(key, _default);
	}

	/**
	 * Update model value for given key. This value can be retrieved later by key.
	 * Key can be stored in some constants.
	 * 
	 * @param key   identifier of parameter
	 * @param input value to store
	 */
	public void setDoubleValue(final String key, final double input) {
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				model.set(key, input);
			}
		});
		updatePreview();
	}

	/**
	 * Returns stored double precision number.
	 *
	 * @return double value or value assigned as default (2nd parameter).
	 */
	public double getDoubleValue(String key, double _default) {
		return model.get(key, _default);
	}

	/**
	 * Looked up on every call. The cast depends on the installation node of that type being
	 * registered.
	 */
	private DeltoInstallationNodeContribution getInstallation() {
		return (DeltoInstallationNodeContribution) apiProvider.getProgramAPI().getInstallationNode(DeltoInstallationNodeContribution.class);
	}

}
