/*
 * Registers the DG-4F installation node with the URCap framework. The framework calls createView
 * to build the Swing view, then createInstallationNode to pair that view with the node's data
 * model. The daemon service given to the constructor is kept in one field and passed to each
 * contribution created here, so all installation contributions share that one instance.
 */
package com.callara.urcap.dg4f.impl.service;

import com.callara.urcap.dg4f.impl.node.DeltoInstallationNodeContribution;
import com.callara.urcap.dg4f.impl.node.DeltoInstallationNodeView;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.installation.ContributionConfiguration;
import com.ur.urcap.api.contribution.installation.CreationContext;
import com.ur.urcap.api.contribution.installation.InstallationAPIProvider;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public class DeltoInstallationNodeService implements SwingInstallationNodeService<DeltoInstallationNodeContribution, DeltoInstallationNodeView> {
	/**
	 * Assigned once in the constructor and never reassigned.
	 */
	private final MyDaemonDaemonService daemonService;

	public DeltoInstallationNodeService(MyDaemonDaemonService daemonService) {
		this.daemonService = daemonService;
	}

	@Override
	public DeltoInstallationNodeContribution createInstallationNode(InstallationAPIProvider apiProvider,
			DeltoInstallationNodeView view, DataModel model, CreationContext creationContext) {
		// Besides the view and model, the contribution receives the shared daemon service and the
		// creation context.
		return new DeltoInstallationNodeContribution(apiProvider, view, model, daemonService, creationContext);
	}

	@Override
	public String getTitle(Locale locale) {
		// The locale argument is not read, so every locale gets this same title.
		return "DG-4F";
	}

	/**
	 * The empty body leaves the installation contribution configuration at the framework's
	 * defaults.
	 */
	@Override
	public void configureContribution(ContributionConfiguration configuration) {
	}

	@Override
	public DeltoInstallationNodeView createView(ViewAPIProvider apiProvider) {
		return new DeltoInstallationNodeView();
	}

}
