package com.veltera.rts;

import java.io.PrintWriter;

/**
 * Wraps the error that ErrorBox shows: the wrapped error's message and stack trace, and the name
 * of the program where it arose.
 */
public class LayoutExceptionCobol extends Exception {
	private static final long serialVersionUID = 1L;

	private final Throwable error;

	public LayoutExceptionCobol(Throwable error) {
		super(error.getMessage(), error);
		this.error = error;
	}

	public String getLocalizedMessage() {
		return error.getLocalizedMessage();
	}

	public void printStackTrace(PrintWriter pw) {
		error.printStackTrace(pw);
	}

	/**
	 * The simple class name of the innermost frame outside the runtime and the JDK, else of the
	 * innermost frame, else of the error.
	 */
	public String getName() {
		StackTraceElement[] st = error.getStackTrace();
		// The first frame outside the runtime and the JDK is taken as the program's.
		for (StackTraceElement e : st) {
			String cls = e.getClassName();
			if (!cls.startsWith("com.veltera.") && !cls.startsWith("java.")
					&& !cls.startsWith("javax.") && !cls.startsWith("jdk.")
					&& !cls.startsWith("sun."))
				return simpleName(cls);
		}
		// With no stack trace the error's own class names it.
		return simpleName(st.length > 0 ? st[0].getClassName() : error.getClass().getName());
	}

	private static String simpleName(String cls) {
		// Drops the package and any nested suffix: "a.b.Prog$1" gives "Prog"; a leading '$' is
		// kept.
		cls = cls.substring(cls.lastIndexOf('.') + 1);
		int i = cls.indexOf('$');
		return i > 0 ? cls.substring(0, i) : cls;
	}
}
