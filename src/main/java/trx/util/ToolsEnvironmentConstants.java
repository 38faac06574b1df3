/*
 * Maps the six integer environment ids to per-environment settings: display name, host, conf,
 * survey, response and template directories, connection pool name, datasource name and the hosts
 * to refresh. Each public getter is a switch over the id that returns the matching private
 * constant, and null for an id outside 0 to 5. The exception is getRefreshServers, which returns
 * an empty Vector. getEnvironmentFromTXDataSource runs the datasource mapping backwards and
 * returns -1 when nothing matches. The DATA_STAGE conf and survey paths, and the response and
 * template paths built from them, are fixed once at class initialization from the os.name system
 * property, while getLocalTempDirectory checks that property on every call.
 */
package trx.util;

import java.util.Vector;

public class ToolsEnvironmentConstants 
{
  // Local temp directories for Windows and Unix hosts.
  private static final String NT_LOCAL_TEMP_DIRECTORY = "C:\\temp\\temp_agg\\";
  private static final String UNIX_LOCAL_TEMP_DIRECTORY = "/tmp/Tools/misc/";
  
  // Environment ids.
  public final static int DEV          = 0;
  public final static int APP_STAGE    = 1;
  public final static int DATA_STAGE   = 2;
  public final static int PRODUCTION   = 3;
  public final static int MIXER_STAGE  = 4;
  public final static int PILOT        = 5;

  private final static String DEV_DISPLAY_NAME     = "DEV";
  private final static String DATA_STAGE_DISPLAY_NAME = "DATASTAGE";
  private final static String APP_STAGE_DISPLAY_NAME = "APPSTAGE";
  private final static String PRODUCTION_DISPLAY_NAME = "PRODUCTION";
  private final static String MIXER_STAGE_DISPLAY_NAME = "MIXERSTAGE";
  private final static String PILOT_DISPLAY_NAME    = "PILOT";

  private final static String DEV_HOST_NAME          = "";
  private final static String DATA_STAGE_HOST_NAME     = "server2.example";
  private final static String APP_STAGE_HOST_NAME    = "server1.example";
  private final static String PRODUCTION_HOST_NAME   = "server1.example";
  private final static String MIXER_STAGE_HOST_NAME  = "server1.example";
  private final static String PILOT_HOST_NAME     = "server1.example";

  /**
   * DEV gets this one-space string from each directory getter, so a null check on the result tells
   * DEV apart from an unknown id, which returns null.
   */
  private final static String DEV_STAGE_CONF_DIRECTORY     = " ";
  /**
   * Calls getDatastageConfDirectory during class initialization, so the OS is read once per class
   * load. This field must stay declared above the DATA_STAGE response and template fields, which
   * concatenate it by simple name and would otherwise be illegal forward references.
   */
  private final static String DATA_STAGE_CONF_DIRECTORY     = getDatastageConfDirectory();
  private final static String APP_STAGE_CONF_DIRECTORY     = "/usr/it-remote/stage/conf/";
  private final static String PRODUCTION_CONF_DIRECTORY    = "/usr/it-remote/prod/conf/";
  private final static String MIXER_STAGE_CONF_DIRECTORY    = "/usr/it-remote/stage/conf/";
  private final static String PILOT_CONF_DIRECTORY     = "/usr/it-remote/stage/conf/";

  private final static String DEV_STAGE_SURVEY_DIRECTORY     = " ";
  /**
   * Comes from its own OS check rather than from DATA_STAGE_CONF_DIRECTORY. Like the other survey
   * paths it has no trailing separator, so a separator must be added before a file name.
   */
  private final static String DATA_STAGE_SURVEY_DIRECTORY     = getDatastageSurveyDirectory();
  private final static String APP_STAGE_SURVEY_DIRECTORY     = "/usr/it-remote/stage/conf/survey";
  private final static String PRODUCTION_SURVEY_DIRECTORY    = "/usr/it-remote/prod/conf/survey";
  private final static String MIXER_STAGE_SURVEY_DIRECTORY    = "/usr/it-remote/stage/conf/survey";
  private final static String PILOT_SURVEY_DIRECTORY     = "/usr/it-remote/stage/conf/survey";

  private final static String DEV_STAGE_RESPONSE_DIRECTORY     = " ";
  /**
   * On Unix this yields /usr/it/dev/conf/program/; on Windows the conf directory is J:\ so the
   * result is J:\program/.
   */
  private final static String DATA_STAGE_RESPONSE_DIRECTORY     = DATA_STAGE_CONF_DIRECTORY + "program/";
  private final static String APP_STAGE_RESPONSE_DIRECTORY     = "/usr/it-remote/stage/conf/program/";
  private final static String PRODUCTION_RESPONSE_DIRECTORY    = "/usr/it-remote/prod/conf/program/";
  private final static String MIXER_STAGE_RESPONSE_DIRECTORY    = "/usr/it-remote/stage/conf/program/";
  private final static String PILOT_RESPONSE_DIRECTORY     = "/usr/it-remote/stage/conf/program/";

  private final static String DEV_STAGE_TEMPLATE_DIRECTORY     = " ";
  private final static String DATA_STAGE_TEMPLATE_DIRECTORY     = DATA_STAGE_CONF_DIRECTORY + "templates/";
  private final static String APP_STAGE_TEMPLATE_DIRECTORY     = "/usr/it-remote/stage/conf/templates/";
  private final static String PRODUCTION_TEMPLATE_DIRECTORY    = "/usr/it-remote/prod/conf/templates/";
  private final static String MIXER_STAGE_TEMPLATE_DIRECTORY    = "/usr/it-remote/stage/conf/templates/";
  private final static String PILOT_TEMPLATE_DIRECTORY     = "/usr/it-remote/stage/conf/templates/";


    private final static String PRODUCTION_DATABASE_CONNECTION_POOL = "ToolPoolActionOracle";
    private final static String APPSTAGE_DATABASE_CONNECTION_POOL = "ToolPoolSoundOracle";
    private final static String DATASTAGE_DATABASE_CONNECTION_POOL = "ToolPoolCameraOracle";
    private final static String DEV_DATABASE_CONNECTION_POOL = "ToolPoolLightsOracle";
    private final static String MIXERSTAGE_DATABASE_CONNECTION_POOL = "ToolPoolMixerOracle";
    private final static String PILOT_DATABASE_CONNECTION_POOL = "ToolPoolPilotOracle";

    /**
     * These six names must stay distinct, since getEnvironmentFromTXDataSource returns the first
     * environment whose name equals its argument; a duplicate would make the later environment
     * unreachable in that reverse lookup.
     */
    private final static String PRODUCTION_TX_DATASOURCE = "ACTION";
    private final static String APPSTAGE_TX_DATASOURCE = "SOUND";
    private final static String DATASTAGE_TX_DATASOURCE = "CAMERA";
    private final static String DEV_TX_DATASOURCE = "LIGHTS";
    private final static String MIXERSTAGE_TX_DATASOURCE = "MIXER";
    private final static String PILOT_TX_DATASOURCE = "PILOT";


  public static String getLocalTempDirectory()
  {
    // Any os.name not starting with Windows, such as Linux or Mac OS X, gets the Unix path. Both
    // paths end in a separator, so a file name can be appended directly.
    if (System.getProperty("os.name").startsWith("Windows"))
      return NT_LOCAL_TEMP_DIRECTORY;
    else
      return UNIX_LOCAL_TEMP_DIRECTORY;
  }

  private static String getDatastageSurveyDirectory()
  {
    if (System.getProperty("os.name").startsWith("Windows"))
      return "J:\\survey";
    else
      return "/usr/it/dev/conf/survey";
  }

  private static String getDatastageConfDirectory()
  {
    if (System.getProperty("os.name").startsWith("Windows"))
      return "J:\\";
    else
      return "/usr/it/dev/conf/";
  }

  public static String getDisplayName(int environment)
  {
    // Unknown ids, including the -1 that getEnvironmentFromTXDataSource returns on no match, fall
    // to the default and yield null.
    switch (environment) {
    case DEV:
      return DEV_DISPLAY_NAME;

    case DATA_STAGE:
      return DATA_STAGE_DISPLAY_NAME;

    case APP_STAGE:
      return APP_STAGE_DISPLAY_NAME;

    case PRODUCTION:
      return PRODUCTION_DISPLAY_NAME;
      
    case MIXER_STAGE: 
      return MIXER_STAGE_DISPLAY_NAME;

      
    case PILOT:
      return PILOT_DISPLAY_NAME;

    default: 
      return null;

    }
  }

  public static String getHostName(int environment)
  {
    switch (environment) {
    // APP_STAGE, PRODUCTION, MIXER_STAGE and PILOT all map to the same host, so the host alone
    // cannot identify the environment.
    case DEV:      return DEV_HOST_NAME;
    case DATA_STAGE:  return DATA_STAGE_HOST_NAME;
    case APP_STAGE:  return APP_STAGE_HOST_NAME;
    case PRODUCTION: return PRODUCTION_HOST_NAME;
    case MIXER_STAGE: return MIXER_STAGE_HOST_NAME;
    case PILOT:   return PILOT_HOST_NAME;
    default:      return null;
    }
  }

  // Returns the survey directory for the given environment.
  public static String getSurveyDirectory(int environment)
  {
    switch (environment) {
    case DEV:      return DEV_STAGE_SURVEY_DIRECTORY;
    case DATA_STAGE:  return DATA_STAGE_SURVEY_DIRECTORY;
    case APP_STAGE:  return APP_STAGE_SURVEY_DIRECTORY;
    case PRODUCTION: return PRODUCTION_SURVEY_DIRECTORY;
    case MIXER_STAGE: return MIXER_STAGE_SURVEY_DIRECTORY;
    case PILOT:   return PILOT_SURVEY_DIRECTORY;
    default:      return null;
    }    
  }

  // Returns the conf directory for the given environment.
  public static String getConfDirectory(int environment)
  {
    // APP_STAGE, MIXER_STAGE and PILOT share the stage path, so among the non-DEV environments
    // only PRODUCTION and DATA_STAGE have their own conf directory.
    switch (environment) {
    case DEV:      return DEV_STAGE_CONF_DIRECTORY;
    case DATA_STAGE:  return DATA_STAGE_CONF_DIRECTORY;
    case APP_STAGE:  return APP_STAGE_CONF_DIRECTORY;
    case PRODUCTION: return PRODUCTION_CONF_DIRECTORY;
    case MIXER_STAGE: return MIXER_STAGE_CONF_DIRECTORY;
    case PILOT:   return PILOT_CONF_DIRECTORY;
    default:      return null;
    }
  }

  // Returns the response directory for the given environment.
  public static String getResponseDirectory(int environment)
  {
    switch (environment) {
    case DEV:      return DEV_STAGE_RESPONSE_DIRECTORY;
    case DATA_STAGE:  return DATA_STAGE_RESPONSE_DIRECTORY;
    case APP_STAGE:  return APP_STAGE_RESPONSE_DIRECTORY;
    case PRODUCTION: return PRODUCTION_RESPONSE_DIRECTORY;
    case MIXER_STAGE: return MIXER_STAGE_RESPONSE_DIRECTORY;
    case PILOT:   return PILOT_RESPONSE_DIRECTORY;
    default:      return null;
    }
  }

  // Returns the template directory for the given environment.
  public static String getTemplateDirectory(int environment)
  {
    switch (environment) {
    case DEV:      return DEV_STAGE_TEMPLATE_DIRECTORY;
    case DATA_STAGE:  return DATA_STAGE_TEMPLATE_DIRECTORY;
    case APP_STAGE:  return APP_STAGE_TEMPLATE_DIRECTORY;
    case PRODUCTION: return PRODUCTION_TEMPLATE_DIRECTORY;
    case MIXER_STAGE: return MIXER_STAGE_TEMPLATE_DIRECTORY;
    case PILOT:   return PILOT_TEMPLATE_DIRECTORY;
    default:      return null;
    }
  }

  // Returns the database connection pool for the given environment.
  public static String getDatabaseConnectionPool(int environment)
  {
    switch (environment) {
    case DEV:      return DEV_DATABASE_CONNECTION_POOL;
    case DATA_STAGE:  return DATASTAGE_DATABASE_CONNECTION_POOL;
    case APP_STAGE:  return APPSTAGE_DATABASE_CONNECTION_POOL;
    case PRODUCTION: return PRODUCTION_DATABASE_CONNECTION_POOL;
    case MIXER_STAGE: return MIXERSTAGE_DATABASE_CONNECTION_POOL;
    case PILOT:   return PILOT_DATABASE_CONNECTION_POOL;
    default:      return null;
    }
  }

  public static String getTXDataSource(int environment)
  {
    // For ids 0 to 5, getEnvironmentFromTXDataSource(getTXDataSource(id)) returns id again; for an
    // unknown id this returns null, which the reverse lookup cannot take.
    switch (environment) {
    case DEV:      return DEV_TX_DATASOURCE;
    case DATA_STAGE:  return DATASTAGE_TX_DATASOURCE;
    case APP_STAGE:  return APPSTAGE_TX_DATASOURCE;
    case PRODUCTION: return PRODUCTION_TX_DATASOURCE;
    case MIXER_STAGE: return MIXERSTAGE_TX_DATASOURCE;
    case PILOT:   return PILOT_TX_DATASOURCE;
    default:      return null;
    }

  }

  public static int getEnvironmentFromTXDataSource(String datasource)
  {
    // A null argument throws NullPointerException here because equals is called on it. Matching is
    // case-sensitive, so pilot in lower case falls through to -1.
    if (datasource.equals(DEV_TX_DATASOURCE)) {
      return DEV;
    }
    else if (datasource.equals(APPSTAGE_TX_DATASOURCE)) {
      return APP_STAGE;
    }
    else if (datasource.equals(DATASTAGE_TX_DATASOURCE)) {
      return DATA_STAGE;
    }
    else if (datasource.equals(MIXERSTAGE_TX_DATASOURCE)) {
      return MIXER_STAGE;
    }    
    else if (datasource.equals(PILOT_TX_DATASOURCE)) {
      return PILOT;
    }
    else if (datasource.equals(PRODUCTION_TX_DATASOURCE)) {
      return PRODUCTION;
    }
    else {
      // -1 is outside the id range, so passing it on to any getter above yields null, or an empty
      // Vector from getRefreshServers.
      return -1;
    }
  }
  /**
   * Returns the list of host names to refresh for the given environment.
   * 
   * @param environment
   * @return Vector
  */
  public static Vector getRefreshServers(int environment) {
      // A new Vector is built on each call, so callers may add or remove entries without changing
      // later results; the method never returns null.
      Vector URLs = new Vector();
      switch (environment) {
          case DEV:
              // dev is empty
              return URLs;
          case APP_STAGE:
              // APP_STAGE refreshes two hosts, neither of which is server1.example, the host that
              // getHostName returns for APP_STAGE.
              URLs.addElement("server3.example");
              URLs.addElement("server4.example");
              return URLs; 
          case DATA_STAGE:
              // DATA_STAGE refreshes the same host that getHostName returns for it.
              URLs.addElement("server2.example");
              return URLs;
          // MIXER_STAGE and PILOT, like DEV and unknown ids, get an empty list, so a loop over the
          // result does nothing.
          case MIXER_STAGE:
              return URLs;                      
          case PILOT:
              return URLs;
          case PRODUCTION:
              URLs.addElement("server5.example");
              URLs.addElement("server6.example");
              return URLs;
          default:
              return URLs;
      }
  }
  
}
