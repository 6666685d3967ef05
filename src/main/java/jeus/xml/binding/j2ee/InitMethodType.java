package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for init-methodType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "init-methodType", propOrder = {
    "createMethod",
    "beanMethod"
})
public class InitMethodType
    implements Serializable
{

    // Both parts of one init-method entry use NamedMethodType. Either is null when its element is
    // missing, and neither has an isSet check.
    @XmlElement(name = "create-method")
    protected NamedMethodType createMethod;
    @XmlElement(name = "bean-method")
    protected NamedMethodType beanMethod;

    public NamedMethodType getCreateMethod() {
        return createMethod;
    }

    public NamedMethodType getBeanMethod() {
        return beanMethod;
    }
}
