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
 * <p>Java class for smtp-senderType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "smtp-senderType", propOrder = {"bccAddress", "ccAddress", "fromAddress", "property", "senderId", "senderPassword", "smtpHostAddress", "toAddress"})
public class SmtpSenderType implements Serializable, JeusBindingInterface {

    // Each field is null while its element is absent, and the isSet methods test exactly that.
    // fillDefault gives none of these scalar fields a value.
    @XmlElement(name = "bcc-address")
    protected String bccAddress;
    @XmlElement(name = "cc-address")
    protected String ccAddress;
    @XmlElement(name = "from-address")
    protected String fromAddress;
    // No XmlElement name is given, so the element takes the field name, "property".
    protected List<PropertyType> property;
    @XmlElement(name = "sender-id")
    protected String senderId;
    @XmlElement(name = "sender-password")
    protected String senderPassword;
    @XmlElement(name = "smtp-host-address")
    protected String smtpHostAddress;
    @XmlElement(name = "to-address")
    protected String toAddress;

    // Records, by element name, which values fillDefault supplied. It is transient, so it is never
    // written to XML. This type fills nothing itself, so the map holds only what cloneType copies
    // in.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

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

    // An empty list counts as unset, so fillDefault, cleanDefault and cloneType treat an empty
    // list as absent.
    public boolean isSetProperty() {
        return ((this.property != null) && (!this.property.isEmpty()));
    }

    // This drops the reference rather than clearing the list. A list obtained earlier from
    // getProperty still exists but no longer belongs to this object.
    public void unsetProperty() {
        this.property = null;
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

    // Defaults reach only the nested properties; the scalar fields are left as they are.
    public void fillDefault() throws JAXBException {
        if (isSetProperty()) {
            for (PropertyType item : getProperty()) {
                item.fillDefault();
            }
        }
    }

    public void cleanDefault() {
        if (isSetProperty()) {
            for (PropertyType item : getProperty()) {
                item.cleanDefault();
            }
        }
    }

    public SmtpSenderType cloneSmtpSenderType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        SmtpSenderType instance;
        try {
            // A subclass must keep a no-argument constructor. A reflective failure comes out as an
            // unchecked RuntimeException, not a JAXBException.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneSmtpSenderType();
    }

    public SmtpSenderType cloneType(SmtpSenderType instance) throws JAXBException {
        // Copying the markers lets cleanDefault on the copy strip the same filled-in values as on
        // this object.
        instance._defaultFillMap.putAll(_defaultFillMap);
        // Strings are immutable, so the copy can share them.
        if (isSetBccAddress()) {
            instance.setBccAddress(getBccAddress());
        }
        if (isSetCcAddress()) {
            instance.setCcAddress(getCcAddress());
        }
        if (isSetFromAddress()) {
            instance.setFromAddress(getFromAddress());
        }
        // Each property is cloned, so editing one in the copy leaves this object unchanged. An
        // empty list leaves the copy's list null.
        if (isSetProperty()) {
            List<PropertyType> dest = instance.getProperty();
            for (PropertyType item : getProperty()) {
                dest.add(item.clonePropertyType());
            }
        }
        if (isSetSenderId()) {
            instance.setSenderId(getSenderId());
        }
        if (isSetSenderPassword()) {
            instance.setSenderPassword(getSenderPassword());
        }
        if (isSetSmtpHostAddress()) {
            instance.setSmtpHostAddress(getSmtpHostAddress());
        }
        if (isSetToAddress()) {
            instance.setToAddress(getToAddress());
        }
        // The copy's binding is the one created with the new instance, so the copy and the
        // original hold separate binding objects.
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the root element name is fixed.
    public String getRootName(String dummy) {
        return "smtp-sender";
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
        // equals and hashCode both go through JeusBindingInterface. Change them together so that
        // equal objects keep equal hash codes.
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
