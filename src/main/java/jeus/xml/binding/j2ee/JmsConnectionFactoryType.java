package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for jms-connection-factoryType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jms-connection-factoryType", propOrder = {
    "name",
    "interfaceName",
    "resourceAdapter",
    "clientId",
    "property",
    "transactional",
    "maxPoolSize"
})
public class JmsConnectionFactoryType
    implements Serializable
{

    // name, property and transactional have no @XmlElement, so their element names are the field
    // names.
    protected JndiNameType name;
    @XmlElement(name = "interface-name")
    protected FullyQualifiedClassType interfaceName;
    // resource-adapter and client-id are plain Strings; only resource-adapter has an isSet check.
    @XmlElement(name = "resource-adapter")
    protected String resourceAdapter;
    @XmlElement(name = "client-id")
    protected String clientId;
    protected java.util.List<PropertyType> property;
    protected XsdBooleanType transactional;
    @XmlElement(name = "max-pool-size")
    protected XsdIntegerType maxPoolSize;

    public JndiNameType getName() {
        return name;
    }

    public FullyQualifiedClassType getInterfaceName() {
        return interfaceName;
    }

    public String getResourceAdapter() {
        return resourceAdapter;
    }

    // False when resource-adapter is absent from the descriptor.
    public boolean isSetResourceAdapter() {
        return (this.resourceAdapter!= null);
    }

    public String getClientId() {
        return clientId;
    }

    // Never null; the live list holds the property entries in document order.
    public java.util.List<PropertyType> getProperty() {
        if (property == null) {
            property = new java.util.ArrayList<PropertyType>();
        }
        return this.property;
    }

    public XsdBooleanType getTransactional() {
        return transactional;
    }

    // Held as XsdIntegerType; nothing here converts it to an int.
    public XsdIntegerType getMaxPoolSize() {
        return maxPoolSize;
    }
}
