package trx.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.SystemUtils;

/**
 * This is a helper class for managing email send operations.
 */
public class Mailer {

	private static org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger("trx.util.Mailer");

	private static String MAIL_HOST_PROPERTY = "mail.smtp.host";
                
	private static String MAIL_SERVER = "smtp.example";

	/*
	 * This method will send an email.
	 *
	 * @param recipient The email address to send to.
	 * @param sender The sender of the email.
	 * @param subject The subject of the email.
	 * @param body The body of the email message.
	 */
	public static void sendMail(String recipient, String sender, String subject, String body) {
            
		String recipientArray[] = { recipient };
                
		sendMail(recipientArray, sender, subject, body);
	}

	/*
	 * This method will send an email.
	 *
	 * @param recipients The email addresses to send to.
	 * @param sender The sender of the email.
	 * @param subject The subject of the email.
	 * @param body The body of the email message.
	 */
	public static void sendMail(String recipients[], String sender, String subject, String body) {

		sendMail(recipients, null, null, sender, subject, body);
	}

	/*
	 * This method will send an email.
	 *
	 * @param recipients The email addresses to send to.
	 * @param cc The CC email.
	 * @param bcc The blind recepient email.
	 * @param sender The sender of the email.
	 * @param subject The subject of the email.
	 * @param body The body of the email message.
	 */
	public static void sendMail(String recipients[], String cc[], String bcc[], String sender, String subject, String body) {

		Properties properties = new Properties();
                
		properties.put(MAIL_HOST_PROPERTY, MAIL_SERVER);
                
		String senders[] = { sender };

		// validateAddress drops and logs every address that fails to parse. The message is then
		// built from whatever survives, so some recipients may be skipped without notice.
		InternetAddress senderArray[] = validateAddress(senders);

		InternetAddress recipientArray[] = validateAddress(recipients);

		// A null cc or bcc becomes an empty array, never null.
		InternetAddress ccArray[] = validateAddress(cc);

		InternetAddress bccArray[] = validateAddress(bcc);
                
		try {

			// A new Session is built on every call, with no authenticator, from the host property
			// set above.
			MimeMessage message = new MimeMessage(Session.getInstance(properties, null));

			message.addFrom(senderArray);

			message.setRecipients(Message.RecipientType.TO, recipientArray);

			message.setRecipients(Message.RecipientType.CC, ccArray);

			message.setRecipients(Message.RecipientType.BCC, bccArray);

			message.setSubject(subject);

			message.setText(body);

			Transport.send(message);
		}
		catch (SendFailedException e) {
	
			// SendFailedException is a subclass of MessagingException, so this catch must stay
			// ahead of the general one. Any of the three address arrays may be null;
			// ArrayUtils.toString prints null as "{}".
			Address invalidNotSent[] = e.getInvalidAddresses();
		
			Address validNotSent[] = e.getValidUnsentAddresses();

			Address validSent[] = e.getValidSentAddresses();
			
			String message = new StringBuffer("A failure occured while attempting to send the email. View details below:")
			.append(SystemUtils.LINE_SEPARATOR)
			.append("[error]=").append(e.getMessage())
			.append(SystemUtils.LINE_SEPARATOR)
			.append("[subject]=").append(subject)
			.append(SystemUtils.LINE_SEPARATOR)
			.append("[invalid not sent]=").append(ArrayUtils.toString(invalidNotSent))
			.append(SystemUtils.LINE_SEPARATOR)
			.append("[valid not sent]=").append(ArrayUtils.toString(validNotSent))
			.append(SystemUtils.LINE_SEPARATOR)
			.append("[valid sent]=").append(ArrayUtils.toString(validSent))
			.append(SystemUtils.LINE_SEPARATOR)
			.toString();
			// Failures are logged and never rethrown, so callers of sendMail cannot tell whether
			// the mail went out.
			log.error(message, e);
		}
		catch (MessagingException e) {
			
			String message = new StringBuffer("A messaging exception occured sending email. View details below:")
			.append(SystemUtils.LINE_SEPARATOR)
			.append("[error]=").append(e.getMessage())
			.append(SystemUtils.LINE_SEPARATOR)
			.append("[subject]=").append(subject)
			.append(SystemUtils.LINE_SEPARATOR)
			.append("[recipients]=").append(ArrayUtils.toString(recipientArray))
			.append(SystemUtils.LINE_SEPARATOR)
			.append("[cc]=").append(ArrayUtils.toString(ccArray))
			.append(SystemUtils.LINE_SEPARATOR)
			.append("[bcc]=").append(ArrayUtils.toString(bccArray))
			.append(SystemUtils.LINE_SEPARATOR)
			.toString();
			log.error(message, e);
		}
	}

	/*
	 * Helper method to create InternetAddress objects.
	 */
	private static InternetAddress[] validateAddress(String[] addressArray) {
    
		InternetAddress internetAddressArray[] = null;
        
		List addressList = new ArrayList();
		if (addressArray != null) {
			for (int i=0; i < addressArray.length; i++) {
				try {
					InternetAddress internetAddress = new InternetAddress(addressArray[i]);
					addressList.add(internetAddress);
				}
				catch (AddressException e) {
					
					// getPos is -1 when the parser could not locate the error.
					String invalidAddress = e.getRef();
					int position = e.getPos();
					String message = new StringBuffer("Invalid address format: ").append(invalidAddress)
					.append("; Parsing error occured at position: ").append(position)
					.toString();
					log.error(message, e);
				}
			}
		}
		internetAddressArray = new InternetAddress[addressList.size()];
		// The cast is needed because addressList is a raw List. The result has one entry per valid
		// address, and is empty for null or all-invalid input.
		return (InternetAddress[]) addressList.toArray(internetAddressArray);
	}
}
