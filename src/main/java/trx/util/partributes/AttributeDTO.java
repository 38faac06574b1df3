/*
 * Holds one categorized attribute value tagged with a java.sql.Types code. Each constructor fixes
 * the type code from its argument's static type and fills the matching value field. The is-methods
 * and typed getters consult that code, and toString renders whichever value is live.
 */
package trx.util.partributes;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

public class AttributeDTO implements Serializable
{
  private String attributeCategory;
  /**
   * Holds one of INTEGER, DECIMAL, VARCHAR, DATE or TIMESTAMP. It is set only by a constructor and
   * never changed afterward, since there is no setter.
   */
  private int    attributeType;

  /**
   * Only the field matching attributeType is ever assigned; the other four stay null.
   */
  private Integer    attributeIntegerValue;
  private BigDecimal attributeDecimalValue;
  private String     attributeVarcharValue;
  private Date       attributeDateValue;
  private Timestamp  attributeTimestampValue;

  /**
   * The overload is chosen at compile time, so neither a value typed as Object nor a bare null
   * literal will select a constructor without a cast.
   */
  public AttributeDTO(String attributeCategory, Integer attributeValue)
  {
    this.attributeCategory = attributeCategory;
    this.attributeType = java.sql.Types.INTEGER;
    this.attributeIntegerValue = attributeValue;
  }

  public AttributeDTO(String attributeCategory, BigDecimal attributeValue)
  {
    this.attributeCategory = attributeCategory;
    this.attributeType = java.sql.Types.DECIMAL;
    this.attributeDecimalValue = attributeValue;
  }

  public AttributeDTO(String attributeCategory, String attributeValue)
  {
    this.attributeCategory = attributeCategory;
    this.attributeType = java.sql.Types.VARCHAR;
    this.attributeVarcharValue = attributeValue;
  }

  public AttributeDTO(String attributeCategory, Date attributeValue)
  {
    this.attributeCategory = attributeCategory;
    this.attributeType = java.sql.Types.DATE;
    this.attributeDateValue = attributeValue;
  }

  public AttributeDTO(String attributeCategory, Timestamp attributeValue)
  {
    this.attributeCategory = attributeCategory;
    this.attributeType = java.sql.Types.TIMESTAMP;
    this.attributeTimestampValue = attributeValue;
  }

  /**
   * These compare the stored code only, so a typed attribute built with a null value still reports
   * true.
   */
  public boolean isInteger()   { if (attributeType == java.sql.Types.INTEGER)   return true; else return false; }
  public boolean isDecimal()   { if (attributeType == java.sql.Types.DECIMAL)   return true; else return false; }
  public boolean isVarchar()   { if (attributeType == java.sql.Types.VARCHAR)   return true; else return false; }
  public boolean isDate()      { if (attributeType == java.sql.Types.DATE)      return true; else return false; }
  public boolean isTimestamp() { if (attributeType == java.sql.Types.TIMESTAMP) return true; else return false; }

  public String getAttributeCategory()
  {
    return this.attributeCategory;
  }
  
  public int getAttributeType()
  {
    return this.attributeType;
  }

  /**
   * Returns null both when the type differs and when an INTEGER attribute was built with a null
   * value, so callers should check isInteger to tell the two apart. The same pattern holds for
   * every typed getter below.
   */
  public Integer getIntegerValue()
  {
    if (attributeType == java.sql.Types.INTEGER)
      return this.attributeIntegerValue;
    return null;
  }

  public BigDecimal getDecimalValue()
  {
    if (attributeType == java.sql.Types.DECIMAL)
      return this.attributeDecimalValue;
    return null;
  }

  public String getVarcharValue()
  {
    if (attributeType == java.sql.Types.VARCHAR)
      return this.attributeVarcharValue;
    return null;
  }

  public Date getDateValue()
  {
    if (attributeType == java.sql.Types.DATE)
      return this.attributeDateValue;
    return null;
  }

  public Timestamp getTimestampValue()
  {
    if (attributeType == java.sql.Types.TIMESTAMP)
      return this.attributeTimestampValue;
    return null;
  }

  @Override
  public String toString()
  {
    // Example: new AttributeDTO("Size", 5) gives "5". A VARCHAR attribute reaches the last branch,
    // and any attribute whose value is null returns null rather than the string "null".
    String value = null;
    if ((attributeType == java.sql.Types.INTEGER) && ( attributeIntegerValue != null ))
      value = attributeIntegerValue.toString();
    else if ((attributeType == java.sql.Types.DECIMAL) && ( attributeDecimalValue != null ))
      value = attributeDecimalValue.toString();
    else if ((attributeType == java.sql.Types.DATE) && ( attributeDateValue != null ))
      value = attributeDateValue.toString();
    else if ((attributeType == java.sql.Types.TIMESTAMP) && ( attributeTimestampValue != null ))
      value = attributeTimestampValue.toString();
    else if (attributeVarcharValue != null)
      value = attributeVarcharValue;

    return value;
  }
}
