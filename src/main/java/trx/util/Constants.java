/*
 * Holds shared constants: single characters, strings joined from them when the class loads,
 * regular expression sources, two charsets, an error message and lowercase words. Every field is
 * public static final and is read directly; nothing changes after class initialization.
 */
package trx.util;

import java.nio.charset.Charset;

import org.apache.commons.lang.SystemUtils;

public class Constants {
	public static final char TAB = '\t';
	
	public static final char BRACE = ':';
	
	public static final char SPACE = ' ';
	
	public static final char HYPHEN = '-';
	
	public static final char PERIOD = '.';
	
	public static final char COMMA = ',';
	
	public static final char TILDE = '~';
	
	public static final char ASTERISK = '*';
	
	public static final char PLUS_SIGN = '+';
	
	public static final char PIPE = '|';
	
	public static final char UNDERSCORE = '_';
	
	public static final char BRACKET_LEFT = '[';

	public static final char BRACKET_RIGHT = ']';
	
	public static final char PAREN_LEFT = '(';

	public static final char PAREN_RIGHT = ')';

	public static final char CAROT = '^';
	
	public static final char FORWARD_SLASH = '/';
	
	public static final char BACKWARD_SLASH = '\\';
	
	public static final String BLANK = "";
	
	public static final String NULL_STRING = "null";
	
	public static final String NOT_APPLICABLE = "N/A";
	
	public static final String AND = "and";
	
	/**
	 * The char constants above are compile-time constants, so these joins always see their values;
	 * BRACE and SPACE give ": ", and the next two give " - " and " and ".
	 */
	public static final String BRACE_AND_SPACE = new StringBuffer().append(Constants.BRACE).append(Constants.SPACE).toString();
	
	public static final String SPACE_HYPHEN_SPACE = new StringBuffer().append(Constants.SPACE).append(Constants.HYPHEN).append(Constants.SPACE).toString();
	
	public static final String SPACE_AND_SPACE = new StringBuffer().append(Constants.SPACE).append(Constants.AND).append(Constants.SPACE).toString();
	
	/**
	 * Depends on the platform line separator, so it is "\n\n" on Unix-like systems and "\r\n\r\n"
	 * on Windows.
	 */
	public static final String DOUBLE_LINE_SEPARATOR = new StringBuffer().append(SystemUtils.LINE_SEPARATOR).append(SystemUtils.LINE_SEPARATOR).toString();
	
	/**
	 * A condition that is always true in SQL.
	 */
	public static final String ONE_EQUALS_ONE = "1=1";
	
	//Regular Expressions
	public static final String LINE_PATTERN = ".*\r?\n";
	/**
	 * Backslashes are doubled for the Java literal, so the regex engine receives \s, \d and \w.
	 */
	public static final String SPACE_PATTERN  = "\\s";
	public static final String DIGIT_PATTERN = "\\d";
	public static final String WORD_PATTERN = "\\w";
	public static final String ONE_OR_MORE_SPACE_PATTERN = "\\s+";
	public static final String ZERO_OR_MORE_SPACE_PATTERN = "\\s*";
	public static final String ONE_OR_MORE_DIGITS_PATTERN = "\\d+";
	public static final String ZERO_OR_MORE_DIGITS_PATTERN = "\\d*";
	
	//Character Set Encodings
	public static final Charset ISO_8859_1 = Charset.forName("ISO-8859-1");
	/**
	 * Charset.forName runs during class initialization; Java guarantees ISO-8859-1 but not
	 * ISO-8859-15, and an unsupported name fails the whole class load.
	 */
	public static final Charset ISO_8859_15 = Charset.forName("ISO-8859-15");
	
	//Error Messages
	public static final String ERROR_CLOSING_CONNECTION_OR_STATEMENT = "Error closing statement or connection";

	//words
	public static final String ORDER_BY = "order by";
	public static final String FROM = "from";
	public static final String OBJECT = "object";

}
