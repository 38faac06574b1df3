package trx.util.data;

import java.io.Serializable;

public class NameObjectData implements Serializable, Comparable {

    private String   name;
    private Object       value;

    private boolean  sortByValue = false;

    /**
    * Default constructor
    */
    public NameObjectData() {
    }

    /**
    * Create an instance and set the name and value in a single statement
    */
    public NameObjectData(String name, Object value) {
        this();
        this.value = value;
        this.name = name;
        this.sortByValue = false;
    }

    /**
    * Return the name
    */
    public String getName() {
        return name;
    }

    /**
    * Return the value
    */
    public Object getValue() {
        return value;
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
    public void setValue(Object v) {
        this.value = v;
    }

    /**
    * Implementation of the compareTo method so that Collections of NameObjectData
    * objects can be sorted
    */
    public int compareTo(Object o) {
        NameObjectData nvd = (NameObjectData) o;
        // sort by name
        String ownValue = this.getName();
        String oValue = nvd.getName();
        return ownValue.compareTo(oValue);
    }

}
