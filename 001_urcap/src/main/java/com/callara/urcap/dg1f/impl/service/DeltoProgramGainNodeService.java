/*
 * Registers the DG-1F GAIN program node type. The framework finds the type through getId and shows
 * getTitle in the program tree. createView supplies the Swing view, which the framework then
 * passes to createNode together with the node's DataModel to build the contribution.
 */
package com.callara.urcap.dg1f.impl.service;

import com.callara.urcap.dg1f.impl.node.DeltoProgramGainNodeContribution;
import com.callara.urcap.dg1f.impl.node.DeltoProgramGainNodeView;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public class DeltoProgramGainNodeService
		implements SwingProgramNodeService<DeltoProgramGainNodeContribution, DeltoProgramGainNodeView> {
	@Override
	public String getId() {
		// Saved programs refer to this node type by this id, so it has to stay fixed and must not
		// clash with the other DG-1F ids.
		return "DG1FGAIN";
	}

	@Override
	public String getTitle(Locale locale) {
		return "DG-1F GAIN";
	}

	@Override
	public void configureContribution(ContributionConfiguration configuration) {
		// No child nodes may be placed under a GAIN node.
		configuration.setChildrenAllowed(false);
	}

	@Override
	public DeltoProgramGainNodeView createView(ViewAPIProvider apiProvider) {
		return new DeltoProgramGainNodeView();
	}

	@Override
	public DeltoProgramGainNodeContribution createNode(ProgramAPIProvider apiProvider,
			DeltoProgramGainNodeView view,
			DataModel model,
			CreationContext context) {
		// The creation context is dropped here; the contribution is built from the provider, view
		// and model alone.
		return new DeltoProgramGainNodeContribution(apiProvider, view, model);
	}
}
