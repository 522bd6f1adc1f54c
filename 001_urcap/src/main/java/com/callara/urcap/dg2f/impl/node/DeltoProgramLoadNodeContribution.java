/*
 * Backs a program node that loads a gripper recipe of one of four types (pose, gain, grasp,
 * blend), chosen by the integer stored under KEY_INTEGER_TYPE with an index stored per type.
 * Settings live in the node's DataModel, and every setter goes through the undo manager and then
 * refreshes the view. While the view is open, a timer repaints it once a second from the model and
 * the installation state. At run time, generateScript emits a script write of the chosen index to
 * a register picked by type. Direct register writes for the view's buttons go through the
 * installation node instead.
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

public class DeltoProgramLoadNodeContribution implements ProgramNodeContribution{
    
    private final ProgramAPIProvider apiProvider;
    private final DeltoProgramLoadNodeView view;
    private final DataModel model;
    /**
     * Created in openView and cancelled in closeView, so closeView assumes openView ran first.
     */
    private Timer uiTimer;
    /**
     * Guards updatePreview, which setters and the timer can call while the view's components are
     * not shown.
     */
    private boolean isOpen = false;
    
    public KeyboardInputFactory keyboardInputFactory;
    public final InputValidationFactory inputValidationFactory;
    private final UndoRedoManager undoRedoManager;
    
    private static final String CONTROL_MODE = "CONTROL_MODE";
    
    private static final String KEY_BOOLEAN_STEP = "KEY_BOOLEAN_STEP";
    private static final String KEY_BOOLEAN_ADVANCED = "KEY_BOOLEAN_ADVANCED";

    /**
     * Built once with the JVM default locale, so popup and toast texts do not follow a locale
     * change made after construction.
     */
    private LocalizationHelper helper;
    
    public DeltoProgramLoadNodeContribution(	ProgramAPIProvider apiProvider,
    						DeltoProgramLoadNodeView view,
    						DataModel model){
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
        
        // A daemon timer, so it cannot keep the JVM alive; zero delay gives an immediate first
        // refresh, then one every 1000 ms.
        uiTimer = new Timer(true);
        uiTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // The timer thread must not touch Swing components, so each tick hands the refresh
                // to the event dispatch thread.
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
        // Cleared before setBooleanValue runs, so the refresh that call triggers returns at once
        // instead of updating a closed view.
        isOpen = false;
        view.isOn = false;
        uiTimer.cancel();
        // Advanced mode always starts hidden on the next open, because it is reset here as an
        // undoable model change.
        setBooleanValue(KEY_BOOLEAN_ADVANCED, false);
    }

    @Override
    public String getTitle() {      
        // The type picks which of four per-type index keys applies; for example, type 2 with
        // KEY_INTEGER_LOAD_2 = 5 gives "DG-2F: Load - Recipe Grasp #5".
        int typeIndex = getIntegerValue("KEY_INTEGER_TYPE", 0);
        int loadIndex = -1;
        
        switch(typeIndex)
        {
            case 0:
                loadIndex = getIntegerValue("KEY_INTEGER_LOAD_0",1);
                break;
            case 1:
                loadIndex = getIntegerValue("KEY_INTEGER_LOAD_1",1);
                break;
            case 2:
                loadIndex = getIntegerValue("KEY_INTEGER_LOAD_2",1);
                break;
            case 3:
                loadIndex = getIntegerValue("KEY_INTEGER_LOAD_3",1);
                break;  
            }
        
        String title;
        switch(typeIndex)
        {
            case 0:
                title = String.format("DG-2F: Load - Recipe Pose #%d", loadIndex);                
                break;
            case 1:
                title = String.format("DG-2F: Load - Recipe Gain #%d", loadIndex);
                break;
            case 2:
                title = String.format("DG-2F: Load - Recipe Grasp #%d", loadIndex);
                break;
            case 3:
                title = String.format("DG-2F: Load - Recipe Blend #%d", loadIndex);
                break;
            // A type outside 0 to 3 leaves loadIndex at -1 unused and falls back to a title
            // without a number.
            default:
                title = "DG-2F: Load Recipe";
                break;
        }
        return title;
    }

    @Override
    public boolean isDefined() {
    	// Uses the same three installation conditions that updatePreview shows as warnings: not
    	// defined, teach mode or no system control, and then a negative initModbus.
    	if(!getInstallation().isDefined()) {
    		return false;
    	}
    	if(getInstallation().isTeachMode || !getInstallation().onSystemControl)
    	{
    	    return false;
    	}
    	
    	if(getInstallation().initModbus >= 0) {
    		return true;
    	}
        return false;
    }

    @Override
    public void generateScript(ScriptWriter writer) {
        // The installation's variable name is inserted into the script text and used there as the
        // object whose write call sends registers.
        String xmlrpc = getInstallation().getXMLRPCVariable();
        
        boolean checkedSignal = getBooleanValue("KEY_BOOLEAN_GRASP", true);
        
        int typeIndex = getIntegerValue("KEY_INTEGER_TYPE", 0);
        
        // These defaults apply when the type is outside 0 to 3, giving a write of [1] at address
        // 3.
        int loadIndex = 1;
        int address = 3;
        
        switch(typeIndex)
        {
            case 0:
                loadIndex = getIntegerValue("KEY_INTEGER_LOAD_0",1);
            	address = 3;
                break;
            case 1:
                loadIndex = getIntegerValue("KEY_INTEGER_LOAD_1",1);
            	address = 82;
                break;
            case 2:
                loadIndex = getIntegerValue("KEY_INTEGER_LOAD_2",1);
            	address = 293;
                break;
            case 3:
                loadIndex = getIntegerValue("KEY_INTEGER_LOAD_3",1);
            	address = 286;
                break;  
            }
        // For grasp with the signal box checked, two values [1, index] go to register 292 instead
        // of one value to 293. For example, index 4 emits: if <var>.write("RO",292,[1, 4]) !=
        // True:
        if(typeIndex == 2 && checkedSignal )
    	{
    	    writer.appendLine(String.format("if %s.write(\"RO\",%d,[%d, %d]) != True:",xmlrpc,292, 1,loadIndex));
    	}            
        else                
            writer.appendLine(String.format("if %s.write(\"RO\",%d,[%d]) != True:",xmlrpc,address,loadIndex));
    	
		// The popup and the following end close the generated if block, so a failed write at run
		// time blocks with a warning rather than continuing silently.
		writer.appendLine("popup(\""+helper.getText("TOAST_FAIL")+"\",title=\"Warning\",warning=True,blocking=True)");
    	writer.appendLine("end");
    }

    public void updatePreview() {
    	// This can be called before the ui is loaded
    	if(isOpen == false) {
    		return;
    	}
    	
    	// The first warning shows only when the installation is undefined; the second shows only
    	// when it is defined but in teach mode or off system control.
    	if(!getInstallation().isDefined()) {
    		view.warningBox.setVisible(true);
    		view.warningBox2.setVisible(false);
    	}
    	else {
    		view.warningBox.setVisible(false);
    		view.warningBox2.setVisible(getInstallation().isTeachMode || !getInstallation().onSystemControl);
    	}
    	
        int typeIndex = getIntegerValue("KEY_INTEGER_TYPE", 0);
        int loadIndex = -1;
        
        // Radio button and extra widgets follow the stored type: the grasp checkbox appears only
        // for type 2 and the blend info label only for type 3. Any other type changes no button
        // and leaves the index field showing -1.
        switch(typeIndex)
        {
            case 0:
                view.rb1.setSelected(true);
                view.blendInfoLb.setVisible(false);
                view.graspCb.setVisible(false);
                loadIndex = getIntegerValue("KEY_INTEGER_LOAD_0",1);
                break;
            case 1:
                view.rb2.setSelected(true);
                view.blendInfoLb.setVisible(false);
                view.graspCb.setVisible(false);
                loadIndex = getIntegerValue("KEY_INTEGER_LOAD_1",1);
                break;
            case 2:
                view.rb3.setSelected(true);
                view.graspCb.setVisible(true);
                view.blendInfoLb.setVisible(false);
                loadIndex = getIntegerValue("KEY_INTEGER_LOAD_2",1);
                break;
            case 3:
                view.rb4.setSelected(true);
                view.graspCb.setVisible(false);
                view.blendInfoLb.setVisible(true);
                loadIndex = getIntegerValue("KEY_INTEGER_LOAD_3",1);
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
        // Reading with the default !input makes a missing key count as different, so the first set
        // is always recorded. An equal stored value returns early without an undo entry or
        // refresh.
        if (model.get(key, !input) == input) return;
        undoRedoManager.recordChanges(new UndoableChanges() {
                @Override
                public void executeChanges() {
                    model.set(key, input);
                }
            });

        updatePreview();
    }

    /**
     * Returns the default when the key is absent; getTitle, generateScript and updatePreview all
     * pass 1 for load indexes, so an untouched node loads index 1.
     */
    public int getIntegerValue(String key, int _default) {
        return model.get(key, _default);
    }

    public void setIntegerValue(final String key, final int input) {
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(key, input);
                // Values above 32767 are stored as their signed 16-bit form, for example 40000
                // becomes 40000 - 65536 = -25536; smaller values are stored as given.
                if (input > 32767)
                {
                    model.set(key, input - 65536);
                }
                else
                {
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
            	// All pairs are set inside one recorded change, so a single undo reverts them
            	// together. Both arrays need at least 12 entries, or an
            	// ArrayIndexOutOfBoundsException is thrown.
            	for(int i = 0; i < 12; i++)
                {
                    model.set(key[i], input[i]);
                    if (input[i] > 32767)
                    {
                        model.set(key[i], input[i] - 65536);
                    }
                    else
                    {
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
            @Override
            public void executeChanges() {
                model.set(key, input);
            }
        });
        updatePreview();
    }

    public void onWriteClick() {
        try{
            
            // A value of -1 means no connection is available, and the button does nothing.
            int initModbus = getInstallation().initModbus;
            if (initModbus == -1) return;
        
            // Sends the two values 0 and 1 starting at register 0. A toast appears only on
            // success; exceptions are only printed.
            if(getInstallation().write("RO", 0 ,new ArrayList<>(Arrays.asList(0, 1))))
            {
                getInstallation().toastMessage("Message",helper.getText("TOAST_EEPROM"),0);
            }
        }
        catch(Exception e){
            System.out.println(e.getMessage());
        }
        return;
    }

    
    public void onSaveClick(JTextField inputTf) {
        // Check length
        if(view.itemCount == 0)
        {
        	getInstallation().toastMessage("Message",helper.getText("TOAST_LENGTH_ZERO"),1);
            return;
        }
            
        // Get input index
    	String inputStr = inputTf.getText();
        
        if(inputStr.isEmpty()) {
        	getInstallation().toastMessage("Message",helper.getText("TOAST_EMPTY"),1);
            return;
        }
    	
        int input;
        try {
            input = Integer.valueOf(inputStr);
        } catch (NumberFormatException e) {
            // Non-numeric text, for example "12a", stops here with a failure toast and leaves the
            // field unchanged.
            getInstallation().toastMessage("Message",helper.getText("TOAST_FAIL"),2);
            return;
        }
        
        int initModbus = getInstallation().initModbus;
        if (initModbus == -1) return;
        
        try{
            // The field is cleared only after a successful write, so it keeps the value when the
            // write fails.
            // The typed number is sent unchanged to register 287.
            if(getInstallation().write("RO", 287, new ArrayList<>(Arrays.asList(input))))
            {
                inputTf.setText("");
                getInstallation().toastMessage("Message",helper.getText("TOAST_PRESS"),0);
            }
        }
        catch(Exception e){
            System.out.println(e.getMessage());
        }
      
        
    }
    
    public void onSetClick() {
        try{
            // Unlike generateScript, which runs the write inside the program, this sends the
            // currently stored selection straight away through the installation.
            int initModbus = getInstallation().initModbus;
        
            if (initModbus == -1) return;
            
            boolean checkedSignal = getBooleanValue("KEY_BOOLEAN_GRASP", true);
            int typeIndex = getIntegerValue("KEY_INTEGER_TYPE", 0);
            int typeValue = 0;
            int loadIndex = -1;
            
            int address = 3;
            
            switch(typeIndex)
            {
                case 0:
                    address = 3;
                    typeValue = getIntegerValue("KEY_INTEGER_LOAD_0",1);
                    break;
                case 1:
                    address = 82;
                    typeValue = getIntegerValue("KEY_INTEGER_LOAD_1",1);
                    break;
                case 2:
                    address = 293;
                    typeValue = getIntegerValue("KEY_INTEGER_LOAD_2",1);
                    break;
                case 3:
                    address = 286;
                    typeValue = getIntegerValue("KEY_INTEGER_LOAD_3",1);
                    break;
                }

            // Same register choice as generateScript: grasp with the checkbox sends [1, index] to
            // 292, and every other case sends [index] to the address picked by type.
            if(typeIndex == 2 && checkedSignal )
            {
               if(getInstallation().write("RO", 292, new ArrayList<>(Arrays.asList(1, typeValue)))) {
               }
           }            
           else                
                if(getInstallation().write("RO", address, new ArrayList<>(Arrays.asList(typeValue)))) {
                }
           
            
        }
        catch(Exception e){
            System.out.println(e.getMessage());
        }
    }

    public void onClearClick() {

        try{
            int initModbus = getInstallation().initModbus;
            if (initModbus == -1) return;
            
            
            // Writes the single value 2 to register 288, and resets the view only if that write
            // succeeds.
            if(getInstallation().write("RO", 288, new ArrayList<>(Arrays.asList(2))))
            {
                getInstallation().toastMessage("Message",helper.getText("TOAST_CLEAR"),0);
                
                // Resets the local count and makes every pose, gain, wait and save input editable
                // again, whatever state those inputs were left in.
                view.itemCount = 0;
                view.blendLb.setText(String.format("Blend List: %d item(s)", view.itemCount));
                // Enable textfield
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
        }
        catch(Exception e){
            System.out.println(e.getMessage());
        }    
    }    
    
    public void onAddClick(int poseNum, int gainNum, int waitNum) {        
        try{
            int initModbus = getInstallation().initModbus;
            if (initModbus == -1) return;
            
            
            // The three inputs go to registers starting at 289, and then 1 is written to 288. The
            // second write is attempted only if the first succeeded.
            if(getInstallation().write("RO", 289, new ArrayList<>(Arrays.asList(poseNum, gainNum, waitNum))))
            {
                if(getInstallation().write("RO", 288, new ArrayList<>(Arrays.asList(1)))) {
                    getInstallation().toastMessage("Message",helper.getText("TOAST_ADD"),0);
                    // The count increases only after both writes report success, so it counts only
                    // confirmed additions.
                    view.itemCount += 1;
                    view.blendLb.setText(String.format("Blend List: %d item(s)", view.itemCount));
                }
            }
            
        }
        catch(Exception e){
            System.out.println(e.getMessage());
        }
        
    }  

    public KeyboardNumberInput<Double> getKeyboardGainInput() {
        KeyboardNumberInput<Double> keyboard = keyboardInputFactory.createDoubleKeypadInput();
        // Accepts -180 to 180. The callback stores ten times the value, so the stored range is
        // -1800 to 1800, which never reaches the 32767 wrap in setIntegerValue.
        keyboard.setErrorValidator(inputValidationFactory.createDoubleRangeValidator(-180, 180));
        return keyboard;
    }

    public KeyboardInputCallback<Double> getCallbackForGainInput(final String key) {
        return new KeyboardInputCallback<Double>() {

            @Override
            public void onOk(Double value) {
            	// The cast truncates toward zero, for example 12.37 becomes 123 and -0.05 becomes
            	// 0.
            	setIntegerValue(key, (int)(value*10));
                // The setter has already refreshed the view, so this is a second refresh of the
                // same state.
                updatePreview();
            }
        };
    }


    public KeyboardNumberInput<Integer> getKeyboardStepInput() {
        KeyboardNumberInput<Integer> keyboard = keyboardInputFactory.createPositiveIntegerKeypadInput();
        // Positive keypad limited to 1 to 3000.
        keyboard.setErrorValidator(inputValidationFactory.createIntegerRangeValidator(1, 3000));
        return keyboard;
    }

    public KeyboardNumberInput<Integer> getKeyboardSlotInput() {
        KeyboardNumberInput<Integer> keyboard = keyboardInputFactory.createPositiveIntegerKeypadInput();
        // Positive keypad limited to 1 to 30.
        keyboard.setErrorValidator(inputValidationFactory.createIntegerRangeValidator(1, 30));
        return keyboard;
    }
    
    private DeltoInstallationNodeContribution getInstallation(){
        // Looked up on each call rather than cached, so every check reads the installation node's
        // current fields such as initModbus and isTeachMode.
        return (DeltoInstallationNodeContribution)apiProvider.getProgramAPI().getInstallationNode(DeltoInstallationNodeContribution.class);
    }
}
