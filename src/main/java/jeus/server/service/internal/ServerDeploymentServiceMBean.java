/*
 * Declares the management operations of a per-server deployment service. It covers lifecycle calls
 * for applications (deploy, distribute, start, stop, undeploy, redeploy), queries for deployed
 * application information, state and target modules, and a smaller parallel set for libraries.
 * Distribute, start, stop and undeploy each come in two forms. The single form takes one
 * ApplicationDeploymentDescription and returns one ServerDeploymentResult. The batch form takes a
 * Map of descriptions keyed by String plus a boolean flag, and returns a List of results.
 */
package jeus.server.service.internal;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.enterprise.deploy.spi.TargetModuleID;

import jeus.deploy.ServerDeploymentResult;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.description.DeployedApplicationInformation;
import jeus.deploy.deployer.description.DeployedLibraryInformation;
import jeus.deploy.deployer.description.LibraryDeploymentDescription;
import jeus.deploy.deployer.description.type.JeusModuleType;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.server.service.JEUSServiceMBean;

public interface ServerDeploymentServiceMBean extends JEUSServiceMBean {
	/**
	 * Interface fields are implicitly public static final, so these type strings are shared
	 * constants for every implementation.
	 */
	String J2EE_TYPE = "JeusService";
	String JEUS_TYPE = "ServerDeploymentService";

	/**
	 * Lists J2EEServer as the single parent key; the warning is suppressed because nothing in this
	 * interface reads the field.
	 */
	@SuppressWarnings("UnusedDeclaration")
	String[] parentKeyMap = {"J2EEServer"};

	/**
	 * Unlike the other lifecycle calls, deploy returns no ServerDeploymentResult.
	 */
	void deploy(ApplicationDeploymentDescription applicationDeploymentDescription) throws Exception;

	ServerDeploymentResult distribute(ApplicationDeploymentDescription applicationDeploymentDescription) throws Exception;

	/**
	 * In the batch form the Map's values are the descriptions, and the result is a List rather
	 * than a single ServerDeploymentResult.
	 */
	List<ServerDeploymentResult> distribute(Map<String, ApplicationDeploymentDescription> deploymentDescriptions, boolean forDeployment) throws Exception;

	ServerDeploymentResult start(ApplicationDeploymentDescription applicationDeploymentDescription) throws Exception;

	/**
	 * The batch start, stop and undeploy forms take a checkDependencies flag, where batch
	 * distribute takes forDeployment instead.
	 */
	List<ServerDeploymentResult> start(Map<String, ApplicationDeploymentDescription> deploymentDescriptions, boolean checkDependencies) throws Exception;

	ServerDeploymentResult stop(ApplicationDeploymentDescription applicationDeploymentDescription) throws Exception;

	List<ServerDeploymentResult> stop(Map<String, ApplicationDeploymentDescription> deploymentDescriptions, boolean checkDependencies) throws Exception;

	ServerDeploymentResult undeploy(ApplicationDeploymentDescription applicationDeploymentDescription) throws Exception;

	List<ServerDeploymentResult> undeploy(Map<String, ApplicationDeploymentDescription> deploymentDescriptions, boolean checkDependencies) throws Exception;

	/**
	 * Returns a String rather than a ServerDeploymentResult.
	 */
	String redeploy(ApplicationDeploymentDescription applicationDeploymentDescription) throws Exception;

	Collection<DeployedApplicationInformation> getAllApplicationInformations();

	Collection<DeployedApplicationInformation> getApplicationInformations(ApplicationDeploymentDescription applicationDeploymentDescription);

	ApplicationState getApplicationState(String applicationName);

	TargetModuleID getTargetModuleID(ApplicationDeploymentDescription applicationDeploymentDescription);

	/**
	 * These three queries filter target modules by JeusModuleType and, unlike the information and
	 * state queries, may throw.
	 */
	Collection<TargetModuleID> getAvailableModules(JeusModuleType moduleType) throws Exception;

	Collection<TargetModuleID> getNonRunningModules(JeusModuleType moduleType) throws Exception;

	Collection<TargetModuleID> getRunningModules(JeusModuleType moduleType) throws Exception;

	/**
	 * Library operations mirror the application ones but take a LibraryDeploymentDescription and
	 * have no start, stop or batch forms.
	 */
	ServerDeploymentResult distributeLib(LibraryDeploymentDescription libraryDeploymentDescription) throws Exception;

	ServerDeploymentResult undeployLib(LibraryDeploymentDescription libraryDeploymentDescription) throws Exception;

	String redeployLib(LibraryDeploymentDescription libraryDeploymentDescription) throws Exception;

	/**
	 * Library state needs a target name as well as the library name, whereas getApplicationState
	 * takes only the name.
	 */
	ApplicationState getLibraryState(String libraryName, String targetName);

	DeployedLibraryInformation getLibraryInformation(LibraryDeploymentDescription libraryDeploymentDescription);
}
