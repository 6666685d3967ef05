package jeus.server.service.internal;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.enterprise.deploy.shared.ModuleType;
import javax.xml.bind.JAXBException;
import jeus.application.das.status.DASApplicationStatus;
import jeus.deploy.DeploymentInformation;
import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.ArchiveHelper;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.description.DeployedApplicationInformation;
import jeus.deploy.deployer.description.LibraryVersionInfo;
import jeus.deploy.deployer.description.type.JeusModuleType;
import jeus.deploy.io.AppClientDeploymentDescriptorFile;
import jeus.deploy.io.ApplicationDeploymentDescriptorFile;
import jeus.deploy.io.ConnectorDeploymentDescriptorFile;
import jeus.deploy.io.EjbDeploymentDescriptorFile;
import jeus.deploy.io.WebDeploymentDescriptorFile;
import jeus.deploy.io.runtime.AppClientRuntimeDDFile;
import jeus.deploy.io.runtime.ApplicationRuntimeDDFile;
import jeus.deploy.io.runtime.ConnectorRuntimeDDFile;
import jeus.deploy.io.runtime.EjbRuntimeDDFile;
import jeus.deploy.io.runtime.WebRuntimeDDFile;
import jeus.deploy.util.ModuleTypeResolver;
import jeus.management.JeusManagementException;
import jeus.server.admin.ManagedServerManager;
import jeus.server.service.JEUSService;
import jeus.server.service.JeusLifeCycleService;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Deploy;
import jeus.util.server.JeusEnvironment;
import jeus.xml.binding.BindingHelper;
import jeus.xml.binding.j2ee.ApplicationType;

public class DomainApplicationManagementService extends JEUSService
		implements DomainApplicationManagementServiceMBean, JeusLifeCycleService, FilenameFilter {
	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.deploy");

	/**
	 * Checks whether the application may be distributed with the given options.
	 * 
	 * @param description description
	 * @param deployedInformation deployedInformation
	 * @return error message, or null if the options are acceptable
	 */
	private String checkDistributeOptions(ApplicationDeploymentDescription description,
			DeploymentInformation deployedInformation) {
		DASApplicationStatus deployedState = deployedInformation.getStatus().get();
		// Execution passes this test when the application is not yet DISTRIBUTED, DEPLOYED or
		// RUNNING. It also passes when the request names no new targets and every option matches
		// the deployed description. A null application type or security domain in the request
		// counts as a match. Because && binds tighter than ||, the option comparisons apply only
		// to an already distributed application. Any other combination falls to the else branch
		// and is rejected.
		ApplicationDeploymentDescription deployedDescription = deployedInformation.getDeploymentDescription();
		// not yet distributed, or distributed again with the same options
		if (deployedState != DASApplicationStatus.DISTRIBUTED && deployedState != DASApplicationStatus.DEPLOYED
				&& deployedState != DASApplicationStatus.RUNNING
				|| !description.isAllTarget() && description.getServerNames().isEmpty()
					&& description.getClusterNames().isEmpty()
					&& (description.getApplicationType() == null
							|| description.getApplicationType().equals(deployedDescription.getApplicationType()))
					&& description.getClassLoading().equals(deployedDescription.getClassLoading())
					&& description.getAutoRedeployInterval() == deployedDescription.getAutoRedeployInterval()
					&& (description.getSecurityDomainName() == null || description.getSecurityDomainName()
							.equals(deployedDescription.getSecurityDomainName()))
					&& description.isFastDeploy() == deployedDescription.isFastDeploy()
					&& description.isKeepGenerated() == deployedDescription.isKeepGenerated()
					&& description.isShared() == deployedDescription.isShared()) {
			// deployment plan check
			String deploymentPlanName = description.getDeploymentPlanName();
			// A null plan name skips this check. A named plan must already be installed.
			if (deploymentPlanName != null && !DeploymentPlanManagementService.getInstance()
					.isDeploymentPlanInstalled(deploymentPlanName)) {
				if (logger.isLoggable(JeusMessage_Deploy._202_LEVEL)) {
					logger.log(JeusMessage_Deploy._202_LEVEL, JeusMessage_Deploy._202, deploymentPlanName);
				}
				return JeusMessageBundles.getMessage(JeusMessage_Deploy._202, deploymentPlanName);
			}
			// resolve the application type from the archive if the description has none
			JeusModuleType applicationTypeFromDescription = description.getApplicationType();
			ModuleType applicationTypeFromArchive = null;
			JeusModuleType applicationType = null;
			// The type is read from the archive only when the request gives none. The archive is
			// closed in every case. A failure on close is ignored because the type has already
			// been read.
			if (applicationTypeFromDescription == null) {
				File applicationFile = new File(deployedInformation.getApplicationPath());
				// This assertion is checked only when assertions are enabled. It does not stop a
				// missing path in normal runs.
				assert applicationFile.exists();
				AbstractArchive archive = null;
				try {
					archive = ArchiveHelper.openArchive(deployedInformation.getApplicationPath());
					applicationTypeFromArchive = ModuleTypeResolver.getModuleType(archive);
				} catch (IOException e) {
					if (logger.isLoggable(JeusMessage_Deploy._357_LEVEL))
						logger.log(JeusMessage_Deploy._357_LEVEL, JeusMessage_Deploy._357, e);
					return JeusMessageBundles.getMessage(JeusMessage_Deploy._357);
				} finally {
					try {
						if (archive != null) {
							archive.close();
						}
					} catch (IOException e) {
						// ignore
					}
				}
				// Only the five Java EE module types are accepted. Anything else, including a null
				// from the resolver, fails with _359 before the description is changed.
				if (ModuleType.EAR.equals(applicationTypeFromArchive)) {
					applicationType = JeusModuleType.EAR;
				} else if (ModuleType.EJB.equals(applicationTypeFromArchive)) {
					applicationType = JeusModuleType.EJB;
				} else if (ModuleType.CAR.equals(applicationTypeFromArchive)) {
					applicationType = JeusModuleType.CAR;
				} else if (ModuleType.RAR.equals(applicationTypeFromArchive)) {
					applicationType = JeusModuleType.RAR;
				} else if (ModuleType.WAR.equals(applicationTypeFromArchive)) {
					applicationType = JeusModuleType.WAR;
				} else {
					if (logger.isLoggable(JeusMessage_Deploy._359_LEVEL)) {
						logger.log(JeusMessage_Deploy._359_LEVEL, JeusMessage_Deploy._359);
					}
					return JeusMessageBundles.getMessage(JeusMessage_Deploy._359);
				}
			} else {
				applicationType = applicationTypeFromDescription;
			}
			// store the resolved application type in the description
			description.setApplicationType(applicationType);
			// From here on the description always carries a non-null type. validateApplication
			// asserts this and switches on it, so it must run after one of these checks.
			if (logger.isLoggable(JeusMessage_Deploy._360_LEVEL)) {
				logger.log(JeusMessage_Deploy._360_LEVEL, JeusMessage_Deploy._360,
						deployedInformation.getApplicationID(), applicationType);
			}
			// A context path and a node Java context apply only to WAR modules. For any other
			// resolved type, the request is rejected.
			if (description.getContextPath() != null && !applicationType.equals(JeusModuleType.WAR)) {
				if (logger.isLoggable(JeusMessage_Deploy._361_LEVEL)) {
					logger.log(JeusMessage_Deploy._361_LEVEL, JeusMessage_Deploy._361, applicationType);
				}
				return JeusMessageBundles.getMessage(JeusMessage_Deploy._361, applicationType);
			}
			if (description.isNodeJavaContext() && !applicationType.equals(JeusModuleType.WAR)) {
				if (logger.isLoggable(JeusMessage_Deploy._373_LEVEL)) {
					logger.log(JeusMessage_Deploy._373_LEVEL, JeusMessage_Deploy._373, applicationType);
				}
				return JeusMessageBundles.getMessage(JeusMessage_Deploy._373, applicationType);
			}
			// Staging mode needs an exploded directory. A packed archive file is rejected with
			// _428.
			if (description.isStagingMode()) {
				File applicationFile = new File(deployedInformation.getApplicationPath());
				assert applicationFile.exists();
				if (!applicationFile.isDirectory()) {
					if (logger.isLoggable(JeusMessage_Deploy._428_LEVEL)) {
						logger.log(JeusMessage_Deploy._428_LEVEL,
								JeusMessageBundles.getMessage(JeusMessage_Deploy._428, deployedInformation.getApplicationID()));
					}
					return JeusMessageBundles.getMessage(JeusMessage_Deploy._428, deployedInformation.getApplicationID());
				}
			}
			return null;
		} else {
			// The application is already distributed and the request either adds targets or
			// changes an option. The message reports the current state.
			if (logger.isLoggable(JeusMessage_Deploy._198_LEVEL))
				logger.log(JeusMessage_Deploy._198_LEVEL, JeusMessage_Deploy._198,
						deployedInformation.getApplicationID(), deployedState);
			return JeusMessageBundles.getMessage(JeusMessage_Deploy._198, deployedInformation.getApplicationID(), deployedState);
		}
	}

	/**
	 * Redeploy does not compare options against the deployed state or check staging mode. It adds
	 * a path existence check and a dependent library check.
	 */
	private String checkRedeployOptions(ApplicationDeploymentDescription description,
                                        DeploymentInformation deployedInformation) {

        // deployment plan check
        String deploymentPlanName = description.getDeploymentPlanName();
        if (deploymentPlanName != null && !DeploymentPlanManagementService.getInstance()
                .isDeploymentPlanInstalled(deploymentPlanName)) {
            if (logger.isLoggable(JeusMessage_Deploy._202_LEVEL)) {
                logger.log(JeusMessage_Deploy._202_LEVEL, JeusMessage_Deploy._202, deploymentPlanName);
            }
            return JeusMessageBundles.getMessage(JeusMessage_Deploy._202, deploymentPlanName);
        }

        // resolve the application type from the archive if the description has none
        JeusModuleType applicationTypeFromDescription = description.getApplicationType();
        ModuleType applicationTypeFromArchive = null;
        JeusModuleType applicationType = null;

        final String applicationPath = deployedInformation.getApplicationPath();
        File applicationFile = new File(applicationPath);
        // Here a missing application path is reported as _14 instead of being only asserted.
        if (!applicationFile.exists()) {
            return JeusMessageBundles.getMessage(JeusMessage_Deploy._14, applicationPath);
        }

        if (applicationTypeFromDescription == null) {
            applicationFile = new File(deployedInformation.getApplicationPath());
            AbstractArchive archive = null;
            try {
                archive = ArchiveHelper.openArchive(deployedInformation.getApplicationPath());
                applicationTypeFromArchive = ModuleTypeResolver.getModuleType(archive);
            } catch (IOException e) {
                if (logger.isLoggable(JeusMessage_Deploy._357_LEVEL))
                    logger.log(JeusMessage_Deploy._357_LEVEL, JeusMessage_Deploy._357, e);
                return JeusMessageBundles.getMessage(JeusMessage_Deploy._357);
            } finally {
                try {
                    if (archive != null) {
                        archive.close();
                    }
                } catch (IOException e) {
                    // ignore
                }
            }
            if (ModuleType.EAR.equals(applicationTypeFromArchive)) {
                applicationType = JeusModuleType.EAR;
            } else if (ModuleType.EJB.equals(applicationTypeFromArchive)) {
                applicationType = JeusModuleType.EJB;
            } else if (ModuleType.CAR.equals(applicationTypeFromArchive)) {
                applicationType = JeusModuleType.CAR;
            } else if (ModuleType.RAR.equals(applicationTypeFromArchive)) {
                applicationType = JeusModuleType.RAR;
            } else if (ModuleType.WAR.equals(applicationTypeFromArchive)) {
                applicationType = JeusModuleType.WAR;
            } else {
                if (logger.isLoggable(JeusMessage_Deploy._359_LEVEL)) {
                    logger.log(JeusMessage_Deploy._359_LEVEL, JeusMessage_Deploy._359);
                }
                return JeusMessageBundles.getMessage(JeusMessage_Deploy._359);
            }
        } else {
            applicationType = applicationTypeFromDescription;
        }

        // store the resolved application type in the description
        description.setApplicationType(applicationType);
        if (logger.isLoggable(JeusMessage_Deploy._360_LEVEL)) {
            logger.log(JeusMessage_Deploy._360_LEVEL, JeusMessage_Deploy._360, deployedInformation.getApplicationID(),
                    applicationType);
        }

        if (description.getContextPath() != null && !applicationType.equals(JeusModuleType.WAR)) {
            if (logger.isLoggable(JeusMessage_Deploy._361_LEVEL)) {
                logger.log(JeusMessage_Deploy._361_LEVEL, JeusMessage_Deploy._361, applicationType);
            }
            return JeusMessageBundles.getMessage(JeusMessage_Deploy._361, applicationType);
        }
        if (description.isNodeJavaContext() && !applicationType.equals(JeusModuleType.WAR)) {
            if (logger.isLoggable(JeusMessage_Deploy._373_LEVEL)) {
                logger.log(JeusMessage_Deploy._373_LEVEL, JeusMessage_Deploy._373, applicationType);
            }
            return JeusMessageBundles.getMessage(JeusMessage_Deploy._373, applicationType);
        }

        // Every dependent library must resolve by id and version. The first one that does not
        // resolve stops the check with _724. An empty list passes.
        for (LibraryVersionInfo libraryReference : description.getDependentLibraries()) {
            String id = libraryReference.getLibraryId();
            String version = libraryReference.getVersion();

            LibraryDeploymentInformation libraryDeploymentInformation = getLibraryDeploymentInformation(id,
                    version);
            if (libraryDeploymentInformation == null) {
                if (logger.isLoggable(JeusMessage_Deploy._724_LEVEL)) {
                    logger.log(JeusMessage_Deploy._724_LEVEL, JeusMessage_Deploy._724, id,
                            version);
                }
                return JeusMessageBundles.getMessage(JeusMessage_Deploy._724, id, version);
            }
        }
        return null;
    }

	/**
	 * This method runs on the DAS side.
	 *
	 * @param description description
	 * @return Result message
	 */
	private String checkUndeployOptions(ApplicationDeploymentDescription description,
			DeploymentInformation deployedInformation) {
		// swapping will never be undeployed
		if (description.isFindingOldApplication() || description.isFindingNewApplication()
				|| description.isUndeployOldAndNewApplication()) {

		} else {
			// This collects only the target servers that are up. Stopped targets are skipped, so
			// undeploy is allowed when no target is running.
			Set<String> runningServers = new HashSet<String>();
			// NOTE: check whether any of old servers remains. if exists, undeploy not permitted
			if (deployedInformation.isAllTargetDeploy()) {
				// The alive server names are copied into a new list so that removing the DAS does
				// not change the collection ManagedServerManager returned.
				List<String> targetServerNames = new ArrayList<String>(
						ManagedServerManager.aliveServerNamesInDomain());
				// An all-target deployment that excludes the DAS does not check the DAS.
				if (deployedInformation.isExcludeDomainAdminServerFromAllTarget()) {
					targetServerNames.remove(JeusEnvironment.currentServerContext().getDomainAdminServerName());
				}
				// target servers may be stopped. we consider to undeploy this application in the case
				// where all
				// target servers are not running.
				for (String each : targetServerNames) {
					if (ManagedServerManager.isServiceUp(each)) {
						runningServers.add(each);
					}
				}
			} else {
				// server-name and cluster-name options
				if(!deployedInformation.getServerTargets().isEmpty()) {
					for (String eachServer : deployedInformation.getServerTargets()) {
						if(ManagedServerManager.isServiceUp(eachServer)) {
							runningServers.add(eachServer);
						}
					}
				}
				if(!deployedInformation.getClusterTargets().isEmpty()) {
					for (String eachCluster : deployedInformation.getClusterTargets()) {
						// Cluster targets expand to their alive member servers. The set removes
						// duplicates when a server is also named directly.
						Set<String> clustreNames = ManagedServerManager.aliveServerNamesInCluster(eachCluster);
						for (String eachServer : clustreNames) {
							if(ManagedServerManager.isServiceUp(eachServer)) {
								runningServers.add(eachServer);
							}
						}
					}
				}
			}

			// Undeploy is refused with _40 in two cases: a running server reports more than one
			// deployed information for the request, or any entry still lists other application
			// informations.
			for (String server : runningServers) {
				// When a server's deployment service fails with JeusManagementException, that
				// server is skipped and does not block the undeploy.
				try {
					// find remained applications
					ServerDeploymentServiceMBean deploymentServiceMBean = getServerDeploymentService(server);
					Collection<DeployedApplicationInformation> deployedInformations = deploymentServiceMBean
							.getApplicationInformations(description);
					if (deployedInformations.size() > 1) {
						return JeusMessageBundles.getMessage(JeusMessage_Deploy._40, deployedInformation.getApplicationID());
					}
					for (DeployedApplicationInformation eachInformation : deployedInformations) {
						if (!eachInformation.getOtherApplicationInformations().isEmpty()) {
							return JeusMessageBundles.getMessage(JeusMessage_Deploy._40, deployedInformation.getApplicationID());
						}
					}
				} catch (JeusManagementException e) {
					// ignore
				}
			}
		}
		return null;
	}

	private String validateApplication(ApplicationDeploymentDescription description,
			DeploymentInformation deployedInformation) {
		// The web profile accepts only WAR applications. Every other type returns its own message
		// before the archive is opened.
		if (JeusEnvironment.currentDomain().isWebProfile()) {
			switch (description.getApplicationType()) {
				case EAR:
					return JeusMessageBundles.getMessage(JeusMessage_Deploy._601, description.getApplicationId());
				case EJB:
					return JeusMessageBundles.getMessage(JeusMessage_Deploy._602, description.getApplicationId());
				case RAR:
					return JeusMessageBundles.getMessage(JeusMessage_Deploy._603, description.getApplicationId());
				case CAR:
					return JeusMessageBundles.getMessage(JeusMessage_Deploy._604, description.getApplicationId());
			}
		}
		String applicationPathOnDAS = deployedInformation.getApplicationPath();
		File applicationFile = new File(applicationPathOnDAS);
		// listFiles returns null when the directory cannot be read. That is reported as _374
		// instead of failing later in openArchive.
		if (applicationFile.isDirectory()) {
			File[] files = applicationFile.listFiles();
			if (files == null) {
				// directory cannot be listed
				if (logger.isLoggable(JeusMessage_Deploy._374_LEVEL)) {
					logger.log(JeusMessage_Deploy._374_LEVEL, JeusMessage_Deploy._374, applicationFile);
				}
				return JeusMessageBundles.getMessage(JeusMessage_Deploy._374, applicationFile);
			}
		}
		assert applicationFile.exists();
		AbstractArchive archive = null;
		// The outer try makes sure the archive is closed on every return path below, including
		// early error returns.
		try {
			try {
				archive = ArchiveHelper.openArchive(applicationPathOnDAS);
			} catch (IOException e) {
				if (logger.isLoggable(JeusMessage_Deploy._370_LEVEL)) {
					logger.log(JeusMessage_Deploy._370_LEVEL, JeusMessage_Deploy._370, description.getApplicationId(), e);
				}
				return JeusMessageBundles.getMessage(JeusMessage_Deploy._370, description.getApplicationId());
			}
			JeusModuleType applicationType = description.getApplicationType();
			assert applicationType != null;
			// parse application deployment descriptors
			if (applicationType == JeusModuleType.EAR) {
				// A missing top-level descriptor is tolerated for an EAR. Any other failure,
				// including an Error, is reported as _370.
				try {
					// if descriptor type-based validation, EAR application doesn't have any ddfiles.
					// just ignore FNFException and continue to validation.
					validateDDOfApplication(archive, JeusModuleType.getModuleType(applicationType));
				} catch (FileNotFoundException e) {
					// ignore
				} catch (Throwable e) {
					if (logger.isLoggable(JeusMessage_Deploy._370_LEVEL)) {
						logger.log(JeusMessage_Deploy._370_LEVEL, JeusMessage_Deploy._370, description.getApplicationId(), e);
					}
					return JeusMessageBundles.getMessage(JeusMessage_Deploy._370, description.getApplicationId());
				}
				// application.xml is parsed only as a best effort. It stays null when the entry is
				// absent or fails to parse, and module validation receives it as it is.
				ApplicationType applicationTypeJAXB = null;
				InputStream inputStream = null;
				try {
					inputStream = archive.getEntry("META-INF/application.xml");
					if (inputStream != null) {
						applicationTypeJAXB = (ApplicationType) BindingHelper.getDescriptor(inputStream,
								new ApplicationDeploymentDescriptorFile(), null);
					}
				} catch (Exception e) {
					// ignore
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException ioe) {
							// ignore
						}
					}
				}
				// Every archive entry is offered to module validation. A missing descriptor for
				// one entry is skipped, and the first other failure aborts with _371.
				for (Enumeration<String> entries = archive.entries(); entries.hasMoreElements();) {
					String entry = entries.nextElement();
					try {
						validateDDOfModuleInEAR(archive, entry, applicationTypeJAXB);
					} catch (FileNotFoundException e) {
						// every module in the ear file will not have dd files.
						// ignore
					} catch (Throwable e) {
						if (logger.isLoggable(JeusMessage_Deploy._371_LEVEL)) {
							logger.log(JeusMessage_Deploy._371_LEVEL, JeusMessage_Deploy._371, description.getApplicationId(), e);
						}
						return JeusMessageBundles.getMessage(JeusMessage_Deploy._371, description.getApplicationId());
					}
				}
			} else {
				// Non-EAR modules have a single set of descriptors. As with an EAR, a missing
				// descriptor is accepted, and any other Throwable becomes _370.
				try {
					validateDDOfApplication(archive, JeusModuleType.getModuleType(applicationType));
				} catch (FileNotFoundException fnf) {
					// a missing descriptor is not an error here
				} catch (Throwable t) {
					if (logger.isLoggable(JeusMessage_Deploy._370_LEVEL)) {
						logger.log(JeusMessage_Deploy._370_LEVEL, JeusMessage_Deploy._370, description.getApplicationId(), t);
					}
					return JeusMessageBundles.getMessage(JeusMessage_Deploy._370, description.getApplicationId());
				}
			}
		} finally {
			if(archive!=null) {
				try {
					archive.close();					
				} catch (IOException e) {
				}
			}
		}
        return null;
	}

	/**
	 * This method parses deployment descriptors against application to be deployed. Because invalid dds must be alerted
	 * in deployment phase.
	 * 
	 * @param archive application archive
	 * @param moduleType module type, or null to resolve it from the archive
	 * @throws IOException
	 * @throws JAXBException
	 */
	private void validateDDOfApplication(AbstractArchive archive, ModuleType moduleType)
			throws IOException, JAXBException {
		// A null module type is resolved from the archive. If that also gives null, nothing is
		// parsed and the method returns normally.
		if (moduleType == null) {
			// cannot find applicable dd file. so find module type from archive.
			moduleType = ModuleTypeResolver.getModuleType(archive);
		}
		if (moduleType != null) {
			if (moduleType == ModuleType.EAR) {
				// check application.xml,
				// jeus-application.xml if exist
				ApplicationDeploymentDescriptorFile ddfile = new ApplicationDeploymentDescriptorFile();
				// For each type, the standard descriptor is parsed first and then the runtime
				// descriptor. An IOException or JAXBException from either propagates to the
				// caller, which maps it to a message.
				ddfile.getDeploymentDescriptor(archive);
				ApplicationRuntimeDDFile runtimeDDFile = new ApplicationRuntimeDDFile();
				// Modules inside an EAR are not parsed here. validateApplication handles them
				// entry by entry.
				runtimeDDFile.getDeploymentDescriptor(archive);
				// do not check dd's of modules within EAR file here
			} else if (moduleType == ModuleType.EJB) {
				// check ejb-jar.xml, jeus-ejb-jar.xml if exist
				EjbDeploymentDescriptorFile ddfile = new EjbDeploymentDescriptorFile();
				ddfile.getDeploymentDescriptor(archive);
				EjbRuntimeDDFile runtimeDDFile = new EjbRuntimeDDFile();
				runtimeDDFile.getDeploymentDescriptor(archive);
			} else if (moduleType == ModuleType.CAR) {
				// check application-client.xml, jeus-application-client.xml if
				// exist
				AppClientDeploymentDescriptorFile ddfile = new AppClientDeploymentDescriptorFile();
				ddfile.getDeploymentDescriptor(archive);
				AppClientRuntimeDDFile runtimeDDFile = new AppClientRuntimeDDFile();
				runtimeDDFile.getDeploymentDescriptor(archive);
            } else if (moduleType == ModuleType.RAR) {
                // check ra.xml, jeus-ra.xml if exist
                ConnectorDeploymentDescriptorFile ddfile = new ConnectorDeploymentDescriptorFile();
                ddfile.getDeploymentDescriptor(archive);
				ConnectorRuntimeDDFile runtimeDDFile = new ConnectorRuntimeDDFile();
				runtimeDDFile.getDeploymentDescriptor(archive);
			} else if (moduleType == ModuleType.WAR) {
				// check web.xml, jeus-web-dd.xml if exist
				WebDeploymentDescriptorFile ddfile = new WebDeploymentDescriptorFile();
				ddfile.getDeploymentDescriptor(archive);
				WebRuntimeDDFile runtimeDDFile = new WebRuntimeDDFile(null);
				runtimeDDFile.getDeploymentDescriptor(archive);
			}
		}
	}
}
