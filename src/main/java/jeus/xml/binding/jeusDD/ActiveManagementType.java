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
 * <p>Java class for active-managementType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "active-managementType", propOrder = {"maxBlockedThread", "maxIdleTime", "emailNotify"})
public class ActiveManagementType implements Serializable, JeusBindingInterface {

    // Boxed so that absence can be told apart. The getters substitute defaults, but the fields
    // themselves stay null.
    @XmlElement(name = "max-blocked-thread")
    protected Integer maxBlockedThread;
    @XmlElement(name = "max-idle-time")
    protected Long maxIdleTime;
    @XmlElement(name = "email-notify")
    protected SmtpSenderType emailNotify;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    /**
     * Gets the value of the maxBlockedThread property, or its default when it is not set.
     */
    public Integer getMaxBlockedThread() {
        // Returns -1 when unset, yet isSetMaxBlockedThread stays false and nothing is written for
        // this element, since JAXB reads the field.
        if (maxBlockedThread == null) {
            return -1;
        }
        return maxBlockedThread;
    }

    public void setMaxBlockedThread(Integer value) {
        this.maxBlockedThread = value;
    }

    public boolean isSetMaxBlockedThread() {
        return (this.maxBlockedThread != null);
    }

    /**
     * Gets the value of the maxIdleTime property, or its default when it is not set.
     */
    public Long getMaxIdleTime() {
        // Returns 60000 when unset without storing it, so the default is never marshalled and
        // isSetMaxIdleTime stays false.
        if (maxIdleTime == null) {
            return 60000L;
        }
        return maxIdleTime;
    }

    public void setMaxIdleTime(Long value) {
        this.maxIdleTime = value;
    }

    public boolean isSetMaxIdleTime() {
        return (this.maxIdleTime != null);
    }

    public SmtpSenderType getEmailNotify() {
        return emailNotify;
    }

    public void setEmailNotify(SmtpSenderType value) {
        this.emailNotify = value;
    }

    public boolean isSetEmailNotify() {
        return (this.emailNotify != null);
    }

    // Only the e-mail child is visited. The two numeric defaults come from the getters and are
    // never stored.
    public void fillDefault() throws JAXBException {
        if (isSetEmailNotify()) {
            getEmailNotify().fillDefault();
        }
    }

    public void cleanDefault() {
        if (isSetEmailNotify()) {
            getEmailNotify().cleanDefault();
        }
    }

    public ActiveManagementType cloneActiveManagementType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        ActiveManagementType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // A subclass without an accessible no-argument constructor fails here with an
            // unchecked exception.
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneActiveManagementType();
    }

    // Copies only set fields, so an unset source never stores the getter defaults -1 or 60000 in a
    // fresh target, and isSet on the copy matches the source.
    public ActiveManagementType cloneType(ActiveManagementType instance) throws JAXBException {
        // Entries are added to the target's existing map and shared, not copied.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetMaxBlockedThread()) {
            instance.setMaxBlockedThread(getMaxBlockedThread());
        }
        if (isSetMaxIdleTime()) {
            instance.setMaxIdleTime(getMaxIdleTime());
        }
        if (isSetEmailNotify()) {
            instance.setEmailNotify(getEmailNotify().cloneSmtpSenderType());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "active-management";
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
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
