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
 * <p>Java class for administered-objectType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "administered-objectType", propOrder = {
    "description",
    "name",
    "interfaceName",
    "className",
    "resourceAdapter",
    "property"
})
public class AdministeredObjectType
    implements Serializable
{

    // Fields without @XmlElement bind to elements named after the field (description, name,
    // property). Renaming such a field changes the XML and must be mirrored in propOrder.
    protected DescriptionType description;
    protected JndiNameType name;
    @XmlElement(name = "interface-name")
    protected FullyQualifiedClassType interfaceName;
    @XmlElement(name = "class-name")
    protected FullyQualifiedClassType className;
    // String here is this package's String type, not java.lang.String, since java.lang.String is
    // final and could not be extended as other types here do. The id attribute names
    // java.lang.String explicitly.
    @XmlElement(name = "resource-adapter")
    protected String resourceAdapter;
    protected java.util.List<PropertyType> property;
    // @XmlID makes id the key that IDREF values point at, so it must be unique in the document.
    // The adapter trims and collapses whitespace before the value is stored.
    @XmlAttribute(name = "id")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected java.lang.String id;

    public DescriptionType getDescription() {
        return description;
    }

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

    public FullyQualifiedClassType getClassName() {
        return className;
    }

    public boolean isSetClassName() {
        return (this.className!= null);
    }

    public String getResourceAdapter() {
        return resourceAdapter;
    }

    public boolean isSetResourceAdapter() {
        return (this.resourceAdapter!= null);
    }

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
