/*
 * Registers an installation node with the URCap framework. The framework asks this service for a
 * title and a view, then for a contribution built from the API provider, that view, the node's
 * data model, the creation context and the daemon service held here. One daemon service instance
 * is passed to every contribution this service creates, so all of them share it.
 */
package com.callara.urcap.dg2f.impl.service;

import com.callara.urcap.dg2f.impl.node.DeltoInstallationNodeContribution;
import com.callara.urcap.dg2f.impl.node.DeltoInstallationNodeView;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.installation.ContributionConfiguration;
import com.ur.urcap.api.contribution.installation.CreationContext;
import com.ur.urcap.api.contribution.installation.InstallationAPIProvider;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public class DeltoInstallationNodeService implements
		SwingInstallationNodeService<DeltoInstallationNodeContribution, DeltoInstallationNodeView> {


	/**
	 * Set once by the constructor and handed unchanged to each new contribution.
	 */
	private final MyDaemonDaemonService daemonService;

	public DeltoInstallationNodeService(MyDaemonDaemonService daemonService) {
		this.daemonService = daemonService;
	}

	@Override
	public DeltoInstallationNodeContribution createInstallationNode(
			InstallationAPIProvider apiProvider,
			DeltoInstallationNodeView view, DataModel model,
			CreationContext context) {
  	return new DeltoInstallationNodeContribution(apiProvider, view, model, daemonService, context);
	}

	@Override
	public String getTitle(Locale locale) {
		// The locale argument is not read, so every locale gets the same title.
		return "DG-2F";
	}

	@Override
	public void configureContribution(ContributionConfiguration configuration) {
		// No special configuration
	}

	@Override
	public DeltoInstallationNodeView createView(ViewAPIProvider apiProvider) {
		return new DeltoInstallationNodeView();
	}
}
