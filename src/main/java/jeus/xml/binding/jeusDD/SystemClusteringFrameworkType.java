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
 * <p>Java class for system-clustering-frameworkType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "system-clustering-frameworkType", propOrder = {"failureDetectionTimeout", "failureVerificationTimeout", "heartbeatAddress", "heartbeatPort", "leaderDiscoveryTimeout", "maxThreadPoolSize", "minThreadPoolSize", "useVirtualMulticast"})
public class SystemClusteringFrameworkType implements Serializable, JeusBindingInterface {

    // All timeouts, the port and the pool sizes are kept as raw strings. Nothing in this class
    // parses or range-checks them, so a non-numeric value passes through unchanged.
    @XmlElement(name = "failure-detection-timeout")
    protected String failureDetectionTimeout;
    @XmlElement(name = "failure-verification-timeout")
    protected String failureVerificationTimeout;
    @XmlElement(name = "heartbeat-address")
    protected String heartbeatAddress;
    @XmlElement(name = "heartbeat-port")
    protected String heartbeatPort;
    @XmlElement(name = "leader-discovery-timeout")
    protected String leaderDiscoveryTimeout;
    @XmlElement(name = "max-thread-pool-size")
    protected String maxThreadPoolSize;
    @XmlElement(name = "min-thread-pool-size")
    protected String minThreadPoolSize;
    @XmlElement(name = "use-virtual-multicast")
    protected Boolean useVirtualMulticast;

    // Records which elements fillDefault filled, so that cleanDefault can undo only those. Nothing
    // in this class writes to it, but cloneType still copies it to the target.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    // Each instance creates its own binding object. It is transient, so it is never bound to XML.
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public String getFailureDetectionTimeout() {
        return failureDetectionTimeout;
    }

    public void setFailureDetectionTimeout(String value) {
        this.failureDetectionTimeout = value;
    }

    public boolean isSetFailureDetectionTimeout() {
        return (this.failureDetectionTimeout != null);
    }

    public String getFailureVerificationTimeout() {
        return failureVerificationTimeout;
    }

    public void setFailureVerificationTimeout(String value) {
        this.failureVerificationTimeout = value;
    }

    public boolean isSetFailureVerificationTimeout() {
        return (this.failureVerificationTimeout != null);
    }

    public String getHeartbeatAddress() {
        return heartbeatAddress;
    }

    public void setHeartbeatAddress(String value) {
        this.heartbeatAddress = value;
    }

    public boolean isSetHeartbeatAddress() {
        return (this.heartbeatAddress != null);
    }

    public String getHeartbeatPort() {
        return heartbeatPort;
    }

    public void setHeartbeatPort(String value) {
        this.heartbeatPort = value;
    }

    public boolean isSetHeartbeatPort() {
        return (this.heartbeatPort != null);
    }

    public String getLeaderDiscoveryTimeout() {
        return leaderDiscoveryTimeout;
    }

    public void setLeaderDiscoveryTimeout(String value) {
        this.leaderDiscoveryTimeout = value;
    }

    public boolean isSetLeaderDiscoveryTimeout() {
        return (this.leaderDiscoveryTimeout != null);
    }

    public String getMaxThreadPoolSize() {
        return maxThreadPoolSize;
    }

    public void setMaxThreadPoolSize(String value) {
        this.maxThreadPoolSize = value;
    }

    public boolean isSetMaxThreadPoolSize() {
        return (this.maxThreadPoolSize != null);
    }

    public String getMinThreadPoolSize() {
        return minThreadPoolSize;
    }

    public void setMinThreadPoolSize(String value) {
        this.minThreadPoolSize = value;
    }

    public boolean isSetMinThreadPoolSize() {
        return (this.minThreadPoolSize != null);
    }

    public Boolean getUseVirtualMulticast() {
        return useVirtualMulticast;
    }

    public void setUseVirtualMulticast(Boolean value) {
        this.useVirtualMulticast = value;
    }

    public boolean isSetUseVirtualMulticast() {
        return (this.useVirtualMulticast != null);
    }

    // No element of this type has a default, so fillDefault and cleanDefault do nothing. A parent
    // walking the tree can still call them as it does on any other type.
    public void fillDefault() throws JAXBException {
    }

    public void cleanDefault() {
    }

    public SystemClusteringFrameworkType cloneSystemClusteringFrameworkType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        SystemClusteringFrameworkType instance;
        try {
            // The runtime class needs a no-argument constructor. If it has none, this throws a
            // RuntimeException that wraps the reflective error, not a JAXBException.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneSystemClusteringFrameworkType();
    }

    // Only set fields are copied. A field that is null here leaves the target's value as it is.
    // The values are Strings and a Boolean, which are immutable, so sharing them gives a full
    // copy. The default marks are copied first so the copy can be cleaned like the original.
    public SystemClusteringFrameworkType cloneType(SystemClusteringFrameworkType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetFailureDetectionTimeout()) {
            instance.setFailureDetectionTimeout(getFailureDetectionTimeout());
        }
        if (isSetFailureVerificationTimeout()) {
            instance.setFailureVerificationTimeout(getFailureVerificationTimeout());
        }
        if (isSetHeartbeatAddress()) {
            instance.setHeartbeatAddress(getHeartbeatAddress());
        }
        if (isSetHeartbeatPort()) {
            instance.setHeartbeatPort(getHeartbeatPort());
        }
        if (isSetLeaderDiscoveryTimeout()) {
            instance.setLeaderDiscoveryTimeout(getLeaderDiscoveryTimeout());
        }
        if (isSetMaxThreadPoolSize()) {
            instance.setMaxThreadPoolSize(getMaxThreadPoolSize());
        }
        if (isSetMinThreadPoolSize()) {
            instance.setMinThreadPoolSize(getMinThreadPoolSize());
        }
        if (isSetUseVirtualMulticast()) {
            instance.setUseVirtualMulticast(getUseVirtualMulticast());
        }
        // The target keeps its own JeusBinding object, so the original and the copy never share
        // one.
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored and the root name is fixed.
    public String getRootName(String dummy) {
        return "system-clustering-framework";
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

    // Equality and hashCode both go through the interface's value helpers. Keep the two overrides
    // together so that equal objects hash alike.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
