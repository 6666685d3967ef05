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
 * <p>Java class for deployed-applicationType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deployed-applicationType", propOrder = {"autoRedeployInterval", "classloading", "contextPath", "dependentLibraries", "id", "keepGenerated", "nodeJavaContext", "path", "plan", "securityDomainName", "shared", "targetAllServers", "targetCluster", "targetServer", "type", "useFastDeploy", "virtualHost"})
public class DeployedApplicationType implements Serializable, JeusBindingInterface {

    // Every field is a wrapper or reference type so that null can mean "not given", and each isSet
    // method tests for that null. A field without an XmlElement name maps to an element named
    // after the field, such as "path" or "plan".
    @XmlElement(name = "auto-redeploy-interval")
    protected Long autoRedeployInterval;
    protected ClassloadingType classloading;
    @XmlElement(name = "context-path")
    protected String contextPath;
    @XmlElement(name = "dependent-libraries")
    protected DependentLibrariesType dependentLibraries;
    protected String id;
    @XmlElement(name = "keep-generated")
    protected Boolean keepGenerated;
    @XmlElement(name = "node-java-context")
    protected Boolean nodeJavaContext;
    protected String path;
    protected String plan;
    @XmlElement(name = "security-domain-name")
    protected String securityDomainName;
    protected Boolean shared;
    @XmlElement(name = "target-all-servers")
    protected Boolean targetAllServers;
    // For both target lists, an empty list counts as unset, the same as null.
    @XmlElement(name = "target-cluster")
    protected List<ApplicationTargetType> targetCluster;
    @XmlElement(name = "target-server")
    protected List<ApplicationTargetType> targetServer;
    protected ApplicationTypeType type;
    @XmlElement(name = "use-fast-deploy")
    protected Boolean useFastDeploy;
    @XmlElement(name = "virtual-host")
    protected String virtualHost;

    // XmlTransient keeps this map out of the XML. cloneType merges it into the copy instead of
    // replacing the copy's map.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public Long getAutoRedeployInterval() {
        return autoRedeployInterval;
    }

    public void setAutoRedeployInterval(Long value) {
        this.autoRedeployInterval = value;
    }

    public boolean isSetAutoRedeployInterval() {
        return (this.autoRedeployInterval != null);
    }

    public ClassloadingType getClassloading() {
        return classloading;
    }

    public void setClassloading(ClassloadingType value) {
        this.classloading = value;
    }

    public boolean isSetClassloading() {
        return (this.classloading != null);
    }

    public String getContextPath() {
        return contextPath;
    }

    public void setContextPath(String value) {
        this.contextPath = value;
    }

    public boolean isSetContextPath() {
        return (this.contextPath != null);
    }

    public DependentLibrariesType getDependentLibraries() {
        return dependentLibraries;
    }

    public void setDependentLibraries(DependentLibrariesType value) {
        this.dependentLibraries = value;
    }

    public boolean isSetDependentLibraries() {
        return (this.dependentLibraries != null);
    }

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

    public boolean isSetId() {
        return (this.id != null);
    }

    public Boolean getKeepGenerated() {
        return keepGenerated;
    }

    public void setKeepGenerated(Boolean value) {
        this.keepGenerated = value;
    }

    public boolean isSetKeepGenerated() {
        return (this.keepGenerated != null);
    }

    public Boolean getNodeJavaContext() {
        return nodeJavaContext;
    }

    public void setNodeJavaContext(Boolean value) {
        this.nodeJavaContext = value;
    }

    public boolean isSetNodeJavaContext() {
        return (this.nodeJavaContext != null);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String value) {
        this.path = value;
    }

    public boolean isSetPath() {
        return (this.path != null);
    }

    public String getPlan() {
        return plan;
    }

    public void setPlan(String value) {
        this.plan = value;
    }

    public boolean isSetPlan() {
        return (this.plan != null);
    }

    public String getSecurityDomainName() {
        return securityDomainName;
    }

    public void setSecurityDomainName(String value) {
        this.securityDomainName = value;
    }

    public boolean isSetSecurityDomainName() {
        return (this.securityDomainName != null);
    }

    public Boolean getShared() {
        return shared;
    }

    public void setShared(Boolean value) {
        this.shared = value;
    }

    public boolean isSetShared() {
        return (this.shared != null);
    }

    public Boolean getTargetAllServers() {
        return targetAllServers;
    }

    public void setTargetAllServers(Boolean value) {
        this.targetAllServers = value;
    }

    public boolean isSetTargetAllServers() {
        return (this.targetAllServers != null);
    }

    /**
     * Gets the value of the targetCluster property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<ApplicationTargetType> getTargetCluster() {
        if (targetCluster == null) {
            targetCluster = new ArrayList<ApplicationTargetType>();
        }
        return this.targetCluster;
    }

    // Calling getTargetCluster creates an empty list, but this still returns false until an item
    // is added.
    public boolean isSetTargetCluster() {
        return ((this.targetCluster != null) && (!this.targetCluster.isEmpty()));
    }

    // Any list handed out earlier by getTargetCluster is detached, so later changes to it no
    // longer reach this object.
    public void unsetTargetCluster() {
        this.targetCluster = null;
    }

    /**
     * Gets the value of the targetServer property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<ApplicationTargetType> getTargetServer() {
        if (targetServer == null) {
            targetServer = new ArrayList<ApplicationTargetType>();
        }
        return this.targetServer;
    }

    public boolean isSetTargetServer() {
        return ((this.targetServer != null) && (!this.targetServer.isEmpty()));
    }

    public void unsetTargetServer() {
        this.targetServer = null;
    }

    /**
     * Replaces the list; the given list itself is kept, not a copy of it.
     */
    public void setTargetServer(List<ApplicationTargetType> value) {
        // A null argument leaves the list unset, and the next getTargetServer call then creates a
        // fresh one.
        this.targetServer = value;
    }

    public ApplicationTypeType getType() {
        return type;
    }

    public void setType(ApplicationTypeType value) {
        this.type = value;
    }

    public boolean isSetType() {
        return (this.type != null);
    }

    public Boolean getUseFastDeploy() {
        return useFastDeploy;
    }

    public void setUseFastDeploy(Boolean value) {
        this.useFastDeploy = value;
    }

    public boolean isSetUseFastDeploy() {
        return (this.useFastDeploy != null);
    }

    public String getVirtualHost() {
        return virtualHost;
    }

    public void setVirtualHost(String value) {
        this.virtualHost = value;
    }

    public boolean isSetVirtualHost() {
        return (this.virtualHost != null);
    }

    // This recurses only into the children that carry their own defaults: the dependent libraries
    // and each target entry. Empty lists are skipped, and no list is created for them.
    public void fillDefault() throws JAXBException {
        if (isSetDependentLibraries()) {
            getDependentLibraries().fillDefault();
        }
        if (isSetTargetCluster()) {
            for (ApplicationTargetType item : getTargetCluster()) {
                item.fillDefault();
            }
        }
        if (isSetTargetServer()) {
            for (ApplicationTargetType item : getTargetServer()) {
                item.fillDefault();
            }
        }
    }

    // This walks the same children as fillDefault, in the same order.
    public void cleanDefault() {
        if (isSetDependentLibraries()) {
            getDependentLibraries().cleanDefault();
        }
        if (isSetTargetCluster()) {
            for (ApplicationTargetType item : getTargetCluster()) {
                item.cleanDefault();
            }
        }
        if (isSetTargetServer()) {
            for (ApplicationTargetType item : getTargetServer()) {
                item.cleanDefault();
            }
        }
    }

    public DeployedApplicationType cloneDeployedApplicationType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        DeployedApplicationType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // If the runtime class has no accessible no-argument constructor, it fails here with
            // an unchecked exception rather than JAXBException.
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneDeployedApplicationType();
    }

    // Copies every set field onto the given instance. Strings, Longs and Booleans are shared as
    // they are immutable. The dependent libraries and each target entry are cloned, so edits to
    // the copy do not reach this object. classloading and type are handed over as the same
    // references. Fields that are unset here are left untouched on the target.
    public DeployedApplicationType cloneType(DeployedApplicationType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetAutoRedeployInterval()) {
            instance.setAutoRedeployInterval(getAutoRedeployInterval());
        }
        if (isSetClassloading()) {
            instance.setClassloading(getClassloading());
        }
        if (isSetContextPath()) {
            instance.setContextPath(getContextPath());
        }
        if (isSetDependentLibraries()) {
            instance.setDependentLibraries(getDependentLibraries().cloneDependentLibrariesType());
        }
        if (isSetId()) {
            instance.setId(getId());
        }
        if (isSetKeepGenerated()) {
            instance.setKeepGenerated(getKeepGenerated());
        }
        if (isSetNodeJavaContext()) {
            instance.setNodeJavaContext(getNodeJavaContext());
        }
        if (isSetPath()) {
            instance.setPath(getPath());
        }
        if (isSetPlan()) {
            instance.setPlan(getPlan());
        }
        if (isSetSecurityDomainName()) {
            instance.setSecurityDomainName(getSecurityDomainName());
        }
        if (isSetShared()) {
            instance.setShared(getShared());
        }
        if (isSetTargetAllServers()) {
            instance.setTargetAllServers(getTargetAllServers());
        }
        if (isSetTargetCluster()) {
            // Clones are appended after whatever the target list already holds, so the target must
            // start empty to end up with an exact copy.
            List<ApplicationTargetType> dest = instance.getTargetCluster();
            for (ApplicationTargetType item : getTargetCluster()) {
                dest.add(item.cloneApplicationTargetType());
            }
        }
        if (isSetTargetServer()) {
            List<ApplicationTargetType> dest = instance.getTargetServer();
            for (ApplicationTargetType item : getTargetServer()) {
                dest.add(item.cloneApplicationTargetType());
            }
        }
        if (isSetType()) {
            instance.setType(getType());
        }
        if (isSetUseFastDeploy()) {
            instance.setUseFastDeploy(getUseFastDeploy());
        }
        if (isSetVirtualHost()) {
            instance.setVirtualHost(getVirtualHost());
        }
        // The copy keeps its own JeusBinding object, and this object's binding data is copied into
        // it.
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored and the root name is fixed.
    public String getRootName(String dummy) {
        return "deployed-application";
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

    // equals and hashCode both go through the JeusBindingInterface value helpers. Change them
    // together so that equal objects keep equal hashes.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
