/*
 * Drives DataAccessUtil's static DTO operations against SQL_PARAMETER_TYPES through the
 * Sql_Parameter_Types DTO. It covers insert, read by key, query, update with and without a check
 * against a stale copy, count, delete, max and next values, and comparing two query results. Each
 * test starts from an empty table.
 */
package trx.util.db;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;

public class DataAccessUtilTest {

	@Before
	public void clean() throws Exception {
		Connection conn = DBConnectionFactory.getConnection();
		conn.createStatement().execute("DELETE FROM SQL_PARAMETER_TYPES");
		conn.close();
	}

	/**
	 * Builds a DTO with the given key and name and a max_value of 10; passing a null name gives a
	 * key-only probe for getObject and deleteObject.
	 */
	private static Sql_Parameter_Types type(String code, String name) {
		Sql_Parameter_Types t = new Sql_Parameter_Types();
		t.parameter_type_code = code;
		t.display_name = name;
		t.max_value = new Integer(10);
		return t;
	}

	@Test
	public void readsAndWritesDtoRows() throws Exception {
		assertEquals(1, DataAccessUtil.insertObject(type("AGE", "Age"), "tester", "default"));
		assertEquals(1, DataAccessUtil.insertObject(type("ZIP", "Zip"), "tester", "default"));
		// With no code but a sequence name set, insertObject is expected to fill the key from
		// FORM_SEQ; the later check that the code is all digits relies on this.
		Sql_Parameter_Types seq = type(null, "From a sequence");
		seq.sequence = "FORM_SEQ";
		assertEquals(1, DataAccessUtil.insertObject(seq, "tester", "default"));

		Sql_Parameter_Types age = (Sql_Parameter_Types) DataAccessUtil.getObject(type("AGE", null), "tester", "default");
		assertEquals("Age", age.display_name);
		assertEquals(new Integer(10), age.max_value);
		assertNull(DataAccessUtil.getObject(type("NONE", null), "tester", "default"));

		// The where clause has one placeholder, bound from the list; only the sequence-keyed row
		// has a name starting with From.
		ArrayList rows = DataAccessUtil.getObjects(new Sql_Parameter_Types(), null, "display_name like ?",
				listOf("From%"), "tester", "default");
		assertEquals(1, rows.size());
		assertTrue(((Sql_Parameter_Types) rows.get(0)).parameter_type_code.matches("\\d+"));

		age.description = "in years";
		// Passing false writes the DTO's fields without a check. The next form passes the old copy
		// and true, and repeating it with that now-stale copy must raise DirtyWriteException.
		assertEquals(1, DataAccessUtil.updateObject(age, false, "tester", "default"));
		Sql_Parameter_Types changed = type("AGE", "Age in years");
		changed.description = "in years";
		assertEquals(1, DataAccessUtil.updateObject(age, changed, true, "tester", "default"));
		try {
			DataAccessUtil.updateObject(age, changed, true, "tester", "default");
			fail("a stale copy is not written");
		} catch (DirtyWriteException e) {
		}
		assertEquals("Age in years", ((Sql_Parameter_Types) DataAccessUtil.getObject(type("AGE", null), "tester", "default")).display_name);

		// All three inserted rows have max_value 10; after ZIP is deleted two remain, and
		// deleteObjects removes both.
		assertEquals(3, DataAccessUtil.getCount("SQL_PARAMETER_TYPES", "max_value = 10", "tester", "default"));
		assertEquals(1, DataAccessUtil.deleteObject(type("ZIP", null), "tester", "default"));
		ArrayList all = DataAccessUtil.getObjects(new Sql_Parameter_Types(), null, "1 = 1", new ArrayList(), "tester", "default");
		assertEquals(2, all.size());
		DataAccessUtil.deleteObjects(all, 1, "tester", "default");
		assertEquals(0, DataAccessUtil.getCount("SQL_PARAMETER_TYPES", "1 = 1", "tester", "default"));
	}

	@Test
	public void valuesAndComparisons() throws Exception {
		DataAccessUtil.insertObject(type("A", "x"), "tester", "default");
		Sql_Parameter_Types b = type("B", "x");
		b.max_value = new Integer(42);
		DataAccessUtil.insertObject(b, "tester", "default");
		// With an empty where clause the max of 10 and 42 is 42, and getNextValue adds one to give
		// 43.
		assertEquals(42, DataAccessUtil.getMaxValue("max_value", "SQL_PARAMETER_TYPES", "", "default"));
		assertEquals(43, DataAccessUtil.getNextValue("max_value", "SQL_PARAMETER_TYPES", "", "default"));
		// The two-argument getNextValue reads a named sequence, so two calls in a row must differ
		// by one.
		int next = DataAccessUtil.getNextValue("FORM_SEQ", "default");
		assertEquals(next + 1, DataAccessUtil.getNextValue("FORM_SEQ", "default"));

		String same = "SELECT parameter_type_code, max_value FROM sql_parameter_types ORDER BY 1";
		// Each compareResultSets call takes its own connection from the factory; the second query
		// keeps only row B, so the two sets differ.
		assertTrue(DataAccessUtil.compareResultSets(same, same, DBConnectionFactory.getConnection()));
		assertFalse(DataAccessUtil.compareResultSets(same, "SELECT parameter_type_code, max_value FROM sql_parameter_types "
				+ "WHERE max_value = 42", DBConnectionFactory.getConnection()));
		// numbers are compared whole, not by their integer part
		assertFalse(DataAccessUtil.compareResultSets("SELECT 1.2 n FROM dual", "SELECT 1.7 n FROM dual",
				DBConnectionFactory.getConnection()));
	}

	/**
	 * Wraps one value in a raw ArrayList, the form getObjects takes for its bind values.
	 */
	private static ArrayList listOf(Object o) {
		ArrayList l = new ArrayList();
		l.add(o);
		return l;
	}
}
