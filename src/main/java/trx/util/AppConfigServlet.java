/*
 * Reloads the server configuration through AppConfigUtil when the container initializes the
 * servlet and again on every GET or POST, logging each success. Failures are printed and surface
 * as ServletException.
 */
package trx.util;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;

/**
* Servlet used to dynamically get the AppConfigUtil to reload it's configuration.
*/

public class AppConfigServlet extends HttpServlet {
	private static Category log = Category.getInstance("trx.util.AppConfigServlet");
	
	private void refreshServerConfiguration() throws Exception{
		AppConfigUtil.refreshServerConfiguration();
		log.info("Server Configuration has been reloaded.");
	}
	
	public void init(ServletConfig config) throws ServletException {
		try {
			// The superclass must store the config before any reload runs.
			super.init(config);
			refreshServerConfiguration();
		} catch (Exception e) {
			e.printStackTrace();
			// Throwing here keeps the container from putting the servlet into service; the
			// original cause is not attached.
			throw new ServletException();
		} 
	}
	
    public void destroy() {
    	
    }
    
    protected void doGet(HttpServletRequest req, HttpServletResponse res)	throws ServletException, IOException {
    	// GET and POST both just trigger a reload.
    	doPost(req, res);	
    }
	
    protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
    	
    	try {
			refreshServerConfiguration();
		} catch (Exception e) {
			e.printStackTrace();
			// Passes a ServletException through unchanged and wraps any other exception so it fits
			// the method's throws clause.
			throw e instanceof ServletException ? (ServletException)e : new ServletException(e);
		}
    }
}
