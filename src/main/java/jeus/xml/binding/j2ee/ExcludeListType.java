package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for exclude-listType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "exclude-listType", propOrder = {
    "method"
})
public class ExcludeListType
    implements Serializable
{

    // Without @XmlElement the element name is the field name, method.
    protected java.util.List<MethodType> method;

    // Never null; the list is live, and a missing exclude list looks empty.
    public java.util.List<MethodType> getMethod() {
        if (method == null) {
            method = new java.util.ArrayList<MethodType>();
        }
        return this.method;
    }
}
