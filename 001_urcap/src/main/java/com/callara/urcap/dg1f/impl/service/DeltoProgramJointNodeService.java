/*
 * Registers the DG-1F JOINT program node type with the URCap framework. The framework keys the
 * type on getId and displays getTitle. The view made by createView comes back as the view argument
 * of createNode, which wraps it with the node's DataModel in a new contribution.
 */
package com.callara.urcap.dg1f.impl.service;

import com.callara.urcap.dg1f.impl.node.DeltoProgramJointNodeContribution;
import com.callara.urcap.dg1f.impl.node.DeltoProgramJointNodeView;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public class DeltoProgramJointNodeService
		implements SwingProgramNodeService<DeltoProgramJointNodeContribution, DeltoProgramJointNodeView> {
	@Override
	public String getId() {
		// The framework resolves saved JOINT nodes through this id; renaming it would leave those
		// nodes without a matching service.
		return "DG1FJOINT";
	}

	@Override
	public String getTitle(Locale locale) {
		return "DG-1F JOINT";
	}

	@Override
	public void configureContribution(ContributionConfiguration configuration) {
		// Keeps JOINT nodes as leaves of the program tree.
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
		// Only the API provider, view and model are forwarded; the context is not used.
		return new DeltoProgramJointNodeContribution(apiProvider, view, model);
	}
}
