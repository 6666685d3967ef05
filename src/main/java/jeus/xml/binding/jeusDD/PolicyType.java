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
 * <p>Java class for policyType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "policyType", propOrder = {"resourcePermissions", "rolePermissions"})
public class PolicyType implements Serializable, JeusBindingInterface {

    // This is a repeating element. It stays null until first read or filled, and
    // isSetResourcePermissions treats null the same as empty.
    @XmlElement(name = "resource-permissions")
    protected List<ResourcePermissionsType> resourcePermissions;
    @XmlElement(name = "role-permissions")
    protected RolePermissionsType rolePermissions;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    /**
     * Gets the value of the resourcePermissions property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<ResourcePermissionsType> getResourcePermissions() {
        // The list is created lazily. Even a read-only call leaves a non-null empty list behind.
        if (resourcePermissions == null) {
            resourcePermissions = new ArrayList<ResourcePermissionsType>();
        }
        return this.resourcePermissions;
    }

    // This is false for both null and empty. That lets the loops below skip work without creating
    // the list.
    public boolean isSetResourcePermissions() {
        return ((this.resourcePermissions != null) && (!this.resourcePermissions.isEmpty()));
    }

    public void unsetResourcePermissions() {
        this.resourcePermissions = null;
    }

    public RolePermissionsType getRolePermissions() {
        return rolePermissions;
    }

    public void setRolePermissions(RolePermissionsType value) {
        this.rolePermissions = value;
    }

    public boolean isSetRolePermissions() {
        return (this.rolePermissions != null);
    }

    // Each resource permission is filled in list order, then the role permissions. A null entry
    // inside the list would throw NullPointerException here.
    public void fillDefault() throws JAXBException {
        if (isSetResourcePermissions()) {
            for (ResourcePermissionsType item : getResourcePermissions()) {
                item.fillDefault();
            }
        }
        if (isSetRolePermissions()) {
            getRolePermissions().fillDefault();
        }
    }

    public void cleanDefault() {
        if (isSetResourcePermissions()) {
            for (ResourcePermissionsType item : getResourcePermissions()) {
                item.cleanDefault();
            }
        }
        if (isSetRolePermissions()) {
            getRolePermissions().cleanDefault();
        }
    }

    public PolicyType clonePolicyType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        PolicyType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return clonePolicyType();
    }

    // Permissions are cloned one by one and appended in order to the target's list, which is
    // created if missing. Entries the target already holds stay ahead of the copies.
    public PolicyType cloneType(PolicyType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetResourcePermissions()) {
            List<ResourcePermissionsType> dest = instance.getResourcePermissions();
            for (ResourcePermissionsType item : getResourcePermissions()) {
                dest.add(item.cloneResourcePermissionsType());
            }
        }
        if (isSetRolePermissions()) {
            instance.setRolePermissions(getRolePermissions().cloneRolePermissionsType());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "policy";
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

    // Equality and hashCode both go through JeusBindingInterface. Keep them consistent.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
