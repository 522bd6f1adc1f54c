/*
 * Client for an XML-RPC daemon found at path /RPC2 on the given host and port. Each public method
 * packs its arguments into a list and calls the server method of the same name. It then checks the
 * reply's type: Boolean replies and arrays of Integers are converted, and any other reply type
 * raises UnknownResponseException. Transport and server faults come out as XmlRpcException. The
 * object keeps only the configured client and no connection state of its own.
 */
package com.callara.urcap.dg4f.impl;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

public class XmlRpcMyDaemonInterface {
	private final XmlRpcClient client;

	public XmlRpcMyDaemonInterface(String host, int port) {

		// create configuration
		XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
		// Lets the client send and receive types beyond plain XML-RPC.
		config.setEnabledForExtensions(true);
		try {
			// If the URL is malformed, the stack trace is printed and construction goes on without
			// a server URL.
			config.setServerURL(new URL("http://" + host + ":" + port + "/RPC2"));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// Only connecting is bounded to one second; the reply timeout is not set here.
		config.setConnectionTimeout(1000); // timeout in milliseconds

		// create client instance
		client = new XmlRpcClient();
		client.setConfig(config);
	}

	public boolean init_modbus_rtu(String port, int baudrate, int slaveId) throws XmlRpcException,
	UnknownResponseException {
		java.util.ArrayList<Object> args = new java.util.ArrayList<Object>();
		args.add(port);
		args.add( Integer.valueOf(baudrate) );
		args.add( Integer.valueOf(slaveId) );
		// The RTU and TCP init calls both return whatever Boolean the daemon reports, so false
		// means the daemon refused rather than the call failing.
		Object result = client.execute("init_modbus_rtu", args);
		return processBoolean(result);
	}


	public boolean init_modbus_tcp(String ip, int port, int slaveId) throws XmlRpcException,
	UnknownResponseException {
		java.util.ArrayList<Object> args = new java.util.ArrayList<Object>();
		args.add(ip);
		args.add( Integer.valueOf(port));
		args.add( Integer.valueOf(slaveId) );
		Object result = client.execute("init_modbus_tcp", args);
		return processBoolean(result);
	}

	public boolean disconnect() throws XmlRpcException,
	UnknownResponseException {
		Object result = client.execute("disconnect", new java.util.ArrayList<Object>());
		return processBoolean(result);
	}


	/**
	 * The result has one int per element the daemon returns; length is forwarded as given and not
	 * compared with the reply's size.
	 */
	public int[] read(String signal_type, int address, int length) throws XmlRpcException,
	UnknownResponseException {
		java.util.ArrayList<Object> args = new java.util.ArrayList<Object>();
		args.add(signal_type);
		args.add( Integer.valueOf(address) );
		args.add( Integer.valueOf(length) );

		Object result = client.execute("read", args);
		return processIntArray(result);
	}

	public boolean write(String signal_type, int address, ArrayList<Integer> values) throws XmlRpcException,
	UnknownResponseException {
		java.util.ArrayList<Object> args = new java.util.ArrayList<Object>();
		args.add(signal_type);
		args.add( Integer.valueOf(address));
		// The whole list goes as a single XML-RPC array argument after the type and address.
		args.add( values);
		Object result = client.execute("write", args);
		return processBoolean(result);
	}

	/**
	 * If the result is the expected one, then it is converted, other wise an exception is thrown
	 */
	private boolean processBoolean(Object response) throws UnknownResponseException {
		if (response instanceof Boolean) {
			Boolean val = (Boolean) response;
			return val.booleanValue();
		} else {
			throw new UnknownResponseException();
		}
	}


	/**
	 * If the result is the expected one, then it is converted, other wise an exception is thrown
	 */
	private int[] processIntArray(Object response) throws UnknownResponseException {
		// Each element is cast to Integer. For example, a reply of 5, 0, 7 becomes int[]{5, 0, 7}.
		// An element of another type makes the cast throw ClassCastException instead of
		// UnknownResponseException.
		if (response instanceof Object[]) {
			Object[] objArr = (Object[]) response;
			int[] tmp = new int[objArr.length];
			for (int i=0; i<tmp.length; i++)
				tmp[i] = ((Integer) objArr[i]).intValue();
			return tmp;
		} else {
			throw new UnknownResponseException();
		}
	}

}
