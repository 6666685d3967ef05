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
 * <p>Java class for web-containerType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "web-containerType", propOrder = {"accessLog", "blockedUrlPatterns", "jspEngine", "monitoring", "sessionConfig", "virtualHost", "webConnections"})
public class WebContainerType implements Serializable, JeusBindingInterface {

    // Elements are written in propOrder. JAXB requires every mapped field to be listed there, so a
    // new field must be added to it too.
    @XmlElement(name = "access-log")
    protected AccessLogType accessLog;
    @XmlElement(name = "blocked-url-patterns")
    protected BlockedUrlPatternsType blockedUrlPatterns;
    @XmlElement(name = "jsp-engine")
    protected JspEngineType jspEngine;
    // With no XmlElement, the element name is the field name, monitoring.
    protected MonitoringType monitoring;
    @XmlElement(name = "session-config")
    protected SessionConfigType sessionConfig;
    // The only list here: each virtual host is a repeated virtual-host element.
    @XmlElement(name = "virtual-host")
    protected List<VirtualHostType> virtualHost;
    @XmlElement(name = "web-connections")
    protected WebConnectionsType webConnections;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public AccessLogType getAccessLog() {
        return accessLog;
    }

    public void setAccessLog(AccessLogType value) {
        this.accessLog = value;
    }

    public boolean isSetAccessLog() {
        return (this.accessLog != null);
    }

    public BlockedUrlPatternsType getBlockedUrlPatterns() {
        return blockedUrlPatterns;
    }

    public void setBlockedUrlPatterns(BlockedUrlPatternsType value) {
        this.blockedUrlPatterns = value;
    }

    public boolean isSetBlockedUrlPatterns() {
        return (this.blockedUrlPatterns != null);
    }

    public JspEngineType getJspEngine() {
        return jspEngine;
    }

    public void setJspEngine(JspEngineType value) {
        this.jspEngine = value;
    }

    public boolean isSetJspEngine() {
        return (this.jspEngine != null);
    }

    public MonitoringType getMonitoring() {
        return monitoring;
    }

    public void setMonitoring(MonitoringType value) {
        this.monitoring = value;
    }

    public boolean isSetMonitoring() {
        return (this.monitoring != null);
    }

    public SessionConfigType getSessionConfig() {
        return sessionConfig;
    }

    public void setSessionConfig(SessionConfigType value) {
        this.sessionConfig = value;
    }

    public boolean isSetSessionConfig() {
        return (this.sessionConfig != null);
    }

    /**
     * Gets the value of the virtualHost property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<VirtualHostType> getVirtualHost() {
        // Created on first call, so an object read from XML with no virtual-host elements keeps a
        // null field until this getter runs.
        if (virtualHost == null) {
            virtualHost = new ArrayList<VirtualHostType>();
        }
        return this.virtualHost;
    }

    // An empty list counts as unset, the same as null, so fill, clean and copy all skip it.
    public boolean isSetVirtualHost() {
        return ((this.virtualHost != null) && (!this.virtualHost.isEmpty()));
    }

    public void unsetVirtualHost() {
        this.virtualHost = null;
    }

    public WebConnectionsType getWebConnections() {
        return webConnections;
    }

    public void setWebConnections(WebConnectionsType value) {
        this.webConnections = value;
    }

    public boolean isSetWebConnections() {
        return (this.webConnections != null);
    }

    // Each present child fills its own defaults, visited in propOrder. This type holds no defaults
    // itself. Absent children are not created, so a missing element stays missing.
    public void fillDefault() throws JAXBException {
        if (isSetAccessLog()) {
            getAccessLog().fillDefault();
        }
        if (isSetBlockedUrlPatterns()) {
            getBlockedUrlPatterns().fillDefault();
        }
        if (isSetJspEngine()) {
            getJspEngine().fillDefault();
        }
        if (isSetMonitoring()) {
            getMonitoring().fillDefault();
        }
        if (isSetSessionConfig()) {
            getSessionConfig().fillDefault();
        }
        if (isSetVirtualHost()) {
            for (VirtualHostType item : getVirtualHost()) {
                item.fillDefault();
            }
        }
        if (isSetWebConnections()) {
            getWebConnections().fillDefault();
        }
    }

    // The mirror of fillDefault: it visits the same children in the same order and skips absent
    // ones.
    public void cleanDefault() {
        if (isSetAccessLog()) {
            getAccessLog().cleanDefault();
        }
        if (isSetBlockedUrlPatterns()) {
            getBlockedUrlPatterns().cleanDefault();
        }
        if (isSetJspEngine()) {
            getJspEngine().cleanDefault();
        }
        if (isSetMonitoring()) {
            getMonitoring().cleanDefault();
        }
        if (isSetSessionConfig()) {
            getSessionConfig().cleanDefault();
        }
        if (isSetVirtualHost()) {
            for (VirtualHostType item : getVirtualHost()) {
                item.cleanDefault();
            }
        }
        if (isSetWebConnections()) {
            getWebConnections().cleanDefault();
        }
    }

    // Needs a no-argument constructor on the runtime class; any reflective failure is rethrown
    // unchecked.
    public WebContainerType cloneWebContainerType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        WebContainerType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneWebContainerType();
    }

    public WebContainerType cloneType(WebContainerType instance) throws JAXBException {
        // The copy takes over the record of filled defaults, so cleanDefault behaves on the copy
        // as it would here.
        instance._defaultFillMap.putAll(_defaultFillMap);
        // Each child goes through its own clone method rather than being assigned directly, so the
        // copy does not hold this object's child instances.
        if (isSetAccessLog()) {
            instance.setAccessLog(getAccessLog().cloneAccessLogType());
        }
        if (isSetBlockedUrlPatterns()) {
            instance.setBlockedUrlPatterns(getBlockedUrlPatterns().cloneBlockedUrlPatternsType());
        }
        if (isSetJspEngine()) {
            instance.setJspEngine(getJspEngine().cloneJspEngineType());
        }
        if (isSetMonitoring()) {
            instance.setMonitoring(getMonitoring().cloneMonitoringType());
        }
        if (isSetSessionConfig()) {
            instance.setSessionConfig(getSessionConfig().cloneSessionConfigType());
        }
        if (isSetVirtualHost()) {
            // Copies are appended after anything the target list already holds.
            List<VirtualHostType> dest = instance.getVirtualHost();
            for (VirtualHostType item : getVirtualHost()) {
                dest.add(item.cloneVirtualHostType());
            }
        }
        if (isSetWebConnections()) {
            instance.setWebConnections(getWebConnections().cloneWebConnectionsType());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the root element name is fixed.
    public String getRootName(String dummy) {
        return "web-container";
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

    // equals and hashCode both go through JeusBindingInterface, which keeps them consistent.
    // Change them together.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
