/*
 * Backs a program node that holds the robot program until the gripper reports a chosen state,
 * keeping the wait type and optional delays in the node's DataModel. The view's listeners call the
 * setters, which record each change with the undo manager and then call updatePreview to push the
 * model back into the view. A one-second timer, running from openView until closeView, repeats
 * that refresh so the warnings follow the installation's status. generateScript maps the stored
 * type to a register and an expected value and emits a polling loop between optional sleeps.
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
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class DeltoProgramWaitNodeContribution implements ProgramNodeContribution
{

	private final ProgramAPIProvider apiProvider;
	private final DeltoProgramWaitNodeView view;
	private final DataModel model;
	private Timer uiTimer;
	private boolean isOpen=false;
	public KeyboardInputFactory keyboardInputFactory; // for keyboard
	public final InputValidationFactory inputValidationFactory; // for inputvalidation
	
	private final UndoRedoManager undoRedoManager;

	private static final String CONTROL_MODE = "CONTROL_MODE";

	private static final String KEY_BOOLEAN_STEP = "KEY_BOOLEAN_STEP";
	private static final String KEY_BOOLEAN_ADVANCED = "KEY_BOOLEAN_ADVANCED";
	
	private LocalizationHelper helper;

	public DeltoProgramWaitNodeContribution(ProgramAPIProvider apiProvider, 
			DeltoProgramWaitNodeView view,
			DataModel model) {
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
		view.isOn=false;
		
		// Daemon timer with no initial delay and a 1000 ms period; each tick passes updatePreview
		// to the Swing event thread through invokeLater, because the components must be touched
		// only there. A new Timer is made on every open because a cancelled one cannot be
		// scheduled again.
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
		// Cancelling stops further ticks, but a refresh may already be queued on the event thread;
		// the cleared isOpen flag makes that refresh return at once.
		uiTimer.cancel();
	}

	@Override
	public String getTitle() {
		// Uses the same type key that generateScript reads: 1 is target reached and 2 to 4 are the
		// blend states STOP, RUN and COMPLETE. Type 0, and any other value, gives the
		// motion-stopped title.
		int selectedIndex = getIntegerValue("KEY_INTEGER_TYPE", 0);
		switch(selectedIndex) {
		case 1 :
			return "DG-4F: Wait - Target Reached";
		case 2:
			return "DG-4F: Wait - Blend[STOP]";
		case 3:
			return "DG-4F: Wait - Blend[RUN]";
		case 4:
			return "DG-4F: Wait - Blend[COMPLETE]";
		default:
			return "DG-4F: Wait - Motion Stopped";
		}
	}

	@Override
	public boolean isDefined() {
		// The node is defined only when the installation is defined, is not in teach mode, is on
		// system control and has initModbus at zero or above.
		if(!getInstallation().isDefined()) {
			return false;
		}else {
			if(getInstallation().isTeachMode || !getInstallation().onSystemControl ) {
				return false;
			}else {
				if(getInstallation().initModbus>=0) {
					return true;
				}else {
					return false;
				}
			}
		}

	}

	@Override
	public void generateScript(ScriptWriter writer) {

		String xmlrpc = getInstallation().getXMLRPCVariable();
		int selectedIndex = getIntegerValue("KEY_INTEGER_TYPE", 0);
		// The defaults cover type 0, which polls register 2 until it reads 0. Type 1 polls
		// register 3 for 1, and types 2 to 4 poll register 5 for 0, 1 or 2. For example, type 3
		// (RUN) waits for register 5 to read 1.
		int address=2;
		int state=0;
		
		if (selectedIndex == 1) {

			address = 3;
			state = 1;

		} else if (selectedIndex == 2) {
			address = 5;
			state = 0;
		} else if (selectedIndex == 3) {
			address = 5;
			state = 1;
		} else if (selectedIndex == 4) {
			address = 5;
			state = 2;
		}

		boolean pre = getBooleanValue("KEY_BOOLEAN_PRE_TIME", false);
		boolean post = getBooleanValue("KEY_BOOLEAN_POST_TIME", false);

		if (pre) {
			// Locale.US keeps the decimal separator a dot under any default locale, so 0.5 is
			// written as sleep(0.500000).
			writer.appendLine(String.format(Locale.US, "sleep(%f)", getDoubleValue("KEY_DOUBLE_PRE_TIME", 0.0)));
		}

		// Poll the gripper's input register until it reports the wanted state
		writer.appendLine("while True:");

		writer.appendLine(String.format("input_reg = %s.read(\"RI\", %d, 1)", xmlrpc, address));

		// An empty read is answered with reconnect before the next try. A match breaks out before
		// the half-second sleep, so a hit is acted on without delay.
		writer.appendLine("if length(input_reg) > 0:");
		writer.appendLine(String.format("if input_reg[0] == %d:", state));
		writer.appendLine("break");
		writer.appendLine("end");
		writer.appendLine("else:");
		writer.appendLine(String.format("%s.reconnect()", xmlrpc));
		writer.appendLine("end");
		writer.appendLine("sleep(0.5)");
		writer.appendLine("end");

		if (post) {
			writer.appendLine(String.format(Locale.US, "sleep(%f)", getDoubleValue("KEY_DOUBLE_POST_TIME", 0.0)));
		}

	}
	
	public void updatePreview() {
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

		// Setting the combo index and the checkboxes below fires their listeners, which call the
		// setters with the value just read. The equality checks in setIntegerValue and
		// setBooleanValue turn those calls into returns, with no undo entry and no second refresh.
		int selectedIndex = getIntegerValue("KEY_INTEGER_TYPE", 0);
		view.rb1.setSelected(selectedIndex == 0);
		view.rb2.setSelected(selectedIndex == 1);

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
		boolean isCheckedPreTime= getBooleanValue("KEY_BOOLEAN_PRE_TIME", false);
		boolean isCheckedPostTime= getBooleanValue("KEY_BOOLEAN_POST_TIME", false);

		double preTime= getDoubleValue("KEY_DOUBLE_PRE_TIME", 0.0);
		double postTime= getDoubleValue("KEY_DOUBLE_POST_TIME", 0.0);

		view.preCb.setSelected(isCheckedPreTime);
		view.postCb.setSelected(isCheckedPostTime);
		view.preTf.setText(Double.toString(preTime));
		view.postTf.setText(Double.toString(postTime));

	}
	
	public boolean getBooleanValue(String _key, boolean _default) {
		return model.get(_key, _default);

	}
		
	public void setBooleanValue(final String key, final boolean input) {
		// Reading with !input as the default makes a missing key differ from input, so the first
		// write is recorded. Writing the value already stored is skipped.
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
		// Uses the same check, with input + 1 as the default; for Integer.MAX_VALUE that wraps to
		// Integer.MIN_VALUE, which still differs.
		if (model.get(key, input + 1) == input) return;
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				model.set(key, input);

			}
		});
		updatePreview();

	}
	
	public int getIntegerValue(String _key, int _default) {
		return model.get(_key, _default);
	}
	
	public void setDoubleValue(final String key, final double input) {
		// This setter has no equality check, so each call records an undo step even when the value
		// is unchanged.
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				model.set(key, input);

			}
		});
		
		updatePreview();
	}

	public double getDoubleValue(String _key, double _default) {
		return model.get(_key, _default);
	}
	
	private DeltoInstallationNodeContribution getInstallation() {
		return (DeltoInstallationNodeContribution) apiProvider.getProgramAPI().getInstallationNode(DeltoInstallationNodeContribution.class);
	}
}
