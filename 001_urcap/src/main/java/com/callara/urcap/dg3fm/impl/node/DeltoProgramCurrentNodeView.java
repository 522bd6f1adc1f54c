/*
 * Builds the Swing panel for a current-based position control node. It holds an
 * Activate/Deactivate pair that stores KEY_BOOLEAN_ACTIVATE, a 3 by 4 grid of twelve current
 * fields in mA, and a bottom strip with two warning rows and a Test button. Pressing an enabled
 * field opens an integer keypad limited to -150..150. The accepted value goes to the
 * contribution's setIntegerValue under KEY_INTEGER_CURRENT_01 to 12, and the keypad itself leaves
 * the field's text alone. Each handler asks the provider for the contribution at event time, and
 * rb1, rb2 and both warning boxes exist only after buildUI.
 */
package com.callara.urcap.dg3fm.impl.node;

import com.callara.urcap.dg3fm.impl.LocalizationHelper;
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
import javax.swing.border.EmptyBorder;

/**
 * Swing view for the current-based position control node. It holds an Activate/Deactivate radio
 * pair, twelve per-joint current fields (3 fingers x 4 joints) and a bottom strip with warnings
 * and a Test button. These fields are public so that code outside the view can read and update
 * them.
 */
public class DeltoProgramCurrentNodeView implements SwingProgramNodeView<DeltoProgramCurrentNodeContribution> {

    /**
     * Loaded from the classpath when the view object is created; both warning rows share this one
     * icon.
     */
    final ImageIcon icon_warning = new ImageIcon(this.getClass().getResource("/icons/warning.png"));

    public JRadioButton rb1;
    public JRadioButton rb2;

    public JTextField currentTf01;
    public JTextField currentTf02;
    public JTextField currentTf03;
    public JTextField currentTf04;
    public JTextField currentTf05;
    public JTextField currentTf06;
    public JTextField currentTf07;
    public JTextField currentTf08;
    public JTextField currentTf09;
    public JTextField currentTf10;
    public JTextField currentTf11;
    public JTextField currentTf12;

    public Box warningBox;
    public Box warningBox2;

    private LocalizationHelper helper;

    /**
     * The twelve fields are made here so they exist before buildUI; the radio buttons and warning
     * boxes stay null until buildUI runs.
     */
    public DeltoProgramCurrentNodeView() {
        helper = new LocalizationHelper(Locale.getDefault());

        currentTf01 = new JTextField();
        currentTf02 = new JTextField();
        currentTf03 = new JTextField();
        currentTf04 = new JTextField();
        currentTf05 = new JTextField();
        currentTf06 = new JTextField();
        currentTf07 = new JTextField();
        currentTf08 = new JTextField();
        currentTf09 = new JTextField();
        currentTf10 = new JTextField();
        currentTf11 = new JTextField();
        currentTf12 = new JTextField();
    }

    /**
     * Fixes the field at 80 by 32 and opens the keypad on mouse press; a disabled field ignores
     * the press.
     */
    private void setTextField(final ContributionProvider<DeltoProgramCurrentNodeContribution> provider, final JTextField textField, final String key) {
        setSize(textField, 80, 32);
        textField.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (textField.isEnabled()) {
                    // The range -150..150 goes to the keypad's validator, so entries such as 151
                    // or -200 are rejected there.
                    showKeyboard(provider.get(), textField, -150, 150, key);
                }
            }
        });
    }

    public Box createGridItem(String tag, Component component) {
        Box item = Box.createVerticalBox();

        JLabel tagLb = new JLabel(tag);
        tagLb.setFont(new Font("Dejavu", Font.BOLD, 10));

        Box tagBox = Box.createHorizontalBox();
        {
            tagBox.add(Box.createHorizontalStrut(10));
            tagBox.add(tagLb);
            tagBox.add(Box.createHorizontalGlue());
        }

        // The label goes into a one-cell grid, which stretches it to the item's width while its
        // text stays on the left.
        JPanel gridPanel = new JPanel(new GridLayout(1, 1));
        {

            tagLb.setHorizontalAlignment(JLabel.LEFT);
            gridPanel.add(tagLb);
        }
        item.add(gridPanel);

        // A 4-pixel gap separates the label from the component below it.
        item.add(Box.createVerticalStrut(4));
        item.add(component);

        return item;
    }

    private Box createHorizontalBox(Component[] components) {
        Box box = Box.createHorizontalBox();
        for (Component component : components) {
            box.add(component);
        }
        return box;
    }

    private Box createVerticalBox(Component[] components) {
        Box box = Box.createVerticalBox();
        // TOP_ALIGNMENT lines this box up at the top when it sits in a horizontal row.
        box.setAlignmentY(Component.TOP_ALIGNMENT);
        for (Component component : components) {
            // Left alignment on each JComponent child stops BoxLayout from centring children of
            // different widths; other components keep their own alignment.
            if (component instanceof JComponent) {
                ((JComponent) component).setAlignmentX(Component.LEFT_ALIGNMENT);
            }
            box.add(component);
        }
        return box;
    }

    private Component createNorthBox(final ContributionProvider<DeltoProgramCurrentNodeContribution> provider) {
        JLabel label = new JLabel("Set the gripper to current-based position control mode.");

        rb1 = new JRadioButton(helper.getText("Activate"));
        rb1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                provider.get().setBooleanValue("KEY_BOOLEAN_ACTIVATE", true);
            }
        });
        rb2 = new JRadioButton(helper.getText("Deactivate"));
        rb2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                provider.get().setBooleanValue("KEY_BOOLEAN_ACTIVATE", false);
            }
        });

        // The group keeps at most one of the two buttons selected; neither is selected until a
        // click or outside code selects one.
        ButtonGroup bg = new ButtonGroup();
        bg.add(rb1);
        bg.add(rb2);

        // The keypad listeners are attached here, although createWestComponent lays the fields
        // out; field currentTf n edits key KEY_INTEGER_CURRENT_n.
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

        return createVerticalBox(new Component[]{
                createHorizontalBox(new Component[]{
                        label,
                        Box.createHorizontalGlue()
                }),
                Box.createVerticalStrut(30),
                createHorizontalBox(new Component[]{
                        rb1,
                        Box.createHorizontalStrut(10),
                        rb2,
                        Box.createHorizontalGlue()
                }),
                Box.createVerticalStrut(10)
        });
    }

    private Component createWestComponent(final ContributionProvider<DeltoProgramCurrentNodeContribution> provider) {

        JPanel verticalPanel = new JPanel(new BorderLayout());

        // Joint Current Position Box
        JPanel panel = new JPanel(new GridLayout(3, 4, 16, 5));
        // Three rows of four, with 16 pixels between columns and 5 between rows; the empty border
        // indents the grid 20 pixels from the left.
        panel.setBorder(new EmptyBorder(0, 20, 0, 0));
        {
            // The twelve items fill the 3-row by 4-column grid row by row, one finger per row, so
            // Joints 1-4 form the top row.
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
        }
        // In the NORTH slot the grid keeps its preferred height instead of stretching to fill the
        // west area.
        verticalPanel.add(panel, BorderLayout.NORTH);

        return verticalPanel;
    }

    private JPanel createSouthPanel(final ContributionProvider<DeltoProgramCurrentNodeContribution> provider) {

        final JPanel panel = new JPanel(new BorderLayout());
        // Preferred, maximum and minimum size are all 710 by 60, which pins the strip's size.
        panel.setPreferredSize(new Dimension(710, 60));
        panel.setMaximumSize(new Dimension(710, 60));
        panel.setMinimumSize(new Dimension(710, 60));

        // center => warningMsg
        warningBox = Box.createHorizontalBox();
        {
            warningBox.add(new JLabel(icon_warning));
            warningBox.add(Box.createHorizontalStrut(10));
            warningBox.add(new JLabel(helper.getText("ToolbarWarning")));
            // Both warning rows start hidden; outside code shows or hides them through the public
            // fields.
            warningBox.setVisible(false);
        }

        warningBox2 = Box.createHorizontalBox();
        {
            warningBox2.add(new JLabel(icon_warning));
            warningBox2.add(Box.createHorizontalStrut(10));
            warningBox2.add(new JLabel(helper.getText("WARNING_TEACH_MODE")));
            warningBox2.setVisible(false);
        }

        Box infoBox = Box.createVerticalBox();
        {
            // Glue above and below centres the warning rows vertically within the 60-pixel strip.
            infoBox.add(Box.createVerticalGlue());
            infoBox.add(warningBox);
            infoBox.add(warningBox2);
            infoBox.add(Box.createVerticalGlue());
        }

        panel.add(infoBox, BorderLayout.CENTER);

        // East => test button
        final JButton testBt = new JButton(helper.getText("TEST"));
        {
            testBt.setFocusPainted(false);
            setSize(testBt, 120, 40);
            testBt.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Test calls the contribution's onSetClick straight away.
                    provider.get().onSetClick();
                }
            });
        }

        Box testBox = Box.createVerticalBox();
        {
            testBox.add(Box.createVerticalGlue());
            testBox.add(testBt);
            testBox.add(Box.createVerticalGlue());
        }
        panel.add(testBox, BorderLayout.EAST);

        return panel;
    }

    //UI Entry Point
    @Override
    public void buildUI(JPanel panel, final ContributionProvider<DeltoProgramCurrentNodeContribution> provider) {
        // North holds the description and radio buttons, West the current grid, and South the
        // warnings and Test button; the centre stays empty.
        panel.setLayout(new BorderLayout());

        panel.add(createNorthBox(provider), BorderLayout.NORTH);
        panel.add(createWestComponent(provider), BorderLayout.WEST);
        panel.add(createSouthPanel(provider), BorderLayout.SOUTH);
    }

    //UI Utils
    private void setSize(Component component, int width, int height) {
        // Setting all three sizes stops BoxLayout from stretching or shrinking the component.
        component.setPreferredSize(new Dimension(width, height));
        component.setMaximumSize(new Dimension(width, height));
        component.setMinimumSize(new Dimension(width, height));
    }

    private void showKeyboard(final DeltoProgramCurrentNodeContribution contribution, final JTextField input, int min, int max, final String key) {
        // Uses the contribution's public factories, so these must be set before any field is
        // pressed.
        KeyboardNumberInput<Integer> keyboard = contribution.keyboardInputFactory.createIntegerKeypadInput();
        keyboard.setErrorValidator(contribution.inputValidationFactory.createIntegerRangeValidator(min, max));
        String tmp = input.getText();
        // Precondition: non-empty field text must be a whole number, because Integer.parseInt
        // throws on text such as 12.5 before the keypad shows; an empty field opens with no
        // initial value.
        if (!tmp.isEmpty())
            keyboard.setInitialValue(Integer.parseInt(tmp));
        keyboard.show(input, new KeyboardInputCallback<Integer>() {
            @Override
            public void onOk(Integer value) {
                // Only the model changes here; the field shows the new value once outside code
                // rewrites its text.
                contribution.setIntegerValue(key, value);
            }
        });
    }
}
