/*
 * Sends e-mail through a JavaMail Session looked up by JNDI name "java:mail-MailSession", in three
 * forms: one body with a chosen content type, a text and HTML pair as alternatives, or a body plus
 * one file attachment. Each method looks the session up again, builds a MimeMessage, sends it with
 * Transport.send and reports the outcome only as a boolean, logging failures instead of throwing
 * them. A null or empty recipient returns false before any lookup. Session lookup failures go to
 * NSlog, while address and send failures go to log.
 */
package trx.util;

import java.util.Date;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Provider;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import javax.naming.InitialContext;

public class MailHelper {

  static Provider _sunSMTP;
	
  private static Logger log = new Logger("MailHelper");
	private static Logger NSlog = new Logger("NS MailHelper");
	
	/**
	 * Delegates with "text/plain" as the content type of the body.
	 */
	public boolean createAndSendMail(String from, String to, String subject, String body)
	{
	  return createAndSendMail(from, to, subject, body,"text/plain");
	}
	
	/**
	 * Returns true only after Transport.send returns. A missing session, a sender that cannot be
	 * parsed or any error while building or sending is logged and gives false. The type parameter
	 * becomes the Content-Type of the single body, for example "text/html" for HTML mail.
	 */
	public boolean createAndSendMail(String from, String to, String subject, String body, String type)
	{
		Session session;
		if (to == null || to.equals(""))
			return false;
		try 
		{
		  InitialContext ic = new InitialContext();
			// The session is fetched from the naming context on every call, not kept between
			// calls.
			session = (Session)ic.lookup("java:mail-MailSession");
			log.debug("Mail session " + session);
			ic.close();
		} 
		catch (Exception e) 
		{
			NSlog.error("Mail Session Error - could not get context", e);
			return false;
		}
		log.debug("Mail session " + session);
		Message msg;
		InternetAddress ia;
		try {
		  msg = new MimeMessage(session);
		  // A sender string the InternetAddress constructor rejects ends the call here with false,
		  // before any header is set.
		  ia = new InternetAddress(from);
		}
		
		catch (Exception e) {
			log.warning("Bad e-mail address: From: " + from + " To: " + to 
					 + " Subj: " + subject + "MSG: " + e.getMessage());
			return false;
		}
		try {
			msg.setFrom(ia);
			msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to, false));
			msg.setSubject(subject);
			msg.setHeader("X-Mailer", "JavaMailer");
			msg.setSentDate(new Date());
			// The whole message content is this one data source with the given type; no multipart
			// is built.
			msg.setDataHandler(new DataHandler(new ByteArrayDataSource(body,type)));
			Transport.send(msg);
		} catch (Exception e) {
			log.warning("Send Mail Error: "
                                    + "From: " + from 
                                    + " To: " + to 
                                    + " Subj: " + subject
                                    + "MSG: " + e.getMessage());
			return false;
		}
		
		log.info("Sent mail: From: " + from + " To: " + to + " Subj: " + subject);
		return true;
	}

	// send mail with both a text and html variants
	public boolean createAndSendMailMulti(String from, String to, String subject, String textBody, String htmlBody)
	{

		Session session;
		if (to == null || to.equals(""))
			return false;
		try 
		{
		    InitialContext ic = new InitialContext();
			session = (Session)ic.lookup("java:mail-MailSession");
			log.debug("Mail session " + session);
			ic.close();
		} 
		catch (Exception e) 
		{
			NSlog.error("Mail Session Error", e);
			return false;
		}
		Message msg;
		InternetAddress ia;
		try {
		  msg = new MimeMessage(session);
		  ia = new InternetAddress(from);
		}
		
		catch (Exception e) {
			log.warning("Bad e-mail address: From: " + from + " To: " + to 
					 + " Subj: " + subject + "MSG: " + e.getMessage());
			return false;
		}
		try {
			msg.setFrom(ia);
			msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to, false));
			msg.setSubject(subject);
			msg.setSentDate(new Date());

			// The text part goes in first and the HTML part last, because a reader of
			// multipart/alternative picks the last part it can show, so HTML wins where supported
			// and plain text is the fallback.
			MimeMultipart mp = new MimeMultipart();


			BodyPart tp = new MimeBodyPart();
			tp.setText(textBody);
			mp.addBodyPart(tp);
			
			tp = new MimeBodyPart();
			tp.setContent(htmlBody,"text/html");
			mp.addBodyPart(tp);
			
			// The subtype is set before setContent, so the message is labelled
			// multipart/alternative rather than the default mixed.
			mp.setSubType("alternative");
			msg.setContent(mp);
			Transport.send(msg);
		} catch (Exception e) {
			log.warning("Send Mail Error: "
                                    + "From: " + from
                                    + " To: " + to 
                                    + " Subj: " + subject
                                    + "MSG: " + e.getMessage());
			return false;
		}
		
		log.info("Sent mail: From: " + from + " To: " + to + " Subj: " + subject);
		return true;
	}
 /**
  * Builds a multipart message with the body as the first part and the file at filePath as the
  * second part. Any failure while building or sending, including trouble with the file, is logged
  * and returns false.
  */
 public boolean createAndSendMail(String from, String to, String subject, String body, String type, String filePath, String fileName)
  {

    Session session;
    if (to == null || to.equals(""))
      return false;
    try 
    {
      InitialContext ic = new InitialContext();
      session = (Session)ic.lookup("java:mail-MailSession");
      log.debug("Mail session " + session);
      ic.close();
    }
    catch (Exception e)
    {
      NSlog.error("Mail Session Error", e);
      return false;
    }
    log.debug("Mail session " + session);
    Message msg;
    InternetAddress ia;
    try {
      msg = new MimeMessage(session);
      ia = new InternetAddress(from);
    }
    catch (Exception e) {
      log.warning("Bad e-mail address: From: " + from + " To: " + to 
           + " Subj: " + subject + "MSG: " + e.getMessage());
      return false;
    }
    try {
      msg.setFrom(ia);
      msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to, false));
      msg.setSubject(subject);
      msg.setSentDate(new Date());

      // create a part for the text body
      MimeBodyPart mbp1 = new MimeBodyPart();
      mbp1.setText(body);
      // This replaces the content set by setText on the line above, so the body's MIME type comes
      // from type.
      mbp1.setDataHandler(new DataHandler(new ByteArrayDataSource(body, type)));
  
      // create a part for the attachment
      MimeBodyPart mbp2 = new MimeBodyPart();
      FileDataSource fds = new FileDataSource(filePath);
        
      // initialize the part for the attachment   
      mbp2.setDataHandler(new DataHandler(fds));
      // fileName is the name recipients see and is independent of the name in filePath.
      mbp2.setFileName(fileName);

      // set the Multipart object to the mail or messsage
      Multipart mp = new MimeMultipart();
      mp.addBodyPart(mbp1);
      mp.addBodyPart(mbp2);
      msg.setContent(mp);
      
      Transport.send(msg); 
    } catch (Exception e) {
      log.warning("Send Mail Error: "
                                    + "From: " + from
                                    + " To: " + to 
                                    + " Subj: " + subject
                                    + "MSG: " + e.getMessage());
      return false;
    }

    log.info("Sent mail: From: " + from + " To: " + to + " Subj: " + subject);
    return true;
  }
}
