/*
 * Stores a tab-delimited input stream as a spreadsheet row, then creates a job that runs an
 * external parser command on it and queues that job. Callers give the stream through the
 * constructor or setStream, set the category, job name and optional parameters, and then call
 * load(Connection). load stores the sequence numbers it gets back in spreadsheetSequence and
 * jobSequence, and getJobSequence reads the second one afterwards. The static dumpLoadedBlob reads
 * a stored spreadsheet back into memory by its sequence number.
 */
package trx.tools.load;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import oracle.sql.BLOB;

import org.apache.log4j.Logger;

import trx.util.SQLError;
import trx.util.trxJob;

/**
 * Creates and queues a load job for a tab-delimited input stream
 * 
 */
public class TabDelimitedDatabaseLoader implements DatabaseLoader
{
  private static Logger log = Logger.getLogger(
      "trx.tools.load.TabDelimitedDatabaseLoader");

  private static String USER_NAME = "TRX_LOAD";
  /**
   * PERL and PARSER are passed unchanged as the last two arguments of trxJob.add when the job is
   * created.
   */
  private static String PERL = "PERL";
  private static String PARSER =
      "/u01/app/orainf/perl/gen_tabdel.pl -j";

  /**
   * Selects the one BLOB column for a single sequence number; it is also the text logged when that
   * query fails.
   */
  private static String SPREADSHEET_SQL =
      "select spreadsheet from spreadsheet_upload where spreadsheet_seq = ?";

  /**
   * Messages used for the LoadException thrown by load and executeJob.
   */
  private static String LOADER_EXCEPTION_NULL_STREAM =
      "Input stream is null";
  private static String LOADER_EXCEPTION_CREATE_JOB =
      "Unable to create job";
  private static String LOADER_EXCEPTION_SPREADSHEET =
      "Unable to load spreadsheeet";
  private static String LOADER_EXCEPTION_CONNECTION =
      "Exception thrown creating connection";
  private static String LOADER_EXCEPTION_DATABASE_NAME =
      "Unable to create connection; data source name is null";

  private InputStream stream = null;
  private String category = null;
  private String jobName = null;
  private String tableName = null;
  /**
   * Keys must be Strings because executeJob casts each one. Values of Integer, String, String[] or
   * Vector are forwarded, and values of any other type are ignored.
   */
  private Map jobParameters = null;
  /**
   * Zero means no spreadsheet row was created; load treats a zero result from the upload as
   * failure.
   */
  private int spreadsheetSequence = 0;
  /**
   * Stays 0 until trxJob.add returns a sequence, so it reads 0 if load has not run.
   */
  private int jobSequence = 0;
  private String databaseName = null;


  /**
   * Constructor
   */
  public TabDelimitedDatabaseLoader()
  {
    super();
  }


  /**
   * Contructor that takes a tab-delimited input stream
   * 
   * @param stream
   */
  public TabDelimitedDatabaseLoader(InputStream stream)
  {
    super();
    this.stream = stream;
  }


  /**
   * Prepare is a no-op for this Loader
   * 
   * @throws PrepareException
   */
  public void prepare() throws PrepareException
  {
    // no-op
  }


  /**
   * Creates and queues a spreadsheet loading job from a tab-delimitated input
   * stream
   * 
   * @param connection
   * @throws LoadException
   * 
   * @see trx.tools.load.DatabaseLoader#load(java.sql.Connection)
   */
  public void load(Connection connection) throws LoadException
  {
    // A null stream is rejected before any database work is done.
    if (stream != null)
    {
      try
      {
        // The sequence of the new spreadsheet row is kept in a field because executeJob adds it to
        // the job parameters.
        spreadsheetSequence = LoaderUtil.uploadSpreadsheet(stream, connection);
      }
      catch (SQLException e)
      {
        throw new LoadException(e.getMessage(), e);
      }
      
      // A zero sequence stops the load here, so no job is created.
      if (spreadsheetSequence != 0)
      {
        executeJob(connection);
      }
      else
      {
        throw new LoadException(LOADER_EXCEPTION_SPREADSHEET);
      }
    }
    else
    {
      throw new LoadException(LOADER_EXCEPTION_NULL_STREAM);
    }
  }


  /**
   * @param category
   * @see trx.tools.load.DatabaseLoader#setCategory(java.lang.String)
   */
  public void setCategory(String category)
  {
    this.category = category;
  }


  /**
   * @param jobName
   * 
   * @see trx.tools.load.DatabaseLoader#setJobName(java.lang.String)
   */
  public void setJobName(String jobName)
  {
    this.jobName = jobName;
  }


  /**
   * @param m
   * 
   * @see trx.tools.load.DatabaseLoader#setJobParameters(java.util.Map)
   */
  public void setJobParameters(Map m)
  {
    this.jobParameters = m;
  }


  /**
   * @param tableName
   * 
   * @see trx.tools.load.DatabaseLoader#setTableName(java.lang.String)
   */
  public void setTableName(String tableName)
  {
    this.tableName = tableName;
  }


  /**
   * @param stream
   * @see trx.tools.load.DatabaseLoader#setStream(java.io.InputStream)
   */
  public void setStream(InputStream stream)
  {
    this.stream = stream;
  }


  /**
   * @return Returns the jobSequence.
   */
  public int getJobSequence()
  {
    return jobSequence;
  }


  /**
   * @param connection
   * @throws LoadException
   */
  private void executeJob(Connection connection)
      throws LoadException
  {
    //
    // add spreadsheet sequence to the user parameters
    //
    if (jobParameters == null)
    {
      jobParameters = new HashMap();
    }
    // This replaces any caller-supplied SPREADSHEET_SEQ entry. The map is the same object given to
    // setJobParameters, so the caller's map gains this entry too.
    jobParameters.put("SPREADSHEET_SEQ",
                           new Integer(spreadsheetSequence));
    //
    // create and add the job
    //
    jobSequence = trxJob.add(connection, category, jobName, PERL, PARSER);
    log.debug("job sequence=" + jobSequence);
    // Only a positive sequence counts as a created job; zero or a negative value raises
    // LoadException.
    if (jobSequence > 0)
    {
      // HashMap iteration order is unspecified, so parameters are attached in no fixed order.
      Iterator it = jobParameters.keySet().iterator();
      String key;
      Object value;
      while (it.hasNext())
      {
        key = (String) it.next();
        value = jobParameters.get(key);
        // Each value is passed to the setJobParam overload that matches its runtime type. A null
        // value fails every instanceof test and is skipped, as is a Long.
        if (value instanceof Integer)
        {
          Integer i = (Integer) value;
          trxJob.setJobParam(connection,
                                   jobSequence,
                                   key,
                                   i.intValue());
        }
        else if (value instanceof String)
        {
          String s = (String) value;
          trxJob.setJobParam(connection,
                                   jobSequence,
                                   key,
                                   s);
        }
        else if (value instanceof String[])
        {
          String a[] = (String[]) value;
          trxJob.setJobParam(connection,
                                   jobSequence,
                                   key,
                                   a);
        }
        else if (value instanceof Vector)
        {
          Vector v = (Vector) value;
          trxJob.setJobParam(connection,
                                   jobSequence,
                                   key,
                                   v);
        }
      }
      // The job is queued only after every supported parameter has been attached.
      trxJob.queue(connection, jobSequence);
    }
    else
    {
      throw new LoadException(LOADER_EXCEPTION_CREATE_JOB);
    }
  }


  /**
   * @param sequenceNo
   * @param connection
   * @return ByteBuffer containing the spreadsheet
   * @throws SQLException
   * @throws IOException
   */
  public static ByteBuffer dumpLoadedBlob(int sequenceNo,
                                          Connection connection)
      throws SQLException, IOException
  {
    // Stays null when no row has the given sequence, so callers must handle a null result.
    ByteBuffer buffer = null;
    PreparedStatement st = null;

    try
    {
      st = connection.prepareStatement(SPREADSHEET_SQL);
      st.setInt(1, sequenceNo);
      ResultSet rs = st.executeQuery();

      if (rs.next())
      {
        // The cast needs the driver to return oracle.sql.BLOB; any other type throws
        // ClassCastException, which is not caught here.
        BLOB blob = (BLOB) rs.getObject(1);
        InputStream is = blob.getBinaryStream();
        long size = blob.length();
        ReadableByteChannel channel = Channels.newChannel(is);
        // The buffer is sized from the blob length cast to int, so the whole blob is held in
        // memory at once.
        buffer = ByteBuffer.allocate((int) size);
        // a single read may return only part of the blob
        int read = 0;
        // The loop ends when the buffer is full or read returns -1 at end of stream, whichever
        // comes first.
        while (buffer.hasRemaining() && read >= 0)
        {
          read = channel.read(buffer);
        }
        // flip makes the bytes just read readable from the start. For example, after 1000 bytes
        // the position is 1000; flip sets the limit to 1000 and the position to 0.
        buffer.flip();
      }
    }
    catch (SQLException e)
    {
      // The SQL text and its bound sequence are logged before the original exception is rethrown.
      SQLError error = new SQLError(SPREADSHEET_SQL);
      error.addBindParameter(new Integer(sequenceNo));
      log.error(error.toString(), e);
      throw e;
    }
    catch (IOException e)
    {
      throw e;
    }
    finally
    {
      // Closing the statement also closes its ResultSet. A close failure is logged and not thrown,
      // so it cannot replace an exception already in flight.
      if (st != null)
      {
        try
        {
          st.close();
        }
        catch (SQLException e)
        {
          log.error(e.getMessage(), e);
        }
      }
    }

    return buffer;
  }
  
  
  /**
   * @return Returns the category.
   */
  public String getCategory()
  {
    return category;
  }
  
  
  /**
   * @return Returns the jobName.
   */
  public String getJobName()
  {
    return jobName;
  }
  
  
  /**
   * @return Returns the jobParameters.
   */
  public Map getJobParameters()
  {
    return jobParameters;
  }
  
  
  /**
   * @return Returns the tableName.
   */
  public String getTableName()
  {
    return tableName;
  }


  /**
   * Load without a connection is not supported for this Loader
   * 
   * @see trx.tools.load.DatabaseLoader#load()
   */
  public void load() throws LoadException
  {
    // The exception is unchecked, so callers that only catch LoadException will not catch it.
    throw new UnsupportedOperationException("This method is not supported");
  }


  /**
   * @return Returns the databaseName.
   */
  public String getDatabaseName()
  {
    return databaseName;
  }


  /**
   * @param databaseName
   *          The databaseName to set.
   */
  public void setDatabaseName(String databaseName)
  {
    this.databaseName = databaseName;
  }


}
