/*
 * Collects string constants used as lookup names for service home entries, a mail session and one
 * mail setting; classes use them by implementing or referencing the interface.
 */
package trx.util;

public interface JNDINames {
	/**
	 * Each value in this group is a dotted name under the trx package tree ending in Home.
	 */
	public static final String MAILER_EJBHOME = "trx.mail.ejb.MailerHome";
	public static final String VERIFY_EJBHOME = "trx.user.service.VerificationHome";
	public static final String USER_EJBHOME = "trx.user.service.UserHome";
	public static final String REFERENCE_EJBHOME = "trx.reference.ReferenceHome";
	public static final String EVENT_EJBHOME = "trx.event.service.EventManagerHome";
	public static final String PERSON_EJBHOME = "trx.person.service.PersonEntityHome";
	public static final String PRODUCTMATRIX_EJBHOME = "trx.survey.service.ProductMatrixHome";
	public static final String AGGREGATE_EJBHOME = "trx.aggregates.AggregateServiceHome";
	public static final String GOLDLIST_EJBHOME = "trx.util.service.GoldListServiceHome";
	public static final String DJAVA_EJBHOME = "trx.djava.DjavaServiceHome";
	public static final String BLACKBOX_EJBHOME = "trx.survey.service.BlackBoxServiceHome";
	
	/**
	 * The second name sits under java:comp/env, so a lookup resolves it within the calling
	 * component's environment.
	 */
	public static final String MAIL_SESSION = "mail-MailSession";
	public static final String SEND_CONFIRMATION_MAIL = "java:comp/env/sendConfirmationMail";

}
