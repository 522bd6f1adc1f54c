/*
 * Defines one kind of program node for the URCap program tree. The framework identifies the type
 * by the id from getId and lists it under the fixed title. It builds a view through createView,
 * then a contribution bound to that view and the node's data model. configureContribution marks
 * the node as a leaf, so it cannot hold child nodes.
 */
package com.callara.urcap.dg2f.impl.service;

import com.callara.urcap.dg2f.impl.node.DeltoProgramCurrentNodeContribution;
import com.callara.urcap.dg2f.impl.node.DeltoProgramCurrentNodeView;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public class DeltoProgramCurrentNodeService implements
	SwingProgramNodeService<DeltoProgramCurrentNodeContribution, DeltoProgramCurrentNodeView> {
	
	public String getId() {
		return "DG2FCURRENT";
	}

	@Override
	public String getTitle(Locale locale) {
		return "DG-2F CURRENT";
	}
	
	@Override
	public void configureContribution(ContributionConfiguration configuration) {
        // Without this call the node would use the framework's default, which may allow children
        // to be placed under it.
        configuration.setChildrenAllowed(false);
	}
	
	@Override
	public DeltoProgramCurrentNodeView createView(ViewAPIProvider apiProvider) {
		return new DeltoProgramCurrentNodeView();
	}
	
	@Override
	public DeltoProgramCurrentNodeContribution createNode(ProgramAPIProvider apiProvider,
														  DeltoProgramCurrentNodeView view,
														  DataModel model,
														  CreationContext context) {
		// The creation context is not forwarded. The contribution gets only the API provider, the
		// view and the data model.
		return new DeltoProgramCurrentNodeContribution(apiProvider,view,model);
	}
}
