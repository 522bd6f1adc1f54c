/*
 * Builds the editing screen for a program node that either sets three GPIO outputs or waits for a
 * GPIO input level, with optional waits before and after the node. All controls live in one north
 * block built by createNorthBox, and the south strip holds only two warning rows that start
 * hidden. Each control writes directly into the contribution fetched from the provider at event
 * time. The radio buttons choose the mode under KEY_BOOLEAN_TYPE, and the checkboxes and combo box
 * write booleans. The two time fields open a positive-number keypad that stores a double and also
 * sets the matching boolean. Nothing in this class copies stored values back into the widgets,
 * which are public fields.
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
import javax.swing.SwingConstants;

public class DeltoProgramGPIONodeView implements SwingProgramNodeView<DeltoProgramGPIONodeContribution> {
	
	final ImageIcon icon_warning = new ImageIcon(getClass().getResource("/icons/warning.png"));
	
	/**
	 * Every control, including these, is created inside buildUI, so the public fields stay null
	 * until it has run.
	 */
	public JRadioButton outputRb;
	public JRadioButton inputRb;
	
	public JCheckBox outputCb1;
	public JCheckBox outputCb2;
	public JCheckBox outputCb3;
	public JButton testBt;
	
	/**
	 * A raw JComboBox holding the strings LOW and HIGH; the selected index, not the string,
	 * decides the stored value.
	 */
	public JComboBox inputComboBox;
	
	public JCheckBox preCb;
	public JTextField preTf;
	public JCheckBox postCb;
	public JTextField postTf;
	
	public Box warningBox;
	public Box warningBox2;
	
	private LocalizationHelper helper;

	public DeltoProgramGPIONodeView() {
		helper = new LocalizationHelper(Locale.getDefault());
	}

	private Box createHorizontalBox(Component items[]) {
		Box box = Box.createHorizontalBox();
		for (Component item : items) {
			box.add(item);
		}
		
		return box;
	}
	
	/**
	 * The value 0.f equals TOP_ALIGNMENT for the box and LEFT_ALIGNMENT for each JComponent child.
	 * Giving every child the same left alignment keeps BoxLayout from offsetting the rows.
	 */
	private Box createVerticalBox(Component items[]) {
		Box box = Box.createVerticalBox();
		box.setAlignmentY(0.f);
		for (Component item : items) {
			if (item instanceof JComponent) {
				((JComponent) item).setAlignmentX(0.f);
			}
			box.add(item);
		}
		
		return box;
	}
	
	private Component createNorthBox(final ContributionProvider<DeltoProgramGPIONodeContribution> provider) {
		JLabel instraction = new JLabel(
				"<html>This node configures the GPIO operation of the gripper.<br>" +
				"It allows you to set the value of a GPIO output or check the status of a GPIO input.</html>");
		
		// Basic Output
		outputRb = new JRadioButton("Set GPIO Output");
		// KEY_BOOLEAN_TYPE is false for output mode and true for input mode, as written by these
		// two listeners.
		outputRb.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				provider.get().setBooleanValue("KEY_BOOLEAN_TYPE", false);
			}
		});
		
		// Basic Input
		inputRb = new JRadioButton("Wait for GPIO Input");
		inputRb.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				provider.get().setBooleanValue("KEY_BOOLEAN_TYPE", true);
			}
		});
		
		// Only one of output / input can be selected
		ButtonGroup bg = new ButtonGroup();
		bg.add(outputRb);
		bg.add(inputRb);
		
		// Test button and output checkboxes
		testBt = new JButton(helper.getText("TEST"));
		testBt.setFocusPainted(false);
		setSize(testBt, 120, 40);
		// The test action is delegated entirely to onClickTest on the contribution current at
		// click time.
		testBt.addActionListener(new ActionListener() {
			@Override
	 	    public void actionPerformed(ActionEvent e) {
				provider.get().onClickTest();
			}
		});
		
		outputCb1 = new JCheckBox("Output 1");
		outputCb2 = new JCheckBox("Output 2");
		outputCb3 = new JCheckBox("Output 3");
		
		outputCb1.setFocusPainted(false);
		// Item listeners also fire when setSelected is called from code, so restoring the checkbox
		// from the model passes the stored value back, which the setter ignores.
		outputCb1.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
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
		
		// Input combo box
		String[] list = { "LOW", "HIGH" };
		inputComboBox = new JComboBox(list);
		setSize(inputComboBox, 80, 32);
		// A selection change fires DESELECTED for the old item and SELECTED for the new one, so
		// filtering on SELECTED gives one write per change. For example, switching from LOW to
		// HIGH yields index 1, so KEY_BOOLEAN_HIGH becomes true.
		inputComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent itemEvent) {
				if(itemEvent.getStateChange() == ItemEvent.SELECTED) {
					int index = inputComboBox.getSelectedIndex();
					provider.get().setBooleanValue("KEY_BOOLEAN_HIGH", (index == 1));
		        }
			}
		});
		
		// Pre wait time
		preCb = new JCheckBox("Wait time before node start is ");
		preCb.setFocusPainted(false);
		// Only the flag is written here; the time itself is stored from the keypad under
		// KEY_DOUBLE_PRE_TIME.
		preCb.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				provider.get().setBooleanValue("KEY_BOOLEAN_PRE_TIME", e.getStateChange() == ItemEvent.SELECTED);
			}
		});
		
		// Shows 0.01 until changed, and that text becomes the keypad's initial value on the first
		// press.
		preTf = new JTextField("0.01");
		preTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		preTf.setHorizontalAlignment(SwingConstants.RIGHT);
		setSize(preTf, 80, 32);
		// Any press opens the keypad, but nothing is written unless the user confirms with OK.
		preTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showKeyboardDoubleInput(provider.get(), preTf, "KEY_DOUBLE_PRE_TIME");
			}
		});
		
		JLabel preLb = new JLabel(" seconds");
		
		// Post wait time
		postCb = new JCheckBox("Wait time after node completion is ");
		postCb.setFocusPainted(false);
		postCb.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				provider.get().setBooleanValue("KEY_BOOLEAN_POST_TIME", e.getStateChange() == ItemEvent.SELECTED);
			}
		});
		
		postTf = new JTextField("0.01");
		postTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		postTf.setHorizontalAlignment(SwingConstants.RIGHT);
		postTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showKeyboardDoubleInput(provider.get(), postTf, "KEY_DOUBLE_POST_TIME");
			}
		});
		setSize(postTf, 80, 32);
		
		JLabel postLb = new JLabel(" seconds");
		
		// The rows from the top are: instruction, output block with the test button pushed right
		// by glue, input row, pre-wait row and post-wait row, separated by 30 or 10 pixel struts.
		// Each row is its own horizontal box so the outer vertical box can left-align it.
		Component[] components = {
				createHorizontalBox(new Component[] { instraction, Box.createHorizontalGlue() }),
				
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
						createVerticalBox(new Component[] {Box.createVerticalGlue(), testBt, Box.createVerticalGlue()})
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
		};
		
		return createVerticalBox(components);
	}
	/**
	 * Builds a strip fixed at 710 by 60 pixels that holds only the two warning rows, centred
	 * vertically by glue. No code in this class makes them visible.
	 */
	private JPanel createSouthPanel(final ContributionProvider<DeltoProgramGPIONodeContribution> provider) {
		JPanel south = new JPanel(new BorderLayout());
		south.setPreferredSize(new Dimension(710, 60));
		south.setMaximumSize(new Dimension(710, 60));
		south.setMinimumSize(new Dimension(710, 60));
		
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

		Box infoBox = Box.createVerticalBox();
		infoBox.add(Box.createVerticalGlue());
		infoBox.add(warningBox);
		infoBox.add(warningBox2);
		infoBox.add(Box.createVerticalGlue());
        
		south.add(infoBox, BorderLayout.CENTER);
		
		return south;
	}

	/**
	 * Only north and south are filled, so the BorderLayout centre stays empty and the controls
	 * keep their preferred height at the top.
	 */
	public void buildUI(JPanel panel, final ContributionProvider<DeltoProgramGPIONodeContribution> provider) {
		panel.setLayout(new BorderLayout());
		
        panel.add(createNorthBox(provider), BorderLayout.NORTH);
        panel.add(createSouthPanel(provider), BorderLayout.SOUTH);
	}
	
	/**
	 * Setting preferred, minimum and maximum to the same size stops the box layouts from
	 * stretching the control.
	 */
	private void setSize(Component c, int width, int height) {
		c.setPreferredSize(new Dimension(width, height));
		c.setMaximumSize(new Dimension(width, height));
		c.setMinimumSize(new Dimension(width, height));
	}
	
	/**
	 * Opens a keypad for positive doubles, prefilled with the field's parsed text when the field
	 * is not empty.
	 */
	private void showKeyboardDoubleInput(final DeltoProgramGPIONodeContribution contribution, final JTextField input, final String key) {
		KeyboardNumberInput<Double> keyboard = contribution.keyboardInputFactory.createPositiveDoubleKeypadInput();
		String tmp = input.getText();
		if (!tmp.isEmpty()) {
			keyboard.setInitialValue(Double.parseDouble(tmp));
		}
		
		// On OK three writes happen in order: the field text, the double under key, then the
		// boolean under the derived key. For KEY_DOUBLE_POST_TIME the derived key is
		// KEY_BOOLEAN_POST_TIME, the same flag postCb writes, though the checkbox widget itself is
		// not ticked here.
		keyboard.show(input, new KeyboardInputCallback<Double>() {
	    	@Override
	    	public void onOk(Double value) {
	    		// Writing the text here keeps the field showing the value just accepted, with the
	    		// formatting of Double.toString.
	    		input.setText(value.toString());
	    		contribution.setDoubleValue(key, value);
	    		// Entering a time also enables the matching checkbox setting
	    		contribution.setBooleanValue(key.replace("DOUBLE", "BOOLEAN"), true);
			}
		});
	}
}
