/*
 * Maps an unsigned packed-decimal field onto a byte array, two decimal digits per byte, most
 * significant first, with no sign nibble. So n digits take (n+1)/2 bytes, and an odd count leaves
 * the first byte's high nibble as padding. updateCache decodes the bytes into the cached CobolNum,
 * and updateMemory encodes a value back. Fields of up to 18 digits use a long and longer ones a
 * BigCobolDec. A negative value is stored as its magnitude, and isNegative is always false. The
 * main method prints these conversions to the console.
 */
package com.veltera.types;

import com.veltera.math.BigCobolDec;
import com.veltera.rts.Factory;

public final class Pic9Comp_6 extends NumericVar {
	private static final long serialVersionUID = 123L;

	public static void main(String[] argv) {
		byte[] b1 = { (byte) 0x91 };
		byte[] b2 = { (byte) 0x12 };
		byte[] b3 = { (byte) 0x91, (byte) 0x23 };
		byte[] b4 = { (byte) 0x12, (byte) 0x34 };
		byte[] b5 = { (byte) 0x91, (byte) 0x23, (byte) 0x45 };
		byte[] b6 = { (byte) 0x12, (byte) 0x34, (byte) 0x56 };
		// Each row splits one array's digits differently between integer and decimal parts. For b4
		// = {0x12, 0x34}, il=4 reads 1234 and il=2 dl=2 reads 12.34. il=3 reads 234, because the
		// odd count skips the first byte's high nibble.
		Pic9Comp_6[] p = {
				new Pic9Comp_6(b1, 0, 1, 0, null, null, "p1_0", false),
				new Pic9Comp_6(b1, 0, 0, 1, null, null, "p1_1", false),
				new Pic9Comp_6(b2, 0, 2, 0, null, null, "p2_0", false),
				new Pic9Comp_6(b2, 0, 1, 1, null, null, "p2_1", false),
				new Pic9Comp_6(b2, 0, 0, 2, null, null, "p2_2", false),
				new Pic9Comp_6(b3, 0, 3, 0, null, null, "p3_0", false),
				new Pic9Comp_6(b3, 0, 2, 1, null, null, "p3_1", false),
				new Pic9Comp_6(b3, 0, 1, 2, null, null, "p3_2", false),
				new Pic9Comp_6(b3, 0, 0, 3, null, null, "p3_3", false),
				new Pic9Comp_6(b4, 0, 4, 0, null, null, "p4_0", false),
				new Pic9Comp_6(b4, 0, 3, 1, null, null, "p4_1", false),
				new Pic9Comp_6(b4, 0, 2, 2, null, null, "p4_2", false),
				new Pic9Comp_6(b4, 0, 1, 3, null, null, "p4_3", false),
				new Pic9Comp_6(b4, 0, 0, 4, null, null, "p4_4", false),
				new Pic9Comp_6(b5, 0, 5, 0, null, null, "p5_0", false),
				new Pic9Comp_6(b5, 0, 4, 1, null, null, "p5_1", false),
				new Pic9Comp_6(b5, 0, 3, 2, null, null, "p5_2", false),
				new Pic9Comp_6(b5, 0, 2, 3, null, null, "p5_3", false),
				new Pic9Comp_6(b5, 0, 1, 4, null, null, "p5_4", false),
				new Pic9Comp_6(b5, 0, 0, 5, null, null, "p5_5", false), };

		p[1].set("0.1".getBytes(), 0, 3, false);
		System.out.println(p[1].name + " [" + 1 + "]=[" + p[1].toString()
				+ "]");
		for (int i = 0; i < p.length; i++) {
			String d = p[i].toString();
			// Each field's own text form is written back through set, so each pair of printed
			// lines shows whether the value survives the round trip.
			p[i].set(d.getBytes(), 0, d.length(), false);
			System.out.println(p[i].name + " [" + i + "]=[" + d + "]");
			System.out.println(p[i].name + " [" + i + "]=[" + p[i].toString()
					+ "]");
		}

		Pic9Comp_6 pnn = new Pic9Comp_6(b6, 0, 6, 0, null, null, "p6_0", false);
		System.out.println(pnn.toString() + "; isNumeric=" + pnn.isNumeric());
		// In turn, a nibble above 9 is put in the low half (0x1a) and the high half (0xa2) of each
		// byte to make isNumeric false, and each byte is then set back to 0x12.
		b6[0] = 0x1a;
		System.out.println(pnn.toString() + "; isNumeric=" + pnn.isNumeric());
		b6[0] = (byte) 0xa2;
		System.out.println(pnn.toString() + "; isNumeric=" + pnn.isNumeric());
		b6[0] = 0x12;
		b6[1] = 0x1a;
		System.out.println(pnn.toString() + "; isNumeric=" + pnn.isNumeric());
		b6[1] = (byte) 0xa2;
		System.out.println(pnn.toString() + "; isNumeric=" + pnn.isNumeric());
		b6[1] = 0x12;
		b6[2] = 0x1a;
		System.out.println(pnn.toString() + "; isNumeric=" + pnn.isNumeric());
		b6[2] = (byte) 0xa2;
		System.out.println(pnn.toString() + "; isNumeric=" + pnn.isNumeric());
		b6[2] = 0x12;
		System.out.println(pnn.toString() + "; isNumeric=" + pnn.isNumeric());
	}

	public Pic9Comp_6(byte[] mem, int offs, int il, int dl, int[] dimSize, int[] dim,
			String name, boolean pComma) {
		// Byte length is the digit count rounded up to whole bytes: il=3 and dl=2 give (5+1)/2 = 3
		// bytes.
		super(mem, offs, il, dl, false, (il + dl + 1) / 2, dimSize, dim, name, pComma);
		if (mem != null) {
			updateCache(mem, theValue);
		}
	}

	public Pic9Comp_6(CobolVar par, int offs, int il, int dl, int[] dimSize, int[] dim,
			String name, boolean pComma) {
		super(par, offs, il, dl, false, (il + dl + 1) / 2, dimSize, dim, name, pComma);
	}

	int getAlphaBuffSize() {
		return super.getAlphaBuffSize() + 1;
	}

	private void putBDToMem(byte[] mem, BigCobolDec _bcd) {
		byte b, nibble;
		// Fills from the last byte back to curOffset, taking the two lowest remaining digits of
		// val for each byte: the low nibble first, then the high nibble.
		int i = end - 1;
		BigCobolDec val = new BigCobolDec(_bcd);
		while (i >= curOffset) {
			nibble = val.getDecDigit(0);
			val.shift(-1);
			b = nibble;
			nibble = val.getDecDigit(0);
			val.shift(-1);
			b |= nibble << 4;
			mem[i--] = b;
		}
	}

	private void putLongToMem(byte[] mem, long val) {
		int i = end - 1;
		byte nibble, b;
		// The field has no sign nibble, so the sign is dropped: -42 is stored as 42.
		if (val < 0) {
			val = -val;
		}
		// With an odd digit count, the first byte's high nibble takes the digit left after the
		// field's own digits, which is 0 when the value fits. For 234 in two bytes the loop writes
		// 0x34, then 0x02.
		while (i >= curOffset) {
			nibble = (byte) (val % 10);
			val /= 10;
			b = nibble;
			nibble = (byte) (val % 10);
			val /= 10;
			b |= nibble << 4;
			mem[i--] = b;
		}
	}

	void updateMemory(byte[] mem, CobolNum cn) {
		// 18 digits is the most that always fits a long, since 10^18 - 1 is below Long.MAX_VALUE,
		// so longer fields go through BigCobolDec.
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
		// Zero in every byte is a valid packed zero here, because this layout has no sign nibble.
		theValue.lnUnscValue = 0;
		byte[] mem = getMemory();
		Factory.myFill(mem, curOffset, end, (byte) 0);
	}

	void updateCache(byte[] mem, CobolNum cn) {
		if (intLen + decLen <= 18) {
			// The long holds the digits unscaled and decLen places the point: 1234 with decLen 2
			// is 12.34.
			cn.set(getLongFromMem(mem), decLen);
		} else {
			cn.set(getBDFromMem(mem));
		}
	}

	long getLongFromMem(byte[] mem) {
		long Return = 0, decFact = 1;
		int i = end;
		// Adds two digits per byte, from the last byte back to just after curOffset, at rising
		// powers of ten. The first byte is handled after the loop so that its padding nibble can
		// be skipped.
		for (i--; i > curOffset; i--) {
			Return += (mem[i] & 0xF) * decFact;
			decFact *= 10;
			Return += ((mem[i] >> 4) & 0xF) * decFact;
			decFact *= 10;
		}
		Return += (mem[i] & 0xF) * decFact;
		decFact *= 10;
		// An even digit count fills the first byte, so its high nibble is the leading digit. With
		// an odd count that nibble is padding and is ignored.
		if (((intLen + decLen) & 0x1) == 0) {
			Return += ((mem[i] >> 4) & 0xF) * decFact;
			decFact *= 10;
		}
		return Return;
	}

	private BigCobolDec getBDFromMem(byte[] mem) {
		int i = end;
		// cNum holds digit values 0 to 9, not characters, filled from the end. cnIdx ends at the
		// leading digit and goes to getBD with a non-negative sign and decLen decimals.
		char[] cNum = new char[intLen + decLen + 2];
		int cnIdx = cNum.length;
		for (i--; i > curOffset; i--) {
			cnIdx--;
			cNum[cnIdx] = (char) (mem[i] & 0xF);
			cnIdx--;
			cNum[cnIdx] = (char) ((mem[i] >> 4) & 0xF);
		}
		cnIdx--;
		cNum[cnIdx] = (char) (mem[i] & 0xF);

		if (((intLen + decLen) & 0x1) == 0) {
			cnIdx--;
			cNum[cnIdx] = (char) ((mem[i] >> 4) & 0xF);
		}
		return getBD(cNum, cnIdx, false, decLen);
	}

	public boolean isNumeric() {
		byte[] mem = getMemory();
		for (int k = curOffset; k < end; k++) {
			// Every nibble, padding included, must be 0 to 9: 0x1a fails on its low nibble and
			// 0xa2 on its high one.
			if ((mem[k] & 0xf) > 9 || (mem[k] >> 4 & 0xf) > 9) {
				return false;
			}
		}
		return true;
	}

	/**
	 * With no sign nibble, no stored value reads as negative.
	 */
	public boolean isNegative() {
		return false;
	}

}
