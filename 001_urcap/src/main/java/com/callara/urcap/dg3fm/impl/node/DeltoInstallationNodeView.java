/*
 * Builds the installation screen for a gripper controller and keeps it in step with register
 * arrays held by the contribution. `buildUI` stores the contribution, runs `initialUI` to create
 * the shared widgets, then lays out a connection section (`itemBox1`) and a hidden connected
 * section (`itemBox2`) with Basic, Advanced and etc tabs. `setVisible` switches between the two
 * sections and attaches a tab listener that calls `setData`, which copies `holdingRegisters` and
 * `inputRegisters` into the fields. The Apply, Write and system buttons turn field text back into
 * `contribution.write("RO", address, values)` calls. Text fields open on-screen keyboards obtained
 * from the contribution, whose callbacks are also built by the contribution.
 */
package com.callara.urcap.dg3fm.impl.node;

import com.callara.urcap.dg3fm.impl.LocalizationHelper;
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

/**
 * Typed on `DeltoInstallationNodeContribution`, so `buildUI` receives that class and the view can
 * call its connect, write, keyboard and register members directly.
 */
public class DeltoInstallationNodeView implements SwingInstallationNodeView<DeltoInstallationNodeContribution> {

	/**
	 * Shown while not connected: descriptions, daemon status, mode choice and connection fields.
	 * `setVisible(-1)` shows it.
	 */
	private Box itemBox1;
	/**
	 * Shown once connected: the disconnect row and the tabbed settings. Any `setVisible` argument
	 * other than -1 shows it and hides `itemBox1`.
	 */
	private Box itemBox2;

	/**
	 * Both are in one `ButtonGroup`. The selected one decides which of `rtuBox` and `tcpBox` is
	 * visible and whether the connect button passes mode 0 or 1.
	 */
	private JRadioButton rtuRb, tcpRb;
	/**
	 * Icon and text for the daemon state, rewritten by `setDaemonState`.
	 */
	private JLabel daemonIv, daemonLb;
	/**
	 * Restart button that calls `onStartClick`. It is visible only in the STOPPED and ERROR
	 * states.
	 */
	private JButton daemonBt;

	/**
	 * Vertical group of the serial port, baudrate and slave ID rows. Only one of this and `tcpBox`
	 * is visible at a time.
	 */
	private Box rtuBox;
	private JTextField serialPortTf;
	private JTextField rtuSlaveIdTf;
	private JTextField tcpSlaveIdTf;
	/**
	 * Item index 0..3 stands for the stored baudrate value 1..4, so reads subtract one and writes
	 * add one.
	 */
	private JComboBox baudrateComboBox;

	/**
	 * Vertical group of the IP, port and slave ID rows, hidden until the TCP radio button is
	 * clicked.
	 */
	private Box tcpBox;
	private JTextField ipTf;
	private JTextField portTf;

	/* Tabbed1 items */
	private JTabbedPane tabbedPane;

	private JTextField startTf;
	/**
	 * The three recipe fields show holding registers 385, 386 and 387, and Apply writes them back
	 * to the same addresses.
	 */
	private JTextField recipeTf1;
	private JTextField recipeTf2;
	private JTextField recipeTf3;
	/**
	 * Its label comes from `contribution.onSystemControl` in `setData`, and a click writes the
	 * opposite state to address 0.
	 */
	private JButton systemBt;

	/* Tabbed2 items */
	private JComboBox comboBox1;
	/**
	 * `comboBox1` picks one of the nine advanced settings by `itemKeys` index. `comboBox2` picks a
	 * joint, used only by the two per-joint settings.
	 */
	private JComboBox comboBox2;
	/**
	 * Holds the value of the selected advanced setting in the text form `setData` produces and the
	 * Apply handler parses.
	 */
	private JTextField advancedTf;
	private Box baudrateBox;
	private JRadioButton baudrateRb1;
	private JRadioButton baudrateRb2;
	private JRadioButton baudrateRb3;
	private JRadioButton baudrateRb4;
	/**
	 * Shows the `_INFO` text of the selected advanced setting.
	 */
	private JLabel advancedInfoLb;

	/* Tabbed3 items */
	private JLabel productLb;
	/**
	 * `productLb` and `firmwareLb` are filled from input registers 0 and 1 when the etc tab is
	 * selected.
	 */
	private JLabel firmwareLb;

	private ImageIcon warningIcon;
	private ImageIcon acceptIcon;

	private DeltoInstallationNodeContribution contribution;
	private LocalizationHelper helper;
	/**
	 * Order matters: the index in this array is the index in `comboBox1`, and the switch
	 * statements in the `advancedTf` mouse handler, the Apply handler and `setData` all use these
	 * positions. Reordering keys would pair labels with the wrong keyboard ranges and register
	 * addresses.
	 */
	private String[] itemKeys = {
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
	 * Parallel to `itemKeys`: `itemList` holds the localized labels and `itemInfo` the localized
	 * help text, at the same indices.
	 */
	private String[] itemList;
	private String[] itemInfo;
	/**
	 * Twelve joint labels. The selected index is added to base address 319 or 339, so index 0 maps
	 * to the base register itself.
	 */
	private String[] jointList;

	/**
	 * All text is resolved once with the JVM default locale. Each key yields a label and a
	 * `<key>_INFO` help text, e.g. SLAVE_ID and SLAVE_ID_INFO. Joint keys are numbered from 1, so
	 * index 0 reads JOINT_1.
	 */
	public DeltoInstallationNodeView() {
		helper = new LocalizationHelper(Locale.getDefault());
		itemList = new String[itemKeys.length];
		itemInfo = new String[itemKeys.length];
		jointList = new String[12];

		for(int i = 0; i < itemKeys.length; i++) {
			itemList[i] = helper.getText(itemKeys[i]);
			itemInfo[i] = helper.getText(String.format("%s_INFO", itemKeys[i]));
		}

		for(int i = 0; i < jointList.length; i++) {
			jointList[i] = helper.getText(String.format("JOINT_%d", i + 1));
		}
	}

	/**
	 * Sets preferred, minimum and maximum to the same size so `BoxLayout` neither stretches nor
	 * shrinks the component, e.g. 80×36 for the recipe fields.
	 */
	private void setSize(Component c, int width, int height) {
		Dimension d = new Dimension(width, height);

		c.setPreferredSize(d);
		c.setMaximumSize(d);
		c.setMinimumSize(d);
	}

	/**
	 * Adds the components left to right in array order. Glue or struts in the array control
	 * spacing.
	 */
	private Box createHorizontalBox(Component[] comps) {
		Box box = Box.createHorizontalBox();

		for(Component comp : comps) {
			box.add(comp);
		}

		return box;
	}

	/**
	 * `BoxLayout` positions children by their X alignment, so every `JComponent` is set to
	 * `LEFT_ALIGNMENT` to keep rows flush left. Non-`JComponent` items are added unchanged.
	 */
	private Box createVerticalBox(Component[] comps) {
		Box box = Box.createVerticalBox();
		box.setAlignmentY(Component.TOP_ALIGNMENT);

		for(Component comp : comps) {
			if(comp instanceof JComponent) {
				((JComponent)comp).setAlignmentX(Component.LEFT_ALIGNMENT);
			}
			box.add(comp);
		}
	
		return box;
	}

	/**
	 * Creates the widgets that the panel builders later add to layouts. It must run before
	 * `createConnectPanel`, because adding a still-null field to a container throws
	 * `NullPointerException`.
	 */
	private void initialUI() {
		warningIcon = new ImageIcon(this.getClass().getResource("/icons/warning.png"));
		acceptIcon = new ImageIcon(this.getClass().getResource("/icons/accept.png"));

		rtuRb = new JRadioButton(helper.getText("ModbusRS485"));
		// Clicking RTU shows the RTU rows and reloads them from the contribution. For example, a
		// stored baudrate of 3 selects index 2, "115,200". Both slave ID fields get the same
		// value.
		rtuRb.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				rtuBox.setVisible(true);
				tcpBox.setVisible(false);

				serialPortTf.setText(contribution.getRS485SerialPort());
				rtuSlaveIdTf.setText(Integer.toString(contribution.getSlaveId()));
				tcpSlaveIdTf.setText(Integer.toString(contribution.getSlaveId()));
				baudrateComboBox.setSelectedIndex(contribution.getRS485Baudrate() - 1);
			}
		});

		tcpRb = new JRadioButton(helper.getText("ModbusTCP"));
		// Clicking TCP shows the TCP rows and fills IP and port from the contribution. These two
		// fields have no other source, so they stay empty until this runs.
		tcpRb.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				rtuBox.setVisible(false);
				tcpBox.setVisible(true);

				ipTf.setText(contribution.getTCPIP());
				portTf.setText(Integer.toString(contribution.getTCPPort()));
			}
		});

		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(rtuRb);
		buttonGroup.add(tcpRb);

		// `setSelected` does not fire `ActionListener`s, so this listener does not run at startup.
		// The initial RTU view instead relies on `tcpBox` being hidden when it is built.
		rtuRb.setSelected(true);

		// Starts with the accept icon and the connecting text until the first `setDaemonState`
		// call replaces them.
		daemonIv = new JLabel(acceptIcon);
		daemonLb = new JLabel(helper.getText("DaemonConnecting"));
		daemonBt = new JButton();
		daemonBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				contribution.onStartClick();
			}
		});
		daemonBt.setIcon(new ImageIcon(this.getClass().getResource("/icons/refresh24.png")));
		daemonBt.setFocusPainted(false);
		daemonBt.setVisible(false);

		// The recipe fields are right aligned with a grey border. A press opens an integer
		// keyboard limited to 1..100 for the first field and 1..20 for the other two.
		recipeTf1 = new JTextField();
		recipeTf1.setHorizontalAlignment(JTextField.RIGHT);
		recipeTf1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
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
		// Sends one value to address 0: 0 when `onSystemControl` is true, 1 when it is false. The
		// toast appears only if `write` returns true. The button text is updated only by
		// `setData`.
		systemBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// True: set OFF
				// False: set ON
				if(contribution.write(
					"RO",
					0,
					new ArrayList<Integer>(Arrays.asList(
						contribution.onSystemControl ? 0 : 1
					))
				)) {
					contribution.toastMessage("Message", helper.getText("TOAST_COMPLETE"), 0);
				}
			}
		});
		setSize(systemBt, 160, 40);

		comboBox1 = new JComboBox<String>(itemList);
		comboBox2 = new JComboBox<String>(jointList);
		setSize(comboBox1, 240, 36);
		setSize(comboBox2, 120, 36);
		// An `ItemListener` gets a DESELECTED event for the old item and a SELECTED event for the
		// new one. Filtering on SELECTED makes `setData` run once per change.
		comboBox1.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent itemEvent) {
				if(itemEvent.getStateChange() == ItemEvent.SELECTED) {
					setData();
				}
			}
		});
		comboBox2.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent itemEvent) {
				if(itemEvent.getStateChange() == ItemEvent.SELECTED) {
					setData();
				}
			}
		});

		// The field has no keyboard of its own. The press handler below picks one according to the
		// setting chosen in `comboBox1`.
		advancedTf = new JTextField();
		advancedTf.setHorizontalAlignment(JTextField.RIGHT);
		advancedTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		setSize(advancedTf, 200, 36);
		advancedTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Cases follow `itemKeys` order. Values -180..180 and 0..180 use a decimal
				// keyboard, IDs and ports use an integer keyboard, and the three address settings
				// use the IP keyboard. The current text must parse as the keyboard's number type.
				switch(comboBox1.getSelectedIndex()) {
				case 0:		// JOINT_OFFSET
					showKeyboardNumberDouble(advancedTf, -180.0, 180.0, "");
					break;
				case 1:		// JOINT_INPOSE
					showKeyboardNumberDouble(advancedTf, 0.0, 180.0, "");
					break;
				case 2:		// MOVING_INPOSE
					showKeyboardNumberDouble(advancedTf, 0.0, 180.0, "");
					break;
				case 3:		// SLAVE_ID
					showKeyboardNumberInput(advancedTf, 1, 255, "");
					break;
				case 4:		// IP_ADDRESS
					showKeyboardIPAddress(advancedTf, "");
					break;
				case 5:		// SUBNET_MASK
					showKeyboardIPAddress(advancedTf, "");
					break;
				case 6:		// GATEWAY
					showKeyboardIPAddress(advancedTf, "");
					break;
				case 7:		// PORT
					showKeyboardNumberInput(advancedTf, 1, 65535, "");
					break;
				case 8:		// LOW_PASS_FILTER
					showKeyboardNumberInput(advancedTf, 0, 99, "");
					break;
				}
			}
		});

		// Four baudrate radio buttons in their own group, placed in `baudrateBox`, which starts
		// hidden.
		ButtonGroup baudrateGroup = new ButtonGroup();
		baudrateRb1 = new JRadioButton("9,600");
		baudrateRb2 = new JRadioButton("57,600");
		baudrateRb3 = new JRadioButton("115,200");
		baudrateRb4 = new JRadioButton("1M");
		baudrateGroup.add(baudrateRb1);
		baudrateGroup.add(baudrateRb2);
		baudrateGroup.add(baudrateRb3);
		baudrateGroup.add(baudrateRb4);
		baudrateBox = createHorizontalBox(new Component[] {
				baudrateRb1, baudrateRb2, baudrateRb3, baudrateRb4
		});
		baudrateBox.setVisible(false);

		// Small italic dark grey text for the help line under the advanced selectors.
		advancedInfoLb = new JLabel();
		advancedInfoLb.setFont(new Font("Dejavu", Font.ITALIC, 12));
		advancedInfoLb.setForeground(Color.DARK_GRAY);
	}

	/**
	 * Order matters here: the contribution is stored first, then `initialUI` creates the widgets,
	 * then the panels that contain them are built.
	 */
	@Override
	public void buildUI(JPanel panel, final DeltoInstallationNodeContribution contribution) {
		panel.setLayout(new BorderLayout());
		this.contribution = contribution;
		initialUI();

		/* Upper area */
		JLabel infoLb1 = new JLabel(helper.getText("InstallationWarningDG3FM"));
		panel.add(infoLb1, BorderLayout.NORTH);

		/* Left area */
		JPanel connectPanel = createConnectPanel();
		panel.add(connectPanel, BorderLayout.WEST);

		// The image row is pinned to 1080×240 and followed by a 10-pixel gap at the bottom.
		Box imgBox = Box.createVerticalBox();
		JLabel switchImg = new JLabel(new ImageIcon(this.getClass().getResource("/icons/dg3fm_switch.jpg")));
		switchImg.setHorizontalAlignment(JLabel.CENTER);
		setSize(switchImg, 1080, 240);
		imgBox.add(switchImg);
		imgBox.add(Box.createVerticalStrut(10));

		panel.add(imgBox, BorderLayout.SOUTH);
	}

	/**
	 * Stacks `itemBox1` and `itemBox2` in one vertical box in the NORTH of a `BorderLayout`, so
	 * they keep their natural height. `itemBox2` starts hidden, so only the connection section
	 * shows at first.
	 */
	private JPanel createConnectPanel() {
		JPanel mainPanel = new JPanel(new BorderLayout());
		Font f1 = new Font("Dejavu", Font.PLAIN, 18);

		Box connectBox = Box.createVerticalBox();
		connectBox.setAlignmentX(Component.LEFT_ALIGNMENT);

		connectBox.add(Box.createVerticalStrut(10));

		JLabel desc1 = new JLabel(helper.getText("InstallationFirst"));
		JLabel desc2 = new JLabel(helper.getText("InstallationSecond"));
		desc1.setFont(f1);
		desc2.setFont(f1);

		// The nested builders run while this array is created. They read `daemonIv`, `rtuRb` and
		// the other fields set by `initialUI`, and they assign `rtuBox`, `tcpBox` and the
		// connection text fields.
		itemBox1 = createVerticalBox(new Component[] {
				createHorizontalBox(new Component[] {
					desc1, Box.createHorizontalGlue()
				}),
				Box.createVerticalStrut(10),
				createHorizontalBox(new Component[] {
					desc2, Box.createHorizontalGlue()
				}),
				Box.createVerticalStrut(10),
				createDaemonPanel(),
				createSelectModePanel(),
				createHorizontalBox(new Component[] {
					createConnectItemBox(), Box.createHorizontalGlue()
				})
		});

		connectBox.add(itemBox1);

		itemBox2 = Box.createVerticalBox();
		itemBox2.setVisible(false);
		itemBox2.setAlignmentX(Component.LEFT_ALIGNMENT);

		itemBox2.add(createResetPanel());
		itemBox2.add(Box.createVerticalStrut(10));

		// Tab order defines the indices `setData` and the Apply handler test: 0 is Basic, 1 is
		// Advanced, 2 is etc.
		tabbedPane = new JTabbedPane();
		setSize(tabbedPane, 1060, 240);
		tabbedPane.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		tabbedPane.add(helper.getText("Basic"), createBasicTabbedPanel());
		tabbedPane.add(helper.getText("Advanced"), createAdvancedTabbedPanel());
		tabbedPane.add(helper.getText("etc"), createEtcTabbedPanel());

		itemBox2.add(tabbedPane);
		itemBox2.add(Box.createVerticalStrut(40));

		connectBox.add(itemBox2);

		mainPanel.add(connectBox, BorderLayout.NORTH);
		return mainPanel;
	}

	/**
	 * One row: indent, status icon, status text and restart button, with glue pushing them left.
	 */
	private JPanel createDaemonPanel() {
		JPanel daemonPanel = new JPanel(new BorderLayout());

		daemonPanel.add(createHorizontalBox(new Component[] {
			Box.createHorizontalStrut(20), daemonIv, Box.createHorizontalStrut(10), daemonLb, Box.createHorizontalStrut(10), daemonBt, Box.createHorizontalGlue()
		}), BorderLayout.NORTH);

		return daemonPanel;
	}

	/**
	 * Mode row with the RTU and TCP radio buttons after a label, padded 10/20/10/10 pixels.
	 */
	private JPanel createSelectModePanel() {
		JPanel selectPanel = new JPanel(new BorderLayout());

		selectPanel.add(createHorizontalBox(new Component[] {
			new JLabel(helper.getText("ConnectMode")), rtuRb, Box.createHorizontalStrut(10), tcpRb, Box.createHorizontalGlue()
		}), BorderLayout.NORTH);
		selectPanel.setBorder(new EmptyBorder(10, 20, 10, 10));

		return selectPanel;
	}

	/**
	 * Places the RTU and TCP groups side by side in one horizontal box, with only one visible at a
	 * time, followed by the connect button. Initial field values come from the contribution,
	 * except IP and port.
	 */
	private Component createConnectItemBox() {
		JPanel rtuPanel = new JPanel(new BorderLayout());

		Box connectItemBox = Box.createHorizontalBox();
		connectItemBox.setAlignmentX(Component.LEFT_ALIGNMENT);

		connectItemBox.add(Box.createHorizontalStrut(40));

		Box childBox2_1 = Box.createHorizontalBox();
		childBox2_1.setAlignmentX(Component.LEFT_ALIGNMENT);
		childBox2_1.setAlignmentY(Component.TOP_ALIGNMENT);

		JLabel serialLabel = new JLabel(helper.getText("SerialPort"));
		serialLabel.setPreferredSize(new Dimension(108, 36));
		serialLabel.setMinimumSize(new Dimension(108, 36));
		serialLabel.setMaximumSize(new Dimension(108, 36));

		// Opens the text keyboard. Its callback comes from `getCallbackForString` with the key
		// "rs485_serial_port_key".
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

		childBox2_1.add(serialLabel);
		childBox2_1.add(serialPortTf);

		Box childBox2_a1 = Box.createHorizontalBox();
		childBox2_a1.setAlignmentX(Component.LEFT_ALIGNMENT);
		childBox2_a1.setAlignmentY(Component.TOP_ALIGNMENT);

		JLabel rtuSlaveId = new JLabel(helper.getText("SlaveId"));
		rtuSlaveId.setPreferredSize(new Dimension(108, 36));
		rtuSlaveId.setMinimumSize(new Dimension(108, 36));
		rtuSlaveId.setMaximumSize(new Dimension(108, 36));

		// Integer keyboard limited to 1..255. The callback key "slave_id_key" is also used by
		// `tcpSlaveIdTf`.
		rtuSlaveIdTf = new JTextField(Integer.toString(contribution.getSlaveId()));
		rtuSlaveIdTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showKeyboardNumberInput(rtuSlaveIdTf, 1, 255, "slave_id_key");
			}
		});
		rtuSlaveIdTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));

		rtuSlaveIdTf.setPreferredSize(new Dimension(180, 30));
		rtuSlaveIdTf.setMinimumSize(new Dimension(180, 30));
		rtuSlaveIdTf.setMaximumSize(new Dimension(180, 30));

		childBox2_a1.add(rtuSlaveId);
		childBox2_a1.add(rtuSlaveIdTf);

		Box childBox2_1a = Box.createHorizontalBox();
		childBox2_1a.setAlignmentX(Component.LEFT_ALIGNMENT);
		childBox2_1a.setAlignmentY(Component.TOP_ALIGNMENT);

		JLabel baudrateLb = new JLabel(helper.getText("Baudrate"));
		baudrateLb.setPreferredSize(new Dimension(108, 36));
		baudrateLb.setMinimumSize(new Dimension(108, 36));
		baudrateLb.setMaximumSize(new Dimension(108, 36));

		// Position plus one is the stored baudrate value: 1 is 9,600, 2 is 57,600, 3 is 115,200
		// and 4 is 1M.
		String[] list = {
				"9,600", "57,600", "115,200", "1M"
		};
		baudrateComboBox = new JComboBox<String>(list);
		// Stored value minus one becomes the index. A value of 0 gives -1, which clears the
		// selection, and a value above 4 makes `setSelectedIndex` throw
		// `IllegalArgumentException`.
		baudrateComboBox.setSelectedIndex(contribution.getRS485Baudrate() - 1);
		baudrateComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent itemEvent) {
				if(itemEvent.getStateChange() == ItemEvent.SELECTED) {
					// Converts back to the stored numbering, e.g. choosing "57,600" (index 1)
					// stores 2.
					int tmp = baudrateComboBox.getSelectedIndex() + 1;
					contribution.setRS485Baudrate(tmp);
				}
			}
		});

		baudrateComboBox.setPreferredSize(new Dimension(180, 30));
		baudrateComboBox.setMinimumSize(new Dimension(180, 30));
		baudrateComboBox.setMaximumSize(new Dimension(180, 30));

		childBox2_1a.add(baudrateLb);

		/* Fixed baudrate shown instead of the combo box */
		JLabel baudrateLb2 = new JLabel("115,200 (only)");
		baudrateLb2.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		baudrateLb2.setForeground(Color.GRAY);

		baudrateLb2.setPreferredSize(new Dimension(180, 30));
		baudrateLb2.setMinimumSize(new Dimension(180, 30));
		baudrateLb2.setMaximumSize(new Dimension(180, 30));

		childBox2_1a.add(baudrateLb2);

		// Rows top to bottom: serial port, baudrate, slave ID, with 10-pixel gaps between them.
		rtuBox = Box.createVerticalBox();
		rtuBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		rtuBox.setAlignmentY(Component.CENTER_ALIGNMENT);
		rtuBox.add(childBox2_1);
		rtuBox.add(Box.createVerticalStrut(10));
		rtuBox.add(childBox2_1a);
		rtuBox.add(Box.createVerticalStrut(10));
		rtuBox.add(childBox2_a1);

		connectItemBox.add(rtuBox);

		Box childBox2_2 = Box.createHorizontalBox();
		childBox2_2.setAlignmentX(Component.LEFT_ALIGNMENT);
		childBox2_2.setAlignmentY(Component.TOP_ALIGNMENT);

		JLabel ipLb = new JLabel(helper.getText("IP_Address"));
		ipLb.setPreferredSize(new Dimension(108, 36));
		ipLb.setMinimumSize(new Dimension(108, 36));
		ipLb.setMaximumSize(new Dimension(108, 36));

		// Starts empty and is filled only by the TCP radio button handler. A press opens the IP
		// keyboard with the key "tcp_ip_key".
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

		childBox2_2.add(ipLb);
		childBox2_2.add(ipTf);

		Box childBox2_2a = Box.createHorizontalBox();
		childBox2_2a.setAlignmentX(Component.LEFT_ALIGNMENT);
		childBox2_2a.setAlignmentY(Component.TOP_ALIGNMENT);

		JLabel portLb = new JLabel(helper.getText("Port"));
		portLb.setPreferredSize(new Dimension(108, 36));
		portLb.setMinimumSize(new Dimension(108, 36));
		portLb.setMaximumSize(new Dimension(108, 36));

		// Also starts empty until the TCP handler runs. The integer keyboard is limited to
		// 1..65535 and uses the key "tcp_port_key".
		portTf = new JTextField();
		portTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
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

		childBox2_2a.add(portLb);
		childBox2_2a.add(portTf);
	
		Box childBox2_b1 = Box.createHorizontalBox();
		childBox2_b1.setAlignmentX(Component.LEFT_ALIGNMENT);
		childBox2_b1.setAlignmentY(Component.TOP_ALIGNMENT);

		JLabel tcpSlaveId = new JLabel(helper.getText("SlaveId"));
		tcpSlaveId.setPreferredSize(new Dimension(108, 36));
		tcpSlaveId.setMinimumSize(new Dimension(108, 36));
		tcpSlaveId.setMaximumSize(new Dimension(108, 36));

		// Shows the same slave ID as `rtuSlaveIdTf`, since both are read from `getSlaveId` and use
		// the same callback key.
		tcpSlaveIdTf = new JTextField(Integer.toString(contribution.getSlaveId()));
		tcpSlaveIdTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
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

		childBox2_b1.add(tcpSlaveId);
		childBox2_b1.add(tcpSlaveIdTf);

		tcpBox = Box.createVerticalBox();
		tcpBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		tcpBox.setAlignmentY(Component.CENTER_ALIGNMENT);
		tcpBox.add(childBox2_2);
		tcpBox.add(Box.createVerticalStrut(10));
		tcpBox.add(childBox2_2a);
		tcpBox.add(Box.createVerticalStrut(10));
		tcpBox.add(childBox2_b1);

		connectItemBox.add(tcpBox);

		tcpBox.setVisible(false);

		/* Connect button */
		JButton initBt = new JButton(helper.getText("CONNECT"));
		initBt.setFocusPainted(false);
		initBt.setPreferredSize(new Dimension(240, 50));
		initBt.setMinimumSize(new Dimension(240, 50));
		initBt.setMaximumSize(new Dimension(240, 50));
		// Passes the mode from the radio buttons: 0 for RTU, 1 for TCP.
		initBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(rtuRb.isSelected()) {
					contribution.onConnectClick(0);
				}
				else {
					contribution.onConnectClick(1);
				}
			}
		});

		connectItemBox.add(Box.createHorizontalStrut(30));
		connectItemBox.add(initBt);

		rtuPanel.add(connectItemBox, BorderLayout.WEST);
		return rtuPanel;
	}

	/**
	 * Description on the WEST and the disconnect button on the EAST. The zero-height strut in the
	 * CENTER takes the space between them, so the button sits at the right edge.
	 */
	private JPanel createResetPanel() {
		JPanel resetPanel = new JPanel(new BorderLayout());
		JPanel childPanel3 = new JPanel(new BorderLayout());
		Font f2 = new Font("Dejavu", Font.PLAIN, 18);

		JLabel desc3 = new JLabel(helper.getText("InstallationThird"));
		desc3.setFont(f2);
	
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

		childPanel3.add(desc3, BorderLayout.WEST);
		childPanel3.add(Box.createVerticalStrut(0), BorderLayout.CENTER);	// Empty in the center
		childPanel3.add(resetBt, BorderLayout.EAST);

		resetPanel.add(childPanel3, BorderLayout.NORTH);

		return resetPanel;
	}

	/**
	 * Three label-and-field rows in the NORTH. The second row also carries `systemBt`, pushed to
	 * the right by glue, and the Apply/Write buttons are in the SOUTH.
	 */
	private JPanel createBasicTabbedPanel() {
		JPanel basicPanel = new JPanel(new BorderLayout());
		basicPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		JLabel initialLb1 = new JLabel(helper.getText("INSTALL_INITIAL_POSE_RECIPE_NUMBER"));
		JLabel initialLb2 = new JLabel(helper.getText("INSTALL_INITIAL_GAIN_RECIPE_NUMBER"));
		JLabel initialLb3 = new JLabel(helper.getText("INSTALL_INITIAL_GRASP_RECIPE_NUMBER"));

		setSize(initialLb1, 240, 40);
		setSize(initialLb2, 240, 40);
		setSize(initialLb3, 240, 40);

		basicPanel.add(createVerticalBox(new Component[] {
			createHorizontalBox(new Component[] {
				initialLb1, recipeTf1, Box.createHorizontalGlue()
			}),
			Box.createVerticalStrut(10),
			createHorizontalBox(new Component[] {
				initialLb2, recipeTf2, Box.createHorizontalGlue(), systemBt
			}),
			Box.createVerticalStrut(10),
			createHorizontalBox(new Component[] {
				initialLb3, recipeTf3, Box.createHorizontalGlue()
			})
		}), BorderLayout.NORTH);

		basicPanel.add(createVerticalBox(new Component[] {
			Box.createVerticalStrut(10),
			createBasicWriteBox()
		}), BorderLayout.SOUTH);

		return basicPanel;
	}

	/**
	 * Called once for the Basic tab and once for the Advanced tab, so each tab gets its own
	 * buttons. The Apply handler decides what to send from the selected tab, not from which tab
	 * built it.
	 */
	private Box createBasicWriteBox() {
		JButton applyBt = new JButton(helper.getText("APPLY"));
		applyBt.setFocusPainted(false);
		applyBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Index 0 means the Basic tab. Any other index is treated as Advanced, which is
				// safe because the etc tab has no Apply button.
				int index = tabbedPane.getSelectedIndex();

				if(index == 0) {
					/* Pose/Gain/Grasp */
					int poseRecipeIndex = Integer.parseInt(recipeTf1.getText());
					// `Integer.parseInt` throws `NumberFormatException` on non-numeric or empty
					// text, and the exception leaves the listener before any write.
					int gainRecipeIndex = Integer.parseInt(recipeTf2.getText());
					int graspRecipeIndex = Integer.parseInt(recipeTf3.getText());

					// Three values written from start address 385 land in 385, 386 and 387, the
					// same registers `setData` reads for this tab.
					if(contribution.write(
						"RO",
						385,
						new ArrayList<Integer>(Arrays.asList(poseRecipeIndex, gainRecipeIndex, graspRecipeIndex))
					)) {
						contribution.toastMessage("Message", helper.getText("TOAST_COMPLETE"), 0);
					}
				}
				else {
					/* Advanced */
					int index1 = comboBox1.getSelectedIndex();
					int index2 = comboBox2.getSelectedIndex();

					// If no case matches, address -1 and an empty list are passed to `write`.
					int startAddr = -1;
					ArrayList<Integer> values = new ArrayList<Integer>();
					switch(index1) {
					case 0:		/* Joint offset */
						// Per-joint register: for example, the third joint (index 2) uses 319 + 2
						// = 321.
						startAddr = 319 + index2;
						// Stores tenths as a 16-bit two's complement value. For example, -12.3 ×
						// 10 truncates to -123, and adding 65536 gives 65413. `setData` reverses
						// this.
						int tmp = (int)(Double.parseDouble(advancedTf.getText()) * 10);
						if(tmp < 0) tmp += 65536;
						else if(tmp > 32767) tmp -= 65536;

						values = new ArrayList<Integer>(Arrays.asList(tmp));
						break;
					case 1:		/* Joint inpose */
						// Per-joint in-position value from base 339, stored in tenths, e.g. 0.5
						// becomes 5. The decimal part beyond tenths is truncated.
						startAddr = 339 + index2;
						values = new ArrayList<Integer>(Arrays.asList(
								(int)(Double.parseDouble(advancedTf.getText()) * 10)));
						break;
					case 2:		/* Moving inpose */
						startAddr = 369;
						values = new ArrayList<Integer>(Arrays.asList(
								(int)(Double.parseDouble(advancedTf.getText()) * 10)));
						break;
					case 3:		/* Slave ID */
						startAddr = 371;
						values = new ArrayList<Integer>(Arrays.asList(
								Integer.parseInt(advancedTf.getText())));
						break;
					case 4:		/* IP address */
						startAddr = 372;
						String[] str = advancedTf.getText().split("\\.");
						values = new ArrayList<Integer>(Arrays.asList(
								Integer.parseInt(str[0]),
								Integer.parseInt(str[1]),
								Integer.parseInt(str[2]),
								Integer.parseInt(str[3])
						));
						break;
					case 5:		/* Subnet mask */
						startAddr = 376;
						String[] str2 = advancedTf.getText().split("\\.");
						values = new ArrayList<Integer>(Arrays.asList(
								Integer.parseInt(str2[0]),
								Integer.parseInt(str2[1]),
								Integer.parseInt(str2[2]),
								Integer.parseInt(str2[3])
						));
						break;
					case 6:		/* Gateway */
						startAddr = 380;
						String[] str3 = advancedTf.getText().split("\\.");
						values = new ArrayList<Integer>(Arrays.asList(
								Integer.parseInt(str3[0]),
								Integer.parseInt(str3[1]),
								Integer.parseInt(str3[2]),
								Integer.parseInt(str3[3])
						));
						break;
					case 7:		/* TCP port */
						startAddr = 384;
						values = new ArrayList<Integer>(Arrays.asList(
								Integer.parseInt(advancedTf.getText())));
						break;
					case 8:		/* Low pass filter */
						startAddr = 388;
						values = new ArrayList<Integer>(Arrays.asList(
								Integer.parseInt(advancedTf.getText())));
						break;
					}

					// Writes the chosen setting. On success it shows the TOAST_PRESS text, not the
					// TOAST_COMPLETE text used by the Basic tab.
					if(contribution.write("RO", startAddr, values)) {
						contribution.toastMessage("Message", helper.getText("TOAST_PRESS"), 0);
					}
				}
			}
		});

		// Writes the two values 0 and 1 from address 0, i.e. into addresses 0 and 1, and shows the
		// TOAST_EEPROM text if `write` returns true.
		JButton writeBt = new JButton(helper.getText("WRITE"));
		writeBt.setFocusPainted(false);
		writeBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(contribution.write(
					"RO",
					0,
					new ArrayList<Integer>(Arrays.asList(0, 1))
				)) {
					contribution.toastMessage("Message", helper.getText("TOAST_EEPROM"), 0);
				}
			}
		});

		JLabel writeInfoLb = new JLabel(helper.getText("WRITE_INFO"));
		writeInfoLb.setFont(new Font("Dejavu", Font.ITALIC, 11));
		writeInfoLb.setForeground(Color.DARK_GRAY);

		Box box = createHorizontalBox(new Component[] {
				applyBt, Box.createHorizontalStrut(10), writeBt, Box.createHorizontalStrut(10), writeInfoLb, Box.createHorizontalGlue()
		});

		return box;
	}

	/**
	 * Rows: bold title, then setting selector, joint selector, value field and the hidden baudrate
	 * box, then the help line. The shared Apply/Write row sits below.
	 */
	private JPanel createAdvancedTabbedPanel() {
		JPanel advancedPanel = new JPanel(new BorderLayout());
		advancedPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		JLabel writeLb = new JLabel(helper.getText("SETTINGS"));
		writeLb.setFont(new Font("Dejavu", Font.BOLD, 11));

		advancedPanel.add(createVerticalBox(new Component[] {
			createHorizontalBox(new Component[] {
				writeLb, Box.createHorizontalGlue()
			}),
			Box.createVerticalStrut(4),
			createHorizontalBox(new Component[] {
				comboBox1, Box.createHorizontalStrut(10), comboBox2, Box.createHorizontalStrut(10), advancedTf, baudrateBox, Box.createHorizontalGlue()
			}),
			Box.createVerticalStrut(4),
			createHorizontalBox(new Component[] {
				advancedInfoLb, Box.createHorizontalGlue()
			})
		}), BorderLayout.NORTH);

		advancedPanel.add(createVerticalBox(new Component[] {
			Box.createVerticalStrut(10),
			createBasicWriteBox()
		}), BorderLayout.SOUTH);

		return advancedPanel;
	}

	/**
	 * `GridLayout` fills cells row by row, so the product and firmware labels land in the first
	 * column of rows one and two. The six struts fill the remaining cells of the 4×2 grid.
	 */
	private JPanel createEtcTabbedPanel() {
		JPanel etcPanel = new JPanel(new GridLayout(4, 2, 10, 10));
		etcPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		productLb = new JLabel();
		firmwareLb = new JLabel();

		etcPanel.add(productLb);
		etcPanel.add(Box.createHorizontalStrut(10));
		etcPanel.add(firmwareLb);
		etcPanel.add(Box.createHorizontalStrut(10));
		etcPanel.add(Box.createHorizontalStrut(10));
		etcPanel.add(Box.createHorizontalStrut(10));
		etcPanel.add(Box.createHorizontalStrut(10));
		etcPanel.add(Box.createHorizontalStrut(10));

		return etcPanel;
	}

	/**
	 * A single instance kept in a field so that `removeChangeListener` removes the same object
	 * that `addChangeListener` registered.
	 */
	private ChangeListener listener = new ChangeListener() {
		@Override
		public void stateChanged(ChangeEvent e) {
			setData();
		}
	};

	/**
	 * -1 shows the connection section and stops tab-driven refreshes. Any other value shows the
	 * settings and starts them. `addChangeListener` does not check for duplicates, so each call
	 * with a value other than -1 adds one more registration, and each -1 call removes only one.
	 */
	public void setVisible(int index) {
		if(index == -1) {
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
	 * Update UI values.
	 */
	public void setData() {
		// The tab index selects what to refresh: 2 is etc, 0 is Basic, and any other value falls
		// through to Advanced.
		int index = tabbedPane.getSelectedIndex();

		// Reflects the current system state on every refresh, whatever tab is selected.
		systemBt.setText(contribution.onSystemControl ? "SYSTEM OFF" : "SYSTEM ON");

		// The product ID is input register 0 shown as uppercase hex in the localized format.
		if(index == 2) {
			/* Etc tab */
			productLb.setText(String.format(helper.getText("ProductId"), Integer.toHexString(contribution.inputRegisters[0]).toUpperCase()));

			/* "firmwareVersion" has major and minor version itself */
			String tmp1 = Integer.toHexString(contribution.inputRegisters[1]).toUpperCase();

			// Pads the hex text to at least three characters with zeros. The last two hex digits
			// become the minor number and the rest the major, both parsed as hex. For example,
			// 0x10A gives "10A", so major 1 and minor 10, and 0x5 gives "005", so major 0 and
			// minor 5.
			tmp1 = String.format("%3s", tmp1).replace(' ', '0');
			String tmp2 = tmp1.length() > 2 ? tmp1.substring(0, tmp1.length() - 2) : "0";
			String tmp3 = tmp1.substring(tmp1.length() - 2);

			int dec1 = Integer.parseInt(tmp2, 16);
			int dec2 = Integer.parseInt(tmp3, 16);

			firmwareLb.setText(String.format(helper.getText("FirmwareVersion"), dec1, dec2));

			return;
		}

		/* Basic tab */
		if(index == 0) {
			// Reads the same three registers that Apply writes from address 385.
			recipeTf1.setText(Integer.toString(contribution.holdingRegisters[385]));
			recipeTf2.setText(Integer.toString(contribution.holdingRegisters[386]));
			recipeTf3.setText(Integer.toString(contribution.holdingRegisters[387]));

			return;
		}

		/* Advanced tab */
		int index1 = comboBox1.getSelectedIndex();
		// Reached for the Advanced tab. Both combo indices select the register to show.
		int index2 = comboBox2.getSelectedIndex();

		// The joint selector is enabled only for the two per-joint settings, indices 0 and 1.
		comboBox2.setEnabled(index1 == 0 || index1 == 1);
		advancedInfoLb.setText(itemInfo[index1]);

		switch(index1) {
		case 0:		/* Joint offset */
			// Reverses the Apply encoding. For example, register 65413 is above 32767, so 65536 is
			// subtracted to give -123, shown as "-12.3". `Locale.US` forces a dot decimal, which
			// `Double.parseDouble` in Apply and in the keyboard setup requires.
			int tmp = contribution.holdingRegisters[319 + index2];
			if(tmp < 0) tmp += 65536;
			else if(tmp > 32767) tmp -= 65536;
			advancedTf.setText(String.format(Locale.US, "%.1f", tmp * 0.1));
			break;
		case 1:		/* Joint inpose */
			advancedTf.setText(String.format(Locale.US, "%.1f", contribution.holdingRegisters[339 + index2] * 0.1));
			break;
		case 2:		/* Moving inpose */
			advancedTf.setText(String.format(Locale.US, "%.1f", contribution.holdingRegisters[369] * 0.1));
			break;
		case 3:		/* Slave ID */
			// Plain integer settings are shown as stored, without scaling.
			advancedTf.setText(String.format("%d", contribution.holdingRegisters[371]));
			break;
		case 4:		/* IP address */
			advancedTf.setText(String.format("%d.%d.%d.%d",
					contribution.holdingRegisters[372],
					contribution.holdingRegisters[373],
					contribution.holdingRegisters[374],
					contribution.holdingRegisters[375]
			));
			break;
		case 5:		/* Subnet mask */
			advancedTf.setText(String.format("%d.%d.%d.%d",
					contribution.holdingRegisters[376],
					contribution.holdingRegisters[377],
					contribution.holdingRegisters[378],
					contribution.holdingRegisters[379]
			));
			break;
		case 6:		/* Gateway */
			advancedTf.setText(String.format("%d.%d.%d.%d",
					contribution.holdingRegisters[380],
					contribution.holdingRegisters[381],
					contribution.holdingRegisters[382],
					contribution.holdingRegisters[383]
			));
			break;
		case 7:		/* TCP Port */
			advancedTf.setText(String.format("%d", contribution.holdingRegisters[384]));
			break;
		case 8:		/* Low pass filter */
			advancedTf.setText(String.format("%d", contribution.holdingRegisters[388]));
			break;
		}
	}

	/**
	 * RUNNING shows the accept icon and hides the restart button. STOPPED and ERROR show the
	 * warning icon and the restart button. A state without a case keeps the icon and button
	 * unchanged and sets the label to empty text.
	 */
	public void setDaemonState(DaemonContribution.State state) {
		String tmp = "";

		switch(state) {
		case RUNNING:
			daemonIv.setIcon(acceptIcon);
			daemonBt.setVisible(false);
			tmp = helper.getText("DaemonRunning");
			break;
		case STOPPED:
			daemonIv.setIcon(warningIcon);
			daemonBt.setVisible(true);
			tmp = helper.getText("DaemonStopped");
			break;
		case ERROR:
			daemonIv.setIcon(warningIcon);
			daemonBt.setVisible(true);
			tmp = helper.getText("DaemonError");
			break;
		}

		daemonLb.setText(tmp);
	}

	/****************************
	 * Keyboard functions
	 */
	private void showKeyboardNumberInput(JTextField textField, int min, int max, String key) {
		// Gets an integer keyboard bounded by `min`..`max`, seeds it by parsing the field's
		// current text, and anchors it to the field. `Integer.parseInt` throws
		// `NumberFormatException` on empty or non-integer text, and no keyboard is shown then.
		KeyboardNumberInput<Integer> keyboardNumberInput = contribution.getKeyboardIntegerInput(min, max);
		keyboardNumberInput.setInitialValue(Integer.parseInt(textField.getText()));
		keyboardNumberInput.show(textField, contribution.getCallbackForIntegerWithKey(textField, key));
	}

	/**
	 * Seeds the text keyboard with the current field text. The result goes through the
	 * contribution's string callback with the given key.
	 */
	private void showKeyboardStringInput(JTextField textField, String key) {
		KeyboardTextInput keyboardTextInput = contribution.getKeyboardStringInput();
		keyboardTextInput.setInitialValue(textField.getText());
		keyboardTextInput.show(textField, contribution.getCallbackForString(textField, key));
	}

	/**
	 * Like the integer version, but `Double.parseDouble` needs dot-decimal text, which `setData`
	 * produces by formatting with `Locale.US`.
	 */
	private void showKeyboardNumberDouble(JTextField textField, double min, double max, String key) {
		KeyboardNumberInput<Double> keyboardNumberInput = contribution.getKeyboardDoubleInput(min, max);
		keyboardNumberInput.setInitialValue(Double.parseDouble(textField.getText()));
		keyboardNumberInput.show(textField, contribution.getCallbackForDoubleWithKey(textField, key));
	}

	/**
	 * Seeds the IP keyboard with the dotted text currently in the field. The result goes through
	 * the contribution's IP address callback with the given key.
	 */
	private void showKeyboardIPAddress(JTextField textField, String key) {
		KeyboardTextInput keyboardIpInput = contribution.getKeyboardIPAddressInput();
		keyboardIpInput.setInitialValue(textField.getText());
		keyboardIpInput.show(textField, contribution.getCallbackForIPAddress(textField, key));
	}
}
