package trx.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

public class MailTest {

	private GreenMail smtp;

	@Before
	public void start() {
		smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
	}

	@After
	public void stop() {
		smtp.stop();
	}

	@Test
	public void mailerDeliversToTheMailHost() throws Exception {
		Mailer.sendMail("ann@example.com", "jobs@example.com", "one", "first body");
		Mailer.sendMail(new String[] {"bob@example.com", "not@an@address", "cy@example.com"}, "jobs@example.com", "two", "second");
		Mailer.sendMail(new String[] {"dee@example.com"}, new String[] {"cc@example.com"}, new String[] {"bcc@example.com"},
				"jobs@example.com", "three", "third");
		// Six deliveries: one from the first call, two for the valid addresses of the second, and
		// three for the to, cc and bcc recipients of the third.
		assertTrue(smtp.waitForIncomingEmail(5000, 6));
		MimeMessage[] mail = smtp.getReceivedMessages();
		assertEquals(6, mail.length);
		assertEquals("one", mail[0].getSubject());
		assertEquals("first body", GreenMailUtil.getBody(mail[0]));
		assertEquals("jobs@example.com", mail[0].getFrom()[0].toString());
		// the invalid address is dropped, the others still get "two"
		assertEquals("two", mail[1].getSubject());
		assertEquals("two", mail[2].getSubject());
		// Each delivered copy of the second message carries both valid addresses in its headers.
		assertEquals("[bob@example.com, cy@example.com]", java.util.Arrays.toString(mail[1].getAllRecipients()));
		// The last stored copy comes from the third send and carries its cc header.
		assertEquals("cc@example.com", mail[5].getRecipients(Message.RecipientType.CC)[0].toString());
	}

	@Test
	public void mailHelperSendsThroughTheJndiSession() throws Exception {
		Properties props = new Properties();
		props.put("mail.smtp.host", "localhost");
		SimpleNamingContextBuilder jndi = SimpleNamingContextBuilder.emptyActivatedContextBuilder();
		// The session bound under this name sets only the SMTP host, so JavaMail's default port
		// 25, where GreenMail listens, is used.
		jndi.bind("java:mail-MailSession", Session.getInstance(props));
		File file = new File("target/report.txt");
		FileWriter w = new FileWriter(file);
		w.write("attached text");
		w.close();

		MailHelper helper = new MailHelper();
		assertTrue(helper.createAndSendMail("jobs@example.com", "ann@example.com", "plain", "plain body"));
		assertTrue(helper.createAndSendMailMulti("jobs@example.com", "ann@example.com", "multi", "text body", "<b>html body</b>"));
		assertTrue(helper.createAndSendMail("jobs@example.com", "ann@example.com", "file", "see file", "text/plain", file.getPath(), "report.txt"));
		// An empty recipient makes the send report false and adds no message, so only three are
		// awaited.
		assertFalse(helper.createAndSendMail("jobs@example.com", "", "nobody", "x"));

		assertTrue(smtp.waitForIncomingEmail(5000, 3));
		MimeMessage[] mail = smtp.getReceivedMessages();
		assertEquals("plain body", GreenMailUtil.getBody(mail[0]));
		Multipart multi = (Multipart) mail[1].getContent();
		// The multipart keeps the text part first and the HTML part second; in the attachment mail
		// the file is the second part, under the name given.
		assertEquals("text body", multi.getBodyPart(0).getContent());
		assertEquals("<b>html body</b>", multi.getBodyPart(1).getContent());
		Multipart withFile = (Multipart) mail[2].getContent();
		assertEquals("report.txt", withFile.getBodyPart(1).getFileName());
		assertEquals("attached text", withFile.getBodyPart(1).getContent());
	}

	@Test
	public void mimeCoderRoundTrip() {
		String text = "line one\nline two";
		String encoded = MimeCoder.encodeString(text);
		// The encoded form is trimmed only for the comparison, and decodeString must still accept
		// the untrimmed value.
		assertEquals("bGluZSBvbmUKbGluZSB0d28=", encoded.trim());
		assertEquals(text, MimeCoder.decodeString(encoded));
	}
}
