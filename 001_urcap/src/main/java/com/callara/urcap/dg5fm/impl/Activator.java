/*
 * Registers the bundle's services with the OSGi framework when the bundle starts. It registers one
 * daemon service, one installation node service and seven program node services, each with no
 * properties. The same daemon service object is both registered and passed to the installation
 * node service, so both refer to one shared instance. Stopping the bundle only prints a message.
 */
package com.callara.urcap.dg5fm.impl;

import com.callara.urcap.dg5fm.impl.service.DeltoInstallationNodeService;
import com.callara.urcap.dg5fm.impl.service.DeltoProgramCurrentNodeService;
import com.callara.urcap.dg5fm.impl.service.DeltoProgramGPIONodeService;
import com.callara.urcap.dg5fm.impl.service.DeltoProgramGainNodeService;
import com.callara.urcap.dg5fm.impl.service.DeltoProgramGraspNodeService;
import com.callara.urcap.dg5fm.impl.service.DeltoProgramJointNodeService;
import com.callara.urcap.dg5fm.impl.service.DeltoProgramLoadNodeService;
import com.callara.urcap.dg5fm.impl.service.DeltoProgramWaitNodeService;
import com.callara.urcap.dg5fm.impl.service.MyDaemonDaemonService;
import com.ur.urcap.api.contribution.DaemonService;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeService;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	@Override
	public void start(BundleContext bundleContext) throws Exception {
		// Register DaemonService supplier
		MyDaemonDaemonService service = new MyDaemonDaemonService();
		// The object registered here is also the one handed to the installation node service on
		// the next line, not a second instance.
		bundleContext.registerService(DaemonService.class, service, null);

		// Built after the daemon service exists, since its constructor takes that instance.
		DeltoInstallationNodeService installtionService = new DeltoInstallationNodeService(service);
		bundleContext.registerService(SwingInstallationNodeService.class, installtionService, null);

		// Program Nodes
		bundleContext.registerService(SwingProgramNodeService.class, new DeltoProgramGraspNodeService(), null);
		// Each program node gets its own new service instance under the same interface, so the
		// framework holds seven SwingProgramNodeService registrations from this bundle.
		bundleContext.registerService(SwingProgramNodeService.class, new DeltoProgramJointNodeService(), null);
		bundleContext.registerService(SwingProgramNodeService.class, new DeltoProgramGainNodeService(), null);
		bundleContext.registerService(SwingProgramNodeService.class, new DeltoProgramWaitNodeService(), null);
		bundleContext.registerService(SwingProgramNodeService.class, new DeltoProgramLoadNodeService(), null);
		bundleContext.registerService(SwingProgramNodeService.class, new DeltoProgramCurrentNodeService(), null);
		bundleContext.registerService(SwingProgramNodeService.class, new DeltoProgramGPIONodeService(), null);

	}

	/**
	 * No unregister calls are needed here, because OSGi removes a bundle's registered services
	 * when the bundle stops.
	 */
	@Override
	public void stop(BundleContext bundleContext) throws Exception {
		System.out.println("Activator says Goodbye World!");
	}
}
