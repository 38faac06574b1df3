/*
 * Checks the project's Logger wrapper over log4j and the site activity record. The first test
 * captures one named logger with a "%p %m%n" layout and checks each level's line: the host name in
 * brackets, then two more bracket pairs, then the message, followed by the stack trace of any
 * exception. It also checks the snapshot against the root logger's file appender and the error
 * line from ExceptionUtil. The second test builds a site activity record from a mock request,
 * checks its fields and XML, then stores it and reads the row back.
 */
package trx.util;

import static org.junit.Assert.*;

import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import trx.util.data.SiteActivityLogData;
import trx.util.db.DBConnectionFactory;

public class LoggerTest {

	/**
	 * DEBUG is set on the logger so the debug call is not filtered out by a higher configured
	 * level.
	 */
	private static StringWriter capture(String name) {
		StringWriter out = new StringWriter();
		org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(name);
		logger.addAppender(new WriterAppender(new PatternLayout("%p %m%n"), out));
		logger.setLevel(Level.DEBUG);
		return out;
	}

	@Test
	public void writesEachLevelWithItsPrefixAndException() throws Exception {
		Logger log = new Logger("trx.test.levels");
		StringWriter out = capture("trx.test.levels");
		String host = "[trx-test-host] ";
		log.info("started");
		log.debug("detail", new IllegalStateException("debug cause"));
		log.info("noted", new IllegalArgumentException("info cause"));
		log.warning("slow", "session-0123456789", "jsmith");
		log.error("failed", new RuntimeException("error cause"));
		String text = out.toString();
		// With no session or user given, both bracket pairs stay empty.
		assertTrue(text, text.indexOf("INFO " + host + "[] [] [started]") >= 0);
		assertTrue(text, text.indexOf("DEBUG " + host + "[] [] [detail]") >= 0);
		assertTrue(text, text.indexOf("IllegalStateException: debug cause") > 0);
		assertTrue(text, text.indexOf("IllegalArgumentException: info cause") > 0);
		// warning takes the session before the user, yet the user is written in the first pair.
		assertTrue(text, text.indexOf("WARN " + host + "[jsmith] [") >= 0);
		assertTrue(text, text.indexOf("ERROR " + host) >= 0);
		assertTrue(text, text.indexOf("RuntimeException: error cause") > 0);

		log.info("last line for the snapshot");
		assertTrue(log.getSnapshot(500).indexOf("last line for the snapshot") > 0);
		String file = ((FileAppender) org.apache.log4j.Logger.getRootLogger().getAppender("A1")).getFile();
		// A snapshot with an unlimited size starts with the whole content of the root logger's A1
		// file, so the test configuration must define A1 as a FileAppender.
		assertTrue(log.getSnapshot(Integer.MAX_VALUE).startsWith(new String(Files.readAllBytes(Paths.get(file)))));

		StringWriter util = capture("trx.util.ExceptionUtil");
		ExceptionUtil.logException(new Exception("lost"), "Loader", "load");
		assertTrue(util.toString(), util.toString().indexOf("ERROR Loader.load - Exception: lost") >= 0);
	}

	@Test
	public void storesSiteActivityFromARequest() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addHeader("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.8) Gecko/20051111 Firefox/1.5");
		request.setRemoteAddr("10.1.2.3");
		SiteActivityLogData sal = new SiteActivityLogData(SiteActivityLogData.SAL_LOGIN, request, "signed in", "T77");
		assertEquals("10.1.2.3", sal.getUserIP());
		assertEquals(request.getSession().getId(), sal.getSessionId());
		assertNotNull(sal.getBrowser());
		assertNotNull(sal.getOS());
		sal.setProgramInfo("P1", "E1", "S1", "2", "Q<1>");
		String xml = sal.toXML();
		assertTrue(xml, xml.startsWith("<siteActivity><typeCode>LOGIN</typeCode>"));
		assertTrue(xml, xml.indexOf("<userIP>10.1.2.3</userIP>") > 0);
		assertTrue(xml, xml.indexOf("<browser>" + sal.getBrowser() + "</browser>") > 0);
		// Special XML characters in field values are escaped, as in the label "Q<1>".
		assertTrue(xml, xml.indexOf("<surveyComponentLabel>Q&lt;1&gt;</surveyComponentLabel></siteActivity>") > 0);

		new Logger("trx.test.site").siteActivity(sal);
		// The row is read through the registration_pool connection; targetrx_module holds the name
		// the Logger was created with.
		Connection con = DBConnectionFactory.getConnection("registration_pool");
		assertEquals("LOGIN,T77,signed in,trx.test.site", LoadUtil.execSQL(con, "SELECT log_record_type_code || ',' || targetrx_id "
				+ "|| ',' || sd_message || ',' || targetrx_module FROM site_activity_log WHERE session_id = '" + sal.getSessionId() + "'"));
		con.close();
	}
}
