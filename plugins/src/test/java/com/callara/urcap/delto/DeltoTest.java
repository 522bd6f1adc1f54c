/*
 * Drives the DG-5F plug-in end to end: each test starts it on port 50598 with Ui.start, connects
 * over Modbus TCP through the installation view, then sets node values or clicks view buttons. It
 * checks both the URScript each node generates and the registers the daemon holds afterwards.
 * Holding registers are read and seeded as "RO" and input registers as "RI". Most tests call
 * connect first, because the program nodes read the installation's state and stay undefined until
 * it is connected.
 */
package com.callara.urcap.delto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Locale;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.callara.urcap.Ui;
import com.callara.urcap.delto.impl.node.DeltoInstallationNodeContribution;
import com.callara.urcap.delto.impl.node.DeltoProgramCurrentNodeContribution;
import com.callara.urcap.delto.impl.node.DeltoProgramGPIONodeContribution;
import com.callara.urcap.delto.impl.node.DeltoProgramGainNodeContribution;
import com.callara.urcap.delto.impl.node.DeltoProgramGraspNodeContribution;
import com.callara.urcap.delto.impl.node.DeltoProgramJointNodeContribution;
import com.callara.urcap.delto.impl.node.DeltoProgramLoadNodeContribution;
import com.callara.urcap.delto.impl.node.DeltoProgramWaitNodeContribution;

import stubs.Keyboard;
import stubs.Pendant;

/** DG-5F: each job through the plug-in as the pendant starts it, against the daemon stand-in. */
public class DeltoTest {
	/**
	 * Created anew in start for every test and shut down in stop.
	 */
	private Pendant pendant;
	private DeltoInstallationNodeContribution installation;

	@Before
	public void start() throws Exception {
		pendant = Ui.start("delto", 50598);
		// Cast to the concrete type so tests can read its register caches, its teach-mode flag and
		// call its handlers directly.
		installation = (DeltoInstallationNodeContribution) pendant.installation();
	}

	@After
	public void stop() throws Exception {
		pendant.stop();
	}

	/**
	 * isDefined turns true only after a connect that reached the daemon; with the daemon stopped
	 * it stays false.
	 */
	private void connect() throws Exception {
		Ui.connectTcp(pendant);
		assertTrue(installation.isDefined());
	}

	/**
	 * Reads length registers from address straight from the daemon, not from the installation's
	 * cache.
	 */
	private int[] holding(int address, int length) {
		return pendant.daemon().get("RO", address, length);
	}

	/**
	 * TEST sends the node's values to the daemon at once, without running a program, so the
	 * register checks that follow see them.
	 */
	private void test(String title) {
		Ui.button(pendant.panel(title), "TEST").doClick();
	}

	@Test
	public void installationConnectsOverTcpReadsAllRegistersTakesControlAndDisconnects() throws Exception {
		// Seven program node titles are registered. Recipe numbers 5, 6, 7 go to 385 to 387 and
		// 0x5F01 to input register 0, so the reads that connect makes have known values.
		assertEquals(7, pendant.titles().size());
		pendant.daemon().set("RO", 385, 5, 6, 7);
		pendant.daemon().set("RI", 0, 0x5F01);
		connect();
		// Connect caches the whole holding block of 442 registers, addresses 0 to 441, and shows
		// the first recipe in recipeTf1.
		assertEquals(442, installation.holdingRegisters.length);
		assertEquals(0x5F01, installation.inputRegisters[0]);
		assertEquals("5", Ui.<JTextField>field(pendant.installationView(), "recipeTf1").getText());
		// After connect register 0 holds 1, and the script preamble binds dg5f_daemon to the
		// XML-RPC endpoint on the test port.
		assertEquals(1, holding(0, 1)[0]);
		assertTrue(pendant.node("DG-5F GAIN").isDefined());
		assertTrue(pendant.script().startsWith(
				"dg5f_daemon = rpc_factory(\"xmlrpc\", \"http://127.0.0.1:50598/RPC2\")"));

		// DISCONNECT undefines both the installation and the program nodes.
		Ui.button(pendant.installationPanel(), "DISCONNECT").doClick();
		assertFalse(installation.isDefined());
		assertFalse(pendant.node("DG-5F GAIN").isDefined());
	}

	@Test
	public void basicTabAppliesRecipeNumbersAndSystemOffLeavesNodesUndefined() throws Exception {
		pendant.daemon().set("RO", 385, 5, 6, 7);
		connect();
		// The text is queued before the field is pressed, because the press is what fills the
		// field with it.
		Keyboard.type("9");
		Ui.press(Ui.<JTextField>field(pendant.installationView(), "recipeTf2"));
		Ui.button(pendant.installationPanel(), "APPLY").doClick();
		// Only the second recipe changes, so the block reads 5, 9, 7.
		assertArrayEquals(new int[] {5, 9, 7}, holding(385, 3));

		// The button reads SYSTEM OFF while the system is on. One click writes 0 to register 0 and
		// undefines the nodes, and a second click makes them defined again.
		JButton system = Ui.field(pendant.installationView(), "systemBt");
		assertEquals("SYSTEM OFF", system.getText());
		system.doClick();
		assertEquals(0, holding(0, 1)[0]);
		assertFalse(pendant.node("DG-5F JOINT").isDefined());
		system.doClick();
		assertTrue(pendant.node("DG-5F JOINT").isDefined());
	}

	@Test
	public void advancedTabWritesTheOffsetOfJoint20AndEepromWriteGoesToRegisterOne() throws Exception {
		connect();
		Object view = pendant.installationView();
		// Tab 1 is the advanced tab. Combo index 19 picks joint 20, whose offset register is 319 +
		// 19 = 338.
		Ui.<JTabbedPane>field(view, "tabbedPane").setSelectedIndex(1);
		Ui.<JComboBox>field(view, "comboBox2").setSelectedIndex(19);
		Keyboard.type("-12.3");
		Ui.press(Ui.<JTextField>field(view, "advancedTf"));
		Ui.button(pendant.installationPanel(), "APPLY").doClick();
		// -12.3 is stored in tenths as -123, as an unsigned 16-bit word: 65536 - 123 = 65413.
		assertEquals(65413, holding(319 + 19, 1)[0]);

		// After WRITE, registers 0 and 1 read 0 and 1.
		Ui.button(pendant.installationPanel(), "WRITE").doClick();
		assertArrayEquals(new int[] {0, 1}, holding(0, 2));
	}

	@Test
	public void underACommaLocaleTheAdvancedTabAndTheWaitScriptKeepADecimalPoint() throws Exception {
		// The default locale is restored in finally so GERMANY cannot leak into later tests. Under
		// it, default-locale formatting would give a decimal comma. The unchanged 65413 and the
		// literal 1.500000 show that both the offset path and the wait script use a point.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			connect();
			Object view = pendant.installationView();
			Ui.<JTabbedPane>field(view, "tabbedPane").setSelectedIndex(1);
			Ui.<JComboBox>field(view, "comboBox2").setSelectedIndex(19);
			Keyboard.type("-12.3");
			Ui.press(Ui.<JTextField>field(view, "advancedTf"));
			Ui.button(pendant.installationPanel(), "APPLY").doClick();
			assertEquals(65413, holding(319 + 19, 1)[0]);

			DeltoProgramWaitNodeContribution wait = (DeltoProgramWaitNodeContribution) pendant.node("DG-5F WAIT");
			wait.setBooleanValue("KEY_BOOLEAN_PRE_TIME", true);
			wait.setDoubleValue("KEY_DOUBLE_PRE_TIME", 1.5);
			assertTrue(Pendant.script(wait).startsWith("sleep(1.500000)\n"));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void connectWhileTheDaemonIsStoppedLeavesEverythingUndefined() throws Exception {
		// The daemon is stopped through the installation's own handler, and the test waits until
		// it has really stopped before connecting.
		installation.onStopClick();
		Ui.await(new Callable<Boolean>() {
			public Boolean call() {
				return !pendant.daemon().isRunning();
			}
		});
		Ui.connectTcp(pendant);
		assertFalse(installation.isDefined());
		// A failed connect leaves the holding cache empty and every listed node undefined.
		assertEquals(0, installation.holdingRegisters.length);
		for (String title : pendant.titles()) {
			assertFalse(title, pendant.node(title).isDefined());
		}
	}

	@Test
	public void programNodesAreUndefinedInTeachMode() throws Exception {
		connect();
		DeltoProgramJointNodeContribution joint = (DeltoProgramJointNodeContribution) pendant.node("DG-5F JOINT");
		// The installation's flag changes asynchronously, hence the wait. After it, register 2
		// holds 1 and the joint node reports undefined.
		joint.setActiveTeachingMode(true);
		Ui.await(new Callable<Boolean>() {
			public Boolean call() {
				return installation.isTeachMode;
			}
		});
		assertEquals(1, holding(2, 1)[0]);
		assertFalse(joint.isDefined());
	}

	@Test
	public void gainOfFinger5TypedInTheViewGoesToTheScriptAndTest() throws Exception {
		connect();
		DeltoProgramGainNodeContribution gain = (DeltoProgramGainNodeContribution) pendant.node("DG-5F GAIN");
		pendant.open(gain);
		Object view = pendant.view("DG-5F GAIN");
		// Combo index 4 picks finger 5. The wait lets the view fill textField11 from the node
		// before new text is typed over it.
		Ui.<JComboBox>field(view, "comboBox1").setSelectedIndex(4);
		final JTextField textField11 = Ui.field(view, "textField11");
		Ui.await(new Callable<Boolean>() {
			public Boolean call() {
				return !textField11.getText().isEmpty();
			}
		});
		// 2.5 enters the list as 25 at index 17, so it lands in register 85 + 17 = 102.
		Keyboard.type("2.5");
		Ui.press(textField11);
		// KEY_I_LIMIT_20 is the last of 81 values, index 80. That gives the ", 0, 7]" ending and
		// register 85 + 80 = 165.
		gain.setIntegerValue("KEY_I_LIMIT_20", 7);

		String script = Pendant.script(gain);
		assertTrue(script, script.startsWith("if dg5f_daemon.write(\"RO\",85,[0, 10, 10, 10, 10, 10, 10, 10, 10, "
				+ "10, 10, 10, 10, 10, 10, 10, 10, 25, 10, 10, 10, 30, "));
		assertTrue(script.contains(", 0, 7]) != True:\n"));
		test("DG-5F GAIN");
		assertEquals(25, holding(85 + 17, 1)[0]);
		assertEquals(7, holding(85 + 80, 1)[0]);
	}

	@Test
	public void gainActiveReadsTheGripperDefaultResetsAndSaveWritesTheRecipe() throws Exception {
		connect();
		DeltoProgramGainNodeContribution gain = (DeltoProgramGainNodeContribution) pendant.node("DG-5F GAIN");
		// Values are seeded at 85, 86 and 145. ACTIVE copies the gripper's registers into the
		// node, with unset ones read as 0, so the list begins 1, 11, 0 and holds 44 at index 60.
		pendant.daemon().set("RO", 85, 1, 11);
		pendant.daemon().set("RO", 85 + 60, 44);
		Ui.button(pendant.panel("DG-5F GAIN"), "ACTIVE").doClick();
		assertTrue(Pendant.script(gain).startsWith("if dg5f_daemon.write(\"RO\",85,[1, 11, 0, "));
		assertTrue(Pendant.script(gain).contains(", 44, 0, "));

		// DEFAULT sets the gains back to 10 but keeps the leading 1.
		Ui.button(pendant.panel("DG-5F GAIN"), "DEFAULT").doClick();
		assertTrue(Pendant.script(gain).startsWith("if dg5f_daemon.write(\"RO\",85,[1, 10, 10, "));

		// The recipe number typed beside SAVE, 3, goes to register 83.
		Keyboard.type("3");
		Ui.press(saveField());
		Ui.button(pendant.panel("DG-5F GAIN"), "SAVE").doClick();
		assertEquals(3, holding(83, 1)[0]);
	}

	/** The Gain view's recipe number field, beside its SAVE button. */
	private JTextField saveField() {
		// Returns the first text field in the SAVE button's parent container, and throws if there
		// is none.
		JButton save = Ui.button(pendant.panel("DG-5F GAIN"), "SAVE");
		for (java.awt.Component c : save.getParent().getComponents()) {
			if (c instanceof JTextField) {
				return (JTextField) c;
			}
		}
		throw new AssertionError("no recipe field");
	}

	@Test
	public void jointTargetsGoToTheScriptAndTest() throws Exception {
		connect();
		DeltoProgramJointNodeContribution joint = (DeltoProgramJointNodeContribution) pendant.node("DG-5F JOINT");
		joint.setIntegerValue("KEY_TARGET_JOINT_1", 455);
		joint.setIntegerValue("KEY_TARGET_JOINT_20", -50);
		joint.setIntegerValue("KEY_TARGET_SPEED_20", 120);

		// Joint 1's target goes to 7. Joint 20's -50 goes to 7 + 19 as 65536 - 50 = 65486, and the
		// next register holds 300. Speed 20 goes to 7 + 39 = 46.
		assertTrue(Pendant.script(joint).startsWith("if dg5f_daemon.write(\"RO\",7,[455,0,"));
		test("DG-5F JOINT");
		assertEquals(455, holding(7, 1)[0]);
		assertArrayEquals(new int[] {65486, 300}, holding(7 + 19, 2));
		assertEquals(120, holding(7 + 39, 1)[0]);
	}

	@Test
	public void graspSettingsGoToTheScriptAndTest() throws Exception {
		connect();
		DeltoProgramGraspNodeContribution grasp = (DeltoProgramGraspNodeContribution) pendant.node("DG-5F GRASP");
		// Mode 2 with force 55 gives the list head 1,0,0, 23,55. Flag 20 lands at 292 + 26 = 318,
		// so the position flags start at 292 + 7.
		grasp.setIntegerValue("GRASP_MODE", 2);
		grasp.setIntegerValue("GRASP_FORCE", 55);
		grasp.setBooleanValue("FLAG_POSITION_20", true);

		assertTrue(Pendant.script(grasp).startsWith("if dg5f_daemon.write(\"RO\", 292, [1,0,0, 23,55,0,0, 0,"));
		test("DG-5F GRASP");
		assertArrayEquals(new int[] {1, 0, 0, 23, 55}, holding(292, 5));
		assertEquals(1, holding(292 + 26, 1)[0]);

		// The option and smooth settings fill list indexes 5 and 6, registers 297 and 298.
		grasp.setIntegerValue("GRASP_OPTION", 2);
		grasp.setBooleanValue("FLAG_SMOOTH", true);
		assertTrue(Pendant.script(grasp).startsWith("if dg5f_daemon.write(\"RO\", 292, [1,0,0, 23,55,2,1, 0,"));
		test("DG-5F GRASP");
		assertArrayEquals(new int[] {1, 0, 0, 23, 55, 2, 1}, holding(292, 7));

		// "x" is not a number, so the save fails and a failure popup reaches the controller.
		grasp.onSaveClick(new JTextField("x"));
		Ui.awaitPopup(pendant, "Communication with the gripper failed.");

		// With FLAG_IS_GRASP false, only a single 0 is written to 292.
		grasp.setBooleanValue("FLAG_IS_GRASP", false);
		assertTrue(Pendant.script(grasp).startsWith("if dg5f_daemon.write(\"RO\",292,[0]) != True:"));
	}

	@Test
	public void loadRecipeGoesToTheScriptAndTest() throws Exception {
		connect();
		DeltoProgramLoadNodeContribution load = (DeltoProgramLoadNodeContribution) pendant.node("DG-5F LOAD");
		// Type 1 writes the chosen recipe, 4, to register 82. Type 2 writes 1 and recipe 3 to 292
		// and 293 instead.
		load.setIntegerValue("KEY_INTEGER_TYPE", 1);
		load.setIntegerValue("KEY_INTEGER_LOAD_1", 4);

		assertTrue(Pendant.script(load).startsWith("if dg5f_daemon.write(\"RO\",82,[4]) != True:"));
		test("DG-5F LOAD");
		assertEquals(4, holding(82, 1)[0]);

		load.setIntegerValue("KEY_INTEGER_TYPE", 2);
		load.setIntegerValue("KEY_INTEGER_LOAD_2", 3);
		test("DG-5F LOAD");
		assertArrayEquals(new int[] {1, 3}, holding(292, 2));
	}

	@Test
	public void waitPollsTheChosenInputRegister() throws Exception {
		connect();
		DeltoProgramWaitNodeContribution wait = (DeltoProgramWaitNodeContribution) pendant.node("DG-5F WAIT");
		// Type 4 polls input register 5 until it equals 2. The post time adds a trailing sleep,
		// whose expected text is formatted in the default locale.
		wait.setIntegerValue("KEY_INTEGER_TYPE", 4);
		wait.setBooleanValue("KEY_BOOLEAN_POST_TIME", true);
		wait.setDoubleValue("KEY_DOUBLE_POST_TIME", 0.5);
		String script = Pendant.script(wait);
		assertTrue(script.startsWith("while True:\ninput_reg = dg5f_daemon.read(\"RI\", 5, 1)\n"));
		assertTrue(script.contains("if input_reg[0] == 2:\n"));
		assertTrue(script.endsWith(String.format("sleep(%f)\n", 0.5)));
	}

	@Test
	public void currentsGoToTheScriptAndTestAndDeactivateWritesZero() throws Exception {
		connect();
		DeltoProgramCurrentNodeContribution current = (DeltoProgramCurrentNodeContribution) pendant.node("DG-5F CURRENT");
		// Register 389 holds the activate flag, followed by currents 1 to 20. Current 20's -150
		// lands at 389 + 20 as 65536 - 150 = 65386.
		current.setIntegerValue("KEY_INTEGER_CURRENT_01", 500);
		current.setIntegerValue("KEY_INTEGER_CURRENT_20", -150);

		assertTrue(Pendant.script(current).startsWith("if dg5f_daemon.write(\"RO\",389,[1, 500,0,0,0,"));
		test("DG-5F CURRENT");
		assertArrayEquals(new int[] {1, 500}, holding(389, 2));
		assertEquals(65386, holding(389 + 20, 1)[0]);

		// Deactivating shortens the write to a single 0 at 389.
		current.setBooleanValue("KEY_BOOLEAN_ACTIVATE", false);
		assertTrue(Pendant.script(current).startsWith("if dg5f_daemon.write(\"RO\",389,[0]) != True:"));
		test("DG-5F CURRENT");
		assertEquals(0, holding(389, 1)[0]);
	}

	@Test
	public void gpioOutputsGoToTheScriptAndTest() throws Exception {
		connect();
		DeltoProgramGPIONodeContribution gpio = (DeltoProgramGPIONodeContribution) pendant.node("DG-5F GPIO");
		// Output 2 alone gives 0,1,0 at 439 to 441. awaitCache then waits for the installation's
		// own cache to show the same three values.
		gpio.setBooleanValue("KEY_BOOLEAN_OUTPUT_2", true);

		assertTrue(Pendant.script(gpio).startsWith("if dg5f_daemon.write(\"RO\",439,[0,1,0]) != True:"));
		test("DG-5F GPIO");
		assertArrayEquals(new int[] {0, 1, 0}, holding(439, 3));
		Ui.awaitCache(installation, 439, 0, 1, 0);
	}

	@Test
	public void aWriteRefusedByTheGripperShowsAFailurePopup() throws Exception {
		connect();
		// Restarting the daemon after connect makes the next write return false. The test waits
		// for one new popup and checks that it carries warning=True.
		pendant.daemon().stop();
		pendant.daemon().start();
		final int before = pendant.popups().size();
		assertFalse(installation.write("RO", 7, new java.util.ArrayList<Integer>(java.util.Arrays.asList(1))));
		Ui.await(new Callable<Boolean>() {
			public Boolean call() {
				return pendant.popups().size() > before;
			}
		});
		assertTrue(pendant.popups().get(before).contains("warning=True"));
	}
}
