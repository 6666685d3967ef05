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
 * <p>Java class for specific-scope-clusterType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "specific-scope-clusterType", propOrder = {"name", "sessionClusterConfig"})
public class SpecificScopeClusterType implements Serializable, JeusBindingInterface {

    // No XmlElement name is given, so the element is "name"; null means absent.
    protected String name;
    // This is a single nested object, null while the element is absent.
    @XmlElement(name = "session-cluster-config")
    protected SessionClusterConfigType sessionClusterConfig;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public boolean isSetName() {
        return (this.name != null);
    }

    public SessionClusterConfigType getSessionClusterConfig() {
        return sessionClusterConfig;
    }

    public void setSessionClusterConfig(SessionClusterConfigType value) {
        this.sessionClusterConfig = value;
    }

    public boolean isSetSessionClusterConfig() {
        return (this.sessionClusterConfig != null);
    }

    // Defaults are applied only inside an existing session-cluster-config. An absent one stays
    // null and none is created.
    public void fillDefault() throws JAXBException {
        if (isSetSessionClusterConfig()) {
            getSessionClusterConfig().fillDefault();
        }
    }

    public void cleanDefault() {
        if (isSetSessionClusterConfig()) {
            getSessionClusterConfig().cleanDefault();
        }
    }

    public SpecificScopeClusterType cloneSpecificScopeClusterType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        SpecificScopeClusterType instance;
        try {
            // A subclass must keep a no-argument constructor. A reflective failure surfaces as an
            // unchecked RuntimeException.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneSpecificScopeClusterType();
    }

    public SpecificScopeClusterType cloneType(SpecificScopeClusterType instance) throws JAXBException {
        // Copying the markers lets cleanDefault on the copy undo the same defaults.
        instance._defaultFillMap.putAll(_defaultFillMap);
        // The String is immutable, so it is shared.
        if (isSetName()) {
            instance.setName(getName());
        }
        // The nested config is cloned, so changes to the copy's config leave this one intact.
        if (isSetSessionClusterConfig()) {
            instance.setSessionClusterConfig(getSessionClusterConfig().cloneSessionClusterConfigType());
        }
        // The copy keeps its own binding object, created with the instance.
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the root name is fixed.
    public String getRootName(String dummy) {
        return "specific-scope-cluster";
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

    // equals and hashCode share one helper. Keep them in step.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
