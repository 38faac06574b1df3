/*
 * STAND-IN for the Oracle stored packages the project calls (TRXSESS, TRXJOB, UTIL, CONTACT_UTIL, SAL) and
 * for EMPTY_BLOB()/EMPTY_CLOB(): H2 aliases (oracle-standin.sql) to these methods, which do the plain work
 * each name says on the schema's tables, through the calling connection.
 */
package standin.oracle;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class StoredPackages {

    public static byte[] emptyBlob() {
        return new byte[0];
    }

    /** EMPTY_CLOB(): an empty CLOB (an empty string would be NULL in Oracle mode). */
    public static Clob emptyClob(Connection c) throws SQLException {
        return c.createClob();
    }

    /** TRXSESS.SETUSERNAME: the user name audited for this session. */
    public static void setUserName(Connection c, String userName) throws SQLException {
        update(c, "SET @TRXSESS_USERNAME = ?", new Object[] {userName});
    }

    /** TRXSESS.GETUSERNAME */
    public static String getUserName(Connection c) throws SQLException {
        return (String) value(c, "SELECT CAST(@TRXSESS_USERNAME AS VARCHAR2(100)) FROM DUAL", new Object[0]);
    }

    /** TRXJOB.ADD(category, job name, program type, program name): a new job, returns its job_seq. */
    public static int addJob(Connection c, String category, String jobName, String programType, String programName)
            throws SQLException {
        int jobSeq = nextJobSeq(c);
        update(c, "INSERT INTO JOB_QUEUE (JOB_SEQ, CATEGORY, JOB_NAME, PROGRAM_TYPE, PROGRAM_NAME, STATUS_CODE) "
                + "VALUES (?, ?, ?, ?, ?, 'NEW')", new Object[] {jobSeq, category, jobName, programType, programName});
        return jobSeq;
    }

    /** TRXJOB.ADD(job name, parent job_seq): a new job, returns its job_seq. */
    public static int addJob(Connection c, String jobName, Integer parentJobSeq) throws SQLException {
        int jobSeq = nextJobSeq(c);
        update(c, "INSERT INTO JOB_QUEUE (JOB_SEQ, PARENT_JOB_SEQ, JOB_NAME, STATUS_CODE) VALUES (?, ?, ?, 'NEW')",
                new Object[] {jobSeq, parentJobSeq, jobName});
        return jobSeq;
    }

    /** TRXJOB.QUEUE(job_seq): queued to start now. */
    public static void queue(Connection c, int jobSeq) throws SQLException {
        queue(c, jobSeq, new Timestamp(System.currentTimeMillis()));
    }

    /** TRXJOB.QUEUE(job_seq, start): queued to start at the given time. */
    public static void queue(Connection c, int jobSeq, Timestamp start) throws SQLException {
        update(c, "UPDATE JOB_QUEUE SET STATUS_CODE = 'QUEUED', QUEUED_DATETIME = ? WHERE JOB_SEQ = ?",
                new Object[] {start, jobSeq});
    }

    /** TRXJOB.STARTLOG(job_seq): the job is running. */
    public static void startLog(Connection c, int jobSeq) throws SQLException {
        update(c, "UPDATE JOB_QUEUE SET STATUS_CODE = 'RUNNING', START_DATETIME = SYSDATE WHERE JOB_SEQ = ?",
                new Object[] {jobSeq});
    }

    /** TRXJOB.LOG(job_seq, type, text): a line of the job's log. */
    public static void log(Connection c, int jobSeq, String msgType, String msg) throws SQLException {
        update(c, "INSERT INTO TRXJOB.JOB_LOG (JOB_SEQ, LOG_NO, MSG_TYPE, MSG_TEXT, LOG_DATETIME) SELECT ?, "
                + "NVL(MAX(LOG_NO), 0) + 1, ?, ?, SYSDATE FROM TRXJOB.JOB_LOG WHERE JOB_SEQ = ?",
                new Object[] {jobSeq, msgType, msg, jobSeq});
    }

    /** TRXJOB.ENDLOG(job_seq, errors, processed, loaded): the job is done, with its record counts. */
    public static void endLog(Connection c, int jobSeq, int recError, int recProcessed, int recLoaded) throws SQLException {
        update(c, "UPDATE JOB_QUEUE SET STATUS_CODE = 'COMPLETE', END_DATETIME = SYSDATE, REC_ERROR = ?, "
                + "REC_PROCESSED = ?, REC_LOADED = ? WHERE JOB_SEQ = ?",
                new Object[] {recError, recProcessed, recLoaded, jobSeq});
    }

    /** TRXJOB.SETJOBPARAM(job_seq, name, value): a parameter of the job, its number or date given as text. */
    public static void setJobParam(Connection c, int jobSeq, String name, String value) throws SQLException {
        update(c, "INSERT INTO JOB_RUNTIME_PARAMETERS (JOB_SEQ, PAR_NAME, OCCURRENCE_NO, PAR_TYPE_CODE, PAR_STRING) "
                + "VALUES (?, ?, 1, 'S', ?)", new Object[] {jobSeq, name, value});
    }

    /** UTIL.GET_NEXT_VALUE(sequence): the sequence's next value. */
    public static int getNextValue(Connection c, String sequence) throws SQLException {
        return ((Number) value(c, "SELECT " + sequence + ".NEXTVAL FROM DUAL", new Object[0])).intValue();
    }

    /** CONTACT_UTIL.SENDINVITATIONNOTIFICATION: records the notification in the item's contact log. */
    public static void sendInvitationNotification(Connection c, int queueSeq, int threshold, String thresholdEmail,
            String email) throws SQLException {
        update(c, "INSERT INTO CONTACT_QUEUE_LOG (QUEUE_SEQ, OCCURRENCE_NO, LOG_TEXT, CREATED_USER, CREATED_DATETIME) "
                + "SELECT ?, NVL(MAX(OCCURRENCE_NO), 0) + 1, ?, TRXSESS.GETUSERNAME(), SYSDATE FROM CONTACT_QUEUE_LOG "
                + "WHERE QUEUE_SEQ = ?", new Object[] {queueSeq, "Invitation notification to " + email + " (threshold "
                + threshold + " reached, notified " + thresholdEmail + ")", queueSeq});
    }

    /** SITEDATA.SAL.QUE_PAYLOAD: stores a site activity payload in SITE_ACTIVITY_LOG. */
    public static void quePayload(Connection c, Timestamp serverTime, String surveyId, String browser, String error,
            String eventId, String functionName, String functionTime, String host, String ua, String typeCode,
            String os, String programId, String message, String sessionId, String componentLabel, String pageNo,
            String targetRxId, String module, String userIp) throws SQLException {
        update(c, "INSERT INTO SITE_ACTIVITY_LOG (LOG_RECORD_TYPE_CODE, TARGETRX_ID, HOST_NAME, LOGIN_INFO, "
                + "TARGETRX_MODULE, SESSION_ID, ADDED_DATETIME, SD_MESSAGE) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[] {typeCode, targetRxId, host, userIp + " " + browser + " " + os, module, sessionId,
                serverTime, message});
    }

    private static int nextJobSeq(Connection c) throws SQLException {
        return ((Number) value(c, "SELECT TRXJOB.JOB_SEQ.NEXTVAL FROM DUAL", new Object[0])).intValue();
    }

    private static PreparedStatement prepare(Connection c, String sql, Object[] args) throws SQLException {
        PreparedStatement ps = c.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) {
            ps.setObject(i + 1, args[i]);
        }
        return ps;
    }

    private static void update(Connection c, String sql, Object[] args) throws SQLException {
        PreparedStatement ps = prepare(c, sql, args);
        try {
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    private static Object value(Connection c, String sql, Object[] args) throws SQLException {
        PreparedStatement ps = prepare(c, sql, args);
        try {
            ResultSet rs = ps.executeQuery();
            rs.next();
            return rs.getObject(1);
        } finally {
            ps.close();
        }
    }
}
