/*
 * Backs a program node that keeps target values and speeds for 18 joints in the node's data model
 * and moves them to and from a 40-register output block starting at register 7 through the
 * installation node. Every setter records its model change with the undo manager and then calls
 * updatePreview to push the stored values into the view. While the view is open, a once-a-second
 * timer also posts updatePreview to the Swing event thread, and the isOpen flag stops refreshes
 * after closeView. The button handlers talk to the device at once, while generateScript emits the
 * same 40-value write into the program script.
 */
package com.callara.urcap.dg4f.impl.node;

import com.callara.urcap.dg4f.impl.LocalizationHelper;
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

//////////////////////////////////////////////////////////////////////////////////
//  void openView()		: called when a new node added in program tree
//  void closeView()	: called when the user changes program tree, not selected
//  boolean isDefined() : using isTeachMode, onSystemControl, installation.initModbus
//////////////////////////////////////////////////////////////////////////////////

public class DeltoProgramJointNodeContribution implements ProgramNodeContribution {

	private final ProgramAPIProvider apiProvider;
	private final DeltoProgramJointNodeView view;
	private final DataModel model;
	/**
	 * Created anew on every openView and cancelled in closeView; it is a daemon timer, so it does
	 * not keep the JVM alive on its own.
	 */
	private Timer uiTimer;
	/**
	 * Set by openView and cleared by closeView; updatePreview checks it because a tick already
	 * posted with invokeLater can still run after the timer is cancelled.
	 */
	private boolean isOpen = false;

	public KeyboardInputFactory keyboardInputFactory;
	public final InputValidationFactory inputValidationFactory;
	private final UndoRedoManager undoRedoManager;

	/**
	 * Model key for whether the advanced section is shown; closeView stores false so each opening
	 * starts with the section hidden.
	 */
	private static final String KEY_BOOLEAN_ADVANCED = "KEY_BOOLEAN_ADVANCED";

	/**
	 * Supplies localized text for toasts and for the popup in the generated script, using the JVM
	 * default locale read once at construction.
	 */
	private LocalizationHelper helper;
	
	public DeltoProgramJointNodeContribution(ProgramAPIProvider apiProvider, 
			DeltoProgramJointNodeView view, DataModel model) {
		
		this.apiProvider = apiProvider;
		// The input factories are fetched once here and kept public; the undo manager fetched next
		// wraps every model write made by the setters below.
		this.keyboardInputFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
		this.inputValidationFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getInputValidationFactory();
		this.undoRedoManager = apiProvider.getProgramAPI().getUndoRedoManager();
		
		this.view = view;
		this.model = model;
		helper = new LocalizationHelper(Locale.getDefault());
	}

	@Override
	public void openView() {
  		// isOpen must be true before the first tick, which runs immediately because the delay is
  		// 0; otherwise updatePreview would return without drawing.
  		isOpen = true;
  		view.isOn = false;

		// The timer thread only schedules; the refresh itself is posted to the Swing event thread
		// because updatePreview changes view components.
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
		}, 0, 1000); // every 1000ms
	}
	@Override
	public void closeView() {
  		isOpen = false;
  		view.isOn = false;
		uiTimer.cancel();
		// Goes through setBooleanValue, so it records an undo step only when the flag is stored as
		// true or was never stored; its updatePreview call returns at once because isOpen is
		// already false.
		setBooleanValue(KEY_BOOLEAN_ADVANCED, false);
  }

	@Override
	public String getTitle() {
		return "DG-4F: Set Joint";
	}

	@Override
	public boolean isDefined() {
		// Checks run in this order: installation defined, not in teach mode, on system control,
		// and an initModbus of zero or more; any failed check reports the node as undefined.
		if (getInstallation().isDefined()==false) return false;
	    if (getInstallation().isTeachMode==true) return false;
		if (getInstallation().onSystemControl==false) return false;
		if (getInstallation().initModbus<0) return false;
		
		return true;
	}

	@Override
	public void generateScript(ScriptWriter writer) {
		// Name of the script variable on which the generated line calls write; the installation
		// node provides it.
		String xmlrpc = getInstallation().getXMLRPCVariable();
		
		// negative joint values are sent as unsigned 16-bit register values
		int t1 = getIntegerValue("KEY_TARGET_JOINT_1", 0);
		// Example: a stored -150 becomes -150 + 65536 = 65386, while values from 0 to 32767 pass
		// unchanged.
		if (t1 < 0) t1 = t1 + 0x10000;
		int t2 = getIntegerValue("KEY_TARGET_JOINT_2", 0);
		if (t2 < 0) t2 = t2 + 0x10000;
		int t3 = getIntegerValue("KEY_TARGET_JOINT_3", 0);
		if (t3 < 0) t3 = t3 + 0x10000;
		int t4 = getIntegerValue("KEY_TARGET_JOINT_4", 0);
		if (t4 < 0) t4 = t4 + 0x10000;
		int t5 = getIntegerValue("KEY_TARGET_JOINT_5", 0);
		if (t5 < 0) t5 = t5 + 0x10000;
		int t6 = getIntegerValue("KEY_TARGET_JOINT_6", 0);
		if (t6 < 0) t6 = t6 + 0x10000;
		int t7 = getIntegerValue("KEY_TARGET_JOINT_7", 0);
		if (t7 < 0) t7 = t7 + 0x10000;
		int t8 = getIntegerValue("KEY_TARGET_JOINT_8", 0);
		if (t8 < 0) t8 = t8 + 0x10000;
		int t9 = getIntegerValue("KEY_TARGET_JOINT_9", 0);
		if (t9 < 0) t9 = t9 + 0x10000;
		int t10 = getIntegerValue("KEY_TARGET_JOINT_10", 0);
		if (t10 < 0) t10 = t10 + 0x10000;
		int t11 = getIntegerValue("KEY_TARGET_JOINT_11", 0);
		if (t11 < 0) t11 = t11 + 0x10000;
		int t12 = getIntegerValue("KEY_TARGET_JOINT_12", 0);
		if (t12 < 0) t12 = t12 + 0x10000;
		int t13 = getIntegerValue("KEY_TARGET_JOINT_13", 0);
		if (t13 < 0) t13 = t13 + 0x10000;
		int t14 = getIntegerValue("KEY_TARGET_JOINT_14", 0);
		if (t14 < 0) t14 = t14 + 0x10000;
		int t15 = getIntegerValue("KEY_TARGET_JOINT_15", 0);
		if (t15 < 0) t15 = t15 + 0x10000;
		int t16 = getIntegerValue("KEY_TARGET_JOINT_16", 0);
		if (t16 < 0) t16 = t16 + 0x10000;
		int t17 = getIntegerValue("KEY_TARGET_JOINT_17", 0);
		if (t17 < 0) t17 = t17 + 0x10000;
		int t18 = getIntegerValue("KEY_TARGET_JOINT_18", 0);
		if (t18 < 0) t18 = t18 + 0x10000;
		// Speeds are read without conversion and default to 300 when the key was never stored.
		int s1 = getIntegerValue("KEY_TARGET_SPEED_1", 300);
		int s2 = getIntegerValue("KEY_TARGET_SPEED_2", 300);
		int s3 = getIntegerValue("KEY_TARGET_SPEED_3", 300);
		int s4 = getIntegerValue("KEY_TARGET_SPEED_4", 300);
		int s5 = getIntegerValue("KEY_TARGET_SPEED_5", 300);
		int s6 = getIntegerValue("KEY_TARGET_SPEED_6", 300);
		int s7 = getIntegerValue("KEY_TARGET_SPEED_7", 300);
		int s8 = getIntegerValue("KEY_TARGET_SPEED_8", 300);
		int s9 = getIntegerValue("KEY_TARGET_SPEED_9", 300);
		int s10 = getIntegerValue("KEY_TARGET_SPEED_10", 300);
		int s11 = getIntegerValue("KEY_TARGET_SPEED_11", 300);
		int s12 = getIntegerValue("KEY_TARGET_SPEED_12", 300);
		int s13 = getIntegerValue("KEY_TARGET_SPEED_13", 300);
		int s14 = getIntegerValue("KEY_TARGET_SPEED_14", 300);
		int s15 = getIntegerValue("KEY_TARGET_SPEED_15", 300);
		int s16 = getIntegerValue("KEY_TARGET_SPEED_16", 300);
		int s17 = getIntegerValue("KEY_TARGET_SPEED_17", 300);
		int s18 = getIntegerValue("KEY_TARGET_SPEED_18", 300);
		// Sends 40 values starting at output register 7: joints 1-18, two zeros, speeds 1-18, two
		// zeros. Speed 1 therefore lands at register 27; onGetTargetClick reads the same layout
		// back and onGetCurrentClick reads speeds from 27.
		writer.appendLine(String.format("if %s.write(\"RO\",7,[%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,"
				+ "%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d]) != True:",
				xmlrpc, t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13, t14, t15, t16, t17, t18,
				0, 0, s1, s2, s3, s4, s5, s6, s7, s8, s9, s10, s11, s12, s13, s14, s15, s16, s17, s18, 0, 0));
		
		// Runs only inside the if, so the blocking warning popup appears when the write does not
		// return True; its text is fixed when the script is generated, in the default locale.
		writer.appendLine("popup(\""+helper.getText("TOAST_FAIL")+"\",title=\"Warning\",warning=True,blocking=True)");
		writer.appendLine("end");
	}
	
	public void updatePreview() {
		// Skips all work once the view is closed, including ticks queued before the timer was
		// cancelled and refreshes triggered by setter calls.
		if(isOpen==false) return;
		view.setDegreeOrSpeed();

		// The first warning box shows when the installation is not defined; otherwise the second
		// shows when teach mode is on or system control is off, matching two of the isDefined
		// checks.
		if (getInstallation().isDefined()==false) {
			view.warningBox.setVisible(true);
			view.warningBox2.setVisible(false);
		}
		else {
			view.warningBox.setVisible(false);
			view.warningBox2.setVisible(getInstallation().isTeachMode || !getInstallation().onSystemControl);
		}

		view.setAdvancedVisible(getBooleanValue(KEY_BOOLEAN_ADVANCED, false));

		// The arrays hold 20 entries, but generateScript, onSetClick and the read handlers only
		// use keys 1-18, so entries 19 and 20 show the defaults 0.0 and 300 unless the model holds
		// those keys.
		String[] tJoint = new String[20];
		String[] tSpeed = new String[20];
		for (int i=0; i<20; i++) {
			String tmpKey = String.format("KEY_TARGET_JOINT_%d", i+1);
			// Locale.US forces a dot as the decimal separator; for example, a stored -125 shows as
			// -12.5 and 905 as 90.5.
			tJoint[i] = String.format(Locale.US, "%.1f", getIntegerValue(tmpKey, 0) * 0.1);
			String tmpKey2 = String.format("KEY_TARGET_SPEED_%d", i+1);
			tSpeed[i] = String.format("%d", getIntegerValue(tmpKey2, 300));
		}
		view.setTargetValue(tJoint, tSpeed);
	}


	public boolean getBooleanValue(String key, boolean _default) {
		return model.get(key, _default);
	}
	public void setBooleanValue(String key, final boolean input) {
		// The default is the opposite of input, so an absent key always counts as a change and
		// gets written; an equal stored value returns without an undo step or refresh.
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
	 * Returns the stored signed value; generateScript and onSetClick add 65536 to negatives before
	 * sending.
	 */
	public int getIntegerValue(String key, int _default) {
		return model.get(key, _default);
	}
	public void setIntegerValue(String key, final int input) {
		// No range check is made: the stored result is input when input is at most 32767, else
		// input - 65536, so 65386 becomes -150 and 40000 becomes -25536; anything above 98303 or
		// below -32768 stays outside the signed 16-bit range.
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				model.set(key, input);
				// store register values as signed 16-bit
				if (input > 32767) model.set(key, input - 65536);
				else model.set(key, input);
			}
		});
		// Refreshes after the change so an open view shows the stored, possibly converted value at
		// once rather than on the next tick.
		updatePreview();
	}
	public void setIntegerArrayValue(String[] key, final int[] input) {
		// Every key is set inside one recordChanges call; input must have at least key.length
		// entries, and each value gets the same fold above 32767 as in setIntegerValue.
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				for (int i = 0; i < key.length; i++) {
					model.set(key[i], input[i]);
					if (input[i] > 32767) model.set(key[i], input[i] - 65536);
					else model.set(key[i], input[i]);
				}
			}
		});
		updatePreview();
	}
	
	public String getStringValue(String key, String _default) {
		return model.get(key, _default);
	}
	public void setStringValue(String key, final String input) {
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				model.set(key, input);
			}
		});
		updatePreview();
	}

	/////////////////////////////////////////////
	// Press Functions
	/////////////////////////////////////////////
	public void setActiveTeachingMode(boolean isActive) {
		boolean result = true;
		try {
			int initModbus = getInstallation().initModbus;
			// Only -1 stops the method here, without a write or toast, whereas isDefined rejects
			// every negative value.
			if (initModbus == -1) return;

			if (isActive == true) {
				// Writes a single value to output register 2, 1 to enable and 0 to disable; only
				// enabling shows a toast, and only when write returns true.
				result = getInstallation().write("RO", 2, new ArrayList<Integer>(Arrays.asList(1)));
		
				if (result == true) {
					getInstallation().toastMessage("Message", helper.getText("TOAST_TEACH"), 0);
				}
			}
			else {
				result = getInstallation().write("RO", 2, new ArrayList<Integer>(Arrays.asList(0)));
			}
		}
		catch (Exception ex) {
			// Exceptions are printed to standard output only; no toast is shown.
			System.out.println(ex.getMessage());
		}
	}

	public void onWriteClick() {
		boolean result = true;
		try {
			int initModbus = getInstallation().initModbus;
			if (initModbus == -1) return;
	
			// Writes 0 and 1 to output registers 0 and 1 in one call; the toast appears only when
			// write returns true.
			result = getInstallation().write("RO", 0, new ArrayList<Integer>(Arrays.asList(0, 1)));

			if (result == true) {
				getInstallation().toastMessage("Message", helper.getText("TOAST_EEPROM"), 0);
			}
		}
		catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
	}

	public void onSaveClick(JTextField inputTf, int mode) {
		String inputStr = inputTf.getText();
		// Checks run in this order: empty text, then parsing, then initModbus, so input feedback
		// appears even when initModbus is -1.
		if (inputStr.isEmpty()) {
			getInstallation().toastMessage("Message", helper.getText("TOAST_EMPTY"), 1);
			return;
		}
		
		int input;
		try {
			// Integer.valueOf accepts a sign, so for example -5 is sent as is; unlike the joint
			// writes, no 65536 offset is added here.
			input = Integer.valueOf(inputStr);
		}
		catch (NumberFormatException ex) {
			getInstallation().toastMessage("Message", helper.getText("TOAST_FAIL"), 2);
			return;
		}
		int initModbus = getInstallation().initModbus;
		if (initModbus == -1) return;

		boolean result = true;
		try {
			int address = 5;
			// Mode 0 selects output register 6; any other mode selects register 5.
			if (mode == 0) address = 6;

			result = getInstallation().write("RO", address, new ArrayList<Integer>(Arrays.asList(input)));

			if (result == true) {
				// Cleared only after a successful write, so a failed write keeps the typed value.
				inputTf.setText(""); // clear field
				getInstallation().toastMessage("Message", helper.getText("TOAST_PRESS"), 0);
			}
		}
		catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
	}

	public void onGetTargetClick() {
		int initModbus = getInstallation().initModbus;
		if (initModbus == -1) return;

		try {
			// Reads back the 40-register block that generateScript and onSetClick write; indices
			// 18-19 and 38-39 are the zero padding and are not stored.
			int[] holdingRegisters = getInstallation().getXmlRpcDaemonInterface().read("RO", 7, 40); // read only target_xx
			String[] keys = {"KEY_TARGET_JOINT_1","KEY_TARGET_JOINT_2","KEY_TARGET_JOINT_3","KEY_TARGET_JOINT_4","KEY_TARGET_JOINT_5","KEY_TARGET_JOINT_6","KEY_TARGET_JOINT_7","KEY_TARGET_JOINT_8","KEY_TARGET_JOINT_9",
							"KEY_TARGET_JOINT_10","KEY_TARGET_JOINT_11","KEY_TARGET_JOINT_12","KEY_TARGET_JOINT_13","KEY_TARGET_JOINT_14","KEY_TARGET_JOINT_15","KEY_TARGET_JOINT_16","KEY_TARGET_JOINT_17","KEY_TARGET_JOINT_18",
							"KEY_TARGET_SPEED_1","KEY_TARGET_SPEED_2","KEY_TARGET_SPEED_3","KEY_TARGET_SPEED_4","KEY_TARGET_SPEED_5","KEY_TARGET_SPEED_6",
							"KEY_TARGET_SPEED_7","KEY_TARGET_SPEED_8","KEY_TARGET_SPEED_9","KEY_TARGET_SPEED_10","KEY_TARGET_SPEED_11","KEY_TARGET_SPEED_12",
							"KEY_TARGET_SPEED_13","KEY_TARGET_SPEED_14","KEY_TARGET_SPEED_15","KEY_TARGET_SPEED_16","KEY_TARGET_SPEED_17","KEY_TARGET_SPEED_18"};
			// Indices 0-17 go to the joint keys and 20-37 to the speed keys in key order, so keys
			// and values both have 36 entries; setIntegerArrayValue folds values above 32767 to
			// negatives.
			int[] values = {holdingRegisters[0],holdingRegisters[1],holdingRegisters[2],holdingRegisters[3],holdingRegisters[4],holdingRegisters[5],holdingRegisters[6],holdingRegisters[7],holdingRegisters[8],
					holdingRegisters[9],holdingRegisters[10],holdingRegisters[11],holdingRegisters[12],holdingRegisters[13],holdingRegisters[14],holdingRegisters[15],holdingRegisters[16],holdingRegisters[17],
					holdingRegisters[20],holdingRegisters[21],holdingRegisters[22],holdingRegisters[23],holdingRegisters[24],holdingRegisters[25],holdingRegisters[26],holdingRegisters[27],holdingRegisters[28],holdingRegisters[29],
					holdingRegisters[30],holdingRegisters[31],holdingRegisters[32],holdingRegisters[33],holdingRegisters[34],holdingRegisters[35],holdingRegisters[36],holdingRegisters[37]};
	
			setIntegerArrayValue(keys, values);

			updatePreview();
		}
		catch (Exception ex) {
			System.out.println(ex.getMessage());
			// Read and indexing errors happen before setIntegerArrayValue, so on failure the model
			// is left unchanged and only the fail toast appears.
			getInstallation().toastMessage("Message", helper.getText("TOAST_FAIL"), 2);
		}
	}
	
	public void onGetCurrentClick() {
		int initModbus = getInstallation().initModbus;
		if (initModbus == -1) return;

		try {
			// Register 27 is where speed 1 sits in the block written from register 7, so these 20
			// registers cover speeds 1-18 plus the two trailing zeros.
			int[] holdingRegisters = getInstallation().getXmlRpcDaemonInterface().read("RO", 27, 20); // read only target speeds
			// Input registers from 6 supply the current joint readings; the first 18 replace the
			// joint targets, while the speeds keep their target values.
			int[] inputRegisters = getInstallation().getXmlRpcDaemonInterface().read("RI", 6, 20); // read only current_xx
			
			String[] keys = {"KEY_TARGET_JOINT_1","KEY_TARGET_JOINT_2","KEY_TARGET_JOINT_3","KEY_TARGET_JOINT_4","KEY_TARGET_JOINT_5","KEY_TARGET_JOINT_6","KEY_TARGET_JOINT_7","KEY_TARGET_JOINT_8","KEY_TARGET_JOINT_9",
							"KEY_TARGET_JOINT_10","KEY_TARGET_JOINT_11","KEY_TARGET_JOINT_12","KEY_TARGET_JOINT_13","KEY_TARGET_JOINT_14","KEY_TARGET_JOINT_15","KEY_TARGET_JOINT_16","KEY_TARGET_JOINT_17","KEY_TARGET_JOINT_18",
							"KEY_TARGET_SPEED_1","KEY_TARGET_SPEED_2","KEY_TARGET_SPEED_3","KEY_TARGET_SPEED_4","KEY_TARGET_SPEED_5","KEY_TARGET_SPEED_6",
							"KEY_TARGET_SPEED_7","KEY_TARGET_SPEED_8","KEY_TARGET_SPEED_9","KEY_TARGET_SPEED_10","KEY_TARGET_SPEED_11","KEY_TARGET_SPEED_12",
							"KEY_TARGET_SPEED_13","KEY_TARGET_SPEED_14","KEY_TARGET_SPEED_15","KEY_TARGET_SPEED_16","KEY_TARGET_SPEED_17","KEY_TARGET_SPEED_18"};
			int[] values = {inputRegisters[0],inputRegisters[1],inputRegisters[2],inputRegisters[3],inputRegisters[4],inputRegisters[5],inputRegisters[6],inputRegisters[7],inputRegisters[8],
					inputRegisters[9],inputRegisters[10],inputRegisters[11],inputRegisters[12],inputRegisters[13],inputRegisters[14],inputRegisters[15],inputRegisters[16],inputRegisters[17],
					holdingRegisters[0],holdingRegisters[1],holdingRegisters[2],holdingRegisters[3],holdingRegisters[4],holdingRegisters[5],holdingRegisters[6],holdingRegisters[7],holdingRegisters[8],holdingRegisters[9],
					holdingRegisters[10],holdingRegisters[11],holdingRegisters[12],holdingRegisters[13],holdingRegisters[14],holdingRegisters[15],holdingRegisters[16],holdingRegisters[17]};
	
			setIntegerArrayValue(keys, values);

			updatePreview();
		}
		catch (Exception ex) {
			System.out.println(ex.getMessage());
			// Shows the error text, not the fail text that onGetTargetClick uses.
			getInstallation().toastMessage("Message", helper.getText("TOAST_ERROR"), 2);
		}
	}
	
	public void onSetClick() {
		try {
			int initModbus = getInstallation().initModbus;
			if (initModbus == -1) return;
			
			// Builds the same 40-value list as generateScript, including the conversion of
			// negatives to unsigned, but sends it to the device immediately.
			int p1 = getIntegerValue("KEY_TARGET_JOINT_1", 0);
			if (p1 < 0) p1 = p1 + 0x10000;
			int p2 = getIntegerValue("KEY_TARGET_JOINT_2", 0);
			if (p2 < 0) p2 = p2 + 0x10000;
			int p3 = getIntegerValue("KEY_TARGET_JOINT_3", 0);
			if (p3 < 0) p3 = p3 + 0x10000;
			int p4 = getIntegerValue("KEY_TARGET_JOINT_4", 0);
			if (p4 < 0) p4 = p4 + 0x10000;
			int p5 = getIntegerValue("KEY_TARGET_JOINT_5", 0);
			if (p5 < 0) p5 = p5 + 0x10000;
			int p6 = getIntegerValue("KEY_TARGET_JOINT_6", 0);
			if (p6 < 0) p6 = p6 + 0x10000;
			int p7 = getIntegerValue("KEY_TARGET_JOINT_7", 0);
			if (p7 < 0) p7 = p7 + 0x10000;
			int p8 = getIntegerValue("KEY_TARGET_JOINT_8", 0);
			if (p8 < 0) p8 = p8 + 0x10000;
			int p9 = getIntegerValue("KEY_TARGET_JOINT_9", 0);
			if (p9 < 0) p9 = p9 + 0x10000;
			int p10 = getIntegerValue("KEY_TARGET_JOINT_10", 0);
			if (p10 < 0) p10 = p10 + 0x10000;
			int p11 = getIntegerValue("KEY_TARGET_JOINT_11", 0);
			if (p11 < 0) p11 = p11 + 0x10000;
			int p12 = getIntegerValue("KEY_TARGET_JOINT_12", 0);
			if (p12 < 0) p12 = p12 + 0x10000;
			int p13 = getIntegerValue("KEY_TARGET_JOINT_13", 0);
			if (p13 < 0) p13 = p13 + 0x10000;
			int p14 = getIntegerValue("KEY_TARGET_JOINT_14", 0);
			if (p14 < 0) p14 = p14 + 0x10000;
			int p15 = getIntegerValue("KEY_TARGET_JOINT_15", 0);
			if (p15 < 0) p15 = p15 + 0x10000;
			int p16 = getIntegerValue("KEY_TARGET_JOINT_16", 0);
			if (p16 < 0) p16 = p16 + 0x10000;
			int p17 = getIntegerValue("KEY_TARGET_JOINT_17", 0);
			if (p17 < 0) p17 = p17 + 0x10000;
			int p18 = getIntegerValue("KEY_TARGET_JOINT_18", 0);
			if (p18 < 0) p18 = p18 + 0x10000;
			int s1 = getIntegerValue("KEY_TARGET_SPEED_1", 300);
			int s2 = getIntegerValue("KEY_TARGET_SPEED_2", 300);
			int s3 = getIntegerValue("KEY_TARGET_SPEED_3", 300);
			int s4 = getIntegerValue("KEY_TARGET_SPEED_4", 300);
			int s5 = getIntegerValue("KEY_TARGET_SPEED_5", 300);
			int s6 = getIntegerValue("KEY_TARGET_SPEED_6", 300);
			int s7 = getIntegerValue("KEY_TARGET_SPEED_7", 300);
			int s8 = getIntegerValue("KEY_TARGET_SPEED_8", 300);
			int s9 = getIntegerValue("KEY_TARGET_SPEED_9", 300);
			int s10 = getIntegerValue("KEY_TARGET_SPEED_10", 300);
			int s11 = getIntegerValue("KEY_TARGET_SPEED_11", 300);
			int s12 = getIntegerValue("KEY_TARGET_SPEED_12", 300);
			int s13 = getIntegerValue("KEY_TARGET_SPEED_13", 300);
			int s14 = getIntegerValue("KEY_TARGET_SPEED_14", 300);
			int s15 = getIntegerValue("KEY_TARGET_SPEED_15", 300);
			int s16 = getIntegerValue("KEY_TARGET_SPEED_16", 300);
			int s17 = getIntegerValue("KEY_TARGET_SPEED_17", 300);
			int s18 = getIntegerValue("KEY_TARGET_SPEED_18", 300);
	
			boolean result = getInstallation().write("RO", 7, new ArrayList<Integer>(Arrays.asList(p1,p2,p3,p4,p5,p6,p7,p8,p9,p10,p11,p12,p13,p14,p15,p16,p17,p18,0,0,
					s1,s2,s3,s4,s5,s6,s7,s8,s9,s10,s11,s12,s13,s14,s15,s16,s17,s18,0,0)));
			
			if (result == true) {
			}
		}
		catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
	}
	
	private DeltoInstallationNodeContribution getInstallation() {
		// Looked up on every call, so each check sees the installation node's current fields such
		// as initModbus, isTeachMode and onSystemControl.
		return (DeltoInstallationNodeContribution)apiProvider.getProgramAPI().getInstallationNode(DeltoInstallationNodeContribution.class);
	}

}
