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
 * <p>Java class for domain-backupType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "domain-backupType", propOrder = {"backupDir", "backupOnBoot", "nodeName"})
public class DomainBackupType implements Serializable, JeusBindingInterface {

    @XmlElement(name = "backup-dir")
    protected String backupDir;
    // Boolean rather than boolean, so an absent element (null) can be told apart from an explicit
    // false.
    @XmlElement(name = "backup-on-boot")
    protected Boolean backupOnBoot;
    @XmlElement(name = "node-name")
    protected String nodeName;

    // Keys are XML element names that fillDefault filled. This type fills none, so the map only
    // gains entries from a clone source.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public String getBackupDir() {
        return backupDir;
    }

    public void setBackupDir(String value) {
        this.backupDir = value;
    }

    public boolean isSetBackupDir() {
        return (this.backupDir != null);
    }

    public Boolean getBackupOnBoot() {
        return backupOnBoot;
    }

    public void setBackupOnBoot(Boolean value) {
        this.backupOnBoot = value;
    }

    public boolean isSetBackupOnBoot() {
        return (this.backupOnBoot != null);
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String value) {
        this.nodeName = value;
    }

    public boolean isSetNodeName() {
        return (this.nodeName != null);
    }

    // Empty because no element here declares a default; backupOnBoot stays null when absent.
    public void fillDefault() throws JAXBException {
    }

    public void cleanDefault() {
    }

    public DomainBackupType cloneDomainBackupType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        DomainBackupType instance;
        try {
            // The constructor must take no arguments and be accessible to this class; a reflective
            // failure is rethrown unchecked.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneDomainBackupType();
    }

    public DomainBackupType cloneType(DomainBackupType instance) throws JAXBException {
        // Copying the default marks lets cleanDefault behave the same on the copy.
        instance._defaultFillMap.putAll(_defaultFillMap);
        // Only non-null fields are copied; String and Boolean values are immutable, so sharing
        // them is harmless.
        if (isSetBackupDir()) {
            instance.setBackupDir(getBackupDir());
        }
        if (isSetBackupOnBoot()) {
            instance.setBackupOnBoot(getBackupOnBoot());
        }
        if (isSetNodeName()) {
            instance.setNodeName(getNodeName());
        }
        // The copy's own JeusBinding receives the binding data, so the two objects do not share
        // it.
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the root element is always "domain-backup".
    public String getRootName(String dummy) {
        return "domain-backup";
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
        // equals and hashCode delegate to matching helpers and must change together.
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
