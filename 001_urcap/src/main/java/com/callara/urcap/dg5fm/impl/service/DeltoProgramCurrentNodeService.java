/*
 * Registers the current program node with the framework. getTitle returns one fixed label for
 * every locale, configureContribution keeps the node a leaf, and createView and createNode build a
 * new object on each call.
 */
package com.callara.urcap.dg5fm.impl.service;

import com.callara.urcap.dg5fm.impl.node.DeltoProgramCurrentNodeContribution;
import com.callara.urcap.dg5fm.impl.node.DeltoProgramCurrentNodeView;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public class DeltoProgramCurrentNodeService implements
		SwingProgramNodeService<DeltoProgramCurrentNodeContribution, DeltoProgramCurrentNodeView> {

	/**
	 * Fixed identifier for this node type; each sibling service here returns a different one.
	 */
	public String getId() {
		return "DG5FMCURRENT";
	}

	@Override
	public String getTitle(final Locale locale) {
		return "DG-5F-M CURRENT";
	}

	@Override
	public void configureContribution(final ContributionConfiguration configuration) {
		// False means the program tree accepts no nodes nested under this one.
		configuration.setChildrenAllowed(false);
	}

	@Override
	public DeltoProgramCurrentNodeView createView(final ViewAPIProvider apiProvider) {
		return new DeltoProgramCurrentNodeView();
	}

	@Override
	public DeltoProgramCurrentNodeContribution createNode(final ProgramAPIProvider apiProvider,
			final DeltoProgramCurrentNodeView view, final DataModel model, final CreationContext context) {
		// The contribution receives the API provider, view and data model; the creation context is
		// not passed on.
		return new DeltoProgramCurrentNodeContribution(apiProvider, view, model);
	}
}
