/*
 * Defines a program node type for the URCap framework with a fixed id and title, and forbids child
 * nodes under it. For each node it builds a new view. It then builds a contribution that is given
 * that view together with the node's data model.
 */
package com.callara.urcap.dg3fm.impl.service;

import com.callara.urcap.dg3fm.impl.node.DeltoProgramGPIONodeContribution;
import com.callara.urcap.dg3fm.impl.node.DeltoProgramGPIONodeView;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public class DeltoProgramGPIONodeService implements SwingProgramNodeService<DeltoProgramGPIONodeContribution,
		DeltoProgramGPIONodeView> {

	@Override
	public String getId() {
		// The framework uses this fixed string to identify the node type. It is the same for every
		// call and locale.
		return "DG3FGPIO";
	}

	@Override
	public void configureContribution(ContributionConfiguration configuration) {
		// The node is a leaf, so the program tree will not let other nodes be placed under it.
		configuration.setChildrenAllowed(false);
	}


	@Override
	public String getTitle(Locale locale) {
		return "DG-3F-M GPIO";
	}

	@Override
	public DeltoProgramGPIONodeView createView(ViewAPIProvider apiProvider) {
		return new DeltoProgramGPIONodeView();
	}

	@Override
	public DeltoProgramGPIONodeContribution createNode(ProgramAPIProvider apiProvider,
													 DeltoProgramGPIONodeView view, DataModel model, CreationContext context) {
		// The API provider, view and model are passed on; the creation context is not used.
		return new DeltoProgramGPIONodeContribution(apiProvider, view, model);
	}

}
