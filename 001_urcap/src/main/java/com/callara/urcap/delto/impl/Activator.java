package com.callara.urcap.delto.impl;

import com.callara.urcap.delto.impl.service.DeltoInstallationNodeService;
import com.callara.urcap.delto.impl.service.MyDaemonDaemonService;
import com.ur.urcap.api.contribution.DaemonService;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	/**
	 * The installation node service gets the same daemon service instance that is registered here,
	 * so the node starts and stops that daemon.
	 */
	public void start(BundleContext context)
			throws Exception {
		MyDaemonDaemonService service = new MyDaemonDaemonService();

		context.registerService(DaemonService.class, service, null);

		DeltoInstallationNodeService installtionService = new DeltoInstallationNodeService(service);
		context.registerService(SwingInstallationNodeService.class, installtionService, null);

	}
	
	public void stop(BundleContext context) throws Exception
	{
		// Stop only logs a message.
		System.out.println("Activator says Goodbye World!");
	}
}
