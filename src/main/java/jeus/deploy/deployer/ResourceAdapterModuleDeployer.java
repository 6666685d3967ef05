/*
 * Deploys a resource adapter archive: it gathers the root archive and its embedded jars, builds a
 * shared class loader when the module stands alone, merges annotation and descriptor metadata,
 * creates the adapter class and applies its config properties through setters, then registers the
 * module in a static map and creates its management bean. distribute1 runs preDeploy and then
 * deployRar. preDistribute2 then starts the bean, builds a work manager, starts the managed
 * adapter and, for standalone CDI modules, starts Weld. preStop and undeployInternal stop the
 * adapter and release the loader and archives. Static lookups let other code find a deployed
 * adapter by module id or by message listener type.
 */
package jeus.deploy.deployer;

import java.io.IOException;
import java.security.PermissionCollection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.resource.ResourceException;
import javax.resource.spi.InvalidPropertyException;

import jeus.cdi.util.CDIScanner;
import jeus.cdi.weld.WeldContainer;
import jeus.connector.ConnectorBootstrapContext;
import jeus.connector.ConnectorUtility;
import jeus.connector.ManagedResourceAdapter;
import jeus.connector.management.JCAResourceInternal;
import jeus.connector.metadata.ConnectorMetadata;
import jeus.connector.metadata.JCAAnnotationProcessor;
import jeus.connector.metadata.JCADescriptorProcessor;
import jeus.connector.metadata.JCAMetadataProcessor;
import jeus.connector.metadata.ManagedResourceAdapterInfo;
import jeus.connector.metadata.WorkerPoolMetadata;
import jeus.connector.work.ConnectorWorkManager;
import jeus.container.namingenv.NamingEnvironment;
import jeus.deploy.JeusDeploymentException;
import jeus.deploy.TargetModuleIDImpl;
import jeus.deploy.ValidationException;
import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.InputJarArchive;
import jeus.deploy.io.ConfigurationDeploymentDescriptorFile;
import jeus.deploy.io.ConnectorDeploymentDescriptorFile;
import jeus.deploy.io.DeploymentDescriptorFile;
import jeus.deploy.io.runtime.ConnectorRuntimeDDFile;
import jeus.deploy.plan.ResourceAdapterModuleDeploymentPlanApplier;
import jeus.descriptor.jeusserver.ResourceConfigurationProperty;
import jeus.management.j2ee.J2EEDeployedObject;
import jeus.management.j2ee.ResourceAdapter;
import jeus.management.j2ee.statistics.JCAWorkManagerStatsHolder;
import jeus.management.j2ee.statistics.StatsHolder;
import jeus.server.Server;
import jeus.service.archive.ArchiveArrayClassLoader;
import jeus.util.ClassUtil;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JCA0;
import jeus.util.message.JeusMessage_JCA1;
import jeus.xml.binding.j2ee.ConnectorType;
import jeus.xml.binding.jeusDD.JeusConnectorDdType;
import jeus.xml.binding.jeusDD.SecurityPermissionType;

public class ResourceAdapterModuleDeployer extends ModuleDeployer {
	private String moduleId;
	private ResourceAdapter resourceAdapterMBean; // mbean
	private ManagedResourceAdapter managedResourceAdapter; // application managing object.
	private ManagedResourceAdapterInfo managedRAInfo; // All metadata values get parsed from annotation and dd.
	/**
	 * Set to true only at the end of a successful preDeploy. Once set, preDeploy and
	 * getConnectorArchives return at once and reuse the earlier results.
	 */
	private boolean prepared;
	/**
	 * Registry shared by every deployer instance and keyed by unique module name. deployRar adds
	 * to it and undeployInternal removes from it. A key that is already present makes deployRar
	 * fail.
	 */
	private final static ConcurrentMap<String, ResourceAdapterModuleDeployer> resourceAdapterModuleList = new ConcurrentHashMap<>();

	/**
	 * Holds the root archive first, then the embedded jars in entry order. The same list feeds
	 * annotation scanning, the class loader and CDI scanning, and undeployInternal closes and
	 * clears it.
	 */
	private List<AbstractArchive> jarArchives = new ArrayList<>();

	/**
	 * Both are created in preDistribute2, and only when a managed adapter exists. Until then
	 * getstats returns null.
	 */
	private ConnectorWorkManager wm;
	private JCAWorkManagerStatsHolder workStats;

	private ConnectorType raXmlJaxb;
	private JeusConnectorDdType connectorDdJaxb;

	public ResourceAdapterModuleDeployer(J2EEDeployedObject j2EEDeployedObject) {
		super(j2EEDeployedObject);
	}

	/**
	 * The deployed flag and target module id are set before preDeploy, so they already hold values
	 * if metadata processing throws. A ResourceException from deployRar is wrapped so callers see
	 * only JeusDeploymentException.
	 */
	public void distribute1() throws JeusDeploymentException {
		isDeployed = true;
		targetModuleID = new TargetModuleIDImpl(j2EEDeployedObject.getObjectName(), Server.getMBeanInstance().getTarget(),
				applicationDeploymentDescription.getApplicationId(), getModuleType());

		preDeploy();

		try {
			deployRar();
		} catch (ResourceException e) {
			throw new JeusDeploymentException(e);
		}
	}

	public void distribute2() throws Exception {
		distribute2Recursive();
	}

	public void preDistribute2() throws Exception {
		if (resourceAdapterMBean != null) {
			resourceAdapterMBean.preStart();
		}

		if (managedResourceAdapter != null) {
			// A resource adapter that declares no worker pool still gets a work manager, built
			// from WorkerPoolMetadata with null. The bootstrap context wraps that manager and is
			// the one handed to the adapter's start.
			WorkerPoolMetadata wmDesc = managedRAInfo.getWorkManagerDescriptor();
			if (wmDesc == null) {
				wmDesc = new WorkerPoolMetadata(null);
			}

			workStats = new JCAWorkManagerStatsHolder();
			wm = new ConnectorWorkManager(wmDesc, workStats, moduleId, applicationClassLoader);

			ConnectorBootstrapContext ctx = ConnectorBootstrapContext.getContext(wm);

			managedResourceAdapter.start(ctx);
		}

		// Weld is started here only for modules outside an EAR. The context class loader is
		// switched to the adapter loader so that Weld resolves classes through it, and it is
		// restored in finally even if startup throws.
		if (isCDIApplication() && !isBelongToEAR()) {
			ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
			Thread.currentThread().setContextClassLoader(applicationClassLoader);
			try {
				weldBootstrap = WeldContainer.startCDIContainer(applicationID, getCDIArchiveInfo(), applicationClassLoader,
						this, null, getInternalUniqueName());
			} finally {
				Thread.currentThread().setContextClassLoader(oldClassLoader);
			}
		}
	}

	public void postDistribute2() throws Exception {
	}

	public void doStart() {
		// nothing to do
	}

	@Override
	protected void preStop() throws Exception {
		if (resourceAdapterMBean != null) {
			resourceAdapterMBean.preStop();
		}
		if (managedResourceAdapter != null) {
			managedResourceAdapter.stop();
		}
	}

	@Override
	protected void postStop() throws Exception {

	}

	@Override
	protected void undeployInternal(long gracefulTimeMillis) throws Exception {
		try {
			// The module is removed from the registry first, so static lookups stop finding it
			// even if later steps throw. The finally block still releases the class loader and
			// archives.
			resourceAdapterModuleList.remove(moduleId);
			if (resourceAdapterMBean != null) {
				resourceAdapterMBean.undeploy();
				resourceAdapterMBean = null;
			}
			if (managedResourceAdapter != null) {
				managedResourceAdapter.stop();
			}
		} finally {
			// Only a standalone module owns the loader that makeSharedClassLoader registered under
			// moduleId, so only then is it removed and unregistered here. Weld is shut down under
			// the adapter loader, matching how it was started.
			if (getEARDeployer() == null) {
				Server.getRootClassLoader().remove(moduleId, getDeploymentContext().getGracefulRedeploymentStatus());
				Server.getRootClassLoader().unregisterConnector(moduleId);
				if (weldBootstrap != null) {
					ClassLoader oldTCCL = Thread.currentThread().getContextClassLoader();
					try {
						Thread.currentThread().setContextClassLoader(applicationClassLoader);
						weldBootstrap.shutdown();
					} finally {
						Thread.currentThread().setContextClassLoader(oldTCCL);
					}
				}
			}

			if (jarArchives != null) {
				// Close failures are swallowed so that each archive still gets a close attempt
				// before the list is cleared.
				for (AbstractArchive jar : jarArchives) {
					try {
						jar.close();
					} catch (Throwable ignore) {
					}
				}

				jarArchives.clear();
			}
		}
	}

	public ClassLoader getClassLoader() {
		return applicationClassLoader;
	}

	public jeus.deploy.deployer.description.type.JeusModuleType getModuleType() {
		return jeus.deploy.deployer.description.type.JeusModuleType.RAR;
	}

	public void setDeploymentPlanWithXML(String modulePath) throws IOException {
		DeploymentDescriptorFile standardDD = new ConnectorDeploymentDescriptorFile();
		ConfigurationDeploymentDescriptorFile jeusDD = new ConnectorRuntimeDDFile();

		setJ2EEDDString(standardDD.getDescriptorString(modulePath));
		setJeusDeploymentPlan(jeusDD.getDescriptorString(modulePath));
	}

	protected boolean isUndeployable() {
		return true;
	}

	protected boolean isOldUndeployable() {
		return true;
	}

	public void setGracefulUndeployerRef(GracefulUndeployer gracefulUndeployer) {
		// do nothing
	}

	public NamingEnvironment getNamingEnvironment() {
		return null;
	}

	public String toString() {
		return "ResourceAdapterModule[" + moduleId + "]";
	}

	public static JCAResourceInternal getJCAResource(String moduleName) {
		ResourceAdapterModuleDeployer ram = resourceAdapterModuleList.get(moduleName);
		if (ram == null) {
			return null;
		} else {
			return ram.getJcaResourceInstance();
		}
	}

	/**
	 * get jars in rar.
	 *
	 * @return List jars in rar file
	 */
	public List<AbstractArchive> getConnectorArchives() throws JeusDeploymentException {
		// After preparation the cached list is returned unchanged.
		if (prepared == true) {
			return jarArchives;
		}

		assert deploymentRootArchive != null;

		try {
			jarArchives.add(getDeploymentRootArchive());
			// Any entry whose name contains ".jar" is opened as an embedded archive. For example,
			// "lib/a.jar" gives index 5 and is added.
			for (Enumeration e = getDeploymentRootArchive().entries(); e.hasMoreElements();) {
				String entry = (String) e.nextElement();
				int index = entry.lastIndexOf(".jar");
				if (index >= 0) {
					InputJarArchive embeddedJarArchive =
							getDeploymentRootArchive().getEmbeddedJarArchive(entry);

					jarArchives.add(embeddedJarArchive);
				}
			}
		} catch (Throwable th) {
			// Archives opened before the failure are closed before the error is wrapped and
			// rethrown.
			for (AbstractArchive inputJarArchive : jarArchives) {
				try {
					inputJarArchive.close();
				} catch (IOException ignored) {
				}
			}

			throw new JeusDeploymentException(JeusMessageBundles.getMessage(JeusMessage_JCA0._1520,
					getUniqueModuleName()), th);
		}

		return jarArchives;
	}

	public StatsHolder getstats() {
		return workStats;
	}

	public static ManagedResourceAdapter getManagedResourceAdapter(String moduleId)
			throws ResourceException {
		ResourceAdapterModuleDeployer ram = resourceAdapterModuleList.get(moduleId);
		if (ram == null) {
			throw new ResourceException(ErrorMsgManager.getLocalizedString(JeusMessage_JCA0._1541, moduleId));
		} else {
			return ram.getManagedResourceAdapter();
		}
	}

	/**
	 * Scans every registered module for an activation spec keyed by the listener name. The method
	 * returns the adapter only when exactly one module matches; it returns null both when none
	 * match and when two or more match.
	 */
	public static ManagedResourceAdapter getManagedResourceAdapterMappedToMessageListener(String messageListener) {
		ManagedResourceAdapter managedResourceAdapter = null;
		boolean existsMoreThanOne = false;
		for (Map.Entry<String, ResourceAdapterModuleDeployer> entry : resourceAdapterModuleList.entrySet()) {
			if (entry.getValue().getManagedResourceAdapter()
					.getResourceAdapterInfo().getActivationSpecList().get(messageListener) != null) {
				if (managedResourceAdapter == null) {
					managedResourceAdapter = entry.getValue().getManagedResourceAdapter();
				} else {
					existsMoreThanOne = true;
				}
			}
		}

		return existsMoreThanOne ? null : managedResourceAdapter;
	}

	public static ConcurrentMap<String, ResourceAdapterModuleDeployer> getResourceAdapterModuleList() {
		return resourceAdapterModuleList;
	}

	private javax.resource.spi.ResourceAdapter setupResourceAdapter() throws JeusDeploymentException {
		ConnectorMetadata connectorMetadata = managedRAInfo.getConnectorMetadata();
		// Returns null when there is no connector metadata or when it says no ResourceAdapter
		// implementation is present. The managed adapter is then built without an actual instance.
		if (connectorMetadata == null) {
			return null;
		}
		if (connectorMetadata.isResourceAdapterInterfaceImplemented()) {
			// instantiate actual RA.
			String raClassName = connectorMetadata.getResourceAdapterClassName();
			try {
				Class[] argTypes = new Class[1];
				Object[] args = new Object[1];
				// The class is loaded through the application class loader, so
				// makeSharedClassLoader must already have run for standalone modules.
				Class cl = applicationClassLoader.loadClass(raClassName);
				javax.resource.spi.ResourceAdapter raInstance = (javax.resource.spi.ResourceAdapter) cl.newInstance();
				Set<ResourceConfigurationProperty> raProperties = managedRAInfo.getConnectorMetadata().getConfigPropertyList();
				for (ResourceConfigurationProperty property : raProperties) {
					// Properties missing a name, type or value are skipped without error.
					if ((property.getName() != null) && (property.getType() != null) && (property.getValue() != null)) {
						argTypes[0] = ConnectorUtility.getPrimitiveTypeClass(property.getType());
						args[0] = ConnectorUtility.getPrimitiveClassValue(argTypes[0], property.getValue());
						String propertyName = property.getName();
						// Builds the setter name by upper-casing the first letter, so "serverName"
						// becomes "setServerName".
						propertyName = propertyName.substring(0, 1).toUpperCase() + propertyName.substring(1);
						// Primitive type setter
						try {
							ConnectorUtility.invokeMethod(cl, "set" + propertyName, argTypes, raInstance, args);
						} catch (Throwable th) {
							if ((th instanceof NoSuchMethodException) || (th instanceof NoSuchMethodError)) {
								// Wrapper type setter.
								argTypes[0] = ClassUtil.getWrapperClass(argTypes[0]);
								try {
									ConnectorUtility.invokeMethod(cl, "set"
											+ propertyName, argTypes, raInstance, args);
								} catch (Throwable th1) {
									// The exception attached here is the first failure, th, not
									// the failure from the retry.
									throw new InvalidPropertyException(JeusMessageBundles.getMessage(
											JeusMessage_JCA0._1521, propertyName, cl.getName()), th);
								}
							} else {
								// Failures other than a missing method are rethrown and then
								// wrapped by the outer catch into message _1500.
								throw th;
							}
						}
					}
				}
				return raInstance;
			}
			catch (Throwable th) {
				throw new JeusDeploymentException(JeusMessageBundles.getMessage(JeusMessage_JCA0._1500,
						managedRAInfo.getModuleId()), th);
			}
		}
		return null;
	}

	/**
	 * Do everything except jmx operations.
	 */
	private void preDeploy() throws JeusDeploymentException {
		if (prepared) {
			return;
		}

		if (jarArchives.isEmpty()) {
			// The archives are gathered only when the list is still empty, so archives supplied
			// earlier are kept.
			jarArchives = getConnectorArchives();
		}

		// moduleId must be set here, because makeSharedClassLoader and deployRar both key on it.
		moduleId = getUniqueModuleName();

		try {
			String moduleName;

			if (getEARDeployer() == null) { // STandalone
				// Standalone modules are forced to SHARED class loading and pass a null module
				// name to the processors.
				classLoading = jeus.deploy.deployer.description.type.ClassLoading.SHARED; // This solely for
																						  // the case of jca is
																						  // deployed directly.
				moduleName = null;
			} else {
				moduleName = getModuleName();
			}

			ManagedResourceAdapterInfo raInfoFromAnnotation = null;

			JCADescriptorProcessor descriptorProcessor =
					new JCADescriptorProcessor(getDeploymentRootArchive(), applicationName, moduleName);
			// The descriptor JAXB must be read before makeSharedClassLoader, which takes security
			// permissions from it.
			this.connectorDdJaxb = descriptorProcessor.getConnectorDdJaxB();
			if (getEARDeployer() == null) {
				makeSharedClassLoader();
			}
			// Annotation scanning runs through applicationClassLoader, so the shared loader is
			// built first. When scanning is skipped, the merge receives null for the annotation
			// side.
			if (!descriptorProcessor.isMetaDataComplete() && descriptorProcessor.isSupportAnnotation()) {
				JCAAnnotationProcessor annotationProcessor =
						new JCAAnnotationProcessor(jarArchives, applicationClassLoader, applicationName,
								moduleName);
				raInfoFromAnnotation = annotationProcessor.process();
			}
			ManagedResourceAdapterInfo raInfoFromDescriptor = descriptorProcessor.process();
			// merge!
			managedRAInfo = JCAMetadataProcessor.mergeResourceAdapterInfo(raInfoFromAnnotation, raInfoFromDescriptor);

			this.raXmlJaxb = descriptorProcessor.getRaXmlJaxb();
		}
		catch (Throwable th) {
			if (getEARDeployer() == null && classLoading.equals(jeus.deploy.deployer.description.type.ClassLoading.SHARED)) {
			}
			// A JeusDeploymentException passes through unchanged; any other failure is wrapped in
			// message _1509.
			if (th instanceof JeusDeploymentException) {
				throw (JeusDeploymentException) th;
			} else {
				throw new JeusDeploymentException(JeusMessageBundles.getMessage(JeusMessage_JCA0._1509,
						getUniqueModuleName()), th);
			}
		}

		// Reached only on success, so a failed preDeploy runs in full again on the next attempt.
		prepared = true;
	}

	/**
	 * Mainly jmx operation.
	 */
	private void deployRar() throws JeusDeploymentException, ResourceException {
		// Cheap early rejection before the adapter is created. The check is repeated inside the
		// synchronized block, where it is paired with put, so two deployers cannot both claim the
		// same id.
		if (resourceAdapterModuleList.containsKey(moduleId)) {
			throw new JeusDeploymentException(JeusMessageBundles.getMessage(JeusMessage_JCA1._1816, moduleId));
		}
		// The deployment context stays pushed while the adapter, CDI scan and bean are built, and
		// is popped in finally.
		pushDeploymentContext();
		try {
			javax.resource.spi.ResourceAdapter actualResourceAdapter = setupResourceAdapter();
			managedResourceAdapter = new ManagedResourceAdapter(actualResourceAdapter, managedRAInfo,applicationClassLoader);
			synchronized (resourceAdapterModuleList) {
				if (resourceAdapterModuleList.containsKey(moduleId)) {
					throw new JeusDeploymentException(JeusMessageBundles.getMessage(JeusMessage_JCA1._1816, moduleId));
				}
				resourceAdapterModuleList.put(moduleId, this);
			}
			// CDI scanning needs the final class loader and archive list. It runs after
			// registration, so a scan failure leaves the module in the registry.
			processAnnotationOnCDIClass();

			// The last argument is true only for a standalone module.
			resourceAdapterMBean =
					(ResourceAdapter) ResourceAdapter.createMBean(managedRAInfo,
							j2EEDeployedObject.getObjectName(),
							actualResourceAdapter, applicationClassLoader, getEARDeployer() == null);
			resourceAdapterMBean.deploy();
		} finally {
			popDeploymentContext();
		}
	}

	private void makeSharedClassLoader() throws JeusException, ClassNotFoundException, IOException {
		PermissionCollection permissions = null;

		// Permissions are computed only under a security manager; otherwise null goes to
		// processInstalledLibraries. Errors while reading descriptor permissions are ignored and
		// the list is used as built so far.
		if(System.getSecurityManager() != null) {
			ArrayList permissionsList = new ArrayList<>();

			try {
				SecurityPermissionType permissionType = connectorDdJaxb.getJavaSecurityPermission();
				if (permissionType != null) {
					j2EEDeployedObject.addDescPermission(permissionType.getSecurityPermissionSpec(), permissionsList);
				}
			} catch (Throwable ignored) { }

			permissions = j2EEDeployedObject.getPermissions(permissionsList);

			permissions = addJavaPermissionsToPermissionCollection(permissions);

			for(AbstractArchive loaderArchive : jarArchives) {
				loaderArchive.addPermissions(permissions);
			}
		}

		processInstalledLibraries(jarArchives, permissions);
		// The loader searches archives in list order: the root archive first, then the embedded
		// jars.
		AbstractArchive[] adapterArchives = jarArchives.toArray(AbstractArchive.nullArray);

		ArchiveArrayClassLoader loader = ArchiveArrayClassLoader.createClassLoader(
				moduleId,
				adapterArchives,
				Server.getRootClassLoader(), false,
				getDeploymentContext().getGracefulRedeploymentStatus(), true
		);
		// The registration keyed by moduleId is what undeployInternal later removes through
		// unregisterConnector.
		Server.getRootClassLoader().registerConnector(moduleId, loader);

		applicationClassLoader = loader;

		addLibraryDependencies(loader);

		// Without parallel loading, every class is loaded eagerly at this point.
		if (!loader.isParallelLoading()) {
			loader.loadAllClasses();
		}

		// reloadWebContainer if need
		if (!isBootTime()) {
			jeus.server.classloader.ApplicationRootClassLoader.reloadWebContainer();
		}
	}

	private ManagedResourceAdapter getManagedResourceAdapter() {
		return managedResourceAdapter;
	}

	private JCAResourceInternal getJcaResourceInstance() {
		return resourceAdapterMBean.getJcaResourceInstance();
	}

	private void processAnnotationOnCDIClass() throws ValidationException {
		cdiArchiveInfo =
				CDIScanner.scanRar(deploymentRootArchive, jarArchives, applicationClassLoader, getInternalUniqueName());
	}

	protected void createDeploymentPlanApplier(AbstractDeployer deployer) {
		deploymentPlanApplier = new ResourceAdapterModuleDeploymentPlanApplier(deployer);
	}

	@Override
	public void processSharedLibraries(List<AbstractArchive> classpathArchiveList, PermissionCollection permissionCollection) throws JeusDeploymentException {

	}
}
