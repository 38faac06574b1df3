/*
 * Wraps one JDBC callable statement for code running inside an EJB, taking its connection from
 * DBConnectionFactory. Callers obtain an instance with getInstance, then call prepareCall, bind
 * inputs and register outputs, execute, read outputs and finally close. The connection, statement,
 * SQL text and recorded bind values are shared instance state. Any failure is logged with the SQL
 * and bind values, closes both resources and is rethrown as the unchecked EJBException, so callers
 * see no SQLException.
 */
package trx.util.db;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Map;
import java.util.TreeMap;

import javax.ejb.EJBException;

import trx.util.Logger;

/**
 * This class performs a JDBC call within an EJB call
 * @see DBJdbcCall
 */
public class DBEJBJdbcCall implements DBJdbcCall {

    Connection conn = null;
    CallableStatement cs = null;
    Logger log = null;

    String sql = null;
    /**
     * Holds the values passed to setInt and setString, keyed by the index as a string, and is used
     * only for the error message. String keys sort as text, so index 10 is listed before index 2.
     */
    Map bindVars = new TreeMap();

    /**
     * The log must be non-null because handleError uses it. If the connection cannot be obtained,
     * sql is still null and no binds exist, so the message shows "null {}".
     */
    private DBEJBJdbcCall(String connName, Logger log) {
        this.log = log;
        try {
            conn = DBConnectionFactory.getConnection(connName);
        } catch (Exception e) {
            handleError(e);
        }
    }

    public static DBJdbcCall getInstance(String connName, Logger log) {
        return new DBEJBJdbcCall(connName, log);
    }

    @Override
    public void prepareCall(String sql) {
        // The SQL is stored before preparing it so that a failing prepare still logs which
        // statement was meant.
        this.sql = sql;
        try {
            cs = conn.prepareCall(sql);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    public void registerOutParameter(int parameterIndex, int sqlType) {
        try {
            cs.registerOutParameter(parameterIndex, sqlType);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) {
        try {
            cs.registerOutParameter(parameterIndex, sqlType, typeName);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    public void setInt(int parameterIndex, int value) {
        // The value is recorded before binding, so a failed bind still shows the value in the log.
        bindVars.put(Integer.toString(parameterIndex), new Integer(value));
        try {
            cs.setInt(parameterIndex, value);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    public void setString(int parameterIndex, String value) {
        bindVars.put(Integer.toString(parameterIndex), value);
        try {
            cs.setString(parameterIndex, value);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    public void execute() {
        try {
            cs.execute();
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    public int getInt(int parameterIndex) {
        // On failure handleError always throws, so this 0 is returned only when the call succeeds.
        int retValue = 0;
        try {
            retValue = cs.getInt(parameterIndex);
        } catch (Exception e) {
            handleError(e);
        }
        return retValue;
    }

    @Override
    public BigDecimal getNumber(int parameterIndex) {
        BigDecimal retValue = null;
        try {
            retValue = cs.getBigDecimal(parameterIndex);
        } catch (Exception e) {
            handleError(e);
        }
        return retValue;
    }

    @Override
    public String getString(int parameterIndex) {
        String retValue = null;
        try {
            retValue = cs.getString(parameterIndex);
        } catch (Exception e) {
            handleError(e);
        }
        return retValue;
    }

    @Override
    public Date getDate(int parameterIndex) {
        Date retValue = null;
        try {
            retValue = cs.getDate(parameterIndex);
        } catch (Exception e) {
            handleError(e);
        }
        return retValue;
    }

    @Override
    public Timestamp getTimestamp(int parameterIndex) {
        Timestamp retValue = null;
        try {
            retValue = cs.getTimestamp(parameterIndex);
        } catch (Exception e) {
            handleError(e);
        }
        return retValue;
    }

    @Override
    public Array getArray(int parameterIndex) {
        Array retValue = null;
        try {
            retValue = cs.getArray(parameterIndex);
        } catch (Exception e) {
            handleError(e);
        }
        return retValue;
    }


    @Override
    public String[] getStringArray(int parameterIndex) {
        Array retValue = null;
        String[] retArray = null;
        try {
            retValue = cs.getArray(parameterIndex);
            // The cast succeeds only when the driver's array holds strings; otherwise the
            // ClassCastException goes through handleError like any SQL error.
            retArray = (String[]) retValue.getArray();
        } catch (Exception e) {
            handleError(e);
        }
        return retArray;
    }

    @Override
    public void close() {
        // The statement and the connection are closed in separate try blocks, so a failure closing
        // the statement still lets the connection close. Errors here are only logged, not thrown.
        try {
            if (cs != null) {
                cs.close();
            }
        } catch (SQLException e) {
            log.error("Closing CallableStatement:" + e.getMessage());
        }
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException e) {
            log.error("Closing Connection:" + e.getMessage());
        } 
    }


    /**
     * The order is log, close, then throw, so the resources are released before the exception
     * leaves the method.
     */
    private void handleError(Exception e) {
        log.error("JDBC Call [" + sql + " " + bindVars.toString() + "] " + e.getMessage());
        close();
        throw new EJBException(e);
    }

}
