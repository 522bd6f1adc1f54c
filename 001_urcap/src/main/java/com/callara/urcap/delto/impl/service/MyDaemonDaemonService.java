package com.callara.urcap.delto.impl.service;

import com.ur.urcap.api.contribution.DaemonContribution;
import com.ur.urcap.api.contribution.DaemonService;

/**
 * Keeps the daemon that the host hands in through init, so the installation node can start, stop
 * and watch it.
 */
public class MyDaemonDaemonService implements DaemonService {
	private DaemonContribution daemonContribution;

	public MyDaemonDaemonService() {
	}

	@Override
	public void init(DaemonContribution daemonContribution) {
		this.daemonContribution = daemonContribution;
	}

	public DaemonContribution getDaemon() {
		return daemonContribution;
	}
}
