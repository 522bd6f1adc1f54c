// Stand-in for the URCap API type ContributionConfiguration, written from this project's callers.
package com.ur.urcap.api.contribution.installation;

public interface ContributionConfiguration {
}
