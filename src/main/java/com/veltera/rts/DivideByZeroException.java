package com.veltera.rts;

/**
 * Thrown by a division by zero when veltera.checkdiv is 1.
 */
public class DivideByZeroException extends ArithmeticException {
	private static final long serialVersionUID = 1L;

	/**
	 * The message is fixed; as an ArithmeticException it is caught by handlers of that class too.
	 */
	public DivideByZeroException() {
		super("divide by zero");
	}
}
