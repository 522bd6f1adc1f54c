/*
 * Registers the DG-5F installation node with the URCap framework as a Swing installation node
 * service. The framework reads the title and lets configureContribution adjust settings. It then
 * builds the view with createView and passes that view to createInstallationNode. That method
 * joins the view, data model, creation context and the shared daemon service into one
 * contribution.
 */
package com.callara.urcap.delto.impl.service;

import com.callara.urcap.delto.impl.node.DeltoInstallationNodeContribution;
import com.callara.urcap.delto.impl.node.DeltoInstallationNodeView;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.installation.ContributionConfiguration;
import com.ur.urcap.api.contribution.installation.CreationContext;
import com.ur.urcap.api.contribution.installation.InstallationAPIProvider;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public class DeltoInstallationNodeService implements
        SwingInstallationNodeService<DeltoInstallationNodeContribution, DeltoInstallationNodeView> {

    /**
     * Set once in the constructor and handed to every installation contribution this service
     * creates, so they all share one daemon service instance.
     */
    private final MyDaemonDaemonService daemonService;

    public DeltoInstallationNodeService(MyDaemonDaemonService daemonService) {
        this.daemonService = daemonService;
    }

    @Override
    public DeltoInstallationNodeContribution createInstallationNode(
            InstallationAPIProvider apiProvider,
            DeltoInstallationNodeView view,
            DataModel model,
            CreationContext context) {
        return new DeltoInstallationNodeContribution(apiProvider, view, model, daemonService, context);
    }

    @Override
    public String getTitle(Locale locale) {
        // The locale is ignored, so the installation tab shows this same name in every language.
        return "DG-5F"; // 설치에서 노출되는 제품명.
    }

    /**
     * Empty on purpose, so the framework's default contribution configuration applies unchanged.
     */
    @Override
    public void configureContribution(ContributionConfiguration configuration) {
        // 기본 설정 그대로 사용
    }

    @Override
    public DeltoInstallationNodeView createView(ViewAPIProvider apiProvider) {
        return new DeltoInstallationNodeView();
    }
}
