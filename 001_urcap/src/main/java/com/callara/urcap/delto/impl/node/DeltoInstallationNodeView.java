/*
 * Builds the installation screen for a gripper connection and binds its fields to the
 * contribution's register arrays. The screen has a connect form with RS485 or TCP settings, and a
 * settings section with Basic, Advanced and etc tabs. buildUI stores the contribution, creates
 * shared widgets in initialUI and then assembles the panels. After that the contribution drives
 * the view through setVisible, setData and setDaemonState. setData copies holdingRegisters and
 * inputRegisters values into fields, scaled or split. The Apply, Write and System buttons call
 * contribution.write with the "RO" tag, a start address and a list of integers, and pressing a
 * field opens a keyboard from the contribution seeded with that field's text.
 */
package com.callara.urcap.delto.impl.node;

import com.callara.urcap.delto.impl.LocalizationHelper;
import com.ur.urcap.api.contribution.DaemonContribution;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeView;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardTextInput;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Holds no register data of its own. Every value shown is read from the contribution passed to
 * buildUI, and every change goes back through that contribution's write, connect or keyboard
 * callbacks.
 */
public class DeltoInstallationNodeView implements SwingInstallationNodeView<DeltoInstallationNodeContribution> {

	/**
	 * setVisible shows one of these two boxes and hides the other, switching between the connect
	 * form and the settings section.
	 */
	private Box itemBox1, itemBox2; // connect, reset box
	private JRadioButton rtuRb, tcpRb;
	private JLabel daemonIv;
	private JLabel daemonLb;
	private JButton daemonBt, addDeviceBt;
	private Box rtuBox;
	/**
	 * serialPortTf and rtuSlaveIdTf are filled from the contribution when built, and again
	 * whenever the RTU radio is clicked. The RTU radio also refreshes tcpSlaveIdTf, so both slave
	 * ID fields show the same value.
	 */
	private JTextField serialPortTf, rtuSlaveIdTf, tcpSlaveIdTf;
	/**
	 * Item index is the contribution's baud code minus one: code 1 is "9,600" and code 4 is "1M".
	 */
	private JComboBox baudrateComboBox;
	private Box tcpBox;
	private JTextField ipTf, portTf;
	private JTabbedPane tabbedPane;
	/**
	 * Recipe fields of the Basic tab, loaded from holdingRegisters 385 to 387 by setData and
	 * written back to the same addresses by Apply.
	 */
	private JTextField startTf, recipeTf1, recipeTf2, recipeTf3;
	private JButton systemBt;
	/**
	 * comboBox1 picks one setting from itemKeys. comboBox2 picks a joint index from 0 to 19, which
	 * only the first two settings use as a register offset.
	 */
	private JComboBox comboBox1, comboBox2;
	private JTextField advancedTf;
	private Box baudrateBox;
	private JRadioButton baudrateRb1, baudrateRb2, baudrateRb3, baudrateRb4;
	private JLabel advancedInfoLb;
	private JLabel productLb, firmwareLb;
	private JList jlist;
	private ImageIcon warningIcon, acceptIcon;

	/**
	 * Set in buildUI before any widget is created, because the listeners and createConnectItemBox
	 * read it.
	 */
	private DeltoInstallationNodeContribution contribution;
	private LocalizationHelper helper;

	/**
	 * The order of these keys fixes comboBox1 indices 0 to 8. The advancedTf keyboard switch, the
	 * Apply switch and the setData switch all assume this order, so reordering keys means changing
	 * all three.
	 */
	private String[] itemKeys =  {
					"JOINT_OFFSET",
					"JOINT_INPOSE",
					"MOVING_INPOSE",
					"SLAVE_ID",
					"IP_ADDRESS",
					"SUBNET_MASK",
					"GATEWAY",
					"PORT",
					"LOW_PASS_FILTER"
	}; 
	/**
	 * Both arrays run parallel to itemKeys: the same index gives the localized name shown in
	 * comboBox1 and the hint shown in advancedInfoLb.
	 */
	private String[] itemList = new String[itemKeys.length];
	private String[] itemInfo = new String[itemKeys.length];
	/**
	 * Twenty joint labels. The selected index is also the offset added to register bases 319 and
	 * 339.
	 */
	private String[] jointList = new String[20];

	/**
	 * Localization runs here, before buildUI, so that comboBox1 and comboBox2 can be built from
	 * the already filled arrays in initialUI.
	 */
	public DeltoInstallationNodeView() {

		/* Localization set up. */

		helper = new LocalizationHelper(Locale.getDefault());
		
		/* Initial Context list Localization. */
		for (int i = 0; i < itemKeys.length; i++) {
			itemList[i] = helper.getText(itemKeys[i]);
			// The info key is the item key plus a suffix, for example "PORT" becomes "PORT_INFO".
			itemInfo[i] = helper.getText(String.format("%s_INFO", itemKeys[i]));
		}
		for (int i = 0; i < jointList.length; i++) {
			// Labels are numbered from 1 while indices stay 0-based. Index 4 shows the text for
			// JOINT_5 and maps to registers 323 and 343.
			jointList[i] = helper.getText(String.format("JOINT_%d", i + 1));
		}
	}

	/*
	 * Create Swing UI.
	 * 
	 */

	private void setSize(Component component, int width, int height) {
		Dimension dimension = new Dimension(width, height);
		component.setPreferredSize(dimension);
		component.setMaximumSize(dimension);
		component.setMinimumSize(dimension);
	}

	/**
	 * Fixes the width but keeps the current preferred height and lets the height grow up to
	 * Integer.MAX_VALUE.
	 */
	private void setWidth(Component component, int width) {
		int height = component.getPreferredSize().height;
		Dimension dimension = new Dimension(width, height);
		component.setPreferredSize(dimension);
		component.setMaximumSize(new Dimension(width, Integer.MAX_VALUE));
		component.setMinimumSize(new Dimension(width, 0));
	}

	/**
	 * Mirror of setWidth: the height is fixed, and the width keeps its preferred value but may
	 * stretch.
	 */
	private void setHeight(Component component, int height) {
		int width = component.getPreferredSize().width;
		Dimension dimension = new Dimension(width, height);
		component.setPreferredSize(dimension);
		component.setMaximumSize(new Dimension(Integer.MAX_VALUE, height));
		component.setMinimumSize(new Dimension(0, height));
	}

	/**
	 * Adds the components left to right in array order without changing any alignment.
	 */
	private Box createHorizontalBox(Component[] components) {
		Box box = Box.createHorizontalBox();
		for (Component component : components) {
			box.add(component);
		}
		return box;
	}

	/**
	 * BoxLayout lines children up by alignmentX, so every JComponent child is forced to 0 (left
	 * edge) to avoid mixed offsets. Setting alignmentY to 0 keeps this box top-aligned when it
	 * sits inside a horizontal box.
	 */
	private Box createVerticalBox(Component[] components) {
		Box box = Box.createVerticalBox();
		box.setAlignmentY(0.0f);
		for (Component component : components) {
			if (component instanceof JComponent)
				((JComponent) component).setAlignmentX(0.0f);
			box.add(component);
		}
		return box;
	}

	/**
	 * Creates the widgets that several panels place or that listeners share. It must run after
	 * contribution is set and before the create*Panel methods, which add these fields to their
	 * layouts.
	 */
	private void initialUI() {

		String[] testList = {"Delto Gripper 3F", "Delto Gripper 4F", "Delto Gripper 5F"};
		jlist = new JList<>(testList);
		setWidth(jlist, 240);

		warningIcon = new ImageIcon(getClass().getResource("/icons/warning.png"));
		acceptIcon = new ImageIcon(getClass().getResource("/icons/accept.png"));

		addDeviceBt = new JButton("ADD DEVICE");
		setSize(addDeviceBt, 240, 48);

		rtuRb = new JRadioButton(helper.getText("ModbusRS485"));
		// Shows the RTU box, hides the TCP box and reloads the RTU fields from the contribution.
		// This discards any edits shown there in favour of the stored values.
		rtuRb.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				rtuBox.setVisible(true);
				tcpBox.setVisible(false);
				serialPortTf.setText(contribution.getRS485SerialPort());
				rtuSlaveIdTf.setText(Integer.toString(contribution.getSlaveId()));
				tcpSlaveIdTf.setText(Integer.toString(contribution.getSlaveId()));
				// Baud code 3, for example, selects index 2, which is "115,200".
				baudrateComboBox.setSelectedIndex(contribution.getRS485Baudrate() - 1);
			}
		});

		tcpRb = new JRadioButton(helper.getText("ModbusTCP"));
		// ipTf and portTf are created empty and are only filled here. The TCP box is hidden until
		// this listener runs, so they hold values before the user can press them.
		tcpRb.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				rtuBox.setVisible(false);
				tcpBox.setVisible(true);
				ipTf.setText(contribution.getTCPIP());
				portTf.setText(Integer.toString(contribution.getTCPPort()));
			}
		});

		ButtonGroup group = new ButtonGroup();
		group.add(rtuRb);
		group.add(tcpRb);

		// setSelected does not fire ActionListeners. The RTU fields are therefore filled directly
		// in createConnectItemBox, and tcpBox is hidden there to match this default.
		rtuRb.setSelected(true);

		daemonIv = new JLabel(acceptIcon);
		setSize(daemonIv, 24, 24);
		daemonLb = new JLabel(helper.getText("DaemonConnecting"));

		daemonBt = new JButton();
		// Asks the contribution to start the daemon. setDaemonState hides this button while the
		// daemon runs.
		daemonBt.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				contribution.onStartClick();
			}
		});
		daemonBt.setIcon(new ImageIcon(getClass().getResource("/icons/refresh24.png")));
		daemonBt.setFocusPainted(false);
		daemonBt.setVisible(true);

		recipeTf1 = new JTextField();
		recipeTf1.setHorizontalAlignment(JTextField.RIGHT);
		recipeTf1.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createLineBorder(Color.GRAY),
			BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		// Integer keyboard limited to 1..100. It parses the current text as its initial value, so
		// the field must already hold an integer, which setData supplies when the Basic tab is
		// refreshed.
		recipeTf1.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				showKeyboardNumberInput(recipeTf1, 1, 100, "");
			}
		});
		setSize(recipeTf1, 80, 36);

		recipeTf2 = new JTextField();
		recipeTf2.setHorizontalAlignment(JTextField.RIGHT);
		recipeTf2.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createLineBorder(Color.GRAY),
			BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		recipeTf2.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				// Gain recipe numbers are limited to 1..20.
				showKeyboardNumberInput(recipeTf2, 1, 20, "");
			}
		});
		setSize(recipeTf2, 80, 36);

		recipeTf3 = new JTextField();
		recipeTf3.setHorizontalAlignment(JTextField.RIGHT);
		recipeTf3.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createLineBorder(Color.GRAY),
			BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		recipeTf3.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				// Grasp recipe numbers are limited to 1..20.
				showKeyboardNumberInput(recipeTf3, 1, 20, "");
			}
		});
		setSize(recipeTf3, 80, 36);

		systemBt = new JButton();
		systemBt.setFocusPainted(false);
		// Toggles the system state by writing one value at address 0: 0 when onSystemControl is
		// true and 1 otherwise. setData sets the label to match that flag, and the toast appears
		// only when write returns true.
		systemBt.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (contribution.write("RO", 0, new ArrayList<>(Arrays.asList(contribution.onSystemControl ? 0 : 1)))) {
					contribution.toastMessage("Message", helper.getText("TOAST_COMPLETE"), 0);
				}
			}
		});
		setSize(systemBt, 160, 40);

		comboBox1 = new JComboBox(itemList);
		comboBox2 = new JComboBox(jointList);
		setSize(comboBox1, 240, 36);
		setSize(comboBox2, 120, 36);

		// Reacting only to SELECTED skips the DESELECTED event that fires on the same change, so
		// setData reloads advancedTf once per selection.
		comboBox1.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent itemEvent) {
				int state = itemEvent.getStateChange();
				if (state == ItemEvent.SELECTED) {
					setData();
				}
			}
		});
		comboBox2.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent itemEvent) {
				int state = itemEvent.getStateChange();
				if (state == ItemEvent.SELECTED) {
					setData();
				}
			}
		});

		advancedTf = new JTextField();
		advancedTf.setHorizontalAlignment(JTextField.RIGHT);
		advancedTf.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createLineBorder(Color.GRAY),
			BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		setSize(advancedTf, 200, 36);
		// Chooses the keyboard by the selected setting. Angles use a double keyboard because they
		// are stored as tenths of a degree. Slave ID, port and filter use integer keyboards, and
		// the three address settings use the IP keyboard.
		advancedTf.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				switch (comboBox1.getSelectedIndex()) {

					case 0:
						// OFFSET
						showKeyboardNumberDouble(advancedTf, -180.0, 180.0, "");
						break;

					case 1:
						// JOINT_INPOSE
						showKeyboardNumberDouble(advancedTf, 0.0, 180.0, "");
						break;

					case 2:
						// MOVING_INPOSE
						showKeyboardNumberDouble(advancedTf, 0.0, 180.0, "");
						break;

					case 3:
						// Slave ID
						showKeyboardNumberInput(advancedTf, 1, 255, "");
						break;

					case 4:
						// IP
						showKeyboardIPAddress(advancedTf, "");
						break;

					case 5:
						// subnet
						showKeyboardIPAddress(advancedTf, "");
						break;

					case 6:
						// gateway
						showKeyboardIPAddress(advancedTf, "");
						break;

					case 7:
						// port
						showKeyboardNumberInput(advancedTf, 1, 65535, "");
						break;

					case 8:
						// low pass filter
						showKeyboardNumberInput(advancedTf, 0, 99, "");
						break;
				}
			}
		});

		// Four exclusive baud radio buttons placed in baudrateBox, which is added to the Advanced
		// row but starts hidden.
		ButtonGroup baudrateGroup = new ButtonGroup();
		baudrateRb1 = new JRadioButton("9,600");
		baudrateRb2 = new JRadioButton("57,600");
		baudrateRb3 = new JRadioButton("115,200");
		baudrateRb4 = new JRadioButton("1M");

		baudrateGroup.add(baudrateRb1);
		baudrateGroup.add(baudrateRb2);
		baudrateGroup.add(baudrateRb3);
		baudrateGroup.add(baudrateRb4);

		baudrateBox = createHorizontalBox(new Component[] {baudrateRb1, baudrateRb2, baudrateRb3, baudrateRb4});
		baudrateBox.setVisible(false);

		// Shows itemInfo for the selected comboBox1 item; setData sets the text.
		advancedInfoLb = new JLabel();
		advancedInfoLb.setFont(new Font("Dejavu", Font.ITALIC, 12));
		advancedInfoLb.setForeground(Color.DARK_GRAY);
	}

	/**
	 * The contribution is stored before initialUI because createConnectItemBox reads its serial
	 * port, slave ID and baud code while building fields. The west column holds the device list
	 * and add button, separated from the center connect panel by a vertical line.
	 */
	@Override
	public void buildUI(JPanel panel, final DeltoInstallationNodeContribution contribution) {
		panel.setLayout(new BorderLayout());

		this.contribution = contribution;

		initialUI();

		panel.add(createNorthPanel(), BorderLayout.NORTH);
		JLabel tag = new JLabel("Device List");
		tag.setFont(new Font("Dejavu", Font.ITALIC, 16));
		Box westItem1 = createVerticalBox(new Component[] {
			Box.createVerticalStrut(10),
			tag,
			Box.createVerticalStrut(4),
			jlist,
			Box.createVerticalStrut(10),
			addDeviceBt
		});
		panel.add(createHorizontalBox(new Component[] {westItem1, Box.createHorizontalStrut(10), new JSeparator(SwingConstants.VERTICAL)}), BorderLayout.WEST);
		panel.add(createConnectPanel(), BorderLayout.CENTER);
	}

	/**
	 * Left side holds the static instruction text. Right side holds the daemon icon, label and
	 * refresh button created in initialUI, so this must run after initialUI.
	 */
	private JPanel createNorthPanel() {
		JPanel panel = new JPanel(new BorderLayout());

		Font f0 = new Font("Dejavu", Font.BOLD, 18);
		Font f1 = new Font("Dejavu", Font.PLAIN, 16);
		Font f2 = new Font("Dejavu", Font.BOLD, 16);

		Box leftBox;
		JLabel header, infoLb1, descLb1, descLb2, descLb3;
		leftBox = Box.createVerticalBox();
		leftBox.setAlignmentX(0.0f);

		header = new JLabel("Overview");
		header.setFont(f0);

		infoLb1 = new JLabel(helper.getText("InstallationWarningDG5F"));
		infoLb1.setFont(f1);

		descLb1 = new JLabel(helper.getText("InstallationFirst"));
		descLb2 = new JLabel(helper.getText("InstallationSecond"));
		descLb3 = new JLabel(helper.getText("InstallationThird"));
		descLb1.setFont(f2);
		descLb2.setFont(f2);
		descLb3.setFont(f2);

		leftBox.add(header);
		leftBox.add(infoLb1);
		leftBox.add(descLb1);
		leftBox.add(descLb2);
		leftBox.add(descLb3);

		panel.add(leftBox, BorderLayout.WEST);

		JPanel rightPanel = new JPanel(new BorderLayout());
		rightPanel.add(createHorizontalBox(new Component[] {daemonIv, Box.createHorizontalStrut(10), daemonLb, Box.createHorizontalStrut(10), daemonBt, Box.createHorizontalStrut(10)}), BorderLayout.NORTH);

		panel.add(rightPanel, BorderLayout.EAST);

		// The strut gives 10 pixels of space above the horizontal line that closes the header.
		panel.add(createVerticalBox(new Component[] {Box.createVerticalStrut(10), new JSeparator(SwingConstants.HORIZONTAL)}), BorderLayout.SOUTH);

		return panel;
	}

	/**
	 * Stacks itemBox1 (instructions, mode radios, connection fields) and itemBox2 (disconnect row,
	 * tabbed pane) in one column. itemBox2 starts hidden until setVisible receives a status other
	 * than -1. Also creates tabbedPane, which Apply and setData read.
	 */
	private JPanel createConnectPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		Font f1 = new Font("Dejavu", Font.PLAIN, 18);

		Box verticalBox = Box.createVerticalBox();
		verticalBox.setAlignmentX(0.0f);
		verticalBox.add(Box.createVerticalStrut(10));

		JLabel descLb1, descLb2;
		descLb1 = new JLabel(helper.getText("InstallationFirst"));
		descLb2 = new JLabel(helper.getText("InstallationSecond"));
		descLb1.setFont(f1);
		descLb2.setFont(f1);

		itemBox1 = createVerticalBox(new Component[] {
				createHorizontalBox(new Component[] {descLb1, Box.createHorizontalGlue()}),
				Box.createVerticalStrut(10),
				createHorizontalBox(new Component[] {descLb2, Box.createHorizontalGlue()}),
				Box.createVerticalStrut(10),
				createSelectModePanel(),
				createHorizontalBox(new Component[] {createConnectItemBox(), Box.createHorizontalGlue()})
		});
		verticalBox.add(itemBox1);

		itemBox2 = Box.createVerticalBox();
		itemBox2.setVisible(false);
		itemBox2.setAlignmentX(0.0f);
		itemBox2.add(createResetPanel());
		itemBox2.add(Box.createVerticalStrut(10));
		                 
		tabbedPane = new JTabbedPane();
		setSize(tabbedPane, 1060, 240);
		tabbedPane.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		// Tab order fixes the indices that setData and Apply compare against: 0 Basic, 1 Advanced,
		// 2 etc.
		tabbedPane.add(helper.getText("Basic"), createBasicTabbedPanel());
		tabbedPane.add(helper.getText("Advanced"), createAdvancedTabbedPanel());
		tabbedPane.add(helper.getText("etc"), createEtcTabbedPanel());
		itemBox2.add(tabbedPane);
		itemBox2.add(Box.createVerticalStrut(40));
		verticalBox.add(itemBox2);

		panel.add(verticalBox, BorderLayout.NORTH);

		return panel;
	}

	/**
	 * Lays out the three daemon widgets in one row, with a 20-pixel leading strut and trailing
	 * glue.
	 */
	private JPanel createDaemonPanel() {
		JPanel panel = new JPanel(new BorderLayout());

		panel.add(createHorizontalBox(new Component[] {Box.createHorizontalStrut(20), daemonIv, Box.createHorizontalStrut(10), daemonLb, Box.createHorizontalStrut(10), daemonBt, Box.createHorizontalGlue()}), BorderLayout.NORTH);

		return panel;
	}

	/**
	 * Mode row: caption, RTU radio, 10-pixel gap, TCP radio, padded by an empty border.
	 */
	private JPanel createSelectModePanel() {
		JPanel panel = new JPanel(new BorderLayout());

		panel.add(createHorizontalBox(new Component[] {new JLabel(helper.getText("ConnectMode")), rtuRb, Box.createHorizontalStrut(10), tcpRb, Box.createHorizontalGlue()}), BorderLayout.NORTH);
		panel.setBorder(new EmptyBorder(10, 20, 10, 10));

		return panel;
	}

	/**
	 * Builds the RTU and TCP field stacks side by side in one row, followed by the Connect button.
	 * Only one stack is visible at a time, switched by the radio listeners.
	 */
	private Component createConnectItemBox() {
		JPanel panel = new JPanel(new BorderLayout());
		Box box = Box.createHorizontalBox();
		box.setAlignmentX(0.0f);
		box.add(Box.createHorizontalStrut(40));
		Box serialPortBox;
		Box rtuSlaveIdBox;
		Box baudrateHorizontalBox;

		JLabel serialLb, rtuSlaveLb, baudrateLb, baudrateLb2;

		serialPortBox = Box.createHorizontalBox();
		serialPortBox.setAlignmentX(0.0f);
		serialPortBox.setAlignmentY(0.0f);
		serialLb = new JLabel(helper.getText("SerialPort"));
		// The fixed 108-pixel label width keeps the fields of every row in one column.
		serialLb.setPreferredSize(new Dimension(108, 36));
		serialLb.setMinimumSize(new Dimension(108, 36));
		serialLb.setMaximumSize(new Dimension(108, 36));

		serialPortTf = new JTextField(contribution.getRS485SerialPort());
		serialPortTf.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				// The key string is passed with the field to the contribution's callback factory.
				showKeyboardStringInput(serialPortTf, "rs485_serial_port_key");
			}
		});
		serialPortTf.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		serialPortTf.setPreferredSize(new Dimension(180, 30));
		serialPortTf.setMinimumSize(new Dimension(180, 30));
		serialPortTf.setMaximumSize(new Dimension(180, 30));

		serialPortBox.add(serialLb);
		serialPortBox.add(serialPortTf);

		rtuSlaveIdBox = Box.createHorizontalBox();
		rtuSlaveIdBox.setAlignmentX(0.0f);
		rtuSlaveIdBox.setAlignmentY(0.0f);
		rtuSlaveLb = new JLabel(helper.getText("SlaveId"));
		rtuSlaveLb.setPreferredSize(new Dimension(108, 36));
		rtuSlaveLb.setMinimumSize(new Dimension(108, 36));
		rtuSlaveLb.setMaximumSize(new Dimension(108, 36));

		rtuSlaveIdTf = new JTextField(Integer.toString(contribution.getSlaveId()));
		rtuSlaveIdTf.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				showKeyboardNumberInput(rtuSlaveIdTf, 1, 255, "slave_id_key");
			}
		});

		rtuSlaveIdTf.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createLineBorder(Color.GRAY),
			BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		rtuSlaveIdTf.setPreferredSize(new Dimension(180, 30));
		rtuSlaveIdTf.setMinimumSize(new Dimension(180, 30));
		rtuSlaveIdTf.setMaximumSize(new Dimension(180, 30));

		rtuSlaveIdBox.add(rtuSlaveLb);
		rtuSlaveIdBox.add(rtuSlaveIdTf);

		baudrateHorizontalBox = Box.createHorizontalBox();
		baudrateHorizontalBox.setAlignmentX(0.0f);
		baudrateHorizontalBox.setAlignmentY(0.0f);
		baudrateLb = new JLabel(helper.getText("Baudrate"));
		baudrateLb.setPreferredSize(new Dimension(108, 36));
		baudrateLb.setMinimumSize(new Dimension(108, 36));
		baudrateLb.setMaximumSize(new Dimension(108, 36));

		String[] list = new String[] {"9,600", "57,600", "115,200", "1M"};
		baudrateComboBox = new JComboBox(list);
		// The selection is set before the listener is added, so the initial selection does not
		// call setRS485Baudrate.
		baudrateComboBox.setSelectedIndex(contribution.getRS485Baudrate() - 1);
		baudrateComboBox.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent itemEvent) {
				int state = itemEvent.getStateChange();
				if (state == ItemEvent.SELECTED) {
					int index = baudrateComboBox.getSelectedIndex();
					// Stores index plus one. Choosing "1M" (index 3) stores code 4.
					contribution.setRS485Baudrate(index + 1);
				}
			}
		});
		baudrateComboBox.setPreferredSize(new Dimension(180, 30));
		baudrateComboBox.setMinimumSize(new Dimension(180, 30));
		baudrateComboBox.setMaximumSize(new Dimension(180, 30));

		baudrateHorizontalBox.add(baudrateLb);
		// In this row, the field column shows this fixed grey label.
		baudrateLb2 = new JLabel("115,200 (only)");
		baudrateLb2.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.LIGHT_GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		baudrateLb2.setForeground(Color.GRAY);
		baudrateLb2.setPreferredSize(new Dimension(180, 30));
		baudrateLb2.setMinimumSize(new Dimension(180, 30));
		baudrateLb2.setMaximumSize(new Dimension(180, 30));
		baudrateHorizontalBox.add(baudrateLb2);

		rtuBox = Box.createVerticalBox();
		rtuBox.setAlignmentX(0.0f);
		rtuBox.setAlignmentY(0.5f);
		rtuBox.add(serialPortBox);
		rtuBox.add(Box.createVerticalStrut(10));
		rtuBox.add(baudrateHorizontalBox);
		rtuBox.add(Box.createVerticalStrut(10));
		rtuBox.add(rtuSlaveIdBox);
		box.add(rtuBox);

		Box ipBox;
		Box portBox;
		Box tcpSlaveIdBox;
		JLabel ipLb, portLb, tcpSlaveLb;

		ipBox = Box.createHorizontalBox();
		ipBox.setAlignmentX(0.0f);
		ipBox.setAlignmentY(0.0f);
		ipLb = new JLabel(helper.getText("IP_Address"));
		ipLb.setPreferredSize(new Dimension(108, 36));
		ipLb.setMinimumSize(new Dimension(108, 36));
		ipLb.setMaximumSize(new Dimension(108, 36));

		ipTf = new JTextField();
		ipTf.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createLineBorder(Color.GRAY),
			BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		ipTf.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				showKeyboardIPAddress(ipTf, "tcp_ip_key");
			}
		});

		ipTf.setPreferredSize(new Dimension(180, 30));
		ipTf.setMinimumSize(new Dimension(180, 30));
		ipTf.setMaximumSize(new Dimension(180, 30));

		ipBox.add(ipLb);
		ipBox.add(ipTf);

		portBox = Box.createHorizontalBox();
		portBox.setAlignmentX(0.0f);
		portBox.setAlignmentY(0.0f);
		portLb = new JLabel(helper.getText("Port"));
		portLb.setPreferredSize(new Dimension(108, 36));
		portLb.setMinimumSize(new Dimension(108, 36));
		portLb.setMaximumSize(new Dimension(108, 36));

		portTf = new JTextField();
		portTf.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		portTf.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				showKeyboardNumberInput(portTf, 1, 65535, "tcp_port_key");
			}
		});
		portTf.setPreferredSize(new Dimension(180, 30));
		portTf.setMinimumSize(new Dimension(180, 30));
		portTf.setMaximumSize(new Dimension(180, 30));

		portBox.add(portLb);
		portBox.add(portTf);

		tcpSlaveIdBox = Box.createHorizontalBox();
		tcpSlaveIdBox.setAlignmentX(0.0f);
		tcpSlaveIdBox.setAlignmentY(0.0f);
		tcpSlaveLb = new JLabel(helper.getText("SlaveId"));
		tcpSlaveLb.setPreferredSize(new Dimension(108, 36));
		tcpSlaveLb.setMinimumSize(new Dimension(108, 36));
		tcpSlaveLb.setMaximumSize(new Dimension(108, 36));

		tcpSlaveIdTf = new JTextField(Integer.toString(contribution.getSlaveId()));
		tcpSlaveIdTf.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		tcpSlaveIdTf.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				showKeyboardNumberInput(tcpSlaveIdTf, 1, 255, "slave_id_key");
			}
		});

		tcpSlaveIdTf.setPreferredSize(new Dimension(180, 30));
		tcpSlaveIdTf.setMinimumSize(new Dimension(180, 30));
		tcpSlaveIdTf.setMaximumSize(new Dimension(180, 30));

		tcpSlaveIdBox.add(tcpSlaveLb);
		tcpSlaveIdBox.add(tcpSlaveIdTf);

		tcpBox = Box.createVerticalBox();
		tcpBox.setAlignmentX(0.0f);
		tcpBox.setAlignmentY(0.5f);
		tcpBox.add(ipBox);
		tcpBox.add(Box.createVerticalStrut(10));
		tcpBox.add(portBox);
		tcpBox.add(Box.createVerticalStrut(10));
		tcpBox.add(tcpSlaveIdBox);
		box.add(tcpBox);

		// Hidden at start to match rtuRb being selected by default.
		tcpBox.setVisible(false);

		JButton initBt = new JButton(helper.getText("CONNECT"));
		initBt.setFocusPainted(false);
		initBt.setPreferredSize(new Dimension(240, 50));
		initBt.setMinimumSize(new Dimension(240, 50));
		initBt.setMaximumSize(new Dimension(240, 50));
		// Passes 0 for RTU and 1 for TCP to the contribution.
		initBt.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (rtuRb.isSelected()) {
					contribution.onConnectClick(0);
				} else {
					contribution.onConnectClick(1);
				}
			}
		});

		box.add(Box.createHorizontalStrut(30));
		box.add(initBt);
		panel.add(box, BorderLayout.WEST);

		return panel;
	}

	/**
	 * Instruction text on the left, Disconnect button on the right. The button hands the request
	 * to the contribution.
	 */
	private JPanel createResetPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		JPanel innerPanel = new JPanel(new BorderLayout());
		Font f1 = new Font("Dejavu", Font.PLAIN, 18);

		JLabel descLb = new JLabel(helper.getText("InstallationThird"));
		descLb.setFont(f1);

		JButton resetBt = new JButton(helper.getText("DISCONNECT"));
		resetBt.setFocusPainted(false);
		resetBt.setPreferredSize(new Dimension(160, 40));
		resetBt.setMaximumSize(new Dimension(160, 40));
		resetBt.setMinimumSize(new Dimension(160, 40));
		resetBt.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				contribution.onDisconnectClick();
			}
		});

		innerPanel.add(descLb, BorderLayout.WEST);
		innerPanel.add(Box.createVerticalStrut(0), BorderLayout.CENTER);
		innerPanel.add(resetBt, BorderLayout.EAST);

		panel.add(innerPanel, BorderLayout.NORTH);

		return panel;
	}

	/**
	 * Three recipe rows with their labels fixed at 240 pixels. systemBt sits at the right of the
	 * gain row, and the Apply/Write row is pinned to the bottom.
	 */
	private JPanel createBasicTabbedPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
				
		JLabel initialLb1 = new JLabel(helper.getText("INSTALL_INITIAL_POSE_RECIPE_NUMBER"));
		JLabel initialLb2 = new JLabel(helper.getText("INSTALL_INITIAL_GAIN_RECIPE_NUMBER"));
		JLabel initialLb3 = new JLabel(helper.getText("INSTALL_INITIAL_GRASP_RECIPE_NUMBER"));

		setSize(initialLb1, 240, 40);
		setSize(initialLb2, 240, 40);
		setSize(initialLb3, 240, 40);

		panel.add(createVerticalBox(new Component[] {
				createHorizontalBox(new Component[] {initialLb1, recipeTf1, Box.createHorizontalGlue()}),
				Box.createVerticalStrut(10),
				createHorizontalBox(new Component[] {initialLb2, recipeTf2, Box.createHorizontalGlue(), systemBt}),
				Box.createVerticalStrut(10),
				createHorizontalBox(new Component[] {initialLb3, recipeTf3, Box.createHorizontalGlue()})
		}), BorderLayout.NORTH);

		panel.add(createVerticalBox(new Component[] {Box.createVerticalStrut(10), createBasicWriteBox()}), BorderLayout.SOUTH);

		return panel;
	}

	/**
	 * Called once for the Basic tab and once for the Advanced tab, so each tab gets its own Apply
	 * and Write buttons. Apply therefore branches on the selected tab instead of on which button
	 * was pressed.
	 */
	private Box createBasicWriteBox() {
		JButton applyBt = new JButton(helper.getText("APPLY"));
		applyBt.setFocusPainted(false);
		applyBt.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				int selectedIndex = tabbedPane.getSelectedIndex();
				// Basic tab: one write of three consecutive values starting at 385.
				if (selectedIndex == 0) {
					// Basic ("RO", 385, {recipeNum1, recipeNum2, recipeNum3})

					int poseRecipeIndex = Integer.parseInt(recipeTf1.getText());
					int gainRecipeIndex = Integer.parseInt(recipeTf2.getText());
					int graspRecipeIndex = Integer.parseInt(recipeTf3.getText());

					if (contribution.write("RO", 385, new ArrayList<>(Arrays.asList(poseRecipeIndex, gainRecipeIndex, graspRecipeIndex)))) {
						contribution.toastMessage("Message", helper.getText("TOAST_COMPLETE"), 0);
					}

				} else {
					// Advanced : write single data

					int comboBoxIndex1 = comboBox1.getSelectedIndex();
					int comboBoxIndex2 = comboBox2.getSelectedIndex();
					// Address and value are chosen by comboBox1, whose nine items match cases 0 to
					// 8.
					int address = -1;
					ArrayList<Integer> value = new ArrayList<>();
					switch(comboBoxIndex1) {

						case 0:
							// OFFSET ("RO", 319 + joint index, value(degree * 10))
							address = 319 + comboBoxIndex2;
							int offset = (int) (Double.parseDouble(advancedTf.getText()) * 10);
							if (offset < 0) {
								offset += 65536;
							} else if (offset > 32767) {
								offset -= 65536;
							}
							value = new ArrayList<>(Arrays.asList(offset));
							break;

						case 1:
							// JOINT_INPOSE ("RO", 339 + joint index, value(degree * 10))
							address = 339 + comboBoxIndex2;
							// Tenths of a degree at 339 plus the joint index. For example, 2.5 on
							// joint 1 writes 25 at 339.
							value = new ArrayList<>(Arrays.asList((int) (Double.parseDouble(advancedTf.getText()) * 10)));
							break;

						case 2:
							// MOVING_INPOSE ("RO", 369, value(degree * 10))
							
							address = 369;
							// Single register for all joints, so comboBox2 is ignored here
							// (setData disables it).
							value = new ArrayList<>(Arrays.asList((int) (Double.parseDouble(advancedTf.getText()) * 10)));
							break;

						case 3:
							// Slave ID ("RO", 371, slave id)
							
							address = 371;
							value = new ArrayList<>(Arrays.asList(Integer.parseInt(advancedTf.getText())));
							break;

						case 4:
							// IP ("RO", 372, octets[4])
							
							address = 372;
							// Splits on a literal dot, escaped because "." alone matches any
							// character in a regex. Text a.b.c.d becomes four integers written to
							// 372..375, and fewer than four parts throws before any write.
							String tmp[] = advancedTf.getText().split("\\.");
							value = new ArrayList<>(Arrays.asList(Integer.parseInt(tmp[0]), Integer.parseInt(tmp[1]), Integer.parseInt(tmp[2]), Integer.parseInt(tmp[3])));
							break;

						case 5:
							// subnet ("RO", 376, octets[4])
							
							address = 376;
							// Same four-octet split, written to 376..379.
							tmp = advancedTf.getText().split("\\.");
							value = new ArrayList<>(Arrays.asList(Integer.parseInt(tmp[0]), Integer.parseInt(tmp[1]), Integer.parseInt(tmp[2]), Integer.parseInt(tmp[3])));
							break;

						case 6:
							// gateway ("RO", 380, octets[4])

							address = 380;
							// Same four-octet split, written to 380..383.
							tmp = advancedTf.getText().split("\\.");
							value = new ArrayList<>(Arrays.asList(Integer.parseInt(tmp[0]), Integer.parseInt(tmp[1]), Integer.parseInt(tmp[2]), Integer.parseInt(tmp[3])));
							break;

						case 7:
							// port ("RO", 384, value)

							address = 384;
							value = new ArrayList<> (Arrays.asList(Integer.parseInt(advancedTf.getText())));
							break;

						case 8:
							// low pass filter ("RO", 388, value)

							address = 388;
							value = new ArrayList<>(Arrays.asList(Integer.parseInt(advancedTf.getText())));
					}

					// One write for the chosen setting. On success it shows the TOAST_PRESS text
					// rather than the Basic tab's TOAST_COMPLETE.
					if (contribution.write("RO", address, value)) {
						contribution.toastMessage("Message", helper.getText("TOAST_PRESS"), 0);
					}
				}
			}
		});

		JButton writeBt = new JButton(helper.getText("WRITE"));
		writeBt.setFocusPainted(false);
		writeBt.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Writes the two values 0 and 1 starting at address 0, and shows the TOAST_EEPROM
				// text on success.
				if (contribution.write("RO", 0, new ArrayList<>(Arrays.asList(0, 1)))) {
					contribution.toastMessage("Message", helper.getText("TOAST_EEPROM"), 0);
				}
			}
		});

		JLabel writeInfoLb = new JLabel(helper.getText("WRITE_INFO"));
		writeInfoLb.setFont(new Font("Dejavu", Font.ITALIC, 11));
		writeInfoLb.setForeground(Color.DARK_GRAY);

		return createHorizontalBox(new Component[] {applyBt, Box.createHorizontalStrut(10), writeBt, Box.createHorizontalStrut(10), writeInfoLb, Box.createHorizontalGlue()});
	}

	/**
	 * Settings row with comboBox1, comboBox2, advancedTf and the hidden baud radios, then the info
	 * line, with the tab's own Apply/Write row at the bottom.
	 */
	private JPanel createAdvancedTabbedPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

		JLabel titleLb = new JLabel(helper.getText("SETTINGS"));
		titleLb.setFont(new Font("Dejavu", Font.BOLD, 11));

		panel.add(createVerticalBox(new Component[] {
			createHorizontalBox(new Component[] {titleLb, Box.createHorizontalGlue()}),
			Box.createVerticalStrut(4),
			createHorizontalBox(new Component[] {comboBox1, Box.createHorizontalStrut(10), comboBox2, Box.createHorizontalStrut(10), advancedTf, baudrateBox, Box.createHorizontalGlue()}),
			Box.createVerticalStrut(4),
			createHorizontalBox(new Component[] {advancedInfoLb, Box.createHorizontalGlue()})
		}), BorderLayout.NORTH);
		panel.add(createVerticalBox(new Component[] {Box.createVerticalStrut(10), createBasicWriteBox()}), BorderLayout.SOUTH);

		return panel;
	}

	/**
	 * GridLayout fills cells row by row. productLb and firmwareLb take the left cell of the first
	 * two rows, and the struts fill the other six cells so the grid keeps four rows.
	 */
	private JPanel createEtcTabbedPanel() {
		JPanel panel = new JPanel(new GridLayout(4, 2, 10, 10));
		panel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

		productLb = new JLabel();
		firmwareLb = new JLabel();

		panel.add(productLb);
		panel.add(Box.createHorizontalStrut(10));
		panel.add(firmwareLb);
		panel.add(Box.createHorizontalStrut(10));
		panel.add(Box.createHorizontalStrut(10));
		panel.add(Box.createHorizontalStrut(10));
		panel.add(Box.createHorizontalStrut(10));
		panel.add(Box.createHorizontalStrut(10));

		return panel;
	}
	
	/**
	 * Refreshes fields when the user switches tabs. setVisible attaches it only while the settings
	 * section is shown.
	 */
	private ChangeListener listener = new ChangeListener() {

		@Override
		public void stateChanged(ChangeEvent e) {
			setData();
		}
	};

	/**
	 * A status of -1 shows the connect form and detaches the tab listener. Any other value shows
	 * the settings section and attaches it, so tab switches reload data.
	 */
	public void setVisible(int nodeStatus) {
		if (nodeStatus == -1) {
			itemBox1.setVisible(true);
			itemBox2.setVisible(false);
			tabbedPane.removeChangeListener(listener);
		} else {
			itemBox1.setVisible(false);
			itemBox2.setVisible(true);
			tabbedPane.addChangeListener(listener);
		}
	}
	
	/**
	 * Refreshes only the tab now selected, from the contribution's arrays. The System button label
	 * is updated on every call, whichever tab is shown.
	 */
	public void setData() {
		int selectedIndex = tabbedPane.getSelectedIndex();
		systemBt.setText(contribution.onSystemControl? "SYSTEM OFF" : "SYSTEM ON");

		if (selectedIndex == 2) {
			// etc
			productLb.setText(String.format(helper.getText("ProductId"), Integer.toHexString(contribution.inputRegisters[0]).toUpperCase()));

			String firmwareHex = Integer.toHexString(contribution.inputRegisters[1]).toUpperCase();
			// Pads to at least three hex digits. The last two digits give the minor version and
			// the rest give the major. For example, 0x10A gives "10A", so 1 and 10; 0x5 gives
			// "005", so 0 and 5; 0x1203 gives 18 and 3.
			firmwareHex = String.format("%3s", firmwareHex).replace(' ', '0');
			String majorHex = firmwareHex.length() > 2 ? firmwareHex.substring(0, firmwareHex.length() - 2) : "0";
			String minorHex = firmwareHex.substring(firmwareHex.length() - 2);

			int majorDec = Integer.parseInt(majorHex, 16);
			int minorDec = Integer.parseInt(minorHex, 16);
			
			firmwareLb.setText(String.format(helper.getText("FirmwareVersion"), majorDec, minorDec));
		} else if (selectedIndex == 0) {
			// Recipe registers 385..387 are the same addresses the Basic Apply writes.
			recipeTf1.setText(Integer.toString(contribution.holdingRegisters[385]));
			recipeTf2.setText(Integer.toString(contribution.holdingRegisters[386]));
			recipeTf3.setText(Integer.toString(contribution.holdingRegisters[387]));
		} else {
			// Advanced
			int comboBoxIndex1 = comboBox1.getSelectedIndex();
			int comboBoxIndex2 = comboBox2.getSelectedIndex();

			// Only OFFSET and JOINT_INPOSE are stored per joint, so the joint selector is enabled
			// for those two alone.
			comboBox2.setEnabled(comboBoxIndex1 == 0 || comboBoxIndex1 == 1);
			advancedInfoLb.setText(itemInfo[comboBoxIndex1]);
			
			switch (comboBoxIndex1) {
				case 0:
					// OFFSET
					int offset = contribution.holdingRegisters[319 + comboBoxIndex2];
					// A raw value such as 65411 is above 32767, so it becomes -125, shown as
					// "-12.5". Locale.US forces a dot decimal so that Double.parseDouble in the
					// keyboard and in Apply can read the text back.
					if (offset < 0) {
						offset += 65536;
					} else if (offset > 32767) {
						offset -= 65536;
					}
					advancedTf.setText(String.format(Locale.US, "%.1f", offset * 0.1));
					break;

				case 1:
					// JOINT_INPOSE
					advancedTf.setText(String.format(Locale.US, "%.1f", contribution.holdingRegisters[339 + comboBoxIndex2] * 0.1));
					break;

				case 2:
					advancedTf.setText(String.format(Locale.US, "%.1f", contribution.holdingRegisters[369] * 0.1));
					break;

				case 3:
					advancedTf.setText(String.format("%d", contribution.holdingRegisters[371]));
					break;

				case 4:
					// Four octet registers joined with dots, the form that Apply splits back.
					advancedTf.setText(String.format("%d.%d.%d.%d", contribution.holdingRegisters[372], contribution.holdingRegisters[373], contribution.holdingRegisters[374], contribution.holdingRegisters[375]));
					break;

				case 5:
					advancedTf.setText(String.format("%d.%d.%d.%d", contribution.holdingRegisters[376], contribution.holdingRegisters[377], contribution.holdingRegisters[378], contribution.holdingRegisters[379]));
					break;

				case 6:
					advancedTf.setText(String.format("%d.%d.%d.%d", contribution.holdingRegisters[380], contribution.holdingRegisters[381], contribution.holdingRegisters[382], contribution.holdingRegisters[383]));
					break;

				case 7:
					advancedTf.setText(String.format("%d", contribution.holdingRegisters[384]));
					break;

				case 8:
					advancedTf.setText(String.format("%d", contribution.holdingRegisters[388]));
					break;
			}
		}
	}

	/**
	 * Maps the daemon state to an icon, refresh button visibility and label. The refresh button is
	 * offered only when the daemon is stopped or in error. A state outside these three cases
	 * leaves the label empty and the icon and button unchanged.
	 */
	public void setDaemonState(DaemonContribution.State state) {
		String result = "";
		switch (state) {
			case RUNNING:
				daemonIv.setIcon(acceptIcon);
				daemonBt.setVisible(false);
				result = helper.getText("DaemonRunning");
				break;

			case STOPPED:
				daemonIv.setIcon(warningIcon);
				daemonBt.setVisible(true);
				result = helper.getText("DaemonStopped");
				break;

			case ERROR:
				daemonIv.setIcon(warningIcon);
				daemonBt.setVisible(true);
				result = helper.getText("DaemonError");
				break;
		}

		daemonLb.setText(result);
	}

	
	// Keyboard start -----------------
	private void showKeyboardNumberInput(JTextField input, int min, int max, String key) {
		KeyboardNumberInput<Integer> keyboard = contribution.getKeyboardIntegerInput(min, max);
		keyboard.setInitialValue(Integer.parseInt(input.getText()));
		keyboard.show(input, contribution.getCallbackForIntegerWithKey(input, key));
	}

	/**
	 * Text keyboard seeded with the raw text, with no parsing, so an empty field is accepted.
	 */
	private void showKeyboardStringInput(JTextField input, String key) {
		KeyboardTextInput keyboard = contribution.getKeyboardStringInput();
		keyboard.setInitialValue(input.getText());
		keyboard.show(input, contribution.getCallbackForString(input, key));
	}

	/**
	 * Double keyboard: the field text must parse as a double, which setData ensures by using dot
	 * decimals.
	 */
	private void showKeyboardNumberDouble(JTextField input, double min, double max, String key) {
		KeyboardNumberInput<Double> keyboard = contribution.getKeyboardDoubleInput(min, max);
		keyboard.setInitialValue(Double.parseDouble(input.getText()));
		keyboard.show(input, contribution.getCallbackForDoubleWithKey(input, key));
	}

	/**
	 * IP keyboard seeded with the raw text. The callback comes from the contribution's IP address
	 * factory for this field and key.
	 */
	private void showKeyboardIPAddress(JTextField input, String key) {
		KeyboardTextInput keyboard = contribution.getKeyboardIPAddressInput();
		keyboard.setInitialValue(input.getText());
		keyboard.show(input, contribution.getCallbackForIPAddress(input, key));
	}

}
