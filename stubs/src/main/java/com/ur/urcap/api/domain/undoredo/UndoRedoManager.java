// Stand-in for the URCap API type UndoRedoManager, written from this project's callers.
package com.ur.urcap.api.domain.undoredo;

public interface UndoRedoManager {
	void recordChanges(UndoableChanges changes);
}
