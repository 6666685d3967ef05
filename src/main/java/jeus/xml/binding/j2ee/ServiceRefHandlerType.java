/*
 * JAXB binding for service-ref_handlerType. It has the same handler fields as the port-component
 * handler type, plus a list of port-name elements written last. Fields map to elements in
 * propOrder order, and id is a collapsed XML ID attribute. List getters create their lists on
 * demand; isSet checks non-null and non-empty for lists and non-null for single values, and unset
 * sets the field back to null. The root name is fixed, element id lookups go to a static map, and
 * info and comments come from a JeusBinding that is kept out of the XML.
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
 * JAXB reads the fields directly because of field access. propOrder must list every bound field
 * name, so adding or renaming a field requires updating it, with portName kept last to match the
 * element order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "service-ref_handlerType", propOrder = {
    "description",
    "displayName",
    "icon",
    "handlerName",
    "handlerClass",
    "initParam",
    "soapHeader",
    "soapRole",
    "portName"
})

public class ServiceRefHandlerType
    implements Serializable
{

    // Unannotated lists such as description and icon take their element names from the field
    // names.
    protected java.util.List<jeus.xml.binding.j2ee.DescriptionType> description;
    @XmlElement(name = "display-name")
    protected java.util.List<jeus.xml.binding.j2ee.DisplayNameType> displayName;
    protected java.util.List<jeus.xml.binding.j2ee.IconType> icon;
    // handler-name and handler-class are marked required, but the setters accept null, so the
    // isSet methods are the only check.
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
    // Holds the port-name values as plain strings, in document order.
    @XmlElement(name = "port-name")
    protected java.util.List<String> portName;
    // Whitespace in the id is collapsed by the adapter, and XmlID requires it to be unique within
    // one document.
    @XmlAttribute(name = "id")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected java.lang.String id;

    // The list is created on first access and returned live, so additions go straight into this
    // object. A fresh object still reports isSetDescription false after this call until an item is
    // added.
    public java.util.List<jeus.xml.binding.j2ee.DescriptionType> getDescription() {
        if (description == null) {
            description = new java.util.ArrayList<jeus.xml.binding.j2ee.DescriptionType>();
        }
        return this.description;
    }

    public boolean isSetDescription() {
        return ((this.description!= null)&&(!this.description.isEmpty()));
    }

    // Sets the field to null; the next getter call creates a new empty list, detaching any list
    // handed out before.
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

    // Any non-null name counts as set, since no content check is made.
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

    // Same lazy pattern as getDescription for init-param entries.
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

    // Same lazy, live-list pattern for port names; there is no setter.
    public java.util.List<String> getPortName() {
        if (portName == null) {
            portName = new java.util.ArrayList<String>();
        }
        return this.portName;
    }

    // False both when the list was never created and when it exists but is empty.
    public boolean isSetPortName() {
        return ((this.portName!= null)&&(!this.portName.isEmpty()));
    }

    // After this, marshalling writes no port-name elements until getPortName is called and items
    // are added.
    public void unsetPortName() {
        this.portName = null;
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
    // Static and created empty in the static block; nothing here adds entries, so _getElementId
    // returns null for every name.
    private static java.util.HashMap _elementIdMap;

    protected java.lang.String _getElementId(java.lang.String elementName) {
        return ((java.lang.String)_elementIdMap.get(elementName));
    }

    // The argument is ignored; the result is always "application-client".
    public java.lang.String getRootName(String dummy) {
        return "application-client";
    }

    // Delegates to the per-instance JeusBinding, as getComments does.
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

    // XmlTransient keeps this helper out of the XML; each instance gets its own.
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public JeusBinding getJeusBinding()
    {
        return __jeusBinding;
    }

}
