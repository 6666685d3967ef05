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
 * <p>Java class for timer-serviceType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "timer-serviceType", propOrder = {"databaseSetting", "maxRetrialCount", "retrialInterval", "supportPersistence", "threadPool"})
public class TimerServiceType implements Serializable, JeusBindingInterface {

    // Only the nested objects get defaults in fillDefault. maxRetrialCount and retrialInterval
    // fall back to defaults inside their getters instead.
    @XmlElement(name = "database-setting")
    protected DatabaseSettingType databaseSetting;
    @XmlElement(name = "max-retrial-count")
    protected Integer maxRetrialCount;
    @XmlElement(name = "retrial-interval")
    protected Long retrialInterval;
    @XmlElement(name = "support-persistence")
    protected Boolean supportPersistence;
    @XmlElement(name = "thread-pool")
    protected PoolingType threadPool;

    // Records the fields that fillDefault filled in. It is package-private so cloneType can copy
    // it into the new instance. This class never adds entries itself.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public DatabaseSettingType getDatabaseSetting() {
        return databaseSetting;
    }

    public void setDatabaseSetting(DatabaseSettingType value) {
        this.databaseSetting = value;
    }

    public boolean isSetDatabaseSetting() {
        return (this.databaseSetting != null);
    }

    /**
     * Gets the value of the maxRetrialCount property, or its default when it is not set.
     */
    public Integer getMaxRetrialCount() {
        // An unset count reads as 1, but isSetMaxRetrialCount stays false, so callers cannot tell
        // a default 1 from an explicit 1 through the getter alone.
        if (maxRetrialCount == null) {
            return 1;
        }
        return maxRetrialCount;
    }

    public void setMaxRetrialCount(Integer value) {
        this.maxRetrialCount = value;
    }

    public boolean isSetMaxRetrialCount() {
        return (this.maxRetrialCount != null);
    }

    /**
     * Gets the value of the retrialInterval property, or its default when it is not set.
     */
    public Long getRetrialInterval() {
        // Same pattern as the count. An unset interval reads as 5000 while isSetRetrialInterval
        // stays false.
        if (retrialInterval == null) {
            return 5000L;
        }
        return retrialInterval;
    }

    public void setRetrialInterval(Long value) {
        this.retrialInterval = value;
    }

    public boolean isSetRetrialInterval() {
        return (this.retrialInterval != null);
    }

    // There is no default here, so this returns null when the element was absent.
    public Boolean getSupportPersistence() {
        return supportPersistence;
    }

    public void setSupportPersistence(Boolean value) {
        this.supportPersistence = value;
    }

    public boolean isSetSupportPersistence() {
        return (this.supportPersistence != null);
    }

    public PoolingType getThreadPool() {
        return threadPool;
    }

    public void setThreadPool(PoolingType value) {
        this.threadPool = value;
    }

    public boolean isSetThreadPool() {
        return (this.threadPool != null);
    }

    // This type's own fields are left unset, so cleanDefault has nothing of its own to undo.
    public void fillDefault() throws JAXBException {
        if (isSetDatabaseSetting()) {
            getDatabaseSetting().fillDefault();
        }
        if (isSetThreadPool()) {
            getThreadPool().fillDefault();
        }
    }

    public void cleanDefault() {
        if (isSetDatabaseSetting()) {
            getDatabaseSetting().cleanDefault();
        }
        if (isSetThreadPool()) {
            getThreadPool().cleanDefault();
        }
    }

    public TimerServiceType cloneTimerServiceType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        TimerServiceType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneTimerServiceType();
    }

    public TimerServiceType cloneType(TimerServiceType instance) throws JAXBException {
        // The marks are copied first so the copy's cleanDefault treats the same fields as filled.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetDatabaseSetting()) {
            instance.setDatabaseSetting(getDatabaseSetting().cloneDatabaseSettingType());
        }
        // The isSet guard keeps an unset count unset in the copy rather than turning it into the
        // getter's default of 1.
        if (isSetMaxRetrialCount()) {
            instance.setMaxRetrialCount(getMaxRetrialCount());
        }
        if (isSetRetrialInterval()) {
            instance.setRetrialInterval(getRetrialInterval());
        }
        if (isSetSupportPersistence()) {
            instance.setSupportPersistence(getSupportPersistence());
        }
        if (isSetThreadPool()) {
            // Nested types are cloned, not shared. The boxed numbers and Boolean above are
            // immutable, so their references are reused.
            instance.setThreadPool(getThreadPool().clonePoolingType());
        }
        // The copy keeps its own JeusBinding object and receives this one's data through
        // cloneType.
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored because the root name is fixed.
    public String getRootName(String dummy) {
        return "timer-service";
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
        // equals and hashCode both go through JeusBindingInterface. Change them together so equal
        // objects keep equal hashes.
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
