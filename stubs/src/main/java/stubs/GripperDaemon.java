package stubs;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.server.XmlRpcErrorLogger;
import org.apache.xmlrpc.server.XmlRpcNoSuchHandlerException;
import org.apache.xmlrpc.server.XmlRpcServerConfigImpl;
import org.apache.xmlrpc.webserver.WebServer;

/**
 * Stand-in for the gripper daemon and the gripper behind it (a server that commands a device;
 * not rebuilt). It serves the daemon's XML-RPC methods on 127.0.0.1:port (path /RPC2) over an
 * in-memory Modbus map instead of a serial or TCP link to a gripper: a write stores its values,
 * a read returns what is stored, a connect or disconnect answers from its arguments. Each call is
 * printed to stdout as one line.
 *
 * Served methods (the built XmlRpcMyDaemonInterface clients):
 * init_modbus_rtu(port, baud, slaveId), init_modbus_tcp(ip, port, slaveId), disconnect(),
 * read(table, address, length), write(table, address, values), and dg3f's is_open(),
 * get_coils(), get_holding_register(), get_input_register().
 * Tables: "RO" holding registers, "RI" input registers, "DO" coils, "DI" discrete inputs.
 */
public class GripperDaemon {

    private static final int SIZE = 1000;

    private final int port;
    private final Map<String, int[]> map = new HashMap<String, int[]>();
    private boolean open; // a Modbus connection is open; guarded by map
    private Server server;

    public GripperDaemon(int port) {
        this.port = port;
        for (String table : new String[] {"RO", "RI", "DO", "DI"}) {
            map.put(table, new int[SIZE]);
        }
    }

    public synchronized void start() throws Exception {
        if (server != null) return;
        Server s = new Server(port);
        s.getXmlRpcServer().setHandlerMapping(name -> request -> call(name, request));
        ((XmlRpcServerConfigImpl) s.getXmlRpcServer().getConfig()).setEnabledForExtensions(true);
        s.getXmlRpcServer().setErrorLogger(new XmlRpcErrorLogger() {
            @Override
            public void log(String msg, Throwable t) {
                // A fault goes back to the client and call() printed it; other errors get one line.
                if (!(t instanceof XmlRpcException)) System.err.println("GripperDaemon: " + msg);
            }
        });
        s.start();
        server = s;
        System.out.println("GripperDaemon: serving on 127.0.0.1:" + port);
    }

    /** Stops serving and frees the port; the open connection ends, the gripper's registers stay. */
    public synchronized void stop() {
        if (server == null) return;
        server.close();
        server = null;
        synchronized (map) {
            open = false;
        }
        System.out.println("GripperDaemon: stopped on port " + port);
    }

    public synchronized boolean isRunning() {
        return server != null;
    }

    /** What the map holds: length values of table from address. */
    public int[] get(String table, int address, int length) {
        synchronized (map) {
            int[] t = table(table, address, length);
            return Arrays.copyOfRange(t, address, address + length);
        }
    }

    /** Seeds values into table from address. */
    public void set(String table, int address, int... values) {
        synchronized (map) {
            System.arraycopy(values, 0, table(table, address, values.length), address, values.length);
        }
    }

    private int[] table(String table, int address, int length) {
        int[] t = map.get(table);
        if (t == null) throw new IllegalArgumentException("unknown table " + table);
        if (address < 0 || length < 0 || address + length > t.length) {
            throw new IllegalArgumentException("address out of range: " + table + " " + address + "+" + length);
        }
        return t;
    }

    private Object call(String name, XmlRpcRequest request) throws XmlRpcException {
        Object[] args = new Object[request.getParameterCount()];
        for (int i = 0; i < args.length; i++) args[i] = request.getParameter(i);
        String line = name + Arrays.deepToString(args);
        try {
            Object result = dispatch(name, args);
            System.out.println("GripperDaemon: " + line + " -> "
                    + (result instanceof Object[] ? Arrays.toString((Object[]) result) : result));
            return result;
        } catch (XmlRpcException e) {
            System.out.println("GripperDaemon: " + line + " -> fault: " + e.getMessage());
            throw e;
        } catch (RuntimeException e) {
            System.out.println("GripperDaemon: " + line + " -> fault: " + e);
            throw new XmlRpcException(e.toString(), e);
        }
    }

    private Object dispatch(String name, Object[] args) throws XmlRpcException {
        synchronized (map) {
            switch (name) {
                case "init_modbus_rtu":
                    open = !((String) args[0]).isEmpty() && (Integer) args[1] > 0 && slaveId(args[2]);
                    return open;
                case "init_modbus_tcp":
                    int p = (Integer) args[1];
                    open = ipv4((String) args[0]) && p >= 1 && p <= 65535 && slaveId(args[2]);
                    return open;
                case "disconnect":
                    open = false;
                    return true;
                case "is_open":
                    return open;
                case "read":
                    if (!open) throw new XmlRpcException("no open Modbus connection");
                    return boxed(get((String) args[0], (Integer) args[1], (Integer) args[2]));
                case "write":
                    return write((String) args[0], (Integer) args[1], args[2]);
                case "get_coils":
                    return open ? boxed(get("DO", 0, 3)) : new Object[0];
                case "get_holding_register":
                    return open ? boxed(get("RO", 0, 109)) : new Object[0];
                case "get_input_register":
                    return open ? boxed(get("RI", 0, 39)) : new Object[0];
                default:
                    throw new XmlRpcNoSuchHandlerException("No such method: " + name);
            }
        }
    }

    /** False on no open connection, a read-only table ("RI", "DI") or addresses outside the map. */
    private boolean write(String table, int address, Object values) {
        Object[] v = values instanceof List ? ((List<?>) values).toArray() : (Object[]) values;
        int[] t = map.get(table);
        if (!open || !("RO".equals(table) || "DO".equals(table))
                || address < 0 || address + v.length > t.length) {
            return false;
        }
        for (int i = 0; i < v.length; i++) t[address + i] = ((Number) v[i]).intValue();
        return true;
    }

    private static boolean slaveId(Object id) {
        int i = (Integer) id;
        return i >= 1 && i <= 247;
    }

    private static boolean ipv4(String ip) {
        if (!ip.matches("\\d{1,3}(\\.\\d{1,3}){3}")) return false;
        for (String part : ip.split("\\.")) {
            if (Integer.parseInt(part) > 255) return false;
        }
        return true;
    }

    private static Object[] boxed(int[] values) {
        Object[] o = new Object[values.length];
        for (int i = 0; i < values.length; i++) o[i] = values[i];
        return o;
    }

    /** WebServer on 127.0.0.1 that fails at once on a busy port and frees its port on close(). */
    private static class Server extends WebServer {
        Server(int port) throws IOException {
            super(port, InetAddress.getByName("127.0.0.1"));
        }

        @Override
        protected ServerSocket createServerSocket(int port, int backlog, InetAddress addr) throws IOException {
            try {
                return super.createServerSocket(port, backlog, addr);
            } catch (BindException e) {
                // WebServer retries a BindException for about 10 s; a busy port fails at once.
                throw new IOException("port " + port + " is in use", e);
            }
        }

        void close() {
            shutdown();
            try {
                serverSocket.close();
            } catch (IOException e) {
                log(e);
            }
        }

        @Override
        public void log(Throwable t) {
            // The listener's accept fails with "Socket closed" once close() ran: not an error.
            if (serverSocket == null || !serverSocket.isClosed()) super.log(t);
        }
    }

    /** Runs the stand-in alone: java stubs.GripperDaemon [port] (default 50598). */
    public static void main(String[] args) {
        try {
            new GripperDaemon(args.length > 0 ? Integer.parseInt(args[0]) : 50598).start();
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
    }
}
