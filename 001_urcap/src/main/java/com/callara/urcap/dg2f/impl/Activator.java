/*
 * Registers the bundle's OSGi services when it starts: one daemon service, one installation node
 * service and seven program node services. The daemon service instance is created first and passed
 * to the installation node service, so the installation node controls the same daemon that is
 * registered with the framework. The program node services are built without arguments and share
 * no state here. Stopping the bundle only prints a message.
 */
package com.callara.urcap.dg2f.impl;

import com.callara.urcap.dg2f.impl.service.DeltoInstallationNodeService;
import com.callara.urcap.dg2f.impl.service.DeltoProgramCurrentNodeService;
import com.callara.urcap.dg2f.impl.service.DeltoProgramGPIONodeService;
import com.callara.urcap.dg2f.impl.service.DeltoProgramGainNodeService;
import com.callara.urcap.dg2f.impl.service.DeltoProgramGraspNodeService;
import com.callara.urcap.dg2f.impl.service.DeltoProgramJointNodeService;
import com.callara.urcap.dg2f.impl.service.DeltoProgramLoadNodeService;
import com.callara.urcap.dg2f.impl.service.DeltoProgramWaitNodeService;
import com.callara.urcap.dg2f.impl.service.MyDaemonDaemonService;
import com.ur.urcap.api.contribution.DaemonService;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeService;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Provides OSGi wiring of the URCap bundle.
 * <p>
 * The Activator is responsible to register OSGi services to create the installation-, program-
 * and daemon node.
 */
public class Activator implements BundleActivator {

    @Override
    public void start(BundleContext context) throws Exception {

        // Register daemon service
        MyDaemonDaemonService service = new MyDaemonDaemonService();
        context.registerService(DaemonService.class, service, null);

        // Register installation node service
        DeltoInstallationNodeService installtionService = new DeltoInstallationNodeService(service);
        context.registerService(SwingInstallationNodeService.class, installtionService, null);

        // Register Program Service
        context.registerService(SwingProgramNodeService.class, new DeltoProgramGraspNodeService(), null);
        context.registerService(SwingProgramNodeService.class, new DeltoProgramJointNodeService(), null);
        context.registerService(SwingProgramNodeService.class, new DeltoProgramGainNodeService(), null);
        context.registerService(SwingProgramNodeService.class, new DeltoProgramWaitNodeService(), null);
        context.registerService(SwingProgramNodeService.class, new DeltoProgramLoadNodeService(), null);
        context.registerService(SwingProgramNodeService.class, new DeltoProgramCurrentNodeService(), null);
        context.registerService(SwingProgramNodeService.class, new DeltoProgramGPIONodeService(), null);
    }

    /**
     * Nothing is unregistered here; the OSGi framework unregisters a bundle's services itself when
     * the bundle stops.
     */
    public void stop(BundleContext context) throws Exception {
        System.out.println("Activator says Goodbye World!");
    }
}
