// Stand-in for the URCap API type InstallationAPIProvider, written from this project's callers.
package com.ur.urcap.api.contribution.installation;

import com.ur.urcap.api.domain.UserInterfaceAPI;

public interface InstallationAPIProvider {
	UserInterfaceAPI getUserInterfaceAPI();
}
