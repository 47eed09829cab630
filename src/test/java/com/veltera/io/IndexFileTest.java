/*
 * Drives the sequential, line-sequential and relative file classes through open, write, read,
 * rewrite and delete. Every record goes through the one 6-byte REC item bound to each file: writes
 * copy REC out and reads fill it back, so a short value returns padded with spaces. It also checks
 * that a driver named in a veltera.file.* system property is used, and that an unknown driver
 * class fails on open.
 */
package com.veltera.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veltera.rts.VelteraRuntimeException;
import com.veltera.types.PicX;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IndexFileTest {
	@TempDir
	Path dir;
	private final PicX rec = new PicX(new byte[6], 0, 6, null, null, "REC", false, false);

	/** Writes ONE and THREE!, reads them back in order, and returns the file's size. */
	private long roundTrip(IndexFile f, Path p) throws Exception {
		f.open(BaseFile.OUTPUT, 0);
		rec.set("ONE");
		// The second argument is the length written, 3 for ONE and 6 for THREE!, which only the
		// variable and line formats keep.
		f.write(false, 3);
		rec.set("THREE!");
		f.write(false, 6);
		f.close(0);
		f.open(BaseFile.INPUT, 0);
		f.readNext(0, null);
		assertEquals("ONE   ", rec.toString());
		f.readNext(0, null);
		assertEquals("THREE!", rec.toString());
		// AtEndException after two records shows that nothing else was written; the file must be
		// closed before it is reopened for input.
		assertThrows(AtEndException.class, () -> f.readNext(0, null));
		f.close(0);
		return Files.size(p);
	}

	@Test
	void sequentialFilesWriteAndReadBackInOrder() throws Exception {
		Path fixed = dir.resolve("fixed.dat"), var = dir.resolve("var.dat"), line = dir.resolve("line.txt");
		// Fixed records take 6 bytes each whatever length was passed: 2 × 6 = 12.
		assertEquals(12, roundTrip(new SequentialDFile(fixed.toString(), 6, rec, 6, false, 0), fixed));
		// The variable format stores 4 extra bytes per record plus its written length: 4 + 3 for
		// ONE and 4 + 6 for THREE!.
		assertEquals(4 + 3 + 4 + 6, roundTrip(new SequentialDFile(var.toString(), 1, rec, 6, false, 0, (Class) null), var));
		roundTrip(new LineSequentialDFile(line.toString(), 6, rec, 1, false, 0), line);
		// Each line holds the written bytes followed by \n.
		assertEquals("ONE\nTHREE!\n", Files.readString(line));
	}

	@Test
	void relativeRecordsAreReadRewrittenAndDeletedByNumber() throws Exception {
		RelativeDFile f = new RelativeDFile(dir.resolve("rel.dat").toString(), 6, rec, 6, false, 0);
		f.open(BaseFile.OUTPUT, 0);
		for (String s : new String[] {"R1", "R2", "R3"}) {
			rec.set(s);
			f.write(false, 6);
		}
		f.close(0);
		f.open(BaseFile.IO, 0);
		// read returns false when the record is found and true when it is not, as the later read
		// of deleted record 1 shows.
		assertFalse(f.read(2, 0, null));
		assertEquals("R2    ", rec.toString());
		rec.set("NEW2");
		assertFalse(f.rewrite(2, 6));
		assertFalse(f.delete(1));
		assertTrue(f.read(1, 0, null));
		// Deleting a record number that was never written also returns true.
		assertTrue(f.delete(9));
		f.close(0);
		f.open(BaseFile.INPUT, 0);
		// Sequential reading skips deleted record 1 and starts at the rewritten record 2.
		f.readNext(0, null);
		assertEquals("NEW2  ", rec.toString());
		f.readNext(0, null);
		assertEquals("R3    ", rec.toString());
		assertThrows(AtEndException.class, () -> f.readNext(0, null));
		// In INPUT mode, delete throws with status 49 instead of returning a flag.
		assertEquals(49, assertThrows(CobolIOException.class, () -> f.delete(2)).getStatus());
		f.close(0);
	}

	@Test
	void configuredDriverIsUsedAndAnUnknownOneIsAnError() throws Exception {
		Path p = dir.resolve("MY-FILE");
		// The key uses the file name lowercased, with - turned into _; MY-FILE gets the variable
		// driver, so its size matches the variable layout above, while bad-file maps to a class
		// that does not exist.
		System.setProperty("veltera.file.sequential.my_file", "com.veltera.io.VariableSequentialDriver");
		System.setProperty("veltera.file.relative.bad_file", "no.such.Driver");
		try {
			assertEquals(4 + 3 + 4 + 6, roundTrip(new SequentialDFile(p.toString(), 6, rec, 6, false, 0), p));
			RelativeDFile bad = new RelativeDFile(dir.resolve("bad-file").toString(), 6, rec, 6, false, 0);
			// The unknown driver is reported when the file is opened, not when it is built.
			assertThrows(VelteraRuntimeException.class, () -> bad.open(BaseFile.OUTPUT, 0));
		} finally {
			// Cleared even on failure, so that later tests get the default drivers.
			System.clearProperty("veltera.file.sequential.my_file");
			System.clearProperty("veltera.file.relative.bad_file");
		}
	}
}
