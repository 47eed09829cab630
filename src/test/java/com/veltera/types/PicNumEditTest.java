/*
 * Edits numbers into byte arrays through PICTURE strings and compares the edited text. A second
 * item built over the same bytes parses that text back, so each value read back comes from the
 * stored characters alone.
 */
package com.veltera.types;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

/**
 * Editing a number through the PICTURE of a numeric-edited item, and reading it back.
 */
class PicNumEditTest {

	private static PicNumEdit item(byte[] mem, String pic, boolean pComma) {
		// V takes no storage, so it is dropped from the length: "9(3)B0V99" expands to "999B0V99",
		// which leaves 7 characters, matching "123 067".
		int len = PictureAnalyzer.expandParenthesis(pic).replace("V", "").length();
		return new PicNumEdit(mem, 0, len, null, null, "E", pic, pComma);
	}

	@Test
	void editsThroughPicture() {
		// Some rows show loss. With no sign position, -7 reads back as 7.00. ZZ9 keeps only the
		// low three digits of 12345. In 9(3)B0V99, B inserts a blank and 0 inserts a zero, and the
		// fraction is cut to two digits.
		String[][] cases = {
				// picture, value, edited text, value read back
				{ "ZZ,ZZ9.99", "1234.5", " 1,234.50", "1234.50" },
				{ "ZZ,ZZ9.99", "-7", "     7.00", "7.00" },
				{ "ZZZ.ZZ", "0", "      ", "0.00" },
				{ "ZZZ.ZZ", "0.05", "   .05", "0.05" },
				{ "$$$,$$9.99", "5", "     $5.00", "5.00" },
				{ "$$$,$$9.99", "12345.6", "$12,345.60", "12345.60" },
				{ "---9.99", "-12.3", " -12.30", "-12.30" },
				{ "+ZZ9", "-5", "-  5", "-5" },
				{ "+ZZ9", "5", "+  5", "5" },
				{ "ZZ9-", "-7", "  7-", "-7" },
				{ "ZZ9.99CR", "-5", "  5.00CR", "-5.00" },
				{ "ZZ9.99CR", "5", "  5.00  ", "5.00" },
				{ "ZZ9DB", "-5", "  5DB", "-5" },
				{ "***,**9.99", "12", "*****12.00", "12.00" },
				{ "***.**", "0", "***.**", "0.00" },
				{ "99/99/99", "123456", "12/34/56", "123456" },
				{ "9(3)B0V99", "123.678", "123 067", "123.67" },
				{ "ZZ9", "12345", "345", "345" },
		};
		for (String[] c : cases) {
			// Each case gets fresh zeroed memory, so bytes from an earlier, longer edit cannot
			// leak into this read-back.
			byte[] mem = new byte[12];
			PicNumEdit e = item(mem, c[0], false);
			e.set(new BigDecimal(c[1]));
			assertEquals(c[2], e.toString(), c[0] + " " + c[1]);
			assertEquals(new BigDecimal(c[3]), item(mem, c[0], false).num().bigDecimalValue(), c[0]);
		}
	}

	@Test
	void decimalCommaAndBlankWhenZero() {
		byte[] mem = new byte[10];
		// With the decimal-comma flag, '.' groups thousands and ',' marks the decimal point.
		PicNumEdit e = item(mem, "Z.ZZ9,99", true);
		e.set(new BigDecimal("1234.5"));
		assertEquals("1.234,50", e.toString());
		assertEquals(new BigDecimal("1234.50"), item(mem, "Z.ZZ9,99", true).num().bigDecimalValue());

		// The true argument before '$' gives blank-when-zero, as the all-space result for 0 shows.
		PicNumEdit b = new PicNumEdit(mem, 0, 6, null, null, "B", "ZZ9.99", false, true, '$');
		b.set(0);
		assertEquals("      ", b.toString());
		PicNumEdit eur = new PicNumEdit(mem, 0, 4, null, null, "C", "\u00a3\u00a3\u00a39", false, false, '\u00a3');
		eur.set(42);
		// The last argument makes £ the currency sign, so "£££9" floats it and 42 edits to " £42".
		// ISO-8859-1 is used because £ is one byte there, so the four bytes match length 4.
		assertEquals(" \u00a342", new String(eur.getBytes(), java.nio.charset.StandardCharsets.ISO_8859_1));
	}
}
