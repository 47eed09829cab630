/*
 * Opens one relative file through two handles to check record locks. A record that a reads with
 * lock argument 1 is refused to b with status 51 for both read and rewrite, while other records
 * stay readable. The lock table that LockManagerHandler keeps per file name lists each held lock,
 * and unlock or close on a handle releases that handle's locks.
 */
package com.veltera.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veltera.types.PicX;

import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LockManagerHandlerTest {
	@TempDir
	java.nio.file.Path dir;

	@Test
	void recordLockedThroughOneHandleIsLockedForAnotherUntilReleased() {
		String name = dir.resolve("locks.dat").toString();
		PicX rec = new PicX(new byte[4], 0, 4, null, null, "REC", false, false);
		RelativeDFile a = new RelativeDFile(name, 4, rec, 4, false, 0);
		RelativeDFile b = new RelativeDFile(name, 4, rec, 4, false, 0);
		a.open(BaseFile.OUTPUT, 0);
		rec.set("R1");
		a.write(false, 4);
		rec.set("R2");
		a.write(false, 4);
		a.close(0);
		a.open(BaseFile.IO, 1);
		b.open(BaseFile.IO, 1);

		assertFalse(a.read(1, 1, null));
		assertEquals(51, assertThrows(CobolIOException.class, () -> b.read(1, 1, null)).getStatus());
		assertEquals(51, assertThrows(CobolIOException.class, () -> b.rewrite(1, 4)).getStatus());
		assertFalse(b.read(2, 1, null));
		assertEquals("R2  ", rec.toString());
		// an interrupted wait for the lock does not take it
		Thread.currentThread().interrupt();
		// With 3 the read waits for the lock; the pending interrupt makes it fail with 51 and
		// stays set, and Thread.interrupted checks and clears it.
		assertEquals(51, assertThrows(CobolIOException.class, () -> b.read(1, 3, null)).getStatus());
		assertTrue(Thread.interrupted());
		// Two locks are held, record 1 by a and record 2 by b, and their keys come back as record
		// numbers in that order.
		Vector info = LockManagerHandler.getInfo(name, 0);
		assertEquals(2, info.size());
		assertEquals("1", ((LockManagerHandler.Info) info.get(0)).key.toString());
		assertEquals("2", ((LockManagerHandler.Info) info.get(1)).key.toString());

		a.unlock();
		assertFalse(b.read(1, 1, null));
		b.close(0);
		// a's unlock and b's close leave no lock on the file.
		assertTrue(LockManagerHandler.getInfo(name, 0).isEmpty());
		assertFalse(a.read(1, 1, null));
		a.close(0);
	}
}
