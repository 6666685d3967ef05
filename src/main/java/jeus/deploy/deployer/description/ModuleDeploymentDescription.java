/*
 * Holds one module of an enterprise application: the EARDeployer reference, the module URI and
 * name, and a directory-mode flag, all set and read through plain accessors. Unlike the other
 * description classes, it is not Serializable.
 */
package jeus.deploy.deployer.description;

import jeus.deploy.deployer.EARDeployer;

public class ModuleDeploymentDescription {
    /**
     * Stores the deployer reference as given, so the getter returns that same object.
     */
    private EARDeployer eARDeployer;
    private String moduleUri;
    private String moduleName;
    private boolean isDirectoryMode;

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

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public boolean isDirectoryMode() {
        return isDirectoryMode;
    }

    public void setDirectoryMode(boolean directoryMode) {
        this.isDirectoryMode = directoryMode;
    }
}
