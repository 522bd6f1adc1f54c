/*
 * Builds the Swing screen of a program node that loads a recipe by number, and passes each user
 * action to the node's contribution, which it fetches from the provider inside every listener.
 * buildUI first creates the shared controls in initialUI. It then lays out a top area with the
 * recipe-type radio buttons and the recipe-number field, an east column with a hidden advanced
 * panel for composing blends, saving them and writing EEPROM, and a south strip with a test button
 * and two hidden warnings. Number fields open the platform integer keypad through
 * showKeyboardIntegerInput, which either stores the typed value under a data-model key or writes
 * it back into the field.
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

public class DeltoProgramLoadNodeView implements SwingProgramNodeView<DeltoProgramLoadNodeContribution> {
	/**
	 * Public so code holding the view can read or set it; nothing in this class touches it.
	 */
	public boolean isOn = false;
	/**
	 * Loaded from the classpath when the view is constructed and shared by both warning rows in
	 * the south panel.
	 */
	final ImageIcon icon_warning = new ImageIcon(getClass().getResource("/icons/warning.png"));
	
	/**
	 * Recipe-type choices. Their listeners store 0, 1 and 3 under KEY_INTEGER_TYPE, matching the
	 * suffixes of the load keys used by the index field.
	 */
	public JRadioButton rb1;
	public JRadioButton rb2;
	public JRadioButton rb4;
	
	public JCheckBox graspCb;
	
	public JTextField indexTf;
	public JLabel blendInfoLb;
	public JLabel blendLb;
	
	public JTextField poseTf;
	public JTextField gainTf;
	public JTextField waitTf;
	public JButton clearBt;
	public JButton addBt;
	public JTextField saveTf;
	public JButton saveBt;
	
	private JPanel advancedPanel;
	private JCheckBox advancedCb;
	
	/**
	 * Hidden when built. Visibility is switched only through these public fields.
	 */
	public Box warningBox;
	public Box warningBox2;
	
	private LocalizationHelper helper;

	public int itemCount = 0;
	
	
	public DeltoProgramLoadNodeView() {
		helper = new LocalizationHelper(Locale.getDefault());
	}
	
	/**
	 * Stacks a small bold caption, left-aligned by trailing glue, four pixels above the given
	 * component, and returns the column for the caller to place.
	 */
	public Box createGridItem(String tag, Component component) {
		Box item = Box.createVerticalBox();
		
		JLabel tagLb = new JLabel(tag);
		tagLb.setFont(new Font("Dejavu",Font.BOLD,10));
		
		Box tagBox = Box.createHorizontalBox();
		tagBox.add(Box.createHorizontalStrut(4));
		tagBox.add(tagLb);
		tagBox.add(Box.createHorizontalGlue());
		
		item.add(tagBox);
		item.add(Box.createVerticalStrut(4));
		
		item.add(component);
		
		return item;
	}
	
	private Box createHorizontalBox(final Component[] components) {
		final Box box = Box.createHorizontalBox();
		for (Component component : components) {
			box.add(component);
		}

		return box;
	}

	/**
	 * Every JComponent child is set to LEFT_ALIGNMENT because BoxLayout offsets children whose X
	 * alignments differ. Non-JComponent children are added as they are.
	 */
	private Box createVerticalBox(final Component[] components) {
		final Box box = Box.createVerticalBox();
		box.setAlignmentY(Box.TOP_ALIGNMENT);

		for (Component component : components) {
			if (component instanceof JComponent) {
				final JComponent jComponent = (JComponent) component;
				jComponent.setAlignmentX(Box.LEFT_ALIGNMENT);
			}
			box.add(component);
		}
		return box;
	}

	
	/**
	 * Builds the advanced panel with two groups side by side in a left-aligned flow: blend
	 * composing and saving, then EEPROM write. The blend fields and buttons are created here and
	 * assigned to public fields, so this must run before anything else reads them.
	 */
	private JPanel createCenterPanel(final ContributionProvider<DeltoProgramLoadNodeContribution> provider) {
		final JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(new EmptyBorder(5, 5, 5, 5));
		
		JPanel borderPanel = new JPanel(new BorderLayout());
		borderPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		panel.add(borderPanel,BorderLayout.CENTER);
		
		JPanel flowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10,10));
		borderPanel.add(flowPanel,BorderLayout.CENTER);
		
		final JLabel saveLb = new JLabel(helper.getText("SAVE_BLEND"));
		saveLb.setFont(new Font("Dejavu",Font.BOLD,12));
		
		// The localized text is a format string, and its placeholder receives "<br>".
		final JLabel saveInfoLb = new JLabel(String.format(helper.getText("SAVE_RECIPE_INFO"),"<br>"));
		saveInfoLb.setFont(new Font("Dejavu",Font.ITALIC,10));
		saveInfoLb.setForeground(Color.red);
		
		addBt = new JButton("ADD");
		addBt.setFocusPainted(false);
		addBt.setFont(new Font("Dejavu",Font.BOLD,11));
		
		setSize(addBt,135,30);
		addBt.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// The three fields must hold integer text. They start as "1", "1" and "100", and
				// the keypad writes back only integers, so clicking ADD with the defaults sends 1,
				// 1 and 100.
				int poseNum = Integer.parseInt(poseTf.getText());
				int gainNum = Integer.parseInt(gainTf.getText());
				int waitNum = Integer.parseInt(waitTf.getText());
				
				provider.get().onAddClick(poseNum, gainNum, waitNum);
			}
		});
		
		clearBt = new JButton("CLEAR");
		clearBt.setFocusPainted(false);
		clearBt.setFont(new Font("Dejavu",Font.BOLD,11));
		setSize(clearBt,135,30);
		clearBt.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				provider.get().onClearClick();
			}
		});
		
		// The default values shown before the user opens a keypad.
		poseTf = new JTextField("1");
		gainTf = new JTextField("1");
		waitTf = new JTextField("100");
		
		saveTf = new JTextField();
		

		setSize(poseTf,60,30);
		setSize(gainTf,60,30);
		setSize(waitTf,60,30);
		setSize(saveTf,60,30);
		
		poseTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),BorderFactory.createEmptyBorder(0,4,0,4)));
		gainTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),BorderFactory.createEmptyBorder(0,4,0,4)));
		waitTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),BorderFactory.createEmptyBorder(0,4,0,4)));
		saveTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),BorderFactory.createEmptyBorder(0,4,0,4)));
		
		poseTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// A locked field opens no keypad, so turning editability off also blocks keypad
				// input.
				if(!poseTf.isEditable()) {
					return;
				}
				// The empty key makes the keypad write the chosen value into this field rather
				// than into the data model. ADD then reads it from there.
				showKeyboardIntegerInput(provider.get(), poseTf, 1, 100, "");
			}
		});
		gainTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if(!gainTf.isEditable()) {
					return;
				}
				showKeyboardIntegerInput(provider.get(), gainTf, 1, 20, "");
			}
		});
		waitTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if(!waitTf.isEditable()) {
					return;
				}
				// The wait time accepts 1 to 30000. Since min is not negative, the positive-only
				// keypad is used.
				showKeyboardIntegerInput(provider.get(), waitTf, 1, 30000, "");
			}
		});
		saveTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if(!saveTf.isEditable()) {
					return;
				}
				showKeyboardIntegerInput(provider.get(), saveTf, 1, 10, "");
			}
		});
		saveBt = new JButton("SAVE");
		saveBt.setFocusPainted(false);
		saveBt.setFont(new Font("Dejavu",Font.BOLD,11));
		
		saveBt.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Passes the field itself rather than its value, so the contribution reads the
				// blend index text.
				provider.get().onSaveClick(saveTf);
			}
		});
		
		blendLb = new JLabel("Press [CLEAR] to initialze");
		
		// Every blend input, plus ADD and SAVE, starts disabled and not editable, matching the
		// label that asks for CLEAR first. CLEAR itself stays enabled.
		poseTf.setEnabled(false);
		poseTf.setEditable(false);
		gainTf.setEditable(false);
		gainTf.setEnabled(false);
		waitTf.setEditable(false);
		waitTf.setEnabled(false);
		addBt.setEnabled(false);
		
		saveTf.setEditable(false);
		saveTf.setEnabled(false);
		saveBt.setEnabled(false);
		
		// Each row pairs a label with its field, using glue between them so the fields line up on
		// the right edge of the column.
		Box saveBox = createVerticalBox(new Component[] {
			saveLb,
			Box.createVerticalStrut(2),
			createHorizontalBox(new Component[] {
				blendLb,
				Box.createHorizontalGlue()
			}),
			Box.createVerticalStrut(2),
			createHorizontalBox(new Component[] {
				new JLabel("Blend Pose Recipe Number:"),
				Box.createHorizontalGlue(),
				poseTf
			}),
			Box.createVerticalStrut(2),
			createHorizontalBox(new Component[] {
				new JLabel("Blend Gain Recipe Number:"),
				Box.createHorizontalGlue(),
				gainTf
			}),
			Box.createVerticalStrut(2),
			createHorizontalBox(new Component[] {
				new JLabel("Blend Wait Time:"),
				Box.createHorizontalGlue(),
				waitTf
			}),
			Box.createVerticalStrut(2),
			createHorizontalBox(new Component[] {
					clearBt,
					Box.createHorizontalStrut(10),
					addBt
			}),
			Box.createVerticalStrut(2),
			createHorizontalBox(new Component[] {
				new JLabel("Blend Index:"),
				Box.createHorizontalGlue(),
				saveTf,
				Box.createHorizontalGlue(),
				saveBt
			}),
			
			saveInfoLb
		});
		
		flowPanel.add(saveBox);
		
		final JLabel eepromLb = new JLabel(helper.getText("EEPROM_Write"));
		eepromLb.setFont(new Font("Dejavu",Font.BOLD,12));
		
		final JLabel eepromInfoLb = new JLabel(helper.getText("EEPROM_INFO_BLEND"));
		eepromInfoLb.setFont(new Font("Dejavu",Font.ITALIC,10));
		eepromInfoLb.setForeground(Color.red);
		
		JButton eepromBt = new JButton(helper.getText("WRITE"));
		eepromBt.setFocusPainted(false);
		eepromBt.setFont(new Font("Dejavu",Font.BOLD,11));
		
		eepromBt.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				provider.get().onWriteClick();
			}
		});
		
		setSize(eepromBt,100,30);
		
		Box eepromBox = createVerticalBox(new Component[] {
			eepromLb,
			Box.createVerticalStrut(2),
			createHorizontalBox(new Component[] {
				eepromBt,
				Box.createHorizontalGlue()
			}),
			Box.createVerticalStrut(2),
			eepromInfoLb,
		});
		
		flowPanel.add(eepromBox);
		
		return panel;
	}
	
	/**
	 * A fixed 710 by 60 strip. The test button sits on the right, centred vertically by glue above
	 * and below it, and the two warning rows fill the centre.
	 */
	private JPanel createSouthPanel(final ContributionProvider<DeltoProgramLoadNodeContribution> provider) {
		final JPanel panel = new JPanel(new BorderLayout());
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
		final JLabel contactLb = new JLabel(helper.getText("ToolbarWarning"));
		warningBox.add(contactLb);
		warningBox.setVisible(false);
		
		warningBox2 = Box.createHorizontalBox();
		warningBox2.add(new JLabel(icon_warning));
		warningBox2.add(Box.createHorizontalStrut(10));
		final JLabel connectLb = new JLabel(helper.getText("WARNING_TEACH_MODE"));
		warningBox2.add(connectLb);
		warningBox2.setVisible(false);
		
		final Box infoBox = Box.createVerticalBox();
		
		infoBox.add(Box.createVerticalGlue());

		infoBox.add(warningBox);
		infoBox.add(warningBox2);
		
		infoBox.add(Box.createVerticalGlue());
		
		panel.add(infoBox, BorderLayout.CENTER);
		
		return panel;
	}
	
	/**
	 * Only creates the controls and wires their listeners; it adds nothing to any container. The
	 * layout methods place them afterwards, so this must be called first.
	 */
	private void initialUI(final ContributionProvider<DeltoProgramLoadNodeContribution> provider) {
		rb1 = new JRadioButton(helper.getText("Recipe_Pose"));
		rb2 = new JRadioButton(helper.getText("Recipe_Gain"));
		rb4 = new JRadioButton(helper.getText("Recipe_Blend"));
		// The group allows at most one selected button. Initially none is selected, so the index
		// field falls through to the blend range until the user picks a type.
		final ButtonGroup group = new ButtonGroup();
		group.add(rb1);
		group.add(rb2);
		group.add(rb4);
		
		rb1.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				provider.get().setIntegerValue("KEY_INTEGER_TYPE", 0);
			}
		});
		
		rb2.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				provider.get().setIntegerValue("KEY_INTEGER_TYPE", 1);
			}
		});
		
		rb4.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				provider.get().setIntegerValue("KEY_INTEGER_TYPE", 3);
			}
		});
		
		indexTf = new JTextField();
		indexTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),BorderFactory.createEmptyBorder(0,4,0,4)));
		setSize(indexTf,100,32);
		indexTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Each recipe type has its own valid range and storage key. For example, with rb2
				// selected the keypad accepts 1 to 20 and stores under KEY_INTEGER_LOAD_1. With
				// rb4 selected, or with nothing selected, it accepts 0 to 10.
				if(rb1.isSelected()) {
					showKeyboardIntegerInput(provider.get(), indexTf, 1, 100, "KEY_INTEGER_LOAD_0");
				}else if(rb2.isSelected()) {
					showKeyboardIntegerInput(provider.get(), indexTf, 1, 20, "KEY_INTEGER_LOAD_1");
				}else {
					showKeyboardIntegerInput(provider.get(), indexTf, 0, 10, "KEY_INTEGER_LOAD_3");
				}
			}
		});
		
		graspCb = new JCheckBox("Send Grasp Signal");
		graspCb.setFont(new Font("Dejavu",Font.PLAIN,14));
		graspCb.setFocusPainted(false);
		graspCb.addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Maps SELECTED to true and DESELECTED to false, so the stored flag follows the
				// box.
				provider.get().setBooleanValue("KEY_BOOLEAN_GRASP", (e.getStateChange() == ItemEvent.SELECTED ? true:false));
			}
		});
		
		blendInfoLb = new JLabel(helper.getText("BLEND_ZERO_INFO"));
		blendInfoLb.setFont(new Font("Dejavu",Font.PLAIN,12));
		blendInfoLb.setForeground(Color.DARK_GRAY);
		
		advancedCb = new JCheckBox(helper.getText("Advanced_Setting"));
		advancedCb.setFont(new Font("Dejavu",Font.BOLD,12));
		advancedCb.setFocusPainted(false);
		advancedCb.addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Only stores the flag. The advanced panel is shown or hidden through
				// setAdvancedVisible, not by this listener.
				provider.get().setBooleanValue("KEY_BOOLEAN_ADVANCED", (e.getStateChange() == ItemEvent.SELECTED ? true:false));
			}
		});
		
	}

	/**
	 * initialUI must run first, because createTopPanel and the east column add the components it
	 * creates.
	 */
	public void buildUI(JPanel panel, final ContributionProvider<DeltoProgramLoadNodeContribution> provider) {

		// Resets the host panel to BorderLayout so the NORTH, EAST and SOUTH placements below
		// apply.
		panel.setLayout(new BorderLayout()); 
		
		initialUI(provider);

		
		panel.add(createTopPanel(),BorderLayout.NORTH);
		
		
		
		advancedPanel = createCenterPanel(provider);
		// Starts hidden. setAdvancedVisible reveals it later.
		advancedPanel.setVisible(false); //for advanced setting
		
		// Fixing the size keeps the vertical box in the east column from stretching the panel to
		// fill the height.
		setSize(advancedPanel,320,340);
		
		panel.add(createVerticalBox(new Component[] {
				createHorizontalBox(new Component[] {
					Box.createHorizontalGlue(),
					advancedCb
				}),
				panel.add(Box.createVerticalStrut(10)),
				advancedPanel,
				Box.createVerticalGlue()
		}),BorderLayout.EAST);
		
		panel.add(createSouthPanel(provider), BorderLayout.SOUTH);
	}
	
	
	/**
	 * Stacks the radio row, the recipe-number row with the grasp box and blend hint, and the
	 * advanced checkbox row, with ten-pixel struts between them.
	 */
	private JPanel createTopPanel() {
		final JPanel panel = new JPanel();
		
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		panel.add(createHorizontalBox(new Component[] {
				rb1,
				Box.createHorizontalStrut(10),
				rb2,
				Box.createHorizontalStrut(10),
				rb4,
				Box.createHorizontalGlue()
		}));
		
		panel.add(Box.createVerticalStrut(10));
		
		panel.add(createHorizontalBox(new Component[] {
				new JLabel("Load Recipe Number: "),
				indexTf,
				Box.createHorizontalStrut(20),
				graspCb,
				blendInfoLb,
				Box.createHorizontalGlue()
		}));
		panel.add(Box.createVerticalStrut(10));
		panel.add(createHorizontalBox(new Component[] {
				Box.createHorizontalGlue(),
				advancedCb	
		}));
		panel.add(Box.createVerticalStrut(10));
	
		return panel;
	}
	
	/**
	 * Setting preferred, minimum and maximum to the same size stops box layouts from stretching or
	 * shrinking the component.
	 */
	private void setSize(Component component, int width, int height) {
		component.setPreferredSize(new Dimension(width, height));
		component.setMaximumSize(new Dimension(width, height));
		component.setMinimumSize(new Dimension(width, height));
	}
	/**
	 * setSelected fires the checkbox item listener when the state actually changes, so this call
	 * also stores KEY_BOOLEAN_ADVANCED through the contribution.
	 */
	public void setAdvancedVisible(boolean isVisible) {
		advancedCb.setSelected(isVisible);
		advancedPanel.setVisible(isVisible);
	}
	
	/**
	 * Seeds the decimal keypad from the field text and falls back to 1.0 when the text does not
	 * parse, empty text included. The contribution supplies both the keypad and the callback for
	 * the key.
	 */
	private void showKeyboardGainInput(final DeltoProgramLoadNodeContribution contribution, final JTextField input, final String key) {
		KeyboardNumberInput<Double> keyboard = contribution.getKeyboardGainInput();
		
		try {
			keyboard.setInitialValue(Double.parseDouble(input.getText()));
		}catch (NumberFormatException e) {
			keyboard.setInitialValue(1.0);
		}
		
		keyboard.show(input, contribution.getCallbackForGainInput(key));
	}
	
	/**
	 * Seeds the step keypad from the field, or with 1 if the text is not an integer. On OK it
	 * stores the value under the key and refreshes the preview.
	 */
	private void showKeyboardStepInput(final DeltoProgramLoadNodeContribution contribution, final JTextField input, final String key) {
		KeyboardNumberInput<Integer> keyboard = contribution.getKeyboardStepInput();
		
		try {
			keyboard.setInitialValue(Integer.parseInt(input.getText()));
		}catch (NumberFormatException e) {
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
	 * A null or empty key sends the chosen value back to the field as text. Any other key stores
	 * the value in the contribution and updates the preview.
	 */
	private void showKeyboardSlotInput(final DeltoProgramLoadNodeContribution contribution, final JTextField inputTf, final String key) {
		KeyboardNumberInput<Integer> keyboard = contribution.getKeyboardSlotInput();
		
		try {
			keyboard.setInitialValue(Integer.parseInt(inputTf.getText()));
		}catch (NumberFormatException e) {
			keyboard.setInitialValue(1);
		}
		
		if(key == null || key.isEmpty()) {
			keyboard.show(inputTf, new KeyboardInputCallback<Integer>() {
			    @Override
			    public void onOk(Integer value) {
			    	inputTf.setText(Integer.toString(value));
			    }
			});
		}else {
			keyboard.show(inputTf, new KeyboardInputCallback<Integer>() {
			    @Override
			    public void onOk(Integer value) {
			    	contribution.setIntegerValue(key, value);
			    	contribution.updatePreview();
			    }
			});
		}
	}
	/**
	 * min decides the keypad. For example, min 0 or 1 picks the positive-only keypad, and a
	 * negative min picks the signed one. Either way the range validator rejects values outside min
	 * to max.
	 */
	private void showKeyboardIntegerInput(final DeltoProgramLoadNodeContribution contribution, final JTextField input, final int min, final int max, final String key) {
		KeyboardNumberInput<Integer> keyboard;
		
		if(min >= 0) {
			keyboard = contribution.keyboardInputFactory.createPositiveIntegerKeypadInput();
		}else {
			keyboard = contribution.keyboardInputFactory.createIntegerKeypadInput();
		}
		keyboard.setErrorValidator(contribution.inputValidationFactory.createIntegerRangeValidator(min, max));
		String tmp = input.getText();
		// An empty field leaves the keypad without an initial value. Non-empty text is expected to
		// be an integer, because the fields it serves receive only keypad-written integers or
		// numeric defaults.
		if(!tmp.isEmpty()) {
			keyboard.setInitialValue(Integer.parseInt(tmp)); 
		}
		
		// An empty key writes the value back into the field instead of the data model
		keyboard.show(input, new KeyboardInputCallback<Integer>() {
		    @Override
		    public void onOk(Integer value) {
		    	if(!key.isEmpty()) {
		    		contribution.setIntegerValue(key, value);
		    	}else {
		    		input.setText(Integer.toString(value));
		    	}
		    	// The preview refreshes after both branches, including when only the field text
		    	// changed.
		    	contribution.updatePreview();
		    }
		});
	}
	
}
