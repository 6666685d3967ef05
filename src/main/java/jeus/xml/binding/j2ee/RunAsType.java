package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for run-asType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "run-asType", propOrder = {
    "roleName"
})
public class RunAsType
    implements Serializable
{

    @XmlElement(name = "role-name")
    protected RoleNameType roleName;

    // Returns null when role-name was absent. There is no isSet method here.
    public RoleNameType getRoleName() {
        return roleName;
    }
}
