/*
 * Stores a numeric item as packed decimal: two digits per byte, with the last byte holding the
 * units digit in its high nibble and a sign nibble in its low one. An item of n digits takes n/2+1
 * bytes, so an even digit count leaves a pad nibble at the top of the first byte. Reads and writes
 * use a long for up to 18 digits and BigCobolDec above that. The sign nibble written is NEGATIVE
 * for negative values, the option-dependent positive for signed items and UNSIGNED otherwise, and
 * isNegative requires isNumeric to pass.
 */
package com.veltera.types;

import com.veltera.math.BigCobolDec;
import com.veltera.rts.Factory;
import com.veltera.rts.SignEncOpt;

public final class Pic9Comp_3 extends NumericVar implements SignEncOpt{

	private static final long serialVersionUID = 123L;
	private final byte positive;
	private static final byte UNSIGNED = (byte) 0xf;
	
	/**
	 * Positive sign nibble by option: 0 gives 0xf, 3 gives 0xb, and 1, 2, 4 or any other option
	 * give 0xc.
	 */
	private static final byte[] POSITIVES = { 
		0xf, 
		0xc,
		0xc, // default
		0xb,  
		0xc };
	private static final byte NEGATIVE = (byte) 0xd;
    
    public static void main(String argv[]) {
        // Each buffer holds one to three packed bytes with a negative sign nibble, and every split
        // of its digits between integer and decimal parts is built over it; after a first set of
        // 0.1 on the one-digit decimal item, each value is printed, set back from its own text and
        // printed again.
        byte b1[] = { (byte) 0x1d };
        byte b2[] = { (byte) 0x91, (byte) 0x2d };
        byte b3[] = { (byte) 0x12, (byte) 0x3d };
        byte b4[] = { (byte) 0x91, (byte) 0x23, (byte) 0x4d };
        byte b5[] = { (byte) 0x12, (byte) 0x34, (byte) 0x5d };
        Pic9Comp_3[] p = { 
            new Pic9Comp_3(b1, 0, 1, 0, true, null, null, "p1_0", 0, false),
            new Pic9Comp_3(b1, 0, 0, 1, true, null, null, "p1_1", 0, false),
            
            new Pic9Comp_3(b2, 0, 2, 0, true, null, null, "p2_0", 0, false),
            new Pic9Comp_3(b2, 0, 1, 1, true, null, null, "p2_1", 0, false),
            new Pic9Comp_3(b2, 0, 0, 2, true, null, null, "p2_2", 0, false),
            
            new Pic9Comp_3(b3, 0, 3, 0, true, null, null, "p3_0", 0, false),
            new Pic9Comp_3(b3, 0, 2, 1, true, null, null, "p3_1", 0, false),
            new Pic9Comp_3(b3, 0, 1, 2, true, null, null, "p3_2", 0, false),
            new Pic9Comp_3(b3, 0, 0, 3, true, null, null, "p3_3", 0, false),

            new Pic9Comp_3(b4, 0, 4, 0, true, null, null, "p4_0", 0, false),
            new Pic9Comp_3(b4, 0, 3, 1, true, null, null, "p4_1", 0, false),
            new Pic9Comp_3(b4, 0, 2, 2, true, null, null, "p4_2", 0, false),
            new Pic9Comp_3(b4, 0, 1, 3, true, null, null, "p4_3", 0, false),
            new Pic9Comp_3(b4, 0, 0, 4, true, null, null, "p4_4", 0, false),

            new Pic9Comp_3(b5, 0, 5, 0, true, null, null, "p5_0", 0, false),
            new Pic9Comp_3(b5, 0, 4, 1, true, null, null, "p5_1", 0, false),
            new Pic9Comp_3(b5, 0, 3, 2, true, null, null, "p5_2", 0, false),
            new Pic9Comp_3(b5, 0, 2, 3, true, null, null, "p5_3", 0, false),
            new Pic9Comp_3(b5, 0, 1, 4, true, null, null, "p5_4", 0, false),
            new Pic9Comp_3(b5, 0, 0, 5, true, null, null, "p5_5", 0, false),
        };
        
        p[1].set("0.1".getBytes(), 0, 3, false);
        System.out.println(p[1].name + " [" + 1 + "]=[" + p[1].toString() + "]");

        for(int i = 0; i < p.length; i++)  {
            String d = p[i].toString();
            p[i].set(d.getBytes(), 0, d.length(), false);
            System.out.println(p[i].name + " [" + i + "]=[" + d + "]");
            System.out.println(p[i].name + " [" + i + "]=[" + p[i].toString() + "]");
        }
    }

	private static byte getPositive(int opt) {
		switch(opt) {
		case 1:
			return POSITIVES[1];
		case 3:
			return POSITIVES[3];
		case 4:
			return POSITIVES[4];
		case 0:
			return POSITIVES[0];
		case 2:
		default:
			return POSITIVES[2];
		}
	}
	
	/**
	 * Constuctor.
	 */
	public Pic9Comp_3(byte[] mem, int offs, int il, int dl,
			boolean signed, int[] dimSize, int[] dim, String name, int opt, boolean pComma) {

		// Packed length: four digits take 4/2+1 = 3 bytes and three digits take 3/2+1 = 2 bytes,
		// one nibble always going to the sign.
		super(mem, offs, il, dl, signed, (il + dl) / 2 + 1, dimSize, dim, name, pComma);
		positive = getPositive(opt);
		if (mem != null) {
			updateCache(mem, theValue);
        }
	}
	
	public Pic9Comp_3(CobolVar par, int offs, int il, int dl,
			boolean signed, int[] dimSize, int[] dim, String name, int opt, boolean pComma) {

		super(par, offs, il, dl, signed, (il + dl) / 2 + 1, dimSize, dim, name, pComma);
		positive = getPositive(opt);
	}
	
	int getAlphaBuffSize() {
		return super.getAlphaBuffSize() + 1; // + the sign
	}
	
	private void putBDToMem(byte[] mem, BigCobolDec _bcd) {
		int i = end - 1;
		byte digit;
		byte b;
		BigCobolDec val = new BigCobolDec(_bcd); 
		
		// A negative value gets NEGATIVE whether or not the item is signed.
		if (val.isNegative()) {
			b = NEGATIVE;
		} else if (signed) {
			b = positive;
		} else {
	        b = UNSIGNED;		
        }
		
		digit = val.getDecDigit(0);
        val.shift(-1);
        b |= digit << 4;
        mem[i--] = b;
		
		while (i >= curOffset) {
			digit = val.getDecDigit(0);
			val.shift(-1);
			b = digit;
			digit = val.getDecDigit(0);
	        val.shift(-1);
	        b |= digit << 4;
	        mem[i--] = b;
		}
	}

	private void putLongToMem(byte[] mem, long val) {
		int i = end - 1;
		byte b;
		
		// The magnitude is packed from the units digit up: -1234 in four digits becomes 01 23 4D,
		// and any digits still left in val once curOffset is passed are dropped.
		if (val < 0) {
			val = -val;
			b = NEGATIVE;
		} else if (signed) {
			b = positive;
		} else {
	        b = UNSIGNED;		
        }
		
		byte digit = (byte) (val % 10);
        val /= 10;
        // The compound assignment narrows back to a byte, so a digit of 9 shifted to 0x90 still
        // lands in the high nibble.
        b |= digit << 4;
        mem[i--] = b;
        
		while(i >= curOffset) {
			digit = (byte) (val % 10);
			val /= 10;
			b = digit;
			
			digit = (byte) (val % 10);
	        val /= 10;
	        b |= digit << 4;
	        
			mem[i--] = b;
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
			mem[end - 1] = positive;
		} else {
	        mem[end - 1] = UNSIGNED;		
        }
	}

	void updateCache(byte[] mem, CobolNum cn) {
		if (intLen + decLen <= 18) {
            cn.set(getLongFromMem(mem), decLen);
        } else {
            cn.set(getBDFromMem(mem));
        }
	}

	private long getLongFromMem(byte[] mem) {

		int i = end;
		long Return = 0;
		long decFact = 1;

		boolean negative = myIsNegative();

		// First byte with sign
		i--;
        // The sign byte contributes only its high nibble; the shift sign-extends negative bytes,
        // which the 0xF mask removes.
        Return = (mem[i] >> 4) & 0xF;
        decFact*=10;
		i--;

		while(i >= curOffset) {
			// Each earlier byte adds its low nibble and then its high nibble at the next two
			// powers of ten; for 01 23 4D this sums 4 + 30 + 200 + 1000 = 1234.
			Return += ((mem[i] & 0xF) * decFact);	    					
    		decFact *= 10;
            // with an even digit count the first byte's high nibble is padding
            if (i > curOffset || (intLen + decLen) % 2 != 0)
                Return += (((mem[i] >> 4) & 0xF) * decFact);	    					
    		decFact *= 10;
            i--;
		}
		    				
		if (negative) {
	        return -Return;
        } 
        return Return;
	}

	private BigCobolDec getBDFromMem(byte[] mem) {
		
		int i = end;
		
		boolean negative = myIsNegative();
		
		char[] cNum = new char[intLen + decLen + 2];
		int cnIdx = cNum.length;

		// First byte with sign
        cNum[--cnIdx] = (char) ((mem[--i] >> 4) & 0xF);
        i--;

		while (i >= curOffset) {
			cNum[--cnIdx] = (char) (mem[i] & 0xF);
            cNum[--cnIdx] = (char) ((mem[i--] >> 4) & 0xF);
		}
		// The loop also copied the pad nibble for an even digit count; for four digits the array
		// holds 0,1,2,3,4 from index 1, and skipping the pad starts the number at index 2.
		if ((intLen + decLen) % 2 == 0)
			cnIdx++; // the padding nibble
		
		return getBD(cNum, cnIdx, negative, decLen);
	}

    public boolean isNumeric() {
		// first n - 1 bytes have 2 digits each
		byte[] mem = getMemory();
		int digits = intLen + decLen;
		int k = curOffset;
		// i counts digits, starting at -1 for the leading pad nibble of an even digit count, which
		// is checked too, while the final sign nibble is left to the test below.
		for(int i = (digits % 2 == 0) ? -1 : 0; k < end && i < digits; k++, i++) {
			byte c = (byte) ((mem[k] >> 4) & 0xF);
			if (c < 0 || c > 9) return false;
			i++;
			if (i < digits) {
				c = (byte) (mem[k] & 0xF);
				if (c < 0 || c > 9) return false;
			}
		}
		
		// The low nibble of the last byte is accepted as this item's positive, NEGATIVE or
		// UNSIGNED, whatever the signed flag.
		byte c = (byte) (mem[end - 1] & 0xF);
        if (c != positive &&
            c != NEGATIVE &&
            c != UNSIGNED) {
            return false;
        }
        
        return true;
    }

    public boolean isNegative() {
        return isNumeric() && myIsNegative();
    }

	private boolean myIsNegative() {
		// Only the sign nibble is checked, so an unsigned item whose last nibble is 0xD also reads
		// as negative.
		return (getMemory()[end - 1] & 0xF) == NEGATIVE;
    }
}
