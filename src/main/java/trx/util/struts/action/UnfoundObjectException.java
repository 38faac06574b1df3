/*
 * Checked exception whose message is built once, in either constructor, and names a class that
 * could not be found in an HTTP session, that session's id and, optionally, a numeric object id.
 */
package trx.util.struts.action;

import javax.servlet.http.HttpSession;

public class UnfoundObjectException extends Exception {

   private String message = null;

   public UnfoundObjectException(String className, HttpSession session) {
     message = new StringBuffer("Unable to find object ")
         .append(className)
         .append(" in session: ")
         .append(session.getId())
         .toString();
   }

   /**
    * For example, (5, "Foo", session) yields "Unable to find object Foo with id: 5 in session: "
    * followed by the session id. A null session throws NullPointerException here.
    */
   public UnfoundObjectException(int id, String className, HttpSession session) {
     message = new StringBuffer("Unable to find object ")
       .append(className)
       .append(" with id: ")
       .append(id)
       .append(" in session: ")
       .append(session.getId())
       .toString();
   }

   /**
    * The text is held in this field and never passed to the Exception constructor, so this
    * override is what makes the message visible.
    */
   @Override
   public String getMessage() {
     return message;
   }
	
}
