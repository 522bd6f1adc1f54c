// Stand-in for the URCap API type KeyboardInputCallback, written from this project's callers.
package com.ur.urcap.api.domain.userinteraction.keyboard;

public interface KeyboardInputCallback<T> {
	void onOk(T value);
}
