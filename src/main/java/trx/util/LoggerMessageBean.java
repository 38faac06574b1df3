/*
 * Records site-activity log entries that arrive as JMS text messages, one row per message in
 * SITE_ACTIVITY_LOG. onMessage splits the text on "~" into trimmed positional fields and hands
 * them to writeToDB, which maps positions to columns and picks an 8-column or 12-column insert by
 * field count. Any failure, including a non-text message or too few fields, reaches onMessage's
 * catch and is logged with the raw text.
 */
package trx.util;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import javax.ejb.EJBException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.ejb.SessionContext;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

import trx.util.db.DBConnectionFactory;

public class LoggerMessageBean implements
				 MessageDrivenBean, MessageListener {
	private SessionContext sc = null;
	private MessageDrivenContext ctx = null;
	private Logger log = new Logger("LoggerMessageBean");
	private Connection	conn = null;
	private static final String fields_short = "log_record_type_code, targetrx_id, host_name, login_info, "+
		"javascript_flag, targetrx_module, session_id, added_datetime";
	private static final String fields_long = "log_record_type_code, targetrx_id, host_name, login_info, "+
		"javascript_flag, targetrx_module, session_id, added_datetime,"+
		"user_name, verification_str, events_no, sd_message";
	public void setMessageDrivenContext(MessageDrivenContext ctx){
        this.ctx = ctx;

    }

    public void ejbCreate() {
        log.debug("ejbCreate");
    }

    public void ejbActivate(){}
    public void ejbPassivate(){}

    public void ejbRemove(){
    }

    public void setSessionContext(SessionContext sc) {

        this.sc = sc;
    }

	public void onMessage(Message msg){
		String message = null;
        try {
			TextMessage tm = (TextMessage)msg;
            message = tm.getText();
            if (message != null){
                // The -1 limit keeps trailing empty fields, so "a~b~" yields three values and the
                // field count stays positional.
                String values[] = message.split("~", -1);
				for(int i=0; i < values.length; i++){
					values[i] = values[i].trim();
				}
				writeToDB(values);
            }
        }
        catch(Exception e){
            log.warning("Bad message: " + message,e);
        }

	}

	/**
	 * Positions 1-7 fill the first seven columns except that msg[7] goes to targetrx_id; msg[0]
	 * supplies added_datetime. At least 8 fields are required, or indexing fails.
	 */
	private void writeToDB(String msg[]) throws RemoteException, EJBException {
		String message = "";
		String user = null;
		String events = null;
		String verification = null;
		String js = msg[4];
		String mySql = "insert into SITE_ACTIVITY_LOG (log_record_type_code, targetrx_id, host_name, login_info, "+
						"javascript_flag, targetrx_module, session_id, added_datetime) " +
						"values (?, ?, ?, ?, ?, ?, ?, ?)";

		// The javascript flag maps "null" or empty to a blank, "true" to "1" and "false" to "0";
		// any other text is stored unchanged.
		if (msg[4].equals("null")) {
			js = " ";
		}
		else if (msg[4].equals("")) {
			js = " ";
		}
		else if (msg[4].equals("true")) {
			js = "1";
		}
		else if (msg[4].equals("false")) {
			js = "0";
		}
		if (msg[7].equals("null")) {
			msg[7] = "";
		}

		try{
			// A connection is taken per message and closed in the finally block.
			conn = DBConnectionFactory.getConnection();
		}
		catch(Exception e){
			throw new RemoteException(e.getMessage());
		}

		// With 11 or more fields, msg[8] is events_no, msg[9] user_name and msg[10]
		// verification_str; with exactly 11, sd_message stays "".
		if (msg.length >= 11) {
			mySql = "insert into SITE_ACTIVITY_LOG (log_record_type_code, targetrx_id, host_name, login_info, "+
							"javascript_flag, targetrx_module, session_id, added_datetime,"+
							"user_name, verification_str, events_no, sd_message) " +
							"values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			user = msg[9];
			verification = msg[10];
			events = msg[8];
		}

		if (msg.length == 12) {
			message = msg[11];
		}

		PreparedStatement ps = null;
		try{
			ps = conn.prepareStatement(mySql);
			ps.setString(1, msg[1]);
			ps.setString(2, msg[7]);
			ps.setString(3, msg[2]);
			ps.setString(4, msg[3]);
			ps.setString(5, js);
			ps.setString(6, msg[5]);
			ps.setString(7, msg[6]);
			// msg[0] is epoch milliseconds; a non-numeric value throws NumberFormatException,
			// which skips the SQLException handler but still closes resources.
			long l = Long.parseLong(msg[0]);
			ps.setTimestamp(8, new Timestamp(l));

			if (msg.length >= 11) {
				ps.setString(9, user);
				ps.setString(10, verification);
				// events must parse as an int, e.g. "3", or the insert is abandoned.
				ps.setInt(11, Integer.parseInt(events));
				ps.setString(12, message);
			}
			ps.execute();
		}
		catch(SQLException se){
			log.error("LoggerBean#writeToDB" + se.getMessage()+ " Message=" + java.util.Arrays.toString(msg));
			throw new RemoteException(se.getMessage());
		}
		finally{
			try{if(ps != null) ps.close();
				conn.close();
			}catch(Exception e){}
		}
	}
}
