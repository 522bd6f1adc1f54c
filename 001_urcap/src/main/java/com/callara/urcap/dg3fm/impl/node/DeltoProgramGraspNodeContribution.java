/*
 * Builds the program node that makes the DG-3F-M gripper grasp or release, and keeps its settings
 * in the node's DataModel. The setters record each change through the undo/redo manager and then
 * redraw the view. While the view is open, a one-second timer replays updatePreview on the Swing
 * event thread, so the widgets keep following the model and the installation's state.
 * generateScript and onClickTest build the same writes to address 292. The first emits them as
 * robot script through the installation's XML-RPC variable, and the second sends them at once
 * through the installation node. Both depend on the installation having set a non-negative
 * initModbus.
 */
package com.callara.urcap.dg3fm.impl.node;

import com.callara.urcap.dg3fm.impl.LocalizationHelper;
import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.io.DigitalIO;
import com.ur.urcap.api.domain.io.IOModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.undoredo.UndoableChanges;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidationFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;

import java.awt.Color;
import java.awt.EventQueue;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

public class DeltoProgramGraspNodeContribution implements ProgramNodeContribution {

	/*********************************************************************

		Basic Settings
		
	**********************************************************************/
	private static final String FLAG_IS_GRASP = "FLAG_IS_GRASP";
	/**
	 * When this flag is false, a grasp node sends only the start word [1] and skips the mode,
	 * force, option, smooth and position slots. Its default is true.
	 */
	private static final String FLAG_IS_UPDATE = "FLAG_IS_UPDATE";

	/**
	 * These twenty keys back motorCb1..motorCb20 in order. Each is sent as 0 or 1 in the last
	 * twenty slots of the full grasp write.
	 */
	private static final String FLAG_POSITION_1 = "FLAG_POSITION_1";
	private static final String FLAG_POSITION_2 = "FLAG_POSITION_2";
	private static final String FLAG_POSITION_3 = "FLAG_POSITION_3";
	private static final String FLAG_POSITION_4 = "FLAG_POSITION_4";
	private static final String FLAG_POSITION_5 = "FLAG_POSITION_5";
	private static final String FLAG_POSITION_6 = "FLAG_POSITION_6";
	private static final String FLAG_POSITION_7 = "FLAG_POSITION_7";
	private static final String FLAG_POSITION_8 = "FLAG_POSITION_8";
	private static final String FLAG_POSITION_9 = "FLAG_POSITION_9";
	private static final String FLAG_POSITION_10 = "FLAG_POSITION_10";
	private static final String FLAG_POSITION_11 = "FLAG_POSITION_11";
	private static final String FLAG_POSITION_12 = "FLAG_POSITION_12";
	private static final String FLAG_POSITION_13 = "FLAG_POSITION_13";
	private static final String FLAG_POSITION_14 = "FLAG_POSITION_14";
	private static final String FLAG_POSITION_15 = "FLAG_POSITION_15";
	private static final String FLAG_POSITION_16 = "FLAG_POSITION_16";
	private static final String FLAG_POSITION_17 = "FLAG_POSITION_17";
	private static final String FLAG_POSITION_18 = "FLAG_POSITION_18";
	private static final String FLAG_POSITION_19 = "FLAG_POSITION_19";
	private static final String FLAG_POSITION_20 = "FLAG_POSITION_20";

	/**
	 * Holds the zero-based index of graspModeComboBox. Both writers add 1 before sending it, so
	 * index 0 goes out as mode 1.
	 */
	private static final String GRASP_MODE = "GRASP_MODE"; // int
	/**
	 * Holds the force in tenths as an int. The keypad value is multiplied by 10, and the view
	 * divides by 10 again for display.
	 */
	private static final String GRASP_FORCE = "GRASP_FORCE"; // int

	/**
	 * Holds the index of optionComboBox, which is sent unchanged.
	 */
	private static final String GRASP_OPTION = "GRASP_OPTION"; // int

	private static final String FLAG_SMOOTH = "FLAG_SMOOTH";

	private final ProgramAPIProvider apiProvider;
	private final DeltoProgramGraspNodeView view;
	private final DataModel model;
	/**
	 * A new daemon timer is made on each openView and cancelled on closeView, so no refresh thread
	 * outlives the open panel.
	 */
	private Timer uiTimer;
	public KeyboardInputFactory keyboardInputFactory;
	public final InputValidationFactory inputValidationFactory;
	private final UndoRedoManager undoRedoManager;
	private IOModel ioModel;

	// Output
	private DigitalIO tool_out0;
	private DigitalIO tool_out1;
	
	// Input
	private DigitalIO tool_in0;
	private DigitalIO tool_in1;
	
	// Image flag
	private boolean flag_img_grasp = false;

	private LocalizationHelper helper;
	/**
	 * updatePreview checks this flag and skips any refresh still queued after the view closes.
	 */
	private boolean isOpen = false;
	private DecimalFormat df1;

	public DeltoProgramGraspNodeContribution(ProgramAPIProvider apiProvider, DeltoProgramGraspNodeView view,
			DataModel model) {
		this.apiProvider = apiProvider;
		// The keyboard factory, validation factory, undo manager and IO model are looked up once
		// here and kept for the node's lifetime.
		this.keyboardInputFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
		this.inputValidationFactory = this.apiProvider.getUserInterfaceAPI().getUserInteraction()
				.getInputValidationFactory();
		this.undoRedoManager = this.apiProvider.getProgramAPI().getUndoRedoManager();
		this.ioModel = this.apiProvider.getProgramAPI().getIOModel();
		this.view = view;
		this.model = model;

		this.helper = new LocalizationHelper(Locale.getDefault());

		// The four tool IOs are looked up once, when the node is built, rather than on each use.
		InitializeIO();

		df1 = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
	}

	/**
	 * Walks every digital IO in the IO model and returns the first one whose default name equals
	 * the argument exactly. It returns null when none matches, including when the collection is
	 * empty.
	 */
	public DigitalIO getDigitalIO(String defaultName) {

		Collection<DigitalIO> IOcollection = ioModel.getIOs(DigitalIO.class);

		int IO_count = IOcollection.size();
		if (IO_count > 0) {

			Iterator<DigitalIO> IO_itr = IOcollection.iterator();
			while (IO_itr.hasNext()) {

				DigitalIO thisIO = IO_itr.next();

				String thisDefaultName = thisIO.getDefaultName();
				if (thisDefaultName.equals(defaultName)) {

					return thisIO; // DigitalIO
				}
			}
		}

		return null;
	}

	private void InitializeIO() {

		tool_out0 = getDigitalIO("tool_out[0]");
		tool_out1 = getDigitalIO("tool_out[1]");

		tool_in0 = getDigitalIO("tool_in[0]");
		tool_in1 = getDigitalIO("tool_in[1]");
	}

	@Override
	public void openView() {
		isOpen = true;
		uiTimer = new Timer(true); // daemon timer
		// A delay of 0 fills the widgets at once, and then they refresh every 1000 ms. invokeLater
		// moves the work off the timer thread and onto the event thread, where Swing widgets must
		// be touched.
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
		// isOpen is cleared before the timer is cancelled. That way, an update already queued on
		// the event thread, and the refresh triggered by the setter below, both return without
		// touching the view.
		this.isOpen = false;
		uiTimer.cancel(); // timer ended
		// The advanced panel is collapsed on every close. This is recorded as an undoable change
		// when the panel was expanded.
		setBooleanValue("KEY_BOOLEAN_ADVANCED", false);
	}

	@Override
	public String getTitle() {
		// The flag defaults to true, so a node with nothing stored is titled as a grasp.
		if (getBooleanValue(FLAG_IS_GRASP, true))
			return "DG-3F-M: Grasp";
		else
			return "DG-3F-M: Release";
	}

	@Override
	public boolean isDefined() {
		// The node stays undefined, so the program cannot run, until four things hold: the
		// installation is defined, the robot is not in teach mode, it is under system control, and
		// initModbus is not negative.
		if (!getInstallation().isDefined())
			return false;

		if (getInstallation().isTeachMode || !getInstallation().onSystemControl) {
			return false;
		}

		if (getInstallation().initModbus < 0)
			return false;

		return true;
	}

	@Override
	public void generateScript(ScriptWriter writer) {

		// The XML-RPC variable name is read from the installation, so the emitted script calls
		// write on whatever name it reports.
		String xmlrpc = this.getInstallation().getXMLRPCVariable();

		int isGrasp = getBooleanValue(FLAG_IS_GRASP, true) ? 1 : 0;
		boolean isUpdate = getBooleanValue(FLAG_IS_UPDATE, true);

		// The +1 turns the stored combo index into the mode number, so index 0 is sent as 1.
		int graspMode = getIntegerValue(GRASP_MODE, 0) + 1;
		int graspForce = getIntegerValue(GRASP_FORCE, 30);

		int graspOption = getIntegerValue(GRASP_OPTION, 0);

		int isSmooth = getBooleanValue(FLAG_SMOOTH, false) ? 1 : 0;

		int f1 = getBooleanValue(FLAG_POSITION_1, false) ? 1 : 0;
		int f2 = getBooleanValue(FLAG_POSITION_2, false) ? 1 : 0;
		int f3 = getBooleanValue(FLAG_POSITION_3, false) ? 1 : 0;
		int f4 = getBooleanValue(FLAG_POSITION_4, false) ? 1 : 0;
		int f5 = getBooleanValue(FLAG_POSITION_5, false) ? 1 : 0;
		int f6 = getBooleanValue(FLAG_POSITION_6, false) ? 1 : 0;
		int f7 = getBooleanValue(FLAG_POSITION_7, false) ? 1 : 0;
		int f8 = getBooleanValue(FLAG_POSITION_8, false) ? 1 : 0;
		int f9 = getBooleanValue(FLAG_POSITION_9, false) ? 1 : 0;
		int f10 = getBooleanValue(FLAG_POSITION_10, false) ? 1 : 0;
		int f11 = getBooleanValue(FLAG_POSITION_11, false) ? 1 : 0;
		int f12 = getBooleanValue(FLAG_POSITION_12, false) ? 1 : 0;
		int f13 = getBooleanValue(FLAG_POSITION_13, false) ? 1 : 0;
		int f14 = getBooleanValue(FLAG_POSITION_14, false) ? 1 : 0;
		int f15 = getBooleanValue(FLAG_POSITION_15, false) ? 1 : 0;
		int f16 = getBooleanValue(FLAG_POSITION_16, false) ? 1 : 0;
		int f17 = getBooleanValue(FLAG_POSITION_17, false) ? 1 : 0;
		int f18 = getBooleanValue(FLAG_POSITION_18, false) ? 1 : 0;
		int f19 = getBooleanValue(FLAG_POSITION_19, false) ? 1 : 0;
		int f20 = getBooleanValue(FLAG_POSITION_20, false) ? 1 : 0;

		// There are three cases. A release sends [0]. A grasp without updated parameters sends
		// [1]. Any other grasp falls through to the full 27-value write. Every case wraps its
		// write in a check that shows a blocking warning popup when the call does not return True.
		if (isGrasp == 0) {

			// Release: write 0 to the control register
			writer.appendLine(String.format("if %s.write(\"RO\",292,[0]) != True:", xmlrpc));
			writer.appendLine("popup(\"" + helper.getText("TOAST_FAIL") + "\",title=\"Warning\",warning=True,blocking=True)");
			writer.appendLine("end");
			return;
		} else {
			if (isGrasp == 1 && !isUpdate) {

				writer.appendLine(String.format("if %s.write(\"RO\",292,[1]) != True:", xmlrpc));
				writer.appendLine(
						"popup(\"" + helper.getText("TOAST_FAIL") + "\",title=\"Warning\",warning=True,blocking=True)");
				writer.appendLine("end");
				return;
			}
		}

		// Grasp with updated parameters
		writer.appendLine(String.format(
				"if %s.write(\"RO\", 292, [1,0,0, %d,%d,%d,%d, %d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d]) != True:",
				xmlrpc, graspMode, graspForce, graspOption,
				isSmooth, f1, f2, f3, f4, f5, f6, f7, f8, f9, f10, f11, f12, f13, f14, f15, f16, f17, f18, f19, f20));
		writer.appendLine(
				"popup(\"" + helper.getText("TOAST_FAIL") + "\",title=\"Warning\",warning=True,blocking=True)");
		writer.appendLine("end");
	}

	public void updatePreview() {

		if (!isOpen)
			return;

		// If the installation is not defined and Robot is teach mode
		if (!getInstallation().isDefined()) {
			view.warningBox.setVisible(true);
			view.warningBox2.setVisible(false);
		} else {

			view.warningBox.setVisible(false);
			// If not system control or teach mode
			view.warningBox2.setVisible(getInstallation().isTeachMode || !getInstallation().onSystemControl);
		}

		boolean isGrasp = getBooleanValue(FLAG_IS_GRASP, true);

		boolean isUpdate = getBooleanValue(FLAG_IS_UPDATE, true);

		if (isGrasp) {

			// For a grasp, the view is told whether updated parameters are on. A release takes the
			// separate release layout.
			view.setModbusGrasp(isUpdate);

		} else {

			view.setModbusRelease();
		}

		view.updateCb.setSelected(isUpdate);

		// --------------------------------------------------------
		int graspMode = getIntegerValue(GRASP_MODE, 0);
		// The stored mode is used directly as the combo index, with no +1 as in the writers.
		view.graspModeComboBox.setSelectedIndex(graspMode);

		// GRASP_FORCE holds tenths, so the default 30 shows as "3". The "#.#" pattern keeps at
		// most one decimal digit and uses the US decimal point, so the keypad can parse it back.
		double graspForce = getIntegerValue(GRASP_FORCE, 30) * 0.1;
		view.graspForceTf.setText(df1.format(graspForce));

		// The force field's gray border is darker for a grasp and lighter for a release. The
		// field's text is still set in both cases.
		if (isGrasp) {
			view.graspForceTf.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		} else {
			view.graspForceTf.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createLineBorder(Color.LIGHT_GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		}

		int graspOption = getIntegerValue(GRASP_OPTION, 0);
		view.optionComboBox.setSelectedIndex(graspOption);

		boolean isSmooth = getBooleanValue(FLAG_SMOOTH, false);
		view.smoothCb.setSelected(isSmooth);

		// ------------------------------------------------------

		boolean flagMotor1 = getBooleanValue(FLAG_POSITION_1, false);
		boolean flagMotor2 = getBooleanValue(FLAG_POSITION_2, false);
		boolean flagMotor3 = getBooleanValue(FLAG_POSITION_3, false);
		boolean flagMotor4 = getBooleanValue(FLAG_POSITION_4, false);
		boolean flagMotor5 = getBooleanValue(FLAG_POSITION_5, false);
		boolean flagMotor6 = getBooleanValue(FLAG_POSITION_6, false);
		boolean flagMotor7 = getBooleanValue(FLAG_POSITION_7, false);
		boolean flagMotor8 = getBooleanValue(FLAG_POSITION_8, false);
		boolean flagMotor9 = getBooleanValue(FLAG_POSITION_9, false);
		boolean flagMotor10 = getBooleanValue(FLAG_POSITION_10, false);
		boolean flagMotor11 = getBooleanValue(FLAG_POSITION_11, false);
		boolean flagMotor12 = getBooleanValue(FLAG_POSITION_12, false);
		boolean flagMotor13 = getBooleanValue(FLAG_POSITION_13, false);
		boolean flagMotor14 = getBooleanValue(FLAG_POSITION_14, false);
		boolean flagMotor15 = getBooleanValue(FLAG_POSITION_15, false);
		boolean flagMotor16 = getBooleanValue(FLAG_POSITION_16, false);
		boolean flagMotor17 = getBooleanValue(FLAG_POSITION_17, false);
		boolean flagMotor18 = getBooleanValue(FLAG_POSITION_18, false);
		boolean flagMotor19 = getBooleanValue(FLAG_POSITION_19, false);
		boolean flagMotor20 = getBooleanValue(FLAG_POSITION_20, false);

		view.motorCb1.setSelected(flagMotor1);
		view.motorCb2.setSelected(flagMotor2);
		view.motorCb3.setSelected(flagMotor3);
		view.motorCb4.setSelected(flagMotor4);
		view.motorCb5.setSelected(flagMotor5);
		view.motorCb6.setSelected(flagMotor6);
		view.motorCb7.setSelected(flagMotor7);
		view.motorCb8.setSelected(flagMotor8);
		view.motorCb9.setSelected(flagMotor9);
		view.motorCb10.setSelected(flagMotor10);
		view.motorCb11.setSelected(flagMotor11);
		view.motorCb12.setSelected(flagMotor12);
		view.motorCb13.setSelected(flagMotor13);
		view.motorCb14.setSelected(flagMotor14);
		view.motorCb15.setSelected(flagMotor15);
		view.motorCb16.setSelected(flagMotor16);
		view.motorCb17.setSelected(flagMotor17);
		view.motorCb18.setSelected(flagMotor18);
		view.motorCb19.setSelected(flagMotor19);
		view.motorCb20.setSelected(flagMotor20);

		// This key is shared with closeView, which clears it. So the advanced panel always starts
		// collapsed when the view is reopened.
		boolean isAdvanced = getBooleanValue("KEY_BOOLEAN_ADVANCED", false);
		view.advancedCb.setSelected(isAdvanced);
		view.advancedPanel.setVisible(isAdvanced);
	}

	/*********************************************************************

		Model
		
	**********************************************************************/

	public int getIntegerValue(String key, int _default) {
		// Returns _default when the key has never been set.
		return this.model.get(key, _default);
	}

	public void setIntegerValue(final String key, final int input) {
		// The probe default input+1 always differs from input, so an unset key counts as changed
		// and gets stored. A key that already holds input returns early, with no undo entry and no
		// redraw. At Integer.MAX_VALUE the +1 wraps to MIN_VALUE, which still differs.
		if (this.model.get(key, input + 1) == input) return;
		this.undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				DeltoProgramGraspNodeContribution.this.model.set(key, input);
			}
		});
		updatePreview();
	}

	public boolean getBooleanValue(String key, boolean _default) {
		return this.model.get(key, _default);
	}

	public void setBooleanValue(final String key, final boolean input) {
		// Probing with !input makes an unset key count as changed. A key that already holds input
		// records nothing.
		if (this.model.get(key, !input) == input) return;
		this.undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				DeltoProgramGraspNodeContribution.this.model.set(key, input);
			}
		});
		updatePreview();
	}

	public String getStringValue(String key) {
		// An unset key reads as an empty string.
		return (String) this.model.get(key, "");
	}

	public void setStringValue(final String key, final String input) {
		// Unlike the int and boolean setters, this one records an undoable change even when the
		// value is the same.
		this.undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				DeltoProgramGraspNodeContribution.this.model.set(key, input);
			}
		});
		updatePreview();
	}

	/**
	 * Writes [0, 1] at address 0 through the installation. A success toast appears only when the
	 * write returns true. Exceptions are printed to standard output and swallowed.
	 */
	public void onWriteClick() {
		try {

			int initModbus = getInstallation().initModbus;
			if (initModbus == -1)
				return;

			boolean result = getInstallation().write("RO", 0,
					new ArrayList<>(Arrays.asList(0, 1)));
			if (result) {
				this.getInstallation().toastMessage("Message", helper.getText("TOAST_EEPROM"), 0);
			}

		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void onSaveClick(JTextField inputTf) {

		String inputStr = inputTf.getText();
		// An empty field shows a toast and sends nothing. Text that is not a whole decimal
		// integer, such as "12a" or "3.5", fails to parse and shows the fail toast.
		if (inputStr.isEmpty()) {
			this.getInstallation().toastMessage("Message", helper.getText("TOAST_EMPTY"), 1);
			return;
		}

		int input;
		try {
			input = Integer.valueOf(inputStr);
		} catch (NumberFormatException e) {
			this.getInstallation().toastMessage("Message", helper.getText("TOAST_FAIL"), 1);
			return;
		}

		// The check runs after parsing, so a bad entry is reported even while the installation's
		// initModbus is -1.
		int initModbus = getInstallation().initModbus;
		if (initModbus == -1)
			return;

		try {

			// The field is cleared only after a successful write, so the typed value is kept when
			// the write fails.
			boolean result = getInstallation().write("RO", 294,
					new ArrayList<>(Arrays.asList(input)));
			if (result) {
				inputTf.setText("");
				this.getInstallation().toastMessage("Message", helper.getText("TOAST_PRESS"), 0);
			}

		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Runs the same three cases as generateScript, but at once through the installation rather
	 * than as script. A release sends [0], a grasp without update sends [1], and anything else
	 * sends the full list. These write results are not reported to the user.
	 */
	public void onClickTest() {

		try {

			int initModbus = getInstallation().initModbus;
			// Only -1 stops the test here, while isDefined rejects any negative value.
			if (initModbus == -1)
				return;

			boolean isUpdate = getBooleanValue(FLAG_IS_UPDATE, true);
			boolean isGrasp = getBooleanValue(FLAG_IS_GRASP, true);

			if (!isGrasp) {

				getInstallation().write("RO", 292,
						new ArrayList<>(Arrays.asList(0)));

				return;
			} else if (!isUpdate) {

				getInstallation().write("RO", 292,
						new ArrayList<>(Arrays.asList(1)));
				return;
			}

			int graspMode = getIntegerValue(GRASP_MODE, 0) + 1;
			int graspForce = getIntegerValue(GRASP_FORCE, 30);
			int graspOption = getIntegerValue(GRASP_OPTION, 0);
			int isSmooth = getBooleanValue(FLAG_SMOOTH, false) ? 1 : 0;

			int f1 = getBooleanValue(FLAG_POSITION_1, false) ? 1 : 0;
			int f2 = getBooleanValue(FLAG_POSITION_2, false) ? 1 : 0;
			int f3 = getBooleanValue(FLAG_POSITION_3, false) ? 1 : 0;
			int f4 = getBooleanValue(FLAG_POSITION_4, false) ? 1 : 0;
			int f5 = getBooleanValue(FLAG_POSITION_5, false) ? 1 : 0;
			int f6 = getBooleanValue(FLAG_POSITION_6, false) ? 1 : 0;
			int f7 = getBooleanValue(FLAG_POSITION_7, false) ? 1 : 0;
			int f8 = getBooleanValue(FLAG_POSITION_8, false) ? 1 : 0;
			int f9 = getBooleanValue(FLAG_POSITION_9, false) ? 1 : 0;
			int f10 = getBooleanValue(FLAG_POSITION_10, false) ? 1 : 0;
			int f11 = getBooleanValue(FLAG_POSITION_11, false) ? 1 : 0;
			int f12 = getBooleanValue(FLAG_POSITION_12, false) ? 1 : 0;
			int f13 = getBooleanValue(FLAG_POSITION_13, false) ? 1 : 0;
			int f14 = getBooleanValue(FLAG_POSITION_14, false) ? 1 : 0;
			int f15 = getBooleanValue(FLAG_POSITION_15, false) ? 1 : 0;
			int f16 = getBooleanValue(FLAG_POSITION_16, false) ? 1 : 0;
			int f17 = getBooleanValue(FLAG_POSITION_17, false) ? 1 : 0;
			int f18 = getBooleanValue(FLAG_POSITION_18, false) ? 1 : 0;
			int f19 = getBooleanValue(FLAG_POSITION_19, false) ? 1 : 0;
			int f20 = getBooleanValue(FLAG_POSITION_20, false) ? 1 : 0;

			// Same layout and values as the script's grasp write, including the option and smooth
			// slots.
			getInstallation().write("RO", 292,
					new ArrayList<>(Arrays.asList(1, 0, 0, graspMode, graspForce, graspOption, isSmooth, f1, f2, f3, f4, f5, f6, f7, f8,
							f9, f10, f11, f12, f13, f14, f15, f16, f17, f18, f19, f20)));

		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public KeyboardNumberInput<Double> getKeyboardTorqueInput() {
		// The validator accepts 0.1 to 20.0, which becomes 1 to 200 once the callback stores
		// tenths.
		KeyboardNumberInput<Double> keyboard = this.keyboardInputFactory.createDoubleKeypadInput();
		keyboard.setErrorValidator(this.inputValidationFactory.createDoubleRangeValidator(0.1, 20.0));
		return keyboard;
	}

	public KeyboardInputCallback<Double> getCallbackForTorqueInput() {
		KeyboardInputCallback<Double> callback = new KeyboardInputCallback<Double>() {
			@Override
			public void onOk(Double value) {
				// The cast drops any fraction after scaling, so 3.75 becomes 37.5 and is stored as
				// 37, while 3.7 is stored as 37.
				DeltoProgramGraspNodeContribution.this.setIntegerValue(GRASP_FORCE, (int) (value * 10));
				updatePreview();
			}
		};
		return callback;
	}

	/*********************************************************************

		Returns the installation node
		
	**********************************************************************/

	private DeltoInstallationNodeContribution getInstallation() {
		// The installation contribution is looked up again on every call, so each check reads its
		// current state, such as teach mode or initModbus.
		return (DeltoInstallationNodeContribution) this.apiProvider.getProgramAPI()
				.getInstallationNode(DeltoInstallationNodeContribution.class);
	}

}
