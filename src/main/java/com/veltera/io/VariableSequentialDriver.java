package com.veltera.io;

import java.io.EOFException;
import java.io.IOException;

/**
 * Variable length records: each record is its length, a four byte big-endian integer, then its
 * bytes.
 */
public class VariableSequentialDriver extends SequentialDriver {
	protected void writeRecord(byte[] rec, int len) throws IOException {
		out.writeInt(len);
		out.write(rec, 0, len);
	}

	/**
	 * A record longer than rec keeps what fits.
	 */
	protected int readRecord(byte[] rec) throws IOException {
		int len;
		try {
			len = in.readInt();
		} catch (EOFException ex) {
			return -1;
		}
		int n = Math.min(len, rec.length);
		in.readFully(rec, 0, n);
		// The rest of an overlong record is skipped, so the next read starts at a length. For
		// example, with len 100 and rec of 80, 20 bytes are skipped.
		in.skipNBytes(len - n);
		return n;
	}
}
