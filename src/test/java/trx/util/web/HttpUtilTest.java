/*
 * Renders pages with HttpUtil's writers inside the running web application and checks the HTML
 * they produce. PageServlet, mounted at /pages, picks a writer by the job parameter, or by the
 * action parameter for the database dialog, and opens a fresh connection for each request. setUp
 * seeds a TOOLS menu that the menu page and the select lists read. The tests check fragments,
 * their order and the balance of tags in the returned text. Some tests depend on session state
 * that WebServer's cookies carry between requests.
 */
package trx.util.web;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;

import trx.util.HttpServletRequestUtil;
import trx.util.HttpUtil;
import trx.util.db.DBConnectionFactory;

public class HttpUtilTest {

	/** Pages written by HttpUtil, one per "job" parameter. */
	static class PageServlet extends HttpServlet {
		/**
		 * GET and POST render the same pages, because the dialog's postChangeDb step arrives as a
		 * POST.
		 */
		protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
			doPost(req, res);
		}

		protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
			String job = req.getParameter("job");
			Connection con = null;
			try {
				con = DBConnectionFactory.getConnection();
				// Both jobs write the same page; only menu passes a menu type, and plain passes
				// null.
				if ("menu".equals(job) || "plain".equals(job)) {
					PrintWriter out = HttpUtil.startPageHeader(res, "Tools", false, req, con, "menu".equals(job) ? "TOOLS" : null);
					HttpUtil.pwOut(out, "body text");
					HttpUtil.endHtml(out);
				} else if ("tags".equals(job)) {
					PrintWriter out = HttpUtil.startHtmlNoHeader(res, "Tags");
					HttpUtil.startForm(out, "POST", "/trx/x");
					HttpUtil.startTable(out, "class=detail");
					HttpUtil.startTR(out);
					HttpUtil.startTD(out);
					HttpUtil.inputText(out, "name", "Ann", 10, 20);
					HttpUtil.inputHidden(out, "id", "7");
					HttpUtil.inputCheckbox(out, "ok", "Y", true);
					HttpUtil.createSelectList(out, "menu", "2", con, "SELECT link_name, menu_order FROM html_menu "
							+ "WHERE menu_type = 'TOOLS' ORDER BY 2");
					HttpUtil.createMultiSelectList(out, "many", new String[] {"1"}, con, "SELECT link_name, menu_order "
							+ "FROM html_menu WHERE menu_type = 'TOOLS' ORDER BY 2");
					HttpUtil.endTD(out);
					HttpUtil.endTR(out);
					HttpUtil.endTable(out);
					HttpUtil.endForm(out);
					HttpUtil.endHtmlNoHeader(out);
				} else if ("db".equals(job)) {
					PrintWriter out = res.getWriter();
					HttpUtil.linkChangeDb(out, req);
				} else if ("getChangeDb".equals(req.getParameter("action"))) {
					HttpUtil.getChangeDb(res, req);
				} else if ("postChangeDb".equals(req.getParameter("action"))) {
					HttpUtil.postChangeDb(res, req);
				} else if ("login".equals(job)) {
					HttpUtil.loginScreen(res, "Sign in", HttpUtil.databases, "/trx/login", "bad password");
				} else if ("date".equals(job)) {
					HttpUtil.dateSelect(res, "Pick a date", "/trx/pages");
				} else if ("request".equals(job)) {
					res.getWriter().print(HttpServletRequestUtil.getUserName(req, "guest") + "|"
							+ HttpServletRequestUtil.getWebHost(req) + "|" + HttpServletRequestUtil.getParameterListWithValues(req));
				}
				con.close();
			} catch (java.sql.SQLException e) {
				throw new ServletException(e);
			} catch (Exception e) {
				throw new ServletException(e);
			}
		}
	}

	@BeforeClass
	public static void setUp() throws Exception {
		Connection con = DBConnectionFactory.getConnection();
		// Deleting first lets the seed run again without duplicate rows. The sub-menu link ends in
		// "id=" and names survey_id, the parameter whose value is appended to that link.
		con.createStatement().execute("DELETE FROM html_menu WHERE menu_type = 'TOOLS'");
		con.createStatement().execute("DELETE FROM html_sub_menu WHERE menu_type = 'TOOLS'");
		con.createStatement().execute("INSERT INTO html_menu VALUES ('TOOLS', 1, 'Loads', '/trx/loads')");
		con.createStatement().execute("INSERT INTO html_menu VALUES ('TOOLS', 2, 'Jobs', '/trx/jobs')");
		con.createStatement().execute("INSERT INTO html_sub_menu VALUES ('TOOLS', 1, 'Survey', '/trx/survey?id=', 'survey_id')");
		con.close();
		WebServer.addServlet(new PageServlet(), "/pages");
	}

	private static int count(String text, String tag) {
		// Counts occurrences without regard to case. split with limit -1 keeps trailing empty
		// pieces, so the number of pieces minus one equals the number of matches: "<td></TD><td>"
		// split on "<TD" gives three pieces, so 2. The tag is used as a regular expression, so it
		// must contain no metacharacters.
		return text.toUpperCase().split(tag.toUpperCase(), -1).length - 1;
	}

	private static void assertBalanced(String page) {
		// Each opening tag prefix must be matched by as many closing tags. The page is passed as
		// the failure message, so a mismatch shows the whole HTML.
		assertEquals(page, count(page, "<TABLE"), count(page, "</TABLE>"));
		assertEquals(page, count(page, "<div"), count(page, "</div>"));
		assertEquals(page, count(page, "<TD"), count(page, "</TD>"));
	}

	@Test
	public void pageWithMenuFromTheDatabase() throws Exception {
		String page = WebServer.getText("/pages?job=menu&survey_id=42");
		assertTrue(page, page.indexOf("<li><A HREF=\"/trx/loads\">Loads</A></li>") > 0);
		assertTrue(page, page.indexOf("/trx/jobs") > page.indexOf("/trx/loads"));
		// The sub-menu link takes the survey_id value from the request.
		assertTrue(page, page.indexOf("<li><A HREF=\"/trx/survey?id=42\">Survey</A></li>") > 0);
		page = WebServer.getText("/pages?job=menu&survey_id=R%26D");
		// %26 arrives decoded as R&D and is escaped back to &amp; inside the HTML attribute.
		assertTrue(page, page.indexOf("<li><A HREF=\"/trx/survey?id=R&amp;D\">Survey</A></li>") > 0);
		assertTrue(page, page.indexOf("body text") > 0);
		assertBalanced(page);

		// no session yet, and the parameter is not in the request
		WebServer.newSession();
		page = WebServer.getText("/pages?job=menu");
		// With no value in the request and none kept in the session, the text null is appended.
		assertTrue(page, page.indexOf("<li><A HREF=\"/trx/survey?id=null\">Survey</A></li>") > 0);

		page = WebServer.getText("/pages?job=plain");
		assertTrue(page, page.indexOf("body text") > 0);
		assertBalanced(page);
	}

	@Test
	public void tagWritersAndSelectLists() throws Exception {
		String page = WebServer.getText("/pages?job=tags");
		assertTrue(page, page.indexOf("name=\"menu\"") > 0);
		assertTrue(page, page.indexOf("Jobs") > page.indexOf("Loads"));
		// The select lists use the first column as each option's label and the second as its
		// value, so value 2 is Jobs, and it is marked selected.
		assertTrue(page, page.indexOf("<OPTION SELECTED VALUE=\"2\">Jobs</OPTION>") > 0);
		// In the multi-select, options whose value is in the given array are marked, so "1"
		// selects Loads, which appears after the MULTIPLE attribute.
		assertTrue(page, page.indexOf("<OPTION SELECTED VALUE=\"1\">Loads</OPTION>") > page.indexOf("MULTIPLE"));
		assertTrue(page, page.indexOf("Ann") > 0);
		assertBalanced(page);
	}

	@Test
	public void databaseSwitcher() throws Exception {
		WebServer.newSession();
		String page = WebServer.getText("/pages?job=db&currentDatabase=R%26D");
		// The name from currentDatabase is shown HTML-escaped.
		assertTrue(page, page.indexOf("Database:R&amp;D") >= 0);
		page = WebServer.getText("/pages?job=db&currentDatabase=TrxLoadAction");
		assertTrue(page, page.indexOf("Database:TrxLoadAction") >= 0);
		page = WebServer.getText("/pages?action=getChangeDb&currentDatabase=TrxLoadAction");
		// The dialog posts back with action postChangeDb and offers TrxLoadCamera among its names.
		assertTrue(page, page.indexOf("postChangeDb") > 0);
		assertTrue(page, page.indexOf("TrxLoadCamera") > 0);
		WebServer.post("/pages", "action=postChangeDb&db_name=TrxLoadCamera");
		// This request has no currentDatabase, so the name shown is the one postChangeDb kept in
		// the session.
		page = WebServer.getText("/pages?job=db");
		assertTrue(page, page.indexOf("Database:TrxLoadCamera") >= 0);
		// a name the dialog does not offer is not taken
		WebServer.post("/pages", "action=postChangeDb&db_name=TrxLoadOther");
		page = WebServer.getText("/pages?job=db");
		assertTrue(page, page.indexOf("Database:TrxLoadCamera") >= 0);
	}

	@Test
	public void loginDateAndRequestHelpers() throws Exception {
		String page = WebServer.getText("/pages?job=login");
		// The login page lists the names in HttpUtil.databases and puts "ERROR: " in front of the
		// message.
		assertTrue(page, page.indexOf("NAME=password") > 0);
		assertTrue(page, page.indexOf("TrxLoadBacklot") > 0);
		assertTrue(page, page.indexOf("ERROR: bad password") > 0);
		page = WebServer.getText("/pages?job=date");
		assertTrue(page, page.indexOf("<TITLE>Pick a date</TITLE>") >= 0);
		page = WebServer.getText("/pages?job=request&a=1");
		// With no signed-in user, getUserName falls back to the given default; the three helper
		// results are joined with "|".
		assertTrue(page, page.startsWith("guest|"));
		assertTrue(page, page.indexOf("a") > 0);
	}
}
