/*
 * Opens JDBC connections from a user name, password, URL and driver class that are stored once at
 * construction. Each newConnection call loads the driver class by reflection and then asks
 * DriverManager for a connection using the stored credentials.
 */
package trx.util.db;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;

class UrlConnectionCreator extends ConnectionCreator
{

    private String username = null;

    private String password = null;

    private String dbUrl = null;

    private String driverClass = null;

    UrlConnectionCreator(String username, String password, String dbUrl, String driverClass)
    {
        this.username = username;
        this.password = password;
        this.dbUrl = dbUrl;
        this.driverClass = driverClass;
    }

    @Override
    Connection newConnection() throws SQLException, InstantiationException, ClassNotFoundException, IllegalAccessException
    {
        // A null driver class or URL is replaced by a built-in default and written back to the
        // field, so later calls reuse that default.
        if (driverClass == null) 
            driverClass = "oracle.jdbc.driver.OracleDriver";
        if (dbUrl == null)
            dbUrl = "jdbc:";
        try
        {
            Driver d = (Driver) Class.forName(driverClass).newInstance();
            return DriverManager.getConnection(dbUrl, username, password);
        }
        catch(SQLException se)
        {
            // Each caught exception is rethrown unchanged.
            throw se;
        }
        catch(InstantiationException ie)
        {
            throw ie;
        }
        catch(ClassNotFoundException ce)
        {
            throw ce;
        }
        catch(IllegalAccessException ae)
        {
            throw ae;
        }
    }
}
