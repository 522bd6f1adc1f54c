/*
 * Configures one gripper step in a URCap robot program, either a grasp or a release. It keeps the
 * step's settings in the node's DataModel, shows them in the view, and turns them into register
 * writes over the installation's XML-RPC connection. Every setter records its change through the
 * undo/redo manager and then refreshes the view. While the panel is open, a daemon timer posts
 * updatePreview to the Swing event thread once a second, so openView must run before closeView.
 * generateScript and onClickTest build the same three kinds of write to register 292, one in robot
 * script and one sent at once through the installation node.
 */
package com.callara.urcap.dg4f.impl.node;

import com.callara.urcap.dg4f.impl.LocalizationHelper;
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

	/**
	 * Chooses between grasp (true, the default when unset) and release. The title, the script, the
	 * preview and the test button all read it.
	 */
	private static final String FLAG_IS_GRASP = "FLAG_IS_GRASP";
	/**
	 * Matters only for a grasp. When false, only the single value 1 is written. When true (the
	 * default), the full parameter block is written.
	 */
	private static final String FLAG_IS_UPDATE = "FLAG_IS_UPDATE";

	/**
	 * Eighteen position flags. Each is sent as 1 or 0, in this order, right after the smooth value
	 * in the parameter block.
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

	/**
	 * GRASP_MODE holds a combo box index and is offset by 31 before sending. GRASP_FORCE is stored
	 * in tenths, so the default 30 shows as 3.
	 */
	private static final String GRASP_MODE = "GRASP_MODE";
	private static final String GRASP_FORCE = "GRASP_FORCE";
	private static final String GRASP_OPTION = "GRASP_OPTION";
	private static final String FLAG_SMOOTH = "FLAG_SMOOTH";

	private final ProgramAPIProvider apiProvider;
	private final DeltoProgramGraspNodeView view;
	private final DataModel model;
	/**
	 * A new timer is made in each openView and cancelled in closeView.
	 */
	private Timer uiTimer;
	private boolean flag_img_grasp = false;

	public KeyboardInputFactory keyboardInputFactory;
	public final InputValidationFactory inputValidationFactory;

	private final UndoRedoManager undoRedoManager;

	private IOModel ioModel;
	
	
	/**
	 * These are looked up by default name in the constructor. Each stays null if no digital IO has
	 * that name.
	 */
	private DigitalIO tool_out0;
	private DigitalIO tool_out1;
	private DigitalIO tool_in0;
	private DigitalIO tool_in1;

	private LocalizationHelper helper;
	/**
	 * Guards updatePreview, so setter calls made while the panel is closed skip all view work.
	 */
	private boolean isOpen = false;
	/**
	 * Keeps at most one decimal digit and uses US symbols, so 2.5 always shows with a point
	 * whatever the default locale.
	 */
	private DecimalFormat df1;

	public DeltoProgramGraspNodeContribution(ProgramAPIProvider apiProvider, DeltoProgramGraspNodeView view,
			DataModel model) {
		this.apiProvider = apiProvider;
		// 키보드 입력을 받습니다.
		keyboardInputFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
		inputValidationFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getInputValidationFactory();
		// 원래 값을 변경합니다.
		undoRedoManager = apiProvider.getProgramAPI().getUndoRedoManager();
		ioModel = apiProvider.getProgramAPI().getIOModel();
		this.view = view;
		this.model = model;
		this.helper = new LocalizationHelper(Locale.getDefault());
		// Must come after ioModel is assigned, because the lookups read it.
		InitializeIO();
		df1 = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
	}
	
	/**
	 * Scans the digital IOs in collection order and returns the first whose default name equals
	 * the argument exactly, or null if none match. The size check only skips the iteration for an
	 * empty collection.
	 */
	public DigitalIO getDigitalIO(String defaultName) {
		final Collection<DigitalIO> IOcollection = ioModel.getIOs(DigitalIO.class);
		DigitalIO thisIO;
		int IO_count = IOcollection.size();
		if (IO_count > 0) {
			Iterator<DigitalIO> IO_itr = IOcollection.iterator();
			while (IO_itr.hasNext()) {
				thisIO = IO_itr.next();
				String thisDefaultName = thisIO.getDefaultName();
				if (thisDefaultName.equals(defaultName)) {
					return thisIO;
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

	/**
	 * 패널이 열렸을 때 주기적으로 화면을 갱신합니다.
	 */
	public void openView() {
		// Set before scheduling, so the first tick, which has zero delay, already refreshes the
		// view.
		isOpen = true;
		// A daemon timer, created fresh each time, because a cancelled java.util.Timer cannot
		// schedule new tasks.
		uiTimer = new Timer(true);
		uiTimer.schedule(new TimerTask() {
			public void run() {
				// The task runs on the timer thread, so the Swing updates are handed to the event
				// dispatch thread.
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						updatePreview();
					}
				});
			}
		}, 0, 1000);
	}

	public void closeView() {
		isOpen = false;
		// uiTimer is only created in openView, so this relies on openView having run first.
		uiTimer.cancel();
		// Collapses the advanced section every time the panel closes. This goes through the undo
		// manager like any setting, and its updatePreview returns at once because isOpen is
		// already false.
		setBooleanValue("KEY_BOOLEAN_ADVANCED", false);
	}

	public String getTitle() {
		// An unset flag counts as grasp, so a new node is titled as a grasp.
		if (getBooleanValue(FLAG_IS_GRASP, true)) {
			return "DG-4F: Grasp";
		} else {
			return "DG-4F: Release";
		}
	}

	/**
	 * Ready only when the installation is defined, is not in teach mode, is on system control, and
	 * has an initModbus of zero or more. Every other case returns false.
	 */
	public boolean isDefined() {
		// System Contral 모드의 Teach 모드인지 확인합니다.
		if (!getInstallation().isDefined()) {
			return false;
		}
		if (!getInstallation().isTeachMode && getInstallation().onSystemControl) {
			if (getInstallation().initModbus >= 0) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Grasp/Release 노드의 스크립트를 생성합니다.
	 */
	public void generateScript(ScriptWriter writer) {
		// Names the XML-RPC object in the generated script. Each write below is called on it.
		String xmlrpc = getInstallation().getXMLRPCVariable();

		/* Get Variables */
		int isGrasp = getBooleanValue(FLAG_IS_GRASP, true) ? 1 : 0;
		boolean isUpdate = getBooleanValue(FLAG_IS_UPDATE, true);

		// Index 0 becomes 31, index 1 becomes 32, and so on.
		int graspMode = getIntegerValue(GRASP_MODE, 0) + 31;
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

		/* Write Script */
        if (isGrasp == 0) {
            writer.appendLine(String.format("if %s.write(\"RO\",292,[%d]) != True:",xmlrpc,0)); // Release
            writer.appendLine("popup(\"" + helper.getText("TOAST_FAIL") + "\",title=\"Warning\",warning=True,blocking=True)");
            writer.appendLine("end");
            return;
        }
        else if (isGrasp == 1 && (isUpdate == false)){
			writer.appendLine(String.format("if %s.write(\"RO\",292,[%d]) != True:",xmlrpc,1)); // Grasp initialize
			writer.appendLine("popup(\"" + helper.getText("TOAST_FAIL") + "\",title=\"Warning\",warning=True,blocking=True)");
			writer.appendLine("end");
			return;
		}

		//Grasp Parmeters and Grasp
        writer.appendLine(String.format("if %s.write(\"RO\", 292, [1,0,0, %d,%d,%d,%d, %d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d]) != True:",
                xmlrpc,
                graspMode, graspForce, graspOption, isSmooth,
                f1, f2, f3, f4, f5, f6, f7, f8, f9, f10, f11,f12,f13,f14,f15,f16,f17,f18,
                0, 0));

        // The same failure popup guards the full block. With defaults it sends [1,0,0,31,30,0,0,
        // then eighteen zeros, then 0,0].
        writer.appendLine("popup(\"" + helper.getText("TOAST_FAIL") + "\",title=\"Warning\",warning=True,blocking=True)");
        writer.appendLine("end");
	}

	/**
	 * 현재 상태 갱신
	 */
	public void updatePreview() {
		// Timer ticks already queued on the event thread can arrive after closeView, and this
		// check drops them.
		if (!isOpen) {
			return;
		}
		// warningBox covers an undefined installation. warningBox2 covers teach mode or not being
		// on system control, which are the same conditions isDefined checks apart from initModbus.
		if (!getInstallation().isDefined()) {
			view.warningBox.setVisible(true);
			view.warningBox2.setVisible(false);
		} else {
			view.warningBox.setVisible(false);
			view.warningBox2.setVisible(getInstallation().isTeachMode || (!getInstallation().onSystemControl));
		}
		boolean isGrasp = getBooleanValue(FLAG_IS_GRASP, true);
		boolean isUpdate = getBooleanValue(FLAG_IS_UPDATE, true);

		if (isGrasp) {
			// The grasp view receives the update flag, so it can present the lone-1 case apart
			// from the full block.
			view.setModbusGrasp(isUpdate);
		} else {
			view.setModbusRelease();
		}
		view.updateCb.setSelected(isUpdate);

		// Grasp Mode
		int graspMode = getIntegerValue(GRASP_MODE, 0);
		// The stored index is applied directly, so it must stay within the combo box's item range.
		view.graspModeComboBox.setSelectedIndex(graspMode);

		// Grasp Force
		double graspForce = getIntegerValue(GRASP_FORCE, 30) * 0.1;
		view.graspForceTf.setText(df1.format(graspForce));
		// A darker border for grasp and a lighter one for release mark the force field as relevant
		// or not.
		if (isGrasp) {
			view.graspForceTf.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createLineBorder(Color.GRAY),
					BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		} else {
			view.graspForceTf.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createLineBorder(Color.LIGHT_GRAY),
					BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		}

		// Grasp Option
		int graspOption = getIntegerValue(GRASP_OPTION, 0);
		view.optionComboBox.setSelectedIndex(graspOption);

		// Smooth Mode
		boolean isSmooth = getBooleanValue(FLAG_SMOOTH, false);
		view.smoothCb.setSelected(isSmooth); // Smooth Mode (1/0);

		// Grasp Motor Pose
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
		// A literal key shared with closeView, which resets it to false on every close.
		boolean isAdvanced = getBooleanValue("KEY_BOOLEAN_ADVANCED", false);
		view.advancedCb.setSelected(isAdvanced);
		view.advancedPanel.setVisible(isAdvanced);
	}

	public int getIntegerValue(String key, int _default) {
		// Returns the default when the key has never been set.
		return model.get(key, _default);
	}

	public void setIntegerValue(final String key, final int input) {
		// The probe default input + 1 always differs from input, even at Integer.MAX_VALUE where
		// it wraps to MIN_VALUE. So the early return fires only when the key is already stored
		// with that exact value, and no empty undo step is recorded.
		if (model.get(key, input + 1) == input) return;
		undoRedoManager.recordChanges(new UndoableChanges() {
			@SuppressWarnings("synthetic-access")
			public void executeChanges() {
				model.set(key, input);
			}
		});
		// Refreshes the view after the change. This does nothing while the panel is closed.
		updatePreview();
	}

	public boolean getBooleanValue(String key, boolean _default) {
		return model.get(key, _default);
	}

	public void setBooleanValue(final String key, final boolean input) {
		// Same idea as the integer setter: the default !input cannot equal input, so only a stored
		// identical value skips the change.
		if (model.get(key, !input) == input) return;
		undoRedoManager.recordChanges(new UndoableChanges() {

			 @SuppressWarnings("synthetic-access")
			 public void executeChanges() {
			 model.set(key, input);
			 }
		});
		updatePreview();
	}

	public String getStringValue(String key) {
		// A missing key reads as the empty string.
		return model.get(key, "");
	}

	public void setStringValue(final String key, final String input) {
		// There is no equality check, so every call records an undo step, even when the value is
		// unchanged.
		undoRedoManager.recordChanges(new UndoableChanges() {
			@SuppressWarnings("synthetic-access")
			public void executeChanges() {
				model.set(key, input);
			}
		});
		updatePreview();
	}

	/**
	 * EEPROM에 작성합니다.
	 */
	public void onWriteClick() {
		// Writes [0, 1] starting at register 0. When initModbus is -1, nothing is sent. The toast
		// appears only when write returns true. Exceptions are only printed, so a failure gives
		// the user no message.
		try {
            int initModbus = getInstallation().initModbus;

            if (initModbus == -1) {
                return;
            }
            if (getInstallation().write("RO", 0, new ArrayList<Integer>(Arrays.asList(0, 1)))) {
                getInstallation().toastMessage("Message", helper.getText("TOAST_EEPROM"), 0);
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
	}

	/**
	 * 입력된 값을 294번 레지스터에 기록합니다.
	 */
	public void onSaveClick(JTextField inputTf) {
		String inputStr = inputTf.getText();
		// Empty text shows its own toast, with a different code from a parse failure, and then
		// returns.
		if (inputStr.isEmpty()) {
			getInstallation().toastMessage("Message", helper.getText("TOAST_EMPTY"), 1);
			return;
		}
		// The text must parse as an int. Otherwise a failure toast is shown and nothing is written.
		int input;
		try {
			// Accepts an optional sign and decimal digits only. Text like "12.5", or a value
			// outside the int range, goes to the failure toast.
			input = Integer.valueOf(inputStr);
		} catch (NumberFormatException e) {
			getInstallation().toastMessage("Message", helper.getText("TOAST_FAIL"), 2);
			return;
		}
		// Checked after parsing, so bad text still gets a toast even when initModbus is -1.
		int initModbus = getInstallation().initModbus;

		if (initModbus == -1) {
			return;
		}

		try {
			// Writes the single entered value to register 294. The field is cleared and the toast
			// appears only on success.
			if (getInstallation().write("RO", 294, new ArrayList<Integer>(Arrays.asList(input)))) {
				inputTf.setText("");
				// 저장했다는 메시지 창을 띄움
				getInstallation().toastMessage("Message", helper.getText("TOAST_PRESS"), 0);
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * 현재 적용중인 파라미터로 수행합니다.
	 */
	public void onClickTest() {
		// Runs the same three cases as generateScript, but writes through the installation node at
		// once. The write results are ignored, so a failed write shows nothing.
		try {
            int initModbus = getInstallation().initModbus;

            if (initModbus == -1) {
                return;
            }

            boolean isUpdate = getBooleanValue(FLAG_IS_UPDATE, true);
            boolean isGrasp = getBooleanValue(FLAG_IS_GRASP, true);

            if (isGrasp == false) {
                // Release: a lone 0 to register 292.
                getInstallation().write("RO", 292, new ArrayList<>(Arrays.asList(0))); // Release
            }
            else if (isGrasp == true && (isUpdate == false)){
                // Grasp without update: a lone 1.
                getInstallation().write("RO", 292, new ArrayList<>(Arrays.asList(1))); // Grasp_update
            }
            else{
                // Get Variables from GRASP Node
                int graspMode = getIntegerValue(GRASP_MODE, 0) + 31;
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

                // Like the generated script, this test write sends the option and smooth values
                // the node has saved.
                getInstallation().write("RO", 292, new ArrayList<>(Arrays.asList(
                        1,0,0,
                        graspMode, graspForce, graspOption, isSmooth,
                        f1, f2, f3, f4, f5, f6, f7, f8, f9, f10, f11,f12,f13,f14,f15,f16,f17,f18,
                        0, 0)));

            }

		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	// Keyboard 
	
	public KeyboardNumberInput<Double> getKeyboardTorqueInput() {
        // Keypad values are in whole units, checked to lie between 0.1 and 20.0.
        KeyboardNumberInput<Double> keyboard = keyboardInputFactory.createDoubleKeypadInput();
        keyboard.setErrorValidator(inputValidationFactory.createDoubleRangeValidator(0.1, 20.0));
        return keyboard;
	}
	
	public KeyboardInputCallback<Double> getCallbackForTorqueInput() {
		return new KeyboardInputCallback<Double>() {
			public void onOk(Double value) {
				// Stores tenths and truncates the fraction. For example, 2.57 gives
				// 25.700000000000003, which becomes 25, and 0.1 gives 1.
				setIntegerValue(GRASP_FORCE,(int) (value*10));
				// This also refreshes when setIntegerValue returned early because the value was
				// unchanged.
				updatePreview();
			}
		};
	}

	
	/**
	 * Looked up on every call rather than cached, so each caller sees the installation node's
	 * current state.
	 */
	private DeltoInstallationNodeContribution getInstallation() {
		return (DeltoInstallationNodeContribution) apiProvider.getProgramAPI()
				.getInstallationNode(DeltoInstallationNodeContribution.class);
	}
}
