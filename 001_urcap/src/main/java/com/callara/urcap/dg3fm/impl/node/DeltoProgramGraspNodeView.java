/*
 * Builds the Swing panel for a grasp/release program node. The north part holds the grasp/release
 * radio pair, grasp mode and option combos, a force field edited through the contribution's torque
 * keypad, a smooth checkbox, twelve joint checkboxes in three finger columns of four, and update
 * and advanced checkboxes. The center part holds the save-recipe and write controls, and the south
 * part holds the test button and two warnings. buildUI must call initialUI first, because the
 * north and south panels place components initialUI creates, while optionComboBox, smoothCb,
 * updateCb and advancedCb are created only in createNorthPanel. Each listener forwards directly to
 * provider.get() under string keys. setModbusGrasp and setModbusRelease enable or disable the
 * grasp controls together.
 */
package com.callara.urcap.dg3fm.impl.node;

import com.callara.urcap.dg3fm.impl.LocalizationHelper;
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
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class DeltoProgramGraspNodeView implements SwingProgramNodeView<DeltoProgramGraspNodeContribution> {
	
	private static final String FLAG_IS_GRASP = "FLAG_IS_GRASP";
	private static final String GRASP_MODE = "GRASP_MODE";
	
	/**
	 * updateCb writes FLAG_IS_UPDATE and advancedCb writes KEY_BOOLEAN_ADVANCED.
	 */
	public JCheckBox updateCb, advancedCb;
	
	/**
	 * Holds the panel returned by createCenterPanel, which contains the save-recipe and write
	 * groups.
	 */
	public JPanel advancedPanel;
	public JRadioButton graspRb, releaseRb;
	public JComboBox graspModeComboBox;
	public JTextField graspForceTf;
	public JComboBox optionComboBox;
	public JCheckBox smoothCb;
	public JCheckBox motorCb1,motorCb2,motorCb3,motorCb4,motorCb5;
	public JCheckBox motorCb6,motorCb7,motorCb8,motorCb9,motorCb10;
	public JCheckBox motorCb11,motorCb12,motorCb13,motorCb14,motorCb15;
	public JCheckBox motorCb16,motorCb17,motorCb18,motorCb19,motorCb20;
	
	private LocalizationHelper helper;
	/**
	 * Filled in the constructor so the two combo boxes can be built from them later in buildUI.
	 */
	public String[] comboList, optionList;
	public Box warningBox, warningBox2;
	final ImageIcon icon_warning = new ImageIcon(getClass().getResource("/icons/warning.png"));
	
	public DeltoProgramGraspNodeView() {
		helper = new LocalizationHelper(Locale.getDefault());
		
		// Positions 0 to 5 are the integers stored under GRASP_MODE, so keep this order stable.
		// The six three-finger modes are the same as the DG-3F-B's.
		comboList = new String[6];
		comboList[0] = helper.getText("GRASP_MODE_1");
		comboList[1] = helper.getText("GRASP_MODE_2");
		comboList[2] = helper.getText("GRASP_MODE_3");
		comboList[3] = helper.getText("GRASP_MODE_4");
		comboList[4] = helper.getText("GRASP_MODE_5");
		comboList[5] = helper.getText("GRASP_MODE_6");
		
		// Option positions 0 to 2 are the integers written under GRASP_OPTION.
		optionList = new String[3];
		optionList[0] = helper.getText("GRASP_OPTION_1");
		optionList[1] = helper.getText("GRASP_OPTION_2");
		optionList[2] = helper.getText("GRASP_OPTION_3");
	}
	
	private Box createHorizontalBox(Component[] components) {
		Box box = Box.createHorizontalBox();
		for(Component component : components) {
			box.add(component);
		}
		return box;
	}
	
	private Box createVerticalBox(Component[] components) {
		Box box = Box.createVerticalBox();
		// Component.LEFT_ALIGNMENT equals 0.0f, so used as a Y alignment it top-aligns the box
		// inside a horizontal box. Each JComponent child gets 0.0f on X, which left-aligns it.
		box.setAlignmentY(Component.LEFT_ALIGNMENT);
		for(Component component: components) {
			if(component instanceof JComponent) {
				((JComponent)component).setAlignmentX(Component.LEFT_ALIGNMENT);
			}
			
			box.add(component);
		}
		
		return box;
	}
	
	private void setSize(Component component, int width, int height) {
		component.setPreferredSize(new Dimension(width,height));
		component.setMaximumSize(new Dimension(width,height));
		component.setMinimumSize(new Dimension(width,height));
	}
	
	/**
	 * Used for the bold finger headings above each column of joint checkboxes.
	 */
	private JLabel createTagLabel(String text) {
		JLabel label = new JLabel(text);
		label.setFont(new Font("Dejavu", Font.BOLD, 11));
		return label;
	}
	
	/**
	 * Creates the components that later panels place. It must run before createNorthPanel and
	 * createSouthPanel, or they would add null fields.
	 */
	private void initialUI(final ContributionProvider<DeltoProgramGraspNodeContribution> provider) {
		graspRb = new JRadioButton(helper.getText("Grasp"));
		setSize(graspRb, 120, 40);
		graspRb.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				// FLAG_IS_GRASP true means grasp; releaseRb stores false.
				provider.get().setBooleanValue(FLAG_IS_GRASP, true);
			}});
		
		releaseRb = new JRadioButton(helper.getText("Release"));
		setSize(releaseRb, 120, 40);
		releaseRb.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				provider.get().setBooleanValue(FLAG_IS_GRASP, false);
			}});
		
		ButtonGroup group = new ButtonGroup();
		group.add(graspRb);
		group.add(releaseRb);
		
		graspModeComboBox = new JComboBox(comboList);
		setSize(graspModeComboBox, 360, 32);
		graspModeComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		graspModeComboBox.addItemListener( new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent itemEvent) {
				// Only the SELECTED event is handled, so each change writes once; choosing the
				// third entry stores GRASP_MODE 2.
				if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
					int index = graspModeComboBox.getSelectedIndex();
					provider.get().setIntegerValue(GRASP_MODE, index);
				}
			}
		});
		
		// Starts empty. The mouse listener opens the keypad only while the field is editable,
		// which setModbusGrasp and setModbusRelease control.
		graspForceTf = new JTextField();
		setSize(graspForceTf, 120, 32);
		graspForceTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(final MouseEvent e) {
				if (graspForceTf.isEditable()) {
					showKeyboardTorqueInput(provider, graspForceTf);
				}
			}
		});
		
		motorCb1 = new JCheckBox(helper.getText("Joint_1"));
		motorCb2 = new JCheckBox(helper.getText("Joint_2"));
		motorCb3 = new JCheckBox(helper.getText("Joint_3"));
		motorCb4 = new JCheckBox(helper.getText("Joint_4"));
		motorCb5 = new JCheckBox(helper.getText("Joint_5"));
		motorCb6 = new JCheckBox(helper.getText("Joint_6"));
		motorCb7 = new JCheckBox(helper.getText("Joint_7"));
		motorCb8 = new JCheckBox(helper.getText("Joint_8"));
		motorCb9 = new JCheckBox(helper.getText("Joint_9"));
		motorCb10 = new JCheckBox(helper.getText("Joint_10"));
		motorCb11 = new JCheckBox(helper.getText("Joint_11"));
		motorCb12 = new JCheckBox(helper.getText("Joint_12"));
		// The gripper has 12 joints. Boxes 13 to 20 only hold FLAG_POSITION_13 to _20, which the
		// contribution still shows and sends; they are never placed in the panel.
		motorCb13 = new JCheckBox();
		motorCb14 = new JCheckBox();
		motorCb15 = new JCheckBox();
		motorCb16 = new JCheckBox();
		motorCb17 = new JCheckBox();
		motorCb18 = new JCheckBox();
		motorCb19 = new JCheckBox();
		motorCb20 = new JCheckBox();
		
		// Only boxes 1 to 12 get this styling, since only they are placed in the panel.
		motorCb1.setFocusPainted(false);
		motorCb2.setFocusPainted(false);
		motorCb3.setFocusPainted(false);
		motorCb4.setFocusPainted(false);
		motorCb5.setFocusPainted(false);
		motorCb6.setFocusPainted(false);
		motorCb7.setFocusPainted(false);
		motorCb8.setFocusPainted(false);
		motorCb9.setFocusPainted(false);
		motorCb10.setFocusPainted(false);
		motorCb11.setFocusPainted(false);
		motorCb12.setFocusPainted(false);
		
		
		// Checkbox n writes FLAG_POSITION_n. Keys 1 to 12 are the four joints of each finger in
		// finger order.
		motorCb1.addItemListener(new ItemListener() {
			  public void itemStateChanged(ItemEvent e) {
			    // ItemEvent.SELECTED is 1, so checking stores true and unchecking (DESELECTED, 2)
			    // stores false. The same test is used by every checkbox in this file.
			    provider.get().setBooleanValue("FLAG_POSITION_1",e.getStateChange()==1);
			  }
		});
		motorCb2.addItemListener(new ItemListener() {
			  public void itemStateChanged(ItemEvent e) {
			    provider.get().setBooleanValue("FLAG_POSITION_2",e.getStateChange()==1);
			  }
		});
		motorCb3.addItemListener(new ItemListener() {
			  public void itemStateChanged(ItemEvent e) {
			    provider.get().setBooleanValue("FLAG_POSITION_3",e.getStateChange()==1);
			  }
		});
		motorCb4.addItemListener(new ItemListener() {
			  public void itemStateChanged(ItemEvent e) {
			    provider.get().setBooleanValue("FLAG_POSITION_4",e.getStateChange()==1);
			  }
		});
		motorCb5.addItemListener(new ItemListener() {
			  public void itemStateChanged(ItemEvent e) {
			    provider.get().setBooleanValue("FLAG_POSITION_5",e.getStateChange()==1);
			  }
		});
		motorCb6.addItemListener(new ItemListener() {
			  public void itemStateChanged(ItemEvent e) {
			    provider.get().setBooleanValue("FLAG_POSITION_6",e.getStateChange()==1);
			  }
		});
		motorCb7.addItemListener(new ItemListener() {
			  public void itemStateChanged(ItemEvent e) {
			    provider.get().setBooleanValue("FLAG_POSITION_7",e.getStateChange()==1);
			  }
		});
		motorCb8.addItemListener(new ItemListener() {
			  public void itemStateChanged(ItemEvent e) {
			    provider.get().setBooleanValue("FLAG_POSITION_8",e.getStateChange()==1);
			  }
		});
		motorCb9.addItemListener(new ItemListener() {
			  public void itemStateChanged(ItemEvent e) {
			    provider.get().setBooleanValue("FLAG_POSITION_9",e.getStateChange()==1);
			  }
		});
		motorCb10.addItemListener(new ItemListener() {
			  public void itemStateChanged(ItemEvent e) {
			    provider.get().setBooleanValue("FLAG_POSITION_10",e.getStateChange()==1);
			  }
		});
		motorCb11.addItemListener(new ItemListener() {
			  public void itemStateChanged(ItemEvent e) {
			    provider.get().setBooleanValue("FLAG_POSITION_11",e.getStateChange()==1);
			  }
		});
		motorCb12.addItemListener(new ItemListener() {
			  public void itemStateChanged(ItemEvent e) {
			    provider.get().setBooleanValue("FLAG_POSITION_12",e.getStateChange()==1);
			  }
		});
		
		// Same icon and texts as the other node views, both hidden until shown elsewhere.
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
	}
	
	private JPanel createNorthPanel(final ContributionProvider<DeltoProgramGraspNodeContribution> provider) {
		JPanel panel = new JPanel();
		// A Y_AXIS BoxLayout stacks the rows in the order they are added below.
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		
		JLabel lb1 = new JLabel("Grasping Algorithm");
		JLabel lb2 = new JLabel("Grasp Force");
		JLabel lb3 = new JLabel("Grasp Option");
		JLabel lb4 = new JLabel("Position Control");
		
		lb1.setFont(new Font("Dejavu", Font.PLAIN, 14));
		lb2.setFont(new Font("Dejavu", Font.PLAIN, 14));
		lb3.setFont(new Font("Dejavu", Font.PLAIN, 14));
		lb4.setFont(new Font("Dejavu", Font.PLAIN, 14));
		
		// A fixed 150x30 size for every label makes the controls after them start at the same x
		// position.
		setSize(lb1, 150, 30);
		setSize(lb2, 150, 30);
		setSize(lb3, 150, 30);
		setSize(lb4, 150, 30);
		
		panel.add(createHorizontalBox(new Component[] {graspRb, Box.createHorizontalStrut(10), releaseRb, Box.createHorizontalGlue()}));
		panel.add(Box.createVerticalStrut(10));
		panel.add(createHorizontalBox(new Component[] {lb1, Box.createHorizontalStrut(10), graspModeComboBox, Box.createHorizontalGlue()}));
		panel.add(Box.createVerticalStrut(10));
		panel.add(createHorizontalBox(new Component[] {lb2, Box.createHorizontalStrut(10), graspForceTf, Box.createHorizontalGlue()}));
		panel.add(Box.createVerticalStrut(10));
		
		// Created here rather than in initialUI, so setModbusGrasp and setModbusRelease work only
		// after createNorthPanel has run.
		optionComboBox = new JComboBox(optionList);
		setSize(optionComboBox, 160, 32);
		optionComboBox.addItemListener( new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent itemEvent) {
				if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
					int index = optionComboBox.getSelectedIndex();
					provider.get().setIntegerValue("GRASP_OPTION", index);
				}
			}
		});
		
		// Stores FLAG_SMOOTH; it is built here but not added to any row of this panel.
		smoothCb = new JCheckBox(helper.getText("GRASP_OPTION_4"));
		smoothCb.setFocusPainted(false);
		smoothCb.addItemListener(new ItemListener() {
			  public void itemStateChanged(ItemEvent e) {
			    provider.get().setBooleanValue("FLAG_SMOOTH",e.getStateChange()==1);
			  }
		});
		
		// Column order follows the flag numbering: joints 1 to 4 under Finger_1, 5 to 8 under
		// Finger_2, 9 to 12 under Finger_3.
		Box fingerBox1 = Box.createVerticalBox();
		Box fingerBox2 = Box.createVerticalBox();
		Box fingerBox3 = Box.createVerticalBox();
		
		fingerBox1.add(createTagLabel(helper.getText("Finger_1")));
		fingerBox1.add(motorCb1);
		fingerBox1.add(motorCb2);
		fingerBox1.add(motorCb3);
		fingerBox1.add(motorCb4);
		
		fingerBox2.add(createTagLabel(helper.getText("Finger_2")));
		fingerBox2.add(motorCb5);
		fingerBox2.add(motorCb6);
		fingerBox2.add(motorCb7);
		fingerBox2.add(motorCb8);
		
		fingerBox3.add(createTagLabel(helper.getText("Finger_3")));
		fingerBox3.add(motorCb9);
		fingerBox3.add(motorCb10);
		fingerBox3.add(motorCb11);
		fingerBox3.add(motorCb12);
		
		panel.add(createHorizontalBox(new Component[] {lb4, Box.createHorizontalGlue()} ));
		panel.add(Box.createVerticalStrut(4));
		// A 40-pixel strut indents the finger columns under the Position Control label, and
		// 20-pixel struts separate them.
		panel.add(createHorizontalBox(new Component[] {Box.createHorizontalStrut(40),fingerBox1, Box.createHorizontalStrut(20), fingerBox2, Box.createHorizontalStrut(20), fingerBox3, 
				Box.createHorizontalGlue()} ));
		
		
		
		updateCb = new JCheckBox(helper.getText("UPDATE_GRASP_OPTION"));
		updateCb.setFont(new Font("Dejavu", Font.BOLD, 12));
		updateCb.setFocusPainted(false);
		updateCb.addItemListener(new ItemListener() {
			  public void itemStateChanged(ItemEvent e) {
			    provider.get().setBooleanValue("FLAG_IS_UPDATE",e.getStateChange()==1);
			  }
		});
		advancedCb = new JCheckBox(helper.getText("Advanced_Setting"));
		advancedCb.setFont(new Font("Dejavu", Font.BOLD, 12));
		advancedCb.setFocusPainted(false);
		advancedCb.addItemListener(new ItemListener() {
			  public void itemStateChanged(ItemEvent e) {
			    provider.get().setBooleanValue("KEY_BOOLEAN_ADVANCED",e.getStateChange()==1);
			  }
		});
		
		panel.add(Box.createVerticalStrut(10));
		// The glue pushes advancedCb to the right edge of the row.
		panel.add(createHorizontalBox(new Component[] {updateCb, Box.createHorizontalGlue(), advancedCb}));
		
		return panel;
	}
	
	private JPanel createCenterPanel(final ContributionProvider<DeltoProgramGraspNodeContribution> provider) {
		// The empty 5-pixel border keeps the gray line border off the panel edges, and the
		// FlowLayout puts the two groups side by side and wraps them if space runs short.
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(new EmptyBorder(5,5,5,5));
		
		JPanel borderPanel = new JPanel(new BorderLayout());
		borderPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		panel.add(borderPanel, BorderLayout.CENTER);
		
		JPanel flowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
		borderPanel.add(flowPanel, BorderLayout.CENTER);
		
		JLabel saveLb = new JLabel(helper.getText("SAVE_RECIPE"));
		saveLb.setFont(new Font("Dejavu", Font.BOLD, 12));
		// The localized text is used as a format string and "<br>" goes in at its placeholder; if
		// the text has no placeholder, String.format ignores the extra argument.
		JLabel saveInfoLb = new JLabel(String.format(helper.getText("SAVE_RECIPE_INFO"),"<br>"));
		saveInfoLb.setFont(new Font("Dejavu", Font.ITALIC, 10));
		saveInfoLb.setForeground(Color.RED);
		// Final because the mouse and button listeners both capture it.
		final JTextField saveTf = new JTextField();
		saveTf.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		saveTf.setHorizontalAlignment(SwingConstants.CENTER);
		saveTf.setPreferredSize(new Dimension(60,30));
		saveTf.setMinimumSize(new Dimension(60,30));
		saveTf.setMaximumSize(new Dimension(60,30));
		saveTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(final MouseEvent e) {
				// An empty key keeps the number in the text field only, limited to 1 through 20;
				// onSaveClick later reads it from the field.
				showKeyboardIntegerInput(provider.get(), saveTf, 1, 20, "");
			}
		});
		final JButton saveTargetBt = new JButton("SAVE");
		saveTargetBt.setFocusPainted(false);
		saveTargetBt.setFont(new Font("Dejavu", Font.BOLD, 11));
		saveTargetBt.setPreferredSize(new Dimension(100,30));
		saveTargetBt.setMinimumSize(new Dimension(100,30));
		saveTargetBt.setMaximumSize(new Dimension(100,30));
		saveTargetBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// The field itself is passed so the contribution can read the typed number when
				// SAVE is pressed.
				provider.get().onSaveClick(saveTf);
			}
		});
		
	
		flowPanel.add(createVerticalBox(new Component[] {
				saveLb,
				Box.createVerticalStrut(2), 
				createHorizontalBox(new Component[] {saveTf, Box.createHorizontalStrut(10), saveTargetBt}),
				Box.createVerticalStrut(2), 
				saveInfoLb
				}));
		
		JLabel eepromLb = new JLabel(helper.getText("EEPROM_Write"));
		eepromLb.setFont(new Font("Dejavu", Font.BOLD, 12));
		JLabel eepromInfoLb = new JLabel(helper.getText("EEPROM_INFO"));
		eepromInfoLb.setFont(new Font("Dejavu", Font.ITALIC, 10));
		eepromInfoLb.setForeground(Color.RED);
		
		JButton eepromBt = new JButton(helper.getText("WRITE"));
		eepromBt.setFocusPainted(false);
		eepromBt.setFont(new Font("Dejavu", Font.BOLD, 11));
		eepromBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// No value is passed; the contribution decides what to write.
				provider.get().onWriteClick();
			}
		});
		setSize(eepromBt, 100, 30);
		
		flowPanel.add(createVerticalBox(new Component[] {
				eepromLb, 
				Box.createVerticalStrut(2), 
				createHorizontalBox(new Component[] {eepromBt, Box.createHorizontalGlue()}),
				Box.createVerticalStrut(2),
				eepromInfoLb
				}));
		
		
		return panel;
	}
	
	@Override
	public void buildUI(JPanel panel, ContributionProvider<DeltoProgramGraspNodeContribution> provider) {
		panel.setLayout(new BorderLayout());
		
		// Must come before the panel builders, which place the components created here.
		initialUI(provider);
		
		JPanel northPanel = createNorthPanel(provider);
		panel.add(northPanel, BorderLayout.NORTH);
		
		advancedPanel = createCenterPanel(provider);
		panel.add(advancedPanel, BorderLayout.CENTER);
		
		JPanel southPanel = createSouthPanel(provider);
		panel.add(southPanel, BorderLayout.SOUTH);
	}
	
	/**
	 * Needs initialUI to have run, since it adds warningBox and warningBox2. The test button is
	 * kept in a local variable, not a field.
	 */
	public JPanel createSouthPanel(final ContributionProvider<DeltoProgramGraspNodeContribution> provider) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setPreferredSize(new Dimension(710,60));
		panel.setMaximumSize(new Dimension(710,60));
		panel.setMinimumSize(new Dimension(710,60));
		
		
		JButton testBt = new JButton(helper.getText("TEST"));
		testBt.setFocusPainted(false);
		testBt.setPreferredSize(new Dimension(120,40));
		testBt.setMaximumSize(new Dimension(120,40));
		testBt.setMinimumSize(new Dimension(120,40));
		testBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				provider.get().onClickTest();
			}
		});
		
		// Vertical glue above and below centers the button in the 60-pixel-high bar.
		Box testBox = Box.createVerticalBox();
		testBox.add(Box.createVerticalGlue());
		testBox.add(testBt);
		testBox.add(Box.createVerticalGlue());
		
		panel.add(testBox, BorderLayout.EAST);
		
		
		
		Box infoBox = Box.createVerticalBox();
		infoBox.add(Box.createVerticalGlue());
		infoBox.add(warningBox);
		infoBox.add(warningBox2);
		infoBox.add(Box.createVerticalGlue());
		
		panel.add(infoBox, BorderLayout.CENTER);
		
		return panel;
	}
	
	
	
	/**
	 * setSelected on a radio button fires no ActionEvent, so this only updates the view and does
	 * not write FLAG_IS_GRASP back. isUpdate then enables or disables each grasp control; boxes 13
	 * to 20 are not changed.
	 */
	public void setModbusGrasp( boolean isUpdate ) {
		graspRb.setSelected(true);
		graspModeComboBox.setEnabled(isUpdate);
		graspForceTf.setEditable(isUpdate);
		graspForceTf.setEnabled(isUpdate);
		// A gray border marks the field as active, and setModbusRelease uses a light gray one for
		// the disabled state.
		graspForceTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		optionComboBox.setEnabled(isUpdate);
		smoothCb.setEnabled(isUpdate);
		motorCb1.setEnabled(isUpdate); motorCb2.setEnabled(isUpdate); motorCb3.setEnabled(isUpdate); motorCb4.setEnabled(isUpdate);
		motorCb5.setEnabled(isUpdate); motorCb6.setEnabled(isUpdate); motorCb7.setEnabled(isUpdate); motorCb8.setEnabled(isUpdate);
		motorCb9.setEnabled(isUpdate); motorCb10.setEnabled(isUpdate); motorCb11.setEnabled(isUpdate); motorCb12.setEnabled(isUpdate);
	}
	
	/**
	 * Selects release without firing its action listener and disables every control that
	 * setModbusGrasp can enable.
	 */
	public void setModbusRelease() {
		releaseRb.setSelected(true);
		graspModeComboBox.setEnabled(false);
		graspForceTf.setEditable(false);
		graspForceTf.setEnabled(false);
		graspForceTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		optionComboBox.setEnabled(false);
		smoothCb.setEnabled(false);
		motorCb1.setEnabled(false); motorCb2.setEnabled(false); motorCb3.setEnabled(false); motorCb4.setEnabled(false);
		motorCb5.setEnabled(false); motorCb6.setEnabled(false); motorCb7.setEnabled(false); motorCb8.setEnabled(false);
		motorCb9.setEnabled(false); motorCb10.setEnabled(false); motorCb11.setEnabled(false); motorCb12.setEnabled(false);
	}

	/**
	 * The text is parsed without an empty check, so the field must already hold a number; empty or
	 * non-numeric text throws NumberFormatException before the keypad shows. The contribution
	 * supplies both the keypad and its OK callback.
	 */
	private void showKeyboardTorqueInput(final ContributionProvider<DeltoProgramGraspNodeContribution> provider, final JTextField input) {
		final KeyboardNumberInput<Double> keyboard = provider.get().getKeyboardTorqueInput();
		keyboard.setInitialValue(Double.parseDouble(input.getText()));
		keyboard.show(input, provider.get().getCallbackForTorqueInput());
	}
	
	private void showKeyboardIntegerInput(final DeltoProgramGraspNodeContribution contribution, final JTextField input, int min, int max, final String key) {
		KeyboardNumberInput<Integer> keyboard;
		// A minimum of 0 or more picks the keypad without a minus key; the range validator then
		// rejects values outside min to max, such as 21 for the save field.
		if (min >= 0) {
			keyboard = contribution.keyboardInputFactory.createPositiveIntegerKeypadInput();
		} else {
			keyboard = contribution.keyboardInputFactory.createIntegerKeypadInput();
		}
		keyboard.setErrorValidator(contribution.inputValidationFactory.createIntegerRangeValidator(min, max));
		
		String tmp = input.getText();
		if (!tmp.isEmpty()) {
			keyboard.setInitialValue(Integer.parseInt(tmp));
		}
		keyboard.show(input, new KeyboardInputCallback<Integer>() {
			@Override
			public void onOk(Integer value) {
				// An empty key means the value only goes into the text field
				if (!key.isEmpty()) {
					contribution.setIntegerValue(key, value);
				} else {
					input.setText(Integer.toString(value));
				}
				
				// Runs in both branches, so the view refreshes even when only the text field
				// changed.
				contribution.updatePreview();
			}
		});
	}
	
}
