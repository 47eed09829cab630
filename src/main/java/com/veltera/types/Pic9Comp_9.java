/*
 * Maps a signed packed-decimal field onto a byte array, where the first byte's high nibble is the
 * sign: 0xF for positive and 0x0 for negative. A negative value has every byte of the field
 * inverted. n digits take n/2 + 1 bytes, so an even count leaves a padding nibble next to the
 * sign. updateCache decodes the bytes into the cached CobolNum, undoing the inversion on a copy,
 * and updateMemory encodes a value back, using a long up to 18 digits and a BigCobolDec beyond
 * that. isNegative trusts the sign only when isNumeric passes.
 */
package com.veltera.types;

import com.veltera.math.BigCobolDec;
import com.veltera.rts.Factory;

public class Pic9Comp_9 extends NumericVar {
	private static final long serialVersionUID = 123L;

	public static void main(String[] argv) {
		byte[] b1 = { (byte) 0x0E };
		byte[] b2 = { (byte) 0x0E, (byte) 0xdc };
		byte[] b3 = { (byte) 0x0E, (byte) 0xdc };
		byte[] b4 = { (byte) 0x0E, (byte) 0xdc, (byte) 0xba };
		byte[] b5 = { (byte) 0x0E, (byte) 0xdc, (byte) 0xba };
		// Read as two digits, b2 = {0x0E, 0xdc} has sign nibble 0, so it is negative. Inversion
		// gives {0xF1, 0x23}, and the even count skips the padding 1, so p2_0 reads -23. Read as
		// three digits (b3), the 1 is kept, giving -123.
		Pic9Comp_9[] p = {
				new Pic9Comp_9(b1, 0, 1, 0, true, null, null, "p1_0", false),
				new Pic9Comp_9(b1, 0, 0, 1, true, null, null, "p1_1", false),
				new Pic9Comp_9(b2, 0, 2, 0, true, null, null, "p2_0", false),
				new Pic9Comp_9(b2, 0, 1, 1, true, null, null, "p2_1", false),
				new Pic9Comp_9(b2, 0, 0, 2, true, null, null, "p2_2", false),
				new Pic9Comp_9(b3, 0, 3, 0, true, null, null, "p3_0", false),
				new Pic9Comp_9(b3, 0, 2, 1, true, null, null, "p3_1", false),
				new Pic9Comp_9(b3, 0, 1, 2, true, null, null, "p3_2", false),
				new Pic9Comp_9(b3, 0, 0, 3, true, null, null, "p3_3", false),
				new Pic9Comp_9(b4, 0, 4, 0, true, null, null, "p4_0", false),
				new Pic9Comp_9(b4, 0, 3, 1, true, null, null, "p4_1", false),
				new Pic9Comp_9(b4, 0, 2, 2, true, null, null, "p4_2", false),
				new Pic9Comp_9(b4, 0, 1, 3, true, null, null, "p4_3", false),
				new Pic9Comp_9(b4, 0, 0, 4, true, null, null, "p4_4", false),
				new Pic9Comp_9(b5, 0, 5, 0, true, null, null, "p5_0", false),
				new Pic9Comp_9(b5, 0, 4, 1, true, null, null, "p5_1", false),
				new Pic9Comp_9(b5, 0, 3, 2, true, null, null, "p5_2", false),
				new Pic9Comp_9(b5, 0, 2, 3, true, null, null, "p5_3", false),
				new Pic9Comp_9(b5, 0, 1, 4, true, null, null, "p5_4", false),
				new Pic9Comp_9(b5, 0, 0, 5, true, null, null, "p5_5", false), };

		for (int i = 0; i < p.length; i++) {
			p[i].toString();
			System.out.println(p[i].name + " [" + i + "]=[" + p[i].toString()
					+ "]");
		}
	}

	public Pic9Comp_9(byte[] mem, int offs, int il, int dl, boolean s,
			int[] dimSize, int[] dim, String name, boolean pComma) {
		// Length counts the digits plus the sign nibble, rounded up to bytes: 3 digits take 3/2+1
		// = 2 bytes, and 4 digits take 3.
		super(mem, offs, il, dl, s, (il + dl) / 2 + 1, dimSize, dim, name, pComma);
		if (mem != null) {
			updateCache(mem, theValue);
		}
	}

	public Pic9Comp_9(CobolVar par, int offs, int il, int dl, boolean s,
			int[] dimSize, int[] dim, String name, boolean pComma) {
		super(par, offs, il, dl, s, (il + dl) / 2 + 1, dimSize, dim, name, pComma);
	}

	int getAlphaBuffSize() {
		return super.getAlphaBuffSize() + 1;
	}

	private void putBDToMem(byte[] mem, BigCobolDec _bcd) {
		byte b = 0;
		byte nibble;
		int i = end - 1;
		BigCobolDec val = new BigCobolDec(_bcd);
		// The sign is taken before the digits are shifted out of val.
		boolean minus = (val.isNegative());
		while (i >= curOffset) {
			nibble = val.getDecDigit(0);
			val.shift(-1);
			b = nibble;
			nibble = val.getDecDigit(0);
			val.shift(-1);
			b |= nibble << 4;
			mem[i--] = b;
		}
		// After the loop, b is the byte just written at curOffset, so 0xF replaces its high nibble
		// as the positive sign. Inverting a negative value then turns that nibble into 0.
		mem[curOffset] = (byte) (b | 0xf0);
		if (minus) {
			for (i = curOffset; i < end; i++) {
				mem[i] ^= 0xFFFFFFFF;
			}
		}
	}

	private void putLongToMem(byte[] mem, long val) {
		byte b = 0;
		byte nibble;
		int i = end - 1;
		boolean minus;
		// Digits come from the magnitude, and the sign is applied afterwards by inversion.
		if (val < 0) {
			minus = true;
			val = -val;
		} else {
			minus = false;
		}
		while (i >= curOffset) {
			nibble = (byte) (val % 10);
			val /= 10;
			b = nibble;
			nibble = (byte) (val % 10);
			val /= 10;
			b |= nibble << 4;
			mem[i--] = b;
		}
		// Storing -23 in two digits: the loop writes {0x00, 0x23}, the sign makes {0xF0, 0x23},
		// and inversion gives {0x0F, 0xDC}.
		mem[curOffset] = (byte) (b | 0xf0);
		if (minus) {
			for (i = curOffset; i < end; i++) {
				mem[i] ^= 0xFFFFFFFF;
			}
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
		byte[] mem = getMemory();
		Factory.myFill(mem, curOffset, end, (byte) 0);
		mem[curOffset] = (byte) 0xF0; // the positive sign
	}

	/**
	 * Parses the text src[in..en), digits with an optional leading minus and point, into the
	 * field's nibbles. The integer digits are right-aligned in the integer part, and the decimals
	 * follow them.
	 */
	private void setByteArray(byte[] src, int in, int en, byte[] mem) {
		boolean minus;
		if (src[in] == C_MINUS) {
			// A leading minus is always skipped, but it makes the value negative only in a signed
			// field.
			minus = (signed ? true : false);
			in++;
		} else {
			minus = false;
		}
		int dotIdx = in;
		while (dotIdx < en && src[dotIdx] != C_POINT) {
			dotIdx++;
		}
		// i is how many integer digits the text lacks. When i is negative the text has too many,
		// and that many leading digits are skipped, so the high-order ones are dropped.
		int i = intLen - (dotIdx - in);
		int j;
		if (i < 0) {
			in -= i;
			// j is a nibble index counted from the sign nibble. An even digit count adds one for
			// the padding nibble, and the integer digits the text lacks are left as zero nibbles.
			j = ((decLen + intLen & 1) == 0) ? 1 : 0;
		} else {
			j = i + (((decLen + intLen & 1) == 0) ? 1 : 0);
		}

		int totSemiBytes = j + decLen + intLen;
		// The field is cleared first because digits are OR-ed in nibble by nibble.
		for (int k = curOffset; k < end; k++)
			mem[k] = 0;

		// This step passes the sign nibble. Odd j addresses the low nibble of byte j >> 1 and even
		// j the high one. For il=3 and the text "42", the digits land at nibbles 2 and 3, giving
		// {0xF0, 0x42} once the sign is set.
		j++;
		i = in;
		while (i < dotIdx) {
			if ((j & 1) == 1) {
				mem[curOffset + (j >> 1)] |= src[i] - C_0 & 0x0F;
			} else {
				mem[curOffset + (j >> 1)] |= src[i] - C_0 << 4;
			}
			i++;
			j++;
		}
		if (i < en) {

			// Steps over the point, then takes decimal digits until the text ends or j passes
			// totSemiBytes.
			i++;
			while (i < en && j <= totSemiBytes) {
				if ((j & 1) == 1) {
					mem[curOffset + (j >> 1)] |= src[i] - C_0 & 0x0F;
				} else {
					mem[curOffset + (j >> 1)] |= src[i] - C_0 << 4;
				}
				i++;
				j++;
			}
		}
		// Sets the positive sign, which the inversion below turns to 0 for a negative value.
		mem[curOffset] |= 0xf0;
		if (minus) {
			for (i = curOffset; i < end; i++) {
				mem[i] ^= 0xFFFFFFFF;
			}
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
		long Return = 0, decFact = 1;
		byte[] locmem;
		// A negative value is decoded from an inverted copy, so mem itself is not changed. Only
		// positions curOffset up to end of the copy are filled and read.
		boolean negative = myIsNegative(mem);
		if (negative) {
			locmem = new byte[mem.length];
			for (int i = curOffset; i < end; i++) {
				locmem[i] = (byte) (~mem[i]);
			}
		} else {
			locmem = mem;
		}
		int i = end - 1;
		// Adds two digits per byte, from the last byte backwards, at rising powers of ten.
		for (; i > curOffset; i--) {
			Return += (locmem[i] & 0x0F) * decFact;
			decFact *= 10;
			Return += ((locmem[i] >> 4) & 0x0F) * decFact;
			decFact *= 10;
		}
		// The first byte contributes only its low nibble, because its high nibble is the sign,
		// and only with an odd digit count, as an even one leaves it padding.
		if ((intLen + decLen) % 2 != 0)
			Return += (locmem[i] & 0x0F) * decFact;
		decFact *= 10;

		if (negative) {
			return -Return;
		} else {
			return Return;
		}

	}

	private BigCobolDec getBDFromMem(byte[] mem) {
		boolean negative = myIsNegative(mem);
		// Decodes like getLongFromMem, but into digit values 0 to 9 in cNum, filled from the end.
		// The sign goes to getBD separately.
		char[] cNum = new char[intLen + decLen + 2];
		int cnIdx = cNum.length;
		byte[] locmem;
		if (negative) {
			locmem = new byte[mem.length];
			for (int i = curOffset; i < end; i++) {
				locmem[i] = (byte) (~mem[i]);
			}
		} else {
			locmem = mem;
		}
		int i = end - 1;
		for (; i > curOffset; i--) {
			cnIdx--;
			cNum[cnIdx] = (char) (locmem[i] & 0x0F);
			cnIdx--;
			cNum[cnIdx] = (char) ((locmem[i] >> 4) & 0x0F);
		}
		// As in getLongFromMem, the sign nibble is skipped and only the low nibble of the first
		// byte is taken, with an odd digit count.
		if ((intLen + decLen) % 2 != 0)
			cNum[--cnIdx] = (char) (locmem[i] & 0x0F);
		return (getBD(cNum, cnIdx, negative, decLen));
	}

	public boolean isNumeric() {
		byte[] mem = getMemory();
		int k = curOffset;
		// The sign nibble must be 0x0 or 0xF, and every other nibble must be a decimal digit. A
		// negative value's bytes are checked inverted, as they were stored.
		byte sign = (byte) (mem[k] & 0xF0);
		// A zero sign nibble marks a negative value, whose bytes are compared XOR-ed with 0xFF:
		// 0x0E becomes 0xF1, whose low nibble 1 is a valid digit.
		int inv = (sign == 0x00) ? 0xFF : 0;
		if (sign != 0x00 && sign != (byte) 0xF0 ||
				((mem[k++] ^ inv) & 0xF) > 9)
			return false;
		for (; k < end; k++) {
			if (((mem[k] ^ inv) & 0xF) > 9 || (((mem[k] ^ inv) >> 4) & 0xF) > 9)
				return false;
		}
		return true;
	}

	public boolean isNegative() {
		// A zero sign nibble alone does not make the value negative: the whole field must also
		// pass isNumeric.
		return isNumeric() && myIsNegative(getMemory());
	}

	private boolean myIsNegative(byte[] mem) {
		// Only the sign nibble is read here, with no check of the digits.
		byte sign = (byte) (mem[curOffset] & 0xF0);
		return (sign == 0x00);
	}

}
