/*
 * Supplies a leaf program node type to the URCap framework. getId and getTitle name the type, and
 * configureContribution forbids child nodes. The framework pairs a fresh view from createView with
 * a contribution made from the API provider, that view and the node's data model. The service
 * keeps no fields, so each call is independent of the others.
 */
package com.callara.urcap.dg2f.impl.service;

import com.callara.urcap.dg2f.impl.node.DeltoProgramGPIONodeContribution;
import com.callara.urcap.dg2f.impl.node.DeltoProgramGPIONodeView;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public class DeltoProgramGPIONodeService implements
		SwingProgramNodeService<DeltoProgramGPIONodeContribution, DeltoProgramGPIONodeView> {

	/**
	 * Identifies this node type in saved programs, so it has to stay stable. It also differs from
	 * the ids of the sibling services in this package.
	 */
	public String getId() {
		return "DG2FGPIO";
	}

	@Override
	public String getTitle(Locale locale) {
		return "DG-2F GPIO";
	}
	
	@Override
	public void configureContribution(ContributionConfiguration configuration) {
        configuration.setChildrenAllowed(false);
	}
	
	@Override
	public DeltoProgramGPIONodeView createView(ViewAPIProvider apiProvider) {
		return new DeltoProgramGPIONodeView();
	}
	
	@Override
	public DeltoProgramGPIONodeContribution createNode(ProgramAPIProvider apiProvider,
													   DeltoProgramGPIONodeView view,
													   DataModel model,
													   CreationContext context) {
		return new DeltoProgramGPIONodeContribution(apiProvider,view,model);
	}
}
