/*
 * Builds and holds the deployment metadata of one EJB module. create takes the deployer, the
 * ejb-jar.xml tree and the jeus-ejb-dd.xml tree from the current DeploymentContext and hands them
 * to processMetadata. processMetadata first makes bean entries from the standard descriptor, then
 * scans the archives for bean annotations unless metadata is complete, then applies the full
 * descriptor, validates each bean's interfaces and attaches its runtime bean settings. The
 * resulting beans are shared through beanMap and beanList, and CMP relations are paired last.
 * Afterwards the instance answers container queries about transactions, security, application
 * exceptions, message destinations and timers.
 */
package jeus.ejb.metadata;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.ejb.ApplicationException;
import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.MessageDriven;
import javax.ejb.SessionBean;
import javax.ejb.Singleton;
import javax.ejb.Stateful;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.inject.spi.DefinitionException;
import javax.xml.bind.JAXBException;

import jeus.cdi.util.CDIArchiveInfo;
import jeus.cdi.util.CDIScanner;
import jeus.container.annotation.ClassAnnotationReader;
import jeus.container.namingenv.EnvironmentAnnotationProcessor;
import jeus.container.namingenv.NamingEnvironment;
import jeus.deploy.InvalidAnnotationException;
import jeus.deploy.InvalidDescriptorException;
import jeus.deploy.JeusDeploymentException;
import jeus.deploy.ValidationException;
import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.deployer.EARDeployer;
import jeus.deploy.deployer.EJBModuleDeployer;
import jeus.deploy.util.JavaEEClassAnnotationChecker;
import jeus.ejb.EnterpriseBeanType;
import jeus.ejb.SessionType;
import jeus.ejb.metadata.annotation.EJBAnnotationProcessor;
import jeus.ejb.metadata.descriptor.EJBDescProcessor;
import jeus.ejb.metadata.descriptor.EntityDescProcessor;
import jeus.ejb.metadata.descriptor.MDBDescProcessor;
import jeus.ejb.metadata.descriptor.SessionDescProcessor;
import jeus.ejb.util.MethodTable;
import jeus.management.j2ee.DeploymentContext;
import jeus.management.j2ee.EJBModule;
import jeus.util.XmlUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB12;
import jeus.util.message.JeusMessage_EJB13;
import jeus.util.server.JeusEnvironment;
import jeus.xml.binding.ObjectFactoryHelper;
import jeus.xml.binding.ejbHelper.BeanPair;
import jeus.xml.binding.ejbHelper.RelationPair;
import jeus.xml.binding.j2ee.ContainerTransactionType;
import jeus.xml.binding.j2ee.EjbClassType;
import jeus.xml.binding.j2ee.EjbJarType;
import jeus.xml.binding.j2ee.EjbLocalRefType;
import jeus.xml.binding.j2ee.EjbRelationType;
import jeus.xml.binding.j2ee.EnterpriseBeansType;
import jeus.xml.binding.j2ee.EntityBeanType;
import jeus.xml.binding.j2ee.ExcludeListType;
import jeus.xml.binding.j2ee.MessageDrivenBeanType;
import jeus.xml.binding.j2ee.MethodPermissionType;
import jeus.xml.binding.j2ee.RelationshipsType;
import jeus.xml.binding.j2ee.SecurityRoleType;
import jeus.xml.binding.j2ee.SessionBeanType;
import jeus.xml.binding.j2ee.TimerType;
import jeus.xml.binding.jeusDD.BeanPoolType;
import jeus.xml.binding.jeusDD.BeanTimerServiceType;
import jeus.xml.binding.jeusDD.CmPersistenceOptimizeType;
import jeus.xml.binding.jeusDD.EjbModuleInfoType;
import jeus.xml.binding.jeusDD.EjbModuleTimerServiceType;
import jeus.xml.binding.jeusDD.EjbRelationMapType;
import jeus.xml.binding.jeusDD.EjbTimerTargetType;
import jeus.xml.binding.jeusDD.EjbTimerType;
import jeus.xml.binding.jeusDD.JeusBeanType;
import jeus.xml.binding.jeusDD.JeusEjbDdType;
import jeus.xml.binding.jeusDD.JndiInfoType;
import jeus.xml.binding.jeusDD.JndiRefType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.ObjectManagementType;
import jeus.xml.binding.jeusDD.PersistenceOptimizeType;
import jeus.xml.binding.jeusDD.SecurityInteropType;
import jeus.xml.binding.jeusDD.TransAttributeType;
import jeus.xml.binding.webservicesHelper.WebservicesPair;

public class ModuleInfo {
	private static JeusLogger logger = JeusLogger.getLogger("jeus.ejb");

	/**
	 * Used by createJeusBean to build default runtime bean entries for beans that jeus-ejb-dd.xml
	 * does not list.
	 */
	private static ObjectFactory jeusDDObjectFactory = ObjectFactoryHelper.getJeusDDObjectFactory();

	protected EJBModuleDeployer ejbModuleDeployer;
	protected String appName;
	protected String moduleId;
	private String moduleDomain;

	/**
	 * Holds the same BeanInfo objects as beanMap, copied in create after processMetadata returns,
	 * so their order follows HashMap iteration and not descriptor order. CDI processing inside
	 * processMetadata receives this list while it is still empty.
	 */
	protected final List<BeanInfo> beanList = new Vector<BeanInfo>();
	/**
	 * Assigned only at the end of create; before that, getBeanInfo would dereference null.
	 */
	protected Map<String, BeanInfo> beanMap; // key: ejb-name
	protected List<RelationPair> relationList;

	protected EjbJarType ejbJar;
	protected JeusEjbDdType ejbDD;

	/**
	 * When true, archives are not scanned for annotations, and the application exception checks
	 * consult only appExceptionMap.
	 */
	protected boolean metadataComplete;

	private static final double DEFAULT_EJBSPEC_VERSION = 3.1;
	/**
	 * processMetadata overwrites this with 2.0, 2.1 or 3.0 when ejb-jar.xml declares one of those;
	 * any other or missing version keeps 3.1, so "3.2" is treated as 3.1.
	 */
	protected double ejbVersion = DEFAULT_EJBSPEC_VERSION;

	protected String securityDomain;

	protected List<SecurityRoleType> securityRoles;
	protected List<MethodPermissionType> methodPermissions;
	protected ExcludeListType excludeList;
	protected List<ContainerTransactionType> containerTransactions;

	protected String clientJar;

	/**
	 * Starts as the shared immutable empty map. The identity comparison with Collections.EMPTY_MAP
	 * in isAppException and getAppExceptionRollbackRequired detects this initial value and swaps
	 * in a writable HashMap before the first put.
	 */
	private Map<String, ApplicationExAttributes> appExceptionMap = Collections.emptyMap();
	private final Map<Class, InterceptorInfo> interceptors = new HashMap<Class, InterceptorInfo>();
	private InterceptorBindingInfo defaultInterceptorBinding;
	protected WebservicesPair webservicesPair;

	/**
	 * Destination name to mapped name, filled by addMessageDestination and consulted by
	 * getMessageDestinationJndiName only after the runtime descriptor yields no usable name.
	 */
	protected Map<String, String> messageDestinationList = new HashMap<String, String>();

	protected ClassLoader loader;
	private String version;

	private EnvironmentAnnotationProcessor envProcessor;

	/**
	 * Bean class to ejb-name, recorded for session beans by readEjbJarBeforeAnnotation so that
	 * readAnnotations reuses the descriptor's name instead of the annotation's. A session entry
	 * without ejb-class is stored under a null key, which HashMap accepts.
	 */
	private HashMap<Class, String> registeredBeanClasses = new HashMap<Class, String>();

	/**
	 * Builds an instance whose deployer wraps a new EJBModule mbean and whose app name is "test";
	 * no descriptors, loader or bean map are set, so getters that read them return null or fail.
	 */
	public ModuleInfo() {
		this.appName = "test";

		appName = "test";
		EJBModule mbean = new EJBModule(null, false);
		ejbModuleDeployer = new EJBModuleDeployer(mbean);
		mbean.setDeployer(ejbModuleDeployer);
	}

	/**
	 * The module id doubles as the application name; create fills in every other field.
	 */
	protected ModuleInfo(String moduleId) {
		this.appName = moduleId;
		this.moduleId = moduleId;
	}

	/**
	 * Must run inside a DeploymentContext whose module deployer is an EJBModuleDeployer, since the
	 * cast and the descriptor lookups read it. Any JeusDeploymentException escaping the body,
	 * including ValidationException from processMetadata, is tagged with the module name before
	 * being rethrown.
	 */
	public static ModuleInfo create(String moduleName, String moduleJndiDomainName) throws JeusDeploymentException {

		try {
			ModuleInfo moduleInfo = new ModuleInfo(moduleName);

			DeploymentContext dc = DeploymentContext.currentContext();
			moduleInfo.ejbModuleDeployer = (EJBModuleDeployer) dc.getModuleDeployer();
			moduleInfo.moduleDomain = moduleJndiDomainName;
			moduleInfo.securityDomain = dc.getSecurityDomainName();
			moduleInfo.loader = moduleInfo.ejbModuleDeployer.getClassLoader();
			moduleInfo.envProcessor = new EnvironmentAnnotationProcessor(
					moduleInfo.ejbModuleDeployer.getModuleNamingEnvironment());

			EjbJarType ejbJar = dc.getEjbJar();
			JeusEjbDdType ejbDD = dc.getJeusEjbDD();

			moduleInfo.ejbJar = ejbJar;
			// The runtime descriptor must exist: getJeusBeanMap, the relation pairing and most
			// getters dereference it.
			assert (ejbDD != null);
			moduleInfo.ejbDD = ejbDD;

			// processMetadata consumes this map: every runtime entry matched to a bean is removed,
			// and any entry left over aborts deployment as naming an unknown bean.
			HashMap<String, JeusBeanType> jeusBeanMap = EJBDescProcessor.getJeusBeanMap(ejbDD);

			Map<String, BeanInfo> beanMap = null;
			try {
				beanMap = processMetadata(ejbJar, moduleInfo, moduleInfo.loader, jeusBeanMap);
			} catch (ValidationException e) {
				// For a CDI application, either this module or its enclosing EAR, validation
				// failures are reported as CDI DefinitionException instead.
				if (moduleInfo.ejbModuleDeployer.isCDIApplication() || (moduleInfo.ejbModuleDeployer.isBelongToEAR()
						&& moduleInfo.ejbModuleDeployer.getEARDeployer().isCDIApplication())) {
					throw new DefinitionException(e.getMessage(), e);
				}
				throw e;
			}
			moduleInfo.beanMap = beanMap;
			for (BeanInfo beaninfo : beanMap.values()) {
				moduleInfo.beanList.add(beaninfo);
			}

			List<RelationPair> relationList;
			// Without ejb-jar.xml there are no CMP relations to pair, so the module gets an empty
			// immutable list.
			if (ejbJar != null) {
				relationList = pairRelation(ejbJar.getRelationships(), ejbDD.getEjbRelationMap());
			} else {
				relationList = Collections.emptyList();
			}
			moduleInfo.relationList = relationList;

			return moduleInfo;
		} catch (JeusDeploymentException ex) {
			ex.setModuleName(moduleName);
			throw ex;
		}
	}

	/**
	 * Steps run in a fixed order: descriptor skeletons, annotation scan, full descriptor, then
	 * per-bean validation and runtime settings. The descriptor pass comes after the annotations so
	 * its values override them, and the skeleton pass comes first so annotated classes reuse
	 * descriptor names.
	 */
	private static Map<String, BeanInfo> processMetadata(EjbJarType ejbJar, ModuleInfo moduleInfo, ClassLoader loader,
			Map<String, JeusBeanType> jeusBeanMap) throws ValidationException {

		Map<String, BeanInfo> beanMap = new HashMap<String, BeanInfo>();
		// Reset so a reused instance does not keep a version from an earlier run.
		moduleInfo.ejbVersion = DEFAULT_EJBSPEC_VERSION;

		boolean metadataComplete = false;

		if (ejbJar != null) {
			String version = ejbJar.getVersion();
			// EJB 2.x descriptors cannot be used by the embedded container; otherwise they are
			// always treated as metadata complete, and the flag is written back to the descriptor
			// tree too.
			if (version != null && (version.equals("2.1") || version.equals("2.0"))) {
				if (moduleInfo.ejbModuleDeployer.getJ2EEDeployedObject().isEmbedded()) {
					throw new InvalidDescriptorException(JeusMessageBundles.getMessage(JeusMessage_EJB12._9701));
				}
				moduleInfo.ejbVersion = Double.parseDouble(version);
				metadataComplete = true;
				ejbJar.setMetadataComplete(true);
			} else {

				// For 3.x or unversioned descriptors the metadata-complete attribute counts only
				// when present and true.
				if (ejbJar.isSetMetadataComplete()) {
					if (ejbJar.isMetadataComplete()) {
						metadataComplete = true;
					}
				}

				if (version != null && version.equals("3.0")) {
					moduleInfo.ejbVersion = Double.parseDouble("3.0");
				}
			}
			//need to read first of all before getting all ejb
			readEjbJarBeforeAnnotation(ejbJar, moduleInfo, beanMap);
		}

		// Compile-only deployment is rejected for 3.0 and later; with no ejb-jar.xml the version
		// stays 3.1, so compile-only always fails in that case.
		if (moduleInfo.ejbVersion >= 3.0 && moduleInfo.ejbModuleDeployer.getCompileOnly()) {
			throw new ValidationException(JeusMessageBundles.getMessage(JeusMessage_EJB12._9702));
		}

		// In embedded mode the web module's metadata-complete flag replaces whatever the
		// descriptor decided.
		if (moduleInfo.ejbModuleDeployer.getJ2EEDeployedObject().isEmbedded()) {
			metadataComplete = moduleInfo.ejbModuleDeployer.isWebMetadataComplete();
		}

		moduleInfo.metadataComplete = metadataComplete;

		// Collects classes that passed the archive-level annotation check but carry no bean
		// annotation; their environment annotations are processed later.
		List<Class<?>> nonBeanClasses = new ArrayList();
		if (!metadataComplete) {
			for (AbstractArchive rootArchive : moduleInfo.ejbModuleDeployer.getRootArchives()) {
				readAnnotations(moduleInfo, rootArchive, loader, beanMap, nonBeanClasses);
			}
			processAnnotations(moduleInfo, beanMap, jeusBeanMap, nonBeanClasses);
		}

		if (ejbJar != null) {
			readEjbJarDescriptor(ejbJar, moduleInfo, beanMap, jeusBeanMap);
		}

		// Interface validation runs after both passes, because interfaces may come from
		// annotations or the descriptor. A failure is tagged with module and bean name.
		for (BeanInfo beanInfo : beanMap.values()) {
			try {
				validateInterface(beanInfo, loader, moduleInfo.ejbVersion);
			} catch (InvalidDescriptorException e) {
				e.setModuleName(moduleInfo.getModuleId());
				e.setComponentName(beanInfo.getBeanName());
				throw e;
			}

			String ejbName = beanInfo.getBeanName();

			// Beans with no runtime entry get a default one. Matched entries are removed and also
			// supply clustering settings. Entity entries created by readEjbJarDescriptor were put
			// into this map, so they are matched and removed here.
			JeusBeanType jeusBean = jeusBeanMap.get(ejbName);
			if (jeusBean == null) {
				jeusBean = createJeusBean(beanInfo);
			} else {
				jeusBeanMap.remove(ejbName);
				EJBDescProcessor.processClusteringMetadata(jeusBean, beanInfo, loader);
			}

			// The guard avoids building the method table string when the level is off.
			if (logger.isLoggable(JeusMessage_EJB12._9092_LEVEL)) {
				MethodTable mdTable = beanInfo.getReplicationModeOfMethods();
				if (!mdTable.isEmpty()) {
					logger.log(JeusMessage_EJB12._9092_LEVEL, JeusMessage_EJB12._9092, beanInfo.getBeanName(),
							mdTable.toString());
				}
			}

			// Replaces the runtime entry set earlier by processAnnotationOnEJBClass or
			// readEjbJarDescriptor, which could have been null there. initConfig runs only after
			// the final entry is attached.
			beanInfo.setJeusBean(jeusBean);
			beanInfo.initConfig();
		}

		// Only the first leftover name, in HashMap order, is reported.
		if (jeusBeanMap.size() > 0) {
			String ejbName = jeusBeanMap.keySet().iterator().next();
			throw new InvalidDescriptorException(JeusMessageBundles.getMessage(JeusMessage_EJB12._9703, ejbName),
					moduleInfo.getModuleId(), ejbName);
		}

		return beanMap;
	}

	/**
	 * Walks every entry of one archive. Class files first pass an archive-level annotation check,
	 * then are loaded and classified. A class that cannot be loaded or an entry that cannot be
	 * read is skipped silently.
	 */
	private static void readAnnotations(ModuleInfo moduleInfo, AbstractArchive moduleHome, ClassLoader loader,
			Map<String, BeanInfo> beanMap, List<Class<?>> nonBeanClasses) throws ValidationException {

		Enumeration<String> e = moduleHome.entries();
		while (e.hasMoreElements()) {
			String entry = e.nextElement();

			if (!entry.endsWith(".class")) {
				continue;
			}
			try {
				if (!checkIfEJBClass(moduleHome, entry)) {
					continue;
				}

				// "a/b/FooBean.class" becomes "a.b.FooBean".
				String className = entry.substring(0, entry.lastIndexOf(".class")).replace('/', '.');

				Class cls = loader.loadClass(className);

				SessionType sessionType = null;
				EnterpriseBeanType beanType;

				Annotation annotation;
				String name;
				// Checked in this order, so a class carrying several bean annotations takes the
				// first one found: Stateless, Stateful, Singleton, then MessageDriven.
				if ((annotation = cls.getAnnotation(Stateless.class)) != null) {
					name = ((Stateless) annotation).name();
					beanType = EnterpriseBeanType.SESSION;
					sessionType = SessionType.STATELESS;
				} else if ((annotation = cls.getAnnotation(Stateful.class)) != null) {
					name = ((Stateful) annotation).name();
					beanType = EnterpriseBeanType.SESSION;
					sessionType = SessionType.STATEFUL;
				} else if ((annotation = cls.getAnnotation(Singleton.class)) != null) {
					name = ((Singleton) annotation).name();
					beanType = EnterpriseBeanType.SESSION;
					sessionType = SessionType.SINGLETON;
				} else if ((annotation = cls.getAnnotation(MessageDriven.class)) != null) {
					name = ((MessageDriven) annotation).name();
					beanType = EnterpriseBeanType.MESSAGE_DRIVEN;
				} else {
					nonBeanClasses.add(cls);
					continue;
				}

				// A name registered from ejb-jar.xml for this class wins over the annotation's
				// name attribute.
				String registeredName = moduleInfo.registeredBeanClasses.get(cls);
				if (registeredName != null) {
					name = registeredName;
				} else {
					name = EJBAnnotationProcessor.determineBeanName(name, cls);
				}

				// No entry means the bean exists only through annotations. Otherwise the
				// annotation supplements the descriptor skeleton of the same name.
				BeanInfo beanInfo = beanMap.get(name);
				if (beanInfo == null) {
					switch (beanType) {
					case SESSION:
						beanInfo = new SessionBeanInfo(name, cls, sessionType, moduleInfo);
						setRemoteIdempotentMethods(beanInfo, cls.getMethods(), sessionType);
						break;
					case MESSAGE_DRIVEN:
						beanInfo = new MessageDrivenBeanInfo(name, cls, moduleInfo);
						break;
					default:
						assert false;
					}
					beanMap.put(name, beanInfo);
				} else {
					// Fills the class when the descriptor entry had no ejb-class; a session type
					// missing from the descriptor is taken from the annotation.
					if (beanInfo.getBeanClass() == null) {
						beanInfo.setBeanClass(cls);
					}

					if (beanType == EnterpriseBeanType.SESSION) {
						if (((SessionBeanInfo) beanInfo).getSessionType() == null) {
							((SessionBeanInfo) beanInfo).setSessionType(sessionType);
						}
						if (beanInfo.getBeanClass() == null) {
							setRemoteIdempotentMethods(beanInfo, cls.getMethods(), sessionType);
						}
					}

					// A name resolving to a bean whose class differs from the annotated class is
					// rejected. For example, a descriptor bean "X" with class A and an annotated
					// class B also resolving to "X" throws.
					if (beanInfo.getBeanClass() != cls) {
						throw new InvalidAnnotationException(
								JeusMessageBundles.getMessage(JeusMessage_EJB12._9704, name, cls.getName()));
					}
				}
			} catch (ClassNotFoundException ex) {
			} catch (IOException e1) {
			}

		}
	}

	/**
	 * Inspects the class entry in the archive for EJB or Java EE default annotations without
	 * loading it; a read failure surfaces as IOException.
	 */
	private static boolean checkIfEJBClass(AbstractArchive moduleHome, String entry) throws IOException {
		return JavaEEClassAnnotationChecker.checkIfTheClassHasTargetAnnotation(moduleHome, entry, false,
				JavaEEClassAnnotationChecker.CheckerType.EJB, JavaEEClassAnnotationChecker.CheckerType.JAVAEE_DEFAULT);
	}

	/**
	 * Bean classes are processed first, then plain classes for environment annotations, then CDI
	 * classes.
	 */
	private static void processAnnotations(ModuleInfo moduleInfo, Map<String, BeanInfo> beanMap,
										   Map<String, JeusBeanType> jeusBeanMap, List<Class<?>> nonBeanClasses) throws ValidationException {
		processAnnotationOnEJBClass(moduleInfo, beanMap, jeusBeanMap);

		processAnnotationOnNonBeanClass(moduleInfo, nonBeanClasses);

		processAnnotationOnCDIClass(moduleInfo);
	}

	/**
	 * Uses its own processor over the module naming environment, separate from the instance's
	 * envProcessor.
	 */
	private static void processAnnotationOnNonBeanClass(ModuleInfo moduleInfo, List<Class<?>> nonBeanClasses)
			throws ValidationException {
		NamingEnvironment moduleNamingEnvironment = moduleInfo.getEjbModuleDeployer().getModuleNamingEnvironment();
		EnvironmentAnnotationProcessor environmentAnnotationProcessor = new EnvironmentAnnotationProcessor(
				moduleNamingEnvironment);
		for (Class<?> clazz : nonBeanClasses) {
			environmentAnnotationProcessor.processClass(clazz);
		}
	}

	/**
	 * Skipped in embeddable container mode. For an EJB module packaged in a WAR, no jar scan runs
	 * and an empty CDI archive description is built instead. Only classes not yet on the naming
	 * environment's checked list are processed, and their validation errors become
	 * DefinitionException. The result is stored on the deployer, where readEjbJarDescriptor may
	 * later merge more classes into it.
	 */
	private static void processAnnotationOnCDIClass(ModuleInfo moduleInfo) throws ValidationException {
		if (moduleInfo.ejbModuleDeployer.isEmbeddableContainerMode())
			return;

		CDIArchiveInfo cdiArchiveInfo = null;

		if (!moduleInfo.ejbModuleDeployer.isEjbInWar()) {
			cdiArchiveInfo = CDIScanner.scanJar(moduleInfo.ejbModuleDeployer.getDeploymentRootArchive(),
					moduleInfo.loader, moduleInfo.ejbModuleDeployer.getInternalUniqueName());
		} else {
			cdiArchiveInfo = new CDIArchiveInfo(CDIArchiveInfo.ArchiveType.JAR,
					moduleInfo.ejbModuleDeployer.getDeploymentRootArchive().getArchiveUri(), new HashSet<Class<?>>(),
					new HashSet<java.net.URL>(), moduleInfo.loader, CDIArchiveInfo.ModuleType.EJB,
					moduleInfo.ejbModuleDeployer.getInternalUniqueName());
		}

		if (cdiArchiveInfo != null) {
			List<Class> classesToBeProcessed = cdiArchiveInfo.getClassesToBeProcessed(cdiArchiveInfo.getBeanClasses(),
					moduleInfo.ejbModuleDeployer.getModuleNamingEnvironment().getCheckedClassList());
			for (Class cls : classesToBeProcessed) {
				ClassAnnotationReader reader = new ClassAnnotationReader(cls);
				reader.addAnnotationProcessor(moduleInfo.envProcessor);
				try {
					reader.process(true);
				} catch (ValidationException e) {
					throw new DefinitionException(e.getMessage(), e);
				}
			}
			cdiArchiveInfo.setEjbDescImpls(moduleInfo.getBeanList());
			moduleInfo.ejbModuleDeployer.cdiArchiveInfo = cdiArchiveInfo;
		}
	}

	/**
	 * Every bean reaching this point must have a class, whether from the descriptor or the
	 * annotation. The runtime entry set here may be null, and beans without a matching annotation
	 * processor are skipped.
	 */
	private static void processAnnotationOnEJBClass(ModuleInfo moduleInfo, Map<String, BeanInfo> beanMap,
			Map<String, JeusBeanType> jeusBeanMap) throws ValidationException {
		for (BeanInfo beanInfo : beanMap.values()) {
			Class cls = beanInfo.getBeanClass();
			if (cls == null) {
				throw new InvalidAnnotationException("The EJB class is not defined for the " + beanInfo.getBeanName());
			}

			String ejbName = beanInfo.getBeanName();
			JeusBeanType jeusBean = jeusBeanMap.get(ejbName);

			beanInfo.setJeusBean(jeusBean);

			EJBAnnotationProcessor ejbAnnProcessor = EJBAnnotationProcessor.getProcessor(moduleInfo, beanInfo);

			if (ejbAnnProcessor == null) {
				continue;
			}

			if (logger.isLoggable(JeusMessage_EJB12._9093_LEVEL)) {
				logger.log(JeusMessage_EJB12._9093_LEVEL, JeusMessage_EJB12._9093, cls.getName());
			}

			ejbAnnProcessor.process(cls);
		}
	}

	/**
	 * Loads and type-checks home interfaces, and component interfaces when a home exists or the
	 * version is below 3.0. For 3.0 and later without a home, only the presence of component names
	 * counts. A session bean with no home, component, business interface or web service endpoint
	 * becomes a no-interface local bean in 3.0 and later, for example a 3.1 stateless bean with no
	 * views; before 3.0 it is rejected.
	 */
	private static void validateInterface(BeanInfo beanInfo, ClassLoader classLoader, double ejbVersion)
			throws InvalidDescriptorException {
		// Short-circuits: once a valid remote home is found, the local home name is not loaded or
		// checked.
		boolean hasHome = validateEjb2Interface(classLoader, beanInfo.getEJBHomeClassName(), EJBHome.class) ||
				validateEjb2Interface(classLoader, beanInfo.getEJBLocalHomeClassName(), EJBLocalHome.class);

		boolean hasComponent;
		if (hasHome || ejbVersion < 3.0) {
			hasComponent = validateEjb2Interface(classLoader, beanInfo.getEJBObjectClassName(), EJBObject.class) ||
					validateEjb2Interface(classLoader, beanInfo.getEJBLocalObjectClassName(), EJBLocalObject.class);
		} else {
			hasComponent = (beanInfo.getEJBObjectClassName() != null) ||
					(beanInfo.getEJBLocalObjectClassName() != null);
		}

		boolean hasRemoteBusiness = false;
		boolean hasLocalBusiness = false;
		if (beanInfo instanceof SessionBeanInfo) {
			SessionBeanInfo sessionBeanInfo = (SessionBeanInfo) beanInfo;

			for (BusinessInterface remote : sessionBeanInfo.getRemoteBusinessInterfaces()) {
				if (EJBObject.class.isAssignableFrom(remote.getAsClassInstance())) {
					throw new InvalidDescriptorException(
							"The remote business interface must not implement or extend javax.ejb.EJBObject: "
									+ remote.getName());
				}
				hasRemoteBusiness = true;
			}

			for (BusinessInterface local : sessionBeanInfo.getLocalBusinessInterfaces()) {
				if (EJBLocalObject.class.isAssignableFrom(local.getAsClassInstance())) {
					throw new InvalidDescriptorException(
							"The local business interface must not implement or extend javax.ejb.EJBLocalObject: "
									+ local.getName());
				}
				hasLocalBusiness = true;
			}

			// Each remote name is compared with each local name, so an interface declared both
			// ways is rejected.
			for (BusinessInterface remote : sessionBeanInfo.getRemoteBusinessInterfaces()) {
				for (BusinessInterface local : sessionBeanInfo.getLocalBusinessInterfaces()) {
					if (local.getName().equals(remote.getName())) {
						throw new InvalidDescriptorException(
								"The business interface cannot use both @Remote and @Local: " + local.getName());
					}
				}
			}
		}

		// A component without a home is an error only before 3.0; a home without a component is an
		// error at any version.
		if (hasComponent && !hasHome && ejbVersion < 3.0) {
			throw new InvalidDescriptorException("A component interface needs a home interface. "
					+ "There is no home interface for the component interface.");
		} else if (!hasComponent && hasHome) {
			throw new InvalidDescriptorException("A home interface needs a component interface. "
					+ "There is no component interface for the home interface.");
		} else if (beanInfo instanceof SessionBeanInfo) {
			if (!hasLocalBusiness && !hasRemoteBusiness && !hasComponent
					&& !((SessionBeanInfo) beanInfo).isWebServiceEndpoint()) {

				if (ejbVersion >= 3.0) {
					if (((SessionBeanInfo) beanInfo).isLocalBean()) {
						return;
					}
					((SessionBeanInfo) beanInfo).setLocalBean(true);
				} else {
					throw new InvalidDescriptorException(
							JeusMessageBundles.getMessage(JeusMessage_EJB12._9705, beanInfo.getBeanName()));
				}
			}
		}
	}

	/**
	 * Returns false for a null name. Otherwise it loads the class and requires it to be assignable
	 * to the given EJB 2 type, throwing when it is missing or of the wrong type.
	 */
	private static boolean validateEjb2Interface(ClassLoader classLoader, String interfaceName, Class requiredInterface)
			throws InvalidDescriptorException {
		if (interfaceName == null) {
			return false;
		}

		Class interfaceClass;
		try {
			interfaceClass = classLoader.loadClass(interfaceName);
		} catch (ClassNotFoundException e) {
			throw new InvalidDescriptorException(interfaceName + " does not exist.");
		}

		if (!requiredInterface.isAssignableFrom(interfaceClass)) {
			throw new InvalidDescriptorException(
					interfaceName + " should implement " + requiredInterface.getName());
		}

		return true;
	}

	/**
	 * First descriptor pass, run before the annotation scan. It creates one bean skeleton per
	 * ejb-jar entry so annotated classes can merge into them by name, and it handles timeout and
	 * schedule methods when a class is given. Any repeated ejb-name, across all bean kinds,
	 * aborts.
	 */
	private static void readEjbJarBeforeAnnotation(EjbJarType ejbJar, ModuleInfo moduleInfo,
			Map<String, BeanInfo> beanMap) throws InvalidDescriptorException {
		BeanInfo beanInfo;
		String ejbName;
		ClassLoader loader = moduleInfo.getLoader();

		EnterpriseBeansType enterpriseBeans = ejbJar.getEnterpriseBeans();
		if (enterpriseBeans != null) {
			for (Object jarBean : enterpriseBeans.getSessionOrEntityOrMessageDriven()) {
				beanInfo = null;
				ejbName = null;

				if (jarBean instanceof SessionBeanType) {
					SessionBeanType bean = (SessionBeanType) jarBean;
					// The session bean name is trimmed here and in readEjbJarDescriptor; the
					// other bean kinds use the raw value in both.
					ejbName = bean.getEjbName().getValue().trim();
					Class ejbClass = loadBeanClass(bean.getEjbClass(), loader, moduleInfo, ejbName);

					SessionType type = null;
					if (bean.isSetSessionType()) {
						// "Stateful" and "Stateless" map directly and any other value is a
						// singleton; an unset type stays null for readAnnotations to fill.
						if (bean.getSessionType().getValue().trim().equals("Stateful")) {
							type = SessionType.STATEFUL;
						} else if (bean.getSessionType().getValue().trim().equals("Stateless")) {
							type = SessionType.STATELESS;
						} else {
							type = SessionType.SINGLETON;
						}
					}
					SessionBeanInfo sessionBeanInfo = new SessionBeanInfo(ejbName, ejbClass, type, moduleInfo);
					SessionDescProcessor sessionDescProcessor = new SessionDescProcessor(moduleInfo);
					sessionDescProcessor.processInterfaces(bean, sessionBeanInfo);

					// Timeout and schedule methods need the bean class, so a class-less entry
					// leaves them for annotation processing.
					if (ejbClass != null) {
						EJBDescProcessor.processTimeoutMethod(bean.getTimeoutMethod(), ejbClass, sessionBeanInfo,
								loader);
						if (bean.isSetTimer()) {
							for (TimerType timerType : bean.getTimer()) {
								// In a web profile domain, a persistent timer marks the bean as
								// not satisfying the spec and logs it, but the schedule is still
								// registered.
								if (JeusEnvironment.currentDomain() != null && JeusEnvironment.currentDomain().isWebProfile()) {
									if (timerType.isSetPersistent()) {
										if (timerType.getPersistent().isValue()) {
											sessionBeanInfo.setSatisfySpec(false);
											logger.log(JeusMessage_EJB13._10113_LEVEL, JeusMessage_EJB13._10113,
													sessionBeanInfo.getBeanName());
										}
									}
								}
								EJBDescProcessor.processScheduleMethod(timerType, ejbClass, sessionBeanInfo, loader);
							}
						}
						sessionBeanInfo.setTimeoutCallbackMethodProcessed(true);
						setRemoteIdempotentMethods(sessionBeanInfo, ejbClass.getMethods(), type);
					}

					beanInfo = sessionBeanInfo;

					moduleInfo.registeredBeanClasses.put(ejbClass, ejbName);
				} else if (jarBean instanceof MessageDrivenBeanType) {
					MessageDrivenBeanType bean = (MessageDrivenBeanType) jarBean;

					ejbName = bean.getEjbName().getValue();
					Class ejbClass = loadBeanClass(bean.getEjbClass(), loader, moduleInfo, ejbName);

					beanInfo = new MessageDrivenBeanInfo(ejbName, ejbClass, moduleInfo);

					if (ejbClass != null) {
						EJBDescProcessor.processTimeoutMethod(bean.getTimeoutMethod(), ejbClass, beanInfo, loader);
						if (bean.isSetTimer()) {
							for (TimerType timerType : bean.getTimer()) {
								EJBDescProcessor.processScheduleMethod(timerType, ejbClass, beanInfo, loader);
							}
						}
						beanInfo.setTimeoutCallbackMethodProcessed(true);
					}
				} else if (jarBean instanceof EntityBeanType) {
					EntityBeanType bean = (EntityBeanType) jarBean;

					ejbName = bean.getEjbName().getValue();
					Class ejbClass = loadBeanClass(bean.getEjbClass(), loader, moduleInfo, ejbName);

					// Entity beans get only a skeleton here; their descriptor content is applied
					// in readEjbJarDescriptor.
					beanInfo = new EntityBeanInfo(ejbName, ejbClass, moduleInfo);
				}

				if (beanInfo != null) {
					if (beanMap.containsKey(ejbName)) {
						throw new InvalidDescriptorException("A duplicate EJB name exists: '" + ejbName + "'",
								moduleInfo.getModuleId(), ejbName);
					}
					beanMap.put(ejbName, beanInfo);
				}
			}
		}
	}

	/**
	 * Adds one entry per public method returned by getMethods, inherited ones included. A stateful
	 * bean with three public methods gets three entries, all FALSE.
	 */
	private static void setRemoteIdempotentMethods(BeanInfo beanInfo, Method[] methods, SessionType type) {
		MethodTable methodTable = new MethodTable();
		// only stateless bean methods are idempotent by default
		Object attribute = type == SessionType.STATELESS ? Boolean.TRUE : Boolean.FALSE;
		for (Method method : methods) {
			methodTable.add(method.getName(), method.getParameterTypes(), attribute);
		}
		beanInfo.setRemoteIdempotentMethods(methodTable);
	}

	/**
	 * Returns null when the entry has no ejb-class. The class name is trimmed before loading, and
	 * a missing class becomes an InvalidDescriptorException naming module and bean.
	 */
	private static Class loadBeanClass(EjbClassType ejbClassType, ClassLoader loader, ModuleInfo moduleInfo,
			String ejbName) throws InvalidDescriptorException {
		if (ejbClassType != null) {
			String ejbClassName = ejbClassType.getValue().trim();
			try {
				return loader.loadClass(ejbClassName);
			} catch (ClassNotFoundException e) {
				throw new InvalidDescriptorException(ejbClassName + " not found", moduleInfo.getModuleId(), ejbName);
			}
		}
		return null;
	}

	/**
	 * Second descriptor pass. It looks up each entry by the same name key as the first pass, so
	 * each lookup finds the skeleton created there. ejbName tracks the current entry so errors
	 * carry the bean name. Module-wide descriptor content is processed after all beans. Without an
	 * enterprise-beans section, a metadata-complete module fails because nothing could define a
	 * bean.
	 */
	private static void readEjbJarDescriptor(EjbJarType ejbJar, ModuleInfo moduleInfo,
			Map<String, BeanInfo> beanMap, Map<String, JeusBeanType> jeusBeanMap)
					throws ValidationException {
		if (logger.isLoggable(JeusMessage_EJB12._9094_LEVEL)) {
			logger.log(JeusMessage_EJB12._9094_LEVEL, JeusMessage_EJB12._9094, moduleInfo.getModuleId());
		}

		boolean isFull = moduleInfo.metadataComplete;

		EJBDescProcessor ejbDescProcessor = new EJBDescProcessor(moduleInfo);
		SessionDescProcessor sessionDescProcessor = new SessionDescProcessor(moduleInfo);
		MDBDescProcessor mdbDescProcessor = new MDBDescProcessor(moduleInfo);
		EntityDescProcessor entityDescProcessor = new EntityDescProcessor(moduleInfo);

		HashSet<Class<?>> classesToBeProcessed = new HashSet<Class<?>>();

		EnterpriseBeansType enterpriseBeans = ejbJar.getEnterpriseBeans();
		if (enterpriseBeans != null) {
			String ejbName = null;
			for (Object jarBean : enterpriseBeans.getSessionOrEntityOrMessageDriven()) {
				try {
					if (jarBean instanceof SessionBeanType) {
						SessionBeanType bean = (SessionBeanType) jarBean;

						// Trimmed exactly as in readEjbJarBeforeAnnotation so the lookup hits the
						// same key.
						ejbName = bean.getEjbName().getValue().trim();
						BeanInfo beanInfo = beanMap.get(ejbName);
						JeusBeanType jeusBean = jeusBeanMap.get(ejbName);

						beanInfo.setJeusBean(jeusBean);

						sessionDescProcessor.process(bean, (SessionBeanInfo) beanInfo);
						Class ejbClass = beanInfo.getBeanClass();

						boolean isSessionBean = SessionBean.class.isAssignableFrom(ejbClass);

						if (bean.isSetSessionType() && !isSessionBean) {
							// session beans declared in the DD that do not implement
							// javax.ejb.SessionBean are handed over to CDI
							classesToBeProcessed.add(ejbClass);
						}
					} else if (jarBean instanceof MessageDrivenBeanType) {
						MessageDrivenBeanType bean = (MessageDrivenBeanType) jarBean;

						ejbName = bean.getEjbName().getValue();
						BeanInfo beanInfo = beanMap.get(ejbName);
						JeusBeanType jeusBean = jeusBeanMap.get(ejbName);

						beanInfo.setJeusBean(jeusBean);

						mdbDescProcessor.process(bean, (MessageDrivenBeanInfo) beanInfo);
					} else if (jarBean instanceof EntityBeanType) {
						EntityBeanType bean = (EntityBeanType) jarBean;

						ejbName = bean.getEjbName().getValue();
						BeanInfo beanInfo = beanMap.get(ejbName);
						JeusBeanType jeusBean = jeusBeanMap.get(ejbName);

						// The entity processor needs a runtime entry, so a default one is created
						// and stored back into jeusBeanMap for processMetadata to find and remove
						// later.
						if (jeusBean == null) {
							jeusBean = createJeusBean(beanInfo);
							jeusBeanMap.put(ejbName, jeusBean);
						}

						entityDescProcessor.process(bean, (EntityBeanInfo) beanInfo, jeusBean);
					}
				} catch (InvalidDescriptorException e) {
					e.setModuleName(moduleInfo.getModuleId());
					e.setComponentName(ejbName);
					throw e;
				}
			}
		} else {
			if (isFull) {
				throw new InvalidDescriptorException("There are no enterprise beans.", moduleInfo.getModuleId(),
						null);
			}
		}

		ejbDescProcessor.process(ejbJar, beanMap);

		EJBModuleDeployer ejbModuleDeployer = moduleInfo.getEjbModuleDeployer();
		// Session classes collected above are handed to CDI, either as a new archive description
		// or merged into one already set by processAnnotationOnCDIClass.
		if (classesToBeProcessed.size() > 0) {
			CDIArchiveInfo cdiArchiveInfo = new CDIArchiveInfo(CDIArchiveInfo.ArchiveType.JAR,
					moduleInfo.ejbModuleDeployer.getDeploymentRootArchive().getArchiveUri(), classesToBeProcessed,
					new HashSet<java.net.URL>(), moduleInfo.loader, CDIArchiveInfo.ModuleType.EJB,
					moduleInfo.ejbModuleDeployer.getInternalUniqueName());

			cdiArchiveInfo.setEjbDescImpls(moduleInfo.getBeanList());

			if (ejbModuleDeployer.getCDIArchiveInfo() == null) {
				moduleInfo.ejbModuleDeployer.cdiArchiveInfo = cdiArchiveInfo;
			} else {
				CDIArchiveInfo.merge(moduleInfo.ejbModuleDeployer.cdiArchiveInfo, cdiArchiveInfo);
			}
		}
	}

	/**
	 * Builds a runtime entry holding the bean name and empty object management, bean pool, connect
	 * pool, persistence, security interop, CM persistence and timer service sections, then passes
	 * the whole tree to XmlUtils.fillDefault.
	 */
	private static JeusBeanType createJeusBean(BeanInfo beanInfo) {
		JeusBeanType jeusBean = jeusDDObjectFactory.createJeusBeanType();
		jeusBean.setEjbName(beanInfo.getBeanName());

		ObjectManagementType objectManagementType = jeusDDObjectFactory.createObjectManagementType();
		jeusBean.setObjectManagement(objectManagementType);

		BeanPoolType beanPoolType = jeusDDObjectFactory.createBeanPoolType();
		objectManagementType.setBeanPool(beanPoolType);

		BeanPoolType connectPoolType = jeusDDObjectFactory.createBeanPoolType();
		objectManagementType.setConnectPool(connectPoolType);

		PersistenceOptimizeType persistenceOptimizeType = jeusDDObjectFactory.createPersistenceOptimizeType();
		jeusBean.setPersistenceOptimize(persistenceOptimizeType);

		SecurityInteropType securityInteropType = jeusDDObjectFactory.createSecurityInteropType();
		jeusBean.setSecurityInterop(securityInteropType);

		CmPersistenceOptimizeType cmPersistenceOptimizeType = jeusDDObjectFactory
				.createCmPersistenceOptimizeType();
		jeusBean.setCmPersistenceOptimize(cmPersistenceOptimizeType);

		BeanTimerServiceType beanTimerService = jeusDDObjectFactory.createBeanTimerServiceType();
		jeusBean.setTimerService(beanTimerService);

		XmlUtils.fillDefault(jeusBean);

		return jeusBean;
	}

	/**
	 * Indexes runtime relations by name, pairs each ejb-jar relation with the runtime entry of the
	 * same name, or with null, and removes used entries. For ejb-jar "A","B" and runtime "A","C":
	 * A is paired with its entry, B with null, and C is left over, so an error is thrown. A
	 * runtime relation without a name is keyed under null and is never consumed by an unnamed
	 * ejb-jar relation.
	 */
	private static List<RelationPair> pairRelation(RelationshipsType jarRelationType,
			List<EjbRelationMapType> ddRelations) throws InvalidDescriptorException {
		List<RelationPair> relationList = new ArrayList<RelationPair>();

		if (jarRelationType == null) {
			return relationList; // return an empty list
		}
		// relation key is the ejb-relation-name (does not necessarily exist)
		HashMap<String, EjbRelationMapType> ddRelationMap = new HashMap<String, EjbRelationMapType>();
		if (ddRelations != null) {
			for (EjbRelationMapType jeusRelationType : ddRelations) {
				String relationName = jeusRelationType.getRelationName();
				Object bean = ddRelationMap.put(relationName, jeusRelationType);

				if (bean != null) { // if duplicated
					throw new InvalidDescriptorException(
							"A duplicated relation was found in jeus-ejb-dd.xml: "
									+ jeusRelationType.getRelationName());
				}
			}
		}

		List<EjbRelationType> jarRelations = jarRelationType.getEjbRelation();
		for (EjbRelationType relationType : jarRelations) {
			String relationName;
			jeus.xml.binding.j2ee.String relationNameType = relationType.getEjbRelationName();

			try {
				if (relationNameType != null) {

					relationName = relationNameType.getValue();
					EjbRelationMapType jeusRelation = ddRelationMap.get(relationName);

					relationList.add(RelationPair.createRelationPair(relationType, jeusRelation));
					ddRelationMap.remove(relationName);
				} else {
					// an unnamed relation cannot be mapped to jeus-ejb-dd.xml
					relationList.add(RelationPair.createRelationPair(relationType, null));
				}
			} catch (JAXBException e) {
				throw new InvalidDescriptorException(e);
			}
		}

		if (ddRelationMap.size() > 0) {
			// if there is any relation-info that does not exist in ejb-jar.xml
			throw new InvalidDescriptorException("A redundant relation was found in jeus-ejb-dd.xml.");
		}

		return relationList;
	}

	public EJBModuleDeployer getEjbModuleDeployer() {
		return ejbModuleDeployer;
	}

	public String getModuleId() {
		return moduleId;
	}

	/**
	 * Returns null for a standalone module.
	 */
	protected String getModuleName() {
		if (ejbModuleDeployer.getEARDeployer() == null) {
			return null;
		}
		return ejbModuleDeployer.getModuleName();
	}

	public String getAppName() {
		return appName;
	}

	public List<BeanInfo> getBeanList() {
		return beanList;
	}

	public List<RelationPair> getRelationPairList() {
		return relationList;
	}

	public String getSecurityDomain() {
		return securityDomain;
	}

	public WebservicesPair getWebservicesPair() {
		return webservicesPair;
	}

	public void setWebservicesPair(WebservicesPair webservicesPair) {
		this.webservicesPair = webservicesPair;
	}

	public boolean isFastDeploy() {
		return ejbModuleDeployer.isFastDeploy();
	}

	public boolean isKeepGenerated() {
		return ejbModuleDeployer.isKeepGenerated();
	}

	/**
	 * Requires the runtime descriptor to have a module-info section.
	 */
	public boolean isUseDynamicProxyForEJB2() {
		return ejbDD.getModuleInfo().getUseDynamicProxyForEjb2();
	}

	/**
	 * Returns null when the runtime descriptor leaves the attribute unset; otherwise each
	 * descriptor value maps to the javax.ejb constant of the same name.
	 */
	public TransactionAttributeType getUnspecifiedTransactionType() {
		TransAttributeType txAttrType = ejbDD.getModuleInfo().getUnspecifiedContainerTransaction();
		if (txAttrType == null) {
			return null;
		}

		// converts the descriptor's transaction attribute to javax.ejb.TransactionAttributeType

		switch (txAttrType) {
		case NOT_SUPPORTED:
			return TransactionAttributeType.NOT_SUPPORTED;
		case SUPPORTS:
			return TransactionAttributeType.SUPPORTS;
		case REQUIRED:
			return TransactionAttributeType.REQUIRED;
		case REQUIRES_NEW:
			return TransactionAttributeType.REQUIRES_NEW;
		case MANDATORY:
			return TransactionAttributeType.MANDATORY;
		case NEVER:
			return TransactionAttributeType.NEVER;
		default:
			assert (false);
			return null;
		}
	}

	public String getClientJarName() {
		return clientJar;
	}

	/**
	 * Returns the live list when set, otherwise an immutable empty list; the same holds for the
	 * other two list getters.
	 */
	public List<SecurityRoleType> getSecurityRoles() {
		if (securityRoles == null) {
			return Collections.emptyList();
		}
		return securityRoles;
	}

	public List<MethodPermissionType> getMethodPermission() {
		if (methodPermissions == null) {
			return Collections.emptyList();
		}
		return methodPermissions;
	}

	public ExcludeListType getExcludeList() {
		return excludeList;
	}

	public List<ContainerTransactionType> getContainerTransaction() {
		if (containerTransactions == null) {
			return Collections.emptyList();
		}
		return containerTransactions;
	}

	public void setClientJar(String clientJar) {
		this.clientJar = clientJar;
	}

	public void setContainerTransactions(List<ContainerTransactionType> containerTransactions) {
		this.containerTransactions = containerTransactions;
	}

	public void setExcludeList(ExcludeListType excludeList) {
		this.excludeList = excludeList;
	}

	public void setMethodPermissions(List<MethodPermissionType> methodPermissions) {
		this.methodPermissions = methodPermissions;
	}

	public void setSecurityRoles(List<SecurityRoleType> securityRoles) {
		this.securityRoles = securityRoles;
	}

	public void putInterceptorInfo(Class interceptorClass, InterceptorInfo info) {
		interceptors.put(interceptorClass, info);
	}

	public InterceptorInfo getInterceptorInfo(Class interceptorClass) {
		return interceptors.get(interceptorClass);
	}

	public Collection<InterceptorInfo> getInterceptorInfos() {
		// The view is read-only but reflects later putInterceptorInfo calls.
		return Collections.unmodifiableCollection(interceptors.values());
	}

	public InterceptorBindingInfo getDefaultInterceptorBinding() {
		return defaultInterceptorBinding;
	}

	public void setDefaultInterceptorBinding(InterceptorBindingInfo binding) {
		defaultInterceptorBinding = binding;
	}

	public EjbJarType getStandardDD() {
		return ejbJar;
	}

	public JeusEjbDdType getRuntimeDD() {
		return ejbDD;
	}

	/**
	 * Returns null for a name not in the module.
	 */
	public BeanInfo getBeanInfo(String beanName) {
		return beanMap.get(beanName);
	}

	/**
	 * Lookup order: a runtime descriptor entry whose trimmed ref-name matches and whose trimmed
	 * export name is non-empty; then names registered by addMessageDestination; then the
	 * application naming environment, or the module's when standalone. An entry for "q" with an
	 * empty export name is skipped, so the lookup continues.
	 */
	public String getMessageDestinationJndiName(String destName) {
		JndiRefType type = ejbDD.getMessageDestination();
		if (type != null) {
			List messageDestinationList = type.getJndiInfo();

			for (Object aMessageDestinationList : messageDestinationList) {
				JndiInfoType messageDestinationType = (JndiInfoType) aMessageDestinationList;

				if (destName.equals(messageDestinationType.getRefName().trim())) {
					String jndiName = messageDestinationType.getExportName().trim();
					if (!jndiName.equals("")) {
						return jndiName;
					}
				}
			}
		}

		String jndiName = messageDestinationList.get(destName);
		if (jndiName == null) {
			NamingEnvironment appNamingEnvironment;
			if (ejbModuleDeployer.isBelongToEAR()) {
				EARDeployer application = ejbModuleDeployer.getEARDeployer();

				appNamingEnvironment = application.getAppNamingEnvironment();
			} else {
				appNamingEnvironment = ejbModuleDeployer.getModuleNamingEnvironment();
			}
			jndiName = appNamingEnvironment.getMessageDestinationJndiName(destName);
		}
		return jndiName;
	}

	public void setModuleDomain(String moduleDomain) {
		this.moduleDomain = moduleDomain;
	}

	public String getModuleDomain() {
		return moduleDomain;
	}

	public boolean isMetadataComplete() {
		return metadataComplete;
	}

	public double getEjbVersion() {
		return ejbVersion;
	}

	public void setApplicationExceptionMap(Map<String, ApplicationExAttributes> map) {
		appExceptionMap = map;
	}

	/**
	 * myself is true for the thrown class and false for its superclasses; a setting found on a
	 * superclass applies only if it is inherited. Descriptor entries are checked first, then
	 * annotations unless metadata is complete. A class without the annotation defers to its
	 * superclass, stopping below Throwable. With D extends B and B annotated with inherited=false,
	 * isAppException(D, true) reaches B with myself false and returns false.
	 */
	public boolean isAppException(Class exception, boolean myself) {
		ApplicationExAttributes appExInDD = appExceptionMap.get(exception.getName());
		if (appExInDD != null) {
			return myself || appExInDD.isInherited();
		}

		if (!metadataComplete) {
			ApplicationException appEx = (ApplicationException) exception.getAnnotation(ApplicationException.class);
			if (appEx != null) { // exist javax.ejb.ApplicationException
				if (myself || appEx.inherited()) { // return true only if inherited is true on super classes
					ApplicationExAttributes appExInAnno = new ApplicationExAttributes(appEx.inherited(),
							appEx.rollback());
					// Only annotations that apply are cached, together with their inherited flag,
					// so a later map lookup for the same class gives the same answer.
					if (appExceptionMap == Collections.EMPTY_MAP) {
						appExceptionMap = new HashMap<String, ApplicationExAttributes>();
					}
					appExceptionMap.put(exception.getName(), appExInAnno);

					return true;
				}
			} else {
				// if not exist javax.ejb.ApplicationException
				Class superClass = exception.getSuperclass();
				if (superClass != Throwable.class) {
					return isAppException(superClass, false);
				}
			}
		}

		return false; // defaults to false
	}

	/**
	 * Follows the same lookup as isAppException but returns the rollback flag. A setting reached
	 * through a subclass counts only when inherited is true, so a non-inherited rollback=true on a
	 * superclass yields false.
	 */
	public boolean getAppExceptionRollbackRequired(Class exception, boolean myself) {
		ApplicationExAttributes appExInDD = appExceptionMap.get(exception.getName());

		if (appExInDD != null) {
			if (myself) {
				return appExInDD.isRollback();
			}
			return appExInDD.isInherited() && appExInDD.isRollback();
		}

		if (!metadataComplete) {
			ApplicationException appEx = (ApplicationException) exception.getAnnotation(ApplicationException.class);
			if (appEx != null) { // exist javax.ejb.ApplicationException
				if (myself || appEx.inherited()) { // return rollback info only if inherited is true on super classes
					ApplicationExAttributes appExInAnno = new ApplicationExAttributes(appEx.inherited(),
							appEx.rollback());
					if (appExceptionMap == Collections.EMPTY_MAP) {
						appExceptionMap = new HashMap<String, ApplicationExAttributes>();
					}
					appExceptionMap.put(exception.getName(), appExInAnno);

					return appEx.rollback();
				}
			} else {
				// if not exist javax.ejb.ApplicationException
				Class superClass = exception.getSuperclass();
				if (superClass != Throwable.class) {
					return getAppExceptionRollbackRequired(superClass, false);
				}
			}
		}

		return false; // defaults to false
	}

	/**
	 * Collects the BeanPair of each entity bean, in beanList order.
	 */
	public List<BeanPair> getBeanPairList() {
		List<BeanPair> beanPairList = new ArrayList<BeanPair>();

		for (BeanInfo beanInfo : beanList) {
			if (beanInfo instanceof EntityBeanInfo) {
				beanPairList.add(((EntityBeanInfo) beanInfo).getBeanPair());
			}
		}

		return beanPairList;
	}

	/**
	 * Returns the local export name of the first bean whose local home and local component class
	 * names equal those of the reference, or null. The reference must carry both elements.
	 */
	public String getLocalExportName(EjbLocalRefType ejbRefType) {
		String home = ejbRefType.getLocalHome().getValue();
		String remote = ejbRefType.getLocal().getValue();

		for (BeanInfo beanInfo : beanList) {
			String ejbLocalHomeClassName = beanInfo.getEJBLocalHomeClassName();
			if ((ejbLocalHomeClassName != null) && ejbLocalHomeClassName.equals(home) && (beanInfo
					.getEJBLocalObjectClassName().equals(remote))) {
				return beanInfo.getLocalExportName();
			}
		}

		return null;
	}

	public void addMessageDestination(String name, String mappedName) {
		messageDestinationList.put(name, mappedName);
	}

	/**
	 * Returns the same list as getBeanList.
	 */
	public List<BeanInfo> getAllModule() {
		return beanList;
	}

	public String getArchiveUri() {
		return ejbModuleDeployer.getDeploymentRootArchive().getArchiveUri();
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersion() {
		return this.version;
	}

	public boolean isStandalone() {
		return getEjbModuleDeployer().getEARDeployer() == null;
	}

	/**
	 * Local timers stay on one server; Failover timers can move between clustered servers.
	 */
	public enum EJBTimerType {
		Local, Failover;
	}

	public boolean isClustered() {
		return getEjbModuleDeployer().isClusteredApplication();
	}

	/**
	 * Failover is chosen only when the application is clustered and the runtime descriptor's timer
	 * service sets FAILOVER; every other combination gives Local. In the clustered case the
	 * descriptor's module-info section must exist.
	 */
	public EJBTimerType getTimerType() {
		EjbModuleInfoType moduleInfoFromDescriptor = ejbDD.getModuleInfo();
		boolean clusteredRuntime = false;
		if (ejbModuleDeployer.isClusteredApplication()) {
			clusteredRuntime = true;
		}
		EJBTimerType ejbTimerType;
		if (clusteredRuntime && moduleInfoFromDescriptor.isSetTimerService()) {
			EjbModuleTimerServiceType timerServiceType = moduleInfoFromDescriptor.getTimerService();
			if (timerServiceType.isSetTimerType()) {
				EjbTimerType timerTypeFromDD = timerServiceType.getTimerType();
				if (timerTypeFromDD == EjbTimerType.FAILOVER) {
					ejbTimerType = EJBTimerType.Failover;
				} else {
					ejbTimerType = EJBTimerType.Local;
				}
			} else {
				ejbTimerType = EJBTimerType.Local;
			}

		} else {
			ejbTimerType = EJBTimerType.Local;
		}
		return ejbTimerType;
	}

	/**
	 * In clustered failover mode with a timer service section, the configured primary server wins,
	 * otherwise the first server target. In every other case the current server is the primary.
	 */
	public String getDefinedPrimaryTarget() {
		EjbModuleInfoType moduleInfoFromDescriptor = ejbDD.getModuleInfo();

		if (ejbModuleDeployer.isClusteredApplication() && getTimerType() == EJBTimerType.Failover
				&& moduleInfoFromDescriptor != null && moduleInfoFromDescriptor.isSetTimerService()) {
			EjbModuleTimerServiceType timerServiceType = moduleInfoFromDescriptor.getTimerService();
			if (timerServiceType.isSetPrimaryServer()) {
				EjbTimerTargetType target = timerServiceType.getPrimaryServer();
				return target.getServerName();
			}
			return getSelectedPrimaryTarget();
		} else {
			return JeusEnvironment.getCurrentServerName();
		}
	}

	/**
	 * Takes the first deployment target; an empty target list makes get(0) throw.
	 */
	private String getSelectedPrimaryTarget() {
		List<String> serverTargets = ejbModuleDeployer.getServerTargets();
		return serverTargets.get(0);
	}

	public String getCurrentTargetedRuntime() {
		return ejbModuleDeployer.getCurrentTargetedRuntime();
	}

	/**
	 * Failback applies only in failover mode, and only when a primary server is configured to fall
	 * back to.
	 */
	public boolean needFailback() {
		if (getTimerType() == EJBTimerType.Failover) {
			EjbModuleTimerServiceType timerServiceType = ejbDD.getModuleInfo().getTimerService();
			return timerServiceType.isSetPrimaryServer();
		} else {
			return false;
		}
	}

	public ClassLoader getLoader() {
		return loader;
	}
}
