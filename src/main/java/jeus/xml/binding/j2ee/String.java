package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for the string complex type of the Java EE schemas: a token, so leading,
 * trailing and repeated whitespace is collapsed on unmarshal. Most of the string-valued
 * descriptor types of this package extend it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "string", propOrder = {
    "value"
})
public class String
    implements Serializable
{

    // The element content itself is the value. CollapsedStringAdapter trims and collapses
    // whitespace on unmarshal, so "  a   b " reads as "a b".
    @XmlValue
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected java.lang.String value;

    public java.lang.String getValue() {
        return value;
    }

    // Stores the text unchanged.
    public void setValue(java.lang.String value) {
        this.value = value;
    }

}
