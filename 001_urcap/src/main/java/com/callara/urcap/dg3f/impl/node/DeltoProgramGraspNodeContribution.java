/*
 * Backs a gripper program node. Its settings live in the DataModel: grasp or release, an optional
 * grasp algorithm with twelve position flags, and an optional force stored in tenths. It mirrors
 * them into the view and turns them into register writes on the gripper. The same write sequence
 * is emitted as XML-RPC calls in URScript by generateScript and sent at once through the
 * installation node by onClickTest. While the view is open, two one-second timers post
 * updatePreview and updateImageView to the Swing event thread. A dirty flag, set by openView and
 * by every setter, limits the full control refresh to once per change, and every setter writes
 * through the undo/redo manager before refreshing.
 */
package com.callara.urcap.dg3f.impl.node;

import com.callara.urcap.dg3f.impl.LocalizationHelper;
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

import java.awt.Color;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;

public class DeltoProgramGraspNodeContribution implements ProgramNodeContribution {

    /**
     * Keys in the node's DataModel. Each read below pairs a key with a default; FLAG_IS_GRASP
     * defaults to true, so a fresh node is a plain grasp.
     */
    private static final String FLAG_IS_GRASP = "FLAG_IS_GRASP";
    private static final String FLAG_IS_LOW = "FLAG_IS_LOW";
    private static final String FLAG_UPDATE_ALGORITHM = "FLAG_UPDATE_ALGORITHM";
    private static final String FLAG_UPDATE_TORQUE = "FLAG_UPDATE_TORQUE";
    /**
     * Twelve flags, sent in order 1 to 12 as 0/1 values in one write to RO 96 whenever the
     * algorithm is updated.
     */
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
    /**
     * GRASPING_ALGORITHM holds a zero-based index (0 to 5 through the preset setters) that is also
     * the combo box index; writes send it plus one. TORQUE holds tenths, default 30, shown as 3.0.
     */
    private static final String GRASPING_ALGORITHM = "GRASPING_ALGORITHM";
    private static final String TORQUE = "TORQUE";

    private final ProgramAPIProvider apiProvider;
    private final DeltoProgramGraspNodeView view;
    private final DataModel model;

    /**
     * Both timers exist only between openView and closeView; closeView cancels them and so relies
     * on openView having run first.
     */
    private Timer uiTimer;
    private Timer imageTimer;

    private KeyboardInputFactory keyboardInputFactory;
    private final InputValidationFactory inputValidationFactory;
    private final UndoRedoManager undoRedoManager;

    /**
     * Phase of the preview animation, flipped after each image update so the picture alternates
     * between the two images of the current algorithm.
     */
    private boolean flag_img_grasp = false;

    private LocalizationHelper helper;

    /**
     * Dirty flag: when true, the next updatePreview rewrites every control from the model and then
     * clears it; when false, updatePreview only refreshes the warning boxes.
     */
    private boolean flag_update = false;

    public DeltoProgramGraspNodeContribution(final ProgramAPIProvider apiProvider,
            final DeltoProgramGraspNodeView view,
            DataModel model) {
        this.apiProvider = apiProvider;
        Locale loc;

        // Localized texts (popup message, action labels) are chosen once, from the default locale
        // at construction.
        loc = Locale.getDefault(); // locale 설정
        
        keyboardInputFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
        inputValidationFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getInputValidationFactory();
        // Every model write in this class goes through this manager so each change can be undone
        // from the program.
        undoRedoManager = apiProvider.getProgramAPI().getUndoRedoManager();

        this.view = view;
        this.model = model;

        this.helper = new LocalizationHelper(loc);
    }

    //This is called when the user opens the program node view on the Polyscope GUI.
    @Override
    public void openView() {
        // Makes the first timer tick fill the controls from the saved model.
        flag_update = true;

        uiTimer = new Timer(true);
        // Daemon timer, first run at once, then every 1000 ms. The work is re-posted to EventQueue
        // because Swing components must be touched on the event thread.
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

        // Alternates the preview image every second
        imageTimer = new Timer(true);
        imageTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        updateImageView();
                        // Toggled after drawing, so the first tick shows the odd image (e.g. 1 for
                        // algorithm 0) and the next shows the even one.
                        flag_img_grasp = !flag_img_grasp;
                    }
                });
            }
        }, 0, 1000);
    }

    // This is called when the user closes the program node view on the Polyscope GUI.
    @Override
    public void closeView() {
        // Clearing the flag and cancelling both timers stops further ticks. A task already posted
        // to the event thread may still run once.
        flag_update = false;
        uiTimer.cancel();
        imageTimer.cancel();
    }

    // This method returns the text to show on the node in the Program Tree
    @Override
    public String getTitle() {
        // A missing key counts as grasp, matching every other read of FLAG_IS_GRASP.
        if (getBooleanValue(FLAG_IS_GRASP, true)) {
            return "DG-3F-B: Grasp";
        } else {
            return "DG-3F-B: Release";
        }
    }

    @Override
    public boolean isDefined() {
        // The node counts as defined only when the gripper installation is defined and not in
        // teach mode. The same two states drive the warning boxes in updatePreview.
        if (!getInstallation().isDefined()) {
            return false;
        }

        return !getInstallation().isTeachMode;
    }

    // Contributing scripts generator
    @Override
    public void generateScript(final ScriptWriter writer) {
        // Every emitted line calls write on this XML-RPC variable with target "DG3F", a register
        // area, a start address and a value list. If the call doesn't return True, a blocking
        // warning popup is shown.
        final String xmlrpc = getInstallation().getXMLRPCVariable();
        final boolean isGrasp = getBooleanValue(FLAG_IS_GRASP, true);
        final boolean isUpdateAlgorithm = getBooleanValue(FLAG_UPDATE_ALGORITHM, false);
        // -1 marks "not updated"; the branches below never write it. A stored index of 2 is sent
        // as 3.
        final int graspingAlgorithm = isUpdateAlgorithm ? (getIntegerValue(GRASPING_ALGORITHM, 0) + 1) : -1;
        final boolean isUpdateTorque = getBooleanValue(FLAG_UPDATE_TORQUE, false);
        // Torque is sent in the stored tenths, e.g. 3.0 is sent as 30.
        final int torque = isUpdateTorque ? getIntegerValue(TORQUE, 30) : -1;

        // Release writes only DO 1 = 0 and ignores the algorithm and force settings.
        if (!isGrasp) {
            writer.appendLine(String.format("if %s.write(\"DG3F\",\"DO\",1,[0]) != True:", xmlrpc));
            writer.appendLine("popup(\"" + this.helper.getText("TOAST_FAIL") + "\",title=\"Warning\",warning=True,blocking=True)");
            writer.appendLine("end");

            return;
        }

        // A plain grasp with nothing to update writes DO 1 = 1 alone.
        if (isGrasp && !isUpdateAlgorithm && !isUpdateTorque) {
            writer.appendLine(String.format("if %s.write(\"DG3F\",\"DO\",1,[1]) != True:", xmlrpc));
            writer.appendLine("popup(\"" + this.helper.getText("TOAST_FAIL") + "\",title=\"Warning\",warning=True,blocking=True)");
            writer.appendLine("end");

            return;
        }

        if (isUpdateAlgorithm) {
            // Each flag is read with default false and turned into 0 or 1 for the script.
            final int flagMotor1 = getBooleanValue(FLAG_POSITION_1, false) ? 1 : 0;
            final int flagMotor2 = getBooleanValue(FLAG_POSITION_2, false) ? 1 : 0;
            final int flagMotor3 = getBooleanValue(FLAG_POSITION_3, false) ? 1 : 0;
            final int flagMotor4 = getBooleanValue(FLAG_POSITION_4, false) ? 1 : 0;
            final int flagMotor5 = getBooleanValue(FLAG_POSITION_5, false) ? 1 : 0;
            final int flagMotor6 = getBooleanValue(FLAG_POSITION_6, false) ? 1 : 0;
            final int flagMotor7 = getBooleanValue(FLAG_POSITION_7, false) ? 1 : 0;
            final int flagMotor8 = getBooleanValue(FLAG_POSITION_8, false) ? 1 : 0;
            final int flagMotor9 = getBooleanValue(FLAG_POSITION_9, false) ? 1 : 0;
            final int flagMotor10 = getBooleanValue(FLAG_POSITION_10, false) ? 1 : 0;
            final int flagMotor11 = getBooleanValue(FLAG_POSITION_11, false) ? 1 : 0;
            final int flagMotor12 = getBooleanValue(FLAG_POSITION_12, false) ? 1 : 0;

            // The twelve flags are written before the algorithm register, in order 1 to 12.
            writer.appendLine(String.format("if %s.write(\"DG3F\", \"RO\", 96, [%d,%d,%d,%d, %d,%d,%d,%d, %d,%d,%d,%d]) != True:", xmlrpc, flagMotor1, flagMotor2, flagMotor3, flagMotor4, flagMotor5, flagMotor6, flagMotor7, flagMotor8, flagMotor9, flagMotor10, flagMotor11, flagMotor12));
            writer.appendLine("popup(\"" + this.helper.getText("TOAST_FAIL") + "\",title=\"Warning\",warning=True,blocking=True)");
            writer.appendLine("end");
        }

        // Algorithm and force share one write starting at RO 67, algorithm first; e.g. index 1 and
        // force 4.5 give [2,45]. Force alone goes to RO 68.
        if (isUpdateAlgorithm && isUpdateTorque) {
            // Torque must be 0.1 to 20
            writer.appendLine(String.format("if %s.write(\"DG3F\", \"RO\", 67, [%d,%d]) != True:", xmlrpc, graspingAlgorithm, torque));
            writer.appendLine("popup(\"" + this.helper.getText("TOAST_FAIL") + "\",title=\"Warning\",warning=True,blocking=True)");
            writer.appendLine("end");
        } else if (isUpdateAlgorithm) {

            writer.appendLine(String.format("if %s.write(\"DG3F\", \"RO\", 67, [%d]) != True:", xmlrpc, graspingAlgorithm));
            writer.appendLine("popup(\"" + this.helper.getText("TOAST_FAIL") + "\",title=\"Warning\",warning=True,blocking=True)");
            writer.appendLine("end");
        } else if (isUpdateTorque) {

            writer.appendLine(String.format("if %s.write(\"DG3F\", \"RO\", 68, [%d]) != True:", xmlrpc, torque));
            writer.appendLine("popup(\"" + this.helper.getText("TOAST_FAIL") + "\",title=\"Warning\",warning=True,blocking=True)");
            writer.appendLine("end");
        }

        // The grasp command comes last, after any register updates.
        writer.appendLine(String.format("if %s.write(\"DG3F\", \"DO\", 1, [1]) != True:", xmlrpc));
        writer.appendLine("popup(\"" + this.helper.getText("TOAST_FAIL") + "\",title=\"Warning\",warning=True,blocking=True)");
        writer.appendLine("end");
    }

    public void updateImageView() {
        // Release shows image 1, without alternating.
        boolean isGrasp = getBooleanValue(FLAG_IS_GRASP, true);

        if (!isGrasp) {
            view.setImage(1);
            return;
        }
        int graspingAlgorithm = getIntegerValue(GRASPING_ALGORITHM, 0);

        // Algorithm k from 0 to 5 alternates between images 2k+1 and 2k+2; e.g. algorithm 3 shows
        // 7, then 8. Any other value leaves the image unchanged.
        switch (graspingAlgorithm) {
            case 0:
                if (flag_img_grasp) {
                    view.setImage(2);
                } else {
                    view.setImage(1);
                }
                break;
            case 1:
                if (flag_img_grasp) {
                    view.setImage(4);
                } else {
                    view.setImage(3);
                }
                break;
            case 2:
                if (flag_img_grasp) {
                    view.setImage(6);
                } else {
                    view.setImage(5);
                }
                break;

            case 3:
                if (flag_img_grasp) {
                    view.setImage(8);
                } else {
                    view.setImage(7);
                }
                break;
            case 4:
                if (flag_img_grasp) {
                    view.setImage(10);
                } else {
                    view.setImage(9);
                }
                break;

            case 5:
                if (flag_img_grasp) {
                    view.setImage(12);
                } else {
                    view.setImage(11);
                }
                break;
            default:
                break;
        }
    }

    private void updatePreview() {
        // 
        // Warning : Gripper Not Installed (-_-);
        // 

        if (!getInstallation().isDefined()) {
            // The warning boxes are refreshed on every tick, even with no pending change, so they
            // follow the installation state. The first box shows when the gripper isn't defined,
            // the second when it is in teach mode.
            view.warningBox.setVisible(true);
            view.warningBox2.setVisible(false);
        } else {
            view.warningBox.setVisible(false);
            view.warningBox2.setVisible(getInstallation().isTeachMode);
        }

        // Without this guard, the one-second timer would rewrite the controls from the model on
        // every tick.
        if (flag_update == false) {
            return;
        }

        // Cleared before the rewrite; the setters and openView set it again.
        flag_update = false;

        //
        // Program View Update
        //
        final boolean isGrasp = getBooleanValue(FLAG_IS_GRASP, true);
        final boolean isUpdateAlgorithm = getBooleanValue(FLAG_UPDATE_ALGORITHM, false);
        final boolean isUpdateTorque = getBooleanValue(FLAG_UPDATE_TORQUE, false);

        if (isGrasp) {
            view.modbusGraspRb.setSelected(true);
        } else {
            view.modbusReleaseRb.setSelected(true);
        }

        // The algorithm choice and the twelve motor boxes are enabled only while the algorithm
        // update is checked.
        view.updateGraspModeCb.setSelected(isUpdateAlgorithm);
        view.graspModeComboBox.setEnabled(isUpdateAlgorithm);
        
        view.motorDescLb.setEnabled(isUpdateAlgorithm);
        view.fingerLb1.setEnabled(isUpdateAlgorithm);
        view.fingerLb2.setEnabled(isUpdateAlgorithm);
        view.fingerLb3.setEnabled(isUpdateAlgorithm);
        view.motorCb1.setEnabled(isUpdateAlgorithm);
        view.motorCb2.setEnabled(isUpdateAlgorithm);
        view.motorCb3.setEnabled(isUpdateAlgorithm);
        view.motorCb4.setEnabled(isUpdateAlgorithm);
        view.motorCb5.setEnabled(isUpdateAlgorithm);
        view.motorCb6.setEnabled(isUpdateAlgorithm);
        view.motorCb7.setEnabled(isUpdateAlgorithm);
        view.motorCb8.setEnabled(isUpdateAlgorithm);
        view.motorCb9.setEnabled(isUpdateAlgorithm);
        view.motorCb10.setEnabled(isUpdateAlgorithm);
        view.motorCb11.setEnabled(isUpdateAlgorithm);
        view.motorCb12.setEnabled(isUpdateAlgorithm);

        final int algorithmIndex = getIntegerValue(GRASPING_ALGORITHM, 0);
        final boolean flagMotor1 = getBooleanValue(FLAG_POSITION_1, false);
        final boolean flagMotor2 = getBooleanValue(FLAG_POSITION_2, false);
        final boolean flagMotor3 = getBooleanValue(FLAG_POSITION_3, false);
        final boolean flagMotor4 = getBooleanValue(FLAG_POSITION_4, false);
        final boolean flagMotor5 = getBooleanValue(FLAG_POSITION_5, false);
        final boolean flagMotor6 = getBooleanValue(FLAG_POSITION_6, false);
        final boolean flagMotor7 = getBooleanValue(FLAG_POSITION_7, false);
        final boolean flagMotor8 = getBooleanValue(FLAG_POSITION_8, false);
        final boolean flagMotor9 = getBooleanValue(FLAG_POSITION_9, false);
        final boolean flagMotor10 = getBooleanValue(FLAG_POSITION_10, false);
        final boolean flagMotor11 = getBooleanValue(FLAG_POSITION_11, false);
        final boolean flagMotor12 = getBooleanValue(FLAG_POSITION_12, false);
        // Tenths back to units with one decimal, e.g. 25 becomes "2.5". Locale.US keeps the
        // decimal point whatever the default locale.
        final String torqueValue = String.format(Locale.US, "%.1f", getIntegerValue(TORQUE, 30) * 0.1);

        // The selection index comes straight from the stored algorithm index, so the stored value
        // must stay within the combo list.
        view.graspModeComboBox.setSelectedIndex(algorithmIndex);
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

        //
        // Input Update
        // 
        view.updateGraspModeCb.setEnabled(isGrasp);

        view.torqueCb.setEnabled(isGrasp);
        view.torqueCb.setSelected(isUpdateTorque);

        // The force field is usable only for a grasp with force update on. The border is darkened
        // in that same case.
        view.torqueTf.setEnabled(isGrasp && isUpdateTorque);
        view.torqueTf.setEditable(isGrasp && isUpdateTorque);
        view.torqueTf.setText(torqueValue);

        if (isGrasp && isUpdateTorque) {
            view.torqueTf.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createLineBorder(Color.GRAY),
                    BorderFactory.createEmptyBorder(0, 4, 0, 4)));
        } else {
            view.torqueTf.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        }

        // The release summary stops here; the algorithm and force lines are built only for a
        // grasp.
        if (!isGrasp) {
            view.taskLb.setText(String.format("<html>[Action] <b>%s</b></html>", this.helper.getText("Release")));
            return;
        }

        String algorithmStr;
        if (isUpdateAlgorithm) {
            // Uses the stored index into the view's comboList, the same index as the combo
            // selection.
            algorithmStr = String.format(this.helper.getText("Grasp_Algorithm_Format"), this.view.comboList[algorithmIndex]);
        } else {
            algorithmStr = this.helper.getText("Grasp_Algorithm_Description");
        }

        String torqueStr;
        if (isUpdateTorque) {
            // Shows the value converted from tenths above, e.g. 30 is shown as 3.0.
            torqueStr = String.format("Update force to <b>%s</b>", torqueValue);
        } else {
            torqueStr = this.helper.getText("Grasp_Force_Description");
        }

        view.taskLb.setText(String.format("<html>[Action] <b>%s</b><br>%s<br>%s</html>", this.helper.getText("Grasp"), algorithmStr, torqueStr));
    }

    /**
     * Returns the stored value, or the given default when the key is missing.
     */
    public int getIntegerValue(String key, final int _default) {
        return this.model.get(key, _default);
    }

    /**
     * Pattern shared by all setters: mark dirty, write through the undo manager, then refresh so
     * the view reflects the new model at once.
     */
    public void setIntegerValue(final String key, final int input) {
        flag_update = true;

        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(key, input);
            }
        });

        updatePreview();
    }
    
    public boolean getBooleanValue(String key, final boolean _default) {
        return model.get(key, _default);
    }

    public void setBooleanValue(final String key, final boolean input) {
        flag_update = true;

        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(key, input);
            }
        });
        
        updatePreview();
    }
    
    public String getStringValue(String key) {
        // A missing key reads as an empty string.
        return model.get(key, "");
    }

    public void setStringValue(final String key, final String input) {
        flag_update = true;

        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(key, input);
            }
        });
        
        updatePreview();
    }

    //
    // Call Delto Modbus Function
    public void onClickTest() {
        // Sends the same write sequence as generateScript, but immediately through the
        // installation node instead of through generated script.
        try {
            int initModbus = getInstallation().initModbus;
            // An initModbus value of -1 aborts the test before any write.
            if (initModbus == -1) {
                return;
            }

            final boolean isGrasp = getBooleanValue(FLAG_IS_GRASP, true);
            final boolean isUpdateAlgorithm = getBooleanValue(FLAG_UPDATE_ALGORITHM, false);
            final int graspingAlgorithm = isUpdateAlgorithm ? (getIntegerValue(GRASPING_ALGORITHM, 0) + 1) : -1;
            final boolean isUpdateTorque = getBooleanValue(FLAG_UPDATE_TORQUE, false);
            final int torque = isUpdateTorque ? getIntegerValue(TORQUE, 30) : -1;

            if (!isGrasp) {
                // Release writes DO 1 = 0 and stops, as in generateScript.
                getInstallation().write("DO", 1, new ArrayList<Integer>(Arrays.asList(0)));
                return;
            }

            if (isUpdateAlgorithm) {
                final int flagMotor1 = getBooleanValue(FLAG_POSITION_1, false) ? 1 : 0;
                final int flagMotor2 = getBooleanValue(FLAG_POSITION_2, false) ? 1 : 0;
                final int flagMotor3 = getBooleanValue(FLAG_POSITION_3, false) ? 1 : 0;
                final int flagMotor4 = getBooleanValue(FLAG_POSITION_4, false) ? 1 : 0;
                final int flagMotor5 = getBooleanValue(FLAG_POSITION_5, false) ? 1 : 0;
                final int flagMotor6 = getBooleanValue(FLAG_POSITION_6, false) ? 1 : 0;
                final int flagMotor7 = getBooleanValue(FLAG_POSITION_7, false) ? 1 : 0;
                final int flagMotor8 = getBooleanValue(FLAG_POSITION_8, false) ? 1 : 0;
                final int flagMotor9 = getBooleanValue(FLAG_POSITION_9, false) ? 1 : 0;
                final int flagMotor10 = getBooleanValue(FLAG_POSITION_10, false) ? 1 : 0;
                final int flagMotor11 = getBooleanValue(FLAG_POSITION_11, false) ? 1 : 0;
                final int flagMotor12 = getBooleanValue(FLAG_POSITION_12, false) ? 1 : 0;

                // The same twelve 0/1 values as the script's RO 96 write, in order 1 to 12.
                getInstallation().write("RO", 96,
                        new ArrayList<Integer>(Arrays.asList(flagMotor1, flagMotor2, flagMotor3, flagMotor4,
                                                             flagMotor5, flagMotor6, flagMotor7, flagMotor8,
                                                             flagMotor9, flagMotor10, flagMotor11, flagMotor12)));
            }

            if (isUpdateAlgorithm && isUpdateTorque) {
                // Torque must be 0.1 to 20
                getInstallation().write("RO", 67, new ArrayList<Integer>(Arrays.asList(graspingAlgorithm, torque)));
            } else if (isUpdateAlgorithm) {
                getInstallation().write("RO", 67, new ArrayList<Integer>(Arrays.asList(graspingAlgorithm)));
            } else if (isUpdateTorque) {
                getInstallation().write("RO", 68, new ArrayList<Integer>(Arrays.asList(torque)));
            }

            // As in the script, the grasp command is sent last.
            getInstallation().write("DO", 1, new ArrayList<Integer>(Arrays.asList(1)));
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    //
    // Keyboard Input for Torque change
    //
    public KeyboardNumberInput<Double> getKeyboardTorqueInput() {
        // The keypad value is in units; the range 0.1 to 20 matches stored tenths 1 to 200.
        final KeyboardNumberInput<Double> keyboard = keyboardInputFactory.createDoubleKeypadInput();

        keyboard.setErrorValidator(inputValidationFactory.createDoubleRangeValidator(0.1, 20));
        return keyboard;
    }

    public KeyboardInputCallback<Double> getCallbackForTorqueInput() {
        // On OK, the keypad value is multiplied by 10 and rounded: 2.54 becomes 25, 0.1 becomes 1,
        // 20 becomes 200.
        return new KeyboardInputCallback<Double>() {
            @Override
            public void onOk(Double value) {
                // Stored in tenths
                setIntegerValue(TORQUE, (int) Math.round(value * 10));
                // setIntegerValue has already refreshed the view and cleared the dirty flag, so
                // this call only refreshes the warning boxes.
                updatePreview();
            }
        };
    }

    private DeltoInstallationNodeContribution getInstallation() {
        // Looked up on each call, so every read sees the current installation node.
        return (DeltoInstallationNodeContribution) apiProvider.getProgramAPI().getInstallationNode(DeltoInstallationNodeContribution.class);
    }

    /**
     * Each preset setter stores one algorithm index: blind 0, pinching 1 to 3, parallel 4, envelop
     * 5. It then redraws the image at once instead of waiting for the next tick, and refreshes the
     * controls.
     */
    public void setBlindGrasping() {
        flag_update = true;
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(GRASPING_ALGORITHM, 0);
            }
        });
        
        // The image uses the current flag_img_grasp phase; e.g. index 0 gives image 1 or 2.
        updateImageView();
        updatePreview();
    }

    public void setPinchingGrasping1() {
        flag_update = true;
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(GRASPING_ALGORITHM, 1);
            }
        });
        
        // Index 1 shows image 3 or 4, depending on the phase.
        updateImageView();
        updatePreview();
    }

    public void setPinchingGrasping2() {
        flag_update = true;
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(GRASPING_ALGORITHM, 2);
            }
        });
        
        // Index 2 shows image 5 or 6.
        updateImageView();
        updatePreview();
    }

    public void setPinchingGrasping3() {
        flag_update = true;
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(GRASPING_ALGORITHM, 3);
            }
        });
        
        // Index 3 shows image 7 or 8.
        updateImageView();
        updatePreview();
    }

    public void setParallel() {
        flag_update = true;
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(GRASPING_ALGORITHM, 4);
            }
        });
        
        // Index 4 shows image 9 or 10.
        updateImageView();
        updatePreview();
    }

    public void setEnvelop() {
        flag_update = true;
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(GRASPING_ALGORITHM, 5);
            }
        });
        
        // Index 5 shows image 11 or 12, the last pair handled by updateImageView.
        updateImageView();
        updatePreview();
    }
}
