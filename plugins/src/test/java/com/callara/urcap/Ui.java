package com.callara.urcap;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import stubs.Keyboard;
import stubs.Pendant;

/** Test helpers: start a plug-in as the pendant does and use its views' controls as a user does. */
public final class Ui {
	private Ui() {
	}

	/** Starts the plug-in through its Activator and waits until its daemon runs. */
	public static Pendant start(String pkg, int port) throws Exception {
		final Pendant pendant = new Pendant(pkg, port);
		pendant.start();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return pendant.daemon().isRunning();
			}
		});
		return pendant;
	}

	/** Chooses Modbus TCP, types 127.0.0.1 into the IP field and presses CONNECT. */
	public static void connectTcp(Pendant pendant) throws Exception {
		Object view = pendant.installationView();
		Ui.<JRadioButton>field(view, "tcpRb").doClick();
		Keyboard.type("127.0.0.1");
		press(Ui.<JTextField>field(view, "ipTf"));
		button(pendant.installationPanel(), "CONNECT").doClick();
	}

	/** The first button under root whose text is text. */
	public static JButton button(Container root, String text) {
		for (Component c : root.getComponents()) {
			if (c instanceof JButton && text.equals(((AbstractButton) c).getText())) {
				return (JButton) c;
			}
			if (c instanceof Container) {
				JButton found = button((Container) c, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A view's control by its field name. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}

	/** Presses a control as a finger on the pendant does: its mouse listeners get mousePressed. */
	public static void press(Component c) {
		MouseEvent e = new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false);
		for (MouseListener l : c.getMouseListeners()) {
			l.mousePressed(e);
		}
	}

	/** Waits up to five seconds for the condition. */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within 5 s");
			}
			Thread.sleep(20);
		}
	}

	/** Waits until a popup whose script contains text has reached the controller. */
	public static void awaitPopup(final Pendant pendant, final String text) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				for (String popup : pendant.popups()) {
					if (popup.contains(text)) {
						return true;
					}
				}
				return false;
			}
		});
	}

	/** Waits until the installation's holding-register cache holds values from address on. */
	public static void awaitCache(final Object installation, final int address, final int... values) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				int[] cache = field(installation, "holdingRegisters");
				return cache.length >= address + values.length
						&& Arrays.equals(values, Arrays.copyOfRange(cache, address, address + values.length));
			}
		});
	}
}
