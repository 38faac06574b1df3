/*
 * Mutable holder for how one column is shown: its display label, type code and display size, plus
 * the table, column, display and where-clause text of its source. The constructor sets all eight
 * values, and each has a plain getter and setter with no checks, so any value, including a null
 * string, is accepted.
 */
package trx.util.partributes;

import java.io.Serializable;

public class DisplayDTO implements Serializable
{
  /**
   * The fields start with a capital letter and share names with the constructor parameters, so the
   * constructor needs this. to reach them. The setters' lowercase parameters let them assign
   * directly.
   */
  private String ColumnName;
  private String DisplayName;
  private String DisplayTypeCode;
  private String SourceTableName;
  private String SourceColumnName;
  private String SourceDisplay;
  private String SourceWhere;
  /**
   * A plain int, so it can never be null; no range is enforced.
   */
  private int    DisplaySize;

  public DisplayDTO(String ColumnName, 
                    String DisplayName, 
                    String DisplayTypeCode,
                    String SourceTableName,
                    String SourceColumnName,
                    String SourceDisplay,
                    String SourceWhere,
                    int DisplaySize)
  {
    this.ColumnName = ColumnName;
    this.DisplayName = DisplayName;
    this.DisplayTypeCode = DisplayTypeCode;
    this.SourceTableName = SourceTableName;
    this.SourceColumnName = SourceColumnName;
    this.SourceDisplay = SourceDisplay;
    this.SourceWhere = SourceWhere;
    this.DisplaySize = DisplaySize;
  }

  public String getColumnName()
  {
    return ColumnName;
  }

  public void setColumnName(String columnName)
  {
    ColumnName = columnName;
  }

  public String getDisplayName()
  {
    return DisplayName;
  }

  public void setDisplayName(String displayName)
  {
    DisplayName = displayName;
  }

  public String getDisplayTypeCode()
  {
    return DisplayTypeCode;
  }
  public void setDisplayTypeCode(String displayTypeCode)
  {
    DisplayTypeCode = displayTypeCode;
  }
  public String getSourceTableName()
  {
    return SourceTableName;
  }
  public void setSourceTableName(String sourceTableName)
  {
    SourceTableName = sourceTableName;
  }
  public String getSourceColumnName()
  {
    return SourceColumnName;
  }
  public void setSourceColumnName(String sourceColumnName)
  {
    SourceColumnName = sourceColumnName;
  }
  public String getSourceDisplay()
  {
    return SourceDisplay;
  }
  public void setSourceDisplay(String sourceDisplay)
  {
    SourceDisplay = sourceDisplay;
  }
  public String getSourceWhere()
  {
    return SourceWhere;
  }
  public void setSourceWhere(String sourceWhere)
  {
    SourceWhere = sourceWhere;
  }
  public int getDisplaySize()
  {
    return DisplaySize;
  }
  public void setDisplaySize(int displaySize)
  {
    DisplaySize = displaySize;
  }

}
