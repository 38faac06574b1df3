/*
 * Supports a servlet-based data loading tool. Each instance is stored in an HTTP session and owns
 * a numbered temporary directory, which is created on demand and deleted when the session unbinds
 * the instance. The static helpers run JDBC queries and cache one Oracle connection per user and
 * database in the session, checking it with a commit on each reuse. They also write query results
 * to the browser as an Excel-typed HTML table or as tab-delimited text. The web-facing helpers
 * report failures through HttpUtil error pages instead of throwing, while execSQL, daysBetween and
 * getCellSig close their resources and rethrow.
 */
package trx.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import trx.tools.load.LoadException;
import trx.tools.load.LoaderUtil;

public class LoadUtil implements HttpSessionBindingListener, Serializable
{
	/**
	 * Counter shared by all instances; each newly assigned directory takes the next value, so the
	 * first is dir/1, the next dir/2, and so on.
	 */
	private static int dirSeq = 1;
	/**
	 * Null until getTempDir first runs; after that it keeps the same path, even after rmTempDir.
	 */
	private String tempDir = null;
    private static org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(LoadUtil.class);

    /**
     * Deletes the entries directly inside the directory first, because File.delete does not remove
     * a non-empty directory. Does nothing if no directory was ever assigned.
     */
    public void rmTempDir()
    {
        if (tempDir != null)
        {
        	File tempDirHdl = new File(tempDir);
        	if (tempDirHdl.exists())
        	{
        		File[] files = tempDirHdl.listFiles();
        		for (int i = 0; i < files.length; i++) files[i].delete();
        		tempDirHdl.delete();
        	}
        }
    }

    /**
     * The first call fixes the path as dir plus the counter. For example, with dir "/tmp/load" and
     * counter 3 it returns "/tmp/load/3" and the counter becomes 4. Later calls ignore dir and
     * return the stored path, recreating it with mkdirs if it was removed.
     */
    public String getTempDir(String dir)
    {
    	String tempDir = null;
    	if (this.tempDir == null)
    	{
    		// Locking on the class makes the read-and-increment of the shared counter atomic
    		// across sessions, so two instances are not handed the same number.
    		synchronized (LoadUtil.class) {
    			tempDir = dir + "/" + dirSeq++;
    		}
    		this.tempDir = tempDir;
    	} else {
			tempDir = this.tempDir;
    	}

        File tempDirHdl = new File(tempDir);
		if (!tempDirHdl.exists())
		{
			tempDirHdl.mkdirs();
		}
		return(tempDir);
    }

    /**
     * Session binding listener method; nothing to do when bound.
     * @see HttpSessionBindingListener
     */
    public void valueBound(HttpSessionBindingEvent event) {

    }

    /**
     * Method to proivde session bound listener to make sure the directory gets removed
     * @see HttpSessionBindingListener
     */
    public void valueUnbound(HttpSessionBindingEvent event) {
    	// Called when the session drops this attribute, including on invalidation or timeout, so
    	// the directory lasts only as long as the session holds the instance.
    	rmTempDir();
    }
    
    /*---------------- JDBC ROUTINES -------------------*/
    public static String execSQL(Connection con, String sql) throws SQLException {
        // Returns the first column of the first row as a string and ignores any further rows. On
        // failure it closes whatever was opened, then rethrows the original exception.
        Statement stmt  = null;
        ResultSet rs    = null;
        String result   = null;

        try {
            stmt = con.createStatement();
            rs = stmt.executeQuery(sql);
            rs.next();
            result = rs.getString(1);
            rs.close();
            stmt.close();

        } catch (SQLException se) {
            try {
                if (rs != null)
                    rs.close();
                if (stmt != null)
                    stmt.close();
            } catch( SQLException sex ) { }
            throw(se);
        }
        return(result);
    }

    public static int existSQL(PrintWriter out, Connection con, String sql) {
		// With several rows the last row's value wins. With no rows, or after an SQL error, the
		// result stays 0, so a 0 can mean either a zero value or a failed query. Errors are
		// written into the page as HTML rather than thrown.
		int exist     = 0;
		Statement stmt   = null;
		ResultSet rs     = null;

		try {
		  stmt = con.createStatement();
		  rs = stmt.executeQuery(sql);
		  while (rs.next()) {
			exist = rs.getInt(1);
		  }
		  rs.close();
		  stmt.close();
		  
		} catch (SQLException se) {
		  HttpUtil.startFont(out);
		  HttpUtil.pwOut(out, "SQL exception caught in existSQL: " + se.getMessage() + "<BR>");
		  HttpUtil.endFont(out);
		  try {
			if (rs != null) rs.close();
			if (stmt != null) stmt.close();
		  } catch( SQLException se_rc ) {
		  }
		}
		return(exist);
    }

    public static int getSeqNextval(Connection con, String seq_name)
        throws SQLException {

        return(LoaderUtil.getSeqNextval(con, seq_name));
    }

    /**
     * Caches connections in the session under the key "username@database", so each user and
     * database pair gets its own ConnectionHolder. currentDatabase is updated on every call, even
     * when a cached holder is reused. The database string is appended after '@' in the thin-driver
     * URL.
     */
    public static Connection getCon(HttpServletResponse response,
                                    HttpServletRequest request,
                                    String database,
                                    String username,
                                    String password,
                                    String recon_flag)
        throws SQLException, ServletException, IOException {
        /**
         * This function will either get a connection to the database that the user is
         * request OR it will fail.  If the connection fails the page will redirect control
         * to a nice error page to the user.  This means any calls to this function do not have
         * to check for null connection.
         */
        ConnectionHolder holder = null;
        HttpSession session = request.getSession(true);

        // Locking the session serialises requests from the same session, so two of them cannot
        // both open and store a connection under the same key.
        synchronized(session) {
            /** Try seeting and retrieving a cookie, we need cookies enabled. */
            session.setAttribute("cookieTest", "this is a test");
            // A null read-back is only logged to standard output; the method continues either way.
            String value = (String) session.getAttribute("cookieTest");

            if (value == null) {
                System.out.println("LoadUtil.getCon (ERROR): Cookies not enabled!");
            }

            /** Check to see if a db connection has been established, if not establish one. */
            holder = (ConnectionHolder) session.getAttribute(username + "@" + database);
            
            /** If we connect to a new DB then we set the session level currrent database */
            session.setAttribute("currentDatabase", database);
            if (holder == null) {
                String db_url = null;

                try {
                    // Load class and create connection object.
                    try {
                        // Loading the driver class registers it with DriverManager so that the
                        // thin URL below resolves to it.
                        Class.forName("oracle.jdbc.driver.OracleDriver");
                    }
                    catch (ClassNotFoundException cnfe) {
                        HttpUtil.error_page(response, "Unable to load jdbc class: " + cnfe.getMessage());
                    }
                    db_url = "jdbc:oracle:thin:@" + database;
                    holder = new ConnectionHolder(DriverManager.getConnection (db_url, username, password));
                    // Stored under the key read above, so later requests for this user and
                    // database reuse it. def_database is set only when a fresh connection is made
                    // here.
                    session.setAttribute(username + "@" + database , holder);
                    session.setAttribute("def_database", database);
                } catch( SQLException se ) {
                    // Writes the error page, then returns null to the caller.
                    HttpUtil.error_page(response, "Error connection to database: " + db_url + " - " + se.getMessage());
                    return null;
                }
            } else {
                try {
                    // Test the connection with a commit.
                    Connection myCon = holder.getConnection();
                    // The commit serves as a liveness check: a dead connection throws here and
                    // leads to the reconnect branch. It also commits any pending work on the
                    // shared connection.
                    myCon.commit();
                } catch( SQLException se ) {
                    // The user has requested that we try reconnect for them.
                    // this needs to be in response to a web site.
                    if (recon_flag.equals("true")) {
                        // Reconnecting replaces the stored holder under the same key. When
                        // recon_flag is anything other than "true", the failure is swallowed and
                        // the old holder's connection is returned at the end.
                        String db_url = "jdbc:oracle:thin:@" + database;
                        try {
                            // Load class and create connection object.
                            try {
                                Class.forName("oracle.jdbc.driver.OracleDriver");
                            }
                            catch (ClassNotFoundException cnfe) {
                                HttpUtil.error_page(response, "Unable to load jdbc class: " + cnfe.getMessage());
                            }
                            holder = new ConnectionHolder(DriverManager.getConnection(db_url, username, password));
                            session.setAttribute(username + "@" + database, holder);
                            return(holder.getConnection());
                        } catch( SQLException se2 ) {
                            HttpUtil.error_page(response, "Error connection to database: " + db_url + " - " + se2.getMessage());
                            return null;
                        }
                    }
                }
            }
            return(holder.getConnection());
        }
    }
    
    /**
     * Oracle computes date1 minus date2, with both parsed as MM/DD/YYYY and bound as parameters.
     * For example, a date ten days after the other gives 10, and swapping them gives -10. A
     * malformed date surfaces as the SQLException rethrown below.
     */
    public static int daysBetween(Connection con, String date1, String date2) throws SQLException {

    	PreparedStatement stmt = null;
	        
    	String dateSQL = "select to_date (?,'MM/DD/YYYY') - to_date(?,'MM/DD/YYYY') from dual";

    	ResultSet rs = null;
        int days = 0;
        
        try {
        
	        stmt = con.prepareStatement(dateSQL);
	        stmt.setString(1,date1);
	        stmt.setString(2,date2);
	        rs = stmt.executeQuery();
				
			while(rs.next()) {
				days=rs.getInt(1);
			}
			if (rs != null) rs.close();
			stmt.close();
        } catch (SQLException se) {
        	try {
        		if (rs != null) rs.close();
              	if (stmt != null) stmt.close();
            } catch( SQLException se_rc ) {}
            throw(se);
        }
       return days;
    }
    
	/**
	 * Buffers the whole result into a String matrix whose row 0 holds the column labels, then
	 * hands it to the array overload. The scroll-insensitive cursor lets last()/getRow() count the
	 * rows up front and beforeFirst() rewind. For example, 5 rows and 3 columns give a 6 by 3
	 * array.
	 */
	public static void sendExcel(HttpServletResponse response, Connection con, String sql, String delim) throws ServletException, IOException {
		Statement  sqlStmt 		= null;
		ResultSet  sqlRs		= null;
		ResultSetMetaData sqlRsmd = null;
		
		String[][] sqlResArr = null;
			
		try {
			sqlStmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			sqlRs = sqlStmt.executeQuery(sql);
			sqlRsmd = sqlRs.getMetaData();
			
			sqlRs.last();
			int numRows = sqlRs.getRow();
			sqlRs.beforeFirst();
			
			int numCols = sqlRsmd.getColumnCount();
		
			sqlResArr = new String[numRows+1][numCols];
			
			int rowIdx = 0;
			int colIdx = 0;

			for (colIdx = 1; colIdx <= numCols; colIdx++) {
				sqlResArr[rowIdx][colIdx-1] = sqlRsmd.getColumnLabel(colIdx);
			}
			rowIdx++;
		
			while(sqlRs.next()) {
				for (colIdx = 1; colIdx <= numCols; colIdx++) {
					sqlResArr[rowIdx][colIdx-1] = sqlRs.getString(colIdx);
				}
				rowIdx++;
			}
			if(sqlRs != null) sqlRs.close();	
			sqlStmt.close();		 
		} catch( SQLException se ){
			try {
				if (sqlRs != null) sqlRs.close();
				if (sqlStmt != null) sqlStmt.close();
			} catch( SQLException se2 ) { }
			// On an SQL failure nothing is exported; the user gets an error page instead.
			HttpUtil.error_page(response, se.getMessage());
			return;
		}		
		LoadUtil.sendExcel(response, sqlResArr, delim);		
	}		
	
	
	/**
	 * Writes an HTML table under the Excel content type so the browser hands it to a spreadsheet
	 * application. Row 0 is rendered as a shaded header row. Every other cell carries an x:str
	 * attribute whose value starts with an apostrophe, which marks the cell as text for Excel.
	 */
	public static void sendExcel(HttpServletResponse response, String[][] data, String delim) throws ServletException, IOException {
		response.setContentType("application/vnd.ms-excel");
		PrintWriter out = response.getWriter();
		
		HttpUtil.pwOut(out,"<html xmlns:o=\"urn:schemas-microsoft-com:office:office\" xmlns:x=\"urn:schemas-microsoft-com:office:excel\">");
		
		
		int numRows = Array.getLength(data);

		// Write row of data.
		HttpUtil.startTable(out, "BORDER=1 bordercolor=#003399");
		for (int row = 0; row < numRows; row++) {
			HttpUtil.startTR(out, "bordercolor=333399");
			// The column count is read per row, so rows may differ in length.
			int numCols = Array.getLength(data[row]);
			for (int col = 0; col < numCols; col++) {
                String colValue = data[row][col];
                // Null cells become empty text. Each value is escaped once, and the escaped text
                // is used both in the attribute and in the cell body.
                if (colValue == null)
                    colValue = "";
                colValue = escapeHtml(colValue);

				if (row == 0 ) {
					HttpUtil.startTD(out, "#CCFF99", null);
				} else {
					HttpUtil.startTD(out, null, "x:str=\"'" + colValue + "\"");
				}
				HttpUtil.startFont(out);
				HttpUtil.pwOut(out, colValue);
				HttpUtil.endFont(out);
				HttpUtil.endTD(out);
			}
			HttpUtil.endTR(out);
		}
		HttpUtil.endTable(out);


	
		
		
		
		
		out.flush();
        HttpUtil.pwOut(out,"</html>");
	
	}

	/**
	 * Replaces the five HTML-significant characters with entities. For example, a<b & "c" becomes
	 * a&lt;b &amp; &quot;c&quot;. Escaping the double quote keeps values safe inside the
	 * double-quoted x:str attribute.
	 */
	private static String escapeHtml(String value) {
		StringBuffer buf = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': buf.append("&amp;"); break;
				case '<': buf.append("&lt;"); break;
				case '>': buf.append("&gt;"); break;
				case '"': buf.append("&quot;"); break;
				case '\'': buf.append("&#39;"); break;
				default: buf.append(c);
			}
		}
		return buf.toString();
	}
	 
	 /**
	  * Builds every combination of the event's cell codes across its cell numbers, in ascending
	  * cell_no order, joined by '~'. For example, cell 1 with codes A,B and cell 2 with codes X,Y
	  * give A~X, B~X, A~Y, B~Y. With no cell numbers the result is empty. A later cell number with
	  * no codes also empties the result.
	  */
	 public static Vector getCellSig(Connection con, String event_id, PrintWriter out)
			  throws SQLException {
			  
			Vector cellSigs = new Vector(); 

			String cellNoSql = "select distinct cell_no "
			 + "from   cells "
			 + "where  program_event_id = ? "
			 + "order by cell_no asc";
		 
			 String cellCodeSql = "select distinct cell_code "
			 + "from   cells "
			 + "where  program_event_id = ? "
			 + "and    cell_no = ?";
			 
			 
			 
			 PreparedStatement cellNoStmt = null;
			 ResultSet cellNoRs = null;
			 
			 PreparedStatement cellCodeStmt = null;
			 ResultSet cellCodeRs = null;
			 
			 try {
				 cellNoStmt = con.prepareStatement(cellNoSql);
				 
				 cellNoStmt.setString(1,event_id);  // program_event_id.
				 cellNoRs = cellNoStmt.executeQuery();
				 
				 // Loop through all cell nos.
				 int i = 0;
				 while(cellNoRs.next()) {
					int cellNo = cellNoRs.getInt("cell_no");
					Vector work = new Vector();
					// Only the first cell number seeds the list with its bare codes; each later
					// one extends the combinations built so far.
					if(i++==0) {
						cellCodeStmt = con.prepareStatement(cellCodeSql);
						cellCodeStmt.setString(1,event_id);  // program_event_id.
						cellCodeStmt.setInt(2,cellNo);
						cellCodeRs = cellCodeStmt.executeQuery();				
						while(cellCodeRs.next()) {
							String cellCode = cellCodeRs.getString("cell_code");
							work.add(cellCode);
						}
						cellCodeRs.close();
						cellCodeStmt.close();			
					} else {
						// Handle subsequent set of cells.
						cellCodeStmt = con.prepareStatement(cellCodeSql);
						cellCodeStmt.setString(1,event_id);  // program_event_id.
						cellCodeStmt.setInt(2,cellNo);
						cellCodeRs = cellCodeStmt.executeQuery();				
						while(cellCodeRs.next()) {
							String cellCode = cellCodeRs.getString("cell_code");
							// Loop through previous vector, drive off different vector than we are adding to
							Enumeration codes = cellSigs.elements();
							
							while(codes.hasMoreElements()) {
								String tmpCell = (String) codes.nextElement();
								work.add(tmpCell+"~"+cellCode);
							}
						}
						cellCodeRs.close();
						cellCodeStmt.close();	
					}
					cellSigs = work;
				 }	
				 cellNoRs.close();
				 cellNoStmt.close(); 
			  } catch (SQLException se) {
					  try {
						  if (cellNoRs != null) cellNoRs.close();
						  if (cellNoStmt != null) cellNoStmt.close();
						  if (cellCodeRs != null) cellCodeRs.close();
						  if (cellCodeStmt != null) cellCodeStmt.close();
					  } catch( SQLException se_rc ) { }
					  throw(se);
			  }
			  return(cellSigs);
	 }	
	 
	 public static void viewResultSetTabDelimited(HttpServletResponse response, ResultSet viewRs) throws SQLException, IOException, ServletException {
		// Same output, with no replacement header for an EXTRA_DATA column.
		LoadUtil.viewResultSetTabDelimited(response,  viewRs, null);
	 }
	 /**
	  * Streams tab-separated lines under the Excel content type: one header line of labels, then
	  * one line per row, with nulls written as empty fields. A column labelled EXTRA_DATA gets
	  * extraCols as its header, or an empty header when extraCols is null. PROGCODE values are
	  * written as a formula, so 00123 becomes ="00123".
	  */
	 public static void viewResultSetTabDelimited(HttpServletResponse response, ResultSet viewRs, String extraCols) throws SQLException, IOException, ServletException {
		response.setContentType("application/vnd.ms-excel");
		PrintWriter out = response.getWriter();
		
		ResultSetMetaData viewRsmd = viewRs.getMetaData();
		int numCols = viewRsmd.getColumnCount();

		// Stays -1 when no column is labelled PROGCODE; -1 never matches a 1-based column index,
		// so no value gets wrapped.
		int progCodeColumn = -1;
		
		String returnRow = "";
			
		for (int colIdx = 1; colIdx <= numCols; colIdx++) {
			if (colIdx > 1) {
				returnRow += "\t";
			}
			
			String colLabel = viewRsmd.getColumnLabel(colIdx);
			
			if(colLabel.equals("EXTRA_DATA") && extraCols != null) {
				returnRow += extraCols;
			} else if(colLabel.equals("EXTRA_DATA") && extraCols == null) { 
				colLabel = "";
			} else {
				returnRow += colLabel;
			}
			
			if(colLabel.equals("PROGCODE")) {
				progCodeColumn = colIdx;
			}
		}
		HttpUtil.pwOut(out, returnRow);
		
		while(viewRs.next()) {
			returnRow = "";
			for (int colIdx = 1; colIdx <= numCols; colIdx++) {
				String colValue = viewRs.getString(colIdx);
				if (colValue == null) {
					colValue = "";
				}
				// Need to mask the prog code so excel does not truncate it.
				if(progCodeColumn == colIdx) {
					colValue = "=\"" + colValue +"\"";
				}
				if (colIdx > 1) {
					returnRow += "\t";
				}
				returnRow += colValue;
			}
			HttpUtil.pwOut(out, returnRow);
		}		
	}
	
	/**
	 * Feeds the file at the given path to the loader tool and returns the sequence number it
	 * produces. The result is 0 when the path is null, when the file is missing, or when the load
	 * fails with a LoadException; the last two cases also write an error page. An SQLException
	 * from the loader reaches the caller without the file being deleted.
	 */
	public static int uploadSpreadsheet(HttpServletResponse response, Connection con, String spreadsheet) throws SQLException {
    
        int seq = 0;
        
		// Read the spreadsheet from the user.
		if (spreadsheet != null) {
            File spreadsheetPtr = new File(spreadsheet);
			if (spreadsheetPtr.exists()) {
				try {
                    seq = LoaderUtil.uploadSpreadsheet(new FileInputStream(spreadsheetPtr), con);
				} catch( FileNotFoundException fnfe ) {
                    HttpUtil.error_page(response, "Uploaded file does not exist: " + fnfe.getMessage());
				} catch( LoadException le ) {
                    HttpUtil.error_page(response, "Unable to read spreadsheet: " + le.getMessage());
				}
                // Runs after both a successful load and a reported load failure, so the uploaded
                // file does not linger.
                spreadsheetPtr.delete();
			} else {
				HttpUtil.error_page(response, "Uploaded file does not exist");
			}
		}
        return(seq);
    }
}
