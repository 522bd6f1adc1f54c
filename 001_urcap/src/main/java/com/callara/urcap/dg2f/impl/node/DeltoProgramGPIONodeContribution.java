/*
 * Stores a GPIO step's settings in the node's DataModel and turns them into URScript. In output
 * mode the script writes three 0/1 values to "RO" address 439 through the installation's XML-RPC
 * variable, and shows a popup if that write does not return True. In input mode it polls "RI"
 * address 127 until the chosen level appears. The view's listeners call the setters here, which
 * record undo steps. While the node is open, a one-second timer repaints the view from the model
 * via updatePreview. The installation node supplies connection state, the XML-RPC name and the
 * direct write used by the test button.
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

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class DeltoProgramGPIONodeContribution	implements ProgramNodeContribution {
	private final ProgramAPIProvider		apiProvider;
	private final DeltoProgramGPIONodeView	view;
    private final DataModel model;
    /**
     * Created on every openView and cancelled in closeView; a cancelled java.util.Timer cannot
     * schedule again, so each open needs a new one.
     */
    private Timer uiTimer;
    /**
     * Read by updatePreview, so a refresh already queued on the event thread does nothing once the
     * view has closed.
     */
    private boolean isOpen = false;
    /**
     * Read by the view to create the numeric keypad for the wait-time fields.
     */
    public KeyboardInputFactory keyboardInputFactory;
	public final	InputValidationFactory inputValidationFactory;
	private final UndoRedoManager undoRedoManager;

    private static final String CONTROL_MODE = "CONTROL_MODE";
    private static final String KEY_BOOLEAN_STEP = "KEY_BOOLEAN_STEP";
    private static final String KEY_BOOLEAN_ADVANCED = "KEY_BOOLEAN_ADVANCED";
    private LocalizationHelper helper;

    /**
     * Pulls the keyboard, validation and undo services from the API provider once. The
     * localization helper uses the JVM default locale for the popup and toast texts.
     */
    public DeltoProgramGPIONodeContribution(ProgramAPIProvider apiProvider, DeltoProgramGPIONodeView view,
            DataModel model) {
        this.apiProvider = apiProvider;
        this.keyboardInputFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
		this.inputValidationFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getInputValidationFactory();
        this.undoRedoManager	= apiProvider.getProgramAPI().getUndoRedoManager();
		this.view = view;
		this.model = model;
		this.helper = new LocalizationHelper(Locale.getDefault());
        
	}

    @Override
    public void openView() {
        this.isOpen = true;

        // Daemon timer, so it never keeps the JVM alive on its own.
        uiTimer = new Timer(true);

        TimerTask uiTimerTask = new TimerTask() {

            @Override
            public void run() {
                // Trigger update on the EventDispatchThread
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        updatePreview();
                    }
                });
            }
        };

        // The first refresh runs at once, then every 1000 ms. Each tick hops to the Swing event
        // thread, where the widgets are meant to be touched.
        uiTimer.schedule(uiTimerTask, 0, 1000);

        return;
	}

	@Override
	public void closeView() {
        this.isOpen = false;
        // Stops further ticks; a run already posted to the event queue is blocked by the isOpen
        // check in updatePreview.
        uiTimer.cancel();

        return;
	}

	@Override
	public String getTitle() {
      // KEY_BOOLEAN_TYPE true means waiting for an input and false means setting outputs; a
      // missing key counts as output mode. For outputs true, false, true the title ends in [HI,
      // LO, HI].
      boolean isReadMode = getBooleanValue("KEY_BOOLEAN_TYPE", false);
        if (isReadMode) {
          boolean isHigh = getBooleanValue("KEY_BOOLEAN_HIGH", false);
          return String.format("DG-2F-M: GPIO - Wait Input1=%s", isHigh ? "HI" : "LO");
        }
        else {
          boolean output1 = getBooleanValue("KEY_BOOLEAN_OUTPUT_1", false);
          boolean output2 = getBooleanValue("KEY_BOOLEAN_OUTPUT_2", false);
          boolean output3 = getBooleanValue("KEY_BOOLEAN_OUTPUT_3", false);
          return String.format("DG-2F: GPIO - Set Outputs [%s, %s, %s]",
              output1 ? "HI" : "LO", output2 ? "HI" : "LO", output3 ? "HI" : "LO");
        }
	}

	@Override
	public boolean isDefined() {
		// The node counts as defined only when the installation is defined, not in teach mode, on
		// system control, and its initModbus value is zero or more. In every other state it
		// reports itself undefined.
		if (getInstallation().isDefined() == false) return false;
		if (getInstallation().isTeachMode == true || 
				getInstallation().onSystemControl == false) {
			return false;
		}
		if (getInstallation().initModbus >= 0) {
			return true;
		}else {
			return false;
		}
	}

	@Override
	public void generateScript(ScriptWriter writer) {
		// Name of the XML-RPC proxy variable defined by the installation; every remote call in the
		// generated script goes through it.
		String xmlrpc = getInstallation().getXMLRPCVariable();

    boolean isReadMode = getBooleanValue("KEY_BOOLEAN_TYPE", false);
    // Locale.US keeps a decimal point in the number whatever the default locale, e.g. 0.5 becomes
    // sleep(0.500000).
    if (getBooleanValue("KEY_BOOLEAN_PRE_TIME", false)) {
      writer.appendLine(String.format(Locale.US, "sleep(%f)", getDoubleValue("KEY_DOUBLE_PRE_TIME", 0.0)));
    }
    if (isReadMode) {
      boolean isHigh = getBooleanValue("KEY_BOOLEAN_HIGH", false);
      // Polls every 0.5 s. An empty read result triggers reconnect, and a value equal to the
      // wanted level (1 for HIGH, 0 for LOW) breaks the loop; anything else keeps waiting.
      writer.appendLine("while True:");
      writer.appendLine(String.format("input_reg = %s.read(\"RI\", 127, 1)", xmlrpc));
      writer.appendLine("if length(input_reg) > 0:");
      writer.appendLine(String.format("if input_reg[0] == %d:", (isHigh ? 1 : 0)));
      writer.appendLine("break");
      writer.appendLine("end");
      writer.appendLine("else:");
      writer.appendLine(String.format("%s.reconnect()", xmlrpc));
      writer.appendLine("end");
      writer.appendLine("sleep(0.5)");
      writer.appendLine("end");
    }
    else {
      // The booleans become 0/1 in the order Output 1, 2, 3, e.g. true, false, true gives
      // write("RO",439,[1,0,1]).
      int output1 = getBooleanValue("KEY_BOOLEAN_OUTPUT_1", false) ? 1 : 0;
      int output2 = getBooleanValue("KEY_BOOLEAN_OUTPUT_2", false) ? 1 : 0;
      int output3 = getBooleanValue("KEY_BOOLEAN_OUTPUT_3", false) ? 1 : 0;
      writer.appendLine(String.format("if %s.write(\"RO\",439,[%d,%d,%d]) != True:", xmlrpc, output1, output2, output3));
      // The fail text from the helper is placed between double quotes as is, so it must not itself
      // contain a double quote.
      writer.appendLine("popup(\"" + helper.getText("TOAST_FAIL") + "\",title=\"Warning\",warning=True,blocking=True)");
      writer.appendLine("end");
    }

    if (getBooleanValue("KEY_BOOLEAN_POST_TIME", false)) {
      writer.appendLine(String.format(Locale.US, "sleep(%f)", getDoubleValue("KEY_DOUBLE_POST_TIME", 0.0)));
    }
}
	
	/**
	 * Copies every stored value into the widgets. Setting a checkbox or the combo box fires its
	 * item listener, which calls setBooleanValue with the value already stored, so the equality
	 * check there returns early and no undo step is recorded on each tick.
	 */
	public void updatePreview() {
        if (this.isOpen == false) return;
        
        // At most one warning shows: the first when the installation is not defined, the second
        // when it is defined but in teach mode or off system control.
        if (!getInstallation().isDefined()) {
        	view.warningBox.setVisible(true);
        	view.warningBox2.setVisible(false);
        } else {
        	view.warningBox.setVisible(false);
        	view.warningBox2.setVisible(getInstallation().isTeachMode || 
        			!getInstallation().onSystemControl);
        }

        boolean isCheckedPreTime = getBooleanValue("KEY_BOOLEAN_PRE_TIME", false);
        boolean isCheckedPostTime = getBooleanValue("KEY_BOOLEAN_POST_TIME", false);
        double preTime = getDoubleValue("KEY_DOUBLE_PRE_TIME",0.0);
        double postTime = getDoubleValue("KEY_DOUBLE_POST_TIME", 0.0);

        view.preCb.setSelected(isCheckedPreTime);
        view.postCb.setSelected(isCheckedPostTime);
        // Double.toString keeps the field text parseable when showKeyboardDoubleInput seeds the
        // keypad from it, e.g. 0.5 shows as "0.5".
        view.preTf.setText(Double.toString(preTime));
        view.postTf.setText(Double.toString(postTime));

        boolean isReadMode = getBooleanValue("KEY_BOOLEAN_TYPE", false);
        boolean isHigh = getBooleanValue("KEY_BOOLEAN_HIGH", false);
        // Index 1 is HIGH and 0 is LOW, matching the combo box order in the view.
        view.inputComboBox.setSelectedIndex(isHigh ? 1 : 0);

        // The test button only writes outputs, so it is disabled in input mode. Radio buttons are
        // set with setSelected, which fires no action event back into the model.
        if (isReadMode) {
          view.testBt.setEnabled(false);
          view.inputRb.setSelected(true);
        }
        else {
          view.testBt.setEnabled(true);
          view.outputRb.setSelected(true);
        }

        boolean output1 = getBooleanValue("KEY_BOOLEAN_OUTPUT_1", false);
        boolean output2 = getBooleanValue("KEY_BOOLEAN_OUTPUT_2", false);
        boolean output3 = getBooleanValue("KEY_BOOLEAN_OUTPUT_3", false);
        view.outputCb1.setSelected(output1);
        view.outputCb2.setSelected(output2);
        view.outputCb3.setSelected(output3);
      }

      /**
       * Writes the three stored output values at once through the installation, without running a
       * program. It returns silently when initModbus is -1 or the node is in input mode, and shows
       * a toast only when write reports success. Any exception is printed and swallowed.
       */
      public void onClickTest() {
        try{
          int initModbus = getInstallation().initModbus;
          if (initModbus == -1) return;

          boolean isReadMode = getBooleanValue("KEY_BOOLEAN_TYPE", false);
          if (isReadMode)
            return;
          
          boolean output1 = getBooleanValue("KEY_BOOLEAN_OUTPUT_1", false);
          boolean output2 = getBooleanValue("KEY_BOOLEAN_OUTPUT_2", false);
          boolean output3 = getBooleanValue("KEY_BOOLEAN_OUTPUT_3", false);

          if (getInstallation().write("RO",439, 
              new ArrayList<>(Arrays.asList(output1 ? 1 : 0, output2 ? 1 : 0, output3 ? 1 : 0)))) {
            getInstallation().toastMessage("Message", helper.getText("TOAST_COMPLETE"), 0);
          }

        } catch (Exception e) {
          System.out.println(e.getMessage());
          return;
        }
    }

    /**
     * A missing key yields the given default.
     */
    public boolean getBooleanValue(String key, boolean _default){
		return this.model.get(key, _default);
	}
	
	public void setBooleanValue(final String key,final boolean input){
		// A missing key yields !input, which always differs, so the first write is recorded. A
		// stored value equal to input returns early with no undo step and no refresh.
		if (this.model.get(key, !input) == input) return;
		// Each setter records one undo step for a changed value, then refreshes the widgets so they
		// show the new value.
		this.undoRedoManager.recordChanges(new UndoableChanges() {
	           @Override
	           public void executeChanges() {
	               model.set(key, input);
	           } });
		updatePreview();
	}

	// Integer 
	public void setIntegerValue(final String key,final int input){
		// input + 1 serves as the default for the same reason: a missing key never equals input.
		// At Integer.MAX_VALUE the sum wraps to Integer.MIN_VALUE, which still differs.
		if (this.model.get(key, input + 1) == input) return;
		this.undoRedoManager.recordChanges(new UndoableChanges() {
	           @Override
	           public void executeChanges() {
	               model.set(key, input);
	           } });
		updatePreview();
	}
	
	public int getIntegerValue(String key, int _default){
		return this.model.get(key, _default);
	}

	// DOUBLE
	public void setDoubleValue(final String key,final double input){
		// There is no equality check here, so every call records an undo step, even for an
		// unchanged value.
		this.undoRedoManager.recordChanges(new UndoableChanges() {
	           @Override
	           public void executeChanges() {
	               model.set(key, input);
	           } });
		updatePreview();
	}
	
	public double getDoubleValue(String key, double _default){
		return this.model.get(key, _default);
	}

	/**
	 * Looks up the installation node contribution on every call and casts it; connection state,
	 * initModbus and the XML-RPC name all come from there.
	 */
	private DeltoInstallationNodeContribution getInstallation() {
		return (DeltoInstallationNodeContribution) this.apiProvider
				.getProgramAPI().getInstallationNode(
						DeltoInstallationNodeContribution.class);
	}
}
