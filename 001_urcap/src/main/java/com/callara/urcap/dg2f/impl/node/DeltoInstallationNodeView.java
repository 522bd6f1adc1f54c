/*
 * Builds the Swing installation screen for a Modbus-connected gripper and passes user actions to
 * DeltoInstallationNodeContribution, which holds the connection, the register arrays and the
 * on-screen keypads. buildUI stores the contribution, creates shared widgets in initialUI, and
 * then lays out two areas: a connect area with the mode choice, RS485 or TCP settings and daemon
 * status, and a hidden settings area with Basic, Advanced and etc tabs. The contribution later
 * calls setVisible to swap the two areas, setData to copy holdingRegisters and inputRegisters into
 * the selected tab's widgets, and setDaemonState to update the daemon row. Apply, write and system
 * buttons send integer lists back through contribution.write, scaling or splitting values to fit
 * the register layout.
 */
package com.callara.urcap.dg2f.impl.node;

import com.callara.urcap.dg2f.impl.LocalizationHelper;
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
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

//	Delto Installation View

public class DeltoInstallationNodeView implements SwingInstallationNodeView<DeltoInstallationNodeContribution> {

	/**
	 * itemBox1 holds the connect steps and itemBox2 holds the disconnect row and tabs; setVisible
	 * shows one and hides the other.
	 */
	private Box itemBox1, itemBox2;
	/**
	 * Both buttons share one ButtonGroup; the selected one decides which settings column is
	 * visible and which mode number the connect button passes.
	 */
	private JRadioButton rtuRb, tcpRb;
	private JLabel daemonIv, daemonLb;
	private JButton daemonBt;
	private Box rtuBox;
	private JTextField serialPortTf, rtuSlaveIdTf, tcpSlaveIdTf;
	/**
	 * Index i of this combo maps to baud setting i + 1 in the contribution, in both directions.
	 */
	private JComboBox baudrateComboBox;
	private Box tcpBox;
	private JTextField ipTf, portTf;
	private JTabbedPane tabbedPane;
	/**
	 * The three recipe fields mirror holding registers 385, 386 and 387 on the Basic tab.
	 */
	private JTextField startTf, recipeTf1, recipeTf2, recipeTf3;
	private JButton systemBt;
	/**
	 * comboBox1 picks the setting in itemKeys order and comboBox2 picks a joint from jointList;
	 * together they decide the register address used by apply and setData.
	 */
	private JComboBox comboBox1, comboBox2;
	private JTextField advancedTf;
	private Box baudrateBox;
	private JRadioButton baudrateRb1, baudrateRb2, baudrateRb3, baudrateRb4;
	private JLabel advancedInfoLb;
	private JLabel productLb, firmwareLb;

	/**
	 * Loaded from the classpath in initialUI; the daemon row swaps between them as the daemon
	 * state changes.
	 */
	private ImageIcon warningIcon, acceptIcon;

	/**
	 * Set in buildUI; every listener dereferences it, so no listener may fire before buildUI runs.
	 */
	private DeltoInstallationNodeContribution contribution;
	private LocalizationHelper helper;

	/**
	 * The key order is the case order of three switches: the advancedTf keypad choice, the apply
	 * write and the setData read. Inserting or reordering a key shifts every case. Each key also
	 * names a localized label and, with "_INFO" appended, its hint text.
	 */
	private String[] itemKeys = { "JOINT_OFFSET", "JOINT_INPOSE", "MOVING_INPOSE", "SLAVE_ID", "IP_ADDRESS",
			"SUBNET_MASK", "GATEWAY", "PORT", "LOW_PASS_FILTER" };
	/**
	 * Parallel arrays filled in the constructor; itemList feeds comboBox1 and itemInfo feeds the
	 * hint label under the Advanced row.
	 */
	private String itemList[] = new String[itemKeys.length];
	private String itemInfo[] = new String[itemKeys.length];

	/**
	 * Six joint labels, JOINT_1 to JOINT_6; the selected index 0 to 5 is added to the per-joint
	 * base addresses.
	 */
	private String jointList[] = new String[6];

	/**
	 * Resolves all localized strings with the default locale before any widget exists, because
	 * initialUI builds the combos from these arrays.
	 */
	public DeltoInstallationNodeView() {
		helper = new LocalizationHelper(Locale.getDefault());

		for (int i = 0; i < itemKeys.length; i++) {
			itemList[i] = helper.getText(itemKeys[i]);
			itemInfo[i] = helper.getText(String.format("%s_INFO", itemKeys[i]));
		}

		for (int i = 0; i < jointList.length; i++) {
			jointList[i] = helper.getText(String.format("JOINT_%d", (i + 1)));
		}
	}

	/**
	 * Pins the preferred, maximum and minimum sizes to the same value so BoxLayout neither
	 * stretches nor shrinks the component.
	 */
	private void setSize(Component component, int width, int height) {
		Dimension d = new Dimension(width, height);
		component.setPreferredSize(d);
		component.setMaximumSize(d);
		component.setMinimumSize(d);
	}

	/**
	 * Adds components left to right in the given order; glue entries in the array take up any
	 * spare width.
	 */
	private Box createHorizontalBox(Component[] components) {
		Box box = Box.createHorizontalBox();
		for (Component c : components) {
			box.add(c);
		}
		return box;
	}

	/**
	 * Sets alignmentX to 0 on each JComponent child so that BoxLayout lines the rows up on the
	 * left edge instead of centring them; alignmentY 0 top-aligns the box itself when it sits
	 * inside a horizontal box.
	 */
	private Box createVerticalBox(Component[] components) {
		Box box = Box.createVerticalBox();
		box.setAlignmentY(0);
		for (Component c : components) {
			if (c instanceof JComponent)
				((JComponent) c).setAlignmentX(0);
			box.add(c);
		}
		return box;
	}

	/**
	 * Creates the widgets that several panel builders and setData share. It must run after
	 * contribution is set, because listeners use it, and before createConnectPanel, which places
	 * these fields into layouts.
	 */
	private void initialUI() {
		warningIcon = new ImageIcon(getClass().getResource("/icons/warning.png"));
		acceptIcon = new ImageIcon(getClass().getResource("/icons/accept.png"));

		rtuRb = new JRadioButton(helper.getText("ModbusRS485"));
		// Switching to RS485 shows rtuBox and reloads the serial port, both slave id fields and
		// the baud combo from the contribution's stored values.
		rtuRb.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				rtuBox.setVisible(true);
				tcpBox.setVisible(false);

				serialPortTf.setText(contribution.getRS485SerialPort());
				rtuSlaveIdTf.setText(Integer.toString(contribution.getSlaveId()));
				tcpSlaveIdTf.setText(Integer.toString(contribution.getSlaveId()));
				// The stored baud setting is 1-based: setting 3 selects index 2, "115,200", and a
				// stored 0 gives -1, which clears the selection.
				baudrateComboBox.setSelectedIndex(contribution.getRS485Baudrate() - 1);

			}
		});
		tcpRb = new JRadioButton(helper.getText("ModbusTCP"));
		// Switching to TCP shows tcpBox and fills ipTf and portTf, which stay empty until this
		// first runs.
		tcpRb.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				rtuBox.setVisible(false);
				tcpBox.setVisible(true);

				ipTf.setText(contribution.getTCPIP());
				portTf.setText(Integer.toString(contribution.getTCPPort()));

			}
		});

		ButtonGroup group = new ButtonGroup();
		group.add(rtuRb);
		group.add(tcpRb);
		// RS485 is the default, which matches tcpBox being hidden in createConnectItemBox.
		// setSelected fires no ActionEvent, so the handler above does not run here.
		rtuRb.setSelected(true);

		// The row starts with the accept icon and the connecting text; setDaemonState replaces
		// both once the state is known.
		daemonIv = new JLabel(acceptIcon);
		daemonLb = new JLabel(helper.getText("DaemonConnecting"));
		daemonBt = new JButton();
		// Refresh button that asks the contribution to start the daemon; setDaemonState shows it
		// only for the stopped and error states.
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
		recipeTf1.setHorizontalAlignment(JTextField.RIGHT);
		recipeTf1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		// Opens an integer keypad limited to 1 to 100 for the first recipe; the other two recipe
		// fields allow 1 to 20.
		recipeTf1.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showKeyboardNumberInput(recipeTf1, 1, 100, "");
			}
		});
		setSize(recipeTf1, 80, 36);
		recipeTf2 = new JTextField();
		recipeTf2.setHorizontalAlignment(JTextField.RIGHT);
		recipeTf2.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		recipeTf2.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showKeyboardNumberInput(recipeTf2, 1, 20, "");
			}
		});
		setSize(recipeTf2, 80, 36);
		recipeTf3 = new JTextField();
		recipeTf3.setHorizontalAlignment(JTextField.RIGHT);
		recipeTf3.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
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
		// Writes a single value to register 0: 0 when onSystemControl is true and 1 otherwise.
		// setData relabels this button from the same flag, "SYSTEM OFF" or "SYSTEM ON".
		systemBt.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// Toggle the system on/off state
				if (contribution.write("RO", 0,
						new ArrayList<Integer>(Arrays.asList(contribution.onSystemControl ? 0 : 1)))) {
					contribution.toastMessage("Message", helper.getText("TOAST_COMPLETE"), 0);
				}

			}
		});

		setSize(systemBt, 160, 40);

		// Built from the arrays the constructor filled. A new selection fires a DESELECTED event
		// for the old item and a SELECTED event for the new one; only SELECTED calls setData, so
		// the field reloads once per change.
		comboBox1 = new JComboBox(itemList);
		comboBox2 = new JComboBox(jointList);

		setSize(comboBox1, 240, 36);
		setSize(comboBox2, 120, 36);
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
		advancedTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		setSize(advancedTf, 200, 36);
		// Picks the keypad type and range from the selected setting: decimal degrees for the
		// offset (minus 180 to 180) and both inpose values (0 to 180), integers for slave id (1 to
		// 255), port (1 to 65535) and filter (0 to 99), and the IP keypad for address, mask and
		// gateway.
		advancedTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				switch (comboBox1.getSelectedIndex()) {
				case 0: // Joint Offset
					showKeyboardNumberDouble(advancedTf, -180, 180, "");
					break;
				case 1: // Joint Inpose
					showKeyboardNumberDouble(advancedTf, 0, 180, "");
					break;
				case 2: // Moving Inpose
					showKeyboardNumberDouble(advancedTf, 0, 180, "");
					break;
				case 3: // Slave ID
					showKeyboardNumberInput(advancedTf, 1, 255, "");
					break;
				case 4: // IP ADDRESS
					showKeyboardIPAddress(advancedTf, "");
					break;
				case 5: // SUBNET MASK
					showKeyboardIPAddress(advancedTf, "");
					break;
				case 6: // GATEWAY
					showKeyboardIPAddress(advancedTf, "");
					break;
				case 7: // Port
					showKeyboardNumberInput(advancedTf, 1, 65535, "");
					break;
				case 8: // LPF
					showKeyboardNumberInput(advancedTf, 0, 99, "");
					break;
				}
			}
		});

		// Four baud radio buttons in their own group; baudrateBox starts hidden and sits after
		// advancedTf on the Advanced row.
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

		// Shows the itemInfo hint for the selected setting; setData updates the text on each
		// reload.
		advancedInfoLb = new JLabel();
		advancedInfoLb.setFont(new Font("Dejavu", Font.ITALIC, 12));
		advancedInfoLb.setForeground(Color.DARK_GRAY);

	}

	@Override
	public void buildUI(JPanel panel, DeltoInstallationNodeContribution contribution) {

		panel.setLayout(new BorderLayout());
		this.contribution = contribution;

		initialUI();

		JLabel infoLb = new JLabel(helper.getText("InstallationWarningDG2F"));
		panel.add(infoLb, BorderLayout.NORTH);

		// WEST holds both the connect area and the settings area, NORTH holds the warning text and
		// SOUTH holds the switch image.
		panel.add(createConnectPanel(), BorderLayout.WEST);

		Box imgBox = Box.createVerticalBox();
		JLabel switchImg = new JLabel(new ImageIcon(getClass().getResource("/icons/dg_switch.png")));
		switchImg.setHorizontalAlignment(JLabel.CENTER);
		// Fixed at 1080 by 240; the tab pane uses the same height and a width 20 narrower.
		setSize(switchImg, 1080, 240);
		imgBox.add(switchImg);
		imgBox.add(Box.createVerticalStrut(10));

		panel.add(imgBox, BorderLayout.SOUTH);

	}

	/**
	 * Stacks itemBox1 (connect steps) above itemBox2 (disconnect row and tabs). itemBox2 starts
	 * hidden, so the connect view shows until setVisible swaps them. Tabs are added as Basic,
	 * Advanced and etc, which gives the indices 0, 1 and 2 that setData and apply test.
	 */
	private JPanel createConnectPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		Font f = new Font("Dejavu", Font.PLAIN, 18);
		// Installation Connect
		Box vBox = Box.createVerticalBox();
		vBox.setAlignmentX(0);
		vBox.add(Box.createVerticalStrut(10));

		// Step descriptions
		JLabel stepLb1 = new JLabel(helper.getText("InstallationFirst"));
		JLabel stepLb2 = new JLabel(helper.getText("InstallationSecond"));
		stepLb1.setFont(f);
		stepLb2.setFont(f);

		itemBox1 = createVerticalBox(
				new Component[] { createHorizontalBox(new Component[] { stepLb1, Box.createHorizontalGlue() }),
						Box.createVerticalStrut(10),
						createHorizontalBox(new Component[] { stepLb2, Box.createHorizontalGlue() }),
						Box.createVerticalStrut(10), createDaemonPanel(), createSelectModePanel(),
						createHorizontalBox(new Component[] { createConnectItemBox(), Box.createHorizontalGlue() }) });

		vBox.add(itemBox1);

		// Install Reset
		itemBox2 = Box.createVerticalBox();
		itemBox2.setVisible(false);
		itemBox2.setAlignmentX(0);
		itemBox2.add(createResetPanel());
		itemBox2.add(Box.createVerticalStrut(10));

		tabbedPane = new JTabbedPane();
		setSize(tabbedPane, 1080 - 20, 240);
		tabbedPane.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		tabbedPane.add(helper.getText("Basic"), createBasicTabbedPanel());
		tabbedPane.add(helper.getText("Advanced"), createAdvancedTabbedPanel());
		tabbedPane.add(helper.getText("etc"), createEtcTabbedPanel());
		itemBox2.add(tabbedPane);
		itemBox2.add(Box.createVerticalStrut(40));
		vBox.add(itemBox2);

		panel.add(vBox, BorderLayout.NORTH);
		return panel;
	}

	/**
	 * Daemon row: icon, status text and refresh button after a 20-pixel indent, with trailing glue
	 * that keeps them on the left.
	 */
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
	 * Builds an RS485 column (serial port, baud, slave id) and a TCP column (IP, port, slave id)
	 * side by side in one horizontal box. Only one column is visible at a time. The connect button
	 * follows them.
	 */
	private Component createConnectItemBox() {
		JPanel panel = new JPanel(new BorderLayout());

		Box box = Box.createHorizontalBox();
		box.setAlignmentX(0);
		box.add(Box.createHorizontalStrut(40));

		Box serialBox = Box.createHorizontalBox();
		serialBox.setAlignmentX(0);
		serialBox.setAlignmentY(0);
		JLabel serialLabel = new JLabel(helper.getText("SerialPort"));
		serialLabel.setPreferredSize(new Dimension(108, 36));
		serialLabel.setMinimumSize(new Dimension(108, 36));
		serialLabel.setMaximumSize(new Dimension(108, 36));

		// The initial text comes from the contribution at build time; the rtuRb and tcpRb handlers
		// refresh it later.
		serialPortTf = new JTextField(contribution.getRS485SerialPort());
		serialPortTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showKeyboardStringInput(serialPortTf, "rs485_serial_port_key");
			}
		});
		serialPortTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		serialPortTf.setPreferredSize(new Dimension(180, 30));
		serialPortTf.setMinimumSize(new Dimension(180, 30));
		serialPortTf.setMaximumSize(new Dimension(180, 30));

		serialBox.add(serialLabel);
		serialBox.add(serialPortTf);

		Box rtuSlaveBox = Box.createHorizontalBox();
		rtuSlaveBox.setAlignmentX(0);
		rtuSlaveBox.setAlignmentY(0);
		JLabel rtuSlaveIdLabel = new JLabel(helper.getText("SlaveId"));
		rtuSlaveIdLabel.setPreferredSize(new Dimension(108, 36));
		rtuSlaveIdLabel.setMinimumSize(new Dimension(108, 36));
		rtuSlaveIdLabel.setMaximumSize(new Dimension(108, 36));

		// The RS485 and TCP slave id fields both show the same getSlaveId value and open the
		// keypad with the same key.
		rtuSlaveIdTf = new JTextField(Integer.toString(contribution.getSlaveId()));
		rtuSlaveIdTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// setSlaveId
				showKeyboardNumberInput(rtuSlaveIdTf, 1, 255, "slave_id_key");
			}
		});
		rtuSlaveIdTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		rtuSlaveIdTf.setPreferredSize(new Dimension(180, 30));
		rtuSlaveIdTf.setMinimumSize(new Dimension(180, 30));
		rtuSlaveIdTf.setMaximumSize(new Dimension(180, 30));

		rtuSlaveBox.add(rtuSlaveIdLabel);
		rtuSlaveBox.add(rtuSlaveIdTf);

		Box baudrateBox = Box.createHorizontalBox();
		baudrateBox.setAlignmentX(0);
		baudrateBox.setAlignmentY(0);

		JLabel baudrateLabel = new JLabel(helper.getText("Baudrate"));
		baudrateLabel.setPreferredSize(new Dimension(108, 36));
		baudrateLabel.setMinimumSize(new Dimension(108, 36));
		baudrateLabel.setMaximumSize(new Dimension(108, 36));

		String list[] = { "9,600", "57,600", "115,200", "1M" };
		baudrateComboBox = new JComboBox(list);
		// Same 1-based mapping as the rtuRb handler. It runs before the item listener is added, so
		// this initial selection is not written back.
		baudrateComboBox.setSelectedIndex(contribution.getRS485Baudrate() - 1);
		// Each user change writes index + 1 back: choosing "57,600" at index 1 stores 2.
		baudrateComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent itemEvent) {
				int state = itemEvent.getStateChange();
				if (state == ItemEvent.SELECTED) {
					int value = baudrateComboBox.getSelectedIndex() + 1;
					contribution.setRS485Baudrate(value);
				}
			}
		});
		baudrateComboBox.setPreferredSize(new Dimension(180, 30));
		baudrateComboBox.setMinimumSize(new Dimension(180, 30));
		baudrateComboBox.setMaximumSize(new Dimension(180, 30));

		baudrateBox.add(baudrateLabel);

		// The baud row shows this fixed grey label beside its caption, sized like the other input
		// fields.
		JLabel tmpLb = new JLabel("115,200 (only)");
		tmpLb.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		tmpLb.setForeground(Color.GRAY);
		tmpLb.setPreferredSize(new Dimension(180, 30));
		tmpLb.setMinimumSize(new Dimension(180, 30));
		tmpLb.setMaximumSize(new Dimension(180, 30));
		baudrateBox.add(tmpLb);

		rtuBox = Box.createVerticalBox();
		rtuBox.setAlignmentX(0);
		rtuBox.setAlignmentY(0.5f);
		rtuBox.add(serialBox);
		rtuBox.add(Box.createVerticalStrut(10));
		rtuBox.add(baudrateBox);
		rtuBox.add(Box.createVerticalStrut(10));
		rtuBox.add(rtuSlaveBox);

		box.add(rtuBox);

		Box ipBox = Box.createHorizontalBox();
		ipBox.setAlignmentX(0);
		ipBox.setAlignmentY(0);
		JLabel ipLabel = new JLabel(helper.getText("IP_Address"));
		ipLabel.setPreferredSize(new Dimension(108, 36));
		ipLabel.setMinimumSize(new Dimension(108, 36));
		ipLabel.setMaximumSize(new Dimension(108, 36));
		// Starts empty and is filled when tcpRb is clicked, which is also when tcpBox becomes
		// visible.
		ipTf = new JTextField();
		ipTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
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
		ipBox.add(ipLabel);
		ipBox.add(ipTf);

		Box portBox = Box.createHorizontalBox();
		portBox.setAlignmentX(0);
		portBox.setAlignmentY(0);
		JLabel portLabel = new JLabel(helper.getText("Port"));
		portLabel.setPreferredSize(new Dimension(108, 36));
		portLabel.setMinimumSize(new Dimension(108, 36));
		portLabel.setMaximumSize(new Dimension(108, 36));
		portTf = new JTextField();
		portTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		portTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// The port keypad parses portTf's text as its initial value, so the field must
				// already hold a number, as the tcpRb handler ensures.
				showKeyboardNumberInput(portTf, 1, 65535, "tcp_port_key");
			}
		});
		portTf.setPreferredSize(new Dimension(180, 30));
		portTf.setMinimumSize(new Dimension(180, 30));
		portTf.setMaximumSize(new Dimension(180, 30));
		portBox.add(portLabel);
		portBox.add(portTf);

		Box tcpSlaveBox = Box.createHorizontalBox();
		tcpSlaveBox.setAlignmentX(0);
		tcpSlaveBox.setAlignmentY(0);
		JLabel tcpSlaveIdLabel = new JLabel(helper.getText("SlaveId"));
		tcpSlaveIdLabel.setPreferredSize(new Dimension(108, 36));
		tcpSlaveIdLabel.setMinimumSize(new Dimension(108, 36));
		tcpSlaveIdLabel.setMaximumSize(new Dimension(108, 36));

		tcpSlaveIdTf = new JTextField(Integer.toString(contribution.getSlaveId()));
		tcpSlaveIdTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		tcpSlaveIdTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// setSlaveId
				showKeyboardNumberInput(tcpSlaveIdTf, 1, 255, "slave_id_key");
			}
		});
		tcpSlaveIdTf.setPreferredSize(new Dimension(180, 30));
		tcpSlaveIdTf.setMinimumSize(new Dimension(180, 30));
		tcpSlaveIdTf.setMaximumSize(new Dimension(180, 30));

		tcpSlaveBox.add(tcpSlaveIdLabel);
		tcpSlaveBox.add(tcpSlaveIdTf);

		tcpBox = Box.createVerticalBox();
		tcpBox.setAlignmentX(0);
		tcpBox.setAlignmentY(0.5f);
		tcpBox.add(ipBox);
		tcpBox.add(Box.createVerticalStrut(10));
		tcpBox.add(portBox);
		tcpBox.add(Box.createVerticalStrut(10));
		tcpBox.add(tcpSlaveBox);

		box.add(tcpBox);

		// Hidden to match the default RS485 selection.
		tcpBox.setVisible(false);

		// Connect (0: RS485, 1: TCP)
		JButton initBt = new JButton(helper.getText("CONNECT"));
		initBt.setFocusPainted(false);
		initBt.setPreferredSize(new Dimension(240, 50));
		initBt.setMinimumSize(new Dimension(240, 50));
		initBt.setMaximumSize(new Dimension(240, 50));
		// Passes mode 0 for RS485 or 1 for TCP, read from the radio state at click time.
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
	 * Disconnect row with the description on the left and the button on the right; the empty
	 * centre strut lets BorderLayout push them apart.
	 */
	private JPanel createResetPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		JPanel panel2 = new JPanel(new BorderLayout());

		Font f = new Font("Dejavu", Font.PLAIN, 18);

		JLabel descLb = new JLabel(helper.getText("InstallationThird"));
		descLb.setFont(f);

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

		panel2.add(descLb, BorderLayout.WEST);
		panel2.add(Box.createVerticalStrut(0), BorderLayout.CENTER);
		panel2.add(resetBt, BorderLayout.EAST);

		panel.add(panel2, BorderLayout.NORTH);

		return panel;
	}

	/**
	 * Three recipe rows with systemBt at the right end of the second row; the apply and write row
	 * sits at the bottom.
	 */
	private JPanel createBasicTabbedPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		JLabel recipeLb1 = new JLabel(helper.getText("INSTALL_INITIAL_POSE_RECIPE_NUMBER"));
		JLabel recipeLb3 = new JLabel(helper.getText("INSTALL_INITIAL_GAIN_RECIPE_NUMBER"));
		JLabel recipeLb4 = new JLabel(helper.getText("INSTALL_INITIAL_GRASP_RECIPE_NUMBER"));
		setSize(recipeLb1, 240, 40);
		setSize(recipeLb3, 240, 40);
		setSize(recipeLb4, 240, 40);

		panel.add(createVerticalBox(new Component[] {
				createHorizontalBox(new Component[] { recipeLb1, recipeTf1, Box.createHorizontalGlue() }),
				Box.createVerticalStrut(10),
				createHorizontalBox(new Component[] { recipeLb3, recipeTf2, Box.createHorizontalGlue(), systemBt }),
				Box.createVerticalStrut(10),
				createHorizontalBox(new Component[] { recipeLb4, recipeTf3, Box.createHorizontalGlue() }) }),
				BorderLayout.NORTH);

		panel.add(createVerticalBox(new Component[] { Box.createVerticalStrut(10), createBasicWriteBox() }),
				BorderLayout.SOUTH);
		return panel;
	}

	/**
	 * Called once for the Basic tab and once for the Advanced tab, so each tab gets its own
	 * buttons. Both copies share the same logic, so apply decides what to send from the selected
	 * tab index, not from which copy was pressed.
	 */
	private Box createBasicWriteBox() {
		JButton applyBt = new JButton(helper.getText("APPLY"));
		applyBt.setFocusPainted(false);
		applyBt.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Index 0 is Basic; any other index is handled as Advanced, and only tabs 0 and 1
				// contain this button.
				int tabIndex = tabbedPane.getSelectedIndex();
				if (tabIndex == 0) {

					// Integer.parseInt throws NumberFormatException when the text is not an
					// integer, which ends the action before anything is written.
					int reg1 = Integer.parseInt(recipeTf1.getText());
					int reg2 = Integer.parseInt(recipeTf2.getText());
					int reg3 = Integer.parseInt(recipeTf3.getText());

					// One write of three values starting at address 385, the same three registers
					// that setData reads for this tab.
					if (contribution.write("RO", 385,
							new ArrayList<Integer>(Arrays.asList(reg1, reg2, reg3)))) {
						contribution.toastMessage("Message", helper.getText("TOAST_COMPLETE"), 0);
					}
				} else {
					int index1 = comboBox1.getSelectedIndex();
					int index2 = comboBox2.getSelectedIndex();
					int address = -1;
					ArrayList<Integer> integerList = new ArrayList<>();
					switch (index1) {
					case 0: // JOINT_OFFSET
						// Joint offsets sit at 319 plus the joint index: joint 3 (index 2) is
						// address 321.
						address = 319 + index2;
						// Degrees are sent in tenths, truncated toward zero: -12.5 becomes -125,
						// and the next step turns it into 65411, its 16-bit two's complement form.
						// The keypad's 180 limit gives at most 1800 tenths.
						int offset = (int) (Double.parseDouble(advancedTf.getText()) * 10.0);
						if (offset < 0) {
							offset = offset + 0x10000;
						} else if (offset > 32767) {
							offset = offset - 0x10000;
						}
						integerList = new ArrayList<Integer>(Arrays.asList(offset));
						break;
					case 1: // JOINT_INPOSE
						// Per-joint inpose sits at 339 plus the joint index, in tenths: 2.5
						// becomes 25.
						address = 339 + index2;
						integerList = new ArrayList<Integer>(
								Arrays.asList((int) (Double.parseDouble(advancedTf.getText()) * 10.0)));
						break;
					case 2: // MOVING_INPOSE
						address = 369;
						integerList = new ArrayList<Integer>(
								Arrays.asList((int) (Double.parseDouble(advancedTf.getText()) * 10.0)));
						break;
					case 3: // SLAVE_ID
						address = 371;
						integerList = new ArrayList<Integer>(Arrays.asList(Integer.parseInt(advancedTf.getText())));
						break;
					case 4: // IP_ADDRESS
						address = 372;

						// Splits the dotted text on a literal dot; the regex needs the escape
						// because a bare "." matches any character. The four octets are written to
						// 372 to 375 in one call.
						String[] parts4 = advancedTf.getText().split("\\.");
						integerList = new ArrayList<Integer>(Arrays.asList(Integer.parseInt(parts4[0]),
								Integer.parseInt(parts4[1]), Integer.parseInt(parts4[2]), Integer.parseInt(parts4[3])));
						break;
					case 5: // SUBNET_MASK

						address = 376;
						String[] parts5 = advancedTf.getText().split("\\.");
						integerList = new ArrayList<Integer>(Arrays.asList(Integer.parseInt(parts5[0]),
								Integer.parseInt(parts5[1]), Integer.parseInt(parts5[2]), Integer.parseInt(parts5[3])));
						break;
					case 6: // GATEWAY
						address = 380;

						String[] parts6 = advancedTf.getText().split("\\.");
						integerList = new ArrayList<Integer>(Arrays.asList(Integer.parseInt(parts6[0]),
								Integer.parseInt(parts6[1]), Integer.parseInt(parts6[2]), Integer.parseInt(parts6[3])));
						break;
					case 7: // Port
						address = 384;
						integerList = new ArrayList<Integer>(Arrays.asList(Integer.parseInt(advancedTf.getText())));
						break;
					case 8: // LPF
						address = 388;
						integerList = new ArrayList<Integer>(Arrays.asList(Integer.parseInt(advancedTf.getText())));
						break;
					}

					// Advanced writes show the TOAST_PRESS text on success, while Basic writes
					// show TOAST_COMPLETE.
					if (contribution.write("RO", address, integerList)) {
						contribution.toastMessage("Message", helper.getText("TOAST_PRESS"), 0);
					}
				}

			}
		});

		JButton writeBt = new JButton(helper.getText("WRITE"));
		writeBt.setFocusPainted(false);

		// Writes 0 to register 0 and 1 to register 1 in one call and shows the TOAST_EEPROM text
		// on success.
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

		return createHorizontalBox(new Component[] { applyBt, Box.createHorizontalStrut(10), writeBt,
				Box.createHorizontalStrut(10), writeInfoLb, Box.createHorizontalGlue() });
	}

	/**
	 * A caption row, then comboBox1, comboBox2, advancedTf and the hidden baudrateBox on one row,
	 * then the hint label; the bottom gets this tab's own apply and write row.
	 */
	private JPanel createAdvancedTabbedPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		JLabel infoLb = new JLabel(helper.getText("SETTINGS"));
		infoLb.setFont(new Font("Dejavu", Font.BOLD, 11));

		panel.add(createVerticalBox(new Component[] {
				createHorizontalBox(new Component[] { infoLb, Box.createHorizontalGlue() }), Box.createVerticalStrut(4),
				createHorizontalBox(new Component[] { comboBox1, Box.createHorizontalStrut(10), comboBox2,
						Box.createHorizontalStrut(10), advancedTf, baudrateBox, Box.createHorizontalGlue() }),
				Box.createVerticalStrut(4),
				createHorizontalBox(new Component[] { advancedInfoLb, Box.createHorizontalGlue() }),

		}), BorderLayout.NORTH);
		panel.add(createVerticalBox(new Component[] { Box.createVerticalStrut(10), createBasicWriteBox() }),
				BorderLayout.SOUTH);

		return panel;
	}

	/**
	 * 4 by 2 grid with the product and firmware labels in the left column of the first two rows;
	 * struts fill the other six cells so the labels keep the grid's cell size.
	 */
	private JPanel createEtcTabbedPanel() {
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
	 * Attached to tabbedPane only while the settings area is visible, so each tab switch reloads
	 * the newly selected tab's widgets.
	 */
	private ChangeListener listener = new ChangeListener() {
		@Override
		public void stateChanged(ChangeEvent e) {
			setData();
		}
	};

	/**
	 * -1 shows the connect area and detaches the tab listener; any other value shows the settings
	 * area and attaches it.
	 */
	public void setVisible(int status) {
		if (status == -1) {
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
	 * Copies the contribution's register arrays into the selected tab: input registers 0 and 1 for
	 * etc, holding registers 385 to 387 for Basic, and the setting chosen in the combos for
	 * Advanced. The system button label is refreshed on every call, whatever the tab.
	 */
	public void setData() {
		int index = tabbedPane.getSelectedIndex();

		systemBt.setText(contribution.onSystemControl ? "SYSTEM OFF" : "SYSTEM ON");

		if (index == 2) {
			// Product id shown as uppercase hex inside the localized format: 0x2F gives "2F".
			String deviceIdHex = Integer.toHexString(contribution.inputRegisters[0]).toUpperCase();
			productLb.setText(String.format(helper.getText("ProductId"), deviceIdHex));

			String firmVerHex = Integer.toHexString(contribution.inputRegisters[1]).toUpperCase();
			// Pads to at least three hex digits; the last two are the minor part and the rest the
			// major part, each parsed back to decimal. 0x10A gives "10A", so 1 and 10; 0x5 gives
			// "005", so 0 and 5.
			firmVerHex = String.format("%3s", firmVerHex).replace(' ', '0');

			String major = "0";
			String minor = firmVerHex;

			if (firmVerHex.length() > 2) {
				major = firmVerHex.substring(0, firmVerHex.length() - 2);
				minor = firmVerHex.substring(firmVerHex.length() - 2);
			}

			int dec_major = Integer.parseInt(major, 16);
			int dec_minor = Integer.parseInt(minor, 16);
			firmwareLb.setText(String.format(helper.getText("FirmwareVersion"), dec_major, dec_minor));

		} else if (index == 0) {
			recipeTf1.setText(Integer.toString(contribution.holdingRegisters[385]));
			recipeTf2.setText(Integer.toString(contribution.holdingRegisters[386]));
			recipeTf3.setText(Integer.toString(contribution.holdingRegisters[387]));
		} else {
			int index1 = comboBox1.getSelectedIndex();
			int index2 = comboBox2.getSelectedIndex();

			// The joint combo is enabled only for offset and joint inpose, the two per-joint
			// settings.
			comboBox2.setEnabled(index1 == 0 || index1 == 1);

			advancedInfoLb.setText(itemInfo[index1]);

			switch (index1) {
			case 0: // JOINT_OFFSET
				// Reverses the apply encoding: a register value of 65411 is above 32767, so it
				// becomes -125 and is shown as "-12.5".
				int offset = contribution.holdingRegisters[319 + index2];
				if (offset < 0) {
					offset = offset + 0x10000;
				} else if (offset > 32767) {
					offset = offset - 0x10000;
				}
				// Locale.US forces a dot as the decimal separator, so the decimal keypad's
				// Double.parseDouble can read the text back whatever the default locale is.
				advancedTf.setText(String.format(Locale.US, "%.1f", (offset * 0.1)));
				break;
			case 1:// JOINT_INPOSE
				advancedTf.setText(String.format(Locale.US, "%.1f", (contribution.holdingRegisters[339 + index2]
						* 0.1)));
				break;
			case 2:// Moving Inpose
				advancedTf.setText(String.format(Locale.US, "%.1f", (contribution.holdingRegisters[369]
						* 0.1)));
				break;
			case 3:// Slave ID
				advancedTf.setText(String.format("%d", (contribution.holdingRegisters[371])));
				break;
			case 4:// IP address
				// Four consecutive registers shown as a dotted quad, the same layout that apply
				// writes with one register per octet.
				advancedTf.setText(String.format("%d.%d.%d.%d", contribution.holdingRegisters[372],
						contribution.holdingRegisters[373],
						contribution.holdingRegisters[374],
						contribution.holdingRegisters[375]));
				break;
			case 5:// subnet mask
				advancedTf.setText(String.format("%d.%d.%d.%d",
						contribution.holdingRegisters[376],
						contribution.holdingRegisters[377],
						contribution.holdingRegisters[378],
						contribution.holdingRegisters[379]));
				break;
			case 6:// gateway
				advancedTf.setText(String.format("%d.%d.%d.%d", contribution.holdingRegisters[380],
						contribution.holdingRegisters[381],
						contribution.holdingRegisters[382],
						contribution.holdingRegisters[383]));
				break;
			case 7:// port
				advancedTf.setText(String
						.format("%d", (contribution.holdingRegisters[384])));
				break;
			case 8:// low pass filter
				advancedTf.setText(String.format("%d", (contribution.holdingRegisters[388])));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Sets the icon, refresh button and label for each state. Any other state leaves the icon and
	 * button as they were and clears the label.
	 */
	public void setDaemonState(DaemonContribution.State state) {
		String text = "";
		switch (state) {
		case RUNNING:
			daemonIv.setIcon(acceptIcon);
			daemonBt.setVisible(false);
			text = helper.getText("DaemonRunning");
			break;
		case STOPPED:
			daemonIv.setIcon(warningIcon);
			daemonBt.setVisible(true);
			text = helper.getText("DaemonStopped");
			break;
		case ERROR:
			daemonIv.setIcon(warningIcon);
			daemonBt.setVisible(true);
			text = helper.getText("DaemonError");
			break;
		default:
			break;
		}
		daemonLb.setText(text);
	}

	/**
	 * Opens the contribution's integer keypad limited to min to max, seeded by parsing the field's
	 * text, so the field must hold an integer. The callback gets the field and key; recipe and
	 * Advanced fields pass an empty key.
	 */
	private void showKeyboardNumberInput(final JTextField input, int min, int max, String key) {
		KeyboardNumberInput<Integer> keyboardInput = contribution.getKeyboardIntegerInput(min, max);
		keyboardInput.setInitialValue(Integer.parseInt(input.getText()));
		keyboardInput.show(input, contribution.getCallbackForIntegerWithKey(input, key));
	}

	/**
	 * The text keypad is seeded with the raw field text, with no parsing.
	 */
	private void showKeyboardStringInput(final JTextField input, String key) {
		KeyboardTextInput keyboardInput = contribution.getKeyboardStringInput();
		keyboardInput.setInitialValue(input.getText());
		keyboardInput.show(input, contribution.getCallbackForString(input, key));
	}

	/**
	 * Same flow for decimals; the field text must parse as a double, which is why setData formats
	 * it with Locale.US.
	 */
	private void showKeyboardNumberDouble(final JTextField input, double min, double max, String key) {
		KeyboardNumberInput<Double> keyboardInput = contribution.getKeyboardDoubleInput(min, max);
		keyboardInput.setInitialValue(Double.parseDouble(input.getText()));
		keyboardInput.show(input, contribution.getCallbackForDoubleWithKey(input, key));
	}

	/**
	 * The IP keypad is seeded with the raw dotted text; the callback receives the field and the
	 * key.
	 */
	private void showKeyboardIPAddress(final JTextField input, String key) {
		KeyboardTextInput keyboardInput = contribution.getKeyboardIPAddressInput();
		keyboardInput.setInitialValue(input.getText());
		keyboardInput.show(input, contribution.getCallbackForIPAddress(input, key));
	}
}
