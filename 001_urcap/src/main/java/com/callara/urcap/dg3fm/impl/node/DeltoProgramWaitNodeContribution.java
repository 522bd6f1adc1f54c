/*
 * A program node that waits until an "RI" register read through the installation's XML-RPC
 * variable holds a chosen value. The stored type picks one of five conditions: 0 is register 2 =
 * 0, 1 is register 3 = 1, and 2, 3 and 4 are register 5 = 0, 1 and 2. Optional sleeps run before
 * and after the wait. While the view is open, a one-second daemon timer refreshes the widgets from
 * the model on the Swing event thread, and setters record undoable changes and then refresh.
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
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;

import java.awt.EventQueue;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class DeltoProgramWaitNodeContribution implements ProgramNodeContribution {

	 private final ProgramAPIProvider apiProvider;

	    private final DeltoProgramWaitNodeView view;

	    private final DataModel model;
	    /**
	     * Assigned only in openView, so closeView must not run before openView; each open creates
	     * a fresh timer because a cancelled Timer cannot be rescheduled.
	     */
	    private Timer uiTimer;
	    private boolean isOpen = false;
	    
	    public KeyboardInputFactory keyboardInputFactory;
	    public final InputValidationFactory inputValidationFactory;

	    private final UndoRedoManager undoRedoManager;
	    
	    private static final String CONTROL_MODE = "CONTROL_MODE";
	    private static final String KEY_BOOLEAN_STEP = "KEY_BOOLEAN_STEP";

	    private static final String KEY_BOOLEAN_ADVANCED = "KEY_BOOLEAN_ADVANCED";
	    
	    private static final String KEY_INTEGER_TYPE = "KEY_INTEGER_TYPE";
	    private static final String KEY_BOOLEAN_PRE_TIME = "KEY_BOOLEAN_PRE_TIME";
	    private static final String KEY_BOOLEAN_POST_TIME = "KEY_BOOLEAN_POST_TIME";
	    private static final String KEY_DOUBLE_PRE_TIME = "KEY_DOUBLE_PRE_TIME";
	    private static final String KEY_DOUBLE_POST_TIME = "KEY_DOUBLE_POST_TIME";
	    
	   private LocalizationHelper helper;
	    
	    public DeltoProgramWaitNodeContribution(ProgramAPIProvider apiProvider, DeltoProgramWaitNodeView view, DataModel model) {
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
	    }

	    @Override
	    public String getTitle() {
		    int selectedIndex = this.getIntegerValue(KEY_INTEGER_TYPE, 0);
					
	    	// title by wait condition
	    	switch(selectedIndex) {
	    		case 1:
	    			return "DG-3F-M: Wait - Target Reached";
	    		case 2:
	    			return "DG-3F-M: Wait - Blend[STOP]";
	    		case 3:
	    			return "DG-3F-M: Wait - Blend[RUN]";
	    		case 4:
	    			return "DG-3F-M: Wait - Blend[COMPLETE]";
	    		default: 
	    			return "DG-3F-M: Wait - Motion Stopped";
	    	}
	        
	    }

	    public boolean isDefined() {
	                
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
	        	    	
	    	int selectedIndex = this.getIntegerValue(KEY_INTEGER_TYPE, 0);
						
	    	// input register and value to wait for
	    	int selectedAddress = 2;
			int selectedValue = 0;

	    	// For example, type 3 emits a loop that ends when register 5 reads 1.
	    	if(selectedIndex == 1){ // reached
	    		selectedAddress = 3;
	    		selectedValue = 1;
	    	}
	    	else if(selectedIndex == 2){ // stop
	    		selectedAddress = 5;
	    		selectedValue = 0;
	    	}
	    	else if(selectedIndex == 3){ // run
	    		selectedAddress = 5;
	    		selectedValue = 1;
		    }
		    else if(selectedIndex == 4){ // complete
		    	selectedAddress = 5;
		    	selectedValue = 2;
			}
	    	
	    	boolean isPreTime = getBooleanValue(KEY_BOOLEAN_PRE_TIME, false);
			boolean isPostTime = getBooleanValue(KEY_BOOLEAN_POST_TIME, false);						
			double preTime = getDoubleValue(KEY_DOUBLE_PRE_TIME, 0);
			double postTime = getDoubleValue(KEY_DOUBLE_POST_TIME, 0);
			
			if(isPreTime)
	    		writer.appendLine(String.format(Locale.US, "sleep(%f)", preTime));
			
			// The emitted loop polls every 0.5 s with no timeout. When the read returns an empty
			// list, it calls reconnect on the XML-RPC variable and tries again.
			writer.appendLine("while True:");
			writer.appendLine(String.format("input_reg = %s.read(\"RI\", %d, 1)", xmlrpc, selectedAddress));
			writer.appendLine("if length(input_reg) > 0:");
			writer.appendLine(String.format("if input_reg[0] == %d:", selectedValue));
			writer.appendLine("break");
			writer.appendLine("end");
			writer.appendLine("else:");
			writer.appendLine(String.format("%s.reconnect()", xmlrpc));
			writer.appendLine("end");
			writer.appendLine("sleep(0.5)");
			writer.appendLine("end");
			
			
			if(isPostTime)
				writer.appendLine(String.format(Locale.US, "sleep(%f)", postTime));
			
	    }

	    public void updatePreview() {
	        if(!isOpen)
	            return;

	        if(!getInstallation().isDefined()) {
	            view.warningBox.setVisible(true);
	            view.warningBox2.setVisible(false);
	        }
	        else {
	            view.warningBox.setVisible(false);
	            view.warningBox2.setVisible(getInstallation().isTeachMode || !getInstallation().onSystemControl);
	        }
	        
	        
		    int selectedIndex = this.getIntegerValue(KEY_INTEGER_TYPE, 0);
			
			view.rb1.setSelected(selectedIndex == 0);
			view.rb2.setSelected(selectedIndex == 1);
			// Types 2 to 4 share the third radio button, and the combo box index is type minus 2.
			// Types 0 and 1 leave the combo box as it was.
			if(selectedIndex == 2) {
				view.rb3.setSelected(true);
				view.blendComboBox.setSelectedIndex(0);
			}
			else if(selectedIndex == 3) {
				view.rb3.setSelected(true);
				view.blendComboBox.setSelectedIndex(1);
			}
			else if(selectedIndex == 4) {
				view.rb3.setSelected(true);
				view.blendComboBox.setSelectedIndex(2);
			}
			
			boolean isCheckedPreTime = getBooleanValue(KEY_BOOLEAN_PRE_TIME, false);
			boolean isCheckedPostTime = getBooleanValue(KEY_BOOLEAN_POST_TIME, false);						
			double preTime = getDoubleValue(KEY_DOUBLE_PRE_TIME, 0);
			double postTime = getDoubleValue(KEY_DOUBLE_POST_TIME, 0);
			
			view.preCb.setSelected(isCheckedPreTime);
			view.postCb.setSelected(isCheckedPostTime);
			
			// Double.toString shows 1.5 as "1.5", unlike the six-decimal form in the generated
			// script.
			view.preTf.setText(Double.toString(preTime));
			view.postTf.setText(Double.toString(postTime));
	    }
	    
	    public boolean getBooleanValue(String key, boolean _default) {
			return model.get(key, _default);
		}
		
		public void setBooleanValue(final String key, final boolean input) {
			if (model.get(key, !input) == input) return;
			undoRedoManager.recordChanges(new UndoableChanges() {
				@Override
				public void executeChanges() {
					model.set(key, input);
				}
			});
	        updatePreview();
		}
		

		public void setIntegerValue(final String key, final int input) {
			// Uses input + 1 as the default so that an absent key counts as different and gets
			// written; an equal stored value returns with no undo step and no refresh.
			if (model.get(key, input + 1) == input) return;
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
		
		public void setDoubleValue(final String key, final double input) {
			// There is no equality check, so every call adds an undo step even when the value is
			// unchanged.
			undoRedoManager.recordChanges(new UndoableChanges() {
				@Override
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
	        return (DeltoInstallationNodeContribution) apiProvider.getProgramAPI().getInstallationNode(DeltoInstallationNodeContribution.class);
	    }

}
