/*
 * Exercises the ways DBConnectionFactory hands out connections: by configured name, audited for a
 * user, from a registered DBCP pool, and from a DataSource bound in JNDI. Each check tells which
 * database it reached through databaseName and closes the connection before the next lookup.
 */
package trx.util.db;

import static org.junit.Assert.*;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Types;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.DriverManagerConnectionFactory;
import org.apache.commons.dbcp2.PoolableConnection;
import org.apache.commons.dbcp2.PoolableConnectionFactory;
import org.apache.commons.dbcp2.PoolingDataSource;
import org.apache.commons.dbcp2.PoolingDriver;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.junit.Test;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;

public class DBConnectionFactoryTest {

	private static final String URL = "jdbc:oracle:thin:@TRX.it.dbhost.example:1521:TRX";

	/**
	 * Returns the first column of the first row of a one-row query that names the current
	 * database; it assumes that row exists.
	 */
	private static String databaseName(Connection conn) throws Exception {
		ResultSet rs = conn.createStatement().executeQuery("SELECT DATABASE() FROM DUAL");
		rs.next();
		return rs.getString(1);
	}

	@Test
	public void namedAndAuditedConnections() throws Exception {
		Connection conn = DBConnectionFactory.getConnection("ToolPoolCameraOracle");
		assertEquals("CAMERA", databaseName(conn));
		conn.close();

		// The audited connection is checked by calling a stored function that must return the same
		// user name given here.
		conn = DBConnectionFactory.getAuditedConnection("jsmith");
		CallableStatement cs = conn.prepareCall("{? = call trxsess.getusername()}");
		cs.registerOutParameter(1, Types.VARCHAR);
		cs.execute();
		assertEquals("jsmith", cs.getString(1));
		assertEquals("TRX", databaseName(conn));
		conn.close();

		// An unknown name must raise FileNotFoundException, and the name must appear in the
		// message past its first character, since indexOf must be above 0.
		try {
			DBConnectionFactory.getConnection("nosuch");
			fail("an unknown name is refused");
		} catch (java.io.FileNotFoundException e) {
			assertTrue(e.getMessage().indexOf("nosuch") > 0);
		}
	}

	@Test
	public void poolAndDataSourceConnections() throws Exception {
		// Builds a pool on the driver URL, links factory and pool both ways, and registers it with
		// the DBCP PoolingDriver as trx; the test expects the name trx_pool to reach this pool.
		PoolableConnectionFactory factory = new PoolableConnectionFactory(new DriverManagerConnectionFactory(URL, "trx", "trx"), null);
		GenericObjectPool<PoolableConnection> pool = new GenericObjectPool<PoolableConnection>(factory);
		factory.setPool(pool);
		new PoolingDriver().registerPool("trx", pool);
		Connection conn = DBConnectionFactory.getConnection("trx_pool");
		assertEquals("TRX", databaseName(conn));
		conn.close();
		// Closing a pooled connection returns it to the pool, so exactly one idle connection
		// remains.
		assertEquals(1, pool.getNumIdle());

		// a DataSource bound in JNDI by the host

		DataSource ds = new PoolingDataSource<PoolableConnection>(pool);
		// emptyActivatedContextBuilder installs a fresh in-memory JNDI context as the default
		// initial context, so the lookup under trx_datasource is expected to find the DataSource
		// bound here.
		SimpleNamingContextBuilder builder = SimpleNamingContextBuilder.emptyActivatedContextBuilder();
		builder.bind("java:comp/env/jdbc/trx", ds);
		conn = DBConnectionFactory.getConnection("trx_datasource");
		assertEquals("TRX", databaseName(conn));
		conn.close();
	}
}
