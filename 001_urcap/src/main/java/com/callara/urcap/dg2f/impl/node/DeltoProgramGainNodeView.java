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
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.text.DecimalFormat;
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

public class DeltoProgramGainNodeView implements SwingProgramNodeView<DeltoProgramGainNodeContribution> {
	/**
	 * One icon instance is shared by both warning rows built in createSouthPanel.
	 */
	final ImageIcon icon_warning = new ImageIcon(this.getClass().getResource("/icons/warning.png"));

	/** 변수 */
	final String[] fingerList;
	/**
	 * Order is P, D, I, limit, which matches the value index of keys and the max and scale arrays
	 * of the bulk input; setValue keeps only the first two entries in PD mode.
	 */
	final String[] itemList;

	/** 키 */
	private String[][][] keys;

	/**
	 * The keys table is indexed [finger][joint][value], and finger 1 maps joints 0..2 to suffixes
	 * 4..6, so getKeyString(1, 2, 3) yields "KEY_I_LIMIT_6".
	 */
	public DeltoProgramGainNodeView() {
		df1 = new DecimalFormat("#.#");
		df2 = new DecimalFormat("#.##");
		df3 = new DecimalFormat("#.###");

		keys = new String[2][3][4];

		keys[0][0][0] = "KEY_P_GAIN_1";
		keys[0][0][1] = "KEY_D_GAIN_1";
		keys[0][0][2] = "KEY_I_GAIN_1";
		keys[0][0][3] = "KEY_I_LIMIT_1";

		keys[0][1][0] = "KEY_P_GAIN_2";
		keys[0][1][1] = "KEY_D_GAIN_2";
		keys[0][1][2] = "KEY_I_GAIN_2";
		keys[0][1][3] = "KEY_I_LIMIT_2";

		keys[0][2][0] = "KEY_P_GAIN_3";
		keys[0][2][1] = "KEY_D_GAIN_3";
		keys[0][2][2] = "KEY_I_GAIN_3";
		keys[0][2][3] = "KEY_I_LIMIT_3";

		keys[1][0][0] = "KEY_P_GAIN_4";
		keys[1][0][1] = "KEY_D_GAIN_4";
		keys[1][0][2] = "KEY_I_GAIN_4";
		keys[1][0][3] = "KEY_I_LIMIT_4";

		keys[1][1][0] = "KEY_P_GAIN_5";
		keys[1][1][1] = "KEY_D_GAIN_5";
		keys[1][1][2] = "KEY_I_GAIN_5";
		keys[1][1][3] = "KEY_I_LIMIT_5";

		keys[1][2][0] = "KEY_P_GAIN_6";
		keys[1][2][1] = "KEY_D_GAIN_6";
		keys[1][2][2] = "KEY_I_GAIN_6";
		keys[1][2][3] = "KEY_I_LIMIT_6";

		// helper must be assigned here, before fingerList and itemList, because both are built
		// from localized text.
		helper = new LocalizationHelper(Locale.getDefault());

		fingerList = new String[] { helper.getText("Finger_1"), helper.getText("Finger_2") };
		itemList = new String[] { helper.getText("P_Gain"), helper.getText("D_Gain"), helper.getText("I_Gain"), helper.getText("I_Limit") };
	}

	/**
	 * selectedFingerIndex picks the first index of keys (0 or 1) and selectedItemIndex picks the
	 * value column (0..3); both start at 0, which matches the initial visibility set in initialUI.
	 */
	public int selectedFingerIndex = 0, selectedItemIndex = 0;

	/** Utility */
	private Box createHorizontalBox(Component[] components) {
		Box box = Box.createHorizontalBox();

		for (Component component : components)
			box.add(component);

		return box;
	}

	/**
	 * Each JComponent is set to left alignment so BoxLayout lines the rows up on their left edges
	 * instead of centring them.
	 */
	private Box createVerticalBox(Component[] components) {
		Box box = Box.createVerticalBox();

		box.setAlignmentY(Box.TOP_ALIGNMENT);

		for (Component component : components) {
			if (component instanceof JComponent) {
				((JComponent) component).setAlignmentX(Box.LEFT_ALIGNMENT);
			}
			box.add(component);
		}

		return box;
	}

	/**
	 * BoxLayout honours minimum and maximum sizes, so setting all three pins the component; a
	 * preferred size alone would let a box stretch it.
	 */
	private void setSize(Component component, int width, int height) {
		component.setPreferredSize(new Dimension(width, height));

		component.setMaximumSize(new Dimension(width, height));

		component.setMinimumSize(new Dimension(width, height));
	}

	/** 태그 */
	private JLabel createTagLabel(String tag) {
		JLabel label = new JLabel(tag);
		label.setFont(new Font("Dejavu", Font.BOLD, 11));
		return label;
	}

	/**
	 * index1 is the joint row and index2 the value column, but the finger is not fixed: the key is
	 * looked up at click time with the current selectedFingerIndex, so the same twelve fields
	 * serve both fingers.
	 */
	private JTextField createTextField(ContributionProvider<DeltoProgramGainNodeContribution> provider, int index1, int index2) {
		JTextField textField = new JTextField();
		textField.setHorizontalAlignment(SwingConstants.CENTER);
		setSize(textField, 80, 30);
		textField.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				String key = getKeyString(selectedFingerIndex, index1, index2);
				showKeyboardGainInput(provider.get(), textField, key);
			}
		});

		return textField;
	}

	private JLabel createLabel() {
		// Shows "1.0" only until setValue writes the stored value.
		JLabel label = new JLabel("1.0");
		label.setHorizontalAlignment(JLabel.CENTER);
		setSize(label, 80, 30);
		
		return label;
	}

	/** 키 */
	private String getKeyString(int fingerIndex, int joinIndex, int valueIndex) {
		// There is no bounds check, so a finger above 1, a joint above 2 or a value above 3 throws
		// ArrayIndexOutOfBoundsException.
		return keys[fingerIndex][joinIndex][valueIndex];
	}

	/** 변수 */
	private DecimalFormat df1, df2, df3;

	/** 위젯 */
	private JRadioButton modeRb1, modeRb2;
	private JComboBox comboBox1, comboBox2;
	private JLabel tagLb1, tagLb2, tagLb3;
	private JTextField textField11, textField12, textField13, textField14;
	private JTextField textField21, textField22, textField23, textField24;
	private JTextField textField31, textField32, textField33, textField34;
	private JTextField textFieldAll;
	private JLabel label11, label12, label13, label14;
	private JLabel label21, label22, label23, label24;
	private JLabel label31, label32, label33, label34;
	private JRadioButton fingerRb, allRb;
	private JCheckBox advancedCb;
	private JPanel advancedPanel;
	private JLabel[] separatorList;
	public Box warningBox, warningBox2;
	public JLabel taskLb;

	/**
	 * In each joint row only the selected column is an editable text field; the other three
	 * columns show the same values as plain labels. The tag numbers come from finger*3 + joint, so
	 * finger 1 shows "Joint 4" to "Joint 6".
	 */
	private void setVisibleTextField() {

		tagLb1.setText(String.format("Joint %d ( P / D / I / L )", (selectedFingerIndex * 3 + 1)));
		tagLb2.setText(String.format("Joint %d ( P / D / I / L )", (selectedFingerIndex * 3 + 2)));
		tagLb3.setText(String.format("Joint %d ( P / D / I / L )", (selectedFingerIndex * 3 + 3)));
		textField11.setVisible(selectedItemIndex == 0);
		textField12.setVisible(selectedItemIndex == 1);
		textField13.setVisible(selectedItemIndex == 2);
		textField14.setVisible(selectedItemIndex == 3);
		textField21.setVisible(selectedItemIndex == 0);
		textField22.setVisible(selectedItemIndex == 1);
		textField23.setVisible(selectedItemIndex == 2);
		textField24.setVisible(selectedItemIndex == 3);
		textField31.setVisible(selectedItemIndex == 0);
		textField32.setVisible(selectedItemIndex == 1);
		textField33.setVisible(selectedItemIndex == 2);
		textField34.setVisible(selectedItemIndex == 3);

		/** label (선택되지 않은 항목에서만 보임)*/
		label11.setVisible(selectedItemIndex != 0);
		label12.setVisible(selectedItemIndex != 1);
		label13.setVisible(selectedItemIndex != 2);
		label14.setVisible(selectedItemIndex != 3);
		label21.setVisible(selectedItemIndex != 0);
		label22.setVisible(selectedItemIndex != 1);
		label23.setVisible(selectedItemIndex != 2);
		label24.setVisible(selectedItemIndex != 3);
		label31.setVisible(selectedItemIndex != 0);
		label32.setVisible(selectedItemIndex != 1);
		label33.setVisible(selectedItemIndex != 2);
		label34.setVisible(selectedItemIndex != 3);
	}

	/** 초기 위젯 */
	private void initialUI(ContributionProvider<DeltoProgramGainNodeContribution> provider) {
		/** Mode Radio Button */
		modeRb1 = new JRadioButton(helper.getText("PD_Control"));
		modeRb2 = new JRadioButton(helper.getText("PID_Control"));

		// The ButtonGroup makes the two modes exclusive.
		ButtonGroup modeBg = new ButtonGroup();
		modeBg.add(modeRb1);
		modeBg.add(modeRb2);

		// Selecting a mode only stores KEY_INTEGER_CONTROL, 0 for PD and 1 for PID; setValue then
		// trims the combo and greys the labels.
		modeRb1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				provider.get().setIntegerValue("KEY_INTEGER_CONTROL", 0);
			}
		});

		modeRb2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				provider.get().setIntegerValue("KEY_INTEGER_CONTROL", 1);
			}
		});

		/** ComboBox 1*/
		comboBox1 = new JComboBox(fingerList);
		// Only SELECTED events update the index, so the deselect event of the old item is ignored.
		// The shown values stay unchanged until setValue next runs.
		comboBox1.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					selectedFingerIndex = comboBox1.getSelectedIndex();
				}
			}
		});
		setSize(comboBox1, 100, 32);

		/** ComboBox 2*/
		comboBox2 = new JComboBox(itemList);
		comboBox2.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					selectedItemIndex = comboBox2.getSelectedIndex();
				}
			}
		});
		comboBox2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				
			}
		});
		setSize(comboBox2, 100, 32);

		/** Tag Label */
		tagLb1 = createTagLabel("Joint 1 ( P / D / I / L )");
		tagLb2 = createTagLabel("Joint 2 ( P / D / I / L )");
		tagLb3 = createTagLabel("Joint 3 ( P / D / I / L )");

		/** Text Field */
		textField11 = createTextField(provider, 0, 0);
		textField12 = createTextField(provider, 0, 1);
		textField13 = createTextField(provider, 0, 2);
		textField14 = createTextField(provider, 0, 3);

		textField21 = createTextField(provider, 1, 0);
		textField22 = createTextField(provider, 1, 1);
		textField23 = createTextField(provider, 1, 2);
		textField24 = createTextField(provider, 1, 3);

		textField31 = createTextField(provider, 2, 0);
		textField32 = createTextField(provider, 2, 1);
		textField33 = createTextField(provider, 2, 2);
		textField34 = createTextField(provider, 2, 3);

		// These buttons choose the scope of textFieldAll: the three joints of the selected finger,
		// or all six joints.
		fingerRb = new JRadioButton("Selected");
		allRb = new JRadioButton("All");

		ButtonGroup bg = new ButtonGroup();
		bg.add(fingerRb);
		bg.add(allRb);

		fingerRb.setSelected(true);

		textFieldAll = new JTextField();
		textFieldAll.setHorizontalAlignment(SwingConstants.CENTER);
		setSize(textFieldAll, 80, 30);
		textFieldAll.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// The bulk keypad has no initial value, and textFieldAll itself is never written,
				// so the field stays blank after use.
				KeyboardNumberInput<Double> keyboardInput = provider.get().keyboardInputFactory.createPositiveDoubleKeypadInput();

				double[] max = new double[] { 50, 100, 30, 300 };
				int[] scale = new int[] { 10, 10, 1000, 100 };
				keyboardInput.setErrorValidator(provider.get().inputValidationFactory.createDoubleRangeValidator(0, max[selectedItemIndex]));

				keyboardInput.show(textFieldAll, new KeyboardInputCallback<Double>() {
					@Override
					public void onOk(Double value) {
						// "Selected" writes the three keys of the current finger; otherwise the
						// nested loops write all six keys, from "..._1" to "..._6", for the chosen
						// value column.
						if (fingerRb.isSelected()) {
							for (int i = 0; i < 3; i++) {
								provider.get().setIntegerValue(getKeyString(selectedFingerIndex, i, selectedItemIndex), BigDecimal.valueOf(value).multiply(BigDecimal.valueOf(scale[selectedItemIndex])).intValue());
							}
						} else {
							for (int j = 0; j < 2; j++) {
								for (int i = 0; i < 3; i++) {
									provider.get().setIntegerValue(getKeyString(j, i, selectedItemIndex), BigDecimal.valueOf(value).multiply(BigDecimal.valueOf(scale[selectedItemIndex])).intValue());
								}
							}
						}
					}
				});

			}
		});

		/** Text Field Border */
		textField11.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		textField12.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		textField13.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		textField14.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));

		textField21.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		textField22.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		textField23.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		textField24.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));

		textField31.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		textField32.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		textField33.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		textField34.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));

		/** Text Field Visible*/
		textField12.setVisible(false);
		textField13.setVisible(false);
		textField14.setVisible(false);
		textField22.setVisible(false);
		textField23.setVisible(false);
		textField24.setVisible(false);
		textField32.setVisible(false);
		textField33.setVisible(false);
		textField34.setVisible(false);

		label11 = createLabel();
		label12 = createLabel();
		label13 = createLabel();
		label14 = createLabel();
		label21 = createLabel();
		label22 = createLabel();
		label23 = createLabel();
		label24 = createLabel();
		label31 = createLabel();
		label32 = createLabel();
		label33 = createLabel();
		label34 = createLabel();

		label11.setVisible(false);
		label21.setVisible(false);
		label31.setVisible(false);

		advancedCb = new JCheckBox(helper.getText("Advanced_Setting"));
		advancedCb.setFont(new Font("Dejavu", Font.BOLD, 12));
		advancedCb.setFocusPainted(false);
		// Checking the box stores the flag only; advancedPanel becomes visible through
		// setAdvancedVisible. When setAdvancedVisible changes the state, setSelected fires this
		// listener, and setBooleanValue records nothing because the flag is unchanged.
		advancedCb.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				provider.get().setBooleanValue("KEY_BOOLEAN_ADVANCED", e.getStateChange() == ItemEvent.SELECTED);
			}
		});
	}

	/**
	 * North Panel
	 */
	private JPanel createNorthPanel(ContributionProvider<DeltoProgramGainNodeContribution> provider) {
		JPanel northPanel = new JPanel();
		northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.Y_AXIS));

		// The glue at the end of each row pushes the controls to the left.
		northPanel.add(createHorizontalBox(new Component[] { modeRb1, Box.createHorizontalStrut(10), modeRb2, Box.createHorizontalGlue() }));

		northPanel.add(Box.createVerticalStrut(10));

		northPanel.add(createHorizontalBox(new Component[] { comboBox1, Box.createHorizontalStrut(10), comboBox2, Box.createHorizontalGlue() }));

		northPanel.add(Box.createVerticalStrut(10));
		return northPanel;
	}

	/**
	 * Center Panel
	 */
	private JPanel createCenterPanel(ContributionProvider<DeltoProgramGainNodeContribution> provider) {
		// Each separator instance can sit in only one row, which is why the first two joint rows
		// create fresh " / " labels.
		JPanel centerPanel = new JPanel();

		separatorList = new JLabel[6];
		for (int i = 0; i < separatorList.length; i++) {
			separatorList[i] = new JLabel(" / ");
		}

		centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));

		centerPanel.add(Box.createVerticalStrut(10));

		centerPanel.add(createHorizontalBox(new Component[] { tagLb1, Box.createHorizontalGlue() }));

		centerPanel.add(Box.createVerticalStrut(4));

		// Each slot holds a text field followed by its label; setVisibleTextField shows exactly
		// one of the pair, so every row reads as four values separated by " / ".
		centerPanel.add(createHorizontalBox(new Component[] { textField11, label11, new JLabel(" / "), textField12, label12, new JLabel(" / "), textField13, label13, new JLabel(" / "), textField14, label14, Box.createHorizontalGlue() }));

		centerPanel.add(Box.createVerticalStrut(10));

		centerPanel.add(createHorizontalBox(new Component[] { tagLb2, Box.createHorizontalGlue() }));

		centerPanel.add(Box.createVerticalStrut(4));

		centerPanel.add(createHorizontalBox(new Component[] { textField21, label21, new JLabel(" / "), textField22, label22, new JLabel(" / "), textField23, label23, new JLabel(" / "), textField24, label24, Box.createHorizontalGlue() }));

		centerPanel.add(Box.createVerticalStrut(10));

		centerPanel.add(createHorizontalBox(new Component[] { tagLb3, Box.createHorizontalGlue() }));
		centerPanel.add(Box.createVerticalStrut(4));

		centerPanel.add(createHorizontalBox(new Component[] { textField31, label31, separatorList[0], textField32, label32, separatorList[1], textField33, label33, separatorList[2], textField34, label34, Box.createHorizontalGlue() }));

		centerPanel.add(Box.createVerticalStrut(10));

		// This row drives the bulk input: the radio buttons set the scope and textFieldAll opens
		// the keypad.
		centerPanel.add(createHorizontalBox(new Component[] { new JLabel("Apply to "), fingerRb, allRb, Box.createHorizontalStrut(4), new JLabel("Finger"), Box.createHorizontalStrut(4), textFieldAll, Box.createHorizontalGlue() }));

		centerPanel.add(Box.createVerticalGlue());

		return centerPanel;
	}

	/**
	 * East Panel
	 */
	private JPanel createEastPanel(ContributionProvider<DeltoProgramGainNodeContribution> provider) {
		// The checkbox sits right-aligned above advancedPanel, which starts hidden; only
		// setAdvancedVisible changes its visibility.
		JPanel rootPanel = new JPanel();
		rootPanel.setLayout(new BoxLayout(rootPanel, BoxLayout.Y_AXIS));

		rootPanel.add(createHorizontalBox(new Component[] { Box.createHorizontalGlue(), advancedCb }));
		rootPanel.add(Box.createVerticalStrut(10));

		advancedPanel = new JPanel(new BorderLayout());
		advancedPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		advancedPanel.setVisible(false);

		JPanel bodyPanel = new JPanel();
		bodyPanel.setLayout(new BoxLayout(bodyPanel, BoxLayout.Y_AXIS));
		bodyPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		advancedPanel.add(bodyPanel, BorderLayout.NORTH);

		/** Advanced Panel */
		JLabel getLb = new JLabel(helper.getText("LOAD_GAIN"));
		getLb.setFont(new Font("Dejavu", Font.BOLD, 12));

		JLabel get_descriptionLb = new JLabel(helper.getText("LOAD_GAIN_INFO"));
		get_descriptionLb.setFont(new Font("Dejavu", Font.ITALIC, 10));
		get_descriptionLb.setForeground(Color.GRAY);

		JButton activeGainBt = new JButton(helper.getText("ACTIVE"));
		activeGainBt.setFocusPainted(false);
		activeGainBt.setFont(new Font("Dejavu", Font.BOLD, 12));
		setSize(activeGainBt, 124, 30);
		// The button only calls onGetClick on the current contribution; the work happens there.
		activeGainBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				provider.get().onGetClick();
			}
		});

		JButton defaultBt = new JButton(helper.getText("DEFAULT"));
		defaultBt.setFocusPainted(false);
		defaultBt.setFont(new Font("Dejavu", Font.BOLD, 12));
		setSize(defaultBt, 124, 30);
		// The button only calls onDefaultClick; the work happens in the contribution.
		defaultBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				provider.get().onDefaultClick();
			}
		});

		JLabel saveLb = new JLabel(helper.getText("SAVE_RECIPE"));
		saveLb.setFont(new Font("Dejavu", Font.BOLD, 12));

		JLabel save_descriptionLb = new JLabel(String.format(helper.getText("SAVE_RECIPE_INFO"), " "));
		save_descriptionLb.setFont(new Font("Dejavu", Font.ITALIC, 10));
		save_descriptionLb.setForeground(Color.RED);

		JTextField saveTf = new JTextField();
		saveTf.setHorizontalAlignment(SwingConstants.CENTER);
		saveTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));

		setSize(saveTf, 60, 30);
		// The empty key makes the keypad write the chosen number, 1 to 20, into saveTf instead of
		// storing it, and onSaveClick then receives saveTf itself.
		saveTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showKeyboardIntegerInput(provider.get(), saveTf, 1, 20, "");
			}
		});

		JButton saveTargetBt = new JButton(helper.getText("SAVE"));
		saveTargetBt.setFocusPainted(false);
		saveTargetBt.setFont(new Font("Dejavu", Font.BOLD, 11));
		setSize(saveTargetBt, 100, 30);
		saveTargetBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				provider.get().onSaveClick(saveTf);
			}
		});

		JLabel writeLb = new JLabel(helper.getText("EEPROM_Write"));
		writeLb.setFont(new Font("Dejavu", Font.BOLD, 12));
		JLabel write_descriptionLb = new JLabel(String.format(helper.getText("EEPROM_INFO"), " "));
		write_descriptionLb.setFont(new Font("Dejavu", Font.ITALIC, 10));
		write_descriptionLb.setForeground(Color.RED);

		JButton writeBt = new JButton(helper.getText("WRITE"));
		writeBt.setFocusPainted(false);
		writeBt.setFont(new Font("Dejavu", Font.BOLD, 11));
		setSize(writeBt, 100, 30);
		writeBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The button only calls onWriteClick on the contribution.
				provider.get().onWriteClick();
			}
		});

		bodyPanel.add(createVerticalBox(new Component[] { createHorizontalBox(new Component[] { getLb, Box.createHorizontalGlue() }), Box.createVerticalStrut(4),
				createHorizontalBox(new Component[] { activeGainBt, Box.createHorizontalGlue(), defaultBt }), Box.createVerticalStrut(4), get_descriptionLb }));
		bodyPanel.add(Box.createVerticalStrut(10));
		bodyPanel.add(createVerticalBox(new Component[] { saveLb, Box.createVerticalStrut(2), createHorizontalBox(new Component[] { saveTf, Box.createHorizontalStrut(10), saveTargetBt }), Box.createVerticalStrut(2), save_descriptionLb }));
		bodyPanel.add(Box.createVerticalStrut(10));
		bodyPanel.add(createVerticalBox(new Component[] { writeLb, Box.createVerticalStrut(2), writeBt, Box.createVerticalStrut(2), write_descriptionLb }));

		bodyPanel.add(Box.createVerticalGlue());

		rootPanel.add(advancedPanel);

		// Placing rootPanel at NORTH of a BorderLayout keeps it at its preferred height at the
		// top; setSize fixes the column width at 280.
		JPanel panel1 = new JPanel(new BorderLayout());
		panel1.add(rootPanel, BorderLayout.NORTH);
		setSize(panel1, 280, 0);

		return panel1;
	}

	/**
	 * South Panel
	 */
	private JPanel createSouthPanel(ContributionProvider<DeltoProgramGainNodeContribution> provider) {
		JPanel southPanel = new JPanel(new BorderLayout());
		// A fixed 710 by 60 strip is set through all three sizes, in the same way as setSize.
		southPanel.setPreferredSize(new Dimension(710, 60));
		southPanel.setMaximumSize(new Dimension(710, 60));
		southPanel.setMinimumSize(new Dimension(710, 60));

		JButton testButton = new JButton(helper.getText("TEST"));
		testButton.setFocusPainted(false);
		testButton.setPreferredSize(new Dimension(120, 40));
		testButton.setMaximumSize(new Dimension(120, 40));
		testButton.setMinimumSize(new Dimension(120, 40));

		testButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				provider.get().onSetClick();
			}
		});
		// The glue above and below centres the test button vertically in the strip.
		Box touch_vbox = Box.createVerticalBox();
		touch_vbox.add(Box.createVerticalGlue());
		touch_vbox.add(testButton);
		touch_vbox.add(Box.createVerticalGlue());
		southPanel.add(touch_vbox, BorderLayout.EAST);

		// Both warning rows and taskLb are public and start hidden; this class never shows them.
		this.warningBox = Box.createHorizontalBox();
		this.warningBox.add(new JLabel(icon_warning));
		this.warningBox.add(Box.createHorizontalStrut(10));
		this.warningBox.add(new JLabel(helper.getText("WARNING_INSTALLATION")));
		this.warningBox.setVisible(false);

		this.warningBox2 = Box.createHorizontalBox();
		this.warningBox2.add(new JLabel(icon_warning));
		this.warningBox2.add(Box.createHorizontalStrut(10));
		this.warningBox2.add(new JLabel(helper.getText("WARNING_TEACH_MODE")));
		this.warningBox2.setVisible(false);


		this.taskLb = new JLabel();
		this.taskLb.setForeground(Color.DARK_GRAY);
		this.taskLb.setFont(new Font("Dejavu", Font.ITALIC, 14));
		this.taskLb.setVisible(false);

		Box vbox = Box.createVerticalBox();
		vbox.add(Box.createVerticalGlue());
		vbox.add(this.warningBox);
		vbox.add(this.warningBox2);
		vbox.add(this.taskLb);
		vbox.add(Box.createVerticalGlue());
		southPanel.add(vbox, BorderLayout.CENTER);

		return southPanel;
	}

	/**
	 * Build UI
	 */
	public void buildUI(JPanel panel, ContributionProvider<DeltoProgramGainNodeContribution> provider) {
		// initialUI must come before the panel builders, since they add the widgets it creates; a
		// widget added to two panels would remain in only the last one.
		panel.setLayout(new BorderLayout());

		initialUI(provider);

		panel.add(createNorthPanel(provider), BorderLayout.NORTH);
		panel.add(createCenterPanel(provider), BorderLayout.CENTER);
		panel.add(createEastPanel(provider), BorderLayout.EAST);
		panel.add(createSouthPanel(provider), BorderLayout.SOUTH);
	}

	/**
	 * Set
	 */
	public void setValue(int integerControl, String[] pGain, String[] dGain, String[] iGain, String[] iLimit) {
		if (integerControl == 0) {
			modeRb1.setSelected(true);

			if (comboBox2.getItemCount() != 2) {
				comboBox2.removeAllItems();
				comboBox2.addItem(itemList[0]);
				comboBox2.addItem(itemList[1]);

				if (selectedItemIndex > 1) {
					comboBox2.setSelectedIndex(0);
					selectedItemIndex = 0;
				}
			}

			label13.setForeground(Color.lightGray);
			label14.setForeground(Color.lightGray);
			label23.setForeground(Color.lightGray);
			label24.setForeground(Color.lightGray);
			label33.setForeground(Color.lightGray);
			label34.setForeground(Color.lightGray);
		} else {
			modeRb2.setSelected(true);

			if (comboBox2.getItemCount() != 4) {
				comboBox2.removeAllItems();
				comboBox2.addItem(itemList[0]);
				comboBox2.addItem(itemList[1]);
				comboBox2.addItem(itemList[2]);
				comboBox2.addItem(itemList[3]);
			}

			label13.setForeground(Color.BLACK);
			label14.setForeground(Color.BLACK);
			label23.setForeground(Color.BLACK);
			label24.setForeground(Color.BLACK);
			label33.setForeground(Color.BLACK);
			label34.setForeground(Color.BLACK);
		}

		// Visibility is refreshed first, and then every array is read at finger*3 + joint, so each
		// array needs at least six entries; for finger 1, rows 1 to 3 read indexes 3, 4 and 5.
		setVisibleTextField();

		textField11.setText(pGain[selectedFingerIndex * 3]);
		textField12.setText(dGain[selectedFingerIndex * 3]);
		textField13.setText(iGain[selectedFingerIndex * 3]);
		textField14.setText(iLimit[selectedFingerIndex * 3]);

		// The labels get the same strings as the fields, so switching columns shows current values
		// without another setValue.
		label11.setText(pGain[selectedFingerIndex * 3]);
		label12.setText(dGain[selectedFingerIndex * 3]);
		label13.setText(iGain[selectedFingerIndex * 3]);
		label14.setText(iLimit[selectedFingerIndex * 3]);

		textField21.setText(pGain[selectedFingerIndex * 3 + 1]);
		textField22.setText(dGain[selectedFingerIndex * 3 + 1]);
		textField23.setText(iGain[selectedFingerIndex * 3 + 1]);
		textField24.setText(iLimit[selectedFingerIndex * 3 + 1]);

		label21.setText(pGain[selectedFingerIndex * 3 + 1]);
		label22.setText(dGain[selectedFingerIndex * 3 + 1]);
		label23.setText(iGain[selectedFingerIndex * 3 + 1]);
		label24.setText(iLimit[selectedFingerIndex * 3 + 1]);

		textField31.setText(pGain[selectedFingerIndex * 3 + 2]);
		textField32.setText(dGain[selectedFingerIndex * 3 + 2]);
		textField33.setText(iGain[selectedFingerIndex * 3 + 2]);
		textField34.setText(iLimit[selectedFingerIndex * 3 + 2]);

		label31.setText(pGain[selectedFingerIndex * 3 + 2]);
		label32.setText(dGain[selectedFingerIndex * 3 + 2]);
		label33.setText(iGain[selectedFingerIndex * 3 + 2]);
		label34.setText(iLimit[selectedFingerIndex * 3 + 2]);
	}

	/**
	 * The checkbox listener stores the flag, while the panel itself is shown or hidden only here.
	 */
	public void setAdvancedVisible(boolean boolean_advanced) {
		advancedCb.setSelected(boolean_advanced);
		advancedPanel.setVisible(boolean_advanced);
	}

	/** 유틸 */
	private void showKeyboardGainInput(DeltoProgramGainNodeContribution provider, JTextField textField, String key) {
		// The starting value is parsed from the field text, so empty or non-numeric text throws
		// NumberFormatException before any keypad appears; setValue normally fills it. The branch
		// is chosen by substring of the key, and a key matching none of the four opens nothing.
		KeyboardNumberInput<Double> keyboardInput = provider.keyboardInputFactory.createPositiveDoubleKeypadInput();
		keyboardInput.setInitialValue(Double.parseDouble(textField.getText()));

		if (key.contains("P_GAIN")) {
			keyboardInput.setErrorValidator(provider.inputValidationFactory.createDoubleRangeValidator(0, 50));
			keyboardInput.show(textField, new KeyboardInputCallback<Double>() {
				@Override
				public void onOk(Double value) {
					// The cast truncates, so 1.25 becomes 12.5 and is stored as 12; D gains are
					// scaled the same way.
					provider.setIntegerValue(key, (int) (value * 10));
				}
			});
		} else if (key.contains("D_GAIN")) {
			keyboardInput.setErrorValidator(provider.inputValidationFactory.createDoubleRangeValidator(0, 100));
			keyboardInput.show(textField, new KeyboardInputCallback<Double>() {
				@Override
				public void onOk(Double value) {
					provider.setIntegerValue(key, (int) (value * 10));
				}
			});
		} else if (key.contains("I_GAIN")) {
			keyboardInput.setErrorValidator(provider.inputValidationFactory.createDoubleRangeValidator(0, 30));
			keyboardInput.show(textField, new KeyboardInputCallback<Double>() {
				@Override
				public void onOk(Double value) {
					// Shifting the decimal point three places turns 0.0125 into 12.5, stored as
					// 12.
					provider.setIntegerValue(key, BigDecimal.valueOf(value).movePointRight(3).intValue());
				}
			});
		} else if (key.contains("I_LIMIT")) {
			keyboardInput.setErrorValidator(provider.inputValidationFactory.createDoubleRangeValidator(0, 300));
			keyboardInput.show(textField, new KeyboardInputCallback<Double>() {
				@Override
				public void onOk(Double value) {
					// Shifting two places turns 12.345 into 1234.5, stored as 1234.
					provider.setIntegerValue(key, BigDecimal.valueOf(value).movePointRight(2).intValue());
				}
			});
		}

	}

	/** Keyboard 팝업(int) */
	private void showKeyboardIntegerInput(DeltoProgramGainNodeContribution provider, JTextField textField, int start, int end, String key) {
		// A non-negative start selects the positive-only keypad; otherwise a signed keypad is
		// used, and either way the range validator enforces start..end.
		KeyboardNumberInput<Integer> keyboardInput = null;

		if (start >= 0) {
			keyboardInput = provider.keyboardInputFactory.createPositiveIntegerKeypadInput();
		} else {
			keyboardInput = provider.keyboardInputFactory.createIntegerKeypadInput();
		}

		keyboardInput.setErrorValidator(provider.inputValidationFactory.createIntegerRangeValidator(start, end));

		String tmp = textField.getText();

		// Empty text opens the keypad with no initial value, while text that is not an integer
		// throws NumberFormatException.
		if (!(tmp.isEmpty())) {
			keyboardInput.setInitialValue(Integer.parseInt(tmp));
		}

		keyboardInput.show(textField, new KeyboardInputCallback<Integer>() {
			@Override
			public void onOk(Integer value) {
				// A non-empty key stores the value in the contribution; an empty key only writes
				// it into the field. updatePreview runs in both cases.
				if (!key.isEmpty()) {
					provider.setIntegerValue(key, value);
				} else {
					textField.setText(Integer.toString(value));
				}
				provider.updatePreview();
			}
		});
	}

	/**
	 * Assigned in the constructor before the first localized lookup.
	 */
	private LocalizationHelper helper;
}
