package com.veltera.debugger;

import java.io.Serializable;

/**
 * The condition of a breakpoint: a variable of the program, or an environment property, compared
 * by a Condition. It is written as
 * <pre>
 *   [-x] variable-name condition
 *   -env property-name condition
 * </pre>
 * where condition is "always" or an operator (=, !=, &lt;, &lt;=, &gt;, &gt;=) and a value, and
 * "-x" compares the variable's bytes in hexadecimal. For example <code>WS-COUNT &gt;= 10</code>.
 */
public class Expression implements Serializable {

	private static final long serialVersionUID = 12L;

	private VarName varName;
	private String envProperty;
	private boolean hex;
	private Condition condition;

	/**
	 * Parses an expression.
	 * @param text the expression, as written above
	 * @throws DebuggerException when the text cannot be parsed
	 */
	public Expression(String text) throws DebuggerException {
		DebugTM tm = new DebugTM(text);
		String tk = tm.getToken();
		// After -env, the property name is a single token with no blanks.
		if ("-env".equalsIgnoreCase(tk)) {
			envProperty = tm.getToken();
			if (envProperty == null) {
				throw new DebuggerException(DebuggerException.SYNTAX_ERROR, text);
			}
		} else {
			if ("-x".equalsIgnoreCase(tk)) {
				hex = true;
			} else {
				// The first token belongs to the variable name, and leading blanks come back with
				// it; VarName trims them.
				tm.ungetAllToken();
			}
			// the variable name, blanks included, runs up to the operator or "always"
			StringBuilder vn = new StringBuilder();
			// getAllToken keeps the blanks, so "A OF B" reaches VarName with its spaces.
			while ((tk = tm.getAllToken()) != null) {
				if (tk.equals("=") || tk.equals("!") || tk.equals("<") || tk.equals(">")
						|| (tk.equalsIgnoreCase(Condition.ALWAYS_STR) && vn.toString().trim().length() > 0)) {
					// The operator or "always" is left for Condition to read.
					tm.ungetAllToken();
					break;
				}
				vn.append(tk);
			}
			// An empty name, as in "= 5", throws SYNTAX_ERROR from VarName.
			varName = new VarName(vn.toString());
		}
		condition = new Condition(tm, hex);
	}

	/**
	 * Evaluates the condition on the current value of the variable or property.
	 * @param dbg the debugger
	 * @param valueOnly not used; BreakpointManager passes false
	 * @param hex not used; the condition compares in hexadecimal when written with "-x"
	 * @return the result of the condition
	 * @throws DebuggerException when the variable is not known or the property is not set
	 */
	public Boolean evaluate(Debugger dbg, boolean valueOnly, boolean hex) throws DebuggerException {
		Object obj;
		if (envProperty != null) {
			obj = dbg.getEnvProperty(envProperty);
			// An unset property is an error here, whereas Watch compares it as empty.
			if (obj == null) {
				throw new DebuggerException(DebuggerException.UNKNOWN_PROPERTY, envProperty);
			}
		} else {
			// The variable is looked up in the program current at each evaluation.
			obj = dbg.getField(varName).getObject();
		}
		return Boolean.valueOf(condition.evaluate(obj));
	}

	/**
	 * @return whether the variable is compared in hexadecimal
	 */
	public boolean isHex() {
		return hex;
	}

	/**
	 * @return whether the expression tests an environment property
	 */
	public boolean isEnvProperty() {
		return envProperty != null;
	}

	/**
	 * @return the expression without its "-x" or "-env" flag, as Breakpoint writes that flag
	 * itself
	 */
	public String toString() {
		return (envProperty != null ? envProperty : varName.toString()) + " " + condition;
	}
}
