/*
 * Builds the Swing editor for a program node that loads a gripper recipe. Four radio buttons
 * choose the recipe type, stored as KEY_INTEGER_TYPE 0 to 3. The index field opens a keypad whose
 * range and model key follow the selected type. A hidden advanced panel collects blend pose, gain
 * and wait values and offers save and EEPROM-write actions. initialUI must create the shared
 * components before createNorthPanel and buildUI place them, and advancedPanel exists only after
 * buildUI. Every user action is forwarded to the contribution that provider.get() returns when the
 * event fires.
 */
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
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Listeners call provider.get() each time they fire instead of keeping a contribution reference,
 * so they always reach the contribution the provider currently returns.
 */
public class DeltoProgramLoadNodeView implements SwingProgramNodeView<DeltoProgramLoadNodeContribution> {

////////////////////////////////////////////////////////////////////////////////////
//
//	LOCAL VARIABLES
//
////////////////////////////////////////////////////////////////////////////////////
	public boolean isOn=false;
	/**
	 * One icon instance is shared by both warning rows in the south panel.
	 */
	final ImageIcon icon_warning = new ImageIcon(getClass().getResource("/icons/warning.png"));

    /**
     * rb1 to rb4 write type values 0 to 3 and also decide which range and load key the index
     * keypad uses.
     */
    public JRadioButton rb1, rb2, rb3, rb4;
    public JCheckBox graspCb;
    /**
     * The index keypad writes to a model key rather than into this field, so its text changes only
     * when something sets it.
     */
    public JTextField indexTf;
    public JLabel blendInfoLb, blendLb;
    /**
     * Pose, gain, wait and save fields use keypads with an empty bind key, so entered values live
     * only in the field text until ADD or SAVE reads them.
     */
    public JTextField poseTf, gainTf, waitTf, saveTf;
    public JButton clearBt, addBt, saveBt;

	/**
	 * Created in buildUI and hidden until setAdvancedVisible(true) is called.
	 */
	private JPanel advancedPanel;
	private JCheckBox advancedCb;
	/**
	 * Both warning rows start hidden in createSouthPanel.
	 */
	public Box warningBox, warningBox2;

	private LocalizationHelper helper;
    public int itemCount = 0;
////////////////////////////////////////////////////////////////////////////////////
//
//	CONSTUCTOR
//
////////////////////////////////////////////////////////////////////////////////////
	public DeltoProgramLoadNodeView() {
		// Texts are looked up with the default locale captured at construction, so a later locale
		// change does not affect this view.
		helper = new LocalizationHelper(Locale.getDefault());
	}
    /**
     * Stacks a bold 10pt caption, indented 4px and pushed left by trailing glue, above the given
     * component with a 4px gap.
     */
    public Box createGridItem(String item, Component addition) {
    	Box gridItem = Box.createVerticalBox();
    	JLabel itemLb = new JLabel(item);
    	itemLb.setFont(new Font("Dejavu",Font.BOLD,10));
    	Box itemBox = Box.createHorizontalBox();
    	itemBox.add(Box.createHorizontalStrut(4));
    	itemBox.add(itemLb);
    	itemBox.add(Box.createHorizontalGlue());
    	gridItem.add(itemBox);
    	gridItem.add(Box.createVerticalStrut(4));
    	gridItem.add(addition);

    	return gridItem;
    }

    private Box createHorizontalBox(Component[] content) {
    	Box box = Box.createHorizontalBox();
    	for (Component component : content) {
    		box.add(component);
    	}
    	return box;
    }

    /**
     * Children are top-aligned, and each JComponent child is left-aligned so that BoxLayout lines
     * them up on the left edge.
     */
    private Box createVerticalBox(Component[] content) {
        Box box = Box.createVerticalBox();
        box.setAlignmentY(Component.TOP_ALIGNMENT);
        for (Component component : content) {
            // setAlignmentX is defined on JComponent, so other Component types keep their own
            // alignment.
            if (component instanceof JComponent) {
            	((JComponent)component).setAlignmentX(Component.LEFT_ALIGNMENT);
            }
        	box.add(component);
        }
        return box;
    }

    /**
     * Builds the advanced panel: a 5px margin around a gray-framed flow row holding the blend
     * editor column and the EEPROM write column side by side.
     */
    private JPanel createCenterPanel(final ContributionProvider<DeltoProgramLoadNodeContribution> provider) {
    	JPanel panel = new JPanel(new BorderLayout());
    	panel.setBorder(new EmptyBorder(5,5,5,5));

    	JPanel tmpPanel = new JPanel(new BorderLayout());
    	tmpPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
    	panel.add(tmpPanel, BorderLayout.CENTER);

    	JPanel subPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,10,10));
    	tmpPanel.add(subPanel, BorderLayout.CENTER);

    	JLabel recipeLb = new JLabel(helper.getText("SAVE_BLEND"));
    	recipeLb.setFont(new Font("Dejavu",Font.BOLD,12));

    	// The localized text gets "<br>" as its format argument, which JLabel renders as a line
    	// break only when the text is HTML.
    	JLabel recipeTxLb = new JLabel(String.format(helper.getText("SAVE_RECIPE_INFO"),"<br>"));
		recipeTxLb.setFont(new Font("Dejavu",Font.ITALIC,10));
		recipeTxLb.setForeground(Color.RED);

    	addBt = new JButton("ADD");
		addBt.setFocusPainted(false);
		addBt.setFont(new Font("Dejavu",Font.BOLD, 11));
		setSize(addBt,135,30);
		// Within this class the three fields start at 1, 1 and 100 and change only through
		// range-checked keypads, so with the defaults this calls onAddClick(1, 1, 100).
		addBt.addActionListener(new ActionListener() {	public void actionPerformed(ActionEvent e) {
			int pose = Integer.parseInt(poseTf.getText());
			int gain = Integer.parseInt(gainTf.getText());
			int wait = Integer.parseInt(waitTf.getText());
			provider.get().onAddClick(pose,gain,wait);
		}});

		clearBt = new JButton("CLEAR");
		clearBt.setFocusPainted(false);
		clearBt.setFont(new Font("Dejavu",Font.BOLD, 11));
		setSize(clearBt,135,30);
		clearBt.addActionListener(new ActionListener() {	public void actionPerformed(ActionEvent e) {
			provider.get().onClearClick();
		}});

		// saveTf starts empty, so its keypad opens without an initial value.
		poseTf= new JTextField("1");
		gainTf= new JTextField("1");
		waitTf= new JTextField("100");
		saveTf= new JTextField();
		setSize(poseTf,60,30);
		setSize(gainTf,60,30);
		setSize(waitTf,60,30);
		setSize(saveTf,60,30);
		poseTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),BorderFactory.createEmptyBorder(0,4,0,4)));
		gainTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),BorderFactory.createEmptyBorder(0,4,0,4)));
		waitTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),BorderFactory.createEmptyBorder(0,4,0,4)));
		saveTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),BorderFactory.createEmptyBorder(0,4,0,4)));
		// Presses are ignored while a field is not editable. Because the fields start
		// non-editable, their keypads stay closed until editing is turned on.
		poseTf.addMouseListener(new MouseAdapter(){	@Override	public void mousePressed(MouseEvent e){
			if(!poseTf.isEditable())	return;
			// Range limits: pose 1 to 100, gain 1 to 20, wait 1 to 30000, blend index 1 to 10. The
			// empty key sends the value back into the field.
			showKeyboardIntegerInput(provider.get(),poseTf, 1,100,"");
		}});
		gainTf.addMouseListener(new MouseAdapter(){	@Override	public void mousePressed(MouseEvent e){
			if(!gainTf.isEditable())	return;
			showKeyboardIntegerInput(provider.get(),gainTf, 1,20,"");
		}});
		waitTf.addMouseListener(new MouseAdapter(){	@Override	public void mousePressed(MouseEvent e){
			if(!waitTf.isEditable())	return;
			showKeyboardIntegerInput(provider.get(),waitTf, 1,30000,"");
		}});
		saveTf.addMouseListener(new MouseAdapter(){	@Override	public void mousePressed(MouseEvent e){
			if(!saveTf.isEditable())	return;
			showKeyboardIntegerInput(provider.get(),saveTf, 1,10,"");
		}});

		saveBt = new JButton("SAVE");
		saveBt.setFocusPainted(false);
		saveBt.setFont(new Font("Dejavu",Font.BOLD, 11));
		// The field itself is passed, not a parsed number, so the contribution reads and
		// interprets the text.
		saveBt.addActionListener(new ActionListener() {	public void actionPerformed(ActionEvent e) {
			provider.get().onSaveClick(saveTf);
		}});

		blendLb = new JLabel("Press [CLEAR] to initialze");

		// The blend inputs, ADD and SAVE start disabled, leaving CLEAR as the only active blend
		// control. Nothing in this class turns them back on.
		poseTf.setEnabled(false);
		poseTf.setEditable(false);
		gainTf.setEditable(false);
		gainTf.setEnabled(false);
		waitTf.setEditable(false);
		waitTf.setEnabled(false);
		addBt.setEnabled(false);
		saveTf.setEditable(false);
		saveTf.setEnabled(false);
		saveBt.setEnabled(false);

		// Each row is a label, then glue, then its field, so the fields line up at the right edge
		// of the column.
		Box addSubBox = createVerticalBox(new Component[] { recipeLb, Box.createVerticalStrut(2),
				createHorizontalBox(new Component[] { blendLb, Box.createHorizontalGlue() }),
				Box.createVerticalStrut(2),
				createHorizontalBox(new Component[] { new JLabel("Blend Pose Recipe Number:"), Box.createHorizontalGlue(),poseTf }),
				Box.createVerticalStrut(2),
				createHorizontalBox(new Component[] { new JLabel("Blend Gain Recipe Number:"), Box.createHorizontalGlue(),gainTf }),
				Box.createVerticalStrut(2),
				createHorizontalBox(new Component[] { new JLabel("Blend Wait Time:"), Box.createHorizontalGlue(),waitTf }),
				Box.createVerticalStrut(2),
				createHorizontalBox(new Component[] { clearBt, Box.createHorizontalStrut(10),addBt }),
				Box.createVerticalStrut(2),
				createHorizontalBox(new Component[] { new JLabel("Blend Index:"),Box.createHorizontalGlue(),saveTf,Box.createHorizontalGlue(), saveBt }),
				recipeTxLb });
		subPanel.add(addSubBox);

		JLabel eepromLabel = new JLabel(helper.getText("EEPROM_Write"));
		eepromLabel.setFont(new Font("Dejavu",Font.BOLD,12));

		JLabel eepromTxLb = new JLabel(helper.getText("EEPROM_INFO_BLEND"));
		eepromTxLb.setFont(new Font("Dejavu", Font.ITALIC, 10));
		eepromTxLb.setForeground(Color.RED);

		// WRITE hands the EEPROM write to the contribution via onWriteClick.
		JButton eepromButton = new JButton(helper.getText("WRITE"));
		eepromButton.setFocusPainted(false);
		eepromButton.setFont(new Font("Dejavu", Font.BOLD, 11));
		eepromButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				provider.get().onWriteClick();
			}
		});
        setSize(eepromButton,100,30);

        Box eepromSubBox = createVerticalBox(new Component[] { eepromLabel, Box.createVerticalStrut(2),
						    		createHorizontalBox(new Component[] { eepromButton, Box.createHorizontalGlue()}),
						    		Box.createVerticalStrut(2), eepromTxLb}
		);

        subPanel.add(eepromSubBox);

    	return panel;
    }

    /**
     * Builds a strip fixed at 710x60. TEST sits on the east edge, centered vertically by glue
     * above and below. The two warnings are stacked in the center and both start hidden.
     */
    private JPanel createSouthPanel(final ContributionProvider<DeltoProgramLoadNodeContribution> provider) {
    	JPanel panel = new JPanel(new BorderLayout());
    	panel.setPreferredSize(new Dimension(710,60));
    	panel.setMaximumSize(new Dimension(710,60));
    	panel.setMinimumSize(new Dimension(710,60));

    	JButton testBt = new JButton(helper.getText("TEST"));
		testBt.setFocusPainted(false);
		testBt.setPreferredSize(new Dimension(120,40));
		testBt.setMaximumSize(new Dimension(120,40));
		testBt.setMinimumSize(new Dimension(120,40));
		// TEST only calls onSetClick. It does not read any field of this view.
		testBt.addActionListener(new ActionListener() {	public void actionPerformed(ActionEvent e) {
        	provider.get().onSetClick();
        }});

		Box testBox = Box.createVerticalBox();
		testBox.add(Box.createVerticalGlue());
		testBox.add(testBt);
		testBox.add(Box.createVerticalGlue());
        panel.add(testBox,BorderLayout.EAST);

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

        Box info = Box.createVerticalBox();
        info.add(Box.createVerticalGlue());
        info.add(warningBox);
        info.add(warningBox2);
        info.add(Box.createVerticalGlue());

		panel.add(info,BorderLayout.CENTER);

    	return panel;
    }

    /**
     * Creates the components shared by the north row and the east column. buildUI calls it first
     * because createNorthPanel places these fields.
     */
    private void initialUI(final ContributionProvider<DeltoProgramLoadNodeContribution> provider) {

		rb1= new JRadioButton(helper.getText("Recipe_Pose"));
        rb2= new JRadioButton(helper.getText("Recipe_Gain"));
        rb3= new JRadioButton(helper.getText("Recipe_Grasp"));
        rb4= new JRadioButton(helper.getText("Recipe_Blend"));

        // The group allows at most one selection, and none is selected at first. Until a choice is
        // made, the index keypad takes the else branch: range 0 to 10, key KEY_INTEGER_LOAD_3.
        ButtonGroup loadTypeGroup = new ButtonGroup();
        loadTypeGroup.add(rb1); loadTypeGroup.add(rb2); loadTypeGroup.add(rb3); loadTypeGroup.add(rb4);

        // ActionListeners fire on user clicks but not on setSelected, so restoring the selection
        // in code does not write KEY_INTEGER_TYPE back.
        rb1.addActionListener(new ActionListener(){ @Override public void actionPerformed(ActionEvent event) {
        	provider.get().setIntegerValue("KEY_INTEGER_TYPE", 0);
        }});
        rb2.addActionListener(new ActionListener(){ @Override public void actionPerformed(ActionEvent event) {
        	provider.get().setIntegerValue("KEY_INTEGER_TYPE", 1);
        }});
        rb3.addActionListener(new ActionListener(){ @Override public void actionPerformed(ActionEvent event) {
        	provider.get().setIntegerValue("KEY_INTEGER_TYPE", 2);
        }});
        rb4.addActionListener(new ActionListener(){ @Override public void actionPerformed(ActionEvent event) {
        	provider.get().setIntegerValue("KEY_INTEGER_TYPE", 3);
        }});

        indexTf = new JTextField();
        indexTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),BorderFactory.createEmptyBorder(0,4,0,4)));
        setSize(indexTf,100,32);
        // The range follows the selected type. For example, rb2 gives 1 to 20 under
        // KEY_INTEGER_LOAD_1, while blend allows 0 to 10 under KEY_INTEGER_LOAD_3.
        indexTf.addMouseListener(new MouseAdapter(){	@Override	public void mousePressed(MouseEvent e){

        	if(rb1.isSelected())
        		showKeyboardIntegerInput(provider.get(),indexTf, 1,100, "KEY_INTEGER_LOAD_0");
        	else if(rb2.isSelected())
        		showKeyboardIntegerInput(provider.get(),indexTf, 1,20, "KEY_INTEGER_LOAD_1");
        	else if(rb3.isSelected())
        		showKeyboardIntegerInput(provider.get(),indexTf, 1,20, "KEY_INTEGER_LOAD_2");
        	else
        		showKeyboardIntegerInput(provider.get(),indexTf, 0,10, "KEY_INTEGER_LOAD_3");
		}});

        graspCb = new JCheckBox("Send Grasp Signal");
		graspCb.setFont(new Font("Dejavu", Font.PLAIN,14));
		graspCb.setFocusPainted(false);
		graspCb.addItemListener(new ItemListener() {	public void itemStateChanged(ItemEvent e) {
			// This fires on programmatic setSelected as well as clicks, so any state change is
			// passed to the model setter, which records it only if it differs from the stored value.
			provider.get().setBooleanValue("KEY_BOOLEAN_GRASP",e.getStateChange() == ItemEvent.SELECTED);
		}});

		blendInfoLb = new JLabel(helper.getText("BLEND_ZERO_INFO"));
		blendInfoLb.setFont(new Font("Dejavu", Font.PLAIN, 12));
		blendInfoLb.setForeground(Color.DARK_GRAY);

		advancedCb = new JCheckBox(helper.getText("Advanced_Setting"));
		advancedCb.setFont(new Font("Dejavu", Font.BOLD, 12));
        advancedCb.setFocusPainted(false);
        // This only records KEY_BOOLEAN_ADVANCED. The panel's visibility changes only through
        // setAdvancedVisible.
        advancedCb.addItemListener(new ItemListener() { public void itemStateChanged(ItemEvent e) {
        	provider.get().setBooleanValue("KEY_BOOLEAN_ADVANCED", e.getStateChange() == ItemEvent.SELECTED);
        }});
    }


    /**
     * The order matters: initialUI creates the fields, the north panel places them, and then the
     * hidden advanced column and the south strip are built.
     */
    public void buildUI(JPanel panel, final ContributionProvider<DeltoProgramLoadNodeContribution> provider) {
        panel.setLayout(new BorderLayout());
		initialUI(provider);
		panel.add(createNorthPanel(), BorderLayout.NORTH);

		// The advanced panel is pinned at 320x340 and hidden until setAdvancedVisible(true).
		advancedPanel = createCenterPanel(provider);
		advancedPanel.setVisible(false);
		setSize(advancedPanel,320,340);

        // The east column stacks the right-aligned advanced checkbox, a gap and the advanced
        // panel, and trailing glue keeps them at the top.
        panel.add(createVerticalBox(new Component[] { createHorizontalBox(new Component[] {Box.createHorizontalGlue(),advancedCb}),
        											  panel.add(Box.createVerticalStrut(10)),
        			        						  advancedPanel ,
        			        						  Box.createVerticalGlue() }),
        						  BorderLayout.EAST);

        panel.add(createSouthPanel(provider), BorderLayout.SOUTH);
    }

    /**
     * Stacks three rows with 10px gaps: the type radios, the index row with the grasp checkbox and
     * blend info, and the advanced checkbox.
     */
    private JPanel createNorthPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        panel.add(createHorizontalBox(new Component[] { rb1, Box.createHorizontalStrut(10), rb2, Box.createHorizontalStrut(10),
		        								   		rb3, Box.createHorizontalStrut(10), rb4, Box.createHorizontalGlue() }));
		panel.add(Box.createVerticalStrut(10));

		panel.add(createHorizontalBox(new Component[] { new JLabel("Load Recipe Number: "), indexTf,Box.createHorizontalStrut(20),
				graspCb,blendInfoLb,Box.createHorizontalGlue() }));
		panel.add(Box.createVerticalStrut(10));

		panel.add(createHorizontalBox(new Component[] { Box.createHorizontalGlue(), advancedCb }));
		panel.add(Box.createVerticalStrut(10));

        return panel;
    }


    /**
     * Pinning the preferred, maximum and minimum sizes to one value keeps BoxLayout from
     * stretching or shrinking the component.
     */
    private void setSize(Component component, int width, int height) {
        component.setPreferredSize(new Dimension(width,height));
        component.setMaximumSize(new Dimension(width,height));
        component.setMinimumSize(new Dimension(width,height));
    }

	/**
	 * advancedPanel exists only after buildUI has run. setSelected fires the item listener when
	 * the state changes, which passes KEY_BOOLEAN_ADVANCED back to the model setter; an
	 * unchanged value is not recorded.
	 */
	public void setAdvancedVisible(boolean bool) {
		advancedCb.setSelected(bool);
		// The checkbox state and the panel visibility are set together, so the two stay matched.
		advancedPanel.setVisible(bool);
	}


//////////////////////////////////////////////////////////////////////////////////
//
// KEYBOARD CALL
//
//////////////////////////////////////////////////////////////////////////////////
    private void showKeyboardGainInput(final DeltoProgramLoadNodeContribution provider, JTextField textfield, final String bindKey) {
    	// Unparseable field text, including an empty field, falls back to an initial value of 1.0.
    	// The result is handled by the contribution's callback for bindKey.
    	KeyboardNumberInput<Double> gainKeypad = provider.getKeyboardGainInput();

        try {	gainKeypad.setInitialValue(Double.parseDouble(textfield.getText()));
        } catch(NumberFormatException e) {gainKeypad.setInitialValue(1.0);}
        gainKeypad.show(textfield,provider.getCallbackForGainInput(bindKey) );
    }

    private void showKeyboardStepInput(final DeltoProgramLoadNodeContribution provider, JTextField textfield, final String bindKey) {
    	// Unparseable text starts the keypad at 1. On OK, the value is stored under bindKey and
    	// the preview is refreshed.
    	KeyboardNumberInput<Integer> stepKeypad = provider.getKeyboardStepInput();

        try {	stepKeypad.setInitialValue(Integer.parseInt(textfield.getText()));
        } catch(NumberFormatException e) {	stepKeypad.setInitialValue(1);	}
        stepKeypad.show(textfield, new KeyboardInputCallback<Integer>() {
            @Override public void onOk(Integer finalValue) {
            	provider.setIntegerValue(bindKey, finalValue);
            	provider.updatePreview();
            }
        });
    }

    /**
     * A null or empty bindKey writes the value only into the field. Otherwise the value goes to
     * the model and the preview is refreshed.
     */
    private void showKeyboardSlotInput(final DeltoProgramLoadNodeContribution provider, final JTextField finalTf, final String bindKey) {
    	final KeyboardNumberInput<Integer> tmpKeypad = provider.getKeyboardSlotInput();

        try {	tmpKeypad.setInitialValue(Integer.parseInt(finalTf.getText()));
        } catch(NumberFormatException e) {	tmpKeypad.setInitialValue(1);	}

        if(bindKey==null || bindKey.isEmpty())
        	tmpKeypad.show(finalTf, new KeyboardInputCallback<Integer>() {	@Override public void onOk(Integer finalValue) {	finalTf.setText(Integer.toString(finalValue));}});
        else
        	tmpKeypad.show(finalTf, new KeyboardInputCallback<Integer>() {
	            @Override public void onOk(Integer finalValue) {
	            	provider.setIntegerValue(bindKey, finalValue);
	            	provider.updatePreview();
	            }
	        });
    }

    // An empty bindKey writes the entered value back into the text field instead of the data model
    private void showKeyboardIntegerInput(final DeltoProgramLoadNodeContribution provider, final JTextField tmpTextField, int min, int max, final String bindKey) {
    	// Every call here passes a min of 0 or 1, so the positive keypad is the one chosen.
    	KeyboardNumberInput<Integer> keypad;
    	if(min>=0)	keypad = provider.keyboardInputFactory.createPositiveIntegerKeypadInput();
    	else		keypad = provider.keyboardInputFactory.createIntegerKeypadInput();

    	// The validator enforces the inclusive range. For example, with gain's 1 to 20, entering
    	// 25 is rejected.
    	keypad.setErrorValidator(provider.inputValidationFactory.createIntegerRangeValidator(min, max));
    	String inputText = tmpTextField.getText();
		// Empty text leaves the keypad with no initial value, and presetValue then stays 0.
		int presetValue = 0;
		if(!inputText.isEmpty()) {
			presetValue = Integer.parseInt(inputText);
			keypad.setInitialValue(presetValue);
		}

    	keypad.show(tmpTextField, new KeyboardInputCallback<Integer>() {
            @Override
            public void onOk(Integer value) {
            	// Every caller here passes a literal key, never null, so isEmpty alone picks
            	// between the model and the field.
            	if(!bindKey.isEmpty())	provider.setIntegerValue(bindKey, value);
            	else	tmpTextField.setText(Integer.toString(value));
                // The preview is refreshed in both branches, even when only the text field
                // changed.
                provider.updatePreview();
            }
        });
    }

}
