/*
 * Builds the Swing editor for a wait program node: a choice of three wait conditions (joint stops,
 * joint reaches its target, or the Blend state picked from a combo box), optional delays before
 * and after the node, and a bottom strip with two warning rows that start hidden. Each control
 * writes straight into the contribution, fetched from the provider when the event fires, under
 * string keys. The view therefore keeps no copy of the model state. All three radio buttons and
 * the combo box share one integer condition key. Each delay uses a boolean key and a double key,
 * and the double is entered through the on-screen positive-number keypad. The public control
 * fields stay null until buildUI has run.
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
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class DeltoProgramWaitNodeView implements SwingProgramNodeView<DeltoProgramWaitNodeContribution> { 


  /*
    Images
   */
	final ImageIcon icon_warning = new ImageIcon(getClass().getResource("/icons/warning.png"));

  /**
   * Java Swing GUI.
   */
  final String[] status = { "STOP", "RUN", "COMPLETE" };
  public boolean isOn = false;

  public JRadioButton rb1;
  public JRadioButton rb2;
  public JRadioButton rb3;
  /**
   * Its items come from status, and the stored condition code is the selected index plus 2. STOP,
   * RUN and COMPLETE therefore map to 2, 3 and 4, and reordering status changes the stored codes.
   */
  public JComboBox blendComboBox;

  public JCheckBox preCb;
  public JTextField preTf;
  public JCheckBox postCb;
  public JTextField postTf;

  /**
   * Both warning rows are built hidden. They are public so code holding the view can toggle them:
   * warningBox shows the toolbar text and warningBox2 the teach-mode text.
   */
  public Box warningBox;
  public Box warningBox2;


  private LocalizationHelper helper;
  
  /**
   * Only the two warning texts are looked up through helper, using the JVM default locale read
   * here; every other label is a fixed English string.
   */
  public DeltoProgramWaitNodeView() {
    helper = new LocalizationHelper(Locale.getDefault());
  }
 
  /**
   * Horizontal Box UI.
   * @return
   */
  private Box createHorizontalBox(Component[] components) {
		Box box = Box.createHorizontalBox();
		for (Component component : components) {
			box.add(component);
		}
		return box;
	}

  /**
   * Vertical Box UI.
   * @param components
   * @return
   */
  private Box createVerticalBox(Component[] components) {
		Box box = Box.createVerticalBox();
		box.setAlignmentY(Box.TOP_ALIGNMENT);
		for (Component component : components) {
			// BoxLayout lines children up by their X alignment, so forcing LEFT on every
			// JComponent keeps all rows flush left; non-JComponent children keep their own
			// alignment.
			if (component instanceof JComponent) {
				((JComponent) component).setAlignmentX(Box.LEFT_ALIGNMENT);
			}
			box.add(component);
		}
		return box;
	}

  /**
   * North Box UI.
   * @param provider
   * @return
   */
  private Component createNorthBox(final ContributionProvider<DeltoProgramWaitNodeContribution> provider) {


      JLabel label = new JLabel("Select the gripper state condition that will trigger the program's next action.");

      rb1 = new JRadioButton("Wait until the joint stops moving");
      // Condition codes: rb1 stores 0, rb2 stores 1 and rb3 stores 2 to 4 depending on the combo,
      // so the integer key ranges from 0 to 4.
      rb1.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
              provider.get().setIntegerValue("KEY_INTEGER_TYPE", 0);
          }
      });

      rb2 = new JRadioButton("Wait until the joint reaches the target value");
      rb2.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
              provider.get().setIntegerValue("KEY_INTEGER_TYPE", 1);
          }
      });

      rb3 = new JRadioButton("Wait until the gripper's Blend function becomes ");
      rb3.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
			  // blendComboBox is still null when this listener is attached but is assigned below,
			  // before any click can happen. The field is read at click time, so the current combo
			  // index is used, e.g. RUN selected gives 1 + 2 = 3.
			  provider.get().setIntegerValue("KEY_INTEGER_TYPE", blendComboBox.getSelectedIndex() + 2);
          }
      });

      // Grouping makes the three buttons mutually exclusive, which matches the single integer key
      // they all write.
      ButtonGroup bg = new ButtonGroup();
      bg.add(rb1);
      bg.add(rb2);
      bg.add(rb3);

      blendComboBox = new JComboBox(status);
      blendComboBox.addItemListener(new ItemListener() {
          public void itemStateChanged(ItemEvent itemEvent) {

              int state = itemEvent.getStateChange();
              
              // An ItemListener fires for both the deselected and the newly selected item, so
              // filtering on SELECTED writes the key once per change. The code is written
              // whichever radio button is active, e.g. picking COMPLETE stores 4.
              if (state == ItemEvent.SELECTED) {
                  int index = blendComboBox.getSelectedIndex();
				  provider.get().setIntegerValue("KEY_INTEGER_TYPE", blendComboBox.getSelectedIndex()+2);
              }
          }
      });
      

      // A fixed 160 by 32 size keeps the combo from stretching across its row.
      setSize(blendComboBox,160,32);

      //-- PreWait
      preCb = new JCheckBox("Wait time before node start is ");
      preCb.setFocusPainted(false);
      preCb.addItemListener(new ItemListener() {
          @Override
          public void itemStateChanged(ItemEvent e) {
              // Checking stores true and unchecking stores false. The delay length is kept
              // separately under the matching double key.
              provider.get().setBooleanValue("KEY_BOOLEAN_PRE_TIME", e.getStateChange() == ItemEvent.SELECTED);
          }
      });

      // 0.01 is only the starting text; it reaches the model only after the keypad confirms a
      // value.
      preTf = new JTextField("0.01");
      preTf.setBorder(BorderFactory.createCompoundBorder(
              BorderFactory.createLineBorder(Color.GRAY),
              BorderFactory.createEmptyBorder(0, 4, 0, 4)
      ));
      preTf.setHorizontalAlignment(JTextField.RIGHT);
      setSize(preTf,80,32);
      // Pressing the field opens the keypad instead of taking typed text, and the contribution is
      // fetched fresh at press time.
      preTf.addMouseListener(new MouseAdapter() {
          @Override
          public void mousePressed(MouseEvent e) {
        	  showKeyboardDoubleInput(provider.get(), preTf, "KEY_DOUBLE_PRE_TIME");
          }
      });

      JLabel preLb = new JLabel(" seconds");

      //-- PostWait
      postCb = new JCheckBox("Wait time after node completion is ");
      postCb.setFocusPainted(false);
      postCb.addItemListener(new ItemListener() {
          @Override
          public void itemStateChanged(ItemEvent e) {
              provider.get().setBooleanValue("KEY_BOOLEAN_POST_TIME", e.getStateChange() == ItemEvent.SELECTED);
          }
      });

      postTf = new JTextField("0.01");
      postTf.setBorder(BorderFactory.createCompoundBorder(
              BorderFactory.createLineBorder(Color.GRAY),
              BorderFactory.createEmptyBorder(0, 4, 0, 4)
      ));
      postTf.setHorizontalAlignment(JTextField.RIGHT);
      postTf.addMouseListener(new MouseAdapter() {
          @Override
          public void mousePressed(MouseEvent e) {
        	  showKeyboardDoubleInput(provider.get(), postTf, "KEY_DOUBLE_POST_TIME");
          }
      });
      setSize(postTf,80,32);
      JLabel postLb = new JLabel(" seconds");

     // Each row is a horizontal box ending in glue, which pushes its content to the left. Struts
     // of 30 separate the groups and struts of 10 separate rows within a group.
     Component northContainer = createVerticalBox(new Component[] {
    		 createHorizontalBox(new Component[] { label, Box.createHorizontalGlue() }),
    		 Box.createVerticalStrut(30),
    		 createHorizontalBox(new Component[] { rb1, Box.createHorizontalGlue() }),
    		 Box.createVerticalStrut(10),
    		 createHorizontalBox(new Component[] { rb2, Box.createHorizontalGlue() }),
    		 Box.createVerticalStrut(10),
    		 createHorizontalBox(new Component[] { rb3, blendComboBox, Box.createHorizontalGlue() }),
    		 Box.createVerticalStrut(30),
    		 
    		 createHorizontalBox(new Component[] { Box.createHorizontalStrut(10), preCb, preTf, preLb,Box.createHorizontalGlue() }),
    		 Box.createVerticalStrut(10),
    		 createHorizontalBox(new Component[] { Box.createHorizontalStrut(10), postCb, postTf, postLb,Box.createHorizontalGlue() }),

    		 Box.createVerticalStrut(30) });
		return northContainer;
  }

  
  /**
   * Southの領域
   */
  private JPanel createSouthPanel(ContributionProvider<DeltoProgramWaitNodeContribution> provider) {
	    // Preferred, maximum and minimum are all 710 by 60. The strip keeps that size and reserves
	    // the space even while both warnings are hidden.
	    JPanel southContainer = new JPanel(new BorderLayout());
	    //South領域のサイズ
	    southContainer.setPreferredSize(new Dimension(710, 60));
	    southContainer.setMaximumSize(  new Dimension(710, 60));
	    southContainer.setMinimumSize(  new Dimension(710, 60));
	    
	    warningBox = Box.createHorizontalBox();
	    warningBox.add(new JLabel ( icon_warning ));
	    warningBox.add(Box.createHorizontalStrut(10));
		warningBox.add(new JLabel(helper.getText("ToolbarWarning")));
		warningBox.setVisible(false);
		
	    warningBox2 = Box.createHorizontalBox();
		warningBox2.add(new JLabel ( icon_warning ));
		warningBox2.add(Box.createHorizontalStrut(10));
		warningBox2.add(new JLabel( helper.getText("WARNING_TEACH_MODE") ));
	    warningBox2.setVisible(false);

	    Box infoBox = Box.createVerticalBox();
	    // Glue above and below centres whichever warning rows are visible within the 60-pixel
	    // height.
	    infoBox.add(Box.createVerticalGlue());
	    infoBox.add(warningBox);
	    infoBox.add(warningBox2);
	    infoBox.add(Box.createVerticalGlue());

	    southContainer.add(infoBox, BorderLayout.CENTER);
	    
	    return southContainer;
	}
  
  /**
   * GUI Build
   */
  @Override
  public void buildUI(JPanel panel, final ContributionProvider<DeltoProgramWaitNodeContribution> 
                                    provider) {
    // The controls go NORTH at their preferred height and the warning strip goes SOUTH; CENTER
    // stays empty.
    panel.setLayout(new BorderLayout());

    panel.add(createNorthBox(provider),       BorderLayout.NORTH);

    panel.add(createSouthPanel(provider),	BorderLayout.SOUTH);
  }

  /**
   * Adjust the size of UI component.
   * @param component
   * @param width
   * @param height
   */
  private void setSize(Component component,int width,int height) {
      // Setting all three sizes equal pins the component, since BoxLayout otherwise grows or
      // shrinks it between its minimum and maximum.
      component.setPreferredSize(new Dimension(width,height));
      component.setMaximumSize(new Dimension(width,height));
      component.setMinimumSize(new Dimension(width,height));
  }

  /**
   * ScreenKeyboard Handler for DoubleInput value.
   * Read from the text box and write into the DataModel (Variable) object.
   * @param input
   * @param key
   */
	private void showKeyboardDoubleInput(final DeltoProgramWaitNodeContribution contribution, final JTextField input, final String key) {
		// The positive-double keypad limits entry to positive numbers.
		KeyboardNumberInput<Double> keyboard = contribution.keyboardInputFactory.createPositiveDoubleKeypadInput();
        String tmp = input.getText();
        // Empty text leaves the keypad without an initial value. Text that is not a number makes
        // parseDouble throw NumberFormatException before the keypad opens.
        if (!tmp.isEmpty()) {
            keyboard.setInitialValue(Double.parseDouble(tmp));
        }
		keyboard.show(input, new KeyboardInputCallback<Double>() {
			public void onOk(Double value) {
				input.setText(value.toString());
				contribution.setDoubleValue(key, value);
            	// The boolean key is derived from the name, e.g. KEY_DOUBLE_PRE_TIME becomes
            	// KEY_BOOLEAN_PRE_TIME. Confirming a delay therefore also enables it in the model,
            	// though the checkbox widget itself is not updated here.
            	contribution.setBooleanValue(key.replace("DOUBLE", "BOOLEAN"), true);
			}
		});
	}

}
