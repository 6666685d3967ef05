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
 * <p>Java class for default-audit-serviceType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "default-audit-serviceType", propOrder = {"configFile"})
public class DefaultAuditServiceType implements Serializable, JeusBindingInterface {

    // Optional child; null means the config-file element was absent.
    @XmlElement(name = "config-file")
    protected ConfigFileType configFile;

    // No method here adds entries, but cloneType still copies the map to the new instance.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public ConfigFileType getConfigFile() {
        return configFile;
    }

    public void setConfigFile(ConfigFileType value) {
        this.configFile = value;
    }

    public boolean isSetConfigFile() {
        return (this.configFile != null);
    }

    // This type has no defaults of its own; it only passes the call to a present config-file, and
    // an absent one stays absent.
    public void fillDefault() throws JAXBException {
        if (isSetConfigFile()) {
            getConfigFile().fillDefault();
        }
    }

    public void cleanDefault() {
        if (isSetConfigFile()) {
            getConfigFile().cleanDefault();
        }
    }

    public DefaultAuditServiceType cloneDefaultAuditServiceType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        DefaultAuditServiceType instance;
        try {
            // The runtime class needs an accessible no-argument constructor; a reflective failure
            // is rethrown as RuntimeException, not JAXBException.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneDefaultAuditServiceType();
    }

    public DefaultAuditServiceType cloneType(DefaultAuditServiceType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetConfigFile()) {
            // The child is copied through its own clone method rather than by sharing the
            // reference.
            instance.setConfigFile(getConfigFile().cloneConfigFileType());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the root name is always "default-audit-service".
    public String getRootName(String dummy) {
        return "default-audit-service";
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
