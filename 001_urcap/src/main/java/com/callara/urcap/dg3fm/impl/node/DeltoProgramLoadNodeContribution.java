/*
 * Keeps a recipe choice in the data model: one of four kinds (pose, gain, grasp, blend), each with
 * its own number. It turns that choice into a script line that writes the number to an "RO"
 * register through the installation's XML-RPC variable, and shows a blocking warning popup if the
 * write does not return True. While the view is open, a one-second daemon timer refreshes the
 * widgets from the model on the Swing event thread. Setters record undoable model changes and then
 * refresh the view. The button handlers write straight through the installation node to apply a
 * recipe, build a blend list, save it or clear it, and each returns without writing when
 * initModbus is -1.
 */
package com.callara.urcap.dg3fm.impl.node;

import com.callara.urcap.dg3fm.impl.LocalizationHelper;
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
	     * Assigned only in openView, so closeView must not run before openView has run once; each
	     * open creates a fresh timer because a cancelled Timer cannot be rescheduled.
	     */
	    private Timer uiTimer;
	    /**
	     * Gates updatePreview so that setter calls made while the view is closed, and timer ticks
	     * already queued before cancel, do not touch the widgets.
	     */
	    private boolean isOpen = false;
	    
	    public KeyboardInputFactory keyboardInputFactory;
	    public final InputValidationFactory inputValidationFactory;

	    private final UndoRedoManager undoRedoManager;
	    
	    private static final String CONTROL_MODE = "CONTROL_MODE";
	    private static final String KEY_BOOLEAN_STEP = "KEY_BOOLEAN_STEP";

	    private static final String KEY_BOOLEAN_ADVANCED = "KEY_BOOLEAN_ADVANCED";
	    
	    private static final String KEY_INTEGER_TYPE = "KEY_INTEGER_TYPE";
	    private static final String KEY_INTEGER_LOAD_0 = "KEY_INTEGER_LOAD_0";
	    private static final String KEY_INTEGER_LOAD_1 = "KEY_INTEGER_LOAD_1";
	    private static final String KEY_INTEGER_LOAD_2 = "KEY_INTEGER_LOAD_2";
	    private static final String KEY_INTEGER_LOAD_3 = "KEY_INTEGER_LOAD_3";
	    private static final String KEY_BOOLEAN_GRASP = "KEY_BOOLEAN_GRASP";
	    
	    /**
	     * Passed as the last argument of toastMessage to pick an info or a warning style.
	     */
	    private static final int kToastState_Info = 0;
	    private static final int kToastState_Warning = 1;
	    
	   private LocalizationHelper helper;
	    
	    public DeltoProgramLoadNodeContribution(ProgramAPIProvider apiProvider, DeltoProgramLoadNodeView view, DataModel model) {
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
	        view.isOn = false;
	        // A daemon timer cannot keep the JVM alive; ticks start at once and repeat every 1000
	        // ms, and invokeLater moves each refresh onto the Swing event thread.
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
	        // The advanced panel always starts collapsed the next time the node is opened; this
	        // records an undoable change when the panel was expanded.
	        setBooleanValue(KEY_BOOLEAN_ADVANCED, false);
	    }

	    @Override
	    public String getTitle() {
		    // Each kind keeps its own number under its own key, defaulting to 1, so switching
		    // kinds keeps every kind's number. For example, type 2 with KEY_INTEGER_LOAD_2 = 5
		    // gives "DG-3F-M: Load - Recipe Grasp #5"; a type outside 0..3 leaves loadNum at -1
		    // and uses the generic title.
		    int selectedIndex = this.getIntegerValue(KEY_INTEGER_TYPE, 0);
			
			int loadNum = -1;

			switch(selectedIndex) {
			case 0:				
				loadNum = getIntegerValue(KEY_INTEGER_LOAD_0, 1);
				break;
			case 1:
				loadNum = getIntegerValue(KEY_INTEGER_LOAD_1, 1);
				break;
			case 2:
				loadNum = getIntegerValue(KEY_INTEGER_LOAD_2, 1);
				break;
			case 3:
				loadNum = getIntegerValue(KEY_INTEGER_LOAD_3, 1);
				break;
			}

			
	    	// title by recipe type
	    	String title = "";
	    	switch(selectedIndex) {
				case 0:
					title = String.format("DG-3F-M: Load - Recipe Pose #%d", loadNum);
					break;
				case 1:
					title = String.format("DG-3F-M: Load - Recipe Gain #%d", loadNum);
					break;
				case 2:
					title = String.format("DG-3F-M: Load - Recipe Grasp #%d", loadNum);
					break;
				case 3:
					title = String.format("DG-3F-M: Load - Recipe Blend #%d", loadNum);
					break;
	    		default: 
	    			title = "DG-3F-M: Load Recipe";
	    			break;
	    	}
	    	
	    	return title;
	        
	    }

	    public boolean isDefined() {
	                
	    	// The node counts as defined only when the installation is defined, the hand is not in
	    	// teach mode, it is on system control, and initModbus is non-negative.
	    	if(!getInstallation().isDefined())
	    		return false;
	    	
	    	if(getInstallation().isTeachMode || !getInstallation().onSystemControl)
	    		return false;
	    	else {
	    		if(getInstallation().initModbus >= 0)
	    			return true;
	    		else
	    			return false;
	    	}
	    }

	    @Override
	    public void generateScript(ScriptWriter writer) {     

	    	String xmlrpc = getInstallation().getXMLRPCVariable();
	    	
	    	boolean checkedSignal = getBooleanValue(KEY_BOOLEAN_GRASP, true);
	    	
			int selectedIndex = this.getIntegerValue(KEY_INTEGER_TYPE, 0);
			
			// The target register depends on the kind: pose 3, gain 82, grasp 293, blend 286. A
			// type outside 0..3 falls back to register 3 with number 1; onSetClick repeats this
			// table and must be kept in step with it.
			int loadNum = 1;
			int signalAddress = 3; 

			switch(selectedIndex) {
			case 0:				
				loadNum = getIntegerValue(KEY_INTEGER_LOAD_0, 1);
				signalAddress = 3; 
				break;
			case 1:
				loadNum = getIntegerValue(KEY_INTEGER_LOAD_1, 1);
				signalAddress = 82; 
				break;
			case 2:
				loadNum = getIntegerValue(KEY_INTEGER_LOAD_2, 1);
				signalAddress = 293; 
				break;
			case 3:
				loadNum = getIntegerValue(KEY_INTEGER_LOAD_3, 1);
				signalAddress = 286; 
				break;
			}
			
			// With grasp selected and its checkbox set, two values [1, n] go to register 292
			// instead of a single value to 293. For example, n = 4 emits `if
			// <var>.write("RO",292,[1, 4]) != True:`.
			if(selectedIndex == 2 && checkedSignal) // grasp
				writer.appendLine(String.format("if %s.write(\"RO\",292,[1, %d]) != True:", xmlrpc, loadNum));
			else			
				writer.appendLine(String.format("if %s.write(\"RO\",%d,[%d]) != True:", xmlrpc, signalAddress, loadNum));
			
			// The popup is the body of the emitted if block, which the following "end" closes.
			writer.appendLine("popup(\"" + helper.getText("TOAST_FAIL") + "\",title=\"Warning\",warning=True,blocking=True)");
			writer.appendLine("end");			
	    }

	    public void updatePreview() {
	        if(!isOpen)
	            return;

	        // The two warnings never show together: a missing installation shows the first one;
	        // otherwise the second one shows in teach mode or when the hand is off system control.
	        if(!getInstallation().isDefined()) {
	            view.warningBox.setVisible(true);
	            view.warningBox2.setVisible(false);
	        }
	        else {
	            view.warningBox.setVisible(false);
	            view.warningBox2.setVisible(getInstallation().isTeachMode || !getInstallation().onSystemControl);
	        }
	        
	        
		    int selectedIndex = this.getIntegerValue(KEY_INTEGER_TYPE, 0);
			
			int loadNum = -1;

			// The type selects its radio button and shows the grasp checkbox only for grasp and
			// the blend info label only for blend. For a type outside 0..3, no widget changes and
			// the field shows -1.
			switch(selectedIndex) {
			case 0:
				view.rb1.setSelected(true);
				view.blendInfoLb.setVisible(false);
				view.graspCb.setVisible(false);
				loadNum = getIntegerValue(KEY_INTEGER_LOAD_0, 1);
				break;
			case 1:
				view.rb2.setSelected(true);
				view.blendInfoLb.setVisible(false);
				view.graspCb.setVisible(false);
				loadNum = getIntegerValue(KEY_INTEGER_LOAD_1, 1);
				break;
			case 2:
				view.rb3.setSelected(true);
				view.graspCb.setVisible(true);
				view.blendInfoLb.setVisible(false);
				loadNum = getIntegerValue(KEY_INTEGER_LOAD_2, 1);
				break;
			case 3:
				view.rb4.setSelected(true);
				view.graspCb.setVisible(false);
				view.blendInfoLb.setVisible(true);
				loadNum = getIntegerValue(KEY_INTEGER_LOAD_3, 1);
				break;
			}
			
			view.indexTf.setText(Integer.toString(loadNum));
	        
	       boolean isAdvance = getBooleanValue(KEY_BOOLEAN_ADVANCED, false);
	        
	        view.setAdvancedVisible(isAdvance);
	        
	        boolean isCheckedGrasp = getBooleanValue(KEY_BOOLEAN_GRASP, true);
	        
	        view.graspCb.setSelected(isCheckedGrasp);
	    }
	    
	    public boolean getBooleanValue(String key, boolean _default) {
			return model.get(key, _default);
		}
		
		public void setBooleanValue(final String key, final boolean input) {
			// Reads with !input as the default, so an absent key counts as different and is
			// written. An equal stored value returns early, with no undo step and no refresh.
			if (model.get(key, !input) == input) return;
			undoRedoManager.recordChanges(new UndoableChanges() {
				@Override
				public void executeChanges() {
					model.set(key, input);
				}
			});
	        updatePreview();
		}	
		

	    public int getIntegerValue(final String key, final int _default) {
			return model.get(key, _default);
		}

		public void setIntegerValue(final String key, final int input) {
			// There is no equality check, so every call adds an undo step even when the value is
			// unchanged.
			undoRedoManager.recordChanges(new UndoableChanges() {
				@Override
				public void executeChanges() {
					model.set(key, input);
					
					// Values above 0x7FFF are stored as signed 16-bit numbers, for example 40000
					// becomes 40000 - 65536 = -25536. The earlier set in the same change is
					// overwritten by this one.
					if(input > 0x00007FFF) {
						model.set(key, input - 0x00010000);
					}else {
						model.set(key, input);
					}
				}
			});
	        updatePreview();
		}
		
		public void setIntegerArrayValue(final String[] key, final int[] input) {
			undoRedoManager.recordChanges(new UndoableChanges() {
				@Override
				public void executeChanges() {
									
					// Exactly 12 entries are written, so both arrays need at least 12 elements or
					// the loop throws ArrayIndexOutOfBoundsException; each value gets the same
					// 16-bit conversion as setIntegerValue.
					for(int cnt=0;cnt<12;cnt++){
						model.set(key[cnt], input[cnt]);
					
						if(input[cnt] > 0x00007FFF) {
							model.set(key[cnt], input[cnt] - 0x00010000);
						}else {
							model.set(key[cnt], input[cnt]);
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
				@Override
				public void executeChanges() {
					model.set(key, input);
				}
			});
	        updatePreview();
		}	
		
		// writes [0, 1] to RO register 0
    	public void onWriteClick() {
    		
			try {
				int initModbus = getInstallation().initModbus;
				if(initModbus == -1)
					return;
				
				// The info toast shows only when the write reports success; any exception is
				// printed to standard output and otherwise ignored.
				if(getInstallation().write("RO", 0, new ArrayList<Integer>(Arrays.asList(0, 1))))
					getInstallation().toastMessage("Message", helper.getText("TOAST_EEPROM"), kToastState_Info);
				
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
    	}
		
		public void onSaveClick(JTextField inputTf) {
			
			// The checks run in order: empty blend list, then empty text, then text that is not an
			// integer. Each shows a warning toast and stops before the Modbus state is looked at.
			if(view.itemCount == 0){
				getInstallation().toastMessage("Message", helper.getText("TOAST_LENGTH_ZERO"), kToastState_Warning);
				return;
			}
			
			String inputStr = inputTf.getText();
			
			if(inputStr.isEmpty())
			{
				getInstallation().toastMessage("Message", helper.getText("TOAST_EMPTY"), kToastState_Warning);
				return;
			}
			
			int input;
			try {
				// Accepts signed text such as "-3"; no range check is made before the value is
				// written to register 287.
				input = Integer.valueOf(inputStr);
			} catch (NumberFormatException e) {
				getInstallation().toastMessage("Message", helper.getText("TOAST_FAIL"), kToastState_Warning);
				return;
			}

			int initModbus = getInstallation().initModbus;
			if(initModbus == -1)
				return;
			
			try {
			
			// The field is cleared only after a successful write, so the typed value is kept when
			// the write fails.
			if(getInstallation().write("RO", 287, new ArrayList<Integer>(Arrays.asList(input)))) {
				inputTf.setText("");
				getInstallation().toastMessage("Message", helper.getText("TOAST_PRESS"), kToastState_Info);
			}
				

			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
			
		}
		
		public void onSetClick() {
			try {
				int initModbus = getInstallation().initModbus;
				if(initModbus == -1)
					return;
				
				boolean checkedSignal = getBooleanValue(KEY_BOOLEAN_GRASP, true);
				
				int selectedIndex = this.getIntegerValue(KEY_INTEGER_TYPE, 0);
				
				// Uses the same kind-to-register table as generateScript but writes at once and
				// ignores the write result. A type outside 0..3 sends number 0 to register 3.
				int loadNum = 0;
				int signalAddress = 3; 

				switch(selectedIndex) {
				case 0:				
					loadNum = getIntegerValue(KEY_INTEGER_LOAD_0, 1);
					signalAddress = 3; 
					break;
				case 1:
					loadNum = getIntegerValue(KEY_INTEGER_LOAD_1, 1);
					signalAddress = 82; 
					break;
				case 2:
					loadNum = getIntegerValue(KEY_INTEGER_LOAD_2, 1);
					signalAddress = 293; 
					break;
				case 3:
					loadNum = getIntegerValue(KEY_INTEGER_LOAD_3, 1);
					signalAddress = 286; 
					break;
				}
	
				if(selectedIndex == 2 && checkedSignal) // grasp
					getInstallation().write("RO", 292, new ArrayList<Integer>(Arrays.asList(1, loadNum)));
				else			
					getInstallation().write("RO", signalAddress, new ArrayList<Integer>(Arrays.asList(loadNum)));
	
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
		
		public void onClearClick() {			
			try {
				int initModbus = getInstallation().initModbus;
				if(initModbus == -1)
					return;
				
				// Writing 2 to register 288 resets the list. Only on success are the item count
				// zeroed and the pose, gain, wait and save inputs re-enabled for a new list.
				if(getInstallation().write("RO", 288, new ArrayList<Integer>(Arrays.asList(2))))
				{
					getInstallation().toastMessage("Message", helper.getText("TOAST_CLEAR"), kToastState_Info);
					view.itemCount = 0;
					view.blendLb.setText(String.format("Blend List: %d item(s)", view.itemCount));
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
				if(initModbus == -1)
					return;
				
	
				// The triple goes to register 289 first; for example pose 2, gain 3, wait 10
				// writes [2, 3, 10]. Then 1 goes to register 288, which is attempted only if the
				// first write succeeded. The count grows only when both writes succeed.
				if(getInstallation().write("RO", 289, new ArrayList<Integer>(Arrays.asList(poseNum, gainNum, waitNum))))
				{
					if(getInstallation().write("RO", 288, new ArrayList<Integer>(Arrays.asList(1))))
					{
						getInstallation().toastMessage("Message", helper.getText("TOAST_ADD"), kToastState_Info);
						view.itemCount++;
						view.blendLb.setText(String.format("Blend List: %d item(s)", view.itemCount));
					}
				}
			
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
		
		
	    /**
	     * Accepts -180.0 to 180.0; the callback below stores the value times ten as an integer.
	     */
	    public KeyboardNumberInput<Double> getKeyboardGainInput() {
	        KeyboardNumberInput<Double> keyboard = keyboardInputFactory.createDoubleKeypadInput();
	        keyboard.setErrorValidator(
	        		inputValidationFactory.createDoubleRangeValidator(-180.0, 180.0)
	        		);
	        return keyboard;
	    }

	    public KeyboardInputCallback<Double> getCallbackForGainInput(final String key) {
	        return new KeyboardInputCallback<Double>() {
	            @Override
	            public void onOk(Double value) {
	                // The cast truncates toward zero, so 12.34 is stored as 123 and -12.37 as
	                // -123. setIntegerValue already refreshes the view, so this refresh runs a
	                // second time.
	                setIntegerValue(key, (int) (value*10));
	                updatePreview();
	            }
	        };
	    }
	    
	    /**
	     * Keypad for positive integers, validated to 1..3000.
	     */
	    public KeyboardNumberInput<Integer> getKeyboardStepInput() {
	        KeyboardNumberInput<Integer> keyboard = keyboardInputFactory.createPositiveIntegerKeypadInput();
	        keyboard.setErrorValidator(
	                inputValidationFactory.createIntegerRangeValidator(1, 3000));
	        return keyboard;
	    }
	    
	    /**
	     * Keypad for positive integers, validated to 1..30.
	     */
	    public KeyboardNumberInput<Integer> getKeyboardSlotInput() {
	        KeyboardNumberInput<Integer> keyboard = keyboardInputFactory.createPositiveIntegerKeypadInput();
	        keyboard.setErrorValidator(
	                inputValidationFactory.createIntegerRangeValidator(1, 30));
	        return keyboard;
	    }
	    
	    /**
	     * Looked up on every call rather than cached, so each use sees the installation node's
	     * current fields.
	     */
	    private DeltoInstallationNodeContribution getInstallation() {
	        return (DeltoInstallationNodeContribution) apiProvider.getProgramAPI().getInstallationNode(DeltoInstallationNodeContribution.class);
	    }

}
