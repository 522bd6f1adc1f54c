/*
 * Builds and drives a toolbar panel that shows twelve joint angles grouped under three fingers and
 * sends grasp, release and load-motion commands. buildUI lays out a hidden warning row and a
 * hidden main box. openView then starts a 200 ms timer whose ticks run updateUI on the Swing event
 * thread; updateUI shows one box or the other and refreshes the angle labels from input registers
 * read through the installation's XML-RPC daemon interface. Button handlers write single values
 * through that interface with bounded retries and report failures through the installation's toast
 * popup, and closeView stops the timer.
 */
package com.callara.urcap.dg3f.impl;

import com.ur.urcap.api.contribution.toolbar.ToolbarAPIProvider;
import com.ur.urcap.api.contribution.toolbar.ToolbarContext;
import com.ur.urcap.api.contribution.toolbar.swing.SwingToolbarContribution;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidationFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DeltoToolbarContribution implements SwingToolbarContribution  {

	/**
	 * Fetched once in the constructor. updateUI reads its initModbus flag, and every read or write
	 * path fetches the daemon interface from it again.
	 */
	private DeltoInstallationNodeContribution installation;
	private XmlRpcMyDaemonInterface xmlRpcDaemonInterface;
	
	private final ToolbarAPIProvider apiProvider;
    /**
     * Created in openView and cancelled in closeView; it stays null until the first openView.
     */
    private Timer uiTimer;
    /**
     * After every updateUI tick exactly one of these two is visible: warningBox when initModbus is
     * -1, mainBox otherwise. Both start hidden.
     */
    private Box warningBox;
    private Box mainBox;
	private LocalizationHelper 		helper;
    
    private JButton 				graspBt;
	private JButton 				releaseBt;
	private JTextField				loadTf;
	private JButton 				loadBt;
	
    /**
     * Angle labels in joint order. motorLb1 to motorLb4 sit under Finger 1, 5 to 8 under Finger 2
     * and 9 to 12 under Finger 3. updateUI fills them from input registers 2 to 13.
     */
    private JLabel 					motorLb1;
	private JLabel 					motorLb2;
	private JLabel 					motorLb3;
	private JLabel 					motorLb4;
	private JLabel 					motorLb5;
	private JLabel 					motorLb6;
	private JLabel 					motorLb7;
	private JLabel 					motorLb8;
	private JLabel 					motorLb9;
	private JLabel 					motorLb10;
	private JLabel 					motorLb11;
	private JLabel 					motorLb12;
	
	/**
	 * The title font is for section headings. The header font is for joint names, and a 14 pt
	 * version of it is for finger names. The angle font is for live values and the RUN button.
	 */
	Font titleFont = new Font("Dejavu", Font.BOLD, 20);
	Font headerFont = new Font("Dejavu", Font.PLAIN, 10);
	Font angleFont = new Font("Dejavu", Font.BOLD, 14);
	
	public DeltoToolbarContribution(ToolbarContext context) {
		apiProvider = context.getAPIProvider();
		// apiProvider must be assigned first because getInstallation reads it. The installation
		// node must already exist here, since its daemon interface is dereferenced right away.
		installation = getInstallation();
		xmlRpcDaemonInterface = installation.getXmlRpcDaemonInterface();
		// All localized strings come from the bundle for the JVM's default locale.
		helper = new LocalizationHelper(Locale.getDefault());
	}

	@Override
	public void buildUI(JPanel panel) {

        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		
        warningBox = Box.createHorizontalBox();
        warningBox.add(new JLabel(new ImageIcon(this.getClass().getResource("/icons/warning.png"))));
        warningBox.add(createHorizontalSpacing(10));
        warningBox.add(new JLabel(helper.getText("ToolbarWarning")));
        
        mainBox = Box.createVerticalBox();
        {
            Box realtimeTitleBox = Box.createHorizontalBox();
            JLabel realtimeTitleLb = new JLabel(helper.getText("ToolbarRealtime"));
            realtimeTitleLb.setFont(titleFont);
            realtimeTitleBox.add(createHorizontalSpacing(10));
            realtimeTitleBox.add(realtimeTitleLb);
            realtimeTitleBox.add(Box.createHorizontalGlue());
            mainBox.add(realtimeTitleBox);
            
            
            
            // The grid has 6 rows by 5 columns, with 20 px horizontal and 5 px vertical gaps. Each
            // finger takes two rows: a header row (blank cell plus four joint names) and a value
            // row (finger name plus four angle labels). That gives 3 fingers × 2 rows = 6 rows and
            // 30 cells.
            JPanel realtimeGridPanel = new JPanel(new GridLayout(6,5,20,5));
            {
            	JLabel header1 = new JLabel(helper.getText("Joint_1"));
            	header1.setFont(headerFont);
            	header1.setHorizontalAlignment(SwingConstants.CENTER);
            	// Headers are pinned to the bottom of their cell so they sit close to the angle
            	// value in the row beneath.
            	header1.setVerticalAlignment(SwingConstants.BOTTOM);
            	
            	JLabel header2 = new JLabel(helper.getText("Joint_2"));
            	header2.setFont(headerFont);
            	header2.setHorizontalAlignment(SwingConstants.CENTER);
            	header2.setVerticalAlignment(SwingConstants.BOTTOM);
            	
            	JLabel header3 = new JLabel(helper.getText("Joint_3"));
            	header3.setFont(headerFont);
            	header3.setHorizontalAlignment(SwingConstants.CENTER);
            	header3.setVerticalAlignment(SwingConstants.BOTTOM);

            	JLabel header4 = new JLabel(helper.getText("Joint_4"));
            	header4.setFont(headerFont);
            	header4.setHorizontalAlignment(SwingConstants.CENTER);
            	header4.setVerticalAlignment(SwingConstants.BOTTOM);
            	
                JLabel header5 = new JLabel(helper.getText("Joint_5"));
            	header5.setFont(headerFont);
            	header5.setHorizontalAlignment(SwingConstants.CENTER);
            	header5.setVerticalAlignment(SwingConstants.BOTTOM);
            	
            	JLabel header6 = new JLabel(helper.getText("Joint_6"));
            	header6.setFont(headerFont);
            	header6.setHorizontalAlignment(SwingConstants.CENTER);
            	header6.setVerticalAlignment(SwingConstants.BOTTOM);
            	
            	JLabel header7 = new JLabel(helper.getText("Joint_7"));
            	header7.setFont(headerFont);
            	header7.setHorizontalAlignment(SwingConstants.CENTER);
            	header7.setVerticalAlignment(SwingConstants.BOTTOM);
            	
            	JLabel header8 = new JLabel(helper.getText("Joint_8"));
            	header8.setFont(headerFont);
            	header8.setHorizontalAlignment(SwingConstants.CENTER);
            	header8.setVerticalAlignment(SwingConstants.BOTTOM);

            	JLabel header9 = new JLabel(helper.getText("Joint_9"));
            	header9.setFont(headerFont);
            	header9.setHorizontalAlignment(SwingConstants.CENTER);
            	header9.setVerticalAlignment(SwingConstants.BOTTOM);
            	
                JLabel header10 = new JLabel(helper.getText("Joint_10"));
            	header10.setFont(headerFont);
            	header10.setHorizontalAlignment(SwingConstants.CENTER);
            	header10.setVerticalAlignment(SwingConstants.BOTTOM);
            	
            	JLabel header11 = new JLabel(helper.getText("Joint_11"));
            	header11.setFont(headerFont);
            	header11.setHorizontalAlignment(SwingConstants.CENTER);
            	header11.setVerticalAlignment(SwingConstants.BOTTOM);
            	
            	JLabel header12 = new JLabel(helper.getText("Joint_12"));
            	header12.setFont(headerFont);
            	header12.setHorizontalAlignment(SwingConstants.CENTER);
            	header12.setVerticalAlignment(SwingConstants.BOTTOM);
            	
            	// Finger names are literal text, not looked up through the localization bundle.
            	JLabel fingerLb1 = new JLabel("Finger 1");
            	fingerLb1.setFont(headerFont.deriveFont(Font.PLAIN, 14F));
            	fingerLb1.setHorizontalAlignment(SwingConstants.CENTER);
            	
            	JLabel fingerLb2 = new JLabel("Finger 2");
            	fingerLb2.setFont(headerFont.deriveFont(Font.PLAIN, 14F));
            	fingerLb2.setHorizontalAlignment(SwingConstants.CENTER);
            	
            	JLabel fingerLb3 = new JLabel("Finger 3");
            	fingerLb3.setFont(headerFont.deriveFont(Font.PLAIN, 14F));
            	fingerLb3.setHorizontalAlignment(SwingConstants.CENTER);
            	
            	// Created empty. Text appears only once updateUI gets a full register reply.
            	motorLb1 = new JLabel();
            	motorLb1.setHorizontalAlignment(SwingConstants.CENTER);
            	motorLb1.setFont(angleFont);
            	
            	motorLb2 = new JLabel();
            	motorLb2.setHorizontalAlignment(SwingConstants.CENTER);
            	motorLb2.setFont(angleFont);
            	
            	motorLb3 = new JLabel();
            	motorLb3.setHorizontalAlignment(SwingConstants.CENTER);
            	motorLb3.setFont(angleFont);
  
            	motorLb4 = new JLabel();
            	motorLb4.setHorizontalAlignment(SwingConstants.CENTER);
            	motorLb4.setFont(angleFont);
            	
            	motorLb5 = new JLabel();
            	motorLb5.setHorizontalAlignment(SwingConstants.CENTER);
            	motorLb5.setFont(angleFont);

            	motorLb6 = new JLabel();
            	motorLb6.setHorizontalAlignment(SwingConstants.CENTER);
            	motorLb6.setFont(angleFont);
            	
            	motorLb7 = new JLabel();
            	motorLb7.setHorizontalAlignment(SwingConstants.CENTER);
            	motorLb7.setFont(angleFont);
            	
            	motorLb8 = new JLabel();
            	motorLb8.setHorizontalAlignment(SwingConstants.CENTER);
            	motorLb8.setFont(angleFont);
  
            	motorLb9 = new JLabel();
            	motorLb9.setHorizontalAlignment(SwingConstants.CENTER);
            	motorLb9.setFont(angleFont);
            	
            	motorLb10 = new JLabel();
            	motorLb10.setHorizontalAlignment(SwingConstants.CENTER);
            	motorLb10.setFont(angleFont);

            	motorLb11 = new JLabel();
            	motorLb11.setHorizontalAlignment(SwingConstants.CENTER);
            	motorLb11.setFont(angleFont);
            	
            	motorLb12 = new JLabel();
            	motorLb12.setHorizontalAlignment(SwingConstants.CENTER);
            	motorLb12.setFont(angleFont);
            	
            	// GridLayout fills cells row by row in add order, so this sequence defines the
            	// layout. The zero-size filler takes the top-left cell so the four headers line up
            	// over the four angle labels below.
            	realtimeGridPanel.add(createVerticalSpacing(0));
            	realtimeGridPanel.add(header1);
            	realtimeGridPanel.add(header2);
            	realtimeGridPanel.add(header3);
            	realtimeGridPanel.add(header4);
            	realtimeGridPanel.add(fingerLb1);
            	realtimeGridPanel.add(motorLb1);
            	realtimeGridPanel.add(motorLb2);
            	realtimeGridPanel.add(motorLb3);
            	realtimeGridPanel.add(motorLb4);
            	
            	realtimeGridPanel.add(createVerticalSpacing(0));
            	realtimeGridPanel.add(header5);
            	realtimeGridPanel.add(header6);
            	realtimeGridPanel.add(header7);
            	realtimeGridPanel.add(header8);
            	realtimeGridPanel.add(fingerLb2);
            	realtimeGridPanel.add(motorLb5);
            	realtimeGridPanel.add(motorLb6);
            	realtimeGridPanel.add(motorLb7);
            	realtimeGridPanel.add(motorLb8);
            	
            	realtimeGridPanel.add(createVerticalSpacing(0));
            	realtimeGridPanel.add(header9);
            	realtimeGridPanel.add(header10);
            	realtimeGridPanel.add(header11);
            	realtimeGridPanel.add(header12);
            	realtimeGridPanel.add(fingerLb3);
            	realtimeGridPanel.add(motorLb9);
            	realtimeGridPanel.add(motorLb10);
            	realtimeGridPanel.add(motorLb11);
            	realtimeGridPanel.add(motorLb12);
            }
            mainBox.add(realtimeGridPanel);
            mainBox.add(Box.createVerticalStrut(10));
            JSeparator separator = new JSeparator(JSeparator.HORIZONTAL);
        	// A 2 px preferred height draws a thin line between the angle grid and the load
        	// section.
        	separator.setPreferredSize(new Dimension(1, 2)); 
        	mainBox.add(separator);
        }
        
        {
            Box loadTitleBox = Box.createHorizontalBox();
        	JLabel loadTitleLb = new JLabel(helper.getText("ToolbarLoadMotion"));
            loadTitleLb.setFont(titleFont);
            loadTitleBox.add(createHorizontalSpacing(10));
            loadTitleBox.add(loadTitleLb);
            loadTitleBox.add(Box.createHorizontalGlue());
            mainBox.add(loadTitleBox);
        	

            JPanel loadPn = new JPanel(new BorderLayout());
            // 부하변경 모션
            {
            	Box loadBox = Box.createHorizontalBox();
            	// The load box is appended to the title row after its glue. This puts the field
            	// and the RUN button at the right end of the same line as the load title.
            	loadTitleBox.add(loadBox);
            	
            	// load Change motion
                loadTf = new JTextField("1");
                loadTf.setHorizontalAlignment(SwingConstants.RIGHT);
                loadTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY)
                		, BorderFactory.createEmptyBorder(0,4,0,4)));
                
                // All three sizes are pinned because BoxLayout honours the maximum size. Without a
                // maximum, the text field would stretch across the row.
                loadTf.setPreferredSize(new Dimension(60, 36));
        		loadTf.setMaximumSize(new Dimension(60, 36));
        		loadTf.setMinimumSize(new Dimension(60, 36));
        		loadBox.add(loadTf);
        		loadBox.add(createHorizontalSpacing(10));
        		
                // Pressing the field opens the integer keypad, and the chosen value is written
                // back into the field.
                loadTf.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mousePressed(MouseEvent e) {
                    	showKeyboardInput(loadTf);
                    }
        		});
                
        		loadBt = new JButton(helper.getText("RUN"));
        		loadBt.setFont(angleFont);
        		loadBt.setPreferredSize(new Dimension(80, 36));
        		loadBt.setMaximumSize(new Dimension(80, 36));
        		loadBt.setMinimumSize(new Dimension(80, 36));
        		loadBt.addActionListener(new ActionListener() {

        			@Override
        			public void actionPerformed(ActionEvent event) {
        				String inputStr = loadTf.getText();
        				// Empty text sends nothing. Otherwise the text is expected to be keypad
        				// output, a whole number from 1 to 30; other typed text shows the failure popup.
        				if(inputStr.isEmpty()) return;
        				
        				int input;
        				try {
        					// Integer.valueOf accepts only an optional sign and decimal digits.
        					// For example, "12" gives 12, while "12.5" or " 3" throw and show the
        					// popup.
        					input = Integer.valueOf(inputStr);
        				} catch (NumberFormatException e) {
        					installation.toastMessage("Message", helper.getText("TOAST_FAIL"), 2);
        					return;
        				}
        				// This runs on the event dispatch thread, so setLoadMotion's retry sleeps
        				// hold up the UI until the write succeeds or gives up.
        				setLoadMotion(input);
        			}
        			
        		});
        		loadBox.add(loadBt);
        		loadBox.add(Box.createHorizontalStrut(20));
            }
        }
        
        mainBox.add(createVerticalSpacing(20));
		
        {
    		Box firstBox = Box.createHorizontalBox();

    		JLabel setGraspLb = new JLabel(helper.getText("ToolbarGrasp"));
                     
    		setGraspLb.setFont(titleFont);

    		graspBt = new JButton(helper.getText("GRASP"));
    		graspBt.setPreferredSize(new Dimension(140, 40));
    		graspBt.setMaximumSize(new Dimension(140, 40));
    		graspBt.setMinimumSize(new Dimension(140, 40));
    		graspBt.setFocusPainted(false);
    		graspBt.addActionListener(new ActionListener() {

    			@Override
    			public void actionPerformed(ActionEvent event) {
    				// Grasp sends 1 and the release button sends 0, both to the same DO address.
    				setGrasp(1);
    			}
    			
    		});

    		releaseBt = new JButton(helper.getText("RELEASE"));
    		releaseBt.setPreferredSize(new Dimension(140, 40));
    		releaseBt.setMaximumSize(new Dimension(140, 40));
    		releaseBt.setMinimumSize(new Dimension(140, 40));
    		releaseBt.setFocusPainted(false);
    		releaseBt.addActionListener(new ActionListener() {

    			@Override
    			public void actionPerformed(ActionEvent event) {
    				setGrasp(0);
    			}
    			
    		});
    		
        	firstBox.add(createHorizontalSpacing(10));
        	firstBox.add(setGraspLb);
        	firstBox.add(Box.createHorizontalGlue());
    		firstBox.add(graspBt);
    		firstBox.add(createHorizontalSpacing(10));
    		firstBox.add(releaseBt);
    		firstBox.add(createHorizontalSpacing(10));
    		
    		mainBox.add(firstBox);
        }
    		
    	mainBox.add(createVerticalSpacing(20));
		
        JLabel titleLb = new JLabel(helper.getText("ToolbarTitle"));
        // The main heading is 24 pt, derived from the bold angle font, and is centred by glue on
        // both sides.
        titleLb.setFont(angleFont.deriveFont(24F));
        
    	Box titleBox = Box.createHorizontalBox();
        titleBox.add(Box.createHorizontalGlue());
    	titleBox.add(titleLb);
    	titleBox.add(Box.createHorizontalGlue());
    	
        // The panel stacks the title, glue, warning row, main box and glue. The two glues centre
        // whichever box is visible in the remaining height.
        panel.add(titleBox);
        panel.add(Box.createVerticalGlue());
        panel.add(warningBox);
        panel.add(mainBox);
        panel.add(Box.createVerticalGlue());
        
        // Nothing but the title shows until openView's first tick makes updateUI pick a box.
        warningBox.setVisible(false);
        mainBox.setVisible(false);
	}

	public void openView() {
        // A daemon timer does not keep the JVM alive. It fires immediately and then every 200 ms.
        uiTimer = new Timer(true);
        uiTimer.schedule(new TimerTask() {
            public void run() {
                // TimerTask runs on the timer's own thread, so the Swing updates are handed over
                // to the event dispatch thread.
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                       updateUI();
                    }
                });
            }
        }, 0, 200);
	}

	private void updateUI(){
	    // When the installation's initModbus is -1, only the warning row shows and no registers
	    // are read on that tick.
	    if( installation.initModbus == -1 ) {
	    	warningBox.setVisible(true);
	    	mainBox.setVisible(false);
	    	return;
	    }
	    warningBox.setVisible(false);
    	mainBox.setVisible(true);
    	
    	int[] inputRegisters;
    	
        try {
    		XmlRpcMyDaemonInterface xmlRpcDaemonInterface
            	= installation.getXmlRpcDaemonInterface();
    		int count = 0;
    		
    		// Polls until a reply of exactly 39 registers arrives. count is tested before it is
    		// incremented, so the 52nd wrong-length reply makes the daemon reset Modbus and skips
    		// this tick. That is at most 52 reads and 51 sleeps of 20 ms, about one second, all on
    		// the event thread.
    		while(true) {
    			inputRegisters = xmlRpcDaemonInterface.getInputReg();
    			if(inputRegisters.length == 39)
    				break;
    			
    			if(count++ > 50) {
            		xmlRpcDaemonInterface.resetModbus();
                    return;
            	}
    			Thread.sleep(20);
    		}		
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return;
		}

    	String r_values[] = new String[12];
    	int tmp;
		
    	// joint angles are unsigned 16-bit registers holding signed tenths of a degree
    	for(int i=0; i<12; i++) {
    		// Angles start at register 2, so r_values[0] comes from inputRegisters[2] and
    		// r_values[11] from inputRegisters[13]. For example, 65236 becomes -300 and shows as
    		// -30.0˚, and 450 shows as 45.0˚. The decimal separator follows the default locale.
    		tmp = inputRegisters[i+2];
    		if(tmp >= 32768) tmp -= 65536;  
        	r_values[i] = String.format("%.1f\u02da", tmp*0.1);
    	}
	
    	motorLb1.setText(r_values[0]);
    	motorLb2.setText(r_values[1]);
    	motorLb3.setText(r_values[2]);
    	motorLb4.setText(r_values[3]);
    	motorLb5.setText(r_values[4]);
    	motorLb6.setText(r_values[5]);
    	motorLb7.setText(r_values[6]);
    	motorLb8.setText(r_values[7]);
    	motorLb9.setText(r_values[8]);
    	motorLb10.setText(r_values[9]);
    	motorLb11.setText(r_values[10]);
    	motorLb12.setText(r_values[11]);
	}
	
	@Override
	public void closeView() {
        // The null check covers a closeView that comes before any openView. A cancelled Timer
        // cannot be scheduled again, so openView builds a new one each time.
        if (uiTimer != null) {
            uiTimer.cancel();
        }
	}

    /**
     * These rigid areas have a fixed width or height. A size of 0 gives an invisible filler that
     * still takes a grid cell.
     */
    public Component createHorizontalSpacing(int space) {
        return Box.createRigidArea(new Dimension(space, 0));
    }

    public Component createVerticalSpacing(int space) {
        return Box.createRigidArea(new Dimension(0, space));
    }

    private DeltoInstallationNodeContribution getInstallation() {
        // The cast assumes the node registered for this class is a
        // DeltoInstallationNodeContribution.
        return (DeltoInstallationNodeContribution) apiProvider.getApplicationAPI().getInstallationNode(DeltoInstallationNodeContribution.class);
    }	    
    
    
    /**
     * Sends isGrasp as a single value to DO address 1. A false return from write triggers a retry,
     * up to 52 attempts with 20 ms sleeps. Because this is called from a button action, the
     * waiting blocks the event dispatch thread. If every attempt fails or the call throws, the
     * failure popup is shown.
     */
    private void setGrasp(int isGrasp) {
    	try {
            XmlRpcMyDaemonInterface xmlRpcDaemonInterface
        		= installation.getXmlRpcDaemonInterface();
            int count = 0;
            
            while(!xmlRpcDaemonInterface.write("DO", 1, new ArrayList<Integer>(Arrays.asList(isGrasp)))){
            	if(count++ > 50) { 
    			    System.out.println("count is over");
    			    installation.toastMessage("Message", helper.getText("TOAST_FAIL"), 2);
            		return;
            	}
            	Thread.sleep(20);
            }
    	} catch (Exception e) {
    		System.out.println(e.getMessage());
    		installation.toastMessage("Message", helper.getText("TOAST_FAIL"), 2);
    	}
    }
    
    /**
     * Uses the same retry scheme as setGrasp, but writes the chosen load-motion index as one value
     * to "RO" address 71. After at most 52 failed writes with 20 ms sleeps, or on any exception,
     * it shows the failure popup.
     */
    private void setLoadMotion(int index) {
    	try {
            XmlRpcMyDaemonInterface xmlRpcDaemonInterface
        		= installation.getXmlRpcDaemonInterface();
            int count = 0;
            
            while(!xmlRpcDaemonInterface.write("RO", 71, new ArrayList<Integer>(Arrays.asList(index)))){
            	if(count++ > 50) { 
    			    System.out.println("count is over");
    			    installation.toastMessage("Message", helper.getText("TOAST_FAIL"), 2);
            		return;
            	}
            	Thread.sleep(20);
            }
    	} catch (Exception e) {
    		System.out.println(e.getMessage());
    		installation.toastMessage("Message", helper.getText("TOAST_FAIL"), 2);
    	}
    }
    
    private void showKeyboardInput(JTextField input) {
        KeyboardInputFactory keyboardInputFactory =
        		apiProvider.getUserInterfaceAPI().
            getUserInteraction().getKeyboardInputFactory();
        
        InputValidationFactory inputValidationFactory =
        		apiProvider.getUserInterfaceAPI().
                        getUserInteraction().getInputValidationFactory();
        
        KeyboardNumberInput<Integer> keyboard =
            keyboardInputFactory.createIntegerKeypadInput();
        
        // Integer.parseInt seeds the keypad from the current text, so the text must be a whole
        // number. The field starts at "1", and onOk writes back only integers.
        keyboard.setInitialValue(Integer.parseInt(input.getText()));
        // The range validator flags any value outside 1 to 30 inclusive.
        keyboard.setErrorValidator(inputValidationFactory.createIntegerRangeValidator(1,30));
        keyboard.show(input, new KeyboardInputCallback<Integer>() {
            @Override
            public void onOk(Integer value) {
            	// Only the field text changes here; nothing is sent until RUN is pressed.
            	input.setText(String.format("%d", value));
            }
        });
    }
}
