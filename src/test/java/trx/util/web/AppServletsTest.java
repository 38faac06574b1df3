/*
 * Starts the embedded web application and checks two of its servlets. For the configuration
 * servlet the test reads the settings straight from AppConfigUtil's static methods. The file
 * output servlet sends either a file from disk or text left in the HTTP session. Session state
 * carries from one request to the next because WebServer keeps cookies.
 */
package trx.util.web;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

import trx.util.AppConfigUtil;

public class AppServletsTest {

	@Test
	public void appConfigServletLoadsServerConfigAtStartAndOnGet() throws Exception {
		WebServer.start();
		// These values hold right after start, before any request is made, so the settings are
		// loaded when the application starts.
		assertEquals("localhost", AppConfigUtil.getServerName());
		assertEquals("8080", AppConfigUtil.getServerPort());
		assertEquals("default", AppConfigUtil.getConfigurationVariable(AppConfigUtil.DEFAULT_APP, AppConfigUtil.DATABASE_NAME));
		// An application name that has no settings gives null.
		assertNull(AppConfigUtil.getConfigurationVariable("nosuch", AppConfigUtil.DATABASE_NAME));
		assertEquals(200, WebServer.get("/AppConfigServlet").getResponseCode());
		assertEquals("default", AppConfigUtil.getConfigurationVariable(AppConfigUtil.DEFAULT_APP, AppConfigUtil.PROD_DATABASE_NAME));

		// the settings stay readable while the servlet reloads them
		Thread reloads = new Thread() {
			public void run() {
				for (int i = 0; i < 50; i++) {
					try {
						WebServer.get("/AppConfigServlet");
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			}
		};
		reloads.start();
		// The main thread keeps reading while the other thread's 50 GETs reload the settings; any
		// read during a reload that sees something other than "default" fails the test.
		while (reloads.isAlive()) {
			assertEquals("default", AppConfigUtil.getConfigurationVariable(AppConfigUtil.DEFAULT_APP, AppConfigUtil.DATABASE_NAME));
		}
	}

	@Test
	public void fileOutputServletSendsFilesAndSessionText() throws Exception {
		File dir = new File("target/file-output");
		dir.mkdirs();
		FileWriter w = new FileWriter(new File(dir, "report.csv"));
		w.write("a,b\n1,2\n");
		w.close();
		// path names the folder, filename names the file, and content sets the Content-Type that
		// is sent back.
		HttpURLConnection c = WebServer.get("/FileOutputServlet?path=target/file-output&filename=report.csv&content=text/csv");
		assertEquals("text/csv", c.getContentType());
		assertEquals("attachment;filename=\"report.csv\";", c.getHeaderField("Content-disposition"));
		assertEquals("a,b\n1,2\n", WebServer.body(c));
		// only files inside the servlet's root folder (web.xml) are sent
		assertEquals("", WebServer.getText("/FileOutputServlet?path=src/main/webapp/WEB-INF&filename=web.xml"));

		// Exists only to set the session attributes that FileOutputServlet reads; the session
		// cookie links this request to the next ones.
		WebServer.addServlet(new HttpServlet() {
			protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
				req.getSession().setAttribute("content", "text/plain");
				req.getSession().setAttribute("outputString", "from the session");
				req.getSession().setAttribute("outputString2", "form two");
			}
		}, "/fill-session");
		WebServer.get("/fill-session");
		// With no file parameters the servlet sends outputString from the session, typed by its
		// content attribute; formNumber=2 picks outputString2 instead.
		c = WebServer.get("/FileOutputServlet");
		assertEquals("text/plain", c.getContentType());
		assertEquals("from the session", WebServer.body(c));
		assertEquals("form two", WebServer.getText("/FileOutputServlet?formNumber=2"));
		c = WebServer.get("/FileOutputServlet?path=target/file-output&filename=missing.csv");
		// A missing file is not an error: the status is 200 and the body is empty.
		assertEquals(200, c.getResponseCode());
		assertEquals("", WebServer.body(c));
	}
}
