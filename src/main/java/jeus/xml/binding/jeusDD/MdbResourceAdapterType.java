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
 * <p>Java class for mdb-resource-adapterType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "mdb-resource-adapterType", propOrder = {"logXaRecoveryInformation", "resourceAdapterModuleId", "activationConfig"})
public class MdbResourceAdapterType implements Serializable, JeusBindingInterface {

    // Element order in XML follows propOrder, not the order of these fields.
    @XmlElement(name = "log-xa-recovery-information")
    protected Boolean logXaRecoveryInformation;
    @XmlElement(name = "resource-adapter-module-id")
    protected JeusModuleIdType resourceAdapterModuleId;
    @XmlElement(name = "activation-config")
    protected ActivationConfigType activationConfig;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    // Three states: null means the element is absent, otherwise true or false. Unboxing a null
    // value into a boolean throws.
    public Boolean getLogXaRecoveryInformation() {
        return logXaRecoveryInformation;
    }

    public void setLogXaRecoveryInformation(Boolean value) {
        this.logXaRecoveryInformation = value;
    }

    public boolean isSetLogXaRecoveryInformation() {
        return (this.logXaRecoveryInformation != null);
    }

    public JeusModuleIdType getResourceAdapterModuleId() {
        return resourceAdapterModuleId;
    }

    public void setResourceAdapterModuleId(JeusModuleIdType value) {
        this.resourceAdapterModuleId = value;
    }

    public boolean isSetResourceAdapterModuleId() {
        return (this.resourceAdapterModuleId != null);
    }

    public ActivationConfigType getActivationConfig() {
        return activationConfig;
    }

    public void setActivationConfig(ActivationConfigType value) {
        this.activationConfig = value;
    }

    public boolean isSetActivationConfig() {
        return (this.activationConfig != null);
    }

    // The Boolean field has no defaults of its own; only the two nested types are recursed into,
    // each only when present.
    public void fillDefault() throws JAXBException {
        if (isSetResourceAdapterModuleId()) {
            getResourceAdapterModuleId().fillDefault();
        }
        if (isSetActivationConfig()) {
            getActivationConfig().fillDefault();
        }
    }

    public void cleanDefault() {
        if (isSetResourceAdapterModuleId()) {
            getResourceAdapterModuleId().cleanDefault();
        }
        if (isSetActivationConfig()) {
            getActivationConfig().cleanDefault();
        }
    }

    public MdbResourceAdapterType cloneMdbResourceAdapterType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        MdbResourceAdapterType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // A reflective failure, such as a subclass without an accessible no-argument
            // constructor, is thrown unchecked.
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneMdbResourceAdapterType();
    }

    // Fields that are unset (null) are skipped, so the target keeps whatever values it had for
    // them.
    public MdbResourceAdapterType cloneType(MdbResourceAdapterType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetLogXaRecoveryInformation()) {
            // Boolean values are immutable, so the reference is copied as is.
            instance.setLogXaRecoveryInformation(getLogXaRecoveryInformation());
        }
        if (isSetResourceAdapterModuleId()) {
            // The nested types are deep-copied through their own clone methods, so editing the
            // copy's module id or activation config leaves this object unchanged.
            instance.setResourceAdapterModuleId(getResourceAdapterModuleId().cloneJeusModuleIdType());
        }
        if (isSetActivationConfig()) {
            instance.setActivationConfig(getActivationConfig().cloneActivationConfigType());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the root element name is fixed.
    public String getRootName(String dummy) {
        return "mdb-resource-adapter";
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
