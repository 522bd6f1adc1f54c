// Stand-in for the teach pendant's keypads and keyboards (KeyboardInputFactory) and its range
// validators (InputValidationFactory): each input asks in a dialog, or takes a queued answer.
package stubs;

import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidationFactory;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidator;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardTextInput;

import java.awt.GraphicsEnvironment;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * show(textField, callback) takes the next answer queued by type(...) if there is one, else asks
 * in a dialog (headless and nothing queued: cancels). The text is parsed to the input's type; a
 * value that does not parse, or that the error validator rejects, is refused: the dialog says why
 * and asks again, a queued answer is printed and dropped (callback not called).
 */
public final class Keyboard {
	private static final Deque<String> ANSWERS = new ArrayDeque<String>();

	private Keyboard() {
	}

	/** Queues answers for the next show() calls, for tests (one answer per show). */
	public static synchronized void type(String... answers) {
		for (String answer : answers) {
			ANSWERS.add(answer);
		}
	}

	private static synchronized String nextAnswer() {
		return ANSWERS.poll();
	}

	public static final KeyboardInputFactory FACTORY = new KeyboardInputFactory() {
		@Override
		public KeyboardNumberInput<Integer> createIntegerKeypadInput() {
			return new IntegerInput(false);
		}

		@Override
		public KeyboardNumberInput<Integer> createPositiveIntegerKeypadInput() {
			return new IntegerInput(true);
		}

		@Override
		public KeyboardNumberInput<Double> createDoubleKeypadInput() {
			return new DoubleInput(false);
		}

		@Override
		public KeyboardNumberInput<Double> createPositiveDoubleKeypadInput() {
			return new DoubleInput(true);
		}

		@Override
		public KeyboardTextInput createStringKeyboardInput() {
			return new TextInput();
		}

		@Override
		public KeyboardTextInput createIPAddressKeyboardInput() {
			return new TextInput();
		}
	};

	public static final InputValidationFactory VALIDATION = new InputValidationFactory() {
		@Override
		public InputValidator<Integer> createIntegerRangeValidator(final int min, final int max) {
			return new InputValidator<Integer>() {
				@Override
				public boolean isValid(Integer value) {
					return value != null && value >= min && value <= max;
				}

				@Override
				public String getMessage(Integer value) {
					return "Value must be between " + min + " and " + max;
				}
			};
		}

		@Override
		public InputValidator<Double> createDoubleRangeValidator(final double min, final double max) {
			return new InputValidator<Double>() {
				@Override
				public boolean isValid(Double value) {
					return value != null && value >= min && value <= max;
				}

				@Override
				public String getMessage(Double value) {
					return "Value must be between " + min + " and " + max;
				}
			};
		}
	};

	private abstract static class Input<T> {
		private T initialValue;
		private InputValidator<T> validator;

		/** The value, or null with the reason in refusal[0]. */
		abstract T parse(String text, String[] refusal);

		public void setInitialValue(T value) {
			initialValue = value;
		}

		public void setErrorValidator(InputValidator<T> validator) {
			this.validator = validator;
		}

		public void show(JTextField textField, KeyboardInputCallback<T> callback) {
			String queued = nextAnswer();
			String text = queued;
			while (true) {
				if (queued == null) {
					if (GraphicsEnvironment.isHeadless()) {
						System.out.println("Keyboard: no answer queued (headless), input cancelled");
						return;
					}
					text = JOptionPane.showInputDialog(textField, "Value",
							initialValue == null ? textField.getText() : String.valueOf(initialValue));
					if (text == null) {
						return; // cancelled
					}
				}
				String[] refusal = new String[1];
				T value = parse(text, refusal);
				if (value != null && validator != null && !validator.isValid(value)) {
					refusal[0] = validator.getMessage(value);
					value = null;
				}
				if (value != null) {
					callback.onOk(value);
					return;
				}
				if (queued != null) {
					System.out.println("Keyboard: refused '" + text + "': " + refusal[0]);
					return;
				}
				JOptionPane.showMessageDialog(textField, refusal[0], "Invalid value", JOptionPane.WARNING_MESSAGE);
			}
		}
	}

	private static final class IntegerInput extends Input<Integer> implements KeyboardNumberInput<Integer> {
		private final boolean positive;

		IntegerInput(boolean positive) {
			this.positive = positive;
		}

		@Override
		Integer parse(String text, String[] refusal) {
			try {
				int value = Integer.parseInt(text.trim());
				if (positive && value < 0) {
					refusal[0] = "Value must not be negative";
					return null;
				}
				return value;
			} catch (NumberFormatException e) {
				refusal[0] = "Not an integer: " + text;
				return null;
			}
		}
	}

	private static final class DoubleInput extends Input<Double> implements KeyboardNumberInput<Double> {
		private final boolean positive;

		DoubleInput(boolean positive) {
			this.positive = positive;
		}

		@Override
		Double parse(String text, String[] refusal) {
			try {
				double value = Double.parseDouble(text.trim());
				if (positive && value < 0) {
					refusal[0] = "Value must not be negative";
					return null;
				}
				return value;
			} catch (NumberFormatException e) {
				refusal[0] = "Not a number: " + text;
				return null;
			}
		}
	}

	private static final class TextInput extends Input<String> implements KeyboardTextInput {
		@Override
		String parse(String text, String[] refusal) {
			return text;
		}
	}
}
