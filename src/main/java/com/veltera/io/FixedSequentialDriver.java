package com.veltera.io;

import java.io.IOException;

/**
 * Fixed length records: each record takes the maximum record length, a shorter one padded with
 * spaces.
 */
public class FixedSequentialDriver extends SequentialDriver {
	protected void writeRecord(byte[] rec, int len) throws IOException {
		out.write(rec, 0, len);
		for (int i = len; i < maxLen; i++)
			out.write(' ');
	}

	protected int readRecord(byte[] rec) throws IOException {
		// A short final record keeps its true length n; reading no bytes at all means end of file.
		int n = in.readNBytes(rec, 0, maxLen);
		return n == 0 ? -1 : n;
	}
}
