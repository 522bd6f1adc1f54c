/*
 * Backs a URCap program node that loads a stored recipe slot of one of four types (pose, gain,
 * grasp, blend) by writing the slot index to a register through the installation node's write
 * method. It does this at run time through generated script, or immediately from the view's
 * buttons. Settings live in the node's DataModel under string keys, and each setter records its
 * change through the undo/redo manager before refreshing the view. While the view is open, a
 * daemon timer runs updatePreview once a second on the Swing event thread, so the view keeps up
 * with the model and the installation state. getTitle, generateScript, updatePreview and
 * onSetClick all map KEY_INTEGER_TYPE to the same slot key, and the last two also map it to the
 * same register address.
 */
package com.callara.urcap.delto.impl.node;

import com.callara.urcap.delto.impl.LocalizationHelper;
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
    private final ProgramAPIProvider             			apiProvider;
    private final DeltoProgramLoadNodeView       			view;
    private final DataModel                      			model;
    /**
     * Created in openView and cancelled in closeView; a cancelled Timer cannot be scheduled again,
     * so each open builds a new one.
     */
    private       Timer                          			uiTimer;
    /**
     * Guards updatePreview, because ticks queued on the event thread just before closeView can
     * still run after it.
     */
    private       boolean                        			isOpen = false ;
    public        KeyboardInputFactory           			keyboardInputFactory;
    public final  InputValidationFactory         			inputValidationFactory;
    private final UndoRedoManager               			undoRedoManager;

    private static final String CONTROL_MODE = "CONTROL_MODE";

    private static final String KEY_BOOLEAN_STEP		 = "KEY_BOOLEAN_STEP" ;
    private static final String KEY_BOOLEAN_ADVANCED	 = "KEY_BOOLEAN_ADVANCED" ;

    private LocalizationHelper helper;

    public DeltoProgramLoadNodeContribution(ProgramAPIProvider _apiProvider,
                                          	DeltoProgramLoadNodeView _view,
                                          	DataModel _model) {

        apiProvider                 = _apiProvider;
        keyboardInputFactory        = apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
        inputValidationFactory      = apiProvider.getUserInterfaceAPI().getUserInteraction().getInputValidationFactory();
        undoRedoManager             = apiProvider.getProgramAPI().getUndoRedoManager();
        view                        = _view;
        model                       = _model;
        // The default locale is read once here, when the node is constructed.
        helper                      = new LocalizationHelper(Locale.getDefault());
    }

    @Override
    public void openView() {
        isOpen          = true ;
        view.isOn = false;

        // Passing true makes the timer thread a daemon, so it does not keep the JVM alive.
        uiTimer = new Timer (true);
        // Runs once at once and then every 1000 ms until closeView cancels the timer.
        uiTimer.schedule (new TimerTask () {
            @Override
            public void run () {
                // Swing components must be touched only on the event dispatch thread, so each
                // timer tick hands updatePreview over to it.
                EventQueue.invokeLater (new Runnable () {
                    @Override
                    public void run () {
                        updatePreview();
                    }
                });
            }
        },0,1000);
    }

    @Override
    public void closeView() {
        isOpen 	        	= false ;
        view.isOn = false;
        uiTimer.cancel ();

        // Collapses the advanced panel on every close, recorded like any other setter. isOpen is
        // already false here, so the updatePreview call inside setBooleanValue returns without
        // touching the view.
        setBooleanValue(KEY_BOOLEAN_ADVANCED, false);
    }

    @Override
    public String getTitle() {

        // Missing keys fall back to type 0 and slot 1.
        int typeIndex = getIntegerValue("KEY_INTEGER_TYPE",0);
        int loadIndex = -1;

        switch(typeIndex)
        {
            case 0: loadIndex = getIntegerValue("KEY_INTEGER_LOAD_0",1); break;
            case 1: loadIndex = getIntegerValue("KEY_INTEGER_LOAD_1",1); break;
            case 2: loadIndex = getIntegerValue("KEY_INTEGER_LOAD_2",1); break;
            case 3: loadIndex = getIntegerValue("KEY_INTEGER_LOAD_3",1); break;
        }


        String title ;
        switch(typeIndex)
        {
            // Example: type 2 with KEY_INTEGER_LOAD_2 = 5 gives "Recipe Grasp #5" after the
            // prefix.
            case 0: title = String.format("DG-5F: Load - Recipe Pose #%d",loadIndex);break;
            case 1: title = String.format("DG-5F: Load - Recipe Gain #%d",loadIndex);break;
            case 2: title = String.format("DG-5F: Load - Recipe Grasp #%d",loadIndex);break;
            case 3: title = String.format("DG-5F: Load - Recipe Blend #%d",loadIndex);break;
            default: title = "DG-5F: Load Recipe";break;
        }


		return title;
    }

    @Override
    public boolean isDefined() {


        // The installation must be defined before its mode flags and Modbus state are consulted.
        if (! getInstallation().isDefined()) return false;

        // Not defined in teach mode or without system control
        if (getInstallation().isTeachMode || !getInstallation().onSystemControl) return false;

        // Check if initialization of Modbus client is complete
        if (getInstallation().initModbus < 0) return false ;

        return true;
    }

    @Override
    public void generateScript(ScriptWriter writer) {

        // Script-side variable name that the generated write call is made on.
        String xmlrpc = getInstallation().getXMLRPCVariable();
        boolean checkedSignal = getBooleanValue("KEY_BOOLEAN_GRASP",true);
        int typeIndex = getIntegerValue("KEY_INTEGER_TYPE",0);

        // These defaults apply when the type is outside 0-3, and they match case 0's address.
        int loadIndex = 1;
        int address = 3;

        switch(typeIndex)
        {
            case 0:
                loadIndex = getIntegerValue("KEY_INTEGER_LOAD_0",1);
                address 	= 3;
                break;
            case 1:
                loadIndex = getIntegerValue("KEY_INTEGER_LOAD_1",1);
                address 	= 82;
                break;
            case 2:
                loadIndex = getIntegerValue("KEY_INTEGER_LOAD_2",1);
                address 	= 293;
                break;
            case 3:
                loadIndex = getIntegerValue("KEY_INTEGER_LOAD_3",1);
                address 	= 286;
                break;
            default : break;
        }


        // Grasp with the signal checkbox ticked writes two values starting at 292, a 1 followed by
        // the slot, instead of the slot alone at 293. Example: slot 4 emits write("RO",292,[1,
        // 4]).
        if(typeIndex == 2 && checkedSignal) {
            writer.appendLine(String.format("if %s.write(\"RO\",292,[1, %d]) != True:",xmlrpc,loadIndex));
        }
        else
        {
            // Example: type 1 with slot 7 emits if <var>.write("RO",82,[7]) != True:
            writer.appendLine(String.format("if %s.write(\"RO\",%d,[%d]) != True:",xmlrpc,address,loadIndex));
        }

        // The popup is the body of the if, so it appears, blocking, only when the write does not
        // return True; the following end closes the if.
        writer.appendLine("popup(\"" + helper.getText("TOAST_FAIL")+ "\",title=\"Warning\",warning=True,blocking=True)");
        writer.appendLine("end");
    }


    /**
     * event listener for UI update
     * */
    public void updatePreview() {

        if (!isOpen) return;

        // warningBox shows when the installation is undefined. warningBox2 shows only when it is
        // defined but in teach mode or off system control, which mirrors the conditions in
        // isDefined.
        if (!getInstallation().isDefined()){
            view.warningBox.setVisible(true);
            view.warningBox2.setVisible(false);
        }else{
            view.warningBox.setVisible(false);
            view.warningBox2.setVisible(getInstallation().isTeachMode || !getInstallation().onSystemControl);
        }

        int typeIndex = getIntegerValue("KEY_INTEGER_TYPE",0);
        int loadIndex = -1;

        // Each type selects its radio button; the grasp checkbox is shown only for type 2 and the
        // blend info label only for type 3.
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
            default : break;
        }

        // A type outside 0-3 leaves loadIndex at -1, which is displayed as "-1".
        view.indexTf.setText(Integer.toString(loadIndex));

        view.setAdvancedVisible(getBooleanValue(KEY_BOOLEAN_ADVANCED,false));
        view.graspCb.setSelected(getBooleanValue("KEY_BOOLEAN_GRASP",true));
    }


    /**
     * @ effect boolean configuration value using data model
     * @ param key      : Key of data model
     * @ param _default : Default value*/
    public boolean getBooleanValue(String key, boolean _default) { return model.get(key, _default); }
    public void setBooleanValue(final String key, final boolean input){
        // Reading with !input as the default means an absent key never equals input, so the first
        // set always records. A stored value already equal to input skips both the undo entry and
        // the refresh.
        if (model.get(key, !input) == input) return;
        undoRedoManager.recordChanges(new UndoableChanges() {
            public void executeChanges() {
                model.set(key, input);
            }
        });
        updatePreview();
    }


    /**
     * @ effect integer configuration value using data model
     * @ param key      : Key of data model
     * @ param _default : Default value*/
    public int getIntegerValue(String key, int _default) {return model.get(key, _default);}
    /**
     * Values above 32767 are stored wrapped into the signed 16-bit range: 40000 becomes 40000 -
     * 65536 = -25536. Values at or below 32767, negatives included, are kept as given.
     */
    public void setIntegerValue (final String key, final int input) {
        undoRedoManager.recordChanges(new UndoableChanges() {
            public void executeChanges() {
                model.set(key, input);

                if (input > 32767)
                    model.set(key, input - (1 << 16));
                else
                    model.set(key, input);
            }
        });
        updatePreview();
    }

    /**
     * Reads indexes 0-11 of both arrays, so each array must hold at least 12 entries or an
     * ArrayIndexOutOfBoundsException is thrown. All 12 writes form one undo step, each with the
     * same 16-bit wrap as setIntegerValue.
     */
    public void setIntegerArrayValue (final String[] key, final int[] input) {
        undoRedoManager.recordChanges(new UndoableChanges() {
            public void executeChanges() {

                for(int i=0;i<12;i++) {
                    model.set(key[i], input[i]);

                    if (input[i] > 32767)
                        model.set(key[i], input[i] - (1 << 16));
                    else
                        model.set(key[i], input[i]);
                }
            }
        });
        updatePreview();
    }

    /**
     * @ effect String configuration value using data model
     * @ param key      : Key of data model
     * @ param _default : Default value*/
    public String getStringValue(String key, String _default) { return model.get(key, _default); }
    /**
     * Unlike setBooleanValue there is no equality check, so every call adds an undo entry.
     */
    public void setStringValue(final String key, final String input){
        undoRedoManager.recordChanges(new UndoableChanges() {
            public void executeChanges() {
                model.set(key, input);
            }
        });
        updatePreview();
    }

    /**
     * Writes 0 and 1 to consecutive registers starting at 0 and shows TOAST_EEPROM on success; a
     * false result shows nothing.
     */
    public void onWriteClick()
    {
        try {

            int initModbus = getInstallation().initModbus;
            // -1 means Modbus is not ready; the method returns silently, without a toast.
            if (initModbus == -1) return ;

            boolean ret = getInstallation().write("RO",0,new ArrayList<Integer>(Arrays.asList(0,1)));
            if (ret) {
                getInstallation().toastMessage("Message",helper.getText("TOAST_EEPROM"), 0);
            }

        }catch(Exception e){
            // Exceptions are only printed to standard output, and the caller gets no signal.
            System.out.println (e.getMessage());
        }
    }

    public void onSaveClick(JTextField inputTf) {

        // Refuses to save an empty blend list; itemCount is maintained by onAddClick and
        // onClearClick.
        if(view.itemCount == 0)
        {
            getInstallation().toastMessage("Message", helper.getText("TOAST_LENGTH_ZERO"), 1);
            return ;
        }

        String inputStr = inputTf.getText();

        if(inputStr.isEmpty())
        {
            getInstallation().toastMessage("Message", helper.getText("TOAST_EMPTY"), 1);
            return ;
        }

        int input;
        try {
            // Integer.valueOf throws NumberFormatException for non-digits and for values outside
            // the int range, such as "abc" or "99999999999".
            input = Integer.valueOf(inputStr);
        } catch (NumberFormatException e) {
            getInstallation().toastMessage("Message", helper.getText("TOAST_FAIL"), 2);
            return ;
        }

        int initModbus = getInstallation().initModbus;
        if (initModbus == -1) return ;

        try {
            // The field is cleared only after a successful write, so its text is kept if the
            // write fails.
            boolean ret = getInstallation().write("RO",287,new ArrayList<Integer>(Arrays.asList(input)));
            if (ret) {
                inputTf.setText("");
                getInstallation().toastMessage("Message",helper.getText("TOAST_PRESS"), 0);
            }

        }catch(Exception e){
            System.out.println (e.getMessage());
        }

    }

	/**
	 * Sends the current slot immediately, using the same type-to-address mapping as
	 * generateScript, and shows no result toast.
	 */
	public void onSetClick()
	{
		try {
			int initModbus = getInstallation().initModbus;
			if (initModbus == -1) return ;

            boolean checkedSignal = getBooleanValue("KEY_BOOLEAN_GRASP",true);
            int typeIndex = getIntegerValue("KEY_INTEGER_TYPE",0);

            int address = 3;
            int value 	= 0;
            int loadIndex = -1;

            switch(typeIndex)
            {
                case 0:
                    address = 3;
                    value 	= getIntegerValue("KEY_INTEGER_LOAD_0",1);
                    break;
                case 1:
                    address = 82;
                    value 	= getIntegerValue("KEY_INTEGER_LOAD_1",1);
                    break;
                case 2:
                    address = 293;
                    value 	= getIntegerValue("KEY_INTEGER_LOAD_2",1);
                    break;
                case 3:
                    address = 286;
                    value 	= getIntegerValue("KEY_INTEGER_LOAD_3",1);
                    break;
                default : break;
            }

            // Same grasp branch as generateScript: [1, slot] written from 292 instead of the slot
            // alone at 293.
            if(typeIndex == 2 && checkedSignal) {
                boolean ret = getInstallation().write("RO",292,new ArrayList<Integer>(Arrays.asList(1,value)));
                if (ret) {
                }
            }
            else {
                boolean ret = getInstallation().write("RO",address,new ArrayList<Integer>(Arrays.asList(value)));
                if (ret) {
                }
            }
		}catch (Exception e)
        {
            System.out.println (e.getMessage());
        }
	}

    /**
     * Writes 2 to 288. Only on success are the local count reset and the blend inputs and buttons
     * re-enabled, so a failed write leaves the view unchanged.
     */
    public void onClearClick() {

        try {
            int initModbus = getInstallation().initModbus;
            if (initModbus == -1) return ;

            boolean ret = getInstallation().write("RO",288,new ArrayList<Integer>(Arrays.asList(2)));
            if (ret) {
                getInstallation().toastMessage("Message", helper.getText("TOAST_CLEAR") , 0);

                view.itemCount = 0;
                view.blendLb.setText(String.format("Blend List: %d item(s)",view.itemCount));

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

        }catch(Exception e){
            System.out.println (e.getMessage());
        }
    }

    /**
     * Adds one blend entry in two writes: pose, gain and wait starting at 289, then 1 to 288. The
     * second write runs only if the first succeeded, and itemCount grows only when both do.
     */
    public void onAddClick(int poseNum,int gainNum, int waitNum) {

        try {
            int initModbus = getInstallation().initModbus;
            if (initModbus == -1) return;

            boolean ret = getInstallation().write("RO", 289, new ArrayList<Integer>(Arrays.asList(poseNum, gainNum, waitNum)));
            if (ret) {
                ret = getInstallation().write("RO",288,new ArrayList<Integer>(Arrays.asList(1)));
                if (ret) {
                    getInstallation().toastMessage("Message", helper.getText("TOAST_ADD"),0);
                    view.itemCount++;
                    view.blendLb.setText(String.format("Blend List: %d item(s)",view.itemCount));
                }
            }

        }catch(Exception e){
            System.out.println (e.getMessage());
        }
    }

    /**
     * Double keypad that accepts values from -180 to 180.
     */
    public KeyboardNumberInput<Double> getKeyboardGainInput() {
        KeyboardNumberInput<Double> keyboard = keyboardInputFactory.createDoubleKeypadInput();
        keyboard.setErrorValidator(inputValidationFactory.createDoubleRangeValidator(-180,180));
        return keyboard;
    }
    /**
     * Stores the entry times ten, truncated toward zero by the int cast: 12.34 becomes 123 and
     * -5.67 becomes -56. The ±1800 range this yields never reaches setIntegerValue's 16-bit wrap.
     */
    public KeyboardInputCallback<Double> getCallbackForGainInput(final String key)
    {
        return new KeyboardInputCallback<Double>() {
            @Override
            public void onOk(Double aDouble) {
                setIntegerValue(key, (int)(aDouble *10));
                updatePreview();
            }
        };
    }

    /**
     * Positive integer keypad limited to 1-3000.
     */
    public KeyboardNumberInput<Integer> getKeyboardStepInput() {
        KeyboardNumberInput<Integer> keyboard = keyboardInputFactory.createPositiveIntegerKeypadInput();
        keyboard.setErrorValidator(inputValidationFactory.createIntegerRangeValidator(1,3000));
        return keyboard;
    }

    /**
     * Positive integer keypad limited to 1-30.
     */
    public KeyboardNumberInput<Integer> getKeyboardSlotInput() {
        KeyboardNumberInput<Integer> keyboard = keyboardInputFactory.createPositiveIntegerKeypadInput();
        keyboard.setErrorValidator(inputValidationFactory.createIntegerRangeValidator(1,30));
        return keyboard;
    }

    /**
     * @ effect returns the installation node contribution*/
    private DeltoInstallationNodeContribution getInstallation() {
        // Looked up on every call rather than cached, so each check reads the installation node's
        // state at that moment.
        return apiProvider.getProgramAPI().getInstallationNode(DeltoInstallationNodeContribution.class);
    }
}
