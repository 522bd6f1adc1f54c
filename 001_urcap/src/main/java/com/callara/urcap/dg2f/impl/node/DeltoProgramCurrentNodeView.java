/*
 * Builds the Swing panel for the current control node: Activate and Deactivate radio buttons at
 * the top, a two-row grid of six joint current fields, and a bottom strip with two warnings and a
 * Test button. The view writes to the model only through the contribution's set methods. The
 * contribution's updatePreview then sets the selected button, the field texts, their enabled state
 * and the visibility of the warnings. Clicking an enabled field opens an integer keypad limited to
 * -150 through 150, and the accepted value is stored under that field's key. Since updatePreview
 * uses the public components directly, buildUI has to run before the contribution's view is
 * opened.
 */
package com.callara.urcap.dg2f.impl.node;

import com.callara.urcap.dg2f.impl.LocalizationHelper;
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

/**
 * Custom swing view of the Delto current control program node. This view
 * activates or deactivates current control and edits the current of each joint.
 */
public class DeltoProgramCurrentNodeView implements SwingProgramNodeView<DeltoProgramCurrentNodeContribution> {
    /**
     * Loaded once per view from the classpath and shared by both warning boxes.
     */
    final ImageIcon icon_warning = new ImageIcon(getClass().getResource("/icons/warning.png"));
    public boolean isOn = false;

    /**
     * Public because the contribution reads and sets these directly in updatePreview; the radio
     * buttons and warning boxes exist only after buildUI.
     */
    public JRadioButton rb1, rb2;
    public JTextField currentTf01, currentTf02, currentTf03, currentTf04, currentTf05, currentTf06;
    public Box warningBox;
    public Box warningBox2;
    private LocalizationHelper helper;

    public int itemCount = 0;

    /**
     * The six fields are made here, so the instances wired in createNorthBox and the ones placed
     * in createWestComponent are the same.
     */
    public DeltoProgramCurrentNodeView() {
        helper = new LocalizationHelper(Locale.getDefault());
        currentTf01 = new JTextField();
        currentTf02 = new JTextField();
        currentTf03 = new JTextField();
        currentTf04 = new JTextField();
        currentTf05 = new JTextField();
        currentTf06 = new JTextField();
    }

    /**
     * Fixes the field at 80 by 32 pixels and opens a keypad on mouse press instead of allowing
     * typing. provider.get() is called at click time, so the listener uses the current
     * contribution.
     */
    private void setTextField(final ContributionProvider<DeltoProgramCurrentNodeContribution> provider,
                    final JTextField textField,
                    final String key) {
        setSize(textField, 80, 32);

        textField.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Disabled fields ignore the press, so no value can be entered while Deactivate is
                // selected.
                if (textField.isEnabled())
                    showKeyboard(provider.get(), textField, -150, 150, key);
            }
        });
    }

    /**
     * Stacks a bold 10-point label above the given component, with 4 pixels between them. The
     * label sits in a one-cell GridLayout panel so it spans the item's width and stays
     * left-aligned.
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

        tagLb.setHorizontalAlignment(SwingConstants.LEFT);
        gridPanel.add(tagLb);

        item.add(gridPanel);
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
        box.setAlignmentY(Component.TOP_ALIGNMENT);
        for (Component component : components) {
            // Each JComponent child is left-aligned because BoxLayout lines children up by their
            // alignment values, and mixed values would shift rows sideways.
            if (component instanceof JComponent) {
                ((JComponent) component).setAlignmentX(Component.LEFT_ALIGNMENT);
            }
            box.add(component);
        }
        return box;
    }

    /**
     * Besides building the top rows, this attaches the keypad listeners to all six fields, so it
     * has to run for the fields to accept input.
     */
    private Component createNorthBox(final ContributionProvider<DeltoProgramCurrentNodeContribution> provider) {
        JPanel panel = new JPanel(new BorderLayout());
        JLabel label = new JLabel("Set the gripper to current-based position control mode.");

        rb1 = new JRadioButton(helper.getText("Activate"));
        // Each button writes the flag through setBooleanValue, which ignores a click on the choice
        // that is already stored.
        rb1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                provider.get().setBooleanValue("KEY_BOOLEAN_ACTIVATE", true);
            }
        });
        rb2 = new JRadioButton(helper.getText("Deactivate"));
        rb2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                provider.get().setBooleanValue("KEY_BOOLEAN_ACTIVATE", false);
            }
        });

        // The group keeps only one of the two buttons selected, including when updatePreview
        // selects one from code.
        ButtonGroup bg = new ButtonGroup();
        bg.add(rb1);
        bg.add(rb2);

        setTextField(provider, currentTf01, "KEY_INTEGER_CURRENT_01");
        setTextField(provider, currentTf02, "KEY_INTEGER_CURRENT_02");
        setTextField(provider, currentTf03, "KEY_INTEGER_CURRENT_03");
        setTextField(provider, currentTf04, "KEY_INTEGER_CURRENT_04");
        setTextField(provider, currentTf05, "KEY_INTEGER_CURRENT_05");
        setTextField(provider, currentTf06, "KEY_INTEGER_CURRENT_06");

        return createVerticalBox(new Component[] {
            createHorizontalBox(new Component[] { label, Box.createHorizontalGlue() }),
            Box.createVerticalStrut(30),
            createHorizontalBox(new Component[] { rb1, Box.createHorizontalStrut(10), rb2, Box.createHorizontalGlue() }),
            Box.createVerticalStrut(10)
            });
    }

    private Component createWestComponent(
                    ContributionProvider<DeltoProgramCurrentNodeContribution> provider) {
        JPanel verticalPanel = new JPanel(new BorderLayout());
        // GridLayout fills the grid row by row, so joints 1 to 3 take the first row and joints 4
        // to 6 the second. Each row's fourth cell holds a strut, which keeps every field one
        // quarter of the width, with 16-pixel column gaps and 5-pixel row gaps.
        JPanel panel = new JPanel(new GridLayout(2, 4, 16, 5));
        panel.setBorder(new EmptyBorder(0, 20, 0, 0));

        panel.add(createGridItem(String.format("%s (mA)", helper.getText("Joint_1")), currentTf01));
        panel.add(createGridItem(String.format("%s (mA)", helper.getText("Joint_2")), currentTf02));
        panel.add(createGridItem(String.format("%s (mA)", helper.getText("Joint_3")), currentTf03));
        panel.add(Box.createHorizontalStrut(10));

        panel.add(createGridItem(String.format("%s (mA)", helper.getText("Joint_4")), currentTf04));
        panel.add(createGridItem(String.format("%s (mA)", helper.getText("Joint_5")), currentTf05));
        panel.add(createGridItem(String.format("%s (mA)", helper.getText("Joint_6")), currentTf06));
        panel.add(Box.createHorizontalStrut(10));

        // Placing the grid in the NORTH slot keeps it at its preferred height instead of
        // stretching it to fill the panel.
        verticalPanel.add(panel, BorderLayout.NORTH);

        return verticalPanel;
    }

    private JPanel createSouthPanel(final ContributionProvider<DeltoProgramCurrentNodeContribution> provider) {
        JPanel panel = new JPanel(new BorderLayout());
        // Fixed at 710 by 60 pixels through all three size hints.
        panel.setPreferredSize(new Dimension(710, 60));
        panel.setMaximumSize(new Dimension(710, 60));
        panel.setMinimumSize(new Dimension(710, 60));

        // Both warning boxes start hidden, and the contribution's updatePreview decides which one
        // to show.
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

        // Glue above and below centres the warnings vertically in the strip.
        Box infoBox = Box.createVerticalBox();
        infoBox.add(Box.createVerticalGlue());
        infoBox.add(warningBox);
        infoBox.add(warningBox2);
        infoBox.add(Box.createVerticalGlue());

        panel.add(infoBox, BorderLayout.CENTER);

        JButton testBt = new JButton(helper.getText("TEST"));
        testBt.setFocusPainted(false);
        testBt.setPreferredSize(new Dimension(120, 40));
        testBt.setMaximumSize(new Dimension(120, 40));
        testBt.setMinimumSize(new Dimension(120, 40));
        // Test sends the current settings to the gripper at once through onSetClick, without
        // running the program.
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

        return panel;
    }

    public void buildUI(final JPanel panel,
                    final ContributionProvider<DeltoProgramCurrentNodeContribution> provider) {
        panel.setLayout(new BorderLayout());

        panel.add(createNorthBox(provider), BorderLayout.NORTH);
        // The grid goes in WEST, so it keeps its preferred width and sits at the left rather than
        // filling the centre.
        panel.add(createWestComponent(provider), BorderLayout.WEST);
        panel.add(createSouthPanel(provider), BorderLayout.SOUTH);
    }
    /**
     * Create common preferred, maximum and minimum size for provided component.
     *
     * @param component The component size will be changed.
     * @param width     The width of size.
     * @param height    The height of size.
     */
    private void setSize(final Component component, final int width, final int height) {
        component.setPreferredSize(new Dimension(width, height));
        component.setMaximumSize(new Dimension(width, height));
        component.setMinimumSize(new Dimension(width, height));
    }

    /**
     * Show Keypad application. The min and max value is used to limit
     * setting value. If the setting value is out of bounds, it cannot be
     * entered.
     *
     * @param contribution an application contribution of the robot program
     * @param input target textField
     * @param min min value
     * @param max max value
     * @param key key string of sharing model
     */
    private void showKeyboard(final DeltoProgramCurrentNodeContribution contribution,
                                    final JTextField input,
                                    final int min, final int max,
                                    final String key) {
        KeyboardNumberInput<Integer> keyboard = contribution.keyboardInputFactory.createIntegerKeypadInput();
        keyboard.setErrorValidator(contribution.inputValidationFactory.createIntegerRangeValidator(min, max));

        String tmp = input.getText();
        // An empty field opens the keypad with no initial value. Otherwise the text, written by
        // updatePreview with Integer.toString, is parsed back into an integer.
        if (!tmp.isEmpty())
            keyboard.setInitialValue(Integer.parseInt(tmp));

        keyboard.show(input, new KeyboardInputCallback<Integer>() {
            @Override
            public void onOk(Integer value) {
                // The field text is not set here, because setIntegerValue records the change and
                // updatePreview then rewrites the field from the model.
                contribution.setIntegerValue(key, value);
            }
        });
    }

    /**
     * Show Keypad application. In this case, keypad cannot set a Negative value.
     *
     * @param contribution an application contribution of the robot program
     * @param input target textField
     * @param key key string of sharing model
     */
    private void showKeyboardDoubleInput(final DeltoProgramCurrentNodeContribution contribution,
                                    final JTextField input, final String key) {

        KeyboardNumberInput<Double> keyboard = contribution.keyboardInputFactory.createPositiveDoubleKeypadInput();

        String tmp = input.getText();
        if (!tmp.isEmpty())
            keyboard.setInitialValue(Double.parseDouble(tmp));

        keyboard.show(input, new KeyboardInputCallback<Double>() {
            @Override
            public void onOk(Double value) {
                input.setText(value.toString());
                contribution.setDoubleValue(key, value);
                contribution.setBooleanValue(key.replace("DOUBLE", "BOOLEAN"), true);
            }
        });
    }
}
