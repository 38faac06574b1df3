/*
 * Compares the rows of database tables and reports the differences as result objects.
 * compareTables compares one table between a source schema and a copy reached through an Oracle
 * database link. It reads column lists from ALL_TAB_COLUMNS and primary keys from JDBC metadata on
 * both connections, then runs generated SQL that counts identical rows and lists keys found on one
 * side only or with differing non-key values. compareSurvey calls compareTables over a fixed chain
 * of survey tables, each filtered by the survey id and version. The compareTableSQLResults
 * overloads compare two row sets of one table in one database, each chosen by its own where
 * clause, and funnel into the last overload, which does the work.
 */
package trx.util.db;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class TableComparisonUtil {

	private static Logger log = Logger.getLogger ("trx.util.database.TableComparisonUtil");
	private static final SimpleDateFormat timestamp_format = new SimpleDateFormat("MM'/'dd'/'yyyy hh':'mm':'ss");
	private static final String timestamp_string = "MM/dd/yyyy HH24:mi:ss";
	private static final SimpleDateFormat date_format = new SimpleDateFormat("MM'/'dd'/'yyyy");
	private static final String date_string = "MM/dd/yyyy";

	public TableComparisonUtil() {
		
	}
	
	/**
	 * Returns one TableComparisonResults per table, in this fixed order: SURVEYS, SURVEYS_HISTORY,
	 * SURVEY_CONTENT, QUESTION_REPOSITORY, QUESTION_PARAMETERS, SURVEY_PARAMETER_LISTS_XREF,
	 * PARAMETER_LISTS, PARAMETER_LIST_MEMBERS, PARAMETER_LIST_MEMBERS_XREF, PARAMETERS,
	 * PRODUCT_MATRIX. survey_id and survey_version_no are pasted into the SQL unquoted, so they
	 * must be numeric text such as "12". An exception from any table stops the method, and the
	 * results gathered so far are not returned.
	 */
	public static ArrayList compareSurvey(String survey_id, String survey_version_no, String source_db, String destination_db, Connection source_conn, 
			Connection destination_conn) throws Exception {
		
		ArrayList results = new ArrayList();
		TableComparisonResults tcr = null;
		// A fresh list is made for every table because compareTables lowercases the list it is
		// given in place.
		ArrayList excluded_columns = new ArrayList();
		String where_clause = "";
		
		// Compare SURVEYS Table
		
		excluded_columns.add("xml_text");
		// The condition is a bare predicate with no leading WHERE or AND, because compareTables
		// prefixes it with "AND ". The xml_text column is left out of every query, so changes in
		// it are never reported.
		where_clause = "surveys.survey_id = " + survey_id + " ";
		
		tcr = compareTables("SURVEYS", excluded_columns, where_clause, source_db, destination_db, source_conn, destination_conn);
		results.add(tcr);
		
		// Compare SURVEYS_HISTORY Table
		
		excluded_columns = new ArrayList();
		excluded_columns.add("added_datetime");
		where_clause = "SURVEYS_HISTORY.survey_id = " + survey_id + " ";
		
		tcr = compareTables("SURVEYS_HISTORY", excluded_columns, where_clause, source_db, destination_db, source_conn, destination_conn);
		results.add(tcr);
		
		// Compare SURVEY_CONTENT Table
		
		excluded_columns = new ArrayList();
		excluded_columns.add("added_datetime");
		where_clause = "SURVEY_CONTENT.survey_id = " + survey_id + " AND SURVEY_CONTENT.survey_version_no = " + survey_version_no + " ";
		
		tcr = compareTables("SURVEY_CONTENT", excluded_columns, where_clause, source_db, destination_db, source_conn, destination_conn);
		results.add(tcr);
		
		// Compare QUESTION_REPOSITORY
		
		excluded_columns = new ArrayList();
		excluded_columns.add("added_datetime");
		// Question ids come from this survey version's SURVEY_CONTENT rows. The subquery names no
		// database link, so it is evaluated in the schema of the connection that runs the query.
		where_clause = "QUESTION_REPOSITORY.question_id IN (SELECT SURVEY_CONTENT.question_id "
				   + "\t  \t\t\t  \t  FROM SURVEY_CONTENT "
				   + "\t\t\t\t\t  WHERE SURVEY_CONTENT.survey_id = " + survey_id + "  " 
				   + "\t\t\t\t\t  AND SURVEY_CONTENT.survey_version_no = " + survey_version_no + ")  ";
		
		tcr = compareTables("QUESTION_REPOSITORY", excluded_columns, where_clause, source_db, destination_db, source_conn, destination_conn);
		results.add(tcr);
		
		// Compare QUESTION_PARAMETERS
		
		excluded_columns = new ArrayList();
		// The exclusion list stays empty, so every column of QUESTION_PARAMETERS is compared.
		where_clause = "QUESTION_PARAMETERS.question_id IN (SELECT SURVEY_CONTENT.question_id "
				   + "\t  \t\t\t  \t  FROM SURVEY_CONTENT "
				   + "\t\t\t\t\t  WHERE SURVEY_CONTENT.survey_id = " + survey_id + "  " 
				   + "\t\t\t\t\t  AND SURVEY_CONTENT.survey_version_no = " + survey_version_no + ")  ";
		
		tcr = compareTables("QUESTION_PARAMETERS", excluded_columns, where_clause, source_db, destination_db, source_conn, destination_conn);
		results.add(tcr);
		
		// Compare SURVEY_PARAMETER_LISTS_XREF
		
		excluded_columns = new ArrayList();
		excluded_columns.add("added_datetime");
		where_clause = "SURVEY_PARAMETER_LISTS_XREF.survey_id = " + survey_id + " AND SURVEY_PARAMETER_LISTS_XREF.survey_version_no = " + survey_version_no + " ";
		
		tcr = compareTables("SURVEY_PARAMETER_LISTS_XREF", excluded_columns, where_clause, source_db, destination_db, source_conn, destination_conn);
		results.add(tcr);
		
		// Compare PARAMETER_LISTS
		
		excluded_columns = new ArrayList();
		excluded_columns.add("added_datetime");
		// The list ids are the union of four sets for this survey version: the XREF list_id values
		// and product_matrix's list_id, add_list_id and subtract_list_id. The version number is
		// appended with no trailing space, so the leading tabs of the next fragment are what
		// separate it from AND or UNION.
		where_clause = "PARAMETER_LISTS.list_id in (SELECT list_id "
				+ "\t\t\t\t\t\t    FROM SURVEY_PARAMETER_LISTS_XREF "
				+ "\t\t\t\t\t\t\tWHERE survey_id = " + survey_id + " "
				+ "\t\t\t\t\t\t\tAND survey_version_no = " + survey_version_no
				+ "\t\t\t\t\t\t\tUNION "
				+ "\t\t\t\t\t\t\tSELECT list_id "
				+ "\t\t\t\t\t\t\tFROM product_matrix "
				+ "\t\t\t\t\t\t\tWHERE survey_id = " + survey_id
				+ "\t\t\t\t\t\t\tAND survey_version_no = " + survey_version_no
				+ "\t\t\t\t\t\t\tUNION "
				+ "\t\t\t\t\t\t\tSELECT add_list_id "
				+ "\t\t\t\t\t\t\tFROM product_matrix "
				+ "\t\t\t\t\t\t\tWHERE survey_id = " + survey_id
				+ "\t\t\t\t\t\t\tAND survey_version_no = " + survey_version_no
				+ "\t\t\t\t\t\t\tUNION "
				+ "\t\t\t\t\t\t\tSELECT subtract_list_id "
				+ "\t\t\t\t\t\t\tFROM product_matrix "
				+ "\t\t\t\t\t\t\tWHERE survey_id = " + survey_id
				+ "\t\t\t\t\t\t\tAND survey_version_no = " + survey_version_no
				+ ") ";
		
		tcr = compareTables("PARAMETER_LISTS", excluded_columns, where_clause, source_db, destination_db, source_conn, destination_conn);
		results.add(tcr);
		
		// Compare PARAMETER_LIST_MEMBERS
		
		excluded_columns = new ArrayList();
		excluded_columns.add("added_datetime");
		// Uses the same four-way list-id union as PARAMETER_LISTS, so both tables are filtered
		// over the same lists.
		where_clause = "PARAMETER_LIST_MEMBERS.list_id in (SELECT list_id "
				+ "\t\t\t\t\t\t    FROM SURVEY_PARAMETER_LISTS_XREF "
				+ "\t\t\t\t\t\t\tWHERE survey_id = " + survey_id + " "
				+ "\t\t\t\t\t\t\tAND survey_version_no = " + survey_version_no
				+ "\t\t\t\t\t\t\tUNION "
				+ "\t\t\t\t\t\t\tSELECT list_id "
				+ "\t\t\t\t\t\t\tFROM product_matrix "
				+ "\t\t\t\t\t\t\tWHERE survey_id = " + survey_id
				+ "\t\t\t\t\t\t\tAND survey_version_no = " + survey_version_no
				+ "\t\t\t\t\t\t\tUNION "
				+ "\t\t\t\t\t\t\tSELECT add_list_id "
				+ "\t\t\t\t\t\t\tFROM product_matrix "
				+ "\t\t\t\t\t\t\tWHERE survey_id = " + survey_id
				+ "\t\t\t\t\t\t\tAND survey_version_no = " + survey_version_no
				+ "\t\t\t\t\t\t\tUNION "
				+ "\t\t\t\t\t\t\tSELECT subtract_list_id "
				+ "\t\t\t\t\t\t\tFROM product_matrix "
				+ "\t\t\t\t\t\t\tWHERE survey_id = " + survey_id
				+ "\t\t\t\t\t\t\tAND survey_version_no = " + survey_version_no
				+ ")";
		
		tcr = compareTables("PARAMETER_LIST_MEMBERS", excluded_columns, where_clause, source_db, destination_db, source_conn, destination_conn);
		results.add(tcr);
		
		// Compare PARAMETER_LIST_MEMBERS_XREF
		
		excluded_columns = new ArrayList();
		excluded_columns.add("added_datetime");
		// Uses the same list-id union again, so the member cross-references cover exactly the
		// lists compared above.
		where_clause = "PARAMETER_LIST_MEMBERS_XREF.list_id in (SELECT list_id "
				+ "\t\t\t\t\t\t    FROM SURVEY_PARAMETER_LISTS_XREF "
				+ "\t\t\t\t\t\t\tWHERE survey_id = " + survey_id + " "
				+ "\t\t\t\t\t\t\tAND survey_version_no = " + survey_version_no
				+ "\t\t\t\t\t\t\tUNION "
				+ "\t\t\t\t\t\t\tSELECT list_id "
				+ "\t\t\t\t\t\t\tFROM product_matrix "
				+ "\t\t\t\t\t\t\tWHERE survey_id = " + survey_id
				+ "\t\t\t\t\t\t\tAND survey_version_no = " + survey_version_no
				+ "\t\t\t\t\t\t\tUNION "
				+ "\t\t\t\t\t\t\tSELECT add_list_id "
				+ "\t\t\t\t\t\t\tFROM product_matrix "
				+ "\t\t\t\t\t\t\tWHERE survey_id = " + survey_id
				+ "\t\t\t\t\t\t\tAND survey_version_no = " + survey_version_no
				+ "\t\t\t\t\t\t\tUNION "
				+ "\t\t\t\t\t\t\tSELECT subtract_list_id "
				+ "\t\t\t\t\t\t\tFROM product_matrix "
				+ "\t\t\t\t\t\t\tWHERE survey_id = " + survey_id
				+ "\t\t\t\t\t\t\tAND survey_version_no = " + survey_version_no
				+ ") ";
		
		tcr = compareTables("PARAMETER_LIST_MEMBERS_XREF", excluded_columns, where_clause, source_db, destination_db, source_conn, destination_conn);
		results.add(tcr);
		
		// Compare PARAMETERS
		
		excluded_columns = new ArrayList();
		excluded_columns.add("added_datetime");
		// Parameters are reached through the member cross-references of those lists. The two
		// closing parentheses end the inner list-id subquery and then the outer parameter_id
		// subquery.
		where_clause = "parameters.parameter_id IN (SELECT PARAMETER_LIST_MEMBERS_XREF.parameter_id "
				+ "\t   \t   FROM PARAMETER_LIST_MEMBERS_XREF "
				+ "\t\t   WHERE PARAMETER_LIST_MEMBERS_XREF.list_id in (SELECT list_id "
				+ "\t\t\t\t\t\t    FROM SURVEY_PARAMETER_LISTS_XREF "
				+ "\t\t\t\t\t\t\tWHERE survey_id = " + survey_id + " "
				+ "\t\t\t\t\t\t\tAND survey_version_no = " + survey_version_no
				+ "\t\t\t\t\t\t\tUNION "
				+ "\t\t\t\t\t\t\tSELECT list_id "
				+ "\t\t\t\t\t\t\tFROM product_matrix "
				+ "\t\t\t\t\t\t\tWHERE survey_id = " + survey_id
				+ "\t\t\t\t\t\t\tAND survey_version_no = " + survey_version_no
				+ "\t\t\t\t\t\t\tUNION "
				+ "\t\t\t\t\t\t\tSELECT add_list_id "
				+ "\t\t\t\t\t\t\tFROM product_matrix "
				+ "\t\t\t\t\t\t\tWHERE survey_id = " + survey_id
				+ "\t\t\t\t\t\t\tAND survey_version_no = " + survey_version_no
				+ "\t\t\t\t\t\t\tUNION "
				+ "\t\t\t\t\t\t\tSELECT subtract_list_id "
				+ "\t\t\t\t\t\t\tFROM product_matrix "
				+ "\t\t\t\t\t\t\tWHERE survey_id = " + survey_id
				+ "\t\t\t\t\t\t\tAND survey_version_no = " + survey_version_no
				+ ")) ";
		
		tcr = compareTables("PARAMETERS", excluded_columns, where_clause, source_db, destination_db, source_conn, destination_conn);
		results.add(tcr);
		
		// Compare PRODUCT_MATRIX Table
	
		excluded_columns = new ArrayList();
		excluded_columns.add("added_datetime");
		where_clause = "PRODUCT_MATRIX.survey_id = " + survey_id + " AND PRODUCT_MATRIX.survey_version_no = " + survey_version_no + " ";
		
		tcr = compareTables("PRODUCT_MATRIX", excluded_columns, where_clause, source_db, destination_db, source_conn, destination_conn);
		results.add(tcr);
		
		
		return results;
	}
	
	/**
	 * Returns identical-row counts and RowDiff entries for one table. table_name is matched
	 * literally against ALL_TAB_COLUMNS, so Oracle's stored case must be used, and compareSurvey
	 * passes uppercase names. Every query runs on source_stmt, and the destination is reached as
	 * table@destination_db. destination_conn is used only for its metadata and column list.
	 * excluded_columns is lowercased in place, and both statements are closed even when an
	 * exception is thrown.
	 */
	public static TableComparisonResults compareTables(String table_name, ArrayList excluded_columns, String where_clause, String source_db, String destination_db, 
			Connection source_conn, Connection destination_conn) throws Exception {
		
		DatabaseMetaData source_dmd = source_conn.getMetaData();
		DatabaseMetaData destination_dmd = destination_conn.getMetaData();
		Statement source_stmt = source_conn.createStatement();
		Statement destination_stmt = destination_conn.createStatement();
		try {
		// Reads every column of the table owned by the connecting user. The same text is later run
		// on the destination connection at 277, so both column lists come from each side's own
		// schema.
		String sql = "SELECT * FROM ALL_TAB_COLUMNS "
					+ "WHERE table_name = '" + table_name + "' AND owner = USER ";
		String source_table_name = "";
		String destination_table_name = "";
		ResultSet rs = source_stmt.executeQuery(sql);
		TableComparisonResults tcr = new TableComparisonResults();
		String fields_columns = "";
		String not_fields_columns = "";
		String pk_fields_columns = "";
		String fields_columns_list = "";
		String pk_fields_columns_list = "";
		String pk_source_fields_columns_list = "";
		String source_value = null;
		String destination_value = null;
		RowDiff rd;
		
		tcr.setTableName(table_name);
		
		// Lowercases the caller's list in place so that contains() matches the lowercased column
		// names read below.
		for(int i = 0; i < excluded_columns.size(); i++) {
			excluded_columns.set(i, ((String)excluded_columns.get(i)).toLowerCase());
		}
		
		// tcr.fields keeps the source's non-excluded columns in the order the query returns them.
		// That order drives every generated column list.
		while(rs.next()) {			
			if(!excluded_columns.contains(rs.getString("column_name").toLowerCase()))
				tcr.fields.add(rs.getString("column_name").toLowerCase());
		}
		
		// getPrimaryKeys is called with null catalog and schema, so JDBC does not narrow the
		// search by schema. The contains check below keeps each key column name only once.
		rs = source_dmd.getPrimaryKeys(null, null, table_name);
		
		while(rs.next()) {
			// Rows are matched by key in every later query, so a key column cannot be dropped from
			// the comparison.
			if(excluded_columns.contains(rs.getString("COLUMN_NAME").toLowerCase()))
				throw new Exception("You can not exclude a primary key when comparing tables.");
				
			if(!tcr.pk_fields.contains(rs.getString("COLUMN_NAME").toLowerCase()))
				tcr.pk_fields.add(rs.getString("COLUMN_NAME").toLowerCase());
		}
		
		rs.close();
		rs = destination_dmd.getPrimaryKeys(null, null, table_name);
		
		// Each destination key column must already be a source key column. Only this direction is
		// checked, so a destination key that is a subset of the source key passes.
		while(rs.next()) {
			if(!tcr.pk_fields.contains(rs.getString("COLUMN_NAME").toLowerCase()))
				throw new Exception("Primary keys for " + table_name + " on " + source_db + " and " + destination_db + " do not match. (" + rs.getString("COLUMN_NAME").toLowerCase() + ")");
		}
		
		rs.close();
		rs = destination_stmt.executeQuery(sql);
		
		while(rs.next()) {
			
			// Same one-way check for ordinary columns: any non-excluded destination column missing
			// from the source list aborts the comparison.
			if(!excluded_columns.contains(rs.getString("column_name").toLowerCase()) && !tcr.fields.contains(rs.getString("column_name").toLowerCase()))
				throw new Exception("Columns on Table " + table_name + " on " + source_db + " and " + destination_db + " do not match. (" + rs.getString("column_name").toLowerCase() + ")");
		}
		
		source_table_name = table_name;
		// The "@" form is Oracle's database-link syntax, so queries on the source connection reach
		// the destination table through a link named destination_db. The trailing space keeps the
		// name apart from the alias d that follows.
		destination_table_name = table_name + "@" + destination_db + " ";
		
		for(int i = 0; i < tcr.fields.size(); i++) {
			if(!fields_columns.equals(""))
				fields_columns += " AND ";

			// Builds the whole-row match: each compared column is equal or null on both sides. For
			// columns id and name it yields " (T.id = d.id OR (T.id IS NULL AND d.id IS NULL))
			// AND  (T.name = d.name OR ...) ", where T is the source table.
			fields_columns += " (" + source_table_name + "." + (String)tcr.fields.get(i) 
							+ " = d." + (String)tcr.fields.get(i)
							+ " OR (" + source_table_name + "." + (String)tcr.fields.get(i) + " IS NULL AND d." + (String)tcr.fields.get(i) + " IS NULL)) ";
		}
		
		// Builds the "some non-key column differs" test, counting null against non-null as a
		// difference. It stays empty when every compared column is a key column, and the
		// difference query at 419 is then skipped.
		for(int i = 0; i < tcr.fields.size(); i++) {
			if(!tcr.pk_fields.contains((String)tcr.fields.get(i))) {
				if(!not_fields_columns.equals(""))
					not_fields_columns += " OR ";

				not_fields_columns += " (" + source_table_name + "." + (String)tcr.fields.get(i) 
								+ " <> d." + (String)tcr.fields.get(i)
								+ " OR (" + source_table_name + "." + (String)tcr.fields.get(i) + " IS NULL AND d." + (String)tcr.fields.get(i) + " IS NOT NULL)"
								+ " OR (" + source_table_name + "." + (String)tcr.fields.get(i) + " IS NOT NULL AND d." + (String)tcr.fields.get(i) + " IS NULL)) ";
			}
		}
		
		// Key join condition between the source table and alias d, joined with AND, used for the
		// existence checks and the difference join.
		for(int i = 0; i < tcr.pk_fields.size(); i++) {
			if(!pk_fields_columns.equals(""))
				pk_fields_columns += " AND ";
				
			pk_fields_columns += source_table_name + "." + (String)tcr.pk_fields.get(i) + " = d." + (String)tcr.pk_fields.get(i) + "  ";
		}
		
		// Every column is selected twice, as s_col from the source and d_col from the destination,
		// so the loop at 442 can read both values by name.
		for(int i = 0; i < tcr.fields.size(); i++) {
			if(!fields_columns_list.equals(""))
				fields_columns_list += ", ";

			fields_columns_list += source_table_name + "." + (String)tcr.fields.get(i) + " as s_" + (String)tcr.fields.get(i) + ", d." + (String)tcr.fields.get(i) + " as d_" + (String)tcr.fields.get(i) + " ";
		}
		
		// Unqualified key list for the SELECT and ORDER BY of the single-table queries.
		for(int i = 0; i < tcr.pk_fields.size(); i++) {
			if(!pk_fields_columns_list.equals(""))
				pk_fields_columns_list += ", ";
						
			pk_fields_columns_list += (String)tcr.pk_fields.get(i) ;
		}
		
		// Source-qualified key list for the ORDER BY of the joined query at 419, where bare names
		// would be ambiguous between the two tables.
		for(int i = 0; i < tcr.pk_fields.size(); i++) {
			if(!pk_source_fields_columns_list.equals(""))
				pk_source_fields_columns_list += ", ";
						
			pk_source_fields_columns_list += source_table_name + "." + (String)tcr.pk_fields.get(i);
		}
		
		// Counts source rows that have a destination row equal in every compared column. The alias
		// is spelled indential_rows and is read back by that exact name at 355, so the two must
		// change together.
		sql = "SELECT count(*) as indential_rows FROM " + source_table_name + " "
			  + "WHERE EXISTS(SELECT * "
			  + "\t\t\t\t" + "FROM " + destination_table_name + " d "
			  + "\t\t\t\t" + "WHERE " + fields_columns + ") ";
		
		log.debug(source_table_name);
		log.debug(destination_table_name);
		log.debug(fields_columns);
		log.debug(where_clause);
		
		// The filter is appended after the closing parenthesis of EXISTS, so it restricts the
		// outer source rows and not the destination subquery.
		if(where_clause != null && !where_clause.equals(""))
			sql += "AND " + where_clause;
		
		log.debug(sql);
		
		rs = source_stmt.executeQuery(sql);
		
		if(rs.next()) {
			tcr.setIndenticalRowCount(rs.getInt("indential_rows"));
		}
		
		// Figure out what needs to be added to the destination table.
		sql = "SELECT " + pk_fields_columns_list + " "
			  + "FROM " + source_table_name + " "
			  + "WHERE NOT EXISTS(SELECT * "
			  + "\t\t\t\t" + "FROM " + destination_table_name + " d "
			  + "\t\t\t\t" + "WHERE " + pk_fields_columns + ") ";
		
		if(where_clause != null && !where_clause.equals("")) {
			sql += "AND " + where_clause;
		}
		
		sql += " ORDER BY " + pk_fields_columns_list;
		
		log.debug(sql);
		
		rs = source_stmt.executeQuery(sql);
		
		while(rs.next()) {
			rd = new RowDiff();
			rd.setOnlyInSource(true);
			
			for(int i = 0; i < tcr.pk_fields.size(); i++) {
				rd.addPrimaryKeyValue((String)tcr.pk_fields.get(i), rs.getString((String)tcr.pk_fields.get(i)));
			}
			
			tcr.addDifference(rd);
		}
		
		// Figure out what needs to be deleted in the destination table.
		
		sql = "SELECT " + pk_fields_columns_list + " "
			  + "FROM " + destination_table_name + " "
			  + "WHERE NOT EXISTS(SELECT * "
			  + "\t\t\t\t" + "FROM " + source_table_name + " d "
			  + "\t\t\t\t" + "WHERE " + pk_fields_columns + ") ";
		
		if(where_clause != null && !where_clause.equals("")) {
			sql += "AND " + where_clause;
		}
		
		sql += " ORDER BY " + pk_fields_columns_list;
		
		log.debug(sql);
		
		rs = source_stmt.executeQuery(sql);
		
		while(rs.next()) {
			rd = new RowDiff();
			rd.setOnlyInDestination(true);
			
			for(int i = 0; i < tcr.pk_fields.size(); i++) {
				rd.addPrimaryKeyValue((String)tcr.pk_fields.get(i), rs.getString((String)tcr.pk_fields.get(i)));
			}
			
			tcr.addDifference(rd);
		}


		// Find out what is different (only when some compared column is not in the key).
		
		if(!not_fields_columns.equals("")) {
		// Joins source and destination on the key and keeps pairs where at least one non-key
		// compared column differs.
		sql = "SELECT " + fields_columns_list + " "
			  + "FROM " + source_table_name + ","
			  + destination_table_name + " d "
			  + "WHERE " 
			  + pk_fields_columns 
			  + "AND (" + not_fields_columns + ")";
		
		if(where_clause != null && !where_clause.equals("")) {
			sql += "AND " + where_clause;
		}
		
		sql += " ORDER BY " + pk_source_fields_columns_list;
		
		log.debug(sql);
		
		rs = source_stmt.executeQuery(sql);
		
		// Each returned pair becomes one RowDiff whose key values are read from the source-side s_
		// columns.
		while(rs.next()) {
			rd = new RowDiff();
			
			for(int i = 0; i < tcr.pk_fields.size(); i++)
				rd.addPrimaryKeyValue((String)tcr.pk_fields.get(i), rs.getString("s_" + (String)tcr.pk_fields.get(i)));
			
			for(int i = 0; i < tcr.fields.size(); i++){
				source_value = rs.getString("s_" + (String)tcr.fields.get(i));
				destination_value = rs.getString("d_" + (String)tcr.fields.get(i));
				
				// ObjectUtils.equals treats two nulls as equal, and key columns are skipped. For
				// example, s_name "A" with d_name null is recorded, while both null is not.
				if(!ObjectUtils.equals(source_value, destination_value) && !tcr.pk_fields.contains((String)tcr.fields.get(i)))
					rd.addDifferenceFieldValue((String)tcr.fields.get(i), source_value, destination_value);
			}
			
			tcr.addDifference(rd);
		}
		}
		return tcr;
		} finally {
			// Closing a JDBC Statement also closes its current ResultSet, which covers the result
			// sets reassigned above without being closed.
			source_stmt.close();
			destination_stmt.close();
		}
	}
	
	/**
	 * Opens an audited connection from DBConnectionFactory for the given user and database,
	 * delegates to the Connection overload, and always closes the connection, ignoring close
	 * errors. Exceptions are logged and rethrown unchanged.
	 */
	public static SameDbTableComparisonResults compareTableSQLResults(String table_name, ArrayList excluded_columns, HashMap hash_where_1, HashMap hash_where_2,
			boolean multiple_override, String username, String database) throws Exception {

		String error_message = "";
		SameDbTableComparisonResults scr = new SameDbTableComparisonResults();
		
		Connection conn = null;

		try {
			conn = DBConnectionFactory.getAuditedConnection(username, database);
			scr = compareTableSQLResults(table_name, excluded_columns, hash_where_1, hash_where_2, multiple_override, conn);
		} catch (Exception e) {
			error_message += "Error: compareTables <br>User: " + username + "<br>" + e.getMessage() + "<br>";
			log.error("Error: compareTables.");
			e.printStackTrace();
			throw e;
		} finally {
			if (conn != null) {
				try{ conn.close(); } catch (Exception e) {}
			}
		}
		
		return scr;
	}
	
	/**
	 * Turns two column-to-value maps into where clauses and also works out whether both maps pin
	 * every primary-key column. Values are inserted verbatim, so text values must already carry
	 * their SQL quotes. Map keys must be lowercase to match the lowercased key names.
	 */
	public static SameDbTableComparisonResults compareTableSQLResults(String table_name, ArrayList excluded_columns, HashMap hash_where_1, HashMap hash_where_2,
			boolean multiple_override, Connection conn) throws Exception {

		String error_message = "";
		SameDbTableComparisonResults scr = new SameDbTableComparisonResults();
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			// Generate the table comparison information
			DatabaseMetaData dmd = conn.getMetaData();
		    		
			ArrayList pk_fields = new ArrayList();
			boolean contains_all_keys = true;
			String where_clause_1 = "";
			String where_clause_2 = "";

			rs = dmd.getPrimaryKeys(null, null, table_name);
			while(rs.next()) {
				pk_fields.add(rs.getString("COLUMN_NAME").toLowerCase());
			}

			// contains_all_keys turns false as soon as either map lacks a key column. With key
			// columns {id, ver}, maps {id, ver, x} and {id} give false. A table with no key
			// columns leaves it true.
			for (int i = 0; i < pk_fields.size(); i++) {
				if (!hash_where_1.containsKey(pk_fields.get(i)) || !hash_where_2.containsKey(pk_fields.get(i))) {
					contains_all_keys = false;
					break;
				}
			}

			int count = 0;
			String tmp_key, tmp_value;
			// A HashMap's keySet and values iterators walk the entries in the same order, so each
			// key is paired with its own value. A map of survey_id=5 and survey_version_no=2 gives
			// "survey_id = 5 AND survey_version_no = 2 ", in the map's iteration order.
			Iterator key_it = hash_where_1.keySet().iterator();
			Iterator value_it = hash_where_1.values().iterator();

			while (key_it.hasNext()) {
				if (count != 0)
					where_clause_1 += "AND ";

				tmp_key = (String)key_it.next();
				tmp_value = (String)value_it.next();
				where_clause_1 += tmp_key+" = "+tmp_value+" ";

				count++;
			}

			count=0;
			key_it = hash_where_2.keySet().iterator();
			value_it = hash_where_2.values().iterator();
			while (key_it.hasNext()) {
				if (count != 0)
					where_clause_2 += "AND ";

				tmp_key = (String)key_it.next();
				tmp_value = (String)value_it.next();
				where_clause_2 += tmp_key+" = "+tmp_value+" ";

				count++;
			}

			// The key check becomes the all_primary_keys flag, which selects pairwise comparison
			// in the final overload.
			scr = compareTableSQLResults(table_name, excluded_columns, where_clause_1, where_clause_2, contains_all_keys, multiple_override, conn);
		} catch (Exception e) {
			error_message += "Error: compareTables <br>" + e.getMessage() + "<br>";
			log.error("Error: compareTables.");
			e.printStackTrace();
			throw e;
		} finally {
			if (pstmt != null)
				try{ pstmt.close(); } catch (Exception e) {}

			if (rs != null)
				try{ rs.close(); } catch (Exception e) {}
		}

		return scr;
	}

	/**
	 * Same connection handling as the HashMap variant at 460, but for where clauses that are
	 * already built.
	 */
	public static SameDbTableComparisonResults compareTableSQLResults(String table_name, ArrayList excluded_columns, String where_clause_1, String where_clause_2,
			boolean all_primary_keys, boolean multiple_override, String username, String database) throws Exception {

		String error_message = "";
		SameDbTableComparisonResults scr = new SameDbTableComparisonResults();
		Connection conn = null;

		try {
			conn = DBConnectionFactory.getAuditedConnection(username, database);
			scr = compareTableSQLResults(table_name, excluded_columns, where_clause_1, where_clause_2, all_primary_keys, multiple_override, conn);
		} catch (Exception e) {
			error_message += "Error: compareTables <br>User: " + username + "<br>" + e.getMessage() + "<br>";
			log.error("Error: compareTables.");
			e.printStackTrace();
			throw e;
		} finally {
			if (conn != null) {
				try{ conn.close(); } catch (Exception e) {}
			}
		}

		return scr;
	}

	/**
	 * Compares the rows chosen by where_clause_1 (set 1) with those chosen by where_clause_2 (set
	 * 2) in one table. It always fills the identical count and both row counts. Without
	 * all_primary_keys or multiple_override it lists rows with no identical counterpart in the
	 * other set; otherwise it pairs the rows of the two sets in key order and records per-field
	 * differences.
	 */
	public static SameDbTableComparisonResults compareTableSQLResults(String table_name, ArrayList excluded_columns, String where_clause_1, String where_clause_2,
																	  boolean all_primary_keys, boolean multiple_override, Connection conn) throws Exception {

		String error_message = "";
		SameDbTableComparisonResults scr = new SameDbTableComparisonResults();
		PreparedStatement pstmt = null;
		PreparedStatement pstmt2 = null;
		ResultSet rs = null;
		ResultSet rs1 = null;
		ResultSet rs2 = null;

		try {
			// Generate the table comparison information
			scr.setTableName(table_name);
			DatabaseMetaData dmd = conn.getMetaData();
			String sql;

			// Key names are lowercased and deduplicated so that later contains checks against
			// compare_fields match.
			rs = dmd.getPrimaryKeys(null, null, table_name);
			while(rs.next()) {
				if (!scr.pk_fields.contains(rs.getString("COLUMN_NAME").toLowerCase()))
					scr.pk_fields.add(rs.getString("COLUMN_NAME").toLowerCase());
			}

			// create the list of fields allowed for comparison
			sql = "SELECT * FROM ALL_TAB_COLUMNS "
					+ "WHERE table_name = '" + table_name.toUpperCase() + "' AND owner = USER ";

			// The table name is uppercased for the ALL_TAB_COLUMNS lookup, so callers may pass any
			// case.
			pstmt = conn.prepareStatement(sql);
			rs.close();
			rs = pstmt.executeQuery();

			// Lowercases the caller's exclusion list in place before the contains checks below.
			for(int i = 0; i < excluded_columns.size(); i++) {
				excluded_columns.set(i, ((String)excluded_columns.get(i)).toLowerCase());
			}

			// compare_fields and compare_field_types are parallel lists, so index i of each
			// describes the same column. getNVLValue relies on this pairing.
			while(rs.next()) {
				if(!excluded_columns.contains(rs.getString("column_name").toLowerCase())) {
					scr.compare_fields.add(rs.getString("column_name").toLowerCase());
					scr.compare_field_types.add(rs.getString("data_type").toLowerCase());
				}
			}

			// build the pk and field lists
			String select_field_str = "";
			for (int i = 0; i < scr.compare_fields.size(); i++) {
				if (i != 0)
					select_field_str += ", ";
				select_field_str += (String)scr.compare_fields.get(i);
			}

			String pk_field_str = "";
			boolean pk_used = false;
			// Key columns that are not compared are selected ahead of the compared fields, so
			// every key can still be read by name. With key id excluded and fields a, b, the
			// select list becomes "id, a, b".
			for (int z = 0; z < scr.pk_fields.size(); z++) {
				// primary keys that are already compared are selected with the compare fields
				if (scr.compare_fields.contains(scr.pk_fields.get(z)))
					continue;

				if (pk_used)
					pk_field_str += ", ";
				pk_used = true;
				pk_field_str += (String)scr.pk_fields.get(z);
			}
			// Adds the trailing comma only when at least one key column was added, so the select
			// list never starts with a stray comma.
			String pk_select_str = pk_used ? pk_field_str + ", " : "";

			String nvl_cond_str = "";
			// Wraps both sides in NVL with a per-type substitute so that two nulls compare equal.
			// A null also matches a stored value equal to the substitute, for example NULL and 0
			// in a NUMBER column.
			for (int i = 0; i < scr.compare_fields.size(); i++) {
				// TABLE_1 NVL fields need to equal TABLE_2 NVL fields for a match
				if (i != 0)
					nvl_cond_str += "AND ";
				nvl_cond_str += "NVL(a." + scr.compare_fields.get(i) + ", " + getNVLValue((String)scr.compare_field_types.get(i)) + ") = NVL(b." + scr.compare_fields.get(i) + ", " +
						getNVLValue((String)scr.compare_field_types.get(i)) + ") ";
			}

		// create count query
		boolean where_used = false;
		// Counts set-2 rows (outer alias a, filtered by where_clause_2 after the subquery) that
		// have at least one set-1 row with every compared column equal. The unqualified
		// where_clause_1 inside the subquery resolves to b first. Duplicate rows in set 2 are each
		// counted.
		sql = "SELECT count(*) AS identical_count FROM (" +
				"SELECT " + select_field_str + " " +
				"FROM " + table_name + " a " +
				"WHERE EXISTS (" +
				"SELECT " + select_field_str + " " +
				"FROM " + table_name + " b ";

		if (!StringUtils.isEmpty(nvl_cond_str)) {
			where_used = true;
			sql += "WHERE " + nvl_cond_str;
		}
		// the where clause
		if (!StringUtils.isEmpty(where_clause_1)) {
			if (where_used)
				sql += "AND ";
			else
				sql += "WHERE ";

			sql += where_clause_1;
		}
		sql += ") ";

		if (!StringUtils.isEmpty(where_clause_2))
			sql += "AND " + where_clause_2;
		// Closes the outer FROM subquery that the count wraps.
		sql += ") ";

		log.debug("IDENTICAL COUNT SQL: " + sql);

		// get the total number of identical records
		pstmt.close();
		pstmt = conn.prepareStatement(sql);
		rs = pstmt.executeQuery();
		if (rs.next())
			scr.setIdenticalRowCount(rs.getInt("identical_count"));

		// count the rows matched by each where clause
		sql = "SELECT count(*) as where_count FROM " + table_name + " ";
		// Counts each set on its own. An empty clause counts the whole table.
		if (!StringUtils.isEmpty(where_clause_1))
			sql += "WHERE " + where_clause_1;
		pstmt.close();
		pstmt = conn.prepareStatement(sql);
		rs = pstmt.executeQuery();
		if (rs.next()) {
			scr.setRowCount1(rs.getInt("where_count"));
		} else {
			// the table, if returned the count, should always have a row with a count, so should never be here
			scr.setRowCount1(0);
		}
		sql = "SELECT count(*) as where_count FROM " + table_name + " ";
		if (!StringUtils.isEmpty(where_clause_2))
			sql += "WHERE " + where_clause_2;
		pstmt.close();
		pstmt = conn.prepareStatement(sql);
		rs = pstmt.executeQuery();
		if (rs.next()) {
			scr.setRowCount2(rs.getInt("where_count"));
		} else {
			// the table, if returned the count, should always have a row with a count, so should never be here
			scr.setRowCount2(0);
		}

		// Set-based mode applies only when the maps did not pin every key and no override was
		// asked for.
		if (!all_primary_keys && !multiple_override) {
			scr.setSingleRowComparison(false);

				// check for records only in 1
				where_used = false;
				// Lists set-1 rows with no identical set-2 row. where_clause_2 sits inside the NOT
				// EXISTS against b, and where_clause_1 filters the outer a.
				sql = "SELECT " + pk_select_str + select_field_str + " " +
						"FROM " + table_name + " a " +
						"WHERE NOT EXISTS (" +
						"SELECT " + select_field_str + " " +
						"FROM " + table_name + " b ";
				if (!StringUtils.isEmpty(nvl_cond_str)) {
					where_used = true;
					sql += "WHERE " + nvl_cond_str;
				}
				// the where clause
				if (!StringUtils.isEmpty(where_clause_2)) {
					if (where_used)
						sql += "AND ";
					else
						sql += "WHERE ";

					sql += where_clause_2;
				}
				sql += ") ";

				if (!StringUtils.isEmpty(where_clause_1))
					sql += "AND " + where_clause_1;

				log.debug("ONLY IN 1 SQL: " + sql);

				pstmt.close();
				pstmt = conn.prepareStatement(sql);
				rs = pstmt.executeQuery();

				// Each unmatched row is stored with its set-1 key values and all compared values,
				// with "" on the set-2 side.
				while (rs.next()) {
					SameDbRowDiff rd = new SameDbRowDiff();
					rd.setOnlyIn1(true);
					for (int i = 0; i < scr.pk_fields.size(); i++) {
						rd.addPrimaryKeyValue1((String)scr.pk_fields.get(i), rs.getString((String)scr.pk_fields.get(i)));
					}
					for (int i = 0; i < scr.compare_fields.size(); i++) {
						rd.addDifferenceFieldValue((String)scr.compare_fields.get(i), rs.getString((String)scr.compare_fields.get(i)), "");
					}
					scr.addRowDifference(rd);
				}

				// check for records only in 2
					where_used = false;
					// Mirror of the query at 726: where_clause_1 moves inside the subquery and
					// where_clause_2 filters the outer rows, so this finds set-2 rows with no
					// identical set-1 row.
					sql = "SELECT " + pk_select_str + select_field_str + " " +
							"FROM " + table_name + " a " +
							"WHERE NOT EXISTS (" +
							"SELECT " + select_field_str + " " +
							"FROM " + table_name + " b ";

					if (!StringUtils.isEmpty(nvl_cond_str)) {
						where_used = true;
						sql += "WHERE " + nvl_cond_str;
					}
					// the where clause
					if (!StringUtils.isEmpty(where_clause_1)) {
						if (where_used)
							sql += "AND ";
						else
							sql += "WHERE ";

						sql += where_clause_1;
					}
					sql += ") ";

					if (!StringUtils.isEmpty(where_clause_2))
						sql += "AND " + where_clause_2;

					log.debug("ONLY IN 2 SQL: " + sql);

					pstmt.close();
					pstmt = conn.prepareStatement(sql);
					rs = pstmt.executeQuery();

					// Set-2-only rows store their key through addPrimaryKeyValue2 and put "" on
					// the set-1 side.
					while( rs.next() ) {
						SameDbRowDiff rd = new SameDbRowDiff();
						rd.setOnlyIn2(true);
						for (int i = 0; i < scr.pk_fields.size(); i++) {
							rd.addPrimaryKeyValue2((String)scr.pk_fields.get(i), rs.getString((String)scr.pk_fields.get(i)));
						}
						for (int i = 0; i < scr.compare_fields.size(); i++) {
							rd.addDifferenceFieldValue((String)scr.compare_fields.get(i),"", rs.getString((String)scr.compare_fields.get(i)));
						}
						scr.addRowDifference(rd);
					}

		} else {
			// Both sets are read in key order and paired row by row. Pairing stops when the
			// shorter set runs out, so with 3 rows in set 1 and 2 in set 2 only two pairs are
			// compared. Each pair adds a SameDbRowDiff even when no field differs.
			scr.setSingleRowComparison(true);
			log.debug("SINGLE RECORD RETURNED FOR EACH WHERE CLAUSE");

			// compare the rows of both where clauses pairwise
			sql = "SELECT " + pk_select_str + select_field_str + " " +
				  "FROM " + table_name + " ";
			if (!StringUtils.isEmpty(where_clause_1)) {
				sql += "WHERE " + where_clause_1;
			}
			// With no key columns there is no ORDER BY, and rows are paired in whatever order the
			// database returns them.
			if (!scr.pk_fields.isEmpty())
				sql += " ORDER BY " + StringUtils.join(scr.pk_fields, ", ");
			pstmt.close();
			pstmt = conn.prepareStatement(sql);
			rs1 = pstmt.executeQuery();

			sql = "SELECT " + pk_select_str + select_field_str + " " +
				  "FROM " + table_name + " ";
			if (!StringUtils.isEmpty(where_clause_2)) {
				sql += "WHERE " + where_clause_2;
			}
			if (!scr.pk_fields.isEmpty())
				sql += " ORDER BY " + StringUtils.join(scr.pk_fields, ", ");
			// A second statement is needed because rs1 must stay open while rs2 is read, and
			// closing or re-running pstmt would close rs1.
			pstmt2 = conn.prepareStatement(sql);
			rs2 = pstmt2.executeQuery();

			while (rs1.next() && rs2.next()) {

				SameDbRowDiff rd = new SameDbRowDiff();
				for (int i = 0; i < scr.pk_fields.size(); i++) {
					rd.addPrimaryKeyValue1((String)scr.pk_fields.get(i), rs1.getString((String)scr.pk_fields.get(i)));
				}
				for (int i = 0; i < scr.pk_fields.size(); i++) {
					rd.addPrimaryKeyValue2((String)scr.pk_fields.get(i), rs2.getString((String)scr.pk_fields.get(i)));
				}

				for ( int i = 0; i < scr.compare_fields.size(); i++) {
					String value_1 = rs1.getString((String)scr.compare_fields.get(i));
					String value_2 = rs2.getString((String)scr.compare_fields.get(i));

					// Key columns are left out of the field differences because both sides' key
					// values are already stored through addPrimaryKeyValue1 and
					// addPrimaryKeyValue2.
					if(!ObjectUtils.equals(value_1, value_2) && !scr.pk_fields.contains((String)scr.compare_fields.get(i))) {
						rd.addDifferenceFieldValue((String)scr.compare_fields.get(i), value_1, value_2);
					}
				}
				scr.addRowDifference(rd);
			}

		}

		} catch (Exception e) {
			error_message += "Error: compareTables <br>" + e.getMessage() + "<br>";
			log.error("Error: compareTables.");
			e.printStackTrace();
			throw e;
		} finally {
			// Every statement and result set that is still open is closed here, and close failures
			// are ignored so that the original exception is the one thrown.
			if (pstmt != null)
				try{ pstmt.close(); } catch (Exception e) {}
			if (pstmt2 != null)
				try{ pstmt2.close(); } catch (Exception e) {}
			if (rs != null)
				try{ rs.close(); } catch (Exception e) {}
			if (rs1 != null)
				try{ rs1.close(); } catch (Exception e) {}
			if (rs2 != null)
				try{ rs2.close(); } catch (Exception e) {}
		}

		return scr;
	}

	/**
	 * Gives the NVL substitute for an Oracle type name, compared in lowercase: varchar2 gets a
	 * one-space string literal, number gets 0, and date gets 1 January 1900 through TO_DATE. Any
	 * other type name gets the same one-space literal as varchar2.
	 */
	private static String getNVLValue(String datatype) {
		if (datatype.toLowerCase().equals("varchar2"))
			return "' '";
		else if (datatype.toLowerCase().equals("number"))
			return "0";
		else if (datatype.toLowerCase().equals("date"))
			return "TO_DATE('1/1/1900', 'MM/DD/YYYY')";

		// assume varchar just in case
		return "' '";
	}
	
}
