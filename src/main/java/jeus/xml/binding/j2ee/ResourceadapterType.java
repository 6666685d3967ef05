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
 * <p>Java class for resourceadapterType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="resourceadapterType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://xmlns.jcp.org/xml/ns/javaee}resourceadapter-class"/>
 *         &lt;element ref="{http://xmlns.jcp.org/xml/ns/javaee}config-property" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;choice>
 *           &lt;element ref="{http://xmlns.jcp.org/xml/ns/javaee}outbound-resourceadapter"/>
 *           &lt;sequence>
 *             &lt;element ref="{http://xmlns.jcp.org/xml/ns/javaee}inbound-resourceadapter"/>
 *             &lt;element ref="{http://xmlns.jcp.org/xml/ns/javaee}adminobject" maxOccurs="unbounded" minOccurs="0"/>
 *           &lt;/sequence>
 *         &lt;/choice>
 *         &lt;element ref="{http://xmlns.jcp.org/xml/ns/javaee}security-permission" maxOccurs="unbounded" minOccurs="0"/>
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
@XmlType(name = "resourceadapterType", propOrder = {
    "resourceadapterClass",
    "configProperty",
    "outboundResourceadapter",
    "inboundResourceadapter",
    "adminobject",
    "securityPermission"
})
public class ResourceadapterType
    implements Serializable
{

    // Required by the schema, yet not marked required here, so binding does not insist on it;
    // check isSetResourceadapterClass before use.
    @XmlElement(name = "resourceadapter-class")
    protected FullyQualifiedClassType resourceadapterClass;
    // Stays null until the getter or unmarshalling creates it; read it through getConfigProperty
    // rather than the field directly.
    @XmlElement(name = "config-property")
    protected List<ConfigPropertyType> configProperty;
    // The schema makes outbound and inbound a choice, but both fields are independent here;
    // nothing stops both or neither being set, so callers must keep to one.
    @XmlElement(name = "outbound-resourceadapter")
    protected OutboundResourceadapterType outboundResourceadapter;
    // When set, this is the inbound branch of the choice, and any adminobject entries belong with
    // it.
    @XmlElement(name = "inbound-resourceadapter")
    protected InboundResourceadapterType inboundResourceadapter;
    // No @XmlElement name is given, so the element name defaults to the field name "adminobject",
    // which matches the schema.
    protected List<AdminobjectType> adminobject;
    @XmlElement(name = "security-permission")
    protected List<SecurityPermissionType> securityPermission;
    // Collapsed whitespace is applied before the value is used as an XML ID, so it must be unique
    // in the document.
    @XmlAttribute(name = "id")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected java.lang.String id;

    /**
     * Gets the value of the resourceadapterClass property.
     * 
     * @return
     *     possible object is
     *     {@link FullyQualifiedClassType }
     *     
     */
    public FullyQualifiedClassType getResourceadapterClass() {
        return resourceadapterClass;
    }

    /**
     * Sets the value of the resourceadapterClass property.
     * 
     * @param value
     *     allowed object is
     *     {@link FullyQualifiedClassType }
     *     
     */
    public void setResourceadapterClass(FullyQualifiedClassType value) {
        this.resourceadapterClass = value;
    }

    public boolean isSetResourceadapterClass() {
        return (this.resourceadapterClass!= null);
    }

    /**
     * Gets the value of the configProperty property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the configProperty property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getConfigProperty().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ConfigPropertyType }
     * 
     * 
     */
    public List<ConfigPropertyType> getConfigProperty() {
        // Lazily creates the list so callers never get null and can add to it directly.
        if (configProperty == null) {
            configProperty = new ArrayList<ConfigPropertyType>();
        }
        return this.configProperty;
    }

    public boolean isSetConfigProperty() {
        // An empty list counts as unset, the same as null, so it would be treated as absent.
        return ((this.configProperty!= null)&&(!this.configProperty.isEmpty()));
    }

    public void unsetConfigProperty() {
        // Drops the list; a later getter call makes a fresh empty one, and any list obtained
        // earlier no longer affects this object.
        this.configProperty = null;
    }

    /**
     * Gets the value of the outboundResourceadapter property.
     * 
     * @return
     *     possible object is
     *     {@link OutboundResourceadapterType }
     *     
     */
    public OutboundResourceadapterType getOutboundResourceadapter() {
        return outboundResourceadapter;
    }

    /**
     * Sets the value of the outboundResourceadapter property.
     * 
     * @param value
     *     allowed object is
     *     {@link OutboundResourceadapterType }
     *     
     */
    public void setOutboundResourceadapter(OutboundResourceadapterType value) {
        this.outboundResourceadapter = value;
    }

    public boolean isSetOutboundResourceadapter() {
        return (this.outboundResourceadapter!= null);
    }

    /**
     * Gets the value of the inboundResourceadapter property.
     * 
     * @return
     *     possible object is
     *     {@link InboundResourceadapterType }
     *     
     */
    public InboundResourceadapterType getInboundResourceadapter() {
        return inboundResourceadapter;
    }

    /**
     * Sets the value of the inboundResourceadapter property.
     * 
     * @param value
     *     allowed object is
     *     {@link InboundResourceadapterType }
     *     
     */
    public void setInboundResourceadapter(InboundResourceadapterType value) {
        this.inboundResourceadapter = value;
    }

    public boolean isSetInboundResourceadapter() {
        return (this.inboundResourceadapter!= null);
    }

    /**
     * Gets the value of the adminobject property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the adminobject property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getAdminobject().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AdminobjectType }
     * 
     * 
     */
    public List<AdminobjectType> getAdminobject() {
        // Lazily creates the list, so the getter never returns null.
        if (adminobject == null) {
            adminobject = new ArrayList<AdminobjectType>();
        }
        return this.adminobject;
    }

    public boolean isSetAdminobject() {
        // Both null and an empty list report false.
        return ((this.adminobject!= null)&&(!this.adminobject.isEmpty()));
    }

    public void unsetAdminobject() {
        this.adminobject = null;
    }

    /**
     * Gets the value of the securityPermission property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the securityPermission property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getSecurityPermission().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link SecurityPermissionType }
     * 
     * 
     */
    public List<SecurityPermissionType> getSecurityPermission() {
        // Lazily creates the list, so callers add permissions through the returned reference.
        if (securityPermission == null) {
            securityPermission = new ArrayList<SecurityPermissionType>();
        }
        return this.securityPermission;
    }

    public boolean isSetSecurityPermission() {
        // Empty and null are treated alike as not set.
        return ((this.securityPermission!= null)&&(!this.securityPermission.isEmpty()));
    }

    public void unsetSecurityPermission() {
        this.securityPermission = null;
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
