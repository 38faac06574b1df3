package trx.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class MiscUtil {

	/**
	 * SimpleDateFormat keeps mutable parse state, so this shared instance is only used inside a
	 * block synchronized on it. Input looks like "3/07/10 4:05 PM".
	 */
	private static final SimpleDateFormat input_date = new SimpleDateFormat("M/dd/yy h:mm a");
	
	public static final Logger log = Logger.getLogger(MiscUtil.class.getName());
	
	//--------------------------
	// The following constants are used to indicate a formatting option when
	// calling the formatValue method.
	//--------------------------
	public static final byte NO_FORMAT = 0;      // No special symbols or comma formatting.
	public static final byte DOLLAR_FORMAT = 1;  // Example: $X,XXX,XXX.XX
	public static final byte PERCENT_FORMAT = 2; // Example: X.XX%
	public static final byte NUMERIC_FORMAT = 3; // Example: X,XXX,XXX.XX

	public static final String ZEROES = "000000000000000000000000000000";

	//--------------------------
	// Integer and Long wrappers for the main methods.
	//--------------------------
	public static String formatValue(int value, int decimalPlaces, byte format) {
		return (MiscUtil.formatValue((double) value, decimalPlaces, format));
	}

	public static String formatValue(long value, int decimalPlaces, byte format) {
		// Longs beyond 2^53 (9,007,199,254,740,992) lose low digits when widened to double, before
		// any formatting.
		return (MiscUtil.formatValue((double) value, decimalPlaces, format));
	}

	//--------------------------
	// The following method assists in formatting values so that all outputs
	// show consistency.
	//--------------------------
	public static String formatValue(double value, int decimalPlaces,
			byte format) {
		// The rounded value serves NO_FORMAT, PERCENT_FORMAT, unknown codes, and comma formats
		// with negative decimalPlaces. Comma formats with decimalPlaces of 0 or more format the
		// raw value and let NumberFormat round it.
		double roundedValue = MoreMath.round(value, decimalPlaces);
		String strValue = "";

		// Check to see if the dollar format is set.  Commas will be
		// added and the appropriate format will be applied.
		if ((format == DOLLAR_FORMAT) || (format == NUMERIC_FORMAT)) {
			// NumberFormat.getInstance uses the default locale, so the grouping and decimal
			// separators follow it. The examples above assume an English locale.
			NumberFormat nf = NumberFormat.getInstance();

			if (decimalPlaces >= 0) {
				nf.setMaximumFractionDigits(decimalPlaces);
				nf.setMinimumFractionDigits(decimalPlaces);
				strValue = nf.format(value);
			} else {
				nf.setMaximumFractionDigits(0);
				nf.setMinimumFractionDigits(0);
				strValue = nf.format(roundedValue);
			}
		}

		switch (format) {
		case NO_FORMAT:
			// With zero or negative places the value is cast to int, which drops any fraction and
			// clamps beyond the int range.
			if (decimalPlaces > 0)
				return (Double.toString(roundedValue));
			else
				return (Integer.toString((int) roundedValue));

		case DOLLAR_FORMAT:
			// Negatives are shown in accounting style: -1234.5 with two places gives
			// "($1,234.50)".
			if (strValue.startsWith("-"))
				return ("($" + strValue.substring(1) + ")");
			else
				return ("$" + strValue);

		case PERCENT_FORMAT:
			// The value is not scaled, so twelve and a half percent is passed as 12.5, not 0.125.
			if (decimalPlaces > 0)
				return (Double.toString(roundedValue) + "%");
			else
				return (Integer.toString((int) roundedValue) + "%");

		case NUMERIC_FORMAT:
			return (strValue);

		default:
			// Unknown format codes fall back to the plain rounded double.
			return (Double.toString(roundedValue));
		}
	}

	//--------------------------
	// Integer and Long wrappers for the main method. These methods do not
	// work to make sure that the values are displayed correctly, though
	// with longs this might not be possible.  Edge cases may still occur.
	//--------------------------
	public static String addCommas(int value) {
		return (MiscUtil.addCommas(value, 0));
	}

	public static String addCommas(long value) {
		return (MiscUtil.addCommas(value, 0));
	}

	public static String addCommas(double value, int decimalPlaces) {
		String strValue = "";

		double roundedValue = MoreMath.round(value, decimalPlaces);

		NumberFormat nf = NumberFormat.getInstance();

		if (decimalPlaces >= 0) {
			nf.setMaximumFractionDigits(decimalPlaces);
			nf.setMinimumFractionDigits(decimalPlaces);
			strValue = nf.format(value);
		} else {
			nf.setMaximumFractionDigits(0);
			nf.setMinimumFractionDigits(0);
			strValue = nf.format(roundedValue);
		}

		return (strValue);
	}

	//--------------------------
	// The following method assists in converting strings to float values by
	// stripping out commas, dollar signs or percent symbols.  The strings
	// may be in either the dollar, percent or numeric format.
	//--------------------------
	public static double stringToDouble(String str) {
		str = MiscUtil.stripNonNumeric(str);

		if (str.equals(""))
			return (0);

		// stripNonNumeric leaves only text Double.valueOf accepts, so no NumberFormatException
		// comes from here. Null, empty and digitless input read as 0.
		return (Double.valueOf(str).doubleValue());
	}

	//--------------------------
	// The following method assists in converting strings to int values by
	// stripping out commas, dollar signs or percent symbols.  The strings
	// may be in either the dollar, percent or numeric format.
	//--------------------------
	public static int stringToInt(String str) {
		// intValue truncates toward zero and clamps beyond the int range, so "-2.9" gives -2 and
		// "9,999,999,999" gives 2147483647.
		return (new Double(MiscUtil.stringToDouble(str)).intValue());
	}
	
	
	//--------------------------
	// The following method assists in converting strings to byte values by
	// stripping out commas, dollar signs or percent symbols.  The strings
	// may be in either the dollar, percent or numeric format.
	//--------------------------
	public static byte stringToByte(String str) {
		// byteValue narrows through int and wraps instead of clamping, so "300" gives 44 and
		// "-129" gives 127.
		return (new Double(MiscUtil.stringToDouble(str)).byteValue());
	}

	//--------------------------
	// The following method removes all non-numeric characters except the
	// negative sign and decimal point.
	//--------------------------
	public static String stripNonNumeric(String str) {
		// Null input gives an empty string. Example: "$1,234.56" gives "1234.56".
		boolean hasPeriod = false;
		boolean hasMinus = false;
		boolean hasNumbers = false;
		boolean hasLeftParens = false;
		boolean hasRightParens = false;

		if (str == null)
			return (new String());

		StringBuffer temp = new StringBuffer();
		char ch[] = str.toCharArray();

		for (int i = 0; i < ch.length; i++) {
			if (Character.isDigit(ch[i])) {
				// Digits after a matched ")" are dropped, so "(12)34" reads as "-12".
				if (!hasRightParens) {
					temp.append(ch[i]);
					hasNumbers = true;
				}
			} else if (ch[i] == '.') {
				if (!hasPeriod) {
					temp.append(ch[i]);
					hasPeriod = true;
				}
			} else if (ch[i] == '-') {
				// A minus is kept only as the first kept character, so "12-3" becomes "123". Only
				// the first period is kept, so "1.2.3" becomes "1.23".
				if ((!hasNumbers) && (!hasMinus) && (!hasPeriod)) {
					temp.append(ch[i]);
					hasMinus = true;
				}
			} else if (ch[i] == '(') {
				// "(" counts only before any digit, minus or period, and ")" counts only after a
				// counted "(".
				if ((!hasNumbers) && (!hasMinus) && (!hasPeriod)) {
					hasLeftParens = true;
				}
			} else if (ch[i] == ')') {
				if (hasLeftParens) {
					hasRightParens = true;
				}
			}
		}

		// Input with no digit at all, such as "$", "-" or ".", gives an empty string. Any other
		// result holds at least one digit, an optional leading minus and at most one period.
		if (!hasNumbers)
			return (new String());

		if (!hasRightParens)
			return (temp.toString());

		// A matched closing parenthesis marks an accounting negative, so the sign is flipped:
		// "(1,234.50)" gives "-1234.50" and "(-5)" gives "5".
		if (temp.charAt(0) == '-')
			return (temp.toString().substring(1));
		else
			return (temp.insert(0, '-').toString());
	}

	//--------------------------
	// The following is a utility function which determines whether a valid
	// date has been entered into the program.
	//--------------------------
	public static boolean isValidDate(int month, int day, int year) {
		// Months outside 1 to 12 and days below 1 are rejected, and the year is not range-checked.
		// Leap years follow the Gregorian rule: 2000 is leap, 1900 is not.
		boolean isLeapYear = false;

		// Determine if the year is a leap year or not.
		if (year % 400 == 0)
			isLeapYear = true;
		else if (year % 100 == 0)
			isLeapYear = false;
		else if (year % 4 == 0)
			isLeapYear = true;
		else
			isLeapYear = false;

		if (((month == 1) || (month == 3) || (month == 5) || (month == 7)
				|| (month == 8) || (month == 10) || (month == 12))
				&& (day > 0) && (day <= 31)) {
			return (true);
		}

		if (((month == 4) || (month == 6) || (month == 9) || (month == 11))
				&& (day > 0) && (day <= 30)) {
			return (true);
		}

		if ((month == 2) && isLeapYear && (day > 0) && (day <= 29)) {
			return (true);
		}

		if ((month == 2) && (!isLeapYear) && (day > 0) && (day <= 28)) {
			return (true);
		}

		// If we get here, something must be wrong.
		return (false);
	}

	//--------------------------
	// This method saves an object to a file as a serialized object
	// with gzip compression.
	//--------------------------
	public synchronized static void saveObject(Object obj, String filename)
			throws Exception {
		try {
			// Synchronized static methods share the class lock, so saves, loads and deletes from
			// threads of this JVM never overlap. Other processes are not held off.
			FileOutputStream fos = new FileOutputStream(filename);
			GZIPOutputStream gzos = new GZIPOutputStream(fos);

			ObjectOutputStream out = new ObjectOutputStream(gzos);

			out.writeObject(obj);

			out.flush();
			// Closing the object stream first writes the gzip trailer and closes the file beneath
			// it. The later closes then have nothing left to do.
			out.close();
			gzos.close();
			fos.close();
		} catch (IOException ioe) {
			// The caller gets only this fixed message, without the path or the cause.
			throw new Exception("IOException in saveObject");
		}
	}

	//--------------------------
	// This method loads an object from a file as a serialized object
	// with gzip compression.
	//--------------------------
	public synchronized static Object loadObject(String filename)
			throws Exception {
		try {
			// The file must hold gzip-compressed serialized data in the form saveObject writes.
			FileInputStream fis = new FileInputStream(filename);
			GZIPInputStream gzis = new GZIPInputStream(fis);
			ObjectInputStream in = new ObjectInputStream(gzis);

			Object temp = in.readObject();

			in.close();
			gzis.close();
			fis.close();

			return (temp);
		} catch (Exception e) {
			// Any failure, including a missing file or an unknown class, becomes this same
			// message.
			throw new Exception("Exception in loadObject");
		}
	}

	//--------------------------
	// This method deletes a file.
	//--------------------------
	public synchronized static void deleteFile(String filename)
			throws Exception {
		File file_to_delete = new File(filename);

		// The boolean result is discarded, so a missing or undeletable file goes unreported.
		file_to_delete.delete();
	}

	//--------------------------
	// This method returns a copy of an object in memory by
	// serializing it to a stream and then restoring it.
	//--------------------------
	public static Object copyObjectInMemory(Object object) throws Exception {
		// The copy is deep, so every object reachable from the argument must be serializable. The
		// 20000 bytes is only the starting capacity, and the buffer grows as needed.
		try {
			// Serialize the object to the streams.
			ByteArrayOutputStream baos = new ByteArrayOutputStream(20000);
			ObjectOutputStream out = new ObjectOutputStream(baos);
			out.writeObject(object);
			out.flush();
			out.close();

			// Read the object back from the streams.
			ByteArrayInputStream bais = new ByteArrayInputStream(baos
					.toByteArray());
			ObjectInputStream in = new ObjectInputStream(bais);

			Object copiedObject = in.readObject();

			in.close();
			baos.close();
			bais.close();

			return (copiedObject);
		} catch (Exception e) {
			throw new Exception("Exception in copyObjectInMemory: "
					+ e.getMessage());
		}
	}

	//--------------------------
	// This method calculates the number of months between two GregorianCalendar
	// dates; moreover, it assumes that both dates share the same day.  For the
	// sake of accuracy, the call to this method would probably ensure that they
	// do, in fact, share the same day (i.e. GregorianCalendar object set to 1 as day or
	// maybe 15).
	//--------------------------
	public static int calcMonthsElapsed(GregorianCalendar firstDate,
			GregorianCalendar secondDate) {
		// The day of month is ignored, but before() compares full instants, so equal or reversed
		// dates give 0.
		int total = 0;

		if (firstDate.before(secondDate)) {
			// The three parts add up to (year2 - year1) * 12 + month2 - month1. Example: March
			// 2010 to January 2011 gives 9 + 0 + 1 = 10.
			total = 11 - firstDate.get(Calendar.MONTH); // get months for first
			// year separately
			total = total
					+ ((secondDate.get(Calendar.YEAR)
							- firstDate.get(Calendar.YEAR) - 1) * 12); // months
			// for
			// intermediate
			// years
			total = total + secondDate.get(Calendar.MONTH) + 1; // months for
			// the last
			// year
			// separately
		}

		return (total);
	}

	//--------------------------
	// The following method assists in creating a GregorianCalendar object from
	// a mm/yyyy string; moreover, it assumes the day to be the first of the month.
	//--------------------------
	public static GregorianCalendar getGregorianCalendarFromMMYYYYString(
			String dateString) throws Exception {
		String formatErrorMsg = "Date \"" + dateString + "\" was not in "
				+ "mm/yyyy format.";

		try {
			// StringTokenizer skips empty tokens, so "03//2010" is accepted. The month may be
			// written "3" or "03".
			StringTokenizer splitter = new StringTokenizer(dateString, "/");

			if (splitter.countTokens() != 2)
				throw new Exception(formatErrorMsg);

			int month = new Integer(splitter.nextToken()).intValue();

			String yearString = splitter.nextToken();

			if ((yearString == null) || (yearString.length() != 4))
				throw new Exception(formatErrorMsg
						+ "  Year must include century.");

			int year = Integer.parseInt(yearString);

			// This rejects months outside 1 to 12.
			if (!MiscUtil.isValidDate(month, 1, year))
				throw new Exception(dateString + " is not a valid date.");

			// Calendar months are zero-based, hence month - 1.
			return (new GregorianCalendar(year, month - 1, 1));
		} catch (NoSuchElementException nsee) {
			throw new Exception(formatErrorMsg);
		} catch (NumberFormatException nfe) {
			throw new Exception(formatErrorMsg);
		}
	}

	//--------------------------
	// The following method returns a standard date and time string from a
	// GregorianCalendar object.
	//--------------------------
	public static String getDateTimeString(Calendar calendar) {

		if (calendar == null)
			return "";

		// Month and day are not padded, and the millisecond field ends with a space before " PM"
		// is added. The result looks like "3-7-2010 09:05:03:57  PM", with two spaces.
		String ouput = "";
		ouput += (calendar.get(Calendar.MONTH) + 1) + "-";
		ouput += calendar.get(Calendar.DATE) + "-";
		ouput += calendar.get(Calendar.YEAR) + " ";
		// Calendar.HOUR runs 0 to 11, so 0 is shown as 12 on this 12-hour clock.
		int hour = calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR);
		if (hour < 10) {
			ouput += "0" + hour + ":";
		} else {
			ouput += hour + ":";
		}
		if (calendar.get(Calendar.MINUTE) < 10) {
			ouput += "0" + calendar.get(Calendar.MINUTE) + ":";
		} else {
			ouput += calendar.get(Calendar.MINUTE) + ":";
		}
		if (calendar.get(Calendar.SECOND) < 10) {
			ouput += "0" + calendar.get(Calendar.SECOND) + ":";
		} else {
			ouput += calendar.get(Calendar.SECOND) + ":";
		}
		// Only the last two digits of the millisecond field are printed, so 357 ms prints "57" and
		// 5 ms prints "05".
		if (calendar.get(Calendar.MILLISECOND) % 100 < 10) {
			ouput += "0" + calendar.get(Calendar.MILLISECOND) % 100 + " ";
		} else {
			ouput += calendar.get(Calendar.MILLISECOND) % 100 + " ";
		}
		if (calendar.get(Calendar.AM_PM) == 1) {
			ouput += " PM";
		} else {
			ouput += " AM";
		}
		return ouput;
	}

	//--------------------------
	// The following method returns a standard date string from a
	// GregorianCalendar object.
	//--------------------------
	public static String getDateString(Calendar calendar) {
		if (calendar == null)
			return "";

		return (calendar.get(Calendar.MONTH) + 1) + "/"
				+ calendar.get(Calendar.DATE) + "/" + calendar.get(Calendar.YEAR);
	}

	//--------------------------
	// The following method returns a standard date string from a
	// GregorianCalendar object, with 2 digit year.
	//--------------------------
	public static String getDateStringYY(Calendar calendar) {
		if (calendar == null)
			return "";
		// Years are counted from 1900, and 100 is taken off from 2000 on. So 2005 gives "05", 1999
		// gives "99", 1905 gives "5" and 2105 gives "105". Only 1910 to 2099 give two digits.
		int year = calendar.get(Calendar.YEAR) - 1900;
		String yearString = "";
		if (year >= 100) {
			yearString = ((year - 100) < 10 ? "0" : "") + (year - 100);
		} else {
			yearString = "" + year;
		}
		return (calendar.get(Calendar.MONTH) + 1) + "/"
				+ calendar.get(Calendar.DATE) + "/" + yearString;
	}

	//--------------------------
	// The following method returns a MM/YYYY formatted date string from a
	// GregorianCalendar object.
	//--------------------------
	public static String getMMYYYYDateString(Calendar calendar) {

		if (calendar == null)
			return "";

		return (calendar.get(Calendar.MONTH) + 1) + "/"
				+ calendar.get(Calendar.YEAR);
	}

	//--------------------------
	// The following method returns a Month, Day, Year formatted date string
	// from a GregorianCalendar object.
	//--------------------------
	public static String getMonthDayCommaYearDateString(Calendar calendar) {

		if (calendar == null)
			return "";

		String month;

		switch (calendar.get(Calendar.MONTH)) {
		case 0:
			month = "January";
			break;
		case 1:
			month = "February";
			break;
		case 2:
			month = "March";
			break;
		case 3:
			month = "April";
			break;
		case 4:
			month = "May";
			break;
		case 5:
			month = "June";
			break;
		case 6:
			month = "July";
			break;
		case 7:
			month = "August";
			break;
		case 8:
			month = "September";
			break;
		case 9:
			month = "October";
			break;
		case 10:
			month = "November";
			break;
		case 11:
			month = "December";
			break;
		default:
			month = "Month";
			break;
		}
		String day = String.valueOf(calendar.get(Calendar.DATE));
		String year = String.valueOf(calendar.get(Calendar.YEAR));

		return month + " " + day + ", " + year;
	}

	//--------------------------
	// The following method returns a Month-Year formatted date string, such as
	// Dec-2010, from a GregorianCalendar object.
	//--------------------------
	public static String getMonthDashYearDateString(Calendar calendar) {

		if (calendar == null)
			return "";

		String month;

		switch (calendar.get(Calendar.MONTH)) {
		case 0:
			month = "Jan";
			break;
		case 1:
			month = "Feb";
			break;
		case 2:
			month = "Mar";
			break;
		case 3:
			month = "Apr";
			break;
		case 4:
			month = "May";
			break;
		case 5:
			month = "Jun";
			break;
		case 6:
			month = "Jul";
			break;
		case 7:
			month = "Aug";
			break;
		case 8:
			month = "Sep";
			break;
		case 9:
			month = "Oct";
			break;
		case 10:
			month = "Nov";
			break;
		case 11:
			month = "Dec";
			break;
		default:
			month = "Month";
			break;
		}
		String year = String.valueOf(calendar.get(Calendar.YEAR));

		return month + "-" + year;
	}

	//--------------------------
	// The following method replaces occurrences of a string within a string
	// with another string.
	//--------------------------
	public static String replace(String str, String strOld, String strNew) {
		// An empty strOld is also caught here, since indexOf("") is 0 for any strNew, so str comes
		// back unchanged. Example: replace("a.b.c", ".", "-") gives "a-b-c".
		if (((strOld.equals(strNew)) || (strNew.indexOf(strOld) >= 0))) {
			return (str);
		}

		int oldLen = strOld.length();
		int loc;

		String strBefore;
		String strAfter;

		// strNew is known not to contain strOld, so each rescan from the start of str finds only
		// text that was there before. Without the guard above, a strNew such as "aa" for strOld
		// "a" would loop forever.
		while ((loc = str.indexOf(strOld)) >= 0) {
			strBefore = str.substring(0, loc);
			strAfter = str.substring(loc + oldLen);
			str = strBefore + strNew + strAfter;
		}
		return (str);
	}

	//--------------------------
	// The following method finds the first occurance of a string between
	// two boundary strings.
	//--------------------------
	public static String getStringBetween(String str, String startString,
			String endString) {
		String between_string = "";

		if (((startString.equals(endString)) || (startString
				.indexOf(endString) >= 0))) {
			return (between_string);
		}

		if ((str.indexOf(startString) >= 0) && (str.indexOf(endString, str.indexOf(startString)) >= 0)) {
			int start_loc = str.indexOf(startString);
			int end_loc = str.indexOf(endString, start_loc)
					+ endString.length();

			return (str.substring(start_loc, end_loc));
		} else {
			return (between_string);
		}
	}

	//--------------------------
	// The following method handles errors when converting from Strings to
	// doubles.
	//--------------------------
	public static double getDoubleValue(String doubleString) {
		// This never throws for any string, because stringToDouble maps null and digitless input
		// to 0.
		return (MiscUtil.stringToDouble(doubleString));
	}

	//--------------------------
	// The following method handles errors when converting from Strings to
	// ints.
	//--------------------------
	public static int getIntValue(String intString) {
		return (MiscUtil.stringToInt(intString));
	}
	
	//--------------------------
	// The following method handles errors when converting from Strings to byte.
	//--------------------------
	public static byte getByteValue(String byteString) {
		return (MiscUtil.stringToByte(byteString));
	}  

	//--------------------------
	// The following method will start at the original date and
	// will increase the month state (and year if necessary depending
	// on where you started) to create a new date object that is
	// originalMonth + numberOfMonths.
	//--------------------------
	public static GregorianCalendar getDate(GregorianCalendar originalDate,
			int numberOfMonths) {
		// Only year, month and day are copied, so the time of day is dropped and the argument is
		// left unchanged.
		GregorianCalendar newDate = new GregorianCalendar(originalDate
				.get(Calendar.YEAR), originalDate.get(Calendar.MONTH),
				originalDate.get(Calendar.DATE));
		// add clamps the day to the new month's length, so January 31 plus one month gives the
		// last day of February.
		newDate.add(Calendar.MONTH, numberOfMonths);

		return (newDate);
	}

	//--------------------------
	// The following method will return the number of months between the
	// original date and the new date. Note that the return variable uses
	// reverse chronology. That is, if new date is exactly 6 months after the
	// original date, a 6 is returned; however, if new date is 6 months
	// before the original date, -6 is returned.
	//
	// This method assumes that the day in both dates is set to 1st of month.
	// The use of the Gregorian Calendar effectively prohibits calculations
	// from taking leap years into account when tabulating the grand total.
	//--------------------------
	public static int getMonthsBetween(GregorianCalendar originalDate,
			GregorianCalendar newDate) {
		// Dates in the same month with different days give 0 either way, since only year and month
		// are counted.
		if (newDate.after(originalDate)) {
			return MiscUtil.calcMonthsElapsed(originalDate, newDate);
		} else if (newDate.before(originalDate)) {
			return -MiscUtil.calcMonthsElapsed(newDate, originalDate);
		} else {
			return 0;
		}
	}

	//--------------------------
	// Provide null protection for objects.  If the in_obj is null, returns
	// default_obj which must be of the same class. If you want to provide
	// specific class null protection, provide a class specific nullProtect
	// method that calls this method.
	//--------------------------
	public static Object nullProtect(Object in_obj, Object default_obj) {
		if (in_obj == null)
			return default_obj;
		return in_obj;
	}

	//--------------------------
	// Provides null protection for objects of the type Integer.
	//--------------------------
	public static Integer nullProtect(Integer in_obj, Integer default_obj) {
		return (Integer) nullProtect((Object) in_obj, (Object) default_obj);
	}

	//--------------------------
	// Provide null protection for objects.  If the in_string is null, returns
	// "".
	//--------------------------
	public static String nullProtect(String in_string) {
		return nullProtect(in_string, "");
	}

	//--------------------------
	// Provide null protection for objects.  If the in_string is null, returns
	// default_string.
	//--------------------------
	public static String nullProtect(String in_string, String default_string) {
		if (in_string == null)
			return default_string;
		return in_string;
	}

	//--------------------------
	// Provide null protection for objects.  If the in_timestamp is null, returns
	// default_timestamp is not null.  If default_timestamp is also null, will
	// return default_string
	//--------------------------
	public static String nullProtectDate(Date in_timestamp, SimpleDateFormat sdf, Date default_timestamp, String default_string) {
		// sdf is needed whenever either date is not null, and it is used without locking.
		if (in_timestamp == null) {
				if (default_timestamp == null)
					return default_string;
				else
					return sdf.format(default_timestamp);
		} else {
			return sdf.format(in_timestamp);
		}
	}

	//--------------------------
	// Creates and returns an integer from the candidate string.  If no integer
	// can be created default_int is returned.
	//--------------------------
	public static int nullProtectInt(String integer_candidate, int default_int) {
		int output = 0;

		try {
			output = Integer.parseInt(integer_candidate);
		} catch (Exception e) {
			output = default_int;
		}
		return output;
	}

	//--------------------------
	// Creates and returns a double from the candidate string.  If no double
	// can be created default_double is returned.
	//--------------------------
	public static double nullProtectDouble(String double_candidate,
			double default_double) {
		double output = 0;

		try {
			// parseDouble trims whitespace and accepts forms such as "1e3" and "NaN".
			output = Double.parseDouble(double_candidate);
		} catch (Exception e) {
			output = default_double;
		}

		return output;
	}

	//--------------------------
	// Creates and returns an long from the candidate string.  If no long
	// can be created default_long is returned.
	//--------------------------
	public static long nullProtectLong(String long_candidate, long default_long) {
		long output = 0;

		try {
			output = Long.parseLong(long_candidate);
		} catch (Exception e) {
			output = default_long;
		}
		return output;
	}
	//--------------------------
	// Strips the boundary tags from the XML and substitutes in a ":" for
	// each tag.
	//--------------------------
	public static String replaceXMLTags(String XML) {
		boolean betweenTags = false;
		StringBuffer outputString = new StringBuffer();
		char last_char = ' ';
		char c;
		// Only closing tags and "<?" declarations are hidden, each replaced by ": ". Opening tags
		// lose their brackets but keep their names, so "<name>Bob</name>" gives "nameBob: ".
		for (int i = 0; i < XML.length(); i++) {
			c = XML.charAt(i);
			if ((betweenTags) && (c == '>')) {
				betweenTags = false;
				outputString.append(':');
				outputString.append(' ');
			} else if ((!betweenTags) && ((last_char == '<') && ((c == '/') || (c == '?')))) {
				betweenTags = true;
			} else if ((!betweenTags) && ((c != '<') && (c != '>'))) {	
				outputString.append(c);
			}
			last_char = c;
		}
		return outputString.toString();
	}
	
	//--------------------------
	// Strips the boundary tags from the HTML completely.
	//--------------------------
	public static String stripHTMLTags(String HTML) {
		boolean betweenTags = false;
		StringBuffer outputString = new StringBuffer();
		char c;
		// A "<" hides everything up to the next ">", so "a<b>c" gives "ac". An unclosed "<" drops
		// the rest of the string, and a ">" outside a tag is kept.
		for (int i = 0; i < HTML.length(); i++) {
			c = HTML.charAt(i);
			if ((betweenTags) && (c == '>')) {
				betweenTags = false;
			} else if ((!betweenTags) && (c == '<')) {
				betweenTags = true;
			} else if (!betweenTags) {	
				outputString.append(c);
			}
		}
		return outputString.toString();
	}

	//--------------------------
	// Strips the occurances of the given characters from the input string.
	//--------------------------
	public static String stripChars(String input, char[] charsToStrip) {
		StringBuffer outputString = new StringBuffer();
		char c;
		char d;

		for (int i = 0; i < input.length(); i++) {
			boolean strip = false;
			c = input.charAt(i);
			for (int j = 0; j < charsToStrip.length; j++) {
				d = charsToStrip[j];
				if (c == d) {
					strip = true;
				}
			}
			if (strip == false) {
				outputString.append(c);
			}
		}
		return outputString.toString();
	}

	//--------------------------
	// Ensures that the trimmed input string fits into max_size characters.
	//-------------------------

	public static String ensureSize(String input, int max_size) {
		if ((input == null) || (input.equals(""))) {
			return "";
		}
		// Trimming happens before the length check, so surrounding spaces never count against
		// max_size. max_size must not be negative.
		input = input.trim();

		if (input.length() <= max_size) {
			return input;
		} else {
			return input.substring(0, max_size);
		}
	}

	//--------------------------
	// Strips all non-alphanumeric characters from the input string.
	//--------------------------
	public static String stripNonAlphaNumeric(String input) {
		if ((input == null) || (input.equals(""))) {
			return "";
		}
		StringBuffer outputString = new StringBuffer();
		char c;

		for (int i = 0; i < input.length(); i++) {
			c = input.charAt(i);
			if (Character.isLetterOrDigit(c)) {
				outputString.append(c);
			}
		}
		return outputString.toString();
	}

	//--------------------------
	// Returns true if the input contains at least one alphanumeric
	// character.  False otherwise.
	//--------------------------
	public static boolean containsAlphaNumericCharacters(String input) {
		if ((input == null) || (input.equals(""))) {
			return false;
		}

		char c;

		for (int i = 0; i < input.length(); i++) {
			c = input.charAt(i);
			if (Character.isLetterOrDigit(c)) {
				return true;
			}
		}
		return false;
	}
	
	//--------------------------
	// Returns true if the input contains at least one non-space
	// character.  False otherwise.
	//--------------------------
	public static boolean containsNonSpaceCharacters(String input) {
		if ((input == null) || (input.equals(""))) {
			return false;
		}

		char c;

		for (int i = 0; i < input.length(); i++) {
			c = input.charAt(i);
			// isSpaceChar tests Unicode space separators only, so a string of tabs or line breaks
			// counts as having non-space characters.
			if (!Character.isSpaceChar(c)) {
				return true;
			}
		}
		return false;
	}	

	//--------------------------
	// Turns a "It's here" into a "It''s here"
	//--------------------------
	public static String prepareSQLInputString(String input) {
		if (input == null) {
			return null;
		}

		if (input.equals("")) {
			return "";
		}

		StringBuffer outputString = new StringBuffer();
		char c;

		for (int i = 0; i < input.length(); i++) {
			c = input.charAt(i);
			// Each single quote is doubled, as SQL string literals need, and null stays null.
			if (c == '\'') {
				outputString.append("''");
			} else {
				outputString.append(c);
			}
		}
		return outputString.toString();
	}
	/**
	 * Builds random two-word phrases from the words of a dictionary file.
	 * @param dictionary_file_location path of the dictionary file, one word per line
	 * @param number_of_phrases number of phrases to build, at most 100
	 */
	public static Vector makePhrases(String dictionary_file_location, int number_of_phrases) {

		// Words are picked at random with repeats, and blank lines become empty words. A read
		// failure is only printed. An empty or unreadable dictionary makes nextInt throw
		// IllegalArgumentException once any phrase is requested. Zero or negative counts give an
		// empty vector.
		Vector dictionary = new Vector();
		Vector phrases = new Vector();
		String first_word;
		String second_word;

		/** Cap the number of phrases at 100 */
		if (number_of_phrases > 100) {
			number_of_phrases = 100;
		}

		File dictionary_file = new File(dictionary_file_location);
		try { 
			/** Create our dictionary array */
			BufferedReader br = new BufferedReader(new FileReader(dictionary_file));

			String current_word = "";

			while ((current_word=br.readLine()) != null) {
				dictionary.addElement(current_word.trim());
			}
			/** Go ahead and close the file -- we're finished with it. */
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Random rand = new Random();
		for (int i=0; i < number_of_phrases; i++) {
			int pointer1 = rand.nextInt(dictionary.size());
			int pointer2 = rand.nextInt(dictionary.size());
			first_word = (String)dictionary.elementAt(pointer1);
			second_word = (String)dictionary.elementAt(pointer2);
			phrases.addElement(first_word + "-" + second_word);
		}
		return phrases;
	}
	public static String formatFileName(String filename) {
		// "&", "/" and "\" are removed, then every whitespace character, so "My Report/2.txt"
		// gives "MyReport2.txt".
		char[] chars_to_strip = { '&', '/', '\\' };
		String new_filename = MiscUtil.stripChars(filename, chars_to_strip);
		return StringUtils.deleteWhitespace(new_filename);
	}
	public static String formatColumnName(String column_name) {
		StringBuffer method_name = new StringBuffer();
		// The first character is kept as given and the rest lowercased. Each underscore is dropped
		// and the next letter uppercased, so "USER_ID" gives "UserId". The name must be non-empty
		// and must not end with an underscore, or indexing runs past the array.
		char[] chars = (new StringBuilder(String.valueOf(column_name.charAt(0)))).append(column_name.substring(1).toLowerCase()).toString().toCharArray();
		for(int i = 0; i < chars.length; i++)
			if(chars[i] == '_')
			{
				i++;
				method_name.append(Character.toUpperCase(chars[i]));
			} else
			{
				method_name.append(chars[i]);
			}
		return method_name.toString();
	}
	public static String formatTableName(String table_name) {
    StringBuffer method_name = new StringBuffer();
    // This works like formatColumnName but keeps the underscores, so "ORDER_ITEM" gives
    // "Order_Item".
    char[] chars = (new StringBuilder(String.valueOf(table_name.charAt(0)))).append(table_name.substring(1).toLowerCase()).toString().toCharArray();
    for(int i = 0; i < chars.length; i++)
        if(chars[i] == '_')
        {
            i++;
            method_name.append("_");
            method_name.append(Character.toUpperCase(chars[i]));
        } else
        {
            method_name.append(chars[i]);
        }

    return method_name.toString();
	}
	
	/**
	 * month is zero-based as in Calendar, and hour runs 0 to 23. Out-of-range values roll over
	 * under the default lenient calendar, so month 12 gives January of the next year. The default
	 * time zone applies.
	 */
	public static Timestamp getTimestamp(int year, int month, int date, int hour, int minute, int second){
        Timestamp timestamp = null;
        Calendar tempCalendar = Calendar.getInstance();
        // clear() resets every field, milliseconds included, so no leftover time from getInstance
        // reaches the result.
        tempCalendar.clear();
        tempCalendar.set(year, month, date, hour, minute, second); 
        timestamp = new Timestamp(tempCalendar.getTimeInMillis()); 
        return timestamp;
    }
	
	public static Timestamp getTimestampFromDateAndTimeString(String date, String time, String default_date, String default_time) {
		log.debug("---------MiscUtil--------");
		log.debug("Date: " + date);
		log.debug("Time: " + time);
		log.debug("Def. Date: " + default_date);
		log.debug("Def. Time: " + default_time);
		Timestamp timestamp = null;
		Date tmpDate = null;
		
		// A null or blank date or time is replaced by its default. If either is still null, or the
		// joined text does not match the pattern, null is returned, and a parse failure is only
		// logged. SimpleDateFormat places two-digit years within 80 years before and 20 years
		// after the current time.
		if(date == null || date.equals("")) {
			log.debug("---> Using Def. Date");
			date = default_date;
		}
		
		if(time == null || time.equals("")) {
			log.debug("---> Using Def. Time");
			time = default_time;
		}
		
		if(date != null && time != null) {
			try {
				log.debug("---> Attempting Date Parse (" + date + " " + time + ") ");
					// Locking on the formatter itself serializes every parse through this static
					// instance.
					synchronized (input_date) {
						tmpDate = input_date.parse(date+" "+time);
					}
					log.debug("---> Setting Time");
					timestamp = new Timestamp(tmpDate.getTime());
	        } catch(ParseException pe) {
	            log.error("Caught a ParseException in MiscUtil.getTimestampFromDateAndTimeString \n"+pe.getMessage()+pe.toString());
	        }
		}
		if(timestamp != null) 
			log.debug("---> Result "+timestamp.toString());
		else
			log.debug("---> Result null");
			
		return timestamp; 
	}
	

	/**
	 * This function pads the given string with the padding character in order to 
	 * make it the size of the width given.  In order to be successful,
	 * the width given must be at least the length of the in_string. 
	 * @throws Exception if in_string is null or longer than width
	 */
	public static String padString(String in_string, int width, char padding_char, boolean left_justify) throws Exception {
		if(in_string == null) {
			throw new Exception("Cannot pad null strings.");
		}
		// A string already at full width comes back unchanged. Example: padString("42", 5, '0',
		// false) gives "00042".
		if(in_string.length() > width) {
			throw new Exception("String is too large " + in_string.length() + " to fit width " + width);
		}
		StringBuffer sb = new StringBuffer();
		if(left_justify) {
			sb.append(in_string);
			while(sb.length() < width) { 
				sb.append(padding_char);
			}
		} else {
			while((sb.length()+in_string.length()) < width) { 
				sb.append(padding_char);
			}
			sb.append(in_string);
		}
		return sb.toString();
	}
	
	public static String formatName(String firstName, String initial, String lastName, boolean includePeriod) {
		StringBuffer buffer = new StringBuffer();
		
		// A name that is not null must not be empty, since its first letter is taken with
		// substring(0, 1). Only that letter is uppercased, while the initial is uppercased in
		// full. Example: ("john", "q", "smith", true) gives "John Q. Smith".
		if(firstName != null) {
			buffer.append(firstName.substring(0, 1).toUpperCase());
			buffer.append(firstName.substring(1));
			buffer.append(" ");
		}
		
		if(initial != null) {
			buffer.append(initial.toUpperCase());
			if(includePeriod) {
				buffer.append(". ");
			} else {
				buffer.append(" ");
			}
		}
		
		if(lastName != null) {
			buffer.append(lastName.substring(0, 1).toUpperCase());
			buffer.append(lastName.substring(1));
		}
		
		return buffer.toString();
	}
}
