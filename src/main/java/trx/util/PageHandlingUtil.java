/*
 * Forwards the current request to a message page, handing it a message, a refresh time, a target
 * URL and a title as request attributes. The shorter overloads supply defaults and call the full
 * method, which replaces empty values with defaults, builds the refresh URL and forwards with
 * caching turned off. Failures while forwarding are logged rather than thrown.
 */
package trx.util;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

/*******************************************************************************
 * 
 * Allows redirection to a message or a redirect page.
 *  
 *******************************************************************************/
public class PageHandlingUtil {
  
	private static Category log = Category.getInstance("trx.util.PageHandlingUtil");

	public static void redirectToPage(ServletContext sc, String web_app_context, HttpServletRequest request,HttpServletResponse response, String destination_url, String request_dispatcher_page, String refresh_message, String refresh_time, String refresh_title) throws ServletException {
        	// StringUtils.isEmpty treats null and "" alike; defaults are /message.jsp for the
        	// page, "0" for the time and "" for message and title.
        	if (StringUtils.isEmpty(request_dispatcher_page)) {
        		request_dispatcher_page = "/message.jsp";
        	} // end if
        
        	if (StringUtils.isEmpty(refresh_message)) {
        		refresh_message = "";
        	} // end if
        
        	if (StringUtils.isEmpty(refresh_time)) {
        		refresh_time = "0";
        	} // end if
        
        	if (StringUtils.isEmpty(refresh_title)) {
        		refresh_title = "";
        	} // end if
			
			String refresh_url = "";
			// With a null context, destination_url is resolved against the current URI's
			// directory, so /app/orders/list.do and done.jsp give /app/orders/done.jsp; any
			// non-null context, even empty, leaves destination_url unchanged and the context
			// itself is not added.
			if (web_app_context == null) {
				refresh_url = StringUtils.substringBeforeLast(request.getRequestURI(),"/") + "/" + destination_url;
			} else {
				refresh_url = destination_url;
			}
            log.debug(refresh_url);
		try {
			// take the specified values and send them to the request dispatcher page.
			RequestDispatcher rd = sc.getRequestDispatcher(request_dispatcher_page);
			request.setAttribute("message", refresh_message);
			request.setAttribute("refresh_time", refresh_time);
			request.setAttribute("refresh_url", refresh_url);
			request.setAttribute("title", refresh_title);
            // The header is set before forwarding so the message page is sent with no-cache.
            response.setHeader("Cache-Control","no-cache");
			rd.forward(request, response);		
			

		} catch (Exception e) {
            // Any exception from the lookup or the forward, including a null dispatcher, is only
            // logged and printed; the caller is not told.
            log.error("Error: Could Not forward to " + destination_url + ".");
            e.printStackTrace();
		}
	} 
    
	public static void redirectToPage(ServletContext sc, HttpServletRequest request, HttpServletResponse response, String destination_url, String request_dispatcher_page, String refresh_message, String refresh_time, String refresh_title) throws  ServletException {
		redirectToPage(sc, null, request, response, destination_url, request_dispatcher_page, refresh_message, refresh_time, refresh_title);
	}
	/**
	 * Empty strings let the full method's defaults apply, with "Processing..." as the title.
	 */
	public static void redirectToPage(ServletContext sc, HttpServletRequest request, HttpServletResponse response, String destination_url)  throws ServletException { 
		redirectToPage(sc, null, request, response, destination_url, "", "", "", "Processing...");
	}
	public static void redirectToPage(ServletContext sc, String web_app_context, HttpServletRequest request, HttpServletResponse response, String destination_url)  throws ServletException { 
		redirectToPage(sc, web_app_context, request, response, destination_url, "", "", "", "Processing...");
	}
}
