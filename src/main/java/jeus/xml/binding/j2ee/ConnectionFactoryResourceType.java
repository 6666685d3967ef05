package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for connection-factory-resourceType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "connection-factory-resourceType", propOrder = {
    "description",
    "name",
    "interfaceName",
    "resourceAdapter",
    "maxPoolSize",
    "minPoolSize",
    "transactionSupport",
    "property"
})
public class ConnectionFactoryResourceType
    implements Serializable
{

    // Fields are bound directly (FIELD access), so JAXB reads and writes them without calling
    // accessors. Every field must stay listed in propOrder above, or building the JAXB context
    // fails.
    protected DescriptionType description;
    protected JndiNameType name;
    @XmlElement(name = "interface-name")
    protected FullyQualifiedClassType interfaceName;
    @XmlElement(name = "resource-adapter")
    protected String resourceAdapter;
    @XmlElement(name = "max-pool-size")
    protected XsdIntegerType maxPoolSize;
    @XmlElement(name = "min-pool-size")
    protected XsdIntegerType minPoolSize;
    @XmlElement(name = "transaction-support")
    protected TransactionSupportType transactionSupport;
    // Stays null until getProperty first runs, so a document without property elements allocates
    // no list.
    protected java.util.List<PropertyType> property;
    // Whitespace is collapsed before the id is registered as an XML ID. It must be unique in the
    // document to serve as an IDREF target.
    @XmlAttribute(name = "id")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected java.lang.String id;

    public DescriptionType getDescription() {
        return description;
    }

    // True only when the element was present or assigned. Until then getDescription returns null.
    public boolean isSetDescription() {
        return (this.description!= null);
    }

    public JndiNameType getName() {
        return name;
    }

    public boolean isSetName() {
        return (this.name!= null);
    }

    public FullyQualifiedClassType getInterfaceName() {
        return interfaceName;
    }

    public boolean isSetInterfaceName() {
        return (this.interfaceName!= null);
    }

    public String getResourceAdapter() {
        return resourceAdapter;
    }

    public boolean isSetResourceAdapter() {
        return (this.resourceAdapter!= null);
    }

    public XsdIntegerType getMaxPoolSize() {
        return maxPoolSize;
    }

    public boolean isSetMaxPoolSize() {
        return (this.maxPoolSize!= null);
    }

    public XsdIntegerType getMinPoolSize() {
        return minPoolSize;
    }

    public boolean isSetMinPoolSize() {
        return (this.minPoolSize!= null);
    }

    public TransactionSupportType getTransactionSupport() {
        return transactionSupport;
    }

    public boolean isSetTransactionSupport() {
        return (this.transactionSupport!= null);
    }

    // Never returns null. The list is created on first call and returned live, so entries are
    // added or removed through it directly.
    public java.util.List<PropertyType> getProperty() {
        if (property == null) {
            property = new java.util.ArrayList<PropertyType>();
        }
        return this.property;
    }

    public java.lang.String getId() {
        return id;
    }

    public void setId(java.lang.String value) {
        this.id = value;
    }
}
