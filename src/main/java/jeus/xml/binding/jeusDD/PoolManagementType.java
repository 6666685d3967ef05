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

import jeus.xml.binding.util.JavaNamer;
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

    @XmlElement(name = "action-on-connection-leak")
    protected String actionOnConnectionLeak;
    @XmlElement(name = "allow-disposable-connection-when-match-failed")
    protected String allowDisposableConnectionWhenMatchFailed;
    @XmlElement(name = "connection-trace")
    protected JcaConnectionTraceType connectionTrace;
    @XmlElement(name = "connection-validation")
    protected JcaConnectionValidationType connectionValidation;
    protected Integer max;
    @XmlElement(name = "max-use-count")
    protected String maxUseCount;
    protected Integer min;
    protected Long period;
    @XmlElement(name = "pool-destroy-timeout")
    protected String poolDestroyTimeout;
    @XmlElement(name = "pooled-timeout")
    protected Long pooledTimeout;
    @XmlElement(name = "use-match-connection")
    protected String useMatchConnection;
    @XmlElement(name = "wait-connection")
    protected String waitConnection;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public String getActionOnConnectionLeak() {
        return actionOnConnectionLeak;
    }

    public void setActionOnConnectionLeak(String value) {
        this.actionOnConnectionLeak = value;
    }

    public boolean isSetActionOnConnectionLeak() {
        return (this.actionOnConnectionLeak != null);
    }

    public String getAllowDisposableConnectionWhenMatchFailed() {
        return allowDisposableConnectionWhenMatchFailed;
    }

    public void setAllowDisposableConnectionWhenMatchFailed(String value) {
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

    public String getMaxUseCount() {
        return maxUseCount;
    }

    public void setMaxUseCount(String value) {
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

    public String getPoolDestroyTimeout() {
        return poolDestroyTimeout;
    }

    public void setPoolDestroyTimeout(String value) {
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

    public String getUseMatchConnection() {
        return useMatchConnection;
    }

    public void setUseMatchConnection(String value) {
        this.useMatchConnection = value;
    }

    public boolean isSetUseMatchConnection() {
        return (this.useMatchConnection != null);
    }

    public String getWaitConnection() {
        return waitConnection;
    }

    public void setWaitConnection(String value) {
        this.waitConnection = value;
    }

    public boolean isSetWaitConnection() {
        return (this.waitConnection != null);
    }

    public void fillDefault() throws JAXBException {
        if (isSetConnectionTrace()) {
            getConnectionTrace().fillDefault();
        }
        if (isSetConnectionValidation()) {
            getConnectionValidation().fillDefault();
        }
    }

    public void cleanDefault() {
        if (isSetConnectionTrace()) {
            getConnectionTrace().cleanDefault();
        }
        if (isSetConnectionValidation()) {
            getConnectionValidation().cleanDefault();
        }
    }

    public PoolManagementType clonePoolManagementType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        PoolManagementType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return clonePoolManagementType();
    }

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
            instance.setWaitConnection(getWaitConnection());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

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
        return __jeusBinding.getElementId(JavaNamer.convert(elementName, true));
    }

    public Element createElement(Document doc, String tagName, HashMap bindingMap) {
        return __jeusBinding.createElement(doc, tagName, bindingMap, this);
    }

}
