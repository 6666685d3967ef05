package jeus.xml.binding.j2ee;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for web-appType complex type.
 *
 * <p>The schema lets the children of web-app come in any order and any number, so they are kept
 * in one list of JAXBElements, in document order; the element name tells which child each one
 * is, and its value is the bound type (jeus.xml.binding.j2ee.String for module-name,
 * ServletType, ServletMappingType, SecurityConstraintType, SecurityRoleType). Children of other
 * names are not bound.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "web-appType", propOrder = {
    "descriptionAndDisplayNameAndIcon"
})
public class WebAppType
    implements Serializable
{

    // Each reference resolves through an XmlElementDecl for that name and namespace in the JAXB
    // context; a name added here needs one too.
    @XmlElementRefs({
        // All five names are matched only in this namespace; elements of the same name in another
        // namespace do not bind here.
        @XmlElementRef(name = "module-name", namespace = "http://xmlns.jcp.org/xml/ns/javaee", type = JAXBElement.class),
        @XmlElementRef(name = "servlet", namespace = "http://xmlns.jcp.org/xml/ns/javaee", type = JAXBElement.class),
        @XmlElementRef(name = "servlet-mapping", namespace = "http://xmlns.jcp.org/xml/ns/javaee", type = JAXBElement.class),
        @XmlElementRef(name = "security-constraint", namespace = "http://xmlns.jcp.org/xml/ns/javaee", type = JAXBElement.class),
        @XmlElementRef(name = "security-role", namespace = "http://xmlns.jcp.org/xml/ns/javaee", type = JAXBElement.class)
    })
    protected List<JAXBElement<?>> descriptionAndDisplayNameAndIcon;

    // Never returns null: an absent list is created empty on first call. Check each entry's
    // getName() before casting its getValue().
    public List<JAXBElement<?>> getDescriptionAndDisplayNameAndIcon() {
        if (descriptionAndDisplayNameAndIcon == null) {
            descriptionAndDisplayNameAndIcon = new ArrayList<JAXBElement<?>>();
        }
        return this.descriptionAndDisplayNameAndIcon;
    }

    // False when the list is absent or empty.
    public boolean isSetDescriptionAndDisplayNameAndIcon() {
        return ((this.descriptionAndDisplayNameAndIcon!= null)&&(!this.descriptionAndDisplayNameAndIcon.isEmpty()));
    }

}
