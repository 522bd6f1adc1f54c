/*
 * Builds the Swing screen for the wait node. Three radio buttons and a combo box choose the wait
 * type, two checkbox-and-field rows set optional pre and post sleeps, and a south panel holds two
 * warnings. The widgets are public fields because the contribution writes model state back into
 * them in updatePreview; this view only forwards user actions to the contribution fetched from the
 * provider when each event fires. Radio buttons and the combo box encode the type as 0, 1, or
 * combo index plus 2, and the time fields are edited through a positive-double keypad rather than
 * typing.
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
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DeltoProgramWaitNodeView implements SwingProgramNodeView<DeltoProgramWaitNodeContribution> {

		final ImageIcon icon_warning = new ImageIcon(getClass().getResource("/icons/warning.png"));
		/**
		 * Order matters: index 0/1/2 becomes type 2/3/4, and the contribution selects the combo
		 * box by this index.
		 */
		final String[] status = {"STOP", "RUN", "COMPLETE"};

		/**
		 * Reset to false by the contribution when the view opens or closes.
		 */
		public boolean isOn = false;
	
		public JRadioButton rb1, rb2, rb3;
		public JComboBox blendComboBox;
		public JCheckBox preCb, postCb;
		public JTextField preTf, postTf;
		public Box warningBox, warningBox2;

		private LocalizationHelper helper;
		public int itemCount = 0;
	
		public DeltoProgramWaitNodeView() {
			helper = new LocalizationHelper(Locale.getDefault());
		}
	
		/**
		 * Adds the components left to right in array order.
		 */
		private Box createHorizontalBox(Component[] components) {
			Box newBox = Box.createHorizontalBox();
			for (Component component : components) {
				newBox.add(component);
			}
			return newBox;
		}
	
		private Box createVerticalBox(Component[] components) {
			Box newBox = Box.createVerticalBox();
			newBox.setAlignmentY(Component.TOP_ALIGNMENT);

			for (Component component : components) {
				// A vertical BoxLayout lines children up by their alignmentX, so each JComponent
				// child is set to left alignment to keep the rows flush left.
				if (component instanceof JComponent) {
					((JComponent) component).setAlignmentX(Component.LEFT_ALIGNMENT);
				}
				newBox.add(component);
			}
			return newBox;
		}
	
		private Component createNorthBox(final ContributionProvider<DeltoProgramWaitNodeContribution> provider) {

			final JLabel label = new JLabel("Select the gripper state condition that will trigger the program's next action.");

			// Row 2
			rb1 = new JRadioButton("Wait until the joint stops moving");
			rb1.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
					// The contribution is fetched from the provider at event time rather than held
					// by the view.
					provider.get().setIntegerValue("KEY_INTEGER_TYPE", 0);
                }
            });

			// Row 3
			rb2 = new JRadioButton("Wait until the joint reaches the target value");
			rb2.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
					provider.get().setIntegerValue("KEY_INTEGER_TYPE", 1);
                }
            });

			// Row 4
			rb3 = new JRadioButton("Wait until the gripper's Blend function becomes ");
			rb3.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
					// rb3 stores whichever blend state the combo box shows; for example, combo
					// index 1 (RUN) gives type 3.
					provider.get().setIntegerValue("KEY_INTEGER_TYPE", blendComboBox.getSelectedIndex()+2);
                }
            });


			ButtonGroup bg = new ButtonGroup();
			bg.add(rb1);
			bg.add(rb2);
			bg.add(rb3);

			blendComboBox = new JComboBox(status);
			blendComboBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent event) {
					// Only SELECTED events write, so the DESELECTED half of a change does not
					// write a second time. Picking a state while rb1 or rb2 is checked still
					// stores a blend type, and the preview then selects rb3.
					if (event.getStateChange() == ItemEvent.SELECTED) {
						provider.get().setIntegerValue("KEY_INTEGER_TYPE", blendComboBox.getSelectedIndex()+2);
					}
				}
			});
			setSize(blendComboBox, 160, 32);
			

			// Row 5
			preCb = new JCheckBox("Wait time before node start is ");
			preCb.setFocusPainted(false);
			preCb.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// Fires both on user clicks and when updatePreview calls setSelected;
					// setBooleanValue ignores values that have not changed.
					provider.get().setBooleanValue("KEY_BOOLEAN_PRE_TIME", e.getStateChange() == ItemEvent.SELECTED);
				}
			});

            // The initial 0.01 is overwritten by updatePreview, which shows the stored value (0.0
            // if unset) as soon as the view opens.
            preTf = new JTextField("0.01");
			preTf.setBorder(BorderFactory.createCompoundBorder( BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0,4,0,4)));
            preTf.setHorizontalAlignment(SwingConstants.RIGHT);
			setSize(preTf, 80, 32);
            // Editing goes through the keypad, opened on mouse press.
            preTf.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
					showKeyboardDoubleInput(provider.get(), preTf, "KEY_DOUBLE_PRE_TIME");
                }
            });
			JLabel preLb = new JLabel(" seconds");

			// Row 6
			postCb = new JCheckBox("Wait time after node completion is ");
			postCb.setFocusPainted(false);
			postCb.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					provider.get().setBooleanValue("KEY_BOOLEAN_POST_TIME", e.getStateChange() == ItemEvent.SELECTED);
				}
			});

            postTf = new JTextField("0.01");
			postTf.setBorder(BorderFactory.createCompoundBorder( BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0,4,0,4)));
            postTf.setHorizontalAlignment(SwingConstants.RIGHT);
            postTf.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
					showKeyboardDoubleInput(provider.get(), postTf, "KEY_DOUBLE_POST_TIME");
                }
            });
			setSize(postTf, 80, 32);
			JLabel postLb = new JLabel(" seconds");
	

			return createVerticalBox(new Component[] { 
				// 1st Row
				createHorizontalBox(new Component[] { label, Box.createHorizontalGlue() }),
				Box.createVerticalStrut(30),
				// 2nd Row
				createHorizontalBox(new Component[] { rb1, Box.createHorizontalGlue() }),
				Box.createVerticalStrut(10),
				// 3rd Row
				createHorizontalBox(new Component[] { rb2, Box.createHorizontalGlue() }),
				Box.createVerticalStrut(10),
				// 4th Row
				createHorizontalBox(new Component[] { rb3, blendComboBox, Box.createHorizontalGlue() }),		
				Box.createVerticalStrut(30),
				// 5th Row
				createHorizontalBox(new Component[] { Box.createHorizontalStrut(10), preCb, preTf, preLb, Box.createHorizontalGlue() }),
				Box.createVerticalStrut(10),
				// 6th Row
				createHorizontalBox(new Component[] { Box.createHorizontalStrut(10), postCb, postTf, postLb, Box.createHorizontalGlue() }),

				Box.createVerticalStrut(30),
			});
		}

		private JPanel createSouthPanel(final ContributionProvider<DeltoProgramWaitNodeContribution> provider) {
			JPanel newPanel = new JPanel(new BorderLayout());

			// The panel is pinned to 710 x 60 so the warning area keeps its size whichever warning
			// is visible.
			newPanel.setPreferredSize(new Dimension(710, 60));
			newPanel.setMaximumSize(new Dimension(710, 60));
			newPanel.setMinimumSize(new Dimension(710, 60));

			/* No Gripper Info */
			warningBox = Box.createHorizontalBox();
			warningBox.add(new JLabel(icon_warning));
			warningBox.add(Box.createHorizontalStrut(10));
			// Warning texts come from the localization helper by key, using the default locale.
			warningBox.add(new JLabel(helper.getText("ToolbarWarning")));
			warningBox.setVisible(false);

			/* No Control Mode Info */
			warningBox2 = Box.createHorizontalBox();
			warningBox2.add(new JLabel(icon_warning));
			warningBox2.add(Box.createHorizontalStrut(10));
			warningBox2.add(new JLabel(helper.getText("WARNING_TEACH_MODE")));
			warningBox2.setVisible(false);

			Box infoBox = Box.createVerticalBox();
			infoBox.add(Box.createVerticalGlue());
			/* No Gripper Info */
			infoBox.add(warningBox);
			/* No Control Mode Info */
			infoBox.add(warningBox2);
			infoBox.add(Box.createVerticalGlue());

			newPanel.add(infoBox, BorderLayout.CENTER);

			return newPanel;
		}
	
		@Override
		public void buildUI(JPanel panel, final ContributionProvider<DeltoProgramWaitNodeContribution> provider) {
			// The controls go in NORTH and the warnings in SOUTH, leaving CENTER empty.
			panel.setLayout(new BorderLayout());	//border layout: east, west, north, south, center
	
			panel.add(createNorthBox(provider), BorderLayout.NORTH);
			panel.add(createSouthPanel(provider), BorderLayout.SOUTH);
		}
		/**
		 * Pins preferred, maximum and minimum to one size, so BoxLayout neither stretches nor
		 * shrinks the component.
		 */
		private void setSize(Component comp, int width, int hight){
			comp.setPreferredSize(new Dimension(width, hight));
			comp.setMaximumSize(new Dimension(width, hight));
			comp.setMinimumSize(new Dimension(width, hight));
		}

    	private void showKeyboardDoubleInput(final DeltoProgramWaitNodeContribution contribution, final JTextField input, final String key) {
			KeyboardNumberInput<Double> keyboard;
			keyboard = contribution.keyboardInputFactory.createPositiveDoubleKeypadInput();
			String tmp = input.getText();
			// The keypad is seeded with the field's current text; an empty field leaves it
			// unseeded.
			if(!tmp.isEmpty()){
				keyboard.setInitialValue((Double)Double.parseDouble(tmp));
			}
			keyboard.show(input, new KeyboardInputCallback<Double>() {
				@Override
				public void onOk(Double value) {
					// The field shows the keypad value at once, before the model write; the next
					// updatePreview rewrites it from the model.
					input.setText(value.toString());
					contribution.setDoubleValue(key, value.doubleValue());
					// Entering a time also turns its checkbox on, by mapping the key name, for
					// example KEY_DOUBLE_PRE_TIME to KEY_BOOLEAN_PRE_TIME. The resulting preview
					// then checks the box.
					contribution.setBooleanValue(key.replace("DOUBLE", "BOOLEAN"), true);
				}
			});
		}

}
