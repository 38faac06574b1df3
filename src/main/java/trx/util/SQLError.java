package trx.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes a failed SQL statement with its bind parameters, for the log.
 */
public class SQLError {

	private String sql;
	private List bindParameters = new ArrayList();

	public SQLError(String sql) {
		this.sql = sql;
	}

	public void setBindParameters(List bindParameters) {
		this.bindParameters = bindParameters;
	}

	public void addBindParameter(Object parameter) {
		bindParameters.add(parameter);
	}

	/**
	 * Returns the SQL and its bind values
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer("SQL error: ");
		sb.append(sql);
		sb.append(" bind parameters: ");
		sb.append(bindParameters);
		return sb.toString();
	}
}
