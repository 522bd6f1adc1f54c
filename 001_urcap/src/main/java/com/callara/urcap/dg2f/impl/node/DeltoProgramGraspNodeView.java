/*
 * Builds the Swing editor for one gripper program node and mirrors each user edit into the node
 * contribution as a keyed boolean or integer value. buildUI first runs initialUI to create the
 * shared widgets, then assembles three panels around them: the grasp settings on top, recipe save
 * and EEPROM write in the middle, and the test button with two hidden warnings at the bottom.
 * Every listener fetches the contribution through the provider when its event fires and writes to
 * it under a string key. setModbusGrasp and setModbusRelease switch the grasp parameter widgets
 * between enabled and disabled, so they need buildUI to have run first.
 */
package com.callara.urcap.dg2f.impl.node;

import com.callara.urcap.dg2f.impl.LocalizationHelper;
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
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class DeltoProgramGraspNodeView implements SwingProgramNodeView<DeltoProgramGraspNodeContribution>{

	private static final String MODBUS_OR_IO = "MODBUS_OR_IO";
	/**
	 * Key that the Grasp and Release radio buttons write: true for grasp, false for release.
	 */
	private static final String FLAG_IS_GRASP = "FLAG_IS_GRASP";
	private static final String FLAG_IS_LOW = "FLAG_IS_LOW";
	private static final String FLAG_UPDATE_ALGORITHM = "FLAG_UPDATE_ALGORITHM";
	private static final String FLAG_UPDATE_TORQUE = "FLAG_UPDATE_TORQUE";
	/**
	 * Key under which the grasp mode combo box stores its selected index, 0 or 1.
	 */
	private static final String GRASP_MODE = "GRASP_MODE";
	private static final String GRASP_FORCE = "GRASP_FORCE";
	private DeltoProgramGraspNodeContribution contribution;
	
	/**
	 * The public widget fields below are assigned only once buildUI has run, so they stay null
	 * until then.
	 */
	public JCheckBox updateCb;
	public JCheckBox advancedCb;
	/**
	 * Holds the recipe and EEPROM panel that buildUI places in the centre region.
	 */
	public JPanel advancedPanel;
	
	public JRadioButton graspRb, releaseRb;
	public JComboBox graspModeComboBox;
	public JTextField graspForceTf;
	public JComboBox optionComboBox;
	public JCheckBox smoothCb;
	public JCheckBox motorCb1,motorCb2,motorCb3;
	public JCheckBox motorCb4,motorCb5,motorCb6;
	private JButton testBt;
	
	private LocalizationHelper helper;
	/**
	 * Array order fixes the stored values: the position of each entry in comboList or optionList
	 * is the integer saved for it.
	 */
	public String[] comboList;
	public String[] optionList;
    
    /**
     * Both warning rows start hidden and sit stacked in the south panel's centre column.
     */
    public Box warningBox;
    public Box warningBox2;
   
	/**
	 * Loaded from the classpath each time the view is instantiated and shared by both warning
	 * rows.
	 */
	final ImageIcon icon_warning = new ImageIcon(getClass().getResource("/icons/warning.png"));
	
	/**
	 * Builds the localized combo lists before any widget exists, because initialUI and
	 * createNorthPanel construct their combo boxes from these arrays.
	 */
	public DeltoProgramGraspNodeView() {
		helper = new LocalizationHelper(Locale.getDefault());

	    // Index 0 is the two-finger mode and index 1 the envelop mode, matching the GRASP_MODE
	    // values stored by the combo box listener.
	    comboList = new String[] {
	    		helper.getText("GRASP_MODE_2F_2FINGER"),
				helper.getText("GRASP_MODE_2F_ENVELOP")
		};
	    
	    // Three options that map to GRASP_OPTION values 0, 1 and 2.
	    optionList = new String[] {
	    		helper.getText("GRASP_OPTION_1"),
	    		helper.getText("GRASP_OPTION_2"),
	    		helper.getText("GRASP_OPTION_3")
		};
	}
	
	private Box createHorizontalBox(Component[] components) {
		Box box = Box.createHorizontalBox();
		for (Component component : components) {
			box.add(component);
		}
		
		return box;
	}
	
	/**
	 * Left-aligns each JComponent child so BoxLayout lines them up on a shared left edge; without
	 * it, children keep their own X alignment and may shift relative to each other.
	 */
	private Box createVerticalBox(Component[] components) {
		Box box = Box.createVerticalBox();
		box.setAlignmentY(Component.TOP_ALIGNMENT);
		for (Component component : components) {
			if(component instanceof JComponent)
				((JComponent)component).setAlignmentX(Component.LEFT_ALIGNMENT);
			box.add(component);
		}
	 
		return box;
	}
	
	/**
	 * Pins preferred, minimum and maximum to one size so BoxLayout neither stretches nor shrinks
	 * the component.
	 */
	private void setSize(Component component, int width, int height) {
		component.setPreferredSize(new Dimension(width, height));
        component.setMaximumSize(new Dimension(width, height));
        component.setMinimumSize(new Dimension(width, height));
	}
	
	private JLabel createTagLabel(String str) {	
		JLabel lb = new JLabel(str);
		lb.setFont(new Font("Dejavu", Font.BOLD, 11));
		return lb;
	}
	
	/**
	 * Creates the widgets shared by the north and south panels: radio buttons, grasp mode combo,
	 * force field, joint checkboxes, warning rows and a test button. It must run before
	 * createNorthPanel and createSouthPanel, which add these fields to their layouts.
	 */
	private void initialUI(final ContributionProvider<DeltoProgramGraspNodeContribution> provider) {
		graspRb = new JRadioButton(helper.getText("Grasp"));
        setSize(graspRb, 120, 40);
        // An ActionListener fires on user clicks but not on setSelected, so setModbusGrasp and
        // setModbusRelease can select a button without writing FLAG_IS_GRASP.
        graspRb.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                provider.get().setBooleanValue(FLAG_IS_GRASP, true);
            }
        });

        releaseRb = new JRadioButton(helper.getText("Release"));
        setSize(releaseRb, 120, 40);
        releaseRb.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                provider.get().setBooleanValue(FLAG_IS_GRASP, false);
            }
        });

        // The group makes the two radio buttons mutually exclusive, so selecting one clears the
        // other.
        ButtonGroup group = new ButtonGroup();
        group.add(graspRb);
        group.add(releaseRb);
        
        graspModeComboBox = new JComboBox(comboList);
        setSize(graspModeComboBox, 360, 32);
        graspModeComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        // Changing the selection fires DESELECTED for the old item and then SELECTED for the new
        // one. Filtering on SELECTED writes once: moving from index 0 to 1 stores only 1.
        graspModeComboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent itemEvent) {
                if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                	int index = graspModeComboBox.getSelectedIndex();
                    provider.get().setIntegerValue(GRASP_MODE, index);
                }
            }
        });

        graspForceTf = new JTextField();
        setSize(graspForceTf, 120, 32);
        graspForceTf.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(final MouseEvent e) {
            	// setModbusRelease, and setModbusGrasp(false), make the field read-only, so this
            	// guard keeps the keypad closed while grasp settings are locked.
            	if (!graspForceTf.isEditable()) return;
                showKeyboardTorqueInput(provider, graspForceTf);
            }
        });
        
        motorCb1 = new JCheckBox(helper.getText("Joint_1"));
        motorCb2 = new JCheckBox(helper.getText("Joint_2"));
        motorCb3 = new JCheckBox(helper.getText("Joint_3"));
        motorCb4 = new JCheckBox(helper.getText("Joint_4"));
        motorCb5 = new JCheckBox(helper.getText("Joint_5"));
        motorCb6 = new JCheckBox(helper.getText("Joint_6"));
        motorCb1.setFocusPainted(false);
        motorCb2.setFocusPainted(false);
        motorCb3.setFocusPainted(false);
        motorCb4.setFocusPainted(false);
        motorCb5.setFocusPainted(false);
        motorCb6.setFocusPainted(false);
        // Checkboxes 1 to 6 map to FLAG_POSITION_1 to FLAG_POSITION_6. Boxes 1 to 3 sit under
        // Finger_1 and 4 to 6 under Finger_2. ItemListeners also fire on a programmatic
        // setSelected, but setting these public checkboxes to the stored flag records nothing.
        motorCb1.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
            	provider.get().setBooleanValue("FLAG_POSITION_1",e.getStateChange() == ItemEvent.SELECTED);
            }
        });
        motorCb2.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                provider.get().setBooleanValue("FLAG_POSITION_2",e.getStateChange() == ItemEvent.SELECTED);
            }
        });
        motorCb3.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                provider.get().setBooleanValue("FLAG_POSITION_3",e.getStateChange() == ItemEvent.SELECTED);
            }
        });
        motorCb4.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
            	provider.get().setBooleanValue("FLAG_POSITION_4",e.getStateChange() == ItemEvent.SELECTED);
            }
        });
        motorCb5.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                provider.get().setBooleanValue("FLAG_POSITION_5",e.getStateChange() == ItemEvent.SELECTED);
            }
        });
        motorCb6.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                provider.get().setBooleanValue("FLAG_POSITION_6",e.getStateChange() == ItemEvent.SELECTED);
            }
        });

	    // The icon, a 10-pixel gap and the localized text form one row that stays hidden until
	    // something calls setVisible(true) on it.
	    warningBox = Box.createHorizontalBox();
	    warningBox.add(new JLabel(icon_warning));
	    warningBox.add(Box.createHorizontalStrut(10));
	    warningBox.add(new JLabel(helper.getText("ToolbarWarning")));
	    warningBox.setVisible(false);
	    
	    warningBox2 = Box.createHorizontalBox();
	    warningBox2.add(new JLabel(icon_warning));
	    warningBox2.add(Box.createHorizontalStrut(10));
	    warningBox2.add(new JLabel(helper.getText("WARNING_TEACH_MODE")));
	    warningBox2.setVisible(false);

	    testBt = new JButton(helper.getText("TEST"));
	    testBt.setFocusPainted(false);
	    testBt.setPreferredSize(new Dimension(120, 40));
	    testBt.setMaximumSize(new Dimension(120, 40));
	    testBt.setMinimumSize(new Dimension(120, 40));
	    testBt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                provider.get().onClickTest();
            }
        });
	}
	
	/**
	 * Lays out the grasp settings top to bottom: radio buttons, algorithm combo, force field,
	 * position-control joint checkboxes, then the update and advanced checkboxes. optionComboBox,
	 * smoothCb, updateCb and advancedCb are created here, not in initialUI, so they only exist
	 * after this runs.
	 */
	private JPanel createNorthPanel(final ContributionProvider<DeltoProgramGraspNodeContribution> provider) {
		
		JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		
		JLabel lb1 = new JLabel("Grasping Algorithm");
  	    JLabel lb2 = new JLabel("Grasp Force");
  	    JLabel lb3 = new JLabel("Grasp Option");
  	    JLabel lb4 = new JLabel("Position Control");
  	    lb1.setFont(new Font("Dejavu",Font.PLAIN, 14));
  	    lb2.setFont(new Font("Dejavu",Font.PLAIN, 14));
  	    lb3.setFont(new Font("Dejavu",Font.PLAIN, 14));
  	    lb4.setFont(new Font("Dejavu",Font.PLAIN, 14));
  	    setSize(lb1, 150, 30);
	    setSize(lb2, 150, 30);
	    setSize(lb3, 150, 30);
	    setSize(lb4, 150, 30);
	    
	    // Trailing horizontal glue takes up the spare width so each row's fixed-size widgets stay
	    // packed on the left.
	    panel.add(createHorizontalBox(new Component[]{graspRb, Box.createHorizontalStrut(10),
	    		releaseRb, Box.createHorizontalGlue()}));
	    panel.add(Box.createVerticalStrut(10));
	    panel.add(createHorizontalBox(new Component[]{lb1, Box.createHorizontalStrut(10), graspModeComboBox, Box.createHorizontalGlue()}));
	    panel.add(Box.createVerticalStrut(10));
	    panel.add(createHorizontalBox(new Component[]{lb2, Box.createHorizontalStrut(10), graspForceTf, Box.createHorizontalGlue()}));
	    panel.add(Box.createVerticalStrut(10));
	    
	    // Same SELECTED-only filter as the grasp mode combo, storing index 0 to 2 under
	    // GRASP_OPTION.
	    optionComboBox = new JComboBox(optionList);
        setSize(optionComboBox, 160, 32);
        optionComboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent itemEvent) {
                if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                	int index = optionComboBox.getSelectedIndex();
                    provider.get().setIntegerValue("GRASP_OPTION", index);
                }
            }
        });
        
        smoothCb = new JCheckBox(helper.getText("GRASP_OPTION_4"));
        smoothCb.setFocusPainted(false);
        smoothCb.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
            	// Checkbox listeners write on both transitions, true when checked and false when
            	// cleared.
            	provider.get().setBooleanValue("FLAG_SMOOTH", e.getStateChange() == ItemEvent.SELECTED);
            }
        });
        
        // Each finger column stacks a bold tag label over its three joint checkboxes, and a
        // 40-pixel indent places both columns under the Position Control label.
        Box fingerBox1 = Box.createVerticalBox();
        Box fingerBox2 = Box.createVerticalBox();
        fingerBox1.add(createTagLabel(helper.getText("Finger_1")));
        fingerBox1.add(motorCb1);
        fingerBox1.add(motorCb2);
        fingerBox1.add(motorCb3);
        fingerBox2.add(createTagLabel(helper.getText("Finger_2")));
        fingerBox2.add(motorCb4);
        fingerBox2.add(motorCb5);
        fingerBox2.add(motorCb6);

	    panel.add(createHorizontalBox(new Component[]{lb4, Box.createHorizontalGlue()}));
	    panel.add(Box.createVerticalStrut(4));
	    panel.add(createHorizontalBox(new Component[]{Box.createHorizontalStrut(40),
	    		fingerBox1, Box.createHorizontalStrut(20),
	    		fingerBox2, Box.createHorizontalGlue()}));
	    
	    // The glue between updateCb and advancedCb pushes the advanced checkbox to the right edge
	    // of the row.
	    updateCb = new JCheckBox(helper.getText("UPDATE_GRASP_OPTION"));
	    updateCb.setFont(new Font("Dejavu", Font.BOLD, 12));
	    updateCb.setFocusPainted(false);
	    updateCb.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
            	provider.get().setBooleanValue("FLAG_IS_UPDATE", e.getStateChange() == ItemEvent.SELECTED);
            }
        });
	    
	    advancedCb = new JCheckBox(helper.getText("Advanced_Setting"));
	    advancedCb.setFont(new Font("Dejavu", Font.BOLD, 12));
	    advancedCb.setFocusPainted(false);
	    advancedCb.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
            	provider.get().setBooleanValue("KEY_BOOLEAN_ADVANCED", e.getStateChange() == ItemEvent.SELECTED);
            }
        });
	    
	    panel.add(Box.createVerticalStrut(10));
	    panel.add(createHorizontalBox(new Component[]{updateCb, Box.createHorizontalGlue(), advancedCb}));
		
		return panel;
	}
	
	/**
	 * Wraps a gray-bordered area in a 5-pixel margin. Inside it, a left-aligned FlowLayout with
	 * 10-pixel gaps places the recipe-save group and the EEPROM group side by side, wrapping to a
	 * new line when the width runs out.
	 */
	private JPanel createCenterPanel(final ContributionProvider<DeltoProgramGraspNodeContribution> provider) {
		JPanel panel = new JPanel(new BorderLayout()); {
	    	panel.setBorder(new EmptyBorder(5, 5, 5, 5));
	    	
	    	JPanel borderPanel = new JPanel(new BorderLayout());
	    	borderPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
	    	panel.add(borderPanel, BorderLayout.CENTER);
	    	
	    	JPanel flowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
	    	borderPanel.add(flowPanel, BorderLayout.CENTER);
	    	
	    	JButton targetBt = new JButton("ACTIVE");
	    	targetBt.setFocusPainted(false);
	    	targetBt.setFont(new Font("Dejavu", Font.BOLD, 11));
	    	targetBt.setPreferredSize(new Dimension(135, 30));
	    	targetBt.setMinimumSize(new Dimension(135, 30));
	    	targetBt.setMaximumSize(new Dimension(135, 30));
	    	targetBt.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                }
            });
	    	// Save Recipe
	        final JLabel saveLb = new JLabel(helper.getText("SAVE_RECIPE"));
	        saveLb.setFont(new Font("Dejavu", Font.BOLD, 12));
	        // String.format puts "<br>" into the format placeholder of the localized
	        // SAVE_RECIPE_INFO text.
	        final JLabel saveInfoLb = new JLabel(String.format(helper.getText("SAVE_RECIPE_INFO"),"<br>"));
	        saveInfoLb.setFont(new Font("Dejavu", Font.ITALIC, 10));
	        saveInfoLb.setForeground(Color.RED);
	        final JTextField saveTf = new JTextField();
	        saveTf.setBorder(BorderFactory.createLineBorder(Color.GRAY));
	        saveTf.setHorizontalAlignment(JTextField.CENTER);
	        saveTf.setPreferredSize(new Dimension(60, 30));
	        saveTf.setMinimumSize(new Dimension(60, 30));
	        saveTf.setMaximumSize(new Dimension(60, 30));
	        // Each press opens an integer keypad limited to 1 to 20. Because the key is empty, the
	        // result goes into saveTf itself and not into the model.
	        saveTf.addMouseListener(new MouseAdapter() {
	            @Override
	            public void mousePressed(MouseEvent e) {
	            	showKeyboardIntegerInput(provider.get(), saveTf, 1, 20, "");
	            }
            });
	        
	        JButton saveTargetBt = new JButton("SAVE");
	        saveTargetBt.setFocusPainted(false);
	        saveTargetBt.setFont(new Font("Dejavu", Font.BOLD, 11));
	        saveTargetBt.setPreferredSize(new Dimension(100, 30));
	        saveTargetBt.setMinimumSize(new Dimension(100, 30));
	        saveTargetBt.setMaximumSize(new Dimension(100, 30));
	        saveTargetBt.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The text field itself is handed over, so the save handler reads whatever
                    // recipe number the keypad last wrote into it.
                    provider.get().onSaveClick(saveTf);
                }
            });
	        
	        flowPanel.add(createVerticalBox(new Component[] {
	        		saveLb, Box.createVerticalStrut(2), createHorizontalBox(new Component[] {
	        				saveTf, Box.createHorizontalStrut(10), saveTargetBt
	            }), Box.createVerticalStrut(2), saveInfoLb
	        }));
	        
	        // EEPROM Write
	        final JLabel eepromLb = new JLabel(helper.getText("EEPROM_Write"));
	        eepromLb.setFont(new Font("Dejavu", Font.BOLD, 12));
	        final JLabel eepromInfoLb = new JLabel(helper.getText("EEPROM_INFO"));
	        eepromInfoLb.setFont(new Font("Dejavu", Font.ITALIC, 10));
	        eepromInfoLb.setForeground(Color.RED);
	        
	        JButton eepromBt = new JButton(helper.getText("WRITE"));
	        eepromBt.setFocusPainted(false);
	        eepromBt.setFont(new Font("Dejavu", Font.BOLD, 11));
	        // Starts the EEPROM write in the contribution; no value from this panel is passed
	        // along.
	        eepromBt.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    provider.get().onWriteClick();
                }
            });
	        setSize(eepromBt, 100, 30);
	        
	        flowPanel.add(createVerticalBox(new Component[] {
	        		eepromLb, Box.createVerticalStrut(2), createHorizontalBox(new Component[] {
	        				eepromBt, Box.createHorizontalGlue()
	            }), Box.createVerticalStrut(2), eepromInfoLb
	        }));
		}
		
		return panel;
	}

	@Override
	public void buildUI(JPanel panel, final ContributionProvider<DeltoProgramGraspNodeContribution> provider) {
		// A BorderLayout lets the three panels take the NORTH, CENTER and SOUTH regions.
		panel.setLayout(new BorderLayout());
	      
	    // Must come first: the north and south panels add widgets that this call creates, and
	    // calling them before it would add null components.
	    initialUI(provider);
	
	    JPanel northPanel = createNorthPanel(provider);
	    panel.add(northPanel, BorderLayout.NORTH);
	    
	    advancedPanel = createCenterPanel(provider);
	    panel.add(advancedPanel, BorderLayout.CENTER);
	    
	    JPanel southPanel = createSouthPanel(provider);
	    panel.add(southPanel, BorderLayout.SOUTH);
	}

	/**
	 * Fixed at 710 by 60 pixels. The test button sits on the east side, vertically centered
	 * between two glues, and the two warning rows fill the centre.
	 */
	public JPanel createSouthPanel(final ContributionProvider<DeltoProgramGraspNodeContribution> provider)
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.setPreferredSize(new Dimension(710, 60));
		panel.setMaximumSize(new Dimension(710, 60));
		panel.setMinimumSize(new Dimension(710, 60));

		// This local button is the one placed in the south panel; like the initialUI one, it calls
		// onClickTest on the current contribution.
		JButton testBt = new JButton(helper.getText("TEST"));
	    testBt.setFocusPainted(false);
	    testBt.setPreferredSize(new Dimension(120, 40));
	    testBt.setMaximumSize(new Dimension(120, 40));
	    testBt.setMinimumSize(new Dimension(120, 40));
	    testBt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                provider.get().onClickTest();
            }
        });
	    
	    Box testBox = Box.createVerticalBox();
	    testBox.add(Box.createVerticalGlue());
	    testBox.add(testBt);
	    testBox.add(Box.createVerticalGlue());

	    panel.add(testBox,BorderLayout.EAST);
	    
	    Box infoBox = Box.createVerticalBox();
	    infoBox.add(Box.createVerticalGlue());
	    infoBox.add(warningBox);
	    infoBox.add(warningBox2);
	    infoBox.add(Box.createVerticalGlue());
	    
	    panel.add(infoBox,BorderLayout.CENTER);
    
	    return panel;
	}
	
	/**
	 * Selects Grasp and enables every grasp parameter widget only when isUpdate is true; with
	 * false, Grasp stays selected but all parameters are locked. It uses widgets from both
	 * initialUI and createNorthPanel, so calling it before buildUI throws NullPointerException.
	 */
	public void setModbusGrasp(boolean isUpdate){
		graspRb.setSelected(true);
		graspModeComboBox.setEnabled(isUpdate);
	    graspForceTf.setEditable(isUpdate);
	    graspForceTf.setEnabled(isUpdate);
	    // A gray border marks the force field as editable, while setModbusRelease uses light gray
	    // for the locked state.
	    graspForceTf.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.GRAY),
                BorderFactory.createEmptyBorder(0, 4, 0, 4)
        ));
	    optionComboBox.setEnabled(isUpdate);
	    smoothCb.setEnabled(isUpdate);
	    motorCb1.setEnabled(isUpdate);
	    motorCb2.setEnabled(isUpdate);
	    motorCb3.setEnabled(isUpdate);
	    motorCb4.setEnabled(isUpdate);
	    motorCb5.setEnabled(isUpdate);
	    motorCb6.setEnabled(isUpdate);
	}
	
	/**
	 * Selects Release and disables every grasp parameter widget whatever the update setting, since
	 * release takes no grasp settings.
	 */
	public void setModbusRelease(){
		releaseRb.setSelected(true);
		graspModeComboBox.setEnabled(false);
	    graspForceTf.setEditable(false);
	    graspForceTf.setEnabled(false);
	    graspForceTf.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.LIGHT_GRAY),
                BorderFactory.createEmptyBorder(0, 4, 0, 4)
        ));
	    optionComboBox.setEnabled(false);
	    smoothCb.setEnabled(false);
	    motorCb1.setEnabled(false);
	    motorCb2.setEnabled(false);
	    motorCb3.setEnabled(false);
	    motorCb4.setEnabled(false);
	    motorCb5.setEnabled(false);
	    motorCb6.setEnabled(false);
	}
	
	public void setImage(int index){
	}
    
    /**
     * The contribution supplies both the keypad and its callback, so the entered torque is handled
     * there and not in this view.
     */
    private void showKeyboardTorqueInput(ContributionProvider<DeltoProgramGraspNodeContribution> provider, final JTextField input) {
        KeyboardNumberInput<Double> keyboard = provider.get().getKeyboardTorqueInput();
        // The field must already hold a number: empty or non-numeric text makes parseDouble throw
        // NumberFormatException and the keypad never opens.
        keyboard.setInitialValue(Double.parseDouble(input.getText()));
        keyboard.show(input, provider.get().getCallbackForTorqueInput());
    }
	
	/**
	 * Chooses the keypad type from the sign of min and limits input to [min, max]. On OK, the
	 * value goes into the model under key, or into the field when key is empty, and the preview is
	 * then refreshed.
	 */
	private void showKeyboardIntegerInput(final DeltoProgramGraspNodeContribution contribution, final JTextField input, int min, int max, final String key) {
	    KeyboardNumberInput<Integer> keyboard;
	    // A non-negative lower bound allows the positive-only keypad; with min 1 from the recipe
	    // field, that branch is taken.
	    if (min >= 0) {
	        keyboard = contribution.keyboardInputFactory.createPositiveIntegerKeypadInput();
	    } else {
	        keyboard = contribution.keyboardInputFactory.createIntegerKeypadInput();
	    }
	    keyboard.setErrorValidator(contribution.inputValidationFactory.createIntegerRangeValidator(min, max));
	    String tmp = input.getText();
	    // Empty text opens the keypad with no initial value; non-numeric text makes parseInt throw
	    // NumberFormatException.
	    if (!tmp.isEmpty()) {
	        keyboard.setInitialValue(Integer.parseInt(tmp));
	    }
	    keyboard.show(input, new KeyboardInputCallback<Integer>() {
	        @Override
	        public void onOk(Integer value) {
	            if (!key.isEmpty()) {
	                contribution.setIntegerValue(key, value);
	            } else {
	                input.setText(Integer.toString(value));
	            }
	            
	            // Runs after either branch, so the preview refreshes even when only the text field
	            // changed.
	            contribution.updatePreview();
	        }
	    });
	}
}
