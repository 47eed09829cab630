package com.veltera.io;

import com.veltera.rts.DynamicFile;
import com.veltera.rts.KeyDescription;

import java.io.IOException;

/**
 * A driver that wraps the driver of a file handle, as the LockManagerHandler hands it out when,
 * in application server mode, veltera.file.lock_manager names a subclass; every operation goes
 * to the wrapped driver.
 */
public class LockManager implements DynamicFile {
	/** the wrapped driver */
	protected DynamicFile file;

	/**
	 * Wraps the driver of a file handle.
	 */
	public void init(DynamicFile f) {
		// Must be called before any other method; until then every operation fails on the null
		// driver.
		file = f;
	}

	/**
	 * Each operation passes its arguments and result through unchanged, so a subclass that
	 * overrides one can call super to reach the wrapped driver.
	 */
	public int open(String path, int openMode, int lockMode, boolean optional, int maxLen, int minLen,
			KeyDescription[] keys) throws IOException {
		return file.open(path, openMode, lockMode, optional, maxLen, minLen, keys);
	}

	public void close() throws IOException {
		file.close();
	}

	public int write(byte[] rec, int len) throws IOException {
		return file.write(rec, len);
	}

	public int readNext(byte[] rec, int lock) throws IOException {
		return file.readNext(rec, lock);
	}

	public int read(long recNum, byte[] rec, int lock) throws IOException {
		return file.read(recNum, rec, lock);
	}

	public int rewrite(long recNum, byte[] rec, int len) throws IOException {
		return file.rewrite(recNum, rec, len);
	}

	public int delete(long recNum) throws IOException {
		return file.delete(recNum);
	}

	public void unlock() {
		file.unlock();
	}
}
