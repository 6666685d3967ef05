package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for injection-targetType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "injection-targetType", propOrder = {
    "injectionTargetClass",
    "injectionTargetName"
})
public class InjectionTargetType
    implements Serializable
{

    // The class and the member name together name one injection target. propOrder writes the class
    // element first when marshalling.
    @XmlElement(name = "injection-target-class")
    protected FullyQualifiedClassType injectionTargetClass;
    @XmlElement(name = "injection-target-name")
    protected JavaIdentifierType injectionTargetName;

    public FullyQualifiedClassType getInjectionTargetClass() {
        return injectionTargetClass;
    }

    public JavaIdentifierType getInjectionTargetName() {
        return injectionTargetName;
    }
}
