/*
 * Registers the gain program node. It has a locale-independent title and no child nodes, and a new
 * view and a new contribution are built on each request.
 */
package com.callara.urcap.dg5fm.impl.service;

import com.callara.urcap.dg5fm.impl.node.DeltoProgramGainNodeContribution;
import com.callara.urcap.dg5fm.impl.node.DeltoProgramGainNodeView;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public class DeltoProgramGainNodeService implements
		SwingProgramNodeService<DeltoProgramGainNodeContribution, DeltoProgramGainNodeView> {

	/**
	 * Constant id for the gain node type; it differs from every sibling service's id.
	 */
	public String getId() {
		return "DG5FMGAIN";
	}

	@Override
	public String getTitle(final Locale locale) {
		return "DG-5F-M GAIN";
	}

	@Override
	public void configureContribution(final ContributionConfiguration configuration) {
		// No nodes can be inserted beneath a gain node.
		configuration.setChildrenAllowed(false);
	}

	@Override
	public DeltoProgramGainNodeView createView(final ViewAPIProvider apiProvider) {
		return new DeltoProgramGainNodeView();
	}

	@Override
	public DeltoProgramGainNodeContribution createNode(final ProgramAPIProvider apiProvider,
			final DeltoProgramGainNodeView view, final DataModel model, final CreationContext context) {
		// The creation context is not forwarded, so the contribution sees only the provider, view
		// and model.
		return new DeltoProgramGainNodeContribution(apiProvider, view, model);
	}
}
