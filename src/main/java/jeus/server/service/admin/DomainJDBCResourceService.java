package jeus.server.service.admin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import jeus.connector.pool.ConnectionPoolException;
import jeus.connector.pool.ConnectionPoolMonitoringInfo;
import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.descriptor.bind.DatabaseResourceJaxbHelper;
import jeus.jdbc.datasource.DBDataSourceException;
import jeus.jdbc.datasource.DataSourceConfigurationTester;
import jeus.jdbc.info.ClusterDSInfo;
import jeus.jdbc.info.JDBCConnectionPoolInfo;
import jeus.jdbc.management.JDBCResourceInternalMBean;
import jeus.jndi.JNSContext;
import jeus.jndi.JNSContextFactory;
import jeus.management.JMXUtility;
import jeus.management.enterprise.agent.MBeanServerConnectionManager2;
import jeus.security.base.SecurityCommonService;
import jeus.server.JeusServerPermissions;
import jeus.server.admin.ManagedServerManager;
import jeus.server.service.JEUSService;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_JDBC;
import jeus.util.server.JeusEnvironment;
import jeus.xml.binding.jeusDD.ClusterDsType;
import jeus.xml.binding.jeusDD.DatabaseType;

/**
 * The domain administration server's service for the data sources of domain.xml: answers their
 * configuration from the domain descriptor and drives the pools of the servers through each
 * server's JDBC resource MBean (JDBCResourceInternal).
 */
@SuppressWarnings("serial")
public class DomainJDBCResourceService extends JEUSService implements DomainJDBCResourceServiceMBean {

    private static final DomainJDBCResourceService instance = new DomainJDBCResourceService();

    public static DomainJDBCResourceService getInstance() {
        return instance;
    }

    /**
     * The MBean goes under the domain, not under a server.
     */
    private DomainJDBCResourceService() {
        setParentType(DOMAIN);
    }

    @Override
    public void createMBean(String srvName, ObjectName parent) throws InstanceAlreadyExistsException, IOException {
        instance.createMBean(srvName, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE);
    }

    @Override
    protected String initPermissionName() {
        return JeusServerPermissions.getDomainPermissionName();
    }

    /**
     * Read on each call, so every lookup sees the current descriptor.
     */
    private static JEUSDomainDescriptor domain() {
        return JEUSConfigurationRoot.getInstance().getDomainDescriptor();
    }

    private static DBDataSourceException notFound(String id) {
        return new DBDataSourceException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._426, id));
    }

    @Override
    public JDBCConnectionPoolInfo getDataSourceInformation(String id) throws DBDataSourceException {
        DatabaseType databaseType = domain().getDatabaseType(id);
        // An unknown id fails with the localized message _426, which names the id.
        if (databaseType == null)
            throw notFound(id);
        return DatabaseResourceJaxbHelper.getJDBCConnectionPoolInfo(databaseType);
    }

    @Override
    public ClusterDSInfo getClusterDSInformation(String id) throws DBDataSourceException {
        ClusterDsType clusterDsType = domain().getClusterDsType(id);
        if (clusterDsType == null)
            throw notFound(id);
        return DatabaseResourceJaxbHelper.getClusterDSInfo(clusterDsType);
    }

    @Override
    public boolean isJDBCResource(String id) {
        // Either a plain data source or a cluster data source counts.
        return domain().getDatabaseType(id) != null || isClusterDataSource(id);
    }

    @Override
    public boolean isStatementCacheEnabled(String id) {
        // The cache counts as on only when its size is above 0. An id with no plain data source
        // entry, a cluster data source included, gives false rather than an error.
        try {
            return getDataSourceInformation(id).getStatementCacheSize() > 0;
        } catch (DBDataSourceException e) {
            return false;
        }
    }

    @Override
    public boolean isClusterDataSource(String id) {
        return domain().getClusterDsType(id) != null;
    }

    @Override
    public boolean testDBConfiguration(String id) throws DBDataSourceException {
        // Returns true only when the test throws nothing; a failed test comes out as the
        // exception.
        DataSourceConfigurationTester.testDataSourceConfiguration(id);
        return true;
    }

    /**
     * One operation of a server's JDBC resource MBean.
     */
    private interface ServerOperation {
        void run(JDBCResourceInternalMBean resource) throws ConnectionPoolException;
    }

    /**
     * The JDBC resource MBean of the named server, through that server's MBean server.
     */
    private static JDBCResourceInternalMBean resourceOf(String serverName) throws ConnectionPoolException {
        // Any lookup or proxy failure becomes a ConnectionPoolException that keeps the cause.
        try {
            MBeanServerConnection connection = MBeanServerConnectionManager2.getInstance().getMBeanServerConnection(serverName);
            ObjectName objectName = JMXUtility.queryJDBCResourceInternal(connection, serverName);
            // The proxy only reaches the server when a method is called, so failures of the
            // operation itself surface later, in the caller.
            return MBeanServerInvocationHandler.newProxyInstance(connection, objectName,
                    JDBCResourceInternalMBean.class, false);
        } catch (Exception e) {
            throw new ConnectionPoolException(e.getMessage(), e);
        }
    }

    private static void onServer(String serverName, ServerOperation operation) throws ConnectionPoolException {
        try {
            operation.run(resourceOf(serverName));
        } catch (ConnectionPoolException e) {
            throw e;
        } catch (RuntimeException e) {
            throw new ConnectionPoolException(e.getMessage(), e);
        }
    }

    /**
     * Runs the operation on every server of the domain: the first list holds the servers it
     * succeeded on, the second "server: reason" for each server it failed on.
     */
    @SuppressWarnings("unchecked")
    private static List<String>[] onAllServers(ServerOperation operation) {
        List<String> succeeded = new ArrayList<>();
        List<String> failed = new ArrayList<>();
        for (String serverName : ManagedServerManager.allServerNamesInDomain()) {
            try {
                onServer(serverName, operation);
                succeeded.add(serverName);
            } catch (ConnectionPoolException e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                failed.add(serverName + ": " + cause.getMessage());
            }
        }
        // Java allows no generic array creation, hence the raw array and the unchecked warning.
        // Index 0 holds the servers that succeeded, index 1 those that failed.
        return new List[] { succeeded, failed };
    }

    @Override
    public List<String>[] createConnectionPool(String id) {
        // Runs on every server of the domain, whether or not it uses the data source.
        return onAllServers(resource -> resource.createConnectionPool(id));
    }

    @Override
    public List<String>[] destroyConnectionPool(String id) {
        return onAllServers(resource -> resource.destroyConnectionPool(id));
    }

    @Override
    public List<String>[] enableCP(String id) {
        return onAllServers(resource -> resource.enableCP(id));
    }

    @Override
    public List<String>[] disableCP(String id) {
        return onAllServers(resource -> resource.disableCP(id));
    }

    @Override
    public List<String>[] refreshConnectionPool(String id) {
        return onAllServers(resource -> resource.refreshConnectionPool(id));
    }

    @Override
    public List<String>[] shrinkCP(String id) {
        return onAllServers(resource -> resource.shrinkCP(id));
    }

    /**
     * The single-server forms throw instead of collecting results.
     */
    @Override
    public void createConnectionPool(String id, String serverName) throws ConnectionPoolException {
        onServer(serverName, resource -> resource.createConnectionPool(id));
    }

    @Override
    public void destroyConnectionPool(String id, String serverName) throws ConnectionPoolException {
        onServer(serverName, resource -> resource.destroyConnectionPool(id));
    }

    @Override
    public void enableCP(String id, String serverName) throws ConnectionPoolException {
        onServer(serverName, resource -> resource.enableCP(id));
    }

    @Override
    public void disableCP(String id, String serverName) throws ConnectionPoolException {
        onServer(serverName, resource -> resource.disableCP(id));
    }

    @Override
    public void refreshConnectionPool(String id, String serverName) throws ConnectionPoolException {
        onServer(serverName, resource -> resource.refreshConnectionPool(id));
    }

    @Override
    public void shrinkCP(String id, String serverName) throws ConnectionPoolException {
        onServer(serverName, resource -> resource.shrinkCP(id));
    }

    @Override
    public boolean isConnectionPoolCreated(String id, String serverName) throws ConnectionPoolException {
        // The proxy is called directly, so a runtime failure of the remote call arrives unwrapped,
        // unlike in onServer.
        return resourceOf(serverName).isConnectionPoolCreated(id);
    }

    @Override
    public boolean isClusterConnectionPoolCreated(String id, String serverName) throws ConnectionPoolException {
        return resourceOf(serverName).isClusterConnectionPoolCreated(id);
    }

    @Override
    public void failbackClusterDataSource(String id, String serverName) throws ConnectionPoolException {
        onServer(serverName, resource -> resource.failbackClusterDataSource(id));
    }

    @Override
    public String[] getDataSourceListOfClusterDataSource(String id, String serverName) throws ConnectionPoolException {
        return resourceOf(serverName).getDataSourceListOfClusterDataSource(id);
    }

    @Override
    public void enableAll(String serverName) throws ConnectionPoolException {
        onServer(serverName, JDBCResourceInternalMBean::enableAll);
    }

    @Override
    public void disableAll(String serverName) throws ConnectionPoolException {
        onServer(serverName, JDBCResourceInternalMBean::disableAll);
    }

    @Override
    public List<ConnectionPoolMonitoringInfo> getCPInfo(String serverName) throws ConnectionPoolException {
        return resourceOf(serverName).getCPInfo();
    }

    @Override
    public List<ConnectionPoolMonitoringInfo> getAllConnectionPoolInformation(String serverName)
            throws ConnectionPoolException {
        return resourceOf(serverName).getAllConnectionPoolInformation();
    }

    /**
     * Looks the name up in the named server's naming as it is stored, so no pool is made for the
     * lookup. The lookup runs as the code subject, which every server of the domain accepts: the
     * caller's login came through JMX and holds no password to send to another server's naming.
     */
    @Override
    public boolean isBound(String jndiName, String serverName) throws DBDataSourceException {
        Hashtable<String, Object> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, JNSContextFactory.class.getName());
        env.put(Context.PROVIDER_URL,
                JeusEnvironment.currentServerContext().getServerHostInfo(serverName).composeServerAddress());
        // The login comes before the try, so a failed login skips the logout in finally.
        SecurityCommonService.loginCodeSubjectWithRuntimeException();
        try {
            // lookup("") yields the root context. NameNotFoundException means the name is unbound;
            // other naming errors become DBDataSourceException.
            JNSContext context = (JNSContext) new InitialContext(env).lookup("");
            return context.lookupRawObject(jndiName) != null;
        } catch (NameNotFoundException e) {
            return false;
        } catch (NamingException e) {
            throw new DBDataSourceException(e.getMessage(), e);
        } finally {
            SecurityCommonService.logoutWithRuntimeException();
        }
    }
}
