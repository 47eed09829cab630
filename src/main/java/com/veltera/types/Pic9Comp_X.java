/*
 * Maps an unsigned binary field of phisicLen bytes onto a byte array, read in the byte order it is
 * stored. The s argument is not passed on, so the field is always unsigned, and a negative value
 * is written as its magnitude. Values that may exceed a signed long are read into a BigCobolDec,
 * others into a long.
 */
package com.veltera.types;

import com.veltera.math.BigCobolDec;

public final class Pic9Comp_X extends PicBinary {
	private static final long serialVersionUID = 123L;

	public Pic9Comp_X(byte[] mem, int offs, int phisicLen, int il, int dl,
										int[] dimSize, int[] dim, boolean s, String name,
										boolean pComma) {
		super(mem, offs, phisicLen, false, bDigits(phisicLen, il, dl), 0,
				dimSize, dim, name, pComma);
		// An unsigned 8-byte value can exceed a long, so the cache is a BigCobolDec with dl
		// decimals, loaded again from the bytes.
		if ((il + dl) > 0 && phisicLen == 8) {
			theValue = CobolNum.noo(new BigCobolDec(0L, dl));
			if (mem != null)
				updateCache(mem, theValue);
		}
		lenInBytes = true;
	}

	public Pic9Comp_X(CobolVar par, int offs, int phisicLen, int il, int dl,
										int[] dimSize, int[] dim, boolean s, String name,
										boolean pComma) {
		super(par, offs, phisicLen, false, bDigits(phisicLen, il, dl), 0,
				dimSize, dim, name, pComma);
		// Sets the cache type the same way as the other constructor, but does not load it from
		// memory.
		if ((il + dl) > 0 && phisicLen == 8) {
			theValue = CobolNum.noo(new BigCobolDec(0L, dl));
		}
		lenInBytes = true;
	}

	void updateCache(byte[] mem, CobolNum cn) {
		// Same threshold as the native binary type, but the bytes go to BigCobolDec in storage
		// order, with no reversal.
		if (len >= 8 && (len != 8 || !signed)) {
			cn.set(new BigCobolDec(mem, curOffset, len,
					signed, decLen));
		} else {
			cn.set(getLongFromMem(mem), decLen);
		}
	}

	void updateMemory(byte[] mem, CobolNum cn) {
		// A negative value is stored as its magnitude: -5 is written as 5.
		if (cn.signum() < 0) {
			cn = cn.negate();
		}
		super.updateMemory(mem, cn);
	}

	@Override void updateMemory(byte[] mem) {
		updateMemory(mem, num());
	}
}
