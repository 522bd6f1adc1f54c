/*
 * Backs a robot program node that switches a gripper's current control on or off and holds six
 * per-joint current values in the node's data model. The view's radio buttons and keypads write
 * through the set methods, which record each change for undo and then redraw the view through
 * updatePreview. While the view is open, a one-second timer also redraws it so that changes in
 * installation state show up. generateScript turns the stored values into a script line that
 * writes to register 389 through the installation's XML-RPC variable, and onSetClick sends the
 * same values right away through the installation's write method. The installation node is looked
 * up again on every use, so its current state is read each time.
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
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;

import java.awt.Color;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public class DeltoProgramCurrentNodeContribution implements ProgramNodeContribution {

    private final ProgramAPIProvider apiProvider;
    private final DeltoProgramCurrentNodeView view;
    private final DataModel model;
    /**
     * Created anew in each openView and cancelled in closeView, so a closed view leaves no timer
     * thread refreshing it.
     */
    private Timer uiTimer;
    /**
     * Checked by updatePreview so that a refresh queued just before closeView does nothing once
     * the view has closed.
     */
    private boolean isOpen = false;
    /**
     * Public so the view can build integer keypads and range validators from the same API
     * provider.
     */
    public KeyboardInputFactory keyboardInputFactory;
    public InputValidationFactory inputValidationFactory;
    private final UndoRedoManager undoRedoManager;

    private static final String CONTROL_MODE = "CONTROL_MODE";
    private static final String KEY_BOOLEAN_STEP = "KEY_BOOLEAN_STEP";
    private static final String KEY_BOOLEAN_ADVANCED = "KEY_BOOLEAN_ADVANCED";

    /**
     * Supplies the localized text for the warning popup emitted in generated script.
     */
    private LocalizationHelper helper;

    public DeltoProgramCurrentNodeContribution(ProgramAPIProvider apiProvider, DeltoProgramCurrentNodeView view,
            DataModel model) {
        this.apiProvider = apiProvider;
        this.keyboardInputFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
        this.inputValidationFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getInputValidationFactory();
        this.undoRedoManager = apiProvider.getProgramAPI().getUndoRedoManager();

        this.view = view;
        this.model = model;
        helper = new LocalizationHelper(Locale.getDefault());
    };

    @Override
    public void openView() {
        isOpen = true;
        // The daemon flag keeps this timer thread from holding the JVM open.
        uiTimer = new Timer(true);

        // Runs at once and then every 1000 ms; the work is handed to the Swing event thread with
        // invokeLater, since the view's components must only be touched there.
        uiTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        updatePreview();
                    }
                });
            }
        }, 0, 1000);
    };

    @Override
    public void closeView() {
        isOpen = false;
        uiTimer.cancel();
    };

    public String getTitle() {
        // The activate flag defaults to true when the model has no value yet, so a new node is
        // titled as Activate.
        if (getBooleanValue("KEY_BOOLEAN_ACTIVATE", true)) {
            return "DG-2F: Activate Current Control";
        } else {
            return "DG-2F: Deactivate Current Control";
        }
    }

    @Override
    public boolean isDefined() {
        // The node is only ready when the installation is defined, in neither teach mode nor off
        // system control, and has a non-negative initModbus; any failing check marks it undefined.
        if (!getInstallation().isDefined()) {
            return false;
        }

        if (getInstallation().isTeachMode || !getInstallation().onSystemControl) {
            return false;
        }

        if (getInstallation().initModbus < 0)
            return false;

        return true;
    }

    /**
     * Emits one URScript if-block: the write call's result is compared with True, and on failure a
     * blocking warning popup is shown. Deactivate writes the single value 0, and activate writes 1
     * followed by the six currents.
     */
    public void generateScript(ScriptWriter writer) {
        String xmlrpc = getInstallation().getXMLRPCVariable();
        boolean isActivate = getBooleanValue("KEY_BOOLEAN_ACTIVATE", true);
        if (!isActivate) {
            writer.appendLine(String.format("if %s.write(\"RO\",389,[0]) != True:", xmlrpc));
            writer.appendLine("popup(\"" + helper.getText("TOAST_FAIL") + "\",title=\"Warning\",warning=True,blocking=True)");
            writer.appendLine("end");
            return;
        }

        // Negative currents are sent as unsigned 16-bit register values
        int v01 = getIntegerValue("KEY_INTEGER_CURRENT_01", 0);
        // For example, a stored -100 becomes 65436, while values from 0 to 32767 pass through
        // unchanged.
        v01 = v01 < 0 ? v01 + 65536 : v01;

        int v02 = getIntegerValue("KEY_INTEGER_CURRENT_02", 0);
        v02 = v02 < 0 ? v02 + 65536 : v02;

        int v03 = getIntegerValue("KEY_INTEGER_CURRENT_03", 0);
        v03 = v03 < 0 ? v03 + 65536 : v03;

        int v04 = getIntegerValue("KEY_INTEGER_CURRENT_04", 0);
        v04 = v04 < 0 ? v04 + 65536 : v04;

        int v05 = getIntegerValue("KEY_INTEGER_CURRENT_05", 0);
        v05 = v05 < 0 ? v05 + 65536 : v05;

        int v06 = getIntegerValue("KEY_INTEGER_CURRENT_06", 0);
        v06 = v06 < 0 ? v06 + 65536 : v06;

        writer.appendLine(String.format("if %s.write(\"RO\",389,[1, %d,%d,%d,%d,%d,%d]) != True:", xmlrpc, v01,
                                v02, v03, v04, v05, v06));
        writer.appendLine("popup(\"" + helper.getText("TOAST_FAIL") + "\",title=\"Warning\",warning=True,blocking=True)");
        writer.appendLine("end");
        return;
    }

    /**
     * Redraws the view from the model and the installation state. It relies on buildUI having
     * created the radio buttons and warning boxes, and it runs both from the timer and after each
     * recorded change.
     */
    public void updatePreview() {
        if (!isOpen)
            return;

        // Only one warning shows at a time: the missing-installation warning takes priority, and
        // the teach-mode warning is checked only when the installation is defined.
        if (!getInstallation().isDefined()) {
            view.warningBox.setVisible(true);
            view.warningBox2.setVisible(false);
        } else {
            view.warningBox.setVisible(false);
            view.warningBox2.setVisible(getInstallation().isTeachMode || !getInstallation().onSystemControl);
        }

        boolean isActivate = getBooleanValue("KEY_BOOLEAN_ACTIVATE", true);
        Border b;

        // The text fields are disabled and drawn with a lighter border while deactivated, which
        // also stops the view's keypad from opening on them.
        if (isActivate) {
            view.rb1.setSelected(true);
            b = BorderFactory.createCompoundBorder(
                            BorderFactory.createLineBorder(Color.GRAY),
                            BorderFactory.createEmptyBorder(0, 4, 0, 4));
        } else {
            view.rb2.setSelected(true);
            b = BorderFactory.createCompoundBorder(
                            BorderFactory.createLineBorder(Color.LIGHT_GRAY),
                            BorderFactory.createEmptyBorder(0, 4, 0, 4));
        }

        view.currentTf01.setEnabled(isActivate);
        view.currentTf02.setEnabled(isActivate);
        view.currentTf03.setEnabled(isActivate);
        view.currentTf04.setEnabled(isActivate);
        view.currentTf05.setEnabled(isActivate);
        view.currentTf06.setEnabled(isActivate);

        view.currentTf01.setBorder(b);
        view.currentTf02.setBorder(b);
        view.currentTf03.setBorder(b);
        view.currentTf04.setBorder(b);
        view.currentTf05.setBorder(b);
        view.currentTf06.setBorder(b);


        // The fields show the signed stored value, not the unsigned form sent to the device.
        view.currentTf01.setText(Integer.toString(getIntegerValue("KEY_INTEGER_CURRENT_01", 0)));
        view.currentTf02.setText(Integer.toString(getIntegerValue("KEY_INTEGER_CURRENT_02", 0)));
        view.currentTf03.setText(Integer.toString(getIntegerValue("KEY_INTEGER_CURRENT_03", 0)));
        view.currentTf04.setText(Integer.toString(getIntegerValue("KEY_INTEGER_CURRENT_04", 0)));
        view.currentTf05.setText(Integer.toString(getIntegerValue("KEY_INTEGER_CURRENT_05", 0)));
        view.currentTf06.setText(Integer.toString(getIntegerValue("KEY_INTEGER_CURRENT_06", 0)));
    }

    /**
     * Sends the stored settings straight to the gripper through the installation, using the same
     * payload layout as generateScript. It does nothing when initModbus is -1, and any exception
     * is only printed.
     */
    public void onSetClick() {
        try {
            int index = getInstallation().initModbus;
            if (index == -1) {
                return;
            }

            boolean isActivate = getBooleanValue("KEY_BOOLEAN_ACTIVATE", true);

            if (!isActivate) {
                if (getInstallation().write("RO", 389, new ArrayList<>(Arrays.asList(0))))
                    return;
                return;
            }

            int v01 = getIntegerValue("KEY_INTEGER_CURRENT_01", 0);
            v01 = v01 < 0 ? v01 + 65536 : v01;

            int v02 = getIntegerValue("KEY_INTEGER_CURRENT_02", 0);
            v02 = v02 < 0 ? v02 + 65536 : v02;

            int v03 = getIntegerValue("KEY_INTEGER_CURRENT_03", 0);
            v03 = v03 < 0 ? v03 + 65536 : v03;

            int v04 = getIntegerValue("KEY_INTEGER_CURRENT_04", 0);
            v04 = v04 < 0 ? v04 + 65536 : v04;

            int v05 = getIntegerValue("KEY_INTEGER_CURRENT_05", 0);
            v05 = v05 < 0 ? v05 + 65536 : v05;

            int v06 = getIntegerValue("KEY_INTEGER_CURRENT_06", 0);
            v06 = v06 < 0 ? v06 + 65536 : v06;

            if (getInstallation().write("RO", 389, new ArrayList<>(Arrays.asList(1, v01, v02, v03, v04, v05, v06))))
                return;
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    public boolean getBooleanValue(String key, boolean _default) {
        return model.get(key, _default);
    }

    /**
     * The default passed to get is the opposite of input, so a missing key reads as different and
     * the change is recorded. For example, with no stored value, setting true reads false and
     * stores true. An unchanged value records no undo step and skips the redraw.
     */
    public void setBooleanValue(final String key, final boolean input) {
        if (model.get(key, !input) == input) return;
        // Changing the model inside recordChanges makes the edit a single undoable step.
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(key, input);
            }
        });
        updatePreview();
    }

    public void setIntegerValue(final String key, final int input) {
        // Uses input + 1 as the missing-key default for the same reason as setBooleanValue; at
        // Integer.MAX_VALUE the sum wraps to Integer.MIN_VALUE, which still differs from input.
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
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(key, input);
            }
        });
        updatePreview();
    }

    public double getDoubleValue(final String key, final double _default) {
        return model.get(key, _default);
    }

    /**
     * Fetched from the program API on each call rather than cached.
     */
    private DeltoInstallationNodeContribution getInstallation() {
        return (DeltoInstallationNodeContribution) apiProvider.getProgramAPI()
                        .getInstallationNode(DeltoInstallationNodeContribution.class);
    }

}
