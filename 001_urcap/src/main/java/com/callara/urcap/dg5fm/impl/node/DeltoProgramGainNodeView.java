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
 * Every edit goes to the node returned by provider.get() at event time, through setIntegerValue,
 * setBooleanValue or one of the click handlers; the view itself keeps only the two selection
 * indices and the widgets.
 */
public class DeltoProgramGainNodeView implements SwingProgramNodeView<DeltoProgramGainNodeContribution> {

	// Images
	final ImageIcon icon_warning = new	ImageIcon(getClass().getResource("/icons/warning.png"));
	
	private DecimalFormat df1 = new DecimalFormat("#.#");
	private DecimalFormat df2 = new DecimalFormat("#.##");
	private DecimalFormat df3 = new DecimalFormat("#.###");
	
	private String[][][] keys = new String[5][4][4];
	
	private LocalizationHelper helper;
	/**
	 * modeRb1 stands for PD control, stored as 0, and modeRb2 for PID control, stored as 1; both
	 * sit in one ButtonGroup so only one can be selected.
	 */
	private JRadioButton modeRb1, modeRb2;
	
	/**
	 * comboBox1 picks the finger index 0 to 4 and comboBox2 the gain item; setValue rebuilds
	 * comboBox2 with two entries in PD mode and four in PID mode.
	 */
	private JComboBox comboBox1, comboBox2;
	private JLabel tagLb1, tagLb2, tagLb3, tagLb4;
	
	/**
	 * textField<joint><item>: rows are the four joints of the selected finger and columns are the
	 * four gain items; only the column equal to selectedItemIndex is visible at a time.
	 */
	private JTextField textField11, textField12, textField13, textField14;
	private JTextField textField21, textField22, textField23, textField24;
	private JTextField textField31, textField32, textField33, textField34;
	private JTextField textField41, textField42, textField43, textField44;
	private JTextField textFieldAll;

	/**
	 * label<joint><item> holds a read-only copy of the same value as the field at that position,
	 * so each row always shows four numbers whichever column is being edited.
	 */
	private JLabel label11, label12, label13, label14;
	private JLabel label21, label22, label23, label24;
	private JLabel label31, label32, label33, label34;
	private JLabel label41, label42, label43, label44;
	
	/**
	 * Decides whether a value typed into textFieldAll goes to the four joints of the selected
	 * finger or to all twenty joints.
	 */
	private JRadioButton fingerRb, allRb;
	
	private JCheckBox advancedCb;
	private JPanel advancedPanel;
	
	/**
	 * Public and created hidden in createSouthPanel; nothing in this class makes them visible.
	 */
	public Box warningBox;
	public Box warningBox2;
	public JLabel taskLb;
	
	/**
	 * Localized display names fixed at construction; fingerList has five entries, matching the
	 * first index of keys, and itemList has four, matching the last.
	 */
	final String[] fingerList, itemList;

	public DeltoProgramGainNodeView(){
		// Preference keys per finger, joint and gain item
		keys[0][0][0] = "KEY_P_GAIN_1"; keys[0][0][1] = "KEY_D_GAIN_1"; keys[0][0][2] = "KEY_I_GAIN_1"; keys[0][0][3] = "KEY_I_LIMIT_1";
		keys[0][1][0] = "KEY_P_GAIN_2"; keys[0][1][1] = "KEY_D_GAIN_2"; keys[0][1][2] = "KEY_I_GAIN_2"; keys[0][1][3] = "KEY_I_LIMIT_2";
		keys[0][2][0] = "KEY_P_GAIN_3"; keys[0][2][1] = "KEY_D_GAIN_3"; keys[0][2][2] = "KEY_I_GAIN_3"; keys[0][2][3] = "KEY_I_LIMIT_3";
		keys[0][3][0] = "KEY_P_GAIN_4"; keys[0][3][1] = "KEY_D_GAIN_4"; keys[0][3][2] = "KEY_I_GAIN_4"; keys[0][3][3] = "KEY_I_LIMIT_4";
		keys[1][0][0] = "KEY_P_GAIN_5"; keys[1][0][1] = "KEY_D_GAIN_5"; keys[1][0][2] = "KEY_I_GAIN_5"; keys[1][0][3] = "KEY_I_LIMIT_5";
		keys[1][1][0] = "KEY_P_GAIN_6"; keys[1][1][1] = "KEY_D_GAIN_6"; keys[1][1][2] = "KEY_I_GAIN_6"; keys[1][1][3] = "KEY_I_LIMIT_6";
		keys[1][2][0] = "KEY_P_GAIN_7"; keys[1][2][1] = "KEY_D_GAIN_7"; keys[1][2][2] = "KEY_I_GAIN_7"; keys[1][2][3] = "KEY_I_LIMIT_7";
		keys[1][3][0] = "KEY_P_GAIN_8"; keys[1][3][1] = "KEY_D_GAIN_8"; keys[1][3][2] = "KEY_I_GAIN_8"; keys[1][3][3] = "KEY_I_LIMIT_8";
		keys[2][0][0] = "KEY_P_GAIN_9"; keys[2][0][1] = "KEY_D_GAIN_9"; keys[2][0][2] = "KEY_I_GAIN_9"; keys[2][0][3] = "KEY_I_LIMIT_9";
		keys[2][1][0] = "KEY_P_GAIN_10"; keys[2][1][1] = "KEY_D_GAIN_10"; keys[2][1][2] = "KEY_I_GAIN_10"; keys[2][1][3] = "KEY_I_LIMIT_10";
		keys[2][2][0] = "KEY_P_GAIN_11"; keys[2][2][1] = "KEY_D_GAIN_11"; keys[2][2][2] = "KEY_I_GAIN_11"; keys[2][2][3] = "KEY_I_LIMIT_11";
		keys[2][3][0] = "KEY_P_GAIN_12"; keys[2][3][1] = "KEY_D_GAIN_12"; keys[2][3][2] = "KEY_I_GAIN_12"; keys[2][3][3] = "KEY_I_LIMIT_12";
		keys[3][0][0] = "KEY_P_GAIN_13"; keys[3][0][1] = "KEY_D_GAIN_13"; keys[3][0][2] = "KEY_I_GAIN_13"; keys[3][0][3] = "KEY_I_LIMIT_13"; 
		keys[3][1][0] = "KEY_P_GAIN_14"; keys[3][1][1] = "KEY_D_GAIN_14"; keys[3][1][2] = "KEY_I_GAIN_14"; keys[3][1][3] = "KEY_I_LIMIT_14";
		keys[3][2][0] = "KEY_P_GAIN_15"; keys[3][2][1] = "KEY_D_GAIN_15"; keys[3][2][2] = "KEY_I_GAIN_15"; keys[3][2][3] = "KEY_I_LIMIT_15";
		keys[3][3][0] = "KEY_P_GAIN_16"; keys[3][3][1] = "KEY_D_GAIN_16"; keys[3][3][2] = "KEY_I_GAIN_16"; keys[3][3][3] = "KEY_I_LIMIT_16";
		keys[4][0][0] = "KEY_P_GAIN_17"; keys[4][0][1] = "KEY_D_GAIN_17"; keys[4][0][2] = "KEY_I_GAIN_17"; keys[4][0][3] = "KEY_I_LIMIT_17"; 
		keys[4][1][0] = "KEY_P_GAIN_18"; keys[4][1][1] = "KEY_D_GAIN_18"; keys[4][1][2] = "KEY_I_GAIN_18"; keys[4][1][3] = "KEY_I_LIMIT_18";
		keys[4][2][0] = "KEY_P_GAIN_19"; keys[4][2][1] = "KEY_D_GAIN_19"; keys[4][2][2] = "KEY_I_GAIN_19"; keys[4][2][3] = "KEY_I_LIMIT_19";
		keys[4][3][0] = "KEY_P_GAIN_20"; keys[4][3][1] = "KEY_D_GAIN_20"; keys[4][3][2] = "KEY_I_GAIN_20"; keys[4][3][3] = "KEY_I_LIMIT_20";
		
		// Uses the JVM default locale, so the texts follow the system language at the moment this
		// view is constructed.
		helper = new LocalizationHelper(Locale.getDefault());
		fingerList = new String[]{ 	helper.getText("Finger_1"), 
								    helper.getText("Finger_2"), 
								    helper.getText("Finger_3"), 
								    helper.getText("Finger_4"),
									helper.getText("Finger_5")};
		
		itemList = new String[]{ 	helper.getText("P_Gain"), 
									helper.getText("D_Gain"), 
									helper.getText("I_Gain"), 
									helper.getText("I_Limit")};
	}
	
	
	/**
	 * Changed by the combo box listeners and by the reset in setValue; read when a keypad opens
	 * and when setValue picks array slots. Both start at 0 to match the first combo entries.
	 */
	public int selectedFingerIndex = 0;
	public int selectedItemIndex = 0;
	
	//  UI Function
	private Box createHorizontalBox(Component[] components) {
		Box box = Box.createHorizontalBox();

		for (Component component : components) {
			box.add(component);
		}

		return box;
	}

	private Box createVerticalBox(Component[] components) {
		Box box = Box.createVerticalBox();

		// Zero Y alignment lets the box sit at the top when it is placed beside other components
		// in a horizontal row.
		box.setAlignmentY(0.0F);

		for (Component component : components) {
			if (component instanceof JComponent) {
				JComponent jcomp = (JComponent) component;
				// BoxLayout lines children up by their X alignment, so setting every child to 0
				// keeps them all flush left instead of centring the narrow ones.
				jcomp.setAlignmentX(0.0F);
			}

			box.add(component);
		}

		return box;
	}
	
	/**
	 * Fixing preferred, minimum and maximum to the same size stops BoxLayout from stretching the
	 * component to fill the row or column.
	 */
	private void setSize(Component comp, int width, int height) {
		comp.setPreferredSize(new Dimension(width, height));
		comp.setMaximumSize(new Dimension(width, height));
		comp.setMinimumSize(new Dimension(width, height));
	}
	
	private JLabel createTagLabel(String text) {
		JLabel lb = new JLabel(text);
		lb.setFont(new Font("Dejavu", Font.BOLD, 11));
		
		return lb;
	}
	
	/**
	 * row is the joint index and col the gain item. The key is looked up when the field is
	 * pressed, using the current selectedFingerIndex, so one field writes different keys as the
	 * finger changes: after choosing finger index 1, textField23 (row 1, col 2) writes
	 * KEY_I_GAIN_6.
	 */
	private JTextField createTextField(final ContributionProvider<DeltoProgramGainNodeContribution> provider, final int row, final int col) {
		final JTextField textField = new JTextField();
		textField.setHorizontalAlignment(JTextField.CENTER);
		setSize(textField, 80, 30);		
		textField.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
					String key= getKeyString(selectedFingerIndex, row, col); 
					showKeyboardGainInput(provider.get(), textField, key);
			}
		});
		
		return textField;
	}

	private JLabel createLabel() {
		// Shows 1.0 only until setValue puts the real value in.
		JLabel label = new JLabel("1.0");
		label.setHorizontalAlignment(JLabel.CENTER);
		setSize(label, 80, 30);
		
		return label;
	}
	
	
	/**
	 * The second argument selects the joint and the third the gain item; for example
	 * getKeyString(4, 3, 3) returns KEY_I_LIMIT_20.
	 */
	private String getKeyString(int finger, int type, int item){
		return keys[finger][type][item];
	}
	
	
	private void setVisibleTextField(){
		// Joint numbers count across fingers, so finger index 1 titles its rows Joint 5 to Joint
		// 8.
		tagLb1.setText(String.format("Joint %d ( P / D / I / L )", selectedFingerIndex*4+1));
		tagLb2.setText(String.format("Joint %d ( P / D / I / L )", selectedFingerIndex*4+2));
		tagLb3.setText(String.format("Joint %d ( P / D / I / L )", selectedFingerIndex*4+3));
		tagLb4.setText(String.format("Joint %d ( P / D / I / L )", selectedFingerIndex*4+4));

		// In each row exactly one field is visible: the one whose item column equals
		// selectedItemIndex.
		textField11.setVisible(selectedItemIndex == 0); 	textField12.setVisible(selectedItemIndex == 1);		textField13.setVisible(selectedItemIndex == 2);		textField14.setVisible(selectedItemIndex == 3);
		textField21.setVisible(selectedItemIndex == 0); 	textField22.setVisible(selectedItemIndex == 1);		textField23.setVisible(selectedItemIndex == 2);		textField24.setVisible(selectedItemIndex == 3);
		textField31.setVisible(selectedItemIndex == 0); 	textField32.setVisible(selectedItemIndex == 1);		textField33.setVisible(selectedItemIndex == 2);		textField34.setVisible(selectedItemIndex == 3);		
		textField41.setVisible(selectedItemIndex == 0); 	textField42.setVisible(selectedItemIndex == 1);		textField43.setVisible(selectedItemIndex == 2);		textField44.setVisible(selectedItemIndex == 3);

		// Labels are the complement of the fields, so the edited column shows an editable field
		// and the other three columns show labels.
		label11.setVisible(selectedItemIndex != 0); 	label12.setVisible(selectedItemIndex != 1);		label13.setVisible(selectedItemIndex != 2);		label14.setVisible(selectedItemIndex != 3);
		label21.setVisible(selectedItemIndex != 0); 	label22.setVisible(selectedItemIndex != 1);		label23.setVisible(selectedItemIndex != 2);		label24.setVisible(selectedItemIndex != 3);
		label31.setVisible(selectedItemIndex != 0); 	label32.setVisible(selectedItemIndex != 1);		label33.setVisible(selectedItemIndex != 2);		label34.setVisible(selectedItemIndex != 3);		
		label41.setVisible(selectedItemIndex != 0); 	label42.setVisible(selectedItemIndex != 1);		label43.setVisible(selectedItemIndex != 2);		label44.setVisible(selectedItemIndex != 3);

	}
	

	/**
	 * Creates every widget and attaches its listeners. It must run before the create*Panel
	 * methods, because they only place components already stored in these fields.
	 */
	private void initialUI(final ContributionProvider<DeltoProgramGainNodeContribution> provider){
	
		/**	
		 * 	Control Mode 
		 * 
		 * **/

		modeRb1 = new JRadioButton(helper.getText("PD_Control"));
		modeRb2 = new JRadioButton(helper.getText("PID_Control"));
			
		ButtonGroup group = new ButtonGroup();
		group.add(modeRb1);
		group.add(modeRb2);

		// Only the stored mode changes here; the item combo and the label colours follow when
		// setValue is next called with the new mode.
		modeRb1.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
					provider.get().setIntegerValue("KEY_INTEGER_CONTROL", 0);
			}
		});

		modeRb2.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
					provider.get().setIntegerValue("KEY_INTEGER_CONTROL", 1);
			}
		});
		
		/**
		 * 	
		 * 	Selected Finger/Joint index 
		 * 
		 * **/

		comboBox1 = new JComboBox(fingerList);
		// A change of selection fires DESELECTED for the old entry and SELECTED for the new one;
		// only SELECTED is acted on. The listener only records the index, and the tag labels and
		// values for the new finger appear on the next setValue call.
		comboBox1.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent itemEvent) {
			  int state = itemEvent.getStateChange();
			  if (state == ItemEvent.SELECTED) {
					selectedFingerIndex = comboBox1.getSelectedIndex();
			  } 
			}
		});

		setSize(comboBox1, 100,32);
		
		comboBox2 = new JComboBox(itemList);
		// Records the item index only; which column is editable is applied by setVisibleTextField,
		// which runs inside setValue.
		comboBox2.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent itemEvent) {
			  int state = itemEvent.getStateChange();
			  if (state == ItemEvent.SELECTED) {
				  	selectedItemIndex = comboBox2.getSelectedIndex();
			  } 
			}
		});
					
		comboBox2.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
			}
		});
		
		setSize(comboBox2, 100,32);
		
		/**
		 * 
		 * Joint Set
		 * 
		 * */
		
		tagLb1 = createTagLabel("Joint 1 ( P / D / I / L )");
		tagLb2 = createTagLabel("Joint 2 ( P / D / I / L )");
		tagLb3 = createTagLabel("Joint 3 ( P / D / I / L )");
		tagLb4 = createTagLabel("Joint 4 ( P / D / I / L )");
		
		// Arguments after provider are (joint, item), so row and column in the field name match
		// keys[finger][joint][item].
		textField11 = createTextField(provider, 0,0); textField12 = createTextField(provider, 0,1); textField13 = createTextField(provider, 0,2); textField14 = createTextField(provider, 0,3);
		textField21 = createTextField(provider, 1,0); textField22 = createTextField(provider, 1,1); textField23 = createTextField(provider, 1,2); textField24 = createTextField(provider, 1,3);
		textField31 = createTextField(provider, 2,0); textField32 = createTextField(provider, 2,1); textField33 = createTextField(provider, 2,2); textField34 = createTextField(provider, 2,3);
		textField41 = createTextField(provider, 3,0); textField42 = createTextField(provider, 3,1); textField43 = createTextField(provider, 3,2); textField44 = createTextField(provider, 3,3);

		fingerRb = new JRadioButton("Selected");   
		allRb = new JRadioButton("All");

		ButtonGroup groupRb = new ButtonGroup();
		groupRb.add(fingerRb);
		groupRb.add(allRb);
		// Selected is the default, so a bulk entry changes only the current finger unless All is
		// chosen.
		fingerRb.setSelected(true);

		textFieldAll = new JTextField ();
		textFieldAll.setHorizontalAlignment(JTextField.CENTER);
		setSize(textFieldAll, 80, 30);		
		textFieldAll.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
							final KeyboardNumberInput<Double> input = provider.get().keyboardInputFactory.createPositiveDoubleKeypadInput();

							final double initMaxs[] = {50.0, 100.0, 30.0, 300.0};
							final int scales[] = {10, 10, 1000, 100};

							// The upper bound is taken from selectedItemIndex at the moment the
							// field is pressed.
							input.setErrorValidator(provider.get().inputValidationFactory.createDoubleRangeValidator(0.0, initMaxs[selectedItemIndex]));

							input.show(textFieldAll, new KeyboardInputCallback<Double>() {

								@Override
								public void onOk(Double value) {
										if(fingerRb.isSelected()){
											for(int i=0; i<4; i++){
												provider.get().setIntegerValue(getKeyString(selectedFingerIndex, i, selectedItemIndex), BigDecimal.valueOf(value).multiply(BigDecimal.valueOf(scales[selectedItemIndex])).intValue());
											}
										}else{
											// Writes 5 fingers times 4 joints, that is 20 keys,
											// but only for the selected gain item; the other items
											// are left as they were.
											for(int f=0; f<5; f++){
												for(int i=0; i<4; i++){
													provider.get().setIntegerValue(getKeyString(f, i, selectedItemIndex), BigDecimal.valueOf(value).multiply(BigDecimal.valueOf(scales[selectedItemIndex])).intValue());
												}
											}
										}
								}	
							});
				}
			});
		
		textField11.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), 
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		textField12.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), 
							BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		textField13.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), 
							BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		textField14.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), 
							BorderFactory.createEmptyBorder(0, 4, 0, 4)));

		
		textField21.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), 
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		textField22.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), 
							BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		textField23.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), 
							BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		textField24.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), 
							BorderFactory.createEmptyBorder(0, 4, 0, 4)));


		textField31.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), 
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		textField32.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), 
							BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		textField33.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), 
							BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		textField34.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), 
							BorderFactory.createEmptyBorder(0, 4, 0, 4)));

		
		textField41.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), 
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		textField42.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), 
							BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		textField43.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), 
							BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		textField44.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), 
							BorderFactory.createEmptyBorder(0, 4, 0, 4)));

		
		textField12.setVisible(false); textField13.setVisible(false); textField14.setVisible(false); 
		textField22.setVisible(false); textField23.setVisible(false); textField24.setVisible(false); 
		textField32.setVisible(false); textField33.setVisible(false); textField34.setVisible(false); 
		textField42.setVisible(false); textField43.setVisible(false); textField44.setVisible(false); 
		
		
		label11 = createLabel(); label12 = createLabel(); label13 = createLabel(); label14 = createLabel();
		label21 = createLabel(); label22 = createLabel(); label23 = createLabel(); label24 = createLabel();
		label31 = createLabel(); label32 = createLabel(); label33 = createLabel(); label34 = createLabel();
		label41 = createLabel(); label42 = createLabel(); label43 = createLabel(); label44 = createLabel();
		
		label11.setVisible(false); label21.setVisible(false); label31.setVisible(false); label41.setVisible(false);
		
		
		/**	
		 * 	Advanced contribution
		 * 
		 * **/
		advancedCb = new JCheckBox(helper.getText("Advanced_Setting"));
		advancedCb.setFont(new Font("Dejavu", Font.BOLD, 12));
		advancedCb.setFocusPainted(false);
		
		advancedCb.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
					// Stores the checkbox state as a boolean. Whether advancedPanel is shown is
					// decided only in setAdvancedVisible.
					provider.get().setBooleanValue("KEY_BOOLEAN_ADVANCED", e.getStateChange() == ItemEvent.SELECTED);
			}
		});
	}
	
	/**
	 * Two rows, the mode radio buttons and then the finger and item combo boxes; the trailing glue
	 * pushes each row to the left.
	 */
	private JPanel createNorthPanel(final ContributionProvider<DeltoProgramGainNodeContribution> provider) {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		
		panel.add(createHorizontalBox(new Component[] { modeRb1, Box.createHorizontalStrut(10), modeRb2, Box.createHorizontalGlue()}));

		panel.add(Box.createVerticalStrut(10));
		
		panel.add(createHorizontalBox(new Component[] { comboBox1, Box.createHorizontalStrut(10), comboBox2, Box.createHorizontalGlue() }));

		panel.add(Box.createVerticalStrut(10));
		
		return panel;
	}
	
	/**
	 * Four joint blocks, each a title row and a row of field and label pairs. Because each field
	 * sits next to its label, setVisibleTextField can swap one for the other in place.
	 */
	private JPanel createCenterPanel(final ContributionProvider<DeltoProgramGainNodeContribution> provider) {
		JPanel panel = new JPanel();

		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		
		panel.add(Box.createVerticalStrut(10));

		panel.add(createHorizontalBox(new Component[] { tagLb1, Box.createHorizontalGlue() }));
		panel.add(Box.createVerticalStrut(4));
		panel.add(createHorizontalBox(new Component[] { textField11, label11, new JLabel(" / "), 
								 						textField12, label12, new JLabel(" / "),  
														textField13, label13, new JLabel(" / "),
														textField14, label14, Box.createHorizontalGlue()}));
		
		panel.add(Box.createVerticalStrut(10));
		
		panel.add(createHorizontalBox(new Component[] { tagLb2, Box.createHorizontalGlue() }));
		panel.add(Box.createVerticalStrut(4));	
		panel.add(createHorizontalBox(new Component[] { textField21, label21, new JLabel(" / "), 
														textField22, label22, new JLabel(" / "),  
														textField23, label23, new JLabel(" / "),
														textField24, label24, Box.createHorizontalGlue()}));

		panel.add(Box.createVerticalStrut(10));

		panel.add(createHorizontalBox(new Component[] { tagLb3, Box.createHorizontalGlue() }));
		panel.add(Box.createVerticalStrut(4));	
		panel.add(createHorizontalBox(new Component[] { textField31, label31, new JLabel(" / "), 
														textField32, label32, new JLabel(" / "),  
														textField33, label33, new JLabel(" / "),
														textField34, label34, Box.createHorizontalGlue()}));

		panel.add(Box.createVerticalStrut(10));

		panel.add(createHorizontalBox(new Component[] { tagLb4, Box.createHorizontalGlue() }));
		panel.add(Box.createVerticalStrut(4));	
		panel.add(createHorizontalBox(new Component[] { textField41, label41, new JLabel(" / "), 
														textField42, label42, new JLabel(" / "),  
														textField43, label43, new JLabel(" / "),
														textField44, label44, Box.createHorizontalGlue()}));
		
		panel.add(Box.createVerticalStrut(10));
		// Bulk entry row: the value typed in textFieldAll is applied according to the
		// fingerRb/allRb choice.
		panel.add(createHorizontalBox(new Component[] { new JLabel("Apply to "), fingerRb, 	allRb,
							 			Box.createHorizontalStrut(4), new JLabel("Finger"),  
										Box.createHorizontalStrut(4), textFieldAll,
										Box.createHorizontalGlue()}));

		panel.add(Box.createVerticalGlue());
		
		return panel;
	}
	
	/**
	 * Right column: the advanced checkbox, then the advanced panel, which starts hidden. Adding
	 * the column at NORTH of a BorderLayout keeps it at its preferred height at the top.
	 */
	private JPanel createEastPanel(final ContributionProvider<DeltoProgramGainNodeContribution> provider) {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(createHorizontalBox(new Component[] {Box.createHorizontalGlue(), advancedCb	}));
		
		
		panel.add(Box.createVerticalStrut(10));
		advancedPanel = new JPanel(new BorderLayout());
		advancedPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		advancedPanel.setVisible(false);

		
		JPanel innerPanel = new JPanel();
		innerPanel.setLayout(new BoxLayout(innerPanel, BoxLayout.Y_AXIS));
		innerPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		advancedPanel.add(innerPanel, BorderLayout.NORTH);

					
		JLabel loadLabel = new JLabel(helper.getText("LOAD_GAIN"));
		loadLabel.setFont(new Font("Dejavu", Font.BOLD, 12));
		JLabel loadLabel2 = new JLabel(helper.getText("LOAD_GAIN_INFO"));
		loadLabel2.setFont(new Font("Dejavu", Font.ITALIC, 10));
		loadLabel2.setForeground(Color.GRAY);
		
		JButton btnGetFromTarget = new JButton(helper.getText("ACTIVE"));
		btnGetFromTarget.setFocusPainted(false);
		btnGetFromTarget.setFont(new Font("Dejavu", Font.BOLD, 12));			
		setSize(btnGetFromTarget, 124, 30);
		// Each advanced button only forwards to a contribution handler; the view keeps no state
		// for these actions.
		btnGetFromTarget.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
					provider.get().onGetClick();
			}
		});

		
		JButton btnDefaultTarget = new JButton(helper.getText("DEFAULT"));
		btnDefaultTarget.setFocusPainted(false);
		btnDefaultTarget.setFont(new Font("Dejavu", Font.BOLD, 12));			
		setSize(btnDefaultTarget, 124, 30);
		btnDefaultTarget.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
					provider.get().onDefaultClick();
			}
		});
		

		
		innerPanel.add(createVerticalBox(new Component[] {	
				createHorizontalBox(new Component[] {loadLabel, Box.createHorizontalGlue()}),Box.createVerticalStrut(4),
				createHorizontalBox(new Component[] {btnGetFromTarget, Box.createHorizontalGlue(), btnDefaultTarget}), Box.createVerticalStrut(4), loadLabel2	}));

		
		innerPanel.add(Box.createVerticalStrut(10));
		
								
		JLabel saveLabel = new JLabel(helper.getText("SAVE_RECIPE"));
		saveLabel.setFont(new Font("Dejavu", Font.BOLD, 12));
		JLabel saveLabel2 = new JLabel(String.format(helper.getText("SAVE_RECIPE_INFO"), " "));
		saveLabel2.setFont(new Font("Dejavu", Font.ITALIC, 10));
		saveLabel2.setForeground(Color.RED);
		
		final JTextField presetNoField = new JTextField();
		presetNoField.setHorizontalAlignment(JTextField.CENTER);
		presetNoField.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), 
																   BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		setSize(presetNoField, 60, 30);
		
		presetNoField.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
					// An empty key makes the chosen number from 1 to 20 go only into
					// presetNoField; onSaveClick later receives the field itself and reads it
					// there.
					showKeyboardIntegerInput(provider.get(), presetNoField, 1, 20, "");
			}
		});
		
		JButton btnSaveTarget = new JButton(helper.getText("SAVE"));
		btnSaveTarget.setFocusPainted(false);
		btnSaveTarget.setFont(new Font("Dejavu", Font.BOLD, 11));			
		setSize(btnSaveTarget, 100, 30);

		btnSaveTarget.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
					provider.get().onSaveClick(presetNoField);
			}
		});
		
		
		innerPanel.add(createVerticalBox(new Component[] {
					saveLabel, Box.createVerticalStrut(2),
					createHorizontalBox(new Component[] {presetNoField, Box.createHorizontalStrut(10), btnSaveTarget}), Box.createVerticalStrut(2), saveLabel2}));
		
		
		innerPanel.add(Box.createVerticalStrut(10));
						
		JLabel writeLabel = new JLabel(helper.getText("EEPROM_Write"));
		writeLabel.setFont(new Font("Dejavu", Font.BOLD, 12));
		JLabel writeLabel2 = new JLabel(String.format(helper.getText("EEPROM_INFO"), " "));
		writeLabel2.setFont(new Font("Dejavu", Font.ITALIC, 10));
		writeLabel2.setForeground(Color.RED);

		JButton btnWriteTarget = new JButton(helper.getText("WRITE"));
		btnWriteTarget.setFocusPainted(false);
		btnWriteTarget.setFont(new Font("Dejavu", Font.BOLD, 11));			
		setSize(btnWriteTarget, 100, 30);

		btnWriteTarget.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
					provider.get().onWriteClick();
			}
		});
		

		innerPanel.add(createVerticalBox(new Component[] {	
				writeLabel, Box.createVerticalStrut(2),
				btnWriteTarget, Box.createVerticalStrut(2),
				writeLabel2	}));
		
		innerPanel.add(Box.createVerticalGlue());
		
		panel.add(advancedPanel);
	
		JPanel panelRight = new JPanel(new BorderLayout());
		
		panelRight.add(panel, BorderLayout.NORTH);
		
		// In the EAST region BorderLayout uses only the preferred width, so the zero height has no
		// effect and the column is 280 wide.
		setSize(panelRight,280,0);
		
		return panelRight;
	}
	
	/**
	 * Fixed 710 by 60 strip: the TEST button on the right, and the warnings and task label stacked
	 * in the centre.
	 */
	private JPanel createSouthPanel(final ContributionProvider<DeltoProgramGainNodeContribution> provider) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setPreferredSize(new Dimension(710, 60));
		panel.setMaximumSize(new Dimension(710, 60));
		panel.setMinimumSize(new Dimension(710, 60));
		
		// Test
		JButton btnTest = new JButton(helper.getText("TEST"));
		btnTest.setFocusPainted(false);
		btnTest.setPreferredSize(new Dimension(120, 40));
		btnTest.setMaximumSize(new Dimension(120, 40));
		btnTest.setMinimumSize(new Dimension(120, 40));
		btnTest.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
					// The TEST button calls onSetClick on the contribution.
					provider.get().onSetClick();
			}
		});
		

		Box testBox = Box.createVerticalBox();
		// Glue above and below centres the button vertically in the 60-pixel strip.
		testBox.add(Box.createVerticalGlue());
		testBox.add(btnTest);
		testBox.add(Box.createVerticalGlue());
		
		panel.add(testBox, BorderLayout.EAST);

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
		
		Box infoBox = Box.createVerticalBox();
		infoBox.add(Box.createVerticalGlue());
		infoBox.add(warningBox);
		infoBox.add(warningBox2);
		infoBox.add(taskLb);
		infoBox.add(Box.createVerticalGlue());
		panel.add(infoBox, BorderLayout.CENTER);						
		
		return panel;
	}
	
	
	@Override
	public void buildUI(JPanel panel, final ContributionProvider<DeltoProgramGainNodeContribution> provider) {
		// initialUI must run before the panel builders, which place the widgets it creates.
		panel.setLayout(new BorderLayout());
		
		initialUI(provider);

		panel.add(createNorthPanel(provider), BorderLayout.NORTH);
		panel.add(createCenterPanel(provider), BorderLayout.CENTER);
		panel.add(createEastPanel(provider), BorderLayout.EAST);
		panel.add(createSouthPanel(provider), BorderLayout.SOUTH);
	}

	/**
	 * 	Shows the control mode and the gains of the selected finger's four joints
	 * 	in both the text fields and the labels.
	 * */
	public void setValue(int mode, String[] pgains, String[] dgains, String[] igains, String[] ilimits){
	
		// Mode 0 means PD, so the item combo is cut to P and D; any other mode value means PID.
		if(mode == 0) {
			modeRb1.setSelected(true);
			if(comboBox2.getItemCount() != 2){
				comboBox2.removeAllItems();
				comboBox2.addItem(itemList[0]);	comboBox2.addItem(itemList[1]);
				if(selectedItemIndex>1){
						comboBox2.setSelectedIndex(0);
						selectedItemIndex = 0;
				}
			}
			label13.setForeground(Color.lightGray); label14.setForeground(Color.lightGray);
			label23.setForeground(Color.lightGray); label24.setForeground(Color.lightGray);
			label33.setForeground(Color.lightGray); label34.setForeground(Color.lightGray);
			label43.setForeground(Color.lightGray); label44.setForeground(Color.lightGray);
		} else {
			modeRb2.setSelected(true);
			// Rebuilt only when the entry count differs, so repeated calls in PID mode leave the
			// combo and its selection untouched.
			if(comboBox2.getItemCount() != 4){
				comboBox2.removeAllItems();
				comboBox2.addItem(itemList[0]);	comboBox2.addItem(itemList[1]);	comboBox2.addItem(itemList[2]);	comboBox2.addItem(itemList[3]);
			}
			label13.setForeground(Color.BLACK); label14.setForeground(Color.BLACK);
			label23.setForeground(Color.BLACK); label24.setForeground(Color.BLACK);
			label33.setForeground(Color.BLACK); label34.setForeground(Color.BLACK);
			label43.setForeground(Color.BLACK); label44.setForeground(Color.BLACK);
		}
		
		// Must come after the possible index reset above, so the editable column matches the
		// corrected selection.
		setVisibleTextField();
		
		//Gain Display Also TextField And Label
		textField11.setText(pgains[selectedFingerIndex*4]);  
		textField21.setText(pgains[selectedFingerIndex*4+1]); 
		textField31.setText(pgains[selectedFingerIndex*4+2]);  
		textField41.setText(pgains[selectedFingerIndex*4+3]);
		
		label11.setText(pgains[selectedFingerIndex*4]);  
		label21.setText(pgains[selectedFingerIndex*4+1]); 
		label31.setText(pgains[selectedFingerIndex*4+2]);  
		label41.setText(pgains[selectedFingerIndex*4+3]);
		
		textField12.setText(dgains[selectedFingerIndex*4]);  
		textField22.setText(dgains[selectedFingerIndex*4+1]); 
		textField32.setText(dgains[selectedFingerIndex*4+2]); 
		textField42.setText(dgains[selectedFingerIndex*4+3]);
		
		label12.setText(dgains[selectedFingerIndex*4]);  
		label22.setText(dgains[selectedFingerIndex*4+1]); 
		label32.setText(dgains[selectedFingerIndex*4+2]);  
		label42.setText(dgains[selectedFingerIndex*4+3]);
		
		textField13.setText(igains[selectedFingerIndex*4]); 
		textField23.setText(igains[selectedFingerIndex*4+1]); 
		textField33.setText(igains[selectedFingerIndex*4+2]); 
		textField43.setText(igains[selectedFingerIndex*4+3]);
			
		label13.setText(igains[selectedFingerIndex*4]); 
		label23.setText(igains[selectedFingerIndex*4+1]); 
		label33.setText(igains[selectedFingerIndex*4+2]); 
		label43.setText(igains[selectedFingerIndex*4+3]);
		
		textField14.setText(ilimits[selectedFingerIndex*4]); 
		textField24.setText(ilimits[selectedFingerIndex*4+1]); 
		textField34.setText(ilimits[selectedFingerIndex*4+2]); 
		textField44.setText(ilimits[selectedFingerIndex*4+3]);
		
		label14.setText(ilimits[selectedFingerIndex*4]); 
		label24.setText(ilimits[selectedFingerIndex*4+1]); 
		label34.setText(ilimits[selectedFingerIndex*4+2]); 
		label44.setText(ilimits[selectedFingerIndex*4+3]);
	}

	public void setAdvancedVisible(boolean visible) {
		// setSelected fires the item listener when the state changes, so this also passes
		// KEY_BOOLEAN_ADVANCED to the setter, which ignores a value already stored. The checkbox
		// listener itself never shows or hides advancedPanel.
		advancedCb.setSelected(visible);
		advancedPanel.setVisible(visible);
	}
	
	private void showKeyboardGainInput(final DeltoProgramGainNodeContribution contribution, 
									   final JTextField input, 
									   final String key) {
		
			final KeyboardNumberInput<Double> kb_input = contribution.keyboardInputFactory.createPositiveDoubleKeypadInput();

			// The field text must parse as a double; setValue fills it from the gain arrays. Other
			// text makes parseDouble throw NumberFormatException before the keypad opens.
			kb_input.setInitialValue(Double.parseDouble(input.getText()));  // 초기 표시 값 

			// Range and stored scale depend on the gain type in the key
			if(key.contains("P_GAIN")){
				kb_input.setErrorValidator(contribution.inputValidationFactory.createDoubleRangeValidator(0.0, 50.0));
				kb_input.show(input, new KeyboardInputCallback<Double>() {
					@Override
					public void onOk(Double value) {
						// Stored in tenths: the cast truncates toward zero, so 12.34 becomes 123.4
						// and then 123.
						contribution.setIntegerValue(key, (int)(value*10));
					}
				});
			}
			else if(key.contains("D_GAIN")){
				kb_input.setErrorValidator(contribution.inputValidationFactory.createDoubleRangeValidator(0.0, 100.0));
				kb_input.show(input, new KeyboardInputCallback<Double>() {
					@Override
					public void onOk(Double value) {
						// D gain also uses tenths: 55.5 gives 555.
						contribution.setIntegerValue(key, (int)(value*10));
					}
				});
			}
			else if(key.contains("I_GAIN")){
				kb_input.setErrorValidator(contribution.inputValidationFactory.createDoubleRangeValidator(0.0, 30.0));
				kb_input.show(input, new KeyboardInputCallback<Double>() {
					@Override
					public void onOk(Double value) {
						// Stored in thousandths: movePointRight shifts the decimal digits exactly,
						// so 0.025 becomes 25.
						contribution.setIntegerValue(key, BigDecimal.valueOf(value).movePointRight(3).intValue());
					}
				});
			}
			else if(key.contains("I_LIMIT")){
				kb_input.setErrorValidator(contribution.inputValidationFactory.createDoubleRangeValidator(0.0, 300.0));
				kb_input.show(input, new KeyboardInputCallback<Double>() {
					@Override
					public void onOk(Double value) {
						// Stored in hundredths: 150.5 becomes 15050.
						contribution.setIntegerValue(key, BigDecimal.valueOf(value).movePointRight(2).intValue());
					}
				});
			}
			
	}
	/**
	 * A non-negative min selects the positive-only integer keypad; otherwise the signed keypad is
	 * used. The range validator enforces min and max in both cases.
	 */
	private void showKeyboardIntegerInput(final DeltoProgramGainNodeContribution contribution, 
			   							  final JTextField input, 
			   							  final int min, final int max, 
			   							  final String key) {
	
		final KeyboardNumberInput<Integer> kb_input;
		if(min>=0) kb_input = contribution.keyboardInputFactory.createPositiveIntegerKeypadInput();
		else	   kb_input = contribution.keyboardInputFactory.createIntegerKeypadInput();
		
		kb_input.setErrorValidator(contribution.inputValidationFactory.createIntegerRangeValidator(min, max));

		String tmp = input.getText();
		// An empty field opens the keypad with no initial value; non-empty text must parse as an
		// int.
		if(tmp.isEmpty() != true) kb_input.setInitialValue(Integer.parseInt(tmp));  // 초기 표시 값 

		kb_input.show(input, new KeyboardInputCallback<Integer>() {
			@Override
			public void onOk(Integer value) {
				// A non-empty key stores the number in the contribution; an empty key only shows
				// it in the field. updatePreview runs in both cases.
				if(key.isEmpty() != true)
					contribution.setIntegerValue(key, value);	// 수신값 저장 
				else
					input.setText(Integer.toString(value));		// 수신값을 입력 필드에 표시 
				contribution.updatePreview();
			}
		});
	}
	
}
