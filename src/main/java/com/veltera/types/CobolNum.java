package com.veltera.types;

import com.veltera.math.BigCobolDec;
import com.veltera.rts.Config;
import com.veltera.rts.DivideByZeroException;
import com.veltera.rts.Memory;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

/**
 * Fixed-point decimal value: an unscaled long with a scale, or a BigCobolDec beyond 18 digits.
 * A value may be given a size (digits, or bytes of binary); sets then bring it to the size's
 * scale and drop the high-order digits that do not fit. type is 0 for these values, 2 for a
 * CobolDouble and 3 for the CobolDouble of a float item.
 */
public class CobolNum implements java.io.Serializable
{
	private static final long serialVersionUID = 123L;

	/** Powers of ten that fit a long: fact[n] is 10^n. */
	static final long[] fact = new long[19];
	/** Powers of ten as doubles. */
	static final double[] factDouble = new double[64];
	/** factMax[n] is the largest double below 10^n; factMin[n] is its negation. */
	static final double[] factMax = new double[64];
	static final double[] factMin = new double[64];
	/** Stands for a value too large to represent (10^31). */
	static final BigCobolDec OVERFLOW_BD = new BigCobolDec(new BigDecimal("10000000000000000000000000000000"));

	static {
		fact[0] = 1;
		// 10^18 is the largest power of ten below Long.MAX_VALUE (about 9.22e18), hence 19
		// entries.
		for (int i = 1; i < fact.length; i++)
			fact[i] = fact[i - 1] * 10;
		for (int i = 0; i < factDouble.length; i++) {
			// Parsing gives the double nearest 10^i, without the error repeated multiplication
			// would pile up.
			factDouble[i] = Double.parseDouble("1e" + i);
			factMax[i] = Math.nextDown(factDouble[i]);
			factMin[i] = -factMax[i];
		}
	}

	/** Unscaled value; for a big value its low 64 bits (a direct write drops the big form). */
	long lnUnscValue;
	int scale;
	private BigCobolDec big;
	byte type;
	/** Size in digits (-1: none) and in bytes (0: none). */
	private int intPart = -1, decPart = -1;
	private int nBytes;
	private boolean bytesSigned;

	CobolNum(byte type)
	{
		this.type = type;
	}

	CobolNum(long unscaled, int scale)
	{
		lnUnscValue = unscaled;
		this.scale = scale;
	}

	public static CobolNum noo(long unscaled, int scale)
	{
		return new CobolNum(unscaled, scale);
	}

	public static CobolNum noo(BigDecimal bd)
	{
		CobolNum cn = new CobolNum((byte) 0);
		cn.store(bd);
		return cn;
	}

	public static CobolNum noo(BigCobolDec bd)
	{
		return noo(bd.toBigDecimal());
	}

	/**
	 * Whether unscaled, at scaleDiff more decimals than the item, does not fit in nBytes of binary
	 * (signed or not; an unsigned item keeps the magnitude).
	 */
	public static boolean isLongOverflowByte(long unscaled, int nBytes, boolean signed, int scaleDiff)
	{
		// The fraction is cut before the check; e.g. unscaled 12345 with scaleDiff 2 is checked as
		// 123.
		BigDecimal v = BigDecimal.valueOf(unscaled, scaleDiff).setScale(0, RoundingMode.DOWN);
		return !fitsBytes(v.unscaledValue(), nBytes, signed);
	}

	private static boolean fitsBytes(BigInteger u, int nBytes, boolean signed)
	{
		// An unsigned item uses all 8n bits for the magnitude, e.g. 255 fits one byte; a signed
		// one needs a bit for the sign, so 127 and -128 fit one byte and 128 does not.
		if (!signed)
			return u.abs().bitLength() <= nBytes * 8;
		return u.bitLength() < nBytes * 8;
	}

	/** Double value of unscaled at scale. */
	static double doubleValue(long unscaled, int scale)
	{
		// scale must be 0 to 63, the range of factDouble.
		return (double) unscaled / factDouble[scale];
	}

	/** Sign of a difference: -1, 0 or 1; NaN gives 0. */
	static int evalCompare(double diff)
	{
		return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
	}

	/**
	 * Double division; a zero divisor follows the veltera.checkdiv rule of divideIntoMeByZero.
	 * Scale and rounding do not apply to a double.
	 */
	static CobolNum divideDouble(boolean checkdivbyzero, double a, double b, int scale, boolean rounding)
	{
		CobolDouble res = new CobolDouble(a);
		if (b == 0)
			res.divideIntoMeByZero(checkdivbyzero);
		else
			res.set(a / b);
		return res;
	}

	private boolean isBig()
	{
		// The big form counts only while its low 64 bits still equal lnUnscValue; a direct write
		// to lnUnscValue leaves it stale.
		return big != null && big.unscaledLong() == lnUnscValue;
	}

	/**
	 * Stores v brought to the size's scale (cut, or rounded half away from zero); when cut, the
	 * high-order part that does not fit the size is dropped: its bytes when lenInBytes, else its
	 * digits.
	 */
	private void store(BigDecimal v, boolean rounding, boolean cut, boolean lenInBytes)
	{
		// Without a digit size a negative scale is brought to 0, e.g. 1E+3 is kept as 1000.
		if (decPart >= 0)
			v = v.setScale(decPart, rounding ? RoundingMode.HALF_UP : RoundingMode.DOWN);
		else if (v.scale() < 0)
			v = v.setScale(0);
		BigInteger u = v.unscaledValue();
		// The byte cut keeps the low 8n bits; signed, a set top bit makes the value negative: one
		// byte holding 200 becomes -56. Unsigned keeps the magnitude: -5 becomes 5, 300 becomes
		// 44.
		if (cut && lenInBytes && nBytes > 0) {
			BigInteger mod = BigInteger.ONE.shiftLeft(nBytes * 8);
			u = bytesSigned ? u.mod(mod) : u.abs().mod(mod);
			if (bytesSigned && u.testBit(nBytes * 8 - 1))
				u = u.subtract(mod);
		} else if (cut && intPart >= 0 && intPart + decPart > 0) {
			// remainder keeps the sign; e.g. with intPart 3 and decPart 2, 12345.67 becomes 345.67
			// and -12345.67 becomes -345.67.
			u = u.remainder(BigInteger.TEN.pow(intPart + decPart));
		}
		scale = v.scale();
		// Magnitudes below 10^18 stay in the long; larger ones go to big, with lnUnscValue set to
		// its low 64 bits so isBig holds.
		if (u.bitLength() < 64 && u.abs().compareTo(BigInteger.valueOf(fact[18])) < 0) {
			lnUnscValue = u.longValue();
			big = null;
		} else {
			big = new BigCobolDec(new BigDecimal(u, scale));
			lnUnscValue = big.unscaledLong();
		}
	}

	private void store(BigDecimal v)
	{
		store(v, false, false, false);
	}

	/** The size in digits: sets keep decPart decimals and intPart + decPart digits. */
	public void setSizeDigit(int intPart, int decPart)
	{
		this.intPart = intPart;
		this.decPart = decPart;
	}

	/** The size in bytes of unsigned binary, applied by set(CobolNum, rounded, true). */
	public void setSizeByteUnsigned(int nBytes)
	{
		this.nBytes = nBytes;
		bytesSigned = false;
	}

	public void setSizeByteSigned(int nBytes)
	{
		this.nBytes = nBytes;
		bytesSigned = true;
	}

	/**
	 * Brings the value to scale (cut or rounded), then to the size as set(CobolNum) does.
	 */
	public void setScale(int scale, boolean rounding, boolean lenInBytes)
	{
		// The scale is applied here; decPart is then switched off so store does not bring the
		// value back to the size's scale, and restored afterwards.
		BigDecimal v = bigDecimalValue().setScale(scale, rounding ? RoundingMode.HALF_UP : RoundingMode.DOWN);
		int dp = decPart;
		decPart = -1;
		store(v, false, true, lenInBytes);
		decPart = dp;
	}

	/**
	 * Drops scaleDiff decimals, rounding half away from zero.
	 */
	public void roundUpIfNeeded(int scaleDiff)
	{
		if (scaleDiff > 0)
			setScale(scale() - scaleDiff, true, false);
	}

	public float floatValue()
	{
		return (float) doubleValue();
	}

	public double doubleValue()
	{
		if (isBig())
			return big.doubleValue();
		return doubleValue(lnUnscValue, scale);
	}

	public BigDecimal bigDecimalValue()
	{
		if (isBig())
			return big.toBigDecimal();
		return BigDecimal.valueOf(lnUnscValue, scale);
	}

	public BigCobolDec bigCobDecValue()
	{
		if (isBig())
			return big;
		return new BigCobolDec(lnUnscValue, scale);
	}

	public CobolNum set(long nLong, int nScale)
	{
		return set(nLong, nScale, false);
	}

	public CobolNum set(long nLong, int nScale, boolean rounding)
	{
		// On this path the value is stored as given, without the cut to the size.
		if (decPart < 0 || decPart == nScale) {
			lnUnscValue = nLong;
			scale = nScale;
			big = null;
		} else {
			store(BigDecimal.valueOf(nLong, nScale), rounding, false, false);
		}
		return this;
	}

	public CobolNum set(BigCobolDec bd)
	{
		store(bd.toBigDecimal());
		return this;
	}

	public CobolNum set(double db)
	{
		return set(db, false);
	}

	public CobolNum set(double db, boolean rounded)
	{
		store(new BigCobolDec(db).toBigDecimal(), rounded, false, false);
		return this;
	}

	public CobolNum set(float fl)
	{
		return set((double) fl);
	}

	/**
	 * Takes val's value, cut to this value's bytes when lenInBytes, else to its digits.
	 */
	public CobolNum set(CobolNum val, boolean rounded, boolean lenInBytes)
	{
		store(val.bigDecimalValue(), rounded, true, lenInBytes);
		return this;
	}

	public CobolNum add(CobolNum val)
	{
		// Only a double operand switches to double arithmetic; the result is then a CobolDouble.
		if (val.type == 2)
			return new CobolDouble(doubleValue() + val.doubleValue());
		return noo(bigDecimalValue().add(val.bigDecimalValue()));
	}

	public CobolNum add1()
	{
		return noo(bigDecimalValue().add(BigDecimal.ONE));
	}

	public CobolNum subtract(CobolNum val)
	{
		if (val.type == 2)
			return new CobolDouble(doubleValue() - val.doubleValue());
		return noo(bigDecimalValue().subtract(val.bigDecimalValue()));
	}

	public CobolNum subtract1()
	{
		return noo(bigDecimalValue().subtract(BigDecimal.ONE));
	}

	public CobolNum multiply(CobolNum val)
	{
		if (val.type == 2)
			return new CobolDouble(doubleValue() * val.doubleValue());
		return noo(bigDecimalValue().multiply(val.bigDecimalValue()));
	}

	/** Product of up to 36 digits; exact, like multiply. */
	public CobolNum multiply36(CobolNum val)
	{
		return multiply(val);
	}

	/**
	 * this / val at the given scale, cut or rounded; a zero divisor follows divideIntoMeByZero.
	 */
	public CobolNum divide(boolean checkdivbyzero, CobolNum val, int scale, boolean rounding)
	{
		if (val.type == 2)
			return divideDouble(checkdivbyzero, doubleValue(), val.doubleValue(), scale, rounding);
		if (val.signum() == 0) {
			// A zero divisor yields a copy of the dividend, to which the checkdiv rule is applied.
			CobolNum res = noo(bigDecimalValue());
			res.divideIntoMeByZero(checkdivbyzero);
			return res;
		}
		return noo(bigDecimalValue().divide(val.bigDecimalValue(), scale,
				rounding ? RoundingMode.HALF_UP : RoundingMode.DOWN));
	}

	/**
	 * In-place arithmetic keeps the scale, the size in digits and the size in bytes, so the value
	 * stays what the item's bytes can hold.
	 */
	private void inPlace(BigDecimal v)
	{
		int dp = decPart;
		// Without a digit size the current scale stands in, so the result keeps it: e.g. shift(-1)
		// on 1.55 gives 0.155, cut back to 0.15. The first store cuts digits, the second bytes.
		if (dp < 0)
			decPart = scale;
		store(v, false, true, false);
		store(bigDecimalValue(), false, true, true);
		decPart = dp;
	}

	public void addToMe(short i)
	{
		addToMe((long) i);
	}

	public void subFromMe(short i)
	{
		subFromMe((long) i);
	}

	public void multiplyByMe(short i)
	{
		multiplyByMe((long) i);
	}

	public void divideIntoMe(boolean checkdivbyzero, short i)
	{
		divideIntoMe(checkdivbyzero, (long) i);
	}

	public void addToMe(int i)
	{
		addToMe((long) i);
	}

	public void subFromMe(int i)
	{
		subFromMe((long) i);
	}

	public void multiplyByMe(int i)
	{
		multiplyByMe((long) i);
	}

	public void divideIntoMe(boolean checkdivbyzero, int i)
	{
		divideIntoMe(checkdivbyzero, (long) i);
	}

	public void addToMe(long i)
	{
		inPlace(bigDecimalValue().add(BigDecimal.valueOf(i)));
	}

	public void subFromMe(long i)
	{
		inPlace(bigDecimalValue().subtract(BigDecimal.valueOf(i)));
	}

	public void multiplyByMe(long i)
	{
		inPlace(bigDecimalValue().multiply(BigDecimal.valueOf(i)));
	}

	/**
	 * Divides in place, cutting the decimals beyond the scale; a zero divisor follows
	 * divideIntoMeByZero.
	 */
	public void divideIntoMe(boolean checkdivbyzero, long i)
	{
		if (i == 0)
			divideIntoMeByZero(checkdivbyzero);
		else
			inPlace(bigDecimalValue().divide(BigDecimal.valueOf(i), scale, RoundingMode.DOWN));
	}

	/**
	 * veltera.checkdiv picks the divide-by-zero outcome: 1 throws, 2 zeroes; otherwise, or when
	 * not checking, the value is left unchanged (a fixed-point value has no infinity).
	 */
	public void divideIntoMeByZero(boolean checkdivbyzero) throws DivideByZeroException
	{
		// The property is read only when checking; otherwise v is 0 and the value stays.
		int v = checkdivbyzero ? Config.getProperty("veltera.checkdiv", 0) : 0;
		if (v == 1)
			throw new DivideByZeroException();
		if (v == 2) {
			// Zeroing keeps the scale.
			lnUnscValue = 0;
			big = null;
		}
	}

	/**
	 * Writes the magnitude's unscaled digits, right-aligned in len bytes and zero-filled on the
	 * left; high-order digits beyond len are dropped.
	 */
	public void toCobolByteArray(byte[] buf, int len)
	{
		// Sign and decimal point are lost: -12.5 at scale 1 in 4 bytes gives "0125", and 12345 in
		// 3 bytes gives "345".
		String digits = bigDecimalValue().unscaledValue().abs().toString();
		int j = digits.length() - 1;
		for (int i = len - 1; i >= 0; i--, j--)
			buf[i] = j >= 0 ? (byte) digits.charAt(j) : (byte) '0';
	}

	/** See BigCobolDec.toByteArray. */
	public int toByteArray(byte[] buf)
	{
		return bigCobDecValue().toByteArray(buf);
	}

	/**
	 * Whether this value overflows dest, an item of destIntPart integer digits (type 2 never, type
	 * 3 past the float range).
	 */
	public boolean isOverflow(CobolNum dest, int destIntPart)
	{
		switch (dest.type) {
		case 2:
			return false;
		case 3:
			return Math.abs(doubleValue()) > Float.MAX_VALUE;
		default:
			BigInteger ip = bigDecimalValue().setScale(0, RoundingMode.DOWN).unscaledValue().abs();
			// Only the integer part counts: with destIntPart 3, 999.99 fits and 1000 overflows.
			return ip.compareTo(BigInteger.TEN.pow(destIntPart)) >= 0;
		}
	}

	/**
	 * Whether this value, at dest's scale, does not fit in nBytes of binary.
	 */
	public boolean isOverflowByte(CobolNum dest, int nBytes, boolean signed)
	{
		// A negative scale of dest is treated as 0.
		int sc = Math.max(dest.scale(), 0);
		BigDecimal v = bigDecimalValue().setScale(sc, RoundingMode.DOWN);
		return !fitsBytes(v.unscaledValue(), nBytes, signed);
	}

	public int compareTo(CobolNum val)
	{
		if (val.type == 2)
			return evalCompare(doubleValue() - val.doubleValue());
		return bigDecimalValue().compareTo(val.bigDecimalValue());
	}

	public int compareTo(long val, int scale)
	{
		return bigDecimalValue().compareTo(BigDecimal.valueOf(val, scale));
	}

	/**
	 * The unscaled value; overflow[0] tells whether it needs more than a long (then the low 64
	 * bits are returned).
	 */
	public long getUnscaledLong(boolean[] overflow)
	{
		// More than 63 bits means the value does not fit a signed long.
		overflow[0] = isBig() && big.toBigDecimal().unscaledValue().bitLength() > 63;
		return lnUnscValue;
	}

	public long getUnscaledLong()
	{
		return lnUnscValue;
	}

	/**
	 * Writes the unscaled value big-endian, two's complement, in len bytes (high bytes dropped).
	 */
	public void toBinaryByteArray(Memory mem, int start, int len)
	{
		byte[] b = new byte[len];
		toBinaryByteArray(b, 0, len);
		for (int i = 0; i < len; i++)
			mem.put(start + i, b[i]);
	}

	public void toBinaryByteArray(byte[] buf, int start, int len)
	{
		if (isBig()) {
			byte[] b = new byte[len];
			big.toByteArray(b);
			System.arraycopy(b, 0, buf, start, len);
			return;
		}
		long n = lnUnscValue;
		// Low byte last: -1 in 2 bytes gives FF FF, 0x1234 in 1 byte gives 34.
		for (int i = len - 1; i >= 0; i--) {
			buf[start + i] = (byte) n;
			// keeps shifting in the sign for fields over 8 bytes
			n >>= 8;
		}
	}

	public int scale()
	{
		return scale;
	}

	/** Digits of the unscaled value. */
	public int precision()
	{
		return bigDecimalValue().precision();
	}

	public int signum()
	{
		if (isBig())
			return big.isNegative() ? -1 : 1;
		return Long.signum(lnUnscValue);
	}

	public void negateMe()
	{
		if (isBig())
			store(big.toBigDecimal().negate());
		else
			lnUnscValue = -lnUnscValue;
	}

	/** A new value with the sign changed. */
	public CobolNum negate()
	{
		CobolNum res = noo(bigDecimalValue());
		res.negateMe();
		return res;
	}

	/**
	 * Multiplies the value by ten to tenExp, keeping the size.
	 */
	public void shift(int tenExp)
	{
		inPlace(bigDecimalValue().movePointRight(tenExp));
	}

	/** Plain text with sign and decimal point, e.g. -12.50. */
	public String toString()
	{
		return bigDecimalValue().toPlainString();
	}

	/** Integer part, as a short (low 16 bits). */
	public int shortValue()
	{
		return (short) longValue();
	}

	public int intValue()
	{
		return (int) longValue();
	}

	public long longValue()
	{
		// The fraction is cut toward zero; a value beyond a long gives its low 64 bits.
		return bigDecimalValue().longValue();
	}

	public int shortValue(boolean rounding)
	{
		return (short) longValue(rounding);
	}

	public int intValue(boolean rounding)
	{
		return (int) longValue(rounding);
	}

	public long longValue(boolean rounding)
	{
		if (rounding)
			return bigDecimalValue().setScale(0, RoundingMode.HALF_UP).longValue();
		return longValue();
	}

	/** Largest integer not above the value, e.g. -2.5 gives -3. */
	public CobolNum integerFunc()
	{
		return noo(bigDecimalValue().setScale(0, RoundingMode.FLOOR));
	}

	/** Integer part, toward zero, e.g. -2.5 gives -2. */
	public CobolNum integerPart()
	{
		return noo(bigDecimalValue().setScale(0, RoundingMode.DOWN));
	}
}
