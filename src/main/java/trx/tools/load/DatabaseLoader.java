/*
 * Declares a loader contract that carries category, job, table and database settings through
 * paired accessors, plus job parameters, and loads over a caller-supplied JDBC connection.
 */
package trx.tools.load;

import java.sql.Connection;
import java.util.Map;

public interface DatabaseLoader extends Loader {
	
	public void setCategory(String category);
	
	public String getCategory();
	
	public void setJobName(String jobName);
	
	public String getJobName();
	
	public void setTableName(String tableName);
	
	public String getTableName();
	
	public void setJobParameters(Map parameters);
	
	public Map getJobParameters();
	
	/**
	 * No setter is declared for the sequence, so each implementation supplies it.
	 */
	public int getJobSequence();
	
	public void load(Connection connection) throws LoadException;
	
	public void setDatabaseName(String databaseName);
	
	public String getDatabaseName();
	
	
	
}
