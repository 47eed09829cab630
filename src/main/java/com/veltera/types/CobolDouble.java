/*
 * Represents a numeric value held in a single double. The add, subtract, multiply, divide, negate
 * and integer methods return new CobolDouble objects, while the set, ...ToMe, shift and negateMe
 * methods overwrite the stored value in place. Values leave through the double itself, through a
 * BigCobolDec or BigDecimal built from it, through its Double.toString text or through its raw
 * IEEE 754 bits. Scale and precision are reported as -1, so no digit limit is applied to the
 * stored value.
 */
package com.veltera.types;

import com.veltera.math.BigCobolDec;
import com.veltera.rts.Config;
import com.veltera.rts.DivideByZeroException;
import com.veltera.rts.Memory;

import java.math.BigDecimal;

public class CobolDouble extends CobolNum
{
	private double dbValue;

	CobolDouble(double val)
	{
		// Type tag 2; isOverflow treats a destination with this tag as overflowing only on
		// infinity or NaN.
		super((byte) 2);
		dbValue = val;
	}

	public float floatValue()
	{
		return (float) dbValue;
	}

	public double doubleValue()
	{
		return dbValue;
	}

	public BigDecimal bigDecimalValue()
	{
		// Infinity and NaN have no BigDecimal form, so they map to a fixed oversized value; finite
		// values become the exact binary expansion, so 0.1 yields
		// 0.1000000000000000055511151231257827...
		if (Double.isInfinite(dbValue) || Double.isNaN(dbValue))
			return new BigDecimal("10000000000000000000000000000000");
        return new BigDecimal(dbValue);
	}

	public BigCobolDec bigCobDecValue()
	{
		if (Double.isInfinite(dbValue) || Double.isNaN(dbValue))
			return OVERFLOW_BD;
        return new BigCobolDec(dbValue);
	}

	public CobolNum set(long nLong, int nScale, boolean rounding)
	{
		// Divides nLong by the factor stored at factDouble[nScale]; the rounding flag is not used.
		dbValue = nLong / factDouble[nScale];
		return this;
	}

	public CobolNum set(BigCobolDec bd)
	{
		dbValue = bd.doubleValue();
		return this;
	}

	public CobolNum set(double db)
	{
		return set(db, false);
	}

	public CobolNum set(double db, boolean rounded)
	{
		dbValue = db;
		return this;
	}

	public CobolNum set(float fl)
	{
		dbValue = fl;
		return this;
	}

	/**
	 * The rounded and lenInBytes flags are ignored, and the source only reaches this value through
	 * its doubleValue().
	 */
	public CobolNum set(CobolNum val, boolean rounded, boolean lenInBytes)
	{
		return set(val.doubleValue());
	}

	public CobolNum add(CobolNum val)
	{
		return new CobolDouble(dbValue + val.doubleValue());
	}

	public void addToMe(short i)
	{
		dbValue += i;
	}

	public void subFromMe(short i)
	{
		dbValue -= i;
	}

	public void multiplyByMe(short i)
	{
		dbValue *= i;
	}

	public void divideIntoMe(boolean checkdivbyzero, short i)
	{
		// The checkdivbyzero flag is not read here; a zero divisor is promoted to 0.0 and gives
		// Infinity, or NaN when dbValue is also zero, without an exception.
		dbValue /= i;
	}

    /**
     * veltera.checkdiv picks the divide-by-zero outcome: 1 throws, 2 zeroes, 3 leaves the value;
     * otherwise, or when not checking, it becomes signed infinity.
     */
    public void divideIntoMeByZero(boolean checkdivbyzero) throws DivideByZeroException
    {
        // The configuration is consulted only when checking is requested; otherwise checkDiv is 0
        // and the default branch runs.
        int checkDiv = checkdivbyzero ? Config.getProperty("veltera.checkdiv", 0) : 0;

        switch (checkDiv)
        {
            case 1:
                throw new DivideByZeroException();

            case 2:
                dbValue = 0.0;
                break;

            case 3:
                break;

            default:
                // Zero, and also -0.0, are not less than zero, so both become positive infinity.
                if (dbValue < 0)
                {
                    dbValue = Double.NEGATIVE_INFINITY;
                }
                else
                {
                    dbValue =  Double.POSITIVE_INFINITY;
                }
        }
    }

	public void addToMe(int i)
	{
		dbValue += i;
	}

	public void subFromMe(int i)
	{
		dbValue -= i;
	}

	public void multiplyByMe(int i)
	{
		dbValue *= i;
	}

	public void divideIntoMe(boolean checkdivbyzero, int i)
	{
		dbValue /= i;
	}

	public void addToMe(long i)
	{
		dbValue += i;
	}

	public void subFromMe(long i)
	{
		dbValue -= i;
	}

	public void multiplyByMe(long i)
	{
		dbValue *= i;
	}

	public void divideIntoMe(boolean checkdivbyzero, long i)
	{
		dbValue /= i;
	}

	public CobolNum add1()
	{
		return new CobolDouble(dbValue + 1.0);
	}

	public CobolNum subtract(CobolNum val)
	{
		return new CobolDouble(dbValue - val.doubleValue());
	}

	public CobolNum subtract1()
	{
		return new CobolDouble(dbValue - 1.0);
	}

	public CobolNum multiply(CobolNum val)
	{
		return new CobolDouble(dbValue * val.doubleValue());
	}

	public CobolNum multiply36(CobolNum val)
	{
		return multiply(val);
	}

	public CobolNum divide(boolean checkdivbyzero, CobolNum val, int scale, boolean rounding)
	{
		return divideDouble(checkdivbyzero, dbValue, val.doubleValue(), scale, rounding);
	}

	public void toCobolByteArray( byte[] buf, int len)
	{
		// For 12.5 the text is "12.5": with len 6 the buffer gets "12.5" plus two spaces, and with
		// len 2 only "12".
		byte[] st = Double.toString(dbValue).getBytes();
		if(st.length >= len)
			System.arraycopy(st, 0, buf, 0, len);
		else
		{
			System.arraycopy(st, 0, buf, 0, st.length);
			for(int i = st.length; i < len; i++)
				buf[i] = ' ';
		}
	}

	public int toByteArray( byte[] buf ) {
		return bigCobDecValue().toByteArray(buf);
	}	

	public boolean isOverflow(CobolNum dest, int destIntPart)
	{
		// Type 0 checks the limits in factMin and factMax, type 1 checks plus or minus factDouble,
		// both indexed by the destination's integer-digit count; types not listed never report
		// overflow.
		switch(dest.type)
		{
			case 0:
				if(Double.isInfinite(dbValue) || Double.isNaN(dbValue))
					return true;
				if(dbValue < 0) // negative compare with min
					return dbValue < factMin[destIntPart];
				else // positive compare with max
					return dbValue > factMax[destIntPart];
		  	case 1:
				if(Double.isInfinite(dbValue) || Double.isNaN(dbValue))
					return true;
				if(dbValue < 0) // negative compare with min
					return dbValue < -factDouble[destIntPart] ;
				else // positive compare with max
					return dbValue > factDouble[destIntPart];
			case 2:
				return Double.isInfinite(dbValue) || Double.isNaN(dbValue);
			// A double beyond plus or minus Float.MAX_VALUE would become infinite when narrowed to
			// float.
			case 3:
				// outside the float range
				return Double.isInfinite(dbValue) || Double.isNaN(dbValue) ||
				dbValue > Float.MAX_VALUE ||
				dbValue < -Float.MAX_VALUE ||
				Double.isNaN(dbValue);
		}
		return false;
	}

	public boolean isOverflowByte(CobolNum dest, int nBytes, boolean signed)
	{
		// nBytes and signed are not used; only infinity or NaN counts as overflow.
		return      Double.isInfinite(dbValue) || Double.isNaN(dbValue);
	}

	public int compareTo(CobolNum val)
	{
		return evalCompare(dbValue - val.doubleValue());
	}

	public int compareTo(long val, int scale)
	{
		return evalCompare(dbValue - doubleValue(val, scale));
	}

	public long getUnscaledLong(boolean[] overflow)
	{
		// A first guess is taken at scale 0. If more than 18 digits are needed the overflow flag
		// is set and that guess is returned; otherwise the digits are read again at the real
		// scale, and a negative scale is multiplied back up by fact[-sc].
		long result = bigCobDecValue().setScale(0).unscaled18Digits(0);
		overflow[0]=bigCobDecValue().precision()>18;
		if(!overflow[0])
		{
			int sc = bigCobDecValue().scale();
			if (sc >= 0)
			{
				result = bigCobDecValue().unscaled18Digits(sc);
			}
			else
			{
				result = bigCobDecValue().unscaled18Digits(sc);
				result *= fact[-sc];
			}
		}
		return result;
	}

	/**
	 * Receives the overflow flag for getUnscaledLong(), which never reads it.
	 */
	private static boolean[] dummy = new boolean[1];


	public long getUnscaledLong()
	{
		return getUnscaledLong(dummy);
	}

	public void toBinaryByteArray( Memory mem, int start, int len )
	{
		// Writes the double's bits big-endian, keeping the low len bytes: with len 8 all eight
		// bytes are written, and with len 4 only bits 31 down to 0, the last byte always being the
		// lowest.
		long n = Double.doubleToLongBits(dbValue);
		for(int i = len-1; i > 0; i--) {
			mem.put(start++, (byte)(n >>> (i << 3)));
		}
		mem.put(start, (byte)(n & 0xFF));
	}

	public void toBinaryByteArray( byte[] buf, int start, int len )
	{
		long n = Double.doubleToLongBits(dbValue);
		for(int i = len-1; i > 0; i--) {
			buf[start++] = (byte)(n >>> (i << 3));
		}
		buf[start] = (byte)(n & 0xFF);
	}

    // overridden to perform a no-op;
    public void setSizeDigit(int intPart, int decPart)
    {
    }

    // overridden to perform a no-op;
    public void setSizeByteUnsigned(int nBytes)
    {
    }

    // overridden to perform a no-op;
    public void setSizeByteSigned(int nBytes)
    {
    }

	public void setScale(int scale, boolean rounding, boolean lenInBytes)
	{
	}

    // overridden to perform a no-op
	public final void roundUpIfNeeded(int scaleDiff)
	{
	}

	public int scale()
	{
		return -1;
	}

    // overridden to return -1 (unknown precision)
    public int precision()
    {
        return -1;
    }

    // overridden
	public int signum()
	{
		// Math.signum of NaN is NaN, which casts to 0.
		return (int) Math.signum(dbValue);
	}

    // overridden
    public void negateMe()
    {
        dbValue = -dbValue;
    }

    // only the sign is changed, no other truncation or any
    // type of conversion is made
	public CobolNum negate()
	{
        return new CobolDouble(-dbValue);
	}

    public void shift(int tenExp)
    {
        if (tenExp < 0)
        {
        	// Divides or multiplies by the fact entry for the exponent; scale stays -1 either way.
        	dbValue = dbValue / fact[-tenExp];
        }
        else
        {
		    dbValue = dbValue * fact[tenExp];
        }
    }



	public String toString()
	{
		return Double.toString(dbValue);
	}

	public int shortValue()
	{
		// Narrows through int, so 70000.0 becomes 70000 and then the short 4464.
		return (short) dbValue;
	}

	public int intValue()
	{
		return (int) dbValue;
	}

	public long longValue()
	{
		return (long) dbValue;
	}

	public int shortValue(boolean rounding)
	{
		if (rounding)
			return (short) longValue(true);
		else
			return (short) dbValue;
	}

	public int intValue(boolean rounding)
	{
		if (rounding)
			return (int) longValue(true);
		else
			return (int) dbValue;
	}

	public long longValue(boolean rounding)
	{
		// Rounds half away from zero: 2.5 gives 3 and -2.5 gives -3, where Math.round(-2.5) alone
		// would give -2.
		if (rounding)
			return dbValue < 0 ? -Math.round(-dbValue) : Math.round(dbValue);
		else
			return (long) dbValue;
	}

	public CobolNum integerFunc()
	{
		// Floors, so -2.5 gives -3, whereas integerPart truncates toward zero and gives -2.
		return new CobolDouble(Math.floor(dbValue));
	}

	public CobolNum integerPart()
	{
        if (dbValue < 0)
        {
            return new CobolDouble(Math.ceil(dbValue));
        }
        return new CobolDouble(Math.floor(dbValue));
	}

}
