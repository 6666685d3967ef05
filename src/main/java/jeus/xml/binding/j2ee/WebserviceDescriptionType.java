package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for webservice-descriptionType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webservice-descriptionType", propOrder = {
    "webserviceDescriptionName",
    "wsdlFile",
    "portComponent"
})
public class WebserviceDescriptionType
    implements Serializable
{

    @XmlElement(name = "webservice-description-name")
    protected String webserviceDescriptionName;
    @XmlElement(name = "wsdl-file")
    protected PathType wsdlFile;
    // Holds one entry per port-component element, in document order.
    @XmlElement(name = "port-component")
    protected java.util.List<PortComponentType> portComponent;

    public String getWebserviceDescriptionName() {
        return webserviceDescriptionName;
    }

    public PathType getWsdlFile() {
        return wsdlFile;
    }

    // The list is created on first call and returned live, so callers add entries to it; there is
    // no setter.
    public java.util.List<PortComponentType> getPortComponent() {
        if (portComponent == null) {
            portComponent = new java.util.ArrayList<PortComponentType>();
        }
        return this.portComponent;
    }
}
