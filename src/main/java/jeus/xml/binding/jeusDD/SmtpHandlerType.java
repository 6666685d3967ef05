package jeus.xml.binding.jeusDD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for smtp-handlerType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "smtp-handlerType", propOrder = {"bccAddress", "ccAddress", "fromAddress", "property", "senderId", "senderPassword", "smtpHostAddress", "toAddress", "sendForAllMessages"})
public class SmtpHandlerType extends CommonHandlerType implements Serializable {

    @XmlElement(name = "bcc-address")
    protected String bccAddress;
    @XmlElement(name = "cc-address")
    protected String ccAddress;
    @XmlElement(name = "from-address")
    protected String fromAddress;
    // A null list and an empty list are both treated as unset by isSetProperty.
    protected List<PropertyType> property;
    @XmlElement(name = "sender-id")
    protected String senderId;
    @XmlElement(name = "sender-password")
    protected String senderPassword;
    @XmlElement(name = "smtp-host-address")
    protected String smtpHostAddress;
    @XmlElement(name = "to-address")
    protected String toAddress;
    @XmlElement(name = "send-for-all-messages")
    protected Boolean sendForAllMessages;

    public String getBccAddress() {
        return bccAddress;
    }

    public void setBccAddress(String value) {
        this.bccAddress = value;
    }

    public boolean isSetBccAddress() {
        return (this.bccAddress != null);
    }

    public String getCcAddress() {
        return ccAddress;
    }

    public void setCcAddress(String value) {
        this.ccAddress = value;
    }

    public boolean isSetCcAddress() {
        return (this.ccAddress != null);
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String value) {
        this.fromAddress = value;
    }

    public boolean isSetFromAddress() {
        return (this.fromAddress != null);
    }

    /**
     * Gets the value of the property property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<PropertyType> getProperty() {
        if (property == null) {
            property = new ArrayList<PropertyType>();
        }
        return this.property;
    }

    // An empty list counts as unset. Cloning then skips the list entirely, and the target's list
    // is neither created nor cleared.
    public boolean isSetProperty() {
        return ((this.property != null) && (!this.property.isEmpty()));
    }

    // Any list returned earlier by getProperty is detached: later changes to it no longer reach
    // this object, and the next getProperty call creates a new list.
    public void unsetProperty() {
        this.property = null;
    }

    /**
     * Replaces the list; the given list itself is kept, not a copy of it.
     */
    public void setProperty(List<PropertyType> value) {
        this.property = value;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String value) {
        this.senderId = value;
    }

    public boolean isSetSenderId() {
        return (this.senderId != null);
    }

    public String getSenderPassword() {
        return senderPassword;
    }

    public void setSenderPassword(String value) {
        this.senderPassword = value;
    }

    public boolean isSetSenderPassword() {
        return (this.senderPassword != null);
    }

    public String getSmtpHostAddress() {
        return smtpHostAddress;
    }

    public void setSmtpHostAddress(String value) {
        this.smtpHostAddress = value;
    }

    public boolean isSetSmtpHostAddress() {
        return (this.smtpHostAddress != null);
    }

    public String getToAddress() {
        return toAddress;
    }

    public void setToAddress(String value) {
        this.toAddress = value;
    }

    public boolean isSetToAddress() {
        return (this.toAddress != null);
    }

    public Boolean getSendForAllMessages() {
        return sendForAllMessages;
    }

    public void setSendForAllMessages(Boolean value) {
        this.sendForAllMessages = value;
    }

    public boolean isSetSendForAllMessages() {
        return (this.sendForAllMessages != null);
    }

    // Inherited state is defaulted first, then each property item in list order.
    public void fillDefault() throws JAXBException {
        super.fillDefault();
        if (isSetProperty()) {
            for (PropertyType item : getProperty()) {
                item.fillDefault();
            }
        }
    }

    // Mirrors fillDefault: the superclass first, then each property item.
    public void cleanDefault() {
        super.cleanDefault();
        if (isSetProperty()) {
            for (PropertyType item : getProperty()) {
                item.cleanDefault();
            }
        }
    }

    public SmtpHandlerType cloneSmtpHandlerType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        SmtpHandlerType instance;
        // Requires a callable no-argument constructor on the runtime class; a failure is rethrown
        // unchecked.
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneSmtpHandlerType();
    }

    public SmtpHandlerType cloneType(SmtpHandlerType instance) throws JAXBException {
        // Inherited state is copied before the fields declared here.
        super.cloneType(instance);
        if (isSetBccAddress()) {
            instance.setBccAddress(getBccAddress());
        }
        if (isSetCcAddress()) {
            instance.setCcAddress(getCcAddress());
        }
        if (isSetFromAddress()) {
            instance.setFromAddress(getFromAddress());
        }
        if (isSetProperty()) {
            // Cloned items are appended to the target's list, so items the target already holds
            // are kept. For example, a target with 1 item receiving 2 ends up with 3.
            List<PropertyType> dest = instance.getProperty();
            for (PropertyType item : getProperty()) {
                dest.add(item.clonePropertyType());
            }
        }
        if (isSetSenderId()) {
            instance.setSenderId(getSenderId());
        }
        if (isSetSenderPassword()) {
            // The password string is copied as it is, with no transformation.
            instance.setSenderPassword(getSenderPassword());
        }
        if (isSetSmtpHostAddress()) {
            instance.setSmtpHostAddress(getSmtpHostAddress());
        }
        if (isSetToAddress()) {
            instance.setToAddress(getToAddress());
        }
        if (isSetSendForAllMessages()) {
            instance.setSendForAllMessages(getSendForAllMessages());
        }
        return instance;
    }

}
