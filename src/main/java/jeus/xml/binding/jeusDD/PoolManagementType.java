package jeus.xml.binding.jeusDD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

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
 * <p>Java class for pool-managementType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "pool-managementType", propOrder = {"actionOnConnectionLeak", "allowDisposableConnectionWhenMatchFailed", "connectionTrace", "connectionValidation", "max", "maxUseCount", "min", "period", "poolDestroyTimeout", "pooledTimeout", "useMatchConnection", "waitConnection"})
public class PoolManagementType implements Serializable, JeusBindingInterface {

    // Every property is optional. Each wrapper or nested type is null when its element is absent.
    @XmlElement(name = "action-on-connection-leak")
    protected ActionOnResourceLeakType actionOnConnectionLeak;
    @XmlElement(name = "allow-disposable-connection-when-match-failed")
    protected Boolean allowDisposableConnectionWhenMatchFailed;
    @XmlElement(name = "connection-trace")
    protected JcaConnectionTraceType connectionTrace;
    @XmlElement(name = "connection-validation")
    protected JcaConnectionValidationType connectionValidation;
    // max and min carry no @XmlElement, so their element names are the field names. Nothing in
    // this class checks that min does not exceed max.
    protected Integer max;
    @XmlElement(name = "max-use-count")
    protected Integer maxUseCount;
    protected Integer min;
    // period and the two timeouts are Long, while the counts are Integer. This class enforces no
    // unit or range on any of them.
    protected Long period;
    @XmlElement(name = "pool-destroy-timeout")
    protected Long poolDestroyTimeout;
    @XmlElement(name = "pooled-timeout")
    protected Long pooledTimeout;
    @XmlElement(name = "use-match-connection")
    protected Boolean useMatchConnection;
    @XmlElement(name = "wait-connection")
    protected WaitConnectionType waitConnection;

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

    public Integer getMax() {
        return max;
    }

    public void setMax(Integer value) {
        this.max = value;
    }

    public boolean isSetMax() {
        return (this.max != null);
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

    public Integer getMin() {
        return min;
    }

    public void setMin(Integer value) {
        this.min = value;
    }

    public boolean isSetMin() {
        return (this.min != null);
    }

    public Long getPeriod() {
        return period;
    }

    public void setPeriod(Long value) {
        this.period = value;
    }

    public boolean isSetPeriod() {
        return (this.period != null);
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

    public Long getPooledTimeout() {
        return pooledTimeout;
    }

    public void setPooledTimeout(Long value) {
        this.pooledTimeout = value;
    }

    public boolean isSetPooledTimeout() {
        return (this.pooledTimeout != null);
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

    public WaitConnectionType getWaitConnection() {
        return waitConnection;
    }

    public void setWaitConnection(WaitConnectionType value) {
        this.waitConnection = value;
    }

    public boolean isSetWaitConnection() {
        return (this.waitConnection != null);
    }

    // Only the three nested settings, trace, validation and wait-connection, are descended into.
    // Scalar settings such as max, min and the timeouts are left as given, including when they are
    // null.
    public void fillDefault() throws JAXBException {
        if (isSetConnectionTrace()) {
            getConnectionTrace().fillDefault();
        }
        if (isSetConnectionValidation()) {
            getConnectionValidation().fillDefault();
        }
        if (isSetWaitConnection()) {
            getWaitConnection().fillDefault();
        }
    }

    // This walks the same three children as fillDefault, in the same order.
    public void cleanDefault() {
        if (isSetConnectionTrace()) {
            getConnectionTrace().cleanDefault();
        }
        if (isSetConnectionValidation()) {
            getConnectionValidation().cleanDefault();
        }
        if (isSetWaitConnection()) {
            getWaitConnection().cleanDefault();
        }
    }

    public PoolManagementType clonePoolManagementType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        PoolManagementType instance;
        try {
            // The runtime class needs a no-argument constructor that can be reached. Without one,
            // cloning fails with an unchecked exception.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return clonePoolManagementType();
    }

    // Trace, validation and wait-connection are deep-copied. The leak action and all numeric and
    // Boolean values are shared by reference. A property unset here is left as it already is on
    // the target.
    public PoolManagementType cloneType(PoolManagementType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetActionOnConnectionLeak()) {
            instance.setActionOnConnectionLeak(getActionOnConnectionLeak());
        }
        if (isSetAllowDisposableConnectionWhenMatchFailed()) {
            instance.setAllowDisposableConnectionWhenMatchFailed(getAllowDisposableConnectionWhenMatchFailed());
        }
        if (isSetConnectionTrace()) {
            instance.setConnectionTrace(getConnectionTrace().cloneJcaConnectionTraceType());
        }
        if (isSetConnectionValidation()) {
            instance.setConnectionValidation(getConnectionValidation().cloneJcaConnectionValidationType());
        }
        if (isSetMax()) {
            instance.setMax(getMax());
        }
        if (isSetMaxUseCount()) {
            instance.setMaxUseCount(getMaxUseCount());
        }
        if (isSetMin()) {
            instance.setMin(getMin());
        }
        if (isSetPeriod()) {
            instance.setPeriod(getPeriod());
        }
        if (isSetPoolDestroyTimeout()) {
            instance.setPoolDestroyTimeout(getPoolDestroyTimeout());
        }
        if (isSetPooledTimeout()) {
            instance.setPooledTimeout(getPooledTimeout());
        }
        if (isSetUseMatchConnection()) {
            instance.setUseMatchConnection(getUseMatchConnection());
        }
        if (isSetWaitConnection()) {
            instance.setWaitConnection(getWaitConnection().cloneWaitConnectionType());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored. The root name is always pool-management.
    public String getRootName(String dummy) {
        return "pool-management";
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

    // Equality and hashCode both go through JeusBindingInterface. Change both or neither.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
