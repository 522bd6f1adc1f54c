/*
 * Registers this bundle's services with the OSGi framework when the bundle starts. One daemon
 * service is created and registered. The same daemon instance is then handed to the installation
 * node service, so the installation screen starts and stops the daemon that the platform manages.
 * Six program node services are registered after that. Stopping the bundle only prints a message.
 */
package com.callara.urcap.dg1f.impl;

import com.callara.urcap.dg1f.impl.service.DeltoInstallationNodeService;
import com.callara.urcap.dg1f.impl.service.DeltoProgramCurrentNodeService;
import com.callara.urcap.dg1f.impl.service.DeltoProgramGPIONodeService;
import com.callara.urcap.dg1f.impl.service.DeltoProgramGainNodeService;
import com.callara.urcap.dg1f.impl.service.DeltoProgramJointNodeService;
import com.callara.urcap.dg1f.impl.service.DeltoProgramLoadNodeService;
import com.callara.urcap.dg1f.impl.service.DeltoProgramWaitNodeService;
import com.callara.urcap.dg1f.impl.service.MyDaemonDaemonService;
import com.ur.urcap.api.contribution.DaemonService;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeService;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

    public Activator() {
    }

	@Override
	public void start(BundleContext context) throws Exception {
		// One shared instance, because the installation node must control the same daemon object
		// that is registered as the DaemonService.
		MyDaemonDaemonService daemon = new MyDaemonDaemonService();
	    // Register daemon service
	    context.registerService(DaemonService.class, daemon, null);
	    // Register installation service for configuration
		DeltoInstallationNodeService deltoInstallationNodeService = new DeltoInstallationNodeService(daemon);
	    context.registerService(SwingInstallationNodeService.class, deltoInstallationNodeService, null);
	    // Register Program node service for program structure
	    context.registerService(SwingProgramNodeService.class, new DeltoProgramJointNodeService(), null);
	    context.registerService(SwingProgramNodeService.class, new DeltoProgramGainNodeService(), null);
	    context.registerService(SwingProgramNodeService.class, new DeltoProgramWaitNodeService(), null);
	    context.registerService(SwingProgramNodeService.class, new DeltoProgramLoadNodeService(), null);
	    context.registerService(SwingProgramNodeService.class, new DeltoProgramCurrentNodeService(), null);
	    context.registerService(SwingProgramNodeService.class, new DeltoProgramGPIONodeService(), null);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Nothing is unregistered here, because OSGi removes the services that a bundle registered
		// when that bundle stops.
		System.out.println("Activator says Goodbye World!");
	}

}
