/*
 * Holds the settings for deploying one application: where its archive lives, which servers and
 * clusters it targets, how its classes load, and many redeployment and undeployment switches.
 * Callers fill it through setters and read it back through getters, and no method here checks or
 * combines the values. Identity rests on applicationId alone, which equals, hashCode and toString
 * all read, so that id should be set before the object is compared, hashed or printed. The fixed
 * serialVersionUID means Java serialization checks that number rather than one computed from the
 * class shape.
 */
package jeus.deploy.deployer.description;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jeus.deploy.deployer.description.type.ClassLoading;
import jeus.deploy.deployer.description.type.JeusModuleType;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.util.properties.JeusAppProperties;

public class ApplicationDeploymentDescription implements Serializable {
    private static final long serialVersionUID = 1966702842058196722L;

    private String applicationId;
    private String dasApplicationPath;
    private String applicationPath;
    private JeusModuleType applicationType;
    private String applicationName;
    /**
     * Starts false and is kept apart from the two target sets below; setting it true neither
     * clears nor consults serverNames or clusterNames.
     */
    private boolean allTarget = false;
    /**
     * Final and created once in the constructor, so it is never null; the setter merges into this
     * set rather than replacing it.
     */
    private final Set<String> serverNames;
    private final Set<String> clusterNames;
    private String virtualHostName;
    /**
     * Defaults to ISOLATED. A default ISOLATED and an explicitly chosen ISOLATED look the same
     * here, so isSetClassLoading records whether setClassLoading was ever called.
     */
    private ClassLoading classLoading = ClassLoading.ISOLATED;
    private boolean isSetClassLoading;
    private boolean fastDeploy = false;
    private boolean keepGenerated = false;
    private boolean shared = false;
    private long autoRedeployInterval;
    private String securityDomainName;
    private boolean isDirectoryMode;
    private boolean forceNormalRedeployment;
    private boolean isFindingOldApplication;
    private boolean isFindingNewApplication;
    private int oldApplicationUndeploymentTimeout;
    private boolean undeployOldAndNewApplication;
    private boolean distributeOnlyOnRedeploy;
    private boolean stagingMode;
    /**
     * Starts from the default in JeusAppProperties instead of 0, so a description that never calls
     * the setter still carries that value.
     */
    private int gracefulUndeploymentTimeoutInSec = JeusAppProperties.DEFAULT_GRACEFUL_UNDEPLOYMENT_TIMEOUT;
    private boolean systemApp = false;
    private boolean onlyDistribute = false;
    private boolean undeployed = false;
    private String deploymentPlanName;
    private ApplicationState applicationState;
    /**
     * Starts as an empty list from the constructor, but setDependentLibraries stores whatever
     * reference it is given, including null.
     */
    private List<LibraryVersionInfo> dependentLibraries;
    private String contextPath;
    /**
     * Left null until set; getRequestInfo hides that from readers by returning an empty list.
     */
    private List<String> requestInfo;
    private boolean isUpgradeDeploymentDescriptorWhileRedeploying = false;
    private boolean isNodeJavaContext;
    private boolean isExcludeDomainAdminServerFromAllTarget = false;

    /**
     * Creates the two target sets and the dependent-library list, so the getters for them return
     * non-null on a fresh object; every other reference field stays null until its setter runs.
     */
    public ApplicationDeploymentDescription() {
        clusterNames = new HashSet<String>();
        serverNames = new HashSet<String>();
        fastDeploy = false;
        dependentLibraries = new ArrayList<LibraryVersionInfo>();
        stagingMode = false;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getDASApplicationPath() {
        return dasApplicationPath;
    }

    public void setDASApplicationPath(String dasAapplicationPath) {
        this.dasApplicationPath = dasAapplicationPath;
    }

    public String getApplicationPath() {
        return applicationPath;
    }

    public void setApplicationPath(String applicationPath) {
        this.applicationPath = applicationPath;
    }

    public JeusModuleType getApplicationType() {
        return applicationType;
    }

    public void setApplicationType(JeusModuleType applicationType) {
        this.applicationType = applicationType;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    /**
     * Returns the live internal set, so a caller who adds to or removes from the result changes
     * this description's server targets.
     */
    public Set<String> getServerNames() {
        return serverNames;
    }

    /**
     * Adds every given name to the existing set instead of replacing it: setServerNames({a})
     * followed by setServerNames({b}) leaves {a, b}. Names can only be removed through the set
     * returned by getServerNames, and a null argument makes addAll throw.
     */
    public void setServerNames(Set<String> serverNames) {
        this.serverNames.addAll(serverNames);
    }

    public Set<String> getClusterNames() {
        return clusterNames;
    }

    /**
     * Merges the same way as setServerNames, so two calls accumulate both sets of cluster names.
     */
    public void setClusterNames(Set<String> clusterNames) {
        this.clusterNames.addAll(clusterNames);
    }

    public boolean isAllTarget() {
        return allTarget;
    }

    public void setAllTarget(boolean allTarget) {
        this.allTarget = allTarget;
    }

    public String getVirtualHostName() {
        return virtualHostName;
    }

    public void setVirtualHostName(String virtualHostName) {
        this.virtualHostName = virtualHostName;
    }

    public ClassLoading getClassLoading() {
        return classLoading;
    }

    /**
     * Sets isSetClassLoading on every call, even when the value passed equals the ISOLATED
     * default, so readers can tell an explicit choice from the default.
     */
    public void setClassLoading(ClassLoading classLoading) {
        this.classLoading = classLoading;
        isSetClassLoading = true;
    }

    /**
     * False until setClassLoading runs, and nothing in this class resets it.
     */
    public boolean isSetClassLoading() {
        return isSetClassLoading;
    }

    public boolean isFastDeploy() {
        return fastDeploy;
    }

    public void setFastDeploy(boolean fastDeploy) {
        this.fastDeploy = fastDeploy;
    }

    public boolean isKeepGenerated() {
        return keepGenerated;
    }

    public void setKeepGenerated(boolean keepGenerated) {
        this.keepGenerated = keepGenerated;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public String getSecurityDomainName() {
        return securityDomainName;
    }

    public void setSecurityDomainName(String securityDomainName) {
        this.securityDomainName = securityDomainName;
    }

    public long getAutoRedeployInterval() {
        return autoRedeployInterval;
    }

    public void setAutoRedeployInterval(long autoRedeployInterval) {
        this.autoRedeployInterval = autoRedeployInterval;
    }

    public boolean isDirectoryMode() {
        return isDirectoryMode;
    }

    public void setDirectoryMode(boolean directoryMode) {
        isDirectoryMode = directoryMode;
    }

    public void setForceNormalRedeployment(boolean forceNormalRedeployment) {
        this.forceNormalRedeployment = forceNormalRedeployment;
    }

    public boolean isForceNormalRedeployment() {
        return forceNormalRedeployment;
    }

    public void setFindingOldApplication(boolean oldApplication) {
        this.isFindingOldApplication = oldApplication;
    }

    public boolean isFindingOldApplication() {
        return isFindingOldApplication;
    }

    public void setFindingNewApplication(boolean newApplication) {
        isFindingNewApplication = newApplication;
    }

    public boolean isFindingNewApplication() {
        return isFindingNewApplication;
    }

    public void setOldApplicationUndeploymentTimeout(int oldApplicationUndeploymentTimeout) {
        this.oldApplicationUndeploymentTimeout = oldApplicationUndeploymentTimeout;
    }

    public void setUndeployOldAndNewApplication(boolean b) {
        this.undeployOldAndNewApplication = b;
    }

    public boolean isUndeployOldAndNewApplication() {
        return undeployOldAndNewApplication;
    }

    public int getOldApplicationUndeploymentTimeout() {
        return oldApplicationUndeploymentTimeout;
    }

    public void setGracefulUndeploymentTimeoutInSec(int gracefulUndeploymentTimeoutInSec) {
        this.gracefulUndeploymentTimeoutInSec = gracefulUndeploymentTimeoutInSec;
    }

    public int getGracefulUndeploymentTimeoutInSec() {
        return gracefulUndeploymentTimeoutInSec;
    }

    public void setDistributeOnlyOnRedeploy(boolean distributeOnlyOnRedeploy) {
        this.distributeOnlyOnRedeploy = distributeOnlyOnRedeploy;
    }

    public boolean isDistributeOnlyOnRedeploy() {
        return distributeOnlyOnRedeploy;
    }

    public boolean isSystemApp() {
        return systemApp;
    }

    public void setSystemApp(boolean isSystemApp) {
        this.systemApp = isSystemApp;
    }

    public void setOnlyDistribute(boolean isDistributeOnly) {
        this.onlyDistribute = isDistributeOnly;
    }

    public boolean isOnlyDistribute() {
        return onlyDistribute;
    }

    public void setUndeployed(boolean undeployed) {
        this.undeployed = undeployed;
    }

    public boolean isUndeployed() {
        return undeployed;
    }

    @Override
    public String toString() {
        return applicationId;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false before applicationId is
        // read.
        if (!(obj instanceof ApplicationDeploymentDescription)) {
            return false;
        }

        ApplicationDeploymentDescription deploymentDescription = (ApplicationDeploymentDescription) obj;
        // Compares only applicationId and ignores every other field, including targets and state;
        // this object's applicationId must be non-null here because equals is called on it.
        return applicationId.equals(deploymentDescription.getApplicationId());
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only applicationId, so two descriptions with the same id share
        // a bucket whatever their other settings. Changing the id after the object is put in a
        // hash set leaves the entry filed under the old hash.
        return applicationId.hashCode();
    }

    public ApplicationState getApplicationState() {
        return applicationState;
    }

    public void setApplicationState(ApplicationState applicationState) {
        this.applicationState = applicationState;
    }

    public String getDeploymentPlanName() {
        return deploymentPlanName;
    }

    public void setDeploymentPlanName(String deploymentPlanName) {
        this.deploymentPlanName = deploymentPlanName;
    }

    public String getContextPath() {
        return contextPath;
    }

    public void setContextPath(String contextPath) {
        this.contextPath = contextPath;
    }

    public boolean isStagingMode() {
        return stagingMode;
    }

    public void setStagingMode(boolean stagingMode) {
        this.stagingMode = stagingMode;
    }

    public void setRequestInfo(List<String> requestInfo) {
        this.requestInfo = requestInfo;
    }

    public boolean isNodeJavaContext() {
        return isNodeJavaContext;
    }

    public void setNodeJavaContext(boolean nodeJavaContext) {
        this.isNodeJavaContext = nodeJavaContext;
    }

    public List<String> getRequestInfo() {
        // Collections.emptyList() is immutable, so a caller may iterate the result when nothing
        // was set but must not add to it.
        if (requestInfo == null) {
            return Collections.emptyList();
        }
        return requestInfo;
    }

    /**
     * Returns the stored reference without copying, so a caller sees and can change the same list,
     * or gets null after setDependentLibraries(null).
     */
    public List<LibraryVersionInfo> getDependentLibraries() {
        return dependentLibraries;
    }

    public void setDependentLibraries(List<LibraryVersionInfo> dependentLibraries) {
        this.dependentLibraries = dependentLibraries;
    }

    public boolean isUpgradeDeploymentDescriptorWhileRedeploying() {
        return isUpgradeDeploymentDescriptorWhileRedeploying;
    }

    public void setUpgradeDeploymentDescriptorWhileRedeploying(boolean isUpgradeDeploymentDescriptorWhileRedeploying) {
        this.isUpgradeDeploymentDescriptorWhileRedeploying = isUpgradeDeploymentDescriptorWhileRedeploying;
    }

    public boolean isExcludeDomainAdminServerFromAllTarget() {
        return isExcludeDomainAdminServerFromAllTarget;
    }

    public void setExcludeDomainAdminServerFromAllTarget(boolean isExcludeDomainAdminServerFromAllTarget) {
        this.isExcludeDomainAdminServerFromAllTarget = isExcludeDomainAdminServerFromAllTarget;
    }
}
