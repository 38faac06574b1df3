/*
 * Checks that a SurveyStat built from a survey id loads its name, event name and event label from
 * the database. The test first replaces survey 9's rows in surveys and events over a named
 * connection and closes that connection before SurveyStat reads.
 */
package trx.util;

import static org.junit.Assert.*;

import java.sql.Connection;

import org.junit.Test;

import trx.util.db.DBConnectionFactory;

public class SurveyStatTest {

	@Test
	public void readsSurveyInfo() throws Exception {
		Connection con = DBConnectionFactory.getConnection("ToolPoolCameraOracle");
		// Deleting survey 9's old rows first lets the test rerun without meeting rows left by an
		// earlier run.
		con.createStatement().execute("DELETE FROM events WHERE survey_id = 9");
		con.createStatement().execute("DELETE FROM surveys WHERE survey_id = 9");
		con.createStatement().execute("INSERT INTO surveys (survey_id, survey_name) VALUES (9, 'Camera survey')");
		con.createStatement().execute("INSERT INTO events VALUES (9, 'launch', 'Launch wave')");
		con.close();

		SurveyStat stat = new SurveyStat("9");
		stat.setInfoFromDB();
		assertEquals("Camera survey", stat.getName());
		assertEquals("launch", stat.getEventName());
		assertEquals("Launch wave", stat.getEventLabel());
	}
}
