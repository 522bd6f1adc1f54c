/*
 * Edits twelve P gains and twelve D gains for the gripper, keeping each as an integer in tenths in
 * the node's data model, and shows them as decimals in the view. A one-second timer refreshes the
 * view while it is open. Every model change goes through the undo/redo manager and then refreshes
 * the view. The Get and Set buttons read and write the 24 values through the installation node,
 * starting at register 15. The generated script writes the same 24 values from the robot program
 * and shows a warning popup if the write does not return True.
 */
package com.callara.urcap.dg3f.impl.node;

import com.callara.urcap.dg3f.impl.LocalizationHelper;
import com.callara.urcap.dg3f.impl.XmlRpcMyDaemonInterface;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class DeltoProgramGainNodeContribution implements ProgramNodeContribution {

	private final ProgramAPIProvider apiProvider;
	private final DeltoProgramGainNodeView view;
	private final DataModel model;
	/**
	 * Created in openView and cancelled in closeView, so closeView needs a preceding openView or
	 * this field is still null.
	 */
	private Timer uiTimer;
	/**
	 * Guards updatePreview so that a timer tick already queued when the view closes does not touch
	 * the view.
	 */
	private boolean isOpen = false;
	private KeyboardInputFactory keyboardInputFactory;
	private final InputValidationFactory inputValidationFactory;

	private final UndoRedoManager undoRedoManager;

	private LocalizationHelper helper;

	public DeltoProgramGainNodeContribution(ProgramAPIProvider apiProvider, DeltoProgramGainNodeView view,
			DataModel model) {
		this.apiProvider = apiProvider;
		this.keyboardInputFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
		this.inputValidationFactory = apiProvider.getUserInterfaceAPI().getUserInteraction()
				.getInputValidationFactory();
		this.undoRedoManager = apiProvider.getProgramAPI().getUndoRedoManager();
		this.view = view;
		this.model = model;
		helper = new LocalizationHelper(Locale.getDefault());
	}

	@Override
	public void openView() {
		isOpen = true;
		// A daemon timer, so it cannot keep the JVM alive. It fires at once and then every 1000
		// ms, and hands each refresh to the AWT event thread, where Swing view updates belong.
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
		}, 0, 1000);
	}

	@Override
	public void closeView() {
		isOpen = false;
		uiTimer.cancel();

		// Runs after isOpen is cleared, so its refresh is skipped. Because setBooleanValue only
		// records a change when the value differs, an undo step is added only if the advanced
		// panel was shown.
		setBooleanValue(KEY_BOOLEAN_ADVANCED, false);
	}

	@Override
	public String getTitle() {
		return "DG-3F-B: Set Gain";
	}

	@Override
	public boolean isDefined() {
		// Both the installation's own check and a non-negative initModbus are required, so the
		// node stays undefined until the gripper connection has been set up.
		if (!getInstallation().isDefined()) {
			return false;
		}
		if (getInstallation().initModbus < 0)
			return false;

		return true;
	}

	@Override
	public void generateScript(ScriptWriter writer) {
		final String xmlrpc = getInstallation().getXMLRPCVariable(); // Get variable name from Installation node
		// The list holds the 24 values in the same order as onSetClick: P1..P12, then D1..D12.
		// Unset keys fall back to 10 for P and 0x20 (32) for D, the same defaults used everywhere
		// else in this class.
		writer.appendLine("if " + xmlrpc + ".write(\"DG3F\", \"RO\",15,[" + getIntegerValue("KEY_P_GAIN_1", 10) + ","
				+ getIntegerValue("KEY_P_GAIN_2", 10) + "," + getIntegerValue("KEY_P_GAIN_3", 10) + ","
				+ getIntegerValue("KEY_P_GAIN_4", 10) + "," + getIntegerValue("KEY_P_GAIN_5", 10) + ","
				+ getIntegerValue("KEY_P_GAIN_6", 10) + "," + getIntegerValue("KEY_P_GAIN_7", 10) + ","
				+ getIntegerValue("KEY_P_GAIN_8", 10) + "," + getIntegerValue("KEY_P_GAIN_9", 10) + ","
				+ getIntegerValue("KEY_P_GAIN_10", 10) + "," + getIntegerValue("KEY_P_GAIN_11", 10) + ","
				+ getIntegerValue("KEY_P_GAIN_12", 10) + ","
				+ getIntegerValue("KEY_D_GAIN_1", 0x20) + "," + getIntegerValue("KEY_D_GAIN_2", 0x20) + ","
				+ getIntegerValue("KEY_D_GAIN_3", 0x20) + "," + getIntegerValue("KEY_D_GAIN_4", 0x20) + ","
				+ getIntegerValue("KEY_D_GAIN_5", 0x20) + "," + getIntegerValue("KEY_D_GAIN_6", 0x20) + ","
				+ getIntegerValue("KEY_D_GAIN_7", 0x20) + "," + getIntegerValue("KEY_D_GAIN_8", 0x20) + ","
				+ getIntegerValue("KEY_D_GAIN_9", 0x20) + "," + getIntegerValue("KEY_D_GAIN_10", 0x20) + ","
				+ getIntegerValue("KEY_D_GAIN_11", 0x20) + "," + getIntegerValue("KEY_D_GAIN_12", 0x20) + "]) != True:");
		// The popup text is looked up when the script is generated, so it uses the locale of the
		// UI at that moment.
		writer.appendLine("popup(\"" + helper.getText("TOAST_FAIL") + "\",title=\"Warning\",warning=True,blocking=True)");
		writer.appendLine("end");
	}

	private void updatePreview() {
		if (!isOpen)
			return;

		String[] pGainStrList = new String[12];
		String[] dGainStrList = new String[12];
		for (int i = 0; i < 12; i++) {
			// Stored tenths are scaled by 0.1 and formatted with Locale.US so the decimal mark is
			// always a dot. For example, the default P value 10 shows as "1.0" and the default D
			// value 32 shows as "3.2".
			pGainStrList[i] = String.format(Locale.US, "%.1f", getIntegerValue("KEY_P_GAIN_" + (i + 1), 10) * 0.1);
			dGainStrList[i] = String.format(Locale.US, "%.1f", getIntegerValue("KEY_D_GAIN_" + (i + 1), 32) * 0.1);
		}

		view.setValue(pGainStrList, dGainStrList);
		view.setAdvancedVisible(getBooleanValue(KEY_BOOLEAN_ADVANCED, false));
		// The warning only checks the installation's isDefined, not initModbus, so it can be
		// hidden while isDefined above still returns false.
		view.setWarningVisible(!getInstallation().isDefined());
	}

	// Below are helper functions to store/retrieve Data Model values
	// They are used by the Node View UI and to generate the URScript code
	private static final String KEY_BOOLEAN_ADVANCED = "KEY_BOOLEAN_ADVANCED";

	public boolean getBooleanValue(String key, boolean _default) {
		return model.get(key, _default);
	}

	public void setBooleanValue(final String key, final boolean input) {
		// Reading with the opposite of input as the fallback makes a missing key compare unequal.
		// The first write is therefore always recorded, and a repeat of the stored value adds no
		// undo step.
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

	public void setIntegerValue(final String key, final int input) {
		// input + 1 serves as a fallback that can never equal input, for the same reason as in
		// setBooleanValue.
		if (model.get(key, input + 1) == input) return;
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				model.set(key, input);
			}
		});

		updatePreview();
	}

	// First 12 values are P gains, next 12 are D gains
	public void setAllGain(final int[] values) {
		// All 24 writes happen in one recorded change, so a single undo restores every gain.
		// values needs at least 24 elements: indexes 0–11 are P gains and 12–23 are D gains.
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				for (int i=0; i<12; i++) {
					model.set(String.format("KEY_P_GAIN_%d", i+1), values[i]);
					model.set(String.format("KEY_D_GAIN_%d", i+1), values[i+12]);
				}
			}
		});
		
		updatePreview();
	}

	// Allows to get a string value from the Data Model
	public String getStringValue(String key, String _default) {
		return model.get(key, _default);
	}

	// Allows to store a string value in the Data Model
	public void setStringValue(final String key, final String input) {
		// Unlike the boolean and integer setters, this setter has no equality check, so every call
		// adds an undo step.
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				model.set(key, input);
			}
		});

		updatePreview();
	}
	
	public void onGetClick() {

		final int idGripperModbus = getInstallation().initModbus;
		// A value of -1 means no gripper connection, and the method returns without any popup.
		if (idGripperModbus==-1)
			return;

		try {
			// Get Gain set
			final XmlRpcMyDaemonInterface xmlRpcDaemonInterface = getInstallation().getXmlRpcDaemonInterface();
			// Reads the same 24 registers that onSetClick writes, in the same P-then-D order. Any
			// failure shows the failure popup, and the model is left unchanged.
			final int[] holdingRegisters = xmlRpcDaemonInterface.read("DG3F", "RO", 15, 24);

			// set view
			setAllGain(holdingRegisters);
			updatePreview();

		} catch (Exception e) {
			// The read, the model update and the refresh all sit in this try block, so any
			// exception skips the rest and leaves only the printed message and the failure toast.
			System.out.println(e.getMessage());
			getInstallation().toastMessage("Message", helper.getText("TOAST_FAIL"), 2);
		}
	}
	
	public void onDefaultClick() {
		
		// Resets all 24 gains to the same defaults the getters fall back to, in one undoable step.
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				for (int i=0; i<12; i++) {
					model.set(String.format("KEY_P_GAIN_%d", i+1), 10);
					model.set(String.format("KEY_D_GAIN_%d", i+1), 0x20);
				}
			}
		});
		
		updatePreview();		
	}
	
	public void onSetClick() {
		
		try {
			final int id = getInstallation().initModbus;
			// Returns with no message when there is no connection, and failures below are only
			// printed, so the user gets no feedback from Set.
			if (id==-1)
				return;

			// Get Gain set
			final int p_gain_data_1 = getIntegerValue("KEY_P_GAIN_1", 10);
			final int p_gain_data_2 = getIntegerValue("KEY_P_GAIN_2", 10);
			final int p_gain_data_3 = getIntegerValue("KEY_P_GAIN_3", 10);
			final int p_gain_data_4 = getIntegerValue("KEY_P_GAIN_4", 10);
			final int p_gain_data_5 = getIntegerValue("KEY_P_GAIN_5", 10);
			final int p_gain_data_6 = getIntegerValue("KEY_P_GAIN_6", 10);
			
			final int p_gain_data_7 = getIntegerValue("KEY_P_GAIN_7", 10);
			final int p_gain_data_8 = getIntegerValue("KEY_P_GAIN_8", 10);
			final int p_gain_data_9 = getIntegerValue("KEY_P_GAIN_9", 10);
			final int p_gain_data_10 = getIntegerValue("KEY_P_GAIN_10", 10);
			final int p_gain_data_11 = getIntegerValue("KEY_P_GAIN_11", 10);
			final int p_gain_data_12 = getIntegerValue("KEY_P_GAIN_12", 10);
			
			final int d_gain_data_1 = getIntegerValue("KEY_D_GAIN_1", 0x20);
			final int d_gain_data_2 = getIntegerValue("KEY_D_GAIN_2", 0x20);
			final int d_gain_data_3 = getIntegerValue("KEY_D_GAIN_3", 0x20);
			final int d_gain_data_4 = getIntegerValue("KEY_D_GAIN_4", 0x20);
			final int d_gain_data_5 = getIntegerValue("KEY_D_GAIN_5", 0x20);
			final int d_gain_data_6 = getIntegerValue("KEY_D_GAIN_6", 0x20);
			
			final int d_gain_data_7 = getIntegerValue("KEY_D_GAIN_7", 0x20);
			final int d_gain_data_8 = getIntegerValue("KEY_D_GAIN_8", 0x20);
			final int d_gain_data_9  = getIntegerValue("KEY_D_GAIN_9", 0x20);
			final int d_gain_data_10 = getIntegerValue("KEY_D_GAIN_10", 0x20);
			final int d_gain_data_11 = getIntegerValue("KEY_D_GAIN_11", 0x20);
			final int d_gain_data_12 = getIntegerValue("KEY_D_GAIN_12", 0x20);

			// Write starting at register 15
			getInstallation().write("RO", 15, new ArrayList<Integer>(Arrays.asList(p_gain_data_1,
					p_gain_data_2, p_gain_data_3, p_gain_data_4, p_gain_data_5,p_gain_data_6,
					p_gain_data_7, p_gain_data_8, p_gain_data_9, p_gain_data_10, p_gain_data_11,p_gain_data_12,
					d_gain_data_1, d_gain_data_2, d_gain_data_3, d_gain_data_4, d_gain_data_5,d_gain_data_6,
					d_gain_data_7, d_gain_data_8, d_gain_data_9, d_gain_data_10, d_gain_data_11,d_gain_data_12)));

		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public KeyboardNumberInput<Double> getKeyboardGainInput() {
		KeyboardNumberInput<Double> keyboard = keyboardInputFactory.createDoubleKeypadInput();
		// The entry is limited to 0.1 to 100.0, which becomes 1 to 1000 once the callback scales
		// it to tenths.
		keyboard.setErrorValidator(inputValidationFactory.createDoubleRangeValidator(0.1, 100.0));
		return keyboard;
	}

	public KeyboardInputCallback<Double> getCallbackForGainInput(final String key) {
		return new KeyboardInputCallback<Double>() {
			@Override
			public void onOk(Double value) {
				// Multiplies by 10 and truncates toward zero rather than rounding, so an entry of
				// 2.55 is stored as 25 and shown as 2.5.
				setIntegerValue(key, (int)(value*10));
				updatePreview();
			}
		};
	}
	
	/**
	 * Looks up the installation node on every call instead of caching it, so each caller sees the
	 * installation's current initModbus and XML-RPC settings.
	 */
	private DeltoInstallationNodeContribution getInstallation() {
		return (DeltoInstallationNodeContribution) apiProvider.getProgramAPI()
				.getInstallationNode(DeltoInstallationNodeContribution.class);
	}
}
