/*
 * Runs one shared embedded Jetty server for all the web tests and gives them plain HTTP calls
 * against it. start builds and starts the server on first use. addServlet and url go through
 * start, and the request methods go through url, so a test may make any of these calls first.
 * Requests use HttpURLConnection with one JVM-wide cookie store, so the session carries from one
 * call to the next until newSession clears it.
 */
package trx.util.web;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

import javax.servlet.http.HttpServlet;

import org.apache.jasper.servlet.JspServlet;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The project's web application (src/main/webapp and its web.xml) in embedded Jetty, with the pages and
 * servlets of the tests (src/test/webapp) beside it, as a host would run them.
 */
public class WebServer {

	private static Server server;
	private static WebAppContext context;

	/**
	 * Synchronized and guarded by the null check, so the server is built only once, even when
	 * start is called again or from several threads.
	 */
	public static synchronized WebAppContext start() throws Exception {
		if (server == null) {
			// Set before any request, so that HttpURLConnection stores and sends back the session
			// cookie.
			CookieHandler.setDefault(new CookieManager());
			// Port 0 lets the system pick a free port; url reads the port that was actually bound.
			server = new Server(0);
			context = new WebAppContext();
			context.setContextPath("/trx");
			context.setBaseResource(new ResourceCollection(new String[] {"src/main/webapp", "src/test/webapp"}));
			context.setDescriptor("src/main/webapp/WEB-INF/web.xml");
			// The web application loads classes from the test classpath first, so its servlets
			// share static state, such as AppConfigUtil, with the tests that read it.
			context.setParentLoaderPriority(true);
			// Registers Jasper's initializer and the bean that runs it at start, which sets up JSP
			// support for the servlet mapped to *.jsp.
			context.setAttribute("org.eclipse.jetty.containerInitializers",
					Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
			context.addBean(new ServletContainerInitializersStarter(context), true);
			ServletHolder jsp = new ServletHolder("jsp", JspServlet.class);
			context.addServlet(jsp, "*.jsp");
			server.setHandler(context);
			server.start();
		}
		return context;
	}

	/** Forgets the session cookie, so the next request starts without a session. */
	public static void newSession() {
		((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
	}

	public static void addServlet(HttpServlet servlet, String path) throws Exception {
		// Servlets are added to the running context, so a test can mount one at any point.
		start().addServlet(new ServletHolder(servlet), path);
	}

	public static String url(String path) throws Exception {
		start();
		return "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/trx" + path;
	}

	/** GETs the path (cookies kept between calls) and returns the connection, its body read. */
	public static HttpURLConnection get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url(path)).openConnection();
		// Reading the status sends the request, so the headers and body are ready for the caller.
		c.getResponseCode();
		return c;
	}

	public static String body(HttpURLConnection c) throws Exception {
		// For statuses of 400 and above the body is in the error stream; the null check covers a
		// response that has no body.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; in != null && (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		// ISO-8859-1 maps each byte to exactly one character, so any bytes come back unchanged.
		return out.toString("ISO-8859-1");
	}

	public static String getText(String path) throws Exception {
		return body(get(path));
	}

	public static String post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url(path)).openConnection();
		// Writing output makes the request a POST; the form is sent as given, so the caller must
		// URL-encode it.
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(form.getBytes("ISO-8859-1"));
		out.close();
		return body(c);
	}
}
