package com.veltera.types;

import java.math.BigDecimal;
import java.math.RoundingMode;

import com.veltera.math.BigCobolDec;
import com.veltera.rts.IPicNumEdit;

/**
 * Numeric-edited item: its value is edited through the PICTURE into one byte per character, and
 * read back from the edited text.
 */
public class PicNumEdit extends NumericVar implements EncBytes, IPicNumEdit {
	private static final long serialVersionUID = 123L;

	/**
	 * The PICTURE read once: the kind of every character position, and what it inserts.
	 */
	static final class Format implements java.io.Serializable {
		private static final long serialVersionUID = 123L;
		/** Kinds of position. */
		static final int DIGIT = 0, ZERO_SUPP = 1, FLOAT = 2, FLOAT_HEAD = 3, POINT = 4,
				INSERT = 5, SIGN = 6, CREDIT = 7, CURRENCY = 8;
		final int[] kind;
		/** The byte each position shows when not a digit; 0 on digit positions. */
		final byte[] bytes;
		/** The one-byte stand-in of the currency sign, and the sign itself. */
		final byte currencyByte;
		final char currencyChar;
		/** '*' suppresses zeros (check protection) instead of ' '. */
		private final boolean star;
		/** No '9' position: a zero value is all suppressed. */
		private final boolean allSuppressed;
		private int intLen, decLen, sign = -1;
		/** Symbol of the floating string ('+', '-' or the currency byte), 0 when none. */
		private byte floatSymbol;

		Format(String pic, boolean pComma, char currChar) {
			char[] p = PictureAnalyzer.expandParenthesis(pic).toUpperCase().toCharArray();
			char point = pComma ? ',' : '.';
			currencyChar = currChar;
			// A currency char above 255 does not fit in one byte, so '$' is shown instead.
			currencyByte = currChar < 256 ? (byte) currChar : (byte) '$';
			int n = 0;
			// V and P take no position. For example, "999V99" gives 5 positions.
			for (char c : p)
				if (c != 'V' && c != 'P')
					n++;
			kind = new int[n];
			bytes = new byte[n];
			boolean afterPoint = false, starSeen = false, nineSeen = false;
			for (int i = 0, j = 0; i < p.length; i++) {
				char c = p[i];
				if (c == 'V' || c == 'P') {
					// Only V marks the decimal point; P positions are neither printed nor counted
					// as digits.
					afterPoint |= c == 'V';
					continue;
				}
				byte b = (byte) c;
				int k;
				if (c == '9') {
					k = DIGIT;
					nineSeen = true;
				} else if (c == 'Z' || c == '*') {
					k = ZERO_SUPP;
					starSeen |= c == '*';
				} else if (c == point) {
					k = POINT;
					afterPoint = true;
				} else if (c == 'B') {
					k = INSERT;
					b = C_SPACE;
				} else if (c == '0' || c == '/' || c == ',' || c == '.') {
					k = INSERT;
				} else if ((c == 'C' && i + 1 < p.length && p[i + 1] == 'R')
						|| (c == 'D' && i + 1 < p.length && p[i + 1] == 'B')) {
					// CR and DB fill two positions, and i moves past the R or B.
					sign = c == 'C' ? 2 : 3;
					kind[j] = kind[j + 1] = CREDIT;
					bytes[j++] = b;
					bytes[j++] = (byte) p[++i];
					continue;
				} else if (c == '+' || c == '-' || c == currChar) {
					if (c == currChar)
						b = currencyByte;
					// A symbol next to one of its own kind floats: "$$$9" floats and "$9" is
					// fixed. The first floating symbol holds no digit.
					boolean floating = (i + 1 < p.length && p[i + 1] == c)
							|| (i > 0 && p[i - 1] == c);
					if (!floating)
						k = c == currChar ? CURRENCY : SIGN;
					else if (floatSymbol == 0) {
						k = FLOAT_HEAD;
						floatSymbol = b;
					} else
						k = FLOAT;
					if (c != currChar && sign < 0)
						sign = j == 0 || k != SIGN ? 0 : 1;
				} else {
					k = INSERT;
				}
				kind[j] = k;
				// "$$$9.99" counts intLen 3 (two $ and the 9) and decLen 2. The head $ counts as
				// no digit.
				if (k == DIGIT || k == ZERO_SUPP || k == FLOAT) {
					bytes[j] = 0;
					if (afterPoint)
						decLen++;
					else
						intLen++;
				} else {
					bytes[j] = b;
				}
				j++;
			}
			star = starSeen;
			allSuppressed = !nineSeen;
		}

		/** The byte a position shows when it is no digit; 0 on a digit position. */
		public int getByte(int i) {
			return bytes[i];
		}

		/** Every digit position is '*': a zero value shows stars but for the insertions. */
		public boolean isStarWhenZero() {
			return star && allSuppressed;
		}

		public int getIntLen() {
			return intLen;
		}

		public int getDecLen() {
			return decLen;
		}

		public boolean getSigned() {
			return sign >= 0;
		}

		/**
		 * 0 leading sign, 1 trailing sign, 2 CR, 3 DB.
		 */
		public int getSign() {
			return sign;
		}

		/**
		 * Edits the magnitude's digits (intLen + decLen of them) with its sign into one byte per
		 * position.
		 */
		byte[] edit(char[] digits, boolean negative, boolean zero) {
			int n = kind.length;
			byte[] out = new byte[n];
			byte fill = star ? C_STAR : C_SPACE;
			// When the value is zero and there is no 9, '*' fill keeps the insertion characters
			// and everything else shows stars. A space fill blanks every position.
			if (zero && allSuppressed) {
				for (int i = 0; i < n; i++)
					out[i] = star && kind[i] != ZERO_SUPP && kind[i] != FLOAT ? bytes[i] : fill;
				if (!star)
					java.util.Arrays.fill(out, C_SPACE);
				return out;
			}
			// Suppression lasts until the first nonzero digit, a 9, or the decimal point.
			boolean suppress = true;
			int lastSuppressed = -1;
			for (int i = 0, d = 0; i < n; i++) {
				switch (kind[i]) {
				case DIGIT:
					// The floating symbol lands on the last suppressed position, just left of the
					// first digit shown: "$$$9" with 5 gives "  $5".
					if (suppress && floatSymbol != 0 && lastSuppressed >= 0)
						out[lastSuppressed] = signed(floatSymbol, negative);
					suppress = false;
					out[i] = (byte) digits[d++];
					break;
				case ZERO_SUPP:
				case FLOAT:
					if (suppress && digits[d] == '0') {
						// A suppressed floating position is blank, Z gives a space, and * gives a
						// star.
						out[i] = kind[i] == FLOAT ? C_SPACE : fill;
						lastSuppressed = i;
					} else {
						if (suppress && floatSymbol != 0 && lastSuppressed >= 0)
							out[lastSuppressed] = signed(floatSymbol, negative);
						suppress = false;
						out[i] = (byte) digits[d];
					}
					d++;
					break;
				case FLOAT_HEAD:
					out[i] = C_SPACE;
					lastSuppressed = i;
					break;
				case POINT:
					if (suppress && floatSymbol != 0 && lastSuppressed >= 0)
						out[lastSuppressed] = signed(floatSymbol, negative);
					suppress = false;
					out[i] = bytes[i];
					break;
				case INSERT:
					if (suppress) {
						// An insertion inside the suppressed zone is filled. It may then take the
						// floating symbol.
						out[i] = floatSymbol != 0 ? C_SPACE : fill;
						lastSuppressed = i;
					} else
						out[i] = bytes[i];
					break;
				case SIGN:
					out[i] = signed(bytes[i], negative);
					break;
				case CREDIT:
					// CR or DB shows only for a negative value; otherwise the two positions are
					// spaces.
					out[i] = negative ? bytes[i] : C_SPACE;
					break;
				default:
					out[i] = bytes[i];
				}
			}
			return out;
		}

		/** A sign symbol as shown: '+' gives '-' when negative, '-' gives ' ' when positive. */
		private static byte signed(byte symbol, boolean negative) {
			if (symbol == C_PLUS)
				return negative ? C_MINUS : C_PLUS;
			if (symbol == C_MINUS)
				return negative ? C_MINUS : C_SPACE;
			return symbol;
		}
	}

	final Format format;
	/** BLANK WHEN ZERO: a zero value shows as spaces. */
	boolean blankWhenZero;

	public PicNumEdit(byte[] m, int offs, int phisicLen, int[] dimSize, int[] dim,
			String name, String pic, boolean pComma) {
		this(m, offs, phisicLen, dimSize, dim, name, pComma, false, new Format(pic, pComma, '$'));
	}

	public PicNumEdit(byte[] m, int offs, int phisicLen, int[] dimSize, int[] dim,
			String name, String pic, boolean pComma, boolean blWhen0, char currChar) {
		this(m, offs, phisicLen, dimSize, dim, name, pComma, blWhen0, new Format(pic, pComma, currChar));
	}

	public PicNumEdit(CobolVar parent, int offs, int phisicLen, int[] dimSize, int[] dim,
			String name, String pic, boolean pComma) {
		this(parent, offs, phisicLen, dimSize, dim, name, pComma, false, new Format(pic, pComma, '$'));
	}

	public PicNumEdit(CobolVar parent, int offs, int phisicLen, int[] dimSize, int[] dim,
			String name, String pic, boolean pComma, boolean blWhen0, char currChar) {
		this(parent, offs, phisicLen, dimSize, dim, name, pComma, blWhen0, new Format(pic, pComma, currChar));
	}

	private PicNumEdit(byte[] m, int offs, int phisicLen, int[] dimSize, int[] dim,
			String name, boolean pComma, boolean blWhen0, Format f) {
		super(m, offs, f.getIntLen(), f.getDecLen(), f.getSigned(), phisicLen, dimSize, dim, name, pComma);
		format = f;
		blankWhenZero = blWhen0;
		if (m != null)
			updateCache(m, theValue);
	}

	private PicNumEdit(CobolVar parent, int offs, int phisicLen, int[] dimSize, int[] dim,
			String name, boolean pComma, boolean blWhen0, Format f) {
		super(parent, offs, f.getIntLen(), f.getDecLen(), f.getSigned(), phisicLen, dimSize, dim, name, pComma);
		format = f;
		blankWhenZero = blWhen0;
	}

	/**
	 * Edits value into the item's characters; a zero shows as spaces with BLANK WHEN ZERO.
	 */
	void updateMemory(byte[] mem, CobolNum value) {
		int n = getLength();
		byte[] out;
		boolean zero = value.signum() == 0;
		if (zero && blankWhenZero) {
			out = new byte[n];
			java.util.Arrays.fill(out, C_SPACE);
		} else {
			int digitsLen = intLen + decLen;
			// Decimals beyond decLen are cut off, not rounded.
			BigDecimal bd = value.bigDecimalValue().setScale(decLen, RoundingMode.DOWN);
			String s = bd.unscaledValue().abs().toString();
			char[] digits = new char[digitsLen];
			// The digits are right-aligned and padded with zeros, and the high-order excess is
			// dropped: 12345 into 3 digits gives 345.
			for (int i = digitsLen - 1, j = s.length() - 1; i >= 0; i--, j--)
				digits[i] = j >= 0 ? s.charAt(j) : '0';
			// Zero after dropping the high-order digits that do not fit.
			boolean allZero = true;
			for (char c : digits)
				allZero &= c == '0';
			// A value whose kept digits are all zero edits as zero, with no minus sign.
			out = format.edit(digits, signed && bd.signum() < 0 && !allZero, allZero);
		}
		internalSet(out, 0, out.length, false, mem);
	}

	void updateCache(byte[] mem, CobolNum cn) {
		// Up to 18 digits fit in a long.
		if (intLen + decLen <= 18)
			cn.set(getLongFromMem(mem), decLen);
		else
			cn.set(getBDFromMem(mem));
	}

	/**
	 * Writes the edited characters src[srcOffs..srcEnd) into the item, one byte each.
	 */
	protected void internalSet(byte[] src, int srcOffs, int srcEnd, boolean isString, byte[] mem) {
		System.arraycopy(src, srcOffs, mem, curOffset, Math.min(srcEnd - srcOffs, getLength()));
	}

	/**
	 * Reads the value back from the digits shown on digit positions; the sign comes from the
	 * sign symbols.
	 */
	protected long getLongFromMem(byte[] mem) {
		long ret = 0, decFact = 1;
		for (int i = curOffset + getLength() - 1, j = getLength() - 1; j >= 0; i--, j--) {
			// Only digit positions count, so an inserted '0' is skipped. decFact grows by ten per
			// digit from the right.
			if (mem[i] >= C_0 && mem[i] <= C_9 && format.getByte(j) == 0) {
				ret += (mem[i] - C_0) * decFact;
				decFact *= 10;
			}
		}
		return memIsNegative(mem) ? -ret : ret;
	}

	protected BigCobolDec getBDFromMem(byte[] mem) {
		char[] cNum = new char[intLen + decLen];
		int cnIdx = cNum.length;
		// The digits are filled from the right, and reading stops once intLen + decLen of them
		// have been read.
		for (int i = curOffset + getLength() - 1, j = getLength() - 1; j >= 0 && cnIdx > 0; i--, j--) {
			if (mem[i] >= C_0 && mem[i] <= C_9 && format.getByte(j) == 0)
				cNum[--cnIdx] = (char) (mem[i] - C_0);
		}
		return getBD(cNum, cnIdx, memIsNegative(mem), decLen);
	}

	private boolean memIsNegative(byte[] mem) {
		int end = curOffset + getLength();
		switch (format.getSign()) {
		case 0:
		case 1:
			// For a + or - sign, a '-' byte anywhere in the item means negative.
			for (int i = curOffset; i < end; i++)
				if (mem[i] == C_MINUS)
					return true;
			return false;
		case 2:
			// The last byte of CR or DB shows only when the value is negative.
			return mem[end - 1] == C_R;
		case 3:
			return mem[end - 1] == C_B;
		default:
			return false;
		}
	}

	/**
	 * The edited text.
	 */
	public String toString() {
		return new String(getMemory(), curOffset, getLength());
	}
}
