package com.veltera.io;

import java.io.IOException;

/**
 * Line sequential records: each record is a line of text ended by a line feed.
 */
public class LineSequentialDriver extends SequentialDriver {
	protected void writeRecord(byte[] rec, int len) throws IOException {
		out.write(rec, 0, len);
		out.write('\n');
	}

	/**
	 * Reads up to the line feed, dropping a carriage return before it and what does not fit in
	 * rec.
	 */
	protected int readRecord(byte[] rec) throws IOException {
		int n = 0, c;
		boolean any = false;
		while ((c = in.read()) != -1 && c != '\n') {
			any = true;
			if (n < rec.length)
				rec[n++] = (byte) c;
		}
		// An empty line gives length 0, and a last line without a line feed is still a record.
		// Only end of file before any byte ends the reading.
		if (c == -1 && !any)
			return -1;
		// A carriage return before the line feed is dropped, so CRLF and LF files read alike.
		return n > 0 && rec[n - 1] == '\r' ? n - 1 : n;
	}
}
