package jeus.server.config.util;

/**
 * Builds the queries of the domain configuration elements that observers watch and that
 * configuration changes are keyed by. A list element is selected by its id property with
 * "{? id == 'value' }"; passing "%s" as a value gives the pattern of the query.
 */
public class QueryFactory {

    /**
     * Property queries relative to the domain element, of the kind a handler's getQueries returns.
     */
    public static final String[] DOMAIN_SUBS = { "description", "applicationRepositories", "domainBackup",
            "enableJsonCommand", "enableToResynchronizeApplications", "enableWebadmin", "systemClusteringFramework" };

    public static final String[] DOMAIN_BACKUP_SUBS = { "backupOnBoot", "backupDir", "nodeName" };

    public static final String[] SYSTEM_CLUSTERING_FRAMEWORK_SUBS = { "heartbeatAddress", "heartbeatPort",
            "useVirtualMulticast", "failureDetectionTimeout", "failureVerificationTimeout", "leaderDiscoveryTimeout",
            "minThreadPoolSize", "maxThreadPoolSize" };

    public static final String[] SERVER_SUBS = { "group", "useMEJB", "classFtp", "logStdoutToRawFormat", "nodeName",
            "logHome", "engineInitOnStartup", "useWebEngine", "useEjbEngine", "useJmsEngine", "actionOnResourceLeak",
            "enableInterop", "dataSourceRemoteLookup", "jmxManager", "namingServer", "jmsEngine", "jmsResource",
            "webEngine", "resRef" };

    /**
     * A query may take more than one step, as "servers.serverName" does.
     */
    public static final String[] CLUSTER_SUBS = { "servers.serverName", "useMEJB", "classFtp", "jmsResource",
            "sessionClusterConfig", "enableInterop", "resRef" };

    public static final String[] SECURITY_MANAGER_SUBS = { "passwordValidator", "applicationDomain", "connectRetries" };

    public static final String[] PASSWORD_VALIDATOR_SUBS = { "defaultPasswordValidator", "customPasswordValidator" };

    public static final String[] TM_SUBS = { "automaticRecovery", "pooling", "activeTimeout", "commitTimeout",
            "incompleteTimeout", "prepareTimeout", "preparedTimeout", "recoveryTimeout", "txLogDir" };

    public static final String[] SCHEDULER_SUBS = { "pooling", "enabled" };

    public static final String[] TP_SUBS = { "min", "max", "keepAliveTime", "queueSize", "stuckThreadHandling" };

    public static final String[] DED_TP_SUBS = { "shared", "dedicated" };

    public static final String[] STUCK_THREAD_HANDLING_SUBS = { "maxStuckThreadTime", "actionOnStuckThread",
            "stuckThreadCheckPeriod" };

    public static final String[] SYSTEM_LOGGING_SUBS = { "level", "useParentHandlers", "filterClass", "formatterClass" };

    public static final String[] FILE_HANDLER_SUBS = { "level", "encoding", "filterClass", "fileName", "validDay",
            "validHour", "validSize", "bufferSize", "append", "enableRotation", "rotationDir" };

    /**
     * The SMTP, socket and user handler lists hold the same three properties.
     */
    public static final String[] SMTP_HANDLER_SUBS = { "level", "encoding", "filterClass" };

    public static final String[] SOCKET_HANDLER_SUBS = { "level", "encoding", "filterClass" };

    public static final String[] USER_HANDLER_SUBS = { "level", "encoding", "filterClass" };

    /**
     * select("servers.server", "name", "a") gives "servers.server.{? name == 'a' }". Passing "%s"
     * as the value gives the same text that Utils.getPatternedQuery makes of a filled-in query.
     */
    private static String select(String list, String id, String value) {
        return list + ".{? " + id + " == '" + value + "' }";
    }

    // servers

    public static String getServerList() {
        return "servers.server";
    }

    public static String getServer(String serverName) {
        return select(getServerList(), "name", serverName);
    }

    public static String getDataSourcesInServer(String serverName) {
        return getServer(serverName) + ".dataSources";
    }

    public static String getEjbEngine() {
        // Starts with a dot, unlike the other queries, and getActiveManagement keeps it:
        // ".ejbEngine.activeManagement".
        return ".ejbEngine";
    }

    public static String getActiveManagement() {
        return getEjbEngine() + ".activeManagement";
    }

    public static String getSystemLogging(String serverName, String loggerName) {
        return select(getServer(serverName) + ".systemLogging", "name", loggerName);
    }

    public static String getLogHandlerType(String serverName, String loggerName) {
        return getSystemLogging(serverName, loggerName) + ".handler";
    }

    public static String getLogHandlerList(String serverName, String loggerName) {
        // The handlers of different kinds share one list property; an element is selected by its
        // name.
        return getLogHandlerType(serverName, loggerName) + ".fileHandlerOrSmtpHandlerOrSocketHandler";
    }

    public static String getLogHandler(String serverName, String loggerName, String handlerName) {
        return select(getLogHandlerList(serverName, loggerName), "name", handlerName);
    }

    public static String getUserLogging(String serverName) {
        return getServer(serverName) + ".userLogging";
    }

    public static String getUserLogHandlerType(String serverName) {
        return getUserLogging(serverName) + ".handler";
    }

    public static String getUserLogHandlerList(String serverName) {
        return getUserLogHandlerType(serverName) + ".fileHandlerOrSmtpHandlerOrSocketHandler";
    }

    public static String getUserLogHandler(String serverName, String handlerName) {
        return select(getUserLogHandlerList(serverName), "name", handlerName);
    }

    // clusters

    public static String getClusterList() {
        return "clusters.cluster";
    }

    public static String getCluster(String clusterName) {
        return select(getClusterList(), "name", clusterName);
    }

    public static String getClusterServerList(String clusterName) {
        return getCluster(clusterName) + ".servers.serverName";
    }

    public static String getClusterServer(String clusterName, String serverName) {
        // The condition is on "_this_", the name that Utils.getQuery gives to an element itself.
        return select(getClusterServerList(clusterName), "_this_", serverName);
    }

    public static String getDataSourcesInCluster(String clusterName) {
        return getCluster(clusterName) + ".dataSources";
    }

    // resources

    public static String getDatabaseList() {
        return "resources.dataSource.database";
    }

    public static String getDatabase(String dataSourceId) {
        // Databases are selected by dataSourceId, not by name.
        return select(getDatabaseList(), "dataSourceId", dataSourceId);
    }

    public static String getConnectionPool(String dataSourceId) {
        // getConnectionPool("ds1") gives "resources.dataSource.database.{? dataSourceId == 'ds1'
        // }.connectionPool".
        return getDatabase(dataSourceId) + ".connectionPool";
    }

    public static String getPooling(String dataSourceId) {
        return getConnectionPool(dataSourceId) + ".pooling";
    }

    public static String getConnectionValidation(String dataSourceId) {
        return getConnectionPool(dataSourceId) + ".connectionValidation";
    }

    public static String getConnectionTrace(String dataSourceId) {
        return getConnectionPool(dataSourceId) + ".connectionTrace";
    }

    public static String getClusterDsList() {
        return "resources.dataSource.clusterDs";
    }

    public static String getClusterDs(String dataSourceId) {
        // Cluster data sources use the same id property as databases but sit in their own list.
        return select(getClusterDsList(), "dataSourceId", dataSourceId);
    }

    public static String getONSSupport(String dataSourceId) {
        return getClusterDs(dataSourceId) + ".onsSupport";
    }

    public static String getConnectorSource(String resourceAdapterModuleId) {
        return select("resources.externalSource.connector", "resourceAdapterModuleId", resourceAdapterModuleId);
    }

    // applications and libraries

    public static String getDeployedApplicationList() {
        return "deployedApplications.deployedApplication";
    }

    public static String getDeployedApplication(String applicationId) {
        return select(getDeployedApplicationList(), "id", applicationId);
    }

    public static String getApplicationPath(String applicationId) {
        return getDeployedApplication(applicationId) + ".path";
    }

    public static String getDeploymentPlan(String applicationId) {
        return getDeployedApplication(applicationId) + ".deploymentPlan";
    }

    public static String getTargetsOfDeployedApplication(String applicationId, boolean isCluster) {
        // Server and cluster targets are separate lists, so a name is only unique within one of
        // them.
        return getDeployedApplication(applicationId) + (isCluster ? ".targetCluster" : ".targetServer");
    }

    public static String getServerTargetOfDeployedApplication(String applicationId, String serverName) {
        return select(getTargetsOfDeployedApplication(applicationId, false), "name", serverName);
    }

    public static String getClusterTargetOfDeployedApplication(String applicationId, String clusterName) {
        return select(getTargetsOfDeployedApplication(applicationId, true), "name", clusterName);
    }

    public static String getDeployedLibraryList() {
        return "deployedLibraries.deployedLibrary";
    }

    public static String getDeployedLibrary(String libraryId) {
        return select(getDeployedLibraryList(), "id", libraryId);
    }

    public static String getDeployedLibrary(String libraryId, String version) {
        // A library version is selected inside the library that getDeployedLibrary(libraryId)
        // selects.
        return select(getDeployedLibrary(libraryId) + ".libraryVersion", "version", version);
    }

    public static String getTargetsOfDeployedLibrary(String libraryId, String version, boolean isCluster) {
        return getDeployedLibrary(libraryId, version) + (isCluster ? ".targetCluster" : ".targetServer");
    }

    public static String getServerTargetOfDeployedLibrary(String libraryId, String version, String serverName) {
        return select(getTargetsOfDeployedLibrary(libraryId, version, false), "name", serverName);
    }

    public static String getClusterTargetOfDeployedLibrary(String libraryId, String version, String clusterName) {
        return select(getTargetsOfDeployedLibrary(libraryId, version, true), "name", clusterName);
    }

    public static String getApplicationRepositoryList() {
        return "applicationRepositories.applicationRepository";
    }

    public static String getApplicationRepository(String path) {
        // The repository list holds plain paths, so the element itself is compared.
        return select(getApplicationRepositoryList(), "_this_", path);
    }

    // domain

    public static String getDomainBackup() {
        return "domainBackup";
    }

    public static String getSecurityDomainListQuery() {
        return "securityManager.securityDomains.securityDomain";
    }
}
