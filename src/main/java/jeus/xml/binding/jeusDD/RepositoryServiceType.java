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
 * <p>Java class for repository-serviceType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "repository-serviceType", propOrder = {"customRepository", "databaseRepository", "xmlFileRepository"})
public class RepositoryServiceType implements Serializable, JeusBindingInterface {

    // The three repository fields are independent here. Nothing in this class stops more than one
    // from being set, and each is cloned, filled and cleaned on its own.
    @XmlElement(name = "custom-repository")
    protected String customRepository;
    @XmlElement(name = "database-repository")
    protected DatabaseRepositoryType databaseRepository;
    @XmlElement(name = "xml-file-repository")
    protected XmlFileRepositoryType xmlFileRepository;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public String getCustomRepository() {
        return customRepository;
    }

    public void setCustomRepository(String value) {
        this.customRepository = value;
    }

    public boolean isSetCustomRepository() {
        return (this.customRepository != null);
    }

    public DatabaseRepositoryType getDatabaseRepository() {
        return databaseRepository;
    }

    public void setDatabaseRepository(DatabaseRepositoryType value) {
        this.databaseRepository = value;
    }

    public boolean isSetDatabaseRepository() {
        return (this.databaseRepository != null);
    }

    public XmlFileRepositoryType getXmlFileRepository() {
        return xmlFileRepository;
    }

    public void setXmlFileRepository(XmlFileRepositoryType value) {
        this.xmlFileRepository = value;
    }

    public boolean isSetXmlFileRepository() {
        return (this.xmlFileRepository != null);
    }

    public void fillDefault() throws JAXBException {
        // Only the two complex children can hold defaults. customRepository is a string and is
        // left alone.
        if (isSetDatabaseRepository()) {
            getDatabaseRepository().fillDefault();
        }
        if (isSetXmlFileRepository()) {
            getXmlFileRepository().fillDefault();
        }
    }

    // Mirrors fillDefault: the same two children, in the same order.
    public void cleanDefault() {
        if (isSetDatabaseRepository()) {
            getDatabaseRepository().cleanDefault();
        }
        if (isSetXmlFileRepository()) {
            getXmlFileRepository().cleanDefault();
        }
    }

    public RepositoryServiceType cloneRepositoryServiceType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        RepositoryServiceType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneRepositoryServiceType();
    }

    // Overlays this object on the target. Fields unset here do not clear the target's fields.
    public RepositoryServiceType cloneType(RepositoryServiceType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetCustomRepository()) {
            instance.setCustomRepository(getCustomRepository());
        }
        if (isSetDatabaseRepository()) {
            // Nested types are cloned through their own clone methods, so the copy owns separate
            // objects. Only the string is shared.
            instance.setDatabaseRepository(getDatabaseRepository().cloneDatabaseRepositoryType());
        }
        if (isSetXmlFileRepository()) {
            instance.setXmlFileRepository(getXmlFileRepository().cloneXmlFileRepositoryType());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        // A fixed element name; the argument is not used.
        return "repository-service";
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
