package trx.util.db;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One row difference found by TableComparisonUtil between a source and a
 * destination table: the row's primary key values, whether the row is only
 * in one of the tables, and the fields whose values differ.
 */
public class RowDiff {

	private boolean onlyInSource = false;
	private boolean onlyInDestination = false;
	private HashMap primaryKeyValues = new HashMap();
	private ArrayList differenceFieldNames = new ArrayList();
	private ArrayList differenceSourceValues = new ArrayList();
	private ArrayList differenceDestinationValues = new ArrayList();

	public RowDiff() {
	}

	public void setOnlyInSource(boolean onlyInSource) {
		this.onlyInSource = onlyInSource;
	}

	public boolean getOnlyInSource() {
		return onlyInSource;
	}

	public void setOnlyInDestination(boolean onlyInDestination) {
		this.onlyInDestination = onlyInDestination;
	}

	public boolean getOnlyInDestination() {
		return onlyInDestination;
	}

	/**
	 * Adds the value of a primary key column, keyed by the lower-cased column name
	 */
	public void addPrimaryKeyValue(String column, String value) {
		primaryKeyValues.put(column.toLowerCase(), value);
	}

	public HashMap getPrimaryKeyValues() {
		return primaryKeyValues;
	}

	/**
	 * Adds a field whose value differs, with its source and destination values
	 */
	public void addDifferenceFieldValue(String field, String sourceValue, String destinationValue) {
		differenceFieldNames.add(field);
		differenceSourceValues.add(sourceValue);
		differenceDestinationValues.add(destinationValue);
	}

	public ArrayList getDifferenceFieldNames() {
		return differenceFieldNames;
	}

	public ArrayList getDifferenceSourceValues() {
		return differenceSourceValues;
	}

	public ArrayList getDifferenceDestinationValues() {
		return differenceDestinationValues;
	}
}
