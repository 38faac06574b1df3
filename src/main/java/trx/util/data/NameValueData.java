package trx.util.data;

import java.io.Serializable;

public class NameValueData implements Serializable, Comparable {

	private String value;
	private String name;

	private boolean  sortByValue = false;

	/**
	* Default constructor
	*/
	public NameValueData() {
	}

	/**
	* Create an instance and set the name and value in a single statement
	*/
	public NameValueData(String value, String name) {
		this();
		this.value = value;
		this.name = name;
		this.sortByValue = false;
	}

	public NameValueData(String value, String name, boolean sortBy) {
		this(value, name);
		this.sortByValue = sortBy;
	}

	/**
	* Return the name
	*/
	public String getName() {
		return this.name;
	}

	/**
	* Return the value
	*/
	public String getValue() {
		return value;
	}

	/**
	* Returns a flag indicating whether or not sorting will be done
	* based upon the value property
	*/
	public boolean sortByValue() {

		return sortByValue;
	}

	/**
	* Assign the name
	*/
	public void setName(String n) {
		this.name = n;
	}

	/**
	* Assign the value
	*/
	public void setValue(String v) {
		this.value = v;
	}    

	/**
	* Assign a value to the sorting property. This determines what
	* property will be used when checking for order during sorting.
	* True means that value will be used, false means that name will
	* be used
	*/
	public void setSortByValue(boolean t) {
		this.sortByValue = t;
	}   

	/**
	* Implementation of the compareTo method so that Collections of NameValueData
	* objects can be sorted
	*/
	public int compareTo(Object o) {
		NameValueData nvd = (NameValueData) o;
		if (sortByValue()) {
			String ownValue = this.getValue();
			String oValue = nvd.getValue();
			return ownValue.compareTo(oValue);
		} else {
			// sort by name
			String ownValue = this.getName();
			String oValue = nvd.getName();
			return ownValue.compareTo(oValue);
		}
	}

}
