// Stand-in for the URCap API type SwingToolbarContribution, written from this project's callers.
package com.ur.urcap.api.contribution.toolbar.swing;

import javax.swing.JPanel;

public interface SwingToolbarContribution {
	void buildUI(JPanel panel);

	void openView();

	void closeView();
}
