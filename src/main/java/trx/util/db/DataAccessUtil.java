package trx.util.db;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

/**
 * Maps plain objects to tables by reflection. The table is the uppercased simple class name, and
 * the columns are the names of the public fields. Two public fields are reserved and never treated
 * as columns: "primary_key", a String[] naming the key columns, and "sequence", naming a database
 * sequence for the first key column on insert. Overloads taking a username and database open an
 * audited connection and close it when done. Overloads taking a Connection leave it open, except
 * the compareResultSets variants, which close what they are given.
 */
public class DataAccessUtil{

	// Start Log4J Category
	private static Category log = Category.getInstance(
				   "trx.util.database.DataAccessUtil");

	// Timestamp Format
	private final static SimpleDateFormat timestamp_format = 
		new SimpleDateFormat("MM'/'dd'/'yyyy hh':'mm':'ss");
	private final static String timestamp_string = "MM/dd/yyyy HH24:mi:ss";

	// Date Format.
	private final static SimpleDateFormat date_format = 
		new SimpleDateFormat("MM'/'dd'/'yyyy");
	private final static String date_string = "MM/dd/yyyy";

	private static final int COLUMN_FIELD = 0;
	private static final int VALUE_FIELD = 1;

	private static final String PRIMARY_KEY_FIELDNAME = "primary_key";
	private static final String SEQUENCE_FIELDNAME = "sequence";

	/* READ_ONLY METHODS */
	/** 
	  * This method looks up the row matching the primary key of the object o
	  * and fills the object with its column values
	  */
	public static Object getObject ( Object o, String username, String database) throws Exception {
		Connection conn = null;
		try {
			// A connection is opened per call and closed in finally; errors while closing are
			// ignored.
			conn = DBConnectionFactory.getAuditedConnection( username, database);
			o = getObject( o, conn);
		} catch (Exception e) {
			e.printStackTrace();	
			throw e;
		} finally {
			if( conn != null) {
				try { conn.close();} 
				catch (Exception e) { }
			}
		}
		return o;
	}

	/** 
	  * This method looks up the row matching the primary key of the object o
	  * and fills the object with its column values
	  */
	public static Object getObject ( Object o, String username, Connection conn) throws Exception {
		try {
			o = getObject( o, conn);
		} catch (Exception e) {
			e.printStackTrace();	
			throw e;
		} finally {
		}
		return o;
	}

	/** 
	  * This method looks up the row matching the primary key of the object o
	  * and fills the object with its column values; returns null if no row is found
	  */
	public static Object getObject( Object o, Connection conn) throws Exception {
		// Get class to determine type of object we are looking up.
		Class c = o.getClass();
		// Example: class x.y.Customer maps to table CUSTOMER.
		String table_name = getSimpleClassname( c.getName()).toUpperCase();

		// Build SQL Query
		StringBuffer columns = new StringBuffer();
		StringBuffer where_clause = new StringBuffer();

		columns.append( "SELECT ");
		where_clause.append( " WHERE "); 

		// Get the value of the primary_key field.
		Field pk_field=c.getField( PRIMARY_KEY_FIELDNAME);
		// The primary_key field must be public and hold a String[]. A missing field makes getField
		// throw NoSuchFieldException, and any other type fails the cast.
		String[] primary_key = (String[])pk_field.get(o);
		if ( primary_key==null || primary_key.length < 1) {
			throw new Exception( "ERROR: Primary Key is not defined in Class " + 
					table_name);
		}

		Field[] classFields = c.getFields();

		// Create WHERE clause
		for (int i=0; i < primary_key.length; i++) {
			if( i != 0) {
				where_clause.append( " AND ");
			}
			where_clause.append( primary_key[i]);
			where_clause.append( " = ? ");
		}

		// Create a list of columns
		boolean first_field = true;
		// The column list is every public field except the two reserved ones, so the table needs a
		// column for each.
		for( int i = 0; i < classFields.length; i++) {
			// Get the name and fetch the field for this column
			String columnName = classFields[i].getName();

			// Skip past the primary_key and sequence fields.
			if( columnName.equals( PRIMARY_KEY_FIELDNAME) ||
				columnName.equals( SEQUENCE_FIELDNAME)) {
				continue;
			}

			if( !first_field) columns.append( ",");
			else { first_field = false; }
			columns.append( columnName);
			columns.append( " ");
		}	

		// Example: keys {"A","B"} on class x.y.Item give "SELECT ... FROM ITEM  WHERE A = ?  AND B
		// = ? ".
		String sql = columns.toString() + " FROM " + table_name+" "+ 
		  where_clause.toString();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			// JDBC placeholders are numbered from 1. Keys are bound in primary_key order, matching
			// the WHERE clause.
			int attribute_number = 1;
			pstmt = conn.prepareStatement( sql);
			
			// Setup Primary Key values for Object Lookup
			for( int i=0; i<primary_key.length; i++) {
				// Get the field for this key column
				Field temp_pk_field = c.getField( primary_key[i]);
				// Get the type of this name
				Class typeClass = temp_pk_field.getType();
				// A null key part fails before the query runs; the message includes the SQL.
				if ( (temp_pk_field.get(o) == null)) {
					throw new Exception( "ERROR: Object lookup for " + 
							table_name +
							" failed, part of primary key is null. (" + 
							sql.toString() + ")");
				}

				bindParameter( pstmt, temp_pk_field.get(o), 
						temp_pk_field.getName(),
						getSimpleClassname( typeClass.getName()),
						attribute_number);
				attribute_number++;

			}

			rs = pstmt.executeQuery();

			// Only the first matching row is read. o is filled in place and returned.
			if( rs.next()) {
				for( int i = 0; i < classFields.length; i++) {
					// Get the name and fetch the field for this column
					String columnName = classFields[i].getName();

					// Skip past the primary_key and sequence fields.
					if( columnName.equals( PRIMARY_KEY_FIELDNAME) ||
						columnName.equals( SEQUENCE_FIELDNAME)) {
						continue;
					}

					Class typeClass = classFields[i].getType();

					fetchParameter( rs, c, o, columnName, 
							getSimpleClassname( typeClass.getName()));
				}
			} else {
				// No row: null is returned and o is left unchanged.
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();	
			throw e;
		} finally {
			if( rs != null) {
				try { rs.close(); } 
				catch (Exception e) { }
			}

			if( pstmt != null) {
				try { pstmt.close(); } 
				catch (Exception e) { }
			}
		}
		return o;
	}

	/** 
	  * This method builds a query from the given clauses and returns all of the
	  * objects for each row returned by the query
	  */
	public static ArrayList getObjects ( Object o, 
										 String columns_clause, 
										 String where_clause, 
										 ArrayList bindParameters, 
										 String username, 
										 String database) throws Exception {
		ArrayList objects = new ArrayList();
		Connection conn = null;
		try {
			conn = DBConnectionFactory.getAuditedConnection( username, database);
			objects = getObjects( o, columns_clause, where_clause,
								  bindParameters, conn);
		} catch (Exception e) {
			e.printStackTrace();	
			throw e;
		} finally {
			if( conn != null) {
				try { conn.close();} 
				catch (Exception e) { }
			}
		}
		return objects;
	}

	/** 
	  * This method builds a query from the given clauses and returns all of the
	  * objects for each row returned by the query
	  */
	public static ArrayList getObjects ( Object o, 
										 String columns_clause, 
										 String where_clause, 
										 ArrayList bindParameters, 
										 String username, 
										 Connection conn) throws Exception {
		ArrayList objects = new ArrayList();
		try {
			objects = getObjects( o, columns_clause, where_clause,
								  bindParameters, conn);
		} catch (Exception e) {
			e.printStackTrace();	
			throw e;
		} finally {
		}
		return objects;
	}

	/** 
	  * This method builds a query from the given clauses and returns all of the
	  * objects for each row returned by the query
	  */
	public static ArrayList getObjects ( Object o, 
										 String columns_clause, 
										 String where_clause, 
										 ArrayList bindParameters, 
										 Connection conn) throws Exception {
		// Get class to determine type of objects being searched for.
		Class c = o.getClass();
		String table_name = getSimpleClassname( c.getName()).toUpperCase();

		ArrayList objects = new ArrayList();

		// Build SQL Query
		StringBuffer columns = new StringBuffer();
		columns.append( "SELECT ");

		// Get the value of the primary_key field.
		Field pk_field=c.getField( PRIMARY_KEY_FIELDNAME);
		String[] primary_key = (String[])pk_field.get(o);
		if ( primary_key==null || primary_key.length < 1) {
			throw new Exception( "ERROR: Primary Key is not defined in Class " + 
					table_name);
		}
		Field[] classFields = c.getFields();

		// Create a list of columns
		boolean first_field = true;
		// isEmpty treats null and "" alike; both give the full column list.
		if( StringUtils.isEmpty( columns_clause)) {
			for( int i = 0; i < classFields.length; i++) {
				// Get the name and fetch the field for this column
				String columnName = classFields[i].getName();
		
				// Skip past the primary_key and sequence fields.
				if( columnName.equals( PRIMARY_KEY_FIELDNAME) ||
					columnName.equals( SEQUENCE_FIELDNAME)) {
					continue;
				}

				if( !first_field) columns.append( ",");
				else { first_field = false; }
				columns.append( columnName);
				columns.append( " ");
			}	
		} else {
			// A custom column list must still cover every non-reserved public field, since each
			// row is read back into all of them by name.
			columns.append( columns_clause);
		}

		// where_clause is appended after " WHERE " as is, so it must hold a condition. Its
		// placeholders are filled from bindParameters in order.
		String sql = columns.toString() + " FROM " + table_name+ " WHERE " + where_clause;

		// o only supplies the class and key layout; results are new instances.
		objects = getObjects( o, sql, bindParameters, conn);

		return objects;
	}
	
	/**
	  * This Method is used to fetch multiple objects within one query 
	  */
	public static ArrayList getObjects ( Object o, 
										 String sql, 
										 ArrayList bindParameters, 
										 Connection conn) throws Exception {
		// Get class to determine type of objects being searched for.
		Class c = o.getClass();
		String table_name = getSimpleClassname( c.getName()).toUpperCase();

		ArrayList objects = new ArrayList();

		// Get the value of the primary_key field.
		Field pk_field=c.getField( PRIMARY_KEY_FIELDNAME);
		String[] primary_key = (String[])pk_field.get(o);
		if ( primary_key==null || primary_key.length < 1) {
			throw new Exception( "ERROR: Primary Key is not defined in Class " + 
					table_name);
		}
		Field[] classFields = c.getFields();

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			int attribute_number = 1;
			pstmt = conn.prepareStatement( sql);
			
			// Bind Parameters
			if( bindParameters != null && bindParameters.size() > 0) {
				// The setter is picked by each element's runtime class, so elements must be
				// non-null. Boxed values always take the Integer, Long and similar branches.
				for( int i=0; i<bindParameters.size(); i++) {
					// Get object
					Object bind_parameter_object = bindParameters.get( i);
					Class bind_parameter_class = bind_parameter_object.getClass();
					String bind_parameter_type = getSimpleClassname( bind_parameter_class.getName());
					bindParameter(  pstmt, 
									bind_parameter_object, 
									"Bind parameter #" + attribute_number, 
									bind_parameter_type, 
									attribute_number);

					attribute_number++;
				}
			}

			rs = pstmt.executeQuery();

			// The SQL must return a column for every non-reserved public field; the list stays
			// empty when no row matches.
			while( rs.next()) {
				// The class needs an accessible no-argument constructor.
				Object temp_obj = c.newInstance();
				for( int i = 0; i < classFields.length; i++) {
					// Get the name and fetch the field for this column
					String columnName = classFields[i].getName();

					// Skip past the primary_key and sequence fields.
					if( columnName.equals( PRIMARY_KEY_FIELDNAME) ||
						columnName.equals( SEQUENCE_FIELDNAME)) {
						continue;
					}

					Class typeClass = classFields[i].getType();

					fetchParameter( rs, c, temp_obj, columnName, 
							getSimpleClassname( typeClass.getName()));
				}
				objects.add( temp_obj);
			}
		} catch (Exception e) {
			e.printStackTrace();	
			throw e;
		} finally {
			if( rs != null) {
				try { rs.close(); } 
				catch (Exception e) { }
			}

			if( pstmt != null) {
				try { pstmt.close(); } 
				catch (Exception e) { }
			}
		}
		return objects;
	}

	/**
     * This Method executes the specific string query
	 */
	public static ArrayList getObjects ( Object o, 
										 String sql, 
										 ArrayList bindParameters, 
										 String username, 
										 String database) throws Exception {
		ArrayList objects = new ArrayList();
		Connection conn = null;

		try {
			conn = DBConnectionFactory.getAuditedConnection( username, 
								 database);
			objects = getObjects( o, sql, bindParameters, conn);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if( conn != null) {
				try { conn.close();}
				catch (Exception e) { }
			}
		}

		return objects;
	}

	/* INSERT_ONLY METHODS */

	/** 
	  * This method takes an Object that is to be inserted into the Database.
	  */
	public static int insertObject ( Object o, String username, 
									 String database) throws Exception {
		int rows_changed = 0;
		Connection conn = null;

		try {
			conn = DBConnectionFactory.getAuditedConnection( username, database);
			rows_changed = insertObject( o, conn);
		} catch (Exception e) {
			e.printStackTrace();	
			throw e;
		} finally {
			if( conn != null) {
				try { conn.close();} 
				catch (Exception e) { }
			}
		}

		return rows_changed;
	}

	/** 
	  * This method takes an Object that is to be inserted into the Database.
	  */
	public static int insertObject ( Object o, String username, 
									 String database, 
									 Connection conn) throws Exception {
		int rows_changed = 0;

		try {
			rows_changed = insertObject( o, conn);
		} catch (Exception e) {
			e.printStackTrace();	
			throw e;
		} finally {
		}

		return rows_changed;
	}

	/** 
	  * This method takes an Object that is to be inserted into the Database.
	  */
	public static int insertObject ( Object o, Connection conn) throws Exception {
		int rows_changed = 0;

		// Get class to determine type of object to insert.
		Class c = o.getClass();
		String table_name = getSimpleClassname( c.getName()).toUpperCase();

		// Build SQL Insert
		StringBuffer columns = new StringBuffer();
		StringBuffer values  = new StringBuffer();

		columns.append( "(");
		values.append( " VALUES(");

		// Get the value of the primary_key field.
		Field pk_field=c.getField( PRIMARY_KEY_FIELDNAME);
		String[] primary_key = (String[])pk_field.get(o);
		if ( primary_key==null || primary_key.length < 1) {
			throw new Exception( "ERROR: Primary Key is not defined in Class " + 
					table_name);
		}

		// Get sequence name.
		Field seq_field = c.getField( SEQUENCE_FIELDNAME);
		String sequence = (String)seq_field.get(o);

		Field[] classFields = c.getFields();

		// Primary key columns; the first one takes the sequence value if a sequence is set
		columns.append( primary_key[0]);
		// With a sequence set, the first key column gets "<sequence>.nextval" written into the SQL
		// and its field value is never read. Otherwise it gets a placeholder. Example: sequence
		// "S" and keys {"ID","LINE"} give "(ID,LINE,... VALUES(S.nextval,?,...".
		if( sequence != null) {
			// Only the local string changes; the object's sequence field keeps the bare name.
			sequence += ".nextval";
			values.append( sequence);
		} else {
			values.append( "?");
		}
		// The remaining key columns are always listed, even when null; a null one is bound as SQL
		// NULL.
		for (int i=1; i < primary_key.length; i++) {
			columns.append( ",");
			columns.append( primary_key[i]);
			values.append( ",?");
		}

		// Create a list of columns
		for( int i = 0; i < classFields.length; i++) {
			// Get the name and fetch the field for this column
			String columnName = classFields[i].getName();

			// Skip past the primary_key and sequence fields.
			if( columnName.equals( PRIMARY_KEY_FIELDNAME) ||
				columnName.equals( SEQUENCE_FIELDNAME)) {
				continue;
			}

			// Null non-key fields are left out of the INSERT, so the column takes its database
			// default. Primitive fields are never null, so they are always written.
			if( classFields[i].get(o) == null) { continue; }
			// Key fields were already placed first and must not appear twice.
			if( isPrimaryKeyField( primary_key, columnName)) { continue; }

			columns.append( ",");
			columns.append( columnName);
			values.append( ",?");
		}	

		columns.append( ") ");
		values.append( ")");

		// Example: class Item, keys {"ID"}, no sequence, and only NAME set gives "INSERT INTO
		// ITEM(ID,NAME)  VALUES(?,?)".
		String sql = "INSERT INTO " + table_name + columns.toString() + values.toString();
		PreparedStatement pstmt = null;
		try {
			// The binding order must follow the column list exactly. It is the first key (only
			// without a sequence), then the other keys, then the non-null non-key fields in
			// getFields order.
			int attribute_number = 1;
			pstmt = conn.prepareStatement( sql);
			
			// Setup Primary Key values for Object Insertion
			if( sequence == null) {
				// Get the field for this key column
				Field first_pk_field = c.getField( primary_key[0]);
				// Get the type of this name
				Class typeClass = first_pk_field.getType();

				bindParameter( pstmt, first_pk_field.get(o), 
						first_pk_field.getName(),
						getSimpleClassname( typeClass.getName()),
						attribute_number);
				attribute_number++;
			}

			// Setup Parameter Values.
			for( int i=1; i<primary_key.length; i++) {
				// Get the field for this key column
				Field temp_pk_field = c.getField( primary_key[i]);
				// Get the type of this name
				Class typeClass = temp_pk_field.getType();

				bindParameter( pstmt, temp_pk_field.get(o), 
						temp_pk_field.getName(),
						getSimpleClassname( typeClass.getName()),
						attribute_number);
				attribute_number++;
			}

			for( int i = 0; i < classFields.length; i++) {
				// Get the name and fetch the field for this column
				String columnName = classFields[i].getName();

				// Skip past the primary_key and sequence fields.
				if( columnName.equals( PRIMARY_KEY_FIELDNAME) ||
					columnName.equals( SEQUENCE_FIELDNAME)) {
					continue;
				}

				// These are the same skip tests as the column list. Field values are read again
				// here, so the object must not change between the two passes.
				if( classFields[i].get(o) == null) { continue; }
				if( isPrimaryKeyField( primary_key, columnName)) { continue; }
				Class typeClass = classFields[i].getType();

				bindParameter( pstmt, classFields[i].get(o), 
						classFields[i].getName(), 
						getSimpleClassname( typeClass.getName()),
						attribute_number);
				attribute_number++;
			}

			rows_changed = pstmt.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();	
			throw e;
		} finally {
			if( pstmt != null) {
				try { pstmt.close(); } 
				catch (Exception e) { }
			}
		}
		return rows_changed;
	}

	/** 
	  * This method takes an ArrayList of Objects to be inserted into the database
	  * using one connection
	  */
	public static void insertObjects ( ArrayList objects, String username, 
									   String database) throws Exception {
		Connection conn = null;

		try {
			conn = DBConnectionFactory.getAuditedConnection( username, database);
			insertObjects( objects, username, database, conn);
		} catch (Exception e) {
			e.printStackTrace();	
			throw e;
		} finally {
			if( conn != null) {
				try { conn.close();} 
				catch (Exception e) { }
			}
		}
	}

	/** 
	  * This method takes an ArrayList of Objects to be inserted into the database
	  */
	public static void insertObjects ( ArrayList objects, String username, 
									   String database, 
									   Connection conn) throws Exception {
		try {
			Iterator it = objects.iterator();

			// Stops at the first failing object; earlier inserts have already run.
			while( it.hasNext()) {
				Object o = it.next();
				insertObject( o, username, database, conn);
			}
		} catch (Exception e) {
			e.printStackTrace();	
			throw e;
		} finally {
		}
		return;
	}

	/* DELETE_ONLY METHODS */

	/** 
	  * This method takes an Object that is to be deleted from the Database.
	  */
	public static int deleteObject ( Object o, String username, 
									 String database) throws Exception {
		int rows_changed = 0;
		Connection conn = null;

		try {
			conn = DBConnectionFactory.getAuditedConnection( username, database);
			rows_changed = deleteObject( o, username, database, conn);

		} catch (Exception e) {
			e.printStackTrace();	
			throw e;
		} finally {
			if( conn != null) {
				try { conn.close();} 
				catch (Exception e) { }
			}
		}

		return rows_changed;
	}

	/** 
	  * This method takes an Object that is to be deleted from the Database.
	  */
	public static int deleteObject ( Object o, String username, 
									 String database, 
									 Connection conn) throws Exception {
		int rows_changed = 0;

		// Get class to determine type of object to delete.
		Class c = o.getClass();
		String table_name = getSimpleClassname( c.getName()).toUpperCase();

		// Build SQL Delete
		StringBuffer sql = new StringBuffer();

		sql.append( "DELETE FROM " + table_name + " WHERE ");		

		// Get the value of the primary_key field.
		Field pk_field=c.getField( PRIMARY_KEY_FIELDNAME);
		String[] primary_key = (String[])pk_field.get(o);
		if ( primary_key==null || primary_key.length < 1) {
			throw new Exception( "ERROR: Primary Key is not defined in Class " + 
					table_name);
		}

		// Create WHERE clause
		sql.append( primary_key[0] + " = ?");
		for (int i=1; i < primary_key.length; i++) {
			sql.append( " AND " + primary_key[i] + " = ?");
		}

		PreparedStatement pstmt = null;

		try {
			int attribute_number = 1;
			pstmt = conn.prepareStatement( sql.toString());

			// Setup Parameter Values.
			for( int i=0; i<primary_key.length; i++) {
				// Get the field for this key column
				Field temp_pk_field = c.getField( primary_key[i]);
				// Get the type of this name
				Class typeClass = temp_pk_field.getType();

				if( temp_pk_field.get(o) == null) {
					throw new Exception( "ERROR: Primary Key value " + 
								temp_pk_field.getName() + 
								"is null. No primary keys can be null when deleting a row.");
				} else {
					bindParameter( pstmt, temp_pk_field.get(o), 
								   temp_pk_field.getName(),
								   getSimpleClassname( typeClass.getName()),
								   attribute_number);
				}
				attribute_number++;
			}

			rows_changed = pstmt.executeUpdate();

		} catch (Exception e) {
			e.printStackTrace();	
			throw e;
		} finally {
			if( pstmt != null) {
				try { pstmt.close(); } 
				catch (Exception e) { }
			}
		}

		return rows_changed;
	}

	/** 
	  * This method takes an ArrayList of Objects to be deleted from the database
	  * We use ExecuteBatch and commit after a set number of batches.
	  */
	public static void deleteObjects ( ArrayList objects, int commitFrequency,
									   String username, 
									   String database) throws Exception {
		Connection conn = null;

		try {
			conn = DBConnectionFactory.getAuditedConnection( username, database);
			deleteObjects( objects, commitFrequency, username, database, conn);
			// Commits the tail that the batch loop leaves pending.
			conn.commit();
		} catch (Exception e) {
			if( conn != null) {
				// Only undoes rows since the last periodic commit; earlier batches stay deleted.
				conn.rollback();
			}
			e.printStackTrace();
			throw e;
		} finally {
			if( conn != null) {
				try { conn.close();}
				catch (Exception e) { }
			}
		}
	}

	/** 
	  * This method takes an ArrayList of Objects to be deleted from the database
	  * We use ExecuteBatch and commit every commitFrequency rows
	  */
	public static void deleteObjects( ArrayList objects, int commitFrequency, 
									  String username, 
									  String database, 
									  Connection conn) throws Exception {
		// Get class to determine type of object to delete.
		// Exception if the objects arraylist is empty.
		Object o = objects.get(0);
		// The class and key layout come from the first element and are used for every object, so
		// all objects must be of that class.
		Class c = o.getClass();
		String table_name = getSimpleClassname( c.getName()).toUpperCase();

		// Build SQL Delete
		StringBuffer sql = new StringBuffer();

		sql.append( "DELETE FROM " + table_name + " WHERE ");		

		// Get the value of the primary_key field.
		Field pk_field=c.getField( PRIMARY_KEY_FIELDNAME);
		String[] primary_key = (String[])pk_field.get(o);
		if ( primary_key==null || primary_key.length < 1) {
			throw new Exception( "ERROR: Primary Key is not defined in Class " + 
					table_name);
		}

		// Create WHERE clause
		sql.append( primary_key[0] + " = ?");
		for (int i=1; i < primary_key.length; i++) {
			sql.append( " AND " + primary_key[i] + " = ?");
		}

		PreparedStatement pstmt = null;

		// Batching relies on manual commit. The connection stays in manual-commit mode after this
		// method returns.
		try {
			// Set auto commit to false
			conn.setAutoCommit( false);

			int attribute_number = 1;
			pstmt = conn.prepareStatement( sql.toString());

			int batch_count = 0;
			for( int obj_index = 0; obj_index < objects.size(); obj_index++) {
				o = objects.get(obj_index);

				// Placeholders restart at 1 for each row added to the batch.
				attribute_number = 1;
				// Setup Parameter Values.
				for( int i=0; i<primary_key.length; i++) {
					// Get the field for this key column
					Field temp_pk_field = c.getField( primary_key[i]);
					// Get the type of this name
					Class typeClass = temp_pk_field.getType();
	
					if( temp_pk_field.get(o) == null) {
						throw new Exception( "ERROR: Primary Key value " + 
									temp_pk_field.getName() + 
									"is null. No primary keys can be null when deleting a row.");
					} else {
						bindParameter( pstmt, temp_pk_field.get(o), 
								   temp_pk_field.getName(),
								   getSimpleClassname( typeClass.getName()),
								   attribute_number);
					}
					attribute_number++;
				}

				pstmt.addBatch();
				// Check the commitsize
				batch_count++;
				// Commits every commitFrequency rows. Example: 250 objects with commitFrequency
				// 100 commit after rows 100 and 200, and the last 50 are executed below but
				// committed only by the caller. A commitFrequency of 0 or less commits after every
				// row.
				if( batch_count >= commitFrequency) {
					pstmt.executeBatch();
					conn.commit();
	
					batch_count = 0;
				}
			}

			// Sends the remaining rows without committing them; the caller must commit or roll
			// back.
			pstmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();	
			throw e;
		} finally {
			if( pstmt != null) {
				try { pstmt.close(); } 
				catch (Exception e) { }
			}
		}
		return;
	}

	/* UPDATE_ONLY METHODS*/
	/** 
	  * This method takes an Object that is to be updated in the Database.
	  */
	public static int updateObject ( Object o, 
									 boolean updateNullFields, 
									 String username, 
									 String database) throws Exception {
		int rows_changed = 0;
		Connection conn = null;

		try {
			conn = DBConnectionFactory.getAuditedConnection( username, database);
			rows_changed = updateObject( o, updateNullFields, conn);
		} catch (Exception e) {
			e.printStackTrace();	
			throw e;
		} finally {
			if( conn != null) {
				try { conn.close();} 
				catch (Exception e) { }
			}
		}

		return rows_changed;
	}

	/** 
	  * This method takes an Object that is to be updated in the Database.
	  */
	public static int updateObject ( Object o, 
									 boolean updateNullFields, 
									 String username, 
									 String database, 
									 Connection conn) throws Exception {
		int rows_changed = 0;

		try {
			rows_changed = updateObject( o, updateNullFields, conn);
		} catch (Exception e) {
			e.printStackTrace();	
			throw e;
		} finally {
		}

		return rows_changed;
	}

	/** 
	  * This method takes an Object that is to be updated in the Database.
	  */
	public static int updateObject ( Object o, 
									 boolean updateNullFields, 
									 Connection conn) throws Exception {
		int rows_changed = 0;

		// Get class to determine type of object to update.
		Class c = o.getClass();
		String table_name = getSimpleClassname( c.getName()).toUpperCase();

		// Build SQL Update
		StringBuffer sql = new StringBuffer();
		sql.append( "UPDATE " + table_name + " SET ");

		boolean isFirstColumn = true;
		
		// Get the value of the primary_key field.
		Field pk_field=c.getField( PRIMARY_KEY_FIELDNAME);
		String[] primary_key = (String[])pk_field.get(o);
		if ( primary_key==null || primary_key.length < 1) {
			throw new Exception( "ERROR: Primary Key is not defined in Class " + 
					table_name);
		}

		Field[] classFields = c.getFields();

		// Create a list of columns
		for( int i = 0; i < classFields.length; i++) {
			// Get the name and fetch the field for this column
			String columnName = classFields[i].getName();

			// Skip past the primary_key and sequence fields.
			if( columnName.equals( PRIMARY_KEY_FIELDNAME) ||
				columnName.equals( SEQUENCE_FIELDNAME)) {
				continue;
			}

			// Key columns are never changed by this update; they only identify the row.
			if( isPrimaryKeyField( primary_key, columnName)) { continue; }
			// Null fields are skipped unless the updateNullFields flag asks
			// for them to be set to null.
			if( classFields[i].get(o) == null && !updateNullFields) { continue; }

			if( !isFirstColumn) sql.append( ",");
			else { isFirstColumn = false; }
			sql.append( columnName);
			sql.append( " = ?");
		}	

		// Nothing to set, for example only key fields, or only nulls with updateNullFields false:
		// returns 0 without running a statement.
		if( isFirstColumn) {
			return 0;
		}

		sql.append( " WHERE ");
		// Create WHERE clause
		sql.append( primary_key[0] + " = ?");
		for (int i=1; i < primary_key.length; i++) {
			sql.append( " AND " + primary_key[i] + " = ?");
		}

		PreparedStatement pstmt = null;
		try {
			// Values are bound with the same skip tests as the SET list, then key values follow,
			// matching the WHERE clause after SET.
			int attribute_number = 1;
			pstmt = conn.prepareStatement( sql.toString());

			// Setup Parameter Values.
			for( int i = 0; i < classFields.length; i++) {
				// Get the name and fetch the field for this column
				String columnName = classFields[i].getName();

				// Skip past the primary_key and sequence fields.
				if( columnName.equals( PRIMARY_KEY_FIELDNAME) ||
					columnName.equals( SEQUENCE_FIELDNAME)) {
					continue;
				} 

				if( isPrimaryKeyField( primary_key, columnName)) { continue; }
				if( classFields[i].get(o) == null && !updateNullFields) { continue; }
				Class typeClass = classFields[i].getType();

				bindParameter( pstmt, classFields[i].get(o), 
						classFields[i].getName(),
						getSimpleClassname( typeClass.getName()),
						attribute_number);

				attribute_number++;
			}

			// Set Primary Key values
			for( int i=0; i<primary_key.length; i++) {
				// Get the field for this key column
				Field temp_pk_field = c.getField( primary_key[i]);
				// Get the type of this name
				Class typeClass = temp_pk_field.getType();

				if( temp_pk_field.get(o) == null) {
					throw new Exception( "ERROR: Primary Key value " + 
								temp_pk_field.getName() + 
								"is null. No primary keys can be null when deleting a row.");
				} else {
					bindParameter( pstmt, temp_pk_field.get(o), 
								   temp_pk_field.getName(),
								   getSimpleClassname( typeClass.getName()),
								   attribute_number);
				}
				attribute_number++;
			}

			rows_changed = pstmt.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();	
			throw e;
		} finally {
			if( pstmt != null) {
				try { pstmt.close(); } 
				catch (Exception e) { }
			}
		}

		return rows_changed;
	}

	/** 
	  * This method takes an Object that is to be updated in the Database.
	  */
	public static int updateObject ( Object old_o, Object new_o, 
									 String username, 
									 String database) throws Exception {
		int rows_changed = 0;
		Connection conn = null;

		// Get a Database connection
		try {
			conn = DBConnectionFactory.getAuditedConnection( username, database);
			// This form never checks for dirty writes.
			rows_changed = updateObject( old_o, new_o, false, conn);

		} catch (Exception e) {
			e.printStackTrace();	
			throw e;
		} finally {
			if( conn != null) {
				try { conn.close();} 
				catch (Exception e) { }
			}
		}

		return rows_changed;
	}

	/** 
	  * This method takes an Object that is to be updated in the Database.
	  */
	public static int updateObject ( Object old_o, Object new_o, 
									 boolean prevent_dirty_writes, 
									 String username, 
									 String database) throws Exception {
		int rows_changed = 0;
		Connection conn = null;

		// Get a Database connection
		try {
			conn = DBConnectionFactory.getAuditedConnection( username, database);
			rows_changed = updateObject( old_o, new_o, prevent_dirty_writes , 
										 conn);

		} catch (Exception e) {
			e.printStackTrace();	
			throw e;
		} finally {
			if( conn != null) {
				try { conn.close();} 
				catch (Exception e) { }
			}
		}

		return rows_changed;
	}

	/** 
	  * This method takes an Object that is to be updated in the Database.
	  */
	public static int updateObject ( Object old_o, Object new_o, 
									 boolean prevent_dirty_writes, 
									 String username, 
									 String database, 
									 Connection conn) throws Exception {
		int rows_changed = 0;

		try {
			rows_changed = updateObject( old_o, new_o, prevent_dirty_writes , conn);

		} catch (Exception e) {
			e.printStackTrace();	
			throw e;
		} finally {
		}

		return rows_changed;
	}

	/** 
	  * This method takes an Object that is to be updated in the Database.
	  * This method allows for the field to be set to NULL if the user sets
	  * a non-null field to NULL.  However, fields will never be update to
	  * null if this chanage was not effected by the user.  
	  */
	public static int updateObject ( Object old_o, Object new_o, 
									 boolean prevent_dirty_writes, 
									 Connection conn) throws Exception {
		int rows_changed = 0;

		// Get class to determine type of objects we are updating.
		Class c = new_o.getClass();
		Class old_c = old_o.getClass();
		// The classes must match exactly; a subclass instance on either side fails here.
		if( !c.equals( old_c)) {
			throw new Exception( "ERROR: Old and New Objects passed are not of the same class."); 
		}

		String table_name = getSimpleClassname( c.getName()).toUpperCase();

		// Build SQL Update
		StringBuffer sql = new StringBuffer();
		sql.append( "UPDATE " + table_name + " SET ");

		boolean isFirstColumn = true;
		
		// Get the value of the primary_key field.
		Field pk_field=c.getField( PRIMARY_KEY_FIELDNAME);
		String[] primary_key = (String[])pk_field.get(new_o);
		// Every key value must be equal in both objects, so a key can never be changed through
		// this method.
		for( int i=0; i < primary_key.length; i++) {
			Field temp_pk_field = c.getField( primary_key[i]);
			if( !((temp_pk_field.get(new_o)).equals( temp_pk_field.get(old_o)))) {
				throw new Exception( "ERROR: Old and New Primary Keys are not the same.");
			}
		}

		Field[] classFields = c.getFields();
		if ( primary_key==null || primary_key.length < 1) {
			throw new Exception( "ERROR: Primary Key is not defined in Class " + 
					table_name);
		}

		// Create a list of columns
		for( int i = 0; i < classFields.length; i++) {
			// Get the name and fetch the field for this column
			String columnName = classFields[i].getName();

			// Skip past the primary_key and sequence fields.
			if( columnName.equals( PRIMARY_KEY_FIELDNAME) ||
				columnName.equals( SEQUENCE_FIELDNAME)) {
				continue;
			} 

			if( isPrimaryKeyField( primary_key, columnName)) { continue; }
			// Only changed fields are updated, including changes to null.

			if( classFields[i].get(new_o) == null && classFields[i].get(old_o) == null) { continue; }
			// Both non-null and equal: nothing to write. Example: old "A" and new null gives "COL
			// = ?" bound as SQL NULL, while two nulls or two equal values are skipped. Primitive
			// fields compare as boxed values, so 5 and 5 count as equal.
			if( classFields[i].get(new_o) != null && classFields[i].get(old_o) != null && 
				classFields[i].get(old_o).equals( classFields[i].get(new_o))) { 
				continue; 
			}

			if( !isFirstColumn) sql.append( ",");
			else { isFirstColumn = false; }
			sql.append( columnName);
			sql.append( " = ?");
		}	

		// Nothing changed: returns 0 without running any statement, even when prevent_dirty_writes
		// is set.
		if( isFirstColumn) {
			log.debug( "No update to perform, no fields require update.");
			return 0;
		}

		// With prevent_dirty_writes the WHERE clause lists every column, key columns included,
		// with its value from old_o, so the update only matches a row that still holds all the old
		// values. A null old value becomes IS NULL with no placeholder. Example: fields ID=7,
		// NOTE=null, QTY=3 in that order give "WHERE ID = ? AND NOTE IS NULL AND QTY = ?".
		sql.append( " WHERE ");
		// Create WHERE clause
		if( prevent_dirty_writes) {
			// Create predicate with all fields in the old object
			isFirstColumn = true;
			for( int i = 0; i < classFields.length; i++) {
				// Get the name and fetch the field for this column
				String columnName = classFields[i].getName();

				// Skip past the primary_key and sequence fields.
				if( columnName.equals( PRIMARY_KEY_FIELDNAME) ||
					columnName.equals( SEQUENCE_FIELDNAME)) {
					continue;
				}

				if( !isFirstColumn) sql.append( " AND ");
				else { isFirstColumn = false; }
				sql.append( columnName);
				if( classFields[i].get(old_o) == null) {
					sql.append( " IS NULL");
				} else {
					sql.append( " = ?");
				}
			}	
		} else {
			sql.append( primary_key[0] + " = ?");
			for (int i=1; i < primary_key.length; i++) {
				sql.append( " AND " + primary_key[i] + " = ?");
			}
		}

		log.debug( sql.toString());
		PreparedStatement pstmt = null;
		try {
			int attribute_number = 1;
			pstmt = conn.prepareStatement( sql.toString());

			// Setup Parameter Values.
			for( int i = 0; i < classFields.length; i++) {
				// Get the name and fetch the field for this column
				String columnName = classFields[i].getName();

				// Skip past the primary_key and sequence fields.
				if( columnName.equals( PRIMARY_KEY_FIELDNAME) ||
					columnName.equals( SEQUENCE_FIELDNAME)) {
					continue;
				} 

				if( isPrimaryKeyField( primary_key, columnName)) { continue; }
				// These tests must match the ones that built the SET list so each value lands on
				// its own placeholder.
				if( classFields[i].get(new_o) == null && classFields[i].get(old_o) == null) { continue; }
				if( classFields[i].get(new_o) != null && classFields[i].get(old_o) != null && 
					classFields[i].get(old_o).equals( classFields[i].get(new_o))) { 
					continue; 
				}
				Class typeClass = classFields[i].getType();

				// SET values come from new_o and are bound first, because the SET placeholders
				// precede the WHERE placeholders.
				bindParameter( pstmt, classFields[i].get(new_o), 
						classFields[i].getName(),
						getSimpleClassname( typeClass.getName()),
						attribute_number);

				attribute_number++;
			}


			// Set WHERE clause values
			if( prevent_dirty_writes) {
				for( int i=0; i<classFields.length; i++) {
					// Get the field for this column
					String columnName = classFields[i].getName();
	
					// Skip past the primary_key and sequence fields.
					if( columnName.equals( PRIMARY_KEY_FIELDNAME) ||
						columnName.equals( SEQUENCE_FIELDNAME)) {
						continue;
					}
	
					Class typeClass = classFields[i].getType();

					// Must skip exactly the null fields that became IS NULL above, or every later
					// placeholder shifts by one.
					if( classFields[i].get(old_o) == null) {
						continue;
					} else {
						bindParameter( pstmt, classFields[i].get(old_o), 
								   classFields[i].getName(),
								   getSimpleClassname( typeClass.getName()),
								   attribute_number);
						attribute_number++;
					}
				}
			} else {
				for( int i=0; i<primary_key.length; i++) {
					// Get the field for this key column
					Field temp_pk_field = c.getField( primary_key[i]);
					// Get the type of this name
					Class typeClass = temp_pk_field.getType();
	
					if( temp_pk_field.get(new_o) == null) {
						throw new Exception( "ERROR: Primary Key value " + 
									temp_pk_field.getName() + 
									"is null. No primary keys can be null when deleting a row.");
					} else {
						bindParameter( pstmt, temp_pk_field.get(new_o), 
									   temp_pk_field.getName(),
									   getSimpleClassname( typeClass.getName()),
									   attribute_number);
					}
					attribute_number++;
				}
			}

			rows_changed = pstmt.executeUpdate();
			// With the full-row WHERE clause, zero rows means the row was changed or removed since
			// old_o was read, so it is reported as DirtyWriteException. Without it, zero rows is
			// simply returned.
			if( rows_changed == 0 && prevent_dirty_writes == true) {
				throw new DirtyWriteException();
			}

		} catch (Exception e) {
			e.printStackTrace();	
			throw e;
		} finally {
			if( pstmt != null) {
				try { pstmt.close(); } 
				catch (Exception e) { }
			}
		}

		return rows_changed;
	}

	/** 
	  * This method takes an ArrayList of Objects to be updated in the database
	  * using one connection
	  */
	public static void updateObjects ( ArrayList objects, boolean updateNullFields, String username, 
									   String database) throws Exception {
		Connection conn = null;

		try {
			conn = DBConnectionFactory.getAuditedConnection( username, database);
			updateObjects( objects, updateNullFields, username, database, conn);
		} catch (Exception e) {
			e.printStackTrace();	
			throw e;
		} finally {
			if( conn != null) {
				try { conn.close();}
				catch (Exception e) { }
			}
		}
	}

	/** 
	  * This method takes an ArrayList of Objects to be updated in the database
	  */
	public static void updateObjects ( ArrayList objects, boolean updateNullFields, 
									   String username, 
									   String database, Connection conn) throws Exception {
		try {
			Iterator it = objects.iterator();

			// Stops at the first failing object; earlier updates have already run.
			while( it.hasNext()) {
				Object o = it.next();
				updateObject( o, updateNullFields, username, database, conn);
			}
		} catch (Exception e) {
			e.printStackTrace();	
			throw e;
		} finally {
		}
		return;
	}

	/** 
	  * This method takes an ArrayList of Old Objects to be updated in the database
	  * and another ArrayList for the new Objects
	  */
	public static void updateObjects ( ArrayList old_objects, ArrayList new_objects, 
									   String username, 
									   String database) throws Exception {
		try {
			Iterator it_old = old_objects.iterator();
			Iterator it_new = new_objects.iterator();

			// Pairs by position and stops at the end of the shorter list; extra entries are
			// ignored. Each pair opens and closes its own connection.
			while( it_old.hasNext() && it_new.hasNext()) {
				Object o_old = it_old.next();
				Object o_new = it_new.next();
				updateObject( o_old, o_new, username, database);
			}
		} catch (Exception e) {
			e.printStackTrace();	
			throw e;
		} finally {
		}
		return;
	}

	/** 
	  * This method takes an ArrayList of Old Objects to be updated in the database
	  * and another ArrayList for the new Objects, using one connection
	  */
	public static void updateObjects ( ArrayList old_objects, ArrayList new_objects, 
									   boolean prevent_dirty_writes, 
									   String username, 
									   String database) throws Exception {
		Connection conn = null;

		try {
			conn = DBConnectionFactory.getAuditedConnection( username, database);
			updateObjects( old_objects, new_objects, prevent_dirty_writes, 
						   username, database, conn);
		} catch (Exception e) {
			e.printStackTrace();	
			throw e;
		} finally {
			if( conn != null) {
				try { conn.close();}
				catch (Exception e) { }
			}
		}

		return;
	}

	/** 
	  * This method takes an ArrayList of Old Objects to be updated in the database
	  * and another ArrayList for the new Objects
	  */
	public static void updateObjects ( ArrayList old_objects, ArrayList new_objects, 
									   boolean prevent_dirty_writes, 
									   String username, 
									   String database, Connection conn) throws Exception {
		try {
			Iterator it_old = old_objects.iterator();
			Iterator it_new = new_objects.iterator();

			// Pairs by position and stops at the end of the shorter list, all on the given
			// connection.
			while( it_old.hasNext() && it_new.hasNext()) {
				Object o_old = it_old.next();
				Object o_new = it_new.next();
				updateObject( o_old, o_new, prevent_dirty_writes, 
								 username, database, conn);
			}
		} catch (Exception e) {
			e.printStackTrace();	
			throw e;
		} finally {
		}
		return;
	}

	/** 
	  * This method will return the maximum value for a particular field,
	  * or -1 on error
	  */
	public static int getMaxValue ( String column, String table, 
									String whereClause,
									String database) throws Exception {
		Connection conn = null;
		int next_value = 1;

		try {
			// Opens the audited connection with an empty username.
			conn = DBConnectionFactory.getAuditedConnection( "", database);
			next_value = getMaxValue( column, table, whereClause, conn);
		} catch (Exception e) {
			e.printStackTrace();	
			throw e;
		} finally {
			if( conn != null) {
				try { conn.close();} 
				catch (Exception e) { }
			}
		}

		return next_value;
	}

	/** 
	  * This method will return the maximum value for a particular field,
	  * or -1 on error
	  */
 	public static int getMaxValue ( String column, String table, 
									String whereClause,
									Connection conn) throws Exception {

		// Add select max(column) from table.
		Statement stmt = null;
		ResultSet rs = null;

		int next_seq_no = -1;
		try {
			// whereClause is appended verbatim after the table name, so it is either "" or begins
			// with WHERE, as in "WHERE ID = 7".
			String sql = "SELECT max(" + column + ") as next_seq_no FROM " + table + " " + whereClause;
			stmt = conn.createStatement();

			rs = stmt.executeQuery( sql);
			if (rs.next()) {
				// MAX over no rows is NULL and getInt returns 0 for it, so an empty match gives 0
				// here and 1 from getNextValue. Errors are logged and return -1 instead of
				// throwing.
				next_seq_no = rs.getInt( "next_seq_no");
			} 
		} catch( Exception e) {
			e.printStackTrace();
			StringWriter sw = new StringWriter();
			e.printStackTrace( new PrintWriter(sw));
			log.error( "getMaxValue - Error: " + e.getMessage() + "\n\r" + sw.getBuffer().toString());
			next_seq_no = -1;
		} finally {
			if( rs != null) {
				try { rs.close();} 
				catch (Exception e) { }
			}
			if( stmt != null) {
				try { stmt.close();} 
				catch (Exception e) { }
			}
		}
		return next_seq_no;
	}

	/** 
	  * This method will return the next value (maximum + 1) for a particular field
	  * caution, if this is a non-unique index, this might not work as expected
	  */
	public static int getNextValue ( String column, String table, 
										 String whereClause,
										 String database) throws Exception {
		Connection conn = null;
		int next_value = 1;

		try {
			conn = DBConnectionFactory.getAuditedConnection( "", database);
			next_value = getNextValue( column, table, whereClause, conn);
		} catch (Exception e) {
			e.printStackTrace();	
			throw e;
		} finally {
			if( conn != null) {
				try { conn.close();} 
				catch (Exception e) { }
			}
		}

		return next_value;
	}

	/** 
	  * This method will return the next value (maximum + 1) for a particular field
	  * caution, if this is a non-unique index, this might not work as expected
	  */
 	public static int getNextValue ( String column, String table, 
										 String whereClause,
									     Connection conn) throws Exception { 

		// Add select max(column) from table.
		Statement stmt = null;
		ResultSet rs = null;

		int next_seq_no = -1;
		try {
			String sql = "SELECT MAX(" + column + ") as next_seq_no FROM " + table + " " + whereClause;
			stmt = conn.createStatement();

			rs = stmt.executeQuery( sql);
			if (rs.next()) {
				// Example: a maximum of 41 gives 42.
				next_seq_no = rs.getInt( "next_seq_no") + 1;
			} 
		} catch( Exception e) {
			e.printStackTrace();
			StringWriter sw = new StringWriter();
			e.printStackTrace( new PrintWriter(sw));
			log.error( "getNextValue - Error: " + e.getMessage() + "\n\r" + sw.getBuffer().toString());
			next_seq_no = -1;
		} finally {
			if( rs != null) {
				try { rs.close();} 
				catch (Exception e) { }
			}
			if( stmt != null) {
				try { stmt.close();} 
				catch (Exception e) { }
			}
		}
		return next_seq_no;
	}

	/** 
	  * This method will return the next value for a particular sequence
	  */
	public static int getNextValue ( String seq,  String database) throws Exception {
		Connection conn = null;
		int next_value = -1;

		try {
			conn = DBConnectionFactory.getAuditedConnection( "", database);
			next_value = getNextValue( seq, conn);
		} catch (Exception e) {
			e.printStackTrace();	
			throw e;
		} finally {
			if( conn != null) {
				try { conn.close();} 
				catch (Exception e) { }
			}
		}

		return next_value;
	}

	/** 
	  * This method will return the next value for a particular sequence
	  */
 	public static int getNextValue ( String seq, Connection conn) throws Exception {
		Statement stmt = null;
		ResultSet rs = null;

		int next_seq_no = -1;
		try {
			// Uses Oracle sequence syntax against DUAL; each call advances the sequence even if
			// the value is never used. Errors return -1.
			String sql = "SELECT " + seq + ".nextval as next_value FROM DUAL";
			stmt = conn.createStatement();

			rs = stmt.executeQuery( sql);
			if (rs.next()) {
				next_seq_no = rs.getInt( "next_value");
			} 
		} catch( Exception e) {
			e.printStackTrace();
			StringWriter sw = new StringWriter();
			e.printStackTrace( new PrintWriter(sw));
			log.error( "getNextValue - Error: " + e.getMessage() + "\n\r" + sw.getBuffer().toString());
			next_seq_no = -1;
		} finally {
			if( rs != null) {
				try { rs.close();} 
				catch (Exception e) { }
			}
			if( stmt != null) {
				try { stmt.close();} 
				catch (Exception e) { }
			}
		}
		return next_seq_no;
	}

	/* UTILITY METHODS */
	/**
	  * Get Class Simple Name from Full Classname
	  */
	private static String getSimpleClassname( String FullClassname) {
		// Keeps the last dot-separated token. "java.sql.Timestamp" gives "Timestamp", "int" stays
		// "int", and a nested class keeps its "$" part. An empty name gives "".
		StringTokenizer st = new StringTokenizer( FullClassname, ".");
		String simpleClassname = "";

		while( st.hasMoreTokens()) {
			simpleClassname = st.nextToken();	
		}
		return simpleClassname;
	}

	/**
	  * Check to see if the field is a primary_key field.
	  */
	private static boolean isPrimaryKeyField( String[] primary_key, String columnName) {
		if( columnName == null) return false;
		if( primary_key==null || primary_key.length < 1) {
			return false;
		} else {
			for( int i = 0; i < primary_key.length; i++) {
				if( columnName.equals( primary_key[i])) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Binds the parameter at position parameter_no according to its simple type name;
	 * null values are bound as SQL NULL of the matching type.
	 */
	private static void bindParameter( PreparedStatement pstmt, Object parameter, String columnName, String type, int parameter_no) throws Exception {
		// type is a simple class name, so any class named Date takes the Date branch and must be a
		// java.sql.Date. Primitive fields arrive boxed from Field.get, hence the paired names. A
		// char or Character is sent as a one-character string. A type with no branch throws,
		// whether or not the value is null.
		if( parameter != null) {
			if( type.equals( "String")) {
				pstmt.setString( parameter_no, (String)parameter);
			} else if( type.equals( "Date")) {
				pstmt.setDate( parameter_no, (Date)parameter);
			} else if( type.equals( "int") || type.equals( "Integer")) {
				pstmt.setInt( parameter_no, ((Integer)parameter).intValue());
			} else if( type.equals( "Timestamp")) {
				pstmt.setTimestamp( parameter_no, (Timestamp)parameter);
			} else if( type.equals( "char") || type.equals( "Character")) {
				pstmt.setString( parameter_no, ((Character)parameter).toString());
			} else if( type.equals( "double") || type.equals( "Double")) {
				pstmt.setDouble( parameter_no, ((Double)parameter).doubleValue());
			} else if( type.equals( "boolean") || type.equals( "Boolean")) {
				pstmt.setBoolean( parameter_no, ((Boolean)parameter).booleanValue());
			} else if( type.equals( "long") || type.equals( "Long")) {
				pstmt.setLong( parameter_no, ((Long)parameter).longValue());
			} else if( type.equals( "Time")) {
				pstmt.setTime( parameter_no, (Time)parameter);
			} else if( type.equals( "byte") || type.equals( "Byte")) {
				pstmt.setByte( parameter_no, ((Byte)parameter).byteValue());
			} else if( type.equals( "float") || type.equals( "Float")) {
				pstmt.setFloat( parameter_no, ((Float)parameter).floatValue());
			} else if( type.equals( "short") || type.equals( "Short")) {
				pstmt.setShort( parameter_no, ((Short)parameter).shortValue());
			} else {
				throw new Exception( "Unable to Bind parameter of type: " + type);
			}
		} else {
			if( type.equals( "String")) {
				// A typed NULL is bound so the driver knows the column's SQL type.
				pstmt.setNull( parameter_no, Types.VARCHAR);
			} else if( type.equals( "Date")) {
				pstmt.setNull( parameter_no, Types.DATE);
			} else if( type.equals( "int") || type.equals( "Integer")) {
				pstmt.setNull( parameter_no, Types.INTEGER);
			} else if( type.equals( "Timestamp")) {
				pstmt.setNull( parameter_no, Types.TIMESTAMP);
			} else if( type.equals( "char") || type.equals( "Character")) {
				pstmt.setNull( parameter_no, Types.CHAR);
			} else if( type.equals( "double") || type.equals( "Double")) {
				pstmt.setNull( parameter_no, Types.DOUBLE);
			} else if( type.equals( "boolean") || type.equals( "Boolean")) {
				// Boolean NULL uses Types.BIT, matching the setBoolean branch above.
				pstmt.setNull( parameter_no, Types.BIT);
			} else if( type.equals( "long") || type.equals( "Long")) {
				pstmt.setNull( parameter_no, Types.BIGINT);
			} else if( type.equals( "Time")) {
				pstmt.setNull( parameter_no, Types.TIME);
			} else if( type.equals( "byte") || type.equals( "Byte")) {
				pstmt.setNull( parameter_no, Types.TINYINT);
			} else if( type.equals( "float") || type.equals( "Float")) {
				pstmt.setNull( parameter_no, Types.FLOAT);
			} else if( type.equals( "short") || type.equals( "Short")) {
				pstmt.setNull( parameter_no, Types.SMALLINT);
			} else {
				throw new Exception( "Unable to Bind parameter of type: " + type);
			}
		}
	}

	/**
	 * Reads the column columnName from the current row and stores it in the
	 * field of the same name on o, according to its simple type name.
	 */
	private static void fetchParameter( ResultSet rs, Class c, Object o, String columnName, String type) 
			throws Exception {
		// NULL is detected through getString, because getInt, getDouble and similar return 0 or
		// false for NULL. On NULL, primitive, Timestamp and Time fields keep their previous value,
		// while String, Date and boxed fields are set to null. A column missing from the row makes
		// the read throw. Field types matching no branch are left untouched.
		Field f = c.getField( columnName);
		if( type.equals( "String")) {
			if( rs.getString( columnName) != null) {
				f.set( o, rs.getString( columnName));
			} else {
				f.set( o, null);
			}
		} else if( type.equals( "Date")) {
			if( rs.getString( columnName) != null) {
				f.set( o, rs.getDate( columnName));
			} else {
				f.set( o, null);
			}
		} else if( type.equals( "int")) {
			if( rs.getString( columnName) != null) {
				f.setInt( o, rs.getInt( columnName));
			} 
		} else if( type.equals( "Integer")) {
			if( rs.getString( columnName) != null) {
				f.set( o, new Integer( rs.getInt( columnName)));
			} else {
				f.set( o, null);
			}
		} else if( type.equals( "Timestamp")) {
			if( rs.getString( columnName) != null) {
				f.set( o, rs.getTimestamp( columnName));
			} 
		} else if( type.equals( "double")) {
			if( rs.getString( columnName) != null) {
				f.setDouble( o, rs.getDouble( columnName));
			} 
		} else if( type.equals( "Double")) {
			if( rs.getString( columnName) != null) {
				f.set( o, new Double( rs.getDouble( columnName)));
			} else {
				f.set( o, null);
			}
		} else if( type.equals( "boolean")) {
			if( rs.getString( columnName) != null) {
				f.setBoolean( o, rs.getBoolean( columnName));
			}
		} else if( type.equals( "Boolean")) {
			if( rs.getString( columnName) != null) {
				f.set( o, new Boolean( rs.getBoolean( columnName)));
			} else {
				f.set( o, null);
			}
		} else if( type.equals( "long")) {
			if( rs.getString( columnName) != null) {
				f.setLong( o, rs.getLong( columnName));
			} 
		} else if( type.equals( "Long")) {
			if( rs.getString( columnName) != null) {
				f.set( o, new Long( rs.getLong( columnName)));
			} else {
				f.set( o, null);
			}
		} else if( type.equals( "byte")) {
			if( rs.getString( columnName) != null) {
				f.setByte( o, rs.getByte( columnName));
			} 
		} else if( type.equals( "Byte")) {
			if( rs.getString( columnName) != null) {
				f.set( o, new Byte( rs.getByte( columnName)));
			} else {
				f.set( o, null);
			}
		} else if( type.equals( "float")) {
			if( rs.getString( columnName) != null) {
				f.setFloat( o, rs.getFloat( columnName));
			} 
		} else if( type.equals( "Float")) {
			if( rs.getString( columnName) != null) {
				f.set( o, new Float( rs.getFloat( columnName)));
			} else {
				f.set( o, null);
			}
		} else if( type.equals( "short")) {
			if( rs.getString( columnName) != null) {
				f.setShort( o, rs.getShort( columnName));
			} 
		} else if( type.equals( "Short")) {
			if( rs.getString( columnName) != null) {
				f.set( o, new Short( rs.getShort( columnName)));
			} else {
				f.set( o, null);
			}
		} else if( type.equals( "Time")) {
			if( rs.getString( columnName) != null) {
				f.set( o, rs.getTime( columnName));
			} 
		} else if( type.equals( "char")) {
			// Only the first character is kept. An empty or NULL value leaves a char field
			// unchanged, while a Character field becomes null.
			if( rs.getString( columnName) != null &&
				rs.getString( columnName).length() > 0) {
				f.setChar( o, rs.getString( columnName).charAt( 0));
			} 
		} else if( type.equals( "Character")) {
			if( rs.getString( columnName) != null &&
				rs.getString( columnName).length() > 0) {
				f.set( o, new Character( rs.getString( columnName).charAt( 0)));
			} else {
				f.set( o, null);
			}
		}
	}

	public static boolean compareResultSets( ResultSet rs1, ResultSet rs2) throws Exception {
		int column_count = 0;
		String column_type1 = "";
		String column_type2 = "";
		ResultSetMetaData rsmd1 = rs1.getMetaData();
		ResultSetMetaData rsmd2 = rs2.getMetaData();
		
		// Does the number of columns returned match?
		if( rsmd1.getColumnCount() != rsmd2.getColumnCount()) {
			return false;	
		}

		// Does the number of rows returned match?
		// Get number of rows returned.
		rs1.last();
		rs2.last();
		// Row counts come from moving to the last row, so both result sets must be scrollable.
		// Column names are never compared, only the column count, type names and values.
		if( rs1.getRow() != rs2.getRow()) {
			return false;	
		}

		// Do the data types match?
		column_count = rsmd1.getColumnCount();
		// Get first row/record
		rs1.first();
		rs2.first();

		for( int i=1; i<=column_count; i++) {
			column_type1 = rsmd1.getColumnTypeName(i);	
			column_type2 = rsmd2.getColumnTypeName(i);	
			if( !column_type1.equals( column_type2)) {
				return false;
			}
		}

		// Do the data in each cell match?
		// Move before the first row/record
		rs1.beforeFirst();
		rs2.beforeFirst();
		// Rows are compared pairwise in the order returned, so both queries need the same
		// ordering.
		while( rs1.next() && rs2.next()) {
			for( int i=1; i<=column_count; i++) {
				column_type1 = rsmd1.getColumnTypeName(i);	
				// Only NUMBER, VARCHAR2 and DATE cells are compared; other column types count as
				// equal. NUMBER uses BigDecimal equality, which also compares scale, so 1.0 and
				// 1.00 differ, and ObjectUtils.equals makes two nulls equal. DATE is read as a
				// timestamp, so the time of day counts too.
				if( column_type1.equals("NUMBER")) {
					// get Number
					if( !ObjectUtils.equals( rs1.getBigDecimal(i), rs2.getBigDecimal(i))) {
						log.debug( "The data differs for " + rsmd1.getColumnName(i) + ".");
						return false;
					}
				} else if( column_type1.equals("VARCHAR2")) {
					// get String
					if( ( rs1.getString(i) != null) && ( rs2.getString(i) != null) && 
						( !rs1.getString(i).equals( rs2.getString(i)))) {
						log.debug( "The data differs for " + rsmd1.getColumnName(i) + ".");
						return false;
					} 
					if( ( rs1.getString(i) == null) && ( rs2.getString(i) != null) ||
						( rs1.getString(i) != null) && ( rs2.getString(i) == null)) {
						return false;
					}
				} else if( column_type1.equals("DATE")) {
					// get Date
					if( ( rs1.getTimestamp(i) != null) && ( rs2.getTimestamp(i) != null) && 
						( !rs1.getTimestamp(i).equals( rs2.getTimestamp(i)))) {
						log.debug( "The data differs for " + rsmd1.getColumnName(i) + ".");
						return false;
					} 
					if( ( rs1.getTimestamp(i) == null) && ( rs2.getTimestamp(i) != null) ||
						( rs1.getTimestamp(i) != null) && ( rs2.getTimestamp(i) == null)) {
						return false;
					}
				}
			}
		}
		return true;
	}

	public static boolean compareResultSets( String sql1, String sql2, Connection conn) throws Exception {
		String errorMessage = "";
		boolean result = false;
		PreparedStatement pstmt = null;
		ResultSet rs1 = null;
		ResultSet rs2 = null;

		try {
			// Scroll-insensitive result sets are required by the row counting in
			// compareResultSets.
			pstmt = conn.prepareStatement( sql1, 
											ResultSet.TYPE_SCROLL_INSENSITIVE, 
											ResultSet.CONCUR_READ_ONLY);
			rs1 = pstmt.executeQuery();
			pstmt = conn.prepareStatement( sql2, 
											ResultSet.TYPE_SCROLL_INSENSITIVE, 
											ResultSet.CONCUR_READ_ONLY);
			rs2 = pstmt.executeQuery();

			result = compareResultSets( rs1, rs2);
		} catch( Exception e) {
			errorMessage += "Error: Could not compare Result Sets. <br>" + e.getMessage() + "<br>";
			log.error( "Error: Could not compare Result Sets." );
			e.printStackTrace();
		} finally {
			if( rs1 != null) {
				try { rs1.close(); } 
				catch (Exception e) { }
			}
			if( rs2 != null) {
				try { rs2.close(); } 
				catch (Exception e) { }
			}
			if( pstmt != null) {
				try { pstmt.close(); } 
				catch (Exception e) { }
			}
			// The given connection is closed here, so callers must not reuse it. Errors are logged
			// and give false instead of throwing.
			if( conn != null) {
				try { conn.close(); } 
				catch (Exception e) { }
			}
		}
		return result;
	}

	public static boolean compareResultSets( String sql1, String sql2, Connection conn1, Connection conn2) throws Exception {
		String errorMessage = "";
		boolean result = false;
		PreparedStatement pstmt = null;
		ResultSet rs1 = null;
		ResultSet rs2 = null;

		try {
			pstmt = conn1.prepareStatement( sql1, 
											ResultSet.TYPE_SCROLL_INSENSITIVE, 
											ResultSet.CONCUR_READ_ONLY);
			rs1 = pstmt.executeQuery();
			pstmt = conn2.prepareStatement( sql2, 
											ResultSet.TYPE_SCROLL_INSENSITIVE, 
											ResultSet.CONCUR_READ_ONLY);
			rs2 = pstmt.executeQuery();

			result = compareResultSets( rs1, rs2);
		} catch( Exception e) {
			errorMessage += "Error: Could not compare Result Sets. <br>" + e.getMessage() + "<br>";
			log.error( "Error: Could not compare Result Sets." );
			e.printStackTrace();
		} finally {
			if( rs1 != null) {
				try { rs1.close(); } 
				catch (Exception e) { }
			}
			if( rs2 != null) {
				try { rs2.close(); } 
				catch (Exception e) { }
			}
			if( pstmt != null) {
				try { pstmt.close(); } 
				catch (Exception e) { }
			}
			if( conn1 != null) {
				try { conn1.close(); } 
				catch (Exception e) { }
			}
			if( conn2 != null) {
				try { conn2.close(); } 
				catch (Exception e) { }
			}
		}
		return result;
	}

	public static boolean compareResultSets( String sql1, String sql2, 
		String str_conn1, String str_conn2, String username) throws Exception {
		String errorMessage = "";
		boolean result = false;
		Connection conn1 = null;
		Connection conn2 = null;

		try {
			conn1 = DBConnectionFactory.getAuditedConnection( username, str_conn1);
			conn2 = DBConnectionFactory.getAuditedConnection( username, str_conn2);
			result = compareResultSets( sql1, sql2, conn1, conn2);

		} catch( Exception e) {
			errorMessage += "Error: Could not compare Result Sets. <br>" + e.getMessage() + "<br>";
			log.error( "Error: Could not compare Result Sets." );
			e.printStackTrace();
		} finally {
			if( conn1 != null) {
				try { conn1.close(); } 
				catch (Exception e) { }
			}
			if( conn2 != null) {
				try { conn2.close(); } 
				catch (Exception e) { }
			}
		}
		return result;
	}


	public static int getCount( String table_name, String where_clause, String username, String database) throws Exception {
		Connection conn = null;
		int count = 0;

		try {
			conn = DBConnectionFactory.getAuditedConnection( username, database);
			count = getCount( table_name, where_clause, conn);
		} catch( Exception e) {
			e.printStackTrace();
			StringWriter sw = new StringWriter();
			e.printStackTrace( new PrintWriter(sw));
			log.error( "getCount - Error: " + e.getMessage() + "\n\r" + sw.getBuffer().toString());
			// The inner method already turns query errors into -1; this catch covers failures
			// while opening the connection.
			count = -1;
		} finally {
			if( conn != null) {
				try { conn.close(); } 
				catch (Exception e) { }
			}
		}
		return count;
	}

	public static int getCount( String table_name, String where_clause, Connection conn) throws Exception {
		Statement stmt = null;
		ResultSet rs = null;
		int count = 0;
	
		try {
			// where_clause is required, since it is appended after " WHERE ". Errors are logged
			// and return -1.
			String sql = "SELECT COUNT(*) AS count FROM " + table_name + " WHERE " + where_clause;
			stmt = conn.createStatement();

			rs = stmt.executeQuery( sql);
			if (rs.next()) {
				count = rs.getInt( "count");
			} 
		} catch( Exception e) {
			e.printStackTrace();
			StringWriter sw = new StringWriter();
			e.printStackTrace( new PrintWriter(sw));
			log.error( "getCount - Error: " + e.getMessage() + "\n\r" + sw.getBuffer().toString());
			count = -1;
		} finally {
			if( rs != null) {
				try { rs.close();} 
				catch (Exception e) { }
			}
			if( stmt != null) {
				try { stmt.close();} 
				catch (Exception e) { }
			}
		}
		return count;
	}
}
