/*
 * Deploys a library: initialize copies the ID and path from the description and fixes isolated
 * class loading. distribute1 then opens the files at that path as archives and builds a
 * LibraryClassLoader over them, with the server root loader as parent, and undeployInternal clears
 * that loader. The other lifecycle hooks are empty, and the component lookups return null.
 * Application deployment descriptions added here are reported, together with state and targets, by
 * createDeployedLibraryInformation.
 */
package jeus.deploy.deployer;

import java.io.File;
import java.io.IOException;
import java.security.PermissionCollection;
import java.util.ArrayList;
import java.util.List;

import jeus.deploy.JeusDeploymentException;
import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.description.DeployedLibraryInformation;
import jeus.deploy.deployer.description.LibraryDeploymentDescription;
import jeus.deploy.deployer.description.type.ClassLoading;
import jeus.deploy.deployer.description.type.JeusModuleType;
import jeus.management.j2ee.J2EEDeployedObject;
import jeus.persistence.container.PersistenceUnit;
import jeus.persistence.container.PersistenceUnitNotFoundException;
import jeus.persistence.container.PhysicalEntityManagerWrapper;
import jeus.server.Server;
import jeus.service.archive.LibraryClassLoader;
import jeus.service.library.ClassPathEntry;
import jeus.util.pool.WorkItem;

/**
 * Deployer for library
 */
public class LibraryDeployer extends AbstractDeployer {
	/**
	 * Null until initialize runs, so distribute1 and createDeployedLibraryInformation depend on
	 * initialize being called first.
	 */
	private LibraryDeploymentDescription libraryDeploymentDescription;

	/**
	 * Stays null until distribute1 succeeds; getClassLoader returns it as is, and undeployInternal
	 * checks for null.
	 */
	private LibraryClassLoader moduleClassLoader;

	/**
	 * Duplicates are allowed; removeApplicationDescription removes only the first equal entry.
	 */
	private List<ApplicationDeploymentDescription> applicationDeploymentDescriptions = new ArrayList<ApplicationDeploymentDescription>();

	public LibraryDeployer(J2EEDeployedObject j2EEDeployedObject) {
		super(j2EEDeployedObject);
	}

	/**
	 * Initializes internal storage.
	 */
	public void initialize(LibraryDeploymentDescription libraryDeploymentDescription) throws JeusDeploymentException {
		this.libraryDeploymentDescription = libraryDeploymentDescription;
		this.applicationID = libraryDeploymentDescription.getLibraryId();
		this.applicationName = libraryDeploymentDescription.getLibraryId();
		this.applicationPath = libraryDeploymentDescription.getLibraryPath();
		// Because of this, the isolation flag passed when the loader is created is true after
		// initialize.
		this.classLoading = ClassLoading.ISOLATED;

	}

	/**
	 * Opens the library archives and creates the library class loader.
	 */
	@Override
	public void distribute1() throws JeusDeploymentException {
		// Set before any archive is opened, so it stays true even if opening fails with
		// IOException.
		isDeployed = true;
		List<AbstractArchive> classPathArchiveList = new ArrayList<AbstractArchive>();
		// collect archives from the library path
		try {
			File libraryRootDir = new File(applicationPath);
			// For a directory, only its direct files become archives, and subdirectories are
			// skipped: lib/a.jar, lib/b.jar and lib/sub/c.jar give a and b. Any other path,
			// including a plain file, becomes one archive.
			if (libraryRootDir.isDirectory()) {
				for (File child : libraryRootDir.listFiles()) {
					if (!child.isDirectory()) {
						ClassPathEntry classPathEntry = new ClassPathEntry(child.getAbsolutePath(), true);
						classPathArchiveList.add(classPathEntry.openArchive());
					}
				}
			} else {
				ClassPathEntry classPathEntry = new ClassPathEntry(libraryRootDir.getAbsolutePath(), true);
				classPathArchiveList.add(classPathEntry.openArchive());
			}

			// The loader also receives the graceful redeployment status from the deployment
			// context, plus the library ID and version.
			moduleClassLoader = LibraryClassLoader.createClassLoader(applicationID, classPathArchiveList.toArray(AbstractArchive.nullArray),
					Server.getRootClassLoader(), classLoading.equals(ClassLoading.ISOLATED), getDeploymentContext().getGracefulRedeploymentStatus(), false,
					libraryDeploymentDescription.getLibraryId(), libraryDeploymentDescription.getVersion());
		} catch (IOException e) {
			throw new JeusDeploymentException(e);
		}
	}

	/**
	 * No work happens in this phase or in the start and stop hooks below; the class loader from
	 * distribute1 is the only runtime state this class builds.
	 */
	@Override
	protected void preDistribute2() throws Exception {
	}

	@Override
	protected void postDistribute2() throws Exception {
	}

	@Override
	protected void doStart() {
	}

	@Override
	protected void preStop() throws Exception {
	}

	@Override
	protected void postStop() throws Exception {
	}

	@Override
	protected void undeployInternal(long gracefulTimeMillis) throws Exception {
		// The loader is missing when distribute1 never ran or failed before creating it.
		if (moduleClassLoader != null) {
			moduleClassLoader.clear();
		}
	}

	@Override
	protected void createDeploymentRootAndWorkspace() throws JeusDeploymentException {
	}

	/**
	 * Callers get null for the module type of a library.
	 */
	@Override
	public JeusModuleType getModuleType() {
		// not support JeusModuleType
		return null;
	}

	@Override
	public ClassLoader getClassLoader() {
		return moduleClassLoader;
	}

	@Override
	protected void createDeploymentPlanApplier(AbstractDeployer deployer) {
	}

	/**
	 * The work item is ignored, so no graceful undeploy is tracked for a library.
	 */
	@Override
	public void setGracefulUndeployerWorkItem(WorkItem gracefulUndeployerWorkItem) {
		// not support gracefulUndeploy of LibraryDeployer.
	}

	@Override
	public void processSharedLibraries(List<AbstractArchive> classpathArchiveList, PermissionCollection permissionCollection)
			throws JeusDeploymentException {
		// not support SharedLibrary of LibraryDeployer.
		return;
	}

	/**
	 * This and the lookups below return null, because a library holds no beans, destinations,
	 * persistence units or managed beans to resolve.
	 */
	@Override
	public String getEJBJndiNameFrom(String beanName, String intfName, Boolean remote) {
		// not support self-contained binder for Library
		return null;
	}

	@Override
	public String getMessageDestinationJndiNameWithLink(String msgDestinationLink) {
		return null;
	}

	@Override
	public PersistenceUnit lookupPersistenceUnit(String unitName) throws PersistenceUnitNotFoundException {
		return null;
	}

	@Override
	public PersistenceUnit lookupPersistenceUnit(String puUri, String unitName) {
		return null;
	}

	@Override
	public PhysicalEntityManagerWrapper getCurrentExtendedPersistenceContext(PersistenceUnit pu) {
		return null;
	}

	@Override
	public String getManagedBeanJndiName(String managedBeanName) {
		return null;
	}
	
	@Override
	public String getModuleName() {
		// Module name and application ID are both the library ID.
		return applicationID;
	}

	public void addApplicationDescription(ApplicationDeploymentDescription applicationDeploymentDescription) {
		applicationDeploymentDescriptions.add(applicationDeploymentDescription);
	}
	
	public void removeApplicationDescription(ApplicationDeploymentDescription applicationDeploymentDescription) {
		applicationDeploymentDescriptions.remove(applicationDeploymentDescription);
	}
	
	/**
	 * Targets and the application list are set only when they are non-empty; otherwise they are
	 * left unset on the result.
	 */
	public DeployedLibraryInformation createDeployedLibraryInformation() {
		DeployedLibraryInformation deployedLibraryInformation = new DeployedLibraryInformation();
		
		deployedLibraryInformation.setDeploymentDescription(libraryDeploymentDescription);
		deployedLibraryInformation.setLibraryState(getState());
		deployedLibraryInformation.setObjectName(this.getJ2EEDeployedObject().getObjectName());

		// Only a true value is copied; a false one leaves the field at its default.
		if (libraryDeploymentDescription.isAllTarget()){
			deployedLibraryInformation.setAllTarget(true);
		}
		if (libraryDeploymentDescription.getServerNames() != null && !libraryDeploymentDescription.getServerNames().isEmpty()){
			deployedLibraryInformation.setServerTargets(libraryDeploymentDescription.getServerNames());
		}
		if (libraryDeploymentDescription.getClusterNames() != null && !libraryDeploymentDescription.getClusterNames().isEmpty()){
			deployedLibraryInformation.setClusterTargets(libraryDeploymentDescription.getClusterNames());
		}
		if (!applicationDeploymentDescriptions.isEmpty()){
			deployedLibraryInformation.setApplicationDeploymentDescriptions(applicationDeploymentDescriptions);
		}
		
		return deployedLibraryInformation;
	}
	
	@Override
	public boolean isSystemApp() {
		// A library is never reported as a system application.
		return false;
	}

	@Override
	protected void clearGenerationAndApplicationRootDirectory() {
		// nothing to do
	}
}
