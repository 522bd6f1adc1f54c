/*
 * Backs a program node that holds 20 joint targets and 20 speeds in the node's DataModel, shows
 * them in the view, and sends them to the device. Values reach the model from the view's setters
 * or from registers read through the installation node, and every model change goes through the
 * undo manager before updatePreview redraws the view. While the view is open, a timer calls
 * updatePreview on the Swing event thread once a second. generateScript writes the same 40-value
 * block that onSetClick sends directly, so a program and the editor button set the device the same
 * way.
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JTextField;

/**
 * Each stored joint value holds one 16-bit register in signed form (-32768..32767); it is turned
 * back into the unsigned 0..65535 form whenever it is sent to the device.
 */
public class DeltoProgramJointNodeContribution implements ProgramNodeContribution {
	private final ProgramAPIProvider apiProvider;
	private final DeltoProgramJointNodeView view;
	private final DataModel model;
	/**
	 * A new Timer is made on each openView and cancelled in closeView, so closeView expects
	 * openView to have run first.
	 */
	private Timer uiTimer;
	/**
	 * Set only by openView and closeView; updatePreview returns at once while it is false, so
	 * timer ticks and model setters do not touch the view when it is closed.
	 */
	private boolean isOpen = false;
	public KeyboardInputFactory keyboardInputFactory;
	public final InputValidationFactory inputValidationFactory;
	private final UndoRedoManager undoRedoManager;

	private static final String KEY_BOOLEAN_ADVANCED = "KEY_BOOLEAN_ADVANCED";

	/**
	 * Gives the localized texts for toasts and for the popup in the generated script, using the
	 * JVM default locale at construction time.
	 */
	private LocalizationHelper helper;

	public DeltoProgramJointNodeContribution(ProgramAPIProvider apiProvider, DeltoProgramJointNodeView view,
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

	@Override
	public void openView() {
		this.isOpen = true;
		this.view.isOn = false;

		// Timer(true) runs on a daemon thread, so a timer that is still scheduled does not keep
		// the JVM alive.
		this.uiTimer = new Timer(true);

		// Delay 0 and period 1000 ms: the first refresh comes at once, then one each second until
		// closeView cancels the timer.
		this.uiTimer.schedule(new TimerTask() {

			@Override
			public void run() {

				// The timer thread must not touch Swing components, so each tick hands
				// updatePreview to the event dispatch thread.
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
		this.isOpen = false;
		this.view.isOn = false;
		this.uiTimer.cancel();
		// The advanced section is folded again on each close; this goes through setBooleanValue,
		// so it is recorded as an undoable change, but its updatePreview call returns early
		// because isOpen is already false.
		this.setBooleanValue(KEY_BOOLEAN_ADVANCED, false);
	}

	@Override
	public String getTitle() {
		return "DG-5F: Set Joint";
	}

	@Override
	public boolean isDefined() {
		// The node counts as defined only when the installation is defined, not in teach mode,
		// under system control, and its initModbus is not negative. The program cannot run until
		// all four hold.
		if (!this.getInstallation().isDefined())
			return false;
		if (this.getInstallation().isTeachMode || !this.getInstallation().onSystemControl)
			return false;
		else if (this.getInstallation().initModbus < 0)
			return false;
		else
			return true;
	}

	@Override
	public void generateScript(ScriptWriter writer) {
		// xmlrpc 지역변수 선언, rpc 호출 부분을 변수를 넣어 줄이기
		String xmlrpc = this.getInstallation().getXMLRPCVariable();

		// Negative stored values are shifted back to unsigned 16-bit form, for example -25 becomes
		// 65511 and -1 becomes 65535; values of 0 or more pass through unchanged.
		int t1 = this.getIntegerValue("KEY_TARGET_JOINT_1", 0);
		t1 = t1 < 0 ? t1 + 65536 : t1;

		int t2 = this.getIntegerValue("KEY_TARGET_JOINT_2", 0);
		t2 = t2 < 0 ? t2 + 65536 : t2;

		int t3 = this.getIntegerValue("KEY_TARGET_JOINT_3", 0);
		t3 = t3 < 0 ? t3 + 65536 : t3;

		int t4 = this.getIntegerValue("KEY_TARGET_JOINT_4", 0);
		t4 = t4 < 0 ? t4 + 65536 : t4;

		int t5 = this.getIntegerValue("KEY_TARGET_JOINT_5", 0);
		t5 = t5 < 0 ? t5 + 65536 : t5;

		int t6 = this.getIntegerValue("KEY_TARGET_JOINT_6", 0);
		t6 = t6 < 0 ? t6 + 65536 : t6;

		int t7 = this.getIntegerValue("KEY_TARGET_JOINT_7", 0);
		t7 = t7 < 0 ? t7 + 65536 : t7;

		int t8 = this.getIntegerValue("KEY_TARGET_JOINT_8", 0);
		t8 = t8 < 0 ? t8 + 65536 : t8;

		int t9 = this.getIntegerValue("KEY_TARGET_JOINT_9", 0);
		t9 = t9 < 0 ? t9 + 65536 : t9;

		int t10 = this.getIntegerValue("KEY_TARGET_JOINT_10", 0);
		t10 = t10 < 0 ? t10 + 65536 : t10;

		int t11 = this.getIntegerValue("KEY_TARGET_JOINT_11", 0);
		t11 = t11 < 0 ? t11 + 65536 : t11;

		int t12 = this.getIntegerValue("KEY_TARGET_JOINT_12", 0);
		t12 = t12 < 0 ? t12 + 65536 : t12;

		int t13 = this.getIntegerValue("KEY_TARGET_JOINT_13", 0);
		t13 = t13 < 0 ? t13 + 65536 : t13;

		int t14 = this.getIntegerValue("KEY_TARGET_JOINT_14", 0);
		t14 = t14 < 0 ? t14 + 65536 : t14;

		int t15 = this.getIntegerValue("KEY_TARGET_JOINT_15", 0);
		t15 = t15 < 0 ? t15 + 65536 : t15;

		int t16 = this.getIntegerValue("KEY_TARGET_JOINT_16", 0);
		t16 = t16 < 0 ? t16 + 65536 : t16;

		int t17 = this.getIntegerValue("KEY_TARGET_JOINT_17", 0);
		t17 = t17 < 0 ? t17 + 65536 : t17;

		int t18 = this.getIntegerValue("KEY_TARGET_JOINT_18", 0);
		t18 = t18 < 0 ? t18 + 65536 : t18;

		int t19 = this.getIntegerValue("KEY_TARGET_JOINT_19", 0);
		t19 = t19 < 0 ? t19 + 65536 : t19;

		int t20 = this.getIntegerValue("KEY_TARGET_JOINT_20", 0);
		t20 = t20 < 0 ? t20 + 65536 : t20;

		// Speeds are not shifted: the model stores them as they are, and 300 is used when a key
		// has never been set.
		int s1 = this.getIntegerValue("KEY_TARGET_SPEED_1", 300);
		int s2 = this.getIntegerValue("KEY_TARGET_SPEED_2", 300);
		int s3 = this.getIntegerValue("KEY_TARGET_SPEED_3", 300);
		int s4 = this.getIntegerValue("KEY_TARGET_SPEED_4", 300);
		int s5 = this.getIntegerValue("KEY_TARGET_SPEED_5", 300);
		int s6 = this.getIntegerValue("KEY_TARGET_SPEED_6", 300);
		int s7 = this.getIntegerValue("KEY_TARGET_SPEED_7", 300);
		int s8 = this.getIntegerValue("KEY_TARGET_SPEED_8", 300);
		int s9 = this.getIntegerValue("KEY_TARGET_SPEED_9", 300);
		int s10 = this.getIntegerValue("KEY_TARGET_SPEED_10", 300);
		int s11 = this.getIntegerValue("KEY_TARGET_SPEED_11", 300);
		int s12 = this.getIntegerValue("KEY_TARGET_SPEED_12", 300);
		int s13 = this.getIntegerValue("KEY_TARGET_SPEED_13", 300);
		int s14 = this.getIntegerValue("KEY_TARGET_SPEED_14", 300);
		int s15 = this.getIntegerValue("KEY_TARGET_SPEED_15", 300);
		int s16 = this.getIntegerValue("KEY_TARGET_SPEED_16", 300);
		int s17 = this.getIntegerValue("KEY_TARGET_SPEED_17", 300);
		int s18 = this.getIntegerValue("KEY_TARGET_SPEED_18", 300);
		int s19 = this.getIntegerValue("KEY_TARGET_SPEED_19", 300);
		int s20 = this.getIntegerValue("KEY_TARGET_SPEED_20", 300);

		// Writes the 20 joints and then the 20 speeds as one list starting at RO address 7. The
		// generated line reads like if <xmlrpc>.write("RO",7,[65511,...,300]) != True: and is
		// followed by a blocking warning popup and end.
		writer.appendLine(String.format(
				"if %s.write(\"RO\",7,"
						+ "[%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,"
						+ "%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,"
						+ "%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,"
						+ "%d,%d,%d,%d,%d,%d,%d,%d,%d,%d]) != True:",
				xmlrpc, t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13, t14, t15, t16, t17, t18, t19, t20, s1,
				s2, s3, s4, s5, s6, s7, s8, s9, s10, s11, s12, s13, s14, s15, s16, s17, s18, s19, s20));

		writer.appendLine("popup(\"" + this.helper.getText("TOAST_FAIL") + "\",title=\"Warning\",warning=True,blocking=True)");
		writer.appendLine("end");
	}

	public void updatePreview() {
		if (!this.isOpen)
			return;

		// The view is refreshed on every call, and the next call is at most one second away, so
		// the warning boxes follow the installation state with up to that delay.
		view.setDegreeOrSpeed();
		if (!this.getInstallation().isDefined()) {
			// warningBox and warningBox2 are never shown together: the first is for an undefined
			// installation, and the second is shown only once the installation is defined but it
			// is in teach mode or not under system control.
			view.warningBox.setVisible(true);
			view.warningBox2.setVisible(false);
		} else {
			view.warningBox.setVisible(false);
			view.warningBox2.setVisible(this.getInstallation().isTeachMode || !this.getInstallation().onSystemControl);
		}

		boolean advanced = this.getBooleanValue(KEY_BOOLEAN_ADVANCED, false);
		view.setAdvancedVisible(advanced);
		String[] tJoint = new String[20];
		String[] tSpeed = new String[20];

		for (int i = 0; i < 20; i++) {
			String tmpKey = String.format("KEY_TARGET_JOINT_%d", i + 1);
			// Joint values are stored in tenths of a degree, so 123 is shown as "12.3" and -25 as
			// "-2.5". Locale.US keeps a decimal point, so the view can parse the text back.
			tJoint[i] = String.format(Locale.US, "%.1f", this.getIntegerValue(tmpKey, 0) * 0.1);

			tmpKey = String.format("KEY_TARGET_SPEED_%d", i + 1);
			// Speeds are formatted without a locale, unlike joints, because a plain %d integer has
			// no decimal separator.
			tSpeed[i] = String.format("%d", this.getIntegerValue(tmpKey, 300));
		}
		// Both arrays hold 20 entries, joint i and speed i for i = 1..20, in key order.
		view.setTargetValue(tJoint, tSpeed);
	}

	// From Model

	public boolean getBooleanValue(String key, boolean _default) {
		return this.model.get(key, _default);
	}

	public void setBooleanValue(final String key, final boolean input) {
		// The default passed to get is !input, so a key that is not yet stored never reads as
		// equal to input. For example, an absent key set to false reads as true and the change is
		// still recorded. An unchanged value records no undo step and skips the refresh.
		if (this.model.get(key, !input) == input) return;
		this.undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				model.set(key, input);
			}
		});
		this.updatePreview();
	}

	public int getIntegerValue(String key, int _default) {
		return this.model.get(key, _default);
	}

	/**
	 * A value above 32767 is stored as input - 65536, so an unsigned register value of 65511 is
	 * kept as -25; values of 32767 or less are stored unchanged.
	 */
	public void setIntegerValue(final String key, final int input) {
		this.undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				// The set below overwrites this one, so each call leaves the converted value in
				// the model.
				model.set(key, input);
				if (input > 32767)
					model.set(key, input - 65536);
				else
					model.set(key, input);
			}
		});
		this.updatePreview();
	}

	/**
	 * key and input are matched by index, and input must have at least key.length entries. All
	 * pairs are written inside one recordChanges call, so one undo step reverts the whole batch.
	 */
	public void setIntegerArrayValue(final String[] key, final int[] input) {
		this.undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				for (int i = 0; i < key.length; i++) {
					model.set(key[i], input[i]);
					// Each value is converted the same way as in setIntegerValue, before it goes
					// into the model.
					if (input[i] > 32767)
						model.set(key[i], input[i] - 65536);
					else
						model.set(key[i], input[i]);
				}
			}
		});
		this.updatePreview();
	}

	public String getStringValue(String key, String _default) {
		return this.model.get(key, _default);
	}

	public void setStringValue(final String key, final String input) {
		this.undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				model.set(key, input);
			}
		});
		this.updatePreview();
	}

	// Modbus
	public void setActiveTeachingMode(boolean isActive) {
		// Writes 1 or 0 to RO address 2. A toast is shown only when turning the mode on succeeds,
		// and a failure in either direction is only printed.
		try {
			int initModbus = this.getInstallation().initModbus;
			// -1 means the installation's Modbus link is not ready, so nothing is sent.
			if (initModbus == -1)
				return;
			else if (isActive) {
				if (this.getInstallation().write("RO", 2, new ArrayList<Integer>(Arrays.asList(1)))) {
					this.getInstallation().toastMessage("Message", this.helper.getText("TOAST_TEACH"), 0);
				}
			} else
				this.getInstallation().write("RO", 2, new ArrayList<Integer>(Arrays.asList(0)));
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void onWriteClick() {
		try {
			int initModbus = this.getInstallation().initModbus;
			if (initModbus == -1)
				return;
			else if (this.getInstallation().write("RO", 0, new ArrayList<Integer>(Arrays.asList(0, 1)))) {
				this.getInstallation().toastMessage("Message", this.helper.getText("TOAST_EEPROM"), 0);
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void onSaveClick(JTextField inputTf, int mode) {
		String inputStr = inputTf.getText();
		// Toast level 1 is used for empty input, and level 2 for text that does not parse and for
		// read failures elsewhere in this file.
		if (inputStr.isEmpty()) {
			this.getInstallation().toastMessage("Message", this.helper.getText("TOAST_EMPTY"), 1);
			return;
		}

		// Text that is not a whole number shows the failure message and nothing is written.
		int input;
		try {
			input = Integer.valueOf(inputStr);
		} catch (NumberFormatException e) {
			this.getInstallation().toastMessage("Message", this.helper.getText("TOAST_FAIL"), 2);
			return;
		}

		int initModbus = this.getInstallation().initModbus;
		if (initModbus == -1)
			return;
		try {
			// mode 0 writes to RO address 6 and any other mode to address 5. The field holds one
			// whole number, for example "120", which is sent as a one-element list.
			int address = 5;
			if (mode == 0)
				address = 6;
			// The field is cleared only after a successful write, so the typed value is kept if
			// the write fails.
			if (this.getInstallation().write("RO", address, new ArrayList<Integer>(Arrays.asList(input)))) {
				inputTf.setText("");
				this.getInstallation().toastMessage("Message", this.helper.getText("TOAST_PRESS"), 0);
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	// Modbus
	public void onGetTargetClick() {
		int initModbus = this.getInstallation().initModbus;
		if (initModbus == -1)
			return;
		try {
			// Reads back the same 40-register block that generateScript and onSetClick write,
			// starting at RO 7: entries 0..19 are joints and 20..39 are speeds. If fewer than 40
			// values come back, the indexing throws, and that is caught below as a failure toast.
			int[] recieved = this.getInstallation().getXmlRpcDaemonInterface().read("RO", 7, 40);

			String[] key = new String[] { "KEY_TARGET_JOINT_1", "KEY_TARGET_JOINT_2", "KEY_TARGET_JOINT_3",
					"KEY_TARGET_JOINT_4", "KEY_TARGET_JOINT_5", "KEY_TARGET_JOINT_6", "KEY_TARGET_JOINT_7",
					"KEY_TARGET_JOINT_8", "KEY_TARGET_JOINT_9", "KEY_TARGET_JOINT_10", "KEY_TARGET_JOINT_11",
					"KEY_TARGET_JOINT_12", "KEY_TARGET_JOINT_13", "KEY_TARGET_JOINT_14", "KEY_TARGET_JOINT_15",
					"KEY_TARGET_JOINT_16", "KEY_TARGET_JOINT_17", "KEY_TARGET_JOINT_18", "KEY_TARGET_JOINT_19",
					"KEY_TARGET_JOINT_20", "KEY_TARGET_SPEED_1", "KEY_TARGET_SPEED_2", "KEY_TARGET_SPEED_3",
					"KEY_TARGET_SPEED_4", "KEY_TARGET_SPEED_5", "KEY_TARGET_SPEED_6", "KEY_TARGET_SPEED_7",
					"KEY_TARGET_SPEED_8", "KEY_TARGET_SPEED_9", "KEY_TARGET_SPEED_10", "KEY_TARGET_SPEED_11",
					"KEY_TARGET_SPEED_12", "KEY_TARGET_SPEED_13", "KEY_TARGET_SPEED_14", "KEY_TARGET_SPEED_15",
					"KEY_TARGET_SPEED_16", "KEY_TARGET_SPEED_17", "KEY_TARGET_SPEED_18", "KEY_TARGET_SPEED_19",
					"KEY_TARGET_SPEED_20" };

			int[] values = new int[] { recieved[0], recieved[1], recieved[2], recieved[3], recieved[4], recieved[5],
					recieved[6], recieved[7], recieved[8], recieved[9], recieved[10], recieved[11], recieved[12],
					recieved[13], recieved[14], recieved[15], recieved[16], recieved[17], recieved[18], recieved[19],
					recieved[20], recieved[21], recieved[22], recieved[23], recieved[24], recieved[25], recieved[26],
					recieved[27], recieved[28], recieved[29], recieved[30], recieved[31], recieved[32], recieved[33],
					recieved[34], recieved[35], recieved[36], recieved[37], recieved[38], recieved[39] };
			// Each read value goes through the same 32767 check as manual input, so a raw 65511 is
			// stored as -25. The whole set is one undo step.
			this.setIntegerArrayValue(key, values);
			this.updatePreview();
		} catch (Exception e) {
			System.out.println(e.getMessage());
			this.getInstallation().toastMessage("Message", this.helper.getText("TOAST_FAIL"), 2);
		}
	}

	public void onGetCurrentClick() {
		int initModbus = this.getInstallation().initModbus;
		if (initModbus == -1)
			return;
		try {
			// RO 27 is 7 + 20, the speed half of the target block, so the speeds already set are
			// kept. The joints come from RI 6 instead of the target registers.
			int[] tRecieved = this.getInstallation().getXmlRpcDaemonInterface().read("RO", 27, 20);
			int[] cRecieved = this.getInstallation().getXmlRpcDaemonInterface().read("RI", 6, 20);

			String[] key = new String[] { "KEY_TARGET_JOINT_1", "KEY_TARGET_JOINT_2", "KEY_TARGET_JOINT_3",
					"KEY_TARGET_JOINT_4", "KEY_TARGET_JOINT_5", "KEY_TARGET_JOINT_6", "KEY_TARGET_JOINT_7",
					"KEY_TARGET_JOINT_8", "KEY_TARGET_JOINT_9", "KEY_TARGET_JOINT_10", "KEY_TARGET_JOINT_11",
					"KEY_TARGET_JOINT_12", "KEY_TARGET_JOINT_13", "KEY_TARGET_JOINT_14", "KEY_TARGET_JOINT_15",
					"KEY_TARGET_JOINT_16", "KEY_TARGET_JOINT_17", "KEY_TARGET_JOINT_18", "KEY_TARGET_JOINT_19",
					"KEY_TARGET_JOINT_20", "KEY_TARGET_SPEED_1", "KEY_TARGET_SPEED_2", "KEY_TARGET_SPEED_3",
					"KEY_TARGET_SPEED_4", "KEY_TARGET_SPEED_5", "KEY_TARGET_SPEED_6", "KEY_TARGET_SPEED_7",
					"KEY_TARGET_SPEED_8", "KEY_TARGET_SPEED_9", "KEY_TARGET_SPEED_10", "KEY_TARGET_SPEED_11",
					"KEY_TARGET_SPEED_12", "KEY_TARGET_SPEED_13", "KEY_TARGET_SPEED_14", "KEY_TARGET_SPEED_15",
					"KEY_TARGET_SPEED_16", "KEY_TARGET_SPEED_17", "KEY_TARGET_SPEED_18", "KEY_TARGET_SPEED_19",
					"KEY_TARGET_SPEED_20" };

			// Input registers go to the joint keys and the speeds come from RO 27, so the model
			// holds the current joint positions with the target speeds.
			int[] values = new int[] { cRecieved[0], cRecieved[1], cRecieved[2], cRecieved[3], cRecieved[4],
					cRecieved[5], cRecieved[6], cRecieved[7], cRecieved[8], cRecieved[9], cRecieved[10], cRecieved[11],
					cRecieved[12], cRecieved[13], cRecieved[14], cRecieved[15], cRecieved[16], cRecieved[17],
					cRecieved[18], cRecieved[19], tRecieved[0], tRecieved[1], tRecieved[2], tRecieved[3], tRecieved[4],
					tRecieved[5], tRecieved[6], tRecieved[7], tRecieved[8], tRecieved[9], tRecieved[10], tRecieved[11],
					tRecieved[12], tRecieved[13], tRecieved[14], tRecieved[15], tRecieved[16], tRecieved[17],
					tRecieved[18], tRecieved[19] };

			this.setIntegerArrayValue(key, values);
			this.updatePreview();
		} catch (Exception e) {
			System.out.println(e.getMessage());
			// Any failure in either read or in the indexing shows the error toast, and no model
			// value changes, because nothing is stored before both reads succeed.
			this.getInstallation().toastMessage("Message", this.helper.getText("TOAST_ERROR"), 2);
		}
	}

	// click send button
	public void onSetClick() {
		try {
			int initModbus = this.getInstallation().initModbus;
			if (initModbus == -1)
				return;
			// Builds the same 40-value list as generateScript, with joints shifted from signed to
			// unsigned and speeds sent as stored, but writes it at once through the installation
			// instead of emitting script.
			int p1 = this.getIntegerValue("KEY_TARGET_JOINT_1", 0);
			p1 = p1 < 0 ? p1 + 65536 : p1;

			int p2 = this.getIntegerValue("KEY_TARGET_JOINT_2", 0);
			p2 = p2 < 0 ? p2 + 65536 : p2;

			int p3 = this.getIntegerValue("KEY_TARGET_JOINT_3", 0);
			p3 = p3 < 0 ? p3 + 65536 : p3;

			int p4 = this.getIntegerValue("KEY_TARGET_JOINT_4", 0);
			p4 = p4 < 0 ? p4 + 65536 : p4;

			int p5 = this.getIntegerValue("KEY_TARGET_JOINT_5", 0);
			p5 = p5 < 0 ? p5 + 65536 : p5;

			int p6 = this.getIntegerValue("KEY_TARGET_JOINT_6", 0);
			p6 = p6 < 0 ? p6 + 65536 : p6;

			int p7 = this.getIntegerValue("KEY_TARGET_JOINT_7", 0);
			p7 = p7 < 0 ? p7 + 65536 : p7;

			int p8 = this.getIntegerValue("KEY_TARGET_JOINT_8", 0);
			p8 = p8 < 0 ? p8 + 65536 : p8;

			int p9 = this.getIntegerValue("KEY_TARGET_JOINT_9", 0);
			p9 = p9 < 0 ? p9 + 65536 : p9;

			int p10 = this.getIntegerValue("KEY_TARGET_JOINT_10", 0);
			p10 = p10 < 0 ? p10 + 65536 : p10;

			int p11 = this.getIntegerValue("KEY_TARGET_JOINT_11", 0);
			p11 = p11 < 0 ? p11 + 65536 : p11;

			int p12 = this.getIntegerValue("KEY_TARGET_JOINT_12", 0);
			p12 = p12 < 0 ? p12 + 65536 : p12;

			int p13 = this.getIntegerValue("KEY_TARGET_JOINT_13", 0);
			p13 = p13 < 0 ? p13 + 65536 : p13;

			int p14 = this.getIntegerValue("KEY_TARGET_JOINT_14", 0);
			p14 = p14 < 0 ? p14 + 65536 : p14;

			int p15 = this.getIntegerValue("KEY_TARGET_JOINT_15", 0);
			p15 = p15 < 0 ? p15 + 65536 : p15;

			int p16 = this.getIntegerValue("KEY_TARGET_JOINT_16", 0);
			p16 = p16 < 0 ? p16 + 65536 : p16;

			int p17 = this.getIntegerValue("KEY_TARGET_JOINT_17", 0);
			p17 = p17 < 0 ? p17 + 65536 : p17;

			int p18 = this.getIntegerValue("KEY_TARGET_JOINT_18", 0);
			p18 = p18 < 0 ? p18 + 65536 : p18;

			int p19 = this.getIntegerValue("KEY_TARGET_JOINT_19", 0);
			p19 = p19 < 0 ? p19 + 65536 : p19;

			int p20 = this.getIntegerValue("KEY_TARGET_JOINT_20", 0);
			p20 = p20 < 0 ? p20 + 65536 : p20;

			int s1 = this.getIntegerValue("KEY_TARGET_SPEED_1", 300);
			int s2 = this.getIntegerValue("KEY_TARGET_SPEED_2", 300);
			int s3 = this.getIntegerValue("KEY_TARGET_SPEED_3", 300);
			int s4 = this.getIntegerValue("KEY_TARGET_SPEED_4", 300);
			int s5 = this.getIntegerValue("KEY_TARGET_SPEED_5", 300);
			int s6 = this.getIntegerValue("KEY_TARGET_SPEED_6", 300);
			int s7 = this.getIntegerValue("KEY_TARGET_SPEED_7", 300);
			int s8 = this.getIntegerValue("KEY_TARGET_SPEED_8", 300);
			int s9 = this.getIntegerValue("KEY_TARGET_SPEED_9", 300);
			int s10 = this.getIntegerValue("KEY_TARGET_SPEED_10", 300);
			int s11 = this.getIntegerValue("KEY_TARGET_SPEED_11", 300);
			int s12 = this.getIntegerValue("KEY_TARGET_SPEED_12", 300);
			int s13 = this.getIntegerValue("KEY_TARGET_SPEED_13", 300);
			int s14 = this.getIntegerValue("KEY_TARGET_SPEED_14", 300);
			int s15 = this.getIntegerValue("KEY_TARGET_SPEED_15", 300);
			int s16 = this.getIntegerValue("KEY_TARGET_SPEED_16", 300);
			int s17 = this.getIntegerValue("KEY_TARGET_SPEED_17", 300);
			int s18 = this.getIntegerValue("KEY_TARGET_SPEED_18", 300);
			int s19 = this.getIntegerValue("KEY_TARGET_SPEED_19", 300);
			int s20 = this.getIntegerValue("KEY_TARGET_SPEED_20", 300);

			if (this.getInstallation().write("RO", 7,
					new ArrayList<Integer>(Arrays.asList(p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14,
							p15, p16, p17, p18, p19, p20, s1, s2, s3, s4, s5, s6, s7, s8, s9, s10, s11, s12, s13, s14, s15,
							s16, s17, s18, s19, s20))))
				;
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * The installation node is looked up on every call rather than kept, so each check sees the
	 * current installation contribution.
	 */
	private DeltoInstallationNodeContribution getInstallation() {
		return (DeltoInstallationNodeContribution) this.apiProvider.getProgramAPI()
				.getInstallationNode(DeltoInstallationNodeContribution.class);
	}

}
