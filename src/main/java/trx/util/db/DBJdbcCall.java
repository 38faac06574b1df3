package trx.util.db;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Date;
import java.sql.Timestamp;

/**
 * This class handles all JDBC procedure calls.
 * @see DBEJBJdbcCall
 */
public interface DBJdbcCall {
    /**
     * Prepares the procedure call
     * @param sql Stored procedure that will be executed including bind variables
     */
    public void prepareCall(String sql);

    /**
     * Register the "out" parameters of the procedure call
     * @param parameterIndex Numeric parameter that indicates which bind variable
     *                       is being set (starting at 1)
     * @param sqlType SQL Type (int) of the "out" parameter
     */
    public void registerOutParameter(int parameterIndex, int sqlType);

    /**
     * Register the "out" parameters of the procedure call
     * @param parameterIndex Numeric parameter that indicates which bind variable
     *                       is being set (starting at 1)
     * @param sqlType SQL Type (int) of the "out" parameter
     * @param typeName SQL Type (as string)
     */public void registerOutParameter(int parameterIndex, int sqlType, String typeName);

    /**
     * Sets the integer of the bind variable
     * @param parameterIndex Numeric parameter that indicates which bind variable
     *                       is being set (starting at 1)
     * @param value Value that is being associated with the given
     *              parameterIndex
     */
    public void setInt(int parameterIndex, int value);

    /**
     * Sets the string of the bind variable
     * @param parameterIndex Numeric parameter that indicates which bind variable
     *                       is being set (starting at 1)
     * @param value Value that is being associated with the given
     *              parameterIndex
     */
    public void setString(int parameterIndex, String value);

    /**
     * Perform the stored procedure call
     */
    public void execute();

    /**
     * Retrieve returned integer value from executed procedure call
     * @parm parameterIndex Index of the returned bind variable
     * @return Numeric value returned from procedure call
     */
    public int getInt(int parameterIndex);

    /**
     * Retrieve returned BigDecimal value from executed procedure call
     * @parm parameterIndex Index of the returned bind variable
     * @return BigDecimal value returned from procedure call
     */
    public BigDecimal getNumber(int parameterIndex);

    /**
     * Retrieve returned String value from executed procedure call
     * @parm parameterIndex Index of the returned bind variable
     * @return String value returned from procedure call
     */
    public String getString(int parameterIndex);

    /**
     * Retrieve returned Date value from executed procedure call
     * @parm parameterIndex Index of the returned bind variable
     * @return Date value returned from procedure call
     */
    public Date getDate(int parameterIndex);

    /**
     * Retrieve returned Timestamp value from executed procedure call
     * @parm parameterIndex Index of the returned bind variable
     * @return Timestamp value returned from procedure call
     */
    public Timestamp getTimestamp(int parameterIndex);

    /**
     * Retrieve returned Array value from executed procedure call
     * @parm parameterIndex Index of the returned bind variable
     * @return Array value returned from procedure call
     */
    public Array getArray(int parameterIndex);

    /**
     * Retrieve returned String array value from executed procedure call
     * @parm parameterIndex Index of the returned bind variable
     * @return String array value returned from procedure call
     */
    public String[] getStringArray(int parameterIndex);

    /**
     * Releases the statement and connection used by the call
     */
    public void close();
}
