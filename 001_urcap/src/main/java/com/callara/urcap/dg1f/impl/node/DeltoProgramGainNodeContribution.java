package com.callara.urcap.dg1f.impl.node;

import com.callara.urcap.dg1f.impl.LocalizationHelper;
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
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JTextField;

public class DeltoProgramGainNodeContribution implements ProgramNodeContribution
{
	/**
	 * Model key for whether the advanced section is shown; closeView sets it back to false, so the
	 * view reopens with that section hidden.
	 */
	private static final String KEY_BOOLEAN_ADVANCED = "KEY_BOOLEAN_ADVANCED";
	private final ProgramAPIProvider apiProvider;
	private final DeltoProgramGainNodeView view;
	private final DataModel model;
	private Timer uiTimer;
	/**
	 * Checked by updatePreview, so a timer tick already queued on the event thread after closeView
	 * changes nothing.
	 */
	private boolean isOpen = false;
	public KeyboardInputFactory keyboardInputFactory;
	public final InputValidationFactory inputValidationFactory;
	private final UndoRedoManager undoRedoManager;
	private LocalizationHelper helper;
	/**
	 * US symbols keep the decimal separator a dot whatever the default locale; the patterns allow
	 * at most one, two and three fraction digits.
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
		this.df1 = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
		this.df2 = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
		this.df3 = new DecimalFormat("#.###", new DecimalFormatSymbols(Locale.US));
	}

	@Override
	public void openView() 
	{
		isOpen = true;
		// A daemon thread, so the timer does not keep the JVM running; a new timer is made on each
		// open because a cancelled Timer cannot be rescheduled.
		uiTimer = new Timer(true);
		uiTimer.schedule(new TimerTask() 
		{
			@Override
			public void run()
			{
				// The timer thread is not the Swing event thread, so the view update is handed to
				// invokeLater.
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
		// Goes through setBooleanValue, so an undo step is recorded only if the flag was true.
		setBooleanValue(KEY_BOOLEAN_ADVANCED, false);
	}

	@Override
	public String getTitle() 
	{
		return "DG-1F: Set Gain";
	}

	@Override
	public boolean isDefined() 
	{
		// The node counts as defined only when the installation is defined, not in teach mode, on
		// system control, and initModbus is not negative.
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
		
		writer.appendLine(String.format("if %s.write(\"RO\",85,[%d, %d,%d,%d,0, 0,0,0,0, 0,0,0,0, 0,0,0,0, 0,0,0,0, %d,%d,%d,0, 0,0,0,0, 0,0,0,0, 0,0,0,0, 0,0,0,0, %d,%d,%d,0, 0,0,0,0, 0,0,0,0, 0,0,0,0, 0,0,0,0, %d,%d,%d,0, 0,0,0,0, 0,0,0,0, 0,0,0,0, 0,0,0,0]) != True:",
				xmlrpc, getIntegerValue("KEY_INTEGER_CONTROL", 0),
				getIntegerValue("KEY_P_GAIN_1", 10),
				getIntegerValue("KEY_P_GAIN_2", 10),
				getIntegerValue("KEY_P_GAIN_3", 10),
				getIntegerValue("KEY_D_GAIN_1", 30),
				getIntegerValue("KEY_D_GAIN_2", 30),
				getIntegerValue("KEY_D_GAIN_3", 30),
				getIntegerValue("KEY_I_GAIN_1", 0),
				getIntegerValue("KEY_I_GAIN_2", 0),
				getIntegerValue("KEY_I_GAIN_3", 0),
				getIntegerValue("KEY_I_LIMIT_1", 0),
				getIntegerValue("KEY_I_LIMIT_2", 0),
				getIntegerValue("KEY_I_LIMIT_3", 0)
				));
		// Runs only when the script's write call above does not return True, showing a blocking
		// warning popup.
		writer.appendLine("popup(\"" + helper.getText("TOAST_FAIL") + "\",title=\"Warning\",warning=True,blocking=True)");
		writer.appendLine("end");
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

		String[] pGainStrList = new String[18];
		String[] dGainStrList = new String[18];
		String[] iGainStrList = new String[18];
		String[] iLimitStrList = new String[18];
		for (int i = 0; i < 18; i++) {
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
	public boolean getBooleanValue(String key, boolean _default) 
	{
		return this.model.get(key, _default);
	}

	/**
	 * Each setter records a single undoable step for a changed value and then redraws the view.
	 */
	public void setBooleanValue(final String key, final boolean input) 
	{
		// Reading with the default !input makes a missing key compare as different, so the first
		// set is always recorded.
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
		// The default input + 1 can never equal input, even when it overflows, so a missing key is
		// always written.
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
	 * All 73 values are set in one undo step, so a single undo restores the whole set. The array
	 * must have at least 79 entries, since the highest index read is 18 + 60 = 78, and it follows
	 * the same 81-register layout as the write in generateScript.
	 */
	public void setAllGain(final int[] values) 
	{
		this.undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				model.set("KEY_INTEGER_CONTROL", values[0]);	// control mode
				for (int i = 1; i <= 18; i++) {
					model.set(String.format("KEY_P_GAIN_%d", i), values[i]);		// p gain
					model.set(String.format("KEY_D_GAIN_%d", i), values[i + 20]);	// d gain
					model.set(String.format("KEY_I_GAIN_%d", i), values[i + 40]);	// i gain
					model.set(String.format("KEY_I_LIMIT_%d", i), values[i + 60]);	// i limit
				}
			}
		});
		updatePreview();
	}

	public String getStringValue(String key, String _default) 
	{
		return this.model.get(key, _default);
	}

	public void setStringValue(final String key, final String input) 
	{
		this.undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				model.set(key, input);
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
			// Reads the same 81-register block that generateScript and onSetClick write. Any read
			// failure, or a short array making setAllGain throw, ends in the error toast below.
			int[] holdingRegisters = getInstallation().getXmlRpcDaemonInterface().read("RO", 85, 81);
			setAllGain(holdingRegisters);
			updatePreview();
		} catch (Exception e) {
			System.out.println(e.getMessage());
			getInstallation().toastMessage("Message", helper.getText("TOAST_ERROR"), 2);
		}
	}

	public void onDefaultClick()
	{
		// Resets all 18 of each gain to the same defaults the getters use, leaving the control
		// mode as it is, all in one undo step.
		this.undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				for (int i = 0; i < 18; i++) {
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
		// An empty field is rejected before parsing, with its own toast.
		if (inputStr.isEmpty()) {
			getInstallation().toastMessage("Message", helper.getText("TOAST_EMPTY"), 1);
			return;
		}
		
		int input;
		try {
			// Integer.valueOf accepts a leading sign, so "-5" is sent as -5; text such as "1.5"
			// fails here.
			input = Integer.valueOf(inputStr);
		} catch (NumberFormatException e) {
			System.out.println(e.getMessage());
			getInstallation().toastMessage("Message", helper.getText("TOAST_FAIL"), 2);
			return;
		}

		int initModbus = getInstallation().initModbus;
		// This check comes after the parse, so bad input still gets a toast even when initModbus
		// is -1.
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

			// Writes 0 and 1 to the two registers starting at address 0. A failed write shows
			// nothing, and an exception is only printed.
			if (getInstallation().write("RO", 0,
					new ArrayList<Integer> (Arrays.asList(0, 1))
					)) {
				getInstallation().toastMessage("Message", helper.getText("TOAST_EEPROM"), 0);
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Sends the same values and layout as generateScript, but at once from the UI instead of when
	 * the program runs.
	 */
	public void onSetClick()
	{
		try {
			int initModbus = getInstallation().initModbus;
			if (initModbus == -1) {
				return;
			}

			int controlMode = getIntegerValue("KEY_INTEGER_CONTROL", 0);
			int p1 = getIntegerValue("KEY_P_GAIN_1", 10);
			int p2 = getIntegerValue("KEY_P_GAIN_2", 10);
			int p3 = getIntegerValue("KEY_P_GAIN_3", 10);
			getIntegerValue("KEY_P_GAIN_4", 10);
			int d1 = getIntegerValue("KEY_D_GAIN_1", 30);
			int d2 = getIntegerValue("KEY_D_GAIN_2", 30);
			int d3 = getIntegerValue("KEY_D_GAIN_3", 30);
			int i1 = getIntegerValue("KEY_I_GAIN_1", 0);
			int i2 = getIntegerValue("KEY_I_GAIN_2", 0);
			int i3 = getIntegerValue("KEY_I_GAIN_3", 0);
			int l1 = getIntegerValue("KEY_I_LIMIT_1", 0);
			int l2 = getIntegerValue("KEY_I_LIMIT_2", 0);
			int l3 = getIntegerValue("KEY_I_LIMIT_3", 0);
			// 81 registers: each group of three values is followed by 17 zeros
			if (getInstallation().write("RO", 85,
					new ArrayList<Integer> (Arrays.asList(controlMode, p1, p2, p3,
							0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
							d1, d2, d3,
							0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
							i1, i2, i3,
							0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
							l1, l2, l3,
							0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)))) {
				getInstallation().toastMessage("Message", helper.getText("TOAST_COMPLETE"), 0);
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	//Keyboard
	public KeyboardNumberInput<Double> getKeyboardGainInput() 
	{
		KeyboardNumberInput<Double> keyboard = keyboardInputFactory.createDoubleKeypadInput();
		// The keypad accepts 0.1 to 100, which becomes 1 to 1000 once scaled by the callback.
		keyboard.setErrorValidator(inputValidationFactory.createDoubleRangeValidator(0.1, 100));
		return keyboard;
	}

	public KeyboardInputCallback<Double> getCallbackForGainInput(final String key) 
	{
		return new KeyboardInputCallback<Double>() {
			@Override
			public void onOk(Double value) {
				// Stores tenths by truncation: 2.55 is held as the double 2.5499…, which times 10
				// gives 25 and shows again as "2.5".
				setIntegerValue(key, (int) (value * 10));
				// Also repaints when setIntegerValue found the value unchanged and returned early.
				updatePreview();
			}
		};
	}

	private DeltoInstallationNodeContribution getInstallation() 
	{
		// Looked up on every call, so the checks always see the current installation state.
		return (DeltoInstallationNodeContribution) this.apiProvider.getProgramAPI().getInstallationNode(DeltoInstallationNodeContribution.class);
	}
}
