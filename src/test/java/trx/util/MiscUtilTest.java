/*
 * Covers MiscUtil's helpers: number and currency formats with defaults for bad input, date checks,
 * parsing and formatting, serialization to files and in memory, phrases built from a word file,
 * and clean-up of text and names. One part parses timestamps from two threads at once to check
 * that each call gets its own result.
 */
package trx.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MiscUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void numberFormats() {
		assertEquals("$1,234.50", MiscUtil.formatValue(1234.5, 2, MiscUtil.DOLLAR_FORMAT));
		// Negative dollar amounts are shown in parentheses instead of with a minus sign.
		assertEquals("($12.00)", MiscUtil.formatValue(-12, 2, MiscUtil.DOLLAR_FORMAT));
		assertEquals("12.35%", MiscUtil.formatValue(12.345, 2, MiscUtil.PERCENT_FORMAT));
		assertEquals("1,234,567", MiscUtil.addCommas(1234567));
		assertEquals(3.5, MiscUtil.stringToDouble("$3.50"), 0);
		assertEquals(-42, MiscUtil.stringToInt("-42"));
		// A non-numeric string gives the supplied default, 7, instead of an error.
		assertEquals(7, MiscUtil.nullProtectInt("x", 7));
		assertEquals(12L, MiscUtil.nullProtectLong("12", 0));
		assertEquals("none", MiscUtil.nullProtect(null, "none"));
		assertEquals("", MiscUtil.nullProtect((String) null));
	}

	@Test
	public void datesAndMonths() throws Exception {
		// Arguments are month, day and year; February 29 is valid only in a leap year.
		assertTrue(MiscUtil.isValidDate(2, 29, 2024));
		assertFalse(MiscUtil.isValidDate(2, 29, 2026));
		GregorianCalendar march = MiscUtil.getGregorianCalendarFromMMYYYYString("03/2026");
		assertEquals(Calendar.MARCH, march.get(Calendar.MONTH));
		try {
			// A two-digit year is rejected, so the text must be MM/YYYY with all four year digits.
			MiscUtil.getGregorianCalendarFromMMYYYYString("3/26");
			fail("the year needs its century");
		} catch (Exception e) {
		}
		// January of one year to March of the next is 12 months plus 2, so 14.
		assertEquals(14, MiscUtil.calcMonthsElapsed(new GregorianCalendar(2025, 0, 1), march));
		GregorianCalendar noon = new GregorianCalendar(2026, 11, 10, 12, 3, 5);
		noon.set(Calendar.MILLISECOND, 7);
		// Milliseconds print as two digits, 7 as "07" and 42 as "42", and two spaces come before
		// AM or PM.
		assertEquals("12-10-2026 12:03:05:07  PM", MiscUtil.getDateTimeString(noon));
		noon.set(Calendar.MILLISECOND, 42);
		assertEquals("12-10-2026 12:03:05:42  PM", MiscUtil.getDateTimeString(noon));
		// The month argument is zero-based, so 11 is December.
		assertEquals(java.sql.Timestamp.valueOf("2026-12-10 08:30:00.0"), MiscUtil.getTimestamp(2026, 11, 10, 8, 30, 0));

		// two threads parsing at once each get their own date
		final Throwable[] failure = new Throwable[1];
		// This thread parses a different date and time in a loop while the main thread does the
		// same, so any state shared between calls would show up as a wrong timestamp on one side.
		Thread other = new Thread() {
			public void run() {
				try {
					for (int i = 0; i < 2000; i++) {
						assertEquals(java.sql.Timestamp.valueOf("2025-01-02 03:04:00.0"),
								MiscUtil.getTimestampFromDateAndTimeString("1/02/25", "3:04 AM", null, null));
					}
				} catch (Throwable e) {
					// A failed assertion in this thread would not fail the test by itself, so it
					// is stored and checked after join.
					failure[0] = e;
				}
			}
		};
		other.start();
		for (int i = 0; i < 2000; i++) {
			// The date is month/day/two-digit year and the time uses the 12-hour clock, so 10:59
			// PM is 22:59.
			assertEquals(java.sql.Timestamp.valueOf("2026-11-30 22:59:00.0"),
					MiscUtil.getTimestampFromDateAndTimeString("11/30/26", "10:59 PM", null, null));
		}
		other.join();
		assertNull(failure[0]);
	}

	@Test
	public void objectsAndFiles() throws Exception {
		ArrayList list = new ArrayList();
		list.add("one");
		String file = new File(tmp.getRoot(), "list.ser").getPath();
		MiscUtil.saveObject(list, file);
		assertEquals(list, MiscUtil.loadObject(file));
		Object copy = MiscUtil.copyObjectInMemory(list);
		assertEquals(list, copy);
		// copyObjectInMemory returns an equal but separate object.
		assertNotSame(list, copy);
		MiscUtil.deleteFile(file);
		assertFalse(new File(file).exists());

		File words = tmp.newFile("words.txt");
		FileWriter w = new FileWriter(words);
		w.write("red\nblue\n");
		w.close();
		// The file holds one word per line, and the test expects 100 phrases, each two of those
		// words joined by a hyphen.
		Vector phrases = MiscUtil.makePhrases(words.getPath(), 500);
		assertEquals(100, phrases.size());
		assertTrue(((String) phrases.get(0)).matches("(red|blue)-(red|blue)"));
	}

	@Test
	public void textCleanUpAndNames() {
		assertEquals("bold", MiscUtil.stripHTMLTags("<b>bold</b>"));
		assertEquals("abc123", MiscUtil.stripNonAlphaNumeric("a-b c!1 2_3"));
		assertEquals("", MiscUtil.ensureSize(null, 5));
		assertEquals("O''Brien", MiscUtil.prepareSQLInputString("O'Brien"));
		assertEquals("ReportQ3.txt", MiscUtil.formatFileName("Report/Q3 .txt"));
		assertEquals("surveyVersionNo", MiscUtil.formatColumnName("survey_version_no"));
		assertEquals("Sql_Parameter_Types", MiscUtil.formatTableName("SQL_PARAMETER_TYPES"));
		// The result keeps the boundary strings themselves.
		assertEquals("[b]", MiscUtil.getStringBetween("a [b] c", "[", "]"));
		// the end boundary only before the start
		assertEquals("", MiscUtil.getStringBetween("x] [y", "[", "]"));
	}
}
