package com.veltera.types;

import com.veltera.math.BigCobolDec;
import com.veltera.rts.INumericVar;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

/**
 * Base of the numeric data items: intLen integer and decLen decimal digits in len bytes. The
 * value is cached in theValue; each item converts between it and its bytes with updateMemory and
 * updateCache, and memory tells when the cache or the bytes are the newer.
 */
public abstract class NumericVar extends CobolVar implements INumericVar {
	private static final long serialVersionUID = 123L;

	protected int intLen;
	protected int decLen;
	protected boolean signed;
	protected int end;
	/**
	 * Values are cut to the capacity of the len bytes rather than to intLen + decLen digits.
	 */
	protected boolean lenInBytes;
	CobolNum theValue;

	protected NumericVar(byte[] mem, int offs, int intLen, int decLen, boolean signed, int len,
			int[] dimSize, int[] dim, String name, boolean pComma) {
		super(mem, offs, len, dimSize, dim, name, pComma, false);
		init(intLen, decLen, signed);
	}

	protected NumericVar(CobolVar par, int offs, int intLen, int decLen, boolean signed, int len,
			int[] dimSize, int[] dim, String name, boolean pComma) {
		super(par, offs, len, dimSize, dim, name, pComma, false);
		init(intLen, decLen, signed);
	}

	private void init(int intLen, int decLen, boolean signed) {
		this.intLen = intLen;
		this.decLen = decLen;
		this.signed = signed;
		// end is one past the item's last byte.
		end = curOffset + len;
		theValue = new CobolNum(0, decLen);
		theValue.setSizeDigit(intLen, decLen);
		if (signed)
			theValue.setSizeByteSigned(len);
		else
			theValue.setSizeByteUnsigned(len);
	}

	/**
	 * Digits of a binary item of nBytes: il + dl when a picture gives them, else all that the
	 * bytes hold (XLEN).
	 */
	static int bDigits(int nBytes, int il, int dl) {
		return (il + dl > 0) ? il + dl : XLEN[nBytes];
	}

	/**
	 * Writes cn into the item's bytes in mem.
	 */
	abstract void updateMemory(byte[] mem, CobolNum cn);

	/**
	 * Loads cn from the item's bytes in mem.
	 */
	abstract void updateCache(byte[] mem, CobolNum cn);

	void updateMemory(byte[] mem) {
		updateMemory(mem, num());
	}

	/**
	 * Characters of the value's text: digits and decimal point.
	 */
	int getAlphaBuffSize() {
		// For example, intLen 3 and decLen 2 give 6 characters, as in 123.45.
		return intLen + decLen + (decLen > 0 ? 1 : 0);
	}

	/**
	 * The current value, reloaded from the bytes when another item wrote them since.
	 */
	public CobolNum num() {
		// The bytes are read only when another item wrote them last; with no memory the cached
		// value stands.
		if (!memory.isLastUsed(this)) {
			byte[] mem = memory.getMemory(this);
			if (mem != null)
				updateCache(mem, theValue);
		}
		return theValue;
	}

	/**
	 * Stores v, already at decLen decimals: an unsigned item keeps the magnitude; the high-order
	 * part beyond the item (its bytes when lenInBytes, else its digits) is dropped, or, when
	 * checkOverflow, nothing is stored and true is returned.
	 */
	private boolean store(BigDecimal v, boolean checkOverflow) {
		if (isFinal)
			return false;
		// The unscaled value is taken at decLen decimals, so the capacity tests below count the
		// decimal digits too.
		BigInteger u = v.unscaledValue();
		if (!signed)
			u = u.abs();
		if (lenInBytes) {
			int bits = len * 8;
			// A signed item keeps one bit for the sign. Two signed bytes hold up to 32767 (bit
			// length 15), two unsigned bytes up to 65535.
			if (checkOverflow && (signed ? u.bitLength() >= bits : u.bitLength() > bits))
				return true;
			BigInteger mod = BigInteger.ONE.shiftLeft(bits);
			// Two's complement wrap: one signed byte given 200 keeps 200 - 256 = -56.
			u = u.mod(mod);
			if (signed && u.testBit(bits - 1))
				u = u.subtract(mod);
		} else {
			BigInteger max = BigInteger.TEN.pow(intLen + decLen);
			// intLen 3, decLen 2 give a max of 10^5: 123.45 (unscaled 12345) fits, 1000.00 does
			// not.
			if (checkOverflow && u.abs().compareTo(max) >= 0)
				return true;
			// remainder keeps the sign and drops the high-order digits: 1234.56 into 3 + 2 digits
			// leaves 234.56.
			u = u.remainder(max);
		}
		// Values of up to 63 bits fit a long; wider ones are held as a BigCobolDec.
		if (u.bitLength() < 64)
			theValue.set(u.longValue(), decLen);
		else
			theValue.set(new BigCobolDec(new BigDecimal(u, decLen)));
		// This marks the cached value as newer than the bytes.
		memory.setUnsync(this);
		return false;
	}

	private BigDecimal toDecLen(BigDecimal v, boolean rounded) {
		// DOWN cuts toward zero: -1.239 at 2 decimals gives -1.23, and HALF_UP gives -1.24.
		return v.setScale(decLen, rounded ? RoundingMode.HALF_UP : RoundingMode.DOWN);
	}

	/**
	 * Stores unscaled at scale by COBOL truncation (or rounding); true on overflow when checked.
	 */
	public boolean set(long unscaled, int scale, boolean rounded, boolean checkOverflow) {
		return store(toDecLen(BigDecimal.valueOf(unscaled, scale), rounded), checkOverflow);
	}

	public boolean set(CobolNum d, boolean rounded, boolean checkOverflow) {
		// a double goes by its shortest decimal form, so 0.3 stays 0.3
		BigDecimal v = d.type >= 2 ? d.bigCobDecValue().toBigDecimal() : d.bigDecimalValue();
		return store(toDecLen(v, rounded), checkOverflow);
	}

	public boolean set(int value) {
		return set(value, 0, false, false);
	}

	public boolean set(BigDecimal value) {
		return store(toDecLen(value, false), false);
	}

	/**
	 * Reads a number from text: digits, a decimal point (a comma when the decimal point is
	 * comma) and a leading or trailing sign; spaces and other characters are skipped.
	 */
	public boolean set(byte[] src, int offs, int srcLen, boolean filling) {
		byte point = isDecPointComma ? C_COMMA : C_POINT;
		StringBuilder digits = new StringBuilder();
		int scale = 0;
		boolean dec = false, negative = false;
		// The sign may stand anywhere, so "-12.5" and "12.5-" both read -12.5. Every digit after
		// the first point counts as a decimal.
		for (int i = offs; i < offs + srcLen; i++) {
			byte c = src[i];
			if (c >= C_0 && c <= C_9) {
				digits.append((char) c);
				if (dec)
					scale++;
			} else if (c == point) {
				dec = true;
			} else if (c == C_MINUS) {
				negative = true;
			}
		}
		// Text without digits, such as all spaces, reads as zero.
		BigDecimal v = digits.length() == 0 ? BigDecimal.ZERO
				: new BigDecimal(new BigInteger(digits.toString()), scale);
		return set(negative ? v.negate() : v);
	}

	public void addToMe(long i) {
		// The value is reloaded first, so the arithmetic starts from the bytes as they are now.
		if (!memory.isLastUsed(this))
			updateCache(memory.getMemory(this), theValue);
		// A byte-sized item goes through set, so the result wraps to the capacity of its bytes.
		if (lenInBytes)
			set(theValue.bigDecimalValue().add(BigDecimal.valueOf(i)));
		else
			theValue.addToMe(i);
		memory.setUnsync(this);
	}

	public void subFromMe(long i) {
		if (!memory.isLastUsed(this))
			updateCache(memory.getMemory(this), theValue);
		if (lenInBytes)
			set(theValue.bigDecimalValue().subtract(BigDecimal.valueOf(i)));
		else
			theValue.subFromMe(i);
		memory.setUnsync(this);
	}

	public void multiplyByMe(long i) {
		if (!memory.isLastUsed(this))
			updateCache(memory.getMemory(this), theValue);
		if (lenInBytes)
			set(theValue.bigDecimalValue().multiply(BigDecimal.valueOf(i)));
		else
			theValue.multiplyByMe(i);
		memory.setUnsync(this);
	}

	/**
	 * A zero divisor follows the veltera.checkdiv rule (CobolNum.divideIntoMeByZero).
	 */
	public void divideIntoMe(boolean checkdivbyzero, long i) {
		if (!memory.isLastUsed(this))
			updateCache(memory.getMemory(this), theValue);
		// A zero divisor is handed to CobolNum, which applies the checkdiv rule.
		if (i == 0)
			theValue.divideIntoMeByZero(checkdivbyzero);
		else
			theValue.divideIntoMe(checkdivbyzero, i);
		memory.setUnsync(this);
	}

	/**
	 * The value's text with its sign and decimal point (a comma when the decimal point is comma).
	 */
	public String toString() {
		String s = num().toString();
		return isDecPointComma ? s.replace('.', ',') : s;
	}

	/**
	 * The digits of the magnitude, intLen + decLen of them, without sign or point.
	 */
	public String basicToString() {
		byte[] b = new byte[intLen + decLen];
		num().toCobolByteArray(b, b.length);
		return new String(b);
	}

	public int toint() {
		return num().intValue();
	}

	/**
	 * The integer part, as an int.
	 */
	public int integer() {
		return num().intValue();
	}

	public long getLong() {
		return num().longValue();
	}

	public int compareTo(CobolNum value) {
		return num().compareTo(value);
	}

	/**
	 * Any bytes of the plain numeric items hold a number; the decimal items check theirs.
	 */
	public boolean isNumeric() {
		return true;
	}

	public boolean isNegative() {
		return num().signum() < 0;
	}

	/**
	 * Zero.
	 */
	public void defaultInitialize() {
		set(0L, 0, false, false);
	}

	/**
	 * The number whose digit values are digits[start..], at scale decimals; like the long
	 * readers, a value above 9 (bad bytes) still counts times its power of ten.
	 */
	static BigCobolDec getBD(char[] digits, int start, boolean negative, int scale) {
		BigInteger u = BigInteger.ZERO;
		// For example, digits {1, 2, 3} at scale 2 give 1.23.
		for (int i = start; i < digits.length; i++)
			u = u.multiply(BigInteger.TEN).add(BigInteger.valueOf(digits[i]));
		return new BigCobolDec(new BigDecimal(negative ? u.negate() : u, scale));
	}

	/**
	 * A numeric literal holding the number in value (its decimal point a comma when pComma),
	 * kept as packed decimal; sets on it are ignored.
	 */
	public static NumericVar literal(String value, boolean pComma) {
		char point = pComma ? ',' : '.';
		int il = 0, dl = 0;
		boolean dec = false;
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c >= '0' && c <= '9') {
				if (dec)
					dl++;
				else
					il++;
			} else if (c == point) {
				dec = true;
			}
		}
		// A literal with no digits still gets one integer digit, so the item has a size.
		if (il + dl == 0)
			il = 1;
		// Packed decimal holds two digits per byte plus a sign nibble: 5 digits need 5 / 2 + 1 = 3
		// bytes.
		Pic9Comp_3 lit = new Pic9Comp_3(new byte[(il + dl) / 2 + 1], 0, il, dl, true, null, null,
				"$literal", 0, pComma);
		byte[] b = value.getBytes();
		// The value is set before isFinal is turned on, because store ignores sets on a final
		// item.
		lit.set(b, 0, b.length, false);
		lit.isFinal = true;
		return lit;
	}
}
