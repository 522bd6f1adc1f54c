/*
 * Swing view for the GPIO program node. buildUI lays out a form with an output/input mode choice,
 * three output checkboxes, a test button, a LOW/HIGH choice for the input and optional pre and
 * post wait times, plus a bottom strip holding two warnings. The widgets are public fields because
 * the contribution's updatePreview writes their state from the data model once a second. Each
 * listener forwards a user change to the contribution obtained from the provider at event time,
 * which stores it in the model. The time fields open a numeric keypad instead of taking typed
 * text.
 */
package com.callara.urcap.dg2f.impl.node;

import com.callara.urcap.dg2f.impl.LocalizationHelper;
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
	 * Loaded from the classpath root and shared by both warning boxes.
	 */
	final ImageIcon icon_warning =
			new ImageIcon(this.getClass().getResource("/icons/warning.png"));
	final String[] status = {"STOP","RUN","COMPLETE"};

    /**
     * Public so the contribution can set them; they stay null until buildUI has run.
     */
    public JRadioButton outputRb;
    public JRadioButton inputRb;
    public JCheckBox outputCb1;
    public JCheckBox outputCb2;
    public JCheckBox outputCb3;
    public JButton testBt;
    public JComboBox inputComboBox;
    public JCheckBox preCb;
    public JTextField preTf;
    public JCheckBox postCb;
    public JTextField postTf;
    public Box warningBox;
    public Box warningBox2;
    private LocalizationHelper helper;
    public int itemCount = 0;
    
	public DeltoProgramGPIONodeView() {
    	this.helper = new LocalizationHelper(Locale.getDefault());
	}

	/**
	 * Adds the components left to right in the given order.
	 */
	private Box createHorizontalBox(Component[] comp) {
		Box hBox = Box.createHorizontalBox();
		for (Component c : comp) {
			hBox.add(c);
		}
		return hBox;
	}

	/**
	 * Left-aligns every JComponent child, since a vertical box lines children up by their X
	 * alignment and mixed values would offset the rows.
	 */
	private Box createVerticalBox(Component[] comp) {
		Box vBox = Box.createVerticalBox();
		vBox.setAlignmentY(Component.TOP_ALIGNMENT);
		for (Component c : comp) {
			if (c instanceof JComponent) 
				((JComponent)c).setAlignmentX(Component.LEFT_ALIGNMENT);
			vBox.add(c);	
		}
		return vBox;
	}

	/**
	 * Builds all input widgets, wires their listeners and returns them stacked top to bottom: info
	 * text, the output row with the test button at the right, the input row, then the two
	 * wait-time rows.
	 */
	private Component createNorthBox(final ContributionProvider<DeltoProgramGPIONodeContribution> provider) {

		JLabel infoLb = new JLabel("<html>This node configures the GPIO operation of the gripper.<br>It allows you to set the value of a GPIO output or check the status of a GPIO input.</html>");

		// Output Section
		outputRb = new JRadioButton("Set GPIO Output");
		outputRb.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// provider.get() is called inside the listener, so the change goes to the
				// contribution current at click time.
				provider.get().setBooleanValue("KEY_BOOLEAN_TYPE", false);
			}
		});

		// Input Section
		inputRb = new JRadioButton("Wait for GPIO Input");
		inputRb.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				provider.get().setBooleanValue("KEY_BOOLEAN_TYPE", true);
			}
		});

		// The group keeps at most one of the two radio buttons selected, so choosing one clears
		// the other.
		ButtonGroup bg = new ButtonGroup();
		bg.add(outputRb);
		bg.add(inputRb);

		testBt = new JButton(helper.getText("TEST"));
		testBt.setFocusPainted(false);
		// setSize fixes all three sizes, so the box layout neither stretches nor shrinks the
		// button.
		setSize(testBt, 120 , 40);
		testBt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				provider.get().onClickTest();
			}
		});

		outputCb1 = new JCheckBox("Output 1");
		outputCb2 = new JCheckBox("Output 2");
		outputCb3 = new JCheckBox("Output 3");

		outputCb1.setFocusPainted(false);
		outputCb1.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Fires for both select and deselect, so the stored value follows the box in
				// either direction.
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


		// Index 0 is LOW and index 1 is HIGH; updatePreview relies on this order.
		String list[] = {"LOW", "HIGH"};
		inputComboBox = new JComboBox(list);
		setSize(inputComboBox, 80, 32);
		inputComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent itemEvent) {
				// A selection change fires DESELECTED for the old item and SELECTED for the new
				// one. Acting only on SELECTED stores one value per change.
				if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
					int index = inputComboBox.getSelectedIndex();
					provider.get().setBooleanValue("KEY_BOOLEAN_HIGH", index == 1);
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

		// Shows 0.01 only until the first refresh replaces it with the stored value.
		preTf = new JTextField( "0.01");
		preTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		preTf.setHorizontalAlignment(JTextField.RIGHT);
		setSize(preTf, 80, 32);
		// A mouse press opens the keypad for this field; its value is set there rather than by
		// typing.
		preTf.addMouseListener(new MouseAdapter() {
			@Override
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
		postTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		postTf.setHorizontalAlignment(JTextField.RIGHT);
		postTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showKeyboardDoubleInput(provider.get(), postTf,"KEY_DOUBLE_POST_TIME");
			}
		});
		// Same fixed size as the pre-time field.
		setSize(postTf, 80, 32);

		JLabel postLb = new JLabel(" seconds");

		return createVerticalBox(new Component[] {
				createHorizontalBox(new Component[] { infoLb,Box.createHorizontalGlue()	}),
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
						createVerticalBox(new Component[]{
								Box.createVerticalGlue(),
								testBt,
								Box.createVerticalGlue()
						}),
				}),

				Box.createVerticalStrut(10),
				createHorizontalBox(new Component[] { inputRb,  inputComboBox, Box.createHorizontalGlue() }),
				Box.createVerticalStrut(30),

				createHorizontalBox(new Component[] { Box.createHorizontalStrut(10), preCb, preTf, preLb,Box.createHorizontalGlue() }),
				Box.createVerticalStrut(10),

				createHorizontalBox(new Component[] { Box.createHorizontalStrut(10), postCb, postTf, postLb,	Box.createHorizontalGlue() }),
				Box.createVerticalStrut(30)
		});

	}

	/**
	 * A fixed 710 by 60 strip that holds the two warnings, centred vertically by glue. Both start
	 * hidden, and updatePreview decides which one is visible.
	 */
	private JPanel createSouthPanel(final ContributionProvider<DeltoProgramGPIONodeContribution> provider){
		JPanel panel = new JPanel(new BorderLayout());
		panel.setPreferredSize(new Dimension(710,60));
		panel.setMaximumSize(new Dimension(710,60));
		panel.setMinimumSize(new Dimension(710, 60));

		warningBox = Box.createHorizontalBox();
		warningBox.add(new JLabel(icon_warning));
		warningBox.add(Box.createHorizontalStrut(10));
		warningBox.add(new JLabel(helper.getText("ToolbarWarning")));
		warningBox.setVisible(false);
		
		warningBox2 =Box.createHorizontalBox();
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
	@Override
	public void buildUI(JPanel panel, final ContributionProvider<DeltoProgramGPIONodeContribution> provider) {

		panel.setLayout(new BorderLayout());

		panel.add(createNorthBox(provider), BorderLayout.NORTH);
		panel.add(createSouthPanel(provider),BorderLayout.SOUTH);

	}
	/**
	 * Sets preferred, maximum and minimum to the same size, which box layouts respect, so the
	 * component keeps w by h.
	 */
	private void setSize(Component cp,int w,int h){
		cp.setPreferredSize(new Dimension(w,h));
		cp.setMaximumSize(new Dimension(w,h));
		cp.setMinimumSize(new Dimension(w,h));
	}

	/**
	 * Opens a keypad that accepts only positive doubles, seeded with the field's current text. An
	 * empty field is skipped because Double.parseDouble rejects an empty string.
	 */
	private void showKeyboardDoubleInput(final DeltoProgramGPIONodeContribution contribution, final JTextField input,final String key){
		KeyboardNumberInput<Double> keyboard = contribution.keyboardInputFactory.createPositiveDoubleKeypadInput();
		String tmp = input.getText();
		if (tmp.isEmpty() == false)
			keyboard.setInitialValue(Double.parseDouble(tmp));

		keyboard.show(input,new KeyboardInputCallback<Double>() {
			@Override
			public void onOk(Double value) {
				// On OK the field, the stored double and the matching flag are updated. Replacing
				// DOUBLE with BOOLEAN maps KEY_DOUBLE_PRE_TIME to KEY_BOOLEAN_PRE_TIME, so
				// entering a time also ticks its checkbox, which can record two undo steps.
				input.setText(value.toString());
				contribution.setDoubleValue(key, value);
				contribution.setBooleanValue(key.replace("DOUBLE","BOOLEAN"), true);
			}
		});
	}

}
