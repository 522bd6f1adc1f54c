// Stand-in for the URCap API type KeyboardTextInput, written from this project's callers.
package com.ur.urcap.api.domain.userinteraction.keyboard;

import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidator;

import javax.swing.JTextField;

public interface KeyboardTextInput {
	void setInitialValue(String value);

	void setErrorValidator(InputValidator<String> validator);

	void show(JTextField textField, KeyboardInputCallback<String> callback);
}
