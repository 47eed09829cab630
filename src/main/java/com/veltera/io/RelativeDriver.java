package com.veltera.io;

import com.veltera.rts.DynamicFile;
import com.veltera.rts.KeyDescription;
import com.veltera.rts.KeyValue;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Relative records: record number n is slot n of the file, a byte that tells whether the slot
 * holds a record followed by the record padded with spaces to the maximum length. Opened i-o
 * with a lock mode, the driver locks the records it reads when asked, in the FileUnique of the
 * file, so other handles see them locked.
 */
public class RelativeDriver implements DynamicFile {
	private RandomAccessFile raf;
	private int maxLen;
	private int openMode;
	private int lockMode;
	/** the number of the last record read, 0 before the first */
	private long current;
	/** the number the next write gets */
	private long nextWrite;
	/** the lock state of the file; null when this handle does not lock */
	private LockManagerHandler.FileUnique locks;

	/**
	 * Output empties the file, extend writes after its last slot; a missing file is status 35, or
	 * 05 for an optional one, which then reads at end (input) or is created.
	 */
	public int open(String path, int openMode, int lockMode, boolean optional, int maxLen, int minLen,
			KeyDescription[] keys) throws IOException {
		java.io.File f = new java.io.File(path);
		int st = BaseFile.openStatus(f, openMode, optional);
		// A missing optional file opened for input returns 05 with no file open. Reads then see
		// raf as null and give at end or not found.
		if (st == FILE_MISSING || st == OPTIONAL_MISSING && openMode == BaseFile.INPUT)
			return st;
		this.maxLen = maxLen;
		this.openMode = openMode;
		this.lockMode = lockMode;
		// Mode "rw" creates a missing file for output, extend and i-o.
		raf = new RandomAccessFile(f, openMode == BaseFile.INPUT ? "r" : "rw");
		if (openMode == BaseFile.OUTPUT)
			raf.setLength(0);
		current = 0;
		// Extend continues after the last whole slot. For example, with maxLen 80, a 243-byte file
		// holds 3 slots, so the next write is record 4.
		nextWrite = openMode == BaseFile.EXTEND ? slots() + 1 : 1;
		// Only an i-o handle with a lock mode takes part in locking; the other modes neither see
		// nor take locks.
		if (openMode == BaseFile.IO && lockMode != 0)
			locks = LockManagerHandler.getFileUnique(path, false);
		return st;
	}

	public void close() throws IOException {
		// This handle's locks are released before the lock state is dropped, so other handles can
		// take them.
		unlock();
		locks = null;
		if (raf != null)
			raf.close();
		raf = null;
	}

	public int write(byte[] rec, int len) throws IOException {
		writeSlot(nextWrite++, rec, len);
		return OK;
	}

	public int readNext(byte[] rec, int lock) throws IOException {
		if (raf == null)
			return -AT_END;
		// Skips empty slots and starts after the last record read, so a read by number also moves
		// the sequential position.
		for (long n = current + 1; n <= slots(); n++) {
			if (holds(n))
				return readSlot(n, rec, lock);
		}
		return -AT_END;
	}

	public int read(long recNum, byte[] rec, int lock) throws IOException {
		if (raf == null || !holds(recNum))
			return -NOT_FOUND;
		return readSlot(recNum, rec, lock);
	}

	public int rewrite(long recNum, byte[] rec, int len) throws IOException {
		if (!holds(recNum))
			return NOT_FOUND;
		// A record locked through another handle cannot be changed.
		if (locks != null && locks.isLocked(new KeyValue(recNum), this))
			return RECORD_LOCKED;
		writeSlot(recNum, rec, len);
		return OK;
	}

	public int delete(long recNum) throws IOException {
		if (!holds(recNum))
			return NOT_FOUND;
		if (locks != null && locks.isLocked(new KeyValue(recNum), this))
			return RECORD_LOCKED;
		raf.seek(offset(recNum));
		// Only the flag byte is cleared. The slot keeps its place and its bytes, and reads skip
		// it.
		raf.write(0);
		return OK;
	}

	public void unlock() {
		if (locks != null)
			locks.release(this);
	}

	private long slots() throws IOException {
		// A partial slot at the end of the file is not counted.
		return raf.length() / (maxLen + 1);
	}

	private long offset(long recNum) {
		// With maxLen 80, slot 3 starts at byte 162.
		return (recNum - 1) * (maxLen + 1);
	}

	private boolean holds(long recNum) throws IOException {
		if (recNum < 1 || recNum > slots())
			return false;
		raf.seek(offset(recNum));
		// Only a flag of 1 counts as a record; 0 is a deleted slot.
		return raf.read() == 1;
	}

	/**
	 * Reads a record that is there, after taking its lock if asked (a record locked through
	 * another handle is status 51).
	 */
	private int readSlot(long recNum, byte[] rec, int lock) throws IOException {
		if (locks != null) {
			KeyValue key = new KeyValue(recNum);
			if (lock != 0) {
				// A non-null result from tryLock means the lock was refused.
				if (locks.tryLock((int) Thread.currentThread().getId(), this, openMode, lockMode, key, lock) != null)
					return -RECORD_LOCKED;
			} else if (locks.isLocked(key, this))
				return -RECORD_LOCKED;
		}
		raf.seek(offset(recNum) + 1);
		// Always the full maxLen bytes, padding included.
		raf.readFully(rec, 0, maxLen);
		current = recNum;
		return maxLen;
	}

	private void writeSlot(long recNum, byte[] rec, int len) throws IOException {
		byte[] slot = new byte[maxLen + 1];
		slot[0] = 1;
		// A longer record is cut to maxLen, and the rest of the slot is filled with spaces.
		System.arraycopy(rec, 0, slot, 1, Math.min(len, maxLen));
		Arrays.fill(slot, 1 + Math.min(len, maxLen), slot.length, (byte) ' ');
		raf.seek(offset(recNum));
		raf.write(slot);
	}
}
