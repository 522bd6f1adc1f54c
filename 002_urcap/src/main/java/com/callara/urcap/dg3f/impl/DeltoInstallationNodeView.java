/*
 * Builds the Swing screen of a URCap installation node that connects to a device over Modbus RTU
 * or Modbus TCP, shows the daemon state, and then reads and writes the device's settings. buildUI
 * must run first, because it stores the contribution and creates every component field that the
 * public methods later use. The screen stacks two boxes: itemBox1 holds daemon status, mode choice
 * and connection parameters, and itemBox2 holds a disconnect row and Basic, Advanced and etc tabs.
 * setVisible(int) swaps between the two boxes and, when it shows itemBox2, copies the values held
 * by the contribution into the tab fields. Text fields open the contribution's on-screen keyboards
 * on mouse press, and the callbacks it returns handle the entered values, while the Apply and
 * EEPROM buttons call contribution.write and report the result in two response labels.
 */
package com.callara.urcap.dg3f.impl;

import com.callara.urcap.dg3f.impl.LocalizationHelper;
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
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class DeltoInstallationNodeView implements SwingInstallationNodeView<DeltoInstallationNodeContribution> {
	/**
	 * Connection step: daemon row, mode radios, connection fields and the connect button; shown at
	 * start and again whenever setVisible gets -1.
	 */
	private Box itemBox1;
	/**
	 * Settings step: disconnect row plus the three tabs; hidden at start and shown by setVisible
	 * for any index other than -1.
	 */
	private Box itemBox2;
	/**
	 * Selected when the UI is built; at connect time its state alone picks mode code 0 or 1.
	 */
	private JRadioButton rtuRb;
	private JRadioButton tcpRb;

	/**
	 * Icon label swapped between acceptIcon and warningIcon by setDaemonState.
	 */
	private JLabel daemonIv;
	private JLabel daemonLb;
	/**
	 * Restart button; setDaemonState shows it for STOPPED and ERROR and hides it for RUNNING.
	 */
	private JButton daemonBt;

	/**
	 * rtuBox and tcpBox share one row; the radio listeners keep exactly one of them visible.
	 */
	private Box rtuBox;
	private JTextField serialPortTf;
	private JTextField rtuSlaveIdTf;
	/**
	 * Both slave id fields show the same contribution slave id, and each radio listener refreshes
	 * them.
	 */
	private JTextField tcpSlaveIdTf;
	/**
	 * Index 0 to 3 of this combo box stands for baudrate number 1 to 4 in the contribution.
	 */
	private JComboBox baudrateComboBox;
	private Box tcpBox;
	private JTextField ipTf;
	private JTextField portTf;
	/**
	 * Startup value for the Basic tab; setVisible fills it, Apply reads it and writes it to RO
	 * address 63.
	 */
	private JTextField startTf;

	/**
	 * Read only when Apply builds the DO write; no listener is attached.
	 */
	private JCheckBox mafCb;
	private JTextField mafTf;

	private JTextField lowTf;
	private JTextField highTf;

	/**
	 * Advanced tab fields: setVisible fills them from the contribution and Apply parses them into
	 * the RO block written at address 0.
	 */
	private JComboBox setBaudrateComboBox;
	private JTextField setSlaveIdTf;
	private JTextField setIpTf;
	private JTextField setSubnetTf;
	private JTextField setGatewayTf;
	private JTextField setPortTf;
	/**
	 * responseLb1 sits in the Basic tab and responseLb2 in the Advanced tab; each write result is
	 * shown in both, so it is visible whichever tab is open.
	 */
	private JLabel responseLb1;
	private JLabel responseLb2;
	/**
	 * Placeholder text is set in createEtcTabbedPanel and replaced by setVisible once settings are
	 * shown.
	 */
	private JLabel productLb;
	private JLabel firmwareLb;

	/**
	 * Loaded in createDaemonBox, so setDaemonState can only run after buildUI.
	 */
	private ImageIcon warningIcon;
	private ImageIcon acceptIcon;

	private DeltoInstallationNodeContribution contribution;

	/**
	 * Localized texts are looked up for the JVM default locale captured when the view is created.
	 */
	private LocalizationHelper helper = new LocalizationHelper(Locale.getDefault());

	@Override
	public void buildUI(JPanel panel, final DeltoInstallationNodeContribution contribution) {
		panel.setLayout(new BorderLayout());
		// Must be stored before createConnectPanel, because the builders read the contribution at
		// build time, for example the serial port and baudrate used as initial field values.
		this.contribution = contribution;

		JLabel infoLb1 = new JLabel(helper.getText("InstallationWarningDG3FB"));
		panel.add(infoLb1, BorderLayout.NORTH);

		JPanel connectPanel = createConnectPanel();
		panel.add(connectPanel, BorderLayout.CENTER);

		Box imgBox = Box.createVerticalBox();
		// Equal preferred, minimum and maximum sizes pin the image at 600x240 so the vertical
		// BoxLayout neither stretches nor shrinks it.
		JLabel switchImg = new JLabel(new ImageIcon(getClass().getResource("/icons/dg_switch.png")));
		switchImg.setPreferredSize(new Dimension(600, 240));
		switchImg.setMinimumSize(new Dimension(600, 240));
		switchImg.setMaximumSize(new Dimension(600, 240));
		switchImg.setAlignmentX(Component.LEFT_ALIGNMENT);
		imgBox.add(switchImg);
		imgBox.add(Box.createVerticalStrut(10));
		panel.add(imgBox, BorderLayout.SOUTH);
	}

	/**
	 * Puts both step boxes in one vertical box, so only the visible one takes up space; a
	 * one-column GridLayout with a single child lets that box fill the panel.
	 */
	private JPanel createConnectPanel() {
		Font f1 = new Font("Dejavu", Font.PLAIN, 18);
		JPanel panel = new JPanel(new GridLayout(0, 1));
		Box verticalBox = Box.createVerticalBox();
		verticalBox.setAlignmentX(Component.LEFT_ALIGNMENT);

		verticalBox.add(createVerticalSpacing(10));

		itemBox1 = Box.createVerticalBox();
		itemBox1.setAlignmentX(Component.LEFT_ALIGNMENT);

		String desc1 = helper.getText("InstallationFirst");
		JLabel descLb1 = new JLabel(desc1);
		descLb1.setFont(f1);
		descLb1.setAlignmentX(Component.LEFT_ALIGNMENT);

		JLabel descLb2 = new JLabel(helper.getText("InstallationSecond"));
		descLb2.setFont(f1);
		descLb2.setAlignmentX(Component.LEFT_ALIGNMENT);

		itemBox1.add(descLb1);
		itemBox1.add(createVerticalSpacing(10));
		itemBox1.add(descLb2);
		itemBox1.add(createVerticalSpacing(10));
		itemBox1.add(createDaemonBox());
		itemBox1.add(createSelectModeBox());
		itemBox1.add(createConnectItemBox());

		verticalBox.add(itemBox1);

		itemBox2 = Box.createVerticalBox();
		// Hidden until setVisible switches to the settings step.
		itemBox2.setVisible(false);
		itemBox2.setAlignmentX(Component.LEFT_ALIGNMENT);

		itemBox2.add(createResetPanel());
		itemBox2.add(createVerticalSpacing(10));

		// Tab order is Basic, Advanced, etc; each tab panel is built by its own method below.
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		tabbedPane.add(helper.getText("Basic"), createBasicTabbedPanel());
		tabbedPane.add(helper.getText("Advanced"), createAdvancedTabbedPanel());
		tabbedPane.add(helper.getText("etc"), createEtcTabbedPanel());

		itemBox2.add(tabbedPane);

		itemBox2.add(createVerticalSpacing(40));

		verticalBox.add(itemBox2);

		panel.add(verticalBox);
		return panel;
	}

	/**
	 * Builds the daemon status row: icon, status text and a hidden restart button.
	 */
	private Box createDaemonBox() {
		Box outerBox = Box.createVerticalBox();
		outerBox.setAlignmentX(Component.LEFT_ALIGNMENT);

		Box box = Box.createHorizontalBox();

		// Both icons are kept in fields because setDaemonState switches between them later.
		warningIcon = new ImageIcon(getClass().getResource("/icons/warning.png"));
		acceptIcon = new ImageIcon(getClass().getResource("/icons/accept.png"));
		// Shows the accept icon with the connecting text until the first setDaemonState call
		// replaces them.
		daemonIv = new JLabel(acceptIcon);
		daemonLb = new JLabel(helper.getText("DaemonConnecting"));

		// Restarts the daemon; only shown when the daemon is not running
		daemonBt = new JButton();
		daemonBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only delegates to the contribution; the row is updated later when setDaemonState
				// receives the new state.
				contribution.onStartClick();
			}
		});

		daemonBt.setIcon(new ImageIcon(getClass().getResource("/icons/refresh24.png")));
		daemonBt.setFocusPainted(false);
		daemonBt.setVisible(false);

		box.add(createHorizontalSpacing(20));
		box.add(daemonIv);
		box.add(createHorizontalSpacing(10));
		box.add(daemonLb);
		box.add(createHorizontalSpacing(10));
		box.add(daemonBt);
		outerBox.add(box);
		outerBox.add(createVerticalSpacing(10));
		return outerBox;
	}

	/**
	 * Builds the RTU/TCP radio pair; the two buttons share a ButtonGroup so only one stays
	 * selected.
	 */
	private Box createSelectModeBox() {
		Box outerBox = Box.createVerticalBox();
		outerBox.setAlignmentX(Component.LEFT_ALIGNMENT);

		Box box = Box.createHorizontalBox();

		box.add(createHorizontalSpacing(20));
		JLabel connectModeLb = new JLabel(helper.getText("ConnectMode"));
		box.add(connectModeLb);

		ButtonGroup group = new ButtonGroup();
		rtuRb = new JRadioButton(helper.getText("ModbusRS485"));
		// On click, shows the RTU fields and reloads them from the contribution, so the fields
		// show the stored values rather than any earlier text.
		rtuRb.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				rtuBox.setVisible(true);
				tcpBox.setVisible(false);

				serialPortTf.setText(contribution.getRS485SerialPort());
				rtuSlaveIdTf.setText(Integer.toString(contribution.getSlaveId()));
				// The TCP slave id field is refreshed too, keeping both slave id fields in step.
				tcpSlaveIdTf.setText(Integer.toString(contribution.getSlaveId()));
				// Same 1-based to 0-based shift as in createConnectItemBox; a stored 1 selects
				// "9,600". When the index changes, this also reaches the combo box ItemListener,
				// which writes the same value back.
				baudrateComboBox.setSelectedIndex(contribution.getRS485Baudrate() - 1);
			}
		});

		tcpRb = new JRadioButton(helper.getText("ModbusTCP"));
		// On click, shows the TCP fields and fills IP and port from the contribution; these two
		// fields get their first text here.
		tcpRb.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				rtuBox.setVisible(false);
				tcpBox.setVisible(true);

				ipTf.setText(contribution.getTCPIP());
				portTf.setText(Integer.toString(contribution.getTCPPort()));
			}
		});

		group.add(rtuRb);
		group.add(tcpRb);

		// setSelected does not fire ActionListeners, so the RTU listener does not run at build;
		// the initial RTU values come from createConnectItemBox.
		rtuRb.setSelected(true);

		box.add(rtuRb);
		box.add(createHorizontalSpacing(10));
		box.add(tcpRb);
		box.add(createHorizontalSpacing(10));

		outerBox.add(box);
		outerBox.add(createVerticalSpacing(10));
		return outerBox;
	}

	/**
	 * Builds the connection row: RTU fields, TCP fields (hidden at start) and the connect button,
	 * placed left to right after a 40-pixel indent.
	 */
	private Box createConnectItemBox() {
		Box box = Box.createHorizontalBox();
		box.setAlignmentX(Component.LEFT_ALIGNMENT);
		box.add(createHorizontalSpacing(40));

		Box serialPortBox = Box.createHorizontalBox();
		serialPortBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		serialPortBox.setAlignmentY(Component.TOP_ALIGNMENT);
		JLabel serialLb = new JLabel(helper.getText("SerialPort"));
		// Labels are fixed at 108x36 and fields at 180x30, so the rows line up in columns inside
		// the BoxLayout.
		serialLb.setPreferredSize(new Dimension(108, 36));
		serialLb.setMinimumSize(new Dimension(108, 36));
		serialLb.setMaximumSize(new Dimension(108, 36));
		serialPortTf = new JTextField(contribution.getRS485SerialPort());
		serialPortTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		serialPortTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Opens the text keyboard; the contribution's callback for the key handles the
				// entered port name.
				showKeyboardStringInput(serialPortTf, "rs485_serial_port_key");
			}
		});
		serialPortTf.setPreferredSize(new Dimension(180, 30));
		serialPortTf.setMinimumSize(new Dimension(180, 30));
		serialPortTf.setMaximumSize(new Dimension(180, 30));
		serialPortBox.add(serialLb);
		serialPortBox.add(serialPortTf);

		Box rtuSlaveIdBox = Box.createHorizontalBox();
		rtuSlaveIdBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		rtuSlaveIdBox.setAlignmentY(Component.TOP_ALIGNMENT);
		JLabel rtuSlaveLb = new JLabel(helper.getText("SlaveId"));
		rtuSlaveLb.setPreferredSize(new Dimension(108, 36));
		rtuSlaveLb.setMinimumSize(new Dimension(108, 36));
		rtuSlaveLb.setMaximumSize(new Dimension(108, 36));
		rtuSlaveIdTf = new JTextField(Integer.toString(contribution.getSlaveId()));
		rtuSlaveIdTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		rtuSlaveIdTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Slave id input is limited to 1 to 255 by the keyboard the contribution builds.
				showKeyboardNumberInputWithKey(rtuSlaveIdTf, "slave_id_key", 1, 255);
			}
		});
		rtuSlaveIdTf.setPreferredSize(new Dimension(180, 30));
		rtuSlaveIdTf.setMinimumSize(new Dimension(180, 30));
		rtuSlaveIdTf.setMaximumSize(new Dimension(180, 30));
		rtuSlaveIdBox.add(rtuSlaveLb);
		rtuSlaveIdBox.add(rtuSlaveIdTf);

		Box baudrateBox = Box.createHorizontalBox();
		baudrateBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		baudrateBox.setAlignmentY(Component.TOP_ALIGNMENT);
		JLabel baudrateLb = new JLabel(helper.getText("Baudrate"));
		baudrateLb.setPreferredSize(new Dimension(108, 36));
		baudrateLb.setMinimumSize(new Dimension(108, 36));
		baudrateLb.setMaximumSize(new Dimension(108, 36));
		// Entry order sets the mapping: "9,600" is number 1, "57,600" is 2, "115,200" is 3, "1M"
		// is 4.
		String[] list = new String[] { "9,600", "57,600", "115,200", "1M" };
		baudrateComboBox = new JComboBox(list);
		// Baudrate numbers are 1-based, combo box indices 0-based
		baudrateComboBox.setSelectedIndex(contribution.getRS485Baudrate() - 1);
		// The listener is added after the initial setSelectedIndex, so building the UI does not
		// call setRS485Baudrate.
		baudrateComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent itemEvent) {
				// A change fires a DESELECTED event for the old item and a SELECTED event for the
				// new one; checking SELECTED stores the value once. Picking "115,200" gives index
				// 2 and stores 3.
				if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
					int index = baudrateComboBox.getSelectedIndex() + 1;
					contribution.setRS485Baudrate(index);
				}
			}
		});
		baudrateComboBox.setPreferredSize(new Dimension(180, 30));
		baudrateComboBox.setMinimumSize(new Dimension(180, 30));
		baudrateComboBox.setMaximumSize(new Dimension(180, 30));
		baudrateBox.add(baudrateLb);
		baudrateBox.add(baudrateComboBox);

		rtuBox = Box.createVerticalBox();
		rtuBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		rtuBox.setAlignmentY(Component.CENTER_ALIGNMENT);
		rtuBox.add(serialPortBox);
		rtuBox.add(createVerticalSpacing(10));
		rtuBox.add(baudrateBox);
		rtuBox.add(createVerticalSpacing(10));
		rtuBox.add(rtuSlaveIdBox);
		box.add(rtuBox);

		Box ipBox = Box.createHorizontalBox();
		ipBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		ipBox.setAlignmentY(Component.TOP_ALIGNMENT);
		JLabel ipLb = new JLabel(helper.getText("IP_Address"));
		ipLb.setPreferredSize(new Dimension(108, 36));
		ipLb.setMinimumSize(new Dimension(108, 36));
		ipLb.setMaximumSize(new Dimension(108, 36));
		// Starts empty; the TCP radio listener fills it from the contribution.
		ipTf = new JTextField();
		ipTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		ipTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Opens the IP keyboard; the callback for the key handles the entered address.
				showKeyboardIPAddressWithKey(ipTf, "tcp_ip_key");
			}
		});
		ipTf.setPreferredSize(new Dimension(180, 30));
		ipTf.setMinimumSize(new Dimension(180, 30));
		ipTf.setMaximumSize(new Dimension(180, 30));
		ipBox.add(ipLb);
		ipBox.add(ipTf);

		Box portBox = Box.createHorizontalBox();
		portBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		portBox.setAlignmentY(Component.TOP_ALIGNMENT);
		JLabel portLb = new JLabel(helper.getText("Port"));
		portLb.setPreferredSize(new Dimension(108, 36));
		portLb.setMinimumSize(new Dimension(108, 36));
		portLb.setMaximumSize(new Dimension(108, 36));
		// Starts empty like ipTf; it gets its first value when the TCP radio is clicked.
		portTf = new JTextField();
		portTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		portTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Port input is limited to 1 to 65535.
				showKeyboardNumberInputWithKey(portTf, "tcp_port_key", 1, 65535);
			}
		});
		portTf.setPreferredSize(new Dimension(180, 30));
		portTf.setMinimumSize(new Dimension(180, 30));
		portTf.setMaximumSize(new Dimension(180, 30));
		portBox.add(portLb);
		portBox.add(portTf);

		Box tcpSlaveIdBox = Box.createHorizontalBox();
		tcpSlaveIdBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		tcpSlaveIdBox.setAlignmentY(Component.TOP_ALIGNMENT);
		JLabel tcpSlaveLb = new JLabel(helper.getText("SlaveId"));
		tcpSlaveLb.setPreferredSize(new Dimension(108, 36));
		tcpSlaveLb.setMinimumSize(new Dimension(108, 36));
		tcpSlaveLb.setMaximumSize(new Dimension(108, 36));
		tcpSlaveIdTf = new JTextField(Integer.toString(contribution.getSlaveId()));
		tcpSlaveIdTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		tcpSlaveIdTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showKeyboardNumberInputWithKey(tcpSlaveIdTf, "slave_id_key", 1, 255);
			}
		});
		tcpSlaveIdTf.setPreferredSize(new Dimension(180, 30));
		tcpSlaveIdTf.setMinimumSize(new Dimension(180, 30));
		tcpSlaveIdTf.setMaximumSize(new Dimension(180, 30));
		tcpSlaveIdBox.add(tcpSlaveLb);
		tcpSlaveIdBox.add(tcpSlaveIdTf);

		tcpBox = Box.createVerticalBox();
		tcpBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		tcpBox.setAlignmentY(Component.CENTER_ALIGNMENT);
		tcpBox.add(ipBox);
		tcpBox.add(createVerticalSpacing(10));
		tcpBox.add(portBox);
		tcpBox.add(createVerticalSpacing(10));
		tcpBox.add(tcpSlaveIdBox);
		box.add(tcpBox);
		// Hidden at start to match the RTU radio, which is selected by default.
		tcpBox.setVisible(false);

		JButton initBt = new JButton(helper.getText("CONNECT"));
		initBt.setFocusPainted(false);
		initBt.setPreferredSize(new Dimension(240, 50));
		initBt.setMinimumSize(new Dimension(240, 50));
		initBt.setMaximumSize(new Dimension(240, 50));
		initBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// 0: Modbus RTU (RS485), 1: Modbus TCP
				if (rtuRb.isSelected() == true) {
					contribution.onConnectClick(0);
				} else {
					contribution.onConnectClick(1);
				}
			}
		});

		box.add(createHorizontalSpacing(30));
		box.add(initBt);

		return box;
	}

	/**
	 * Builds the settings-step header: instruction text on the left and the disconnect button on
	 * the right.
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
				// Only delegates; switching back to the connection step is left to setVisible.
				contribution.onDisconnectClick();
			}
		});

		innerPanel.add(descLb, BorderLayout.WEST);
		// CENTER takes the leftover width, which pushes the label to the left edge and the button
		// to the right edge.
		innerPanel.add(createVerticalSpacing(0), BorderLayout.CENTER);
		innerPanel.add(resetBt, BorderLayout.EAST);

		panel.add(innerPanel, BorderLayout.NORTH);
		return panel;
	}

	/**
	 * Both labels exist only after the Basic and Advanced tabs are built, so this must not run
	 * before buildUI.
	 */
	public void setVisibleResponseLb(boolean isVisible) {
		responseLb1.setVisible(isVisible);
		responseLb2.setVisible(isVisible);
	}

	/**
	 * A 4x2 grid filled row by row: start value, filter, response label and write buttons in the
	 * left column, with spacers on the right; the last cell stays empty.
	 */
	private JPanel createBasicTabbedPanel() {
		JPanel panel = new JPanel(new GridLayout(4, 2, 10, 10));
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		panel.add(createBasicStartBox());
		panel.add(createHorizontalSpacing(0));
		panel.add(createBasicFilterBox());
		panel.add(createHorizontalSpacing(0));

		responseLb1 = new JLabel();
		// Hidden until the first Apply or EEPROM write.
		responseLb1.setVisible(false);
		panel.add(responseLb1);
		panel.add(createHorizontalSpacing(0));

		panel.add(createBasicWriteBox());

		return panel;
	}

	/**
	 * Startup value row; the keyboard limits the value to 1 to 30.
	 */
	private Box createBasicStartBox() {
		Box controlBox = Box.createHorizontalBox();
		controlBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		controlBox.add(new JLabel(helper.getText("StartMotion")));
		controlBox.add(createHorizontalSpacing(10));
		startTf = new JTextField();
		startTf.setHorizontalAlignment(JTextField.RIGHT);
		startTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		startTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Uses the same moving-average callback as the filter field, passing startTf as
				// the target.
				showKeyboardNumberInput(startTf, 1, 30);
			}
		});
		startTf.setPreferredSize(new Dimension(80, 36));
		startTf.setMaximumSize(new Dimension(80, 36));
		startTf.setMinimumSize(new Dimension(80, 36));

		controlBox.add(startTf);

		return controlBox;
	}

	/**
	 * Filter row: the checkbox gives the on/off flag and the text field the window size, limited
	 * to 1 to 100.
	 */
	private Box createBasicFilterBox() {
		Box filterBox = Box.createHorizontalBox();
		filterBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		filterBox.add(new JLabel(helper.getText("MovingAverageFilter")));
		filterBox.add(createHorizontalSpacing(10));

		mafCb = new JCheckBox("Enable, size: ");
		mafCb.setFocusPainted(false);

		filterBox.add(mafCb);

		mafTf = new JTextField();
		mafTf.setHorizontalAlignment(JTextField.RIGHT);
		mafTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		mafTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showKeyboardNumberInput(mafTf, 1, 100);
			}
		});
		mafTf.setPreferredSize(new Dimension(108, 36));
		mafTf.setMinimumSize(new Dimension(108, 36));
		mafTf.setMaximumSize(new Dimension(108, 36));
		filterBox.add(mafTf);

		filterBox.add(createHorizontalSpacing(10));

		return filterBox;
	}

	/**
	 * Builds the Apply and EEPROM buttons; both tabs call it, so each tab gets its own pair, and
	 * every pair reports into both response labels.
	 */
	private Box createBasicWriteBox() {
		Box outerBox = Box.createVerticalBox();
		Box box = Box.createHorizontalBox();
		box.setAlignmentX(Component.LEFT_ALIGNMENT);

		JButton applyBt = new JButton(helper.getText("APPLY"));
		applyBt.setFocusPainted(false);
		applyBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				/*************************************DATA**************************************/
				ArrayList<Integer> writeListDataRO1;
				ArrayList<Integer> writeListDataDO;

				boolean result = false;

				String ip[] = setIpTf.getText().split("\\.");
				String subnet[] = setSubnetTf.getText().split("\\.");
				String gateway[] = setGatewayTf.getText().split("\\.");

				// Fifteen values in RO order: baudrate number at 0, slave id at 1, IP at 2 to 5,
				// subnet at 6 to 9, gateway at 10 to 13 and port at 14. They are parsed before any
				// write, so a bad entry throws NumberFormatException and nothing is written.
				writeListDataRO1 = new ArrayList<Integer>(Arrays.asList(
					setBaudrateComboBox.getSelectedIndex() + 1,
					Integer.parseInt(setSlaveIdTf.getText()),
					Integer.parseInt(ip[0]), Integer.parseInt(ip[1]), Integer.parseInt(ip[2]), Integer.parseInt(ip[3]),
					Integer.parseInt(subnet[0]), Integer.parseInt(subnet[1]), Integer.parseInt(subnet[2]), Integer.parseInt(subnet[3]),
					Integer.parseInt(gateway[0]), Integer.parseInt(gateway[1]), Integer.parseInt(gateway[2]), Integer.parseInt(gateway[3]),
					Integer.parseInt(setPortTf.getText())
				));

				// Filter flag as a one-element list: 1 when checked, 0 when not.
				writeListDataDO = new ArrayList<Integer>(Arrays.asList(mafCb.isSelected() == true ? 1 : 0));

				// Writes in order DO 0, RO 0, RO 63, RO 69, and && stops at the first false. The
				// startup and filter-size texts are parsed only after the earlier writes have
				// succeeded.
				if(contribution.write("DO", 0, writeListDataDO)
						&& contribution.write("RO", 0, writeListDataRO1)
						&& contribution.write("RO", 63, new ArrayList<Integer>(Arrays.asList(Integer.parseInt(startTf.getText()))))
						&& contribution.write("RO", 69, new ArrayList<Integer>(Arrays.asList(Integer.parseInt(mafTf.getText()))))) {
					result = true;
				}

				if(result) {
					responseLb1.setText(helper.getText("ResponseOK"));
					responseLb2.setText(helper.getText("ResponseOK"));
				} else {
					responseLb1.setText(helper.getText("WriteError"));
					responseLb2.setText(helper.getText("WriteError"));
				}
				// Resets the contribution's responseCount before the result labels are shown.
				contribution.responseCount = 0;
				responseLb1.setVisible(true);
				responseLb2.setVisible(true);
			}
		});

		// Writes a single 1 to DO address 3; its result texts are fixed English strings, not
		// helper lookups.
		JButton writeBt = new JButton(helper.getText("EEPROM_WRITE"));
		writeBt.setFocusPainted(false);
		writeBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				/*************************************DATA**************************************/
				ArrayList<Integer> writeList = new ArrayList<Integer>(Arrays.asList(1));
				/*************************************RESPONSE**************************************/
				String responseOK = "Response ok";
				String writeError = "Write Error";
				
				boolean result1 = false;
				
				result1 = contribution.write("DO", 3, writeList);

				if(result1) {
					responseLb1.setText(responseOK);
					responseLb2.setText(responseOK);
				} else {
					responseLb1.setText(writeError);
					responseLb2.setText(writeError);
				}

				contribution.responseCount = 0;
				responseLb1.setVisible(true);
				responseLb2.setVisible(true);
			}
		});

		box.add(applyBt);
		box.add(createHorizontalSpacing(10));
		box.add(writeBt);

		outerBox.add(box);
		return outerBox;
	}

	/**
	 * A 4x2 grid filled row by row: baudrate and IP, slave id and subnet, response label and
	 * gateway, then a second write-button pair and port.
	 */
	private JPanel createAdvancedTabbedPanel() {
		JPanel panel = new JPanel(new GridLayout(4, 2, 10, 10));
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		panel.add(createAdvancedBaudrateBox());
		panel.add(createAdvancedIpBox());
		panel.add(createAdvancedSlaveIdBox());
		panel.add(createAdvancedSubnetBox());
		// Created here, so responseLb2 exists only once the Advanced tab has been built.
		responseLb2 = new JLabel();
		responseLb2.setVisible(false);
		panel.add(responseLb2);
		panel.add(createAdvancedGatewayBox());
		panel.add(createBasicWriteBox());
		panel.add(createAdvancedPortBox());

		return panel;
	}

	/**
	 * No listener is attached; Apply reads the index and adds 1 to get the baudrate number.
	 */
	private Box createAdvancedBaudrateBox() {
		Box outerBox = Box.createVerticalBox();
		Box box = Box.createHorizontalBox();
		box.setAlignmentX(Component.LEFT_ALIGNMENT);
		JLabel baudrateLb = new JLabel(helper.getText("Baudrate"));
		baudrateLb.setPreferredSize(new Dimension(120, 36));
		baudrateLb.setMinimumSize(new Dimension(120, 36));
		baudrateLb.setMaximumSize(new Dimension(120, 36));
		box.add(baudrateLb);
		box.add(createHorizontalSpacing(10));
		String[] list = new String[] { "9,600", "57,600", "115,200", "1M" };
		setBaudrateComboBox = new JComboBox(list);
		setBaudrateComboBox.setPreferredSize(new Dimension(180, 36));
		setBaudrateComboBox.setMinimumSize(new Dimension(180, 36));
		setBaudrateComboBox.setMaximumSize(new Dimension(180, 36));
		box.add(setBaudrateComboBox);
		outerBox.add(box);
		return outerBox;
	}

	private Box createAdvancedSlaveIdBox() {
		Box outerBox = Box.createVerticalBox();
		Box box = Box.createHorizontalBox();
		box.setAlignmentX(Component.LEFT_ALIGNMENT);
		JLabel slaveIdLb = new JLabel(helper.getText("SlaveId"));
		slaveIdLb.setPreferredSize(new Dimension(120, 36));
		slaveIdLb.setMinimumSize(new Dimension(120, 36));
		slaveIdLb.setMaximumSize(new Dimension(120, 36));
		box.add(slaveIdLb);
		box.add(createHorizontalSpacing(10));
		setSlaveIdTf = new JTextField();
		setSlaveIdTf.setHorizontalAlignment(JTextField.RIGHT);
		setSlaveIdTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		setSlaveIdTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Passes modbus 1 and map address 1 to the contribution's write callback; address
				// 1 matches the slave id position in the block Apply writes.
				showKeyboardNumberInputToWrite(setSlaveIdTf, 1, 1, 1, 255);
			}
		});
		setSlaveIdTf.setPreferredSize(new Dimension(80, 36));
		setSlaveIdTf.setMinimumSize(new Dimension(80, 36));
		setSlaveIdTf.setMaximumSize(new Dimension(80, 36));
		box.add(setSlaveIdTf);
		outerBox.add(box);
		return outerBox;
	}

	private Box createAdvancedIpBox() {
		Box outerBox = Box.createVerticalBox();
		Box box = Box.createHorizontalBox();
		box.setAlignmentX(Component.LEFT_ALIGNMENT);
		JLabel tmpLb = new JLabel(helper.getText("IP_Address"));
		tmpLb.setPreferredSize(new Dimension(150, 36));
		tmpLb.setMinimumSize(new Dimension(150, 36));
		tmpLb.setMaximumSize(new Dimension(150, 36));
		box.add(tmpLb);
		box.add(createHorizontalSpacing(10));
		setIpTf = new JTextField();
		setIpTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		setIpTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Address fields use the IP keyboard with a callback that gets only the field,
				// with no map address.
				showKeyboardIPAddressToWrite(setIpTf);
			}
		});
		setIpTf.setPreferredSize(new Dimension(180, 36));
		setIpTf.setMinimumSize(new Dimension(180, 36));
		setIpTf.setMaximumSize(new Dimension(180, 36));
		box.add(setIpTf);
		outerBox.add(box);
		return outerBox;
	}

	private Box createAdvancedSubnetBox() {
		Box outerBox = Box.createVerticalBox();
		Box box = Box.createHorizontalBox();
		box.setAlignmentX(Component.LEFT_ALIGNMENT);
		JLabel tmpLb = new JLabel(helper.getText("SubnetMask"));
		tmpLb.setPreferredSize(new Dimension(150, 36));
		tmpLb.setMinimumSize(new Dimension(150, 36));
		tmpLb.setMaximumSize(new Dimension(150, 36));
		box.add(tmpLb);
		box.add(createHorizontalSpacing(10));
		setSubnetTf = new JTextField();
		setSubnetTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		setSubnetTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showKeyboardIPAddressToWrite(setSubnetTf);
			}
		});
		setSubnetTf.setPreferredSize(new Dimension(180, 36));
		setSubnetTf.setMinimumSize(new Dimension(180, 36));
		setSubnetTf.setMaximumSize(new Dimension(180, 36));
		box.add(setSubnetTf);
		outerBox.add(box);
		return outerBox;
	}

	private Box createAdvancedGatewayBox() {
		Box outerBox = Box.createVerticalBox();
		Box box = Box.createHorizontalBox();
		box.setAlignmentX(Component.LEFT_ALIGNMENT);
		JLabel tmpLb = new JLabel(helper.getText("Gateway"));
		tmpLb.setPreferredSize(new Dimension(150, 36));
		tmpLb.setMinimumSize(new Dimension(150, 36));
		tmpLb.setMaximumSize(new Dimension(150, 36));
		box.add(tmpLb);
		box.add(createHorizontalSpacing(10));
		setGatewayTf = new JTextField();
		setGatewayTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		setGatewayTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showKeyboardIPAddressToWrite(setGatewayTf);
			}
		});
		setGatewayTf.setPreferredSize(new Dimension(180, 36));
		setGatewayTf.setMinimumSize(new Dimension(180, 36));
		setGatewayTf.setMaximumSize(new Dimension(180, 36));
		box.add(setGatewayTf);
		outerBox.add(box);
		return box;
	}

	private Box createAdvancedPortBox() {
		Box outerBox = Box.createVerticalBox();
		Box box = Box.createHorizontalBox();
		box.setAlignmentX(Component.LEFT_ALIGNMENT);
		JLabel tmpLb = new JLabel(helper.getText("Port"));
		tmpLb.setPreferredSize(new Dimension(150, 36));
		tmpLb.setMinimumSize(new Dimension(150, 36));
		tmpLb.setMaximumSize(new Dimension(150, 36));
		box.add(tmpLb);
		box.add(createHorizontalSpacing(10));
		setPortTf = new JTextField();
		setPortTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		setPortTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Map address 14 matches the port position in the block Apply writes; the range is
				// 1 to 65535.
				showKeyboardNumberInputToWrite(setPortTf, 1, 14, 1, 65535);
			}
		});
		setPortTf.setPreferredSize(new Dimension(180, 36));
		setPortTf.setMinimumSize(new Dimension(180, 36));
		setPortTf.setMaximumSize(new Dimension(180, 36));
		box.add(setPortTf);
		outerBox.add(box);
		return outerBox;
	}

	/**
	 * Two info labels with spacers; the remaining cells of the 4x2 grid are filled with empty
	 * rigid areas.
	 */
	private JPanel createEtcTabbedPanel() {
		JPanel panel = new JPanel(new GridLayout(4, 2, 10, 10));
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		productLb = new JLabel("Product ID : 1");
		firmwareLb = new JLabel("Firmware Version : 1");
		panel.add(productLb);
		panel.add(createHorizontalSpacing(10));
		panel.add(firmwareLb);
		panel.add(createHorizontalSpacing(10));

		panel.add(createHorizontalSpacing(10));
		panel.add(createHorizontalSpacing(10));
		panel.add(createHorizontalSpacing(10));
		panel.add(createHorizontalSpacing(10));

		return panel;
	}

	/**
	 * Only -1 selects the connection step; any other value shows the settings step and reloads
	 * every tab field from the contribution.
	 */
	public void setVisible(int index) {
		if (index == -1) {
			itemBox1.setVisible(true);
			itemBox2.setVisible(false);
		} else {
			itemBox1.setVisible(false);
			itemBox2.setVisible(true);

			//Basic Tab
			mafCb.setSelected(contribution.flag_maf == 1 ? true : false);
			mafTf.setText(Integer.toString(contribution.maf_window));
			startTf.setText(Integer.toString(contribution.startup));

			//Advanced Tab
			setBaudrateComboBox.setSelectedIndex(contribution.baudrateNo-1);
			setSlaveIdTf.setText(Integer.toString(contribution.slaveId));
			setIpTf.setText(String.format("%d.%d.%d.%d", contribution.ip1, contribution.ip2, contribution.ip3, contribution.ip4));
			setSubnetTf.setText(String.format("%d.%d.%d.%d", contribution.subnet1, contribution.subnet2, contribution.subnet3, contribution.subnet4));
			setGatewayTf.setText(String.format("%d.%d.%d.%d", contribution.gateway1, contribution.gateway2, contribution.gateway3, contribution.gateway4));
			setPortTf.setText(Integer.toString(contribution.port));

			//etc
			productLb.setText(String.format(helper.getText("ProductId"), Integer.toHexString(contribution.productId).toUpperCase()));
			// The last two hex digits hold the minor version, the leading digits the major version
			String firmwareHex = Integer.toHexString(contribution.firmwareVersion).toUpperCase();
			// Left-pads to at least three hex digits: firmwareVersion 10 gives "A", then "  A",
			// then "00A".
			firmwareHex = String.format("%3s", firmwareHex).replace(' ', '0');
			String hexMajor = firmwareHex.length() > 2 ? firmwareHex.substring(0, firmwareHex.length()-2) : "0";
			String hexMinor = firmwareHex.substring(firmwareHex.length()-2);
			// Worked values: "00A" gives major 0 and minor 10; 0x1203 gives "1203", so major 0x12
			// = 18 and minor 0x03 = 3.
			int decMajor = Integer.parseInt(hexMajor, 16);
			int decMinor = Integer.parseInt(hexMinor, 16);
			firmwareLb.setText(String.format(helper.getText("FirmwareVersion"), decMajor, decMinor));
		}
	}

	/**
	 * Maps the daemon state to icon, restart button and label text; RUNNING hides the button,
	 * while STOPPED and ERROR show the warning icon and the button.
	 */
	public void setDaemonState(DaemonContribution.State state) {
		// Other states keep the current icon and button but clear the label, because this empty
		// text is what gets set.
		String result = "";

		switch (state) {
			case RUNNING: {
				daemonIv.setIcon(acceptIcon);
				daemonBt.setVisible(false);
				result = helper.getText("DaemonRunning");
				break;
			}
			case STOPPED: {
				daemonIv.setIcon(warningIcon);
				daemonBt.setVisible(true);
				result = helper.getText("DaemonStopped");
				break;
			}
			case ERROR: {
				daemonIv.setIcon(warningIcon);
				daemonBt.setVisible(true);
				result = helper.getText("DaemonError");
				break;
			}
			default:
				break;
		}
		daemonLb.setText(result);
	}

	public void setData() {

	}

	/**
	 * Fixed-size spacer; the other axis is zero so it adds only width or only height.
	 */
	private Component createHorizontalSpacing(int space) {
		return Box.createRigidArea(new Dimension(space, 0));
	}

	private Component createVerticalSpacing(int space) {
		return Box.createRigidArea(new Dimension(0, space));
	}

	/**
	 * The field text is parsed as the keyboard's start value, so it must hold a decimal integer
	 * when pressed, or parseInt throws NumberFormatException before the keyboard opens.
	 */
	private void showKeyboardNumberInputWithKey(JTextField input, String textKey, int min, int max) {
		KeyboardNumberInput<Integer> keyboard = contribution.getKeyboardPositiveIntegerInput(min, max);
		keyboard.setInitialValue(Integer.parseInt(input.getText()));
		// The callback for the text key handles the entered value; min and max only bound the
		// keyboard.
		keyboard.show(input, contribution.getCallbackForIntegerWithKey(input, textKey));
	}

	/**
	 * Used for both the startup and filter-size fields; each gets the moving-average callback with
	 * its own field.
	 */
	private void showKeyboardNumberInput(JTextField inputTf, int min, int max) {
		KeyboardNumberInput<Integer> keyboard = contribution.getKeyboardPositiveIntegerInput(min, max);
		keyboard.setInitialValue(Integer.parseInt(inputTf.getText()));
		keyboard.show(inputTf, contribution.getCallbackForMovingAverageFilter(inputTf));
	}

	/**
	 * modbus and mapAddress go to the write callback unchanged; this method only sets up the
	 * keyboard.
	 */
	private void showKeyboardNumberInputToWrite(JTextField input, int modbus, int mapAddress, int min, int max) {
		KeyboardNumberInput<Integer> keyboard = contribution.getKeyboardPositiveIntegerInput(min, max);
		keyboard.setInitialValue(Integer.parseInt(input.getText()));
		keyboard.show(input, contribution.getCallbackForIntegerToWrite(input, modbus, mapAddress));
	}

	/**
	 * Starts the IP keyboard from the field's current text, which may be empty.
	 */
	private void showKeyboardIPAddressWithKey(JTextField input, String textKey) {
		KeyboardTextInput keyboard = contribution.getKeyboardIPAddressInput();
		keyboard.setInitialValue(input.getText());
		keyboard.show(input, contribution.getCallbackForIPAddress(input, textKey));
	}

	/**
	 * Free text entry; the callback tied to the text key handles the result.
	 */
	private void showKeyboardStringInput(JTextField input, String textKey) {
		KeyboardTextInput keyboard = contribution.getKeyboardStringInput();
		keyboard.setInitialValue(input.getText());
		keyboard.show(input, contribution.getCallbackForString(input, textKey));
	}

	/**
	 * Shared by the IP, subnet and gateway fields; the callback receives only the field.
	 */
	private void showKeyboardIPAddressToWrite(JTextField input) {
		KeyboardTextInput keyboard = contribution.getKeyboardIPAddressInput();
		keyboard.setInitialValue(input.getText());
		keyboard.show(input, contribution.getCallbackForAddressToWrite(input));
	}
}
