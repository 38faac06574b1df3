/*
 * Compares survey tables between two connections, and row sets within one connection, checking
 * counts and the text and HTML reports. setUp clears rows with ids under 100 in four tables on
 * both sides. It then loads a small fixed set so that each kind of difference appears: a row on
 * one side only, a row differing in one column, and a row differing only in an excluded column.
 */
package trx.util.db;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TableComparisonUtilTest {

	private Connection source;
	private Connection destination;

	/**
	 * Runs each statement in order; the first failure stops the rest and propagates its exception.
	 */
	private static void exec(Connection conn, String[] sql) throws Exception {
		for (int i = 0; i < sql.length; i++) {
			conn.createStatement().execute(sql[i]);
		}
	}

	@Before
	public void setUp() throws Exception {
		source = DBConnectionFactory.getConnection();
		destination = DBConnectionFactory.getConnection("registration_pool");
		// The same cleanup runs on both sides, so each side holds only the rows inserted below.
		String[] clean = {"DELETE FROM surveys WHERE survey_id < 100", "DELETE FROM survey_content WHERE survey_id < 100",
				"DELETE FROM question_parameters WHERE question_id < 100", "DELETE FROM surveys_history WHERE survey_id < 100"};
		exec(source, clean);
		exec(destination, clean);
		// Source has surveys 1, 2 and 3, two parameter rows for question 11, and a content row
		// with order 1. Destination has 1, 3 renamed X, and 4, one parameter row, and order 2.
		// Survey 1 differs only in xml_text.
		exec(source, new String[] {"INSERT INTO surveys (survey_id, survey_name, xml_text) VALUES (1, 'A', 'x')",
				"INSERT INTO surveys (survey_id, survey_name) VALUES (2, 'B')",
				"INSERT INTO surveys (survey_id, survey_name) VALUES (3, 'C')",
				"INSERT INTO question_parameters VALUES (11, 1)", "INSERT INTO question_parameters VALUES (11, 2)",
				"INSERT INTO survey_content VALUES (1, 1, 11, 1, SYSDATE)"});
		exec(destination, new String[] {"INSERT INTO surveys (survey_id, survey_name, xml_text) VALUES (1, 'A', 'y')",
				"INSERT INTO surveys (survey_id, survey_name) VALUES (3, 'X')",
				"INSERT INTO surveys (survey_id, survey_name) VALUES (4, 'D')",
				"INSERT INTO question_parameters VALUES (11, 1)",
				"INSERT INTO survey_content VALUES (1, 1, 11, 2, SYSDATE)"});
	}

	@After
	public void tearDown() throws Exception {
		source.close();
		destination.close();
	}

	@Test
	public void comparesATableWithItsCopyThroughADatabaseLink() throws Exception {
		// Excluding XML_TEXT makes survey 1 identical, so the matching count is 1: survey 2 is
		// only on source, 4 only on destination, and 3 is out of sync.
		ArrayList excluded = new ArrayList();
		excluded.add("XML_TEXT");
		TableComparisonResults tcr = TableComparisonUtil.compareTables("SURVEYS", excluded, "surveys.survey_id < 100",
				"TRX", "SITEDATA", source, destination);
		assertEquals(1, tcr.getIndenticalRowCount());
		String print = tcr.print();
		String nl = System.getProperty("line.separator");
		// The text report writes each key as name, colon, value, comma and space; a differing
		// column follows as a tab, its name and both values.
		assertTrue(print, print.indexOf("Only on Source Rows: survey_id: 2, " + nl) > 0);
		assertTrue(print, print.indexOf("Only on Destination Rows: survey_id: 4, " + nl) > 0);
		assertTrue(print, print.indexOf("Out of Sync: survey_id: 3, \tsurvey_name: C, X" + nl) > 0);
		String html = tcr.getHTML();
		assertTrue(html, html.indexOf("<b>SURVEYS</b> (1 Matching Rows)") >= 0);
		assertTrue(html, html.indexOf("survey_name<BR>&nbsp;&nbsp;&nbsp;&nbsp; Source: C<br>") > 0);
		// Renaming to a value with an ampersand checks that the HTML report escapes it as &amp;.
		exec(destination, new String[] {"UPDATE surveys SET survey_name = 'R&D' WHERE survey_id = 3"});
		html = TableComparisonUtil.compareTables("SURVEYS", excluded, "surveys.survey_id < 100", "TRX", "SITEDATA", source, destination).getHTML();
		assertTrue(html, html.indexOf("Destination: R&amp;D<br>") > 0);
	}

	@Test
	public void comparesASurveyTableByTable() throws Exception {
		// compareSurvey returns one result per table in a fixed order: eleven in all, with
		// SURVEY_CONTENT at index 2 and QUESTION_PARAMETERS at index 4.
		ArrayList results = TableComparisonUtil.compareSurvey("1", "1", "TRX", "SITEDATA", source, destination);
		assertEquals(11, results.size());
		TableComparisonResults content = (TableComparisonResults) results.get(2);
		assertEquals("SURVEY_CONTENT", content.getTableName());
		// Only question_order differs in the content row, so it is the single field named in the
		// first difference.
		assertEquals("[question_order]", ((RowDiff) content.getDifferences().get(0)).getDifferenceFieldNames().toString());
		// every column of QUESTION_PARAMETERS is in its key
		TableComparisonResults params = (TableComparisonResults) results.get(4);
		assertEquals("QUESTION_PARAMETERS", params.getTableName());
		// With every column in the key, the extra source row can only show as only-in-source,
		// never as a changed row.
		assertEquals(1, params.getIndenticalRowCount());
		assertEquals(1, params.getDifferences().size());
		assertTrue(((RowDiff) params.getDifferences().get(0)).getOnlyInSource());
	}

	@Test
	public void comparesRowSetsOfOneTable() throws Exception {
		// Survey 5 gets two history versions and content for each: question 11 is in both with
		// order 1, question 12 only in version 1, and question 13 only in version 2.
		exec(source, new String[] {"INSERT INTO surveys_history VALUES (5, 1, 'first', SYSDATE)",
				"INSERT INTO surveys_history VALUES (5, 2, 'second', SYSDATE)",
				"INSERT INTO survey_content VALUES (5, 1, 11, 1, SYSDATE)", "INSERT INTO survey_content VALUES (5, 1, 12, 2, SYSDATE)",
				"INSERT INTO survey_content VALUES (5, 2, 11, 1, SYSDATE)", "INSERT INTO survey_content VALUES (5, 2, 13, 3, SYSDATE)"});
		HashMap v1 = new HashMap();
		v1.put("survey_id", "5");
		v1.put("survey_version_no", "1");
		HashMap v2 = new HashMap(v1);
		v2.put("survey_version_no", "2");
		ArrayList excluded = new ArrayList();
		excluded.add("added_datetime");
		// Maps of key values select one row on each side, so this is a single-row comparison that
		// lays the columns side by side.
		SameDbTableComparisonResults single = TableComparisonUtil.compareTableSQLResults("SURVEYS_HISTORY", excluded, v1, v2, false, source);
		assertTrue(single.getSingleRowComparison());
		String html = single.getHTML();
		assertTrue(html, html.indexOf("<td>description</td><td>first</td><td>second</td>") > 0);
		assertTrue(html, html.endsWith("</table>"));
		assertTrue(single.print(), single.print().indexOf("second") > 0);

		// Excluding survey_version_no as well lets rows from the two versions match on their other
		// columns.
		excluded.add("survey_version_no");
		// Where-clause form with a user and connection name: question 11 is identical, and 12 and
		// 13 are each on one side only, giving counts of 1, 1 and 1.
		SameDbTableComparisonResults multiple = TableComparisonUtil.compareTableSQLResults("SURVEY_CONTENT", excluded,
				"survey_id = 5 AND survey_version_no = 1", "survey_id = 5 AND survey_version_no = 2", false, false, "tester", "default");
		assertFalse(multiple.getSingleRowComparison());
		assertEquals(1, multiple.getIdenticalRowCount());
		assertEquals(1, multiple.getOnlyIn1Count());
		assertEquals(1, multiple.getOnlyIn2Count());
		html = multiple.getHTML();
		assertTrue(html, html.indexOf("question_id = 12") > 0);
		assertTrue(html, html.indexOf("question_id = 13") > 0);
		// Comparing a version with itself gives no one-sided rows, and the HTML must then not
		// contain a rowspan of 0.
		html = TableComparisonUtil.compareTableSQLResults("SURVEY_CONTENT", excluded, "survey_id = 5 AND survey_version_no = 1",
				"survey_id = 5 AND survey_version_no = 1", false, false, source).getHTML();
		assertTrue(html, html.indexOf("rowspan=\"0\"") < 0);

		// The final true asks for row-by-row pairing; the result reports it as a single-row
		// comparison with two row differences.
		SameDbTableComparisonResults pairwise = TableComparisonUtil.compareTableSQLResults("SURVEY_CONTENT", excluded,
				"survey_id = 5 AND survey_version_no = 1", "survey_id = 5 AND survey_version_no = 2", false, true, source);
		assertTrue(pairwise.getSingleRowComparison());
		assertEquals(2, pairwise.getRowDifferences().size());

		// Bad where clauses, in either the string or the map form, must throw rather than report
		// the two sets as identical.
		try {
			TableComparisonUtil.compareTableSQLResults("SURVEY_CONTENT", excluded, "nosuch = 1", "survey_id = 5", false, false, source);
			fail("a bad where clause is an error, not identical");
		} catch (Exception e) {
		}
		HashMap bad = new HashMap();
		bad.put("nosuch", "1");
		try {
			TableComparisonUtil.compareTableSQLResults("SURVEY_CONTENT", excluded, bad, v2, false, "tester", "default");
			fail("a bad where clause is an error, not identical");
		} catch (Exception e) {
		}
	}
}
