package jeus.xml.binding.jeusDD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;
import jeus.xml.binding.util.JeusBindingInterface;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Java class for domainType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "domainType", propOrder = {"adminServerName", "applicationRepositories", "clusters", "deployedApplications", "deployedLibraries", "description", "domainBackup", "domainLogHome", "enableJsonCommand", "enableToResynchronizeApplications", "enableWebadmin", "id", "lifecycleInvocation", "productionMode", "resources", "securityManager", "servers", "sessionCluster", "systemClusteringFramework"})
public class DomainType implements Serializable, JeusBindingInterface {

    @XmlElement(name = "admin-server-name")
    protected String adminServerName;
    @XmlElement(name = "application-repositories")
    protected ApplicationRepositoryType applicationRepositories;
    protected ClustersType clusters;
    @XmlElement(name = "deployed-applications")
    protected DeployedApplicationsType deployedApplications;
    @XmlElement(name = "deployed-libraries")
    protected DeployedLibrariesType deployedLibraries;
    protected String description;
    @XmlElement(name = "domain-backup")
    protected DomainBackupType domainBackup;
    @XmlElement(name = "domain-log-home")
    protected String domainLogHome;
    // The three defaultValue strings here must match the getDefault methods below, which
    // fillDefault applies.
    @XmlElement(name = "enable-json-command", defaultValue = "true")
    protected Boolean enableJsonCommand;
    @XmlElement(name = "enable-to-resynchronize-applications", defaultValue = "false")
    protected Boolean enableToResynchronizeApplications;
    @XmlElement(name = "enable-webadmin", defaultValue = "true")
    protected Boolean enableWebadmin;
    protected Integer id;
    // Null until first read through the getter. An empty list counts as unset.
    @XmlElement(name = "lifecycle-invocation")
    protected List<LifecycleInvocationType> lifecycleInvocation;
    @XmlElement(name = "production-mode")
    protected Boolean productionMode;
    protected ResourcesType resources;
    @XmlElement(name = "security-manager")
    protected SecurityManagerType securityManager;
    protected ServersType servers;
    @XmlElement(name = "session-cluster")
    protected SessionClusterType sessionCluster;
    @XmlElement(name = "system-clustering-framework")
    protected SystemClusteringFrameworkType systemClusteringFramework;

    // Keys are XML element names, values Boolean.TRUE. An entry means fillDefault supplied that
    // field, not the document.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public String getAdminServerName() {
        return adminServerName;
    }

    public void setAdminServerName(String value) {
        this.adminServerName = value;
    }

    public boolean isSetAdminServerName() {
        return (this.adminServerName != null);
    }

    public ApplicationRepositoryType getApplicationRepositories() {
        return applicationRepositories;
    }

    public void setApplicationRepositories(ApplicationRepositoryType value) {
        this.applicationRepositories = value;
    }

    public boolean isSetApplicationRepositories() {
        return (this.applicationRepositories != null);
    }

    public ClustersType getClusters() {
        return clusters;
    }

    public void setClusters(ClustersType value) {
        this.clusters = value;
    }

    public boolean isSetClusters() {
        return (this.clusters != null);
    }

    public DeployedApplicationsType getDeployedApplications() {
        return deployedApplications;
    }

    public void setDeployedApplications(DeployedApplicationsType value) {
        this.deployedApplications = value;
    }

    public boolean isSetDeployedApplications() {
        return (this.deployedApplications != null);
    }

    public DeployedLibrariesType getDeployedLibraries() {
        return deployedLibraries;
    }

    public void setDeployedLibraries(DeployedLibrariesType value) {
        this.deployedLibraries = value;
    }

    public boolean isSetDeployedLibraries() {
        return (this.deployedLibraries != null);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public boolean isSetDescription() {
        return (this.description != null);
    }

    public DomainBackupType getDomainBackup() {
        return domainBackup;
    }

    public void setDomainBackup(DomainBackupType value) {
        this.domainBackup = value;
    }

    public boolean isSetDomainBackup() {
        return (this.domainBackup != null);
    }

    public String getDomainLogHome() {
        return domainLogHome;
    }

    public void setDomainLogHome(String value) {
        this.domainLogHome = value;
    }

    public boolean isSetDomainLogHome() {
        return (this.domainLogHome != null);
    }

    public Boolean getEnableJsonCommand() {
        return enableJsonCommand;
    }

    public void setEnableJsonCommand(Boolean value) {
        this.enableJsonCommand = value;
    }

    public boolean isSetEnableJsonCommand() {
        return (this.enableJsonCommand != null);
    }

    public Boolean getEnableToResynchronizeApplications() {
        return enableToResynchronizeApplications;
    }

    public void setEnableToResynchronizeApplications(Boolean value) {
        this.enableToResynchronizeApplications = value;
    }

    public boolean isSetEnableToResynchronizeApplications() {
        return (this.enableToResynchronizeApplications != null);
    }

    public Boolean getEnableWebadmin() {
        return enableWebadmin;
    }

    public void setEnableWebadmin(Boolean value) {
        this.enableWebadmin = value;
    }

    public boolean isSetEnableWebadmin() {
        return (this.enableWebadmin != null);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer value) {
        this.id = value;
    }

    public boolean isSetId() {
        return (this.id != null);
    }

    /**
     * Gets the value of the lifecycleInvocation property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<LifecycleInvocationType> getLifecycleInvocation() {
        // isSetLifecycleInvocation reads the field directly because calling this getter would
        // create an empty list as a side effect.
        if (lifecycleInvocation == null) {
            lifecycleInvocation = new ArrayList<LifecycleInvocationType>();
        }
        return this.lifecycleInvocation;
    }

    public boolean isSetLifecycleInvocation() {
        return ((this.lifecycleInvocation != null) && (!this.lifecycleInvocation.isEmpty()));
    }

    // Later getter calls start a fresh empty list; a previously returned list no longer affects
    // this object.
    public void unsetLifecycleInvocation() {
        this.lifecycleInvocation = null;
    }

    public Boolean getProductionMode() {
        return productionMode;
    }

    public void setProductionMode(Boolean value) {
        this.productionMode = value;
    }

    public boolean isSetProductionMode() {
        return (this.productionMode != null);
    }

    public ResourcesType getResources() {
        return resources;
    }

    public void setResources(ResourcesType value) {
        this.resources = value;
    }

    public boolean isSetResources() {
        return (this.resources != null);
    }

    public SecurityManagerType getSecurityManager() {
        return securityManager;
    }

    public void setSecurityManager(SecurityManagerType value) {
        this.securityManager = value;
    }

    public boolean isSetSecurityManager() {
        return (this.securityManager != null);
    }

    public ServersType getServers() {
        return servers;
    }

    public void setServers(ServersType value) {
        this.servers = value;
    }

    public boolean isSetServers() {
        return (this.servers != null);
    }

    public SessionClusterType getSessionCluster() {
        return sessionCluster;
    }

    public void setSessionCluster(SessionClusterType value) {
        this.sessionCluster = value;
    }

    public boolean isSetSessionCluster() {
        return (this.sessionCluster != null);
    }

    public SystemClusteringFrameworkType getSystemClusteringFramework() {
        return systemClusteringFramework;
    }

    public void setSystemClusteringFramework(SystemClusteringFrameworkType value) {
        this.systemClusteringFramework = value;
    }

    public boolean isSetSystemClusteringFramework() {
        return (this.systemClusteringFramework != null);
    }

    // Returned fresh on each call; these must agree with the defaultValue in the field
    // annotations.
    public Boolean getDefaultEnableJsonCommand() {
        return Boolean.valueOf(true);
    }

    public Boolean getDefaultEnableToResynchronizeApplications() {
        return Boolean.valueOf(false);
    }

    public Boolean getDefaultEnableWebadmin() {
        return Boolean.valueOf(true);
    }

    // Recurses into every set child, then fills the three Boolean flags only where null. Existing
    // values, including an explicit false, are never overwritten or marked. A second call finds
    // them set and does nothing more.
    public void fillDefault() throws JAXBException {
        if (isSetApplicationRepositories()) {
            getApplicationRepositories().fillDefault();
        }
        if (isSetClusters()) {
            getClusters().fillDefault();
        }
        if (isSetDeployedApplications()) {
            getDeployedApplications().fillDefault();
        }
        if (isSetDeployedLibraries()) {
            getDeployedLibraries().fillDefault();
        }
        if (isSetDomainBackup()) {
            getDomainBackup().fillDefault();
        }
        // Example: enable-webadmin absent gives enableWebadmin TRUE and marks "enable-webadmin";
        // present as false, it stays false and unmarked.
        if (!isSetEnableJsonCommand()) {
            setEnableJsonCommand(getDefaultEnableJsonCommand());
            _defaultFillMap.put("enable-json-command", Boolean.TRUE);
        }
        if (!isSetEnableToResynchronizeApplications()) {
            setEnableToResynchronizeApplications(getDefaultEnableToResynchronizeApplications());
            _defaultFillMap.put("enable-to-resynchronize-applications", Boolean.TRUE);
        }
        if (!isSetEnableWebadmin()) {
            setEnableWebadmin(getDefaultEnableWebadmin());
            _defaultFillMap.put("enable-webadmin", Boolean.TRUE);
        }
        if (isSetLifecycleInvocation()) {
            // A null element in the list would throw NullPointerException here and in cleanDefault
            // and cloneType.
            for (LifecycleInvocationType item : getLifecycleInvocation()) {
                item.fillDefault();
            }
        }
        if (isSetResources()) {
            getResources().fillDefault();
        }
        if (isSetSecurityManager()) {
            getSecurityManager().fillDefault();
        }
        if (isSetServers()) {
            getServers().fillDefault();
        }
        if (isSetSessionCluster()) {
            getSessionCluster().fillDefault();
        }
        if (isSetSystemClusteringFramework()) {
            getSystemClusteringFramework().fillDefault();
        }
    }

    // Reverses fillDefault: only marked fields are cleared, so values read from the document
    // survive. A marked field is cleared whatever value it holds now, even if set again after
    // filling.
    public void cleanDefault() {
        if (isSetApplicationRepositories()) {
            getApplicationRepositories().cleanDefault();
        }
        if (isSetClusters()) {
            getClusters().cleanDefault();
        }
        if (isSetDeployedApplications()) {
            getDeployedApplications().cleanDefault();
        }
        if (isSetDeployedLibraries()) {
            getDeployedLibraries().cleanDefault();
        }
        if (isSetDomainBackup()) {
            getDomainBackup().cleanDefault();
        }
        // The mark is removed with the value, so calling cleanDefault twice is harmless. An
        // unmarked field is left alone even when it equals the default.
        if ((_defaultFillMap.get("enable-json-command") != null) && isSetEnableJsonCommand()) {
            setEnableJsonCommand(null);
            _defaultFillMap.remove("enable-json-command");
        }
        if ((_defaultFillMap.get("enable-to-resynchronize-applications") != null) && isSetEnableToResynchronizeApplications()) {
            setEnableToResynchronizeApplications(null);
            _defaultFillMap.remove("enable-to-resynchronize-applications");
        }
        if ((_defaultFillMap.get("enable-webadmin") != null) && isSetEnableWebadmin()) {
            setEnableWebadmin(null);
            _defaultFillMap.remove("enable-webadmin");
        }
        if (isSetLifecycleInvocation()) {
            for (LifecycleInvocationType item : getLifecycleInvocation()) {
                item.cleanDefault();
            }
        }
        if (isSetResources()) {
            getResources().cleanDefault();
        }
        if (isSetSecurityManager()) {
            getSecurityManager().cleanDefault();
        }
        if (isSetServers()) {
            getServers().cleanDefault();
        }
        if (isSetSessionCluster()) {
            getSessionCluster().cleanDefault();
        }
        if (isSetSystemClusteringFramework()) {
            getSystemClusteringFramework().cleanDefault();
        }
    }

    public DomainType cloneDomainType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        DomainType instance;
        try {
            // The constructor must take no arguments and be accessible; a reflective failure is
            // rethrown as an unchecked RuntimeException.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneDomainType();
    }

    /**
     * A deep copy, as cloneType makes it.
     */
    public Object clone() {
        try {
            return cloneDomainType();
        } catch (JAXBException e) {
            // clone() cannot declare the checked JAXBException, so it is wrapped unchecked.
            throw new RuntimeException(e);
        }
    }

    public DomainType cloneType(DomainType instance) throws JAXBException {
        // The default marks go with the copy, so cleanDefault on the copy strips the same filled
        // values.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetAdminServerName()) {
            instance.setAdminServerName(getAdminServerName());
        }
        if (isSetApplicationRepositories()) {
            // Child objects are cloned rather than shared, so edits to the copy's children leave
            // the source untouched. String, Boolean and Integer values are immutable and shared.
            instance.setApplicationRepositories(getApplicationRepositories().cloneApplicationRepositoryType());
        }
        if (isSetClusters()) {
            instance.setClusters(getClusters().cloneClustersType());
        }
        if (isSetDeployedApplications()) {
            instance.setDeployedApplications(getDeployedApplications().cloneDeployedApplicationsType());
        }
        if (isSetDeployedLibraries()) {
            instance.setDeployedLibraries(getDeployedLibraries().cloneDeployedLibrariesType());
        }
        if (isSetDescription()) {
            instance.setDescription(getDescription());
        }
        if (isSetDomainBackup()) {
            instance.setDomainBackup(getDomainBackup().cloneDomainBackupType());
        }
        if (isSetDomainLogHome()) {
            instance.setDomainLogHome(getDomainLogHome());
        }
        if (isSetEnableJsonCommand()) {
            instance.setEnableJsonCommand(getEnableJsonCommand());
        }
        if (isSetEnableToResynchronizeApplications()) {
            instance.setEnableToResynchronizeApplications(getEnableToResynchronizeApplications());
        }
        if (isSetEnableWebadmin()) {
            instance.setEnableWebadmin(getEnableWebadmin());
        }
        if (isSetId()) {
            instance.setId(getId());
        }
        // An empty source list is skipped, leaving the copy's list null. Items are appended, so a
        // supplied instance that already has entries keeps them ahead of the copied ones.
        if (isSetLifecycleInvocation()) {
            List<LifecycleInvocationType> dest = instance.getLifecycleInvocation();
            for (LifecycleInvocationType item : getLifecycleInvocation()) {
                dest.add(item.cloneLifecycleInvocationType());
            }
        }
        if (isSetProductionMode()) {
            instance.setProductionMode(getProductionMode());
        }
        if (isSetResources()) {
            instance.setResources(getResources().cloneResourcesType());
        }
        if (isSetSecurityManager()) {
            instance.setSecurityManager(getSecurityManager().cloneSecurityManagerType());
        }
        if (isSetServers()) {
            instance.setServers(getServers().cloneServersType());
        }
        if (isSetSessionCluster()) {
            instance.setSessionCluster(getSessionCluster().cloneSessionClusterType());
        }
        if (isSetSystemClusteringFramework()) {
            instance.setSystemClusteringFramework(getSystemClusteringFramework().cloneSystemClusteringFrameworkType());
        }
        // Binding data goes into the copy's own JeusBinding, created with the instance.
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the root element is always "domain".
    public String getRootName(String dummy) {
        return "domain";
    }

    public HashMap getInfoMap() {
        return __jeusBinding.getInfoMap();
    }

    public ArrayList getComments() {
        return __jeusBinding.getComments();
    }

    public JeusBinding getJeusBinding() {
        return __jeusBinding;
    }

    public String getElementId(String elementName) {
        return __jeusBinding.getElementId(elementName);
    }

    public Element createElement(Document doc, String tagName, HashMap bindingMap) {
        return __jeusBinding.createElement(doc, tagName, bindingMap, this);
    }

    @Override
    public boolean equals(Object object) {
        // equals and hashCode share one delegate pair and must stay consistent.
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
