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

/**
 * The framework-facing entry is buildUI; setValue and setAdvancedVisible are the public ways to
 * refresh what an already built view shows.
 */
public class DeltoProgramGainNodeView implements SwingProgramNodeView<DeltoProgramGainNodeContribution>{
    /**
     * Loaded once from the classpath and shared by both warning boxes in the south panel.
     */
    final ImageIcon icon_warning = new ImageIcon(getClass().getResource("/icons/warning.png"));
    final String[] fingerList;
    final String[] itemList;
    /**
     * Store keys indexed as [finger][joint row][item], where the item order is P, D, I, L as in
     * itemList. The numeric suffix is finger*4 + row + 1, so keys[2][1][3] is KEY_I_LIMIT_10 and
     * keys[0][3][0] is KEY_P_GAIN_4.
     */
    private String[][][] keys;
    private DecimalFormat df1 = new DecimalFormat("#.#");
    private DecimalFormat df2 = new DecimalFormat("#.##");
    private DecimalFormat df3 = new DecimalFormat("#.###");

    /**
     * Every localized caption, including the finger and item lists built in the constructor, is
     * read through this helper for the default locale.
     */
    private LocalizationHelper helper;

    /**
     * modeRb1 stands for control mode 0 and modeRb2 for mode 1, both in the KEY_INTEGER_CONTROL
     * value they write and in setValue's cMode argument.
     */
    private JRadioButton modeRb1;
    private JRadioButton modeRb2;
    /**
     * comboBox1 selects the finger, comboBox2 the value column; setValue cuts comboBox2 down to
     * the first two items in mode 0 and restores all four otherwise.
     */
    private JComboBox comboBox1;
    private JComboBox comboBox2;

    /**
     * Each tag label heads one joint row and is retitled with the absolute joint number whenever
     * setVisibleTextField runs.
     */
    private JLabel tagLb1;
    private JLabel tagLb2;
    private JLabel tagLb3;
    private JLabel tagLb4;

    /**
     * Names read textField<row><column>: row 1 to 4 is the joint within the selected finger,
     * column 1 to 4 is P, D, I, L. Only the column equal to selectedItemIndex is visible.
     */
    private JTextField textField11;
    private JTextField textField12;
    private JTextField textField13;
    private JTextField textField14;
    private JTextField textField21;
    private JTextField textField22;
    private JTextField textField23;
    private JTextField textField24;
    private JTextField textField31;
    private JTextField textField32;
    private JTextField textField33;
    private JTextField textField34;
    private JTextField textField41;
    private JTextField textField42;
    private JTextField textField43;
    private JTextField textField44;
    /**
     * Bulk entry field: one value entered here is written to the selected column for several
     * joints at once, with the scope set by fingerRb and allRb.
     */
    private JTextField textFieldAll;

    /**
     * Same grid as the text fields, read-only; in every cell exactly one of the field and the
     * label is visible, so the label fills the columns that are not being edited.
     */
    private JLabel label11;
    private JLabel label12;
    private JLabel label13;
    private JLabel label14;
    private JLabel label21;
    private JLabel label22;
    private JLabel label23;
    private JLabel label24;
    private JLabel label31;
    private JLabel label32;
    private JLabel label33;
    private JLabel label34;
    private JLabel label41;
    private JLabel label42;
    private JLabel label43;
    private JLabel label44;

    /**
     * Scope for textFieldAll: fingerRb writes the four joints of the selected finger, allRb writes
     * all twenty joints in the keys table.
     */
    private JRadioButton fingerRb;
    private JRadioButton allRb;
    private JCheckBox advancedCb;
    private JPanel advancedPanel;
    /**
     * Public and hidden when created; no code in this class makes them visible again.
     */
    public Box warningBox;
    public Box warningBox2;
    public JLabel taskLb;

    public DeltoProgramGainNodeView(){
        // Five finger planes of four joints with four items each give twenty key sets; the All
        // option of textFieldAll walks every one of them.
        keys = new String[5][4][4];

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

        // The helper has to exist before the two lists below, since both take their entries from
        // it.
        helper = new LocalizationHelper(Locale.getDefault());
        // The braces after the array creation are a plain block inside the constructor, not an
        // instance initializer.
        fingerList = new String[3]; {
            fingerList[0] =  helper.getText("Finger_1");
            fingerList[1] =  helper.getText("Finger_2");
            fingerList[2] =  helper.getText("Finger_3");
        }

        // This order fixes the meaning of an item index everywhere: the third index of keys,
        // comboBox2's index, the max and scale arrays, and the field and label columns.
        itemList = new String[4]; {
            itemList[0] =  helper.getText("P_Gain");
            itemList[1] =  helper.getText("D_Gain");
            itemList[2] =  helper.getText("I_Gain");
            itemList[3] =  helper.getText("I_Limit");
        }
    }


    /**
     * Shared selection state read at event time by the cell handlers, textFieldAll, setValue and
     * setVisibleTextField. Changing either index only records the choice; the grid is redrawn the
     * next time setValue runs.
     */
    public int selectedFingerIndex = 0;
    public int selectedItemIndex = 0;

    /**
     * Adds the components left to right in array order; a trailing glue entry takes the spare
     * width so the rest stays packed on the left.
     */
    private Box createHorizontalBox(Component[] components) {
        Box box = Box.createHorizontalBox();
        for (Component component : components) {
            box.add(component);
        }
        return box;
    }

    /**
     * A Y-axis box places each child by its alignmentX, so giving every JComponent child left
     * alignment keeps the rows flush instead of offsetting mixed values. TOP alignment positions
     * the box itself when it sits in a horizontal box; children that are not JComponents keep
     * their own alignment.
     */
    private Box createVerticalBox(Component[] components) {
        Box box = Box.createVerticalBox();
        box.setAlignmentY(Box.TOP_ALIGNMENT);
        for (Component component : components) {
            if (component instanceof JComponent) {
                ((JComponent) component).setAlignmentX(JComponent.LEFT_ALIGNMENT);
            }
            box.add(component);
        }
        return box;
    }

    /**
     * Pins preferred, minimum and maximum to the same size because box layouts grow components up
     * to their maximum and shrink toward their minimum; with all three equal the component keeps
     * exactly this size.
     */
    private void setSize(Component component, int width, int height) {
        component.setPreferredSize(new Dimension(width, height));
        component.setMaximumSize(new Dimension(width, height));
        component.setMinimumSize(new Dimension(width, height));
    }

    /**
     * Bold 11 point header text; if no installed font has the name Dejavu, AWT substitutes its
     * default font.
     */
    private JLabel createTagLabel(String s) {
        JLabel lb = new JLabel(s);
        lb.setFont(new Font("Dejavu", Font.BOLD, 11));
        return lb;
    }

    /**
     * row and col fix the cell, but the finger is read from selectedFingerIndex when the field is
     * pressed. Example: the field for row 0, col 2 edits keys[0][0][2] = KEY_I_GAIN_1 for finger 0
     * and keys[1][0][2] = KEY_I_GAIN_5 after finger 1 is chosen. Values are only entered through
     * the keypad opened on a mouse press.
     */
    private JTextField createTextField(final ContributionProvider<DeltoProgramGainNodeContribution> provider, final int row, final int col ) {
        JTextField textField = new JTextField();
        textField.setHorizontalAlignment(SwingConstants.CENTER);
        setSize(textField, 80, 30);
        textField.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    String key = getKeyString(selectedFingerIndex, row, col);
                    showKeyboardGainInput(provider.get(), textField, key);
                }
        });
        return textField;
    }

    /**
     * Starts with the text 1.0, which setValue replaces with the real value of the cell.
     */
    private JLabel createLabel() {
        JLabel l1 = new JLabel("1.0");
        l1.setHorizontalAlignment(SwingConstants.CENTER);
        setSize(l1, 80, 30);
        return l1;
    }

    /**
     * No bounds check: finger must be 0 to 4 and row and col 0 to 3, or the lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getKeyString(int finger, int row, int col) {
        return keys[finger][row][col];
    }

    /**
     * Joint numbers are absolute: selectedFingerIndex*4 plus the row number, so finger 2 shows
     * Joint 9 to Joint 12.
     */
    private void setVisibleTextField() {
        tagLb1.setText(String.format("Joint %d ( P / D / I / L )", (selectedFingerIndex * 4 + 1)));
        tagLb2.setText(String.format("Joint %d ( P / D / I / L )", (selectedFingerIndex * 4 + 2)));
        tagLb3.setText(String.format("Joint %d ( P / D / I / L )", (selectedFingerIndex * 4 + 3)));
        tagLb4.setText(String.format("Joint %d ( P / D / I / L )", (selectedFingerIndex * 4 + 4)));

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

        // Labels are the exact complement of the fields above, so no cell shows both or neither.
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
     * Creates every control and wires its listener; the create*Panel methods only place these
     * fields, so this must run first.
     */
    private void initialUI(final ContributionProvider<DeltoProgramGainNodeContribution> provider){
        modeRb1 = new JRadioButton(helper.getText("PD_Control"));
        modeRb2 = new JRadioButton(helper.getText("PID_Control"));
        ButtonGroup group = new ButtonGroup();
        group.add(modeRb1);
        group.add(modeRb2);
        // Action listeners fire on a user click, not on setSelected, so setValue can select a mode
        // button without writing the mode back to the contribution.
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

        // A selection change delivers a DESELECTED event for the old item and a SELECTED event for
        // the new one; filtering for SELECTED records the index once, and only the new one.
        comboBox1 = new JComboBox(fingerList);
        comboBox1.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent itemEvent) {
                if(itemEvent.getStateChange() == ItemEvent.SELECTED){
                    selectedFingerIndex = comboBox1.getSelectedIndex();

                }
            }
        });
        setSize(comboBox1, 100, 32);

        // setValue also adds and removes this box's items, and those changes reach this listener
        // the same way a user selection does.
        comboBox2 = new JComboBox(itemList);
        comboBox2.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent itemEvent) {
                if(itemEvent.getStateChange() == ItemEvent.SELECTED){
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

        // Initial captions for finger 0; setVisibleTextField later rewrites them with the selected
        // finger's joint numbers.
        tagLb1 = createTagLabel("Joint 1 ( P / D / I / L )");
        tagLb2 = createTagLabel("Joint 2 ( P / D / I / L )");
        tagLb3 = createTagLabel("Joint 3 ( P / D / I / L )");
        tagLb4 = createTagLabel("Joint 4 ( P / D / I / L )");

        // The arguments are the zero-based row and column used by keys, while the field names
        // count from one.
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
        textField41 = createTextField(provider, 3, 0);
        textField42 = createTextField(provider, 3, 1);
        textField43 = createTextField(provider, 3, 2);
        textField44 = createTextField(provider, 3, 3);

        // The selected finger is the default scope for bulk entry.
        fingerRb = new JRadioButton("Selected");
        allRb = new JRadioButton("All");
        ButtonGroup group2 = new ButtonGroup();
        group2.add(fingerRb);
        group2.add(allRb);
        fingerRb.setSelected(true);

        textFieldAll = new JTextField();
        textFieldAll.setHorizontalAlignment(SwingConstants.CENTER);
        setSize(textFieldAll, 80, 30);
        // Opens a keypad with no initial value; the range check and the scaling both depend on the
        // column selected in comboBox2.
        textFieldAll.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                KeyboardNumberInput<Double> keyboardInput = provider.get().keyboardInputFactory.createPositiveDoubleKeypadInput();
                double[] max = {50.0, 100.0, 30.0, 300.0};
                int[] scale = {10, 10, 1000, 100};

                keyboardInput.setErrorValidator(provider.get().inputValidationFactory.createDoubleRangeValidator(0, max[selectedItemIndex]));
                keyboardInput.show(textFieldAll, new KeyboardInputCallback<Double>(){
                    public void onOk(Double value){
                        // Selected writes keys[finger][0..3][item]: with finger 1 and item 0 that
                        // is KEY_P_GAIN_5 to KEY_P_GAIN_8. All writes the same item for all five
                        // finger planes, twenty keys in total.
                        if(fingerRb.isSelected()){
                            for(int i = 0 ; i < 4 ; i++){
                                provider.get().setIntegerValue(getKeyString(selectedFingerIndex, i, selectedItemIndex), BigDecimal.valueOf(value).multiply(BigDecimal.valueOf(scale[selectedItemIndex])).intValue());
                            }
                        }else {
                            for(int j = 0 ; j < 5 ; j++){
                                for(int i = 0 ; i < 4 ; i++){
                                    provider.get().setIntegerValue(getKeyString(j, i, selectedItemIndex), BigDecimal.valueOf(value).multiply(BigDecimal.valueOf(scale[selectedItemIndex])).intValue());
                                }
                            }
                        }
                    }
                });
            }
        });

        // Gray line border with four pixels of inner padding on the left and right.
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

        // Initial visibility matches selectedItemIndex 0: only the first column of fields is
        // shown.
        textField12.setVisible(false);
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
        label41 = createLabel();
        label42 = createLabel();
        label43 = createLabel();
        label44 = createLabel();

        // Mirror of the field setup: only the first column of labels is hidden, so every cell
        // shows exactly one component from the start.
        label11.setVisible(false);
        label21.setVisible(false);
        label31.setVisible(false);
        label41.setVisible(false);

        advancedCb = new JCheckBox(helper.getText("Advanced_Setting"));
        advancedCb.setFont(new Font("Dejavu", Font.BOLD, 12));
        advancedCb.setFocusPainted(false);
        // Toggling the box only stores the flag; the advanced panel does not change here.
        advancedCb.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Writes true only for a SELECTED event, so deselecting stores false.
                provider.get().setBooleanValue("KEY_BOOLEAN_ADVANCED", e.getStateChange() == ItemEvent.SELECTED);
            }
        });
    }


    /**
     * Two left-packed rows, the mode buttons and then the finger and item combo boxes, each closed
     * by glue that takes the spare width.
     */
    private JPanel createNorthPanel(ContributionProvider<DeltoProgramGainNodeContribution> provider){
        JPanel northPanel = new JPanel();
        northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.Y_AXIS));

        Component[] components11 = new Component[4];
        components11[0] = modeRb1;
        components11[1] = Box.createHorizontalStrut(10);
        components11[2] = modeRb2;
        components11[3] = Box.createHorizontalGlue();
        Box componentPanel11 = createHorizontalBox(components11);
        northPanel.add(componentPanel11);
        
        northPanel.add(Box.createVerticalStrut(10));

        Component[] components12 = new Component[4];
        components12[0] = comboBox1;
        components12[1] = Box.createHorizontalStrut(10);
        components12[2] = comboBox2;
        components12[3] = Box.createHorizontalGlue();
        Box componentPanel12 = createHorizontalBox(components12);
        northPanel.add(componentPanel12);

        northPanel.add(Box.createVerticalStrut(10));

        return northPanel;
    }

    /**
     * Four pairs of a header row and a cell row, then the bulk Apply row. Each cell holds both its
     * field and its label; BoxLayout gives hidden components no space, so only the visible one of
     * the pair takes room.
     */
    private JPanel createCenterPanel(ContributionProvider<DeltoProgramGainNodeContribution> provider){
        JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
        centerPanel.add(Box.createVerticalStrut(10));


        Component[] components11 = new Component[2];
        components11[0] = tagLb1;
        components11[1] = Box.createHorizontalGlue();
        Box panel11 = createHorizontalBox(components11);

        centerPanel.add(panel11);
        centerPanel.add(Box.createVerticalStrut(4));

        Component[] components12 = new Component[12];
        components12[0] = textField11;
        components12[1] = label11;
        // Separators sit between the cells; each cell pair takes the two slots before them.
        components12[2] = new JLabel(" / ");
        components12[3] = textField12;
        components12[4] = label12;
        components12[5] = new JLabel(" / ");
        components12[6] = textField13;
        components12[7] = label13;
        components12[8] = new JLabel(" / ");
        components12[9] = textField14;
        components12[10] = label14;
        components12[11] = Box.createHorizontalGlue();
        Box panel12 = createHorizontalBox(components12);
        centerPanel.add(panel12);
        centerPanel.add(Box.createVerticalStrut(10));

        Component[] components21 = new Component[2];
        components21[0] = tagLb2;
        components21[1] = Box.createHorizontalGlue();
        Box panel21 = createHorizontalBox(components21);
        centerPanel.add(panel21);
        centerPanel.add(Box.createVerticalStrut(4));

        Component[] components22 = new Component[12];
        components22[0] = textField21;
        components22[1] = label21;
        components22[2] = new JLabel(" / ");
        components22[3] = textField22;
        components22[4] = label22;
        components22[5] = new JLabel(" / ");
        components22[6] = textField23;
        components22[7] = label23;
        components22[8] = new JLabel(" / ");
        components22[9] = textField24;
        components22[10] = label24;
        components22[11] = Box.createHorizontalGlue();
        Box panel22 = createHorizontalBox(components22);
        centerPanel.add(panel22);
        centerPanel.add(Box.createVerticalStrut(10));

        Component[] components31 = new Component[2];
        components31[0] = tagLb3;
        components31[1] = Box.createHorizontalGlue();
        Box panel31 = createHorizontalBox(components31);
        centerPanel.add(panel31);
        centerPanel.add(Box.createVerticalStrut(4));

        Component[] components32 = new Component[12];
        components32[0] = textField31;
        components32[1] = label31;
        components32[2] = new JLabel(" / ");
        components32[3] = textField32;
        components32[4] = label32;
        components32[5] = new JLabel(" / ");
        components32[6] = textField33;
        components32[7] = label33;
        components32[8] = new JLabel(" / ");
        components32[9] = textField34;
        components32[10] = label34;
        components32[11] = Box.createHorizontalGlue();
        Box panel32 = createHorizontalBox(components32);
        centerPanel.add(panel32);
        centerPanel.add(Box.createVerticalStrut(10));

        Component[] components41 = new Component[2];
        components41[0] = tagLb4;
        components41[1] = Box.createHorizontalGlue();
        Box panel41 = createHorizontalBox(components41);
        centerPanel.add(panel41);
        centerPanel.add(Box.createVerticalStrut(4));

        Component[] components42 = new Component[12];
        components42[0] = textField41;
        components42[1] = label41;
        components42[2] = new JLabel(" / ");
        components42[3] = textField42;
        components42[4] = label42;
        components42[5] = new JLabel(" / ");
        components42[6] = textField43;
        components42[7] = label43;
        components42[8] = new JLabel(" / ");
        components42[9] = textField44;
        components42[10] = label44;
        components42[11] = Box.createHorizontalGlue();
        Box panel42 = createHorizontalBox(components42);
        centerPanel.add(panel42);

        centerPanel.add(Box.createVerticalStrut(10));

        // Apply row: scope buttons followed by the bulk entry field that triggers the write.
        Component[] components4 = new Component[8];
        components4[0] = new JLabel("Apply to ");
        components4[1] = fingerRb;
        components4[2] = allRb;
        components4[3] = Box.createHorizontalStrut(4);
        components4[4] = new JLabel("Finger");
        components4[5] = Box.createHorizontalStrut(4);
        components4[6] = textFieldAll;
        components4[7] = Box.createHorizontalGlue();
        Box panel4 = createHorizontalBox(components4);
        centerPanel.add(panel4);

        // Vertical glue takes the extra height so the rows stay at the top of the panel.
        centerPanel.add(Box.createVerticalGlue());

        return centerPanel;
    }

    /**
     * Right-aligned advanced checkbox above a bordered panel with three sections: loading gains,
     * saving a numbered recipe, and writing to EEPROM. Each button only forwards to a handler on
     * the contribution.
     */
    private JPanel createEastPanel(ContributionProvider<DeltoProgramGainNodeContribution> provider) {
        JPanel eastPanel = new JPanel();
        eastPanel.setLayout(new BoxLayout(eastPanel, BoxLayout.Y_AXIS));
        Component[] components = new Component[2];
        components[0] = Box.createHorizontalGlue();
        components[1] = advancedCb;
        Box panel = createHorizontalBox(components);
        eastPanel.add(panel);
        eastPanel.add(Box.createVerticalStrut(10));
        
        // Starts hidden; placing the inner panel at NORTH keeps the sections at the top instead of
        // spreading them over the height.
        advancedPanel = new JPanel(new BorderLayout());
        advancedPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        advancedPanel.setVisible(false);

        JPanel inside_centerPanel = new JPanel();
        inside_centerPanel.setLayout(new BoxLayout(inside_centerPanel, BoxLayout.Y_AXIS));
        inside_centerPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        advancedPanel.add(inside_centerPanel, BorderLayout.NORTH);

        JLabel lb_title1 = new JLabel(helper.getText("LOAD_GAIN"));
        lb_title1.setFont(new Font("Dejavu", Font.BOLD, 12));
        JLabel lb_desp1 = new JLabel(helper.getText("LOAD_GAIN_INFO"));
        lb_desp1.setFont(new Font("Dejavu", Font.ITALIC, 10));
        lb_desp1.setForeground(Color.GRAY);
        JButton gainGetBt = new JButton(helper.getText("ACTIVE"));
        gainGetBt.setFocusPainted(false);

        gainGetBt.setFont(new Font("Dejavu", Font.BOLD, 12));
        setSize(gainGetBt, 124, 30);
        // The view itself does no loading; the contribution's onGetClick does the work when
        // pressed.
        gainGetBt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                provider.get().onGetClick();
            }
        });

        JButton gainDefalutBt = new JButton(helper.getText("DEFAULT"));
        gainDefalutBt.setFocusPainted(false);
        gainDefalutBt.setFont(new Font("Dejavu", Font.BOLD, 12));
        setSize(gainDefalutBt, 124, 30);
        gainDefalutBt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                provider.get().onDefaultClick();
            }
        });

        JLabel lb_title2 = new JLabel(helper.getText("SAVE_RECIPE"));
        lb_title2.setFont(new Font("Dejavu", Font.BOLD, 12));
        // String.format puts a single space where the localized pattern's first placeholder is; a
        // text without a placeholder comes back unchanged, since extra arguments are ignored.
        String tmp = String.format(helper.getText("SAVE_RECIPE_INFO"), " ");
        JLabel lb_desp2 = new JLabel(tmp);
        lb_desp2.setFont(new Font("Dejavu", Font.ITALIC, 10));
        lb_desp2.setForeground(Color.RED);
        JTextField saveTf = new JTextField();
        saveTf.setHorizontalAlignment(SwingConstants.CENTER);
        saveTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));

        setSize(saveTf, 60, 30);
        // Recipe numbers 1 to 20; the empty key means the number is only kept in saveTf, and
        // gainSaveBt hands the field itself to onSaveClick.
        saveTf.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                showKeyboardIntegerInput(provider.get(), saveTf, 1, 20,"");
            }
        });

        JButton gainSaveBt = new JButton(helper.getText("SAVE"));
        gainSaveBt.setFocusPainted(false);
        gainSaveBt.setFont(new Font("Dejavu", Font.BOLD, 11));
        setSize(gainSaveBt, 100, 30);
        gainSaveBt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                provider.get().onSaveClick(saveTf);
            }
        });

        JLabel lb_title3 = new JLabel(helper.getText("EEPROM_Write"));
        lb_title3.setFont(new Font("Dejavu", Font.BOLD, 12));
        String tmp1 = String.format(helper.getText("EEPROM_INFO"), " ");
        JLabel lb_desp3 = new JLabel(tmp1);
        lb_desp3.setFont(new Font("Dejavu", Font.ITALIC, 10));
        lb_desp3.setForeground(Color.RED);
        JButton gainWriteBt = new JButton(helper.getText("WRITE"));
        gainWriteBt.setFocusPainted(false);
        gainWriteBt.setFont(new Font("Dejavu", Font.BOLD, 11));
        setSize(gainWriteBt, 100, 30);
        gainWriteBt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                provider.get().onWriteClick();
            }
        });

        // Load section: title row, the Get and Default buttons pushed apart by glue, then the gray
        // hint.
        Component[] c1 = new Component[5];
        c1[0] = createHorizontalBox(new Component[]{lb_title1, Box.createHorizontalGlue()});
        c1[1] = Box.createVerticalStrut(4);
        c1[2] = createHorizontalBox(new Component[]{gainGetBt, Box.createHorizontalGlue(), gainDefalutBt});
        c1[3] = Box.createVerticalStrut(4);
        c1[4] = lb_desp1;
        Box b1 = createVerticalBox(c1);

        // Save section and EEPROM section use the same title, row, hint layout, with red hints.
        Component[] c3 = new Component[5];
        c3[0] = lb_title2;
        c3[1] = Box.createVerticalStrut(2);
        c3[2] = createHorizontalBox(new Component[]{saveTf, Box.createHorizontalStrut(10), gainSaveBt});
        c3[3] = Box.createVerticalStrut(2);
        c3[4] = lb_desp2;
        Box b3 = createVerticalBox(c3);

        Component[] c4 = new Component[5];
        c4[0] = lb_title3;
        c4[1] = Box.createVerticalStrut(2);
        c4[2] = gainWriteBt;
        c4[3] = Box.createVerticalStrut(2);
        c4[4] = lb_desp3;
        Box b4 = createVerticalBox(c4);


        inside_centerPanel.add(b1);
        inside_centerPanel.add(Box.createVerticalStrut(10));
        inside_centerPanel.add(b3);
        inside_centerPanel.add(Box.createVerticalStrut(10));
        inside_centerPanel.add(b4);
        inside_centerPanel.add(Box.createVerticalGlue());

        eastPanel.add(advancedPanel);


        // BorderLayout gives an east component its preferred width and the full height between
        // north and south, so only the 280 width takes effect; eastPanel at NORTH keeps its
        // natural height at the top.
        JPanel container = new JPanel(new BorderLayout());
        container.add(eastPanel, BorderLayout.NORTH);
        setSize(container, 280, 0);

        return container;
    }

    private JPanel createSouthPanel(ContributionProvider<DeltoProgramGainNodeContribution> provider) {
        // BorderLayout gives a south component its preferred height and the full width, so the
        // fixed 60 pixel height holds while the 710 width is overridden.
        JPanel southPanel = new JPanel(new BorderLayout());
        southPanel.setPreferredSize(new Dimension(710, 60));
        southPanel.setMaximumSize(new Dimension(710, 60));
        southPanel.setMinimumSize(new Dimension(710, 60));

        JButton setBtn = new JButton(helper.getText("TEST"));
        setBtn.setFocusPainted(false);
        setBtn.setPreferredSize(new Dimension(120, 40));
        setBtn.setMaximumSize(new Dimension(120, 40));
        setBtn.setMinimumSize(new Dimension(120, 40));
        // The TEST button only forwards to the contribution's onSetClick.
        setBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                provider.get().onSetClick();
            }
        });

        // Glue above and below centers the button vertically in the 60 pixel strip.
        Box rightBox = Box.createVerticalBox();
        rightBox.add(Box.createVerticalGlue());
        rightBox.add(setBtn);
        rightBox.add(Box.createVerticalGlue());
        southPanel.add(rightBox, BorderLayout.EAST);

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

        // Stacks both warnings and the task label, centered vertically; hidden ones take no space,
        // so whichever is shown sits in the middle.
        Box centerBox = Box.createVerticalBox();
        centerBox.add(Box.createVerticalGlue());
        centerBox.add(warningBox);
        centerBox.add(warningBox2);
        centerBox.add(taskLb);
        centerBox.add(Box.createVerticalGlue());
        southPanel.add(centerBox, BorderLayout.CENTER);

        return southPanel;
    }

    /**
     * initialUI must come before the panel builders, which only place the controls it created, and
     * the whole method must run before setValue or setAdvancedVisible.
     */
    public void buildUI(JPanel panel, ContributionProvider<DeltoProgramGainNodeContribution> provider){
        panel.setLayout(new BorderLayout());
        initialUI(provider);
        panel.add(createNorthPanel(provider),BorderLayout.NORTH);
        panel.add(createCenterPanel(provider),BorderLayout.CENTER);
        panel.add(createEastPanel(provider), BorderLayout.EAST);
        panel.add(createSouthPanel(provider), BorderLayout.SOUTH);
    }


    /**
     * cMode 0 selects PD mode and any other value PID. Each array is indexed by
     * selectedFingerIndex*4 + row and must hold at least that many entries; for finger 2 the
     * entries 8 to 11 are read. The cell handlers parse these strings back, so they should be
     * numeric text.
     */
    public void setValue(int cMode, String[] p, String[] d, String[] i, String[] l){
        if (cMode==0) {
            modeRb1.setSelected(true);
            // Rebuilding only when the count differs keeps the current selection across repeated
            // calls in the same mode.
            if (comboBox2.getItemCount()!=2) {
                comboBox2.removeAllItems();
                comboBox2.addItem(itemList[0]);
                comboBox2.addItem(itemList[1]);
                if(selectedItemIndex > 1) {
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
            label43.setForeground(Color.lightGray);
            label44.setForeground(Color.lightGray);

        }else {
            // Any nonzero cMode lands here and restores all four items and the black label text.
            modeRb2.setSelected(true);
            if (comboBox2.getItemCount()!=4) {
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
            label43.setForeground(Color.BLACK);
            label44.setForeground(Color.BLACK);
        }

        // Visibility is fixed before the texts are set, so the fields and labels already follow
        // the current column.
        setVisibleTextField();
        // Each cell's field and label get the same string, so switching columns never shows stale
        // text.
        textField11.setText(p[selectedFingerIndex*4+0]);
        textField12.setText(d[selectedFingerIndex*4+0]);
        textField13.setText(i[selectedFingerIndex*4+0]);
        textField14.setText(l[selectedFingerIndex*4+0]);
        label11.setText(p[selectedFingerIndex*4+0]);
        label12.setText(d[selectedFingerIndex*4+0]);
        label13.setText(i[selectedFingerIndex*4+0]);
        label14.setText(l[selectedFingerIndex*4+0]);
        textField21.setText(p[selectedFingerIndex*4+1]);
        textField22.setText(d[selectedFingerIndex*4+1]);
        textField23.setText(i[selectedFingerIndex*4+1]);
        textField24.setText(l[selectedFingerIndex*4+1]);
        label21.setText(p[selectedFingerIndex*4+1]);
        label22.setText(d[selectedFingerIndex*4+1]);
        label23.setText(i[selectedFingerIndex*4+1]);
        label24.setText(l[selectedFingerIndex*4+1]);
        // At finger index 4 only the first two rows are refreshed; rows three and four keep their
        // previous text.
        if (selectedFingerIndex == 4) return;
        textField31.setText(p[selectedFingerIndex*4+2]);
        textField32.setText(d[selectedFingerIndex*4+2]);
        textField33.setText(i[selectedFingerIndex*4+2]);
        textField34.setText(l[selectedFingerIndex*4+2]);
        label31.setText(p[selectedFingerIndex*4+2]);
        label32.setText(d[selectedFingerIndex*4+2]);
        label33.setText(i[selectedFingerIndex*4+2]);
        label34.setText(l[selectedFingerIndex*4+2]);
        textField41.setText(p[selectedFingerIndex*4+3]);
        textField42.setText(d[selectedFingerIndex*4+3]);
        textField43.setText(i[selectedFingerIndex*4+3]);
        textField44.setText(l[selectedFingerIndex*4+3]);
        label41.setText(p[selectedFingerIndex*4+3]);
        label42.setText(d[selectedFingerIndex*4+3]);
        label43.setText(i[selectedFingerIndex*4+3]);
        label44.setText(l[selectedFingerIndex*4+3]);

    }

    /**
     * advancedCb and advancedPanel are created in buildUI, so calling this earlier throws
     * NullPointerException.
     */
    public void setAdvancedVisible(boolean b){
        // Changing the checkbox here fires its item listener, which passes the same flag back; an
        // unchanged flag is not recorded.
        // The panel itself is shown or hidden only by this method.
        advancedCb.setSelected(b);
        advancedPanel.setVisible(b);
    }


    /**
     * The item is chosen by a substring of the key, and no key contains two of these substrings.
     * Limits and scales: P 0 to 50 times 10, D 0 to 100 times 10, I 0 to 30 times 1000, L 0 to 300
     * times 100. A key matching none of them shows no keypad.
     */
    private void showKeyboardGainInput(final DeltoProgramGainNodeContribution contribution, final JTextField input, final String key) {
        KeyboardNumberInput<Double> keyboardInput = contribution.keyboardInputFactory.createPositiveDoubleKeypadInput();
        // Double.parseDouble throws NumberFormatException while the field is still empty or holds
        // non-numeric text, so the field needs a value from setValue first.
        keyboardInput.setInitialValue(Double.parseDouble(input.getText()));
        if(key.contains("P_GAIN")){
            keyboardInput.setErrorValidator(contribution.inputValidationFactory.createDoubleRangeValidator(0, 50.0));
            keyboardInput.show(input, new KeyboardInputCallback<Double>(){
                public void onOk(Double value){
                    // The int cast truncates toward zero: 12.37 gives 123.7, stored as 123.
                    contribution.setIntegerValue(key, (int)(value*10.0));
                }
            });
        }else if(key.contains("D_GAIN")){
            keyboardInput.setErrorValidator(contribution.inputValidationFactory.createDoubleRangeValidator(0, 100.0));
            keyboardInput.show(input, new KeyboardInputCallback<Double>(){
                public void onOk(Double value){
                    contribution.setIntegerValue(key, (int)(value*10.0));
                }
            });
        }else if(key.contains("I_GAIN")){
            keyboardInput.setErrorValidator(contribution.inputValidationFactory.createDoubleRangeValidator(0, 30.0));
            keyboardInput.show(input, new KeyboardInputCallback<Double>(){
                public void onOk(Double value){
                    // BigDecimal.valueOf keeps the decimal digits of the double's string form, so
                    // 0.0125 becomes 12.5 and intValue stores 12.
                    contribution.setIntegerValue(key, BigDecimal.valueOf(value).movePointRight(3).intValue());
                }
            });
        }else if(key.contains("I_LIMIT")){
            keyboardInput.setErrorValidator(contribution.inputValidationFactory.createDoubleRangeValidator(0, 300.0));
            keyboardInput.show(input, new KeyboardInputCallback<Double>(){
                public void onOk(Double value){
                    // Two places right: 150.256 becomes 15025.6, stored as 15025.
                    contribution.setIntegerValue(key, BigDecimal.valueOf(value).movePointRight(2).intValue());
                }
            });
        }

    }

    /**
     * Integer keypad with an inclusive range check from min to max; a key is written only when it
     * is non-empty.
     */
    private void showKeyboardIntegerInput(final DeltoProgramGainNodeContribution contribution, final JTextField input, int min, int max, final String key) {
        KeyboardNumberInput<Integer> keyboard;
        // A non-negative minimum needs no negative entry, so the positive integer pad is used;
        // otherwise the signed pad is used.
        if(min >= 0){
            keyboard = contribution.keyboardInputFactory.createPositiveIntegerKeypadInput();
        }else{
            keyboard = contribution.keyboardInputFactory.createIntegerKeypadInput();
        }
        keyboard.setErrorValidator(contribution.inputValidationFactory.createIntegerRangeValidator(min, max));
        String tmp = input.getText();
        // Only emptiness is checked; other non-integer text makes Integer.parseInt throw
        // NumberFormatException.
        if(!tmp.isEmpty()){
            keyboard.setInitialValue(Integer.parseInt(tmp));
        }
        keyboard.show(input, new KeyboardInputCallback<Integer>() {
            public void onOk(Integer value) {
                // An empty key means the value only goes into the text field
                if(!key.isEmpty()){
                    contribution.setIntegerValue(key, value);
                }else{
                    input.setText(Integer.toString(value));
                }
                // The preview is refreshed in both branches, whether the value went into the
                // contribution or only into the text field.
                contribution.updatePreview();
            }
        });
    }
}
