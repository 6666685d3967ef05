/*
 * A scheduled task that watches one deployed application's file and redeploys the application when
 * that file's modification time changes. The constructor resolves a relative path against the
 * domain's application directory and chooses the file to watch. For a directory, that is the
 * standard descriptor for the module type, which must exist; for an archive file, it is the file
 * itself. run compares the current timestamp with the stored one and, on a change, redeploys under
 * the code subject. run never updates the stored timestamp, so setModifiedTime must record the new
 * value, or every later run sees the same change again.
 */
package jeus.deploy.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Level;

import jeus.deploy.DeploymentResult;
import jeus.deploy.archivist.FileArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.description.type.JeusModuleType;
import jeus.deploy.io.AppClientDeploymentDescriptorFile;
import jeus.deploy.io.ApplicationDeploymentDescriptorFile;
import jeus.deploy.io.ConnectorDeploymentDescriptorFile;
import jeus.deploy.io.DeploymentDescriptorFile;
import jeus.deploy.io.EjbDeploymentDescriptorFile;
import jeus.deploy.io.WebDeploymentDescriptorFile;
import jeus.security.base.SecurityCommonService;
import jeus.server.service.internal.DomainApplicationManagementService;
import jeus.service.descriptor.DescriptorFile;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusRuntimeException;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Deploy;
import jeus.util.pool.ScheduleTask;
import jeus.util.server.JeusEnvironment;

public class AutoRedeployTask extends ScheduleTask {
    private static final JeusLogger logger = JeusLogger.getLogger("jeus.deploy.autoredeploy");
    private String applicationId;
    private File standardDDFile;
    /**
     * The last timestamp recorded by the constructor or setModifiedTime; this is the baseline that
     * run compares against.
     */
    private long lastModifiedTime;

    /**
     * Example: the path "myapp" with a directory type becomes the domain app directory plus the
     * separator plus "myapp", and that type's standard descriptor is watched. If the descriptor is
     * missing, an IOException is logged with the application id and rethrown.
     */
    public AutoRedeployTask(String applicationId,String applicationPath, JeusModuleType applicationType) throws IOException {
        this.applicationId = applicationId;

        File appFile = new File(applicationPath);
        if (!appFile.isAbsolute()) {
            applicationPath = JeusEnvironment.currentDomain().getAppDirPath() + File.separator + applicationPath;
            appFile = new File(applicationPath);
        }
        
        if (appFile.isDirectory()) {
            try {
                setJ2EEDescriptorFile(applicationType, applicationPath);
            } catch (IOException iOException) {
                logger.log(JeusMessage_Deploy._225_LEVEL, JeusMessage_Deploy._225, applicationId, iOException);
                throw iOException;
            }
        } else {
            standardDDFile = appFile;
        }
        // The baseline is taken at construction, so the first run redeploys only if the file has
        // changed since then.
        lastModifiedTime = standardDDFile.lastModified();
    }

    /**
     * Opens the application directory as an archive and asks the type's descriptor file for the
     * physical descriptor location. A null or nonexistent location becomes a FileNotFoundException
     * naming the expected descriptor path.
     */
    private void setJ2EEDescriptorFile(JeusModuleType appType, String absolutePath) throws IOException {
        FileArchive appHomeArchive = FileArchiveFactory.openArchiveStatic(absolutePath);
        DescriptorFile desc = getComponentDescriptorFile(appType);
        
        File file = desc.getDeploymentDescriptorFile(appHomeArchive);
        if (file == null || !file.exists()) {
            throw new FileNotFoundException(
                JeusMessageBundles.getMessage(JeusMessage_Deploy._1002, desc.getDeploymentDescriptorPath()));
        }
        
        standardDDFile = file;
    }

    /**
     * Maps each of the five module types EJB, WAR, CAR, RAR and EAR to its standard descriptor
     * reader; any other type throws JeusRuntimeException.
     */
    public static DeploymentDescriptorFile getComponentDescriptorFile(JeusModuleType moduleType) {
        if (moduleType.equals(JeusModuleType.EJB))
            return new EjbDeploymentDescriptorFile();
        else if (moduleType.equals(JeusModuleType.WAR))
            return new WebDeploymentDescriptorFile();
        else if (moduleType.equals(JeusModuleType.CAR))
            return new AppClientDeploymentDescriptorFile();
        else if (moduleType.equals(JeusModuleType.RAR))
            return new ConnectorDeploymentDescriptorFile();
        else if (moduleType.equals(JeusModuleType.EAR))
            return new ApplicationDeploymentDescriptorFile();
        else
            throw new JeusRuntimeException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._160));
    }

    /**
     * Re-reads the watched file's timestamp so that its current state counts as already deployed.
     */
    public void setModifiedTime() {
        lastModifiedTime = standardDDFile.lastModified();
    }

    public void run() {
        if (logger.isLoggable(JeusMessage_Deploy._228_LEVEL)) {
            logger.log(JeusMessage_Deploy._228_LEVEL, JeusMessage_Deploy._228, applicationId);
        }
        try {
            long newModified = standardDDFile.lastModified();
            // The positive check ignores a missing or unreadable file, for which File.lastModified
            // returns 0.
            if (newModified != lastModifiedTime && newModified > 0) {
                // The redeploy runs under the code subject; the finally block below logs out even
                // if the redeploy throws.
                SecurityCommonService.loginCodeSubjectWithRuntimeException();

                try {
                    // Only the application id is set on the description handed to redeploy.
                    ApplicationDeploymentDescription deploymentDescription = new ApplicationDeploymentDescription();
                    deploymentDescription.setApplicationId(applicationId);
                    try {
                        DeploymentResult deploymentResult = DomainApplicationManagementService.getInstance().redeploy(applicationId, deploymentDescription);
                        if (deploymentResult.isSuccessful()) {
                            if (logger.isLoggable(JeusMessage_Deploy._136_LEVEL)) {
                                logger.log(JeusMessage_Deploy._136_LEVEL, JeusMessage_Deploy._136);
                            }
                        } else {
                            // An unsuccessful result is not an exception; its message is logged
                            // only at FINE.
                            if (logger.isLoggable(Level.FINE)) {
                                logger.log(deploymentResult.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        // Exceptions from the redeploy are logged and swallowed, so the scheduled
                        // task keeps running.
                        if (logger.isLoggable(JeusMessage_Deploy._137_LEVEL)) {
                            logger.log(JeusMessage_Deploy._137_LEVEL, JeusMessage_Deploy._137, e);
                        }
                    }
                } finally {
                    SecurityCommonService.logoutWithRuntimeException();
                }
                
            }

        } catch (Throwable t) {
            // Any other failure, including a failed login, is logged with the application id
            // instead of escaping run.
            if (logger.isLoggable(JeusMessage_Deploy._53_LEVEL)) {
                logger.log(JeusMessage_Deploy._53_LEVEL, JeusMessage_Deploy._53, applicationId, t);
            }
        }
    }
}
