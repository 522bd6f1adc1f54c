/*
 * Runs the DG-3F-M plug-in through its installation and its program nodes the way a user would.
 * Each test starts a pendant with a daemon on port 50599 and drives view controls through Ui and
 * Keyboard. It then checks the generated URScript text and the daemon's RO and RI registers. Tests
 * that write to the gripper call connect first; the wait test checks only the script and does not
 * connect. Values queued with Keyboard.type are entered by the later Ui.press calls in the order
 * they were typed, as the register assertions expect.
 */
package com.callara.urcap.dg3fm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.callara.urcap.Ui;
import com.callara.urcap.dg3fm.impl.node.DeltoInstallationNodeContribution;
import com.callara.urcap.dg3fm.impl.node.DeltoProgramGainNodeContribution;
import com.callara.urcap.dg3fm.impl.node.DeltoProgramJointNodeContribution;
import com.callara.urcap.dg3fm.impl.node.DeltoProgramLoadNodeContribution;

import stubs.Keyboard;
import stubs.Pendant;

/** DG-3F-M: each job through the plug-in as the pendant starts it, against the daemon stand-in. */
public class Dg3fmTest {
	/**
	 * A new pendant is created for each test by start and shut down in stop.
	 */
	private Pendant pendant;
	/**
	 * Holds the installation cast to its concrete type, so tests can read its public fields such
	 * as inputRegisters, onSystemControl and isTeachMode.
	 */
	private DeltoInstallationNodeContribution installation;

	@Before
	public void start() throws Exception {
		pendant = Ui.start("dg3fm", 50599);
		installation = (DeltoInstallationNodeContribution) pendant.installation();
	}

	@After
	public void stop() throws Exception {
		pendant.stop();
	}

	/**
	 * Fails the test at once if the installation did not become defined, so later script and
	 * register checks never run against an unconnected plug-in.
	 */
	private void connect() throws Exception {
		Ui.connectTcp(pendant);
		assertTrue(installation.isDefined());
	}

	/**
	 * Returns length consecutive holding (RO) registers starting at address; for example,
	 * holding(385, 3) gives the values at 385, 386 and 387.
	 */
	private int[] holding(int address, int length) {
		return pendant.daemon().get("RO", address, length);
	}

	/**
	 * Clicks the button with the given label on the panel of the program node with that title.
	 */
	private void click(String title, String text) {
		Ui.button(pendant.panel(title), text).doClick();
	}

	/**
	 * Fetches the named control from the view of the node with that title; T is inferred from the
	 * variable the result is assigned to.
	 */
	private <T> T control(String title, String name) throws Exception {
		return Ui.<T>field(pendant.view(title), name);
	}

	/** Opens the node's view and waits until its first refresh has filled the field. */
	private void open(String title, final JTextField filled) throws Exception {
		// The await polls until the given field is non-empty, so any typing that follows comes
		// after the node's first fill of its view.
		pendant.open(pendant.node(title));
		Ui.await(new Callable<Boolean>() {
			public Boolean call() {
				return !filled.getText().isEmpty();
			}
		});
	}

	/**
	 * Input register 0 is seeded before connecting so the test can see it copied into
	 * inputRegisters; recipe register 385 is seeded with 4 so the test can check that recipeTf1
	 * shows it.
	 */
	@Test
	public void installationConnectsOverTcpShowsRegistersAndDisconnects() throws Exception {
		// The pendant offers seven program node titles, the seven this class uses.
		assertEquals(7, pendant.titles().size());
		pendant.daemon().set("RI", 0, 0x3F02, 0x105);
		pendant.daemon().set("RO", 385, 4, 5, 6);
		connect();
		assertEquals(0x3F02, installation.inputRegisters[0]);
		// Connecting writes 1 to holding register 0 and sets onSystemControl.
		assertEquals(1, holding(0, 1)[0]);
		assertTrue(installation.onSystemControl);
		assertEquals("4", Ui.<JTextField>field(pendant.installationView(), "recipeTf1").getText());
		// Program nodes are defined only while the installation is connected; the check after
		// DISCONNECT shows the reverse.
		assertTrue(pendant.node("DG-3F-M JOINT").isDefined());
		// The installation's preamble opens an XML-RPC proxy named dg3fm_daemon on the port given
		// to Ui.start.
		assertTrue(pendant.script().startsWith(
				"dg3fm_daemon = rpc_factory(\"xmlrpc\", \"http://127.0.0.1:50599/RPC2\")"));

		Ui.button(pendant.installationPanel(), "DISCONNECT").doClick();
		assertFalse(installation.isDefined());
		assertFalse(pendant.node("DG-3F-M GRASP").isDefined());
	}

	@Test
	public void basicAndAdvancedTabsApplyTheirRegistersAndWriteToEeprom() throws Exception {
		connect();
		Object view = pendant.installationView();
		// The three values are consumed by the three presses below, so 7, 8 and 9 land in
		// registers 385, 386 and 387.
		Keyboard.type("7", "8", "9");
		Ui.press(Ui.<JTextField>field(view, "recipeTf1"));
		Ui.press(Ui.<JTextField>field(view, "recipeTf2"));
		Ui.press(Ui.<JTextField>field(view, "recipeTf3"));
		Ui.button(pendant.installationPanel(), "APPLY").doClick();
		assertArrayEquals(new int[] {7, 8, 9}, holding(385, 3));

		// Advanced tab: the offset of joint 12 (register 319 + 11), in tenths as 16-bit.
		Ui.<JTabbedPane>field(view, "tabbedPane").setSelectedIndex(1);
		// Index 11 selects joint 12, whose offset register is 319 + 11 = 330.
		Ui.<JComboBox<?>>field(view, "comboBox2").setSelectedIndex(11);
		Keyboard.type("-12.5");
		Ui.press(Ui.<JTextField>field(view, "advancedTf"));
		Ui.button(pendant.installationPanel(), "APPLY").doClick();
		// -12.5 in tenths is -125, stored as 16-bit two's complement: 65536 - 125 = 65411.
		assertEquals(65411, holding(330, 1)[0]);

		// After WRITE, register 0 reads 0 and register 1 reads 1.
		Ui.button(pendant.installationPanel(), "WRITE").doClick();
		assertArrayEquals(new int[] {0, 1}, holding(0, 2));
	}

	@Test
	public void jointTargetTypedInTheViewGoesToTheScriptAndTest() throws Exception {
		connect();
		JTextField jointTf12 = control("DG-3F-M JOINT", "jointTf12");
		// Waits for the first fill before typing into the joint 12 field.
		open("DG-3F-M JOINT", jointTf12);
		Keyboard.type("-90");
		Ui.press(jointTf12);

		// -90 in tenths is -900, sent as 65536 - 900 = 64636. It sits at list index 11, which is
		// register 7 + 11 = 18. List position 20 is register 27 and carries 300.
		assertTrue(Pendant.script(pendant.node("DG-3F-M JOINT"))
				.startsWith("if dg3fm_daemon.write(\"RO\",7,[0,0,0,0,0,0,0,0,0,0,0,64636,0,0,0,0,0,0,0,0,300,"));
		// TEST sends the same write to the daemon, so register 18 holds the target and register 38
		// (27 + 11) holds the speed 300 for joint 12.
		click("DG-3F-M JOINT", "TEST");
		assertEquals(64636, holding(18, 1)[0]);
		assertEquals(300, holding(38, 1)[0]);
	}

	@Test
	public void graspSettingsChosenInTheViewGoToTheScriptAndTest() throws Exception {
		connect();
		String title = "DG-3F-M GRASP";
		JTextField force = control(title, "graspForceTf");
		open(title, force);
		// Mode index 5 shows as 6 in the script and force 5.5 as 55 (tenths). motorCb12 sets list
		// index 18, that is 7 + 11, after the seven leading values.
		Ui.<JComboBox<?>>field(pendant.view(title), "graspModeComboBox").setSelectedIndex(5);
		Keyboard.type("5.5");
		Ui.press(force);
		Ui.<AbstractButton>field(pendant.view(title), "motorCb12").doClick();

		assertTrue(Pendant.script(pendant.node(title)).startsWith(
				"if dg3fm_daemon.write(\"RO\", 292, [1,0,0, 6,55,0,0, 0,0,0,0,0,0,0,0,0,0,0,1,0,0,0,0,0,0,0,0]) != True:"));
		click(title, "TEST");
		// Reads the 19 registers from 292 up to joint 12's motor flag at 310.
		assertArrayEquals(new int[] {1, 0, 0, 6, 55, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1}, holding(292, 19));

		// Release shrinks the script to a single 0 at 292, and TEST clears that register.
		Ui.<AbstractButton>field(pendant.view(title), "releaseRb").doClick();
		assertTrue(Pendant.script(pendant.node(title)).startsWith("if dg3fm_daemon.write(\"RO\",292,[0]) != True:"));
		click(title, "TEST");
		assertEquals(0, holding(292, 1)[0]);
	}

	@Test
	public void gainsOfTwelveJointsGoToTheScriptTestAndAreReadBack() throws Exception {
		connect();
		// The gains are set through the node's stored values, not through the view.
		DeltoProgramGainNodeContribution gain = (DeltoProgramGainNodeContribution) pendant.node("DG-3F-M GAIN");
		gain.setIntegerValue("KEY_INTEGER_CONTROL", 1);
		gain.setIntegerValue("KEY_P_GAIN_12", 25);
		gain.setIntegerValue("KEY_I_LIMIT_12", 7);

		// The block at 85 is the control mode followed by groups of 20 per gain kind. Joints 1-12
		// take the first 12 entries of each group and the remaining 8 are 0. P gains default to 10
		// and the group at index 21 to 30.
		assertTrue(Pendant.script(gain).startsWith(
				"if dg3fm_daemon.write(\"RO\",85,[1,10,10,10,10,10,10,10,10,10,10,10,25,0,0,0,0,0,0,0,0,30,"));
		click("DG-3F-M GAIN", "TEST");
		assertArrayEquals(new int[] {1, 10}, holding(85, 2));
		assertArrayEquals(new int[] {25, 0}, holding(85 + 12, 2));
		assertArrayEquals(new int[] {30, 30}, holding(85 + 21, 2));
		assertArrayEquals(new int[] {7, 0}, holding(85 + 72, 2));

		// Register 86 is joint 1's P gain; ACTIVE reads the block back into the node, so the
		// script then shows 33 in that place.
		pendant.daemon().set("RO", 85 + 1, 33);
		click("DG-3F-M GAIN", "ACTIVE");
		assertTrue(Pendant.script(gain).startsWith("if dg3fm_daemon.write(\"RO\",85,[1,33,10,"));
	}

	@Test
	public void loadRecipeAndBlendListGoToTheGripper() throws Exception {
		connect();
		String title = "DG-3F-M LOAD";
		// Choosing rb3 with index 3 yields the write [1, 3] at 292.
		Ui.<AbstractButton>field(pendant.view(title), "rb3").doClick();
		Keyboard.type("3");
		Ui.press(Ui.<JTextField>field(pendant.view(title), "indexTf"));
		assertTrue(Pendant.script(pendant.node(title)).startsWith("if dg3fm_daemon.write(\"RO\",292,[1, 3]) != True:"));
		click(title, "TEST");
		assertArrayEquals(new int[] {1, 3}, holding(292, 2));

		// CLEAR sets register 288 to 2, ADD writes [1, 1, 1, 100] from 288, and SAVE with 2 in
		// saveTf sets register 287.
		click(title, "CLEAR");
		assertEquals(2, holding(288, 1)[0]);
		click(title, "ADD");
		assertArrayEquals(new int[] {1, 1, 1, 100}, holding(288, 4));
		Keyboard.type("2");
		Ui.press(Ui.<JTextField>field(pendant.view(title), "saveTf"));
		click(title, "SAVE");
		assertEquals(2, holding(287, 1)[0]);
	}

	@Test
	public void waitConditionChosenInTheViewGoesToTheScript() throws Exception {
		// No connection is made here; only the script text is checked.
		String title = "DG-3F-M WAIT";
		// Blend index 2 makes the loop poll input register 5 for the value 2. A post time of 1.5
		// adds a trailing sleep formatted with %f.
		Ui.<JComboBox<?>>field(pendant.view(title), "blendComboBox").setSelectedIndex(2);
		Keyboard.type("1.5");
		Ui.press(Ui.<JTextField>field(pendant.view(title), "postTf"));
		String script = Pendant.script(pendant.node(title));
		assertTrue(script, script.startsWith("while True:\ninput_reg = dg3fm_daemon.read(\"RI\", 5, 1)\n"));
		assertTrue(script.contains("if input_reg[0] == 2:\n"));
		assertTrue(script.endsWith(String.format("sleep(%f)\n", 1.5)));

		// rb2 switches the poll to input register 3 compared with 1, guarded by a length check on
		// the read.
		Ui.<AbstractButton>field(pendant.view(title), "rb2").doClick();
		script = Pendant.script(pendant.node(title));
		assertTrue(script.contains("dg3fm_daemon.read(\"RI\", 3, 1)\nif length(input_reg) > 0:\nif input_reg[0] == 1:\n"));
	}

	@Test
	public void currentsTypedInTheViewGoToTheScriptAndTest() throws Exception {
		connect();
		String title = "DG-3F-M CURRENT";
		// 100 goes to joint 1 and -150 to joint 12. -150 is sent as 65536 - 150 = 65386, at 389 +
		// 12 = 401, after the leading 1 that enables the limits.
		Keyboard.type("100", "-150");
		Ui.press(Ui.<JTextField>field(pendant.view(title), "currentTf01"));
		Ui.press(Ui.<JTextField>field(pendant.view(title), "currentTf12"));

		assertTrue(Pendant.script(pendant.node(title)).startsWith(
				"if dg3fm_daemon.write(\"RO\",389,[1, 100,0,0,0, 0,0,0,0, 0,0,0,65386 ]) != True:"));
		click(title, "TEST");
		assertArrayEquals(new int[] {1, 100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 65386}, holding(389, 13));

		// rb2 turns the limits off, and the write shrinks to [0] at 389.
		Ui.<AbstractButton>field(pendant.view(title), "rb2").doClick();
		assertTrue(Pendant.script(pendant.node(title)).startsWith("if dg3fm_daemon.write(\"RO\",389,[0]) != True:"));
		click(title, "TEST");
		assertEquals(0, holding(389, 1)[0]);
	}

	@Test
	public void gpioChosenInTheViewGoesToTheScriptAndTest() throws Exception {
		connect();
		String title = "DG-3F-M GPIO";
		// Output checkboxes 1 and 3 map onto the three registers from 439 as [1, 0, 1].
		Ui.<AbstractButton>field(pendant.view(title), "outputCb1").doClick();
		Ui.<AbstractButton>field(pendant.view(title), "outputCb3").doClick();
		assertTrue(Pendant.script(pendant.node(title)).startsWith("if dg3fm_daemon.write(\"RO\",439,[1,0,1]) != True:"));
		click(title, "TEST");
		assertArrayEquals(new int[] {1, 0, 1}, holding(439, 3));
		// Waits until the installation's cached copy of the registers from 439 shows the same
		// three values.
		Ui.awaitCache(installation, 439, 1, 0, 1);

		// Input mode with combo index 1 polls input register 127 for the value 1.
		Ui.<AbstractButton>field(pendant.view(title), "inputRb").doClick();
		Ui.<JComboBox<?>>field(pendant.view(title), "inputComboBox").setSelectedIndex(1);
		assertTrue(Pendant.script(pendant.node(title))
				.contains("input_reg = dg3fm_daemon.read(\"RI\", 127, 1)\nif length(input_reg) > 0:\nif input_reg[0] == 1:"));
	}

	@Test
	public void connectWhileTheDaemonIsStoppedLeavesEverythingUndefined() throws Exception {
		// onStopClick stops the daemon, and the await makes sure the connect below runs only after
		// it has stopped.
		installation.onStopClick();
		Ui.await(new Callable<Boolean>() {
			public Boolean call() {
				return !pendant.daemon().isRunning();
			}
		});
		Ui.connectTcp(pendant);
		assertFalse(installation.isDefined());
		// With no daemon the holding register cache stays empty, and a popup containing error=True
		// is expected.
		assertEquals(0, installation.holdingRegisters.length);
		Ui.awaitPopup(pendant, "error=True");
		// Each title is passed as the assertion message, so a failure names the node that stayed
		// defined.
		for (String title : pendant.titles()) {
			assertFalse(title, pendant.node(title).isDefined());
		}
	}

	@Test
	public void programNodesAreUndefinedInTeachMode() throws Exception {
		connect();
		DeltoProgramJointNodeContribution joint = (DeltoProgramJointNodeContribution) pendant.node("DG-3F-M JOINT");
		// Teach mode set on one node reaches the installation, which writes 1 to holding register
		// 2. After that both this node and others, such as CURRENT, report undefined.
		joint.setActiveTeachingMode(true);
		Ui.await(new Callable<Boolean>() {
			public Boolean call() {
				return installation.isTeachMode;
			}
		});
		assertEquals(1, holding(2, 1)[0]);
		assertFalse(joint.isDefined());
		assertFalse(pendant.node("DG-3F-M CURRENT").isDefined());
	}

	@Test
	public void refusedClicksShowAPopupAndWriteNothing() throws Exception {
		connect();
		// Popups counted before the clicks are skipped by index, so only the popups raised here
		// are checked.
		final int before = pendant.popups().size();
		// The blend SAVE button stays disabled until CLEAR, so the refusal is asked of the node.
		((DeltoProgramLoadNodeContribution) pendant.node("DG-3F-M LOAD")).onSaveClick(new JTextField("2"));
		// SAVE with no recipe number typed is expected to give "Enter a value first."
		click("DG-3F-M GAIN", "SAVE");
		// Stopping and starting the daemon makes the next GPIO TEST fail with a popup containing
		// warning=True.
		pendant.daemon().stop();
		pendant.daemon().start();
		click("DG-3F-M GPIO", "TEST");
		// Waits for at least three new popups before their order is checked.
		Ui.await(new Callable<Boolean>() {
			public Boolean call() {
				return pendant.popups().size() >= before + 3;
			}
		});
		assertTrue(pendant.popups().get(before).contains("There is nothing to save."));
		assertTrue(pendant.popups().get(before + 1).contains("Enter a value first."));
		assertTrue(pendant.popups().get(before + 2).contains("warning=True"));
		// Registers 287, 83 and 439, the targets of the three refused actions, must add up to
		// zero.
		assertEquals(0, holding(287, 1)[0] + holding(83, 1)[0] + holding(439, 1)[0]);
	}
}
