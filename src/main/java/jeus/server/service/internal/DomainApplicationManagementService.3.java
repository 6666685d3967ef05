package jeus.server.service.internal;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Level;

import javax.enterprise.deploy.shared.ModuleType;
import jeus.application.das.status.DASApplicationStatus;
import jeus.deploy.DeploymentInformation;
import jeus.deploy.DeploymentResult;
import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.ArchiveHelper;
import jeus.deploy.archivist.FileArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.deploy.archivist.InputJarArchive;
import jeus.deploy.util.ModuleTypeResolver;
import jeus.security.base.SecurityCommonService;
import jeus.security.resource.ResourcePermission;
import jeus.server.service.JEUSService;
import jeus.server.service.JeusLifeCycleService;
import jeus.server.util.ServerUtil;
import jeus.util.file.FileUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Deploy;
import jeus.util.server.JeusEnvironment;
import jeus.util.xmlrule.InvalidRuleException;
import jeus.xml.util.JeusDDVersionEndurer;

/**
 * This class also serves as the filename filter for listing EAR contents in upgradeApplicationDD.
 */
public class DomainApplicationManagementService extends JEUSService implements DomainApplicationManagementServiceMBean, JeusLifeCycleService, FilenameFilter
{
	private ResourcePermission installPermission;

	private final ConcurrentMap<String, DeploymentInformation> applications = new ConcurrentHashMap<String, DeploymentInformation>();
	
	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.deploy");

	/**
	 * Rewrites the JEUS deployment descriptors of the uploaded application at applicationPath.
	 * Returns null on success and a localized message on a handled failure. Other I/O errors
	 * propagate.
	 */
	private String upgradeApplicationDD(String applicationId, String applicationPath) throws IOException
	{
		AbstractArchive abstractArchive = null;

		try
		{
			abstractArchive = ArchiveHelper.openArchive(applicationPath);
			File applicationFile = new File(applicationPath);
			String applicationDir = applicationFile.getParent();
			FileArchive parentDirectoryArchive = FileArchiveFactory.createArchiveStatic(applicationDir);

			if (abstractArchive instanceof InputJarArchive)
			{
				InputJarArchive applicationArchive = (InputJarArchive) abstractArchive;
				// For a packed archive the rest of this method works on an extracted copy:
				// applicationPath now names a "src" directory beside the upload, so
				// "/tmp/up/app.ear" is edited in "/tmp/up/src".
				applicationPath = applicationDir + File.separator + "src";

				// Any "src" directory left from an earlier run is deleted so that its files do not
				// mix with the fresh extraction.
				if (parentDirectoryArchive.contains("src"))
					parentDirectoryArchive.deleteEntry("src");

				applicationArchive.extractArchive(parentDirectoryArchive, applicationPath);
			}
			else
			{
				// A directory application is not extracted. A copy named "<name>.original" is kept
				// beside it.
				FileUtils.copy(applicationPath, applicationDir + File.separator + applicationFile.getName() + ".original");
			}

			ModuleType moduleType = null;

			try
			{
				moduleType = ModuleTypeResolver.getModuleType(abstractArchive);
			}
			catch (IOException e)
			{
				return JeusMessageBundles.getMessage(JeusMessage_Deploy._178);
			}

			if (moduleType == null)
				return JeusMessageBundles.getMessage(JeusMessage_Deploy._179);

			if (moduleType == ModuleType.EAR)
			{
				if (abstractArchive.contains("META-INF/jeus-application-dd.xml"))
				{
					try
					{
						// The descriptor is rewritten in place, since the input and output paths
						// are the same. Only top-level descriptors get a deploy.properties path.
						// Module descriptors pass "".
						JeusDDVersionEndurer.updateJeusDD(applicationPath + File.separator + "META-INF/jeus-application-dd.xml", applicationPath + File.separator
								+ "META-INF/jeus-application-dd.xml", applicationPath + File.separator + "deploy.properties");
					}
					catch (InvalidRuleException e)
					{
						logger.log(Level.FINE, "exception occurred during upgrade application deployment description", e);
						
						return JeusMessageBundles.getMessage(JeusMessage_Deploy._342, "jeus-application-dd.xml", applicationId);
					}
				}

				File rootFile = new File(applicationPath);
				// This object is its own filename filter for the listing.
				File[] files = rootFile.listFiles(this);

				for (File file : files)
				{
					String fileName = file.getName();

					// META-INF and lib are never treated as modules.
					if (!fileName.equals("META-INF") && !fileName.equals("lib"))
					{
						AbstractArchive moduleArchive = ArchiveHelper.openArchive(file.getAbsolutePath());
						ModuleType moduleTypeInEar = ModuleTypeResolver.getModuleType(moduleArchive);

						if (moduleTypeInEar != null)
						{
							String modulePath = applicationPath + File.separator + fileName;
							if (moduleArchive instanceof InputJarArchive)
							{
								FileArchive appRootArchive = (FileArchive) ArchiveHelper.openArchive(applicationPath);
								// A packed module is extracted into a directory named by its file
								// name up to the first dot, so "web.war" becomes "web" inside the
								// application root.
								modulePath = applicationPath + File.separator + fileName.substring(0, fileName.indexOf("."));
								((InputJarArchive) moduleArchive).extractArchive(appRootArchive, fileName.substring(0, fileName.indexOf(".")));
								moduleArchive.close();
								// The module is reopened on the extracted directory so that the
								// contains() checks and descriptor rewrites below act on real
								// files.
								moduleArchive = ArchiveHelper.openArchive(modulePath);
							}

							if (moduleTypeInEar == ModuleType.WAR)
							{
								if (moduleArchive.contains("WEB-INF/jeus-web-dd.xml"))
								{
									try
									{
										JeusDDVersionEndurer.updateJeusDD(modulePath + File.separator + "WEB-INF/jeus-web-dd.xml", modulePath + File.separator
												+ "WEB-INF/jeus-web-dd.xml", "");
									}
									catch (InvalidRuleException e)
									{
										logger.log(Level.FINE, "exception occurred during upgrade application deployment descriptor", e);
										
										return JeusMessageBundles.getMessage(JeusMessage_Deploy._342, "jeus-web-dd.xml", applicationId);
									}
								}
							}
							else if (moduleTypeInEar == ModuleType.EJB)
							{
								if (moduleArchive.contains("META-INF/jeus-ejb-dd.xml"))
								{
									try
									{
										JeusDDVersionEndurer.updateJeusDD(modulePath + File.separator + "META-INF/jeus-ejb-dd.xml", modulePath + File.separator
												+ "META-INF/jeus-ejb-dd.xml", "");
									}
									catch (InvalidRuleException e)
									{
										logger.log(Level.FINE, "exception occurred during upgrade application deployment descriptor", e);
										
										return JeusMessageBundles.getMessage(JeusMessage_Deploy._342, "jeus-ejb-dd.xml", applicationId);
									}
								}
							}

							moduleArchive.close();
							// A module that was a packed file is jarred back under its old name in
							// the application root, and its extracted directory is deleted, so the
							// root again holds only the packed module.
							if (!file.isDirectory())
							{
								FileArchive fileArchive = (FileArchive) ArchiveHelper.openArchive(modulePath);
								fileArchive.jarArchive(ArchiveHelper.openArchive(file.getParent()), file.getName());
								moduleArchive.delete();
								fileArchive.close();
							}
						}
						else
						{
							moduleArchive.close();
						}
					}
				}
			}
			else if (moduleType == ModuleType.WAR)
			{
				if (abstractArchive.contains("WEB-INF/jeus-web-dd.xml"))
				{
					try
					{
						JeusDDVersionEndurer.updateJeusDD(applicationPath + File.separator + "WEB-INF/jeus-web-dd.xml", applicationPath + File.separator
								+ "WEB-INF/jeus-web-dd.xml", applicationPath + File.separator + "deploy.properties");
					}
					catch (InvalidRuleException e)
					{
						logger.log(Level.FINE, "exception occurred during upgrade application deployment descriptor", e);
						
						return JeusMessageBundles.getMessage(JeusMessage_Deploy._342, "jeus-web-dd.xml", applicationId);
					}
				}
			}
			else if (moduleType == ModuleType.EJB)
			{
				if (abstractArchive.contains("META-INF/jeus-ejb-dd.xml"))
				{
					try
					{
						JeusDDVersionEndurer.updateJeusDD(applicationPath + File.separator + "META-INF/jeus-ejb-dd.xml", applicationPath + File.separator
								+ "META-INF/jeus-ejb-dd.xml", applicationPath + File.separator + "deploy.properties");
					}
					catch (InvalidRuleException e)
					{
						logger.log(Level.FINE, "exception occurred during upgrade application deployment descriptor", e);
						
						return JeusMessageBundles.getMessage(JeusMessage_Deploy._342, "jeus-ejb-dd.xml", applicationId);
					}
				}
			}

			abstractArchive.close();

			// A ".bak" left by an earlier run is deleted first so that the rename below does not
			// collide with it.
			File bakFile = new File(applicationFile.getAbsolutePath() + ".bak");
			if (bakFile.exists())
			{
				bakFile.delete();
			}
			try
			{
				// Only a packed application is rebuilt. A directory application was edited in
				// place.
				if (!applicationFile.isDirectory())
				{
					// The original is moved aside to ".bak" before the edited "src" tree is jarred
					// under the original file name in the same directory.
					applicationFile.renameTo(bakFile);

					FileArchive fileArchive = (FileArchive) ArchiveHelper.openArchive(applicationPath);
					fileArchive.jarArchive(ArchiveHelper.openArchive(applicationDir), applicationFile.getName());
					fileArchive.close();
				}
			}
			catch (IOException e)
			{
				// If re-jarring fails, the partly written file is removed and the ".bak" copy is
				// put back by rename or, failing that, by copy.
				logger.log(Level.FINE, "exception occurred", e);
				
				if (applicationFile.exists())
				{
					applicationFile.delete();
				}
				if (! bakFile.renameTo(applicationFile))
				{
					FileUtils.copy(bakFile, applicationFile);
				}
				bakFile.delete();
			}
		}
		finally
		{
			// This covers every early return above. On the normal path the archive was already
			// closed before the re-jar step.
			if (abstractArchive != null)
				abstractArchive.close();
		}

		return null;
	}

	@Override
	public boolean prepareInstall(String applicationId, boolean force)
	{
		SecurityCommonService.checkPermissionWithRuntimeException(installPermission);

		DeploymentInformation deploymentInformation = applications.get(applicationId);

		if (deploymentInformation == null)
			return true;

		if (deploymentInformation.getDeploymentDescription() != null && deploymentInformation.getDeploymentDescription().isStagingMode())
		{
			if (logger.isLoggable(JeusMessage_Deploy._428_LEVEL))
				logger.log(JeusMessage_Deploy._428_LEVEL, JeusMessage_Deploy._428, applicationId);

			return false;
		}

		if (force)
		{
			deploymentInformation.setInstallingForcibly(true);

			if (logger.isLoggable(JeusMessage_Deploy._12_LEVEL))
				logger.log(JeusMessage_Deploy._12_LEVEL, JeusMessage_Deploy._12, applicationId, deploymentInformation.getStatus().get());

			return true;
		}

		if (logger.isLoggable(JeusMessage_Deploy._13_LEVEL))
			logger.log(JeusMessage_Deploy._13_LEVEL, JeusMessage_Deploy._13, applicationId, deploymentInformation.getStatus().get());

		return false;
	}

	@Override
	public DeploymentResult install(String applicationId, String uploadedApplicationPath, boolean upgrade, boolean installOnly)
	{
		SecurityCommonService.checkPermissionWithRuntimeException(installPermission);

		DeploymentResult deploymentResult = new DeploymentResult();
		DeploymentInformation deploymentInformation = applications.get(applicationId);

		if (deploymentInformation == null)
		{
			DeploymentInformation value = new DeploymentInformation();
			value.setApplicationID(applicationId);
			// Another thread may have registered the same id in the meantime. In that case its
			// entry wins and is used.
			deploymentInformation = applications.putIfAbsent(applicationId, value);
			if (deploymentInformation == null)
				deploymentInformation = value;
		}

		DASApplicationStatus previousState = (DASApplicationStatus) deploymentInformation.getStatus().get();

		// The compare-and-set fails if the status changed since it was read, so two operations on
		// one application cannot both enter INSTALLING. Later failures set the status back to
		// previousState.
		if (!deploymentInformation.checkAndSetDASApplicationStatus(previousState, DASApplicationStatus.INSTALLING))
		{
			return installFailed(applicationId, deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._363, applicationId, previousState,
					DASApplicationStatus.INSTALLING, "install"), deploymentInformation, 0);
		}

		if (!installOnly)
		{
			String errorMessage = checkRedeployPossible(deploymentInformation);

			if (errorMessage != null)
			{
				deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, previousState);

				return installFailed(applicationId, deploymentResult, errorMessage, deploymentInformation, 0);
			}
		}

		// 1: plain install only, 2: forcible install only of an installed application,
		// 3-5: forcible install with redeploy (installed, not installed archive, not installed directory)
		int installCase = 0;

		if (installOnly)
		{	
			if (!deploymentInformation.isInstallingForcibly())
			{	
				installCase = 1;
			}
			else
			{	
				// An application found in an application repository is refused for forcible
				// install.
				if (getApplicationsInAppRepositories().containsKey(applicationId))
				{
					deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, previousState);

					return installFailed(applicationId, deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._432, applicationId), deploymentInformation,
							installCase);
				}

				// A forcible install-only of an application not yet installed fails with the same
				// message whether or not its path is a directory.
				if (!deploymentInformation.isInstalled())
				{
					if (!(new File(deploymentInformation.getApplicationPath()).isDirectory()))
					{	
						deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, previousState);

						return installFailed(applicationId, deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._433, applicationId), deploymentInformation,
								installCase);
					}

					deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, previousState);

					return installFailed(applicationId, deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._433, applicationId), deploymentInformation,
							installCase);
				}
				else
					installCase = 2;
			}
		}
		else
		{
			if (deploymentInformation.isInstallingForcibly())
			{
				if (getApplicationsInAppRepositories().containsKey(applicationId))
				{
					deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, previousState);

					return installFailed(applicationId, deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._432, applicationId), deploymentInformation,
							installCase);
				}
				else
				{
					if (deploymentInformation.isInstalled())
						installCase = 3;
					else
					{
						if (!(new File(deploymentInformation.getApplicationPath()).isDirectory()))
							installCase = 4;	
						else
							installCase = 5;
					}
					
				}
			}
		}

		assert installCase >= 1 && installCase <= 5;

		// Cases 3 to 5 snapshot rollback information before any file is touched, and installFailed
		// depends on that snapshot to undo the redeploy.
		if (installCase != 1 && installCase != 2)
		{
			if (installCase == 3 || installCase == 4 || installCase == 5)
			{
				deploymentInformation.prepareRollbackInformation();
			}
		}

		// The upload path is resolved relative to the domain administration server before any file
		// access.
		uploadedApplicationPath = ServerUtil.getDasDependentPath(uploadedApplicationPath);

		File uploadedApplicationFile = new File(uploadedApplicationPath);

		// A web-profile domain accepts only WAR modules.
		if (JeusEnvironment.currentDomain().isWebProfile()) 
		{
			try 
			{
				AbstractArchive archive = ArchiveHelper.openArchive(uploadedApplicationPath);
				ModuleType moduleType = ModuleTypeResolver.getModuleType(archive);
		
				if (moduleType != ModuleType.WAR) 
				{
					return installFailed(applicationId, deploymentResult,
							JeusMessageBundles.getMessage(JeusMessage_Deploy._802, moduleType.toString()),
							deploymentInformation, installCase);
				}
			}
			catch(IOException e)
			{
				return installFailed(applicationId, deploymentResult, 
						JeusMessageBundles.getMessage(JeusMessage_Deploy._801, e), deploymentInformation, installCase);
			}
		}

		if (installCase != 1)
		{
			// Only cases 2 and 3 have an installed file to compare with. An upload identical to it
			// is rejected.
			if (installCase == 2 || installCase == 3)
			{	
				String existingApplicationPath = deploymentInformation.getApplicationPath();
				assert existingApplicationPath != null;

				try
				{					
					String errorMessage = checkApplicationModification(applicationId, existingApplicationPath, uploadedApplicationPath);

					if (errorMessage != null)
					{
						deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, previousState);
						
						return installFailed(applicationId, deploymentResult, errorMessage, deploymentInformation, installCase);
					}
				}
				catch (Throwable t)
				{
					deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, previousState);

					return installFailed(applicationId, deploymentResult, t.getMessage(), deploymentInformation, installCase);
				}
			}
		}

		// The descriptors are upgraded inside the uploaded file before it is moved into the
		// application directory.
		if (upgrade)
		{
			try
			{
				String errorMessage = upgradeApplicationDD(applicationId, uploadedApplicationPath);

				if (errorMessage != null)
				{
					deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, previousState);
					return installFailed(applicationId, deploymentResult, errorMessage, deploymentInformation, installCase);
				}
			}
			catch (Throwable e)
			{
				logger.log(Level.FINE, "exception occurred during upgrade applicaton deployment descriptor", e);
				deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, previousState);
				return installFailed(applicationId, deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._418, applicationId), deploymentInformation,
						installCase);
			}
		}

		String applicationFileName = null;
		if (installCase == 1)
			applicationFileName = uploadedApplicationFile.getName();
		else if (installCase == 2 || installCase == 3 || installCase == 4 || installCase == 5)
			applicationFileName = new File(deploymentInformation.getApplicationPath()).getName();

		boolean isGracefulRedeployUsed = checkGracefulRedeploymentSupport(uploadedApplicationPath);

		String applicationPath = JeusEnvironment.currentDomain().getAppDirPath() + File.separator + applicationId;

		if (!isGracefulRedeployUsed)
		{
			applicationPath = applicationPath + File.separator + applicationFileName;
		}
		else
		{
			// With graceful redeploy each version gets its own directory keyed by the upload's
			// last-modified time, for example "<appDir>/app1/12345/app1.war", so the old version's
			// files stay in place.
			applicationPath = applicationPath + File.separator + uploadedApplicationFile.lastModified() + File.separator + applicationFileName;
		}

		// A backup is needed only when neither the old nor the new install uses graceful redeploy,
		// because only then does the new file replace the old one at the same path.
		if (installCase == 3 && !deploymentInformation.isSupportGracefulRedeploy() && !isGracefulRedeployUsed)
		{
			String existingApplicationPath = deploymentInformation.getApplicationPath();
			String backupApplicationPath = JeusEnvironment.currentDomain().getBackupDirPath() + File.separator + applicationId + File.separator + applicationFileName;

			try
			{	
				backupExistingApplication(existingApplicationPath, backupApplicationPath, deploymentInformation);
			}
			catch (IOException iOException)
			{	
				deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, previousState);

				return installFailed(applicationId, deploymentResult, JeusMessageBundles.getMessage(JeusMessage_Deploy._416, applicationId, existingApplicationPath,
						backupApplicationPath), deploymentInformation, installCase);
			}
		}

		File applicationFile = new File(applicationPath);

		// If the rename fails, the file is copied with its timestamp kept, since that timestamp
		// later drives the unchanged-file check and graceful redeploy paths.
		if (!uploadedApplicationFile.renameTo(applicationFile))
		{
			try
			{
				FileUtils.copyWithLastModified(uploadedApplicationFile, applicationFile);
			}
			catch (IOException e)
			{	
				deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, previousState);

				return installFailed(applicationId, deploymentResult, "Copying the application file from the temp directory failed.", deploymentInformation, installCase);
			}
		}

		deploymentInformation.setApplicationPath(applicationPath);
		deploymentInformation.setSupportGracefulRedeploy(isGracefulRedeployUsed);
		deploymentInformation.setInstalled(true);
		deploymentInformation.setAbsolutePath(false);

		// A plain install ends in INSTALLED. Forcible installs clear the flag and return to the
		// status held before.
		if (installCase == 1)
			deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, DASApplicationStatus.INSTALLED);
		else
		{
			deploymentInformation.setInstallingForcibly(false);
			deploymentInformation.checkAndSetDASApplicationStatus(DASApplicationStatus.INSTALLING, previousState);
		}

		return installSucceeded(deploymentResult, deploymentInformation, installOnly);
	}

	/**
	 * Moves the installed file to the backup path, copying when rename fails, and records that
	 * path for rollback. prepareRollbackInformation must have been called first.
	 */
	private void backupExistingApplication(String existingApplicationPath, String backUpApplicationPath, DeploymentInformation deploymentInformation) throws IOException
	{
		File existingApplicationFile = new File(existingApplicationPath);
		File backupApplicationFile = new File(backUpApplicationPath);

		if (!existingApplicationFile.renameTo(backupApplicationFile))
		{	
			FileUtils.copyWithLastModified(existingApplicationFile, backupApplicationFile);
		}

		assert deploymentInformation != null;
		assert deploymentInformation.getRollbackInformation() != null;
		deploymentInformation.getRollbackInformation().setBackupApplicationPath(backUpApplicationPath);
	}

	/**
	 * Cases 3 to 5 restore the backed-up file before rolling back the snapshot. A failed plain
	 * install removes the entry so that no trace of it stays registered.
	 */
	private DeploymentResult installFailed(String applicationID, DeploymentResult deploymentResult, String message, DeploymentInformation deploymentInformation, int installCase)
	{
		assert deploymentResult != null;
		deploymentResult.setSuccessful(false);
		deploymentResult.setMessage(message);

		// it should be called after the "deploymentInformation.prepareRollbackInformation()" has been called in forcible.
		if (installCase == 3 || installCase == 4 || installCase == 5)
		{
			if (deploymentInformation.getRollbackInformation() != null)
			{
				if (deploymentInformation.getRollbackInformation().getBackupApplicationPath() != null)
				{
					restoreBackedUpApplicationFile(deploymentInformation);
				}

				deploymentInformation.rollback();
				deploymentInformation.setRollbackInformation(null);
			}
		}

		if (installCase == 1)
			applications.remove(applicationID);

		return deploymentResult;
	}

	private DeploymentResult installSucceeded(DeploymentResult deploymentResult, DeploymentInformation deploymentInformation, boolean installOnly)
	{
		assert deploymentResult != null;
		deploymentResult.setSuccessful(true);

		assert deploymentInformation != null;
		// Records whether this install was the first step of a redeploy rather than an install
		// only.
		deploymentInformation.setInstalledBeforeRedeploying(!installOnly);

		return deploymentResult;
	}
	
	/**
	 * Returns null when the upload differs from the installed file. An equal last-modified time
	 * counts as unchanged without a checksum. Otherwise checksums decide. A read error yields a
	 * message rather than an exception.
	 */
	private String checkApplicationModification(String applicationId, String existingApplicationPath, String uploadedApplicationPath)
	{
		File existingApplicationFile = new File(existingApplicationPath);
		File uploadedApplicationFile = new File(uploadedApplicationPath);

		assert existingApplicationFile.exists();
		assert uploadedApplicationFile.exists();

		assert !existingApplicationFile.isDirectory();
		assert !uploadedApplicationFile.isDirectory();
					
		try
		{
			if (isLMTSame(existingApplicationFile, uploadedApplicationFile))
			{
				if (logger.isLoggable(JeusMessage_Deploy._365_LEVEL))
					logger.log(JeusMessage_Deploy._365_LEVEL, JeusMessage_Deploy._365, applicationId);

				return JeusMessageBundles.getMessage(JeusMessage_Deploy._365, applicationId);
			}
			
			if (!isCheckSumSame(existingApplicationFile, uploadedApplicationFile))
			{
				return null;
			}
			else
			{
				if (logger.isLoggable(JeusMessage_Deploy._365_LEVEL))
					logger.log(JeusMessage_Deploy._365_LEVEL, JeusMessage_Deploy._365, applicationId);

				return JeusMessageBundles.getMessage(JeusMessage_Deploy._365, applicationId);
			}
		}
		catch (IOException iOException)
		{
			if (logger.isLoggable(JeusMessage_Deploy._366_LEVEL))
				logger.log(JeusMessage_Deploy._366_LEVEL, JeusMessage_Deploy._366, applicationId, iOException);

			return JeusMessageBundles.getMessage(JeusMessage_Deploy._366, applicationId);
		}
	}


}
