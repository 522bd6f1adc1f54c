// Stand-in for the URCap API type DaemonContribution, written from this project's callers.
package com.ur.urcap.api.contribution;

public interface DaemonContribution {
	enum State {
		RUNNING, STOPPED, ERROR
	}

	void start();

	void stop();

	State getState();
}
