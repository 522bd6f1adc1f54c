/*
 * Builds the Swing editor for a grasp program node and passes each user action to the node's
 * contribution through the ContributionProvider, which is asked again on every event. buildUI must
 * run first: initialUI creates the shared controls and warning boxes, then the north, center and
 * south panels place them, and the center panel is kept as advancedPanel. Most controls write one
 * model key, a flag through setBooleanValue or an index through setIntegerValue. setModbusGrasp
 * and setModbusRelease switch the grasp controls between enabled and disabled, and two keypad
 * helpers open on-screen number input for the force and recipe fields.
 */
package com.callara.urcap.dg5fm.impl.node;

import com.callara.urcap.dg5fm.impl.LocalizationHelper;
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
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Controls are public fields so the contribution can read and set them; each stays null until
 * buildUI runs.
 */
public class DeltoProgramGraspNodeView implements SwingProgramNodeView<DeltoProgramGraspNodeContribution> {
    /**
     * Model keys written by the radio buttons and the grasp algorithm box.
     */
    private static final String FLAG_IS_GRASP = "FLAG_IS_GRASP";
    private static final String GRASP_MODE = "GRASP_MODE";

    /**
     * Writes FLAG_IS_UPDATE when toggled.
     */
    public JCheckBox updateCb;
	/**
	 * Writes KEY_BOOLEAN_ADVANCED, given as a literal in its listener.
	 */
	public JCheckBox advancedCb;
    
    // For Advanced Setting
    public JPanel advancedPanel;
    public JRadioButton graspRb;
    public JRadioButton releaseRb;

    /**
     * Raw JComboBox over comboList; the selected index, 0 to 8, is what goes into the model, so
     * reordering comboList changes what stored values mean.
     */
    public JComboBox graspModeComboBox;
    public JTextField graspForceTf;
    public JComboBox optionComboBox;
    public JCheckBox smoothCb;

    /**
     * Joint checkboxes 1 to 20, placed four per finger column in createNorthPanel: 1-4 under
     * finger 1, 5-8 under finger 2, and so on to 17-20 under finger 5.
     */
    public JCheckBox motorCb1;
    public JCheckBox motorCb2;
    public JCheckBox motorCb3;
    public JCheckBox motorCb4;
    public JCheckBox motorCb5;
    public JCheckBox motorCb6;
    public JCheckBox motorCb7;
    public JCheckBox motorCb8;
    public JCheckBox motorCb9;
    public JCheckBox motorCb10;
    public JCheckBox motorCb11;
    public JCheckBox motorCb12;
    public JCheckBox motorCb13;
    public JCheckBox motorCb14;
    public JCheckBox motorCb15;
    public JCheckBox motorCb16;
    public JCheckBox motorCb17;
    public JCheckBox motorCb18;
    public JCheckBox motorCb19;
    public JCheckBox motorCb20;

    private LocalizationHelper    helper;				// Added for Localization

    /**
     * Built in the constructor so the labels exist before the combo boxes are made; an entry's
     * position is its stored index.
     */
    public String[] comboList;
    /**
     * Three options, so GRASP_OPTION holds an index from 0 to 2.
     */
    public String[] optionList;

    /**
     * This class only creates these hidden; their visibility is set from outside through these
     * public fields.
     */
    public Box warningBox;
    public Box warningBox2;

    /**
     * Loaded from the classpath when the view is constructed and shared by both warning boxes.
     */
    final ImageIcon icon_warning = new ImageIcon(getClass().getResource("/icons/warning.png"));

    /**
     * Creates a view with panels for different tasks.
     *
    */
    public DeltoProgramGraspNodeView() {
		// Labels follow the JVM default locale at construction time.
		helper = new LocalizationHelper(Locale.getDefault());

        comboList = new String[]{
                    helper.getText("GRASP_MODE_5F_5FINGER"),        
                    helper.getText("GRASP_MODE_5F_3FINGER"),        
                    helper.getText("GRASP_MODE_5F_3FINGER_PARALLEL"),
                    helper.getText("GRASP_MODE_5F_2FINGER_1_AND_2"),
                    helper.getText("GRASP_MODE_5F_2FINGER_1_AND_3"),
                    helper.getText("GRASP_MODE_5F_2FINGER_1_AND_4"),
                    helper.getText("GRASP_MODE_5F_2FINGER_1_AND_5"),
                    helper.getText("GRASP_MODE_5F_5FINGER_PARALLEL"),
                    helper.getText("GRASP_MODE_5F_5FINGER_ENVELOP")
                };

        optionList = new String[]{
                    helper.getText("GRASP_OPTION_1"),        
                    helper.getText("GRASP_OPTION_2"),        
                    helper.getText("GRASP_OPTION_3")
                };
	}
        
    /**
     * 가로방향으로 Box를 생성하여 외부에서 구성된 컴포넌트를 추가한다.
     */
    private Box createHorizontalBox(Component[] components) {
        // Components are added in array order, left to right, so struts and glue go where they
        // appear in the array.
        Box hbox = Box.createHorizontalBox();
        for (Component c : components) {
            hbox.add(c);
        }
        return hbox;
    }
    
    /**
     * 세로방향으로 Box를 생성하여 외부에서 구성된 컴포넌트를 추가한다.
     */
    private Box createVerticalBox(Component[] components) {
        Box vbox = Box.createVerticalBox();
        // TOP alignment keeps this box at the top when it sits in a horizontal row next to a
        // taller one.
        vbox.setAlignmentY(Component.TOP_ALIGNMENT); // Align to the top within the Vertical Box
        for (Component c : components) {
            // BoxLayout lines up children by alignmentX; setting LEFT on each JComponent keeps
            // labels and rows flush left.
            if (c instanceof JComponent) 
                ((JComponent) c).setAlignmentX(Component.LEFT_ALIGNMENT);            
            
            vbox.add(c);
        }
        return vbox;
    }    

    /**
     * Setting preferred, minimum and maximum to the same size keeps BoxLayout from stretching or
     * shrinking the item.
     */
    private void setSize( Component item, int x, int y ) {
        item.setPreferredSize(new Dimension(x, y));
        item.setMaximumSize(new Dimension(x, y));
        item.setMinimumSize(new Dimension(x, y));
    }

    private JLabel createTagLabel( String str) {
        JLabel tagLabel = new JLabel(str);
        // Bold 11-point font for the finger headings above each column of joint checkboxes.
        tagLabel.setFont(new Font("Dejavu", Font.BOLD, 11));

        return tagLabel;
    }

    private void initialUI(final ContributionProvider<DeltoProgramGraspNodeContribution> provider) {
        graspRb = new JRadioButton(helper.getText("Grasp"));
        setSize(graspRb, 120, 40);
        graspRb.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent ae) {
                // The provider is asked on each event instead of holding a contribution reference.
                provider.get().setBooleanValue(FLAG_IS_GRASP, true);
            }
        });

        releaseRb = new JRadioButton(helper.getText("Release"));
        setSize(releaseRb, 120, 40);
        releaseRb.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent ae) {
                provider.get().setBooleanValue(FLAG_IS_GRASP, false);
            }
        });

        // The group makes the two buttons mutually exclusive. setSelected from code fires no
        // ActionEvent, so setModbusGrasp and setModbusRelease select a button without writing
        // FLAG_IS_GRASP again.
        ButtonGroup bg = new ButtonGroup();
        bg.add(graspRb);
        bg.add(releaseRb);

        graspModeComboBox = new JComboBox(comboList);
        setSize(graspModeComboBox, 360, 32);
        graspModeComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        // An item change fires a DESELECTED event for the old item and a SELECTED event for the
        // new one, so filtering on SELECTED writes GRASP_MODE once per change. The event also
        // fires when the index is set from code, which passes that same index back; the setter
        // ignores a value already stored.
        graspModeComboBox.addItemListener( new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent itemEvent) {
                if(itemEvent.getStateChange() == ItemEvent.SELECTED ) {
                    int index = graspModeComboBox.getSelectedIndex();
                    provider.get().setIntegerValue(GRASP_MODE, index);
                }
			}                                
		}); 

        // Force entry goes through the on-screen keypad opened on mouse press.
        graspForceTf = new JTextField();
        setSize(graspForceTf, 120, 32);
        graspForceTf.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Only an editable field opens the keypad; setModbusRelease makes it read-only,
                // and setModbusGrasp makes it editable only when isUpdate is true.
                if ( graspForceTf.isEditable())
                    showKeyboardTorqueInput(provider, graspForceTf);
            }
    	});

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
        motorCb13 = new JCheckBox(helper.getText("Joint_13"));
        motorCb14 = new JCheckBox(helper.getText("Joint_14"));
        motorCb15 = new JCheckBox(helper.getText("Joint_15"));
        motorCb16 = new JCheckBox(helper.getText("Joint_16"));
        motorCb17 = new JCheckBox(helper.getText("Joint_17"));
        motorCb18 = new JCheckBox(helper.getText("Joint_18"));
        motorCb19 = new JCheckBox(helper.getText("Joint_19"));
        motorCb20 = new JCheckBox(helper.getText("Joint_20"));

        // Drops the focus rectangle drawn around each checkbox label.
        motorCb1.setFocusPainted(false);  motorCb2.setFocusPainted(false);
        motorCb3.setFocusPainted(false);  motorCb4.setFocusPainted(false);
        motorCb5.setFocusPainted(false);  motorCb6.setFocusPainted(false);
        motorCb7.setFocusPainted(false);  motorCb8.setFocusPainted(false);
        motorCb9.setFocusPainted(false); motorCb10.setFocusPainted(false);
       motorCb11.setFocusPainted(false); motorCb12.setFocusPainted(false);
       motorCb13.setFocusPainted(false); motorCb14.setFocusPainted(false);
       motorCb15.setFocusPainted(false); motorCb16.setFocusPainted(false);
       motorCb17.setFocusPainted(false); motorCb18.setFocusPainted(false);
       motorCb19.setFocusPainted(false); motorCb20.setFocusPainted(false);

        // ItemListener also fires when setSelected is called from code, so syncing a checkbox from
        // stored state passes the same flag value back, which the setter ignores. The key suffix
        // must match the checkbox number.
        motorCb1.addItemListener(new ItemListener(){
            @Override
            public void itemStateChanged(ItemEvent e) {
                provider.get().setBooleanValue("FLAG_POSITION_1", (e.getStateChange() == ItemEvent.SELECTED ? true : false ));
            }
        });
        motorCb2.addItemListener(new ItemListener(){
            @Override
            public void itemStateChanged(ItemEvent e) {
                provider.get().setBooleanValue("FLAG_POSITION_2", (e.getStateChange() == ItemEvent.SELECTED ? true : false ));
            }
        });
        motorCb3.addItemListener(new ItemListener(){
            @Override
            public void itemStateChanged(ItemEvent e) {
                provider.get().setBooleanValue("FLAG_POSITION_3", (e.getStateChange() == ItemEvent.SELECTED ? true : false ));
            }
        });
        motorCb4.addItemListener(new ItemListener(){
            @Override
            public void itemStateChanged(ItemEvent e) {
                provider.get().setBooleanValue("FLAG_POSITION_4", (e.getStateChange() == ItemEvent.SELECTED ? true : false ));
            }
        });
        motorCb5.addItemListener(new ItemListener(){
            @Override
            public void itemStateChanged(ItemEvent e) {
                provider.get().setBooleanValue("FLAG_POSITION_5", (e.getStateChange() == ItemEvent.SELECTED ? true : false ));
            }
        });
        motorCb6.addItemListener(new ItemListener(){
            @Override
            public void itemStateChanged(ItemEvent e) {
                provider.get().setBooleanValue("FLAG_POSITION_6", (e.getStateChange() == ItemEvent.SELECTED ? true : false ));
            }
        });
        motorCb7.addItemListener(new ItemListener(){
            @Override
            public void itemStateChanged(ItemEvent e) {
                provider.get().setBooleanValue("FLAG_POSITION_7", (e.getStateChange() == ItemEvent.SELECTED ? true : false ));
            }
        });
        motorCb8.addItemListener(new ItemListener(){
            @Override
            public void itemStateChanged(ItemEvent e) {
                provider.get().setBooleanValue("FLAG_POSITION_8", (e.getStateChange() == ItemEvent.SELECTED ? true : false ));
            }
        });
        motorCb9.addItemListener(new ItemListener(){
            @Override
            public void itemStateChanged(ItemEvent e) {
                provider.get().setBooleanValue("FLAG_POSITION_9", (e.getStateChange() == ItemEvent.SELECTED ? true : false ));
            }
        });
       motorCb10.addItemListener(new ItemListener(){
            @Override
            public void itemStateChanged(ItemEvent e) {
                provider.get().setBooleanValue("FLAG_POSITION_10", (e.getStateChange() == ItemEvent.SELECTED ? true : false ));
            }
        });
       motorCb11.addItemListener(new ItemListener(){
            @Override
            public void itemStateChanged(ItemEvent e) {
                provider.get().setBooleanValue("FLAG_POSITION_11", (e.getStateChange() == ItemEvent.SELECTED ? true : false ));
            }
        });
       motorCb12.addItemListener(new ItemListener(){
            @Override
            public void itemStateChanged(ItemEvent e) {
                provider.get().setBooleanValue("FLAG_POSITION_12", (e.getStateChange() == ItemEvent.SELECTED ? true : false ));
            }
        });
       motorCb13.addItemListener(new ItemListener(){
            @Override
            public void itemStateChanged(ItemEvent e) {
                provider.get().setBooleanValue("FLAG_POSITION_13", (e.getStateChange() == ItemEvent.SELECTED ? true : false ));
            }
        });
       motorCb14.addItemListener(new ItemListener(){
            @Override
            public void itemStateChanged(ItemEvent e) {
                provider.get().setBooleanValue("FLAG_POSITION_14", (e.getStateChange() == ItemEvent.SELECTED ? true : false ));
            }
        });
       motorCb15.addItemListener(new ItemListener(){
            @Override
            public void itemStateChanged(ItemEvent e) {
                provider.get().setBooleanValue("FLAG_POSITION_15", (e.getStateChange() == ItemEvent.SELECTED ? true : false ));
            }
        });
       motorCb16.addItemListener(new ItemListener(){
            @Override
            public void itemStateChanged(ItemEvent e) {
                provider.get().setBooleanValue("FLAG_POSITION_16", (e.getStateChange() == ItemEvent.SELECTED ? true : false ));
            }
        });
       motorCb17.addItemListener(new ItemListener(){
            @Override
            public void itemStateChanged(ItemEvent e) {
                provider.get().setBooleanValue("FLAG_POSITION_17", (e.getStateChange() == ItemEvent.SELECTED ? true : false ));
            }
        });
       motorCb18.addItemListener(new ItemListener(){
            @Override
            public void itemStateChanged(ItemEvent e) {
                provider.get().setBooleanValue("FLAG_POSITION_18", (e.getStateChange() == ItemEvent.SELECTED ? true : false ));
            }
        });
       motorCb19.addItemListener(new ItemListener(){
            @Override
            public void itemStateChanged(ItemEvent e) {
                provider.get().setBooleanValue("FLAG_POSITION_19", (e.getStateChange() == ItemEvent.SELECTED ? true : false ));
            }
        });
       motorCb20.addItemListener(new ItemListener(){
            @Override
            public void itemStateChanged(ItemEvent e) {
                provider.get().setBooleanValue("FLAG_POSITION_20", (e.getStateChange() == ItemEvent.SELECTED ? true : false ));
            }
        });

        // Icon, a 10 px gap and the localized text, with 10 px empty space below; starts hidden.
        warningBox = Box.createHorizontalBox();
        warningBox.setBorder(new EmptyBorder( 0, 0, 10, 0));
        warningBox.add(new JLabel(icon_warning));
        warningBox.add(Box.createHorizontalStrut(10));
        warningBox.add(new JLabel(helper.getText("ToolbarWarning")));
        warningBox.setVisible(false);

        // Same layout as warningBox with the teach mode text; both sit stacked in the south panel.
        warningBox2 = Box.createHorizontalBox();
        warningBox2.setBorder(new EmptyBorder( 0, 0, 10, 0));
        warningBox2.add(new JLabel(icon_warning));
        warningBox2.add(Box.createHorizontalStrut(10));
        warningBox2.add(new JLabel(helper.getText("WARNING_TEACH_MODE")));
        warningBox2.setVisible(false);
    }

    private JPanel createNorthPanel( final ContributionProvider<DeltoProgramGraspNodeContribution> provider) {
        JPanel northPanel = new JPanel();
        northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.Y_AXIS)); // 세로 정렬

        // These label texts are fixed English, while the controls use localized text; each is
        // 150x30 so the controls to their right start at the same x.
        JLabel lb1 = new JLabel("Grasping Algorithm");
        JLabel lb2 = new JLabel("Grasp Force");
        JLabel lb3 = new JLabel("Grasp Option");
        JLabel lb4 = new JLabel("Position Control");

        lb1.setFont(new Font("Dejavu", Font.PLAIN, 14));
        lb2.setFont(new Font("Dejavu", Font.PLAIN, 14));
        lb3.setFont(new Font("Dejavu", Font.PLAIN, 14));
        lb4.setFont(new Font("Dejavu", Font.PLAIN, 14));

        setSize(lb1, 150, 30);
        setSize(lb2, 150, 30);
        setSize(lb3, 150, 30);
        setSize(lb4, 150, 30);
        


        // Each row ends in glue, so extra width goes to the right and the controls keep their
        // fixed sizes.
        northPanel.add(createHorizontalBox(new Component[] { 
                                                    graspRb,
                                                    Box.createHorizontalStrut(10) ,
                                                    releaseRb,
                                                    Box.createHorizontalGlue()
                                                })
                    );
        northPanel.add(Box.createVerticalStrut(10));
        northPanel.add(createHorizontalBox(new Component[] { 
                                                    lb1,
                                                    Box.createHorizontalStrut(10) ,
                                                    graspModeComboBox,
                                                    Box.createHorizontalGlue()
                                                })
                    );

        northPanel.add(Box.createVerticalStrut(10));

        northPanel.add(createHorizontalBox(new Component[] { 
                                                    lb2,
                                                    Box.createHorizontalStrut(10) ,
                                                    graspForceTf,
                                                    Box.createHorizontalGlue()
                                                })
                    );

        northPanel.add(Box.createVerticalStrut(10));

        // optionComboBox and smoothCb are created here, not in initialUI, so they exist only after
        // createNorthPanel runs; setModbusGrasp and setModbusRelease use them.
        optionComboBox = new JComboBox(optionList);
        setSize(optionComboBox, 160, 32);

        optionComboBox.addItemListener( new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent itemEvent) {
                // Same SELECTED filter as the grasp algorithm box, so one change writes
                // GRASP_OPTION once.
                if(itemEvent.getStateChange() == ItemEvent.SELECTED ) {
                    int index = optionComboBox.getSelectedIndex();
                    provider.get().setIntegerValue("GRASP_OPTION", index);
                }
			}                                
		}); 

        smoothCb = new JCheckBox(helper.getText("GRASP_OPTION_4"));
        smoothCb.setFocusPainted(false);
        smoothCb.addItemListener(new ItemListener(){
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Writes FLAG_SMOOTH from the checkbox state.
                provider.get().setBooleanValue("FLAG_SMOOTH", (e.getStateChange() == ItemEvent.SELECTED ? true : false ));
            }
        });

        // One vertical column per finger: a heading and its four joint checkboxes.
        Box fBox1 = Box.createVerticalBox();
        Box fBox2 = Box.createVerticalBox();
        Box fBox3 = Box.createVerticalBox();
        Box fBox4 = Box.createVerticalBox();
        Box fBox5 = Box.createVerticalBox();

        fBox1.add(createTagLabel( helper.getText("Finger_1")));
        fBox1.add(motorCb1); fBox1.add(motorCb2); fBox1.add(motorCb3); fBox1.add(motorCb4);
        fBox2.add(createTagLabel( helper.getText("Finger_2")));
        fBox2.add(motorCb5); fBox2.add(motorCb6); fBox2.add(motorCb7); fBox2.add(motorCb8);
        fBox3.add(createTagLabel( helper.getText("Finger_3")));
        fBox3.add(motorCb9); fBox3.add(motorCb10); fBox3.add(motorCb11); fBox3.add(motorCb12);
        fBox4.add(createTagLabel( helper.getText("Finger_4")));
        fBox4.add(motorCb13); fBox4.add(motorCb14); fBox4.add(motorCb15); fBox4.add(motorCb16);
        fBox5.add(createTagLabel( helper.getText("Finger_5")));
        fBox5.add(motorCb17); fBox5.add(motorCb18); fBox5.add(motorCb19); fBox5.add(motorCb20);

        northPanel.add(createHorizontalBox(new Component[] { 
                                                    lb4,
                                                    Box.createHorizontalGlue()
                                        })
        );

        northPanel.add(Box.createVerticalStrut(4));

        // A 40 px indent, then the five finger columns 20 px apart; trailing glue takes the
        // leftover width.
        northPanel.add(createHorizontalBox(new Component[] {
                                                    Box.createHorizontalStrut(40) ,
                                                    fBox1,
                                                    Box.createHorizontalStrut(20) ,
                                                    fBox2,
                                                    Box.createHorizontalStrut(20) ,
                                                    fBox3,
                                                    Box.createHorizontalStrut(20) ,
                                                    fBox4,
                                                    Box.createHorizontalStrut(20) ,
                                                    fBox5,
                                                    Box.createHorizontalGlue()
                                                })
                        );

        updateCb = new JCheckBox(helper.getText("UPDATE_GRASP_OPTION"));
		updateCb.setFont(new Font("Dejavu", Font.BOLD, 12));
		updateCb.setFocusPainted(false);
        updateCb.addItemListener(new ItemListener(){
            @Override
            public void itemStateChanged(ItemEvent e) {
                provider.get().setBooleanValue("FLAG_IS_UPDATE", (e.getStateChange() == ItemEvent.SELECTED ? true : false ));
            }
        });

		advancedCb = new JCheckBox(helper.getText("Advanced_Setting"));
		advancedCb.setFont(new Font("Dejavu", Font.BOLD, 12));
		advancedCb.setFocusPainted(false);
		advancedCb.addItemListener(new ItemListener(){
			 @Override
			 public void itemStateChanged(ItemEvent e) {
                 provider.get().setBooleanValue("KEY_BOOLEAN_ADVANCED", (e.getStateChange() == ItemEvent.SELECTED ? true : false ));
			 }
		 });

        northPanel.add(Box.createVerticalStrut(10));

        // Glue between the two checkboxes pushes advancedCb to the right edge of the row.
        northPanel.add(createHorizontalBox(new Component[] {
									                updateCb,
                                                    Box.createHorizontalGlue(),
									                advancedCb
                                        })            
                            );

        return northPanel;
    }

    private JPanel createCenterPanel(final ContributionProvider<DeltoProgramGraspNodeContribution> provider) {
        // The 5 px empty border sits outside the gray line border of guide_panel.
        JPanel centerPanel = new JPanel(new BorderLayout());

		centerPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        JPanel guide_panel = new JPanel(new BorderLayout());
        guide_panel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        centerPanel.add(guide_panel, BorderLayout.CENTER);

        // FlowLayout places the save and EEPROM groups left to right with 10 px gaps and wraps
        // them when the panel is narrow.
        JPanel bt_panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
        guide_panel.add(bt_panel, BorderLayout.CENTER);

// Save Recipe panel ---- begin 
        JLabel saveLb = new JLabel(helper.getText("SAVE_RECIPE"));
        saveLb.setFont(new Font("Dejavu", Font.BOLD, 12));
        // SAVE_RECIPE_INFO is a format string whose placeholder receives "<br>" for the line
        // break.
        JLabel saveInfoLb = new JLabel(String.format(helper.getText("SAVE_RECIPE_INFO"),"<br>"));
        saveInfoLb.setFont(new Font("Dejavu", Font.ITALIC, 10));
        saveInfoLb.setForeground(Color.RED);

        // final so the mouse and button listeners below can use it.
        final JTextField saveTf = new JTextField();
        saveTf.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        saveTf.setHorizontalAlignment(JTextField.CENTER);
        saveTf.setPreferredSize(new Dimension(60,30));
        saveTf.setMinimumSize(new Dimension(60,30));
        saveTf.setMaximumSize(new Dimension(60,30));
        saveTf.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Keypad limited to 1 to 20. The empty key makes the callback put the number in
                // the field, not the model; it reaches the device only when SAVE is pressed.
                showKeyboardIntegerInput( provider.get(), saveTf, 1, 20, "");
            }
        });

        JButton saveTargetBt = new JButton("SAVE");
		saveTargetBt.setFocusPainted(false);
        saveTargetBt.setFont(new Font("Dejavu", Font.BOLD, 11));
		saveTargetBt.setPreferredSize(new Dimension(100, 30));
        saveTargetBt.setMinimumSize(new Dimension(100, 30));
        saveTargetBt.setMaximumSize(new Dimension(100, 30));
        saveTargetBt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // onSaveClick reads saveTf's text and clears the field itself.
                provider.get().onSaveClick(saveTf);
            }
        });

        bt_panel.add(createVerticalBox( new Component[] {
                                                saveLb,
                                                Box.createVerticalStrut(2), 
                                                createHorizontalBox( new Component[] {
                                                                                saveTf,
                                                                                Box.createHorizontalStrut(10),
                                                                                saveTargetBt
                                                                    }),
                                                Box.createVerticalStrut(2), 
                                                saveInfoLb
                                    }));

// Save Recipe pannel --- end
// Eeprom write button ---- begin
        JLabel eepromLb = new JLabel(helper.getText("EEPROM_Write"));
        eepromLb.setFont(new Font("Dejavu", Font.BOLD, 12));
	    JLabel eepromInfoLb = new JLabel(helper.getText("EEPROM_INFO"));
		eepromInfoLb.setFont(new Font("Dejavu", Font.ITALIC, 10));
		eepromInfoLb.setForeground(Color.RED);
		// The button sends the EEPROM write through onWriteClick; eepromInfoLb is shown in red
		// under it.
		JButton eepromBt = new JButton(helper.getText("WRITE"));
		eepromBt.setFocusPainted(false);
        eepromBt.setFont(new Font("Dejavu", Font.BOLD, 11));
		eepromBt.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					provider.get().onWriteClick();
				}
				});
		setSize(eepromBt, 100, 30);

        bt_panel.add(createVerticalBox( new Component[] {
                                                eepromLb,
                                                Box.createVerticalStrut(2), 
                                                createHorizontalBox( new Component[] {
                                                                                eepromBt,        
                                                                                Box.createHorizontalGlue()
                                                                    }),
                                                Box.createVerticalStrut(2), 
                                                eepromInfoLb
                                    }));
// Eeprom Write button ---- end                                       
 
        return centerPanel;
    }

    @Override
    public void buildUI(JPanel panel, final ContributionProvider<DeltoProgramGraspNodeContribution> provider) {
        // BorderLayout stacks the three panels: controls north, advanced center, test and warnings
        // south.
        panel.setLayout(new BorderLayout());

        // Must run before createNorthPanel, which adds the controls made here; in the other order
        // the panel would be given null components.
        initialUI( provider);

        JPanel northPanel = createNorthPanel(provider);
        panel.add(northPanel, BorderLayout.NORTH);

        // Stored so the advanced section can be shown or hidden as one panel.
        advancedPanel = createCenterPanel(provider);
        panel.add(advancedPanel, BorderLayout.CENTER);
        
        JPanel southPanel = createSouthPanel(provider);
        panel.add(southPanel, BorderLayout.SOUTH);

    }

    public JPanel createSouthPanel(final ContributionProvider<DeltoProgramGraspNodeContribution> provider ) {
        JPanel southPanel = new JPanel(new BorderLayout());
        // Fixed 710x60 size for the test button and warning row.
        southPanel.setPreferredSize(new Dimension(710, 60)); // 높이 조정
        southPanel.setMaximumSize(new Dimension(710, 60));
        southPanel.setMinimumSize(new Dimension(710, 60));

        // 오른쪽에 테스트 버튼 배치
        JButton testBt = new JButton(helper.getText("TEST"));
        testBt.setFocusPainted(false);
        testBt.setPreferredSize(new Dimension(120, 40));
        testBt.setMaximumSize(new Dimension(120, 40));
        testBt.setMinimumSize(new Dimension(120, 40));
        testBt.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent ae) {
                // onClickTest is called on the contribution from the provider.
                provider.get().onClickTest();
            }
        });                    
        
        Box testVBox = Box.createVerticalBox();
        testVBox.add(Box.createVerticalGlue());
        testVBox.add(testBt);
        testVBox.add(Box.createVerticalGlue());
        // Vertical glue above and below centers the button in the 60 px row.
        southPanel.add(testVBox, BorderLayout.EAST);

        // Both warning boxes share one centered column; hidden ones take no space in BoxLayout.
        Box warningVBox = Box.createVerticalBox();
        warningVBox.add(Box.createVerticalGlue());
        warningVBox.add(warningBox);
        warningVBox.add(warningBox2);
        warningVBox.add(Box.createVerticalGlue());

        southPanel.add(warningVBox, BorderLayout.CENTER);
        
        return southPanel;
    }

    /**
     * isUpdate true enables every grasp control; false leaves them shown but locked, with the
     * force field read-only. The gray border is set here because setModbusRelease sets a lighter
     * one.
     */
    public void setModbusGrasp( boolean isUpdate ) {
        graspRb.setSelected(true);

        graspModeComboBox.setEnabled(isUpdate); 
        graspForceTf.setEditable(isUpdate);
        graspForceTf.setEnabled(isUpdate);
        graspForceTf.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.GRAY),
                BorderFactory.createEmptyBorder(0, 4, 0, 4)
        ));
        optionComboBox.setEnabled(isUpdate);
        smoothCb.setEnabled(isUpdate);

        motorCb1.setEnabled( isUpdate);
        motorCb2.setEnabled( isUpdate);
        motorCb3.setEnabled( isUpdate);
        motorCb4.setEnabled( isUpdate);
        motorCb5.setEnabled( isUpdate);
        motorCb6.setEnabled( isUpdate);
        motorCb7.setEnabled( isUpdate);
        motorCb8.setEnabled( isUpdate);
        motorCb9.setEnabled( isUpdate);
        motorCb10.setEnabled( isUpdate);
        motorCb11.setEnabled( isUpdate);
        motorCb12.setEnabled( isUpdate);
        motorCb13.setEnabled( isUpdate);
        motorCb14.setEnabled( isUpdate);
        motorCb15.setEnabled( isUpdate);
        motorCb16.setEnabled( isUpdate);
        motorCb17.setEnabled( isUpdate);
        motorCb18.setEnabled( isUpdate);
        motorCb19.setEnabled( isUpdate);
        motorCb20.setEnabled( isUpdate);
    }

    /**
     * Disables every grasp control whatever the update flag is, and gives the force field a
     * LIGHT_GRAY border.
     */
    public void setModbusRelease() {
        releaseRb.setSelected(true);

        graspModeComboBox.setEnabled(false); 
        graspForceTf.setEditable(false);
        graspForceTf.setEnabled(false);
        graspForceTf.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.LIGHT_GRAY),
                BorderFactory.createEmptyBorder(0, 4, 0, 4)
        ));
        optionComboBox.setEnabled(false);
        smoothCb.setEnabled(false);

        motorCb1.setEnabled(false);
        motorCb2.setEnabled(false);
        motorCb3.setEnabled(false);
        motorCb4.setEnabled(false);
        motorCb5.setEnabled(false);
        motorCb6.setEnabled(false);
        motorCb7.setEnabled(false);
        motorCb8.setEnabled(false);
        motorCb9.setEnabled(false);
        motorCb10.setEnabled(false);
        motorCb11.setEnabled(false);
        motorCb12.setEnabled(false);
        motorCb13.setEnabled(false);
        motorCb14.setEnabled(false);
        motorCb15.setEnabled(false);
        motorCb16.setEnabled(false);
        motorCb17.setEnabled(false);
        motorCb18.setEnabled(false);
        motorCb19.setEnabled(false);
        motorCb20.setEnabled(false);

    }

    /**
     * The contribution supplies both keypad and callback, so the entered value goes wherever
     * getCallbackForTorqueInput sends it. The field must hold a number: Double.parseDouble throws
     * on other text, and then the keypad does not open.
     */
    private void showKeyboardTorqueInput(ContributionProvider<DeltoProgramGraspNodeContribution> provider, final JTextField input) {
        KeyboardNumberInput<Double> currentInput = provider.get().getKeyboardTorqueInput();

        double value;
        String newTextValue = input.getText();
        value = Double.parseDouble(newTextValue);
        currentInput.setInitialValue(value);
        currentInput.show(input, provider.get().getCallbackForTorqueInput());
    }

    private void showKeyboardIntegerInput( final DeltoProgramGraspNodeContribution contribution, 
                                            final JTextField input, 
                                            int min, int max, final String key) {
        KeyboardNumberInput<Integer> currentInput;

        // A non-negative minimum picks the positive integer keypad; a negative one picks the
        // general integer keypad.
        if( min >= 0 )
            currentInput = contribution.keyboardInputFactory.createPositiveIntegerKeypadInput();
        else
            currentInput = contribution.keyboardInputFactory.createIntegerKeypadInput();

    	// The validator makes the keypad reject values outside min to max; with 1 and 20 from the
    	// save field, 0 or 21 is refused.
    	currentInput.setErrorValidator(contribution.inputValidationFactory.createIntegerRangeValidator(min, max)); 
		String tmp = input.getText();
		// An empty field opens the keypad with no start value; other text must parse as an int,
		// since Integer.parseInt throws otherwise.
		if( !tmp.isEmpty() ) {
			int init = Integer.parseInt(tmp);
            currentInput.setInitialValue(init);
        }

        currentInput.show(input, new KeyboardInputCallback<Integer>() {

            @Override
            public void onOk(Integer value) {

                // A non-empty key stores the value through setIntegerValue; an empty key, as the
                // save field passes, only puts the text in the field.
                if( !key.isEmpty()) {
                    contribution.setIntegerValue(key, value);
                }
                else {
                    input.setText(Integer.toString(value));
                }
                // The preview is redrawn in both cases.
                contribution.updatePreview();       
            }
        });
    }
}
