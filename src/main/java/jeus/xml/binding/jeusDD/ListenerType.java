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
 * <p>Java class for listenerType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "listenerType", propOrder = {"backlog", "keepAliveTimeout", "listenAddress", "listenPort", "name", "readTimeout", "reservedThreadNum", "selectors", "ssl", "useDualSelector"})
public class ListenerType implements Serializable, JeusBindingInterface {

    protected Integer backlog;
    @XmlElement(name = "keep-alive-timeout")
    protected Integer keepAliveTimeout;
    @XmlElement(name = "listen-address")
    protected String listenAddress;
    // This defaultValue and getDefaultListenPort must stay the same number, 9736. fillDefault uses
    // the method, not this annotation.
    @XmlElement(name = "listen-port", defaultValue = "9736")
    protected Integer listenPort;
    protected String name;
    @XmlElement(name = "read-timeout")
    protected Integer readTimeout;
    @XmlElement(name = "reserved-thread-num")
    protected Integer reservedThreadNum;
    protected Integer selectors;
    protected ServerSslType ssl;
    @XmlElement(name = "use-dual-selector")
    protected Boolean useDualSelector;

    // Holds the element names whose value fillDefault supplied, so cleanDefault takes back only
    // those. @XmlTransient keeps it out of the XML, but Java serialization still writes it.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public Integer getBacklog() {
        return backlog;
    }

    public void setBacklog(Integer value) {
        this.backlog = value;
    }

    public boolean isSetBacklog() {
        return (this.backlog != null);
    }

    public Integer getKeepAliveTimeout() {
        return keepAliveTimeout;
    }

    public void setKeepAliveTimeout(Integer value) {
        this.keepAliveTimeout = value;
    }

    public boolean isSetKeepAliveTimeout() {
        return (this.keepAliveTimeout != null);
    }

    public String getListenAddress() {
        return listenAddress;
    }

    public void setListenAddress(String value) {
        this.listenAddress = value;
    }

    public boolean isSetListenAddress() {
        return (this.listenAddress != null);
    }

    public Integer getListenPort() {
        return listenPort;
    }

    public void setListenPort(Integer value) {
        this.listenPort = value;
    }

    public boolean isSetListenPort() {
        return (this.listenPort != null);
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

    public Integer getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(Integer value) {
        this.readTimeout = value;
    }

    public boolean isSetReadTimeout() {
        return (this.readTimeout != null);
    }

    public Integer getReservedThreadNum() {
        return reservedThreadNum;
    }

    public void setReservedThreadNum(Integer value) {
        this.reservedThreadNum = value;
    }

    public boolean isSetReservedThreadNum() {
        return (this.reservedThreadNum != null);
    }

    public Integer getSelectors() {
        return selectors;
    }

    public void setSelectors(Integer value) {
        this.selectors = value;
    }

    public boolean isSetSelectors() {
        return (this.selectors != null);
    }

    public ServerSslType getSsl() {
        return ssl;
    }

    public void setSsl(ServerSslType value) {
        this.ssl = value;
    }

    public boolean isSetSsl() {
        return (this.ssl != null);
    }

    public Boolean getUseDualSelector() {
        return useDualSelector;
    }

    public void setUseDualSelector(Boolean value) {
        this.useDualSelector = value;
    }

    public boolean isSetUseDualSelector() {
        return (this.useDualSelector != null);
    }

    public Integer getDefaultListenPort() {
        return Integer.valueOf(9736);
    }

    // Only an absent port is filled and marked. A port read from the input is left alone and stays
    // unmarked. A second call finds the port set and changes nothing. The ssl child fills its own
    // defaults.
    public void fillDefault() throws JAXBException {
        if (!isSetListenPort()) {
            setListenPort(getDefaultListenPort());
            _defaultFillMap.put("listen-port", Boolean.TRUE);
        }
        if (isSetSsl()) {
            getSsl().fillDefault();
        }
    }

    public void cleanDefault() {
        // Both tests matter. The marker says the value came from fillDefault, and isSetListenPort
        // skips a port already cleared. A port from the input has no marker and survives.
        if ((_defaultFillMap.get("listen-port") != null) && isSetListenPort()) {
            setListenPort(null);
            _defaultFillMap.remove("listen-port");
        }
        if (isSetSsl()) {
            getSsl().cleanDefault();
        }
    }

    public ListenerType cloneListenerType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        ListenerType instance;
        try {
            // The runtime class needs a no-argument constructor, or the failure comes out as an
            // unchecked RuntimeException.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneListenerType();
    }

    public ListenerType cloneType(ListenerType instance) throws JAXBException {
        // The fill markers travel with the copy, so cleanDefault on the copy removes the same
        // filled port. Integer, Boolean and String values are shared, being immutable; only ssl is
        // deep-copied.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetBacklog()) {
            instance.setBacklog(getBacklog());
        }
        if (isSetKeepAliveTimeout()) {
            instance.setKeepAliveTimeout(getKeepAliveTimeout());
        }
        if (isSetListenAddress()) {
            instance.setListenAddress(getListenAddress());
        }
        if (isSetListenPort()) {
            instance.setListenPort(getListenPort());
        }
        if (isSetName()) {
            instance.setName(getName());
        }
        if (isSetReadTimeout()) {
            instance.setReadTimeout(getReadTimeout());
        }
        if (isSetReservedThreadNum()) {
            instance.setReservedThreadNum(getReservedThreadNum());
        }
        if (isSetSelectors()) {
            instance.setSelectors(getSelectors());
        }
        if (isSetSsl()) {
            instance.setSsl(getSsl().cloneServerSslType());
        }
        if (isSetUseDualSelector()) {
            instance.setUseDualSelector(getUseDualSelector());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        // The argument is ignored; the element name is fixed.
        return "listener";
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
        // equals and hashCode use the same helper pair; keep them changed together.
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
