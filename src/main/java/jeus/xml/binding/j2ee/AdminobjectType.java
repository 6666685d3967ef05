package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for adminobjectType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "adminobjectType", propOrder = {
    "adminobjectInterface",
    "adminobjectClass",
    "configProperty"
})
public class AdminobjectType
    implements Serializable
{

    // Output element order follows propOrder, not field order. Keep both matched when adding or
    // renaming a field.
    @XmlElement(name = "adminobject-interface")
    protected FullyQualifiedClassType adminobjectInterface;
    @XmlElement(name = "adminobject-class")
    protected FullyQualifiedClassType adminobjectClass;
    @XmlElement(name = "config-property")
    protected java.util.List<ConfigPropertyType> configProperty;

    public FullyQualifiedClassType getAdminobjectInterface() {
        return adminobjectInterface;
    }

    public FullyQualifiedClassType getAdminobjectClass() {
        return adminobjectClass;
    }

    // Returns the same live list on every call. It is empty, not null, when no config-property was
    // read.
    public java.util.List<ConfigPropertyType> getConfigProperty() {
        if (configProperty == null) {
            configProperty = new java.util.ArrayList<ConfigPropertyType>();
        }
        return this.configProperty;
    }
}
