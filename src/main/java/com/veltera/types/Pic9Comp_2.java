/*
 * Stores a numeric item as one byte per decimal digit, each byte holding the digit value 0 to 9,
 * most significant first, followed by a sign byte when the item is signed. Reads and writes go
 * through a long for up to 18 digits and through BigCobolDec above that, always between curOffset
 * and end. The sign byte is NEGATIVE for negative values and POSITIVE otherwise, POSITIVE
 * depending on the constructor option, and these same values are what isNumeric accepts.
 */
package com.veltera.types;

import com.veltera.math.BigCobolDec;
import com.veltera.rts.Factory;
import com.veltera.rts.SignEncOpt;

public final class Pic9Comp_2 extends NumericVar implements SignEncOpt{

	private static final long serialVersionUID = 123L;

	int compOption = 0;
	
	byte POSITIVE = (byte) 0xb;
	byte NEGATIVE = (byte) 0xd;
	
	/**
	 * Constuctor.
	 */
	public Pic9Comp_2(byte[] mem, int offs, int il,	int dl,
			boolean signed, int[] dimSize, int[] dim, String name, int opt, boolean pComma) {

		// One byte per digit plus one for the sign, so three integer and two decimal digits,
		// signed, take six bytes.
		super(mem, offs, il, dl, signed, (il + dl + ((signed) ? 1 : 0)), dimSize, dim, name, pComma);
		
		compOption = opt;
		if (opt != 0) {
			// Any non-zero option switches the positive sign byte from 0xb to 0xc.
			POSITIVE = (byte) 0xc;
        }
		if (mem != null) {
			updateCache(mem, theValue);
        }
	}
	
	public Pic9Comp_2(CobolVar par, int offs, int il,	int dl,
			boolean signed, int[] dimSize, int[] dim, String name, int opt, boolean pComma) {

		super(par, offs, il, dl, signed, (il + dl + ((signed) ? 1 : 0)), dimSize, dim, name, pComma);
		
		compOption = opt;
		if (opt != 0) {
			POSITIVE = (byte) 0xc;
        }
	}
	
	private void putBDToMem(byte[] mem, BigCobolDec _bcd) {
		int i = end - 1;
		byte digit;
		BigCobolDec val = new BigCobolDec(_bcd); 
		// add the sign
		if (signed) {
	    	if (val.isNegative()) {
	    		mem[i] = NEGATIVE;
			} else {
				mem[i] = POSITIVE;
			}
			i--;
		}
		
		// Digits are taken from the low end of the value, so high-order digits that do not fit are
		// dropped.
		while (i >= curOffset) {
			digit = val.getDecDigit(0);
			val.shift(-1);
			mem[i--] = digit;
		}
	}

	private void putLongToMem(byte[] mem, long val) {
		int i = end - 1;
		byte digit;
		// add the sign
		if (signed) {
			if (val < 0) {
				val = -val;
				mem[i] = NEGATIVE;
	        } else { 
	        	mem[i] = POSITIVE;
	        }
	        i--;
		}
		
		// For unsigned items a negative value is stored without its sign, as its magnitude.
		while(i >= curOffset) {
			digit = (byte) Math.abs(val % 10);
			val /= 10;
			mem[i--] = digit;
		}
	}

	void updateMemory(byte[] mem, CobolNum cn) {
		
		if (intLen + decLen <= 18) {
			putLongToMem(mem, cn.getUnscaledLong());
		} else {
			putBDToMem(mem, cn.bigCobDecValue());
		}
	}

	void updateMemory(byte[] mem) {
		
		if (intLen + decLen <= 18) {
			putLongToMem(mem, num().getUnscaledLong());
        } else {
        	putBDToMem(mem, num().bigCobDecValue());
        }
	}

	public void defaultInitialize() {
		theValue.lnUnscValue = 0;
		byte mem[] = getMemory();
		Factory.myFill(mem, curOffset, end, (byte)0);
		if (signed) {
			mem[end - 1] = POSITIVE;
		}
	}

	private void setByteArray(byte[] src, int srcLen, byte[] mem) {

		boolean minus = false;
		int i = 0;
		// is the sign present?
		if (src[i] == C_MINUS) {
			i++;
			if (signed) {
				minus = true;
			}
		}
		// search for a dot
		int dotIdx = 0;
		while (dotIdx < srcLen && src[dotIdx] != C_POINT) {
			dotIdx++;
		}
		int j = curOffset;
		// the integer part can be greater than the intLen
		int temp = 0;
		// temp is intLen minus the count of integer digits in the text; a positive value leaves
		// that many leading zero bytes, a negative one skips the excess leading source digits. For
		// intLen 3, decLen 2 and "-12.34", i is 1, dotIdx 3 and temp 1, giving bytes 0,1,2,3,4 and
		// a NEGATIVE sign.
		temp = intLen - dotIdx + i;
		if (temp < 0) {
			j = curOffset;
			i -= temp;
		} else {
			j += temp; // intLen - (dotIdx - i);
		}
		// fill the mem array
		int k;
		for (k = curOffset; k < end; k++) {
			mem[k] = 0;
		}
		// try to get all digits (excluding the dot and the sign)
		while (i < srcLen && j < end) {
			if (i == dotIdx) {
				i++;
				continue;
			}
			mem[j++] = (byte) (src[i++] - C_0);
		}
		// The sign is written last, so it overrides any digit the copy loop placed in the sign
		// byte.
		if (signed) {
			if (minus) {
				mem[end - 1] = NEGATIVE;
			} else {
				mem[end - 1] = POSITIVE;
			}
		}
	}

	void updateCache(byte[] mem, CobolNum cn) {
		if (intLen + decLen <= 18) {
			// The unscaled digits are paired with decLen as the scale; bytes 0,1,2,3,4,NEGATIVE
			// with two decimals read back as -1234 unscaled, that is -12.34.
			cn.set(getLongFromMem(mem), decLen);
        } else {
        	cn.set(getBDFromMem(mem));
        }
	}

	private long getLongFromMem(byte[] mem) {

		long Return = 0;
		int i = end - 1;
		long decFact = 1;

		boolean negative = myIsNegative();

		if (signed) {
			i--;
		}

		while (i >= curOffset) {
			Return += (mem[i] * decFact);
			decFact *= 10;
			i--;
		}

		if (negative) {
	        return -Return;
        } 
        return Return;
	}

	private BigCobolDec getBDFromMem(byte[] mem) {
		
		int i = end - 1;
		
		boolean negative = myIsNegative();
		
		char[] cNum = new char[intLen + decLen + 2];
		int cnIdx = cNum.length;

		if (signed) {
			i--;
		}

		while (i >= curOffset) {
			cNum[--cnIdx] = (char) mem[i--];
		}

		return getBD(cNum, cnIdx, negative, decLen);
	}
	
    public boolean isNumeric() {

		byte[] mem = getMemory();
        // When signed the last byte is the sign, checked below.
        int en = end - ((signed != false) ? 1 : 0);
        for(int i = curOffset; i < en; i++) {
            if (mem[i] < 0 ||
                mem[i] > 9  ) {
                return false;
            }
        }
        // The sign byte must equal this item's own POSITIVE or NEGATIVE, so 0xb is rejected once
        // the option has made POSITIVE 0xc.
        if (signed) {
            if (mem[end - 1] != POSITIVE &&
                mem[end - 1] != NEGATIVE) {
                return false;
            }
        }
        
        return true;
    }

    public boolean isNegative() {
        return isNumeric() && myIsNegative();
    }

	private boolean myIsNegative() {
		return signed && getMemory()[end - 1] == NEGATIVE;
    }
}
