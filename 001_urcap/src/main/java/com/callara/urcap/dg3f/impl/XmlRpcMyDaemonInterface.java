/*
 * Wraps an Apache XML-RPC client that calls a daemon's RPC2 endpoint at a given host and port.
 * Each public method packs its arguments into a positional list in the order the remote function
 * expects, calls the named remote function, and converts the untyped reply with one of three
 * helpers. A reply of an unexpected type becomes UnknownResponseException. Transport and remote
 * faults surface as XmlRpcException.
 */
package com.callara.urcap.dg3f.impl;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

public class XmlRpcMyDaemonInterface {

	private final XmlRpcClient client;
	
	public XmlRpcMyDaemonInterface(String host, int port) {
		// Configure XMLRPC client.
		XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
		// Turns on Apache's XML-RPC extensions, so values outside the plain XML-RPC type set can
		// be exchanged.
		config.setEnabledForExtensions(true);
		try {
			config.setServerURL(new URL("http://" + host + ":" + port + "/RPC2"));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// Limits connecting to one second, so calls fail fast when the daemon is not listening.
		config.setConnectionTimeout(1000);
		client = new XmlRpcClient();
		client.setConfig(config);
	}
	
	// 명령어 예시
	public String[] getDeviceNames() throws XmlRpcException, UnknownResponseException {
		// Call get_device_names via XMLRPC
		Object result = client.execute("get_device_names", new ArrayList<Object>());
		return processStringArray(result);
	}
		
	


	// 명령어 예시
	public boolean addModbusRtu(String name, String port, int baudrate, int slaveId) throws XmlRpcException, UnknownResponseException {
		// Setup arguments.
		ArrayList<Object> args = new ArrayList<Object>();
		args.add(name);
		args.add(port);
		args.add(baudrate);
		args.add(slaveId);

		// Execute XMLRPC command.
		Object result = client.execute("add_modbus_rtu", args);
		return processBoolean(result);
	}

	public boolean addModbusTcp(String name, String host, int port, int slaveId) throws XmlRpcException, UnknownResponseException {
		// Setup arguments.
		ArrayList<Object> args = new ArrayList<Object>();
		args.add(name);
		args.add(host);
		args.add(port);
		args.add(slaveId);

		// Execute XMLRPC command.
		Object result = client.execute("add_modbus_tcp", args);
		return processBoolean(result);
	}

	public boolean removeModbus(String name) throws XmlRpcException, UnknownResponseException {
		// Setup parameters.
		ArrayList<Object> args = new ArrayList<Object>();
		args.add(name);

		// Execute XMLRPC command.
		Object result = client.execute("remove_modbus_device", args);		
		return processBoolean(result);
	}
		
	/**
	 * Reads length consecutive values of the given signal type from the named device, starting at
	 * address. Example: read("DG3F", "RO", 0, 110) returns 110 ints.
	 */
	public int[] read(String name, String signal_type, int address, int length) throws XmlRpcException, UnknownResponseException {
		ArrayList<Object> args = new ArrayList<Object>();
		args.add(name);
		args.add(signal_type);
		args.add(address);
		args.add(length);
		
		// Execute XMLRPC command.
		Object result = client.execute("read", args);		
		return processIntArray(result);
	}
	
	/**
	 * The values list is sent as one array argument, so the daemon receives a single list rather
	 * than separate numbers.
	 */
	public boolean write(String name, String signal_type, int address, ArrayList<Integer> values) throws XmlRpcException, UnknownResponseException {
		ArrayList<Object> args = new ArrayList<Object>();
		args.add(name);
		args.add(signal_type);
		args.add(address);
		args.add(values);
		
		// Execute XMLRPC command.
		Object result = client.execute("write", args);		
		return processBoolean(result);
	}
	
	//reponse를 받기위한 함수
	private boolean processBoolean(Object response) throws UnknownResponseException {
		if (response instanceof Boolean) {
			Boolean val = (Boolean) response;
			return val.booleanValue();
		}
		else {
			throw new UnknownResponseException();
		}
	}

	private int[] processIntArray(Object response) throws UnknownResponseException {
		// The library delivers XML-RPC arrays as Object[]. Each element is unboxed as an Integer,
		// so an element of another type raises ClassCastException rather than
		// UnknownResponseException.
		if (response instanceof Object[]) {
			Object[] objArr = (Object[] ) response;
			int[] tmp = new int[objArr.length];
			for (int i=0; i<tmp.length; i++) {
				tmp[i] = ((Integer) objArr[i]).intValue();
			}
			return tmp;
		}
		else {
			throw new UnknownResponseException();
		}
	}
	
	private String[] processStringArray(Object response) throws UnknownResponseException {
		// Each element is cast to String. An empty reply array gives an empty result.
		if (response instanceof Object[]) {
			Object[] objArr = (Object[] ) response;
			String[] tmp = new String[objArr.length];
			for (int i=0; i<tmp.length; i++) {
				tmp[i] = (String) objArr[i];
			}
			return tmp;
		}
		else {
			throw new UnknownResponseException();
		}
	}
}
