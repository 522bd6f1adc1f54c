/*
 * Registers the DG-3F-B installation node with the URCap framework. The framework calls createView
 * for an empty view and createInstallationNode for the contribution. That contribution receives
 * the view, the data model, the creation context and the daemon service given to this service's
 * constructor. configureContribution changes no settings.
 */
package com.callara.urcap.dg3f.impl.service;

import com.callara.urcap.dg3f.impl.node.DeltoInstallationNodeContribution;
import com.callara.urcap.dg3f.impl.node.DeltoInstallationNodeView;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.installation.ContributionConfiguration;
import com.ur.urcap.api.contribution.installation.CreationContext;
import com.ur.urcap.api.contribution.installation.InstallationAPIProvider;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public class DeltoInstallationNodeService implements SwingInstallationNodeService<DeltoInstallationNodeContribution, DeltoInstallationNodeView> {

	/**
	 * The one daemon service instance passed to every contribution this service creates, so they
	 * all start, stop and query the same daemon.
	 */
	private final MyDaemonDaemonService daemonService;

	public DeltoInstallationNodeService(MyDaemonDaemonService daemonService) {
		this.daemonService = daemonService;
	}

	@Override
	public DeltoInstallationNodeContribution createInstallationNode(InstallationAPIProvider apiProvider, DeltoInstallationNodeView view, DataModel model, CreationContext creationContext) {
		return new DeltoInstallationNodeContribution(apiProvider, view, model, daemonService, creationContext);
	}

	@Override
	public String getTitle(Locale locale) {
		// The same title is returned for every locale.
		return "DG-3F-B";
	}

	@Override
	public void configureContribution(ContributionConfiguration configuration) {
	}

	@Override
	public DeltoInstallationNodeView createView(ViewAPIProvider apiProvider) {
		return new DeltoInstallationNodeView();
	}

}
