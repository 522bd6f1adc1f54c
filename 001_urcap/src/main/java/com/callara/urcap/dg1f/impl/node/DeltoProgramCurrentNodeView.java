/*
 * Swing view for the current-control program node, with an activate/deactivate radio pair, three
 * joint current fields in mA, two warning rows and a test button. Each user action is forwarded to
 * the contribution fetched from the provider at event time. The contribution's once-per-second
 * refresh writes the radio selection, field text, enabled state and warning visibility back into
 * the public fields. The text fields are created in the constructor, while the radios and warning
 * boxes exist only once buildUI has run.
 */
package com.callara.urcap.dg1f.impl.node;

import com.callara.urcap.dg1f.impl.LocalizationHelper;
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

public class DeltoProgramCurrentNodeView implements SwingProgramNodeView<DeltoProgramCurrentNodeContribution> {
		
	/**
	 * Loaded from the classpath when the view is constructed; both warning rows use it.
	 */
	final ImageIcon icon_warning = new ImageIcon(getClass().getResource("/icons/warning.png"));
	
	public boolean isOn = false;
	
	/**
	 * Public so the contribution's refresh can set the selection to match the model.
	 */
	public JRadioButton rb1, rb2;
		
	/**
	 * Public so the contribution can set their text, border and enabled state.
	 */
	public JTextField currentTf01, currentTf02, currentTf03;
	
	/**
	 * Public because the contribution decides their visibility from the installation state.
	 */
	public Box warningBox, warningBox2;
	
	private LocalizationHelper helper;
	
	public int itemCount = 0;

	public DeltoProgramCurrentNodeView() {

		this.helper = new LocalizationHelper(Locale.getDefault());
		
		currentTf01 = new JTextField();
		currentTf02 = new JTextField();
		currentTf03 = new JTextField();
					
	}

	/**
	 * Fixes the field at 80×32 and opens an integer keypad limited to -150..150 when it is
	 * pressed; the key names the model entry that the entered value goes to.
	 */
	private void setTextField(final ContributionProvider<DeltoProgramCurrentNodeContribution> provider, final JTextField textField, final String key) {
			 setSize(textField, 80, 32); 
	 
			 textField.addMouseListener(new MouseAdapter() {
				 @Override
				public void mousePressed(final MouseEvent e) {
					if (textField.isEnabled()) {
						 // provider.get() runs at click time, so the value goes to the
						 // contribution that is current then.
						 showKeyboard(provider.get(), textField, -150, 150, key);
					 }
	
				 }
			 });
	 }
	
	/**
	 * Stacks a bold caption above the given component with a 4 px gap.
	 */
	public Box createGridItem(final String tag, final Component component)
	{
		Box item = Box.createVerticalBox();
		
		JLabel tagLb = new JLabel(tag);
		tagLb.setFont(new Font("Dejavu", Font.BOLD, 10));
		
		Box tagBox = Box.createHorizontalBox();
		tagBox.add(Box.createHorizontalStrut(10));
		tagBox.add(tagLb);
		tagBox.add(Box.createHorizontalGlue());
		
		// A 1×1 grid stretches the label across the item's width, so with left alignment the
		// caption starts at the left edge.
		JPanel gridPanel = new JPanel(new GridLayout(1,1));
		tagLb.setHorizontalAlignment(SwingConstants.LEFT);
		gridPanel.add(tagLb);
		
		item.add(gridPanel);
		item.add(Box.createVerticalStrut(4));
		item.add(component);
		
		return item;
	}
	
	private Box createHorizontalBox(final Component[] components) {
        Box box = Box.createHorizontalBox();
        for (Component component : components) {
            box.add(component);
        }
        return box;
    }
	
	/**
	 * Sets each JComponent child to left alignment because BoxLayout places children with
	 * differing X alignments unevenly; struts and glue are JComponents too.
	 */
	private Box createVerticalBox(final Component[] components) {
		Box box = Box.createVerticalBox();
		box.setAlignmentY(Component.TOP_ALIGNMENT);
		
		for (Component component : components) {
            if (component instanceof JComponent) {
                ((JComponent) component).setAlignmentX(Component.LEFT_ALIGNMENT);
            }
			box.add(component);
		}
		return box;
	}
	
    private Component createNorthBox(final ContributionProvider<DeltoProgramCurrentNodeContribution> provider) {
    
    	JPanel panel = new JPanel(new BorderLayout());
    	
    	JLabel label = new JLabel("Set the gripper to current-based position control mode.");
    	
    	rb1 = new JRadioButton(this.helper.getText("Activate"));
        rb1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
            	// The setter records an undo step and refreshes, which also enables or disables
            	// the current fields.
            	provider.get().setBooleanValue("KEY_BOOLEAN_ACTIVATE", true);
            }
        });
        
        rb2 = new JRadioButton(this.helper.getText("Deactivate"));
        rb2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
            	provider.get().setBooleanValue("KEY_BOOLEAN_ACTIVATE", false);
            }
        });
               
        // The group makes the two radios mutually exclusive.
        ButtonGroup bg = new ButtonGroup();
        bg.add(rb1);
        bg.add(rb2);               
        
        // The fields are wired here although they are placed by createWestComponent, so each
        // buildUI call adds one press listener per field.
        setTextField(provider, this.currentTf01, "KEY_INTEGER_CURRENT_01");
        setTextField(provider, this.currentTf02, "KEY_INTEGER_CURRENT_02");
        setTextField(provider, this.currentTf03, "KEY_INTEGER_CURRENT_03");
        
    	return createVerticalBox(new Component[] {
    			createHorizontalBox(new Component[] {
                        label, Box.createHorizontalGlue()
                     }), 
    			Box.createVerticalStrut(30),
    			createHorizontalBox(new Component[] {
    					rb1, Box.createHorizontalStrut(10), rb2, Box.createHorizontalGlue()
                	 }),
    			 Box.createVerticalStrut(10),
    	});
    }
    
    private Component createWestComponent(final ContributionProvider<DeltoProgramCurrentNodeContribution> provider) {
    	
    	JPanel verticalPanel = new JPanel(new BorderLayout());
    	
        // One row of three columns with a 16 px gap, inset 20 px from the left.
        JPanel panel = new JPanel(new GridLayout(1, 3, 16, 5));
        panel.setBorder(new EmptyBorder(0, 20, 0, 0));
        
        panel.add(createGridItem(String.format("%s (mA)", this.helper.getText("Joint_1")), this.currentTf01));
        panel.add(createGridItem(String.format("%s (mA)", this.helper.getText("Joint_2")), this.currentTf02));
        panel.add(createGridItem(String.format("%s (mA)", this.helper.getText("Joint_3")), this.currentTf03));                      
        
        // In the NORTH slot the grid keeps its preferred height instead of stretching to fill the
        // panel.
        verticalPanel.add(panel, BorderLayout.NORTH);
        
        return verticalPanel;
        
    }
    
    private JPanel createSouthPanel(final ContributionProvider<DeltoProgramCurrentNodeContribution> provider)
    {    	
    	JPanel panel = new JPanel(new BorderLayout());
    	// Min, preferred and max are all 710×60, so the bottom strip keeps a fixed height.
    	panel.setPreferredSize(new Dimension(710,60));
    	panel.setMaximumSize(new Dimension(710,60));
    	panel.setMinimumSize(new Dimension(710,60));
    	
    	this.warningBox = Box.createHorizontalBox();
    	
    	this.warningBox.add(new JLabel(this.icon_warning));
    	this.warningBox.add(Box.createHorizontalStrut(10));
    	this.warningBox.add(new JLabel(helper.getText("ToolbarWarning")));
    	// Both rows start hidden; the first refresh after openView decides which one shows.
    	this.warningBox.setVisible(false);
    	
    	this.warningBox2 = Box.createHorizontalBox();
    	this.warningBox2.add(new JLabel(this.icon_warning));
    	this.warningBox2.add(Box.createHorizontalStrut(10));
    	this.warningBox2.add(new JLabel(helper.getText("WARNING_TEACH_MODE")));
    	this.warningBox2.setVisible(false);
    	
    	Box infoBox = Box.createVerticalBox();
    	// Glue above and below centres the warning rows vertically in the strip.
    	infoBox.add(Box.createVerticalGlue());
    	infoBox.add(this.warningBox);
    	infoBox.add(this.warningBox2);
    	infoBox.add(Box.createVerticalGlue());
    	
    	panel.add(infoBox, BorderLayout.CENTER);
    	
    	JButton testBt = new JButton(this.helper.getText("TEST"));
        testBt.setFocusPainted(false);
        testBt.setPreferredSize(new Dimension(120,40));
        testBt.setMaximumSize(new Dimension(120,40));
        testBt.setMinimumSize(new Dimension(120,40));
        
        testBt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	// Sends the register write immediately instead of waiting for the program to run.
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

	@Override
	public void buildUI(final JPanel panel, final ContributionProvider<DeltoProgramCurrentNodeContribution> provider) {		
		
        // BorderLayout places the radios on top, the current fields at the left and the warnings
        // with the test button at the bottom.
        panel.setLayout(new BorderLayout()); 
        panel.add(createNorthBox(provider), BorderLayout.NORTH);
        panel.add(createWestComponent(provider), BorderLayout.WEST);
        panel.add(createSouthPanel(provider), BorderLayout.SOUTH);
        
	}
 
	/**
	 * Sets minimum, preferred and maximum size alike, so a layout reading any of them gets the
	 * same size.
	 */
	private void setSize(Component component, int width, int height) {
	    component.setPreferredSize(new Dimension(width, height));
	    component.setMaximumSize(new Dimension(width, height));
	    component.setMinimumSize(new Dimension(width, height));
	}
        
    private void showKeyboard(final DeltoProgramCurrentNodeContribution contribution, final JTextField input, int min, int max, final String key) {
        // The range validator rejects values outside min..max before onOk is called.
        final KeyboardNumberInput<Integer> keyboard = contribution.keyboardInputFactory.createIntegerKeypadInput();
        keyboard.setErrorValidator(contribution.inputValidationFactory.createIntegerRangeValidator(min, max));
        String tmp = input.getText();
        // An empty field gets no initial value; otherwise the text is an integer that the refresh
        // wrote from the model.
        if(!tmp.isEmpty()) keyboard.setInitialValue(Integer.parseInt(tmp));
        
        keyboard.show(input, new KeyboardInputCallback<Integer>() {
            @Override
            public void onOk(Integer value) {
                // The setter stores the value as an undo step and refreshes, which puts the new
                // number into the field.
                contribution.setIntegerValue(key, value);
            }
        });
    }
    
    /**
     * Opens a positive-double keypad; on OK it shows the value, stores it under key, and sets true
     * the boolean key made by replacing DOUBLE with BOOLEAN in key, e.g. KEY_DOUBLE_X becomes
     * KEY_BOOLEAN_X.
     */
    private void showKeyboardDoubleInput(final DeltoProgramCurrentNodeContribution contribution, final JTextField input, final String key) {
        final KeyboardNumberInput<Double> keyboard = contribution.keyboardInputFactory.createPositiveDoubleKeypadInput();
        String tmp = input.getText();
        if(!tmp.isEmpty()) keyboard.setInitialValue(Double.parseDouble(tmp));
        
        keyboard.show(input, new KeyboardInputCallback<Double>() {
            @Override
            public void onOk(Double value) {
                // Written directly because the contribution's refresh does not rewrite this field.
                input.setText(value.toString());
                contribution.setDoubleValue(key, value);
                contribution.setBooleanValue(key.replace("DOUBLE", "BOOLEAN"), true);
            }
        });
    }


}
