package trx.util;

import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * Holds a user's database connection in the HTTP session. The connection
 * does not auto-commit; when the holder leaves the session the connection
 * is rolled back and closed.
 */
public class ConnectionHolder implements HttpSessionBindingListener {

	private Connection con = null;

	public ConnectionHolder(Connection con) throws SQLException {
		this.con = con;
		// Auto-commit is off, so the caller's work stays open until it commits; anything left
		// uncommitted is rolled back when the holder leaves the session.
		con.setAutoCommit(false);
	}

	public Connection getConnection() {
		return con;
	}

	public void valueBound(HttpSessionBindingEvent event) {
	}

	public void valueUnbound(HttpSessionBindingEvent event) {
		try {
			// Close sits in a finally so the connection is closed even when the rollback throws;
			// either failure is only printed, never rethrown.
			try {
				con.rollback();
			} finally {
				con.close();
			}
		} catch (SQLException se) {
			System.out.println("ConnectionHolder (ERROR): " + se.getMessage());
		}
	}
}
