/*
 * Extracts data rows from a fixed-layout fax report and loads them through a
 * TabDelimitedDatabaseLoader. prepare() reads the whole stream and decodes it as ISO-8859-1, then
 * walks it line by line to pick up the report date and the rows between a start-marker line and an
 * end-marker line. It writes those rows as tab-delimited text under a seven-column heading. The
 * load methods then delegate to the inner loader as in the failed-email loader, with a different
 * sequence and parameters, and prepare() must run before either of them.
 */
package trx.tools.load;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.log4j.Logger;

import trx.util.Constants;
import trx.util.ISO_8859_1_Constants;

public class MediaLinqDisconnectedLoader implements DatabaseLoader {
	
	private static Logger log = Logger.getLogger("trx.tools.MediaLinqDisconnectedLoader");
	
	private static String JOB_NAME = "MediaLinq Disconnected/Voice Number Report";
	private static String CATEGORY = "Fax Log Load";
	private static String TABLE_NAME = "TRX_LOAD.BAD_FAX_WORK";
	private static String WORK_ID_KEY = "WORK_ID";
	
	private static String VENDOR_CODE_VALUE = "MEDIALINQ";
	private static String POST_JOB_VALUE = "TRX_LOAD.FAX_LOADER.LOAD_BAD_FAX_REPORT";
	private static String EXTRA_COLUMN_COLUMN_VALUE = "EXTRA_DATA";
	private static String MEDIALINQ_BAD_FAX_SEQUENCE = "MEDIALINQ_BAD_FAX_SEQ";
	
	/**
	 * Built by setVectorValues(), which reads WORK_ID_KEY, so this field must stay declared below
	 * that key.
	 */
	private static Vector CONSTANTS = setVectorValues();
		
	private static String LOADER_EXCEPTION_CREATE = "Unable to create loader";
	private static String PREPARE_EXCEPTION_READ_DATE = "Unable to read reported date from file";
	private static String PREPARE_EXCEPTION_PARSE_DATE = "Unable to parse date from file";
	private static String PREPARE_EXCEPTION_INVALID_FORMAT = "Data format is invalid";
	
	/**
	 * Parses the weekday-first report date; formatter2 writes it back without the weekday into the
	 * reported_datetime column.
	 */
	private static SimpleDateFormat formatter = new SimpleDateFormat("EEEEE, MMMMM dd, yyyy hh:mm a");
	private static SimpleDateFormat formatter2 = new SimpleDateFormat("MMMMM dd, yyyy hh:mm a");
	
	private static String TARGETRX_ID = "targetrx_id";
	private static String CORRESPONDENT = "correspondent";
	private static String FAX_NUMBER = "fax_number";
	private static String RESULT_LIST = "result_list";
	private static String REPORTED_DATETIME = "reported_datetime";
	private static String CONSECUTIVE_FAILURES = "consecutive_failures";
	private static String DAYS_FROM_LAST_SUCCCESS = "days_from_last_success";

	private static String[] COLUMNS_ARRAY = { TARGETRX_ID, CORRESPONDENT, FAX_NUMBER, 
		RESULT_LIST, CONSECUTIVE_FAILURES, DAYS_FROM_LAST_SUCCCESS, REPORTED_DATETIME };
	/**
	 * Has no line separator, so prepare() appends one; its column order matches the values array
	 * filled in prepare().
	 */
	private static String heading = (StringUtils.join(COLUMNS_ARRAY, '\t'));
	
	private InputStream stream = null;
	private DatabaseLoader loader = null;
	
	private int jobSequence = 0;
	private String databaseName = null;
	private String category = CATEGORY;
	private String jobName = JOB_NAME;
	private String tableName = TABLE_NAME;
	private Map jobParameters = null;
	
	/**
	 * Dot does not match line terminators, so each match is one line ending in \n, with an
	 * optional \r before it; text after the last newline is never matched.
	 */
	private static Pattern linePattern = Pattern.compile(".*\r?\n");
	/**
	 * Used with matches(), so the whole line, including its line break, must fit; the text between
	 * Date: and ET is the date to parse.
	 */
	private static Pattern datePattern = Pattern.compile("Date:\\s+(.+)ET\\s+");
	/**
	 * Group 1 is digits before a slash, group 2 non-digits, group 3 digits, dashes or bars, groups
	 * 4 and 5 digits, and group 6 word chars, bars or spaces. For example, 1234/North Office 12-34
	 * 3  7  12 days plus a newline yields 1234, North Office, 12-34, 3, 7 and 12 days after
	 * trimming.
	 */
	private static Pattern dataPattern = Pattern.compile("\\s*(\\d+)/([^\\d]+)([\\d|-]+)\\s+(\\d+)\\s+(\\d+)\\s+([\\w| ]+)\\s+");
	
	// marks the line right before the data rows
	private static Pattern beforePattern = Pattern.compile( ISO_8859_1_Constants.Egrave.toString() + '['+
			ISO_8859_1_Constants.Iacute.toString() + '|' + ISO_8859_1_Constants.Iuml.toString() + ']' + '+' +
				ISO_8859_1_Constants.frac14.toString() + "\\s+");
	
	// marks the line right after the data rows
	private static Pattern afterPattern = Pattern.compile( "^" + ISO_8859_1_Constants.Auml.toString() + '+' + "\\s+" );

	public MediaLinqDisconnectedLoader() {
		super();
	}
	
	/**
	 * MediaLinqDisconnectedLoader
	 * 
	 * @param stream
	 */
	public MediaLinqDisconnectedLoader(InputStream stream) {
		this.stream = stream;
	}
		
	public void setCategory(String category) {
		this.category = category;
	}

	public String getCategory() {
		return category;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public String getJobName() {
		return jobName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}

	public void setJobParameters(Map jobParameters) {
		this.jobParameters = jobParameters;
	}

	public Map getJobParameters() {
		return jobParameters;
	}

	public int getJobSequence() {
		return jobSequence;
	}

	public void prepare() throws PrepareException {
		boolean start = false;
		boolean end = false;
		String line = null;
		Date reportedDate = null;
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		CharArrayWriter writer = new CharArrayWriter();

        // The whole stream is buffered first because the matching below runs over one decoded
        // CharBuffer.
        int read = 0;
        try {
        	while ((read = this.stream.read()) != -1) {
        		out.write(read);
        	}
        	
        	this.stream.close();
        	out.close();
        	
		} catch (IOException e) {
			throw new PrepareException(e.getMessage(), e);
		}

        ByteBuffer buffer = ByteBuffer.wrap(out.toByteArray());
		CharBuffer characters = Constants.ISO_8859_1.decode(buffer);
		
		writer.write(heading, 0, heading.length());
		writer.write(SystemUtils.LINE_SEPARATOR,
				0, SystemUtils.LINE_SEPARATOR.length());

		String tabbedValues = null;
		String[] values = null;
		boolean validFormat = false;
		boolean validDateFormat = false;
		
		// start turns on after a start-marker line, and end turns on at an end-marker line and is
		// never reset, so only lines after a start marker and before any end marker are tried as
		// data.
		Matcher matcher = linePattern.matcher(characters);
        while (matcher.find()) {
        	line = matcher.group();	// get a line
        	
        	Matcher dateMatcher = datePattern.matcher(line);
	        Matcher beforeMatcher = beforePattern.matcher(line);
	        Matcher afterMatcher = afterPattern.matcher(line);
	        
	        // Each date line replaces the earlier reported date; text that does not fit the
	        // weekday-first format stops preparation.
	        if (dateMatcher.matches()) {
	        	validDateFormat = true;
	        	String date = dateMatcher.group(1).trim();
	        	if (date == null) {
	        		throw new PrepareException(PREPARE_EXCEPTION_READ_DATE);
	        	}
	        	
	        	try {
	        		reportedDate = formatter.parse(date);
	        	} catch (ParseException pe) {
	        		throw new PrepareException(PREPARE_EXCEPTION_PARSE_DATE, pe);
	        	}
	        }
	        
	        // Tested before the data check so the end-marker line itself is never parsed as data.
	        if (afterMatcher.matches()) {
	        	end = true;
	        }

	        if (start && !end) {
	        	Matcher dataMatcher = dataPattern.matcher(line);
				if (dataMatcher.matches()) {
					validFormat = true;
					
					values = new String[7];

					values[0] = dataMatcher.group(1);	// targetrx_id
					values[1] = dataMatcher.group(2).trim();	// correspondent name
					values[2] = dataMatcher.group(3);	// fax number
					values[3] = dataMatcher.group(4);	// result_list
					values[4] = dataMatcher.group(5);	// consecutive failures
					values[5] = dataMatcher.group(6).trim();	// days from last success
					
					// Rows need a date from an earlier line, so a report whose date line follows
					// the first data row fails here.
					if (reportedDate == null) {
						throw new PrepareException(PREPARE_EXCEPTION_READ_DATE);
					}
					values[6] = formatter2.format(reportedDate);
					
					tabbedValues = StringUtils.join(values, '\t');
					
					writer.write(tabbedValues, 0, tabbedValues.length());
					writer.write(SystemUtils.LINE_SEPARATOR,
							0, SystemUtils.LINE_SEPARATOR.length());
				}
	        }
	        
	        // Tested after the data check, so the start-marker line is skipped and parsing begins
	        // with the next line.
	        if (beforeMatcher.matches()) {
	        	start = true;
	        } 
        }	        

		writer.close();
		
		// Fails when no line matched the data pattern, as in a report with no start marker.
		if (!validFormat) {
			throw new PrepareException(PREPARE_EXCEPTION_INVALID_FORMAT);
		} else if (!validDateFormat) {
			throw new PrepareException(PREPARE_EXCEPTION_READ_DATE);
		}
		
		ByteBuffer bytes = Constants.ISO_8859_1.encode(CharBuffer.wrap(writer.toCharArray()));
		byte[] byteArray = bytes.array();

		this.loader = new TabDelimitedDatabaseLoader(new ByteArrayInputStream(byteArray));
		this.loader.prepare();	
	} // prepare
	
	/**
	 * Throws without a prepared loader. Once the parameter map exists, later calls keep its first
	 * work id, and a map that was supplied is used as is.
	 */
	public void load(Connection connection) throws LoadException {
		if (loader == null) {
			throw new LoadException(LOADER_EXCEPTION_CREATE);
		}
		
		try {
			int workId = LoaderUtil.getSeqNextval(connection, MEDIALINQ_BAD_FAX_SEQUENCE);
			if (jobParameters == null) {
				jobParameters = createParameterMap(workId);
			}
			
			loader.setJobParameters(jobParameters);
			loader.setJobName(this.jobName);
			loader.setCategory(this.category);
			loader.load(connection);
			jobSequence = loader.getJobSequence();

		} catch (SQLException sqle) {
			throw new LoadException(sqle.getMessage(), sqle);
		}
	}
	
	public void setStream(InputStream stream) {
		this.stream = stream;
	}
	
	/**
     * Returns the name of the database to load this data into.
	 * @return
	 */
	public String getDatabaseName() {
		return databaseName;
	}

   /**
	* Sets the name of the database to load this data into.
	* 
	* @param databaseName
	*/
	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	/**
	 * Does nothing when prepare() has not built the inner loader.
	 */
	public void load() throws LoadException {
		if (this.loader != null) {
			this.loader.load();
		}
		
	} // load
	
	private static Vector setVectorValues() {
		Vector vector = new Vector(1);
		vector.add(WORK_ID_KEY);
		
		return vector;
	}
	
	/**
	 * Default parameters: target table, the constant list naming WORK_ID, vendor code, post-job
	 * procedure, tab as extra-column delimiter, extra-data column and the work id.
	 */
	private Map createParameterMap(int workId) {
		Map jobParameters = new HashMap();
		jobParameters.put(LoaderConstants.TABLE_NAME_KEY, tableName);
		jobParameters.put(LoaderConstants.CONSTANTS_KEY, CONSTANTS);
		jobParameters.put(LoaderConstants.VENDOR_CODE_KEY, VENDOR_CODE_VALUE);
		jobParameters.put(LoaderConstants.POST_JOB_KEY, POST_JOB_VALUE);
		jobParameters.put(LoaderConstants.EXTRA_COLUMN_DELIMETER_KEY, "\t");
		jobParameters.put(LoaderConstants.EXTRA_COLUMN_COLUMN_KEY, EXTRA_COLUMN_COLUMN_VALUE);		
		jobParameters.put(WORK_ID_KEY, new Integer(workId));
		
		return jobParameters;
	}
	
}
