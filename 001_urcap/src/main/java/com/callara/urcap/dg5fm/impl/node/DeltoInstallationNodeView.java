/*
 * Builds and drives the Swing screen of an installation node for a Modbus device: a connect view
 * for choosing RS485 or TCP settings and showing daemon status, and a settings view with three
 * tabs that read and write device registers. buildUI must run first, because it stores the
 * contribution and creates every component that the listeners and the public methods touch. Values
 * flow in from the contribution's holdingRegisters and inputRegisters through setData, edits go
 * through on-screen keyboards whose callbacks come from the contribution, and the Apply, Write and
 * system buttons send values back with contribution.write("RO", address, values). setVisible
 * switches between the two views, and setDaemonState updates the status row.
 */
package com.callara.urcap.dg5fm.impl.node;

import com.callara.urcap.dg5fm.impl.LocalizationHelper;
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

public class DeltoInstallationNodeView implements SwingInstallationNodeView<DeltoInstallationNodeContribution>
{
	/**
	 * Container of the connect view; setVisible shows it when passed -1 and hides it otherwise.
	 */
	private Box itemBox1;
	/**
	 * Container of the settings view (disconnect row plus tabs); setVisible keeps it in the
	 * opposite state to itemBox1.
	 */
	private Box itemBox2;

	private JRadioButton rtuRb;
	private JRadioButton tcpRb;

	/**
	 * Daemon status icon, set by setDaemonState; it starts with the accept icon.
	 */
	private JLabel daemonIv;
	private JLabel daemonLb;
	/**
	 * Restart button; hidden until setDaemonState reports a stopped or error daemon.
	 */
	private JButton daemonBt;

	private Box rtuBox;
	private JTextField serialPortTf;
	private JTextField rtuSlaveIdTf;
	/**
	 * Holds the same slave id as rtuSlaveIdTf, because both are filled from
	 * contribution.getSlaveId().
	 */
	private JTextField tcpSlaveIdTf;
	/**
	 * Index is the contribution's 1-based baud code minus one, so code 1 selects "9,600" and code
	 * 4 selects "1M".
	 */
	private JComboBox baudrateComboBox;

	private Box tcpBox;
	private JTextField ipTf;
	private JTextField portTf;

	private JTabbedPane tabbedPane;

	private JTextField startTf;

	private JTextField recipeTf1;
	private JTextField recipeTf2;
	private JTextField recipeTf3;
	private JButton systemBt;

	/**
	 * Selects which setting the Advanced tab shows; its index picks the case in setData, in the
	 * Apply handler and in advancedTf's keyboard switch.
	 */
	private JComboBox comboBox1;
	/**
	 * Selects a joint; its index is added to the base register for comboBox1 items 0 and 1.
	 */
	private JComboBox comboBox2;
	/**
	 * Shows and edits the value of the setting chosen in comboBox1 and comboBox2.
	 */
	private JTextField advancedTf;
	private Box baudrateBox;
	private JRadioButton baudrateRb1;
	private JRadioButton	baudrateRb2;
	private JRadioButton	baudrateRb3;
	private JRadioButton	baudrateRb4;
	private JLabel advancedInfoLb;

	private JLabel productLb;
	private JLabel firmwareLb;

	private ImageIcon warningIcon;
	private ImageIcon acceptIcon;

	private DeltoInstallationNodeContribution contribution;
	private LocalizationHelper helper;

	/**
	 * The order of these keys fixes the comboBox1 index of each setting, and that index picks the
	 * register address and input range in three switch statements, so reordering or inserting keys
	 * changes which register each entry reads and writes.
	 */
	private String[] itemKeys = new String[] {"JOINT_OFFSET","JOINT_INPOSE","MOVING_INPOSE"
			,"SLAVE_ID","IP_ADDRESS","SUBNET_MASK","GATEWAY","PORT","LOW_PASS_FILTER"};
	/**
	 * Localized display names, filled in the constructor, at the same indexes as itemKeys.
	 */
	private String[] itemList = new String[itemKeys.length];
	/**
	 * Localized hint texts shown under the Advanced fields, looked up from each key plus "_INFO".
	 */
	private String[] itemInfo = new String[itemKeys.length];
	/**
	 * Twenty joint names; with base 319 the joint offsets span registers 319 to 338, and with base
	 * 339 the in-pose values span 339 to 358.
	 */
	private String[] jointList = new String[20];


	/**
	 * Only resolves localized texts here; components are created later in initialUI, once buildUI
	 * has a contribution.
	 */
	public DeltoInstallationNodeView(){
		helper = new LocalizationHelper(Locale.getDefault());
		for(int i = 0; i < itemKeys.length; i++) {
			itemList[i] = helper.getText(itemKeys[i]);
			itemInfo[i] = helper.getText(String.format("%s_INFO",itemKeys[i]));
		}
		for(int i = 0; i < jointList.length; i++) {
			// Joint keys are 1-based, so index 0 looks up "JOINT_1".
			jointList[i] = helper.getText(String.format("JOINT_%d",i + 1));
		}
	}

	/**
	 * Pins preferred, minimum and maximum size to one value so BoxLayout neither stretches nor
	 * shrinks the component.
	 */
	private void setSize(Component component,int width, int height){
		Dimension d = new Dimension(width,height);
		component.setPreferredSize(d);
		component.setMaximumSize(d);
		component.setMinimumSize(d);
	}

	/**
	 * Adds the components left to right in array order; glue entries absorb the spare width.
	 */
	private Box createHorizontalBox(Component[] components){
		Box box = Box.createHorizontalBox();
		for (Component c : components)
			box.add(c);
		return box;
	}

	/**
	 * A vertical BoxLayout lines children up by their alignmentX, so each JComponent child is set
	 * to left alignment; mixed alignments would shift rows against each other.
	 */
	private Box createVerticalBox(Component[] components){
		Box box = Box.createVerticalBox();
		box.setAlignmentY(Component.TOP_ALIGNMENT);
		for (Component c : components) {
			if(c instanceof JComponent)
				((JComponent)c).setAlignmentX(Component.LEFT_ALIGNMENT);
			box.add(c);
		}
		return box;
	}

	/**
	 * Every listener created here reads the contribution field, so this must run after buildUI has
	 * stored it.
	 */
	private void initialUI(){
		warningIcon = new ImageIcon(this.getClass().getResource("/icons/warning.png"));
		acceptIcon = new ImageIcon(this.getClass().getResource("/icons/accept.png"));

		rtuRb = new JRadioButton(helper.getText("ModbusRS485"));
		rtuRb.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Switching to RS485 reloads the serial port, both slave id fields and the baud
				// selection from the contribution, discarding unsaved text.
				rtuBox.setVisible(true);
				tcpBox.setVisible(false);
				serialPortTf.setText(contribution.getRS485SerialPort());
				rtuSlaveIdTf.setText(Integer.toString(contribution.getSlaveId()));
				tcpSlaveIdTf.setText(Integer.toString(contribution.getSlaveId()));
				// The contribution's baud code is 1-based; code 3 selects index 2, "115,200".
				baudrateComboBox.setSelectedIndex(contribution.getRS485Baudrate() - 1);
			}
		});

		tcpRb = new JRadioButton(helper.getText("ModbusTCP"));
		tcpRb.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				rtuBox.setVisible(false);
				tcpBox.setVisible(true);
				ipTf.setText(contribution.getTCPIP());
				portTf.setText(Integer.toString(contribution.getTCPPort()));
			}
		});

		ButtonGroup bg = new ButtonGroup();
		bg.add(rtuRb);
		bg.add(tcpRb);
		// setSelected does not fire an ActionEvent, so the RTU listener does not run here; the
		// initial field values come from createConnectItemBox instead.
		rtuRb.setSelected(true);


		daemonIv = new JLabel(acceptIcon);
		// Shows the connecting text until setDaemonState reports a state.
		daemonLb = new JLabel(helper.getText("DaemonConnecting"));

		daemonBt = new JButton();
		daemonBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Hands the restart request to the contribution; the view only changes when
				// setDaemonState is called again.
				contribution.onStartClick();
			}
		});
		daemonBt.setIcon(new ImageIcon(this.getClass().getResource("/icons/refresh24.png")));
		daemonBt.setFocusPainted(false);
		daemonBt.setVisible(false);

		recipeTf1 = new JTextField();
		recipeTf1.setHorizontalAlignment(JTextField.RIGHT);
		recipeTf1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		recipeTf1.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Pose recipe numbers are limited to 1 to 100; the gain and grasp fields below
				// allow 1 to 20.
				showKeyboardNumberInput(recipeTf1,1,100,"");
			}
		});
		setSize(recipeTf1, 80,36);


		recipeTf2 = new JTextField();
		recipeTf2.setHorizontalAlignment(JTextField.RIGHT);
		recipeTf2.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		recipeTf2.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showKeyboardNumberInput(recipeTf2,1,20,"");
			}
		});
		setSize(recipeTf2, 80,36);

		recipeTf3 = new JTextField();
		recipeTf3.setHorizontalAlignment(JTextField.RIGHT);
		recipeTf3.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		recipeTf3.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showKeyboardNumberInput(recipeTf3,1,20,"");
			}
		});
		setSize(recipeTf3, 80,36);

		systemBt = new JButton();
		systemBt.setFocusPainted(false);
		systemBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Writes 1 to address 0 when onSystemControl is false and 0 when it is true, so
				// the button flips the current state; setData sets the button text from the same
				// flag.
				if(contribution.write("RO",0,new ArrayList<Integer>(Arrays.asList(contribution.onSystemControl ? 0 : 1)))) {
					contribution.toastMessage("Message",helper.getText("TOAST_COMPLETE"),0);
				}
			}
		});
		setSize(systemBt, 160,40);

		comboBox1 = new JComboBox(itemList);
		comboBox2 = new JComboBox(jointList);
		setSize(comboBox1, 240,36);
		setSize(comboBox2, 120,36);

		comboBox1.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// A combo box selection change also fires a DESELECTED event for the old item;
				// checking SELECTED makes setData run once per change.
				if(e.getStateChange() == ItemEvent.SELECTED){
					setData();
				}
			}
		});
		comboBox2.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() == ItemEvent.SELECTED){
					setData();
				}
			}
		});

		advancedTf = new JTextField();
		advancedTf.setHorizontalAlignment(JTextField.RIGHT);
		advancedTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		setSize(advancedTf, 200,36);
		advancedTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Input limits per comboBox1 index: angles in degrees for items 0 to 2, whole
				// numbers for the slave id (1 to 255), port (1 to 65535) and filter (0 to 99), and
				// dotted addresses for items 4 to 6.
				switch(comboBox1.getSelectedIndex())
				{
					case 0:
						showKeyboardNumberDouble(advancedTf,-180,180,"");
						break;
					case 1:
						showKeyboardNumberDouble(advancedTf,0,180,"");
						break;
					case 2:
						showKeyboardNumberDouble(advancedTf,0,180,"");
						break;
					case 3:
						showKeyboardNumberInput(advancedTf,1,255,"");
						break;
					case 4:
						showKeyboardIPAddress(advancedTf,"");
						break;
					case 5:
						showKeyboardIPAddress(advancedTf,"");
						break;
					case 6:
						showKeyboardIPAddress(advancedTf,"");
						break;
					case 7:
						showKeyboardNumberInput(advancedTf,1,65535,"");
						break;
					case 8:
						showKeyboardNumberInput(advancedTf,0,99,"");
						break;
				}
			}
		});

		ButtonGroup bg2 = new ButtonGroup();
		baudrateRb1 = new JRadioButton("9,600");
		baudrateRb2 = new JRadioButton("57,600");
		baudrateRb3 = new JRadioButton("115,200");
		baudrateRb4 = new JRadioButton("1M");
		bg2.add(baudrateRb1);
		bg2.add(baudrateRb2);
		bg2.add(baudrateRb3);
		bg2.add(baudrateRb4);

		baudrateBox = createHorizontalBox(new Component[]{baudrateRb1,baudrateRb2,baudrateRb3,baudrateRb4});
		// Starts hidden; nothing in this class makes it visible.
		baudrateBox.setVisible(false);

		advancedInfoLb = new JLabel();
		advancedInfoLb.setFont(new Font("Dejavu", Font.ITALIC, 12));
		advancedInfoLb.setForeground(Color.DARK_GRAY);
	}

	/**
	 * Sets the contribution before initialUI, which builds the components whose listeners use it,
	 * and then builds the panels that place those components.
	 */
	@Override
	public void buildUI(JPanel panel, final DeltoInstallationNodeContribution contribution)
	{

		panel.setLayout(new BorderLayout());
		this.contribution = contribution;

		initialUI();
		JLabel infoLb1 = new JLabel(helper.getText("InstallationWarningDG5F"));
		panel.add(infoLb1,BorderLayout.NORTH);
		// The connect panel holds both views; only one of itemBox1 and itemBox2 is visible at a
		// time.
		panel.add(createConnectPanel(),BorderLayout.WEST);

		Box imgBox = Box.createVerticalBox();
		JLabel switchImg = new JLabel(new ImageIcon(this.getClass().getResource("/icons/dg5f_switch.jpg")));
		switchImg.setHorizontalAlignment(JLabel.CENTER);
		setSize(switchImg,1080,240);
		imgBox.add(switchImg);
		imgBox.add(Box.createVerticalStrut(10));

		panel.add(imgBox,BorderLayout.SOUTH);
	}

	private JPanel createConnectPanel(){
		JPanel panel = new JPanel(new BorderLayout());
		Font f1 = new Font("Dejavu", Font.PLAIN, 18);

		Box verticalBox = Box.createVerticalBox();
		verticalBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		verticalBox.add(Box.createVerticalStrut(10));

		JLabel descLb1 = new JLabel(helper.getText("InstallationFirst"));
		JLabel descLb2 = new JLabel(helper.getText("InstallationSecond"));
		descLb1.setFont(f1);
		descLb2.setFont(f1);

		// Connect view, top to bottom: two instruction lines, daemon status row, mode selector,
		// then the RS485 or TCP fields next to the connect button.
		itemBox1 = createVerticalBox(new Component[]{
			createHorizontalBox(new Component[]{descLb1,Box.createHorizontalGlue()}),Box.createVerticalStrut(10),
			createHorizontalBox(new Component[]{descLb2,Box.createHorizontalGlue()}),Box.createVerticalStrut(10),
			createDaemonPanel(),
			createSelectModePanel(),
			createHorizontalBox(new Component[]{createConnectItemBox(),Box.createHorizontalGlue()})});

		verticalBox.add(itemBox1);

		// Settings view, hidden at start: disconnect row above the tabs.
		itemBox2 = Box.createVerticalBox();
		itemBox2.setVisible(false);
		itemBox2.setAlignmentX(Component.LEFT_ALIGNMENT);
		itemBox2.add(createResetPanel());
		itemBox2.add(Box.createVerticalStrut(10));

		// Tab order matters: setData and the Apply handler treat index 0 as Basic, 2 as etc and
		// any other index as Advanced.
		tabbedPane = new JTabbedPane();
		setSize(tabbedPane,1060, 240);
		tabbedPane.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		tabbedPane.add(helper.getText("Basic"),createBasicTabbedPanel());
		tabbedPane.add(helper.getText("Advanced"),createAdvancedTabbedPanel());
		tabbedPane.add(helper.getText("etc"),createEtcTabbedPanel());
		itemBox2.add(tabbedPane);
		itemBox2.add(Box.createVerticalStrut(40));

		verticalBox.add(itemBox2);

		panel.add(verticalBox,BorderLayout.NORTH);
		return panel;
	}

	private JPanel createDaemonPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(createHorizontalBox(new Component[]{
			Box.createHorizontalStrut(20),daemonIv,
			Box.createHorizontalStrut(10),daemonLb,
			Box.createHorizontalStrut(10),daemonBt,
			Box.createHorizontalGlue()}),BorderLayout.NORTH);
		return panel;
	}

	private JPanel createSelectModePanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(createHorizontalBox(new Component[]{
				new JLabel(helper.getText("ConnectMode")),rtuRb,Box.createHorizontalStrut(10),tcpRb,Box.createHorizontalGlue()}),BorderLayout.NORTH);
		panel.setBorder(new EmptyBorder(10, 20, 10, 10));
		return panel;
	}

	private Component createConnectItemBox(){
		JPanel panel = new JPanel(new BorderLayout());

		Box box = Box.createHorizontalBox();
		box.setAlignmentX(Component.LEFT_ALIGNMENT);
		box.add(Box.createHorizontalStrut(40));

		Box serialPortBox = Box.createHorizontalBox();
		serialPortBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		serialPortBox.setAlignmentY(Component.TOP_ALIGNMENT);
		JLabel serialLb = new JLabel(helper.getText("SerialPort"));
		serialLb.setPreferredSize(new Dimension(108,36));
		serialLb.setMinimumSize(new Dimension(108,36));
		serialLb.setMaximumSize(new Dimension(108,36));

		// Field values are read from the contribution once at build time; later changes come in
		// only through the RTU radio listener or the keyboard callbacks.
		serialPortTf = new JTextField(contribution.getRS485SerialPort());
		serialPortTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// The key passed here is handed to the contribution's callback factory together
				// with the field.
				showKeyboardStringInput(serialPortTf,"rs485_serial_port_key");
			}
		});
		serialPortTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		serialPortTf.setPreferredSize(new Dimension(180,30));
		serialPortTf.setMinimumSize(new Dimension(180,30));
		serialPortTf.setMaximumSize(new Dimension(180,30));

		serialPortBox.add(serialLb);
		serialPortBox.add(serialPortTf);

		Box rtuSlaveIdBox = Box.createHorizontalBox();
		rtuSlaveIdBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		rtuSlaveIdBox.setAlignmentY(Component.TOP_ALIGNMENT);
		JLabel rtuSlaveLb = new JLabel(helper.getText("SlaveId"));
		rtuSlaveLb.setPreferredSize(new Dimension(108,36));
		rtuSlaveLb.setMinimumSize(new Dimension(108,36));
		rtuSlaveLb.setMaximumSize(new Dimension(108,36));

		rtuSlaveIdTf = new JTextField(Integer.toString(contribution.getSlaveId()));
		rtuSlaveIdTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showKeyboardNumberInput(rtuSlaveIdTf,1,255,"slave_id_key");
			}
		});
		rtuSlaveIdTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		rtuSlaveIdTf.setPreferredSize(new Dimension(180,30));
		rtuSlaveIdTf.setMinimumSize(new Dimension(180,30));
		rtuSlaveIdTf.setMaximumSize(new Dimension(180,30));

		rtuSlaveIdBox.add(rtuSlaveLb);
		rtuSlaveIdBox.add(rtuSlaveIdTf);

		Box baudrateHorizontalBox = Box.createHorizontalBox();
		baudrateHorizontalBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		baudrateHorizontalBox.setAlignmentY(Component.TOP_ALIGNMENT);
		JLabel baudrateLb = new JLabel(helper.getText("Baudrate"));
		baudrateLb.setPreferredSize(new Dimension(108,36));
		baudrateLb.setMinimumSize(new Dimension(108,36));
		baudrateLb.setMaximumSize(new Dimension(108,36));

		String[] list = {"9,600","57,600","115,200","1M"};
		baudrateComboBox = new JComboBox(list);
		// Sets the initial selection before the listener is added, so loading the stored code does
		// not write it back.
		baudrateComboBox.setSelectedIndex(contribution.getRS485Baudrate() - 1);
		baudrateComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() == ItemEvent.SELECTED){
					// Converts back to the 1-based code; index 1 ("57,600") stores 2.
					int val = baudrateComboBox.getSelectedIndex() + 1;
					contribution.setRS485Baudrate(val);
				}
			}
		});
		baudrateComboBox.setPreferredSize(new Dimension(180,30));
		baudrateComboBox.setMinimumSize(new Dimension(180,30));
		baudrateComboBox.setMaximumSize(new Dimension(180,30));
		baudrateHorizontalBox.add(baudrateLb);

		// The baud row shows this fixed label next to baudrateLb; baudrateComboBox is not added to
		// this row.
		JLabel baudrateLb2 = new JLabel("115,200 (only)");
		baudrateLb2.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		baudrateLb2.setForeground(Color.GRAY);
		baudrateLb2.setPreferredSize(new Dimension(180,30));
		baudrateLb2.setMinimumSize(new Dimension(180,30));
		baudrateLb2.setMaximumSize(new Dimension(180,30));
		baudrateHorizontalBox.add(baudrateLb2);

		rtuBox = Box.createVerticalBox();
		rtuBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		rtuBox.setAlignmentY(Component.CENTER_ALIGNMENT);

		rtuBox.add(serialPortBox);
		rtuBox.add(Box.createVerticalStrut(10));
		rtuBox.add(baudrateHorizontalBox);
		rtuBox.add(Box.createVerticalStrut(10));
		rtuBox.add(rtuSlaveIdBox);

		box.add(rtuBox);

		Box ipBox = Box.createHorizontalBox();
		ipBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		ipBox.setAlignmentY(Component.TOP_ALIGNMENT);
		JLabel ipLb = new JLabel(helper.getText("IP_Address"));
		ipLb.setPreferredSize(new Dimension(108,36));
		ipLb.setMinimumSize(new Dimension(108,36));
		ipLb.setMaximumSize(new Dimension(108,36));

		// Created empty; it gets its text when the TCP radio button is clicked.
		ipTf = new JTextField();
		ipTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		ipTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showKeyboardIPAddress(ipTf,"tcp_ip_key");
			}
		});
		ipTf.setPreferredSize(new Dimension(180,30));
		ipTf.setMinimumSize(new Dimension(180,30));
		ipTf.setMaximumSize(new Dimension(180,30));

		ipBox.add(ipLb);
		ipBox.add(ipTf);

		Box portBox = Box.createHorizontalBox();
		portBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		portBox.setAlignmentY(Component.TOP_ALIGNMENT);
		JLabel portLb = new JLabel(helper.getText("Port"));
		portLb.setPreferredSize(new Dimension(108,36));
		portLb.setMinimumSize(new Dimension(108,36));
		portLb.setMaximumSize(new Dimension(108,36));

		// Created empty as well; the TCP listener fills it with the stored port.
		portTf = new JTextField();
		portTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		portTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showKeyboardNumberInput(portTf,1,65535,"tcp_port_key");
			}
		});
		portTf.setPreferredSize(new Dimension(180,30));
		portTf.setMinimumSize(new Dimension(180,30));
		portTf.setMaximumSize(new Dimension(180,30));

		portBox.add(portLb);
		portBox.add(portTf);

		Box tcpSlaveIdBox = Box.createHorizontalBox();
		tcpSlaveIdBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		tcpSlaveIdBox.setAlignmentY(Component.TOP_ALIGNMENT);
		JLabel tcpSlaveLb = new JLabel(helper.getText("SlaveId"));
		tcpSlaveLb.setPreferredSize(new Dimension(108,36));
		tcpSlaveLb.setMinimumSize(new Dimension(108,36));
		tcpSlaveLb.setMaximumSize(new Dimension(108,36));

		tcpSlaveIdTf = new JTextField(Integer.toString(contribution.getSlaveId()));
		tcpSlaveIdTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		tcpSlaveIdTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showKeyboardNumberInput(tcpSlaveIdTf,1,255,"slave_id_key");
			}
		});
		tcpSlaveIdTf.setPreferredSize(new Dimension(180,30));
		tcpSlaveIdTf.setMinimumSize(new Dimension(180,30));
		tcpSlaveIdTf.setMaximumSize(new Dimension(180,30));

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

		box.add(tcpBox);
		// Hidden at start to match the RS485 default selected in initialUI.
		tcpBox.setVisible(false);

		JButton initBt = new JButton(helper.getText("CONNECT"));
		initBt.setFocusPainted(false);

		initBt.setPreferredSize(new Dimension(240,50));
		initBt.setMinimumSize(new Dimension(240,50));
		initBt.setMaximumSize(new Dimension(240,50));
		initBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Connection mode code handed to the contribution: 0 for RS485, 1 for TCP.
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

	private JPanel createResetPanel()
	{
		JPanel panel 			= new JPanel(new BorderLayout());
		JPanel innerPanel 	= new JPanel(new BorderLayout());
		
		Font f1 = new Font("Dejavu", Font.PLAIN, 18);
		
		JLabel descLb = new JLabel(helper.getText("InstallationThird"));
		descLb.setFont(f1);
		
		JButton resetBt = new JButton(helper.getText("DISCONNECT"));
		resetBt.setFocusPainted(false);
		resetBt.setPreferredSize(new Dimension(160,40));
		resetBt.setMaximumSize(new Dimension(160,40));
		resetBt.setMinimumSize(new Dimension(160,40));

		resetBt.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Disconnect is left to the contribution; switching back to the connect view
				// happens when setVisible(-1) is called.
				contribution.onDisconnectClick();
			}
		});
		
		innerPanel.add(descLb,BorderLayout.WEST);
		// Zero-height strut fills the center so the label stays at the left edge and the button at
		// the right.
		innerPanel.add(Box.createVerticalStrut(0),BorderLayout.CENTER);
		innerPanel.add(resetBt, BorderLayout.EAST);

		panel.add(innerPanel,BorderLayout.NORTH);	

		return panel;
	}

	private JPanel createBasicTabbedPanel(){
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		JLabel initialLb1 = new JLabel(helper.getText("INSTALL_INITIAL_POSE_RECIPE_NUMBER"));
		JLabel initialLb2 = new JLabel(helper.getText("INSTALL_INITIAL_GAIN_RECIPE_NUMBER"));
		JLabel initialLb3 = new JLabel(helper.getText("INSTALL_INITIAL_GRASP_RECIPE_NUMBER"));
		setSize(initialLb1,240,40);
		setSize(initialLb2,240,40);
		setSize(initialLb3,240,40);

		panel.add(createVerticalBox(new Component[]{
			createHorizontalBox(new Component[]{initialLb1,recipeTf1,Box.createHorizontalGlue()}),Box.createVerticalStrut(10),
			createHorizontalBox(new Component[]{initialLb2,recipeTf2,Box.createHorizontalGlue(),systemBt}),Box.createVerticalStrut(10),
			createHorizontalBox(new Component[]{initialLb3,recipeTf3,Box.createHorizontalGlue()})}),BorderLayout.NORTH);

		// Places the Apply and Write row at the bottom of the Basic tab.
		panel.add(createVerticalBox(new Component[]{Box.createVerticalStrut(10),createBasicWriteBox()}),BorderLayout.SOUTH);
		return panel;
	}

	/**
	 * Called for both the Basic and Advanced tabs, and each call creates its own buttons, so each
	 * handler finds out which tab it serves from the tabbed pane's selected index.
	 */
	private Box createBasicWriteBox() {
		JButton applyBt = new JButton(helper.getText("APPLY"));
		applyBt.setFocusPainted(false);
		applyBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The etc tab has no Apply button, so any index other than 0 here means the
				// Advanced tab.
				int selectedIndex = tabbedPane.getSelectedIndex();
				if (selectedIndex == 0) {
					// parseInt throws NumberFormatException on empty or non-numeric text, so the
					// fields must already hold numbers, as they do after setData fills them.
					int n1 = Integer.parseInt(recipeTf1.getText());
					int n2 = Integer.parseInt(recipeTf2.getText());
					int n3 = Integer.parseInt(recipeTf3.getText());

					// The three recipe numbers go out as one list starting at 385, the same
					// registers 385 to 387 that setData reads back.
					if(contribution.write("RO",385,new ArrayList<Integer>(Arrays.asList(n1,n2,n3)))) {
						contribution.toastMessage("Message",helper.getText("TOAST_COMPLETE"),0);
					}
				} else
				{
					int index1 = comboBox1.getSelectedIndex();
					int index2 = comboBox2.getSelectedIndex();
					int address = -1;
					ArrayList<Integer> value = new ArrayList<Integer>();

					switch (index1) {
						case 0:
							// Example: with comboBox2 at index 4 (the fifth joint), the offset
							// goes to register 323.
							address = 319 + index2;
							// values are stored in tenths of a degree
							int n = (int)(Double.parseDouble(advancedTf.getText()) * 10);
							// Negative angles are stored as unsigned 16-bit values: -12.3 gives
							// -123, and -123 + 65536 = 65413. The cast truncates toward zero, so
							// 12.37 becomes 123.
							if(n < 0)
								n += 65536;
							else if(n > Short.MAX_VALUE)
								n -= 65536;
							value = new ArrayList<Integer>(Arrays.asList(n));
							break;
						case 1:
							// In-pose values are stored in tenths like the offsets: 5.5 degrees is
							// written as 55 at register 339 plus the joint index.
							address = 339 + index2;
							value = new ArrayList<Integer>(Arrays.asList((int)(Double.parseDouble(advancedTf.getText()) * 10)));
							break;
						case 2:
							// A single register, so comboBox2 is disabled for this item in
							// setData.
							address = 369;
							value = new ArrayList<Integer>(Arrays.asList((int)(Double.parseDouble(advancedTf.getText()) * 10)));
							break;
						case 3:
							address = 371;
							value = new ArrayList<Integer>(Arrays.asList(Integer.parseInt(advancedTf.getText())));
							break;
						case 4:
							address = 372;
							String[] tmp = advancedTf.getText().split("\\.");
							value = new ArrayList<Integer>(Arrays.asList(Integer.parseInt(tmp[0]),Integer.parseInt(tmp[1]),Integer.parseInt(tmp[2]),Integer.parseInt(tmp[3])));
							break;
						case 5:
							address = 376;
							String[] tmp2 = advancedTf.getText().split("\\.");
							value = new ArrayList<Integer>(Arrays.asList(Integer.parseInt(tmp2[0]),Integer.parseInt(tmp2[1]),Integer.parseInt(tmp2[2]),Integer.parseInt(tmp2[3])));
							break;
						case 6:
							address = 380;
							String[] tmp3 = advancedTf.getText().split("\\.");
							value = new ArrayList<Integer>(Arrays.asList(Integer.parseInt(tmp3[0]),Integer.parseInt(tmp3[1]),Integer.parseInt(tmp3[2]),Integer.parseInt(tmp3[3])));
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

					// Uses a different toast text from the Basic tab path.
					if(contribution.write("RO",address,value)) {
						contribution.toastMessage("Message",helper.getText("TOAST_PRESS"),0);
					}
				}
			}
		});

		JButton writeBt = new JButton(helper.getText("WRITE"));
		writeBt.setFocusPainted(false);
		writeBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Writes the two values 0 and 1 starting at address 0; the toast uses the EEPROM
				// text.
				if(contribution.write("RO",0,new ArrayList<Integer>(Arrays.asList(0,1)))) {
					contribution.toastMessage("Message",helper.getText("TOAST_EEPROM"),0);
				}
			}
		});

		JLabel writeInfoLb = new JLabel(helper.getText("WRITE_INFO"));
		writeInfoLb.setFont(new Font("Dejavu", Font.ITALIC, 11));
		writeInfoLb.setForeground(Color.DARK_GRAY);

		return createHorizontalBox(new Component[]{applyBt,Box.createHorizontalStrut(10),writeBt,Box.createHorizontalStrut(10),writeInfoLb,Box.createHorizontalGlue()});
	}

	private JPanel createAdvancedTabbedPanel(){
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		JLabel titleLb = new JLabel(helper.getText("SETTINGS"));
		titleLb.setFont(new Font("Dejavu", Font.BOLD, 11));
		panel.add(createVerticalBox(new Component[]{
				createHorizontalBox(new Component[]{titleLb,Box.createHorizontalGlue()}),Box.createVerticalStrut(4),
				createHorizontalBox(new Component[]{comboBox1,Box.createHorizontalStrut(10),comboBox2,Box.createHorizontalStrut(10),advancedTf,baudrateBox,Box.createHorizontalGlue()}),Box.createVerticalStrut(4),
				createHorizontalBox(new Component[]{advancedInfoLb,Box.createHorizontalGlue()})}),BorderLayout.NORTH);

		panel.add(createVerticalBox(new Component[]{Box.createVerticalStrut(10),createBasicWriteBox()}),BorderLayout.SOUTH);
		return panel;
	}

	private JPanel createEtcTabbedPanel(){
		// Four rows by two columns: product and firmware labels in the first column of the top two
		// rows, with struts filling the other six cells.
		JPanel panel = new JPanel(new GridLayout(4,2,10,10));
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// These labels are created here, so setData's etc branch works only after the tabs have
		// been built.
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
	 * Refreshes the fields for the tab that just became selected; it is attached only while the
	 * settings view is shown.
	 */
	private ChangeListener listener = new ChangeListener() {
		@Override
		public void stateChanged(ChangeEvent e) {
			setData();
		}
	};

	// -1 shows the connect view, anything else the settings view
	public void setVisible(int state) {
		// Removing the listener in the connect view stops tab changes from calling setData while
		// the settings view is hidden.
		if(state == -1) {
			itemBox1.setVisible(true);
			itemBox2.setVisible(false);
			tabbedPane.removeChangeListener(listener);
		} else {
			itemBox1.setVisible(false);
			itemBox2.setVisible(true);
			// Each call with a value other than -1 adds this listener.
			tabbedPane.addChangeListener(listener);
		}
	}

	/**
	 * Fills only the selected tab from the contribution's register arrays, so the other tabs are
	 * refreshed when they are selected.
	 */
	public void setData() {
		int selectedIndex = tabbedPane.getSelectedIndex();
		// Button text shows the action a click performs, matching the 0 or 1 the system button
		// writes.
		systemBt.setText(contribution.onSystemControl ? "SYSTEM OFF" : "SYSTEM ON");
		
		if (selectedIndex == 2) {
			// The localized text is used as a format pattern with the product id in upper-case hex
			// as its argument.
			productLb.setText(String.format(helper.getText("ProductId"), Integer.toHexString(contribution.inputRegisters[0]).toUpperCase()));

			String tmpAll = Integer.toHexString(contribution.inputRegisters[1]).toUpperCase();
			// Pads to at least three hex digits with leading zeros: 0x23 becomes "023", giving
			// version 0 and revision 0x23 = 35; 0x105 gives version 1 and revision 5.
			tmpAll = String.format("%3s", tmpAll).replace(' ', '0');

			String hex1 = tmpAll.length() > 2 ? tmpAll.substring(0, tmpAll.length() - 2) : "0";
			// The last two hex digits are the revision; everything before them is the version.
			String hex2 = tmpAll.substring(tmpAll.length() - 2);

			int version = Integer.parseInt(hex1, 16);
			int revision = Integer.parseInt(hex2, 16);

			firmwareLb.setText(String.format(helper.getText("FirmwareVersion"), version, revision));
		} else if (selectedIndex == 0) {
			recipeTf1.setText(Integer.toString(contribution.holdingRegisters[385]));
			recipeTf2.setText(Integer.toString(contribution.holdingRegisters[386]));
			recipeTf3.setText(Integer.toString(contribution.holdingRegisters[387]));
		} else {
			int index = comboBox1.getSelectedIndex();
			int index2 = comboBox2.getSelectedIndex();
			// Only the joint offset and in-pose items have one register per joint, so the joint
			// selector is enabled just for items 0 and 1.
			comboBox2.setEnabled(index == 0 || index == 1);
			advancedInfoLb.setText(itemInfo[index]);

			switch (index) {
				case 0:
					// Reverses the Apply conversion: register 65413 is above 32767, so 65413 -
					// 65536 = -123 is shown as "-12.3".
					int n = contribution.holdingRegisters[319 + index2];
					if(n < 0)
						n += 65536;
					else if(n > Short.MAX_VALUE)
						n -= 65536;
					// Locale.US keeps the dot as decimal separator, so Double.parseDouble in Apply
					// and in the keyboard can read the text back.
					advancedTf.setText(String.format(Locale.US,"%.1f",n * 0.1));
					break;
				case 1:
					advancedTf.setText(String.format(Locale.US,"%.1f",contribution.holdingRegisters[339 + index2] * 0.1));
					break;
				case 2:
					advancedTf.setText(String.format(Locale.US,"%.1f",contribution.holdingRegisters[369] * 0.1));
					break;
				case 3:
					advancedTf.setText(String.format("%d",contribution.holdingRegisters[371]));
					break;
				case 4:
					// Four consecutive registers shown as a dotted address, the same layout Apply
					// writes from split text.
					advancedTf.setText(String.format("%d.%d.%d.%d",contribution.holdingRegisters[372],contribution.holdingRegisters[373],contribution.holdingRegisters[374],contribution.holdingRegisters[375]));
					break;
				case 5:
					advancedTf.setText(String.format("%d.%d.%d.%d",contribution.holdingRegisters[376],contribution.holdingRegisters[377],contribution.holdingRegisters[378],contribution.holdingRegisters[379]));
					break;
				case 6:
					advancedTf.setText(String.format("%d.%d.%d.%d",contribution.holdingRegisters[380],contribution.holdingRegisters[381],contribution.holdingRegisters[382],contribution.holdingRegisters[383]));
					break;
				case 7:
					advancedTf.setText(String.format("%d",contribution.holdingRegisters[384]));
					break;
				case 8:
					advancedTf.setText(String.format("%d",contribution.holdingRegisters[388]));
					break;
			}
		}
	}

	/**
	 * Changes only the status icon, the restart button and the label; the daemon itself is
	 * controlled by the contribution.
	 */
	public void setDaemonState(DaemonContribution.State state)
	{
		String result = "";
		// A state not matched by a case leaves icon and button as they were and clears the label
		// text.
		switch(state)
		{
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

	/**
	 * The field must hold a parsable integer before the keyboard opens, because its current text
	 * becomes the initial value; an empty field makes parseInt throw.
	 */
	private void showKeyboardNumberInput(JTextField input,int min, int max, String key)
	{
		KeyboardNumberInput<Integer> keyboard = contribution.getKeyboardIntegerInput(min, max);
		keyboard.setInitialValue(Integer.parseInt(input.getText()));
		// The callback from the contribution receives the field and key, so the chosen value is
		// written back by the contribution rather than here.
		keyboard.show(input, contribution.getCallbackForIntegerWithKey(input,key));
	}

	private void showKeyboardStringInput(JTextField input, String key)
	{
		KeyboardTextInput keyboard = contribution.getKeyboardStringInput();
		keyboard.setInitialValue(input.getText());
		keyboard.show(input, contribution.getCallbackForString(input,key));
	}

	/**
	 * Same flow as the integer keyboard, but the field must hold text that Double.parseDouble
	 * accepts, such as the "%.1f" output of setData.
	 */
	private void showKeyboardNumberDouble(JTextField input,double min,double max,String key)
	{
		KeyboardNumberInput<Double> keyboard = contribution.getKeyboardDoubleInput(min,max);
		keyboard.setInitialValue(Double.parseDouble(input.getText()));
		keyboard.show(input, contribution.getCallbackForDoubleWithKey(input,key));
	}

	/**
	 * The current text, possibly empty, is passed unchanged as the initial value of the address
	 * keyboard.
	 */
	private void showKeyboardIPAddress(JTextField input,String key)
	{
		KeyboardTextInput keyboard = contribution.getKeyboardIPAddressInput();
		keyboard.setInitialValue(input.getText());
		keyboard.show(input, contribution.getCallbackForIPAddress(input,key));
	}
}
