package com.callara.urcap.dg3f.impl;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

public class XmlRpcMyDaemonInterface {
	
	/**
	 * One client, configured once in the constructor and reused by every call.
	 */
	private final XmlRpcClient client;

	public XmlRpcMyDaemonInterface(String host, int port) {
		XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
		config.setEnabledForExtensions(true);
		try {
			config.setServerURL(new URL("http://" + host + ":" + port + "/RPC2"));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// The connection timeout is in milliseconds, so a connection attempt gives up after one
		// second.
		config.setConnectionTimeout(1000);
		client = new XmlRpcClient();
		client.setConfig(config);
	}
	
	public boolean is_open() throws XmlRpcException, UnknownResponseException {
		Object result = client.execute("is_open", new ArrayList<>());
		return processBoolean(result);
	}
	
	/**
	 * Arguments are positional: the daemon receives port, baudrate and slaveId in exactly this
	 * order.
	 */
	public boolean init_modbus_rtu(String port, int baudrate, int slaveId) throws XmlRpcException, UnknownResponseException{
		ArrayList<Object> args = new ArrayList<>();
		args.add(port);
		args.add(baudrate);
		args.add(slaveId);
		Object result = client.execute("init_modbus_rtu", args);
		return processBoolean(result);
	}
	
	public boolean init_modbus_tcp(String ip, int port, int slaveId) throws XmlRpcException, UnknownResponseException{
		ArrayList<Object> args = new ArrayList<>();
		args.add(ip);
		args.add(port);
		args.add(slaveId);
		Object result = client.execute("init_modbus_tcp", args);
		return processBoolean(result);
	}
	
	public int[] getCoils() throws XmlRpcException, UnknownResponseException {
		Object result = client.execute("get_coils", new ArrayList<>());
		return processIntArray(result);
	}
	
	public int[] getHoldingReg() throws XmlRpcException, UnknownResponseException {
		Object result = client.execute("get_holding_register", new ArrayList<>());
		return processIntArray(result);
	}
	
	public int[] getInputReg() throws XmlRpcException, UnknownResponseException {
		Object result = client.execute("get_input_register", new ArrayList<>());
		return processIntArray(result);
	}
	
	/**
	 * Maps to the daemon's disconnect procedure, not to a procedure named reset.
	 */
	public boolean resetModbus() throws XmlRpcException, UnknownResponseException {
		Object result = client.execute("disconnect", new ArrayList<>());
		return processBoolean(result);
	}
	
	/**
	 * values is sent as one list argument after signal_type and address.
	 */
	public boolean write(String signal_type, int address, ArrayList<Integer> values) throws XmlRpcException, UnknownResponseException {
		ArrayList<Object> args = new ArrayList<>();
		args.add(signal_type);
		args.add(address);
		args.add(values);
		Object result = client.execute("write", args);
		return processBoolean(result);
	}

	/**
	 * Only a Boolean reply is accepted; anything else, including null, becomes
	 * UnknownResponseException.
	 */
	private boolean processBoolean(Object response) throws UnknownResponseException {
		if (response instanceof Boolean) {
			Boolean val = (Boolean) response;
			return val;
		}
		throw new UnknownResponseException();
	}
	
	/**
	 * Expects the XML-RPC array as Object[]. Each element is unboxed through an int cast, so [1,
	 * 0, 1] becomes int[]{1, 0, 1}, and an empty array yields an empty int[].
	 */
	private int[] processIntArray(Object response) throws UnknownResponseException {
		if (response instanceof Object[]) {
			Object[] objArr = (Object[]) response;
			int[] tmp = new int[objArr.length];
			for (int i = 0; i < tmp.length; i++) {
				tmp[i] = (int) objArr[i];
			}
			return tmp;
		}
		throw new UnknownResponseException();
	}


}
