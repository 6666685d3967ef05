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
 * <p>Java class for session-cluster-configType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "session-cluster-configType", propOrder = {"backupLevel", "connectTimeout", "failoverDelay", "jeusLoginManager", "passivation", "readTimeout", "reservedThreadNum", "restartDelay"})
public class SessionClusterConfigType implements Serializable, JeusBindingInterface {

    @XmlElement(name = "backup-level")
    protected BackupLevelType backupLevel;
    // Wrapper types let null mean absent. fillDefault relies on this, so an explicit 0 counts as
    // set and is kept.
    @XmlElement(name = "connect-timeout")
    protected Long connectTimeout;
    @XmlElement(name = "failover-delay")
    protected Long failoverDelay;
    @XmlElement(name = "jeus-login-manager")
    protected String jeusLoginManager;
    protected PassivationType passivation;
    @XmlElement(name = "read-timeout")
    protected Long readTimeout;
    @XmlElement(name = "reserved-thread-num")
    protected Integer reservedThreadNum;
    @XmlElement(name = "restart-delay")
    protected Long restartDelay;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public BackupLevelType getBackupLevel() {
        return backupLevel;
    }

    public void setBackupLevel(BackupLevelType value) {
        this.backupLevel = value;
    }

    public boolean isSetBackupLevel() {
        return (this.backupLevel != null);
    }

    public Long getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(Long value) {
        this.connectTimeout = value;
    }

    public boolean isSetConnectTimeout() {
        return (this.connectTimeout != null);
    }

    public Long getFailoverDelay() {
        return failoverDelay;
    }

    public void setFailoverDelay(Long value) {
        this.failoverDelay = value;
    }

    public boolean isSetFailoverDelay() {
        return (this.failoverDelay != null);
    }

    public String getJeusLoginManager() {
        return jeusLoginManager;
    }

    public void setJeusLoginManager(String value) {
        this.jeusLoginManager = value;
    }

    public boolean isSetJeusLoginManager() {
        return (this.jeusLoginManager != null);
    }

    public PassivationType getPassivation() {
        return passivation;
    }

    public void setPassivation(PassivationType value) {
        this.passivation = value;
    }

    public boolean isSetPassivation() {
        return (this.passivation != null);
    }

    public Long getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(Long value) {
        this.readTimeout = value;
    }

    public boolean isSetReadTimeout() {
        return (this.readTimeout != null);
    }

    public Integer getReservedThreadNum() {
        return reservedThreadNum;
    }

    public void setReservedThreadNum(Integer value) {
        this.reservedThreadNum = value;
    }

    public boolean isSetReservedThreadNum() {
        return (this.reservedThreadNum != null);
    }

    public Long getRestartDelay() {
        return restartDelay;
    }

    public void setRestartDelay(Long value) {
        this.restartDelay = value;
    }

    public boolean isSetRestartDelay() {
        return (this.restartDelay != null);
    }

    // Used when connect-timeout is absent. The same number is the one cleanDefault removes again.
    public long getDefaultConnectTimeout() {
        return 5000L;
    }

    public long getDefaultReadTimeout() {
        return 20000L;
    }

    /** Seconds a failed member may take to come back before its sessions' backups take over. */
    public long getDefaultFailoverDelay() {
        return 30L;
    }

    /** Seconds a stopped member may take to restart before it counts as down. */
    public long getDefaultRestartDelay() {
        return 60L;
    }

    // Fills each absent timeout and delay with its default and records the element name in
    // _defaultFillMap, so cleanDefault can null only those fields. backup-level,
    // jeus-login-manager and reserved-thread-num get no default. A second call changes nothing,
    // because the filled fields are then set.
    public void fillDefault() throws JAXBException {
        if (!isSetConnectTimeout()) {
            setConnectTimeout(getDefaultConnectTimeout());
            // This key must match the one cleanDefault removes. If the two differ, the default is
            // never cleared.
            _defaultFillMap.put("connect-timeout", Boolean.TRUE);
        }
        if (!isSetReadTimeout()) {
            setReadTimeout(getDefaultReadTimeout());
            _defaultFillMap.put("read-timeout", Boolean.TRUE);
        }
        if (!isSetFailoverDelay()) {
            setFailoverDelay(getDefaultFailoverDelay());
            _defaultFillMap.put("failover-delay", Boolean.TRUE);
        }
        if (!isSetRestartDelay()) {
            setRestartDelay(getDefaultRestartDelay());
            _defaultFillMap.put("restart-delay", Boolean.TRUE);
        }
        // Passivation fills its own defaults. An absent passivation is not created here.
        if (isSetPassivation()) {
            getPassivation().fillDefault();
        }
    }

    // Removing the mark and nulling the field go together, whatever the current value is. For
    // example, fillDefault sets connectTimeout to 5000 and marks it; setConnectTimeout(3000)
    // follows; cleanDefault then sets it to null.
    public void cleanDefault() {
        if ((_defaultFillMap.remove("connect-timeout") != null) && isSetConnectTimeout())
            setConnectTimeout(null);
        if ((_defaultFillMap.remove("read-timeout") != null) && isSetReadTimeout())
            setReadTimeout(null);
        if ((_defaultFillMap.remove("failover-delay") != null) && isSetFailoverDelay())
            setFailoverDelay(null);
        if ((_defaultFillMap.remove("restart-delay") != null) && isSetRestartDelay())
            setRestartDelay(null);
        if (isSetPassivation()) {
            getPassivation().cleanDefault();
        }
    }

    public SessionClusterConfigType cloneSessionClusterConfigType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        SessionClusterConfigType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneSessionClusterConfigType();
    }

    public SessionClusterConfigType cloneType(SessionClusterConfigType instance) throws JAXBException {
        // The marks travel with the clone, so cleanDefault on the copy clears the same filled
        // defaults.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetBackupLevel()) {
            // The clone gets the same BackupLevelType object, while passivation below is
            // deep-copied.
            instance.setBackupLevel(getBackupLevel());
        }
        if (isSetConnectTimeout()) {
            instance.setConnectTimeout(getConnectTimeout());
        }
        if (isSetFailoverDelay()) {
            instance.setFailoverDelay(getFailoverDelay());
        }
        if (isSetJeusLoginManager()) {
            instance.setJeusLoginManager(getJeusLoginManager());
        }
        if (isSetPassivation()) {
            // A deep copy, so filling or cleaning the clone's passivation leaves this one alone.
            instance.setPassivation(getPassivation().clonePassivationType());
        }
        if (isSetReadTimeout()) {
            instance.setReadTimeout(getReadTimeout());
        }
        if (isSetReservedThreadNum()) {
            instance.setReservedThreadNum(getReservedThreadNum());
        }
        if (isSetRestartDelay()) {
            instance.setRestartDelay(getRestartDelay());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "session-cluster-config";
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
