/*
 * Holds one parameter record: its id, category, value, display and mapping text, status, report
 * name, master entity, audit fields, and loose collections of list ids, fixed attributes, related
 * categories and history. Sorting goes through compareTo, whose key is picked by sortType, so
 * sortType must be set on the elements before a sort runs. hasDifferences and hasFixedDifferences
 * treat this object as the current record and the argument as the old one. They compare them field
 * by field, print the first mismatch to standard output and return true at that point.
 */
package trx.util.partributes;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Implements the raw Comparable, so compareTo takes an Object and casts it itself.
 */
public class ParameterDTO implements Serializable, java.lang.Comparable {

    private String parameterId;
    
    private String categoryCode;
    private String description;
    private String parameterValue;
    private String shortNameCode;
    private String mappingValue;
    private String displayValue;
    private String statusCode;
    private String reportName;
    /**
     * In hasDifferences this is compared only when categoryCode is "PRODNAME".
     */
    private Integer masterEntityId;
    private String masterEntityValue;
    /**
     * These are java.sql.Date values, the JDBC date type, not java.util.Date.
     */
    private Date addedDateTime;
    private Date updatedDateTime;
    private String addedUser;
    private String updatedUser;
    private ArrayList listIds;
    /**
     * hasFixedDifferences casts both keys and values of this map to String, so other types there
     * raise ClassCastException during that comparison.
     */
    private HashMap fixedAttributes;
    private ArrayList relatedCategories;
    /**
     * Stored and returned through setHistory and getHistory, and read by no other method here.
     */
    private ArrayList[] history = null;
    private HashMap relatedCategoryValues;
    private String errorMsg = null;
    /**
     * Selects the ordering key in compareTo; 0, or any value outside 1 to 7, keeps ascending
     * case-insensitive display order.
     */
    private int sortType = 0;
    
    /**
     * Leaves every reference field null and sortType at 0.
     */
    public ParameterDTO() {
    }
    
    public ParameterDTO(String parameterValue) {
        this.parameterValue = parameterValue;
    }
    
    public ParameterDTO(String parameterId, String parameterValue) {
        this.parameterId = parameterId;
        this.parameterValue = parameterValue;
        
    }
    
    /**
     * Unlike the other multi-argument constructors, this one takes the value first and sets no id.
     */
    public ParameterDTO(String parameterValue, String categoryCode, String description, String shortNameCode) {
        this.parameterValue = parameterValue;
        this.categoryCode = categoryCode;
        this.description = description;
        this.shortNameCode = shortNameCode;
        
    }
    
    
    /**
     * Sets the id, value, category, description, short name and mapping value; display value and
     * status stay null.
     */
    public ParameterDTO(String parameterId,String parameterValue, String categoryCode, String description, String shortNameCode,String mappingValue) {
        this.parameterId = parameterId;
        this.parameterValue = parameterValue;
        this.categoryCode = categoryCode;
        this.description = description;
        this.shortNameCode = shortNameCode;
        this.mappingValue = mappingValue;
        
    }

    public ParameterDTO(String parameterId,String parameterValue, String categoryCode,String description, 
                            String shortNameCode,String mappingValue,String displayValue) {
        this.parameterId = parameterId;
        this.parameterValue = parameterValue;
        this.displayValue = displayValue;
        this.categoryCode = categoryCode;
        this.description = description;
        this.shortNameCode = shortNameCode;
        this.mappingValue = mappingValue;
        
    }
    
    /**
     * The widest constructor; report name, master entity, audit fields and collections still need
     * their setters.
     */
    public ParameterDTO(String parameterId,String parameterValue, String categoryCode,String description, 
    						String shortNameCode,String mappingValue,String displayValue,
    						String statusCode) {
        this.parameterId = parameterId;
        this.parameterValue = parameterValue;
        this.displayValue = displayValue;
        this.categoryCode = categoryCode;
        this.description = description;
        this.shortNameCode = shortNameCode;
        this.mappingValue = mappingValue;
        this.statusCode = statusCode;
        
    }     
    
    public String getParameterId() {
        return parameterId;
    }
    
    public ArrayList getListIds() {
    	return listIds;
    }
    
    public void setListIds(ArrayList lids) {
    	this.listIds = lids;
    }
    
    
    public void setParameterId(String parameterId) {
        this.parameterId = parameterId;
    }
    
    public String getCategoryCode() {
        return categoryCode;
    }
    
    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }
        
    
    public String getDescription() {
        return description;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
    public String getParameterValue() {
        return parameterValue;
    }
    
    public void setParameterValue(String parameterValue) {
        this.parameterValue = parameterValue;
    }
        
 
    public String getShortNameCode() {
        return shortNameCode;
    }
    
    public void setShortNameCode(String shortNameCode) {
        this.shortNameCode = shortNameCode;
    }
    
    public String getMappingValue() {
        return mappingValue;
    }
    
    public void setMappingValue(String mappingValue) {
        this.mappingValue = mappingValue;
    }
    
    
    public String getStatusCode() {
        return statusCode;
    }
    
    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }
    
   public String getDisplayValue() {
    	return displayValue;
    }
    
    public void setDisplayValue(String displayValue) {
    	this.displayValue = displayValue;
    }
    
	
	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}


	/**
	 * @return the masterEntityId
	 */
	public Integer getMasterEntityId() {
		return masterEntityId;
	}

	/**
	 * @param masterEntityId the masterEntityId to set
	 */
	public void setMasterEntityId(Integer masterEntityId) {
		this.masterEntityId = masterEntityId;
	}

	/**
	 * @return the masterEntityValue
	 */
	public String getMasterEntityValue() {
		return masterEntityValue;
	}

	/**
	 * @param masterEntityValue the masterEntityValue to set
	 */
	public void setMasterEntityValue(String masterEntityValue) {
		this.masterEntityValue = masterEntityValue;
	}
    
    public Date getAddedDateTime() {
        return addedDateTime;
    }
    
    public void setAddedDateTime(Date addedDateTime) {
        this.addedDateTime = addedDateTime;
    }
    
    public Date getUpdatedDateTime() {
        return updatedDateTime;
    }
    
    public void setUpdatedDateTime(Date updatedDateTime) {
        this.updatedDateTime = updatedDateTime;
    }
    
    public String getAddedUser() {
        return addedUser;
    }
    
    public void setAddedUser(String addedUser) {
        this.addedUser = addedUser;
    }
    
    public String getUpdatedUser() {
        return updatedUser;
    }
    
    public void setUpdatedUser(String updatedUser) {
        this.updatedUser = updatedUser;
    }
    
    /**
     * Joins six fields with commas, and a null field prints as "null". For example, id "7",
     * category "CUR", value "USD" and nothing else set gives "7,CUR,USD,null,null,null". Display
     * value and short name are not included.
     */
    public String toString()
    {
         String value=null;
        
         value=""+parameterId+","+categoryCode+","+parameterValue+","+mappingValue+","+description+","+statusCode;
    
        return value;
    }
    
    
    public int compareTo(Object o) {
    
    	// The display key is displayValue, falling back to parameterValue, then to "" when both
    	// are null, and is lowercased so that case does not affect order.
    	String displayval = getDisplayValue();
    	
		if(displayval==null)
			displayval = getParameterValue();   	
    	

    	// Any argument that is not a ParameterDTO raises ClassCastException here.
    	ParameterDTO incoming = (ParameterDTO)o;
    		
    	String displayval2 = incoming.getDisplayValue();
		if(displayval2==null)
			displayval2 = incoming.getParameterValue();   
    
    	if(displayval==null)
    		displayval = "";
    	displayval = displayval.toLowerCase();
    	
    	if(displayval2==null)
    		displayval2 = "";
    	displayval2 = displayval2.toLowerCase();
    	
		// This ascending display comparison is the result for sortType 0 and any value the switch
		// does not handle.
		int retVal = displayval.compareTo(displayval2);
        String v1 = "";
        String v2 = "";
        
    	// Only this object's sortType is consulted, and the incoming one's is ignored. Elements
    	// sorted together need the same sortType for the order to be consistent.
    	switch (sortType)
    	{
    	case 1:
    		retVal = displayval2.compareTo(displayval);
    		break;
    	case 2:	
    		// Ids are parsed as ints, so a null or non-numeric id raises NumberFormatException.
    		// For ids "10" and "3" this gives 7, putting "3" first; case 3 swaps the operands for
    		// descending order.
    		retVal = Integer.parseInt(getParameterId()) - Integer.parseInt(incoming.getParameterId());
    		break;
    	case 3:
    		retVal = Integer.parseInt(incoming.getParameterId()) - Integer.parseInt(getParameterId());
    		break;
    	case 4:
    		// Builds a key of the category and then the lowercased display text. The category is
    		// not lowercased, and a null category becomes "null". For "CUR~usd" against "CUR~eur"
    		// the result is positive, so EUR sorts before USD.
    		v1 = getCategoryCode() + "~" + displayval;
    		v2 = incoming.getCategoryCode() + "~" + displayval2;
    		retVal = v1.compareTo(v2);
    		break;
    	case 5:
     		v1 = getCategoryCode() + "~" + displayval;
    		v2 = incoming.getCategoryCode() + "~" + displayval2;
    		retVal = v2.compareTo(v1);
    		break;
    	case 6:
     		// Same composite scheme as cases 4 and 5, with statusCode in place of the category.
     		v1 = getStatusCode() + "~" + displayval;
    		v2 = incoming.getStatusCode() + "~" + displayval2;
    		retVal = v1.compareTo(v2);
    		break;
    	case 7:
    		v1 = getStatusCode() + "~" + displayval;
    		v2 = incoming.getStatusCode() + "~" + displayval2;
    		retVal = v2.compareTo(v1);
    		break;
    	default: ;
    	}
        
        
		return retVal;
    
      
    
    
    }       
    
      public void setFixedAttributes(HashMap fixedAttributes) {
    	 
    	this.fixedAttributes = fixedAttributes;
    }    
      
      public HashMap getFixedAttributes() {
     	return this.fixedAttributes;
      }
    
      
      public void setRelatedCategories(ArrayList relatedCategories) {
     	 this.relatedCategories = relatedCategories;
      }
      
      public ArrayList getRelatedCategories() {
       	return this.relatedCategories;
       }     
      
      public void setRelatedCategoryValues(HashMap relatedCategoryValues) {
     	 this.relatedCategoryValues = relatedCategoryValues;
      }
      
      public HashMap getRelatedCategoryValues() {
       	return this.relatedCategoryValues;
       }   
      

      	public int getSortType() {
    		return sortType;
    	}

    	public void setSortType(int sortType) {
    		this.sortType = sortType;
    	}
    	
    	public void setErrorMsg(String errorMsg) {
    		this.errorMsg = errorMsg;
    	}
    	
    	public String getErrorMsg() {
    		return errorMsg;
    	}
    	
  	  /**
  	   * Returns false when both fixed-attribute maps are null, true when exactly one is null, and
  	   * true when their sizes differ. Otherwise it walks the keys of this object's map and
  	   * compares each value with the argument's value for the same key. For example, old {A=1,B=2}
  	   * and new {A=1,B=3} have equal sizes, and key B then yields true.
  	   */
  	  public boolean hasFixedDifferences(ParameterDTO param)
      {  	   
        	  boolean different = false;
        	  HashMap oldFixed = param.getFixedAttributes();
        	  // Sizes are taken before the null checks, so a null map counts as size 0 without
        	  // being dereferenced.
        	  int osize = oldFixed==null?0:oldFixed.size();
        	  HashMap newFixed = this.fixedAttributes;
        	  int nsize = newFixed==null?0:newFixed.size();
        	   
              if(oldFixed==null && newFixed==null)
            	  return different;
              
              different = (oldFixed==null && newFixed!=null);
              if(!different)
            	  different = (oldFixed!=null && newFixed==null);
              
              if(different) {
            	  System.out.println("One has null!");
            	  return different;
              }
              if(osize != nsize)
            	  return true;
              
              
              
              // With equal sizes, a key present only in the old map implies some key present only
              // in the new map. That new-only key is looked up as null on the old side and flags a
              // difference, unless its new value is itself null.
              Iterator keys = newFixed.keySet().iterator();
              // HashMap iteration order is unspecified, so which differing key gets printed first
              // can vary.
              String key = null;
              while(keys.hasNext()) {
            	  
            	  key = (String)keys.next();
            	  String newValue = (String)newFixed.get(key);
                  String oldValue = (String)oldFixed.get(key);
                  
                  
            	  // Two null values count as equal; null against non-null and unequal strings
            	  // count as different.
            	  different = (newValue==null && oldValue!=null);
                  if(!different)
                	  different = (newValue!=null && oldValue==null);
                  
                  if(!different)
                	  different = (newValue!=null && oldValue!=null && !newValue.equals(oldValue));
                  
                  if(different) {
                	  System.out.println("Found differences in Fixed Attribute " + key + ", oldvalue=" + oldValue + ",and newValue=" + newValue);
                	  break;                  	  
                  }
                  
              }
                          
              return different;
          
      }

      /**
       * Compares, in order, the category, description, parameter value, report name, short name
       * together with status, and the master entity for PRODNAME rows. It stops at the first
       * mismatch. The id, mapping value, display value, audit fields and collections are never
       * compared.
       */
      public boolean hasDifferences(ParameterDTO param)
    {
        
        // Each field uses the same three-step test: null against non-null, non-null against null,
        // then equals on two non-null values.
        boolean different = (categoryCode==null && param.getCategoryCode()!=null);
        
        if(!different)
            different = (categoryCode!=null && param.getCategoryCode()==null);
        
        if(!different)
            different = (categoryCode!=null && param.getCategoryCode()!=null && !categoryCode.equals(param.getCategoryCode()));
        
        if(different) {        	
        	System.out.println("Differences found in category code, current =" + categoryCode + ", old = " + param.getCategoryCode());
        	return different;
        }
        
        different = (description==null && param.getDescription()!=null);
        
        if(!different)
            different = (description!=null && param.getDescription()==null);
        
        if(!different)
            different = (description!=null && param.getDescription()!=null && !description.equals(param.getDescription()));
        
        if(different) {        	
        	System.out.println("Differences found in description, current =" + description + ", old = " + param.getDescription());
        	return different;
        }
        
        different = (parameterValue==null && param.getParameterValue()!=null);
        
        if(!different)
            different = (parameterValue!=null && param.getParameterValue()==null);
        
        if(!different)
            different = (parameterValue!=null && param.getParameterValue()!=null && !parameterValue.equals(param.getParameterValue())); 
        
        if(different) {        	
        	System.out.println("Differences found in parameterValue, current =" + parameterValue + ", old = " + param.getParameterValue());
        	return different;
        }
        
        different = (reportName==null && param.getReportName()!=null);
        
        if(!different)
            different = (reportName!=null && param.getReportName()==null);
        
        if(!different)
            different = (reportName!=null && param.getReportName()!=null && !reportName.equals(param.getReportName())); 
        
        if(different) {        	
        	System.out.println("Differences found in reportName, current =" + reportName + ", old = " + param.getReportName());
        	return different;
        }
        
        // The null-status check comes first, then the short-name checks, then the rest of the
        // status checks. A difference in either field ends at the single statusCode message below.
        different = (statusCode==null && param.getStatusCode()!=null);
        
        if(!different)
            different = (shortNameCode==null && param.getShortNameCode()!=null);
        
        if(!different)
            different = (shortNameCode!=null && param.getShortNameCode()==null);
        
        if(!different)
            different = (shortNameCode!=null && param.getShortNameCode()!=null && !shortNameCode.equals(param.getShortNameCode())); 
        
        if(!different)
        different = (statusCode!=null && param.getStatusCode()==null);
        
        if(!different)
            different = (statusCode!=null && param.getStatusCode()!=null && !statusCode.equals(param.getStatusCode())); 
        
        if(different) {        	
        	System.out.println("Differences found in statusCode, current =" + statusCode + ", old = " + param.getStatusCode());
        	return different;
        }
        
        // The master entity is only compared for product name parameters
        if("PRODNAME".equals(categoryCode)) {
        
        	different = (masterEntityId==null && param.getMasterEntityId()!=null);
        
        	if(!different)
        		different = (masterEntityId!=null && param.getMasterEntityId()==null);
        
        	if(!different)
        		different = (masterEntityId!=null && param.getMasterEntityId()!=null && !masterEntityId.equals(param.getMasterEntityId())); 
        
        	if(different) {        	
        		System.out.println("Differences found in masterEntityId, current =" + masterEntityId + ", old = " + param.getMasterEntityId());
        		return different;
        	}
        
        }
        // Every mismatch has already returned true, so this line is reached only with false.
        return different;
    }  
      
  	  /**
  	   * Stores the given array reference as is, with no copy made here.
  	   */
  	  public void setHistory(ArrayList[] history) {
  		 this.history = history;
  	}
  	
  	public ArrayList[] getHistory() {
  		return this.history;
  	} 
    
    
    
}
