/*
 * Base Struts dispatch action giving subclasses helpers for sessions, audited connections, error
 * reporting, timestamps and servlet context lookups. Errors flow from an exception through
 * formatStackTraceString into an ActionError that addApplicationError saves on the request.
 * Connections are opened for the user named on the request, and a blank database name yields null.
 */
package trx.util.struts.action;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.actions.DispatchAction;

import trx.util.HttpServletRequestUtil;
import trx.util.db.DBConnectionFactory;

/**
 * 
 * Our basic dispatch method class for our action classes.
 * 
 *
 */
public class ToolsBaseDispatchAction extends DispatchAction {

	/**
	 * Private here, so subclasses see only the logger, which is still named after the concrete
	 * subclass.
	 */
	private final String CLASS_NAME = this.getClass().getName();
	protected Logger log = Logger.getLogger(CLASS_NAME);

  protected HttpSession getSession(HttpServletRequest request) {
	  // Passing true creates a session when none exists, so the result is never null, and
	  // endSession(request) may create a session only to invalidate it.
	  return request.getSession(true);
  }
  
  
  protected void endSession(HttpServletRequest request) {
	  endSession(getSession(request));
  }
  
  
  protected void endSession(HttpSession session) throws IllegalStateException {
	  // Throws IllegalStateException if the session is already invalidated.
	  session.invalidate();
  }
  
  
	protected void printRequestParameters(HttpServletRequest request) throws ServletException {
		// Unlike the non-dispatch base action, a ServletException here propagates to the caller.
		log.debug(HttpServletRequestUtil.getParameterListWithValues(request));
	}
	
	
	protected Connection createConnection(HttpServletRequest request, String database) throws Exception {
		return createConnection(getCurrentUser(request), database);
	}
	
	
	/**
	 * Returns an audited connection, or null if no database is given.
	 */
	protected Connection createConnection(String user, String database) throws Exception {
		Connection conn = null;
		
		// A blank or null name returns null without calling the factory.
		if (StringUtils.isNotBlank(database)) {
			conn = DBConnectionFactory.getAuditedConnection(user, database);
		}
		
		return conn;
	}
	
	
	protected String getCurrentUser(HttpServletRequest request) {
		 return HttpServletRequestUtil.getUserName(request);
	}
	
	
	protected String formatStackTraceString(Exception e) {
		StringWriter sw = new StringWriter();
		// Writes the full trace, including any chained causes, into the in-memory writer.
		e.printStackTrace(new PrintWriter(sw));
        return sw.getBuffer().toString();
	}
	
	
	protected void addApplicationError(HttpServletRequest request, Exception e, ActionErrors errors) {

		// The reassignment is local, so when null is passed the new collection is saved on the
		// request but the caller's variable stays null.
		if (errors == null) {
			errors = new ActionErrors();
		}
		
		// The exception message and stack trace fill the first and second placeholders of the
		// error.application message.
		errors.add("application", new ActionError("error.application", e.getMessage(), this.formatStackTraceString(e)));
		
		// Struts stores this collection as the request's errors, replacing any set saved earlier.
		saveErrors(request, errors);
		
	}
	
	
	protected Timestamp getCurrentTimestamp() {
		
		return new Timestamp(new Date().getTime());
		
	}
	
	
	protected Object getServletContextAttribute(String key) {
		
		ActionServlet servlet = this.getServlet();
		ServletContext context = servlet.getServletContext();
		
		// Returns null when no attribute is bound under the key.
		return context.getAttribute(key);
	
	}
	
	
	protected ActionMessages getActionErrors(String key, HttpServletRequest request) {
		
		// A non-ActionMessages attribute under the key throws ClassCastException, and a new empty
		// collection is not stored back on the request.
		ActionMessages errors = (ActionMessages) request.getAttribute(key);
		
		if (errors == null) {
			errors = new ActionMessages();
		}
		
		return errors;
	
	}
	
	
	/**
	 * Returns the message of the direct cause if there is one, otherwise the throwable's own message.
	 */
	protected String getRootExceptionMessage(Throwable throwable) {
		
		// Only one level is followed: for A caused by B caused by C, B's message is returned, not
		// C's.
		Throwable t = throwable.getCause();
		
		if (t != null) {
			return t.getMessage();
		}
		
		return throwable.getMessage();

	}

}
