/*
 * Builds and drives the Swing screen of an installation node that connects to a device over Modbus
 * RS485 or TCP, then reads and writes its registers through the contribution. buildUI stores the
 * contribution, creates the shared widgets in initialUI, and lays out two stacked areas: a
 * connection form (itemBox1) and a hidden connected area (itemBox2) holding a disconnect row and
 * Basic, Advanced and etc tabs. The contribution switches between the two areas with setVisible
 * and pushes fresh register data into the widgets with setData. Apply, Write and System buttons
 * send values back through contribution.write. Number fields open the contribution's touch
 * keypads, which report edits through callbacks keyed by a string.
 */
package com.callara.urcap.dg4f.impl.node;

import com.callara.urcap.dg4f.impl.LocalizationHelper;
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
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DeltoInstallationNodeView implements SwingInstallationNodeView<DeltoInstallationNodeContribution> {
	/**
	 * The connection form and the connected area; setVisible shows exactly one of them.
	 */
	private Box itemBox1, itemBox2;

	// Modbus
	private JRadioButton rtuRb, tcpRb;

	// daemon
	private JLabel daemonIv, daemonLb;
	/**
	 * Hidden until setDaemonState reports STOPPED or ERROR; a click asks the contribution to start
	 * the daemon.
	 */
	private JButton daemonBt;

	// connect/disconnect
	private Box rtuBox;
	/**
	 * The slave id is shown in both the RTU and TCP forms, and both are filled from the same
	 * contribution value.
	 */
	private JTextField serialPortTf, rtuSlaveIdTf, tcpSlaveIdTf;
	/**
	 * Items map to the 1-based baudrate value stored by the contribution, so index = stored value
	 * - 1.
	 */
	private JComboBox baudrateComboBox;

	private Box tcpBox;
	private JTextField ipTf, portTf;

	/**
	 * Tab order matters: index 0 is Basic, 1 is Advanced and 2 is etc, and setData and the Apply
	 * handler branch on these indices.
	 */
	private JTabbedPane tabbedPane;
	// Basic
	private JTextField startTf, recipeTf1, recipeTf2, recipeTf3;
	/**
	 * Toggles the device's system state by writing register 0; setData sets its caption.
	 */
	private JButton systemBt;
	// Advanced
	private JComboBox comboBox1, comboBox2;
	/**
	 * Holds the value of the setting chosen in comboBox1, formatted by setData and parsed back by
	 * the Apply handler.
	 */
	private JTextField advancedTf;
	/**
	 * A row of baudrate radio buttons that sits next to advancedTf but is built hidden.
	 */
	private Box baudrateBox;
	private JRadioButton baudrateRb1, baudrateRb2, baudrateRb3, baudrateRb4;

	/**
	 * Shows the localized *_INFO help text for the chosen setting.
	 */
	private JLabel advancedInfoLb;

	// etc (Product Info)
	private JLabel productLb, firmwareLb;

	/**
	 * Loaded in initialUI; setDaemonState switches the status label between these two icons.
	 */
	private ImageIcon warningIcon;
	private ImageIcon acceptIcon;

	/**
	 * Set in buildUI before any other method runs, so every listener relies on it being non-null.
	 */
	private DeltoInstallationNodeContribution contribution;
	private LocalizationHelper helper;
	/**
	 * The order of these keys fixes the meaning of comboBox1's indices 0 to 8, which the keypad
	 * switch, setData and the Apply handler all decode. Reordering here would make them read and
	 * write the wrong registers.
	 */
	private String[] itemKeys = new String[]{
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
	 * itemList and itemInfo run parallel to itemKeys: the label and help text at the same index.
	 */
	private String[] itemList = new String[itemKeys.length];
	private String[] itemInfo = new String[itemKeys.length];
	/**
	 * 16 joint names followed by two base names; the index chosen here is added to a base register
	 * address, e.g. index 17 with base 319 gives 336.
	 */
	private String[] jointList = new String[18];

	/**
	 * Resolves every label text up front with the default locale, so widgets built later can use
	 * the arrays directly.
	 */
	public DeltoInstallationNodeView() {
		Locale locale = Locale.getDefault();
		helper = new LocalizationHelper(locale);

		for (int i = 0; i < itemKeys.length; i++) {
			itemList[i] = helper.getText(itemKeys[i]);
			// Help text keys are the item key plus "_INFO", e.g. "PORT" becomes "PORT_INFO".
			itemInfo[i] = helper.getText(String.format("%s_INFO", itemKeys[i]));
		}

		// Fills only indices 0 to 15 from JOINT_1 to JOINT_16; the last two slots are filled
		// below.
		for (int i = 0; i < jointList.length - 2; i++) {
			jointList[i] = helper.getText(String.format("JOINT_%d", i + 1));
		}
		jointList[16] = helper.getText("BASE_1");
		jointList[17] = helper.getText("BASE_2");
	}

	/**
	 * Pins preferred, minimum and maximum sizes together, so BoxLayout neither stretches nor
	 * shrinks the component.
	 */
	private void setSize(Component component, int width, int height) {
		Dimension dimension = new Dimension(width, height);
		component.setPreferredSize(dimension);
		component.setMaximumSize(dimension);
		component.setMinimumSize(dimension);
	}

	/**
	 * Adds the components left to right in array order.
	 */
	private Box createHorizontalBox(Component[] components) {
		Box box = Box.createHorizontalBox();

		for (Component component : components)
			box.add(component);

		return box;
	}

	/**
	 * Top-aligns the box and left-aligns each JComponent child, so rows of different widths line
	 * up on the left edge instead of centering.
	 */
	private Box createVerticalBox(Component[] components) {
		Box box = Box.createVerticalBox();
		box.setAlignmentY(Box.TOP_ALIGNMENT);

		for (Component component : components) {
			if (component instanceof JComponent)
				((JComponent) component).setAlignmentX(Box.LEFT_ALIGNMENT);
			box.add(component);
		}

		return box;
	}

	/**
	 * Creates the widgets that several panels share. It must run before createConnectPanel and the
	 * tab builders, because they add these fields to their layouts.
	 */
	private void initialUI() {
		warningIcon = new ImageIcon(getClass().getResource("/icons/warning.png"));
		acceptIcon = new ImageIcon(getClass().getResource("/icons/accept.png"));

		rtuRb = new JRadioButton(helper.getText("ModbusRS485"));
		// Switching to RTU shows the RTU form, hides the TCP form, and reloads both slave-id
		// fields and the serial settings from the contribution. This discards any text that was
		// not already stored through a keypad callback.
		rtuRb.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				rtuBox.setVisible(true);
				tcpBox.setVisible(false);
				serialPortTf.setText(contribution.getRS485SerialPort());
				rtuSlaveIdTf.setText(Integer.toString(contribution.getSlaveId()));
				tcpSlaveIdTf.setText(Integer.toString(contribution.getSlaveId()));
				// The stored baudrate is 1-based; a stored 3 selects index 2, "115,200".
				baudrateComboBox.setSelectedIndex(contribution.getRS485Baudrate() - 1);
			}
		});

		tcpRb = new JRadioButton(helper.getText("ModbusTCP"));
		// Switching to TCP shows the TCP form and refreshes IP and port from the contribution.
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

		// setSelected does not fire an ActionEvent, so the RTU handler above does not run here;
		// the initial form visibility comes from tcpBox.setVisible(false) in createConnectItemBox.
		rtuRb.setSelected(true);

		daemonIv = new JLabel(acceptIcon);
		daemonLb = new JLabel(helper.getText("DaemonConnecting"));
		daemonBt = new JButton();
		daemonBt.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				contribution.onStartClick();
			}
		});
		daemonBt.setIcon(new ImageIcon(getClass().getResource("/icons/refresh24.png")));
		daemonBt.setFocusPainted(false);
		daemonBt.setVisible(false);

		recipeTf1 = new JTextField();
		recipeTf1.setHorizontalAlignment(SwingConstants.RIGHT);
		recipeTf1.setBorder(
				BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createLineBorder(Color.GRAY),
						BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		// Pressing opens an integer keypad limited to 1 to 100. The field must already hold an
		// integer, because its text is parsed as the keypad's starting value.
		recipeTf1.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showKeyboardNumberInput(recipeTf1, 1, 100, "");
			}
		});
		setSize(recipeTf1, 80, 36);

		recipeTf2 = new JTextField();
		recipeTf2.setHorizontalAlignment(SwingConstants.RIGHT);
		recipeTf2.setBorder(
				BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
						BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		// Same keypad as the first recipe field, but limited to 1 to 20.
		recipeTf2.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showKeyboardNumberInput(recipeTf2, 1, 20, "");
			}
		});
		setSize(recipeTf2, 80, 36);

		recipeTf3 = new JTextField();
		recipeTf3.setHorizontalAlignment(SwingConstants.RIGHT);
		recipeTf3.setBorder(
				BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
						BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		recipeTf3.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showKeyboardNumberInput(recipeTf3, 1, 20, "");
			}
		});
		setSize(recipeTf3, 80, 36);

		systemBt = new JButton();
		systemBt.setFocusPainted(false);
		// Writes one value to register 0: 0 if the system is currently on, otherwise 1. This
		// inverts the contribution's onSystemControl flag, and a toast appears only when the write
		// succeeds.
		systemBt.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (contribution.write("RO", 0,
						new ArrayList<Integer>(Arrays.asList(contribution.onSystemControl ? 0 : 1)))) {
					contribution.toastMessage("Message", helper.getText("TOAST_COMPLETE"), 0);
				}
			}
		});
		setSize(systemBt, 160, 40);

		comboBox1 = new JComboBox(itemList);
		comboBox2 = new JComboBox(jointList);
		setSize(comboBox1, 240, 36);
		setSize(comboBox2, 120, 36);

		// ItemListener fires for both the deselected and the newly selected item, so only SELECTED
		// triggers a refresh, giving one setData call per change.
		comboBox1.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent itemEvent) {
				if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
					setData();
				}
			}
		});
		comboBox2.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent itemEvent) {
				if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
					setData();
				}
			}
		});

		advancedTf = new JTextField();
		advancedTf.setHorizontalAlignment(SwingConstants.RIGHT);
		advancedTf.setBorder(BorderFactory.createCompoundBorder(
				javax.swing.BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		setSize(advancedTf, 200, 36);
		// Opens a keypad that matches the chosen setting: decimal degrees for indices 0 to 2,
		// integers for slave id (1 to 255), port (1 to 65535) and index 8 (0 to 99), and dotted
		// text for the three address items 4 to 6. The key is empty, so the callback is not tied
		// to a stored property.
		advancedTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				switch (comboBox1.getSelectedIndex()) {
				case 0: {
					// Joint offset allows negative values, unlike the two in-position settings
					// below, which start at 0.
					showKeyboardNumberDouble(advancedTf, -180.0, 180.0, "");
					break;
				}
				case 1: {
					showKeyboardNumberDouble(advancedTf, 0.0, 180.0, "");
					break;
				}
				case 2: {
					showKeyboardNumberDouble(advancedTf, 0.0, 180.0, "");
					break;
				}
				case 3: {
					showKeyboardNumberInput(advancedTf, 1, 255, "");
					break;
				}
				case 4: {
					showKeyboardIPAddress(advancedTf, "");
					break;
				}
				case 5: {
					showKeyboardIPAddress(advancedTf, "");
					break;
				}
				case 6: {
					showKeyboardIPAddress(advancedTf, "");
					break;
				}
				case 7:
					showKeyboardNumberInput(advancedTf, 1, 65535, "");

					break;
				case 8:
					showKeyboardNumberInput(advancedTf, 0, 99, "");

					break;
				}
			}
		});

		ButtonGroup baudrateGroup = new ButtonGroup();

		baudrateRb1 = new JRadioButton("9,600");
		baudrateRb2 = new JRadioButton("57,600");
		baudrateRb3 = new JRadioButton("115,200");
		baudrateRb4 = new JRadioButton("1M");

		baudrateGroup.add(baudrateRb1);
		baudrateGroup.add(baudrateRb2);
		baudrateGroup.add(baudrateRb3);
		baudrateGroup.add(baudrateRb4);

		baudrateBox = createHorizontalBox(new Component[] { baudrateRb1, baudrateRb2, baudrateRb3, baudrateRb4 });
		baudrateBox.setVisible(false);

		advancedInfoLb = new JLabel();
		advancedInfoLb.setFont(new Font("Dejavu", Font.ITALIC, 12));
		advancedInfoLb.setForeground(Color.DARK_GRAY);
	}

	@Override
	public void buildUI(JPanel panel, DeltoInstallationNodeContribution contribution) {
		panel.setLayout(new BorderLayout());

		this.contribution = contribution;
		initialUI();

		JLabel infoLb1 = new JLabel(helper.getText("InstallationWarningDG4F"));
		panel.add(infoLb1, BorderLayout.NORTH);

		panel.add(createConnectPanel(), BorderLayout.WEST);


		Box imgBox = Box.createVerticalBox();
		JLabel switchImg = new JLabel(new ImageIcon(getClass().getResource("/icons/dg_switch.png")));
		switchImg.setHorizontalAlignment(SwingConstants.CENTER);
		// A fixed 1080x240 picture is placed at the bottom, under the connection area.
		setSize(switchImg, 1080, 240);
		imgBox.add(switchImg);
		imgBox.add(Box.createVerticalStrut(10));

		panel.add(imgBox, BorderLayout.SOUTH);
	}

	/**
	 * Stacks the connection steps (itemBox1) above the connected area (itemBox2), which starts
	 * hidden. Both are kept in fields so setVisible can swap them without rebuilding.
	 */
	private JPanel createConnectPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		Font f1 = new Font("Dejavu", Font.PLAIN, 18);

		Box verticalBox = Box.createVerticalBox();

		verticalBox.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		verticalBox.add(Box.createVerticalStrut(10));

		JLabel descLb1 = new JLabel(helper.getText("InstallationFirst"));
		JLabel descLb2 = new JLabel(helper.getText("InstallationSecond"));
		descLb1.setFont(f1);
		descLb2.setFont(f1);

		itemBox1 = createVerticalBox(new Component[] {
				createHorizontalBox(new Component[] { descLb1, Box.createHorizontalGlue() }),
				Box.createVerticalStrut(10),
				createHorizontalBox(new Component[] { descLb2, Box.createHorizontalGlue() }),
				Box.createVerticalStrut(10),
				createDaemonPanel(),
				createSelectModePanel(),
				createHorizontalBox(new Component[] { createConnectItemBox(), Box.createHorizontalGlue() })});

		verticalBox.add(itemBox1);

		itemBox2 = Box.createVerticalBox();

		// Hidden until setVisible is called with anything other than -1.
		itemBox2.setVisible(false);
		itemBox2.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		itemBox2.add(createResetPanel());
		itemBox2.add(Box.createVerticalStrut(10));

		tabbedPane = new JTabbedPane();
		setSize(tabbedPane, 1060, 240);
		tabbedPane.setBorder(javax.swing.BorderFactory.createLineBorder(Color.GRAY));
		// Added in the order Basic, Advanced, etc, which gives the tab indices 0, 1 and 2 that
		// setData checks.
		tabbedPane.add(helper.getText("Basic"), createBasicTabbedPanel());
		tabbedPane.add(helper.getText("Advanced"), createAdvancedTabbedPanel());
		tabbedPane.add(helper.getText("etc"), createEtcTabbedPanel());
		itemBox2.add(tabbedPane);

		itemBox2.add(Box.createVerticalStrut(40));

		verticalBox.add(itemBox2);

		panel.add(verticalBox, BorderLayout.NORTH);

		return panel;
	}

	private JPanel createDaemonPanel() {
		JPanel panel = new JPanel(new BorderLayout());

		panel.add(createHorizontalBox(new Component[] { Box.createHorizontalStrut(20), daemonIv,
				Box.createHorizontalStrut(10), daemonLb, Box.createHorizontalStrut(10), daemonBt,
				Box.createHorizontalGlue() }), BorderLayout.NORTH);

		return panel;
	}

	private JPanel createSelectModePanel() {
		JPanel panel = new JPanel(new BorderLayout());

		panel.add(createHorizontalBox(new Component[] { new JLabel(helper.getText("ConnectMode")), rtuRb,
				Box.createHorizontalStrut(10), tcpRb, Box.createHorizontalGlue() }), BorderLayout.NORTH);
		panel.setBorder(new EmptyBorder(10, 20, 10, 10));

		return panel;
	}

	/**
	 * Puts the RTU form and the TCP form side by side in one horizontal box, with only one of them
	 * visible at a time, followed by the Connect button.
	 */
	private Component createConnectItemBox() {
		JPanel panel = new JPanel(new BorderLayout());
		Box box = Box.createHorizontalBox();
		box.setAlignmentX(Box.LEFT_ALIGNMENT);
		box.add(Box.createHorizontalStrut(40));

		// RTU -- start
		Box serialPortBox = Box.createHorizontalBox();
		serialPortBox.setAlignmentX(Box.LEFT_ALIGNMENT);
		serialPortBox.setAlignmentY(Box.TOP_ALIGNMENT);
		JLabel serialLb = new JLabel(helper.getText("SerialPort"));
		serialLb.setPreferredSize(new Dimension(108, 36));
		serialLb.setMinimumSize(new Dimension(108, 36));
		serialLb.setMaximumSize(new Dimension(108, 36));
		// Starts with the contribution's stored port. The keypad callback gets the key
		// "rs485_serial_port_key" to tell the contribution which setting changed.
		serialPortTf = new JTextField(contribution.getRS485SerialPort());
		serialPortTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showKeyboardStringInput(serialPortTf, "rs485_serial_port_key");
			}
		});
		serialPortTf.setBorder(
				BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
						BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		serialPortTf.setPreferredSize(new Dimension(180, 30));
		serialPortTf.setMinimumSize(new Dimension(180, 30));
		serialPortTf.setMaximumSize(new Dimension(180, 30));
		serialPortBox.add(serialLb);
		serialPortBox.add(serialPortTf);

		Box rtuSlaveIdBox = Box.createHorizontalBox();
		rtuSlaveIdBox.setAlignmentX(Box.LEFT_ALIGNMENT);
		rtuSlaveIdBox.setAlignmentY(Box.TOP_ALIGNMENT);
		JLabel rtuSlaveLb = new JLabel(helper.getText("SlaveId"));
		rtuSlaveLb.setPreferredSize(new Dimension(108, 36));
		rtuSlaveLb.setMinimumSize(new Dimension(108, 36));
		rtuSlaveLb.setMaximumSize(new Dimension(108, 36));
		rtuSlaveIdTf = new JTextField(Integer.toString(contribution.getSlaveId()));
		rtuSlaveIdTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Both slave-id fields pass the same key, so either one updates the single stored
				// slave id.
				showKeyboardNumberInput(rtuSlaveIdTf, 1, 255, "slave_id_key");
			}
		});
		rtuSlaveIdTf.setBorder(
				BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
						BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		rtuSlaveIdTf.setPreferredSize(new Dimension(180, 30));
		rtuSlaveIdTf.setMinimumSize(new Dimension(180, 30));
		rtuSlaveIdTf.setMaximumSize(new Dimension(180, 30));
		rtuSlaveIdBox.add(rtuSlaveLb);
		rtuSlaveIdBox.add(rtuSlaveIdTf);

		Box baudrateHorizontalBox = Box.createHorizontalBox();
		baudrateHorizontalBox.setAlignmentX(Box.LEFT_ALIGNMENT);
		baudrateHorizontalBox.setAlignmentY(Box.TOP_ALIGNMENT);
		JLabel baudrateLb = new JLabel(helper.getText("Baudrate"));
		baudrateLb.setPreferredSize(new Dimension(108, 36));
		baudrateLb.setMinimumSize(new Dimension(108, 36));
		baudrateLb.setMaximumSize(new Dimension(108, 36));
		String[] list = new String[] {"9,600", "57,600", "115,200", "1M"};
		// Built and kept in sync with the contribution, but the visible baudrate row below shows
		// the fixed label instead.
		baudrateComboBox = new JComboBox<>(list);
		baudrateComboBox.setSelectedIndex(contribution.getRS485Baudrate()-1);
		baudrateComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent itemEvent) {
				if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
					// Converts the 0-based index to the stored 1-based value, e.g. "57,600" at
					// index 1 is stored as 2.
					int index = baudrateComboBox.getSelectedIndex() +1;
					contribution.setRS485Baudrate(index);
				}
			}
		});
		baudrateComboBox.setPreferredSize(new Dimension(180, 30));
		baudrateComboBox.setMinimumSize(new Dimension(180, 30));
		baudrateComboBox.setMaximumSize(new Dimension(180, 30));
		baudrateHorizontalBox.add(baudrateLb);
		// The row shows a fixed, greyed label in place of a selectable baudrate.
		JLabel baudrateLb2 = new JLabel("115,200 (only)");
		baudrateLb2.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		baudrateLb2.setForeground(Color.GRAY);
		baudrateLb2.setPreferredSize(new Dimension(180, 30));
		baudrateLb2.setMinimumSize(new Dimension(180, 30));
		baudrateLb2.setMaximumSize(new Dimension(180, 30));
		baudrateHorizontalBox.add(baudrateLb2);

		// RTU Box
		rtuBox = Box.createVerticalBox();
		rtuBox.setAlignmentX(Box.LEFT_ALIGNMENT);
		rtuBox.setAlignmentY(Box.CENTER_ALIGNMENT);
		rtuBox.add(serialPortBox);
		rtuBox.add(Box.createVerticalStrut(10));
		rtuBox.add(baudrateHorizontalBox);
		rtuBox.add(Box.createVerticalStrut(10));
		rtuBox.add(rtuSlaveIdBox);

		box.add(rtuBox);

		// TCP -- start

		Box ipBox = Box.createHorizontalBox();
		ipBox.setAlignmentX(Box.LEFT_ALIGNMENT);
		ipBox.setAlignmentY(Box.TOP_ALIGNMENT);
		JLabel ipLb = new JLabel(helper.getText("IP_Address"));
		ipLb.setPreferredSize(new Dimension(108, 36));
		ipLb.setMinimumSize(new Dimension(108, 36));
		ipLb.setMaximumSize(new Dimension(108, 36));

		// Starts empty; the TCP radio handler fills it from the contribution when TCP is chosen.
		ipTf = new JTextField();
		ipTf.setBorder(
				BorderFactory.createCompoundBorder(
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

		Box portBox = Box.createHorizontalBox();
		portBox.setAlignmentX(Box.LEFT_ALIGNMENT);
		portBox.setAlignmentY(Box.TOP_ALIGNMENT);
		JLabel portLb = new JLabel(helper.getText("Port"));
		portLb.setPreferredSize(new Dimension(108, 36));
		portLb.setMinimumSize(new Dimension(108, 36));
		portLb.setMaximumSize(new Dimension(108, 36));
		// Starts empty, so the TCP radio handler must fill it with a number before the keypad can
		// parse its text as the starting value.
		portTf = new JTextField();
		portTf.setBorder(
				BorderFactory.createCompoundBorder(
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

		Box tcpSlaveIdBox = Box.createHorizontalBox();
		tcpSlaveIdBox.setAlignmentX(Box.LEFT_ALIGNMENT);
		tcpSlaveIdBox.setAlignmentY(Box.TOP_ALIGNMENT);
		JLabel tcpSlaveLb = new JLabel(helper.getText("SlaveId"));
		tcpSlaveLb.setPreferredSize(new Dimension(108, 36));
		tcpSlaveLb.setMinimumSize(new Dimension(108, 36));
		tcpSlaveLb.setMaximumSize(new Dimension(108, 36));
		tcpSlaveIdTf = new JTextField(Integer.toString(contribution.getSlaveId()));
		tcpSlaveIdTf.setBorder(
				BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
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
		tcpBox.setAlignmentX(Box.LEFT_ALIGNMENT);
		tcpBox.setAlignmentY(Box.CENTER_ALIGNMENT);
		tcpBox.add(ipBox);
		tcpBox.add(Box.createVerticalStrut(10));
		tcpBox.add(portBox);
		tcpBox.add(Box.createVerticalStrut(10));
		tcpBox.add(tcpSlaveIdBox);

		box.add(tcpBox);
		// Hidden at first to match the RTU button, which is selected by default.
		tcpBox.setVisible(false);

		JButton initBt = new JButton(helper.getText("CONNECT"));
		initBt.setFocusPainted(false);
		initBt.setPreferredSize(new Dimension(240, 50));
		initBt.setMinimumSize(new Dimension(240, 50));
		initBt.setMaximumSize(new Dimension(240, 50));

		// Passes the mode to the contribution: 0 for RS485 and 1 for TCP. The values come from the
		// stored settings, not from this form's text.
		initBt.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (rtuRb.isSelected())
					contribution.onConnectClick(0);
				else
					contribution.onConnectClick(1);
			}
		});

		box.add(Box.createHorizontalStrut(30));
		box.add(initBt);

		panel.add(box, BorderLayout.WEST);

		return panel;
	}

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
				// Hands disconnection to the contribution, which decides when to call
				// setVisible(-1).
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
	 * Three recipe rows, with the system button at the right end of the second row and the
	 * Apply/Write buttons at the bottom.
	 */
	private JPanel createBasicTabbedPanel() {
		JPanel panel = new JPanel(new BorderLayout());

		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		JLabel initialLb1 = new JLabel(helper.getText("INSTALL_INITIAL_POSE_RECIPE_NUMBER"));
		JLabel initialLb2 = new JLabel(helper.getText("INSTALL_INITIAL_GAIN_RECIPE_NUMBER"));
		JLabel initialLb3 = new JLabel(helper.getText("INSTALL_INITIAL_GRASP_RECIPE_NUMBER"));
		setSize(initialLb1, 240, 40);
		setSize(initialLb2, 240, 40);
		setSize(initialLb3, 240, 40);

		panel.add(createVerticalBox(new Component[] {
				createHorizontalBox(new Component[] { initialLb1, recipeTf1, Box.createHorizontalGlue() }),
				Box.createVerticalStrut(10),
				createHorizontalBox(
						new Component[] { initialLb2, recipeTf2, Box.createHorizontalGlue(), systemBt }),
				Box.createVerticalStrut(10), createHorizontalBox(new Component[] { initialLb3, recipeTf3,
				Box.createHorizontalGlue() }) }), BorderLayout.NORTH);

		panel.add(createVerticalBox(new Component[] { Box.createVerticalStrut(10), createBasicWriteBox()}), BorderLayout.SOUTH);

		return panel;
	}

	/**
	 * Called once for the Basic tab and once for the Advanced tab, so each tab gets its own Apply
	 * and Write buttons. Both Apply buttons choose what to send from the currently selected tab.
	 */
	private Box createBasicWriteBox() {
		JButton applyBt = new JButton(helper.getText("APPLY"));
		applyBt.setFocusPainted(false);
		applyBt.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// On the Basic tab, three recipe numbers go to consecutive registers starting at
				// 385, e.g. 5, 2, 7 become 385=5, 386=2, 387=7. The fields must hold integers,
				// because parseInt runs on their text.
				int selectedIndex = tabbedPane.getSelectedIndex();

				if (selectedIndex == 0) {
					int poseRecipeIndex = Integer.parseInt(recipeTf1.getText());
					int gainRecipeIndex = Integer.parseInt(recipeTf2.getText());
					int graspRecipeIndex = Integer.parseInt(recipeTf3.getText());
					if (contribution.write("RO", 385,
							new ArrayList<Integer>(
									Arrays.asList(poseRecipeIndex, gainRecipeIndex, graspRecipeIndex)))) {
						contribution.toastMessage("Message", helper.getText("TOAST_COMPLETE"), 0);
					}
					return;
				}

				// On other tabs, the setting index picks a start register and the value list.
				// Multi-value items occupy consecutive registers starting at that address.
				int comboBoxIndex1 = comboBox1.getSelectedIndex();
				int comboBoxIndex2 = comboBox2.getSelectedIndex();
				int address = -1;
				ArrayList<Integer> value = new ArrayList<>();
				String[] tmp;

				switch (comboBoxIndex1) {
				case 0: {
					// The per-joint offset register is 319 plus the joint index. The value is
					// stored in tenths of a degree, and the cast truncates it toward zero.
					address = 319 + comboBoxIndex2;
					int offset = (int) (Double.parseDouble(advancedTf.getText()) * 10);

					// Negative tenths are stored as 16-bit two's complement, e.g. "-12.3" gives
					// -123 + 65536 = 65413. setData reverses this by subtracting 65536 when a
					// register holds more than 32767.
					if (offset < 0) {
						offset += 65536;
					} else if (offset > 32767) {
						offset -= 65536;
					}
					value = new ArrayList<Integer>(Arrays.asList(offset));
					break;
				}
				case 1:
					// Per-joint in-position values start at register 339 and are stored in tenths,
					// e.g. "2.5" sends 25 to register 339 + joint index.
					address = 339 + comboBoxIndex2;
					value = new ArrayList<Integer>(
							Arrays.asList((int) (Double.parseDouble(advancedTf.getText()) * 10)));

					break;
				case 2:
					address = 369;
					value = new ArrayList<Integer>(
							Arrays.asList((int) (Double.parseDouble(advancedTf.getText()) * 10)));
					break;
				case 3:
					address = 371;
					value = new ArrayList<Integer>(
							Arrays.asList(Integer.parseInt(advancedTf.getText())));

					break;
				case 4:
					address = 372;
					tmp = advancedTf.getText().split("\\.");
					value = new ArrayList<Integer>(
							Arrays.asList(Integer.parseInt(tmp[0]), Integer.parseInt(tmp[1]),
									Integer.parseInt(tmp[2]), Integer.parseInt(tmp[3])));

					break;
				case 5:
					address = 376;
					tmp = advancedTf.getText().split("\\.");
					value = new ArrayList<Integer>(
							Arrays.asList(Integer.parseInt(tmp[0]), Integer.parseInt(tmp[1]),
									Integer.parseInt(tmp[2]), Integer.parseInt(tmp[3])));

					break;
				case 6:
					address = 380;
					tmp = advancedTf.getText().split("\\.");
					value = new ArrayList<Integer>(
							Arrays.asList(Integer.parseInt(tmp[0]), Integer.parseInt(tmp[1]),
									Integer.parseInt(tmp[2]), Integer.parseInt(tmp[3])));

					break;

				case 7:
					address = 384;
					value = new ArrayList<Integer>(
							Arrays.asList(Integer.parseInt(advancedTf.getText())));
					break;
				case 8:
					// Register 388 comes right after the three recipe registers 385 to 387, which
					// the Basic tab uses.
					address = 388;
					value = new ArrayList<Integer>(
							Arrays.asList(Integer.parseInt(advancedTf.getText())));
					break;
				}

				// Sends the chosen values to the computed start address, and shows TOAST_PRESS
				// (not TOAST_COMPLETE) only when the write reports success.
				if (contribution.write("RO", address, value)) {
					contribution.toastMessage("Message", helper.getText("TOAST_PRESS"), 0);
				}
			}
		});

		JButton writeBt = new JButton(helper.getText("WRITE"));
		writeBt.setFocusPainted(false);
		// Writes two values starting at register 0 (register 0 = 0, register 1 = 1) and shows the
		// TOAST_EEPROM message on success.
		writeBt.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (contribution.write("RO", 0,
						new ArrayList<Integer>(Arrays.asList(0, 1)))) {
					contribution.toastMessage("Message", helper.getText("TOAST_EEPROM"), 0);
				}
			}
		});

		JLabel writeInfoLb = new JLabel(helper.getText("WRITE_INFO"));
		writeInfoLb.setFont(new Font("Dejavu", Font.ITALIC, 11));
		writeInfoLb.setForeground(Color.DARK_GRAY);

		return createHorizontalBox(new Component[] {
				applyBt,
				Box.createHorizontalStrut(10),
				writeBt,
				Box.createHorizontalStrut(10),
				writeInfoLb,
				Box.createHorizontalGlue()
		});
	}

	private JPanel createAdvancedTabbedPanel() {
		JPanel panel = new JPanel(new BorderLayout());

		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		JLabel titleLb = new JLabel(helper.getText("SETTINGS"));
		titleLb.setFont(new Font("Dejavu", Font.BOLD, 11));
		// The advanced row puts the setting selector, the joint selector and the value field
		// together; comboBox2 only matters for indices 0 and 1.
		panel.add(createVerticalBox(new Component[] {
				createHorizontalBox(new Component[] { titleLb, Box.createHorizontalGlue() }),
				Box.createVerticalStrut(4),
				createHorizontalBox(new Component[] { comboBox1, Box.createHorizontalStrut(10), comboBox2,
						Box.createHorizontalStrut(10), advancedTf, baudrateBox, Box.createHorizontalGlue() }),
				Box.createVerticalStrut(4),
				createHorizontalBox(new Component[] {advancedInfoLb, Box.createHorizontalGlue() }) }), BorderLayout.NORTH);

		panel.add(createVerticalBox(new Component[] { Box.createVerticalStrut(10), createBasicWriteBox() }), BorderLayout.SOUTH);

		return panel;
	}

	private JPanel createEtcTabbedPanel() {
		// The 4x2 grid holds the product and firmware labels in column one, and struts fill the
		// other six cells so the labels keep a fixed row height.
		JPanel panel = new JPanel(new GridLayout(4, 2, 10, 10));
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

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
	 * Registered on the tab pane only while connected, so switching tabs refreshes the newly shown
	 * tab from the contribution's registers.
	 */
	private ChangeListener listener = new ChangeListener() {

		@Override
		public void stateChanged(ChangeEvent e) {
			setData();
		}
	};

	/**
	 * Index -1 means disconnected: it shows the connection form and stops tab-change refreshes.
	 * Any other value shows the connected area and starts them.
	 */
	public void setVisible(int index) {
		if (index == -1) {
			itemBox1.setVisible(true);
			itemBox2.setVisible(false);
			tabbedPane.removeChangeListener(listener);
		}
		else {
			itemBox1.setVisible(false);
			itemBox2.setVisible(true);
			tabbedPane.addChangeListener(listener);
		}
	}

	/**
	 * Refreshes only the selected tab from the contribution's register arrays, plus the system
	 * button caption. The Basic and etc tabs return early; otherwise the Advanced fields are
	 * filled.
	 */
	public void setData() {
		int selectedIndex = tabbedPane.getSelectedIndex();

		systemBt.setText(contribution.onSystemControl ? "SYSTEM OFF" : "SYSTEM ON");

		if (selectedIndex == 2) {

			productLb.setText(String.format(helper.getText("ProductId"),
					Integer.toHexString(contribution.inputRegisters[0]).toUpperCase()));

			// The firmware word is printed as hex and zero-padded to at least three digits. The
			// last two digits are the minor version and the rest the major, e.g. 0x105 gives
			// "105", so 1 and 5, and 0x2A gives "02A", so 0 and 42.
			String firmwareHex = Integer.toHexString(contribution.inputRegisters[1]).toUpperCase();

			firmwareHex = String.format("%3s", firmwareHex).replace(' ', '0');

			String majorHex = firmwareHex.length() > 2 ? firmwareHex.substring(0, firmwareHex.length() - 2) : "0";
			String minorHex = firmwareHex.substring(firmwareHex.length() - 2);

			int majorDec = Integer.parseInt(majorHex, 16);
			int minorDec = Integer.parseInt(minorHex, 16);

			firmwareLb.setText(String.format(helper.getText("FirmwareVersion"), majorDec, minorDec));

			return;
		}
		else if (selectedIndex == 0) {
			recipeTf1.setText(Integer.toString(contribution.holdingRegisters[385]));
			recipeTf2.setText(Integer.toString(contribution.holdingRegisters[386]));
			recipeTf3.setText(Integer.toString(contribution.holdingRegisters[387]));
			return;
		}

		int comboBoxIndex1 = comboBox1.getSelectedIndex();
		int comboBoxIndex2 = comboBox2.getSelectedIndex();

		// Only the per-joint settings (indices 0 and 1) use the joint selector; it is disabled for
		// the rest.
		comboBox2.setEnabled(comboBoxIndex1 == 0 || comboBoxIndex1 == 1);

		advancedInfoLb.setText(itemInfo[comboBoxIndex1]);
		switch (comboBoxIndex1) {
		case 0: {

			// Reverses the two's-complement storage used by Apply: a raw 65413 becomes -123 and is
			// shown as "-12.3".
			int offset = contribution.holdingRegisters[319 + comboBoxIndex2];

			if (offset < 0) {
				offset += 65536;
			} else if (offset > 32767) {
				offset -= 65536;
			}

			// Locale.US forces a dot decimal separator, so the text can be parsed back by
			// Double.parseDouble in the keypad and in Apply.
			advancedTf.setText(String.format(Locale.US, "%.1f", offset * 0.1));

			break;
		}
		case 1:

			advancedTf.setText(String.format(Locale.US, "%.1f", contribution.holdingRegisters[339 + comboBoxIndex2] * 0.1));

			break;
		case 2:

			advancedTf.setText(String.format(Locale.US, "%.1f", contribution.holdingRegisters[369] * 0.1));

			break;
		case 3:

			advancedTf.setText(String.format("%d", contribution.holdingRegisters[371]));
			break;
		case 4:

			// The four consecutive registers are joined with dots, matching the split Apply does
			// on write.
			advancedTf.setText(String.format("%d.%d.%d.%d", contribution.holdingRegisters[372], contribution.holdingRegisters[373],
					contribution.holdingRegisters[374], contribution.holdingRegisters[375]));

			break;
		case 5:

			advancedTf.setText(String.format("%d.%d.%d.%d", contribution.holdingRegisters[376], contribution.holdingRegisters[377],
					contribution.holdingRegisters[378], contribution.holdingRegisters[379]));

			break;
		case 6:

			advancedTf.setText(String.format("%d.%d.%d.%d", contribution.holdingRegisters[380], contribution.holdingRegisters[381],
					contribution.holdingRegisters[382], contribution.holdingRegisters[383]));

			break;

		case 7:
			advancedTf.setText(String.format("%d", contribution.holdingRegisters[384]));
			break;
		case 8:
			advancedTf.setText(String.format("%d", contribution.holdingRegisters[388]));
			break;
		}
	}

	/**
	 * Maps the daemon state to an icon, a localized message and the visibility of the restart
	 * button. RUNNING hides the button, while STOPPED and ERROR show the warning icon and the
	 * button.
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
		// For a state not handled above, the label is cleared to the empty string.
		daemonLb.setText(result);
	}

	/**
	 * Gets a bounded integer keypad from the contribution, starts it at the field's current value,
	 * and shows it at the field. The callback built from the field and key receives the entered
	 * value. Text that is not an integer makes parseInt throw before the keypad opens.
	 */
	private void showKeyboardNumberInput(final JTextField input, int min, int max, String key) {
		KeyboardNumberInput<Integer> keyboard = contribution.getKeyboardIntegerInput(min, max);
		keyboard.setInitialValue(Integer.parseInt(input.getText()));
		keyboard.show(input, contribution.getCallbackForIntegerWithKey(input, key));
	}

	/**
	 * Same flow with the text keypad; any text, including empty, is accepted as the starting
	 * value.
	 */
	private void showKeyboardStringInput(final JTextField input, String key) {
		KeyboardTextInput keyboard = contribution.getKeyboardStringInput();
		keyboard.setInitialValue(input.getText());
		keyboard.show(input, contribution.getCallbackForString(input, key));
	}

	/**
	 * Same flow as the integer keypad, with a bounded decimal keypad; the field's text must parse
	 * as a double.
	 */
	private void showKeyboardNumberDouble(final JTextField input, double min, double max, String key) {
		KeyboardNumberInput<Double> keyboard = contribution.getKeyboardDoubleInput(min, max);
		keyboard.setInitialValue(Double.parseDouble(input.getText()));
		keyboard.show(input, contribution.getCallbackForDoubleWithKey(input, key));
	}

	/**
	 * Same flow with the contribution's IP-address keypad and its IP-address callback.
	 */
	private void showKeyboardIPAddress(final JTextField input, String key) {
		KeyboardTextInput keyboard = contribution.getKeyboardIPAddressInput();
		keyboard.setInitialValue(input.getText());
		keyboard.show(input, contribution.getCallbackForIPAddress(input, key));
	}
}
