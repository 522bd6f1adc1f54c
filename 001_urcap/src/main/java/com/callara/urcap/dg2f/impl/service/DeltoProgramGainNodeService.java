/*
 * Declares a program node type for the URCap framework, with its own id and title. Each time a
 * node is created, the framework gets a new view from createView and passes it to createNode.
 * createNode wraps the view, the API provider and the node's data model in a contribution. The
 * node is configured so it cannot hold child nodes.
 */
package com.callara.urcap.dg2f.impl.service;

import com.callara.urcap.dg2f.impl.node.DeltoProgramGainNodeContribution;
import com.callara.urcap.dg2f.impl.node.DeltoProgramGainNodeView;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public class DeltoProgramGainNodeService implements
	SwingProgramNodeService<DeltoProgramGainNodeContribution, DeltoProgramGainNodeView> {
	
	public String getId() {
		return "DG2FGAIN";
	}

	@Override
	public String getTitle(Locale locale) {
		return "DG-2F GAIN";
	}

	@Override
	public void configureContribution(ContributionConfiguration configuration) {
        // Makes this a leaf node, so the program tree will not accept nodes inserted beneath it.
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
		// The creation context is dropped. The contribution therefore cannot learn from it whether
		// the node was newly inserted or loaded from a program.
		return new DeltoProgramGainNodeContribution(apiProvider,view,model);
	}
}
