package com.veltera.types;

import com.veltera.math.BigCobolDec;
import com.veltera.rts.Config;
import com.veltera.rts.UserHandles;

/**
 * Binary item in the machine's byte order (veltera.little_endian overrides it, as for sort keys).
 */
public class PicNativeBinary extends PicBinary {
	private static final long serialVersionUID = 123L;

	/**
	 * The byte order is read once, when the class loads, and is shared by every item.
	 */
	private static final boolean BIG_ENDIAN = !Config.getProperty(".little_endian", Config.LITTLE_ENDIAN);

	public PicNativeBinary(byte[] mem, int offs, int phisicLen, boolean signed, int il, int dl,
			int[] dimSize, int[] dim, String name, boolean pComma) {
		super(mem, offs, phisicLen, signed, il, dl, dimSize, dim, name, pComma);
	}

	public PicNativeBinary(CobolVar par, int offs, int phisicLen, boolean signed, int il, int dl,
			int[] dimSize, int[] dim, String name, boolean pComma) {
		super(par, offs, phisicLen, signed, il, dl, dimSize, dim, name, pComma);
	}

	public boolean isBigEndian() {
		return BIG_ENDIAN;
	}

	/**
	 * Reverses the item's bytes into a new array when little-endian, so they read big-endian.
	 */
	private byte[] bigEndianCopy(byte[] mem) {
		byte[] tmp = new byte[len];
		for (int i = 0; i < len; i++)
			tmp[len - 1 - i] = mem[curOffset + i];
		return tmp;
	}

	void updateCache(byte[] mem, CobolNum cn) {
		// Only a little-endian item of more than 18 digits needs its bytes reversed into a
		// big-endian copy before BigCobolDec reads them.
		if (isBigEndian() || intLen + decLen <= 18)
			super.updateCache(mem, cn);
		else
			cn.set(new BigCobolDec(bigEndianCopy(mem), 0, len, signed, decLen));
	}

	void updateMemory(byte[] mem, CobolNum cn) {
		if (mem == null)
			return;
		// More than 8 bytes cannot come from a long, so the item is written big-endian first and
		// then reversed.
		if (len > 8) {
			// beyond a long: the big-endian form, reversed when little-endian
			super.updateMemory(mem, cn);
			if (!isBigEndian()) {
				byte[] tmp = bigEndianCopy(mem);
				System.arraycopy(tmp, 0, mem, curOffset, len);
			}
		} else {
			internalSet(mem, cn.getUnscaledLong());
		}
	}

	void updateMemory(byte[] mem) {
		updateMemory(mem, num());
	}

	/**
	 * Writes the low len bytes of unscaled in the item's byte order.
	 */
	protected void internalSet(byte[] buf, long unscaled) {
		for (int i = 0; i < len; i++) {
			int pos = isBigEndian() ? curOffset + len - 1 - i : curOffset + i;
			// Bytes past the eighth repeat the sign: -1 in 10 bytes is all 0xFF.
			buf[pos] = i < 8 ? (byte) (unscaled >>> (i * 8)) : (byte) (unscaled >> 63);
		}
	}

	/**
	 * Reads len bytes in the item's byte order; a signed value is sign-extended.
	 */
	protected long getLongFromMem(byte[] buf) {
		if (buf == null || isBigEndian())
			return super.getLongFromMem(buf);
		long unscaled = 0;
		int n = Math.min(len, 8);
		for (int i = n - 1; i >= 0; i--)
			unscaled = (unscaled << 8) | (buf[curOffset + i] & 0xFF);
		// Sign extension: the little-endian bytes FE FF read as 0xFFFE and then as -2.
		if (signed && n < 8 && (buf[curOffset + n - 1] < 0))
			unscaled |= -1L << (n * 8);
		// An unsigned 8-byte value with its top bit set reads as a negative long, and is negated
		// here.
		if (!signed && unscaled < 0)
			unscaled = -unscaled;
		return unscaled;
	}

	/**
	 * Stores a handle for obj (see UserHandles).
	 */
	public void setId(Object obj) {
		set(UserHandles.ssetId(obj), 0, false, false);
	}

	/**
	 * The object whose handle the item holds.
	 */
	public Object getId() {
		// The handle is read as an int.
		return UserHandles.getId((int) getLong());
	}
}
