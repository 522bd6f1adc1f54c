/*
 * Stores 24 gripper gains, twelve P and twelve D, as integer tenths in the node's data model, and
 * sends them to the gripper in one of two ways: a Set button writes them at once through the
 * installation's XML-RPC daemon, and generated URScript writes them when the program runs. A
 * daemon timer refreshes the view once a second, but only between openView and closeView. Every
 * model change goes through the undo/redo manager and then asks for a preview refresh. The Get
 * button reads holding registers from the gripper into the model. The Default button restores P 10
 * and D 32.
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class DeltoProgramGainNodeContribution implements ProgramNodeContribution
{

	/**
	 * Controls whether the advanced panel is visible; closeView sets it back to false, so the
	 * panel always starts hidden.
	 */
	private final static String KEY_BOOLEAN_ADVANCED = "KEY_BOOLEAN_ADVANCED";
	
	private final ProgramAPIProvider apiProvider;
	private final DeltoProgramGainNodeView view;
	private final DataModel model;
	/**
	 * Only openView creates this timer, so openView must run before closeView, which cancels it.
	 */
	private Timer uiTimer;
	/**
	 * updatePreview checks this flag, so timer ticks that are already queued, and setter calls
	 * made while the view is closed, change nothing.
	 */
	private boolean isOpen = false;
	
	private KeyboardInputFactory keyboardInputFactory;
	private final InputValidationFactory inputValidationFactory;
	private final UndoRedoManager undoRedoManager;
	private LocalizationHelper helper;
	
	
	public DeltoProgramGainNodeContribution(ProgramAPIProvider apiProvider, DeltoProgramGainNodeView view, DataModel model)
	{
		this.apiProvider = apiProvider;
		this.keyboardInputFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
		this.inputValidationFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getInputValidationFactory();
		this.undoRedoManager = this.apiProvider.getProgramAPI().getUndoRedoManager();

		this.view = view;
		this.model = model;
		helper = new LocalizationHelper(Locale.getDefault());
	}

    public void openView()
    {
    	isOpen = true;
		// A daemon timer does not keep the JVM alive; it fires at once and then every 1000 ms, and
		// invokeLater moves each refresh onto the Swing event thread.
		uiTimer = new Timer(true);
		uiTimer.schedule(new TimerTask() {
			public void run() {
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						updatePreview();
					}
				});
			}
		}, 0, 1000);
    }

    public void closeView()
    {
    	isOpen = false;
        uiTimer.cancel();
        
        // This runs after isOpen is false, so the updatePreview inside setBooleanValue returns at
        // once; if the flag was true, the reset is still recorded as an undoable change.
        setBooleanValue(KEY_BOOLEAN_ADVANCED, false);
    }

    /**
     * Title displayed when elements of this type are added to a program tree.
     * 
     * @return Title of this contribution.
     */
    public String getTitle() 
    {
        return "DG-3F-B: Set Gain";
    }

    /**
     * @return <code>true</code> if the installation node is defined and Modbus is initialized.
     */
    public boolean isDefined() 
    {
    	// Check installation node
    	if(!getInstallation().isDefined()) return false;
    	
    	// Any negative initModbus leaves the node undefined.
    	if(getInstallation().initModbus >= 0) return true;
    	else return false;
    }

    /**
     * The gains are read from the model when the script is generated, so the script holds fixed
     * numbers. The script tries the write, and on success it sleeps 20 ms and breaks. On each
     * failure it checks count before adding one, so the 52nd failed write (count 51) raises a
     * blocking popup and leaves the loop.
     */
    public void generateScript(ScriptWriter writer)
    {
    	String xmlrpc = getInstallation().getXMLRPCVariable();
    	
        writer.appendLine("count = 0");
        writer.appendLine("while True:");
        writer.appendLine(String.format("if %s.write(\"RO\",15,[%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d]):", 
        		xmlrpc,
        		getIntegerValue("KEY_P_GAIN_1", 10),
        		getIntegerValue("KEY_P_GAIN_2", 10),
        		getIntegerValue("KEY_P_GAIN_3", 10),
        		getIntegerValue("KEY_P_GAIN_4", 10),
        		getIntegerValue("KEY_P_GAIN_5", 10),
        		getIntegerValue("KEY_P_GAIN_6", 10),
        		getIntegerValue("KEY_P_GAIN_7", 10),
        		getIntegerValue("KEY_P_GAIN_8", 10),
        		getIntegerValue("KEY_P_GAIN_9", 10),
        		getIntegerValue("KEY_P_GAIN_10", 10),
        		getIntegerValue("KEY_P_GAIN_11", 10),
        		getIntegerValue("KEY_P_GAIN_12", 10),
        		
        		getIntegerValue("KEY_D_GAIN_1", 32),
        		getIntegerValue("KEY_D_GAIN_2", 32),
        		getIntegerValue("KEY_D_GAIN_3", 32),
        		getIntegerValue("KEY_D_GAIN_4", 32),
        		getIntegerValue("KEY_D_GAIN_5", 32),
        		getIntegerValue("KEY_D_GAIN_6", 32),
        		getIntegerValue("KEY_D_GAIN_7", 32),
        		getIntegerValue("KEY_D_GAIN_8", 32),
        		getIntegerValue("KEY_D_GAIN_9", 32),
        		getIntegerValue("KEY_D_GAIN_10", 32),
        		getIntegerValue("KEY_D_GAIN_11", 32),
        		getIntegerValue("KEY_D_GAIN_12", 32)
        	));
        writer.appendLine("sleep(0.02)");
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
    
    /**
     * Turns the stored tenths into text for the view, then sets the advanced panel and the
     * installation warning.
     */
    private void updatePreview()
    {
    	// View가 open되었을때만 작동되도록 함
    	if(!isOpen) return;
    	
    	String[] pGainStrList = new String[12];
    	String[] dGainStrList = new String[12];
    	
		for (int i = 0; i < 12; i++)
		{
			// Shows tenths as one decimal: 32 becomes "3.2". Locale.US keeps the point that the
			// view's Double.parseDouble expects.
			pGainStrList[i] = String.format(Locale.US, "%.1f", getIntegerValue("KEY_P_GAIN_" + (i + 1), 10) * 0.1);
			dGainStrList[i] = String.format(Locale.US, "%.1f", getIntegerValue("KEY_D_GAIN_" + (i + 1), 32) * 0.1);
		}
		
		view.setValue(pGainStrList, dGainStrList);
		
    	view.setAdvancedVisible(this.getBooleanValue(KEY_BOOLEAN_ADVANCED, false));
		// The warning is shown exactly when the installation node is not defined.
		view.setWarningVisible(!getInstallation().isDefined());
    }
    
    /*******************************************************************************************************************
     * Getter & Setter
     */
    public boolean getBooleanValue(String key, boolean _default)
    {
		return this.model.get(key, _default);
    }
    
    public void setBooleanValue(final String key, final boolean input)
    {
		// The default is the opposite of input, so a missing key never matches it and the first
		// set is always recorded.
		if (model.get(key, !input) == input) return;
		undoRedoManager.recordChanges(new UndoableChanges() 
		{
			@Override
			public void executeChanges() 
			{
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
		// Using input + 1 as the default works the same way: a key that is not stored never looks
		// equal to input, even when input + 1 wraps around at Integer.MAX_VALUE.
		if (model.get(key, input + 1) == input) return;
		undoRedoManager.recordChanges(new UndoableChanges() 
		{
			@Override
			public void executeChanges() 
			{
				model.set(key, input);
			}
		});
    	updatePreview();
    }
    
    /**
     * Expects at least 39 entries: register indices 15 to 26 become P gains 1 to 12, and 27 to 38
     * become D gains 1 to 12. A shorter array throws inside recordChanges. All 24 writes form one
     * undo step and are recorded even when nothing changes.
     */
    public void setAllGain(final int[] values)
    {
		undoRedoManager.recordChanges(new UndoableChanges() 
		{
			@Override
			public void executeChanges() 
			{
				for(int i = 0; i < 12; i++)
				{
					model.set(String.format("KEY_P_GAIN_%d", i + 1), values[i + 15]);
					model.set(String.format("KEY_D_GAIN_%d", i + 1), values[i + 27]);
				}
			}
		});
    	updatePreview();
    }
    
    public String getStringValue(String key, String _default)
    {
		return this.model.get(key, _default);
    }
    
    /**
     * Unlike the boolean and integer setters, this records a change even when the value is already
     * the same.
     */
    public void setStringValue(final String key, final String input)
    {
		undoRedoManager.recordChanges(new UndoableChanges() 
		{
			@Override
			public void executeChanges() 
			{
				model.set(key, input);
			}
		});
    	updatePreview();
    }
    
    /*******************************************************************************************************************
     * ButtonController
     */
    public void onGetClick()
    {
        // Only -1 ends the call early; other negative values go on to the daemon call.
        int initModbus = getInstallation().initModbus;
        if (initModbus == -1)
        {
            return;
        }

        try
        {
        	// 그리퍼 holding register 값 읽어오기
            XmlRpcMyDaemonInterface xmlRpcDaemonInterface = getInstallation().getXmlRpcDaemonInterface();
            // The returned array goes straight to setAllGain, which relies on its 15-to-38 layout.
            int[] holdingRegisters = xmlRpcDaemonInterface.getHoldingReg();
            
            setAllGain(holdingRegisters);
            updatePreview();
        }
        catch (Exception e)
        {
            // On failure the message is printed and shown, and the model keeps its old gains.
            System.out.println(e.getMessage()); 
            getInstallation().toastMessage("Message", helper.getText("TOAST_FAIL"), 2);
        }
    }
    
    public void onDefaultClick()
    {
		// A single undo step that sets every gain to the same defaults used by generateScript and
		// updatePreview, shown in the view as 1.0 and 3.2.
		undoRedoManager.recordChanges(new UndoableChanges() 
		{
			@Override
			public void executeChanges() 
			{
				for(int i = 0; i < 12; i++)
				{
					model.set(String.format("KEY_P_GAIN_%d", i + 1), 10);
					model.set(String.format("KEY_D_GAIN_%d", i + 1), 32);
				}
			}
		});

        updatePreview();
    }
    
    public void onSetClick()
    {
        try
        {
            int initModbus = getInstallation().initModbus;
            if (initModbus == -1)
            {
                return;
            }

			// Keys that are not stored fall back to the same defaults as the script, so Set and a
			// program run send the same values.
			int p_gain_1 = getIntegerValue("KEY_P_GAIN_1", 10);
			int p_gain_2 = getIntegerValue("KEY_P_GAIN_2", 10);
			int p_gain_3 = getIntegerValue("KEY_P_GAIN_3", 10);
			int p_gain_4 = getIntegerValue("KEY_P_GAIN_4", 10);
			int p_gain_5 = getIntegerValue("KEY_P_GAIN_5", 10);
			int p_gain_6 = getIntegerValue("KEY_P_GAIN_6", 10);
			int p_gain_7 = getIntegerValue("KEY_P_GAIN_7", 10);
			int p_gain_8 = getIntegerValue("KEY_P_GAIN_8", 10);
			int p_gain_9 = getIntegerValue("KEY_P_GAIN_9", 10);
			int p_gain_10 = getIntegerValue("KEY_P_GAIN_10", 10);
			int p_gain_11 = getIntegerValue("KEY_P_GAIN_11", 10);
			int p_gain_12 = getIntegerValue("KEY_P_GAIN_12", 10);
				
			int d_gain_1 = getIntegerValue("KEY_D_GAIN_1", 32);
			int d_gain_2 = getIntegerValue("KEY_D_GAIN_2", 32);
			int d_gain_3 = getIntegerValue("KEY_D_GAIN_3", 32);
			int d_gain_4 = getIntegerValue("KEY_D_GAIN_4", 32);
			int d_gain_5 = getIntegerValue("KEY_D_GAIN_5", 32);
			int d_gain_6 = getIntegerValue("KEY_D_GAIN_6", 32);
			int d_gain_7 = getIntegerValue("KEY_D_GAIN_7", 32);
			int d_gain_8 = getIntegerValue("KEY_D_GAIN_8", 32);
			int d_gain_9 = getIntegerValue("KEY_D_GAIN_9", 32);
			int d_gain_10 = getIntegerValue("KEY_D_GAIN_10", 32);
			int d_gain_11 = getIntegerValue("KEY_D_GAIN_11", 32);
			int d_gain_12 = getIntegerValue("KEY_D_GAIN_12", 32);
            
            XmlRpcMyDaemonInterface xmlRpcDaemonInterface = getInstallation().getXmlRpcDaemonInterface();
            int count = 0;
            
            // 쓰기 성공할 때까지 재시도 (최대 50회)
            while(!xmlRpcDaemonInterface.write("RO", 15, new ArrayList<Integer>(Arrays.asList(
            		p_gain_1,
            		p_gain_2,
            		p_gain_3,
            		p_gain_4,
            		p_gain_5,
            		p_gain_6,
            		p_gain_7,
            		p_gain_8,
            		p_gain_9,
            		p_gain_10,
            		p_gain_11,
            		p_gain_12,

            		d_gain_1,
            		d_gain_2,
            		d_gain_3,
            		d_gain_4,
            		d_gain_5,
            		d_gain_6,
            		d_gain_7,
            		d_gain_8,
            		d_gain_9,
            		d_gain_10,
            		d_gain_11,
            		d_gain_12))))
            {
                // Post-increment: the first failure sees 0, so the toast appears on the 52nd
                // failed write (count 51), after about 1 s of 20 ms sleeps.
                if(count++ > 50)
                {
                    System.out.println("count is over");
                    getInstallation().toastMessage("Message", helper.getText("TOAST_FAIL"), 2);
                    return;
                }
                // This sleep blocks the calling thread; an InterruptedException ends up in the
                // catch below, which shows the same failure toast.
                Thread.sleep(20);
            }
            
        }
        catch (Exception e)
        {
            System.out.println(e.getMessage()); 
            getInstallation().toastMessage("Message", helper.getText("TOAST_FAIL"), 2);
        }
    }
    
    public KeyboardNumberInput<Double> getKeyboardGainInput()
    {
        // The keypad accepts 0.1 to 100.0, which maps to stored tenths from 1 to 1000.
        KeyboardNumberInput<Double> keyboard = keyboardInputFactory.createDoubleKeypadInput();
        keyboard.setErrorValidator(inputValidationFactory.createDoubleRangeValidator(0.1, 100.0));
        
        return keyboard;
    }
    
    public KeyboardInputCallback<Double> getCallbackForGainInput(final String key)
    {
    	return new KeyboardInputCallback<Double>()
       {
		public void onOk(Double value) 
		{
			// The cast truncates toward zero: 3.2 becomes 32, and 3.25 also becomes 32.
			setIntegerValue(key, (int)(value * 10.0));
			updatePreview();
		}
       };
    }

	/*******************************************************************************************************************
	 * Private help functions
	 */

    private DeltoInstallationNodeContribution getInstallation() 
    {
        // The installation node is looked up again on every call instead of being cached, so each
        // call reads its current initModbus and definition state.
        return (DeltoInstallationNodeContribution) apiProvider.getProgramAPI()
            .getInstallationNode(DeltoInstallationNodeContribution.class);
    }


}
