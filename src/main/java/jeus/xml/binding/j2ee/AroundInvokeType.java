package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for around-invokeType complex type.
 *
 * Read by the EJB descriptor processing, which finds the around-invoke method by these names.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "around-invokeType", propOrder = {
    "className",
    "methodName"
})
public class AroundInvokeType
    implements Serializable
{

    // Both members have plain getters, with no setters or isSet checks. Either getter returns null
    // when its element was absent.
    @XmlElement(name = "class-name")
    protected FullyQualifiedClassType className;
    @XmlElement(name = "method-name")
    protected JavaIdentifierType methodName;

    public FullyQualifiedClassType getClassName() {
        return className;
    }

    public JavaIdentifierType getMethodName() {
        return methodName;
    }
}
