/*
 * Registers the DG-5F LOAD program node as a Swing program node service. The framework takes the
 * id and title and applies configureContribution. It then makes a view with createView and passes
 * that view plus the data model into createNode. The creation context is ignored there.
 */
package com.callara.urcap.delto.impl.service;

import com.callara.urcap.delto.impl.node.DeltoProgramLoadNodeContribution;
import com.callara.urcap.delto.impl.node.DeltoProgramLoadNodeView;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public class DeltoProgramLoadNodeService implements
        SwingProgramNodeService<DeltoProgramLoadNodeContribution, DeltoProgramLoadNodeView> {

    @Override
    public String getId() {
        // Saved programs identify this node type by this id, so it has to stay the same for them
        // to load.
        return "DG5FLOAD";
    }

    @Override
    public String getTitle(Locale locale) {
        return "DG-5F LOAD";
    }

    @Override
    public void configureContribution(ContributionConfiguration configuration) {
        // The load node is a leaf in the program tree and accepts no children.
        configuration.setChildrenAllowed(false);
    }

    @Override
    public DeltoProgramLoadNodeView createView(ViewAPIProvider apiProvider) {
        return new DeltoProgramLoadNodeView();
    }

    @Override
    public DeltoProgramLoadNodeContribution createNode(
            ProgramAPIProvider apiProvider,
            DeltoProgramLoadNodeView view,
            DataModel model,
            CreationContext context) {
        return new DeltoProgramLoadNodeContribution(apiProvider, view, model);
    }
}
