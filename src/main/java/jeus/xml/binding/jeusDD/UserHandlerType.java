package jeus.xml.binding.jeusDD;

import java.io.Serializable;
import java.util.HashMap;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for user-handlerType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "user-handlerType", propOrder = {"formatterClass"})
public class UserHandlerType extends CommonHandlerType implements Serializable {

    // The base type's elements come before formatter-class in the XML, since this type extends
    // CommonHandlerType.
    @XmlElement(name = "formatter-class")
    protected String formatterClass;

    public String getFormatterClass() {
        return formatterClass;
    }

    public void setFormatterClass(String value) {
        this.formatterClass = value;
    }

    public boolean isSetFormatterClass() {
        return (this.formatterClass != null);
    }

    // formatter-class has no default, so only the base type has anything to fill.
    public void fillDefault() throws JAXBException {
        super.fillDefault();
    }

    public void cleanDefault() {
        super.cleanDefault();
    }

    public UserHandlerType cloneUserHandlerType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        UserHandlerType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneUserHandlerType();
    }

    public UserHandlerType cloneType(UserHandlerType instance) throws JAXBException {
        // Base fields are copied first. formatterClass is a String, so sharing the reference is a
        // full copy.
        super.cloneType(instance);
        if (isSetFormatterClass()) {
            instance.setFormatterClass(getFormatterClass());
        }
        return instance;
    }

}
