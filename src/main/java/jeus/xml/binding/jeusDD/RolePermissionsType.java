package jeus.xml.binding.jeusDD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;
import jeus.xml.binding.util.JeusBindingInterface;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Java class for role-permissionsType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "role-permissionsType", propOrder = {"rolePermission"})
public class RolePermissionsType implements Serializable, JeusBindingInterface {

    // Each entry is one role-permission element. Null and an empty list both mean none are
    // present.
    @XmlElement(name = "role-permission")
    protected List<RolePermissionType> rolePermission;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    /**
     * Gets the value of the rolePermission property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<RolePermissionType> getRolePermission() {
        if (rolePermission == null) {
            rolePermission = new ArrayList<RolePermissionType>();
        }
        return this.rolePermission;
    }

    // An empty list counts as unset, the same as null, so fill, clean and clone all skip it.
    public boolean isSetRolePermission() {
        return ((this.rolePermission != null) && (!this.rolePermission.isEmpty()));
    }

    // After this, getRolePermission returns a new empty list. A list obtained earlier is no longer
    // attached.
    public void unsetRolePermission() {
        this.rolePermission = null;
    }

    // Each role-permission fills its own defaults in list order. A null or empty list does
    // nothing.
    public void fillDefault() throws JAXBException {
        if (isSetRolePermission()) {
            for (RolePermissionType item : getRolePermission()) {
                item.fillDefault();
            }
        }
    }

    public void cleanDefault() {
        if (isSetRolePermission()) {
            for (RolePermissionType item : getRolePermission()) {
                item.cleanDefault();
            }
        }
    }

    public RolePermissionsType cloneRolePermissionsType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        RolePermissionsType instance;
        try {
            // Needs a no-argument constructor on the runtime class. A failure is rethrown as an
            // unchecked RuntimeException.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneRolePermissionsType();
    }

    public RolePermissionsType cloneType(RolePermissionsType instance) throws JAXBException {
        // Copies the fill marks first, so cleanDefault on the copy agrees with the copied values.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetRolePermission()) {
            // Each entry is cloned and appended, so the copy and the original can be edited
            // independently. Entries already in the target stay ahead of the new ones.
            List<RolePermissionType> dest = instance.getRolePermission();
            for (RolePermissionType item : getRolePermission()) {
                dest.add(item.cloneRolePermissionType());
            }
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "role-permissions";
    }

    public HashMap getInfoMap() {
        return __jeusBinding.getInfoMap();
    }

    public ArrayList getComments() {
        return __jeusBinding.getComments();
    }

    public JeusBinding getJeusBinding() {
        return __jeusBinding;
    }

    public String getElementId(String elementName) {
        return __jeusBinding.getElementId(elementName);
    }

    public Element createElement(Document doc, String tagName, HashMap bindingMap) {
        return __jeusBinding.createElement(doc, tagName, bindingMap, this);
    }

    // Equality is by value and matches hashCode below, so change both or neither.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
