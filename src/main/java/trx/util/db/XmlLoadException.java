/*
 * Checked exception that carries only a message string, with no cause.
 */
package trx.util.db;

public class XmlLoadException
  extends java.lang.Exception
{
  public XmlLoadException(String msg)
  {
    super(msg);
  }
}
