/*
 * Provides a program node type to the URCap framework, with an id, a title that ignores the
 * locale, and a rule that the node takes no children. The framework creates a view through
 * createView, then passes it to createNode. createNode builds the contribution from the API
 * provider, that view and the node's data model. The service holds no state, so it shares nothing
 * between nodes.
 */
package com.callara.urcap.dg2f.impl.service;

import com.callara.urcap.dg2f.impl.node.DeltoProgramGraspNodeContribution;
import com.callara.urcap.dg2f.impl.node.DeltoProgramGraspNodeView;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public class DeltoProgramGraspNodeService implements
	SwingProgramNodeService<DeltoProgramGraspNodeContribution, DeltoProgramGraspNodeView> {
	
	public String getId() {
		return "DG2FGRASP";
	}

	@Override
	public String getTitle(Locale locale) {
		return "DG-2F GRASP";
	}
	
	@Override
	public void configureContribution(ContributionConfiguration configuration) {
        configuration.setChildrenAllowed(false);
	}
	
	@Override
	public DeltoProgramGraspNodeView createView(ViewAPIProvider apiProvider) {
		// A new view object is returned on every call. The ViewAPIProvider argument is not used.
		return new DeltoProgramGraspNodeView();
	}
	
	@Override
	public DeltoProgramGraspNodeContribution createNode(ProgramAPIProvider apiProvider,
                                                        DeltoProgramGraspNodeView view,
                                                        DataModel model,
                                                        CreationContext context) {
		// Only three of the four arguments reach the contribution, and the creation context is
		// left out.
		return new DeltoProgramGraspNodeContribution(apiProvider,view,model);
	}
}
