/*
 * Walks DBQuery through its status values, update count, result reading, and error reporting for a
 * bad statement and for a bad connection name.
 */
package trx.util.db;

import static org.junit.Assert.*;

import org.junit.Test;

public class DBQueryTest {

	@Test
	public void runsStatementsAndReportsErrors() {
		DBQuery q = new DBQuery();
		assertEquals(DBQuery.INCOMPLETE, q.getStatus());
		q.execute("DELETE FROM sql_parameter_types WHERE parameter_type_code LIKE 'Q%'");
		// execute returns false for a statement without a result set; escape lets the embedded
		// quote sit inside the literal, and the later read expects O'Brien back unchanged.
		assertFalse(q.execute("INSERT INTO sql_parameter_types (parameter_type_code, display_name, max_value) VALUES ('Q1', '"
				+ DBQuery.escape("O'Brien") + "', 7)"));
		assertEquals(1, q.getUpdateCount());
		assertEquals(DBQuery.OK, q.getStatus());
		q.close();

		// The two-argument constructor runs the query at once, so next works before execute is
		// called; execute then reruns it and starts a fresh result.
		q = new DBQuery("SELECT display_name, max_value FROM sql_parameter_types WHERE parameter_type_code = 'Q1'", "default");
		assertEquals(DBQuery.OK, q.getStatus());
		assertTrue(q.next());
		assertTrue(q.execute());
		assertTrue(q.next());
		assertEquals("O'Brien", q.getString(1));
		assertEquals(7, q.getInt("max_value"));
		assertFalse(q.next());

		assertFalse(q.execute("SELECT nosuch FROM dual"));
		assertEquals(DBQuery.ERROR, q.getStatus());
		assertTrue(q.getMessage().indexOf("NOSUCH") >= 0);
		q.close();

		// A lone argument that is not a usable connection name leaves the query in ERROR, with the
		// name in its message.
		q = new DBQuery("nosuch");
		assertEquals(DBQuery.ERROR, q.getStatus());
		assertTrue(q.getMessage().indexOf("nosuch") >= 0);
	}
}
