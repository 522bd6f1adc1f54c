/*
 * Registers the DG-4F LOAD program node. createView returns a fresh Swing view, and createNode
 * combines it with the API provider and data model into a contribution. The service keeps no
 * fields, and its configuration prevents child nodes, matching the other DG-4F program nodes.
 */
package com.callara.urcap.dg4f.impl.service;

import com.callara.urcap.dg4f.impl.node.DeltoProgramLoadNodeContribution;
import com.callara.urcap.dg4f.impl.node.DeltoProgramLoadNodeView;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public class DeltoProgramLoadNodeService implements
		SwingProgramNodeService<DeltoProgramLoadNodeContribution, DeltoProgramLoadNodeView> {

	@Override
	public String getId() {
		// Identifier of the LOAD node type. It must not match any other DG-4F program node id.
		return "DG4FLOAD";
	}

	@Override
	public String getTitle(Locale locale) {
		// The title is independent of the locale argument.
		return "DG-4F LOAD";
	}

	@Override
	public void configureContribution(ContributionConfiguration configuration) {
		// A LOAD node stays a leaf because children are not allowed.
		configuration.setChildrenAllowed(false);
	}

	@Override
	public DeltoProgramLoadNodeView createView(ViewAPIProvider apiProvider) {
		return new DeltoProgramLoadNodeView();
	}

	@Override
	public DeltoProgramLoadNodeContribution createNode(ProgramAPIProvider apiProvider,
			DeltoProgramLoadNodeView view, DataModel model, CreationContext context) {
		// The creation context is not handed on to the contribution.
		return new DeltoProgramLoadNodeContribution(apiProvider, view, model);
	}

}
