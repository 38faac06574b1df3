/*
 * Sorts lists of JavaBeans in place by one or more property values, which it reads through Commons
 * BeanUtils reflection. Each single-key call first turns the given name into a bean property name
 * and checks the direction. It then takes the property's type from the first element and runs a
 * type-specific bubble sort that swaps adjacent elements. The multi-key overloads apply the
 * single-key sort once per field, from the last field to the first, and rely on each pass being
 * stable. Every failure is logged with its full stack trace; some overloads then rethrow it and
 * others swallow it and return the list.
 */
package trx.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.collections.SequencedHashMap;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;

import trx.util.db.PersistenceException;

/**
 * The <code>BeanUtil</code> sorts lists of beans by their property values.
 *
 */

public class BeanUtil {

	/**
	 * Shared log4j logger. Each orderObjects catch block writes the message and full stack trace
	 * here before it returns or rethrows.
	 */
	private static Logger log = Logger.getLogger("trx.util.BeanUtil");

    /**
     * Direction codes accepted by orderObjects. The check is an exact, case-sensitive equals, so
     * "asc" is rejected as unrecognized.
     */
    public static final String ASCENDING = "ASC";
    public static final String DESCENDING = "DESC";


	/**
	 * Sorts the array ascending by one property. A null array is ignored, and errors are logged by
	 * the two-argument list overload rather than thrown.
	 */
	public static void orderObjects(Object[] objectArray, String orderBy) {
		if (objectArray != null) {
			// Arrays.asList is copied into a new ArrayList because the sort methods take an
			// ArrayList and reorder it through set.
			ArrayList objectList = BeanUtil.orderObjects(new ArrayList(Arrays.asList(objectArray)), orderBy);
			// The list has exactly as many elements as the array, so toArray copies the sorted
			// elements back into the caller's own array instead of allocating a new one; that is
			// how the caller sees the new order.
			objectArray = objectList.toArray(objectArray);
		}

	}
	/**
		Sorts the list of objects in ascending order
	*/
	public static ArrayList orderObjects(ArrayList objects, String orderBy) {
		// Delegates with ASC. Any exception is logged and swallowed, so the caller gets the same
		// list back, possibly partly reordered, because swaps happen in place as the sort runs.
		try {
			if (objects != null) {
				objects = orderObjects(objects, orderBy, BeanUtil.ASCENDING);
			}
		} catch (Exception e) {
			e.printStackTrace();
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			log.error("BeanUtil.orderObjects - Error: " + e.getMessage() + "\n\r"+ sw.getBuffer().toString());
		}
		return objects;
	}

	/**
 		Sorts the list of objects, direction optional
		if empty assumes Ascending order
	*/
	public static ArrayList orderObjects (ArrayList objects, String orderBy, String direction)
	throws Exception {
		// Validation only runs when there is at least one element. An empty or null list is
		// returned at once, even if orderBy is empty.
		try {
			if (objects != null && objects.size() > 0) {
				String fmtOrderBy = "";
				if (StringUtils.isEmpty(orderBy)) {
					throw new Exception("The order by variable is null.");
				}

				// The name is normalized before lookup, so callers may pass either a column-style
				// name with underscores or a property name.
				fmtOrderBy = BeanUtil.formatFieldName(orderBy);

				// An empty or null direction defaults to ASC, and any text other than the two
				// constants throws.
				if (!StringUtils.isEmpty(direction)) {
					if (!direction.equals(BeanUtil.ASCENDING) &&
					!direction.equals(BeanUtil.DESCENDING)) {

						throw new Exception("The direction variable is not a recognized value.");
					}
				} else {
					direction = BeanUtil.ASCENDING;
				}

				// Only the first element's property type is read, so the chosen comparison branch
				// assumes every element exposes that property with the same type. A null type, for
				// example when there is no getter, throws below.
				Class typeClass = PropertyUtils.getPropertyType(objects.get(0), fmtOrderBy);

				if (typeClass == null) {
					throw new Exception("There is no return type for the given property " + fmtOrderBy);
				}
				// getName gives "java.lang.Integer" for wrapper types and "int" for primitives,
				// and orderElements dispatches on these exact strings.
				String propertyType = typeClass.getName();
				orderElements(objects, fmtOrderBy, direction, propertyType);
			}
		} catch (Exception e) {
			e.printStackTrace();
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			log.error("BeanUtil.orderObjects - Error: " + e.getMessage() + "\n\r"+ sw.getBuffer().toString());
			// Unlike the two-argument overload, this one rethrows after logging.
			throw e;
		}
		return objects;
	}

	/**
	 * Sorts by several properties, all ascending, with the first field as the most significant.
	 * Errors, including a null field array, are logged and swallowed, and the list is returned.
	 */
	public static ArrayList orderObjects(ArrayList objects, String[] orderByFields) {
		try {
			if (objects != null) {
				// Fields are applied from last to first, and each pass is a stable sort, so later
				// passes keep the earlier order among equal keys. Example with {"last", "first"}:
				// the list is sorted by first, then by last, so people with the same last name
				// stay ordered by first name.
				for (int i = orderByFields.length - 1; i >= 0; i--) {
					objects = orderObjects(objects, orderByFields[i], BeanUtil.ASCENDING);
				}
				return objects;
			}
		} catch (Exception e) {
			e.printStackTrace();
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			log.error("BeanUtil.orderObjects - Error: " + e.getMessage() + "\n\r"+ sw.getBuffer().toString());
		}
		return objects;
	}

	/**
	 * Sorts by several properties, each with its own direction. Map keys are field names and
	 * values are ASC or DESC; they are read by position in insertion order, so the first entry
	 * inserted is the most significant.
	 */
	public static ArrayList orderObjects(ArrayList objects, SequencedHashMap fieldsDirections)
	throws PersistenceException {
		try {

			if (objects != null) {
				if (fieldsDirections != null && fieldsDirections.size() > 0) {
				    for (int i = fieldsDirections.size() - 1; i >= 0; i--) {
						// On SequencedHashMap, get(int) returns the key at that position and
						// getValue(int) returns its value.
						String orderByField = (String) fieldsDirections.get(i);
						String direction = (String)fieldsDirections.getValue(i);
						objects = orderObjects(objects, orderByField, direction);
				    }
				    return objects;
				} else {
					// A null or empty map throws, but only when objects is non-null; a null list
					// simply comes back as null.
					throw new Exception("The fieldsDirections variable is empty.");
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			log.error("BeanUtil.orderObjects - Error: " + e.getMessage() + "\n\r"+ sw.getBuffer().toString());
			// Every failure, including a bad direction or a missing property, reaches the caller
			// wrapped in a PersistenceException that keeps the original exception as its cause.
			throw new PersistenceException(e.getMessage(), e);
		}
	    return objects;
	}

    /**
     * Bubble sort in place. For n elements it makes n-1 passes, and each pass compares every
     * adjacent pair and swaps only when the pair is strictly out of order, so equal keys never
     * cross and the sort is stable. Every comparison reads both properties again through
     * reflection, about (n-1)^2 pairs in all. A property type not named in any branch leaves the
     * list unchanged.
     */
    private static void orderElements(ArrayList objects, String orderBy,
			String direction, String propertyType)
	throws Exception {
		if (propertyType.equals("java.lang.String")) {
	    	for (int pass =1; pass < objects.size(); pass++) {  // count how many times
	        	for (int i=0;  i < objects.size()-1; i++) {  // count how many times

					String firstValue = (String)PropertyUtils.getProperty(objects.get(i), orderBy);
					String secondValue = (String) PropertyUtils.getProperty(objects.get(i+1), orderBy);
					// Null strings compare as "", so in ascending order they come before every
					// non-empty value and tie with empty strings.
					if (secondValue == null) {
						secondValue = "";
					}
					if (firstValue == null) {
						firstValue = "";
					}

					if (direction.equals(BeanUtil.ASCENDING)) {
						// String compareTo compares UTF-16 code units, so "B" (66) sorts before
						// "a" (97).
						if (firstValue != null && firstValue.compareTo(secondValue) > 0) {
							swapElements(objects, i, i+1);
						}
					} else if (direction.equals(BeanUtil.DESCENDING)) {
						if (firstValue != null && firstValue.compareTo(secondValue) < 0) {
							swapElements(objects, i, i+1);
						}
					}

				}
			}

		} else if (propertyType.equals("java.util.Date")) {
	    	for (int pass =1; pass < objects.size(); pass++) {  // count how many times
	        	for (int i=0;  i < objects.size()-1; i++) {  // count how many times

					Date firstValue = (Date)PropertyUtils.getProperty(objects.get(i), orderBy);
					Date secondValue = (Date)PropertyUtils.getProperty(objects.get(i+1), orderBy);

					// A null date is replaced by time 0 milliseconds, so it sorts before any later
					// date and after any earlier one.
					if (secondValue == null) {
						secondValue = new Date(0);
					}
					if (firstValue == null) {
						firstValue = new Date(0);
					}

					if (direction.equals(BeanUtil.ASCENDING)) {
						if (firstValue != null && firstValue.compareTo(secondValue) > 0) {
							swapElements(objects, i, i+1);
						}
					} else if (direction.equals(BeanUtil.DESCENDING)) {
						if (firstValue != null && firstValue.compareTo(secondValue) < 0) {
							swapElements(objects, i, i+1);
						}
					}
				}
			}

		} else if (propertyType.equals("java.sql.Date")) {
	    	for (int pass =1; pass < objects.size(); pass++) {  // count how many times
	        	for (int i=0;  i < objects.size()-1; i++) {  // count how many times

					java.sql.Date firstValue = (java.sql.Date)PropertyUtils.getProperty(objects.get(i), orderBy);
					java.sql.Date secondValue = (java.sql.Date)PropertyUtils.getProperty(objects.get(i+1), orderBy);

					// java.sql.Date nulls get the same time-0 replacement as java.util.Date above.
					if (secondValue == null) {
						secondValue = new java.sql.Date(0);
					}
					if (firstValue == null) {
						firstValue = new java.sql.Date(0);
					}

					if (direction.equals(BeanUtil.ASCENDING)) {
						if (firstValue != null && firstValue.compareTo(secondValue) > 0) {
							swapElements(objects, i, i+1);
						}
					} else if (direction.equals(BeanUtil.DESCENDING)) {
						if (firstValue != null && firstValue.compareTo(secondValue) < 0) {
							swapElements(objects, i, i+1);
						}
					}
				}
			}

		} else if (propertyType.equals("java.lang.Integer") ) {
	    	for (int pass =1; pass < objects.size(); pass++) {  // count how many times
	        	for (int i=0;  i < objects.size()-1; i++) {  // count how many times

					Integer firstValue = (Integer)PropertyUtils.getProperty(objects.get(i), orderBy);
					Integer secondValue = (Integer)PropertyUtils.getProperty(objects.get(i+1), orderBy);

					// Null wrapper numbers compare as zero. Ascending, the values -3, null, 5 stay
					// as -3, null, 5: a null lands among the zeros, not at either end. The Long,
					// Short, Byte, Float and Double branches below use the same rule.
					if (secondValue == null) {
						secondValue = new Integer(0);
					}
					if (firstValue == null) {
						firstValue = new Integer(0);
					}

					if (direction.equals(BeanUtil.ASCENDING)) {
						if (firstValue != null && firstValue.compareTo(secondValue) > 0) {
							swapElements(objects, i, i+1);
						}
					} else if (direction.equals(BeanUtil.DESCENDING)) {
						if (firstValue != null && firstValue.compareTo(secondValue) < 0) {
							swapElements(objects, i, i+1);
						}
					}
				}
			}

		} else if (propertyType.equals("java.sql.Timestamp") ) {
	    	for (int pass =1; pass < objects.size(); pass++) {  // count how many times
	        	for (int i=0;  i < objects.size()-1; i++) {  // count how many times

					Timestamp firstValue = (Timestamp)PropertyUtils.getProperty(objects.get(i), orderBy);
					Timestamp secondValue = (Timestamp)PropertyUtils.getProperty(objects.get(i+1), orderBy);

					// Timestamp compareTo also compares nanoseconds, so two values in the same
					// millisecond still order correctly; a null again becomes time 0.
					if (secondValue == null) {
						secondValue = new Timestamp(0);
					}
					if (firstValue == null) {
						firstValue = new Timestamp(0);
					}

					if (direction.equals(BeanUtil.ASCENDING)) {
						if (firstValue != null && firstValue.compareTo(secondValue) > 0) {

							swapElements(objects, i, i+1);
						}
					} else if (direction.equals(BeanUtil.DESCENDING)) {
						if (firstValue != null && firstValue.compareTo(secondValue) < 0) {
							swapElements(objects, i, i+1);
						}
					}
				}
			}

		} else if (propertyType.equals("java.lang.Character") ) {
	    	for (int pass =1; pass < objects.size(); pass++) {  // count how many times
	        	for (int i=0;  i < objects.size()-1; i++) {  // count how many times

					Character firstValue = (Character)PropertyUtils.getProperty(objects.get(i), orderBy);
					Character secondValue = (Character)PropertyUtils.getProperty(objects.get(i+1), orderBy);

					// A null Character becomes char 0, the lowest char value, so it sorts first in
					// ascending order.
					if (secondValue == null) {
						secondValue = new Character((char) 0);
					}
					if (firstValue == null) {
						firstValue = new Character((char) 0);
					}

					if (direction.equals(BeanUtil.ASCENDING)) {
						if (firstValue != null && firstValue.compareTo(secondValue) > 0) {
							swapElements(objects, i, i+1);
						}
					} else if (direction.equals(BeanUtil.DESCENDING)) {
						if (firstValue != null && firstValue.compareTo(secondValue) < 0) {
							swapElements(objects, i, i+1);
						}
					}
				}
			}

		} else if (propertyType.equals("java.lang.Double") ) {
	    	for (int pass =1; pass < objects.size(); pass++) {  // count how many times
	        	for (int i=0;  i < objects.size()-1; i++) {  // count how many times

					Double firstValue = (Double)PropertyUtils.getProperty(objects.get(i), orderBy);
					Double secondValue = (Double)PropertyUtils.getProperty(objects.get(i+1), orderBy);

					// Double compareTo orders NaN above positive infinity and -0.0 below 0.0,
					// unlike the < and > operators.
					if (secondValue == null) {
						secondValue = new Double(0);
					}
					if (firstValue == null) {
						firstValue = new Double(0);
					}

					if (direction.equals(BeanUtil.ASCENDING)) {
						if (firstValue != null && firstValue.compareTo(secondValue) > 0) {
							swapElements(objects, i, i+1);
						}
					} else if (direction.equals(BeanUtil.DESCENDING)) {
						if (firstValue != null && firstValue.compareTo(secondValue) < 0) {
							swapElements(objects, i, i+1);
						}
					}
				}
			}

		} else if (propertyType.equals("java.lang.Long") ) {
	    	for (int pass =1; pass < objects.size(); pass++) {  // count how many times
	        	for (int i=0;  i < objects.size()-1; i++) {  // count how many times

					Long firstValue = (Long)PropertyUtils.getProperty(objects.get(i), orderBy);
					Long secondValue = (Long)PropertyUtils.getProperty(objects.get(i+1), orderBy);

					if (secondValue == null) {
						secondValue = new Long(0);
					}
					if (firstValue == null) {
						firstValue = new Long(0);
					}

					if (direction.equals(BeanUtil.ASCENDING)) {
						if (firstValue != null && firstValue.compareTo(secondValue) > 0) {
							swapElements(objects, i, i+1);
						}
					} else if (direction.equals(BeanUtil.DESCENDING)) {
						if (firstValue != null && firstValue.compareTo(secondValue) < 0) {
							swapElements(objects, i, i+1);
						}
					}
				}
			}

		} else if (propertyType.equals("java.sql.Time") ) {
	    	for (int pass =1; pass < objects.size(); pass++) {  // count how many times
	        	for (int i=0;  i < objects.size()-1; i++) {  // count how many times

					Time firstValue = (Time)PropertyUtils.getProperty(objects.get(i), orderBy);
					Time secondValue = (Time)PropertyUtils.getProperty(objects.get(i+1), orderBy);

					// Null Time values become time 0, as in the other date branches.
					if (secondValue == null) {
						secondValue = new Time(0);
					}
					if (firstValue == null) {
						firstValue = new Time(0);
					}

					if (direction.equals(BeanUtil.ASCENDING)) {
						if (firstValue != null && firstValue.compareTo(secondValue) > 0) {
							swapElements(objects, i, i+1);
						}
					} else if (direction.equals(BeanUtil.DESCENDING)) {
						if (firstValue != null && firstValue.compareTo(secondValue) < 0) {
							swapElements(objects, i, i+1);
						}
					}
				}
			}

		} else if (propertyType.equals("java.lang.Byte") ) {
	    	for (int pass =1; pass < objects.size(); pass++) {  // count how many times
	        	for (int i=0;  i < objects.size()-1; i++) {  // count how many times

					Byte firstValue = (Byte)PropertyUtils.getProperty(objects.get(i), orderBy);
					Byte secondValue = (Byte)PropertyUtils.getProperty(objects.get(i+1), orderBy);

					if (secondValue == null) {
						secondValue = new Byte((byte) 0);
					}
					if (firstValue == null) {
						firstValue = new Byte((byte) 0);
					}

					if (direction.equals(BeanUtil.ASCENDING)) {
						if (firstValue != null && firstValue.compareTo(secondValue) > 0) {
							swapElements(objects, i, i+1);
						}
					} else if (direction.equals(BeanUtil.DESCENDING)) {
						if (firstValue != null && firstValue.compareTo(secondValue) < 0) {
							swapElements(objects, i, i+1);
						}
					}
				}
			}

		} else if (propertyType.equals("java.lang.Float") ) {
	    	for (int pass =1; pass < objects.size(); pass++) {  // count how many times
	        	for (int i=0;  i < objects.size()-1; i++) {  // count how many times

					Float firstValue = (Float)PropertyUtils.getProperty(objects.get(i), orderBy);
					Float secondValue = (Float)PropertyUtils.getProperty(objects.get(i+1), orderBy);

					if (secondValue == null) {
						secondValue = new Float(0);
					}
					if (firstValue == null) {
						firstValue = new Float(0);
					}

					if (direction.equals(BeanUtil.ASCENDING)) {
						if (firstValue != null && firstValue.compareTo(secondValue) > 0) {
							swapElements(objects, i, i+1);
						}
					} else if (direction.equals(BeanUtil.DESCENDING)) {
						if (firstValue != null && firstValue.compareTo(secondValue) < 0) {
							swapElements(objects, i, i+1);
						}
					}
				}
			}

		} else if (propertyType.equals("java.lang.Short") ) {
	    	for (int pass =1; pass < objects.size(); pass++) {  // count how many times
	        	for (int i=0;  i < objects.size()-1; i++) {  // count how many times

					Short firstValue = (Short)PropertyUtils.getProperty(objects.get(i), orderBy);
					Short secondValue = (Short)PropertyUtils.getProperty(objects.get(i+1), orderBy);

					if (secondValue == null) {
						secondValue = new Short((short) 0);
					}
					if (firstValue == null) {
						firstValue = new Short((short) 0);
					}

					if (direction.equals(BeanUtil.ASCENDING)) {
						if (firstValue != null && firstValue.compareTo(secondValue) > 0) {
							swapElements(objects, i, i+1);
						}
					} else if (direction.equals(BeanUtil.DESCENDING)) {
						if (firstValue != null && firstValue.compareTo(secondValue) < 0) {
							swapElements(objects, i, i+1);
						}
					}
				}
			}

		} else if (
			propertyType.equals("int") ||
			propertyType.equals("double") ||
			propertyType.equals("long") ||
			propertyType.equals("float") ||
			propertyType.equals("char") ||
			propertyType.equals("byte") ||
			propertyType.equals("short")) {

	    	// Primitive properties can never be null. They are read through BeanUtils.getProperty,
	    	// which returns the value converted to a String, and each branch parses that string
	    	// back to its own type.
	    	for (int pass =1; pass < objects.size(); pass++) {  // count how many times
	        	for (int i=0;  i < objects.size()-1; i++) {  // count how many times

					String firstValueStr = BeanUtils.getProperty(objects.get(i), orderBy);
					String secondValueStr =	BeanUtils.getProperty(objects.get(i+1), orderBy);

					if (propertyType.equals("int")) {

						// stringToInt returns 0 for a string it cannot parse, rather than
						// throwing.
						int firstValue = NumberUtils.stringToInt(firstValueStr);
						int secondValue = NumberUtils.stringToInt(secondValueStr);

						if (direction.equals(BeanUtil.ASCENDING)) {
							if (firstValue > secondValue) {
								swapElements(objects, i, i+1);
							}
						} else if (direction.equals(BeanUtil.DESCENDING)) {
							if (firstValue < secondValue) {
								swapElements(objects, i, i+1);
							}
						}

					} else if (propertyType.equals("double")) {
						// createDouble returns a Double that is unboxed into the primitive here;
						// createLong and createFloat below work the same way.
						double firstValue = NumberUtils.createDouble(firstValueStr);
						double secondValue = NumberUtils.createDouble(secondValueStr);

						if (direction.equals(BeanUtil.ASCENDING)) {
							if (firstValue > secondValue) {
								swapElements(objects, i, i+1);
							}
						} else if (direction.equals(BeanUtil.DESCENDING)) {
							if (firstValue < secondValue) {
								swapElements(objects, i, i+1);
							}
						}

					} else if (propertyType.equals("long")) {
						long firstValue = NumberUtils.createLong(firstValueStr);
						long secondValue = NumberUtils.createLong(secondValueStr);


						if (direction.equals(BeanUtil.ASCENDING)) {
							if (firstValue > secondValue) {
								swapElements(objects, i, i+1);
							}
						} else if (direction.equals(BeanUtil.DESCENDING)) {
							if (firstValue < secondValue) {
								swapElements(objects, i, i+1);
							}
						}

					} else if (propertyType.equals("float")) {
						float firstValue = NumberUtils.createFloat(firstValueStr);
						float secondValue = NumberUtils.createFloat(secondValueStr);

						if (direction.equals(BeanUtil.ASCENDING)) {
							if (firstValue > secondValue) {
								swapElements(objects, i, i+1);
							}
						} else if (direction.equals(BeanUtil.DESCENDING)) {
							if (firstValue < secondValue) {
								swapElements(objects, i, i+1);
							}
						}

					} else if (propertyType.equals("char")) {
						// A char property is compared by the code of the first character in its
						// string form.
						char[] firstValues = firstValueStr.toCharArray();
						char firstValue = firstValues[0];
						char[] secondValues = secondValueStr.toCharArray();
						char secondValue = secondValues[0];

						if (direction.equals(BeanUtil.ASCENDING)) {
							if (firstValue > secondValue) {
								swapElements(objects, i, i+1);
							}
						} else if (direction.equals(BeanUtil.DESCENDING)) {
							if (firstValue < secondValue) {
								swapElements(objects, i, i+1);
							}
						}

					} else if (propertyType.equals("byte")) {
						// Byte.parseByte and Short.parseShort throw NumberFormatException on
						// unparsable text, and that exception propagates out through orderObjects.
						byte firstValue = Byte.parseByte(firstValueStr);
						byte secondValue = Byte.parseByte(secondValueStr);

						if (direction.equals(BeanUtil.ASCENDING)) {
							if (firstValue > secondValue) {
								swapElements(objects, i, i+1);
							}
						} else if (direction.equals(BeanUtil.DESCENDING)) {
							if (firstValue < secondValue) {
								swapElements(objects, i, i+1);
							}
						}

					} else if (propertyType.equals("short")) {
						short firstValue = Short.parseShort(firstValueStr);
						short secondValue = Short.parseShort(secondValueStr);

						if (direction.equals(BeanUtil.ASCENDING)) {
							if (firstValue > secondValue) {
								swapElements(objects, i, i+1);
							}
						} else if (direction.equals(BeanUtil.DESCENDING)) {
							if (firstValue < secondValue) {
								swapElements(objects, i, i+1);
							}
						}

					}
				}
			}
		}
	}

	/**
	 * Exchanges two positions using set, so the list's size never changes and no element is lost.
	 */
	private static void swapElements(ArrayList objects, int firstIndex, int secondIndex) {
		Object temp = objects.get(firstIndex);
		objects.set(firstIndex, objects.get(secondIndex));
		objects.set(secondIndex, temp);
	}

	/**
	 * Turns a column-style name into a bean property name. The first character is kept as given,
	 * the rest is lowercased, and each underscore is dropped while the character after it is
	 * uppercased. For example, "order_date" becomes "orderDate" and "ORDER_DATE" becomes
	 * "OrderDate".
	 */
	private static String formatFieldName(String unformattedFieldName) {
		StringBuffer fieldName = new StringBuffer();
		// Only the tail is lowercased, so the case of the first character decides the case of the
		// result's first letter.
		char[] chars = (String.valueOf(unformattedFieldName.charAt(0)) + unformattedFieldName.substring(1).toLowerCase()).toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == '_') {
				// Advancing past the underscore means the next character is consumed here and is
				// not appended a second time by the loop.
				i++;
				fieldName.append(Character.toUpperCase(chars[i]));
			} else {
				fieldName.append(chars[i]);
			}
		}

		return fieldName.toString();
	}


}
