/*
 * Registers the toolbar with the URCap framework. It supplies the logo icon from the classpath,
 * fixes the toolbar height at 480, and creates a new DeltoToolbarContribution for each context it
 * receives.
 */
package com.callara.urcap.dg3f.impl;

import com.ur.urcap.api.contribution.toolbar.ToolbarConfiguration;
import com.ur.urcap.api.contribution.toolbar.ToolbarContext;
import com.ur.urcap.api.contribution.toolbar.swing.SwingToolbarContribution;
import com.ur.urcap.api.contribution.toolbar.swing.SwingToolbarService;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class DeltoToolbarService implements SwingToolbarService {

	
	@Override
    public Icon getIcon() {
        return new ImageIcon(this.getClass().getResource("/icons/logo.png"));
    }
	
	@Override
	public void configureContribution(ToolbarConfiguration configuration) {
		configuration.setToolbarHeight(480);
	}

	@Override
	public SwingToolbarContribution createToolbar(ToolbarContext context) {
		return new DeltoToolbarContribution(context);
	}
}
