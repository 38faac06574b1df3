/*
 * Drives three things through ToolServlet at /tools/load: LoadUtil's session-held database
 * connection, its spreadsheet and tab-delimited exports, and PageHandlingUtil's message page. Each
 * request asks LoadUtil.getCon for a connection using the password in the request. A kept
 * connection is reused within the same session, so session cookies decide the outcomes. The last
 * test uses LoadUtil on its own for its temporary folder.
 */
package trx.util.web;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.sql.Connection;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import trx.util.ConnectionHolder;
import trx.util.LoadUtil;
import trx.util.PageHandlingUtil;
import trx.util.db.DBConnectionFactory;

public class LoadUtilWebTest {

	private static final String DB = "TRX.it.dbhost.example:1521:TRX";

	/** A servlet of the tools pages, using LoadUtil's connection and export jobs. */
	static class ToolServlet extends HttpServlet {
		protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
			try {
				Connection con = LoadUtil.getCon(res, req, DB, "trx", req.getParameter("password"), "false");
				// When getCon gives null it has already answered the request with an error page.
				if (con == null) {
					return;
				}
				String job = req.getParameter("job");
				if ("excel".equals(job)) {
					LoadUtil.sendExcel(res, con, req.getParameter("sql"), "\t");
				} else if ("view".equals(job)) {
					LoadUtil.viewResultSetTabDelimited(res, con.createStatement().executeQuery(
							"SELECT 'a<b' AS name, '007' AS progcode, 'x' AS extra_data FROM dual"), "more");
				} else if ("message".equals(job)) {
					PageHandlingUtil.redirectToPage(getServletContext(), req, res, "next.jsp", "", "Loaded 3 rows", "5", "Done");
				} else {
					// Asks again with the right password and reports whether the same Connection
					// object came back.
					res.getWriter().print(con == LoadUtil.getCon(res, req, DB, "trx", "trx", "false") ? "kept" : "new");
				}
			} catch (java.sql.SQLException e) {
				throw new ServletException(e);
			}
		}
	}

	@BeforeClass
	public static void setUp() throws Exception {
		WebServer.addServlet(new ToolServlet(), "/tools/load");
	}

	@Test
	public void connectionKeptInTheSession() throws Exception {
		WebServer.newSession();
		assertEquals("kept", WebServer.getText("/tools/load?password=trx"));
		// The session already holds a connection, so the wrong password is not checked again.
		assertEquals("kept", WebServer.getText("/tools/load?password=wrong"));
		WebServer.newSession();
		String page = WebServer.getText("/tools/load?password=wrong");
		// A fresh session has to really connect, and getCon's error page names the JDBC URL built
		// from DB.
		assertTrue(page, page.indexOf("Error connection to database: jdbc:oracle:thin:@" + DB) > 0);
		MockHttpServletRequest request = new MockHttpServletRequest();
		ConnectionHolder dead = new ConnectionHolder(DBConnectionFactory.getConnection());
		dead.getConnection().close();
		// The kept connection is stored in the session under the user name, "@" and DB; this one
		// was closed before getCon sees it.
		request.getSession().setAttribute("trx@" + DB, dead);
		// A closed kept connection is not reused, and reconnecting with the wrong password gives
		// null.
		assertNull(LoadUtil.getCon(new MockHttpServletResponse(), request, DB, "trx", "wrong", "true"));
	}

	@Test
	public void exportsQueriesForExcel() throws Exception {
		HttpURLConnection c = WebServer.get("/tools/load?password=trx&job=excel&sql=SELECT+link_name+FROM+html_menu+WHERE+1%3D0");
		assertTrue(c.getContentType().startsWith("application/vnd.ms-excel"));
		// The header row with the column name is sent even when the query returns no rows.
		assertTrue(WebServer.body(c).indexOf("LINK_NAME") > 0);
		String page = WebServer.getText("/tools/load?password=trx&job=excel&sql=SELECT+nosuch+FROM+dual");
		assertTrue(page, page.indexOf("Error Page") > 0);
		// A failing query gives an error page that names the unknown column.
		assertTrue(page, page.indexOf("NOSUCH") > 0);

		String nl = System.getProperty("line.separator");
		// The given text replaces the third column's header, "<" is written unescaped, and 007 is
		// written as a formula so a spreadsheet keeps its leading zeros.
		assertEquals("NAME\tPROGCODE\tmore" + nl + "a<b\t=\"007\"\tx" + nl, WebServer.getText("/tools/load?password=trx&job=view"));
	}

	@Test
	public void messagePageShowsMessageAndRefreshes() throws Exception {
		String page = WebServer.getText("/tools/load?password=trx&job=message");
		assertTrue(page, page.indexOf("<title>Done</title>") > 0);
		assertTrue(page, page.indexOf("<p>Loaded 3 rows</p>") > 0);
		// The refresh target is resolved against the folder of the request, /trx/tools/, after the
		// given 5 seconds.
		assertTrue(page, page.indexOf("content=\"5;url=/trx/tools/next.jsp\"") > 0);
	}

	@Test
	public void tempDirectoryRemovedWithItsFiles() throws Exception {
		LoadUtil util = new LoadUtil();
		String dir = util.getTempDir("target/load-tmp");
		// The folder is chosen on the first call; a later call returns the same folder whatever
		// path it is given.
		assertEquals(dir, util.getTempDir("elsewhere"));
		assertTrue(new File(dir, "upload.txt").createNewFile());
		// Unbinding, even with a null event, deletes the folder together with the files in it.
		util.valueUnbound(null);
		assertFalse(new File(dir).exists());
	}
}
