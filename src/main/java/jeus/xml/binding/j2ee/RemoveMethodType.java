package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for remove-methodType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "remove-methodType", propOrder = {
    "beanMethod",
    "retainIfException"
})
public class RemoveMethodType
    implements Serializable
{

    @XmlElement(name = "bean-method")
    protected NamedMethodType beanMethod;
    @XmlElement(name = "retain-if-exception")
    protected TrueFalseType retainIfException;

    public NamedMethodType getBeanMethod() {
        return beanMethod;
    }

    // Null when retain-if-exception was absent. Use isSetRetainIfException to test for that.
    public TrueFalseType getRetainIfException() {
        return retainIfException;
    }

    // True only when the element was read. A null field means it was not present.
    public boolean isSetRetainIfException() {
        return (this.retainIfException!= null);
    }
}
