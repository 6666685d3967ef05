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
 * <p>Java class for session-configType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "session-configType", propOrder = {"sessionCookie", "trackingMode"})
public class SessionConfigType implements Serializable, JeusBindingInterface {

    @XmlElement(name = "session-cookie")
    protected SessionCookieConfigType sessionCookie;
    @XmlElement(name = "tracking-mode")
    protected SessionTrackingModeType trackingMode;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public SessionCookieConfigType getSessionCookie() {
        return sessionCookie;
    }

    public void setSessionCookie(SessionCookieConfigType value) {
        this.sessionCookie = value;
    }

    public boolean isSetSessionCookie() {
        return (this.sessionCookie != null);
    }

    public SessionTrackingModeType getTrackingMode() {
        return trackingMode;
    }

    public void setTrackingMode(SessionTrackingModeType value) {
        this.trackingMode = value;
    }

    public boolean isSetTrackingMode() {
        return (this.trackingMode != null);
    }

    // Recurses into each child only when it is present. With both absent, this does nothing.
    public void fillDefault() throws JAXBException {
        if (isSetSessionCookie()) {
            getSessionCookie().fillDefault();
        }
        if (isSetTrackingMode()) {
            getTrackingMode().fillDefault();
        }
    }

    // Mirrors fillDefault over the same two children.
    public void cleanDefault() {
        if (isSetSessionCookie()) {
            getSessionCookie().cleanDefault();
        }
        if (isSetTrackingMode()) {
            getTrackingMode().cleanDefault();
        }
    }

    public SessionConfigType cloneSessionConfigType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        SessionConfigType instance;
        try {
            // Requires a callable no-argument constructor on the runtime class. A reflective
            // failure surfaces as an unchecked RuntimeException.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneSessionConfigType();
    }

    // Both children are deep-copied through their own clone methods. An unset child here leaves
    // the target's value for that child as it was.
    public SessionConfigType cloneType(SessionConfigType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetSessionCookie()) {
            instance.setSessionCookie(getSessionCookie().cloneSessionCookieConfigType());
        }
        if (isSetTrackingMode()) {
            instance.setTrackingMode(getTrackingMode().cloneSessionTrackingModeType());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is unused; the name is fixed.
    public String getRootName(String dummy) {
        return "session-config";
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

    // equals and hashCode both go through JeusBindingInterface helpers and must stay paired.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
