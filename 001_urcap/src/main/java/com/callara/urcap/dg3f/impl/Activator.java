/*
 * Registers this bundle's contributions with the OSGi framework when it starts. One daemon service
 * is created first and handed to the installation node service, so the installation node can
 * start, stop and query that same daemon. Three program node services are registered alongside it.
 * Stopping the bundle only prints a message.
 */
package com.callara.urcap.dg3f.impl;

import com.callara.urcap.dg3f.impl.service.DeltoInstallationNodeService;
import com.callara.urcap.dg3f.impl.service.DeltoProgramGainNodeService;
import com.callara.urcap.dg3f.impl.service.DeltoProgramGraspNodeService;
import com.callara.urcap.dg3f.impl.service.DeltoProgramJointNodeService;
import com.callara.urcap.dg3f.impl.service.MyDaemonDaemonService;
import com.ur.urcap.api.contribution.DaemonService;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeService;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {
    @Override
    public void start(BundleContext bundleContext) throws Exception {
        // Register daemon
		MyDaemonDaemonService service = new MyDaemonDaemonService();
    	bundleContext.registerService(DaemonService.class, service, null);
    	
    	// Register contribution provider
    	DeltoInstallationNodeService installtionService = new DeltoInstallationNodeService(service);
    	bundleContext.registerService(SwingInstallationNodeService.class, installtionService, null);
    	
    	bundleContext.registerService(SwingProgramNodeService.class, new DeltoProgramGraspNodeService(), null);
    	bundleContext.registerService(SwingProgramNodeService.class, new DeltoProgramJointNodeService(), null);
    	bundleContext.registerService(SwingProgramNodeService.class, new DeltoProgramGainNodeService(), null);
    	
    }

    @Override
    public void stop(BundleContext bundleContext) throws Exception {
        System.out.println("Activator says Goodbye World!");
    }
}
