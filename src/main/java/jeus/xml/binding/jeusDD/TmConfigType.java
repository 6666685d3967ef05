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
 * <p>Java class for tm-configType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tm-configType", propOrder = {"activeTimeout", "automaticRecovery", "commitTimeout", "incompleteTimeout", "pooling", "prepareTimeout", "preparedTimeout", "recoveryTimeout", "txLogDir"})
public class TmConfigType implements Serializable, JeusBindingInterface {

    // Each defaultValue here repeats the literal in the matching getDefault method. The two are
    // separate, so a change must be made in both places.
    @XmlElement(name = "active-timeout", defaultValue = "600000")
    protected Long activeTimeout;
    @XmlElement(name = "automatic-recovery", defaultValue = "false")
    protected Boolean automaticRecovery;
    @XmlElement(name = "commit-timeout", defaultValue = "240000")
    protected Long commitTimeout;
    @XmlElement(name = "incomplete-timeout", defaultValue = "86400000")
    protected Long incompleteTimeout;
    // With field access and no XmlElement, the element name is the field name, pooling.
    protected ThreadPoolingType pooling;
    @XmlElement(name = "prepare-timeout", defaultValue = "120000")
    protected Long prepareTimeout;
    @XmlElement(name = "prepared-timeout", defaultValue = "60000")
    protected Long preparedTimeout;
    @XmlElement(name = "recovery-timeout", defaultValue = "120000")
    protected Long recoveryTimeout;
    // txLogDir has no default and is never filled.
    @XmlElement(name = "tx-log-dir")
    protected String txLogDir;

    // Keys are the element names of fields that fillDefault filled in. cleanDefault reads them so
    // it undoes only those fields.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    // Unlike the timer-service getters, these return null when unset. Defaults appear only after
    // fillDefault has run.
    public Long getActiveTimeout() {
        return activeTimeout;
    }

    public void setActiveTimeout(Long value) {
        this.activeTimeout = value;
    }

    public boolean isSetActiveTimeout() {
        return (this.activeTimeout != null);
    }

    public Boolean getAutomaticRecovery() {
        return automaticRecovery;
    }

    public void setAutomaticRecovery(Boolean value) {
        this.automaticRecovery = value;
    }

    public boolean isSetAutomaticRecovery() {
        return (this.automaticRecovery != null);
    }

    public Long getCommitTimeout() {
        return commitTimeout;
    }

    public void setCommitTimeout(Long value) {
        this.commitTimeout = value;
    }

    public boolean isSetCommitTimeout() {
        return (this.commitTimeout != null);
    }

    public Long getIncompleteTimeout() {
        return incompleteTimeout;
    }

    public void setIncompleteTimeout(Long value) {
        this.incompleteTimeout = value;
    }

    public boolean isSetIncompleteTimeout() {
        return (this.incompleteTimeout != null);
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

    public Long getPrepareTimeout() {
        return prepareTimeout;
    }

    public void setPrepareTimeout(Long value) {
        this.prepareTimeout = value;
    }

    public boolean isSetPrepareTimeout() {
        return (this.prepareTimeout != null);
    }

    public Long getPreparedTimeout() {
        return preparedTimeout;
    }

    public void setPreparedTimeout(Long value) {
        this.preparedTimeout = value;
    }

    public boolean isSetPreparedTimeout() {
        return (this.preparedTimeout != null);
    }

    public Long getRecoveryTimeout() {
        return recoveryTimeout;
    }

    public void setRecoveryTimeout(Long value) {
        this.recoveryTimeout = value;
    }

    public boolean isSetRecoveryTimeout() {
        return (this.recoveryTimeout != null);
    }

    public String getTxLogDir() {
        return txLogDir;
    }

    public void setTxLogDir(String value) {
        this.txLogDir = value;
    }

    public boolean isSetTxLogDir() {
        return (this.txLogDir != null);
    }

    public Long getDefaultActiveTimeout() {
        return Long.valueOf(600000L);
    }

    public Boolean getDefaultAutomaticRecovery() {
        return Boolean.valueOf(false);
    }

    public Long getDefaultCommitTimeout() {
        return Long.valueOf(240000L);
    }

    public Long getDefaultIncompleteTimeout() {
        return Long.valueOf(86400000L);
    }

    public Long getDefaultPrepareTimeout() {
        return Long.valueOf(120000L);
    }

    public Long getDefaultPreparedTimeout() {
        return Long.valueOf(60000L);
    }

    public Long getDefaultRecoveryTimeout() {
        return Long.valueOf(120000L);
    }

    // Only unset fields are filled, so values from the document are never overwritten. A second
    // call finds every field set and adds no marks. pooling is not created when absent; only an
    // existing one is filled.
    public void fillDefault() throws JAXBException {
        if (!isSetActiveTimeout()) {
            setActiveTimeout(getDefaultActiveTimeout());
            _defaultFillMap.put("active-timeout", Boolean.TRUE);
        }
        if (!isSetAutomaticRecovery()) {
            setAutomaticRecovery(getDefaultAutomaticRecovery());
            _defaultFillMap.put("automatic-recovery", Boolean.TRUE);
        }
        if (!isSetCommitTimeout()) {
            setCommitTimeout(getDefaultCommitTimeout());
            _defaultFillMap.put("commit-timeout", Boolean.TRUE);
        }
        if (!isSetIncompleteTimeout()) {
            setIncompleteTimeout(getDefaultIncompleteTimeout());
            _defaultFillMap.put("incomplete-timeout", Boolean.TRUE);
        }
        if (!isSetPrepareTimeout()) {
            setPrepareTimeout(getDefaultPrepareTimeout());
            _defaultFillMap.put("prepare-timeout", Boolean.TRUE);
        }
        if (!isSetPreparedTimeout()) {
            setPreparedTimeout(getDefaultPreparedTimeout());
            _defaultFillMap.put("prepared-timeout", Boolean.TRUE);
        }
        if (!isSetRecoveryTimeout()) {
            setRecoveryTimeout(getDefaultRecoveryTimeout());
            _defaultFillMap.put("recovery-timeout", Boolean.TRUE);
        }
        if (isSetPooling()) {
            getPooling().fillDefault();
        }
    }

    public void cleanDefault() {
        // A field is cleared only if it is marked and still set. Setters do not remove the mark,
        // so a value set after fillDefault is cleared here too. Unmarked fields are kept.
        if ((_defaultFillMap.get("active-timeout") != null) && isSetActiveTimeout()) {
            setActiveTimeout(null);
            _defaultFillMap.remove("active-timeout");
        }
        if ((_defaultFillMap.get("automatic-recovery") != null) && isSetAutomaticRecovery()) {
            setAutomaticRecovery(null);
            _defaultFillMap.remove("automatic-recovery");
        }
        if ((_defaultFillMap.get("commit-timeout") != null) && isSetCommitTimeout()) {
            setCommitTimeout(null);
            _defaultFillMap.remove("commit-timeout");
        }
        if ((_defaultFillMap.get("incomplete-timeout") != null) && isSetIncompleteTimeout()) {
            setIncompleteTimeout(null);
            _defaultFillMap.remove("incomplete-timeout");
        }
        if ((_defaultFillMap.get("prepare-timeout") != null) && isSetPrepareTimeout()) {
            setPrepareTimeout(null);
            _defaultFillMap.remove("prepare-timeout");
        }
        if ((_defaultFillMap.get("prepared-timeout") != null) && isSetPreparedTimeout()) {
            setPreparedTimeout(null);
            _defaultFillMap.remove("prepared-timeout");
        }
        if ((_defaultFillMap.get("recovery-timeout") != null) && isSetRecoveryTimeout()) {
            setRecoveryTimeout(null);
            _defaultFillMap.remove("recovery-timeout");
        }
        // The pooling object itself is kept; only its own filled defaults are cleared.
        if (isSetPooling()) {
            getPooling().cleanDefault();
        }
    }

    public TmConfigType cloneTmConfigType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        TmConfigType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneTmConfigType();
    }

    /**
     * A deep copy, as cloneType makes it.
     */
    public Object clone() {
        // Object.clone is never called, so Cloneable is not needed. The checked JAXBException is
        // rethrown as a RuntimeException.
        try {
            return cloneTmConfigType();
        } catch (JAXBException e) {
            throw new RuntimeException(e);
        }
    }

    public TmConfigType cloneType(TmConfigType instance) throws JAXBException {
        // The marks are copied before the fields so the copy's cleanDefault removes the same
        // filled values as this one would.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetActiveTimeout()) {
            instance.setActiveTimeout(getActiveTimeout());
        }
        if (isSetAutomaticRecovery()) {
            instance.setAutomaticRecovery(getAutomaticRecovery());
        }
        if (isSetCommitTimeout()) {
            instance.setCommitTimeout(getCommitTimeout());
        }
        if (isSetIncompleteTimeout()) {
            instance.setIncompleteTimeout(getIncompleteTimeout());
        }
        if (isSetPooling()) {
            // Only pooling is cloned. The Long, Boolean and String fields are immutable, so their
            // references are shared.
            instance.setPooling(getPooling().cloneThreadPoolingType());
        }
        if (isSetPrepareTimeout()) {
            instance.setPrepareTimeout(getPrepareTimeout());
        }
        if (isSetPreparedTimeout()) {
            instance.setPreparedTimeout(getPreparedTimeout());
        }
        if (isSetRecoveryTimeout()) {
            instance.setRecoveryTimeout(getRecoveryTimeout());
        }
        if (isSetTxLogDir()) {
            instance.setTxLogDir(getTxLogDir());
        }
        // The copy keeps its own JeusBinding object and receives this one's data through
        // cloneType.
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "tm-config";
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
