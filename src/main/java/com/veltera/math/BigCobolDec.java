package com.veltera.math;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

/**
 * Arbitrary-precision decimal: an unscaled BigInteger with a scale. Used for values beyond the
 * 18 digits that a long holds. shift changes the value in place; the other operations leave it.
 */
public class BigCobolDec implements java.io.Serializable
{
	private static final long serialVersionUID = 123L;
	private static final BigInteger TEN_18 = BigInteger.TEN.pow(18);

	private BigInteger unscaled;
	private int scale;

	/**
	 * Reads len big-endian bytes at offset, two's complement when signed, else unsigned.
	 */
	public BigCobolDec(byte[] mem, int offset, int len, boolean signed, int scale)
	{
		byte[] b = new byte[len];
		System.arraycopy(mem, offset, b, 0, len);
		// Bytes FF FF give -1 when signed and 65535 when unsigned.
		unscaled = signed ? new BigInteger(b) : new BigInteger(1, b);
		this.scale = scale;
	}

	public BigCobolDec(BigCobolDec val)
	{
		// Sharing the BigInteger is sound because it is immutable.
		unscaled = val.unscaled;
		scale = val.scale;
	}

	/**
	 * The shortest decimal form of the double, e.g. 0.1 gives 0.1; a negative scale is made 0.
	 */
	public BigCobolDec(double val)
	{
		// For example, 1e20 gives unscaled 10 at scale -19; that is rescaled to 10^20 at scale 0.
		this(BigDecimal.valueOf(val));
		if (scale < 0)
		{
			unscaled = unscaled.multiply(BigInteger.TEN.pow(-scale));
			scale = 0;
		}
	}

	public BigCobolDec(long unscaledVal, int scale)
	{
		unscaled = BigInteger.valueOf(unscaledVal);
		this.scale = scale;
	}

	public BigCobolDec(BigDecimal val)
	{
		unscaled = val.unscaledValue();
		scale = val.scale();
	}

	/**
	 * Digit i of the unscaled magnitude, counted from the right: getDecDigit(0) of 123.45 is 5.
	 */
	public byte getDecDigit(int i)
	{
		BigInteger m = unscaled.abs();
		if (i > 0)
			m = m.divide(BigInteger.TEN.pow(i));
		return (byte) m.mod(BigInteger.TEN).intValue();
	}

	/**
	 * Multiplies the value by ten to n in place, keeping the scale; digits moved below the scale
	 * are dropped, e.g. shift(-1) turns 123.45 into 12.34.
	 */
	public void shift(int n)
	{
		if (n > 0)
			unscaled = unscaled.multiply(BigInteger.TEN.pow(n));
		else if (n < 0)
			unscaled = unscaled.divide(BigInteger.TEN.pow(-n));
	}

	public boolean isNegative()
	{
		return unscaled.signum() < 0;
	}

	public double doubleValue()
	{
		return toBigDecimal().doubleValue();
	}

	public BigDecimal toBigDecimal()
	{
		return new BigDecimal(unscaled, scale);
	}

	/**
	 * Number of digits of the unscaled value (1 for zero).
	 */
	public int precision()
	{
		return toBigDecimal().precision();
	}

	public int scale()
	{
		return scale;
	}

	/**
	 * A copy at the given scale; extra decimals are cut, not rounded.
	 */
	public BigCobolDec setScale(int newScale)
	{
		// DOWN truncates toward zero: -1.239 at scale 2 gives -1.23.
		return new BigCobolDec(toBigDecimal().setScale(newScale, RoundingMode.DOWN));
	}

	/**
	 * The unscaled value at scale sc (decimals beyond it cut), keeping only its low 18 digits.
	 */
	public long unscaled18Digits(int sc)
	{
		// For example, 12.345 at sc 2 gives unscaled 1234; 10^18 + 5 at sc 0 gives 5.
		BigInteger u = setScale(sc).unscaled;
		// remainder keeps the sign of u, as COBOL truncation of high-order digits does
		return u.remainder(TEN_18).longValue();
	}

	/**
	 * Low 64 bits of the unscaled value, as two's complement.
	 */
	public long unscaledLong()
	{
		// Values beyond 64 bits wrap without any error.
		return unscaled.longValue();
	}

	/**
	 * Fills buf with the unscaled value as big-endian two's complement, right-aligned and
	 * sign-extended (high bytes dropped when buf is shorter); returns the bytes the value needs.
	 */
	public int toByteArray(byte[] buf)
	{
		byte[] b = unscaled.toByteArray();
		// Sign-extension byte for the high positions buf has beyond the value.
		byte fill = (byte) (unscaled.signum() < 0 ? 0xFF : 0);
		int j = b.length - 1;
		for (int i = buf.length - 1; i >= 0; i--, j--)
			buf[i] = j >= 0 ? b[j] : fill;
		// A result larger than buf.length means high bytes were dropped. For example, 255 needs 2
		// bytes (00 FF); a 1-byte buf gets FF and 2 is returned.
		return b.length;
	}
}
