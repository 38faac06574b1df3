package trx.util.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Creates connections from a named connection pool through its pool driver.
 * The pool driver's URL is the dburl followed by the pool name.
 */
class PoolConnectionCreator extends ConnectionCreator
{

    private String pool = null;

    private String dbUrl = null;

    private String driverClass = null;

    PoolConnectionCreator(String pool, String dbUrl, String driverClass)
    {
        this.pool = pool;
        this.dbUrl = dbUrl;
        this.driverClass = driverClass;
    }

    @Override
    Connection newConnection() throws SQLException, InstantiationException, ClassNotFoundException, IllegalAccessException
    {
        Class.forName(driverClass).newInstance();
        return DriverManager.getConnection(dbUrl + pool);
    }
}
