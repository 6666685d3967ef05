/*
 * Turns a domain configuration already bound to Java objects into the runtime view that the rest
 * of the server queries. The constructor fills schema and security defaults into the bound
 * DomainType in place. It also enforces uniqueness rules for servers, clusters, data sources and
 * export names, and derives per-server descriptors, cluster and group membership maps, and
 * resource descriptor lists. Afterwards callers read either these derived structures or the live
 * DomainType, call validate() for cross-field checks, and may add connector resources or server
 * descriptors at runtime. Separate locks guard deployed applications, connector resources and
 * deployed libraries.
 */
package jeus.descriptor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.bind.JAXBException;

import jeus.descriptor.bind.ConnectorResourceJaxbHelper;
import jeus.descriptor.bind.DatabaseResourceJaxbHelper;
import jeus.descriptor.bind.JMSSourceDescriptorJB;
import jeus.descriptor.extresource.ConnectorResourceDescriptor;
import jeus.descriptor.extresource.ExternalResourceDescriptor;
import jeus.descriptor.extresource.JMSSourceDescriptor;
import jeus.descriptor.jeusserver.CustomResourceDescriptor;
import jeus.descriptor.jeusserver.MailSessionDescriptor;
import jeus.descriptor.jeusserver.URLDescriptor;
import jeus.descriptor.service.DescriptorService;
import jeus.descriptor.sessioncluster.SessionClusterDescriptor;
import jeus.jdbc.info.ClusterDSInfo;
import jeus.jdbc.info.JDBCConnectionPoolInfo;
import jeus.security.spi.SecurityInstaller;
import jeus.util.LicenseUtil;
import jeus.util.XmlUtils;
import jeus.util.descriptor.FillDefaultForWebProfile;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JDBC;
import jeus.util.message.JeusMessage_Server1;
import jeus.util.security.NameAndPathUtil;
import jeus.util.security.SecurityConstants;
import jeus.util.server.JeusEnvironment;
import jeus.xml.binding.ObjectFactoryHelper;
import jeus.xml.binding.jeusDD.ApplicationRepositoryType;
import jeus.xml.binding.jeusDD.ApplicationTargetType;
import jeus.xml.binding.jeusDD.AuthenticationType;
import jeus.xml.binding.jeusDD.AuthorizationType;
import jeus.xml.binding.jeusDD.ClusterDsType;
import jeus.xml.binding.jeusDD.ClusterServersType;
import jeus.xml.binding.jeusDD.ClusterType;
import jeus.xml.binding.jeusDD.ClustersType;
import jeus.xml.binding.jeusDD.ConfigFileType;
import jeus.xml.binding.jeusDD.ConnectorConnectionPoolType;
import jeus.xml.binding.jeusDD.ConnectorType;
import jeus.xml.binding.jeusDD.CredentialVerificationType;
import jeus.xml.binding.jeusDD.CustomResourcePropertyType;
import jeus.xml.binding.jeusDD.CustomResourceType;
import jeus.xml.binding.jeusDD.DataSourceType;
import jeus.xml.binding.jeusDD.DatabaseConnectionPoolType;
import jeus.xml.binding.jeusDD.DatabaseType;
import jeus.xml.binding.jeusDD.DefaultCredentialVerificationServiceType;
import jeus.xml.binding.jeusDD.DefaultPasswordValidatorType;
import jeus.xml.binding.jeusDD.DeployedApplicationType;
import jeus.xml.binding.jeusDD.DeployedApplicationsType;
import jeus.xml.binding.jeusDD.DeployedLibrariesType;
import jeus.xml.binding.jeusDD.DeployedLibraryType;
import jeus.xml.binding.jeusDD.DestinationType;
import jeus.xml.binding.jeusDD.DestinationTypeType;
import jeus.xml.binding.jeusDD.DomainBackupType;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.DurableSubscriberType;
import jeus.xml.binding.jeusDD.EmptyType;
import jeus.xml.binding.jeusDD.ExternalResourceType;
import jeus.xml.binding.jeusDD.ExternalSourceType;
import jeus.xml.binding.jeusDD.IdentityAssertionType;
import jeus.xml.binding.jeusDD.JaxrEntryType;
import jeus.xml.binding.jeusDD.JaxrSourceType;
import jeus.xml.binding.jeusDD.JcaConnectionTraceType;
import jeus.xml.binding.jeusDD.JcaConnectionValidationType;
import jeus.xml.binding.jeusDD.JcaWorkerPoolType;
import jeus.xml.binding.jeusDD.JdbcConnectionTraceType;
import jeus.xml.binding.jeusDD.JmsJdbcStoreType;
import jeus.xml.binding.jeusDD.JmsResourceType;
import jeus.xml.binding.jeusDD.JmsServerType;
import jeus.xml.binding.jeusDD.JmsSourceType;
import jeus.xml.binding.jeusDD.LibraryVersionType;
import jeus.xml.binding.jeusDD.LifecycleInvocationType;
import jeus.xml.binding.jeusDD.MailEntryType;
import jeus.xml.binding.jeusDD.MailPropertyType;
import jeus.xml.binding.jeusDD.MailSourceType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.OldPoolingType;
import jeus.xml.binding.jeusDD.PasswordValidatorType;
import jeus.xml.binding.jeusDD.PropertyType;
import jeus.xml.binding.jeusDD.RepositoryServiceType;
import jeus.xml.binding.jeusDD.ResourcesType;
import jeus.xml.binding.jeusDD.SecurityDomainType;
import jeus.xml.binding.jeusDD.SecurityDomainsType;
import jeus.xml.binding.jeusDD.SecurityManagerType;
import jeus.xml.binding.jeusDD.SecurityServiceType;
import jeus.xml.binding.jeusDD.ServerType;
import jeus.xml.binding.jeusDD.ServersType;
import jeus.xml.binding.jeusDD.SessionClusterConfigType;
import jeus.xml.binding.jeusDD.SessionClusterType;
import jeus.xml.binding.jeusDD.SystemClusteringFrameworkType;
import jeus.xml.binding.jeusDD.UrlEntryType;
import jeus.xml.binding.jeusDD.UrlSourceType;
import jeus.xml.binding.jeusDD.WaitFreeConnectionType;
import jeus.xml.binding.jeusDD.XmlFileRepositoryType;

/**
 * Holds one domain's configuration: the mutable DomainType plus structures computed from it once,
 * during construction. Later edits made through getEditableDomainType reach the DomainType but not
 * the derived maps and lists. Only addConnectorResource, addServerDescriptor and
 * removeServerDescriptor keep both sides in step.
 */
public class JEUSDomainDescriptor implements JEUSConfiguration {
    static final long serialVersionUID = 8486974460580711013L;

    private static final JeusLogger logger = JeusLogger.getLogger("jeus");

    /**
     * The root configuration object for the domain, shared by reference. Setup writes defaults
     * into it, getEditableDomainType hands out this same instance, and addConnectorResource
     * appends to it before saving.
     */
    private final DomainType domainType;
    private final String domainName;
    /**
     * Absolute paths of application repositories accepted by validateApplicationRepositoryType.
     * The list stays empty unless validate runs on the admin server with repositories configured.
     */
    private final List<String> applicationRepositoryList = new ArrayList<String>();
    /**
     * Copied from the bound domain id during setup and served by getDomainId.
     */
    private int domainIntegerId;
    /**
     * Left null unless the configuration sets lifecycle invocations; getLifecycleInvocationList
     * then substitutes an empty list.
     */
    private List<LifecycleInvocationType> invocationTypes;
    /**
     * This and the resource lists below are filled during setup only when the code runs inside a
     * server and the matching resources section is present. Otherwise they stay null until a
     * getter lazily creates them.
     */
    private List<MailSessionDescriptor> mailSession;
    private List<URLDescriptor> urls;
    private List<CustomResourceDescriptor> customResources;
    private List<ExternalResourceDescriptor> externalResources;
    private List<JMSSourceDescriptor> jmsResources;
    private SessionClusterDescriptor sessionClusterDescriptor;
    /**
     * Replaced or appended only while holding connectorResourceModificationLock, so readers under
     * the same lock never see a half-built list.
     */
    private List<ConnectorResourceDescriptor> connectorResources;

    /**
     * One descriptor per server, keyed by server name. Setup rejects a name that appears twice,
     * whereas addServerDescriptor silently replaces an existing entry.
     */
    private final Map<String, JEUSServerDescriptor> serverDescriptors = new HashMap<String, JEUSServerDescriptor>();
    /**
     * Sorted, unmodifiable snapshot of the serverDescriptors keys, rebuilt by resetServerNameList
     * whenever that map changes.
     */
    private List<String> serverNameList;
    /**
     * Maps a cluster name to the server-name list taken from that cluster's servers element. Only
     * clusters that declare server names get an entry.
     */
    private Map<String, List<String>> clusterServersMap = new HashMap<String, List<String>>();
    /**
     * Maps a group name to the servers that name it, in configuration order. Servers with no group
     * or an empty group never appear here.
     */
    private Map<String, List<String>> groupServersMap = new HashMap<String, List<String>>();

    /**
     * Guards reads of the deployed-application list in getDeployedApplicationList and in
     * validateDeployedApplicationsType.
     */
    private final Object applicationModificationLock = new Object();
    /**
     * Guards every read and write of connectorResources, including the copy-then-swap at the end
     * of setup.
     */
    private final Object connectorResourceModificationLock = new Object();
    /**
     * Guards snapshots of the deployed-library list; getDeployedLibraryList releases it in a
     * finally block so an exception cannot leave it held.
     */
    private final ReentrantLock libraryModificationLock = new ReentrantLock();
    /**
     * Receives the fully defaulted DomainType at the end of setup, and receives it again during
     * validate.
     */
    private final DescriptorService descriptorService = new DescriptorService();

    /**
     * The asserts only take effect when assertions are enabled. Setup runs inside the constructor,
     * so any rule violation throws DomainDescriptorException, and no half-configured instance is
     * ever returned.
     */
    public JEUSDomainDescriptor(String domainName, DomainType domainType) throws DomainDescriptorException {
        assert domainName != null;
        assert domainType != null;

        this.domainName = domainName;
        this.domainType = domainType;

        setupConfigurations();
    }

    /**
     * Does a linear, case-sensitive scan of the bound server list and returns the first server
     * whose name equals serverName, or null when none matches.
     */
    public ServerType getServerType(String serverName) {
        List<ServerType> servers = domainType.getServers().getServer();
        for (ServerType server : servers) {
            if (server.getName().equals(serverName)) {
                return server;
            }
        }
        return null;
    }


    /**
     * Guards against an absent clusters element or cluster list before scanning. Returns null when
     * no cluster has that exact name.
     */
    public ClusterType getClusterType(String clusterName) {
        if (domainType.isSetClusters() && domainType.getClusters().isSetCluster()) {
            List<ClusterType> clusters = domainType.getClusters().getCluster();
            for (ClusterType clusterType : clusters) {
                if (clusterType.getName().equals(clusterName)) {
                    return clusterType;
                }
            }
        }
        return null;
    }

    /**
     * After construction this is the element written back by updateSessionClusterConfiguration,
     * not necessarily the one originally parsed.
     */
    public SessionClusterType getSessionClusterType() {
        return domainType.getSessionCluster();
    }

    /**
     * Runs once from the constructor, and the order of its steps matters. Security and application
     * defaults come first, then server descriptors, then cluster membership, which needs those
     * descriptors. Next come groups, the session cluster (which reads the filled clusters),
     * domain-level defaults, and resources. The descriptor service goes last so it sees the
     * completed configuration. The first broken rule throws.
     */
    private void setupConfigurations() throws DomainDescriptorException {
        domainIntegerId = domainType.getId();

        domainType.setId(domainIntegerId);

        // Web-profile defaults are filled before anything else so that every later step and check
        // sees them.
        if (JeusEnvironment.currentDomain().isWebProfile()) {
            FillDefaultForWebProfile.fillDefaultForDomain(domainType);
        }

        // The security manager element is passed on without a null check, so the configuration
        // must contain one.
        fillSecurityManager(domainType.getSecurityManager());
        fillDeployedApplicationType();

        // All of the real setup lives inside this branch. A configuration with no servers element
        // skips it, falls through to the throw at the end, and so is rejected.
        if (domainType.isSetServers()) {
            ServersType serversType = domainType.getServers();
            if (serversType.isSetServer()) {
                List<ServerType> serverList = serversType.getServer();
                // A servers element whose server list is present but empty is rejected with the
                // same message as a missing servers element.
                if (serverList.isEmpty()) {
                    throw new DomainDescriptorException("there must be one or more server in a domain");
                }

                // The descriptor is created before the duplicate check. Map.put returns the
                // earlier descriptor registered under the same name, which is how a repeated
                // server name is detected and reported with message _1013.
                for (ServerType serverType : serverList) {
                    JEUSServerDescriptor serverDesc = new JEUSServerDescriptor(this, serverType);
                    JEUSServerDescriptor previoustServerDesc = serverDescriptors.put(serverType.getName(), serverDesc);
                    if (previoustServerDesc != null) {
                        throw new DomainDescriptorException(JeusMessageBundles.getMessage(JeusMessage_Server1._1013, serverType.getName()));
                    }
                }
            }

            // Records which cluster first claimed each server, so that a server listed in two
            // clusters is caught. For example, with s1 listed under c1 and then under c2, the
            // second put returns c1 and the exception names s1, c2 and c1.
            Map<String, ClusterType> clusterPerServer = new HashMap<String, ClusterType>();
            if (domainType.isSetClusters()) {
                ClustersType clustersType = domainType.getClusters();
                if (clustersType.isSetCluster()) {
                    Set<String> names = new HashSet<String>();
                    List<ClusterType> clusters = clustersType.getCluster();
                    for (ClusterType clusterType : clusters) {
                        String name = clusterType.getName();
                        // Set.add returns false for a cluster name that has already been seen, so
                        // the second cluster with the same name aborts setup.
                        if (!names.add(name)) {
                            throw new DomainDescriptorException(JeusMessageBundles.getMessage(JeusMessage_Server1._1014, name));
                        }
                        // Cluster defaults, including destination export names and session-cluster
                        // config, are filled before membership is processed and before
                        // updateSessionClusterConfiguration reads the clusters.
                        fillClusterTypeWithDefaultValues(clusterType);

                        if (clusterType.isSetServers()) {
                            ClusterServersType clusterServersType = clusterType.getServers();
                            if (clusterServersType.isSetServerName()) {
                                List<String> clusterServerNames = clusterServersType.getServerName();
                                for (String serverName : clusterServerNames) {
                                    ClusterType duplicatedClusterType = clusterPerServer.put(serverName, clusterType);
                                    if (duplicatedClusterType != null) {
                                        throw new DomainDescriptorException(JeusMessageBundles.getMessage(JeusMessage_Server1._829, serverName, clusterType.getName(), duplicatedClusterType.getName()));
                                    }

                                    // Every name in a cluster must be a declared server. The
                                    // server descriptors built above are what make this check
                                    // possible, and the matching descriptor is told its cluster.
                                    JEUSServerDescriptor serverDesc = serverDescriptors.get(serverName);

                                    if (serverDesc != null) {
                                        serverDesc.setClusterType(clusterType);
                                    } else {
                                        throw new DomainDescriptorException(JeusMessageBundles.getMessage(JeusMessage_Server1._1015, serverName, name));
                                    }
                                }
                                // Only clusters with a server-name list are registered, so a
                                // cluster without members is absent from getAllClusterNames.
                                clusterServersMap.put(clusterType.getName(), clusterServerNames);
                            }
                        }
                    }
                }
            }
            // The map was only needed to detect duplicate membership and is emptied once that
            // check is done.
            clusterPerServer.clear();
            // Builds the sorted name list now that every server descriptor exists. This can throw
            // through the license check in resetServerNameList.
            resetServerNameList();

            // Groups are derived from each server's group attribute rather than from a separate
            // element. For example, servers a and b with group g and c with none give {g=[a, b]}.
            List<ServerType> servers = domainType.getServers().getServer();
            for (ServerType serverType : servers) {
                String serverName = serverType.getName();
                String groupName = serverType.getGroup();

                if (groupName == null || groupName.isEmpty()) {
                    continue;
                }

                List<String> serversInGroup = groupServersMap.get(groupName);
                if (serversInGroup == null) {
                    serversInGroup = new ArrayList<String>();
                    groupServersMap.put(groupName, serversInGroup);
                }
                serversInGroup.add(serverName);
            }

            // Must follow cluster processing, because the session cluster descriptor is built from
            // the already defaulted clusters element.
            updateSessionClusterConfiguration();
            if (domainType.isSetLifecycleInvocation()) {
                invocationTypes = domainType.getLifecycleInvocation();
            }
            // Backup and clustering-framework elements are created empty when absent and then
            // defaulted, so later reads such as getDomainBackupType do not return null.
            if (!domainType.isSetDomainBackup()) {
                DomainBackupType domainBackupType = new DomainBackupType();
                XmlUtils.fillDefault(domainBackupType);

                domainType.setDomainBackup(domainBackupType);
            }
            if (!domainType.isSetSystemClusteringFramework()) {
                SystemClusteringFrameworkType scfType = new SystemClusteringFrameworkType();
                XmlUtils.fillDefault(scfType);
                domainType.setSystemClusteringFramework(scfType);
            }

            // fill default value of domain
            XmlUtils.fillDefault(domainType);

            // Resource descriptors are built only in a server process. Elsewhere the resource
            // fields stay null and the getters return empty lists.
            if (JeusEnvironment.isRunningInServer() && domainType.isSetResources()) {
                ResourcesType resourcesType = domainType.getResources();
                if (resourcesType.isSetDataSource()) {
                    DataSourceType dataSourceType = resourcesType.getDataSource();

                    // One id set covers both databases and cluster data sources, so a database and
                    // a cluster data source sharing an id also fail with _382. Entries without an
                    // id skip the check.
                    Set<String> dataSourceIdSet = new HashSet<String>();
                    if (dataSourceType.isSetDatabase()) {
                        for (DatabaseType databaseType : dataSourceType.getDatabase()) {
                            if (databaseType.isSetDataSourceId() && !dataSourceIdSet.add(databaseType.getDataSourceId())) {
                                throw new DomainDescriptorException(JeusMessageBundles.getMessage(JeusMessage_JDBC._382, databaseType.getDataSourceId()));
                            }
                            // Defaults are filled only after the id passes the uniqueness check,
                            // and they give the database an export name equal to its data source
                            // id.
                            fillDatabaseTypeWithDefaultValues(databaseType);
                        }
                    }

                    if (dataSourceType.isSetClusterDs()) {
                        for (ClusterDsType clusterDsType : dataSourceType.getClusterDs()) {
                            if (clusterDsType.isSetDataSourceId() && !dataSourceIdSet.add(clusterDsType.getDataSourceId())) {
                                throw new DomainDescriptorException(JeusMessageBundles.getMessage(JeusMessage_JDBC._382, clusterDsType.getDataSourceId()));
                            }
                            fillClusterDsTypeWithDefaultValues(clusterDsType);
                        }
                    }
                }

                if (resourcesType.isSetMailSource()) {
                    MailSourceType mailSourceType = resourcesType.getMailSource();
                    List<MailEntryType> mailEntryList = mailSourceType.getMailEntry();
                    Vector<MailSessionDescriptor> mailEntrys = new Vector<MailSessionDescriptor>();

                    // Export names must be unique within mail entries. Entries without an export
                    // name are not checked and can coexist.
                    Set<String> exportNames = new HashSet<String>();
                    for (MailEntryType mailType : mailEntryList) {
                        if (mailType.isSetExportName() && !exportNames.add(mailType.getExportName())) {
                            throw new DomainDescriptorException("The export name should be unique : " + mailType.getExportName());
                        }

                        MailSessionDescriptor descriptor = getMailSessionDescriptor(mailType);
                        mailEntrys.add(descriptor);
                    }
                    // The list is assigned only after every entry has been checked, so a duplicate
                    // leaves mailSession at its earlier value.
                    mailSession = mailEntrys;
                }

                if (resourcesType.isSetUrlSource()) {
                    UrlSourceType urlSourceType = resourcesType.getUrlSource();

                    Vector<URLDescriptor> urlEntrys = new Vector<URLDescriptor>();
                    List<UrlEntryType> urlEntryList = urlSourceType.getUrlEntry();

                    Set<String> exportNames = new HashSet<String>();
                    // Uses the same export-name uniqueness rule as mail entries. A URL entry whose
                    // export name or URL is null keeps that field unset on its descriptor.
                    for (UrlEntryType urlType : urlEntryList) {
                        if (urlType.isSetExportName() && !exportNames.add(urlType.getExportName())) {
                            throw new DomainDescriptorException("The export name should be unique : " + urlType.getExportName());
                        }

                        URLDescriptor desc = new URLDescriptor();
                        if (urlType.getExportName() != null) {
                            desc.setExportName(urlType.getExportName());
                        }
                        if (urlType.getUrl() != null) {
                            desc.setURL(urlType.getUrl());
                        }
                        urlEntrys.add(desc);
                    }
                    urls = urlEntrys;
                }

                if (resourcesType.isSetCustomResource()) {
                    List<CustomResourceDescriptor> customResourceDesList = new ArrayList<CustomResourceDescriptor>();

                    Set<String> exportNames = new HashSet<String>();
                    // Each custom resource is converted by getCustomResourceDescriptor after its
                    // export name has passed the uniqueness check.
                    for (CustomResourceType customResourceType : resourcesType.getCustomResource()) {
                        if (customResourceType.isSetExportName() && !exportNames.add(customResourceType.getExportName())) {
                            throw new DomainDescriptorException("The export name should be unique : " + customResourceType.getExportName());
                        }

                        CustomResourceDescriptor customResourceDesc = getCustomResourceDescriptor(customResourceType);
                        customResourceDesList.add(customResourceDesc);
                    }
                    customResources = customResourceDesList;
                }

                if (resourcesType.isSetExternalResource()) {
                    List<ExternalResourceDescriptor> externalResourceDescriptorList = new ArrayList<ExternalResourceDescriptor>();
                    Set<String> names = new HashSet<String>();
                    // Unlike the other resources, uniqueness is on the name itself, with no isSet
                    // guard. Two entries that both lack a name both add null, so the second one
                    // fails.
                    for (ExternalResourceType externalResourceType : resourcesType.getExternalResource()) {
                        if (!names.add(externalResourceType.getName())) {
                            throw new DomainDescriptorException("external-resource's name should be unique : " + externalResourceType.getName());
                        }
                        ExternalResourceDescriptor externalResourceDescriptor = getExternalResourceDescriptor(externalResourceType);
                        externalResourceDescriptorList.add(externalResourceDescriptor);
                    }

                    externalResources = externalResourceDescriptorList;
                }

                if (resourcesType.isSetExternalSource()) {
                    ExternalSourceType externalSourceType = resourcesType.getExternalSource();

                    if (externalSourceType.isSetJmsSource()) {
                        Vector<JMSSourceDescriptor> jmsSources = new Vector<JMSSourceDescriptor>();
                        List<JmsSourceType> jmsList = externalSourceType.getJmsSource();

                        Set<String> exportNames = new HashSet<String>();
                        // Applies the export-name uniqueness rule to JMS sources before the JAXB
                        // helper converts each one into a descriptor.
                        for (JmsSourceType jmsObject : jmsList) {
                            if (jmsObject.isSetExportName() && !exportNames.add(jmsObject.getExportName())) {
                                throw new DomainDescriptorException("The export name should be unique : " + jmsObject.getExportName());
                            }

                            JMSSourceDescriptor jmsDesc = JMSSourceDescriptorJB.getJMSDescriptor(jmsObject);
                            jmsSources.add(jmsDesc);
                        }
                        jmsResources = jmsSources;
                    }

                    if (externalSourceType.isSetConnector()) {
                        List<ConnectorResourceDescriptor> jcaList = new ArrayList<ConnectorResourceDescriptor>();
                        // The connector's bound element is defaulted in place before conversion,
                        // so the descriptor and the saved configuration share those defaults. A
                        // JAXBException from conversion becomes a DomainDescriptorException.
                        for (ConnectorType connectorType : externalSourceType.getConnector()) {
                            fillConnectorTypeWithDefaultValues(connectorType);

                            ConnectorResourceDescriptor jcaDesc;
                            try {
                                jcaDesc = ConnectorResourceJaxbHelper.getDescriptor(connectorType);
                            } catch (JAXBException e) {
                                throw new DomainDescriptorException("failed to parse connector resource", e);
                            }

                            jcaList.add(jcaDesc);
                        }

                        // The list is built unlocked and then swapped in under the lock, so
                        // getConnectorResources and validate never observe it half filled.
                        synchronized (connectorResourceModificationLock) {
                            connectorResources = jcaList;
                        }
                    }
                }
                // JAXR entries are only checked for unique export names; no descriptor list is
                // kept for them.
                if (resourcesType.isSetJaxrSource()) {
                    JaxrSourceType jaxrSourceType = resourcesType.getJaxrSource();
                    List<JaxrEntryType> jaxrEntryTypeList = jaxrSourceType.getJaxrEntry();
                    Set<String> exportNames = new HashSet<String>();
                    for (JaxrEntryType jaxrEntryType : jaxrEntryTypeList) {
                        if (jaxrEntryType.isSetExportName() && !exportNames.add(jaxrEntryType.getExportName()))
                            throw new DomainDescriptorException("The export name should be unique : " + jaxrEntryType.getExportName());
                    }
                }

                if (resourcesType.isSetMessageBridge()) {
                    XmlUtils.fillDefault(resourcesType.getMessageBridge());
                }
            }

            // Called last so that the service receives the configuration with every default above
            // already applied.
            descriptorService.setupConfigurations(domainType);

            return;
        }

        // Reached only when the domain has no servers element.
        throw new DomainDescriptorException("there must be one or more server in a domain");
    }

    /**
     * Builds the session cluster descriptor from the domain-level element and all clusters, then
     * stores the descriptor's resulting element back into the domain. The two therefore stay the
     * same object graph from here on.
     */
    private void updateSessionClusterConfiguration() {
        sessionClusterDescriptor = new SessionClusterDescriptor(domainType.getSessionCluster(), domainType.getClusters());
        domainType.setSessionCluster(sessionClusterDescriptor.getSessionClusterType());
    }

    public SessionClusterDescriptor getSessionClusterDescriptor() {
        return sessionClusterDescriptor;
    }

    /**
     * A production-mode flag that is not set counts as true.
     */
    public boolean isProductionMode() {
        return domainType.isSetProductionMode() ? domainType.getProductionMode() : true;
    }

    /**
     * For every security domain, fills missing authentication and authorization pieces. When no
     * JAAS login config or JACC service is set, a default service class and an XML-file repository
     * are supplied, each pointing at a file under the security directory. It also fills identity
     * assertion, credential verification and audit defaults. Values that are already set are never
     * overwritten.
     */
    private void fillSecurityManager(SecurityManagerType securityManagerType) {
        // Creating the container and its list first lets the loop below run safely, zero times,
        // when no security domains are configured.
        if (!securityManagerType.isSetSecurityDomains()) {
            securityManagerType.setSecurityDomains(new SecurityDomainsType());
        }
        if (!securityManagerType.getSecurityDomains().isSetSecurityDomain()) {
            securityManagerType.getSecurityDomains().setSecurityDomain(new ArrayList<SecurityDomainType>());
        }

        for (SecurityDomainType securityDomainType : securityManagerType.getSecurityDomains().getSecurityDomain()) {
            if (!securityDomainType.isSetAuthentication()) {
                securityDomainType.setAuthentication(new AuthenticationType());
            }
            // With a JAAS login configuration present, the authentication service and repository
            // defaults are skipped entirely.
            if (!securityDomainType.getAuthentication().isSetJaasLoginConfig()) {
                if (!securityDomainType.getAuthentication().isSetCustomAuthenticationService()) {
                    //set to default authenticationService
                    securityDomainType.getAuthentication().setCustomAuthenticationService(new SecurityServiceType());
                    securityDomainType.getAuthentication().getCustomAuthenticationService().setClassname(SecurityConstants.DEFAULT_AUTHENTICATION_SERVICE_CLASSNAME);
                }
                if (!securityDomainType.getAuthentication().isSetRepositoryService()) {
                    securityDomainType.getAuthentication().setRepositoryService(new RepositoryServiceType());
                }
                // An XML-file repository is added only when none of the three repository kinds is
                // set, so an existing custom or database repository is kept as is.
                if (!securityDomainType.getAuthentication().getRepositoryService().isSetCustomRepository() &&
                        !securityDomainType.getAuthentication().getRepositoryService().isSetDatabaseRepository() &&
                        !securityDomainType.getAuthentication().getRepositoryService().isSetXmlFileRepository()) {
                    securityDomainType.getAuthentication().getRepositoryService().setXmlFileRepository(new XmlFileRepositoryType());
                }

                // File name and path defaults apply only to the XML-file repository. The
                // authentication store defaults to accounts.xml in the security directory.
                if (securityDomainType.getAuthentication().getRepositoryService().isSetXmlFileRepository()) {
                    if (!securityDomainType.getAuthentication().getRepositoryService().getXmlFileRepository().isSetConfigFile()) {
                        securityDomainType.getAuthentication().getRepositoryService().getXmlFileRepository().setConfigFile(new ConfigFileType());
                    }
                    if (!securityDomainType.getAuthentication().getRepositoryService().getXmlFileRepository().getConfigFile().isSetFilename()) {
                        securityDomainType.getAuthentication().getRepositoryService().getXmlFileRepository().getConfigFile().setFilename("accounts.xml");
                    }
                    if (!securityDomainType.getAuthentication().getRepositoryService().getXmlFileRepository().getConfigFile().isSetFilepath()) {
                        securityDomainType.getAuthentication().getRepositoryService().getXmlFileRepository().getConfigFile().setFilepath(getRelativeSecurityPath());
                    }
                }
            }

            if (!securityDomainType.isSetAuthorization()) {
                securityDomainType.setAuthorization(new AuthorizationType());
            }
            // A JACC service suppresses the authorization defaults in the same way that JAAS does
            // for authentication.
            if (!securityDomainType.getAuthorization().isSetJaccService()) {
                if (!securityDomainType.getAuthorization().isSetCustomAuthorizationService()) {
                    //set to default authorizationService
                    securityDomainType.getAuthorization().setCustomAuthorizationService(new SecurityServiceType());
                    securityDomainType.getAuthorization().getCustomAuthorizationService().setClassname(SecurityConstants.DEFAULT_AUTHORIZATION_SERVICE_CLASSNAME);
                }
                if (!securityDomainType.getAuthorization().isSetRepositoryService()) {
                    securityDomainType.getAuthorization().setRepositoryService(new RepositoryServiceType());
                }
                if (!securityDomainType.getAuthorization().getRepositoryService().isSetCustomRepository() &&
                        !securityDomainType.getAuthorization().getRepositoryService().isSetDatabaseRepository() &&
                        !securityDomainType.getAuthorization().getRepositoryService().isSetXmlFileRepository()) {
                    securityDomainType.getAuthorization().getRepositoryService().setXmlFileRepository(new XmlFileRepositoryType());
                }

                // The authorization XML store defaults to policies.xml in the same security
                // directory.
                if (securityDomainType.getAuthorization().getRepositoryService().isSetXmlFileRepository()) {
                    if (!securityDomainType.getAuthorization().getRepositoryService().getXmlFileRepository().isSetConfigFile()) {
                        securityDomainType.getAuthorization().getRepositoryService().getXmlFileRepository().setConfigFile(new ConfigFileType());
                    }
                    if (!securityDomainType.getAuthorization().getRepositoryService().getXmlFileRepository().getConfigFile().isSetFilename()) {
                        securityDomainType.getAuthorization().getRepositoryService().getXmlFileRepository().getConfigFile().setFilename("policies.xml");
                    }
                    if (!securityDomainType.getAuthorization().getRepositoryService().getXmlFileRepository().getConfigFile().isSetFilepath()) {
                        securityDomainType.getAuthorization().getRepositoryService().getXmlFileRepository().getConfigFile().setFilepath(getRelativeSecurityPath());
                    }
                }
            }

            // X.509 mapping defaults apply only under the default identity assertion service.
            // Kerberos is checked only when that service is absent, because of the else-if.
            if (securityDomainType.isSetIdentityAssertion()) {
                IdentityAssertionType identityAssertionType = securityDomainType.getIdentityAssertion();
                if (identityAssertionType.isSetDefaultIdentityAssertionService()) {
                    if (identityAssertionType.getDefaultIdentityAssertionService().isSetX509IdentityAssertion()) {
                        if (!identityAssertionType.getDefaultIdentityAssertionService().getX509IdentityAssertion().isSetConfigFile()) {
                            identityAssertionType.getDefaultIdentityAssertionService().getX509IdentityAssertion().setConfigFile(new ConfigFileType());
                        }
                        if (!identityAssertionType.getDefaultIdentityAssertionService().getX509IdentityAssertion().getConfigFile().isSetFilename()) {
                            identityAssertionType.getDefaultIdentityAssertionService().getX509IdentityAssertion().getConfigFile().setFilename("cert-user-map.xml");
                        }
                        if (!identityAssertionType.getDefaultIdentityAssertionService().getX509IdentityAssertion().getConfigFile().isSetFilepath()) {
                            identityAssertionType.getDefaultIdentityAssertionService().getX509IdentityAssertion().getConfigFile().setFilepath(getRelativeSecurityPath());
                        }
                    }
                } else if (identityAssertionType.isSetKerberosIdentityAssertion()) {
                    // With realm constant R, a missing service principal becomes "krbtgt/R@R".
                    if (!identityAssertionType.getKerberosIdentityAssertion().isSetServicePrincipal()) {
                        String realmName = SecurityConstants.KERBEROS_REALM_NAME;
                        identityAssertionType.getKerberosIdentityAssertion().setServicePrincipal("krbtgt/" + realmName + "@" + realmName);
                    }
                }
            }

            // Defaults are added only when the whole credential-verification element is missing. A
            // present but partly filled element is left untouched.
            if (!securityDomainType.isSetCredentialVerification()) {
                securityDomainType.setCredentialVerification(new CredentialVerificationType());
                securityDomainType.getCredentialVerification().setDefaultCredentialVerificationService(new DefaultCredentialVerificationServiceType());
                securityDomainType.getCredentialVerification().getDefaultCredentialVerificationService().setPasswordVerification(new EmptyType());
            }

            // Only the default audit service gets a config file default, audit.log in the security
            // directory; other audit setups are left untouched.
            if (securityDomainType.isSetAudit()) {
                if(securityDomainType.getAudit().isSetDefaultAuditService()) {
                    if(!securityDomainType.getAudit().getDefaultAuditService().isSetConfigFile()) {
                        securityDomainType.getAudit().getDefaultAuditService().setConfigFile(new ConfigFileType());
                    }
                    if(!securityDomainType.getAudit().getDefaultAuditService().getConfigFile().isSetFilename()) {
                        securityDomainType.getAudit().getDefaultAuditService().getConfigFile().setFilename("audit.log");
                    }
                    if(!securityDomainType.getAudit().getDefaultAuditService().getConfigFile().isSetFilepath()) {
                        securityDomainType.getAudit().getDefaultAuditService().getConfigFile().setFilepath(getRelativeSecurityPath());
                    }
                }
            }
        }
    }

    /**
     * Rewrites the security directory so it starts with the ${JEUS_HOME} placeholder when it lies
     * under the jeus.home system property. For example, "/opt/a/domains/d/config/security/" with
     * jeus.home "/opt/a" becomes "${JEUS_HOME}/domains/d/config/security/". Otherwise the path is
     * returned unchanged.
     */
    private static String getRelativeSecurityPath() {
        String path = NameAndPathUtil.getPathWithEndingSeparator(SecurityInstaller.getEnvironment().baseSecurityConfigurationDirectory);
        String jeusHome = System.getProperty("jeus.home");
        if (jeusHome != null && path.startsWith(jeusHome)) {
            path = path.substring(jeusHome.length());
            path = "${JEUS_HOME}" + path;
        }

        return path;
    }

    /**
     * Iterates a snapshot list, but the elements in it are the configured applications themselves,
     * so the defaults land in domainType.
     */
    private void fillDeployedApplicationType() {
        List<DeployedApplicationType> deployedApplicationTypeList = getDeployedApplicationList();
        for (DeployedApplicationType deployedApplicationType : deployedApplicationTypeList) {
            XmlUtils.fillDefault(deployedApplicationType);
        }
    }

    /**
     * After this runs a connector always has a defaulted worker pool, and each of its connection
     * pools is defaulted as well.
     */
    private void fillConnectorTypeWithDefaultValues(ConnectorType connectorType) {
        if (connectorType.isSetConnectionPool()) {
            fillConnectorConnectionPoolTypeListWithDefaultValues(connectorType.getConnectionPool());
        }
        if (!connectorType.isSetWorkerPool()) {
            JcaWorkerPoolType jcaWorkerPoolType = ObjectFactoryHelper.getJeusDDObjectFactory().createJcaWorkerPoolType();
            connectorType.setWorkerPool(jcaWorkerPoolType);
        }
        XmlUtils.fillDefault(connectorType.getWorkerPool());
    }

    private void fillConnectorConnectionPoolTypeListWithDefaultValues(List<ConnectorConnectionPoolType> connectorConnectionPoolTypeList) {
        for (ConnectorConnectionPoolType connectorConnectionPoolType : connectorConnectionPoolTypeList) {
            fillConnectorConnectionPoolTypeWithDefaultValues(connectorConnectionPoolType);
        }
    }

    /**
     * Creates each missing sub-element, namely pooling, wait-free connection, validation and
     * trace, before fillDefault runs on the pool. Existing sub-elements are kept.
     */
    private void fillConnectorConnectionPoolTypeWithDefaultValues(ConnectorConnectionPoolType connectorConnectionPoolType) {
        if (!connectorConnectionPoolType.isSetPooling()) {
            OldPoolingType poolingType = ObjectFactoryHelper.getJeusDDObjectFactory().createOldPoolingType();
            connectorConnectionPoolType.setPooling(poolingType);
        }
        if (!connectorConnectionPoolType.isSetWaitFreeConnection()) {
            WaitFreeConnectionType waitFreeConnectionType = ObjectFactoryHelper.getJeusDDObjectFactory().createWaitFreeConnectionType();
            connectorConnectionPoolType.setWaitFreeConnection(waitFreeConnectionType);
        }
        if (!connectorConnectionPoolType.isSetConnectionValidation()) {
            JcaConnectionValidationType jcaConnectionValidationType = ObjectFactoryHelper.getJeusDDObjectFactory().createJcaConnectionValidationType();
            connectorConnectionPoolType.setConnectionValidation(jcaConnectionValidationType);
        }
        if (!connectorConnectionPoolType.isSetConnectionTrace()) {
            JcaConnectionTraceType jcaConnectionTraceType = ObjectFactoryHelper.getJeusDDObjectFactory().createJcaConnectionTraceType();
            connectorConnectionPoolType.setConnectionTrace(jcaConnectionTraceType);
        }
        XmlUtils.fillDefault(connectorConnectionPoolType);
    }

    /**
     * Fills JMS resource defaults first, then gives each destination without an export name its
     * own name as export name. For example, destination "orders" is exported as "orders". Session
     * cluster config is replaced by its defaulted form.
     */
    private void fillClusterTypeWithDefaultValues(ClusterType clusterType) {
        if (clusterType.isSetJmsResource()) {
            XmlUtils.fillDefault(clusterType.getJmsResource());
            JmsResourceType jmsResourceType = clusterType.getJmsResource();
            if (jmsResourceType.isSetDestination()) {
                for (DestinationType destinationType : jmsResourceType.getDestination()) {
                    if (!destinationType.isSetExportName()) {
                        destinationType.setExportName(destinationType.getName());
                    }
                }
            }
        }

        if (clusterType.isSetSessionClusterConfig()) {
            SessionClusterConfigType sessionClusterConfigType = SessionClusterDescriptor.fillDefaultSessionClusterConfig(clusterType.getSessionClusterConfig());
            clusterType.setSessionClusterConfig(sessionClusterConfigType);
        }
    }

    /**
     * A missing list yields a fresh empty list that is not stored, so additions to it are lost.
     */
    public List<LifecycleInvocationType> getLifecycleInvocationList() {
        if (invocationTypes != null) {
            return invocationTypes;
        }
        return new ArrayList<LifecycleInvocationType>();
    }

    /**
     * Returns null when either the resources element or its data source element is absent.
     */
    public DataSourceType getDataSourceType() {
        if (domainType.isSetResources()) {
            if (domainType.getResources().isSetDataSource()) {
                return domainType.getResources().getDataSource();
            }
        }

        return null;
    }

    /**
     * Returns the first database whose data source id equals dataSourceID, or null when there is
     * no data source section or no match.
     */
    public DatabaseType getDatabaseType(String dataSourceID) {
        if (getDataSourceType() != null && getDataSourceType().isSetDatabase()) {
            for (DatabaseType databaseType : getDataSourceType().getDatabase()) {
                if (databaseType.getDataSourceId().equals(dataSourceID)) {
                    return databaseType;
                }
            }
        }
        return null;
    }

    /**
     * Same lookup as getDatabaseType, applied to cluster data sources.
     */
    public ClusterDsType getClusterDsType(String dataSourceID) {
        if (getDataSourceType() != null && getDataSourceType().isSetClusterDs()) {
            for (ClusterDsType clusterDsType : getDataSourceType().getClusterDs()) {
                if (clusterDsType.getDataSourceId().equals(dataSourceID)) {
                    return clusterDsType;
                }
            }
        }
        return null;
    }

    /**
     * Public because data sources can be defaulted outside setup as well. The export name falls
     * back to the data source id, so id "ds1" is exported as "ds1". The pool and its pooling,
     * wait-free and trace parts are created before fillDefault.
     */
    public void fillDatabaseTypeWithDefaultValues(DatabaseType databaseType) {
        if (!databaseType.isSetExportName()) {
            databaseType.setExportName(databaseType.getDataSourceId());
        }
        if (!databaseType.isSetConnectionPool()) {
            DatabaseConnectionPoolType databaseConnectionPoolType = ObjectFactoryHelper.getJeusDDObjectFactory().createDatabaseConnectionPoolType();
            databaseType.setConnectionPool(databaseConnectionPoolType);
        }
        DatabaseConnectionPoolType databaseConnectionPoolType = databaseType.getConnectionPool();
        if (!databaseConnectionPoolType.isSetPooling()) {
            OldPoolingType runtimeOldPoolingType = ObjectFactoryHelper.getJeusDDObjectFactory().createOldPoolingType();
            databaseConnectionPoolType.setPooling(runtimeOldPoolingType);
        }

        if (!databaseConnectionPoolType.isSetWaitFreeConnection()) {
            WaitFreeConnectionType runtimeWaitFreeConnectionType = ObjectFactoryHelper.getJeusDDObjectFactory().createWaitFreeConnectionType();
            databaseConnectionPoolType.setWaitFreeConnection(runtimeWaitFreeConnectionType);
        }
        if (!databaseConnectionPoolType.isSetConnectionTrace()) {
            JdbcConnectionTraceType runtimeConnectionTraceType = ObjectFactoryHelper.getJeusDDObjectFactory().createJdbcConnectionTraceType();
            databaseConnectionPoolType.setConnectionTrace(runtimeConnectionTraceType);
        }
        XmlUtils.fillDefault(databaseType);
    }

    /**
     * A cluster data source likewise gets its id as export name when none is set, before schema
     * defaults are filled.
     */
    public void fillClusterDsTypeWithDefaultValues(ClusterDsType clusterDsType) {
        if (!clusterDsType.isSetExportName()) {
            clusterDsType.setExportName(clusterDsType.getDataSourceId());
        }
        XmlUtils.fillDefault(clusterDsType);
    }

    /**
     * Returns 0 for null, otherwise the string hash with its sign flipped when negative. For
     * example, a hash of -42 gives 42.
     */
    private int makeDomainHashId(String domainKey) {
        if (domainKey == null) {
            return 0;
        }
        int value = domainKey.hashCode();
        if (value < 0) {
            value = -value;
        }
        return value;
    }

    public String getAdminServerName() {
        return domainType.getAdminServerName();
    }

    /**
     * When the flag is unset, the schema default for the enableWebadmin field is looked up through
     * XmlUtils and unboxed. The two methods below follow the same rule for their own fields.
     */
    public boolean isEnableWebAdmin() {
        return domainType.isSetEnableWebadmin() ? domainType.getEnableWebadmin() : (Boolean) XmlUtils.getDefaultValue(domainType.getClass(), "enableWebadmin", Boolean.class);
    }

    public boolean isEnableJsonCommand() {
        return domainType.isSetEnableJsonCommand() ? domainType.getEnableJsonCommand() : (Boolean) XmlUtils.getDefaultValue(domainType.getClass(), "enableJsonCommand", Boolean.class);
    }

    public boolean isEnableToResynchronizeApplications() {
        return domainType.isSetEnableToResynchronizeApplications() ?
                domainType.getEnableToResynchronizeApplications() :
                (Boolean) XmlUtils.getDefaultValue(domainType.getClass(), "enableToResynchronizeApplications", Boolean.class);
    }

    /**
     * Copies the export name and mail properties into a new descriptor. Properties go into a
     * Hashtable, so a repeated name keeps the last value, and a null name or value makes put throw
     * NullPointerException.
     */
    public MailSessionDescriptor getMailSessionDescriptor(MailEntryType mailType) {
        MailSessionDescriptor mailDesc = new MailSessionDescriptor();
        if (mailType.getExportName() != null) {
            mailDesc.setExportName(mailType.getExportName());
        }
        if (mailType.getMailProperty() != null) {
            List<MailPropertyType> mailPropertyTypeList = mailType.getMailProperty();
            Map<String, String> env = new Hashtable<String, String>();
            for (MailPropertyType type : mailPropertyTypeList) {
                env.put(type.getName(), type.getValue());
            }
            mailDesc.properties = env;
        }
        return mailDesc;
    }

    /**
     * Copies each non-null field. Properties follow the same Hashtable rules as mail entries: the
     * last duplicate wins and nulls are rejected.
     */
    public CustomResourceDescriptor getCustomResourceDescriptor(CustomResourceType customResourceType) {
        CustomResourceDescriptor customResourceDesc = new CustomResourceDescriptor();
        if (customResourceType.getExportName() != null) {
            customResourceDesc.setExportName(customResourceType.getExportName());
        }
        if (customResourceType.getResourceClassName() != null) {
            customResourceDesc.setResourceClassName(customResourceType.getResourceClassName());
        }
        if (customResourceType.getFactoryClassName() != null) {
            customResourceDesc.setFactoryClassName(customResourceType.getFactoryClassName());
        }
        if (customResourceType.getCustomResourceProperty() != null) {
            List<CustomResourcePropertyType> list = customResourceType.getCustomResourceProperty();
            Hashtable<String, String> env = new Hashtable<String, String>();
            for (CustomResourcePropertyType type : list) {
                env.put(type.getName(), type.getValue());
            }
            customResourceDesc.setProperties(env);
        }
        return customResourceDesc;
    }

    /**
     * Builds an external resource descriptor from its name, class name and key/value properties,
     * skipping null fields.
     */
    public ExternalResourceDescriptor getExternalResourceDescriptor(ExternalResourceType externalResourceType) {
        ExternalResourceDescriptor externalResourceDescriptor = new ExternalResourceDescriptor();

        if (externalResourceType.getName() != null) {
            externalResourceDescriptor.setName(externalResourceType.getName());
        }
        if (externalResourceType.getClassName() != null) {
            externalResourceDescriptor.setClassName(externalResourceType.getClassName());
        }
        if (externalResourceType.getProperty() != null) {
            List<PropertyType> list = externalResourceType.getProperty();
            Hashtable<String, String> env = new Hashtable<String, String>();
            for (PropertyType type : list) {
                env.put(type.getKey(), type.getValue());
            }
            externalResourceDescriptor.setProperties(env);
        }
        return externalResourceDescriptor;
    }

    /**
     * Creates and stores an empty list on first use. The returned object is the stored list
     * itself, so callers share it.
     */
    public List<MailSessionDescriptor> getMailSession() {
        if (mailSession == null) {
            mailSession = new Vector<MailSessionDescriptor>();
        }
        return mailSession;
    }

    public List<URLDescriptor> getUrls() {
        if (urls == null) {
            urls = new Vector<URLDescriptor>();
        }
        return urls;
    }

    public List<CustomResourceDescriptor> getCustomResources() {
        if (customResources == null) {
            customResources = new Vector<CustomResourceDescriptor>();
        }
        return customResources;
    }

    /**
     * Unlike the neighbouring getters, this one does not store the empty list it creates when none
     * exists.
     */
    public List<ExternalResourceDescriptor> getExternalResources() {
        if (externalResources == null) {
            return new ArrayList<ExternalResourceDescriptor>();
        }

        return externalResources;
    }

    public List<JMSSourceDescriptor> getJmsResources() {
        if (jmsResources == null) {
            jmsResources = new Vector<JMSSourceDescriptor>();
        }
        return jmsResources;
    }

    /**
     * Returns a read-only view of the current list, created under the lock. Connectors added later
     * through addConnectorResource appear in the same view.
     */
    public List<ConnectorResourceDescriptor> getConnectorResources() {
        synchronized (connectorResourceModificationLock) {
            if (connectorResources == null) {
                connectorResources = new ArrayList<ConnectorResourceDescriptor>();
            }

            return Collections.unmodifiableList(connectorResources);
        }
    }

    /**
     * Copies the configured list under the lock so callers can iterate without seeing concurrent
     * add or remove. The elements themselves are still the live objects.
     */
    public List<DeployedApplicationType> getDeployedApplicationList() {
        synchronized (applicationModificationLock) {
            if (domainType.isSetDeployedApplications()) {
                DeployedApplicationsType deployedApplicationsType = domainType.getDeployedApplications();
                if (deployedApplicationsType.isSetDeployedApplication()) {
                    List<DeployedApplicationType> clonedDeployedApplicationTypeList = new ArrayList<DeployedApplicationType>();
                    clonedDeployedApplicationTypeList.addAll(deployedApplicationsType.getDeployedApplication());

                    return clonedDeployedApplicationTypeList;
                }
            }
            return new ArrayList<DeployedApplicationType>();
        }
    }

    /**
     * Same snapshot approach as getDeployedApplicationList, using the ReentrantLock for libraries.
     */
    public List<DeployedLibraryType> getDeployedLibraryList() {
        libraryModificationLock.lock();
        try {
            if (domainType.isSetDeployedLibraries()) {
                DeployedLibrariesType deployedLibrariesType = domainType.getDeployedLibraries();
                if (deployedLibrariesType.isSetDeployedLibrary()) {
                    List<DeployedLibraryType> clonedDeployedLibraryTypeList = new ArrayList<DeployedLibraryType>();
                    clonedDeployedLibraryTypeList.addAll(deployedLibrariesType.getDeployedLibrary());

                    return clonedDeployedLibraryTypeList;
                }
            }
            return new ArrayList<DeployedLibraryType>();
        } finally {
            libraryModificationLock.unlock();
        }
    }

    public JEUSServerDescriptor getServerDescriptor(String serverName) {
        return serverDescriptors.get(serverName);
    }

    /**
     * Return a clone of the DomainType, or the original if cloning fails
     */
    public DomainType getDomainType() {
        try {
            return (DomainType) domainType.clone();
        } catch (Exception e) {
            e.printStackTrace();
            return domainType;
        }
    }

    /**
     * Hands out the live object. Edits made here do not update serverDescriptors, the cluster or
     * group maps, or the resource lists, which were computed during setup.
     */
    public DomainType getEditableDomainType() {
        return domainType;
    }

    public String getDomainName() {
        return domainName;
    }

    public int getDomainId() {
        return domainIntegerId;
    }

    public DomainBackupType getDomainBackupType() {
        return domainType.getDomainBackup();
    }

    /**
     * The list object itself; it is empty until validate has run on an admin server.
     */
    public List<String> getApplicationRepositoryList() {
        return applicationRepositoryList;
    }

    /**
     * Looks at the live configuration without taking applicationModificationLock. A null id is
     * rejected up front, and a missing deployed-applications element means false.
     */
    public boolean doesApplicationExist(String applicationId) throws NullPointerException {
        if (applicationId == null) {
            throw new NullPointerException("The application name is null");
        }

        DeployedApplicationsType deployedApplicationsType = domainType.getDeployedApplications();
        if (deployedApplicationsType == null) {
            return false;
        }

        List<DeployedApplicationType> deployedAppTypeList = deployedApplicationsType.getDeployedApplication();

        for (DeployedApplicationType deployedAppType : deployedAppTypeList) {
            if (deployedAppType.getId().equals(applicationId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * A null version is replaced by the schema default, obtained by defaulting a fresh
     * LibraryVersionType. True only if a library with this id has a version entry equal to it.
     */
    public boolean doesLibraryExist(String libraryId, String version) throws NullPointerException {
        if (libraryId == null) {
            throw new NullPointerException("The library name is null");
        }
        if (version == null) {
            LibraryVersionType versionType = new LibraryVersionType();
            XmlUtils.fillDefault(versionType);
            version = versionType.getVersion();
        }

        DeployedLibrariesType deployedLibrariesType = domainType.getDeployedLibraries();
        if (deployedLibrariesType == null) {
            return false;
        }

        List<DeployedLibraryType> deployedLibraryTypes = deployedLibrariesType.getDeployedLibrary();
        for (DeployedLibraryType deployedLibraryType : deployedLibraryTypes) {
            if (deployedLibraryType.getId().equals(libraryId)) {
                for (LibraryVersionType eachVersion : deployedLibraryType.getLibraryVersions()) {
                    if (eachVersion.getVersion().equals(version)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Adds a connector under the lock in both the configuration and the descriptor list, then
     * persists the whole configuration. Null input does nothing. A missing or empty module id or a
     * duplicate id throws JAXBException. Conversion and validate run before anything is added, so
     * a rejected connector leaves no trace. An IOException from saving leaves both in-memory
     * additions in place.
     */
    public void addConnectorResource(ConnectorType newConnectorType) throws IOException, JAXBException {
        if (newConnectorType == null) {
            return;
        }

        if (!newConnectorType.isSetResourceAdapterModuleId()) {
            throw new JAXBException("<resource-adapter-module-id> shall be valid");
        }
        String id = newConnectorType.getResourceAdapterModuleId();
        if (id.equals("")) {
            throw new JAXBException("<resource-adapter-module-id> shall be valid");
        }

        synchronized (connectorResourceModificationLock) {
            ObjectFactory objFact = new ObjectFactory();

            // Missing resources and external-source elements are created so the connector list
            // below can be appended to.
            if (!domainType.isSetResources()) {
                ResourcesType tempResourcesType = objFact.createResourcesType();
                domainType.setResources(tempResourcesType);
            }
            ResourcesType resourcesType = domainType.getResources();
            if (!resourcesType.isSetExternalSource()) {
                ExternalSourceType externalSourceType = objFact.createExternalSourceType();
                resourcesType.setExternalSource(externalSourceType);
            }

            ExternalSourceType externalSourceType = resourcesType.getExternalSource();

            List<ConnectorType> connectorTypeList = externalSourceType.getConnector();
            for (ConnectorType existingConnectorType : connectorTypeList) {
                String moduleId = existingConnectorType.getResourceAdapterModuleId();
                String newModuleId = newConnectorType.getResourceAdapterModuleId();

                // Existing connectors without a module id are skipped by the duplicate check; the
                // new id is already known to be non-empty.
                if (moduleId == null || newModuleId == null) {
                    continue;
                }
                if (moduleId.equals(newModuleId)) {
                    throw new JAXBException("already exist : " + moduleId);
                }
            }

            ConnectorResourceDescriptor connectorDescriptor = ConnectorResourceJaxbHelper.getDescriptor(newConnectorType);
            connectorDescriptor.validate();

            if (connectorResources == null) {
                connectorResources = new ArrayList<ConnectorResourceDescriptor>();
            }

            connectorTypeList.add(newConnectorType);
            connectorResources.add(connectorDescriptor);

            JEUSConfigurationRoot.getInstance().saveConfiguration();
        }
    }

    /**
     * A live view of the map's values, which reflects later add or remove calls.
     */
    public Collection<JEUSServerDescriptor> getAllServerDescriptors() {
        return serverDescriptors.values();
    }

    /**
     * Sorted by natural string order and unmodifiable; it is replaced wholesale whenever the
     * server set changes.
     */
    public List<String> getAllServerNames() {
        return serverNameList;
    }

    public Set<String> getAllClusterNames() {
        return clusterServersMap.keySet();
    }

    /**
     * Returns the stored membership list for a known cluster, and a new empty list otherwise.
     */
    public List<String> getServerNamesFromClusterName(String clusterName) {
        Set<String> allClusterNames = getAllClusterNames();
        if (allClusterNames.contains(clusterName)) {
            return clusterServersMap.get(clusterName);
        }

        return new ArrayList<String>();
    }

    public Set<String> getAllGroupNames() {
        return groupServersMap.keySet();
    }

    /**
     * Returns the servers of a group in configuration order, or a new empty list for an unknown
     * group.
     */
    public List<String> getServerNamesFromGroupName(String groupName) {
        Set<String> allGroupNames = getAllGroupNames();
        if (allGroupNames.contains(groupName)) {
           return groupServersMap.get(groupName);
        }

        return new ArrayList<String>();
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure. Application repositories
     * come first, because they fill applicationRepositoryList, then deployed applications and JMS
     * rules. After those it checks every resource descriptor, the descriptor service, each server
     * descriptor, and finally data sources and the password validator.
     */
    @Override
    public void validate() throws DomainDescriptorException {
        validateApplicationRepositoryType();
        validateDeployedApplicationsType();

        // The listen-address rule applies only inside a server process that is neither an embedded
        // container nor in cloud mode.
        if (JeusEnvironment.isRunningInServer() && (!JeusEnvironment.isEmbeddedContainer() && !JeusEnvironment.currentServerContext().isCloudMode())) {
            validateSystemClusteringFrameworkTypes();
        }

        validateJmsPersistenceStoreType();
        validateJmsResourceType();

        // Connector descriptors are validated under their lock, so a concurrent
        // addConnectorResource cannot change the list mid-iteration.
        synchronized (connectorResourceModificationLock) {
            if (connectorResources != null) {
                for (ConnectorResourceDescriptor desc : connectorResources) {
                    desc.validate();
                }
            }
        }
        if (mailSession != null) {
            for (MailSessionDescriptor e : mailSession) {
                e.validate();
            }
        }

        if (urls != null) {
            for (URLDescriptor e : urls) {
                e.validate();
            }
        }

        if (jmsResources != null) {
            for (JMSSourceDescriptor descriptor : jmsResources) {
                descriptor.validate();
            }
        }

        descriptorService.validateDomainType(domainType);

        for (JEUSServerDescriptor serverDesc : serverDescriptors.values()) {
            serverDesc.validate();
        }

        validateDatabaseType();
        validateClusterDsType();
        validatePasswordValidator();
    }

    /**
     * Converts each database entry into connection-pool info through the JAXB helper, and lets
     * that object check itself.
     */
    private void validateDatabaseType() throws DomainDescriptorException {
        if(domainType.isSetResources() &&
                domainType.getResources().isSetDataSource() &&
                domainType.getResources().getDataSource().isSetDatabase()
        ) {
            for (DatabaseType databaseType : domainType.getResources().getDataSource().getDatabase()) {
                JDBCConnectionPoolInfo jdbcConnectionPoolInfo = DatabaseResourceJaxbHelper.getJDBCConnectionPoolInfo(databaseType);
                jdbcConnectionPoolInfo.validate();
            }
        }
    }

    /**
     * Does the same for cluster data sources, using their own info type.
     */
    private void validateClusterDsType() throws DomainDescriptorException {
        if(domainType.isSetResources() &&
                domainType.getResources().isSetDataSource() &&
                domainType.getResources().getDataSource().isSetClusterDs()
        ) {
            for (ClusterDsType clusterDsType : domainType.getResources().getDataSource().getClusterDs()) {
                ClusterDSInfo clusterDsInfo = DatabaseResourceJaxbHelper.getClusterDSInfo(clusterDsType);
                clusterDsInfo.validate();
            }
        }
    }

    /**
     * When virtual multicast is on, every server must have an explicitly specified listen address.
     * The first server without one throws _1022 with its name.
     */
    private void validateSystemClusteringFrameworkTypes() throws DomainDescriptorException {
        SystemClusteringFrameworkType systemClusteringFramework = domainType.getSystemClusteringFramework();
        if (systemClusteringFramework != null && systemClusteringFramework.isSetUseVirtualMulticast() && systemClusteringFramework.getUseVirtualMulticast()) {
            for (JEUSServerDescriptor serverDescriptor : getAllServerDescriptors()) {
                if (serverDescriptor.getSpecifiedListenAddress() == null) {
                    throw new DomainDescriptorException(JeusMessageBundles.getMessage(JeusMessage_Server1._1022, serverDescriptor.getServerName()));
                }
            }
        }
    }

    /**
     * Checks only JDBC persistence stores. Each configured table name must already be upper case,
     * so "msg_tbl" throws _1044 while "MSG_TBL" passes.
     */
    private void validateJmsPersistenceStoreType() throws DomainDescriptorException {
        ServersType serversType = domainType.getServers();

        if (serversType == null) {
            return;
        }

        for (ServerType serverType : serversType.getServer()) {
            JmsServerType jmsServerType = serverType.getJmsEngine();

            if (jmsServerType == null) {
                continue;
            }

            if (jmsServerType.isSetPersistenceStore()) {
                if (jmsServerType.getPersistenceStore().getJdbc() != null) {
                    JmsJdbcStoreType jdbcStore = jmsServerType.getPersistenceStore().getJdbc();

                    if (jdbcStore.isSetDestinationTable()) {
                        validateTableName(jdbcStore.getDestinationTable());
                    }
                    if (jdbcStore.isSetDurableSubscriptionTable()) {
                        validateTableName(jdbcStore.getDurableSubscriptionTable());
                    }
                    if (jdbcStore.isSetMessageTable()) {
                        validateTableName(jdbcStore.getMessageTable());
                    }
                    if (jdbcStore.isSetSubscriptionMessageTable()) {
                        validateTableName(jdbcStore.getSubscriptionMessageTable());
                    }
                    if (jdbcStore.isSetTransactionTable()) {
                        validateTableName(jdbcStore.getTransactionTable());
                    }
                }
            }
        }
    }

    /**
     * Compares the name with its upper-case form; any lower-case letter makes them differ.
     */
    private void validateTableName(String tableName) throws DomainDescriptorException {
        if (!tableName.equals(tableName.toUpperCase())) {
            throw new DomainDescriptorException(JeusMessageBundles.getMessage(JeusMessage_Server1._1044, tableName));
        }
    }

    /**
     * Server-level JMS resources get the destination and durable-subscriber checks. Cluster-level
     * resources get those checks too, and are then compared against each member server's own
     * destinations.
     */
    private void validateJmsResourceType() throws DomainDescriptorException {
        ServersType serversType = domainType.getServers();
        if (serversType != null) {
            for (ServerType serverType : serversType.getServer()) {
                JmsResourceType jmsResourceType = serverType.getJmsResource();
                if (jmsResourceType != null) {
                    validateJmsDestination(jmsResourceType);
                    validateJmsDurableSubscriber(jmsResourceType);
                }
            }
        }

        ClustersType clustersType = domainType.getClusters();
        if (clustersType != null) {
            for (ClusterType clusterType : clustersType.getCluster()) {
                JmsResourceType jmsResourceType = clusterType.getJmsResource();
                if (jmsResourceType != null) {
                    validateJmsDestination(jmsResourceType);
                    validateJmsDurableSubscriber(jmsResourceType);
                    validateClusteredJmsDestination(jmsResourceType, clusterType.getServers().getServerName(), serversType);
                }
            }
        }
    }

    /**
     * The name "JEUSMQ_DLQ" is reserved. A destination using it as either its name or its export
     * name is rejected with _1042.
     */
    private void validateJmsDestination(JmsResourceType jmsResourceType) throws DomainDescriptorException {
        List<DestinationType> destinationTypes = jmsResourceType.getDestination();
        for (DestinationType destinationType : destinationTypes) {
            String destName = destinationType.getName();
            if (destName.equals("JEUSMQ_DLQ")) {
                throw new DomainDescriptorException(JeusMessageBundles.getMessage(JeusMessage_Server1._1042, destName));
            }

            String exportName = destinationType.getExportName();
            if (exportName.equals("JEUSMQ_DLQ")) {
                throw new DomainDescriptorException(JeusMessageBundles.getMessage(JeusMessage_Server1._1042, exportName));
            }
        }
    }

    /**
     * Each durable subscriber must name a destination declared in the same resource element. The
     * first destination with that name decides the outcome: a QUEUE throws _1041, and no match
     * throws _1038.
     */
    private void validateJmsDurableSubscriber(JmsResourceType jmsResourceType) throws DomainDescriptorException {
        List<DurableSubscriberType> durableSubscriberTypes = jmsResourceType.getDurableSubscriber();

        if (durableSubscriberTypes != null) {
            for (DurableSubscriberType durableSubscriberType : durableSubscriberTypes) {
                String durableName = durableSubscriberType.getName();
                String destName = durableSubscriberType.getDestinationName();
                boolean destinationExist = false;

                for (DestinationType destinationType : jmsResourceType.getDestination()) {
                    if (destName.equals(destinationType.getName())) {
                        if (destinationType.getType().equals(DestinationTypeType.QUEUE)) {
                            throw new DomainDescriptorException(JeusMessageBundles.getMessage(JeusMessage_Server1._1041, destName, durableName));
                        }

                        destinationExist = true;
                        break;
                    }
                }

                if (!destinationExist) {
                    throw new DomainDescriptorException(JeusMessageBundles.getMessage(JeusMessage_Server1._1038, durableName, destName));
                }
            }
        }
    }

    /**
     * A member server may not redeclare a cluster-level destination name or export name. For
     * example, if cluster c defines "orders" and member s1 also defines "orders", the check throws
     * "Duplicated destination name: orders". Servers outside the cluster are ignored.
     */
    private void validateClusteredJmsDestination(JmsResourceType jmsResourceType, List<String> clusteredServer, ServersType serversType) throws DomainDescriptorException {
        List<DestinationType> destinationTypes = jmsResourceType.getDestination();
        Set<String> destinations = new HashSet<String>();
        Set<String> destinationExportNames = new HashSet<String>();

        if (destinationTypes != null) {
            for (DestinationType destinationType : destinationTypes) {
                destinations.add(destinationType.getName());
                destinationExportNames.add(destinationType.getExportName());
            }
        }

        for (ServerType serverType : serversType.getServer()) {
            if (clusteredServer.contains(serverType.getName())) {
                if (serverType.isSetJmsResource()) {
                    List<DestinationType> serverDestinationTypes = serverType.getJmsResource().getDestination();
                    for (DestinationType destinationType : serverDestinationTypes) {
                        if (destinations.contains(destinationType.getName())) {
                            throw new DomainDescriptorException("Duplicated destination name: " + destinationType.getName());
                        }

                        if (destinationExportNames.contains(destinationType.getExportName())) {
                            throw new DomainDescriptorException("Duplicated destination export name: " + destinationType.getExportName());
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs only on the admin server when repositories are configured. Each path must exist, be
     * absolute and be a directory, checked in that order. It must also differ from every path
     * accepted so far before its absolute form is recorded. For example, a relative "apps" that
     * exists fails the absolute check with _512.
     */
    private void validateApplicationRepositoryType() throws DomainDescriptorException {


        if (domainType.isSetApplicationRepositories() && JeusEnvironment.currentServerContext() != null) {
            if (JeusEnvironment.currentServerContext().isAdminServer()) {
                ApplicationRepositoryType applicationRepositoryType = domainType.getApplicationRepositories();
                for (String applicationRepository : applicationRepositoryType.getApplicationRepository()) {
                    File appRepoFile = new File(applicationRepository);
                    if (!appRepoFile.exists()) {
                        throw new DomainDescriptorException(JeusMessage_Server1._511, applicationRepository);
                    }
                    if (!appRepoFile.isAbsolute()) {
                        throw new DomainDescriptorException(JeusMessage_Server1._512, applicationRepository);
                    }
                    if (!appRepoFile.isDirectory()) {
                        throw new DomainDescriptorException(JeusMessage_Server1._513, applicationRepository);
                    }

                    // A direct string match on the absolute path gives _514. Otherwise File.equals
                    // against each recorded path is tried as well, which gives _515.
                    if (applicationRepositoryList.contains(appRepoFile.getAbsolutePath())) {
                        throw new DomainDescriptorException(JeusMessage_Server1._514, applicationRepository);
                    } else {
                        for (String appRepo : applicationRepositoryList) {
                            if (new File(appRepo).equals(appRepoFile)) {
                                throw new DomainDescriptorException(JeusMessage_Server1._515, applicationRepository);
                            }
                        }

                        applicationRepositoryList.add(appRepoFile.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * Application ids must be unique. An application must either target all servers, or name at
     * least one server or cluster, but not both. For example, target-all-servers set together with
     * a target server throws, and no targets at all also throws.
     */
    private void validateDeployedApplicationsType() throws DomainDescriptorException {
        synchronized (applicationModificationLock) {
            if (domainType.isSetDeployedApplications()) {
                DeployedApplicationsType deployedApplications = domainType.getDeployedApplications();

                if (deployedApplications.isSetDeployedApplication()) {
                    List<DeployedApplicationType> deployedApplicationTypeList = deployedApplications.getDeployedApplication();
                    List<String> appIdList = new ArrayList<String>();
                    for (DeployedApplicationType deployedApplicationType : deployedApplicationTypeList) {
                        String appid = deployedApplicationType.getId();
                        if (appIdList.contains(appid)) {
                            throw new DomainDescriptorException("The application id should be unique : " + appid);
                        } else {
                            appIdList.add(appid);
                        }

                        // An unset target-all-servers flag counts as false.
                        boolean isTargetAllServers = (deployedApplicationType.isSetTargetAllServers() ? deployedApplicationType.getTargetAllServers() : false);
                        List<ApplicationTargetType> targetServers = deployedApplicationType.getTargetServer();
                        List<ApplicationTargetType> targetClusters = deployedApplicationType.getTargetCluster();

                        if (!isTargetAllServers && targetServers.isEmpty() && targetClusters.isEmpty())
                            throw new DomainDescriptorException("application targets are required. you can set targets among server, cluster and all-target");

                        if (isTargetAllServers && (!targetServers.isEmpty() || !targetClusters.isEmpty())) {
                            throw new DomainDescriptorException("if set the all-target, could not set the server or cluster");
                        }

                    }
                }
            }
        }
    }

    /**
     * Scans the live server list and returns the group of the first server with that name. Null
     * means either no such server or no group set.
     */
    public String getGroupNameOf(String serverName) {
        ServersType servers = domainType.getServers();
        for (ServerType serverType : servers.getServer()) {
            if (serverName.equals(serverType.getName())) {
                return serverType.getGroup();
            }
        }

        return null;
    }

    /**
     * Reads the live clusters element rather than clusterServersMap, so it reflects edits made
     * after construction. Returns null when there are no clusters or no match.
     */
    public String getClusterNameOf(String serverName) {
        ClustersType clustersType = domainType.getClusters();
        if (clustersType == null) {
            return null;
        }

        List<ClusterType> clusterTypes = clustersType.getCluster();
        for (ClusterType clusterType : clusterTypes) {
            ClusterServersType clusterServersType = clusterType.getServers();
            if (clusterServersType != null && clusterServersType.getServerName().contains(serverName)) {
                return clusterType.getName();
            }
        }

        return null;
    }

    /**
     * Same lookup as getClusterNameOf, but it returns the cluster element and guards every
     * optional level with isSet checks.
     */
    public ClusterType getClusterTypeOf(String serverName) {
        if (domainType.isSetClusters()) {
            ClustersType clusterTypes = domainType.getClusters();
            if (clusterTypes.isSetCluster()) {
                List<ClusterType> clusters = clusterTypes.getCluster();

                for (ClusterType clusterType : clusters) {
                    if (clusterType.isSetServers()) {
                        ClusterServersType clusterServersType = clusterType.getServers();
                        if (clusterServersType.isSetServerName()) {
                            List<String> clusterServerNames = clusterServersType.getServerName();
                            for (String clusterServerName : clusterServerNames) {
                                if (clusterServerName.equals(serverName)) {
                                    return clusterType;
                                }
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * True as soon as any security domain uses a database repository with a data source id, in
     * either authentication or authorization.
     */
    public boolean isSetDataSourceIdInSecurityManager() {
        for (SecurityDomainType securityDomainType : domainType.getSecurityManager().getSecurityDomains().getSecurityDomain()) {
            if (securityDomainType.isSetAuthentication() &&
                    securityDomainType.getAuthentication().isSetRepositoryService() &&
                    securityDomainType.getAuthentication().getRepositoryService().isSetDatabaseRepository() &&
                    securityDomainType.getAuthentication().getRepositoryService().getDatabaseRepository().isSetDatasourceId()) {
                return true;
            } else if (securityDomainType.isSetAuthorization() &&
                        securityDomainType.getAuthorization().isSetRepositoryService() &&
                        securityDomainType.getAuthorization().getRepositoryService().isSetDatabaseRepository() &&
                        securityDomainType.getAuthorization().getRepositoryService().getDatabaseRepository().isSetDatasourceId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects the data source ids of database repositories from both authentication and
     * authorization across all security domains. The set removes repeated ids.
     */
    public Set<String> getDataSourceIdsInSecurityManager() {
        Set<String> result = new HashSet<String>();
        for (SecurityDomainType securityDomainType : domainType.getSecurityManager().getSecurityDomains().getSecurityDomain()) {
            if (securityDomainType.isSetAuthentication() &&
                    securityDomainType.getAuthentication().isSetRepositoryService() &&
                    securityDomainType.getAuthentication().getRepositoryService().isSetDatabaseRepository() &&
                    securityDomainType.getAuthentication().getRepositoryService().getDatabaseRepository().isSetDatasourceId()) {
                result.add(securityDomainType.getAuthentication().getRepositoryService().getDatabaseRepository().getDatasourceId());
            }
            if (securityDomainType.isSetAuthorization() &&
                    securityDomainType.getAuthorization().isSetRepositoryService() &&
                    securityDomainType.getAuthorization().getRepositoryService().isSetDatabaseRepository() &&
                    securityDomainType.getAuthorization().getRepositoryService().getDatabaseRepository().isSetDatasourceId()) {
                result.add(securityDomainType.getAuthorization().getRepositoryService().getDatabaseRepository().getDatasourceId());
            }
        }
        return result;
    }

    public List<SecurityDomainType> getSecurityDomainTypes() {
        return domainType.getSecurityManager().getSecurityDomains().getSecurityDomain();
    }

    /**
     * Names of the security domains whose authentication repository is an XML file. After setup
     * this includes domains that only got the default repository.
     */
    public Set<String> getSecurityDomainNamesUsingXmlAuthenticationRepository() {
        Set<String> result = new HashSet<String>();
        for (SecurityDomainType securityDomainType : domainType.getSecurityManager().getSecurityDomains().getSecurityDomain()) {
            if (securityDomainType.isSetAuthentication() &&
                    securityDomainType.getAuthentication().isSetRepositoryService() &&
                    securityDomainType.getAuthentication().getRepositoryService().isSetXmlFileRepository()) {
                result.add(securityDomainType.getName());
            }
        }
        return result;
    }

    /**
     * Same as above for authorization repositories.
     */
    public Set<String> getSecurityDomainNamesUsingXmlAuthorizationRepository() {
        Set<String> result = new HashSet<String>();
        for (SecurityDomainType securityDomainType : domainType.getSecurityManager().getSecurityDomains().getSecurityDomain()) {
            if (securityDomainType.isSetAuthorization() &&
                    securityDomainType.getAuthorization().isSetRepositoryService() &&
                    securityDomainType.getAuthorization().getRepositoryService().isSetXmlFileRepository()) {
                result.add(securityDomainType.getName());
            }
        }
        return result;
    }

    /**
     * Works on the locked snapshot, and collects the ids of applications whose plan name equals
     * deploymentPlanName exactly.
     */
    public Set<String> getApplicationIDsDeploymentPlanApplied(String deploymentPlanName) {
        Set<String> applicationIDSet = new HashSet<String>();
        for (DeployedApplicationType deployedApplicationType : getDeployedApplicationList()) {
            if (deployedApplicationType.isSetPlan()) {
                if (deployedApplicationType.getPlan().equals(deploymentPlanName)) {
                    applicationIDSet.add(deployedApplicationType.getId());
                }
            }
        }
        return applicationIDSet;
    }

    /**
     * Overwrites any descriptor with the same name, then rebuilds the name list. If the license
     * check throws, the descriptor has already been added to the map.
     */
    public void addServerDescriptor(String serverName, JEUSServerDescriptor descriptor) throws DomainDescriptorException {
        serverDescriptors.put(serverName, descriptor);
        resetServerNameList();
    }

    /**
     * Sorts all server names into a new unmodifiable list. When LicenseUtil reports type 5, more
     * than two servers throws _506. For example, names c, a, b become [a, b, c] and then fail that
     * check. The new list is assigned before the throw.
     */
    private void resetServerNameList() throws DomainDescriptorException {
        List<String> nameList = new ArrayList<String>(serverDescriptors.keySet());
        Collections.sort(nameList);
        serverNameList = Collections.unmodifiableList(nameList);

        if (LicenseUtil.getLicenseType() == 5) {
            if (serverNameList.size() > 2) {
                throw new DomainDescriptorException(JeusMessageBundles.getMessage(JeusMessage_Server1._506));
            }
        }
    }

    /**
     * Removes the descriptor and rebuilds the name list. A license exception from the rebuild is
     * printed and swallowed, so removal always completes.
     */
    public void removeServerDescriptor(String serverName) {
        serverDescriptors.remove(serverName);
        try {
            resetServerNameList();
        } catch (DomainDescriptorException e) {
            e.printStackTrace();
        }
    }

    /**
     * When a default password validator is configured, min and max length must each lie in 1 to
     * 255 inclusive, and min must not exceed max. For example, min 8 and max 4 throws _525, and
     * min 0 throws _528 for "min".
     */
    private void validatePasswordValidator() throws DomainDescriptorException {
        if (domainType.getSecurityManager().isSetPasswordValidator()) {
            PasswordValidatorType passwordValidatorType = domainType.getSecurityManager().getPasswordValidator();
            if (passwordValidatorType.isSetDefaultPasswordValidator()) {
                DefaultPasswordValidatorType defaultPasswordValidator = passwordValidatorType.getDefaultPasswordValidator();
                Integer minLength = defaultPasswordValidator.getMinLength();
                Integer maxLength = defaultPasswordValidator.getMaxLength();

                if (minLength < 1 || minLength > 255) {
                    throw new DomainDescriptorException(JeusMessageBundles.getMessage(JeusMessage_Server1._528, "min"));
                }
                if (maxLength < 1 || maxLength > 255) {
                    throw new DomainDescriptorException(JeusMessageBundles.getMessage(JeusMessage_Server1._528, "max"));
                }
                if (minLength > maxLength) {
                    throw new DomainDescriptorException(JeusMessageBundles.getMessage(JeusMessage_Server1._525));
                }
            }
        }
    }

    public DescriptorService getDescriptorService() {
        return descriptorService;
    }
}
