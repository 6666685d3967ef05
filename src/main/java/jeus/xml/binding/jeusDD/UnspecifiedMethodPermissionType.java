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
 * <p>Java class for unspecified-method-permissionType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "unspecified-method-permissionType", propOrder = {"role", "excluded", "unchecked"})
public class UnspecifiedMethodPermissionType implements Serializable, JeusBindingInterface {

    // There is no setter, so roles are changed through the list that getRole returns.
    protected List<String> role;
    protected String excluded;
    protected String unchecked;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    /**
     * Gets the value of the role property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<String> getRole() {
        // Calling the getter creates an empty list, but isSetRole still reports false until an
        // entry is added.
        if (role == null) {
            role = new ArrayList<String>();
        }
        return this.role;
    }

    public boolean isSetRole() {
        // An empty list counts as unset, the same as null.
        return ((this.role != null) && (!this.role.isEmpty()));
    }

    // This drops the list. A list obtained earlier from getRole is no longer attached to this
    // object, and later changes to it are lost.
    public void unsetRole() {
        this.role = null;
    }

    public String getExcluded() {
        return excluded;
    }

    public void setExcluded(String value) {
        this.excluded = value;
    }

    public boolean isSetExcluded() {
        return (this.excluded != null);
    }

    public String getUnchecked() {
        return unchecked;
    }

    public void setUnchecked(String value) {
        this.unchecked = value;
    }

    public boolean isSetUnchecked() {
        return (this.unchecked != null);
    }

    // No field has a default, so both methods are empty and this class never writes
    // _defaultFillMap.
    public void fillDefault() throws JAXBException {
    }

    public void cleanDefault() {
    }

    public UnspecifiedMethodPermissionType cloneUnspecifiedMethodPermissionType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        UnspecifiedMethodPermissionType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneUnspecifiedMethodPermissionType();
    }

    public UnspecifiedMethodPermissionType cloneType(UnspecifiedMethodPermissionType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        // Roles are added into the copy's own list, so the two objects never share a role list. An
        // empty list is not copied, and the copy's list stays null.
        if (isSetRole()) {
            instance.getRole().addAll(getRole());
        }
        if (isSetExcluded()) {
            instance.setExcluded(getExcluded());
        }
        if (isSetUnchecked()) {
            instance.setUnchecked(getUnchecked());
        }
        // The copy keeps its own JeusBinding object and receives this one's data through
        // cloneType.
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored because the root name is fixed.
    public String getRootName(String dummy) {
        return "unspecified-method-permission";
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

    @Override
    public boolean equals(Object object) {
        // equals and hashCode must stay paired through JeusBindingInterface.
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
