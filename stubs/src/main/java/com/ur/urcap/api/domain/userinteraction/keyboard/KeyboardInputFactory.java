// Stand-in for the URCap API type KeyboardInputFactory, written from this project's callers.
package com.ur.urcap.api.domain.userinteraction.keyboard;

public interface KeyboardInputFactory {
	KeyboardNumberInput<Integer> createIntegerKeypadInput();

	KeyboardNumberInput<Integer> createPositiveIntegerKeypadInput();

	KeyboardNumberInput<Double> createDoubleKeypadInput();

	KeyboardNumberInput<Double> createPositiveDoubleKeypadInput();

	KeyboardTextInput createStringKeyboardInput();

	KeyboardTextInput createIPAddressKeyboardInput();
}
