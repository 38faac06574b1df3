/*
 * Holds the outcome of comparing one table between a source and a destination, and renders it as
 * plain text or as an HTML table. A caller fills in the table name, the key column names, the
 * matching-row count and one RowDiff per differing row; print and getHTML then only read that
 * state. Both renderers walk the differences list three times: rows flagged only-in-source come
 * first, then only-in-destination, then rows with neither flag as out of sync. A row's place in
 * the output therefore depends on its flags, not on the order it was added.
 */
package trx.util.db;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;

public class TableComparisonResults {

    private String table_name;
    /**
     * Primary key column names in display order. Both renderers use each name to look up the key
     * value in a RowDiff's key map, so these names must match the keys those maps use.
     */
    public ArrayList pk_fields= new ArrayList();
    public ArrayList fields= new ArrayList();
    /**
     * Rows found equal on both sides; it is only reported here, never derived from the differences
     * list.
     */
    private int indentical_rows_count;
    /**
     * Raw list of RowDiff objects. getDifferences hands out this list itself rather than a copy,
     * so additions made through it show up in later renders.
     */
    private ArrayList differences = new ArrayList();

    public String getTableName(){
        return table_name;
    }
    public void setTableName(String table_name){
        this.table_name= table_name;
    }
    public int getIndenticalRowCount(){
        return indentical_rows_count;
    }
    public void setIndenticalRowCount(int indentical_rows_count){
        this.indentical_rows_count= indentical_rows_count;
    }
    public void addDifference(RowDiff rd){
        differences.add(rd);
    }
    public ArrayList getDifferences(){
        return differences;
    }
    
   /**
    * Builds a plain-text report, ending lines with the platform line separator. Each differing row
    * becomes one line of "key: value, " pairs. For example, key ID=7 with field NAME differing as
    * a/b gives "ID: 7, \tNAME: a, b". Several differing fields follow one another on the same line
    * with no separator beyond the tab. With an empty differences list the three section headings
    * are still written.
    */
   public String print(){
        StringBuffer sb= new StringBuffer();
        sb.append("--------->Results For "+getTableName());
        sb.append(System.getProperty("line.separator"));
        sb.append("--------->Matching Rows "+getIndenticalRowCount());
        sb.append(System.getProperty("line.separator"));
        sb.append(System.getProperty("line.separator"));
        sb.append("--------->Only on Source Rows: ");
        ArrayList diffs= getDifferences();
        for (int i=0;i<diffs.size();i++){
            RowDiff rd= (RowDiff) diffs.get(i);
            if (rd.getOnlyInSource()){
                HashMap pks= rd.getPrimaryKeyValues();
                for (int j=0;j<pk_fields.size();j++){
                    sb.append(pk_fields.get(j));sb.append(": ");
                    sb.append(pks.get(pk_fields.get(j)));
                    sb.append(", ");
                }
                sb.append(System.getProperty("line.separator"));
            }
        }
        sb.append(System.getProperty("line.separator"));
        sb.append("--------->Only on Destination Rows: ");
        for (int i=0;i<diffs.size();i++){
            RowDiff rd= (RowDiff) diffs.get(i);
            if (rd.getOnlyInDestination()){
                HashMap pks= rd.getPrimaryKeyValues();
                for (int j=0;j<pk_fields.size();j++){
                    sb.append(pk_fields.get(j));sb.append(": ");
                    sb.append(pks.get(pk_fields.get(j)));
                    sb.append(", ");
                }
                sb.append(System.getProperty("line.separator"));
            }
        }
        sb.append(System.getProperty("line.separator"));
        sb.append("--------->Out of Sync: ");
        for (int i=0;i<diffs.size();i++){
            RowDiff rd= (RowDiff) diffs.get(i);
            // Neither flag set means the row exists on both sides but some field values differ.
            if (!rd.getOnlyInDestination() && !rd.getOnlyInSource()){
                HashMap pks= rd.getPrimaryKeyValues();
                for (int j=0;j<pk_fields.size();j++){
                    sb.append(pk_fields.get(j));sb.append(": ");
                    sb.append(pks.get(pk_fields.get(j)));
                    sb.append(", ");
                }

                // The three lists are read by the same index, so they must have equal length, with
                // entry j of each describing the same field.
                ArrayList field_names= rd.getDifferenceFieldNames();
                ArrayList source_values= rd.getDifferenceSourceValues();
                ArrayList destination_values= rd.getDifferenceDestinationValues();
                for (int j=0;j<field_names.size();j++){
                    sb.append("\t"+field_names.get(j));sb.append(": ");
                    sb.append(source_values.get(j));sb.append(", ");
                    sb.append(destination_values.get(j));sb.append("");
                }
                sb.append(System.getProperty("line.separator"));
            }
        }
        // A closing rule and blank lines separate this table's report from the next one when
        // several are concatenated.
        sb.append("---------------------------------");
        sb.append(System.getProperty("line.separator"));
        sb.append(System.getProperty("line.separator"));
        sb.append(System.getProperty("line.separator"));
       return sb.toString();
    }

    /**
     * Produces an HTML fragment: the table name in bold upper case with its match count, then a
     * table with one header column per key field plus Source, Destination and Diffs. An X marks
     * the side that holds the row. Out-of-sync rows get an X in both columns and list each
     * differing field with its source and destination value in the Diffs cell. Key values, field
     * names and values are cast to String and HTML-escaped, so the RowDiff maps and lists must
     * hold strings.
     */
    public String getHTML() {
        StringBuffer sb= new StringBuffer();
        sb.append("<b>"+getTableName().toUpperCase()+"</b> ("+getIndenticalRowCount()+" Matching Rows)");
        sb.append("<BR>");

        sb.append("<table class=\"searchTable\">");
        sb.append("<tr>");
        for (int j=0;j<pk_fields.size();j++){
            sb.append("<th align=\"center\">");
            sb.append(pk_fields.get(j));
            sb.append("</th>");
        }
        sb.append("<th align=\"center\">Source</th>");
        sb.append("<th align=\"center\">Destination</th>");
        sb.append("<th align=\"center\">Diffs</th>");
        sb.append("</tr>");

        for (int i=0;i<differences.size();i++){
            RowDiff rd= (RowDiff) differences.get(i);
            if (rd.getOnlyInSource()){
                HashMap pks= rd.getPrimaryKeyValues();
                sb.append("<tr>");
                for (int j=0;j<pk_fields.size();j++){
                    sb.append("<td align=\"center\">");
                    // Only this section upper-cases key values before escaping them; the other two
                    // sections show keys as stored.
                    sb.append	(StringEscapeUtils.escapeHtml(((String) pks.get(pk_fields.get(j))).toUpperCase()));
                    sb.append("</td>");

                }
                sb.append("<td align=\"center\">X</td>");
                sb.append("<td align=\"center\">&nbsp;</td>");
                sb.append("<td align=\"center\">&nbsp;</td>");
                sb.append("</tr>");
            }
        }
        for (int i=0;i<differences.size();i++){
            RowDiff rd= (RowDiff) differences.get(i);
            if (rd.getOnlyInDestination()){
                HashMap pks= rd.getPrimaryKeyValues();
                sb.append("<tr>");
                for (int j=0;j<pk_fields.size();j++){
                    sb.append("<td align=\"center\">");
                    sb.append(StringEscapeUtils.escapeHtml((String) pks.get(pk_fields.get(j))));
                    sb.append("</td>");
                }
                sb.append("<td align=\"center\">&nbsp;</td>");
                sb.append("<td align=\"center\">X</td>");
                sb.append("<td align=\"center\">&nbsp;</td>");
                sb.append("</tr>");
            }
        }
        for (int i=0;i<differences.size();i++){
            RowDiff rd= (RowDiff) differences.get(i);
            if (!rd.getOnlyInDestination() && !rd.getOnlyInSource()){
                HashMap pks= rd.getPrimaryKeyValues();
                sb.append("<tr>");
                for (int j=0;j<pk_fields.size();j++){
                    sb.append("<td align=\"center\">");
                    sb.append(StringEscapeUtils.escapeHtml((String) pks.get(pk_fields.get(j))));
                    sb.append("</td>");
                }
                ArrayList field_names= rd.getDifferenceFieldNames();
                ArrayList source_values= rd.getDifferenceSourceValues();
                ArrayList destination_values= rd.getDifferenceDestinationValues();

                sb.append("<td align=\"center\">X</td>");
                sb.append("<td align=\"center\">X</td>");

                // Each differing field takes three lines in this one cell: its name, then the
                // indented source value, then the indented destination value.
                sb.append("<td align=\"left\">");
                for (int j=0;j<field_names.size();j++){
                    sb.append(StringEscapeUtils.escapeHtml((String) field_names.get(j)));sb.append("<BR>");
                    sb.append("&nbsp;&nbsp;&nbsp;&nbsp; Source: "+StringEscapeUtils.escapeHtml((String) source_values.get(j))); sb.append("<br>");
                    sb.append("&nbsp;&nbsp;&nbsp;&nbsp; Destination: "+StringEscapeUtils.escapeHtml((String) destination_values.get(j))); sb.append("<br>");
                }
                sb.append("</td>");
                sb.append("</tr>");
            }
        }
        sb.append("</table>");
        return sb.toString();
    }
}
