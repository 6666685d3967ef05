package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for mail-sessionType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "mail-sessionType", propOrder = {
    "name",
    "storeProtocol",
    "transportProtocol",
    "transportProtocolClass",
    "host",
    "user",
    "password",
    "from",
    "property"
})
public class MailSessionType
    implements Serializable
{

    protected JndiNameType name;
    @XmlElement(name = "store-protocol")
    protected String storeProtocol;
    @XmlElement(name = "transport-protocol")
    protected String transportProtocol;
    @XmlElement(name = "transport-protocol-class")
    protected FullyQualifiedClassType transportProtocolClass;
    // host, user, password, from and property take their element names from the fields.
    protected String host;
    protected String user;
    // password is a plain String field, so it is serialized along with the rest of the object.
    protected String password;
    protected String from;
    protected java.util.List<PropertyType> property;

    public JndiNameType getName() {
        return name;
    }

    public String getStoreProtocol() {
        return storeProtocol;
    }

    public String getTransportProtocol() {
        return transportProtocol;
    }

    public FullyQualifiedClassType getTransportProtocolClass() {
        return transportProtocolClass;
    }

    public String getHost() {
        return host;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public String getFrom() {
        return from;
    }

    // Never null; the live list holds the property entries in document order.
    public java.util.List<PropertyType> getProperty() {
        if (property == null) {
            property = new java.util.ArrayList<PropertyType>();
        }
        return this.property;
    }
}
