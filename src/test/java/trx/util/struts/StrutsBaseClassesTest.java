/*
 * Runs Struts actions built on the shared base classes inside an embedded Jetty web app and reads
 * the rendered pages. A filter signs every .do request in as one fixed user. The nested action and
 * form open connections through their base classes and ask the database which user it audits, so
 * the pages show whether the signed-in name reached the session. The web server and Struts servlet
 * are set up once for the class.
 */
package trx.util.struts;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.StringWriter;
import java.security.Principal;
import java.sql.Connection;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Level;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionServlet;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.BeforeClass;
import org.junit.Test;

import trx.util.LoadUtil;
import trx.util.struts.action.ToolsBaseAction;
import trx.util.struts.action.ToolsBaseDispatchAction;
import trx.util.struts.form.ToolsBaseActionForm;
import trx.util.web.WebServer;

public class StrutsBaseClassesTest {

	/** The user that the database audits on a connection. */
	static String auditedUser(Connection conn) throws Exception {
		String user = LoadUtil.execSQL(conn, "SELECT trxsess.getusername() FROM dual");
		conn.close();
		return user;
	}

	/** A caller's form. */
	public static class UserForm extends ToolsBaseActionForm {
		/**
		 * Opens a connection under the default name through the form base class, for the given
		 * request.
		 */
		String user(HttpServletRequest request) throws Exception {
			return auditedUser(createConnection(request, "default"));
		}
	}

	/** A caller's action. */
	public static class WhoAction extends ToolsBaseAction {
		/**
		 * Logs the request parameters, then stores the current user and the audited user joined by
		 * a slash, plus the form's audited user, for the page forward to show.
		 */
		public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
				HttpServletResponse response) throws Exception {
			printRequestParameters(request);
			request.setAttribute("user", getCurrentUser(request) + "/" + auditedUser(createConnection(request, "default")));
			request.setAttribute("formUser", ((UserForm) form).user(request));
			return mapping.findForward("page");
		}
	}

	/** A caller's dispatch action. */
	public static class JobAction extends ToolsBaseDispatchAction {
		/**
		 * The method request parameter selects this method; it records the audited user and an
		 * application error, which the page renders as an error paragraph.
		 */
		public ActionForward fail(ActionMapping mapping, ActionForm form, HttpServletRequest request,
				HttpServletResponse response) throws Exception {
			request.setAttribute("user", auditedUser(createConnection(request, "default")));
			addApplicationError(request, new Exception("no such job"), null);
			return mapping.findForward("page");
		}
	}

	/** Signs every request in as jsmith, as the container's login would. */
	public static class SignIn implements Filter {
		public void init(FilterConfig config) {
		}

		/**
		 * Wraps the request so getUserPrincipal reports the fixed name; every other call passes
		 * through to the real request.
		 */
		public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
			chain.doFilter(new HttpServletRequestWrapper((HttpServletRequest) req) {
				public Principal getUserPrincipal() {
					return new Principal() {
						public String getName() {
							return "jsmith";
						}
					};
				}
			}, res);
		}

		public void destroy() {
		}
	}

	@BeforeClass
	public static void setUp() throws Exception {
		WebAppContext context = WebServer.start();
		// The filter is mapped to *.do on plain requests, ahead of the Struts servlet, which reads
		// its mappings from struts-config.xml.
		context.addFilter(new FilterHolder(new SignIn()), "*.do", EnumSet.of(DispatcherType.REQUEST));
		ServletHolder struts = new ServletHolder(new ActionServlet());
		struts.setInitParameter("config", "/WEB-INF/struts-config.xml");
		context.addServlet(struts, "*.do");
	}

	@Test
	public void actionsRunOnAuditedConnections() throws Exception {
		// A writer appender on the action class's logger at DEBUG captures what
		// printRequestParameters logs, so the test can look for the parameter's name and value; it
		// is removed once the page is read.
		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(WhoAction.class.getName());
		logger.addAppender(appender);
		logger.setLevel(Level.DEBUG);
		String page = WebServer.getText("/who.do?color=blue");
		logger.removeAppender(appender);
		// Both halves must equal the signed-in name, meaning the base classes carried it into the
		// database session.
		assertTrue(page, page.indexOf("user: jsmith/jsmith") > 0);
		assertTrue(page, page.indexOf("form user: jsmith") > 0);
		assertTrue(log.toString(), log.toString().indexOf("color") > 0);
		assertTrue(log.toString(), log.toString().indexOf("blue") > 0);
	}

	@Test
	public void dispatchActionShowsApplicationError() throws Exception {
		String page = WebServer.getText("/job.do?method=fail");
		assertTrue(page, page.indexOf("user: jsmith") > 0);
		assertTrue(page, page.indexOf("<p class=\"error\">Application error: no such job</p>") > 0);
	}
}
