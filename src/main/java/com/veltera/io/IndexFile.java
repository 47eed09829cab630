package com.veltera.io;

import com.veltera.rts.DynamicFile;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.KeyDescription;
import com.veltera.rts.VelteraRuntimeException;

import java.io.IOException;
import java.util.Arrays;

/**
 * A file served by a driver (a DynamicFile): the one named in the configuration for the file,
 * else an instance of the file's class, handed through the LockManagerHandler.
 */
public abstract class IndexFile extends BaseFile {
	/** the driver class given to the file; null for the default of its kind */
	protected Class _clazz;
	/**
	 * Null while the file is closed, which unlock relies on.
	 */
	private DynamicFile driver;

	/**
	 * @param am the access mode the program declared; not kept, as the program calls only the
	 * verbs that mode allows
	 */
	public IndexFile(String nam, int maxLen, ICobolVar memBuf, int minLen, boolean opt, int am) {
		super(nam, maxLen, memBuf, minLen, opt);
	}

	public IndexFile(String nam, int maxLen, ICobolVar memBuf, int minLen, boolean opt, int am, Class clazz) {
		this(nam, maxLen, memBuf, minLen, opt, am);
		_clazz = clazz;
	}

	public IndexFile(String nam, int maxLen, ICobolVar memBuf, int minLen, boolean opt, int am, String clazz) {
		this(nam, maxLen, memBuf, minLen, opt, am);
		try {
			_clazz = clazz == null ? null : Class.forName(clazz);
		} catch (ClassNotFoundException ex) {
			throw new VelteraRuntimeException(ex);
		}
	}

	/**
	 * The driver class of the file.
	 */
	protected Class getClazz() {
		return _clazz;
	}

	/**
	 * The keys the driver is told at open.
	 */
	protected abstract KeyDescription[] getKeys();

	/**
	 * The driver the configuration names for a file, or null.
	 */
	protected abstract DynamicFile isInConfig(String n);

	/**
	 * Opens the file through its driver; with a lock mode other than 0, a file open i-o honours
	 * the locks the reads ask for.
	 */
	public void peerOpen(String path, int openType, int lockType) {
		// A driver named in the configuration takes precedence over the file's driver class.
		DynamicFile df = isInConfig(path);
		try {
			if (df == null)
				df = (DynamicFile) getClazz().getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException ex) {
			throw new VelteraRuntimeException(ex);
		}
		// The driver is wrapped before open, so every later operation goes through what the
		// handler returns.
		df = LockManagerHandler.get().get(df);
		int st = 0;
		try {
			st = df.open(path, openType, lockType, optional, maxLen, minLen, getKeys());
		} catch (IOException ex) {
			CobolIOException.get(ex, this, OP_OPEN);
		}
		// Statuses of 30 and above are errors; lower ones, such as 05 for a missing optional file,
		// still leave the file open.
		if (st >= 30)
			CobolIOException.get(st, path, this, OP_OPEN);
		driver = df;
		// A mask of -1 passes the lock a read asks for on to the driver; 0 masks it, so reads
		// never lock.
		lockMask = openType == IO && lockType != 0 ? -1 : 0;
	}

	protected void peerClose(int lockType) {
		try {
			driver.close();
		} catch (IOException ex) {
			CobolIOException.get(ex, this, OP_CLOSE);
		} finally {
			// Cleared even when close fails, so a later unlock does nothing.
			driver = null;
		}
	}

	/**
	 * Writes the first len bytes of the record area as the next record.
	 */
	public boolean write(boolean lock, int len) {
		super.write(lock, len);
		byte[] rec = memBuf.getBytes();
		try {
			// The length is capped at the record area, so a len beyond it cannot overrun the
			// array.
			return status(driver.write(rec, Math.min(len, rec.length)), OP_WRITE);
		} catch (IOException ex) {
			CobolIOException.get(ex, this, OP_WRITE);
			return false;
		}
	}

	/**
	 * Reads the next record into the record area (and into, when not null); returns its length.
	 */
	public int readNext(int lock, ICobolVar into) {
		super.readNext(lock, into);
		// A fresh buffer for each read; received trims it to the length the driver returns.
		byte[] rec = new byte[maxLen];
		try {
			return received(driver.readNext(rec, lock & lockMask), rec, into);
		} catch (IOException ex) {
			CobolIOException.get(ex, this, OP_READ);
			return 0;
		}
	}

	/**
	 * Reads the record with a relative record number; returns true when there is none (invalid
	 * key, status 23).
	 */
	public boolean read(long recNum, int lock, ICobolVar into) {
		super.readNext(lock, into);
		byte[] rec = new byte[maxLen];
		try {
			int n = driver.read(recNum, rec, lock & lockMask);
			// A negative result is a status: 2x such as 23 returns true, and 30 or more raises an
			// error.
			if (n < 0)
				return status(-n, OP_READ);
			received(n, rec, into);
			return false;
		} catch (IOException ex) {
			CobolIOException.get(ex, this, OP_READ);
			return false;
		}
	}

	/**
	 * Replaces the record with a relative record number by the first len bytes of the record
	 * area; returns true when there is none.
	 */
	public boolean rewrite(long recNum, int len) {
		// Rewrite and delete need the file open i-o; otherwise the status is 49.
		checkIO(OP_REWRITE);
		byte[] rec = memBuf.getBytes();
		try {
			return status(driver.rewrite(recNum, rec, Math.min(len, rec.length)), OP_REWRITE);
		} catch (IOException ex) {
			CobolIOException.get(ex, this, OP_REWRITE);
			return false;
		}
	}

	/**
	 * Deletes the record with a relative record number; returns true when there is none.
	 */
	public boolean delete(long recNum) {
		checkIO(OP_DELETE);
		try {
			return status(driver.delete(recNum), OP_DELETE);
		} catch (IOException ex) {
			CobolIOException.get(ex, this, OP_DELETE);
			return false;
		}
	}

	/**
	 * Releases the record locks held through the file.
	 */
	public void unlock() {
		if (driver != null)
			driver.unlock();
	}

	private void checkIO(int op) {
		if (openMode != IO)
			CobolIOException.get(49, "not open i-o", this, op);
	}

	/**
	 * Moves a record the driver read into the record area; a negative length is the status.
	 */
	private int received(int n, byte[] rec, ICobolVar into) {
		// At end is checked before the general negative case, so it raises AtEndException rather
		// than an I/O error.
		if (n == -AtEndException.AT_END)
			AtEndException.get(this, OP_READ);
		if (n < 0)
			CobolIOException.get(-n, "", this, OP_READ);
		// Trimmed to n bytes, so the record area and into receive only the record's own length.
		rec = Arrays.copyOf(rec, n);
		updateBuffer(rec);
		if (into != null)
			into.setUsingMaxLen(rec);
		return n;
	}

	/**
	 * A driver's status: true for an invalid key (2x), an exception for an error.
	 */
	private boolean status(int st, int op) {
		if (st >= 30)
			CobolIOException.get(st, "", this, op);
		// Statuses below 20 are successes and return false.
		return st >= 20;
	}
}
