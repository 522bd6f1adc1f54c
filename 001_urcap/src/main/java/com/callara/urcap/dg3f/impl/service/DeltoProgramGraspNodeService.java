/*
 * Registers the DG-3F-B GRASP program node type, which the framework can place in programs but
 * which takes no child nodes. createView supplies a new view and createNode builds a contribution
 * around that view and the node's data model. The locale and creation context do not change what
 * is returned.
 */
package com.callara.urcap.dg3f.impl.service;

import com.callara.urcap.dg3f.impl.node.DeltoProgramGraspNodeContribution;
import com.callara.urcap.dg3f.impl.node.DeltoProgramGraspNodeView;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public class DeltoProgramGraspNodeService implements SwingProgramNodeService<DeltoProgramGraspNodeContribution, DeltoProgramGraspNodeView> {

	@Override
	public String getId() {
		// The fixed id that identifies this node type to the framework; changing it makes the
		// framework treat it as a different node type.
		return "DG3F01GRASP";
	}

	@Override
	public String getTitle(Locale locale) {
		return "DG-3F-B GRASP";
	}

	@Override
	public void configureContribution(ContributionConfiguration configuration) {
		// A grasp node is a leaf; the framework will not allow other nodes to be nested under it.
		configuration.setChildrenAllowed(false);
	}

	@Override
	public DeltoProgramGraspNodeView createView(ViewAPIProvider apiProvider) {
		return new DeltoProgramGraspNodeView();
	}

	@Override
	public DeltoProgramGraspNodeContribution createNode(ProgramAPIProvider apiProvider, DeltoProgramGraspNodeView view, DataModel model, CreationContext context) {
		// The creation context is not passed on, so new and loaded nodes are built the same way.
		return new DeltoProgramGraspNodeContribution(apiProvider, view, model);
	}

}
