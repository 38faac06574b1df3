/*
 * Runs trxJob's job lifecycle against the database from DBConnectionFactory, checking each step
 * through trxJob's own reads or direct SELECTs that row turns into text. The steps share one
 * connection and one job, so their order matters: the status goes NEW, QUEUED, RUNNING, COMPLETE.
 */
package trx.util;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.junit.Test;

import trx.util.db.DBConnectionFactory;

public class trxJobTest {

	/**
	 * Flattens every row of the query into one string, with commas between columns and a semicolon
	 * after each row, so rows (a,1) and (b,2) give "a,1;b,2;" and no rows give "".
	 */
	private static String row(Connection con, String sql) throws Exception {
		ResultSet rs = con.createStatement().executeQuery(sql);
		StringBuffer sb = new StringBuffer();
		while (rs.next()) {
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				sb.append(rs.getString(i)).append(i < rs.getMetaData().getColumnCount() ? "," : ";");
			}
		}
		return sb.toString();
	}

	@Test
	public void createsQueuesAndLogsJobs() throws Exception {
		Connection con = DBConnectionFactory.getConnection();
		int job = trxJob.add(con, "LOAD", "Load list", "PERL", "loader.pl");
		assertTrue(job > 0);
		assertEquals("NEW", trxJob.getJobStatus(con, job));
		int child = trxJob.add(con, "child", new Integer(job));
		assertEquals("child," + job + ";", row(con, "SELECT job_name, parent_job_seq FROM job_queue WHERE job_seq = " + child));
		// A null parent is accepted, and job numbers come from one sequence, so the next job gets
		// child + 1.
		assertEquals(child + 1, trxJob.add(con, "orphan", null));

		trxJob.setJobParam(con, job, "COUNT", 3);
		trxJob.setJobParam(con, job, "NAME", "x");
		trxJob.setJobParam(con, job, "WHEN", java.sql.Date.valueOf("2026-01-31"));
		trxJob.setJobParam(con, job, "LIST", new String[] {"a", "b"});
		Vector v = new Vector();
		v.add("c");
		trxJob.setJobParam(con, job, "VEC", v);
		// Each array or Vector element becomes its own row, numbered from 1, and numbers and dates
		// are stored as text.
		assertEquals("COUNT,1,3;LIST,1,a;LIST,2,b;NAME,1,x;VEC,1,c;WHEN,1,2026-01-31;",
				row(con, "SELECT par_name, occurrence_no, par_string FROM job_runtime_parameters "
						+ "WHERE job_seq = " + job + " ORDER BY 1, 2"));
		// a value that does not fit: none of the list is kept
		con.setAutoCommit(false);
		trxJob.setJobParam(con, job, "LONG", new String[] {"a", StringUtils.repeat("x", 4001)});
		// Turning autocommit back on commits whatever is pending, so the zero count below shows
		// that setJobParam undid the row of "a" itself, and returned without throwing.
		con.setAutoCommit(true);
		assertEquals("0;", row(con, "SELECT COUNT(*) FROM job_runtime_parameters WHERE job_seq = " + job + " AND par_name = 'LONG'"));

		trxJob.queue(con, job);
		assertEquals("QUEUED", trxJob.getJobStatus(con, job));
		trxJob.queue(con, child, "DEFER");
		// Oracle date arithmetic counts in days, so this checks a start more than 0.3 of a day
		// ahead.
		assertEquals("1;", row(con, "SELECT COUNT(*) FROM job_queue WHERE job_seq = " + child
				+ " AND queued_datetime > SYSDATE + 0.3"));

		trxJob.startLog(con, job);
		assertEquals("RUNNING", trxJob.getJobStatus(con, job));
		trxJob.log(con, job, "INFO", "first");
		trxJob.log(con, job, "ERROR", "second");
		trxJob.endLog(con, job, 1, 10, 9);
		assertEquals("COMPLETE", trxJob.getJobStatus(con, job));
		// The three counts given to endLog land in rec_error, rec_processed and rec_loaded, in
		// that order.
		assertEquals("1,10,9;", row(con, "SELECT rec_error, rec_processed, rec_loaded FROM job_queue WHERE job_seq = " + job));
		assertEquals("1,INFO,first;2,ERROR,second;", row(con, "SELECT log_no, msg_type, msg_text FROM trxjob.job_log "
				+ "WHERE job_seq = " + job + " ORDER BY 1"));
		assertNull(trxJob.getJobStatus(con, -1));
		con.close();
	}
}
