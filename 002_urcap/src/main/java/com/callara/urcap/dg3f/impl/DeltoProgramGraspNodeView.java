/*
 * Builds the Swing editor for a grasp program node and forwards each user edit to the node's
 * contribution. buildUI lays out three regions: a 240×240 preview image on the west, the
 * grasp/release, algorithm, per-joint and torque controls in the centre, and the warnings plus a
 * test button at the bottom. Every listener fetches the contribution through provider.get() when
 * its event fires and writes one keyed boolean or integer through setBooleanValue or
 * setIntegerValue. The other direction runs through the public component fields and setImage,
 * which other code can drive once buildUI has created the widgets.
 */
package com.callara.urcap.dg3f.impl;

import com.callara.urcap.dg3f.impl.LocalizationHelper;
import com.ur.urcap.api.contribution.ContributionProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeView;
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

public class DeltoProgramGraspNodeView implements SwingProgramNodeView<DeltoProgramGraspNodeContribution> {

    /**
     * Keys under which the listeners below store values through the contribution's setters, so
     * each control writes to a fixed, named slot.
     */
    private static final String MODBUS_OR_IO = "MODBUS_OR_IO";
    private static final String FLAG_IS_GRASP = "FLAG_IS_GRASP";
    private static final String FLAG_IS_LOW = "FLAG_IS_LOW";
    private static final String FLAG_UPDATE_ALGORITHM = "FLAG_UPDATE_ALGORITHM";
    private static final String FLAG_UPDATE_TORQUE = "FLAG_UPDATE_TORQUE";
    private static final String FLAG_POSITION_1 = "FLAG_POSITION_1";
    private static final String FLAG_POSITION_2 = "FLAG_POSITION_2";
    private static final String FLAG_POSITION_3 = "FLAG_POSITION_3";
    private static final String FLAG_POSITION_4 = "FLAG_POSITION_4";
    private static final String FLAG_POSITION_5 = "FLAG_POSITION_5";
    private static final String FLAG_POSITION_6 = "FLAG_POSITION_6";
    private static final String FLAG_POSITION_7 = "FLAG_POSITION_7";
    private static final String FLAG_POSITION_8 = "FLAG_POSITION_8";
    private static final String FLAG_POSITION_9 = "FLAG_POSITION_9";
    private static final String FLAG_POSITION_10 = "FLAG_POSITION_10";
    private static final String FLAG_POSITION_11 = "FLAG_POSITION_11";
    private static final String FLAG_POSITION_12 = "FLAG_POSITION_12";
    private static final String GRASPING_ALGORITHM = "GRASPING_ALGORITHM";
    private static final String TORQUE = "TORQUE";

    private DeltoProgramGraspNodeContribution contribution;
    public JComboBox connectSelectBox;
    /**
     * Public so other code can select the matching button; a ButtonGroup keeps at most one of the
     * pair selected.
     */
    public JRadioButton modbusGraspRb, modbusReleaseRb;
    /**
     * Created in createWestPanel, so it stays null and setImage cannot be used until buildUI has
     * run.
     */
    public JLabel imageView1;

    /**
     * Vertical column that holds every control in the centre panel, from the grasp/release pair
     * down to the torque row.
     */
    public Box modbusBox;
    public JCheckBox updateGraspModeCb;
    public Box graspingAlgorithmBox;
    public JComboBox graspModeComboBox;
    public JLabel motorDescLb;
    public JLabel fingerLb1, fingerLb2, fingerLb3;
    /**
     * Twelve joint boxes shown as three columns of four: 1–4 under finger 1, 5–8 under finger 2
     * and 9–12 under finger 3, each tied to the FLAG_POSITION key with the same number.
     */
    public JCheckBox motorCb1, motorCb2, motorCb3, motorCb4, motorCb5, motorCb6,
            motorCb7, motorCb8, motorCb9, motorCb10, motorCb11, motorCb12;

    public JCheckBox torqueCb;
    /**
     * Read as a double when pressed, so its text has to parse as a number before the keypad opens.
     */
    public JTextField torqueTf;

    public JLabel taskLb;

    /**
     * Six release/grasp image pairs, loaded once in the constructor and swapped into imageView1 by
     * setImage.
     */
    private ImageIcon imgRelease1, imgGrasp1, imgRelease2, imgGrasp2, imgRelease3, imgGrasp3;
    private ImageIcon imgRelease4, imgGrasp4, imgRelease5, imgGrasp5, imgRelease6, imgGrasp6;

    /**
     * Resolves the locale once when the view is built, so all labels use the JVM default locale at
     * that moment.
     */
    private LocalizationHelper helper = new LocalizationHelper(Locale.getDefault());

    /**
     * Localised names for the six grasp modes; the combo box index 0–5 follows this array order.
     */
    public String[] comboList;



    // 工具栏 状态警告
    public Box warningBox, warningBox2;


    /**
     * Loads all icons and builds comboList up front, because createCenterPanel builds the combo
     * box from comboList and would fail if it were still null.
     */
    public DeltoProgramGraspNodeView() {


        // getResource looks up each path from the classpath root because of the leading slash.
        imgRelease1 = new ImageIcon(this.getClass().getResource("/icons/1_release.png"));
        imgGrasp1 = new ImageIcon(this.getClass().getResource("/icons/1_grasp.png"));
        imgRelease2 = new ImageIcon(this.getClass().getResource("/icons/2_release.png"));
        imgGrasp2 = new ImageIcon(this.getClass().getResource("/icons/2_grasp.png"));
        imgRelease3 = new ImageIcon(this.getClass().getResource("/icons/3_release.png"));
        imgGrasp3 = new ImageIcon(this.getClass().getResource("/icons/3_grasp.png"));
        imgRelease4 = new ImageIcon(this.getClass().getResource("/icons/4_release.png"));
        imgGrasp4 = new ImageIcon(this.getClass().getResource("/icons/4_grasp.png"));
        imgRelease5 = new ImageIcon(this.getClass().getResource("/icons/5_release.png"));
        imgGrasp5 = new ImageIcon(this.getClass().getResource("/icons/5_grasp.png"));
        imgRelease6 = new ImageIcon(this.getClass().getResource("/icons/6_release.png"));
        imgGrasp6 = new ImageIcon(this.getClass().getResource("/icons/6_grasp.png"));

        // Each GRASP_MODE_n key yields one combo entry, so index 0 shows GRASP_MODE_1 and index 5
        // shows GRASP_MODE_6.
        comboList = new String[]{helper.getText("GRASP_MODE_1"),
                helper.getText("GRASP_MODE_2"),
                helper.getText("GRASP_MODE_3"),
                helper.getText("GRASP_MODE_4"),
                helper.getText("GRASP_MODE_5"),
                helper.getText("GRASP_MODE_6")};
    }

    /**
     * Wraps a component in its own BorderLayout panel at the given region so the outer layout
     * sizes the wrapper and not the component. For the test button placed at SOUTH inside the EAST
     * slot, the button keeps its 40-pixel height and sits at the bottom instead of stretching to
     * the full row height.
     */
    public JComponent singlePanel(JComponent e, String align) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(e, align);
        return panel;
    }

    /**
     * Creates every widget field, so it must run before setImage or any outside access to the
     * public components. Each panel is added as it is built, and all listeners close over the same
     * provider.
     */
    public void buildUI(JPanel panel, final ContributionProvider<DeltoProgramGraspNodeContribution> provider) {
        panel.setLayout(new BorderLayout());

        JPanel westPanel = this.createWestPanel();
        panel.add(westPanel, BorderLayout.WEST);

        JPanel centerPanel = this.createCenterPanel(provider);
        panel.add(centerPanel, BorderLayout.CENTER);

        JPanel southPanel = this.createSouthPanel(provider);
        panel.add(southPanel, BorderLayout.SOUTH);
    }

    public JPanel createSouthPanel(final ContributionProvider<DeltoProgramGraspNodeContribution> provider) {
        final JPanel panel;
        final JButton graspBt;

        // Starts hidden; it only appears once something calls setVisible(true) on this public
        // field.
        warningBox = Box.createHorizontalBox();
        {
            warningBox.setBorder(new EmptyBorder(0, 0, 10, 0));
            warningBox.add(new JLabel(new ImageIcon(this.getClass().getResource("/icons/warning.png"))));
            warningBox.add(this.createHorizontalSpacing(10));
            warningBox.add(new JLabel(helper.getText("ToolbarWarning")));
            warningBox.setVisible(false);
        }

        // Same layout as the first warning but with its own text and a smaller 12-point font; it
        // also starts hidden.
        warningBox2 = Box.createHorizontalBox();
        {
            warningBox2.setBorder(new EmptyBorder(0, 0, 10, 0));
            warningBox2.add(new JLabel(new ImageIcon(this.getClass().getResource("/icons/warning.png"))));
            warningBox2.add(this.createHorizontalSpacing(10));
            JLabel s = new JLabel(helper.getText("WARNING_TEACH_MODE"));
            s.setFont(new Font("Dejavu", Font.PLAIN, 12));
            warningBox2.add(s);
            warningBox2.setVisible(false);
        }

        // Added with no text, so it takes no width until text is set on it.
        taskLb = new JLabel();
        taskLb.setForeground(Color.DARK_GRAY);
        taskLb.setFont(new Font("Dejavu", Font.ITALIC, 14));

        // Minimum, preferred and maximum are all pinned to 120×40 so no layout manager can resize
        // the button.
        graspBt = new JButton(helper.getText("TEST"));
        graspBt.setFocusPainted(false);
        graspBt.setPreferredSize(new Dimension(120, 40));
        graspBt.setMaximumSize(new Dimension(120, 40));
        graspBt.setMinimumSize(new Dimension(120, 40));
        // Fetches the contribution when clicked and hands the test action to onClickTest; the view
        // itself does nothing else.
        graspBt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                DeltoProgramGraspNodeContribution contribution = provider.get();
                contribution.onClickTest();
            }
        });
        panel = new JPanel(new BorderLayout());
        {
            // Stacks both warning rows in the NORTH slot so they appear above the status label and
            // button even when only one is visible.
            Box tmpBox = Box.createVerticalBox();
            tmpBox.add(warningBox);
            tmpBox.add(warningBox2);
            panel.add(tmpBox, BorderLayout.NORTH);

            panel.add(taskLb, BorderLayout.WEST);
            panel.add(this.singlePanel(graspBt, BorderLayout.SOUTH), BorderLayout.EAST);

            // The 20-pixel strut in SOUTH keeps a fixed gap below the button row.
            panel.add(this.createVerticalSpacing(20), BorderLayout.SOUTH);
        }

        return panel;
    }

    public JPanel createWestPanel() {
        JPanel panel = new JPanel(new BorderLayout());

        imageView1 = new JLabel();
        {
            // Fixing all three sizes keeps the preview square at 240×240 whatever the image
            // dimensions; it starts on the first release image.
            imageView1.setPreferredSize(new Dimension(240, 240));
            imageView1.setMinimumSize(new Dimension(240, 240));
            imageView1.setMaximumSize(new Dimension(240, 240));
            imageView1.setIcon(imgRelease1);
            panel.add(imageView1, BorderLayout.NORTH);
        }
        panel.add(this.createVerticalSpacing(10), BorderLayout.SOUTH);

        return panel;
    }

    public JPanel createCenterPanel(final ContributionProvider<DeltoProgramGraspNodeContribution> provider) {
        // A left-aligned FlowLayout gives the box its preferred size, so the controls stay packed
        // at the top-left and do not stretch across the panel.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        Box box = Box.createHorizontalBox();
        box.setAlignmentX(Component.LEFT_ALIGNMENT);

        modbusBox = Box.createVerticalBox();
        {
            Box tmpBox = Box.createHorizontalBox();
            tmpBox.setAlignmentX(Component.LEFT_ALIGNMENT);
            {
                // The group makes the two radio buttons mutually exclusive, so FLAG_IS_GRASP
                // always matches the last button the user pressed.
                final ButtonGroup bg = new ButtonGroup();
                modbusGraspRb = new JRadioButton(helper.getText("Grasp"));
                modbusGraspRb.setPreferredSize(new Dimension(120, 40));
                modbusGraspRb.setMaximumSize(new Dimension(120, 40));
                modbusGraspRb.setMinimumSize(new Dimension(120, 40));
                // ActionListener fires on user clicks but not when setSelected is called from
                // code, so selecting a button programmatically writes nothing to the contribution.
                modbusGraspRb.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent actionEvent) {
                        provider.get().setBooleanValue(FLAG_IS_GRASP, true);
                    }
                });
                modbusReleaseRb = new JRadioButton(helper.getText("Release"));
                modbusReleaseRb.setPreferredSize(new Dimension(120, 40));
                modbusReleaseRb.setMaximumSize(new Dimension(120, 40));
                modbusReleaseRb.setMinimumSize(new Dimension(120, 40));
                modbusReleaseRb.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent actionEvent) {
                        provider.get().setBooleanValue(FLAG_IS_GRASP, false);
                    }
                });
                bg.add(modbusGraspRb);
                bg.add(modbusReleaseRb);

                tmpBox.add(modbusGraspRb);
                tmpBox.add(this.createHorizontalSpacing(10));
                tmpBox.add(modbusReleaseRb);
            }
            modbusBox.add(tmpBox);
        }

        modbusBox.add(this.createVerticalSpacing(10));

        updateGraspModeCb = new JCheckBox(helper.getText("Update_Grasping_Algorithm"));
        updateGraspModeCb.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        updateGraspModeCb.setAlignmentX(Component.LEFT_ALIGNMENT);
        updateGraspModeCb.setFocusPainted(false);
        // Unlike the radio buttons, an ItemListener also fires when setSelected is called from
        // code, so any programmatic change to this box writes FLAG_UPDATE_ALGORITHM back as well.
        updateGraspModeCb.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent itemEvent) {
                provider.get().setBooleanValue(FLAG_UPDATE_ALGORITHM, (itemEvent.getStateChange() == ItemEvent.SELECTED));
            }
        });

        modbusBox.add(updateGraspModeCb);
        modbusBox.add(this.createVerticalSpacing(10));

        // Local box; the graspingAlgorithmBox field is left unset here
        Box graspingAlgorithmBox = Box.createVerticalBox();
        // The 30-pixel left border indents the algorithm and joint controls under the update
        // checkbox.
        graspingAlgorithmBox.setBorder(BorderFactory.createEmptyBorder(0, 30, 0, 0));
        {
            graspModeComboBox = new JComboBox(comboList);
            graspModeComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
            // A combo selection change fires a DESELECTED event for the old item and a SELECTED
            // event for the new one. The SELECTED check keeps this to a single write per change.
            // For example, picking the third entry stores 2 under GRASPING_ALGORITHM and then asks
            // the contribution to refresh the image.
            graspModeComboBox.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent itemEvent) {
                    if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                        int mode = graspModeComboBox.getSelectedIndex();
                        // provider.get() is called again for updateImageView, so each call acts on
                        // whatever contribution the provider returns at that moment.
                        provider.get().setIntegerValue(GRASPING_ALGORITHM, mode);
                        provider.get().updateImageView();
                    }
                }
            });
            graspingAlgorithmBox.add(this.createVerticalSpacing(10));
            graspingAlgorithmBox.add(graspModeComboBox);
            graspingAlgorithmBox.add(this.createVerticalSpacing(10));


            motorCb1 = new JCheckBox(helper.getText("Joint_1"));
            motorCb2 = new JCheckBox(helper.getText("Joint_2"));
            motorCb3 = new JCheckBox(helper.getText("Joint_3"));
            motorCb4 = new JCheckBox(helper.getText("Joint_4"));
            motorCb5 = new JCheckBox(helper.getText("Joint_5"));
            motorCb6 = new JCheckBox(helper.getText("Joint_6"));
            motorCb7 = new JCheckBox(helper.getText("Joint_7"));
            motorCb8 = new JCheckBox(helper.getText("Joint_8"));
            motorCb9 = new JCheckBox(helper.getText("Joint_9"));
            motorCb10 = new JCheckBox(helper.getText("Joint_10"));
            motorCb11 = new JCheckBox(helper.getText("Joint_11"));
            motorCb12 = new JCheckBox(helper.getText("Joint_12"));

            motorCb1.setFocusPainted(false);
            motorCb2.setFocusPainted(false);
            motorCb3.setFocusPainted(false);
            motorCb4.setFocusPainted(false);
            motorCb5.setFocusPainted(false);
            motorCb6.setFocusPainted(false);
            motorCb7.setFocusPainted(false);
            motorCb8.setFocusPainted(false);
            motorCb9.setFocusPainted(false);
            motorCb10.setFocusPainted(false);
            motorCb11.setFocusPainted(false);
            motorCb12.setFocusPainted(false);

            // Each joint box writes true on SELECTED and false on DESELECTED under its own
            // numbered key. Like the other ItemListeners, these also fire when setSelected is
            // called from code.
            motorCb1.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent itemEvent) {
                    provider.get().setBooleanValue(FLAG_POSITION_1, (itemEvent.getStateChange() == ItemEvent.SELECTED));
                }
            });
            motorCb2.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent itemEvent) {
                    provider.get().setBooleanValue(FLAG_POSITION_2, (itemEvent.getStateChange() == ItemEvent.SELECTED));
                }
            });
            motorCb3.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent itemEvent) {
                    provider.get().setBooleanValue(FLAG_POSITION_3, (itemEvent.getStateChange() == ItemEvent.SELECTED));
                }
            });
            motorCb4.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent itemEvent) {
                    provider.get().setBooleanValue(FLAG_POSITION_4, (itemEvent.getStateChange() == ItemEvent.SELECTED));
                }
            });
            motorCb5.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent itemEvent) {
                    provider.get().setBooleanValue(FLAG_POSITION_5, (itemEvent.getStateChange() == ItemEvent.SELECTED));
                }
            });
            motorCb6.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent itemEvent) {
                    provider.get().setBooleanValue(FLAG_POSITION_6, (itemEvent.getStateChange() == ItemEvent.SELECTED));
                }
            });
            motorCb7.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent itemEvent) {
                    provider.get().setBooleanValue(FLAG_POSITION_7, (itemEvent.getStateChange() == ItemEvent.SELECTED));
                }
            });
            motorCb8.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent itemEvent) {
                    provider.get().setBooleanValue(FLAG_POSITION_8, (itemEvent.getStateChange() == ItemEvent.SELECTED));
                }
            });
            motorCb9.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent itemEvent) {
                    provider.get().setBooleanValue(FLAG_POSITION_9, (itemEvent.getStateChange() == ItemEvent.SELECTED));
                }
            });
            motorCb10.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent itemEvent) {
                    provider.get().setBooleanValue(FLAG_POSITION_10, (itemEvent.getStateChange() == ItemEvent.SELECTED));
                }
            });

            motorCb11.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent itemEvent) {
                    provider.get().setBooleanValue(FLAG_POSITION_11, (itemEvent.getStateChange() == ItemEvent.SELECTED));
                }
            });
            motorCb12.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent itemEvent) {
                    provider.get().setBooleanValue(FLAG_POSITION_12, (itemEvent.getStateChange() == ItemEvent.SELECTED));
                }
            });

            // One vertical column per finger, each headed by its label; the 40-pixel struts
            // between columns set the spacing.
            Box tmpBox1 = Box.createVerticalBox();
            Box tmpBox2 = Box.createVerticalBox();
            Box tmpBox3 = Box.createVerticalBox();

            fingerLb1 = new JLabel(helper.getText("Finger_1"));
            fingerLb2 = new JLabel(helper.getText("Finger_2"));
            fingerLb3 = new JLabel(helper.getText("Finger_3"));
            tmpBox1.add(fingerLb1);
            tmpBox1.add(motorCb1);
            tmpBox1.add(motorCb2);
            tmpBox1.add(motorCb3);
            tmpBox1.add(motorCb4);

            tmpBox2.add(fingerLb2);
            tmpBox2.add(motorCb5);
            tmpBox2.add(motorCb6);
            tmpBox2.add(motorCb7);
            tmpBox2.add(motorCb8);

            tmpBox3.add(fingerLb3);
            tmpBox3.add(motorCb9);
            tmpBox3.add(motorCb10);
            tmpBox3.add(motorCb11);
            tmpBox3.add(motorCb12);

            Box Box2 = Box.createHorizontalBox();
            Box2.setAlignmentX(Component.LEFT_ALIGNMENT);
            Box2.add(tmpBox1);
            Box2.add(this.createHorizontalSpacing(40));
            Box2.add(tmpBox2);
            Box2.add(this.createHorizontalSpacing(40));
            Box2.add(tmpBox3);

            // The info label goes above the three joint columns inside the indented box, so it is
            // indented along with them.
            motorDescLb = new JLabel(helper.getText("POSITION_CONTROL_INFO"));
            graspingAlgorithmBox.add(motorDescLb);
            graspingAlgorithmBox.add(this.createVerticalSpacing(10));
            graspingAlgorithmBox.add(Box2);

            modbusBox.add(graspingAlgorithmBox);
        }

        {
            Box tmpBox = Box.createHorizontalBox();
            // The 30-pixel top border separates the torque row from the joint columns above it.
            tmpBox.setBorder(BorderFactory.createEmptyBorder(30, 0, 0, 0));
            tmpBox.setAlignmentX(Component.LEFT_ALIGNMENT);
            tmpBox.setAlignmentY(Component.TOP_ALIGNMENT);

            torqueTf = new JTextField();
            torqueTf.setHorizontalAlignment(JTextField.RIGHT);
            // A press opens the numeric keypad only while the field is editable, so the field's
            // editable state decides whether torque can be entered.
            torqueTf.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    if (torqueTf.isEditable()) {
                        showKeyboardTorqueInput(provider, torqueTf);
                    }
                }
            });
            // Pinned to 120×40 for the same reason as the button: the box layout would otherwise
            // stretch the field across the row.
            torqueTf.setPreferredSize(new Dimension(120, 40));
            torqueTf.setMaximumSize(new Dimension(120, 40));
            torqueTf.setMinimumSize(new Dimension(120, 40));

            torqueCb = new JCheckBox(helper.getText("Update_Force"));
            torqueCb.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
            // FLAG_UPDATE_TORQUE only records whether the box is ticked; the torque number itself
            // is committed through the keypad callback.
            torqueCb.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent itemEvent) {
                    provider.get().setBooleanValue(FLAG_UPDATE_TORQUE, (itemEvent.getStateChange() == ItemEvent.SELECTED));
                }
            });
            torqueCb.setFocusPainted(false);
            tmpBox.add(torqueCb);
            tmpBox.add(torqueTf);
            tmpBox.add(this.createHorizontalSpacing(10));

            modbusBox.add(tmpBox);
        }

        box.add(modbusBox);

        panel.add(box);

        return panel;
    }


    /**
     * A rigid area with zero height, so it adds exactly size pixels of width in a horizontal box
     * and nothing in height.
     */
    public Component createHorizontalSpacing(int size) {
        return Box.createRigidArea(new Dimension(size, 0));
    }

    /**
     * The vertical counterpart: exactly size pixels of height and no width.
     */
    public Component createVerticalSpacing(int size) {
        return Box.createRigidArea(new Dimension(0, size));
    }

    /**
     * Odd modes show a release image and even modes a grasp image, with the pair number equal to
     * (mode + 1) / 2. For example, mode 7 gives imgRelease4 and mode 10 gives imgGrasp5. Any value
     * outside 1–12 matches no case and leaves the current icon unchanged.
     */
    public void setImage(int mode) {
        switch (mode) {
            case 1:
                imageView1.setIcon(imgRelease1);
                break;

            case 2:
                imageView1.setIcon(imgGrasp1);
                break;

            case 3:
                imageView1.setIcon(imgRelease2);
                break;

            case 4:
                imageView1.setIcon(imgGrasp2);
                break;

            case 5:
                imageView1.setIcon(imgRelease3);
                break;

            case 6:
                imageView1.setIcon(imgGrasp3);
                break;

            case 7:
                imageView1.setIcon(imgRelease4);
                break;

            case 8:
                imageView1.setIcon(imgGrasp4);
                break;

            case 9:
                imageView1.setIcon(imgRelease5);
                break;

            case 10:
                imageView1.setIcon(imgGrasp5);
                break;

            case 11:
                imageView1.setIcon(imgRelease6);
                break;

            case 12:
                imageView1.setIcon(imgGrasp6);
                break;
        }
    }

    private void showKeyboardTorqueInput(final ContributionProvider<DeltoProgramGraspNodeContribution> provider, JTextField inputField) {
        // The keypad and its callback both come from the contribution, so any limits or validation
        // on the value are applied there and not in this view.
        KeyboardNumberInput<Double> keyboard = provider.get().getKeyboardTorqueInput();
        // Double.parseDouble throws NumberFormatException if the field is empty or not numeric,
        // and then the keypad is not shown.
        keyboard.setInitialValue(Double.parseDouble(inputField.getText()));
        // The keypad is anchored to the pressed field, and the callback from the contribution
        // receives the value the user enters.
        keyboard.show(inputField, provider.get().getCallbackForTorqueInput());
    }


}
