/*
 * Registers the DG-3F-B GAIN program node type under a fixed id and a title that is the same for
 * every locale. The node cannot hold child nodes. For each node, the framework builds a view
 * through createView and a contribution through createNode, which receives that view and the data
 * model. The creation context goes unused.
 */
package com.callara.urcap.dg3f.impl.service;

import com.callara.urcap.dg3f.impl.node.DeltoProgramGainNodeContribution;
import com.callara.urcap.dg3f.impl.node.DeltoProgramGainNodeView;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public class DeltoProgramGainNodeService implements SwingProgramNodeService<DeltoProgramGainNodeContribution, DeltoProgramGainNodeView> {

	@Override
	public String getId() {
		// This string names the node type to the framework, so keep it stable once programs
		// contain the node.
		return "DG3F03GAIN";
	}

	@Override
	public String getTitle(Locale locale) {
		return "DG-3F-B GAIN";
	}

	@Override
	public void configureContribution(ContributionConfiguration configuration) {
		// With children disallowed, the node is always a leaf in the program tree.
		configuration.setChildrenAllowed(false);
	}

	@Override
	public DeltoProgramGainNodeView createView(ViewAPIProvider apiProvider) {
		return new DeltoProgramGainNodeView();
	}

	@Override
	public DeltoProgramGainNodeContribution createNode(ProgramAPIProvider apiProvider, DeltoProgramGainNodeView view, DataModel model, CreationContext context) {
		// No state is kept in the service; each node gets its own contribution bound to its own
		// data model.
		return new DeltoProgramGainNodeContribution(apiProvider, view, model);
	}

}
