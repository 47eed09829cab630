package com.veltera.debugger;

/**
 * The tokenizer of a debugger command line. A token is a run of blanks, one of the operators
 * <code>= ! &lt; &gt;</code>, a string in double quotes (quotes included, up to the end of the
 * line when the closing quote is missing) or a run of any other characters.
 */
public class DebugTM {

	private final String line;
	private int pos;
	/** The position before the last token read, where ungetAllToken goes back to. */
	private int lastPos;

	public DebugTM(String line) {
		this.line = line;
	}

	/**
	 * Returns the next token, skipping blanks.
	 * @return the next token, or null at the end of the line
	 */
	public String getToken() {
		int start = pos;
		while (pos < line.length() && isBlank(line.charAt(pos))) {
			pos++;
		}
		String tk = getAllToken();
		// This must run after getAllToken, which set lastPos past the skipped blanks; going back
		// to start makes ungetAllToken return the blanks too.
		lastPos = start;
		return tk;
	}

	/**
	 * Returns the next token, a run of blanks included.
	 * @return the next token, or null at the end of the line
	 */
	public String getAllToken() {
		lastPos = pos;
		if (pos >= line.length()) {
			return null;
		}
		int start = pos;
		char c = line.charAt(pos++);
		if (isBlank(c)) {
			while (pos < line.length() && isBlank(line.charAt(pos))) {
				pos++;
			}
		} else if (c == '"') {
			// A string with no closing quote runs to the end of the line.
			int end = line.indexOf('"', pos);
			pos = end < 0 ? line.length() : end + 1;
		} else if (!isOperator(c)) {
			// A run stops at a blank, an operator or a quote, so A="x" gives A, = and "x".
			while (pos < line.length() && !isBlank(c = line.charAt(pos)) && !isOperator(c) && c != '"') {
				pos++;
			}
		}
		// An operator is always one character: "<=" comes out as "<" and then "=".
		return line.substring(start, pos);
	}

	/**
	 * Pushes back the last token read, so that the next call returns it again.
	 */
	public void ungetAllToken() {
		// Only one step back is kept; a second call returns to the same place.
		pos = lastPos;
	}

	private static boolean isBlank(char c) {
		return c == ' ' || c == '\t';
	}

	private static boolean isOperator(char c) {
		return c == '=' || c == '!' || c == '<' || c == '>';
	}
}
