/*
 * Keeps the DG-2F control mode and the per-joint gains as integers in the node's data model, and
 * moves them between that model, the view and an 81-register block at RO 85. While the view is
 * open, a timer redraws it from the model. The setters and handlers change the model in undoable
 * steps and then redraw. The click handlers that reach the hand go through the installation node
 * and first return if initModbus is -1. generateScript emits the same block write into the robot
 * program.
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
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JTextField;

/**
 * Program node that sets the control mode and the P, D, I gains and I limits of the six DG-2F
 * joints, kept under KEY_INTEGER_CONTROL and KEY_P_GAIN_n, KEY_D_GAIN_n, KEY_I_GAIN_n,
 * KEY_I_LIMIT_n (n = 1..6).
 */
public class DeltoProgramGainNodeContribution implements ProgramNodeContribution
{
	/**
	 * Model key for whether the advanced section is shown; closeView sets it back to false.
	 */
	private static final String KEY_BOOLEAN_ADVANCED = "KEY_BOOLEAN_ADVANCED";
	private final ProgramAPIProvider apiProvider;
	private final DeltoProgramGainNodeView view;
	private final DataModel model;
	/**
	 * Created anew in openView, because a cancelled Timer cannot schedule new tasks.
	 */
	private Timer uiTimer;
	/**
	 * Read by updatePreview so that the view is only touched between openView and closeView.
	 */
	private boolean isOpen = false;
	public KeyboardInputFactory keyboardInputFactory;
	public final InputValidationFactory inputValidationFactory;
	private final UndoRedoManager undoRedoManager;
	/**
	 * Gives the localized toast and popup texts by key, for the locale current when the node was
	 * built.
	 */
	private LocalizationHelper helper;
	/**
	 * Formats to at most one, two and three decimals and drops trailing zeros, e.g. P 15 shows as
	 * "1.5" and P 10 as "1".
	 */
	private DecimalFormat df1, df2, df3;

	public DeltoProgramGainNodeContribution(ProgramAPIProvider apiProvider,
			DeltoProgramGainNodeView view, DataModel model)
	{
		this.apiProvider = apiProvider;
		this.keyboardInputFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
		this.inputValidationFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getInputValidationFactory();
		this.undoRedoManager = apiProvider.getProgramAPI().getUndoRedoManager();
		this.view = view;
		this.model = model;
		this.helper = new LocalizationHelper(Locale.getDefault());
		// US symbols keep a dot as the decimal separator whatever the system locale is.
		this.df1 = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
		this.df2 = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
		this.df3 = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.US));
	}

	@Override
	public void openView() 
	{
		// Set before scheduling, because the first tick runs with no delay and would otherwise
		// return without drawing.
		isOpen = true;
		// A daemon timer refreshes the view every 500 ms, each tick on the Swing event thread.
		uiTimer = new Timer(true);
		uiTimer.schedule(new TimerTask() 
		{
			@Override
			public void run()
			{
				EventQueue.invokeLater(new Runnable() {
					@Override
					public void run() {
						updatePreview();
					}
				});
			}
		}, 0, 500);
	}

	@Override
	public void closeView()
	{
		isOpen = false;
		uiTimer.cancel();
		// The advanced section is hidden again every time the node is closed.
		setBooleanValue(KEY_BOOLEAN_ADVANCED, false);
	}

	@Override
	public String getTitle() 
	{
		return "DG-2F: Set Gain";
	}

	@Override
	public boolean isDefined() 
	{
		if (!getInstallation().isDefined()) {
			return false;
		}
		if (getInstallation().isTeachMode || !getInstallation().onSystemControl) {
			return false;
		}
		// A negative initModbus makes the node undefined, but the click handlers only refuse
		// exactly -1.
		if (getInstallation().initModbus < 0) {
			return false;
		}
		return true;
	}

	@Override
	public void generateScript(ScriptWriter writer) 
	{
		// Gain values are read from the model when the script is generated, not when the program
		// runs.
		String xmlrpc = getInstallation().getXMLRPCVariable();
		
		// Same 81-value layout as onSetClick: control mode, then four groups of 20 (P gains, D
		// gains, I gains, I limits), each holding joints 1 to 6 followed by 14 zeros.
		writer.appendLine(String.format("if %s.write(\"RO\",85,[%d, %d,%d,%d,%d,%d,%d,0,0, 0,0,0,0, 0,0,0,0, 0,0,0,0, %d,%d,%d,%d,%d,%d,0,0, 0,0,0,0, 0,0,0,0, 0,0,0,0, %d,%d,%d,%d,%d,%d,0,0, 0,0,0,0, 0,0,0,0, 0,0,0,0, %d,%d,%d,%d,%d,%d,0,0, 0,0,0,0, 0,0,0,0, 0,0,0,0]) != True:",
				xmlrpc, getIntegerValue("KEY_INTEGER_CONTROL", 0),
				getIntegerValue("KEY_P_GAIN_1", 10),
				getIntegerValue("KEY_P_GAIN_2", 10),
				getIntegerValue("KEY_P_GAIN_3", 10),
				getIntegerValue("KEY_P_GAIN_4", 10),
				getIntegerValue("KEY_P_GAIN_5", 10),
				getIntegerValue("KEY_P_GAIN_6", 10),
				getIntegerValue("KEY_D_GAIN_1", 30),
				getIntegerValue("KEY_D_GAIN_2", 30),
				getIntegerValue("KEY_D_GAIN_3", 30),
				getIntegerValue("KEY_D_GAIN_4", 30),
				getIntegerValue("KEY_D_GAIN_5", 30),
				getIntegerValue("KEY_D_GAIN_6", 30),
				getIntegerValue("KEY_I_GAIN_1", 0),
				getIntegerValue("KEY_I_GAIN_2", 0),
				getIntegerValue("KEY_I_GAIN_3", 0),
				getIntegerValue("KEY_I_GAIN_4", 0),
				getIntegerValue("KEY_I_GAIN_5", 0),
				getIntegerValue("KEY_I_GAIN_6", 0),
				getIntegerValue("KEY_I_LIMIT_1", 0),
				getIntegerValue("KEY_I_LIMIT_2", 0),
				getIntegerValue("KEY_I_LIMIT_3", 0),
				getIntegerValue("KEY_I_LIMIT_4", 0),
				getIntegerValue("KEY_I_LIMIT_5", 0),
				getIntegerValue("KEY_I_LIMIT_6", 0)
				));
		// Emitted inside the if, so the blocking popup appears only when the write does not return
		// True.
		writer.appendLine("popup(\"" + helper.getText("TOAST_FAIL") + "\",title=\"Warning\",warning=True,blocking=True)");
		writer.appendLine("end");
	}

	//UI
	public void updatePreview() 
	{
		// Refreshes queued before closeView can still run afterwards; they must not touch the view.
		if (!isOpen) {
			return;
		}
		if (!getInstallation().isDefined()) {
			view.warningBox.setVisible(true);
			view.warningBox2.setVisible(false);
		} else {
			view.warningBox.setVisible(false);
			view.warningBox2.setVisible(getInstallation().isTeachMode || !getInstallation().onSystemControl);
		}

		// One string per joint for each of the four gain columns.
		String[] pGainStrList = new String[6];
		String[] dGainStrList = new String[6];
		String[] iGainStrList = new String[6];
		String[] iLimitStrList = new String[6];
		for (int i = 0; i < 6; i++) {
			pGainStrList[i] = df1.format(getIntegerValue("KEY_P_GAIN_" + (i+1), 10) * 0.1);
			dGainStrList[i] = df1.format(getIntegerValue("KEY_D_GAIN_" + (i+1), 30) * 0.1);
			iGainStrList[i] = df3.format(getIntegerValue("KEY_I_GAIN_" + (i+1), 0) * 0.001);
			iLimitStrList[i] = df2.format(getIntegerValue("KEY_I_LIMIT_" + (i+1), 0) * 0.01);
		}
		// The control mode goes to the view unscaled.
		view.setValue(getIntegerValue("KEY_INTEGER_CONTROL", 0),
				pGainStrList, dGainStrList, iGainStrList, iLimitStrList);
		view.setAdvancedVisible(getBooleanValue(KEY_BOOLEAN_ADVANCED, false));
	}

	//Model
	public boolean getBooleanValue(String key, boolean _default) 
	{
		return this.model.get(key, _default);
	}

	/**
	 * Each setter records a single undoable step for a changed value and then redraws the view.
	 */
	public void setBooleanValue(final String key, final boolean input) 
	{
		// The fallback !input differs from input, so a missing key always counts as a change. An
		// equal stored value records no undo step and skips the redraw.
		if (this.model.get(key, !input) == input) return;
		this.undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				model.set(key, input);
			}
		});
		updatePreview();
	}

	public int getIntegerValue(String key, int _default) 
	{
		return this.model.get(key, _default);
	}

	public void setIntegerValue(final String key, final int input) 
	{
		// The fallback input + 1 never equals input, even for Integer.MAX_VALUE, where it wraps to
		// Integer.MIN_VALUE, so a missing key is always stored.
		if (this.model.get(key, input + 1) == input) return;
		this.undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				model.set(key, input);
			}
		});
		updatePreview();
	}

	/**
	 * Takes the 81-value register layout and stores all 25 keys as one undo step, with no check
	 * for unchanged values. Only indices 0, 1-6, 21-26, 41-46 and 61-66 are used, so the array
	 * needs at least 67 entries. For example, values[21] becomes KEY_D_GAIN_1.
	 */
	public void setAllGain(final int[] values) 
	{
		this.undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				model.set("KEY_INTEGER_CONTROL", values[0]);	// control mode
				for (int i = 1; i <= 6; i++) {
					model.set(String.format("KEY_P_GAIN_%d", i), values[i]);		// p gain
					model.set(String.format("KEY_D_GAIN_%d", i), values[i + 20]);	// d gain
					model.set(String.format("KEY_I_GAIN_%d", i), values[i + 40]);	// i gain
					model.set(String.format("KEY_I_LIMIT_%d", i), values[i + 60]);	// i limit
				}
			}
		});
		updatePreview();
	}

	//Listener
	public void onGetClick()
	{
		int initModbus = getInstallation().initModbus;
		if (initModbus == -1) {
			return;
		}

		try {
			// Reads the same 81-register block that onSetClick writes, starting at register 85.
			int[] holdingRegisters = getInstallation().getXmlRpcDaemonInterface().read("RO", 85, 81);
			// If read throws, this line is not reached and the model keeps its values.
			setAllGain(holdingRegisters);
			updatePreview();
		} catch (Exception e) {
			System.out.println(e.getMessage());
			// Any failure of the read, such as a lost connection, is logged and shown as an error
			// toast.
			getInstallation().toastMessage("Message", helper.getText("TOAST_ERROR"), 2);
		}
	}

	/**
	 * Resets the gains to the same defaults the getters fall back to. The control mode is left
	 * unchanged.
	 */
	public void onDefaultClick()
	{
		// All 24 gain keys are reset in one undo step.
		this.undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				for (int i = 0; i < 6; i++) {
					model.set(String.format("KEY_P_GAIN_%d", i+1), 10);		// p gain
					model.set(String.format("KEY_D_GAIN_%d", i+1), 30);	// d gain
					model.set(String.format("KEY_I_GAIN_%d", i+1), 0);	// i gain
					model.set(String.format("KEY_I_LIMIT_%d", i+1), 0);	// i limit
				}
			}
		});
		updatePreview();
	}

	public void onSaveClick(JTextField inputTf)
	{
		String inputStr = inputTf.getText();
		if (inputStr.isEmpty()) {
			getInstallation().toastMessage("Message", helper.getText("TOAST_EMPTY"), 1);
			return;
		}
		
		int input;
		try {
			// Integer.valueOf accepts a sign, as in "-5" or "+5", but rejects "1.5" and
			// surrounding spaces.
			input = Integer.valueOf(inputStr);
		} catch (NumberFormatException e) {
			getInstallation().toastMessage("Message", helper.getText("TOAST_FAIL"), 2);
			return;
		}

		// Checked after parsing, so a bad entry still gets its toast when Modbus is not
		// initialised.
		int initModbus = getInstallation().initModbus;
		if (initModbus == -1) {
			return;
		}

		try {
			// The field is cleared only after a successful write, so the typed value is kept when
			// the write fails.
			if (getInstallation().write("RO", 83,
					new ArrayList<Integer> (Arrays.asList(input))
					)) {
				inputTf.setText("");
				getInstallation().toastMessage("Message", helper.getText("TOAST_PRESS"), 0);
			}
		} catch (Exception e) {
			// A failed write is only logged; the field keeps its text and no toast is shown.
			System.out.println(e.getMessage());
		}
	}

	public void onWriteClick()
	{
		try {
			int initModbus = getInstallation().initModbus;
			if (initModbus == -1) {
				return;
			}

			// Writes 0 and 1 to registers 0 and 1 as one request.
			if (getInstallation().write("RO", 0,
					new ArrayList<Integer> (Arrays.asList(0, 1))
					)) {
				// Shown only when write returns true; a false result is silent.
				getInstallation().toastMessage("Message", helper.getText("TOAST_EEPROM"), 0);
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void onSetClick()
	{
		try {
			int initModbus = getInstallation().initModbus;
			if (initModbus == -1) {
				return;
			}

			// Each getter default matches the onDefaultClick value, so keys that were never set
			// are sent with those defaults.
			int controlMode = getIntegerValue("KEY_INTEGER_CONTROL", 0);
			int p1 = getIntegerValue("KEY_P_GAIN_1", 10);
			int p2 = getIntegerValue("KEY_P_GAIN_2", 10);
			int p3 = getIntegerValue("KEY_P_GAIN_3", 10);
			int p4 = getIntegerValue("KEY_P_GAIN_4", 10);
			int p5 = getIntegerValue("KEY_P_GAIN_5", 10);
			int p6 = getIntegerValue("KEY_P_GAIN_6", 10);
			int d1 = getIntegerValue("KEY_D_GAIN_1", 30);
			int d2 = getIntegerValue("KEY_D_GAIN_2", 30);
			int d3 = getIntegerValue("KEY_D_GAIN_3", 30);
			int d4 = getIntegerValue("KEY_D_GAIN_4", 30);
			int d5 = getIntegerValue("KEY_D_GAIN_5", 30);
			int d6 = getIntegerValue("KEY_D_GAIN_6", 30);
			int i1 = getIntegerValue("KEY_I_GAIN_1", 0);
			int i2 = getIntegerValue("KEY_I_GAIN_2", 0);
			int i3 = getIntegerValue("KEY_I_GAIN_3", 0);
			int i4 = getIntegerValue("KEY_I_GAIN_4", 0);
			int i5 = getIntegerValue("KEY_I_GAIN_5", 0);
			int i6 = getIntegerValue("KEY_I_GAIN_6", 0);
			int l1 = getIntegerValue("KEY_I_LIMIT_1", 0);
			int l2 = getIntegerValue("KEY_I_LIMIT_2", 0);
			int l3 = getIntegerValue("KEY_I_LIMIT_3", 0);
			int l4 = getIntegerValue("KEY_I_LIMIT_4", 0);
			int l5 = getIntegerValue("KEY_I_LIMIT_5", 0);
			int l6 = getIntegerValue("KEY_I_LIMIT_6", 0);
			// 81 registers: each group of six values is followed by 14 zeros
			if (getInstallation().write("RO", 85,
					new ArrayList<Integer> (Arrays.asList(controlMode, p1, p2, p3, p4, p5, p6,
							0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
							d1, d2, d3, d4, d5, d6,
							0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
							i1, i2, i3, i4, i5, i6,
							0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
							l1, l2, l3, l4, l5, l6,
							0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)))) {
				// The completion toast appears only when write returns true.
				getInstallation().toastMessage("Message", helper.getText("TOAST_COMPLETE"), 0);
			}
		} catch (Exception e) {
			// Exceptions from building the list or from the write are logged without a toast.
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Casts the installation node of this URCap type, whose fields and write/read calls every
	 * device action uses.
	 */
	private DeltoInstallationNodeContribution getInstallation() 
	{
		// The installation node is looked up again on every call rather than cached.
		return (DeltoInstallationNodeContribution) this.apiProvider.getProgramAPI().getInstallationNode(DeltoInstallationNodeContribution.class);
	}
}
