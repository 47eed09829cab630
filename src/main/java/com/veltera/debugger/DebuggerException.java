package com.veltera.debugger;

/**
 * An error of the debugger, identified by its error number, which its message tells.
 */
public class DebuggerException extends Exception {

	private static final long serialVersionUID = 12L;

	/** A variable is not known in the program being debugged. */
	public static final int UNKNOWN_VARIABLE = 1;
	/** An environment property is not set. */
	public static final int UNKNOWN_PROPERTY = 2;
	/** A command or a condition cannot be parsed. */
	public static final int SYNTAX_ERROR = 5;

	public DebuggerException(int errorNumber) {
		super(message(errorNumber));
	}

	public DebuggerException(int errorNumber, String detail) {
		// For example "unknown variable: WS-X".
		super(message(errorNumber) + ": " + detail);
	}

	private static String message(int n) {
		switch (n) {
			case UNKNOWN_VARIABLE :
				return "unknown variable";
			case UNKNOWN_PROPERTY :
				return "environment property not set";
			case SYNTAX_ERROR :
				return "syntax error";
			default :
				// A number without its own text still gives a message, for example "debugger error
				// 3".
				return "debugger error " + n;
		}
	}
}
