package com.veltera.rts;

import java.io.IOException;

/**
 * The driver a file runs on: it keeps the records on disk in its own format. Methods answer a
 * file status (0 when done); reads answer the record's length, or the file status negated.
 * Open modes are those of com.veltera.io.BaseFile.
 */
public interface DynamicFile {
	/** done */
	int OK = 0;
	/** an optional file is not there */
	int OPTIONAL_MISSING = 5;
	/** no next record */
	int AT_END = 10;
	/** no record with that number or key */
	int NOT_FOUND = 23;
	/** the file is not there */
	int FILE_MISSING = 35;
	/** the driver does not offer the operation */
	int NOT_SUPPORTED = 37;
	/** the record is locked through another handle */
	int RECORD_LOCKED = 51;

	/**
	 * Opens the file at path; maxLen and minLen are the record lengths, keys the file's keys.
	 */
	int open(String path, int openMode, int lockMode, boolean optional, int maxLen, int minLen,
			KeyDescription[] keys) throws IOException;

	/**
	 * Closes the file, releasing the record locks held through it.
	 */
	void close() throws IOException;

	/**
	 * Writes the first len bytes of rec as the next record.
	 */
	int write(byte[] rec, int len) throws IOException;

	/**
	 * Reads the next record into rec; lock, when not 0, asks to lock it (3: waiting for it to be
	 * free).
	 */
	int readNext(byte[] rec, int lock) throws IOException;

	/**
	 * Reads the record with a relative record number.
	 */
	default int read(long recNum, byte[] rec, int lock) throws IOException {
		// Negated because a read otherwise answers a record length, so the caller must tell a
		// status from a length by its sign.
		return -NOT_SUPPORTED;
	}

	/**
	 * Replaces the record with a relative record number.
	 */
	default int rewrite(long recNum, byte[] rec, int len) throws IOException {
		// Positive, unlike a read, since a rewrite answers only a status.
		return NOT_SUPPORTED;
	}

	/**
	 * Deletes the record with a relative record number.
	 */
	default int delete(long recNum) throws IOException {
		// Positive, unlike a read, since a delete answers only a status.
		return NOT_SUPPORTED;
	}

	/**
	 * Releases the record locks held through this handle; a driver that locks nothing has
	 * nothing to release.
	 */
	default void unlock() {
	}
}
