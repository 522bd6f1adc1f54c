// Stand-in for the URCap API type ToolbarAPIProvider, written from this project's callers.
package com.ur.urcap.api.contribution.toolbar;

import com.ur.urcap.api.domain.ApplicationAPI;
import com.ur.urcap.api.domain.UserInterfaceAPI;

public interface ToolbarAPIProvider {
	ApplicationAPI getApplicationAPI();

	UserInterfaceAPI getUserInterfaceAPI();
}
