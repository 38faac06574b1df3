/*
 * Serves a GET response in one of two modes. When a filename parameter is present, it streams
 * path/filename as an attachment, but only when the file resolves under the directory given by the
 * servlet's "root" init parameter. Otherwise it writes a string kept in the session under
 * outputString, or outputString plus formNumber. The content type comes from the session's
 * "content" value, falling back to the request parameter of the same name. Failures are logged
 * with the caller's principal name, and a 500 status is sent only if the response has not been
 * committed yet.
 */
package trx.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

/**
 *
 * <p>Title: File Output Servlet</p>
 * <p>Description: A Servlet for sending files outside the J2EE Application </p>
 */
public class FileOutputServlet extends HttpServlet {
    private static Category log = Category.getInstance( "trx.util.FileOutputServlet" );

    private String pageName = "";

    public FileOutputServlet() {
    }

    public final void doGet(HttpServletRequest request,
                            HttpServletResponse response) throws ServletException,
            IOException {

        HttpSession session = request.getSession();
        // Used in the error logs when the request has no authenticated principal.
        String updated_user = "UNKNOWN";
        if( request.getUserPrincipal() != null )
          updated_user = request.getUserPrincipal().getName();

    try{
        log.debug( "-------------FileOutputServlet: doGet ---------------");

				String formNumber = request.getParameter("formNumber");

        String contenttype = (String)session.getValue("content");
        String filename = request.getParameter("filename");
        String path = request.getParameter("path");

        String outputString = "";
        if(formNumber==null){
        	outputString = (String)session.getValue("outputString");
        }else{
        	// A form number picks a numbered session key, for example formNumber "3" reads
        	// "outputString3".
        	outputString = (String)session.getValue("outputString" + formNumber);
        }

        // A session-supplied type takes precedence, and the request parameter is used only when it
        // is null or empty.
        if( StringUtils.isEmpty(contenttype)){
         contenttype = request.getParameter("content");
        }

        if (filename != null) {
            ServletOutputStream out = response.getOutputStream();
            if( StringUtils.isEmpty(contenttype)){
              // Generic fallback type, used when neither the session nor the request named one.
              response.setContentType("application/download");
            }else{
              response.setContentType(contenttype);
            }
            // Quotes and line breaks would break out of the header value
            response.setHeader("Content-disposition", "attachment;" +
                               "filename=\"" +
                               filename.replaceAll("[\"\\r\\n]", "") + "\";");

            // Create the buffered input and output streams
            BufferedInputStream bis = null;
            BufferedOutputStream bos=null;

            try {
              // Setup the streams; only files inside the servlet's root folder are sent
              File file = new File(path+File.separatorChar+filename);
              // Canonical paths resolve ".." and symbolic links before the prefix test. For
              // example, root /data/files with path /data/files/.. gives /data/..., which is
              // rejected. The appended separator also excludes a sibling such as /data/filesX. A
              // missing root parameter makes new File throw, and the catch below handles that.
              if (!file.getCanonicalPath().startsWith(new File(getInitParameter("root")).getCanonicalPath() + File.separator)) {
                  throw new FileNotFoundException(file.getPath() + " is not in the servlet's root folder");
              }
              bis = new BufferedInputStream(
                  new FileInputStream(file));
              bos = new BufferedOutputStream(out);

              // Create a buffer for the outputs
              byte[] buff = new byte[2048];
              int bytesRead;

              // Transfer the file in chunks
              while (-1 != (bytesRead = bis.read(buff, 0, buff.length))) {
                  bos.write(buff, 0, bytesRead);
              }
              // Flush the stream
              bos.flush();
            } catch (Exception e) {
              // Errors here are only logged, because headers and possibly some bytes are already
              // out. The client gets whatever was written, with no error status.
              e.printStackTrace();
              StringWriter sw = new StringWriter();
              e.printStackTrace(new PrintWriter(sw));
              log.error(    new StringBuilder("FileOutputServlet - Error: ").append(e.getMessage())
                                                                            .append("\n\r")
                                                                            .append(" User: ")
                                                                            .append(updated_user)
                                                                            .append("\n\r")
                                                                            .append(sw.getBuffer().toString())
                                                                            .toString()
                        );
            }finally {
                // Close the streams if they are open
                if (bis != null) {
                    bis.close();
                }
                if (bos != null) {
                    // Closing the buffered stream also closes the servlet output stream it wraps.
                    bos.close();
                }
            }
        } else {
            response.setContentType(contenttype);
            ServletOutputStream out = response.getOutputStream();
            out.print(outputString);
            out.flush();
            out.close();
        }
        }catch(Exception e){
        	log.error("FileOutputServlet - Error: " + e.getMessage() + " User: " + updated_user, e);
        	// sendError cannot be used once the response is committed, because it throws
        	// IllegalStateException in that case.
        	if (!response.isCommitted()) {
        		response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        	}
        }
    }

}
