/*
 * Bundle entry point that publishes this URCap's services to the OSGi framework when the bundle
 * starts. It creates and registers one daemon service first. That same instance goes to the
 * installation node service, so the installation screen starts and stops the daemon that was
 * registered. Seven program node services are then registered as separate instances, each with no
 * service properties. Stopping the bundle only prints a message.
 */
package com.callara.urcap.delto.impl;

import com.callara.urcap.delto.impl.service.DeltoInstallationNodeService;
import com.callara.urcap.delto.impl.service.DeltoProgramCurrentNodeService;
import com.callara.urcap.delto.impl.service.DeltoProgramGPIONodeService;
import com.callara.urcap.delto.impl.service.DeltoProgramGainNodeService;
import com.callara.urcap.delto.impl.service.DeltoProgramGraspNodeService;
import com.callara.urcap.delto.impl.service.DeltoProgramJointNodeService;
import com.callara.urcap.delto.impl.service.DeltoProgramLoadNodeService;
import com.callara.urcap.delto.impl.service.DeltoProgramWaitNodeService;
import com.callara.urcap.delto.impl.service.MyDaemonDaemonService;
import com.ur.urcap.api.contribution.DaemonService;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeService;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	public void start(BundleContext context)
			throws Exception {
		MyDaemonDaemonService service = new MyDaemonDaemonService();

		context.registerService(DaemonService.class, service, null);

		// The installation node needs this shared instance: a second MyDaemonDaemonService here
		// would start and stop a daemon other than the registered one.
		DeltoInstallationNodeService installtionService = new DeltoInstallationNodeService(service);
		context.registerService(SwingInstallationNodeService.class, installtionService, null);

		context.registerService(SwingProgramNodeService.class, new DeltoProgramGraspNodeService(), null);
		context.registerService(SwingProgramNodeService.class, new DeltoProgramJointNodeService(), null);
		context.registerService(SwingProgramNodeService.class, new DeltoProgramGainNodeService(), null);
		context.registerService(SwingProgramNodeService.class, new DeltoProgramWaitNodeService(), null);
		context.registerService(SwingProgramNodeService.class, new DeltoProgramLoadNodeService(), null);
		context.registerService(SwingProgramNodeService.class, new DeltoProgramCurrentNodeService(), null);
		context.registerService(SwingProgramNodeService.class, new DeltoProgramGPIONodeService(), null);
	}
	
	public void stop(BundleContext context) throws Exception
	{
		// Nothing is unregistered here, because the OSGi framework removes services registered
		// through this context when the bundle stops.
		System.out.println("Activator says Goodbye World!");
	}
}
