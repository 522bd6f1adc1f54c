/*
 * Node in a Universal Robots program that loads a stored gripper recipe (pose, gain, grasp or
 * blend) by writing a recipe index to a device register through the installation node. Settings
 * live in the DataModel under string keys. KEY_INTEGER_TYPE picks one of four KEY_INTEGER_LOAD_n
 * keys and the matching register address, and getTitle, generateScript, updatePreview and
 * onSetClick each repeat that mapping, so they must be changed together. While the view is open, a
 * daemon timer refreshes the controls once a second on the Swing event thread. The button handlers
 * write to the device immediately through the installation and return without sending anything
 * when initModbus is -1.
 */
package com.callara.urcap.dg4f.impl.node;

import com.callara.urcap.dg4f.impl.LocalizationHelper;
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
     * Created anew by each openView and cancelled in closeView, which has no null check, so
     * closeView must follow an openView.
     */
    private Timer uiTimer;

    /**
     * Gates updatePreview, so setter calls and timer ticks already queued after closeView do not
     * touch the Swing components.
     */
    private boolean isOpen = false;

    public KeyboardInputFactory keyboardInputFactory;
    public final InputValidationFactory inputValidationFactory;
    private final UndoRedoManager undoRedoManager;

    private static final String CONTROL_MODE = "CONTROL_MODE";
    private static final String KEY_BOOLEAN_STEP = "KEY_BOOLEAN_STEP";
    private static final String KEY_BOOLEAN_ADVANCED = "KEY_BOOLEAN_ADVANCED";

    private LocalizationHelper helper;

    public DeltoProgramLoadNodeContribution(
            ProgramAPIProvider apiProvider,
            DeltoProgramLoadNodeView view,
            DataModel model) {
        this.apiProvider = apiProvider;
        keyboardInputFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
        inputValidationFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getInputValidationFactory();
        undoRedoManager = apiProvider.getProgramAPI().getUndoRedoManager();

        this.view = view;
        this.model = model;

        // Uses the JVM default locale at construction time, for both the toast texts and the popup
        // text written into the script.
        helper = new LocalizationHelper(Locale.getDefault());
    }
    
    @Override
    public void openView() {
        isOpen = true;

        view.isOn = false;

        // The daemon flag keeps this timer thread from holding the JVM open. The task starts at
        // once and then repeats every 1000 ms.
        uiTimer = new Timer(true);
        uiTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer runs on its own thread, so updatePreview is handed to the event queue
                // because it changes Swing components.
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

        // Resets the advanced flag so the advanced panel starts hidden on the next open.
        // updatePreview returns early here because isOpen is already false.
        setBooleanValue(KEY_BOOLEAN_ADVANCED, false);   
    }

    @Override
    public String getTitle() {
        // Example: type 2 with KEY_INTEGER_LOAD_2 equal to 5 gives "DG-4F: Load - Recipe Grasp
        // #5". An unknown type keeps target -1, but the default title does not show it.
        int control_type = getIntegerValue("KEY_INTEGER_TYPE", 0);
        int control_target = -1;
        String appTitle = "";

        switch (control_type) {
            case 0: // pose
            control_target = getIntegerValue("KEY_INTEGER_LOAD_0", 1);
            break;
            case 1: // gain
            control_target = getIntegerValue("KEY_INTEGER_LOAD_1", 1);
            break;
            case 2: // grasp
            control_target = getIntegerValue("KEY_INTEGER_LOAD_2", 1);
            break;
            case 3: // blend
            control_target = getIntegerValue("KEY_INTEGER_LOAD_3", 1);
            break;
        }
        
        switch(control_type) {
            case 0: // pose
            appTitle = String.format("DG-4F: Load - Recipe Pose #%d", control_target);
            break;
            case 1: // gain
            appTitle = String.format("DG-4F: Load - Recipe Gain #%d", control_target);
            break;
            case 2: // grasp
            appTitle = String.format("DG-4F: Load - Recipe Grasp #%d", control_target);
            break;
            case 3: 
            appTitle = String.format("DG-4F: Load - Recipe Blend #%d", control_target);
            break;
            default:
            appTitle = "DG-4F: Load Recipe";    
        }

        return appTitle;
    }

    @Override
    public boolean isDefined() {
        // True only when the installation is defined, teach mode is off, system control is on and
        // initModbus is zero or more.
        if(getInstallation().isDefined() == false) 
        {
            return false;
        }

        if( getInstallation().isTeachMode == false &&
            getInstallation().onSystemControl == true) 
        {
            if(getInstallation().initModbus >= 0) 
            {
                return true;
            }
            return false;
        }
        
        return false;
    }    

    @Override
    public void generateScript(ScriptWriter writer) {
        // Emits a URScript if-block that shows a blocking warning popup when the XML-RPC write
        // does not return True. Example: type 1 with target 4 gives: if <var>.write("RO",82,[4])
        // != True:
        String xmlrpc = getInstallation().getXMLRPCVariable();

        boolean isGraspSignal = getBooleanValue("KEY_BOOLEAN_GRASP", true);
        int control_type = getIntegerValue("KEY_INTEGER_TYPE", 0);
        int control_target = 1;
        // These defaults apply when the type is outside 0 to 3, so index 1 is then written to the
        // pose register 3.
        int control_record = 3;

        // register address to write the recipe index to, per recipe type
        switch (control_type) {
            case 0: // pose
            control_target = getIntegerValue("KEY_INTEGER_LOAD_0", 1);
            control_record = 3;
            break;
            case 1: // gain
            control_target = getIntegerValue("KEY_INTEGER_LOAD_1", 1);
            control_record = 82;
            break;
            case 2: // grasp
            control_target = getIntegerValue("KEY_INTEGER_LOAD_2", 1);
            control_record = 293;
            break;
            case 3: // blend
            control_target = getIntegerValue("KEY_INTEGER_LOAD_3", 1);
            control_record = 286;
            break;
        }

        // With the grasp signal set, grasp writes the list [1, target] starting at 292 instead of
        // the target alone at 293.
        if(control_type == 2 && isGraspSignal) {
            writer.appendLine(String.format("if %s.write(\"RO\",292,[1, %d]) != True:", xmlrpc, control_target));
        }
        else
        {
            writer.appendLine(String.format("if %s.write(\"RO\",%d,[%d]) != True:", xmlrpc, control_record, control_target));              
        }

        // The localized text is placed inside double quotes in the script, so it must not contain
        // a double quote.
        writer.appendLine("popup(\""+helper.getText("TOAST_FAIL")+"\",title=\"Warning\",warning=True,blocking=True)");
        writer.appendLine("end");
    }

    public void updatePreview() {
        if(isOpen == false) {
            return;
        }
        
        boolean isDefined = getInstallation().isDefined();

        if(isDefined == false) {
            view.warningBox.setVisible(true);
            view.warningBox2.setVisible(false);
        }
        else {
            view.warningBox.setVisible(false);
            // Shown when the installation is defined but teach mode is on or system control is
            // off, which are the cases where isDefined returns false apart from initModbus.
            view.warningBox2.setVisible(!(getInstallation().isTeachMode == false && getInstallation().onSystemControl == true));
        }

        int control_type = getIntegerValue("KEY_INTEGER_TYPE", 0);
        int control_target = -1;

        // Each type selects its radio button. The grasp checkbox is shown only for grasp and the
        // blend info label only for blend. An unknown type leaves these untouched and puts -1 in
        // the index field.
        switch (control_type) {
            case 0: // pose
            view.rb1.setSelected(true);
            view.blendInfoLb.setVisible(false);
            view.graspCb.setVisible(false);
            control_target = getIntegerValue("KEY_INTEGER_LOAD_0", 1);
            break;
            case 1: // gain
            view.rb2.setSelected(true);
            view.blendInfoLb.setVisible(false);
            view.graspCb.setVisible(false);
            control_target = getIntegerValue("KEY_INTEGER_LOAD_1", 1);
            break;
            case 2: // grasp
            view.rb3.setSelected(true);
            view.graspCb.setVisible(true);
            view.blendInfoLb.setVisible(false);
            control_target = getIntegerValue("KEY_INTEGER_LOAD_2", 1);
            break;
            case 3: // blend
            view.rb4.setSelected(true);
            view.graspCb.setVisible(false);
            view.blendInfoLb.setVisible(true);
            control_target = getIntegerValue("KEY_INTEGER_LOAD_3", 1);
            break;                
        }

        view.indexTf.setText(Integer.toString(control_target));

        // Both values are read back from the model on every tick, so undo or redo shows up within
        // a second.
        view.setAdvancedVisible(getBooleanValue(KEY_BOOLEAN_ADVANCED, false));     
        view.graspCb.setSelected(getBooleanValue("KEY_BOOLEAN_GRASP", true));            
    }

    public boolean getBooleanValue(String key, boolean _default) {
        return model.get(key, _default);
    }

    public void setBooleanValue(final String key, final boolean input) {
        // Reading with !input as the default makes an absent key count as different, so the first
        // write is always recorded. When the stored value already equals input, no undo step is
        // recorded and no refresh happens.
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

    /**
     * Values above 32767 are folded into the signed 16-bit range: 40000 is stored as -25536. Only
     * the upper side is folded, so 70000 becomes 4464, and negative inputs are stored as given.
     * The first model.set inside is always overwritten by the branch that follows.
     */
    public void setIntegerValue(final String key, final int input) {
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(key, input);
                // values above 32767 are stored as signed 16-bit
                if(input > 32767) {
                    model.set(key, input-65536);
                }
                else {
                    model.set(key, input);
                }
            }
        });

        updatePreview();
    }

    /**
     * Always loops over 12 entries, so both arrays need at least 12 elements, or the loop throws
     * inside executeChanges. Each entry is folded like setIntegerValue.
     */
    public void setIntegerArrayValue(final String[] key, final int[] input) {
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                for(int i = 0; i < 12; i++){
                    model.set(key[i], input[i]);
                    if(input[i] > 32767) {
                        model.set(key[i], input[i]-65536);
                    }
                    else {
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

    /**
     * Records the change as an undo step and then refreshes the view.
     */
    public void setStringValue(final String key, final String input) {
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(key, input);
            }
        });

        updatePreview();
    }
    
    /**
     * Sends the list [0, 1] starting at register 0 and shows the EEPROM toast only when the write
     * returns true. Exceptions are only printed to standard output.
     */
    public void onWriteClick() {
        try {
            int initModbus = getInstallation().initModbus;
            if(initModbus == -1) 
            {
                return;
            }

            if(getInstallation().write("RO", 0, new ArrayList<Integer>(Arrays.asList(0, 1)))) 
            {          
                getInstallation().toastMessage("Message", helper.getText("TOAST_EEPROM"), 0);
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Checks run in this order: blend list length, empty text, integer parse, then connection.
     * Integer.valueOf rejects decimals and surrounding spaces, so "12.5" shows the fail toast. The
     * parsed number is sent to register 287 with no range check.
     */
    public void onSaveClick(JTextField inputTf) {
        if(view.itemCount == 0) {
            getInstallation().toastMessage("Message", helper.getText("TOAST_LENGTH_ZERO"), 1);
            return;
        }

        String inputStr = inputTf.getText();
        if(inputStr.isEmpty()) {
            getInstallation().toastMessage("Message", helper.getText("TOAST_EMPTY"), 1);
            return;
        }        
        int input;
        try {
            input = Integer.valueOf(inputStr);
        } catch (NumberFormatException e) {
            getInstallation().toastMessage("Message", helper.getText("TOAST_FAIL"), 2);
            return;
        }


        int initModbus = getInstallation().initModbus;
        if(initModbus == -1) 
        {
            return;
        }

        try {
            // The field is cleared only after a successful write, so the typed value is kept when
            // the write fails.
            if(getInstallation().write("RO", 287, new ArrayList<Integer>(Arrays.asList(input)))) 
            {                
                inputTf.setText("");
                getInstallation().toastMessage("Message", helper.getText("TOAST_PRESS"), 0);
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }
    
    /**
     * Performs the same write that generateScript emits, but right away. The boolean result of the
     * write is ignored and no toast is shown.
     */
    public void onSetClick() {
        try {
            int initModbus = getInstallation().initModbus;
            if(initModbus == -1) 
            {
                return;
            }

            boolean isGraspSignal = getBooleanValue("KEY_BOOLEAN_GRASP", true);
            int control_type = getIntegerValue("KEY_INTEGER_TYPE", 0);
            int control_record = 3;
            int control_value = 0;
            int control_addr = -1;
    
            switch (control_type) {
                case 0: // pose
                control_record = 3;
                control_value = getIntegerValue("KEY_INTEGER_LOAD_0", 1);
                break;
                case 1: // gain
                control_record = 82;
                control_value = getIntegerValue("KEY_INTEGER_LOAD_1", 1);
                break;
                case 2: // grasp
                control_record = 293;
                control_value = getIntegerValue("KEY_INTEGER_LOAD_2", 1);
                break;
                case 3: // blend
                control_record = 286;
                control_value = getIntegerValue("KEY_INTEGER_LOAD_3", 1);
                break;
            }
    
            if(control_type == 2 && isGraspSignal) {
                if(getInstallation().write("RO", 292, new ArrayList<Integer>(Arrays.asList(1, control_value)))) 
                {
                    
                }
            }
            else
            {
                if(getInstallation().write("RO", control_record, new ArrayList<Integer>(Arrays.asList(control_value)))) 
                {
                    
                }
            }

        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    public void onClearClick() {
        try {
            int initModbus = getInstallation().initModbus;
            if(initModbus == -1) 
            {
                return;
            }

            // Command 2 to register 288. Only on success are the item count reset and the pose,
            // gain, wait and save inputs re-enabled.
            if(getInstallation().write("RO", 288, new ArrayList<Integer>(Arrays.asList(2)))) // 2: clear List
            {
                getInstallation().toastMessage("Message", helper.getText("TOAST_CLEAR"), 0);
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
            {
                return;
            }

            // Two steps: the three parameters go out as a list starting at 289, then command 1
            // goes to 288. The count rises only when both writes succeed. If the second write
            // fails, the parameters stay written but no item is counted.
            if(getInstallation().write("RO", 289, new ArrayList<Integer>(Arrays.asList(poseNum, gainNum, waitNum)))) 
            {
                if(getInstallation().write("RO", 288, new ArrayList<Integer>(Arrays.asList(1)))) // 1: add list
                {
                    getInstallation().toastMessage("Message", helper.getText("TOAST_ADD"), 0);
                    view.itemCount++;
                    view.blendLb.setText(String.format("Blend List: %d item(s)", view.itemCount));
                }
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Gain keypad accepts -180.0 to 180.0.
     */
    public KeyboardNumberInput<Double> getKeyboardGainInput() {
        KeyboardNumberInput<Double> keyboard = keyboardInputFactory.createDoubleKeypadInput();
        keyboard.setErrorValidator(inputValidationFactory.createDoubleRangeValidator(-180.0, 180.0));
        return keyboard;
    }

    public KeyboardInputCallback<Double> getCallbackForGainInput(final String key){
        return new KeyboardInputCallback<Double>() {
            @Override
            public void onOk(Double value) {
                // Stores ten times the value, truncated toward zero: 12.37 becomes 123 and -0.05
                // becomes 0. The range limit gives at most ±1800, so the 16-bit folding never
                // applies. setIntegerValue already refreshes the view, so the view is refreshed
                // twice here.
                setIntegerValue(key, (int)(10.0*value));
                updatePreview();
            }
        };
    }
    /**
     * Step keypad accepts whole numbers from 1 to 3000.
     */
    public KeyboardNumberInput<Integer> getKeyboardStepInput() {
        KeyboardNumberInput<Integer> keyboard = keyboardInputFactory.createPositiveIntegerKeypadInput();
        keyboard.setErrorValidator(inputValidationFactory.createIntegerRangeValidator(1,3000));
        return keyboard;
    }

    /**
     * Slot keypad accepts whole numbers from 1 to 30.
     */
    public KeyboardNumberInput<Integer> getKeyboardSlotInput() {
        KeyboardNumberInput<Integer> keyboard = keyboardInputFactory.createPositiveIntegerKeypadInput();
        keyboard.setErrorValidator(inputValidationFactory.createIntegerRangeValidator(1,30));
        return keyboard;
    }

    /**
     * Looks up the installation node from the program API on every call instead of caching it, so
     * each caller sees the installation's current fields.
     */
    private DeltoInstallationNodeContribution getInstallation() {
        return (DeltoInstallationNodeContribution) apiProvider.getProgramAPI().getInstallationNode(DeltoInstallationNodeContribution.class);
    }
}
