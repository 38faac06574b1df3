/*
 * Deploys the compiled classes in an embedded EJB container with an in-memory ActiveMQ broker,
 * sends tilde-separated text messages to LoggerQueue and checks that the message bean turns each
 * one into a site_activity_log row. Every session id carries the current time, so rows from
 * earlier runs cannot match. The bean works asynchronously, so rows are read by polling, and a
 * malformed message must appear as a "Bad message" line in the bean's logger.
 */
package trx.util;

import static org.junit.Assert.*;

import java.io.File;
import java.sql.Connection;
import java.util.Properties;

import javax.ejb.embeddable.EJBContainer;
import javax.jms.ConnectionFactory;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import trx.util.db.DBConnectionFactory;

public class LoggerMessageBeanTest {

	private static EJBContainer container;

	@BeforeClass
	public static void deploy() throws Exception {
		Properties p = new Properties();
		p.put(EJBContainer.MODULES, new File("target/classes"));
		// A non-persistent in-VM broker keeps the test self-contained and keeps no stored messages
		// between runs.
		p.put("Default JMS Resource Adapter.BrokerXmlConfig", "broker:(vm://localhost)?useJmx=false&persistent=false");
		p.put("Default JMS Resource Adapter.ServerUrl", "vm://localhost?waitForStart=20000");
		container = EJBContainer.createEJBContainer(p);
	}

	@AfterClass
	public static void undeploy() {
		container.close();
	}

	/**
	 * Polls up to 100 times at 100 ms intervals, about ten seconds in all, until the session has a
	 * row; each row is its ten columns joined by commas and closed by a semicolon, and an empty
	 * result means no row arrived in time.
	 */
	private static String rows(String session) throws Exception {
		Connection con = DBConnectionFactory.getConnection();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 100 && sb.length() == 0; i++) {
			Thread.sleep(100);
			java.sql.ResultSet rs = con.createStatement().executeQuery("SELECT log_record_type_code, targetrx_id, "
					+ "host_name, login_info, javascript_flag, targetrx_module, user_name, verification_str, events_no, "
					+ "sd_message FROM site_activity_log WHERE session_id = '" + session + "'");
			while (rs.next()) {
				for (int c = 1; c <= 10; c++) {
					sb.append(rs.getString(c)).append(c < 10 ? "," : ";");
				}
			}
		}
		con.close();
		return sb.toString();
	}

	@Test
	public void queuedActivityBecomesLogRows() throws Exception {
		String run = String.valueOf(System.currentTimeMillis());
		java.io.StringWriter log = new java.io.StringWriter();
		org.apache.log4j.Logger.getLogger("LoggerMessageBean").addAppender(
				new org.apache.log4j.WriterAppender(new org.apache.log4j.SimpleLayout(), log));
		// create=false joins the broker the container started instead of starting a second one.
		ConnectionFactory cf = new ActiveMQConnectionFactory("vm://localhost?create=false");
		javax.jms.Connection jms = cf.createConnection();
		Session session = jms.createSession(false, Session.AUTO_ACKNOWLEDGE);
		Queue queue = session.createQueue("LoggerQueue");
		MessageProducer producer = session.createProducer(queue);
		producer.send(session.createTextMessage("malformed~" + run));
		// Fields in order: run stamp, record type, host, login, JavaScript flag, module, session
		// id and id; the PAGE message adds the event count, user name, verification string and
		// message text, so "true" is stored as 1 and "3" lands in events_no.
		producer.send(session.createTextMessage(run + "~LOGIN~web1~ann~true~survey~s8-" + run + "~T42"));
		producer.send(session.createTextMessage(run + "~PAGE~web1~ann~false~survey~s12-" + run + "~T42~3~ann~v1~done"));
		// An empty login is stored as null and a "null" JavaScript flag as a single space.
		producer.send(session.createTextMessage(run + "~LOGIN~web1~~null~survey~s-empty-" + run + "~T43"));
		jms.close();

		assertEquals("LOGIN,T42,web1,ann,1,survey,null,null,null,null;", rows("s8-" + run));
		assertEquals("PAGE,T42,web1,ann,0,survey,ann,v1,3,done;", rows("s12-" + run));
		// an empty field keeps the later fields in place
		assertEquals("LOGIN,T43,web1,null, ,survey,null,null,null,null;", rows("s-empty-" + run));
		assertTrue(log.toString(), log.toString().indexOf("Bad message: malformed~" + run) >= 0);
	}
}
