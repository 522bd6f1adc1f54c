/*
 * Sets three joint targets and three speeds on a device through the installation node's register
 * read/write calls, both in the generated robot script and directly from button handlers. While
 * the view is open, a timer refreshes the view from the data model once a second on the Swing
 * event thread. Setters record model changes through the undo/redo manager and then refresh the
 * view. Joint targets are held in the model as signed 16-bit values and turned back into unsigned
 * register values before each write.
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

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JTextField;

public class DeltoProgramJointNodeContribution implements ProgramNodeContribution {
	private final ProgramAPIProvider apiProvider;
	private final DeltoProgramJointNodeView view;
	private final DataModel model;
	/**
	 * Created in each openView and cancelled in closeView, so closeView relies on openView having
	 * run first.
	 */
	private Timer uiTimer;
	/**
	 * Checked by updatePreview, so timer ticks already queued when the view closes do nothing.
	 */
	private boolean isOpen = false;
	public KeyboardInputFactory keyboardInputFactory;
	public final InputValidationFactory inputValidationFactory;
	private final UndoRedoManager undoRedoManager;
	/**
	 * Model key for whether the advanced section is shown; closeView resets it so each opening
	 * starts collapsed.
	 */
	private static final String KEY_BOOLEAN_ADVANCED = "KEY_BOOLEAN_ADVANCED";
	private LocalizationHelper helper;

	public DeltoProgramJointNodeContribution(ProgramAPIProvider apiProvider, DeltoProgramJointNodeView view,
			DataModel model) {
		this.apiProvider = apiProvider;
		this.keyboardInputFactory = apiProvider.getUserInterfaceAPI().getUserInteraction()
				.getKeyboardInputFactory();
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
		view.isOn = false;
		// The daemon flag means the timer thread does not keep the JVM alive. The first run has
		// delay 0 and later runs follow every 1000 ms. Each tick hands its work to invokeLater
		// because the view's Swing components must be changed on the event dispatch thread.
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
		// This records an undo step only if the stored flag was true; its own refresh returns at
		// once because isOpen is already false.
		setBooleanValue(KEY_BOOLEAN_ADVANCED, false);
	}

	@Override
	public String getTitle() {
		return "DG-1F: Set Joint";
	}

	@Override
	public boolean isDefined() {
		if (!getInstallation().isDefined()) {
			return false;
		}
		// The node is runnable only outside teach mode, with system control on and a non-negative
		// initModbus. Every other case returns false, matching the cases where updatePreview shows
		// a warning.
		if (!getInstallation().isTeachMode && getInstallation().onSystemControl == true) {
			if (getInstallation().initModbus < 0)
				return false;
			else
				return true;
		} else {
			return false;
		}
	}

	@Override
	public void generateScript(ScriptWriter writer) {
		String xmlrpc = getInstallation().getXMLRPCVariable();
		int t1 = getIntegerValue("KEY_TARGET_JOINT_1", 0);
		// Adding 65536 turns the signed stored value back into an unsigned register value, for
		// example -1 becomes 65535 while 900 stays 900.
		if (t1 < 0)
			t1 += 65536;
		int t2 = getIntegerValue("KEY_TARGET_JOINT_2", 0);
		if (t2 < 0)
			t2 += 65536;
		int t3 = getIntegerValue("KEY_TARGET_JOINT_3", 0);
		if (t3 < 0)
			t3 += 65536;
		// Speeds are written as stored and default to 300 when the key is unset.
		int s1 = getIntegerValue("KEY_TARGET_SPEED_1", 300);
		int s2 = getIntegerValue("KEY_TARGET_SPEED_2", 300);
		int s3 = getIntegerValue("KEY_TARGET_SPEED_3", 300);

		// The 40 values start at offset 7: joints fill positions 0 to 2 and speeds positions 20 to
		// 22, the same layout onGetTargetClick reads back, with every other slot zero. If write
		// does not return True, the script shows a blocking warning popup.
		writer.appendLine(String.format(
				"if %s.write(\"RO\",7,[%d,%d,%d,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,%d,%d,%d,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0]) != True:",
				xmlrpc,t1,t2,t3,s1,s2,s3));
		writer.appendLine("popup(\"" + helper.getText("TOAST_FAIL") + "\",title=\"Warning\",warning=True,blocking=True)");
		writer.appendLine("end");
	}

	public void updatePreview() {
		if (!isOpen)
			return;

		view.setDegreeOrSpeed();

		// warningBox marks an undefined installation. warningBox2 marks teach mode or system
		// control being off.
		if (!getInstallation().isDefined()) {
			view.warningBox.setVisible(true);
			view.warningBox2.setVisible(false);
		} else {
			view.warningBox.setVisible(false);
			view.warningBox2.setVisible(getInstallation().isTeachMode || !getInstallation().onSystemControl);
		}
		view.setAdvancedVisible(getBooleanValue(KEY_BOOLEAN_ADVANCED, false));
		String[] tJoint = new String[20];
		String[] tSpeed = new String[20];

		// All 20 keys are read, and unset keys show their defaults of 0 and 300. Joints are
		// displayed in tenths, so a stored 905 shows as "90.5". Locale.US keeps the decimal point
		// a dot.
		for (int i = 0; i < 20; i++) {
			String tmpKey = String.format("KEY_TARGET_JOINT_%d", (i + 1));
			tJoint[i] = String.format(Locale.US, "%.1f", getIntegerValue(tmpKey, 0) * 0.1);
			String tmpKey2 = String.format("KEY_TARGET_SPEED_%d", (i + 1));
			tSpeed[i] = String.format("%d", getIntegerValue(tmpKey2, 300));
		}

		view.setTargetValue(tJoint, tSpeed);
	}

	public boolean getBooleanValue(String key, boolean _default) {
		return model.get(key, _default);
	}

	public void setBooleanValue(final String key, final boolean input) {
		// Reading with the default !input makes a missing key count as different, so the first set
		// always records a change. An unchanged value returns with no undo entry and no refresh.
		if (model.get(key, !input) == input) return;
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

	public void setIntegerValue(final String key, final int input) {
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				// Unsigned 16-bit register values are stored as signed
				model.set(key, input);
				// For example, 40000 is stored as -25536, while 32767 and below are kept as given.
				if (input > 32767)
					model.set(key, input - 65536);
				else
					model.set(key, input);
			}
		});
		updatePreview();
	}

	/**
	 * Both arrays are walked by the same index, so input needs at least key.length entries. All
	 * the writes form a single undo step.
	 */
	public void setIntegerArrayValue(final String[] key, final int[] input) {
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				for (int i = 0; i < key.length; i++) {
					model.set(key[i], input[i]);
					if (input[i] > 32767)
						model.set(key[i], input[i] - 65536);
					else
						model.set(key[i], input[i]);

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
			@Override
			public void executeChanges() {
				model.set(key, input);
			}
		});
		updatePreview();
	}

	public void setActiveTeachingMode(boolean isActive) {
		try {
			int initModbus = getInstallation().initModbus;
			if (initModbus == -1)
				return;
			// Enabling writes 1 to offset 2 and toasts only when the write succeeds. Disabling
			// writes 0 silently. Exceptions are printed and swallowed.
			if (isActive) {
				if (getInstallation().write("RO", 2, new ArrayList<Integer>(Arrays.asList(1))))
					getInstallation().toastMessage("Message", helper.getText("TOAST_TEACH"), 0);
			} else {
				getInstallation().write("RO", 2, new ArrayList<Integer>(Arrays.asList(0)));
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void onWriteClick() {
		try {
			int initModbus = getInstallation().initModbus;
			if (initModbus == -1)
				return;
			// Writes the pair 0, 1 from offset 0 and toasts only when write returns true.
			if (getInstallation().write("RO", 0, new ArrayList<Integer>(Arrays.asList(0, 1))))
				getInstallation().toastMessage("Message", helper.getText("TOAST_EEPROM"), 0);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Empty text toasts at level 1 and non-numeric text at level 2. Integer.valueOf accepts a
	 * sign, so "-5" is parsed as -5. Mode 0 targets offset 6 and any other mode offset 5.
	 */
	public void onSaveClick(JTextField inputTf, int mode) {
		String inputStr = inputTf.getText();
		if (inputStr.isEmpty()) {
			getInstallation().toastMessage("Message", helper.getText("TOAST_EMPTY"), 1);
			return;
		}

		int input;
		try {
			input = Integer.valueOf(inputStr);
		} catch (NumberFormatException e) {
			System.out.println(e.getMessage());
			getInstallation().toastMessage("Message", helper.getText("TOAST_FAIL"), 2);
			return;
		}
		int initModbus = getInstallation().initModbus;
		if (initModbus == -1)
			return;
		try {
			// The field is cleared only after a successful write, so the entered text is kept if
			// the write fails.
			int address = 5;
			if (mode == 0) {
				address = 6;
			}
			if (getInstallation().write("RO", address, new ArrayList<Integer>(Arrays.asList(input)))) {
				inputTf.setText("");
				getInstallation().toastMessage("Message", helper.getText("TOAST_PRESS"), 0);
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	// get actual target value
	public void onGetTargetClick() {
		int initModbus = getInstallation().initModbus;
		if (initModbus == -1)
			return;
		try {
			// The 40 values from offset 7 share the layout that generateScript writes, so indices
			// 0 to 2 are joints and 20 to 22 are speeds. A failed or short read lands in the catch
			// and shows a failure toast.
			int[] holdingRegisters = getInstallation().getXmlRpcDaemonInterface().read("RO", 7, 40);

			String[] keys = { "KEY_TARGET_JOINT_1", "KEY_TARGET_JOINT_2", "KEY_TARGET_JOINT_3", "KEY_TARGET_SPEED_1",
					"KEY_TARGET_SPEED_2", "KEY_TARGET_SPEED_3" };
			int[] values = {holdingRegisters[0], holdingRegisters[1], holdingRegisters[2],
					holdingRegisters[20], holdingRegisters[21], holdingRegisters[22] };
			setIntegerArrayValue(keys, values);

			updatePreview();

		} catch (Exception e) {
			System.out.println(e.getMessage());
			getInstallation().toastMessage("Message", helper.getText("TOAST_FAIL"), 2);
		}
	}

	// get actual motor info value
	public void onGetCurrentClick() {
		int initModbus = getInstallation().initModbus;
		if (initModbus == -1)
			return;
		try {
			// Current joint values come from input registers at offset 6, and speeds from holding
			// registers at offset 27, the speed slot of the target block. They overwrite the
			// stored targets in one undo step.
			int[] holdingRegisters = getInstallation().getXmlRpcDaemonInterface().read("RO", 27, 20);
			int[] inputRegisters = getInstallation().getXmlRpcDaemonInterface().read("RI", 6, 20);

			String[] keys = { "KEY_TARGET_JOINT_1", "KEY_TARGET_JOINT_2", "KEY_TARGET_JOINT_3", "KEY_TARGET_SPEED_1",
					"KEY_TARGET_SPEED_2", "KEY_TARGET_SPEED_3" };
			int[] values = {inputRegisters[0], inputRegisters[1], inputRegisters[2], holdingRegisters[0],
					holdingRegisters[1], holdingRegisters[2] };
			setIntegerArrayValue(keys, values);

			updatePreview();

		} catch (Exception e) {
			System.out.println(e.getMessage());
			getInstallation().toastMessage("Message", helper.getText("TOAST_ERROR"), 2);
		}
	}

	public void onSetClick() {
		try {
			int initModbus = getInstallation().initModbus;
			if (initModbus == -1)
				return;

			// Uses the same unsigned conversion and 40-value layout as generateScript, but writes
			// at once. No message is shown for either outcome of the write.
			int p1 = getIntegerValue("KEY_TARGET_JOINT_1", 0);
			if (p1 < 0)
				p1 += 65536;
			int p2 = getIntegerValue("KEY_TARGET_JOINT_2", 0);
			if (p2 < 0)
				p2 += 65536;
			int p3 = getIntegerValue("KEY_TARGET_JOINT_3", 0);
			if (p3 < 0)
				p3 += 65536;
			
			int s1 = getIntegerValue("KEY_TARGET_SPEED_1", 300);
			int s2 = getIntegerValue("KEY_TARGET_SPEED_2", 300);
			int s3 = getIntegerValue("KEY_TARGET_SPEED_3", 300);

			if (getInstallation().write("RO", 7, new ArrayList<Integer>(Arrays.asList(p1,p2,p3,0,0,0,0,0,0,0,0,0,0,0,
					0,0,0,0,0,0,s1,s2,s3,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0))))
				;
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * The installation node is looked up on every call, so each use reads its current state, such
	 * as initModbus and teach mode.
	 */
	private DeltoInstallationNodeContribution getInstallation() {
		return (DeltoInstallationNodeContribution) apiProvider.getProgramAPI()
				.getInstallationNode(DeltoInstallationNodeContribution.class);
	}
}
