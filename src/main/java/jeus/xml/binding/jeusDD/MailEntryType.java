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
 * <p>Java class for mail-entryType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "mail-entryType", propOrder = {"exportName", "mailProperty"})
public class MailEntryType implements Serializable, JeusBindingInterface {

    @XmlElement(name = "export-name")
    protected String exportName;
    // A live list, created on first read; null and empty both count as unset.
    @XmlElement(name = "mail-property")
    protected List<MailPropertyType> mailProperty;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public String getExportName() {
        return exportName;
    }

    public void setExportName(String value) {
        this.exportName = value;
    }

    public boolean isSetExportName() {
        return (this.exportName != null);
    }

    /**
     * Gets the value of the mailProperty property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<MailPropertyType> getMailProperty() {
        if (mailProperty == null) {
            mailProperty = new ArrayList<MailPropertyType>();
        }
        return this.mailProperty;
    }

    // An empty list counts as unset, so fill, clean and clone skip it.
    public boolean isSetMailProperty() {
        return ((this.mailProperty != null) && (!this.mailProperty.isEmpty()));
    }

    public void unsetMailProperty() {
        this.mailProperty = null;
    }

    // This type has no defaults of its own; only each mail property is filled.
    public void fillDefault() throws JAXBException {
        if (isSetMailProperty()) {
            for (MailPropertyType item : getMailProperty()) {
                item.fillDefault();
            }
        }
    }

    public void cleanDefault() {
        if (isSetMailProperty()) {
            for (MailPropertyType item : getMailProperty()) {
                item.cleanDefault();
            }
        }
    }

    public MailEntryType cloneMailEntryType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        MailEntryType instance;
        try {
            // The runtime class needs a no-argument constructor, or the failure comes out as an
            // unchecked RuntimeException rather than JAXBException.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneMailEntryType();
    }

    public MailEntryType cloneType(MailEntryType instance) throws JAXBException {
        // Markers are copied so cleanDefault on the copy acts as on the original. Mail properties
        // are deep-copied and appended to any the instance already holds; the export name string
        // is shared.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetExportName()) {
            instance.setExportName(getExportName());
        }
        if (isSetMailProperty()) {
            List<MailPropertyType> dest = instance.getMailProperty();
            for (MailPropertyType item : getMailProperty()) {
                dest.add(item.cloneMailPropertyType());
            }
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "mail-entry";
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
        // equals and hashCode use the same helper pair; keep them changed together so equal
        // objects hash alike.
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
