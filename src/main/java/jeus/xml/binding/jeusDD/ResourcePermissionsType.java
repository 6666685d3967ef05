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
 * <p>Java class for resource-permissionsType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "resource-permissionsType", propOrder = {"contextId", "resourcePermission"})
public class ResourcePermissionsType implements Serializable, JeusBindingInterface {

    // contextId is a single string. resourcePermission is a repeated element held in a lazily
    // created list.
    @XmlElement(name = "context-id")
    protected String contextId;
    @XmlElement(name = "resource-permission")
    protected List<ResourcePermissionType> resourcePermission;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public String getContextId() {
        return contextId;
    }

    public void setContextId(String value) {
        this.contextId = value;
    }

    public boolean isSetContextId() {
        return (this.contextId != null);
    }

    /**
     * Gets the value of the resourcePermission property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<ResourcePermissionType> getResourcePermission() {
        if (resourcePermission == null) {
            resourcePermission = new ArrayList<ResourcePermissionType>();
        }
        return this.resourcePermission;
    }

    // An empty list counts as unset, the same as null.
    public boolean isSetResourcePermission() {
        return ((this.resourcePermission != null) && (!this.resourcePermission.isEmpty()));
    }

    public void unsetResourcePermission() {
        this.resourcePermission = null;
    }

    public void fillDefault() throws JAXBException {
        // The guard avoids creating the list through the getter when nothing is there.
        if (isSetResourcePermission()) {
            for (ResourcePermissionType item : getResourcePermission()) {
                item.fillDefault();
            }
        }
    }

    public void cleanDefault() {
        if (isSetResourcePermission()) {
            for (ResourcePermissionType item : getResourcePermission()) {
                item.cleanDefault();
            }
        }
    }

    public ResourcePermissionsType cloneResourcePermissionsType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        ResourcePermissionsType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneResourcePermissionsType();
    }

    // Overlays this object on the target. Fields unset here do not clear the target's fields.
    public ResourcePermissionsType cloneType(ResourcePermissionsType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetContextId()) {
            instance.setContextId(getContextId());
        }
        if (isSetResourcePermission()) {
            // Permissions are cloned one by one, so the copy can be changed without touching this
            // object's entries. They are appended after any the target already holds.
            List<ResourcePermissionType> dest = instance.getResourcePermission();
            for (ResourcePermissionType item : getResourcePermission()) {
                dest.add(item.cloneResourcePermissionType());
            }
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "resource-permissions";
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
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
