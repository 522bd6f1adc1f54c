/*
 * Runs the DG-5F-M plug-in through its installation and its seven program nodes against a daemon
 * on port 50600. Each node's title is held in a constant. Tests act through view controls and node
 * methods, then check generated URScript and the daemon's RO and RI registers. This gripper has 20
 * joints: the joint target block starts at 7, the speeds at 27, and gain blocks hold 81 values.
 * Most tests connect first; the stopped-daemon test waits on the installation's daemon label
 * instead.
 */
package com.callara.urcap.dg5fm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.callara.urcap.Ui;
import com.callara.urcap.dg5fm.impl.node.DeltoInstallationNodeContribution;
import com.callara.urcap.dg5fm.impl.node.DeltoProgramGainNodeContribution;
import com.callara.urcap.dg5fm.impl.node.DeltoProgramJointNodeContribution;
import com.callara.urcap.dg5fm.impl.node.DeltoProgramLoadNodeContribution;

import com.ur.urcap.api.contribution.ProgramNodeContribution;

import stubs.Keyboard;
import stubs.Pendant;

/** DG-5F-M: each job through the plug-in as the pendant starts it, against the daemon stand-in. */
public class Dg5fmTest {
	/**
	 * Titles of the seven program nodes, in the order pendant.titles() must return them.
	 */
	private static final String GRASP = "DG-5F-M GRASP";
	private static final String JOINT = "DG-5F-M JOINT";
	private static final String GAIN = "DG-5F-M GAIN";
	private static final String WAIT = "DG-5F-M WAIT";
	private static final String LOAD = "DG-5F-M LOAD";
	private static final String CURRENT = "DG-5F-M CURRENT";
	private static final String GPIO = "DG-5F-M GPIO";
	/**
	 * A new pendant is created for each test by start and shut down in stop.
	 */
	private Pendant pendant;
	/**
	 * Holds the installation cast to its concrete type for access to its public fields, write and
	 * its daemon interface.
	 */
	private DeltoInstallationNodeContribution installation;

	@Before
	public void start() throws Exception {
		pendant = Ui.start("dg5fm", 50600);
		installation = (DeltoInstallationNodeContribution) pendant.installation();
	}

	@After
	public void stop() throws Exception {
		pendant.stop();
	}

	/**
	 * Fails the test at once if connecting over TCP leaves the installation undefined.
	 */
	private void connect() throws Exception {
		Ui.connectTcp(pendant);
		assertTrue(installation.isDefined());
	}

	/**
	 * Returns length holding (RO) registers starting at address; for example, holding(85, 81)
	 * reads the whole gain block.
	 */
	private int[] holding(int address, int length) {
		return pendant.daemon().get("RO", address, length);
	}

	/**
	 * Clicks TEST on the panel of the node with the given title.
	 */
	private void test(String title) {
		Ui.button(pendant.panel(title), "TEST").doClick();
	}

	/**
	 * Polls until c shows exactly text; c must be a JLabel or a JTextField, since any other type
	 * fails the cast.
	 */
	private void awaitText(final JComponent c, final String text) throws Exception {
		Ui.await(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(c instanceof JLabel ? ((JLabel) c).getText() : ((JTextField) c).getText());
			}
		});
	}

	/** Clicks the view's control named name (a button, radio button or check box). */
	private void click(String title, String name) throws Exception {
		Ui.<AbstractButton>field(pendant.view(title), name).doClick();
	}

	@Test
	public void installationConnectsOverTcpShowsRegistersTakesControlAndDisconnects() throws Exception {
		assertEquals(Arrays.asList(GRASP, JOINT, GAIN, WAIT, LOAD, CURRENT, GPIO), pendant.titles());
		// Input register 0 is seeded to check that it is copied into inputRegisters, and recipes
		// 385-387 are seeded to check that recipeTf1 shows 7.
		pendant.daemon().set("RI", 0, 0x5F02, 0x105);
		pendant.daemon().set("RO", 385, 7, 3, 2);
		connect();
		assertEquals(0x5F02, installation.inputRegisters[0]);
		assertEquals("7", Ui.<JTextField>field(pendant.installationView(), "recipeTf1").getText());
		// Connecting writes 1 to holding register 0 and sets onSystemControl.
		assertEquals(1, holding(0, 1)[0]);
		assertTrue(installation.onSystemControl);
		assertTrue(pendant.node(JOINT).isDefined());
		// The preamble's proxy is named dg5f_daemon, not dg5fm_daemon, and uses the port given to
		// Ui.start.
		assertTrue(pendant.script().startsWith(
				"dg5f_daemon = rpc_factory(\"xmlrpc\", \"http://127.0.0.1:50600/RPC2\")"));

		Ui.button(pendant.installationPanel(), "DISCONNECT").doClick();
		assertFalse(installation.isDefined());
		assertFalse(pendant.node(JOINT).isDefined());
	}

	@Test
	public void basicAndAdvancedTabsApplyTheirValuesAndWriteGoesToEeprom() throws Exception {
		connect();
		Object view = pendant.installationView();
		Keyboard.type("5");
		Ui.press(Ui.<JTextField>field(view, "recipeTf1"));
		Ui.button(pendant.installationPanel(), "APPLY").doClick();
		// Only recipeTf1 gets a value, so registers 386 and 387 stay 0.
		assertArrayEquals(new int[] {5, 0, 0}, holding(385, 3));

		Ui.<JTabbedPane>field(view, "tabbedPane").setSelectedIndex(1);
		// Index 2 selects joint 3, whose offset register is 319 + 2 = 321; -12.5 in tenths is
		// -125, stored as 65536 - 125.
		Ui.<JComboBox<?>>field(view, "comboBox2").setSelectedIndex(2);
		Keyboard.type("-12.5");
		Ui.press(Ui.<JTextField>field(view, "advancedTf"));
		Ui.button(pendant.installationPanel(), "APPLY").doClick();
		assertEquals(65536 - 125, holding(319 + 2, 1)[0]);

		// After WRITE, register 0 reads 0 and register 1 reads 1.
		Ui.button(pendant.installationPanel(), "WRITE").doClick();
		assertArrayEquals(new int[] {0, 1}, holding(0, 2));
	}

	@Test
	public void aStoppedDaemonShowsInTheViewAndLeavesEverythingUndefinedUntilRestarted() throws Exception {
		// The installation view is opened so that daemonLb gets refreshed with the daemon's state.
		pendant.open(installation);
		JLabel daemonLb = Ui.field(pendant.installationView(), "daemonLb");
		awaitText(daemonLb, "Daemon is running.");
		installation.onStopClick();
		awaitText(daemonLb, "Daemon is not running.");
		// Connecting while the daemon is stopped leaves the holding register cache empty and the
		// nodes undefined.
		Ui.connectTcp(pendant);
		assertFalse(installation.isDefined());
		assertEquals(0, installation.holdingRegisters.length);
		assertFalse(pendant.node(JOINT).isDefined());

		// daemonBt starts the daemon again, and connect then succeeds.
		Ui.<JButton>field(pendant.installationView(), "daemonBt").doClick();
		awaitText(daemonLb, "Daemon is running.");
		connect();
	}

	@Test
	public void jointTargetsAndSpeedsTypedInTheViewGoToTheScriptAndTest() throws Exception {
		connect();
		DeltoProgramJointNodeContribution joint = (DeltoProgramJointNodeContribution) pendant.node(JOINT);
		pendant.open(joint);
		Object view = pendant.view(JOINT);
		final JTextField jointTf1 = Ui.field(view, "jointTf1");
		// Waits for the first fill before typing.
		Ui.await(new Callable<Boolean>() {
			public Boolean call() {
				return !jointTf1.getText().isEmpty();
			}
		});
		// 45.5 in tenths is 455 for joint 1. -5 in tenths is -50, sent as 65486 for joint 20 at 7
		// + 19 = 26. 500 is typed into speedAllTf.
		Keyboard.type("45.5", "-5", "500");
		Ui.press(jointTf1);
		Ui.press(Ui.<JTextField>field(view, "jointTf20"));
		Ui.press(Ui.<JTextField>field(view, "speedAllTf"));

		assertTrue(Pendant.script(joint).startsWith("if dg5f_daemon.write(\"RO\",7,[455,0,"));
		// 65486 is the last target and is followed by the first speeds, both 500.
		assertTrue(Pendant.script(joint).contains(",0,65486,500,500,"));
		test(JOINT);
		assertArrayEquals(new int[] {455, 0}, holding(7, 2));
		// Joint 1's speed is at 27 and joint 20's at 27 + 19 = 46, so speedAllTf reached both ends
		// of the speed block.
		assertArrayEquals(new int[] {65486, 500}, holding(26, 2));
		assertEquals(500, holding(46, 1)[0]);
	}

	@Test
	public void jointLoadsTargetAndRealTimeValuesSavesARecipeAndEntersTeachMode() throws Exception {
		connect();
		DeltoProgramJointNodeContribution joint = (DeltoProgramJointNodeContribution) pendant.node(JOINT);
		// Seeds targets 100 and 65436 at 7-8, speed 250 at 27, and input register 6 = 77 for the
		// REAL TIME read.
		pendant.daemon().set("RO", 7, 100, 65436);
		pendant.daemon().set("RO", 27, 250);
		pendant.daemon().set("RI", 6, 77);
		// TARGET reads the target block back from the holding registers into the node.
		Ui.button(pendant.panel(JOINT), "TARGET").doClick();
		assertTrue(Pendant.script(joint).startsWith("if dg5f_daemon.write(\"RO\",7,[100,65436,0,"));
		// REAL TIME replaces the targets with values read from input registers starting at 6, so
		// joint 1 becomes 77. The speed 250 read by TARGET stays.
		Ui.button(pendant.panel(JOINT), "REAL TIME").doClick();
		assertTrue(Pendant.script(joint).startsWith("if dg5f_daemon.write(\"RO\",7,[77,0,0,"));
		assertTrue(Pendant.script(joint).contains(",0,250,0,"));

		// Saving recipe 3 with second argument 0 writes 3 to holding register 6.
		joint.onSaveClick(new JTextField("3"), 0);
		assertEquals(3, holding(6, 1)[0]);

		// ACTIVATE turns teach mode on; the installation writes 1 to register 2, and the node
		// becomes undefined.
		Ui.button(pendant.panel(JOINT), "ACTIVATE").doClick();
		Ui.await(new Callable<Boolean>() {
			public Boolean call() {
				return installation.isTeachMode;
			}
		});
		assertEquals(1, holding(2, 1)[0]);
		assertFalse(joint.isDefined());
	}

	@Test
	public void aJointTestAfterTheGripperConnectionIsLostWritesNothing() throws Exception {
		connect();
		// Drops the daemon's gripper link while the installation still counts as connected.
		installation.getXmlRpcDaemonInterface().disconnect();
		test(JOINT);
		// Joint 1's speed register 27 stays 0, so the TEST write did not arrive; a direct
		// installation.write returns false as well.
		assertEquals(0, holding(27, 1)[0]);
		assertFalse(installation.write("RO", 7, new ArrayList<Integer>(Arrays.asList(1))));
	}

	@Test
	public void graspSettingsChosenInTheViewGoToTheScriptAndTestAndReleaseSendsOnlyTheSignal() throws Exception {
		connect();
		ProgramNodeContribution grasp = pendant.node(GRASP);
		pendant.open(grasp);
		Object view = pendant.view(GRASP);
		// The first fill sets the force field to 3; the test waits for it before typing.
		awaitText(Ui.<JTextField>field(view, "graspForceTf"), "3");
		// Mode index 2 shows as 23 and force 2.5 as 25. motorCb1 and motorCb20 set list indexes 7
		// and 26.
		Ui.<JComboBox<?>>field(view, "graspModeComboBox").setSelectedIndex(2);
		Keyboard.type("2.5");
		Ui.press(Ui.<JTextField>field(view, "graspForceTf"));
		click(GRASP, "motorCb1");
		click(GRASP, "motorCb20");

		assertTrue(Pendant.script(grasp).startsWith(
				"if dg5f_daemon.write(\"RO\", 292, [1,0,0, 23,25,0,0, 1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,1]) != True:"));
		test(GRASP);
		assertArrayEquals(new int[] {1, 0, 0, 23, 25, 0, 0, 1, 0}, holding(292, 9));
		// Joint 20's motor flag is at 292 + 26 = 318.
		assertEquals(1, holding(292 + 26, 1)[0]);

		// Release shrinks the write to [0] at 292, and TEST clears that register.
		click(GRASP, "releaseRb");
		assertTrue(Pendant.script(grasp).startsWith("if dg5f_daemon.write(\"RO\",292,[0]) != True:"));
		test(GRASP);
		assertEquals(0, holding(292, 1)[0]);
	}

	@Test
	public void gainOfJoint20TypedInTheViewGoesToTheScriptAndTestAndGetReadsTheBlockBack() throws Exception {
		connect();
		DeltoProgramGainNodeContribution gain = (DeltoProgramGainNodeContribution) pendant.node(GAIN);
		pendant.open(gain);
		Object view = pendant.view(GAIN);
		// Waits until the first fill shows 1 in textField41, before any typing.
		awaitText(Ui.<JTextField>field(view, "textField41"), "1");
		click(GAIN, "modeRb2");
		Ui.<JComboBox<?>>field(view, "comboBox1").setSelectedIndex(4);
		Keyboard.type("2.5");
		// 2.5 ends as 25 at block index 20 (joint 20's P gain), and 0.29 as 29 at index 77, in the
		// last group of 20.
		Ui.press(Ui.<JTextField>field(view, "textField41"));
		Keyboard.type("0.29");
		Ui.press(Ui.<JTextField>field(view, "textField14"));

		assertTrue(Pendant.script(gain).startsWith("if dg5f_daemon.write(\"RO\",85,[1, 10, "));
		test(GAIN);
		int[] block = holding(85, 81);
		// Index 0 is the control mode, 21 opens the second group with 30, and 80 is the block's
		// last entry.
		assertEquals(1, block[0]);
		assertEquals(25, block[20]);
		assertEquals(30, block[21]);
		assertEquals(29, block[77]);
		assertEquals(0, block[80]);

		// Registers 85 + 41 and 85 + 80 are block indexes 41 and 80. ACTIVE reads the block back,
		// so the script shows 5 after the 30 at index 40, and 7 as its final value.
		pendant.daemon().set("RO", 85 + 41, 5);
		pendant.daemon().set("RO", 85 + 80, 7);
		Ui.button(pendant.panel(GAIN), "ACTIVE").doClick();
		assertTrue(Pendant.script(gain).contains(", 30, 5, 0, "));
		assertTrue(Pendant.script(gain).contains(", 0, 7]) != True:"));
		// DEFAULT resets index 41 to 0.
		Ui.button(pendant.panel(GAIN), "DEFAULT").doClick();
		assertTrue(Pendant.script(gain).contains(", 30, 0, 0, "));
	}

	@Test
	public void waitForABlendStateChosenInTheViewPollsItsRegister() throws Exception {
		ProgramNodeContribution wait = pendant.node(WAIT);
		// Blend index 2 polls input register 5 for 2, and post time 0.5 adds a sleep after the
		// loop's end; this test makes no connection.
		Ui.<JComboBox<?>>field(pendant.view(WAIT), "blendComboBox").setSelectedIndex(2);
		Keyboard.type("0.5");
		Ui.press(Ui.<JTextField>field(pendant.view(WAIT), "postTf"));
		String script = Pendant.script(wait);
		assertTrue(script, script.startsWith("while True:\ninput_reg = dg5f_daemon.read(\"RI\", 5, 1)\n"));
		assertTrue(script.contains("if input_reg[0] == 2:\n"));
		assertTrue(script.endsWith(String.format("end\nsleep(%f)\n", 0.5)));
	}

	@Test
	public void loadGraspRecipeGoesToTheScriptAndTestAndABlendIsClearedAddedAndSaved() throws Exception {
		connect();
		ProgramNodeContribution load = pendant.node(LOAD);
		// rb3 with index 4 gives the write [1, 4] at 292.
		click(LOAD, "rb3");
		Keyboard.type("4");
		Ui.press(Ui.<JTextField>field(pendant.view(LOAD), "indexTf"));
		assertTrue(Pendant.script(load).startsWith("if dg5f_daemon.write(\"RO\",292,[1, 4]) != True:"));
		test(LOAD);
		assertArrayEquals(new int[] {1, 4}, holding(292, 2));

		// CLEAR sets register 288 to 2. Adding with pose 7 writes [1, 7, 1, 100] from 288.
		Ui.button(pendant.panel(LOAD), "CLEAR").doClick();
		assertEquals(2, holding(288, 1)[0]);
		Keyboard.type("7");
		Ui.press(Ui.<JTextField>field(pendant.view(LOAD), "poseTf"));
		click(LOAD, "addBt");
		assertArrayEquals(new int[] {1, 7, 1, 100}, holding(288, 4));
		// Saving the blend as 2 writes 2 to register 287.
		Keyboard.type("2");
		Ui.press(Ui.<JTextField>field(pendant.view(LOAD), "saveTf"));
		click(LOAD, "saveBt");
		assertEquals(2, holding(287, 1)[0]);
	}

	@Test
	public void currentTypedInTheViewGoesToTheScriptAndTestAndDeactivateSendsZero() throws Exception {
		connect();
		ProgramNodeContribution current = pendant.node(CURRENT);
		// -120 for joint 20 is sent as 65536 - 120 = 65416 at 389 + 20 = 409.
		Keyboard.type("-120");
		Ui.press(Ui.<JTextField>field(pendant.view(CURRENT), "currentTf20"));
		assertTrue(Pendant.script(current).startsWith("if dg5f_daemon.write(\"RO\",389,[1, 0,0,0,0,"));
		assertTrue(Pendant.script(current).contains(",0,65416 ]) != True:"));
		test(CURRENT);
		assertEquals(1, holding(389, 1)[0]);
		assertEquals(65416, holding(389 + 20, 1)[0]);

		// rb2 turns the limits off, and the write shrinks to [0] at 389.
		click(CURRENT, "rb2");
		assertTrue(Pendant.script(current).startsWith("if dg5f_daemon.write(\"RO\",389,[0]) != True:"));
		test(CURRENT);
		assertEquals(0, holding(389, 1)[0]);
	}

	@Test
	public void gpioOutputsCheckedInTheViewGoToTheScriptAndTestAndAnInputIsPolled() throws Exception {
		connect();
		ProgramNodeContribution gpio = pendant.node(GPIO);
		// Output checkboxes 1 and 3 give [1, 0, 1] at 439-441.
		click(GPIO, "outputCb1");
		click(GPIO, "outputCb3");
		assertTrue(Pendant.script(gpio).startsWith("if dg5f_daemon.write(\"RO\",439,[1,0,1]) != True:"));
		test(GPIO);
		assertArrayEquals(new int[] {1, 0, 1}, holding(439, 3));
		// Waits until the installation's cached copy of the registers from 439 shows the same
		// values.
		Ui.awaitCache(installation, 439, 1, 0, 1);

		// Input mode with combo index 1 polls input register 127 for the value 1.
		click(GPIO, "inputRb");
		Ui.<JComboBox<?>>field(pendant.view(GPIO), "inputComboBox").setSelectedIndex(1);
		assertTrue(Pendant.script(gpio).contains(
				"input_reg = dg5f_daemon.read(\"RI\", 127, 1)\nif length(input_reg) > 0:\nif input_reg[0] == 1:"));
	}

	@Test
	public void savesWithoutARecipeNumberOrBeforeAnyBlendIsAddedWriteNothing() throws Exception {
		connect();
		((DeltoProgramGainNodeContribution) pendant.node(GAIN)).onSaveClick(new JTextField());
		assertEquals(0, holding(83, 1)[0]);
		((DeltoProgramLoadNodeContribution) pendant.node(LOAD)).onSaveClick(new JTextField("3"));
		assertEquals(0, holding(287, 1)[0]);
	}
}
