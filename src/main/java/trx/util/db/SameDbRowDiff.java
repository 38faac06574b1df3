package trx.util.db;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One row difference found by TableComparisonUtil between two row sets of
 * the same database: each row's primary key values, whether the row is only
 * in one of the sets, and the fields whose values differ.
 */
public class SameDbRowDiff {

	private boolean onlyIn1 = false;
	private boolean onlyIn2 = false;
	private HashMap primaryKeyValues1 = new HashMap();
	private HashMap primaryKeyValues2 = new HashMap();
	private ArrayList differenceFieldNames = new ArrayList();
	private ArrayList differenceValues1 = new ArrayList();
	private ArrayList differenceValues2 = new ArrayList();

	public SameDbRowDiff() {
	}

	public void setOnlyIn1(boolean onlyIn1) {
		this.onlyIn1 = onlyIn1;
	}

	public boolean getOnlyIn1() {
		return onlyIn1;
	}

	public void setOnlyIn2(boolean onlyIn2) {
		this.onlyIn2 = onlyIn2;
	}

	public boolean getOnlyIn2() {
		return onlyIn2;
	}

	/**
	 * Adds the value of a primary key column of the first row, keyed by the lower-cased column name
	 */
	public void addPrimaryKeyValue1(String column, String value) {
		primaryKeyValues1.put(column.toLowerCase(), value);
	}

	/**
	 * Adds the value of a primary key column of the second row, keyed by the lower-cased column name
	 */
	public void addPrimaryKeyValue2(String column, String value) {
		primaryKeyValues2.put(column.toLowerCase(), value);
	}

	public HashMap getPrimaryKeyValues1() {
		return primaryKeyValues1;
	}

	public HashMap getPrimaryKeyValues2() {
		return primaryKeyValues2;
	}

	/**
	 * Adds a field whose value differs, with its values in the first and second rows
	 */
	public void addDifferenceFieldValue(String field, String value1, String value2) {
		differenceFieldNames.add(field);
		differenceValues1.add(value1);
		differenceValues2.add(value2);
	}

	public ArrayList getDifferenceFieldNames() {
		return differenceFieldNames;
	}

	public ArrayList getDifferenceValues1() {
		return differenceValues1;
	}

	public ArrayList getDifferenceValues2() {
		return differenceValues2;
	}
}
