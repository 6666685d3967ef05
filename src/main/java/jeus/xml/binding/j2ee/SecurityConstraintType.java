package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for security-constraintType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "security-constraintType", propOrder = {
    "webResourceCollection",
    "authConstraint",
    "userDataConstraint"
})
public class SecurityConstraintType
    implements Serializable
{

    @XmlElement(name = "web-resource-collection")
    protected java.util.List<WebResourceCollectionType> webResourceCollection;
    @XmlElement(name = "auth-constraint")
    protected AuthConstraintType authConstraint;
    @XmlElement(name = "user-data-constraint")
    protected UserDataConstraintType userDataConstraint;

    // Never returns null. An empty list is created and kept on first call, so collections are
    // added through the returned list.
    public java.util.List<WebResourceCollectionType> getWebResourceCollection() {
        if (webResourceCollection == null) {
            webResourceCollection = new java.util.ArrayList<WebResourceCollectionType>();
        }
        return this.webResourceCollection;
    }

    // Returns null when auth-constraint was absent. The same holds for getUserDataConstraint.
    public AuthConstraintType getAuthConstraint() {
        return authConstraint;
    }

    public UserDataConstraintType getUserDataConstraint() {
        return userDataConstraint;
    }
}
