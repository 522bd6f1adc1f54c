// Stand-in for the URCap API type ApplicationAPI, written from this project's callers.
package com.ur.urcap.api.domain;

import com.ur.urcap.api.contribution.InstallationNodeContribution;

public interface ApplicationAPI {
	<T extends InstallationNodeContribution> T getInstallationNode(Class<T> installationNode);
}
