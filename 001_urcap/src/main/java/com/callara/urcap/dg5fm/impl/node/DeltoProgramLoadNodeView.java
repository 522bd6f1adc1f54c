/*
 * Builds the Swing editor for a recipe-loading program node and sends every user action to the
 * contribution that `provider.get()` returns. Four radio buttons pick a recipe kind and store its
 * type code. The index field then opens a numeric keypad whose range and storage key depend on
 * that kind. Checkboxes store grasp and advanced flags as booleans. A hidden advanced panel holds
 * the blend recording controls and an EEPROM write button; `setAdvancedVisible` shows or hides it.
 * `buildUI` must call `initialUI` before any layout step, because the layout methods place the
 * components that `initialUI` creates.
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
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class DeltoProgramLoadNodeView implements SwingProgramNodeView<DeltoProgramLoadNodeContribution>{
	
	public boolean isOn = false;
	
	/**
	 * Loaded from the classpath when the view is constructed; both warning rows in the south panel
	 * show this same icon.
	 */
	final ImageIcon icon_warning = new ImageIcon(getClass().getResource("/icons/warning.png"));
	
	/**
	 * `rb1` to `rb4` map, in order, to type codes 0 to 3 and to keys `KEY_INTEGER_LOAD_0` to
	 * `KEY_INTEGER_LOAD_3`; they are created in `initialUI`.
	 */
	public JRadioButton rb1, rb2, rb3, rb4;
	public JCheckBox graspCb;

	/**
	 * The keypad for this field always has a non-empty key, so accepted values go to the
	 * contribution and this class never writes the field's text itself.
	 */
	public JTextField indexTf;
	/**
	 * Placed in the same row as `graspCb`, right after it.
	 */
	public JLabel      blendInfoLb;
    
    // save blend gui
    public JLabel blendLb;
    /**
     * Defaults are 1, 1 and 100, and ADD parses them. Their keypads use an empty key, so accepted
     * values are written straight into the field text.
     */
    public JTextField poseTf, gainTf, waitTf;
	public JButton addBt;
	
	/**
	 * Starts empty, accepts 1 to 10 from its keypad, and is handed to `onSaveClick` as a component
	 * rather than as a parsed number.
	 */
	public JTextField saveTf;
	public JButton saveBt;

    // advanced gui
	private JPanel advancedPanel;
	/**
	 * Its listener only stores the flag; showing `advancedPanel` happens only in
	 * `setAdvancedVisible`.
	 */
	private JCheckBox advancedCb;
	
	/**
	 * Both start hidden, and this class never makes them visible.
	 */
	public Box warningBox;
	public Box warningBox2;

	private LocalizationHelper helper;
	
	/////////////////////// 실행이 ProgramNode 실행이 되면, 맨 먼저 실행이됨!!!
	public DeltoProgramLoadNodeView() {
		// The locale is read once here, so every localized label keeps the language that was the
		// default when the view was created.
		helper = new LocalizationHelper(Locale.getDefault());
	}
	
	public int itemCount = 0;

	// 좌우로 정렬하는 함수
	private Box createHorizontalBox(Component [] component) {
		// Adds children in array order with no alignment changes; spacing comes only from the
		// struts and glue the caller includes.
		Box horizontalBox = Box.createHorizontalBox();
		for(Component com: component) {
			horizontalBox.add(com);
		}
		return horizontalBox;
	}
	
	// 상하로 정렬하는 함수
	private Box createVerticalBox(Component [] component) {
		Box verticalBox = Box.createVerticalBox();
		verticalBox.setAlignmentY(Component.TOP_ALIGNMENT);
		for(Component com: component) {
			// A Y-axis `Box` lines children up by their X alignment, so forcing LEFT on each one
			// keeps all rows flush left instead of mixing centred and left edges.
			if(com instanceof JComponent) {
				((JComponent) com).setAlignmentX(Component.LEFT_ALIGNMENT);
			}
			verticalBox.add(com);
		}
		return verticalBox;
	}
    
    // 첫번째 카테고리 blend
    private JPanel createCenterPanel(final ContributionProvider<DeltoProgramLoadNodeContribution> provider) {
    	// jpanel 아래에 만들기
    	JPanel jpanel = new JPanel(new BorderLayout());
    	// Gives a 5-pixel margin around the grey-bordered area.
    	jpanel.setBorder(new EmptyBorder(5, 5, 5, 5));
    	
    	// Blend 영역
    	JPanel panel = new JPanel(new BorderLayout());
    	panel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
    	jpanel.add(panel, BorderLayout.CENTER);
    	
    	// A left-aligned flow with 10-pixel gaps holds the save box and the EEPROM box, and wraps
    	// the second one to a new row when both don't fit the width.
    	JPanel flowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
    	panel.add(flowPanel, BorderLayout.CENTER);
    	
    	// ---------------------------
    	// 1. save blend
    	// ---------------------------
    	
    	// save blend
    	JLabel saveLb = new JLabel(helper.getText("SAVE_BLEND"));
    	saveLb.setFont(new Font("Dejavu", Font.BOLD, 12));
    	
    	// save blend info
    	JLabel saveInfoLb = new JLabel(String.format(helper.getText("SAVE_RECIPE_INFO"),"<br>"));
    	saveInfoLb.setFont(new Font("Dejavu", Font.ITALIC, 10));
    	saveInfoLb.setForeground(Color.RED);
    	
    	
    	addBt = new JButton("ADD");
    	addBt.setFocusPainted(false);
    	addBt.setFont(new Font("Dejavu", Font.BOLD, 11));
    	setSize(addBt, 135, 30);
    	addBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// The three fields are parsed in order. If any holds non-numeric or empty text,
				// `parseInt` throws and `onAddClick` is not called; with the defaults it receives
				// (1, 1, 100).
				int poseNum = Integer.parseInt(poseTf.getText());
				int gainNum = Integer.parseInt(gainTf.getText());
				int waitNum = Integer.parseInt(waitTf.getText());
				provider.get().onAddClick(poseNum, gainNum, waitNum);
			}
		});
    	
    	JButton clearBt = new JButton("CLEAR");
    	clearBt.setFocusPainted(false);
    	clearBt.setFont(new Font("Dejavu", Font.BOLD, 11));
    	setSize(clearBt, 135, 30);
    	clearBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				provider.get().onClearClick();
			}
		});
    	
    	// Initial values for the blend inputs; `saveTf` has none, so its keypad opens without an
    	// initial value.
    	poseTf = new JTextField("1");
    	gainTf = new JTextField("1");
    	waitTf = new JTextField("100");
    	saveTf = new JTextField();
    	
    	setSize(poseTf, 60, 30);
    	setSize(gainTf, 60, 30);
    	setSize(waitTf, 60, 30);
    	setSize(saveTf, 60, 30);
    	
    	poseTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
    	gainTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
    	waitTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
    	saveTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
    	
    	// recipe pose
    	poseTf.addMouseListener(new MouseAdapter() {
    		public void mousePressed(MouseEvent e) {
				// Each of these listeners returns early while the field is not editable. They are
				// set non-editable further down, so a press does nothing until that changes.
				if (!poseTf.isEditable()) return;
				// An empty key makes the keypad write the accepted number into `poseTf` itself;
				// the range is 1 to 100.
				showKeyboardIntegerInput(provider.get(), poseTf, 1, 100, "");
			}
		});
    	// recipe Gain
    	gainTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent event) {
				if (!gainTf.isEditable()) return;
				// Gain accepts 1 to 20.
				showKeyboardIntegerInput(provider.get(), gainTf, 1, 20, "");
			}
		});
    	// recipe Wait
    	waitTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent event) {
				if (!waitTf.isEditable()) return;
				// Wait accepts 1 to 30000.
				showKeyboardIntegerInput(provider.get(), waitTf, 1, 30000, "");
			}
		});
    	// blend index 
    	saveTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent event) {
				if (!saveTf.isEditable()) return;
				// Blend index accepts 1 to 10.
				showKeyboardIntegerInput(provider.get(), saveTf, 1, 10, "");
			}
		});
    	// save butten

    	saveBt = new JButton("SAVE");
    	saveBt.setFocusPainted(false);
    	saveBt.setFont(new Font("Dejavu", Font.BOLD, 11));
    	saveBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Passes the field itself, so the contribution reads its text when SAVE is
				// pressed.
				provider.get().onSaveClick(saveTf);
			}
		});
    	
    	// Placeholder status text for the save section.
    	blendLb = new JLabel("Press [CLEAR] to initialze");
    	
    	// Every blend input and the ADD and SAVE buttons start disabled, and this class never
    	// re-enables them; only CLEAR starts active.
    	poseTf.setEnabled(false);
    	poseTf.setEditable(false);
    	
    	gainTf.setEditable(false);
    	gainTf.setEnabled(false);
    	
    	waitTf.setEditable(false);
    	waitTf.setEnabled(false);
    	
    	addBt.setEnabled(false);
    	
    	saveTf.setEditable(false);
    	saveTf.setEnabled(false);
    	
    	saveBt.setEnabled(false);
    	
    	// Rows run top to bottom: title, status label, the pose, gain and wait inputs, the
    	// CLEAR/ADD buttons, the index with SAVE, then the red info text.
    	Component [] components = new Component[] {
    	    saveLb, Box.createVerticalStrut(2),
    	    createHorizontalBox(new Component[] { 
    	        blendLb, Box.createHorizontalGlue() 
    	    }), Box.createVerticalStrut(2),
    	    createHorizontalBox(new Component[] {
    	    	new JLabel("Blend Pose Recipe Number:"), Box.createHorizontalGlue()
    	    	, poseTf
    	    }), Box.createVerticalStrut(2),
    	    createHorizontalBox(new Component[] {
    	    	new JLabel("Blend Gain Recipe Number:"), Box.createHorizontalGlue()
    	    	, gainTf
    	    }), Box.createVerticalStrut(2),
    	    createHorizontalBox(new Component[] {
    	    	new JLabel("Blend Wait Time:"), Box.createHorizontalGlue()
    	    	, waitTf
    	    }), Box.createVerticalStrut(2),
    	    createHorizontalBox(new Component[] {
    	    	clearBt, Box.createHorizontalStrut(10), addBt
    	    }), Box.createVerticalStrut(2),
    	    createHorizontalBox(new Component[] {
    	    	new JLabel("Blend Index:"), Box.createHorizontalGlue(), saveTf
   				, Box.createHorizontalGlue(), saveBt
   	    	}), saveInfoLb,
    	};

    	Box saveBox = createVerticalBox(components);
    	flowPanel.add(saveBox);
    	
    	// ---------------------------
    	// 2. EPROM Write
    	// ---------------------------
    	
    	// Eepprom Write
    	JLabel eepromLb = new JLabel(helper.getText("EEPROM_Write"));
    	eepromLb.setFont(new Font("Dejavu", Font.BOLD, 12));
    	
    	// Eepprom Write  info
    	JLabel eepromInfoLb = new JLabel(helper.getText("EEPROM_INFO_BLEND"));
    	eepromInfoLb.setFont(new Font("Dejavu", Font.ITALIC, 10));
    	eepromInfoLb.setForeground(Color.RED);
    	
    	// The button label is localized, unlike the fixed English labels in the save section.
    	JButton eepromBt = new JButton(helper.getText("WRITE"));
    	eepromBt.setFocusPainted(false);
    	eepromBt.setFont(new Font("Dejavu", Font.BOLD, 11));
    	eepromBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				provider.get().onWriteClick();
			}
		});
    	// Fixed at 100 by 30 so the horizontal glue beside it cannot stretch it.
    	setSize(eepromBt, 100, 30);
    	
    	Component [] components2 = new Component[] {
    		eepromLb, Box.createVerticalStrut(2),
    		createHorizontalBox(new Component[] {
    			eepromBt, Box.createHorizontalGlue()
    		}), Box.createVerticalStrut(2),
    		eepromInfoLb,
    	};
    	
    	Box eepromBox = createVerticalBox(components2);
    	flowPanel.add(eepromBox);
    	
    	return jpanel;
    }
	
	private JPanel createSouthPanel(final ContributionProvider<DeltoProgramLoadNodeContribution> provider) {
		JPanel jpanel = new JPanel(new BorderLayout());
		// Pins the bottom strip to 710 by 60 under every layout query.
		jpanel.setPreferredSize(new Dimension(710, 60));
		jpanel.setMaximumSize(new Dimension(710, 60));
		jpanel.setMinimumSize(new Dimension(710, 60));
		
		JButton testBt = new JButton(helper.getText("TEST"));
		testBt.setFocusPainted(false);
		testBt.setPreferredSize(new Dimension(120, 40));
		testBt.setMaximumSize(new Dimension(120, 40));
		testBt.setMinimumSize(new Dimension(120, 40));
		testBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// TEST calls `onSetClick` on the contribution.
				provider.get().onSetClick();
			}
		});
		
		Box testBox = Box.createVerticalBox();
		testBox.add(Box.createVerticalGlue());
		testBox.add(testBt);
		testBox.add(Box.createVerticalGlue());
		jpanel.add(testBox, BorderLayout.EAST);
		
		// The warning row is an icon, a 10-pixel gap and localized text; it stays hidden until
		// shown from elsewhere.
		warningBox = Box.createHorizontalBox();
		warningBox.add(new JLabel(icon_warning));
		warningBox.add(Box.createHorizontalStrut(10));
		warningBox.add(new JLabel(helper.getText("ToolbarWarning")));
		warningBox.setVisible(false);
		
		warningBox2 = Box.createHorizontalBox();
		warningBox2.add(new JLabel(icon_warning));
		warningBox2.add(Box.createHorizontalStrut(10));
		warningBox2.add(new JLabel(helper.getText("WARNING_TEACH_MODE")));
		warningBox2.setVisible(false);
		
		// Vertical glue above and below centres the warning rows in the strip's height.
		Box infoBox = Box.createVerticalBox();
		infoBox.add(Box.createVerticalGlue());
		infoBox.add(warningBox);
		infoBox.add(warningBox2);
		infoBox.add(Box.createVerticalGlue());
		jpanel.add(infoBox, BorderLayout.CENTER);
		
		return jpanel;
	}
	
	// 프로그램 만들 떄 나타나야하는 초기 UI 만들기 (메모리 상에 화면 만들기)
	private void initialUI(final ContributionProvider<DeltoProgramLoadNodeContribution> provider) {
		// The `ButtonGroup` below allows only one selection, but none is selected at creation.
		rb1 = new JRadioButton(helper.getText("Recipe_Pose"));
		rb2 = new JRadioButton(helper.getText("Recipe_Gain"));
		rb3 = new JRadioButton(helper.getText("Recipe_Grasp"));
		rb4 = new JRadioButton(helper.getText("Recipe_Blend"));
		
		// 4개 중 하나만 선택할 수 잇는 기능을 위해 그룹화 시키기
		ButtonGroup group = new ButtonGroup();
		
		group.add(rb1);
		group.add(rb2);
		group.add(rb3);
		group.add(rb4);
		
		// pose test 버튼이 실행될 때, 동작되는 리스너 등록
		rb1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Each radio stores its type code (0 to 3) under the same key, so the last one
				// clicked wins.
				provider.get().setIntegerValue("KEY_INTEGER_TYPE", 0);
			}
		});
		
		// gain test 버튼이 실행될 때, 동작되는 리스너 등록
		rb2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				provider.get().setIntegerValue("KEY_INTEGER_TYPE", 1);
			}
		});
		
		// grasp 버튼이 실행될 때, 동작되는 리스너 등록
		rb3.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				provider.get().setIntegerValue("KEY_INTEGER_TYPE", 2);
			}
		});
		
		// blend 버튼이 실행될 때, 동작되는 리스너 등록
		rb4.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				provider.get().setIntegerValue("KEY_INTEGER_TYPE", 3);
			}
		});
		
		// 번호 넣는 입력 박스 만들기
		indexTf = new JTextField();
		indexTf.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		setSize(indexTf, 100, 32);
		
		// 마우스를 클릭하면 나오는 숫자 패드
		indexTf.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// The branch follows the selected radio. With none selected, the final else runs,
				// so a fresh view opens the 0 to 10 keypad and stores to `KEY_INTEGER_LOAD_3`.
				if (rb1.isSelected()) {
					showKeyboardIntegerInput(provider.get(), indexTf, 1, 100, "KEY_INTEGER_LOAD_0");
				} else if (rb2.isSelected()) {
					showKeyboardIntegerInput(provider.get(), indexTf, 1, 20, "KEY_INTEGER_LOAD_1");
				} else if (rb3.isSelected()) {
					showKeyboardIntegerInput(provider.get(), indexTf, 1, 20, "KEY_INTEGER_LOAD_2");
				} else {
					// Unlike the other kinds, this range starts at 0; `min` is still not negative,
					// so the positive-only keypad is used.
					showKeyboardIntegerInput(provider.get(), indexTf, 0, 10, "KEY_INTEGER_LOAD_3");
				}
			}
		});
		//////////////////////////
		// 그립 부분 만들기
		graspCb = new JCheckBox("Send Grasp Signal");
		graspCb.setFont(new Font("Dejavu", Font.PLAIN, 14));
		graspCb.setFocusPainted(false);
		graspCb.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent event) {
				// Stores true for SELECTED and false for DESELECTED, so both directions reach the
				// contribution.
				provider.get().setBooleanValue("KEY_BOOLEAN_GRASP", event.getStateChange() == ItemEvent.SELECTED);
			}
		});
		///////////////////////
		// Blend 부분 만들기
		blendInfoLb = new JLabel(helper.getText("BLEND_ZERO_INFO"));
		blendInfoLb.setFont(new Font("Dejavu", Font.PLAIN, 12));
		blendInfoLb.setForeground(Color.DARK_GRAY);
		
		// Advanced 부분
		advancedCb = new JCheckBox(helper.getText("Advanced_Setting"));
		advancedCb.setFont(new Font("Dejavu", Font.BOLD, 12));
		advancedCb.setFocusPainted(false);
		
		advancedCb.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent event) {
				// Only stores the flag; the panel's visibility is left unchanged here.
				provider.get().setBooleanValue("KEY_BOOLEAN_ADVANCED", event.getStateChange() == ItemEvent.SELECTED);
			}
		});
    }
	
	// UI가 만들어지는 곳 (매개변수는 패널과 컨트리뷰션 프로바이더)
	@Override
	public void buildUI(JPanel panel, final ContributionProvider<DeltoProgramLoadNodeContribution> provider) {
		// `BorderLayout` holds the regions: radio rows north, advanced column east, test/warning
		// strip south.
		panel.setLayout(new BorderLayout());
		// This must run before createTopPanel and the block below, which use rb1 to rb4, indexTf,
		// graspCb, blendInfoLb and advancedCb; before this call those fields are null.
		initialUI(provider);
		
		// north
		panel.add(createTopPanel(), BorderLayout.NORTH);
		
		// east
		advancedPanel = createCenterPanel(provider);
		// The advanced panel starts hidden and is fixed at 320 by 340 so the east column keeps a
		// steady width.
		advancedPanel.setVisible(false);
		setSize(advancedPanel, 320, 340);
		// Container.add returns its argument, so the strut is added to panel and then moved into
		// this box. advancedCb is also moved here from the row built in createTopPanel, because a
		// Swing component has only one parent; it ends up on this side since this runs after
		// createTopPanel.
		panel.add(createVerticalBox(new Component[] {
				createHorizontalBox(new Component[] { Box.createHorizontalGlue(), advancedCb }),
				panel.add(Box.createVerticalStrut(10)),
				advancedPanel,
				Box.createVerticalGlue()
		}), BorderLayout.EAST);
		
		// South 
		panel.add(createSouthPanel(provider), BorderLayout.SOUTH);
		
	}

	private JPanel createTopPanel() {
		JPanel jpanel = new JPanel();
		jpanel.setLayout(new BoxLayout(jpanel, BoxLayout.Y_AXIS));
		
		jpanel.add(createHorizontalBox(new Component[] {
				rb1, Box.createHorizontalStrut(10),
				rb2, Box.createHorizontalStrut(10),
				rb3, Box.createHorizontalStrut(10),
				rb4, Box.createHorizontalGlue()
		}));
		
		jpanel.add(Box.createVerticalStrut(10));
		
		jpanel.add(createHorizontalBox(new Component[] {
				new JLabel("Load Recipe Number: "), indexTf,
				Box.createHorizontalStrut(20),
				graspCb, blendInfoLb,
				Box.createHorizontalGlue()
		}));
		
		jpanel.add(Box.createVerticalStrut(10));
		// `advancedCb` is placed here first but leaves this row when `buildUI` adds it to the east
		// column.
		jpanel.add(createHorizontalBox(new Component[] { Box.createHorizontalGlue(), advancedCb }));
		jpanel.add(Box.createVerticalStrut(10));
		
		return jpanel;
		
	}

	/**
	 * Setting preferred, minimum and maximum to the same value pins the size, because `BoxLayout`
	 * honours the maximum and would otherwise stretch the component.
	 */
	private void setSize(Component component, int width, int height) {
		component.setPreferredSize(new Dimension(width, height));
		component.setMaximumSize(new Dimension(width, height));
		component.setMinimumSize(new Dimension(width, height));
	}

	/**
	 * setSelected fires advancedCb's item listener when the state changes, so this also passes the
	 * same value back to KEY_BOOLEAN_ADVANCED, which the setter ignores.
	 */
	public void setAdvancedVisible(boolean isVisible) {
		// 체크박스가 눌리면 Advanced 설정이 팬널에 나오게 하는 코드임
		advancedCb.setSelected(isVisible);
		// Panel visibility is set here directly, since the checkbox listener only stores the flag.
		advancedPanel.setVisible(isVisible);
	}

	private void showKeyboardIntegerInput(final DeltoProgramLoadNodeContribution contribution, final JTextField input, int min, int max, final String key) {
		KeyboardNumberInput<Integer> keyboard;
		// A non-negative minimum picks the positive-only keypad; for example, both min 0 and min 1
		// take this branch.
		if (min >= 0) {
			keyboard = contribution.keyboardInputFactory.createPositiveIntegerKeypadInput();
		} else {
			keyboard = contribution.keyboardInputFactory.createIntegerKeypadInput();
		}
		// A range validator built from `min` and `max` flags keypad values outside that range.
		keyboard.setErrorValidator(contribution.inputValidationFactory.createIntegerRangeValidator(min, max));
		String tmp = input.getText();
		// Empty text leaves the keypad blank; non-numeric text makes `parseInt` throw before the
		// keypad opens.
		if (!tmp.isEmpty()) keyboard.setInitialValue(Integer.parseInt(tmp));
		keyboard.show(input, new KeyboardInputCallback<Integer>() {
			@Override
			public void onOk(Integer value) {
				// A non-empty key stores the value in the contribution and leaves the field
				// untouched here; an empty key writes it into the field instead.
				if (!key.isEmpty()) {
					contribution.setIntegerValue(key, value);
				} else {
					input.setText(Integer.toString(value));
				}
				// Runs after either path, so the preview is refreshed whenever a keypad value is
				// accepted.
				contribution.updatePreview();
			}
		});
	}
}
