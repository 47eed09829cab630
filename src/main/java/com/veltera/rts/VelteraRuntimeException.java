/*
 * Runtime error that carries a number; every constructor builds its message through message(),
 * which prefixes the number and its name from errorName and adds any detail in parentheses.
 */
package com.veltera.rts;

/**
 * Runtime error with a number; its message names the error.
 */
public class VelteraRuntimeException extends RuntimeException implements RuntimeErrorsNumbers {
	private static final long serialVersionUID = 1L;

	private final int errorNumber;

	public VelteraRuntimeException(int errorNumber, String detail) {
		super(message(errorNumber, detail));
		this.errorNumber = errorNumber;
	}

	public VelteraRuntimeException(int errorNumber, Throwable cause) {
		// String.valueOf turns a null cause into the text "null", so this message always ends with
		// a parenthesised detail.
		super(message(errorNumber, String.valueOf(cause)), cause);
		this.errorNumber = errorNumber;
	}

	public VelteraRuntimeException(Throwable cause) {
		this(JAVA_EXCEPTION, cause);
	}

	public int getErrorNumber() {
		return errorNumber;
	}

	/**
	 * The name of an error number.
	 */
	private static String errorName(int errorNumber) {
		switch (errorNumber) {
		case SUBSCRIPT_OUT_OF_RANGE:
			return "subscript out of range";
		case PROGRAM_NOT_FOUND:
			return "program not found";
		case VERSION_MISMATCH:
			return "version mismatch";
		case NATIVE_LIBRARY_NOT_LOADED:
			return "native library not loaded";
		case JAVA_EXCEPTION:
			return "java exception";
		// Numbers without a name of their own, such as 5, read "runtime error".
		default:
			return "runtime error";
		}
	}

	private static String message(int errorNumber, String detail) {
		String msg = "error " + errorNumber + ": " + errorName(errorNumber);
		// For example, 1 and "x" give "error 1: subscript out of range (x)".
		return detail == null ? msg : msg + " (" + detail + ")";
	}
}
