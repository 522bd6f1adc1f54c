/*
 * Builds the Swing editor for a program node that loads a recipe of one of four kinds (pose, gain,
 * grasp, blend) and, in a hidden advanced panel, composes blend entries, saves them and writes to
 * EEPROM. Every user action is forwarded to the contribution fetched from the provider when the
 * event fires: radio buttons write KEY_INTEGER_TYPE, the check boxes write boolean keys, buttons
 * call the contribution's click handlers, and numeric fields open a range-checked keypad whose
 * result is stored under a key or written back into the field. buildUI is the entry point; it
 * creates the shared components through initialUI before the panel builders place them. Many
 * components are public fields so code outside this class can read and change them after the UI is
 * built.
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
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Holds no model state of its own; component fields are filled once by buildUI and stay null until
 * then.
 */
public class DeltoProgramLoadNodeView implements SwingProgramNodeView<DeltoProgramLoadNodeContribution> {
	public boolean isOn = false;
	/**
	 * Loaded from the classpath each time a view is constructed; the one icon instance is shared
	 * by both warning boxes.
	 */
	final ImageIcon icon_warning = new ImageIcon(getClass().getResource("/icons/warning.png"));

	/**
	 * The four radio buttons share one ButtonGroup, so at most one is selected; the selection sets
	 * KEY_INTEGER_TYPE to 0 to 3 and chooses the range and key used by indexTf's keypad.
	 */
	public JRadioButton	rb1, rb2, rb3, rb4;
	public JCheckBox	graspCb;
	public JTextField 	indexTf;
	public JLabel		blendInfoLb;

	public JLabel		blendLb;						// Show Current Blend
	public JTextField 	poseTf, gainTf, waitTf, saveTf;	// Input Blend
	public JButton		clearBt, addBt, saveBt;			// Add/Clear Blend, Save Blend
	private JPanel		advancedPanel;
	private JCheckBox	advancedCb;						// Advanced Setting

	/**
	 * Both warning boxes start hidden and nothing in this class shows them, so their visibility is
	 * left to code that holds the view.
	 */
	public Box warningBox;
	public Box warningBox2;

	private LocalizationHelper helper;

	public  int itemCount = 0;

	/**
	 * The locale is read once here, so every label built later uses the default locale at
	 * construction time.
	 */
	public DeltoProgramLoadNodeView() {
		helper = new LocalizationHelper(Locale.getDefault());
	}

	/**
	 * Stacks a small bold tag above the component; the leading 4 px strut and trailing glue keep
	 * the tag at the left edge.
	 */
	public Box createGridItem(String tag, Component component) {
		Box item = Box.createVerticalBox();

		JLabel tagLb = new JLabel(tag);   // Tag label
		tagLb.setFont(new Font("Dejavu", Font.BOLD, 10));
		Box tagBox = Box.createHorizontalBox();
		tagBox.add(Box.createHorizontalStrut(4));
		tagBox.add(tagLb);
		tagBox.add(Box.createHorizontalGlue());

		item.add(tagBox);
		item.add(Box.createVerticalStrut(4));
		item.add(component);

		return item;
	}

	/**
	 * Children are added in array order with no alignment changes, so spacing depends on the
	 * struts and glue passed in.
	 */
	private Box createHorizontalBox(Component[] components) {
		Box box = Box.createHorizontalBox();
		for (Component component: components) {
			box.add(component);
		}
		return box;
	}

	/**
	 * Setting alignmentX to 0 on each JComponent makes the vertical BoxLayout line them up on the
	 * left edge; alignmentY 0 top-aligns this box when it sits in a horizontal parent.
	 */
	private Box createVerticalBox(Component[] components) {
		Box box = Box.createVerticalBox();

		box.setAlignmentY(0.0f);
		for (Component component: components) {
			if (component instanceof JComponent) {
				((JComponent)component).setAlignmentX(0.0f);
			}
			box.add(component);
		}
		return box;
	}

	/**
	 * Builds the advanced panel: a blend composer (pose, gain and wait fields with CLEAR and ADD),
	 * a blend index field with SAVE, and an EEPROM write section. Only CLEAR and the EEPROM button
	 * start enabled; enabling the rest is left to code outside this method.
	 */
	private JPanel createCenterPanel(final ContributionProvider<DeltoProgramLoadNodeContribution> provider) {
        final JPanel centerPane = new JPanel(new BorderLayout());
		centerPane.setBorder(new EmptyBorder(5,5,5,5));

        JPanel pane = new JPanel(new BorderLayout());
        pane.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		centerPane.add(pane, BorderLayout.CENTER);

		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING, 10, 10 ));
		pane.add(panel, BorderLayout.CENTER);

		JLabel saveLb = new JLabel(helper.getText("SAVE_BLEND"));
		saveLb.setFont(new Font("Dejavu", Font.BOLD, 12));
		// Description - Tool Blend Save.
		JLabel saveInfoLb = new JLabel(String.format(helper.getText("SAVE_RECIPE_INFO"), "<br>"));
		saveInfoLb.setFont(new Font("Dejavu", Font.ITALIC, 10));
		saveInfoLb.setForeground(Color.RED);

		addBt = new JButton("ADD");
		addBt.setFocusPainted(false);
		addBt.setFont(new Font("Dejavu", Font.BOLD, 11));

		// setSize pins preferred, minimum and maximum size to the same value, so the box layouts
		// cannot stretch the button.
		setSize(addBt, 135, 30);

		addBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The keypads write only whole numbers into these fields, so parsing expects
				// digits; before any edit the defaults parse to pose 1, gain 1, wait 100.
				int poseNum, gainNum, waitNum;
				poseNum = Integer.parseInt(poseTf.getText());
				gainNum = Integer.parseInt(gainTf.getText());
				waitNum = Integer.parseInt(waitTf.getText());
				provider.get().onAddClick(poseNum, gainNum, waitNum);
			}
		});

		clearBt = new JButton("CLEAR");
		clearBt.setFocusPainted(false);
		clearBt.setFont(new Font("Dejavu", Font.BOLD, 11));

		setSize(clearBt, 135, 30);

		clearBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				provider.get().onClearClick();
			}
		});

		// The initial text also becomes the keypad's starting value, because
		// showKeyboardIntegerInput parses any non-empty field text.
		poseTf = new JTextField("1");
		gainTf = new JTextField("1");
		waitTf = new JTextField("100");

		// Left empty, so its keypad opens with no initial value.
		saveTf = new JTextField();

		setSize(poseTf, 60, 30);
		setSize(gainTf, 60, 30);
		setSize(waitTf, 60, 30);
		setSize(saveTf, 60, 30);

		poseTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		gainTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		waitTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		saveTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));

		// An empty key means the keypad result is written into this field only; ADD later reads it
		// back from the field.
		poseTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// hard-coded min/max values
				if (!poseTf.isEditable())	return;
				showKeyboardIntegerInput(provider.get(), poseTf, 1, 100, "");
			}
		});

		// Gain keypad accepts 1 to 20 and, with an empty key, only updates the field.
		gainTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (!gainTf.isEditable())	return;
				showKeyboardIntegerInput(provider.get(), gainTf, 1, 20, "");
			}
		});

		// Wait keypad accepts 1 to 30000.
		waitTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (!waitTf.isEditable())	return;
				showKeyboardIntegerInput(provider.get(), waitTf, 1, 30000, "");
			}
		});

		// Blend index keypad accepts 1 to 10; SAVE hands this field to the contribution.
		saveTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (!saveTf.isEditable())	return;
				showKeyboardIntegerInput(provider.get(), saveTf, 1, 10, "");
			}
		});

		saveBt = new JButton("SAVE");
		saveBt.setFocusPainted(false);
		saveBt.setFont(new Font("Dejavu", Font.BOLD, 11));

		saveBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The contribution receives the field itself rather than a parsed number, so it
				// reads the text and can also change it.
				provider.get().onSaveClick(saveTf);
			}
		});

		// Current blend status
		blendLb = new JLabel("Press [CLEAR] to initialze");

		// All blend inputs start disabled and not editable; the mouse listeners test isEditable,
		// so the keypads stay closed until something makes the fields editable again.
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

		// Save Blend Item
		Box saveBox = createVerticalBox(new Component[] {
			saveLb, Box.createVerticalStrut(2),
			createHorizontalBox(new Component[] {
				blendLb, Box.createHorizontalGlue()
			}),
			Box.createVerticalStrut(2),
			createHorizontalBox(new Component[] {
				new JLabel("Blend Pose Recipe Number:"), Box.createHorizontalGlue(), poseTf
			}),
			Box.createVerticalStrut(2),
			createHorizontalBox(new Component[] {
				new JLabel("Blend Gain Recipe Number:"), Box.createHorizontalGlue(), gainTf
			}),
			Box.createVerticalStrut(2),
			createHorizontalBox(new Component[] {
				new JLabel("Blend Wait Time:"), Box.createHorizontalGlue(), waitTf
			}),
			Box.createVerticalStrut(2),
			createHorizontalBox(new Component[] {
				clearBt, Box.createHorizontalStrut(10), addBt
			}),
			Box.createVerticalStrut(2),
			createHorizontalBox(new Component[] {
				new JLabel("Blend Index:"), Box.createHorizontalGlue(), saveTf, Box.createHorizontalGlue(), saveBt
			}),
			saveInfoLb
		});

		// The leading FlowLayout with 10 px gaps places the save box and the EEPROM box side by
		// side, wrapping when the panel is too narrow.
		panel.add(saveBox);

		// Save to EEPROM
		JLabel eepromLb = new JLabel(helper.getText("EEPROM_Write"));
		eepromLb.setFont(new Font("Dejavu", Font.BOLD, 12));
		// Description - EEPROM Blend Write
		JLabel eepromInfoLb = new JLabel(helper.getText("EEPROM_INFO_BLEND"));
		eepromInfoLb.setFont(new Font("Dejavu", Font.ITALIC, 10));
		eepromInfoLb.setForeground(Color.RED);

		// Kept local rather than in a field, so nothing in this class disables it after
		// construction.
		JButton eepromBt = new JButton(helper.getText("WRITE"));
		eepromBt.setFocusPainted(false);
		eepromBt.setFont(new Font("Dejavu", Font.BOLD, 11));

		eepromBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				provider.get().onWriteClick();
			}
		});

		setSize(eepromBt, 100, 30);

		Box eepromBox = createVerticalBox(new Component[] {
			eepromLb, Box.createVerticalStrut(2),
			createHorizontalBox(new Component[] {
				eepromBt, Box.createHorizontalGlue()
			}),
			Box.createVerticalStrut(2),
			eepromInfoLb
		});

		panel.add(eepromBox);

        return centerPane;
	}

	/**
	 * Fixes the south strip at 710 x 60 px, places the TEST button on its right and stacks the two
	 * hidden warnings in the centre.
	 */
	private JPanel createSouthPanel(final ContributionProvider<DeltoProgramLoadNodeContribution> provider) {
		JPanel southPane = new JPanel(new BorderLayout());
		southPane.setPreferredSize(new Dimension(710, 60));
		southPane.setMaximumSize(new Dimension(710, 60));
		southPane.setMinimumSize(new Dimension(710, 60));

		JButton testBt = new JButton(helper.getText("TEST"));
		testBt.setFocusPainted(false);
		testBt.setPreferredSize(new Dimension(120, 40));
		testBt.setMaximumSize(new Dimension(120, 40));
		testBt.setMinimumSize(new Dimension(120, 40));

		testBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// TEST calls onSetClick on whichever contribution the provider returns at click
				// time.
				provider.get().onSetClick();
			}
		});

		Box testBox = Box.createVerticalBox();
		testBox.add(Box.createVerticalGlue());
		testBox.add(testBt);
		testBox.add(Box.createVerticalGlue());

		southPane.add(testBox, BorderLayout.EAST);		// Set button to apply the UI items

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

        // Glue above and below centres the warnings vertically; when both are hidden the strip
        // shows only the TEST button.
        Box southPane2 = Box.createVerticalBox();
        southPane2.add(Box.createVerticalGlue());
        southPane2.add(warningBox);
        southPane2.add(warningBox2);
        southPane2.add(Box.createVerticalGlue());
        southPane.add(southPane2, BorderLayout.CENTER);

		return southPane;
	}

	/**
	 * Creates the components shared by the panel builders and wires their listeners, but adds none
	 * of them to a container; placing them is left to createTopPanel and createCenterPanel.
	 */
	private void initialUI(final ContributionProvider<DeltoProgramLoadNodeContribution> provider) {

		rb1 = new JRadioButton(helper.getText("Recipe_Pose"));      // Recipe Value - Pose 1
		rb2 = new JRadioButton(helper.getText("Recipe_Gain"));      // Recipe Value - Gain 2
		rb3 = new JRadioButton(helper.getText("Recipe_Grasp"));		// Recipe Value - Grasp 3
		rb4 = new JRadioButton(helper.getText("Recipe_Blend"));    // Recipe Value - Blend 4

		final ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(rb1);
		buttonGroup.add(rb2);
		buttonGroup.add(rb3);
		buttonGroup.add(rb4);

		// The radio buttons only store the type number; they do not change indexTf's text, so a
		// value typed for one kind stays visible after switching.
		rb1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				provider.get().setIntegerValue("KEY_INTEGER_TYPE", 0);	// Pose = 0
			}
        });

		rb2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				provider.get().setIntegerValue("KEY_INTEGER_TYPE", 1);	// Gain = 1
			}
        });

		rb3.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				provider.get().setIntegerValue("KEY_INTEGER_TYPE", 2);	// GRASP = 2
			}
        });

		rb4.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				provider.get().setIntegerValue("KEY_INTEGER_TYPE", 3);	// BLEND = 3
			}
        });

		indexTf = new JTextField();
		indexTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		setSize(indexTf, 100, 32);
		indexTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// The selected radio picks the range and key: pose 1 to 100 into
				// KEY_INTEGER_LOAD_0, gain 1 to 20 into LOAD_1, grasp 1 to 20 into LOAD_2. With no
				// radio selected the else branch runs, so an unset type edits the blend key with
				// range 0 to 10.
				if (rb1.isSelected()) {
					showKeyboardIntegerInput(provider.get(), indexTf, 1, 100, "KEY_INTEGER_LOAD_0");
				} else if (rb2.isSelected()) {
					showKeyboardIntegerInput(provider.get(), indexTf, 1, 20, "KEY_INTEGER_LOAD_1");
				} else if (rb3.isSelected()) {
					showKeyboardIntegerInput(provider.get(), indexTf, 1, 20, "KEY_INTEGER_LOAD_2");
				} else {
					showKeyboardIntegerInput(provider.get(), indexTf, 0, 10, "KEY_INTEGER_LOAD_3");
				}
			}
		});

		graspCb = new JCheckBox("Send Grasp Signal");
		graspCb.setFont(new Font("Dejavu", Font.PLAIN, 14));
		graspCb.setFocusPainted(false);

		graspCb.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// The ternary equals the comparison itself: selecting stores true, deselecting
				// stores false.
				provider.get().setBooleanValue("KEY_BOOLEAN_GRASP", e.getStateChange() == ItemEvent.SELECTED ? true : false);
			}
		});

		// Information of Recipe Index (Blend Recipe)
		blendInfoLb = new JLabel(helper.getText("BLEND_ZERO_INFO"));
		blendInfoLb.setFont(new Font("Dejavu", Font.PLAIN, 12));
		blendInfoLb.setForeground(java.awt.Color.DARK_GRAY);

		advancedCb = new JCheckBox(helper.getText("Advanced_Setting"));
		advancedCb.setFont(new Font("Dejavu", Font.BOLD, 12));
		advancedCb.setFocusPainted(false);

		advancedCb.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// This listener only stores KEY_BOOLEAN_ADVANCED; showing or hiding advancedPanel
				// happens in setAdvancedVisible.
				provider.get().setBooleanValue("KEY_BOOLEAN_ADVANCED", e.getStateChange() == ItemEvent.SELECTED ? true : false);
			}
		});
	}

	/**
	 * initialUI must run first, because createTopPanel and createCenterPanel place the components it
	 * creates.
	 */
	public void buildUI(final JPanel panel, final ContributionProvider<DeltoProgramLoadNodeContribution> provider) {

		// Main UI panel
		panel.setLayout(new BorderLayout());

		initialUI(provider);

		panel.add(createTopPanel(), BorderLayout.NORTH);

		// The advanced panel starts hidden, so only the top controls, the toggle and the south
		// strip show until setAdvancedVisible(true) is called.
		advancedPanel = createCenterPanel(provider);
		advancedPanel.setVisible(false);

		// Pinned to 320 x 340 px so the east column keeps its width whether or not the panel is
		// visible.
		setSize(advancedPanel, 320, 340);

		// A Swing component has only one parent. Adding advancedCb here moves it out of the north
		// box that createTopPanel built just before, so it ends up in this east column.
		panel.add(
			createVerticalBox(new Component[] {
				createHorizontalBox(new Component[] {
					Box.createHorizontalGlue(), advancedCb
				}),
				panel.add(Box.createVerticalStrut(10)),
				advancedPanel,
				Box.createVerticalGlue()
			}), BorderLayout.EAST
		);

		// Added last; BorderLayout gives the south strip its preferred 60 px height and the north
		// panel keeps its preferred height.
		panel.add(createSouthPanel(provider), BorderLayout.SOUTH);

	}

	/**
	 * Stacks three rows: the four type radios, then the recipe number field with the grasp check
	 * box and the blend note, then a right-aligned row for the advanced toggle. All rows are built
	 * from fields, so initialUI must already have run.
	 */
	private JPanel createTopPanel() {
		JPanel tmp = new JPanel();
		tmp.setLayout(new BoxLayout(tmp, BoxLayout.Y_AXIS));

		tmp.add(
			createHorizontalBox(new Component[] {
				// Radio Button of Mode
				rb1, Box.createHorizontalStrut(10),
				rb2, Box.createHorizontalStrut(10),
				rb3, Box.createHorizontalStrut(10),
				rb4,
				Box.createHorizontalGlue()
			})
		);

		tmp.add(Box.createVerticalStrut(10));

		tmp.add(
			createHorizontalBox(new Component[] {
				// Index loading, grasp signal
				new JLabel("Load Recipe Number: "),
				indexTf,
				Box.createHorizontalStrut(20),
				graspCb,
                blendInfoLb,
				Box.createHorizontalGlue()
			})
		);

		tmp.add(Box.createVerticalStrut(10));

		tmp.add(
			// Advanced setting toggle
			createHorizontalBox(new Component[] {
				Box.createHorizontalGlue(),
				advancedCb
			})
		);

		tmp.add(Box.createVerticalStrut(10));

		return tmp;
	}

	/**
	 * Setting all three sizes matters because BoxLayout honours minimum and maximum sizes; with
	 * only a preferred size the component could still grow or shrink.
	 */
	private void setSize(Component component, int width, int height) {
		component.setPreferredSize(new Dimension(width, height));
		component.setMinimumSize(new Dimension(width, height));
		component.setMaximumSize(new Dimension(width, height));
	}

	public void setAdvancedVisible(boolean isVisible) {
		// setSelected fires the item listener on advancedCb whenever the state changes, but
		// setBooleanValue records nothing when the state matches KEY_BOOLEAN_ADVANCED. Only the
		// panel's visibility is set directly.
		advancedCb.setSelected(isVisible);
		advancedPanel.setVisible(isVisible);
	}

	/**
	 * Seeds the gain keypad with the field's number, or 1.0 when the text is not a number, and
	 * lets the contribution supply the callback for the given key.
	 */
	private void showKeyboardGainInput(final DeltoProgramLoadNodeContribution provider, final JTextField targetField, final String key) {
		KeyboardNumberInput<Double> keyboardInput = provider.getKeyboardGainInput();
		try {
			keyboardInput.setInitialValue(Double.parseDouble(targetField.getText()));
		} catch (NumberFormatException e) {
			keyboardInput.setInitialValue(1.0);
		}
		keyboardInput.show(targetField, provider.getCallbackForGainInput(key));
	}

	/**
	 * Text that does not parse falls back to 1 as the starting value; on OK the value is stored
	 * under the key and the preview refreshed, while the field text is not set here.
	 */
	private void showKeyboardStepInput(final DeltoProgramLoadNodeContribution provider, final JTextField targetField, final String key) {
		KeyboardNumberInput<Integer> keyboardInput = provider.getKeyboardStepInput();
		try {
			keyboardInput.setInitialValue(Integer.parseInt(targetField.getText()));
		} catch (NumberFormatException e) {
			keyboardInput.setInitialValue(1);
		}
		keyboardInput.show(targetField, new KeyboardInputCallback<Integer>() {

			@Override
			public void onOk(Integer value) {
				provider.setIntegerValue(key, value);
				provider.updatePreview();
			}
		});
	}

	/**
	 * A null or empty key writes the result into the field only, without a preview refresh; any
	 * other key stores it in the model and refreshes the preview.
	 */
	private void showKeyboardSlotInput(final DeltoProgramLoadNodeContribution provider, final JTextField targetField, final String key) {
		KeyboardNumberInput<Integer> keyboardInput = provider.getKeyboardSlotInput();
		try {
			keyboardInput.setInitialValue(Integer.parseInt(targetField.getText()));
		} catch (NumberFormatException e) {
			keyboardInput.setInitialValue(1);
		}
		if(key != null && !key.isEmpty()) {
			keyboardInput.show(targetField, new KeyboardInputCallback<Integer>() {
				@Override
				public void onOk(Integer value) {
					provider.setIntegerValue(key, value);
					provider.updatePreview();
				}
			});
		} else {
			keyboardInput.show(targetField, new KeyboardInputCallback<Integer>() {
				@Override
				public void onOk(Integer value) {
					targetField.setText(Integer.toString(value));
				}
			});
		}
	}

	/**
	 * The keypad type follows min: any min of 0 or more picks the positive-integer keypad, so the
	 * blend range 0 to 10 still uses it, and only a negative min would allow a sign. The range
	 * validator then limits entries to min..max.
	 */
	private void showKeyboardIntegerInput(final DeltoProgramLoadNodeContribution provider, final JTextField targetField, final int min, final int max, final String key) {
		KeyboardNumberInput<Integer> keyboardInput;
		if(min >= 0) {
			keyboardInput = provider.keyboardInputFactory.createPositiveIntegerKeypadInput();
		} else {
			keyboardInput = provider.keyboardInputFactory.createIntegerKeypadInput();
		}
		keyboardInput.setErrorValidator(provider.inputValidationFactory.createIntegerRangeValidator(min, max));

		String tmp = targetField.getText();
		// Field text must be empty or an integer here, since this parse has no fallback value,
		// unlike the step and slot helpers.
		if(!tmp.isEmpty()) {
			keyboardInput.setInitialValue(Integer.parseInt(tmp));
		}
		keyboardInput.show(targetField, new KeyboardInputCallback<Integer>() {
			@Override
			public void onOk(Integer value) {
				// an empty key writes the value into the field only
				if (!key.isEmpty()) {
					provider.setIntegerValue(key, value);
				} else {
					targetField.setText(Integer.toString(value));
				}
				// The preview is refreshed in both branches, including field-only edits, unlike
				// showKeyboardSlotInput.
				provider.updatePreview();
			}
		});
	}
}
