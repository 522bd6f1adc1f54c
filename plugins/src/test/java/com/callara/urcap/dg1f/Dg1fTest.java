package com.callara.urcap.dg1f;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.callara.urcap.Ui;
import com.callara.urcap.dg1f.impl.node.DeltoInstallationNodeContribution;
import com.callara.urcap.dg1f.impl.node.DeltoProgramCurrentNodeContribution;
import com.callara.urcap.dg1f.impl.node.DeltoProgramGPIONodeContribution;
import com.callara.urcap.dg1f.impl.node.DeltoProgramGainNodeContribution;
import com.callara.urcap.dg1f.impl.node.DeltoProgramJointNodeContribution;
import com.callara.urcap.dg1f.impl.node.DeltoProgramLoadNodeContribution;
import com.callara.urcap.dg1f.impl.node.DeltoProgramWaitNodeContribution;

import stubs.Keyboard;
import stubs.Pendant;

/** DG-1F: each job through the plug-in as the pendant starts it, against the daemon stand-in. */
public class Dg1fTest {
	private Pendant pendant;
	private DeltoInstallationNodeContribution installation;

	@Before
	public void start() throws Exception {
		// The port number is the one the generated script's XML-RPC factory points at, as the
		// first test checks.
		pendant = Ui.start("dg1f", 50602);
		installation = (DeltoInstallationNodeContribution) pendant.installation();
	}

	@After
	public void stop() throws Exception {
		// JUnit runs this after every test, failed or not, so no pendant outlives its test.
		pendant.stop();
	}

	/**
	 * Fails at once if the TCP connect did not define the installation, so later assertions never
	 * run against a dead connection.
	 */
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

	@Test
	public void installationConnectsOverTcpReadsRegistersTakesControlAndDisconnects() throws Exception {
		// The pendant holds one title per program node, six for this gripper.
		assertEquals(6, pendant.titles().size());
		// RI is preset before connecting so that the connect's register read has known values to
		// copy into inputRegisters.
		pendant.daemon().set("RI", 0, 0x1F01, 0x105);
		connect();
		assertEquals(0x1F01, installation.inputRegisters[0]);
		// Taking control shows as 1 in RO 0 and as the onSystemControl flag.
		assertEquals(1, holding(0, 1)[0]);
		assertTrue(installation.onSystemControl);
		assertTrue(pendant.node("DG-1F JOINT").isDefined());
		assertTrue(pendant.script().startsWith(
				"dg1f_daemon = rpc_factory(\"xmlrpc\", \"http://127.0.0.1:50602/RPC2\")"));

		Ui.button(pendant.installationPanel(), "DISCONNECT").doClick();
		assertFalse(installation.isDefined());
		assertFalse(pendant.node("DG-1F JOINT").isDefined());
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
		assertEquals(0, installation.holdingRegisters.length);
		// The title is the assertion message, so a node that is still defined is named in the
		// failure.
		for (String title : pendant.titles()) {
			assertFalse(title, pendant.node(title).isDefined());
		}
	}

	@Test
	public void programNodesAreUndefinedInTeachMode() throws Exception {
		connect();
		DeltoProgramJointNodeContribution joint = (DeltoProgramJointNodeContribution) pendant.node("DG-1F JOINT");
		// Teach mode takes effect asynchronously. Once the installation flags it, RO 2 reads 1 and
		// the joint node reports itself undefined.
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
	public void jointTargetsTypedInTheViewGoToTheScriptAndTest() throws Exception {
		connect();
		final DeltoProgramJointNodeContribution joint = (DeltoProgramJointNodeContribution) pendant.node("DG-1F JOINT");
		pendant.open(joint);
		final JTextField jointTf1 = Ui.field(pendant.view("DG-1F JOINT"), "jointTf1");
		// Typing waits until the preview has put text in jointTf1, so the typed values come after
		// the preview's.
		Ui.await(new Callable<Boolean>() {
			public Boolean call() {
				return !jointTf1.getText().isEmpty();
			}
		});
		// Keyboard.type queues the text that the next Ui.press enters. For example, 45.5 is stored
		// in tenths as 455, and -5 becomes -50, written as the unsigned 16-bit value 65536 - 50 =
		// 65486.
		Keyboard.type("45.5");
		Ui.press(jointTf1);
		Keyboard.type("-5");
		Ui.press(Ui.<JTextField>field(pendant.view("DG-1F JOINT"), "jointTf2"));
		// The assertion below expects address 9 to stay 0 after 999 is typed, so that entry does
		// not reach the register.
		Keyboard.type("999");
		Ui.press(Ui.<JTextField>field(pendant.view("DG-1F JOINT"), "jointTf3"));

		assertTrue(Pendant.script(joint).startsWith("if dg1f_daemon.write(\"RO\",7,[455,65486,0,0,"));
		test("DG-1F JOINT");
		assertArrayEquals(new int[] {455, 65486, 0}, holding(7, 3));
		// The same write covers RO 27, which holds 300 although no speed was typed.
		assertEquals(300, holding(27, 1)[0]);
	}

	@Test
	public void gainValuesGoToTheScriptAndTest() throws Exception {
		connect();
		DeltoProgramGainNodeContribution gain = (DeltoProgramGainNodeContribution) pendant.node("DG-1F GAIN");
		// The list written at RO 85 starts with the control value 1, and untouched gains stay 10,
		// so KEY_P_GAIN_2 = 25 gives 1, 10, 25, 10.
		gain.setIntegerValue("KEY_INTEGER_CONTROL", 1);
		gain.setIntegerValue("KEY_P_GAIN_2", 25);
		gain.setIntegerValue("KEY_I_LIMIT_3", 7);

		assertTrue(Pendant.script(gain).startsWith("if dg1f_daemon.write(\"RO\",85,[1, 10,25,10,0,"));
		test("DG-1F GAIN");
		assertArrayEquals(new int[] {1, 10, 25, 10}, holding(85, 4));
		// KEY_I_LIMIT_3 lands 63 registers past the block start, at RO 148.
		assertEquals(7, holding(85 + 63, 1)[0]);
	}

	@Test
	public void loadRecipeGoesToTheScriptAndTest() throws Exception {
		connect();
		DeltoProgramLoadNodeContribution load = (DeltoProgramLoadNodeContribution) pendant.node("DG-1F LOAD");
		// Type 1 writes only the chosen recipe, 4, to RO 82. Type 2, below, writes 1 followed by
		// its recipe, 3, to RO 292 and 293.
		load.setIntegerValue("KEY_INTEGER_TYPE", 1);
		load.setIntegerValue("KEY_INTEGER_LOAD_1", 4);

		assertTrue(Pendant.script(load).startsWith("if dg1f_daemon.write(\"RO\",82,[4]) != True:"));
		test("DG-1F LOAD");
		assertEquals(4, holding(82, 1)[0]);

		load.setIntegerValue("KEY_INTEGER_TYPE", 2);
		load.setIntegerValue("KEY_INTEGER_LOAD_2", 3);
		test("DG-1F LOAD");
		assertArrayEquals(new int[] {1, 3}, holding(292, 2));
	}

	@Test
	public void waitPollsTheChosenInputRegister() throws Exception {
		connect();
		DeltoProgramWaitNodeContribution wait = (DeltoProgramWaitNodeContribution) pendant.node("DG-1F WAIT");
		// With type 3 the loop polls RI 5 until it reads 1. The pre-time sleep comes before the
		// loop, and the expected text uses the same %f format.
		wait.setIntegerValue("KEY_INTEGER_TYPE", 3);
		wait.setBooleanValue("KEY_BOOLEAN_PRE_TIME", true);
		wait.setDoubleValue("KEY_DOUBLE_PRE_TIME", 0.5);
		String script = Pendant.script(wait);
		assertTrue(script, script.startsWith(String.format("sleep(%f)\nwhile True:\n", 0.5)));
		assertTrue(script.contains("input_reg = dg1f_daemon.read(\"RI\", 5, 1)\n"));
		assertTrue(script.contains("if input_reg[0] == 1:\n"));
	}

	@Test
	public void currentLimitsGoToTheScriptAndTest() throws Exception {
		connect();
		DeltoProgramCurrentNodeContribution current = (DeltoProgramCurrentNodeContribution) pendant.node("DG-1F CURRENT");
		current.setIntegerValue("KEY_INTEGER_CURRENT_01", 500);
		// -150 is written as 65536 - 150 = 65386 after the leading activate value 1. Clearing
		// KEY_BOOLEAN_ACTIVATE shrinks the write to just [0].
		current.setIntegerValue("KEY_INTEGER_CURRENT_03", -150);

		assertTrue(Pendant.script(current).startsWith("if dg1f_daemon.write(\"RO\",389,[1, 500,0,65386]) != True:"));
		test("DG-1F CURRENT");
		assertArrayEquals(new int[] {1, 500, 0, 65386}, holding(389, 4));

		current.setBooleanValue("KEY_BOOLEAN_ACTIVATE", false);
		assertTrue(Pendant.script(current).startsWith("if dg1f_daemon.write(\"RO\",389,[0]) != True:"));
	}

	@Test
	public void gpioOutputsGoToTheScriptAndTest() throws Exception {
		connect();
		DeltoProgramGPIONodeContribution gpio = (DeltoProgramGPIONodeContribution) pendant.node("DG-1F GPIO");
		// Outputs 1 and 3 give [1,0,1] at RO 439.
		gpio.setBooleanValue("KEY_BOOLEAN_OUTPUT_1", true);
		gpio.setBooleanValue("KEY_BOOLEAN_OUTPUT_3", true);

		assertTrue(Pendant.script(gpio).startsWith("if dg1f_daemon.write(\"RO\",439,[1,0,1]) != True:"));
		test("DG-1F GPIO");
		assertArrayEquals(new int[] {1, 0, 1}, holding(439, 3));
		// Waits until the installation's cached copy from RO 439 shows the same three values,
		// because the cache catches up after the write.
		Ui.awaitCache(installation, 439, 1, 0, 1);

		// With KEY_BOOLEAN_TYPE set, the node polls RI 127 instead, and KEY_BOOLEAN_HIGH makes it
		// wait for 1.
		gpio.setBooleanValue("KEY_BOOLEAN_TYPE", true);
		gpio.setBooleanValue("KEY_BOOLEAN_HIGH", true);
		String script = Pendant.script(gpio);
		assertTrue(script.contains("input_reg = dg1f_daemon.read(\"RI\", 127, 1)\nif length(input_reg) > 0:\nif input_reg[0] == 1:"));
	}

	@Test
	public void aWriteRefusedByTheGripperShowsAFailurePopup() throws Exception {
		connect();
		pendant.daemon().stop();
		pendant.daemon().start();
		// The count is taken first so that only a popup added by this write is inspected.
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
