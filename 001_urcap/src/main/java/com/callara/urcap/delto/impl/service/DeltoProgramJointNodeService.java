/*
 * Registers the DG-5F JOINT program node as a Swing program node service. The framework reads the
 * id and title, then lets configureContribution block child nodes. It builds the view with
 * createView and passes it, along with the data model, into createNode. The creation context is
 * not used by the contribution.
 */
package com.callara.urcap.delto.impl.service;

import com.callara.urcap.delto.impl.node.DeltoProgramJointNodeContribution;
import com.callara.urcap.delto.impl.node.DeltoProgramJointNodeView;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public class DeltoProgramJointNodeService implements
        SwingProgramNodeService<DeltoProgramJointNodeContribution, DeltoProgramJointNodeView> {

    @Override
    public String getId() {
        // The id ties saved programs to this node type, so changing it leaves earlier programs
        // unable to resolve their joint nodes.
        return "DG5FJOINT";
    }

    @Override
    public String getTitle(Locale locale) {
        return "DG-5F JOINT";
    }

    @Override
    public void configureContribution(ContributionConfiguration configuration) {
        // No child nodes may be inserted under a joint node in the program tree.
        configuration.setChildrenAllowed(false);
    }

    @Override
    public DeltoProgramJointNodeView createView(ViewAPIProvider apiProvider) {
        return new DeltoProgramJointNodeView();
    }

    @Override
    public DeltoProgramJointNodeContribution createNode(
            ProgramAPIProvider apiProvider,
            DeltoProgramJointNodeView view,
            DataModel model,
            CreationContext context) {
        return new DeltoProgramJointNodeContribution(apiProvider, view, model);
    }
}
