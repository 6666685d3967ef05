/*
 * Holds the shared constants and process-wide settings of an admin and deploy tool. It also turns
 * integer document-type codes into the DTD public ID, system ID, main file name and description
 * used for XML config and deployment descriptors. Callers pass a CONTEXT_LEVEL_TOP or
 * CONTEXT_TYPE_* code to the four lookup methods, each a chain of == tests where the first match
 * wins. The two system-ID methods share one branch set and differ only in prefix: LOCAL_DTD_PATH
 * or DTD_PATH, both mutable statics read on each call. getMainFileName falls back to
 * getFileDescription for codes it has no file name for.
 */
package jeus.tool.common;

import java.awt.Color;

import jeus.util.properties.JeusBootstrapProperties;

/**
 * Every member except monitorColorList is static, so callers use the class without an instance.
 * Its public non-final static fields are shared settings that any code in the same class loader
 * can read or overwrite.
 */
public class WIOParameters {

  /**
   * Read from the running JVM when the class initializes, e.g. "/" on Unix-like systems and "\" on
   * Windows. Every path constant below joins its parts with it.
   */
  public static final String FS = System.getProperty("file.separator");
  public static final String XML = "xml";
  public static final String SERVLET_HOME_AUTO = "servlet:";
  public static final String WEB_INF = "WEB-INF";
  public static final String WEB_CONF = "web.conf";
  public static final String SOURCE_JAR_AUTO = "ejb:/sourceJar.jar";

  /**
   * Copied once from JeusBootstrapProperties at class initialization, and the two paths below are
   * built from this copy. A later change there is not reflected here.
   */
  public static final String JEUS_HOME = JeusBootstrapProperties.JEUS_HOME;
  /**
   * With FS "/" and a JEUS_HOME of "/opt/srv", this becomes "/opt/srv/workspace".
   */
  public static final String WORKSPACE_DIR = JEUS_HOME + FS + "workspace";
  /**
   * Continuing that example, the value is "/opt/srv/workspace/deployment".
   */
  public static final String WORKING_DIR = WORKSPACE_DIR + FS + "deployment";

  /**
   * getMainFileName returns string literals with the same text as these names instead of using the
   * constants. Renaming a file here therefore also needs the matching literal there changed.
   */
  public static final String JEUS_MAIN_XML = "JEUSMain.xml";
  public static final String EJB_MAIN_XML = "EJBMain.xml";
  public static final String SERVLET_MAIN_XML = "WEBMain.xml";
  public static final String JMS_MAIN_XML = "JMSMain.xml";
  public static final String FILE_REALM_XML = "file-realm.xml";
  public static final String JNLP_MAIN_XML = "JNLPMain.xml";

  public static final String JPS_MAIN_XML = "JPSMain.xml";
  public static final String JPS_RESOURCE_SCHEMA_XML = "JPSConfig.xml";


  /*
   * DD Resource
   */
  public static final String JEUS_CLIENT_DD_XML = "jeus-client-dd.xml";


  /*
   * ***************************************************************
   * Boot level
   */
  public static final int CONTEXT_LEVEL_DEFAULT = 0;
  /**
   * Shares the value 1 with CONTEXT_TYPE_SYSTEM and ADMIN_UI_WINDOW. The lookup methods compare by
   * value, so passing any of the three selects the top-level config branch.
   */
  public static final int CONTEXT_LEVEL_TOP = 1;
  /**
   * Shares 10 with CONTEXT_TYPE_ENGINE_GROUP. No lookup method has a branch for 10, so both get
   * the default results.
   */
  public static final int CONTEXT_LEVEL_DOMAIN = 10;
  public static final int CONTEXT_LEVEL_ELEMENT = 20;
  public static final int CONTEXT_LEVEL_ADMIN_UI = 30;
  // for analysis
  public static final int CONTEXT_LEVEL_ANALYSIS_ELEMENT = 21;

  // for domain context
  public static final String CONTEXT_DOMAIN_ADMIN = "domain_admin";
  /**
   * Plain string keys; no method in this class reads them.
   */
  public static final String CONTEXT_DOMAIN_DEPLOY = "domain_deploy";
  public static final String CONTEXT_DOMAIN_ANALYSIS = "domain_analysis";
  public static final String CONTEXT_DOMAIN_RELOAD = "domain_reload";

  // Description about deployment for each module type.
  public static String EAR_DEPLOY_EXPLAIN = "Deployment of EAR Module can be done in " + "2 mode : Batch Mode and Interactive Mode.\n ";
  static {
    // Static blocks run in source order right after the field initializer above, at class
    // initialization. Other classes therefore see the joined text, unless something reassigns this
    // non-final field.
    EAR_DEPLOY_EXPLAIN += "In the Batch Mode, it is assumed that each sub module " + "contains corresponding JEUS DD in the package. ";
    EAR_DEPLOY_EXPLAIN += "You must choose the Engine Container to perform the deployment.\n ";
    EAR_DEPLOY_EXPLAIN += "In the Interactive mode, You perform deployment for each module one by one by creating JEUS DD file and set the target engine.";
  }

  /**
   * Built the same way: an initializer, then a static block that appends. Like the other help
   * texts it is non-final and can be replaced at run time.
   */
  public static String EJB_DEPLOY_EXPLAIN = "Deployment of EJB can be done in 2 mode : JAR and DIR.\n ";
  static {
    EJB_DEPLOY_EXPLAIN += "DIR mode is basically extracting all the content of jar " + "files into " + "EJB_HOME directory. ";
    EJB_DEPLOY_EXPLAIN += "In the JAR mode, you can deploy the EJB Module as jar " + "format without extraction. ";
    EJB_DEPLOY_EXPLAIN += "To switch the mode, '-Djeus.ejb.classloadingmode' option " + "must be set.";
  }

  /**
   * The appended pieces end with a space so the sentences join cleanly; keep that when adding
   * text.
   */
  public static String WEB_DEPLOY_EXPLAIN = "The WEB Module is deployed onto the context group as one context. ";
  static {
    WEB_DEPLOY_EXPLAIN += "The content of war file is extracted in the context group " + "path under WEB_HOME " + "directory. ";
    WEB_DEPLOY_EXPLAIN += "The deployment descriptor for the JEUS specific information " + "is created as 'jeus-web-dd_contextname.xml' " + "under the engine " + "directory.";
  }

  public static String RAR_DEPLOY_EXPLAIN = "The deployment of RAR module is basically transfering files into lib directory. ";
  static {
    RAR_DEPLOY_EXPLAIN += "All the jar files will be transferred into JEUS_HOME/lib" + "/datasource and other system " + "library into JEUS_HOME/lib/system. ";
    RAR_DEPLOY_EXPLAIN += "You must set the <connector-source> of the JEUSMain.xml " + "afterwards.";
  }

  public static String APP_CLIENT_DEPLOY_EXPLAIN = "In the Application Client Module deployment, the jar file is copied into " + "the CLIENT_HOME " + "directory and ";
  static {
    APP_CLIENT_DEPLOY_EXPLAIN += "the deployment descriptor jeus-client-dd.xml is " + "created under the same directory.";
  }

  public static String MODULE_DEPLOY_EXPLAIN = "The deployment procedure for J2EE Module is unified since JEUS 5. ";
  static {
    MODULE_DEPLOY_EXPLAIN += "Regardless of module type, you must specify Deployment " + "Target and optionally choose " + "the deployment plan jar file. ";
    MODULE_DEPLOY_EXPLAIN += "If the deployment plan jar file is not specified, the " + "tool assumes that the DD file for " + "corresponding module exist within the module.";
  }

  /**
   * Unlike the other help texts, this one is built in a single expression with no static block,
   * and it starts with a space.
   */
  public static String MODULE_CONTROL_EXPLAIN = " Regardless of module type, the status of the module can be one of " + "ftped, stopped (or distributed), started. " + " You can control the status of the module " + "through this dialog.";

  // for administration UI type
  public static final int ADMIN_UI_TAB = 0;
  /**
   * ADMIN_UI_TAB's 0 equals CONTEXT_LEVEL_DEFAULT and CONTEXT_TYPE_DEFAULT, and this 1 equals
   * CONTEXT_LEVEL_TOP. These values are only distinct within their own group.
   */
  public static final int ADMIN_UI_WINDOW = 1;

  /*
   *
   * Admin-UI type
   */
  public static final int CONTEXT_TYPE_TOOL_OPTION = -10;
  /**
   * The value 0 matches no branch in any lookup method. It yields "public id", "system id" and " a
   * file".
   */
  public static final int CONTEXT_TYPE_DEFAULT = 0;
  /**
   * Has no branch of its own; it gets the CONTEXT_LEVEL_TOP results because both are 1.
   */
  public static final int CONTEXT_TYPE_SYSTEM = 1;
  public static final int CONTEXT_TYPE_EJB_ENGINE = 2;
  public static final int CONTEXT_TYPE_JMS_ENGINE = 3;
  public static final int CONTEXT_TYPE_WEB_ENGINE = 4;
  public static final int CONTEXT_TYPE_WS_ENGINE = 5;
  public static final int CONTEXT_TYPE_SECURITY_CONFIG = 6;
  public static final int CONTEXT_TYPE_SECURITY_REALM = 7;
  public static final int CONTEXT_TYPE_NODE = 8;
  public static final int CONTEXT_TYPE_ENGINE_CONTAINER = 9;
  public static final int CONTEXT_TYPE_ENGINE_GROUP = 10;
  public static final int CONTEXT_TYPE_DATASOURCE = 11;
  public static final int CONTEXT_TYPE_DATABASE = 12;
  /**
   * CONTEXT_TYPE_SECURITY and CONTEXT_TYPE_SECURITY_REALM map to the same public ID, DTD file and
   * main file name. Only getFileDescription tells them apart.
   */
  public static final int CONTEXT_TYPE_SECURITY = 100;
  public static final int SECURITY_INFO_USERS = 101;
  public static final int SECURITY_INFO_USER = 102;
  public static final int SECURITY_INFO_GROUPS = 103;
  public static final int SECURITY_INFO_GROUP = 104;
  public static final int SECURITY_INFO_ROLES = 105;
  public static final int SECURITY_INFO_ROLE = 106;
  public static final int SECURITY_INFO_ACLS = 107;
  public static final int SECURITY_INFO_ACL = 108;
  public static final int CONTEXT_TYPE_DB_CONN_POOL_J_LABEL = 201;
  public static final int CONTEXT_TYPE_DB_CONN_POOL_J = 202;
  public static final int CONTEXT_TYPE_DB_CONN_POOL_W_LABEL = 203;
  public static final int CONTEXT_TYPE_DB_CONN_POOL_W = 204;
  public static final int CONTEXT_TYPE_CONNECTOR_INFO_LABEL = 205;
  public static final int CONTEXT_TYPE_CONNECTOR_INFO = 206;
  public static final int CONTEXT_TYPE_EJB_MODULE = 300;
  public static final int CONTEXT_TYPE_EJB_BEAN = 301;
  public static final int CONTEXT_TYPE_WEB_CONTEXT_GROUP = 401;
  public static final int CONTEXT_TYPE_WEB_CONTEXT = 402;
  public static final int CONTEXT_TYPE_WEB_SERVLET = 403;
  public static final int CONTEXT_TYPE_WEB_LISTENER_LABEL = 404;
  public static final int CONTEXT_TYPE_WEB_LISTENER = 405;
  public static final int CONTEXT_TYPE_JMS_CLIENT_LABEL = 500;
  public static final int CONTEXT_TYPE_JMS_CLIENT = 501;
  public static final int CONTEXT_TYPE_JMS_DSUBSCRIBER_LABEL = 502;
  public static final int CONTEXT_TYPE_JMS_DSUBSCRIBER = 503;
  public static final int CONTEXT_TYPE_JMS_DESTINATION_LABEL = 504;
  public static final int CONTEXT_TYPE_JMS_DESTINATION_Q = 505;
  public static final int CONTEXT_TYPE_JMS_CONNECTION_FACTORY_LABEL = 506;
  public static final int CONTEXT_TYPE_JMS_CONNECTION_FACTORY_Q = 507;
  public static final int CONTEXT_TYPE_JMS_DESTINATION_T = 508;
  public static final int CONTEXT_TYPE_JMS_CONNECTION_FACTORY_T = 509;

  public static final int CONTEXT_TYPE_JNLP_RESOURCE = 601;
  public static final int CONTEXT_TYPE_JNLP = 602;

  /**
   * Each of these three DD codes has a deploy twin, 1107 to 1109. Each twin maps to the identical
   * public ID, system IDs and description.
   */
  public static final int CONTEXT_TYPE_JEUS_DD = 1000;
  public static final int CONTEXT_TYPE_JEUS_CLIENT_DD = 1001;
  public static final int CONTEXT_TYPE_JEUS_WEB_DD = 1002;

  public static final int DEPLOY_MODULE = 1110;
  /**
   * In the lookups, only the module codes 1100, 1101, 1102, 1103 and 1105 get standard descriptor
   * DTDs. CONTEXT_TYPE_DEPLOY_EJB_BEAN and CONTEXT_TYPE_DEPLOY_SERVLET have no branches and fall
   * to the defaults.
   */
  public static final int CONTEXT_TYPE_DEPLOY_EJB_MODULE = 1100;
  public static final int CONTEXT_TYPE_DEPLOY_WEB_MODULE = 1101;
  public static final int CONTEXT_TYPE_DEPLOY_CLIENT_MODULE = 1102;
  public static final int CONTEXT_TYPE_DEPLOY_APPLICATION_MODULE = 1103;
  public static final int CONTEXT_TYPE_DEPLOY_EJB_BEAN = 1104;
  public static final int CONTEXT_TYPE_DEPLOY_RAR_MODULE = 1105;
  public static final int CONTEXT_TYPE_DEPLOY_SERVLET = 1106;
  public static final int CONTEXT_TYPE_DEPLOY_JEUS_DD = 1107;
  public static final int CONTEXT_TYPE_DEPLOY_JEUS_CLIENT_DD = 1108;
  public static final int CONTEXT_TYPE_DEPLOY_JEUS_WEB_DD = 1109;

  /**
   * None of the deploy action codes has a branch in the lookup methods.
   */
  public static final int CONTEXT_TYPE_DEPLOY_ACTION_APPLICATION = 1120;
  public static final int CONTEXT_TYPE_DEPLOY_ACTION_EJB = 1121;
  public static final int CONTEXT_TYPE_DEPLOY_ACTION_WEB = 1122;
  public static final int CONTEXT_TYPE_DEPLOY_ACTION_CLIENT = 1123;
  public static final int CONTEXT_TYPE_DEPLOY_ACTION_RAR = 1124;

  /**
   * CONTEXT_TYPE_JPS_RULESET has public and system IDs but no main file name. getMainFileName
   * therefore returns its description, "JPS Ruleset".
   */
  public static final int CONTEXT_TYPE_JPS_RESOURCE_SCHEMA = 1200;
  public static final int CONTEXT_TYPE_JPS_RULESET = 1201;
  public static final int CONTEXT_TYPE_JPS_ENGINE = 1203;


  /**
   * The log codes and TOOL_SETTING match no lookup branch.
   */
  public static final int CONTEXT_TYPE_ERROR_LOG = 2001;
  public static final int CONTEXT_TYPE_ACCESS_LOG = 2002;

  public static final int TOOL_SETTING = 3000;

  /**
   *
   * Module Status value
   */
  public static int MODULE_RUNNING = 1;
  /**
   * Unlike the other codes, the module status values are non-final, so any code can reassign them
   * at run time.
   */
  public static int MODULE_STOP = 2;
  public static int MODULE_FTP = 3;

  /**
   * For Deploy Mode (Deploy wizard)
   */
  public static final int DEPLOY_MODE_DIR = 1;
  public static final int DEPLOY_MODE_JAR = 2;

  /**
   * For Descriptor Configuration
   */
  public static final String TYPE_EJB_STRING = "ejb";
  public static final String TYPE_SERVLET_STRING = "servlet";
  public static final String TYPE_JMS_STRING = "jms";
  public static final String TYPE_WS_STRING = "ws";
  public static final String TYPE_JPS_STRING = "jps";

  public static final String WIZARD_KEY = "wizard-key";
  public static final String WIZARD_DEPLOY_KEY = "wizard-deploy-key";
  public static final String NODE_CONFIG = "node";
  /**
   * NODE_NAME and NAME both hold "name", so lookups keyed by either one are equal.
   */
  public static final String NODE_NAME = "name";
  public static final String ENGINE_CONTAINER = "engine-container";
  public static final String ENGINE_COMMAND = "engine-command";
  public static final String TYPE = "type";
  public static final String NAME = "name";
  public static final String DATABASE = "database";
  public static final String DATA_SOURCE = "data-source";
  public static final String EXPORT_NAME = "export-name";
  public static final String SECURITY_MANAGER_CONFIG = "security-manager";


  // DTD Information
  public static final String JEUS_MAIN_DTD = "jeus-main-config.dtd";
  /**
   * Bare file names. The system-ID methods prefix them with DTD_PATH or LOCAL_DTD_PATH.
   */
  public static final String EJB_MAIN_DTD = "ejb-main-config.dtd";
  public static final String SERVLET_MAIN_DTD = "web-main-config.dtd";
  public static final String JMS_MAIN_DTD = "jms-main-config.dtd";
  public static final String FILE_REALM_DTD = "file-realm.dtd";
  public static final String JNLP_MAIN_DTD = "jnlp-resource-config.dtd";

  // for DD deploy
  // EJB
  public static final String JEUS_EJB_DD_DTD = "jeus-ejb-dd.dtd";
  // Client
  public static final String JEUS_CLIENT_DD_DTD = "jeus-client-dd.dtd";
  // Web
  public static final String JEUS_WEB_DD_DTD = "jeus-web-dd.dtd";
  /**
   * Standard descriptor DTDs, used only for the five deploy module codes in the system-ID methods.
   */
  public static final String APPLICATION_DTD = "application_1_3.dtd";
  public static final String EJB_JAR_DTD = "ejb-jar_2_0.dtd";
  public static final String WEB_WAR_DTD = "web-app_2_3.dtd";
  public static final String APPLICATION_CLIENT_DTD = "application-client_1_3.dtd";
  public static final String RAR_DTD = "connector_1_0.dtd";

  // JPS Config
  public static final String JPS_RULESET_DTD = "jps-ruleset.dtd";
  public static final String JPS_RESOURCE_SCHEMA_DTD = "jps-resource-schema.dtd";
  public static final String JPS_MAIN_CONFIG_DTD = "jps-main-config.dtd";

  /*
   * ***************************************************************
   */
  public static String LOGIN_NAME = null;
  /**
   * LOGIN_NAME and LOGIN_PASSWORD stay null until some code assigns them. They are then shared by
   * all code in the class loader.
   */
  public static String LOGIN_PASSWORD = null;

  /**
   * Null until assigned; nothing in this class sets or runs it.
   */
  public static java.lang.Runnable deployDrawer = null;

  // Monitoring
  public static int FONT_SIZE = 13;
  public static String FONT = "gulim";

  // DTD Validation
  public static boolean XML_VALIDATION = false;
  /**
   * No method in this class reads these flags. By default both kinds of validation are off and
   * IGNORE_ORDER_VALIDATE is on.
   */
  public static boolean LOCAL_DTD_VALIDATION = false;
  public static boolean IGNORE_ORDER_VALIDATE = true;

  // DTD Path
  public static final String DTD_PATH_DEFAULT = "http://www.vendor.example/jeus/dtd/4.0/";
  /**
   * getSystemID reads this field on every call, so reassigning it moves all later system IDs to
   * the new location. It must end with a separator, because file names are appended directly.
   */
  public static String DTD_PATH = DTD_PATH_DEFAULT; // default
  /**
   * Built once at class initialization and ends with FS, so a DTD file name can be appended
   * directly. If the system property jeus4.home is unset, getProperty returns null and string
   * concatenation inserts the text "null" in its place. With home "/h" and FS "/", the part after
   * the prefix is "/h/config/dtds/".
   */
  public static String LOCAL_DTD_PATH = JeusBootstrapProperties.JEUS_URL_PREFIX + System.getProperty("jeus4.home") + FS + "config" + FS + "dtds" + FS;

  // To save the files before write
  public static boolean GENERATE_SAVE_BACKUP = false;

  // Forced DTD Update
  public static boolean FORCED_DTD = false;

  // Dynamic Boot
  public static boolean IS_DYNAMIC_BOOT = false;

  // XML boot
  public static boolean IS_XML_BOOT = true; // default

  public static boolean IS_EJB_RELOAD_FAST = false;

  // language type
  public static String LANGUAGE = "english";

  /*
   * Connection Time
   */
  public static int NODE_CONNECT_TIMEOUT = 5000;


  /**
   * Tests the code against each known type in order and returns the first match. Paired config and
   * deploy codes, such as CONTEXT_TYPE_JEUS_DD and CONTEXT_TYPE_DEPLOY_JEUS_DD, return the same
   * string. An unknown code yields the literal "public id", so a caller can only spot a miss by
   * comparing with that text.
   */
  public static String getPublicID(int docType) {
    if (docType == CONTEXT_LEVEL_TOP) {
      return "-//Tmax Soft, Inc.//DTD JEUS Main Config 4.0//EN";
    } else if (docType == CONTEXT_TYPE_EJB_ENGINE) {
      return "-//Tmax Soft, Inc.//DTD EJB Main Config 4.0//EN";
    } else if (docType == CONTEXT_TYPE_WEB_ENGINE) {
      return "-//Tmax Soft., Inc.//DTD WEB Main Config 4.0//EN";
    } else if (docType == CONTEXT_TYPE_JMS_ENGINE) {
      return "-//Tmax Soft, Inc.//DTD JMS Main Config 4.0//EN";
    } else if (docType == CONTEXT_TYPE_SECURITY) {
      return "-//Tmax Soft, Inc.//DTD File Realm 4.0//EN";
    } else if (docType == CONTEXT_TYPE_SECURITY_REALM) {
      return "-//Tmax Soft, Inc.//DTD File Realm 4.0//EN";
    } else if (docType == CONTEXT_TYPE_JNLP_RESOURCE) {
      return "-//Tmax Soft, Inc.//DTD JNLP Resource Config 4.0//EN";
    } else if (docType == CONTEXT_TYPE_JNLP) {
    	// CONTEXT_TYPE_JNLP is the only code answered with null, here and in both system-ID
    	// methods. getFileDescription, and through it getMainFileName, return text for it instead.
    	return null;
    	
    } else if (docType == CONTEXT_TYPE_JEUS_DD) {
      return "-//Tmax Soft, Inc.//DTD JEUS EJB Deployment Info 4.0//EN";
    } else if (docType == CONTEXT_TYPE_DEPLOY_JEUS_DD) {
      return "-//Tmax Soft, Inc.//DTD JEUS EJB Deployment Info 4.0//EN";
    } else if (docType == CONTEXT_TYPE_JEUS_CLIENT_DD) {
      return "-//Sun Microsystems, Inc.//DTD JEUS Application Client 4.0//EN";
    } else if (docType == CONTEXT_TYPE_DEPLOY_JEUS_CLIENT_DD) {
      return "-//Sun Microsystems, Inc.//DTD JEUS Application Client 4.0//EN";
    } else if (docType == CONTEXT_TYPE_JEUS_WEB_DD) {
      return "-//Tmax Soft., Inc.//DTD JEUS WEB Deployment Info 4.0//EN";
    } else if (docType == CONTEXT_TYPE_DEPLOY_JEUS_WEB_DD) {
      return "-//Tmax Soft., Inc.//DTD JEUS WEB Deployment Info 4.0//EN";
    } else if (docType == CONTEXT_TYPE_TOOL_OPTION) {
      return "-//Tmax Soft., Inc.//DTD JEUS Tool Option 4.0//EN";
    } else if (docType == CONTEXT_TYPE_DEPLOY_APPLICATION_MODULE) {
      return "-//Sun Microsystems, Inc.//DTD J2EE Application 1.3//EN";
    } else if (docType == CONTEXT_TYPE_DEPLOY_EJB_MODULE) {
      return "-//Sun Microsystems, Inc.//DTD Enterprise JavaBeans 2.0//EN";
    } else if (docType == CONTEXT_TYPE_DEPLOY_WEB_MODULE) {
      return "-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN";
    } else if (docType == CONTEXT_TYPE_DEPLOY_CLIENT_MODULE) {
      return "-//Sun Microsystems, Inc.//DTD J2EE Application Client 1.3//EN";
    } else if (docType == CONTEXT_TYPE_DEPLOY_RAR_MODULE) {
      return "-//Sun Microsystems, Inc.//DTD Connector 1.0//EN";
    }
    // For JPS
    else if (docType == CONTEXT_TYPE_JPS_RESOURCE_SCHEMA) {
      return "-//Tmax Soft., Inc.//DTD Jeus Personalization Server Schema Info.//EN";
    } else if (docType == CONTEXT_TYPE_JPS_RULESET) {
      return "-//Tmax Soft., Inc.//DTD Jeus Personalization Server RuleSet.//EN";
    } else if (docType == CONTEXT_TYPE_JPS_ENGINE) {
      return "-//Tmax Soft, Inc.//DTD Jeus Personalization Server Config.//EN";
    }
    // Reached by every code with no branch, including 0, 10 and all deploy action, log and
    // JPS-less codes.
    return "public id";
  }

  /**
   * Has the same branches as getSystemID but prefixes with LOCAL_DTD_PATH. For example,
   * CONTEXT_TYPE_WEB_ENGINE (4) gives LOCAL_DTD_PATH + "web-main-config.dtd".
   * CONTEXT_TYPE_SECURITY and CONTEXT_TYPE_SECURITY_REALM both give the file-realm DTD.
   */
  public static String getLocalSystemID(int docType) {
    if (docType == CONTEXT_LEVEL_TOP) {
      return LOCAL_DTD_PATH + JEUS_MAIN_DTD;
    } else if (docType == CONTEXT_TYPE_EJB_ENGINE) {
      return LOCAL_DTD_PATH + EJB_MAIN_DTD;
    } else if (docType == CONTEXT_TYPE_WEB_ENGINE) {
      return LOCAL_DTD_PATH + SERVLET_MAIN_DTD;
    } else if (docType == CONTEXT_TYPE_JMS_ENGINE) {
      return LOCAL_DTD_PATH + JMS_MAIN_DTD;
    } else if (docType == CONTEXT_TYPE_SECURITY) {
      return LOCAL_DTD_PATH + FILE_REALM_DTD;
    } else if (docType == CONTEXT_TYPE_SECURITY_REALM) {
      return LOCAL_DTD_PATH + FILE_REALM_DTD;
    } else if (docType == CONTEXT_TYPE_JNLP_RESOURCE) {
      return LOCAL_DTD_PATH + JNLP_MAIN_DTD;
    } else if (docType == CONTEXT_TYPE_JNLP) {
    	return null;
    } else if (docType == CONTEXT_TYPE_JEUS_DD) {
      return LOCAL_DTD_PATH + JEUS_EJB_DD_DTD;
    } else if (docType == CONTEXT_TYPE_DEPLOY_JEUS_DD) {
      return LOCAL_DTD_PATH + JEUS_EJB_DD_DTD;
    } else if (docType == CONTEXT_TYPE_JEUS_CLIENT_DD) {
      return LOCAL_DTD_PATH + JEUS_CLIENT_DD_DTD;
    } else if (docType == CONTEXT_TYPE_DEPLOY_JEUS_CLIENT_DD) {
      return LOCAL_DTD_PATH + JEUS_CLIENT_DD_DTD;
    } else if (docType == CONTEXT_TYPE_JEUS_WEB_DD) {
      return LOCAL_DTD_PATH + JEUS_WEB_DD_DTD;
    } else if (docType == CONTEXT_TYPE_DEPLOY_JEUS_WEB_DD) {
      return LOCAL_DTD_PATH + JEUS_WEB_DD_DTD;
    } else if (docType == CONTEXT_TYPE_DEPLOY_APPLICATION_MODULE) {
      return LOCAL_DTD_PATH + APPLICATION_DTD;
    } else if (docType == CONTEXT_TYPE_DEPLOY_EJB_MODULE) {
      return LOCAL_DTD_PATH + EJB_JAR_DTD;
    } else if (docType == CONTEXT_TYPE_DEPLOY_WEB_MODULE) {
      return LOCAL_DTD_PATH + WEB_WAR_DTD;
    } else if (docType == CONTEXT_TYPE_DEPLOY_CLIENT_MODULE) {
      return LOCAL_DTD_PATH + APPLICATION_CLIENT_DTD;
    } else if (docType == CONTEXT_TYPE_DEPLOY_RAR_MODULE) {
      return LOCAL_DTD_PATH + RAR_DTD;
    } else if (docType == CONTEXT_TYPE_TOOL_OPTION) {
      // The tool-option DTD is named by a literal here and in getSystemID rather than by a
      // constant, so a rename must change both.
      return LOCAL_DTD_PATH + "tool-option.dtd";
    } else if (docType == CONTEXT_TYPE_JPS_RESOURCE_SCHEMA) {
      return LOCAL_DTD_PATH + JPS_RESOURCE_SCHEMA_DTD;
    } else if (docType == CONTEXT_TYPE_JPS_RULESET) {
      return LOCAL_DTD_PATH + JPS_RULESET_DTD;
    } else if (docType == CONTEXT_TYPE_JPS_ENGINE) {
      return LOCAL_DTD_PATH + JPS_MAIN_CONFIG_DTD;
    }
    // The fallback is a bare literal, not prefixed with LOCAL_DTD_PATH.
    return "system id";
  }

  /**
   * Reads the mutable DTD_PATH at call time. For example, with DTD_PATH "/dtds/",
   * CONTEXT_TYPE_DEPLOY_RAR_MODULE (1105) gives "/dtds/connector_1_0.dtd". Unknown codes get the
   * unprefixed "system id".
   */
  public static String getSystemID(int docType) {
    // Path
    if (docType == CONTEXT_LEVEL_TOP) {
      return DTD_PATH + JEUS_MAIN_DTD;
    } else if (docType == CONTEXT_TYPE_EJB_ENGINE) {
      return DTD_PATH + EJB_MAIN_DTD;
    } else if (docType == CONTEXT_TYPE_WEB_ENGINE) {
      return DTD_PATH + SERVLET_MAIN_DTD;
    } else if (docType == CONTEXT_TYPE_JMS_ENGINE) {
      return DTD_PATH + JMS_MAIN_DTD;
    } else if (docType == CONTEXT_TYPE_SECURITY) {
      return DTD_PATH + FILE_REALM_DTD;
    } else if (docType == CONTEXT_TYPE_SECURITY_REALM) {
      return DTD_PATH + FILE_REALM_DTD;
    } else if (docType == CONTEXT_TYPE_JNLP_RESOURCE) {
      return DTD_PATH + JNLP_MAIN_DTD;
    } else if (docType == CONTEXT_TYPE_JNLP) {
    	return null;
    } else if (docType == CONTEXT_TYPE_JEUS_DD) {
      return DTD_PATH + JEUS_EJB_DD_DTD;
    } else if (docType == CONTEXT_TYPE_DEPLOY_JEUS_DD) {
      return DTD_PATH + JEUS_EJB_DD_DTD;
    } else if (docType == CONTEXT_TYPE_JEUS_CLIENT_DD) {
      return DTD_PATH + JEUS_CLIENT_DD_DTD;
    } else if (docType == CONTEXT_TYPE_DEPLOY_JEUS_CLIENT_DD) {
      return DTD_PATH + JEUS_CLIENT_DD_DTD;
    } else if (docType == CONTEXT_TYPE_JEUS_WEB_DD) {
      return DTD_PATH + JEUS_WEB_DD_DTD;
    } else if (docType == CONTEXT_TYPE_DEPLOY_JEUS_WEB_DD) {
      return DTD_PATH + JEUS_WEB_DD_DTD;
    } else if (docType == CONTEXT_TYPE_DEPLOY_APPLICATION_MODULE) {
      return DTD_PATH + APPLICATION_DTD;
    } else if (docType == CONTEXT_TYPE_DEPLOY_EJB_MODULE) {
      return DTD_PATH + EJB_JAR_DTD;
    } else if (docType == CONTEXT_TYPE_DEPLOY_WEB_MODULE) {
      return DTD_PATH + WEB_WAR_DTD;
    } else if (docType == CONTEXT_TYPE_DEPLOY_CLIENT_MODULE) {
      return DTD_PATH + APPLICATION_CLIENT_DTD;
    } else if (docType == CONTEXT_TYPE_DEPLOY_RAR_MODULE) {
      return DTD_PATH + RAR_DTD;
    } else if (docType == CONTEXT_TYPE_TOOL_OPTION) {
      return DTD_PATH + "tool-option.dtd";
    } else if (docType == CONTEXT_TYPE_JPS_RESOURCE_SCHEMA) {
      return DTD_PATH + JPS_RESOURCE_SCHEMA_DTD;
    } else if (docType == CONTEXT_TYPE_JPS_RULESET) {
      return DTD_PATH + JPS_RULESET_DTD;
    } else if (docType == CONTEXT_TYPE_JPS_ENGINE) {
      return DTD_PATH + JPS_MAIN_CONFIG_DTD;
    }
    return "system id";
  }

  /**
   * Only nine codes get real file names. All others are passed to getFileDescription, so the
   * result is not always a file name: CONTEXT_TYPE_JEUS_DD gives "JEUS EJB DD", and an unknown
   * code gives " a file".
   */
  public static String getMainFileName(int type) {
    if (type == CONTEXT_LEVEL_TOP) {
      return "JEUSMain.xml";
    } else if (type == CONTEXT_TYPE_EJB_ENGINE) {
      return "EJBMain.xml";
    } else if (type == CONTEXT_TYPE_WEB_ENGINE) {
      return "WEBMain.xml";
    } else if (type == CONTEXT_TYPE_JMS_ENGINE) {
      return "JMSMain.xml";
    } else if (type == CONTEXT_TYPE_SECURITY) {
      return "file-realm.xml";
    } else if (type == CONTEXT_TYPE_SECURITY_REALM) {
      return "file-realm.xml";
    } else if (type == CONTEXT_TYPE_JNLP_RESOURCE) {
      return "JNLPMain.xml";
    } else if (type == CONTEXT_TYPE_JPS_ENGINE) {
      // CONTEXT_TYPE_JPS_ENGINE's file text matches JPS_MAIN_XML, and
      // CONTEXT_TYPE_JPS_RESOURCE_SCHEMA's below matches JPS_RESOURCE_SCHEMA_XML.
      return "JPSMain.xml";
    } else if (type == CONTEXT_TYPE_JPS_RESOURCE_SCHEMA) {
      return "JPSConfig.xml";
    }
    // This delegation means any code added to getFileDescription also changes what this method
    // returns for that code.
    return getFileDescription(type);
  }

  /**
   * Covers every code the other lookups name, plus CONTEXT_TYPE_JNLP, and never returns null.
   * Paired config and deploy codes share one text.
   */
  public static String getFileDescription(int type) {
    if (type == CONTEXT_LEVEL_TOP) {
      return "Jeus System Config";
    } else if (type == CONTEXT_TYPE_EJB_ENGINE) {
      return "EJB Main Config";
    } else if (type == CONTEXT_TYPE_WEB_ENGINE) {
      return "WEB Main Config";
    } else if (type == CONTEXT_TYPE_JMS_ENGINE) {
      return "JMS Main Config";
    } else if (type == CONTEXT_TYPE_SECURITY) {
      return "Security Config";
    } else if (type == CONTEXT_TYPE_SECURITY_REALM) {
      return "File Realm";
    } else if (type == CONTEXT_TYPE_JNLP_RESOURCE) {
      return "JNLP Resource Config";
    } else if (type == CONTEXT_TYPE_JNLP) {
      return "JNLP Description";
    } else if (type == CONTEXT_TYPE_JEUS_DD) {
      return "JEUS EJB DD";
    } else if (type == CONTEXT_TYPE_DEPLOY_JEUS_DD) {
      return "JEUS EJB DD";
    } else if (type == CONTEXT_TYPE_JEUS_CLIENT_DD) {
      return "JEUS CLIENT DD";
    } else if (type == CONTEXT_TYPE_DEPLOY_JEUS_CLIENT_DD) {
      return "JEUS CLIENT DD";
    } else if (type == CONTEXT_TYPE_JEUS_WEB_DD) {
      return "JEUS WEB DD";
    } else if (type == CONTEXT_TYPE_DEPLOY_JEUS_WEB_DD) {
      return "JEUS WEB DD";
    } else if (type == CONTEXT_TYPE_DEPLOY_APPLICATION_MODULE) {
      return "JEUS Appplication DD";
    } else if (type == CONTEXT_TYPE_DEPLOY_EJB_MODULE) {
      return "EJB Jar DD";
    } else if (type == CONTEXT_TYPE_DEPLOY_WEB_MODULE) {
      return "WEB War DD";
    } else if (type == CONTEXT_TYPE_DEPLOY_CLIENT_MODULE) {
      return "Application Client DD";
    } else if (type == CONTEXT_TYPE_DEPLOY_RAR_MODULE) {
      return "Connector RAR DD";
    } else if (type == CONTEXT_TYPE_TOOL_OPTION) {
      return "Tool Option Config";
    } else if (type == CONTEXT_TYPE_JPS_RESOURCE_SCHEMA) {
      return "JPS Resource Schema";
    } else if (type == CONTEXT_TYPE_JPS_RULESET) {
      return "JPS Ruleset";
    } else if (type == CONTEXT_TYPE_JPS_ENGINE) {
      return "JPS Main Config";
    }
    // The fallback begins with a space, unlike every other result. Code that trims or compares
    // this result must allow for it.
    return " a file";
  }


  /*
   * Monitor Configuration parameter
   */
  public Color[] monitorColorList = { Color.yellow, Color.green, Color.pink, Color.magenta, Color.cyan, Color.red, Color.blue };

}
