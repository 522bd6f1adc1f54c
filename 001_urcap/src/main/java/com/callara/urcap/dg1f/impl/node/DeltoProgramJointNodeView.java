/*
 * Builds the Swing editor for a program node that sets three joint targets and their speeds, and
 * offers buttons that hand each click to the node's contribution. buildUI runs initialUI first,
 * which styles the fields, wires their keypad listeners and fills the left and right boxes, and
 * then adds the north, center and south panels to a BorderLayout. The contribution updates the
 * view through setTargetValue, setMode, setAdvancedVisible and setDegreeOrSpeed. Keypad results
 * are stored on the contribution as integer values under string keys, followed by updatePreview.
 * The isOn flag picks which of two box sets is visible: the left boxes edit angles, the right
 * boxes edit speeds. switchButton, speedBox, advancedCb and advancedPanel are only created inside
 * buildUI, so the public setters that use them must not run before it.
 */
package com.callara.urcap.dg1f.impl.node;

import com.callara.urcap.dg1f.impl.LocalizationHelper;
import com.ur.urcap.api.contribution.ContributionProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeView;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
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
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class DeltoProgramJointNodeView implements SwingProgramNodeView<DeltoProgramJointNodeContribution> {

	
	/**
	 * False shows the angle-editing left boxes and true shows the speed-editing right boxes; only
	 * the switch button's listener flips it here, and setDegreeOrSpeed reads it.
	 */
	public boolean isOn = false;
    /**
     * The icons are loaded from classpath resources when the view is constructed; the left and
     * right switch images stand for isOn false and true.
     */
    final ImageIcon icon_left  = new ImageIcon(getClass().getResource("/icons/switch_left.png"));
    final ImageIcon icon_right = new ImageIcon(getClass().getResource("/icons/switch_right.png"));
    final ImageIcon icon_warning = new ImageIcon(getClass().getResource("/icons/warning.png"));
    
    /**
     * Hint texts shown beside the switch, info1 while isOn is false and info2 while it is true;
     * the constructor loads them.
     */
    private String info1;
    private String info2;    
    
	private JButton switchButton;
	private JLabel switchInfo;
	
	
	// Target Joint/Speed
	private Box leftBox1 = Box.createHorizontalBox();
	/**
	 * Each left box holds an editable angle field, a "/" and a read-only speed label (see setBox);
	 * the left boxes are visible while isOn is false.
	 */
	private Box leftBox2 = Box.createHorizontalBox();
	private Box leftBox3 = Box.createHorizontalBox();
	/**
	 * Each right box holds a read-only angle label, a "/" and an editable speed field; the right
	 * boxes start hidden and are visible while isOn is true.
	 */
	private Box rightBox1 = Box.createHorizontalBox();
	private Box rightBox2 = Box.createHorizontalBox();
	private Box rightBox3 = Box.createHorizontalBox();
	
	/**
	 * Angle fields; pressing one opens a signed decimal keypad limited to -180..180 and stores the
	 * result under KEY_TARGET_JOINT_n.
	 */
	private JTextField jointTf1 = new JTextField();
	private JTextField jointTf2 = new JTextField();
	private JTextField jointTf3 = new JTextField();
	
	/**
	 * Labels that repeat the angle text, so the speed-editing boxes still show the current angles.
	 */
	private JLabel jointLb1 = new JLabel();
	private JLabel jointLb2 = new JLabel();
	private JLabel jointLb3 = new JLabel();
	
	/**
	 * Speed fields; pressing one opens an integer keypad limited to 0..30000 and stores the result
	 * under KEY_TARGET_SPEED_n.
	 */
	private JTextField speedTf1 = new JTextField();
	private JTextField speedTf2 = new JTextField();
	private JTextField speedTf3 = new JTextField();
	
	/**
	 * One entry that writes every speed key at once; it sits inside speedBox, which is only shown
	 * while isOn is true.
	 */
	private JTextField speedAllTf = new JTextField();
	private Box speedBox;
	
	/**
	 * Labels that repeat the speed text while the angle-editing boxes are visible.
	 */
	private JLabel speedLb1 = new JLabel();
	private JLabel speedLb2 = new JLabel();
	private JLabel speedLb3 = new JLabel();
		
	// Advanced
	private JPanel advancedPanel;
	/**
	 * Its item listener writes KEY_BOOLEAN_ADVANCED. setAdvancedVisible calls setSelected, and a
	 * real state change there fires that listener too, so the stored value follows the box.
	 */
	private JCheckBox advancedCb;
	
	private JTextField loadTf;
	
	// Warning 
	public Box warningBox;
	/**
	 * Created hidden in createSouthPanel and null before buildUI; both sit in the same vertical
	 * stack as taskLb under the center panel.
	 */
	public Box warningBox2;
	public JLabel taskLb;
	
	/**
	 * Every visible text is looked up by key through this helper, using the JVM default locale
	 * when the view is created.
	 */
	private LocalizationHelper helper = new LocalizationHelper(Locale.getDefault());

	/**
	 * The switch hint texts are read once here, so a later locale change does not affect them.
	 */
	public DeltoProgramJointNodeView() {
		info1 = helper.getText("SWITCH_INFO1");
		info2 = helper.getText("SWITCH_INFO2");
	}
	
	/*******************************************************************/
	// Function
	/*******************************************************************/
	public Box createGridItem(String tag, Component c) {
		// The title goes into a 1x1 GridLayout panel and is centered there, so it spans the column
		// width above the component c; a 4px strut separates the title from c.
		Box box = Box.createVerticalBox();
		
		JLabel titleLb = new JLabel(tag);
		titleLb.setFont(new Font("Dejavu", Font.BOLD, 10));
		
		Box tmpBox = Box.createHorizontalBox();
		tmpBox.add(Box.createHorizontalStrut(10));
		tmpBox.add(titleLb);
		tmpBox.add(Box.createHorizontalGlue());
		
    	JPanel gridPanel = new JPanel(new GridLayout(1, 1));
    	titleLb.setHorizontalAlignment(JLabel.CENTER);
    	
    	gridPanel.add(titleLb);

		box.add(gridPanel);
		box.add(Box.createVerticalStrut(4));
		box.add(c);
		return box;
	}
	
	/**
	 * Pinning preferred, minimum and maximum to the same size keeps BoxLayout and glue from
	 * stretching or shrinking the component.
	 */
	private void setSize(Component c, int w, int h) {
		c.setPreferredSize(new Dimension(w, h));
		c.setMaximumSize(new Dimension(w, h));
		c.setMinimumSize(new Dimension(w, h));	
	}
	
    /**
     * Adds the items left to right in array order; glue and struts are passed in as ordinary
     * items.
     */
    private Box createHorizontalBox(Component[] items) {
    	Box a_box = Box.createHorizontalBox();    	
    	for (Component item : items){
			a_box.add(item);
		}
    	return a_box;
    }

    /**
     * BoxLayout lines children up by their alignmentX, so every JComponent item is set to left
     * alignment to keep labels and button rows flush left; the box itself is top-aligned for rows
     * that hold several of these columns.
     */
    private Box createVerticalBox(Component[] items){
    	Box a_box = Box.createVerticalBox();
    	a_box.setAlignmentY(Box.TOP_ALIGNMENT);
    	for (Component item : items){
    		if (item instanceof JComponent) {
    			JComponent tmp = (JComponent) item;
    			tmp.setAlignmentX(Box.LEFT_ALIGNMENT);
    		}
			a_box.add(item);
		}
    	
    	return a_box;
	} 	
	
    /*******************************************************************/
    // North Panel
    /*******************************************************************/
    private JPanel createNorthPanel(final ContributionProvider<DeltoProgramJointNodeContribution> provider) {
    	// Stacks the three joint columns, a 10px gap, then one row holding the switch, the hidden
    	// apply-to-all box, glue and the Advanced checkbox at the right edge.
    	JPanel northPanel = new JPanel();
    	northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.Y_AXIS));
    	{
	    	JPanel joinTargetPanel = createTargetJointPanel();	    	
	        northPanel.add(joinTargetPanel);
    	}
    	northPanel.add(Box.createVerticalStrut(10));
    	{
    		// Advance
    		advancedCb = new JCheckBox(helper.getText("Advanced_Setting"));
    		advancedCb.setFont(new Font("Dejavu", Font.BOLD, 12));
    		advancedCb.setFocusPainted(false);
    		advancedCb.addItemListener(new ItemListener() {
				
				@Override
				public void itemStateChanged(ItemEvent e) {
					// Stores true only for SELECTED; a DESELECTED event stores false.
					provider.get().setBooleanValue("KEY_BOOLEAN_ADVANCED", e.getStateChange() == ItemEvent.SELECTED);
				}
			});

    		// The button shows only its icon: border, content fill and focus ring are turned off
    		// below, and its 50x30 size is fixed.
    		switchButton = new JButton(icon_left);    		
    		setSize(switchButton, 50, 30);
    		
    		switchInfo = new JLabel(info1);
    		setSize(switchInfo, 180, 30);
    		switchInfo.setFont(new Font("Dejavu", Font.ITALIC, 12));
    		
    		switchButton.setBorderPainted(false);    		
    		switchButton.setContentAreaFilled(false);
    		switchButton.setFocusPainted(false);
    		switchButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The flag is flipped before the refresh, so setDegreeOrSpeed sees the new
					// state. The flag is not written to the contribution here.
					isOn = !isOn;
					setDegreeOrSpeed();
				}
			});

    		Box switchBox = Box.createHorizontalBox();    		
    		switchBox.add(Box.createHorizontalStrut(10));
    		switchBox.add(switchButton);
    		switchBox.add(Box.createHorizontalStrut(4));
    		switchBox.add(switchInfo);
    		
    		
    		
    		speedAllTf.setFont(new Font("Dejavu", Font.PLAIN, 12));
    		speedAllTf.setHorizontalAlignment(JTextField.CENTER);
    		setSize(speedAllTf, 60, 24);
    		speedAllTf.addMouseListener(new MouseAdapter() {
				
				@Override
				public void mousePressed(MouseEvent e) {

					// No initial value is set, so the keypad opens empty; the entry is checked
					// against 0..30000 before onOk runs.
					KeyboardNumberInput<Integer> keyboard = provider.get().keyboardInputFactory.createPositiveIntegerKeypadInput();
					keyboard.setErrorValidator(provider.get().inputValidationFactory.createIntegerRangeValidator(0, 30000));
					keyboard.show(speedAllTf, new KeyboardInputCallback<Integer>() {

						@Override
						public void onOk(Integer value) {
							// Apply the speed to every joint key
							for (int i = 1; i <= 18; i++) {
								provider.get().setIntegerValue(String.format("KEY_TARGET_SPEED_%d", i), value);
							}
						}
					});
				}
			});
    		
    		speedBox = Box.createHorizontalBox();
    		JLabel tmpLb = new JLabel("Apply to All Finger ");
    		tmpLb.setFont(new Font("Dejavu", Font.ITALIC, 12));
    		speedBox.add(tmpLb);
    		speedBox.add(Box.createHorizontalStrut(4));
    		speedBox.add(speedAllTf);
    		
    		// Hidden at start to match isOn false; setDegreeOrSpeed shows it when the switch turns
    		// on.
    		speedBox.setVisible(false);
    		northPanel.add(createHorizontalBox(new Component[]{switchBox, speedBox, Box.createHorizontalGlue(), advancedCb}));
    	}
		return northPanel;
    	
    }
    
    
    /*******************************************************************/
    // Center Panel
    /*******************************************************************/
    private JPanel createCenterPanel(final ContributionProvider<DeltoProgramJointNodeContribution> provider) {
    	// Nested as a 5px padded outer panel, a gray-bordered inner panel, and a left-aligned
    	// FlowLayout with 10px gaps, so the four groups below (load, teach mode, save, EEPROM
    	// write) wrap onto new lines when the panel is narrow.
    	JPanel centerPanel = new JPanel(new BorderLayout());
    	centerPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
    	
    	JPanel innerPanel = new JPanel(new BorderLayout());
    	innerPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
    	centerPanel.add(innerPanel, BorderLayout.CENTER);
    	
    	JPanel contentPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
    	innerPanel.add(contentPanel, BorderLayout.CENTER);
    	{
	    	JButton loadTargetBt = new JButton(helper.getText("TARGET"));
	    	loadTargetBt.setFocusPainted(false);
	    	loadTargetBt.setFont(new Font("Dejavu", Font.BOLD, 11));
	    	setSize(loadTargetBt, 135, 30);
	    	loadTargetBt.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					
					// Both load buttons only forward the click; what gets loaded is decided by
					// onGetTargetClick and onGetCurrentClick.
					provider.get().onGetTargetClick();
					
				}
			});
	    	
	    	JButton loadCurrentBt = new JButton(helper.getText("REAL_TIME"));
	    	loadCurrentBt.setFocusPainted(false);
	    	loadCurrentBt.setFont(new Font("Dejavu", Font.BOLD, 11));
	    	setSize(loadCurrentBt, 135, 30);
	    	loadCurrentBt.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					
					provider.get().onGetCurrentClick();
				}
			});
	    	JLabel loadJointLb = new JLabel(helper.getText("LOAD_JOINT")); 
	    	loadJointLb.setFont(new Font("Dejavu", Font.BOLD, 12));
	    	
	    	JLabel loadJointInfoLb = new JLabel(helper.getText("LOAD_JOINT_INFO")); 
	    	loadJointInfoLb.setFont(new Font("Dejavu", Font.ITALIC, 10));
	    	loadJointInfoLb.setForeground(Color.GRAY);
	    	
	    	contentPanel.add(createVerticalBox(new Component[]{
	    				  loadJointLb, 
	    				  Box.createVerticalStrut(2),
	    				  createHorizontalBox(new Component[]{
	    		    		  loadTargetBt, Box.createHorizontalStrut(10),
	    		    		  loadCurrentBt	    		    		  
	    		    	  }),
	    		    	  Box.createVerticalStrut(2),
	    		    	  loadJointInfoLb
	    	}));
    	}

    	{
	    	JButton activateBt = new JButton(helper.getText("ACTIVATE"));
	    	activateBt.setFocusPainted(false);
	    	activateBt.setFont(new Font("Dejavu", Font.BOLD, 11));
	    	setSize(activateBt, 135, 30);
	    	activateBt.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {				
					// The activate and deactivate buttons call the same method with true and
					// false.
					provider.get().setActiveTeachingMode(true);
				}
			});
	    	
	    	JButton deactivateBt = new JButton(helper.getText("DEACTIVATE"));
	    	deactivateBt.setFocusPainted(false);
	    	deactivateBt.setFont(new Font("Dejavu", Font.BOLD, 11));
	    	setSize(deactivateBt, 135, 30);
	    	deactivateBt.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {					
					provider.get().setActiveTeachingMode(false);
				}
			});
	    	
	    	JLabel loadActiveLb = new JLabel(helper.getText("TEACH_MODE"));
	    	loadActiveLb.setFont(new Font("Dejavu", Font.BOLD, 12));
	    	
	    	JLabel loadActiveInfoLb = new JLabel(helper.getText("TEACH_MODE_INFO"));
	    	loadActiveInfoLb.setFont(new Font("Dejavu", Font.ITALIC, 10));
	    	loadActiveInfoLb.setForeground(Color.GRAY);
	    	
	    	contentPanel.add(createVerticalBox(new Component[]{
				  loadActiveLb, 
				  Box.createVerticalStrut(2),
				  createHorizontalBox(new Component[]{
						  activateBt, Box.createHorizontalStrut(10),
						  deactivateBt}),
				  Box.createVerticalStrut(2),
				  loadActiveInfoLb
		}));
    	}

    	
    	{
    		JLabel saveLb = new JLabel(helper.getText("SAVE_RECIPE")); 
	    	saveLb.setFont(new Font("Dejavu", Font.BOLD, 12));
	    	
	    	// The localized template is passed through String.format with "<br>" as its one
	    	// argument, so a placeholder in the text receives a line-break tag.
	    	JLabel saveInfoLb = new JLabel(String.format(helper.getText("SAVE_RECIPE_INFO"), "<br>")); 
	    	saveInfoLb.setFont(new Font("Dejavu", Font.ITALIC, 10));
	    	saveInfoLb.setForeground(Color.RED);
	    	
	    	// The slot number lives only in this field: the keypad below gets an empty key, so
	    	// showKeyboardIntegerInput writes the number into the text rather than into the
	    	// contribution.
	    	final JTextField saveTf = new JTextField();
	    	saveTf.setHorizontalAlignment(JTextField.CENTER);
            saveTf.setBorder(BorderFactory.createCompoundBorder(
            		BorderFactory.createLineBorder(Color.GRAY), 
            		BorderFactory.createEmptyBorder(0, 4, 0, 4)));
	    	setSize(saveTf, 60, 30);
	    	saveTf.addMouseListener(new MouseAdapter() {
				
				@Override
				public void mousePressed(MouseEvent e) {
					
					// Limits the slot number to 1..100. Because min is 1, the positive integer
					// keypad is used.
					showKeyboardIntegerInput(provider.get(), saveTf, 1, 100, "");
				}
			});
	    	
	    	JButton saveTargetBt = new JButton(helper.getText("TARGET"));
	    	saveTargetBt.setFocusPainted(false);
	    	saveTargetBt.setFont(new Font("Dejavu", Font.BOLD, 11));
	    	setSize(saveTargetBt, 100, 30);
	    	saveTargetBt.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					
					// The field itself is passed so onSaveClick can read the chosen slot; the
					// second argument is 0 for this Target button and 1 for the Current button.
					provider.get().onSaveClick(saveTf, 0);
				}
			});
	    	
	    	JButton saveCurrentBt = new JButton(helper.getText("CURRENT"));
	    	saveCurrentBt.setFocusPainted(false);
	    	saveCurrentBt.setFont(new Font("Dejavu", Font.BOLD, 11));
	    	setSize(saveCurrentBt, 100, 30);
	    	saveCurrentBt.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					
					provider.get().onSaveClick(saveTf, 1);					
				}
			});
	    	
	    	contentPanel.add(createVerticalBox(new Component[]{
					  saveLb, 
					  Box.createVerticalStrut(2),
					  createHorizontalBox(new Component[]{
		    		    	saveTf, Box.createHorizontalStrut(10), 
		    		    	saveTargetBt, Box.createHorizontalStrut(10),
		    		    	saveCurrentBt}),
					  Box.createVerticalStrut(2),
					  saveInfoLb
			}));
    	}
    	
    	{
    		JLabel eepromLb = new JLabel(helper.getText("EEPROM_Write")); 
    		eepromLb.setFont(new Font("Dejavu", Font.BOLD, 12));
	    	
	    	JLabel eepromInfoLb = new JLabel(helper.getText("EEPROM_INFO")); 
	    	eepromInfoLb.setFont(new Font("Dejavu", Font.ITALIC, 10));
	    	eepromInfoLb.setForeground(Color.RED);
	    	
	    	
	    	JButton writeBt = new JButton(helper.getText("WRITE"));
	    	writeBt.setFocusPainted(false);
	    	writeBt.setFont(new Font("Dejavu", Font.BOLD, 11));
	    	writeBt.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					
					// Only forwards the click; the write is done by the contribution's
					// onWriteClick.
					provider.get().onWriteClick();
				}
			});
	    	setSize(writeBt, 100, 30);
	    	contentPanel.add(createVerticalBox(new Component[]{
					  eepromLb, 
					  Box.createVerticalStrut(2),
					  createHorizontalBox(new Component[]{
						  writeBt, Box.createHorizontalGlue()}),
					  Box.createVerticalStrut(2),
					  eepromInfoLb
			}));
    	}
	    	
     	return centerPanel;
    }
      

    /*******************************************************************/
    // South Panel
    /*******************************************************************/
    
    private JPanel createSouthPanel(final ContributionProvider<DeltoProgramJointNodeContribution> provider) {
    	// Fixed at 710x60 in all three sizes. The Test button sits at the east edge and the
    	// warnings and task label stack in the center, each centered vertically by glue on both
    	// sides.
    	JPanel southPanel = new JPanel(new BorderLayout());
    	southPanel.setPreferredSize(new Dimension(710, 60));
    	southPanel.setMaximumSize(new Dimension(710, 60));
    	southPanel.setMinimumSize(new Dimension(710, 60));    	
    	
    	JButton testBt = new JButton(helper.getText("TEST"));
    	testBt.setFocusPainted(false);
    	testBt.setPreferredSize(new Dimension(120, 40));
    	testBt.setMaximumSize(new Dimension(120, 40));
    	testBt.setMinimumSize(new Dimension(120, 40));
    	testBt.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				// Test forwards to onSetClick.
				provider.get().onSetClick();
			}
		});    	
    	
    	Box testBox = Box.createVerticalBox();
    	testBox.add(Box.createVerticalGlue());
    	testBox.add(testBt);
    	testBox.add(Box.createVerticalGlue());
    	southPanel.add(testBox, BorderLayout.EAST);
    	{
    		// Both warning rows, an icon plus a localized message, start hidden and are only
    		// created here; this method itself never shows them.
    		warningBox = Box.createHorizontalBox();    		
    		warningBox.add(new JLabel(icon_warning));
    		warningBox.add(Box.createHorizontalStrut(10));
    		warningBox.add(new JLabel(helper.getText("WARNING_INSTALLATION")));
    		warningBox.setVisible(false);
    	}
    	{
    		warningBox2 = Box.createHorizontalBox();
    		warningBox2.add(new JLabel(icon_warning));
    		warningBox2.add(Box.createHorizontalStrut(10));
    		warningBox2.add(new JLabel(helper.getText("WARNING_TEACH_MODE")));
    		warningBox2.setVisible(false);
    	}
    	{
    		// An empty, hidden, dark-gray italic label placed under the warnings; its text is
    		// never set in this method.
    		taskLb = new JLabel();
    		taskLb.setForeground(Color.DARK_GRAY);
    		taskLb.setFont(new Font("Dejavu", Font.ITALIC, 14));
    		taskLb.setVisible(false);
    	}
    	
    	
    		Box southBox = Box.createVerticalBox();
    		southBox.add(Box.createVerticalGlue());
    		southBox.add(warningBox);
    		southBox.add(warningBox2);
    		southBox.add(taskLb);
    		southBox.add(Box.createVerticalGlue());
    		southPanel.add(southBox, BorderLayout.CENTER);
    	
    	return southPanel;
    }
      
    
    /**
     * Builds three titled columns side by side, each holding its left and right box so that
     * setDegreeOrSpeed can swap them in place. The 200px strut below keeps vertical space under
     * the columns.
     */
    private JPanel createTargetJointPanel() {
    	JPanel targetPanel = new JPanel();
    	targetPanel.setLayout(new BoxLayout(targetPanel, BoxLayout.Y_AXIS));
    	
    	Box box = Box.createHorizontalBox();
    		Box sBox1 = createGridItem(helper.getText("Joint_1"), createHorizontalBox(new Component[] {leftBox1, rightBox1}));
    		box.add(sBox1);
    		box.add(Box.createHorizontalStrut(5));
    		Box sBox2 = createGridItem(helper.getText("Joint_2"), createHorizontalBox(new Component[] {leftBox2, rightBox2}));
    		box.add(sBox2);
    		box.add(Box.createHorizontalStrut(5));
    		Box sBox3 = createGridItem(helper.getText("Joint_3"), createHorizontalBox(new Component[] {leftBox3, rightBox3}));
    		box.add(sBox3);
    		box.add(Box.createHorizontalStrut(5));
    		targetPanel.add(box);
    		targetPanel.add(Box.createVerticalStrut(200));
    	return targetPanel;
    }
    
    /*******************************************************************/
    // UI Function
    /*******************************************************************/
    private void initialUI(ContributionProvider<DeltoProgramJointNodeContribution> provider) {

    	// ==========================================================================================
    	// Initial UI Component
    	// ==========================================================================================	    
	    jointTf1.setBorder(BorderFactory.createCompoundBorder(
	    		BorderFactory.createLineBorder(Color.GRAY), 
	    		BorderFactory.createEmptyBorder(0, 4, 0, 4)));
	    // Every field gets the same compound border: a gray line plus 4px of inner left and right
	    // padding so the text does not touch the line.
	    jointTf2.setBorder(BorderFactory.createCompoundBorder(
	    		BorderFactory.createLineBorder(Color.GRAY), 
	    		BorderFactory.createEmptyBorder(0, 4, 0, 4)));
	    jointTf3.setBorder(BorderFactory.createCompoundBorder(
	    		BorderFactory.createLineBorder(Color.GRAY), 
	    		BorderFactory.createEmptyBorder(0, 4, 0, 4)));
	    
	    speedTf1.setBorder(BorderFactory.createCompoundBorder(
	    		BorderFactory.createLineBorder(Color.GRAY), 
	    		BorderFactory.createEmptyBorder(0, 4, 0, 4)));
	    speedTf2.setBorder(BorderFactory.createCompoundBorder(
	    		BorderFactory.createLineBorder(Color.GRAY), 
	    		BorderFactory.createEmptyBorder(0, 4, 0, 4)));
	    speedTf3.setBorder(BorderFactory.createCompoundBorder(
	    		BorderFactory.createLineBorder(Color.GRAY), 
	    		BorderFactory.createEmptyBorder(0, 4, 0, 4)));
	    
	    speedAllTf.setBorder(BorderFactory.createCompoundBorder(
	    		BorderFactory.createLineBorder(Color.GRAY), 
	    		BorderFactory.createEmptyBorder(0, 4, 0, 4)));
	    
	    // Field n is tied to key n, so the keypad callback stores the value for the matching
	    // joint.
	    setDegreeTextField(jointTf1, provider, "KEY_TARGET_JOINT_1");
	    setDegreeTextField(jointTf2, provider, "KEY_TARGET_JOINT_2");
	    setDegreeTextField(jointTf3, provider, "KEY_TARGET_JOINT_3");
	  
	    setSpeedTextField(speedTf1, provider, "KEY_TARGET_SPEED_1");
	    setSpeedTextField(speedTf2, provider, "KEY_TARGET_SPEED_2");
	    setSpeedTextField(speedTf3, provider, "KEY_TARGET_SPEED_3");
	    
	    // The labels get the same 60x24 size as the fields, so swapping the left and right boxes
	    // does not change the column width.
	    setInitLabel(jointLb1);
	    setInitLabel(jointLb2);
	    setInitLabel(jointLb3);
	    setInitLabel(speedLb1);
	    setInitLabel(speedLb2);
	    setInitLabel(speedLb3);	    
	    
	    
	    // Hiding the right boxes makes the first layout match isOn false before the switch is ever
	    // pressed.
	    rightBox1.setVisible(false);
	    rightBox2.setVisible(false);
	    rightBox3.setVisible(false);
	    
	    // Left boxes pair an editable angle with a read-only speed; the right boxes below reverse
	    // this.
	    setBox(leftBox1, jointTf1, speedLb1);
	    setBox(leftBox2, jointTf2, speedLb2);	
	    setBox(leftBox3, jointTf3, speedLb3);
	    
	    setBox(rightBox1, jointLb1, speedTf1);
	    setBox(rightBox2, jointLb2, speedTf2);
	    setBox(rightBox3, jointLb3, speedTf3);
    }
    
    /**
     * Lays out c1, a "/" and c2 with 10px gaps on both sides of the slash.
     */
    private void setBox(Box box, Component c1, Component c2) {
    	box.add(c1);
    	box.add(Box.createHorizontalStrut(10));
    	box.add(new JLabel("/"));
    	box.add(Box.createHorizontalStrut(10));
    	box.add(c2);
    }
    
    /**
     * The enabled check matters because setMode disables these fields in load mode and a mouse
     * press still reaches the listener; with min -180 the signed decimal keypad is chosen.
     */
    private void setDegreeTextField(final JTextField textField, final ContributionProvider<DeltoProgramJointNodeContribution> provider, final String key) {
    	textField.setFont(new Font("Dejavu", Font.PLAIN, 12));
    	textField.setHorizontalAlignment(JTextField.CENTER);    		
    	setSize(textField, 60, 24);
    	textField.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mousePressed(MouseEvent e) {
				if (textField.isEnabled()) {
					showKeyboardDoubleInput(provider.get(), textField, -180, 180, key);
				}
			}
		});
    }
    
    /**
     * min 0 selects the positive integer keypad, and the validator rejects anything above 30000.
     */
    private void setSpeedTextField(final JTextField textField, final ContributionProvider<DeltoProgramJointNodeContribution> provider, final String key) {
		textField.setFont(new Font("Dejavu", Font.PLAIN, 12));
		textField.setHorizontalAlignment(JTextField.CENTER);
		
		setSize(textField, 60, 24);
		textField.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mousePressed(MouseEvent e) {
				if (textField.isEnabled()) {
					showKeyboardIntegerInput(provider.get(), textField, 0, 30000, key);
				}
			}
		});
	}
    
    /**
     * Fixed 60x24 in all three sizes, the same as the text fields, so a label and a field can
     * replace each other without moving the row.
     */
    private void setInitLabel(JLabel jLabel) {
    	jLabel.setFont(new Font("Dejavu", Font.PLAIN, 12));
    	jLabel.setHorizontalAlignment(JLabel.CENTER);
	 	jLabel.setPreferredSize(new Dimension(60, 24));
	 	jLabel.setMaximumSize(new Dimension(60, 24));
	 	jLabel.setMinimumSize(new Dimension(60, 24));
    }
    
    /**
     * initialUI has to run first: it fills and hides the boxes and styles the fields that the
     * panels below only place. advancedPanel is kept because setAdvancedVisible hides the whole
     * center panel through it.
     */
    public void buildUI(final JPanel panel, final ContributionProvider<DeltoProgramJointNodeContribution> provider) {
    	
    	// Initial Layout
    	panel.setLayout(new BorderLayout());
    	
    	// Component Value set
    	initialUI(provider);

    	{
    		// Add North Panel
	    	JPanel northPanel = createNorthPanel(provider);
	    	panel.add(northPanel, BorderLayout.NORTH);
    	}
    	{
    		// Add Center Panel
    		advancedPanel = createCenterPanel(provider);
	    	panel.add(advancedPanel, BorderLayout.CENTER);
    	}
    	{
    		// Add South Panel
    		JPanel southPanel = createSouthPanel(provider);
    		panel.add(southPanel, BorderLayout.SOUTH);
    	}
    }
    
	// Set Degree or Speed
	/////////////////////////////////// 
	public void setDegreeOrSpeed() {
		// Only visibility, icon and hint text change here; the values shown come from
		// setTargetValue. Calling it with isOn false gives back the start state.
		switchButton.setIcon(isOn?icon_right:icon_left);
		switchInfo.setText(isOn?info2:info1);
		
		speedBox.setVisible(isOn);
		leftBox1.setVisible(!isOn);
		leftBox2.setVisible(!isOn);
		leftBox3.setVisible(!isOn);
		
		rightBox1.setVisible(isOn);
		rightBox2.setVisible(isOn);
		rightBox3.setVisible(isOn);
	}
	
	// Set Mode
	/////////////////////////////////// 
	public void setMode(boolean isLoadMode) {
		
		// Load mode disables the fields and makes them read-only; the listeners also check
		// isEnabled, so no keypad opens. The labels and the apply-to-all field are not affected.
		jointTf1.setEnabled(!isLoadMode);
		jointTf2.setEnabled(!isLoadMode);
		jointTf3.setEnabled(!isLoadMode);
		jointTf1.setEditable(!isLoadMode);
		jointTf2.setEditable(!isLoadMode);
		jointTf3.setEditable(!isLoadMode);
		
		
		speedTf1.setEnabled(!isLoadMode);
		speedTf2.setEnabled(!isLoadMode);
		speedTf3.setEnabled(!isLoadMode);
		speedTf1.setEditable(!isLoadMode);
		speedTf2.setEditable(!isLoadMode);
		speedTf3.setEditable(!isLoadMode);
	}
	
	
	// Set Advanced Panel
	/////////////////////////////////// 
	public void setAdvancedVisible(boolean isVisible) {
		// Updates the checkbox (which writes KEY_BOOLEAN_ADVANCED through its listener when the
		// state changes) and the center panel's visibility together.
		advancedCb.setSelected(isVisible);
		advancedPanel.setVisible(isVisible);
	}
	
	// Set Value
	/////////////////////////////////// 
	public void setTargetValue(String[] tJoint, String[] tSpeed) {
		
		// Both arrays need at least three elements; index n-1 fills field n and its mirror label,
		// so both layouts show the same text.
		jointTf1.setText(tJoint[0]);
		jointTf2.setText(tJoint[1]);
		jointTf3.setText(tJoint[2]);
		
		jointLb1.setText(tJoint[0]);
		jointLb2.setText(tJoint[1]);
		jointLb3.setText(tJoint[2]);
		
		speedTf1.setText(tSpeed[0]);
		speedTf2.setText(tSpeed[1]);
		speedTf3.setText(tSpeed[2]);
		
		speedLb1.setText(tSpeed[0]);
		speedLb2.setText(tSpeed[1]);
		speedLb3.setText(tSpeed[2]);
	}
	
	// Set Function
	/////////////////////////////////// 	
	private void showKeyboardDoubleInput(final DeltoProgramJointNodeContribution contribution, final JTextField input, double min, double max, final String key) {

		KeyboardNumberInput<Double> keyboard;
		
		// A range starting at 0 or above gets the keypad without a sign key; the only caller
		// passes -180, so the signed keypad is used.
		if (min >= 0) {
			keyboard = contribution.keyboardInputFactory.createPositiveDoubleKeypadInput();
		} else {
			keyboard = contribution.keyboardInputFactory.createDoubleKeypadInput();
		}
		
		keyboard.setErrorValidator(contribution.inputValidationFactory.createDoubleRangeValidator(min, max));				
		// The field text is parsed as the start value, so the field must hold a number (as set by
		// setTargetValue) before it is pressed; empty or non-numeric text throws
		// NumberFormatException before the keypad opens.
		keyboard.setInitialValue(Double.parseDouble(input.getText()));
		
		keyboard.show(input, new KeyboardInputCallback<Double>() {

			// The int cast truncates toward zero: 45.67 becomes 456.7 and is stored as 456, -12.34
			// is stored as -123. The field text itself is not updated here.
			@Override
			public void onOk(Double value) {
				// Stored in tenths of a degree
				contribution.setIntegerValue(key, (int) (value * 10));
				contribution.updatePreview();				
			}
		});
	}
	
	private void showKeyboardIntegerInput(final DeltoProgramJointNodeContribution contribution, final JTextField input, int min, int max, final String key) {

		KeyboardNumberInput<Integer> keyboard;
		
		// Same choice as in the decimal case: the speed fields (0..30000) and the save slot
		// (1..100) both get the positive keypad.
		if (min >= 0) {
			keyboard = contribution.keyboardInputFactory.createPositiveIntegerKeypadInput();
		} else {
			keyboard = contribution.keyboardInputFactory.createIntegerKeypadInput();
		}
		
		keyboard.setErrorValidator(contribution.inputValidationFactory.createIntegerRangeValidator(min, max));			
		String tmp = input.getText();
		// An empty field, such as the save slot field at start, opens the keypad with no start
		// value instead of failing to parse.
		if (!tmp.isEmpty()) {
			keyboard.setInitialValue(Integer.parseInt(tmp));
		}
		
		keyboard.show(input, new KeyboardInputCallback<Integer>() {

			@Override
			public void onOk(Integer value) {
				
				// Without a key the value only goes into the text field
				if (!key.isEmpty()) {
					contribution.setIntegerValue(key, value);
				} else {					
					input.setText(Integer.toString(value));
				}
				// updatePreview runs on both branches, including the save slot entry that only
				// changes the field text.
				contribution.updatePreview();				
			}
		});
	}
}
