/*
 * Backs a program node that pauses the robot program until a gripper status register reaches a
 * chosen state, with optional fixed sleeps before and after. Per getTitle, KEY_INTEGER_TYPE picks
 * the condition: 0 motion stopped, 1 target reached, and 2 to 4 blend stop, run or complete.
 * generateScript turns the condition into a register and an expected value, then emits a polling
 * loop through the installation's XML-RPC variable. While the view is open, a one-second daemon
 * timer refreshes it on the Swing event thread, and the setters refresh after recording a change.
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

import java.awt.EventQueue;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class DeltoProgramWaitNodeContribution implements ProgramNodeContribution {

	private final ProgramAPIProvider apiProvider;
	private final DeltoProgramWaitNodeView view;
	private final DataModel model;
	private Timer uiTimer;
	/**
	 * Gates updatePreview, so refreshes queued after closeView do nothing.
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
		undoRedoManager = apiProvider.getProgramAPI().getUndoRedoManager();
		this.view = view;
		this.model = model;
		helper = new LocalizationHelper(Locale.getDefault());
	}

	@Override
	public void openView() {

		isOpen = true;
		view.isOn = false;

		// A daemon timer that only posts refreshes, because Swing components must be updated on
		// the event thread.
		uiTimer = new Timer(true);
		uiTimer.schedule(new TimerTask() {
			public void run() {
				EventQueue.invokeLater(new Runnable() {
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

		int selectedIndex = getIntegerValue("KEY_INTEGER_TYPE", 0);
	
		switch (selectedIndex) {
		case 1:
			return "DG-5F: Wait - Target Reached";
		case 2:
			return "DG-5F: Wait - Blend[STOP]";
		case 3:
			return "DG-5F: Wait - Blend[RUN]";
		case 4:
			return "DG-5F: Wait - Blend[COMPLETE]";
		case 0:
		default:
			return "DG-5F: Wait - Motion Stopped";
		}
	}

	@Override
	public boolean isDefined() {
		// The node counts as defined only when the installation is defined, not in teach mode,
		// under system control, and initModbus is zero or more.
		if (!getInstallation().isDefined())
			return false;

		if (getInstallation().isTeachMode || !getInstallation().onSystemControl)
			return false;
		else if (getInstallation().initModbus >= 0)
			return true;
		else
			return false;

	}

	@Override
	public void generateScript(ScriptWriter writer) {
		String xmlrpc = getInstallation().getXMLRPCVariable();
		int selectedIndex = getIntegerValue("KEY_INTEGER_TYPE", 0);
		// Mapping: 0 reads register 2 for 0, 1 reads register 3 for 1, and 2, 3, 4 read register 5
		// for 0, 1, 2. Any other index keeps register 2 and state 0.
		int address = 0x0002, state = 0;

		if (selectedIndex == 1) {
			address = 0x0003;
			state = 1;
		}
		else if (selectedIndex == 2) {
			address = 0x0005;
			state = 0;
		}
		else if (selectedIndex == 3) {
			address = 0x0005;
			state = 1;
		}
		else if (selectedIndex == 4) {
			address = 0x0005;
			state = 2;
		}


		if (getBooleanValue("KEY_BOOLEAN_PRE_TIME", false)) {
			// Locale.US keeps the decimal point a dot whatever the default locale, and %f prints
			// six decimals, so 1.5 becomes sleep(1.500000).
			writer.appendLine(String.format(Locale.US, "sleep(%f)", getDoubleValue("KEY_DOUBLE_PRE_TIME", 0)));
		}

		// poll the input register until it reports the expected state
		writer.appendLine("while True:");
		writer.appendLine(String.format("input_reg = %s.read(\"RI\", %d, 1)", xmlrpc, address));
		// An empty reply triggers a reconnect and another try. The loop has no time limit, and
		// each pass that doesn't match sleeps 0.5 s before reading again.
		writer.appendLine("if length(input_reg) > 0:");
		writer.appendLine(String.format("if input_reg[0] == %d:",state));
		writer.appendLine("break");
		writer.appendLine("end");
		writer.appendLine("else:");
		writer.appendLine(String.format("%s.reconnect()",xmlrpc));
		writer.appendLine("end");
		writer.appendLine("sleep(0.5)");
		writer.appendLine("end");

		if (getBooleanValue("KEY_BOOLEAN_POST_TIME", false)) {
			writer.appendLine(String.format(Locale.US, "sleep(%f)", getDoubleValue("KEY_DOUBLE_POST_TIME", 0)));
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

		int selectedIndex = getIntegerValue("KEY_INTEGER_TYPE", 0);

		// rb3 is set only for indices 2 to 4, and the combo box index is selectedIndex minus 2;
		// for example, 4 selects entry 2.
		view.rb1.setSelected(selectedIndex == 0);
		view.rb2.setSelected(selectedIndex == 1);

		if (selectedIndex == 2 ) {
			view.rb3.setSelected(true);
			view.blendComboBox.setSelectedIndex(0);
		}
		else if (selectedIndex == 3 ) {
			view.rb3.setSelected(true);
			view.blendComboBox.setSelectedIndex(1);
		}
		else if (selectedIndex == 4 ) {
			view.rb3.setSelected(true);
			view.blendComboBox.setSelectedIndex(2);
		}

		boolean isCheckedPreTime = getBooleanValue("KEY_BOOLEAN_PRE_TIME", false);
		boolean isCheckedPostTime = getBooleanValue("KEY_BOOLEAN_POST_TIME", false);
		double preTime = getDoubleValue("KEY_DOUBLE_PRE_TIME", 0);
		double postTime = getDoubleValue("KEY_DOUBLE_POST_TIME", 0);

		view.preCb.setSelected(isCheckedPreTime);
		view.postCb.setSelected(isCheckedPostTime);
		// The time fields are filled even when their check boxes are off, and a zero shows as 0.0.
		view.preTf.setText(Double.toString(preTime));
		view.postTf.setText(Double.toString(postTime));

	}

	public boolean getBooleanValue(String key, boolean _default) {
		return model.get(key, _default);
	}

	public void setBooleanValue(final String key, final boolean input) {
		// Reading with the opposite value as default makes a missing key count as a change. An
		// equal value returns without an undo entry or refresh.
		if (model.get(key, !input) == input) return;
		undoRedoManager.recordChanges(new UndoableChanges() {
			public void executeChanges() {
				model.set(key, input);
			}
		});
		updatePreview();
	}

	public void setIntegerValue(final String key, final int input) {
		// input + 1 is a default that can't equal input, so a missing key is always recorded,
		// while an unchanged value returns early.
		if (model.get(key, input + 1) == input) return;
		undoRedoManager.recordChanges(new UndoableChanges() {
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
		// Records an undo entry even when the value is unchanged.
		undoRedoManager.recordChanges(new UndoableChanges() {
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
		return (DeltoInstallationNodeContribution) apiProvider.getProgramAPI()
				.getInstallationNode(DeltoInstallationNodeContribution.class);
	}

}
