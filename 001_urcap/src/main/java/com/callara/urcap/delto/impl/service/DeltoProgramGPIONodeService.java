/*
 * Registers the DG-5F GPIO program node as a Swing program node service. The framework reads the
 * id and title and lets configureContribution forbid children. It then creates the view and hands
 * it, with the data model, to createNode. The creation context is not forwarded to the
 * contribution.
 */
package com.callara.urcap.delto.impl.service;

import com.callara.urcap.delto.impl.node.DeltoProgramGPIONodeContribution;
import com.callara.urcap.delto.impl.node.DeltoProgramGPIONodeView;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public class DeltoProgramGPIONodeService implements
        SwingProgramNodeService<DeltoProgramGPIONodeContribution, DeltoProgramGPIONodeView> {

    @Override
    public String getId() {
        // Saved programs refer to this node type by this id, so it must stay fixed once programs
        // using it exist.
        return "DG5FGPIO";
    }

    @Override
    public String getTitle(Locale locale) {
        return "DG-5F GPIO";
    }

    @Override
    public void configureContribution(ContributionConfiguration configuration) {
        // The GPIO node cannot hold child nodes in the program tree.
        configuration.setChildrenAllowed(false);
    }

    @Override
    public DeltoProgramGPIONodeView createView(ViewAPIProvider apiProvider) {
        return new DeltoProgramGPIONodeView();
    }

    @Override
    public DeltoProgramGPIONodeContribution createNode(
            ProgramAPIProvider apiProvider,
            DeltoProgramGPIONodeView view,
            DataModel model,
            CreationContext context) {
        return new DeltoProgramGPIONodeContribution(apiProvider, view, model);
    }
}
