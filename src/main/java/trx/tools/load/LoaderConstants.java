/*
 * Holds shared string key constants and two integer report codes used by loader classes.
 */
package trx.tools.load;

/**
 * Loader constants
 * 
 * 
 */
public class LoaderConstants {

	/**
	 * Each constant's value is the literal text that users of the key match on.
	 */
	public static final String SPREADSHEET_SEQUENCE_KEY = "SPREADSHEET_SEQ";
	public static final String TABLE_NAME_KEY = "TABLE_NAME";
	public static final String CONSTANTS_KEY = "CONSTANTS";
	public static final String POST_JOB_KEY = "POST_JOB";
	public static final String EXTRA_COLUMN_DELIMETER_KEY = "EXTRA_COL_DELIM";
	public static final String EXTRA_COLUMN_COLUMN_KEY = "EXTRA_COL_COL";
	public static final String VENDOR_CODE_KEY = "VENDOR_CODE";
	
	/**
	 * The two report codes differ only by value, 1 and 2, so they must stay distinct.
	 */
	public static final int MEDIALINQ_FAX_REPORT = 1;
	public static final int MEDIALINQ_BAD_FAX_REPORT = 2;
	
}
