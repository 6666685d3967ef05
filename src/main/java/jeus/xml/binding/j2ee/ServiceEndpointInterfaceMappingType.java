package jeus.xml.binding.j2ee;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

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
 * <p>Java class for service-endpoint-interface-mappingType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="service-endpoint-interface-mappingType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://xmlns.jcp.org/xml/ns/javaee}service-endpoint-interface"/>
 *         &lt;element ref="{http://xmlns.jcp.org/xml/ns/javaee}wsdl-port-type"/>
 *         &lt;element ref="{http://xmlns.jcp.org/xml/ns/javaee}wsdl-binding"/>
 *         &lt;element ref="{http://xmlns.jcp.org/xml/ns/javaee}service-endpoint-method-mapping" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="id" type="{http://www.w3.org/2001/XMLSchema}ID" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "service-endpoint-interface-mappingType", propOrder = {
    "serviceEndpointInterface",
    "wsdlPortType",
    "wsdlBinding",
    "serviceEndpointMethodMapping"
})
public class ServiceEndpointInterfaceMappingType
    implements Serializable
{

    // Marked required, yet a null value is still accepted by the setter; isSet reports whether it
    // is present.
    @XmlElement(name = "service-endpoint-interface", required = true)
    protected FullyQualifiedClassType serviceEndpointInterface;
    // Required qualified name; null is possible until it is set.
    @XmlElement(name = "wsdl-port-type", required = true)
    protected XsdQNameType wsdlPortType;
    // Required qualified name; the setter does not reject null.
    @XmlElement(name = "wsdl-binding", required = true)
    protected XsdQNameType wsdlBinding;
    @XmlElement(name = "service-endpoint-method-mapping")
    protected List<ServiceEndpointMethodMappingType> serviceEndpointMethodMapping;
    // Collapsed before being bound as an XML ID, so it must be unique within the document.
    @XmlAttribute(name = "id")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected java.lang.String id;

    /**
     * Gets the value of the serviceEndpointInterface property.
     * 
     * @return
     *     possible object is
     *     {@link FullyQualifiedClassType }
     *     
     */
    public FullyQualifiedClassType getServiceEndpointInterface() {
        return serviceEndpointInterface;
    }

    /**
     * Sets the value of the serviceEndpointInterface property.
     * 
     * @param value
     *     allowed object is
     *     {@link FullyQualifiedClassType }
     *     
     */
    public void setServiceEndpointInterface(FullyQualifiedClassType value) {
        this.serviceEndpointInterface = value;
    }

    public boolean isSetServiceEndpointInterface() {
        return (this.serviceEndpointInterface!= null);
    }

    /**
     * Gets the value of the wsdlPortType property.
     * 
     * @return
     *     possible object is
     *     {@link XsdQNameType }
     *     
     */
    public XsdQNameType getWsdlPortType() {
        return wsdlPortType;
    }

    /**
     * Sets the value of the wsdlPortType property.
     * 
     * @param value
     *     allowed object is
     *     {@link XsdQNameType }
     *     
     */
    public void setWsdlPortType(XsdQNameType value) {
        this.wsdlPortType = value;
    }

    public boolean isSetWsdlPortType() {
        return (this.wsdlPortType!= null);
    }

    /**
     * Gets the value of the wsdlBinding property.
     * 
     * @return
     *     possible object is
     *     {@link XsdQNameType }
     *     
     */
    public XsdQNameType getWsdlBinding() {
        return wsdlBinding;
    }

    /**
     * Sets the value of the wsdlBinding property.
     * 
     * @param value
     *     allowed object is
     *     {@link XsdQNameType }
     *     
     */
    public void setWsdlBinding(XsdQNameType value) {
        this.wsdlBinding = value;
    }

    public boolean isSetWsdlBinding() {
        return (this.wsdlBinding!= null);
    }

    /**
     * Gets the value of the serviceEndpointMethodMapping property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the serviceEndpointMethodMapping property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getServiceEndpointMethodMapping().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ServiceEndpointMethodMappingType }
     * 
     * 
     */
    public List<ServiceEndpointMethodMappingType> getServiceEndpointMethodMapping() {
        // Lazily creates the list so callers can add mappings directly.
        if (serviceEndpointMethodMapping == null) {
            serviceEndpointMethodMapping = new ArrayList<ServiceEndpointMethodMappingType>();
        }
        return this.serviceEndpointMethodMapping;
    }

    public boolean isSetServiceEndpointMethodMapping() {
        // Zero mappings, whether null or an empty list, counts as unset.
        return ((this.serviceEndpointMethodMapping!= null)&&(!this.serviceEndpointMethodMapping.isEmpty()));
    }

    public void unsetServiceEndpointMethodMapping() {
        // Later getter calls return a new empty list, detached from any earlier reference.
        this.serviceEndpointMethodMapping = null;
    }

    /**
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link java.lang.String }
     *     
     */
    public java.lang.String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link java.lang.String }
     *     
     */
    public void setId(java.lang.String value) {
        this.id = value;
    }

    public boolean isSetId() {
        return (this.id!= null);
    }

}
