/*
 * Edits, shows and sends six DG-2F joint targets and six speeds kept in the node's data model,
 * plus a flag for the advanced section. Joint values are held as signed 16-bit numbers and sent as
 * unsigned register values. In the block at RO 7, joints sit at offsets 0-5 and speeds at 20-25.
 * While the view is open, a one-second timer refreshes it from the model and from the installation
 * node. The button handlers work through the installation node: they write single values to RO 2,
 * RO 0, RO 5 or RO 6, and the reads refill the model in one undo step.
 */
package com.callara.urcap.dg2f.impl.node;

import com.callara.urcap.dg2f.impl.LocalizationHelper;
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

/**
 * Program node that sets the six DG-2F joint targets and speeds. Joints are kept in tenths of a
 * degree under KEY_TARGET_JOINT_1..6 and speeds under KEY_TARGET_SPEED_1..6.
 */
public class DeltoProgramJointNodeContribution implements ProgramNodeContribution {

	private final ProgramAPIProvider apiProvider;
	private final DeltoProgramJointNodeView view;
	private final DataModel model;
	/**
	 * Null until the first openView, so closeView expects openView to have run before it.
	 */
	private Timer uiTimer;
	private boolean isOpen = false;

	public KeyboardInputFactory keyboardInputFactory;
	public final InputValidationFactory inputValidationFactory;
	private final UndoRedoManager undoRedoManager;

	private static final String KEY_BOOLEAN_ADVANCED = "KEY_BOOLEAN_ADVANCED";

	private LocalizationHelper helper;

	public DeltoProgramJointNodeContribution(ProgramAPIProvider apiProvider,
			DeltoProgramJointNodeView view, DataModel model) {

		this.apiProvider = apiProvider;
		this.keyboardInputFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
		this.inputValidationFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getInputValidationFactory();
		this.undoRedoManager = apiProvider.getProgramAPI().getUndoRedoManager();

		this.view = view;
		this.model = model;
		helper = new LocalizationHelper(Locale.getDefault());
	}

	@Override
	public void openView() {
		isOpen = true;
		// Reset to false on both open and close, so its value never carries over between openings.
		view.isOn = false;

		// A new daemon timer on every open, because closeView cancels it. Each tick is handed to
		// the Swing event thread.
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
		// isOpen is cleared first, so the updatePreview triggered by setBooleanValue returns early.
		isOpen = false;
		view.isOn = false;
		uiTimer.cancel();
		setBooleanValue(KEY_BOOLEAN_ADVANCED, false);
	}

	@Override
	public String getTitle() {
		return "DG-2F: Set Joint";
	}

	@Override
	public boolean isDefined() {
		// All four must hold: the installation is defined, it is not in teach mode, it is on
		// system control, and initModbus is zero or above.
		if (getInstallation().isDefined() == false) return false;
		if (getInstallation().isTeachMode == true) return false;
		if (getInstallation().onSystemControl == false) return false;
		if (getInstallation().initModbus < 0) return false;

		return true;
	}

	@Override
	public void generateScript(ScriptWriter writer) {
		String xmlrpc = getInstallation().getXMLRPCVariable();

		// negative joint values are sent as unsigned 16-bit register values
		int t1 = getIntegerValue("KEY_TARGET_JOINT_1", 0);
		// Example: a stored -150 (minus 15.0 degrees) is sent as 65386, while values from 0 to
		// 32767 pass unchanged.
		if (t1 < 0) t1 = t1 + 0x10000;
		int t2 = getIntegerValue("KEY_TARGET_JOINT_2", 0);
		if (t2 < 0) t2 = t2 + 0x10000;
		int t3 = getIntegerValue("KEY_TARGET_JOINT_3", 0);
		if (t3 < 0) t3 = t3 + 0x10000;
		int t4 = getIntegerValue("KEY_TARGET_JOINT_4", 0);
		if (t4 < 0) t4 = t4 + 0x10000;
		int t5 = getIntegerValue("KEY_TARGET_JOINT_5", 0);
		if (t5 < 0) t5 = t5 + 0x10000;
		int t6 = getIntegerValue("KEY_TARGET_JOINT_6", 0);
		if (t6 < 0) t6 = t6 + 0x10000;
		// Speeds are sent as stored, with 300 when a key is missing.
		int s1 = getIntegerValue("KEY_TARGET_SPEED_1", 300);
		int s2 = getIntegerValue("KEY_TARGET_SPEED_2", 300);
		int s3 = getIntegerValue("KEY_TARGET_SPEED_3", 300);
		int s4 = getIntegerValue("KEY_TARGET_SPEED_4", 300);
		int s5 = getIntegerValue("KEY_TARGET_SPEED_5", 300);
		int s6 = getIntegerValue("KEY_TARGET_SPEED_6", 300);
		// Writes the 40-register block starting at RO 7: joints at offsets 0-5 and speeds at
		// 20-25, every other slot zero. onGetTargetClick reads and onSetClick writes the same
		// layout.
		writer.appendLine(String.format("if %s.write(\"RO\",7,[%d,%d,%d,%d,%d,%d,0,0,0,0,0,0,0,0,0,0,0,0,0,0,"
				+ "%d,%d,%d,%d,%d,%d,0,0,0,0,0,0,0,0,0,0,0,0,0,0]) != True:",
				xmlrpc, t1, t2, t3, t4, t5, t6, s1, s2, s3, s4, s5, s6));

		// The popup text is resolved in the default locale when the script is generated, and the
		// program waits at the popup until it is dismissed.
		writer.appendLine("popup(\""+helper.getText("TOAST_FAIL")+"\",title=\"Warning\",warning=True,blocking=True)");
		writer.appendLine("end");
	}

	public void updatePreview() {
		// The timer and the setters call this; it does nothing while the view is closed.
		if(isOpen==false) return;
		view.setDegreeOrSpeed();

		if (getInstallation().isDefined()==false) {
			view.warningBox.setVisible(true);
			view.warningBox2.setVisible(false);
		}
		else {
			view.warningBox.setVisible(false);
			view.warningBox2.setVisible(getInstallation().isTeachMode || !getInstallation().onSystemControl);
		}

		view.setAdvancedVisible(getBooleanValue(KEY_BOOLEAN_ADVANCED, false));

		String[] tJoint = new String[6];
		String[] tSpeed = new String[6];
		for (int i=0; i<6; i++) {
			String tmpKey = String.format("KEY_TARGET_JOINT_%d", i+1);
			// Locale.US keeps the dot whatever the default locale: a stored -150 shows as -15.0
			// and 905 shows as 90.5.
			tJoint[i] = String.format(Locale.US, "%.1f", getIntegerValue(tmpKey, 0) * 0.1);
			String tmpKey2 = String.format("KEY_TARGET_SPEED_%d", i+1);
			// Speeds show as plain integers, or 300 when unset.
			tSpeed[i] = String.format("%d", getIntegerValue(tmpKey2, 300));
		}
		view.setTargetValue(tJoint, tSpeed);
	}


	public boolean getBooleanValue(String key, boolean _default) {
		return model.get(key, _default);
	}
	public void setBooleanValue(final String key, final boolean input) {
		// The default is !input, so a missing key is stored; an equal stored value returns without
		// an undo entry or a refresh.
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
		// Unlike setBooleanValue, this has no equality check, so every call adds an undo step and
		// a refresh, even when the value is unchanged.
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				// store register values as signed 16-bit
				if (input > 32767) model.set(key, input - 65536);
				else model.set(key, input);
			}
		});
		updatePreview();
	}
	public void setIntegerArrayValue(final String[] key, final int[] input) {
		// Precondition: input has at least key.length entries, matched to key by index. All keys
		// change in one undo step, and the signed conversion applies to speeds as well as joints.
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				// Raw registers above 32767 are stored as negative values, e.g. 65521 becomes -15.
				for (int i = 0; i < key.length; i++) {
					if (input[i] > 32767) model.set(key[i], input[i] - 65536);
					else model.set(key[i], input[i]);
				}
			}
		});
		updatePreview();
	}

	/////////////////////////////////////////////
	// Press Functions
	/////////////////////////////////////////////
	public void setActiveTeachingMode(boolean isActive) {
		try {
			int initModbus = getInstallation().initModbus;
			// Only an initModbus of exactly -1 stops the call.
			if (initModbus == -1) return;

			if (isActive == true) {
				// Activation writes 1 to RO 2 and shows TOAST_TEACH when the write reports true;
				// deactivation writes 0 and shows no message either way.
				if (getInstallation().write("RO", 2, new ArrayList<Integer>(Arrays.asList(1)))) {
					getInstallation().toastMessage("Message", helper.getText("TOAST_TEACH"), 0);
				}
			}
			else {
				getInstallation().write("RO", 2, new ArrayList<Integer>(Arrays.asList(0)));
			}
		}
		catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
	}

	public void onWriteClick() {
		try {
			int initModbus = getInstallation().initModbus;
			if (initModbus == -1) return;

			// Writes 0 to RO 0 and 1 to RO 1 in one call; exceptions are only printed.
			if (getInstallation().write("RO", 0, new ArrayList<Integer>(Arrays.asList(0, 1)))) {
				getInstallation().toastMessage("Message", helper.getText("TOAST_EEPROM"), 0);
			}
		}
		catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
	}

	public void onSaveClick(JTextField inputTf, int mode) {
		String inputStr = inputTf.getText();
		if (inputStr.isEmpty()) {
			getInstallation().toastMessage("Message", helper.getText("TOAST_EMPTY"), 1);
			return;
		}

		int input;
		try {
			// Accepts an optional sign; text such as 1.5, or a value beyond int range, shows
			// TOAST_FAIL.
			input = Integer.valueOf(inputStr);
		} catch (NumberFormatException e) {
			getInstallation().toastMessage("Message", helper.getText("TOAST_FAIL"), 2);
			return;
		}
		int initModbus = getInstallation().initModbus;
		if (initModbus == -1) return;

		try {
			// Mode 0 (target) writes to RO 6, any other mode (current) to RO 5.
			int address = 5;
			if (mode == 0) address = 6;

			// Cleared only after a successful write, so the field keeps the value if the write
			// fails.
			if (getInstallation().write("RO", address, new ArrayList<Integer>(Arrays.asList(input)))) {
				inputTf.setText(""); // clear field
				getInstallation().toastMessage("Message", helper.getText("TOAST_PRESS"), 0);
			}
		}
		catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
	}

	public void onGetTargetClick() {
		int initModbus = getInstallation().initModbus;
		if (initModbus == -1) return;

		try {
			// Reads the whole block written at RO 7: joints at 0-5, speeds at 20-25.
			int[] holdingRegisters = getInstallation().getXmlRpcDaemonInterface().read("RO", 7, 40); // read only target_xx
			String[] keys = {"KEY_TARGET_JOINT_1","KEY_TARGET_JOINT_2","KEY_TARGET_JOINT_3","KEY_TARGET_JOINT_4","KEY_TARGET_JOINT_5","KEY_TARGET_JOINT_6",
							"KEY_TARGET_SPEED_1","KEY_TARGET_SPEED_2","KEY_TARGET_SPEED_3","KEY_TARGET_SPEED_4","KEY_TARGET_SPEED_5","KEY_TARGET_SPEED_6"};
			// A read that returns fewer than 26 values throws here and ends in the catch below,
			// with the model unchanged.
			int[] values = {holdingRegisters[0],holdingRegisters[1],holdingRegisters[2],holdingRegisters[3],holdingRegisters[4],holdingRegisters[5],
					holdingRegisters[20],holdingRegisters[21],holdingRegisters[22],holdingRegisters[23],holdingRegisters[24],holdingRegisters[25]};

			// Stored as one undoable change, so a single undo reverts all 12 values.
			setIntegerArrayValue(keys, values);

			updatePreview();
		}
		catch (Exception ex) {
			System.out.println(ex.getMessage());
			// A failed read here shows TOAST_FAIL, while onGetCurrentClick shows TOAST_ERROR.
			getInstallation().toastMessage("Message", helper.getText("TOAST_FAIL"), 2);
		}
	}

	public void onGetCurrentClick() {
		int initModbus = getInstallation().initModbus;
		if (initModbus == -1) return;

		try {
			// RO 27 is offset 20 of the RO 7 block, so it starts with speeds 1-6.
			int[] holdingRegisters = getInstallation().getXmlRpcDaemonInterface().read("RO", 27, 20); // read only target speeds
			// Current positions replace the stored joint targets; speeds keep the target speeds.
			int[] inputRegisters = getInstallation().getXmlRpcDaemonInterface().read("RI", 6, 20); // read only current_xx

			String[] keys = {"KEY_TARGET_JOINT_1","KEY_TARGET_JOINT_2","KEY_TARGET_JOINT_3","KEY_TARGET_JOINT_4","KEY_TARGET_JOINT_5","KEY_TARGET_JOINT_6",
							"KEY_TARGET_SPEED_1","KEY_TARGET_SPEED_2","KEY_TARGET_SPEED_3","KEY_TARGET_SPEED_4","KEY_TARGET_SPEED_5","KEY_TARGET_SPEED_6"};
			// Example: an RI 6 value of 65386 becomes a joint target of -150, which is shown as
			// -15.0.
			int[] values = {inputRegisters[0],inputRegisters[1],inputRegisters[2],inputRegisters[3],inputRegisters[4],inputRegisters[5],
					holdingRegisters[0],holdingRegisters[1],holdingRegisters[2],holdingRegisters[3],holdingRegisters[4],holdingRegisters[5]};

			setIntegerArrayValue(keys, values);

			updatePreview();
		}
		catch (Exception ex) {
			System.out.println(ex.getMessage());
			getInstallation().toastMessage("Message", helper.getText("TOAST_ERROR"), 2);
		}
	}

	public void onSetClick() {
		try {
			int initModbus = getInstallation().initModbus;
			if (initModbus == -1) return;

			// Same conversion and layout as generateScript, but written immediately.
			int p1 = getIntegerValue("KEY_TARGET_JOINT_1", 0);
			if (p1 < 0) p1 = p1 + 0x10000;
			int p2 = getIntegerValue("KEY_TARGET_JOINT_2", 0);
			if (p2 < 0) p2 = p2 + 0x10000;
			int p3 = getIntegerValue("KEY_TARGET_JOINT_3", 0);
			if (p3 < 0) p3 = p3 + 0x10000;
			int p4 = getIntegerValue("KEY_TARGET_JOINT_4", 0);
			if (p4 < 0) p4 = p4 + 0x10000;
			int p5 = getIntegerValue("KEY_TARGET_JOINT_5", 0);
			if (p5 < 0) p5 = p5 + 0x10000;
			int p6 = getIntegerValue("KEY_TARGET_JOINT_6", 0);
			if (p6 < 0) p6 = p6 + 0x10000;
			int s1 = getIntegerValue("KEY_TARGET_SPEED_1", 300);
			int s2 = getIntegerValue("KEY_TARGET_SPEED_2", 300);
			int s3 = getIntegerValue("KEY_TARGET_SPEED_3", 300);
			int s4 = getIntegerValue("KEY_TARGET_SPEED_4", 300);
			int s5 = getIntegerValue("KEY_TARGET_SPEED_5", 300);
			int s6 = getIntegerValue("KEY_TARGET_SPEED_6", 300);

			// One 40-value write: p1-p6 at offsets 0-5, s1-s6 at 20-25 and zeros elsewhere. Any
			// exception is only printed, with no message.
			getInstallation().write("RO", 7, new ArrayList<Integer>(Arrays.asList(p1,p2,p3,p4,p5,p6,0,0,0,0,0,0,0,0,0,0,0,0,0,0,
					s1,s2,s3,s4,s5,s6,0,0,0,0,0,0,0,0,0,0,0,0,0,0)));
		}
		catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
	}

	private DeltoInstallationNodeContribution getInstallation() {
		// Looked up on every call rather than cached.
		return (DeltoInstallationNodeContribution)apiProvider.getProgramAPI().getInstallationNode(DeltoInstallationNodeContribution.class);
	}

}
