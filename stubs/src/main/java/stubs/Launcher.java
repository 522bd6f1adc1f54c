// Stand-in for the teach pendant's screen (PolyScope): one window showing a plug-in's installation
// node, program nodes and toolbar, a tab each, and a button that prints the URScript they write.
package stubs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Usage: Launcher &lt;package, e.g. dg1f&gt; &lt;daemon port, e.g. 50602&gt; */
public class Launcher {
	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("Usage: Launcher <package> <daemon port>");
			System.exit(2);
		}
		final Pendant pendant = new Pendant(args[0], Integer.parseInt(args[1]));
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				try {
					pendant.start();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				show(pendant, args[0]);
			}
		});
	}

	private static void show(final Pendant pendant, String pkg) {
		final JTabbedPane tabs = new JTabbedPane();
		final List<Object> contributions = new ArrayList<Object>();
		if (pendant.installation() != null) {
			add(tabs, pendant.installationTitle(), pendant.installationPanel());
			contributions.add(pendant.installation());
		}
		for (String title : pendant.titles()) {
			add(tabs, title, pendant.panel(title));
			contributions.add(pendant.node(title));
		}
		if (pendant.toolbar() != null) {
			add(tabs, "Toolbar", pendant.toolbarPanel());
			contributions.add(pendant.toolbar());
		}
		tabs.addChangeListener(new ChangeListener() {
			private Object shown = contributions.isEmpty() ? null : contributions.get(0);

			@Override
			public void stateChanged(ChangeEvent e) {
				if (shown != null) {
					pendant.close(shown);
				}
				int index = tabs.getSelectedIndex();
				shown = index < 0 ? null : contributions.get(index);
				if (shown != null) {
					pendant.open(shown);
				}
			}
		});

		// Shows Pendant.script(), which is the installation's generateScript output followed by
		// each program node's, joined flat; PolyScope has no such button and instead builds the
		// script when a program runs, placing each node's output where it sits in the program
		// tree.
		JButton generate = new JButton("Generate script");
		generate.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String script = pendant.script();
				System.out.println(script);
				JTextArea text = new JTextArea(script, 30, 80);
				text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
				text.setEditable(false);
				JOptionPane.showMessageDialog(tabs, new JScrollPane(text), "URScript", JOptionPane.PLAIN_MESSAGE);
			}
		});
		JPanel south = new JPanel();
		south.add(generate);

		JFrame frame = new JFrame("Pendant stand-in: " + pkg);
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				try {
					pendant.stop();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				System.exit(0);
			}
		});
		frame.getContentPane().add(tabs, BorderLayout.CENTER);
		frame.getContentPane().add(south, BorderLayout.SOUTH);
		frame.setSize(new Dimension(1280, 800));
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
		if (!contributions.isEmpty()) {
			pendant.open(contributions.get(0));
		}
	}

	private static void add(JTabbedPane tabs, String title, JPanel panel) {
		tabs.addTab(title, new JScrollPane(panel));
	}
}
