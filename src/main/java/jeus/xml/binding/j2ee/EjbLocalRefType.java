package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ejb-local-refType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ejb-local-refType", propOrder = {
    "ejbRefName",
    "ejbRefType",
    "localHome",
    "local",
    "ejbLink",
    "mappedName",
    "injectionTarget",
    "lookupName"
})
public class EjbLocalRefType
    implements Serializable
{

    // Name and type have no isSet checks. Their getters return null when the element is absent.
    @XmlElement(name = "ejb-ref-name")
    protected EjbRefNameType ejbRefName;
    @XmlElement(name = "ejb-ref-type")
    protected EjbRefTypeType ejbRefType;
    @XmlElement(name = "local-home")
    protected LocalHomeType localHome;
    protected LocalType local;
    // Null when the element is absent; isSetEjbLink reports that without a null check.
    @XmlElement(name = "ejb-link")
    protected EjbLinkType ejbLink;
    @XmlElement(name = "mapped-name")
    protected XsdStringType mappedName;
    // Stays null until getInjectionTarget is first called. Entries keep document order.
    @XmlElement(name = "injection-target")
    protected java.util.List<InjectionTargetType> injectionTarget;
    // Last in propOrder, so it is written after every injection-target element.
    @XmlElement(name = "lookup-name")
    protected XsdStringType lookupName;

    public EjbRefNameType getEjbRefName() {
        return ejbRefName;
    }

    public EjbRefTypeType getEjbRefType() {
        return ejbRefType;
    }

    public LocalHomeType getLocalHome() {
        return localHome;
    }

    public boolean isSetLocalHome() {
        return (this.localHome!= null);
    }

    public LocalType getLocal() {
        return local;
    }

    public boolean isSetLocal() {
        return (this.local!= null);
    }

    public EjbLinkType getEjbLink() {
        return ejbLink;
    }

    public boolean isSetEjbLink() {
        return (this.ejbLink!= null);
    }

    public XsdStringType getMappedName() {
        return mappedName;
    }

    public boolean isSetMappedName() {
        return (this.mappedName!= null);
    }

    // Never returns null. The list is created on demand and returned live for direct editing.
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
