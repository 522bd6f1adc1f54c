// Stand-in for the URCap API type KeyboardNumberInput, written from this project's callers.
package com.ur.urcap.api.domain.userinteraction.keyboard;

import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidator;

import javax.swing.JTextField;

public interface KeyboardNumberInput<T extends Number> {
	void setInitialValue(T value);

	void setErrorValidator(InputValidator<T> validator);

	void show(JTextField textField, KeyboardInputCallback<T> callback);
}
