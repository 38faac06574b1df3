/*
 * Reads an Oracle table's column and primary-key metadata over JDBC and writes Java source for a
 * serializable class that mirrors that table. main checks for exactly seven arguments, calls
 * createDTOFile to build the whole class text in one StringBuffer, and then writes that text to a
 * file named through formatTableName. createDTOFile runs the same column query three times, once
 * each for the fields, the accessors and the body of the generated print method, so each section
 * follows the row order the database returns. formatColumnName and formatTableName turn
 * underscore-separated names into the camel-case pieces used for method and class names. The
 * database work happens before main checks whether the output file exists, so a connection error
 * is reported even when the file is already there.
 */
package trx.util.db;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Class used to generate DTO objects 
 * 
 */
public class DTOGenerator {

	//The variables needed to connect to the database
	private static final String dbDriver = "oracle.jdbc.driver.OracleDriver";
	private static final String dbDriverType = "jdbc:oracle:thin:";
	/**
	 * Holds the host domain and port and ends in a colon, because the database name follows it a
	 * second time as the SID.
	 */
	private static final String hostSuffix = ".it.dbhost.example:1521:";

	/**
	 * Main Method
	 *
	 * @param args
	 * @throws Exception 
	 */
	public static void main(String[] args) throws Exception {
		
		//Check to make sure all 7 params were passed to the program
		if(args.length != 7){
			// Any argument count other than seven prints this usage text and returns normally,
			// without connecting to the database or writing a file.
			System.out.println("");
			System.out.println("USAGE: runDTOGen Table Author Package_name Path Username Password Database");
			System.out.println("");
			System.out.println("\tTable:       \t\tName of the table for which you want to generate a DTO");
			System.out.println("\tAuthor:      \t\tName of the author");
			System.out.println("\tPackage_name:\t\tName of the package the dto will reside in");
			System.out.println("\tPath:   \t\tOutput file path");
			System.out.println("\tUsername:    \t\tDatabase Username");
			System.out.println("\tPassword:    \t\tDatabase Password");
			System.out.println("\tDatabase:    \t\tName of the database to connect to");
			System.out.println("");
			return;
		}
		
		//Extract all the params from the args[] variable
		String table_name = args[0]; //Table for which the DTO will be created
		// The author text goes into the class Javadoc and into the @author tag of every generated
		// method.
		String author = args[1]; //Author of the DTO(put in the comments)
		// The package name is used twice: in the generated package statement and as the prefix of
		// the generated log4j category name.
		String package_name = args[2]; //DTO Package name
		String path = args[3]; //Output file path
		String username = args[4]; //Database username
		String password = args[5]; //Database password
		// The same database name serves as both the host-name prefix and the SID in the connection
		// URL built in createDTOFile.
		String database = args[6]; //Database name
		
		
		//Make sure the path ends in a backslash
		if(!path.endsWith(File.separator)){
			// Appending the separator lets the plain concatenation below produce a file inside the
			// directory; for example, "out" becomes "out/" on a system whose separator is "/".
			path += File.separator;
		}
		
		//Create the DTO
		String class_text = createDTOFile(table_name, author, package_name, username, password, database);
		
		//Create an Output file to print to
		File output_file = new File(path+formatTableName(table_name)+".java");
		// The existing-file check comes after createDTOFile has already queried the database, and
		// it returns without writing, so an existing file is never overwritten.
		if(output_file.exists()){
			System.out.println("");
			System.out.println(path+formatTableName(table_name)+".java already exists. Please delete file or specify another path.");
			System.out.println("");
			return;
		}
		// FileOutputStream creates the file, or truncates it if one appeared after the check
		// above, and PrintWriter encodes the text with the platform default charset.
		PrintWriter pw = new PrintWriter(new FileOutputStream(output_file));
		
		//Output the DTO Class
		pw.print(class_text);
		// The flush pushes the buffered class text to the stream before close releases the file
		// handle.
		pw.flush();
		pw.close();
		
		//Output that everything ran Successfully
		System.out.println("");
		// The reported path uses the same formatTableName result as the written file, so
		// "EMP_DETAIL" with path "out/" reports out/Emp_Detail.java.
		System.out.println(path+formatTableName(table_name)+".java has been created. DTO has succesfully be created for "+table_name+".");
		System.out.println("");
	}
	
	/**
	 * Creates a DTO for the Table Name submitted to the database
	 * @param table_name
	 * @param author
	 * @return
	 * @throws Exception
	 */
	private static String createDTOFile(String table_name, String author, String package_name, String user, String password, String database)throws Exception{
		
		//Used to format the date string for the Author Comment
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		// Today's date in month/day/four-digit-year form goes into the class Javadoc and every
		// generated @version tag, so all of them carry the same stamp within one run.
		String today = sdf.format(new Date(System.currentTimeMillis()));
		
		//Create the formatted class name
		String class_name = formatTableName(table_name);
		
		//Connect to the database
        Class.forName(dbDriver);
        // The three local aliases only rename the parameters for building the connection URL and
        // the credentials below.
        String dbName = database;
        String dbUser = user;
        String dbPass = password;
        // The URL joins the driver prefix, "@", the database name as host prefix, hostSuffix, and
        // the database name again as the SID.
        Connection conn = DriverManager.getConnection(dbDriverType+"@"+dbName+hostSuffix+dbName, dbUser, dbPass);
        // The metadata object is kept for the later getPrimaryKeys call, which uses the same
        // connection as the column queries.
        DatabaseMetaData dmd = conn.getMetaData();
        
        //Create a String Buffer to print the DTO class too
		StringBuffer class_declaration = new StringBuffer();
		
		//All necessary imports
		class_declaration.append("package "+package_name+";"+System.getProperty("line.separator"));
		class_declaration.append(""+System.getProperty("line.separator"));
		class_declaration.append("import java.util.*;"+System.getProperty("line.separator"));
		class_declaration.append("import java.sql.*;"+System.getProperty("line.separator"));
		class_declaration.append("import java.io.*;"+System.getProperty("line.separator"));
		// The generated class relies on DataAccessUtil from trx.util.db for its CRUD methods and
		// on log4j's Category for its logger, which is why both packages are imported.
		class_declaration.append("import trx.util.db.*;"+System.getProperty("line.separator"));
		class_declaration.append("import org.apache.log4j.*;"+System.getProperty("line.separator"));		
		class_declaration.append(""+System.getProperty("line.separator"));
		
		//Java Doc for the Class Name
		class_declaration.append("/**"+System.getProperty("line.separator"));
		// The class Javadoc shows the formatted class name and the raw table name, so table
		// EMP_DETAIL appears as Emp_Detail and as "DTO for the EMP_DETAIL table."
		class_declaration.append(" * "+class_name+System.getProperty("line.separator"));
		class_declaration.append(" *"+System.getProperty("line.separator"));
		class_declaration.append(" * DTO for the "+table_name+" table."+System.getProperty("line.separator"));
		class_declaration.append(" *"+System.getProperty("line.separator"));
		class_declaration.append(" * @author "+author+System.getProperty("line.separator"));
		class_declaration.append(" * @version 1.0 ("+today+")"+System.getProperty("line.separator"));
		class_declaration.append(" *"+System.getProperty("line.separator"));
		class_declaration.append(" */"+System.getProperty("line.separator"));
		class_declaration.append(""+System.getProperty("line.separator"));
		
		//Declare  the class
		class_declaration.append("public class "+class_name+" implements Serializable{"+System.getProperty("line.separator"));
		class_declaration.append(""+System.getProperty("line.separator"));
		
		//Print out all of the variables
		String sql = "SELECT * FROM ALL_TAB_COLUMNS WHERE table_name = ? AND owner = USER ";
		PreparedStatement stmt = conn.prepareStatement(sql);
		// The table name is bound exactly as given, and Oracle stores unquoted identifiers in
		// uppercase, so an argument like "emp" matches no rows where "EMP" would.
		stmt.setString(1, table_name);
		ResultSet rs = stmt.executeQuery();
		// Each column becomes a public field named by its lowercased column name, for example
		// FIRST_NAME becomes first_name. The type mapping chosen here must stay identical to the
		// one in the accessor loop below, or the getters and setters will not match the field
		// types.
		while(rs.next()){
			//Variable type String
			if(rs.getString("data_type").equals("VARCHAR") || rs.getString("data_type").equals("VARCHAR2")){
				class_declaration.append("	public String ");
				class_declaration.append(rs.getString("column_name").toLowerCase());
				class_declaration.append(";"+System.getProperty("line.separator"));
			//Variable type Character
			}else if(rs.getString("data_type").equals("CHAR")){
				class_declaration.append("	public Character ");
				class_declaration.append(rs.getString("column_name").toLowerCase());
				class_declaration.append(";"+System.getProperty("line.separator"));
			//Variable type Timestamp
			}else if(rs.getString("data_type").equals("DATE")){
				class_declaration.append("	public java.sql.Timestamp ");
				class_declaration.append(rs.getString("column_name").toLowerCase());
				class_declaration.append(";"+System.getProperty("line.separator"));
			//Variable type Integer or Double
			}else if(rs.getString("data_type").equals("NUMBER")){
				// getInt returns 0 for a SQL NULL scale, so a NUMBER declared without precision
				// maps to Integer. NUMBER(10,2) has scale 2 and becomes Double, and NUMBER(10) has
				// scale 0 and becomes Integer.
				if(rs.getInt("data_scale") > 0){
					class_declaration.append("	public Double ");
					class_declaration.append(rs.getString("column_name").toLowerCase());
					class_declaration.append(";"+System.getProperty("line.separator"));
				}else{
					class_declaration.append("	public Integer ");
					class_declaration.append(rs.getString("column_name").toLowerCase());
					class_declaration.append(";"+System.getProperty("line.separator"));
				}
			//Unknown type, just make them an object
			}else{
				// Any other data_type, such as CLOB or NVARCHAR2, falls through to a plain Object
				// field.
				class_declaration.append("	public Object ");
				class_declaration.append(rs.getString("column_name").toLowerCase());
				class_declaration.append(";"+System.getProperty("line.separator"));
			}
		}
		class_declaration.append(""+System.getProperty("line.separator"));
		
		//Find all the primary keys for the table
		rs = dmd.getPrimaryKeys(null, null, table_name);
		class_declaration.append("	//Varible storing the names of the primary key fields"+System.getProperty("line.separator"));
		class_declaration.append("	public String[] primary_key = {");
		// isFirstKey puts a comma before every key except the first, so keys ID and VERSION give
		// {"id","version"}, and a table without a primary key gives the empty initializer {}.
		boolean isFirstKey = true;
		while(rs.next()){
			if(!isFirstKey){
				class_declaration.append(",");
			}else{
				isFirstKey = false;
			}
			// Key names are lowercased the same way as the field names, so each string in
			// primary_key equals the name of a generated field.
			class_declaration.append("\""+rs.getString("COLUMN_NAME").toLowerCase()+"\"");
		}
		class_declaration.append("};"+System.getProperty("line.separator"));
		class_declaration.append(""+System.getProperty("line.separator"));
		class_declaration.append("	//Varible for using a sequence for the primary key, set to null if no sequence exists"+System.getProperty("line.separator"));
		// The generated sequence field starts as null, and nothing in the generated class sets it.
		class_declaration.append("	public String sequence = null;"+System.getProperty("line.separator"));
		class_declaration.append(""+System.getProperty("line.separator"));
		class_declaration.append("	//LOG4J Catagory"+System.getProperty("line.separator"));
		// The category name is the package plus the class name, so package a.b and class
		// Emp_Detail give "a.b.Emp_Detail". The generated print method logs through this field.
		class_declaration.append("	private static Category log = Category.getInstance(\""+package_name+"."+class_name+"\");"+System.getProperty("line.separator"));
		class_declaration.append(""+System.getProperty("line.separator"));
		class_declaration.append(""+System.getProperty("line.separator"));
		
		
		//Print out all the constructors
		class_declaration.append(""+System.getProperty("line.separator"));
		class_declaration.append("	/**"+System.getProperty("line.separator"));
		class_declaration.append("	* Constructor"+System.getProperty("line.separator"));
		class_declaration.append("	*"+System.getProperty("line.separator"));
		class_declaration.append("	* @author "+author+System.getProperty("line.separator"));
		class_declaration.append("	* @version 1.0 ("+today+")"+System.getProperty("line.separator"));
		class_declaration.append("	*"+System.getProperty("line.separator"));
		class_declaration.append("	*"+System.getProperty("line.separator"));
		class_declaration.append("	* @return void"+System.getProperty("line.separator"));
		class_declaration.append("	*/"+System.getProperty("line.separator"));
		// The generated no-argument constructor is empty, so every field starts as null because
		// all mapped types are reference types.
		class_declaration.append("	public "+class_name+"(){"+System.getProperty("line.separator"));
		class_declaration.append("	"+System.getProperty("line.separator"));
		class_declaration.append("	"+System.getProperty("line.separator"));
		class_declaration.append("	}	  		"+System.getProperty("line.separator"));
		class_declaration.append("	"+System.getProperty("line.separator"));
		
		//Create all the get and set methods for each of the variables
		rs = stmt.executeQuery();
		// Re-executing the same prepared statement returns the column rows again; under JDBC rules
		// the previous ResultSet from this statement is closed. The accessor names come from
		// formatColumnName, so FIRST_NAME yields getFirstName and setFirstName, and the setter
		// parameter takes the lowercased column name.
		while(rs.next()){
			//Get and Set methods for the String type
			if(rs.getString("data_type").equals("VARCHAR") || rs.getString("data_type").equals("VARCHAR2")){
				class_declaration.append("	public String get");
				class_declaration.append(formatColumnName(rs.getString("column_name")));
				class_declaration.append("(){"+System.getProperty("line.separator"));
				class_declaration.append("		return this."+rs.getString("column_name").toLowerCase()+";"+System.getProperty("line.separator"));
				class_declaration.append("	}"+System.getProperty("line.separator"));
				class_declaration.append("	public void set");
				class_declaration.append(formatColumnName(rs.getString("column_name")));
				class_declaration.append("(String "+rs.getString("column_name").toLowerCase()+"){"+System.getProperty("line.separator"));
				// The setter parameter has the same name as the field, so the "this." qualifier is
				// what makes the assignment reach the field instead of the parameter itself.
				class_declaration.append("		this."+rs.getString("column_name").toLowerCase()+" = "+rs.getString("column_name").toLowerCase()+";"+System.getProperty("line.separator"));
				class_declaration.append("	}"+System.getProperty("line.separator"));
				class_declaration.append(""+System.getProperty("line.separator"));
			//Get and Set methods for the Character type
			}else if(rs.getString("data_type").equals("CHAR")){
				class_declaration.append("	public Character get");
				class_declaration.append(formatColumnName(rs.getString("column_name")));
				class_declaration.append("(){"+System.getProperty("line.separator"));
				class_declaration.append("		return this."+rs.getString("column_name").toLowerCase()+";"+System.getProperty("line.separator"));
				class_declaration.append("	}"+System.getProperty("line.separator"));
				class_declaration.append("	public void set");
				class_declaration.append(formatColumnName(rs.getString("column_name")));
				class_declaration.append("(Character "+rs.getString("column_name").toLowerCase()+"){"+System.getProperty("line.separator"));
				class_declaration.append("		this."+rs.getString("column_name").toLowerCase()+" = "+rs.getString("column_name").toLowerCase()+";"+System.getProperty("line.separator"));
				class_declaration.append("	}"+System.getProperty("line.separator"));
				class_declaration.append(""+System.getProperty("line.separator"));
			//Get and Set methods for the Timestamp type	
			}else if(rs.getString("data_type").equals("DATE")){
				class_declaration.append("	public java.sql.Timestamp get");
				class_declaration.append(formatColumnName(rs.getString("column_name")));
				class_declaration.append("(){"+System.getProperty("line.separator"));
				class_declaration.append("		return this."+rs.getString("column_name").toLowerCase()+";"+System.getProperty("line.separator"));
				class_declaration.append("	}"+System.getProperty("line.separator"));
				class_declaration.append("	public void set");
				class_declaration.append(formatColumnName(rs.getString("column_name")));
				class_declaration.append("(java.sql.Timestamp "+rs.getString("column_name").toLowerCase()+"){"+System.getProperty("line.separator"));
				class_declaration.append("		this."+rs.getString("column_name").toLowerCase()+" = "+rs.getString("column_name").toLowerCase()+";"+System.getProperty("line.separator"));
				class_declaration.append("	}"+System.getProperty("line.separator"));
				class_declaration.append(""+System.getProperty("line.separator"));
			//Get and Set methods for the Integer or Double type	
			}else if(rs.getString("data_type").equals("NUMBER")){
				// This is the same scale test as in the field loop, so a column that became a
				// Double field also gets Double accessors.
				if(rs.getInt("data_scale") > 0){
					class_declaration.append("	public Double get");
					class_declaration.append(formatColumnName(rs.getString("column_name")));
					class_declaration.append("(){"+System.getProperty("line.separator"));
					class_declaration.append("		return this."+rs.getString("column_name").toLowerCase()+";"+System.getProperty("line.separator"));
					class_declaration.append("	}"+System.getProperty("line.separator"));
					class_declaration.append("	public void set");
					class_declaration.append(formatColumnName(rs.getString("column_name")));
					class_declaration.append("(Double "+rs.getString("column_name").toLowerCase()+"){"+System.getProperty("line.separator"));
					class_declaration.append("		this."+rs.getString("column_name").toLowerCase()+" = "+rs.getString("column_name").toLowerCase()+";"+System.getProperty("line.separator"));
					class_declaration.append("	}"+System.getProperty("line.separator"));
					class_declaration.append(""+System.getProperty("line.separator"));
				}else{
					class_declaration.append("	public Integer get");
					class_declaration.append(formatColumnName(rs.getString("column_name")));
					class_declaration.append("(){"+System.getProperty("line.separator"));
					class_declaration.append("		return this."+rs.getString("column_name").toLowerCase()+";"+System.getProperty("line.separator"));
					class_declaration.append("	}"+System.getProperty("line.separator"));
					class_declaration.append("	public void set");
					class_declaration.append(formatColumnName(rs.getString("column_name")));
					class_declaration.append("(Integer "+rs.getString("column_name").toLowerCase()+"){"+System.getProperty("line.separator"));
					class_declaration.append("		this."+rs.getString("column_name").toLowerCase()+" = "+rs.getString("column_name").toLowerCase()+";"+System.getProperty("line.separator"));
					class_declaration.append("	}"+System.getProperty("line.separator"));
					class_declaration.append(""+System.getProperty("line.separator"));
				}
			//Get and Set methods for the Object type	
			}else{
				// The Object accessors pair with the Object fields created for unmapped column
				// types.
				class_declaration.append("	public Object get");
				class_declaration.append(formatColumnName(rs.getString("column_name")));
				class_declaration.append("(){"+System.getProperty("line.separator"));
				class_declaration.append("		return this."+rs.getString("column_name").toLowerCase()+";"+System.getProperty("line.separator"));
				class_declaration.append("	}"+System.getProperty("line.separator"));
				class_declaration.append("	public void set");
				class_declaration.append(formatColumnName(rs.getString("column_name")));
				class_declaration.append("(Object "+rs.getString("column_name").toLowerCase()+"){"+System.getProperty("line.separator"));
				class_declaration.append("		this."+rs.getString("column_name").toLowerCase()+" = "+rs.getString("column_name").toLowerCase()+";"+System.getProperty("line.separator"));
				class_declaration.append("	}"+System.getProperty("line.separator"));
				class_declaration.append(""+System.getProperty("line.separator"));
			}
		}
		class_declaration.append(""+System.getProperty("line.separator"));
		
		//Create the CRUD functions for the class
		class_declaration.append(""+System.getProperty("line.separator"));
		class_declaration.append(""+System.getProperty("line.separator"));
		class_declaration.append(""+System.getProperty("line.separator"));
		
		//INSERT FUNCTION
		class_declaration.append("	/**"+System.getProperty("line.separator"));
		class_declaration.append("	* Insert Method"+System.getProperty("line.separator"));
		class_declaration.append("	*"+System.getProperty("line.separator"));
		class_declaration.append("	* @author "+author+System.getProperty("line.separator"));
		class_declaration.append("	* @version 1.0 ("+today+")"+System.getProperty("line.separator"));
		class_declaration.append("	*"+System.getProperty("line.separator"));
		class_declaration.append("	*"+System.getProperty("line.separator"));
		class_declaration.append("	* @return void"+System.getProperty("line.separator"));
		class_declaration.append("	*/"+System.getProperty("line.separator"));
		// The generated insert forwards this object, the username and the database name to
		// DataAccessUtil.insertObject, and lets any exception propagate.
		class_declaration.append("	public void insert(String username, String database)throws Exception{"+System.getProperty("line.separator"));
		class_declaration.append("	"+System.getProperty("line.separator"));
		class_declaration.append("		DataAccessUtil.insertObject(this, username, database);"+System.getProperty("line.separator"));
		class_declaration.append("	"+System.getProperty("line.separator"));
		class_declaration.append("	}	  		"+System.getProperty("line.separator"));
		class_declaration.append(""+System.getProperty("line.separator"));
		class_declaration.append(""+System.getProperty("line.separator"));
		class_declaration.append(""+System.getProperty("line.separator"));
		
		//UPDATE FUNCTION
		class_declaration.append(""+System.getProperty("line.separator"));
		class_declaration.append("	/**"+System.getProperty("line.separator"));
		class_declaration.append("	* Update Method"+System.getProperty("line.separator"));
		class_declaration.append("	*"+System.getProperty("line.separator"));
		class_declaration.append("	* @author "+author+System.getProperty("line.separator"));
		class_declaration.append("	* @version 1.0 ("+today+")"+System.getProperty("line.separator"));
		class_declaration.append("	*"+System.getProperty("line.separator"));
		class_declaration.append("	*"+System.getProperty("line.separator"));
		class_declaration.append("	* @return void"+System.getProperty("line.separator"));
		class_declaration.append("	*/"+System.getProperty("line.separator"));
		// This first generated update forwards the updateNullFields flag unchanged to
		// DataAccessUtil.updateObject along with this object.
		class_declaration.append("	public void update(boolean updateNullFields, String username, String database)throws Exception{"+System.getProperty("line.separator"));
		class_declaration.append("	"+System.getProperty("line.separator"));
		class_declaration.append("		DataAccessUtil.updateObject(this, updateNullFields, username, database);"+System.getProperty("line.separator"));
		class_declaration.append("	"+System.getProperty("line.separator"));
		class_declaration.append("	}	  		"+System.getProperty("line.separator"));
		class_declaration.append(""+System.getProperty("line.separator"));
		class_declaration.append(""+System.getProperty("line.separator"));
		class_declaration.append(""+System.getProperty("line.separator"));
		
		class_declaration.append(""+System.getProperty("line.separator"));
		class_declaration.append("	/**"+System.getProperty("line.separator"));
		class_declaration.append("	* Update Method"+System.getProperty("line.separator"));
		class_declaration.append("	*"+System.getProperty("line.separator"));
		class_declaration.append("	* @author "+author+System.getProperty("line.separator"));
		class_declaration.append("	* @version 1.0 ("+today+")"+System.getProperty("line.separator"));
		class_declaration.append("	*"+System.getProperty("line.separator"));
		class_declaration.append("	*"+System.getProperty("line.separator"));
		class_declaration.append("	* @return void"+System.getProperty("line.separator"));
		class_declaration.append("	*/"+System.getProperty("line.separator"));
		// This second update overload takes a previous instance of the same generated class and
		// passes it to DataAccessUtil.updateObject before this object.
		class_declaration.append("	public void update("+class_name+" old, String username, String database)throws Exception{"+System.getProperty("line.separator"));
		class_declaration.append("	"+System.getProperty("line.separator"));
		class_declaration.append("		DataAccessUtil.updateObject(old, this, username, database);"+System.getProperty("line.separator"));
		class_declaration.append("	"+System.getProperty("line.separator"));
		class_declaration.append("	}	  		"+System.getProperty("line.separator"));
		class_declaration.append(""+System.getProperty("line.separator"));
		class_declaration.append(""+System.getProperty("line.separator"));
		class_declaration.append(""+System.getProperty("line.separator"));
		
		//DELETE FUNCTION
		class_declaration.append(""+System.getProperty("line.separator"));
		class_declaration.append("	/**"+System.getProperty("line.separator"));
		class_declaration.append("	* Delete Method"+System.getProperty("line.separator"));
		class_declaration.append("	*"+System.getProperty("line.separator"));
		class_declaration.append("	* @author "+author+System.getProperty("line.separator"));
		class_declaration.append("	* @version 1.0 ("+today+")"+System.getProperty("line.separator"));
		class_declaration.append("	*"+System.getProperty("line.separator"));
		class_declaration.append("	*"+System.getProperty("line.separator"));
		class_declaration.append("	* @return void"+System.getProperty("line.separator"));
		class_declaration.append("	*/"+System.getProperty("line.separator"));
		// The generated delete passes only this object and the connection arguments; the
		// primary_key array on the object is what the generated code exposes to identify the row.
		class_declaration.append("	public void delete(String username, String database)throws Exception{"+System.getProperty("line.separator"));
		class_declaration.append("	"+System.getProperty("line.separator"));
		class_declaration.append("		DataAccessUtil.deleteObject(this, username, database);"+System.getProperty("line.separator"));
		class_declaration.append("	"+System.getProperty("line.separator"));
		class_declaration.append("	}	  		"+System.getProperty("line.separator"));
		class_declaration.append(""+System.getProperty("line.separator"));
		class_declaration.append(""+System.getProperty("line.separator"));
		class_declaration.append(""+System.getProperty("line.separator"));
		
		//Method used to print out the contents of the DTO
		class_declaration.append(""+System.getProperty("line.separator"));
		class_declaration.append(""+System.getProperty("line.separator"));
		class_declaration.append(""+System.getProperty("line.separator"));
		class_declaration.append("	/**"+System.getProperty("line.separator"));
		class_declaration.append("	* Print Method"+System.getProperty("line.separator"));
		class_declaration.append("	*"+System.getProperty("line.separator"));
		class_declaration.append("	* @author "+author+System.getProperty("line.separator"));
		class_declaration.append("	* @version 1.0 ("+today+")"+System.getProperty("line.separator"));
		class_declaration.append("	*"+System.getProperty("line.separator"));
		class_declaration.append("	*"+System.getProperty("line.separator"));
		class_declaration.append("	* @return void"+System.getProperty("line.separator"));
		class_declaration.append("	*/"+System.getProperty("line.separator"));
		// The generated print method builds a header line, one line per column and a closing
		// dashed line, and then sends the text to the category logger at debug level.
		class_declaration.append("	public void print(){"+System.getProperty("line.separator"));
		class_declaration.append("	"+System.getProperty("line.separator"));
		class_declaration.append("		StringBuffer sb = new StringBuffer();"+System.getProperty("line.separator"));
		// The escaped quotes produce generated code that calls
		// System.getProperty("line.separator") when the generated class runs, unlike the
		// generator's own separators, which are fixed at generation time. With class Emp the
		// header line reads "-----> Emp".
		class_declaration.append("		sb.append(\"\"+System.getProperty(\"line.separator\")+\"-----> "+class_name+"\"+System.getProperty(\"line.separator\")+\"\");"+System.getProperty("line.separator"));
		class_declaration.append("	"+System.getProperty("line.separator"));
		
		//Print out all of the variables
		rs = stmt.executeQuery();
		// This third run of the column query produces one print block per column, in the order the
		// rows are returned this time.
		while(rs.next()){
			String column_name = rs.getString("column_name").toLowerCase();
			// The null test compiles for every column because each mapped field type is a
			// reference type. For column EMP_ID, the generated code appends either "emp_id = null"
			// or "emp_id = " followed by the field value.
			class_declaration.append("		if(this."+column_name+" == null){"+System.getProperty("line.separator"));
			class_declaration.append("			sb.append(\""+column_name+" = null\"+System.getProperty(\"line.separator\")+\"\");"+System.getProperty("line.separator"));
			class_declaration.append("		}else{"+System.getProperty("line.separator"));
			class_declaration.append("			sb.append(\""+column_name+" = \"+this."+column_name+"+\"\"+System.getProperty(\"line.separator\")+\"\");"+System.getProperty("line.separator"));
			class_declaration.append("		}"+System.getProperty("line.separator"));
		}
		class_declaration.append("		sb.append(\"------------------\"+System.getProperty(\"line.separator\")+\"\");"+System.getProperty("line.separator"));
		// Debug level means the output appears only when the logger named in the generated field
		// has debug enabled.
		class_declaration.append("		log.debug(sb.toString());"+System.getProperty("line.separator"));
		class_declaration.append("	"+System.getProperty("line.separator"));
		class_declaration.append("	}"+System.getProperty("line.separator"));
		class_declaration.append(""+System.getProperty("line.separator"));
		class_declaration.append(""+System.getProperty("line.separator"));
		
		//End the DTO class
		class_declaration.append("}"+System.getProperty("line.separator"));
		// The connection is closed after the third column query and the key lookup have finished,
		// since all of them use this one connection.
		conn.close();
		
		//Return the DTO class as a string
		return class_declaration.toString();
	}
	
	/**
	 * Formats the ColumnName so it can be used as part of a get or set method name
	 * @param column_name
	 * @return
	 */
	private static String formatColumnName(String column_name){
		StringBuffer method_name = new StringBuffer();
		// The first character keeps its case and the rest is lowercased, so "FIRST_NAME" becomes
		// "First_name" before the loop. An empty name makes charAt(0) throw
		// StringIndexOutOfBoundsException.
		char[] chars = (column_name.charAt(0)+column_name.substring(1).toLowerCase()).toCharArray();
		for (int i = 0; i < chars.length; i++) {
            // An underscore followed by another character is dropped and that character is
            // uppercased, so "First_name" gives "FirstName". A trailing underscore is kept because
            // of the bounds test, and "A__B" traces to "A_b" since the second underscore is the
            // character that gets uppercased.
            if (chars[i] == '_' && i + 1 < chars.length) {
               i++;
               method_name.append(Character.toUpperCase(chars[i]));
            } else {
            	method_name.append(chars[i]);
            }
        }
		return method_name.toString();
	}
	
	/**
	 * Formats the TableName so it can be used as the classname
	 * @param table_name
	 * @return
	 */
	private static String formatTableName(String table_name){
		StringBuffer method_name = new StringBuffer();
		// Lowercasing and the first-character rule are the same as in formatColumnName, so the
		// table argument "emp_detail" keeps its lowercase first letter and yields "emp_Detail".
		char[] chars = (table_name.charAt(0)+table_name.substring(1).toLowerCase()).toCharArray();
		for (int i = 0; i < chars.length; i++) {
            // Unlike formatColumnName, the underscore is written back before the uppercased
            // character, so "EMP_DETAIL" becomes the class and file name "Emp_Detail".
            if (chars[i] == '_' && i + 1 < chars.length) {
               i++;
               method_name.append("_");
               method_name.append(Character.toUpperCase(chars[i]));
            } else {
            	method_name.append(chars[i]);
            }
        }
		return method_name.toString();
	}

}// end class
