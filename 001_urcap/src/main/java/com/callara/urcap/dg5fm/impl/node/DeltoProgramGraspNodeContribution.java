/*
 * Defines a program node that commands a multi-finger gripper to grasp or release, using one
 * register block written through the installation node's Modbus connection. Settings live in the
 * node's DataModel and are changed only through undoable setters, which also refresh the view.
 * While the view is open, a timer redraws the widgets from the model once a second. Both
 * generateScript and onClickTest build the same payload for register 292. The first emits it as
 * robot script and the second writes it at once. Neither does anything useful until the
 * installation reports an initialised Modbus link (initModbus not -1).
 */
package com.callara.urcap.dg5fm.impl.node;

import com.callara.urcap.dg5fm.impl.LocalizationHelper;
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

/**
 * The view's widgets are read back from the model on each refresh, so the model, not the widgets,
 * is the source of truth for every setting.
 */
public class DeltoProgramGraspNodeContribution implements ProgramNodeContribution {
	/**
	 * DataModel keys. A missing grasp flag defaults to true, so a new node acts as a grasp, and a
	 * missing update flag defaults to true, so a grasp sends the full parameter block.
	 */
	private final static String FLAG_IS_GRASP = "FLAG_IS_GRASP";
	private static final String FLAG_IS_UPDATE = "FLAG_IS_UPDATE";
	
	/**
	 * Twenty per-position flags, stored as booleans and sent as 0 or 1 in the last twenty slots of
	 * the grasp payload, in numeric order.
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
	 * Stores the mode combo box index, not the device code; the code sent is this index plus 21.
	 */
	private final static String GRASP_MODE= "GRASP_MODE";
	/**
	 * Force is stored as an integer in tenths: the default 30 is shown as 3 and sent as 30.
	 */
	private final static String GRASP_FORCE = "GRASP_FORCE";
	private final static String GRASP_OPTION = "GRASP_OPTION";
	private final static String FLAG_SMOOTH = "FLAG_SMOOTH";
	
	private final ProgramAPIProvider apiProvider;
	private final DeltoProgramGraspNodeView view;
	private final DataModel model;
	/**
	 * Created in openView and cancelled in closeView; a cancelled Timer cannot be rescheduled, so
	 * each openView makes a new one.
	 */
	private Timer uiTimer;
	
	public KeyboardInputFactory keyboardInputFactory;
	public final InputValidationFactory inputValidationFactory;
	private final UndoRedoManager undoRedoManager;

	private IOModel ioModel;
	/**
	 * Looked up by default name at construction; each stays null when the IO model has no output
	 * or input with that name.
	 */
	private DigitalIO tool_out0;
	private DigitalIO tool_out1;
	private DigitalIO tool_in0;
	private DigitalIO tool_in1;
	
	private boolean flag_img_grasp = false;
	private LocalizationHelper helper;
	
	/**
	 * Set by openView and cleared by closeView; updatePreview returns at once while this is false,
	 * so setters called with the view closed touch only the model.
	 */
	private boolean isOpen = false;
	
	/**
	 * Formats force for display with at most one decimal and a period separator in any locale,
	 * e.g. stored 35 gives 3.5 and stored 30 gives "3", since "#.#" drops a zero fraction.
	 */
	private DecimalFormat df1;
	
	public DeltoProgramGraspNodeContribution(ProgramAPIProvider apiProvider, DeltoProgramGraspNodeView view, DataModel model) {
		this.apiProvider = apiProvider;
		
		keyboardInputFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
		inputValidationFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getInputValidationFactory();
		undoRedoManager = apiProvider.getProgramAPI().getUndoRedoManager();
		ioModel = apiProvider.getProgramAPI().getIOModel();
		
		this.view = view;
		this.model = model;
		this.helper = new LocalizationHelper(Locale.getDefault());
		
		// Runs after ioModel is assigned, which the lookups depend on.
		InitializeIO();
		
		df1 = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
	}
	
	/**
	 * Linear scan of all digital IOs, returning the first whose default name matches exactly, or
	 * null when none does or the collection is empty.
	 */
	public DigitalIO getDigitalIO(String default_name) {
		Collection<DigitalIO> IOcollection = ioModel.getIOs(DigitalIO.class);
		int IO_count = IOcollection.size();
		if(IO_count>0) {
			Iterator<DigitalIO> IO_itr = IOcollection.iterator();
			while(IO_itr.hasNext()) {
				DigitalIO thisIO = IO_itr.next();
				String thisDefaultName = thisIO.getDefaultName();
				if(thisDefaultName.equals(default_name)) {
					return thisIO;
				}
			}
		}
		return null;
	}
	
	private void InitializeIO() {
		tool_out0 = getDigitalIO( "tool_out[0]" );
		tool_out1 = getDigitalIO( "tool_out[1]" );
		tool_in0 = getDigitalIO( "tool_in[0]" );
		tool_in1 = getDigitalIO( "tool_in[1]" );
	}
	
	/**
	 * Marks the view open and starts a daemon timer that fires immediately and then every 1000 ms,
	 * so the widgets show model values as soon as the view opens.
	 */
	@Override
	public void openView() {
		this.isOpen = true;
		
		uiTimer = new Timer(true);
		uiTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The timer thread only queues the refresh; updatePreview runs on the Swing event
				// thread, where widget changes belong.
				EventQueue.invokeLater(new Runnable() {
					@Override
					public void run() {
						updatePreview();
					}
				});
			}
		}, 0, 1000);
	}
	
	/**
	 * Stops the refresh timer and resets the advanced flag, so the advanced panel starts hidden
	 * the next time the node is opened. The reset is recorded as an undoable change when the flag
	 * was true, but it redraws nothing because isOpen is already false.
	 */
	@Override
	public void closeView() {
		this.isOpen = false;
		uiTimer.cancel();
		setBooleanValue("KEY_BOOLEAN_ADVANCED", false);
	}

	/**
	 * The title follows the grasp flag, which defaults to true, so a new node reads as a grasp.
	 */
	@Override
	public String getTitle() {
		if(getBooleanValue(FLAG_IS_GRASP, true)) {
			return "DG-5F: Grasp";
		}
		else {
			return "DG-5F: Release";
		}
	}
	
	/**
	 * The node counts as defined only when the installation is defined, not in teach mode, under
	 * system control, and has a Modbus init value of 0 or more.
	 */
	@Override
	public boolean isDefined() {
		if(!getInstallation().isDefined()) {
			return false;
		}
		else if(getInstallation().isTeachMode || !getInstallation().onSystemControl) {
			return false;
		}
		else {
			if(getInstallation().initModbus >= 0) {
				return true;
			}
			else {
				return false;
			}
		}
	}

	/**
	 * Emits one guarded write to register 292 through the installation's script variable; any
	 * result other than True raises a blocking warning popup with the localised failure text.
	 */
	@Override
	public void generateScript(ScriptWriter writer) {
		String xmlrpc = getInstallation().getXMLRPCVariable();
		
		int isGrasp = getBooleanValue(FLAG_IS_GRASP, true) ? 1 : 0;
		boolean isUpdate = getBooleanValue(FLAG_IS_UPDATE, true);

		// Stored mode index plus 21: index 2 becomes 23.
		int graspMode = getIntegerValue(GRASP_MODE, 0) + 21;

		int graspForce = getIntegerValue(GRASP_FORCE, 30);
		
		int graspOption = getIntegerValue(GRASP_OPTION, 0);

		int isSmooth = getBooleanValue(FLAG_SMOOTH, false) ? 1 : 0;

		int f1 = getBooleanValue(FLAG_POSITION_1, false) ? 1 : 0;
		int f2 = getBooleanValue(FLAG_POSITION_2, false) ? 1 : 0;
		int f3 = getBooleanValue(FLAG_POSITION_3, false) ? 1 : 0;
		int f4 = getBooleanValue(FLAG_POSITION_4, false) ? 1 : 0;
		int f5 = getBooleanValue(FLAG_POSITION_5, false) ? 1 : 0;
		int f6 = getBooleanValue(FLAG_POSITION_6, false) ? 1 : 0;
		int f7 = getBooleanValue(FLAG_POSITION_7, false) ? 1 : 0;
		int f8 = getBooleanValue(FLAG_POSITION_8, false) ? 1 : 0;
		int f9 = getBooleanValue(FLAG_POSITION_9, false) ? 1 : 0;
		int f10 = getBooleanValue(FLAG_POSITION_10, false) ? 1 : 0;
		int f11 = getBooleanValue(FLAG_POSITION_11, false) ? 1 : 0;
		int f12 = getBooleanValue(FLAG_POSITION_12, false) ? 1 : 0;
		int f13 = getBooleanValue(FLAG_POSITION_13, false) ? 1 : 0;
		int f14 = getBooleanValue(FLAG_POSITION_14, false) ? 1 : 0;
		int f15 = getBooleanValue(FLAG_POSITION_15, false) ? 1 : 0;
		int f16 = getBooleanValue(FLAG_POSITION_16, false) ? 1 : 0;
		int f17 = getBooleanValue(FLAG_POSITION_17, false) ? 1 : 0;
		int f18 = getBooleanValue(FLAG_POSITION_18, false) ? 1 : 0;
		int f19 = getBooleanValue(FLAG_POSITION_19, false) ? 1 : 0;
		int f20 = getBooleanValue(FLAG_POSITION_20, false) ? 1 : 0;

     // Release writes only [0] and a grasp without update writes only [1]. Each returns after its
     // guard so the full block is not also written.
     if(isGrasp == 0) {
      writer.appendLine(String.format("if %s.write(\"RO\",292,[0]) != True:", xmlrpc));
      writer.appendLine("popup(\"" + helper.getText("TOAST_FAIL") + "\",title=\"Warning\",warning=True,blocking=True)");
      writer.appendLine("end");
      return;
    } else if (isGrasp == 1 && !isUpdate) {
      writer.appendLine(String.format("if %s.write(\"RO\",292,[1]) != True:", xmlrpc));
      writer.appendLine("popup(\"" + helper.getText("TOAST_FAIL") + "\",title=\"Warning\",warning=True,blocking=True)");
      writer.appendLine("end");
      return;
    } else {
    		// A grasp with update writes 27 values: 1, 0, 0, then mode, force, option, smooth,
    		// then twenty position flags. Mode index 2 with default force and nothing else set
    		// gives [1,0,0, 23,30,0,0, 0 repeated twenty times].
    		writer.appendLine(String.format("if %s.write(\"RO\", 292, [1,0,0, %d,%d,%d,%d, %d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d]) != True:", 
    				xmlrpc, graspMode, graspForce, graspOption, isSmooth,
    				f1, f2, f3, f4, f5, f6, f7, f8, f9, f10, f11, f12, f13, f14, f15, f16, f17, f18, f19, f20));
    		writer.appendLine("popup(\"" + helper.getText("TOAST_FAIL") + "\",title=\"Warning\",warning=True,blocking=True)");
    		writer.appendLine("end");
    }
    return;
	}

	/**
	 * Redraws every widget from the model; called by the timer and by each setter. Values are
	 * pushed one way, model to widgets, so widget listeners that call the setters reach an
	 * unchanged value and record nothing.
	 */
	public void updatePreview() {
		if(!this.isOpen) {
			return;
		}
		
		// The first warning means the installation is not set up. The second appears only when it
		// is set up but in teach mode or not under system control, matching the checks in
		// isDefined.
		if (!getInstallation().isDefined()) {
			view.warningBox.setVisible(true);
			view.warningBox2.setVisible(false);
		} else {
			view.warningBox.setVisible(false);
			view.warningBox2.setVisible(getInstallation().isTeachMode || !getInstallation().onSystemControl);
		}
		
		 // Grasp / Release button
	    boolean isGrasp = getBooleanValue(FLAG_IS_GRASP, true);
	    boolean isUpdate = getBooleanValue(FLAG_IS_UPDATE, true);
	    if(isGrasp) {
	      // The grasp button styling depends on the update flag as well; release has a single
	      // style.
	      view.setModbusGrasp(isUpdate);
	    } else {
	      view.setModbusRelease();
	    }
		view.updateCb.setSelected(isUpdate);
	    
	    // Grasp Mode
	    int graspMode = getIntegerValue(GRASP_MODE, 0);
	    view.graspModeComboBox.setSelectedIndex(graspMode);
	    
	    // Grasp Force
	    double graspForce = getIntegerValue(GRASP_FORCE, 30) * 0.1;
	    view.graspForceTf.setText(df1.format(graspForce));
	    // The force field border is grey for a grasp and light grey for a release, where the force
	    // is not sent.
	    if(isGrasp) {
	    	view.graspForceTf.setBorder(BorderFactory.createCompoundBorder(
		    		BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
	    } else {
	    	view.graspForceTf.setBorder(BorderFactory.createCompoundBorder(
		    		BorderFactory.createLineBorder(Color.LIGHT_GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
	    }
	    
	    // Grasp Option
	    int graspOption = getIntegerValue(GRASP_OPTION, 0);
	    view.optionComboBox.setSelectedIndex(graspOption);
	    
	    // Smooth
	    boolean isSmooth = getBooleanValue(FLAG_SMOOTH, false);
	    view.smoothCb.setSelected(isSmooth);
	    
	    // Advanced Panel - Motor
	    boolean flagMotor1 = getBooleanValue(FLAG_POSITION_1, false);
	    boolean flagMotor2 = getBooleanValue(FLAG_POSITION_2, false);
	    boolean flagMotor3 = getBooleanValue(FLAG_POSITION_3, false);
	    boolean flagMotor4 = getBooleanValue(FLAG_POSITION_4, false);
	    boolean flagMotor5 = getBooleanValue(FLAG_POSITION_5, false);
	    boolean flagMotor6 = getBooleanValue(FLAG_POSITION_6, false);
	    boolean flagMotor7 = getBooleanValue(FLAG_POSITION_7, false);
	    boolean flagMotor8 = getBooleanValue(FLAG_POSITION_8, false);
	    boolean flagMotor9 = getBooleanValue(FLAG_POSITION_9, false);
	    boolean flagMotor10 = getBooleanValue(FLAG_POSITION_10, false);
	    boolean flagMotor11 = getBooleanValue(FLAG_POSITION_11, false);
	    boolean flagMotor12 = getBooleanValue(FLAG_POSITION_12, false);
	    boolean flagMotor13 = getBooleanValue(FLAG_POSITION_13, false);
	    boolean flagMotor14 = getBooleanValue(FLAG_POSITION_14, false);
	    boolean flagMotor15 = getBooleanValue(FLAG_POSITION_15, false);
	    boolean flagMotor16 = getBooleanValue(FLAG_POSITION_16, false);
	    boolean flagMotor17 = getBooleanValue(FLAG_POSITION_17, false);
	    boolean flagMotor18 = getBooleanValue(FLAG_POSITION_18, false);
	    boolean flagMotor19 = getBooleanValue(FLAG_POSITION_19, false);
	    boolean flagMotor20 = getBooleanValue(FLAG_POSITION_20, false);
	    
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
	    
	    // Advanced Panel - Params
	    boolean isAdvanced = getBooleanValue("KEY_BOOLEAN_ADVANCED", false);
	    view.advancedCb.setSelected(isAdvanced);
	    view.advancedPanel.setVisible(isAdvanced);
	}

	public int getIntegerValue(String key, int _default) {
		return model.get(key, _default);
	}

	/**
	 * Each setter records the change through the undo manager so it can be undone as one step,
	 * then refreshes the view. The refresh does nothing while the view is closed. A value equal to
	 * the stored one records nothing.
	 */
	public void setIntegerValue(final String key, int input) {
		// The default passed is input + 1, so a missing key never equals input and always gets
		// written. Integer.MAX_VALUE + 1 wraps to MIN_VALUE and still differs.
		if (model.get(key, input + 1) == input) return;
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				model.set(key, input);
			}
		});
		updatePreview();
	}

	public boolean getBooleanValue(String key, boolean _default) {
		return model.get(key, _default);
	}

	public void setBooleanValue(final String key, boolean input) {
		// Using !input as the default makes a missing key read as different, so the first set of
		// any boolean is always stored.
		if (model.get(key, !input) == input) return;
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				model.set(key, input);
			}
		});
		updatePreview();
	}
	
	public String getStringValue(String key) {
		return model.get(key, "");
	}
	
	/**
	 * Unlike the other setters, there is no equality check: each call records an undo step, even
	 * when the value is unchanged.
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
	 * Writes [0, 1] to register 0 and shows an informational toast only when the write reports
	 * success. Any exception is printed and the toast is skipped.
	 */
	public void onWriteClick() {
		try {
			int initModbus = getInstallation().initModbus;
			if(initModbus == -1) { return; }
			if(getInstallation().write("RO", 0, new ArrayList<Integer>(Arrays.asList(0, 1)))) {
				getInstallation().toastMessage("Message", helper.getText("TOAST_EEPROM"), 0);
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
	
	/**
	 * Toast type 1 reports an empty field and type 2 a field that is not a plain decimal integer.
	 * Integer.valueOf rejects "3.5", surrounding spaces and values beyond int range.
	 */
	public void onSaveClick(JTextField inputTf) {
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
		// Validation runs first, so bad input is reported even without a Modbus link, but nothing
		// is written while initModbus is -1.
		int initModbus = getInstallation().initModbus;
		
		if(initModbus == -1) { return; }
	
		try {
			// The entered integer goes to register 294 as a single value. The field is cleared only
			// after a successful write, so the entry is kept when the write fails.
			if(getInstallation().write("RO", 294, new ArrayList<Integer>(Arrays.asList(input)))) {
				inputTf.setText("");
				getInstallation().toastMessage("Message", helper.getText("TOAST_PRESS"), 0);
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
	
	/**
	 * Sends the same three payload shapes as generateScript, directly through the installation;
	 * the write result is ignored, so a failed write shows nothing and only exceptions are
	 * printed.
	 */
	public void onClickTest() {		
		try {
			int initModbus = getInstallation().initModbus;
			
			if(initModbus == -1) { return; }

			// Update
			boolean isUpdate = getBooleanValue(FLAG_IS_UPDATE, true);
			
			boolean isGrasp = getBooleanValue(FLAG_IS_GRASP, true);
			
			if(!isGrasp) {
				getInstallation().write("RO", 292, new ArrayList<Integer>(Arrays.asList(0)));
			}
			else {
				if(!isUpdate) {
					getInstallation().write("RO", 292, new ArrayList<Integer>(Arrays.asList(1)));
				}
				else {
					// Grasp Mode
					int graspMode = getIntegerValue(GRASP_MODE, 0) + 21;

					// Grasp Force
					int graspForce = getIntegerValue(GRASP_FORCE, 30);
					
					int graspOption = getIntegerValue(GRASP_OPTION, 0);

					int isSmooth = getBooleanValue(FLAG_SMOOTH, false) ? 1 : 0;
					
					// Advanced
					int f1 = getBooleanValue(FLAG_POSITION_1, false) ? 1 : 0;
					int f2 = getBooleanValue(FLAG_POSITION_2, false) ? 1 : 0;
					int f3 = getBooleanValue(FLAG_POSITION_3, false) ? 1 : 0;
					int f4 = getBooleanValue(FLAG_POSITION_4, false) ? 1 : 0;
					int f5 = getBooleanValue(FLAG_POSITION_5, false) ? 1 : 0;
					int f6 = getBooleanValue(FLAG_POSITION_6, false) ? 1 : 0;
					int f7 = getBooleanValue(FLAG_POSITION_7, false) ? 1 : 0;
					int f8 = getBooleanValue(FLAG_POSITION_8, false) ? 1 : 0;
					int f9 = getBooleanValue(FLAG_POSITION_9, false) ? 1 : 0;
					int f10 = getBooleanValue(FLAG_POSITION_10, false) ? 1 : 0;
					int f11 = getBooleanValue(FLAG_POSITION_11, false) ? 1 : 0;
					int f12 = getBooleanValue(FLAG_POSITION_12, false) ? 1 : 0;
					int f13 = getBooleanValue(FLAG_POSITION_13, false) ? 1 : 0;
					int f14 = getBooleanValue(FLAG_POSITION_14, false) ? 1 : 0;
					int f15 = getBooleanValue(FLAG_POSITION_15, false) ? 1 : 0;
					int f16 = getBooleanValue(FLAG_POSITION_16, false) ? 1 : 0;
					int f17 = getBooleanValue(FLAG_POSITION_17, false) ? 1 : 0;
					int f18 = getBooleanValue(FLAG_POSITION_18, false) ? 1 : 0;
					int f19 = getBooleanValue(FLAG_POSITION_19, false) ? 1 : 0;
					int f20 = getBooleanValue(FLAG_POSITION_20, false) ? 1 : 0;
					
					getInstallation().write("RO", 292, new ArrayList<Integer>(Arrays.asList(1,0,0, graspMode, graspForce, graspOption, isSmooth,
							f1,f2,f3,f4,f5,f6,f7,f8,f9,f10,f11,f12,f13,f14,f15,f16,f17,f18,f19,f20)));
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
	
	/**
	 * Accepts 0.1 to 20.0, which the callback stores as 1 to 200 tenths.
	 */
	public KeyboardNumberInput<Double> getKeyboardTorqueInput() {
		KeyboardNumberInput<Double> keyboard = keyboardInputFactory.createDoubleKeypadInput();
		keyboard.setErrorValidator(inputValidationFactory.createDoubleRangeValidator(0.1, 20.));
        return keyboard;
    }
	
	public KeyboardInputCallback<Double> getCallbackForTorqueInput() {
		return new KeyboardInputCallback<Double>() {
			@Override
			public void onOk(Double torque_limited) {
				// The cast truncates toward zero: 1.25 becomes 12.5, which is stored as 12.
				setIntegerValue(GRASP_FORCE, (int)(torque_limited * 10));
				updatePreview();
			}
		};
	}
	
	/**
	 * Looks up the installation node on every call rather than caching it, so each check reads its
	 * current state.
	 */
	private DeltoInstallationNodeContribution getInstallation() {
	    return (DeltoInstallationNodeContribution) apiProvider.getProgramAPI().getInstallationNode(DeltoInstallationNodeContribution.class);
	}
}
