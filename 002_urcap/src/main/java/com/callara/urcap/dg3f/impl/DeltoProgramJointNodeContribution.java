/*
 * Program node that stores one gripper command in the node's DataModel, shows it in the view and
 * turns it into robot script. The command is either twelve joint targets in tenths of a degree or
 * a load-motion index, optionally preceded by a step number. Setters record each change through
 * the undo/redo manager and then call updatePreview; a one-second timer running between openView
 * and closeView also refreshes the view on the Swing event thread. Button handlers write to the
 * daemon directly through the installation node's XML-RPC interface, retrying every 20 ms. Joint
 * values are kept as signed 16-bit numbers in the model and turned into unsigned 0..65535 before
 * any write.
 */
package com.callara.urcap.dg3f.impl;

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
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JTextField;

public class DeltoProgramJointNodeContribution implements ProgramNodeContribution {

	/**
	 * Kept so that the undo manager, the keyboard factories and the installation node can be
	 * reached again on each call.
	 */
	private final ProgramAPIProvider apiProvider;
	private final DeltoProgramJointNodeView view;
	private final DataModel model;
	/**
	 * A new timer is created by each openView and cancelled by closeView.
	 */
	private Timer uiTimer;
	/**
	 * Guards updatePreview, so model changes made while the node is closed do not touch the view.
	 */
	private boolean isOpen = false;
	
	private KeyboardInputFactory keyboardInputFactory;
	private final InputValidationFactory inputValidationFactory;
    private final UndoRedoManager undoRedoManager;
    
    /**
     * Stored true for load-motion mode and false for set-joint mode; a missing key reads as
     * set-joint.
     */
    private static final String CONTROL_MODE = "CONTROL_MODE";
    /**
     * When true, a step number is written to register 64 ahead of the command, both in the
     * generated script and in onSetClick.
     */
    private static final String KEY_BOOLEAN_STEP = "KEY_BOOLEAN_STEP";
    /**
     * Reset to false on every closeView, so the advanced section starts hidden the next time the
     * node is opened.
     */
    private static final String KEY_BOOLEAN_ADVANCED = "KEY_BOOLEAN_ADVANCED";

    private LocalizationHelper helper;
	
    
    /**
     * Shows a popup on the robot by sending a script to the primary interface.
     *
     */
    public void toastMessage(String title, String message) {
    	// Message and title are placed inside double quotes in a popup call, and sendScript sends
    	// that call to the controller; a connection failure is only printed.
    	sendScript("popup(\"" + message + "\",\"" + title + "\")");
    }
    
    
    public boolean getJointOrLoad() {
    	return model.get(CONTROL_MODE, false);
    }
    
    public void setJointOrLoad(boolean input) {
    	// Recorded as one undoable change; the preview is refreshed after the change has been
    	// applied.
    	undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
            	model.set(CONTROL_MODE, input);
            }
        });
    	updatePreview();
    }
    

	public DeltoProgramJointNodeContribution(ProgramAPIProvider apiProvider, DeltoProgramJointNodeView view, DataModel model) {
		this.apiProvider = apiProvider;
        this.keyboardInputFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
        this.inputValidationFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getInputValidationFactory();
    	undoRedoManager = apiProvider.getProgramAPI().getUndoRedoManager();
		
		this.view = view;
		this.model = model;

		// Localization
		this.helper = new LocalizationHelper(Locale.getDefault());
	}

	@Override
	public void openView() {
		isOpen = true;
	    // A daemon timer thread, so it does not keep the JVM alive. The task runs at once and then
	    // every 1000 ms, and it posts updatePreview to the event queue because that method touches
	    // Swing components.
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
	    }, 0, 1000);		
	}

	@Override
	public void closeView() {
		isOpen = false;
        // Stops further ticks; the next openView creates a fresh timer.
        uiTimer.cancel();
        // isOpen is already false at this point, so the updatePreview triggered by this setter
        // returns without touching the view.
        setBooleanValue(KEY_BOOLEAN_ADVANCED, false);      
	}

	@Override
	public String getTitle() {
		// For example, load mode with load 3 and step 5 gives "DG-3F-B: Load Motion 3, STEP: 5",
		// and set-joint mode without a step gives "DG-3F-B: Set Joint".
		return String.format("DG-3F-B: %s%s",
				(getJointOrLoad() ? "Load Motion " + getIntegerValue("KEY_INTEGER_LOAD", 1) : "Set Joint"),
				(getBooleanValue(KEY_BOOLEAN_STEP, false) ? ", STEP: " + getIntegerValue("KEY_INTEGER_STEP", 1) : ""));
	}

	@Override
	public boolean isDefined() {
		// The node is defined only when the installation is defined, teach mode is off and
		// initModbus is not negative.
		if (!getInstallation().isDefined())
			return false;
		
		if (getInstallation().isTeachMode == true)
			return false;
			
		if (getInstallation().initModbus < 0)
			return false;
		
		return true;
	}

	@Override
	public void generateScript(ScriptWriter writer) {
		// Name of the XML-RPC object inside the generated script; each write call below is made on
		// it.
		String xmlrpc = getInstallation().getXMLRPCVariable();
		// STEP is exist
		if (getBooleanValue(KEY_BOOLEAN_STEP, false)) {
			writer.appendLine("count = 0");
			writer.appendLine("while True:");
			// Writes the step to register 64. On success the script waits 20 ms and leaves the
			// loop; otherwise it falls through to the retry counter.
			writer.appendLine(String.format("if %s.write(\"RO\",64,[%d]):", xmlrpc, getIntegerValue("KEY_INTEGER_STEP", 1)));
			writer.appendLine("sleep(0.02)");
			writer.appendLine("break");
			// 예외상황처리
			writer.appendLine("end");
		    // The counter is checked before it is incremented, so the script makes 52 attempts
		    // before it shows a blocking warning and leaves the loop.
		    writer.appendLine("if count > 50:");
		    writer.appendLine("popup(\"count is over!\",title=\"Warning\",warning=True,blocking=True)");
		    writer.appendLine("break");
		    writer.appendLine("end");
		    writer.appendLine("count = count + 1");
		    writer.appendLine("sleep(0.02)");
			writer.appendLine("end");
		}
		
		// make unsigned value
		int t1 = getIntegerValue("KEY_TARGET_JOINT_1", 0);
		// A negative stored value becomes its unsigned 16-bit form; for example, -900 (-90.0
		// degrees) becomes 64636.
		if (t1 < 0) t1 += 65536;
		int t2 = getIntegerValue("KEY_TARGET_JOINT_2", 0);
		if (t2 < 0) t2 += 65536;
		int t3 = getIntegerValue("KEY_TARGET_JOINT_3", 0);
		if (t3 < 0) t3 += 65536;
		int t4 = getIntegerValue("KEY_TARGET_JOINT_4", 0);
		if (t4 < 0) t4 += 65536;
		int t5 = getIntegerValue("KEY_TARGET_JOINT_5", 0);
		if (t5 < 0) t5 += 65536;
		int t6 = getIntegerValue("KEY_TARGET_JOINT_6", 0);
		if (t6 < 0) t6 += 65536;
		int t7 = getIntegerValue("KEY_TARGET_JOINT_7", 0);
		if (t7 < 0) t7 += 65536;
		int t8 = getIntegerValue("KEY_TARGET_JOINT_8", 0);
		if (t8 < 0) t8 += 65536;
		int t9 = getIntegerValue("KEY_TARGET_JOINT_9", 0);
		if (t9 < 0) t9 += 65536;
		int t10 = getIntegerValue("KEY_TARGET_JOINT_10", 0);
		if (t10 < 0) t10 += 65536;
		int t11 = getIntegerValue("KEY_TARGET_JOINT_11", 0);
		if (t11 < 0) t11 += 65536;
		int t12 = getIntegerValue("KEY_TARGET_JOINT_12", 0);
		if (t12 < 0) t12 += 65536;
				
		// Joint Type
		writer.appendLine("count = 0");
		writer.appendLine("while True:");
		if (getJointOrLoad()) {
			// In load mode only the load index goes to register 71. In joint mode the twelve
			// unsigned targets are written as one array starting at register 72.
			writer.appendLine(String.format("if %s.write(\"RO\",71,[%d]):", xmlrpc, getIntegerValue("KEY_INTEGER_LOAD", 1)));
		} else {
			writer.appendLine(String.format("if %s.write(\"RO\",72,[%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d]):",
					xmlrpc,
					t1,t2,t3,t4,t5,t6,t7,t8,t9,t10,t11,t12));
		}
		
		writer.appendLine("sleep(0.02)");
		writer.appendLine("break");
		// 예외상황처리
		writer.appendLine("end");
	    writer.appendLine("if count > 50:");
	    writer.appendLine("popup(\"count is over!\",title=\"Warning\",warning=True,blocking=True)");
	    writer.appendLine("break");
	    writer.appendLine("end");
	    writer.appendLine("count = count + 1");
	    writer.appendLine("sleep(0.02)");
		writer.appendLine("end");
	}
	
	public void updatePreview() {	
		// Not updates while View is closed.
        if (!isOpen) return;
        
        // warningBox is shown while the installation is not defined, and warningBox2 while teach
        // mode is on.
        view.warningBox.setVisible(!getInstallation().isDefined());
		view.warningBox2.setVisible(getInstallation().isTeachMode);
        
		view.setMode(getJointOrLoad());
		view.setAdvancedVisible(getBooleanValue(KEY_BOOLEAN_ADVANCED, false));
		
		boolean flag_step = getBooleanValue(KEY_BOOLEAN_STEP, false);
		int step = getIntegerValue("KEY_INTEGER_STEP", 1);		
		view.setStepValue(flag_step, step);
		
		// set target features
		String[] tValues = {"","","","","","","","","","","",""};
		// stored values are in tenths of a degree
		for (int i=0; i<12; i++) {
			String tmpKey = String.format("KEY_TARGET_JOINT_%d",i+1);
			// Locale.US forces a dot as the decimal separator; for example, a stored -905 is shown
			// as "-90.5".
			tValues[i] = String.format(Locale.US, "%.1f", getIntegerValue(tmpKey, 0)*0.1 );
		}
		view.setTargetValue(tValues);
		
		// set load value
		view.setLoadValue(getIntegerValue("KEY_INTEGER_LOAD", 1));
		

		// action 
		String str1;
		// Both action strings end up as HTML in taskLb: the twelve joint values in bold, or the
		// load index in bold.
		if (getJointOrLoad() == false) {
			str1 = String.format("%s: [<b>%s,%s,%s,%s, %s,%s,%s,%s, %s,%s,%s,%s</b>]",
					helper.getText("JOINT_RB_0"),
					tValues[0],tValues[1],tValues[2],tValues[3],
					tValues[4],tValues[5],tValues[6],tValues[7],
					tValues[8],tValues[9],tValues[10],tValues[11]
					);
		} else {
			str1 = String.format("%s: <b>%d</b>",
					helper.getText("JOINT_RB_2"),
					getIntegerValue("KEY_INTEGER_LOAD", 1)); 	
		}
		
		String str2;
		if (flag_step == true) {				
			// The localized TASK_STEP_FORMAT text is used as a format string and must hold one
			// integer placeholder for the step.
			str2 = String.format(helper.getText("TASK_STEP_FORMAT"),step);				
		} else {
			str2 = helper.getText("TASK_STEP");
		}
		
		view.taskLb.setText(String.format("<html>[Action]<br>%s<br>%s</html>",str1,str2));
		
	}
	
	public boolean getBooleanValue(String key, boolean _default) {
		return model.get(key, _default);
	}

	public void setBooleanValue(String key, boolean input) {
		// Returns early when the stored value already equals input. The default is !input, so a
		// missing key counts as different and is written. This avoids empty undo entries and
		// needless refreshes.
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
	
	public void setIntegerValue(String key, int input ) {
		undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(key, input);
                // Values above 32767 are stored as signed 16-bit numbers; for example, 40000 is
                // stored as -25536, while 1800 or a negative value is kept as it is.
                if (input > 32767) model.set(key, input - 65536); /*    make it signed    */
                else model.set(key, input);
            }
        });
		updatePreview();
	}
	
	/**
	 * Both arrays need at least twelve entries. All twelve writes form a single undo record, so
	 * one undo restores the whole joint set.
	 */
	public void setIntegerArrayValue(final String[] key, final int[] input) {
		undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
            	for(int i=0; i<12; i++) {
            		model.set(key[i], input[i]);
                    // Register values arrive unsigned, so 65535 is stored as -1, and
                    // generateScript turns it back into 65535.
                    if (input[i] > 32767) model.set(key[i], input[i] - 65536); /*    make it signed    */
                    else model.set(key[i], input[i]);
            	}
            }
        });
		updatePreview();
	}
	
	public String getStringValue(String key, String _default) {
		return model.get(key, _default);
	}
	
	public void setStringValue(String key, String input) {
		// Unlike setBooleanValue, this records a change even when the value is unchanged.
		undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
            	model.set(key, input);                
            }
        });
		updatePreview();
	}
	
	/**
	 * 	In this function, Callara-daemon return "answer" when has been this job.
	 * 	If you don't receive "answer", client resends this function request to Callara-daemon every twenty milliseconds
	 * 
	 * @param isActive 	To set active teaching mode, use true.
	 */
	public void setActiveTeachingMode(boolean isActive) {
		//DO#2 => 1
		try {
			// When initModbus is -1 the method returns without writing anything and without a
			// message.
			int initModbus = getInstallation().initModbus;
			
			if (initModbus == -1) return;

        	XmlRpcMyDaemonInterface xmlRpcDaemonInterface = getInstallation().getXmlRpcDaemonInterface();
	        int count = 0;
	        while (true) {
	        	// Writes 1 or 0 to DO 2, with up to 52 attempts 20 ms apart, on the calling
	        	// thread.
	        	if (xmlRpcDaemonInterface.write("DO", 2, new ArrayList<Integer>(Arrays.asList(isActive ? 1 : 0)))) break; 
	        	
	        	if (count++ > 50) {
	        		System.out.println("count is over");
	        		toastMessage("Message", helper.getText("TOAST_FAIL"));
	        		return;
	        	}
	        	Thread.sleep(20);	// 20ms
	        }
	        
	        // The installation's teach flag changes only after the write has succeeded; isDefined
	        // and warningBox2 read this flag.
	        getInstallation().isTeachMode = isActive;
	        
		} catch (Exception e) {
			// Any exception, including an interrupted sleep, shows the failure popup and leaves
			// the teach flag unchanged.
			toastMessage("Message", helper.getText("TOAST_FAIL"));
			System.out.println(e.getMessage());
        }
	}
	
	/**
	 * On teaching mode,
	 * send the value of textField on teach pendant to callara daemon and then execute quickly
	 * 
	 * @param inputTf
	 */
	public void onSaveClick(JTextField inputTf) {
		String inputStr = inputTf.getText();
		if (inputStr.isEmpty()) {
			toastMessage("Message", helper.getText("TOAST_EMPTY"));
			return;
		}
		// Non-numeric text is reported with a failure message before any register is written.
		int input;
		try {
			// Integer.valueOf accepts an optional sign, so "-5" is accepted and "5.0" falls into
			// the failure branch.
			input = Integer.valueOf(inputStr);
		} catch (NumberFormatException e) {
			toastMessage("Message", helper.getText("TOAST_FAIL"));
			return;
		}
		
		int initModbus = getInstallation().initModbus;
		
		if (initModbus == -1) return;
    	
    	try {
        	XmlRpcMyDaemonInterface xmlRpcDaemonInterface = getInstallation().getXmlRpcDaemonInterface();
        	// The daemon must report exactly three coils; coils[2] selects the target register, 70
        	// when it is 1 and 108 otherwise.
        	int[] coils = xmlRpcDaemonInterface.getCoils();
        	if (coils.length != 3) {
        		toastMessage("Message", helper.getText("TOAST_FAIL"));
        		return;
        	}
        	int count = 0;
        	while (true)
        	{
        		if(xmlRpcDaemonInterface.write("RO", coils[2] == 1 ? 70 : 108,new ArrayList<Integer>(Arrays.asList(input)))) break;
    	        if (count++ > 50) {
    	        		System.out.println("count is over");
    	        		toastMessage("Message", helper.getText("TOAST_FAIL"));
    	        		return;
    	        }
    	        Thread.sleep(20);	// 20ms
        	}
        	
	        // The value register is written first; after a 20 ms pause DO 3 is set to 1. Each of
	        // the two loops has its own budget of 52 attempts.
	        Thread.sleep(20);
	        count = 0;
	        while (true)
        	{
        		if(xmlRpcDaemonInterface.write("DO", 3,new ArrayList<Integer>(Arrays.asList(1)))) break;
    	        if (count++ > 50) {
    	        		System.out.println("count is over");
    	        		toastMessage("Message", helper.getText("TOAST_FAIL"));
    	        		return;
    	        }
    	        Thread.sleep(20);	// 20ms
        	}
	        
	        // The field is cleared and the completion popup is shown only after both writes have
	        // succeeded.
	        inputTf.setText("");
	        toastMessage("Message", helper.getText("TOAST_COMPLETE"));
    	} catch (Exception e) {
        	toastMessage("Message", helper.getText("TOAST_FAIL"));
			System.out.println(e.getMessage());
        }		
	}
	
	/**
	 * When you click the icon, you get TARGET position
	 */
	public void onGetTargetClick() {
		int initModbus = getInstallation().initModbus;
		
		if (initModbus == -1) return;
    	try {
        	XmlRpcMyDaemonInterface xmlRpcDaemonInterface = getInstallation().getXmlRpcDaemonInterface();
        	// The holding register array needs at least 84 entries; a shorter array throws inside
        	// the try, which leads to the failure popup.
        	int[] holdingRegisters = xmlRpcDaemonInterface.getHoldingReg();
			
        	String[] keys = {	"KEY_TARGET_JOINT_1","KEY_TARGET_JOINT_2", "KEY_TARGET_JOINT_3","KEY_TARGET_JOINT_4",
        						"KEY_TARGET_JOINT_5","KEY_TARGET_JOINT_6", "KEY_TARGET_JOINT_7","KEY_TARGET_JOINT_8",
        						"KEY_TARGET_JOINT_9","KEY_TARGET_JOINT_10","KEY_TARGET_JOINT_11","KEY_TARGET_JOINT_12"};
			// Holding registers 72 to 83 map to joints 1 to 12. The array needs at least 84
			// entries; otherwise the failure message is shown and nothing is stored.
			int[] values = {	holdingRegisters[72],holdingRegisters[73],holdingRegisters[74],holdingRegisters[75],
								holdingRegisters[76],holdingRegisters[77],holdingRegisters[78],holdingRegisters[79],
								holdingRegisters[80],holdingRegisters[81],holdingRegisters[82],holdingRegisters[83]};
			setIntegerArrayValue(keys, values);
			updatePreview();
        } catch (Exception e) {
			toastMessage("Message", helper.getText("TOAST_FAIL"));
			System.out.println(e.getMessage());
        }
	}
	
	
	public void onGetCurrentClick() {
		int initModbus = getInstallation().initModbus;
		
		if (initModbus == -1) return;
    	try {
        	XmlRpcMyDaemonInterface xmlRpcDaemonInterface = getInstallation().getXmlRpcDaemonInterface();
        	// Input registers 2 to 13 map to joints 1 to 12. An array with fewer than 14 entries
        	// throws, leading to the failure popup, and nothing is stored.
        	int[] inputRegisters = xmlRpcDaemonInterface.getInputReg();
			
        	String[] keys = {	"KEY_TARGET_JOINT_1","KEY_TARGET_JOINT_2", "KEY_TARGET_JOINT_3","KEY_TARGET_JOINT_4",
        						"KEY_TARGET_JOINT_5","KEY_TARGET_JOINT_6", "KEY_TARGET_JOINT_7","KEY_TARGET_JOINT_8",
        						"KEY_TARGET_JOINT_9","KEY_TARGET_JOINT_10","KEY_TARGET_JOINT_11","KEY_TARGET_JOINT_12"};
			int[] values = {	inputRegisters[2],inputRegisters[3],inputRegisters[4],inputRegisters[5],
								inputRegisters[6],inputRegisters[7],inputRegisters[8],inputRegisters[9],
								inputRegisters[10],inputRegisters[11],inputRegisters[12],inputRegisters[13]};
			setIntegerArrayValue(keys, values);
			updatePreview();
        } catch (Exception e) {
			toastMessage("Message", helper.getText("TOAST_FAIL"));
			System.out.println(e.getMessage());
        }
	}
	
	/**
	 * 	In this function, Callara-daemon return "answer" when has been this job.
	 * 	If you don't receive "answer", client resends this function request to Callara-daemon every twenty milliseconds
	 * 
	 */
	public void onSetClick() {
		try		
		{
			int initModbus = getInstallation().initModbus;
			if (initModbus == -1) return;
			
			// Sends the same sequence as generateScript, but at once from Java on the calling
			// thread, which can block for about a second per retry loop.
			boolean flag_step = getBooleanValue(KEY_BOOLEAN_STEP, false);
			int step = getIntegerValue("KEY_INTEGER_STEP", 1);

			int loadIndex = getIntegerValue("KEY_INTEGER_LOAD", 1);
			
			int p1 = getIntegerValue("KEY_TARGET_JOINT_1", 0);
			if (p1 < 0) p1 += 65536;
			int p2 = getIntegerValue("KEY_TARGET_JOINT_2", 0);
			if (p2 < 0) p2 += 65536;
			int p3 = getIntegerValue("KEY_TARGET_JOINT_3", 0);
			if (p3 < 0) p3 += 65536;
			int p4 = getIntegerValue("KEY_TARGET_JOINT_4", 0);
			if (p4 < 0) p4 += 65536;
			int p5 = getIntegerValue("KEY_TARGET_JOINT_5", 0);
			if (p5 < 0) p5 += 65536;
			int p6 = getIntegerValue("KEY_TARGET_JOINT_6", 0);
			if (p6 < 0) p6 += 65536;
			int p7 = getIntegerValue("KEY_TARGET_JOINT_7", 0);
			if (p7 < 0) p7 += 65536;
			int p8 = getIntegerValue("KEY_TARGET_JOINT_8", 0);
			if (p8 < 0) p8 += 65536;
			int p9 = getIntegerValue("KEY_TARGET_JOINT_9", 0);
			if (p9 < 0) p9 += 65536;
			int p10 = getIntegerValue("KEY_TARGET_JOINT_10", 0);
			if (p10 < 0) p10 += 65536;
			int p11 = getIntegerValue("KEY_TARGET_JOINT_11", 0);
			if (p11 < 0) p11 += 65536;
			int p12 = getIntegerValue("KEY_TARGET_JOINT_12", 0);
			if (p12 < 0) p12 += 65536;
			
        	XmlRpcMyDaemonInterface xmlRpcDaemonInterface = getInstallation().getXmlRpcDaemonInterface();
        	int count = 0;
        	if (flag_step) {
		        while (true) {
		        	if (xmlRpcDaemonInterface.write("RO", 64, new ArrayList<Integer>(Arrays.asList(step)))) break; 
		        	
		        	if (count++ > 50) {
		        		System.out.println("count is over");
		        		toastMessage("Message", helper.getText("TOAST_FAIL"));
		        		return;
		        	}
		        	Thread.sleep(20);	// 20ms
		        }			        		
		        // Resetting the counter gives the command loop its own budget of 52 attempts after
		        // the step write.
		        count = 0;
	        }

        	while (true) 
        	{
        		// mode: true = load, mode: false = set_joint
				if (getJointOrLoad()) {
					if (xmlRpcDaemonInterface.write("RO", 71, new ArrayList<Integer>(Arrays.asList(loadIndex)))) break;
				} else {
					if (xmlRpcDaemonInterface.write("RO", 72, new ArrayList<Integer>(Arrays.asList(p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12)))) break;
				}
    	        if (count++ > 50) {
    	        		System.out.println("count is over");
    	        		toastMessage("Message", helper.getText("TOAST_FAIL"));
    	        		return;
    	        }
    	        Thread.sleep(20);	// 20ms
        	}
		} catch(Exception e)
		{
			toastMessage("Message", helper.getText("TOAST_FAIL"));
			System.out.println(e.getMessage());
		}

	}
	
	public KeyboardNumberInput<Double> getKeyboardGainInput() {
        KeyboardNumberInput<Double> keyboard = keyboardInputFactory.createDoubleKeypadInput();
        // Input is in degrees and is limited to -180.0 to 180.0.
        keyboard.setErrorValidator(inputValidationFactory.createDoubleRangeValidator(-180.0, 180.0));
        return keyboard;
    }
	
	public KeyboardInputCallback<Double> getCallbackForGainInput(final String key) {
	    return new KeyboardInputCallback<Double>() {
	        @Override
	        public void onOk(Double value) {
	            // The value is stored in tenths of a degree; the cast drops the remainder toward
	            // zero, so 45.67 becomes 456 (shown as "45.6") and -45.67 becomes -456.
	            setIntegerValue(key, (int)(value*10));
	            updatePreview();
	        }
	    };
	}

	public KeyboardNumberInput<Integer> getKeyboardStepInput() {
        KeyboardNumberInput<Integer> keyboard = keyboardInputFactory.createPositiveIntegerKeypadInput();
        // Step numbers are limited to 1 to 3000.
        keyboard.setErrorValidator(inputValidationFactory.createIntegerRangeValidator(1, 3000));
        return keyboard;
    }
	
	public KeyboardNumberInput<Integer> getKeyboardSlotInput() {
        KeyboardNumberInput<Integer> keyboard = keyboardInputFactory.createPositiveIntegerKeypadInput();
        // Accepted values are limited to 1 to 30.
        keyboard.setErrorValidator(inputValidationFactory.createIntegerRangeValidator(1, 30));
        return keyboard;
    }
	
	private DeltoInstallationNodeContribution getInstallation() {
    	// The installation node is looked up on every call, so its current flags and daemon
    	// interface are always used.
    	return (DeltoInstallationNodeContribution) apiProvider.getProgramAPI().getInstallationNode(DeltoInstallationNodeContribution.class);
    }
	
	private void sendScript(String command) {
		// The command is wrapped in a URScript secondary program, which the controller runs
		// without stopping the main program.
		String script = "sec customScript():\n " + command + "\nend\n";
  
	   try {
	        // Port 30002 on the local controller accepts raw script text.
	        Socket socket = new Socket("127.0.0.1", 30002);
	        try {
	        if (socket.isConnected())
	        {
	            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
	            out.write(script.getBytes("US-ASCII"));
	            out.flush();
	            out.close();
	        }
	        } finally {
	        // The socket is closed in finally, whether or not the write succeeded.
	        socket.close();
	        }
	    } catch (IOException e) {
	        	// I/O failures are only printed; the caller does not learn that the popup was not
	        	// shown.
	        	System.out.println(e);
	    }
		
	}

}
