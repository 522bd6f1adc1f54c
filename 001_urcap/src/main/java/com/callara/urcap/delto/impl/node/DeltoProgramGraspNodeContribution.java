/*
 * Backs one gripper program node: it keeps grasp-or-release, mode, force, option, smooth and
 * twenty per-position flags in the node's DataModel, and turns them into register writes through
 * the installation node. When the program runs, generateScript emits script that writes the
 * settings through an XML-RPC variable named by the installation and shows a blocking popup if
 * that write does not return True. While the view is open, a one-second timer repeatedly calls
 * updatePreview on the Swing event thread, which copies the stored values back into the view's
 * widgets. The setters record each change as an undoable step and then refresh the view. The
 * button handlers onClickTest, onWriteClick and onSaveClick send writes at once through the
 * installation node and do nothing if its initModbus is -1.
 */
package com.callara.urcap.delto.impl.node;

import com.callara.urcap.delto.impl.LocalizationHelper;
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

    private final static String FLAG_IS_GRASP = "FLAG_IS_GRASP";                     // grasp or release
    private final static String FLAG_IS_UPDATE = "FLAG_IS_UPDATE";

    /**
     * Each position key holds one boolean. generateScript and onClickTest send them in order 1 to
     * 20 as the last twenty values of the grasp message, as 1 when set and 0 when unset or absent.
     */
    private final static String FLAG_POSITION_1 = "FLAG_POSITION_1";
    private final static String FLAG_POSITION_2 = "FLAG_POSITION_2";
    private final static String FLAG_POSITION_3 = "FLAG_POSITION_3";
    private final static String FLAG_POSITION_4 = "FLAG_POSITION_4";
    private final static String FLAG_POSITION_5 = "FLAG_POSITION_5";
    private final static String FLAG_POSITION_6 = "FLAG_POSITION_6";
    private final static String FLAG_POSITION_7 = "FLAG_POSITION_7";
    private final static String FLAG_POSITION_8 = "FLAG_POSITION_8";
    private final static String FLAG_POSITION_9 = "FLAG_POSITION_9";
    private final static String FLAG_POSITION_10 = "FLAG_POSITION_10";
    private final static String FLAG_POSITION_11 = "FLAG_POSITION_11";
    private final static String FLAG_POSITION_12 = "FLAG_POSITION_12";
    private final static String FLAG_POSITION_13 = "FLAG_POSITION_13";
    private final static String FLAG_POSITION_14 = "FLAG_POSITION_14";
    private final static String FLAG_POSITION_15 = "FLAG_POSITION_15";
    private final static String FLAG_POSITION_16 = "FLAG_POSITION_16";
    private final static String FLAG_POSITION_17 = "FLAG_POSITION_17";
    private final static String FLAG_POSITION_18 = "FLAG_POSITION_18";
    private final static String FLAG_POSITION_19 = "FLAG_POSITION_19";
    private final static String FLAG_POSITION_20 = "FLAG_POSITION_20";

    /**
     * GRASP_MODE and GRASP_OPTION store combo box indices, so updatePreview needs them to be valid
     * indices for the view's combo boxes.
     */
    private final static String GRASP_MODE = "GRASP_MODE";
    private final static String GRASP_FORCE = "GRASP_FORCE";                         // stored in tenths; entered as 0.1 ~ 20
    private final static String GRASP_OPTION = "GRASP_OPTION";

    private final static String FLAG_SMOOTH = "FLAG_SMOOTH";

    private final ProgramAPIProvider apiProvider;
    private final DeltoProgramGraspNodeView view;
    private final DataModel model;
    /**
     * A new timer is created on each openView and cancelled in closeView, so openView and
     * closeView must alternate.
     */
    private Timer uiTimer;

    public KeyboardInputFactory keyboardInputFactory;
    public final InputValidationFactory inputValidationFactory;
    private final UndoRedoManager undoRedoManager;

    private IOModel ioModel;
    private DigitalIO tool_out0;
    private DigitalIO tool_out1;
    private DigitalIO tool_in0;
    private DigitalIO tool_in1;
    private boolean flag_img_grasp = false;

    private LocalizationHelper helper;
    private boolean isOpen = false;
    /**
     * The "#.#" pattern prints at most one fraction digit and drops a trailing zero, and the US
     * symbols force a dot as separator: 35 tenths shows as "3.5", while 30 tenths shows as "3"
     * because 30 * 0.1 is slightly above 3.0.
     */
    private DecimalFormat df1;


    /**
     * All API handles come from the provider once here. The installation node is not cached; it is
     * looked up again on each getInstallation call.
     */
    public DeltoProgramGraspNodeContribution(ProgramAPIProvider apiProvider, DeltoProgramGraspNodeView view, DataModel model) {
        this.apiProvider = apiProvider;
        this.keyboardInputFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
        this.inputValidationFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getInputValidationFactory();
        this.undoRedoManager = apiProvider.getProgramAPI().getUndoRedoManager();

        ioModel = apiProvider.getProgramAPI().getIOModel();

        this.view = view;
        this.model = model;
        this.helper = new LocalizationHelper(Locale.getDefault());
        InitializeIO();
        this.df1 = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
    }

    /**
     * Scans every digital IO in the IO model and returns the first one whose default name matches
     * exactly. It returns null when there is no match or no IO at all.
     */
    public DigitalIO getDigitalIO(String defaultName) {
        Collection<DigitalIO> IOcollection = ioModel.getIOs(DigitalIO.class);
        int IO_count = IOcollection.size();
        if(IO_count > 0) {
            Iterator<DigitalIO> IO_itr = IOcollection.iterator();
            while(IO_itr.hasNext()) {
                DigitalIO thisIO = IO_itr.next();
                String thisDefaultName = thisIO.getDefaultName();
                if(thisDefaultName.equals(defaultName)) {
                    return thisIO;
                }
            }
        }

        return null;
    }

    private void InitializeIO() {
        this.tool_out0 = getDigitalIO("tool_out[0]");
        this.tool_out1 = getDigitalIO("tool_out[1]");
        this.tool_in0 = getDigitalIO("tool_in[0]");
        this.tool_in1 = getDigitalIO("tool_in[1]");
    }

    /**
     * isOpen is set before the timer starts because updatePreview does nothing while it is false.
     */
    @Override
    public void openView() {
        isOpen = true;
        // true makes the timer thread a daemon. The task runs immediately and then every 1000 ms,
        // and it hands updatePreview to EventQueue.invokeLater because the Swing widgets must only
        // be touched on the event thread.
        uiTimer = new Timer(true);
        uiTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                EventQueue.invokeLater(new Runnable(){
                    @Override
                    public void run() {
                        updatePreview();
                    }
                });
            }
        }, 0, 1_000L); // 1s
    }

    /**
     * Clearing isOpen first matters. A refresh already queued on the event thread then returns
     * early, and the updatePreview that setBooleanValue triggers below also does nothing.
     */
    @Override
    public void closeView() {
        isOpen = false;
        uiTimer.cancel();
        // Resets the advanced panel so the view reopens with it hidden. This goes through
        // setBooleanValue, so it is an undoable change only when the stored value was true.
        setBooleanValue("KEY_BOOLEAN_ADVANCED", false);
    }

    @Override
    public String getTitle() {
        // An absent FLAG_IS_GRASP counts as grasp, the same default generateScript and onClickTest
        // use.
        if ( getBooleanValue(FLAG_IS_GRASP, true) == true ) {
            return "DG-5F: Grasp";
        } else
            return "DG-5F: Release";
    }

    /**
     * The node is runnable only when the installation is defined, it is not in teach mode, it is
     * on system control, and initModbus is zero or more.
     */
    @Override
    public boolean isDefined() {
        if (!(getInstallation().isDefined())) {
            return false;
        } else if ( getInstallation().isTeachMode || !(getInstallation().onSystemControl)) {
            return false;
        } else if ( getInstallation().initModbus < 0) {
            return false;
        } else
            return true;
    }

    @Override
    public void generateScript(ScriptWriter writer) {
        // Only the name of the installation's XML-RPC variable is embedded, so the generated
        // script calls write on that variable at run time.
        String xmlrpc = getInstallation().getXMLRPCVariable();
        int isGrasp = (getBooleanValue(FLAG_IS_GRASP, true) == true) ? 1 : 0;
        boolean isUpdate = getBooleanValue(FLAG_IS_UPDATE, true);

        // The stored mode index is offset by 0x15 before it is sent, so index 0 becomes 21 and
        // index 2 becomes 23. Force is sent unchanged in tenths, with 30 (3.0) as its default.
        int graspMode = getIntegerValue(GRASP_MODE, 0x00) + 0x15;
        int graspForce = getIntegerValue(GRASP_FORCE, 30);
        int graspOption = getIntegerValue(GRASP_OPTION, 0x00);

        int isSmooth = (getBooleanValue(FLAG_SMOOTH, false) == true) ? 0x01 : 0x00;

        int f1 = (getBooleanValue(FLAG_POSITION_1, false) == true) ? 0x01 : 0x00;
        int f2 = (getBooleanValue(FLAG_POSITION_2, false) == true) ? 0x01 : 0x00;
        int f3 = (getBooleanValue(FLAG_POSITION_3, false) == true) ? 0x01 : 0x00;
        int f4 = (getBooleanValue(FLAG_POSITION_4, false) == true) ? 0x01 : 0x00;
        int f5 = (getBooleanValue(FLAG_POSITION_5, false) == true) ? 0x01 : 0x00;
        int f6 = (getBooleanValue(FLAG_POSITION_6, false) == true) ? 0x01 : 0x00;
        int f7 = (getBooleanValue(FLAG_POSITION_7, false) == true) ? 0x01 : 0x00;
        int f8 = (getBooleanValue(FLAG_POSITION_8, false) == true) ? 0x01 : 0x00;
        int f9 = (getBooleanValue(FLAG_POSITION_9, false) == true) ? 0x01 : 0x00;
        int f10 = (getBooleanValue(FLAG_POSITION_10, false) == true) ? 0x01 : 0x00;
        int f11 = (getBooleanValue(FLAG_POSITION_11, false) == true) ? 0x01 : 0x00;
        int f12 = (getBooleanValue(FLAG_POSITION_12, false) == true) ? 0x01 : 0x00;
        int f13 = (getBooleanValue(FLAG_POSITION_13, false) == true) ? 0x01 : 0x00;
        int f14 = (getBooleanValue(FLAG_POSITION_14, false) == true) ? 0x01 : 0x00;
        int f15 = (getBooleanValue(FLAG_POSITION_15, false) == true) ? 0x01 : 0x00;
        int f16 = (getBooleanValue(FLAG_POSITION_16, false) == true) ? 0x01 : 0x00;
        int f17 = (getBooleanValue(FLAG_POSITION_17, false) == true) ? 0x01 : 0x00;
        int f18 = (getBooleanValue(FLAG_POSITION_18, false) == true) ? 0x01 : 0x00;
        int f19 = (getBooleanValue(FLAG_POSITION_19, false) == true) ? 0x01 : 0x00;
        int f20 = (getBooleanValue(FLAG_POSITION_20, false) == true) ? 0x01 : 0x00;

        // The three branches match onClickTest. Release writes [0] to 292. Grasp without update
        // writes [1]. Grasp with update writes 27 values: 1, 0, 0, mode, force, option, smooth,
        // then the twenty position flags.
        if ( isGrasp == 0 ) {
            writer.appendLine(String.format("if %s.write(\"RO\",292,[0]) != True:", xmlrpc));
            writer.appendLine("popup(\"" + helper.getText("TOAST_FAIL") + "\",title=\"Warning\",warning=True,blocking=True)");
            writer.appendLine("end");
        } else if ( isGrasp == 1 && isUpdate == false) {
            writer.appendLine(String.format("if %s.write(\"RO\",292,[1]) != True:", xmlrpc));
            writer.appendLine("popup(\"" + helper.getText("TOAST_FAIL") + "\",title=\"Warning\",warning=True,blocking=True)");
            writer.appendLine("end");
        } else {
            // The string concatenation gives "1,0,0, " followed by 24 %d slots, which take mode,
            // force, option, smooth and f1 to f20 in that order. Adding a value means adding both
            // a slot and an argument.
            writer.appendLine(String.format("if %s.write(\"RO\", 292, [1,0,0, " +
                            "%d,%d,%d,%d, %d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d"+
                             ",%d,%d,%d,%d"+"]) != True:",
                    xmlrpc, graspMode, graspForce, graspOption, isSmooth,
                    f1, f2, f3, f4, f5, f6, f7, f8, f9, f10,
                    f11, f12, f13, f14, f15, f16, f17, f18, f19, f20));
            writer.appendLine("popup(\"" + helper.getText("TOAST_FAIL") + "\",title=\"Warning\",warning=True,blocking=True)");
            writer.appendLine("end");
        }
    }

    /**
     * Copies every stored setting into the view. The timer calls it each second, and so does each
     * setter, so it must run on the event thread and stay cheap.
     */
    public void updatePreview() {

        if ( isOpen == false ) return;

        // warningBox shows when the installation is undefined. warningBox2 shows only for a
        // defined installation that is in teach mode or not on system control, which are the other
        // isDefined failures except initModbus.
        if (!(getInstallation().isDefined())) {
            view.warningBox.setVisible(true);
            view.warningBox2.setVisible(false);
        } else {
            view.warningBox.setVisible(false);
            view.warningBox2.setVisible(getInstallation().isTeachMode || !(getInstallation().onSystemControl) );
        }

        // These literal keys must stay equal to the constants above, since both refer to the same
        // DataModel entries.
        boolean isGrasp = getBooleanValue("FLAG_IS_GRASP", true);
        boolean isUpdate = getBooleanValue("FLAG_IS_UPDATE", true);

        if (isGrasp) {
            // The view is told whether the grasp sends the full parameter update, and the release
            // view takes no argument.
            view.setModbusGrasp(isUpdate);
        } else {
            view.setModbusRelease();
        }

        view.updateCb.setSelected(isUpdate);

        int graspMode = getIntegerValue("GRASP_MODE", 0x00);
        view.graspModeComboBox.setSelectedIndex(graspMode);

        // Force is stored in tenths and shown in units, for example a stored 35 shows as "3.5".
        double graspForce = getIntegerValue("GRASP_FORCE", 30) * 0.1;
        view.graspForceTf.setText(df1.format(graspForce));

        // The force field's outline is gray for grasp and light gray for release. Both borders
        // keep 4 pixels of inner padding on the left and right.
        if (isGrasp) {
            view.graspForceTf.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createLineBorder(Color.GRAY),
                    BorderFactory.createEmptyBorder(0, 4, 0, 4))
            );
        } else {
            view.graspForceTf.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createLineBorder(Color.LIGHT_GRAY),
                    BorderFactory.createEmptyBorder(0, 4, 0, 4))
            );
        }

        int graspOption = getIntegerValue("GRASP_OPTION", 0x00);
        view.optionComboBox.setSelectedIndex(graspOption);

        boolean isSmooth = getBooleanValue(FLAG_SMOOTH, false);
        view.smoothCb.setSelected(isSmooth);

        boolean flagMotor1 = getBooleanValue("FLAG_POSITION_1", false);
        boolean flagMotor2 = getBooleanValue("FLAG_POSITION_2", false);
        boolean flagMotor3 = getBooleanValue("FLAG_POSITION_3", false);
        boolean flagMotor4 = getBooleanValue("FLAG_POSITION_4", false);
        boolean flagMotor5 = getBooleanValue("FLAG_POSITION_5", false);
        boolean flagMotor6 = getBooleanValue("FLAG_POSITION_6", false);
        boolean flagMotor7 = getBooleanValue("FLAG_POSITION_7", false);
        boolean flagMotor8 = getBooleanValue("FLAG_POSITION_8", false);
        boolean flagMotor9 = getBooleanValue("FLAG_POSITION_9", false);
        boolean flagMotor10 = getBooleanValue("FLAG_POSITION_10", false);
        boolean flagMotor11 = getBooleanValue("FLAG_POSITION_11", false);
        boolean flagMotor12 = getBooleanValue("FLAG_POSITION_12", false);
        boolean flagMotor13 = getBooleanValue("FLAG_POSITION_13", false);
        boolean flagMotor14 = getBooleanValue("FLAG_POSITION_14", false);
        boolean flagMotor15 = getBooleanValue("FLAG_POSITION_15", false);
        boolean flagMotor16 = getBooleanValue("FLAG_POSITION_16", false);
        boolean flagMotor17 = getBooleanValue("FLAG_POSITION_17", false);
        boolean flagMotor18 = getBooleanValue("FLAG_POSITION_18", false);
        boolean flagMotor19 = getBooleanValue("FLAG_POSITION_19", false);
        boolean flagMotor20 = getBooleanValue("FLAG_POSITION_20", false);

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
        view.motorCb19.setSelected(flagMotor19);
        view.motorCb20.setSelected(flagMotor20);

        // The advanced flag drives both the checkbox and the visibility of the advanced panel.
        // closeView resets it to false.
        boolean isAdvanced = getBooleanValue("KEY_BOOLEAN_ADVANCED", false);
        view.advancedCb.setSelected(isAdvanced);
        view.advancedPanel.setVisible(isAdvanced);
    }

    public int getIntegerValue(final String key, int _default) {
        return model.get(key, _default);
    }

    /**
     * The probe default is input + 1, so a missing key never looks equal to input, and a first
     * write is always recorded. For Integer.MAX_VALUE the probe wraps to Integer.MIN_VALUE and
     * still differs. An unchanged value records no undo step and skips the refresh.
     */
    public void setIntegerValue(final String key, int input) {
        if (model.get(key, input + 1) == input) return;
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(key, input);
            }
        });
        updatePreview();
    }

    public boolean getBooleanValue(final String key, boolean _default) {
        return model.get(key, _default);
    }

    /**
     * Probing with !input makes a missing key always count as a change, just as in
     * setIntegerValue.
     */
    public void setBooleanValue(final String key, boolean input) {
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
     * A missing key reads as the empty string.
     */
    public String getStringValue(final String key) {
        return model.get(key, "");
    }

    /**
     * Unlike the int and boolean setters, this one records an undo step even when the value is
     * unchanged.
     */
    public void setStringValue(final String key, String input) {
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(key, input);
            }
        });
        updatePreview();
    }
    
    /**
     * Writes [0, 1] starting at address 0 in the "RO" space and shows the TOAST_EEPROM message
     * only when the write returns true. A false result shows nothing, and exceptions are only
     * printed.
     */
    public void onWriteClick() {
        try {
            int initModbus = getInstallation().initModbus;
            if ( initModbus == -1 ) return;

            ArrayList<Integer> config = new ArrayList<Integer>(
                Arrays.asList(0,1)
            );
            boolean ret = getInstallation().write("RO",0x0000,config);
            if (ret == true) {
                getInstallation().toastMessage("Message", helper.getText("TOAST_EEPROM"), 0);
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Reads an integer from the given field and writes it as a single value at 0x0126 in the "RO"
     * space.
     */
    public void onSaveClick(JTextField inputTf) {
        String inputStr = inputTf.getText();
        // An empty field shows TOAST_EMPTY with level 1 and stops before any parsing.
        if ( inputStr.isEmpty() == true ) {
            getInstallation().toastMessage("Message", helper.getText("TOAST_EMPTY"), 1);
            return;
        }
        // The text must parse as an int. Otherwise a failure message is shown and nothing is
        // written.
        int input;
        try {
            input = Integer.valueOf(inputStr);
        } catch (NumberFormatException e) {
            getInstallation().toastMessage("Message", helper.getText("TOAST_FAIL"), 2);
            return;
        }
        // The initModbus check comes after parsing, so bad text still shows its toast even when
        // initModbus is -1, while valid text then returns without any message.
        int initModbus = getInstallation().initModbus;
        if ( initModbus == -1 ) return;

        try {
            // The field is cleared only after a successful write, so the entered value is kept
            // when the write fails.
            ArrayList<Integer> config = new ArrayList<Integer>(
                Arrays.asList(input)
            );
            // Integer.valueOf accepts a sign, so negative numbers reach this write without a range
            // check.
            boolean ret = getInstallation().write("RO",0x0126,config);
            if (ret == true) {
                inputTf.setText("");
                getInstallation().toastMessage("Message", helper.getText("TOAST_PRESS"), 0);
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Sends the current settings to the gripper at once with the same branches as generateScript,
     * but through direct writes instead of script. The write results are ignored and nothing is
     * shown to the user.
     */
    public void onClickTest() {
        try {
            int initModbus = getInstallation().initModbus;
            if ( initModbus == -1 ) return;

            boolean isUpdate = getBooleanValue(FLAG_IS_UPDATE, true);
            boolean isGrasp = getBooleanValue(FLAG_IS_GRASP, true);

            if ( !isGrasp ) {
                ArrayList<Integer> config = new ArrayList<Integer>(
                        Arrays.asList(0)
                );
                getInstallation().write("RO", 292, config);
            } else {
                if (!isUpdate) {
                    ArrayList<Integer> config = new ArrayList<Integer>(
                            Arrays.asList(1)
                    );
                    getInstallation().write("RO", 292, config);
                } else {
                    // These reads repeat generateScript's defaults and the 0x15 mode offset, so
                    // both paths send the same values for the same settings.
                    int graspMode = getIntegerValue("GRASP_MODE", 0x00) + 0x15;
                    int graspForce = getIntegerValue("GRASP_FORCE", 30);
                    int graspOption = getIntegerValue(GRASP_OPTION, 0x00);
                    int isSmooth = (getBooleanValue(FLAG_SMOOTH, false) == true) ? 0x01 : 0x00;

                    int f1 = (getBooleanValue(FLAG_POSITION_1, false) == true) ? 0x01 : 0x00;
                    int f2 = (getBooleanValue(FLAG_POSITION_2, false) == true) ? 0x01 : 0x00;
                    int f3 = (getBooleanValue(FLAG_POSITION_3, false) == true) ? 0x01 : 0x00;
                    int f4 = (getBooleanValue(FLAG_POSITION_4, false) == true) ? 0x01 : 0x00;
                    int f5 = (getBooleanValue(FLAG_POSITION_5, false) == true) ? 0x01 : 0x00;
                    int f6 = (getBooleanValue(FLAG_POSITION_6, false) == true) ? 0x01 : 0x00;
                    int f7 = (getBooleanValue(FLAG_POSITION_7, false) == true) ? 0x01 : 0x00;
                    int f8 = (getBooleanValue(FLAG_POSITION_8, false) == true) ? 0x01 : 0x00;
                    int f9 = (getBooleanValue(FLAG_POSITION_9, false) == true) ? 0x01 : 0x00;
                    int f10 = (getBooleanValue(FLAG_POSITION_10, false) == true) ? 0x01 : 0x00;
                    int f11 = (getBooleanValue(FLAG_POSITION_11, false) == true) ? 0x01 : 0x00;
                    int f12 = (getBooleanValue(FLAG_POSITION_12, false) == true) ? 0x01 : 0x00;
                    int f13 = (getBooleanValue(FLAG_POSITION_13, false) == true) ? 0x01 : 0x00;
                    int f14 = (getBooleanValue(FLAG_POSITION_14, false) == true) ? 0x01 : 0x00;
                    int f15 = (getBooleanValue(FLAG_POSITION_15, false) == true) ? 0x01 : 0x00;
                    int f16 = (getBooleanValue(FLAG_POSITION_16, false) == true) ? 0x01 : 0x00;
                    int f17 = (getBooleanValue(FLAG_POSITION_17, false) == true) ? 0x01 : 0x00;
                    int f18 = (getBooleanValue(FLAG_POSITION_18, false) == true) ? 0x01 : 0x00;
                    int f19 = (getBooleanValue(FLAG_POSITION_19, false) == true) ? 0x01 : 0x00;
                    int f20 = (getBooleanValue(FLAG_POSITION_20, false) == true) ? 0x01 : 0x00;

                    // This uses the same 27-value layout as generateScript, including the option
                    // and smooth settings as the sixth and seventh values.
                    ArrayList<Integer> config = new ArrayList<Integer>(
                            Arrays.asList(1, 0, 0,
                                    graspMode, graspForce, graspOption, isSmooth,
                                    f1,    f2,  f3,  f4,
                                    f5,    f6,  f7,  f8,
                                    f9,    f10, f11, f12,
                                    f13,   f14, f15, f16,
                                    f17,   f18, f19, f20)
                    );
                    getInstallation().write("RO", 292, config);
                }
            }
        
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * The validator limits entry to 0.1 through 20.0, which becomes 1 through 200 once stored in
     * tenths.
     */
    public KeyboardNumberInput<Double> getKeyboardTorqueInput() {
        KeyboardNumberInput<Double> keyboard = keyboardInputFactory.createDoubleKeypadInput();
        keyboard.setErrorValidator(inputValidationFactory.createDoubleRangeValidator(0.1, 20.0));
        return keyboard;
    }

    /**
     * The entered value is scaled to tenths and truncated toward zero: 3.5 is stored as 35 and
     * 1.25 as 12.
     */
    public KeyboardInputCallback<Double> getCallbackForTorqueInput() {
        return new KeyboardInputCallback<Double>() {
            @Override
            public void onOk(Double value) {
                setIntegerValue(GRASP_FORCE, (int)(value * 10));
                // setIntegerValue skips its own refresh when the value is unchanged, so this call
                // still updates the field after an entry that changed nothing.
                updatePreview();
            }
        };
    }

    /**
     * Fetches the installation node on every call and casts it to the concrete contribution type,
     * which gives access to its fields and write helpers.
     */
    private DeltoInstallationNodeContribution getInstallation() {
        return (DeltoInstallationNodeContribution) apiProvider.getProgramAPI().getInstallationNode(DeltoInstallationNodeContribution.class);
    }
}
