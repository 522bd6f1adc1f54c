/*
 * Connects the installation node to the platform. It creates a new view and, per installation, a
 * contribution wired to the daemon service that was passed to its constructor. The title is the
 * same fixed string for every locale, and the contribution configuration is left at its defaults.
 */
package com.callara.urcap.dg3f.impl;

import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.installation.ContributionConfiguration;
import com.ur.urcap.api.contribution.installation.CreationContext;
import com.ur.urcap.api.contribution.installation.InstallationAPIProvider;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public class DeltoInstallationNodeService
		implements SwingInstallationNodeService<DeltoInstallationNodeContribution, DeltoInstallationNodeView> {

	private final MyDaemonDaemonService daemonService;

	/**
	 * The activator passes the same daemon service it registers, so every contribution controls
	 * that one daemon.
	 */
	public DeltoInstallationNodeService(MyDaemonDaemonService daemonService) {
		this.daemonService = daemonService;
	}

	@Override
	public DeltoInstallationNodeContribution createInstallationNode(InstallationAPIProvider apiProvider,
			DeltoInstallationNodeView view, DataModel model, CreationContext context) {
		return new DeltoInstallationNodeContribution(apiProvider, view, model, daemonService, context);
	}

	@Override
	public String getTitle(Locale locale) {
		// The locale is ignored.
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
