/*
 * Builds the Swing screen for the GPIO program node: a mode choice between setting three outputs
 * and waiting for one input, a Test button, optional wait times before and after the node, and two
 * warning rows. Each listener forwards a user change to the contribution obtained from the
 * provider at event time, and the contribution then writes the model and refreshes the widgets.
 * The widget fields are public because the contribution's updatePreview sets their state from the
 * model and toggles the warning rows. Layout is built from nested BoxLayout boxes with fixed-size
 * fields in a BorderLayout panel.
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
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

public class DeltoProgramGPIONodeView implements SwingProgramNodeView<DeltoProgramGPIONodeContribution> {

    /**
     * Loaded from the classpath and shared by both warning rows.
     */
    final ImageIcon icon_warning = new ImageIcon(getClass().getResource("/icons/warning.png"));
    final String status[] = { "STOP", "RUN", "COMPLETE" };

    public JRadioButton outputRb, inputRb;
    public JCheckBox outputCb1, outputCb2, outputCb3;
    public JButton testBt;
    public JComboBox inputComboBox;
    public JCheckBox preCb, postCb;
    public JTextField preTf;
    public JTextField postTf;

    public Box warningBox, warningBox2;

    private LocalizationHelper helper;

    public int itemCount = 0;

    public DeltoProgramGPIONodeView() {
        this.helper = new LocalizationHelper(Locale.getDefault());
    }

    /**
     * Adds components in array order, left to right.
     */
    private Box createHorizontalBox(Component[] comps) {
        Box box = Box.createHorizontalBox();

        for (Component comp : comps) {
            box.add(comp);
        }

        return box;
    }

    private Box createVerticalBox(Component[] comps) {
        Box box = Box.createVerticalBox();
        // Top alignment lets this box line up at the top when placed in a horizontal row beside
        // others.
        box.setAlignmentY(Component.TOP_ALIGNMENT);

        for (Component comp : comps) {
            // Left-aligning every child keeps BoxLayout from centring narrower rows against wider
            // ones.
            if (comp instanceof JComponent) {
                ((JComponent) comp).setAlignmentX(Component.LEFT_ALIGNMENT);
            }
            box.add(comp);
        }

        return box;
    }

    private Component createNorthBox(final ContributionProvider<DeltoProgramGPIONodeContribution> provider) {

        JLabel infoLb = new JLabel(
                "<html>This node configures the GPIO operation of the gripper.<br>It allows you to set the value of a GPIO output or check the status of a GPIO input.</html>");

        outputRb = new JRadioButton("Set GPIO Output");

        // An ActionListener fires only on user clicks, not on setSelected, so the contribution's
        // refresh does not trigger these.
        outputRb.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                provider.get().setBooleanValue("KEY_BOOLEAN_TYPE", false);
            }
        });

        inputRb = new JRadioButton("Wait for GPIO Input");

        inputRb.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                provider.get().setBooleanValue("KEY_BOOLEAN_TYPE", true);
            }
        });

        // The group keeps only one mode button selected.
        ButtonGroup bg = new ButtonGroup();

        bg.add(outputRb);
        bg.add(inputRb);

        // The three output checkboxes are created inside this expression, so they must exist
        // before the listener setup below uses them. The 40 px strut indents them under the radio
        // button.
        Box modebox1 = createVerticalBox(new Component[] { outputRb,
                createHorizontalBox(new Component[] { Box.createHorizontalStrut(40),
                        outputCb1 = new JCheckBox("Output 1"), Box.createHorizontalStrut(10),
                        outputCb2 = new JCheckBox("Output 2"), Box.createHorizontalStrut(10),
                        outputCb3 = new JCheckBox("Output 3") }) });

        testBt = new JButton(helper.getText("TEST"));
        testBt.setFocusPainted(false);
        // setSize pins preferred, minimum and maximum size so BoxLayout cannot stretch or shrink
        // the button.
        setSize(testBt, 120, 40);
        testBt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The contribution is fetched at click time rather than kept when the UI is built.
                final DeltoProgramGPIONodeContribution contribution = provider.get();
                contribution.onClickTest();
            }
        });

        outputCb1.setFocusPainted(false);

        outputCb1.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Stores the new checked state. When the refresh sets the same state, the
                // contribution's setter returns without recording anything.
                provider.get().setBooleanValue("KEY_BOOLEAN_OUTPUT_1", e.getStateChange() == ItemEvent.SELECTED);
            }
        });

        outputCb2.setFocusPainted(false);

        outputCb2.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                provider.get().setBooleanValue("KEY_BOOLEAN_OUTPUT_2", e.getStateChange() == ItemEvent.SELECTED);
            }
        });

        outputCb3.setFocusPainted(false);

        outputCb3.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                provider.get().setBooleanValue("KEY_BOOLEAN_OUTPUT_3", e.getStateChange() == ItemEvent.SELECTED);
            }
        });

        // inputComboBox is created inside this expression, before setSize and the listener below
        // use it.
        Box modebox2 = createHorizontalBox(new Component[] { inputRb, inputComboBox = new JComboBox(new String[] {
                "LOW", "HIGH" }), Box.createHorizontalGlue() });
        setSize(inputComboBox, 80, 32);

        inputComboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent itemEvent) {
                // Changing a selection also fires DESELECTED for the old item, so only SELECTED is
                // handled to store the value once. Index 1 ("HIGH") stores true and index 0 stores
                // false.
                if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                    int index = inputComboBox.getSelectedIndex();
                    provider.get().setBooleanValue("KEY_BOOLEAN_HIGH", index == 1 ? true : false);
                }
            }
        });

        preCb = new JCheckBox("Wait time before node start is ");
        preCb.setFocusPainted(false);
        preCb.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                provider.get().setBooleanValue("KEY_BOOLEAN_PRE_TIME", e.getStateChange() == ItemEvent.SELECTED);
            }
        });
        // The 0.01 text is shown only until the first refresh, which replaces it with the stored
        // value, 0.0 if none is stored.
        preTf = new JTextField("0.01");
        preTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
                BorderFactory.createEmptyBorder(0, 4, 0, 4)));
        // 4 is the SwingConstants value for RIGHT, so the number is right-aligned.
        preTf.setHorizontalAlignment(4);
        setSize(preTf, 80, 32);

        // Pressing the field opens the robot's numeric keypad instead of typing into the field
        // directly.
        preTf.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {

                showKeyboardDoubleInput(provider.get(), preTf, "KEY_DOUBLE_PRE_TIME");
            }
        });

        JLabel preLb = new JLabel(" seconds");

        postCb = new JCheckBox("Wait time after node completion is ");
        postCb.setFocusPainted(false);
        postCb.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                provider.get().setBooleanValue("KEY_BOOLEAN_POST_TIME", e.getStateChange() == ItemEvent.SELECTED);
            }
        });
        postTf = new JTextField("0.01");
        postTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
                BorderFactory.createEmptyBorder(0, 4, 0, 4)));
        postTf.setHorizontalAlignment(4);
        // Same keypad flow as the pre-wait field, storing under the post-time key.
        postTf.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                showKeyboardDoubleInput(provider.get(), postTf, "KEY_DOUBLE_POST_TIME");
            }
        });
        setSize(postTf, 80, 32);

        JLabel postLb = new JLabel(" seconds");

        // Vertical order is info text, output mode row with the Test button centred on its right,
        // input mode row, then the pre-wait and post-wait rows, with struts for spacing.
        return createVerticalBox(
                new Component[] { createHorizontalBox(new Component[] { infoLb, Box.createHorizontalGlue() }),
                        Box.createVerticalStrut(30),
                        createHorizontalBox(new Component[] { modebox1, Box.createHorizontalGlue(),
                                createVerticalBox(
                                        new Component[] { Box.createVerticalGlue(), testBt, Box.createVerticalGlue() }) }),
                        Box.createVerticalStrut(10),
                        modebox2,
                        Box.createVerticalStrut(30),
                        createHorizontalBox(new Component[] { Box.createHorizontalStrut(10), preCb, preTf, preLb,
                                Box.createHorizontalGlue() }),
                        Box.createVerticalStrut(10),
                        createHorizontalBox(new Component[] { Box.createHorizontalStrut(10), postCb, postTf, postLb,
                                Box.createHorizontalGlue() }),
                        Box.createVerticalStrut(30)
                });

    }

    private JPanel createSouthPanel(final ContributionProvider<DeltoProgramGPIONodeContribution> provider) {

        JPanel panel = new JPanel(new BorderLayout());

        // A fixed 710 x 60 size reserves the same band at the bottom whether or not a warning is
        // visible.
        panel.setPreferredSize(new Dimension(710, 60));
        panel.setMaximumSize(new Dimension(710, 60));
        panel.setMinimumSize(new Dimension(710, 60));

        warningBox = Box.createHorizontalBox();
        warningBox.add(new JLabel(icon_warning));
        warningBox.add(Box.createHorizontalStrut(10));
        warningBox.add(new JLabel(helper.getText("ToolbarWarning")));
        // Both warnings start hidden. updatePreview shows the first when the installation is not
        // defined and the second when it is in teach mode or not on system control.
        warningBox.setVisible(false);

        warningBox2 = Box.createHorizontalBox();
        warningBox2.add(new JLabel(icon_warning));
        warningBox2.add(Box.createHorizontalStrut(10));
        warningBox2.add(new JLabel(helper.getText("WARNING_TEACH_MODE")));
        warningBox2.setVisible(false);

        Box infoBox = Box.createVerticalBox();

        // Glue above and below centres the visible warning vertically in the band.
        infoBox.add(Box.createVerticalGlue());
        infoBox.add(warningBox);
        infoBox.add(warningBox2);
        infoBox.add(Box.createVerticalGlue());

        panel.add(infoBox, BorderLayout.CENTER);

        return panel;
    }

    /**
     * The framework calls this to fill the node's panel. The info and controls go north and the
     * warnings go south.
     */
    @Override
    public void buildUI(JPanel panel, ContributionProvider<DeltoProgramGPIONodeContribution> provider) {

        panel.setLayout(new BorderLayout());
        panel.add(createNorthBox(provider), BorderLayout.NORTH);
        panel.add(createSouthPanel(provider), BorderLayout.SOUTH);
    }

    /**
     * With all three sizes equal, BoxLayout keeps the component at exactly width by height.
     */
    private void setSize(Component comp, int width, int height) {
        comp.setPreferredSize(new Dimension(width, height));
        comp.setMaximumSize(new Dimension(width, height));
        comp.setMinimumSize(new Dimension(width, height));
    }

    private void showKeyboardDoubleInput(final DeltoProgramGPIONodeContribution contribution, final JTextField input,
            final String key) {
        // The keypad only accepts positive doubles.
        KeyboardNumberInput<Double> keyboard = contribution.keyboardInputFactory.createPositiveDoubleKeypadInput();
        String tmp = input.getText();
        // The field normally holds text from Double.toString or the initial 0.01, so it can be
        // parsed to seed the keypad. An empty field leaves the keypad without an initial value.
        if (!tmp.isEmpty()) {
            keyboard.setInitialValue(Double.parseDouble(tmp));
        }
        keyboard.show(input, new KeyboardInputCallback<Double>() {
            @Override
            public void onOk(Double value) {
                input.setText(value.toString());
                contribution.setDoubleValue(key, value);
                // Derives the matching checkbox key, so "KEY_DOUBLE_PRE_TIME" becomes
                // "KEY_BOOLEAN_PRE_TIME". Entering a time therefore also enables that wait, and
                // the following refresh ticks its checkbox.
                contribution.setBooleanValue(key.replace("DOUBLE", "BOOLEAN"), true);
            }
        });
    }
}
