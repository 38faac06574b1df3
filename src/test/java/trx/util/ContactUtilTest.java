/*
 * Exercises contact storage through an audited database connection: uploading a form letter,
 * logging contacts for queue 77 and logging an invitation notice. Old log rows for the queue are
 * deleted first, so the occurrence numbers start fresh. A last call on the closed connection
 * checks that its failure is written to the class's log4j logger instead of being thrown.
 */
package trx.util;

import static org.junit.Assert.*;

import java.io.StringWriter;
import java.sql.Connection;

import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

import trx.util.db.DBConnectionFactory;

public class ContactUtilTest {

	@Test
	public void storesFormsAndLogsContacts() throws Exception {
		Connection con = DBConnectionFactory.getAuditedConnection("jsmith");
		// Without this cleanup a rerun would find earlier rows, and the occurrence numbers would
		// not be 1, 2 and 3.
		con.createStatement().execute("DELETE FROM contact_queue_log WHERE queue_seq = 77");
		int form = ContactUtil.uploadForm(con, 5, "invite", "Your invitation", "Study", "q", "footer");
		assertTrue(form > 0);
		assertEquals("invite", LoadUtil.execSQL(con, "SELECT form_name FROM contact_form_letters WHERE form_seq = " + form));
		assertEquals("1", LoadUtil.execSQL(con, "SELECT COUNT(*) FROM contact_form_letters WHERE form IS NOT NULL AND form_seq = " + form));
		StringBuffer tooLong = new StringBuffer();
		for (int i = 0; i < 101; i++) tooLong.append('x');
		// A 101-character form name is refused with a return of 0 instead of a form sequence.
		assertEquals(0, ContactUtil.uploadForm(con, 5, tooLong.toString(), "s", "Study", "q", "footer"));

		ContactUtil.logContact(con, 77, "first mail");
		ContactUtil.logContact(con, 77, "second mail");
		// Each logContact call takes the next occurrence number for the queue, and created_user
		// comes from the user the connection was audited as.
		assertEquals("2,second mail,jsmith", LoadUtil.execSQL(con, "SELECT occurrence_no || ',' || log_text || ',' || created_user "
				+ "FROM contact_queue_log WHERE queue_seq = 77 AND occurrence_no = 2"));
		ContactUtil.sendInvitationNotification(con, 77, 3, "boss@example.com", "ann@example.com");
		// The notice becomes the third log row for the queue, and its text names the second
		// address.
		assertTrue(LoadUtil.execSQL(con, "SELECT log_text FROM contact_queue_log WHERE queue_seq = 77 AND occurrence_no = 3")
				.indexOf("ann@example.com") >= 0);
		con.close();

		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		org.apache.log4j.Logger.getLogger("trx.util.ContactUtil").addAppender(appender);
		// The connection is closed, so this call fails; the test passes only if the failure is
		// logged with the method label and the second address.
		ContactUtil.sendInvitationNotification(con, 77, 3, "boss@example.com", "ann@example.com");
		org.apache.log4j.Logger.getLogger("trx.util.ContactUtil").removeAppender(appender);
		assertTrue(log.toString(), log.toString().indexOf("contact_util.sendInvitationNotification") >= 0);
		assertTrue(log.toString(), log.toString().indexOf("ann@example.com") >= 0);
	}
}
