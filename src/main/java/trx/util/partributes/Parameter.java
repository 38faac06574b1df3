/*
 * Serializable value object for one parameter record: an id, category, value, short name, mapping
 * and display values, status, report name, owning entity, audit fields, a list of ids and an
 * anchor reference. The constructors fill larger or smaller subsets of these fields and leave the
 * rest null; every other field is set through plain accessors. Identity rests on parameterId
 * alone: equals and hashCode ignore every other field. Two instances with the same id are
 * therefore equal, and so are two whose ids are both null.
 */
package trx.util.partributes;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Objects;

public class Parameter implements Serializable
{
  private Integer parameterId;
  private String  categoryCode;
  private String  description;
  private String  parameterValue;
  private String  shortNameCode;
  private Integer mappingValue;
  private String displayValue;
  private String statusCode;
  private String reportName;
  private Integer masterEntityId;
  private Date addedDateTime;
  private String addedUser;

  /**
   * Untyped list. setListIds stores the caller's list reference itself, so later changes the
   * caller makes to that list are visible through getListIds.
   */
  private ArrayList listIds;
  private Integer anchorParameter;

  public Parameter()
  {}

  public Parameter(String parameterValue)
  {
      this.parameterValue = parameterValue;
  }

  public Parameter(Integer parameterId, String parameterValue)
  {
      this.parameterId = parameterId;
      this.parameterValue = parameterValue;
  }

  /**
   * Sets value, category, description and short name but leaves parameterId null. Instances built
   * this way all compare equal to each other under equals.
   */
  public Parameter(String parameterValue, String categoryCode, String description, String shortNameCode)
  {
      this.parameterValue = parameterValue;
      this.categoryCode = categoryCode;
      this.description = description;
      this.shortNameCode = shortNameCode;
  }

  public Parameter(Integer parameterId, String parameterValue, String categoryCode, String description, String shortNameCode, Integer mappingValue)
  {
      this.parameterId = parameterId;
      this.parameterValue = parameterValue;
      this.categoryCode = categoryCode;
      this.description = description;
      this.shortNameCode = shortNameCode;
      this.mappingValue = mappingValue;
  }

  /**
   * Same fields as the six-argument form plus displayValue; statusCode, reportName and the audit
   * fields stay null.
   */
  public Parameter(Integer parameterId, String parameterValue, String categoryCode, String description, String shortNameCode, Integer mappingValue, String displayValue)
  {
      this.parameterId = parameterId;
      this.parameterValue = parameterValue;
      this.displayValue = displayValue;
      this.categoryCode = categoryCode;
      this.description = description;
      this.shortNameCode = shortNameCode;
      this.mappingValue = mappingValue;
  }

  public Parameter(Integer parameterId, String parameterValue, String categoryCode, String description, String shortNameCode, Integer mappingValue, String displayValue,  String statusCode )
  {
      this.parameterId = parameterId;
      this.parameterValue = parameterValue;
      this.displayValue = displayValue;
      this.categoryCode = categoryCode;
      this.description = description;
      this.shortNameCode = shortNameCode;
      this.mappingValue = mappingValue;
      this.statusCode = statusCode;
  }


  public Integer getParameterId()
  {
    return parameterId;
  }
  public ArrayList getListIds()
  {
    return listIds;
  }
  public void setListIds(ArrayList lids)
  {
    this.listIds = lids;
  }

  public void setParameterId(Integer parameterId)
  {
    this.parameterId = parameterId;
  }
  public String getCategoryCode()
  {
    return categoryCode;
  }
  public void setCategoryCode(String categoryCode)
  {
    this.categoryCode = categoryCode;
  }
  public String getDescription()
  {
    return description;
  }
  public void setDescription(String description)
  {
    this.description = description;
  }
  public String getParameterValue()
  {
    return parameterValue;
  }
  public void setParameterValue(String parameterValue)
  {
    this.parameterValue = parameterValue;
  }
  public String getShortNameCode()
  {
    return shortNameCode;
  }
  public void setShortNameCode(String shortNameCode)
  {
    this.shortNameCode = shortNameCode;
  }
  public Integer getMappingValue()
  {
    return mappingValue;
  }
  public void setMappingValue(Integer mappingValue)
  {
    this.mappingValue = mappingValue;
  }
  public String getStatusCode()
  {
    return statusCode;
  }
  public void setStatusCode(String statusCode)
  {
    this.statusCode = statusCode;
  }
  public String getDisplayValue()
  {
    return displayValue;
  }
  public void setDisplayValue(String displayValue)
  {
    this.displayValue = displayValue;
  }
  public String getReportName()
  {
    return this.reportName;
  }
  public void setReportName(String reportName)
  {
    this.reportName = reportName;
  }
  public Integer getMasterEntityId()
  {
    return this.masterEntityId;
  }
  public void setMasterEntityId(Integer masterEntityId)
  {
    this.masterEntityId = masterEntityId;
  }

  public Date getAddedDateTime()
  {
    return this.addedDateTime;
  }
  public void setAddedDateTime(Date addedDateTime)
  {
    this.addedDateTime = addedDateTime;
  }

  public String getAddedUser()
  {
    return this.addedUser;
  }
  public void setAddedUser(String addedUser)
  {
    this.addedUser = addedUser;
  }

  public Integer getAnchorParameter()
  {
    return this.anchorParameter;
  }
  public void setAnchorParameter(Integer anchorParameter)
  {
    this.anchorParameter = anchorParameter;
  }

  /**
   * Joins id, category, value, mapping, description and status with commas, in that order; null
   * fields print as "null". For example, new Parameter(5, "Y") gives "5,null,Y,null,null,null".
   * Display value, report name, entity, audit fields, list ids and anchor are left out.
   */
  @Override
  public String toString()
  {
    String value = null;
    value = parameterId + "," + categoryCode + "," + parameterValue + "," + mappingValue + "," + description + "," + statusCode;
    return value;
  }

    /**
     * The instanceof test also accepts subclasses and rejects null. The ids are compared
     * null-safely, so two null ids count as equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof Parameter))
        {
            return false;
        }
        Parameter parameter = (Parameter) obj;

        if (!Objects.equals(this.getParameterId(), parameter.getParameterId()))
        {
            return false;
        }
        return true;
    }

    /**
     * Hashes only parameterId, with 0 for a null id, which keeps it consistent with equals for
     * hash-based collections. Changing parameterId while the object sits in such a collection
     * would leave it under the wrong bucket.
     */
    @Override
    public int hashCode()
    {
        return Objects.hashCode(this.getParameterId());
    }
}
