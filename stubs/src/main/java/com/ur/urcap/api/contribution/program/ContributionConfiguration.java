// Stand-in for the URCap API type ContributionConfiguration, written from this project's callers.
package com.ur.urcap.api.contribution.program;

public interface ContributionConfiguration {
	void setChildrenAllowed(boolean childrenAllowed);
}
