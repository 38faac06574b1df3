/*
 * Holds the outcome of comparing one table's rows from two SQL result sets and renders it as a
 * plain-text report or an HTML fragment. A caller fills in the table name, both row counts, the
 * identical-row count, the primary key field names and one SameDbRowDiff per mismatched row, then
 * calls print() or getHTML(). Both renderers pick between an identical, single-row or multi-row
 * layout from getIdenticalResultStatus() plus either the counts or the single-row flag. The
 * multi-row layouts split the differences into those flagged as only in the first result and those
 * flagged as only in the second, and every data value written into HTML passes through
 * escapeHtml().
 */
package trx.util.db;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class SameDbTableComparisonResults {

	/*********************
	// LOG4J
	*********************/

	
	//create a static Logger for all SameDbTableComparisonResults members
	private static Logger log = Logger.getLogger("trx.util.database.SameDbTableComparisonResults");


	/*********************
	// INTERNAL VARIABLES
	*********************/


	//name
	private String table_name;

	//if the two tables being compared returned exactly one row, this will be
	//true; if either table did not match with exactly one row, this will be
	//false
	private boolean single_row_comparison = false;

	//number of rows identical in both tables
	private int identical_row_count = 0;

	//number of rows returned in first table result set
	private int row_count_1 = 0;

	//number of rows returned in second table result set
	private int row_count_2 = 0;

	//list of table rows that either do not exist or are different
	private ArrayList row_differences = new ArrayList();

	//list of primary key field names
	public ArrayList pk_fields = new ArrayList();

	//list of field names being compared
	public ArrayList compare_fields = new ArrayList();

	//list of field corresponding field types
	public ArrayList compare_field_types = new ArrayList();


	/**************************
	// GETTERS && SETTERS
	**************************/


	public String getTableName(){
		return this.table_name;
	}

	public void setTableName(String name){
		this.table_name = name;
	}


	public int getIdenticalRowCount(){
		return identical_row_count;
	}

	public void setIdenticalRowCount(int count){
		this.identical_row_count = count;
	}


	/**
	 * Differences keep insertion order, which is the order both renderers print them in.
	 */
	public void addRowDifference(SameDbRowDiff rd){
		this.row_differences.add(rd);
	}

	/**
	 * Returns the stored list itself rather than a copy, so adding to it from outside changes what
	 * the counts and renderers below see.
	 */
	public ArrayList getRowDifferences(){
		return row_differences;
	}

	public int getRowCount1(){
		return this.row_count_1;
	}

	public void setRowCount1(int count){
		this.row_count_1 = count;
	}

	public int getRowCount2(){
		return this.row_count_2;
	}

	public void setRowCount2(int count){
		this.row_count_2 = count;
	}

	/**
	 * will return true if the two tables returned identical data
	 */
	public boolean getIdenticalResultStatus(){

		// Identical only when every row of both results was counted as identical; e.g. counts 5
		// and 4 with 4 identical gives false, while 0, 0 and 0 gives true, so two empty results
		// count as a match.
		if(this.identical_row_count == this.row_count_1 && this.identical_row_count == this.row_count_2){
			return true;
		}

		return false;

	}//end getIdenticalResultStatus()



	/**
	 * getHTML() chooses its single-row or multi-row layout from this flag alone; print() never
	 * reads it.
	 */
	public void setSingleRowComparison(boolean b){
		this.single_row_comparison = b;
	}

	public boolean getSingleRowComparison(){
		return this.single_row_comparison;
	}

	/**
	 * Counts only differences whose only-in-1 flag is set; a difference without that flag is not
	 * counted here, whatever else it holds.
	 */
	public int getOnlyIn1Count(){

		int count = 0;

		ArrayList diffs = this.getRowDifferences();
		for(int i = 0; i < diffs.size(); i++){

			SameDbRowDiff rd = (SameDbRowDiff)diffs.get(i);
			if(rd.getOnlyIn1()){
				count++;
			}

		}//end for loop through row differences

		return count;
	}//end getOnlyIn1Count()

	public int getOnlyIn2Count(){

		int count = 0;

		ArrayList diffs = this.getRowDifferences();
		for(int i = 0; i < diffs.size(); i++){

			SameDbRowDiff rd = (SameDbRowDiff)diffs.get(i);
			if(rd.getOnlyIn2()){
				count++;
			}

		}//end for loop through row differences

		return count;
	}//end getOnlyIn2Count()

	/**
	 * Builds a new list on each call, keeping the original order; the SameDbRowDiff objects inside
	 * are the same ones held in row_differences.
	 */
	public ArrayList getOnlyIn1RowDifferences(){

		ArrayList diffs = this.getRowDifferences();
		ArrayList diffs_1 = new ArrayList();

		for(int i = 0; i < diffs.size(); i++){

			SameDbRowDiff rd = (SameDbRowDiff)diffs.get(i);
			if(rd.getOnlyIn1()){
				diffs_1.add(rd);
			}

		}//end for loop through row differences

		return diffs_1;
	}

	public ArrayList getOnlyIn2RowDifferences(){

		ArrayList diffs = this.getRowDifferences();
		ArrayList diffs_2 = new ArrayList();

		for(int i = 0; i < diffs.size(); i++){

			SameDbRowDiff rd = (SameDbRowDiff)diffs.get(i);
			if(rd.getOnlyIn2()){
				diffs_2.add(rd);
			}

		}//end for loop through row differences

		return diffs_2;
	}

	/***************************
	// PUBLIC METHODS
	***************************/


	public String print(){

		// The report is a header with the table name and the three counts, then either the match
		// notice or the difference details, then a closing rule.
		StringBuffer sb = new StringBuffer();

		// Plain concatenation, so an unset table name prints as null here instead of failing.
		sb.append("--------->SQL Comparison Results for " + this.getTableName());
		sb.append(System.getProperty("line.separator"));

		sb.append("Row Count 1 = " + this.getRowCount1());
		sb.append(System.getProperty("line.separator"));

		sb.append("Row Count 2 = " + this.getRowCount2());
		sb.append(System.getProperty("line.separator"));

		sb.append("Identical Row Count = " + this.getIdenticalRowCount());
		sb.append(System.getProperty("line.separator"));

		sb.append(System.getProperty("line.separator"));

		//if the results do not match, print out everything about each row that is different
		ArrayList diffs = this.getRowDifferences();

		if(!this.getIdenticalResultStatus()){

			// The text layout picks the single-row format from both counts being exactly 1, not
			// from the single_row_comparison flag.
			if(this.getRowCount1() == 1 && this.getRowCount2() == 1){

				sb.append("SINGLE ROW COMPARISON");
				sb.append(System.getProperty("line.separator"));
				sb.append(System.getProperty("line.separator"));

				sb.append("--------->Out of Sync: ");
				sb.append(System.getProperty("line.separator"));

				for(int i = 0; i < diffs.size(); i++){

					SameDbRowDiff rd = (SameDbRowDiff)diffs.get(i);

					// Both key maps are read by the names in pk_fields; a name absent from a map
					// prints as null, and every name and value pair is followed by a comma and
					// space.
					HashMap pks1 = rd.getPrimaryKeyValues1();
					HashMap pks2 = rd.getPrimaryKeyValues2();

					ArrayList diff_field_names = rd.getDifferenceFieldNames();
					ArrayList diff_values_1 = rd.getDifferenceValues1();
					ArrayList diff_values_2 = rd.getDifferenceValues2();

					sb.append(System.getProperty("line.separator"));

					sb.append("PRIMARY KEYS FOR SQL 1: ");
					for(int j = 0; j < this.pk_fields.size(); j++){

						sb.append(this.pk_fields.get(j));
						sb.append(": ");
						sb.append(pks1.get(this.pk_fields.get(j)));
						sb.append(", ");

					}
					sb.append(System.getProperty("line.separator"));

					sb.append("PRIMARY KEYS FOR SQL 2: ");
					for(int j = 0; j < this.pk_fields.size(); j++){

						sb.append(this.pk_fields.get(j));
						sb.append(": ");
						sb.append(pks2.get(this.pk_fields.get(j)));
						sb.append(", ");

					}
					sb.append(System.getProperty("line.separator"));

					// Field names and the two value lists are read with the same index, so both
					// value lists must be at least as long as the name list or get(j) throws
					// IndexOutOfBoundsException.
					for(int j = 0; j < diff_field_names.size(); j++){
						sb.append("\t" + diff_field_names.get(j));
						sb.append(": ");
						sb.append("1 - " + diff_values_1.get(j));
						sb.append(", ");
						sb.append("2 - " + diff_values_2.get(j));
						sb.append("");
					}

					sb.append(System.getProperty("line.separator"));

				}//end for loop through row_differences


			}
			else{

				sb.append("MULTIPLE ROW COMPARISON");
				sb.append(System.getProperty("line.separator"));
				sb.append(System.getProperty("line.separator"));

				sb.append("---------> Only in SQL 1: ");
				sb.append(System.getProperty("line.separator"));


				// First of two passes over the same list: this one prints only-in-1 rows with the
				// first-side key values and first-side field values.
				for(int i = 0; i < diffs.size(); i++){

					SameDbRowDiff rd = (SameDbRowDiff)diffs.get(i);

					if(rd.getOnlyIn1()){

						HashMap pks = rd.getPrimaryKeyValues1();

						sb.append("PRIMARY KEYS: ");
						for(int j = 0; j < this.pk_fields.size(); j++){

							sb.append(this.pk_fields.get(j));
							sb.append(": ");
							sb.append(pks.get(this.pk_fields.get(j)));
							sb.append(", ");

						}
						sb.append(System.getProperty("line.separator"));

						sb.append("COMPARISON FIELDS: ");
						ArrayList compare_field_names = rd.getDifferenceFieldNames();
						ArrayList compare_field_values = rd.getDifferenceValues1();

						for(int k = 0; k < compare_field_names.size(); k++){
							sb.append(compare_field_names.get(k));
							sb.append(": ");
							sb.append(compare_field_values.get(k));
							sb.append(", ");
						}

					}//end only in 1

					// These separators sit outside the only-in-1 test, so each difference adds two
					// line breaks here even when it was skipped.
					sb.append(System.getProperty("line.separator"));
					sb.append(System.getProperty("line.separator"));

				}//end for loop through row_differences

				sb.append("---------> Only in SQL 2: ");
				sb.append(System.getProperty("line.separator"));

				// Second pass mirrors the first but prints only-in-2 rows using the second-side
				// keys and values.
				for(int i = 0; i < diffs.size(); i++){

					SameDbRowDiff rd = (SameDbRowDiff)diffs.get(i);

					if(rd.getOnlyIn2()){

						HashMap pks = rd.getPrimaryKeyValues2();

						sb.append("PRIMARY KEYS: ");
						for(int j = 0; j < this.pk_fields.size(); j++){

							sb.append(this.pk_fields.get(j));
							sb.append(": ");
							sb.append(pks.get(this.pk_fields.get(j)));
							sb.append(", ");

						}
						sb.append(System.getProperty("line.separator"));

						sb.append("COMPARISON FIELDS: ");
						ArrayList compare_field_names = rd.getDifferenceFieldNames();
						ArrayList compare_field_values = rd.getDifferenceValues2();

						for(int k = 0; k < compare_field_names.size(); k++){
							sb.append(compare_field_names.get(k));
							sb.append(": ");
							sb.append(compare_field_values.get(k));
							sb.append(", ");
						}


					}//end only in 2

					sb.append(System.getProperty("line.separator"));
					sb.append(System.getProperty("line.separator"));

				}//end for loop through row_differences

			}
		}
		else{
			sb.append("RETURNED RESULTS FROM BOTH TABLES MATCH EXACTLY");
		}



		sb.append(System.getProperty("line.separator"));
		sb.append("---------------------------------");
		sb.append(System.getProperty("line.separator"));
		sb.append(System.getProperty("line.separator"));


		return sb.toString();

	}//end print()


	/**
	 * The table name must be set before calling this, because it is upper-cased before escaping.
	 * The title table is followed by one results table whose layout comes from the single-row
	 * flag.
	 */
	public String getHTML(){

		StringBuffer sb = new StringBuffer();

		sb.append("<table class=\"searchTable\" width=\"100%\">");
			sb.append("<tr>");
				sb.append("<th align=\"left\">");
					sb.append(escapeHtml(this.getTableName().toUpperCase()) + " Table Comparison");
				sb.append("</th>");
			sb.append("</tr>");
		sb.append("</table>");

		if(this.getSingleRowComparison()){

			sb.append("<table class=\"resultsTable\" width=\"100%\">");
			sb.append("<tr>");
				sb.append("<th>Modified Field</th>");
				sb.append("<th>New Value</th>");
				sb.append("<th>Old Value</th>");
			sb.append("</tr>");

			// Inside the single-row layout the identical check still uses the counts, so a set
			// flag with matching counts shows only the identical message.
			if(this.getIdenticalResultStatus()){

				sb.append("<tr>");

					sb.append("<td colspan=\"3\">The records are identical.</td>");

				sb.append("</tr>");

			}//end results are identical
			else{

				ArrayList differences = this.getRowDifferences();

				if(differences != null && differences.size() > 0){

					for(int i = 0; i < differences.size(); i++){

						SameDbRowDiff rd = (SameDbRowDiff)differences.get(i);

						ArrayList field_diff_names = rd.getDifferenceFieldNames();
						ArrayList diff_values_1 = rd.getDifferenceValues1();
						ArrayList diff_values_2 = rd.getDifferenceValues2();

						// Each differing field becomes one row, with the first result's value
						// under New Value and the second's under Old Value; a difference with no
						// field names adds no rows.
						if(field_diff_names != null && field_diff_names.size() > 0){
							for(int j = 0; j < field_diff_names.size(); j++){
								sb.append("<tr>");
									sb.append("<td>" + escapeHtml(field_diff_names.get(j)) + "</td>");
									sb.append("<td>" + escapeHtml(diff_values_1.get(j)) + "</td>");
									sb.append("<td>" + escapeHtml(diff_values_2.get(j)) + "</td>");
								sb.append("</tr>");
							}
						}
					}
				}
			}//end results arent identical

			sb.append("</table>");
		}//end single row comparison
		else{

			sb.append("<table class=\"resultsTable\" width=\"100%\">");
			sb.append("<tr>");
				// The rowspan covers one table row per only-in-1 difference, with a minimum of 1
				// so the header still spans the N/A or identical cell; e.g. 3 such differences
				// give rowspan 3.
				sb.append("<th width=\"25%\" align=\"left\" rowspan=\"" + Math.max(1, this.getOnlyIn1Count()) + "\">Only Appears in New</th>");

			ArrayList diff_field_names = new ArrayList();
			ArrayList diff_field_values = new ArrayList();
			ArrayList diffs_1 = new ArrayList();
			ArrayList diffs_2 = new ArrayList();

			if(this.getIdenticalResultStatus()){
				// Spans 2 rows so this single cell also fills the Old section's row, which adds no
				// cell of its own when the results are identical.
				sb.append("<td rowspan=\"2\">All records are identical.</td>");
			}
			else{

				// Both lists are filled here because the Old section below reads diffs_2 and runs
				// only in this same non-identical case.
				diffs_1 = this.getOnlyIn1RowDifferences();
				diffs_2 = this.getOnlyIn2RowDifferences();

				if(diffs_1 != null && diffs_1.size() > 0){

					for(int i = 0; i < diffs_1.size(); i++){

						SameDbRowDiff rd = (SameDbRowDiff)diffs_1.get(i);
						diff_field_names = rd.getDifferenceFieldNames();
						diff_field_values = rd.getDifferenceValues1();

						// The first cell shares the row already opened with the spanning header;
						// each later difference opens its own row beneath it.
						if(i != 0){
							sb.append("<tr>");
						}

						sb.append("<td>");
							for(int j = 0; j < diff_field_names.size(); j++){
								sb.append(escapeHtml(diff_field_names.get(j)) + " = " + escapeHtml(diff_field_values.get(j)) + "<br>");
							}
						sb.append("</td>");
						sb.append("</tr>");

					}

				}//end if we have differences
				else{
					// Non-identical results with no only-in-1 rows still get one cell so the
					// header's row is filled.
					sb.append("<td>N/A</td>");
				}

			}//end results arent identical
			sb.append("</tr>");

			sb.append("<tr>");
				// Same rowspan rule as the New section, counted from only-in-2 differences.
				sb.append("<th width=\"25%\" align=\"left\" rowspan=\"" + Math.max(1, this.getOnlyIn2Count()) + "\">Only Appears in Old</th>");

			if(!this.getIdenticalResultStatus()){

				if(diffs_2 != null && diffs_2.size() > 0){

					for(int i = 0; i < diffs_2.size(); i++){

						SameDbRowDiff rd = (SameDbRowDiff)diffs_2.get(i);
						diff_field_names = rd.getDifferenceFieldNames();
						// The Old side shows the second result's values.
						diff_field_values = rd.getDifferenceValues2();

						if(i != 0){
							sb.append("<tr>");
						}

						sb.append("<td>");
							for(int j = 0; j < diff_field_names.size(); j++){
								sb.append(escapeHtml(diff_field_names.get(j)) + " = " + escapeHtml(diff_field_values.get(j)) + "<br>");
							}
						sb.append("</td>");
						sb.append("</tr>");

					}

				}//end if we have differences in table2
				else{
					sb.append("<td>N/A</td>");
				}

			}//end results arent identical
			sb.append("</tr>");



			sb.append("</table>");

		}//end multiple row comparison

		return sb.toString();

	}//end getHTML()


	/**
	 * Takes Object so list elements can be passed straight in without a cast.
	 */
	private static String escapeHtml(Object value){

		// String.valueOf turns null into the text null, so a missing value renders as null instead
		// of throwing.
		String s = String.valueOf(value);
		StringBuffer out = new StringBuffer(s.length());

		for(int i = 0; i < s.length(); i++){
			char c = s.charAt(i);
			// Replaces the five HTML-special characters with entities and copies every other
			// character unchanged; e.g. a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
			switch(c){
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}

		return out.toString();

	}//end escapeHtml()


}//end SameDbTableComparisonResults.java
