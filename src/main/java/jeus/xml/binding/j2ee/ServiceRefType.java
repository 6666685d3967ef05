package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for service-refType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "service-refType", propOrder = {
    "serviceRefName",
    "serviceInterface",
    "serviceRefType",
    "wsdlFile",
    "handlerChains",
    "mappedName",
    "injectionTarget",
    "lookupName"
})
public class ServiceRefType
    implements Serializable
{

    // The fields must match propOrder: a bound field left out of it, or a name in it with no
    // field, makes JAXB reject the class when the context is built.
    @XmlElement(name = "service-ref-name")
    protected JndiNameType serviceRefName;
    @XmlElement(name = "service-interface")
    protected FullyQualifiedClassType serviceInterface;
    @XmlElement(name = "service-ref-type")
    protected FullyQualifiedClassType serviceRefType;
    @XmlElement(name = "wsdl-file")
    protected XsdAnyURIType wsdlFile;
    @XmlElement(name = "handler-chains")
    protected HandlerChainsType handlerChains;
    @XmlElement(name = "mapped-name")
    protected XsdStringType mappedName;
    // Zero or more injection-target elements, kept in document order.
    @XmlElement(name = "injection-target")
    protected java.util.List<InjectionTargetType> injectionTarget;
    @XmlElement(name = "lookup-name")
    protected XsdStringType lookupName;

    // service-ref-name has no isSet method; a null return means the element was absent.
    public JndiNameType getServiceRefName() {
        return serviceRefName;
    }

    public FullyQualifiedClassType getServiceInterface() {
        return serviceInterface;
    }

    // Each isSet method here only tests its field for null.
    public boolean isSetServiceInterface() {
        return (this.serviceInterface!= null);
    }

    public FullyQualifiedClassType getServiceRefType() {
        return serviceRefType;
    }

    public boolean isSetServiceRefType() {
        return (this.serviceRefType!= null);
    }

    public XsdAnyURIType getWsdlFile() {
        return wsdlFile;
    }

    public boolean isSetWsdlFile() {
        return (this.wsdlFile!= null);
    }

    public HandlerChainsType getHandlerChains() {
        return handlerChains;
    }

    public boolean isSetHandlerChains() {
        return (this.handlerChains!= null);
    }

    public XsdStringType getMappedName() {
        return mappedName;
    }

    public boolean isSetMappedName() {
        return (this.mappedName!= null);
    }

    // Never returns null: an absent list is created empty on first call. The live list is
    // returned, so adding to it changes this object.
    public java.util.List<InjectionTargetType> getInjectionTarget() {
        if (injectionTarget == null) {
            injectionTarget = new java.util.ArrayList<InjectionTargetType>();
        }
        return this.injectionTarget;
    }

    public XsdStringType getLookupName() {
        return lookupName;
    }

    public boolean isSetLookupName() {
        return (this.lookupName!= null);
    }
}
