package trx.util;

import java.security.Principal;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

public class HttpServletRequestUtil {

	private static org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger("trx.util.HttpServletRequestUtil");
	
	public static final String DEFAULT_USERNAME    = "UNKNOWN";

	/**
	 * Returns the username.
	 * @param request the HttpServletRequest 
	 * @return String name of the user
	 */
	public static String getUserName(HttpServletRequest request){
		// Passing null as the default makes the result either the principal's name or
		// DEFAULT_USERNAME.
		return HttpServletRequestUtil.getUserName(request,null);
	}

	
	public static String getUserName(HttpServletRequest request, String defaultName){
	    // Precedence is principal name over a non-blank defaultName over "UNKNOWN", so a default
	    // of "  " is ignored.
	    String userName = DEFAULT_USERNAME;
	    
	    if ( StringUtils.isNotBlank(defaultName) ) {
	    	userName = defaultName;
	    }
	    if (request != null) {
	        Principal principal = request.getUserPrincipal();
	        if (principal != null) {
	            String name = principal.getName();
	            // A principal with a null name keeps the fallback, but an empty name is returned
	            // as is.
	            if (name != null) {
			          userName = name;
	            }
	        }
	    }
		return userName;
	}
	
	
	public static String filterApplicationContext(String contextPath) {

		// Blank input, including whitespace-only input, yields "". Otherwise a leading slash is
		// added, so "app" becomes "/app".
		if ( StringUtils.isBlank(contextPath) ) {
			contextPath = "";
		} else {
			contextPath = new StringBuffer().append("/").append(contextPath).toString();			
		}
		
		return contextPath;
		
	}

	
    public static String filterContextPath(String contextPath) {
        // Null or empty input yields "/". Otherwise a trailing slash is added, so "/app" becomes
        // "/app/". Unlike filterApplicationContext, whitespace-only input is not treated as empty
        // here.
        if (contextPath == null || contextPath.length() == 0) {
            contextPath = "/";
        } else {
            contextPath = new StringBuffer(contextPath).append("/").toString();
        }
        return contextPath;
    }

	
	 /**
     * Return the scheme + host name + port.
     *
     * @return An String containing the web address.
     */
    public static String getWebHost(HttpServletRequest request) {

        StringBuffer webHost = new StringBuffer();
        webHost.append(request.getScheme()).append("://");
        webHost.append(request.getServerName());
        int port = request.getServerPort();
        if (port != 80) {
            webHost.append(":").append(port);
        }

        return webHost.toString();
    }
    
    public static void debugRequestAttributes(HttpServletRequest request) {
    	log.debug("==> Dumping request attributes <==");
    	
    	Enumeration e = request.getAttributeNames();
    	while (e.hasMoreElements()) { 
    		// The servlet API defines attribute names as Strings, which is what makes this cast
    		// hold.
    		String key = (String)e.nextElement();
    		log.debug(key + " = " + request.getAttribute(key));
    	}
    	
    	log.debug("==> End dump <==");
    	
    }
    
	/**
   * Return request parameters / values pairs, one per line.  If the parameter has
   * several values, each is listed with its index.
   * @param request the HttpServletRequest
   * @return String contains all the parameter names and values
   * @throws ServletException
   */
  public static String getParameterListWithValues( HttpServletRequest request )
    throws ServletException {

    StringBuffer params =
        new StringBuffer(
        		System.getProperty("line.separator")+"----> Parameters"+System.getProperty("line.separator"));
    Enumeration e = request.getParameterNames();
    String par = null;
    while ( e.hasMoreElements() ) {
      par = (String)e.nextElement();
      String values[] = request.getParameterValues(par);
      // A null or empty values array is printed as "name: null".
      if (  values != null && values.length > 0 ) {
        // Multi-valued parameters are indexed: a=[x,y] gives "a[0]: x " and "a[1]: y ", while a
        // single value gives "a: x ". Each line keeps a trailing space before the separator.
        if (values.length > 1) {
          for (int i = 0; i < values.length; i++ ) {
            params.append(par + "[" + i + "]: " + values[i]+" "+
            		System.getProperty("line.separator"));
          }
        } else {
          params.append(par + ": " + values[0]+" "+
        		  System.getProperty("line.separator"));
        }
      } else {
          params.append(par + ": null"+ System.getProperty("line.separator"));
      }
    }
    params.append("-----------------------"+System.getProperty("line.separator"));

    return params.toString();
  }
	
}
