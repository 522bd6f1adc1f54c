package com.callara.urcap.delto.impl.node;

import com.callara.urcap.delto.impl.LocalizationHelper;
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
import javax.swing.border.EmptyBorder;

/**
 * The framework calls buildUI once with the root panel; everything else in the class is reached
 * from there or from the public setters below.
 */
public class DeltoProgramGainNodeView implements SwingProgramNodeView<DeltoProgramGainNodeContribution> {

    /**
     * Loaded from the classpath once per view instance, and the same icon object backs both
     * warning boxes in the south panel.
     */
    final ImageIcon icon_warning = new ImageIcon(getClass().getResource("/icons/warning.png"));

    /**
     * Five localized names whose order matches the first index of keys and the value of
     * selectedFingerIndex.
     */
    final String[] fingerList;
    /**
     * Four localized names in the order P, D, I, limit; the index matches the third index of keys
     * and selectedItemIndex, and setValue puts either the first two or all four into comboBox2.
     */
    final String[] itemList;

    // Data model keys indexed by [finger][joint][P / D / I / limit]
    private String[][][] keys = new String[5][4][4];
    {
        // The numeric suffix is finger*4 + joint + 1, so keys[2][1][*] ends in _10; the same
        // formula numbers the joint tag labels and indexes the arrays passed to setValue.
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
        keys[0][3][0] = "KEY_P_GAIN_4";
        keys[0][3][1] = "KEY_D_GAIN_4";
        keys[0][3][2] = "KEY_I_GAIN_4";
        keys[0][3][3] = "KEY_I_LIMIT_4";

        keys[1][0][0] = "KEY_P_GAIN_5";
        keys[1][0][1] = "KEY_D_GAIN_5";
        keys[1][0][2] = "KEY_I_GAIN_5";
        keys[1][0][3] = "KEY_I_LIMIT_5";
        keys[1][1][0] = "KEY_P_GAIN_6";
        keys[1][1][1] = "KEY_D_GAIN_6";
        keys[1][1][2] = "KEY_I_GAIN_6";
        keys[1][1][3] = "KEY_I_LIMIT_6";
        keys[1][2][0] = "KEY_P_GAIN_7";
        keys[1][2][1] = "KEY_D_GAIN_7";
        keys[1][2][2] = "KEY_I_GAIN_7";
        keys[1][2][3] = "KEY_I_LIMIT_7";
        keys[1][3][0] = "KEY_P_GAIN_8";
        keys[1][3][1] = "KEY_D_GAIN_8";
        keys[1][3][2] = "KEY_I_GAIN_8";
        keys[1][3][3] = "KEY_I_LIMIT_8";

        keys[2][0][0] = "KEY_P_GAIN_9";
        keys[2][0][1] = "KEY_D_GAIN_9";
        keys[2][0][2] = "KEY_I_GAIN_9";
        keys[2][0][3] = "KEY_I_LIMIT_9";
        keys[2][1][0] = "KEY_P_GAIN_10";
        keys[2][1][1] = "KEY_D_GAIN_10";
        keys[2][1][2] = "KEY_I_GAIN_10";
        keys[2][1][3] = "KEY_I_LIMIT_10";
        keys[2][2][0] = "KEY_P_GAIN_11";
        keys[2][2][1] = "KEY_D_GAIN_11";
        keys[2][2][2] = "KEY_I_GAIN_11";
        keys[2][2][3] = "KEY_I_LIMIT_11";
        keys[2][3][0] = "KEY_P_GAIN_12";
        keys[2][3][1] = "KEY_D_GAIN_12";
        keys[2][3][2] = "KEY_I_GAIN_12";
        keys[2][3][3] = "KEY_I_LIMIT_12";

        keys[3][0][0] = "KEY_P_GAIN_13";
        keys[3][0][1] = "KEY_D_GAIN_13";
        keys[3][0][2] = "KEY_I_GAIN_13";
        keys[3][0][3] = "KEY_I_LIMIT_13";
        keys[3][1][0] = "KEY_P_GAIN_14";
        keys[3][1][1] = "KEY_D_GAIN_14";
        keys[3][1][2] = "KEY_I_GAIN_14";
        keys[3][1][3] = "KEY_I_LIMIT_14";
        keys[3][2][0] = "KEY_P_GAIN_15";
        keys[3][2][1] = "KEY_D_GAIN_15";
        keys[3][2][2] = "KEY_I_GAIN_15";
        keys[3][2][3] = "KEY_I_LIMIT_15";
        keys[3][3][0] = "KEY_P_GAIN_16";
        keys[3][3][1] = "KEY_D_GAIN_16";
        keys[3][3][2] = "KEY_I_GAIN_16";
        keys[3][3][3] = "KEY_I_LIMIT_16";

        keys[4][0][0] = "KEY_P_GAIN_17";
        keys[4][0][1] = "KEY_D_GAIN_17";
        keys[4][0][2] = "KEY_I_GAIN_17";
        keys[4][0][3] = "KEY_I_LIMIT_17";
        keys[4][1][0] = "KEY_P_GAIN_18";
        keys[4][1][1] = "KEY_D_GAIN_18";
        keys[4][1][2] = "KEY_I_GAIN_18";
        keys[4][1][3] = "KEY_I_LIMIT_18";
        keys[4][2][0] = "KEY_P_GAIN_19";
        keys[4][2][1] = "KEY_D_GAIN_19";
        keys[4][2][2] = "KEY_I_GAIN_19";
        keys[4][2][3] = "KEY_I_LIMIT_19";
        keys[4][3][0] = "KEY_P_GAIN_20";
        keys[4][3][1] = "KEY_D_GAIN_20";
        keys[4][3][2] = "KEY_I_GAIN_20";
        keys[4][3][3] = "KEY_I_LIMIT_20";
    }
    /**
     * Created in the constructor before fingerList and itemList, which are built from its lookups.
     */
    private LocalizationHelper helper;

    public DeltoProgramGainNodeView() {
        // Uses the JVM default locale, so the labels follow whatever locale the host runtime has
        // at construction time.
        helper = new LocalizationHelper(Locale.getDefault());

        fingerList = new String[] {helper.getText("Finger_1"), helper.getText("Finger_2"), helper.getText("Finger_3"), helper.getText("Finger_4"), helper.getText("Finger_5")};
        itemList = new String[] {helper.getText("P_Gain"), helper.getText("D_Gain"), helper.getText("I_Gain"), helper.getText("I_Limit")};
    }

    // UI private components
    private JRadioButton modeRb1, modeRb2;
    /**
     * Raw JComboBox types; comboBox1 picks the finger and comboBox2 the value kind, and their
     * listeners only copy the selected index into the public fields below.
     */
    private JComboBox comboBox1, comboBox2;
    /**
     * Joint headings above each row, retitled by setVisibleTextField to the joint numbers of the
     * selected finger.
     */
    private JLabel tagLb1, tagLb2, tagLb3, tagLb4;
    /**
     * Named textField<row><column>: the row is the joint within the finger (1 to 4) and the column
     * the value kind (P, D, I, limit); only the column matching selectedItemIndex is visible.
     */
    private JTextField textField11, textField12, textField13, textField14;
    private JTextField textField21, textField22, textField23, textField24;
    private JTextField textField31, textField32, textField33, textField34;
    private JTextField textField41, textField42, textField43, textField44;
    /**
     * Bulk-entry field that writes one value to several keys at once, depending on fingerRb and
     * allRb.
     */
    private JTextField textFieldAll;
    /**
     * Read-only twin of each text field, same naming; in every column exactly one of the field or
     * the label is visible, so each row always shows four values.
     */
    private JLabel label11, label12, label13, label14;
    private JLabel label21, label22, label23, label24;
    private JLabel label31, label32, label33, label34;
    private JLabel label41, label42, label43, label44;
    /**
     * Select the scope of the bulk entry: the four joints of the selected finger, or all 20
     * joints.
     */
    private JRadioButton fingerRb, allRb;
    private JCheckBox advancedCb;
    private JPanel advancedPanel;
    /**
     * Public and created hidden in createSouthPanel; no code in this class makes them or taskLb
     * visible.
     */
    public Box warningBox, warningBox2;
    public JLabel taskLb;


    // Initialize UI Variable
    public int selectedFingerIndex = 0;
    /**
     * Ranges over 0 to 3, but in PD mode comboBox2 holds only two items, so it stays at 0 or 1
     * while that mode is shown.
     */
    public int selectedItemIndex = 0;

    /**
     * Adds the components left to right in the given order; glue or struts in the array control
     * the spacing.
     */
    private Box createHorizontalBox(Component[] comps) {
        Box box = Box.createHorizontalBox();
        for (Component c : comps) {
            box.add(c);
        }
        return box;
    }

    /**
     * BoxLayout on the Y axis lines children up by alignmentX, so every JComponent child is forced
     * to left alignment; without this, boxes with different default alignments would shift
     * sideways against each other.
     */
    private Box createVerticalBox(Component[] comps) {
        Box box = Box.createVerticalBox();
        box.setAlignmentY(JPanel.TOP_ALIGNMENT);
        for (Component c : comps) {
            if (c instanceof JComponent)
                ((JComponent)c).setAlignmentX(JPanel.LEFT_ALIGNMENT);
            box.add(c);
        }
        return box;
    }

    /**
     * Setting preferred, maximum and minimum to the same size keeps BoxLayout from stretching or
     * squeezing the component.
     */
    private void setSize(Component c, int width, int height) {
        c.setPreferredSize(new Dimension(width, height));
        c.setMaximumSize(new Dimension(width, height));
        c.setMinimumSize(new Dimension(width, height));
    }

    /**
     * Bold 11-point label used for the joint headings.
     */
    private JLabel createTagLabel(String text) {
        JLabel label = new JLabel(text);
        label.setFont(new Font("Dejavu", Font.BOLD, 11));

        return label;
    }

    /**
     * The row and column are captured when the field is built, but the finger is read when the
     * field is pressed, so one field edits whichever finger is selected at that moment; row 1,
     * column 2 with finger 3 resolves to KEY_I_GAIN_14.
     */
    private JTextField createTextField(final ContributionProvider<DeltoProgramGainNodeContribution> provider, final int row, final int col) {
        final JTextField textField = new JTextField();
        textField.setHorizontalAlignment(JTextField.CENTER);
        setSize(textField, 80, 30);

        textField.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                String key = getKeyString(selectedFingerIndex, row, col);
                // provider.get() is called at press time rather than cached, so the callback
                // always reaches the contribution the provider currently returns.
                showKeyboardGainInput(provider.get(), textField, key);
            }
        });

        return textField;
    }

    /**
     * Starts with the text 1.0, which setValue replaces with real values.
     */
    private JLabel createLabel() {
        JLabel label = new JLabel("1.0");
        label.setHorizontalAlignment(JTextField.CENTER);
        setSize(label, 80, 30);

        return label;
    }

    /**
     * No range checks: finger must be 0 to 4 and item and type 0 to 3, or the array access throws
     * ArrayIndexOutOfBoundsException; item is the joint and type the value kind.
     */
    private String getKeyString(int finger, int item, int type) {

        return keys[finger][item][type];
    }

    private void setVisibleTextField() {
        // Joint numbers are offset by four per finger, so finger index 2 gives headings Joint 9 to
        // Joint 12, matching the key suffixes.
        tagLb1.setText(String.format("Joint %d ( P / D / I / L )", 1 + selectedFingerIndex* 4 ));
        tagLb2.setText(String.format("Joint %d ( P / D / I / L )", 2 + selectedFingerIndex* 4 ));
        tagLb3.setText(String.format("Joint %d ( P / D / I / L )", 3 + selectedFingerIndex* 4 ));
        tagLb4.setText(String.format("Joint %d ( P / D / I / L )", 4 + selectedFingerIndex* 4));

        // Shows the editable field only in the column of the selected value kind.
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

        textField41.setVisible(selectedItemIndex == 0);
        textField42.setVisible(selectedItemIndex == 1);
        textField43.setVisible(selectedItemIndex == 2);
        textField44.setVisible(selectedItemIndex == 3);

        // Each label takes the opposite visibility of the field in the same slot, so the other
        // three columns still show their values read-only.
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

        label41.setVisible(selectedItemIndex != 0);
        label42.setVisible(selectedItemIndex != 1);
        label43.setVisible(selectedItemIndex != 2);
        label44.setVisible(selectedItemIndex != 3);

    }

    /**
     * Must run before the create*Panel methods, which place the components created here; it also
     * wires every listener to the provider.
     */
    private void initialUI(final ContributionProvider<DeltoProgramGainNodeContribution> provider) {

        // Create Control mode radio button
        modeRb1 = new JRadioButton(helper.getText("PD_Control"));
        modeRb2 = new JRadioButton(helper.getText("PID_Control"));

        // Makes the two control-mode buttons mutually exclusive.
        ButtonGroup group = new ButtonGroup();
        group.add(modeRb1);
        group.add(modeRb2);

        modeRb1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // PD control is stored as 0 and PID as 1; setValue selects modeRb1 for mode 0 and
                // modeRb2 for any other value.
                provider.get().setIntegerValue("KEY_INTEGER_CONTROL", 0);
            }
        });
        modeRb2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                provider.get().setIntegerValue("KEY_INTEGER_CONTROL", 1);
            }
        });

        // Finger list
        comboBox1 = new JComboBox(fingerList);
        comboBox1.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent itemEvent) {
                // Item listeners fire for both the deselected and the newly selected entry, so
                // only the SELECTED event updates the index.
                if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                    // Only the index changes here; the grid keeps the previous finger's values
                    // until setValue runs again.
                    selectedFingerIndex = comboBox1.getSelectedIndex();
                }
            }
        });

        setSize(comboBox1, 100, 32);

        // Item list
        comboBox2 = new JComboBox(itemList);
        comboBox2.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent itemEvent) {
                if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                    // Also fires when setValue repopulates the list, since adding the first item
                    // to an empty combo box selects it and resets this index to 0.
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

        // Initial headings match finger index 0; setVisibleTextField rewrites them for other
        // fingers.
        tagLb1 = createTagLabel("Joint 1 ( P / D / I / L )");
        tagLb2 = createTagLabel("Joint 2 ( P / D / I / L )");
        tagLb3 = createTagLabel("Joint 3 ( P / D / I / L )");
        tagLb4 = createTagLabel("Joint 4 ( P / D / I / L )");

        textField11 = createTextField(provider, 0, 0); textField12 = createTextField(provider, 0, 1); textField13 = createTextField(provider, 0, 2); textField14 = createTextField(provider, 0, 3);
        textField21 = createTextField(provider, 1, 0); textField22 = createTextField(provider, 1, 1); textField23 = createTextField(provider, 1, 2); textField24 = createTextField(provider, 1, 3);
        textField31 = createTextField(provider, 2, 0); textField32 = createTextField(provider, 2, 1); textField33 = createTextField(provider, 2, 2); textField34 = createTextField(provider, 2, 3);
        textField41 = createTextField(provider, 3, 0); textField42 = createTextField(provider, 3, 1); textField43 = createTextField(provider, 3, 2); textField44 = createTextField(provider, 3, 3);

        // Create the apply to all functions
        fingerRb = new JRadioButton("Selected");
        allRb = new JRadioButton("All");

        ButtonGroup group2 = new ButtonGroup();
        group2.add(fingerRb);
        group2.add(allRb);

        // By default the bulk entry touches only the selected finger's four joints.
        fingerRb.setSelected(true);

        textFieldAll = new JTextField();
        textFieldAll.setHorizontalAlignment(JTextField.CENTER);
        setSize(textFieldAll, 80, 30);

        textFieldAll.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                KeyboardNumberInput<Double> input;
                input = provider.get().keyboardInputFactory.createPositiveDoubleKeypadInput();
                double[] max = {50.0, 100.0, 30.0, 300.0};
                int[] scale = {10, 10, 1000, 100};

                // The limit is read when the field is pressed, so it matches the value kind
                // selected at that moment; the range starts at 0.
                input.setErrorValidator(provider.get().inputValidationFactory.createDoubleRangeValidator(0, max[selectedItemIndex]));  // only non-negative float

                input.show(textFieldAll, new KeyboardInputCallback<Double>() {
                @Override
                public void onOk(Double aDouble) {
                    // The scope and selectedItemIndex are read again when OK is pressed, not when
                    // the keypad opened.
                    if(fingerRb.isSelected()) {
                        for (int j = 0; j < 4; j++) {
                            // BigDecimal.valueOf uses the decimal string form of the double, so
                            // 0.3 times 10 gives exactly 3; intValue then drops any remaining
                            // fraction, e.g. 1.25 for P gives 12.50 and stores 12.
                            provider.get().setIntegerValue(getKeyString(selectedFingerIndex, j, selectedItemIndex),BigDecimal.valueOf(aDouble).multiply(BigDecimal.valueOf(scale[selectedItemIndex])).intValue());
                        }
                    } else {
                        // All five fingers times four joints: the value is written to 20 keys of
                        // the selected kind.
                        for(int i= 0; i < 5; i ++) {
                            for (int j = 0; j < 4; j++) {
                                provider.get().setIntegerValue(getKeyString(i, j, selectedItemIndex), BigDecimal.valueOf(aDouble).multiply(BigDecimal.valueOf(scale[selectedItemIndex])).intValue());
                            }
                        }
                    }
                }
            });}
        });

        // Set boarder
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
        textField41.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
        textField42.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
        textField43.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
        textField44.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));

        // Set Visible
        textField12.setVisible(false);
        // Starting state matches selectedItemIndex 0: only the P column of fields stays visible.
        textField13.setVisible(false);
        textField14.setVisible(false);
        textField22.setVisible(false);
        textField23.setVisible(false);
        textField24.setVisible(false);
        textField32.setVisible(false);
        textField33.setVisible(false);
        textField34.setVisible(false);
        textField42.setVisible(false);
        textField43.setVisible(false);
        textField44.setVisible(false);

        // Labels are created after the fields; createCenterPanel places each label right after its
        // field so the pair takes one slot.
        label11 = createLabel();label12 = createLabel();label13 = createLabel();label14 = createLabel();
        label21 = createLabel();label22 = createLabel();label23 = createLabel();label24 = createLabel();
        label31 = createLabel();label32 = createLabel();label33 = createLabel();label34 = createLabel();
        label41 = createLabel();label42 = createLabel();label43 = createLabel();label44 = createLabel();

        // Hides the P-column labels, the complement of the fields left visible above.
        label11.setVisible(false);
        label21.setVisible(false);
        label31.setVisible(false);
        label41.setVisible(false);

        advancedCb = new JCheckBox(helper.getText("Advanced_Setting"));
        advancedCb.setFont(new Font("Dejavu", Font.BOLD, 12));
        advancedCb.setFocusPainted(false);
        // Only stores the flag in the model; showing advancedPanel happens in setAdvancedVisible,
        // not here.
        advancedCb.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                provider.get().setBooleanValue("KEY_BOOLEAN_ADVANCED", (e.getStateChange() == ItemEvent.SELECTED));
            }
        });
    }

    /**
     * Stacks the control-mode buttons above the finger and value-kind selectors, each row pushed
     * left by trailing glue.
     */
    private JPanel createNorthPanel(final ContributionProvider<DeltoProgramGainNodeContribution> provider) {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        panel.add(createHorizontalBox(new Component[]{ modeRb1, Box.createHorizontalStrut(10), modeRb2, Box.createHorizontalGlue() }));
        panel.add(Box.createVerticalStrut(10));

        panel.add(createHorizontalBox(new Component[]{ comboBox1, Box.createHorizontalStrut(10), comboBox2, Box.createHorizontalGlue() }));
        panel.add(Box.createVerticalStrut(10));

        return panel;
    }

    /**
     * Four joint blocks, each a heading and a row of field/label pairs split by slashes, followed
     * by the bulk-entry row; trailing vertical glue keeps the blocks at the top.
     */
    private JPanel createCenterPanel(final ContributionProvider<DeltoProgramGainNodeContribution> provider) {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        panel.add(Box.createVerticalStrut(10));
        panel.add(createHorizontalBox(new Component[]{ tagLb1, Box.createHorizontalGlue() }));
        panel.add(Box.createVerticalStrut(4));
        // Since only one of each field/label pair is visible, the row shows four values in P / D /
        // I / L order.
        panel.add(createHorizontalBox(new Component[]{ textField11, label11, new JLabel(" / "), textField12, label12, new JLabel(" / "), textField13, label13, new JLabel(" / "), textField14, label14, Box.createHorizontalGlue() }));
        panel.add(Box.createVerticalStrut(10));
        panel.add(createHorizontalBox(new Component[]{ tagLb2, Box.createHorizontalGlue() }));
        panel.add(Box.createVerticalStrut(4));
        panel.add(createHorizontalBox(new Component[]{ textField21, label21, new JLabel(" / "), textField22, label22, new JLabel(" / "), textField23, label23, new JLabel(" / "), textField24, label24, Box.createHorizontalGlue() }));
        panel.add(Box.createVerticalStrut(10));
        panel.add(createHorizontalBox(new Component[]{ tagLb3, Box.createHorizontalGlue() }));
        panel.add(Box.createVerticalStrut(4));
        panel.add(createHorizontalBox(new Component[]{ textField31, label31, new JLabel(" / "), textField32, label32, new JLabel(" / "), textField33, label33, new JLabel(" / "), textField34, label34, Box.createHorizontalGlue() }));
        panel.add(Box.createVerticalStrut(10));
        panel.add(createHorizontalBox(new Component[]{ tagLb4, Box.createHorizontalGlue() }));
        panel.add(Box.createVerticalStrut(4));
        panel.add(createHorizontalBox(new Component[]{ textField41, label41, new JLabel(" / "), textField42, label42, new JLabel(" / "), textField43, label43, new JLabel(" / "), textField44, label44, Box.createHorizontalGlue() }));
        panel.add(Box.createVerticalStrut(10));
        // Row for the bulk entry: scope buttons and the textFieldAll keypad field.
        panel.add(createHorizontalBox(new Component[]{ new JLabel("Apply to "), fingerRb, allRb, Box.createHorizontalStrut(4), new JLabel("Finger"), Box.createHorizontalStrut(4),textFieldAll, Box.createHorizontalGlue() }));

        panel.add(Box.createVerticalGlue());

        return panel;

    }

    /**
     * Right-hand column: the advanced checkbox, then a bordered panel with gain load, recipe save
     * and EEPROM write controls that starts hidden.
     */
    private JPanel createEastPanel(final ContributionProvider<DeltoProgramGainNodeContribution> provider) {

        JPanel panel1 = new JPanel();
        panel1.setLayout(new BoxLayout(panel1, BoxLayout.Y_AXIS));

        // create the horizontal panel
        panel1.add(createHorizontalBox(new Component[]{Box.createHorizontalGlue(), advancedCb}));
        panel1.add(Box.createVerticalStrut(10));

        advancedPanel = new JPanel(new BorderLayout());
        advancedPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        // Stays hidden until setAdvancedVisible(true) is called.
        advancedPanel.setVisible(false);

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(new EmptyBorder(10, 10, 10, 10));
        advancedPanel.add(panel, BorderLayout.NORTH);

        // Create the Gain get & set panel
        JLabel getgainlb = new JLabel(helper.getText("LOAD_GAIN"));
        getgainlb.setFont(new Font("Dejavu", Font.BOLD, 12));
        JLabel getgainInfo = new JLabel(helper.getText("LOAD_GAIN_INFO"));
        getgainInfo.setFont(new Font("Dejavu", Font.ITALIC, 10));
        getgainInfo.setForeground(Color.GRAY);

        JButton getBt = new JButton(helper.getText("ACTIVE"));
        getBt.setFocusPainted(false);
        getBt.setFont(new Font("Dejavu", Font.BOLD, 12));
        setSize(getBt, 124, 30);
        getBt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The ACTIVE button hands off to the contribution's onGetClick; DEFAULT below
                // likewise calls onDefaultClick.
                provider.get().onGetClick();
            }
        });
        JButton defaultBt = new JButton(helper.getText("DEFAULT"));
        defaultBt.setFocusPainted(false);
        defaultBt.setFont(new Font("Dejavu", Font.BOLD, 12));
        setSize(defaultBt, 124, 30);
        defaultBt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                provider.get().onDefaultClick();
            }
        });

        JLabel saveLb = new JLabel(helper.getText("SAVE_RECIPE"));
        saveLb.setFont(new Font("Dejavu", Font.BOLD, 12));
        // The localized text is used as a format pattern with a single space argument.
        JLabel saveInfo = new JLabel(String.format(helper.getText("SAVE_RECIPE_INFO"), " "));
        saveInfo.setFont(new Font("Dejavu", Font.ITALIC, 10));
        saveInfo.setForeground(Color.RED);

        final JTextField saveTf = new JTextField();
        saveTf.setHorizontalAlignment(JTextField.CENTER);
        saveTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
        setSize(saveTf, 60, 30);
        saveTf.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Accepts 1 to 20 and passes an empty key, so the value only goes into saveTf and
                // is never written to the model; onSaveClick receives the field itself.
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
        JLabel eepromInfo = new JLabel(String.format(helper.getText("EEPROM_INFO"), " "));
        eepromInfo.setFont(new Font("Dejavu", Font.ITALIC, 10));
        eepromInfo.setForeground(Color.RED);

        JButton writeBt = new JButton(helper.getText("WRITE"));
        writeBt.setFocusPainted(false);
        writeBt.setFont(new Font("Dejavu", Font.BOLD, 11));
        setSize(writeBt, 100, 30);
        writeBt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Hands the EEPROM write off to the contribution's onWriteClick.
                provider.get().onWriteClick();
            }
        });

        // add the panel to a box
        panel.add(createVerticalBox(new Component[]{createHorizontalBox(new Component[]{getgainlb, Box.createHorizontalGlue()}), Box.createVerticalStrut(4),
                createHorizontalBox(new Component[]{getBt, Box.createHorizontalGlue(), defaultBt}), Box.createVerticalStrut(4), getgainInfo}));

        panel.add(Box.createVerticalStrut(10));
        panel.add(createVerticalBox(new Component[]{saveLb, Box.createVerticalStrut(2),
                createHorizontalBox(new Component[]{saveTf, Box.createHorizontalStrut(10), saveTargetBt}), Box.createVerticalStrut(2), saveInfo}));

        panel.add(Box.createVerticalStrut(10));
        panel.add(createVerticalBox(new Component[]{writeLb, Box.createVerticalStrut(2), writeBt, Box.createVerticalStrut(2), eepromInfo }));
        panel.add( Box.createVerticalGlue());
        panel1.add(advancedPanel);

        JPanel panel2 = new JPanel(new BorderLayout());
        // Placing panel1 at NORTH keeps it at its preferred height instead of stretching to fill
        // the column.
        panel2.add(panel1, BorderLayout.NORTH);
        // In the EAST slot of BorderLayout only the preferred width of 280 is used; the height is
        // set by the container, so the 0 has no effect there.
        setSize(panel2, 280, 0);

        return panel2;
    }

    /**
     * Fixed 710 by 60 strip with the TEST button on the right and stacked status messages in the
     * center.
     */
    private JPanel createSouthPanel(final ContributionProvider<DeltoProgramGainNodeContribution> provider) {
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
                // TEST calls the contribution's onSetClick.
                provider.get().onSetClick();
            }
        });

        Box box = Box.createVerticalBox();
        box.add(Box.createVerticalGlue());
        box.add(testBt);
        box.add(Box.createVerticalGlue());

        panel.add(box, BorderLayout.EAST);

        // Warning rows share the icon and differ only in the localized message.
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

        // Empty and hidden when built; its text is set elsewhere.
        taskLb = new JLabel();
        taskLb.setForeground(Color.DARK_GRAY);
        taskLb.setFont(new Font("Dejavu", Font.ITALIC, 14));
        taskLb.setVisible(false);

        // Glue above and below keeps the visible messages vertically centered in the strip.
        Box box2 = Box.createVerticalBox();
        box2.add(Box.createVerticalGlue());
        box2.add(warningBox);
        box2.add(warningBox2);
        box2.add(taskLb);
        box2.add(Box.createVerticalGlue());

        panel.add(box2, BorderLayout.CENTER);

        return panel;
    }


    @Override
    public void buildUI(JPanel jPanel, final ContributionProvider<DeltoProgramGainNodeContribution> provider) {
        // Components are created first and then placed; the four panel builders read fields
        // initialUI assigns, so this order is required.
        jPanel.setLayout(new BorderLayout());

        // Initial UI Components
        initialUI(provider);

        jPanel.add(createNorthPanel(provider), BorderLayout.NORTH);
        jPanel.add(createCenterPanel(provider), BorderLayout.CENTER);
        jPanel.add(createEastPanel(provider), BorderLayout.EAST);
        jPanel.add(createSouthPanel(provider), BorderLayout.SOUTH);
    }

    private DecimalFormat df1 = new DecimalFormat("#.#");
    private DecimalFormat df2 = new DecimalFormat("#.##");
    private DecimalFormat df3 = new DecimalFormat("#.###");

    /**
     * Each array is indexed by finger*4 + joint and must hold at least selectedFingerIndex*4 + 4
     * entries; for finger index 1 and joint 2 the value comes from index 6. The strings go
     * straight into the fields and labels.
     */
    public void setValue(int mode, String[] p_gain, String [] d_gain, String[] i_gain, String[] i_limit) {

        // Mode 0 is PD control, offering only P and D; any other mode shows all four kinds.
        if(mode == 0) {
            modeRb1.setSelected(true);
            // Repopulates only when the item count differs, so repeated calls in the same mode do
            // not reset the selection.
            if(comboBox2.getItemCount() != 2) {
                comboBox2.removeAllItems();
                comboBox2.addItem(itemList[0]); comboBox2.addItem(itemList[1]);
                if(selectedItemIndex > 1) { comboBox2.setSelectedIndex(0); selectedItemIndex = 0; }
            }

            label13.setForeground(Color.lightGray);
            label14.setForeground(Color.lightGray);
            label23.setForeground(Color.lightGray);
            label24.setForeground(Color.lightGray);
            label33.setForeground(Color.lightGray);
            label34.setForeground(Color.lightGray);
            label43.setForeground(Color.lightGray);
            label44.setForeground(Color.lightGray);

        } else {
            modeRb2.setSelected(true);
            if(comboBox2.getItemCount() != 4) {
                comboBox2.removeAllItems();
                comboBox2.addItem(itemList[0]); comboBox2.addItem(itemList[1]); comboBox2.addItem(itemList[2]); comboBox2.addItem(itemList[3]);
            }

            label13.setForeground(Color.BLACK);
            label14.setForeground(Color.BLACK);
            label23.setForeground(Color.BLACK);
            label24.setForeground(Color.BLACK);
            label33.setForeground(Color.BLACK);
            label34.setForeground(Color.BLACK);
            label43.setForeground(Color.BLACK);
            label44.setForeground(Color.BLACK);

        }

        // Visibility and headings are updated before the texts so both reflect the current finger
        // and kind.
        setVisibleTextField();

        // Display P-Gain values
        textField11.setText(p_gain[selectedFingerIndex*4]); textField21.setText(p_gain[selectedFingerIndex*4 + 1]); textField31.setText(p_gain[selectedFingerIndex*4 + 2]); textField41.setText(p_gain[selectedFingerIndex*4 + 3]);
        // Field and label receive the same text; whichever of the pair is visible shows it.
        label11.setText(p_gain[selectedFingerIndex*4]); label21.setText(p_gain[selectedFingerIndex*4 + 1]); label31.setText(p_gain[selectedFingerIndex*4 + 2]); label41.setText(p_gain[selectedFingerIndex*4 + 3]);

        // Display D-Gain values
        textField12.setText(d_gain[selectedFingerIndex*4]); textField22.setText(d_gain[selectedFingerIndex*4 + 1]); textField32.setText(d_gain[selectedFingerIndex*4 + 2]); textField42.setText(d_gain[selectedFingerIndex*4 + 3]);
        label12.setText(d_gain[selectedFingerIndex*4]); label22.setText(d_gain[selectedFingerIndex*4 + 1]); label32.setText(d_gain[selectedFingerIndex*4 + 2]); label42.setText(d_gain[selectedFingerIndex*4 + 3]);

        // Display I-Gain values
        textField13.setText(i_gain[selectedFingerIndex*4]); textField23.setText(i_gain[selectedFingerIndex*4 + 1]); textField33.setText(i_gain[selectedFingerIndex*4 + 2]); textField43.setText(i_gain[selectedFingerIndex*4 + 3]);
        // These I-gain labels are the ones greyed in PD mode.
        label13.setText(i_gain[selectedFingerIndex*4]); label23.setText(i_gain[selectedFingerIndex*4 + 1]); label33.setText(i_gain[selectedFingerIndex*4 + 2]); label43.setText(i_gain[selectedFingerIndex*4 + 3]);

        // Display I_limit values
        textField14.setText(i_limit[selectedFingerIndex*4]); textField24.setText(i_limit[selectedFingerIndex*4 + 1]); textField34.setText(i_limit[selectedFingerIndex*4 + 2]); textField44.setText(i_limit[selectedFingerIndex*4 + 3]);
        // Last of the four columns; every slot now holds the selected finger's values.
        label14.setText(i_limit[selectedFingerIndex*4]); label24.setText(i_limit[selectedFingerIndex*4 + 1]); label34.setText(i_limit[selectedFingerIndex*4 + 2]); label44.setText(i_limit[selectedFingerIndex*4 + 3]);
    }

    /**
     * setSelected fires the checkbox listener when the state changes, so this also writes
     * KEY_BOOLEAN_ADVANCED to the model.
     */
    public void setAdvancedVisible(boolean visible) {
        advancedCb.setSelected(visible);
        advancedPanel.setVisible(visible);
    }

    /**
     * The kind is chosen by substring of the key, which sets both the allowed range and the
     * integer scale; a key containing none of the four markers opens no keypad.
     */
    private void showKeyboardGainInput(final DeltoProgramGainNodeContribution contribution, final JTextField input, final String key) {

        KeyboardNumberInput<Double> keyboardInput = contribution.keyboardInputFactory.createPositiveDoubleKeypadInput();

        // The field must already hold a number, as setValue puts there; Double.parseDouble throws
        // NumberFormatException on empty or non-numeric text.
        keyboardInput.setInitialValue(Double.parseDouble(input.getText()));
        if(key.contains("P_GAIN")) {
            keyboardInput.setErrorValidator(contribution.inputValidationFactory.createDoubleRangeValidator(0, 50)); // only non-negative float
            keyboardInput.show(input, new KeyboardInputCallback<Double>() {
                @Override
                public void onOk(Double aDouble) {
                    // The cast truncates toward zero after multiplying the double, so 2.57 stores
                    // 25.
                    contribution.setIntegerValue(key, (int)(aDouble*10));
                }
            });
        } else if(key.contains("D_GAIN")) {
            keyboardInput.setErrorValidator(contribution.inputValidationFactory.createDoubleRangeValidator(0, 100)); // only non-negative float
            keyboardInput.show(input, new KeyboardInputCallback<Double>() {
                @Override
                public void onOk(Double aDouble) {
                    contribution.setIntegerValue(key, (int)(aDouble*10));
                }
            });
        } else if(key.contains("I_GAIN")) {
            keyboardInput.setErrorValidator(contribution.inputValidationFactory.createDoubleRangeValidator(0, 30)); // only non-negative float
            keyboardInput.show(input, new KeyboardInputCallback<Double>() {
                @Override
                public void onOk(Double aDouble) {
                    // movePointRight(3) multiplies by 1000 in decimal arithmetic, so 0.025 stores
                    // exactly 25.
                    contribution.setIntegerValue(key, BigDecimal.valueOf(aDouble).movePointRight(3).intValue());
                }
            });
        } else if(key.contains("I_LIMIT")) {
            keyboardInput.setErrorValidator(contribution.inputValidationFactory.createDoubleRangeValidator(0, 300)); // only non-negative float
            keyboardInput.show(input, new KeyboardInputCallback<Double>() {
                @Override
                public void onOk(Double aDouble) {
                    // Multiplies by 100 the same way, so 12.34 stores 1234.
                    contribution.setIntegerValue(key, BigDecimal.valueOf(aDouble).movePointRight(2).intValue());
                }
            });
        }
    }
    /**
     * A non-negative minimum selects the positive-only keypad; the validator enforces the full min
     * to max range either way.
     */
    private void showKeyboardIntegerInput(final DeltoProgramGainNodeContribution contribution,
                                          final JTextField input, int min, int max, final String key) {

        KeyboardNumberInput<Integer> keyboard;
        if (min>=0) {
            keyboard = contribution.keyboardInputFactory.createPositiveIntegerKeypadInput();
        }
        else {
            keyboard = contribution.keyboardInputFactory.createIntegerKeypadInput();
        }
        keyboard.setErrorValidator(contribution.inputValidationFactory.createIntegerRangeValidator(min, max));

        String tmp = input.getText();
        // An empty field opens the keypad with no starting value instead of parsing an empty
        // string.
        if (!tmp.isEmpty()) {
            keyboard.setInitialValue(Integer.parseInt(tmp));
        }

        keyboard.show(input, new KeyboardInputCallback<Integer>() {
            @Override
            public void onOk(Integer value) {
                // An empty key means the value is only shown in the field; otherwise it is written
                // to the model under that key.
                if (!key.isEmpty())
                    contribution.setIntegerValue(key, value);
                else
                    input.setText( Integer.toString(value));
                // The preview is refreshed after both branches.
                contribution.updatePreview();
            }
        });
    }

}
