package com.callara.urcap.dg5fm.impl.service;

import com.callara.urcap.dg5fm.impl.node.DeltoInstallationNodeContribution;
import com.callara.urcap.dg5fm.impl.node.DeltoInstallationNodeView;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.installation.ContributionConfiguration;
import com.ur.urcap.api.contribution.installation.CreationContext;
import com.ur.urcap.api.contribution.installation.InstallationAPIProvider;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

/**
 * This class is the entry point of our installation node, i.e when the user
 * wants to add the node in the GUI, the method <code>createInstallationNode
 * </code>
 * will be called. The <code>getTitle</code> method should return the name you
 * want to show in the GUI for the node. This is also the place to create a
 * service to communicate between components, if needed.
 */
public class DeltoInstallationNodeService
		implements SwingInstallationNodeService<DeltoInstallationNodeContribution, DeltoInstallationNodeView> {
	/**
	 * One daemon service, given at construction, is handed to every installation contribution this
	 * service creates, so they all share it.
	 */
	private final MyDaemonDaemonService	daemonService;

	public DeltoInstallationNodeService(MyDaemonDaemonService daemonService) {
		this.daemonService = daemonService;
	}

	/**
	 * Unlike the program node services, this passes both the daemon service and the creation
	 * context on to the contribution.
	 */
	@Override
	public DeltoInstallationNodeContribution createInstallationNode(final InstallationAPIProvider apiProvider,
			final DeltoInstallationNodeView view, final DataModel model, final CreationContext context) {
		return new DeltoInstallationNodeContribution(apiProvider, view, model, daemonService, context);
	}

	@Override
	public String getTitle(final Locale locale) {
		return "DG-5F-M"; // The title you see in Installation Tree
	}

	/**
	 * Left empty, so the configuration keeps its defaults.
	 */
	@Override
	public void configureContribution(final ContributionConfiguration configuration) {
	}

	/**
	 * Builds a new view on each call; the view API provider is not used.
	 */
	@Override
	public DeltoInstallationNodeView createView(final ViewAPIProvider apiProvider) {
		return new DeltoInstallationNodeView();
	}
}
