/*
 * Backs a robot program node that either grasps or releases a two-finger gripper: its settings
 * live in the node's DataModel, and it turns them into register writes through the installation
 * node. The installation node is looked up fresh on each use and supplies the connection state,
 * the XML-RPC variable name and the write call. generateScript emits robot-script writes for a
 * program run, and onClickTest sends the same values at once from the editor. While the view is
 * open, a once-a-second timer refreshes the screen from the model. All model writes go through
 * setters that record undo steps and then refresh the screen.
 */
package com.callara.urcap.dg2f.impl.node;

import com.callara.urcap.dg2f.impl.LocalizationHelper;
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
     * Flag constants for UI model keys.
     * These flags are being used as keys in DataModel.
     */
    private static final String FLAG_IS_GRASP = "FLAG_IS_GRASP";
    /**
     * Keys are plain strings, so the same text used as a literal elsewhere (as getTitle does with
     * "FLAG_IS_GRASP") reads the same stored value.
     */
    private static final String FLAG_IS_UPDATE = "FLAG_IS_UPDATE";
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
     * The stored mode is a combo-box index, and it gets an offset of 41 added before it is written
     * to the device.
     */
    private static final String GRASP_MODE = "GRASP_MODE";
    /**
     * Force is stored in tenths, so 30 means 3.0 on screen and 200 means 20.0.
     */
    private static final String GRASP_FORCE = "GRASP_FORCE";
    private static final String GRASP_OPTION = "GRASP_OPTION";
    private static final String FLAG_SMOOTH = "FLAG_SMOOTH";


    private final ProgramAPIProvider apiProvider;
    private final DeltoProgramGraspNodeView view;
    private final DataModel model;
    /**
     * A new timer is made on each openView and cancelled in closeView; it is null until the view
     * first opens.
     */
    private Timer uiTimer;

    public KeyboardInputFactory keyboardInputFactory;
    public final  InputValidationFactory inputValidationFactory;

    private final UndoRedoManager undoRedoManager;

    private IOModel ioModel;
    private DigitalIO tool_out0;
    private DigitalIO tool_out1;
    private DigitalIO tool_in0;
    private DigitalIO tool_in1;
    private boolean flag_img_grasp = false;
    private LocalizationHelper helper;
    /**
     * Set and cleared by openView and closeView; updatePreview returns at once when it is false,
     * so refreshes queued just before closing do nothing.
     */
    private boolean isOpen = false;
    /**
     * Pins the decimal separator to a dot, whatever the default locale. With the "#.#" pattern,
     * 3.0 shows as "3" and 2.5 as "2.5".
     */
    private DecimalFormat df1;

    public DeltoProgramGraspNodeContribution(ProgramAPIProvider apiProvider, DeltoProgramGraspNodeView view, DataModel model) {
        this.apiProvider = apiProvider;
        this.keyboardInputFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
        this.inputValidationFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getInputValidationFactory();
        this.undoRedoManager = apiProvider.getProgramAPI().getUndoRedoManager();
        this.ioModel = apiProvider.getProgramAPI().getIOModel();

        this.view = view;
        this.model = model;
        this.helper = new LocalizationHelper(Locale.getDefault());
        InitializeIO();
        df1 = new DecimalFormat( "#.#", DecimalFormatSymbols.getInstance(Locale.US) );
    }

    /**
     * Walks every digital IO and returns the first whose default name matches exactly. It returns
     * null when none matches, so callers must allow for a missing IO.
     */
    public DigitalIO getDigitalIO(String defaultName)
    {
        Collection<DigitalIO> IOcollection = ioModel.getIOs(DigitalIO.class);
        int IO_count = IOcollection.size();

        if(IO_count > 0){
            for (Iterator<DigitalIO> IO_itr = IOcollection.iterator(); IO_itr.hasNext();) {
                DigitalIO thisIO = IO_itr.next();
                String thisDefaultName = thisIO.getDefaultName();
                if(thisDefaultName.equals(defaultName)){
                    return thisIO;
                }
            }
        }
        return null;
    }


    /**
     * Runs once from the constructor, so the four IO references reflect the IO model as it stood
     * at that time.
     */
    private void InitializeIO(){
        tool_out0 = getDigitalIO("tool_out[0]");
        tool_out1 = getDigitalIO("tool_out[1]");
        tool_in0 = getDigitalIO("tool_in[0]");
        tool_in1 = getDigitalIO("tool_in[1]");
    }

    @Override
    public void openView() {
        isOpen = true;
        // Daemon thread, so the timer does not keep the JVM alive. The task runs at once and then
        // every 1000 ms, and it hands each refresh to the Swing event thread because it touches
        // components.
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
        },0,1000);
    }

    @Override
    public void closeView() {
        isOpen = false;
        uiTimer.cancel();
        // Recorded through the undo manager like any other change, so each time the view closes
        // the advanced panel starts hidden the next time.
        setBooleanValue("KEY_BOOLEAN_ADVANCED", false);
    }

    @Override
    public String getTitle() {
        // With no stored value the node counts as a grasp, matching the default used everywhere
        // else.
        if (getBooleanValue("FLAG_IS_GRASP", true))
            return "DG-2F: Grasp";
        return "DG-2F: Release";
    }

    @Override
    public boolean isDefined() {
        // The node counts as defined only when the installation is defined, teach mode is off, the
        // robot is on system control and the Modbus init value is not negative.
        if(!getInstallation().isDefined()) return false;
        if(getInstallation().isTeachMode || !getInstallation().onSystemControl) {
            return false;
        }
        else{
            if(getInstallation().initModbus < 0) return false;
        }
        return true;
    }

    @Override
    public void generateScript(ScriptWriter writer) {
        String xmlrpc = getInstallation().getXMLRPCVariable();
        int isGrasp = getBooleanValue(FLAG_IS_GRASP, true) ? 1 : 0;
        boolean isUpdate = getBooleanValue(FLAG_IS_UPDATE, true);
        // For example, stored mode index 2 with default force 30 and only positions 1 and 3 set
        // gives the list [1,0,0, 43,30,0,0, 1,0,1,0,0,0].
        int graspMode = getIntegerValue(GRASP_MODE, 0) + 41;
        int graspForce = getIntegerValue(GRASP_FORCE, 30);
        int f1 = getBooleanValue(FLAG_POSITION_1, false) ? 1 : 0;
        int f2 = getBooleanValue(FLAG_POSITION_2, false) ? 1 : 0;
        int f3 = getBooleanValue(FLAG_POSITION_3, false) ? 1 : 0;
        int f4 = getBooleanValue(FLAG_POSITION_4, false) ? 1 : 0;
        int f5 = getBooleanValue(FLAG_POSITION_5, false) ? 1 : 0;
        int f6 = getBooleanValue(FLAG_POSITION_6, false) ? 1 : 0;
        if (isGrasp == 0) {
            writer.appendLine(String.format("if %s.write(\"RO\",292,[0]) != True:", xmlrpc));
            writer.appendLine("popup(\"" + helper.getText("TOAST_FAIL") + "\",title=\"Warning\",warning=True,blocking=True)");
            writer.appendLine("end");
        }
        else if (isGrasp == 1 && !isUpdate) {
            writer.appendLine(String.format("if %s.write(\"RO\",292,[1]) != True:", xmlrpc));
            writer.appendLine("popup(\"" + helper.getText("TOAST_FAIL") + "\",title=\"Warning\",warning=True,blocking=True)");
            writer.appendLine("end");
        }
        else {
            writer.appendLine(String.format("if %s.write(\"RO\", 292, [1,0,0, %d,%d,0,0, %d,%d,%d,%d,%d,%d]) != True:", xmlrpc,
                    graspMode, graspForce, f1, f2, f3, f4, f5, f6));
            writer.appendLine("popup(\"" + helper.getText("TOAST_FAIL") + "\",title=\"Warning\",warning=True,blocking=True)");
            writer.appendLine("end");
        }
    }

    public void updatePreview(){
        if(!isOpen) return;
        // The first warning covers an undefined installation. The second shows only when the
        // installation is defined but in teach mode or off system control, so the two are never
        // visible together.
        if(!getInstallation().isDefined()) {
            view.warningBox.setVisible(true);
            view.warningBox2.setVisible(false);
        }
        else{
            view.warningBox.setVisible(false);
            view.warningBox2.setVisible(getInstallation().isTeachMode || !getInstallation().onSystemControl);
        }

        boolean isGrasp = getBooleanValue(FLAG_IS_GRASP, true);
        boolean isUpdate = getBooleanValue(FLAG_IS_UPDATE, true);
        if (isGrasp) {
            view.setModbusGrasp(isUpdate);
        }
        else {
            view.setModbusRelease();
        }
        view.updateCb.setSelected(isUpdate);

        int graspMode = getIntegerValue(GRASP_MODE, 0);
        view.graspModeComboBox.setSelectedIndex(graspMode);

        // Turns stored tenths back into units; the stored value 25 becomes 2.5 and is shown as
        // "2.5".
        double graspForce = 0.1 * getIntegerValue(GRASP_FORCE,30);
        view.graspForceTf.setText(df1.format(graspForce));
        // The border colour only signals state: gray for grasp and light gray for release. The
        // field's editability is not changed here.
        if(isGrasp) {
            view.graspForceTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
                    BorderFactory.createEmptyBorder(0,4,0,4)));
        }
        else {
            view.graspForceTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY),
                    BorderFactory.createEmptyBorder(0,4,0,4)));
        }

        int graspOption = getIntegerValue(GRASP_OPTION, 0);
        view.optionComboBox.setSelectedIndex(graspOption);

        boolean isSmooth = getBooleanValue(FLAG_SMOOTH,false);
        view.smoothCb.setSelected(isSmooth);

        boolean flagMotor1 = getBooleanValue(FLAG_POSITION_1, false);
        boolean flagMotor2 = getBooleanValue(FLAG_POSITION_2, false);
        boolean flagMotor3 = getBooleanValue(FLAG_POSITION_3, false);
        boolean flagMotor4 = getBooleanValue(FLAG_POSITION_4, false);
        boolean flagMotor5 = getBooleanValue(FLAG_POSITION_5, false);
        boolean flagMotor6 = getBooleanValue(FLAG_POSITION_6, false);
        view.motorCb1.setSelected(flagMotor1);
        view.motorCb2.setSelected(flagMotor2);
        view.motorCb3.setSelected(flagMotor3);
        view.motorCb4.setSelected(flagMotor4);
        view.motorCb5.setSelected(flagMotor5);
        view.motorCb6.setSelected(flagMotor6);

        // This key has no constant and is reset to false by closeView.
        boolean isAdvanced = getBooleanValue("KEY_BOOLEAN_ADVANCED", false);
        view.advancedCb.setSelected(isAdvanced);
        view.advancedPanel.setVisible(isAdvanced);
    }

    public int getIntegerValue(String key, int _default){
        return model.get(key, _default);
    }

    /**
     * Each setter call that changes a value is recorded as one undo step and then refreshes the
     * view. Callers should not write to the model directly, or those changes bypass undo.
     */
    public void setIntegerValue(final String key, final int input){
        // The default passed in is always different from the input, so a missing key counts as a
        // change and gets written. A stored value equal to the input is skipped, so no empty undo
        // step is recorded. Even at Integer.MAX_VALUE the default wraps to MIN_VALUE and still
        // differs.
        if (model.get(key, input + 1) == input) return;
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(key, input);
            }
        });
        updatePreview();
    }

    public boolean getBooleanValue(String key, boolean _default){
        return model.get(key, _default);
    }

    public void setBooleanValue(final String key, final boolean input){
        // Uses the negated input as the default so that an absent key is never mistaken for an
        // unchanged one.
        if (model.get(key, !input) == input) return;
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(key, input);
            }
        });
        updatePreview();
    }

    public String getStringValue(String key){
        // A missing key reads as the empty string, not null.
        return model.get(key, "");
    }

    public void setStringValue(final String key, final String input){
        // Unlike the integer and boolean setters, it has no equality check, so every call records
        // an undo step even when the value is unchanged.
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(key, input);
            }
        });
        updatePreview();
    }


    public void onWriteClick(){
        try {
            // An init value of -1 means the method returns quietly with no message. Any exception
            // from the write is printed and swallowed, so the UI never sees it.
            int initModbus = getInstallation().initModbus;
            if(initModbus == -1) return;
            // Writes the two values [0, 1] at address 0. The toast appears only when the write
            // returns true.
            if(getInstallation().write("RO", 0, new ArrayList<>(Arrays.asList(0,1)))){
                getInstallation().toastMessage("Message",helper.getText("TOAST_EEPROM"), 0);
            }
        }
        catch (Exception e){
            System.out.println(e.getMessage());
        }
    }

    public void onSaveClick(JTextField inputTf){
        String inputStr = inputTf.getText();

        // Empty input and unparsable input each get their own toast and stop before any device
        // access.
        if(inputStr.isEmpty()) {
            getInstallation().toastMessage("Message", helper.getText("TOAST_EMPTY"), 1);
            return;
        }

        int input;
        try {
            // Integer.valueOf accepts an optional sign, so "-5" parses. Surrounding spaces,
            // decimals such as "2.5" and values outside int range all end up in the catch.
            input = Integer.valueOf(inputStr);
        } catch (NumberFormatException e) {
            getInstallation().toastMessage("Message", helper.getText("TOAST_FAIL"), 2);
            return;
        }

        int initModbus = getInstallation().initModbus;
        // Unlike the two input checks above, this exit shows no toast.
        if(initModbus == -1) return;

        try {
            // The field is cleared only after a successful write, so the input is kept if the
            // write fails.
            // The parsed integer is written as a single value to register 294.
            if(getInstallation().write("RO",294, new ArrayList<>(Arrays.asList(input)))){
                inputTf.setText("");
                getInstallation().toastMessage("Message", helper.getText("TOAST_PRESS"), 0);
            }
        }
        catch (Exception e){
            System.out.println(e.getMessage());
        }
    }

    public void onClickTest(){
        try {
            int initModbus = getInstallation().initModbus;
            if(initModbus == -1) return;

            // Chooses among the same three cases, with the same values, as generateScript, but
            // writes straight away. The boolean results of the writes are ignored, so a failed
            // write gives no feedback.
            boolean isUpdate = getBooleanValue(FLAG_IS_UPDATE, true);
            boolean isGrasp = getBooleanValue(FLAG_IS_GRASP, true);
            if(!isGrasp){
                getInstallation().write("RO", 292, new ArrayList<>(Arrays.asList(0)));
            }
            else if(!isUpdate){
                getInstallation().write("RO", 292, new ArrayList<>(Arrays.asList(1)));
            }
            else{
                // The mode offset and force tenths here must stay in step with generateScript, or
                // a test press and a program run would send different values.
                int graspMode = getIntegerValue(GRASP_MODE, 0)+41;
                int graspForce = getIntegerValue(GRASP_FORCE, 30);
                int f1 = getBooleanValue(FLAG_POSITION_1, false) ? 1 : 0;
                int f2 = getBooleanValue(FLAG_POSITION_2, false) ? 1 : 0;
                int f3 = getBooleanValue(FLAG_POSITION_3, false) ? 1 : 0;
                int f4 = getBooleanValue(FLAG_POSITION_4, false) ? 1 : 0;
                int f5 = getBooleanValue(FLAG_POSITION_5, false) ? 1 : 0;
                int f6 = getBooleanValue(FLAG_POSITION_6, false) ? 1 : 0;
                getInstallation().write("RO", 292, new ArrayList<>(Arrays.asList(1,0,0, graspMode, graspForce, 0, 0, f1, f2, f3, f4, f5, f6)));
            }
        }
        catch (Exception e){
            System.out.println(e.getMessage());
        }
    }

    public KeyboardNumberInput<Double> getKeyboardTorqueInput() {
        // The keypad edits force in units, limited to 0.1 through 20.0, which is stored as 1
        // through 200 tenths.
        KeyboardNumberInput<Double> keyboard = keyboardInputFactory.createDoubleKeypadInput();
        keyboard.setErrorValidator(inputValidationFactory.createDoubleRangeValidator(0.1, 20.0));
        return keyboard;
    }

    public KeyboardInputCallback<Double> getCallbackForTorqueInput(){
        return new KeyboardInputCallback<Double>() {
            @Override
            public void onOk(Double value) {
                // The cast truncates toward zero, so 2.55 becomes 25. Because of binary floating
                // point, a value like 0.29 can give 2.8999... and be stored as 2, not 3.
                DeltoProgramGraspNodeContribution.this.setIntegerValue(GRASP_FORCE,(int)(value*10));
                updatePreview();
            }
        };
    }

    private DeltoInstallationNodeContribution getInstallation()
    {
        // Fetched on every call rather than cached, so each use sees the installation node's
        // current state. The cast relies on the API returning an instance of the class it was
        // asked for.
        return (DeltoInstallationNodeContribution) apiProvider.getProgramAPI().getInstallationNode(DeltoInstallationNodeContribution.class);
    }
}
