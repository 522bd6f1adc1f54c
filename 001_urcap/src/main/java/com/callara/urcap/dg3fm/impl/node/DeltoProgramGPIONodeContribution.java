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

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Program node that either waits until input register 127 equals HI or LO, or sets three outputs
 * starting at register 439. An optional sleep can run before and after either action.
 */
public class DeltoProgramGPIONodeContribution implements ProgramNodeContribution {

	private final ProgramAPIProvider apiProvider;
	private final DeltoProgramGPIONodeView view;
	private final DataModel model;
	/**
	 * Null until openView runs, so closeView must only be called after openView.
	 */
	private Timer uiTimer; // Timer for updating UI every second

	@SuppressWarnings("unused")
	private boolean isOpen = false;

	/**
	 * Factory to manage and show default Keyboard, Numpad and Alphabet popups
	 */
	public KeyboardInputFactory keyboardInputFactory;

	public final InputValidationFactory inputValidationFactory;

	private final UndoRedoManager undoRedoManager;

	private static final String CONTROL_MODE = "CONTROL_MODE";

	private static final String KEY_BOOLEAN_STEP = "KEY_BOOLEAN_STEP";
	private static final String KEY_BOOLEAN_ADVANCED = "KEY_BOOLEAN_ADVANCED";

	private LocalizationHelper helper;

	/**
	 * Creates the contribution for the GPIO program node.
	 * 
	 * @param apiProvider gives access to the API methods.
	 * @param view        UI part of contribution
	 * @param model       data model of contribution
	 */
	public DeltoProgramGPIONodeContribution(final ProgramAPIProvider apiProvider, final DeltoProgramGPIONodeView view,
			final DataModel model) {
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
		// A daemon timer, so it never keeps the JVM alive.
		uiTimer = new Timer(true);
		uiTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Widgets are touched only on the event dispatch thread, never on the timer
				// thread.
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
		uiTimer.cancel();
	}

	/**
	 * Get view's header button title.
	 *
	 * @return string to display in header button.
	 */
	public String getTitle() {
		// KEY_BOOLEAN_TYPE true means wait-for-input mode. The default false means set-outputs
		// mode.
		boolean isReadMode = getBooleanValue("KEY_BOOLEAN_TYPE", false);
		if (isReadMode) {
			boolean isHigh = getBooleanValue("KEY_BOOLEAN_HIGH", false);
			return String.format("DG-3F-M: GPIO - Wait Input1=%s", isHigh ? "HI" : "LO");
		} else {
			boolean output1 = getBooleanValue("KEY_BOOLEAN_OUTPUT_1", false);
			boolean output2 = getBooleanValue("KEY_BOOLEAN_OUTPUT_2", false);
			boolean output3 = getBooleanValue("KEY_BOOLEAN_OUTPUT_3", false);
			return String.format("DG-3F-M: GPIO - Set Outputs [%s, %s, %s]",
					output1 ? "HI" : "LO", output2 ? "HI" : "LO", output3 ? "HI" : "LO");
		}
	}

	/**
	 * Returns true when the installation is defined, not in teach mode, under
	 * system control and Modbus has been initialized.
	 */
	public boolean isDefined() {
		if (!getInstallation().isDefined()) return false;
		if ((getInstallation().isTeachMode == true) || (getInstallation().onSystemControl == false)) {
			return false;
		}
		if (getInstallation().initModbus >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Call me by URScript generator to generate my program node code.
	 */
	public void generateScript(ScriptWriter writer) {
		String xmlrpc = getInstallation().getXMLRPCVariable();
		boolean isReadMode = getBooleanValue("KEY_BOOLEAN_TYPE", false);
		boolean pre = getBooleanValue("KEY_BOOLEAN_PRE_TIME", false);
		// Locale.US forces a decimal point whatever the default locale is. %f prints six decimals,
		// for example 1.5 gives "sleep(1.500000)".
		if (pre) {
			double preValue = getDoubleValue("KEY_DOUBLE_PRE_TIME", 0.0);
			writer.appendLine(String.format(Locale.US, "sleep(%f)", preValue));
		}
		if (isReadMode) {
			boolean isHigh = getBooleanValue("KEY_BOOLEAN_HIGH", false);
			// The emitted loop has no timeout. It reads one register every 0.5 s and leaves only
			// when the value matches. An empty read calls reconnect and the loop tries again.
			writer.appendLine("while True:"	);
			writer.appendLine(String.format("input_reg = %s.read(\"RI\", 127, 1)", xmlrpc));
			writer.appendLine("if length(input_reg) > 0:");
			// HI is compared with 1 and LO with 0, the same mapping as the combo box index.
			writer.appendLine(String.format("if input_reg[0] == %d:", isHigh ? 1 : 0));
			writer.appendLine("break");
			writer.appendLine("end");
			writer.appendLine("else:");
			writer.appendLine(String.format("%s.reconnect()", xmlrpc));
			writer.appendLine("end");
			writer.appendLine("sleep(0.5)");
			writer.appendLine("end");
		} else {
			int output1 = getBooleanValue("KEY_BOOLEAN_OUTPUT_1", false) ? 1 : 0;
			int output2 = getBooleanValue("KEY_BOOLEAN_OUTPUT_2", false) ? 1 : 0;
			int output3 = getBooleanValue("KEY_BOOLEAN_OUTPUT_3", false) ? 1 : 0;
			// Outputs 1, 2 and 3 are sent in that order, as 1 for HI and 0 for LO.
			writer.appendLine(String.format("if %s.write(\"RO\",439,[%d,%d,%d]) != True:",
					xmlrpc, output1, output2, output3));  // Write data
			writer.appendLine("popup(\"" + helper.getText("TOAST_FAIL") + "\",title=\"Warning\",warning=True,blocking=True)");
			writer.appendLine("end");
		}
		// In wait mode the post-sleep starts only after the input has matched.
		boolean post = getBooleanValue("KEY_BOOLEAN_POST_TIME", false);
		if (post) {
			double postValue = getDoubleValue("KEY_DOUBLE_POST_TIME", 0.0);
			writer.appendLine(String.format(Locale.US, "sleep(%f)", postValue));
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
		if (getInstallation().isDefined() == false) {
			view.warningBox.setVisible(true);
			view.warningBox2.setVisible(false);
		} else {
			view.warningBox.setVisible(false);
			view.warningBox2.setVisible(false);
			if ((getInstallation().isTeachMode == true) || (getInstallation().onSystemControl == false)) {
				view.warningBox2.setVisible(true);
			}
		}

		boolean isCheckedPreTime = getBooleanValue("KEY_BOOLEAN_PRE_TIME", false);
		boolean isCheckedPostTime = getBooleanValue("KEY_BOOLEAN_POST_TIME", false);
		double preTime = getDoubleValue("KEY_DOUBLE_PRE_TIME", 0.0);
		double postTime = getDoubleValue("KEY_DOUBLE_POST_TIME", 0.0);
		view.preCb.setSelected(isCheckedPreTime);
		view.postCb.setSelected(isCheckedPostTime);
		// Double.toString shows, for example, 0.0 as "0.0".
		view.preTf.setText(Double.toString(preTime));
		view.postTf.setText(Double.toString(postTime));

		boolean isReadMode = getBooleanValue("KEY_BOOLEAN_TYPE", false);
		boolean isHigh = getBooleanValue("KEY_BOOLEAN_HIGH", false);
		// Index 0 is LO and 1 is HI. The item order in the combo box must match.
		view.inputComboBox.setSelectedIndex(isHigh ? 1 : 0);
		if (isReadMode) {
			// The test button is only useful in output mode. onClickTest also returns early in
			// wait mode.
			view.testBt.setEnabled(false);
			view.inputRb.setSelected(true);
		} else {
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
	 * Writes the configured outputs directly to the gripper when in output mode.
	 */
	public void onClickTest() {
		try {
			int initModbus = getInstallation().initModbus;
			// Only -1 skips the write. Other values go ahead.
			if (initModbus == -1) {
				return;
			}
			boolean isReadMode = getBooleanValue("KEY_BOOLEAN_TYPE", false);
			if (isReadMode) {
				return;
			}
			boolean output1 = getBooleanValue("KEY_BOOLEAN_OUTPUT_1", false);
			boolean output2 = getBooleanValue("KEY_BOOLEAN_OUTPUT_2", false);
			boolean output3 = getBooleanValue("KEY_BOOLEAN_OUTPUT_3", false);
			if (getInstallation().write("RO", 439,
					new ArrayList<>(Arrays.asList(	(output1)?1:0,	(output2)?1:0,	(output3)?1:0 )))) {
				// The toast appears only when the write succeeds. A failed write gives no message.
				getInstallation().toastMessage("Message", helper.getText("TOAST_COMPLETE"), 0);
				return;
			}
		} catch (Exception e) {
			// Any exception is printed and dropped, so it never leaves the click handler.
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
	 * Update model value for given key. This value can be retrieved later by key. Key can be stored
	 * in some constants.
	 * 
	 * @param key identifier of parameter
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
	 * Update model value for given key. This value can be retrieved later by key. Key can be stored
	 * in some constants.
	 * 
	 * @param key identifier of parameter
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
	 * Update model value for given key. This value can be retrieved later by key. Key can be stored
	 * in some constants.
	 * 
	 * @param key identifier of parameter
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

	private DeltoInstallationNodeContribution getInstallation() {
		return (DeltoInstallationNodeContribution) apiProvider.getProgramAPI().getInstallationNode(DeltoInstallationNodeContribution.class);
	}

}
