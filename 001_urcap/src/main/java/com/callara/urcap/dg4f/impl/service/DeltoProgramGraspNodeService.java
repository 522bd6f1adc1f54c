/*
 * Registers the DG-4F GRASP program node. getId and getTitle name the node for the framework,
 * createView makes its Swing view, and createNode joins that view to the node's data model in a
 * new contribution. No state is shared between calls, and the node is set up as a leaf.
 */
package com.callara.urcap.dg4f.impl.service;

import com.callara.urcap.dg4f.impl.node.DeltoProgramGraspNodeContribution;
import com.callara.urcap.dg4f.impl.node.DeltoProgramGraspNodeView;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public class DeltoProgramGraspNodeService implements
		SwingProgramNodeService<DeltoProgramGraspNodeContribution, DeltoProgramGraspNodeView> {

	@Override
	public String getId() {
		// Distinct identifier for the GRASP node type, different from every other id returned by
		// the services in this package.
		return "DG4FGRASP";
	}

	@Override
	public String getTitle(Locale locale) {
		// The locale parameter is unused, so the title is fixed.
		return "DG-4F GRASP";
	}

	@Override
	public void configureContribution(ContributionConfiguration configuration) {
		// A GRASP node cannot have children.
		configuration.setChildrenAllowed(false);
	}

	@Override
	public DeltoProgramGraspNodeView createView(ViewAPIProvider apiProvider) {
		return new DeltoProgramGraspNodeView();
	}

	@Override
	public DeltoProgramGraspNodeContribution createNode(ProgramAPIProvider apiProvider, DeltoProgramGraspNodeView view,
			DataModel model, CreationContext context) {
		// The creation context is not passed to the contribution, which is built from the
		// provider, view and model only.
		return new DeltoProgramGraspNodeContribution(apiProvider, view, model);
	}

}
