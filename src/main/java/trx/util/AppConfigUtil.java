/*
 * Loads server_config.xml from the classpath root into memory and serves its values by application
 * name and variable name. loadServerConfigXml parses the file with DOM. It reads server-wide
 * attributes from the first server_configuration element and turns each application element into a
 * map of child tag name to text. All of these are collected into a fresh map that replaces the
 * shared one only after every application has been read. refreshServerConfiguration runs that load
 * and then logs the result, while getConfigurationVariable and the server name and port getters
 * read whatever the last successful load left in the static fields.
 */
package trx.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * This class loads the contents of the server config xml file
 * into memory that is a <code>HashMap</code> of
 * <code>HashMap</code>'s containing the environment variables
 * associated with each application.
 *
 */

public class AppConfigUtil {
	static private Logger log = Logger.getLogger("trx.util.AppConfigUtil");
	/**
	 * Maps each application's name attribute to a HashMap of variable name to String value; it is
	 * swapped whole rather than edited, and being volatile, a reader sees either the previous map
	 * or the completely built new one.
	 */
	static private volatile HashMap apps = new HashMap();
	
	/**
	 * Set on every load by findServerConfigXml; null when the resource is absent, which
	 * loadServerConfigXml turns into FileNotFoundException.
	 */
	static private URL appConfigXmlUrl;
	static private long appConfigXmlVersion = -1;
	static private long lastCheck = 0;
	
	/**
	 * Milliseconds from the refresh-ms attribute; 0 when the attribute is missing or not a valid
	 * long, so "abc" gives 0.
	 */
	static private long refreshFrequency = 0;
	
	/**
	 * Both come from attributes of the first server_configuration element and are reset to "" when
	 * that element exists without the attribute, so an earlier load's value does not linger.
	 */
	static private String server_name= "";
	static private String server_port = "";
	
	static public String getServerName() {
		return server_name;
	}
	
	static public String getServerPort() {
		return server_port;
	}
	
	/**
	 * Entry order follows HashMap iteration, so apps and variables appear in no fixed order; the
	 * String casts rely on the loader storing only String keys and values.
	 */
	static public void printServerConfig() {
		StringBuffer sb = new StringBuffer();
    	
    	sb.append(System.getProperty("line.separator"));
    	    	
    	Set app_configurations = apps.entrySet();
    	Iterator app_iterator = app_configurations.iterator();
    	while(app_iterator.hasNext()) {
    		Map.Entry app_config = (Map.Entry)app_iterator.next();
    		sb.append("-----------");
			sb.append((String)app_config.getKey());
			sb.append("-----------");
			sb.append(System.getProperty("line.separator"));
			
			Set app_variables = ((HashMap)app_config.getValue()).entrySet();
    		Iterator variable_iterator = app_variables.iterator();
    		while(variable_iterator.hasNext()) {
    			Map.Entry variable_entry = (Map.Entry)variable_iterator.next();
    			
    			sb.append("->");
    			sb.append((String)variable_entry.getKey());
    			sb.append(" = ");
    			sb.append((String)variable_entry.getValue());
    			sb.append(System.getProperty("line.separator"));
    		}
    		sb.append("-----------");
    		sb.append("-----------");
			sb.append("-----------");
			sb.append(System.getProperty("line.separator"));
			sb.append(System.getProperty("line.separator"));
    	}
    	
    	sb.append(System.getProperty("line.separator"));
    	
    	log.info(sb.toString());
	}
	
	/**
	 * If loading throws, nothing is logged and the previous map stays in use, because apps is
	 * reassigned only at the end of a successful parse.
	 */
	static public void refreshServerConfiguration() throws Exception {
		loadServerConfigXml();
		
		printServerConfig();
	}
	
	/**
     * Returns the variable from a given configuration
     * 
     * @param app_name
     * 				Name of application to find variable from
     * @param variable_name
     *              Variable to select                
     */
	static public String getConfigurationVariable(String app_name,
			String variable_name) {
		// An unknown app logs an error and returns null; a known app lacking the variable also
		// logs an error but falls through, so the lookup below returns null as well.
		if (apps.get(app_name) == null) {
			log.error(new StringBuilder("Can't find App ").append(app_name)
					.toString());
			return null;
		} else if (((HashMap) apps.get(app_name)).get(variable_name) == null) {
			log.error(new StringBuilder("Can't find Varible ").append(variable_name)
					.toString());
		}
		
		return (String)((HashMap)apps.get(app_name)).get(variable_name);
	}

	
	/**
	 * Locates server_config.xml on the classpath.
	 *
	 */
	private static void findServerConfigXml() throws IOException, FileNotFoundException {
		Class c = AppConfigUtil.class;
		
		// The leading slash resolves the name from the classpath root instead of relative to the
		// trx/util package.
		appConfigXmlUrl = c.getResource("/server_config.xml");
		
	}

	
	private static void loadServerConfigXml() throws IOException, FileNotFoundException, SAXParseException, SAXException, ParserConfigurationException {
		Document document = null;
    	DocumentBuilderFactory factory = null;
    	DocumentBuilder builder = null;
    	
    	String appName = "";
    	String variableName = "";
    	String variableValue = "";
		
    	//Makes sure we reset: readers keep the old map until the new one is filled
    	HashMap newApps = new HashMap();
    	
		findServerConfigXml();
		
		if (appConfigXmlUrl == null) {
			throw new FileNotFoundException("server_config.xml not in CLASSPATH");	
		}
			
			InputStream appConfigXml = appConfigXmlUrl.openStream();
			
			if (appConfigXml == null) {
				throw new FileNotFoundException("server_config.xml not in CLASSPATH");	
			}
				
				try {
					//Create factory of document builders
					factory = DocumentBuilderFactory.newInstance();
					//Do not resolve external entities
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					//Create document builder
					builder = factory.newDocumentBuilder();
					//Parse the config xml
					document = builder.parse(appConfigXml);
					
					// Only item(0) is read; with no server_configuration element,
					// refreshFrequency, server_name and server_port keep their values from the
					// previous load.
					NodeList topNodeList = document.getElementsByTagName("server_configuration");
					if (topNodeList == null) {
						log.warn("Can't find server_configuration");
					}
					
					//Check to see if refresh-ms is set
					if (topNodeList.getLength() > 0) {
						Node topNode = topNodeList.item(0);
						if (topNode.getAttributes().getNamedItem("refresh-ms") != null) {
							try {
								refreshFrequency = Long.parseLong(topNode.getAttributes().getNamedItem("refresh-ms").getNodeValue());
							}
							catch (NumberFormatException ne) {
								//If we get bad noise, set to 0
								refreshFrequency = 0;
							}
							
							log.debug(new StringBuilder("app_config.xml refresh frequency = ").append(refreshFrequency).toString());
						}
						else {
							refreshFrequency = 0;
						}
						
						if (topNode.getAttributes().getNamedItem("server_name") != null) {
							server_name = topNode.getAttributes().getNamedItem("server_name").getNodeValue();
							
							log.debug(new StringBuilder("app_config.xml server_name = ").append(server_name).toString());
						}
						else {
							server_name = "";
						}
						
						if (topNode.getAttributes().getNamedItem("server_port") != null) {
							server_port = topNode.getAttributes().getNamedItem("server_port").getNodeValue();
							
							log.debug(new StringBuilder("app_config.xml server_port = ").append(server_port).toString());
						}
						else {
							server_port = "";
						}
					}
					
					// getElementsByTagName searches the whole document in document order, so
					// application elements nested at any depth are included.
					NodeList nl = document.getElementsByTagName("application");
					if (nl == null) {
						log.warn("Can't find application");
					}

					for (int i = 0;i<nl.getLength();i++) {
						HashMap xml_variables = new HashMap();
						
						Node node = nl.item(i);
						NamedNodeMap nnm = node.getAttributes();
						// An application element without a name attribute makes getNamedItem
						// return null, so the next line throws NullPointerException, aborting the
						// load and leaving the old map in place.
						node = nnm.getNamedItem("name");
						appName = node.getNodeValue();
						
						variableName = null;  
						variableValue = null;
						  
						node = nl.item(i);
						NodeList props = node.getChildNodes();
						// Each child element becomes a variable named by its tag, with its first
						// child's node value as value or "" when empty; for example, an extract
						// application with children database holding db1 and an empty context
						// yields extract -> {database=db1, context=""}.
						for (int j = 0;j<props.getLength();j++) {
							Node prop = props.item(j);
						  
							// Non-element children such as whitespace text are not read, but
							// variableName still holds the previous element, so the put below just
							// stores that same pair again; a repeated tag keeps its last value.
							if (prop.getNodeType() == Node.ELEMENT_NODE) {
								variableName = prop.getNodeName();
								if (prop.getFirstChild() != null)
									variableValue = prop.getFirstChild().getNodeValue();
								else
									variableValue = "";
							}
						  
							if (variableName != null) 
								xml_variables.put(variableName, variableValue);                                   
						}
						// Two application elements with the same name leave only the later one's
						// variables.
						newApps.put(appName,xml_variables);
					}
					// Reached only after every application element has been converted, which is
					// what lets readers keep using the old map during a reload.
					apps = newApps;
				}
				catch (org.xml.sax.SAXParseException spe) {
					
					// The parser, configuration and I/O exceptions are all rethrown unchanged; the
					// finally block closes the stream on success and on failure alike.
					throw spe;
				}
				catch (org.xml.sax.SAXException sxe) {
					
					throw sxe;
				}
				catch (javax.xml.parsers.ParserConfigurationException pce) {
					
					throw pce;
				}
				catch (java.io.IOException ioe) {
					
					throw ioe;
				}
				finally {
					appConfigXml.close();
				}
				
				
	}

	     	
	//Application names and configuration variable keys
	public static final String HONORARIA_PROCESSING_APP = "honoraria_processing";
	/**
	 * Application names are meant to match the name attributes of application elements and are
	 * passed as the first argument of getConfigurationVariable.
	 */
	public static final String SURVEY_CONTROL_APP = "survey_control";
	public static final String EXTRACT_APP = "extract";
	public static final String RECRUITMENT_APP = "recruitment";
	public static final String SURVEY_REPORTING_APP = "survey_reporting";
	public static final String SURVEY_TESTING_APP = "survey_testing";
	public static final String SYNERGY_APP = "synergy";
	public static final String CUSTOMER_SERVICE_APP = "customer_service";
	public static final String PROJECT_MANAGEMENT_APP = "project";
	public static final String INFRASTRUCTURE_TOOLS_APP = "inf_tools";
	public static final String MULTIMEDIA_APP = "mm";
	public static final String SITE_ACTIVITY_APP = "site_activity";
	public static final String DEFAULT_APP = "static";
	public static final String CPI_APP = "cpi";
	public static final String PHIL_APP = "phil";
	public static final String DATA_MANAGEMENT_APP = "data_mgmt";
	public static final String CPI2_APP = "cpi2";
	public static final String OSM_APP = "osm";
	public static final String INVENTORY_CONTROL_APP = "inventory_control";
	/**
	 * Variable keys are meant to match child element tag names inside an application and are
	 * passed as the second argument of getConfigurationVariable.
	 */
	public static final String DATABASE_NAME =  "database";
    public static final String PROD_DATABASE_NAME =  "prod_database";
    public static final String WORKSTATION_DATABASE_NAME =  "workstation_database";
    public static final String PROMOTION_DATABASE_NAME =  "promotion_database";
    public static final String WEB_APP_CONTEXT =  "context";
    public static final String POSITIVE_PAY_OUTPUT_DIR = "positive_pay_output_file_dir";
    public static final String DELETED_PROGRAM_BACKUP_DIRECTORY = "deleted_program_backup_directory";
    public static final String SURVEY_PROMOTION_LOG_DIRECTORY = "survey_promotion_log_directory";
    public static final String FLAT_INVENTORY_DATABASE = "flat_inventory_database";
    public static final String INVENTORY_SPECIALTIES_DATABASE = "inventory_specialties_database";
    
}
