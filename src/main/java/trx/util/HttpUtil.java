package trx.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/**
 * Provides useful functions for building HTML pages
 */
public class HttpUtil {
  
   /**
    * These are the fonts and colors that startFont and the generated menus and popups fall back
    * on.
    */
   public static final String defFont = "Arial";
   public static final String defFontSize = "2";
   public static final String defFontColor = "#003399";
   public static final String defBgColor = "#FFFFFF";
   public static final String defTdColor = "#CCFF99";
   public static final String menuColor = "#CCFF99";
   public static final String menuHighlight = "#003399";
   public static final String menuFontColor = "#003399";
   public static final String menuHighlightFont = "#CCFF99";
   public static final String menuBorderColor = "#003399";
   public static final String menuFontSize = "3";
   public static final String menuFont = "Arial";

   
   /**
    * These are the only database names the change-database dialog offers and the only ones
    * postChangeDb will store.
    */
   public static final String[] databases = {
					 "TrxLoadAction",
					 "TrxLoadBacklot",
					 "TrxLoadCamera" };
   
   public static final String defDatabase = "";

   /**
    * Used only by the SQL-based createSelectList to log query failures.
    */
   private static org.apache.log4j.Logger log =
                       org.apache.log4j.Logger.getLogger("trx.util.HttpUtil");
  
   /**
    * Writes start of HTML code.  Sets title of page. 
    *
    * @param response object that resulted form a request of HTTP
    * @param title of HTML page	
    * @param menuType used for populating menu
    * @param con database connection
    * @return PrintWriter object
    * @exception ServletException
    * @exception IOException
    */
   public static PrintWriter startHtml(HttpServletResponse response,
                                       String title,
                                       String menuType,
                                       Connection con)
                       throws ServletException, IOException {
 
      return startHtml(response,title,menuType,con,null,false,null);
      
   }  
   
   /**
    * Writes start of HTML code.  Sets title of page. 
    *
    * @param response object that resulted form a request of HTTP
    * @param title of HTML page	
    * @param menuType used for populating menu
    * @param con database connection
    * @param request to check for database change, if needed
    * @return PrintWriter object
    * @exception ServletException
    * @exception IOException
    */
   public static PrintWriter startHtml(HttpServletResponse response,
                                       String title, 
                                       String menuType,
                                       Connection con,
                                       HttpServletRequest request)
                       throws ServletException, IOException {
 
      return startHtml(response,title,menuType,con,null,false,request);
      
   }  

   /**
    * Writes start of HTML code.  Sets title of page and writes the menu
    * read from the database.
    * 
    * @param response object that resulted form a request of HTTP
    * @param title of HTML page
    * @param dbChange true if database connection switched
    * @param request used to fill sub menu link parameters, may be null
    * @param con database connection
    * @param menuType used for populating menu
    * @return PrintWriter object
    * @exception ServletException
    * @exception IOException
    */
   public static PrintWriter startPageHeader(HttpServletResponse response,
                                              String title,
                                              boolean dbChange,
                                              HttpServletRequest request,
                                              Connection con,
                                              String menuType)
                       throws ServletException, IOException {

      response.setContentType("text/html");
      PrintWriter out = response.getWriter();
      
      String link_name;
      String link_url;
      
      DateFormat plain = DateFormat.getInstance();
      plain.format(new Date());
      
      pwOut(out, "<HTML>");
      pwOut(out, "<HEAD><TITLE>" + title + "</TITLE>");
      pwOut(out, "<link rel=\"stylesheet\" href=\"/tools/css/inf_tools.css\" type=\"text/css\" />");
      pwOut(out, "</HEAD>");
      pwOut(out, "<BODY>");
      pwOut(out, "<div id=\"content\">");
      pwOut(out, "<div>");
      pwOut(out, "<img src=\"/images/logo-small.gif\" width=\"150\" height=\"90\" border=\"0\">");
      pwOut(out, "</div>");
      pwOut(out, "<div id=\"navcontainer\">");
      pwOut(out, "   <ul id=\"navlist\">");
      
      HttpSession session = null;
      int subCnt = 0;
      // With a null menuType no query runs and con is never used, so callers may pass a null
      // connection. The sub-menu branch below is also reached only after this query.
      if (menuType != null) {
         ResultSet rs = null;
         PreparedStatement stmt = null;
	 
         try { 
            // The outer join with nvl gives every menu row the sub-menu count of its menu type, or
            // 0 when HTML_SUB_MENU has no rows for it. Because all rows share one menu_type, they
            // all carry the same count.
            String sql_text = "select link_name, " +
                              "       link_url, " +
                              "       nvl(sub_menu_cnt,0) " +
                              "from   html_menu a, " +
                              "       (select menu_type, " +
                              "               count(*) as sub_menu_cnt " +
                              "        from   html_sub_menu " +
                              "        group by " +
                              "               menu_type) b " +
                              "where  a.menu_type = b.menu_type (+) and " +
                              "   a.menu_type = ? " +
                              "order by menu_order asc";
			
            stmt = con.prepareStatement(sql_text);
            stmt.setString(1,menuType);
            rs = stmt.executeQuery();
            
            while (rs.next()) {
               link_name = rs.getString(1);
               link_url = rs.getString(2);
	       // The count is overwritten on each row, but every row holds the same value. If no menu
	       // rows exist, subCnt stays 0 and no sub-menu is drawn.
	       subCnt = rs.getInt(3);
               
	       pwOut(out,"      <li><A HREF=\""+ link_url + "\">" +
	             link_name + "</A></li>");
               
            }
            
            rs.close();
            stmt.close();
            
         } 
         catch (SQLException e) {
            // On a failed query the statement is closed and the error text is written inside the
            // open list.
            try {
               if (rs != null) { rs.close(); }
               if (stmt != null) { stmt.close(); }
            }
            catch (SQLException ignore) {}
            String message = "SQLException: " + e.getMessage();
            pwOut(out, "Unable to create menu" + message);
         }
      }
         // The navigation list is closed whether or not the menu could be read.
         pwOut(out, "   </ul>");
         pwOut(out, "</div>");
         pwOut(out, "<div>");
         pwOut(out, "<TABLE align=\"left\">");
         pwOut(out, "<TR>");
	 
	 // There are two layouts. With no sub-menu, a 5% spacer cell is written and the 95% content
	 // cell is left open. With a sub-menu, a 25% column holds the title and sub-links, and a 75%
	 // content cell is left open. Either way exactly one cell stays open for the code below.
	 if (subCnt == 0) {
	    startTD(out,null,"WIDTH=5% VALIGN=TOP");
            endTD(out);
	    startTD(out,null,"WIDTH=95% VALIGN=TOP");
	 }
	 else {
	    pwOut(out, "<TD WIDTH=25% VALIGN=TOP>");
	    pwOut(out, "<BR>");
	    startTable(out,"class=blank");
	    startTR(out);
            startTD(out);
	    pwOut(out, "<B><U>" + title + "</U></B>");
            endTD(out);
	    endTR(out);
	    endTable(out);
	    pwOut(out, "   <ul id=\"navlist\">");
	    
	    ResultSet subRs = null;
   	    PreparedStatement subStmt = null;
            try { 	
	       String subSql = "select link_name," +
                        	 "       link_url, " +
	                         "       link_par_attribute " +
                               	 "from   HTML_SUB_MENU " +
	                         "where  menu_type = ? " +
        	              	 "order by menu_order asc";
		subStmt = con.prepareStatement(subSql);		       	 
		subStmt.setString(1,menuType);
	        subRs = subStmt.executeQuery();

                while (subRs.next()) {
                   link_name = subRs.getString(1);
                   link_url = subRs.getString(2);
		   String par_att = subRs.getString(3);
		   
		   // link_par_attribute names a parameter whose current value is appended to the link URL.
		   // The request is checked first, then the session.
		   if (par_att != null) {
		      String par_val = (request != null) ? request.getParameter(par_att) : null;
		      
		      // fall back to the session when the request lacks the parameter
		      if (par_val == null && request != null) {
		        // getSession(false) never creates a session just to render a menu.
		        session = request.getSession(false);
		        if (session != null) par_val = (String)session.getAttribute(par_att);
		      } 
		      // The value is HTML-escaped before it goes into the HREF attribute.
		      link_url += StringEscapeUtils.escapeHtml(par_val);
		   }
                   pwOut(out,"      <li><A HREF=\""+ link_url + "\">" +
	                   link_name + "</A></li>");
                }
			
		subRs.close();
                subStmt.close();
            } 
            catch (SQLException e) {
                try {
                   if (subRs != null) { subRs.close(); }
                   if (subStmt != null) { subStmt.close(); }
                }
                catch (SQLException ignore) {}
                String message = "SQLException: " + e.getMessage();
                pwOut(out, "Unable to create menu"+message);
            }
	    
            pwOut(out, "    </ul>");
	    pwOut(out, "</TD>");
	    
            pwOut(out, "<TD ALIGN=CENTER WIDTH=75%>");
         } 
      
           
      // Opens a nested table, row and cell for the page body. endHtml closes, in order, this
      // cell/row/table, then the outer cell/row/table opened above, then the two divs. Every page
      // started here must be finished with endHtml.
      pwOut(out, "<BR>");
      pwOut(out, "<TABLE ALIGN=CENTER>");
      pwOut(out, "<TR>");
      pwOut(out, "<TD>");
      
      return out;
   }  
   
   
   /**
    * Writes start of HTML code.  Sets title of page and menu
    * 
    * @param response object that resulted form a request of HTTP
    * @param menuItems list of menu items to add to the page
    * @param title of HTML page
    * @param menuTitle optional title for the menu
    * @return PrintWriter object
    * @exception ServletException
    * @exception IOException
    */
   public static PrintWriter startHtml(HttpServletResponse response, 
                                       Vector menuItems,
                                       String title,
				       String menuTitle)
                       throws ServletException, IOException {

      // No menuType or connection is passed, so startPageHeader makes no database query here.
      PrintWriter out = startPageHeader(response,title,false,null,null,null);
      
      startTable(out,"BORDER=0 CELLSPACING=0 CELLPADDING=2 BGCOLOR=" 
                  + defBgColor + " WIDTH=800");
      startTR(out,null);
      
      // A null or empty menuItems skips the menu column and opens a single 80% cell.
      if ( menuItems != null && menuItems.size() > 0 ) {     
         startTD(out,defBgColor,"WIDTH=15% VALIGN=TOP ALIGN=LEFT");
         startTable(out," BORDER=1 CELLSPACING=0 CELLPADDING=0 BGCOLOR=" +
		    defBgColor + " WIDTH=100%"+
                    " BORDERCOLOR=FFFFFF");
         startTR(out,"bordercolor=333399");
         startTH(out,menuColor,"ALIGN=CENTER VALIGN=TOP");
         startFont(out,menuFont,menuFontColor,menuFontSize);
	 
	 // A null or empty menuTitle falls back to "Menu".
	 if (menuTitle != null && !menuTitle.equals("")) {
            pwOut(out,menuTitle);
         }
	 else {
	    pwOut(out,"Menu");
	 }
	 
         endTH(out);
         endTR(out);
         Iterator it = menuItems.iterator();
         while (it.hasNext()) {
            // Each element must be a Hashtable mapping link name to URL, and only one key is read.
            // An empty Hashtable makes next() throw NoSuchElementException.
            Hashtable menuLinks = (Hashtable)it.next();
            String linkName = (String)menuLinks.keySet().iterator().next();
            String linkURL = (String)menuLinks.get(linkName);
            if (linkName != null && linkURL != null) {
               startTR(out,"bordercolor=333399");
               // The whole cell is clickable and is highlighted on mouse-over. The link inside
               // covers clicks on the text itself.
               startTD(out,menuColor,"STYLE=\"cursor:hand\" " +
                       "onMouseOver=\"this.bgColor='"+menuHighlight+"'\" " +
                       "onMouseout=\"this.bgColor='"+menuColor+"'\" " +
                       "onClick=\"location.href='"+linkURL+ "'\" " +
                       "NOWRAP ALIGN=LEFT LINK=FFFFFF VLINK=FFFFFF");
               pwOut(out,"<B>");
               startFont(out,menuFont,menuFontColor,menuFontSize);
               pwOut(out, "<A STYLE=\"color:"+menuFontColor+
                          "; text-decoration:none\"");
               pwOut(out," HREF='"+linkURL+"'>"); 
                 
               pwOut(out,linkName);
               pwOut(out,"</A>");
               endFont(out);
               pwOut(out,"</B>");
               endTD(out);
               endTR(out);
            }
         }
         endTable(out);
         endTD(out);
      }
      else {
        startTD(out,null,"WIDTH=80% VALIGN=TOP ALIGN=LEFT");
      }   
      
      // Opens the content cell that follows the menu.
      endPageHeader(out);
      return out;
   }

   /**
    * Writes finish to HTML page header
    * 
    * @param out object
    * @exception ServletException
    * @exception IOException
    */
   public static void endPageHeader(PrintWriter out) 
                       throws ServletException, IOException {

      // Opens the 80% content cell that is left open for the page body.
      startTD(out,null,"WIDTH=80% VALIGN=TOP ALIGN=LEFT");
   }  
   
   /**
    * Writes start of HTML code.  Sets title of page and left alignment. 
    * 
    * @param response object that resulted form a request of HTTP
    * @param title of HTML page
    * @param menuType used for populating menu
    * @param con database connection
    * @param titleAlign HTML font alignment
    * @return PrintWriter object
    * @exception ServletException
    * @exception IOException
    */
   public static PrintWriter startHtml(HttpServletResponse response,
                                       String title,
                                       String menuType,
                                       Connection con,
                                       String titleAlign)
                       throws ServletException, IOException {

      return startHtml(response,title,menuType,con,titleAlign,false,null);
   }

   /**
    * Writes start of HTML code.
    *
    * @param response object that resulted form a request of HTTP
    * @param title of HTML page
    * @param menuType used for populating menu
    * @param con database connection
    * @param titleAlign HTML font alignment
    * @param changeDb true if database connection switched
    * @param request optional to check for a chaged database
    * @return PrintWriter object
    * @exception ServletException
    * @exception IOException
    */
   public static PrintWriter startHtml(HttpServletResponse response,
                                       String title,
                                       String menuType,
                                       Connection con,
                                       String titleAlign,
                                       boolean changeDb,
                                       HttpServletRequest request)
                       throws ServletException, IOException {

      PrintWriter out = startPageHeader(response,title,changeDb,request,
                                     con,menuType);
      return out;
   }
  
   /**
    * Creates an HTML list (combo box) based on a data value.  
    *
    * @param out PrintWriter object
    * @param name of the list
    * @param defValue value that will be selected as the default in the list
    * @param con database connection
    * @param list_sql select statement used to populate list
    */
   public static void createSelectList(PrintWriter out, String name, 
                                       String defValue, Connection con,
				       String list_sql) {
				       
      // The SQL-based variants show the placeholder by default.
      createSelectList(out,name,defValue,con,list_sql,null,true);
   }

   /**
    * Creates an HTML list (combo box) based on a data value.  
    *
    * @param out PrintWriter object
    * @param name of the list
    * @param defValue value that will be selected as the default in the list
    * @param con database connection
    * @param list_sql select statement used to populate list
    * @param attr optional html attributes
    */
   public static void createSelectList(PrintWriter out, String name, 
                                       String defValue, Connection con,
				       String list_sql, String attr) {
				       
      createSelectList(out,name,defValue,con,list_sql,attr,true);
   }
   /**
    * Creates an HTML list (combo box) based on a data value.  
    *
    * @param out PrintWriter object
    * @param name of the list
    * @param defValue value that will be selected as the default in the list
    * @param con database connection
    * @param list_sql select statement used to populate list
    * @param attr optional html attributes
    * @param showNullSelect use false if don't show null select
    */
   public static void createSelectList(PrintWriter out, String name, 
                                       String defValue, Connection con,
				       String list_sql, String attr,
				       boolean showNullSelect) {
				       
      Statement stmt = null;
      ResultSet rs = null;
      boolean selected = false;

      try {
      	 // list_sql is run as given. Column 1 is the option label and column 2 its value.
      	 stmt = con.createStatement();
         rs = stmt.executeQuery(list_sql);

         // create html string
         if (attr == null) {
	    pwOut(out,"<SELECT name=\""+name+"\">");
	 }
	 else {
            pwOut(out,"<SELECT "+attr+" name=\""+name+"\">");
         }
	    
         while (rs.next()) {
            String text = rs.getString(1);
            String value = rs.getString(2);
            // The value column must not be NULL, since equals is called on it. A null defValue
            // simply matches nothing.
            if (value.equals(defValue)) {

               pwOut(out,"<OPTION SELECTED VALUE=\""+value+"\">" + text + 
                         "</OPTION>");
	       selected = true;
            }
            else {
               pwOut(out,"<OPTION VALUE=\""+value+"\">" + text + "</OPTION>");
            }
         }
	 
	 // The placeholder is written last and is preselected only when no row matched, so an
	 // untouched form submits "nullselect".
	 if (showNullSelect) {
	    if (!selected) {
	       pwOut(out,"<OPTION SELECTED VALUE=\"nullselect\">-- Select --" +
		         "</OPTION>");
	    }
	    else {
	       pwOut(out,"<OPTION VALUE=\"nullselect\">-- Select --</OPTION>");
	    }
	 }
	 
	 pwOut(out,"</SELECT>");
                  
         rs.close();
         stmt.close();
      }
      catch (SQLException e) {
        // The failure is logged and its message is also written into the page.
        log.error(e.getMessage(), e);
	pwOut(out, e.getMessage());
	try {
           if (rs != null) { rs.close(); }
           if (stmt != null) { stmt.close(); }
        }
        catch (SQLException ignore) {}
      }
   }
   
   /**
    * Creates an HTML list (combo box) based on an array of string values.  
    *
    * @param out PrintWriter object
    * @param name of the list
    * @param defValue value that will be selected as the default in the list
    * @param options array of options
    */
   public static void createSelectList(PrintWriter out, String name, 
                                       String defValue, String[] options) {
   
      // The array-based variants default to no placeholder, unlike the SQL-based ones, and use
      // each option as both value and label.
      createSelectList(out,name,defValue,options,options,null,false);
   }
   
   /**
    * Creates an HTML list (combo box) based on an array of string values.  
    *
    * @param out PrintWriter object
    * @param name of the list
    * @param defValue value that will be selected as the default in the list
    * @param options array of options
    * @param attr optional html attributes
    */
   public static void createSelectList(PrintWriter out, String name, 
                                       String defValue, String[] options,
				       String attr) {
   
      createSelectList(out,name,defValue,options,options,attr,false);
   }
   
   /**
    * Creates an HTML list (combo box) based on an array of string values.  
    *
    * @param out PrintWriter object
    * @param name of the list
    * @param defValue value that will be selected as the default in the list
    * @param options array of options
    * @param attr optional html attributes
    * @param showNullSelect use false if don't show null select
    */
   public static void createSelectList(PrintWriter out, String name, 
                                       String defValue, String[] options,
				       String attr, boolean showNullSelect) {
   
      createSelectList(out,name,defValue,options,options,attr,showNullSelect);
   }
   
   /**
    * Creates an HTML list (combo box) based on an array of string values.  
    *
    * @param out PrintWriter object
    * @param name of the list
    * @param defValue value that will be selected as the default in the list
    * @param options array of options
    * @param text array of values
    * @param attr optional html attributes
    * @param showNullSelect use false if don't show null select
    */
   public static void createSelectList(PrintWriter out, String name, 
                                       String defValue, String[] options,
            			       String[] text, String attr,
				       boolean showNullSelect) {
				    
      boolean selected = false;
   
      // create html string
      if (attr == null) {
         pwOut(out,"<SELECT name=\""+name+"\">");
      }
      else {
         pwOut(out,"<SELECT "+attr+" name=\""+name+"\">");
      }
      
      // A null options array gives an empty list. Null entries are skipped, while the index still
      // advances so labels stay aligned with values.
      if (options != null) {
      	 for (int i = 0; i < options.length; i++) {
            if (options[i] != null) {
	       if (options[i].equals(defValue)) {

                  // Labels are taken from text at the same index, so text needs at least
                  // options.length entries.
                  pwOut(out,"<OPTION SELECTED VALUE=\""+options[i]+"\">" + 
                            text[i] + 
                            "</OPTION>");
                  selected = true;
               }
               else {
                  pwOut(out,"<OPTION VALUE=\"" + options[i] + "\">" + text[i] + 
                            "</OPTION>");
               }
            }
         }
      }
      	 
      if (showNullSelect) {
         if (!selected) {
            pwOut(out,"<OPTION SELECTED VALUE=\"nullselect\">-- Select --" +
                      "</OPTION>");
         }
         else {
            pwOut(out,"<OPTION VALUE=\"nullselect\">-- Select --</OPTION>");
         }
      }
	 
      pwOut(out,"</SELECT>");
   }
  
   /**
    * Creates a html list box (combo box) based on a selected data value.   
    *
    * @param out the PrintWriter object
    * @param name the name of the list
    * @param defValues the values that will be selected as the default in the list
    * @param con database connection
    * @param list_sql the select statement used to populate list
    */
   public static void createMultiSelectList(PrintWriter out, String name, 
                                            String[] defValues, Connection con,
					    String list_sql) {
					    
      createMultiSelectList(out,name,defValues,con,list_sql,null,null,true);
   }
   
   /**
    * Creates a html list box (combo box) based on a selected data value.   
    *
    * @param out the PrintWriter object
    * @param name the name of the list
    * @param defValues the values that will be selected as the default in the list
    * @param con database connection
    * @param list_sql the select statement used to populate list
    * @param attr attributes such as MULTIPLE SIZE=4
    */
   public static void createMultiSelectList(PrintWriter out, String name, 
                                            String[] defValues, Connection con,
					    String list_sql, String attr) {
					    
      createMultiSelectList(out,name,defValues,con,list_sql,attr,null,true);
   }
   
   /**
    * Creates a html list box (combo box) based on a selected data value.   
    *
    * @param out the PrintWriter object
    * @param name the name of the list
    * @param defValues the values that will be selected as the default in the list
    * @param con database connection
    * @param list_sql the select statement used to populate list
    * @param attr attributes such as MULTIPLE SIZE=4
    * @param boxSize the size of the box in number of rows
    */
   public static void createMultiSelectList(PrintWriter out, String name, 
                                            String[] defValues, Connection con,
					    String list_sql, String attr, 
					    String boxSize) {
					    
      createMultiSelectList(out,name,defValues,con,list_sql,attr,boxSize,true);
   }
   
   /**
    * Creates a html list box (combo box) based on a selected data value.   
    *
    * @param out the PrintWriter object
    * @param name the name of the list
    * @param defValues the values that will be selected as the default in the list
    * @param con database connection
    * @param list_sql the select statement used to populate list
    * @param attr attributes such as MULTIPLE SIZE=4
    * @param boxSize the size of the box in number of rows
    * @param showNullSelect use false if don't show null select
    */
   public static void createMultiSelectList(PrintWriter out, String name, 
                                            String[] defValues, Connection con,
					    String list_sql, String attr, 
					    String boxSize, 
					    boolean showNullSelect) {

      // Shows 5 rows when no size is given.
      if (boxSize == null) boxSize = "5";
      Statement stmt = null;
      ResultSet rs = null;
      boolean selected = false;
                                       
      try {
      	 stmt = con.createStatement();
         rs = stmt.executeQuery(list_sql);

         // create html string
         if (attr == null) {
	    // MULTIPLE and SIZE are always written, with attr placed before them.
	    pwOut(out,"<SELECT MULTIPLE SIZE=" + boxSize + " name=\""+ name+
                      "\">");
	 }
         else {
            pwOut(out,"<SELECT "+ attr +" MULTIPLE SIZE=" + boxSize + 
                      " name=\""+ name+ "\">");
         }
         while (rs.next()) {
            String text = rs.getString(1);
            String value = rs.getString(2);
            boolean isSelected = false;
            if (defValues != null) {
  	       // Every row whose value appears anywhere in defValues is preselected. The placeholder
  	       // is preselected only when none is.
  	       for (int i = 0; i < defValues.length; i++) {
                  if (value.equals(defValues[i])) {
                     isSelected = true;
                     selected = true;
                  }
               }
            }
            if (isSelected) {
               pwOut(out,"<OPTION SELECTED VALUE=\""+value+"\">" + text + "</OPTION>");
            }
            else {
               pwOut(out,"<OPTION VALUE=\""+value+"\">" + text + "</OPTION>");
            }
         }
	 
	 if (showNullSelect) {
	    if (!selected) {
	       pwOut(out,"<OPTION SELECTED VALUE=\"nullselect\">-- Select --" +
		         "</OPTION>");
	    }
	    else {
	       pwOut(out,"<OPTION VALUE=\"nullselect\">-- Select --</OPTION>");
	    }
	 }
	 
	 pwOut(out,"</SELECT>");
         
         rs.close();
         stmt.close();
     
      } catch (SQLException E) {
           // On a query error the message is written into the page and the statement is closed.
           pwOut(out, E.getMessage());
	   try {
              if (rs != null) { rs.close(); }
              if (stmt != null) { stmt.close(); }
           }
           catch (SQLException ignore) {}
      }
   }

   /**
    * Ends HTML code.
    *
    * @param out the PrintWriter object	
    */
   public static void endHtml(PrintWriter out) {

      // Closes the two table levels and the divs opened by startPageHeader.
      pwOut(out, "   </TD>");
      pwOut(out, "  </TR>");
      pwOut(out, " </TABLE>");
      pwOut(out, "   </TD>");
      pwOut(out, "  </TR>");
      pwOut(out, " </TABLE>");
      pwOut(out, "</div>");

      pwOut(out, "<div style=\"clear: both;\"></div>");
      pwOut(out, "</DIV>"); 
      pwOut(out, "<div id=\"footer\">");
      pwOut(out, "[ <a href=\"../index.jsp\">Home</a> ]<br />");
      pwOut(out, "</div>");
      pwOut(out, "</BODY>");
      pwOut(out, "</HTML>");
      // Closing the writer ends the response body; later pwOut calls write nothing.
      out.close();
   }
  
   /**
    * Writes start of HTML code with no header
    *
    * @param response object that resulted form a request of HTTP
    * @param title of HTML page
    * @return PrintWriter object
    * @exception ServletException
    * @exception IOException
    */
   public static PrintWriter startHtmlNoHeader(HttpServletResponse response, 
                                               String title)
                       throws ServletException, IOException {

      response.setContentType("text/html");
      // The page is marked not to be cached.
      response.setHeader("Cache-Control", "no-cache");
      PrintWriter out = response.getWriter();

      DateFormat plain = DateFormat.getInstance();
      plain.format(new Date());
      
      pwOut(out, "<HTML>");
      pwOut(out, "<HEAD><TITLE>" + title + "</TITLE>");
      pwOut(out, "<link rel=\"stylesheet\" href=\"/tools/css/inf_tools.css\" type=\"text/css\" />");
      pwOut(out, "</HEAD>");
      pwOut(out, "<BODY>");
      pwOut(out, "<div id=\"content_nh\">");
      // Opens a table, row and cell that endHtmlNoHeader closes.
      startTable(out);
      startTR(out);
      startTD(out);
      
      return out;
   }  
   
   /**
    * Ends HTML code.
    *
    * @param out the PrintWriter object
    */
   public static void endHtmlNoHeader(PrintWriter out) {

      pwOut(out, "   </TD>");
      pwOut(out, "  </TR>");
      pwOut(out, " </TABLE>");

      pwOut(out, "</DIV>");      
      pwOut(out, "</BODY>");
      pwOut(out, "</HTML>");
      // Closing the writer ends the response body.
      out.close();
   }

   /**
    * Writes begining font tag.
    *
    * @param out the PrintWriter object
    */
   public static void startFont(PrintWriter out) {
      pwOut(out, "<font>");
   }

   /**
    * Writes begining font tag with font,size and color settings.
    *
    * @param out the PrintWriter object
    * @param font font or font family
    * @param color font color
    * @param size font size
    */
   public static void startFont(PrintWriter out, String font, String color, 
                                String size) {
      // Null arguments fall back to the default font, color and size.
      if (color == null) color = defFontColor;
      if (font == null) font = defFont;
      if (size == null) size = defFontSize;
      pwOut(out,"<font color=\"" + color + "\" face=\"" + font + "\"" +
                " size=\"" + size + "\">");
   }

   /**
    * Writes ending font tag
    *
    * @param out the PrintWriter object
    */
   public static void endFont(PrintWriter out) {
      pwOut(out, "</FONT>");
   }

   
   /**
    * Writes begining table tag
    *
    * @param out the PrintWriter object
    */
   public static void startTable(PrintWriter out) {
      startTable(out,null);
   }
   
   /**
    * Writes begining table tag with optional attributes
    *
    * @param out the PrintWriter object
    * @param attr optional html attributes
    */
   public static void startTable(PrintWriter out, String attr) {
      if (attr != null) {
         pwOut(out,"<TABLE " + attr + ">");
      }
      else {
         pwOut(out,"<TABLE>");
      }
   }
   
   /**
    * Writes ending table tag
    *
    * @param out the PrintWriter object
    */
   public static void endTable(PrintWriter out) {
      pwOut(out,"</TABLE>");
   }

   
   /**
    * Writes begining table row tag
    *
    * @param out the PrintWriter object
    */
   public static void startTR(PrintWriter out) {
      startTR(out,null);
   }

   
   /**
    * Writes begining table row tag with optional attributes
    *
    * @param out the PrintWriter object
    * @param attr optional html attributes
    */
   public static void startTR(PrintWriter out, String attr) {
      if (attr == null) {
         pwOut(out,"<TR>");
      }
      else {
         pwOut(out,"<TR " + attr + ">");
      }
   }
   
   /**
    * Writes end table row tag. 
    *
    * @param out the PrintWriter object
    */
   public static void endTR(PrintWriter out) {
      pwOut(out,"</TR>");
   }
   
   /**
    * Writes begining table data tag. 
    *
    * @param out the PrintWriter object
    */
   public static void startTD(PrintWriter out) {
      startTD(out,null,null);
   }

   
   /**
    * Writes begining table data tag with optional attributes and background
    * color.
    *
    * @param out the PrintWriter object
    * @param bgColor background color for table data
    * @param attr optional html attributes
    */
   public static void startTD(PrintWriter out, String bgColor, String attr) {
      // A space always follows TD, even when no attributes are given.
      String td = "<TD ";
      if (bgColor != null) {
         td += "BGCOLOR=" + bgColor + " ";
      }
      if (attr != null) {
         td += attr;
      }
      td += ">";
      pwOut(out, td);
   }

   /**
    * Writes begining table header tag. 
    *
    * @param out the PrintWriter object
    * @param bgColor background color for table header
    */
   public static void startTH(PrintWriter out, String bgColor) {
      startTH(out,bgColor,null);
   }
   
   /**
    * Writes begining table header tag. 
    *
    * @param out the PrintWriter object
    */
   public static void startTH(PrintWriter out) {
      startTH(out,null,null);
   }
   
   /**
    * Writes begining table header tag with optional attributes and background
    * color.
    *
    * @param out the PrintWriter object
    * @param bgColor background color for table header
    * @param attr optional html attributes
    */
   public static void startTH(PrintWriter out, String bgColor, String attr) {
      String th = "<TH ";
      if (bgColor != null) {
         th += "BGCOLOR=" + bgColor + " ";
      }
      if (attr != null) {
         th += attr;
      }
      th += ">";
      pwOut(out, th);
   }
   
   /**
    * Writes end table header tag. 
    *
    * @param out the PrintWriter object
    */
   public static void endTH(PrintWriter out) {
      pwOut(out, "</TH>");
   }
   
   /**
    * Writes end table data tag. 
    *
    * @param out the PrintWriter object
    */
   public static void endTD(PrintWriter out) {
      pwOut(out, "</TD>");
   }

   /**
    * Writes begining form tag.
    *
    * @param out the PrintWriter object
    * @param method form method i.e. GET, POST
    * @param action triggered when form is submited.
    */
   public static void startForm(PrintWriter out, String method, String action) {
      pwOut(out, "<FORM METHOD=" + method + " ACTION=" + action + ">");
   }

   /**
    * Writes begining form tag with additional attributes.
    *
    * @param out the PrintWriter object
    * @param method form method i.e. GET, POST
    * @param action triggered when form is submited.
    * @param extra additional parameters used in call
    */
   public static void startForm(PrintWriter out, String method, String action,
                                String extra) {
      pwOut(out, "<FORM METHOD=" + method + " ACTION=" + action +
                 " " + extra + ">");
   }
   
   /**
    * Writes begining multiplart form tag, used to upload a file.
    *
    * @param out the PrintWriter object
    * @param method form method i.e. GET, POST
    * @param action triggered when form is submited.
    * @param extra additional parameters used in call
    */
   public static void startMultipartForm(PrintWriter out, String method, 
                                         String action, String extra) {
      // The form is always named trxForm and sends multipart/form-data, as file uploads require.
      pwOut(out, "<FORM NAME=\"trxForm\" "+
		 "ENCTYPE=\"multipart/form-data\" " +
                 "      METHOD=" + method + 
                 " ACTION=" + action + 
                 " " + extra + ">");
   }
   
    /**
    * Writes begining multiplart form tag, used to upload a file.
    *
    * @param out the PrintWriter object
    * @param method form method i.e. GET, POST
    * @param action triggered when form is submited.
    */
   public static void startMultipartForm(PrintWriter out, String method, 
                                         String action) {
      pwOut(out, "<FORM NAME=\"trxForm\" "+
		 "ENCTYPE=\"multipart/form-data\" " +
                 "      METHOD=" + method + 
                 " ACTION=" + action + ">");
   }
   
   /**
    * Writes a hidden input field.
    *
    * @param out the PrintWriter object
    * @param name of hidden field.
    * @param value with which to store.
    */
   public static void inputHidden(PrintWriter out, String name, String value) {
      pwOut(out, "<INPUT TYPE=HIDDEN NAME=\"" + name + "\" VALUE=\"" + 
            value + "\">");
   }
   
   /**
    * Writes input type text tag.  This creates a text field.
    *
    * @param out the PrintWriter object
    * @param name the name of the text field
    * @param defValue default value
    * @param size size of text field
    * @param maxSize maximum number of characters allowed in the field
    * @param attr optional html attributes
    */
   public static void inputText(PrintWriter out, String name, String defValue,
                                int size, int maxSize, String attr) {
      // A null default value becomes an empty field rather than the text "null".
      if (defValue == null) defValue = "";
      if (attr == null) attr = "";
      pwOut(out, "<INPUT TYPE=TEXT NAME=\"" + name + "\" SIZE=\"" + size + 
                 "\" MAXSIZE=\"" + maxSize + "\" VALUE=\"" + defValue + "\" " +
                 attr + ">");
   }
   
   /**
    * Writes input type text tag.  This creates a text field.
    *
    * @param out the PrintWriter object
    * @param name the name of the text field
    * @param defValue default value
    * @param size size of text field
    * @param maxSize maximum number of characters allowed in the field
    */
   public static void inputText(PrintWriter out, String name, String defValue,
                                int size, int maxSize) {
      inputText(out,name,defValue,size,maxSize,null);
   }
   
   
   /**
    * Creates an HTML file field
    *
    * @param out the PrintWriter object
    * @param name of file field
    */
   public static void inputFile(PrintWriter out, String name) {
      // Writes a file field for use inside startMultipartForm.
      pwOut(out,"<INPUT TYPE=FILE VALUE=\"temp\" NAME=\"" + name + "\">");
   }
   
   /**
    * Writes a radio button.
    *
    * @param out the PrintWriter object
    * @param name of radio button
    * @param value of radio button
    * @param checked true or false 
    */
   public static void inputRadio(PrintWriter out, String name, String value, 
                                 boolean checked) {
      inputRadio(out,name,value,null,checked);
   }				 
                                 
   /**
    * Writes a radio button. Note that value is the return value upon submition
    * of the field, while display is the value that is displayed.
    *
    * @param out the PrintWriter object
    * @param name of radio button
    * @param value of radio button
    * @param display displayed verision of value
    * @param checked true or false 
    */
   public static void inputRadio(PrintWriter out, String name, String value, 
                                 String display, boolean checked) {
      // The label defaults to the submitted value.
      if (display == null) display = value;				 
      if (checked) {
         pwOut(out,"<INPUT TYPE=RADIO NAME=\"" + name + "\" VALUE=\"" 
                   + value + "\" checked>"+display+"</INPUT>");
      }
      else {
         pwOut(out,"<INPUT TYPE=RADIO NAME=\"" + name + "\" VALUE=\"" 
                   + value + "\">"+display+"</INPUT>");
      }
   }
  
   /**
    * Writes a check box.
    *
    * @param out the PrintWriter object
    * @param name of check box
    * @param value of check box
    * @param checked true or false 
    */
   public static void inputCheckbox(PrintWriter out, String name, String value,
                                    boolean checked) {
      if (checked) {
         pwOut(out,"<INPUT TYPE=CHECKBOX NAME=\"" + name + "\" VALUE=\"" + 
                   value + "\" checked></INPUT>");
      }
      else {
         pwOut(out,"<INPUT TYPE=CHECKBOX NAME=\"" + name + "\" VALUE=\"" + 
                   value + "\"></INPUT>");
      }
   }    
                                    
   /**
    * Writes a check box. Note that value is the return value upon submition
    * of the field, while display is the value that is displayed.
    *
    * @param out the PrintWriter object
    * @param name of check box
    * @param value of check box
    * @param display displayed verision of value
    * @param checked true or false 
    */
   public static void inputCheckbox(PrintWriter out, String name, String value,
                                    String display, boolean checked) {
      // The label defaults to the submitted value.
      if (display == null) display = value;                                 
      if (checked) {
         pwOut(out,"<INPUT TYPE=CHECKBOX NAME=\"" + name + "\" VALUE=\"" + 
                   value + "\" checked>"+display+"</INPUT>");
      }
      else {
         pwOut(out,"<INPUT TYPE=CHECKBOX NAME=\"" + name + "\" VALUE=\"" + 
                   value + "\">"+display+"</INPUT>");
      }
   }    
   
   /**
    * Writes a break
    *
    * @param out the PrintWriter object
    */
   public static void br(PrintWriter out ) {
         pwOut(out,"<BR>");
   }
   
   /**
    * Writes an input type tag used with a submit button.
    *
    * @param out the PrintWriter object
    * @param name the name of the submit button
    * @param value the value shown on the submit button
    * @param attr optional html attributes
    */
   public static void inputSubmit(PrintWriter out, String name, String value, 
                                  String attr) {
      // Without a value, the button shows its name.
      if (value == null) value = name;
      pwOut(out, "<INPUT TYPE=SUBMIT NAME=\"" + name + "\" VALUE=\"" + 
                 value + "\" " + attr + ">");
   }
   
   /**
    * Writes an input type tag used with a submit button.
    *
    * @param out the PrintWriter object
    * @param name the name of the submit button
    * @param value the value shown on the submit button
    */
   public static void inputSubmit(PrintWriter out, String name, String value) {
      pwOut(out, "<INPUT TYPE=SUBMIT NAME=\"" + name + "\" VALUE=\"" + 
                 value + "\">");
   }
   
   /**
    * Writes an input type tag used with a submit button.
    *
    * @param out the PrintWriter object
    * @param name the name of the submit button
    */
   public static void inputSubmit(PrintWriter out, String name) {
      // The name doubles as the button label.
      inputSubmit(out,name,name);
   }
   
   
   /**
    * Writes an input type tag used with a reset button.
    *
    * @param out the PrintWriter object
    */
   public static void inputReset(PrintWriter out) {
      pwOut(out, "<INPUT TYPE=RESET>");
   }

   /**
    * Writes an ending form tag.
    *
    * @param out the PrintWriter object
    */
   public static void endForm(PrintWriter out) {
      pwOut(out, "</FORM>");
   }

   /**
    * Creates an error page based on a message
    *
    * @param response object that resulted form a request of HTTP
    * @param message the error message to be displayed
    */
   public static void error_page(HttpServletResponse response, String message) {
      // Servlet and IO errors are swallowed, so callers never learn that the page failed; it may
      // be partly written.
      try {
         PrintWriter out = HttpUtil.startHtmlNoHeader(response, "Error Page");
         pwOut(out, message);
         HttpUtil.endHtmlNoHeader(out);
      }
      catch (ServletException e) {}
      catch (IOException i) {}

   }

   /**
    * Creates a page to select items from a dynamic list of available
    * choices and pass them back to the opener window.
    *
    * @param response object that resulted form a request of HTTP
    * @param title the title of the html page.
    * @param con database connection to use
    * @param list_sql the select statement used to populate list
    */
   public static void optionSelect(HttpServletResponse response,
                                   String title, Connection con,
                                   String list_sql)
                       throws ServletException, IOException {
      
      response.setContentType("text/html");
      response.setHeader("Cache-Control", "no-cache");
      PrintWriter out = response.getWriter();

      pwOut(out, "<HTML>");
      pwOut(out, "<TITLE>" + title + "</TITLE>");
      pwOut(out, "<head>");
      // This popup needs an opener page whose first form holds a parentList select and which
      // defines addToParentList().
      pwOut(out, "<script language=\"JavaScript\">");
      pwOut(out, " Begin");
      pwOut(out, "<!--");
      pwOut(out, "// Add the selected items in the parent by calling method of parent");
      pwOut(out, "function addSelectedItemsToParent() {");
      pwOut(out, "self.opener.addToParentList(window.document.forms[0].destList);");
      pwOut(out, "window.close();");
      pwOut(out, "}");
      pwOut(out, "// Fill the selcted item list with the items already present in parent.");
      pwOut(out, "function fillInitialDestList() {");
      pwOut(out, "var destList = window.document.forms[0].destList;");
      pwOut(out, "var srcList = self.opener.window.document.forms[0].parentList;");
      pwOut(out, "for (var count = destList.options.length - 1; count >= 0; count--) {");
      pwOut(out, "destList.options[count] = null;");
      pwOut(out, "}");
      pwOut(out, "for(var i = 0; i < srcList.options.length; i++) { ");
      pwOut(out, "if (srcList.options[i] != null)");
      // The options are copied by text only, so each value equals its label.
      pwOut(out, "destList.options[i] = new Option(srcList.options[i].text);");
      pwOut(out, "   }");
      pwOut(out, "}");
      pwOut(out, "// Add the selected items from the source to destination list");
      pwOut(out, "function addSrcToDestList() {");
      pwOut(out, "destList = window.document.forms[0].destList;");
      pwOut(out, "srcList = window.document.forms[0].srcList; ");
      pwOut(out, "var len = destList.length;");
      pwOut(out, "for(var i = 0; i < srcList.length; i++) {");
      pwOut(out, "if ((srcList.options[i] != null) && (srcList.options[i].selected)) {");
      pwOut(out, "//Check if this value already exist in the destList or not");
      pwOut(out, "//if not then add it otherwise do not add it.");
      pwOut(out, "var found = false;");
      // The check compares against len, which grows as items are added, so the same text selected
      // twice is added once.
      pwOut(out, "for(var count = 0; count < len; count++) {");
      pwOut(out, "if (destList.options[count] != null) {");
      pwOut(out, "if (srcList.options[i].text == destList.options[count].text) {");
      pwOut(out, "found = true;");
      pwOut(out, "break;");
      pwOut(out, "      }");
      pwOut(out, "   }");
      pwOut(out, "}");
      pwOut(out, "if (found != true) {");
      pwOut(out, "destList.options[len] = new Option(srcList.options[i].text); ");
      // The option value is set to its text, not to the database value.
      pwOut(out, "destList.options[len].value = srcList.options[i].text; ");
      pwOut(out, "len++;");
      pwOut(out, "         }");
      pwOut(out, "      }");
      pwOut(out, "   }");
      pwOut(out, "}");
      pwOut(out, "// Deletes from the destination list.");
      pwOut(out, "function deleteFromDestList() {");
      pwOut(out, "var destList  = window.document.forms[0].destList;");
      pwOut(out, "var len = destList.options.length;");
      // Walks backwards so that removing an option does not shift the ones still to be visited.
      pwOut(out, "for(var i = (len-1); i >= 0; i--) {");
      pwOut(out, "if ((destList.options[i] != null) && (destList.options[i].selected == true)) {");
      pwOut(out, "destList.options[i] = null;");
      pwOut(out, "      }");
      pwOut(out, "   }");
      pwOut(out, "}");
      pwOut(out, "// End -->");
      pwOut(out, "</SCRIPT>");
      pwOut(out, "</head>");
      pwOut(out, "<body onLoad=\"javascript:fillInitialDestList();\">");
      pwOut(out, "<center>");
      // Writes the form that the scripts address as forms[0].
      startForm(out,"POST",null);

      startTable(out,"BORDER=1 CELLSPACING=0 CELLPADDING=0 WIDTH=100% BORDERCOLOR=FFFFFF");
      startTR(out,"BORDERCOLOR="+menuBorderColor);
      startTD(out,menuColor,"WIDTH=74");
      startFont(out,menuFont,menuFontColor,defFontSize);
      pwOut(out,"Available");
      endFont(out);
      endTD(out);
      startTD(out,menuColor,null);
      startFont(out,menuFont,menuFontColor,defFontSize);
      pwOut(out,"&nbsp");
      endFont(out);
      endTD(out);
      startTD(out,menuColor,"WIDTH=69");
      startFont(out,menuFont,menuFontColor,defFontSize);
      pwOut(out,"Selected");
      endFont(out);
      endTD(out);
      endTR(out);
      startTR(out,"BORDERCOLOR="+menuBorderColor);
      startTD(out,menuColor,"WIDTH=85");
      pwOut(out,"<select size=\"6\" name=\"srcList\" multiple>");
      try {
         Statement stmt = con.createStatement();
         // The query uses the same column order as createSelectList: label first, then value.
         ResultSet rs = stmt.executeQuery(list_sql);
         while (rs.next()) {
            String text = rs.getString(1);
            String value = rs.getString(2);
            pwOut(out,"<OPTION VALUE=\""+value+"\">" + text + "</OPTION>");
         }
         stmt.close();
      } catch (SQLException E) {
                  pwOut(out, E.getMessage());
      }

      pwOut(out, "</select>");
      endTD(out);
      startTD(out,menuColor,"WIDTH=74 ALIGN=CENTER");

      pwOut(out, "<input type=\"button\" value=\" >> \" onClick=\"javascript:addSrcToDestList()\">");
      pwOut(out, "<br><br>");
      pwOut(out, "<input type=\"button\" value=\" << \" onclick=\"javascript:deleteFromDestList();\">");
      endTD(out);
      startTD(out,menuColor,"WIDTH=69");
      pwOut(out, "<select size=\"6\" name=\"destList\" multiple>");
      pwOut(out, "</select>");
      endTD(out);
      endTR(out);

      startTR(out,"BORDERCOLOR="+menuBorderColor);
      startTD(out,menuColor,"COLSPAN=3 ALIGN=CENTER");

      pwOut(out, "<input type=\"button\" value=\"Done\" onClick = \"javascript:addSelectedItemsToParent()\">");

      endTD(out);
      endTR(out);
      endTable(out);
      endForm(out);
      // Finishes with endHtml, which closes the writer.
      endHtml(out);
   }

  /**
   * Creates the date selection popup window.
   *
   * @param response object that resulted form a request of HTTP
   * @param title to put on the window
   * @param servletURL where the servlet will be called
   */
  public static void dateSelect(HttpServletResponse response,
                                String title, String servletURL)
                     throws ServletException, IOException {

      response.setContentType("text/html");
      response.setHeader("Cache-Control", "no-cache");
      PrintWriter out = response.getWriter();

      pwOut(out, "<HTML>");
      pwOut(out, "<TITLE>" + title + "</TITLE>");
      pwOut(out, "<HEAD>");
      pwOut(out, "<style type=\"text/css\">");
      pwOut(out, "<!--");
      pwOut(out, "font {font-family: " + defFont+ "; font-size: 12px}");
      pwOut(out, ".bold {font-family: " + defFont + "; font-size: 14px; " +
                 "text-style: bold; color: " + menuHighlight + "}");
      pwOut(out, "A {text-decoration: none;}");
      pwOut(out, "-->");
      pwOut(out, "</style>");
      pwOut(out, "<SCRIPT LANGUAGE=\"JavaScript\"><!--");
      pwOut(out, "function whenIs(anyDate, n){");
      pwOut(out, "   //-- Returns the date that is n days from any date object.");
      pwOut(out, "   var newDate = new Date()");
      pwOut(out, "   newDate.setTime(anyDate.getTime()+(n*1000*60*60*24))");
      pwOut(out, "   return newDate.getFullYear();");
      pwOut(out, "}");
      pwOut(out, "function Calendar(Month,Year) {");
      pwOut(out, "    var output = '';");
      pwOut(out, "    var today = new Date();");
      pwOut(out, "    curr_year = today.getFullYear(); ");
      // The year list ends at the year that lies 331 days after today. A day in January plus 331
      // days stays in the same year, so only the current year is offered. A day in March plus 331
      // days lands in the next year, so the current and the next year are both offered.
      pwOut(out, "    year_range = whenIs(today,331);");
      pwOut(out, "    curr_day = today.getDate();");
      pwOut(out, "    curr_month = today.getMonth();");
      pwOut(out, "    output += '<FORM NAME=\"Cal\"><TABLE BGCOLOR=#FFFFFF BORDER=0><TR><TD ALIGN=CENTER >';");
      pwOut(out, "    output += '<B><SPAN CLASS=\"bold\">' + names[Month] + ' ' + Year + '</SPAN></B></TD><TD ALIGN=CENTER>';");
      pwOut(out, "    output += '<SELECT NAME=\"Month\" onChange=\"changeMonth();\">';");
      pwOut(out, "       for (month=0; month<12; month++) {");
      pwOut(out, "          if (month == Month) output += '<OPTION VALUE=\"' + month + '\" SELECTED>' + names[month] + '</OPTION>';");
      pwOut(out, "          else                output += '<OPTION VALUE=\"' + month + '\">'          + names[month] + '</OPTION>';");
      pwOut(out, "       }");
      pwOut(out, "    output += '</SELECT><SELECT NAME=\"Year\" onChange=\"changeYear();\">';");
      pwOut(out, "    for (year=curr_year; year<=year_range; year++) {");
      pwOut(out, "        if (year == Year) output += '<OPTION VALUE=\"' + year + '\" SELECTED>' + year + '</OPTION>';");
      pwOut(out, "        else              output += '<OPTION VALUE=\"' + year + '\">'          + year + '</OPTION>';");
      pwOut(out, "    }");
      pwOut(out, "    output += '</SELECT>&nbsp;</TD></TR><TR><TD ALIGN=CENTER COLSPAN=2>';");
      pwOut(out, "    firstDay = new Date(Year,Month,1);");
      pwOut(out, "    startDay = firstDay.getDay();");
      pwOut(out, "   ");
      // Sets February's length for the shown Year: a year divisible by 4 but not by 100, or
      // divisible by 400, gets 29. This runs before the leading cells are filled, so when Month is
      // March they use the right February length.
      pwOut(out, "    if (((Year % 4 == 0) && (Year % 100 != 0)) || (Year % 400 == 0))");
      pwOut(out, "         days[1] = 29; ");
      pwOut(out, "    else");
      pwOut(out, "         days[1] = 28;");
      pwOut(out, "    output += '<TABLE CALLSPACING=0 CELLPADDING=0 BORDER=1 BORDERCOLOR=\"" + menuBorderColor + "\"><TR>';");
      pwOut(out, "    for (i=0; i<7; i++)");
      pwOut(out, "        output += '<TD BGCOLOR=" + menuColor + " ALIGN=CENTER VALIGN=MIDDLE><FONT SIZE=" + defFontSize + " " +
                 " COLOR=\"" + menuBorderColor + "\" FACE=\"ARIAL\"><B>' + dow[i] +'</B></FONT></TD>';");
      pwOut(out, "    output += '</TR><TR ALIGN=CENTER VALIGN=MIDDLE>';");
      pwOut(out, "    var column = 0;");
      pwOut(out, "    var lastMonth = Month - 1;");
      // January's previous month wraps to December (index 11, 31 days).
      pwOut(out, "    if (lastMonth == -1) lastMonth = 11;");
      // Fills the days before the 1st with the tail of the previous month. For example, if the
      // month starts on a Wednesday (startDay 3) and the previous month has 30 days, the cells
      // show 28, 29 and 30.
      pwOut(out, "    for (i=0; i<startDay; i++, column++)");
      pwOut(out, "        output += '<TD><FONT SIZE=" + defFontSize + " COLOR=\"#336699\"" +
                 " FACE=\"ARIAL\">' + (days[lastMonth]-startDay+i+1) + '</FONT></TD>';");
      // Today's day is drawn bold only when both the shown month and the shown year are the
      // current ones.
      pwOut(out, "    for (i=1; i<=days[Month]; i++, column++) {");
      pwOut(out, "    if ((curr_month == Month) && (curr_year == Year) && (i == curr_day)) {");
      pwOut(out, "           output += '<TD>' + '<A HREF=\"javascript:changeDay(' + i + ')\"><B><SPAN CLASS=\"bold\">' + i + '</SPAN></B></A>' +'</TD>';");
      pwOut(out, "    }");
      pwOut(out, "    else {");
      pwOut(out, "           output += '<TD>' + '<A HREF=\"javascript:changeDay(' + i + ')\"><FONT SIZE=" + defFontSize + " FACE=\"ARIAL\"" +
                 " COLOR=\"" + defFontColor + "\">' + i + '</FONT></A>' +'</TD>';");
      pwOut(out, "    }");
      pwOut(out, "        if (column == 6) {");
      pwOut(out, "            output += '</TR><TR ALIGN=CENTER VALIGN=MIDDLE>';");
      // The value is -1, not 0, because the loop's column++ runs after this body, so the next cell
      // starts at column 0.
      pwOut(out, "            column = -1;");
      pwOut(out, "        }");
      pwOut(out, "    }");
      pwOut(out, "");
      // Pads the last week with the next month's days from 1 until column 6 is filled. Column 0
      // means the last row was already closed full, and only an empty row remains to be ended.
      pwOut(out, "    if (column > 0) {");
      pwOut(out, "        for (i=1; column<7; i++, column++)");
      pwOut(out, "            output +=  '<TD><FONT SIZE=" + defFontSize +
                 " COLOR=\"#336699\" FACE=\"ARIAL\">' + i + '</FONT></TD>';");
      pwOut(out, "    }");
      pwOut(out, "    output += '</TR></TABLE></FORM></TD></TR></TABLE>';");
      pwOut(out, "    return output;");
      pwOut(out, "}");
      pwOut(out, "function changeDay(day) {");
      // The popup talks to the page only through the opener's day, month and year variables and
      // restart(), which setDateSelectJs defines. restart() fills the field and closes the popup
      // window.
      pwOut(out, "    opener.day = day + '';");
      pwOut(out, "    opener.restart();");
      pwOut(out, "    self.close;");
      pwOut(out, "}");
      pwOut(out, "function changeMonth() {");
      pwOut(out, "    opener.month = document.Cal.Month.options[document.Cal.Month.selectedIndex].value + '';");
      // A month or year change reloads the popup from servletURL. The redraw reads opener.month
      // and opener.year, which were just updated.
      pwOut(out, "    location.href = '" + servletURL + "';");
      pwOut(out, "}");
      pwOut(out, "function changeYear() {");
      pwOut(out, "    opener.year = document.Cal.Year.options[document.Cal.Year.selectedIndex].value + '';");
      pwOut(out, "    location.href = \"" + servletURL + "\";");
      pwOut(out, "}");
      pwOut(out, "function makeArray0() {");
      pwOut(out, "    for (i = 0; i<makeArray0.arguments.length; i++)");
      pwOut(out, "        this[i] = makeArray0.arguments[i];");
      pwOut(out, "}");
      // makeArray0 builds index-addressable lists; names and days are indexed by the 0-based
      // JavaScript month.
      pwOut(out, "var names     = new makeArray0('Jan','Feb','Mar','Apr','May','Jun','Jul','Aug','Sep','Oct','Nov','Dec');");
      pwOut(out, "var days      = new makeArray0(31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31);");
      pwOut(out, "var dow       = new makeArray0('S','M','T','W','T','F','S');");
      pwOut(out, "//--></SCRIPT>");
      pwOut(out, "</HEAD>");
      pwOut(out, "<BODY BGCOLOR=\"#FFFFFF\">");
      pwOut(out, "<CENTER>");
      pwOut(out, "<SCRIPT LANGUAGE=\"JavaScript\"><!--");
      // The calendar is drawn from the opener's month and year. newWindow resets them to today
      // before opening the popup.
      pwOut(out, "document.write(Calendar(opener.month,opener.year));");
      pwOut(out, "//--></SCRIPT>");
      pwOut(out, "</CENTER>");
      pwOut(out, "</BODY>");
      pwOut(out, "</HTML>");
   }
   
   /**
    * Creates a hybrid double select list: the available items are read
    * from the database and can be moved into the selected list.
    */
   public static void createDoubleSelectList(PrintWriter out,
                                             Connection con,
				             String[] defSrcValues,
                                             String[] defDestValues,
					     String listSql)
                       throws ServletException, IOException {
 
      pwOut(out, "<script language=\"JavaScript\">");
      pwOut(out, "<!--");
      pwOut(out, "// Fill the selcted item list with the items already present in parent.");
      pwOut(out, "// Add the selected items from the source to destination list");
      pwOut(out, "function addSrcToDestList() {");
      pwOut(out, "destList = window.document.forms[0].destList;");
      pwOut(out, "srcList = window.document.forms[0].srcList; ");
      pwOut(out, "var len = destList.length;");
      pwOut(out, "for(var i = 0; i < srcList.length; i++) {");
      pwOut(out, "if ((srcList.options[i] != null) && (srcList.options[i].selected)) {");
      pwOut(out, "//Check if this value already exist in the destList or not");
      pwOut(out, "//if not then add it otherwise do not add it.");
      pwOut(out, "var found = false;");
      pwOut(out, "for(var count = 0; count < len; count++) {");
      pwOut(out, "if (destList.options[count] != null) {");
      pwOut(out, "if (srcList.options[i].text == destList.options[count].text) {");
      pwOut(out, "found = true;");
      pwOut(out, "break;");
      pwOut(out, "      }");
      pwOut(out, "   }");
      pwOut(out, "}");
      pwOut(out, "if (found != true) {");
      pwOut(out, "destList.options[len] = new Option(srcList.options[i].text); ");
      // Copies the database value as well as the label, unlike optionSelect.
      pwOut(out, "destList.options[len].value = srcList.options[i].value; ");
      pwOut(out, "destList.options[len].text = srcList.options[i].text; ");
      pwOut(out, "len++;");
      pwOut(out, "         }");
      pwOut(out, "      }");
      pwOut(out, "   }");
      pwOut(out, "}");
      pwOut(out, "// Deletes from the destination list.");
      pwOut(out, "function deleteFromDestList() {");
      pwOut(out, "var destList  = window.document.forms[0].destList;");
      pwOut(out, "var len = destList.options.length;");
      pwOut(out, "for(var i = (len-1); i >= 0; i--) {");
      pwOut(out, "if ((destList.options[i] != null) && (destList.options[i].selected == true)) {");
      pwOut(out, "destList.options[i] = null;");
      pwOut(out, "      }");
      pwOut(out, "   }");
      pwOut(out, "}");
      // On load, replaces each destination label with the source label of the same value, so
      // preset destination entries show database labels.
      pwOut(out, "function setDestListText() {");
      pwOut(out, "   var destList = window.document.forms[0].destList;");
      pwOut(out, "   var srcList = window.document.forms[0].srcList;");
      pwOut(out, "   for ( var i = 0 ; i < destList.options.length; i++ ) {");
      pwOut(out, "      var value = destList.options[i].value;");
      pwOut(out, "      for ( var j = 0 ; j < srcList.options.length; j++ ) {");
      pwOut(out, "         if ( srcList.options[j].value == value ) {");
      pwOut(out, "            destList.options[i].text = srcList.options[j].text;");
      pwOut(out, "         }");
      pwOut(out, "      }");
      pwOut(out, "   }");
      pwOut(out, "}");
      pwOut(out, "// End -->");
      pwOut(out, "</SCRIPT>");
      // Registers the onLoad handler inside the caller's page.
      pwOut(out, "<body onLoad=\"javascript:setDestListText();\">");

      // Must be placed inside the page's first form, since the scripts address forms[0].
      startTable(out,"BORDER=1 CELLSPACING=0 CELLPADDING=0 WIDTH=100% BORDERCOLOR=FFFFFF");
      startTR(out,"BORDERCOLOR="+menuBorderColor);
      startTD(out,menuColor,"WIDTH=120");
      startFont(out,menuFont,menuFontColor,defFontSize);
      pwOut(out,"Available");
      endFont(out);
      endTD(out);
      startTD(out,null,"WIDTH=40");
      startFont(out,menuFont,menuFontColor,defFontSize);
      pwOut(out,"&nbsp");
      endFont(out);
      endTD(out);
      startTD(out,menuColor,"WIDTH=120");
      startFont(out,menuFont,menuFontColor,defFontSize);
      pwOut(out,"Selected");
      endFont(out);
      endTD(out);
      endTR(out);
      startTR(out,"BORDERCOLOR="+menuBorderColor);
      startTD(out,null,"WIDTH=120");


      // No placeholder, so "-- Select --" can never be moved into the destination list. Entries in
      // defSrcValues start out selected.
      createMultiSelectList(out,"srcList",defSrcValues,con,listSql,
                            null,"5",false);

      endTD(out);
      startTD(out,null,"WIDTH=40 ALIGN=CENTER");

      pwOut(out, "<input type=\"button\" value=\" >> \" onClick=\"javascript:addSrcToDestList()\">");
      pwOut(out, "<br><br>");
      pwOut(out, "<input type=\"button\" value=\" << \" onclick=\"javascript:deleteFromDestList();\">");
      endTD(out);
      startTD(out,null,"WIDTH=120");
      // Preset destination entries use each value as both value and label until setDestListText
      // runs.
      createSelectList(out,"destList",null,defDestValues,
                       "MULTIPLE SIZE=5",false);
      endTD(out);
      endTR(out);
      endTable(out);
   }
   
   /**
    * Gets current database. The session is checked first and, if it holds
    * no database, the request parameter is used.
    * 
    * @param request from which to get current database
    * @return currently selected database
    */
   public static String getCurrentDb(HttpServletRequest request)
                           throws ServletException,IOException {
 
      HttpSession session = request.getSession(false);
      String currentDatabase = null;
      // Reads under the session lock that postChangeDb also takes when it stores the value.
      if (session != null) synchronized(session) {
         currentDatabase = (String)session.getAttribute("currentDatabase");
      }
      if (currentDatabase != null) {
         RE matchPat = null;
         try {
            // Strips everything up to and including the last ":1521:" (the match is greedy), for
            // example "a:1521:B" becomes "B". The pattern is constant, so the ignored syntax
            // exception does not depend on input.
            matchPat = new RE("^.*:1521:");
            currentDatabase = matchPat.subst(currentDatabase, "");
         }
         catch (RESyntaxException e) { }
      }
      else {
         // The request parameter is used only when the session holds no value, and it is returned
         // without stripping.
         currentDatabase = request.getParameter("currentDatabase");
      }                    
      return currentDatabase;
   }

   /**
    * Creates a link to change the database and displays the 
    * current database. Falls back to the session's default database
    * when no current database is found.
    * 
    * @param request from which to get current database
    * @param out where to place the link
    */
   public static void linkChangeDb(PrintWriter out, HttpServletRequest request) 
                           throws ServletException,IOException {
     
      String currentDatabase = getCurrentDb(request);
      String servletURI = request.getRequestURI();
      HttpSession session = request.getSession(false);
      // def_database is read only from an existing session; no session is created here.
      String database = (session != null) ? (String)session.getAttribute("def_database") : null;

      if (currentDatabase == null) {
         currentDatabase = database;
      }
      
      RE matchPat = null;
      if (currentDatabase != null) {
         try {
            matchPat = new RE("^.*:1521:");
            // Stripped again because the def_database fallback may still carry the prefix.
            currentDatabase = matchPat.subst(currentDatabase, "");
         }
         catch (RESyntaxException e) { }
      }      
                                                                                         
      // The database name is HTML-escaped before display.
      pwOut(out, "Database:"+StringEscapeUtils.escapeHtml(currentDatabase));
      
      // The popup calls the same servlet URI with action=getChangeDb, so that servlet must
      // dispatch on the action parameter.
      pwOut(out, "<A name=changeDb"+ " onClick=\"window.open('" +
             servletURI + "?action=getChangeDb','members','width=300,height=100," +
             "location=no,menubar=no,scrollbars=yes,status=no," +
             "toolbar=no,resizable=yes,screenX=100,screenY=100," +
             "top=100,left=100')\""+
             " STYLE=\"cursor:hand\">");
      pwOut(out, "<U>Change</U></A>");
   }

   /**
    * Creates javascript to create dataSelect pop up dialog.
    *
    * @param out where to place the javascript statements
    * @param servletURI servlet that renders the date selection popup
    */
   public static void setDateSelectJs(PrintWriter out, String servletURI)
                           throws ServletException,IOException {

                                                                                
      pwOut(out,"<SCRIPT TYPE=\"text/javascript\" LANGAUGE=\"JavaScript\">");
      pwOut(out,"<!--");
      pwOut(out,"var today = new Date();");
      pwOut(out,"var day   = today.getDate();");
      pwOut(out,"var month = today.getMonth();");
      pwOut(out,"var year  = today.getFullYear();");
      pwOut(out,"var text_field = \"\";");
      // Pads single digits for the MM/DD parts: 7 becomes '07', while 12 stays 12.
      pwOut(out,"function padout(number) { return (number < 10) ? '0' + number : number; }");
                                                                                
      pwOut(out,"function restart() {");
      // The month is 0-based in JavaScript, so 1 is added for display. "month - 0" first turns it
      // into a number, because changeMonth stores it as a string and '2' + 1 would give '21'
      // instead of 3. For example, month 2 and day 7 give "03/07/" followed by the year.
      pwOut(out,"text_field.value = '' + padout(month - 0 + 1) + '/' + padout(day) + '/' + year;");
      pwOut(out,"mywindow.close();");
      pwOut(out,"}");
                                                                                
                                                                                
      pwOut(out,"function newWindow(fieldname,evnt) {");
      // Every opening starts the calendar at today, not at the value already in the field.
      pwOut(out,"c_today = new Date();");
      pwOut(out,"day = c_today.getDate();");
      pwOut(out,"month = c_today.getMonth();");
      pwOut(out,"year = c_today.getFullYear();");
      pwOut(out,"text_field = fieldname;");
      pwOut(out,"var properties = \"left=\" + (evnt.screenX + 20);");
      pwOut(out,"properties += \",top=\" + (evnt.screenY + 1);");
      pwOut(out,"properties += \",titlebar=0,resizable=no,width=205,height=195\";");
      // The popup is named, so repeated clicks reuse one window. Its position is taken from the
      // click event.
      pwOut(out,"mywindow=open('"+servletURI+"?action=dateSelect'," +
                "'myname',properties);");
      pwOut(out,"mywindow.location.href = '"+servletURI+"?action=dateSelect';");
      // Gives the popup a back-reference when the browser set none, since dateSelect calls
      // opener.restart().
      pwOut(out,"if (mywindow.opener == null) mywindow.opener = self;");
      pwOut(out,"mywindow.focus();");
      pwOut(out,"}");
      pwOut(out,"</script>");
   }

   /**
    * Displays the select database dialog.
    *
    * @param response used to display out
    * @param request from which current database and other parameters
    * can be obtained
    */
   public static void getChangeDb(HttpServletResponse response,
                                  HttpServletRequest request)
                           throws ServletException,IOException {

      String currentDatabase = getCurrentDb(request);
      String servletURI = request.getRequestURI();
      PrintWriter out = response.getWriter();

      pwOut(out, "<HTML><HEAD>");
      pwOut(out, "<link rel=\"stylesheet\" href=\"/tools/css/inf_tools.css\" type=\"text/css\" />");
      pwOut(out, "</HEAD><BODY>");

      startForm(out,"POST",servletURI);
      // The dialog posts back to the same URI with action=postChangeDb.
      inputHidden(out,"action","postChangeDb");

      startTable(out,"class=detail");

      startTR(out);
      startTH(out,null,"COLSPAN=2");
      pwOut(out,"Select Database:");
      endTH(out);
      endTR(out);
      startTR(out);
      startTH(out);
      pwOut(out,"Database:");
      endTH(out);
      startTD(out);
      // The list offers exactly the databases array and has no placeholder. The current database
      // is preselected only when it equals one of the entries.
      createSelectList(out,"db_name",currentDatabase,databases);
      endTD(out);
      endTR(out);

      startTR(out);

      startTD(out);
      inputSubmit(out,"Submit");
      endTD(out);
      endTR(out);

      endTable(out);
      endForm(out);

      pwOut(out, "</BODY>");
   }

   /**
    * Posts changes made to change the database.
    *
    * @param response used to display out
    * @param request from which current database and other parameters
    * can be passed from
    */
   public static void postChangeDb(HttpServletResponse response,
                                   HttpServletRequest request)
                           throws ServletException,IOException {

      // getSession(true) lets a visitor without a session still store the choice.
      HttpSession session = request.getSession(true);
      String currentDatabase=request.getParameter ("db_name");
      // A db_name that is missing or not in databases leaves the session unchanged, yet the opener
      // is still reloaded below.
      synchronized (session) {
         // only a database the dialog offers
         if (Arrays.asList(databases).contains(currentDatabase))
            session.setAttribute("currentDatabase",currentDatabase);
      }

      // Close this window after refresh of opener
      PrintWriter out = HttpUtil.startHtmlNoHeader(response,"Database Select");
      // Reloading the opener makes its page render again with the newly stored currentDatabase.
      pwOut(out,"<script>");
      pwOut(out,"function doClose () { ");
      pwOut(out,"   opener.location.reload();");
      pwOut(out,"   window.close();");
      pwOut(out,"}");
      pwOut(out,"</Script>\n");
      pwOut(out,"<BODY onLoad='doClose();'>");

      // endHtml also closes the writer, so nothing can be written after it.
      endHtml(out);
   }
 
   /**
    * Creates the login page.
    *
    * @param response object that resulted from request of HTTP
    * @param title the title of the html page.
    * @param databases names that server as options in the logon screen
    * @param actionURL passed in as the action attribute value for the FORM
    * @exception ServletException
    * @exception IOException
    */
   public static void loginScreen(HttpServletResponse response, String title,
				  String[] databases, String actionURL)
                       throws ServletException, IOException {

      loginScreen(response, title, databases, actionURL, null);
   }
				  
   /**
    * Creates the login page.
    *
    * @param response object that resulted from request of HTTP
    * @param title the title of the html page.
    * @param databases names that server as options in the logon screen
    * @param actionURL passed in as the action attribute value for the FORM
    * @param error error message
    * @exception ServletException
    * @exception IOException
    */
   public static void loginScreen(HttpServletResponse response, String title,
				  String[] databases, String actionURL,
                                  String error)
                       throws ServletException, IOException {

      // With a null menuType and connection no database is touched, so this page can be built
      // before any login.
      PrintWriter out = startHtml(response,title,null,null);

      // The form is multipart, so the login handler receives action, username, password and
      // database as multipart/form-data.
      startMultipartForm(out,"POST",actionURL);

      inputHidden(out,"action","login");
      
      startTable(out,"BORDER=1 ALIGN=CENTER BORDERCOLOR=FFFFFF");
      startTR(out,"BORDERCOLOR="+menuBorderColor);
      
      startTD(out,menuColor,null);
      startFont(out);
      pwOut(out,"Username");
      endFont(out);
      endTD(out);
      
      startTD(out);
      inputText(out,"username",null,30,50);
      endTD(out);
      endTR(out);
      startTR(out,"BORDERCOLOR="+menuBorderColor);
      startTD(out,menuColor,null);
      
      startFont(out);
      pwOut(out,"Password");
      endFont(out);
      endTD(out);
      
      startTD(out);
      pwOut(out,"<INPUT TYPE=PASSWORD NAME=password size=30>");
      endTD(out);
      endTR(out);
      
      startTR(out,"BORDERCOLOR="+menuBorderColor);
      startTD(out,menuColor,null);
      startFont(out);
      pwOut(out,"Database");
      endFont(out);
      endTD(out);
      
      startTD(out);
      // This uses the array variant, so no "-- Select --" placeholder is written.
      createSelectList(out,"database","",databases);
      endTD(out);      
      endTR(out);
      startTR(out,"BORDERCOLOR="+menuBorderColor);
      
      startTD(out,null,null);
      pwOut(out,"");
      endTD(out);
            
      startTD(out,menuColor,"ALIGN=CENTER");
      inputSubmit(out,"Login");
      endTD(out);
      
      endTR(out);
      endTable(out);
      // The error message, when present, is shown in red below the table, inserted as given.
      if (error != null) {
         pwOut(out,"<CENTER>");
         startFont(out,null,"#FF0000",null);
         pwOut(out,"ERROR: "+error);
         endFont(out);
         pwOut(out,"</CENTER>");
      }
      endForm(out);
      endHtml(out);
   }
   
   /**
    * Prints message to PrintWriter
    *
    * @param out the PrintWriter object
    * @param message to print
    */
   public static void pwOut(PrintWriter out, int message) {
   
      // Converts the number to its decimal text, for example 42 becomes "42".
      String str = "" + message; 
      pwOut(out,str);
   }
   
   /**
    * Prints message to PrintWriter, closing it on a write error
    *
    * @param out the PrintWriter object
    * @param message to print
    */
   public static void pwOut(PrintWriter out, String message) {
   
      try {
         // PrintWriter never throws on write failures. checkError() flushes, so every line is sent
         // at once, and it reports any earlier failure.
         out.println(message);
         if (out.checkError()) {
            throw new IOException();
         }
      }
      catch (IOException ioe) {
         // After a failure the writer is closed. Later writes fail again and land here, so nothing
         // more is output.
         out.close();
      }
   }
}
