/*
 * Wraps an Apache XML-RPC client aimed at the daemon's /RPC2 endpoint and exposes its Modbus
 * calls: open an RTU or TCP link, disconnect, read and write registers. Each public method packs
 * its arguments into a positional list and calls the remote method of the same name. It then
 * checks the reply with one of two converters, which throw UnknownResponseException when the reply
 * has an unexpected type.
 */
package com.callara.urcap.dg2f.impl;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

/**
 * Encapsulates an XML-RPC connection to the daemon.
 */
public class XmlRpcMyDaemonInterface {
    private final XmlRpcClient client;

    public XmlRpcMyDaemonInterface(String host, int port) {
        XmlRpcClientConfigImpl client_config = new XmlRpcClientConfigImpl();
        client_config.setEnabledForExtensions(true);
        try {
            client_config.setServerURL(new URL("http://" + host + ":" + port + "/RPC2"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // set a connection timeout to prevent it from locking up for too long
        client_config.setConnectionTimeout(1000);

        this.client = new XmlRpcClient();
        this.client.setConfig(client_config);
    }

    /**
     * Arguments travel by position, so their order must match the daemon's parameters: port,
     * baudrate, slave id.
     */
    public boolean init_modbus_rtu(String port, int baudrate, int slave_id) throws XmlRpcException, UnknownResponseException {
        ArrayList<Object> args = new ArrayList<>();
        args.add(port);
        args.add(baudrate);
        args.add(slave_id);

        Object result = client.execute("init_modbus_rtu", args);

        return processBoolean(result);
    }

    public boolean init_modbus_tcp(String ip, int port, int slave_id) throws XmlRpcException, UnknownResponseException {
        ArrayList<Object> args = new ArrayList<>();
        args.add(ip);
        args.add(port);
        args.add(slave_id);

        Object result = client.execute("init_modbus_tcp", args);

        return processBoolean(result);
    }

    public boolean disconnect() throws XmlRpcException, UnknownResponseException {
        Object result = client.execute("disconnect", new ArrayList<>());
        return processBoolean(result);
    }

    /**
     * Returns however many values the daemon sends back and does not check the count against
     * length, so callers that copy a fixed count rely on the daemon honouring it.
     */
    public int[] read(String signal_type, int address, int length) throws XmlRpcException, UnknownResponseException {
        ArrayList<Object> args = new ArrayList<>();
        args.add(signal_type);
        args.add(address);
        args.add(length);

        Object result = client.execute("read", args);

        return processIntArray(result);
    }

    /**
     * The Integer list is sent as one array argument after the register type and start address.
     */
    public boolean write(String signal_type, int address, ArrayList<Integer> values) throws XmlRpcException, UnknownResponseException {
        ArrayList<Object> args = new ArrayList<>();
        args.add(signal_type);
        args.add(address);
        args.add(values);

        Object result = client.execute("write", args);

        return processBoolean(result);
    }

    // Private methods

    private boolean processBoolean(Object response) throws UnknownResponseException {
        // Only a Boolean reply is accepted; any other reply type becomes UnknownResponseException.
        if (response instanceof Boolean) {
            Boolean val = (Boolean) response;
            return val;
        }
        throw new UnknownResponseException();
    }

    private int[] processIntArray(Object response) throws UnknownResponseException {
        if (response instanceof Object[]) {
            Object[] objArr = (Object[]) response;
            int[] tmp = new int[objArr.length];
            for (int i = 0; i < tmp.length; i++) {
                // Each element is cast to Integer, so an array that holds another type throws
                // ClassCastException rather than UnknownResponseException.
                tmp[i] = (Integer) objArr[i];
            }
            return tmp;
        }
        throw new UnknownResponseException();
    }

}
