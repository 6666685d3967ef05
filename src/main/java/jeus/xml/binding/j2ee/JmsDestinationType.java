package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for jms-destinationType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jms-destinationType", propOrder = {
    "name",
    "interfaceName",
    "destinationName"
})
public class JmsDestinationType
    implements Serializable
{

    // name takes its element name from the field. All three values are null when their elements
    // are missing, and there are no isSet checks here.
    protected JndiNameType name;
    @XmlElement(name = "interface-name")
    protected FullyQualifiedClassType interfaceName;
    @XmlElement(name = "destination-name")
    protected String destinationName;

    public JndiNameType getName() {
        return name;
    }

    public FullyQualifiedClassType getInterfaceName() {
        return interfaceName;
    }

    public String getDestinationName() {
        return destinationName;
    }
}
