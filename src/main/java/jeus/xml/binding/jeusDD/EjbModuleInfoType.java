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
 * <p>Java class for ejb-module-infoType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ejb-module-infoType", propOrder = {"rolePermission", "timerService", "ejb11Compatible", "unspecifiedContainerTransaction", "unspecifiedMethodPermission", "useDynamicProxyForEjb2"})
public class EjbModuleInfoType implements Serializable, JeusBindingInterface {

    // The list is null until it is first read through its getter, and an empty list counts as
    // unset.
    @XmlElement(name = "role-permission")
    protected List<RolePermissionType> rolePermission;
    @XmlElement(name = "timer-service")
    protected EjbModuleTimerServiceType timerService;
    @XmlElement(name = "ejb11-compatible")
    protected Boolean ejb11Compatible;
    @XmlElement(name = "unspecified-container-transaction")
    protected TransAttributeType unspecifiedContainerTransaction;
    @XmlElement(name = "unspecified-method-permission")
    protected UnspecifiedMethodPermissionType unspecifiedMethodPermission;
    @XmlElement(name = "use-dynamic-proxy-for-ejb2")
    protected Boolean useDynamicProxyForEjb2;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    /**
     * Gets the value of the rolePermission property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<RolePermissionType> getRolePermission() {
        // Reading the list creates it, but an empty list still leaves isSetRolePermission false.
        if (rolePermission == null) {
            rolePermission = new ArrayList<RolePermissionType>();
        }
        return this.rolePermission;
    }

    public boolean isSetRolePermission() {
        // Because an empty list reports unset, fillDefault, cleanDefault and cloneType all skip
        // it, and a clone of an object holding an empty list gets null instead.
        return ((this.rolePermission != null) && (!this.rolePermission.isEmpty()));
    }

    public void unsetRolePermission() {
        this.rolePermission = null;
    }

    public EjbModuleTimerServiceType getTimerService() {
        return timerService;
    }

    public void setTimerService(EjbModuleTimerServiceType value) {
        this.timerService = value;
    }

    public boolean isSetTimerService() {
        return (this.timerService != null);
    }

    // Unlike the engine-level flags, this getter has no default and can return null.
    public Boolean getEjb11Compatible() {
        return ejb11Compatible;
    }

    public void setEjb11Compatible(Boolean value) {
        this.ejb11Compatible = value;
    }

    public boolean isSetEjb11Compatible() {
        return (this.ejb11Compatible != null);
    }

    public TransAttributeType getUnspecifiedContainerTransaction() {
        return unspecifiedContainerTransaction;
    }

    public void setUnspecifiedContainerTransaction(TransAttributeType value) {
        this.unspecifiedContainerTransaction = value;
    }

    public boolean isSetUnspecifiedContainerTransaction() {
        return (this.unspecifiedContainerTransaction != null);
    }

    public UnspecifiedMethodPermissionType getUnspecifiedMethodPermission() {
        return unspecifiedMethodPermission;
    }

    public void setUnspecifiedMethodPermission(UnspecifiedMethodPermissionType value) {
        this.unspecifiedMethodPermission = value;
    }

    public boolean isSetUnspecifiedMethodPermission() {
        return (this.unspecifiedMethodPermission != null);
    }

    public Boolean getUseDynamicProxyForEjb2() {
        return useDynamicProxyForEjb2;
    }

    public void setUseDynamicProxyForEjb2(Boolean value) {
        this.useDynamicProxyForEjb2 = value;
    }

    public boolean isSetUseDynamicProxyForEjb2() {
        return (this.useDynamicProxyForEjb2 != null);
    }

    public void fillDefault() throws JAXBException {
        // The isSet guard also stops the loop from creating an empty list as a side effect of
        // reading it.
        if (isSetRolePermission()) {
            for (RolePermissionType item : getRolePermission()) {
                item.fillDefault();
            }
        }
        if (isSetTimerService()) {
            getTimerService().fillDefault();
        }
        if (isSetUnspecifiedMethodPermission()) {
            getUnspecifiedMethodPermission().fillDefault();
        }
    }

    public void cleanDefault() {
        if (isSetRolePermission()) {
            for (RolePermissionType item : getRolePermission()) {
                item.cleanDefault();
            }
        }
        if (isSetTimerService()) {
            getTimerService().cleanDefault();
        }
        if (isSetUnspecifiedMethodPermission()) {
            getUnspecifiedMethodPermission().cleanDefault();
        }
    }

    public EjbModuleInfoType cloneEjbModuleInfoType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        EjbModuleInfoType instance;
        try {
            // This needs an accessible no-argument constructor; failures surface as
            // RuntimeException.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneEjbModuleInfoType();
    }

    // Roles are appended to the target's list. A target that already holds roles ends up with both
    // sets, so pass a fresh instance.
    public EjbModuleInfoType cloneType(EjbModuleInfoType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetRolePermission()) {
            List<RolePermissionType> dest = instance.getRolePermission();
            for (RolePermissionType item : getRolePermission()) {
                dest.add(item.cloneRolePermissionType());
            }
        }
        if (isSetTimerService()) {
            instance.setTimerService(getTimerService().cloneEjbModuleTimerServiceType());
        }
        if (isSetEjb11Compatible()) {
            instance.setEjb11Compatible(getEjb11Compatible());
        }
        if (isSetUnspecifiedContainerTransaction()) {
            // The container transaction value is passed by reference, not cloned, so the copy and
            // this object share it.
            instance.setUnspecifiedContainerTransaction(getUnspecifiedContainerTransaction());
        }
        if (isSetUnspecifiedMethodPermission()) {
            instance.setUnspecifiedMethodPermission(getUnspecifiedMethodPermission().cloneUnspecifiedMethodPermissionType());
        }
        if (isSetUseDynamicProxyForEjb2()) {
            instance.setUseDynamicProxyForEjb2(getUseDynamicProxyForEjb2());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the root element name is fixed.
    public String getRootName(String dummy) {
        return "ejb-module-info";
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
