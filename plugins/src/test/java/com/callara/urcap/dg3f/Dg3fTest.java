package com.callara.urcap.dg3f;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.callara.urcap.Ui;
import com.callara.urcap.dg3f.impl.DeltoInstallationNodeContribution;
import com.callara.urcap.dg3f.impl.DeltoProgramGainNodeContribution;
import com.callara.urcap.dg3f.impl.DeltoProgramGraspNodeContribution;
import com.callara.urcap.dg3f.impl.DeltoProgramJointNodeContribution;

import stubs.Keyboard;
import stubs.Pendant;

/** DG-3F-B: each job through the plug-in as the pendant starts it, against the daemon stand-in. */
public class Dg3fTest {
	/**
	 * The titles find each node together with its panel and view.
	 */
	private static final String JOINT = "DG-3F-B JOINT";
	private static final String GRASP = "DG-3F-B GRASP";
	private static final String GAIN = "DG-3F-B GAIN";

	private Pendant pendant;
	private DeltoInstallationNodeContribution installation;

	@Before
	public void start() throws Exception {
		pendant = Ui.start("dg3f", 50598);
		installation = (DeltoInstallationNodeContribution) pendant.installation();
	}

	@After
	public void stop() throws Exception {
		pendant.stop();
	}

	private void connect() throws Exception {
		Ui.connectTcp(pendant);
		assertTrue(installation.isDefined());
	}

	private int[] daemon(String table, int address, int length) {
		return pendant.daemon().get(table, address, length);
	}

	private void click(String title, String button) {
		Ui.button(pendant.panel(title), button).doClick();
	}

	/**
	 * Polls until the label shows exactly the given text, for views that the plug-in updates after
	 * the triggering call returns.
	 */
	private static void await(final JLabel label, final String text) throws Exception {
		Ui.await(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(label.getText());
			}
		});
	}

	@Test
	public void installationConnectsOverTcpShowsRegistersAndDisconnects() throws Exception {
		assertEquals(3, pendant.titles().size());
		pendant.daemon().set("DO", 0, 1);
		pendant.daemon().set("RO", 0, 3, 1, 192, 168, 0, 10, 255, 255, 255, 0, 192, 168, 0, 1, 502);
		pendant.daemon().set("RO", 63, 5);
		pendant.daemon().set("RO", 69, 10);
		pendant.daemon().set("RI", 0, 0x3F02, 0x10A);
		connect();
		Object view = pendant.installationView();
		assertEquals("192.168.0.10", Ui.<JTextField>field(view, "setIpTf").getText());
		assertEquals("5", Ui.<JTextField>field(view, "startTf").getText());
		assertEquals("10", Ui.<JTextField>field(view, "mafTf").getText());
		assertTrue(Ui.<JCheckBox>field(view, "mafCb").isSelected());
		// 0x3F02 is shown in hex, and 0x10A splits into high byte 1 and low byte 10, shown as
		// 1.10.
		assertEquals("Product ID: 0x3F02", Ui.<JLabel>field(view, "productLb").getText());
		assertEquals("Firmware version: 1.10", Ui.<JLabel>field(view, "firmwareLb").getText());
		assertTrue(pendant.node(JOINT).isDefined());
		assertTrue(pendant.script().startsWith(
				"dg3f_daemon = rpc_factory(\"xmlrpc\", \"http://127.0.0.1:50598/RPC2\")"));

		Ui.button(pendant.installationPanel(), "DISCONNECT").doClick();
		assertFalse(installation.isDefined());
		assertFalse(pendant.node(GRASP).isDefined());
	}

	@Test
	public void installationConnectsOverRs485WithTheSerialPortTyped() throws Exception {
		Object view = pendant.installationView();
		// With the serial port empty, CONNECT fails. After a device path is typed, it succeeds.
		Keyboard.type("");
		Ui.press(Ui.<JTextField>field(view, "serialPortTf"));
		Ui.button(pendant.installationPanel(), "CONNECT").doClick();
		assertFalse(installation.isDefined());

		Keyboard.type("/dev/ttyUSB1");
		Ui.press(Ui.<JTextField>field(view, "serialPortTf"));
		Ui.button(pendant.installationPanel(), "CONNECT").doClick();
		assertTrue(installation.isDefined());
	}

	@Test
	public void applyWritesSettingsStartupAndFilterAndEepromWriteSetsItsCoil() throws Exception {
		pendant.daemon().set("RO", 0, 3, 1, 192, 168, 0, 10, 255, 255, 255, 0, 192, 168, 0, 1, 502);
		connect();
		Object view = pendant.installationView();
		// The three texts go in press order: startTf 7 to RO 63, mafTf 20 to RO 69, and setPortTf
		// 5020 to RO 14.
		Keyboard.type("7", "20", "5020");
		Ui.press(Ui.<JTextField>field(view, "startTf"));
		Ui.press(Ui.<JTextField>field(view, "mafTf"));
		Ui.press(Ui.<JTextField>field(view, "setPortTf"));
		// Selecting mafCb makes APPLY set coil DO 0.
		Ui.<JCheckBox>field(view, "mafCb").doClick();
		Ui.button(pendant.installationPanel(), "APPLY").doClick();
		assertEquals("Response OK", Ui.<JLabel>field(view, "responseLb1").getText());
		// The address registers come back exactly as preset, because APPLY writes the whole
		// settings block.
		assertArrayEquals(new int[] {3, 1, 192, 168, 0, 10}, daemon("RO", 0, 6));
		assertEquals(5020, daemon("RO", 14, 1)[0]);
		assertEquals(7, daemon("RO", 63, 1)[0]);
		assertEquals(20, daemon("RO", 69, 1)[0]);
		assertEquals(1, daemon("DO", 0, 1)[0]);

		Ui.button(pendant.installationPanel(), "EEPROM WRITE").doClick();
		// EEPROM WRITE sets coil DO 3.
		assertEquals(1, daemon("DO", 3, 1)[0]);
	}

	@Test
	public void applyRefusedByTheDaemonShowsWriteError() throws Exception {
		connect();
		// After the restart, APPLY's write through the existing connection fails and the label
		// reports it.
		pendant.daemon().stop();
		pendant.daemon().start();
		Ui.button(pendant.installationPanel(), "APPLY").doClick();
		assertEquals("Write error", Ui.<JLabel>field(pendant.installationView(), "responseLb1").getText());
	}

	@Test
	public void connectWhileTheDaemonIsStoppedLeavesNodesUndefinedAndTheToolbarWarning() throws Exception {
		installation.onStopClick();
		Ui.await(new Callable<Boolean>() {
			public Boolean call() {
				return !pendant.daemon().isRunning();
			}
		});
		Ui.connectTcp(pendant);
		assertFalse(installation.isDefined());
		for (String title : pendant.titles()) {
			assertFalse(title, pendant.node(title).isDefined());
		}
		// The toolbar is opened so that it refreshes. With no connection it shows warningBox and
		// hides mainBox.
		pendant.open(pendant.toolbar());
		final Box warningBox = Ui.field(pendant.toolbar(), "warningBox");
		Ui.await(new Callable<Boolean>() {
			public Boolean call() {
				return warningBox.isVisible();
			}
		});
		assertFalse(Ui.<Box>field(pendant.toolbar(), "mainBox").isVisible());
	}

	@Test
	public void jointTargetsAndLoadMotionGoToTheScriptAndTest() throws Exception {
		connect();
		DeltoProgramJointNodeContribution joint = (DeltoProgramJointNodeContribution) pendant.node(JOINT);
		Object view = pendant.view(JOINT);
		pendant.open(joint);
		// 45.5 and -12.5 become 455 and 65536 - 125 = 65411 at RO 72 and 73.
		Keyboard.type("45.5", "-12.5");
		Ui.press(Ui.<JTextField>field(view, "jointTf1"));
		Ui.press(Ui.<JTextField>field(view, "jointTf2"));
		assertTrue(Pendant.script(joint).contains("if dg3f_daemon.write(\"RO\",72,[455,65411,0,"));
		click(JOINT, "TEST");
		assertArrayEquals(new int[] {455, 65411, 0}, daemon("RO", 72, 3));

		// In load mode with step enabled, the script starts a counted loop that writes step 9 to
		// RO 64 and load 4 to RO 71.
		Ui.<JRadioButton>field(view, "loadRb").doClick();
		Ui.<JCheckBox>field(view, "stepCb").doClick();
		Keyboard.type("4", "9");
		Ui.press(Ui.<JTextField>field(view, "loadTf"));
		Ui.press(Ui.<JTextField>field(view, "stepTf"));
		String script = Pendant.script(joint);
		assertTrue(script, script.startsWith("count = 0\nwhile True:\nif dg3f_daemon.write(\"RO\",64,[9]):"));
		assertTrue(script, script.contains("if dg3f_daemon.write(\"RO\",71,[4]):"));
		click(JOINT, "TEST");
		assertEquals(9, daemon("RO", 64, 1)[0]);
		assertEquals(4, daemon("RO", 71, 1)[0]);
	}

	@Test
	public void teachModeMakesNodesUndefinedAndSavesToItsRegister() throws Exception {
		connect();
		DeltoProgramJointNodeContribution joint = (DeltoProgramJointNodeContribution) pendant.node(JOINT);
		// Outside teach mode, saving writes the number to RO 108 and sets DO 3, the coil EEPROM
		// WRITE also sets.
		joint.onSaveClick(new JTextField("2"));
		assertEquals(2, daemon("RO", 108, 1)[0]);
		assertEquals(1, daemon("DO", 3, 1)[0]);

		// ACTIVATE sets coil DO 2 and undefines both nodes. In teach mode the same save goes to RO
		// 70 instead.
		click(JOINT, "ACTIVATE");
		assertEquals(1, daemon("DO", 2, 1)[0]);
		assertFalse(joint.isDefined());
		assertFalse(pendant.node(GRASP).isDefined());
		joint.onSaveClick(new JTextField("3"));
		assertEquals(3, daemon("RO", 70, 1)[0]);

		click(JOINT, "DEACTIVATE");
		assertEquals(0, daemon("DO", 2, 1)[0]);
		assertTrue(joint.isDefined());
	}

	@Test
	public void graspSettingsGoToTheScriptAndTestAndReleaseClearsTheCoil() throws Exception {
		connect();
		DeltoProgramGraspNodeContribution grasp = (DeltoProgramGraspNodeContribution) pendant.node(GRASP);
		Object view = pendant.view(GRASP);
		pendant.open(grasp);
		final JTextField torqueTf = Ui.field(view, "torqueTf");
		// Changes wait until the preview has filled torqueTf.
		Ui.await(new Callable<Boolean>() {
			public Boolean call() {
				return !torqueTf.getText().isEmpty();
			}
		});
		// With updateGraspModeCb selected, mode index 2 is written as 3 at RO 67 and torque 4.5 as
		// 45 at RO 68. Motor boxes 1 and 12 set the first and last of twelve flags from RO 96, and
		// grasping sets coil DO 1.
		Ui.<JCheckBox>field(view, "updateGraspModeCb").doClick();
		Ui.<JComboBox>field(view, "graspModeComboBox").setSelectedIndex(2);
		Ui.<JCheckBox>field(view, "motorCb1").doClick();
		Ui.<JCheckBox>field(view, "motorCb12").doClick();
		Ui.<JCheckBox>field(view, "torqueCb").doClick();
		Keyboard.type("4.5");
		Ui.press(torqueTf);

		String script = Pendant.script(grasp);
		assertTrue(script, script.contains("write(\"RO\",96,[1,0,0,0,0,0,0,0,0,0,0,1]):"));
		assertTrue(script, script.contains("write(\"RO\",67,[3,45]):"));
		assertTrue(script, script.contains("write(\"DO\", 1, [1]):"));
		click(GRASP, "TEST");
		assertArrayEquals(new int[] {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1}, daemon("RO", 96, 12));
		assertArrayEquals(new int[] {3, 45}, daemon("RO", 67, 2));
		assertEquals(1, daemon("DO", 1, 1)[0]);

		// Switching to release renames the node and makes the write clear coil DO 1.
		Ui.<JRadioButton>field(view, "modbusReleaseRb").doClick();
		assertEquals("DG-3F-B: Release", grasp.getTitle());
		assertTrue(Pendant.script(grasp).contains("write(\"DO\",1,[0]):"));
		click(GRASP, "TEST");
		assertEquals(0, daemon("DO", 1, 1)[0]);
	}

	@Test
	public void gainValuesGoToTheScriptAndTestAndActiveReadsThemBack() throws Exception {
		connect();
		DeltoProgramGainNodeContribution gain = (DeltoProgramGainNodeContribution) pendant.node(GAIN);
		// P gains start at RO 15 and D gains at RO 27. KEY_P_GAIN_2 lands at RO 16 and
		// KEY_D_GAIN_12 at 27 + 11 = 38, next to the 32 kept at RO 37.
		gain.setIntegerValue("KEY_P_GAIN_2", 25);
		gain.setIntegerValue("KEY_D_GAIN_12", 40);
		assertTrue(Pendant.script(gain).contains("if dg3f_daemon.write(\"RO\",15,[10,25,10,"));
		click(GAIN, "TEST");
		assertArrayEquals(new int[] {10, 25, 10}, daemon("RO", 15, 3));
		assertArrayEquals(new int[] {32, 40}, daemon("RO", 37, 2));

		pendant.daemon().set("RO", 15, 50);
		pendant.daemon().set("RO", 27, 60);
		click(GAIN, "ACTIVE");
		assertEquals(50, gain.getIntegerValue("KEY_P_GAIN_1", 0));
		assertEquals(60, gain.getIntegerValue("KEY_D_GAIN_1", 0));
		assertEquals(40, gain.getIntegerValue("KEY_D_GAIN_12", 0));

		// After the restart, TEST's write fails and raises the communication popup.
		pendant.daemon().stop();
		pendant.daemon().start();
		click(GAIN, "TEST");
		Ui.awaitPopup(pendant, "Communication with the gripper failed.");
	}

	@Test
	public void toolbarShowsLiveAnglesRunsLoadMotionAndGraspsAndReleases() throws Exception {
		// RI 2 and 3 hold 455 and 65411, which the toolbar shows as 45.5˚ and -12.5˚. The first
		// label is awaited because the toolbar refreshes asynchronously.
		pendant.daemon().set("RI", 2, 455, 65411);
		connect();
		Object toolbar = pendant.toolbar();
		pendant.open(toolbar);
		await(Ui.<JLabel>field(toolbar, "motorLb1"), String.format("%.1f\u02da", 45.5));
		assertEquals(String.format("%.1f\u02da", -12.5), Ui.<JLabel>field(toolbar, "motorLb2").getText());

		// RUN writes the typed load, 6, to RO 71. GRASP and RELEASE then set and clear coil DO 1.
		Keyboard.type("6");
		Ui.press(Ui.<JTextField>field(toolbar, "loadTf"));
		Ui.button(pendant.toolbarPanel(), "RUN").doClick();
		assertEquals(6, daemon("RO", 71, 1)[0]);

		Ui.button(pendant.toolbarPanel(), "GRASP").doClick();
		assertEquals(1, daemon("DO", 1, 1)[0]);
		Ui.button(pendant.toolbarPanel(), "RELEASE").doClick();
		assertEquals(0, daemon("DO", 1, 1)[0]);
	}
}
