package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for an anonymous complex type.
 *
 * The permissions element, the root of permissions.xml: the permissions a module asks for.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "permission"
})
public class Permissions
    implements Serializable
{

    // Each permission element becomes one Permission, in document order. A file without
    // permissions gives an empty list from getPermission, never null.
    protected java.util.List<Permissions.Permission> permission;

    public java.util.List<Permissions.Permission> getPermission() {
        if (permission == null) {
            permission = new java.util.ArrayList<Permissions.Permission>();
        }
        return this.permission;
    }

    /**
     * <p>Java class for an anonymous complex type.
     *
     * One permission: the class of a java.security.Permission and its name and actions.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "className",
        "name",
        "actions"
    })
    public static class Permission
        implements Serializable
    {

        // Only class-name needs a name because its field name differs. name and actions map by
        // field name and stay null when absent.
        @XmlElement(name = "class-name")
        protected FullyQualifiedClassType className;
        protected String name;
        protected String actions;

        public FullyQualifiedClassType getClassName() {
            return className;
        }

        public String getName() {
            return name;
        }

        public String getActions() {
            return actions;
        }
    }
}
