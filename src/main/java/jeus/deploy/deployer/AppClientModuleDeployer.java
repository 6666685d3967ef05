/*
 * Deploys an application client module. It reads the standard and runtime descriptors from the
 * root archive. When the module sits inside an EAR, it also resolves the main class, builds the
 * naming environment from annotations and descriptor entries, fills missing EJB and
 * message-destination JNDI mappings into the runtime descriptor, and writes that descriptor back.
 * Then, standalone or not, it stores client properties into the archive and reserializes the
 * descriptors. distribute1 is the entry point and runs this work inside a pushed deployment
 * context; the start, stop and undeploy hooks do nothing for this module type.
 */
package jeus.deploy.deployer;

import java.io.IOException;
import java.security.PermissionCollection;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jeus.client.container.AppClientHelper;
import jeus.client.container.AppClientProperties;
import jeus.container.namingenv.EjbRef;
import jeus.container.namingenv.EnvRef;
import jeus.container.namingenv.EnvironmentContext;
import jeus.container.namingenv.JndiEnvironmentMappingGroup;
import jeus.container.namingenv.NamingEnvironment;
import jeus.container.namingenv.ResourceRef;
import jeus.deploy.JeusDeploymentException;
import jeus.deploy.TargetModuleIDImpl;
import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.deployer.description.type.JeusModuleType;
import jeus.deploy.io.AppClientDeploymentDescriptorFile;
import jeus.deploy.io.ConfigurationDeploymentDescriptorFile;
import jeus.deploy.io.DeploymentDescriptorFile;
import jeus.deploy.io.runtime.AppClientRuntimeDDFile;
import jeus.deploy.plan.AppClientModuleDeploymentPlanApplier;
import jeus.management.j2ee.DeploymentException;
import jeus.management.j2ee.J2EEDeployedObject;
import jeus.persistence.container.PersistenceUnits;
import jeus.server.Server;
import jeus.service.archive.ArchiveClassLoader;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Deploy;
import jeus.util.server.DomainContext;
import jeus.util.server.JeusEnvironment;
import jeus.webservices.spi.EWSProvider;
import jeus.xml.binding.ObjectFactoryHelper;
import jeus.xml.binding.j2ee.ApplicationClientType;
import jeus.xml.binding.jeusDD.JeusClientDdType;
import jeus.xml.binding.jeusDD.JndiInfoType;
import jeus.xml.binding.jeusDD.JndiRefType;
import jeus.xml.binding.jeusDD.ObjectFactory;

public class AppClientModuleDeployer extends ModuleDeployer {
    /**
     * Standard descriptor; stays null when the archive has none, which is why serialization at the
     * end checks it.
     */
    private ApplicationClientType stdDD;
    private JeusClientDdType extDD;
    /**
     * Stays false when there is no standard descriptor, so annotations on the main class are then
     * scanned.
     */
    private boolean metadataComplete;

    private Class mainClass;

    private static final double VERSION_5 = 5.0;

    /**
     * app client version used when the descriptor does not specify one.
     * versions below 5 are always treated as metadata-complete.
     */
    private static final double DEFAULT_VERSION = VERSION_5;
    private double appClientVersion = DEFAULT_VERSION;

    /**
     * Only assigned in the EAR branch, so getNamingEnvironment returns null for standalone clients
     * and before deployment.
     */
    private NamingEnvironment environment;

    public AppClientModuleDeployer(J2EEDeployedObject j2EEDeployedObject) {
        super(j2EEDeployedObject);
    }

    public void distribute1() throws JeusDeploymentException {
        isDeployed = true;

        targetModuleID = new TargetModuleIDImpl(
                j2EEDeployedObject.getObjectName(),
                Server.getMBeanInstance().getTarget(),
                applicationDeploymentDescription.getApplicationId(),
                getModuleType());

        // The finally block pops this context, so push and pop stay balanced even when deployment
        // throws.
        pushDeploymentContext();

        try {
            deployExplodedStandaloneAppClient();
        } catch (Throwable t) {
            // A deployment exception is rethrown as-is after being tagged with the module name;
            // any other failure, such as a NumberFormatException from a bad version string, is
            // wrapped with a localized message.
            if (t instanceof JeusDeploymentException) {
                JeusDeploymentException e = (JeusDeploymentException) t;
                e.setModuleName(getModuleName());
                throw e;
            }

            throw new JeusDeploymentException(
                    ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._166, getModuleName()),
                    t);
        } finally {
            popDeploymentContext();
        }
    }

    private void deployExplodedStandaloneAppClient() throws Exception {
        assert deploymentRootArchive != null;

        AppClientDeploymentDescriptorFile appClientDeploymentDescriptorFile = new AppClientDeploymentDescriptorFile();
        AppClientRuntimeDDFile appClientRuntimeDDFile = new AppClientRuntimeDDFile();

        if (appClientDeploymentDescriptorFile.existsDescriptorFile(deploymentRootArchive)) {
            stdDD = (ApplicationClientType) appClientDeploymentDescriptorFile.getDeploymentDescriptor(deploymentRootArchive);

            if (stdDD.isSetVersion()) {
                appClientVersion = Double.parseDouble(stdDD.getVersion());
            }

            // A descriptor declaring version "1.4" parses to 1.4, which is below 5, so the module
            // counts as metadata-complete whatever its metadata-complete attribute says; from 5.0
            // up the attribute must be both present and true.
            if (appClientVersion < VERSION_5) {
                metadataComplete = true;
            } else {
                metadataComplete = stdDD.isSetMetadataComplete() && stdDD.isMetadataComplete();
            }
        }

        // The runtime descriptor is always given a value here, so the main-class and mapping code
        // below can write into it.
        if (appClientRuntimeDDFile.existsDescriptorFile(deploymentRootArchive))
            extDD = (JeusClientDdType) appClientRuntimeDDFile.getDeploymentDescriptor(deploymentRootArchive);
        else
            extDD = (JeusClientDdType) appClientRuntimeDDFile.newDeploymentDescriptor();

        if (getEARDeployer() != null) {
            // the manifest Main-Class takes precedence over the runtime descriptor
            String mainClassName = AppClientHelper.getMainClassAttribute(deploymentRootArchive);
            // An empty Main-Class entry counts as missing and falls back to the runtime
            // descriptor. A manifest value is copied into the runtime descriptor, so the copy
            // marshalled below carries it.
            if (mainClassName == null || mainClassName.equals(""))
                mainClassName = extDD.getModuleInfo().getAppMainClass();
            else
                extDD.getModuleInfo().setAppMainClass(mainClassName);

            // check main non null
            if (mainClassName == null)
                throw new DeploymentException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._167, getModuleName()));

            // check main exist
            try {
                // Trimmed so surrounding whitespace in the manifest or descriptor does not make
                // the class lookup fail; a missing class becomes a DeploymentException naming both
                // class and module.
                mainClassName = mainClassName.trim();
                mainClass = applicationClassLoader.loadClass(mainClassName);
            } catch (ClassNotFoundException ex) {
                throw new DeploymentException(
                        ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._168, new Object[]{mainClassName, getModuleName()}));
            }

            // Annotations are read only when not metadata-complete, so environment may still be
            // null when it is passed to the descriptor processing below.
            if (!metadataComplete)
                environment = AppClientHelper.processEnvironmentAnnotations(mainClass);

            // process descriptor
            environment = AppClientHelper.processDescriptorEnvironmentEntries(environment,
                    stdDD, applicationClassLoader, mainClass.getName());

            // Guarantees a non-null environment, because fillEnvRefMapping iterates its entries
            // without a null check.
            if (environment == null)
                environment = new NamingEnvironment();

            EWSProvider provider = EWSProvider.getProvider();
            // With no web services provider installed, service references are simply not
            // processed.
            if (provider != null)
                provider.processServiceRefs(this, fastDeploy, keepGenerated, extDD, stdDD);

            // Must run before the marshal on the next line so the filled-in JNDI mappings reach
            // the stored runtime descriptor.
            fillEnvRefMapping();

            appClientRuntimeDDFile.marshalDescriptor(new ObjectFactory().createJeusClientDd(extDD), deploymentRootArchive);
        }

        AppClientProperties properties = new AppClientProperties();
        properties.setStandalone((getEARDeployer() == null));

        DomainContext domainContext = JeusEnvironment.currentDomain();
        if (domainContext == null)
            throw new DeploymentException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._169, getModuleName()));

        properties.setDomainName(domainContext.getName());
        properties.setApplicationName(getApplicationName());
        properties.setModuleName(getModuleName());

        if (getEARDeployer() != null) {
            EARDeployer app = getEARDeployer();
            properties.setEarPath(app.getDeploymentRootArchive().getArchiveUri());
            properties.setModuleUri(getModuleUri());
            // Unit URIs are joined with a trailing colon each: units "a" and "b" give "a:b:", and
            // no units give an empty string.
            StringBuffer puUriPath = new StringBuffer();
            for (PersistenceUnits pus : app.getAllPersistenceUnits()) {
                puUriPath.append(pus.getPersistenceUnitUri()).append(":");
            }
            properties.setEarPersistenceUnitPath(puUriPath.toString());
            // Expects the EAR's class loader to be an ArchiveClassLoader; the cast fails
            // otherwise.
            properties.setEarClassloaderClasspath(((ArchiveClassLoader)app.getClassLoader()).getClassPath());
        }
        properties.store(deploymentRootArchive);

        if (stdDD != null)
            appClientDeploymentDescriptorFile.serializeDescriptor(stdDD, deploymentRootArchive);
        if (extDD != null)
            appClientRuntimeDDFile.serializeDescriptor(extDD, deploymentRootArchive);
    }

    protected void preDistribute2() throws Exception {

    }

    protected void postDistribute2() throws Exception {
    }

    public void doStart() {
    }

    protected void preStop() throws Exception {
    }

    protected void postStop() throws Exception {
    }

    protected void undeployInternal(long gracefulTimeMillis) throws Exception {
    }

    public ClassLoader getClassLoader() {
        return applicationClassLoader;
    }

    public JeusModuleType getModuleType() {
        return JeusModuleType.CAR;
    }

    public void setDeploymentPlanWithXML(String modulePath) throws IOException {
        DeploymentDescriptorFile standardDD = new AppClientDeploymentDescriptorFile();
        ConfigurationDeploymentDescriptorFile jeusDD = new AppClientRuntimeDDFile();

        setJ2EEDDString(standardDD.getDescriptorString(modulePath));
        setJeusDeploymentPlan(jeusDD.getDescriptorString(modulePath));
    }

    /**
     * Returning true means this module never holds back graceful undeployment, which waits until
     * every module reports undeployable.
     */
    protected boolean isUndeployable() {
        return true;
    }

    protected boolean isOldUndeployable() {
        return true;
    }

    @Override
    public void processSharedLibraries(List<AbstractArchive> classpathArchiveList,
                                       PermissionCollection permissionCollection) throws JeusDeploymentException {
        // shared libraries are not processed for app client modules
    }

    @Override
    protected void createDeploymentPlanApplier(AbstractDeployer deployer) {
        deploymentPlanApplier = new AppClientModuleDeploymentPlanApplier(deployer);
    }

    /**
     * Graceful undeployers register themselves with every module; this module type ignores the
     * reference.
     */
    public void setGracefulUndeployerRef(GracefulUndeployer gracefulUndeployer) {
    }

    public NamingEnvironment getNamingEnvironment() {
        return environment;
    }

    /**
     * Adds export names to the runtime descriptor for EJB and message-destination references that
     * resolve to a JNDI name and have none set yet. Mappings the descriptor already gives a
     * non-blank export name are left untouched.
     */
    private void fillEnvRefMapping() {
        Collection<EnvRef> entries = environment.entries();

        ObjectFactory oFactory = ObjectFactoryHelper.getJeusDDObjectFactory();
        // Indexes existing jndi-info entries by ref name; if a name repeats, the later entry wins
        // and is the one that gets updated.
        Map<String, JndiInfoType> ejbRefMap = new HashMap<String, JndiInfoType>();
        JndiRefType ejbRef = extDD.getEjbRef();
        // Missing containers are created and attached first, so entries added to their lists below
        // land in the descriptor.
        if (ejbRef == null) {
            ejbRef = oFactory.createJndiRefType();
            extDD.setEjbRef(ejbRef);
        }
        List<JndiInfoType> ejbRefInfoList = ejbRef.getJndiInfo();
        for (JndiInfoType info : ejbRefInfoList) {
            ejbRefMap.put(info.getRefName(), info);
        }
        Map<String, JndiInfoType> msgDestRefMap = new HashMap<String, JndiInfoType>();
        JndiRefType msgDestRef = extDD.getMessageDestinationRef();
        if (msgDestRef == null) {
            msgDestRef = oFactory.createJndiRefType();
            extDD.setMessageDestinationRef(msgDestRef);
        }
        List<JndiInfoType> msgDestRefList = msgDestRef.getJndiInfo();
        for (JndiInfoType info : msgDestRefList) {
            msgDestRefMap.put(info.getRefName(), info);
        }

        JndiEnvironmentMappingGroup mapping = new JndiEnvironmentMappingGroup();
        mapping.setEjbRefMapping(ejbRef);

        // Only the EJB mapping is put into the group, and the context built from it is used to
        // resolve EJB JNDI names.
        EnvironmentContext envContext = new EnvironmentContext(this, mapping);
        for (EnvRef entry : entries) {
            if (entry instanceof EjbRef) {
                EjbRef ejbentry = (EjbRef) entry;
                String refName = ejbentry.getName();
                JndiInfoType jndiInfo = ejbRefMap.get(refName);
                // A blank export name such as " " counts as unset and gets filled in.
                if (jndiInfo != null && !isNullOrEmpty(jndiInfo.getExportName())) {
                    continue;
                }

                String jndiName = ejbentry.getJndiName(envContext);

                // References that cannot be resolved are skipped and stay unmapped rather than
                // failing deployment.
                if (jndiName == null) {
                    continue;
                }

                // Example: ref "ejb/Foo" with no entry that resolves to "FooBean" gets a new entry
                // with refName "ejb/Foo" and exportName "FooBean", appended to the descriptor's
                // list.
                if (jndiInfo == null) {
                    jndiInfo = oFactory.createJndiInfoType();
                    jndiInfo.setRefName(refName);
                    ejbRefInfoList.add(jndiInfo);
                }
                jndiInfo.setExportName(jndiName);
            } else if (entry instanceof ResourceRef) {
                ResourceRef resEntry = (ResourceRef) entry;
                // Only message-destination references that carry a non-blank link are mapped; the
                // link is resolved to a JNDI name through the deployer.
                if (resEntry.isMessageDestinationRef() && resEntry.getMsgDestinationLink() != null) {
                    String refName = resEntry.getName();
                    JndiInfoType jndiInfo = msgDestRefMap.get(refName);
                    if (jndiInfo != null && !isNullOrEmpty(jndiInfo.getExportName())) {
                        continue;
                    }

                    String link = resEntry.getMsgDestinationLink();
                    if (!isNullOrEmpty(link)) {
                        String jndiName = getMessageDestinationJndiNameWithLink(link);
                        if (jndiName == null) {
                            continue;
                        }
                        if (jndiInfo == null) {
                            jndiInfo = oFactory.createJndiInfoType();
                            jndiInfo.setRefName(refName);
                            msgDestRefList.add(jndiInfo);
                        }
                        jndiInfo.setExportName(jndiName);
                    }
                }
            }
        }
    }

    private static boolean isNullOrEmpty(String name) {
        // Whitespace-only strings count as empty.
        return name == null || name.trim().equals("");
    }
}
