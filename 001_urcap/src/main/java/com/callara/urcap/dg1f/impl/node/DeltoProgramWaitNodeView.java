/*
 * Builds the Swing panel for the wait node and routes user input into the contribution obtained
 * from the provider. The upper area holds three radio buttons with a blend-state combo box, and
 * two delay rows each with a check box and a keypad-driven text field; the lower panel holds two
 * warning rows. Every listener calls a setter on provider.get(), while the contribution's refresh
 * timer pushes model values back into the public widgets and toggles the warnings. Those fields
 * are therefore shared with the contribution and exist only after buildUI has run.
 */
package com.callara.urcap.dg1f.impl.node;

import com.callara.urcap.dg1f.impl.LocalizationHelper;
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
	 * Order matters: entries 0, 1 and 2 become wait types 2, 3 and 4 in the contribution.
	 */
	final String status[] = {"STOP","RUN","COMPLETE"};

	/**
	 * Set to false by the contribution when its view opens and when it closes.
	 */
	public boolean isOn = false;
	
	public JRadioButton rb1, rb2, rb3;
	public JComboBox blendComboBox;
	public JCheckBox preCb, postCb;
	public JTextField preTf, postTf;
	
	public Box warningBox,warningBox2;
	
	private LocalizationHelper helper;
	public int itemCount = 0;
	
	public DeltoProgramWaitNodeView() {
		this.helper = new LocalizationHelper(Locale.getDefault());
	}

	private Box createHorizontalBox(Component[] cs) {
		Box result = Box.createHorizontalBox();
		for (Component c : cs) {
			result.add(c);
		}
		return result;
	}
	
	private Box createVerticalBox(Component[] cs) {
		Box result = Box.createVerticalBox();

        // BoxLayout lines children up by their alignment values, so forcing alignmentX to 0 on
        // each JComponent keeps every row flush left.
        result.setAlignmentY(0.f);
        for (Component c : cs) {
        	if(c instanceof JComponent)
        		((JComponent) c).setAlignmentX(0.f);

        	result.add(c);
        }
		return result;
	}

	private Component createNorthBox(ContributionProvider<DeltoProgramWaitNodeContribution> provider) {
		final JLabel label = new JLabel("Select the gripper state condition that will trigger the program's next action.");
		rb1 = new JRadioButton("Wait until the joint stops moving");
		// Action listeners fire on user clicks but not on setSelected, so the contribution's
		// periodic refresh never writes back through the radio buttons.
		rb1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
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
				// Stores the combo's current entry plus 2, so choosing rb3 while RUN is shown
				// stores 3.
				provider.get().setIntegerValue("KEY_INTEGER_TYPE", blendComboBox.getSelectedIndex()+2);
			}
		});

		ButtonGroup bg = new ButtonGroup();
		bg.add(rb1);
		bg.add(rb2);
		bg.add(rb3);

		blendComboBox = new JComboBox(status);
		blendComboBox.addItemListener(new ItemListener() {
			@Override
            public void itemStateChanged(ItemEvent itemEvent) {
				// The combo also fires DESELECTED for the old entry; acting only on SELECTED
				// writes the type once per change.
				if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                    int index = blendComboBox.getSelectedIndex();
					// Runs even when rb3 is not selected; the next refresh then selects rb3
					// because the stored type is 2 to 4.
					provider.get().setIntegerValue("KEY_INTEGER_TYPE", blendComboBox.getSelectedIndex()+2);
				}
			}
		});
		setSize(blendComboBox, 160, 32);
		preCb = new JCheckBox("Wait time before node start is ");
		preCb.setFocusPainted(false);
		preCb.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Fires on both check and uncheck, storing true or false, including when the
				// refresh changes the box.
				provider.get().setBooleanValue("KEY_BOOLEAN_PRE_TIME",e.getStateChange() == ItemEvent.SELECTED);
			}
		});

		// This text is replaced with the stored delay at the contribution's first refresh after
		// the view opens.
		preTf = new JTextField("0.01");
		preTf.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.GRAY),
                BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		preTf.setHorizontalAlignment(JTextField.RIGHT);
		setSize(preTf, 80, 32);
		// A press opens the numeric keypad; the key names the model entry the chosen value is
		// saved under.
		preTf.addMouseListener(new MouseAdapter() {
		    @Override
		    public void mousePressed(MouseEvent e) {
		        showKeyboardDoubleInput(provider.get(), preTf, "KEY_DOUBLE_PRE_TIME");
		    }
		});
		final JLabel preLb = new JLabel(" seconds");
		
		postCb = new JCheckBox("Wait time after node completion is ");
		postCb.setFocusPainted(false);
		postCb.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				provider.get().setBooleanValue("KEY_BOOLEAN_POST_TIME",e.getStateChange() == ItemEvent.SELECTED);
			}
		});
		
		postTf = new JTextField("0.01");
		postTf.setBorder(BorderFactory.createCompoundBorder(
		        BorderFactory.createLineBorder(Color.GRAY),
		        BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		postTf.setHorizontalAlignment(JTextField.RIGHT);
		postTf.addMouseListener(new MouseAdapter() {
		    @Override
		    public void mousePressed(MouseEvent e) {
		        showKeyboardDoubleInput(provider.get(), postTf, "KEY_DOUBLE_POST_TIME");
		    }
		});
		setSize(postTf, 80, 32);
		final JLabel postLb = new JLabel(" seconds");

		// Glue at the end of each row pushes its widgets left; the struts set fixed vertical gaps
		// and the indent of the delay rows.
		return createVerticalBox(new Component[] {
				createHorizontalBox(new Component[] { label, Box.createHorizontalGlue()}),
				Box.createVerticalStrut(30),
				createHorizontalBox(new Component[] { rb1, Box.createHorizontalGlue()}),
				Box.createVerticalStrut(10),
				createHorizontalBox(new Component[] { rb2, Box.createHorizontalGlue()}),
				Box.createVerticalStrut(10),
				createHorizontalBox(new Component[] { rb3, blendComboBox, Box.createHorizontalGlue()}),
				Box.createVerticalStrut(30),
				createHorizontalBox(new Component[] { Box.createHorizontalStrut(10),preCb, preTf, preLb, Box.createHorizontalGlue()}),
				Box.createVerticalStrut(10),
				createHorizontalBox(new Component[] { Box.createHorizontalStrut(10),postCb, postTf, postLb, Box.createHorizontalGlue()}),
				Box.createVerticalStrut(30)
		});
	}

	private JPanel createSouthPanel(ContributionProvider<DeltoProgramWaitNodeContribution> provider) {
		final JPanel panel = new JPanel(new BorderLayout());

		// BorderLayout gives the south region its preferred height, here 60.
		panel.setPreferredSize(new Dimension(710, 60));
		panel.setMaximumSize(new Dimension(710, 60));
		panel.setMinimumSize(new Dimension(710, 60));

		warningBox = Box.createHorizontalBox();
		warningBox.add(new JLabel(icon_warning));
		warningBox.add(Box.createHorizontalStrut(10));
		warningBox.add(new JLabel(helper.getText("ToolbarWarning")));
		// Both warnings start hidden; the contribution's updatePreview decides which to show.
		warningBox.setVisible(false);
		
		warningBox2 = Box.createHorizontalBox();
		warningBox2.add(new JLabel(icon_warning));
		warningBox2.add(Box.createHorizontalStrut(10));
		warningBox2.add(new JLabel(helper.getText("WARNING_TEACH_MODE")));
		warningBox2.setVisible(false);

		Box infoBox = Box.createVerticalBox();
		// Glue above and below centres the warning rows vertically.
		infoBox.add(Box.createVerticalGlue());
		infoBox.add(warningBox);
		infoBox.add(warningBox2);
		infoBox.add(Box.createVerticalGlue());

		panel.add(infoBox,BorderLayout.CENTER);

		return panel;
	}
	
	@Override
	public void buildUI(JPanel panel, ContributionProvider<DeltoProgramWaitNodeContribution> provider) {
		panel.setLayout(new BorderLayout());

		panel.add(createNorthBox(provider), BorderLayout.NORTH);
		panel.add(createSouthPanel(provider), BorderLayout.SOUTH);
	}

	/**
	 * BoxLayout honours maximum size, so fixing all three stops the widget from stretching across
	 * its row.
	 */
	private void setSize(Component c, int width, int height) {
        c.setPreferredSize(new Dimension(width, height));
        c.setMaximumSize(new Dimension(width, height));
        c.setMinimumSize(new Dimension(width, height));
	}
	
	private void showKeyboardDoubleInput(final DeltoProgramWaitNodeContribution contribution, final JTextField input, final String key) {
        // The keypad accepts positive doubles only.
        KeyboardNumberInput<Double> keyboard = contribution.keyboardInputFactory.createPositiveDoubleKeypadInput();
        String tmp = input.getText();
        // An empty field opens the keypad with no initial value; otherwise the current text is
        // parsed to seed it.
        if (!tmp.isEmpty()) {
            Double d = Double.parseDouble(tmp);
            keyboard.setInitialValue(d);
        }
        keyboard.show(input, new KeyboardInputCallback<Double>() {
            @Override
            public void onOk(Double value) {
                input.setText(value.toString());
                contribution.setDoubleValue(key, value);
                // Entering a delay also enables it: KEY_DOUBLE_PRE_TIME becomes
                // KEY_BOOLEAN_PRE_TIME, so the matching check box turns on at the next refresh.
                contribution.setBooleanValue(key.replace("DOUBLE", "BOOLEAN"), true);
            }
        });
	}
}
