/*
 * Registers the DG-3F-B JOINT program node type with a fixed id and a single title for all
 * locales. Child nodes are not allowed under it. The framework gets a fresh view from createView
 * and, per node, a contribution from createNode that wraps the view and the data model. Nothing is
 * stored in the service between calls.
 */
package com.callara.urcap.dg3f.impl.service;

import com.callara.urcap.dg3f.impl.node.DeltoProgramJointNodeContribution;
import com.callara.urcap.dg3f.impl.node.DeltoProgramJointNodeView;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public class DeltoProgramJointNodeService implements SwingProgramNodeService<DeltoProgramJointNodeContribution, DeltoProgramJointNodeView> {

	@Override
	public String getId() {
		// The framework uses this id to recognise the node type, so it must stay unique and
		// unchanged.
		return "DG3F02JOINT";
	}

	@Override
	public String getTitle(Locale locale) {
		return "DG-3F-B JOINT";
	}

	@Override
	public void configureContribution(ContributionConfiguration configuration) {
		// Prevents other nodes from being inserted beneath a joint node.
		configuration.setChildrenAllowed(false);
	}

	@Override
	public DeltoProgramJointNodeView createView(ViewAPIProvider apiProvider) {
		return new DeltoProgramJointNodeView();
	}

	@Override
	public DeltoProgramJointNodeContribution createNode(ProgramAPIProvider apiProvider, DeltoProgramJointNodeView view, DataModel model, CreationContext context) {
		// The creation context is ignored; each contribution sees only its own data model.
		return new DeltoProgramJointNodeContribution(apiProvider, view, model);
	}

}
