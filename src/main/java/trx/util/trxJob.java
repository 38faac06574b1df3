package trx.util;

import java.lang.reflect.Array;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Static wrappers around the database package trxJob and the job tables. The caller owns the
 * Connection, and these methods never close it. SQLExceptions are logged and swallowed, so failure
 * shows only as a 0 or null result, or not at all. Other runtime exceptions still propagate.
 */
public class trxJob {
  private static Logger log = Logger.getLogger("trx.util.trxJob") ;

  /**
   *creates a job
   *
   *@param con   the database connection
   *@param category the job category
   *@param jobName the job name
   *@param programType the program type
   *@param programName the program name
   *@return the job_seq of the newly created job
  */
  public static int add(Connection con, String category, String jobName, String programType, String programName)
  {
    CallableStatement stmt = null;
    // Stays 0 if the call fails, so 0 means that no job was created.
    int jobSeq=0;
    try
    {
      // An anonymous PL/SQL block is used so the function's return value can bind to out parameter
      // 1.
      stmt = con.prepareCall("BEGIN ? := trxJob.add(?,?,?,?); END;");
      stmt.registerOutParameter (1, Types.INTEGER);
      stmt.setString(2, category);
      stmt.setString(3, jobName);
      stmt.setString(4, programType);
      stmt.setString(5, programName);
      stmt.execute();
      jobSeq = stmt.getInt(1);
      // On success the statement is closed here, and on failure in the catch block, so every path
      // closes it once.
      stmt.close();
    }
    catch (SQLException e) {
      if ( stmt != null ) try { stmt.close(); } catch (SQLException ignore) { }
      e.printStackTrace(System.out);
      log.error(e.getMessage(),e);
    }
    return jobSeq;
  }

  /**
   *creates a job
   *
   *@param con   the database connection
   *@param jobName the name of the executable (without extension)
   *@param parentJobSeq the job_seq of the process that is creating this job, or null
   *@return the job_seq of the newly created job
  */
  public static int add(Connection con, String jobName, Integer parentJobSeq)
  {
    CallableStatement stmt = null;
    int jobSeq=0;
    try
    {
      stmt = con.prepareCall("BEGIN ? := trxJob.add(?,?); END;");
      stmt.registerOutParameter (1, Types.INTEGER);
      stmt.setString(2, jobName);
      // A null parent is sent as SQL NULL instead of unboxing, which would throw
      // NullPointerException.
      if (parentJobSeq == null)
        stmt.setNull(3, Types.NULL);
      else
        stmt.setInt(3, parentJobSeq.intValue());
      stmt.execute();
      jobSeq = stmt.getInt(1);
    }
    catch (SQLException e) {
      log.error(e.getMessage(),e);
    }
    finally
    {
      // The finally block closes the statement on every path. This overload logs only and does not
      // print to stdout.
      if ( stmt != null ) try { stmt.close(); } catch (SQLException ignore) { }
    }
    return jobSeq;
  }


  /**
   *adds a job to the queue
   *
   *@param con   the database connection
   *@param jobSeq the job_seq of the executable
   */
  public static void queue(Connection con, int jobSeq)
  {
    CallableStatement stmt = null;
    try
    {
      stmt = con.prepareCall("{ call trxJob.queue(?) }");
         stmt.setInt(1, jobSeq);
      stmt.execute();
      stmt.close();
    }
    catch (SQLException e) {
      if ( stmt != null ) try { stmt.close(); } catch (SQLException ignore) { }
      e.printStackTrace(System.out);
      log.error(e.getMessage(),e);
    }
  }

  /**
   *adds a job to the queue and optionally defers its start
   *
   *@param con   the database connection
   *@param jobSeq the job_seq of the executable
   *@param defer if defer is set to DEFER then the job is queued for sysdate + .4 days
   */
  public static void queue(Connection con, int jobSeq, String defer)
  {
    CallableStatement stmt = null;

    try
    {
      // Only the exact, case-sensitive string "DEFER" delays the job. Null or any other value
      // queues it immediately.
      if (defer != null && defer.equals("DEFER"))
        stmt = con.prepareCall("{ call trxJob.queue(?,sysdate + .4) }");
      else
        stmt = con.prepareCall("{ call trxJob.queue(?) }");
      stmt.setInt(1, jobSeq);
      stmt.execute();
      stmt.close();
    }
    catch (SQLException e) {
      if ( stmt != null ) try { stmt.close(); } catch (SQLException ignore) { }
      e.printStackTrace(System.out);
      log.error(e.getMessage(),e);
    }
  }

  /**
   *begins the logging for a job
   *
   *@param con   the database connection
   *@param jobSeq the job_seq of the job
   */
  public static void startLog(Connection con, int jobSeq)
  {
    CallableStatement stmt = null;
    try
    {
      stmt = con.prepareCall("{ call trxJob.startLog (?) }");
      stmt.setInt(1, jobSeq);
      stmt.execute();
      stmt.close();
    }
    catch (SQLException e) {
      if ( stmt != null ) try { stmt.close(); } catch (SQLException ignore) { }
      e.printStackTrace(System.out);
      log.error(e.getMessage(),e);
    }
  }

  /**
   *writes a message to the log for the job
   *
   *@param con   the database connection
   *@param jobSeq the job_seq of the job
   *@param msgType the type of message
   *@param msg the text of the message
   */
    public static void log(Connection con, int jobSeq, String msgType, String msg)
    {
    	CallableStatement stmt = null;
    	try
    	{
    		stmt = con.prepareCall("{ call trxJob.log(?,?,?) }");
    		stmt.setInt(1, jobSeq);
    		stmt.setString(2, msgType);
    		stmt.setString(3, msg);
    		stmt.execute();
    		stmt.close();
    	}
    	catch (SQLException e) {
    		if ( stmt != null ) try { stmt.close(); } catch (SQLException ignore) { }
    		e.printStackTrace(System.out);
    		log.error(e.getMessage(),e);
    	}
    }
  /**
   *ends the log for the job with the record counts
   *@param con   the database connection
   *@param jobSeq the job_seq of the job
   *@param recError number of records in error
   *@param recProcessed the number of records that were processed
   *@param recLoaded the number of records loaded into the DB
   */
  public static void endLog(Connection con, int jobSeq, int recError, int recProcessed, int recLoaded)
  {
    CallableStatement stmt = null;
    try
    {
      stmt = con.prepareCall("{ call trxJob.endLog(?,?,?,?) }");
      stmt.setInt(1, jobSeq);
         stmt.setInt(2, recError);
         stmt.setInt(3, recProcessed);
         stmt.setInt(4, recLoaded);
      stmt.execute();
      stmt.close();
    }
    catch (SQLException e) {
      if ( stmt != null ) try { stmt.close(); } catch (SQLException ignore) { }
      e.printStackTrace(System.out);
      log.error(e.getMessage(),e);
    }
  }

  /**
   *passes an integer parameter to a job to execute
   *@param jobSeq - the job_seq
   *@param name - the parameter name to set
   *@param value - the integer value
   */
  public static void setJobParam(Connection con, int jobSeq, String name, int value)
  {
    CallableStatement stmt = null;
    try
    {
      stmt = con.prepareCall("{ call trxJob.setJobParam(?,?,?) }");
      stmt.setInt(1, jobSeq);
      stmt.setString(2, name);
      stmt.setInt(3, value);
      stmt.execute();
      stmt.close();
    }
    catch (SQLException e) {
      if ( stmt != null ) try { stmt.close(); } catch (SQLException ignore) { }
      e.printStackTrace(System.out);
      log.error(e.getMessage(),e);
    }
  }

   /**
   *passes an character parameter to a job to execute
   *@param jobSeq - the job_seq
   *@param name - the parameter name to set
   *@param value - the character value
   */
  public static void setJobParam(Connection con, int jobSeq, String name, String value)
  {
    CallableStatement stmt = null;
    try
    {
      stmt = con.prepareCall("{ call trxJob.setJobParam(?,?,?) }");
      stmt.setInt(1, jobSeq);
      stmt.setString(2, name);
      stmt.setString(3, value);
      stmt.execute();
      stmt.close();
    }
    catch (SQLException e) {
      if ( stmt != null ) try { stmt.close(); } catch (SQLException ignore) { }
      e.printStackTrace(System.out);
      log.error(e.getMessage(),e);
    }
  }
  /**
    *passes a date parameter to a job to execute
    *@param jobSeq - the job_seq
    *@param name - the parameter name to set
    *@param value - the date value
    */
   public static void setJobParam(Connection con, int jobSeq, String name, Date value)
   {
     CallableStatement stmt = null;
     try
     {
       stmt = con.prepareCall("{ call trxJob.setJobParam(?,?,?) }");
       stmt.setInt(1, jobSeq);
       stmt.setString(2, name);
       // A null value throws NullPointerException here, and it is not caught. Only the
       // milliseconds carry over into java.sql.Date.
       stmt.setDate(3, new java.sql.Date(value.getTime()));
       stmt.execute();
       stmt.close();
     }
     catch (SQLException e) {
       if ( stmt != null ) try { stmt.close(); } catch (SQLException ignore) { }
       e.printStackTrace(System.out);
       log.error(e.getMessage(),e);
     }
   }
   /**
      *passes an array into the job_runtime_parameter table
      *@param jobSeq - the job_seq
      *@param name - the parameter name to set
      *@param value - the character values
      */
     public static void setJobParam(Connection con, int jobSeq, String name, String value[])
     {
    // Array and Vector parameters bypass the stored procedure and insert one row per element, with
    // type code 'S'.
    String insParam = "insert into job_runtime_parameters " +
        "    ( job_seq, par_name, occurrence_no, " +
        "      par_type_code,par_string ) " +
        "    values (?,?,?,'S',?)";

     PreparedStatement stmt = null;
     try
     {
          stmt = con.prepareStatement(insParam);
          // Array.getLength(value) equals value.length. A null array throws before any insert.
          for (int i = 0; i < Array.getLength(value); i++)
          {
              stmt.setInt(1, jobSeq);
              stmt.setString(2, name);
              // occurrence_no is 1-based: {"a","b"} inserts occurrences 1 and 2.
              stmt.setInt(3, i + 1);
              stmt.setString(4, value[i]);
              stmt.execute();
          }
        if ( stmt != null )
          stmt.close();
       // This commit also commits any other uncommitted work on the caller's connection. An empty
       // array inserts nothing but still commits.
       con.commit();
     }
     catch (SQLException e) {
       if ( stmt != null ) try { stmt.close(); } catch (SQLException ignore) { }
       // Rolling back discards the rows already inserted, together with any other uncommitted work
       // on the connection, when auto-commit is off.
       try { con.rollback(); } catch (SQLException ignore) { }
       e.printStackTrace(System.out);
       log.error(e.getMessage(),e);
     }
   }

   /**
      *passes a vector into the job_runtime_parameter table
      *@param jobSeq - the job_seq
      *@param name - the parameter name to set
      *@param value - the character values
      */
     public static void setJobParam(Connection con, int jobSeq, String name, Vector value)
     {
	String insParam = "insert into job_runtime_parameters " +
	    "    ( job_seq, par_name, occurrence_no, " +
	    "      par_type_code,par_string ) " +
	    "    values (?,?,?,'S',?)";

	 PreparedStatement stmt = null;
	 String valueString;
	 int i;
	 try
	 {
	     Enumeration valuesEnum = value.elements();
	     i = 1;
	     stmt = con.prepareStatement(insParam);
	     while ( valuesEnum.hasMoreElements() ) {
		 // Every element must be a String. Any other type throws ClassCastException, which is not
		 // caught, and leaves earlier rows uncommitted.
		 valueString = (String) valuesEnum.nextElement(); 
		 stmt.setInt(1, jobSeq);
		 stmt.setString(2, name);
		 // Numbering starts at 1 and matches the array overload.
		 stmt.setInt(3, i++);
		 stmt.setString(4, valueString);
		 stmt.execute();
	     }
	     if ( stmt != null )
		 stmt.close();
	     con.commit();
	 }
	 catch (SQLException e) {
	     if ( stmt != null ) try { stmt.close(); } catch (SQLException ignore) { }
	     try { con.rollback(); } catch (SQLException ignore) { }
	     e.printStackTrace(System.out);
	     log.error(e.getMessage(),e);
	 }
     }

   /**
    * Returns null both when no job_queue row exists and when the query fails, so callers cannot
    * tell the two apart.
    */
   public static String getJobStatus(Connection connection, int jobSeq)
   {
      PreparedStatement statement = null;
      String statusCode=null;
      try
      {
         statement = connection.prepareStatement( "select status_code from job_queue where job_seq = ?" );
         statement.setInt( 1, jobSeq);
         ResultSet resultSet = statement.executeQuery();
         // Only the first row is read. The result set is closed together with the statement.
         if ( resultSet.next() )
            statusCode = resultSet.getString( "status_code");
         statement.close();
      }
      catch (SQLException e)
      {
         if ( statement != null ) try
         {
            statement.close();
         } catch (SQLException ignore)
         {
         }
         e.printStackTrace(System.out);
         log.error(e.getMessage(),e);
      }
      return statusCode;
   }
}
