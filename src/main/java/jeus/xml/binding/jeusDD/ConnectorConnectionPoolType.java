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
 * <p>Java class for connector-connection-poolType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "connector-connection-poolType", propOrder = {"actionOnConnectionLeak", "allowDisposableConnectionWhenMatchFailed", "connectionPoolId", "connectionTrace", "connectionValidation", "connectionfactoryInterface", "exportName", "maxUseCount", "password", "poolDestroyTimeout", "pooling", "property", "transactionSupport", "useLazyTransactionEnlistment", "useMatchConnection", "user", "waitFreeConnection"})
public class ConnectorConnectionPoolType implements Serializable, JeusBindingInterface {

    @XmlElement(name = "action-on-connection-leak")
    protected ActionOnResourceLeakType actionOnConnectionLeak;
    @XmlElement(name = "allow-disposable-connection-when-match-failed")
    protected Boolean allowDisposableConnectionWhenMatchFailed;
    @XmlElement(name = "connection-pool-id")
    protected String connectionPoolId;
    @XmlElement(name = "connection-trace")
    protected JcaConnectionTraceType connectionTrace;
    @XmlElement(name = "connection-validation")
    protected JcaConnectionValidationType connectionValidation;
    @XmlElement(name = "connectionfactory-interface")
    protected String connectionfactoryInterface;
    @XmlElement(name = "export-name")
    protected String exportName;
    // Boxed so that null can mean the element is absent. isSetMaxUseCount tests exactly that.
    @XmlElement(name = "max-use-count")
    protected Integer maxUseCount;
    protected String password;
    // Left null until fillDefault supplies getDefaultPoolDestroyTimeout, when the document gives
    // no value.
    @XmlElement(name = "pool-destroy-timeout")
    protected Long poolDestroyTimeout;
    protected OldPoolingType pooling;
    protected List<TypePropertyType> property;
    @XmlElement(name = "transaction-support")
    protected JcaTransactionSupportType transactionSupport;
    @XmlElement(name = "use-lazy-transaction-enlistment")
    protected Boolean useLazyTransactionEnlistment;
    @XmlElement(name = "use-match-connection")
    protected Boolean useMatchConnection;
    protected String user;
    @XmlElement(name = "wait-free-connection")
    protected WaitFreeConnectionType waitFreeConnection;

    // Keys are XML element names. Only pool-destroy-timeout is ever recorded here, marking that
    // its value came from fillDefault rather than from the document.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public ActionOnResourceLeakType getActionOnConnectionLeak() {
        return actionOnConnectionLeak;
    }

    public void setActionOnConnectionLeak(ActionOnResourceLeakType value) {
        this.actionOnConnectionLeak = value;
    }

    public boolean isSetActionOnConnectionLeak() {
        return (this.actionOnConnectionLeak != null);
    }

    public Boolean getAllowDisposableConnectionWhenMatchFailed() {
        return allowDisposableConnectionWhenMatchFailed;
    }

    public void setAllowDisposableConnectionWhenMatchFailed(Boolean value) {
        this.allowDisposableConnectionWhenMatchFailed = value;
    }

    public boolean isSetAllowDisposableConnectionWhenMatchFailed() {
        return (this.allowDisposableConnectionWhenMatchFailed != null);
    }

    public String getConnectionPoolId() {
        return connectionPoolId;
    }

    public void setConnectionPoolId(String value) {
        this.connectionPoolId = value;
    }

    public boolean isSetConnectionPoolId() {
        return (this.connectionPoolId != null);
    }

    public JcaConnectionTraceType getConnectionTrace() {
        return connectionTrace;
    }

    public void setConnectionTrace(JcaConnectionTraceType value) {
        this.connectionTrace = value;
    }

    public boolean isSetConnectionTrace() {
        return (this.connectionTrace != null);
    }

    public JcaConnectionValidationType getConnectionValidation() {
        return connectionValidation;
    }

    public void setConnectionValidation(JcaConnectionValidationType value) {
        this.connectionValidation = value;
    }

    public boolean isSetConnectionValidation() {
        return (this.connectionValidation != null);
    }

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

    public Integer getMaxUseCount() {
        return maxUseCount;
    }

    public void setMaxUseCount(Integer value) {
        this.maxUseCount = value;
    }

    public boolean isSetMaxUseCount() {
        return (this.maxUseCount != null);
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

    public Long getPoolDestroyTimeout() {
        return poolDestroyTimeout;
    }

    public void setPoolDestroyTimeout(Long value) {
        this.poolDestroyTimeout = value;
    }

    public boolean isSetPoolDestroyTimeout() {
        return (this.poolDestroyTimeout != null);
    }

    public OldPoolingType getPooling() {
        return pooling;
    }

    public void setPooling(OldPoolingType value) {
        this.pooling = value;
    }

    public boolean isSetPooling() {
        return (this.pooling != null);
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
        return ((this.property != null) && (!this.property.isEmpty()));
    }

    public void unsetProperty() {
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

    public Boolean getUseMatchConnection() {
        return useMatchConnection;
    }

    public void setUseMatchConnection(Boolean value) {
        this.useMatchConnection = value;
    }

    public boolean isSetUseMatchConnection() {
        return (this.useMatchConnection != null);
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

    public WaitFreeConnectionType getWaitFreeConnection() {
        return waitFreeConnection;
    }

    public void setWaitFreeConnection(WaitFreeConnectionType value) {
        this.waitFreeConnection = value;
    }

    public boolean isSetWaitFreeConnection() {
        return (this.waitFreeConnection != null);
    }

    /**
     * Gets the default value of the property poolDestroyTimeout.
     */
    public long getDefaultPoolDestroyTimeout() {
        // This value is applied only when no timeout is set. Example: with no element, fillDefault
        // sets 10000 and marks it, and cleanDefault returns it to null. A document value of 5000
        // is left as it is both times.
        return 10000L;
    }

    public void fillDefault() throws JAXBException {
        // A value already present, from the document or a setter, is never replaced.
        if (!isSetPoolDestroyTimeout()) {
            setPoolDestroyTimeout(getDefaultPoolDestroyTimeout());
            // The mark is what lets cleanDefault tell a supplied default from a value read in.
            _defaultFillMap.put("pool-destroy-timeout", Boolean.TRUE);
        }
        // Nested objects fill their own defaults. None of them feeds into this object's timeout.
        if (isSetConnectionTrace()) {
            getConnectionTrace().fillDefault();
        }
        if (isSetConnectionValidation()) {
            getConnectionValidation().fillDefault();
        }
        if (isSetPooling()) {
            getPooling().fillDefault();
        }
        if (isSetProperty()) {
            for (TypePropertyType item : getProperty()) {
                item.fillDefault();
            }
        }
        if (isSetWaitFreeConnection()) {
            getWaitFreeConnection().fillDefault();
        }
    }

    public void cleanDefault() {
        // Only a value carrying the mark is cleared. A timeout read from the document has no mark
        // and is kept.
        if (_defaultFillMap.get("pool-destroy-timeout") != null && isSetPoolDestroyTimeout()) {
            setPoolDestroyTimeout(null);
            // Dropping the mark lets a later fillDefault set and record the default again.
            _defaultFillMap.remove("pool-destroy-timeout");
        }
        if (isSetConnectionTrace()) {
            getConnectionTrace().cleanDefault();
        }
        if (isSetConnectionValidation()) {
            getConnectionValidation().cleanDefault();
        }
        if (isSetPooling()) {
            getPooling().cleanDefault();
        }
        if (isSetProperty()) {
            for (TypePropertyType item : getProperty()) {
                item.cleanDefault();
            }
        }
        if (isSetWaitFreeConnection()) {
            getWaitFreeConnection().cleanDefault();
        }
    }

    public ConnectorConnectionPoolType cloneConnectorConnectionPoolType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        ConnectorConnectionPoolType instance;
        try {
            // A subclass is copied as itself. It needs an accessible no-argument constructor, or
            // the reflective error is rethrown unchecked.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneConnectorConnectionPoolType();
    }

    /**
     * A deep copy, as cloneType makes it.
     */
    public Object clone() {
        // Unlike Object.clone, this never throws CloneNotSupportedException. A JAXBException from
        // the copy is rethrown unchecked.
        try {
            return cloneConnectorConnectionPoolType();
        } catch (JAXBException e) {
            throw new RuntimeException(e);
        }
    }

    public ConnectorConnectionPoolType cloneType(ConnectorConnectionPoolType instance) throws JAXBException {
        // The fill record is copied before the fields, so a default-filled timeout stays marked in
        // the copy and its cleanDefault removes it too.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetActionOnConnectionLeak()) {
            // Enum-like and boxed values are handed over by reference. Only the trace, validation,
            // pooling, wait-free and property values are cloned.
            instance.setActionOnConnectionLeak(getActionOnConnectionLeak());
        }
        if (isSetAllowDisposableConnectionWhenMatchFailed()) {
            instance.setAllowDisposableConnectionWhenMatchFailed(getAllowDisposableConnectionWhenMatchFailed());
        }
        if (isSetConnectionPoolId()) {
            instance.setConnectionPoolId(getConnectionPoolId());
        }
        if (isSetConnectionTrace()) {
            instance.setConnectionTrace(getConnectionTrace().cloneJcaConnectionTraceType());
        }
        if (isSetConnectionValidation()) {
            instance.setConnectionValidation(getConnectionValidation().cloneJcaConnectionValidationType());
        }
        if (isSetConnectionfactoryInterface()) {
            instance.setConnectionfactoryInterface(getConnectionfactoryInterface());
        }
        if (isSetExportName()) {
            instance.setExportName(getExportName());
        }
        if (isSetMaxUseCount()) {
            instance.setMaxUseCount(getMaxUseCount());
        }
        if (isSetPassword()) {
            instance.setPassword(getPassword());
        }
        if (isSetPoolDestroyTimeout()) {
            // A default-filled timeout is copied like any other value. Its default status travels
            // only through the fill record copied above.
            instance.setPoolDestroyTimeout(getPoolDestroyTimeout());
        }
        if (isSetPooling()) {
            instance.setPooling(getPooling().cloneOldPoolingType());
        }
        if (isSetProperty()) {
            // Items are appended after any already in the target's list.
            List<TypePropertyType> dest = instance.getProperty();
            for (TypePropertyType item : getProperty()) {
                dest.add(item.cloneTypePropertyType());
            }
        }
        if (isSetTransactionSupport()) {
            instance.setTransactionSupport(getTransactionSupport());
        }
        if (isSetUseLazyTransactionEnlistment()) {
            instance.setUseLazyTransactionEnlistment(getUseLazyTransactionEnlistment());
        }
        if (isSetUseMatchConnection()) {
            instance.setUseMatchConnection(getUseMatchConnection());
        }
        if (isSetUser()) {
            instance.setUser(getUser());
        }
        if (isSetWaitFreeConnection()) {
            instance.setWaitFreeConnection(getWaitFreeConnection().cloneWaitFreeConnectionType());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        // The argument is ignored; the name is always connector-connection-pool.
        return "connector-connection-pool";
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
        // equals and hashCode share one helper and must stay paired.
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
