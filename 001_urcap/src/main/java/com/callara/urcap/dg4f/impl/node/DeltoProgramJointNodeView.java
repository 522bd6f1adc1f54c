/*
 * Builds and drives the Swing editor for a program node that holds 18 positions, each with an
 * angle and a speed. It also holds panels for loading values, teach mode, saving a numbered entry,
 * writing and a test button. buildUI assembles three regions from the provider after initialUI has
 * filled the shared per-position boxes, fields and labels kept in fields. Keypad edits are pushed
 * into the contribution under KEY_TARGET_JOINT_n and KEY_TARGET_SPEED_n, with angles as integer
 * tenths of a degree. The public setters setTargetValue, setMode and setAdvancedVisible let the
 * holder of the view refresh it, but only after buildUI has created the components they touch. A
 * switch toggles which value of each pair is editable.
 */
package com.callara.urcap.dg4f.impl.node;

import com.callara.urcap.dg4f.impl.LocalizationHelper;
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

/**
 * The field groups run in parallel by suffix 1 to 18. A box, field and label with the same number
 * always belong to the same position and to KEY_TARGET_JOINT_n and KEY_TARGET_SPEED_n with that n.
 */
public class DeltoProgramJointNodeView implements SwingProgramNodeView<DeltoProgramJointNodeContribution> {
	/**
	 * Selects the edit mode. False, the start state, makes angles editable and speeds read-only;
	 * true does the reverse. It is public and only the switch button flips it here, so
	 * setDegreeOrSpeed must run after any change for the boxes, icon and caption to follow it.
	 */
	public boolean isOn = false;
	/**
	 * Loaded from classpath paths when the view is constructed. icon_left and icon_right are the
	 * two switch faces chosen by isOn, and icon_warning sits at the front of both warning rows.
	 */
	final ImageIcon icon_left = new ImageIcon(getClass().getResource("/icons/switch_left.png"));
	final ImageIcon icon_right = new ImageIcon(getClass().getResource("/icons/switch_right.png"));
	final ImageIcon icon_warning = new ImageIcon(getClass().getResource("/icons/warning.png"));
	/**
	 * Switch captions fetched once in the constructor: info1 is shown while isOn is false, info2
	 * while it is true.
	 */
	private String info1;
	private String info2;
	private JButton switchButton;
	private JLabel switchInfo;
	/**
	 * Angle-mode box per position. It holds an editable angle field, a slash and the speed as a
	 * read-only label; setBox fills it in initialUI, and it is shown while isOn is false.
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
	private Box leftBox13 = Box.createHorizontalBox();
	private Box leftBox14 = Box.createHorizontalBox();
	private Box leftBox15 = Box.createHorizontalBox();
	private Box leftBox16 = Box.createHorizontalBox();
	private Box leftBox17 = Box.createHorizontalBox();
	private Box leftBox18 = Box.createHorizontalBox();
	/**
	 * Speed-mode counterpart of leftBoxN: the angle as a read-only label and an editable speed
	 * field. It is hidden in initialUI and shown while isOn is true. Both boxes of a position sit
	 * side by side in one grid item, so only one of them is visible at a time.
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
	private Box rightBox13 = Box.createHorizontalBox();
	private Box rightBox14 = Box.createHorizontalBox();
	private Box rightBox15 = Box.createHorizontalBox();
	private Box rightBox16 = Box.createHorizontalBox();
	private Box rightBox17 = Box.createHorizontalBox();
	private Box rightBox18 = Box.createHorizontalBox();
	/**
	 * Angle fields. Their text is whatever setTargetValue last supplied. A keypad entry goes to
	 * KEY_TARGET_JOINT_n as tenths of a degree and is not written into the text.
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
	private JTextField jointTf13 = new JTextField();
	private JTextField jointTf14 = new JTextField();
	private JTextField jointTf15 = new JTextField();
	private JTextField jointTf16 = new JTextField();
	private JTextField jointTf17 = new JTextField();
	private JTextField jointTf18 = new JTextField();
	/**
	 * Read-only copies of the angle texts, shown in speed mode so the angle stays visible while
	 * its field is hidden.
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
	private JLabel jointLb13 = new JLabel();
	private JLabel jointLb14 = new JLabel();
	private JLabel jointLb15 = new JLabel();
	private JLabel jointLb16 = new JLabel();
	private JLabel jointLb17 = new JLabel();
	private JLabel jointLb18 = new JLabel();
	/**
	 * Speed fields bound to KEY_TARGET_SPEED_n, with a keypad limited to 0 to 30000. As with the
	 * angle fields, a keypad entry is stored rather than written into the text.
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
	private JTextField speedTf13 = new JTextField();
	private JTextField speedTf14 = new JTextField();
	private JTextField speedTf15 = new JTextField();
	private JTextField speedTf16 = new JTextField();
	private JTextField speedTf17 = new JTextField();
	private JTextField speedTf18 = new JTextField();
	/**
	 * Bulk speed entry, shown only in speed mode. A value entered here is written to all 18 speed
	 * keys at once and is not kept as a value of its own.
	 */
	private JTextField speedAllTf = new JTextField();
	/**
	 * Row holding the bulk speed caption and field. It is created in createNorthPanel, so
	 * setDegreeOrSpeed cannot run before buildUI.
	 */
	private Box speedBox;
	/**
	 * Read-only speed copies shown in angle mode, mirroring jointLbN.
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
	private JLabel speedLb13 = new JLabel();
	private JLabel speedLb14 = new JLabel();
	private JLabel speedLb15 = new JLabel();
	private JLabel speedLb16 = new JLabel();
	private JLabel speedLb17 = new JLabel();
	private JLabel speedLb18 = new JLabel();
	/**
	 * Centre region kept so that setAdvancedVisible can show or hide it; it is null until buildUI
	 * runs.
	 */
	private JPanel advancedPanel;
	private JCheckBox advancedCb;
	private JTextField loadTf;
	/**
	 * The two warning rows and the status label are public and built hidden in createSouthPanel.
	 * Nothing in this class shows them, so their visibility and taskLb's text are set by whoever
	 * holds the view.
	 */
	public Box warningBox;
	public Box warningBox2;
	public JLabel taskLb;

	/**
	 * Texts resolve against the JVM default locale as it stands when the view is created.
	 */
	private LocalizationHelper helper = new LocalizationHelper(Locale.getDefault());

	/**
	 * Only the switch captions are read here; every component that needs the provider is built
	 * later in buildUI.
	 */
	public DeltoProgramJointNodeView() {
		this.info1 = helper.getText("SWITCH_INFO1");
		this.info2 = helper.getText("SWITCH_INFO2");
	}

	/**
	 * Stacks a bold caption above the given component with a 4 pixel gap. The caption goes into a
	 * one-cell GridLayout panel, which stretches it across the item's width so that its centre
	 * alignment places it over the component.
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
		tagLb.setHorizontalAlignment(JLabel.CENTER);
		gridPanel.add(tagLb);
		item.add(gridPanel);
		item.add(Box.createVerticalStrut(4));
		item.add(component);
		return item;
	}

	/**
	 * Pins the preferred, minimum and maximum sizes to the same value. BoxLayout stretches a
	 * component toward its maximum and squeezes it toward its minimum, so with all three equal the
	 * component keeps exactly width by height, for example 60 by 24 for every value field.
	 */
	private void setSize(Component component, int width, int height) {
		component.setPreferredSize(new Dimension(width, height));
		component.setMaximumSize(new Dimension(width, height));
		component.setMinimumSize(new Dimension(width, height));
	}

	/**
	 * Adds the components left to right in array order, so struts and glue in the array act as
	 * spacing between their neighbours.
	 */
	private Box createHorizontalBox(Component[] components) {
		Box box = Box.createHorizontalBox();
		for(Component component : components) {
			box.add(component);
		}
		return box;
	}
	/**
	 * Stacks the components top to bottom. A Y-axis BoxLayout lines children up by their
	 * alignmentX, so each JComponent is set to left alignment to keep captions, button rows and
	 * notes flush on one edge.
	 */
	private Box createVerticalBox(Component[] components) {
		Box box = Box.createVerticalBox();
		box.setAlignmentY(Component.TOP_ALIGNMENT);
		for(Component component : components) {
			// Plain Component entries skip this step and are added with their alignment unchanged.
			if(component instanceof JComponent) {
				((JComponent) component).setAlignmentX(Component.LEFT_ALIGNMENT);
			}
			box.add(component);
		}
		return box;
	}
	/**
	 * Builds the top region: the 18-position grid, then a row with the mode switch, the bulk speed
	 * entry, glue and the advanced checkbox. It creates advancedCb, switchButton, switchInfo and
	 * speedBox, which setAdvancedVisible and setDegreeOrSpeed dereference, so those methods must
	 * not be called before this one runs.
	 */
	private JPanel createNorthPanel(final ContributionProvider<DeltoProgramJointNodeContribution> provider) {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(createTargetJointPanel());
		panel.add(Box.createVerticalStrut(10));
		advancedCb = new JCheckBox(helper.getText("Advanced_Setting"));
		advancedCb.setFont(new Font("Dejavu", Font.BOLD, 12));
		advancedCb.setFocusPainted(false);
		// A JCheckBox fires this on every change of selection, including setSelected from
		// setAdvancedVisible, so that call also passes KEY_BOOLEAN_ADVANCED back whenever the
		// state actually changes; the setter ignores a value equal to the stored one.
		advancedCb.addItemListener(new ItemListener() 
		{
		    public void itemStateChanged(ItemEvent e) 
		    {
		    	provider.get().setBooleanValue("KEY_BOOLEAN_ADVANCED", e.getStateChange() == ItemEvent.SELECTED);
		    }
		});
		// Borderless icon button that draws only the switch image. Its face starts on icon_left to
		// match isOn being false.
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
				// Flip first, then redraw, since setDegreeOrSpeed reads isOn. The mode lives only
				// in this view and is not passed to the contribution here.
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
		// Unlike the per-position fields, this one has no enabled check and setMode leaves it
		// alone. It therefore opens the keypad in either lock state, although it is only visible
		// in speed mode.
		speedAllTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) 
			{
				// A new positive integer keypad is made on each press and validated to 0 to 30000,
				// the same range as a single speed field. No initial value is set on it.
				KeyboardNumberInput<Integer> keyboard = provider.get().keyboardInputFactory.createPositiveIntegerKeypadInput();
				keyboard.setErrorValidator(provider.get().inputValidationFactory.createIntegerRangeValidator(0, 30000));
				keyboard.show(speedAllTf, new KeyboardInputCallback<Integer>() {

					@Override
					public void onOk(Integer value) {
						// Writes the same value under KEY_TARGET_SPEED_1 through
						// KEY_TARGET_SPEED_18; for example, 500 gives 18 calls that each store
						// 500. The loop bounds must match the 18 position numbers used everywhere
						// else.
						for(int i = 1; i <= 18; i ++) {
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
		// Hidden at the start because isOn starts false; setDegreeOrSpeed shows it in speed mode.
		speedBox.setVisible(false);
		// The glue between the left group and the checkbox pushes the checkbox to the right end of
		// the row.
		panel.add(createHorizontalBox(new Component[] {
				switchBox,
				speedBox,
				Box.createHorizontalGlue(),
				advancedCb
		}));
		return panel;
	}

	/**
	 * Builds the advanced region: a grey-framed flow panel holding four captioned groups for
	 * loading values, teach mode, saving a numbered entry and writing. Each button only forwards
	 * to a contribution method. buildUI stores the returned panel as advancedPanel.
	 */
	private JPanel createCenterPanel(final ContributionProvider<DeltoProgramJointNodeContribution> provider) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(new EmptyBorder(5, 5, 5, 5));
		JPanel borderPanel = new JPanel(new BorderLayout());
		borderPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		panel.add(borderPanel, BorderLayout.CENTER);
		// Left-aligned flow with 10 pixel gaps, so the groups wrap onto further rows when the
		// width runs out.
		JPanel flowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
		borderPanel.add(flowPanel, BorderLayout.CENTER);
		{
			JButton targetBt = new JButton(helper.getText("TARGET"));
			targetBt.setFocusPainted(false);
			targetBt.setFont(new Font("Dejavu", Font.BOLD, 11));
			setSize(targetBt, 135, 30);
			// The contribution is looked up through the provider on each click rather than
			// captured once when the panel is built.
			targetBt.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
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
			flowPanel.add(createVerticalBox(new Component[] {
					loadJointLb,
					Box.createVerticalStrut(2),
					createHorizontalBox(new Component[] {
							targetBt, Box.createHorizontalStrut(10), realtimeBt
					}),
					Box.createVerticalStrut(2),
					loadInfoLb
			}));
		}

		{
			JButton activateBt = new JButton(helper.getText("ACTIVATE"));
			activateBt.setFocusPainted(false);
			activateBt.setFont(new Font("Dejavu", Font.BOLD, 11));
			setSize(activateBt, 135, 30);
			// The two teach mode buttons call the same method, one with true and one with false.
			activateBt.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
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
			flowPanel.add(createVerticalBox(new Component[] {
					teachModeLb,
					Box.createVerticalStrut(2),
					createHorizontalBox(new Component[] {
							activateBt, Box.createHorizontalStrut(10), deactivateBt
					}),
					Box.createVerticalStrut(2),
					teachInfoLb
			}));
		}
		{
			JLabel saveLb = new JLabel(helper.getText("SAVE_RECIPE"));
			saveLb.setFont(new Font("Dejavu", Font.BOLD, 12));
			// The localized text serves as a format pattern whose argument is the string "<br>",
			// which lands wherever the pattern puts its placeholder.
			JLabel saveInfoLb = new JLabel(String.format(helper.getText("SAVE_RECIPE_INFO"), "<br>") );
			saveInfoLb.setFont(new Font("Dejavu", Font.ITALIC, 10));
			saveInfoLb.setForeground(Color.RED);
			// Entry number field. It is local and final so the listeners below can capture it, and
			// its value lives only in its text.
			final JTextField saveTf = new JTextField();
			saveTf.setHorizontalAlignment(JTextField.CENTER);
			saveTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
			setSize(saveTf, 60, 30);
			saveTf.addMouseListener(new MouseAdapter() 
			{
				@Override
				public void mousePressed(MouseEvent e) 
				{
					// Passes an empty key, so the keypad result from 1 to 100 is written into the
					// field text instead of being stored. The save buttons then hand this field to
					// onSaveClick.
					showKeyboardIntegerInput(provider.get(), saveTf, 1, 100, "");
				}
			});
			JButton saveTargetBt = new JButton(helper.getText("TARGET"));
			saveTargetBt.setFocusPainted(false);
			saveTargetBt.setFont(new Font("Dejavu", Font.BOLD, 11));
			setSize(saveTargetBt, 100, 30);
			saveTargetBt.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Both save buttons pass the same field and differ only in the second
					// argument: 0 here for the target button, 1 for the current button.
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
			flowPanel.add(createVerticalBox(new Component[] {
					saveLb,
					Box.createVerticalStrut(2),
					createHorizontalBox(new Component[] {
							saveTf,
							Box.createHorizontalStrut(10),
							saveTargetBt,
							Box.createHorizontalStrut(10),
							saveCurrentBt,
					}),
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
			JButton eepromBt = new JButton(helper.getText("WRITE"));
			eepromBt.setFocusPainted(false);
			eepromBt.setFont(new Font("Dejavu", Font.BOLD, 11));
			// Forwards directly to the contribution, with no confirmation step in this view.
			eepromBt.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					provider.get().onWriteClick();
				}
			});
			setSize(eepromBt, 100, 30);
			flowPanel.add(createVerticalBox(new Component[] {
					eepromLb,
					Box.createVerticalStrut(2),
					createHorizontalBox(new Component[] {
							eepromBt,
							Box.createHorizontalGlue()
					}),
					Box.createVerticalStrut(2),
					eepromInfoLb
			}));
		}
		return panel;
	}

	/**
	 * Builds the bottom strip, pinned at 710 by 60. It holds the test button on the east side and,
	 * in the centre, a column of two warning rows and a status label, all hidden at the start.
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
		// The test button is pinned at 120 by 40 and centred vertically by the glue above and
		// below it in testBox.
		testBt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				provider.get().onSetClick();
			}
		});
		Box testBox = Box.createVerticalBox();
		testBox.add(Box.createVerticalGlue());
		testBox.add(testBt);
		testBox.add(Box.createVerticalGlue());
		panel.add(testBox, BorderLayout.EAST);
		
		// Each warning row is the warning icon, a 10 pixel gap and a localized message.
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
		// Glue at both ends vertically centres whichever rows are visible within the 60 pixel
		// strip.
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
	 * Lays out 18 captioned grid items in five rows, separated by 5 pixel gaps across and 10 pixel
	 * gaps down. Each item wraps a horizontal box holding the left and right box of one position,
	 * and since only one of the two is visible, each item shows a single pair of values.
	 */
	private JPanel createTargetJointPanel() {
		JPanel targetPanel = new JPanel();
		targetPanel.setLayout(new BoxLayout(targetPanel, BoxLayout.Y_AXIS));
		Box firstBox = Box.createHorizontalBox();
		Box secondBox = Box.createHorizontalBox();
		Box thirdBox = Box.createHorizontalBox();
		Box fourthBox = Box.createHorizontalBox();
		Box fifthBox = Box.createHorizontalBox();

		// Positions 1 to 16 fill the first four rows, four per row, with captions looked up as
		// Joint_1 to Joint_16.
		firstBox.add(createGridItem(helper.getText("Joint_1"), createHorizontalBox(new Component[] {leftBox1, rightBox1})));
		firstBox.add(Box.createHorizontalStrut(5));
		firstBox.add(createGridItem(helper.getText("Joint_2"), createHorizontalBox(new Component[] {leftBox2, rightBox2})));
		firstBox.add(Box.createHorizontalStrut(5));
		firstBox.add(createGridItem(helper.getText("Joint_3"), createHorizontalBox(new Component[] {leftBox3, rightBox3})));
		firstBox.add(Box.createHorizontalStrut(5));
		firstBox.add(createGridItem(helper.getText("Joint_4"), createHorizontalBox(new Component[] {leftBox4, rightBox4})));
		
		secondBox.add(createGridItem(helper.getText("Joint_5"), createHorizontalBox(new Component[] {leftBox5, rightBox5})));
		secondBox.add(Box.createHorizontalStrut(5));
		secondBox.add(createGridItem(helper.getText("Joint_6"), createHorizontalBox(new Component[] {leftBox6, rightBox6})));
		secondBox.add(Box.createHorizontalStrut(5));
		secondBox.add(createGridItem(helper.getText("Joint_7"), createHorizontalBox(new Component[] {leftBox7, rightBox7})));
		secondBox.add(Box.createHorizontalStrut(5));
		secondBox.add(createGridItem(helper.getText("Joint_8"), createHorizontalBox(new Component[] {leftBox8, rightBox8})));

		thirdBox.add(createGridItem(helper.getText("Joint_9"), createHorizontalBox(new Component[] {leftBox9, rightBox9})));
		thirdBox.add(Box.createHorizontalStrut(5));
		thirdBox.add(createGridItem(helper.getText("Joint_10"), createHorizontalBox(new Component[] {leftBox10, rightBox10})));
		thirdBox.add(Box.createHorizontalStrut(5));
		thirdBox.add(createGridItem(helper.getText("Joint_11"), createHorizontalBox(new Component[] {leftBox11, rightBox11})));
		thirdBox.add(Box.createHorizontalStrut(5));
		thirdBox.add(createGridItem(helper.getText("Joint_12"), createHorizontalBox(new Component[] {leftBox12, rightBox12})));

		fourthBox.add(createGridItem(helper.getText("Joint_13"), createHorizontalBox(new Component[] {leftBox13, rightBox13})));
		fourthBox.add(Box.createHorizontalStrut(5));
		fourthBox.add(createGridItem(helper.getText("Joint_14"), createHorizontalBox(new Component[] {leftBox14, rightBox14})));
		fourthBox.add(Box.createHorizontalStrut(5));
		fourthBox.add(createGridItem(helper.getText("Joint_15"), createHorizontalBox(new Component[] {leftBox15, rightBox15})));
		fourthBox.add(Box.createHorizontalStrut(5));
		fourthBox.add(createGridItem(helper.getText("Joint_16"), createHorizontalBox(new Component[] {leftBox16, rightBox16})));
		
		// Positions 17 and 18 use Base captions but are wired exactly like the others, including
		// their KEY_TARGET_JOINT_17 and _18 keys.
		fifthBox.add(createGridItem(helper.getText("Base_1"), createHorizontalBox(new Component[] {leftBox17, rightBox17})));
		fifthBox.add(Box.createHorizontalStrut(5));
		fifthBox.add(createGridItem(helper.getText("Base_2"), createHorizontalBox(new Component[] {leftBox18, rightBox18})));
		
		targetPanel.add(firstBox);
		targetPanel.add(Box.createVerticalStrut(10));
		targetPanel.add(secondBox);
		targetPanel.add(Box.createVerticalStrut(10));
		targetPanel.add(thirdBox);
		targetPanel.add(Box.createVerticalStrut(10));
		targetPanel.add(fourthBox);
		targetPanel.add(Box.createVerticalStrut(10));
		targetPanel.add(fifthBox);
		return targetPanel;
	}

	/**
	 * Prepares every per-position component before the layout uses it. It sets grey line borders
	 * with 4 pixel side padding, keypad listeners bound to keys, label sizes, the hidden start
	 * state of the speed-mode boxes and the contents of all 36 boxes. buildUI runs it before
	 * createNorthPanel, so the grid receives boxes that are already filled and set to angle mode.
	 */
	private void initialUI(final ContributionProvider<DeltoProgramJointNodeContribution> provider) 
	{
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
		jointTf13.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		jointTf14.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		jointTf15.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		jointTf16.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		
		jointTf17.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		jointTf18.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));

		
		speedTf1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		speedTf2.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		speedTf3.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		speedTf4.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		speedTf5.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		speedTf6.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		speedTf7.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		speedTf8.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		speedTf9.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		speedTf10.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		speedTf11.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		speedTf12.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		speedTf13.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		speedTf14.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		speedTf15.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		speedTf16.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		
		speedTf17.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		speedTf18.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));

		
		speedAllTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		// Each angle field is bound to the key with its own number. The key is captured in the
		// listener, so a mismatch here would store one position's value under another position's
		// key.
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
		setDegreeTextField(jointTf13, provider, "KEY_TARGET_JOINT_13");
		setDegreeTextField(jointTf14, provider, "KEY_TARGET_JOINT_14");
		setDegreeTextField(jointTf15, provider, "KEY_TARGET_JOINT_15");
		setDegreeTextField(jointTf16, provider, "KEY_TARGET_JOINT_16");
		setDegreeTextField(jointTf17, provider, "KEY_TARGET_JOINT_17");
		setDegreeTextField(jointTf18, provider, "KEY_TARGET_JOINT_18");

		// Speed fields are bound the same way, one key per number.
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
		setSpeedTextField(speedTf13, provider, "KEY_TARGET_SPEED_13");
		setSpeedTextField(speedTf14, provider, "KEY_TARGET_SPEED_14");
		setSpeedTextField(speedTf15, provider, "KEY_TARGET_SPEED_15");
		setSpeedTextField(speedTf16, provider, "KEY_TARGET_SPEED_16");
		setSpeedTextField(speedTf17, provider, "KEY_TARGET_SPEED_17");
		setSpeedTextField(speedTf18, provider, "KEY_TARGET_SPEED_18");
		
		// Labels get the same 60 by 24 size as the fields, so swapping a field for a label keeps
		// every box the same width.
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
		setInitLabel(jointLb13);
		setInitLabel(jointLb14);
		setInitLabel(jointLb15);
		setInitLabel(jointLb16);
		setInitLabel(jointLb17);
		setInitLabel(jointLb18);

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
		setInitLabel(speedLb13);
		setInitLabel(speedLb14);
		setInitLabel(speedLb15);
		setInitLabel(speedLb16);

		setInitLabel(speedLb17);
		setInitLabel(speedLb18);

		
		// Start in angle mode to match isOn being false: the speed-mode boxes are hidden and the
		// angle-mode boxes stay visible.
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
		rightBox13.setVisible(false);
		rightBox14.setVisible(false);
		rightBox15.setVisible(false);
		rightBox16.setVisible(false);
		
		rightBox17.setVisible(false);
		rightBox18.setVisible(false);

		
		// Angle-mode pairs: an editable angle field beside a read-only speed label.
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
		setBox(leftBox13, jointTf13, speedLb13);
		setBox(leftBox14, jointTf14, speedLb14);
		setBox(leftBox15, jointTf15, speedLb15);
		setBox(leftBox16, jointTf16, speedLb16);
		
		setBox(leftBox17, jointTf17, speedLb17);
		setBox(leftBox18, jointTf18, speedLb18);

		
		// Speed-mode pairs: a read-only angle label beside an editable speed field. Each component
		// is added to exactly one box, since a Swing component can have only one parent.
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
		setBox(rightBox13, jointLb13, speedTf13);
		setBox(rightBox14, jointLb14, speedTf14);
		setBox(rightBox15, jointLb15, speedTf15);
		setBox(rightBox16, jointLb16, speedTf16);
		setBox(rightBox17, jointLb17, speedTf17);
		setBox(rightBox18, jointLb18, speedTf18);
		
	}

	/**
	 * Fills a box with the left value, a 10 pixel gap, a slash, a 10 pixel gap and the right
	 * value.
	 */
	private void setBox(Box box, Component left, Component right)
	{
		box.add(left);
		box.add(Box.createHorizontalStrut(10));
		box.add(new JLabel("/"));
		box.add(Box.createHorizontalStrut(10));
		box.add(right);
	}
	/**
	 * Sizes and centres an angle field and, on mouse press, opens a signed keypad limited to -180
	 * to 180. The key is fixed for each field at setup time.
	 */
	private void setDegreeTextField(final JTextField textField, 
			final ContributionProvider<DeltoProgramJointNodeContribution> provider, final String key) 
	{
		textField.setFont(new Font("Dejavu", Font.PLAIN, 12));
		textField.setHorizontalAlignment(JTextField.CENTER);
		setSize(textField, 60, 24);
		textField.addMouseListener(new MouseAdapter() 
		{
			@Override
			public void mousePressed(MouseEvent e) 
			{
				// The check keeps the keypad closed while setMode has disabled the field.
				if(textField.isEnabled()) {
					showKeyboardDoubleInput(provider.get(), textField, -180.0, 180.0, key);
				}
			}
		});
	}

	/**
	 * Same setup as for angles, but with an unsigned integer keypad limited to 0 to 30000 whose
	 * value is stored unscaled.
	 */
	private void setSpeedTextField(final JTextField textField, 
			final ContributionProvider<DeltoProgramJointNodeContribution> provider, final String key) 
	{
		textField.setFont(new Font("Dejavu", Font.PLAIN, 12));
		textField.setHorizontalAlignment(JTextField.CENTER);
		setSize(textField, 60, 24);
		textField.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) 
			{
				if(textField.isEnabled()) {
					showKeyboardIntegerInput(provider.get(), textField, 0, 30000, key);
				}
			}
		});
	}

	/**
	 * Centred 12 point plain labels pinned to 60 by 24.
	 */
	private void setInitLabel(JLabel label) {
		label.setFont(new Font("Dejavu", Font.PLAIN, 12));
		label.setHorizontalAlignment(JLabel.CENTER);
		label.setPreferredSize(new Dimension(60, 24));
		label.setMaximumSize(new Dimension(60, 24));
		label.setMinimumSize(new Dimension(60, 24));
	}

	/**
	 * Called with the node's panel. The order matters: initialUI prepares the shared boxes,
	 * createNorthPanel creates the switch and checkbox fields, and advancedPanel is assigned here
	 * so that later calls to setAdvancedVisible find it.
	 */
	@Override
	public void buildUI(javax.swing.JPanel panel,
			ContributionProvider<DeltoProgramJointNodeContribution> provider) {
		panel.setLayout(new BorderLayout());
		initialUI(provider);
		panel.add(createNorthPanel(provider), BorderLayout.NORTH);
		advancedPanel = createCenterPanel(provider);
		panel.add(advancedPanel, BorderLayout.CENTER);
		panel.add(createSouthPanel(provider), BorderLayout.SOUTH);
	}

	/**
	 * Applies isOn to the switch face, its caption, the bulk speed row and all 36 boxes. Left
	 * boxes always get the opposite of right boxes, so each position shows exactly one pair; with
	 * isOn true, every leftBoxN hides and every rightBoxN shows.
	 */
	public void setDegreeOrSpeed()
	{
		switchButton.setIcon(isOn ? icon_right : icon_left);
		switchInfo.setText(isOn ? info2 : info1);
		speedBox.setVisible(isOn);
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
		leftBox13.setVisible(!isOn);
		leftBox14.setVisible(!isOn);
		leftBox15.setVisible(!isOn);
		leftBox16.setVisible(!isOn);
		
		leftBox17.setVisible(!isOn);
		leftBox18.setVisible(!isOn);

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
		rightBox13.setVisible(isOn);
		rightBox14.setVisible(isOn);
		rightBox15.setVisible(isOn);
		rightBox16.setVisible(isOn);
		
		rightBox17.setVisible(isOn);
		rightBox18.setVisible(isOn);
	}
	/**
	 * Enables or locks all 36 angle and speed fields together: true disables them and makes them
	 * non-editable, false restores both. Labels, the bulk speed field and the buttons are left
	 * untouched.
	 */
	public void setMode(boolean isLoadMode)
	{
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
		jointTf13.setEnabled(!isLoadMode);
		jointTf14.setEnabled(!isLoadMode);
		jointTf15.setEnabled(!isLoadMode);
		jointTf16.setEnabled(!isLoadMode);
		
		jointTf17.setEnabled(!isLoadMode);
		jointTf18.setEnabled(!isLoadMode);

		
		// The fields are made non-editable as well as disabled, so neither typing nor the keypad
		// path, which checks isEnabled, can change a value.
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
		jointTf13.setEditable(!isLoadMode);
		jointTf14.setEditable(!isLoadMode);
		jointTf15.setEditable(!isLoadMode);
		jointTf16.setEditable(!isLoadMode);
		
		jointTf17.setEditable(!isLoadMode);
		jointTf18.setEditable(!isLoadMode);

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
		speedTf13.setEnabled(!isLoadMode);
		speedTf14.setEnabled(!isLoadMode);
		speedTf15.setEnabled(!isLoadMode);
		speedTf16.setEnabled(!isLoadMode);
		
		speedTf17.setEnabled(!isLoadMode);
		speedTf18.setEnabled(!isLoadMode);

		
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
		speedTf13.setEditable(!isLoadMode);
		speedTf14.setEditable(!isLoadMode);
		speedTf15.setEditable(!isLoadMode);
		speedTf16.setEditable(!isLoadMode);
		
		speedTf17.setEditable(!isLoadMode);
		speedTf18.setEditable(!isLoadMode);
	}
	/**
	 * Both the checkbox state and the panel visibility are set. Through the checkbox's item
	 * listener this also passes KEY_BOOLEAN_ADVANCED back when the selection changes; the
	 * setter stores it only if it differs from the stored value.
	 */
	public void setAdvancedVisible(boolean isVisible)
	{
		advancedCb.setSelected(isVisible);
		advancedPanel.setVisible(isVisible);
	}

	/**
	 * Copies the values into both the field and the label of each position, so the display agrees
	 * whichever mode is showing. Index i goes to number i + 1; for example, tJoint[16] fills
	 * jointTf17 and jointLb17. Both arrays need at least 18 entries, and angle strings must parse
	 * as doubles for the keypad to open on those fields.
	 */
	public void setTargetValue(String[] tJoint, String[] tSpeed)
	{
		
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
		jointTf13.setText(tJoint[12]);
		jointTf14.setText(tJoint[13]);
		jointTf15.setText(tJoint[14]);
		jointTf16.setText(tJoint[15]);
		
		jointTf17.setText(tJoint[16]);
		jointTf18.setText(tJoint[17]);

		// The label copies carry the same strings, so switching to speed mode shows the angles
		// unchanged.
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
		jointLb13.setText(tJoint[12]);
		jointLb14.setText(tJoint[13]);
		jointLb15.setText(tJoint[14]);
		jointLb16.setText(tJoint[15]);
		
		jointLb17.setText(tJoint[16]);
		jointLb18.setText(tJoint[17]);

		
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
		speedTf13.setText(tSpeed[12]);
		speedTf14.setText(tSpeed[13]);
		speedTf15.setText(tSpeed[14]);
		speedTf16.setText(tSpeed[15]);		
		
		speedTf17.setText(tSpeed[16]);
		speedTf18.setText(tSpeed[17]);

		speedLb1.setText(tSpeed[0]);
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
		speedLb13.setText(tSpeed[12]);
		speedLb14.setText(tSpeed[13]);
		speedLb15.setText(tSpeed[14]);
		speedLb16.setText(tSpeed[15]);
		
		speedLb17.setText(tSpeed[16]);
		speedLb18.setText(tSpeed[17]);
	}

	
	/**
	 * Opens a decimal keypad on the field, validated to [min, max]. On OK it stores the value
	 * under key as an integer and then refreshes the preview; the field text itself is not
	 * changed.
	 */
	private void showKeyboardDoubleInput(final DeltoProgramJointNodeContribution contribution, final JTextField input, 
			double min, double max, final String key) 
	{
		KeyboardNumberInput<Double> keyboard;
		// A non-negative minimum picks the unsigned keypad. The only caller passes -180, so angles
		// get the signed keypad.
		if(min >= 0.0) {
			keyboard = contribution.keyboardInputFactory.createPositiveDoubleKeypadInput();
		} else {
			keyboard = contribution.keyboardInputFactory.createDoubleKeypadInput();
		}
		keyboard.setErrorValidator(contribution.inputValidationFactory.createDoubleRangeValidator(min, max));
		// The keypad starts from the field's current text, so that text must parse as a double.
		// Within this class, setTargetValue is the only writer of angle field text.
		keyboard.setInitialValue(Double.parseDouble(input.getText()));
		keyboard.show(input, new KeyboardInputCallback<Double>() {
			@Override
			public void onOk(Double value)
			{ 
				// joint angles are stored as integers in tenths of a degree
				contribution.setIntegerValue(key, (int) (value * 10));
				// Runs after the store so the preview reflects the new value. The cast above drops
				// the fraction toward zero: 12.37 becomes 123 and -45.06 becomes -450.
				contribution.updatePreview();
			}
		});
	}

	/**
	 * Integer counterpart of the decimal keypad. It serves the speed fields, which have a key, and
	 * the save field, which has an empty key; the keypad range is [min, max].
	 */
	private void showKeyboardIntegerInput(final DeltoProgramJointNodeContribution contribution, final JTextField input, 
			int min, int max, final String key) 
	{
		KeyboardNumberInput<Integer> keyboard;
		// Callers in this class pass a minimum of 0 or 1, so they get the unsigned keypad; the
		// signed branch is for negative minimums.
		if(min >= 0) {
			keyboard = contribution.keyboardInputFactory.createPositiveIntegerKeypadInput();
		} else
		{
			keyboard = contribution.keyboardInputFactory.createIntegerKeypadInput();
		}
		keyboard.setErrorValidator(contribution.inputValidationFactory.createIntegerRangeValidator(min, max));
		// Unlike the decimal version, an empty field opens the keypad with no starting value
		// instead of being parsed. Text that is not empty must still parse as an int.
		String tmp = input.getText(); 
		if(!tmp.isEmpty()) {
			keyboard.setInitialValue(Integer.parseInt(tmp));
		}
		keyboard.show(input, new KeyboardInputCallback<Integer>() {
			@Override
			public void onOk(Integer value)
			{
				// an empty key means the value is only shown in the field, not stored
				if(!key.isEmpty()) {
					contribution.setIntegerValue(key, value);
				} else
				{
					input.setText(Integer.toString(value));
				}
				// Runs in both branches, including the save field path where nothing was stored.
				contribution.updatePreview();
			}
		});
	}
	
	

}
