/*
 * Backs a program node that loads a stored recipe slot of one of four kinds (pose, gain, grasp,
 * blend) on the gripper, using the installation node's register writes. The selected kind and one
 * slot index per kind live in the DataModel. getTitle, generateScript and onSetClick all map the
 * kind to a register and read that kind's slot key. While the view is open, a one-second daemon
 * timer hands updatePreview to the Swing event thread, and the setters also call it after
 * recording a change; closeView stops the timer. The button handlers write straight to registers
 * at edit time and do nothing when initModbus is -1.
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
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JTextField;

public class DeltoProgramLoadNodeContribution implements ProgramNodeContribution {

	private final ProgramAPIProvider apiProvider;
	private final DeltoProgramLoadNodeView view;
	private final DataModel model;
	/**
	 * Created in openView and cancelled in closeView; a cancelled Timer can't be restarted, so
	 * each opening builds a new one.
	 */
	private Timer uiTimer;
	/**
	 * Gates updatePreview, so refreshes already queued on the event thread after closeView do
	 * nothing.
	 */
	private boolean isOpen = false;

	public KeyboardInputFactory keyboardInputFactory;
	public final InputValidationFactory inputValidationFactory;
	private final UndoRedoManager undoRedoManager;
	private static final String CONTROL_MODE = "CONTROL_MODE";
	private static final String KEY_BOOLEAN_STEP = "KEY_BOOLEAN_STEP";
	private static final String KEY_BOOLEAN_ADVANCED = "KEY_BOOLEAN_ADVANCED";
	private LocalizationHelper helper;

	public DeltoProgramLoadNodeContribution(ProgramAPIProvider apiProvider, DeltoProgramLoadNodeView view, DataModel model) {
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

		// A daemon thread, so the timer never keeps the JVM alive. The task runs at once and then
		// every 1000 ms, and it only posts the refresh because Swing components must be touched on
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
		// Closing always collapses the advanced section, and the reset is recorded as an undoable
		// change when the section was open.
		setBooleanValue(KEY_BOOLEAN_ADVANCED, false);
	}

	@Override
	public String getTitle() {

		int typeIndex = getIntegerValue("KEY_INTEGER_TYPE", 0);
		// An unknown kind keeps -1 here, but the default title below doesn't print it.
		int loadIndex = -1;
		switch (typeIndex) {
		case 0:
			loadIndex = getIntegerValue("KEY_INTEGER_LOAD_0", 1);
			break;
		case 1:
			loadIndex = getIntegerValue("KEY_INTEGER_LOAD_1", 1);
			break;
		case 2:
			loadIndex = getIntegerValue("KEY_INTEGER_LOAD_2", 1);
			break;
		case 3:
			loadIndex = getIntegerValue("KEY_INTEGER_LOAD_3", 1);
			break;
		default:
			break;
		}
		String title;
		switch (typeIndex) {
		case 0:
			title = String.format("DG-5F: Load - Recipe Pose #%d", loadIndex);
			break;
		case 1:
			title = String.format("DG-5F: Load - Recipe Gain #%d", loadIndex);
			break;
		case 2:
			title = String.format("DG-5F: Load - Recipe Grasp #%d", loadIndex);
			break;
		case 3:
			title = String.format("DG-5F: Load - Recipe Blend #%d", loadIndex);
			break;
		default:
			title = "DG-5F: Load Recipe";
			break;
		}
		return title;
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
		boolean checkedSignal = getBooleanValue("KEY_BOOLEAN_GRASP", true);
		int typeIndex = getIntegerValue("KEY_INTEGER_TYPE", 0);
		int loadIndex = 1;
		// Register by kind: pose 3, gain 82, grasp 293, blend 286. An unknown kind falls back to 3
		// with slot 1. The same mapping is repeated in onSetClick.
		int address = 3;
		switch (typeIndex) {
		case 0:
			loadIndex = getIntegerValue("KEY_INTEGER_LOAD_0", 1);
			address = 3;
			break;
		case 1:
			loadIndex = getIntegerValue("KEY_INTEGER_LOAD_1", 1);
			address = 82;
			break;
		case 2:
			loadIndex = getIntegerValue("KEY_INTEGER_LOAD_2", 1);
			address = 293;
			break;
		case 3:
			loadIndex = getIntegerValue("KEY_INTEGER_LOAD_3", 1);
			address = 286;
			break;
		default:
			break;
		}
		// With grasp checked, a grasp load writes two values starting at register 292, a 1
		// followed by the slot, instead of the slot alone at 293. For example, gain slot 5 emits
		// if <var>.write("RO",82,[5]) != True: followed by the popup.
		if (typeIndex == 2 && checkedSignal)
			writer.appendLine(String.format("if %s.write(\"RO\",%d,[%d, %d]) != True:", xmlrpc, 292, 1, loadIndex));
		else
			writer.appendLine(String.format("if %s.write(\"RO\",%d,[%d]) != True:", xmlrpc, address, loadIndex));
		// The popup runs only when the write doesn't return True, and it blocks the program until
		// dismissed.
		writer.appendLine("popup(\"" + helper.getText("TOAST_FAIL") + "\","
				+ "title=\"Warning\",warning=True,blocking=True)");
		writer.appendLine("end");
	}

	public void updatePreview() {

		if (!isOpen) {
			return;
		}
		// warningBox flags an undefined installation. warningBox2 shows only when the installation
		// is defined but in teach mode or off system control, so at most one box is visible.
		if (!getInstallation().isDefined()) {
			view.warningBox.setVisible(true);
			view.warningBox2.setVisible(false);
		} else {
			view.warningBox.setVisible(false);
			view.warningBox2.setVisible(getInstallation().isTeachMode || !getInstallation().onSystemControl);
		}

		int typeIndex = getIntegerValue("KEY_INTEGER_TYPE", 0);
		int loadIndex = -1;
		// Selects the kind's radio button, shows the grasp check box only for grasp and the blend
		// info label only for blend. An unknown kind leaves the buttons alone and shows -1 in
		// indexTf.
		switch (typeIndex) {
		case 0:
			view.rb1.setSelected(true);
			view.blendInfoLb.setVisible(false);
			view.graspCb.setVisible(false);
			loadIndex = getIntegerValue("KEY_INTEGER_LOAD_0", 1);
			break;
		case 1:
			view.rb2.setSelected(true);
			view.blendInfoLb.setVisible(false);
			view.graspCb.setVisible(false);
			loadIndex = getIntegerValue("KEY_INTEGER_LOAD_1", 1);
			break;
		case 2:
			view.rb3.setSelected(true);
			view.graspCb.setVisible(true);
			view.blendInfoLb.setVisible(false);
			loadIndex = getIntegerValue("KEY_INTEGER_LOAD_2", 1);
			break;
		case 3:
			view.rb4.setSelected(true);
			view.graspCb.setVisible(false);
			view.blendInfoLb.setVisible(true);
			loadIndex = getIntegerValue("KEY_INTEGER_LOAD_3", 1);
			break;
		default:
			break;
		}
		view.indexTf.setText(Integer.toString(loadIndex));
		view.setAdvancedVisible(getBooleanValue(KEY_BOOLEAN_ADVANCED, false));
		view.graspCb.setSelected(getBooleanValue("KEY_BOOLEAN_GRASP", true));

	}

	public boolean getBooleanValue(String key, boolean _default) {
		return model.get(key, _default);
	}

	public void setBooleanValue(final String key, final boolean input) {
		// Reading with the opposite value as default makes a missing key count as a change, so the
		// first set is recorded. An unchanged value returns before any undo entry or refresh.
		if (model.get(key, !input) == input) return;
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

	public void setIntegerValue(final String key, final int input) {
		// Unlike the boolean setter, this records an undo entry even when the value is unchanged.
		undoRedoManager.recordChanges(new UndoableChanges() {
			public void executeChanges() {
				model.set(key, input);
				// values above 32767 are stored as signed 16-bit
				if (input > 32767) {

					// For example, 40000 is stored as 40000 - 65536 = -25536, while 32767 and
					// negatives are stored as they are.
					model.set(key, input - 65536);
				} else {

					model.set(key, input);
				}
			}
		});
		updatePreview();
	}

	public void setIntegerArrayValue(final String[] key, final int[] input) {
		undoRedoManager.recordChanges(new UndoableChanges() {
			public void executeChanges() {
				// Exactly the first 12 entries are written in one undo entry, so both arrays need
				// at least 12 elements. Each entry gets the same 16-bit folding as
				// setIntegerValue.
				for(int i = 0; i < 12; i++) {
	
					model.set(key[i], input[i]);
					if (input[i] > 32767) {
	
						model.set(key[i], input[i] - 65536);
					} else {
	
						model.set(key[i], input[i]);
					}
				}
			}
		});
		updatePreview();
	}
	
	public String getStringValue(String key, String _default) {
		return model.get(key, _default);
	}

	public void setStringValue(final String key, final String input) {
		undoRedoManager.recordChanges(new UndoableChanges() {
			public void executeChanges() {
				model.set(key, input);       
			}
		});
		updatePreview();
	}

	/**
	 * Writes the values 0 and 1 starting at register 0 and shows a toast only when the write
	 * reports success. Exceptions are printed to the console, not shown.
	 */
	public void onWriteClick() {
		try {
			int initModbus = getInstallation().initModbus;
			if (initModbus == -1) return;

			if (getInstallation().write("RO", 0, new ArrayList<Integer>(Arrays.asList(0,1)))) {
				getInstallation().toastMessage("Message", helper.getText("TOAST_EEPROM"), 0);
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void onSaveClick(JTextField inputTf) {

		// Checks run in order: empty blend list, empty field, non-numeric text, then missing
		// Modbus setup. Each failed check ends the click without writing.
		if (view.itemCount == 0) {
			getInstallation().toastMessage("Message", helper.getText("TOAST_LENGTH_ZERO"), 1);
			return;
		}

		String inputStr = inputTf.getText();
		if (inputStr.isEmpty()) {
			getInstallation().toastMessage("Message", helper.getText("TOAST_EMPTY"), 1);
			return;
		}
		// Non-numeric text shows the failure message and nothing is written.
		int input;
		try {
			// Integer.valueOf accepts a sign, so "-3" and "+7" parse, while spaces or decimals
			// such as "1.5" throw.
			input = Integer.valueOf(inputStr);
		} catch (NumberFormatException e) {
			getInstallation().toastMessage("Message", helper.getText("TOAST_FAIL"), 2);
			return;
		}

		int initModbus = getInstallation().initModbus;
		if (initModbus == -1) return;

		try {
			// The field is cleared only after a successful write, so the text is kept when the
			// write fails.
			if (getInstallation().write("RO", 287, new ArrayList<Integer>(Arrays.asList(input)))) {
				inputTf.setText("");
				getInstallation().toastMessage("Message", helper.getText("TOAST_PRESS"), 0);
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Sends the current kind's slot at once, with the same register choice as generateScript,
	 * including the two-value write at 292 for a checked grasp. The write results are ignored, so
	 * no message is shown either way.
	 */
	public void onSetClick() {
		try {
			int initModbus = getInstallation().initModbus;
			if (initModbus == -1) return;

			boolean checkedSignal = getBooleanValue("KEY_BOOLEAN_GRASP", true);
			int typeIndex = getIntegerValue("KEY_INTEGER_TYPE", 0);
			int address = 3;
			int value = 0;
			int loadIndex = -1;
			switch (typeIndex) {
			case 0:
				address = 3;
				value = getIntegerValue("KEY_INTEGER_LOAD_0", 1);
				break;
			case 1:
				address = 82;
				value = getIntegerValue("KEY_INTEGER_LOAD_1", 1);
				break;
			case 2:
				address = 293;
				value = getIntegerValue("KEY_INTEGER_LOAD_2", 1);
				break;
			case 3:
				address = 286;
				value = getIntegerValue("KEY_INTEGER_LOAD_3", 1);
				break;
			default:
				break;
			}
			if (typeIndex == 2 && checkedSignal) {
				if (getInstallation().write("RO", 292, new ArrayList<Integer>(Arrays.asList(1, value)))) {
				}
			} else
				if (getInstallation().write("RO", address, new ArrayList<Integer>(Arrays.asList(value)))) {
				}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void onClearClick() {
		try {
			int initModbus = getInstallation().initModbus;
			if (initModbus == -1) return;

			// Writes 2 to register 288. Only on success does the local item count drop to 0 and
			// the pose, gain, wait and save inputs become editable again.
			if (getInstallation().write("RO", 288, new ArrayList<Integer>(Arrays.asList(2)))) {
				getInstallation().toastMessage("Message", helper.getText("TOAST_CLEAR"), 0);
				view.itemCount = 0;
				view.blendLb.setText(String.format("Blend List: %d item(s)",view.itemCount));
				view.poseTf.setEnabled(true);
				view.poseTf.setEditable(true);
				view.gainTf.setEditable(true);
				view.gainTf.setEnabled(true);
				view.waitTf.setEditable(true);
				view.waitTf.setEnabled(true);
				view.addBt.setEnabled(true);
				view.saveTf.setEditable(true);
				view.saveTf.setEnabled(true);
				view.saveBt.setEnabled(true);

			}

		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void onAddClick(int poseNum, int gainNum, int waitNum) {
		try {
			int initModbus = getInstallation().initModbus;
			if (initModbus == -1) return;

			// Writes pose, gain and wait as three values starting at register 289, then 1 to
			// register 288. The count goes up only when both writes succeed, so a failed second
			// write leaves the values sent but uncounted.
			if (getInstallation().write("RO", 289, new ArrayList<Integer>(Arrays.asList(poseNum, gainNum, waitNum)))) {
				if (getInstallation().write("RO",288, new ArrayList<Integer>(Arrays.asList(1)))) {
					getInstallation().toastMessage("Message", helper.getText("TOAST_ADD"), 0);
					view.itemCount++;
					view.blendLb.setText(String.format("Blend List: %d item(s)",view.itemCount));
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public KeyboardNumberInput<Double> getKeyboardGainInput() {
		KeyboardNumberInput<Double> keyboard = keyboardInputFactory.createDoubleKeypadInput();
		// Accepts -180.0 to 180.0; the matching callback stores the value in tenths.
		keyboard.setErrorValidator(inputValidationFactory.createDoubleRangeValidator(-180.0, 180.0));
		return keyboard;
	}

	public KeyboardInputCallback<Double> getCallbackForGainInput(final String key) {
		return new KeyboardInputCallback<Double>() {
			@Override
			public void onOk(Double value) {
				// The cast truncates toward zero: 12.34 becomes 123 and -0.05 becomes 0. Stored
				// values therefore range from -1800 to 1800 and never reach the 16-bit folding.
				setIntegerValue(key, (int) (value*10.0));
				updatePreview();
			}
		};
	}
	public KeyboardNumberInput<Integer> getKeyboardStepInput() {
		KeyboardNumberInput<Integer> keyboard = keyboardInputFactory.createPositiveIntegerKeypadInput();
		keyboard.setErrorValidator(inputValidationFactory.createIntegerRangeValidator(1, 3000));
		return keyboard;
	}
	public KeyboardNumberInput<Integer> getKeyboardSlotInput() {
		KeyboardNumberInput<Integer> keyboard = keyboardInputFactory.createPositiveIntegerKeypadInput();
		keyboard.setErrorValidator(inputValidationFactory.createIntegerRangeValidator(1, 30));
		return keyboard;
	}
	private DeltoInstallationNodeContribution getInstallation() {
		// Looked up on each call, so every check reads the installation node's current fields.
		return (DeltoInstallationNodeContribution) apiProvider.getProgramAPI()
				.getInstallationNode(DeltoInstallationNodeContribution.class);
	}
}
