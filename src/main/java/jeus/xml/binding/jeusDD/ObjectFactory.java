package jeus.xml.binding.jeusDD;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Creates the binding objects of the jeusDD package, and wraps the root objects of the
 * configuration files and descriptors (domain.xml, nodes.xml, accounts.xml, policies.xml,
 * libraries.xml and the jeus-*-dd.xml files) in their elements.
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _Domain_QNAME = new QName("http://www.tmaxsoft.com/xml/ns/jeus", "domain");
    private final static QName _Nodes_QNAME = new QName("http://www.tmaxsoft.com/xml/ns/jeus", "nodes");
    private final static QName _Accounts_QNAME = new QName("http://www.tmaxsoft.com/xml/ns/jeus", "accounts");
    private final static QName _Policies_QNAME = new QName("http://www.tmaxsoft.com/xml/ns/jeus", "policies");
    private final static QName _Libraries_QNAME = new QName("http://www.tmaxsoft.com/xml/ns/jeus", "libraries");
    private final static QName _JeusEjbDd_QNAME = new QName("http://www.tmaxsoft.com/xml/ns/jeus", "jeus-ejb-dd");
    private final static QName _JeusClientDd_QNAME = new QName("http://www.tmaxsoft.com/xml/ns/jeus", "jeus-client-dd");
    private final static QName _JeusConnectorDd_QNAME = new QName("http://www.tmaxsoft.com/xml/ns/jeus", "jeus-connector-dd");
    private final static QName _Application_QNAME = new QName("http://www.tmaxsoft.com/xml/ns/jeus", "application");
    private final static QName _JeusWebservicesDd_QNAME = new QName("http://www.tmaxsoft.com/xml/ns/jeus", "jeus-webservices-dd");

    /**
     * JAXB creates this registry reflectively, so it keeps a public no-argument constructor and
     * holds no per-instance state.
     */
    public ObjectFactory() {
    }

    /**
     * Each create method returns a new object on every call. Nothing is cached or shared between
     * calls, and no field is set here, so two calls never hand out the same instance.
     */
    public AccessLogType createAccessLogType() {
        return new AccessLogType();
    }

    public AccountsType createAccountsType() {
        return new AccountsType();
    }

    public ActivationConfigPropertyType createActivationConfigPropertyType() {
        return new ActivationConfigPropertyType();
    }

    public ActivationConfigType createActivationConfigType() {
        return new ActivationConfigType();
    }

    public ActiveManagementType createActiveManagementType() {
        return new ActiveManagementType();
    }

    public AllTargetsType createAllTargetsType() {
        return new AllTargetsType();
    }

    public AppClassloadingType createAppClassloadingType() {
        return new AppClassloadingType();
    }

    public AppTargetType createAppTargetType() {
        return new AppTargetType();
    }

    public ApplicationRepositoryType createApplicationRepositoryType() {
        return new ApplicationRepositoryType();
    }

    public ApplicationTargetType createApplicationTargetType() {
        return new ApplicationTargetType();
    }

    public ApplicationType createApplicationType() {
        return new ApplicationType();
    }

    public AssetType createAssetType() {
        return new AssetType();
    }

    public AsyncServiceType createAsyncServiceType() {
        return new AsyncServiceType();
    }

    public AuditType createAuditType() {
        return new AuditType();
    }

    public AuthenticationType createAuthenticationType() {
        return new AuthenticationType();
    }

    public AuthorizationType createAuthorizationType() {
        return new AuthorizationType();
    }

    public AutoDeployType createAutoDeployType() {
        return new AutoDeployType();
    }

    public AutoKeyGeneratorType createAutoKeyGeneratorType() {
        return new AutoKeyGeneratorType();
    }

    public BeanPoolType createBeanPoolType() {
        return new BeanPoolType();
    }

    public BeanTimerServiceType createBeanTimerServiceType() {
        return new BeanTimerServiceType();
    }

    public BeanlistType createBeanlistType() {
        return new BeanlistType();
    }

    public BlockedUrlPatternsType createBlockedUrlPatternsType() {
        return new BlockedUrlPatternsType();
    }

    public ClientComponentType createClientComponentType() {
        return new ClientComponentType();
    }

    public ClientModuleInfoType createClientModuleInfoType() {
        return new ClientModuleInfoType();
    }

    public ClusterDsType createClusterDsType() {
        return new ClusterDsType();
    }

    public ClusterServersType createClusterServersType() {
        return new ClusterServersType();
    }

    public ClusterType createClusterType() {
        return new ClusterType();
    }

    public ClusterWideTimerServiceType createClusterWideTimerServiceType() {
        return new ClusterWideTimerServiceType();
    }

    public ClusteringType createClusteringType() {
        return new ClusteringType();
    }

    public ClustersType createClustersType() {
        return new ClustersType();
    }

    public CmFieldType createCmFieldType() {
        return new CmFieldType();
    }

    public CmPersistenceOptimizeType createCmPersistenceOptimizeType() {
        return new CmPersistenceOptimizeType();
    }

    public ColumnMapType createColumnMapType() {
        return new ColumnMapType();
    }

    public CommonHandlerType createCommonHandlerType() {
        return new CommonHandlerType();
    }

    public ComponentDataSourcesType createComponentDataSourcesType() {
        return new ComponentDataSourcesType();
    }

    public ConfigFileType createConfigFileType() {
        return new ConfigFileType();
    }

    public ConnectionFactoryType createConnectionFactoryType() {
        return new ConnectionFactoryType();
    }

    public ConnectionPoolType createConnectionPoolType() {
        return new ConnectionPoolType();
    }

    public ConnectorComponentType createConnectorComponentType() {
        return new ConnectorComponentType();
    }

    public ConnectorConnectionPoolType createConnectorConnectionPoolType() {
        return new ConnectorConnectionPoolType();
    }

    public ConnectorType createConnectorType() {
        return new ConnectorType();
    }

    public ConsoleHandlerType createConsoleHandlerType() {
        return new ConsoleHandlerType();
    }

    public ContextType createContextType() {
        return new ContextType();
    }

    public CreatingTableType createCreatingTableType() {
        return new CreatingTableType();
    }

    public CredentialVerificationType createCredentialVerificationType() {
        return new CredentialVerificationType();
    }

    public CustomPasswordValidatorType createCustomPasswordValidatorType() {
        return new CustomPasswordValidatorType();
    }

    public CustomResourcePropertyType createCustomResourcePropertyType() {
        return new CustomResourcePropertyType();
    }

    public CustomResourceType createCustomResourceType() {
        return new CustomResourceType();
    }

    public DataSourceType createDataSourceType() {
        return new DataSourceType();
    }

    public DataSourcesType createDataSourcesType() {
        return new DataSourcesType();
    }

    public DatabaseConnectionPoolType createDatabaseConnectionPoolType() {
        return new DatabaseConnectionPoolType();
    }

    public DatabaseRepositoryType createDatabaseRepositoryType() {
        return new DatabaseRepositoryType();
    }

    public DatabaseSettingType createDatabaseSettingType() {
        return new DatabaseSettingType();
    }

    public DatabaseType createDatabaseType() {
        return new DatabaseType();
    }

    public DbStorageType createDbStorageType() {
        return new DbStorageType();
    }

    public DedicatedPoolType createDedicatedPoolType() {
        return new DedicatedPoolType();
    }

    public DefaultAuditServiceType createDefaultAuditServiceType() {
        return new DefaultAuditServiceType();
    }

    public DefaultCredentialVerificationServiceType createDefaultCredentialVerificationServiceType() {
        return new DefaultCredentialVerificationServiceType();
    }

    public DefaultIdentityAssertionServiceType createDefaultIdentityAssertionServiceType() {
        return new DefaultIdentityAssertionServiceType();
    }

    public DefaultPasswordValidatorType createDefaultPasswordValidatorType() {
        return new DefaultPasswordValidatorType();
    }

    public DependentLibrariesType createDependentLibrariesType() {
        return new DependentLibrariesType();
    }

    public DependentLibraryType createDependentLibraryType() {
        return new DependentLibraryType();
    }

    public DeployedApplicationType createDeployedApplicationType() {
        return new DeployedApplicationType();
    }

    public DeployedApplicationsType createDeployedApplicationsType() {
        return new DeployedApplicationsType();
    }

    public DeployedLibrariesType createDeployedLibrariesType() {
        return new DeployedLibrariesType();
    }

    public DeployedLibraryType createDeployedLibraryType() {
        return new DeployedLibraryType();
    }

    public DeploymentTargetType createDeploymentTargetType() {
        return new DeploymentTargetType();
    }

    public DeprecatedWorkerPoolType createDeprecatedWorkerPoolType() {
        return new DeprecatedWorkerPoolType();
    }

    public DestinationType createDestinationType() {
        return new DestinationType();
    }

    public DomainBackupType createDomainBackupType() {
        return new DomainBackupType();
    }

    /**
     * This returns only the content object. createDomain wraps it in the domain element when it is
     * to be written as a root.
     */
    public DomainType createDomainType() {
        return new DomainType();
    }

    public DurableSubscriberType createDurableSubscriberType() {
        return new DurableSubscriberType();
    }

    public EjbComponentType createEjbComponentType() {
        return new EjbComponentType();
    }

    public EjbEngineType createEjbEngineType() {
        return new EjbEngineType();
    }

    public EjbModuleInfoType createEjbModuleInfoType() {
        return new EjbModuleInfoType();
    }

    public EjbModuleTimerServiceType createEjbModuleTimerServiceType() {
        return new EjbModuleTimerServiceType();
    }

    public EjbRelationMapType createEjbRelationMapType() {
        return new EjbRelationMapType();
    }

    public EjbTimerTargetType createEjbTimerTargetType() {
        return new EjbTimerTargetType();
    }

    public EmbeddedType createEmbeddedType() {
        return new EmbeddedType();
    }

    public EmptyType createEmptyType() {
        return new EmptyType();
    }

    public EnableInteropType createEnableInteropType() {
        return new EnableInteropType();
    }

    public EnvType createEnvType() {
        return new EnvType();
    }

    public ExportIiopType createExportIiopType() {
        return new ExportIiopType();
    }

    public ExternalResourceType createExternalResourceType() {
        return new ExternalResourceType();
    }

    public ExternalSourceType createExternalSourceType() {
        return new ExternalSourceType();
    }

    public FileHandlerType createFileHandlerType() {
        return new FileHandlerType();
    }

    public FileStorageType createFileStorageType() {
        return new FileStorageType();
    }

    public FindMethodType createFindMethodType() {
        return new FindMethodType();
    }

    public FunctionType createFunctionType() {
        return new FunctionType();
    }

    public GroupType createGroupType() {
        return new GroupType();
    }

    public GroupsType createGroupsType() {
        return new GroupsType();
    }

    public HandlerType createHandlerType() {
        return new HandlerType();
    }

    public HierarchicalPropertyType createHierarchicalPropertyType() {
        return new HierarchicalPropertyType();
    }

    public HttpListenerType createHttpListenerType() {
        return new HttpListenerType();
    }

    public HttpPublishType createHttpPublishType() {
        return new HttpPublishType();
    }

    public IdentityAssertionType createIdentityAssertionType() {
        return new IdentityAssertionType();
    }

    public IntervalType createIntervalType() {
        return new IntervalType();
    }

    public InvocationType createInvocationType() {
        return new InvocationType();
    }

    public InvokeHttpType createInvokeHttpType() {
        return new InvokeHttpType();
    }

    public JaasLoginConfigType createJaasLoginConfigType() {
        return new JaasLoginConfigType();
    }

    public JavaType createJavaType() {
        return new JavaType();
    }

    public JaxrEntryType createJaxrEntryType() {
        return new JaxrEntryType();
    }

    public JaxrSourceType createJaxrSourceType() {
        return new JaxrSourceType();
    }

    public JcaConnectionTraceType createJcaConnectionTraceType() {
        return new JcaConnectionTraceType();
    }

    public JcaConnectionValidationType createJcaConnectionValidationType() {
        return new JcaConnectionValidationType();
    }

    public JcaWorkerPoolType createJcaWorkerPoolType() {
        return new JcaWorkerPoolType();
    }

    public JdbcConnectionTraceType createJdbcConnectionTraceType() {
        return new JdbcConnectionTraceType();
    }

    public JdbcConnectionValidationType createJdbcConnectionValidationType() {
        return new JdbcConnectionValidationType();
    }

    public JeusBeanType createJeusBeanType() {
        return new JeusBeanType();
    }

    public JeusClientDdType createJeusClientDdType() {
        return new JeusClientDdType();
    }

    public JeusConnectorDdType createJeusConnectorDdType() {
        return new JeusConnectorDdType();
    }

    public JeusEjbDdType createJeusEjbDdType() {
        return new JeusEjbDdType();
    }

    public JeusModuleIdType createJeusModuleIdType() {
        return new JeusModuleIdType();
    }

    public JeusRelationshipRoleType createJeusRelationshipRoleType() {
        return new JeusRelationshipRoleType();
    }

    public JeusWebservicesClientDdType createJeusWebservicesClientDdType() {
        return new JeusWebservicesClientDdType();
    }

    public JeusWebservicesDdType createJeusWebservicesDdType() {
        return new JeusWebservicesDdType();
    }

    public JeusmainSessionServerType createJeusmainSessionServerType() {
        return new JeusmainSessionServerType();
    }

    public JmsJdbcStoreType createJmsJdbcStoreType() {
        return new JmsJdbcStoreType();
    }

    public JmsResourceType createJmsResourceType() {
        return new JmsResourceType();
    }

    public JmsServerType createJmsServerType() {
        return new JmsServerType();
    }

    public JmsServiceConfigType createJmsServiceConfigType() {
        return new JmsServiceConfigType();
    }

    public JmsSourceType createJmsSourceType() {
        return new JmsSourceType();
    }

    public JmsThreadPoolType createJmsThreadPoolType() {
        return new JmsThreadPoolType();
    }

    public JmxManagerType createJmxManagerType() {
        return new JmxManagerType();
    }

    public JndiInfoType createJndiInfoType() {
        return new JndiInfoType();
    }

    public JndiRefType createJndiRefType() {
        return new JndiRefType();
    }

    public JndiSpiType createJndiSpiType() {
        return new JndiSpiType();
    }

    public JnsServerType createJnsServerType() {
        return new JnsServerType();
    }

    public JobListType createJobListType() {
        return new JobListType();
    }

    public JobType createJobType() {
        return new JobType();
    }

    public JspEngineType createJspEngineType() {
        return new JspEngineType();
    }

    public KerberosIdentityAssertionType createKerberosIdentityAssertionType() {
        return new KerberosIdentityAssertionType();
    }

    public KeystoreConfigType createKeystoreConfigType() {
        return new KeystoreConfigType();
    }

    public LibrariesType createLibrariesType() {
        return new LibrariesType();
    }

    public LibraryFilesIncludeType createLibraryFilesIncludeType() {
        return new LibraryFilesIncludeType();
    }

    public LibraryFilesType createLibraryFilesType() {
        return new LibraryFilesType();
    }

    public LibraryRefType createLibraryRefType() {
        return new LibraryRefType();
    }

    public LibraryRefVersionType createLibraryRefVersionType() {
        return new LibraryRefVersionType();
    }

    public LibraryTargetType createLibraryTargetType() {
        return new LibraryTargetType();
    }

    public LibraryType createLibraryType() {
        return new LibraryType();
    }

    public LibraryVersionType createLibraryVersionType() {
        return new LibraryVersionType();
    }

    public LifecycleInvocationType createLifecycleInvocationType() {
        return new LifecycleInvocationType();
    }

    public ListenerType createListenerType() {
        return new ListenerType();
    }

    public ListenersType createListenersType() {
        return new ListenersType();
    }

    public LocalType createLocalType() {
        return new LocalType();
    }

    public LoggingType createLoggingType() {
        return new LoggingType();
    }

    public LoginModuleType createLoginModuleType() {
        return new LoginModuleType();
    }

    public LoginServiceType createLoginServiceType() {
        return new LoginServiceType();
    }

    public MailEntryType createMailEntryType() {
        return new MailEntryType();
    }

    public MailPropertyType createMailPropertyType() {
        return new MailPropertyType();
    }

    public MailSourceType createMailSourceType() {
        return new MailSourceType();
    }

    public MbeanType createMbeanType() {
        return new MbeanType();
    }

    public MdbResourceAdapterType createMdbResourceAdapterType() {
        return new MdbResourceAdapterType();
    }

    public MessageBridgeType createMessageBridgeType() {
        return new MessageBridgeType();
    }

    public MethodParamType createMethodParamType() {
        return new MethodParamType();
    }

    public MethodParamsType createMethodParamsType() {
        return new MethodParamsType();
    }

    public MonitoringType createMonitoringType() {
        return new MonitoringType();
    }

    public NamingServerType createNamingServerType() {
        return new NamingServerType();
    }

    public NodeSpecificationType createNodeSpecificationType() {
        return new NodeSpecificationType();
    }

    /**
     * Objects built here are the items of a NodesType list. NodesType.cloneType copies each of
     * them through cloneNodeType rather than sharing them.
     */
    public NodeType createNodeType() {
        return new NodeType();
    }

    /**
     * The returned object has no nodes, and its node list stays null until getNode is first
     * called. To write it as a document root it must be passed to createNodes, since the type
     * itself declares no root element.
     */
    public NodesType createNodesType() {
        return new NodesType();
    }

    public ObjectManagementType createObjectManagementType() {
        return new ObjectManagementType();
    }

    public OldPoolingType createOldPoolingType() {
        return new OldPoolingType();
    }

    public OnsSupportType createOnsSupportType() {
        return new OnsSupportType();
    }

    public OptionType createOptionType() {
        return new OptionType();
    }

    public PassivationTriggerType createPassivationTriggerType() {
        return new PassivationTriggerType();
    }

    public PassivationType createPassivationType() {
        return new PassivationType();
    }

    public PasswordValidatorType createPasswordValidatorType() {
        return new PasswordValidatorType();
    }

    public PersistenceOptimizeType createPersistenceOptimizeType() {
        return new PersistenceOptimizeType();
    }

    public PersistenceStoreType createPersistenceStoreType() {
        return new PersistenceStoreType();
    }

    public PlainListenerType createPlainListenerType() {
        return new PlainListenerType();
    }

    public PoliciesType createPoliciesType() {
        return new PoliciesType();
    }

    public PolicyType createPolicyType() {
        return new PolicyType();
    }

    public PoolManagementType createPoolManagementType() {
        return new PoolManagementType();
    }

    public PoolingType createPoolingType() {
        return new PoolingType();
    }

    public PortType createPortType() {
        return new PortType();
    }

    public PropertiesType createPropertiesType() {
        return new PropertiesType();
    }

    public PropertyType createPropertyType() {
        return new PropertyType();
    }

    public QueueClusterType createQueueClusterType() {
        return new QueueClusterType();
    }

    public RepositoryServiceType createRepositoryServiceType() {
        return new RepositoryServiceType();
    }

    public ResRefType createResRefType() {
        return new ResRefType();
    }

    public ResourcePermissionType createResourcePermissionType() {
        return new ResourcePermissionType();
    }

    public ResourcePermissionsType createResourcePermissionsType() {
        return new ResourcePermissionsType();
    }

    public ResourceRefsType createResourceRefsType() {
        return new ResourceRefsType();
    }

    public ResourcesType createResourcesType() {
        return new ResourcesType();
    }

    public RolePermissionType createRolePermissionType() {
        return new RolePermissionType();
    }

    public RolePermissionsType createRolePermissionsType() {
        return new RolePermissionsType();
    }

    public RunAsIdentityType createRunAsIdentityType() {
        return new RunAsIdentityType();
    }

    public SchedulerType createSchedulerType() {
        return new SchedulerType();
    }

    public SchemaInfoType createSchemaInfoType() {
        return new SchemaInfoType();
    }

    public SecurityDomainType createSecurityDomainType() {
        return new SecurityDomainType();
    }

    public SecurityDomainsType createSecurityDomainsType() {
        return new SecurityDomainsType();
    }

    public SecurityInfoType createSecurityInfoType() {
        return new SecurityInfoType();
    }

    public SecurityInteropType createSecurityInteropType() {
        return new SecurityInteropType();
    }

    public SecurityManagerType createSecurityManagerType() {
        return new SecurityManagerType();
    }

    public SecurityPermissionType createSecurityPermissionType() {
        return new SecurityPermissionType();
    }

    public SecurityServiceType createSecurityServiceType() {
        return new SecurityServiceType();
    }

    public SecuritySslType createSecuritySslType() {
        return new SecuritySslType();
    }

    public ServerSslType createServerSslType() {
        return new ServerSslType();
    }

    public ServerTemplateType createServerTemplateType() {
        return new ServerTemplateType();
    }

    public ServerType createServerType() {
        return new ServerType();
    }

    public ServersType createServersType() {
        return new ServersType();
    }

    public ServiceClientType createServiceClientType() {
        return new ServiceClientType();
    }

    public ServiceType createServiceType() {
        return new ServiceType();
    }

    public SessionClusterConfigType createSessionClusterConfigType() {
        return new SessionClusterConfigType();
    }

    public SessionClusterType createSessionClusterType() {
        return new SessionClusterType();
    }

    public SessionConfigType createSessionConfigType() {
        return new SessionConfigType();
    }

    public SessionCookieConfigType createSessionCookieConfigType() {
        return new SessionCookieConfigType();
    }

    public SessionCookieType createSessionCookieType() {
        return new SessionCookieType();
    }

    public SessionServerType createSessionServerType() {
        return new SessionServerType();
    }

    public SessionTrackingModeType createSessionTrackingModeType() {
        return new SessionTrackingModeType();
    }

    public SharedPoolType createSharedPoolType() {
        return new SharedPoolType();
    }

    public SmtpHandlerType createSmtpHandlerType() {
        return new SmtpHandlerType();
    }

    public SmtpSenderType createSmtpSenderType() {
        return new SmtpSenderType();
    }

    public SnmpAdaptorType createSnmpAdaptorType() {
        return new SnmpAdaptorType();
    }

    public SocketHandlerType createSocketHandlerType() {
        return new SocketHandlerType();
    }

    public SpecificScopeClusterType createSpecificScopeClusterType() {
        return new SpecificScopeClusterType();
    }

    public SpecificScopeClustersType createSpecificScopeClustersType() {
        return new SpecificScopeClustersType();
    }

    public SshType createSshType() {
        return new SshType();
    }

    public SslConfigType createSslConfigType() {
        return new SslConfigType();
    }

    public SslListenerType createSslListenerType() {
        return new SslListenerType();
    }

    public StorageType createStorageType() {
        return new StorageType();
    }

    public StuckThreadHandlingType createStuckThreadHandlingType() {
        return new StuckThreadHandlingType();
    }

    public SystemClusteringFrameworkType createSystemClusteringFrameworkType() {
        return new SystemClusteringFrameworkType();
    }

    public SystemLoggingType createSystemLoggingType() {
        return new SystemLoggingType();
    }

    public SystemThreadPoolType createSystemThreadPoolType() {
        return new SystemThreadPoolType();
    }

    public ThreadPoolType createThreadPoolType() {
        return new ThreadPoolType();
    }

    public ThreadPoolingType createThreadPoolingType() {
        return new ThreadPoolingType();
    }

    public TimerServiceType createTimerServiceType() {
        return new TimerServiceType();
    }

    public TmConfigType createTmConfigType() {
        return new TmConfigType();
    }

    public TmaxListenerType createTmaxListenerType() {
        return new TmaxListenerType();
    }

    public TopicClusterType createTopicClusterType() {
        return new TopicClusterType();
    }

    public TrapDemonType createTrapDemonType() {
        return new TrapDemonType();
    }

    public TroubleMonitorType createTroubleMonitorType() {
        return new TroubleMonitorType();
    }

    public TypePropertyType createTypePropertyType() {
        return new TypePropertyType();
    }

    public UnspecifiedMethodPermissionType createUnspecifiedMethodPermissionType() {
        return new UnspecifiedMethodPermissionType();
    }

    public UrlEntryType createUrlEntryType() {
        return new UrlEntryType();
    }

    public UrlSourceType createUrlSourceType() {
        return new UrlSourceType();
    }

    public UserHandlerType createUserHandlerType() {
        return new UserHandlerType();
    }

    public UserType createUserType() {
        return new UserType();
    }

    public UsersType createUsersType() {
        return new UsersType();
    }

    public VirtualHostType createVirtualHostType() {
        return new VirtualHostType();
    }

    public VirtualHostsType createVirtualHostsType() {
        return new VirtualHostsType();
    }

    public VirtualNodeType createVirtualNodeType() {
        return new VirtualNodeType();
    }

    public WaitConnectionType createWaitConnectionType() {
        return new WaitConnectionType();
    }

    public WaitFreeConnectionType createWaitFreeConnectionType() {
        return new WaitFreeConnectionType();
    }

    public WebConnectionsType createWebConnectionsType() {
        return new WebConnectionsType();
    }

    public WebContainerType createWebContainerType() {
        return new WebContainerType();
    }

    public WebContextGroupType createWebContextGroupType() {
        return new WebContextGroupType();
    }

    public WebadminConfigType createWebadminConfigType() {
        return new WebadminConfigType();
    }

    public WebadminMbeanType createWebadminMbeanType() {
        return new WebadminMbeanType();
    }

    public WebadminNodeType createWebadminNodeType() {
        return new WebadminNodeType();
    }

    public WorkerPoolType createWorkerPoolType() {
        return new WorkerPoolType();
    }

    public WsdlPublishType createWsdlPublishType() {
        return new WsdlPublishType();
    }

    public X509IdentityAssertionType createX509IdentityAssertionType() {
        return new X509IdentityAssertionType();
    }

    public XmlFileRepositoryType createXmlFileRepositoryType() {
        return new XmlFileRepositoryType();
    }

    @XmlElementDecl(namespace = "http://www.tmaxsoft.com/xml/ns/jeus", name = "domain")
    public JAXBElement<DomainType> createDomain(DomainType value) {
        // A null scope makes this a global element, matching a top-level declaration rather than
        // one local to another type. The element holds the given object itself, so changes made to
        // value after this call show up when it is marshalled. A null value gives an element whose
        // isNil() is true.
        return new JAXBElement<DomainType>(_Domain_QNAME, DomainType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.tmaxsoft.com/xml/ns/jeus", name = "nodes")
    public JAXBElement<NodesType> createNodes(NodesType value) {
        // NodesType carries no @XmlRootElement, so a nodes document is marshalled through this
        // wrapper. The element name here must stay equal to the one NodesType.getRootName returns.
        return new JAXBElement<NodesType>(_Nodes_QNAME, NodesType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.tmaxsoft.com/xml/ns/jeus", name = "accounts")
    public JAXBElement<AccountsType> createAccounts(AccountsType value) {
        // This follows the same rule as createDomain: a global scope, the namespace shared by all
        // elements here, and the given value wrapped as it is.
        return new JAXBElement<AccountsType>(_Accounts_QNAME, AccountsType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.tmaxsoft.com/xml/ns/jeus", name = "policies")
    public JAXBElement<PoliciesType> createPolicies(PoliciesType value) {
        // This follows the same rule as createDomain. The policies name must match the annotation
        // above.
        return new JAXBElement<PoliciesType>(_Policies_QNAME, PoliciesType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.tmaxsoft.com/xml/ns/jeus", name = "libraries")
    public JAXBElement<LibrariesType> createLibraries(LibrariesType value) {
        // This follows the same rule as createDomain. The libraries name must match the annotation
        // above.
        return new JAXBElement<LibrariesType>(_Libraries_QNAME, LibrariesType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.tmaxsoft.com/xml/ns/jeus", name = "jeus-ejb-dd")
    public JAXBElement<JeusEjbDdType> createJeusEjbDd(JeusEjbDdType value) {
        return new JAXBElement<JeusEjbDdType>(_JeusEjbDd_QNAME, JeusEjbDdType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.tmaxsoft.com/xml/ns/jeus", name = "jeus-client-dd")
    public JAXBElement<JeusClientDdType> createJeusClientDd(JeusClientDdType value) {
        // This follows the same rule as createJeusEjbDd. The hyphenated element name is fixed by
        // the annotation and the QName field together.
        return new JAXBElement<JeusClientDdType>(_JeusClientDd_QNAME, JeusClientDdType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.tmaxsoft.com/xml/ns/jeus", name = "jeus-connector-dd")
    public JAXBElement<JeusConnectorDdType> createJeusConnectorDd(JeusConnectorDdType value) {
        // This follows the same rule as createJeusEjbDd. The hyphenated element name is fixed by
        // the annotation and the QName field together.
        return new JAXBElement<JeusConnectorDdType>(_JeusConnectorDd_QNAME, JeusConnectorDdType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.tmaxsoft.com/xml/ns/jeus", name = "application")
    public JAXBElement<ApplicationType> createApplication(ApplicationType value) {
        // The application element is declared as a global element in the same namespace as the
        // configuration roots, with ApplicationType as its content.
        return new JAXBElement<ApplicationType>(_Application_QNAME, ApplicationType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.tmaxsoft.com/xml/ns/jeus", name = "jeus-webservices-dd")
    public JAXBElement<JeusWebservicesDdType> createJeusWebservicesDd(JeusWebservicesDdType value) {
        // This follows the same rule as createJeusEjbDd. The hyphenated element name is fixed by
        // the annotation and the QName field together.
        return new JAXBElement<JeusWebservicesDdType>(_JeusWebservicesDd_QNAME, JeusWebservicesDdType.class, null, value);
    }

}
