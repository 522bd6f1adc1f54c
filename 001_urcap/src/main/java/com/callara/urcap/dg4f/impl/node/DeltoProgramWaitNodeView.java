/*
 * Builds the Swing panel for the gripper wait node. Three radio buttons and a blend-state combo
 * choose the wait type, two checkbox-and-field rows set optional waits before and after the node,
 * and a south strip holds two warning rows. buildUI creates each component and stores it in a
 * public field, and the contribution's updatePreview later reads and sets those fields, so buildUI
 * has to run before any refresh. The listeners do not write the model; they pass each user action
 * to the contribution's setters, which record undo steps and refresh the view.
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
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class DeltoProgramWaitNodeView implements SwingProgramNodeView<DeltoProgramWaitNodeContribution> {
	
	final ImageIcon icon_warning = new ImageIcon(getClass().getResource("/icons/warning.png"));
	
	/**
	 * The order matters: combo index i is stored as type i + 2, which the contribution maps to the
	 * expected register value i. COMPLETE at index 2 therefore becomes type 4, a wait for register
	 * 5 to read 2.
	 */
	final String[] status = {"STOP", "RUN", "COMPLETE"};
	
	public boolean isOn = false;

	public JRadioButton rb1;
	public JRadioButton rb2;
	public JRadioButton rb3;
	public JComboBox blendComboBox;

	public JCheckBox preCb;
	public JTextField preTf;
	public JCheckBox postCb;
	public JTextField postTf;

	public Box warningBox;
	public Box warningBox2;
	private LocalizationHelper helper;


	
	public int itemCount = 0;

	public DeltoProgramWaitNodeView() {
		helper = new LocalizationHelper(Locale.getDefault());

	}

	private Box createHorizontalBox(Component[] components) {

		Box box = Box.createHorizontalBox();

		for (Component component : components) {

			box.add(component);

		}

		return box;

	}

	private Box createVerticalBox(Component[] components) {

		Box box = Box.createVerticalBox();

		box.setAlignmentY(Component.TOP_ALIGNMENT);

		for (Component component : components) {

			// Setting left alignment on each child makes BoxLayout line the rows up on the left
			// edge instead of centring the narrower ones.
			if (component instanceof JComponent)
				((JComponent) component).setAlignmentX(Component.LEFT_ALIGNMENT);

			box.add(component);

		}

		return box;

	}
	
	private Component createNorthBox(final ContributionProvider<DeltoProgramWaitNodeContribution> provider) {

		final JLabel label = new JLabel("Select the gripper state condition that will trigger the program's next action.");
		
		rb1 = new JRadioButton("Wait until the joint stops moving");

		rb1.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// The contribution is fetched through provider.get() when the event fires, not
				// stored at build time.
				provider.get().setIntegerValue("KEY_INTEGER_TYPE", 0);
			}

		});

		rb2 = new JRadioButton("Wait until the joint reaches the target value");

		rb2.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				provider.get().setIntegerValue("KEY_INTEGER_TYPE", 1);
			}

		});

		rb3 = new JRadioButton("Wait until the gripper's Blend function becomes ");

		rb3.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// This button reuses the combo's current index, so the stored type is 2, 3 or 4,
				// depending on the state already shown.
				provider.get().setIntegerValue("KEY_INTEGER_TYPE", blendComboBox.getSelectedIndex() + 2);

			}
		});

		ButtonGroup bg = new ButtonGroup();

		bg.add(rb1);
		bg.add(rb2);
		bg.add(rb3);
		
		blendComboBox = new JComboBox(status);

		blendComboBox.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent itemEvent) {
				// Changing the selection also fires DESELECTED for the old item, so filtering on
				// SELECTED stores the type once. Picking a state stores a blend type even if
				// another button was chosen, and the next refresh then selects rb3.
				if (itemEvent.getStateChange() == ItemEvent.SELECTED) {

					// Blend states map to types 2..4
					provider.get().setIntegerValue("KEY_INTEGER_TYPE", blendComboBox.getSelectedIndex() + 2);

				}
			}
		});

		setSize(blendComboBox, 160, 32);

		preCb = new JCheckBox("Wait time before node start is ");
		
		preCb.setFocusPainted(false);

		preCb.addItemListener(new java.awt.event.ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Both checking and unchecking reach the model, as true or false.
				provider.get().setBooleanValue("KEY_BOOLEAN_PRE_TIME", e.getStateChange() == ItemEvent.SELECTED);

			}
		});
		
		// The text 0.01 shows only until updatePreview overwrites it with the stored time, which
		// defaults to 0.0.
		preTf = new JTextField("0.01");

		preTf.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.GRAY),
                BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		
		preTf.setHorizontalAlignment(JTextField.RIGHT);

		setSize(preTf, 80, 32);

		// Pressing the field opens the robot keypad; only the keypad result reaches the model.
		preTf.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {

				showKeyboardDoubleInput(provider.get(), preTf, "KEY_DOUBLE_PRE_TIME");

				
			}
		});
		

		

		JLabel preLb = new JLabel(" seconds");
		
		postCb = new JCheckBox("Wait time after node completion is ");

		postCb.setFocusPainted(false);

		postCb.addItemListener(new java.awt.event.ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				provider.get().setBooleanValue("KEY_BOOLEAN_POST_TIME", e.getStateChange() == ItemEvent.SELECTED);

			}
		});

		postTf = new JTextField("0.01");
		
		postTf.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.GRAY),
                BorderFactory.createEmptyBorder(0, 4, 0, 4)));

		postTf.setHorizontalAlignment(JTextField.RIGHT);

		
		postTf.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				showKeyboardDoubleInput(provider.get(), postTf, "KEY_DOUBLE_POST_TIME");
			}
		});

		setSize(postTf, 80, 32);
		
		JLabel postLb = new JLabel(" seconds");

		
		return createVerticalBox(new Component[] {

				createHorizontalBox(new Component[] {label, Box.createHorizontalGlue() }),
				Box.createVerticalStrut(30),
				createHorizontalBox(new Component[] { rb1, Box.createHorizontalGlue() }),
				Box.createVerticalStrut(10),
				createHorizontalBox(new Component[] { rb2, Box.createHorizontalGlue() }),
				Box.createVerticalStrut(10),
				createHorizontalBox(new Component[] { rb3, blendComboBox, Box.createHorizontalGlue() }),
				Box.createVerticalStrut(30),
				createHorizontalBox(new Component[] { Box.createHorizontalStrut(10), preCb, preTf, preLb, Box.createHorizontalGlue() }),
				Box.createVerticalStrut(10),
				createHorizontalBox(new Component[] { Box.createHorizontalStrut(10), postCb, postTf, postLb, Box.createHorizontalGlue() }),
				Box.createVerticalStrut(30),
		});

	}
	
	private JPanel createSouthPanel(ContributionProvider<DeltoProgramWaitNodeContribution> provider) {

		JPanel panel = new JPanel(new BorderLayout());

		// Preferred, maximum and minimum sizes are all 710 by 60, so the warning strip keeps a
		// fixed height in the south of the border layout.
		panel.setPreferredSize(new Dimension(710, 60));
		panel.setMaximumSize(new Dimension(710, 60));
		panel.setMinimumSize(new Dimension(710, 60));

		warningBox = Box.createHorizontalBox();
		warningBox.add(new JLabel(icon_warning));
		warningBox.add(Box.createHorizontalStrut(10));
		warningBox.add(new JLabel(helper.getText("ToolbarWarning")));
		// Both warning rows start hidden. updatePreview shows the first when the installation is
		// undefined, and the second when the installation is in teach mode or off system control.
		warningBox.setVisible(false);
		
		warningBox2 = Box.createHorizontalBox();
		warningBox2.add(new JLabel(icon_warning));
		warningBox2.add(Box.createHorizontalStrut(10));
		warningBox2.add(new JLabel(helper.getText("WARNING_TEACH_MODE")));
		warningBox2.setVisible(false);
		
		Box infoBox = Box.createVerticalBox();
		// Glue above and below centres the visible warnings vertically in the 60-pixel strip.
		infoBox.add(Box.createVerticalGlue());
		infoBox.add(warningBox);
		infoBox.add(warningBox2);
		infoBox.add(Box.createVerticalGlue());
		panel.add(infoBox, BorderLayout.CENTER);

		return panel;
	}


	
	@Override
	public void buildUI(JPanel panel, ContributionProvider<DeltoProgramWaitNodeContribution> provider) {

		panel.setLayout(new BorderLayout());
		panel.add(createNorthBox(provider), BorderLayout.NORTH);
		panel.add(createSouthPanel(provider), BorderLayout.SOUTH);

	}
	
	/**
	 * Pinning preferred, minimum and maximum size stops the box layouts from stretching or
	 * shrinking the component.
	 */
	private void setSize(Component component, int width, int height) {
		component.setPreferredSize(new Dimension(width, height));
		component.setMaximumSize(new Dimension(width, height));
		component.setMinimumSize(new Dimension(width, height));
	}
	
	private void showKeyboardDoubleInput(final DeltoProgramWaitNodeContribution contribution, final JTextField input, final String key){
		
		// This keypad accepts positive doubles. It opens on the field's current number, and an
		// empty field simply gets no initial value.
		KeyboardNumberInput<Double> keyboard = contribution.keyboardInputFactory.createPositiveDoubleKeypadInput();
		
		String tmp = input.getText();

		if (!tmp.isEmpty())
			keyboard.setInitialValue(Double.parseDouble(tmp));

		keyboard.show(input, new KeyboardInputCallback<Double>(){

			@Override
			public void onOk(Double value) {

				// The field is updated directly so it shows the entry at once, and setDoubleValue
				// records it and refreshes. The boolean key is derived by name, so
				// KEY_DOUBLE_PRE_TIME becomes KEY_BOOLEAN_PRE_TIME.
				input.setText(value.toString());
				contribution.setDoubleValue(key, value);
				// Entering a time also enables the matching checkbox
				contribution.setBooleanValue(key.replace("DOUBLE", "BOOLEAN"), true);

			}

		});
	}

}
