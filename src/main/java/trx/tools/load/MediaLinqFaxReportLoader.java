package trx.tools.load;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import trx.tools.csv.CSVParser;
import trx.util.Constants;

/**
 * Loader for MediaLinq fax report CSV files
 * 
 */
public class MediaLinqFaxReportLoader implements DatabaseLoader
{
  private static Logger log = Logger.getLogger(
      "trx.tools.load.MediaLinqFaxReportLoader");

  /**
   * "." does not match a line terminator, so the first find covers only the header line and its
   * ending; a header with no line ending is not matched.
   */
  private static Pattern linePattern = Pattern.compile(".*\r?\n");
  /**
   * The class matches any single "(", ")", "|", "#" or space.
   */
  private static Pattern clean = Pattern.compile("[\\(|\\))| |#]");
  private static Pattern hyphens = Pattern.compile("-");
  private static Pattern underscoreMultiple = Pattern.compile("_+");
  /**
   * Runs last so a label's trailing underscore is dropped before its tab or line end, e.g. "Fax #
   * (Sent)\t" becomes "Fax____Sent_\t", then "Fax_Sent_\t", then "Fax_Sent\t".
   */
  private static Pattern underscoreTab = Pattern.compile("_?(\t|\r?\n)");

  private static String JOB_NAME = "MediaLinq Fax Report";
  private static String CATEGORY = "Fax Log Load";
  private static String TABLE_NAME = "TRX_LOAD.FAX_REPORT_WORK";
  private static String WORK_ID_KEY = "WORK_ID";
  private static String PROGRAM_EVENT_ID_KEY = "PROGRAM_EVENT_ID";
  private static String POST_JOB_VALUE =
      "TRX_LOAD.FAX_LOADER.LOAD_FAX_REPORT";
  private static String EXTRA_COLUMN_COLUMN_VALUE = "EXTRA_DATA";
  private static String FAX_REPORT_WORK_ID_SEQUENCE =
      "FAX_REPORT_WORK_ID_SEQ";

  /**
   * Built during static initialization, so WORK_ID_KEY must stay declared above this line or the
   * vector would hold null.
   */
  private static Vector CONSTANTS = setVectorValues();

  private static String LOADER_EXCEPTION_CREATE =
      "Unable to create loader";

  private InputStream stream = null;
  private DatabaseLoader loader = null;
  private int jobSequence = 0;
  private String category = CATEGORY;
  private String jobName = JOB_NAME;
  private String tableName = TABLE_NAME;
  private Map jobParameters = null;
  private String databaseName = null;
  private int programEventId = 0;


  /**
   * Default constructor
   */
  public MediaLinqFaxReportLoader()
  {
    super();
  }


  /**
   * Constructor
   * 
   * @param stream
   */
  public MediaLinqFaxReportLoader(InputStream stream)
  {
    super();
    this.stream = stream;
  }


  /**
   * Transform the input stream from CSV to tab-delimited, then create a tab
   * delimited database loader
   * 
   * @throws PrepareException
   * @see trx.tools.load.DatabaseLoader#prepare()
   */
  public void prepare() throws PrepareException
  {
    // With no stream nothing is prepared, and load(Connection) then throws.
    if (stream != null)
    {
      try
      {
        //
        // convert from comma delimited to tab delimited
        //
        CharBuffer buffer = CSVParser.convertToTabDelimited(
            new InputStreamReader(stream, Constants.ISO_8859_1));

        //
        // clean the labels: replace some non alpha characters
        // ((, ), |, # and spaces) and remove hyphens
        //
        ByteBuffer bytes = Constants.ISO_8859_1.encode(cleanLabels(buffer));
        // ISO-8859-1 maps every byte to one char and back, so data bytes pass through the decode
        // and re-encode unchanged.
        byte barray[] = bytes.array();

        //
        // create the loader
        //
        loader = new TabDelimitedDatabaseLoader(new ByteArrayInputStream(
            barray));

        loader.prepare();
      }
      catch (IOException e)
      {
        throw new PrepareException(e.getMessage(), e);
      }
    }
  }


  /**
   * Create user parameters and add a tab delimited job
   * 
   * @param connection
   * @throws LoadException
   * @see trx.tools.load.DatabaseLoader#load(java.sql.Connection)
   */
  public void load(Connection connection) throws LoadException
  {
    if (loader == null)
    {
      throw new LoadException(LOADER_EXCEPTION_CREATE);
    }
    try
    {
      // A sequence value is drawn on every call but is used only when the parameter map is built
      // here.
      int workId = LoaderUtil.getSeqNextval(connection,
          FAX_REPORT_WORK_ID_SEQUENCE);
      // Parameters set through setJobParameters take precedence; a map built here is kept, so
      // later loads reuse the first work id.
      if (jobParameters == null)
      {
        jobParameters = createParameterMap(workId);
      }
      loader.setJobParameters(jobParameters);
      loader.setJobName(jobName);
      loader.setCategory(category);
      loader.load(connection);
      // Copied from the delegate so callers can read it from this loader.
      jobSequence = loader.getJobSequence();
    }
    catch (SQLException e)
    {
      throw new LoadException(e.getMessage(), e);
    }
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
   * @return Returns the programEventId.
   */
  public int getProgramEventId()
  {
    return programEventId;
  }
  
  
  /**
   * @param programEventId The programEventId to set.
   */
  public void setProgramEventId(int programEventId)
  {
    this.programEventId = programEventId;
  }


  /**
   * @param buffer
   * @return A new CharBuffer with the first line (the labels) cleaned
   */
  private CharBuffer cleanLabels(CharBuffer buffer)
  {
    char carray[] = null;
    int lineSize = -1;
    String labels = null;
    //
    // the line pattern gives the line length and the string at the
    // same time
    //
    Matcher matcher = linePattern.matcher(buffer);
    if (matcher.find())
    {
      lineSize = matcher.end();
      labels = matcher.group(); // labels includes the carriage return/newline
      //
      // replace (, ), |, # and spaces with underscores, remove hyphens,
      // collapse repeated underscores and drop underscores before tabs
      //
      Matcher cleanMatcher = clean.matcher(labels);
      labels = cleanMatcher.replaceAll("_");
      // Hyphens go before underscores are collapsed, so "A - B" becomes "A_-_B", then "A__B", then
      // "A_B".
      cleanMatcher = hyphens.matcher(labels);
      labels = cleanMatcher.replaceAll("");
      cleanMatcher = underscoreMultiple.matcher(labels);
      labels = cleanMatcher.replaceAll("_");
      cleanMatcher = underscoreTab.matcher(labels);
      labels = cleanMatcher.replaceAll("$1");
    }
    //
    // copy the the cleaned labels into a char array
    //
    int cleanSize = labels.length();
    // The original header is swapped for the cleaned one, e.g. a 100 char buffer with a 20 char
    // header cleaned to 15 chars gives 95.
    int totalSize = buffer.length() - lineSize + cleanSize;
    carray = new char[totalSize];
    //
    // 0 - cleanSize is the cleaned labels; cleanSize - totalSize is the
    // rest of the file
    //
    CharBuffer labelsBuffer = CharBuffer.wrap(labels.toCharArray());
    labelsBuffer.get(carray, 0, cleanSize);
    // Skips the original header in the source buffer; the rest of the file is copied unchanged
    // after the cleaned labels.
    buffer.position(lineSize);
    buffer.get(carray, cleanSize, totalSize - cleanSize);

    return CharBuffer.wrap(carray);
  }


  /**
   * @param workId
   * 
   * @return Map containing user parameters for the generated job
   */
  private Map createParameterMap(int workId)
  {
    Map map = new HashMap();
    map.put("TABLE_NAME", tableName);
    // Lists the parameters whose value is the same for every row.
    map.put("CONSTANTS", CONSTANTS);
    map.put("POST_JOB", POST_JOB_VALUE);
    map.put("EXTRA_COL_DELIM", "\t");
    map.put("EXTRA_COL_COL", EXTRA_COLUMN_COLUMN_VALUE);
    map.put(WORK_ID_KEY, new Integer(workId));
    // Zero means no program event, and the key is left out.
    if (programEventId != 0) map.put(PROGRAM_EVENT_ID_KEY, new Integer(programEventId));
    
    return map;
  }


  /**
   * @return Vector containing parameter names that are "constants" - they have
   *         the same value for every row in the input stream
   */
  private static Vector setVectorValues()
  {
    Vector<String> v = new Vector<String>(1);
    v.add(WORK_ID_KEY);

    return v;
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
   * @see trx.tools.load.DatabaseLoader#setJobName(java.lang.String)
   */
  public void setJobName(String jobName)
  {
    this.jobName = jobName;
  }


  /**
   * @param m
   * @see trx.tools.load.DatabaseLoader#setJobParameters(java.util.Map)
   */
  public void setJobParameters(Map m)
  {
    this.jobParameters = m;
  }


  /**
   * @param tableName
   * @see trx.tools.load.DatabaseLoader#setTableName(java.lang.String)
   */
  public void setTableName(String tableName)
  {
    this.tableName = tableName;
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
   * @throws LoadException
   * @see trx.tools.load.DatabaseLoader#load()
   */
  public void load() throws LoadException
  {
    if (loader != null)
    {
      // Does nothing when prepare has not created a loader.
      loader.load();
    }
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
