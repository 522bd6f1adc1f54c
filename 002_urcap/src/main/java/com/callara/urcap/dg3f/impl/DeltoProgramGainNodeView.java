/*
 * Builds the Swing editor for a gain program node. It shows a grid of twelve joints, each with a P
 * gain and a D gain text field, beside an east column holding a checkbox, a hidden framed panel
 * with two buttons, a hidden warning row, a task summary label and a third button. The view stores
 * no gain values itself. A press on any field opens the contribution's numeric keyboard, with a
 * callback the contribution returns for that field's key, and the checkbox and buttons forward to
 * the contribution fetched from the provider when the event fires. The contribution drives the
 * view back through setValue, setAdvancedVisible and setWarningVisible, which all use fields
 * created in buildUI, so buildUI has to run before any of them.
 */
package com.callara.urcap.dg3f.impl;

import com.callara.urcap.dg3f.impl.LocalizationHelper;
import com.ur.urcap.api.contribution.ContributionProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeView;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;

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
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class DeltoProgramGainNodeView implements SwingProgramNodeView<DeltoProgramGainNodeContribution> {
    
    /**
     * The locale is read from Locale.getDefault() once, when this view object is created, and that
     * helper supplies every localized text built in buildUI.
     */
    private LocalizationHelper helper = new LocalizationHelper(Locale.getDefault());
    
    /**
     * One P field and one D field per joint row. Suffix n matches the label key Joint_n, array
     * index n-1 in setValue and the keyboard key KEY_P_GAIN_n or KEY_D_GAIN_n. All of them stay
     * null until buildUI runs.
     */
    private JTextField pGainTf1, pGainTf2, pGainTf3, pGainTf4, pGainTf5, pGainTf6, pGainTf7, pGainTf8, pGainTf9, pGainTf10, pGainTf11, pGainTf12,
                       dGainTf1, dGainTf2, dGainTf3, dGainTf4, dGainTf5, dGainTf6, dGainTf7, dGainTf8, dGainTf9, dGainTf10, dGainTf11, dGainTf12;
    /**
     * Shows the advanced flag, and its item listener writes the selection to the contribution
     * under KEY_BOOLEAN_ADVANCED.
     */
    private JCheckBox advancedCb;
    /**
     * Framed panel holding the two load buttons. It is created hidden, and only setAdvancedVisible
     * changes its visibility.
     */
    private JPanel borderPanel;
    /**
     * Warning icon and text row, created hidden and toggled only by setWarningVisible.
     */
    private Box warningBox;
    /**
     * Summary label that setValue fills with HTML; it is public, so other code can also set its
     * text directly.
     */
    public JLabel taskLb;
    
    /**
     * Wraps element in a BorderLayout panel at the given region. EAST pushes it to the wrapper's
     * right edge at its preferred width; NORTH keeps it at its preferred height along the top
     * instead of stretching it.
     */
    public JComponent singlePanel(JComponent element, String constraint) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(element, constraint);
        return panel;
    }
    
    /**
     * A 1x1 GridLayout stretches its only child over the whole wrapper, so a label placed here
     * spans the full available width.
     */
    public JComponent spreadPanel(JComponent element) {
        JPanel panel = new JPanel(new GridLayout(1, 1));
        panel.add(element);
        return panel;
    }
    
    /**
     * Places two components left to right in a BoxLayout with a fixed 10 pixel strut between them;
     * used for the pair of load buttons.
     */
    public JPanel tuplePanel(JComponent first, JComponent second) {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(first);
        panel.add(Box.createHorizontalStrut(10));
        panel.add(second);
        return panel;
    }

    /**
     * Builds the editor into the host panel, with a grid of gain fields on the west and a control
     * column on the east. Every listener calls provider.get() when it fires, so it acts on
     * whatever contribution the provider returns at that moment rather than one captured during
     * construction.
     */
    @Override
    public void buildUI(JPanel panel, final ContributionProvider<DeltoProgramGainNodeContribution> provider) {
        
        // BorderLayout gives the west grid and the east column their preferred widths and
        // stretches both to the host panel's height.
        panel.setLayout(new BorderLayout());
        
        // Each field opens the numeric keyboard on mouse press, seeded with the field's current
        // text and tied to that field's own key. The same block repeats for all 24 fields, so
        // another joint would need its own field, listener key, grid row and setValue lines.
        pGainTf1 = new JTextField();
        pGainTf1.setHorizontalAlignment(SwingConstants.RIGHT);
        pGainTf1.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // This key string must match the one the contribution resolves in
                // getCallbackForGainInput. P fields use KEY_P_GAIN_n and D fields KEY_D_GAIN_n,
                // with n the joint number.
                showKeyboardGainInput(provider.get(), pGainTf1, "KEY_P_GAIN_1");
            }
        });
        
        pGainTf2 = new JTextField();
        pGainTf2.setHorizontalAlignment(SwingConstants.RIGHT);
        pGainTf2.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showKeyboardGainInput(provider.get(), pGainTf2, "KEY_P_GAIN_2");
            }
        });
        
        pGainTf3 = new JTextField();
        pGainTf3.setHorizontalAlignment(SwingConstants.RIGHT);
        pGainTf3.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showKeyboardGainInput(provider.get(), pGainTf3, "KEY_P_GAIN_3");
            }
        });
        
        pGainTf4 = new JTextField();
        pGainTf4.setHorizontalAlignment(SwingConstants.RIGHT);
        pGainTf4.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showKeyboardGainInput(provider.get(), pGainTf4, "KEY_P_GAIN_4");
            }
        });
        
        pGainTf5 = new JTextField();
        pGainTf5.setHorizontalAlignment(SwingConstants.RIGHT);
        pGainTf5.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showKeyboardGainInput(provider.get(), pGainTf5, "KEY_P_GAIN_5");
            }
        });
        
        pGainTf6 = new JTextField();
        pGainTf6.setHorizontalAlignment(SwingConstants.RIGHT);
        pGainTf6.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showKeyboardGainInput(provider.get(), pGainTf6, "KEY_P_GAIN_6");
            }
        });
        
        pGainTf7 = new JTextField();
        pGainTf7.setHorizontalAlignment(SwingConstants.RIGHT);
        pGainTf7.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showKeyboardGainInput(provider.get(), pGainTf7, "KEY_P_GAIN_7");
            }
        });
        
        pGainTf8 = new JTextField();
        pGainTf8.setHorizontalAlignment(SwingConstants.RIGHT);
        pGainTf8.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showKeyboardGainInput(provider.get(), pGainTf8, "KEY_P_GAIN_8");
            }
        });
        
        pGainTf9 = new JTextField();
        pGainTf9.setHorizontalAlignment(SwingConstants.RIGHT);
        pGainTf9.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showKeyboardGainInput(provider.get(), pGainTf9, "KEY_P_GAIN_9");
            }
        });
        
        pGainTf10 = new JTextField();
        pGainTf10.setHorizontalAlignment(SwingConstants.RIGHT);
        pGainTf10.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showKeyboardGainInput(provider.get(), pGainTf10, "KEY_P_GAIN_10");
            }
        });
        
        pGainTf11 = new JTextField();
        pGainTf11.setHorizontalAlignment(SwingConstants.RIGHT);
        pGainTf11.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showKeyboardGainInput(provider.get(), pGainTf11, "KEY_P_GAIN_11");
            }
        });
        
        pGainTf12 = new JTextField();
        pGainTf12.setHorizontalAlignment(SwingConstants.RIGHT);
        pGainTf12.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showKeyboardGainInput(provider.get(), pGainTf12, "KEY_P_GAIN_12");
            }
        });
        
        // D gain fields follow the same setup as the P fields, with keys KEY_D_GAIN_1 through
        // KEY_D_GAIN_12.
        dGainTf1 = new JTextField();
        dGainTf1.setHorizontalAlignment(SwingConstants.RIGHT);
        dGainTf1.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showKeyboardGainInput(provider.get(), dGainTf1, "KEY_D_GAIN_1");
            }
        });
        
        dGainTf2 = new JTextField();
        dGainTf2.setHorizontalAlignment(SwingConstants.RIGHT);
        dGainTf2.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showKeyboardGainInput(provider.get(), dGainTf2, "KEY_D_GAIN_2");
            }
        });
        
        dGainTf3 = new JTextField();
        dGainTf3.setHorizontalAlignment(SwingConstants.RIGHT);
        dGainTf3.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showKeyboardGainInput(provider.get(), dGainTf3, "KEY_D_GAIN_3");
            }
        });
        
        dGainTf4 = new JTextField();
        dGainTf4.setHorizontalAlignment(SwingConstants.RIGHT);
        dGainTf4.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showKeyboardGainInput(provider.get(), dGainTf4, "KEY_D_GAIN_4");
            }
        });
        
        dGainTf5 = new JTextField();
        dGainTf5.setHorizontalAlignment(SwingConstants.RIGHT);
        dGainTf5.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showKeyboardGainInput(provider.get(), dGainTf5, "KEY_D_GAIN_5");
            }
        });
        
        dGainTf6 = new JTextField();
        dGainTf6.setHorizontalAlignment(SwingConstants.RIGHT);
        dGainTf6.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showKeyboardGainInput(provider.get(), dGainTf6, "KEY_D_GAIN_6");
            }
        });
        
        dGainTf7 = new JTextField();
        dGainTf7.setHorizontalAlignment(SwingConstants.RIGHT);
        dGainTf7.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showKeyboardGainInput(provider.get(), dGainTf7, "KEY_D_GAIN_7");
            }
        });
        
        dGainTf8 = new JTextField();
        dGainTf8.setHorizontalAlignment(SwingConstants.RIGHT);
        dGainTf8.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showKeyboardGainInput(provider.get(), dGainTf8, "KEY_D_GAIN_8");
            }
        });
        
        dGainTf9 = new JTextField();
        dGainTf9.setHorizontalAlignment(SwingConstants.RIGHT);
        dGainTf9.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showKeyboardGainInput(provider.get(), dGainTf9, "KEY_D_GAIN_9");
            }
        });
        
        dGainTf10 = new JTextField();
        dGainTf10.setHorizontalAlignment(SwingConstants.RIGHT);
        dGainTf10.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showKeyboardGainInput(provider.get(), dGainTf10, "KEY_D_GAIN_10");
            }
        });
        
        dGainTf11 = new JTextField();
        dGainTf11.setHorizontalAlignment(SwingConstants.RIGHT);
        dGainTf11.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showKeyboardGainInput(provider.get(), dGainTf11, "KEY_D_GAIN_11");
            }
        });
        
        dGainTf12 = new JTextField();
        dGainTf12.setHorizontalAlignment(SwingConstants.RIGHT);
        dGainTf12.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showKeyboardGainInput(provider.get(), dGainTf12, "KEY_D_GAIN_12");
            }
        });
        
        // Sets right alignment again on all 24 fields; each already received RIGHT just after
        // creation, so the alignment stays the same.
        pGainTf1.setHorizontalAlignment(SwingConstants.RIGHT);
        pGainTf2.setHorizontalAlignment(SwingConstants.RIGHT);
        pGainTf3.setHorizontalAlignment(SwingConstants.RIGHT);
        pGainTf4.setHorizontalAlignment(SwingConstants.RIGHT);
        pGainTf5.setHorizontalAlignment(SwingConstants.RIGHT);
        pGainTf6.setHorizontalAlignment(SwingConstants.RIGHT);
        pGainTf7.setHorizontalAlignment(SwingConstants.RIGHT);
        pGainTf8.setHorizontalAlignment(SwingConstants.RIGHT);
        pGainTf9.setHorizontalAlignment(SwingConstants.RIGHT);
        pGainTf10.setHorizontalAlignment(SwingConstants.RIGHT);
        pGainTf11.setHorizontalAlignment(SwingConstants.RIGHT);
        pGainTf12.setHorizontalAlignment(SwingConstants.RIGHT);
        
        dGainTf1.setHorizontalAlignment(SwingConstants.RIGHT);
        dGainTf2.setHorizontalAlignment(SwingConstants.RIGHT);
        dGainTf3.setHorizontalAlignment(SwingConstants.RIGHT);
        dGainTf4.setHorizontalAlignment(SwingConstants.RIGHT);
        dGainTf5.setHorizontalAlignment(SwingConstants.RIGHT);
        dGainTf6.setHorizontalAlignment(SwingConstants.RIGHT);
        dGainTf7.setHorizontalAlignment(SwingConstants.RIGHT);
        dGainTf8.setHorizontalAlignment(SwingConstants.RIGHT);
        dGainTf9.setHorizontalAlignment(SwingConstants.RIGHT);
        dGainTf10.setHorizontalAlignment(SwingConstants.RIGHT);
        dGainTf11.setHorizontalAlignment(SwingConstants.RIGHT);
        dGainTf12.setHorizontalAlignment(SwingConstants.RIGHT);
        
        // Each field gets a gray line border with 4 pixels of inner padding left and right, so
        // right-aligned numbers keep a gap from the frame.
        pGainTf1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
            BorderFactory.createEmptyBorder(0, 4, 0, 4)));
        pGainTf2.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
            BorderFactory.createEmptyBorder(0, 4, 0, 4)));
        pGainTf3.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
            BorderFactory.createEmptyBorder(0, 4, 0, 4)));
        pGainTf4.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
            BorderFactory.createEmptyBorder(0, 4, 0, 4)));
        pGainTf5.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
            BorderFactory.createEmptyBorder(0, 4, 0, 4)));
        pGainTf6.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
            BorderFactory.createEmptyBorder(0, 4, 0, 4)));
        pGainTf7.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
            BorderFactory.createEmptyBorder(0, 4, 0, 4)));
        pGainTf8.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
            BorderFactory.createEmptyBorder(0, 4, 0, 4)));
        pGainTf9.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
            BorderFactory.createEmptyBorder(0, 4, 0, 4)));
        pGainTf10.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
            BorderFactory.createEmptyBorder(0, 4, 0, 4)));
        pGainTf11.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
            BorderFactory.createEmptyBorder(0, 4, 0, 4)));
        pGainTf12.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
            BorderFactory.createEmptyBorder(0, 4, 0, 4)));
        
        dGainTf1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
            BorderFactory.createEmptyBorder(0, 4, 0, 4)));
        dGainTf2.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
            BorderFactory.createEmptyBorder(0, 4, 0, 4)));
        dGainTf3.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
            BorderFactory.createEmptyBorder(0, 4, 0, 4)));
        dGainTf4.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
            BorderFactory.createEmptyBorder(0, 4, 0, 4)));
        dGainTf5.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
            BorderFactory.createEmptyBorder(0, 4, 0, 4)));
        dGainTf6.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
            BorderFactory.createEmptyBorder(0, 4, 0, 4)));
        dGainTf7.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
            BorderFactory.createEmptyBorder(0, 4, 0, 4)));
        dGainTf8.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
            BorderFactory.createEmptyBorder(0, 4, 0, 4)));
        dGainTf9.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
            BorderFactory.createEmptyBorder(0, 4, 0, 4)));
        dGainTf10.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
            BorderFactory.createEmptyBorder(0, 4, 0, 4)));
        dGainTf11.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
            BorderFactory.createEmptyBorder(0, 4, 0, 4)));
        dGainTf12.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
            BorderFactory.createEmptyBorder(0, 4, 0, 4)));
        
        // One 75x30 size is set as preferred, maximum and minimum on all 24 fields. In the
        // GridLayout below, every cell takes the largest preferred width and height among the
        // grid's children, and each child is resized to fill its cell. Only the preferred size
        // therefore affects that grid.
        Dimension gainSize = new Dimension(75, 30);
        pGainTf1.setPreferredSize(gainSize);
        pGainTf2.setPreferredSize(gainSize);
        pGainTf3.setPreferredSize(gainSize);
        pGainTf4.setPreferredSize(gainSize);
        pGainTf5.setPreferredSize(gainSize);
        pGainTf6.setPreferredSize(gainSize);
        pGainTf7.setPreferredSize(gainSize);
        pGainTf8.setPreferredSize(gainSize);
        pGainTf9.setPreferredSize(gainSize);
        pGainTf10.setPreferredSize(gainSize);
        pGainTf11.setPreferredSize(gainSize);
        pGainTf12.setPreferredSize(gainSize);
        dGainTf1.setPreferredSize(gainSize);
        dGainTf2.setPreferredSize(gainSize);
        dGainTf3.setPreferredSize(gainSize);
        dGainTf4.setPreferredSize(gainSize);
        dGainTf5.setPreferredSize(gainSize);
        dGainTf6.setPreferredSize(gainSize);
        dGainTf7.setPreferredSize(gainSize);
        dGainTf8.setPreferredSize(gainSize);
        dGainTf9.setPreferredSize(gainSize);
        dGainTf10.setPreferredSize(gainSize);
        dGainTf11.setPreferredSize(gainSize);
        dGainTf12.setPreferredSize(gainSize);
        pGainTf1.setMaximumSize(gainSize);
        pGainTf2.setMaximumSize(gainSize);
        pGainTf3.setMaximumSize(gainSize);
        pGainTf4.setMaximumSize(gainSize);
        pGainTf5.setMaximumSize(gainSize);
        pGainTf6.setMaximumSize(gainSize);
        pGainTf7.setMaximumSize(gainSize);
        pGainTf8.setMaximumSize(gainSize);
        pGainTf9.setMaximumSize(gainSize);
        pGainTf10.setMaximumSize(gainSize);
        pGainTf11.setMaximumSize(gainSize);
        pGainTf12.setMaximumSize(gainSize);
        dGainTf1.setMaximumSize(gainSize);
        dGainTf2.setMaximumSize(gainSize);
        dGainTf3.setMaximumSize(gainSize);
        dGainTf4.setMaximumSize(gainSize);
        dGainTf5.setMaximumSize(gainSize);
        dGainTf6.setMaximumSize(gainSize);
        dGainTf7.setMaximumSize(gainSize);
        dGainTf8.setMaximumSize(gainSize);
        dGainTf9.setMaximumSize(gainSize);
        dGainTf10.setMaximumSize(gainSize);
        dGainTf11.setMaximumSize(gainSize);
        dGainTf12.setMaximumSize(gainSize);
        pGainTf1.setMinimumSize(gainSize);
        pGainTf2.setMinimumSize(gainSize);
        pGainTf3.setMinimumSize(gainSize);
        pGainTf4.setMinimumSize(gainSize);
        pGainTf5.setMinimumSize(gainSize);
        pGainTf6.setMinimumSize(gainSize);
        pGainTf7.setMinimumSize(gainSize);
        pGainTf8.setMinimumSize(gainSize);
        pGainTf9.setMinimumSize(gainSize);
        pGainTf10.setMinimumSize(gainSize);
        pGainTf11.setMinimumSize(gainSize);
        pGainTf12.setMinimumSize(gainSize);
        dGainTf1.setMinimumSize(gainSize);
        dGainTf2.setMinimumSize(gainSize);
        dGainTf3.setMinimumSize(gainSize);
        dGainTf4.setMinimumSize(gainSize);
        dGainTf5.setMinimumSize(gainSize);
        dGainTf6.setMinimumSize(gainSize);
        dGainTf7.setMinimumSize(gainSize);
        dGainTf8.setMinimumSize(gainSize);
        dGainTf9.setMinimumSize(gainSize);
        dGainTf10.setMinimumSize(gainSize);
        dGainTf11.setMinimumSize(gainSize);
        dGainTf12.setMinimumSize(gainSize);
        
        // Thirteen rows by three columns with 10 pixel gaps give one header row plus one row per
        // joint; the columns are joint label, P gain and D gain. GridLayout fills cells row by row
        // in add order, so the adds below must stay in label, P, D order, and 3 + 12 x 3 = 39
        // components fill the grid exactly.
        JPanel westPanel = new JPanel(new GridLayout(13, 3, 10, 10));
        // A plain 14 point font is used for the joint labels and a bold 12 point font for the
        // column headers.
        Font f1 = new Font("Dejavu", Font.PLAIN, 14);
        Font f1b = new Font("Dejavu", Font.BOLD, 12);
        // The two column headers are fixed text, while the joint labels come from the localization
        // helper.
        JLabel lb01 = new JLabel("P Gain", SwingConstants.CENTER);
        lb01.setFont(f1b);
        JLabel lb02 = new JLabel("D Gain", SwingConstants.CENTER);
        lb02.setFont(f1b);
        JLabel lb10 = new JLabel(helper.getText("Joint_1"), SwingConstants.CENTER);
        lb10.setFont(f1);
        JLabel lb20 = new JLabel(helper.getText("Joint_2"), SwingConstants.CENTER);
        lb20.setFont(f1);
        JLabel lb30 = new JLabel(helper.getText("Joint_3"), SwingConstants.CENTER);
        lb30.setFont(f1);
        JLabel lb40 = new JLabel(helper.getText("Joint_4"), SwingConstants.CENTER);
        lb40.setFont(f1);
        JLabel lb50 = new JLabel(helper.getText("Joint_5"), SwingConstants.CENTER);
        lb50.setFont(f1);
        JLabel lb60 = new JLabel(helper.getText("Joint_6"), SwingConstants.CENTER);
        lb60.setFont(f1);
        JLabel lb70 = new JLabel(helper.getText("Joint_7"), SwingConstants.CENTER);
        lb70.setFont(f1);
        JLabel lb80 = new JLabel(helper.getText("Joint_8"), SwingConstants.CENTER);
        lb80.setFont(f1);
        JLabel lb90 = new JLabel(helper.getText("Joint_9"), SwingConstants.CENTER);
        lb90.setFont(f1);
        JLabel lb100 = new JLabel(helper.getText("Joint_10"), SwingConstants.CENTER);
        lb100.setFont(f1);
        JLabel lb110 = new JLabel(helper.getText("Joint_11"), SwingConstants.CENTER);
        lb110.setFont(f1);
        JLabel lb120 = new JLabel(helper.getText("Joint_12"), SwingConstants.CENTER);
        lb120.setFont(f1);
        
        // A zero-size rigid area takes the top-left cell, so the two headers land above the P and
        // D columns.
        westPanel.add(createHorizontalSpacing(0));
        westPanel.add(lb01);
        westPanel.add(lb02);
        
        westPanel.add(lb10);
        westPanel.add(pGainTf1);
        westPanel.add(dGainTf1);
        
        westPanel.add(lb20);
        westPanel.add(pGainTf2);
        westPanel.add(dGainTf2);
        
        westPanel.add(lb30);
        westPanel.add(pGainTf3);
        westPanel.add(dGainTf3);
        
        westPanel.add(lb40);
        westPanel.add(pGainTf4);
        westPanel.add(dGainTf4);
        
        westPanel.add(lb50);
        westPanel.add(pGainTf5);
        westPanel.add(dGainTf5);
        
        westPanel.add(lb60);
        westPanel.add(pGainTf6);
        westPanel.add(dGainTf6);
        
        westPanel.add(lb70);
        westPanel.add(pGainTf7);
        westPanel.add(dGainTf7);
        
        westPanel.add(lb80);
        westPanel.add(pGainTf8);
        westPanel.add(dGainTf8);
        
        westPanel.add(lb90);
        westPanel.add(pGainTf9);
        westPanel.add(dGainTf9);
        
        westPanel.add(lb100);
        westPanel.add(pGainTf10);
        westPanel.add(dGainTf10);
        
        westPanel.add(lb110);
        westPanel.add(pGainTf11);
        westPanel.add(dGainTf11);
        
        westPanel.add(lb120);
        westPanel.add(pGainTf12);
        westPanel.add(dGainTf12);
        
        panel.add(westPanel, BorderLayout.WEST);

        // The control column is given 400x617 as preferred, maximum and minimum size. As the EAST
        // child of a BorderLayout only its preferred width of 400 is used, and its height follows
        // the host panel.
        JPanel eastPanel = new JPanel(new BorderLayout());
        eastPanel.setPreferredSize(new Dimension(400, 617));
        eastPanel.setMaximumSize(new Dimension(400, 617));
        eastPanel.setMinimumSize(new Dimension(400, 617));
        
        // The item listener fires on every selection change, including one made by
        // setAdvancedVisible, so a change from code also writes the flag back to the contribution.
        advancedCb = new JCheckBox(helper.getText("Advanced_Setting"));
        advancedCb.setFont(new Font("Dejavu", Font.BOLD, 12));
        advancedCb.setFocusPainted(false);
        advancedCb.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Stores true when the box becomes selected and false when it is cleared. Nothing
                // here shows or hides borderPanel; only setAdvancedVisible does that.
                provider.get().setBooleanValue("KEY_BOOLEAN_ADVANCED", e.getStateChange() == ItemEvent.SELECTED);
            }
        });
       
        // Wrapping at EAST right-aligns the checkbox along the top of the column.
        eastPanel.add(singlePanel(advancedCb, BorderLayout.EAST), BorderLayout.NORTH);
        
        // Starts hidden, so the load buttons appear only after setAdvancedVisible(true).
        borderPanel = new JPanel(new BorderLayout());
        borderPanel.setVisible(false);
        borderPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
            BorderFactory.createEmptyBorder(0, 4, 0, 4)));
        
        // 10 pixels of padding on every side inside the framed panel.
        Box eastCenterBox = Box.createVerticalBox();
        eastCenterBox.setBorder(new EmptyBorder(10, 10, 10, 10));
        
        // The first load button forwards to the contribution's onGetClick; its caption comes from
        // the ACTIVE text key.
        JButton getBt = new JButton(helper.getText("ACTIVE"));
        getBt.setFocusPainted(false);
        getBt.setFont(new Font("Dejavu", Font.BOLD, 12));
        // Setting preferred, maximum and minimum to the same 180x30 stops the BoxLayout in
        // tuplePanel from stretching or shrinking the button.
        getBt.setPreferredSize(new Dimension(180, 30));
        getBt.setMaximumSize(new Dimension(180, 30));
        getBt.setMinimumSize(new Dimension(180, 30));
        getBt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                provider.get().onGetClick();
            }
        });
        
        // The second load button forwards to onDefaultClick and uses the same fixed 180x30 size.
        JButton defaultBt = new JButton(helper.getText("DEFAULT"));
        defaultBt.setFocusPainted(false);
        defaultBt.setFont(new Font("Dejavu", Font.BOLD, 12));
        defaultBt.setPreferredSize(new Dimension(180, 30));
        defaultBt.setMaximumSize(new Dimension(180, 30));
        defaultBt.setMinimumSize(new Dimension(180, 30));
        defaultBt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                provider.get().onDefaultClick();
            }
        });
        
        // The bottom-right button forwards to onSetClick. Unlike the load buttons it keeps the
        // default font, and it is fixed at 120x40.
        JButton setBt = new JButton(helper.getText("TEST"));
        setBt.setFocusPainted(false);
        setBt.setPreferredSize(new Dimension(120, 40));
        setBt.setMaximumSize(new Dimension(120, 40));
        setBt.setMinimumSize(new Dimension(120, 40));
        setBt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                provider.get().onSetClick();
            }
        });
        
        // Title and info texts come from the LOAD_GAIN keys; the info line is smaller, italic and
        // gray.
        JLabel titleLb = new JLabel(helper.getText("LOAD_GAIN"));
        titleLb.setFont(new Font("Dejavu", Font.BOLD, 12));
        JLabel infoLb = new JLabel(helper.getText("LOAD_GAIN_INFO"));
        infoLb.setFont(new Font("Dejavu", Font.ITALIC, 10));
        infoLb.setForeground(Color.GRAY);
        
        // Stacks, from top to bottom: the left-aligned title, a 2 pixel gap, the two buttons side
        // by side, another 2 pixel gap and the full-width info line.
        eastCenterBox.add(singlePanel(titleLb, BorderLayout.WEST));
        eastCenterBox.add(createVerticalSpacing(2));
        eastCenterBox.add(tuplePanel(getBt, defaultBt));
        eastCenterBox.add(createVerticalSpacing(2));
        eastCenterBox.add(spreadPanel(infoLb));
        borderPanel.add(eastCenterBox, BorderLayout.CENTER);
        
        // Wrapping borderPanel at NORTH keeps it at its preferred height at the top of the
        // column's center, instead of stretching it down to the controls in the south.
        eastPanel.add(singlePanel(borderPanel, BorderLayout.NORTH), BorderLayout.CENTER);
        
        Box eastSouthBox = Box.createVerticalBox();
        
        // 10 pixels of bottom padding separate the warning row from the task label below it.
        warningBox = Box.createHorizontalBox();
        warningBox.setBorder(new EmptyBorder(0, 0, 10, 0));
        // The leading slash makes the icon path absolute from the classpath root; getResource
        // returns null when no such resource exists.
        warningBox.add(new JLabel(new ImageIcon(this.getClass().getResource("/icons/warning.png"))));
        warningBox.add(createHorizontalSpacing(10));
        warningBox.add(new JLabel(helper.getText("ToolbarWarning")));
        warningBox.setVisible(false);
        
        // Starts empty; setValue later fills it with the HTML task summary.
        taskLb = new JLabel();
        taskLb.setForeground(Color.DARK_GRAY);
        taskLb.setFont(new Font("Dejavu", Font.ITALIC, 14));
        
        // From top to bottom: the warning row, the task label, and the set button, with fixed
        // vertical spacers between them.
        eastSouthBox.add(spreadPanel(warningBox));
        eastSouthBox.add(createVerticalSpacing(10));
        eastSouthBox.add(spreadPanel(taskLb));
        eastSouthBox.add(createVerticalSpacing(5));
        // The inner wrapper pushes the button to the right edge, and the outer wrapper keeps it at
        // its preferred height.
        eastSouthBox.add(singlePanel(singlePanel(setBt, BorderLayout.EAST), BorderLayout.SOUTH));
        eastSouthBox.add(createVerticalSpacing(5));

        eastPanel.add(eastSouthBox, BorderLayout.SOUTH);
        panel.add(eastPanel, BorderLayout.EAST);
    }
    
    /**
     * Rigid area of the given width and zero height: a fixed gap inside horizontal boxes, and with
     * 0 an empty placeholder such as the grid's top-left cell.
     */
    public Component createHorizontalSpacing(int space) {
        return Box.createRigidArea(new Dimension(space, 0));
    }
    
    /**
     * Rigid area of zero width and the given height, used as a fixed gap between stacked panels.
     */
    public Component createVerticalSpacing(int space) {
        return Box.createRigidArea(new Dimension(0, space));
    }
    
    /**
     * Copies both gain arrays into the 24 fields and then into the task label, with index i going
     * to joint i+1. Each array needs at least 12 elements. A shorter one throws
     * ArrayIndexOutOfBoundsException partway through, after earlier fields were already set, and
     * elements past index 11 are ignored. It must run after buildUI, because the fields are null
     * before it.
     */
    public void setValue(String[] pGain, String[] dGain) {
        pGainTf1.setText(pGain[0]);
        pGainTf2.setText(pGain[1]);
        pGainTf3.setText(pGain[2]);
        pGainTf4.setText(pGain[3]);
        pGainTf5.setText(pGain[4]);
        pGainTf6.setText(pGain[5]);
        pGainTf7.setText(pGain[6]);
        pGainTf8.setText(pGain[7]);
        pGainTf9.setText(pGain[8]);
        pGainTf10.setText(pGain[9]);
        pGainTf11.setText(pGain[10]);
        pGainTf12.setText(pGain[11]);
        
        dGainTf1.setText(dGain[0]);
        dGainTf2.setText(dGain[1]);
        dGainTf3.setText(dGain[2]);
        dGainTf4.setText(dGain[3]);
        dGainTf5.setText(dGain[4]);
        dGainTf6.setText(dGain[5]);
        dGainTf7.setText(dGain[6]);
        dGainTf8.setText(dGain[7]);
        dGainTf9.setText(dGain[8]);
        dGainTf10.setText(dGain[9]);
        dGainTf11.setText(dGain[10]);
        dGainTf12.setText(dGain[11]);
        
        
        // Builds a bracketed bold list with a space after every fourth value. For example, twelve
        // values of "1.0" give P Gain: [<b>1.0,1.0,1.0,1.0, 1.0,1.0,1.0,1.0, 1.0,1.0,1.0,1.0</b>].
        // A null element appears as the text null.
        String pGainStr = String.format("P Gain: [<b>%s,%s,%s,%s, %s,%s,%s,%s, %s,%s,%s,%s</b>]",
                pGain[0], pGain[1], pGain[2], pGain[3], pGain[4], pGain[5], pGain[6], pGain[7], pGain[8], pGain[9], pGain[10], pGain[11]);
        String dGainStr = String.format("D Gain: [<b>%s,%s,%s,%s, %s,%s,%s,%s, %s,%s,%s,%s</b>]",
                dGain[0], dGain[1], dGain[2], dGain[3], dGain[4], dGain[5], dGain[6], dGain[7], dGain[8], dGain[9], dGain[10], dGain[11]);
        
        // The html wrapper makes JLabel render the line breaks and bold markup: the localized task
        // caption comes first, then the P list, then the D list.
        taskLb.setText(String.format("<html>[Action] %s<br>%s<br>%s</html>",
                helper.getText("GAIN_TASK"), pGainStr, dGainStr));
    }
    
    /**
     * Keeps the checkbox and the load-button panel in step. setSelected fires the checkbox
     * listener only when the state really changes, and that listener then writes the same flag
     * back to the contribution.
     */
    public void setAdvancedVisible(boolean isVisible) {
        advancedCb.setSelected(isVisible);
        borderPanel.setVisible(isVisible);
    }
    
    /**
     * Shows or hides the warning row built in buildUI.
     */
    public void setWarningVisible(boolean isVisible) {
        warningBox.setVisible(isVisible);
    }
    
    /**
     * Opens the contribution's numeric keyboard anchored to the pressed field, starts it at the
     * field's current number and passes it the contribution's callback for key. The field text
     * must parse as a double. An empty field, as it is before setValue runs, makes
     * Double.parseDouble throw NumberFormatException, so no keyboard opens.
     */
    private void showKeyboardGainInput(DeltoProgramGainNodeContribution contribution, JTextField input, String key) {
        KeyboardNumberInput<Double> keyboardInput = contribution.getKeyboardGainInput();
        keyboardInput.setInitialValue(Double.parseDouble(input.getText()));
        keyboardInput.show(input, contribution.getCallbackForGainInput(key));
    }
}
