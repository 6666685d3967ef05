/*
 * Deploys one Java EE module, either standalone or inside an EAR, whose EAR deployer it keeps and
 * consults. initialize copies the module description's fields before the base initialization.
 * createDeploymentRootAndWorkspace picks the module's root and workspace archives from the EAR and
 * directory modes. Name lookups for EJBs, message destinations and persistence units try this
 * module first and then go through the EAR. The managed bean manager and the Weld bean manager are
 * created or found lazily. A batch executor, if set, is registered in preStart and shut down in
 * postStop under the module's unique name with index.
 */
package jeus.deploy.deployer;

import java.io.File;
import java.io.IOException;
import java.security.PermissionCollection;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import javax.enterprise.context.spi.CreationalContext;
import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.BeanManager;
import javax.naming.NamingException;

import jeus.container.managedbean.ManagedBeanInfo;
import jeus.container.managedbean.ManagedBeanManager;
import jeus.container.namingenv.EnvUtil;
import jeus.container.namingenv.NamingEnvironment;
import jeus.deploy.JeusDeploymentException;
import jeus.deploy.ValidationException;
import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.FileArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.description.GracefulRedeploymentInformation;
import jeus.deploy.deployer.description.ModuleDeploymentDescription;
import jeus.deploy.deployer.description.type.JeusModuleType;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.deploy.util.ClassPathProcessor;
import jeus.ejb.EJBServerUtils;
import jeus.management.j2ee.EJBModule;
import jeus.management.j2ee.J2EEDeployedObject;
import jeus.persistence.container.PersistenceUnit;
import jeus.persistence.container.PersistenceUnitNotFoundException;
import jeus.persistence.container.PersistenceUnits;
import jeus.persistence.container.PhysicalEntityManagerWrapper;
import jeus.server.Server;
import jeus.server.jbatch.JeusBatchExecutorService;
import jeus.util.ExecutionContext;
import jeus.util.StringUtil;
import jeus.util.file.FileUtils;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Deploy;
import jeus.util.pool.WorkItem;
import jeus.xml.binding.jeusDD.DedicatedPoolType;

import org.jboss.weld.bootstrap.WeldBootstrap;
import org.jboss.weld.bootstrap.spi.BeanDeploymentArchive;

public abstract class ModuleDeployer extends AbstractDeployer {
	public static final String APPLICATION_MODULE_SEPARATOR = ExecutionContext.APPLICATION_MODULE_SEPARATOR;
	protected static final String EMBEDDED_EJB_GENERATED_DIR_NAME = "__embedded_ejb";
	/**
	 * Set in initialize from the module description, along with the EAR deployer, URI, name and
	 * directory-mode flag below.
	 */
	protected ModuleDeploymentDescription moduleDeploymentDescription;
	/**
	 * Null for a standalone module; the state, server-target, cluster, Weld and naming lookups
	 * delegate to it when non-null.
	 */
	protected EARDeployer eARDeployer;
	protected String moduleUri;
	protected String moduleName;
	protected boolean isDirectoryModeModule;
	// archive with path "classes" in generation
	protected FileArchive ejbGeneratedClassesDirArchive;
	protected NamingEnvironment moduleNamingEnvironment;
	protected ManagedBeanManager managedBeanManager;
	protected DedicatedPoolType threadPoolType = null;
	/**
	 * Null means the module has no batch executor; otherwise preStart registers it and postStop
	 * shuts it down.
	 */
	protected ExecutorService batchExecutorService = null;

	public ModuleDeployer(J2EEDeployedObject j2EEDeployedObject) {
		super(j2EEDeployedObject);
	}

	/**
	 * The module fields are assigned and the class loader set to the server root loader before
	 * super.initialize runs, so they are already in place during the base initialization.
	 */
	public void initialize(ApplicationDeploymentDescription appDD, ModuleDeploymentDescription moduleDD, GracefulRedeploymentInformation redeployInfo) throws JeusDeploymentException {
		this.moduleDeploymentDescription = moduleDD;
		this.eARDeployer = moduleDD.getEARDeployer();
		this.moduleUri = moduleDD.getModuleUri();
		this.moduleName = moduleDD.getModuleName();
		this.isDirectoryModeModule = moduleDD.isDirectoryMode();
		
		applicationClassLoader = Server.getRootClassLoader();
		super.initialize(appDD, redeployInfo);
	}

	protected void createDeploymentRootAndWorkspace() throws JeusDeploymentException {

		// An EJB application with an embedded EJB container returns here, leaving the deployment
		// root and workspace archives unset.
		if(applicationDeploymentDescription.getApplicationType().equals(JeusModuleType.EJB))
		{
			if(((EJBModule)j2EEDeployedObject).getEjbEmbedContainer() != null)
				return;
		}
		
		EARDeployer eARDeployer = getEARDeployer();
		ModuleDeploymentDescription moduleDD = getModuleDeploymentDescription();
		String deploymentRootPathString;
		String workspacePathString;
		// Standalone module: in directory mode the application path itself is the root and the
		// workspace is separate; otherwise the module is worked on inside the workspace, so both
		// paths are the same.
		if (eARDeployer == null) {
			if (applicationDeploymentDescription.isDirectoryMode()) {
				deploymentRootPathString = applicationDeploymentDescription.getApplicationPath();
				workspacePathString = makeWorkSpacePath();
			} else {
				deploymentRootPathString = makeWorkSpacePath();
				workspacePathString = deploymentRootPathString;
			}
		} else {
			// Inside a directory-mode EAR, a directory-mode module is used in place under the EAR
			// root, with its workspace under the EAR workspace; an archived module gets one
			// directory under the EAR workspace, derived by FileUtils.getDeploymentRootPath, for
			// both roles.
			if (eARDeployer.isDirectoryModeApplication()) {
				// directoryMode in applicationPath
				if (moduleDD.isDirectoryMode()) {
					deploymentRootPathString = eARDeployer.getDeploymentRootArchive().getArchiveUri() + File.separator + moduleDD.getModuleUri();
					workspacePathString = eARDeployer.getWorkspaceArchive().getArchiveUri() + File.separator + FileUtils.getDeploymentRootPath(moduleDD.getModuleUri());
				} else {
					deploymentRootPathString = eARDeployer.getWorkspaceArchive().getArchiveUri() + File.separator + FileUtils.getDeploymentRootPath(moduleDD.getModuleUri());
					workspacePathString = deploymentRootPathString;
				}
			} else {
				// nonDirectoryMode in applicationPath (workspace path로)
				if (moduleDD.isDirectoryMode()) {
					deploymentRootPathString = eARDeployer.getWorkspaceArchive().getArchiveUri() + File.separator + moduleDD.getModuleUri();
					workspacePathString = deploymentRootPathString;
				} else {
					deploymentRootPathString = eARDeployer.getWorkspaceArchive().getArchiveUri() + File.separator + FileUtils.getDeploymentRootPath(moduleDD.getModuleUri());
					workspacePathString = deploymentRootPathString;
				}
			}
		}

		try {
			// Canonical paths remove relative segments before the archives are created; an
			// IOException here becomes a JeusDeploymentException that names the root path.
			deploymentRootPathString = new File(deploymentRootPathString).getCanonicalPath();
			workspacePathString = new File(workspacePathString).getCanonicalPath();
			setDeploymentRootArchive(FileArchiveFactory.createArchiveStatic(deploymentRootPathString));
			setWorkspaceArchive(FileArchiveFactory.createArchiveStatic(workspacePathString));
		} catch (IOException e) {
			throw new JeusDeploymentException(JeusMessageBundles.getMessage(JeusMessage_Deploy._185, deploymentRootPathString), e);
		}
		
	}

	/**
	 * The EJB name is split by EnvUtil.getUriAndName into a module URI and a bean name. With a
	 * URI, only the sibling module at that path is asked, and an unknown module gives null.
	 * Without one, this module is asked first and then each EJB module of the EAR in list order,
	 * and the first non-null answer wins.
	 */
	public String getEJBJndiNameFrom(String ejbName, String viewInterface, Boolean isRemote) {
		String moduleUri = "";
		String eName = "";
		if (!StringUtil.isNullOrEmpty(ejbName)) {
			String[] res = EnvUtil.getUriAndName(ejbName);
			moduleUri = res[0];
			eName = res[1];
		}
		if (!StringUtil.isNullOrEmpty(moduleUri)) {
			// local-module
			ModuleDeployer refModule = getSiblingModuleDeployer(moduleUri);
			if (refModule != null) {
				return refModule.getBeanJndiName(eName, viewInterface, isRemote);
			} else {
				return null;
			}
		} else {
			// global-module
			String result = getBeanJndiName(eName, viewInterface, isRemote);
			if (result != null) {
				return result;
			}
			// A standalone module with no match of its own ends with null.
			if (eARDeployer != null) {
				List<EJBModuleDeployer> ejbs = eARDeployer.getEJBModuleDeployers();
				for (EJBModuleDeployer moduleDeployer : ejbs) {
					result = moduleDeployer.getBeanJndiName(eName, viewInterface, isRemote);
					if (result != null) {
						return result;
					}
				}
			}
		}

		return null;
	}
	
	/**
	 * The link is split into module URI and destination name; the name is looked up in the
	 * application naming environment when inside an EAR, otherwise in this module's environment. A
	 * null link gives null.
	 */
	public String getMessageDestinationJndiNameWithLink(String link) {
		if (link != null) {
			String[] linkParse = EnvUtil.getUriAndName(link);
			String moduleUri = linkParse[0];
			String messageDestName = linkParse[1];
			NamingEnvironment nameEnv;
			if (isBelongToEAR()) {
				nameEnv = eARDeployer.getAppNamingEnvironment();
			} else {
				nameEnv = getModuleNamingEnvironment();
			}

			return nameEnv.getMessageDestinationJndiName(messageDestName);
		}
		return null;
	}

	/**
	 * Throws instead of returning null. A name with a URI part looks only in the EAR's units at
	 * that path, resolved relative to this module's URI; such a name in a standalone module fails
	 * at once. A bare name tries this module's declared units, then the EAR's.
	 */
	public PersistenceUnit lookupPersistenceUnit(String qUnitName) throws PersistenceUnitNotFoundException {
		String[] fields = EnvUtil.getUriAndName(qUnitName);
		String puURI = fields[0];
		String unitName = fields[1];

		// check local pu
		if (!puURI.equals("")) {
			if (eARDeployer == null) {
				throw new PersistenceUnitNotFoundException(JeusMessageBundles.getMessage(JeusMessage_Deploy._1001));
			}
			
			try {
				puURI = EnvUtil.getCanonicalPath(moduleUri, puURI);
			} catch (IllegalArgumentException e) {
				// An IllegalArgumentException from the path resolution is reported as the unit not
				// being found.
				throw new PersistenceUnitNotFoundException();
			}
			
			PersistenceUnits pus = eARDeployer.getPersistenceUnits(puURI);
			if (pus != null) {
				PersistenceUnit pu = pus.getPersistenceUnit(unitName);
				if (pu != null) {
					return pu;
				}
			}

			throw new PersistenceUnitNotFoundException();
		}

		// check current module pu
		if (isPersistenceUnitDeclared()) {
			PersistenceUnit pu = getPersistenceUnit(unitName);
			if (pu != null) {
				return pu;
			}
		}
		
		// check application pu
		EARDeployer app = getEARDeployer();
		if (app != null && app.isPersistenceUnitDeclared()) {
			PersistenceUnit pu = app.getPersistenceUnit(unitName);
			if (pu != null) {
				return pu;
			}
		}

		throw new PersistenceUnitNotFoundException("PersistenceUnit Not Found");
	}

	/**
	 * Unlike the qualified-name lookup, this returns null when nothing matches; the same puUri is
	 * used against the module's units and then the EAR's.
	 */
	public PersistenceUnit lookupPersistenceUnit(String puUri, String puName) {
		PersistenceUnit pu = null;

		if (isPersistenceUnitDeclared()) {
			PersistenceUnits pus = getPersistenceUnits(puUri);
			if (pus != null) {
				pu = pus.getPersistenceUnit(puName);
			}

			if (pu != null) {
				return pu;
			}
		}

		EARDeployer app = getEARDeployer();
		if (app != null && app.isPersistenceUnitDeclared()) {
			PersistenceUnits pus = app.getPersistenceUnits(puUri);
			if (pus != null) {
				pu = pus.getPersistenceUnit(puName);
			}
		}

		return pu;
	}

	public PhysicalEntityManagerWrapper getCurrentExtendedPersistenceContext(PersistenceUnit pu) {
		return EJBServerUtils.getCurrentExtendedPersistenceContext(pu);
	}

	public String getManagedBeanJndiName(String beanClass) {
		if(managedBeanManager != null) {
			return managedBeanManager.getManagedBeanJndiName(beanClass);
		} else {
			return null;
		}
	}

	/**
	 * Created once and cached; later calls return the cached manager and ignore their classLoader
	 * argument. It is built from the naming environment and deployment root archive as they stand
	 * at the first call.
	 */
	public ManagedBeanManager prepareManagedBeanManager(ClassLoader classLoader) {
		if(managedBeanManager != null) {
			return managedBeanManager;
		}

		managedBeanManager = new ManagedBeanManager(getModuleNamingEnvironment(), deploymentRootArchive, classLoader);
		try {
			managedBeanManager.createManagedBean();
		} catch (ValidationException e) {
			if (logger.isLoggable(JeusMessage_Deploy._350_LEVEL)) {
				logger.log(JeusMessage_Deploy._350_LEVEL, JeusMessage_Deploy._350, e);
			}
		}

		return managedBeanManager;
	}

	/**
	 * Before prepareManagedBeanManager is called this returns an empty list; the bind,
	 * interceptor, destroy and unbind methods below do nothing in that case.
	 */
	public Collection<ManagedBeanInfo> getManagedBeanInfoList() {
		if(managedBeanManager != null) {
			return managedBeanManager.getManagedBeanInfoList();
		} else {
			return Collections.EMPTY_LIST;
		}
	}

	public void bindManagedBean(boolean remoteBinding) throws NamingException {
		if(managedBeanManager != null) {
			managedBeanManager.bindManagedBean(remoteBinding);
		}
	}

	public void initManagedBeanInterceptors() {
		if (managedBeanManager != null) {
			managedBeanManager.initManagedBeanInterceptors();
		}
	}
	
	public void destroyManagedBean() {
		if (managedBeanManager != null) {
			managedBeanManager.destroyManagedBean();
		}
	}
	
	public void unbindManagedBean() {
		if(managedBeanManager != null) {
			managedBeanManager.unbindManagedBean();
		}
	}

	public ModuleDeploymentDescription getModuleDeploymentDescription() {
		return moduleDeploymentDescription;
	}

	public EARDeployer getEARDeployer() {
		return eARDeployer;
	}

	public void setEARDeployer(EARDeployer eARDeployer) {
		this.eARDeployer = eARDeployer;
	}

	public String getModuleUri() {
		return moduleUri;
	}

	public void setModuleUri(String moduleUri) {
		this.moduleUri = moduleUri;
	}

	public String getUniqueModuleName() {
		return getUniqueModuleId(applicationName, moduleName);
	}

	public String getUniqueModuleNameWithIndex() {
		return ExecutionContext.getUniqueModuleIdWithIndex(getUniqueModuleName(), getApplicationIndex());
	}

	/**
	 * With application "shop" and module "web" this gives "shop", the separator, then "web"; a
	 * null module name gives just "shop".
	 */
	public static String getUniqueModuleId(String applicationName, String moduleName) {
		if (moduleName == null) {
			return applicationName;
		}

		return applicationName + APPLICATION_MODULE_SEPARATOR + moduleName;
	}

	/**
	 * Falls back to the application name for a module that has none; isSetAppModuleName tells the
	 * two cases apart.
	 */
	public String getModuleName() {
		if (moduleName == null) {
			return applicationName;
		}
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}
	
	public boolean isSetAppModuleName() {
		return moduleName != null;
	}
	
	/**
	 * A module inside an EAR reports the EAR's state, not its own.
	 */
	public ApplicationState getState() {
		if(eARDeployer == null) {
			return super.getState();
		} else {
			return eARDeployer.getState();
		}
	}

	public abstract NamingEnvironment getNamingEnvironment();
	
	public NamingEnvironment getModuleNamingEnvironment() {
		return moduleNamingEnvironment;
	}

	public void setModuleNamingEnvironment(NamingEnvironment moduleNamingEnvironment) {
		this.moduleNamingEnvironment = moduleNamingEnvironment;
	}

	/**
	 * An empty path means this module. Otherwise the path is resolved against this module's URI
	 * and looked up in the EAR; a standalone module gets null.
	 */
	public ModuleDeployer getSiblingModuleDeployer(String relativePath) {
		if (relativePath.equals("")) {
			return this;
		} else {
			if (eARDeployer != null) {
				String uri = EnvUtil.getCanonicalPath(moduleUri, relativePath);
				return eARDeployer.getModuleDeployer(uri);
				
			}
		}
		return null;
		
	}
	
	public List<String> getRequestInfo() {
		return Collections.emptyList();
	}
	
	public boolean isBelongToEAR() {
		return eARDeployer != null;
	}

	/**
	 * The default finds nothing, so getEJBJndiNameFrom depends on subclasses overriding this to
	 * find beans.
	 */
	protected String getBeanJndiName(String eName, String viewInterface, Boolean isRemote) {
		return null;
	}

	public List<String> getServerTargets() {
		if (eARDeployer != null) {
			return eARDeployer.getServerTargets();
		} else {
			return super.getServerTargets();
		}
	}
	
	public boolean isClusteredApplication() {
		if (eARDeployer != null) {
			return eARDeployer.isClusteredApplication();
		} else {
			return super.isClusteredApplication();
		}
	}

	/**
	 * Resolved on first call from the "classes" entry of the generation directory archive and then
	 * cached.
	 */
	public FileArchive getEJBGeneratedClassesDirArchive() throws IOException {
		if(ejbGeneratedClassesDirArchive == null) {
			ejbGeneratedClassesDirArchive = (FileArchive) getGenerationDirectoryArchive().getEmbeddedArchive("classes");
		}
		return ejbGeneratedClassesDirArchive;
	}

	public abstract void setDeploymentPlanWithXML(String planXML) throws IOException;
	
	/**
	 * Inside an EAR the name is the EAR's internal unique name, "_", then the module name; for
	 * example "app1" and "ejb" give "app1_ejb".
	 */
	void makeInternalUniqueName() {
		if(eARDeployer != null) {
			StringBuilder sb = new StringBuilder();
			sb.append(eARDeployer.getInternalUniqueName());
			sb.append("_").append(moduleName);
			internalUniqueName = sb.toString();
		} else {
			super.makeInternalUniqueName();
		}
	}

	public ModuleDeployer getEmbeddedEJBModuleDeployer() {
		return null;
	}

	public void setBeanDeploymentArchive(BeanDeploymentArchive bda) {}
	public BeanDeploymentArchive getBeanDeploymentArchive() { return null; }
	
	protected void processSpecificPreparation() {}
	protected abstract boolean isUndeployable();
	protected abstract boolean isOldUndeployable();
	protected abstract void setGracefulUndeployerRef(GracefulUndeployer gu);

	/**
	 * Modules in an EAR share the EAR's Weld bootstrap.
	 */
	public WeldBootstrap getWeldBootstrap() {
		if(isBelongToEAR()) {
			return eARDeployer.getWeldBootstrap();
		} else {
			return super.getWeldBootstrap();
		}
	}

	/**
	 * Returns null when there is no bootstrap or no bean deployment archive; since the default
	 * getBeanDeploymentArchive returns null, only subclasses that override it get a manager.
	 */
	public BeanManager getCDIBeanManager() {
		WeldBootstrap weldBootstrap = getWeldBootstrap();
		if(weldBootstrap != null) {
			BeanDeploymentArchive bda = getBeanDeploymentArchive();
			if(bda == null) {
				return null;
			}
			return weldBootstrap.getManager(bda);
		} else {
			return null;
		}
	}

	/**
	 * Takes whichever bean the set's iterator yields first and returns a contextual reference made
	 * with a new creational context; null when there is no bean manager or no matching bean.
	 */
	public Object findCDIManagedBean(Class beanClass) {
		BeanManager beanManager = getCDIBeanManager();
		if(beanManager == null) {
			return null;
		}

		Object instance = null;

		Set<Bean<?>> beans = beanManager.getBeans(beanClass);
		if(beans != null && !beans.isEmpty()) {
			Iterator iterator = beans.iterator();
			if(iterator.hasNext()) {
				Bean<?> bean = (Bean<?>) iterator.next();
				CreationalContext ctx = beanManager.createCreationalContext(bean);
				instance = beanManager.getReference(bean, bean.getBeanClass(), ctx);
				assert instance != null;
			}
		}
		return instance;
	}

	public void setGracefulUndeployerWorkItem(WorkItem workItem) {}

	public void registerGracefulUndeployerToHttpSessionListener(GracefulUndeployer gracefulUndeployer) {}

	public AbstractGracefulRedeploymentHttpSessionListener getGracefulRedeploymentHttpSessionListener() { return null; }

	public boolean getIsDirectoryModeModule() {
		return isDirectoryModeModule;
	}

	/**
	 * Requires an EAR deployer, checked only by an assert when assertions are enabled. The module
	 * root's class path is processed against the bundled libraries and the EAR root.
	 */
	public void processBundledLibraries(List<AbstractArchive> bundledLibraries, PermissionCollection configuredPermissions) throws IOException {
		assert getEARDeployer() != null;
		ClassPathProcessor.processClassPath(deploymentRootArchive, bundledLibraries, configuredPermissions, getEARDeployer().getDeploymentRootArchive());
	}
	
	/**
	 * Registers the executor under the unique module name with application index; postStop removes
	 * it under the same key, so the index must not change between the two calls.
	 */
	protected void preStart() {
		if (batchExecutorService != null) {
			JeusBatchExecutorService.getInstance().putExecutorService(getUniqueModuleNameWithIndex(), batchExecutorService);
		}
	}
	
	/**
	 * The executor is shut down before its registration is removed.
	 */
	protected void postStop() throws Exception {
		if (batchExecutorService != null) {
			batchExecutorService.shutdown();
			JeusBatchExecutorService.getInstance().removeExecutorService(getUniqueModuleNameWithIndex());
		}
	}
}
