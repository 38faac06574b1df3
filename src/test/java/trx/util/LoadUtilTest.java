/*
 * Uses a shared table and sequence to check LoadUtil's SQL helpers. The rows for event E1 are
 * deleted and inserted again first, so the counts and pairings are the same on every run.
 */
package trx.util;

import static org.junit.Assert.*;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;

import org.junit.Test;

import trx.util.db.DBConnectionFactory;

public class LoadUtilTest {

	@Test
	public void sqlHelpers() throws Exception {
		Connection con = DBConnectionFactory.getConnection();
		con.createStatement().execute("DELETE FROM cells WHERE program_event_id = 'E1'");
		con.createStatement().execute("INSERT INTO cells VALUES ('E1', 1, 'A')");
		con.createStatement().execute("INSERT INTO cells VALUES ('E1', 1, 'B')");
		con.createStatement().execute("INSERT INTO cells VALUES ('E1', 2, 'X')");

		assertEquals("3", LoadUtil.execSQL(con, "SELECT COUNT(*) FROM cells WHERE program_event_id = 'E1'"));
		StringWriter page = new StringWriter();
		// existSQL returns the query's value as an int; a bad query gives 0 and writes the
		// exception text to the supplied page writer.
		assertEquals(2, LoadUtil.existSQL(new PrintWriter(page), con, "SELECT MAX(cell_no) FROM cells WHERE program_event_id = 'E1'"));
		assertEquals(0, LoadUtil.existSQL(new PrintWriter(page), con, "SELECT nosuch FROM cells"));
		assertTrue(page.toString().indexOf("SQL exception caught in existSQL") >= 0);
		int seq = LoadUtil.getSeqNextval(con, "spreadsheet_seq");
		assertEquals(seq + 1, LoadUtil.getSeqNextval(con, "spreadsheet_seq"));
		// Dates are month/day/year with the later date first, and the month between them has 31
		// days.
		assertEquals(31, LoadUtil.daysBetween(con, "02/01/2026", "01/01/2026"));
		// Each cell 1 value is paired with each cell 2 value and joined by a tilde, so A and B
		// with X give two signatures.
		assertEquals("[A~X, B~X]", LoadUtil.getCellSig(con, "E1", null).toString());
		con.close();
	}
}
