/*
 * Provides a leaf program node type to the URCap framework. getId and getTitle identify it, and
 * configureContribution bars child nodes. The framework obtains a fresh view through createView
 * and hands it to createNode. createNode builds the contribution from the API provider, that view
 * and the node's data model. The service keeps no state of its own.
 */
package com.callara.urcap.dg2f.impl.service;

import com.callara.urcap.dg2f.impl.node.DeltoProgramWaitNodeContribution;
import com.callara.urcap.dg2f.impl.node.DeltoProgramWaitNodeView;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public class DeltoProgramWaitNodeService implements
	SwingProgramNodeService<DeltoProgramWaitNodeContribution, DeltoProgramWaitNodeView> {
	
	public String getId() {
		// Saved programs find this node type through this id, so it must not change.
		return "DG2FWAIT";
	}

	@Override
	public String getTitle(Locale locale) {
		return "DG-2F WAIT";
	}
	
	@Override
	public void configureContribution(ContributionConfiguration configuration) {
        // Leaf node: the program tree refuses children under it.
        configuration.setChildrenAllowed(false);
	}
	
	@Override
	public DeltoProgramWaitNodeView createView(ViewAPIProvider apiProvider) {
		return new DeltoProgramWaitNodeView();
	}
	
	@Override
	public DeltoProgramWaitNodeContribution createNode(ProgramAPIProvider apiProvider,
													   DeltoProgramWaitNodeView view,
													   DataModel model,
													   CreationContext context) {
		// The creation context goes unused, and the contribution receives only the provider, the
		// view and the model.
		return new DeltoProgramWaitNodeContribution(apiProvider,view,model);
	}
}
