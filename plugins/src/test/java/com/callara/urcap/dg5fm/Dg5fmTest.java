package com.callara.urcap.dg5fm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.callara.urcap.Ui;
import com.callara.urcap.dg5fm.impl.node.DeltoInstallationNodeContribution;
import com.callara.urcap.dg5fm.impl.node.DeltoProgramJointNodeContribution;

import stubs.Keyboard;
import stubs.Pendant;

/** DG-5F-M: each job through the plug-in as the pendant starts it, against the daemon stand-in. */
public class Dg5fmTest {
	private static final String JOINT = "DG-5F-M JOINT";
	private Pendant pendant;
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

	private void awaitText(final JLabel label, final String text) throws Exception {
		Ui.await(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(label.getText());
			}
		});
	}

	@Test
	public void installationConnectsOverTcpShowsRegistersTakesControlAndDisconnects() throws Exception {
		assertEquals(Arrays.asList(JOINT), pendant.titles());
		pendant.daemon().set("RI", 0, 0x5F02, 0x105);
		pendant.daemon().set("RO", 385, 7, 3, 2);
		connect();
		assertEquals(0x5F02, installation.inputRegisters[0]);
		assertEquals("7", Ui.<JTextField>field(pendant.installationView(), "recipeTf1").getText());
		assertEquals(1, holding(0, 1)[0]);
		assertTrue(installation.onSystemControl);
		assertTrue(pendant.node(JOINT).isDefined());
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
		assertArrayEquals(new int[] {5, 0, 0}, holding(385, 3));

		Ui.<JTabbedPane>field(view, "tabbedPane").setSelectedIndex(1);
		Ui.<JComboBox<?>>field(view, "comboBox2").setSelectedIndex(2);
		Keyboard.type("-12.5");
		Ui.press(Ui.<JTextField>field(view, "advancedTf"));
		Ui.button(pendant.installationPanel(), "APPLY").doClick();
		assertEquals(65536 - 125, holding(319 + 2, 1)[0]);

		Ui.button(pendant.installationPanel(), "WRITE").doClick();
		assertArrayEquals(new int[] {0, 1}, holding(0, 2));
	}

	@Test
	public void aStoppedDaemonShowsInTheViewAndLeavesEverythingUndefinedUntilRestarted() throws Exception {
		pendant.open(installation);
		JLabel daemonLb = Ui.field(pendant.installationView(), "daemonLb");
		awaitText(daemonLb, "Daemon is running.");
		installation.onStopClick();
		awaitText(daemonLb, "Daemon is not running.");
		Ui.connectTcp(pendant);
		assertFalse(installation.isDefined());
		assertEquals(0, installation.holdingRegisters.length);
		assertFalse(pendant.node(JOINT).isDefined());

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
		Ui.await(new Callable<Boolean>() {
			public Boolean call() {
				return !jointTf1.getText().isEmpty();
			}
		});
		Keyboard.type("45.5", "-5", "500");
		Ui.press(jointTf1);
		Ui.press(Ui.<JTextField>field(view, "jointTf20"));
		Ui.press(Ui.<JTextField>field(view, "speedAllTf"));

		assertTrue(Pendant.script(joint).startsWith("if dg5f_daemon.write(\"RO\",7,[455,0,"));
		assertTrue(Pendant.script(joint).contains(",0,65486,500,500,"));
		test(JOINT);
		assertArrayEquals(new int[] {455, 0}, holding(7, 2));
		assertArrayEquals(new int[] {65486, 500}, holding(26, 2));
		assertEquals(500, holding(46, 1)[0]);
	}

	@Test
	public void jointLoadsTargetAndRealTimeValuesSavesARecipeAndEntersTeachMode() throws Exception {
		connect();
		DeltoProgramJointNodeContribution joint = (DeltoProgramJointNodeContribution) pendant.node(JOINT);
		pendant.daemon().set("RO", 7, 100, 65436);
		pendant.daemon().set("RO", 27, 250);
		pendant.daemon().set("RI", 6, 77);
		Ui.button(pendant.panel(JOINT), "TARGET").doClick();
		assertTrue(Pendant.script(joint).startsWith("if dg5f_daemon.write(\"RO\",7,[100,65436,0,"));
		Ui.button(pendant.panel(JOINT), "REAL TIME").doClick();
		assertTrue(Pendant.script(joint).startsWith("if dg5f_daemon.write(\"RO\",7,[77,0,0,"));
		assertTrue(Pendant.script(joint).contains(",0,250,0,"));

		joint.onSaveClick(new JTextField("3"), 0);
		assertEquals(3, holding(6, 1)[0]);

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
		pendant.daemon().stop();
		pendant.daemon().start();
		test(JOINT);
		assertEquals(0, holding(27, 1)[0]);
		assertFalse(installation.write("RO", 7, new ArrayList<Integer>(Arrays.asList(1))));
	}
}
