/*
 * Builds the Swing editor for a program node that sets a target angle and a target speed for each
 * of twelve joints, and forwards every edit to the DeltoProgramJointNodeContribution obtained from
 * the provider. buildUI must run first. It fills the per-joint boxes, then assembles three
 * sections: a north section with the joint grid, mode switch, apply-to-all speed entry and
 * advanced checkbox; a center section of action buttons; and a south section with the test button
 * and status messages. Each joint has an editable field and a read-only label for both angle and
 * speed, and the isOn flag decides which of each pair is shown. Keypad results go into the
 * contribution's integer store under KEY_TARGET_JOINT_n or KEY_TARGET_SPEED_n. setTargetValue,
 * setMode, setAdvancedVisible and setDegreeOrSpeed push state back into the widgets.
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
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Holds one set of widgets per joint, numbered 1 to 12, plus fields assigned only inside buildUI.
 * Calling setDegreeOrSpeed or setAdvancedVisible before buildUI dereferences those still-null
 * fields (switchButton, switchInfo, speedBox, advancedCb, advancedPanel).
 */
public class DeltoProgramJointNodeView implements SwingProgramNodeView<DeltoProgramJointNodeContribution> {

	/**
	 * Mode flag, false at start. False shows the left boxes, with an editable angle field and the
	 * speed as a label. True shows the right boxes, with the angle as a label and an editable
	 * speed field, plus the apply-to-all speed box. Assigning it directly changes nothing on
	 * screen until setDegreeOrSpeed is called.
	 */
	public boolean isOn = false;
	/**
	 * The switch icons are loaded from the classpath once per view; icon_left goes with isOn false
	 * and icon_right with isOn true.
	 */
	final ImageIcon icon_left  = new ImageIcon(getClass().getResource("/icons/switch_left.png"));
	final ImageIcon icon_right    = new ImageIcon(getClass().getResource("/icons/switch_right.png"));
	/**
	 * Placed in front of both warning messages in the south section.
	 */
	final ImageIcon icon_warning    = new ImageIcon(getClass().getResource("/icons/warning.png"));
	/**
	 * Assigned in createNorthPanel; its icon is swapped by setDegreeOrSpeed.
	 */
	private JButton switchButton;
	private JLabel switchInfo;
	/**
	 * Localized switch captions, read once in the constructor; info1 matches isOn false and info2
	 * matches isOn true.
	 */
	private String info1, info2;

	/**
	 * The left box of joint n holds jointTfn and speedLbn, joined by setBox; it is visible while
	 * isOn is false.
	 */
	private Box leftBox1 = Box.createHorizontalBox();
	private Box leftBox2 = Box.createHorizontalBox();
	private Box leftBox3 = Box.createHorizontalBox();
	private Box leftBox4 = Box.createHorizontalBox();
	private Box leftBox5 = Box.createHorizontalBox();
	private Box leftBox6 = Box.createHorizontalBox();
	private Box leftBox7 = Box.createHorizontalBox();
	private Box leftBox8 = Box.createHorizontalBox();
	private Box leftBox9 = Box.createHorizontalBox();
	private Box leftBox10 = Box.createHorizontalBox();
	private Box leftBox11 = Box.createHorizontalBox();
	private Box leftBox12 = Box.createHorizontalBox();

	/**
	 * The right box of joint n holds jointLbn and speedTfn; initialUI hides it, and it is visible
	 * only while isOn is true.
	 */
	private Box rightBox1 = Box.createHorizontalBox();
	private Box rightBox2 = Box.createHorizontalBox();
	private Box rightBox3 = Box.createHorizontalBox();
	private Box rightBox4 = Box.createHorizontalBox();
	private Box rightBox5 = Box.createHorizontalBox();
	private Box rightBox6 = Box.createHorizontalBox();
	private Box rightBox7 = Box.createHorizontalBox();
	private Box rightBox8 = Box.createHorizontalBox();
	private Box rightBox9 = Box.createHorizontalBox();
	private Box rightBox10 = Box.createHorizontalBox();
	private Box rightBox11 = Box.createHorizontalBox();
	private Box rightBox12 = Box.createHorizontalBox();

	/**
	 * Editable angle fields; a press opens a signed decimal keypad limited to -180 to 180, and the
	 * result is stored in tenths.
	 */
	private JTextField jointTf1 = new JTextField();
	private JTextField jointTf2 = new JTextField();
	private JTextField jointTf3 = new JTextField();
	private JTextField jointTf4 = new JTextField();
	private JTextField jointTf5 = new JTextField();
	private JTextField jointTf6 = new JTextField();
	private JTextField jointTf7 = new JTextField();
	private JTextField jointTf8 = new JTextField();
	private JTextField jointTf9 = new JTextField();
	private JTextField jointTf10 = new JTextField();
	private JTextField jointTf11 = new JTextField();
	private JTextField jointTf12 = new JTextField();

	/**
	 * Read-only copies of the angle values, shown in speed mode so the angles stay visible while
	 * speeds are edited.
	 */
	private JLabel jointLb1 = new JLabel();
	private JLabel jointLb2 = new JLabel();
	private JLabel jointLb3 = new JLabel();
	private JLabel jointLb4 = new JLabel();
	private JLabel jointLb5 = new JLabel();
	private JLabel jointLb6 = new JLabel();
	private JLabel jointLb7 = new JLabel();
	private JLabel jointLb8 = new JLabel();
	private JLabel jointLb9 = new JLabel();
	private JLabel jointLb10 = new JLabel();
	private JLabel jointLb11 = new JLabel();
	private JLabel jointLb12 = new JLabel();

	/**
	 * Editable speed fields; a press opens a positive integer keypad limited to 0 to 30000.
	 */
	private JTextField speedTf1 = new JTextField();
	private JTextField speedTf2 = new JTextField();
	private JTextField speedTf3 = new JTextField();
	private JTextField speedTf4 = new JTextField();
	private JTextField speedTf5 = new JTextField();
	private JTextField speedTf6 = new JTextField();
	private JTextField speedTf7 = new JTextField();
	private JTextField speedTf8 = new JTextField();
	private JTextField speedTf9 = new JTextField();
	private JTextField speedTf10 = new JTextField();
	private JTextField speedTf11 = new JTextField();
	private JTextField speedTf12 = new JTextField();
	/**
	 * A single speed entry that writes the same value to all twelve speed keys; it lives inside
	 * speedBox.
	 */
	private JTextField speedAllTf = new JTextField();
	/**
	 * Wraps speedAllTf and its caption; it stays hidden until isOn becomes true.
	 */
	private Box speedBox;

	/**
	 * Read-only copies of the speed values, shown in angle mode.
	 */
	private JLabel speedLb1 = new JLabel();
	private JLabel speedLb2 = new JLabel();
	private JLabel speedLb3 = new JLabel();
	private JLabel speedLb4 = new JLabel();
	private JLabel speedLb5 = new JLabel();
	private JLabel speedLb6 = new JLabel();
	private JLabel speedLb7 = new JLabel();
	private JLabel speedLb8 = new JLabel();
	private JLabel speedLb9 = new JLabel();
	private JLabel speedLb10 = new JLabel();
	private JLabel speedLb11 = new JLabel();
	private JLabel speedLb12 = new JLabel();

	/**
	 * The center section of action buttons, kept in a field so setAdvancedVisible can show or hide
	 * it.
	 */
	private JPanel advancedPanel;
	/**
	 * Assigned in createNorthPanel; setAdvancedVisible changes its selection.
	 */
	private JCheckBox advancedCb;
	private JTextField loadTf;

	/**
	 * These start hidden in createSouthPanel. Because they are public, other classes can set their
	 * visibility and the task label's text.
	 */
	public Box warningBox;
	public Box warningBox2;
	public JLabel taskLb;

	/**
	 * The locale is read once, when the view is created.
	 */
	private LocalizationHelper helper = new LocalizationHelper(Locale.getDefault());

	/**
	 * The captions are fetched here, before buildUI, because createNorthPanel and setDegreeOrSpeed
	 * read info1 and info2.
	 */
	public DeltoProgramJointNodeView() {
		info1 = helper.getText("SWITCH_INFO1");
		info2 = helper.getText("SWITCH_INFO2");
	}

	/**
	 * Puts a bold 10-point label over the given component with a 4-pixel gap. The label is
	 * centered inside a one-cell GridLayout panel, so it spans the item's full width. Every joint
	 * caption in the grid is built this way.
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
	 * Pins the preferred, maximum and minimum size to one value, so BoxLayout neither stretches
	 * nor shrinks the component when the panel is resized.
	 */
	private void setSize(Component component, int width, int height) {
		component.setPreferredSize(new Dimension(width, height));
		component.setMaximumSize(new Dimension(width, height));
		component.setMinimumSize(new Dimension(width, height));
	}

	/**
	 * Adds the components left to right in array order; struts and glue are passed in the same
	 * array to act as spacers.
	 */
	private Box createHorizontalBox(Component[] components){
		Box box = Box.createHorizontalBox();
		for(Component component : components) {
			box.add(component);
		}

		return box;
	}

	/**
	 * Top Y alignment lines this column up with its neighbours at the top when it sits in a
	 * horizontal row or flow.
	 */
	private Box createVerticalBox(Component[] components) {
		Box box = Box.createVerticalBox();
		box.setAlignmentY(Component.TOP_ALIGNMENT);
		for(Component component : components) {
			// setAlignmentX is declared on JComponent, not Component, hence the check and cast.
			// Left alignment keeps every row of the column flush left in the vertical BoxLayout.
			if(component instanceof JComponent) {
				((JComponent) component).setAlignmentX(Component.LEFT_ALIGNMENT);
			}
			box.add(component);
		}

		return box;
	}



	/**
	 * Builds the top section. The 3-by-4 joint grid comes first, then a 10-pixel gap, then one row
	 * holding the mode switch, the apply-to-all box and the advanced checkbox.
	 */
	private JPanel createNorthPanel(final ContributionProvider<DeltoProgramJointNodeContribution> provider) {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		// 목표 조인트 보여주는 패널
		panel.add(createTargetJointPanel());
		panel.add(Box.createVerticalStrut(10));

		// The checkbox only stores its state in the contribution. The center section's visibility
		// is changed by setAdvancedVisible, not by this listener.
		advancedCb = new JCheckBox(helper.getText("Advanced_Setting"));
		advancedCb.setFont(new Font("Dejavu", Font.BOLD, 12));
		advancedCb.setFocusPainted(false);
		advancedCb.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// A SELECTED event stores true and a DESELECTED event stores false, so the stored
				// flag always follows the latest state change.
				provider.get().setBooleanValue("KEY_BOOLEAN_ADVANCED", e.getStateChange() == ItemEvent.SELECTED);
			}
		});

		// 값 각도/속도 전환
		switchButton = new JButton(icon_left);
		// The button is drawn as its icon alone, because its border, background and focus ring are
		// disabled below.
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
				// Flipping the flag alone changes nothing on screen; setDegreeOrSpeed then applies
				// it to the icon, caption and boxes.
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
				// This uses the positive integer keypad and the same 0 to 30000 range as a single
				// speed field.
				KeyboardNumberInput<Integer> keyboard = provider.get().keyboardInputFactory.createPositiveIntegerKeypadInput();
				keyboard.setErrorValidator(provider.get().inputValidationFactory.createIntegerRangeValidator(0, 30000));
				keyboard.show(speedAllTf, new KeyboardInputCallback<Integer>() {
					@Override
					public void onOk(Integer value) {
						// Writes KEY_TARGET_SPEED_1 through KEY_TARGET_SPEED_12 one at a time. For
						// example, an entry of 500 sets all twelve keys to 500. The text of
						// speedAllTf itself is not set by this callback.
						for(int i=1; i<=12; i++) {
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
		// Hidden at start to match isOn being false; setDegreeOrSpeed shows it in speed mode.
		speedBox.setVisible(false);

		// The glue between speedBox and the checkbox takes the spare width, so the switch stays on
		// the left and the checkbox on the right.
		panel.add(createHorizontalBox(new Component[]{switchBox, speedBox, Box.createHorizontalGlue(), advancedCb}));

		return panel;
	}

	/**
	 * Builds the advanced section: a gray-bordered area whose left-aligned FlowLayout wraps four
	 * groups with 10-pixel gaps. The groups are load joint, teach mode, save recipe and EEPROM
	 * write. Each button only calls a handler on the contribution.
	 */
	private JPanel createCenterPanel(final ContributionProvider<DeltoProgramJointNodeContribution> provider) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(new EmptyBorder(5, 5, 5, 5));

		// Teach Mode, Saved Point에 대한 박스
		JPanel borderPanel = new JPanel(new BorderLayout());
		// The gray line border outlines the area, and the 5-pixel empty border set above keeps it
		// off the panel edges.
		borderPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		panel.add(borderPanel, BorderLayout.CENTER);

		// 각 컨텐츠별 Flow형 배치를 위한 패널
		JPanel flowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
		borderPanel.add(flowPanel, BorderLayout.CENTER);

		// Load Joint
		Box loadJointBox;
		// TARGET calls onGetTargetClick and REAL_TIME calls onGetCurrentClick; neither passes any
		// argument.
		JButton targetBt = new JButton(helper.getText("TARGET"));
		targetBt.setFocusPainted(false);
		targetBt.setFont(new Font("Dejavu", Font.BOLD, 11));
		setSize(targetBt, 135, 30);
		targetBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				provider.get().onGetTargetClick();
			}
		});

		JButton realtimeBt = new JButton(helper.getText("REAL_TIME"));
		realtimeBt.setFocusPainted(false);
		realtimeBt.setFont(new Font("Dejavu", Font.BOLD, 11));
		setSize(realtimeBt, 135, 30);
		realtimeBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				provider.get().onGetCurrentClick();
			}
		});

		JLabel loadJointLb = new JLabel(helper.getText("LOAD_JOINT"));
		loadJointLb.setFont(new Font("Dejavu", Font.BOLD, 12));
		JLabel loadInfoLb = new JLabel(helper.getText("LOAD_JOINT_INFO"));
		loadInfoLb.setFont(new Font("Dejavu", Font.ITALIC, 10));
		loadInfoLb.setForeground(Color.GRAY);

		// Each group has the same shape: a bold title, a row of buttons and a small gray or red
		// hint, separated by 2-pixel struts.
		loadJointBox = createVerticalBox(new Component[]{loadJointLb,
				Box.createVerticalStrut(2),
				createHorizontalBox(new Component[]{targetBt, Box.createHorizontalStrut(10), realtimeBt}),
				Box.createVerticalStrut(2),
				loadInfoLb});

		flowPanel.add(loadJointBox);
		// Load Joint

		// Teach Mode
		Box teachBox;
		JButton activateBt = new JButton(helper.getText("ACTIVATE"));
		activateBt.setFocusPainted(false);
		activateBt.setFont(new Font("Dejavu", Font.BOLD, 11));
		setSize(activateBt, 135, 30);
		activateBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Activate sends true and Deactivate sends false, so pressing the same button
				// twice sends the same value twice rather than toggling.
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

		JLabel teachModeLb = new JLabel(helper.getText("TEACH_MODE"));
		teachModeLb.setFont(new Font("Dejavu", Font.BOLD, 12));
		JLabel teachInfoLb = new JLabel(helper.getText("TEACH_MODE_INFO"));
		teachInfoLb.setFont(new Font("Dejavu", Font.ITALIC, 10));
		teachInfoLb.setForeground(Color.GRAY);

		teachBox = createVerticalBox(new Component[]{teachModeLb,
				Box.createVerticalStrut(2),
				createHorizontalBox(new Component[]{activateBt, Box.createHorizontalStrut(10), deactivateBt}),
				Box.createVerticalStrut(2),
				teachInfoLb});

		flowPanel.add(teachBox);
		// Teach Mode

		// Save Recipe
		Box saveBox;
		JLabel saveLb = new JLabel(helper.getText("SAVE_RECIPE"));
		saveLb.setFont(new Font("Dejavu", Font.BOLD, 12));
		// "<br>" is passed as the format argument to the localized text, so it replaces that
		// text's placeholder.
		JLabel saveInfoLb = new JLabel(String.format(helper.getText("SAVE_RECIPE_INFO"), "<br>"));
		saveInfoLb.setFont(new Font("Dejavu", Font.ITALIC, 10));
		saveInfoLb.setForeground(Color.RED);

		// Slot-number field for saving. It is final so the listeners below can read it. Its value
		// lives only in the field's text and is never written to the contribution store.
		final JTextField saveTf = new JTextField();
		saveTf.setHorizontalAlignment(JTextField.CENTER);
		saveTf.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		setSize(saveTf, 60, 30);
		saveTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// The range is 1 to 100. The empty key makes showKeyboardIntegerInput write the
				// result into saveTf's text instead of storing it.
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
				// The second argument tells the two save buttons apart: 0 for TARGET here and 1
				// for CURRENT below. saveTf is passed along with it.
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

		saveBox = createVerticalBox(new Component[]{saveLb,
				Box.createVerticalStrut(2),
				createHorizontalBox(new Component[]{saveTf, Box.createHorizontalStrut(10), saveTargetBt, Box.createHorizontalStrut(10), saveCurrentBt}),
				Box.createVerticalStrut(2),
				saveInfoLb});

		flowPanel.add(saveBox);
		// Save Recipe

		// EEPROM Write
		Box eepromBox;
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
			public void actionPerformed(ActionEvent e) {
				// The button only triggers onWriteClick on the contribution; the red hint label
				// warns about this action.
				provider.get().onWriteClick();
			}
		});
		setSize(eepromBt, 100, 30);

		// Glue after the single button keeps it at the left edge of its row.
		eepromBox = createVerticalBox(new Component[]{eepromLb,
				Box.createVerticalStrut(2),
				createHorizontalBox(new Component[]{eepromBt, Box.createHorizontalGlue()}),
				Box.createVerticalStrut(2),
				eepromInfoLb});

		flowPanel.add(eepromBox);
		// EEPROM Write

		return panel;
	}

	/**
	 * A fixed 710 by 60 strip, with the test button on the east and the stacked warnings and task
	 * text in the center.
	 */
	private JPanel createSouthPanel(final ContributionProvider<DeltoProgramJointNodeContribution> provider) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setPreferredSize(new Dimension(710, 60));
		panel.setMaximumSize(new Dimension(710, 60));
		panel.setMinimumSize(new Dimension(710, 60));

		JButton testBt = new JButton(helper.getText("TEST"));
		testBt.setFocusPainted(false);
		testBt.setPreferredSize(new Dimension(120, 40));
		testBt.setMaximumSize(new Dimension(120, 40));
		testBt.setMinimumSize(new Dimension(120, 40));
		testBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Calls the contribution's onSetClick.
				provider.get().onSetClick();
			}
		});
		// Glue above and below centers the 40-pixel-high button vertically in the 60-pixel strip.
		Box testBox = Box.createVerticalBox();
		testBox.add(Box.createVerticalGlue());
		testBox.add(testBt);
		testBox.add(Box.createVerticalGlue());

		panel.add(testBox, BorderLayout.EAST);

		// Each warning row pairs the warning icon with a localized message, 10 pixels apart, and
		// starts hidden.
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

		// Starts empty and hidden; its text is set from outside this method.
		taskLb = new JLabel();
		taskLb.setForeground(Color.DARK_GRAY);
		taskLb.setFont(new Font("Dejavu", Font.ITALIC, 14));
		taskLb.setVisible(false);

		// The warnings and the task label share one column, centered vertically by glue. Hidden
		// members take no space in BoxLayout, so only the visible messages are laid out.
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
	 * Lays out joints 1 to 4, 5 to 8 and 9 to 12 in three rows, each followed by a 10-pixel strut.
	 * Each cell holds both the left and the right box of its joint, and setDegreeOrSpeed keeps
	 * exactly one of them visible.
	 */
	private JPanel createTargetJointPanel() {
		JPanel targetPanel = new JPanel();
		targetPanel.setLayout(new BoxLayout(targetPanel, BoxLayout.Y_AXIS));

		Box firstBox = Box.createHorizontalBox();
		Box secondBox = Box.createHorizontalBox();
		Box thirdBox = Box.createHorizontalBox();
		Box.createHorizontalBox();
		Box.createHorizontalBox();


		// 첫번째 줄
		firstBox.add(createGridItem(helper.getText("Joint_1"), createHorizontalBox(new Component[]{leftBox1, rightBox1})));
		// 5-pixel struts separate the cells within a row; no strut follows the fourth cell.
		firstBox.add(Box.createHorizontalStrut(5));

		firstBox.add(createGridItem(helper.getText("Joint_2"), createHorizontalBox(new Component[]{leftBox2, rightBox2})));
		firstBox.add(Box.createHorizontalStrut(5));

		firstBox.add(createGridItem(helper.getText("Joint_3"), createHorizontalBox(new Component[]{leftBox3, rightBox3})));
		firstBox.add(Box.createHorizontalStrut(5));

		firstBox.add(createGridItem(helper.getText("Joint_4"), createHorizontalBox(new Component[]{leftBox4, rightBox4})));
		// 첫번째 줄

		// 두번째 줄
		secondBox.add(createGridItem(helper.getText("Joint_5"), createHorizontalBox(new Component[]{leftBox5, rightBox5})));
		secondBox.add(Box.createHorizontalStrut(5));

		secondBox.add(createGridItem(helper.getText("Joint_6"), createHorizontalBox(new Component[]{leftBox6, rightBox6})));
		secondBox.add(Box.createHorizontalStrut(5));

		secondBox.add(createGridItem(helper.getText("Joint_7"), createHorizontalBox(new Component[]{leftBox7, rightBox7})));
		secondBox.add(Box.createHorizontalStrut(5));

		secondBox.add(createGridItem(helper.getText("Joint_8"), createHorizontalBox(new Component[]{leftBox8, rightBox8})));
		// 두번째 줄

		// 세번째 줄
		thirdBox.add(createGridItem(helper.getText("Joint_9"), createHorizontalBox(new Component[]{leftBox9, rightBox9})));
		thirdBox.add(Box.createHorizontalStrut(5));

		thirdBox.add(createGridItem(helper.getText("Joint_10"), createHorizontalBox(new Component[]{leftBox10, rightBox10})));
		thirdBox.add(Box.createHorizontalStrut(5));

		thirdBox.add(createGridItem(helper.getText("Joint_11"), createHorizontalBox(new Component[]{leftBox11, rightBox11})));
		thirdBox.add(Box.createHorizontalStrut(5));

		thirdBox.add(createGridItem(helper.getText("Joint_12"), createHorizontalBox(new Component[]{leftBox12, rightBox12})));
		// 세번째 줄

		targetPanel.add(firstBox);
		targetPanel.add(Box.createVerticalStrut(10));
		targetPanel.add(secondBox);
		targetPanel.add(Box.createVerticalStrut(10));
		targetPanel.add(thirdBox);
		targetPanel.add(Box.createVerticalStrut(10));

		return targetPanel;
	}

	/**
	 * Styles the text fields and binds each angle and speed field to its store key. It also sizes
	 * the labels, hides the right boxes and fills every left and right box. buildUI calls it
	 * before building the panels that hold these boxes.
	 */
	private void initialUI(final ContributionProvider<DeltoProgramJointNodeContribution> provider) {
		// A gray line border with 4-pixel inner padding on the left and right, repeated for the
		// twelve angle fields, the twelve speed fields and speedAllTf.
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
		jointTf7.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		jointTf8.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		jointTf9.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		jointTf10.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		jointTf11.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		jointTf12.setBorder(BorderFactory.createCompoundBorder(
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
		speedTf7.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		speedTf8.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		speedTf9.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		speedTf10.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		speedTf11.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		speedTf12.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		speedAllTf.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));

		// Field n is bound to KEY_TARGET_JOINT_n. The field number and the key number must stay
		// paired by hand, since nothing else checks the match.
		setDegreeTextField(jointTf1, provider, "KEY_TARGET_JOINT_1");
		setDegreeTextField(jointTf2, provider, "KEY_TARGET_JOINT_2");
		setDegreeTextField(jointTf3, provider, "KEY_TARGET_JOINT_3");
		setDegreeTextField(jointTf4, provider, "KEY_TARGET_JOINT_4");
		setDegreeTextField(jointTf5, provider, "KEY_TARGET_JOINT_5");
		setDegreeTextField(jointTf6, provider, "KEY_TARGET_JOINT_6");
		setDegreeTextField(jointTf7, provider, "KEY_TARGET_JOINT_7");
		setDegreeTextField(jointTf8, provider, "KEY_TARGET_JOINT_8");
		setDegreeTextField(jointTf9, provider, "KEY_TARGET_JOINT_9");
		setDegreeTextField(jointTf10, provider, "KEY_TARGET_JOINT_10");
		setDegreeTextField(jointTf11, provider, "KEY_TARGET_JOINT_11");
		setDegreeTextField(jointTf12, provider, "KEY_TARGET_JOINT_12");

		// The speed fields are bound the same way to KEY_TARGET_SPEED_n.
		setSpeedTextField(speedTf1, provider, "KEY_TARGET_SPEED_1");
		setSpeedTextField(speedTf2, provider, "KEY_TARGET_SPEED_2");
		setSpeedTextField(speedTf3, provider, "KEY_TARGET_SPEED_3");
		setSpeedTextField(speedTf4, provider, "KEY_TARGET_SPEED_4");
		setSpeedTextField(speedTf5, provider, "KEY_TARGET_SPEED_5");
		setSpeedTextField(speedTf6, provider, "KEY_TARGET_SPEED_6");
		setSpeedTextField(speedTf7, provider, "KEY_TARGET_SPEED_7");
		setSpeedTextField(speedTf8, provider, "KEY_TARGET_SPEED_8");
		setSpeedTextField(speedTf9, provider, "KEY_TARGET_SPEED_9");
		setSpeedTextField(speedTf10, provider, "KEY_TARGET_SPEED_10");
		setSpeedTextField(speedTf11, provider, "KEY_TARGET_SPEED_11");
		setSpeedTextField(speedTf12, provider, "KEY_TARGET_SPEED_12");

		// The labels are sized like the fields, so both modes occupy the same cell width.
		setInitLabel(jointLb1);
		setInitLabel(jointLb2);
		setInitLabel(jointLb3);
		setInitLabel(jointLb4);
		setInitLabel(jointLb5);
		setInitLabel(jointLb6);
		setInitLabel(jointLb7);
		setInitLabel(jointLb8);
		setInitLabel(jointLb9);
		setInitLabel(jointLb10);
		setInitLabel(jointLb11);
		setInitLabel(jointLb12);

		setInitLabel(speedLb1);
		setInitLabel(speedLb2);
		setInitLabel(speedLb3);
		setInitLabel(speedLb4);
		setInitLabel(speedLb5);
		setInitLabel(speedLb6);
		setInitLabel(speedLb7);
		setInitLabel(speedLb8);
		setInitLabel(speedLb9);
		setInitLabel(speedLb10);
		setInitLabel(speedLb11);
		setInitLabel(speedLb12);

		// The right boxes start hidden so the first screen matches isOn being false, where only
		// the left boxes show.
		rightBox1.setVisible(false);
		rightBox2.setVisible(false);
		rightBox3.setVisible(false);
		rightBox4.setVisible(false);
		rightBox5.setVisible(false);
		rightBox6.setVisible(false);
		rightBox7.setVisible(false);
		rightBox8.setVisible(false);
		rightBox9.setVisible(false);
		rightBox10.setVisible(false);
		rightBox11.setVisible(false);
		rightBox12.setVisible(false);

		// In each left box the angle is editable and the speed is a label.
		setBox(leftBox1, jointTf1, speedLb1);
		setBox(leftBox2, jointTf2, speedLb2);
		setBox(leftBox3, jointTf3, speedLb3);
		setBox(leftBox4, jointTf4, speedLb4);
		setBox(leftBox5, jointTf5, speedLb5);
		setBox(leftBox6, jointTf6, speedLb6);
		setBox(leftBox7, jointTf7, speedLb7);
		setBox(leftBox8, jointTf8, speedLb8);
		setBox(leftBox9, jointTf9, speedLb9);
		setBox(leftBox10, jointTf10, speedLb10);
		setBox(leftBox11, jointTf11, speedLb11);
		setBox(leftBox12, jointTf12, speedLb12);

		// In each right box the angle is a label and the speed is editable.
		setBox(rightBox1, jointLb1, speedTf1);
		setBox(rightBox2, jointLb2, speedTf2);
		setBox(rightBox3, jointLb3, speedTf3);
		setBox(rightBox4, jointLb4, speedTf4);
		setBox(rightBox5, jointLb5, speedTf5);
		setBox(rightBox6, jointLb6, speedTf6);
		setBox(rightBox7, jointLb7, speedTf7);
		setBox(rightBox8, jointLb8, speedTf8);
		setBox(rightBox9, jointLb9, speedTf9);
		setBox(rightBox10, jointLb10, speedTf10);
		setBox(rightBox11, jointLb11, speedTf11);
		setBox(rightBox12, jointLb12, speedTf12);
	}

	/**
	 * Fills the box with the left component, a "/" label between two 10-pixel struts, and the
	 * right component.
	 */
	private void setBox(Box box, Component left, Component right) {
		box.add(left);
		box.add(Box.createHorizontalStrut(10));
		box.add(new JLabel("/"));
		box.add(Box.createHorizontalStrut(10));
		box.add(right);
	}

	/**
	 * Sets up an angle field. A press opens a keypad for -180 to 180 bound to the given key, but
	 * only while the field is enabled, so setMode(true) also blocks the keypad.
	 */
	private void setDegreeTextField(final JTextField textField, final ContributionProvider<DeltoProgramJointNodeContribution> provider, final String key) {
		textField.setFont(new Font("Dejavu", Font.PLAIN, 12));
		textField.setHorizontalAlignment(JTextField.CENTER);
		setSize(textField, 60, 24);
		textField.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if(textField.isEnabled()) {
					showKeyboardDoubleInput(provider.get(), textField, -180.0, 180.0, key);
				}
			}
		});

	}

	/**
	 * Same as setDegreeTextField, but with a positive integer keypad limited to 0 to 30000.
	 */
	private void setSpeedTextField(final JTextField textField, final ContributionProvider<DeltoProgramJointNodeContribution> provider, final String key) {
		textField.setFont(new Font("Dejavu", Font.PLAIN, 12));
		textField.setHorizontalAlignment(JTextField.CENTER);
		setSize(textField, 60, 24);
		textField.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if(textField.isEnabled()) {
					showKeyboardIntegerInput(provider.get(), textField, 0, 30000, key);
				}
			}
		});

	}

	/**
	 * Fixes each label at 60 by 24, the same size as the text fields, so swapping between the left
	 * and right boxes does not shift the grid.
	 */
	private void setInitLabel(JLabel label) {
		label.setFont(new Font("Dejavu", Font.PLAIN, 12));
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setPreferredSize(new Dimension(60, 24));
		label.setMaximumSize(new Dimension(60, 24));
		label.setMinimumSize(new Dimension(60, 24));
	}

	/**
	 * Entry point for the node's panel. The order of calls matters: initialUI prepares the boxes,
	 * createNorthPanel assigns switchButton, switchInfo, speedBox and advancedCb, and the center
	 * section is saved in advancedPanel. setDegreeOrSpeed and setAdvancedVisible rely on all of
	 * these being assigned.
	 */
	@Override
	public void buildUI(JPanel panel, final ContributionProvider<DeltoProgramJointNodeContribution> provider) {

		panel.setLayout(new BorderLayout());

		initialUI(provider);
		panel.add(createNorthPanel(provider), BorderLayout.NORTH);

		// Kept in a field so setAdvancedVisible can show or hide the whole center section.
		advancedPanel = createCenterPanel(provider);
		panel.add(advancedPanel, BorderLayout.CENTER);

		panel.add(createSouthPanel(provider), BorderLayout.SOUTH);
	}

	/**
	 * Applies isOn to the switch icon, the caption and the apply-to-all box. Afterwards exactly
	 * one of the left and right boxes is visible for each joint.
	 */
	public void setDegreeOrSpeed () {
		switchButton.setIcon(isOn ? icon_right : icon_left);
		switchInfo.setText(isOn ? info2 : info1);
		speedBox.setVisible(isOn);

		// The left boxes always get the inverse of the right boxes' visibility, which keeps each
		// joint showing one pair.
		leftBox1.setVisible(!isOn);
		leftBox2.setVisible(!isOn);
		leftBox3.setVisible(!isOn);
		leftBox4.setVisible(!isOn);
		leftBox5.setVisible(!isOn);
		leftBox6.setVisible(!isOn);
		leftBox7.setVisible(!isOn);
		leftBox8.setVisible(!isOn);
		leftBox9.setVisible(!isOn);
		leftBox10.setVisible(!isOn);
		leftBox11.setVisible(!isOn);
		leftBox12.setVisible(!isOn);

		rightBox1.setVisible(isOn);
		rightBox2.setVisible(isOn);
		rightBox3.setVisible(isOn);
		rightBox4.setVisible(isOn);
		rightBox5.setVisible(isOn);
		rightBox6.setVisible(isOn);
		rightBox7.setVisible(isOn);
		rightBox8.setVisible(isOn);
		rightBox9.setVisible(isOn);
		rightBox10.setVisible(isOn);
		rightBox11.setVisible(isOn);
		rightBox12.setVisible(isOn);
	}

	/**
	 * With true, all 24 angle and speed fields are disabled and made non-editable; with false,
	 * they are restored. speedAllTf and the labels are not touched.
	 */
	public void setMode(boolean isLoadMode) {
		// A disabled field also fails the isEnabled checks in the field listeners, so its keypad
		// does not open.
		jointTf1.setEnabled(!isLoadMode);
		jointTf2.setEnabled(!isLoadMode);
		jointTf3.setEnabled(!isLoadMode);
		jointTf4.setEnabled(!isLoadMode);
		jointTf5.setEnabled(!isLoadMode);
		jointTf6.setEnabled(!isLoadMode);
		jointTf7.setEnabled(!isLoadMode);
		jointTf8.setEnabled(!isLoadMode);
		jointTf9.setEnabled(!isLoadMode);
		jointTf10.setEnabled(!isLoadMode);
		jointTf11.setEnabled(!isLoadMode);
		jointTf12.setEnabled(!isLoadMode);

		// Editability is cleared as well as the enabled state, so the text cannot be typed into
		// directly.
		jointTf1.setEditable(!isLoadMode);
		jointTf2.setEditable(!isLoadMode);
		jointTf3.setEditable(!isLoadMode);
		jointTf4.setEditable(!isLoadMode);
		jointTf5.setEditable(!isLoadMode);
		jointTf6.setEditable(!isLoadMode);
		jointTf7.setEditable(!isLoadMode);
		jointTf8.setEditable(!isLoadMode);
		jointTf9.setEditable(!isLoadMode);
		jointTf10.setEditable(!isLoadMode);
		jointTf11.setEditable(!isLoadMode);
		jointTf12.setEditable(!isLoadMode);

		speedTf1.setEnabled(!isLoadMode);
		speedTf2.setEnabled(!isLoadMode);
		speedTf3.setEnabled(!isLoadMode);
		speedTf4.setEnabled(!isLoadMode);
		speedTf5.setEnabled(!isLoadMode);
		speedTf6.setEnabled(!isLoadMode);
		speedTf7.setEnabled(!isLoadMode);
		speedTf8.setEnabled(!isLoadMode);
		speedTf9.setEnabled(!isLoadMode);
		speedTf10.setEnabled(!isLoadMode);
		speedTf11.setEnabled(!isLoadMode);
		speedTf12.setEnabled(!isLoadMode);

		speedTf1.setEditable(!isLoadMode);
		speedTf2.setEditable(!isLoadMode);
		speedTf3.setEditable(!isLoadMode);
		speedTf4.setEditable(!isLoadMode);
		speedTf5.setEditable(!isLoadMode);
		speedTf6.setEditable(!isLoadMode);
		speedTf7.setEditable(!isLoadMode);
		speedTf8.setEditable(!isLoadMode);
		speedTf9.setEditable(!isLoadMode);
		speedTf10.setEditable(!isLoadMode);
		speedTf11.setEditable(!isLoadMode);
		speedTf12.setEditable(!isLoadMode);
	}

	/**
	 * Keeps the checkbox and the panel in step. Through the checkbox listener, this also stores
	 * the flag when it differs from the stored one.
	 */
	public void setAdvancedVisible(boolean isVisible) {
		// JCheckBox.setSelected fires the item listener when the state changes, so this call also
		// passes KEY_BOOLEAN_ADVANCED back to the contribution, which skips an unchanged value.
		advancedCb.setSelected(isVisible);
		// In BorderLayout a hidden center component takes no space.
		advancedPanel.setVisible(isVisible);
	}

	/**
	 * Both arrays must hold at least 12 entries; index i feeds joint i+1. Each value goes to both
	 * the field and the label, so both modes show the same numbers; for example, tJoint[0] fills
	 * jointTf1 and jointLb1.
	 */
	public void setTargetValue(String[] tJoint, String[] tSpeed) {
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

		jointLb1.setText(tJoint[0]);
		jointLb2.setText(tJoint[1]);
		jointLb3.setText(tJoint[2]);
		jointLb4.setText(tJoint[3]);
		jointLb5.setText(tJoint[4]);
		jointLb6.setText(tJoint[5]);
		jointLb7.setText(tJoint[6]);
		jointLb8.setText(tJoint[7]);
		jointLb9.setText(tJoint[8]);
		jointLb10.setText(tJoint[9]);
		jointLb11.setText(tJoint[10]);
		jointLb12.setText(tJoint[11]);

		// The speeds follow the same pattern: tSpeed[i] goes to speedTf(i+1), and below to
		// speedLb(i+1).
		speedTf1.setText(tSpeed[0]);
		speedTf2.setText(tSpeed[1]);
		speedTf3.setText(tSpeed[2]);
		speedTf4.setText(tSpeed[3]);
		speedTf5.setText(tSpeed[4]);
		speedTf6.setText(tSpeed[5]);
		speedTf7.setText(tSpeed[6]);
		speedTf8.setText(tSpeed[7]);
		speedTf9.setText(tSpeed[8]);
		speedTf10.setText(tSpeed[9]);
		speedTf11.setText(tSpeed[10]);
		speedTf12.setText(tSpeed[11]);

		// only view label
		speedLb1.setText(tSpeed[0]);
		// The labels are only displayed, in angle mode.
		speedLb2.setText(tSpeed[1]);
		speedLb3.setText(tSpeed[2]);
		speedLb4.setText(tSpeed[3]);
		speedLb5.setText(tSpeed[4]);
		speedLb6.setText(tSpeed[5]);
		speedLb7.setText(tSpeed[6]);
		speedLb8.setText(tSpeed[7]);
		speedLb9.setText(tSpeed[8]);
		speedLb10.setText(tSpeed[9]);
		speedLb11.setText(tSpeed[10]);
		speedLb12.setText(tSpeed[11]);
	}

	/**
	 * Opens a decimal keypad prefilled with the field's current text. The text must parse as a
	 * double, otherwise parseDouble throws NumberFormatException before the keypad appears.
	 */
	private void showKeyboardDoubleInput(final DeltoProgramJointNodeContribution contribution, final JTextField input, double min, double max, final String key) {
		final KeyboardNumberInput<Double> keyboard;

		// A min of 0 or more picks the positive-only keypad. The angle range starts at -180, so
		// the signed keypad is used for joints.
		if(min >= 0) {
			keyboard = contribution.keyboardInputFactory.createPositiveDoubleKeypadInput();
		} else {
			keyboard = contribution.keyboardInputFactory.createDoubleKeypadInput();
		}
		// The validator rejects values outside min to max, so onOk only ever sees values in that
		// range.
		keyboard.setErrorValidator(contribution.inputValidationFactory.createDoubleRangeValidator(min, max));
		keyboard.setInitialValue(Double.parseDouble(input.getText()));

		keyboard.show(input, new KeyboardInputCallback<Double>() {
			@Override
			public void onOk(Double value) {
				// Stored as tenths in an integer. For example, 12.34 becomes 123 and -45.67
				// becomes -456, because the int cast truncates toward zero. The field's text is
				// not set here, and updatePreview runs after the store.
				contribution.setIntegerValue(key, (int)(value*10));
				contribution.updatePreview();
			}
		});
	}

	/**
	 * The integer variant. An empty key means only the field's text is updated; any other key
	 * means the value is stored under that key.
	 */
	private void showKeyboardIntegerInput(final DeltoProgramJointNodeContribution contribution, final JTextField input, int min, int max, final String key) {
		final KeyboardNumberInput<Integer> keyboard;

		// Every caller here passes a min of 0 or more, so the positive keypad is chosen each time.
		if(min >= 0) {
			keyboard = contribution.keyboardInputFactory.createPositiveIntegerKeypadInput();
		} else {
			keyboard = contribution.keyboardInputFactory.createIntegerKeypadInput();
		}
		keyboard.setErrorValidator(contribution.inputValidationFactory.createIntegerRangeValidator(min, max));
		// Empty text leaves the keypad without an initial value. Non-empty text must parse as an
		// int, or parseInt throws NumberFormatException.
		String tmp = input.getText();
		if(!tmp.isEmpty()) {
			keyboard.setInitialValue(Integer.parseInt(tmp));
		}

		keyboard.show(input, new KeyboardInputCallback<Integer>() {
			@Override
			public void onOk(Integer value) {
				// For example, saveTf passes "", so choosing 7 shows "7" in saveTf. A speed field
				// passes its KEY_TARGET_SPEED_n key, and its text is left unchanged here.
				if(!key.isEmpty()) {
					contribution.setIntegerValue(key, value);
				} else {
					input.setText(Integer.toString(value));
				}
				// Runs in both branches, after the field update or the store.
				contribution.updatePreview();
			}
		});
	}

}
