/*
 * JAXB binding for the port-component_handlerType schema type. Each field maps to one element,
 * written in propOrder order, and id maps to a whitespace-collapsed XML ID attribute. List
 * properties are created lazily by their getters; isSet means non-null and non-empty, and unset
 * sets the field back to null. Extra hooks give a fixed root name, element id lookups in a static
 * map, and info map and comments delegated to a per-instance JeusBinding that is kept out of the
 * XML.
 */
package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import jeus.xml.binding.util.JeusBinding;

/**
 * With field access, JAXB reads and writes the fields directly, so a null list field is simply
 * written as no elements. propOrder lists Java field names, so renaming a field means renaming its
 * entry here as well.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "port-component_handlerType", propOrder = {
    "description",
    "displayName",
    "icon",
    "handlerName",
    "handlerClass",
    "initParam",
    "soapHeader",
    "soapRole"
})

public class PortComponentHandlerType
    implements Serializable
{

    // With no XmlElement, the element names of description and icon default to their field names.
    protected java.util.List<jeus.xml.binding.j2ee.DescriptionType> description;
    @XmlElement(name = "display-name")
    protected java.util.List<jeus.xml.binding.j2ee.DisplayNameType> displayName;
    protected java.util.List<jeus.xml.binding.j2ee.IconType> icon;
    // Nothing in this class enforces required; setHandlerName accepts null, and isSetHandlerName
    // then reports false.
    @XmlElement(name = "handler-name", required = true)
    protected String handlerName;
    @XmlElement(name = "handler-class", required = true)
    protected FullyQualifiedClassType handlerClass;
    @XmlElement(name = "init-param")
    protected java.util.List<jeus.xml.binding.j2ee.ParamValueType> initParam;
    @XmlElement(name = "soap-header")
    protected java.util.List<jeus.xml.binding.j2ee.XsdQNameType> soapHeader;
    @XmlElement(name = "soap-role")
    protected java.util.List<String> soapRole;
    // CollapsedStringAdapter trims and collapses whitespace in the value. XmlID marks it as the
    // element's identifier, so values must be unique within a document.
    @XmlAttribute(name = "id")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected java.lang.String id;

    // There is no setter: callers add to the returned live list. On a fresh object the first call
    // creates an empty list, so isSetDescription stays false until an item is added.
    public java.util.List<jeus.xml.binding.j2ee.DescriptionType> getDescription() {
        if (description == null) {
            description = new java.util.ArrayList<jeus.xml.binding.j2ee.DescriptionType>();
        }
        return this.description;
    }

    public boolean isSetDescription() {
        return ((this.description!= null)&&(!this.description.isEmpty()));
    }

    // Drops the list. The next getDescription call creates a new empty one, and any list reference
    // taken earlier is no longer attached to this object.
    public void unsetDescription() {
        this.description = null;
    }

    public java.util.List<jeus.xml.binding.j2ee.DisplayNameType> getDisplayName() {
        if (displayName == null) {
            displayName = new java.util.ArrayList<jeus.xml.binding.j2ee.DisplayNameType>();
        }
        return this.displayName;
    }

    public boolean isSetDisplayName() {
        return ((this.displayName!= null)&&(!this.displayName.isEmpty()));
    }

    public void unsetDisplayName() {
        this.displayName = null;
    }

    public java.util.List<jeus.xml.binding.j2ee.IconType> getIcon() {
        if (icon == null) {
            icon = new java.util.ArrayList<jeus.xml.binding.j2ee.IconType>();
        }
        return this.icon;
    }

    public boolean isSetIcon() {
        return ((this.icon!= null)&&(!this.icon.isEmpty()));
    }

    public void unsetIcon() {
        this.icon = null;
    }

    public String getHandlerName() {
        return handlerName;
    }

    public void setHandlerName(String value) {
        this.handlerName = value;
    }

    // True for any non-null name; unlike the list properties, no content check is made.
    public boolean isSetHandlerName() {
        return (this.handlerName!= null);
    }

    public FullyQualifiedClassType getHandlerClass() {
        return handlerClass;
    }

    public void setHandlerClass(FullyQualifiedClassType value) {
        this.handlerClass = value;
    }

    public boolean isSetHandlerClass() {
        return (this.handlerClass!= null);
    }

    // Same lazy pattern as getDescription: the list is created on first access and returned live.
    public java.util.List<jeus.xml.binding.j2ee.ParamValueType> getInitParam() {
        if (initParam == null) {
            initParam = new java.util.ArrayList<jeus.xml.binding.j2ee.ParamValueType>();
        }
        return this.initParam;
    }

    public boolean isSetInitParam() {
        return ((this.initParam!= null)&&(!this.initParam.isEmpty()));
    }

    public void unsetInitParam() {
        this.initParam = null;
    }

    public java.util.List<jeus.xml.binding.j2ee.XsdQNameType> getSoapHeader() {
        if (soapHeader == null) {
            soapHeader = new java.util.ArrayList<jeus.xml.binding.j2ee.XsdQNameType>();
        }
        return this.soapHeader;
    }

    public boolean isSetSoapHeader() {
        return ((this.soapHeader!= null)&&(!this.soapHeader.isEmpty()));
    }

    public void unsetSoapHeader() {
        this.soapHeader = null;
    }

    public java.util.List<String> getSoapRole() {
        if (soapRole == null) {
            soapRole = new java.util.ArrayList<String>();
        }
        return this.soapRole;
    }

    public boolean isSetSoapRole() {
        return ((this.soapRole!= null)&&(!this.soapRole.isEmpty()));
    }

    public void unsetSoapRole() {
        this.soapRole = null;
    }

    public java.lang.String getId() {
        return id;
    }

    public void setId(java.lang.String value) {
        this.id = value;
    }

    public boolean isSetId() {
        return (this.id!= null);
    }
    // Shared by all instances. The static block creates it empty and no code here adds entries, so
    // _getElementId returns null for every name.
    private static java.util.HashMap _elementIdMap;

    protected java.lang.String _getElementId(java.lang.String elementName) {
        return ((java.lang.String)_elementIdMap.get(elementName));
    }

    // The argument is ignored, and the result is always "webservices".
    public java.lang.String getRootName(String dummy) {
        return "webservices";
    }

    // Both this and getComments delegate to this instance's JeusBinding.
    public java.util.HashMap getInfoMap()
    {
        return __jeusBinding.getInfoMap();
    }

    public java.util.ArrayList getComments()
    {
        return __jeusBinding.getComments();
    }

    static {
        _elementIdMap = new java.util.HashMap();
    }

    // XmlTransient keeps the helper out of marshalled XML. A new one is created with each
    // instance.
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public JeusBinding getJeusBinding()
    {
        return __jeusBinding;
    }

}
