package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for resource-refType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "resource-refType", propOrder = {
    "resRefName",
    "resType",
    "resAuth",
    "resSharingScope",
    "mappedName",
    "injectionTarget",
    "lookupName"
})
public class ResourceRefType
    implements Serializable
{

    // Elements are written in propOrder, from res-ref-name through lookup-name. Each field name
    // here must appear in that list.
    @XmlElement(name = "res-ref-name")
    protected JndiNameType resRefName;
    @XmlElement(name = "res-type")
    protected FullyQualifiedClassType resType;
    @XmlElement(name = "res-auth")
    protected ResAuthType resAuth;
    @XmlElement(name = "res-sharing-scope")
    protected ResSharingScopeType resSharingScope;
    @XmlElement(name = "mapped-name")
    protected XsdStringType mappedName;
    @XmlElement(name = "injection-target")
    protected java.util.List<InjectionTargetType> injectionTarget;
    @XmlElement(name = "lookup-name")
    protected XsdStringType lookupName;

    public JndiNameType getResRefName() {
        return resRefName;
    }

    public FullyQualifiedClassType getResType() {
        return resType;
    }

    public boolean isSetResType() {
        return (this.resType!= null);
    }

    public ResAuthType getResAuth() {
        return resAuth;
    }

    // Checks only for null. The text inside res-auth is not examined here.
    public boolean isSetResAuth() {
        return (this.resAuth!= null);
    }

    public ResSharingScopeType getResSharingScope() {
        return resSharingScope;
    }

    public boolean isSetResSharingScope() {
        return (this.resSharingScope!= null);
    }

    public XsdStringType getMappedName() {
        return mappedName;
    }

    public boolean isSetMappedName() {
        return (this.mappedName!= null);
    }

    // Never returns null. A new empty list is stored on first call, so entries are added to the
    // returned live list.
    public java.util.List<InjectionTargetType> getInjectionTarget() {
        if (injectionTarget == null) {
            injectionTarget = new java.util.ArrayList<InjectionTargetType>();
        }
        return this.injectionTarget;
    }

    public XsdStringType getLookupName() {
        return lookupName;
    }

    // Null means lookup-name was absent. Only the field's presence is tested.
    public boolean isSetLookupName() {
        return (this.lookupName!= null);
    }
}
