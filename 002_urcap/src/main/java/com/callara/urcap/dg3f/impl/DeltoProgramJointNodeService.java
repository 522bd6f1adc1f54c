/*
 * Registers the joint program node under a fixed id and title and allows it no child nodes. Each
 * node gets a fresh view and a contribution bound to that view and to the node's DataModel.
 */
package com.callara.urcap.dg3f.impl;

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
		return "DG3F02JOINT";
    }

    @Override
    public String getTitle(Locale locale) {
        // The same English title is returned for every locale.
        return "DG-3F-B JOINT";
    }


    @Override
    public void configureContribution(ContributionConfiguration configuration) {
        configuration.setChildrenAllowed(false);
    }

    @Override
    public DeltoProgramJointNodeView createView(ViewAPIProvider apiProvider) {
        return new DeltoProgramJointNodeView();
    }

	@Override
	public DeltoProgramJointNodeContribution createNode(ProgramAPIProvider apiProvider,
			DeltoProgramJointNodeView view, DataModel model, CreationContext context) {
		return new DeltoProgramJointNodeContribution(apiProvider, view, model);
	}
}
