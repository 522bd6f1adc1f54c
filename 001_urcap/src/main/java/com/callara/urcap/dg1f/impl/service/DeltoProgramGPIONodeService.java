/*
 * Registers the DG-1F GPIO program node type with the URCap framework. The framework looks the
 * type up by its id and labels it with the title. It builds the Swing view through createView and
 * passes that view, with the node's DataModel, to createNode.
 */
package com.callara.urcap.dg1f.impl.service;

import com.callara.urcap.dg1f.impl.node.DeltoProgramGPIONodeContribution;
import com.callara.urcap.dg1f.impl.node.DeltoProgramGPIONodeView;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public class DeltoProgramGPIONodeService
		implements SwingProgramNodeService<DeltoProgramGPIONodeContribution, DeltoProgramGPIONodeView> {
	@Override
	public String getId() {
		// The type's key in saved programs; it must stay unchanged and distinct from the other
		// DG-1F node ids.
		return "DG1FGPIO";
	}

	@Override
	public String getTitle(Locale locale) {
		return "DG-1F GPIO";
	}

	@Override
	public void configureContribution(ContributionConfiguration configuration) {
		// Makes the node a leaf in the program tree, so no other nodes can be inserted beneath it.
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
		// Only the API provider, view and model reach the contribution; the context argument is
		// ignored.
		return new DeltoProgramGPIONodeContribution(apiProvider, view, model);
	}
}
