/*
 * Runs FailedEmailLoaderScript.main end to end on real files under target and then checks the
 * database and the file system. With a path argument it loads that one file and moves it into the
 * processed directory; with no argument it loads files in the incoming directory whose names start
 * with today's date, leaves other files there, and removes a processed file named for seven days
 * back. loaded() finds the queued text through the file name stored as the job's SUMMARY_NAME.
 */
package trx.tools.scripts;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;

import trx.util.LoadUtil;
import trx.util.db.DBConnectionFactory;

public class FailedEmailLoaderScriptTest {

	private static final File IN = new File("target/failed-email/incoming");
	private static final File DONE = new File("target/failed-email/processed");

	private static File write(File dir, String name, String text) throws Exception {
		File f = new File(dir, name);
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f;
	}

	/**
	 * Today's date shifted by offset days as yyyyMMdd; offset -7 gives the date a week back, the
	 * name the script clears.
	 */
	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, offset);
		return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
	}

	/** The job that loaded the named file, and the loaded text. */
	private static String loaded(String name) throws Exception {
		Connection con = DBConnectionFactory.getConnection();
		// Joins the job whose SUMMARY_NAME is the file name to its SPREADSHEET_SEQ parameter and
		// then to the upload, decoding with the database's UTF8TOSTRING.
		String text = LoadUtil.execSQL(con, "SELECT UTF8TOSTRING(s.spreadsheet) FROM job_runtime_parameters n, "
				+ "job_runtime_parameters q, spreadsheet_upload s WHERE n.par_name = 'SUMMARY_NAME' AND n.par_string = '"
				+ name + "' AND q.job_seq = n.job_seq AND q.par_name = 'SPREADSHEET_SEQ' "
				+ "AND s.spreadsheet_seq = q.par_string");
		con.close();
		return text;
	}

	@Before
	public void dirs() {
		IN.mkdirs();
		DONE.mkdirs();
	}

	@Test
	public void loadsTheNamedFile() throws Exception {
		// The timestamp keeps the name distinct per run, so the SUMMARY_NAME lookup finds this
		// run's job and not an earlier one.
		String name = "single" + System.currentTimeMillis() + ".txt";
		File file = write(new File("target"), name, "201 E9 20261201 0800\n");
		FailedEmailLoaderScript.main(new String[] {file.getPath()});
		assertTrue(loaded(name).endsWith("201\tE9\t20261201\t0800\n"));
		assertFalse(file.exists());
		assertTrue(new File(DONE, name).exists());
	}

	@Test
	public void loadsTodaysFilesAndClearsLastWeeks() throws Exception {
		// Only a name starting with today's date is picked up; other.txt must stay where it is.
		String name = day(0) + "-" + System.currentTimeMillis() + ".txt";
		write(IN, name, "301 E1 20261210 0700\n");
		File other = write(IN, "other.txt", "x\n");
		File old = write(DONE, day(-7) + ".txt", "old\n");
		FailedEmailLoaderScript.main(new String[0]);
		assertTrue(loaded(name).endsWith("301\tE1\t20261210\t0700\n"));
		assertTrue(new File(DONE, name).exists());
		assertTrue(other.exists());
		assertFalse(old.exists());
	}
}
