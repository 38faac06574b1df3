/*
 * Describes an attribute category: its name, an optional description, whether it is required, and
 * an optional array of values attached after construction.
 */
package trx.util.partributes;

import java.io.Serializable;

public class CategoryDTO implements Serializable
{
  private String attributeCategory;
  private String description;
  private boolean required;

  /**
   * Stays null until setValues is called. setValues stores the caller's array itself, so later
   * edits to that array show here.
   */
  private String values[] = null;

  public CategoryDTO(String attributeCategory, boolean required)
  {
      this.attributeCategory = attributeCategory;
      this.description = null;
      this.required = required;
  }

  public CategoryDTO(String attributeCategory, String description, boolean required)
  {
    this.attributeCategory = attributeCategory;
    this.description = description;
    this.required = required;
  }

  public boolean isRequired()
  {
      if (required)
          return true;
      else
          return false;
  }

  public String getAttributeCategory()
  {
    return attributeCategory;
  }
  public String getDescription()
  {
    return description;
  }

  @Override
  public String toString()
  {
      // Example: ("Size", "mm", true) prints "Size (mm) [Required]"; with a null description it
      // prints "Size [Required]".
      if (required)
          return attributeCategory + (description == null ? "" : " (" + description + ")") + " [Required]";
      else
          return attributeCategory + (description == null ? "" : " (" + description + ")") + " [Optional]";
  }

  public String[] getValues()
  {
    return values;
  }

  public void setValues(String[] s)
  {
    values = s;
  }

}
