/*
 * Expands PICTURE repeat counts, as the numeric-edited format does before reading the picture one
 * position per character.
 */
package com.veltera.types;

/**
 * Reads PICTURE strings.
 */
public class PictureAnalyzer {

	private PictureAnalyzer() {
	}

	/**
	 * Writes each repeat count out: "X(3)B9" gives "XXXB9".
	 */
	public static String expandParenthesis(String pic) {
		StringBuilder sb = new StringBuilder();
		int n = pic.length();
		for (int i = 0; i < n; i++) {
			char c = pic.charAt(i);
			int close;
			// A symbol followed by "(n)" is written n times, e.g. "Z(3)" gives "ZZZ".
			if (i + 1 < n && pic.charAt(i + 1) == '(' && (close = pic.indexOf(')', i + 2)) > 0) {
				int count = Integer.parseInt(pic.substring(i + 2, close).trim());
				for (int k = 0; k < count; k++)
					sb.append(c);
				// Reading resumes after ')' once the loop increments.
				i = close;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
