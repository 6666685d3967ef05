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
 * <p>Java class for default-password-validatorType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "default-password-validatorType", propOrder = {"maxLength", "minLength"})
public class DefaultPasswordValidatorType implements Serializable, JeusBindingInterface {

    // Both lengths are optional and independent; neither getter supplies a default, so an absent
    // element reads as null.
    @XmlElement(name = "max-length")
    protected Integer maxLength;
    @XmlElement(name = "min-length")
    protected Integer minLength;

    // Stays empty here since fillDefault fills nothing; cloneType still copies it.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public Integer getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(Integer value) {
        this.maxLength = value;
    }

    public boolean isSetMaxLength() {
        return (this.maxLength != null);
    }

    public Integer getMinLength() {
        return minLength;
    }

    public void setMinLength(Integer value) {
        this.minLength = value;
    }

    public boolean isSetMinLength() {
        return (this.minLength != null);
    }

    // Nothing to fill: neither field declares a default, and there are no child types to pass the
    // call to.
    public void fillDefault() throws JAXBException {
    }

    // Empty to match fillDefault; there are no filled values to remove.
    public void cleanDefault() {
    }

    public DefaultPasswordValidatorType cloneDefaultPasswordValidatorType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        DefaultPasswordValidatorType instance;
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
        return cloneDefaultPasswordValidatorType();
    }

    public DefaultPasswordValidatorType cloneType(DefaultPasswordValidatorType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        // Copied only when set, so an unset length stays null in the copy; Integer values are
        // immutable and can be shared.
        if (isSetMaxLength()) {
            instance.setMaxLength(getMaxLength());
        }
        if (isSetMinLength()) {
            instance.setMinLength(getMinLength());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "default-password-validator";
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
