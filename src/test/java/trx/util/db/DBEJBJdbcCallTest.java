/*
 * Runs a stored function through the DBJdbcCall from DBEJBJdbcCall and checks that DBSequence
 * continues the sequence it advanced. A call that cannot be prepared must surface as an
 * EJBException carrying its cause.
 */
package trx.util.db;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.Types;

import javax.ejb.EJBException;

import org.junit.Test;

import trx.util.Logger;

public class DBEJBJdbcCallTest {

	@Test
	public void callsStoredFunctions() throws Exception {
		DBJdbcCall call = DBEJBJdbcCall.getInstance("default", new Logger("test"));
		call.prepareCall("{ ? = call util.get_next_value(?) }");
		call.registerOutParameter(1, Types.INTEGER);
		call.setString(2, "FORM_SEQ");
		call.execute();
		int first = call.getInt(1);
		call.close();

		Connection conn = DBConnectionFactory.getConnection();
		// The next value must be exactly one higher, so nothing else may draw from FORM_SEQ in
		// between.
		assertEquals(first + 1, DBSequence.getNextValue("FORM_SEQ", conn));
		conn.close();

		call = DBEJBJdbcCall.getInstance("default", new Logger("test"));
		try {
			call.prepareCall("{ call util.no_such_procedure(?) }");
			fail("a failed call is an EJBException");
		} catch (EJBException e) {
			assertNotNull(e.getCausedByException());
		}
	}
}
