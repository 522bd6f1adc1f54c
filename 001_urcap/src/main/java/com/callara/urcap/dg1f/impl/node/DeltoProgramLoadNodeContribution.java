/*
 * Backs a program node that loads a stored recipe by index. The recipe type in KEY_INTEGER_TYPE
 * selects both the data-model key that holds the index and the address that the index is written
 * to. The data model is the only persistent state: each setter records its change through the
 * undo/redo manager and then calls updatePreview, which repaints the view from the model. While
 * the view is open, a daemon timer refreshes it once a second on the Swing event thread. The
 * button handlers write to the installation node at once, while generateScript emits the same
 * write into the robot program, with a blocking popup if it fails.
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
	 * A new timer is created on each openView and cancelled in closeView, because a cancelled
	 * java.util.Timer cannot be scheduled again.
	 */
	private Timer uiTimer;
	/**
	 * updatePreview checks this flag, so timer ticks or setter calls that arrive after closeView
	 * leave the view untouched.
	 */
	private boolean isOpen = false;
	public KeyboardInputFactory keyboardInputFactory;
	public final InputValidationFactory inputValidationFactory;
	private final UndoRedoManager undoRedoManager;
	private static final String CONTROL_MODE = "CONTROL_MODE";
	private static final String KEY_BOOLEAN_STEP = "KEY_BOOLEAN_STEP";
	private static final String KEY_BOOLEAN_ADVANCED = "KEY_BOOLEAN_ADVANCED";
	private LocalizationHelper helper;
		
	/**
	 * The keyboard, validation and undo/redo services are fetched once here. The localization
	 * helper uses the JVM default locale, so toast and popup texts follow it.
	 */
	public DeltoProgramLoadNodeContribution(ProgramAPIProvider apiProvider, DeltoProgramLoadNodeView view,DataModel model) {
		this.apiProvider = apiProvider;
		this.keyboardInputFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
		this.inputValidationFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getInputValidationFactory();
		this.undoRedoManager = apiProvider.getProgramAPI().getUndoRedoManager();
		this.view = view;
		this.model = model;
		this.helper = new LocalizationHelper(Locale.getDefault());
	}

	@Override
	public void openView() {
		isOpen = true;
		view.isOn = false;
		// The daemon flag keeps the timer thread from holding the JVM open. The first tick runs at
		// 0 ms and then every 1000 ms.
		uiTimer = new Timer(true);
		uiTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// The timer runs on its own thread, and Swing components must only be touched on
				// the event dispatch thread, so the refresh is posted there.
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
		// uiTimer is assigned only in openView, so closeView relies on openView having run first.
		isOpen = false;
		view.isOn = false;
		uiTimer.cancel();
		// The advanced section collapses on every close. The reset is recorded as an undoable
		// change only if the flag was true.
		setBooleanValue(KEY_BOOLEAN_ADVANCED, false);
	}

	@Override
	public String getTitle() {
		// The index is read from the per-mode key. For example, mode 1 with KEY_INTEGER_LOAD_1 = 5
		// gives the Gain title with #5. A mode outside 0..3 leaves the index at -1 and falls
		// through to the generic title.
		int mode = getIntegerValue("KEY_INTEGER_TYPE", 0);
		int index = -1;

		switch (mode) {
			case 0:
				index = getIntegerValue("KEY_INTEGER_LOAD_0", 1);
				break;
			case 1:
				index = getIntegerValue("KEY_INTEGER_LOAD_1", 1);
				break;
			case 2:
				index = getIntegerValue("KEY_INTEGER_LOAD_2", 1);
				break;
			case 3:
				index = getIntegerValue("KEY_INTEGER_LOAD_3", 1);
				break;
		}

		String str;

		switch (mode) {
			case 0:
				str = String.format("DG-1F: Load - Recipe Pose #%d", index);
				break;
			case 1:
				str = String.format("DG-1F: Load - Recipe Gain #%d", index);
				break;
			case 2:
				str = String.format("DG-1F: Load - Recipe Grasp #%d", index);
				break;
			case 3:
				str = String.format("DG-1F: Load - Recipe Blend #%d", index);
				break;
			default:
				str = "DG-1F: Load Recipe";
				break;
		}

		return str;
	}

	@Override
	public boolean isDefined() {
		// The node counts as defined only when the installation is defined, teach mode is off,
		// system control is on and initModbus is not negative.
		if( getInstallation().isDefined() == false ) {
			 return false;
		}

		if( getInstallation().isTeachMode == false && getInstallation().onSystemControl == true) {
			if( getInstallation().initModbus < 0 ) {
				return false;
			}
			return true;
		}

		return false;
	}

	@Override
	public void generateScript(ScriptWriter writer) {

		// The mode picks the key and the address. If the mode matches no case, the address stays 3
		// and the index stays 1.
		String xmlrpc = getInstallation().getXMLRPCVariable();
		boolean en_signal = getBooleanValue("KEY_BOOLEAN_GRASP",true);
        int mode = getIntegerValue("KEY_INTEGER_TYPE", 0);
        int index = 1;
		int address=3;
		
        switch (mode) {
            case 0:
                index = getIntegerValue("KEY_INTEGER_LOAD_0", 1);
				address = 3;
                break;
            case 1:
                index = getIntegerValue("KEY_INTEGER_LOAD_1", 1);
				address = 82;
                break;
            case 2:
                index = getIntegerValue("KEY_INTEGER_LOAD_2", 1);
				address = 293;
                break;
            case 3:
                index = getIntegerValue("KEY_INTEGER_LOAD_3", 1);
				address = 286;
                break;
        }
				
		// In mode 2 with the grasp flag set, the two values [1, index] go to address 292 instead
		// of the single index going to 293.
		if(mode == 2 && en_signal ) {
			writer.appendLine(String.format("if %s.write(\"RO\",292,[1, %d]) != True:",xmlrpc, index));
		} else {
			writer.appendLine(String.format("if %s.write(\"RO\",%d,[%d]) != True:",xmlrpc, address,index));
		}
		// The failure text is localized when the script is generated, so the popup shows the
		// language that was active at that time.
		writer.appendLine("popup(\"" + helper.getText("TOAST_FAIL") + "\",title=\"Warning\",warning=True,blocking=True)");
		writer.appendLine("end");
	}

	public void updatePreview() {

		// Every value is read from the model, which makes repeated calls from the timer and the
		// setters harmless. The method does nothing while the view is closed.
		if (isOpen == false) {
			return;
		}

		if (getInstallation().isDefined() == false) {
			view.warningBox.setVisible(true);
			view.warningBox2.setVisible(false);
		}
		else {
			view.warningBox.setVisible(false);
			// This second warning uses the same teach-mode and system-control conditions that make
			// isDefined return false.
			view.warningBox2.setVisible(getInstallation().isTeachMode || getInstallation().onSystemControl == false);
		}

		int mode = getIntegerValue("KEY_INTEGER_TYPE", 0);
		int index = -1;

		// Only modes 0, 1 and 3 update the radio buttons and labels here. For any other mode the
		// index stays -1, and that is what the index field then shows.
		switch (mode)
		{
		case 0:
			view.rb1.setSelected( true );
			view.blendInfoLb.setVisible(false);
			view.graspCb.setVisible(false);
			index = getIntegerValue("KEY_INTEGER_LOAD_0", 1);
			break;
		case 1:
			view.rb2.setSelected( true );
			view.blendInfoLb.setVisible(false);
			view.graspCb.setVisible(false);
			index = getIntegerValue("KEY_INTEGER_LOAD_1", 1);
			break;
		case 3:
			view.rb4.setSelected( true );
			view.graspCb.setVisible(false);
			view.blendInfoLb.setVisible(true);
			index = getIntegerValue("KEY_INTEGER_LOAD_3", 1);
			break;
		}

		view.indexTf.setText(Integer.toString(index));
		view.setAdvancedVisible(getBooleanValue(KEY_BOOLEAN_ADVANCED, false));
		view.graspCb.setSelected(getBooleanValue("KEY_BOOLEAN_GRASP", true));
	}

	public boolean getBooleanValue(String key, boolean _default) {
		return model.get(key, _default);
	}

	public void setBooleanValue(final String key, final boolean input) {
		// The read uses the opposite default, so a missing key never counts as equal to input. A
		// change is recorded only when the value differs, which avoids empty undo steps.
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
				model.set(key, input);
				// Values above 32767 are stored as input - 65536, which folds them into the signed
				// 16-bit range. For example, 40000 is stored as -25536, while 32767 and below are
				// stored unchanged.
				if( input > 32767) model.set(key,input-65536);
				else model.set(key,input);
			}
		});
		updatePreview();
	}
	public void setIntegerArrayValue(final String[] key, final int[] input) {
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				// The first 12 entries of both arrays are written in one undoable change with the
				// same 16-bit folding. An array shorter than 12 throws
				// ArrayIndexOutOfBoundsException inside the change.
				for(int i=0; i < 12; i++) {
					model.set(key[i], input[i]);
					if( input[i] > 32767) model.set(key[i],input[i]-65536);
					else model.set(key[i],input[i]);
				}
			}
		});
		updatePreview();
	}

	public String getStringValue(String key, String _default) {
		return model.get(key,_default);
	}

	public void setStringValue(final String key, final String input) {
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				model.set(key,input);
			}
		});
		updatePreview();
	}


	public void onWriteClick() {
		try {
			int initModbus = getInstallation().initModbus;
			// When initModbus is -1, the method returns without writing. Otherwise it writes [0,
			// 1] starting at address 0 and shows a toast only when write returns true. Exceptions
			// are printed and not rethrown.
			if( initModbus == -1 ) {
				return;
			}
			
			if( getInstallation().write("RO",0,new ArrayList<Integer>(Arrays.asList(0,1))) == true ) {
				getInstallation().toastMessage("Message",helper.getText("TOAST_EEPROM"),0);
			}

		} catch( Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void onSaveClick(final JTextField inputTf) {

		// check length
		if( view.itemCount == 0 ) {
			// The checks run in order: zero items, empty text, then text that is not an integer.
			// Each failure shows its own toast and stops.
			getInstallation().toastMessage("Message",helper.getText("TOAST_LENGTH_ZERO"),1);
			return;
		}

		String inputStr = inputTf.getText();
		// check contents
		if( inputStr.isEmpty() ) {
			getInstallation().toastMessage("Message",helper.getText("TOAST_EMPTY"),1);
			return;
		}

		int input;
		try {
			// Integer.valueOf accepts "12" but throws on "1.5" or " 12".
			input = Integer.valueOf(inputStr);
		} catch(NumberFormatException e) {
			System.out.println(e.getMessage());
			getInstallation().toastMessage("Message",helper.getText("TOAST_FAIL"),2);
			return;
		}

		int initModbus = getInstallation().initModbus;
		if( initModbus == -1 ) {
			return;
		}
	
		try {
			// save values; the field is cleared only after a successful write
			if( getInstallation().write("RO",287,new ArrayList<Integer>(Arrays.asList(input))) == true) {
				inputTf.setText("");
				getInstallation().toastMessage("Message",helper.getText("TOAST_PRESS"),0);
			}
		} catch(Exception e) {
			System.out.println(e.getMessage());
		}

	}

	public void onSetClick() {
		try {
			int initModbus = getInstallation().initModbus;
			if( initModbus == -1 ) {
				return;
			}

			// This uses the same mode-to-address mapping as generateScript but writes immediately.
			// The result of the write is ignored and no toast follows.
			boolean en_signal = getBooleanValue("KEY_BOOLEAN_GRASP",true);
			
			int mode = getIntegerValue("KEY_INTEGER_TYPE", 0);
			int address=3;
			int input=0,index=-1;
			switch(mode) {
			case 0:
				address = 3;
				input = getIntegerValue("KEY_INTEGER_LOAD_0", 1);
				break;
			case 1:
				address = 82;
				input = getIntegerValue("KEY_INTEGER_LOAD_1", 1);
				break;
			case 2:
				address = 293;
				input = getIntegerValue("KEY_INTEGER_LOAD_2", 1);
				break;
			case 3:
				address = 286;
				input = getIntegerValue("KEY_INTEGER_LOAD_3", 1);
				break;
			}

			if( mode == 2 && en_signal) {
				if( getInstallation().write("RO",292,new ArrayList<Integer>(Arrays.asList(1,input))) == true) {
				}
			} else {
				if( getInstallation().write("RO",address,new ArrayList<Integer>(Arrays.asList(input))) == true) {
				}
			}
		} catch(Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void onClearClick() {
		try {
			int initModbus = getInstallation().initModbus;
			if( initModbus == -1 ) {
				return;
			}

			// Only after 2 is written to address 288 successfully are the local item count reset
			// and the pose, gain, wait and save inputs re-enabled.
			if( getInstallation().write("RO",288,new ArrayList<Integer>(Arrays.asList(2))) == true ) {

				getInstallation().toastMessage("Message",helper.getText("TOAST_CLEAR"),0);
				view.itemCount = 0;
				view.blendLb.setText(String.format("Blend List: %d item(s)" , view.itemCount));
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

		} catch(Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void onAddClick(int poseNum, int gainNum, int waitNum) {
		try {
			int initModbus = getInstallation().initModbus;
			if( initModbus == -1 ) {
				return;
			}

			// Two writes run in sequence: the three values go to 289, then 1 goes to 288. The
			// count rises only when both return true, so if the second write fails the first may
			// already have landed while the count stays the same.
			if( getInstallation().write("RO",289,new ArrayList<Integer>(Arrays.asList(poseNum,gainNum,waitNum))) == true) {
				if( getInstallation().write("RO",288,new ArrayList<Integer>(Arrays.asList(1))) == true) {
					getInstallation().toastMessage("Message",helper.getText("TOAST_ADD"),0);
					
					view.itemCount += 1;
					view.blendLb.setText(String.format("Blend List: %d item(s)" , view.itemCount));
				}
			}
		} catch(Exception e) {
			System.out.println(e.getMessage());
		}
	}

	// keyboard related
	public KeyboardNumberInput<Double> getKeyboardGainInput() {
		// Accepts doubles from -180.0 to 180.0. The matching callback stores the value times ten
		// as an int.
		KeyboardNumberInput<Double> keyboard = keyboardInputFactory.createDoubleKeypadInput();
		keyboard.setErrorValidator(inputValidationFactory.createDoubleRangeValidator(-180.0, 180.0));
		return keyboard;
	}

	 public KeyboardInputCallback<Double> getCallbackForGainInput(final String key) {
		 return new KeyboardInputCallback<Double>() {

			@Override
			public void onOk(Double value) {
					// The value is scaled by 10 and truncated toward zero. For example, 12.37
					// becomes 123 and -0.55 becomes -5.
					setIntegerValue(key,(int)(value*10.0));
					updatePreview();
				}
			};
	}
	public KeyboardNumberInput<Integer> getKeyboardStepInput() {
		KeyboardNumberInput<Integer> keyboard = keyboardInputFactory.createPositiveIntegerKeypadInput();
		// The range validators limit input to 1..3000 here and to 1..30 for the slot keypad below.
		keyboard.setErrorValidator(inputValidationFactory.createIntegerRangeValidator(1, 3000));
		return keyboard;
	}
	public KeyboardNumberInput<Integer> getKeyboardSlotInput() {
		KeyboardNumberInput<Integer> keyboard = keyboardInputFactory.createPositiveIntegerKeypadInput();
		keyboard.setErrorValidator(inputValidationFactory.createIntegerRangeValidator(1, 30));
		return keyboard;
	}

	/**
	 * The installation node is looked up on every call, so each check reads its current
	 * teach-mode, control and initModbus state.
	 */
	private DeltoInstallationNodeContribution getInstallation() {
		return (DeltoInstallationNodeContribution)apiProvider.getProgramAPI().getInstallationNode(DeltoInstallationNodeContribution.class);
	}
}
