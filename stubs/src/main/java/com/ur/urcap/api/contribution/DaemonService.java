// Stand-in for the URCap API type DaemonService, written from this project's callers.
package com.ur.urcap.api.contribution;

public interface DaemonService {
	void init(DaemonContribution daemonContribution);
}
