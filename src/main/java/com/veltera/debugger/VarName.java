package com.veltera.debugger;

import java.io.Serializable;

/**
 * The name of a variable as typed in a debugger command: the name, its qualifiers
 * (<code>OF</code> or <code>IN</code> a group) and its subscripts in parentheses, for example
 * <code>WS-AMOUNT OF WS-LINE(3)</code>.
 */
public class VarName implements Serializable {

	private static final long serialVersionUID = 12L;

	private final String text;
	private final String name;
	private final int[] subscripts;

	/**
	 * Parses a variable name.
	 * @param text the name as typed
	 * @throws DebuggerException when the name is empty, a qualifier is missing, or a subscript is
	 * not an integer
	 */
	public VarName(String text) throws DebuggerException {
		this.text = text.trim();
		String names = this.text;
		int open = names.indexOf('(');
		if (open >= 0) {
			// A missing ')' gives -1, which is below open. Text after the last ')' is dropped.
			int close = names.lastIndexOf(')');
			if (close < open) {
				throw new DebuggerException(DebuggerException.SYNTAX_ERROR, text);
			}
			// Subscripts are separated by blanks or commas: "(3, 4)" gives 3 and 4. "()" gives one
			// empty string, which fails to parse.
			String[] subs = names.substring(open + 1, close).trim().split("[\\s,]+");
			subscripts = new int[subs.length];
			try {
				for (int i = 0; i < subs.length; i++) {
					// A sign is accepted; the range of a subscript is not checked here.
					subscripts[i] = Integer.parseInt(subs[i]);
				}
			} catch (NumberFormatException ex) {
				throw new DebuggerException(DebuggerException.SYNTAX_ERROR, text);
			}
			names = names.substring(0, open).trim();
		} else {
			subscripts = new int[0];
		}
		String[] words = names.split("\\s+");
		// name, then pairs of OF|IN and a qualifier
		if (words[0].isEmpty() || words.length % 2 == 0) {
			// An even count means a dangling word: "A OF" has 2 words, while "A OF B" has 3.
			throw new DebuggerException(DebuggerException.SYNTAX_ERROR, text);
		}
		name = words[0];
		// Qualifiers are only checked to be OF or IN; they are not kept, and only the name is
		// looked up.
		for (int i = 1; i < words.length; i += 2) {
			if (!words[i].equalsIgnoreCase("OF") && !words[i].equalsIgnoreCase("IN")) {
				throw new DebuggerException(DebuggerException.SYNTAX_ERROR, text);
			}
		}
	}

	/**
	 * @return the name without qualifiers and subscripts
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the subscripts, 1-based, empty when there are none
	 */
	public int[] getSubscripts() {
		// The array itself, not a copy.
		return subscripts;
	}

	/**
	 * @return the name as typed
	 */
	public String toString() {
		return text;
	}
}
