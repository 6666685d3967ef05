/*
 * Deploys, compiles, starts, stops and undeploys one EJB module, whether it stands alone, sits
 * inside an EAR, or is embedded in a WAR. distribute1 marks the module deployed and calls deploy,
 * which first runs preDeploy to settle archives, descriptors and class-ftp mode once. It then runs
 * deployEJBExploded to build the class loader, naming environment and the EJB3Module with its bean
 * containers. preDistribute2 binds naming entries, distributes or restarts the module and boots
 * CDI and batch support, and undeployInternal tears those pieces down again. The module,
 * moduleClassLoader, both descriptors and requestCountInfo are shared across these phases, so the
 * phases must run in that order.
 */
package jeus.deploy.deployer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.PermissionCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.zip.ZipException;

import javax.enterprise.context.spi.CreationalContext;
import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.BeanManager;
import javax.enterprise.inject.spi.DefinitionException;
import javax.enterprise.inject.spi.InjectionTarget;
import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import jeus.application.RequestCountInfo;
import jeus.cdi.weld.WeldContainer;
import jeus.container.namingenv.ApplicationNamingEnvManager;
import jeus.container.namingenv.EnvironmentContext;
import jeus.container.namingenv.JndiEnvironmentMappingGroup;
import jeus.container.namingenv.NamingEnvManager;
import jeus.container.namingenv.NamingEnvironment;
import jeus.deploy.JeusDeploymentException;
import jeus.deploy.TargetModuleIDImpl;
import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.FileArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.deploy.archivist.JarArchiveFactory;
import jeus.deploy.deployer.description.type.ClassLoading;
import jeus.deploy.deployer.description.type.JeusModuleType;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.deploy.io.ConfigurationDeploymentDescriptorFile;
import jeus.deploy.io.DeploymentDescriptorFile;
import jeus.deploy.io.EjbDeploymentDescriptorFile;
import jeus.deploy.io.runtime.EjbRuntimeDDFile;
import jeus.deploy.plan.EJBModuleDeploymentPlanApplier;
import jeus.ejb.BeanContainer;
import jeus.ejb.EJB3Module;
import jeus.ejb.container.AsyncHandle;
import jeus.ejb.container.EntityContainer;
import jeus.ejb.container3.MessageDrivenContainer;
import jeus.ejb.container3.SessionContainer;
import jeus.ejb.container3.SingletonSessionContainer;
import jeus.ejb.container3.StatefulSessionContainer;
import jeus.ejb.container3.StatelessSessionContainer;
import jeus.ejb.ejbserver.FailedBeanInfo;
import jeus.ejb.metadata.BeanInfo;
import jeus.ejb.metadata.ModuleInfo;
import jeus.ejb.metadata.descriptor.EJBDescProcessor;
import jeus.jndi.jns.delegate.BindingLogicalNamespace;
import jeus.management.JMXUtility;
import jeus.management.enterprise.agent.MBeanServerConnectionManager2;
import jeus.management.j2ee.EJB;
import jeus.management.j2ee.EJBDelegate;
import jeus.management.j2ee.EJBMBean;
import jeus.management.j2ee.EJBModule;
import jeus.management.j2ee.EJBModuleDelegate;
import jeus.management.j2ee.J2EEDeployedObject;
import jeus.management.j2ee.J2EEDeployedObjectMBean;
import jeus.management.j2ee.J2EEManagedObjectSupport;
import jeus.security.base.Policy;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.ServiceException;
import jeus.security.container.ear.ApplicationSecurity;
import jeus.security.container.ejb.EJBSecurity;
import jeus.server.Server;
import jeus.server.classloader.ApplicationRootClassLoader;
import jeus.server.jbatch.JeusBatchHelper;
import jeus.service.archive.ArchiveArrayClassLoader;
import jeus.service.archive.ArchiveClassLoader;
import jeus.service.library.ClassPathEntry;
import jeus.service.library.LibraryNotFoundException;
import jeus.service.library.LibraryRef;
import jeus.service.library.shared.SharedLibraryManager;
import jeus.service.library.shared.SharedLibraryRef;
import jeus.util.ErrorMsgManager;
import jeus.util.ExecutionContext;
import jeus.util.JeusException;
import jeus.util.JeusProperties;
import jeus.util.LeftTime;
import jeus.util.StringUtil;
import jeus.util.file.FileUtils;
import jeus.util.message.JeusMessage_Deploy;
import jeus.util.message.JeusMessage_EJB8;
import jeus.util.message.JeusMessage_JMX;
import jeus.util.pool.WorkItem;
import jeus.util.properties.JeusEJBProperties;
import jeus.util.server.JeusEnvironment;
import jeus.util.server.ServerContext;
import jeus.webservices.spi.EWSProvider;
import jeus.xml.binding.j2ee.EjbJarType;
import jeus.xml.binding.j2ee.Persistence;
import jeus.xml.binding.jeusDD.ClassFtpUnitType;
import jeus.xml.binding.jeusDD.DedicatedPoolType;
import jeus.xml.binding.jeusDD.JeusEjbDdType;
import jeus.xml.binding.jeusDD.JndiInfoType;
import jeus.xml.binding.jeusDD.JndiRefType;
import jeus.xml.binding.jeusDD.LibraryRefType;
import jeus.xml.binding.jeusDD.SecurityPermissionType;

import org.jboss.weld.bootstrap.WeldBootstrap;
import org.jboss.weld.bootstrap.spi.BeanDeploymentArchive;
import org.jboss.weld.ejb.spi.EjbDescriptor;
import org.jboss.weld.manager.api.WeldManager;

/**
 * Uses many inherited fields such as deploymentRootArchive, moduleUri, eARDeployer, appPolicy,
 * classLoading and fastDeploy. The EJB3Module is kept in module once deployEJBExploded succeeds.
 * Many accessors below dereference module without a null check, so they require a completed
 * deployment.
 */
public class EJBModuleDeployer extends ModuleDeployer {

    /* a EJB module */
    protected EJB3Module module;

    /*  a class loader util for EJB module  */
    protected String loaderName;
    /**
     * Comes from one of three places: created in deployEJBExploded for a standalone module, taken
     * from the application class loader for a non-embedded EAR member, or injected through
     * setClassLoader otherwise.
     */
    protected ArchiveClassLoader moduleClassLoader;

    /*  standard descriptor & jeus specific descriptor  */
    protected EjbJarType ejbJarDD;
    protected JeusEjbDdType jeusEjbDD;

    /**
     * Created once in the constructor and handed to every bean container after the module is
     * built. All containers therefore count into this one object, which isUndeployable,
     * isOldUndeployable and waitUntilCompleteCall read.
     */
    protected volatile RequestCountInfo requestCountInfo;
    /**
     * Archive that contains the module. It is set by compile, or lazily in deploy from
     * deploymentRootArchive.getParentArchive(). preDeploy asserts that it is non-null.
     */
    protected FileArchive parentArchiveOfModule;

    /**
     * Filled by setDeploymentRootArchive for non-embedded roots and by addAnotherRootArchive.
     * Because it is a HashSet, adding the same archive twice keeps one entry. getRootArchives
     * exposes it only as an unmodifiable view.
     */
    private Set<AbstractArchive> ejbRootArchiveList = new HashSet<AbstractArchive>();

    /**
     * Non-null only when this EJB module lives inside a WAR. In that case the state, the Weld
     * bootstrap and the fast-deploy decision in preDeploy come from the owner, and
     * getGenerationDirectory nests one level deeper.
     */
    private ModuleDeployer ownerDeployer;

    private Object context;
    /**
     * False until the first preDistribute2 call has run module.distribute. After that,
     * preDistribute2 and doStart call module.start instead.
     */
    protected boolean isStarted;

    /**
     * Makes preDeploy run its work once per deployment. It is set only after preDeploy succeeds,
     * and compile resets it so descriptors are re-read for the newly given archive.
     */
    private boolean prepared;

    protected boolean isExploded;
    /**
     * Jar mode is the default. setClassFtpMode turns it off for any mode other than JAR, and while
     * it stays on, the working archives are tagged with a class-ftp archive name.
     */
    protected boolean classFtpJarMode = true;

    protected boolean compileOnly;

    protected String clientViewPath;
    protected boolean isNoaddfile;

    private boolean isWebMetadataComplete;

    /**
     * Receives the client view jar path when a client view is configured, so the client view jar
     * is reported alongside the module itself.
     */
    protected List<String> additionalModuleUris = new ArrayList<String>();
    private AtomicReference<String> currentTargetedRuntime = new AtomicReference<String>();

    private NamingEnvironment namingEnvironment;

    /**
     * Property key looked up in deploy.properties of the parent archive for EAR members whose
     * descriptor does not set class-ftp-unit.
     */
    private static final String CLASS_FTP = "class-ftp-unit";

    /**
     * Set in distribute1 only during a graceful redeployment of a standalone module. While it is
     * set, doStart and registerAllEJBMBeans link to the old deployer's MBeans. postStart schedules
     * it and then clears it.
     */
    private EJBGracefulUndeployer ejbGracefulUndeployer = null;

    /**
     * Holds the scheduled graceful-undeploy work item so undeployInternal can cancel it.
     * getAndSet(null) there means a given item is cancelled at most once.
     */
    private final AtomicReference<WorkItem> gracefulUndeployerWorkItem = new AtomicReference<WorkItem>();

    /**
     * hasBeansXml uses this flag and the next field to cache whether META-INF/beans.xml exists, so
     * the archive is searched only on the first call.
     */
    private boolean hasBeansXmlChecked;
    private boolean hasBeansXml;

    private BeanDeploymentArchive bda;

    /**
     * Created only by initNamingEnvironment, which runs only for a non-compile, non-embedded
     * deployment. registerNamingEntries treats null as embedded mode and binds nothing.
     */
    private NamingEnvManager moduleNamingEnvManager;

    public EJBModuleDeployer(J2EEDeployedObject j2EEDeployedObject) {
        super(j2EEDeployedObject);
        requestCountInfo = new RequestCountInfo();
    }    

    /**
     * A non-null targetModuleID is built from the deployed object's name, the server target, the
     * application id and the EJB module type before deploy runs. The flag isDeployed is set first,
     * so it is already true even if deploy then throws.
     */
    public void distribute1() throws JeusDeploymentException {
        isDeployed = true;
        targetModuleID =
            new TargetModuleIDImpl(j2EEDeployedObject.getObjectName(), Server.getMBeanInstance().getTarget(),
                applicationDeploymentDescription.getApplicationId(), getModuleType());
        // A graceful undeployer for the old version is prepared only for standalone modules; an
        // EAR member checks its EAR's graceful undeployer instead (see doStart). The timeout is
        // given in seconds and multiplied by 1000 before going to LeftTime, so a timeout of 30
        // becomes 30000 ms. The current security subject is captured so the later undeploy can use
        // it.
        if (getDeploymentContext().isGracefulRedeploymentProgressing() && eARDeployer == null) {
            ejbGracefulUndeployer =
                new EJBGracefulUndeployer(this, LeftTime.getInfiniteLeftTimeIfLeftTimeIsZero(
                        applicationDeploymentDescription.getOldApplicationUndeploymentTimeout() * 1000),
                        SecurityCommonService.getCurrentSubject());
        }
        deploy();
    }

    /**
     * On success this always returns an empty FailedBeanInfo array; failures surface only as
     * exceptions. The deployment context is pushed before preDeploy and popped in finally, so both
     * steps run inside it and the stack is restored even on failure.
     */
    public FailedBeanInfo[] deploy() throws JeusDeploymentException {
        if (parentArchiveOfModule == null) {
            try {
                parentArchiveOfModule = deploymentRootArchive.getParentArchive();
            } catch (IOException ioe) {
                // A failure to reach the parent archive aborts before any context is pushed. The
                // message carries the root archive URI.
                throw new JeusDeploymentException(
                    ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._191, deploymentRootArchive.getArchiveUri()),
                    ioe);
            }
        }

        pushDeploymentContext();
        try {
            // A Policy is created only when none exists, so a policy set earlier is kept. This
            // same object is later added by deployEJBExploded and removed by undeployInternal.
            if (appPolicy == null) {
                appPolicy = new Policy();
            }
            preDeploy();
            deployEJBExploded();
        } catch (JeusDeploymentException ex) {
            // The module name is attached so the caller can tell which module failed when several
            // are deployed together.
            ex.setModuleName(getModuleName());

            throw ex;
        } finally {
            popDeploymentContext();
        }
        return new FailedBeanInfo[0];
    }

    /**
     * For an EJB module inside a WAR, generated files go to a "__embedded_ejb" subdirectory of the
     * inherited directory. For example, a base of gen/app becomes gen/app/__embedded_ejb, which
     * keeps EJB output apart from the WAR's. A null base stays null.
     */
    public File getGenerationDirectory() {
        File generationDirectory = super.getGenerationDirectory();
        if (generationDirectory != null && ownerDeployer != null) {
            // in war deploy
            generationDirectory = new File(generationDirectory, "__embedded_ejb");
        }
        return generationDirectory;
    }

    /**
     * The steps run in a fixed order. A stale generation directory is cleared first. Then the
     * exploded form is detected, and the compile-only copy is made if needed. Next,
     * deployment-plan overrides are applied, and the descriptors are loaded. Class-ftp mode comes
     * last, because it reads jeusEjbDD.
     */
    protected void preDeploy() throws JeusDeploymentException {
        if (prepared) {
            return;
        }

        assert parentArchiveOfModule != null;
        assert moduleUri != null;

        {
            // An existing generation directory is wiped when the governing fast-deploy flag is
            // off. That flag is the EAR's for EAR members, the owning WAR's for embedded EJBs, and
            // the module's own flag for a standalone module. When the governing flag is on, the
            // existing directory is left in place.
            File generationDirectory = getGenerationDirectory();
            boolean existing = (generationDirectory != null && generationDirectory.exists());
            if (existing) {
                if (eARDeployer != null && !eARDeployer.isFastDeploy()) {
                    // child's FastDeploy not allowed
                    clearGenerationDirectory();
                } else if (ownerDeployer != null && !ownerDeployer.isFastDeploy()) {
                    // child's FastDeploy not allowed
                    clearGenerationDirectory();
                } else if (eARDeployer == null && ownerDeployer == null && !fastDeploy) {
                    // standalone module without fast deploy
                    clearGenerationDirectory();
                }
            }
        }

        // isExploded is used again later. It decides between jarring and copying in compile-only
        // mode, and whether the root archive may be deleted on failure.
        isExploded = FileUtils.isExploded(parentArchiveOfModule.getArchiveUri(), moduleUri);
        try {
            // For compile-only on an exploded module, work happens on a copy. The tool's extract
            // directory is emptied, the module directory is copied into it, and that copy becomes
            // the root archive. deployEJBExploded later copies the result back over moduleUri and
            // deletes the copy.
            if (isExploded && compileOnly) {
                String rootPath = FileUtils.getExtractDirNameUsedByTool((moduleUri + ".jar"));
                parentArchiveOfModule.deleteEntry(rootPath);
                FileArchive sourceFileArchive = (FileArchive) parentArchiveOfModule.getEmbeddedArchive(moduleUri);
                FileArchive destinationFileArchive =
                    (FileArchive) parentArchiveOfModule.getEmbeddedArchive(rootPath);
                FileUtils.copyDirectory(sourceFileArchive.getArchiveUri(),
                    destinationFileArchive.getArchiveUri());
                setDeploymentRootArchive((FileArchive) parentArchiveOfModule.getEmbeddedArchive(rootPath));
            }

            assert deploymentRootArchive != null;

            // Computed from moduleUri with FileUtils.getFileNameWithoutExtension. It is used only
            // when jar class-ftp mode stays on after the mode checks below.
            String classFtpArchiveName = FileUtils.getFileNameWithoutExtension(moduleUri);

            // A deployment plan, when present, takes priority. Each descriptor it supplies is
            // post-processed the same way a descriptor file would be. A descriptor the plan does
            // not supply stays null here and is loaded from the archive just below.
            if (deploymentPlanApplier != null) {
                deploymentPlanApplier.apply();
                if (deploymentPlanApplier.getStandardDDJAXB() != null) {
                    ejbJarDD = (EjbJarType) deploymentPlanApplier.getStandardDDJAXB();
                    new EjbDeploymentDescriptorFile().postUnmarshal(ejbJarDD);
                }

                if (deploymentPlanApplier.getJEUSDDJAXB() != null) {
                    jeusEjbDD = (JeusEjbDdType) deploymentPlanApplier.getJEUSDDJAXB();
                    new EjbRuntimeDDFile().postUnmarshal(jeusEjbDD);
                }
            }

            if (ejbJarDD == null) {
                ejbJarDD =
                    EJBDescProcessor.getEjbJar(null, deploymentRootArchive, applicationName,
                        j2EEDeployedObject.isEmbedded());
            }

            if (jeusEjbDD == null) {
                jeusEjbDD =
                    EJBDescProcessor.getJeusEjbDd(null, deploymentRootArchive, applicationName,
                        j2EEDeployedObject.isEmbedded(), classFtpArchiveName);
            }

            // set class-ftp mode after jeusEjbDD is created.
            if (jeusEjbDD.isSetClassFtpUnit()) {
                // The descriptor's class-ftp-unit wins. Otherwise, an EAR member may take the mode
                // from deploy.properties in its parent archive, but only when the value matches
                // JAR or CLASS ignoring case. For example, "class" selects class mode, while "zip"
                // or a missing key leaves the default jar mode.
                setClassFtpMode(jeusEjbDD.getClassFtpUnit());
            } else if (eARDeployer != null && parentArchiveOfModule.contains("deploy.properties")) {
                InputStream is = parentArchiveOfModule.getEntry("deploy.properties");
                Properties properties = new Properties();
                properties.load(is);
                String classFtp = properties.getProperty(CLASS_FTP);
                if (classFtp != null
                    && (classFtp.equalsIgnoreCase(ClassFtpUnitType.JAR.toString())
                            || classFtp.equalsIgnoreCase(ClassFtpUnitType.CLASS.toString())))
                {
                    setClassFtpMode(ClassFtpUnitType.fromValue(classFtp));
                }
            }

            // The root archive gets the class-ftp archive name only in jar mode.
            if (classFtpJarMode) {
                deploymentRootArchive.setClassFtpArchiveName(classFtpArchiveName);
            }

            prepared = true;
        } catch (Exception e) {
            // delete the working archive on failure
            if ((!isExploded || (isExploded && compileOnly)) && deploymentRootArchive != null) {
                // This is reached only for a packed module or a compile-only copy, both of which
                // are working copies; an exploded directory deployed in place is never deleted.
                // Close failures are ignored, so the original exception is the one that
                // propagates.
                deploymentRootArchive.delete();
                try {
                    deploymentRootArchive.close();
                } catch (IOException ioe) {
                    // ignore
                }
            }

            // Every failure leaves as a JeusDeploymentException. Other exception types are wrapped
            // with their message, and prepared stays false so the next call starts over.
            if (e instanceof JeusDeploymentException) {
                throw (JeusDeploymentException) e;
            } else {
                throw new JeusDeploymentException(e.getMessage(), e);
            }
        }
    }

    /**
     * Builds the runtime pieces in a fixed order: client view staging, the class loader,
     * persistence units, the web services descriptor and the naming environment. The EJB3Module is
     * created after those, then jarring or copying of generated output, MBean registration, and
     * finally class loading and policy for standalone modules. The local flags record which steps
     * succeeded, so the catch and finally blocks undo only those.
     */
    protected void deployEJBExploded() throws JeusDeploymentException {
        boolean isSetAppPolicy = false;
        // Stays 0 unless this method creates the module class loader. The finally block relies on
        // the values described there.
        int loaderLockState = 0;

        FileArchive compiledAppHome = null;
        FileArchive clientViewHome = null;

        String compiledAppJarPath = null;
        FileArchive homeFileArchive = null;

        try {
            // A path set through setClientViewPath takes priority; the descriptor's
            // client-view-path is read only when none was set.
            if (clientViewPath == null) {
                clientViewPath = jeusEjbDD.getClientViewPath();
            }

            // For a packed module, generated output is later jarred back to moduleUri itself. An
            // exploded module gets a jar path only in the non-compile branch, where moduleUri
            // "ejb1" becomes "ejb1.jar".
            if (!isExploded) {
                compiledAppJarPath = moduleUri;
            }

            // In compile-only mode, generated classes are written straight into the working root
            // archive; otherwise they go to the separate generated-classes archive. This choice
            // also decides which archive the finally block closes.
            compiledAppHome =
                (compileOnly) ? deploymentRootArchive : getEJBGeneratedClassesDirArchive();

            String clientViewJarPath = null;
            if (clientViewPath != null) {
                clientViewJarPath = clientViewPath;

                try {
                    // For an EAR member the client view jar is looked up one level higher, in the
                    // parent archive's parent; for a standalone module it is looked up in the
                    // module's parent archive. If a packed jar already exists, it is extracted to
                    // a directory named by makeFriendlyFileName. The client view path is then
                    // opened as a directory archive with getEmbeddedArchive(path, true).
                    if (getEARDeployer() != null) {
                        homeFileArchive = parentArchiveOfModule.getParentArchive();
                        if (homeFileArchive.contains(clientViewJarPath)) {
                            homeFileArchive.getEmbeddedJarArchive(clientViewJarPath).extractArchive(
                                homeFileArchive, FileUtils.makeFriendlyFileName(clientViewJarPath));
                        }
                    } else {
                        if (parentArchiveOfModule.contains(clientViewJarPath)) {
                            parentArchiveOfModule.getEmbeddedJarArchive(clientViewJarPath).extractArchive(
                                parentArchiveOfModule, FileUtils.makeFriendlyFileName(clientViewJarPath));
                        }
                    }

                    if (getEARDeployer() != null) {
                        clientViewHome =
                            (FileArchive) homeFileArchive.getEmbeddedArchive(clientViewJarPath, true);
                    } else {
                        clientViewHome =
                            (FileArchive) parentArchiveOfModule.getEmbeddedArchive(clientViewJarPath, true);
                    }
                } finally {
                    // The home archive is closed even when extraction or opening fails. Close
                    // errors are ignored so the first failure is not masked.
                    if (homeFileArchive != null) {
                        try {
                            homeFileArchive.close();
                        } catch (IOException ioe) {
                            // ignore
                        }
                    }
                }

                additionalModuleUris.add(clientViewJarPath);
            }

            // create class loader
            if (needToCreateClassLoader()) {
                // Permissions are built only when a SecurityManager is installed. The descriptor's
                // java-security-permission specs are added to the deployed object's permissions,
                // which addJavaPermissionsToPermissionCollection extends. The same collection is
                // then attached to every archive on the loader's class path.
                PermissionCollection ejbPermissions = null;
                
                if (System.getSecurityManager() != null) {
                    ArrayList permissionsList = new ArrayList();
                    
                    SecurityPermissionType permissionType = jeusEjbDD.getJavaSecurityPermission();
                    if (permissionType != null) {
                        j2EEDeployedObject.addDescPermission(permissionType.getSecurityPermissionSpec(), permissionsList);
                    }
                    
                    ejbPermissions = j2EEDeployedObject.getPermissions(permissionsList);
                    ejbPermissions = addJavaPermissionsToPermissionCollection(ejbPermissions);
                }
                
                // The class path list is assembled in this order: the generated classes archive
                // (skipped in compile-only mode), the module root, the client view, installed
                // libraries, shared libraries and finally Hibernate Validator.
                List<AbstractArchive> classPathArchiveList = new ArrayList<AbstractArchive>();
                if (!compileOnly) {
                    if (System.getSecurityManager() != null) {
                        getEJBGeneratedClassesDirArchive().addPermissions(ejbPermissions);
                    }
                    classPathArchiveList.add(getEJBGeneratedClassesDirArchive());
                }

                if (System.getSecurityManager() != null) {
                    deploymentRootArchive.addPermissions(ejbPermissions);                    
                }
                classPathArchiveList.add(deploymentRootArchive);

                if (clientViewPath != null) {
                    if (System.getSecurityManager() != null) {
                        clientViewHome.addPermissions(ejbPermissions);
                    }
                    classPathArchiveList.add(clientViewHome);
                }

                processInstalledLibraries(classPathArchiveList, ejbPermissions);
                processSharedLibraries(classPathArchiveList, ejbPermissions);
                SharedLibraryManager.getInstance().addHibernateValidatorToClassPathList(classPathArchiveList, ejbPermissions);

                // The loader is named after the application. undeployInternal later uses this name
                // to remove a non-isolated loader from the server root loader. The root loader is
                // the parent, and the ISOLATED setting and the graceful redeployment status are
                // passed through.
                loaderName = applicationName;
                moduleClassLoader =
                    ArchiveArrayClassLoader.createClassLoader(loaderName, classPathArchiveList
                            .toArray(AbstractArchive.nullArray), Server.getRootClassLoader(),
                            classLoading.equals(ClassLoading.ISOLATED), getDeploymentContext()
                                    .getGracefulRedeploymentStatus(), false);

                addLibraryDependencies((ArchiveArrayClassLoader) moduleClassLoader);

                // Marks that this method created the loader, so finally may release its lock.
                loaderLockState = 1;
            } else if (moduleClassLoader == null && isBelongToEAR() && !j2EEDeployedObject.isEmbedded()) {
                moduleClassLoader = (ArchiveArrayClassLoader) getApplicationClassLoader();
            }

            // get persistence.xml if exists
            if (!compileOnly) {
                // Persistence units are read only for a real deployment. The units from
                // persistence.xml are registered under an empty prefix and then loaded at once.
                Persistence puDescriptor = getPersistenceDescriptor(deploymentRootArchive);
                if (puDescriptor != null) {
                    if (logger.isLoggable(JeusMessage_EJB8._5205_LEVEL)) {
                        logger.log(JeusMessage_EJB8._5205_LEVEL, JeusMessage_EJB8._5205);
                    }
                    addPersistenceUnits("", puDescriptor);
                    loadPersistenceUnits();
                }
            }

            //generate jeus-webservices.xml when webservices.xml exists
            String wsDescriptor = "";
            // An EJB embedded in a WAR keeps webservices.xml under WEB-INF; a separate EJB module
            // keeps it under META-INF. When no EWSProvider is available, the descriptor is left
            // unprocessed.
            if (j2EEDeployedObject.isEmbedded() == true) {
                wsDescriptor = "WEB-INF/webservices.xml";
            } else {
                wsDescriptor = "META-INF/webservices.xml";
            }
            if (deploymentRootArchive.contains(wsDescriptor)) {            	
                EWSProvider provider = EWSProvider.getProvider();
                if (provider != null) {
                    provider.writeJeusWebservicesDD(this);
                }
            }

            // The naming environment is created only for a real, non-embedded deployment. Without
            // it, moduleNamingEnvManager stays null and registerNamingEntries binds nothing.
            if (!compileOnly && !j2EEDeployedObject.isEmbedded()) {
                initNamingEnvironment();
            }

            processMessageDestination();

            // These context values are set immediately before EJB3Module.createAndDeploy, which
            // takes no arguments, together with the descriptors and the archive that holds
            // generated classes.
            deploymentContext.setCompileOnlyMode(compileOnly);
            deploymentContext.setSecurityDomainName(securityDomainName);
            deploymentContext.setEjbJar(ejbJarDD);
            deploymentContext.setJeusEjbDd(jeusEjbDD);
            deploymentContext.setClientViewHome(compiledAppHome);

            module = EJB3Module.createAndDeploy();
            // register module classes when this module owns the class loader
            if (moduleClassLoader instanceof ArchiveArrayClassLoader
                    && ((ArchiveArrayClassLoader) moduleClassLoader).getLoaderName().equals(getUniqueModuleName())) {
                moduleClassLoader.registerClasses();
            }

            // share the request count info with every container
            Map<String, BeanContainer> containerList = module.getBeanContainerList();
            // The map keys are bean names. Every container in the module gets the same
            // RequestCountInfo instance.
            for (String beanName : containerList.keySet()) {
                BeanContainer container = containerList.get(beanName);
                container.setRequestCountInfo(requestCountInfo);
            }

            // create and add ejb subjects.
            EJBSecurity.addEJBSubjectsToApp(securityDomainName, getUniqueModuleName(),
                compiledAppHome.getArchiveUri() + File.separator + "META-INF");

            /*
             * with compileOnly option, it must do jarring and deleting in this
             * part.
             */
            if (compileOnly || (classFtpJarMode && !fastDeploy)) {
                // This block runs for compile-only mode, or for jar class-ftp mode without fast
                // deploy. An empty compiledAppHome means nothing was generated, and only the log
                // below is written.
                if (compiledAppHome.entries().hasMoreElements()) {
                    if (compileOnly) {
                        if (clientViewPath != null) {
                            // In compile-only mode, stubs and interfaces are staged in the client
                            // view directory. They are jarred to clientViewJarPath inside the EAR
                            // root or the module's parent archive, and then the staging directory
                            // is removed.
                            makeClientViewFiles(clientViewHome);

                            if (clientViewHome.entries().hasMoreElements()) {
                                // if application is deployed on EAR,
                                // home directory is another directory
                                if (getEARDeployer() != null) {
                                    clientViewHome.jarArchive(homeFileArchive, clientViewJarPath);
                                } else {
                                    // single ejb deployment
                                    clientViewHome.jarArchive(parentArchiveOfModule, clientViewJarPath);
                                }
                            }
                            clientViewHome.delete();
                        }

                        // For a packed module, the compiled output replaces the module jar unless
                        // a client view was requested with noaddfile. For an exploded module, that
                        // same combination discards the working copy. Otherwise the working copy
                        // is copied back over the moduleUri directory and then deleted.
                        if (!isExploded) {
                            if (clientViewPath == null || !isNoaddfile) {
                                compiledAppHome.jarArchive(parentArchiveOfModule, compiledAppJarPath);
                            }
                        } else {
                            if (clientViewPath != null && isNoaddfile) {
                                deploymentRootArchive.delete();
                            } else {
                                FileArchive sourceFileArchive = deploymentRootArchive;
                                FileArchive destinationFileArchive =
                                    (FileArchive) parentArchiveOfModule.getEmbeddedArchive(moduleUri);
                                FileUtils.copyDirectory(sourceFileArchive.getArchiveUri(),
                                    destinationFileArchive.getArchiveUri());

                                deploymentRootArchive.delete();

                                sourceFileArchive.close();
                                destinationFileArchive.close();
                            }
                        }
                    } else {
                        // Without a configured client view, a "client_view" directory under the
                        // generation directory is used. The jar name then follows the module's jar
                        // path, so an exploded "ejb1" yields "ejb1.jar". Afterwards, the
                        // generated-classes archive is tagged with that jar name without its
                        // extension.
                        if (clientViewPath == null) {
                            clientViewHome =
                                (FileArchive) getGenerationDirectoryArchive().getEmbeddedArchive(
                                    "client_view");
                            if (isExploded) {
                                compiledAppJarPath = moduleUri + ".jar";
                            }
                            clientViewJarPath = compiledAppJarPath;
                        }

                        makeClientViewFiles(clientViewHome);
                        if (clientViewHome.entries().hasMoreElements()) {
                            clientViewHome.jarArchive(getGenerationDirectoryArchive(),
                                clientViewJarPath);
                        }

                        clientViewHome.delete();

                        getEJBGeneratedClassesDirArchive().setClassFtpArchiveName(
                            FileUtils.getFileNameWithoutExtension(clientViewJarPath));
                    }
                } else {
                    if (logger.isLoggable(JeusMessage_EJB8._5204_LEVEL)) {
                        logger.log(JeusMessage_EJB8._5204_LEVEL, JeusMessage_EJB8._5204, module.getModuleId());
                    }
                }
            }

            if (!compileOnly) {
                // register EJBMBeanObject.
                if (!j2EEDeployedObject.isEmbedded()) {
                    // EJB MBeans are registered only for a non-embedded module outside
                    // embeddable-container mode.
                    if (!isEmbeddableContainerMode()) {
                        registerAllEJBMBeans();
                    }
                }

                // standalone EJB module: load classes and add the deployment policy
                if (getEARDeployer() == null) {
                    // A standalone module eagerly loads all classes unless it is embedded, or it
                    // is both isolated and fast-deployed. Setting the lock state to 2 here keeps
                    // finally from releasing the lock. A loader that loads in parallel skips the
                    // eager loading.
                    if (!j2EEDeployedObject.isEmbedded()
                            && (!classLoading.equals(ClassLoading.ISOLATED) || !fastDeploy)) {
                        loaderLockState = 2;

                        if (!moduleClassLoader.isParallelLoading()) {
                            moduleClassLoader.loadAllClasses();
                        }
                    }

                    // The web container is reloaded only for a shared (non-isolated) loader and
                    // only outside boot time.
                    if (!j2EEDeployedObject.isEmbedded()
                            && !classLoading.equals(ClassLoading.ISOLATED) && !isBootTime()) {
                        ApplicationRootClassLoader.reloadWebContainer();
                    }

                    // The policy is added last among these steps, and the flag records it, so the
                    // catch block removes it only if it was actually added.
                    ApplicationSecurity
                            .addPolicy(appPolicy, securityDomainName, getApplicationIndex());
                    isSetAppPolicy = true;
                }
            }
        } catch (Throwable e) {
            // Catching Throwable means errors are also rethrown as JeusDeploymentException. A
            // failure to remove the policy is only logged, so the original cause is what
            // propagates.
            if (isSetAppPolicy) {
                try {
                    ApplicationSecurity.removePolicy(appPolicy, securityDomainName, getApplicationIndex());
                } catch (Exception e1) {
                    if (logger.isLoggable(JeusMessage_JMX.JMX_26_LEVEL)) {
                        logger.log(JeusMessage_JMX.JMX_26_LEVEL, JeusMessage_JMX.JMX_26, appPolicy, e1);
                    }
                }
            }

            if (e instanceof JeusDeploymentException) {
                throw (JeusDeploymentException) e;
            } else {
                throw new JeusDeploymentException(e);
            }
        } finally {
            // Only the path that created the module class loader (loaderLockState == 1) releases
            // its lock, and only for a shared (non-isolated) loader; the value 2 set later for
            // standalone loading deliberately does not match, so the lock is not released twice.
            if (loaderLockState == 1 && !classLoading.equals(ClassLoading.ISOLATED)) {
                moduleClassLoader.releaseLock();
            }

            // compiledAppHome is closed here only when it is the separate generated-classes
            // archive. In compile-only mode it is the root archive, which the next step handles.
            if (compiledAppHome != null && compiledAppHome != deploymentRootArchive) {
                try {
                    compiledAppHome.close();
                } catch (IOException ioe) {
                    // ignore
                }
            }

            // In compile-only mode the working root archive is always deleted, whether compilation
            // succeeded or not.
            if (compileOnly && deploymentRootArchive != null) {
                deploymentRootArchive.delete();
                try {
                    deploymentRootArchive.close();
                } catch (IOException ioe) {
                    // ignore
                }
            }

            // Any client view staging directory that is still there is removed, and the archive is
            // closed on every path.
            if (clientViewHome != null) {
                if (clientViewHome.exists()) {
                    clientViewHome.delete();
                }
                try {
                    clientViewHome.close();
                } catch (IOException ioe) {
                    // ignore
                }
            }
        }
    }

    /**
     * Pending graceful-undeploy work that references this deployer is cancelled first.
     * Embeddable-container mode is read from the context data; when the data is absent, the mode
     * is off and the web service modules are undeployed.
     */
    protected void undeployInternal(long gracefulTimeMillis) throws Exception {
        WorkItem workItem = gracefulUndeployerWorkItem.getAndSet(null);
        if (workItem != null) {
            workItem.cancel();
        }

        boolean isEjbEmbedMode = false;
        Object data = deploymentContext.getContextData("EmbeddableEJBContainerMode");
        if (data != null) {
            isEjbEmbedMode = (Boolean) data;
        }
        if (isEjbEmbedMode == false) {
            // Undeploy WSModule
            for (ObjectName webModule : ((EJBModule) j2EEDeployedObject).getWebserviceModules()) {
                try {
                    // Each web service module is undeployed through its MBean. A failure is logged
                    // and the loop continues with the next module.
                    j2EEDeployedObject.getMbs().invoke(webModule, "undeploy", null, null);
                } catch (Exception ex) {
                    if (logger.isLoggable(JeusMessage_JMX.JMX_24_LEVEL)) {
                        logger.log(JeusMessage_JMX.JMX_24_LEVEL, JeusMessage_JMX.JMX_24, webModule.getKeyProperty("name"), ex);
                    }
                }
            }
        }

        try {
            if (module != null) {
                // One LeftTime built from gracefulTimeMillis is shared by stop and destroy, so
                // both draw on the same time budget.
                LeftTime leftTime = new LeftTime(gracefulTimeMillis);

                module.stop(leftTime.leftTime());
                module.destroy(leftTime.check());
            }
        } finally {
            // unbind all naming entries (begin)
            Map context = new HashMap();
            // The cleanup in this finally block runs even if stop or destroy throws. The execution
            // context carries the application and module names so unbinding acts on this module's
            // namespace. Exceptions from unbinding are discarded, and the context is always
            // popped.
            context.put("jeus.jndi.app.name", applicationName);
            context.put("jeus.jndi.ear", isBelongToEAR());
            context.put("jeus.jndi.module.name", moduleName);

            ExecutionContext.push(context);
            try {
                moduleNamingEnvManager.unbindAllEntries();

                Hashtable env = new Hashtable();
                if (JeusEnvironment.isEmbeddedContainer())
                {
                    // The embedded-container flag is passed as the string "true" under this key in
                    // the JNDI environment used to destroy java:module/env.
                    env.put("jeus.jndi.jns.isstandalonecontianer", "true");
                }
                BindingLogicalNamespace.destroySubcontext("java:module/env", env);
            } catch (Exception e) {
            } finally {
                // unbind all naming entries (end)
                ExecutionContext.pop();
                context.clear();
            }

            try {
                // The policy is removed on every undeploy. A failure is logged but does not stop
                // the remaining cleanup.
                ApplicationSecurity.removePolicy(appPolicy, securityDomainName, getApplicationIndex());
            } catch (Exception ex) {
                if (logger.isLoggable(JeusMessage_JMX.JMX_26_LEVEL)) {
                    logger.log(JeusMessage_JMX.JMX_26_LEVEL, JeusMessage_JMX.JMX_26, appPolicy, ex);
                }
            }

            // Only a standalone, non-embedded module owns Weld and its class loader. Weld is shut
            // down with the module loader as the thread context loader, and the previous loader is
            // restored afterwards. An isolated loader is cleared. A shared loader is removed from
            // the server root loader by loaderName, and a JeusException there is ignored.
            if (getEARDeployer() == null && !j2EEDeployedObject.isEmbedded()) {
                if (weldBootstrap != null) {
                    ClassLoader oldTCCL = Thread.currentThread().getContextClassLoader();
                    try {
                        Thread.currentThread().setContextClassLoader(getClassLoader());
                        weldBootstrap.shutdown();
                    } finally {
                        Thread.currentThread().setContextClassLoader(oldTCCL);
                    }

                }

                if (classLoading.equals(ClassLoading.ISOLATED)) {
                    moduleClassLoader.clear();
                } else {
                    try {
                        Server.getRootClassLoader().remove(
                            loaderName, getDeploymentContext().getGracefulRedeploymentStatus());
                    } catch (JeusException je) {
                        // ignore
                    }
                }
            }

            try {
                EJBSecurity.removeEJBSubjectsFromApp(securityDomainName, getUniqueModuleName());
            } catch (ServiceException se) {
                // ignore
            }
            
            // This local variable shadows the field but holds the same loader. Cached async
            // constructors tied to it are dropped, and the log is written only when something was
            // removed.
            ArchiveClassLoader moduleClassLoader = getClassLoader();
            if (moduleClassLoader instanceof ArchiveArrayClassLoader) {
                if (AsyncHandle.clearConstructorCache((ArchiveArrayClassLoader)moduleClassLoader)
                        && logger.isLoggable(JeusMessage_EJB8._5212_LEVEL)) {
                    logger.log(JeusMessage_EJB8._5212_LEVEL, JeusMessage_EJB8._5212, moduleClassLoader);
                }
            }
        }
    }

    /**
     * Delegates to the module, so the module must already exist.
     */
    public void waitUntilEjbRequestDone(long remainedTimeout) {
        module.waitUntilEjbRequestDone(remainedTimeout);
    }

    /**
     * Naming entries are bound here unless the EJB sits in a WAR. The first call distributes the
     * module and later calls restart it. Weld starts only for a standalone, non-embedded CDI
     * application, with the module loader as the thread context loader. A batch executor is
     * created only when the root archive contains batch job XML.
     */
    public void preDistribute2() throws JeusDeploymentException {
        if (!isEjbInWar()) {
            registerNamingEntries();
        }

        if (isStarted) {
            module.start();
        } else {
            module.distribute();
            isStarted = true;
        }

        if (isCDIApplication() && !isBelongToEAR() && !j2EEDeployedObject.isEmbedded()) {
            ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
            Thread.currentThread().setContextClassLoader(moduleClassLoader);
            try {
                weldBootstrap = WeldContainer.startCDIContainer(applicationID, getCDIArchiveInfo(), moduleClassLoader, null, this, getInternalUniqueName());
            } finally {
                Thread.currentThread().setContextClassLoader(oldClassLoader);
            }
        }
        
        DedicatedPoolType earThreadPoolType = (eARDeployer != null) ? eARDeployer.getBatchThreadPoolType() : null;
        DedicatedPoolType ejbThreadPoolType = jeusEjbDD.getBatchThreadPool();
        // The EJB descriptor's batch thread pool overrides the EAR's. When neither sets one,
        // threadPoolType becomes null.
        threadPoolType = (ejbThreadPoolType != null) ? ejbThreadPoolType : earThreadPoolType;
        if (JeusBatchHelper.containsJBatchXML(deploymentRootArchive)) {
        	batchExecutorService = JeusBatchHelper.createBatchExecutorService(threadPoolType, getUniqueModuleName(), this);
        }
    }

    public void postDistribute2() throws Exception{
        module.postDistribute();
    }

    /**
     * Runs once the new version has started. The old deployer is marked RETIRING, and the
     * undeployer is scheduled on the deploy pool. The work item is recorded on both deployers so
     * either one's undeployInternal can cancel it. Clearing the field keeps a repeated postStart
     * from scheduling it again.
     */
    protected void postStart() {
        if (ejbGracefulUndeployer != null) {
            AbstractDeployer oldEjbModuleDeployer = ejbGracefulUndeployer.getOldDeployer();
            oldEjbModuleDeployer.setState(ApplicationState.RETIRING);

            WorkItem workItem = deployPool.schedule(ejbGracefulUndeployer);
            setGracefulUndeployerWorkItem(workItem);
            oldEjbModuleDeployer.setGracefulUndeployerWorkItem(workItem);

            ejbGracefulUndeployer = null;
        }
    }

    public void setGracefulUndeployerWorkItem(WorkItem gracefulUndeployerWorkItem) {
        this.gracefulUndeployerWorkItem.set(gracefulUndeployerWorkItem);
    }

    /**
     * Only META-INF/beans.xml is checked. The result is cached on the first call, which needs
     * deploymentRootArchive to be set.
     */
    public boolean hasBeansXml() {
        if (hasBeansXmlChecked == false) {
            hasBeansXml = deploymentRootArchive.contains("META-INF/beans.xml");
            hasBeansXmlChecked = true;
        }

        return hasBeansXml;
    }

    /**
     * The module restarts only if it was distributed before. When a graceful redeployment is under
     * way, through this deployer's own undeployer or its EAR's, the module's representative MBean
     * is pointed at this deployment's object.
     */
    public void doStart() {
        if (isStarted) {
            module.start();
        }

        if (ejbGracefulUndeployer != null) {
            changeRepresentativeMBeanReference(getJ2EEDeployedObject());
        } else {
            EARDeployer earDeployter = getEARDeployer();
            if (earDeployter != null) {
                GracefulUndeployer earGracefulUndeployer = getEARDeployer().getGracefulUndeployer();
                if (earGracefulUndeployer != null) {
                    changeRepresentativeMBeanReference(getJ2EEDeployedObject());
                }
            }
        }
    }

    protected void preStop() throws Exception {
        module.stop();
    }

    protected void postStop() throws Exception {
        super.postStop();
    }

    /**
     * An EJB module inside a WAR reports its owner's state instead of its own.
     */
    public ApplicationState getState() {
        if (ownerDeployer != null) {
            return ownerDeployer.getState();
        } else {
            return super.getState();
        }
    }

    /**
     * Reads the standard and the vendor descriptor strings from modulePath into the deployment
     * plan. It does nothing for an embedded module.
     */
    public void setDeploymentPlanWithXML(String modulePath) throws IOException {
        if (!j2EEDeployedObject.isEmbedded()) {
            final DeploymentDescriptorFile standardDD = new EjbDeploymentDescriptorFile();
            final ConfigurationDeploymentDescriptorFile jeusDD = new EjbRuntimeDDFile();

            setJ2EEDDString(standardDD.getDescriptorString(modulePath));
            setJeusDeploymentPlan(jeusDD.getDescriptorString(modulePath));
        }
    }

    /**
     * Without a module, undeploy may proceed at once. Otherwise it waits until the shared request
     * count reaches zero. isOldUndeployable additionally counts sessions.
     */
    protected boolean isUndeployable() {
        if (module != null) {
                return requestCountInfo.getRequestCount() == 0;
        } else {
            return true;
        }
    }

    protected boolean isOldUndeployable() {
        return requestCountInfo.getRequestAndSessionCount() == 0;
    }

    public void setGracefulUndeployerRef(GracefulUndeployer gracefulUndeployer) {
        requestCountInfo.setGracefulUndeployer(gracefulUndeployer);
    }

    public void setClientViewPath(String clientViewPath) {
        this.clientViewPath = clientViewPath;
    }

    public NamingEnvironment getNamingEnvironment() {
        return namingEnvironment;
    }

    public JeusModuleType getModuleType() {
        return JeusModuleType.EJB;
    }

    public ArchiveClassLoader getClassLoader() {
        return moduleClassLoader;
    }

    public String getURI() {
        return moduleUri;
    }

    public void setNamingEnvironment(NamingEnvironment namingEnv) {
        namingEnvironment = namingEnv;
    }

    /**
     * @return the ejbJarDD
     */
    public EjbJarType getEjbJarDD() {
        return ejbJarDD;
    }

    /**
     * @return the jeusEjbDD
     */
    public JeusEjbDdType getJeusEjbDD() {
        return jeusEjbDD;
    }

    @Override
    public WeldBootstrap getWeldBootstrap() {
        // an EJB inside a WAR shares the owner's CDI container
        if (isEjbInWar()) {
            return ownerDeployer.getWeldBootstrap();
        }
        return super.getWeldBootstrap();
    }

    /**
     * Returns null when there is no Weld bootstrap or no bean deployment archive. It scans the
     * nested archives for one listing the bean class name; because the loop does not break, the
     * last match wins. If none matches, it falls back to the inherited bean manager.
     */
    public BeanManager getCDIBeanManager(Class<?> beanClass) {
        WeldBootstrap weldBootstrap = getWeldBootstrap();
        if (weldBootstrap == null) {
            return null;
        }

        BeanDeploymentArchive bda = getBeanDeploymentArchive();
        if (bda == null) {
            return null;
        }

        BeanManager beanManager = null;
        for (BeanDeploymentArchive bda0 : bda.getBeanDeploymentArchives()) {
            if (bda0.getBeanClasses().contains(beanClass.getName())) {
                beanManager = weldBootstrap.getManager(bda0);
            }
        }

        if (beanManager == null) {
            beanManager = super.getCDIBeanManager();
        }

        return beanManager;
    }

    /**
     * An EJB inside a WAR resolves the manager per bean class; otherwise the module-wide manager
     * is used. The EJB descriptor is found by bean name. produce creates the instance, and no
     * inject or postConstruct call is made here. The target, the creational context and the
     * instance are returned together in one EJBInjectionContext.
     */
    @Override
    public Object findCDIManagedBean(Class beanClass) {
        BeanManager beanManager = null;
        if (isEjbInWar()) {
            beanManager = getCDIBeanManager(beanClass);
        } else {
            beanManager = getCDIBeanManager();
        }

        if (beanManager == null) {
            return null;
        }

        WeldManager weldManager = (WeldManager) beanManager;

        String beanName = getBeanName(beanClass);
        EjbDescriptor ejbDescriptor = weldManager.getEjbDescriptor(beanName);

        Bean<?> bean = weldManager.getBean(ejbDescriptor);

        InjectionTarget it = weldManager.createInjectionTarget(ejbDescriptor);
        CreationalContext<?> cc = weldManager.createCreationalContext(bean);
        Object beanInstance = it.produce(cc);

        return new EJBInjectionContext(it, cc, beanInstance);
    }

    /**
     * Returns the name of the first bean whose class name matches, or the class name itself. For
     * example, com.a.FooBean registered as "Foo" yields "Foo", and an unregistered class yields
     * "com.a.FooBean".
     */
    private String getBeanName(Class beanClass) {
        String beanName = null;

        List<BeanInfo> beanInfos = getBeanList();
        for (BeanInfo beanInfo : beanInfos) {
            if (beanInfo.getBeanClass().getName().equals(beanClass.getName())) {
                beanName = beanInfo.getBeanName();
                break;
            }
        }

        if (beanName == null) {
            beanName = beanClass.getName();
        }

        return beanName;
    }

    /**
     * Points the deployer at the given parent archive and URI. It clears prepared so preDeploy
     * re-reads descriptors, then runs the full deploy.
     */
    public FailedBeanInfo[] compile(FileArchive parentArchive, String moduleUri) throws JeusDeploymentException {
        parentArchiveOfModule = parentArchive;
        this.moduleUri = moduleUri;
        prepared = false;
        return deploy();
    }

    public void setWebMetadataComplete(boolean isWebMetadataComplete) {
        this.isWebMetadataComplete = isWebMetadataComplete;
    }

    public boolean isWebMetadataComplete() {
        return isWebMetadataComplete;
    }

    public void setServletContext(Object context) {
        this.context = context;
    }

    public Object getServletContext() {
        return context;
    }

    /**
     * For each bean, the generated stub class files are copied into clientViewHome. They come from
     * the working root archive in compile-only mode and from the generated-classes archive
     * otherwise. The bean's home and component interfaces are then copied from the module root. A
     * file that getFile does not find is skipped, and a copy failure is only logged.
     */
    @SuppressWarnings("unchecked")
    public void makeClientViewFiles(FileArchive clientViewHome) throws IOException {
        List<BeanInfo> beanList = module.getModuleInfo().getBeanList();
        for (BeanInfo beanInfo : beanList) {
            List<String> stubFileList = new Vector<String>();

            // Stub
            String ejbObjectImplClassName = beanInfo.getEJBObjectImplClassName();
            if (ejbObjectImplClassName != null) {
                // Stub names are the implementation class names plus "_Stub", so com.a.FooImpl
                // becomes com.a.FooImpl_Stub.
                stubFileList.add(ejbObjectImplClassName + "_Stub");
            }

            String ejbHomeImplClassName = beanInfo.getEJBHomeImplClassName();
            if (ejbHomeImplClassName != null) {
                stubFileList.add(ejbHomeImplClassName + "_Stub");
            }

            // IIOP
            if (beanInfo.isExportIIOP() && JeusEJBProperties.RMIC_ENABLE) {
                stubFileList.add(ejbObjectImplClassName + "_IIOP");
                stubFileList.add(ejbHomeImplClassName + "_IIOP");
                stubFileList.addAll(getIIOPStubName(beanInfo));
                stubFileList.add("org.omg.stub.javax.ejb._EJBHome_Stub");
                stubFileList.add("org.omg.stub.javax.ejb._EJBObject_Stub");
            }

            for (String stubFileName : stubFileList) {
                // Each class name becomes a relative class file path, so com.a.FooImpl_Stub
                // becomes com/a/FooImpl_Stub.class on a system whose separator is '/'.
                stubFileName = stubFileName.replace('.', File.separatorChar) + ".class";

                File stubFile = null;

                if (compileOnly) {
                    stubFile = deploymentRootArchive.getFile(stubFileName);
                } else {
                    stubFile = getEJBGeneratedClassesDirArchive().getFile(stubFileName);
                }
                if (stubFile != null) {
                    File destFile = new File(clientViewHome.getFile(), stubFileName);
                    try {
                        FileUtils.copy(stubFile, destFile);
                    } catch (IOException ex) {
                        if (logger.isLoggable(JeusMessage_EJB8._5206_LEVEL)) {
                            logger.log(JeusMessage_EJB8._5206_LEVEL, JeusMessage_EJB8._5206,
                                new Object[] {stubFile, destFile}, ex);
                        }
                    }
                }
            }

            // Home or ComponentInterface
            String homeInterface = beanInfo.getEJBHomeClassName();
            String localHomeInterface = beanInfo.getEJBLocalHomeClassName();
            String remoteComponentInterface = beanInfo.getEJBObjectClassName();
            String localComponentInterface = beanInfo.getEJBLocalObjectClassName();

            List<String> interfaceList = new Vector<String>();
            if (homeInterface != null) {
                interfaceList.add(homeInterface);
            }
            if (localHomeInterface != null) {
                interfaceList.add(localHomeInterface);
            }
            if (remoteComponentInterface != null) {
                interfaceList.add(remoteComponentInterface);
            }
            if (localComponentInterface != null) {
                interfaceList.add(localComponentInterface);
            }

            for (String interfaceName : interfaceList) {
                interfaceName = interfaceName.replace('.', File.separatorChar) + ".class";
                File classFile = deploymentRootArchive.getFile(interfaceName);
                if (classFile != null) {
                    File destFile = new File(clientViewHome.getFile(), interfaceName);
                    try {
                        FileUtils.copy(classFile, destFile);
                    } catch (IOException ex) {
                        if (logger.isLoggable(JeusMessage_EJB8._5206_LEVEL)) {
                            logger.log(JeusMessage_EJB8._5206_LEVEL, JeusMessage_EJB8._5206,
                                new Object[] {classFile, destFile}, ex);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the RMI-IIOP names: "_Stub" for the home and remote interfaces, and "_IIOP_Tie" for
     * their implementations. For example, com.a.FooHome yields com.a._FooHome_Stub.
     */
    private List<String> getIIOPStubName(BeanInfo beanInfo) {
        List<String> fileList = new ArrayList<String>();
        String ejbHome = beanInfo.getEJBHomeClassName();
        fileList.add(getStubName(ejbHome, "_Stub"));

        String ejbObject = beanInfo.getEJBObjectClassName();
        fileList.add(getStubName(ejbObject, "_Stub"));

        String ejbHomeImpl = beanInfo.getEJBHomeImplClassName();
        fileList.add(getStubName(ejbHomeImpl, "_IIOP_Tie"));

        String ejbObjectImpl = beanInfo.getEJBObjectImplClassName();
        fileList.add(getStubName(ejbObjectImpl, "_IIOP_Tie"));

        return fileList;
    }

    /**
     * Inserts an underscore before the simple name and appends the suffix, so com.a.FooImpl with
     * "_IIOP_Tie" gives com.a._FooImpl_IIOP_Tie. A name without a dot makes lastIndexOf return -1,
     * and substring(0, -1) then throws StringIndexOutOfBoundsException.
     */
    private String getStubName(String className, String postFix) {
        int index = className.lastIndexOf('.');
        String packageName = className.substring(0, index);
        return packageName + "._" + className.substring(index + 1) + postFix;
    }

    public boolean isExplodedApplication() {
        return isExploded;
    }

    /**
     * Any mode other than JAR, null included, switches to class mode.
     */
    public void setClassFtpMode(ClassFtpUnitType mode) {
        // default is jar mode.
        classFtpJarMode = (mode == ClassFtpUnitType.JAR);
    }

    public String getClientViewPath() {
        return clientViewPath;
    }

    /**
     * A new loader is created only for a standalone module that is neither embedded nor in
     * embeddable-container mode; EAR members and embedded modules get their loader elsewhere.
     */
    public boolean needToCreateClassLoader() {
        if (j2EEDeployedObject.isEmbedded() == true) {
            return false;
        }
        
        if (isBelongToEAR()) {
            return false;
        }
        
        if (isEmbeddableContainerMode()) {
            return false;
        }

        return true;
    }

    /**
     * When the context data is absent, the mode counts as off.
     */
    public boolean isEmbeddableContainerMode() {
        Object data = getDeploymentContext().getContextData("EmbeddableEJBContainerMode");
        return data != null && (Boolean) data;
    }

    public List getAdditionalModuleUris() {
        return additionalModuleUris;
    }

    public void setCompileOnlyMode(boolean flag) {
        compileOnly = flag;
    }

    public boolean getCompileOnly() {
        return compileOnly;
    }

    public void setNoaddfile(boolean isNoaddfile) {
        this.isNoaddfile = isNoaddfile;
    }

    public void setClassLoader(ArchiveClassLoader loader) {
        moduleClassLoader = loader;
    }

    /**
     * Scans the container map's keys for an exact name match. It returns null when there is no
     * module or no match.
     */
    public BeanContainer getContainer(String givenBeanName) {
        if (module != null) {
            Map<String, BeanContainer> containerlist = module.getBeanContainerList();
            for (String beanName : containerlist.keySet()) {
                if (beanName.equals(givenBeanName)) {
                    return containerlist.get(beanName);
                }
            }
        }
        return null;
    }
    
	public String getCurrentTargetedRuntime()
    {
        return currentTargetedRuntime.get();
    }

	public void setCurrentTargetedRuntime(String target)
    {
		currentTargetedRuntime.set(target);
    }
	
	/**
	 * This module is searched first. If that finds nothing and an embeddable container exists, the
	 * other module deployers in it are tried, skipping this one, and the first non-null name wins.
	 * Otherwise the result is null.
	 */
	public String getBeanJndiName(String beanName, String beanInterface, Boolean isRemote)
    {
        String jndiName = getBeanJndiNameFromThis(beanName, beanInterface, isRemote);
        if (jndiName == null && ((EJBModule) j2EEDeployedObject).getEjbEmbedContainer() != null) {
            for (EJBModuleDeployer module : ((EJBModule) j2EEDeployedObject).getEjbEmbedContainer().getEJBModuleDeployers())
            {
                if (module == this) {
                    continue;
                }
                
                jndiName = module.getBeanJndiNameFromThis(beanName, beanInterface, isRemote);
                if (jndiName != null) {
                    return jndiName;
                }
            }
            return jndiName;
        } else {
            return jndiName;
        }
    }

	/**
	 * A real MBean is created for each container. Representative delegates are handled only when
	 * getApplicationTime is non-null. If the module has no representative, or one already exists
	 * in the MBean server, the delegate from the old version's matching container is reused; that
	 * container comes from this deployer's graceful undeployer or the EAR's. Otherwise a new
	 * EJBDelegate is created under the module representative.
	 */
	public void registerAllEJBMBeans() throws InstanceAlreadyExistsException {
        Map<String, BeanContainer> containerList = module.getBeanContainerList();

        J2EEManagedObjectSupport moduleRepresentativeMBean = getRepresentativeMBean();

        for (String beanName : containerList.keySet()) {
            BeanContainer container = containerList.get(beanName);

            EJB mBean = container.createMBean(j2EEDeployedObject.getObjectName(), getApplicationTime());

            /*
             * Creating Delegate Bean
             */
            if (getApplicationTime() != null) {
                EJBDelegate representativeEJBMBean = null;

                if (moduleRepresentativeMBean == null || representativeMBeanExists(mBean, beanName)) {
                    BeanContainer oldBeanContainer = null;
                    if (ejbGracefulUndeployer != null) {
                        oldBeanContainer =
                            ((EJBModuleDeployer) ejbGracefulUndeployer.getOldDeployer()).module
                                    .getBeanContainerList().get(beanName);
                    } else {
                        GracefulUndeployer earGracefulUndeployer = null;
                        EARDeployer earDeployer = getEARDeployer();
                        if (earDeployer != null) {
                            earGracefulUndeployer = earDeployer.getGracefulUndeployer();
                        }
                        if (earGracefulUndeployer != null) {
                            EARDeployer oldEARDeployer =
                                (EARDeployer) earGracefulUndeployer.getOldDeployer();
                            if (oldEARDeployer != null) {
                                EJBModuleDeployer oldEJBModuleDeployer =
                                    (EJBModuleDeployer) oldEARDeployer.getModuleDeployer(moduleUri);
                                if (oldEJBModuleDeployer != null) {
                                    oldBeanContainer =
                                        oldEJBModuleDeployer.module.getBeanContainerList().get(
                                            beanName);
                                }
                            }
                        }
                    }

                    if (oldBeanContainer != null) {
                        representativeEJBMBean = oldBeanContainer.getRepresentativeMBean();
                    }

                    // This returns from the whole method, so containers later in the map get no
                    // delegate either.
                    if (moduleRepresentativeMBean == null) {
                        return;
                    }

                    representativeEJBMBean.setRealMBeanRef(mBean);
                    container.setRepresentativeMBean(representativeEJBMBean);
                } else {
                    representativeEJBMBean = new EJBDelegate(moduleRepresentativeMBean.getObjectName());

                    // set RealMBeanReference
                    representativeEJBMBean.setRealMBeanRef(mBean);

                    // The J2EE type is chosen from the container class. Any other container class
                    // leaves it null.
                    String j2EEType = null;
                    if (container instanceof EntityContainer) {
                        j2EEType = "EntityBean";
                    } else if (container instanceof StatefulSessionContainer) {
                        j2EEType = "StatefulSessionBean";
                    } else if (container instanceof StatelessSessionContainer) {
                        j2EEType = "StatelessSessionBean";
                    } else if (container instanceof SingletonSessionContainer) {
                        j2EEType = "SingletonSessionBean";
                    } else if (container instanceof MessageDrivenContainer) {
                        j2EEType = "MessageDrivenBean";
                    }

                    representativeEJBMBean.createMBean(beanName, null, null, j2EEType, moduleRepresentativeMBean
                            .getObjectName(), EJBMBean.parentKeyMap, null);

                    // set representativeEJBMBean in container
                    container.setRepresentativeMBean(representativeEJBMBean);
                }
            }
        }
    }

    /**
     * An IOException is printed and treated as "no representative exists".
     */
    private boolean representativeMBeanExists(EJB ejb, String beanName)
    {
    	boolean exist = false;
    	
    	try {
    		exist = rMBeanExists(ejb, beanName);
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
    	return exist;
    }
    
    /**
     * Queries the local MBean server for MBeans with this server name, the EJB's J2EE and JEUS
     * types, and this bean name. The result is true as soon as one of them lacks the "pkgtime" key
     * property; it is false when none is found or all of them carry the key.
     */
    private boolean rMBeanExists(EJB ejb, String beanName) throws IOException {
        MBeanServerConnection connection = MBeanServerConnectionManager2.getInstance().getLocalMBeanServer();

        ServerContext servercontext = JeusEnvironment.currentServerContext();
        
        ObjectName[] objectNames = JMXUtility.queryMBean(connection, servercontext.getServerName(), ejb.getJ2EEType(),
        		ejb.getJeusType(), beanName, null, null);

        if (objectNames != null && objectNames.length > 0) {
            for (int i = 0; i < objectNames.length; i++) {
                if (objectNames[i].getKeyProperty("pkgtime") == null) {
                    // This is Representative MBean instance
                    return true;
                }
            }
        } else {
            return false;
        }

        // Representative MBean does not exist
        return false;
    }

    /**
     * Repoints the module's representative delegate to the given real module MBean. It does
     * nothing when no representative exists.
     */
    protected void changeRepresentativeMBeanReference(J2EEDeployedObjectMBean realMBeanRef) {
        if (representativeMBean != null) {
            ((EJBModuleDelegate) representativeMBean).setRealMBeanReference((EJBModule) realMBeanRef);
        }
    }

    /**
     * Points each container's delegate back at that container's own real MBean. Containers without
     * a delegate are skipped.
     */
    protected void rollbackComponentRepresentativeMBeanReferences() {
        Map<String, BeanContainer> containerList = module.getBeanContainerList();
        for (String beanName : containerList.keySet()) {
            BeanContainer container = containerList.get(beanName);
            EJBDelegate representativeEJBMBean = container.getRepresentativeMBean();
            if (representativeEJBMBean != null) {
                representativeEJBMBean.setRealMBeanRef(container.getRealMBean());
            }
        }
    }

    public List<SingletonSessionContainer> getSingletonContainers() {
        return module.getSingletonContainerList();
    }

    public List<BeanContainer> getAllContainers() {
        return module.getAllContainers();
    }

    public ModuleInfo getModuleInfo() {
        return module.getModuleInfo();
    }

    /**
     * Returns a fresh empty list when there is no module, so callers never receive null.
     */
    public List<BeanInfo> getBeanList() {
        List<BeanInfo> beanList = new ArrayList<BeanInfo>();
        if (module != null) {
            beanList = module.getModuleInfo().getBeanList();
        }
        return beanList;
    }

    public boolean containsBeans() {
        return module != null && module.containsBeans();
    }
    
    /**
     * The archive always becomes the root archive, but it is added to the root-archive set only
     * for a non-embedded module.
     */
    public void setDeploymentRootArchive(FileArchive rootArchive) {
        this.deploymentRootArchive = rootArchive;
        if (!j2EEDeployedObject.isEmbedded()) {
            ejbRootArchiveList.add(rootArchive);
        }
    }

    public void addAnotherRootArchive(AbstractArchive archive) {
        ejbRootArchiveList.add(archive);
    }

    public Set<AbstractArchive> getRootArchives() {
        return Collections.unmodifiableSet(ejbRootArchiveList);
    }

    /**
     * With a bean name, only that bean is asked, and an unknown name gives null. With a null or
     * empty name, the first bean in the list that has a JNDI name for the given interface and
     * remote flag is used.
     */
    private String getBeanJndiNameFromThis(String beanName, String beanInterface, Boolean isRemote) {
        ModuleInfo moduleInfo = module.getModuleInfo();
        if (!StringUtil.isNullOrEmpty(beanName)) {
            BeanInfo beanInfo = moduleInfo.getBeanInfo(beanName);
            if (beanInfo != null) {
                return beanInfo.getJndiName(beanInterface, isRemote);
            }
        } else {
            for (BeanInfo beanInfo : moduleInfo.getBeanList()) {
                String jndiName = beanInfo.getJndiName(beanInterface, isRemote);
                if (jndiName != null) {
                    return jndiName;
                }
            }
        }

        return null;
    }
    
    /**
     * Each message destination's ref-name and export-name are trimmed. The pair is registered in
     * the EAR's application naming environment for EAR members, or in this module's own
     * environment otherwise.
     */
    private void processMessageDestination() {
        JndiRefType jndiRefType = jeusEjbDD.getMessageDestination();
        if (jndiRefType != null) {
            List<JndiInfoType> messageDestinationList = jndiRefType.getJndiInfo();
            for (JndiInfoType messageDestinationType : messageDestinationList) {
                String jndiName = messageDestinationType.getRefName().trim();
                String exportName = messageDestinationType.getExportName().trim();
                
                NamingEnvironment namingEnvironment;
                if (isBelongToEAR()) {
                    namingEnvironment = eARDeployer.getAppNamingEnvironment();
                } else {
                    namingEnvironment = getModuleNamingEnvironment();
                }
                namingEnvironment.addMessageDestination(jndiName, exportName);
            }
        }
    }
    
    /**
     * A standalone module creates and installs its own application naming manager, while an EAR
     * member shares the EAR's. The new module environment is registered under the module name, and
     * its root is the module's internal unique name.
     */
    private void initNamingEnvironment() {
        if (getEARDeployer() == null) {
            final NamingEnvironment appNamingEnvironment = new NamingEnvironment();
            appNamingEnvManager = new ApplicationNamingEnvManager(appNamingEnvironment);
            setAppNamingEnvManager(appNamingEnvManager);
        } else {
            appNamingEnvManager = eARDeployer.getAppNamingEnvManager();
        }

        moduleNamingEnvManager = new NamingEnvManager();
        moduleNamingEnvironment = new NamingEnvironment();

        appNamingEnvManager.addModuleNamingEnvironment(getModuleName(), moduleNamingEnvironment);

        moduleNamingEnvManager.setEnvRoot(getInternalUniqueName());
    }

    /**
     * The pushed execution context names the application and module for the binding, and it is
     * popped in finally, including on the early return. When CTS mode is on, a binding failure is
     * only printed. Otherwise a CDI application gets a DefinitionException and any other
     * application gets a JeusDeploymentException.
     */
    private void registerNamingEntries()
            throws JeusDeploymentException {

        Map map = new HashMap();
        map.put("jeus.jndi.app.name", applicationName);
        map.put("jeus.jndi.module.name", moduleName);
        map.put("jeus.jndi.ear", isBelongToEAR());

        ExecutionContext.push(map);
        try {
            // if environment managers were null, it is EJB Embedded Mode;
            // do nothing

            if (moduleNamingEnvManager == null) {
                return;
            }

            if (moduleNamingEnvironment != null) {
                moduleNamingEnvManager.setNamingEnvironment(moduleNamingEnvironment);
            }
            JndiEnvironmentMappingGroup mapping = new JndiEnvironmentMappingGroup();

            EnvironmentContext envContext = new EnvironmentContext(this, mapping);
            moduleNamingEnvManager.bindAllEntries(envContext);
        } catch (Exception e) {
            if (JeusProperties.CTS_ENABLED) {
                e.printStackTrace();
            } else {
                if (isCDIApplication()) {
                    throw new DefinitionException(e.getMessage(), e);
                } else {
                    throw new JeusDeploymentException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._191), e);
                }
            }
        } finally {
            ExecutionContext.pop();
        }
    }
    
    /**
     * Each Class-Path manifest entry is resolved against the archive URI; for example, "lib/a.jar"
     * under /apps/ejb1 becomes /apps/ejb1/lib/a.jar. Missing paths and non-jar files are logged
     * and skipped, and so are jars that fail to open. A jar is opened and then closed in finally
     * before it is stored. Directories are opened as FileArchives. Paths already present as keys
     * are skipped.
     */
    private static void getClassPathLoaders(FileArchive archive, Map<String, AbstractArchive> classpathMap)
            throws IOException {
        Manifest manifest = archive.getManifest();

        if (manifest != null) {
            Attributes attribs = manifest.getMainAttributes();
            String classPaths = attribs.getValue(Attributes.Name.CLASS_PATH);

            if (classPaths != null) {
                List<String> pathList = StringUtil.parseAttributeInManifest(classPaths);
                for (String path : pathList) {
                    String classPath = archive.getArchiveUri() + File.separator + path;
                    File classFile = new File(classPath);
                    if (!classFile.exists()) {
                        if (logger.isLoggable(JeusMessage_Deploy._22_LEVEL)) {
                            logger.log(JeusMessage_Deploy._22_LEVEL, JeusMessage_Deploy._22, classPath);
                        }
                        continue;
                    }

                    if (!classpathMap.containsKey(classPath)) {
                        AbstractArchive classArchive = null;
                        boolean isDirectory = classFile.isDirectory();

                        if (!isDirectory) {
                            if (!classPath.endsWith(".jar")) {
                                if (logger.isLoggable(JeusMessage_Deploy._25_LEVEL)) {
                                    logger.log(JeusMessage_Deploy._25_LEVEL, JeusMessage_Deploy._25, classPath);
                                }
                                continue;
                            }
                            try {
                                classArchive = JarArchiveFactory.openArchiveStatic(classPath);
                            } catch (ZipException ze) {
                                if (logger.isLoggable(JeusMessage_Deploy._23_LEVEL)) {
                                    logger.log(JeusMessage_Deploy._23_LEVEL, JeusMessage_Deploy._23, classPath);
                                }
                                continue;
                            } catch (IOException ioe) {
                                if (logger.isLoggable(JeusMessage_Deploy._24_LEVEL)) {
                                    logger.log(JeusMessage_Deploy._24_LEVEL, JeusMessage_Deploy._24, classPath, ioe);
                                }
                                continue;
                            } finally {
                                if (classArchive != null) {
                                    try { classArchive.close(); } catch (IOException ioe) { }
                                }
                            }
                        } else {
                            classArchive = FileArchiveFactory.openArchiveStatic(classPath);
                        }
                        classpathMap.put(classArchive.getArchiveUri(), classArchive);
                    }
                }
            }
        }
    }
    
    public void setOwnerDeployer(ModuleDeployer moduleDeployer) {
        this.ownerDeployer = moduleDeployer;

    }

    public ModuleDeployer getOwnerDeployer() {
        return ownerDeployer;
    }

    /**
     * True exactly when an owner deployer was set through setOwnerDeployer.
     */
    public boolean isEjbInWar() {
        // if ejb belongs to WarDeployer.
        return (ownerDeployer != null);
    }
    
    /**
     * A plan applier is created only when there is no embeddable container and the module is not
     * embedded. If none is created here, preDeploy skips plan processing unless one was set
     * elsewhere.
     */
    protected void createDeploymentPlanApplier(AbstractDeployer deployer) {
        if (((EJBModule) j2EEDeployedObject).getEjbEmbedContainer() == null && !j2EEDeployedObject.isEmbedded()) {
            deploymentPlanApplier = new EJBModuleDeploymentPlanApplier(deployer);
        }
    }

	public EJB3Module getModule() {
		return module;
	}

    
    @SuppressWarnings("rawtypes")
	public class EJBInjectionContext {
    	private final InjectionTarget it;
    	private final CreationalContext<?> cc;
    	private final Object beanInstance;
    	
    	public EJBInjectionContext(InjectionTarget it, CreationalContext<?> cc, Object beanInstance) {
			this.it = it;
			this.cc = cc;
			this.beanInstance = beanInstance;
		}

		public InjectionTarget getIt() {
			return it;
		}

		public CreationalContext<?> getCc() {
			return cc;
		}

		public Object getBeanInstance() {
			return beanInstance;
		}
    	
    }

    public void setBeanDeploymentArchive(BeanDeploymentArchive bda) {
        this.bda = bda;

    }

    public BeanDeploymentArchive getBeanDeploymentArchive() {
        return bda;

    }
    
    /**
     * Each library-ref in the descriptor is wrapped as a SharedLibraryRef. The library manager is
     * refreshed once, and only when refs exist. A null entry list is skipped. An entry that fails
     * to open is printed and skipped. A library that cannot be found aborts the deployment with a
     * JeusDeploymentException.
     */
    public void processSharedLibraries(List<AbstractArchive> classpathArchiveList, PermissionCollection permissionCollection)
            throws JeusDeploymentException {
        List<LibraryRef> libraryRefList = new ArrayList<LibraryRef>();

        if (jeusEjbDD != null) {
            for (LibraryRefType r : jeusEjbDD.getLibraryRef()) {
                libraryRefList.add(new SharedLibraryRef(r));
            }
        }

        SharedLibraryManager libraryManager = SharedLibraryManager.getInstance();

        if (libraryRefList.size() > 0) {
            libraryManager.refresh();
        }

        for (LibraryRef libraryRef : libraryRefList) {
            try {
                List<ClassPathEntry> entries = libraryManager.getClassPathEntries(libraryRef);

                if (entries == null) {
                    continue;
                }

                for (ClassPathEntry path : entries) {
                    try {
                        AbstractArchive archive = path.openArchive();
                        if (System.getSecurityManager() != null) {
                            archive.addPermissions(permissionCollection);  
                        }
                        classpathArchiveList.add(archive);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } // end of for
            } catch (LibraryNotFoundException ex) {
                throw new JeusDeploymentException(ex.getMessage(), ex);
            }
        }
    }

    public void waitUntilCompleteCall(long timeoutMillis) throws InterruptedException {
        // cancel pending async work before waiting for running calls
        Map<String,BeanContainer> containerList = module.getBeanContainerList();
        for (String beanName : containerList.keySet()) {
            BeanContainer container = containerList.get(beanName);
            if (container instanceof SessionContainer) {
                ((SessionContainer) container).cancelAllAsyncWork();
            }
        }
    	// Blocks on the shared request counter for at most timeoutMillis. An interruption
    	// propagates as InterruptedException.
    	requestCountInfo.waitUntilCompleteCall(timeoutMillis);
    }

}
