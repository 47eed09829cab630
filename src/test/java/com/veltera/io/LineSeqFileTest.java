/*
 * Writes and reads LineSeqFile records through PicX and PicN items in a temporary folder. It
 * covers trailing-space stripping and a minimum record size set through system properties, an
 * advancing write, missing and optional files with their status codes, and names resolved against
 * the runtime's working directory. The properties take effect on a later open, so clear() removes
 * them after each test to keep later tests on the defaults.
 */
package com.veltera.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veltera.types.PicN;
import com.veltera.types.PicX;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LineSeqFileTest {
	/**
	 * Plain writes end lines with the platform separator, while the advancing write ends with \n,
	 * as the expected texts show.
	 */
	private static final String EOL = System.lineSeparator();
	@TempDir
	Path dir;

	@AfterEach
	void clear() {
		System.clearProperty("veltera.file.strip_trailing_spaces");
		System.clearProperty("veltera.file.min_rec_size");
	}

	@Test
	void writesLinesAndReadsThemBackUpToTheEnd() throws Exception {
		PicX rec = new PicX(new byte[8], 0, 8, null, null, "REC", false, false);
		Path p = dir.resolve("lines.txt");
		LineSeqFile f = new LineSeqFile(p.toString(), 8, rec, 1, false);
		f.open(BaseFile.OUTPUT, 0);
		rec.set("AB");
		// Without stripping, the whole 8-byte record is written, trailing spaces included.
		f.write(false, 8);
		f.close(0);
		assertEquals("AB      " + EOL, Files.readString(p));

		System.setProperty("veltera.file.strip_trailing_spaces", "true");
		System.setProperty("veltera.file.min_rec_size", "3");
		// The extend write is stripped to AB and then padded back to the minimum of 3, giving "AB
		// ".
		f.open(BaseFile.EXTEND, 0);
		f.write(false, 8);
		rec.set("HELLO");
		// The advancing write ends HELLO with \n instead of the platform separator.
		f.writeAdvancing(DeviceFile.AFTER, 5, false, 8, 0);
		f.close(0);
		assertEquals("AB      " + EOL + "AB " + EOL + "HELLO\n", Files.readString(p));

		PicX into = new PicX(new byte[8], 0, 8, null, null, "INTO", false, false);
		f.open(BaseFile.INPUT, 0);
		// readNext returns the character count of the line and pads the record to its 8 bytes;
		// when an into item is given, it receives the line too.
		assertEquals(8, f.readNext(false, null));
		assertEquals(3, f.readNext(false, into));
		assertEquals("AB      ", rec.toString());
		assertEquals("AB      ", into.toString());
		assertEquals(5, f.readNext(false, null));
		assertEquals("HELLO   ", rec.toString());
		// Past the last line, readNext throws AtEndException with status 10.
		AtEndException end = assertThrows(AtEndException.class, () -> f.readNext(false, null));
		assertEquals(10, end.getStatus());
		f.close(0);
	}

	@Test
	void nationalRecordGoesThroughItsCharacters() throws Exception {
		// The 8-byte national item holds 4 characters, so NA goes to the file padded to 4.
		PicN rec = new PicN(new byte[8], 0, 8, null, null, "NREC", false, false);
		Path p = dir.resolve("national.txt");
		LineSeqFile f = new LineSeqFile(p.toString(), 8, rec, 1, false);
		f.open(BaseFile.OUTPUT, 0);
		rec.set("NA");
		f.write(false, 8);
		f.close(0);
		assertEquals("NA  " + EOL, Files.readString(p));
		// XXXX fills the record first, so the spaces after NA can only come from the read's
		// padding.
		rec.set("XXXX");
		f.open(BaseFile.INPUT, 0);
		assertEquals(4, f.readNext(false, null));
		assertEquals("NA  ", rec.basicToString());
		f.close(0);
	}

	@Test
	void missingFileIsAnErrorUnlessOptional() {
		PicX rec = new PicX(new byte[4], 0, 4, null, null, "REC", false, false);
		String name = dir.resolve("none.txt").toString();
		LineSeqFile f = new LineSeqFile(name, 4, rec, 1, false);
		// Opening a missing non-optional file for input throws with status 35.
		assertEquals(35, assertThrows(CobolIOException.class, () -> f.open(BaseFile.INPUT, 0)).getStatus());
		LineSeqFile opt = new LineSeqFile(name, 4, rec, 1, true);
		// An optional missing file opens and reads as empty; opening it again while it is open
		// gives 41, writing in input mode 48, and a second close 42.
		opt.open(BaseFile.INPUT, 0);
		assertThrows(AtEndException.class, () -> opt.readNext(false, null));
		assertEquals(41, assertThrows(CobolIOException.class, () -> opt.open(BaseFile.INPUT, 0)).getStatus());
		assertEquals(48, assertThrows(CobolIOException.class, () -> opt.write(false, 4)).getStatus());
		opt.close(0);
		assertEquals(42, assertThrows(CobolIOException.class, () -> opt.close(0)).getStatus());
	}

	@Test
	void relativeNameIsTakenFromTheWorkingDirectory() {
		String orig = com.veltera.rts.File.getcwd();
		PicX rec = new PicX(new byte[4], 0, 4, null, null, "REC", false, false);
		com.veltera.rts.File.chdir(dir.toString());
		try {
			// The trailing spaces are trimmed and the name is resolved against the folder set by
			// chdir; the finally block restores the old folder for other tests.
			LineSeqFile f = new LineSeqFile("rel.txt  ", 4, rec, 1, false);
			f.open(BaseFile.OUTPUT, 0);
			f.close(0);
		} finally {
			com.veltera.rts.File.chdir(orig);
		}
		assertTrue(Files.exists(dir.resolve("rel.txt")));
	}
}
