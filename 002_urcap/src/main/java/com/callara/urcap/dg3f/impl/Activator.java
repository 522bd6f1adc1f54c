/*
 * Registers this bundle's services with the OSGi framework when the bundle starts: a daemon
 * service, an installation node service, three program node services and a toolbar service. The
 * installation node service is handed the same daemon service instance that is registered, so the
 * installation screen starts and stops that daemon. Stopping the bundle only prints a message.
 */
package com.callara.urcap.dg3f.impl;

import com.ur.urcap.api.contribution.DaemonService;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeService;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.contribution.toolbar.swing.SwingToolbarService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	@Override
	public void start(BundleContext bundleContext) throws Exception {
		MyDaemonDaemonService service = new MyDaemonDaemonService();
		// The daemon service is created first because the installation node service below needs
		// this exact instance.
		bundleContext.registerService(DaemonService.class, service, null);

		DeltoInstallationNodeService istallationService = new DeltoInstallationNodeService(
				service);
		bundleContext.registerService(SwingInstallationNodeService.class,
				istallationService, null);

		DeltoProgramGraspNodeService programService = new DeltoProgramGraspNodeService();
		// Each program node service is a separate registration under the same interface, so each
		// appears as its own program node.
		bundleContext.registerService(SwingProgramNodeService.class,
				programService, null);

		DeltoProgramJointNodeService programJointService = new DeltoProgramJointNodeService();
		bundleContext.registerService(SwingProgramNodeService.class,
				programJointService, null);

		DeltoProgramGainNodeService programGainService = new DeltoProgramGainNodeService();
		bundleContext.registerService(SwingProgramNodeService.class,
				programGainService, null);
		
		DeltoToolbarService deltoToolbarService = new DeltoToolbarService();
		bundleContext.registerService(SwingToolbarService.class,
				deltoToolbarService, null);
	}

	@Override
	public void stop(BundleContext bundleContext) throws Exception {
		System.out.println("Activator says Goodbye World!");
	}

}
