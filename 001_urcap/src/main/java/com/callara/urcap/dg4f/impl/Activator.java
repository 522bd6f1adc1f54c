/*
 * Starts the URCap bundle. It first creates one daemon service and registers it, then registers an
 * installation node service built around that same daemon object. It then registers seven program
 * node services, all under the SwingProgramNodeService interface. Sharing one daemon instance is
 * how the installation node reaches the daemon it starts and stops. On stop the bundle only prints
 * a message; OSGi itself unregisters a bundle's services when the bundle stops.
 */
package com.callara.urcap.dg4f.impl;

import com.callara.urcap.dg4f.impl.service.DeltoInstallationNodeService;
import com.callara.urcap.dg4f.impl.service.DeltoProgramCurrentNodeService;
import com.callara.urcap.dg4f.impl.service.DeltoProgramGPIONodeService;
import com.callara.urcap.dg4f.impl.service.DeltoProgramGainNodeService;
import com.callara.urcap.dg4f.impl.service.DeltoProgramGraspNodeService;
import com.callara.urcap.dg4f.impl.service.DeltoProgramJointNodeService;
import com.callara.urcap.dg4f.impl.service.DeltoProgramLoadNodeService;
import com.callara.urcap.dg4f.impl.service.DeltoProgramWaitNodeService;
import com.callara.urcap.dg4f.impl.service.MyDaemonDaemonService;
import com.ur.urcap.api.contribution.DaemonService;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeService;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	public void start(BundleContext bundleContext) throws Exception {
		MyDaemonDaemonService service = new MyDaemonDaemonService();
		// Registered with no service properties, as is every registration here.
		bundleContext.registerService(DaemonService.class, service, null);
		
		// The installation service receives the daemon service object registered just above, so
		// both refer to the same daemon.
		DeltoInstallationNodeService installtionService = new DeltoInstallationNodeService(service);
		bundleContext.registerService(SwingInstallationNodeService.class, installtionService, null);

		// Each program node service is a new instance registered under the same interface type,
		// and each becomes a separate node type offered to the user.
		bundleContext.registerService(SwingProgramNodeService.class, new DeltoProgramGraspNodeService(),
				null);
		bundleContext.registerService(SwingProgramNodeService.class, new DeltoProgramJointNodeService(),
				null);
		bundleContext.registerService(SwingProgramNodeService.class, new DeltoProgramGainNodeService(),
				null);
		bundleContext.registerService(SwingProgramNodeService.class, new DeltoProgramWaitNodeService(),
				null);
		bundleContext.registerService(SwingProgramNodeService.class, new DeltoProgramLoadNodeService(),
				null);
		bundleContext.registerService(SwingProgramNodeService.class, new DeltoProgramCurrentNodeService(),
				null);
		bundleContext.registerService(SwingProgramNodeService.class, new DeltoProgramGPIONodeService(),
				null);


	}

	public void stop(BundleContext bundleContext) throws Exception {
		System.out.println("Activator says Goodbye World!");
	}

}
