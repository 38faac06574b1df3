/*
 * Supplies connections for ConnectionCreator by looking up a javax.sql.DataSource under the JNDI
 * name given at construction, with a fresh InitialContext on every call, and asking it for a
 * connection.
 */
package trx.util.db;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Creates connections from a DataSource looked up by its JNDI name.
 */
class DataSourceConnectionCreator extends ConnectionCreator
{

    private String jndiName = null;

    DataSourceConnectionCreator(String jndiName)
    {
        this.jndiName = jndiName;
    }

    @Override
    Connection newConnection() throws SQLException, NamingException
    {
        DataSource ds = (DataSource) new InitialContext().lookup(jndiName);
        return ds.getConnection();
    }
}
