/*
 * Tests three string helpers of Utilities: comparison by characters, filtering bytes to printable
 * ASCII, and removing Vietnamese diacritics.
 */
package com.ts24.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilitiesTest {
	@Test
	public void compareStringArrayComparesCharacters() {
		assertTrue(Utilities.compareStringArray("Hà Nội", "Hà Nội"));
		// Accented and plain letters differ, so the comparison works on characters with no
		// folding.
		assertFalse(Utilities.compareStringArray("Hà Nội", "Ha Noi"));
	}

	@Test
	public void readByteToStringKeepsPrintableAscii() {
		// Traced byte by byte: newline, 0, 0xC3 and 0x1F are dropped, and the space and the ASCII
		// letters, digits and colon are kept, which gives "MST: 0101".
		assertEquals("MST: 0101", Utilities.readByteToString(new byte[] { 'M', 'S', 'T', ':', '\n', ' ', 0, '0', (byte) 0xC3, '1', '0', 0x1F, '1' }));
	}

	@Test
	public void formatNoneUnicodeDropsVietnameseMarks() {
		assertEquals("CONG TY CO PHAN (TEST) Ha Noi duong",
				Utilities.formatNoneUnicode("C\u00d4NG TY C\u1ed4 PH\u1ea6N (TEST) H\u00e0 N\u1ed9i \u0111\u01b0\u1eddng"));
		// đ and Đ become d and D, marked vowels lose every mark (ậ to a, ỵ to y), and punctuation
		// such as | stays.
		assertEquals("a|y Dd", Utilities.formatNoneUnicode("\u1ead|\u1ef5 \u0110\u0111"));
	}
}
