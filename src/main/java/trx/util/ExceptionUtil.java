package trx.util;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.http.HttpServletRequest;

/**
 * ClassName      :  ExceptionUtil <br>
 * <br>
 * Description      :  Logs an exception <br>
 */
public class ExceptionUtil {
  private static org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger("trx.util.ExceptionUtil");

  /**
   *
   * This method displays and logs the stack trace of the
   * exception, prefixed with the class and method name
   * that called the logException.
   *
   * @param e
   */
  public static void logException(Exception e, String className, String methodName) {
    e.printStackTrace();
    StringWriter sw = new StringWriter();

    e.printStackTrace(new PrintWriter(sw));

    log.error(new StringBuffer(className).append(".").append(
        methodName).append(" - Exception: ").append(
        e.getMessage()).append("\n\r").append(
        sw.getBuffer().toString()).toString());
  }

  /**
   *
   * Overloaded method that includes user information
   * This method displays and logs the stack trace of the
   * exception, prefixed with the class and method name
   * that called the logException.
   *
   * @param e
   * @param request
   */
  public static void logException(Exception e, String className, String methodName,
                                  HttpServletRequest request) {
    e.printStackTrace();
    StringWriter sw = new StringWriter();

    e.printStackTrace(new PrintWriter(sw));

    log.error(new StringBuffer(className).append(".").append(
        methodName).append(" - Exception: ").append(
        e.getMessage()).append("\n\r").append("User: ").append(
        request.getUserPrincipal()).append("\n\r").append(
        sw.getBuffer().toString()).toString());
  }
}
