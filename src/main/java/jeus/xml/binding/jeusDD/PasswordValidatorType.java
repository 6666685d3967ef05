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
 * <p>Java class for password-validatorType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "password-validatorType", propOrder = {"customPasswordValidator", "defaultPasswordValidator"})
public class PasswordValidatorType implements Serializable, JeusBindingInterface {

    // Both validators are optional, so either, both or neither may be present. JAXB writes a null
    // one as no element, and the rest follow propOrder.
    @XmlElement(name = "custom-password-validator")
    protected CustomPasswordValidatorType customPasswordValidator;
    @XmlElement(name = "default-password-validator")
    protected DefaultPasswordValidatorType defaultPasswordValidator;

    // This map is kept out of the XML. A clone gets a new map holding the same entries, copied by
    // putAll, so the values themselves are shared.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public CustomPasswordValidatorType getCustomPasswordValidator() {
        return customPasswordValidator;
    }

    public void setCustomPasswordValidator(CustomPasswordValidatorType value) {
        this.customPasswordValidator = value;
    }

    public boolean isSetCustomPasswordValidator() {
        return (this.customPasswordValidator != null);
    }

    public DefaultPasswordValidatorType getDefaultPasswordValidator() {
        return defaultPasswordValidator;
    }

    public void setDefaultPasswordValidator(DefaultPasswordValidatorType value) {
        this.defaultPasswordValidator = value;
    }

    public boolean isSetDefaultPasswordValidator() {
        return (this.defaultPasswordValidator != null);
    }

    // Only validators that are present are visited, custom before default. A null child is
    // skipped, never created.
    public void fillDefault() throws JAXBException {
        if (isSetCustomPasswordValidator()) {
            getCustomPasswordValidator().fillDefault();
        }
        if (isSetDefaultPasswordValidator()) {
            getDefaultPasswordValidator().fillDefault();
        }
    }

    // This walks the same children in the same order as fillDefault.
    public void cleanDefault() {
        if (isSetCustomPasswordValidator()) {
            getCustomPasswordValidator().cleanDefault();
        }
        if (isSetDefaultPasswordValidator()) {
            getDefaultPasswordValidator().cleanDefault();
        }
    }

    public PasswordValidatorType clonePasswordValidatorType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        PasswordValidatorType instance;
        try {
            // The runtime class needs a no-argument constructor that can be reached. A subclass
            // without one makes every clone fail with an unchecked exception.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return clonePasswordValidatorType();
    }

    // This copies onto the given instance and returns it. Only set properties are written, so a
    // property already set on the target stays when this one's is null. Both validators are
    // deep-copied.
    public PasswordValidatorType cloneType(PasswordValidatorType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetCustomPasswordValidator()) {
            instance.setCustomPasswordValidator(getCustomPasswordValidator().cloneCustomPasswordValidatorType());
        }
        if (isSetDefaultPasswordValidator()) {
            instance.setDefaultPasswordValidator(getDefaultPasswordValidator().cloneDefaultPasswordValidatorType());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "password-validator";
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

    // Equality and hashCode both delegate to JeusBindingInterface. Change both or neither, so
    // equal objects keep equal hashes.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
