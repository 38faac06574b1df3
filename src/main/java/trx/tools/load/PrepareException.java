package trx.tools.load;

/**
 * Checked exception thrown by a Loader in the prepare() method
 *
 * @see trx.tools.load.DatabaseLoader#prepare()
 */
public class PrepareException extends Exception
{
  /**
   * Constructor
   */
  public PrepareException()
  {
    super();
  }


  /**
   * Constructor that takes a detail message
   *
   * @param message
   */
  public PrepareException(String message)
  {
    super(message);
  }


  /**
   * Constructor that takes a detail message and an exception to wrap; use this
   * when rethrowing an exception
   *
   * @param message
   * @param cause
   */
  public PrepareException(String message,
                          Throwable cause)
  {
    super(message, cause);
  }


  /**
   * Constructor that takes an exception; use this when throwing a message and
   * an exception has already been created
   *
   * @param cause
   */
  public PrepareException(Throwable cause)
  {
    super(cause);
  }
}
