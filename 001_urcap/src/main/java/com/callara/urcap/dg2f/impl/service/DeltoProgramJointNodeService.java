/*
 * Registers a program node type with the URCap framework under its own id and title. The framework
 * first obtains a view from createView. createNode then joins that view with the API provider and
 * the node's data model into a contribution. configureContribution makes the node a leaf with no
 * child nodes. The service has no fields.
 */
package com.callara.urcap.dg2f.impl.service;

import com.callara.urcap.dg2f.impl.node.DeltoProgramJointNodeContribution;
import com.callara.urcap.dg2f.impl.node.DeltoProgramJointNodeView;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public class DeltoProgramJointNodeService implements
	SwingProgramNodeService<DeltoProgramJointNodeContribution, DeltoProgramJointNodeView> {
	
	public String getId() {
		// Saved programs refer to this node type by this id, so renaming it breaks the link to
		// them.
		return "DG2FJOINT";
	}

	@Override
	public String getTitle(Locale locale) {
		return "DG-2F JOINT";
	}
	
	@Override
	public void configureContribution(ContributionConfiguration configuration) {
        // Marks the node as a leaf, which blocks children in the program tree.
        configuration.setChildrenAllowed(false);
	}
	
	@Override
	public DeltoProgramJointNodeView createView(ViewAPIProvider apiProvider) {
		return new DeltoProgramJointNodeView();
	}
	
	@Override
	public DeltoProgramJointNodeContribution createNode(ProgramAPIProvider apiProvider,
														DeltoProgramJointNodeView view,
														DataModel model,
														CreationContext context) {
		// The creation context is ignored here.
		return new DeltoProgramJointNodeContribution(apiProvider,view,model);
	}
}
