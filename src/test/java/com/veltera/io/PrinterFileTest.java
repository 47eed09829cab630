/*
 * Writes a PrinterFile with plain, AFTER-advancing and BEFORE PAGE writes, extends it, and
 * compares the exact bytes, including the carriage returns, line feeds and form feeds the writes
 * produce. Reading returns the file one record-sized piece at a time, so joining the returned
 * lengths rebuilds the same text.
 */
package com.veltera.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.veltera.types.PicN;
import com.veltera.types.PicX;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PrinterFileTest {
	@TempDir
	Path dir;

	@Test
	void writesLinesWithAdvancingAndPageEjectThenReadsBack() throws Exception {
		PicX rec = new PicX(new byte[6], 0, 6, null, null, "LINE", false, false);
		Path p = dir.resolve("print.txt");
		PrinterFile f = new PrinterFile(p.toString(), 6, rec, 1, false);
		// Cleared in finally, so that the property does not reach other tests.
		System.setProperty("veltera.file.page_eject_on_close", "true");
		try {
			f.open(BaseFile.OUTPUT, 0);
			rec.set("TITLE");
			f.write(false, 6);
			rec.set("A");
			f.writeAdvancing(DeviceFile.AFTER, 2, false, 6, 0);
			rec.set("B");
			f.writeAdvancing(DeviceFile.BEFORE, DeviceFile.PAGE, false, 6, 2);
			f.write(false, 6, 1);
			f.close(0);
			f.open(BaseFile.EXTEND, 0);
			rec.set("END");
			f.write(false, 6);
			f.close(1);
		} finally {
			System.clearProperty("veltera.file.page_eject_on_close");
		}
		// The expected file text is also the target for the joined reads below.
		String all = "TITLE\r\n\nAB     \fB\fEND\r";
		assertEquals(all, Files.readString(p));

		f.open(BaseFile.INPUT, 0);
		StringBuilder back = new StringBuilder();
		// A read fills all 6 bytes of LINE, so the first piece is TITLE plus its carriage return.
		assertEquals(6, f.readNext(false, null));
		assertEquals("TITLE\r", rec.toString());
		back.append(rec.toString());
		int n;
		while (true) {
			try {
				n = f.readNext(false, null);
			} catch (AtEndException e) {
				break;
			}
			// Only the first n characters are appended, since the rest of rec is space padding.
			back.append(rec.toString(), 0, n);
		}
		assertEquals(all, back.toString());
		assertEquals("END\r  ", rec.toString(), "the short last record is padded with spaces");
		f.close(0);
	}

	@Test
	void nationalRecordIsReadAsCharactersPaddedWithSpaces() throws Exception {
		// The 8-byte national item holds 4 characters; readNext returns the character count, 4 and
		// then 2, and pads EF with spaces.
		PicN rec = new PicN(new byte[8], 0, 8, null, null, "NLINE", false, false);
		PrinterFile f = new PrinterFile(dir.resolve("nprint.txt").toString(), 8, rec, 1, false);
		f.open(BaseFile.OUTPUT, 0);
		rec.set("ABCD");
		f.write(false, 8, 1);
		rec.set("EF");
		f.write(false, 8, 1);
		f.close(0);
		f.open(BaseFile.INPUT, 0);
		assertEquals(4, f.readNext(false, null));
		assertEquals("ABCD", rec.basicToString());
		assertEquals(2, f.readNext(false, null));
		assertEquals("EF  ", rec.basicToString());
		assertThrows(AtEndException.class, () -> f.readNext(false, null));
		f.close(0);
	}
}
