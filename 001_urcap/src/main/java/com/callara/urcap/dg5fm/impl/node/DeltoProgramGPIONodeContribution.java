/*
 * Defines a program node that, depending on a stored mode flag, either waits until a remote input
 * register reaches HI or LO, or writes three output flags to a remote register block, both through
 * an XML-RPC proxy variable owned by the installation node. Settings live in the DataModel under
 * string keys; each setter records its change through the undo/redo manager and then refreshes the
 * view. While the view is open, a timer refreshes the controls every second on the Swing event
 * thread. The timer is created in openView and cancelled in closeView, so closeView depends on an
 * earlier openView. generateScript emits URScript for the chosen action, with optional sleeps
 * before and after it.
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

public class DeltoProgramGPIONodeContribution implements ProgramNodeContribution {

	private final ProgramAPIProvider apiProvider;
	private final DeltoProgramGPIONodeView view;
	private final DataModel model;
	/**
	 * Replaced on every openView and cancelled in closeView; it is a daemon timer, so it does not
	 * keep the JVM alive.
	 */
	private Timer uiTimer;
	/**
	 * Checked by updatePreview, so refresh tasks already queued on the event thread when the view
	 * closes do nothing.
	 */
	private boolean isOpen = false;
	
	public KeyboardInputFactory keyboardInputFactory; 
	public final InputValidationFactory inputValidationFactory;
	private final UndoRedoManager undoRedoManager;
	
	private static final String CONTROL_MODE = "CONTROL_MODE";
	
	private static final String KEY_BOOLEAN_STEP = "KEY_BOOLEAN_STEP";
	private static final String KEY_BOOLEAN_ADVANCED = "KEY_BOOLEAN_ADVANCED";
	
	// get default locale
	private LocalizationHelper helper;
	

	public DeltoProgramGPIONodeContribution(ProgramAPIProvider apiProvider, DeltoProgramGPIONodeView view, DataModel model) {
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
		
		uiTimer = new Timer(true);
        uiTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Swing components must only be touched on the event dispatch thread, so the timer
                // thread hands each refresh to EventQueue instead of calling updatePreview
                // directly.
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
		uiTimer.cancel();
	}

	@Override
	public String getTitle() {
		// The title follows the mode; for example, output mode with flags true, false, true gives
		// "[HI, LO, HI]".
		boolean isReadMode = getBooleanValue("KEY_BOOLEAN_TYPE", false);
		
		if(isReadMode){
			boolean isHigh = getBooleanValue("KEY_BOOLEAN_HIGH", false);
			return String.format("DG-5F-M: GPIO - Wait Input1=%s",isHigh?"HI":"LO");
		}
		else{
			boolean output1 = getBooleanValue("KEY_BOOLEAN_OUTPUT_1", false);
			boolean output2 = getBooleanValue("KEY_BOOLEAN_OUTPUT_2", false);
			boolean output3 = getBooleanValue("KEY_BOOLEAN_OUTPUT_3", false);
			
			return String.format("DG-5F: GPIO - Set Outputs [%s, %s, %s]",
					output1?"HI":"LO",
					output2?"HI":"LO",
					output3?"HI":"LO");
		}
		
		
	}

	@Override
	public boolean isDefined() {
		if ( !getInstallation().isDefined() ) {
			return false;
		}
		// The node counts as defined only when the installation is defined, is not in teach mode,
		// is on system control, and has a non-negative initModbus; teach mode or being off system
		// control always makes it undefined.
		if(!getInstallation().isTeachMode && getInstallation().onSystemControl){
			if(getInstallation().initModbus < 0 ) 
				return false;
		}
		else{
			return false;
		}
		return true;
	}

	@Override
	public void generateScript(ScriptWriter writer) {
		// The installation's variable name is pasted verbatim into every generated call.
		String xmlrpc = getInstallation().getXMLRPCVariable();
		
		boolean isReadMode = getBooleanValue("KEY_BOOLEAN_TYPE", false);
		
		// preTime
		boolean isCheckedPreTime = getBooleanValue("KEY_BOOLEAN_PRE_TIME", false);
		if (isCheckedPreTime) {
			// Locale.US keeps a decimal point whatever the default locale is, and %f prints six
			// decimals, so 1.5 becomes sleep(1.500000).
			writer.appendLine(String.format(Locale.US, "sleep(%f)",getDoubleValue("KEY_DOUBLE_PRE_TIME", 0)));
		}
		
		if(isReadMode){
			boolean isHigh = getBooleanValue("KEY_BOOLEAN_HIGH", false);
	        // The generated loop reads one value from register 127 every 0.5 s and exits once it
	        // equals 1 for HI or 0 for LO; an empty read makes the script call reconnect and try
	        // again.
	        writer.appendLine("while True:");
	        /*modbus read part*/
	        writer.appendLine(String.format("input_reg = %s.read(\"RI\", 127, 1)",xmlrpc));
	        writer.appendLine("if length(input_reg) > 0:");
	        writer.appendLine(String.format("if input_reg[0] == %d:",isHigh?1:0));
	        writer.appendLine("break");
	        writer.appendLine("end");
	        writer.appendLine("else:");
	        writer.appendLine(String.format("%s.reconnect()",xmlrpc));
	        writer.appendLine("end");
	        writer.appendLine("sleep(0.5)");
	        writer.appendLine("end");			
		}
		else{
			boolean output1 = getBooleanValue("KEY_BOOLEAN_OUTPUT_1", false);
			boolean output2 = getBooleanValue("KEY_BOOLEAN_OUTPUT_2", false);
			boolean output3 = getBooleanValue("KEY_BOOLEAN_OUTPUT_3", false);
	        // The three flags are written as 0/1 starting at register 439, so HI, LO, HI gives
	        // [1,0,1]; any result other than True shows a blocking warning popup and the program
	        // then continues.
	        writer.appendLine(String.format("if %s.write(\"RO\",439,[%d,%d,%d]) != True:",xmlrpc,
	        					output1?1:0,
	        					output2?1:0,
	        					output3?1:0));
	        writer.appendLine("popup(\"" + helper.getText("TOAST_FAIL") + "\",title=\"Warning\",warning=True,blocking=True)");
	        writer.appendLine("end");			
		}
		
		// postTime
		boolean isCheckedPostTime = getBooleanValue("KEY_BOOLEAN_POST_TIME", false);
		if (isCheckedPostTime) {
			writer.appendLine(String.format(Locale.US, "sleep(%f)",getDoubleValue("KEY_DOUBLE_POST_TIME", 0)));
		}
	}

	/**
	 * Copies every stored value into the view's controls; it runs once a second from the timer and
	 * after every setter, so the controls mirror the model, including after undo or redo.
	 */
	public void updatePreview() {
		if(isOpen == false) return;
		if ( !getInstallation().isDefined() ) {
			this.view.warningBox.setVisible(true);
	        this.view.warningBox2.setVisible(false);
		}
		else{
			this.view.warningBox.setVisible(false);
			// The second warning appears only when the installation is defined but is in teach
			// mode or not on system control, which are the conditions that make isDefined false.
			this.view.warningBox2.setVisible(getInstallation().isTeachMode|| !getInstallation().onSystemControl);
		}		
		// get data model value & set UI component
		// preTime
		boolean isCheckedPreTime = getBooleanValue("KEY_BOOLEAN_PRE_TIME", false);
		// postTime
		boolean isCheckedPostTime = getBooleanValue("KEY_BOOLEAN_POST_TIME", false);
		double preTime = getDoubleValue("KEY_DOUBLE_PRE_TIME", 0);
		double postTime = getDoubleValue("KEY_DOUBLE_POST_TIME", 0);
		
		this.view.preCb.setSelected(isCheckedPreTime);
		this.view.postCb.setSelected(isCheckedPostTime);
		
		this.view.preTf.setText(Double.toString(preTime));
		this.view.postTf.setText(Double.toString(postTime));

		boolean isReadMode = getBooleanValue("KEY_BOOLEAN_TYPE", false);
		boolean isHigh = getBooleanValue("KEY_BOOLEAN_HIGH", false);
		// Combo index 1 means HI and index 0 means LO, the same mapping generateScript uses when
		// it emits 1 or 0.
		this.view.inputComboBox.setSelectedIndex(isHigh?1:0);
		if(isReadMode){
			this.view.testBt.setEnabled(false);
			this.view.inputRb.setSelected(true);
		}
		else{
			this.view.testBt.setEnabled(true);
			this.view.outputRb.setSelected(true);	
		}
		
		// Output Part
		boolean output1 = getBooleanValue("KEY_BOOLEAN_OUTPUT_1", false);	
		boolean output2 = getBooleanValue("KEY_BOOLEAN_OUTPUT_2", false);	
		boolean output3 = getBooleanValue("KEY_BOOLEAN_OUTPUT_3", false);	
		this.view.outputCb1.setSelected(output1);
		this.view.outputCb2.setSelected(output2);
		this.view.outputCb3.setSelected(output3);
	}
	
    /**
     * Sends the current output flags straight to the device from the UI, without running a
     * program. It returns early when initModbus is -1 or input mode is selected, and it prints and
     * swallows any exception.
     */
    public void onClickTest(){
    	try {
	    	int initModbus = getInstallation().initModbus;
	    	if(initModbus == -1)
	    		return;
			
	        boolean isReadMode = getBooleanValue("KEY_BOOLEAN_TYPE", false);
	        if(isReadMode){
	        	return; // if input select return
	        }
			boolean output1 = getBooleanValue("KEY_BOOLEAN_OUTPUT_1", false);

			boolean output2 = getBooleanValue("KEY_BOOLEAN_OUTPUT_2", false);

			boolean output3 = getBooleanValue("KEY_BOOLEAN_OUTPUT_3", false);

	        if(getInstallation().write("RO",
	        								439, 
	        								new ArrayList<>(Arrays.asList(output1?1:0,output2?1:0,output3?1:0)))){
	        	// The completion toast appears only when the write returns true; a failed write is
	        	// silent.
	        	getInstallation().toastMessage("Message", helper.getText("TOAST_COMPLETE"), 0);
	        }
	    } catch (Exception e) { System.out.println(e.getMessage()); }
    }	
    
	public boolean getBooleanValue(String key, boolean _default) {
		return model.get(key, _default);
	}

	public void setBooleanValue(final String key, final boolean input) {
		// The value is read with the opposite default, so a missing key counts as a change. For
		// example, a missing key and input false reads true, so the change is recorded; an
		// unchanged value records no undo step.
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
		// Same idea as the boolean setter: the default input + 1 can never equal input, so an
		// absent key is always written.
		if (model.get(key, input + 1) == input) return;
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
	
	public void setDoubleValue(final String key, final double input) {
		// There is no equality check here, so every call records an undo step and refreshes, even
		// when the value is unchanged.
		undoRedoManager.recordChanges(new UndoableChanges() {
			
			@Override
			public void executeChanges() {
				model.set(key, input);
			}
		});
		updatePreview();
	}

	public double getDoubleValue(String key,double _default) {
		return (double) model.get(key, _default);
	}

	/**
	 * The installation contribution is looked up on every call rather than cached, so callers
	 * always see its current state.
	 */
	private DeltoInstallationNodeContribution getInstallation() {
		return (DeltoInstallationNodeContribution) apiProvider.getProgramAPI().getInstallationNode(
				DeltoInstallationNodeContribution.class);
	}    
}
