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
 * <p>Java class for schedulerType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "schedulerType", propOrder = {"enabled", "jobList", "pooling"})
public class SchedulerType implements Serializable, JeusBindingInterface {

    // When enabled is missing, the field stays null until fillDefault supplies true and records
    // that it did so.
    @XmlElement(defaultValue = "true")
    protected Boolean enabled;
    @XmlElement(name = "job-list")
    protected JobListType jobList;
    protected ThreadPoolingType pooling;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean value) {
        this.enabled = value;
    }

    public boolean isSetEnabled() {
        return (this.enabled != null);
    }

    public JobListType getJobList() {
        return jobList;
    }

    public void setJobList(JobListType value) {
        this.jobList = value;
    }

    public boolean isSetJobList() {
        return (this.jobList != null);
    }

    public ThreadPoolingType getPooling() {
        return pooling;
    }

    public void setPooling(ThreadPoolingType value) {
        this.pooling = value;
    }

    public boolean isSetPooling() {
        return (this.pooling != null);
    }

    // Must agree with the defaultValue "true" declared on the enabled field.
    public Boolean getDefaultEnabled() {
        return Boolean.valueOf(true);
    }

    public void fillDefault() throws JAXBException {
        if (!isSetEnabled()) {
            // The mark lets cleanDefault tell a filled default apart from a configured value.
            setEnabled(getDefaultEnabled());
            _defaultFillMap.put("enabled", Boolean.TRUE);
        }
        if (isSetJobList()) {
            getJobList().fillDefault();
        }
        if (isSetPooling()) {
            getPooling().fillDefault();
        }
    }

    public void cleanDefault() {
        // Clears enabled only when fillDefault marked it. Example: an absent enabled is set to
        // true and marked by fillDefault, then set back to null and unmarked here. A configured
        // false is never marked, so it stays false.
        if ((_defaultFillMap.get("enabled") != null) && isSetEnabled()) {
            setEnabled(null);
            _defaultFillMap.remove("enabled");
        }
        if (isSetJobList()) {
            getJobList().cleanDefault();
        }
        if (isSetPooling()) {
            getPooling().cleanDefault();
        }
    }

    public SchedulerType cloneSchedulerType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        SchedulerType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneSchedulerType();
    }

    public SchedulerType cloneType(SchedulerType instance) throws JAXBException {
        // Copying the marks means a copy made after fillDefault can still have its default removed
        // by cleanDefault.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetEnabled()) {
            // The Boolean is shared rather than copied, which is harmless because it is immutable.
            instance.setEnabled(getEnabled());
        }
        if (isSetJobList()) {
            instance.setJobList(getJobList().cloneJobListType());
        }
        if (isSetPooling()) {
            instance.setPooling(getPooling().cloneThreadPoolingType());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "scheduler";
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
