package trx.util.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Queries the database to retrieve value of specified sequence
 */
public class DBSequence {

    /**
     * Retrieves next Sequence value for given object
     * @param colName Sequence being queried on
     * @param conn Open JDBC connection to database
     * @return Next (greater) value for input sequence
     */
    public static int getNextValue(String colName, Connection conn) throws SQLException {
        // Parameter 1 receives the function's INTEGER result and parameter 2 is the sequence name.
        // The caller keeps ownership of conn.
        CallableStatement stmt = conn.prepareCall("{ ? = call util.get_next_value(?) }");
        int newVal;
        try {
            stmt.registerOutParameter(1, java.sql.Types.INTEGER);
            stmt.setString(2, colName);
            stmt.execute();
            newVal = stmt.getInt(1);
        } finally {
            // Closed even when execute throws.
            stmt.close();
        }
        
        return newVal;
    }

}
