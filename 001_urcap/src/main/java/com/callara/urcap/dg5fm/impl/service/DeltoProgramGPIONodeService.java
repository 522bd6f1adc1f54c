/*
 * Registers the GPIO program node. Its title ignores the locale, the node may hold no children,
 * and each createView or createNode call returns a new view or contribution.
 */
package com.callara.urcap.dg5fm.impl.service;

import com.callara.urcap.dg5fm.impl.node.DeltoProgramGPIONodeContribution;
import com.callara.urcap.dg5fm.impl.node.DeltoProgramGPIONodeView;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public class DeltoProgramGPIONodeService implements
		SwingProgramNodeService<DeltoProgramGPIONodeContribution, DeltoProgramGPIONodeView> {

	/**
	 * Constant id for the GPIO node type, distinct from the ids of the other services shown.
	 */
	public String getId() {
		return "DG5FMGPIO";
	}

	@Override
	public String getTitle(final Locale locale) {
		return "DG-5F-M GPIO";
	}

	@Override
	public void configureContribution(final ContributionConfiguration configuration) {
		// Disallowing children makes the node a leaf in the program tree.
		configuration.setChildrenAllowed(false);
	}

	@Override
	public DeltoProgramGPIONodeView createView(final ViewAPIProvider apiProvider) {
		return new DeltoProgramGPIONodeView();
	}

	@Override
	public DeltoProgramGPIONodeContribution createNode(final ProgramAPIProvider apiProvider,
			final DeltoProgramGPIONodeView view, final DataModel model, final CreationContext context) {
		// Only the API provider, view and data model reach the contribution, and context is
		// dropped.
		return new DeltoProgramGPIONodeContribution(apiProvider, view, model);
	}
}
