package jeus.deploy;

import java.io.Serializable;

import javax.enterprise.deploy.spi.TargetModuleID;

import jeus.deploy.deployer.description.type.JeusModuleType;

/**
 * The outcome of one deployment operation on one server, returned to the domain admin server:
 * whether it succeeded, what was deployed and, on failure, the exception.
 */
public class ServerDeploymentResult implements Serializable {
    /**
     * Results pass between servers. Keep this value unless the serialized form changes
     * incompatibly.
     */
    private static final long serialVersionUID = 2718023310432764958L;

    /**
     * Defaults to false, so a result counts as failed until it is set.
     */
    private boolean successful;
    private String applicationId;
    private String applicationName;
    private JeusModuleType applicationType;
    /**
     * Serialized with the rest of the result, so the TargetModuleID implementation must itself be
     * serializable, or writing fails.
     */
    private TargetModuleID targetModuleID;
    private String securityDomainName;
    /**
     * Throwable is serializable, but the exception's class must also be loadable where the result
     * is read.
     */
    private Exception exception;

    public boolean isSuccessful() {
        return successful;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public JeusModuleType getApplicationType() {
        return applicationType;
    }

    public void setApplicationType(JeusModuleType applicationType) {
        this.applicationType = applicationType;
    }

    public TargetModuleID getTargetModuleID() {
        return targetModuleID;
    }

    public void setTargetModuleID(TargetModuleID targetModuleID) {
        this.targetModuleID = targetModuleID;
    }

    public String getSecurityDomainName() {
        return securityDomainName;
    }

    public void setSecurityDomainName(String securityDomainName) {
        this.securityDomainName = securityDomainName;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    @Override
    public String toString() {
        // Shows only the id and the outcome; a successful result omits the exception even if one
        // is set.
        return "ServerDeploymentResult(" + applicationId + ", " + (successful ? "successful" : "failed: " + exception) + ")";
    }
}
