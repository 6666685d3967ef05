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
 * <p>Java class for mail-sourceType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "mail-sourceType", propOrder = {"mailEntry"})
public class MailSourceType implements Serializable, JeusBindingInterface {

    @XmlElement(name = "mail-entry")
    protected List<MailEntryType> mailEntry;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    /**
     * Gets the value of the mailEntry property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<MailEntryType> getMailEntry() {
        // Created on first use, so the getter never returns null, and callers may add to the
        // returned list directly.
        if (mailEntry == null) {
            mailEntry = new ArrayList<MailEntryType>();
        }
        return this.mailEntry;
    }

    public boolean isSetMailEntry() {
        // An empty list counts as unset. fillDefault, cleanDefault and cloneType all skip it, so
        // cloning an object whose list is empty leaves the target's list null.
        return ((this.mailEntry != null) && (!this.mailEntry.isEmpty()));
    }

    public void unsetMailEntry() {
        // Drops the list. A list returned earlier by getMailEntry is no longer attached to this
        // object.
        this.mailEntry = null;
    }

    public void fillDefault() throws JAXBException {
        if (isSetMailEntry()) {
            // Entries are visited in list order. A null entry would throw a NullPointerException
            // here.
            for (MailEntryType item : getMailEntry()) {
                item.fillDefault();
            }
        }
    }

    public void cleanDefault() {
        if (isSetMailEntry()) {
            for (MailEntryType item : getMailEntry()) {
                item.cleanDefault();
            }
        }
    }

    public MailSourceType cloneMailSourceType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        MailSourceType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneMailSourceType();
    }

    public MailSourceType cloneType(MailSourceType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetMailEntry()) {
            // Calling the getter on the target creates its list if needed. New entries are
            // appended after any entries the target already holds.
            List<MailEntryType> dest = instance.getMailEntry();
            for (MailEntryType item : getMailEntry()) {
                // Each entry is deep-copied, so the copy and this object share no MailEntryType
                // objects.
                dest.add(item.cloneMailEntryType());
            }
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "mail-source";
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
