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
 * <p>Java class for jeus-module-idType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jeus-module-idType", propOrder = {"applicationName", "moduleName", "standaloneModuleName"})
public class JeusModuleIdType implements Serializable, JeusBindingInterface {

    // Three optional string children, written in propOrder order. A null field is left out of the
    // XML and counts as not set.
    @XmlElement(name = "application-name")
    protected String applicationName;
    @XmlElement(name = "module-name")
    protected String moduleName;
    @XmlElement(name = "standalone-module-name")
    protected String standaloneModuleName;

    // @XmlTransient keeps these out of the XML only. They are still part of Java serialization,
    // and cloneType copies the map's entries.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String value) {
        this.applicationName = value;
    }

    public boolean isSetApplicationName() {
        return (this.applicationName != null);
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String value) {
        this.moduleName = value;
    }

    public boolean isSetModuleName() {
        return (this.moduleName != null);
    }

    public String getStandaloneModuleName() {
        return standaloneModuleName;
    }

    public void setStandaloneModuleName(String value) {
        this.standaloneModuleName = value;
    }

    public boolean isSetStandaloneModuleName() {
        return (this.standaloneModuleName != null);
    }

    // No child is a binding type, so there is nothing to fill or clean, and both bodies are empty.
    public void fillDefault() throws JAXBException {
    }

    public void cleanDefault() {
    }

    public JeusModuleIdType cloneJeusModuleIdType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        JeusModuleIdType instance;
        try {
            // Needs a no-argument constructor reachable by reflection. A failure is rethrown
            // unchecked because only JAXBException is declared.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneJeusModuleIdType();
    }

    public JeusModuleIdType cloneType(JeusModuleIdType instance) throws JAXBException {
        // A null field here is skipped, so the target keeps its own value. The strings are shared,
        // which is enough because String is immutable.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetApplicationName()) {
            instance.setApplicationName(getApplicationName());
        }
        if (isSetModuleName()) {
            instance.setModuleName(getModuleName());
        }
        if (isSetStandaloneModuleName()) {
            instance.setStandaloneModuleName(getStandaloneModuleName());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the root element name is fixed.
    public String getRootName(String dummy) {
        return "jeus-module-id";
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

    // equals and hashCode both use the value helpers. Change them together so that equal objects
    // keep equal hash codes.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
