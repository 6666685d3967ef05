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
 * <p>Java class for clusterType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "clusterType", propOrder = {"classFtp", "clusterWideTimerService", "dataSources", "dynamicServers", "enableInterop", "jmsResource", "lifecycleInvocation", "name", "resRef", "servers", "sessionClusterConfig", "useMEJB"})
public class ClusterType implements Serializable, JeusBindingInterface {

    // JAXB applies defaultValue only to an element that is present but empty. An absent class-ftp
    // stays null until fillDefault sets it to false.
    @XmlElement(name = "class-ftp", defaultValue = "false")
    protected Boolean classFtp;
    @XmlElement(name = "cluster-wide-timer-service")
    protected ClusterWideTimerServiceType clusterWideTimerService;
    @XmlElement(name = "data-sources")
    protected DataSourcesType dataSources;
    @XmlElement(name = "dynamic-servers")
    protected String dynamicServers;
    @XmlElement(name = "enable-interop")
    protected EnableInteropType enableInterop;
    @XmlElement(name = "jms-resource")
    protected JmsResourceType jmsResource;
    // This list is live. Null and an empty list both count as unset.
    @XmlElement(name = "lifecycle-invocation")
    protected List<LifecycleInvocationType> lifecycleInvocation;
    // With field access and no XmlElement, JAXB uses the field name, so the element is "name";
    // likewise "servers" below.
    protected String name;
    @XmlElement(name = "res-ref")
    protected ResRefType resRef;
    protected ClusterServersType servers;
    @XmlElement(name = "session-cluster-config")
    protected SessionClusterConfigType sessionClusterConfig;
    @XmlElement(name = "use-mejb", defaultValue = "false")
    protected Boolean useMEJB;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public Boolean getClassFtp() {
        return classFtp;
    }

    public void setClassFtp(Boolean value) {
        this.classFtp = value;
    }

    public boolean isSetClassFtp() {
        return (this.classFtp != null);
    }

    public ClusterWideTimerServiceType getClusterWideTimerService() {
        return clusterWideTimerService;
    }

    public void setClusterWideTimerService(ClusterWideTimerServiceType value) {
        this.clusterWideTimerService = value;
    }

    public boolean isSetClusterWideTimerService() {
        return (this.clusterWideTimerService != null);
    }

    public DataSourcesType getDataSources() {
        return dataSources;
    }

    public void setDataSources(DataSourcesType value) {
        this.dataSources = value;
    }

    public boolean isSetDataSources() {
        return (this.dataSources != null);
    }

    public String getDynamicServers() {
        return dynamicServers;
    }

    public void setDynamicServers(String value) {
        this.dynamicServers = value;
    }

    public boolean isSetDynamicServers() {
        return (this.dynamicServers != null);
    }

    public EnableInteropType getEnableInterop() {
        return enableInterop;
    }

    public void setEnableInterop(EnableInteropType value) {
        this.enableInterop = value;
    }

    public boolean isSetEnableInterop() {
        return (this.enableInterop != null);
    }

    public JmsResourceType getJmsResource() {
        return jmsResource;
    }

    public void setJmsResource(JmsResourceType value) {
        this.jmsResource = value;
    }

    public boolean isSetJmsResource() {
        return (this.jmsResource != null);
    }

    /**
     * Gets the value of the lifecycleInvocation property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<LifecycleInvocationType> getLifecycleInvocation() {
        if (lifecycleInvocation == null) {
            lifecycleInvocation = new ArrayList<LifecycleInvocationType>();
        }
        return this.lifecycleInvocation;
    }

    public boolean isSetLifecycleInvocation() {
        return ((this.lifecycleInvocation != null) && (!this.lifecycleInvocation.isEmpty()));
    }

    public void unsetLifecycleInvocation() {
        this.lifecycleInvocation = null;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public boolean isSetName() {
        return (this.name != null);
    }

    public ResRefType getResRef() {
        return resRef;
    }

    public void setResRef(ResRefType value) {
        this.resRef = value;
    }

    public boolean isSetResRef() {
        return (this.resRef != null);
    }

    public ClusterServersType getServers() {
        return servers;
    }

    public void setServers(ClusterServersType value) {
        this.servers = value;
    }

    public boolean isSetServers() {
        return (this.servers != null);
    }

    public SessionClusterConfigType getSessionClusterConfig() {
        return sessionClusterConfig;
    }

    public void setSessionClusterConfig(SessionClusterConfigType value) {
        this.sessionClusterConfig = value;
    }

    public boolean isSetSessionClusterConfig() {
        return (this.sessionClusterConfig != null);
    }

    public Boolean getUseMEJB() {
        return useMEJB;
    }

    public void setUseMEJB(Boolean value) {
        this.useMEJB = value;
    }

    public boolean isSetUseMEJB() {
        return (this.useMEJB != null);
    }

    // Both defaults must agree with the defaultValue annotations, which are false.
    public Boolean getDefaultClassFtp() {
        return Boolean.valueOf(false);
    }

    public Boolean getDefaultUseMEJB() {
        return Boolean.valueOf(false);
    }

    // This fills class-ftp and use-mejb when they are absent and records them for cleanDefault.
    // Every set child, including each lifecycle-invocation entry, fills its own defaults, and
    // absent children are not created.
    public void fillDefault() throws JAXBException {
        if (!isSetClassFtp()) {
            setClassFtp(getDefaultClassFtp());
            _defaultFillMap.put("class-ftp", Boolean.TRUE);
        }
        if (isSetClusterWideTimerService()) {
            getClusterWideTimerService().fillDefault();
        }
        if (isSetDataSources()) {
            getDataSources().fillDefault();
        }
        if (isSetEnableInterop()) {
            getEnableInterop().fillDefault();
        }
        if (isSetJmsResource()) {
            getJmsResource().fillDefault();
        }
        // An empty list is skipped. Without this check, getLifecycleInvocation would create a list
        // on a null field.
        if (isSetLifecycleInvocation()) {
            for (LifecycleInvocationType item : getLifecycleInvocation()) {
                item.fillDefault();
            }
        }
        if (isSetResRef()) {
            getResRef().fillDefault();
        }
        if (isSetServers()) {
            getServers().fillDefault();
        }
        if (isSetSessionClusterConfig()) {
            getSessionClusterConfig().fillDefault();
        }
        if (!isSetUseMEJB()) {
            setUseMEJB(getDefaultUseMEJB());
            _defaultFillMap.put("use-mejb", Boolean.TRUE);
        }
    }

    // This undoes fillDefault: a flag is cleared only if it is recorded as filled and still set.
    // The record decides, so a filled flag that was changed later is still cleared, while one set
    // by the caller stays.
    public void cleanDefault() {
        if ((_defaultFillMap.get("class-ftp") != null) && isSetClassFtp()) {
            setClassFtp(null);
            _defaultFillMap.remove("class-ftp");
        }
        if (isSetClusterWideTimerService()) {
            getClusterWideTimerService().cleanDefault();
        }
        if (isSetDataSources()) {
            getDataSources().cleanDefault();
        }
        if (isSetEnableInterop()) {
            getEnableInterop().cleanDefault();
        }
        if (isSetJmsResource()) {
            getJmsResource().cleanDefault();
        }
        if (isSetLifecycleInvocation()) {
            for (LifecycleInvocationType item : getLifecycleInvocation()) {
                item.cleanDefault();
            }
        }
        if (isSetResRef()) {
            getResRef().cleanDefault();
        }
        if (isSetServers()) {
            getServers().cleanDefault();
        }
        if (isSetSessionClusterConfig()) {
            getSessionClusterConfig().cleanDefault();
        }
        if ((_defaultFillMap.get("use-mejb") != null) && isSetUseMEJB()) {
            setUseMEJB(null);
            _defaultFillMap.remove("use-mejb");
        }
    }

    public ClusterType cloneClusterType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        ClusterType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneClusterType();
    }

    public ClusterType cloneType(ClusterType instance) throws JAXBException {
        // The fill record is copied so that the clone's cleanDefault strips the same two flags.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetClassFtp()) {
            instance.setClassFtp(getClassFtp());
        }
        if (isSetClusterWideTimerService()) {
            instance.setClusterWideTimerService(getClusterWideTimerService().cloneClusterWideTimerServiceType());
        }
        if (isSetDataSources()) {
            instance.setDataSources(getDataSources().cloneDataSourcesType());
        }
        if (isSetDynamicServers()) {
            instance.setDynamicServers(getDynamicServers());
        }
        if (isSetEnableInterop()) {
            instance.setEnableInterop(getEnableInterop().cloneEnableInteropType());
        }
        if (isSetJmsResource()) {
            instance.setJmsResource(getJmsResource().cloneJmsResourceType());
        }
        // Each entry is cloned into the clone's list, so the two lists share no items. An empty
        // source list leaves the clone's list null.
        if (isSetLifecycleInvocation()) {
            List<LifecycleInvocationType> dest = instance.getLifecycleInvocation();
            for (LifecycleInvocationType item : getLifecycleInvocation()) {
                dest.add(item.cloneLifecycleInvocationType());
            }
        }
        if (isSetName()) {
            instance.setName(getName());
        }
        if (isSetResRef()) {
            instance.setResRef(getResRef().cloneResRefType());
        }
        // servers is deep-copied like the other children, not shared.
        if (isSetServers()) {
            instance.setServers(getServers().cloneClusterServersType());
        }
        if (isSetSessionClusterConfig()) {
            instance.setSessionClusterConfig(getSessionClusterConfig().cloneSessionClusterConfigType());
        }
        if (isSetUseMEJB()) {
            instance.setUseMEJB(getUseMEJB());
        }
        // The clone's own JeusBinding is passed in and filled from this one.
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "cluster";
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

    // Equality is by value through JeusBindingInterface. Keep equals and hashCode on the same
    // helper.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
