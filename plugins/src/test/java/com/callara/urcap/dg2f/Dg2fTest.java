package com.callara.urcap.dg2f;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.callara.urcap.Ui;
import com.callara.urcap.dg2f.impl.node.DeltoInstallationNodeContribution;
import com.callara.urcap.dg2f.impl.node.DeltoProgramCurrentNodeContribution;
import com.callara.urcap.dg2f.impl.node.DeltoProgramGPIONodeContribution;
import com.callara.urcap.dg2f.impl.node.DeltoProgramGainNodeContribution;
import com.callara.urcap.dg2f.impl.node.DeltoProgramGraspNodeContribution;
import com.callara.urcap.dg2f.impl.node.DeltoProgramJointNodeContribution;
import com.callara.urcap.dg2f.impl.node.DeltoProgramLoadNodeContribution;
import com.callara.urcap.dg2f.impl.node.DeltoProgramWaitNodeContribution;

import stubs.Keyboard;
import stubs.Pendant;

/** DG-2F: each job through the plug-in as the pendant starts it, against the daemon stand-in. */
public class Dg2fTest {
	private Pendant pendant;
	private DeltoInstallationNodeContribution installation;

	@Before
	public void start() throws Exception {
		// The port is the one the generated script's XML-RPC factory uses, as the first test
		// checks.
		pendant = Ui.start("dg2f", 50603);
		installation = (DeltoInstallationNodeContribution) pendant.installation();
	}

	@After
	public void stop() throws Exception {
		// Runs after every test, failed or not.
		pendant.stop();
	}

	private void connect() throws Exception {
		Ui.connectTcp(pendant);
		assertTrue(installation.isDefined());
	}

	private int[] holding(int address, int length) {
		return pendant.daemon().get("RO", address, length);
	}

	private void test(String title) {
		Ui.button(pendant.panel(title), "TEST").doClick();
	}

	/** Opens the node's view and waits until updatePreview has filled the field. */
	private JTextField openAndWait(String title, String field) throws Exception {
		pendant.open(pendant.node(title));
		final JTextField tf = Ui.field(pendant.view(title), field);
		Ui.await(new Callable<Boolean>() {
			public Boolean call() {
				return !tf.getText().isEmpty();
			}
		});
		return tf;
	}

	@Test
	public void installationConnectsOverTcpReadsRegistersTakesControlAndDisconnects() throws Exception {
		// Seven program nodes for this gripper, one more than DG-1F because of GRASP.
		assertEquals(7, pendant.titles().size());
		pendant.daemon().set("RI", 0, 0x2F01, 0x105);
		connect();
		// initModbus is 1 after the TCP connect and 0 after the RS485 CONNECT in the next test.
		assertEquals(1, installation.initModbus);
		assertEquals(0x2F01, installation.inputRegisters[0]);
		assertEquals(1, holding(0, 1)[0]);
		assertTrue(installation.onSystemControl);
		assertTrue(pendant.node("DG-2F JOINT").isDefined());
		assertTrue(pendant.script().startsWith(
				"dg2f_daemon = rpc_factory(\"xmlrpc\", \"http://127.0.0.1:50603/RPC2\")"));

		Ui.button(pendant.installationPanel(), "DISCONNECT").doClick();
		assertFalse(installation.isDefined());
		assertFalse(pendant.node("DG-2F GAIN").isDefined());
	}

	@Test
	public void installationConnectsOverRs485() throws Exception {
		// Clicking CONNECT without the TCP helper takes the RS485 path, and it still leaves the
		// grasp node defined.
		Ui.button(pendant.installationPanel(), "CONNECT").doClick();
		assertEquals(0, installation.initModbus);
		assertTrue(pendant.node("DG-2F GRASP").isDefined());
	}

	@Test
	public void connectWhileTheDaemonIsStoppedLeavesEverythingUndefined() throws Exception {
		installation.onStopClick();
		Ui.await(new Callable<Boolean>() {
			public Boolean call() {
				return !pendant.daemon().isRunning();
			}
		});
		Ui.connectTcp(pendant);
		assertFalse(installation.isDefined());
		// A failed connect leaves the cached holding table empty.
		assertEquals(0, installation.holdingRegisters.length);
		for (String title : pendant.titles()) {
			assertFalse(title, pendant.node(title).isDefined());
		}
	}

	@Test
	public void basicAndAdvancedTabsApplyTheirValuesAndWriteGoesToEeprom() throws Exception {
		connect();
		Object view = pendant.installationView();
		// The typed 5 goes into recipeTf2, and APPLY on the basic tab writes the three recipe
		// values from RO 385, so the middle one reads 5.
		Keyboard.type("5");
		Ui.press(Ui.<JTextField>field(view, "recipeTf2"));
		Ui.button(pendant.installationPanel(), "APPLY").doClick();
		assertArrayEquals(new int[] {0, 5, 0}, holding(385, 3));

		// On the advanced tab, comboBox2 index 3 selects the joint 4 offset. -12.5 is taken as
		// -125 tenths and stored as 65536 - 125 = 65411 at RO 322.
		Ui.<JTabbedPane>field(view, "tabbedPane").setSelectedIndex(1);
		Ui.<JComboBox>field(view, "comboBox2").setSelectedIndex(3); // joint 4 offset
		final JTextField advancedTf = Ui.field(view, "advancedTf");
		Keyboard.type("-12.5");
		Ui.press(advancedTf);
		Ui.button(pendant.installationPanel(), "APPLY").doClick();
		assertEquals(65411, holding(322, 1)[0]);
		// The wait lets the installation's cache catch up, because the field is refilled from that
		// cache below.
		Ui.await(new Callable<Boolean>() {
			public Boolean call() {
				return installation.holdingRegisters[322] == 65411;
			}
		});
		// Clearing the field, then moving comboBox1 to index 8 and back to 0, makes the view
		// reload the offset from the cache. It must come back as -12.5 in the locale's number
		// format.
		advancedTf.setText("");
		Ui.<JComboBox>field(view, "comboBox1").setSelectedIndex(8); // low-pass filter: setData
		Ui.<JComboBox>field(view, "comboBox1").setSelectedIndex(0);
		assertEquals(String.format("%.1f", -12.5), advancedTf.getText());

		// WRITE leaves RO 0 at 0 and RO 1 at 1, and the installation drops system control.
		Ui.button(pendant.installationPanel(), "WRITE").doClick();
		assertArrayEquals(new int[] {0, 1}, holding(0, 2));
		assertFalse(installation.onSystemControl);
	}

	@Test
	public void teachModeButtonsSwitchRegisterTwoAndTheNodesFollow() throws Exception {
		connect();
		pendant.open(pendant.node("DG-2F JOINT"));
		// ACTIVATE and DEACTIVATE on the joint panel switch RO 2 asynchronously. The joint node's
		// definedness follows the installation's teach flag.
		Ui.button(pendant.panel("DG-2F JOINT"), "ACTIVATE").doClick();
		Ui.await(new Callable<Boolean>() {
			public Boolean call() {
				return installation.isTeachMode;
			}
		});
		assertEquals(1, holding(2, 1)[0]);
		assertFalse(pendant.node("DG-2F JOINT").isDefined());

		Ui.button(pendant.panel("DG-2F JOINT"), "DEACTIVATE").doClick();
		Ui.await(new Callable<Boolean>() {
			public Boolean call() {
				return !installation.isTeachMode;
			}
		});
		assertTrue(pendant.node("DG-2F JOINT").isDefined());
	}

	@Test
	public void jointValuesTypedInTheViewGoToTheScriptAndTest() throws Exception {
		connect();
		DeltoProgramJointNodeContribution joint = (DeltoProgramJointNodeContribution) pendant.node("DG-2F JOINT");
		Object view = pendant.view("DG-2F JOINT");
		openAndWait("DG-2F JOINT", "jointTf1");
		// Positions take 20 registers from RO 7. jointTf1 = 45.5 gives 455 at RO 7, and jointTf6 =
		// -5 gives 65486 at RO 12.
		Keyboard.type("45.5");
		Ui.press(Ui.<JTextField>field(view, "jointTf1"));
		Keyboard.type("-5");
		Ui.press(Ui.<JTextField>field(view, "jointTf6"));
		// switchButton swaps the fields to speeds. The speeds start at RO 7 + 20 = 27 with
		// defaults of 300, so speedTf2 = 500 lands at RO 28.
		Ui.<JButton>field(view, "switchButton").doClick();
		Keyboard.type("500");
		Ui.press(Ui.<JTextField>field(view, "speedTf2"));

		assertTrue(Pendant.script(joint).startsWith(
				"if dg2f_daemon.write(\"RO\",7,[455,0,0,0,0,65486,0,0,0,0,0,0,0,0,0,0,0,0,0,0,300,500,300,300,300,300,0,"));
		test("DG-2F JOINT");
		assertArrayEquals(new int[] {455, 0, 0, 0, 0, 65486}, holding(7, 6));
		assertArrayEquals(new int[] {300, 500, 300, 300, 300, 300, 0}, holding(27, 7));
	}

	@Test
	public void jointLoadsTargetAndRealTimeValuesAndSavesRecipes() throws Exception {
		connect();
		DeltoProgramJointNodeContribution joint = (DeltoProgramJointNodeContribution) pendant.node("DG-2F JOINT");
		JTextField jointTf1 = openAndWait("DG-2F JOINT", "jointTf1");
		// The presets give targets at RO 7, speeds at RO 27 and real-time angles at RI 6, with
		// distinct first and sixth values so each loaded value's source can be told apart.
		pendant.daemon().set("RO", 7, 100, 0, 0, 0, 0, 65036);
		pendant.daemon().set("RO", 27, 700, 0, 0, 0, 0, 800);
		pendant.daemon().set("RI", 6, 11, 0, 0, 0, 0, 65535);

		// TARGET copies RO 7 into the node: 100 shows as 10.0, with any locale comma replaced, and
		// the raw 65036 goes into the script unchanged.
		Ui.button(pendant.panel("DG-2F JOINT"), "TARGET").doClick();
		assertEquals("10.0", jointTf1.getText().replace(',', '.'));
		assertTrue(Pendant.script(joint).startsWith("if dg2f_daemon.write(\"RO\",7,[100,0,0,0,0,65036,"));
		// REAL TIME takes positions from RI 6 and speeds from RO 27. So 65535 appears unchanged,
		// and the speeds read 700, 0, 0, 0, 0, 800 in place of the defaults.
		Ui.button(pendant.panel("DG-2F JOINT"), "REAL TIME").doClick();
		assertTrue(Pendant.script(joint).startsWith(
				"if dg2f_daemon.write(\"RO\",7,[11,0,0,0,0,65535,0,0,0,0,0,0,0,0,0,0,0,0,0,0,700,0,0,0,0,800,0,"));

		JTextField saveTf = findSaveField();
		// CURRENT writes the number typed in the save field to RO 5 and then empties the field.
		Keyboard.type("3");
		Ui.press(saveTf);
		Ui.button(pendant.panel("DG-2F JOINT"), "CURRENT").doClick();
		assertEquals(3, holding(5, 1)[0]);
		assertEquals("", saveTf.getText());
		// RO 5 is reset so that any write from the second click would show. With the field empty,
		// no write is made.
		pendant.daemon().set("RO", 5, 0);
		Ui.button(pendant.panel("DG-2F JOINT"), "CURRENT").doClick(); // empty field: nothing written
		assertEquals(0, holding(5, 1)[0]);
	}

	/** The Joint view's recipe field is a local: the empty text field next to the CURRENT button. */
	private JTextField findSaveField() {
		// Uses the first text field among the CURRENT button's siblings, and fails the test if
		// there is none.
		Container box = Ui.button(pendant.panel("DG-2F JOINT"), "CURRENT").getParent();
		for (Component c : box.getComponents()) {
			if (c instanceof JTextField) {
				return (JTextField) c;
			}
		}
		throw new AssertionError("no recipe field");
	}

	@Test
	public void gainValuesTypedInTheViewGoToTheScriptAndTest() throws Exception {
		connect();
		DeltoProgramGainNodeContribution gain = (DeltoProgramGainNodeContribution) pendant.node("DG-2F GAIN");
		Object view = pendant.view("DG-2F GAIN");
		openAndWait("DG-2F GAIN", "textField11");
		// modeRb2 makes the leading value 1. comboBox1 index 1 shows joints 4 to 6, so textField11
		// is joint 4, and 2.5 becomes 25 at RO 89, the fifth value of the block.
		Ui.<JRadioButton>field(view, "modeRb2").doClick();
		Ui.<JComboBox>field(view, "comboBox1").setSelectedIndex(1); // finger 2: joints 4 to 6
		Keyboard.type("2.5");
		Ui.press(Ui.<JTextField>field(view, "textField11"));

		assertTrue(Pendant.script(gain).startsWith("if dg2f_daemon.write(\"RO\",85,[1, 10,10,10,25,10,10,0,"));
		test("DG-2F GAIN");
		assertArrayEquals(new int[] {1, 10, 10, 10, 25, 10, 10, 0}, holding(85, 8));
		// Twenty-one registers into the block sit six values of 30 and a 0, which none of the
		// above changes.
		assertArrayEquals(new int[] {30, 30, 30, 30, 30, 30, 0}, holding(85 + 21, 7));
	}

	@Test
	public void gainActiveReadsTheGripperAndDefaultResets() throws Exception {
		connect();
		DeltoProgramGainNodeContribution gain = (DeltoProgramGainNodeContribution) pendant.node("DG-2F GAIN");
		openAndWait("DG-2F GAIN", "textField11");
		// Distinct values at RO 85 to 91, and 77 at RO 151, show that ACTIVE copies the gripper's
		// registers into the node.
		pendant.daemon().set("RO", 85, 1, 11, 12, 13, 14, 15, 16);
		pendant.daemon().set("RO", 85 + 66, 77);
		Ui.button(pendant.panel("DG-2F GAIN"), "ACTIVE").doClick();
		String script = Pendant.script(gain);
		assertTrue(script, script.startsWith("if dg2f_daemon.write(\"RO\",85,[1, 11,12,13,14,15,16,0,"));
		assertTrue(script.contains(",77,0,0, 0,0,0,0, 0,0,0,0, 0,0,0,0]"));

		// DEFAULT sets every joint gain back to 10 and keeps the leading 1.
		Ui.button(pendant.panel("DG-2F GAIN"), "DEFAULT").doClick();
		assertTrue(Pendant.script(gain).startsWith("if dg2f_daemon.write(\"RO\",85,[1, 10,10,10,10,10,10,0,"));
	}

	@Test
	public void graspSettingsGoToTheScriptAndTest() throws Exception {
		connect();
		DeltoProgramGraspNodeContribution grasp = (DeltoProgramGraspNodeContribution) pendant.node("DG-2F GRASP");
		Object view = pendant.view("DG-2F GRASP");
		openAndWait("DG-2F GRASP", "graspForceTf");
		// The mode index and motorCb5 are chosen before the force is typed. motorCb5 sets the
		// twelfth value of the list, RO 292 + 11 = 303.
		Ui.<JComboBox>field(view, "graspModeComboBox").setSelectedIndex(1);
		Ui.<JCheckBox>field(view, "motorCb5").doClick();
		Keyboard.type("5");
		Ui.press(Ui.<JTextField>field(view, "graspForceTf"));

		assertTrue(Pendant.script(grasp).startsWith(
				"if dg2f_daemon.write(\"RO\", 292, [1,0,0, 42,50,0,0, 0,0,0,0,1,0]) != True:"));
		test("DG-2F GRASP");
		assertArrayEquals(new int[] {1, 0, 0, 42, 50, 0, 0, 0, 0, 0, 0, 1, 0}, holding(292, 13));

		// Choosing releaseRb shrinks the write to a single 0 at RO 292, which TEST then stores.
		Ui.<JRadioButton>field(view, "releaseRb").doClick();
		assertTrue(Pendant.script(grasp).startsWith("if dg2f_daemon.write(\"RO\",292,[0]) != True:"));
		test("DG-2F GRASP");
		assertEquals(0, holding(292, 1)[0]);
	}

	@Test
	public void loadRecipeGoesToTheScriptAndTest() throws Exception {
		connect();
		DeltoProgramLoadNodeContribution load = (DeltoProgramLoadNodeContribution) pendant.node("DG-2F LOAD");
		// Type 1 writes just the recipe to RO 82, while type 2 writes 1 and the recipe to RO 292
		// and 293.
		load.setIntegerValue("KEY_INTEGER_TYPE", 1);
		load.setIntegerValue("KEY_INTEGER_LOAD_1", 4);
		assertTrue(Pendant.script(load).startsWith("if dg2f_daemon.write(\"RO\",82,[4]) != True:"));
		test("DG-2F LOAD");
		assertEquals(4, holding(82, 1)[0]);

		load.setIntegerValue("KEY_INTEGER_TYPE", 2);
		load.setIntegerValue("KEY_INTEGER_LOAD_2", 3);
		test("DG-2F LOAD");
		assertArrayEquals(new int[] {1, 3}, holding(292, 2));
	}

	@Test
	public void waitPollsTheChosenInputRegister() throws Exception {
		connect();
		DeltoProgramWaitNodeContribution wait = (DeltoProgramWaitNodeContribution) pendant.node("DG-2F WAIT");
		// Type 1 makes the loop poll RI 3 until it reads 1. The post-time sleep ends the script,
		// after the loop.
		wait.setIntegerValue("KEY_INTEGER_TYPE", 1);
		wait.setBooleanValue("KEY_BOOLEAN_POST_TIME", true);
		wait.setDoubleValue("KEY_DOUBLE_POST_TIME", 0.5);
		String script = Pendant.script(wait);
		assertTrue(script, script.startsWith("while True:\ninput_reg = dg2f_daemon.read(\"RI\", 3, 1)\n"));
		assertTrue(script.contains("if input_reg[0] == 1:\n"));
		assertTrue(script.endsWith(String.format("sleep(%f)\n", 0.5)));
	}

	@Test
	public void currentLimitsGoToTheScriptAndTest() throws Exception {
		connect();
		DeltoProgramCurrentNodeContribution current = (DeltoProgramCurrentNodeContribution) pendant.node("DG-2F CURRENT");
		// The activate value 1 comes first, then six currents. -120 is stored as 65536 - 120 =
		// 65416 at RO 389 + 6 = 395, and deactivating writes 0 at RO 389.
		current.setIntegerValue("KEY_INTEGER_CURRENT_01", 100);
		current.setIntegerValue("KEY_INTEGER_CURRENT_06", -120);
		assertTrue(Pendant.script(current).startsWith("if dg2f_daemon.write(\"RO\",389,[1, 100,0,0,0,0,65416]) != True:"));
		test("DG-2F CURRENT");
		assertArrayEquals(new int[] {1, 100, 0, 0, 0, 0, 65416}, holding(389, 7));

		current.setBooleanValue("KEY_BOOLEAN_ACTIVATE", false);
		test("DG-2F CURRENT");
		assertEquals(0, holding(389, 1)[0]);
	}

	@Test
	public void gpioOutputsGoToTheScriptAndTest() throws Exception {
		connect();
		DeltoProgramGPIONodeContribution gpio = (DeltoProgramGPIONodeContribution) pendant.node("DG-2F GPIO");
		// Output 2 alone gives [0,1,0] at RO 439, and the wait lets the installation's cache show
		// the same values.
		gpio.setBooleanValue("KEY_BOOLEAN_OUTPUT_2", true);
		assertTrue(Pendant.script(gpio).startsWith("if dg2f_daemon.write(\"RO\",439,[0,1,0]) != True:"));
		test("DG-2F GPIO");
		assertArrayEquals(new int[] {0, 1, 0}, holding(439, 3));
		Ui.awaitCache(installation, 439, 0, 1, 0);

		// With KEY_BOOLEAN_TYPE set and KEY_BOOLEAN_HIGH left unset, the node polls RI 127 and
		// waits for 0.
		gpio.setBooleanValue("KEY_BOOLEAN_TYPE", true);
		assertTrue(Pendant.script(gpio).contains("input_reg = dg2f_daemon.read(\"RI\", 127, 1)\nif length(input_reg) > 0:\nif input_reg[0] == 0:"));
	}
}
