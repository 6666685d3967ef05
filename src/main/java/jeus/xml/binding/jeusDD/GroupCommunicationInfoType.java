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
 * <p>Java class for group-communication-infoType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "group-communication-infoType", propOrder = {"heartbeatAddress", "heartbeatPort", "useVirtualMulticast"})
public class GroupCommunicationInfoType implements Serializable, JeusBindingInterface {

    @XmlElement(name = "heartbeat-address")
    protected String heartbeatAddress;
    @XmlElement(name = "heartbeat-port")
    protected String heartbeatPort;
    @XmlElement(name = "use-virtual-multicast")
    protected Boolean useVirtualMulticast;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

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

    public Boolean getUseVirtualMulticast() {
        return useVirtualMulticast;
    }

    public void setUseVirtualMulticast(Boolean value) {
        this.useVirtualMulticast = value;
    }

    public boolean isSetUseVirtualMulticast() {
        return (this.useVirtualMulticast != null);
    }

    public void fillDefault() throws JAXBException {
    }

    public void cleanDefault() {
    }

    public GroupCommunicationInfoType cloneGroupCommunicationInfoType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        GroupCommunicationInfoType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneGroupCommunicationInfoType();
    }

    public GroupCommunicationInfoType cloneType(GroupCommunicationInfoType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetHeartbeatAddress()) {
            instance.setHeartbeatAddress(getHeartbeatAddress());
        }
        if (isSetHeartbeatPort()) {
            instance.setHeartbeatPort(getHeartbeatPort());
        }
        if (isSetUseVirtualMulticast()) {
            instance.setUseVirtualMulticast(getUseVirtualMulticast());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "group-communication-info";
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

}
