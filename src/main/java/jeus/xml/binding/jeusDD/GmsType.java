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
 * <p>Java class for gmsType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "gmsType", propOrder = {"discoveryTimeout", "failureDetectionTimeout", "failureDetectionTries", "failureVerificationTimeout"})
public class GmsType implements Serializable, JeusBindingInterface {

    @XmlElement(name = "discovery-timeout")
    protected String discoveryTimeout;
    @XmlElement(name = "failure-detection-timeout")
    protected String failureDetectionTimeout;
    @XmlElement(name = "failure-detection-tries")
    protected String failureDetectionTries;
    @XmlElement(name = "failure-verification-timeout")
    protected String failureVerificationTimeout;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public String getDiscoveryTimeout() {
        return discoveryTimeout;
    }

    public void setDiscoveryTimeout(String value) {
        this.discoveryTimeout = value;
    }

    public boolean isSetDiscoveryTimeout() {
        return (this.discoveryTimeout != null);
    }

    public String getFailureDetectionTimeout() {
        return failureDetectionTimeout;
    }

    public void setFailureDetectionTimeout(String value) {
        this.failureDetectionTimeout = value;
    }

    public boolean isSetFailureDetectionTimeout() {
        return (this.failureDetectionTimeout != null);
    }

    public String getFailureDetectionTries() {
        return failureDetectionTries;
    }

    public void setFailureDetectionTries(String value) {
        this.failureDetectionTries = value;
    }

    public boolean isSetFailureDetectionTries() {
        return (this.failureDetectionTries != null);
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

    public void fillDefault() throws JAXBException {
    }

    public void cleanDefault() {
    }

    public GmsType cloneGmsType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        GmsType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneGmsType();
    }

    public GmsType cloneType(GmsType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetDiscoveryTimeout()) {
            instance.setDiscoveryTimeout(getDiscoveryTimeout());
        }
        if (isSetFailureDetectionTimeout()) {
            instance.setFailureDetectionTimeout(getFailureDetectionTimeout());
        }
        if (isSetFailureDetectionTries()) {
            instance.setFailureDetectionTries(getFailureDetectionTries());
        }
        if (isSetFailureVerificationTimeout()) {
            instance.setFailureVerificationTimeout(getFailureVerificationTimeout());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "gms";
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
