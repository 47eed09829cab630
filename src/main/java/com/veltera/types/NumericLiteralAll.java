package com.veltera.types;

/**
 * An ALL numeric literal, e.g. ALL 12: its digits repeat over the length of the item it is
 * compared with.
 */
public class NumericLiteralAll {
	private final String value;

	public NumericLiteralAll(String value) {
		this.value = value;
	}

	public int compareTo(PicN item) {
		return compareTo(item, null);
	}

	/**
	 * The repeated literal compared with the item's characters, each by its weight in collSeq
	 * when given: negative, zero or positive.
	 */
	public int compareTo(PicN item, int[] collSeq) {
		String s = item.toString();
		for (int i = 0; i < s.length(); i++) {
			// The literal's digits repeat over the item: ALL 12 against a five-character item
			// compares as 12121.
			int c1 = weight(value.charAt(i % value.length()), collSeq);
			int c2 = weight(s.charAt(i), collSeq);
			if (c1 != c2)
				return c1 - c2;
		}
		return 0;
	}

	private static int weight(int c, int[] collSeq) {
		// A character past the end of collSeq is weighed by its own code.
		return (collSeq != null && c < collSeq.length) ? collSeq[c] : c;
	}
}
