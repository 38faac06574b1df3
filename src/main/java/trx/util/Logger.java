/*
 * Wraps a log4j logger for one named application: each info, warning, debug or error call builds a
 * bracketed entry of host, user or trx id, truncated session id and message, then hands it to
 * log4j at the matching level. Info, warning and debug calls first check whether log4j has that
 * level enabled, while error calls always build the entry and leave filtering to log4j.
 * Construction configures log4j from a classpath file and records the host name from the
 * environment in a field shared by all instances. Separately, profile timings are appended to a
 * plain file, site activity records go to a database stored procedure, and getSnapshot returns the
 * tail of the file behind the root logger's A1 appender.
 */
package trx.util;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.net.URL;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.xml.DOMConfigurator;

import trx.util.data.SiteActivityLogData;
import trx.util.db.DBConnectionFactory;

public class Logger {
	
	// names of the message types
	public static final String info    = "INFO";
	public static final String error   = "ERROR";
	public static final String warning = "WARNING";
	public static final String debug   = "DEBUG";
	/**
	 * Only profileIt writes this type; logIt has no branch for it.
	 */
	public static final String profile = "PROFILE";
	
	// used in constructing a single log message
	public static final String msgDelim = "~";
	/**
	 * Every field is wrapped as preSep value postSep and fields are joined by delim, e.g. [host]
	 * [user] [] [message].
	 */
	public static final String delim    = " ";
	public static final String preSep   = "[";
	public static final String postSep  = "]";		
	/**
	 * Written in place of the session field when no session id is given.
	 */
	public static final String nullSep  = "[]";		
	
	private static final String method = "logActivity";
			
	// log4j configuration file
	private static final String LOG_PROPERTIES_FILE = "/log4j.xml";
	/**
	 * Consulted only when /log4j.xml is not found on the classpath.
	 */
	private static final String LOG_PROPERTIES_FILE_OLD = "/logging.properties";
	
	// used internal
	private org.apache.log4j.Logger Log4J_Logger = null;
	private String appName = "unknown";
	/**
	 * Static, so each constructor call overwrites it for every instance; it is null when HOSTNAME
	 * is not set in the environment.
	 */
	private static String hostName = "unknown";	
	private static String hostURL="";
	
	/**
	 * Substrings matched against class names in profile; profiling does nothing while this is null
	 * or empty.
	 */
	private ArrayList profileClasses = null;
	/**
	 * Minimum elapsed milliseconds for a call to be written by profile.
	 */
	private static int profilemin = 10;
	/**
	 * Path that profileIt appends to.
	 */
	private static String profileFileName;
	private static int messageColumnSize = 490;
	
	/**
	 * Profiling runs only when this equals 1; any other value, including the default 0, turns it
	 * off.
	 */
	public int profileFlag;

	public static String email;
	
	
	public Logger(String aName){
		
		Log4J_Logger = org.apache.log4j.Logger.getLogger(aName);
		// Reconfigures log4j globally on every construction, not only the first.
		Logger.loadProperties();
		
		appName = aName;
		hostName = System.getenv("HOSTNAME");
	}
	
	public void setProfileFlag(int setVal) {
		profileFlag = setVal;
	}
	
	/**
	 * This method can be called to profile a method in a given class
	 * The parameters are self-explanatory
	 * Usage:
	 * Place this call at the begining of every method you wish to profile
	 * long sTime = System.currentTimeMillis();
	 * Then call this method before every exit point
	 * profile ("trx.TRXLogin",
	 *				"loginUser",
	 *				 tm,
	 *				 System.currentTimeMillis()
	 */
	 
	public void profile (String cname, String mname, long starttime, long endtime) {
		
		// are we profiling on?
		if(profileFlag != 1)
			return;
			
		// do we have any classes to profile?
		if (profileClasses == null || profileClasses.isEmpty())
			return;
		
		int pcsize = profileClasses.size();
		
		// is method's total time greater than our min time?
		long diff = endtime - starttime;
		
		// Calls shorter than profilemin are skipped; e.g. start 1000 and end 1008 give a diff of
		// 8, below 10, so nothing is written.
		if( diff >= profilemin ) {
			boolean matched = false;
			
			// check to see if we are profiling this method
			for(int i=0; i< pcsize; i++) {
				String pcname = (String) profileClasses.get(i);
	
				// see if the phrases match
				if(cname.indexOf(pcname)>-1) {
					matched = true;
					break;
				}
			}
	
			if (matched) {
				StringBuffer sb = new StringBuffer();
	
				// Produces e.g. "--------> Time to process trx.TRXLogin.loginUser = 42 ms"; no
				// username is passed, so the user field prints as [null].
				sb.append("--------> Time to process ")
					.append(cname).append(".").append(mname)
					.append(" = ")
					.append((endtime - starttime))
					.append(" ms");
				// log the profile
				profileIt(Logger.profile, sb.toString(), null, null);	
			}
		}		
	}
	
	public void info(String msg){
		
		if(Log4J_Logger.isInfoEnabled()){
			// No session id is passed, so the entry shows [] in the session slot.
			logIt(info,msg,null,"");	
		}		
	}
	
	public void info(String msg, Throwable ex){
		
		if(Log4J_Logger.isInfoEnabled()){
			logIt(info, msg, ex, "");
		}		
	}	
	
	public void info(String msg, String username){
		
		if(Log4J_Logger.isInfoEnabled()){
			logIt(info, msg, null, username);
		}		
	}
	
	/** 
	* Logs an informational message together with the session id and user id.
	*/
	public void info(String msg, String ses, String username){
		
		if(Log4J_Logger.isInfoEnabled()){
			logIt(info, msg, null, ses, username);
		}		
	}	
	
	public boolean isInfoOn(){
		
	 return Log4J_Logger.isInfoEnabled();
	}
		
	/**
	 * Error overloads skip the level check and always build the entry.
	 */
	public void error(String msg){
		logIt(error,msg,null, null,"");
	}	
	
	public void error(String msg, Throwable ex){
		logIt(error, msg, ex, null, "");
	}		
	
	public void error(String msg, Throwable ex, String ses){
		logIt(error,msg, ex, ses, "");
	}
	
	/**
	 * The trxid fills the user slot, so it appears second, right after the host.
	 */
	public void error(String msg, Throwable ex, String ses, String trxid){
		logIt(error,msg, ex, ses, trxid);
	}
		
	public void error(String msg, String ses, String trxid){
		logIt(error,msg, null, ses, trxid);
	}
	
	public void error(String msg, String ses){
		
		logIt(error,msg, null, ses, "");
	}
	
	
	public void warning(String msg){
		
		// Each warning overload checks WARN before building the entry.
		if(Log4J_Logger.isEnabledFor(Level.WARN)){
			logIt(warning,msg,null, "");
		}		
	}
	
	
	public void warning(String msg, Throwable ex){
		
		if(Log4J_Logger.isEnabledFor(Level.WARN)){
			logIt(warning,msg,ex, "");
		}
	}
	
	public void warning(String msg, String username){
		
		if(Log4J_Logger.isEnabledFor(Level.WARN)){
			logIt(warning, msg, null, username);
		}		
	}	
	
	public void warning(String msg, Throwable ex, String username){
		
		if(Log4J_Logger.isEnabledFor(Level.WARN)){
			logIt(warning, msg, ex, username);
		}		
	}	
	
	public void warning(String msg, String ses, String username){
		
		if(Log4J_Logger.isEnabledFor(Level.WARN)){
			logIt(warning, msg, null, ses, username);
		}		
	}	
	
	public void warning(String msg, Throwable ex, String ses, String username){
		
		if(Log4J_Logger.isEnabledFor(Level.WARN)){
			logIt(warning, msg, ex, ses, username);
		}		
	}	
	
	
	public boolean isWarningOn(){
		
		boolean inq = false;
		if(Log4J_Logger.isEnabledFor(Level.WARN)){
			inq = true;
		}
		
		return inq;
		
	}
	
	public void debug(String msg){
		
		if(Log4J_Logger.isDebugEnabled()){
			logIt(debug,msg,null, "");
		}		
	}
	
	public void debug(String msg, Throwable ex){
		
		if(Log4J_Logger.isDebugEnabled()){
			logIt(debug, msg, ex, "");
		}		
	}
	
	public void debug(String msg, String username){
		
		if(Log4J_Logger.isDebugEnabled()){
			logIt(debug, msg, null, username);
		}		
	}
	
	public void debug(String msg, String ses, String username){
		
		if(Log4J_Logger.isDebugEnabled()){
			logIt(debug, msg, null, ses, username);
		}		
	}
	
	
	
	public boolean isDebugOn(){
		
	 return Log4J_Logger.isDebugEnabled();
	}	
	
	/**
	 * Returns true when the body contains any listed phrase anywhere; lastIndexOf > -1 serves only
	 * as a contains test.
	 */
	public boolean filter(String body) {
		
		// returns true for known minor application errors
		if(body.lastIndexOf("No sf on return request")>-1)
			return true;
			
		if(body.lastIndexOf("Could not find valid survey data")>-1)
			return true;			
			
		if(body.lastIndexOf("taken to error page")>-1)
			return true;				
			
		if(body.lastIndexOf("Could not timeout activity")>-1)
			return true;
		
		if(body.lastIndexOf("taken to error page")>-1)
			return true;
		
		if(body.lastIndexOf("Could not suspend activity")>-1)
			return true;
		
		if(body.lastIndexOf("Error occurred on exit getting RequestDispatcher")>-1)
			return true;
		
		return false;
		
	}
	
	/**
	 * Renders the whole stack trace into a string and keeps its first 550 characters, e.g. a
	 * 2000-character trace keeps characters 0 to 549.
	 */
	public static String getStackString(Throwable e){
		StringWriter sw = new StringWriter();
		e.printStackTrace((new java.io.PrintWriter(sw)));
		String fullString = sw.toString();
		if(fullString.length() > 550){
			fullString = fullString.substring(0,550);
		}
		return fullString;
	}	
	
	/**
	 * Longer ids keep their first 20 characters and shorter ones come back unchanged; null is
	 * returned as null, since the else branch replaces the "unknown" default.
	 */
	private String truncSession(String ses) {
		String sesId = "unknown";

		if (ses != null && ses.length() > 20) {
			sesId = ses.substring(0,20);
		}
		else {
			sesId = ses;
		}
		return sesId;
	}
	
	/**
	 * SiteActivity Stored Proc call
	 */
	public void siteActivity(SiteActivityLogData sal) {
		
		// Host, module and server time are stamped onto the record here, overwriting whatever the
		// caller set.
		sal.setHost(hostName);
		sal.setTargetRxModule(appName);
		sal.setServerTime(System.currentTimeMillis());
		
		Connection conn = null;
		
		try {
			// A failed pool lookup is logged and leaves conn null, which skips the procedure call.
			conn = DBConnectionFactory.getConnection("registration_pool");
		}
		catch(Exception e) {
			error("siteActivity - Could not get database connection", e);
		}
		if(conn != null) {
			// One placeholder for each setter below; adding a field needs both a placeholder and a
			// setter at the next index.
			String fields = "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?";
				
			String sql = "{ call sitedata.SAL.que_payload "
				+ "(" + fields + ") }";
			
			CallableStatement cs = null;
			
			try {
				
				cs = conn.prepareCall(sql);
				
				cs.setTimestamp(1, new Timestamp(sal.getServerTime()));
				cs.setString(2, sal.getSurveyId());
				cs.setString(3, sal.getBrowser());
				// Parameter 4 carries the message only for error records and is empty otherwise,
				// while parameter 13 always carries it.
				cs.setString(4, sal.getError() ? sal.getMessage() : "");
				cs.setString(5, sal.getEventId());
				cs.setString(6, sal.getFunctionName());
				cs.setString(7, sal.getFunctionTime());
				// Reads HOSTNAME from the environment again rather than using the host field.
				cs.setString(8, System.getenv("HOSTNAME"));
				cs.setString(9, sal.getUa());
				cs.setString(10, sal.getTypeCode());
				cs.setString(11, sal.getOS());
				cs.setString(12, sal.getProgramId());
				cs.setString(13, sal.getMessage());
				cs.setString(14, sal.getSessionId());
				cs.setString(15, sal.getSurveyComponentLabel());
				cs.setString(16, sal.getSurveyPageNo());
				cs.setString(17, sal.getTargetRxId());
				cs.setString(18, sal.getTargetRxModule());
				cs.setString(19, sal.getUserIP());

				cs.execute();
				
				// commit when the connection is not in autocommit mode
				if(! conn.getAutoCommit()) {
					conn.commit();
				}
			}
			catch (SQLException se) {
				// Failures are logged with the record's debug string and not rethrown to the
				// caller.
				error("siteActivity - "+sal.debugString(), se);
			}
			catch(Exception e) {
				error("siteActivity - "+sal.debugString(), e);
			}
			finally {
				// Each close has its own try so a failure closing the statement still lets the
				// connection close.
				try {
					cs.close();
				}
				catch(Exception e) {}
				
				try {
					conn.close();
				}
				catch(Exception e) {}
				
				conn = null;
				cs = null;
			}

		}//if conn
	}//siteActivity
	
	
	/**
 	* Grab a snapshot from log file, and return it as String
 	* Returns the tail of the log file, at most N bytes, starting at the next full line.
 	*/
	public String getSnapshot(int bytes) throws IOException, InterruptedException {
		String fileName = "";
			
		String out = "";
		
		// get log file handler, and file name
		Appender appender = org.apache.log4j.Logger.getRootLogger().getAppender("A1");
		
		// Without an A1 appender on the root logger, a warning is logged and an empty string
		// returned.
		if(appender == null) {
			warning("Appender is null");
		}
		else {
			// A non-file appender leaves fileName empty, so opening it below throws and is caught
			// as a warning.
			if (appender instanceof FileAppender) {
				FileAppender app = (FileAppender)appender;
				fileName = app.getFile();
			}
				
			RandomAccessFile file = null;
			int pos = 0;
			
			try {
			
				file = new RandomAccessFile(fileName, "r");
				
				// Start offset is the length minus the smaller of bytes and the length; e.g. a
				// 5000-byte file with bytes 1000 starts at 4000, and with bytes 8000 starts at 0.
				pos = (int) file.length() - (int) Math.min(bytes, file.length());
				
				file.seek(pos);
				
				// skip partial line
				if (pos > 0) {
					// readLine moves past the next line terminator, so if pos falls exactly at a
					// line start that whole line is dropped as well.
					file.readLine();
				}
					
				int l = (int) (file.length() - file.getFilePointer());
				
				byte[] buf = new byte[l];
				
				file.read(buf, 0, l);
				
				// Bytes are decoded with the platform default charset.
				out = new String(buf, 0, l);
				
			}
			catch(Exception e) {
				warning("Cannot open log file for reading", e);
			}
			finally {
				if (file != null) {
					file.close();
				}
			}
		}
		
		return out;
	}
	
	// writes a profile entry, with an optional stack dump, straight to the profile file
	private synchronized void profileIt(String msgType, String msg, Throwable ex, String username){
		
			PrintWriter pw = null;

			try{
				// Opens the file in append mode on each call and closes it in finally;
				// synchronized keeps entries from concurrent callers on this instance from
				// interleaving, and I/O errors are silently dropped.
				pw = new PrintWriter(new FileWriter(profileFileName, true));

				// Layout is [date] [host] [user] [app] [type] [message], then any stack trace and
				// a line break.
				pw.print(Logger.preSep + (new Date()).toString() + Logger.postSep + Logger.delim);
				pw.print(Logger.preSep + hostName + Logger.postSep + Logger.delim);				
				pw.print(Logger.preSep+ username + Logger.postSep + Logger.delim);
				pw.print(Logger.preSep + appName + Logger.postSep + Logger.delim);
				pw.print(Logger.preSep + msgType + Logger.postSep + Logger.delim);
				pw.print(Logger.preSep + msg + Logger.postSep);
				if(ex!=null){
					ex.printStackTrace(pw);
				}
				pw.println("");
			}
			catch(IOException e){
			}
			finally{
				if(pw != null){
					pw.close();
				}
			}
	}
	
	private void logIt(String msgType, String msg, Throwable ex, String username){
		
		// Has no session id, so the entry shows [] in the session slot.
		logIt(msgType, msg, ex, null, username);
	}
	
	private void logIt(String msgType, String msg, Throwable ex, String sesId, String userId){
		
		// E.g. host web1, user bob, a 25-character session and message hi give [web1] [bob] [first
		// 20 characters] [hi].
		StringBuffer entry = new StringBuffer(256);
		
		entry.append(Logger.preSep + hostName + Logger.postSep + Logger.delim);				
		entry.append(Logger.preSep + userId + Logger.postSep + Logger.delim);
		if (sesId != null) {
			entry.append(Logger.preSep + truncSession(sesId) + Logger.postSep + Logger.delim);
		}
		else {
			entry.append(Logger.nullSep + Logger.delim);
		}
		entry.append(Logger.preSep + msg + Logger.postSep);

		// Types are matched by string equality with the constants; any other type, including
		// profile, falls through and nothing is logged.
		if( msgType.equals(info)){
			Log4J_Logger.info(entry.toString(), ex);
		}
		else if( msgType.equals(debug) ) {
			Log4J_Logger.debug(entry.toString(), ex);
		}	
		else if( msgType.equals(warning) ){
			
			// The throwable is passed only when present, choosing the one- or two-argument log4j
			// call.
			if(ex != null){
				Log4J_Logger.warn(entry.toString(), ex);
			}
			else{
				Log4J_Logger.warn(entry.toString());
			}
		}
		else if (msgType.equals(error)) {
			
			if(ex != null){
				Log4J_Logger.error(entry.toString(), ex);
			}
			else{
				Log4J_Logger.error(entry.toString());
			}
		}
	}
	
	public static void loadProperties(){
		
		// Looks for /log4j.xml on the classpath first, then falls back to /logging.properties.
		URL configFileResource = Logger.class.getResource(Logger.LOG_PROPERTIES_FILE);
		
		if(configFileResource == null){
			configFileResource = Logger.class.getResource(Logger.LOG_PROPERTIES_FILE_OLD);
		}
		
		if(configFileResource != null){
			String f = configFileResource.getFile();
			// XML goes through DOMConfigurator with the URL; any other file goes through
			// PropertyConfigurator with the URL's file path.
			if (f.endsWith(".xml")) {
				DOMConfigurator.configure(configFileResource);
			} else {
				PropertyConfigurator.configure(f);
			}
		}
		else{
			// With neither file found, only a line on standard out is written and log4j is left as
			// it was.
			System.out.println("ERROR: Could not load log4j config: " + Logger.LOG_PROPERTIES_FILE + " or " + Logger.LOG_PROPERTIES_FILE_OLD);
		}
	}	
}
