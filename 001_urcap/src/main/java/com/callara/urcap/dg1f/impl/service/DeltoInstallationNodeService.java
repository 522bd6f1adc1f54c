/*
 * Registers the DG-1F installation node with the URCap framework. The framework builds the Swing
 * view through createView, then calls createInstallationNode, which hands that view, the node's
 * DataModel, the creation context and the daemon service held here to a new contribution. The
 * daemon service is injected once through the constructor, so every contribution made by this
 * service shares the same instance.
 */
package com.callara.urcap.dg1f.impl.service;

import com.callara.urcap.dg1f.impl.node.DeltoInstallationNodeContribution;
import com.callara.urcap.dg1f.impl.node.DeltoInstallationNodeView;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.installation.ContributionConfiguration;
import com.ur.urcap.api.contribution.installation.CreationContext;
import com.ur.urcap.api.contribution.installation.InstallationAPIProvider;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public class DeltoInstallationNodeService
	implements SwingInstallationNodeService<DeltoInstallationNodeContribution, DeltoInstallationNodeView> {
	/**
	 * Set once in the constructor and never replaced; each installation contribution receives this
	 * same object.
	 */
	private final MyDaemonDaemonService daemonService;

	public DeltoInstallationNodeService(MyDaemonDaemonService daemonService) {
		this.daemonService = daemonService;
	}

	@Override
	public DeltoInstallationNodeContribution createInstallationNode(InstallationAPIProvider apiProvider,
			DeltoInstallationNodeView view, DataModel model,
			CreationContext context) {
		// The DataModel carries the node's stored settings, and the contribution gets it together
		// with the shared daemon service and the creation context.
		return new DeltoInstallationNodeContribution(apiProvider, view, model, daemonService, context);
	}

	@Override
	public String getTitle(Locale locale) {
		// The locale is not read, so the title is the same in every language.
		return "DG-1F";
	}

	@Override
	public void configureContribution(ContributionConfiguration configuration) {

	}

	@Override
	public DeltoInstallationNodeView createView(ViewAPIProvider apiProvider) {
		return new DeltoInstallationNodeView();
	}



}
