/*
 * Turns a space-separated report into tab-delimited text under a four-column heading, then hands
 * preparation and loading to a TabDelimitedDatabaseLoader built over that text. The report comes
 * from either a byte buffer or an input stream. prepare() must run first because it creates the
 * inner loader: load(Connection) throws without it, and load() quietly does nothing.
 * load(Connection) takes a work id from a database sequence and fills default job parameters when
 * none were set. It passes parameters, job name and category to the inner loader and copies back
 * its job sequence.
 */
package trx.tools.load;

import java.io.ByteArrayInputStream;
import java.io.CharArrayWriter;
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

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.log4j.Logger;

import trx.util.Constants;

public class FailedEmailLoader implements DatabaseLoader {
	
	private static Logger log = Logger.getLogger(FailedEmailLoader.class);
	
	private static String JOB_NAME = "Failed Email Report";
	private static String CATEGORY = "Failed Email Load";
	private static String TABLE_NAME = "TRX_LOAD.FAILED_EMAIL_WORK";
	private static String WORK_ID_KEY = "WORK_ID";
	private static String SUMMARY_NAME_KEY = "SUMMARY_NAME";
	private static String POST_JOB_VALUE = "TRX_LOAD.FAX_LOADER.LOAD_FAILED_EMAILS";
	private static String EXTRA_COLUMN_COLUMN_VALUE = "EXTRA_DATA";
	private static String FAILED_EMAIL_WORK_ID_SEQUENCE = "FAILED_EMAIL_WORK_SEQ";
	
	/**
	 * Built by setVectorValues(), which reads WORK_ID_KEY, so this field must stay declared below
	 * that key or the vector would hold null.
	 */
	private static Vector CONSTANTS = setVectorValues();
		
	private static String LOADER_EXCEPTION_CREATE = "Unable to create loader";
	
	private static String TARGETRX_ID = "targetrx_id";
	private static String PROGRAM_EVENT_ID = "program_event_id";
	private static String SEND_DATE = "send_date";
	private static String SEND_TIME = "send_time";

	private static String[] COLUMNS_ARRAY = { TARGETRX_ID, PROGRAM_EVENT_ID, SEND_DATE, SEND_TIME };	
	/**
	 * Names, in order, the tab-separated fields of every converted line written below it, and
	 * already ends with the line separator.
	 */
	private static String heading = (StringUtils.join(COLUMNS_ARRAY, '\t') + SystemUtils.LINE_SEPARATOR);
	
	private InputStream stream = null;
	private DatabaseLoader loader = null;
	
	private int jobSequence = 0;
	private String category = CATEGORY;
	private String jobName = JOB_NAME;
	private String tableName = TABLE_NAME;
	private Map jobParameters = null;
	private String databaseName = null;
	
	private ByteBuffer byteBuffer = null;
	private String summaryName = null;
	
	public FailedEmailLoader() {
		super();
	}
	
	/**
	 * FailedEmailLoader
	 *
	 * The summary name is passed on in the job parameters.
	 * 
	 * @param stream
	 * @param summaryName
	 */
	public FailedEmailLoader(InputStream stream, String summaryName) {
		this.stream = stream;
		this.summaryName = summaryName;
	}
	
	public FailedEmailLoader(ByteBuffer byteBuffer, String summaryName) {
		this.byteBuffer = byteBuffer;
		this.summaryName = summaryName;
	}
	
	public String getSummaryName() {
		return this.summaryName;
	}
	
	public void setSummaryName(String summaryName) {
		this.summaryName = summaryName;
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

	/**
	 * Each call draws a new sequence value, but the value reaches the parameters only when none
	 * exist yet. After the first call the built map is kept, so later calls reuse the first work
	 * id, and a map given through setJobParameters is used as is, with no work id added.
	 */
	public void load(Connection connection) throws LoadException {
		if (loader == null) {
			throw new LoadException(LOADER_EXCEPTION_CREATE);
		}
		
		try {
			int workId = LoaderUtil.getSeqNextval(connection, FAILED_EMAIL_WORK_ID_SEQUENCE);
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

   /**
	* Sets the name of the database to load this data into.
	* @param databaseName
	*/
	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	/**
     * Returns the name of the database to load this data into.
	 * @return
	 */
	public String getDatabaseName() {
		return this.databaseName;
	}

	/**
	 * The byte buffer is used when both sources are set. Both paths decode as ISO-8859-1, where
	 * each byte maps to one char, and turn every space into a tab.
	 */
	public void prepare() throws PrepareException {
		char[] charArray = null;
		if (this.byteBuffer != null) {
			CharBuffer temp = Constants.ISO_8859_1.decode(this.byteBuffer);
			charArray = temp.array();
			
			for (int i=0; i < charArray.length; i++) {
				charArray[i] = convertSpaceToTab(charArray[i]);
			}

			// Sized for exactly the heading plus the data, so array() below returns the heading
			// followed by the converted chars.
			CharBuffer buffer = CharBuffer.allocate(charArray.length + heading.length());
			buffer.put(heading);
			buffer.put(charArray);
			charArray = buffer.array();
			
		} else if (this.stream != null) {
			CharArrayWriter writer = new CharArrayWriter();
			InputStreamReader reader = new InputStreamReader(stream, 
					Constants.ISO_8859_1);

			int read = 0;
			char c = (char) 0;
			try {
				writer.write(heading);
				// Reads one char at a time after the heading has been written; the stream is
				// closed here only when reading reaches the end.
				while ((read = reader.read()) != -1) {
					c = (char) read;
					writer.write(convertSpaceToTab(c));
				}
				reader.close();
				writer.close();

			} catch (IOException ioe) {
				throw new PrepareException(ioe.getMessage(), ioe);
			}

			charArray = writer.toCharArray();
		}
		
		// Both branches meet here: the chars are encoded again as ISO-8859-1 and the bytes become
		// the input stream of the inner loader, whose own prepare errors reach the caller
		// unchanged.
		CharBuffer charBuffer = CharBuffer.allocate(charArray.length);
		charBuffer.put(charArray);
		charBuffer.flip();
		ByteBuffer bytes = Constants.ISO_8859_1.encode(charBuffer);
		byte[] byteArray = bytes.array();

		this.loader = new TabDelimitedDatabaseLoader(new ByteArrayInputStream(
				byteArray));
		this.loader.prepare();
	}
	
	public void load() throws LoadException {
		if (this.loader != null) {
			this.loader.load();
		}
		
	} // load
	
	public void setStream(InputStream stream) {
		this.stream = stream;
	}
	
	public void setByteBuffer(ByteBuffer byteBuffer) {
		this.byteBuffer = byteBuffer;
	}
	
	private static Vector setVectorValues() {
		Vector vector = new Vector(1);
		vector.add(WORK_ID_KEY);
		
		return vector;
	}
	
	/**
	 * Default parameters: target table, the constant list naming WORK_ID, post-job procedure, tab
	 * as extra-column delimiter, extra-data column, the work id under WORK_ID and the summary
	 * name.
	 */
	private Map createParameterMap(int workId) {
		Map jobParameters = new HashMap();
		jobParameters.put(LoaderConstants.TABLE_NAME_KEY, tableName);
		jobParameters.put(LoaderConstants.CONSTANTS_KEY, CONSTANTS);
		jobParameters.put(LoaderConstants.POST_JOB_KEY, POST_JOB_VALUE);
		jobParameters.put(LoaderConstants.EXTRA_COLUMN_DELIMETER_KEY, "\t");
		jobParameters.put(LoaderConstants.EXTRA_COLUMN_COLUMN_KEY, EXTRA_COLUMN_COLUMN_VALUE);		
		jobParameters.put(WORK_ID_KEY, new Integer(workId));
		jobParameters.put(SUMMARY_NAME_KEY, this.summaryName);
		
		return jobParameters;
	}
	
	/**
	 * Only the space character is replaced; tabs, line breaks and all other chars pass through
	 * unchanged.
	 */
	private char convertSpaceToTab(char c) {
		switch (c) {
		case ' ':
			c = '\t';
			break;
		}	
		
		return c;
	}	
	
}
