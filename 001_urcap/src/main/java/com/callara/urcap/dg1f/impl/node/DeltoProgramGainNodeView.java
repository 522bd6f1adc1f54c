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
 * The node framework calls buildUI with a panel and a provider. Every listener calls
 * provider.get() at the moment it fires, so it acts on whatever contribution the provider returns
 * then, not on one captured at build time.
 */
public class DeltoProgramGainNodeView implements SwingProgramNodeView<DeltoProgramGainNodeContribution> {

    /**
     * Loaded from the classpath when the view is constructed; the same icon instance is shared by
     * both warning rows in the south panel.
     */
    final ImageIcon icon_warning = new ImageIcon(getClass().getResource("/icons/warning.png"));

    final String[] itemList;

    // String Key
    private String[][][] keys;

    private DecimalFormat df1;  // 소수점
    private DecimalFormat df2; // 소수점
    private DecimalFormat df3; // 소수점

    // complementary separators
    private JLabel[] separatorList;

    /**
     * Uses the JVM default locale at construction time; every localized string is read once while
     * components are built, so existing labels do not change if the default locale changes later.
     */
    private LocalizationHelper helper;

    /**
     * Exclusive pair driven from both sides: a click writes 0 or 1 under KEY_INTEGER_CONTROL, and
     * setValue selects one of them from the stored mode.
     */
    private JRadioButton modeRb1, modeRb2;
    /**
     * Holds the first two or all four entries of itemList depending on mode; its selected index
     * chooses which parameter column is editable.
     */
    private JComboBox comboBox2;

    /**
     * Headings for the three joint rows; setVisibleTextField renumbers them from
     * selectedFingerIndex.
     */
    private JLabel tagLb1, tagLb2, tagLb3;
    /**
     * textFieldRC edits joint R, parameter C (1 P, 2 D, 3 I, 4 L) and shares its row slot with
     * labelRC; setVisibleTextField shows exactly one of the pair.
     */
    private JTextField textField11, textField12, textField13, textField14;
    private JTextField textField21, textField22, textField23, textField24;
    private JTextField textField31, textField32, textField33, textField34;
    private JTextField textFieldAll;
    /**
     * Read-only copies of the same values as the text fields, shown in the parameter columns that
     * are not currently being edited.
     */
    private JLabel label11, label12, label13, label14;
    private JLabel label21, label22, label23, label24;
    private JLabel label31, label32, label33, label34;
    /**
     * fingerRb is made invisible and allRb starts selected, so from this panel the user cannot
     * switch the all-joints field away from its all-joints branch.
     */
    private JRadioButton fingerRb, allRb;
    private JCheckBox advancedCb;

    /**
     * Hidden at creation; only setAdvancedVisible changes its visibility.
     */
    private JPanel advancedPanel;

    /**
     * Both warning rows and taskLb start hidden and nothing in this class shows them again; as
     * public fields their visibility is controlled through whoever holds the view.
     */
    public Box warningBox;
    public Box warningBox2;
    public JLabel taskLb;

    /* default constructor */
    public DeltoProgramGainNodeView() {

        df1 = new DecimalFormat("#.#");   // 소수점
        df2 = new DecimalFormat("#.##");  // 소수점
        df3 = new DecimalFormat("#.###"); // 소수점

        // 각 핑거별 P,D,I gain, I position limit key값을 저장.
        keys = new String[1][3][4];
        // Indexed as keys[finger][joint][parameter] with a single finger slot, so getKeyString
        // throws ArrayIndexOutOfBoundsException whenever selectedFingerIndex is anything but 0.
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

        // Default Locale
        helper = new LocalizationHelper(Locale.getDefault());

        // Built after helper is assigned because it needs localized text, and it must exist before
        // initialUI passes it to the combo box.
        itemList = new String[]{ helper.getText("P_Gain"), helper.getText("D_Gain"), helper.getText("I_Gain"), helper.getText("I_Limit") };
    }

    // register button의 선택된 finger index
    public int selectedFingerIndex = 0;

    // combo box의 선택된 index
    public int selectedItemIndex = 0;

    // 횡방향 box, contents들을 상하로 정렬해줌.
    private Box createHorizontalBox(Component[] comp) {
        // Adds the components in array order, so glue or struts in the array become spacing
        // between neighbours. Swing gives a component only one parent, so passing one that is
        // already in another container moves it here.
        Box box = Box.createHorizontalBox();
        for (Component c : comp) {
            box.add(c);
        }
        return box;
    }

    // 종방향 box, contents들을 좌우로 정렬해줌.
    private Box createVerticalBox(Component[] comp) {
        Box box = Box.createVerticalBox();
        // Top alignment lets this box line up with siblings inside a horizontal parent; left
        // alignment on each child keeps stacked rows flush left instead of centred.
        box.setAlignmentY(JComponent.TOP_ALIGNMENT);
        for (Component c : comp) {
            // Only JComponent exposes setAlignmentX, so any plain AWT component is added with its
            // default alignment.
            if (c instanceof JComponent) {
                ((JComponent) c).setAlignmentX(JComponent.LEFT_ALIGNMENT);
            }
            box.add(c);
        }
        return box;
    }

    private void setSize(Component component, int width, int height) {

        // 컴포넌트의 크기가 고정되도록 설정
        component.setPreferredSize(new Dimension(width, height));
        // Making preferred, maximum and minimum equal stops BoxLayout from stretching or shrinking
        // the component.
        component.setMaximumSize(new Dimension(width, height));
        component.setMinimumSize(new Dimension(width, height));
    }

    /** normal text label */
    private JLabel createTagLabel(String contents) {

        // 값을 출력하기 위한 라벨 생성
        final JLabel valueLabel = new JLabel(contents);
        // Bold 11-point font sets the joint headings apart from the value fields.
        valueLabel.setFont(new Font("Dejavu", Font.BOLD, 11));
        return valueLabel;
    }

    /** Text fields created through this method are used to display and edit decimal values,
     * and are configured to allow editing via a keyboard input. */
    private JTextField createTextField(final ContributionProvider<DeltoProgramGainNodeContribution> provider, final int row, final int col) {
        final JTextField input = new JTextField();
        input.setHorizontalAlignment(SwingConstants.CENTER);

        // 컴포넌트의 크기가 고정되도록 설정
        setSize(input, 80, 30);

        // Add a MouseListener to handle mouse interactions
        input.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // The key is looked up on every click, so the field uses the current
                // selectedFingerIndex. Here row is the joint and col the parameter; for example,
                // row 1 and col 2 on finger 0 give KEY_I_GAIN_2.
                String key = getKeyString(selectedFingerIndex, row, col);
                // The keypad result goes to the contribution, not to this field; the field text
                // changes only when setValue is called again.
                showKeyboardGainInput(provider.get(), input, key);
            }
        });
        return input;
    }


    /** Readable only text field, for output */
    private JLabel createLabel() {
        // Shows 1.0 until setValue overwrites it with the stored text.
        final JLabel label = new JLabel("1.0");
        label.setHorizontalAlignment(SwingConstants.CENTER);

        // 컴포넌트의 크기가 고정되도록 설정
        setSize(label, 80, 30);

        return label;
    }


    private String getKeyString(int index, int row, int col) {
        // Throws ArrayIndexOutOfBoundsException for an index other than 0, a row outside 0..2 or a
        // col outside 0..3.
        return keys[index][row][col];
    }

    private void setVisibleTextField() {

        // Joints are numbered three per finger: finger 0 gives Joint 1, 2 and 3, and finger 1
        // would give 4, 5 and 6.
        tagLb1.setText(String.format("Joint %d ( P / D / I / L )", selectedFingerIndex * 3 + 1));
        tagLb2.setText(String.format("Joint %d ( P / D / I / L )", selectedFingerIndex * 3 + 2));
        tagLb3.setText(String.format("Joint %d ( P / D / I / L )", selectedFingerIndex * 3 + 3));

        // the varable has one of indexes of the itemList array
        textField11.setVisible(selectedItemIndex == 0);
        textField12.setVisible(selectedItemIndex == 1);
        textField13.setVisible(selectedItemIndex == 2);
        textField14.setVisible(selectedItemIndex == 3);

        // the varable has one of indexes of the itemList array
        textField21.setVisible(selectedItemIndex == 0);
        textField22.setVisible(selectedItemIndex == 1);
        textField23.setVisible(selectedItemIndex == 2);
        textField24.setVisible(selectedItemIndex == 3);

        textField31.setVisible(selectedItemIndex == 0);
        textField32.setVisible(selectedItemIndex == 1);
        textField33.setVisible(selectedItemIndex == 2);
        textField34.setVisible(selectedItemIndex == 3);

        // Labels use the opposite test to the text fields, so each column slot shows exactly one
        // of its two components. With selectedItemIndex 2, every row reads label, label, field,
        // label.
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

    private void initialUI(final ContributionProvider<DeltoProgramGainNodeContribution> provider) {

        //  the buttons to decide the mode.
        modeRb1 = new JRadioButton(helper.getText("PD_Control"));
        modeRb2 = new JRadioButton(helper.getText("PID_Control"));
        // The group keeps the two modes exclusive. The buttons only write the mode key; the combo
        // list and the greyed labels change when setValue is next called.
        ButtonGroup modeB = new ButtonGroup();
        modeB.add(modeRb1);
        modeB.add(modeRb2);

        modeRb1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                provider.get().setIntegerValue("KEY_INTEGER_CONTROL", 0); // PD control
            }
        });

        modeRb2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                provider.get().setIntegerValue("KEY_INTEGER_CONTROL", 1); // PID control
            }
        });

        // the combo box to select one of indexes of the itemList array
        comboBox2 = new JComboBox(itemList);
        // Acts only on SELECTED events and ignores the DESELECTED event Swing fires for the
        // previous item. It only records the index, which the next keypad open and the next
        // setVisibleTextField use; this listener does not call setVisibleTextField itself.
        comboBox2.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent itemEvent) {
                if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                    selectedItemIndex = comboBox2.getSelectedIndex();
                }
            }
        });

        comboBox2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

            }
        });

        // 컴포넌트의 크기가 고정되도록 설정
        setSize(comboBox2, 100, 32);
        // set Tag Label
        tagLb1 = createTagLabel("Joint 1 ( P / D / I / L )");
        tagLb2 = createTagLabel("Joint 2 ( P / D / I / L )");
        tagLb3 = createTagLabel("Joint 3 ( P / D / I / L )");

        // Each field is bound to a fixed joint row and parameter column of keys; the finger index
        // is resolved later, on click.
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

        fingerRb = new JRadioButton("Selected");
        allRb = new JRadioButton("All");
        fingerRb.setVisible(false);
        ButtonGroup fingerB = new ButtonGroup();
        fingerB.add(fingerRb);
        fingerB.add(allRb);
        // With allRb selected from the start, the all-joints keypad callback always takes its
        // nested-loop branch unless fingerRb gets selected some other way.
        allRb.setSelected(true);

        textFieldAll = new JTextField();
        textFieldAll.setHorizontalAlignment(SwingConstants.CENTER);

        // 컴포넌트의 크기가 고정되도록 설정
        setSize(textFieldAll, 80, 30);

        // Writes one parameter, chosen by the combo box, to all three joints at once. Unlike the
        // per-joint fields, it sets no initial keypad value, and it picks its range and scale from
        // the tables below using selectedItemIndex.
        textFieldAll.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                KeyboardNumberInput<Double> keypad = provider.get().keyboardInputFactory.createPositiveDoubleKeypadInput();

                // P,D,I,L 하한 설정
                final double[] minList = { 0, 0, 0, 0 };

                // P,D,I,L 상한 설정
                final double[] maxList = { 50, 100, 30, 300 };

                // 각각 소수점 첫째, 첫째, 셋째, 둘째자리까지 표시함
                final int[] digitList = { 10, 10, 1000, 100 };

                // minList, maxList and digitList follow itemList order. With index 1 (D gain), for
                // example, the keypad accepts 0 to 100 and stores value × 10. These ranges and
                // scales match those that showKeyboardGainInput applies per key. The validator
                // uses the index read at click time.
                keypad.setErrorValidator(provider.get().inputValidationFactory.createDoubleRangeValidator(minList[selectedItemIndex], maxList[selectedItemIndex]));
                keypad.show(textFieldAll, new KeyboardInputCallback<Double>() {
                    public void onOk(final Double value) {

                        // selectedItemIndex is read again when OK is pressed, so the column
                        // selected at that moment decides both the keys written and the scale
                        // used.
                        if (fingerRb.isSelected()) {
                            for (int i = 0; i < 3; i++) {
                                // The value is truncated toward zero. For example, a P gain of 12.34
                                // becomes 12.34 × 10 = 123.4, stored as 123.
                                provider.get().setIntegerValue(getKeyString(selectedFingerIndex, i, selectedItemIndex), BigDecimal.valueOf(value).multiply(BigDecimal.valueOf(digitList[selectedItemIndex])).intValue());
                            }
                        } else {
                            for (int j = 0; j < 1; j++) {
                                for (int i = 0; i < 3; i++) {
                                    provider.get().setIntegerValue(getKeyString(j, i, selectedItemIndex), BigDecimal.valueOf(value).multiply(BigDecimal.valueOf(digitList[selectedItemIndex])).intValue());
                                }
                            }
                        }
                    }
                });
            }
        });

        // Only the twelve per-joint fields get this grey line with 4-pixel side padding;
        // textFieldAll keeps the default text field border.
        textField11.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.GRAY), // Border line
                BorderFactory.createEmptyBorder(0, 4, 0, 4) // Text padding (top, left, bottom, right)
        ));

        textField12.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.GRAY), // Border line
                BorderFactory.createEmptyBorder(0, 4, 0, 4) // Text padding (top, left, bottom, right)
        ));

        textField13.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.GRAY), // Border line
                BorderFactory.createEmptyBorder(0, 4, 0, 4) // Text padding (top, left, bottom, right)
        ));

        textField14.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.GRAY), // Border line
                BorderFactory.createEmptyBorder(0, 4, 0, 4) // Text padding (top, left, bottom, right)
        ));

        textField21.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.GRAY), // Border line
                BorderFactory.createEmptyBorder(0, 4, 0, 4) // Text padding (top, left, bottom, right)
        ));

        textField22.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.GRAY), // Border line
                BorderFactory.createEmptyBorder(0, 4, 0, 4) // Text padding (top, left, bottom, right)
        ));

        textField23.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.GRAY), // Border line
                BorderFactory.createEmptyBorder(0, 4, 0, 4) // Text padding (top, left, bottom, right)
        ));

        textField24.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.GRAY), // Border line
                BorderFactory.createEmptyBorder(0, 4, 0, 4) // Text padding (top, left, bottom, right)
        ));

        textField31.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.GRAY), // Border line
                BorderFactory.createEmptyBorder(0, 4, 0, 4) // Text padding (top, left, bottom, right)
        ));

        textField32.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.GRAY), // Border line
                BorderFactory.createEmptyBorder(0, 4, 0, 4) // Text padding (top, left, bottom, right)
        ));

        textField33.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.GRAY), // Border line
                BorderFactory.createEmptyBorder(0, 4, 0, 4) // Text padding (top, left, bottom, right)
        ));

        textField34.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.GRAY), // Border line
                BorderFactory.createEmptyBorder(0, 4, 0, 4) // Text padding (top, left, bottom, right)
        ));

        // Start-up visibility matches selectedItemIndex 0: column 1 shows its text fields and
        // columns 2 to 4 show their labels. This is the same result setVisibleTextField gives for
        // index 0.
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

        // The column-1 labels are hidden because their text fields are the ones visible at start.
        label11.setVisible(false);
        label21.setVisible(false);
        label31.setVisible(false);

        // check box for a advanced panel
        advancedCb = new JCheckBox(helper.getText("Advanced_Setting"));
        advancedCb.setFont(new Font("Dejavu", Font.BOLD, 12));

        advancedCb.setFocusPainted(false);
        // Stores the checked state under KEY_BOOLEAN_ADVANCED; this listener does not show or hide
        // the advanced panel, which only setAdvancedVisible does.
        advancedCb.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                provider.get().setBooleanValue("KEY_BOOLEAN_ADVANCED", e.getStateChange() == ItemEvent.SELECTED);
            }
        });

    }

    private JPanel createNorthPanel(final ContributionProvider<DeltoProgramGainNodeContribution> provider) {

        // Group the radio buttons
        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        // Group the radio button
        panel.add(createHorizontalBox(new Component[] { modeRb1, Box.createHorizontalStrut(10), modeRb2, Box.createHorizontalGlue() }));
        panel.add(Box.createVerticalStrut(10));
        panel.add(createHorizontalBox(new Component[] { comboBox2, Box.createHorizontalGlue() }));
        panel.add(Box.createVerticalStrut(10));
        return panel;
    }

    private JPanel createCenterPanel(final ContributionProvider<DeltoProgramGainNodeContribution> provider) {

        final JPanel panel = new JPanel();

        // A Swing component can have only one parent, so every slash between value slots needs its
        // own JLabel. Rows 1 and 2 create theirs inline, and row 3 takes three from this array.
        separatorList = new JLabel[6];
        for (int i = 0; i < separatorList.length; i++) {
            separatorList[i] = new JLabel(" / ");
        }

        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        // =======================================================
        // 첫번째 관절
        // =======================================================
        panel.add(Box.createVerticalStrut(10));
        panel.add(createHorizontalBox(new Component[] { tagLb1, Box.createHorizontalGlue() }));
        panel.add(Box.createVerticalStrut(4));
        // Each row alternates text field and label for the same column, so whichever of the pair
        // is visible fills that slot before the next slash; glue at the end keeps the row
        // left-aligned.
        panel.add(createHorizontalBox(new Component[] { textField11, label11, new JLabel(" / "), textField12, label12, new JLabel(" / "), textField13,
                label13, new JLabel(" / "), textField14, label14, Box.createHorizontalGlue() }));
        panel.add(Box.createVerticalStrut(10));
        // =======================================================
        // 두번째 관절
        // =======================================================
        panel.add(createHorizontalBox(new Component[] { tagLb2, Box.createHorizontalGlue() }));
        panel.add(Box.createVerticalStrut(4));
        panel.add(createHorizontalBox(new Component[] { textField21, label21, new JLabel(" / "), textField22, label22, new JLabel(" / "), textField23,
                label23, new JLabel(" / "), textField24, label24, Box.createHorizontalGlue() }));
        panel.add(Box.createVerticalStrut(10));
        // =======================================================
        // 세번째 관절
        // =======================================================
        panel.add(createHorizontalBox(new Component[] { tagLb3, Box.createHorizontalGlue() }));
        panel.add(Box.createVerticalStrut(4));
        panel.add(createHorizontalBox(new Component[] { textField31, label31, separatorList[0], textField32, label32, separatorList[1], textField33, label33,
                separatorList[2], textField34, label34, Box.createHorizontalGlue() }));
        panel.add(Box.createVerticalStrut(10));
        // =======================================================
        // All joints
        // =======================================================
        panel.add(createHorizontalBox(new Component[] { new JLabel("Apply to "), fingerRb, allRb, Box.createHorizontalStrut(4), new JLabel("Finger"),
                Box.createHorizontalStrut(4), textFieldAll, Box.createHorizontalGlue() }));

        // Vertical glue takes up extra height so the joint rows stay packed at the top.
        panel.add(Box.createVerticalGlue());

        return panel;
    }

    /**
     * advancedPanel is created here, so setAdvancedVisible may only run after buildUI has called
     * this.
     */
    private JPanel createEastPanel(final ContributionProvider<DeltoProgramGainNodeContribution> provider) {

        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        // Advanced check box
        panel.add(createHorizontalBox(new Component[] { Box.createHorizontalGlue(), advancedCb, }));
        panel.add(Box.createVerticalStrut(10));

        // -----------------------------------------------------------------------
        // 첫번째, 두번째, 세번째 관절 각각의 Load, Save 설정
        // -----------------------------------------------------------------------
        advancedPanel = new JPanel(new BorderLayout());
        advancedPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        // Starts hidden whatever the stored advanced flag is, until setAdvancedVisible is called.
        advancedPanel.setVisible(false);

        final JPanel inner = new JPanel();
        inner.setLayout(new BoxLayout(inner, BoxLayout.Y_AXIS));
        inner.setBorder(new EmptyBorder(10, 10, 10, 10));
        // Putting inner in the NORTH region keeps the controls at their preferred height at the
        // top of the bordered box.
        advancedPanel.add(inner, BorderLayout.NORTH);

        final JLabel loadLb = new JLabel(helper.getText("LOAD_GAIN"));
        loadLb.setFont(new Font("Dejavu", Font.BOLD, 12));

        final JLabel infoLb1 = new JLabel(helper.getText("LOAD_GAIN_INFO"));
        infoLb1.setFont(new Font("Dejavu", Font.ITALIC, 10));
        infoLb1.setForeground(Color.GRAY);

        final JButton getBt = new JButton(helper.getText("ACTIVE"));
        getBt.setFocusPainted(false);
        getBt.setFont(new Font("Dejavu", Font.BOLD, 12));
        // 컴포넌트의 크기가 고정되도록 설정
        setSize(getBt, 124, 30);

        // Adding action listener to handle button click
        getBt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Each button in this panel only forwards to the contribution; loading, defaults,
                // saving and writing happen there.
                provider.get().onGetClick();
            }
        });

        final JButton defaultBt = new JButton(helper.getText("DEFAULT"));
        defaultBt.setFocusPainted(false);
        defaultBt.setFont(new Font("Dejavu", Font.BOLD, 12));
        // 컴포넌트의 크기가 고정되도록 설정
        setSize(defaultBt, 124, 30);

        // Adding action listener to handle button click
        defaultBt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                provider.get().onDefaultClick();
            }
        });

        final JLabel saveLb = new JLabel(helper.getText("SAVE_RECIPE"));
        saveLb.setFont(new Font("Dejavu", Font.BOLD, 12));

        // The localized text is used as a format string, with a single space as its only argument.
        final String gainInfo = String.format(helper.getText("SAVE_RECIPE_INFO"), " ");
        final JLabel infoLb2 = new JLabel(gainInfo);
        infoLb2.setFont(new Font("Dejavu", Font.ITALIC, 10));
        infoLb2.setForeground(Color.RED); // warning color

        final JTextField saveTf = new JTextField();
        saveTf.setHorizontalAlignment(SwingConstants.CENTER);
        saveTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
        setSize(saveTf, 60, 30);

        saveTf.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // The empty key makes the keypad, limited to integers 1 to 20, only write its
                // result into saveTf rather than store it; the save button later passes the field
                // itself to the contribution.
                showKeyboardIntegerInput(provider.get(), saveTf, 1, 20, "");
            }
        });

        final JButton targetBt = new JButton(helper.getText("SAVE"));
        targetBt.setFocusPainted(false);
        targetBt.setFont(new Font("Dejavu", Font.BOLD, 11));
        // 컴포넌트의 크기가 고정되도록 설정
        setSize(targetBt, 100, 30);

        // Adding action listener to handle button click
        targetBt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                provider.get().onSaveClick(saveTf);
            }
        });

        final JLabel writeLb = new JLabel(helper.getText("EEPROM_Write"));
        writeLb.setFont(new Font("Dejavu", Font.BOLD, 12));

        final String eepInfo = String.format(helper.getText("EEPROM_INFO"), " ");
        final JLabel infoLb3 = new JLabel(eepInfo);
        infoLb3.setFont(new Font("Dejavu", Font.ITALIC, 10));
        infoLb3.setForeground(Color.red);

        final JButton writeBt = new JButton(helper.getText("WRITE"));
        writeBt.setFocusPainted(false);
        writeBt.setFont(new Font("Dejavu", Font.BOLD, 11));
        // 컴포넌트의 크기가 고정되도록 설정
        setSize(writeBt, 100, 30);

        // Adding action listener to handle button click
        writeBt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                provider.get().onWriteClick();
            }
        });

        // Three stacked sections: load with two buttons, save with a number field and button, and
        // write with one button. Each section ends with its info label, and struts separate the
        // sections.
        inner.add(createVerticalBox(new Component[] { createHorizontalBox(new Component[] { loadLb, Box.createHorizontalGlue() }), Box.createVerticalStrut(4),
                createHorizontalBox(new Component[] { getBt, Box.createHorizontalGlue(), defaultBt }), Box.createVerticalStrut(4), infoLb1 }));

        inner.add(Box.createVerticalStrut(10));

        inner.add(createVerticalBox(new Component[] { saveLb, Box.createVerticalStrut(2),
                createHorizontalBox(new Component[] { saveTf, Box.createHorizontalStrut(10), targetBt }), Box.createVerticalStrut(2), infoLb2 }));

        inner.add(Box.createVerticalStrut(10));

        inner.add(createVerticalBox(new Component[] { writeLb, Box.createVerticalStrut(2), writeBt, Box.createVerticalStrut(2), infoLb3 }));

        inner.add(Box.createVerticalGlue());

        panel.add(advancedPanel);

        final JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(panel, BorderLayout.NORTH);
        // Fixes the width at 280. In the EAST region, BorderLayout uses only the preferred width
        // and stretches the height to fill the region, so the height of 0 does not collapse the
        // panel.
        setSize(mainPanel, 280, 0); // width 변경시 modify.
        // ---------------------------------------------------------------------------------------
        // 상세 설정, 데이터 로드, 디폴트 값 설정, 저장, 적용하기 끝
        // ---------------------------------------------------------------------------------------

        return mainPanel;
    }

    private JPanel createSouthPanel(final ContributionProvider<DeltoProgramGainNodeContribution> provider) {

        final JButton testBt = new JButton(helper.getText("TEST"));
        testBt.setFocusPainted(false);
        // Setting the size of the button
        testBt.setPreferredSize(new Dimension(120, 40)); // width and height
        testBt.setMaximumSize(new Dimension(120, 40)); // width and height
        testBt.setMinimumSize(new Dimension(120, 40)); // width and height

        testBt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The test button forwards to the contribution just as the east-panel buttons do.
                provider.get().onSetClick();
            }
        });

        // vertically centers the test button
        final Box buttonPanel = Box.createVerticalBox();
        buttonPanel.add(Box.createVerticalGlue());
        buttonPanel.add(testBt);
        buttonPanel.add(Box.createVerticalGlue());

        // One line message panel
        warningBox = Box.createHorizontalBox();
        warningBox.add(new JLabel(icon_warning));
        warningBox.add(Box.createHorizontalStrut(10));
        warningBox.add(new JLabel(helper.getText("WARNING_INSTALLATION")));
        // Hidden at creation, like the second warning row and taskLb below; all three share one
        // vertical box centred by glue.
        warningBox.setVisible(false);
        // One line message panel
        warningBox2 = Box.createHorizontalBox();
        warningBox2.add(new JLabel(icon_warning));
        warningBox2.add(Box.createHorizontalStrut(10));
        warningBox2.add(new JLabel(helper.getText("WARNING_TEACH_MODE")));
        warningBox2.setVisible(false);

        // One line message panel
        taskLb = new JLabel();
        taskLb.setForeground(Color.DARK_GRAY);
        taskLb.setFont(new Font("Dejavu", Font.ITALIC, 14));
        taskLb.setVisible(false);

        final Box statusPanel = Box.createVerticalBox();
        statusPanel.add(Box.createVerticalGlue());
        statusPanel.add(warningBox);
        statusPanel.add(warningBox2);
        statusPanel.add(taskLb);
        statusPanel.add(Box.createVerticalGlue());

        final JPanel southPanel = new JPanel(new BorderLayout());
        // Fixed 710×60 size; in the SOUTH region BorderLayout uses the preferred height, so the
        // strip stays 60 pixels tall.
        southPanel.setPreferredSize(new Dimension(710, 60));
        southPanel.setMaximumSize(new Dimension(710, 60));
        southPanel.setMinimumSize(new Dimension(710, 60));
        southPanel.add(buttonPanel, BorderLayout.EAST);
        southPanel.add(statusPanel, BorderLayout.CENTER);

        return southPanel;
    }

    /**
     * Order matters: initialUI must create the shared components before the panel builders place
     * them. setValue and setAdvancedVisible use components created here, so neither may run before
     * buildUI.
     */
    public void buildUI(JPanel panel, final ContributionProvider<DeltoProgramGainNodeContribution> provider) {

        // define border layout
        panel.setLayout(new BorderLayout());

        initialUI(provider);

        // add comps at different pos
        panel.add(createNorthPanel(provider), BorderLayout.NORTH);
        panel.add(createCenterPanel(provider), BorderLayout.CENTER);
        panel.add(createEastPanel(provider), BorderLayout.EAST);
        panel.add(createSouthPanel(provider), BorderLayout.SOUTH);
    }


    /**
     * Refreshes the whole editor from stored values. Each array is indexed by selectedFingerIndex
     * × 3 + joint, so for finger 0 entries 0, 1 and 2 are read and each array needs at least three
     * elements. The strings are shown as given; the per-joint keypads later parse the field text
     * as a double.
     */
    public void setValue(int mode, String[] p_gain, String[] d_gain, String[] i_gain, String[] i_limit) {

        // Any mode other than 0 is handled as PID.
        if (mode == 0) {
            // PD mode
            modeRb1.setSelected(true);

            if (comboBox2.getItemCount() != 2) {
                comboBox2.removeAllItems();
                comboBox2.addItem(this.itemList[0]);
                comboBox2.addItem(this.itemList[1]);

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
            // PID mode
            modeRb2.setSelected(true);

            // 4개로 리스트 구성 할 것 !!!
            if (comboBox2.getItemCount() != 4) {
                comboBox2.removeAllItems();
                comboBox2.addItem(this.itemList[0]);
                comboBox2.addItem(this.itemList[1]);
                comboBox2.addItem(this.itemList[2]);
                comboBox2.addItem(this.itemList[3]);
            }

            label13.setForeground(Color.BLACK);
            label14.setForeground(Color.BLACK);
            label23.setForeground(Color.BLACK);
            label24.setForeground(Color.BLACK);
            label33.setForeground(Color.BLACK);
            label34.setForeground(Color.BLACK);
        }

        // Visibility is applied first, and then each slot's field and label receive the same
        // string, so the visible one always shows the stored value.
        setVisibleTextField();

        textField11.setText(p_gain[(selectedFingerIndex * 3)]);
        textField12.setText(d_gain[(selectedFingerIndex * 3)]);
        textField13.setText(i_gain[(selectedFingerIndex * 3)]);
        textField14.setText(i_limit[(selectedFingerIndex * 3)]);

        label11.setText(p_gain[(selectedFingerIndex * 3)]);
        label12.setText(d_gain[(selectedFingerIndex * 3)]);
        label13.setText(i_gain[(selectedFingerIndex * 3)]);
        label14.setText(i_limit[(selectedFingerIndex * 3)]);

        textField21.setText(p_gain[(selectedFingerIndex * 3 + 1)]);
        textField22.setText(d_gain[(selectedFingerIndex * 3 + 1)]);
        textField23.setText(i_gain[(selectedFingerIndex * 3 + 1)]);
        textField24.setText(i_limit[(selectedFingerIndex * 3 + 1)]);

        label21.setText(p_gain[(selectedFingerIndex * 3 + 1)]);
        label22.setText(d_gain[(selectedFingerIndex * 3 + 1)]);
        label23.setText(i_gain[(selectedFingerIndex * 3 + 1)]);
        label24.setText(i_limit[(selectedFingerIndex * 3 + 1)]);

        textField31.setText(p_gain[(selectedFingerIndex * 3 + 2)]);
        textField32.setText(d_gain[(selectedFingerIndex * 3 + 2)]);
        textField33.setText(i_gain[(selectedFingerIndex * 3 + 2)]);
        textField34.setText(i_limit[(selectedFingerIndex * 3 + 2)]);

        label31.setText(p_gain[(selectedFingerIndex * 3 + 2)]);
        label32.setText(d_gain[(selectedFingerIndex * 3 + 2)]);
        label33.setText(i_gain[(selectedFingerIndex * 3 + 2)]);
        label34.setText(i_limit[(selectedFingerIndex * 3 + 2)]);
    }

    public void setAdvancedVisible(boolean visible) {
        // setSelected fires the checkbox item listener when the state changes, so this call also
        // writes the same value to KEY_BOOLEAN_ADVANCED; the panel's visibility is set directly.
        advancedCb.setSelected(visible);
        advancedPanel.setVisible(visible);
    }

    private void showKeyboardGainInput(final DeltoProgramGainNodeContribution contribution, final JTextField input, final String key) {
        // The field text becomes the keypad's starting value, so it must parse as a double; empty
        // or non-numeric text makes Double.parseDouble throw before the keypad opens.
        KeyboardNumberInput<Double> keypad = contribution.keyboardInputFactory.createPositiveDoubleKeypadInput();
        keypad.setInitialValue(Double.parseDouble(input.getText()));

        // The key's substring chooses range and scale. A key containing none of P_GAIN, D_GAIN,
        // I_GAIN or I_LIMIT opens no keypad at all.
        if (key.contains("P_GAIN")) {
            keypad.setErrorValidator(contribution.inputValidationFactory.createDoubleRangeValidator(0, 50));
            keypad.show(input, new KeyboardInputCallback<Double>() {
                public void onOk(final Double value) {
                    // The double product is truncated by the int cast; for example, a P gain of
                    // 12.34 gives 123.4, stored as 123. The D gain branch scales the same way.
                    contribution.setIntegerValue(key, (int) (value * 10));
                }
            });

        } else if (key.contains("D_GAIN")) {
            keypad.setErrorValidator(contribution.inputValidationFactory.createDoubleRangeValidator(0, 100));
            keypad.show(input, new KeyboardInputCallback<Double>() {
                public void onOk(final Double value) {
                    contribution.setIntegerValue(key, (int) (value * 10));
                }
            });
        } else if (key.contains("I_GAIN")) {
            keypad.setErrorValidator(contribution.inputValidationFactory.createDoubleRangeValidator(0, 30));
            keypad.show(input, new KeyboardInputCallback<Double>() {
                public void onOk(final Double value) {
                    // movePointRight(3) multiplies the decimal form of value by 1000, and intValue
                    // drops the fraction; for example, 1.2345 gives 1234.5, stored as 1234.
                    contribution.setIntegerValue(key, BigDecimal.valueOf(value).movePointRight(3).intValue());
                }
            });
        } else if (key.contains("I_LIMIT")) {
            keypad.setErrorValidator(contribution.inputValidationFactory.createDoubleRangeValidator(0, 300));
            keypad.show(input, new KeyboardInputCallback<Double>() {
                public void onOk(final Double value) {
                    contribution.setIntegerValue(key, BigDecimal.valueOf(value).movePointRight(2).intValue());
                }
            });
        }
    }

    private void showKeyboardIntegerInput(final DeltoProgramGainNodeContribution contribution, final JTextField input, int min, int max, final String key) {

        KeyboardNumberInput<Integer> keypad;

        // A non-negative min selects the positive-only keypad; a negative min needs the general
        // keypad so a minus sign can be entered. In both cases the range validator rejects values
        // outside min..max.
        if( min >= 0 ){
            keypad = contribution.keyboardInputFactory.createPositiveIntegerKeypadInput();
        } else{
            keypad = contribution.keyboardInputFactory.createIntegerKeypadInput();
        }

        keypad.setErrorValidator(contribution.inputValidationFactory.createIntegerRangeValidator(min, max));

        String tmp = input.getText();
        // An empty field opens the keypad blank; otherwise the text must parse as an integer, or
        // Integer.parseInt throws before the keypad opens.
        if (!tmp.isEmpty()) {
            keypad.setInitialValue(Integer.parseInt(tmp));
        }

        final KeyboardInputCallback<Integer> cb = new KeyboardInputCallback<Integer>() {
            public void onOk(final Integer value) {

                // 키가 있으면 값을 저장
                if (!key.isEmpty()) {
                    contribution.setIntegerValue(key, value);
                }
                // 키가 없으면 단지 표시만
                else {
                    input.setText(Integer.toString(value));
                }

                // The preview is refreshed in both cases, after the value has been stored or
                // shown.
                contribution.updatePreview();
            }
        };

        // The callback runs only when the user confirms; cancelling leaves the field, the
        // contribution and the preview unchanged.
        keypad.show(input, cb);
    }

}
