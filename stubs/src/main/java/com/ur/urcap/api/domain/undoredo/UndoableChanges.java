// Stand-in for the URCap API type UndoableChanges, written from this project's callers.
package com.ur.urcap.api.domain.undoredo;

public interface UndoableChanges {
	void executeChanges();
}
