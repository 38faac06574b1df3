/*
 * Runs each loader against a live database: a test builds the loader over in-memory text, prepares
 * and loads it, then reads back the queued job's runtime parameters and uploaded spreadsheet and
 * compares them with the expected tab-delimited text. A fresh connection from DBConnectionFactory
 * is opened before each test and closed after it. Failure cases check that missing input, an
 * unprepared loader, a failing stream or a malformed report raise LoadException or
 * PrepareException, with specific messages where the report cannot be read.
 */
package trx.tools.load;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.ResultSet;

import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import trx.tools.csv.CSVParser;
import trx.util.LoadUtil;
import trx.util.db.DBConnectionFactory;

public class LoadersTest {

	private Connection con;

	@Before
	public void connect() throws Exception {
		con = DBConnectionFactory.getConnection();
	}

	@After
	public void close() throws Exception {
		con.close();
	}

	/** The text of the spreadsheet that a loader's job was queued with. */
	static String spreadsheet(Connection con, int job) throws Exception {
		// Fails at once if the job is not queued, before any spreadsheet is read.
		assertEquals("QUEUED", trx.util.trxJob.getJobStatus(con, job));
		// The job keeps the spreadsheet's sequence as a string parameter, which is then spliced
		// into the second query.
		String seq = LoadUtil.execSQL(con, "SELECT par_string FROM job_runtime_parameters WHERE job_seq = " + job
				+ " AND par_name = 'SPREADSHEET_SEQ'");
		ResultSet rs = con.createStatement().executeQuery("SELECT spreadsheet FROM spreadsheet_upload WHERE spreadsheet_seq = " + seq);
		rs.next();
		// Decodes as ISO-8859-1, the charset in() encodes with, so each byte maps back to one char
		// and accented text such as ë compares equal.
		return new String(rs.getBytes(1), "ISO-8859-1");
	}

	/**
	 * Returns the single named parameter of the job; the name is spliced into the SQL as a quoted
	 * literal.
	 */
	private static String param(Connection con, int job, String name) throws Exception {
		return LoadUtil.execSQL(con, "SELECT par_string FROM job_runtime_parameters WHERE job_seq = " + job
				+ " AND par_name = '" + name + "'");
	}

	private static ByteArrayInputStream in(String text) throws Exception {
		return new ByteArrayInputStream(text.getBytes("ISO-8859-1"));
	}

	@Test
	public void tabDelimitedLoaderQueuesSpreadsheetJob() throws Exception {
		TabDelimitedDatabaseLoader loader = new TabDelimitedDatabaseLoader(in("a\tb\n1\t2\n"));
		loader.prepare();
		loader.setCategory("Test");
		loader.setJobName("Tab load");
		loader.load(con);
		// Tab-delimited input is queued exactly as given, line endings included.
		assertEquals("a\tb\n1\t2\n", spreadsheet(con, loader.getJobSequence()));
		try {
			// A stream whose every read throws must surface as LoadException, not as the
			// IOException.
			LoaderUtil.uploadSpreadsheet(new InputStream() {
				public int read() throws IOException {
					throw new IOException("read error");
				}
			}, con);
			fail("the read fails");
		} catch (LoadException e) {
		}
		// The failed upload must leave the connection in auto-commit mode.
		assertTrue(con.getAutoCommit());

		try {
			// A loader built without a stream must refuse to load.
			new TabDelimitedDatabaseLoader().load(con);
			fail("no stream, no load");
		} catch (LoadException e) {
		}

		// Root log output is captured in a StringWriter so the test can see what dumpLoadedBlob
		// logs on failure.
		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		org.apache.log4j.Logger.getRootLogger().addAppender(appender);
		// A connection closed before use makes the blob dump fail with SQLException.
		Connection closed = DBConnectionFactory.getConnection();
		closed.close();
		try {
			TabDelimitedDatabaseLoader.dumpLoadedBlob(42, closed);
			fail("a closed connection fails");
		} catch (java.sql.SQLException e) {
		}
		// The appender is removed before asserting so later tests do not write into it.
		org.apache.log4j.Logger.getRootLogger().removeAppender(appender);
		// The fragment follows SQLError.toString: the SQL, then " bind parameters: ", then the
		// list printed as [42].
		assertTrue(log.toString(), log.toString().indexOf("spreadsheet_upload where spreadsheet_seq = ? bind parameters: [42]") >= 0);
	}

	@Test
	public void failedEmailLoaderAddsHeadingAndTabs() throws Exception {
		// Input fields are space-separated; the file name becomes the SUMMARY_NAME parameter.
		FailedEmailLoader loader = new FailedEmailLoader(ByteBuffer.wrap("101 E7 20261201 0930\n".getBytes("ISO-8859-1")), "20261210.txt");
		loader.prepare();
		loader.load(con);
		int job = loader.getJobSequence();
		// The queued text ends with a tab heading joined by the platform line separator, then the
		// data row with tabs in place of spaces and its own \n kept.
		assertTrue(spreadsheet(con, job).endsWith("targetrx_id\tprogram_event_id\tsend_date\tsend_time"
				+ System.getProperty("line.separator") + "101\tE7\t20261201\t0930\n"));
		assertEquals("20261210.txt", param(con, job, "SUMMARY_NAME"));
		assertEquals("TRX_LOAD.FAILED_EMAIL_WORK", param(con, job, "TABLE_NAME"));

		try {
			// A loader that was never prepared must refuse to load.
			new FailedEmailLoader().load(con);
			fail("an unprepared loader does not load");
		} catch (LoadException e) {
		}
	}

	@Test
	public void faxReportLoaderCleansLabels() throws Exception {
		// Header labels carry '#', '-' and parentheses, and the last quoted field holds a comma.
		MediaLinqFaxReportLoader loader = new MediaLinqFaxReportLoader(in("Fax #,Sent-Date,Pages (Total)\n\"555-1234\",12/01/2026,\"Bront\u00eb, 4\"\n"));
		loader.setProgramEventId(77);
		loader.setTableName("TRX_LOAD.FAX_REPORT_WORK_2");
		loader.prepare();
		loader.load(con);
		String nl = System.getProperty("line.separator");
		// Labels are cleaned: "Fax #" to Fax, "Sent-Date" to SentDate, "Pages (Total)" to
		// Pages_Total; quotes go, the embedded comma stays in one field, and lines end with the
		// platform separator.
		assertEquals("Fax\tSentDate\tPages_Total" + nl + "555-1234\t12/01/2026\tBront\u00eb, 4" + nl, spreadsheet(con, loader.getJobSequence()));
		assertEquals("77", param(con, loader.getJobSequence(), "PROGRAM_EVENT_ID"));
		assertEquals("TRX_LOAD.FAX_REPORT_WORK_2", param(con, loader.getJobSequence(), "TABLE_NAME"));
	}

	/**
	 * A title line, a Date line, one data row between two lines of non-ASCII characters, all with
	 * CRLF endings.
	 */
	static final String REPORT = "MediaLinq disconnected fax report\r\n"
			+ "Date:   Tuesday, December 01, 2026 10:15 AM ET\r\n"
			+ "\u00c8\u00cd\u00cd\u00cf\u00cd\u00bc\r\n"
			+ "  12345/Dr John Smith 555-1234   3   2   5 days\r\n"
			+ "\u00c4\u00c4\u00c4\r\n";

	@Test
	public void disconnectedLoaderReadsReport() throws Exception {
		MediaLinqDisconnectedLoader loader = new MediaLinqDisconnectedLoader(in(REPORT));
		loader.prepare();
		loader.load(con);
		// The data row splits into six tab fields followed by the report date without weekday or
		// zone; a result above 0 means other text precedes it.
		assertTrue(spreadsheet(con, loader.getJobSequence()).indexOf("12345\tDr John Smith\t555-1234\t3\t2\t5 days\tDecember 01, 2026 10:15 AM") > 0);

		try {
			// An unknown weekday makes the date unparseable.
			new MediaLinqDisconnectedLoader(in(REPORT.replaceFirst("Tuesday", "Someday"))).prepare();
			fail("a date that does not parse");
		} catch (PrepareException e) {
			assertEquals("Unable to parse date from file", e.getMessage());
		}
		try {
			// Cutting the report just before the data row leaves no data.
			new MediaLinqDisconnectedLoader(in(REPORT.substring(0, REPORT.indexOf("  12345")))).prepare();
			fail("no data");
		} catch (PrepareException e) {
			assertEquals("Data format is invalid", e.getMessage());
		}
		try {
			// Removing the Date line is reported differently from a date that does not parse.
			new MediaLinqDisconnectedLoader(in(REPORT.replaceFirst("Date:.*\r\n", ""))).prepare();
			fail("no date line");
		} catch (PrepareException e) {
			assertEquals("Unable to read reported date from file", e.getMessage());
		}
	}

	@Test
	public void csvParserConvertsToTabs() throws Exception {
		// A quoted comma stays inside the first field.
		assertEquals("x,y", CSVParser.parse("\"x,y\",z")[0][0]);
		// Converted lines end with the platform separator, not the input's \n.
		assertEquals("a\tb,c" + System.getProperty("line.separator"),
				CSVParser.convertToTabDelimited(new java.io.StringReader("a,\"b,c\"\n")).toString());
	}
}
