// Stand-in for the URCap API type InputValidationFactory, written from this project's callers.
package com.ur.urcap.api.domain.userinteraction.inputvalidation;

public interface InputValidationFactory {
	InputValidator<Integer> createIntegerRangeValidator(int min, int max);

	InputValidator<Double> createDoubleRangeValidator(double min, double max);
}
