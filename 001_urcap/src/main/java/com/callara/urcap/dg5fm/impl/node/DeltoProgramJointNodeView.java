/*
 * Builds the Swing editor for one program node: a five-by-four grid of 20 slots, each pairing an
 * angle entry (-180 to 180) with a speed entry (0 to 30000), with a switch that picks which of the
 * two is editable, an advanced area of load, teach, save and write buttons, and a test button.
 * Pressing a slot field opens the platform keypad, and the accepted value is written into the
 * contribution under KEY_TARGET_JOINT_n or KEY_TARGET_SPEED_n, with angles stored as whole tenths.
 * Buttons call contribution methods directly, and the slot fields and labels get their text only
 * from setTargetValue. buildUI has to run before setDegreeOrSpeed, setMode, setAdvancedVisible or
 * setTargetValue, because it creates the switch, the speed box, the checkbox and the center panel
 * that those methods touch.
 */
package com.callara.urcap.dg5fm.impl.node;

import com.callara.urcap.dg5fm.impl.LocalizationHelper;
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
 * The platform calls buildUI with a panel and a provider. Each listener calls provider.get() when
 * its event fires, so each event reaches whatever contribution the provider returns at that
 * moment, not one captured when the panel was built.
 */
public class DeltoProgramJointNodeView implements SwingProgramNodeView<DeltoProgramJointNodeContribution> {

	/**
	 * Picks which half of each slot is on screen. False shows the left boxes (angle field, speed
	 * label); true shows the right boxes (angle label, speed field) and the apply-to-all speed
	 * box. Within this class only setDegreeOrSpeed reads it, so it must run after any change for
	 * the screen to follow.
	 */
	public boolean isOn = false;
	/**
	 * Switch images: icon_left is shown while isOn is false and icon_right while it is true. Each
	 * view instance loads its own copies from the classpath.
	 */
	final ImageIcon icon_left = new ImageIcon(getClass().getResource("/icons/switch_left.png"));
	final ImageIcon icon_right = new ImageIcon(getClass().getResource("/icons/switch_right.png"));
	/**
	 * Drawn at the start of both warning rows built in createSouthPanel.
	 */
	final ImageIcon icon_warning = new ImageIcon(getClass().getResource("/icons/warning.png"));

	/**
	 * Switch captions read in the constructor; info1 goes with isOn false and info2 with isOn
	 * true.
	 */
	private String info1;
	private String info2;
	/**
	 * Created in createNorthPanel and updated by setDegreeOrSpeed, so both stay null until buildUI
	 * has run.
	 */
	private JButton switchButton;
	private JLabel switchInfo;

	/**
	 * Left half of slot n. initialUI fills it with jointTfN, a "/" and speedLbN, and it is visible
	 * while isOn is false. Each box has one parent, the grid item built in createTargetJointPanel,
	 * and adding it to another container would take it out of the grid.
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
	private Box leftBox19 = Box.createHorizontalBox();
	private Box leftBox20 = Box.createHorizontalBox();

	/**
	 * Right half of slot n. initialUI fills it with jointLbN, a "/" and speedTfN and hides it, so
	 * it shows only after setDegreeOrSpeed runs with isOn true.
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
	private Box rightBox19 = Box.createHorizontalBox();
	private Box rightBox20 = Box.createHorizontalBox();

	/**
	 * Editable angles for slots 1 to 20. Pressing one opens a decimal keypad bounded to -180..180
	 * and stores the result under KEY_TARGET_JOINT_n.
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
	private JTextField jointTf19 = new JTextField();
	private JTextField jointTf20 = new JTextField();

	/**
	 * Read-only copies of the angle text, shown in the right half while speeds are edited;
	 * setTargetValue gives them the same strings as jointTf1 to jointTf20.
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
	private JLabel jointLb19 = new JLabel();
	private JLabel jointLb20 = new JLabel();

	/**
	 * Editable speeds for slots 1 to 20. Pressing one opens a positive integer keypad bounded to
	 * 0..30000 and stores the result under KEY_TARGET_SPEED_n.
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
	private JTextField speedTf19 = new JTextField();
	private JTextField speedTf20 = new JTextField();
	/**
	 * Sets one speed for all 20 slots at once. It sits in speedBox, so it is on screen only while
	 * isOn is true.
	 */
	private JTextField speedAllTf = new JTextField();

	/**
	 * Holds the apply-to-all caption and speedAllTf. It is created hidden in createNorthPanel and
	 * shown by setDegreeOrSpeed when isOn is true.
	 */
	private Box speedBox;

	/**
	 * Read-only copies of the speed text, shown in the left half next to the editable angle
	 * fields.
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
	private JLabel speedLb19 = new JLabel();
	private JLabel speedLb20 = new JLabel();


	/**
	 * The panel returned by createCenterPanel, kept so setAdvancedVisible can hide or show the
	 * load, teach, save and write controls as one group.
	 */
	private JPanel advancedPanel;
	/**
	 * Mirrors KEY_BOOLEAN_ADVANCED: its listener writes the selection into the contribution, and
	 * setAdvancedVisible sets it from outside.
	 */
	private JCheckBox advancedCb;

	private JTextField loadTf;

	/**
	 * Warning rows and status label for the south panel. They start hidden and are public, and
	 * this class never shows them or sets taskLb's text itself.
	 */
	public Box warningBox;
	public Box warningBox2;
    public JLabel taskLb;



	/**
	 * Captions are resolved with the JVM default locale as it stands when the view is constructed.
	 */
	private LocalizationHelper helper = new LocalizationHelper(Locale.getDefault());

	/**
	 * Field initializers run before this body, so helper already exists here. Only the switch
	 * captions are fetched now; every other caption is fetched while buildUI builds the panels.
	 */
	public DeltoProgramJointNodeView(){
		this.info1 = helper.getText("SWITCH_INFO1");
		this.info2 = helper.getText("SWITCH_INFO2");
	}

	/**
	 * Stacks a bold 10-point caption above the given component, with a 4-pixel gap, and returns
	 * the stack. createTargetJointPanel uses it for each of the 20 slot headings.
	 */
	public Box createGridItem(String str, Component c) {
		final Box item = Box.createVerticalBox();

		JLabel nameLb = new JLabel(str);
		// "Dejavu" is looked up as a font family name; if no such family is installed, Java
		// substitutes its default Dialog font and keeps the size and style.
		nameLb.setFont(new Font("Dejavu", Font.BOLD, 10));

		Box nameBox = Box.createHorizontalBox();
		nameBox.add(Box.createHorizontalStrut(10));
		nameBox.add(nameLb);
		nameBox.add(Box.createHorizontalGlue());

		// A one-cell GridLayout stretches the label across the item's full width, and the label's
		// centered alignment then puts the text in the middle above the slot's boxes.
		JPanel panel = new JPanel(new GridLayout(1,1));
		nameLb.setHorizontalAlignment(JLabel.CENTER);
		panel.add(nameLb);

		item.add(panel);
		item.add(Box.createVerticalStrut(4));
		item.add(c);

		return item;
	}

	/**
	 * Pins the preferred, minimum and maximum size to the same x by y, so BoxLayout containers
	 * neither stretch nor shrink the component. For example, setSize(button, 135, 30) keeps that
	 * button exactly 135 by 30 pixels.
	 */
	private void setSize(Component c, int x, int y){
		c.setPreferredSize(new Dimension(x, y));
		c.setMaximumSize(new Dimension(x, y));
		c.setMinimumSize(new Dimension(x, y));
	}

	/**
	 * Adds the components left to right in array order, so any struts and glue in the array become
	 * gaps between their neighbours.
	 */
	private Box createHorizontalBox(Component[] contents) {
		final Box box = Box.createHorizontalBox();

		for (final Component content : contents) {
			box.add(content);
		}

		return box;
	}

	/**
	 * Stacks the components top to bottom in array order; the center panel's sections use it.
	 */
	private Box createVerticalBox(Component[] contents) {
		final Box box = Box.createVerticalBox();
		box.setAlignmentY(Component.TOP_ALIGNMENT);
		for (final Component content : contents) {
			// BoxLayout shifts children whose alignmentX values differ. Every JComponent,
			// including struts and nested boxes, is therefore set to left alignment, which keeps a
			// section's caption, button row and note flush with its left edge.
			if (content instanceof JComponent) {
				((JComponent) content).setAlignmentX(Component.LEFT_ALIGNMENT);
			}
			box.add(content);
		}

		return box;
	}

	/**
	 * Builds the top area: the 20-slot grid, a 10-pixel gap, then one row holding the angle/speed
	 * switch with its caption, the hidden apply-to-all box and the advanced-settings checkbox.
	 */
	private JPanel createNorthPanel(final ContributionProvider<DeltoProgramJointNodeContribution> provider) {
		final JPanel northPanel = new JPanel();
		northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.Y_AXIS));

		//target joint
		northPanel.add(createTargetJointPanel());


		northPanel.add(Box.createVerticalStrut(10));
		advancedCb = new JCheckBox(helper.getText("Advanced_Setting"));
		advancedCb.setFont(new Font("Dejavu", Font.BOLD, 12));
		advancedCb.setFocusPainted(false);
		// Fires on every change of the checkbox, whether from a tap or from setAdvancedVisible,
		// and stores true only for SELECTED. It does not show or hide advancedPanel; within this
		// class only setAdvancedVisible does that.
		advancedCb.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				provider.get().setBooleanValue("KEY_BOOLEAN_ADVANCED", e.getStateChange() == ItemEvent.SELECTED);
			}
		});

		// The switch is an icon-only button fixed at 50 by 30, and its caption is a label fixed at
		// 180 by 30, so swapping info1 for info2 does not move the rest of the row.
		switchButton = new JButton(icon_left);
		setSize(switchButton, 50,30);
		switchInfo = new JLabel(info1);
		setSize(switchInfo, 180,30);
		switchInfo.setFont(new Font("Dejavu", Font.ITALIC, 12));

		// With no border, no fill and no focus ring, only the switch image is drawn.
		switchButton.setBorderPainted(false);
		switchButton.setContentAreaFilled(false);
		switchButton.setFocusPainted(false);
		// Each press inverts isOn and redraws at once. The choice is held only in this view and is
		// not written to the contribution.
		switchButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				isOn = !isOn;
				setDegreeOrSpeed();
			}
		});
		// 10-pixel lead, then the switch, a 4-pixel gap and the caption.
		Box b = Box.createHorizontalBox();
		b.add(Box.createHorizontalStrut(10));
		b.add(switchButton);
		b.add(Box.createHorizontalStrut(4));
		b.add(switchInfo);

		speedAllTf.setFont(new Font("Dejavu", Font.PLAIN, 12));
		speedAllTf.setHorizontalAlignment(JTextField.CENTER);
		setSize(speedAllTf, 60, 24);
		// Each press builds a new positive integer keypad with no initial value, whatever the
		// field shows.
		speedAllTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				KeyboardNumberInput<Integer> input =
						provider.get().keyboardInputFactory.createPositiveIntegerKeypadInput();
				// Uses the same 0..30000 bounds as the per-slot speed fields.
				input.setErrorValidator(provider.get().inputValidationFactory.createIntegerRangeValidator(0, 30000));
				input.show(speedAllTf, new KeyboardInputCallback<Integer>() {
					@Override
					public void onOk(Integer value) {
						// The one value is written under KEY_TARGET_SPEED_1 through
						// KEY_TARGET_SPEED_20; for example, 500 sets all 20 speeds to 500. The
						// field's own text is not set here.
						for (int i = 1; i <= 20; i++) {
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
        // Starts hidden to match the initial isOn of false.
        speedBox.setVisible(false);



		// Horizontal glue between speedBox and the checkbox takes all spare width, so the checkbox
		// stays at the right edge whether or not speedBox is visible.
		northPanel.add(createHorizontalBox(new Component[]{b, speedBox, Box.createHorizontalGlue(), advancedCb}));

		return northPanel;
	}



	/**
	 * Builds the advanced area: a gray-bordered panel whose FlowLayout holds four sections, headed
	 * LOAD_JOINT, TEACH_MODE, SAVE_RECIPE and EEPROM_Write. createVerticalBox stacks each section
	 * as a caption, a row of controls and a smaller note.
	 */
	private JPanel createCenterPanel(final ContributionProvider<DeltoProgramJointNodeContribution> provider){
		final JPanel centerPanel = new JPanel(new BorderLayout());
		// The 5-pixel empty border keeps the gray line away from the panel edges.
		centerPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		final JPanel bp = new JPanel(new BorderLayout());
		bp.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		centerPanel.add(bp, BorderLayout.CENTER);


		// FlowLayout places the sections left to right with 10-pixel gaps and starts a new row
		// when the next section does not fit, so the number of sections per row depends on the
		// panel width.
		final JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
		bp.add(p, BorderLayout.CENTER);

		//Load joint
		JButton getTBt = new JButton(helper.getText("TARGET"));
		getTBt.setFocusPainted(false);
		getTBt.setFont(new Font("Dejavu", Font.BOLD, 11));
		setSize(getTBt, 135, 30);
		// Delegates to onGetTargetClick; this listener changes nothing in the view itself.
		getTBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				provider.get().onGetTargetClick();
			}
		});

		JButton getCBt = new JButton(helper.getText("REAL_TIME"));
		getCBt.setFocusPainted(false);
		getCBt.setFont(new Font("Dejavu", Font.BOLD, 11));
		setSize(getCBt, 135, 30);
		// Same pattern for the REAL_TIME button, which calls onGetCurrentClick.
		getCBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				provider.get().onGetCurrentClick();
			}
		});

		JLabel loadLb = new JLabel(helper.getText("LOAD_JOINT"));
		loadLb.setFont(new Font("Dejavu", Font.BOLD, 12));

		JLabel loadLb2 = new JLabel(helper.getText("LOAD_JOINT_INFO"));
		loadLb2.setFont(new Font("Dejavu", Font.ITALIC, 10));
		loadLb2.setForeground(Color.GRAY);


		// Caption, then the two 135-pixel buttons 10 pixels apart, then the gray note, with
		// 2-pixel gaps between them.
		p.add(createVerticalBox(new Component[]{loadLb,
				Box.createVerticalStrut(2),
				createHorizontalBox(new Component[]{getTBt, Box.createHorizontalStrut(10), getCBt}),
				Box.createVerticalStrut(2),
				loadLb2}));


		//Teaching Mode
		JButton enableBt = new JButton(helper.getText("ACTIVATE"));
		enableBt.setFocusPainted(false);
		enableBt.setFont(new Font("Dejavu", Font.BOLD, 11));
		setSize(enableBt, 135, 30);
		// ACTIVATE and DEACTIVATE call setActiveTeachingMode with true and false; the view keeps
		// no record of which was pressed.
		enableBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				provider.get().setActiveTeachingMode(true);
			}
		});


		JButton disableBt = new JButton(helper.getText("DEACTIVATE"));
		disableBt.setFocusPainted(false);
		disableBt.setFont(new Font("Dejavu", Font.BOLD, 11));
		setSize(disableBt, 135, 30);
		disableBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				provider.get().setActiveTeachingMode(false);
			}
		});

		JLabel teachLb = new JLabel((helper.getText("TEACH_MODE")));
		teachLb.setFont(new Font("Dejavu", Font.BOLD, 12));

		JLabel teachLb2 = new JLabel(helper.getText("TEACH_MODE_INFO"));
		teachLb2.setFont(new Font("Dejavu", Font.ITALIC, 10));
		teachLb2.setForeground(Color.GRAY);

		p.add(createVerticalBox(new Component[]{teachLb,
				Box.createVerticalStrut(2),
				createHorizontalBox(new Component[]{enableBt, Box.createHorizontalStrut(10), disableBt}),
				Box.createVerticalStrut(2),
				teachLb2}));

		//Save recipe
		JLabel saveLb = new JLabel((helper.getText("SAVE_RECIPE")));
		saveLb.setFont(new Font("Dejavu", Font.BOLD, 12));

		// The localized SAVE_RECIPE_INFO text is used as a format pattern with "<br>" as its only
		// argument, so a placeholder in that text is replaced by that string.
		JLabel saveLb2 = new JLabel(String.format(helper.getText("SAVE_RECIPE_INFO"),"<br>"));
		saveLb2.setFont(new Font("Dejavu", Font.ITALIC, 10));
		saveLb2.setForeground(Color.RED);

		// Holds the recipe number entered on the keypad; onSaveClick receives the field itself,
		// not a parsed number.
		final JTextField saveTf = new JTextField();
		saveTf.setHorizontalAlignment(JTextField.CENTER);
		saveTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		setSize(saveTf, 60, 30);
		// The empty key makes showKeyboardIntegerInput put the accepted value, 1 to 100, into this
		// field instead of storing it in the contribution.
		saveTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showKeyboardIntegerInput(provider.get(), saveTf, 1,100, "");
			}
		});

		JButton saveTBt = new JButton(helper.getText("TARGET"));
		saveTBt.setFocusPainted(false);
		saveTBt.setFont(new Font("Dejavu", Font.BOLD, 11));
		setSize(saveTBt, 100, 30);
		saveTBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Both save buttons pass the same field; the second argument is 0 for TARGET and 1
				// for CURRENT, and the contribution decides what each means.
				provider.get().onSaveClick(saveTf,0);
			}
		});

		JButton saveCBt = new JButton(helper.getText("CURRENT"));
		saveCBt.setFocusPainted(false);
		saveCBt.setFont(new Font("Dejavu", Font.BOLD, 11));
		setSize(saveCBt, 100, 30);
		saveCBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				provider.get().onSaveClick(saveTf,1);
			}
		});

		p.add(createVerticalBox(new Component[]{saveLb,
				Box.createVerticalStrut(2),
				createHorizontalBox(new Component[]{saveTf, Box.createHorizontalStrut(10), saveTBt, Box.createHorizontalStrut(10), saveCBt}),
				Box.createVerticalStrut(2),
				saveLb2}));
		/*  EEPROM  */
		JLabel eepromLb = new JLabel((helper.getText("EEPROM_Write")));
		eepromLb.setFont(new Font("Dejavu", Font.BOLD, 12));

		JLabel eepromLb2 = new JLabel(helper.getText("EEPROM_INFO"));
		eepromLb2.setFont(new Font("Dejavu", Font.ITALIC, 10));
		eepromLb2.setForeground(Color.RED);

		JButton writeBt = new JButton(helper.getText("WRITE"));
		writeBt.setFocusPainted(false);
		writeBt.setFont(new Font("Dejavu", Font.BOLD, 11));
		// Calls onWriteClick with no arguments, so none of the view's state travels with it.
		writeBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				provider.get().onWriteClick();
			}
		});
		setSize(writeBt, 100, 30);


		// Glue after the single button leaves it at its fixed width on the left of the row.
		p.add(createVerticalBox(new Component[]{eepromLb,
				Box.createVerticalStrut(2),
				createHorizontalBox(new Component[]{writeBt, Box.createHorizontalGlue()}),
				Box.createVerticalStrut(2),
				eepromLb2}));

		return centerPanel;
	}


	/**
	 * Builds the bottom strip, fixed at 710 by 60, with the status rows in the center taking the
	 * spare width and the TEST button on the right.
	 */
	private JPanel createSouthPanel(final ContributionProvider<DeltoProgramJointNodeContribution> provider) {

		final JPanel southPanel = new JPanel(new BorderLayout()); //for info & button
		// Preferred, maximum and minimum are all set to the same size, as setSize does, so the
		// strip keeps its 60-pixel height in the SOUTH slot of the BorderLayout.
		southPanel.setPreferredSize(new Dimension(710, 60));
		southPanel.setMaximumSize(new Dimension(710, 60));
		southPanel.setMinimumSize(new Dimension(710, 60));

		//test button
		JButton testBt = new JButton(helper.getText("TEST"));
		testBt.setFocusPainted(false);
		testBt.setPreferredSize(new Dimension(120,40));
		testBt.setMaximumSize(new Dimension(120,40));
		testBt.setMinimumSize(new Dimension(120,40));
		// TEST calls onSetClick on the contribution.
		testBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				provider.get().onSetClick();
			}
		});

		// Glue above and below centers the 120 by 40 button vertically in the 60-pixel strip.
		Box southBox = Box.createVerticalBox();
		southBox.add(Box.createVerticalGlue());
		southBox.add(testBt);
		southBox.add(Box.createVerticalGlue());
		southPanel.add(southBox, BorderLayout.EAST);


		//warning & current condition
		warningBox = Box.createHorizontalBox();
		// Icon, a 10-pixel gap and the WARNING_INSTALLATION text; warningBox2 repeats this layout
		// with WARNING_TEACH_MODE.
		warningBox.add(new JLabel(icon_warning));
		warningBox.add(Box.createHorizontalStrut(10));
		warningBox.add(new JLabel(helper.getText("WARNING_INSTALLATION")));
		warningBox.setVisible(false);

		warningBox2 =  Box.createHorizontalBox();
		warningBox2.add(new JLabel(icon_warning));
		warningBox2.add(Box.createHorizontalStrut(10));
		warningBox2.add(new JLabel(helper.getText("WARNING_TEACH_MODE")));
		warningBox2.setVisible(false);

		// The status label starts empty and hidden.
		taskLb = new JLabel();
		taskLb.setForeground(Color.DARK_GRAY);
		taskLb.setFont(new Font("Dejavu", Font.ITALIC , 14));
		taskLb.setVisible(false);

		// Glue above and below centers the two warning rows and the status label vertically in the
		// strip.
		Box southBox2 = Box.createVerticalBox();
		southBox2.add(Box.createVerticalGlue());
		southBox2.add(warningBox);
		southBox2.add(warningBox2);
		southBox2.add(taskLb);
		southBox2.add(Box.createVerticalGlue());
		southPanel.add(southBox2, BorderLayout.CENTER);




		return southPanel;
	}


	/**
	 * Places the 20 slots in five rows of four, Joint_1 to Joint_4 on the first row and Joint_17
	 * to Joint_20 on the last, with 5 pixels between slots and 10 between rows. Each slot is a
	 * captioned pair of leftBoxN and rightBoxN, and only one of the two is visible at a time.
	 */
	private JPanel createTargetJointPanel() {
		final JPanel jointPanel = new JPanel(); //for info & textfield
		jointPanel.setLayout(new BoxLayout(jointPanel, BoxLayout.Y_AXIS));

		Box box1 = Box.createHorizontalBox();
		Box box2 = Box.createHorizontalBox();
		Box box3 = Box.createHorizontalBox();
		Box box4 = Box.createHorizontalBox();
		Box box5 = Box.createHorizontalBox();

		// Slot n always pairs leftBoxN with rightBoxN, so the caption Joint_n, the box index and
		// the key suffix that initialUI binds are the same number.
		box1.add(createGridItem(helper.getText("Joint_1"), createHorizontalBox(new Component[]{leftBox1, rightBox1})));
		box1.add(Box.createHorizontalStrut(5));
		box1.add(createGridItem(helper.getText("Joint_2"), createHorizontalBox(new Component[]{leftBox2, rightBox2})));
		box1.add(Box.createHorizontalStrut(5));
		box1.add(createGridItem(helper.getText("Joint_3"), createHorizontalBox(new Component[]{leftBox3, rightBox3})));
		box1.add(Box.createHorizontalStrut(5));
		box1.add(createGridItem(helper.getText("Joint_4"), createHorizontalBox(new Component[]{leftBox4, rightBox4})));

		box2.add(createGridItem(helper.getText("Joint_5"), createHorizontalBox(new Component[]{leftBox5, rightBox5})));
		box2.add(Box.createHorizontalStrut(5));
		box2.add(createGridItem(helper.getText("Joint_6"), createHorizontalBox(new Component[]{leftBox6, rightBox6})));
		box2.add(Box.createHorizontalStrut(5));
		box2.add(createGridItem(helper.getText("Joint_7"), createHorizontalBox(new Component[]{leftBox7, rightBox7})));
		box2.add(Box.createHorizontalStrut(5));
		box2.add(createGridItem(helper.getText("Joint_8"), createHorizontalBox(new Component[]{leftBox8, rightBox8})));

		box3.add(createGridItem(helper.getText("Joint_9"), createHorizontalBox(new Component[]{leftBox9, rightBox9})));
		box3.add(Box.createHorizontalStrut(5));
		box3.add(createGridItem(helper.getText("Joint_10"), createHorizontalBox(new Component[]{leftBox10, rightBox10})));
		box3.add(Box.createHorizontalStrut(5));
		box3.add(createGridItem(helper.getText("Joint_11"), createHorizontalBox(new Component[]{leftBox11, rightBox11})));
		box3.add(Box.createHorizontalStrut(5));
		box3.add(createGridItem(helper.getText("Joint_12"), createHorizontalBox(new Component[]{leftBox12, rightBox12})));

		box4.add(createGridItem(helper.getText("Joint_13"), createHorizontalBox(new Component[]{leftBox13, rightBox13})));
		box4.add(Box.createHorizontalStrut(5));
		box4.add(createGridItem(helper.getText("Joint_14"), createHorizontalBox(new Component[]{leftBox14, rightBox14})));
		box4.add(Box.createHorizontalStrut(5));
		box4.add(createGridItem(helper.getText("Joint_15"), createHorizontalBox(new Component[]{leftBox15, rightBox15})));
		box4.add(Box.createHorizontalStrut(5));
		box4.add(createGridItem(helper.getText("Joint_16"), createHorizontalBox(new Component[]{leftBox16, rightBox16})));

		box5.add(createGridItem(helper.getText("Joint_17"), createHorizontalBox(new Component[]{leftBox17, rightBox17})));
		box5.add(Box.createHorizontalStrut(5));
		box5.add(createGridItem(helper.getText("Joint_18"), createHorizontalBox(new Component[]{leftBox18, rightBox18})));
		box5.add(Box.createHorizontalStrut(5));
		box5.add(createGridItem(helper.getText("Joint_19"), createHorizontalBox(new Component[]{leftBox19, rightBox19})));
		box5.add(Box.createHorizontalStrut(5));
		box5.add(createGridItem(helper.getText("Joint_20"), createHorizontalBox(new Component[]{leftBox20, rightBox20})));

		jointPanel.add(box1);
		jointPanel.add(Box.createVerticalStrut(10));

		jointPanel.add(box2);
		jointPanel.add(Box.createVerticalStrut(10));
		jointPanel.add(box3);
		jointPanel.add(Box.createVerticalStrut(10));
		jointPanel.add(box4);
		jointPanel.add(Box.createVerticalStrut(10));
		jointPanel.add(box5);


		return jointPanel;
	}


	/**
	 * Prepares the slot components before the panels are built. Every text field, speedAllTf
	 * included, gets a gray line border with 4-pixel inner padding; then the keypad listeners are
	 * bound to the 40 storage keys, the labels are sized, and the "/"-separated contents of all 40
	 * half-boxes are filled in. buildUI calls it once; a second call would attach a second
	 * listener to every field.
	 */
	private void initialUI(final ContributionProvider<DeltoProgramJointNodeContribution> provider){

		//Draw box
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
		jointTf19.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		jointTf20.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));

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
		speedTf19.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		speedTf20.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		speedAllTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));

		// Angle field n is bound to KEY_TARGET_JOINT_n, so slot 7's field writes
		// KEY_TARGET_JOINT_7.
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
		setDegreeTextField(jointTf19, provider, "KEY_TARGET_JOINT_19");
		setDegreeTextField(jointTf20, provider, "KEY_TARGET_JOINT_20");

		// Speed field n is bound to KEY_TARGET_SPEED_n, the same keys the apply-to-all loop
		// writes.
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
		setSpeedTextField(speedTf19, provider, "KEY_TARGET_SPEED_19");
		setSpeedTextField(speedTf20, provider, "KEY_TARGET_SPEED_20");

		// The labels get the same font, centering and fixed 60 by 24 size as the fields, so both
		// halves of a slot are the same width.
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
		setInitLabel(jointLb19);
		setInitLabel(jointLb20);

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
		setInitLabel(speedLb19);
		setInitLabel(speedLb20);

		//box visible off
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
		rightBox19.setVisible(false);
		rightBox20.setVisible(false);

		// Left halves read "angle field / speed label": the angle is edited and the speed only
		// shown.
		setBox(leftBox1,jointTf1, speedLb1);
		setBox(leftBox2,jointTf2, speedLb2);
		setBox(leftBox3,jointTf3, speedLb3);
		setBox(leftBox4,jointTf4, speedLb4);
		setBox(leftBox5,jointTf5, speedLb5);
		setBox(leftBox6,jointTf6, speedLb6);
		setBox(leftBox7,jointTf7, speedLb7);
		setBox(leftBox8,jointTf8, speedLb8);
		setBox(leftBox9,jointTf9, speedLb9);
		setBox(leftBox10,jointTf10, speedLb10);
		setBox(leftBox11,jointTf11, speedLb11);
		setBox(leftBox12,jointTf12, speedLb12);
		setBox(leftBox13,jointTf13, speedLb13);
		setBox(leftBox14,jointTf14, speedLb14);
		setBox(leftBox15,jointTf15, speedLb15);
		setBox(leftBox16,jointTf16, speedLb16);
		setBox(leftBox17,jointTf17, speedLb17);
		setBox(leftBox18,jointTf18, speedLb18);
		setBox(leftBox19,jointTf19, speedLb19);
		setBox(leftBox20,jointTf20, speedLb20);

		// Right halves read "angle label / speed field", the reverse, for editing speeds.
		setBox(rightBox1,jointLb1, speedTf1);
		setBox(rightBox2,jointLb2, speedTf2);
		setBox(rightBox3,jointLb3, speedTf3);
		setBox(rightBox4,jointLb4, speedTf4);
		setBox(rightBox5,jointLb5, speedTf5);
		setBox(rightBox6,jointLb6, speedTf6);
		setBox(rightBox7,jointLb7, speedTf7);
		setBox(rightBox8,jointLb8, speedTf8);
		setBox(rightBox9,jointLb9, speedTf9);
		setBox(rightBox10,jointLb10, speedTf10);
		setBox(rightBox11,jointLb11, speedTf11);
		setBox(rightBox12,jointLb12, speedTf12);
		setBox(rightBox13,jointLb13, speedTf13);
		setBox(rightBox14,jointLb14, speedTf14);
		setBox(rightBox15,jointLb15, speedTf15);
		setBox(rightBox16,jointLb16, speedTf16);
		setBox(rightBox17,jointLb17, speedTf17);
		setBox(rightBox18,jointLb18, speedTf18);
		setBox(rightBox19,jointLb19, speedTf19);
		setBox(rightBox20,jointLb20, speedTf20);



	}


	/**
	 * Appends c1, a 10-pixel gap, a new "/" label, another gap and c2. Each call makes its own "/"
	 * label, because one label cannot sit in two boxes.
	 */
	private void setBox(Box hb,Component c1, Component c2){
		hb.add(c1);
		hb.add(Box.createHorizontalStrut(10));
		hb.add(new JLabel("/"));
		hb.add(Box.createHorizontalStrut(10));
		hb.add(c2);
	}


	/**
	 * Styles an angle field and attaches a press listener that sends the accepted value to
	 * button_key. The keypad opens only while the field is enabled, which is how setMode(true)
	 * blocks entry.
	 */
	private void setDegreeTextField(final JTextField textField, final ContributionProvider<DeltoProgramJointNodeContribution> provider, final String button_key) {
		textField.setFont(new Font("Dejavu", Font.PLAIN, 12));
		textField.setHorizontalAlignment(JTextField.CENTER);
		setSize(textField, 60, 24);
		textField.addMouseListener(
				new MouseAdapter() {
					@Override
					public void mousePressed(MouseEvent e) {
						// A disabled field still receives mouse presses, so this check is what
						// keeps the keypad closed.
						if(textField.isEnabled()){
							showKeyboardDoubleInput(provider.get(), textField,-180.0,180.0, button_key);
						}
					}
				});
	}

	/**
	 * Speed counterpart of setDegreeTextField, using the integer keypad with bounds 0..30000.
	 */
	private void setSpeedTextField(final JTextField textField, final ContributionProvider<DeltoProgramJointNodeContribution> provider, final String button_key) {
		textField.setFont(new Font("Dejavu", Font.PLAIN, 12));
		textField.setHorizontalAlignment(JTextField.CENTER);
		setSize(textField, 60, 24);
		textField.addMouseListener(
				new MouseAdapter() {
					@Override
					public void mousePressed(MouseEvent e) {
						if(textField.isEnabled()){
							showKeyboardIntegerInput(provider.get(), textField,0,30000, button_key);
						}
					}
				});
	}

	/**
	 * JTextField.CENTER is the same SwingConstants value that JLabel accepts, so the label text is
	 * centered; the fixed size matches the text fields.
	 */
	private void setInitLabel(JLabel label){
		label.setFont(new Font("Dejavu", Font.PLAIN, 12));
		label.setHorizontalAlignment(JTextField.CENTER);
		label.setPreferredSize(new Dimension(60, 24));
		label.setMaximumSize(new Dimension(60, 24));
		label.setMinimumSize(new Dimension(60, 24));
	}




	/**
	 * initialUI runs first, so the slot components and their listeners exist before the grid
	 * places them. The north, center and south panels then fill the NORTH, CENTER and SOUTH
	 * regions.
	 */
	@Override
	public void buildUI(JPanel panel, ContributionProvider<DeltoProgramJointNodeContribution> provider) {
		panel.setLayout(new BorderLayout());

		initialUI(provider);

		panel.add(createNorthPanel(provider), BorderLayout.NORTH);
		// The checkbox starts unchecked while this panel starts visible; setAdvancedVisible brings
		// the two into step.
		advancedPanel = createCenterPanel(provider);
		panel.add(advancedPanel, BorderLayout.CENTER);
		panel.add(createSouthPanel(provider), BorderLayout.SOUTH);
	}



	/**
	 * Makes the screen match isOn: switch image and caption, the apply-to-all box, and all 40
	 * half-boxes, each left half shown exactly when its right half is hidden. For example, with
	 * isOn true slot 1 shows jointLb1 / speedTf1 and speedBox appears. Only visibility changes; no
	 * values are touched.
	 */
	public void setDegreeOrSpeed(){
		//set Icon
		switchButton.setIcon(isOn ? icon_right : icon_left);
		switchInfo.setText(isOn ? info2:info1);
		speedBox.setVisible(isOn);

		// Left halves hold the editable angles, so they show when isOn is false.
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
		leftBox19.setVisible(!isOn);
		leftBox20.setVisible(!isOn);

		// Right halves hold the editable speeds, so they show when isOn is true.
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
		rightBox19.setVisible(isOn);
		rightBox20.setVisible(isOn);

	}


	/**
	 * With true, all 40 slot fields are disabled and made read-only, and because the press
	 * listeners check isEnabled no keypad opens either; false restores both. The read-only labels
	 * are not changed.
	 */
	public void setMode(boolean isLoadMode) {


		// setEnabled greys the field and gates the keypad listener; setEditable separately blocks
		// typing into it.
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
		jointTf19.setEnabled(!isLoadMode);
		jointTf20.setEnabled(!isLoadMode);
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
		jointTf19.setEditable(!isLoadMode);
		jointTf20.setEditable(!isLoadMode);

		// The same two steps for the speed fields.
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
		speedTf19.setEnabled(!isLoadMode);
		speedTf20.setEnabled(!isLoadMode);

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
		speedTf19.setEditable(!isLoadMode);
		speedTf20.setEditable(!isLoadMode);

	}

	//change advanced visible
	public void setAdvancedVisible(boolean isVisible) {
		// A JCheckBox fires its item listener when setSelected changes its state, so this call
		// also passes KEY_BOOLEAN_ADVANCED back through the listener in createNorthPanel; the
		// setter ignores a value already stored. Nothing fires when the box already has that state.
		advancedCb.setSelected(isVisible);
		// The center panel follows the same flag as the checkbox.
		advancedPanel.setVisible(isVisible);
	}

	/**
	 * Copies the strings unchanged into both the field and the label of each slot, so the same
	 * values show whichever half is visible. Both arrays need at least 20 entries; a shorter one
	 * throws ArrayIndexOutOfBoundsException at its first missing index, after the earlier slots
	 * are already set, and extra entries are ignored.
	 */
	public void setTargetValue(String[] tJoint, String[] tSpeed) {

			// Array index i goes to slot i + 1: tJoint[0] to slot 1 and tJoint[19] to slot 20.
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
			jointTf19.setText(tJoint[18]);
			jointTf20.setText(tJoint[19]);

			// The angle strings are later read back by Double.parseDouble when a field is pressed,
			// so they need to be plain decimals such as "12.5".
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
			jointLb19.setText(tJoint[18]);
			jointLb20.setText(tJoint[19]);


			// Speeds go into the editable speed fields here and into the labels beside the angle
			// fields below.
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
			speedTf19.setText(tSpeed[18]);
			speedTf20.setText(tSpeed[19]);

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
			speedLb19.setText(tSpeed[18]);
			speedLb20.setText(tSpeed[19]);



	}

	/**
	 * Opens a decimal keypad for an angle field, bounded by min and max and starting from the
	 * field's current number. On OK it stores the value under key and calls updatePreview; the
	 * field text is not changed here.
	 */
	private void showKeyboardDoubleInput(final DeltoProgramJointNodeContribution contribution, final JTextField input, double min, double max, final String key) {
		KeyboardNumberInput<Double> input1;
		// setDegreeTextField passes a min of -180.0, so angles get the signed keypad; a min of 0
		// or more would pick the positive one.
		if (min >= 0) {
			input1 = contribution.keyboardInputFactory.createPositiveDoubleKeypadInput();
		} else {
			input1 = contribution.keyboardInputFactory.createDoubleKeypadInput();
		}
		// The validator checks the typed value against min..max, which is -180.0 to 180.0 for
		// angles.
		input1.setErrorValidator(contribution.inputValidationFactory.createDoubleRangeValidator(min, max));


		// The field must already hold a number; empty or non-numeric text throws
		// NumberFormatException before the keypad opens.
		input1.setInitialValue(Double.parseDouble(input.getText()));
		input1.show(input, new KeyboardInputCallback<Double>() {

			// The int cast drops the fraction toward zero, so only one decimal place survives:
			// 12.37 becomes 123.7 and then 123, and -12.37 becomes -123.
			@Override
			public void onOk(Double value) {
				// stored in tenths of a degree
				contribution.setIntegerValue(key,(int)(value*10));
				// Runs for every accepted angle, after the value has been stored.
				contribution.updatePreview();
			}
		});
	}

	/**
	 * Integer counterpart, used by the speed fields (0..30000) and the recipe field (1..100, empty
	 * key). Both of these callers pass a min of 0 or more, so they get the positive keypad.
	 */
	private void showKeyboardIntegerInput(final DeltoProgramJointNodeContribution contribution, final JTextField input, int min, int max, final String key){
		KeyboardNumberInput<Integer> input1;

		if (min >= 0) {
			input1 = contribution.keyboardInputFactory.createPositiveIntegerKeypadInput();
		} else {
			input1 = contribution.keyboardInputFactory.createIntegerKeypadInput();
		}
		input1.setErrorValidator(contribution.inputValidationFactory.createIntegerRangeValidator(min, max));


		// An empty field opens the keypad blank, because Integer.parseInt would throw on "". The
		// recipe field is empty until its first entry.
		String tmp = input.getText();
		if(!tmp.isEmpty()){
			input1.setInitialValue(Integer.parseInt(tmp));
		}

		input1.show(input, new KeyboardInputCallback<Integer>() {

			@Override
			public void onOk(Integer value) {
				// an empty key means the value is only shown in the field
				if (!key.isEmpty()) {
					contribution.setIntegerValue(key, value);
				} else {
					input.setText(Integer.toString(value));
				}
				// Runs in both branches, including the recipe case where nothing was stored in the
				// contribution.
				contribution.updatePreview();

			}
		});
	}

}
