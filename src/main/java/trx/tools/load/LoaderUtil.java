/*
 * Static JDBC helpers built on Oracle's dual table, sequences and empty_blob(). One stores a
 * stream as a new blob row keyed by a sequence value; the other reads the next value of a named
 * sequence.
 */
package trx.tools.load;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class LoaderUtil {
	
	private static String SPREADSHEET_SEQ_SQL = "select spreadsheet_seq.nextval from dual";

	private static String SPREADSHEET_UPLOAD_INSERT_SQL = "insert into spreadsheet_upload "+
		"( spreadsheet_seq, spreadsheet) values (?,empty_blob())";
	
	private static String SPREADSHEET_UPLOAD_UPDATE_SQL = "select spreadsheet from "+
		"spreadsheet_upload where spreadsheet_seq = ? for update";
	
	
	/**
	 * Returns the spreadsheet_seq value that keys the new row. The row is first inserted with an
	 * empty blob. It is then selected for update with auto-commit off, so it stays locked while
	 * the input is copied into the blob byte by byte, and turning auto-commit back on commits that
	 * write. The input stream is closed here after a full copy.
	 */
	public static int uploadSpreadsheet(InputStream in, Connection connection)
	throws LoadException, SQLException {
		Statement statement = null;
		ResultSet seqRs = null;
		PreparedStatement preparedStatement = null;
		int seq = 0;

		try {
			statement = connection.createStatement();
			seqRs = statement.executeQuery(SPREADSHEET_SEQ_SQL);
			seqRs.next();
			seq = seqRs.getInt(1);
			seqRs.close();
			statement.close();
			
			preparedStatement = connection.prepareStatement(SPREADSHEET_UPLOAD_INSERT_SQL);
			preparedStatement.setInt(1, seq);
			preparedStatement.execute();		

			PreparedStatement preparedStatement2 = null;
			
			try {
				connection.setAutoCommit(false);
				preparedStatement2 = connection.prepareStatement(SPREADSHEET_UPLOAD_UPDATE_SQL);
				preparedStatement2.setInt(1, seq);
				ResultSet oracleSet = preparedStatement2.executeQuery();
				
				while (oracleSet.next()) {
					Blob blob = oracleSet.getBlob(1);
					OutputStream out = null;
					
					try {
						// Blob positions start at 1, so writing begins at the first byte of the
						// empty blob.
						out = blob.setBinaryStream(1);
						int i = -1;
						
						while ((i = in.read()) != -1) {
							out.write(i);
						}
						in.close();
						out.close();
						
					} catch(Exception e) {
						// Any read or write failure becomes a LoadException, and the finally below
						// then finds auto-commit still off.
						throw new LoadException(e);
					}		
				}
				
				oracleSet.close();
				connection.setAutoCommit(true);
				
			} catch (SQLException se) {
				throw se;
			} finally {
				if (preparedStatement2 != null) {
					preparedStatement2.close();
				}
				// a failed write leaves nothing behind and the connection as it was
				if (!connection.getAutoCommit()) {
					connection.rollback();
					connection.setAutoCommit(true);
				}
			}

		} catch(SQLException se) {
			throw se;
		} finally {
			if (statement != null) {
				statement.close();
			}
			if (preparedStatement != null) {
				preparedStatement.close();
			}
		}
				
		return seq;
	}
	

	/**
	 * Returns the next value of the named sequence. Dots, $ and # pass the check, so a
	 * schema-qualified name such as TRX_LOAD.SOME_SEQ is accepted. On a query failure the result
	 * set and statement are closed before the exception is rethrown.
	 */
	public static int getSeqNextval(Connection con, String sequence) throws SQLException {

		// the sequence name is part of the statement text, so only plain identifiers are accepted
		if (sequence == null || !sequence.matches("[\\w.$#]+")) {
			throw new SQLException("Invalid sequence name: " + sequence);
		}
		String seq_sql = "select "+sequence+".nextval from dual";
	    Statement stmt = null;
	    ResultSet rs = null;
	    int seq = 0;

		try {
		      stmt = con.createStatement();
		      rs = stmt.executeQuery(seq_sql);
		      rs.next();
		      seq = rs.getInt(1);
		      rs.close();
		      stmt.close();
		} catch(SQLException e) {
		      try {
		          if(rs != null) rs.close();
		          if(stmt != null) stmt.close();
		      } catch(SQLException ignore) {}
		      throw e;
		}
		
		return seq;
	}
}
