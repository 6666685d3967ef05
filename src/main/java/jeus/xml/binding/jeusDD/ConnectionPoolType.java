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
 * <p>Java class for connection-poolType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "connection-poolType", propOrder = {"connectionfactoryInterface", "exportName", "password", "poolManagement", "property", "transactionSupport", "useLazyTransactionEnlistment", "user"})
public class ConnectionPoolType implements Serializable, JeusBindingInterface {

    @XmlElement(name = "connectionfactory-interface")
    protected String connectionfactoryInterface;
    @XmlElement(name = "export-name")
    protected String exportName;
    protected String password;
    @XmlElement(name = "pool-management")
    protected PoolManagementType poolManagement;
    // There is no setter. Callers change the list returned by getProperty. An empty list counts as
    // not set.
    protected List<TypePropertyType> property;
    @XmlElement(name = "transaction-support")
    protected JcaTransactionSupportType transactionSupport;
    // Boxed so that null can mean the element is absent.
    @XmlElement(name = "use-lazy-transaction-enlistment")
    protected Boolean useLazyTransactionEnlistment;
    protected String user;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public String getConnectionfactoryInterface() {
        return connectionfactoryInterface;
    }

    public void setConnectionfactoryInterface(String value) {
        this.connectionfactoryInterface = value;
    }

    public boolean isSetConnectionfactoryInterface() {
        return (this.connectionfactoryInterface != null);
    }

    public String getExportName() {
        return exportName;
    }

    public void setExportName(String value) {
        this.exportName = value;
    }

    public boolean isSetExportName() {
        return (this.exportName != null);
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String value) {
        this.password = value;
    }

    public boolean isSetPassword() {
        return (this.password != null);
    }

    public PoolManagementType getPoolManagement() {
        return poolManagement;
    }

    public void setPoolManagement(PoolManagementType value) {
        this.poolManagement = value;
    }

    public boolean isSetPoolManagement() {
        return (this.poolManagement != null);
    }

    /**
     * Gets the value of the property property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<TypePropertyType> getProperty() {
        if (property == null) {
            property = new ArrayList<TypePropertyType>();
        }
        return this.property;
    }

    public boolean isSetProperty() {
        // Empty counts as unset. fillDefault, cleanDefault and cloneType therefore all skip an
        // empty list, and the copy of an empty list stays null.
        return ((this.property != null) && (!this.property.isEmpty()));
    }

    public void unsetProperty() {
        // After this, getProperty creates a fresh empty list. Lists handed out earlier are no
        // longer attached to this object.
        this.property = null;
    }

    public JcaTransactionSupportType getTransactionSupport() {
        return transactionSupport;
    }

    public void setTransactionSupport(JcaTransactionSupportType value) {
        this.transactionSupport = value;
    }

    public boolean isSetTransactionSupport() {
        return (this.transactionSupport != null);
    }

    public Boolean getUseLazyTransactionEnlistment() {
        return useLazyTransactionEnlistment;
    }

    public void setUseLazyTransactionEnlistment(Boolean value) {
        this.useLazyTransactionEnlistment = value;
    }

    public boolean isSetUseLazyTransactionEnlistment() {
        return (this.useLazyTransactionEnlistment != null);
    }

    public String getUser() {
        return user;
    }

    public void setUser(String value) {
        this.user = value;
    }

    public boolean isSetUser() {
        return (this.user != null);
    }

    // This type has no defaults of its own. It only passes the call on to nested values that may
    // have some.
    public void fillDefault() throws JAXBException {
        if (isSetPoolManagement()) {
            getPoolManagement().fillDefault();
        }
        if (isSetProperty()) {
            for (TypePropertyType item : getProperty()) {
                item.fillDefault();
            }
        }
    }

    // Mirrors fillDefault over the same nested values, so each one undoes only what it filled.
    public void cleanDefault() {
        if (isSetPoolManagement()) {
            getPoolManagement().cleanDefault();
        }
        if (isSetProperty()) {
            for (TypePropertyType item : getProperty()) {
                item.cleanDefault();
            }
        }
    }

    public ConnectionPoolType cloneConnectionPoolType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        ConnectionPoolType instance;
        try {
            // The copy is made with the runtime class. That class needs an accessible no-argument
            // constructor, or the reflective error is rethrown unchecked.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneConnectionPoolType();
    }

    public ConnectionPoolType cloneType(ConnectionPoolType instance) throws JAXBException {
        // The fill record is copied so cleanDefault on the copy removes the same defaults.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetConnectionfactoryInterface()) {
            instance.setConnectionfactoryInterface(getConnectionfactoryInterface());
        }
        if (isSetExportName()) {
            instance.setExportName(getExportName());
        }
        if (isSetPassword()) {
            instance.setPassword(getPassword());
        }
        if (isSetPoolManagement()) {
            // Nested types are copied through their own clone methods, so the copy can be changed
            // without touching this object.
            instance.setPoolManagement(getPoolManagement().clonePoolManagementType());
        }
        if (isSetProperty()) {
            // Items are appended, so entries already in the target's list stay ahead of the copied
            // ones.
            List<TypePropertyType> dest = instance.getProperty();
            for (TypePropertyType item : getProperty()) {
                dest.add(item.cloneTypePropertyType());
            }
        }
        if (isSetTransactionSupport()) {
            // Handed over by reference, not cloned. The strings and the Boolean below are shared
            // the same way.
            instance.setTransactionSupport(getTransactionSupport());
        }
        if (isSetUseLazyTransactionEnlistment()) {
            instance.setUseLazyTransactionEnlistment(getUseLazyTransactionEnlistment());
        }
        if (isSetUser()) {
            instance.setUser(getUser());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        // The argument is ignored; the name is always connection-pool.
        return "connection-pool";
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
        // equals and hashCode both go through JeusBindingInterface. Change them together.
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
