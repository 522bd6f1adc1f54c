/*
 * Pauses a robot program until a gripper status register reaches the chosen value. The wait type,
 * the optional pre and post delays and their enable flags live in the DataModel under string keys.
 * The view's listeners write them through the set methods, which record an undoable change and
 * then refresh. While the view is open, a one-second timer keeps the widgets and warnings in step
 * with the model and the installation. generateScript turns the same keys into a polling loop over
 * the installation's XML-RPC variable.
 */
package com.callara.urcap.dg1f.impl.node;

import com.callara.urcap.dg1f.impl.LocalizationHelper;
import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.undoredo.UndoableChanges;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidationFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;

import java.awt.EventQueue;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class DeltoProgramWaitNodeContribution implements ProgramNodeContribution {
	private final ProgramAPIProvider apiProvider;
	private final DeltoProgramWaitNodeView view;
	private final DataModel model;
	/**
	 * Created only in openView, so closeView relies on openView having run first.
	 */
	private Timer uiTimer;
	/**
	 * Refreshes already queued on the event thread when closeView runs find this false and return
	 * without touching the view.
	 */
	private boolean isOpen = false;

	public KeyboardInputFactory keyboardInputFactory;
	public final InputValidationFactory inputValidationFactory;
	
	private final UndoRedoManager undoRedoManager;

	private static final String CONTROL_MODE = "CONTROL_MODE";

	private static final String KEY_BOOLEAN_STEP = "KEY_BOOLEAN_STEP";
	private static final String KEY_BOOLEAN_ADVANCED = "KEY_BOOLEAN_ADVANCED";
	
	private LocalizationHelper helper;

	public DeltoProgramWaitNodeContribution(ProgramAPIProvider apiProvider, DeltoProgramWaitNodeView view,
			DataModel model) {
		this.apiProvider = apiProvider;
		this.keyboardInputFactory = apiProvider.getUserInterfaceAPI()
                .getUserInteraction().getKeyboardInputFactory();
        this.inputValidationFactory = apiProvider.getUserInterfaceAPI()
		        .getUserInteraction().getInputValidationFactory();
		this.undoRedoManager = apiProvider.getProgramAPI().getUndoRedoManager();
		this.view = view;
		this.model = model;
		this.helper = new LocalizationHelper(Locale.getDefault());
	}

	@Override
	public void openView() {
		isOpen = true;
		view.isOn = false;
		// A daemon timer does not keep the JVM alive; its first tick runs at once, then every 1000
		// ms.
		uiTimer = new Timer(true);
		uiTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Swing widgets must be touched on the event dispatch thread, so each tick only
				// queues updatePreview there.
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
		view.isOn = false;
		uiTimer.cancel();
	}

	@Override
	public String getTitle() {
		// Index 0 and any value outside 1 to 4 get the default title.
		int selectedIndex = getIntegerValue("KEY_INTEGER_TYPE",0);
		switch(selectedIndex)
		{
		case 1:
			return "DG-1F: Wait - Target Reached";
		case 2:
			return "DG-1F: Wait - Blend[STOP]";
		case 3:
			return "DG-1F: Wait - Blend[RUN]";
		case 4:
			return "DG-1F: Wait - Blend[COMPLETE]";
		default:
			return "DG-1F: Wait - Motion Stopped";
		}
	}

	@Override
	public boolean isDefined() {
		// Defined only when the installation is defined, not in teach mode, under system control
		// and with initModbus zero or more.
		if(!getInstallation().isDefined()) return false;
		if(!getInstallation().isTeachMode && getInstallation().onSystemControl)
		{
			if(getInstallation().initModbus >= 0)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}

	@Override
	public void generateScript(ScriptWriter writer) {
		String xmlrpc = getInstallation().getXMLRPCVariable();
		
		int selectedIndex = getIntegerValue("KEY_INTEGER_TYPE",0);
		int address=2;
		int state = 0;

		// Maps the wait type to an input register and the value that ends the wait; for example
		// index 3 reads register 5 until it holds 1, while 0 and unknown indexes read register 2
		// until it holds 0.
		switch(selectedIndex)
		{
		case 0:// No Motions
			address = 2;
			state = 0;
			break;
		case 1:// Target
			address = 3;
			state = 1;
			break;
		case 2:// Blend[Stop]
			address = 5;
			state = 0;
			break;
		case 3:// Blend[RUN]
			address = 5;
			state = 1;
			break;
		case 4:// Blend[COMPLETE]
			address = 5;
			state = 2;
			break;
		default://Not Defined
			address = 2;
			state = 0;
			break;
		}

		// Locale.US keeps a dot as decimal separator, so a 0.5 delay is written as sleep(0.500000)
		// under any default locale.
		if(getBooleanValue("KEY_BOOLEAN_PRE_TIME", false))
			writer.appendLine(String.format(Locale.US, "sleep(%f)",getDoubleValue("KEY_DOUBLE_PRE_TIME", 0.)));

		// An empty read triggers reconnect instead of a comparison, and the loop waits 0.5 s
		// between reads until the value matches.
		writer.appendLine("while True:");
		writer.appendLine(String.format("input_reg = %s.read(\"RI\", %d, 1)", xmlrpc, address));
		writer.appendLine("if length(input_reg) > 0:");
		writer.appendLine(String.format("if input_reg[0] == %d:", state));
		writer.appendLine("break");
		writer.appendLine("end");
		writer.appendLine("else:");
		writer.appendLine(String.format("%s.reconnect()",xmlrpc));
		writer.appendLine("end");
		writer.appendLine("sleep(0.5)");
		writer.appendLine("end");

		if(getBooleanValue("KEY_BOOLEAN_POST_TIME", false))
			writer.appendLine(String.format(Locale.US, "sleep(%f)",getDoubleValue("KEY_DOUBLE_POST_TIME", 0.)));
		
		return;
	}

	public void updatePreview()
	{
		if(!isOpen)
			return;

		if(!getInstallation().isDefined())
		{
			view.warningBox.setVisible(true);
			view.warningBox2.setVisible(false);
		}
		else
		{
			view.warningBox.setVisible(false);
			// The second warning shows only for a defined installation that is in teach mode or
			// not under system control.
			view.warningBox2.setVisible(getInstallation().isTeachMode || !getInstallation().onSystemControl);
		}

		int selectedIndex = getIntegerValue("KEY_INTEGER_TYPE",0);

		view.rb1.setSelected(selectedIndex == 0);
		view.rb2.setSelected(selectedIndex == 1);

		// Indexes 2 to 4 share rb3 and select combo entry index minus 2; that fires the combo's
		// listener, which writes the same index back and stops at the equality check in
		// setIntegerValue.
		if(selectedIndex == 2)
		{
			view.rb3.setSelected(true);
			view.blendComboBox.setSelectedIndex(0);
		}
		else if(selectedIndex == 3)
		{
			view.rb3.setSelected(true);
			view.blendComboBox.setSelectedIndex(1);
		}
		else if(selectedIndex == 4)
		{
			view.rb3.setSelected(true);
			view.blendComboBox.setSelectedIndex(2);
		}

		boolean isCheckedPreTime = getBooleanValue("KEY_BOOLEAN_PRE_TIME",false);
		boolean isCheckedPostTime = getBooleanValue("KEY_BOOLEAN_POST_TIME",false);
		double preTime = getDoubleValue("KEY_DOUBLE_PRE_TIME",0);
		double postTime = getDoubleValue("KEY_DOUBLE_POST_TIME",0);
		
		// A changed check box fires its item listener, which writes back the value just read, so
		// setBooleanValue returns early and adds no undo entry.
		view.preCb.setSelected(isCheckedPreTime);
		view.postCb.setSelected(isCheckedPostTime);
		// Runs every tick, so the fields show Double.toString of the stored value, such as 0.0
		// when nothing is stored.
		view.preTf.setText(Double.toString(preTime));
		view.postTf.setText(Double.toString(postTime));
	}
	
	public boolean getBooleanValue(String key,boolean _default) {
		return model.get(key, _default);
	}

	public void setBooleanValue(final String key,final boolean input) {
		// Defaulting to the opposite of input makes a missing key differ, so the first write is
		// always recorded; an equal stored value skips both the undo entry and the refresh.
		if (model.get(key, !input) == input) return;
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				model.set(key, input);
			}
		});
		updatePreview();
	}
	
	public void setIntegerValue(final String key,final int input) {
	    // input + 1 never reads back as input, so an absent key is always written.
	    if (model.get(key, input + 1) == input) return;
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

	public void setDoubleValue(final String key, final double input)
	{
		// Records a change even when the value is unchanged.
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				model.set(key, input);
			}
		});
		updatePreview();
	}
	
	public double getDoubleValue(String key, double _default) {
		return model.get(key, _default);
	}
	
	private DeltoInstallationNodeContribution getInstallation(){
		return (DeltoInstallationNodeContribution) apiProvider.getProgramAPI().getInstallationNode(DeltoInstallationNodeContribution.class);
	}
}
