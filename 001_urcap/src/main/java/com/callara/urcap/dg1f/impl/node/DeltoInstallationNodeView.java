/*
 * Builds the Swing installation screen for a gripper connected over Modbus RS485 or TCP, and moves
 * values between its fields and the contribution's register arrays. The constructor loads
 * localized labels. buildUI stores the contribution, creates the shared widgets in initialUI, and
 * then lays out a connection setup area and a tabbed settings area; setVisible shows one of the
 * two. setData copies holdingRegisters and inputRegisters into whichever tab is selected. The
 * apply, write and system buttons send integer lists to an address through contribution.write.
 * Touching a field opens a keyboard that the contribution supplies, seeded from the field's
 * current text.
 */
package com.callara.urcap.dg1f.impl.node;

import com.callara.urcap.dg1f.impl.LocalizationHelper;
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
	 * itemBox1 holds the connection setup controls and itemBox2 holds the settings tabs;
	 * setVisible shows exactly one of them.
	 */
	private Box itemBox1, itemBox2;
	private JRadioButton rtuRb, tcpRb;
	private JLabel daemonIv, daemonLb;
	private JButton daemonBt;
	private Box rtuBox;
	private JTextField serialPortTf;
	/**
	 * There is one slave ID field per mode box; the RS485 radio handler writes the same
	 * contribution slave ID into both.
	 */
	private JTextField rtuSlaveIdTf, tcpSlaveIdTf;
	/**
	 * The combo index is the stored baudrate code minus one, so codes 1 to 4 map to indices 0 to
	 * 3.
	 */
	private JComboBox baudrateComboBox;
	private Box tcpBox;
	private JTextField ipTf, portTf;
	private JTabbedPane tabbedPane;
	private JTextField startTf;
	private JTextField recipeTf1, recipeTf2, recipeTf3;
	private JButton systemBt;
		
	private JComboBox comboBox1, comboBox2;
	private JTextField advancedTf;
	private Box baudrateBox;
	private JRadioButton baudrateRb1, baudrateRb2, baudrateRb3, baudrateRb4;
	private JLabel advancedInfoLb;
	private JLabel productLb, firmwareLb;
	private ImageIcon warningIcon, acceptIcon;
	
	/**
	 * Set in buildUI before any widget is built, because createConnectItemBox reads it directly
	 * and every handler dereferences it when fired.
	 */
	private DeltoInstallationNodeContribution contribution;
	private LocalizationHelper helper;

	/**
	 * The index into this array is what comboBox1 returns, and it is what the switches in the
	 * advancedTf mouse handler, the apply handler and setData dispatch on. Inserting or reordering
	 * a key means changing all three switches together.
	 */
	private String[] itemKeys = new String[] {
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
	 * Both arrays run parallel to itemKeys: itemList holds the combo labels and itemInfo holds the
	 * help text shown under the field for the same index.
	 */
	private String[] itemList = new String[itemKeys.length];
	private String[] itemInfo = new String[itemKeys.length];
	
	/**
	 * comboBox2's index is added to a base register address for the per-joint items, so these
	 * three entries give offsets 0 to 2, for example addresses 319 to 321.
	 */
	private String[] jointList = new String[3];
	
	public DeltoInstallationNodeView()
	{
		// Uses the JVM default locale at construction time, so every label is fixed once the view
		// is built.
		helper = new LocalizationHelper(Locale.getDefault());
		// For example, the key "JOINT_OFFSET" gives its label from that key and its help text from
		// "JOINT_OFFSET_INFO".
		for(int i=0; i<itemKeys.length; i++)
		{
			itemList[i] = helper.getText(itemKeys[i]);
			itemInfo[i] = helper.getText(String.format("%s_INFO", itemKeys[i]));
		}

		for(int i=0; i<jointList.length; i++)
		{
			// Produces the keys JOINT_1, JOINT_2 and JOINT_3.
			jointList[i] = helper.getText(String.format("JOINT_%d", (i+1)));
		}
	}
	
	/**
	 * Pins the preferred, minimum and maximum size to one value so that BoxLayout neither
	 * stretches nor shrinks the component.
	 */
	private void setSize(Component c, int width, int height)
	{
		Dimension size = new Dimension(width, height);
		c.setPreferredSize(size);
		c.setMaximumSize(size);
		c.setMinimumSize(size);
	}
	
	/**
	 * Adds the components left to right in array order; a glue element in the array takes up the
	 * leftover width.
	 */
	private Box createHorizontalBox(Component[] cp_array)
	{
		Box hb = Box.createHorizontalBox();
		for (Component cp : cp_array)
		{
			hb.add(cp);
		}
		
		return hb;
		
	}

	/**
	 * Sets alignmentX to 0 on each JComponent child because BoxLayout lines up children by their
	 * own alignment values, and mixed values would shift rows sideways. The box itself is
	 * top-aligned so that it sits at the top when nested in a horizontal box.
	 */
	private Box createVerticalBox(Component[] cp_array)
	{
		Box vb = Box.createVerticalBox();
		vb.setAlignmentY(0.0f);
		
		for (Component cp : cp_array)
		{
			if (cp instanceof JComponent)
			{
				((JComponent)cp).setAlignmentX(0.0f);
			}
			vb.add(cp);
			
		}
		
		
		return vb;
	}
	
	/**
	 * UI 초기화
	 * 
	 */
	private void initialUI()
	{
		// Creates the widgets that several panels share. It must run before createConnectPanel,
		// which places these fields; run later, they would still be null when added to boxes.
		warningIcon = new ImageIcon(this.getClass().getResource("/icons/warning.png"));
		acceptIcon = new ImageIcon(this.getClass().getResource("/icons/accept.png"));
		
		rtuRb = new JRadioButton(helper.getText("ModbusRS485"));
		// Shows the RS485 box, hides the TCP box and reloads the fields from the contribution each
		// time this mode is chosen, so the displayed values follow the stored ones.
		rtuRb.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				rtuBox.setVisible(true);
				tcpBox.setVisible(false);
				
				serialPortTf.setText(contribution.getRS485SerialPort());
				rtuSlaveIdTf.setText(Integer.toString(contribution.getSlaveId()));
				tcpSlaveIdTf.setText(Integer.toString(contribution.getSlaveId()));
				// The stored code minus one picks the entry, so code 3 selects "115,200". A code
				// of 0 gives -1 and clears the selection, and a code above 4 makes
				// setSelectedIndex throw IllegalArgumentException.
				baudrateComboBox.setSelectedIndex(contribution.getRS485Baudrate()-1);
			}
			
		});
		tcpRb = new JRadioButton(helper.getText("ModbusTCP"));
		// TCP mode shows the IP and port boxes and reloads both values from the contribution; the
		// slave ID fields are left as they are.
		tcpRb.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				rtuBox.setVisible(false);
				tcpBox.setVisible(true);

				ipTf.setText(contribution.getTCPIP());
				portTf.setText(Integer.toString(contribution.getTCPPort()));
			}
			
		});
		
		// Grouping makes the two modes mutually exclusive. setSelected does not fire the action
		// listeners, so tcpBox is hidden separately when it is built to match this default.
		ButtonGroup bg = new ButtonGroup();
		bg.add(rtuRb);
		bg.add(tcpRb);
		rtuRb.setSelected(true);
		
		
		// Starts with the accept icon and a connecting text; setDaemonState replaces both once a
		// state is reported.
		daemonIv = new JLabel(acceptIcon);
		daemonLb = new JLabel(helper.getText("DaemonConnecting"));
		daemonBt = new JButton();
		// The button stays hidden until setDaemonState reports STOPPED or ERROR, and a press then
		// asks the contribution to start again through onStartClick.
		daemonBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				contribution.onStartClick();
			}
		});
		daemonBt.setIcon(new ImageIcon(this.getClass().getResource("/icons/refresh24.png")));
		daemonBt.setFocusPainted(false);
		daemonBt.setVisible(false);
		
		
		recipeTf1 = new JTextField();
		recipeTf1.setHorizontalAlignment(SwingConstants.RIGHT);
		recipeTf1.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		// Touching the field opens an integer keyboard bounded to 1..100 with the current text as
		// its initial value, so the text must already be an integer; the callback key is empty.
		recipeTf1.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showKeyboardNumberInput(recipeTf1,
						1, 100, "");
			}
		});
		setSize(recipeTf1, 80, 36);
		
		recipeTf2 = new JTextField();
		recipeTf2.setHorizontalAlignment(SwingConstants.RIGHT);
		recipeTf2.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		// Works like the first recipe field but is bounded to 1..20.
		recipeTf2.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showKeyboardNumberInput(recipeTf2,
						1, 20, "");
			}
		});
		setSize(recipeTf2, 80, 36);
		
		recipeTf3 = new JTextField();
		recipeTf3.setHorizontalAlignment(SwingConstants.RIGHT);
		recipeTf3.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		// Works like the second recipe field, also bounded to 1..20.
		recipeTf3.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showKeyboardNumberInput(recipeTf3,
						1, 20, "");
			}
		});
		setSize(recipeTf3, 80, 36);
		
		systemBt = new JButton();
		systemBt.setFocusPainted(false);
		// Sends a single value to address 0: 0 while contribution.onSystemControl is true,
		// otherwise 1. setData labels the button SYSTEM OFF in the first case, so the label names
		// the action that a press performs. A toast appears only when write returns true.
		systemBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (contribution.write(
						"RO", 0,
						new ArrayList<Integer>(Arrays.asList(contribution.onSystemControl ? 0 : 1))))
				{
					contribution.toastMessage("Message", helper.getText("TOAST_COMPLETE"), 0);
				}
			}
		});
		setSize(systemBt, 160, 40);
		
		
		
		// A combo box built from an array selects its first entry. The item listeners are attached
		// after this, so no SELECTED event reaches setData before tabbedPane exists.
		comboBox1 = new JComboBox(itemList);
		comboBox2 = new JComboBox(jointList);

		setSize(comboBox1, 240, 36);
		setSize(comboBox2, 120, 36);
		
		comboBox1.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent itemEvent) {
				// Only SELECTED events refresh the fields, because a change of selection also
				// fires a DESELECTED event for the old entry and would otherwise call setData
				// twice.
				if (itemEvent.getStateChange() == ItemEvent.SELECTED) setData();
			}
		});
		comboBox2.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent itemEvent) {
				if (itemEvent.getStateChange() == ItemEvent.SELECTED) setData();
			}
		});
		
		advancedTf = new JTextField();
		advancedTf.setHorizontalAlignment(SwingConstants.RIGHT);
		advancedTf.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		setSize(advancedTf, 200, 36);
		advancedTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Chooses the keyboard type and its bounds from the selected item. Indices 0 to 2
				// take decimals, 4 to 6 take dotted addresses, and the rest take integers.
				switch(comboBox1.getSelectedIndex())
				{
				case 0:
					// This item alone allows negative input; the apply handler encodes such values
					// as 16-bit two's complement.
					showKeyboardNumberDouble(advancedTf,
							-180.0, 180.0, "");
					break;
				case 1:
					showKeyboardNumberDouble(advancedTf,
							0.0, 180.0, "");
					break;
				case 2:
					showKeyboardNumberDouble(advancedTf,
							0.0, 180.0, "");
					break;
				case 3:
					showKeyboardNumberInput(advancedTf,
							1, 255, "");
					break;
				case 4:
					showKeyboardIPAddress(advancedTf, "");
					break;
				case 5:
					showKeyboardIPAddress(advancedTf, "");
					break;
				case 6:
					showKeyboardIPAddress(advancedTf, "");
					break;
				case 7:
					showKeyboardNumberInput(advancedTf,
							1, 65535, "");
					break;
				case 8:
					showKeyboardNumberInput(advancedTf,
							0, 99, "");
					break;
				}				
			}
		});
		
		// Grouping lets at most one baud rate button be selected at a time.
		ButtonGroup bg3 = new ButtonGroup();
		baudrateRb1 = new JRadioButton("9,600");
		baudrateRb2 = new JRadioButton("57,600");
		baudrateRb3 = new JRadioButton("115,200");
		baudrateRb4 = new JRadioButton("1M");
		bg3.add(baudrateRb1);
		bg3.add(baudrateRb2);
		bg3.add(baudrateRb3);
		bg3.add(baudrateRb4);
		baudrateBox = createHorizontalBox(new Component[] {
				baudrateRb1, baudrateRb2, baudrateRb3, baudrateRb4 });
		// Hidden at creation; it sits in the advanced settings row right after advancedTf.
		baudrateBox.setVisible(false);
		
		// setData fills this label with the itemInfo entry for the selected item.
		advancedInfoLb = new JLabel();
		advancedInfoLb.setFont(new Font("Dejavu", Font.ITALIC, 12));
		advancedInfoLb.setForeground(Color.DARK_GRAY);
	}
	
	
	@Override
	public void buildUI(JPanel panel, DeltoInstallationNodeContribution contribution) {
		// The warning text goes to NORTH, the setup and settings area to WEST, and the switch
		// image to SOUTH.
		panel.setLayout(new BorderLayout());
		
		this.contribution = contribution;
		
		// Must come after the contribution is stored and before createConnectPanel, which places
		// the widgets created here.
		initialUI();

		JLabel infoLb = new JLabel(helper.getText("InstallationWarningDG1F"));
		
		panel.add(infoLb, BorderLayout.NORTH);
		panel.add(createConnectPanel(), BorderLayout.WEST);

		Box imgBox = Box.createVerticalBox();
		JLabel switchImg = new JLabel(new ImageIcon(this.getClass().getResource("/icons/dg_switch.png")));
		// 0 is SwingConstants.CENTER, which centers the image in its 1080 px wide label.
		switchImg.setHorizontalAlignment(0);
		setSize(switchImg, 1080, 240);
		imgBox.add(switchImg);
		imgBox.add(Box.createVerticalStrut(10));
		panel.add(imgBox, BorderLayout.SOUTH);
		
	}

	private JPanel createConnectPanel()
	{
		// Stacks both states in one vertical box. itemBox1 (setup) is visible at first, and
		// itemBox2 (settings) stays hidden until setVisible gets a value other than -1.
		JPanel connectPanel = new JPanel(new BorderLayout());
		
		Font f1 = new Font("Dejavu", Font.PLAIN, 18);		
		Box infoBox = Box.createVerticalBox();
		JLabel firstLb, secondLb;
		infoBox.setAlignmentX(0.0f);
		infoBox.add(Box.createVerticalStrut(10));
		firstLb = new JLabel(helper.getText("InstallationFirst"));
		secondLb = new JLabel(helper.getText("InstallationSecond"));
		firstLb.setFont(f1);
		secondLb.setFont(f1);
		itemBox1 = createVerticalBox(new Component[] {
				createHorizontalBox(new Component[] {firstLb, Box.createHorizontalGlue()}),
				Box.createVerticalStrut(10),
				createHorizontalBox(new Component[] {secondLb, Box.createHorizontalGlue()}),
				Box.createVerticalStrut(10),
				createDaemonPanel(),
				createSelectModePanel(),
				createHorizontalBox(new Component[] {
						createConnectItemBox(), Box.createHorizontalGlue()}),
		});
		
		infoBox.add(itemBox1);

		itemBox2 = Box.createVerticalBox();
		itemBox2.setVisible(false);
		itemBox2.setAlignmentX(Component.LEFT_ALIGNMENT);
		itemBox2.add(createResetPanel());
		itemBox2.add(Box.createVerticalStrut(10));

		// The order in which tabs are added fixes the indices that setData and the apply handler
		// test: 0 is basic, 1 is advanced, 2 is etc.
		tabbedPane = new JTabbedPane();
		setSize(tabbedPane, 1060, 240);
		tabbedPane.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		
		tabbedPane.add(helper.getText("Basic"), createBasicTabbedPanel());
		tabbedPane.add(helper.getText("Advanced"), createAdvancedTabbedPanel());
		tabbedPane.add(helper.getText("etc"), createEtcTabbedPanel());
		
		itemBox2.add(tabbedPane);
		itemBox2.add(Box.createVerticalStrut(40));
		infoBox.add(itemBox2);
		
		connectPanel.add(infoBox, BorderLayout.NORTH);

		return connectPanel;
	}
	
	private JPanel createDaemonPanel()
	{
		JPanel panel = new JPanel(new BorderLayout());
		// Builds the daemon status row: icon, status text, retry button, and glue to push them
		// left.
		panel.add(createHorizontalBox(new Component[] {
				Box.createHorizontalStrut(20), daemonIv, Box.createHorizontalStrut(10), daemonLb, Box.createHorizontalStrut(10), daemonBt, Box.createHorizontalGlue()}), BorderLayout.NORTH);
		return panel;
	}
	
	private JPanel createSelectModePanel()
	{
		JPanel panel = new JPanel(new BorderLayout());
		
		panel.add(createHorizontalBox(new Component[] {
				new JLabel(helper.getText("ConnectMode")),
				rtuRb, Box.createHorizontalStrut(10), tcpRb, Box.createHorizontalGlue() }), BorderLayout.NORTH);
		
		// Adds 10 px of padding at the top, 20 px at the left, 10 px at the bottom and 10 px at
		// the right.
		panel.setBorder(new EmptyBorder(10, 20, 10, 10));
		
		return panel;
		
	}
	
	private Component createConnectItemBox() 
	{
		JPanel panel = new JPanel(new BorderLayout());

		Box baseBox = Box.createHorizontalBox();
		baseBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		// Indents the mode boxes by 40 px. rtuBox and tcpBox are both added to baseBox side by
		// side, and BoxLayout gives the hidden one no space, so only the visible mode takes room.
		baseBox.add(Box.createHorizontalStrut(40));
		
		
		Box serialPortBox = Box.createHorizontalBox();
		serialPortBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		serialPortBox.setAlignmentY(Component.TOP_ALIGNMENT);
		
		
		JLabel label = new JLabel(helper.getText("SerialPort"));
		label.setPreferredSize(new Dimension(108, 36));
		label.setMinimumSize(new Dimension(108, 36));
		label.setMaximumSize(new Dimension(108, 36));
		
		// The initial text comes from the contribution, and the key "rs485_serial_port_key" is
		// passed on to the contribution's string callback.
		serialPortTf = new JTextField(contribution.getRS485SerialPort());
		serialPortTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showKeyboardStringInput(serialPortTf, "rs485_serial_port_key");
			}
		});
		serialPortTf.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		serialPortTf.setPreferredSize(new Dimension(180, 30));
		serialPortTf.setMinimumSize(new Dimension(180, 30));
		serialPortTf.setMaximumSize(new Dimension(180, 30));
		
		serialPortBox.add(label);
		serialPortBox.add(serialPortTf);

		// Begin rtu slave Id box
		Box rtuSlaveIdBox = Box.createHorizontalBox();
		rtuSlaveIdBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		rtuSlaveIdBox.setAlignmentY(Component.TOP_ALIGNMENT);
		
		JLabel rtuSlaveLb = new JLabel(helper.getText("SlaveId"));
		rtuSlaveLb.setPreferredSize(new Dimension(108, 36));
		rtuSlaveLb.setMinimumSize(new Dimension(108, 36));
		rtuSlaveLb.setMaximumSize(new Dimension(108, 36));
		
		// Both slave ID fields pass the same key "slave_id_key" to the contribution's integer
		// callback, bounded to 1..255.
		rtuSlaveIdTf = new JTextField(Integer.toString(contribution.getSlaveId()));
		rtuSlaveIdTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showKeyboardNumberInput(rtuSlaveIdTf,
						1, 255, "slave_id_key");
			}
		});
		rtuSlaveIdTf.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		rtuSlaveIdTf.setPreferredSize(new Dimension(180, 30));
		rtuSlaveIdTf.setMinimumSize(new Dimension(180, 30));
		rtuSlaveIdTf.setMaximumSize(new Dimension(180, 30));
		
		rtuSlaveIdBox.add(rtuSlaveLb);
		rtuSlaveIdBox.add(rtuSlaveIdTf);
		//End slave id box
		
		JLabel label2 = new JLabel(helper.getText("Baudrate"));
		label2.setPreferredSize(new Dimension(108, 36));
		label2.setMinimumSize(new Dimension(108, 36));
		label2.setMaximumSize(new Dimension(108, 36));
		
		Box baudrateHorizontalBox = Box.createHorizontalBox();
		baudrateHorizontalBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		baudrateHorizontalBox.setAlignmentY(Component.TOP_ALIGNMENT);
		baudrateHorizontalBox.add(label2);

		// The combo box keeps the stored baudrate but is not shown; a fixed label is shown instead
		String[] list = {"9,600", "57,600", "115,200", "1M"};
		baudrateComboBox = new JComboBox(list);
		// The stored selection is applied before the listener is attached, so this initial choice
		// is not written back to the contribution.
		baudrateComboBox.setSelectedIndex(contribution.getRS485Baudrate()-1);
		baudrateComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent itemEvent) {
				if (itemEvent.getStateChange() == ItemEvent.SELECTED)
				{
					// Adding one turns the index back into the stored code, so "57,600" at index 1
					// stores 2.
					int value = baudrateComboBox.getSelectedIndex()+1;
					contribution.setRS485Baudrate(value);
				}
			}
		});
		baudrateComboBox.setPreferredSize(new Dimension(180, 30));
		baudrateComboBox.setMinimumSize(new Dimension(180, 30));
		baudrateComboBox.setMaximumSize(new Dimension(180, 30));

		// This fixed text is the baud rate value that the panel shows.
		JLabel tcp2Lb = new JLabel("115,200 (only)");
		tcp2Lb.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.LIGHT_GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		tcp2Lb.setForeground(Color.GRAY);
		tcp2Lb.setPreferredSize(new Dimension(180, 30));
		tcp2Lb.setMinimumSize(new Dimension(180, 30));
		tcp2Lb.setMaximumSize(new Dimension(180, 30));
		baudrateHorizontalBox.add(tcp2Lb);

		
		rtuBox  = Box.createVerticalBox();
		
		rtuBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		rtuBox.setAlignmentY(Component.CENTER_ALIGNMENT);
		rtuBox.add(serialPortBox);
		rtuBox.add(Box.createVerticalStrut(10));
		rtuBox.add(baudrateHorizontalBox);
		rtuBox.add(Box.createVerticalStrut(10));
		rtuBox.add(rtuSlaveIdBox);

		baseBox.add(rtuBox);
		
		Box ipBox = Box.createHorizontalBox();
		ipBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		ipBox.setAlignmentY(Component.TOP_ALIGNMENT);
		JLabel ip1Lb = new JLabel(helper.getText("IP_Address"));
		ip1Lb.setPreferredSize(new Dimension(108, 36));
		ip1Lb.setMinimumSize(new Dimension(108, 36));
		ip1Lb.setMaximumSize(new Dimension(108, 36));
		ipTf = new JTextField();
		ipTf.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		ipTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showKeyboardIPAddress(ipTf, "tcp_ip_key");
			}
		});
		ipTf.setPreferredSize(new Dimension(180, 30));
		ipTf.setMinimumSize(new Dimension(180, 30));
		ipTf.setMaximumSize(new Dimension(180, 30));
		ipBox.add(ip1Lb);
		ipBox.add(ipTf);
		Box portBox = Box.createHorizontalBox();
		portBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		portBox.setAlignmentY(Component.TOP_ALIGNMENT);
		JLabel port1Lb = new JLabel(helper.getText("Port"));
		port1Lb.setPreferredSize(new Dimension(108, 36));
		port1Lb.setMinimumSize(new Dimension(108, 36));
		port1Lb.setMaximumSize(new Dimension(108, 36));
		portTf = new JTextField();
		portTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		portTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showKeyboardNumberInput(portTf,
						1, 65535, "tcp_port_key");
			}
		});
		portTf.setPreferredSize(new Dimension(180, 30));
		portTf.setMinimumSize(new Dimension(180, 30));
		portTf.setMaximumSize(new Dimension(180, 30));

		portBox.add(port1Lb);
		portBox.add(portTf);

		Box tcpSlaveIdBox = Box.createHorizontalBox();
		tcpSlaveIdBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		tcpSlaveIdBox.setAlignmentY(Component.TOP_ALIGNMENT);
		
		JLabel tcpSlaveLb = new JLabel(helper.getText("SlaveId"));
		tcpSlaveLb.setPreferredSize(new Dimension(108, 36));
		tcpSlaveLb.setMinimumSize(new Dimension(108, 36));
		tcpSlaveLb.setMaximumSize(new Dimension(108, 36));
		
		tcpSlaveIdTf = new JTextField(Integer.toString(contribution.getSlaveId()));
		tcpSlaveIdTf.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		tcpSlaveIdTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showKeyboardNumberInput(tcpSlaveIdTf,
						1, 255, "slave_id_key");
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
		tcpBox.add(Box.createVerticalStrut(10));
		tcpBox.add(portBox);
		tcpBox.add(Box.createVerticalStrut(10));
		tcpBox.add(tcpSlaveIdBox);
		baseBox.add(tcpBox);
		
		// Hidden to match the RS485 radio button that is selected by default.
		tcpBox.setVisible(false);
		
		JButton resetBt = new JButton(helper.getText("CONNECT"));
		resetBt.setFocusPainted(false);
		resetBt.setPreferredSize(new Dimension(240, 50));
		resetBt.setMinimumSize(new Dimension(240, 50));
		resetBt.setMaximumSize(new Dimension(240, 50));
		// Reads the mode from the radio button at press time and passes 0 for RS485 or 1 for TCP
		// to onConnectClick.
		resetBt.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (rtuRb.isSelected())
				{
					contribution.onConnectClick(0);
				}
				else
				{
					contribution.onConnectClick(1);
				}
			}			
		});
		baseBox.add(Box.createHorizontalStrut(30));
		baseBox.add(resetBt);
		panel.add(baseBox, BorderLayout.WEST);
		
		return panel;
	}
	
	private JPanel createResetPanel() {
		
		JPanel panel = new JPanel(new BorderLayout());
		JPanel containerPanel = new JPanel(new BorderLayout());
		
		Font f1 = new Font("Dejavu", Font.PLAIN, 18);
		
		JLabel thirdLb = new JLabel(helper.getText("InstallationThird"));
		thirdLb.setFont(f1);
		
		JButton resetBt = new JButton(helper.getText("DISCONNECT"));
		resetBt.setFocusPainted(false);
		resetBt.setPreferredSize(new Dimension(160, 40));
		resetBt.setMaximumSize(new Dimension(160, 40));
		resetBt.setMinimumSize(new Dimension(160, 40));
		// Only asks the contribution to disconnect; returning to the setup view happens when
		// setVisible(-1) is called.
		resetBt.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				contribution.onDisconnectClick();
			}
			
		});
		
		containerPanel.add(thirdLb, BorderLayout.WEST);
		containerPanel.add(Box.createVerticalStrut(0), BorderLayout.CENTER);
		containerPanel.add(resetBt, BorderLayout.EAST);
		
		panel.add(containerPanel, BorderLayout.NORTH);
		
		return panel;
	}
	
	private Box createBasicWriteBox()
	{
		// Each call builds a new pair of buttons, and both the basic and advanced tabs get one
		// pair. The handler reads tabbedPane's selected index to decide which tab's fields to
		// send.
		JButton applyBt = new JButton(helper.getText("APPLY"));
		applyBt.setFocusPainted(false);
		applyBt.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				int recipeIndex = tabbedPane.getSelectedIndex();
				if (recipeIndex == 0)
				{
					// All three recipe fields must hold integers, or Integer.parseInt throws
					// NumberFormatException and nothing is written. The three values go to
					// consecutive addresses starting at 385, which setData reads back.
					int poseRecipeIndex = Integer.parseInt(recipeTf1.getText());
					int gainRecipeIndex = Integer.parseInt(recipeTf2.getText());
					int graspRecipeIndex = Integer.parseInt(recipeTf3.getText());
					
					if (contribution.write("RO",
							385,
							new ArrayList<Integer>(Arrays.asList(poseRecipeIndex, gainRecipeIndex, graspRecipeIndex))))
					{
						contribution.toastMessage("Message", helper.getText("TOAST_COMPLETE"), 0);
					}
				}
				else
				{
					// Any tab other than the basic one is handled as the advanced tab; the item
					// index chooses the address and encoding, and the joint index is used only by
					// items 0 and 1.
					int comboBoxIndex1 = comboBox1.getSelectedIndex();
					int comboBoxIndex2 = comboBox2.getSelectedIndex(); 
					
					int address = -1;
					ArrayList<Integer> value = new ArrayList<Integer>();
					switch (comboBoxIndex1)
					{
					case 0:
						// The per-joint address is 319 plus the joint index, so joints 0 to 2 give
						// addresses 319 to 321.
						address = 319 + comboBoxIndex2;
						// Scales by 10 and truncates toward zero, so -12.34 becomes -123.
						int number = (int)(Double.parseDouble(advancedTf.getText()) * 10.0);
						// 2's Complement
						if (number < 0)
						{
							// A negative value is stored as unsigned 16-bit two's complement: -123
							// + 65536 = 65413. setData reverses this step.
							number += 0x10000; 
						}
						else if (number > 32767)
						{
							number -= 0x10000; 
						}
						value = new ArrayList<Integer>(Arrays.asList(number));
						break;
					case 1:
						// The address is 339 plus the joint index, with the value scaled by 10 and
						// truncated; "2.5" on the third joint writes 25 to address 341.
						address = 339 + comboBoxIndex2;
						value = new ArrayList<Integer>(Arrays.asList((int)(Double.parseDouble(advancedTf.getText()) * 10.0)));
						break;
					case 2:
						address = 369;
						value = new ArrayList<Integer>(Arrays.asList((int)(Double.parseDouble(advancedTf.getText()) * 10.0)));
						break;
					case 3:
						address = 371;
						value = new ArrayList<Integer>(Arrays.asList(Integer.parseInt(advancedTf.getText())));
						break;
					case 4:
						address = 372;
						String[] t = advancedTf.getText().split("\\.");
						value = new ArrayList<Integer>(
								Arrays.asList(Integer.parseInt(t[0]), Integer.parseInt(t[1]), Integer.parseInt(t[2]), Integer.parseInt(t[3])));
						break;
					case 5:
						// Uses the same four-part layout at addresses 376 to 379, matching what
						// setData reads.
						address = 376;
						t = advancedTf.getText().split("\\.");
						value = new ArrayList<Integer>(
								Arrays.asList(Integer.parseInt(t[0]), Integer.parseInt(t[1]), Integer.parseInt(t[2]), Integer.parseInt(t[3])));
						break;
					case 6:
						// Uses the same four-part layout at addresses 380 to 383.
						address = 380;
						t = advancedTf.getText().split("\\.");
						value = new ArrayList<Integer>(
								Arrays.asList(Integer.parseInt(t[0]), Integer.parseInt(t[1]), Integer.parseInt(t[2]), Integer.parseInt(t[3])));
						break;
					case 7:
						address = 384;
						value = new ArrayList<Integer>(Arrays.asList(Integer.parseInt(advancedTf.getText())));
						break;
					case 8:
						address = 388;
						value = new ArrayList<Integer>(Arrays.asList(Integer.parseInt(advancedTf.getText())));
						break;
					}
					
					// The success toast here uses TOAST_PRESS, unlike TOAST_COMPLETE on the basic
					// tab.
					if (contribution.write("RO", address,	value))
					{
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
				// Writes two values, 0 and then 1, starting at address 0, and shows TOAST_EEPROM
				// only when write returns true.
				if (contribution.write("RO", 0, new ArrayList<Integer>(Arrays.asList(0, 1))))
				{
					contribution.toastMessage("Message", helper.getText("TOAST_EEPROM"), 0);
				}				
			}
			
		});
		
		JLabel writeInfoLb = new JLabel(helper.getText("WRITE_INFO"));
		writeInfoLb.setFont(new Font("Dejavu", Font.ITALIC, 11));
		writeInfoLb.setForeground(Color.DARK_GRAY);
		
		// Builds the row: apply button, write button, explanatory label, and glue to keep them
		// left-aligned.
		return createHorizontalBox(new Component[]
				{ 
					applyBt,
					Box.createHorizontalStrut(10),
					writeBt,
					Box.createHorizontalStrut(10),
					writeInfoLb,
					Box.createHorizontalGlue()
				});
	}
	
	
	private JPanel createBasicTabbedPanel() {
		
		JPanel basicTabbedPanel = new JPanel(new BorderLayout());
		basicTabbedPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		JLabel initialLb1 = new JLabel(helper.getText("INSTALL_INITIAL_POSE_RECIPE_NUMBER"));
		JLabel initialLb2 = new JLabel(helper.getText("INSTALL_INITIAL_GAIN_RECIPE_NUMBER"));
		JLabel initialLb3 = new JLabel(helper.getText("INSTALL_INITIAL_GRASP_RECIPE_NUMBER"));

		setSize(initialLb1, 240, 40);
		setSize(initialLb2, 240, 40);
		setSize(initialLb3, 240, 40);
		
		// The recipe rows are anchored NORTH with systemBt at the right end of the second row; the
		// apply and write row is anchored SOUTH.
		Box box = createVerticalBox(new Component[] {
				createHorizontalBox(new Component[] { 
					initialLb1,
					recipeTf1,
					Box.createHorizontalGlue()
				}),
				Box.createVerticalStrut(10),
				createHorizontalBox(new Component[]
				{ 
					initialLb2,
					recipeTf2,
					Box.createHorizontalGlue(),
					systemBt,
				}),
		});
		
		basicTabbedPanel.add(box, BorderLayout.NORTH);

		box = createVerticalBox(new Component[] {
				Box.createVerticalStrut(10),
				createBasicWriteBox()
		});
		basicTabbedPanel.add(box, BorderLayout.SOUTH);
		
		return basicTabbedPanel;
	}
		
	
	private JPanel createAdvancedTabbedPanel() {
		
		JPanel advancedTabbedPanel = new JPanel(new BorderLayout());
		advancedTabbedPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		Font f1 = new Font("Dejavu", Font.BOLD, 11);
		JLabel titleLb = new JLabel(helper.getText("SETTINGS"));
		titleLb.setFont(f1);
		
		// Lays out the title line, the selector row (item, joint, value field, hidden baud rate
		// buttons) and the help line that setData fills.
		Box box = createVerticalBox(new Component[] {
				createHorizontalBox(new Component[] {
						titleLb,
						Box.createHorizontalGlue(),
				}),
				Box.createVerticalStrut(4),
				createHorizontalBox(new Component[] {
						comboBox1,
						Box.createHorizontalStrut(10),
						comboBox2,		
						Box.createHorizontalStrut(10),
						advancedTf,
						baudrateBox,
						Box.createHorizontalGlue()
				}),
				Box.createVerticalStrut(4),
				createHorizontalBox(new Component[] {
						advancedInfoLb,
						Box.createHorizontalGlue()
				}),
		});
		advancedTabbedPanel.add(box, BorderLayout.NORTH);
		
		box = createVerticalBox(new Component[] {
				Box.createVerticalStrut(10),
				createBasicWriteBox()
		});
		advancedTabbedPanel.add(box, BorderLayout.SOUTH);
		
		return advancedTabbedPanel;
	}
	
	
		
	private JPanel createEtcTabbedPanel() {
		
		// The grid has 4 rows by 2 columns with 10 px gaps and fills row by row, so productLb and
		// firmwareLb land in the left column of the first two rows while struts fill the other
		// cells.
		JPanel etcTabbedPanel = new JPanel(new GridLayout(4, 2, 10, 10));
		etcTabbedPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		productLb = new JLabel();
		firmwareLb = new JLabel();
		
		
		etcTabbedPanel.add(productLb);
		etcTabbedPanel.add(Box.createHorizontalStrut(10));
		etcTabbedPanel.add(firmwareLb);
		etcTabbedPanel.add(Box.createHorizontalStrut(10));
		etcTabbedPanel.add(Box.createHorizontalStrut(10));
		etcTabbedPanel.add(Box.createHorizontalStrut(10));
		etcTabbedPanel.add(Box.createHorizontalStrut(10));
		etcTabbedPanel.add(Box.createHorizontalStrut(10));
		
		return etcTabbedPanel;
	}
	
	
	/**
	 * Refreshes the fields when the tab changes. setVisible attaches it only while the settings
	 * view is shown.
	 */
	private ChangeListener listener = new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
            setData();
        }
    };
	
	public void setVisible(int connectState)
	{
		// A value of -1 shows the setup area, hides the settings and stops the tab-change refresh.
		// Any other value shows the settings and attaches the refresh listener.
		if (connectState == -1)
		{
			itemBox1.setVisible(true);
			itemBox2.setVisible(false);
			tabbedPane.removeChangeListener(listener);
		}
		else
		{
			itemBox1.setVisible(false);
			itemBox2.setVisible(true);
			tabbedPane.addChangeListener(listener);
		}
		
	}
	
	public void setData()
	{
		// Fills only the selected tab's fields from the contribution's register arrays; the system
		// button label is refreshed whatever tab is shown.
		int tabIndex = tabbedPane.getSelectedIndex();
		
		systemBt.setText(contribution.onSystemControl ? "SYSTEM OFF" : "SYSTEM ON");
		
		if (tabIndex == 2)
		{
			// The product ID is shown as upper-case hex through the localized format string.
			productLb.setText(String.format(helper.getText("ProductId"), Integer.toHexString(contribution.inputRegisters[0]).toUpperCase()));
			
			String t = Integer.toHexString(contribution.inputRegisters[1]).toUpperCase();
			// Pads to at least three hex digits with leading zeros so that the last two always
			// form the minor part. For example, 0x105 gives "105", which is major 1 and minor 5,
			// and 0x7 gives "007", which is major 0 and minor 7.
			t = String.format("%3s", t).replace(' ', '0');
			
			String major = (t.length()>2) ? t.substring(0, t.length()-2) : "0";
			String minor = t.substring(t.length()-2);
			
			int ma = Integer.parseInt(major, 16);
			int mi = Integer.parseInt(minor, 16);

			firmwareLb.setText(
					String.format(
							helper.getText("FirmwareVersion"), ma, mi));
			// Returns early because the etc tab has no other fields.
			return;
		}
		else if (tabIndex == 0)
		{
			// Reads back the three addresses that the apply handler writes starting at 385.
			recipeTf1.setText(Integer.toString(contribution.holdingRegisters[385]));
			recipeTf2.setText(Integer.toString(contribution.holdingRegisters[386]));
			recipeTf3.setText(Integer.toString(contribution.holdingRegisters[387]));
		}
		else
		{
			int comboBoxIndex1 = comboBox1.getSelectedIndex();
			int comboBoxIndex2 = comboBox2.getSelectedIndex();
			
			// The joint selector only matters for the per-joint items 0 and 1.
			comboBox2.setEnabled((comboBoxIndex1 == 0 || comboBoxIndex1 == 1));
			advancedInfoLb.setText(itemInfo[comboBoxIndex1]);
			
			switch (comboBoxIndex1)
			{
			case 0: // offset
				// Uses the same address as the apply handler: 319 plus the joint index.
				int number = contribution.holdingRegisters[319 + comboBoxIndex2];
				
				// 2's Complement
				if (number < 0)
				{
					// Turns a raw 16-bit value into a signed one: 65413 − 65536 = −123, shown as
					// "-12.3". Values from 0 to 32767 pass unchanged.
					number += 0x10000; 
				}
				else if (number > 32767)
				{
					number -= 0x10000; 
				}
				// Locale.US forces a dot as the decimal separator, so the text parses back with
				// Double.parseDouble in the keyboard helper and the apply handler.
				advancedTf.setText(String.format(Locale.US, "%.1f", number*0.1));
				break;
			case 1: // in-pose
				// Scales by 0.1, so a raw 25 shows as "2.5".
				advancedTf.setText(String.format(Locale.US, "%.1f", contribution.holdingRegisters[339 + comboBoxIndex2]*0.1));
				break;
			case 2: // moving in-pose
				advancedTf.setText(String.format(Locale.US, "%.1f", contribution.holdingRegisters[369]*0.1));
				break;
			case 3: // slave-ID
				advancedTf.setText(String.format("%d", contribution.holdingRegisters[371]));
				break;
			case 4: // IP-Address
				// Rebuilds the dotted form from the four consecutive registers 372 to 375.
				advancedTf.setText(String.format("%d.%d.%d.%d",
						contribution.holdingRegisters[372],
						contribution.holdingRegisters[373],
						contribution.holdingRegisters[374],
						contribution.holdingRegisters[375]));
				break;
			case 5: // Subnet-Mask
				advancedTf.setText(String.format("%d.%d.%d.%d",
						contribution.holdingRegisters[376],
						contribution.holdingRegisters[377],
						contribution.holdingRegisters[378],
						contribution.holdingRegisters[379]));
				break;
			case 6: // Gateway
				advancedTf.setText(String.format("%d.%d.%d.%d",
					contribution.holdingRegisters[380],
					contribution.holdingRegisters[381],
					contribution.holdingRegisters[382],
					contribution.holdingRegisters[383]));
				break;
			case 7: // Port
				advancedTf.setText(String.format("%d", contribution.holdingRegisters[384]));
				break;
			case 8: // LPF coefficient
				advancedTf.setText(String.format("%d", contribution.holdingRegisters[388]));
				break;
			}			
		}
		
	}
	
	public void setDaemonState(DaemonContribution.State state)
	{
		// Stays empty for states other than the three handled, which clears the label and leaves
		// the icon and retry button as they were.
		String message = "";
		switch(state)
		{
			case RUNNING: 
				daemonIv.setIcon(acceptIcon);
				daemonBt.setVisible(false);
				message = helper.getText("DaemonRunning");
				break;
			case STOPPED:
				daemonIv.setIcon(warningIcon);
				daemonBt.setVisible(true);
				message = helper.getText("DaemonStopped");
				break;
			case ERROR:
				daemonIv.setIcon(warningIcon);
				daemonBt.setVisible(true);
				message = helper.getText("DaemonError");
				break;
			default:
				break;
		}
		
		daemonLb.setText(message);
	}
	
	private void showKeyboardNumberInput(final JTextField input, final int min, final int max, String key)
	{
		// The field text must already parse as an integer, since it seeds the keyboard. The value
		// entered goes to the contribution's callback with the given key.
		final KeyboardNumberInput<Integer> keyboard = contribution.getKeyboardIntegerInput(min, max);
		keyboard.setInitialValue(Integer.parseInt(input.getText()));
		keyboard.show(input, contribution.getCallbackForIntegerWithKey(input, key));
	}

	private void showKeyboardStringInput(final JTextField input, String key)
	{
		final KeyboardTextInput keyboard = contribution.getKeyboardStringInput();
		
		// Accepts any text as the initial value, with no parsing.
		keyboard.setInitialValue(input.getText());
		keyboard.show(input, contribution.getCallbackForString(input, key));
	}

	private void showKeyboardNumberDouble(final JTextField input, final double min, final double max, String key)
	{
		final KeyboardNumberInput<Double> keyboard = contribution.getKeyboardDoubleInput(min, max);
		
		// The text must parse as a double; setData writes decimal items with a dot separator so
		// this parse works.
		keyboard.setInitialValue(Double.parseDouble(input.getText()));
		keyboard.show(input, contribution.getCallbackForDoubleWithKey(input, key));
	}	

	private void showKeyboardIPAddress(final JTextField input, String key)
	{
		// Seeds the keyboard with the raw field text, without parsing, and passes the key on to
		// the contribution's IP address callback.
		final KeyboardTextInput keyboard = contribution.getKeyboardIPAddressInput();
		keyboard.setInitialValue(input.getText());
		keyboard.show(input, contribution.getCallbackForIPAddress(input, key));
	}
	
}
