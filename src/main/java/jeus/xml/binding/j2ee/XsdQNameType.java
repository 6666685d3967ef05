package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.namespace.QName;

/**
 * <p>Java class for xsdQNameType complex type: an xsd:QName, whose prefix is resolved against
 * the namespaces in scope where it appears.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "xsdQNameType", propOrder = {
    "value"
})
public class XsdQNameType
    implements Serializable
{

    // QName equality compares only the namespace URI and local part, so the prefix written in the
    // document does not affect it.
    @XmlValue
    protected QName value;

    public QName getValue() {
        return value;
    }

    public void setValue(QName value) {
        this.value = value;
    }

}
