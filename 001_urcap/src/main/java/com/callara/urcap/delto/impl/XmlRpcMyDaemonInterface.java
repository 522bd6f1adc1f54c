package com.callara.urcap.delto.impl;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

public class XmlRpcMyDaemonInterface {

    private final XmlRpcClient client;

    public XmlRpcMyDaemonInterface(String ip, int port)
    {
		XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
		config.setEnabledForExtensions(true);
		try {
			// A malformed address is only printed, and the constructor still returns a client.
			config.setServerURL(new URL("http://" + ip + ":" + port + "/RPC2"));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// Connection attempts give up after 1000 milliseconds.
		config.setConnectionTimeout(1000);

		client = new XmlRpcClient();
		client.setConfig(config);
    }

    public boolean init_modbus_rtu(String portname, int baudrate, int slave_id) throws XmlRpcException, UnknownResponseException{
        ArrayList<Object> args = new ArrayList<Object>();
        args.add(portname);
        args.add(baudrate);
        args.add(slave_id);

        Object result = client.execute("init_modbus_rtu", args);
            
        return processBoolean(result);
    }

    public boolean init_modbus_tcp(String ip, int port, int slave_id) throws XmlRpcException, UnknownResponseException{
        ArrayList<Object> args = new ArrayList<Object>();
        args.add(ip);
        args.add(port);
        args.add(slave_id);

        Object result = client.execute("init_modbus_tcp", args);
        return processBoolean(result);
    }

    public boolean disconnect() throws XmlRpcException, UnknownResponseException{
        Object result = client.execute("disconnect", new ArrayList<Object>());
        return processBoolean(result);
    }

    public int[] read(String signal_type, int address, int length) throws XmlRpcException, UnknownResponseException{
        ArrayList<Object> args = new ArrayList<Object>();
        args.add(signal_type);
        args.add(address);
        args.add(length);

        Object result = client.execute("read", args);
        return processIntArray(result);
    }

    public boolean write(String signal_type, int address, ArrayList<Integer> values) throws XmlRpcException, UnknownResponseException{

        ArrayList<Object> args = new ArrayList<Object>();
        args.add(signal_type);
        args.add(address);
        args.add(values);
        
        Object result = client.execute("write", args);
        return processBoolean(result);
    }

    /**
     * XML-RPC booleans arrive boxed. Anything else, including null, raises
     * UnknownResponseException.
     */
    private boolean processBoolean(Object response) throws UnknownResponseException {
        
        if (response instanceof Boolean){
            Boolean val = (Boolean)response;
            return val;
        }

        throw new UnknownResponseException();
    }

    /**
     * XML-RPC arrays arrive as Object[], and each element is unboxed as an Integer. A non-integer
     * element therefore throws ClassCastException rather than UnknownResponseException. An empty
     * array yields an empty int array.
     */
    private int[] processIntArray(Object response) throws UnknownResponseException{
        if (response instanceof Object[]){
                            
			Object[] objArr = (Object[]) response;
			int[] tmp = new int[objArr.length];
			
			for (int i = 0; i < tmp.length; i++)
			{
				tmp[i] = ((int) objArr[i]);
			}
			
    		return tmp;
        }

        throw new UnknownResponseException();
    }
}
