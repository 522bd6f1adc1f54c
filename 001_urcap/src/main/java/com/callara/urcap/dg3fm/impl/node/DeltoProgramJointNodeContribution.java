/*
 * Backs a program node that sets target angles and speeds for twelve gripper joints, keeping them
 * in the node's DataModel and sending them as one 32-word register block starting at "RO" address
 * 7. Values reach the model through the public setters or from registers read back through the
 * installation node's daemon interface. Every model write goes through UndoRedoManager and is
 * followed by updatePreview, which pushes the stored values into the view. While the view is open,
 * a daemon timer posts updatePreview to the Swing event thread once a second; closeView clears
 * isOpen and cancels that timer, so openView must run first. The block is written either at once
 * by onSetClick or at run time by the URScript that generateScript emits.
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JTextField;

/**
 * Joint values are kept in the model as signed 16-bit tenths and turned into unsigned 16-bit words
 * only when sent; for example, -15.0 is stored as -150 and sent as 65386.
 */
public class DeltoProgramJointNodeContribution implements ProgramNodeContribution {

    private final ProgramAPIProvider apiProvider;
    private final DeltoProgramJointNodeView view;
    private final DataModel model;
    /**
     * Created anew in each openView and cancelled in closeView; it stays null until the first
     * openView, so closeView relies on that call order.
     */
    private Timer uiTimer;
    /**
     * Gates updatePreview, so timer ticks already queued on the event thread when the view closes
     * do nothing.
     */
    private boolean isOpen=false;
    public KeyboardInputFactory keyboardInputFactory;
    public final InputValidationFactory inputValidationFactory;
    private final UndoRedoManager undoRedoManager;
    /**
     * Model key for whether the Advanced section is shown; updatePreview reads it and closeView
     * resets it to false.
     */
    private static final String KEY_BOOLEAN_ADVANCED = "KEY_BOOLEAN_ADVANCED";

    /**
     * Built once from the JVM default locale at construction; the toast texts and the popup text
     * written into the script both come from it.
     */
    private LocalizationHelper helper;

    /**
     * The keyboard and validation factories and the undo manager are fetched once here, while the
     * installation node is not kept and is looked up on each use through getInstallation.
     */
    public DeltoProgramJointNodeContribution(ProgramAPIProvider apiProvider, DeltoProgramJointNodeView view, DataModel model) {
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

        // A daemon timer, so it does not keep the JVM alive if closeView is never reached.
        uiTimer = new Timer(true);
        // The first tick runs at once and then every 1000 ms; the tick only posts to the event
        // thread because updatePreview touches Swing components.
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
        // Cleared before the timer is cancelled, so a runnable already posted to the event queue
        // finds the view closed and returns.
        isOpen = false;
        view.isOn = false;
        uiTimer.cancel();
        // Recorded as an undoable change when it was shown, so the Advanced section always starts
        // hidden the next time the node is opened.
        setBooleanValue(KEY_BOOLEAN_ADVANCED, false);
    }

    @Override
    public String getTitle() {
        // 프로그램 메뉴에서 보이는 탭 이름
        return "DG-3F-M: Set Joint";
    }

    /**
     * The node counts as defined only when the installation node is defined, is not in teach mode,
     * is under system control and has initModbus at zero or above.
     */
    @Override
    public boolean isDefined(){
        if (!getInstallation().isDefined()) {
            return false;
        } else {
            if ((getInstallation().isTeachMode == true) || (getInstallation().onSystemControl == false)) {
                return false;
            } else {
                if (getInstallation().initModbus < 0) {
                    return false;
                } else {
                    return true;
                }
            }
        }
    }

    @Override
    public void generateScript(ScriptWriter writer) {
        // Name of the script-side XML-RPC variable supplied by the installation node; the emitted
        // line calls its write method.
        String xmlrpc = getInstallation().getXMLRPCVariable();

        // Each stored joint is a signed 16-bit value, and negatives are shifted by 65536 into the
        // unsigned word the register takes: -150 is emitted as 65386, while 150 stays 150.
        int t1 = getIntegerValue("KEY_TARGET_JOINT_1",0);
        if (t1 < 0) {
            t1 += 65536;
        }
        int t2 = getIntegerValue("KEY_TARGET_JOINT_2",0);
        if (t2 < 0) {
            t2 += 65536;
        }
        int t3 = getIntegerValue("KEY_TARGET_JOINT_3",0);
        if (t3 < 0) {
            t3 += 65536;
        }
        int t4 = getIntegerValue("KEY_TARGET_JOINT_4",0);
        if (t4 < 0) {
            t4 += 65536;
        }
        int t5 = getIntegerValue("KEY_TARGET_JOINT_5",0);
        if (t5 < 0) {
            t5 += 65536;
        }
        int t6 = getIntegerValue("KEY_TARGET_JOINT_6",0);
        if (t6 < 0) {
            t6 += 65536;
        }
        int t7 = getIntegerValue("KEY_TARGET_JOINT_7",0);
        if (t7 < 0) {
            t7 += 65536;
        }
        int t8 = getIntegerValue("KEY_TARGET_JOINT_8",0);
        if (t8 < 0) {
            t8 += 65536;
        }
        int t9 = getIntegerValue("KEY_TARGET_JOINT_9",0);
        if (t9 < 0) {
            t9 += 65536;
        }
        int t10 = getIntegerValue("KEY_TARGET_JOINT_10",0);
        if (t10 < 0) {
            t10 += 65536;
        }
        int t11 = getIntegerValue("KEY_TARGET_JOINT_11",0);
        if (t11 < 0) {
            t11 += 65536;
        }
        int t12 = getIntegerValue("KEY_TARGET_JOINT_12",0);
        if (t12 < 0) {
            t12 += 65536;
        }
        // Speeds default to 300 when the key is absent and are emitted without a sign shift. The
        // block is 32 words from address 7: joints at offsets 0–11, eight zeros at 12–19 and
        // speeds at 20–31, which is the layout onGetTargetClick reads back.
        int s1 = getIntegerValue("KEY_TARGET_SPEED_1",300);
        int s2 = getIntegerValue("KEY_TARGET_SPEED_2",300);
        int s3 = getIntegerValue("KEY_TARGET_SPEED_3",300);
        int s4 = getIntegerValue("KEY_TARGET_SPEED_4",300);
        int s5 = getIntegerValue("KEY_TARGET_SPEED_5",300);
        int s6 = getIntegerValue("KEY_TARGET_SPEED_6",300);
        int s7 = getIntegerValue("KEY_TARGET_SPEED_7",300);
        int s8 = getIntegerValue("KEY_TARGET_SPEED_8",300);
        int s9 = getIntegerValue("KEY_TARGET_SPEED_9",300);
        int s10 = getIntegerValue("KEY_TARGET_SPEED_10",300);
        int s11 = getIntegerValue("KEY_TARGET_SPEED_11",300);
        int s12 = getIntegerValue("KEY_TARGET_SPEED_12",300);

        // [13,14,15,16,17,18,19,20], 번지부터는 의미가 없음
        writer.appendLine(String.format("if %s.write(\"RO\",7,[%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,0,0,0,0,0,0,0,0,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d]) != True:", xmlrpc, t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, s1, s2, s3, s4, s5, s6, s7, s8, s9, s10, s11, s12));
        // The emitted script reaches this popup only when write does not return True, and
        // blocking=True holds the program at the popup. Its text is fixed in the helper's locale
        // when the script is generated.
        writer.appendLine("popup(\"" + helper.getText("TOAST_FAIL") + "\",title=\"Warning\",warning=True,blocking=True)");
        writer.appendLine("end");
    }

    /**
     * Refreshes the whole view from the model. It is called on each timer tick and after every
     * setter, and returns at once while the view is closed.
     */
    public void updatePreview() {
        if (!isOpen) return;
        view.setDegreeOrSpeed();
        // 그리퍼 연결 상태에 따라 창 변경
        if(getInstallation().isDefined()==false){
            view.warningBox.setVisible(true);
            view.warningBox2.setVisible(false);
        }else{
            view.warningBox.setVisible(false);
            view.warningBox2.setVisible((getInstallation().isTeachMode==true) || (getInstallation().onSystemControl==false));
        }

        // Advanced 표시 변경
        view.setAdvancedVisible(getBooleanValue(KEY_BOOLEAN_ADVANCED, false));

        String[] tJoint = new String[12];
        String[] tSpeed = new String[12];

        for (int i=0;i<12;i++){
            String tmpKey = String.format("KEY_TARGET_JOINT_%d", i+1);
            // Joint values are held in tenths. A stored -150 is shown as "-15.0". Locale.US keeps
            // the decimal point, so the keypad can parse the text back.
            tJoint[i] = String.format(Locale.US, "%.1f", getIntegerValue(tmpKey, 0)*0.1);

            tmpKey = String.format("KEY_TARGET_SPEED_%d", i+1);
            // Speeds are shown as whole numbers, and a missing key shows 300, the same default
            // used when sending.
            tSpeed[i] = String.format("%d", getIntegerValue(tmpKey, 300));
        }
        view.setTargetValue(tJoint, tSpeed);
    }

    /**
     * Returns _default when the key is absent from the model.
     */
    public boolean getBooleanValue(String key, boolean _default) {
        return model.get(key, _default);
    }

    public void setBooleanValue(final String key, final boolean input) {
        // Reading with !input as the default makes an absent key count as different, so the first
        // write is always recorded. When the stored value already equals input, nothing is
        // recorded and the view is not refreshed.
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
     * Unlike setBooleanValue, this records a change even when the value is unchanged.
     */
    public void setIntegerValue(final String key, final int input) {
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(key, input);
                // Folds an unsigned 16-bit reading back into signed range: 65386 becomes -150,
                // while 32767 and below, including values already negative, are stored as given.
                if (input > 32767)
                {
                    model.set(key,(input-65536)); // uint16 -> int16
                }
                else{
                    model.set(key,(input));
                }
            }
        });
        updatePreview();
    }

    /**
     * key and input are parallel arrays, and input must hold at least key.length entries. All
     * pairs go into one recorded change, so a single undo reverts the whole batch.
     */
    public void setIntegerArrayValue(final String[] key, final int[] input) {
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                for (int i = 0; i < key.length; i++){
                    model.set(key[i], input[i]);
                    if (input[i] > 32767)
                    {
                        model.set(key[i],(input[i]-65536)); // uint16 -> int16
                    }
                    else{
                        model.set(key[i],(input[i]));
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
     * Stored as given inside one undoable change, then the view is refreshed.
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

    // 티칭 모드를 on/off 하는 보조 함수
    public void setActiveTeachingMode(boolean isActive) {
        try {
            int initModbus = getInstallation().initModbus;
            // Returns without writing only when initModbus is exactly -1.
            if (initModbus == -1) return;
            if (isActive) {
                if (getInstallation().write("RO", 2, new ArrayList<Integer>(Arrays.asList(1)))) {
                    getInstallation().toastMessage("Message", helper.getText("TOAST_TEACH"), 0);
                }
            } else {
                getInstallation().write("RO", 2, new ArrayList<Integer>(Arrays.asList(0)));
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
            return;
        }
    }

    /**
     * Writes the two words 0 and 1 starting at RO address 0, and shows the saved message only when
     * write reports success.
     */
    public void onWriteClick() {
        try {
            int initModbus = getInstallation().initModbus;
            if (initModbus == -1) return;
            // 데이터를 ROM에 저장하자.
            if (getInstallation().write("RO", 0, new ArrayList<Integer>(Arrays.asList(0, 1)))) {
                getInstallation().toastMessage("Message", helper.getText("TOAST_EEPROM"), 0);
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
            return;
        }
    }


    /**
     * Sends the one word typed in inputTf straight to the device without going through the model.
     * Mode 0 targets RO address 6 and any other mode targets address 5.
     */
    public void onSaveClick(JTextField inputTf, int mode) {
        String inputStr = inputTf.getText();

        if (inputStr.isEmpty() == true) {
            getInstallation().toastMessage("Message", helper.getText("TOAST_EMPTY"), 1);
            return;
        }

        // Text that is not an int is refused with a message and nothing is written.
        int input;
        try {
            input = Integer.valueOf(inputStr);
        } catch (NumberFormatException e) {
            getInstallation().toastMessage("Message", helper.getText("TOAST_FAIL"), 1);
            return;
        }

        // With initModbus at -1 the parsed value is dropped without a message. The value is
        // otherwise sent as parsed, without the 16-bit fold the setters apply.
        int initModbus = getInstallation().initModbus;
        if (initModbus == -1) {
            return;
        } else {
            try {
                int address = 5;
                if (mode == 0) {
                    address = 6;
                }

                // The field is cleared only after a successful write, so the typed value is kept
                // when the write fails.
                if (getInstallation().write("RO", address, new ArrayList<Integer>(Arrays.asList(input)))) {
                    inputTf.setText("");
                    getInstallation().toastMessage("Message", helper.getText("TOAST_PRESS"), 0);
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }
    }

    /**
     * Reads 40 words from RO address 7, the block that onSetClick and the generated script write.
     * Offsets 0–11 go into the joints and offsets 20–31 into the speeds, skipping the eight zero
     * words between them.
     */
    public void onGetTargetClick(){
        int initModbus = getInstallation().initModbus;
        if (initModbus == -1) return;

        try{
            int[] holdingRegisters = getInstallation().getXmlRpcDaemonInterface().read("RO", 7, 40);

            String[] keys = {
                    "KEY_TARGET_JOINT_1",
                    "KEY_TARGET_JOINT_2",
                    "KEY_TARGET_JOINT_3",
                    "KEY_TARGET_JOINT_4",
                    "KEY_TARGET_JOINT_5",
                    "KEY_TARGET_JOINT_6",
                    "KEY_TARGET_JOINT_7",
                    "KEY_TARGET_JOINT_8",
                    "KEY_TARGET_JOINT_9",
                    "KEY_TARGET_JOINT_10",
                    "KEY_TARGET_JOINT_11",
                    "KEY_TARGET_JOINT_12",
                    "KEY_TARGET_SPEED_1",
                    "KEY_TARGET_SPEED_2",
                    "KEY_TARGET_SPEED_3",
                    "KEY_TARGET_SPEED_4",
                    "KEY_TARGET_SPEED_5",
                    "KEY_TARGET_SPEED_6",
                    "KEY_TARGET_SPEED_7",
                    "KEY_TARGET_SPEED_8",
                    "KEY_TARGET_SPEED_9",
                    "KEY_TARGET_SPEED_10",
                    "KEY_TARGET_SPEED_11",
                    "KEY_TARGET_SPEED_12",
            };

            int[] values = {
                    holdingRegisters[0],
                    holdingRegisters[1],
                    holdingRegisters[2],
                    holdingRegisters[3],
                    holdingRegisters[4],
                    holdingRegisters[5],
                    holdingRegisters[6],
                    holdingRegisters[7],
                    holdingRegisters[8],
                    holdingRegisters[9],
                    holdingRegisters[10],
                    holdingRegisters[11],
                    holdingRegisters[20],
                    holdingRegisters[21],
                    holdingRegisters[22],
                    holdingRegisters[23],
                    holdingRegisters[24],
                    holdingRegisters[25],
                    holdingRegisters[26],
                    holdingRegisters[27],
                    holdingRegisters[28],
                    holdingRegisters[29],
                    holdingRegisters[30],
                    holdingRegisters[31],
            };
            // The batch folds readings above 32767 to negative (65386 becomes -150) and records
            // one undoable change; updatePreview then runs a second time.
            setIntegerArrayValue(keys, values);
            updatePreview();
        }catch (Exception e){
            System.out.println(e.getMessage());
            getInstallation().toastMessage("Message",helper.getText("TOAST_FAIL"),2);
        }
    }

    /**
     * Joints come from 12 "RI" words starting at 6, and speeds from 12 "RO" words starting at 27,
     * which is 7 + 20, the speed part of the block onSetClick writes. Both reads finish before
     * anything is stored.
     */
    public void onGetCurrentClick(){
        int initModbus = getInstallation().initModbus;
        if (initModbus == -1) return;

        try{
            int[] holdingRegisters = getInstallation().getXmlRpcDaemonInterface().read("RO", 27, 12);
            int[] inputRegisters= getInstallation().getXmlRpcDaemonInterface().read("RI", 6, 12);

            String[] keys = {
                    "KEY_TARGET_JOINT_1",
                    "KEY_TARGET_JOINT_2",
                    "KEY_TARGET_JOINT_3",
                    "KEY_TARGET_JOINT_4",
                    "KEY_TARGET_JOINT_5",
                    "KEY_TARGET_JOINT_6",
                    "KEY_TARGET_JOINT_7",
                    "KEY_TARGET_JOINT_8",
                    "KEY_TARGET_JOINT_9",
                    "KEY_TARGET_JOINT_10",
                    "KEY_TARGET_JOINT_11",
                    "KEY_TARGET_JOINT_12",
                    "KEY_TARGET_SPEED_1",
                    "KEY_TARGET_SPEED_2",
                    "KEY_TARGET_SPEED_3",
                    "KEY_TARGET_SPEED_4",
                    "KEY_TARGET_SPEED_5",
                    "KEY_TARGET_SPEED_6",
                    "KEY_TARGET_SPEED_7",
                    "KEY_TARGET_SPEED_8",
                    "KEY_TARGET_SPEED_9",
                    "KEY_TARGET_SPEED_10",
                    "KEY_TARGET_SPEED_11",
                    "KEY_TARGET_SPEED_12",
            };

            int[] values = {
                    inputRegisters[0],
                    inputRegisters[1],
                    inputRegisters[2],
                    inputRegisters[3],
                    inputRegisters[4],
                    inputRegisters[5],
                    inputRegisters[6],
                    inputRegisters[7],
                    inputRegisters[8],
                    inputRegisters[9],
                    inputRegisters[10],
                    inputRegisters[11],
                    holdingRegisters[0],
                    holdingRegisters[1],
                    holdingRegisters[2],
                    holdingRegisters[3],
                    holdingRegisters[4],
                    holdingRegisters[5],
                    holdingRegisters[6],
                    holdingRegisters[7],
                    holdingRegisters[8],
                    holdingRegisters[9],
                    holdingRegisters[10],
                    holdingRegisters[11],
            };
            setIntegerArrayValue(keys, values);
            updatePreview();
        }catch (Exception e){
            System.out.println(e.getMessage());
            // Shows the error text here, not the fail text that onGetTargetClick uses.
            getInstallation().toastMessage("Message", helper.getText("TOAST_ERROR"),2);
        }
    }

    /**
     * Sends the stored targets at once through the installation node, building the same 32-word
     * block that generateScript emits for run time.
     */
    public void onSetClick(){
        try {
            int initModbus = getInstallation().initModbus;
            if (initModbus == -1) return;

            // Negative joints are shifted by 65536 into unsigned words, exactly as in
            // generateScript.
            int p1 = getIntegerValue("KEY_TARGET_JOINT_1",0);
            if (p1 < 0){
                p1 += 65536;
            }
            int p2 = getIntegerValue("KEY_TARGET_JOINT_2",0);
            if (p2 < 0){
                p2 += 65536;
            }
            int p3 = getIntegerValue("KEY_TARGET_JOINT_3",0);
            if (p3 < 0){
                p3 += 65536;
            }
            int p4 = getIntegerValue("KEY_TARGET_JOINT_4",0);
            if (p4 < 0){
                p4 += 65536;
            }
            int p5 = getIntegerValue("KEY_TARGET_JOINT_5",0);
            if (p5 < 0){
                p5 += 65536;
            }
            int p6 = getIntegerValue("KEY_TARGET_JOINT_6",0);
            if (p6 < 0){
                p6 += 65536;
            }
            int p7 = getIntegerValue("KEY_TARGET_JOINT_7",0);
            if (p7 < 0){
                p7 += 65536;
            }
            int p8 = getIntegerValue("KEY_TARGET_JOINT_8",0);
            if (p8 < 0){
                p8 += 65536;
            }
            int p9 = getIntegerValue("KEY_TARGET_JOINT_9",0);
            if (p9 < 0){
                p9 += 65536;
            }
            int p10 = getIntegerValue("KEY_TARGET_JOINT_10",0);
            if (p10 < 0){
                p10 += 65536;
            }
            int p11 = getIntegerValue("KEY_TARGET_JOINT_11",0);
            if (p11 < 0){
                p11 += 65536;
            }
            int p12 = getIntegerValue("KEY_TARGET_JOINT_12",0);
            if (p12 < 0){
                p12 += 65536;
            }

            // Speeds go out unchanged with a default of 300. Nothing is done with the write
            // result, and exceptions are only printed.
            int s1 = getIntegerValue("KEY_TARGET_SPEED_1",300);
            int s2 = getIntegerValue("KEY_TARGET_SPEED_2",300);
            int s3 = getIntegerValue("KEY_TARGET_SPEED_3",300);
            int s4 = getIntegerValue("KEY_TARGET_SPEED_4",300);
            int s5 = getIntegerValue("KEY_TARGET_SPEED_5",300);
            int s6 = getIntegerValue("KEY_TARGET_SPEED_6",300);
            int s7 = getIntegerValue("KEY_TARGET_SPEED_7",300);
            int s8 = getIntegerValue("KEY_TARGET_SPEED_8",300);
            int s9= getIntegerValue("KEY_TARGET_SPEED_9",300);
            int s10 = getIntegerValue("KEY_TARGET_SPEED_10",300);
            int s11 = getIntegerValue("KEY_TARGET_SPEED_11",300);
            int s12 = getIntegerValue("KEY_TARGET_SPEED_12",300);

            // [13,14,15,16,17,18,19,20], 번지부터는 의미가 없음
            if (getInstallation().write("RO", 7, new ArrayList<Integer>(Arrays.asList(p1,p2,p3,p4,p5,p6,p7,p8,p9,p10,p11,p12,0,0,0,0,0,0,0,0,s1,s2,s3,s4,s5,s6,s7,s8,s9,s10,s11,s12))))
			{
            }
        }
        catch (Exception e)
        {
            System.out.println(e.getMessage());
            return;
        }
    }

    /**
     * Looked up on every call rather than cached, so each check sees the installation node's
     * current fields such as initModbus and isTeachMode.
     */
    private DeltoInstallationNodeContribution getInstallation() {
        return (DeltoInstallationNodeContribution)apiProvider.getProgramAPI().getInstallationNode(DeltoInstallationNodeContribution.class);
    }


}
