/*
 * Backs one program node that either opens or closes a three-finger gripper by writing registers
 * through an XML-RPC link owned by the installation node. All node settings live in the URCap
 * DataModel under the string keys below. The getters read them with defaults, and the setters
 * write them inside undoable changes and then refresh the view. Two daemon timers run while the
 * view is open: one keeps the form and warning boxes in sync, and the other alternates a preview
 * image. generateScript emits URScript that performs the same register-write sequence at run time,
 * and onClickTest performs it immediately from the Java side.
 */
package com.callara.urcap.dg3f.impl;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;

public class DeltoProgramGraspNodeContribution implements ProgramNodeContribution{
	/**
	 * DataModel keys. FLAG_IS_GRASP chooses grasp (default true) or release, the two FLAG_UPDATE_*
	 * keys choose which optional registers get written, and FLAG_POSITION_1..12 hold one on/off
	 * flag per motor.
	 */
	private final static String FLAG_IS_GRASP = "FLAG_IS_GRASP";
	private final static String FLAG_IS_LOW = "FLAG_IS_LOW";
	private final static String FLAG_UPDATE_ALGORITHM = "FLAG_UPDATE_ALGORITHM";
	private final static String FLAG_UPDATE_TORQUE = "FLAG_UPDATE_TORQUE";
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
	/**
	 * Holds the 0-based index of the grasp mode, 0 to 5, which also indexes view.comboList. The
	 * value sent to the device is this index plus one.
	 */
	private final static String GRASPING_ALGORITHM = "GRASPING_ALGORITHM";
	/**
	 * Holds the force in tenths, as an integer: the default 30 is shown as "3.0" and written to
	 * the register as 30.
	 */
	private final static String TORQUE = "TORQUE";
	private final ProgramAPIProvider apiProvider;
	private final DeltoProgramGraspNodeView view;
	private final DataModel model;
	/**
	 * Both timers are created anew in each openView and cancelled in closeView, so they only exist
	 * while the node's view is shown.
	 */
	private Timer uiTimer;
	private Timer imageTimer;
	private KeyboardInputFactory keyboardInputFactory;
	private final InputValidationFactory inputValidationFactory;
	private final UndoRedoManager undoRedoManager;
	private IOModel ioModel;
	private DigitalIO tool_out0, tool_out1, tool_in0, tool_in1;
	/**
	 * Toggled once per image-timer tick, so updateImageView alternates between the two frames of
	 * the current mode.
	 */
	private boolean flag_img_grasp = false;
	private LocalizationHelper helper;
	/**
	 * Gates the full form refresh in updatePreview. Setting it to true makes the next
	 * updatePreview call reload every control from the model, and that call clears it again, so
	 * the per-second ticks only touch the warning boxes in between.
	 */
	private boolean flag_update = false; 
	
	/**
	 * The keyboard, validation, undo and IO services are taken once from the provider. The tool IO
	 * lookups run immediately, so they reflect the IOs present when the node is created.
	 */
	public DeltoProgramGraspNodeContribution(ProgramAPIProvider apiProvider, DeltoProgramGraspNodeView view, DataModel model) {
		this.apiProvider = apiProvider;
		this.keyboardInputFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
		this.inputValidationFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getInputValidationFactory();
        this.undoRedoManager = apiProvider.getProgramAPI().getUndoRedoManager();
        this.ioModel = apiProvider.getProgramAPI().getIOModel();
        this.view = view;
        this.model = model;
        helper = new LocalizationHelper(Locale.getDefault());
        
        InitializeIO();
    }
	
	/**
	 * Does a linear search of all digital IOs for an exact default-name match and returns the
	 * first hit. Returns null when nothing matches, including when the collection is empty.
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
	
	/**
	 * Any of these four fields can be null if the IO model has no IO with that default name.
	 */
	private void InitializeIO() {
		tool_out0 = getDigitalIO("tool_out[0]");
		tool_out1 = getDigitalIO("tool_out[1]");
		tool_in0 = getDigitalIO("tool_in[0]");
		tool_in1 = getDigitalIO("tool_in[1]");
	}

	@Override
	public void openView() {
		// Forces the first tick to reload every control from the model, since the controls may
		// hold stale values from a previous opening.
		flag_update = true;
		// A daemon timer that fires at once and then every 1000 ms. Each tick hops onto the Swing
		// event thread, because the view components must only be touched there.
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
		}, 0 , 1000);
		
		// A second one-second timer that drives the animation. It redraws first and then flips
		// flag_img_grasp, so the next tick shows the other frame.
		imageTimer = new Timer(true);
		imageTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				EventQueue.invokeLater(new Runnable() {
					@Override
					public void run() {
						updateImageView();
						flag_img_grasp = !flag_img_grasp;
					}
				});
			}
		}, 0 , 1000);
	}
	
	@Override
	public void closeView() {
		// Clearing the flag before cancelling stops a tick that is already queued on the event
		// queue from doing a full reload after the view closes.
		flag_update = false;
		uiTimer.cancel();
		imageTimer.cancel();
	}
	
	@Override
	public String getTitle() {
		// The default of true means a freshly inserted node is titled as a grasp.
		if(getBooleanValue(FLAG_IS_GRASP, true)) {
			return "DG-3F-B: "+"Grasp";
		}
		else {
			return "DG-3F-B: "+"Release";
		}
	}

	@Override
	public boolean isDefined() {
		// The node is runnable only when the installation is set up and the installation is not in
		// teach mode, which is the same pair of conditions shown by the two warning boxes.
		if(!getInstallation().isDefined()){
			return false;
		}
		if(getInstallation().isTeachMode){
			return false;
		}
		return true;
	}

	@Override
	public void generateScript(ScriptWriter writer) {
		// Name of the URScript-side XML-RPC object, spliced into every write call below.
		String xmlrpc = getInstallation().getXMLRPCVariable();
		boolean flag_is_grasp = getBooleanValue(FLAG_IS_GRASP, true);
		// Release needs a single write of 0 to DO address 1. All grasp settings are ignored in
		// this case.
		if(!flag_is_grasp) {
			// Each emitted block is a retry loop: it breaks on the first successful write, and
			// otherwise sleeps 0.02 s and counts. Traced: failures at count 0 to 50 each sleep and
			// increment, and the 52nd failure sees count 51 > 50, shows a blocking warning popup
			// and breaks. After that the script carries on with the next block anyway.
			writer.appendLine("count = 0");
			writer.appendLine("while True:");
			writer.appendLine(String.format("if %s.write(\"DO\",1,[0]):",xmlrpc));
			writer.appendLine("break");
			writer.appendLine("end");
			writer.appendLine("if count > 50:");
			writer.appendLine("popup(\"count is over!\",title=\"Warning\",warning=True,blocking=True)");
			writer.appendLine("break");
			writer.appendLine("end");
			writer.appendLine("count = count + 1");
			writer.appendLine("sleep(0.02)");
			writer.appendLine("end");
			return;
		}
		
		boolean isUpdateAlgorithm = getBooleanValue(FLAG_UPDATE_ALGORITHM, false);
		// The stored index is 0-based, so index 2 is sent as 3. The -1 sentinel is never written,
		// because every write of it is guarded by isUpdateAlgorithm.
		final int graspingAlgorithm = isUpdateAlgorithm ? getIntegerValue(GRASPING_ALGORITHM, 0) + 1 : -1; 
		boolean isUpdateTorque = getBooleanValue(FLAG_UPDATE_TORQUE, false);
		// The torque stays in tenths: a stored 25 is written as 25, not 2.5.
		final int torque = isUpdateTorque ? getIntegerValue(TORQUE, 30) : -1;
		
		//1. RO - Finger Config 설정
		if(isUpdateAlgorithm) {
			final int flag_motor1 = getBooleanValue(FLAG_POSITION_1, false) ? 1 : 0; 
			final int flag_motor2 = getBooleanValue(FLAG_POSITION_2, false) ? 1 : 0; 
			final int flag_motor3 = getBooleanValue(FLAG_POSITION_3, false) ? 1 : 0; 
			final int flag_motor4 = getBooleanValue(FLAG_POSITION_4, false) ? 1 : 0; 
			final int flag_motor5 = getBooleanValue(FLAG_POSITION_5, false) ? 1 : 0; 
			final int flag_motor6 = getBooleanValue(FLAG_POSITION_6, false) ? 1 : 0; 
			final int flag_motor7 = getBooleanValue(FLAG_POSITION_7, false) ? 1 : 0; 
			final int flag_motor8 = getBooleanValue(FLAG_POSITION_8, false) ? 1 : 0; 
			final int flag_motor9 = getBooleanValue(FLAG_POSITION_9, false) ? 1 : 0; 
			final int flag_motor10 = getBooleanValue(FLAG_POSITION_10, false) ? 1 : 0;
			final int flag_motor11 = getBooleanValue(FLAG_POSITION_11, false) ? 1 : 0;
			final int flag_motor12 = getBooleanValue(FLAG_POSITION_12, false) ? 1 : 0;
			
			writer.appendLine("count = 0");
			writer.appendLine("while True:");
			// All twelve motor flags are sent as a contiguous list of 0/1 values starting at RO
			// address 96, in order 1 to 12. Unset keys count as 0.
			writer.appendLine(String.format("if %s.write(\"RO\",96,[%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d]):",
											xmlrpc, flag_motor1, flag_motor2, flag_motor3, flag_motor4, flag_motor5, flag_motor6, flag_motor7, flag_motor8,
											flag_motor9, flag_motor10, flag_motor11, flag_motor12));
			writer.appendLine("break");
			writer.appendLine("end");
			writer.appendLine("if count > 50:");
			writer.appendLine("popup(\"count is over!\",title=\"Warning\",warning=True,blocking=True)");
			writer.appendLine("break");
			writer.appendLine("end");
			writer.appendLine("count = count + 1");
			writer.appendLine("sleep(0.02)");
			writer.appendLine("end");		
		}

		//2. RO - Grasp mode, Finger Force 설정
		if(isUpdateAlgorithm && isUpdateTorque) {
			writer.appendLine("count = 0");
			writer.appendLine("while True:");
			writer.appendLine(String.format("if %s.write(\"RO\",67,[%d,%d]):",xmlrpc, graspingAlgorithm, torque));
			writer.appendLine("break");
			writer.appendLine("end");
			writer.appendLine("if count > 50:");
			writer.appendLine("popup(\"count is over!\",title=\"Warning\",warning=True,blocking=True)");
			writer.appendLine("break");
			writer.appendLine("end");
			writer.appendLine("count = count + 1");
			writer.appendLine("sleep(0.02)");
			writer.appendLine("end");		
		}
		else if(isUpdateAlgorithm) {
			writer.appendLine("count = 0");
			writer.appendLine("while True:");
			writer.appendLine(String.format("if %s.write(\"RO\",67,[%d]):",xmlrpc, graspingAlgorithm));
			writer.appendLine("break");
			writer.appendLine("end");
			writer.appendLine("if count > 50:");
			writer.appendLine("popup(\"count is over!\",title=\"Warning\",warning=True,blocking=True)");
			writer.appendLine("break");
			writer.appendLine("end");
			writer.appendLine("count = count + 1");
			writer.appendLine("sleep(0.02)");
			writer.appendLine("end");		
		}
		else if(isUpdateTorque) {
			writer.appendLine("count = 0");
			writer.appendLine("while True:");
			writer.appendLine(String.format("if %s.write(\"RO\",68,[%d]):",xmlrpc, torque));
			writer.appendLine("break");
			writer.appendLine("end");
			writer.appendLine("if count > 50:");
			writer.appendLine("popup(\"count is over!\",title=\"Warning\",warning=True,blocking=True)");
			writer.appendLine("break");
			writer.appendLine("end");
			writer.appendLine("count = count + 1");
			writer.appendLine("sleep(0.02)");
			writer.appendLine("end");		
		}
		
		//3. DO[1] - Start Motor move
		{
			// Every grasp ends by writing 1 to DO address 1, after the optional register writes
			// above. The order matters because these writes come after the configuration in the
			// script.
			writer.appendLine("count = 0");
			writer.appendLine("while True:");
			writer.appendLine(String.format("if %s.write(\"DO\", 1, [1]):",xmlrpc));
			writer.appendLine("break");
			writer.appendLine("end");
			writer.appendLine("if count > 50:");
			writer.appendLine("popup(\"count is over!\",title=\"Warning\",warning=True,blocking=True)");
			writer.appendLine("break");
			writer.appendLine("end");
			writer.appendLine("count = count + 1");
			writer.appendLine("sleep(0.02)");
			writer.appendLine("end");		
		}
	}
	
	/**
	 * Maps mode n (0 to 5) to the image pair 2n+1 and 2n+2 and picks one by flag_img_grasp. For
	 * example, mode 3 alternates between 7 and 8. Release always shows image 1.
	 */
	public void updateImageView(){
		boolean flag_is_grasp = getBooleanValue(FLAG_IS_GRASP, true);
		if(!flag_is_grasp) {
			view.setImage(1);
			return;
		}
		int graspingAlgorithm = getIntegerValue(GRASPING_ALGORITHM, 0);
		// A stored index outside 0 to 5 matches no case, so the image stays as it was.
		switch(graspingAlgorithm) {
			case 0:
				if(flag_img_grasp) {
					view.setImage(2);
				}
				else {
					view.setImage(1);
				}
				break;
			case 1:
				if(flag_img_grasp) {
					view.setImage(4);
				}
				else {
					view.setImage(3);
				}				
				break;
			case 2:
				if(flag_img_grasp) {
					view.setImage(6);
				}
				else {
					view.setImage(5);
				}				
				break;
			case 3:
				if(flag_img_grasp) {
					view.setImage(8);
				}
				else {
					view.setImage(7);
				}			
				break;
			case 4:
				if(flag_img_grasp) {
					view.setImage(10);
				}
				else {
					view.setImage(9);
				}			
				break;
			case 5:
				if(flag_img_grasp) {
					view.setImage(12);
				}
				else {
					view.setImage(11);
				}			
				break;
		}
	}
	
	private void updatePreview() {
		// Keeps warningBox visible exactly when the installation is not defined. It only toggles
		// when the current state disagrees, so it does no work on ticks where nothing changed.
		if(view.warningBox.isVisible() == getInstallation().isDefined()){
			view.warningBox.setVisible(!view.warningBox.isVisible());
		}
		// Keeps warningBox2 visible exactly when the installation is in teach mode: it toggles
		// when hidden during teach mode, or shown outside it.
		if(!view.warningBox2.isVisible() == getInstallation().isTeachMode){
			view.warningBox2.setVisible(!view.warningBox2.isVisible());
		}
		
		// The warning boxes above are checked on every call, but the rest of the form is only
		// reloaded after something has set flag_update.
		if(!flag_update) {
			return;
		}
		
		// Cleared before the reload, so the control updates below do not trigger another full
		// reload.
		flag_update = false;
		boolean isGrasp = getBooleanValue(FLAG_IS_GRASP, true);
		boolean isUpdateAlgorithm = getBooleanValue(FLAG_UPDATE_ALGORITHM, false);
		boolean isUpdateTorque = getBooleanValue(FLAG_UPDATE_TORQUE, false);

		if (isGrasp) {
			view.modbusGraspRb.setSelected(true);
		}
		else {
			view.modbusReleaseRb.setSelected(true);
		}
		
		/*for motor list*/
		view.updateGraspModeCb.setSelected(isUpdateAlgorithm);
		// The mode combo, its label, the finger labels and all twelve motor boxes are usable only
		// while "update grasp mode" is ticked. Their stored values are still loaded when they are
		// disabled.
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
		
		int algorithmIndex = getIntegerValue(GRASPING_ALGORITHM, 0);
		boolean m1 = getBooleanValue(FLAG_POSITION_1, false);
		boolean m2 = getBooleanValue(FLAG_POSITION_2, false);
		boolean m3 = getBooleanValue(FLAG_POSITION_3, false);
		boolean m4 = getBooleanValue(FLAG_POSITION_4, false);
		boolean m5 = getBooleanValue(FLAG_POSITION_5, false);
		boolean m6 = getBooleanValue(FLAG_POSITION_6, false);
		boolean m7 = getBooleanValue(FLAG_POSITION_7, false);
		boolean m8 = getBooleanValue(FLAG_POSITION_8, false);
		boolean m9 = getBooleanValue(FLAG_POSITION_9, false);
		boolean m10 = getBooleanValue(FLAG_POSITION_10, false);
		boolean m11 = getBooleanValue(FLAG_POSITION_11, false);
		boolean m12 = getBooleanValue(FLAG_POSITION_12, false);
		// Converts tenths back to a decimal string with a fixed '.' separator, whatever the
		// default locale: 30 becomes "3.0" and 200 becomes "20.0".
		String torqueValue = String.format(Locale.US, "%.1f", getIntegerValue(TORQUE, 30) * 0.1); 

		view.graspModeComboBox.setSelectedIndex(algorithmIndex);
		view.motorCb1.setSelected(m1);
		view.motorCb2.setSelected(m2);
		view.motorCb3.setSelected(m3);
		view.motorCb4.setSelected(m4);
		view.motorCb5.setSelected(m5);
		view.motorCb6.setSelected(m6);
		view.motorCb7.setSelected(m7);
		view.motorCb8.setSelected(m8);
		view.motorCb9.setSelected(m9);
		view.motorCb10.setSelected(m10);
		view.motorCb11.setSelected(m11);
		view.motorCb12.setSelected(m12);
		
		// Both optional update checkboxes are disabled in release mode, since generateScript
		// ignores those settings when releasing.
		view.updateGraspModeCb.setEnabled(isGrasp);
		view.torqueCb.setEnabled(isGrasp);
		view.torqueCb.setSelected(isUpdateTorque);
		// The force field is editable only when both grasp and torque update are on. Its border
		// below is switched to match, so an inactive field looks flat.
		view.torqueTf.setEnabled(isGrasp && isUpdateTorque);
		view.torqueTf.setEditable(isGrasp && isUpdateTorque);
		view.torqueTf.setText(torqueValue);
		
		if(isGrasp && isUpdateTorque) {
			view.torqueTf.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createLineBorder(Color.GRAY), 
					BorderFactory.createEmptyBorder(0, 4, 0, 4)
				));
		}
		else {
			view.torqueTf.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		}
		
		// Release shows a one-line summary and skips building the grasp details.
		if (!isGrasp) {
			view.taskLb.setText(String.format("<html>[Action] <b>%s</b></html>",helper.getText("Release")));
			return;
		}

		String algorithmStr;
		if (isUpdateAlgorithm) {
			// comboList is indexed by the stored mode, so the index must stay within the list's
			// bounds.
			algorithmStr = String.format(helper.getText("Grasp_Algorithm_Format") , view.comboList[algorithmIndex]);
		}
		else {
			algorithmStr = helper.getText("Grasp_Algorithm_Description");
		}
		
		String torqueStr;
		if (isUpdateTorque) {
			torqueStr = String.format("Update force to <b>%s</b>", torqueValue);
		}
		else {
			torqueStr = helper.getText("Grasp_Force_Description");
		}
		view.taskLb.setText(String.format("<html>[Action] <b>%s</b><br>%s<br>%s</html>", helper.getText("Grasp"), algorithmStr, torqueStr));
	}
	
	/**
	 * The default is returned when the key has never been set, which is how unset settings get
	 * their defaults throughout this node.
	 */
	public int getIntegerValue(final String key, int _default) {
        int retValue = model.get(key, _default);
        return retValue;
    }
	
	/**
	 * Sets flag_update before recording the change so that the updatePreview call that follows
	 * reloads the whole form. The write goes through the undo manager, so it can be undone from
	 * the program tree.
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
	
	/**
	 * Same lookup-with-default as getIntegerValue. Callers pass the defaults that define a new
	 * node: grasp true, updates false, motor flags false.
	 */
	public boolean getBooleanValue(String key, boolean _default) {
        boolean retValue = model.get(key, _default);
        return retValue;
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
	
	/**
	 * An unset key yields the empty string.
	 */
	public String getStringValue(String key) {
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
    
    //Test button
    public void onClickTest() {
    	try{
			// A value of -1 from the installation makes the test return silently without any write
			// or toast.
			int initModbusFlag = getInstallation().initModbus;
			if(initModbusFlag == -1) {
				return;
			}
			
			boolean isGrasp = getBooleanValue(FLAG_IS_GRASP, true);
			boolean isUpdateAlgorithm = getBooleanValue(FLAG_UPDATE_ALGORITHM, false);
			// Same value derivation as generateScript, so the test button and the program send
			// identical register values.
			final int graspingAlgorithm = isUpdateAlgorithm ? getIntegerValue(GRASPING_ALGORITHM, 0) + 1 : -1; 
			boolean isUpdateTorque = getBooleanValue(FLAG_UPDATE_TORQUE, false);
			final int torque = isUpdateTorque ? getIntegerValue(TORQUE, 30) : -1;
			
	    	XmlRpcMyDaemonInterface xmlRpcDaemonInterface = getInstallation().getXmlRpcDaemonInterface();
			// One counter is shared by all the steps and reset to 0 after each successful step, so
			// each step gets its own retry budget.
			int count = 0;
			
			if(!isGrasp) {
				final String register = "DO";
				final int address = 1;
				final ArrayList<Integer> valueList = new ArrayList<Integer>(Arrays.asList(new Integer[]{0}));
				// This loop runs on the caller's thread and sleeps 20 ms between attempts. With
				// the 51 sleeps traced in generateScript, a step that keeps failing blocks for
				// roughly a second before giving up.
				while(!xmlRpcDaemonInterface.write(register, address, valueList)) {
					// The post-increment compares the old value, so the 52nd consecutive failure
					// is the one that gives up. Unlike the script, the test stops at the first
					// step that fails and skips the rest.
					if(count++ > 50) {
						System.out.println("count is over");
						getInstallation().toastMessage("Message", helper.getText("TOAST_FAIL"), 2);
						return;
					}
					Thread.sleep(20);					
				};
				return;
			}
			
			//1. RO - Finger Config 설정
			if(isUpdateAlgorithm) {
				final int flag_motor1 = getBooleanValue(FLAG_POSITION_1, false) ? 1 : 0; 
				final int flag_motor2 = getBooleanValue(FLAG_POSITION_2, false) ? 1 : 0; 
				final int flag_motor3 = getBooleanValue(FLAG_POSITION_3, false) ? 1 : 0; 
				final int flag_motor4 = getBooleanValue(FLAG_POSITION_4, false) ? 1 : 0; 
				final int flag_motor5 = getBooleanValue(FLAG_POSITION_5, false) ? 1 : 0; 
				final int flag_motor6 = getBooleanValue(FLAG_POSITION_6, false) ? 1 : 0; 
				final int flag_motor7 = getBooleanValue(FLAG_POSITION_7, false) ? 1 : 0; 
				final int flag_motor8 = getBooleanValue(FLAG_POSITION_8, false) ? 1 : 0; 
				final int flag_motor9 = getBooleanValue(FLAG_POSITION_9, false) ? 1 : 0; 
				final int flag_motor10 = getBooleanValue(FLAG_POSITION_10, false) ? 1 : 0;
				final int flag_motor11 = getBooleanValue(FLAG_POSITION_11, false) ? 1 : 0;
				final int flag_motor12 = getBooleanValue(FLAG_POSITION_12, false) ? 1 : 0;
		    	
				final String register = "RO";
				final int address = 96;
				final ArrayList<Integer> valueList = new ArrayList<Integer>(Arrays.asList(new Integer[]{
						flag_motor1, flag_motor2, flag_motor3, flag_motor4, flag_motor5, flag_motor6, flag_motor7, flag_motor8,
						flag_motor9, flag_motor10, flag_motor11, flag_motor12}));
				while(!xmlRpcDaemonInterface.write(register, address, valueList)) {
					if(count++ > 50) {
						System.out.println("count is over");
						getInstallation().toastMessage("Message", helper.getText("TOAST_FAIL"), 2);
						return;
					}
					Thread.sleep(20);					
				};
				// Reset so the next step starts with a fresh budget of attempts.
				count = 0;
			}

			//2. RO - Grasp mode, Finger Force 설정
			if(isUpdateAlgorithm && isUpdateTorque) {
				final String register = "RO";
				final int address = 67;
				final ArrayList<Integer> valueList = new ArrayList<Integer>(Arrays.asList(new Integer[]{graspingAlgorithm, torque}));
				while(!xmlRpcDaemonInterface.write(register, address, valueList)) {
					if(count++ > 50) {
						System.out.println("count is over");
						getInstallation().toastMessage("Message", helper.getText("TOAST_FAIL"), 2);
						return;
					}
					Thread.sleep(20);					
				};
				count = 0;
			}
			else if(isUpdateAlgorithm) {
				final String register = "RO";
				final int address = 67;
				final ArrayList<Integer> valueList = new ArrayList<Integer>(Arrays.asList(new Integer[]{graspingAlgorithm}));
				while(!xmlRpcDaemonInterface.write(register, address, valueList)) {
					if(count++ > 50) {
						System.out.println("count is over");
						getInstallation().toastMessage("Message", helper.getText("TOAST_FAIL"), 2);
						return;
					}
					Thread.sleep(20);					
				};
				count = 0;
			}
			else if(isUpdateTorque) {
				final String register = "RO";
				final int address = 68;
				final ArrayList<Integer> valueList = new ArrayList<Integer>(Arrays.asList(new Integer[]{torque}));
				while(!xmlRpcDaemonInterface.write(register, address, valueList)) {
					if(count++ > 50) {
						System.out.println("count is over");
						getInstallation().toastMessage("Message", helper.getText("TOAST_FAIL"), 2);
						return;
					}
					Thread.sleep(20);		
				};
				count = 0;
			}
			
			//3. DO[1] - Start Motor move
			{
				// The final motor-start write, reached only if every earlier step succeeded.
				// Release returned earlier with its own DO write of 0.
				final String register = "DO";
				final int address = 1;
				final ArrayList<Integer> valueList = new ArrayList<Integer>(Arrays.asList(new Integer[]{1}));
				while(!xmlRpcDaemonInterface.write(register, address, valueList)) {
					if(count++ > 50) {
						System.out.println("count is over");
						getInstallation().toastMessage("Message", helper.getText("TOAST_FAIL"), 2);
						return;
					}
					Thread.sleep(20);					
				};
			}
    		
    	}
    	catch(Exception e){
    		// Any exception is caught here, including an interrupted sleep or a failure inside
    		// write. It is printed and shown as the same failure toast used for a retry timeout.
    		System.out.println(e.getMessage());
    		getInstallation().toastMessage("Message", helper.getText("TOAST_FAIL"), 2);
       	}
    }
    
    /**
     * The keypad accepts 0.1 to 20.0. After conversion to tenths that becomes 1 to 200 in the
     * TORQUE key.
     */
    public KeyboardNumberInput<Double> getKeyboardTorqueInput() {
    	KeyboardNumberInput<Double> keyboard = keyboardInputFactory.createDoubleKeypadInput();
    	keyboard.setErrorValidator(inputValidationFactory.createDoubleRangeValidator(0.1, 20.0));
        return keyboard;
    }
    
    public KeyboardInputCallback<Double> getCallbackForTorqueInput() {
    	return new KeyboardInputCallback<Double>() {
    		public void onOk(Double value) {
    			// Stores tenths by multiplying by ten and casting: 2.5 becomes 25. The cast drops
    			// any digit past the first decimal, so 2.57 becomes 25.
    			setIntegerValue(TORQUE, (int)(value*10));
    			// setIntegerValue has already reloaded the form, so this second call finds
    			// flag_update cleared and only re-checks the warning boxes.
    			updatePreview();
    		}
    	};
    }
    
    /**
     * Looked up again on each call rather than cached, so the installation state, the XML-RPC
     * variable and the daemon interface are always read current.
     */
    private DeltoInstallationNodeContribution getInstallation() {
        return (DeltoInstallationNodeContribution) apiProvider.getProgramAPI().getInstallationNode(DeltoInstallationNodeContribution.class);
    }
    
    /**
     * The six mode setters differ only in the index they store: 0 blind, 1 to 3 the pinching
     * variants, 4 parallel, 5 envelop. Each records an undoable change and then redraws.
     */
    public void setBlindGrasping() {
        flag_update = true;
        undoRedoManager.recordChanges(new UndoableChanges() {
        	public void executeChanges() {
        		model.set(GRASPING_ALGORITHM, 0);
        	}
        });
        // Redraws the image at once instead of waiting up to a second for the next image-timer
        // tick, then reloads the form to show the new mode.
        updateImageView();
        updatePreview();
    }
    
    public void setPinchingGrasping1() {
        flag_update = true;
        undoRedoManager.recordChanges(new UndoableChanges() {
        	public void executeChanges() {
        		model.set(GRASPING_ALGORITHM, 1);
        	}
        });
        updateImageView();
        updatePreview();
    }
    
    public void setPinchingGrasping2() {
        flag_update = true;
        undoRedoManager.recordChanges(new UndoableChanges() {
        	public void executeChanges() {
        		model.set(GRASPING_ALGORITHM, 2);
        	}
        });
        updateImageView();
        updatePreview();
    }
    
    public void setPinchingGrasping3() {
        flag_update = true;
        undoRedoManager.recordChanges(new UndoableChanges() {
        	public void executeChanges() {
        		model.set(GRASPING_ALGORITHM, 3);
        	}
        });
        updateImageView();
        updatePreview();
    }
    
    public void setParallel() {
        flag_update = true;
        undoRedoManager.recordChanges(new UndoableChanges() {
        	public void executeChanges() {
        		model.set(GRASPING_ALGORITHM, 4);
        	}
        });
        updateImageView();
        updatePreview();
    }
    
    public void setEnvelop() {
        flag_update = true;
        undoRedoManager.recordChanges(new UndoableChanges() {
        	public void executeChanges() {
        		model.set(GRASPING_ALGORITHM, 5);
        	}
        });
        updateImageView();
        updatePreview();
    }
}
