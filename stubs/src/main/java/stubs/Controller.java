// Stand-in for the robot controller's secondary port 30002, where the plug-ins send popup
// scripts: a listener on 127.0.0.1:30002 that prints and keeps each script it receives.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/** One per JVM: start() listens once; if the port is taken it prints a note and goes on. */
public final class Controller {
	public static final int PORT = 30002;
	private static final List<String> SCRIPTS = new ArrayList<String>();
	private static boolean started;

	private Controller() {
	}

	public static synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		final ServerSocket server;
		try {
			server = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
		} catch (IOException e) {
			System.out.println("Controller: 127.0.0.1:" + PORT + " not available (" + e.getMessage()
					+ "), popups are not received");
			return;
		}
		Thread thread = new Thread("controller-30002") {
			@Override
			public void run() {
				while (true) {
					try {
						Socket socket = server.accept();
						try {
							receive(socket.getInputStream());
						} finally {
							socket.close();
						}
					} catch (IOException e) {
						System.out.println("Controller: " + e);
					}
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	private static void receive(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		String script = new String(bytes.toByteArray(), "US-ASCII");
		System.out.println("Controller received:\n" + script);
		synchronized (SCRIPTS) {
			SCRIPTS.add(script);
		}
	}

	/** Scripts received so far, from index from on. */
	static List<String> scripts(int from) {
		synchronized (SCRIPTS) {
			return new ArrayList<String>(SCRIPTS.subList(Math.min(from, SCRIPTS.size()), SCRIPTS.size()));
		}
	}

	static int count() {
		synchronized (SCRIPTS) {
			return SCRIPTS.size();
		}
	}
}
