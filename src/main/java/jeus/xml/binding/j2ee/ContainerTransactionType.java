package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for container-transactionType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "container-transactionType", propOrder = {
    "method",
    "transAttribute"
})
public class ContainerTransactionType
    implements Serializable
{

    // Null until getMethod is first called. Entries keep document order.
    protected java.util.List<MethodType> method;
    @XmlElement(name = "trans-attribute")
    protected TransAttributeType transAttribute;

    // Returns the live list and never null. Edits to it change this object.
    public java.util.List<MethodType> getMethod() {
        if (method == null) {
            method = new java.util.ArrayList<MethodType>();
        }
        return this.method;
    }

    public TransAttributeType getTransAttribute() {
        return transAttribute;
    }
}
