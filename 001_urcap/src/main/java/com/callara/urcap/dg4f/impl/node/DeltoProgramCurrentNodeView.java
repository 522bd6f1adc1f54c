/*
 * Builds the Swing editor for a program node that sets eighteen current values and an activate
 * flag. Each control stores what the user enters by calling the contribution that the provider
 * returns at the moment of the event. The north section pairs two radio buttons that write
 * "KEY_BOOLEAN_ACTIVATE" and also wires a keypad to every text field. The west grid lays out those
 * eighteen fields under per-joint labels in mA. The south strip holds two warning rows, both
 * hidden at first, and a TEST button that calls onSetClick.
 */
package com.callara.urcap.dg4f.impl.node;

import com.callara.urcap.dg4f.impl.LocalizationHelper;
import com.ur.urcap.api.contribution.ContributionProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeView;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class DeltoProgramCurrentNodeView implements SwingProgramNodeView<DeltoProgramCurrentNodeContribution> {

	/**
	 * Loaded from the classpath once per view instance; both warning rows in createSouthPanel
	 * reuse this icon.
	 */
	final ImageIcon icon_warning = new ImageIcon(getClass().getResource("/icons/warning.png"));
	public boolean isOn = false;

	public JRadioButton rb1, rb2;
	/**
	 * Fields 01 to 16 are labelled Joint_1 to Joint_16 and fields 17 and 18 are labelled Base_1
	 * and Base_2; field NN is stored under "KEY_INTEGER_CURRENT_NN".
	 */
	public JTextField 	currentTf01, currentTf02, currentTf03, currentTf04, currentTf05,
						currentTf06, currentTf07, currentTf08, currentTf09, currentTf10,
						currentTf11, currentTf12, currentTf13, currentTf14, currentTf15,
						currentTf16, currentTf17, currentTf18;

	/**
	 * Holds the "ToolbarWarning" row, and warningBox2 holds the "WARNING_TEACH_MODE" row; both
	 * stay null until buildUI runs createSouthPanel.
	 */
	public Box warningBox;
	public Box warningBox2;
	private LocalizationHelper helper;
	public int itemCount = 0;


	/**
	 * The locale is read from the JVM default once here, so later changes to the default locale do
	 * not relabel this view; the text fields are created here so they already exist when buildUI
	 * wires and places them.
	 */
	public DeltoProgramCurrentNodeView(){
		Locale locale = Locale.getDefault();
		helper = new LocalizationHelper(locale);

		currentTf01   = new JTextField();
		currentTf02  = new JTextField();
		currentTf03    = new JTextField();
		currentTf04    = new JTextField();
		currentTf05   = new JTextField();
		currentTf06  = new JTextField();
		currentTf07   = new JTextField();
		currentTf08   = new JTextField();
		currentTf09   = new JTextField();
		currentTf10  = new JTextField();
		currentTf11  = new JTextField();
		currentTf12  = new JTextField();
		currentTf13  = new JTextField();
		currentTf14  = new JTextField();
		currentTf15  = new JTextField();
		currentTf16  = new JTextField();
		currentTf17  = new JTextField();
		currentTf18  = new JTextField();
	}

	/**
	 * Fixes the field at 80x32 and opens an integer keypad limited to -150..150 when the field is
	 * pressed. Because it reacts to a mouse press rather than an action event, a tap opens the
	 * keypad and typing does not.
	 */
	private void setTextField(final ContributionProvider<DeltoProgramCurrentNodeContribution> provider, final JTextField textField, final String key) {
		setSize(textField, 80, 32);
		textField.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// A disabled field ignores presses, so the keypad cannot change its value.
				if(textField.isEnabled()) {
					showKeyboard(provider.get(), textField, -150, 150, key);
				}
			}
		});
	}

	/**
	 * Stacks the label above the component with a 4 px gap between them.
	 */
	public Box createGridItem(String tag, Component component) {
		Box item = Box.createVerticalBox();

		JLabel tagLb = new JLabel(tag);
		tagLb.setFont(new Font("Dejavu", Font.BOLD, 10)); // Set font and size

		Box tagBox = Box.createHorizontalBox();
		tagBox.add(Box.createHorizontalStrut(10));
		tagBox.add(tagLb);
		tagBox.add(Box.createHorizontalGlue());


		// A 1x1 GridLayout stretches the label to the full cell width, so the left alignment
		// places its text at the left edge of the grid item.
		JPanel gridPanel = new JPanel(new GridLayout(1, 1)); // 1 row, 1 column
		tagLb.setHorizontalAlignment(SwingConstants.LEFT);
        gridPanel.add(tagLb);

        item.add(gridPanel);
		item.add(Box.createVerticalStrut(4));
		item.add(component);

		return item;
	}

	/**
	 * Adds the components left to right in array order with no spacing of its own; callers add
	 * struts and glue.
	 */
	private Box createHorizontalBox(Component[] components) {
		Box box = Box.createHorizontalBox();

		for (Component component : components) {
			box.add(component);
		}
	return box;
	}

	/**
	 * BoxLayout aligns children by their alignmentX, so giving each JComponent left alignment
	 * keeps the rows flush left instead of shifting by width.
	 */
	private Box createVerticalBox(Component[] components) {
		Box box = Box.createVerticalBox();
		box.setAlignmentY(Component.TOP_ALIGNMENT);

		for (Component component : components) {
			if (component instanceof JComponent) {
				((JComponent)component).setAlignmentX(Component.LEFT_ALIGNMENT);
			}
			box.add(component);
		}
	return box;
	}

	/**
	 * Besides building the header, this attaches the keypad listener to all eighteen text fields,
	 * so the fields only respond to presses once buildUI has called it.
	 */
	private Component createNorthBox(final ContributionProvider<DeltoProgramCurrentNodeContribution> provider) {
		JPanel topPanel = new JPanel(new BorderLayout());

		// Unlike the other labels, this text is a fixed English string and is not looked up
		// through helper.
		JLabel label = new JLabel("Set the gripper to current-based position control mode.");

		rb1      = new JRadioButton(helper.getText("Activate"));
        rb1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	provider.get().setBooleanValue("KEY_BOOLEAN_ACTIVATE", true);
            }
        });
        rb2      = new JRadioButton(helper.getText("Deactivate"));
        rb2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	provider.get().setBooleanValue("KEY_BOOLEAN_ACTIVATE", false);
            }
        });

        // The group makes the two choices exclusive; neither is selected here. Swing fires an
        // ActionEvent only on a user click, so calling setSelected from code does not write back
        // to the model.
        ButtonGroup bg = new ButtonGroup();
        bg.add(rb1);
        bg.add(rb2);

		setTextField(provider, currentTf01, "KEY_INTEGER_CURRENT_01");
		setTextField(provider, currentTf02, "KEY_INTEGER_CURRENT_02");
		setTextField(provider, currentTf03, "KEY_INTEGER_CURRENT_03");
		setTextField(provider, currentTf04, "KEY_INTEGER_CURRENT_04");
		setTextField(provider, currentTf05, "KEY_INTEGER_CURRENT_05");
		setTextField(provider, currentTf06, "KEY_INTEGER_CURRENT_06");
		setTextField(provider, currentTf07, "KEY_INTEGER_CURRENT_07");
		setTextField(provider, currentTf08, "KEY_INTEGER_CURRENT_08");
		setTextField(provider, currentTf09, "KEY_INTEGER_CURRENT_09");
		setTextField(provider, currentTf10, "KEY_INTEGER_CURRENT_10");

		setTextField(provider, currentTf11, "KEY_INTEGER_CURRENT_11");
		setTextField(provider, currentTf12, "KEY_INTEGER_CURRENT_12");
		setTextField(provider, currentTf13, "KEY_INTEGER_CURRENT_13");
		setTextField(provider, currentTf14, "KEY_INTEGER_CURRENT_14");
		setTextField(provider, currentTf15, "KEY_INTEGER_CURRENT_15");
		setTextField(provider, currentTf16, "KEY_INTEGER_CURRENT_16");

		setTextField(provider, currentTf17, "KEY_INTEGER_CURRENT_17");
		setTextField(provider, currentTf18, "KEY_INTEGER_CURRENT_18");

		// From top to bottom: the label row, a 30 px gap, the radio row, and a 10 px gap; the glue
		// in each row pushes its content to the left.
		Component[] components = new Component[] {
			createHorizontalBox(new Component[] {
				label,
				Box.createHorizontalGlue(),
			}),

			Box.createVerticalStrut(30),
			createHorizontalBox(new Component[] {rb1, Box.createHorizontalStrut(10), rb2, Box.createHorizontalGlue()}),
			Box.createVerticalStrut(10)

		};

		return createVerticalBox(components);

	}

	/**
	 * A 5x4 GridLayout has 20 cells, and the 18 items fill them row by row: four full rows, then
	 * Base_1, Base_2 and two empty cells. The grid sits at NORTH inside a BorderLayout wrapper so
	 * it keeps its preferred height when the WEST region is taller.
	 */
	private Component createWestComponent(final ContributionProvider<DeltoProgramCurrentNodeContribution> provider) {

		JPanel verticalPanel = new JPanel(new BorderLayout());


		JPanel panel = new JPanel(new GridLayout(5, 4, 16, 5)); // 5 rows, 4 columns, horizontal and vertical gaps
		panel.setBorder(new EmptyBorder(0, 20, 0, 0));

    	// The localized name is followed by " (mA)"; for example, a lookup that returns "J1" gives
    	// the label "J1 (mA)".
    	panel.add(createGridItem(String.format("%s (mA)", helper.getText("Joint_1")), currentTf01));
    	panel.add(createGridItem(String.format("%s (mA)", helper.getText("Joint_2")), currentTf02));
    	panel.add(createGridItem(String.format("%s (mA)", helper.getText("Joint_3")), currentTf03));
    	panel.add(createGridItem(String.format("%s (mA)", helper.getText("Joint_4")), currentTf04));
    	panel.add(createGridItem(String.format("%s (mA)", helper.getText("Joint_5")), currentTf05));
    	panel.add(createGridItem(String.format("%s (mA)", helper.getText("Joint_6")), currentTf06));
    	panel.add(createGridItem(String.format("%s (mA)", helper.getText("Joint_7")), currentTf07));
    	panel.add(createGridItem(String.format("%s (mA)", helper.getText("Joint_8")), currentTf08));
    	panel.add(createGridItem(String.format("%s (mA)", helper.getText("Joint_9")), currentTf09));
    	panel.add(createGridItem(String.format("%s (mA)", helper.getText("Joint_10")), currentTf10));
    	panel.add(createGridItem(String.format("%s (mA)", helper.getText("Joint_11")), currentTf11));
    	panel.add(createGridItem(String.format("%s (mA)", helper.getText("Joint_12")), currentTf12));
    	panel.add(createGridItem(String.format("%s (mA)", helper.getText("Joint_13")), currentTf13));
    	panel.add(createGridItem(String.format("%s (mA)", helper.getText("Joint_14")), currentTf14));
    	panel.add(createGridItem(String.format("%s (mA)", helper.getText("Joint_15")), currentTf15));
    	panel.add(createGridItem(String.format("%s (mA)", helper.getText("Joint_16")), currentTf16));
    	panel.add(createGridItem(String.format("%s (mA)", helper.getText("Base_1")), currentTf17));
    	panel.add(createGridItem(String.format("%s (mA)", helper.getText("Base_2")), currentTf18));

		verticalPanel.add(panel,  BorderLayout.NORTH);

    	return verticalPanel;
	}

	/**
	 * The strip is pinned at 710x60. The warning rows sit between vertical glue so they stay
	 * centred in the strip, and the 120x40 TEST button is centred the same way at EAST.
	 */
	private JPanel createSouthPanel(final ContributionProvider<DeltoProgramCurrentNodeContribution> provider) {

		JPanel panel = new JPanel(new BorderLayout());
		panel.setPreferredSize(new Dimension(710, 60));
		panel.setMaximumSize(new Dimension(710, 60));
		panel.setMinimumSize(new Dimension(710, 60));

		warningBox = Box.createHorizontalBox();
        warningBox.add(new JLabel(icon_warning));
        warningBox.add(Box.createHorizontalStrut(10));
        warningBox.add(new JLabel(helper.getText("ToolbarWarning")));
        // Both warning rows start hidden; nothing in this class shows them again.
        warningBox.setVisible(false);

        warningBox2 = Box.createHorizontalBox();
        warningBox2.add(new JLabel(icon_warning));
        warningBox2.add(Box.createHorizontalStrut(10));
        warningBox2.add(new JLabel(helper.getText("WARNING_TEACH_MODE")));
        warningBox2.setVisible(false);

        Box infoBox = Box.createVerticalBox();
        infoBox.add(Box.createVerticalGlue());
        infoBox.add(warningBox);
        infoBox.add(warningBox2);
        infoBox.add(Box.createVerticalGlue());

    	panel.add(infoBox, BorderLayout.CENTER);

    	final JButton testBt = new JButton(helper.getText("TEST"));
    	testBt.setFocusPainted(false);
    	testBt.setPreferredSize(new Dimension(120, 40));
		testBt.setMaximumSize(new Dimension(120, 40));
		testBt.setMinimumSize(new Dimension(120, 40));
    	testBt.addActionListener(new ActionListener() {
        	// The contribution is fetched at click time, so the click goes to whichever
        	// contribution the provider currently returns.
        	public void actionPerformed(ActionEvent e) { provider.get().onSetClick(); }
    	});

    	Box testBox = Box.createVerticalBox();
    	testBox.add(Box.createVerticalGlue());
    	testBox.add(testBt);
    	testBox.add(Box.createVerticalGlue());


		panel.add(testBox, BorderLayout.EAST);
		return panel;
	}

	/**
	 * Replaces the framework panel's layout with a BorderLayout and fills NORTH, WEST and SOUTH in
	 * that order; CENTER is left empty, so extra width stays blank.
	 */
	@Override
	public void buildUI(final JPanel panel,
						final ContributionProvider<DeltoProgramCurrentNodeContribution> provider) {
		panel.setLayout(new BorderLayout());

		panel.add(createNorthBox(provider), BorderLayout.NORTH);
		panel.add(createWestComponent(provider), BorderLayout.WEST);
		panel.add(createSouthPanel(provider), BorderLayout.SOUTH);
	}

	/**
	 * Setting the same size as preferred, minimum and maximum keeps the component fixed under
	 * layouts that honour those limits, such as the BoxLayout inside each grid item.
	 */
	private void setSize(final Component component, final int width, final int height) {
		component.setPreferredSize(new Dimension(width, height));
		component.setMaximumSize(new Dimension(width, height));
		component.setMinimumSize(new Dimension(width, height));
	}

	// Helper methods
	private void showKeyboard(final DeltoProgramCurrentNodeContribution contribution,
							  final JTextField input,
							  final int min,
							  final int max,
							  final String key ) {
		// The validator makes the keypad reject values outside [min, max]; setTextField passes
		// -150 and 150.
		final KeyboardNumberInput<Integer> keyboard = contribution.keyboardInputFactory.createIntegerKeypadInput();
		keyboard.setErrorValidator(contribution.inputValidationFactory.createIntegerRangeValidator(min, max));

		String tmp = input.getText();
		// An empty field opens the keypad without an initial value; any other text must parse as
		// an int, or parseInt throws NumberFormatException.
		if(!tmp.isEmpty()) {
			keyboard.setInitialValue(Integer.parseInt(tmp));
		}

		// The callback only stores the accepted value under the key; it does not change the
		// field's text.
		keyboard.show(input, new KeyboardInputCallback<Integer>() {
			@Override
			public void onOk(Integer value) {
				contribution.setIntegerValue(key, value);
			}
		});

	}

	/**
	 * Opens a positive-only decimal keypad. On OK it writes the value into the field, stores it as
	 * a double, and sets the matching boolean flag.
	 */
	private void showKeyboardDoubleInput(final DeltoProgramCurrentNodeContribution contribution,
			  							final JTextField input,
			  							final String key) {

		final KeyboardNumberInput<Double> keyboard = contribution.keyboardInputFactory.createPositiveDoubleKeypadInput();

		String tmp = input.getText();
		if(!tmp.isEmpty()) { keyboard.setInitialValue(Double.parseDouble(tmp)); }

		keyboard.show(input, new KeyboardInputCallback<Double>() {
			@Override
			public void onOk(Double value) {
				input.setText(value.toString());
				contribution.setDoubleValue(key, value);
				// Derives the flag key by swapping DOUBLE for BOOLEAN: "KEY_DOUBLE_PRE_TIME"
				// becomes "KEY_BOOLEAN_PRE_TIME", so entering a time also switches that option on.
				contribution.setBooleanValue(key.replace("DOUBLE", "BOOLEAN"), true);
			}
		});
	}
}
