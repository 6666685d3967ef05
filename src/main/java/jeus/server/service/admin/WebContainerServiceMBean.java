/*
 * Declares the management operations for the web container across servers and clusters: reloading
 * contexts, tracing how a request is processed, precompiling JSPs, suspending and resuming
 * listeners and servlets, and cluster auto-scale handling. Most operations take a server or
 * cluster name first and return per-target results as maps or lists.
 */
package jeus.server.service.admin;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;

import jeus.management.JeusManagementException;
import jeus.server.service.JEUSServiceMBean;
import jeus.util.JeusException;

public interface WebContainerServiceMBean extends JEUSServiceMBean {

    String J2EE_TYPE = "JeusService";

    String JEUS_TYPE = "WebContainerService";
    String[] parentKeyMap = {"J2EEDomain"};

    /**
     * These are plain string constants, so any comparison against them must use equals.
     */
    String ACTION_SUCCESS = "SUCCEEDED";
    String ACTION_FAIL = "FAILDED";

    Map<String, String> reloadContext(String webServerName,
                                      String contextPath) throws JeusException;

    List<String> getRequestProcessingFlow(String serverName,
                                          String contextPath,
                                          String servletPath) throws JeusException;


    /**
     * This is the only operation here declaring JeusManagementException rather than JeusException.
     */
    Map<String, String> precompileJsps(String serverName,
                                       String contextPath,
                                       String jspSystemRelPath,
                                       String compilePattern) throws JeusManagementException;

    /**
     * The suspend and resume operations return a map of maps, one inner string map per outer key,
     * instead of the flat map that reloadContext returns.
     */
    Map<String, Map<String, String>> suspendWebtobListener(String serverName,
                                                           String listenerName) throws JeusException;


    Map<String, Map<String, String>> resumeWebtobListener(String serverName,
                                                          String listenerName) throws JeusException;


    Map<String, Map<String, String>> suspendServlet(String serverName,
                                                    String contextPath,
                                                    String servletName) throws JeusException;


    Map<String, Map<String, String>> resumeServlet(String serverName,
                                                   String contextPath,
                                                   String servletName) throws JeusException;


    /**
     * Takes only a context path, with no server name, and declares no checked exception.
     */
    void enableAdminPurposeWebContext(String contextPath);


    void disableAdminPurposeWebContext(String contextPath);


    /**
     * The cluster name, action and the two int counters are passed as they are, and the method
     * returns nothing.
     */
    void notifyAutoScale(String cluster, int xClass, String action, int counter) throws JeusException;


    /**
     * AbstractMap.SimpleEntry supports setValue, so each returned name-to-integer pair is mutable.
     */
    List<AbstractMap.SimpleEntry<String, Integer>> getWebServerList(String clusterName) throws JeusException;
}
