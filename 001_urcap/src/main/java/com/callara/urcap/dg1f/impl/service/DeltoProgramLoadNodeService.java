/*
 * Registers the DG-1F LOAD program node type. The framework identifies the type by getId and lists
 * it under getTitle. It obtains the Swing view from createView, then calls createNode, which pairs
 * that view with the node's DataModel in a new contribution.
 */
package com.callara.urcap.dg1f.impl.service;

import com.callara.urcap.dg1f.impl.node.DeltoProgramLoadNodeContribution;
import com.callara.urcap.dg1f.impl.node.DeltoProgramLoadNodeView;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public class DeltoProgramLoadNodeService
		implements SwingProgramNodeService<DeltoProgramLoadNodeContribution, DeltoProgramLoadNodeView> {
	@Override
	public String getId() {
		// The framework uses this id to tie stored LOAD nodes back to this service, so it must
		// stay stable and unique among the DG-1F ids.
		return "DG1FLOAD";
	}

	@Override
	public String getTitle(Locale locale) {
		return "DG-1F LOAD";
	}

	@Override
	public void configureContribution(ContributionConfiguration configuration) {
		// A LOAD node accepts no child nodes.
		configuration.setChildrenAllowed(false);
	}

	@Override
	public DeltoProgramLoadNodeView createView(ViewAPIProvider apiProvider) {
		return new DeltoProgramLoadNodeView();
	}

	@Override
	public DeltoProgramLoadNodeContribution createNode(ProgramAPIProvider apiProvider,
			DeltoProgramLoadNodeView view,
			DataModel model,
			CreationContext context) {
		// The contribution receives the API provider, view and model; the creation context goes
		// unused.
		return new DeltoProgramLoadNodeContribution(apiProvider, view, model);
	}
}
