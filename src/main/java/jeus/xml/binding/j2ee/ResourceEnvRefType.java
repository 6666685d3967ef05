package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for resource-env-refType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "resource-env-refType", propOrder = {
    "resourceEnvRefName",
    "resourceEnvRefType",
    "mappedName",
    "injectionTarget",
    "lookupName"
})
public class ResourceEnvRefType
    implements Serializable
{

    @XmlElement(name = "resource-env-ref-name")
    protected JndiNameType resourceEnvRefName;
    @XmlElement(name = "resource-env-ref-type")
    protected FullyQualifiedClassType resourceEnvRefType;
    @XmlElement(name = "mapped-name")
    protected XsdStringType mappedName;
    // In propOrder, injection-target sits between mapped-name and lookup-name. Moving it changes
    // the written element order.
    @XmlElement(name = "injection-target")
    protected java.util.List<InjectionTargetType> injectionTarget;
    @XmlElement(name = "lookup-name")
    protected XsdStringType lookupName;

    public JndiNameType getResourceEnvRefName() {
        return resourceEnvRefName;
    }

    public FullyQualifiedClassType getResourceEnvRefType() {
        return resourceEnvRefType;
    }

    // Null means resource-env-ref-type was absent. The getter then returns null too.
    public boolean isSetResourceEnvRefType() {
        return (this.resourceEnvRefType!= null);
    }

    public XsdStringType getMappedName() {
        return mappedName;
    }

    public boolean isSetMappedName() {
        return (this.mappedName!= null);
    }

    // Never returns null. A missing list is created empty and stored, so targets are added through
    // the returned list.
    public java.util.List<InjectionTargetType> getInjectionTarget() {
        if (injectionTarget == null) {
            injectionTarget = new java.util.ArrayList<InjectionTargetType>();
        }
        return this.injectionTarget;
    }

    public XsdStringType getLookupName() {
        return lookupName;
    }

    // True only when lookup-name was read; absent means null.
    public boolean isSetLookupName() {
        return (this.lookupName!= null);
    }
}
