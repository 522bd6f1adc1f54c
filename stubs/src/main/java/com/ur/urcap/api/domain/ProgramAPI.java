// Stand-in for the URCap API type ProgramAPI, written from this project's callers.
package com.ur.urcap.api.domain;

import com.ur.urcap.api.contribution.InstallationNodeContribution;
import com.ur.urcap.api.domain.io.IOModel;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;

public interface ProgramAPI {
	UndoRedoManager getUndoRedoManager();

	IOModel getIOModel();

	<T extends InstallationNodeContribution> T getInstallationNode(Class<T> installationNode);
}
