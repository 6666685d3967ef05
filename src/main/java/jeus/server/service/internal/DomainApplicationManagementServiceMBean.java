package jeus.server.service.internal;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.enterprise.deploy.spi.Target;
import javax.enterprise.deploy.spi.TargetModuleID;

import jeus.deploy.ApplicationFileInfo;
import jeus.deploy.DeploymentResult;
import jeus.deploy.JeusDeploymentException;
import jeus.deploy.LibraryDeploymentInformation;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.description.LibraryDeploymentDescription;
import jeus.deploy.deployer.description.type.JeusModuleType;
import jeus.server.service.JEUSServiceMBean;

/**
 * Management interface of the domain admin server's application service: installs, distributes,
 * starts, stops and removes applications and libraries across the servers and clusters of the
 * domain.
 */
public interface DomainApplicationManagementServiceMBean extends JEUSServiceMBean {
	/**
	 * The J2EE type of this service's MBean.
	 */
	String J2EE_TYPE = "JeusService";
	/**
	 * The JEUS type of this service's MBean.
	 */
	String JEUS_TYPE = "DomainApplicationManagementService";

	/**
	 * Parent key of the MBean. The annotation only silences the unused-declaration inspection.
	 */
	@SuppressWarnings("UnusedDeclaration")
	String[] parentKeyMap = {"J2EEServer"};

	/**
	 * The force flag is passed along with the application id before install.
	 */
	boolean prepareInstall(String applicationId, boolean force);

	DeploymentResult install(String applicationId, String uploadedApplicationPath, boolean upgrade, boolean installOnly);

	DeploymentResult distribute(String applicationId, ApplicationDeploymentDescription deploymentDescription);

	DeploymentResult distribute(String applicationId, ApplicationDeploymentDescription deploymentDescription, boolean upgrade);

	/**
	 * The list forms return one map of results for the whole call; concurrently is passed through
	 * with the descriptions.
	 */
	Map<String, DeploymentResult> distribute(List<ApplicationDeploymentDescription> deploymentOptions, boolean upgrade, boolean concurrently);

	DeploymentResult startApplication(String applicationId, ApplicationDeploymentDescription deploymentDescription);

	Map<String, DeploymentResult> startApplication(List<ApplicationDeploymentDescription> deploymentOptions, boolean concurrently);

	DeploymentResult deploy(String applicationId, ApplicationDeploymentDescription tobeDeployedDD);

	DeploymentResult deploy(String applicationId, ApplicationDeploymentDescription tobeDeployedDD, boolean upgrade);

	Map<String, DeploymentResult> deploy(List<ApplicationDeploymentDescription> deploymentOptions, boolean upgrade, boolean concurrently);

	DeploymentResult redeploy(String applicationId, ApplicationDeploymentDescription newDeploymentDescription);

	DeploymentResult stopApplication(String applicationId, ApplicationDeploymentDescription deploymentDescription);

	Map<String, DeploymentResult> stopApplication(List<ApplicationDeploymentDescription> deploymentDescriptions, boolean concurrently);

	DeploymentResult undistribute(String applicationId, ApplicationDeploymentDescription deploymentDescription);

	DeploymentResult undeploy(String applicationId, ApplicationDeploymentDescription deploymentDescription);

	Map<String, DeploymentResult> undeploy(List<ApplicationDeploymentDescription> deploymentDescriptions, boolean concurrently);

	DeploymentResult addApplicationTarget(String applicationId, ApplicationDeploymentDescription deploymentDescription);

	DeploymentResult removeApplicationTarget(String applicationName, ApplicationDeploymentDescription applicationDeploymentDescription);

	void prepareUninstall(String applicationId);

	DeploymentResult uninstall(String applicationId);

	DeploymentResult uninstallAllApplications();

	/**
	 * Records the application states a server reports and returns the applications that the
	 * server should have.
	 */
	List<ApplicationDeploymentDescription> updateApplicationStateInServer(String serverName, List<ApplicationDeploymentDescription> distributedApplicationList);

	/**
	 * Like updateApplicationStateInServer, but it also takes the applications that failed on the
	 * server.
	 */
	List<ApplicationDeploymentDescription> updateApplicationStateInServerOnResynchTime(String serverName, List<ApplicationDeploymentDescription> applicationList, List<ApplicationDeploymentDescription> failedApplicationList);

	/**
	 * Takes the application file information the server holds, keyed by string.
	 */
	List<ApplicationDeploymentDescription> getDownloadableApplication(Map<String, ApplicationFileInfo> appFileInfoMapInServer);

	List<TargetModuleID> getTargetModuleID(String applicationId) throws JeusDeploymentException;

	/**
	 * These three lookups declare Exception, so callers must handle any failure.
	 */
	Collection<TargetModuleID> getAvailableModules(JeusModuleType moduleType, Target[] targetList) throws Exception;

	Collection<TargetModuleID> getNonRunningModules(JeusModuleType moduleType, Target[] targetList) throws Exception;

	Collection<TargetModuleID> getRunningModules(JeusModuleType moduleType, Target[] targetList) throws Exception;

	/**
	 * isRedeploy is passed along with the library id and version.
	 */
	LibraryDeploymentInformation getLibraryInfo(String libraryId, String version, boolean isRedeploy);

	DeploymentResult installLibrary(String libraryId, String installTempPath, String version, boolean isRedeploy);

	DeploymentResult deployLibrary(LibraryDeploymentDescription deploymentDescription);

	DeploymentResult distributeLibrary(LibraryDeploymentDescription libraryDeploymentDescription);

	DeploymentResult startLibrary(LibraryDeploymentDescription deploymentDescription);

	DeploymentResult undeployLibrary(LibraryDeploymentDescription libraryDeploymentDescription);

	DeploymentResult uninstallLibrary(LibraryDeploymentDescription uninstallLibOptions);

	Map<String, Collection<LibraryDeploymentInformation>> getLibraries();
}
