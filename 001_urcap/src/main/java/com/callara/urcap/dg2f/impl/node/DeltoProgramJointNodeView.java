/*
 * Builds the Swing editor for a program node that holds six joint angle targets and six speeds,
 * and passes button presses and keypad entries to the node contribution, fetched from the provider
 * on each event. buildUI must run first: it styles and wires the fields, then assembles a north
 * panel (joint grid, angle/speed switch, advanced check box), a center panel (load, teach mode,
 * save recipe, EEPROM write) and a south panel (test button, warnings, task label). Keypad entries
 * go to the contribution under string keys, followed by updatePreview. Values come back through
 * setTargetValue, which fills both the editable field and the read-only label of each joint. The
 * isOn flag, flipped by the switch, decides through setDegreeOrSpeed whether each joint shows its
 * angle field with a speed label, or its angle label with a speed field.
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
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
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
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class DeltoProgramJointNodeView implements SwingProgramNodeView<DeltoProgramJointNodeContribution> {

	/**
	 * True while speed editing is shown and false while angle editing is shown. In this class only
	 * the switch button flips it, but it is public, so other code may set it and then call
	 * setDegreeOrSpeed.
	 */
	public boolean isOn = false;
	final ImageIcon icon_left = new ImageIcon(getClass().getResource("/icons/switch_left.png"));
	final ImageIcon icon_right = new ImageIcon(getClass().getResource("/icons/switch_right.png"));
	final ImageIcon icon_warning = new ImageIcon(getClass().getResource("/icons/warning.png"));

	/**
	 * Caption texts for the switch in its off and on states, read once in the constructor.
	 */
	private String info1;
	private String info2;
	
	private JButton switchButton;
	private JLabel switchInfo;

	/**
	 * Box n holds joint n's editable angle field and its speed label, and is visible only while
	 * isOn is false.
	 */
	private Box leftBox1 = Box.createHorizontalBox();
	private Box leftBox2 = Box.createHorizontalBox();
	private Box leftBox3 = Box.createHorizontalBox();
	private Box leftBox4 = Box.createHorizontalBox();
	private Box leftBox5 = Box.createHorizontalBox();
	private Box leftBox6 = Box.createHorizontalBox();
	/**
	 * Box n holds joint n's angle label and editable speed field, and is visible only while isOn
	 * is true; initialUI hides these boxes at start.
	 */
	private Box rightBox1 = Box.createHorizontalBox();
	private Box rightBox2 = Box.createHorizontalBox();
	private Box rightBox3 = Box.createHorizontalBox();
	private Box rightBox4 = Box.createHorizontalBox();
	private Box rightBox5 = Box.createHorizontalBox();
	private Box rightBox6 = Box.createHorizontalBox();

	/**
	 * Editable angle fields; their keypad accepts -180 to 180 and stores tenths under
	 * KEY_TARGET_JOINT_n.
	 */
	private JTextField jointTf1 = new JTextField();
	private JTextField jointTf2 = new JTextField();
	private JTextField jointTf3 = new JTextField();
	private JTextField jointTf4 = new JTextField();
	private JTextField jointTf5 = new JTextField();
	private JTextField jointTf6 = new JTextField();
	/**
	 * Read-only copies of the angles, shown in place of the fields while speeds are being edited.
	 */
	private JLabel jointLb1 = new JLabel();
	private JLabel jointLb2 = new JLabel();
	private JLabel jointLb3 = new JLabel();
	private JLabel jointLb4 = new JLabel();
	private JLabel jointLb5 = new JLabel();
	private JLabel jointLb6 = new JLabel();

	/**
	 * Editable speed fields; their keypad accepts whole numbers from 0 to 30000 under
	 * KEY_TARGET_SPEED_n.
	 */
	private JTextField speedTf1 = new JTextField();
	private JTextField speedTf2 = new JTextField();
	private JTextField speedTf3 = new JTextField();
	private JTextField speedTf4 = new JTextField();
	private JTextField speedTf5 = new JTextField();
	private JTextField speedTf6 = new JTextField();
	/**
	 * Single entry that writes one speed to every speed key at once; its callback never sets this
	 * field's own text.
	 */
	private JTextField speedAllTf = new JTextField();
	
	/**
	 * Holds speedAllTf and its caption; setDegreeOrSpeed shows it only while isOn is true.
	 */
	private Box speedBox;
	private JLabel speedLb1 = new JLabel();
	private JLabel speedLb2 = new JLabel();
	private JLabel speedLb3 = new JLabel();
	private JLabel speedLb4 = new JLabel();
	private JLabel speedLb5 = new JLabel();
	private JLabel speedLb6 = new JLabel();

	/**
	 * The center panel, kept so that setAdvancedVisible can show or hide it.
	 */
	private JPanel advancedPanel;
	private JCheckBox advancedCb;
	private JTextField loadTf;

	/**
	 * These rows and the task label start hidden and are public so code outside this class can
	 * show them or change their text.
	 */
	public Box warningBox;
	public Box warningBox2;
	public JLabel taskLb;
	
	/**
	 * Looks up display texts by key for the JVM default locale, as it was when the view was
	 * constructed.
	 */
	private LocalizationHelper helper = new LocalizationHelper(Locale.getDefault());

	/**
	 * The switch texts are read here because createNorthPanel puts info1 into switchInfo when it
	 * builds the switch.
	 */
	public DeltoProgramJointNodeView() {
		info1 = helper.getText("SWITCH_INFO1");
		info2 = helper.getText("SWITCH_INFO2");
	}
	
	/**
	 * Returns a vertical box with a small bold caption, a 4 px gap, then the component. Because a
	 * Swing component has only one parent, adding tagLb to gridPanel takes it out of tagBox, so
	 * the one-cell grid places the caption centered across the full width.
	 */
	public Box createGridItem(String tag, Component component) {
		
		Box item = Box.createVerticalBox();
		JLabel tagLb = new JLabel(tag);
		tagLb.setFont(new Font("Dejavu", Font.BOLD, 10));
		Box tagBox = Box.createHorizontalBox();
		tagBox.add(Box.createHorizontalStrut(10));
		tagBox.add(tagLb);
		tagBox.add(Box.createHorizontalGlue());
		JPanel gridPanel = new JPanel(new GridLayout(1, 1));
		tagLb.setHorizontalAlignment(SwingConstants.CENTER);
		gridPanel.add(tagLb);
		item.add(gridPanel);
		item.add(Box.createVerticalStrut(4));
		item.add(component);
		
		return item;
	}
	
	/**
	 * Pins preferred, maximum and minimum size to the same value so that box layouts neither
	 * stretch nor shrink the component.
	 */
	private void setSize(Component component, int width, int height) {
		component.setPreferredSize(new Dimension(width, height));
		component.setMaximumSize(new Dimension(width, height));
		component.setMinimumSize(new Dimension(width, height));
	}
	
	/**
	 * Components are laid out left to right in array order.
	 */
	private Box createHorizontalBox(Component[] components) {
		
		Box box = Box.createHorizontalBox();
		for (Component component : components) {
			box.add(component);
		}
		return box;
	}
	
	private Box createVerticalBox(Component[] components) {
		
		Box box = Box.createVerticalBox();
		// Top alignment matters when this box sits beside others in a horizontal box. Each
		// JComponent child, including struts, is left-aligned, because a Y-axis BoxLayout lines
		// children up by alignmentX and mixed values would offset them.
		box.setAlignmentY(JComponent.TOP_ALIGNMENT);
		for (Component component : components) {
			
			if (component instanceof JComponent) {
				
				JComponent tmp = (JComponent)component;
				tmp.setAlignmentX(JComponent.LEFT_ALIGNMENT);
			}
			box.add(component);
		}
		return box;
	}
	
	/**
	 * Stacks the joint grid above a row that holds the switch, the speed-for-all box, glue and the
	 * advanced check box; the glue pushes the check box to the right edge.
	 */
	private JPanel createNorthPanel(final ContributionProvider<DeltoProgramJointNodeContribution> provider) {
		
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		panel.add(createTargetJointPanel());
		panel.add(Box.createVerticalStrut(10));
		
		advancedCb = new JCheckBox(helper.getText("Advanced_Setting"));
		advancedCb.setFont(new Font("Dejavu", Font.BOLD, 12));
		advancedCb.setFocusPainted(false);
		advancedCb.addItemListener(new ItemListener() {
		     
			public void itemStateChanged(ItemEvent e) {
				// Only the stored KEY_BOOLEAN_ADVANCED value changes here; advancedPanel is shown
				// or hidden through setAdvancedVisible.
				provider.get().setBooleanValue("KEY_BOOLEAN_ADVANCED", e.getStateChange() == ItemEvent.SELECTED);
			}
		});
		
		switchButton = new JButton(icon_left);
		setSize(switchButton, 50, 30);
		
		switchInfo = new JLabel(info1);
		setSize(switchInfo, 180, 30);
		switchInfo.setFont(new Font("Dejavu", Font.ITALIC, 12));

		switchButton.setBorderPainted(false);
		switchButton.setContentAreaFilled(false);
		switchButton.setFocusPainted(false);
		switchButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// The angle/speed mode lives only in this view; this handler flips it and
				// refreshes visibility without writing anything to the contribution.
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
		speedAllTf.setHorizontalAlignment(SwingConstants.CENTER);
		setSize(speedAllTf, 60, 24);

		 speedAllTf.addMouseListener(new MouseAdapter() {
			 
			public void mousePressed(java.awt.event.MouseEvent e) {
				
				// Uses the same 0 to 30000 whole-number range as the per-joint speed fields, and
				// sets no initial value.
				KeyboardNumberInput<Integer> keyboard = provider.get().keyboardInputFactory.createPositiveIntegerKeypadInput();
				keyboard.setErrorValidator(provider.get().inputValidationFactory.createIntegerRangeValidator(0, 30000));
				keyboard.show(speedAllTf, new KeyboardInputCallback<Integer>() {

					public void onOk(Integer value) {
						
						// Writes keys 1 through 18. For example, entering 500 sets
						// KEY_TARGET_SPEED_1 through KEY_TARGET_SPEED_18 to 500. This callback
						// neither calls updatePreview nor sets any field text.
						for(int i = 1; i <= 18; i++) {
							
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
		// Hidden at start to match the initial isOn value of false.
		speedBox.setVisible(false);

		panel.add(createHorizontalBox(new Component[]{switchBox, speedBox, Box.createHorizontalGlue(), advancedCb}));

		return panel;
	}
	
	/**
	 * Places four groups in a left-aligned flow panel with 10 px gaps, inside a gray line border
	 * with a 5 px margin. Each group is a bold title, a row of controls and a small hint line.
	 */
	private JPanel createCenterPanel(final ContributionProvider<DeltoProgramJointNodeContribution> provider) {
		
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(new EmptyBorder(5, 5, 5, 5));

		JPanel borderPanel = new JPanel(new BorderLayout());
		borderPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		panel.add(borderPanel, BorderLayout.CENTER);
		
		JPanel flowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
		borderPanel.add(flowPanel, BorderLayout.CENTER);
		
		JButton targetBt = new JButton(helper.getText("TARGET"));
		targetBt.setFocusPainted(false);
		targetBt.setFont(new Font("Dejavu", Font.BOLD, 11));
		setSize(targetBt, 135, 30);
		targetBt.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				
				// Both load buttons only notify the contribution; what gets loaded and written
				// back is decided there.
				provider.get().onGetTargetClick();
			}
		});
		
		JButton realtimeBt = new JButton(helper.getText("REAL_TIME"));
		realtimeBt.setFocusPainted(false);
		realtimeBt.setFont(new Font("Dejavu", Font.BOLD, 11));
		setSize(realtimeBt, 135, 30);
		realtimeBt.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				
				provider.get().onGetCurrentClick();
			}
		});
		JLabel loadJointLb = new JLabel(helper.getText("LOAD_JOINT"));
		loadJointLb.setFont(new Font("Dejavu", Font.BOLD, 12));
		JLabel loadInfoLb = new JLabel(helper.getText("LOAD_JOINT_INFO"));
		loadInfoLb.setFont(new Font("Dejavu", Font.ITALIC, 10));
		loadInfoLb.setForeground(Color.GRAY);
		flowPanel.add(createVerticalBox(new Component[]{loadJointLb, Box.createVerticalStrut(2), createHorizontalBox(new Component[]{targetBt, Box.createHorizontalStrut(10), realtimeBt}), Box.createVerticalStrut(2), loadInfoLb}));
		
		JButton activateBt = new JButton(helper.getText("ACTIVATE"));
		activateBt.setFocusPainted(false);
		activateBt.setFont(new Font("Dejavu", Font.BOLD, 11));
		setSize(activateBt, 135, 30);
		activateBt.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				
				// Activate and deactivate send true and false to the same contribution method.
				provider.get().setActiveTeachingMode(true);
			}
		});
		
		JButton deactivateBt = new JButton(helper.getText("DEACTIVATE"));
		deactivateBt.setFocusPainted(false);
		deactivateBt.setFont(new Font("Dejavu", Font.BOLD, 11));
		setSize(deactivateBt, 135, 30);
		deactivateBt.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				
				provider.get().setActiveTeachingMode(false);
			}
		});
		
		JLabel teachModeLb = new JLabel(helper.getText("TEACH_MODE"));
		teachModeLb.setFont(new Font("Dejavu", Font.BOLD, 12));
		JLabel teachInfoLb = new JLabel(helper.getText("TEACH_MODE_INFO"));
		teachInfoLb.setFont(new Font("Dejavu", Font.ITALIC, 10));
		teachInfoLb.setForeground(Color.GRAY);
		flowPanel.add(createVerticalBox(new Component[]{teachModeLb, Box.createVerticalStrut(2), createHorizontalBox(new Component[]{activateBt, Box.createHorizontalStrut(10), deactivateBt}), Box.createVerticalStrut(2), teachInfoLb}));
		
		JLabel saveLb = new JLabel(helper.getText("SAVE_RECIPE"));
		saveLb.setFont(new Font("Dejavu", Font.BOLD, 12));
		// The localized text is used as a format pattern, with "<br>" passed in as its argument.
		// That only breaks the line if the resulting text is rendered as HTML by the JLabel.
		JLabel saveInfoLb = new JLabel(String.format(helper.getText("SAVE_RECIPE_INFO"), "<br>"));
		saveInfoLb.setFont(new Font("Dejavu", Font.ITALIC, 10));
		saveInfoLb.setForeground(Color.RED);
		
		// Holds the recipe slot number locally and is tied to no storage key, so the keypad writes
		// the chosen number into this field's text.
		final JTextField saveTf = new JTextField();
		saveTf.setHorizontalAlignment(SwingConstants.CENTER);
		saveTf.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		setSize(saveTf, 60, 30);
		saveTf.addMouseListener(new MouseAdapter() {

			public void mousePressed(java.awt.event.MouseEvent e) {
				
				// Slots run from 1 to 100. The empty key makes showKeyboardIntegerInput set the
				// field text instead of storing a value, though updatePreview is still called.
				showKeyboardIntegerInput(provider.get(), saveTf, 1, 100, "");
			}
		});

		JButton saveTargetBt = new JButton(helper.getText("TARGET"));
		saveTargetBt.setFocusPainted(false);
		saveTargetBt.setFont(new Font("Dejavu", Font.BOLD, 11));
		setSize(saveTargetBt, 100, 30);
		saveTargetBt.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				
				// The second argument picks the source: 0 here for the target button and 1 for the
				// current button. The slot is handed over as the field itself.
				provider.get().onSaveClick(saveTf, 0);
			}
		});
		
		JButton saveCurrentBt = new JButton(helper.getText("CURRENT"));
		saveCurrentBt.setFocusPainted(false);
		saveCurrentBt.setFont(new Font("Dejavu", Font.BOLD, 11));
		setSize(saveCurrentBt, 100, 30);
		saveCurrentBt.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				
				provider.get().onSaveClick(saveTf, 1);
			}
		});
		flowPanel.add(createVerticalBox(new Component[]{saveLb, Box.createVerticalStrut(2), createHorizontalBox(new Component[]{saveTf, Box.createHorizontalStrut(10), saveTargetBt, Box.createHorizontalStrut(10), saveCurrentBt}), Box.createVerticalStrut(2), saveInfoLb}));
		
		JLabel eepromLb = new JLabel(helper.getText("EEPROM_Write"));
		eepromLb.setFont(new Font("Dejavu", Font.BOLD, 12));
		JLabel eepromInfoLb = new JLabel(helper.getText("EEPROM_INFO"));
		eepromInfoLb.setFont(new Font("Dejavu", Font.ITALIC, 10));
		eepromInfoLb.setForeground(Color.RED);
		
		JButton eepromBt = new JButton(helper.getText("WRITE"));
		eepromBt.setFocusPainted(false);
		eepromBt.setFont(new Font("Dejavu", Font.BOLD, 11));
		eepromBt.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				
				provider.get().onWriteClick();
			}
		});
		setSize(eepromBt, 100, 30);
		
		flowPanel.add(createVerticalBox(new Component[]{eepromLb, Box.createVerticalStrut(2), createHorizontalBox(new Component[]{eepromBt, Box.createHorizontalGlue()}), Box.createVerticalStrut(2), eepromInfoLb}));
		
		return panel;
	}
	
	/**
	 * Builds a fixed 710 by 60 strip. The test button sits on the east side, centered vertically
	 * by glue, and the middle column stacks two warning rows and the task label, all hidden at
	 * start.
	 */
	private JPanel createSouthPanel(final ContributionProvider<DeltoProgramJointNodeContribution> provider) {
		
		JPanel panel = new JPanel(new BorderLayout());
		panel.setPreferredSize(new Dimension(710, 60));
		panel.setMaximumSize(new Dimension(710, 60));
		panel.setMinimumSize(new Dimension(710, 60));
		
		final JButton testBt = new JButton(helper.getText("TEST"));
		testBt.setFocusPainted(false);
		testBt.setPreferredSize(new Dimension(120, 40));
		testBt.setMaximumSize(new Dimension(120, 40));
		testBt.setMinimumSize(new Dimension(120, 40));
		testBt.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				// Runs the node's action through the contribution's onSetClick.
				provider.get().onSetClick();
			}
		});

		Box testBox = Box.createVerticalBox();
		testBox.add(Box.createVerticalGlue());
		testBox.add(testBt);
		testBox.add(Box.createVerticalGlue());
		
		panel.add(testBox, BorderLayout.EAST);

		warningBox = Box.createHorizontalBox();
		warningBox.add(new JLabel(icon_warning));
		warningBox.add(Box.createHorizontalStrut(10));
		warningBox.add(new JLabel(helper.getText("WARNING_INSTALLATION")));
		warningBox.setVisible(false);

		warningBox2 = Box.createHorizontalBox();
		warningBox2.add(new JLabel(icon_warning));
		warningBox2.add(Box.createHorizontalStrut(10));
		warningBox2.add(new JLabel(helper.getText("WARNING_TEACH_MODE")));
		warningBox2.setVisible(false);
		
		taskLb = new JLabel();
		taskLb.setForeground(Color.DARK_GRAY);
		taskLb.setFont(new Font("Dejavu", Font.ITALIC, 14));
		taskLb.setVisible(false);

		Box infoBox = Box.createVerticalBox();
		infoBox.add(Box.createVerticalGlue());
		infoBox.add(warningBox);
		infoBox.add(warningBox2);
		infoBox.add(taskLb);
		infoBox.add(Box.createVerticalGlue());

		panel.add(infoBox, BorderLayout.CENTER);
		
		return panel;
	}
	
	/**
	 * Lays out joints 1 to 3 and 4 to 6 in two rows. Each cell holds both the left and right box
	 * of one joint, and only one of them is visible at a time, so a cell shows either the angle
	 * field or the speed field. The 100 px strut reserves space below the grid.
	 */
	private JPanel createTargetJointPanel() {
		
		JPanel targetPanel = new JPanel();
		targetPanel.setLayout(new BoxLayout(targetPanel, BoxLayout.Y_AXIS));
		Box firstBox = Box.createHorizontalBox();
		Box secondBox = Box.createHorizontalBox();
		Box.createHorizontalBox();
		Box.createHorizontalBox();
		Box.createHorizontalBox();

		firstBox.add(createGridItem(helper.getText("Joint_1"), createHorizontalBox(new Component[]{leftBox1, rightBox1})));
		firstBox.add(Box.createHorizontalStrut(5));
		firstBox.add(createGridItem(helper.getText("Joint_2"), createHorizontalBox(new Component[]{leftBox2, rightBox2})));
		firstBox.add(Box.createHorizontalStrut(5));
		firstBox.add(createGridItem(helper.getText("Joint_3"), createHorizontalBox(new Component[]{leftBox3, rightBox3})));

		secondBox.add(createGridItem(helper.getText("Joint_4"), createHorizontalBox(new Component[]{leftBox4, rightBox4})));
		secondBox.add(Box.createHorizontalStrut(5));
		secondBox.add(createGridItem(helper.getText("Joint_5"), createHorizontalBox(new Component[]{leftBox5, rightBox5})));
		secondBox.add(Box.createHorizontalStrut(5));
		secondBox.add(createGridItem(helper.getText("Joint_6"), createHorizontalBox(new Component[]{leftBox6, rightBox6})));

		targetPanel.add(firstBox);
		targetPanel.add(Box.createVerticalStrut(10));
		targetPanel.add(secondBox);
		targetPanel.add(Box.createVerticalStrut(100));
		
		return targetPanel;
	}

	/**
	 * buildUI calls this before the panels are assembled. It gives every field the same gray
	 * border with 4 px side padding, ties joint n's fields to the keys KEY_TARGET_JOINT_n and
	 * KEY_TARGET_SPEED_n, and fills the twelve boxes.
	 */
	private void initialUI(final ContributionProvider<DeltoProgramJointNodeContribution> provider) {
		
		jointTf1.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		jointTf2.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		jointTf3.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		jointTf4.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		jointTf5.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		jointTf6.setBorder(BorderFactory.createCompoundBorder(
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
		speedTf4.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		speedTf5.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		speedTf6.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		speedAllTf.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));

		setDegreeTextField(jointTf1, provider, "KEY_TARGET_JOINT_1");
		setDegreeTextField(jointTf2, provider, "KEY_TARGET_JOINT_2");
		setDegreeTextField(jointTf3, provider, "KEY_TARGET_JOINT_3");
		setDegreeTextField(jointTf4, provider, "KEY_TARGET_JOINT_4");
		setDegreeTextField(jointTf5, provider, "KEY_TARGET_JOINT_5");
		setDegreeTextField(jointTf6, provider, "KEY_TARGET_JOINT_6");
		
		setSpeedTextField(speedTf1, provider, "KEY_TARGET_SPEED_1");
		setSpeedTextField(speedTf2, provider, "KEY_TARGET_SPEED_2");
		setSpeedTextField(speedTf3, provider, "KEY_TARGET_SPEED_3");
		setSpeedTextField(speedTf4, provider, "KEY_TARGET_SPEED_4");
		setSpeedTextField(speedTf5, provider, "KEY_TARGET_SPEED_5");
		setSpeedTextField(speedTf6, provider, "KEY_TARGET_SPEED_6");
		
		setInitLabel(jointLb1);
		setInitLabel(jointLb2);
		setInitLabel(jointLb3);
		setInitLabel(jointLb4);
		setInitLabel(jointLb5);
		setInitLabel(jointLb6);
		
		setInitLabel(speedLb1);
		setInitLabel(speedLb2);
		setInitLabel(speedLb3);
		setInitLabel(speedLb4);
		setInitLabel(speedLb5);
		setInitLabel(speedLb6);

		// Hiding the right boxes makes the first view match isOn being false.
		rightBox1.setVisible(false);
		rightBox2.setVisible(false);
		rightBox3.setVisible(false);
		rightBox4.setVisible(false);
		rightBox5.setVisible(false);
		rightBox6.setVisible(false);

		// Left pairs are the editable angle followed by the speed shown read-only.
		setBox(leftBox1, jointTf1, speedLb1);
		setBox(leftBox2, jointTf2, speedLb2);
		setBox(leftBox3, jointTf3, speedLb3);
		setBox(leftBox4, jointTf4, speedLb4);
		setBox(leftBox5, jointTf5, speedLb5);
		setBox(leftBox6, jointTf6, speedLb6);

		// Right pairs are the angle shown read-only followed by the editable speed.
		setBox(rightBox1, jointLb1, speedTf1);
		setBox(rightBox2, jointLb2, speedTf2);
		setBox(rightBox3, jointLb3, speedTf3);
		setBox(rightBox4, jointLb4, speedTf4);
		setBox(rightBox5, jointLb5, speedTf5);
		setBox(rightBox6, jointLb6, speedTf6);
	}

	/**
	 * Adds the left component, a slash between two 10 px struts, then the right component.
	 */
	private void setBox(Box box, Component left, Component right) {
		
		box.add(left);
		box.add(Box.createHorizontalStrut(10));
		box.add(new JLabel("/"));
		box.add(Box.createHorizontalStrut(10));
		box.add(right);
	}

	/**
	 * Sets the font, centering and a fixed 60 by 24 size, then opens a signed decimal keypad on
	 * mouse press. The enabled check means that setMode(true) stops the keypad from opening.
	 */
	private void setDegreeTextField(final JTextField textField, final ContributionProvider<DeltoProgramJointNodeContribution> provider, final String key) {
		
		textField.setFont(new Font("Dejavu", Font.PLAIN, 12));
		textField.setHorizontalAlignment(SwingConstants.CENTER);
		setSize(textField, 60, 24);
		textField.addMouseListener(new MouseAdapter() {

			public void mousePressed(java.awt.event.MouseEvent e) {
				
				if(textField.isEnabled())
					showKeyboardDoubleInput(provider.get(), textField, -180, 180, key);
			}
		});
	}
	
	/**
	 * Same as setDegreeTextField, but the keypad takes whole numbers from 0 to 30000, so the
	 * positive integer keypad is chosen.
	 */
	private void setSpeedTextField(final JTextField textField, final ContributionProvider<DeltoProgramJointNodeContribution> provider, final String key) {
		
		textField.setFont(new Font("Dejavu", Font.PLAIN, 12));
		textField.setHorizontalAlignment(SwingConstants.CENTER);
		setSize(textField, 60, 24);
		textField.addMouseListener(new MouseAdapter() {

			public void mousePressed(java.awt.event.MouseEvent e) {
				
				if(textField.isEnabled())
					showKeyboardIntegerInput(provider.get(), textField, 0, 30000, key);
			}
		});
	}

	/**
	 * Labels get the same 60 by 24 size as the fields, so swapping boxes in setDegreeOrSpeed does
	 * not shift the layout.
	 */
	private void setInitLabel(JLabel label) {
		
		label.setFont(new Font("Dejavu", Font.PLAIN, 12));
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setPreferredSize(new Dimension(60, 24));
		label.setMaximumSize(new Dimension(60, 24));
		label.setMinimumSize(new Dimension(60, 24));
	}

	/**
	 * Steps run in order: initialUI fills the boxes, then the north, center and south panels are
	 * added. The center panel is kept as advancedPanel and stays visible until setAdvancedVisible
	 * changes it.
	 */
	public void buildUI(JPanel panel, final ContributionProvider<DeltoProgramJointNodeContribution> provider) {
		
		panel.setLayout(new BorderLayout());

		initialUI(provider);
		
		panel.add(createNorthPanel(provider), BorderLayout.NORTH);
		advancedPanel = createCenterPanel(provider);
		panel.add(advancedPanel, BorderLayout.CENTER);
		panel.add(createSouthPanel(provider), BorderLayout.SOUTH);
	}

	/**
	 * Applies isOn to the switch icon, the caption and the speed-for-all box, and swaps every
	 * joint between its left and right box. It must only be called after buildUI, because it uses
	 * switchButton and speedBox.
	 */
	public void setDegreeOrSpeed() {
		
		switchButton.setIcon(isOn ? icon_right : icon_left);
		switchInfo.setText(isOn ? info2 : info1);
		speedBox.setVisible(isOn);
		
		leftBox1.setVisible(!isOn);
		leftBox2.setVisible(!isOn);
		leftBox3.setVisible(!isOn);
		leftBox4.setVisible(!isOn);
		leftBox5.setVisible(!isOn);
		leftBox6.setVisible(!isOn);

		rightBox1.setVisible(isOn);
		rightBox2.setVisible(isOn);
		rightBox3.setVisible(isOn);
		rightBox4.setVisible(isOn);
		rightBox5.setVisible(isOn);
		rightBox6.setVisible(isOn);
	}
	
	/**
	 * Passing true disables each joint and speed field and clears the editable flag on the fields
	 * listed below; the labels are not touched.
	 */
	public void setMode(boolean isLoadMode) {
		
		jointTf1.setEnabled(!isLoadMode);
		jointTf2.setEnabled(!isLoadMode);
		jointTf3.setEnabled(!isLoadMode);
		jointTf4.setEnabled(!isLoadMode);
		jointTf5.setEnabled(!isLoadMode);
		jointTf6.setEnabled(!isLoadMode);
		
		jointTf1.setEditable(!isLoadMode);
		jointTf2.setEditable(!isLoadMode);
		jointTf3.setEditable(!isLoadMode);
		jointTf4.setEditable(!isLoadMode);
		jointTf5.setEditable(!isLoadMode);
		jointTf6.setEditable(!isLoadMode);

		speedTf1.setEnabled(!isLoadMode);
		speedTf2.setEnabled(!isLoadMode);
		speedTf3.setEnabled(!isLoadMode);
		speedTf4.setEnabled(!isLoadMode);
		speedTf5.setEnabled(!isLoadMode);
		speedTf6.setEnabled(!isLoadMode);
		
		speedTf1.setEditable(!isLoadMode);
		speedTf2.setEditable(!isLoadMode);
		speedTf3.setEditable(!isLoadMode);
		speedTf4.setEditable(!isLoadMode);
		speedTf5.setEditable(!isLoadMode);
	}
	
	/**
	 * Calling setSelected on the check box fires its ItemListener when the state actually changes.
	 * setBooleanValue then records nothing, because the value matches KEY_BOOLEAN_ADVANCED.
	 */
	public void setAdvancedVisible(boolean isVisible) {
		
		// The check box and the panel are set together so that they stay in step.
		advancedCb.setSelected(isVisible);
		advancedPanel.setVisible(isVisible);
	}

	/**
	 * Both arrays need at least six entries, and index i feeds joint i+1; fewer entries throw
	 * ArrayIndexOutOfBoundsException. Each string goes to both the field and the label, so the two
	 * views agree whichever box is visible.
	 */
	public void setTargetValue(String[] tJoint, String[] tSpeed) {
		
		jointTf1.setText(tJoint[0]);
		jointTf2.setText(tJoint[1]);
		jointTf3.setText(tJoint[2]);
		jointTf4.setText(tJoint[3]);
		jointTf5.setText(tJoint[4]);
		jointTf6.setText(tJoint[5]);	
		
		jointLb1.setText(tJoint[0]);
		jointLb2.setText(tJoint[1]);
		jointLb3.setText(tJoint[2]);
		jointLb4.setText(tJoint[3]);
		jointLb5.setText(tJoint[4]);
		jointLb6.setText(tJoint[5]);
		
		speedTf1.setText(tSpeed[0]);
		speedTf2.setText(tSpeed[1]);
		speedTf3.setText(tSpeed[2]);
		speedTf4.setText(tSpeed[3]);
		speedTf5.setText(tSpeed[4]);
		speedTf6.setText(tSpeed[5]);
		
		speedLb1.setText(tSpeed[0]);
		speedLb2.setText(tSpeed[1]);
		speedLb3.setText(tSpeed[2]);
		speedLb4.setText(tSpeed[3]);
		speedLb5.setText(tSpeed[4]);
		speedLb6.setText(tSpeed[5]);
	}
	
	private void showKeyboardDoubleInput(final DeltoProgramJointNodeContribution contribution, final JTextField input,
			final double min, final double max, final String key) {
		
		KeyboardNumberInput<Double> keyboard;
		
		// A negative minimum, such as the -180 used for angles, needs the signed keypad; a minimum
		// of 0 or more gets the positive one.
		if(min >= 0)
			keyboard = contribution.keyboardInputFactory.createPositiveDoubleKeypadInput();
		else
			keyboard = contribution.keyboardInputFactory.createDoubleKeypadInput();
		
		keyboard.setErrorValidator(contribution.inputValidationFactory.createDoubleRangeValidator(min, max));
		// The field must already hold a number, such as one written by setTargetValue.
		// Double.parseDouble throws NumberFormatException on empty or non-numeric text.
		keyboard.setInitialValue(Double.parseDouble(input.getText()));
		keyboard.show(input, new KeyboardInputCallback<Double>() {
			
			public void onOk(final Double value) {
				
				// Stores tenths as an int, and the cast truncates toward zero. For example, 45.67
				// becomes 456.7 and then 456, and -12.34 becomes -123.
				contribution.setIntegerValue(key, (int)(value * 10));
				contribution.updatePreview();
			}
		});
	}

	private void showKeyboardIntegerInput(final DeltoProgramJointNodeContribution contribution, final JTextField input,
			final int min, final int max, final String key) {
		
		KeyboardNumberInput<Integer> keyboard;
		
		// Chooses the keypad by the same sign rule as showKeyboardDoubleInput.
		if(min >= 0)
			keyboard = contribution.keyboardInputFactory.createPositiveIntegerKeypadInput();
		else
			keyboard = contribution.keyboardInputFactory.createIntegerKeypadInput();
		
		keyboard.setErrorValidator(contribution.inputValidationFactory.createIntegerRangeValidator(min, max));
		
		String tmp = input.getText();
		
		// An empty field, such as the recipe slot before first use, opens the keypad with no
		// initial value. Text that is not an integer makes Integer.parseInt throw.
		if(!tmp.isEmpty())
			keyboard.setInitialValue(Integer.parseInt(tmp));
		
		keyboard.show(input, new KeyboardInputCallback<Integer>() {
			
			public void onOk(final Integer value) {
				
				// A non-empty key stores the value in the contribution; an empty key only shows it
				// in the field. updatePreview runs in both cases.
				if(!key.isEmpty())
					contribution.setIntegerValue(key, value);
				else
					input.setText(Integer.toString(value));
				
				contribution.updatePreview();
			}
		});
	}
}
