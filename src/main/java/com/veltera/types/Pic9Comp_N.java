/*
 * Maps a native binary integer field of phisicLen bytes onto a byte array, with its digit count
 * from bDigits and its length counted in bytes. Reads use a BigCobolDec when the value may not fit
 * a signed long and a long otherwise. Writes always go through internalSet with the unscaled long.
 */
package com.veltera.types;

import com.veltera.math.BigCobolDec;

public final class Pic9Comp_N extends PicNativeBinary {
	private static final long serialVersionUID = 123L;

	public Pic9Comp_N(byte[] mem, int offs, int phisicLen,
			int il, int dl, int[] dimSize, int[] dim, boolean s, String name,
			boolean pComma) {
		super(mem, offs, phisicLen, s, bDigits(phisicLen, il, dl), 0, dimSize,
				dim, name, pComma);
		super.lenInBytes = true;
	}

	public Pic9Comp_N(CobolVar par, int offs, int phisicLen,
			int il, int dl, int[] dimSize, int[] dim, boolean s, String name,
			boolean pComma) {
		super(par, offs, phisicLen, s, bDigits(phisicLen, il, dl), 0, dimSize,
				dim, name, pComma);
		super.lenInBytes = true;
	}

	void updateCache(byte[] mem, CobolNum cn) {
		// A field longer than 8 bytes, or an unsigned field of exactly 8 bytes, can exceed a
		// signed long, so it is read through BigCobolDec.
		if (len >= 8 && (len != 8 || !signed)) {
			if (isBigEndian()) {
				cn.set(new BigCobolDec(mem, curOffset, len,
						signed, decLen));
			} else {
				// When isBigEndian() is false, the bytes are copied in reverse into tmp, so
				// BigCobolDec gets them in the same order as on the big-endian path.
				byte[] tmp = new byte[len];
				int i = len - 1;
				int j = curOffset;
				while (i >= 0) {
					tmp[i] = mem[j];
					i--;
					j++;
				}
				cn.set(new BigCobolDec(tmp, 0, len,
						signed, decLen));
			}
		} else {
			cn.set(getLongFromMem(mem), decLen);
		}
	}

	void updateMemory(byte[] mem, CobolNum cn) {
		internalSet(mem, cn.getUnscaledLong());
	}

	void updateMemory(byte[] mem) {
		internalSet(mem, num().getUnscaledLong());
	}

}
