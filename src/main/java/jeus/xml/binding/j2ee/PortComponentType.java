package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for port-componentType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "port-componentType", propOrder = {
    "portComponentName",
    "wsdlPort",
    "serviceEndpointInterface",
    "serviceImplBean",
    "handler"
})
public class PortComponentType
    implements Serializable
{

    @XmlElement(name = "port-component-name")
    protected String portComponentName;
    @XmlElement(name = "wsdl-port")
    protected XsdQNameType wsdlPort;
    @XmlElement(name = "service-endpoint-interface")
    protected FullyQualifiedClassType serviceEndpointInterface;
    @XmlElement(name = "service-impl-bean")
    protected ServiceImplBeanType serviceImplBean;
    // Without @XmlElement the element name defaults to the field name, "handler". Renaming the
    // field changes the XML name.
    protected java.util.List<PortComponentHandlerType> handler;

    public String getPortComponentName() {
        return portComponentName;
    }

    public XsdQNameType getWsdlPort() {
        return wsdlPort;
    }

    public FullyQualifiedClassType getServiceEndpointInterface() {
        return serviceEndpointInterface;
    }

    public ServiceImplBeanType getServiceImplBean() {
        return serviceImplBean;
    }

    // Never returns null. A missing list becomes an empty ArrayList stored in the field, and
    // handlers are added to the returned list.
    public java.util.List<PortComponentHandlerType> getHandler() {
        if (handler == null) {
            handler = new java.util.ArrayList<PortComponentHandlerType>();
        }
        return this.handler;
    }
}
