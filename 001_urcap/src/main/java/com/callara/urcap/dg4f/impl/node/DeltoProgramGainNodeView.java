package com.callara.urcap.dg4f.impl.node;

import com.callara.urcap.dg4f.impl.LocalizationHelper;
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
 * The contribution is fetched through provider.get() inside each listener rather than stored, so
 * every event acts on whatever contribution the provider returns at that moment.
 */
public class DeltoProgramGainNodeView implements
		SwingProgramNodeView<DeltoProgramGainNodeContribution> {

	/**
	 * Loaded once from the classpath and shared by both warning rows built in createSouthPanel.
	 */
	final ImageIcon icon_warning = new javax.swing.ImageIcon(getClass().getResource("/icons/warning.png"));
	/**
	 * Five localized names. Indexes 0 to 3 are fingers and index 4 is Base; the combo index is
	 * used directly as the first index into keys and as the group offset in setValue.
	 */
	final String[] fingerList;

	/**
	 * Ordered P, D, I, L to match the third index of keys and the second digit of the textFieldRC
	 * and labelRC names. setValue offers only the first two entries in PD mode.
	 */
	final String[] itemList;
	
	/**
	 * Built in the constructor and read only through getKeyString, so a cell click resolves to a
	 * contribution key without any string arithmetic.
	 */
	private String[][][] keys;
    
    private DecimalFormat df1 = new DecimalFormat("#.#");
    private DecimalFormat df2 = new DecimalFormat("#.##");
    private DecimalFormat df3 = new DecimalFormat("#.###");

	private JLabel[] separatorList;
    
	private LocalizationHelper helper;
	/**
	 * The grids below are named by row then column. The row is the joint within the selected group
	 * (1 to 4), and the column is the item in itemList order. In each row, only the column
	 * matching selectedItemIndex shows its text field; the other columns show the read-only label
	 * instead.
	 */
	private JRadioButton modeRb1, modeRb2;
	private JComboBox comboBox1, comboBox2;
	private JLabel tagLb1, tagLb2, tagLb3, tagLb4;
	private JTextField textField11, textField12, textField13, textField14;
	private JTextField textField21, textField22, textField23, textField24;
	private JTextField textField31, textField32, textField33, textField34;
	private JTextField textField41, textField42, textField43, textField44;
	/**
	 * One value applied to several keys at once; its scope is chosen by fingerRb or allRb.
	 */
	private JTextField textFieldAll;
	private JLabel label11, label12, label13, label14;
	private JLabel label21, label22, label23, label24;
	private JLabel label31, label32, label33, label34;
	private JLabel label41, label42, label43, label44;
	private JRadioButton fingerRb, allRb;
	private JCheckBox advancedCb;
	private JPanel advancedPanel;
	/**
	 * Public and hidden when created. Nothing in this class makes them visible.
	 */
	public Box warningBox, warningBox2;
	public JLabel taskLb;
	
	@SuppressWarnings({"rawtypes", "unchecked"})
	public DeltoProgramGainNodeView() {
		// Gain keys indexed as [finger][joint][P / D / I / L]
		keys = new String[5][4][4];
		// Key suffixes run finger*4 + joint + 1. For example, keys[2][1][*] ends in 10 and
		// keys[4][3][*] ends in 20.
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

		// The Base group holds four joints (keys 17 to 20) here, even though setVisibleTextField
		// and setValue display only its first two.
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


       // The helper must exist before the two arrays below, because every entry in them is looked
       // up through it in the default locale.
       helper = new LocalizationHelper(Locale.getDefault());

       fingerList  = new String[]{helper.getText("Finger_1"), helper.getText("Finger_2"), helper.getText("Finger_3"), helper.getText("Finger_4"), helper.getText("Base")};
       itemList  = new String[]{helper.getText("P_Gain"), helper.getText("D_Gain"), helper.getText("I_Gain"), helper.getText("I_Limit")};
	}
    
    /**
     * Range 0 to 4, set only by comboBox1's listener. Cell clicks and setValue read it, so
     * changing the combo changes which finger every cell edits.
     */
    public int selectedFingerIndex = 0;
    public int selectedItemIndex = 0;
    
	/**
	 * Adds the components left to right in array order, with no spacing beyond the struts and glue
	 * the caller includes.
	 */
	private Box createHorizontalBox(Component[] args) {
		Box box = Box.createHorizontalBox();
		for (Component arg : args)
			box.add(arg);

		return box;
	}

	/**
	 * BoxLayout lines children up by their alignmentX, so every JComponent child is forced to
	 * LEFT_ALIGNMENT to keep the stacked rows flush left. TOP alignment positions this box when it
	 * sits inside a horizontal box.
	 */
	private Box createVerticalBox(Component[] args) {
		Box box = Box.createVerticalBox();
		box.setAlignmentY(JComponent.TOP_ALIGNMENT);
		for (Component arg : args) {
			if (arg instanceof JComponent)
				((JComponent) arg).setAlignmentX(JComponent.LEFT_ALIGNMENT);
			
			box.add(arg);
		}

		return box;
	}
	
	/**
	 * Pinning preferred, minimum and maximum to the same size stops the Box layouts from
	 * stretching or squeezing the component.
	 */
	private void setSize(Component c, int width, int height) {
		c.setPreferredSize(new Dimension(width, height));
		c.setMaximumSize(new Dimension(width, height));
		c.setMinimumSize(new Dimension(width, height));
	}

	private JLabel createTagLabel(String text) {
		JLabel tf = new JLabel(text);
        tf.setFont(new Font("Dejavu", Font.BOLD, 11));
        
		return tf;
	}

    /**
     * Row and column are fixed when the field is created, but the finger is read at click time. As
     * a result, the same field edits a different key after comboBox1 changes.
     */
    private JTextField createTextField(final ContributionProvider<DeltoProgramGainNodeContribution> provider, final int row, final int column) {
        JTextField tf = new JTextField();
        tf.setHorizontalAlignment(JTextField.CENTER);
        setSize(tf, 80, 30);
        tf.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
            	String key = getKeyString(selectedFingerIndex, row, column);
               	// The field serves as the keypad anchor, and its current text becomes the keypad's
               	// initial value.
               	showKeyboardGainInput(provider.get(), tf, key);
            }
        });
        return tf;
    }
    
    private JLabel createLabel() {
    	// "1.0" is only a placeholder shown until setValue writes the stored value.
    	JLabel lb = new JLabel("1.0");
        lb.setHorizontalAlignment(JTextField.CENTER);
        setSize(lb, 80, 30);
        return lb;
    }

    /**
     * The first argument selects the finger, the second the joint row and the third the item,
     * matching the [finger][joint][item] layout of keys.
     */
    private String getKeyString(int col, int row, int index) {
    	return keys[col][row][index];
    }
       
    /**
     * Redraws the grid for the current selection. The Base group shows two rows; every other group
     * shows four. In each row the selected item's column is an editable field and the rest are
     * labels. It depends on separatorList, so it can only run after createCenterPanel.
     */
    private void setVisibleTextField() {

    	if( selectedFingerIndex < 4) {
    		// Joint numbers continue across fingers. For example, selectedFingerIndex 1 labels the
    		// rows Joint 5 to Joint 8.
    		tagLb1.setText(String.format("Joint %d ( P / D / I / L )", selectedFingerIndex*4+1));
    		tagLb2.setText(String.format("Joint %d ( P / D / I / L )", selectedFingerIndex*4+2));
    		tagLb3.setText(String.format("Joint %d ( P / D / I / L )", selectedFingerIndex*4+3));
    		tagLb4.setText(String.format("Joint %d ( P / D / I / L )", selectedFingerIndex*4+4));
    		for(int i=0; i<separatorList.length; i++) separatorList[i].setVisible(true);
    	} else {
    		// Only the first two captions are rewritten for Base, because rows 3 and 4 are hidden
    		// below. Their separators go too, while rows 1 and 2 use separate labels that stay
    		// visible.
    		tagLb1.setText("Base 1 ( P / D / I / L )");
    		tagLb2.setText("Base 2 ( P / D / I / L )");
    		for(int i=0; i<separatorList.length; i++) separatorList[i].setVisible(false);
    	}
    	
    	// Show TextField
        tagLb3.setVisible(selectedFingerIndex != 4);
        tagLb4.setVisible(selectedFingerIndex != 4);
		// For example, selectedItemIndex 1 (D gain) shows textField12 and textField22 and hides
		// the other fields in those rows. For rows 3 and 4 this happens only when a finger, not
		// Base, is selected.
		textField11.setVisible(selectedItemIndex == 0);
		textField12.setVisible(selectedItemIndex == 1);
		textField13.setVisible(selectedItemIndex == 2);
		textField14.setVisible(selectedItemIndex == 3);
		textField21.setVisible(selectedItemIndex == 0);
		textField22.setVisible(selectedItemIndex == 1);
		textField23.setVisible(selectedItemIndex == 2);
		textField24.setVisible(selectedItemIndex == 3);
		textField31.setVisible(selectedFingerIndex < 4 && selectedItemIndex == 0);
		textField32.setVisible(selectedFingerIndex < 4 && selectedItemIndex == 1);
		textField33.setVisible(selectedFingerIndex < 4 && selectedItemIndex == 2);
		textField34.setVisible(selectedFingerIndex < 4 && selectedItemIndex == 3);
		textField41.setVisible(selectedFingerIndex < 4 && selectedItemIndex == 0);
		textField42.setVisible(selectedFingerIndex < 4 && selectedItemIndex == 1);
		textField43.setVisible(selectedFingerIndex < 4 && selectedItemIndex == 2);
		textField44.setVisible(selectedFingerIndex < 4 && selectedItemIndex == 3);
		
		// Show Label
		label11.setVisible(selectedItemIndex != 0);
		label12.setVisible(selectedItemIndex != 1);
		label13.setVisible(selectedItemIndex != 2);
		label14.setVisible(selectedItemIndex != 3);
		label21.setVisible(selectedItemIndex != 0);
		label22.setVisible(selectedItemIndex != 1);
		label23.setVisible(selectedItemIndex != 2);
		label24.setVisible(selectedItemIndex != 3);
		label31.setVisible(selectedFingerIndex < 4 && selectedItemIndex != 0);
		label32.setVisible(selectedFingerIndex < 4 && selectedItemIndex != 1);
		label33.setVisible(selectedFingerIndex < 4 && selectedItemIndex != 2);
		label34.setVisible(selectedFingerIndex < 4 && selectedItemIndex != 3);
		label41.setVisible(selectedFingerIndex < 4 && selectedItemIndex != 0);
		label42.setVisible(selectedFingerIndex < 4 && selectedItemIndex != 1);
		label43.setVisible(selectedFingerIndex < 4 && selectedItemIndex != 2);
		label44.setVisible(selectedFingerIndex < 4 && selectedItemIndex != 3);
	}
	
	/**
	 * Creates and wires the widgets but adds none of them to a container. buildUI calls it before
	 * the panel builders, which would otherwise receive null fields.
	 */
	@SuppressWarnings("unchecked")
	private void initialUI(final ContributionProvider<DeltoProgramGainNodeContribution> provider) {
        // North panel
		modeRb1 = new JRadioButton(helper.getText("PD_Control"));
		modeRb2 = new JRadioButton(helper.getText("PID_Control"));
        ButtonGroup modeGroup = new ButtonGroup();
        modeGroup.add(modeRb1);
        modeGroup.add(modeRb2);
        modeRb1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
               	// The radio buttons only store the mode. The D/I column changes are applied when
               	// setValue later runs with the new mode.
               	provider.get().setIntegerValue("KEY_INTEGER_CONTROL", 0);
			}
        });
        modeRb2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
               	provider.get().setIntegerValue("KEY_INTEGER_CONTROL", 1);
			}
        });
        
        // Add comboBox
        comboBox1 = new JComboBox(fingerList);
        // These listeners only record the index. The captions, visible cells and texts change only
        // when setValue runs.
        comboBox1.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                	selectedFingerIndex = comboBox1.getSelectedIndex();
                }
            }
        });
        setSize(comboBox1, 100, 32);
        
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

        tagLb1 = createTagLabel("Joint 1 ( P / D / I / L )");
        tagLb2 = createTagLabel("Joint 2 ( P / D / I / L )");
        tagLb3 = createTagLabel("Joint 3 ( P / D / I / L )");
        tagLb4 = createTagLabel("Joint 4 ( P / D / I / L )");

		// Column arguments equal the item index, so textFieldRC edits keys[finger][R-1][C-1].
		final int padding = 0;
		textField11 = createTextField(provider, 0, 0 + padding);
		textField12 = createTextField(provider, 0, 1 + padding);
		textField13 = createTextField(provider, 0, 2 + padding);
		textField14 = createTextField(provider, 0, 3 + padding);
		textField21 = createTextField(provider, 1, 0 + padding);
		textField22 = createTextField(provider, 1, 1 + padding);
		textField23 = createTextField(provider, 1, 2 + padding);
		textField24 = createTextField(provider, 1, 3 + padding);
		textField31 = createTextField(provider, 2, 0 + padding);
		textField32 = createTextField(provider, 2, 1 + padding);
		textField33 = createTextField(provider, 2, 2 + padding);
		textField34 = createTextField(provider, 2, 3 + padding);
		textField41 = createTextField(provider, 3, 0 + padding);
		textField42 = createTextField(provider, 3, 1 + padding);
		textField43 = createTextField(provider, 3, 2 + padding);
		textField44 = createTextField(provider, 3, 3 + padding);
		
		fingerRb = new JRadioButton("Selected");
		allRb = new JRadioButton("All");
        ButtonGroup fingerGroup = new ButtonGroup();
        fingerGroup.add(fingerRb);
        fingerGroup.add(allRb);
        // "Selected" starts chosen, so by default the shared value applies to the current group
        // only.
        fingerRb.setSelected(true);
        textFieldAll = new JTextField();
        textFieldAll.setHorizontalAlignment(JTextField.CENTER);
        setSize(textFieldAll, 80, 30);
        textFieldAll.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
            	// Writes the typed value for the currently selected item to many keys at once,
            	// using the same limits and scales as showKeyboardGainInput.
            	KeyboardNumberInput<Double> input = provider.get().keyboardInputFactory.createPositiveDoubleKeypadInput();
                // Both tables are indexed by selectedItemIndex in P, D, I, L order. Each entry in
                // max is the allowed upper bound, and each entry in scale is the multiplier for
                // the stored integer.
                double max[] = {50, 100, 30, 300};
                int scale[] = {10, 10, 1000, 100};
                // The range is chosen when the keypad opens, so changing comboBox2 while the
                // keypad is open does not change the validator.
                input.setErrorValidator(provider.get().inputValidationFactory.createDoubleRangeValidator(0, max[selectedItemIndex]));
                input.show(textFieldAll, new KeyboardInputCallback<Double>() {
                    @Override
                    public void onOk(Double data) {
                        if (fingerRb.isSelected() == true) {
                            // Covers the four joints of the selected group. For Base this still
                            // writes all four of its keys (17 to 20), although only two rows are
                            // displayed.
                            for (int i = 0; i < 4; i++)
                            	provider.get().setIntegerValue(getKeyString(selectedFingerIndex, i, selectedItemIndex), BigDecimal.valueOf(data).multiply(BigDecimal.valueOf(scale[selectedItemIndex])).intValue());
                        } else {
                        	// "All" writes the selected item for all five groups times four
                        	// joints, which is twenty keys.
                        	for (int f = 0; f < 5; f++)
                        		for (int i = 0; i < 4; i++) 
                        			provider.get().setIntegerValue(getKeyString(f, i, selectedItemIndex), BigDecimal.valueOf(data).multiply(BigDecimal.valueOf(scale[selectedItemIndex])).intValue());
                        }
                    }
                });
            }
        });
        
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
        
        // These start hidden to match the initial selectedItemIndex of 0, where only the first
        // column is editable.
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
		
		// The first column's labels start hidden, because that column shows its text fields while
		// P gain is selected.
		label11.setVisible(false);
		label21.setVisible(false);
		label31.setVisible(false);
		label41.setVisible(false);
		
		// Advanced
		advancedCb = new JCheckBox(helper.getText("Advanced_Setting"));
		advancedCb.setFont(new Font("Dejavu", Font.BOLD, 12));
		advancedCb.setFocusPainted(false);
		advancedCb.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Only the flag is stored here. The panel itself is shown or hidden by
				// setAdvancedVisible.
				provider.get().setBooleanValue("KEY_BOOLEAN_ADVANCED", e.getStateChange() == ItemEvent.SELECTED);				
			}
		});
	}

    private JPanel createNorthPanel(final ContributionProvider<DeltoProgramGainNodeContribution> provider) {
        // North panel
    	JPanel panel = new JPanel();
    	// Stacks the mode radio row above the finger and item combo row. Trailing glue keeps each
    	// row left-aligned.
    	panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    	
    	panel.add(createHorizontalBox(new Component[] {
    			modeRb1, 
    			Box.createHorizontalStrut(10),
    			modeRb2,
    			Box.createHorizontalGlue()
    		})
    	);

    	panel.add(Box.createVerticalStrut(10));

    	panel.add(createHorizontalBox(new Component[] {
    			comboBox1, 
    			Box.createHorizontalStrut(10),
    			comboBox2,
    			Box.createHorizontalGlue()
    		})
    	);
    	
    	panel.add(Box.createVerticalStrut(10));
    	
		return panel;
	}

    private JPanel createCenterPanel(final ContributionProvider<DeltoProgramGainNodeContribution> provider) {
        // Center panel
    	JPanel panel = new JPanel();
        
        // Six separators, three for each of rows 3 and 4, so setVisibleTextField can hide them for
        // Base. Rows 1 and 2 use separate " / " labels that are never hidden.
        separatorList = new JLabel[6];
        for(int i=0; i<separatorList.length; i++) {
        	separatorList[i] = new JLabel(" / ");
        }
    	
    	panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

    	
    	panel.add(Box.createVerticalStrut(10));

    	panel.add(createHorizontalBox(new Component[] {
    			tagLb1, 
    			Box.createHorizontalGlue()
    		})
    	);

    	panel.add(Box.createVerticalStrut(4));
    	
    	// Each column pairs a field with its label. setVisibleTextField keeps exactly one of the
    	// two visible, so the row keeps a steady width.
    	panel.add(createHorizontalBox(new Component[] {
    			textField11, label11, new JLabel(" / "),
    			textField12, label12, new JLabel(" / "),
    			textField13, label13, new JLabel(" / "),
    			textField14, label14,
    			Box.createHorizontalGlue()
    		})
    	);

    	panel.add(Box.createVerticalStrut(10));

    	panel.add(createHorizontalBox(new Component[] {
    			tagLb2, 
    			Box.createHorizontalGlue()
    		})
    	);

    	panel.add(Box.createVerticalStrut(4));
    	
    	panel.add(createHorizontalBox(new Component[] {
    			textField21, label21, new JLabel(" / "),
    			textField22, label22, new JLabel(" / "),
    			textField23, label23, new JLabel(" / "),
    			textField24, label24,
    			Box.createHorizontalGlue()
    		})
    	);

    	panel.add(Box.createVerticalStrut(10));

    	panel.add(createHorizontalBox(new Component[] {
    			tagLb3, 
    			Box.createHorizontalGlue()
    		})
    	);

    	panel.add(Box.createVerticalStrut(4));
    	
    	panel.add(createHorizontalBox(new Component[] {
    			textField31, label31, separatorList[0],
    			textField32, label32, separatorList[1],
    			textField33, label33, separatorList[2],
    			textField34, label34,
    			Box.createHorizontalGlue()
    		})
    	);
    	
    	panel.add(Box.createVerticalStrut(10));

    	panel.add(createHorizontalBox(new Component[] {
    			tagLb4, 
    			Box.createHorizontalGlue()
    		})
    	);

    	panel.add(Box.createVerticalStrut(4));
    	
    	panel.add(createHorizontalBox(new Component[] {
    			textField41, label41, separatorList[3],
    			textField42, label42, separatorList[4],
    			textField43, label43, separatorList[5],
    			textField44, label44,
    			Box.createHorizontalGlue()
    		})
    	);
    	
    	panel.add(Box.createVerticalStrut(10));
    	
    	// The shared-value row: scope radios, then the field whose keypad writes to every key in
    	// that scope.
    	panel.add(createHorizontalBox(new Component[] {
    			new JLabel("Apply to "),
    			fingerRb, allRb,
    			Box.createHorizontalStrut(4),
    			new JLabel("Finger"), 
    			Box.createHorizontalStrut(4),
    			textFieldAll,
    			Box.createHorizontalGlue()
    		})
    	);
    	
    	panel.add(Box.createVerticalGlue());

		return panel;
	}

    /**
     * Right-hand column holding the advanced checkbox and the panel it toggles. The advanced panel
     * starts hidden and is shown only through setAdvancedVisible.
     */
    private JPanel createEastPanel(final ContributionProvider<DeltoProgramGainNodeContribution> provider) {
        // East panel
    	JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		
    	panel.add(createHorizontalBox(new Component[] {
    			Box.createHorizontalGlue(), 
    			advancedCb,
    		})
    	);

    	panel.add(Box.createVerticalStrut(10));

    	advancedPanel = new JPanel(new BorderLayout());
        advancedPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        advancedPanel.setVisible(false);
        
        final JPanel innerPanel = new JPanel();
		innerPanel.setLayout(new BoxLayout(innerPanel, BoxLayout.Y_AXIS));
		innerPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		advancedPanel.add(innerPanel, BorderLayout.NORTH);
        
        JLabel loadLb = new JLabel(helper.getText("LOAD_GAIN"));
        loadLb.setFont(new Font("Dejavu", Font.BOLD, 12));
        
        JLabel loadInfoLb = new JLabel(helper.getText("LOAD_GAIN_INFO"));
        loadInfoLb.setFont(new Font("Dejavu", Font.ITALIC, 10));
        loadInfoLb.setForeground(Color.GRAY);
        
        JButton getBt = new JButton(helper.getText("ACTIVE"));
        getBt.setFocusPainted(false);
        getBt.setFont(new Font("Dejavu", Font.BOLD, 12));
		setSize(getBt, 124, 30);
		getBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
                // The load, default, save and write buttons only delegate to the contribution;
                // none of them changes this view directly.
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
		
        JLabel save = new JLabel(helper.getText("SAVE_RECIPE"));
        save.setFont(new Font("Dejavu", Font.BOLD, 12));
        
        // The localized text is used as a format string, and its single argument is filled with a
        // space.
        JLabel saveInfoLb = new JLabel(String.format(helper.getText("SAVE_RECIPE_INFO"), " "));
        saveInfoLb.setFont(new Font("Dejavu", Font.ITALIC, 10));
        saveInfoLb.setForeground(Color.RED);
        
        JTextField saveTf = new JTextField();
        saveTf.setHorizontalAlignment(JTextField.CENTER);
        saveTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
        setSize(saveTf, 60, 30);
        saveTf.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
            	// The empty key makes the keypad write the chosen number, from 1 to 20, back into
            	// saveTf rather than into the contribution. onSaveClick then receives the field
            	// itself.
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
		
        JLabel write = new JLabel(helper.getText("EEPROM_Write"));
        write.setFont(new Font("Dejavu", Font.BOLD, 12));
        
        JLabel writeInfoLb = new JLabel(String.format(helper.getText("EEPROM_INFO"), " "));
        writeInfoLb.setFont(new Font("Dejavu", Font.ITALIC, 10));
        writeInfoLb.setForeground(Color.RED);

        
        JButton writeBt = new JButton(helper.getText("WRITE"));
        writeBt.setFocusPainted(false);
        writeBt.setFont(new Font("Dejavu", Font.BOLD, 11));
        setSize(writeBt, 100, 30);
        writeBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				provider.get().onWriteClick();
			}
		});
        
        
        innerPanel.add(createVerticalBox(new Component[] {
    		createHorizontalBox(new Component[] {loadLb, Box.createHorizontalGlue()}),
    		Box.createVerticalStrut(4),
    		createHorizontalBox(new Component[] {getBt, Box.createHorizontalGlue(), defaultBt}),
    		Box.createVerticalStrut(4),
    		loadInfoLb
    	}));
        
        innerPanel.add(Box.createVerticalStrut(10));
        
        innerPanel.add(createVerticalBox(new Component[] {
            	save,
            	Box.createVerticalStrut(2),
            	createHorizontalBox(new Component[] {saveTf, Box.createHorizontalStrut(10), saveTargetBt}),
        		Box.createVerticalStrut(2),
            	saveInfoLb
            }));

        innerPanel.add(Box.createVerticalStrut(10));
        
        innerPanel.add(createVerticalBox(new Component[] {
            	write, Box.createVerticalStrut(2),
            	writeBt,
        		Box.createVerticalStrut(2),
        		writeInfoLb
        }));
        
        innerPanel.add(Box.createVerticalGlue());


        panel.add(advancedPanel);
        
        // Wrapping the panel at NORTH of a BorderLayout keeps it at its preferred height instead
        // of stretching. The width is pinned to 280; the height given here matters little, because
        // the EAST slot sizes it vertically.
        JPanel outer = new JPanel(new BorderLayout());
        outer.add(panel, BorderLayout.NORTH);
        
        setSize(outer, 280, 0);
        
		return outer;
	}
    
    /**
     * Bottom strip of fixed 710 by 60 size, with the test button on the right and a centred stack
     * for the two warnings and the task label.
     */
    private JPanel createSouthPanel(final ContributionProvider<DeltoProgramGainNodeContribution> provider) {
        // South panel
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
                provider.get().onSetClick();
			}
		});

    	Box box = Box.createVerticalBox();
    	box.add(Box.createVerticalGlue());
    	box.add(testBt);
    	box.add(Box.createVerticalGlue());
    	panel.add(box, BorderLayout.EAST);

    	
    	// Each warning is an icon and a localized message in one row. The rows start hidden and
    	// are exposed as public fields.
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
        
    	Box bigbox = Box.createVerticalBox();
    	bigbox.add(Box.createVerticalGlue());
    	bigbox.add(warningBox);
    	bigbox.add(warningBox2);
    	bigbox.add(taskLb);
    	bigbox.add(Box.createVerticalGlue());
    	panel.add(bigbox, BorderLayout.CENTER);
    	
    	return panel;
    }
    
	@Override
	public void buildUI(JPanel panel, final ContributionProvider<DeltoProgramGainNodeContribution> provider) {
		// The order matters: initialUI must create the shared widgets before the four builders add
		// them. The center builder also creates separatorList, which setValue needs.
		panel.setLayout(new BorderLayout());

		initialUI(provider);

		panel.add(createNorthPanel(provider), BorderLayout.NORTH);
		panel.add(createCenterPanel(provider), BorderLayout.CENTER);
		panel.add(createEastPanel(provider), BorderLayout.EAST);
		panel.add(createSouthPanel(provider), BorderLayout.SOUTH);
	}
    
	/**
	 * Each array is indexed by global joint, selectedFingerIndex*4 + row. The mode picks PD or PID
	 * presentation, the grid visibility is redrawn, and then the rows for the selected group are
	 * filled in.
	 */
	public void setValue(int mode, String[] pGain, String[] dGain, String[] iGain, String[] iLimit) {
		
		// Combobox mode
		if (mode == 0) {
			modeRb1.setSelected(true);
			
			if ( comboBox2.getItemCount() != 2) {
				comboBox2.removeAllItems();
				comboBox2.addItem(itemList[0]);
				comboBox2.addItem(itemList[1]);
				if( selectedItemIndex > 1) {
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

		} else {
			modeRb2.setSelected(true);
			
			// PID mode restores all four items. Rebuilding the list does not restore the
			// previously selected index.
			if( comboBox2.getItemCount() != 4) {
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
		
		// Visibility is redrawn before the texts, so the rows that the Base return below leaves
		// untouched are already hidden.
		setVisibleTextField();
		
		// For example, selectedFingerIndex 2 fills rows 1 to 4 from array indexes 8 to 11. The
		// field and the label in each cell always receive the same text.
		textField11.setText(pGain[selectedFingerIndex*4]);
		textField12.setText(dGain[selectedFingerIndex*4]);
		textField13.setText(iGain[selectedFingerIndex*4]);
		textField14.setText(iLimit[selectedFingerIndex*4]);

		label11.setText(pGain[selectedFingerIndex*4]);
		label12.setText(dGain[selectedFingerIndex*4]);
		label13.setText(iGain[selectedFingerIndex*4]);
		label14.setText(iLimit[selectedFingerIndex*4]);
		
		textField21.setText(pGain[selectedFingerIndex*4+1]);
		textField22.setText(dGain[selectedFingerIndex*4+1]);
		textField23.setText(iGain[selectedFingerIndex*4+1]);
		textField24.setText(iLimit[selectedFingerIndex*4+1]);
		
		label21.setText(pGain[selectedFingerIndex*4+1]);
		label22.setText(dGain[selectedFingerIndex*4+1]);
		label23.setText(iGain[selectedFingerIndex*4+1]);
		label24.setText(iLimit[selectedFingerIndex*4+1]);
		
		// Base fills only indexes 16 and 17, so each array needs at least 18 entries. Rows 3 and 4
		// keep their previous text but stay hidden.
		if( selectedFingerIndex == 4) return;
		
		textField31.setText(pGain[selectedFingerIndex*4+2]);
		textField32.setText(dGain[selectedFingerIndex*4+2]);
		textField33.setText(iGain[selectedFingerIndex*4+2]);
		textField34.setText(iLimit[selectedFingerIndex*4+2]);
		
		label31.setText(pGain[selectedFingerIndex*4+2]);
		label32.setText(dGain[selectedFingerIndex*4+2]);
		label33.setText(iGain[selectedFingerIndex*4+2]);
		label34.setText(iLimit[selectedFingerIndex*4+2]);
		
		textField41.setText(pGain[selectedFingerIndex*4+3]);
		textField42.setText(dGain[selectedFingerIndex*4+3]);
		textField43.setText(iGain[selectedFingerIndex*4+3]);
		textField44.setText(iLimit[selectedFingerIndex*4+3]);
		
		label41.setText(pGain[selectedFingerIndex*4+3]);
		label42.setText(dGain[selectedFingerIndex*4+3]);
		label43.setText(iGain[selectedFingerIndex*4+3]);
		label44.setText(iLimit[selectedFingerIndex*4+3]);
	}
	
    /**
     * setSelected fires the checkbox item listener when the state changes, which passes the same
     * value back under KEY_BOOLEAN_ADVANCED; the setter ignores it as unchanged.
     */
    public void setAdvancedVisible(boolean visible) {
    	advancedCb.setSelected(visible);
    	advancedPanel.setVisible(visible);
    }
    
    /**
     * Chooses the range and scale from the substring in the key; a key matching none of the four
     * patterns opens no keypad. The limits and multipliers match the max and scale tables in
     * initialUI's shared-value handler.
     */
    private void showKeyboardGainInput(final DeltoProgramGainNodeContribution provider, final JTextField tf, final String key) {
        KeyboardNumberInput<Double> keyboardInput = provider.keyboardInputFactory.createPositiveDoubleKeypadInput();
        // The field must already hold a parsable number, normally written by setValue;
        // Double.parseDouble throws on empty or non-numeric text.
        keyboardInput.setInitialValue(Double.parseDouble(tf.getText()));
		
        if (key.contains("P_GAIN")) {
            keyboardInput.setErrorValidator(provider.inputValidationFactory.createDoubleRangeValidator(0, 50));
            keyboardInput.show(tf, new KeyboardInputCallback<Double>() {
                @Override public void onOk(Double value) {
                    // The cast truncates toward zero. For example, a P gain of 3.47 is stored as
                    // 34.
                    provider.setIntegerValue(key, (int) (value * 10));
                }
            });
        } else if (key.contains("D_GAIN")) {
            keyboardInput.setErrorValidator(provider.inputValidationFactory.createDoubleRangeValidator(0, 100));
            keyboardInput.show(tf, new KeyboardInputCallback<Double>() {
                @Override public void onOk(Double value) {
                    // Same scale as P gain but a wider range. For example, a D gain of 87.6 is
                    // stored as 876.
                    provider.setIntegerValue(key, (int) (value * 10));
                }
            });
        }else if (key.contains("I_GAIN")) {
            keyboardInput.setErrorValidator(provider.inputValidationFactory.createDoubleRangeValidator(0, 30));
            keyboardInput.show(tf, new KeyboardInputCallback<Double>() {
                @Override public void onOk(Double value) {
                    // movePointRight(3) multiplies by 1000 in decimal, then intValue drops any
                    // fraction. For example, 0.05 is stored as 50.
                    provider.setIntegerValue(key, BigDecimal.valueOf(value).movePointRight(3).intValue());
                }
            });
        }else if (key.contains("I_LIMIT")) {
            keyboardInput.setErrorValidator(provider.inputValidationFactory.createDoubleRangeValidator(0, 300));
            keyboardInput.show(tf, new KeyboardInputCallback<Double>() {
                @Override public void onOk(Double value) {
                    provider.setIntegerValue(key, BigDecimal.valueOf(value).movePointRight(2).intValue());
                }
            });
        }
	}

    // Integer keypad input; stores under key, or writes back to the field when key is empty.
    private void showKeyboardIntegerInput(final DeltoProgramGainNodeContribution provider, final JTextField tf, int min, int max, String key) {
        KeyboardNumberInput<Integer> keyboardInput;
        
        // A non-negative minimum uses the positive-only keypad; a negative minimum uses the signed
        // one.
        if (min >= 0) {
        	keyboardInput = provider.keyboardInputFactory.createPositiveIntegerKeypadInput();
        } else {
        	keyboardInput = provider.keyboardInputFactory.createIntegerKeypadInput();
        }
        keyboardInput.setErrorValidator(provider.inputValidationFactory.createIntegerRangeValidator(min, max));
        
        // An empty field opens the keypad without an initial value. A non-empty field must hold an
        // integer, or Integer.parseInt throws.
        String tmp = tf.getText();
        if (tmp.isEmpty() == false) {
        	keyboardInput.setInitialValue(Integer.parseInt(tmp));
        }
        keyboardInput.show(tf, new KeyboardInputCallback<Integer>() {
            @Override public void onOk(Integer data) {
            	if (key.isEmpty() == false)
                	provider.setIntegerValue(key, data);
            	else
            		tf.setText(Integer.toString(data));
            	// Runs after both branches, so the preview refreshes even when the value only went
            	// into the field.
            	provider.updatePreview();
            }
        });
    }
}
