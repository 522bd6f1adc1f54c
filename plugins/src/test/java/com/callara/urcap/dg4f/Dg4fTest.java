/*
 * Runs the DG-4F plug-in through its installation and program nodes against a daemon on port
 * 50601. The tests check generated URScript and the daemon's RO and RI registers. Unlike the
 * DG-3F-M tests, most program nodes are driven by setting their stored values directly, and only
 * some through view controls. This gripper has 18 joints, so joint-indexed blocks are longer:
 * joint 18 is index 17 and gain groups hold 20 entries. Every test except the stopped-daemon one
 * calls connect first.
 */
package com.callara.urcap.dg4f;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.callara.urcap.Ui;
import com.callara.urcap.dg4f.impl.node.DeltoInstallationNodeContribution;
import com.callara.urcap.dg4f.impl.node.DeltoProgramCurrentNodeContribution;
import com.callara.urcap.dg4f.impl.node.DeltoProgramGPIONodeContribution;
import com.callara.urcap.dg4f.impl.node.DeltoProgramGainNodeContribution;
import com.callara.urcap.dg4f.impl.node.DeltoProgramGraspNodeContribution;
import com.callara.urcap.dg4f.impl.node.DeltoProgramJointNodeContribution;
import com.callara.urcap.dg4f.impl.node.DeltoProgramLoadNodeContribution;
import com.callara.urcap.dg4f.impl.node.DeltoProgramWaitNodeContribution;

import stubs.Keyboard;
import stubs.Pendant;

/** DG-4F: each job through the plug-in as the pendant starts it, against the daemon stand-in. */
public class Dg4fTest {
	/**
	 * A new pendant is created for each test by start and shut down in stop.
	 */
	private Pendant pendant;
	/**
	 * Holds the installation cast to its concrete type for access to inputRegisters, isTeachMode,
	 * holdingRegisters and its daemon interface.
	 */
	private DeltoInstallationNodeContribution installation;

	@Before
	public void start() throws Exception {
		pendant = Ui.start("dg4f", 50601);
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
	 * Returns length holding (RO) registers starting at address, for example holding(7 + 17, 1)
	 * for the single register 24.
	 */
	private int[] holding(int address, int length) {
		return pendant.daemon().get("RO", address, length);
	}

	/**
	 * Clicks TEST on the panel of the node with the given title, which sends that node's write to
	 * the daemon.
	 */
	private void test(String title) {
		Ui.button(pendant.panel(title), "TEST").doClick();
	}

	/** Opens the node and waits until its first refresh has filled the field. */
	private void openAndWait(Object node, final JTextField filled) throws Exception {
		// The await polls until the field is non-empty, so edits that follow are made after the
		// node's first refresh.
		pendant.open(node);
		Ui.await(new Callable<Boolean>() {
			public Boolean call() {
				return !filled.getText().isEmpty();
			}
		});
	}

	@Test
	public void installationConnectsOverTcpReadsRegistersTakesControlAndDisconnects() throws Exception {
		// The pendant offers seven program node titles.
		assertEquals(7, pendant.titles().size());
		// Input register 0 is seeded so the test can see it copied into inputRegisters[0] on
		// connect.
		pendant.daemon().set("RI", 0, 0x4F01, 0x105);
		connect();
		assertEquals(0x4F01, installation.inputRegisters[0]);
		// Connecting writes 1 to holding register 0.
		assertEquals(1, holding(0, 1)[0]);
		assertTrue(pendant.node("DG-4F GRASP").isDefined());
		// The preamble opens an XML-RPC proxy named dg4f_daemon on the port given to Ui.start.
		assertTrue(pendant.script().startsWith(
				"dg4f_daemon = rpc_factory(\"xmlrpc\", \"http://127.0.0.1:50601/RPC2\")"));

		Ui.button(pendant.installationPanel(), "DISCONNECT").doClick();
		assertFalse(installation.isDefined());
		assertFalse(pendant.node("DG-4F GRASP").isDefined());
	}

	@Test
	public void advancedTabWritesTheBaseJointOffset() throws Exception {
		connect();
		Object view = pendant.installationView();
		Ui.<JTabbedPane>field(view, "tabbedPane").setSelectedIndex(1);
		// Index 17 selects joint 18, whose offset register is 319 + 17 = 336.
		Ui.<JComboBox<?>>field(view, "comboBox2").setSelectedIndex(17);
		Keyboard.type("-12.5");
		Ui.press(Ui.<JTextField>field(view, "advancedTf"));
		Ui.button(pendant.installationPanel(), "APPLY").doClick();
		// -12.5 in tenths is -125, stored as 16-bit two's complement: 65536 - 125 = 65411.
		assertEquals(65536 - 125, holding(319 + 17, 1)[0]);
	}

	@Test
	public void basicTabWritesTheRecipeNumbersAndWriteGoesToEeprom() throws Exception {
		connect();
		Object view = pendant.installationView();
		// The three presses take 5, 3 and 2 in that order, so registers 385-387 read [5, 3, 2].
		Keyboard.type("5", "3", "2");
		Ui.press(Ui.<JTextField>field(view, "recipeTf1"));
		Ui.press(Ui.<JTextField>field(view, "recipeTf2"));
		Ui.press(Ui.<JTextField>field(view, "recipeTf3"));
		Ui.button(pendant.installationPanel(), "APPLY").doClick();
		assertArrayEquals(new int[] {5, 3, 2}, holding(385, 3));

		// After WRITE, register 0 reads 0 and register 1 reads 1.
		Ui.button(pendant.installationPanel(), "WRITE").doClick();
		assertArrayEquals(new int[] {0, 1}, holding(0, 2));
	}

	@Test
	public void programNodesAreUndefinedInTeachMode() throws Exception {
		connect();
		DeltoProgramJointNodeContribution joint = (DeltoProgramJointNodeContribution) pendant.node("DG-4F JOINT");
		// Teach mode set on the joint node reaches the installation, which writes 1 to register 2.
		// After that other nodes such as GAIN report undefined.
		joint.setActiveTeachingMode(true);
		Ui.await(new Callable<Boolean>() {
			public Boolean call() {
				return installation.isTeachMode;
			}
		});
		assertEquals(1, holding(2, 1)[0]);
		assertFalse(pendant.node("DG-4F GAIN").isDefined());
	}

	@Test
	public void connectWhileTheDaemonIsStoppedLeavesEverythingUndefined() throws Exception {
		// Stops the daemon and waits until it has stopped, so connect meets a stopped daemon.
		installation.onStopClick();
		Ui.await(new Callable<Boolean>() {
			public Boolean call() {
				return !pendant.daemon().isRunning();
			}
		});
		Ui.connectTcp(pendant);
		assertFalse(installation.isDefined());
		// With no daemon the holding register cache stays empty, and every program node stays
		// undefined.
		assertEquals(0, installation.holdingRegisters.length);
		for (String title : pendant.titles()) {
			assertFalse(title, pendant.node(title).isDefined());
		}
	}

	@Test
	public void graspJointsAndModeChosenInTheViewGoToTheScriptAndTest() throws Exception {
		connect();
		DeltoProgramGraspNodeContribution grasp = (DeltoProgramGraspNodeContribution) pendant.node("DG-4F GRASP");
		Object view = pendant.view("DG-4F GRASP");
		// The view is opened and then closed again after its first fill; the later clicks act on
		// its controls with the node closed.
		openAndWait(grasp, Ui.<JTextField>field(view, "graspForceTf"));
		pendant.close(grasp);
		// motorCb16 and motorCb18 set list indexes 22 and 24, that is 7 + 15 and 7 + 17, after the
		// seven leading values.
		Ui.<JCheckBox>field(view, "motorCb16").doClick();
		Ui.<JCheckBox>field(view, "motorCb18").doClick();
		Ui.<JComboBox<?>>field(view, "graspModeComboBox").setSelectedIndex(6);

		// Mode index 6 shows as 37; the force 30 comes from the first fill, since nothing was
		// typed.
		assertTrue(Pendant.script(grasp).startsWith("if dg4f_daemon.write(\"RO\", 292, [1,0,0, 37,30,0,0, "
				+ "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,1,0,1,0,0]) != True:"));
		// TEST sends the same 27 values, which read back from 292 onward.
		test("DG-4F GRASP");
		assertArrayEquals(new int[] {1, 0, 0, 37, 30, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 0, 0},
				holding(292, 27));

		// Release shrinks the write to [0] at 292, and TEST clears that register.
		Ui.<JRadioButton>field(view, "releaseRb").doClick();
		assertTrue(Pendant.script(grasp).startsWith("if dg4f_daemon.write(\"RO\",292,[0]) != True:"));
		test("DG-4F GRASP");
		assertEquals(0, holding(292, 1)[0]);
	}

	@Test
	public void jointTargetTypedForTheBaseGoesToTheScriptAndTest() throws Exception {
		connect();
		DeltoProgramJointNodeContribution joint = (DeltoProgramJointNodeContribution) pendant.node("DG-4F JOINT");
		JTextField jointTf18 = Ui.field(pendant.view("DG-4F JOINT"), "jointTf18");
		openAndWait(joint, jointTf18);
		// -30 in tenths is -300, sent as 65536 - 300 = 65236 at list index 17, the base joint.
		Keyboard.type("-30");
		Ui.press(jointTf18);
		pendant.close(joint);

		assertTrue(Pendant.script(joint).startsWith(
				"if dg4f_daemon.write(\"RO\",7,[0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,65236,0,0,300,"));
		// Target register 7 + 17 = 24 holds the target and speed register 27 + 17 = 44 holds 300.
		test("DG-4F JOINT");
		assertEquals(65236, holding(7 + 17, 1)[0]);
		assertEquals(300, holding(27 + 17, 1)[0]);
	}

	@Test
	public void gainTypedForTheBaseGoesToTheScriptAndTest() throws Exception {
		connect();
		DeltoProgramGainNodeContribution gain = (DeltoProgramGainNodeContribution) pendant.node("DG-4F GAIN");
		Object view = pendant.view("DG-4F GAIN");
		// modeRb2 is chosen before the first fill; the expected block has control mode 1.
		Ui.<JRadioButton>field(view, "modeRb2").doClick();
		JTextField textField11 = Ui.field(view, "textField11");
		openAndWait(gain, textField11);
		Ui.<JComboBox<?>>field(view, "comboBox1").setSelectedIndex(4);
		Keyboard.type("2.5");
		// 2.5 typed here ends up as 25 at block index 17 of the expected array.
		Ui.press(textField11);
		pendant.close(gain);

		// Control mode, then P, D, I and I limit in groups of 20: joints 1-18 and two unused zeros.
		int[] expected = new int[81];
		// Control mode 1, P gains of joints 1-18 at 10 (indexes 1-18) and the next group at 30
		// (indexes 21-38); every other entry stays 0.
		expected[0] = 1;
		for (int i = 1; i <= 18; i++) {
			expected[i] = 10;
			expected[i + 20] = 30;
		}
		expected[17] = 25;
		// Arrays.toString separates values with ", ", matching the spacing this node's script
		// uses.
		assertTrue(Pendant.script(gain).startsWith(
				"if dg4f_daemon.write(\"RO\",85," + Arrays.toString(expected) + ") != True:"));
		test("DG-4F GAIN");
		assertArrayEquals(expected, holding(85, 81));
	}

	@Test
	public void gainActiveReadsTheGripperGainsBackAndSaveStoresTheRecipe() throws Exception {
		connect();
		DeltoProgramGainNodeContribution gain = (DeltoProgramGainNodeContribution) pendant.node("DG-4F GAIN");
		pendant.daemon().set("RO", 85 + 18, 44);
		pendant.daemon().set("RO", 85 + 60 + 18, 123);
		// ACTIVE reads the gain block from the daemon into the node's stored values, which the two
		// getIntegerValue calls then return.
		Ui.button(pendant.panel("DG-4F GAIN"), "ACTIVE").doClick();
		assertEquals(44, gain.getIntegerValue("KEY_P_GAIN_18", 0));
		assertEquals(123, gain.getIntegerValue("KEY_I_LIMIT_18", 0));

		// Saving with recipe 3 writes 3 to holding register 83.
		gain.onSaveClick(new JTextField("3"));
		assertEquals(3, holding(83, 1)[0]);
	}

	@Test
	public void loadRecipeGoesToTheScriptAndTest() throws Exception {
		connect();
		DeltoProgramLoadNodeContribution load = (DeltoProgramLoadNodeContribution) pendant.node("DG-4F LOAD");
		// Type 1 with load number 4 writes the single value [4] to register 82.
		load.setIntegerValue("KEY_INTEGER_TYPE", 1);
		load.setIntegerValue("KEY_INTEGER_LOAD_1", 4);

		assertTrue(Pendant.script(load).startsWith("if dg4f_daemon.write(\"RO\",82,[4]) != True:"));
		test("DG-4F LOAD");
		assertEquals(4, holding(82, 1)[0]);

		// Type 2 with 3 switches the node to the two-value write [1, 3] at 292.
		load.setIntegerValue("KEY_INTEGER_TYPE", 2);
		load.setIntegerValue("KEY_INTEGER_LOAD_2", 3);
		test("DG-4F LOAD");
		assertArrayEquals(new int[] {1, 3}, holding(292, 2));
	}

	@Test
	public void waitPollsTheChosenInputRegister() throws Exception {
		connect();
		DeltoProgramWaitNodeContribution wait = (DeltoProgramWaitNodeContribution) pendant.node("DG-4F WAIT");
		// Type 4 makes the loop poll input register 5 for the value 2. With post time enabled, 0.5
		// adds a sleep after the loop's end.
		wait.setIntegerValue("KEY_INTEGER_TYPE", 4);
		wait.setBooleanValue("KEY_BOOLEAN_POST_TIME", true);
		wait.setDoubleValue("KEY_DOUBLE_POST_TIME", 0.5);
		String script = Pendant.script(wait);
		assertTrue(script, script.startsWith("while True:\ninput_reg = dg4f_daemon.read(\"RI\", 5, 1)\n"));
		assertTrue(script.contains("if input_reg[0] == 2:\n"));
		assertTrue(script.endsWith(String.format("end\nsleep(%f)\n", 0.5)));
	}

	@Test
	public void currentLimitsGoToTheScriptAndTest() throws Exception {
		connect();
		DeltoProgramCurrentNodeContribution current = (DeltoProgramCurrentNodeContribution) pendant.node("DG-4F CURRENT");
		// 100 goes to joint 1 and -150 to joint 18. -150 is sent as 65536 - 150 = 65386 at 389 +
		// 18 = 407, after the leading 1.
		current.setIntegerValue("KEY_INTEGER_CURRENT_01", 100);
		current.setIntegerValue("KEY_INTEGER_CURRENT_18", -150);

		assertTrue(Pendant.script(current).startsWith("if dg4f_daemon.write(\"RO\",389,[1, 100,0,0,0, 0,0,0,0, "
				+ "0,0,0,0, 0,0,0,0, 0,65386,0,0 ]) != True:"));
		test("DG-4F CURRENT");
		assertArrayEquals(new int[] {1, 100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 65386, 0, 0},
				holding(389, 21));

		// Clearing KEY_BOOLEAN_ACTIVATE shrinks the write to [0] at 389.
		current.setBooleanValue("KEY_BOOLEAN_ACTIVATE", false);
		test("DG-4F CURRENT");
		assertEquals(0, holding(389, 1)[0]);
	}

	@Test
	public void gpioOutputsGoToTheScriptAndTest() throws Exception {
		connect();
		DeltoProgramGPIONodeContribution gpio = (DeltoProgramGPIONodeContribution) pendant.node("DG-4F GPIO");
		// Output 2 alone gives [0, 1, 0] at registers 439-441.
		gpio.setBooleanValue("KEY_BOOLEAN_OUTPUT_2", true);

		assertTrue(Pendant.script(gpio).startsWith("if dg4f_daemon.write(\"RO\",439,[0,1,0]) != True:"));
		test("DG-4F GPIO");
		assertArrayEquals(new int[] {0, 1, 0}, holding(439, 3));
		// Waits until the installation's cached copy of the registers from 439 shows the same
		// values.
		Ui.awaitCache(installation, 439, 0, 1, 0);

		// Input mode polls input register 127; with no input chosen it compares with 0.
		gpio.setBooleanValue("KEY_BOOLEAN_TYPE", true);
		assertTrue(Pendant.script(gpio).contains("input_reg = dg4f_daemon.read(\"RI\", 127, 1)\nif length(input_reg) > 0:\nif input_reg[0] == 0:"));
	}

	@Test
	public void aWriteRefusedByTheGripperShowsAFailurePopup() throws Exception {
		connect();
		// The daemon loses its Modbus link while the installation still counts as connected.
		installation.getXmlRpcDaemonInterface().disconnect();
		// Popups counted before the click are skipped, so only the new one is checked.
		final int before = pendant.popups().size();
		test("DG-4F GPIO");
		Ui.await(new Callable<Boolean>() {
			public Boolean call() {
				return pendant.popups().size() > before;
			}
		});
		assertTrue(pendant.popups().get(before).contains("warning=True"));
		// The refused write leaves registers 439-441 at zero.
		assertArrayEquals(new int[] {0, 0, 0}, holding(439, 3));
	}
}
