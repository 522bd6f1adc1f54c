/*
 * Each public method packs its arguments into a list, calls the daemon method of the same name
 * over XML-RPC at "/RPC2", and converts the reply. Boolean replies go through processBoolean and
 * register reads through processIntArray. An unexpected reply type raises
 * UnknownResponseException, while transport and server faults surface as XmlRpcException from
 * execute.
 */
package com.callara.urcap.dg5fm.impl;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

public class XmlRpcMyDaemonInterface {
	
	private final XmlRpcClient client;

	public XmlRpcMyDaemonInterface(String host, int port) {
		XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
		config.setEnabledForExtensions(true);
		try {
			config.setServerURL(new URL("http://" + host + ":" + port + "/RPC2"));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// The 1000 ms timeout covers connecting only.
		config.setConnectionTimeout(1000);
		// Every execute call on this client reuses the config set here.
		client = new XmlRpcClient();
		client.setConfig(config);
	}
	
	/**
	 * XML-RPC passes arguments by position, so the order port, baudrate, slaveId must match the
	 * daemon method's parameters.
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

	public boolean disconnect() throws XmlRpcException, UnknownResponseException {
		// The daemon method takes no parameters, so an empty list is sent.
		Object result = client.execute("disconnect", new ArrayList<>());
		return processBoolean(result);
	}

	/**
	 * Asks the daemon for length values of signal_type starting at address.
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
	 * The values list travels as a single XML-RPC array, so writing [0, 1] at address 0 sends both
	 * values in one call.
	 */
	public boolean write(String signal_type, int address, ArrayList<Integer> values) throws XmlRpcException, UnknownResponseException {
		ArrayList<Object> args = new ArrayList<>();
		args.add(signal_type);
		args.add(address);
		args.add(values);
		Object result = client.execute("write", args);
		return processBoolean(result);
	}

	private boolean processBoolean(Object response) throws UnknownResponseException {
		// A null reply or any non-Boolean reply raises UnknownResponseException.
		if (response instanceof Boolean) {
			Boolean val = (Boolean) response;
			return val;
		}
		throw new UnknownResponseException();
	}
	
	private int[] processIntArray(Object response) throws UnknownResponseException {
		// XML-RPC arrays arrive as Object[]. Each element is unboxed into the result, so a reply
		// of {10, 30} becomes int[]{10, 30}.
		if (response instanceof Object[]) {
			Object[] objArr = (Object[]) response;
			int[] tmp = new int[objArr.length];
			for (int i = 0; i < tmp.length; i++) {
				// A non-Integer element throws ClassCastException instead of
				// UnknownResponseException. An empty reply gives an empty array.
				tmp[i] = (int) objArr[i];
			}
			return tmp;
		}
		throw new UnknownResponseException();
	}


}
