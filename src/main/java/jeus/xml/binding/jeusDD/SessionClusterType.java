package jeus.xml.binding.jeusDD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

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
 * <p>Java class for session-clusterType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "session-clusterType", propOrder = {"clusterMode", "commonClusterConfig", "excludeDasInCluster", "properties", "sessionManagerProvider", "specificScopeClusters", "stickyEncodingRule"})
public class SessionClusterType implements Serializable, JeusBindingInterface {

    @XmlElement(name = "cluster-mode")
    protected ClusterModeType clusterMode;
    @XmlElement(name = "common-cluster-config")
    protected SessionClusterConfigType commonClusterConfig;
    @XmlElement(name = "exclude-das-in-cluster")
    protected Boolean excludeDasInCluster;
    protected PropertiesType properties;
    @XmlElement(name = "session-manager-provider")
    protected String sessionManagerProvider;
    @XmlElement(name = "specific-scope-clusters")
    protected SpecificScopeClustersType specificScopeClusters;
    @XmlElement(name = "sticky-encoding-rule")
    protected StickyEncodingRuleType stickyEncodingRule;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public ClusterModeType getClusterMode() {
        return clusterMode;
    }

    public void setClusterMode(ClusterModeType value) {
        this.clusterMode = value;
    }

    public boolean isSetClusterMode() {
        return (this.clusterMode != null);
    }

    public SessionClusterConfigType getCommonClusterConfig() {
        return commonClusterConfig;
    }

    public void setCommonClusterConfig(SessionClusterConfigType value) {
        this.commonClusterConfig = value;
    }

    public boolean isSetCommonClusterConfig() {
        return (this.commonClusterConfig != null);
    }

    public Boolean getExcludeDasInCluster() {
        return excludeDasInCluster;
    }

    public void setExcludeDasInCluster(Boolean value) {
        this.excludeDasInCluster = value;
    }

    public boolean isSetExcludeDasInCluster() {
        return (this.excludeDasInCluster != null);
    }

    public PropertiesType getProperties() {
        return properties;
    }

    public void setProperties(PropertiesType value) {
        this.properties = value;
    }

    public boolean isSetProperties() {
        return (this.properties != null);
    }

    public String getSessionManagerProvider() {
        return sessionManagerProvider;
    }

    public void setSessionManagerProvider(String value) {
        this.sessionManagerProvider = value;
    }

    public boolean isSetSessionManagerProvider() {
        return (this.sessionManagerProvider != null);
    }

    public SpecificScopeClustersType getSpecificScopeClusters() {
        return specificScopeClusters;
    }

    public void setSpecificScopeClusters(SpecificScopeClustersType value) {
        this.specificScopeClusters = value;
    }

    public boolean isSetSpecificScopeClusters() {
        return (this.specificScopeClusters != null);
    }

    public StickyEncodingRuleType getStickyEncodingRule() {
        return stickyEncodingRule;
    }

    public void setStickyEncodingRule(StickyEncodingRuleType value) {
        this.stickyEncodingRule = value;
    }

    public boolean isSetStickyEncodingRule() {
        return (this.stickyEncodingRule != null);
    }

    // Only the three child objects that are present get their defaults filled; absent ones are not
    // created. The remaining fields are not touched here.
    public void fillDefault() throws JAXBException {
        if (isSetCommonClusterConfig()) {
            getCommonClusterConfig().fillDefault();
        }
        if (isSetProperties()) {
            getProperties().fillDefault();
        }
        if (isSetSpecificScopeClusters()) {
            getSpecificScopeClusters().fillDefault();
        }
    }

    // Walks the same three children as fillDefault, so any element that fillDefault reaches is
    // also cleaned here.
    public void cleanDefault() {
        if (isSetCommonClusterConfig()) {
            getCommonClusterConfig().cleanDefault();
        }
        if (isSetProperties()) {
            getProperties().cleanDefault();
        }
        if (isSetSpecificScopeClusters()) {
            getSpecificScopeClusters().cleanDefault();
        }
    }

    public SessionClusterType cloneSessionClusterType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        SessionClusterType instance;
        try {
            // The runtime class needs a no-argument constructor that can be called from here. If
            // it is missing or not accessible, the reflective error is rethrown as an unchecked
            // RuntimeException rather than a JAXBException.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneSessionClusterType();
    }

    // Only fields that are set here are written to the target. A field left unset here keeps
    // whatever the target already held. The three config children are deep-copied through their
    // own clone methods. clusterMode, stickyEncodingRule, the Boolean and the String are assigned
    // as they are, so both objects refer to the same values.
    public SessionClusterType cloneType(SessionClusterType instance) throws JAXBException {
        // This merges into the target's map rather than replacing it. Entries already in the
        // target survive unless a key here overwrites them, and the values themselves are not
        // copied.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetClusterMode()) {
            instance.setClusterMode(getClusterMode());
        }
        if (isSetCommonClusterConfig()) {
            instance.setCommonClusterConfig(getCommonClusterConfig().cloneSessionClusterConfigType());
        }
        if (isSetExcludeDasInCluster()) {
            instance.setExcludeDasInCluster(getExcludeDasInCluster());
        }
        if (isSetProperties()) {
            instance.setProperties(getProperties().clonePropertiesType());
        }
        if (isSetSessionManagerProvider()) {
            instance.setSessionManagerProvider(getSessionManagerProvider());
        }
        if (isSetSpecificScopeClusters()) {
            instance.setSpecificScopeClusters(getSpecificScopeClusters().cloneSpecificScopeClustersType());
        }
        if (isSetStickyEncodingRule()) {
            instance.setStickyEncodingRule(getStickyEncodingRule());
        }
        // Copies this object's binding bookkeeping into the target's own binding, which the target
        // created when it was constructed.
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the same root name is always returned.
    public String getRootName(String dummy) {
        return "session-cluster";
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
        // Equality is by value through the shared helper, not by identity. hashCode uses the
        // matching helper, so the two must be changed together.
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
