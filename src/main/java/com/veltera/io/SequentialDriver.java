package com.veltera.io;

import com.veltera.rts.DynamicFile;
import com.veltera.rts.KeyDescription;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The drivers that read records from the start of a file and write them at its end; the
 * subclasses give the format of a record.
 */
public abstract class SequentialDriver implements DynamicFile {
	protected DataInputStream in;
	protected DataOutputStream out;
	protected int maxLen;

	/**
	 * Output creates the file, extend appends to it; input and i-o read it. A missing file is
	 * status 35, or 05 for an optional one, which then reads at end or is created by extend.
	 */
	public int open(String path, int openMode, int lockMode, boolean optional, int maxLen, int minLen,
			KeyDescription[] keys) throws IOException {
		this.maxLen = maxLen;
		java.io.File f = new java.io.File(path);
		int st = BaseFile.openStatus(f, openMode, optional);
		// A missing optional file opened extend goes on and is created. In the other modes it
		// returns 05 with no stream, so reads give at end.
		if (st == FILE_MISSING || st == OPTIONAL_MISSING && openMode != BaseFile.EXTEND)
			return st;
		// Extend opens in append mode; output replaces any existing content.
		if (openMode == BaseFile.OUTPUT || openMode == BaseFile.EXTEND)
			out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(f, openMode == BaseFile.EXTEND)));
		else
			in = new DataInputStream(new BufferedInputStream(new FileInputStream(f)));
		return st;
	}

	public void close() throws IOException {
		try {
			if (out != null)
				out.close();
			if (in != null)
				in.close();
		} finally {
			// Both streams are cleared even when a close throws, so later reads give at end.
			out = null;
			in = null;
		}
	}

	public int write(byte[] rec, int len) throws IOException {
		writeRecord(rec, len);
		return OK;
	}

	public int readNext(byte[] rec, int lock) throws IOException {
		// No input stream, as for a missing optional file or a file open for output, reads as at
		// end.
		int n = in == null ? -1 : readRecord(rec);
		return n < 0 ? -AT_END : n;
	}

	/**
	 * Writes one record of len bytes.
	 */
	protected abstract void writeRecord(byte[] rec, int len) throws IOException;

	/**
	 * Reads one record into rec, up to its length; returns the record's length, -1 at the end.
	 */
	protected abstract int readRecord(byte[] rec) throws IOException;
}
