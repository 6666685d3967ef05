package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for depends-onType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "depends-onType", propOrder = {
    "ejbName"
})
public class DependsOnType
    implements Serializable
{

    // Each ejb-name element becomes one entry, in document order. Duplicates are kept as written.
    @XmlElement(name = "ejb-name")
    protected java.util.List<EjbLinkType> ejbName;

    // Creates the list on first call and returns it live, never null.
    public java.util.List<EjbLinkType> getEjbName() {
        if (ejbName == null) {
            ejbName = new java.util.ArrayList<EjbLinkType>();
        }
        return this.ejbName;
    }
}
