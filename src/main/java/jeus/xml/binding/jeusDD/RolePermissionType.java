package jeus.xml.binding.jeusDD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;
import jeus.xml.binding.util.JeusBindingInterface;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Java class for role-permissionType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "role-permissionType", propOrder = {"actions", "classname", "excluded", "principal", "role", "unchecked"})
public class RolePermissionType implements Serializable, JeusBindingInterface {

    // Only principal may repeat. The other fields are single values and are null when absent.
    protected String actions;
    protected String classname;
    protected EmptyType excluded;
    protected List<String> principal;
    protected String role;
    protected EmptyType unchecked;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public String getActions() {
        return actions;
    }

    public void setActions(String value) {
        this.actions = value;
    }

    public boolean isSetActions() {
        return (this.actions != null);
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String value) {
        this.classname = value;
    }

    public boolean isSetClassname() {
        return (this.classname != null);
    }

    public EmptyType getExcluded() {
        return excluded;
    }

    public void setExcluded(EmptyType value) {
        this.excluded = value;
    }

    public boolean isSetExcluded() {
        return (this.excluded != null);
    }

    /**
     * Gets the value of the principal property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<String> getPrincipal() {
        if (principal == null) {
            principal = new ArrayList<String>();
        }
        return this.principal;
    }

    // An empty list counts as unset, the same as null.
    public boolean isSetPrincipal() {
        return ((this.principal != null) && (!this.principal.isEmpty()));
    }

    // After this, getPrincipal returns a new empty list. A list obtained earlier is no longer
    // attached.
    public void unsetPrincipal() {
        this.principal = null;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String value) {
        this.role = value;
    }

    public boolean isSetRole() {
        return (this.role != null);
    }

    public EmptyType getUnchecked() {
        return unchecked;
    }

    public void setUnchecked(EmptyType value) {
        this.unchecked = value;
    }

    public boolean isSetUnchecked() {
        return (this.unchecked != null);
    }

    // Only excluded and unchecked are walked. The string fields and the principal list carry no
    // defaults here.
    public void fillDefault() throws JAXBException {
        if (isSetExcluded()) {
            getExcluded().fillDefault();
        }
        if (isSetUnchecked()) {
            getUnchecked().fillDefault();
        }
    }

    public void cleanDefault() {
        if (isSetExcluded()) {
            getExcluded().cleanDefault();
        }
        if (isSetUnchecked()) {
            getUnchecked().cleanDefault();
        }
    }

    public RolePermissionType cloneRolePermissionType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        RolePermissionType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneRolePermissionType();
    }

    public RolePermissionType cloneType(RolePermissionType instance) throws JAXBException {
        // Copies the fill marks first, so cleanDefault on the copy agrees with the copied values.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetActions()) {
            // Strings are shared rather than copied, which is harmless because they are immutable.
            instance.setActions(getActions());
        }
        if (isSetClassname()) {
            instance.setClassname(getClassname());
        }
        if (isSetExcluded()) {
            // EmptyType children are cloned, so the copy does not share them with this object.
            instance.setExcluded(getExcluded().cloneEmptyType());
        }
        if (isSetPrincipal()) {
            // Principals are appended after any the target already holds, and their order is kept.
            instance.getPrincipal().addAll(getPrincipal());
        }
        if (isSetRole()) {
            instance.setRole(getRole());
        }
        if (isSetUnchecked()) {
            instance.setUnchecked(getUnchecked().cloneEmptyType());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "role-permission";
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
