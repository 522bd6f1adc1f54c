/*
 * Edits, shows and sends the DG-5F gain block: 81 integers held in the node's data model under
 * KEY_INTEGER_CONTROL and KEY_P_GAIN_n, KEY_D_GAIN_n, KEY_I_GAIN_n and KEY_I_LIMIT_n for n from 1
 * to 20. While the view is open, a timer refreshes it every half second from the model and from
 * the installation node's state. The button handlers read the block from, or write it to, register
 * 85 of the "RO" set through the installation node, and generateScript puts the same write into
 * the robot program. Each model change goes through the undo manager and then refreshes the view.
 */
package com.callara.urcap.delto.impl.node;

import com.callara.urcap.delto.impl.LocalizationHelper;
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
 * Program node for the DG-5F gains of its 20 joints (5 fingers x 4). The gains are stored as
 * integers: P and D in tenths, I in thousandths and the I limit in hundredths, as the view's
 * keypads scale them.
 */
public class DeltoProgramGainNodeContribution implements ProgramNodeContribution
{
	/**
	 * Model key for whether the advanced section is shown; closeView resets it to false, so each
	 * opening starts collapsed.
	 */
	private static final String KEY_BOOLEAN_ADVANCED = "KEY_BOOLEAN_ADVANCED";
	private final ProgramAPIProvider apiProvider;
	private final DeltoProgramGainNodeView view;
	private final DataModel model;
	/**
	 * Created in openView and cancelled in closeView; a fresh one is needed on each open, since a
	 * cancelled java.util.Timer cannot be scheduled again.
	 */
	private Timer uiTimer;
	/**
	 * Guards updatePreview, so timer ticks or setter calls that arrive after closeView leave the
	 * view untouched.
	 */
	private boolean isOpen = false;
	public KeyboardInputFactory keyboardInputFactory;
	public final InputValidationFactory inputValidationFactory;
	private final UndoRedoManager undoRedoManager;
	private LocalizationHelper helper;
	/**
	 * US symbols keep the dot as the decimal separator in any default locale; each pattern caps
	 * the fraction digits and drops trailing zeros, so 1.0 shows as 1.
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
		this.df1 = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
		this.df2 = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
		this.df3 = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.US));
	}

	@Override
	public void openView() 
	{
		isOpen = true;
		// Daemon thread, so the timer does not keep the JVM alive; ticks start at once, repeat
		// every 500 ms and run on the Swing event thread through invokeLater.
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
		// Cleared before setBooleanValue, so the refresh that call triggers returns at once; the
		// reset reaches the undo history only when the flag was true.
		isOpen = false;
		uiTimer.cancel();
		setBooleanValue(KEY_BOOLEAN_ADVANCED, false);
	}

	@Override
	public String getTitle() 
	{
		return "DG-5F: Set Gain";
	}

	@Override
	public boolean isDefined() 
	{
		// The node counts as defined only when all four hold: the installation is defined, it is
		// not in teach mode, it is on system control, and initModbus is zero or above.
		if (!getInstallation().isDefined()) {
			return false;
		}
		if (getInstallation().isTeachMode || !getInstallation().onSystemControl) {
			return false;
		}
		if (getInstallation().initModbus < 0) {
			return false;
		}
		return true;
	}

	@Override
	public void generateScript(ScriptWriter writer) 
	{
		String xmlrpc = getInstallation().getXMLRPCVariable();

		// Same 81-value block as onSetClick, from register 85. The list prints as [a, b, ...],
		// which is also a script list. If the write does not return True, the program shows a
		// blocking popup.
		writer.appendLine(String.format("if %s.write(\"RO\",85,%s) != True:", xmlrpc, getGainValues()));
		// The popup text is looked up in the default locale when the script is generated, not when
		// it runs.
		writer.appendLine("popup(\"" + helper.getText("TOAST_FAIL") + "\",title=\"Warning\",warning=True,blocking=True)");
		writer.appendLine("end");
	}

	/**
	 * The 81 values of the gain block at register 85: the control mode, then P, D, I and I limit
	 * of joints 1 to 20 each.
	 */
	private ArrayList<Integer> getGainValues()
	{
		ArrayList<Integer> values = new ArrayList<Integer>();
		values.add(getIntegerValue("KEY_INTEGER_CONTROL", 0));
		for (int i = 1; i <= 20; i++) values.add(getIntegerValue("KEY_P_GAIN_" + i, 10));
		for (int i = 1; i <= 20; i++) values.add(getIntegerValue("KEY_D_GAIN_" + i, 30));
		for (int i = 1; i <= 20; i++) values.add(getIntegerValue("KEY_I_GAIN_" + i, 0));
		for (int i = 1; i <= 20; i++) values.add(getIntegerValue("KEY_I_LIMIT_" + i, 0));
		return values;
	}

	//UI
	public void updatePreview() 
	{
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

		String[] pGainStrList = new String[20];
		String[] dGainStrList = new String[20];
		String[] iGainStrList = new String[20];
		String[] iLimitStrList = new String[20];
		for (int i = 0; i < 20; i++) {
			pGainStrList[i] = df1.format(getIntegerValue("KEY_P_GAIN_" + (i+1), 10) * 0.1);
			dGainStrList[i] = df1.format(getIntegerValue("KEY_D_GAIN_" + (i+1), 30) * 0.1);
			iGainStrList[i] = df3.format(getIntegerValue("KEY_I_GAIN_" + (i+1), 0) * 0.001);
			iLimitStrList[i] = df2.format(getIntegerValue("KEY_I_LIMIT_" + (i+1), 0) * 0.01);
		}
		view.setValue(getIntegerValue("KEY_INTEGER_CONTROL", 0),
				pGainStrList, dGainStrList, iGainStrList, iLimitStrList);
		view.setAdvancedVisible(getBooleanValue(KEY_BOOLEAN_ADVANCED, false));
	}

	//Model
	private boolean getBooleanValue(String key, boolean _default) 
	{
		return this.model.get(key, _default);
	}

	public void setBooleanValue(final String key, final boolean input) 
	{
		// The default is the opposite of input, so a missing key counts as a change and is stored;
		// an equal stored value returns without an undo entry or a refresh.
		if (this.model.get(key, !input) == input) return;
		this.undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				model.set(key, input);
			}
		});
		updatePreview();
	}

	private int getIntegerValue(String key, int _default) 
	{
		return this.model.get(key, _default);
	}

	public void setIntegerValue(final String key, final int input) 
	{
		// input + 1 differs from input even when it wraps at Integer.MAX_VALUE, so a missing key
		// is always stored; an equal value returns early.
		if (this.model.get(key, input + 1) == input) return;
		this.undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				model.set(key, input);
			}
		});
		updatePreview();
	}

	private void setAllGain(final int[] values) 
	{
		this.undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				model.set("KEY_INTEGER_CONTROL", values[0]);	// control mode
				for (int i = 1; i <= 20; i++) {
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
		// Only an initModbus of exactly -1 stops here; any other value goes on to the read.
		if (initModbus == -1) {
			return;
		}

		try {
			// A failure of the read or of storing the values is caught, printed and reported with
			// the TOAST_ERROR text.
			int[] holdingRegisters = getInstallation().getXmlRpcDaemonInterface().read("RO", 85, 81);
			setAllGain(holdingRegisters);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			getInstallation().toastMessage("Message", helper.getText("TOAST_ERROR"), 2);
		}
	}

	public void onDefaultClick()
	{
		// Resets the 80 gain keys to the getGainValues defaults in one undo step; the control mode
		// keeps its value.
		this.undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				for (int i = 1; i <= 20; i++) {
					model.set(String.format("KEY_P_GAIN_%d", i), 10);	// p gain
					model.set(String.format("KEY_D_GAIN_%d", i), 30);	// d gain
					model.set(String.format("KEY_I_GAIN_%d", i), 0);	// i gain
					model.set(String.format("KEY_I_LIMIT_%d", i), 0);	// i limit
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
			// Integer.valueOf accepts an optional sign, so -5 passes, while 1.5 or a value beyond
			// int range shows TOAST_FAIL.
			input = Integer.valueOf(inputStr);
		} catch (NumberFormatException e) {
			getInstallation().toastMessage("Message", helper.getText("TOAST_FAIL"), 2);
			return;
		}

		int initModbus = getInstallation().initModbus;
		if (initModbus == -1) {
			return;
		}

		try {
			// The field is cleared only after a successful write, so the typed value is kept
			// when the write fails.
			if (getInstallation().write("RO", 83, new ArrayList<Integer>(Arrays.asList(input)))) {
				inputTf.setText("");
				getInstallation().toastMessage("Message", helper.getText("TOAST_PRESS"), 0);
			}
		} catch (Exception e) {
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

			// Writes 0 to RO 0 and 1 to RO 1 in one call; TOAST_EEPROM appears only when the write
			// reports true, and exceptions are only printed.
			if (getInstallation().write("RO", 0, new ArrayList<Integer>(Arrays.asList(0, 1)))) {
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

			// Sends the model's current block at once, with the same values that generateScript
			// puts into the program.
			if (getInstallation().write("RO", 85, getGainValues())) {
				getInstallation().toastMessage("Message", helper.getText("TOAST_COMPLETE"), 0);
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	private DeltoInstallationNodeContribution getInstallation() 
	{
		// Fetched from the program API on each call, so every check sees the installation node's
		// current fields.
		return (DeltoInstallationNodeContribution) this.apiProvider.getProgramAPI().getInstallationNode(DeltoInstallationNodeContribution.class);
	}
}
