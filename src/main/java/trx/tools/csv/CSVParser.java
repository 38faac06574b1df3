/*
 * Wraps a third-party CSV parser and adds a conversion of CSV input into tab-delimited text, one
 * line per parsed row, logging the conversion time at debug level.
 */
package trx.tools.csv;

import java.io.IOException;
import java.io.Reader;
import java.nio.CharBuffer;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.log4j.Logger;

public class CSVParser {

	private static Logger log = Logger.getLogger(CSVParser.class);
	
	public static String[][] parse(Reader reader) throws IOException {
		return com.Ostermiller.util.CSVParser.parse(reader);
	}
	
	public static String[][] parse(String string) {
		return com.Ostermiller.util.CSVParser.parse(string);
	}
	
	public static CharBuffer convertToTabDelimited(Reader reader) throws IOException {
		long start = System.currentTimeMillis();
		String[][] values = parse(reader);
		StringBuffer buffer = new StringBuffer();
		String delimitedValues = null;
		
		for (int i = 0; i < values.length; i++) {
			// Each row's parsed fields are joined with tabs, so the input line a,"b c" gives two
			// fields and becomes a<TAB>b c, followed by the platform line separator.
			delimitedValues = StringUtils.join(values[i], "\t");
			buffer.append(delimitedValues);
			buffer.append(SystemUtils.LINE_SEPARATOR);
		}
		
		CharBuffer characters = CharBuffer.wrap(buffer.toString());
		log.debug("convertToTabDelimited time=" + (System.currentTimeMillis() - start));
		return characters;
	}

	
}
