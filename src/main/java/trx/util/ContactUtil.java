/*
 * Helpers that store contact form letters, keep an audit log per queue item and call a stored
 * procedure, all through a JDBC Connection the caller supplies and keeps. Both form uploads draw a
 * number from form_seq and insert a contact_form_letters row under it with empty_clob() in the
 * form column, then return that number, or 0 when the insert fails. The file-based variant also
 * reads a text file, locks the new row with select for update, streams the text into its CLOB and
 * deletes the file afterwards. logContact numbers entries per queue item and commits;
 * sendInvitationNotification logs the call and its bind values on failure instead of throwing.
 */
package trx.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import oracle.jdbc.OracleResultSet;
import oracle.sql.CLOB;

/**
 * Various helper methods for contact admin screens.
 */
public class ContactUtil {
  private static org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger("trx.util.ContactUtil");

  /**
   * Insert a form row with an empty clob into table contact_form_letters
   * and return the sequence number of that form.
   */
  public static int uploadForm(Connection con, int list_id, String form_name, String email_subj, String study_name,
                               String form_qualifier, String form_footer) {
    // Starts at 0 so that a failure before the sequence value is read returns 0 to the caller.
    int formSeq = 0;
    try {
      Statement seqStmt = null;
      ResultSet seqRs = null;
      String getFormSeq = "select form_seq.nextval from dual";
      try {
        seqStmt = con.createStatement();
        seqRs = seqStmt.executeQuery(getFormSeq);
        // The result of next() is not checked because selecting from dual yields one row.
        seqRs.next();
        formSeq = seqRs.getInt(1);
        seqRs.close();
        seqStmt.close();

        // insert a row w/ an empty clob
        String insForm = "insert into contact_form_letters    "
            + "( list_id, form_seq, form_subject,      form_name, form,      study_name, form_qualifier, form_footer)      values (?,?,?,?,empty_clob(),?,?,?)";

        PreparedStatement insFormStmt = null;
        try {
          insFormStmt = con.prepareStatement(insForm);
          insFormStmt.setInt(1, list_id);
          insFormStmt.setInt(2, formSeq);
          insFormStmt.setString(3, email_subj);
          insFormStmt.setString(4, form_name);
          insFormStmt.setString(5, study_name);
          insFormStmt.setString(6, form_qualifier);
          insFormStmt.setString(7, form_footer);
          insFormStmt.execute();
          insFormStmt.close();
        } catch (SQLException insFormEx) {
          try {
            if (insFormStmt != null) {
              insFormStmt.close();
            }
          } catch (SQLException e) {
          }
          log.error("Error associating clob with pointer", insFormEx);
          // The sequence value already drawn is dropped, and 0 tells the caller that no form row
          // exists.
          formSeq = 0;
        }
      } catch (SQLException seqEx) {
        try {
          if (seqRs != null) {
            seqRs.close();
          }
          if (seqStmt != null) {
            seqStmt.close();
          }
        } catch (SQLException e) {
        }
        // formSeq is left as it was: 0 if the query itself failed, or the drawn number if only a
        // close call threw.
        log.error("Error getting sequence", seqEx);
      }
    } catch (Exception ex) {
      // Catches anything not thrown as SQLException, such as a runtime exception; formSeq keeps
      // whatever value it had reached.
      log.error("Error reading file", ex);
    }

    return formSeq;

  }

  /**
   * Read a form template from an uploaded file, store it as a clob in table contact_form_letters
   * and delete the file. Returns the sequence number of that form.
   */
  public static int uploadForm_deprecate(Connection con, int list_id, String form_name, String fileName, String email_subj) {
    int formSeq = 0;
    // A null fileName skips all file and database work, so the method returns 0.
    if (fileName != null) {
      File formLetterPtr = new File(fileName);
      // A missing file returns 0 before any database work, so no sequence value is drawn.
      if (!formLetterPtr.exists()) {
        System.out.println("Uploaded form does not exist");
        return 0;
      }

      try {
        StringBuffer buff = new StringBuffer();
        // Uses the platform default charset. Each line gets "\n" appended, so "a\r\nb" becomes
        // "a\nb\n", including a trailing newline.
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)));
        try {
          String line;
          while ( (line = in.readLine()) != null) {
            buff.append(line + "\n");
          }
        } finally {
          in.close();
        }

        Statement seqStmt = null;
        ResultSet seqRs = null;
        String getFormSeq = "select form_seq.nextval from dual";
        try {
          seqStmt = con.createStatement();
          seqRs = seqStmt.executeQuery(getFormSeq);
          seqRs.next();
          formSeq = seqRs.getInt(1);
          seqRs.close();
          seqStmt.close();

          // insert a row w/ an empty clob
          String insForm = "insert into contact_form_letters    "
              + "( list_id, form_seq, form_subject,      form_name, form)   values (?,?,?,?,empty_clob())";

          PreparedStatement insFormStmt = null;
          try {
            insFormStmt = con.prepareStatement(insForm);
            insFormStmt.setInt(1, list_id);
            insFormStmt.setInt(2, formSeq);
            insFormStmt.setString(3, email_subj);
            insFormStmt.setString(4, form_name);
            insFormStmt.execute();
            insFormStmt.close();

            // open an output stream to write the text into the clob
            String getForm = "select form from contact_form_letters where form_seq = ? for update";
            PreparedStatement getFormStmt = null;
            OracleResultSet getFormRs = null;
            CLOB formClob = null;
            try {
              // Auto-commit is turned off so the row lock taken by select for update lasts while
              // the CLOB is written. Turning it back on commits that work, under the JDBC rule for
              // changing the mode inside a transaction.
              con.setAutoCommit(false);
              getFormStmt = con.prepareStatement(getForm);
              getFormStmt.setInt(1, formSeq);
              getFormRs = (OracleResultSet) getFormStmt.executeQuery();
              // form_seq was just drawn from the sequence, so this loop is expected to write
              // exactly one row.
              while (getFormRs.next()) {
                formClob = getFormRs.getCLOB(1);
                Writer formStream = formClob.getCharacterOutputStream();
                formStream.write(buff.toString());
                formStream.close();
              }
              if (getFormRs != null) {
                getFormRs.close();
              }
              getFormStmt.close();
              con.setAutoCommit(true);
            } catch (Exception getFormEx) {
              try {
                // Rolls back the CLOB write and restores auto-commit before closing, so the
                // connection is not left in manual-commit mode.
                con.rollback();
                con.setAutoCommit(true);
                if (getFormRs != null) {
                  getFormRs.close();
                }
                getFormStmt.close();
              } catch (SQLException e) {
              }
              log.error("Error writing form to clob", getFormEx);
              formSeq = 0;
            }
          } catch (SQLException insFormEx) {
            try {
              if (insFormStmt != null) {
                insFormStmt.close();
              }
            } catch (SQLException e) {
            }
            log.error("Error associating clob with pointer", insFormEx);
            formSeq = 0;
          }
        } catch (SQLException seqEx) {
          try {
            if (seqRs != null) {
              seqRs.close();
            }
            if (seqStmt != null) {
              seqStmt.close();
            }
          } catch (SQLException e) {
          }
          log.error("Error getting sequence", seqEx);
        }
      } catch (Exception ex) {
        log.error("Error reading file", ex);
      }
      // remove the file from the server
      if (formLetterPtr.exists()) {
        // Runs after every path through the try, successful or not, once the file was found to
        // exist.
        formLetterPtr.delete();
      }
    }

    return formSeq;

  }

  /**
   * Insert a row into contact_queue_log for audit all communications for an item
   */
  public static void logContact(Connection con, int queueSeq, String msg) {

    // occurrence_no counts up per queue item: with entries 1 and 2 it becomes 3, and with none,
    // nvl turns the null max into 1. The same queueSeq is bound twice, once as the value and once
    // for the where clause.
    String insSql = "insert into contact_queue_log                "
        + "(queue_seq,occurrence_no, log_text,         created_user, created_datetime)            "
        + "select ?,nvl(max(occurrence_no) + 1,1),           ?,trxSess.getUserName(),sysdate     "
        + "from   contact_queue_log                  where  queue_seq = ?";

    PreparedStatement insStmt = null;
    try {
      insStmt = con.prepareStatement(insSql);
      insStmt.setInt(1, queueSeq);
      insStmt.setString(2, msg);
      insStmt.setInt(3, queueSeq);
      insStmt.execute();
      insStmt.close();
      // Commits everything pending on the connection, not only this insert.
      con.commit();
    } catch (SQLException insEx) {
      try {
        if (insStmt != null) {
          insStmt.close();
        }
      } catch (SQLException e) {
      }
      // The failure is only printed. The caller gets no signal that the log entry was not written.
      insEx.printStackTrace();
    }

  }



  /*
   * Call the stored procedure contact_util.sendInvitationNotification.
   *
   * @param queueSequence  The contact queue item
   * @param threshold  The threshold breached
   * @param thresholdEmail  Passed on to the procedure
   * @param email  Passed on to the procedure
   */
  public static void sendInvitationNotification(Connection connection, int queueSequence, int threshold, String thresholdEmail, String email) {
      // JDBC escape syntax for a stored procedure call, which the driver translates to the
      // database's own call form.
      String call = "{ call contact_util.sendInvitationNotification(?, ?, ?, ?) }";
      CallableStatement stmt = null;

      try {
          stmt = connection.prepareCall(call);
          stmt.setInt(1, queueSequence);
          stmt.setInt(2, threshold);
          stmt.setString(3, thresholdEmail);
          stmt.setString(4, email);
          stmt.executeQuery();
          stmt.close();
      } catch (SQLException sqle) {
          // Bind values are collected in parameter order, with the ints turned into strings, so
          // the log shows the exact call that failed.
          List parameters = new ArrayList(4);
          parameters.add(String.valueOf(queueSequence));
          parameters.add(String.valueOf(threshold));
          parameters.add(thresholdEmail);
          parameters.add(email);

          SQLError error = new SQLError(call);
          error.setBindParameters(parameters);

          log.error(error.toString(), sqle);

          // The close on the success path is skipped when the call throws, so the statement is
          // closed here instead; errors from closing are ignored.
          try {
              if (stmt != null) {
                  stmt.close();
              }
          } catch (SQLException se) {}
      }
  }
}
