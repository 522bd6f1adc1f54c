/*
 * Registers the DG-4F GAIN program node. The framework builds the view through createView, then
 * passes that view and the node's data model to createNode, which wraps them in a contribution.
 * The service has no fields and configures the node so that it cannot contain child nodes.
 */
package com.callara.urcap.dg4f.impl.service;

import com.callara.urcap.dg4f.impl.node.DeltoProgramGainNodeContribution;
import com.callara.urcap.dg4f.impl.node.DeltoProgramGainNodeView;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public class DeltoProgramGainNodeService implements
		SwingProgramNodeService<DeltoProgramGainNodeContribution, DeltoProgramGainNodeView> {

	@Override
	public String getId() {
		// Type identifier for this node. It must stay distinct from the other DG-4F program node
		// ids.
		return "DG4FGAIN";
	}

	@Override
	public String getTitle(Locale locale) {
		// The title ignores the locale and is the same in every language.
		return "DG-4F GAIN";
	}

	@Override
	public void configureContribution(ContributionConfiguration configuration) {
		// No other program nodes may be nested under a GAIN node.
		configuration.setChildrenAllowed(false);
	}

	@Override
	public DeltoProgramGainNodeView createView(ViewAPIProvider apiProvider) {
		return new DeltoProgramGainNodeView();
	}

	@Override
	public DeltoProgramGainNodeContribution createNode(ProgramAPIProvider apiProvider, DeltoProgramGainNodeView view,
			DataModel model, CreationContext context) {
		// Only the API provider, view and model reach the contribution; the creation context is
		// not used.
		return new DeltoProgramGainNodeContribution(apiProvider, view, model);
	}

}
