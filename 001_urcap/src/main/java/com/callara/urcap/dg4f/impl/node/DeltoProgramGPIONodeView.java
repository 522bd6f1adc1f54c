/*
 * Builds the Swing editor for a gripper GPIO program node: choose between setting three output
 * bits or waiting for one input level, run a test, and add optional wait times before and after
 * the node, with two warning rows that start hidden. Each control's listener writes straight into
 * the contribution under a string key such as KEY_BOOLEAN_OUTPUT_1 or KEY_DOUBLE_PRE_TIME, so the
 * view holds no values beyond its widgets. The public widget fields stay null until buildUI has
 * run. Wait times are entered through the robot's positive-number keypad, opened by pressing a
 * field.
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
    final ImageIcon        icon_warning = new ImageIcon( getClass().getResource( "/icons/warning.png" ) );
    final String []status = new String[]{ "STOP", "RUN", "COMPLETE" };
    
    public JRadioButton outputRb, inputRb;
    public JCheckBox outputCb1, outputCb2, outputCb3;
    public JButton testBt;

    public JComboBox inputComboBox;

    public JCheckBox preCb, postCb;
    public JTextField preTf, postTf;

    public Box warningBox, warningBox2;
    
    private LocalizationHelper helper;
    
    public int itemCount = 0;
    
	/**
	 * The localization helper uses the JVM default locale at construction, and the TEST button and
	 * warning labels read their text from it.
	 */
	public DeltoProgramGPIONodeView() {
		helper = new LocalizationHelper(Locale.getDefault());
	}
	
	/**
	 * Components are added in array order, left to right, with no spacing beyond the struts and
	 * glue the caller passes in.
	 */
	private Box createHorizontalBox(Component[] components) {
		Box box = Box.createHorizontalBox();
		for (Component comp : components) {
			box.add(comp);
		}
		return box;
	}
	
	/**
	 * Setting X alignment to 0 on every child left-aligns the column; BoxLayout places children
	 * with different alignments at different offsets. Y alignment 0 on the box itself top-aligns
	 * it when it is nested in a horizontal box, as the output column and test button column are.
	 */
	private Box createVerticalBox(Component[] components) {
		Box box = Box.createVerticalBox();
		box.setAlignmentY(0);
		for (Component comp : components) {
			if(comp instanceof JComponent) {
				((JComponent)comp).setAlignmentX(0);
			}
			box.add(comp);
		}
		return box;
	}
	
	/**
	 * Listeners call provider.get() when the event fires, not when the UI is built, so each event
	 * acts on the contribution the provider returns at that moment.
	 */
	private Component createNorthBox(final ContributionProvider<DeltoProgramGPIONodeContribution> provider) {
		JLabel descLb = new JLabel("<html>This node configures the GPIO operation of the gripper.<br>" +
                "It allows you to set the value of a GPIO output or check the status of a GPIO input.</html>");
		
		outputRb = new JRadioButton("Set GPIO Output");
		outputRb.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// KEY_BOOLEAN_TYPE false selects output mode; the input radio button below writes
				// true.
				provider.get().setBooleanValue( "KEY_BOOLEAN_TYPE", false );
			}
		});
		inputRb = new JRadioButton("Wait for GPIO Input");
		inputRb.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				provider.get().setBooleanValue( "KEY_BOOLEAN_TYPE", true );
			}
		});
		
		// The group makes the two modes mutually exclusive; neither button is selected in this
		// method.
		ButtonGroup bg = new ButtonGroup();
		bg.add(outputRb);
		bg.add(inputRb);
		
       testBt = new JButton(helper.getText("TEST"));
       testBt.setFocusPainted( false );
       setSize( testBt, 120, 40 );
       testBt.addActionListener( new ActionListener() {
           @Override
           public void actionPerformed( ActionEvent e ) {
        	   provider.get().onClickTest();
           }
       } );
       
       outputCb1 = new JCheckBox("Output 1");
       outputCb2 = new JCheckBox("Output 2");
       outputCb3 = new JCheckBox("Output 3");
       
       
       outputCb1.setFocusPainted(false);
       // Item listeners also fire when setSelected changes the state in code, so refreshing this
       // box from the model passes the same value back, which the setter ignores as unchanged.
       outputCb1.addItemListener( new ItemListener() {
           @Override
           public void itemStateChanged( ItemEvent e ) {
        	   // getStateChange() returns 1 (ItemEvent.SELECTED) when checked and 2 (DESELECTED)
        	   // when cleared, so the stored flag is true only when checked; the other two output
        	   // boxes and both wait boxes use the same test.
        	   provider.get().setBooleanValue( "KEY_BOOLEAN_OUTPUT_1", (e.getStateChange() ==1));
               
           }
       } );
       outputCb2.setFocusPainted(false);
       outputCb2.addItemListener( new ItemListener() {
           @Override
           public void itemStateChanged( ItemEvent e ) {
        	   provider.get().setBooleanValue( "KEY_BOOLEAN_OUTPUT_2", (e.getStateChange() ==1));
               
           }
       } );
       outputCb3.setFocusPainted(false);
       outputCb3.addItemListener( new ItemListener() {
           @Override
           public void itemStateChanged( ItemEvent e ) {
        	   provider.get().setBooleanValue( "KEY_BOOLEAN_OUTPUT_3", (e.getStateChange() ==1));
               
           }
       } );
       
       // The index doubles as the level: 0 is LOW and 1 is HIGH.
       String []list = {"LOW", "HIGH"};
       inputComboBox = new JComboBox<String>(list);
       setSize( inputComboBox, 80, 32 );
       inputComboBox.addItemListener( new ItemListener() {
           @Override
           public void itemStateChanged( ItemEvent itemEvent ) {
               // A combo box fires DESELECTED for the old item and then SELECTED for the new one,
               // so filtering on SELECTED writes the model once for each change.
               if( itemEvent.getStateChange() == ItemEvent.SELECTED ) {
                   int index = inputComboBox.getSelectedIndex();
                   // Picking "HIGH" gives index 1 and stores true; picking "LOW" stores false.
                   provider.get().setBooleanValue( "KEY_BOOLEAN_HIGH", index == 1 );
               }
           }
       } );
       
       preCb = new JCheckBox("Wait time before node start is ");
       preCb.setFocusPainted(false);
       preCb.addItemListener( new ItemListener() {
           @Override
           public void itemStateChanged( ItemEvent e ) {
        	   provider.get().setBooleanValue( "KEY_BOOLEAN_PRE_TIME", (e.getStateChange() ==1));
               
           }
       } );
       // "0.01" is only the starting text; it also becomes the keypad's initial value if the field
       // is pressed before any entry.
       preTf = new JTextField("0.01");
       preTf.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createLineBorder( Color.GRAY ), BorderFactory.createEmptyBorder( 0,4,0,4 ) ) );
       preTf.setHorizontalAlignment( javax.swing.JTextField.RIGHT );
       
       setSize(preTf, 80, 32);
       // Pressing the field opens the keypad, which writes both the text and the model value on
       // confirm.
       preTf.addMouseListener( new MouseAdapter() {
           @Override
           public void mousePressed( MouseEvent e ) {
        	   showKeyboardDoubleInput(provider.get(), preTf, "KEY_DOUBLE_PRE_TIME" );
               
           }
       } );
       
       JLabel preLb = new JLabel( " seconds" );
       
       postCb = new JCheckBox("Wait time after node completion is ");
       postCb.setFocusPainted(false);
       postCb.addItemListener( new ItemListener() {
           @Override
           public void itemStateChanged( ItemEvent e ) {
        	   provider.get().setBooleanValue( "KEY_BOOLEAN_POST_TIME", (e.getStateChange() ==1));
               
           }
       } );
       postTf = new JTextField( "0.01" );
       postTf.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createLineBorder( Color.GRAY ), BorderFactory.createEmptyBorder( 0,4,0,4 ) ) );
       postTf.setHorizontalAlignment( javax.swing.JTextField.RIGHT );
       postTf.addMouseListener( new MouseAdapter() {
           @Override
           public void mousePressed( MouseEvent e ) {
        	   showKeyboardDoubleInput(provider.get(), postTf, "KEY_DOUBLE_POST_TIME" );
           }
       } );
       
       // Applied after the listener here, but the result matches preTf: a fixed 80x32 field.
       setSize( postTf, 80, 32 );
       JLabel postLb = new JLabel( " seconds" );
       
       // From top to bottom: description, output row (radio, indented checkboxes, test button
       // pushed right by glue), input row, pre-wait row, post-wait row. Trailing horizontal glue
       // in each row keeps its controls at the left edge.
       return createVerticalBox(new Component[] {
    		   createHorizontalBox(new Component[] {descLb, Box.createHorizontalGlue()}),
    		   Box.createVerticalStrut(30),
    		   createHorizontalBox(new Component[] {
    				   createVerticalBox(new Component[] {
    						   outputRb,
    						   createHorizontalBox(new Component[] {
    								   Box.createHorizontalStrut(40),
    								   outputCb1,
    								   Box.createHorizontalStrut(10),
    								   outputCb2,
    								   Box.createHorizontalStrut(10),
    								   outputCb3
    						   })
    				   }),
    				   Box.createHorizontalGlue(),
    				   createVerticalBox(new Component[] {
    						   Box.createVerticalGlue(),
    						   testBt,
    						   Box.createVerticalGlue()    						   
    				   })
    		   }),
    		   Box.createVerticalStrut(10),
    		   createHorizontalBox(new Component[] {
    				   inputRb,
    				   inputComboBox,
    				   Box.createHorizontalGlue()
    		   }),
    		   Box.createVerticalStrut(30),
    		   createHorizontalBox(new Component[] {
    				   Box.createHorizontalStrut(10),
    				   preCb,
    				   preTf,
    				   preLb,
    				   Box.createHorizontalGlue()
    		   }),
    		   Box.createVerticalStrut(10),
    		   createHorizontalBox(new Component[] {
    				   Box.createHorizontalStrut(10),
    				   postCb,
    				   postTf,
    				   postLb,
    				   Box.createHorizontalGlue()
    		   }),
    		   Box.createVerticalStrut(30)
       });
	}
	
	private JPanel createSouthPanel(ContributionProvider<DeltoProgramGPIONodeContribution> provider) {
		JPanel panel = new JPanel( new BorderLayout() );
        // Preferred, minimum and maximum are all 710x60, so the south area keeps that size even
        // when both warnings are hidden.
        panel.setPreferredSize( new Dimension( 710, 60 ) );
        panel.setMaximumSize( new Dimension( 710, 60 ) );
        panel.setMinimumSize( new Dimension( 710, 60 ) );
		
        warningBox = Box.createHorizontalBox();
        warningBox.add( new JLabel( icon_warning ) );
        warningBox.add( Box.createHorizontalStrut( 10 ) );
        warningBox.add( new JLabel( helper.getText("ToolbarWarning") ) );
        // Both warning rows start hidden; as public fields, they can be shown from outside this
        // class.
        warningBox.setVisible( false );
        
        warningBox2 = Box.createHorizontalBox();
        warningBox2.add( new JLabel( icon_warning ) );
        warningBox2.add( Box.createHorizontalStrut( 10 ) );
        warningBox2.add( new JLabel( helper.getText("WARNING_TEACH_MODE") ) );
        warningBox2.setVisible( false );
        
        Box infoBox = Box.createVerticalBox();
        
        // Glue above and below centers the visible warning rows vertically within the 60-pixel
        // panel.
        infoBox.add( Box.createVerticalGlue() );
        infoBox.add( warningBox );
        infoBox.add( warningBox2 );
        infoBox.add( Box.createVerticalGlue() );
        
        panel.add( infoBox , BorderLayout.CENTER );
        
        return panel;
	}
	
	public void buildUI(JPanel panel, ContributionProvider<DeltoProgramGPIONodeContribution> provider) {
		// BorderLayout gives the north box its preferred height at the top and the fixed 60-pixel
		// warning panel at the bottom.
		panel.setLayout(new BorderLayout());
		panel.add(createNorthBox(provider), BorderLayout.NORTH);
		panel.add(createSouthPanel(provider), BorderLayout.SOUTH);
	}

	/**
	 * Equal preferred, minimum and maximum sizes stop BoxLayout from stretching the component.
	 * Without the maximum, a text field or combo box in a horizontal box would widen to fill the
	 * row.
	 */
	private void setSize(Component comp, int width, int height) {
        comp.setPreferredSize( new Dimension( width, height ) );
        comp.setMaximumSize( new Dimension( width, height ) );
        comp.setMinimumSize( new Dimension( width, height ) );
    }
	
	private void showKeyboardDoubleInput(final DeltoProgramGPIONodeContribution contribution, final JTextField input, final String key) {
		// The keypad comes from the contribution's keyboard factory and accepts positive doubles
		// only.
		KeyboardNumberInput<Double> keyboard = contribution.keyboardInputFactory.createPositiveDoubleKeypadInput();
		String tmp = input.getText();
		// With empty text no initial value is set, so the keypad opens blank instead of failing to
		// parse.
		if (!tmp.isEmpty()) {
			keyboard.setInitialValue(Double.parseDouble(tmp));
		}
		// The keypad is shown attached to the pressed field. Only onOk is handled, so closing it
		// without confirming leaves both the text and the model unchanged.
		keyboard.show(input, new KeyboardInputCallback<Double>() {
			@Override
			public void onOk(Double value) {
				// The text becomes Double.toString of the value, so entering 2 shows "2.0".
				input.setText(value.toString());
				// The key maps to its flag by substring replacement, e.g. "KEY_DOUBLE_PRE_TIME"
				// becomes "KEY_BOOLEAN_PRE_TIME", the same key the preCb listener writes.
				contribution.setDoubleValue(key, value);
				// Entering a time also enables the matching wait option
				contribution.setBooleanValue(key.replace("DOUBLE", "BOOLEAN"), true);
			}
		});
	}
}
