package trx.util.db;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

/**
 * This class represents the ability to query a database through
 * the use of JDBC calls.
 */
public class DBQuery {

    /**
     * OK, ERROR, READY or INCOMPLETE. Column getters can set ERROR but never reset it; only a
     * successful execute sets OK.
     */
    private int status = READY;
    private String sql = "";
    private String connName = null;
    private String message = "";
    private Connection conn = null;
    private Statement stmt = null;
    private ResultSet rs = null;
    /**
     * -1 after an execute that returned rows or failed; otherwise the driver's update count.
     */
    private int updateCount = 0;

    public static final int OK = 1;
    public static final int ERROR = -1;
    public static final int READY = 0;
    public static final int INCOMPLETE = 2;

    /**
     * Construct a query object for a given SQL statement.  Typical use:
     * <ul>
     * <li><code>DBQuery q = new DBQuery(sql, connName);</code>
     * </ul>
     * <p>Typically, when this constructor is used, it is followed by a test
     * of the status field to see if a valid SQL connection was established.
     * Example:
     * <pre>
     * DBQuery q = new DBQuery(sql,conn);
     * if( q.getStatus() == DBQuery.OK ) {
     *    ... // the query is OK, do something with it.
     * } else {
     *    ... // report the error message
     * }
     * </pre>
     *
     * @param sql SQL statement to execute. The next() method must be called
     *            before any columns may be read in.
     * @param connName The database connection to execute against.
     * @see DBConnectionFactory
     * @see connections.xml
     */

    public DBQuery(String sql, String connName) {
        // init may already set ERROR. When it leaves a statement, execute runs, so the object
        // leaves this constructor with status OK or ERROR.
        this.sql = sql;
        this.connName = connName;
        this.status = READY;
        init();
        // run the statement, so that next() reads its rows
        if( stmt != null ) execute();
    }

    /**
     * Constructor that uses the default database connection.
     * Typical uses:
     * <ul>
     * <li>DBQuery q = new DBQuery();
     * <li>DBQuery q = new DBQuery(connectionName);
     * </ul>
     *
     * @param connName the database connection to execute against.
     * @see DBConnectionFactory
     * @see connections.xml
     */

    public DBQuery(String connName) {
        this.sql = "";
        this.connName = connName;
        // INCOMPLETE until execute is called with SQL.
        this.status = INCOMPLETE;
        init();
    }

    /**
     * Constructor for default connection, without SQL statement.
     * Used to support general SQL calls using <code>execute</code> method.
     *
     * @see DBConnectionFactory
     * @see connections.xml
     */

    public DBQuery() {
        this.sql = "";
        // "default" must name a connection in connections.xml.
        this.connName = "default";
        this.status = INCOMPLETE;
        init();
    }

    /**
     * Helper method to escape strings, e.g: a'b -> a''b
     *
     * @param text String to escape
     */

    public static String escape(String text) {
        // Doubles each single quote and leaves every other character alone; "O'Neil" becomes
        // "O''Neil". A null text throws NullPointerException.
        char quote = '\'';
        StringBuffer newText = new StringBuffer();
        for(int i=0; i<text.length(); i++) {
            if( text.charAt(i) == quote ) newText.append("'");
            newText.append(text.charAt(i));
        }
        return newText.toString();
    }

    /**
     * The setSql method supports access to these objects through
     * the BeanInfo introspection mechanism.
     *
     * @param sql SQL statement.
     */

    public void setSql(String sql) {
        this.sql = sql;
    }

    /**
     * The execute method is used to run INSERT, UPDATE, DELETE,
     * and stored procedure calls against a data base.
     *
     * @return Returns <code>true</code> if the first
     *         result is a <code>ResultSet</code> object; <code>false</code>
     *         if it is an update count or there are no results
     */

    public boolean execute() {
        boolean result = false;

        // Reset first, so a failed execute does not leave an earlier count behind.
        updateCount = -1;
        if( stmt == null ) {
            status = ERROR;
            setMessage("No connection - check the connection name!");
            return result;
        }
        try {
            // Any earlier result set is closed before the statement runs again.
            if( rs != null ) { rs.close(); rs = null; }
            result = stmt.execute(sql);
            if( result ) rs = stmt.getResultSet();
            else updateCount = stmt.getUpdateCount();

            status = OK;
            // Success clears the messages gathered so far, because setMessage only appends.
            message = "";
        } catch(SQLException se) {
            status = ERROR;
            setMessage(se.getMessage());
        }

        return result;
    }

    /**
     * The execute method is used to run INSERT, UPDATE, DELETE,
     * and stored procedure calls against a data base.
     *
     * @param sql The SQL DML statement to execute.
     * @return Returns <code>true</code> if the first
     *         result is a <code>ResultSet</code> object; <code>false</code>
     *         if it is an update count or there are no results
     */

    public boolean execute(String sql) {
        this.sql = sql;
        return execute();
    }

    /**
     * This method returns the number of records updated during execution
     * of a DML statement.
     *
     * @return Returns the number of updated records.
     */
    public int getUpdateCount() {
        return updateCount;
    }

    /**
     * Support method to build the status message.
     *
     * @param msg The status message.
     */

    void setMessage(String msg) {
        // Messages pile up one per line until a successful execute clears them.
        if( message.length() == 0 ) message = msg;
        else                        message = message + "\n" + msg;
    }

    /**
     * The getStatus method is used to retrieve the status of a query.
     * Possible values are:
     * <ul>
     * <li>OK - everything is fine.
     * <li>ERROR - something went wrong with the database or JDBC driver.
     * <li>READY - the object is ready for SQL to be set and execution.
     * <li>INCOMPLETE - the object is missing data. an SQL statement,
     *     or JDBC access objects.
     * </ul>
     *
     * @return Returns the status of the object.
     */

    public int getStatus() {
        return status;
    }

    /**
     * This method returns the status of the query object.  This is
     * useful in interpreting the return value of the {@link #getStatus get_status} method.
     * @return Returns the status of the object (string message).
     * @see #getStatus
     */

    public String getMessage() {
        return message;
    }

    /**
     * This method is used to advance the
     * cursor to the next row in the result set.
     * @return Returns <code>true</code> if the new current row is valid;
     *         <code>false</code> if there are no more rows.
     */

    public boolean next() {
        boolean more = false;
        // No result set (never executed, a DML statement, or a failed execute) counts as an error
        // here.
        if( rs == null ) {
            status = ERROR;
            setMessage("No data available - check your query!");
            return false;
        }
        try {
            // A driver error also returns false, the same as the end of rows. Check getStatus to
            // tell the two apart.
            more = rs.next();
        } catch(SQLException se) {
            status = ERROR;
            setMessage(se.getMessage());
        }
        return more;
    }

    /**
     * The getString method supports the retrieval of string
     * values from a {@link java.sql.ResultSet ResultSet}.
     * @param col Will be used by ResultSet.getString(col).
     * @return String value, or null if an error occurred.
     * @see #getString (String)
     */

    public String getString(int col) {
        // On error this returns null, the same as a SQL NULL; use getStatus or wasNull to tell
        // them apart.
        String str = null;
        try {
            str = rs.getString(col);
        } catch(SQLException se) {
            status = ERROR;
            setMessage(se.getMessage());
        }
        return str;
    }

    /**
     * The getString method supports the retrieval of string
     * values from a {@link java.sql.ResultSet ResultSet}.
     * @param colName Name of the column.
     * @return String value, or null if an error occurred.
     * @see #getString (int)
     */

    public String getString(String colName) {
        String str = null;
        try {
            str = rs.getString(colName);
        } catch(SQLException se) {
            status = ERROR;
            setMessage(se.getMessage());
        }
        return str;
    }

    /**
     * The getInt method supports the retrieval of int
     * values from a {@link java.sql.ResultSet ResultSet}.
     * @param col Will be used by ResultSet.getInt(col).
     * @return Integer value, or 0 if an error occurred.
     * @see #getInt (String)
     */

    public int getInt(int col) {
        // 0 is returned both on error and for a SQL NULL; use getStatus or wasNull to tell them
        // apart.
        int i = 0;
        try {
            i = rs.getInt(col);
        } catch(SQLException se) {
            status = ERROR;
            setMessage(se.getMessage());
        }
        return i;
    }

    /**
     * The getInt method supports the retrieval of integer
     * values from a {@link java.sql.ResultSet ResultSet}.
     * @param colName Name of the column.
     * @return Integer value, or 0 if an error occurred.
     * @see #getInt (int)
     */

    public int getInt(String colName) {
        int i = 0;
        try {
            i = rs.getInt(colName);
        } catch(SQLException se) {
            status = ERROR;
            setMessage(se.getMessage());
        }
        return i;
    }

    /**
     * The getFloat method supports the retrieval of floating-point
     * values from a {@link java.sql.ResultSet ResultSet}.
     * @param col Will be used by ResultSet.getFloat(col).
     * @return Float value, or 0 if an error occurred.
     * @see #getFloat (String)
     */

    public float getFloat(int col) {
        float f = 0;
        try {
            f = rs.getFloat(col);
        } catch(SQLException se) {
            status = ERROR;
            setMessage(se.getMessage());
        }
        return f;
    }

    /**
     * The getFloat method supports the retrieval of float
     * values from a {@link java.sql.ResultSet ResultSet}.
     * @param colName Name of the column.
     * @return Float value, or 0 if an error occurred.
     * @see #getFloat (int)
     */

    public float getFloat(String colName) {
        float f = 0;
        try {
            f = rs.getFloat(colName);
        } catch(SQLException se) {
            status = ERROR;
            setMessage(se.getMessage());
        }
        return f;
    }

    /**
     * The getDate method supports the retrieval of date
     * values from a {@link java.sql.ResultSet ResultSet}.
     * @param col Will be used by ResultSet.getDate(col).
     * @return Date value, or <code>null<code> if an error occurred.
     * @see #getDate (String)
     */

    public Date getDate(int col) {
        Date dte = null;
        try {
            dte = rs.getDate(col);
        } catch(SQLException se) {
            status = ERROR;
            setMessage(se.getMessage());
        }
        return dte;
    }

    /**
     * The getDate method supports the retrieval of date
     * values from a {@link java.sql.ResultSet ResultSet}.
     * @param colName Name of the column.
     * @return Date value, or <code>null<code> if an error occurred.
     * @see #getDate (int)
     */

    public Date getDate(String colName) {
        Date dte = null;
        try {
            dte = rs.getDate(colName);
        } catch(SQLException se) {
            status = ERROR;
            setMessage(se.getMessage());
        }
        return dte;
    }

    /**
     * The getTimestamp method supports the retrieval of timestamp
     * values from a {@link java.sql.ResultSet ResultSet}.
     * @param col Will be used by ResultSet.getTimestamp(col).
     * @return Timestamp value, or <code>null</code> if an error occurred.
     * @see #getTimestamp (String)
     */

    public Timestamp getTimestamp(int col) {
        Timestamp ts = null;
        try {
            ts = rs.getTimestamp(col);
        } catch(SQLException se) {
            status = ERROR;
            setMessage(se.getMessage());
        }
        return ts;
    }

    /**
     * The getTimestamp method supports the retrieval of timestamp
     * values from a {@link java.sql.ResultSet ResultSet}.
     * @param colName Name of the column.
     * @see #getTimestamp (int)
     * @return Timestamp value, or <code>null</code> if an error occurred.
     */

    public Timestamp getTimestamp(String colName) {
        Timestamp ts = null;
        try {
            ts = rs.getTimestamp(colName);
        } catch(SQLException se) {
            status = ERROR;
            setMessage(se.getMessage());
        }
        return ts;
    }

    /**
     * This method will return <code>true</code> if the value most
     * recently read from a database column was a SQL NULL.
     * Thus, it must be called <emph>after</emph> any one of the
     * getXXX support functions.
     *
     * @return Returns <code>true</code> if the most recently read column
     *         value was null; otherwise <code>false</code>.
     */

    public boolean wasNull() {
        boolean wasnull = false;
        try {
            // Applies to the column most recently read through any getter of this object.
            wasnull = rs.wasNull();
        } catch(SQLException se) {
            status = ERROR;
            setMessage(se.getMessage());
        }
        return wasnull;
    }

    /**
     * The close method readies this object and the result set to be
     * garbage collected.
     */

    public void close() {
        // Closed in reverse order of creation. Each close is separate, so one failure does not
        // skip the rest. Status and message stay unchanged.
        try {
            if( rs != null ) rs.close();
        } catch(SQLException e) {
        }

        try {
            if( stmt != null ) stmt.close();
        } catch(SQLException e) {
        }

        try {
            if( conn != null ) conn.close();
        } catch(SQLException e) {
        }
    }

    /**
     * standard initializer.
     */

    private void init() {
        try {
            // Errors are recorded, not thrown, so the constructors never throw; callers must check
            // getStatus.
            conn = DBConnectionFactory.getConnection(connName);
        } catch(Exception e) {
            status = ERROR;
            setMessage(e.getMessage());
            System.out.println(e.getMessage());
        }

        // no statement can be made without a connection; the error is already recorded
        if( conn != null ) {
            try {
                // One Statement is reused for every execute on this object.
                stmt = conn.createStatement();
            } catch(SQLException se) {
                status = ERROR;
                setMessage(se.getMessage());
                System.out.println(se.getMessage());
            }
        }
    }
}
