/*
 * Client for a daemon's Modbus functions over XML-RPC, using an HTTP address built from the host,
 * the port and the path /RPC2. Each public method packs its arguments into a parameter list in the
 * order the remote method expects, calls the remote method of the same name, and converts the
 * reply. Connect, disconnect and write return booleans, and read returns an int array. A reply of
 * another shape raises UnknownResponseException, and transport errors surface as XmlRpcException.
 */
package com.callara.urcap.dg1f.impl;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

public class XmlRpcMyDaemonInterface {

    private final XmlRpcClient client;

    public XmlRpcMyDaemonInterface(String host, int port) {
        XmlRpcClientConfigImpl clientConfig = new XmlRpcClientConfigImpl();
        clientConfig.setEnabledForExtensions(true);
    	try {
			// If the URL is malformed, the stack trace is printed and the client is still built,
			// but without a server URL.
			clientConfig.setServerURL(new URL("http://" + host + ":" + port + "/RPC2"));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
        // Limits connection setup to 1000 ms. No reply timeout is set here.
        clientConfig.setConnectionTimeout(1000);

        client = new XmlRpcClient();
        client.setConfig(clientConfig);
    }

    //=======================================
    // Public API
    //=======================================
    public boolean init_modbus_rtu( String port, int baudrate, int slaveId) throws XmlRpcException, UnknownResponseException {
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(port);
		params.add(baudrate);
		params.add(slaveId);
		
		// The daemon receives the parameters by position: port, baud rate, slave id.
		Object response = client.execute("init_modbus_rtu", params);
		return processBoolean(response);
	}

    public boolean init_modbus_tcp( String ip, int port, int slaveId) throws XmlRpcException, UnknownResponseException {
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(ip);
		params.add(port);
		params.add(slaveId);

		Object response = client.execute("init_modbus_tcp", params);
		return processBoolean(response);
	}

    public boolean disconnect() throws XmlRpcException, UnknownResponseException {
		ArrayList<Object> params = new ArrayList<Object>();

		// The list is sent empty, so the remote call has no arguments.
		Object response = client.execute("disconnect", params);
		return processBoolean(response);
	}

	/**
	 * Asks for length values of the given register type starting at address, and returns one int
	 * per value.
	 */
	public int[] read( String signal_type, int address, int length) throws XmlRpcException, UnknownResponseException {
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(signal_type);
		params.add(address);
		params.add(length);

		Object response = client.execute("read", params);
		return processIntArray(response);
	}

	public boolean write(String signal_type, int address, ArrayList<Integer> data) throws XmlRpcException, UnknownResponseException {
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(signal_type);
		params.add(address);
		// The Integer list is sent as a single XML-RPC array parameter.
		params.add(data);

		Object response = client.execute("write", params);
		return processBoolean(response);
	}

	//================================
	// Private API
	//================================

	private boolean processBoolean(Object response) throws UnknownResponseException {
		// A Boolean reply is unboxed. Any other reply, including null, raises
		// UnknownResponseException.
		if (response instanceof Boolean) {
			Boolean val = (Boolean)response;
			return val;
		} else {
			throw new UnknownResponseException();
		}
	}

	private int[] processIntArray(Object response) throws UnknownResponseException {
		// XML-RPC arrays arrive as Object[]. Each element is cast to Integer, so a non-integer
		// element throws ClassCastException rather than UnknownResponseException.
		if (response instanceof Object[]) {
			Object[] objArr = (Object[])response;
			int[] tmp = new int[objArr.length];
			
			for(int i= 0;i<tmp.length;i++) {
				tmp[i] = (Integer) objArr[i];
			}
			return tmp;
		} else {
			throw new UnknownResponseException();
		}
	}

}
