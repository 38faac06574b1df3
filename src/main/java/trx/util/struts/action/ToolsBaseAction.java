/*
 * Base Struts action that gives each subclass a logger named after its concrete class, debug
 * logging of request parameters, and helpers for opening database connections. The request-based
 * connection method looks up the current user from the request and passes it on to open an audited
 * connection. The single-argument connection method goes straight to the factory without a user.
 */
package trx.util.struts.action;

import java.sql.Connection;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;

import trx.util.ExceptionUtil;
import trx.util.HttpServletRequestUtil;
import trx.util.db.DBConnectionFactory;

/**
 * 
 * Our basic action class for our action classes.
 * 
 *
 */
public class ToolsBaseAction extends Action {

	/**
	 * Holds the runtime subclass name, so log lines and logged exceptions name the concrete
	 * action, not this base class.
	 */
	protected String CLASS_NAME = this.getClass().getName();
	protected Logger log = Logger.getLogger(CLASS_NAME);
	
	protected void printRequestParameters(HttpServletRequest request) {
		try {
			log.debug(HttpServletRequestUtil.getParameterListWithValues(request));
		} catch (ServletException e) {
			ExceptionUtil.logException(e, CLASS_NAME, "printRequestParameters");
		}
	}
	
	
	protected Connection createConnection(HttpServletRequest request, String database) throws Exception {
		return createConnection(getCurrentUser(request), database);
	}
	
	
	/**
	 * Returns an audited connection, or null if no database is given.
	 */
	protected Connection createConnection(String user, String database) throws Exception {
		Connection conn = null;
		
		// A null, empty or whitespace-only name such as " " skips the factory and returns null, so
		// callers must check for it.
		if (StringUtils.isNotBlank(database)) {
			conn = DBConnectionFactory.getAuditedConnection(user, database);
		}
		
		return conn;
	}
	
	
	/**
	 * Unlike the other overloads, this does no blank check and passes no user.
	 */
	protected Connection createConnection(String database) throws Exception {
		return DBConnectionFactory.getConnection(database);
	}
	
	
	protected String getCurrentUser(HttpServletRequest request) {
		return HttpServletRequestUtil.getUserName(request);
	}
}
