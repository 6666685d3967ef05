package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for entity-beanType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "entity-beanType", propOrder = {
    "ejbName",
    "mappedName",
    "home",
    "remote",
    "localHome",
    "local",
    "ejbClass",
    "primKeyClass",
    "reentrant",
    "cmpVersion",
    "abstractSchemaName",
    "cmpField",
    "primkeyField",
    "envEntry",
    "ejbRef",
    "ejbLocalRef",
    "serviceRef",
    "resourceRef",
    "resourceEnvRef",
    "messageDestinationRef",
    "securityRoleRef",
    "securityIdentity",
    "query"
})
public class EntityBeanType
    implements Serializable
{

    // JAXB reads and writes these fields directly, and every field name must appear in propOrder.
    // That list also fixes the order elements are written in, so a new field goes there in schema
    // position.
    @XmlElement(name = "ejb-name")
    protected EjbNameType ejbName;
    @XmlElement(name = "mapped-name")
    protected XsdStringType mappedName;
    // Fields without @XmlElement, such as home, remote, local, reentrant and query, take the field
    // name as their element name. Renaming one changes the XML.
    protected HomeType home;
    protected RemoteType remote;
    @XmlElement(name = "local-home")
    protected LocalHomeType localHome;
    protected LocalType local;
    @XmlElement(name = "ejb-class")
    protected EjbClassType ejbClass;
    @XmlElement(name = "prim-key-class")
    protected FullyQualifiedClassType primKeyClass;
    protected TrueFalseType reentrant;
    @XmlElement(name = "cmp-version")
    protected CmpVersionType cmpVersion;
    @XmlElement(name = "abstract-schema-name")
    protected JavaIdentifierType abstractSchemaName;
    @XmlElement(name = "cmp-field")
    protected java.util.List<CmpFieldType> cmpField;
    // primkey-field is bound to a plain String rather than a wrapper type, so it carries only the
    // text.
    @XmlElement(name = "primkey-field")
    protected String primkeyField;
    @XmlElement(name = "env-entry")
    protected java.util.List<EnvEntryType> envEntry;
    @XmlElement(name = "ejb-ref")
    protected java.util.List<EjbRefType> ejbRef;
    @XmlElement(name = "ejb-local-ref")
    protected java.util.List<EjbLocalRefType> ejbLocalRef;
    @XmlElement(name = "service-ref")
    protected java.util.List<ServiceRefType> serviceRef;
    @XmlElement(name = "resource-ref")
    protected java.util.List<ResourceRefType> resourceRef;
    @XmlElement(name = "resource-env-ref")
    protected java.util.List<ResourceEnvRefType> resourceEnvRef;
    @XmlElement(name = "message-destination-ref")
    protected java.util.List<MessageDestinationRefType> messageDestinationRef;
    @XmlElement(name = "security-role-ref")
    protected java.util.List<SecurityRoleRefType> securityRoleRef;
    @XmlElement(name = "security-identity")
    protected SecurityIdentityType securityIdentity;
    protected java.util.List<QueryType> query;

    public EjbNameType getEjbName() {
        return ejbName;
    }

    public XsdStringType getMappedName() {
        return mappedName;
    }

    // False when the descriptor has no mapped-name element.
    public boolean isSetMappedName() {
        return (this.mappedName!= null);
    }

    public HomeType getHome() {
        return home;
    }

    public RemoteType getRemote() {
        return remote;
    }

    public LocalHomeType getLocalHome() {
        return localHome;
    }

    public LocalType getLocal() {
        return local;
    }

    public EjbClassType getEjbClass() {
        return ejbClass;
    }

    public FullyQualifiedClassType getPrimKeyClass() {
        return primKeyClass;
    }

    // Only prim-key-class, cmp-version and primkey-field have setters here. The other
    // single-valued fields have none and change only through unmarshalling.
    public void setPrimKeyClass(FullyQualifiedClassType value) {
        this.primKeyClass = value;
    }

    public TrueFalseType getReentrant() {
        return reentrant;
    }

    public CmpVersionType getCmpVersion() {
        return cmpVersion;
    }

    public void setCmpVersion(CmpVersionType value) {
        this.cmpVersion = value;
    }

    public JavaIdentifierType getAbstractSchemaName() {
        return abstractSchemaName;
    }

    // Never null; the first call creates an empty live list. There is no isSet check, so a missing
    // cmp-field list and an empty one look the same. The same holds for every other list getter in
    // this class.
    public java.util.List<CmpFieldType> getCmpField() {
        if (cmpField == null) {
            cmpField = new java.util.ArrayList<CmpFieldType>();
        }
        return this.cmpField;
    }

    public String getPrimkeyField() {
        return primkeyField;
    }

    public void setPrimkeyField(String value) {
        this.primkeyField = value;
    }

    public java.util.List<EnvEntryType> getEnvEntry() {
        if (envEntry == null) {
            envEntry = new java.util.ArrayList<EnvEntryType>();
        }
        return this.envEntry;
    }

    public java.util.List<EjbRefType> getEjbRef() {
        if (ejbRef == null) {
            ejbRef = new java.util.ArrayList<EjbRefType>();
        }
        return this.ejbRef;
    }

    public java.util.List<EjbLocalRefType> getEjbLocalRef() {
        if (ejbLocalRef == null) {
            ejbLocalRef = new java.util.ArrayList<EjbLocalRefType>();
        }
        return this.ejbLocalRef;
    }

    public java.util.List<ServiceRefType> getServiceRef() {
        if (serviceRef == null) {
            serviceRef = new java.util.ArrayList<ServiceRefType>();
        }
        return this.serviceRef;
    }

    public java.util.List<ResourceRefType> getResourceRef() {
        if (resourceRef == null) {
            resourceRef = new java.util.ArrayList<ResourceRefType>();
        }
        return this.resourceRef;
    }

    public java.util.List<ResourceEnvRefType> getResourceEnvRef() {
        if (resourceEnvRef == null) {
            resourceEnvRef = new java.util.ArrayList<ResourceEnvRefType>();
        }
        return this.resourceEnvRef;
    }

    public java.util.List<MessageDestinationRefType> getMessageDestinationRef() {
        if (messageDestinationRef == null) {
            messageDestinationRef = new java.util.ArrayList<MessageDestinationRefType>();
        }
        return this.messageDestinationRef;
    }

    public java.util.List<SecurityRoleRefType> getSecurityRoleRef() {
        if (securityRoleRef == null) {
            securityRoleRef = new java.util.ArrayList<SecurityRoleRefType>();
        }
        return this.securityRoleRef;
    }

    public SecurityIdentityType getSecurityIdentity() {
        return securityIdentity;
    }

    public java.util.List<QueryType> getQuery() {
        if (query == null) {
            query = new java.util.ArrayList<QueryType>();
        }
        return this.query;
    }
}
