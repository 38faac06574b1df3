package trx.util.db;

import java.io.Serializable;

import org.apache.log4j.Category;

/**
 * <p>Title: Sql_Parameter_Types.java</p>
 * <p>Description: Object Class to Map the Properties of the SQL_PARAMETER_TYPES database table for direct SQL access </p>
 */

public class Sql_Parameter_Types implements Serializable{


	/*******************************
	// TABLE PROPERTIES
	*******************************/


	//@primary_key, @required, @maps(SQL_PARAMETER_TYPES.PARAMETER_TYPE_CODE)
	public String parameter_type_code;

	//@maps(SQL_PARAMETER_TYPES.DISPLAY_NAME)
	public String display_name;

	//@maps(SQL_PARAMETER_TYPES.DISPLAY_TYPE)
	public String display_type;

	//@maps(SQL_PARAMETER_TYPES.DESCRIPTION)
	public String description;

	//@maps(SQL_PARAMETER_TYPES.DATATYPE_CODE)
	public String datatype_code;

	//@maps(SQL_PARAMETER_TYPES.MIN_VALUE)
	public Integer min_value;

	//@maps(SQL_PARAMETER_TYPES.MAX_VALUE)
	public Integer max_value;

	//@maps(SQL_PARAMETER_TYPES.MAX_STRING_LENGTH)
	public Integer max_string_length;

	//@maps(SQL_PARAMETER_TYPES.DEFAULT_VALUE)
	public String default_value;

	//@maps(SQL_PARAMETER_TYPES.REQUIRED_FLAG)
	public Character required_flag;

	//@maps(SQL_PARAMETER_TYPES.VALUE_SQL_NAME)
	public String value_sql_name;


	/*********************
	// VIRTUAL PROPERTIES
	*********************/

	//virtual list of primary key property names
	public String[] primary_key = {"parameter_type_code"};

	//virtual primary key sequence name
	public String sequence = null;


	/*********************
	// Log4J
	*********************/

	private static Category log = Category.getInstance("trx.util.db.Sql_Parameter_Types");

	/*****************
	// CONSTRUCTOR
	*****************/

	/**
	 * default constructor
	 */
	public Sql_Parameter_Types(){

		this.min_value = new Integer(0);

		this.max_value = new Integer(0);

		this.max_string_length = new Integer(0);

	}//end constructor Sql_Parameter_Types()

	/*****************
	// GETTERS
	*****************/

	public String getParameterTypeCode(){
		return this.parameter_type_code;
	}


	public String getDisplayName(){
		return this.display_name;
	}


	public String getDisplayType(){
		return this.display_type;
	}


	public String getDescription(){
		return this.description;
	}


	public String getDatatypeCode(){
		return this.datatype_code;
	}


	public Integer getMinValue(){
		return this.min_value;
	}


	public Integer getMaxValue(){
		return this.max_value;
	}


	public Integer getMaxStringLength(){
		return this.max_string_length;
	}


	public String getDefaultValue(){
		return this.default_value;
	}


	public Character getRequiredFlag(){
		return this.required_flag;
	}


	public String getValueSqlName(){
		return this.value_sql_name;
	}



	/*****************
	// SETTERS
	*****************/


	public void setParameterTypeCode(String parameter_type_code){
		this.parameter_type_code = parameter_type_code;
	}

	public void setDisplayName(String display_name){
		this.display_name = display_name;
	}

	public void setDisplayType(String display_type){
		this.display_type = display_type;
	}

	public void setDescription(String description){
		this.description = description;
	}

	public void setDatatypeCode(String datatype_code){
		this.datatype_code = datatype_code;
	}

	public void setMinValue(Integer min_value){
		this.min_value = min_value;
	}

	public void setMaxValue(Integer max_value){
		this.max_value = max_value;
	}

	public void setMaxStringLength(Integer max_string_length){
		this.max_string_length = max_string_length;
	}

	public void setDefaultValue(String default_value){
		this.default_value = default_value;
	}

	public void setRequiredFlag(Character required_flag){
		this.required_flag = required_flag;
	}

	public void setValueSqlName(String value_sql_name){
		this.value_sql_name = value_sql_name;
	}


	/*******************************
	// PUBLIC METHODS
	*******************************/





	/**
	 * Inserts the current Sql_Parameter_Types into its corresponding database table
	 * @param  username username to use for db connection
	 * @param  database name of datasource to use for db connection
	 * @return nothing
	 */
	public void insert(String username, String database)throws Exception{

		DataAccessUtil.insertObject(this, username, database);

	}//end insert


	/**
	 * Updates the current Sql_Parameter_Types in its corresponding database table
	 * @param updateNullFields boolean that defines if null values should be set in the database
	 * @param  username username to use for db connection
	 * @param  database name of datasource to use for db connection
	 * @return nothing
	 */
	public void update(boolean updateNullFields, String username, String database)throws Exception{

		DataAccessUtil.updateObject(this, updateNullFields, username, database);

	}//end update

	/**
	 * Updates the current Sql_Parameter_Types in its corresponding database table
	 * using the 'old' object to update where
	 * @param old the Sql_Parameter_Types containing values to be used in the where clause
	 * @param  username username to use for db connection
	 * @param  database name of datasource to use for db connection
	 * @return nothing
	 */
	public void update(Sql_Parameter_Types old, String username, String database)throws Exception{

		DataAccessUtil.updateObject(old, this, username, database);

	}//end update


	/**
	 * Deletes the current Sql_Parameter_Types from its corresponding database table
	 * @param  username username to use for db connection
	 * @param  database name of datasource to use for db connection
	 * @return nothing
	 */
	public void delete(String username, String database)throws Exception{

		DataAccessUtil.deleteObject(this, username, database);

	}//end delete





	/**
	 * prints out all Sql_Parameter_Types properties
	 * @return nothing
	 */
	public void print(){

		StringBuffer sb = new StringBuffer();

		sb.append(System.getProperty("line.separator") + "-----> Sql_Parameter_Types" + System.getProperty("line.separator"));

		if(this.parameter_type_code == null){
			sb.append("parameter_type_code = null" + System.getProperty("line.separator"));
		}
		else{
			sb.append("parameter_type_code = " + this.parameter_type_code + System.getProperty("line.separator"));
		}


		if(this.display_name == null){
			sb.append("display_name = null" + System.getProperty("line.separator"));
		}
		else{
			sb.append("display_name = " + this.display_name + System.getProperty("line.separator"));
		}


		if(this.display_type == null){
			sb.append("display_type = null" + System.getProperty("line.separator"));
		}
		else{
			sb.append("display_type = " + this.display_type + System.getProperty("line.separator"));
		}


		if(this.description == null){
			sb.append("description = null" + System.getProperty("line.separator"));
		}
		else{
			sb.append("description = " + this.description + System.getProperty("line.separator"));
		}


		if(this.datatype_code == null){
			sb.append("datatype_code = null" + System.getProperty("line.separator"));
		}
		else{
			sb.append("datatype_code = " + this.datatype_code + System.getProperty("line.separator"));
		}


		if(this.min_value == null){
			sb.append("min_value = null" + System.getProperty("line.separator"));
		}
		else{
			sb.append("min_value = " + this.min_value + System.getProperty("line.separator"));
		}


		if(this.max_value == null){
			sb.append("max_value = null" + System.getProperty("line.separator"));
		}
		else{
			sb.append("max_value = " + this.max_value + System.getProperty("line.separator"));
		}


		if(this.max_string_length == null){
			sb.append("max_string_length = null" + System.getProperty("line.separator"));
		}
		else{
			sb.append("max_string_length = " + this.max_string_length + System.getProperty("line.separator"));
		}


		if(this.default_value == null){
			sb.append("default_value = null" + System.getProperty("line.separator"));
		}
		else{
			sb.append("default_value = " + this.default_value + System.getProperty("line.separator"));
		}


		if(this.required_flag == null){
			sb.append("required_flag = null" + System.getProperty("line.separator"));
		}
		else{
			sb.append("required_flag = " + this.required_flag + System.getProperty("line.separator"));
		}


		if(this.value_sql_name == null){
			sb.append("value_sql_name = null" + System.getProperty("line.separator"));
		}
		else{
			sb.append("value_sql_name = " + this.value_sql_name + System.getProperty("line.separator"));
		}

		sb.append("------------------" + System.getProperty("line.separator"));
		log.debug(sb.toString());

	}//end print()


}//end Sql_Parameter_Types.java
