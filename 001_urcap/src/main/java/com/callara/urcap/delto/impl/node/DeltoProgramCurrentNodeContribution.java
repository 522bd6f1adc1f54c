/*
 * Keeps an activate flag and twenty integer current values in this URCap program node's DataModel
 * and shows them in the view. It sends them to register 389 through the installation node, either
 * as URScript from generateScript or directly from onSetClick. openView starts a timer that
 * redraws the view every second on the Swing event thread, and closeView stops it. The setters
 * record each model change as one undo step through the UndoRedoManager, then redraw at once.
 * isDefined and the warning boxes both read state from the installation node.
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

import java.awt.Color;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * One instance is bound to one program node's DataModel and view; all persistent settings live in
 * the model, not in fields.
 */
public class DeltoProgramCurrentNodeContribution implements ProgramNodeContribution {
	private final ProgramAPIProvider apiProvider;
	private final DeltoProgramCurrentNodeView view;
	private final DataModel model;
    /**
     * A new Timer is created on every openView because a cancelled java.util.Timer cannot be
     * scheduled again.
     */
    private java.util.Timer uiTimer;
    /**
     * Read by updatePreview, so a refresh already queued on the event thread does nothing once
     * closeView has run.
     */
    private boolean isOpen = false;
    /**
     * Public, and fetched once in the constructor from the user interaction API, so code outside
     * this class can reach them.
     */
    public KeyboardInputFactory keyboardInputFactory;
    public InputValidationFactory inputValidationFactory;
	private final UndoRedoManager undoRedoManager;
	private static final String CONTROL_MODE = "CONTROL_MODE";
	private static final String KEY_BOOLEAN_STEP = "KEY_BOOLEAN_STEP";
	private static final String KEY_BOOLEAN_ADVANCED = "KEY_BOOLEAN_ADVANCED";
	private LocalizationHelper helper;

	public DeltoProgramCurrentNodeContribution(ProgramAPIProvider apiProvider, DeltoProgramCurrentNodeView view,
			DataModel model) {
		this.apiProvider = apiProvider;
		this.keyboardInputFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
		this.inputValidationFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getInputValidationFactory();
		this.undoRedoManager = apiProvider.getProgramAPI().getUndoRedoManager();
		this.view = view;
		this.model = model;
		// The popup text in generated scripts uses the default locale as it was when this
		// contribution was built.
		this.helper = new LocalizationHelper((Locale.getDefault()));
	}

	@Override
	public void openView() {
		isOpen = true;
		// A daemon timer, so its thread does not keep the JVM alive.
		uiTimer = new java.util.Timer(true);
		// A delay of 0 and a period of 1000 ms give one refresh at once and then one every second
		// while the view is open.
		uiTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The timer task runs on the timer thread, and Swing widgets must only be touched
				// on the event dispatch thread, so the refresh is posted there.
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
		// cancel stops future runs, but a refresh already posted may still run; the isOpen flag
		// makes it return at once.
		uiTimer.cancel();
	}

	@Override
	public String getTitle() {
		// An unset key counts as activate, so a new node shows the activate title.
		boolean isActivate = getBooleanValue("KEY_BOOLEAN_ACTIVATE", true);
		if (isActivate) {return "DG-5F: Activate Current Control";}
		else {return "DG-5F: Deactivate Current Control";}
	}

	@Override
	public boolean isDefined() {
		// The node is complete only when the installation is defined, is not in teach mode, is on
		// system control and has initModbus of 0 or more; for example, initModbus -1 gives false.
		if (!getInstallation().isDefined()) {return false;}
		else {
			if (getInstallation().isTeachMode || !getInstallation().onSystemControl) {return false;}
			else {
				if (getInstallation().initModbus >= 0) {return true;}
				else {return false;}
			}
		}
	}

	@Override
	public void generateScript(ScriptWriter writer) {
		// Name of the installation's XML-RPC variable, which the script lines below call write on.
		String xmlrpc = getInstallation().getXMLRPCVariable();
		boolean isActivate = getBooleanValue("KEY_BOOLEAN_ACTIVATE", true);
		if (!isActivate) {
			// Deactivate writes the single value 0 to register 389; if the call does not return
			// True, the script shows a blocking warning popup.
			writer.appendLine(String.format("if %s.write(\"RO\",389,[0]) != True:", xmlrpc));
			writer.appendLine("popup(\"" + helper.getText("TOAST_FAIL") + "\",title=\"Warning\",warning=True,blocking=True)");
			writer.appendLine("end");
		}
		else {
			// negative values are sent as unsigned 16-bit register values
			int v01 = getIntegerValue("KEY_INTEGER_CURRENT_01", 0); if (v01 < 0) {v01 += 65536;}
			int v02 = getIntegerValue("KEY_INTEGER_CURRENT_02", 0); if (v02 < 0) {v02 += 65536;}
			int v03 = getIntegerValue("KEY_INTEGER_CURRENT_03", 0); if (v03 < 0) {v03 += 65536;}
			int v04 = getIntegerValue("KEY_INTEGER_CURRENT_04", 0); if (v04 < 0) {v04 += 65536;}
			int v05 = getIntegerValue("KEY_INTEGER_CURRENT_05", 0); if (v05 < 0) {v05 += 65536;}
			int v06 = getIntegerValue("KEY_INTEGER_CURRENT_06", 0); if (v06 < 0) {v06 += 65536;}
			int v07 = getIntegerValue("KEY_INTEGER_CURRENT_07", 0); if (v07 < 0) {v07 += 65536;}
			int v08 = getIntegerValue("KEY_INTEGER_CURRENT_08", 0); if (v08 < 0) {v08 += 65536;}
			int v09 = getIntegerValue("KEY_INTEGER_CURRENT_09", 0); if (v09 < 0) {v09 += 65536;}
			int v10 = getIntegerValue("KEY_INTEGER_CURRENT_10", 0); if (v10 < 0) {v10 += 65536;}
			int v11 = getIntegerValue("KEY_INTEGER_CURRENT_11", 0); if (v11 < 0) {v11 += 65536;}
			int v12 = getIntegerValue("KEY_INTEGER_CURRENT_12", 0); if (v12 < 0) {v12 += 65536;}
			int v13 = getIntegerValue("KEY_INTEGER_CURRENT_13", 0); if (v13 < 0) {v13 += 65536;}
			int v14 = getIntegerValue("KEY_INTEGER_CURRENT_14", 0); if (v14 < 0) {v14 += 65536;}
			int v15 = getIntegerValue("KEY_INTEGER_CURRENT_15", 0); if (v15 < 0) {v15 += 65536;}
			int v16 = getIntegerValue("KEY_INTEGER_CURRENT_16", 0); if (v16 < 0) {v16 += 65536;}
			int v17 = getIntegerValue("KEY_INTEGER_CURRENT_17", 0); if (v17 < 0) {v17 += 65536;}
			int v18 = getIntegerValue("KEY_INTEGER_CURRENT_18", 0); if (v18 < 0) {v18 += 65536;}
			int v19 = getIntegerValue("KEY_INTEGER_CURRENT_19", 0); if (v19 < 0) {v19 += 65536;}
			int v20 = getIntegerValue("KEY_INTEGER_CURRENT_20", 0); if (v20 < 0) {v20 += 65536;}

			// The payload is 21 values, a leading 1 and then currents 01 to 20 in order, all
			// written from register 389.
			writer.appendLine(String.format("if %s.write(\"RO\",389,[1,"
					+" %d,%d,%d,%d, %d,%d,%d,%d, %d,%d,%d,%d, %d,%d,%d,%d, %d,%d,%d,%d ]) != True:", xmlrpc,
					v01,v02,v03,v04,
					v05,v06,v07,v08,
					v09,v10,v11,v12,
					v13,v14,v15,v16,
					v17,v18,v19,v20
			));
			// The warning text is the localized TOAST_FAIL entry and is placed inside the script's
			// quotes as it stands.
			writer.appendLine("popup(\"" + helper.getText("TOAST_FAIL") + "\",title=\"Warning\",warning=True,blocking=True)");
			writer.appendLine("end");
		}
	}

	/**
	 * Rebuilds every widget from the model and the installation node; it is called by the timer
	 * and after each setter.
	 */
	public void updatePreview() {
		if (!isOpen) { return; };
		// warningBox shows when the installation is not defined, and warningBox2 only when it is
		// defined but in teach mode or not on system control.
		if (!getInstallation().isDefined()) {
			view.warningBox.setVisible(true);
			view.warningBox2.setVisible(false);
		} else {
			view.warningBox.setVisible(false);
			view.warningBox2.setVisible(getInstallation().isTeachMode || !getInstallation().onSystemControl);
		}

		boolean isActivate = getBooleanValue("KEY_BOOLEAN_ACTIVATE", true);
		Border paddingBorder;
		// Active uses a gray line border and inactive a light gray one, each with 4 pixels of
		// padding left and right.
		if (isActivate) {
			view.rb1.setSelected(true);
			paddingBorder = BorderFactory.createCompoundBorder(
					BorderFactory.createLineBorder(Color.GRAY),
					BorderFactory.createEmptyBorder(0,4,0,4));
		} else {
			view.rb2.setSelected(true);
			paddingBorder = BorderFactory.createCompoundBorder(
					BorderFactory.createLineBorder(Color.LIGHT_GRAY),
					BorderFactory.createEmptyBorder(0,4,0,4));
		}
		// The current fields can be edited only while activate is selected.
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
		view.currentTf19.setEnabled(isActivate);
		view.currentTf20.setEnabled(isActivate);

		view.currentTf01.setBorder(paddingBorder);
		view.currentTf02.setBorder(paddingBorder);
		view.currentTf03.setBorder(paddingBorder);
		view.currentTf04.setBorder(paddingBorder);
		view.currentTf05.setBorder(paddingBorder);
		view.currentTf06.setBorder(paddingBorder);
		view.currentTf07.setBorder(paddingBorder);
		view.currentTf08.setBorder(paddingBorder);
		view.currentTf09.setBorder(paddingBorder);
		view.currentTf10.setBorder(paddingBorder);
		view.currentTf11.setBorder(paddingBorder);
		view.currentTf12.setBorder(paddingBorder);
		view.currentTf13.setBorder(paddingBorder);
		view.currentTf14.setBorder(paddingBorder);
		view.currentTf15.setBorder(paddingBorder);
		view.currentTf16.setBorder(paddingBorder);
		view.currentTf17.setBorder(paddingBorder);
		view.currentTf18.setBorder(paddingBorder);
		view.currentTf19.setBorder(paddingBorder);
		view.currentTf20.setBorder(paddingBorder);

		// The text is reset from the model on every refresh and shows the raw stored value, so -1
		// appears as -1, not as 65535.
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
	}

	/**
	 * Sends the same payload as generateScript at once through the installation node, rather than
	 * when the program runs.
	 */
	public void onSetClick() {
		try {
			int initModbus = getInstallation().initModbus;
			// Returns without writing when initModbus is -1.
			if (initModbus == -1){
				return;
			} else {
				boolean isActivate = getBooleanValue("KEY_BOOLEAN_ACTIVATE", true);
				if (!isActivate) {
					// Deactivate sends the single value 0, as in the generated script.
					ArrayList<Integer> writeValues = new ArrayList<>(Arrays.asList(0));
					if (getInstallation().write("RO", 389, writeValues)) {return;}
				} else {
					// negative values are sent as unsigned 16-bit register values
					int v01 = getIntegerValue("KEY_INTEGER_CURRENT_01", 0); if (v01 < 0) {v01 += 65536;}
					int v02 = getIntegerValue("KEY_INTEGER_CURRENT_02", 0); if (v02 < 0) {v02 += 65536;}
					int v03 = getIntegerValue("KEY_INTEGER_CURRENT_03", 0); if (v03 < 0) {v03 += 65536;}
					int v04 = getIntegerValue("KEY_INTEGER_CURRENT_04", 0); if (v04 < 0) {v04 += 65536;}
					int v05 = getIntegerValue("KEY_INTEGER_CURRENT_05", 0); if (v05 < 0) {v05 += 65536;}
					int v06 = getIntegerValue("KEY_INTEGER_CURRENT_06", 0); if (v06 < 0) {v06 += 65536;}
					int v07 = getIntegerValue("KEY_INTEGER_CURRENT_07", 0); if (v07 < 0) {v07 += 65536;}
					int v08 = getIntegerValue("KEY_INTEGER_CURRENT_08", 0); if (v08 < 0) {v08 += 65536;}
					int v09 = getIntegerValue("KEY_INTEGER_CURRENT_09", 0); if (v09 < 0) {v09 += 65536;}
					int v10 = getIntegerValue("KEY_INTEGER_CURRENT_10", 0); if (v10 < 0) {v10 += 65536;}
					int v11 = getIntegerValue("KEY_INTEGER_CURRENT_11", 0); if (v11 < 0) {v11 += 65536;}
					int v12 = getIntegerValue("KEY_INTEGER_CURRENT_12", 0); if (v12 < 0) {v12 += 65536;}
					int v13 = getIntegerValue("KEY_INTEGER_CURRENT_13", 0); if (v13 < 0) {v13 += 65536;}
					int v14 = getIntegerValue("KEY_INTEGER_CURRENT_14", 0); if (v14 < 0) {v14 += 65536;}
					int v15 = getIntegerValue("KEY_INTEGER_CURRENT_15", 0); if (v15 < 0) {v15 += 65536;}
					int v16 = getIntegerValue("KEY_INTEGER_CURRENT_16", 0); if (v16 < 0) {v16 += 65536;}
					int v17 = getIntegerValue("KEY_INTEGER_CURRENT_17", 0); if (v17 < 0) {v17 += 65536;}
					int v18 = getIntegerValue("KEY_INTEGER_CURRENT_18", 0); if (v18 < 0) {v18 += 65536;}
					int v19 = getIntegerValue("KEY_INTEGER_CURRENT_19", 0); if (v19 < 0) {v19 += 65536;}
					int v20 = getIntegerValue("KEY_INTEGER_CURRENT_20", 0); if (v20 < 0) {v20 += 65536;}
					// The list is 1 followed by the twenty adjusted currents, matching the order
					// of the generated script.
					ArrayList<Integer> writeValues = new ArrayList<>(Arrays.asList(
							1,v01,v02,v03,v04, v05,v06,v07,v08, v09,v10,v11,v12,
							v13,v14,v15,v16, v17,v18,v19,v20)
					);
					if (getInstallation().write("RO", 389, writeValues)) {return;}
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public boolean getBooleanValue(String key, boolean _default) {
		// model.get returns the given default when the key was never set.
		return model.get(key, _default);
	}

    public void setBooleanValue(final String key, final boolean input) {
        // Reading with !input as the default makes an unset key differ from the input, so the
        // first set is always recorded; a value equal to the stored one returns with no undo step
        // and no refresh.
        if (model.get(key, !input) == input) return;
        // recordChanges wraps model.set so that each call becomes one undo step.
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(key, input);
            }
        });
		// The refresh runs right after the change so the view shows it without waiting up to a
		// second for the timer.
		updatePreview();
    }

    public void setIntegerValue(final String key, final int input) {
        // input + 1 is a default that never equals input, so an unset key is always written; for
        // example, input 5 reads back 6 when unset, and Integer.MAX_VALUE wraps to MIN_VALUE,
        // which still differs.
        if (model.get(key, input + 1) == input) return;
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(key, input);
            }
        });
		// The view is redrawn at once after the change.
		updatePreview();
    }

    public int getIntegerValue(String key, int _default) {
        // Returns the default when the key was never set.
        return model.get(key, _default);
    }

	public void setDoubleValue(final String key, final double input) {
		// This setter has no equality check, so every call records an undo step and redraws, even
		// when the value is unchanged.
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
	 * The installation node is looked up on every call rather than cached, so each caller sees its
	 * current state.
	 */
	private DeltoInstallationNodeContribution getInstallation() {
		return (DeltoInstallationNodeContribution) apiProvider.getProgramAPI()
				.getInstallationNode(DeltoInstallationNodeContribution.class);
	}
}
