/*
 * Builds and updates the Swing screen of a program node that holds twelve target joint values or a
 * load slot number, plus step, advanced, teach-mode, save and test controls. buildUI creates every
 * widget once, and createTopPanel builds the left column before the right one because the right
 * side restyles loadTf, which only the left side creates. Each user action fetches the
 * contribution through provider.get() and forwards to it. The contribution's state comes back into
 * the widgets through setMode, setAdvancedVisible, setStepValue, setTargetValue and setLoadValue.
 * The step and load keyboards store their result under a key in the contribution, the joint
 * keyboards use a callback the contribution supplies, and the save-slot keyboard writes only into
 * its own field.
 */
package com.callara.urcap.dg3f.impl;

import com.callara.urcap.dg3f.impl.LocalizationHelper;
import com.ur.urcap.api.contribution.ContributionProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeView;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * DELTO 3F Motion Program Node User Interface 
 */

public class DeltoProgramJointNodeView implements SwingProgramNodeView<DeltoProgramJointNodeContribution> {
	
	//Select Box	
	private JRadioButton jointRb;			//Joint RadioButton	 	  
    /**
     * The joint and load buttons share one ButtonGroup, so selecting one clears the other; setMode
     * also selects them from code.
     */
    private JRadioButton loadRb;	      	//Expand Load RadioButton

    //TextField for 3F Joint value
    private JTextField jointTf1;
    /**
     * Twelve target joint fields, shown four per row by createTargetJointPanel; all stay null
     * until buildUI runs, so setMode and setTargetValue must not be called before it.
     */
    private JTextField jointTf2;
    private JTextField jointTf3;
    private JTextField jointTf4;
	private JTextField jointTf5;
	private JTextField jointTf6;
    private JTextField jointTf7;
    private JTextField jointTf8;
    private JTextField jointTf9;
    private JTextField jointTf10;
    private JTextField jointTf11;
    private JTextField jointTf12;

    private JCheckBox realtimeCb;			//Real-time CheckBox	  
    private JLabel realtimeLb1;
    private JLabel realtimeLb2;
    private JLabel realtimeLb3;
    private JLabel realtimeLb4;
    private JLabel realtimeLb5;
    private JLabel realtimeLb6;
    private JLabel realtimeLb7;
    private JLabel realtimeLb8;
    private JLabel realtimeLb9;
    private JLabel realtimeLb10;
    private JLabel realtimeLb11;
    private JLabel realtimeLb12;
    
    private JPanel eastBorderPanel;		//East Panel	
    /**
     * Hidden when created; only setAdvancedVisible shows or hides it, while the checkbox listener
     * just reports its state to the contribution.
     */
    private JPanel advancedPanel;
    private JCheckBox advancedCb;
    private JCheckBox stepCb;         	//Step CheckBox		
    private JTextField stepTf;			//Step TextField
    /**
     * Created in createTopLeftPanel and restyled in createTopRightPanel, which therefore has to
     * run second.
     */
    private JTextField loadTf;			//Load slot input TextField
    
    /**
     * Public and built hidden by buildUI; nothing in this view makes it visible.
     */
    public Box warningBox;

	public Box warningBox2;

	/**
	 * Public and empty when built; it fills the centre of the test toolbar, to the left of the
	 * test button.
	 */
	public JLabel taskLb;

    /**
     * Resolves every visible caption from a key such as JOINT_RB_0, using the default locale read
     * once in the constructor.
     */
    private LocalizationHelper helper;	//Localization Helper 
    private Font tagFont = new Font("Dejavu", Font.BOLD, 10);   //Label Font
    private Font infoFont = new Font("Dejavu", Font.PLAIN, 14);
    private Font titleFont = new Font("Dejavu", Font.PLAIN, 18);
    private Font innerFont = new Font("Dejavu", Font.BOLD, 12);    	//Inner Title Font
    private Font buttonFont14 = new Font("Dejavu", Font.BOLD, 14);    //Button Font	   

    
    /**
     * Only the localization helper is made here; widgets are built later in buildUI, so every
     * widget field stays null until then.
     */
    public DeltoProgramJointNodeView() { 	
	    helper = new LocalizationHelper(Locale.getDefault());	    
    }

    /**
     * Stacks a small bold caption over a field: a caption row indented 4 px with glue pushing it
     * left, then a 4 px gap, then the field, whose fixed 72 x 30 size sets the column width.
     */
    public Box createGridItem(String tag, JTextField tf){
    	
        Box item = Box.createVerticalBox();
        JLabel tagLb = new JLabel(tag);
        tagLb.setFont(tagFont);        	
        
        Box tagBox = Box.createHorizontalBox();
        tagBox.add(createHorizontalSpacing(4));
        tagBox.add(tagLb);
        tagBox.add(Box.createHorizontalGlue());
        item.add(tagBox);

        item.add(createVerticalSpacing(4));
        item.add(tf);
      
        return item;
    }
    
    /**
     * Left-aligns a component in a horizontal box: paddingLeft pixels of rigid space, the
     * component, a 10 px gap, then glue that takes all remaining width; with 40 the joint grid
     * sits 40 px to the right of its radio button.
     */
    public Box setAlignmentLeft(JComponent component, int paddingLeft) {
    	Box box = Box.createHorizontalBox();
    	box.add(createHorizontalSpacing(paddingLeft));
    	box.add(component);
    	box.add(createHorizontalSpacing(10));
    	box.add(Box.createHorizontalGlue());
    	return box;
    }
    
    /**
     * BorderLayout.EAST pins the box to the right edge of the panel, with paddingRight pixels of
     * rigid space after the component; the advanced checkbox uses 0.
     */
    public JComponent setAlignmentRight(JComponent component, int paddingRight) {
    	JPanel panel = new JPanel(new BorderLayout());
    	Box box = Box.createHorizontalBox();
    	box.add(component);
    	box.add(createHorizontalSpacing(paddingRight));
    	panel.add(box, BorderLayout.EAST);
    	return panel;
    }
    
    /**
     * Wraps element in a BorderLayout panel at the given constraint; with BorderLayout.SOUTH the
     * test button sits at the bottom of its column.
     */
    public JComponent singlePanel(JComponent element, String constraint) {
    	JPanel panel = new JPanel(new BorderLayout());
    	panel.add(element, constraint);
    	return panel;
    }
    
    /**
     * A 1 x 1 GridLayout makes the single element fill the whole panel, so captions and hints
     * stretch across the available width instead of keeping their preferred size.
     */
    public JComponent spreadPanel(JComponent element) {
    	JPanel panel = new JPanel(new GridLayout(1, 1));
    	panel.add(element);
    	return panel;
    }
    
    /**
     * Puts c1 and c2 on one line with glue between them, so c1 sits at the left edge, c2 at the
     * right, and the gap absorbs any spare width.
     */
    public JPanel tuplePanel(JComponent c1, JComponent c2) {
    	JPanel panel = new JPanel();
    	panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
    	panel.add(c1);
    	panel.add(Box.createHorizontalGlue());
    	panel.add(c2);
    	return panel;
    }
    
    
       
    /**
     * Creates the mode radio buttons, the twelve joint fields and the load field and wires their
     * listeners. It returns them stacked: joint button, indented joint grid, a 20 px gap, load
     * button, indented load row. It assigns jointTf1..12 and loadTf, so it must run before
     * createTopRightPanel reads them.
     */
    private JPanel createTopLeftPanel(final ContributionProvider<DeltoProgramJointNodeContribution> provider){
        
    	//total panel
	    JPanel leftPanel = new JPanel();
	    leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.PAGE_AXIS));
    	
	    //1. create Joint / Load radio buttons
	    jointRb = new JRadioButton(helper.getText("JOINT_RB_0"));
	    // These listeners only tell the contribution the chosen mode, false for joint and true for
	    // load; enabling fields and swapping borders is left to setMode, which neither listener
	    // calls.
	    jointRb.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	provider.get().setJointOrLoad(false);
            }
	    });
	    
	    loadRb = new JRadioButton(helper.getText("JOINT_RB_2"));
	    loadRb.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	provider.get().setJointOrLoad(true);
            }
        });
	    
	    ButtonGroup rbGroup = new ButtonGroup(); 
        
	    rbGroup.add(jointRb);
	    rbGroup.add(loadRb);	 

	       
	    // The fields must exist before createTargetJointPanel runs further down, because it adds
	    // them to the grid and adding a null component throws.
	    jointTf1 = new JTextField();
	    jointTf2 = new JTextField();
	    jointTf3 = new JTextField();
	    jointTf4 = new JTextField();	    
	    jointTf5 = new JTextField();
	    jointTf6 = new JTextField();	    
	    jointTf7 = new JTextField();
	    jointTf8 = new JTextField();
	    jointTf9 = new JTextField();
	    jointTf10 = new JTextField();
	    jointTf11 = new JTextField();
	    jointTf12 = new JTextField();
		
		// Equal preferred, minimum and maximum sizes keep BoxLayout from stretching or shrinking
		// the field; four 72 px fields plus three 5 px gaps make each grid row 303 px wide.
		jointTf1.setPreferredSize(new Dimension(72, 30));
		jointTf1.setMaximumSize(new Dimension(72, 30));
		jointTf1.setMinimumSize(new Dimension(72, 30));
		jointTf1.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
            	// The enabled check stops a field of the inactive mode from opening the keyboard,
            	// since setMode disables all twelve in load mode. The key, here
            	// KEY_TARGET_JOINT_1, selects the callback the contribution returns for this
            	// joint, and each of the other eleven blocks repeats this with its own number.
            	if (!jointTf1.isEnabled()) return;   
            	showKeyboardGainInput(provider.get(), jointTf1, "KEY_TARGET_JOINT_1");	            	
            }
        });
		
		jointTf2.setPreferredSize(new Dimension(72, 30));
		jointTf2.setMaximumSize(new Dimension(72, 30));
		jointTf2.setMinimumSize(new Dimension(72, 30));
		jointTf2.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
            	if (!jointTf2.isEnabled()) return;   
            	showKeyboardGainInput(provider.get(), jointTf2, "KEY_TARGET_JOINT_2");	            	
            }
        });
				
		
		jointTf3.setPreferredSize(new Dimension(72, 30));
		jointTf3.setMaximumSize(new Dimension(72, 30));
		jointTf3.setMinimumSize(new Dimension(72, 30));
		jointTf3.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
            	if (!jointTf3.isEnabled()) return;   
            	showKeyboardGainInput(provider.get(), jointTf3, "KEY_TARGET_JOINT_3");	            	
            }
        });		
		
		jointTf4.setPreferredSize(new Dimension(72, 30));
		jointTf4.setMaximumSize(new Dimension(72, 30));
		jointTf4.setMinimumSize(new Dimension(72, 30));
		jointTf4.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
            	if (!jointTf4.isEnabled()) return;   
            	showKeyboardGainInput(provider.get(), jointTf4, "KEY_TARGET_JOINT_4");	            	
            }
        });		
		
		
		jointTf5.setPreferredSize(new Dimension(72, 30));
		jointTf5.setMaximumSize(new Dimension(72, 30));
		jointTf5.setMinimumSize(new Dimension(72, 30));
		jointTf5.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
            	if (!jointTf5.isEnabled()) return;   
            	showKeyboardGainInput(provider.get(), jointTf5, "KEY_TARGET_JOINT_5");	            	
            }
        });		
		
		
		jointTf6.setPreferredSize(new Dimension(72, 30));
		jointTf6.setMaximumSize(new Dimension(72, 30));
		jointTf6.setMinimumSize(new Dimension(72, 30));
		jointTf6.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
            	if (!jointTf6.isEnabled()) return;   
            	showKeyboardGainInput(provider.get(), jointTf6, "KEY_TARGET_JOINT_6");	            	
            }
        });		
		
		
		jointTf7.setPreferredSize(new Dimension(72, 30));
		jointTf7.setMaximumSize(new Dimension(72, 30));
		jointTf7.setMinimumSize(new Dimension(72, 30));
		jointTf7.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
            	if (!jointTf7.isEnabled()) return;   
            	showKeyboardGainInput(provider.get(), jointTf7, "KEY_TARGET_JOINT_7");	            	
            }
        });		
		
		jointTf8.setPreferredSize(new Dimension(72, 30));
		jointTf8.setMaximumSize(new Dimension(72, 30));
		jointTf8.setMinimumSize(new Dimension(72, 30));
		jointTf8.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
            	if (!jointTf8.isEnabled()) return;   
            	showKeyboardGainInput(provider.get(), jointTf8, "KEY_TARGET_JOINT_8");	            	
            }
        });		
		
		jointTf9.setPreferredSize(new Dimension(72, 30));
		jointTf9.setMaximumSize(new Dimension(72, 30));
		jointTf9.setMinimumSize(new Dimension(72, 30));
		jointTf9.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
            	if (!jointTf9.isEnabled()) return;   
            	showKeyboardGainInput(provider.get(), jointTf9, "KEY_TARGET_JOINT_9");	            	
            }
        });
		
		jointTf10.setPreferredSize(new Dimension(72, 30));
		jointTf10.setMaximumSize(new Dimension(72, 30));
		jointTf10.setMinimumSize(new Dimension(72, 30));
		jointTf10.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
            	if (!jointTf10.isEnabled()) return;   
            	showKeyboardGainInput(provider.get(), jointTf10, "KEY_TARGET_JOINT_10");	            	
            }
        });		
		
		jointTf11.setPreferredSize(new Dimension(72, 30));
		jointTf11.setMaximumSize(new Dimension(72, 30));
		jointTf11.setMinimumSize(new Dimension(72, 30));
		jointTf11.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
            	if (!jointTf11.isEnabled()) return;   
            	showKeyboardGainInput(provider.get(), jointTf11, "KEY_TARGET_JOINT_11");	            	
            }
        });		
		
		
		jointTf12.setPreferredSize(new Dimension(72, 30));
		jointTf12.setMaximumSize(new Dimension(72, 30));
		jointTf12.setMinimumSize(new Dimension(72, 30));
		jointTf12.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
            	if (!jointTf12.isEnabled()) return;   
            	// Last of the twelve joint blocks: joint N always uses key KEY_TARGET_JOINT_N and
            	// shows tJoint[N-1] from setTargetValue.
            	showKeyboardGainInput(provider.get(), jointTf12, "KEY_TARGET_JOINT_12");	            	
            }
        });		
		
		// Load row: caption, a fixed 50 x 30 slot field, then glue so both stay at the left.
		Box loadBox = Box.createHorizontalBox(); 
		JLabel loadLb = new JLabel(helper.getText("JOINT_LOAD_LABEL"));
		loadLb.setFont(infoFont);
		loadBox.add(loadLb);
		
		loadTf = new JTextField();
		loadTf.setHorizontalAlignment(JTextField.CENTER);	
		loadTf.setPreferredSize(new Dimension(50, 30));
		loadTf.setMinimumSize(new Dimension(50, 30));
		loadTf.setMaximumSize(new Dimension(50, 30));	
		loadTf.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
            	// The load keyboard stores its result under KEY_INTEGER_LOAD through the
            	// contribution and refreshes the preview; its callback doesn't write the field,
            	// and in this view setLoadValue is what sets its text.
            	if (!loadTf.isEnabled()) return;
            	showKeyboardSlotInput(provider.get(), loadTf, "KEY_INTEGER_LOAD");	            	
            }
        });
		loadBox.add(loadTf);
		loadBox.add(Box.createHorizontalGlue());
		
	    jointTf1.setHorizontalAlignment(JTextField.RIGHT);
	    jointTf2.setHorizontalAlignment(JTextField.RIGHT);
	    jointTf3.setHorizontalAlignment(JTextField.RIGHT);
	    jointTf4.setHorizontalAlignment(JTextField.RIGHT);
	    jointTf5.setHorizontalAlignment(JTextField.RIGHT);
	    jointTf6.setHorizontalAlignment(JTextField.RIGHT);
	    jointTf7.setHorizontalAlignment(JTextField.RIGHT);
	    jointTf8.setHorizontalAlignment(JTextField.RIGHT);
	    jointTf9.setHorizontalAlignment(JTextField.RIGHT);
	    jointTf10.setHorizontalAlignment(JTextField.RIGHT);
	    jointTf11.setHorizontalAlignment(JTextField.RIGHT);
	    jointTf12.setHorizontalAlignment(JTextField.RIGHT);
	    
	    // This overrides the CENTER alignment set when loadTf was created, so the load value is
	    // right-aligned like the joint values.
	    loadTf.setHorizontalAlignment(JTextField.RIGHT);
		
		// The radio buttons use padding 0 and the grid and load row use 40, which indents each
		// group under its button.
		leftPanel.add(setAlignmentLeft(jointRb, 0));
		leftPanel.add(setAlignmentLeft(createTargetJointPanel(), 40));		
		leftPanel.add(createVerticalSpacing(20));
		leftPanel.add(setAlignmentLeft(loadRb, 0));
		leftPanel.add(setAlignmentLeft(loadBox, 40));
		
	    return leftPanel;
    }
    
    /**
     * Builds the advanced-settings column: a right-aligned checkbox over a hidden bordered panel
     * with three sections, load joint values, teach mode and save to slot. Each section is a
     * caption, a button or field pair spread to both edges, and a hint. It sets loadTf's border at
     * the end, so createTopLeftPanel must already have run.
     */
    private JPanel createTopRightPanel(final ContributionProvider<DeltoProgramJointNodeContribution> provider){
       	//Advanced settings
		final JPanel panel = new JPanel(new BorderLayout()); 
		// In the top panel's EAST slot the 300 px preferred width decides how wide this column is.
		panel.setPreferredSize(new Dimension(300, 360));
		panel.setMaximumSize(new Dimension(300, 360));
		panel.setMinimumSize(new Dimension(300, 360));
	
		Box northBox = Box.createVerticalBox();
		panel.add(northBox, BorderLayout.NORTH);
		
		advancedCb = new JCheckBox(helper.getText("Advanced_Setting"));
		advancedCb.setFont(innerFont);
		advancedCb.setFocusPainted(false);
		// Only reports the new state under KEY_BOOLEAN_ADVANCED. setAdvancedVisible calls
		// setSelected, which fires this listener again when the state actually changes and sends
		// the same value back.
		advancedCb.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
            	provider.get().setBooleanValue("KEY_BOOLEAN_ADVANCED", e.getStateChange() == ItemEvent.SELECTED);
            }
        });
					
		northBox.add(setAlignmentRight(advancedCb, 0));
		
		advancedPanel = new JPanel(new BorderLayout());
		// Starts hidden, so a fresh node shows only the checkbox until setAdvancedVisible(true)
		// reveals it.
		advancedPanel.setVisible(false);
		advancedPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));		
		northBox.add(advancedPanel);
		
		JPanel borderPanel = new JPanel();
		borderPanel.setLayout(new BoxLayout(borderPanel, BoxLayout.PAGE_AXIS));
		borderPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		advancedPanel.add(borderPanel, BorderLayout.NORTH);
	  	   		
	  	JButton targetBt = new JButton(helper.getText("TARGET"));
	  	targetBt.setFocusPainted(false);	  		  	
	  	targetBt.setFont(innerFont);
		targetBt.setPreferredSize(new Dimension(135, 30));
		targetBt.setMinimumSize(new Dimension(135, 30));
		targetBt.setMaximumSize(new Dimension(135, 30));
		targetBt.addActionListener(new ActionListener() {
	         @Override
	         public void actionPerformed(ActionEvent e) {
	        	 // Both buttons hand the work to the contribution and change nothing in the view;
	        	 // new joint values reach the fields only through setTargetValue.
	        	 provider.get().onGetTargetClick();
	         }
	     });
		
		JButton realtimeBt = new JButton(helper.getText("REAL_TIME"));
		realtimeBt.setFocusPainted(false);	  	
		realtimeBt.setFont(innerFont);
		realtimeBt.setPreferredSize(new Dimension(135, 30));
		realtimeBt.setMinimumSize(new Dimension(135, 30));
		realtimeBt.setMaximumSize(new Dimension(135, 30));
		realtimeBt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
           	 provider.get().onGetCurrentClick();
            }
	    });
		
		JLabel loadJointLb = new JLabel(helper.getText("LOAD_JOINT"));
		loadJointLb.setFont(innerFont);
		JLabel loadInfoLb = new JLabel(helper.getText("LOAD_JOINT_INFO"));
		// Hints use a smaller italic grey font than the bold 12 pt section captions.
		loadInfoLb.setFont(new Font("Dejavu", Font.ITALIC, 10));
		loadInfoLb.setForeground(Color.GRAY);
		
		
		borderPanel.add(spreadPanel(loadJointLb));
		borderPanel.add(createVerticalSpacing(2));
		borderPanel.add(tuplePanel(targetBt, realtimeBt));
		borderPanel.add(createVerticalSpacing(2));
		borderPanel.add(spreadPanel(loadInfoLb));
		borderPanel.add(createVerticalSpacing(10));
		
		//Activate teach mode & Deactivate teach mode
	  	JButton activateBt = new JButton(helper.getText("ACTIVATE"));
	  	activateBt.setFocusPainted(false);	  	
	  	activateBt.setFont(innerFont);
	  	activateBt.setPreferredSize(new Dimension(135, 30));
	  	activateBt.setMinimumSize(new Dimension(135, 30));
	  	activateBt.setMaximumSize(new Dimension(135, 30));
	  	activateBt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
           	 // true switches teach mode on and false switches it off; the view only forwards the
           	 // flag and keeps no state of its own for it.
           	 provider.get().setActiveTeachingMode(true);
            }
        });
	  								
		JButton deactivateBt = new JButton(helper.getText("DEACTIVATE"));
		deactivateBt.setFocusPainted(false);	  	
		deactivateBt.setFont(innerFont);
		deactivateBt.setPreferredSize(new Dimension(135, 30));
		deactivateBt.setMinimumSize(new Dimension(135, 30));
		deactivateBt.setMaximumSize(new Dimension(135, 30));
		deactivateBt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
           	 	provider.get().setActiveTeachingMode(false);
            }
        });
		
		JLabel teachModeLb = new JLabel(helper.getText("TEACH_MODE"));
		teachModeLb.setFont(innerFont);
		
		JLabel teachInfoLb = new JLabel(helper.getText("TEACH_MODE_INFO"));
		teachInfoLb.setFont(new Font("Dejavu", Font.ITALIC, 10));
		teachInfoLb.setForeground(Color.GRAY);
				
		borderPanel.add(spreadPanel(teachModeLb));
		borderPanel.add(createVerticalSpacing(2));
		borderPanel.add(tuplePanel(activateBt, deactivateBt));
		borderPanel.add(createVerticalSpacing(2));	
		borderPanel.add(spreadPanel(teachInfoLb));
		borderPanel.add(createVerticalSpacing(10));
		
		
		//Save
		JLabel saveLb = new JLabel(helper.getText("SAVE_RECIPE")); 
		saveLb.setFont(innerFont);
		
		// The localized hint is a format string whose placeholder is filled with a single space;
		// unlike the grey hints above it is painted red.
		JLabel saveInfoLb = new JLabel(String.format(helper.getText("SAVE_RECIPE_INFO"), " "));
		saveInfoLb.setFont(new Font("Dejavu", Font.ITALIC, 10));
		saveInfoLb.setForeground(Color.RED);
		
		// A local rather than a field: only the save button's listener reads it, by passing the
		// field itself to the contribution.
		final JTextField saveTf = new JTextField();
		saveTf.setHorizontalAlignment(JTextField.CENTER);
		saveTf.setPreferredSize(new Dimension(60, 30));
		saveTf.setMinimumSize(new Dimension(60, 30));
		saveTf.setMaximumSize(new Dimension(60, 30));
		saveTf.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
            	// An empty key makes the chosen slot go only into saveTf's text, not into the
            	// contribution. There is no enabled check here because nothing disables this
            	// field.
            	showKeyboardSlotInput(provider.get(), saveTf, "");
        	}
        });			
		
		JButton saveBt = new JButton(helper.getText("SAVE_TO_SLOT"));
		saveBt.setFocusPainted(false);	  	
		saveBt.setFont(innerFont);
		saveBt.setPreferredSize(new Dimension(210, 30));
		saveBt.setMinimumSize(new Dimension(210, 30));
		saveBt.setMaximumSize(new Dimension(210, 30));
		saveBt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
           	 // Passes the text field rather than a number, so the contribution gets whatever slot
           	 // text is shown at the moment of the click.
           	 provider.get().onSaveClick(saveTf);
            }
        });		
		
		borderPanel.add(spreadPanel(saveLb));
		borderPanel.add(createVerticalSpacing(2));
		borderPanel.add(tuplePanel(saveTf, saveBt));
		borderPanel.add(createVerticalSpacing(2));
		borderPanel.add(spreadPanel(saveInfoLb));
		borderPanel.add(createVerticalSpacing(10));
		
		loadTf.setHorizontalAlignment(JTextField.RIGHT);
		// Gives the load and save fields the grey border with 4 px inner padding; setMode later
		// replaces loadTf's border to match the mode.
		loadTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		saveTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		
		return panel;
    }
    
    /**
     * Left column at WEST, a 30 px rigid gap at CENTER, advanced column at EAST. The left side is
     * built first because createTopRightPanel styles loadTf, which would otherwise still be null
     * and throw NullPointerException.
     */
    private JPanel createTopPanel(final ContributionProvider<DeltoProgramJointNodeContribution> provider){
    	JPanel panel = new JPanel(new BorderLayout());  
    	panel.add(createTopLeftPanel(provider), BorderLayout.WEST);
    	panel.add(createHorizontalSpacing(30), BorderLayout.CENTER);
    	panel.add(createTopRightPanel(provider), BorderLayout.EAST);
	    return panel;    	
    }
    
    /**
     * Arranges the twelve joint fields as three rows of four, joints 1 to 4, 5 to 8 and 9 to 12,
     * with 5 px between columns and 10 px between rows; captions come from the keys Joint_1 to
     * Joint_12.
     */
    private JPanel createTargetJointPanel(){       
    	JPanel targetPanel = new JPanel();    	
    	targetPanel.setLayout(new BoxLayout(targetPanel, BoxLayout.PAGE_AXIS));       
    	//1. Row for Joint_1-4
    	Box firstBox = Box.createHorizontalBox();    	
        //2. Row for Joint_5-8 
    	Box secondBox = Box.createHorizontalBox();    	    	
        //3. Row for Joint_9-12   
        Box thirdBox = Box.createHorizontalBox();
       
        firstBox.add(createGridItem(helper.getText("Joint_1"), jointTf1));
        firstBox.add(createHorizontalSpacing(5));
        firstBox.add(createGridItem(helper.getText("Joint_2"), jointTf2));     
        firstBox.add(createHorizontalSpacing(5));
        firstBox.add(createGridItem(helper.getText("Joint_3"), jointTf3));
        firstBox.add(createHorizontalSpacing(5));
        firstBox.add(createGridItem(helper.getText("Joint_4"), jointTf4));      
        
        
        secondBox.add(createGridItem(helper.getText("Joint_5"), jointTf5));
        secondBox.add(createHorizontalSpacing(5));
        secondBox.add(createGridItem(helper.getText("Joint_6"), jointTf6));     
        secondBox.add(createHorizontalSpacing(5));
        secondBox.add(createGridItem(helper.getText("Joint_7"), jointTf7));
        secondBox.add(createHorizontalSpacing(5));
        secondBox.add(createGridItem(helper.getText("Joint_8"), jointTf8));  
                
        thirdBox.add(createGridItem(helper.getText("Joint_9"), jointTf9));
        thirdBox.add(createHorizontalSpacing(5));
        thirdBox.add(createGridItem(helper.getText("Joint_10"), jointTf10));     
        thirdBox.add(createHorizontalSpacing(5));
        thirdBox.add(createGridItem(helper.getText("Joint_11"), jointTf11));
        thirdBox.add(createHorizontalSpacing(5));
        thirdBox.add(createGridItem(helper.getText("Joint_12"), jointTf12));  
       
        targetPanel.add(firstBox);
        targetPanel.add(createVerticalSpacing(10));
        targetPanel.add(secondBox);
        targetPanel.add(createVerticalSpacing(10));
        targetPanel.add(thirdBox);
        
        return targetPanel;
    }
    
 // ** create User Interface
 	public void buildUI(final JPanel panel,
 			final ContributionProvider<DeltoProgramJointNodeContribution> provider) { 	
 		
 		// Builds the screen from top to bottom: top panel, step row, flexible glue, two warnings,
 		// test toolbar. Every widget field is assigned here or in the helpers it calls, so the
 		// setters below work only after this has run.
 		panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
 		panel.add(createTopPanel(provider));
 		
 		//** Step setting
 		stepCb = new JCheckBox(helper.getText("UPDATE_STEP"));
 		stepCb.setFocusPainted(false);
 		stepCb.setPreferredSize(new Dimension(140, 30));
 		stepCb.setMaximumSize(new Dimension(140, 30));
 		stepCb.setMinimumSize(new Dimension(140, 30));
	    // Reports the step toggle under KEY_BOOLEAN_STEP and leaves enabling stepTf to
	    // setStepValue; that method's setSelected fires this listener again whenever the state
	    // changes.
	    stepCb.addItemListener(new ItemListener() {
		    @Override
		    public void itemStateChanged(ItemEvent e) {
		    	provider.get().setBooleanValue("KEY_BOOLEAN_STEP", e.getStateChange() == ItemEvent.SELECTED);
		    }
		});
 		
 		// Starts at 1, the same value the step keyboard falls back to when the text doesn't parse
 		// as an integer.
 		stepTf = new JTextField("1");
 		stepTf.setHorizontalAlignment(JTextField.RIGHT);
 		stepTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
 		stepTf.setPreferredSize(new Dimension(80, 40));
 		stepTf.setMaximumSize(new Dimension(80, 40));
 		stepTf.setMinimumSize(new Dimension(80, 40)); 	
 		stepTf.addMouseListener(new MouseAdapter() {
	        @Override
	        public void mousePressed(MouseEvent e) {
	        	if (!stepTf.isEnabled()) return;
	        	showKeyboardStepInput(provider.get(), stepTf, "KEY_INTEGER_STEP");
	        	
	        }
 		});
 		
 		//vertical positioning
 		Box stepBox = Box.createHorizontalBox();
 		stepBox.setAlignmentX(Box.LEFT_ALIGNMENT);
 		// Fixed 372 px row: a 140 px checkbox, a 10 px gap and an 80 px field, with the remaining
 		// width left empty.
 		stepBox.setPreferredSize(new Dimension(372, 30));
 		stepBox.setMaximumSize(new Dimension(372, 30));
 		stepBox.setMinimumSize(new Dimension(372, 30));
 		
 		stepBox.add(stepCb);
 		stepBox.add(createHorizontalSpacing(10));
 		stepBox.add(stepTf);
 		
 		// Toolbar warning message (hidden by default)
 		warningBox = Box.createHorizontalBox();
 		// The icon is loaded from the classpath; if /icons/warning.png is absent, getResource
 		// returns null, the ImageIcon constructor throws, and buildUI stops.
 		warningBox.add(new JLabel(new ImageIcon(getClass().getResource("/icons/warning.png"))));
 		warningBox.add(createHorizontalSpacing(10));
 		warningBox.add(new JLabel(helper.getText("ToolbarWarning")));
 		// Hidden when built; nothing in this view shows it, though the field is public.
 		warningBox.setVisible(false);   		
 		
 		// Teach mode warning message (hidden by default)
 		warningBox2 = Box.createHorizontalBox();
 		warningBox2.add(new JLabel(new ImageIcon(getClass().getResource("/icons/warning.png"))));
 		warningBox2.add(createHorizontalSpacing(10));
 		JLabel warningLb = new JLabel(helper.getText("WARNING_TEACH_MODE"));
 		warningLb.setFont(new Font("Dejavu", Font.PLAIN, 12));
 		warningBox2.add(warningLb);
 		warningBox2.setVisible(false);   
 		
 		
 		// Field to display the name of the current task
 		taskLb = new JLabel();
 		taskLb.setForeground(Color.DARK_GRAY);
 		taskLb.setFont(new Font("Dejavu", Font.ITALIC, 14));
 		
 		//** Set Test toolbar
 		JButton testBt = new JButton(helper.getText("TEST")); 		
 		testBt.setFocusPainted(false);
 		testBt.setPreferredSize(new Dimension(120, 40));
 		testBt.setMaximumSize(new Dimension(120, 40));
 		testBt.setMinimumSize(new Dimension(120, 40));
 		testBt.addActionListener(new ActionListener() {
	         @Override
	         public void actionPerformed(ActionEvent e) {
	        	 // The test button calls onSetClick on the contribution; no view state changes
	        	 // here.
	        	 provider.get().onSetClick();
	         }
 		});
 		
 		// Fixed 710 x 72 toolbar: taskLb fills the centre, and the test button, placed at SOUTH
 		// inside an EAST column, sits in the bottom-right corner.
 		final JPanel testPanel = new JPanel(new BorderLayout());
 		testPanel.setPreferredSize(new Dimension(710, 72));
 		testPanel.setMaximumSize(new Dimension(710, 72));
 		testPanel.setMinimumSize(new Dimension(710, 72));
 		testPanel.add(singlePanel(testBt, BorderLayout.SOUTH), BorderLayout.EAST);
 		testPanel.add(spreadPanel(taskLb), BorderLayout.CENTER);
 		
 		//** Set the step setting
 		panel.add(setAlignmentLeft(stepBox, 10));	    	
 		panel.add(createVerticalSpacing(20));
 		// The glue takes any leftover height and pushes the warnings and toolbar to the bottom of
 		// the screen.
 		panel.add(Box.createVerticalGlue());
 		//** Add warning messages
 		panel.add(setAlignmentLeft(warningBox, 10));
 		// Each warning gets its own row, so both can be shown at the same time.
 		panel.add(setAlignmentLeft(warningBox2, 10));
 		panel.add(createVerticalSpacing(10));
 		//set toolBar
 		panel.add(testPanel);
 		panel.add(createVerticalSpacing(20));
 	}
 	
 	/**
 	 * A rigid area with zero height adds a fixed width only; createVerticalSpacing below does the
 	 * reverse.
 	 */
 	public Component createHorizontalSpacing(int space){
 		return Box.createRigidArea(new Dimension(space, 0));
 	}
 	
 	public Component createVerticalSpacing(int space){
 		return Box.createRigidArea(new Dimension(0, space));
 	}  
    

 	/**
 	 * true selects load mode and false selects joint mode. setSelected on a radio button doesn't
 	 * fire its ActionListener, so this doesn't loop back into setJointOrLoad. The active mode's
 	 * fields get the grey border with 4 px padding, and the inactive ones get a plain light-grey
 	 * line and are disabled and made read-only; setMode(true), for example, disables jointTf1..12
 	 * and enables loadTf.
 	 */
 	public void setMode(boolean buttonState) {
 		if (buttonState) {
 			//Set to Load mode
 			loadRb.setSelected(true);
 			
 			jointTf1.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
 			jointTf2.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
 			jointTf3.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
 			jointTf4.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));	
 			jointTf5.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
 			jointTf6.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));	
 			jointTf7.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
 			jointTf8.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
 			jointTf9.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
 			jointTf10.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
 			jointTf11.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
 			jointTf12.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
 		
 			loadTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
 		} else {	
 			//Set to Joint Motion
 			jointRb.setSelected(true);
 			
 			jointTf1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
 			jointTf2.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
 			jointTf3.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
 			jointTf4.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));	
 			jointTf5.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
 			jointTf6.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
 			jointTf7.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
 			jointTf8.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
 			jointTf9.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
 			jointTf10.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
 			jointTf11.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
 			jointTf12.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
 			
 		
 			loadTf.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
 		}
 				
 		//enable only the fields of the selected mode
 		jointTf1.setEnabled(!buttonState);
 		jointTf2.setEnabled(!buttonState);
 		jointTf3.setEnabled(!buttonState);
 		jointTf4.setEnabled(!buttonState);
 		jointTf5.setEnabled(!buttonState);
 		jointTf6.setEnabled(!buttonState);
 		jointTf7.setEnabled(!buttonState);
 		jointTf8.setEnabled(!buttonState);
 		jointTf9.setEnabled(!buttonState);
 		jointTf10.setEnabled(!buttonState);
 		jointTf11.setEnabled(!buttonState);
 		jointTf12.setEnabled(!buttonState);
 		
 		jointTf1.setEditable(!buttonState);
 		jointTf2.setEditable(!buttonState);
 		jointTf3.setEditable(!buttonState);
 		jointTf4.setEditable(!buttonState);
 		jointTf5.setEditable(!buttonState);
 		jointTf6.setEditable(!buttonState);
 		jointTf7.setEditable(!buttonState);
 		jointTf8.setEditable(!buttonState);
 		jointTf9.setEditable(!buttonState);
 		jointTf10.setEditable(!buttonState);
 		jointTf11.setEditable(!buttonState);
 		jointTf12.setEditable(!buttonState);
 		
 		loadTf.setEnabled(buttonState);
 		loadTf.setEditable(buttonState);	
 	}

 	/**
 	 * Keeps the checkbox and the panel in step. A changed checkbox state fires its ItemListener,
 	 * which sends the same value back as KEY_BOOLEAN_ADVANCED; nothing fires when the state is
 	 * already equal.
 	 */
 	public void setAdvancedVisible(boolean isAdvanced){
 		advancedCb.setSelected(isAdvanced);
 		advancedPanel.setVisible(isAdvanced);	
 	}
 	
 	/**
 	 * The checkbox, field enablement and border all follow isStep, but the value is always
 	 * written, even into a disabled field; (false, 3), for example, unchecks the box, greys the
 	 * field and shows 3.
 	 */
 	public void setStepValue(boolean isStep, int stepValue) {
 		stepCb.setSelected(isStep);
 		stepTf.setEnabled(isStep);
 		
 		if (isStep)
 			stepTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
 		else
 			stepTf.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
 			
 		stepTf.setText(Integer.toString(stepValue));
 	}

 	/**
 	 * Copies tJoint[0..11] into jointTf1..jointTf12 in order. The array needs at least 12 entries,
 	 * or an ArrayIndexOutOfBoundsException is thrown partway with the earlier fields already
 	 * updated; entries past index 11 are ignored.
 	 */
 	public void setTargetValue(String [] tJoint) {
 		jointTf1.setText(tJoint[0]);
 		jointTf2.setText(tJoint[1]);
 		jointTf3.setText(tJoint[2]);
 		jointTf4.setText(tJoint[3]);
 		
 		jointTf5.setText(tJoint[4]);
 		jointTf6.setText(tJoint[5]);
 		jointTf7.setText(tJoint[6]);
 		jointTf8.setText(tJoint[7]);
 		
 		jointTf9.setText(tJoint[8]);
 		jointTf10.setText(tJoint[9]);
 		jointTf11.setText(tJoint[10]);
 		jointTf12.setText(tJoint[11]);
 	}
 	
 	public void setRealtimeFlag(boolean enable) {
	}
	
	public void setRealtimeValue(String [] cJoint) {
	}

  	/**
  	 * Shows the slot as plain decimal text; 5 becomes "5", which the slot keyboard later parses
  	 * back as its initial value.
  	 */
  	public void setLoadValue(int value){
  		loadTf.setText(Integer.toString(value));
  	}
  	
    /**
     * Opens the decimal keyboard seeded with the field's current value; text that doesn't parse,
     * such as an empty field, starts it at 1.0. The OK result goes to the callback the
     * contribution builds for key.
     */
    private void showKeyboardGainInput(final DeltoProgramJointNodeContribution contribution, final JTextField input, final String key) {
	    KeyboardNumberInput<Double> keyboard = contribution.getKeyboardGainInput();
	    try {
	        keyboard.setInitialValue(Double.parseDouble(input.getText()));
	    } catch (NumberFormatException e) {
	        keyboard.setInitialValue(1.0);
	    }
	    keyboard.show(input, contribution.getCallbackForGainInput(key));
    }
    
    /**
     * Integer keyboard seeded from the field; Integer.parseInt rejects decimals, so "2.5" or an
     * empty field start at 1. On OK the value is stored under key and the preview refreshed, and
     * this callback does not set the field text.
     */
    private void showKeyboardStepInput(final DeltoProgramJointNodeContribution contribution, final JTextField input, final String key) {
	    KeyboardNumberInput<Integer> keyboard = contribution.getKeyboardStepInput();
	    
	    try {
	        keyboard.setInitialValue(Integer.parseInt(input.getText()));
	    } catch (NumberFormatException e) {
	        keyboard.setInitialValue(1);
	    }
	    keyboard.show(input, new KeyboardInputCallback<Integer>() {
		@Override
		public void onOk(Integer value) {
		    contribution.setIntegerValue(key, value);
		    contribution.updatePreview();
		}
	    });
    }
	
    /**
     * Shared by the load and save fields, with the key deciding the outcome. A null or empty key
     * keeps the value in the field only, and the save button later hands that field to
     * onSaveClick; any other key stores the value in the contribution and refreshes the preview.
     */
    private void showKeyboardSlotInput(final DeltoProgramJointNodeContribution contribution, final JTextField inputTf, final String key) {
        KeyboardNumberInput<Integer> keyboard = contribution.getKeyboardSlotInput();
        try {
            keyboard.setInitialValue(Integer.parseInt(inputTf.getText()));
        } catch (NumberFormatException e) {
            keyboard.setInitialValue(1);
        }
        // The null test comes first, so a null key reaches the field-only branch without calling
        // isEmpty on null.
        if (key == null || key.isEmpty()){
        	// No key: only show the value in the field
        	keyboard.show(inputTf, new KeyboardInputCallback<Integer>() {
                @Override
                public void onOk(Integer value) {
                	inputTf.setText(Integer.toString(value));            	
                }
            });
        }
        else{
            keyboard.show(inputTf, new KeyboardInputCallback<Integer>() {
                @Override
                public void onOk(Integer value) {
                    contribution.setIntegerValue(key, value);
                    contribution.updatePreview();
                }
            });
        }
    }
 }
