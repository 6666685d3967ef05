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
 * <p>Java class for stuck-thread-handlingType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "stuck-thread-handlingType", propOrder = {"actionOnStuckThread", "maxStuckThreadTime", "stuckThreadCheckPeriod", "userWarningClass"})
public class StuckThreadHandlingType implements Serializable, JeusBindingInterface {

    // This is null until it is set or filled; fillDefault sets it to NONE.
    @XmlElement(name = "action-on-stuck-thread")
    protected ActionOnStuckThreadType actionOnStuckThread;
    @XmlElement(name = "max-stuck-thread-time")
    protected Long maxStuckThreadTime;
    @XmlElement(name = "stuck-thread-check-period")
    protected Long stuckThreadCheckPeriod;
    @XmlElement(name = "user-warning-class")
    protected String userWarningClass;

    // Records, by element name, which values came from fillDefault rather than the document, for
    // cleanDefault to read back. It is transient, so it is never written out.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public ActionOnStuckThreadType getActionOnStuckThread() {
        return actionOnStuckThread;
    }

    public void setActionOnStuckThread(ActionOnStuckThreadType value) {
        this.actionOnStuckThread = value;
    }

    public boolean isSetActionOnStuckThread() {
        return (this.actionOnStuckThread != null);
    }

    public Long getMaxStuckThreadTime() {
        return maxStuckThreadTime;
    }

    public void setMaxStuckThreadTime(Long value) {
        this.maxStuckThreadTime = value;
    }

    public boolean isSetMaxStuckThreadTime() {
        return (this.maxStuckThreadTime != null);
    }

    public Long getStuckThreadCheckPeriod() {
        return stuckThreadCheckPeriod;
    }

    public void setStuckThreadCheckPeriod(Long value) {
        this.stuckThreadCheckPeriod = value;
    }

    public boolean isSetStuckThreadCheckPeriod() {
        return (this.stuckThreadCheckPeriod != null);
    }

    public String getUserWarningClass() {
        return userWarningClass;
    }

    public void setUserWarningClass(String value) {
        this.userWarningClass = value;
    }

    public boolean isSetUserWarningClass() {
        return (this.userWarningClass != null);
    }

    // Each call returns a value of 0. That is the default for both the time and the period.
    public Long getDefaultMaxStuckThreadTime() {
        return Long.valueOf(0L);
    }

    public Long getDefaultStuckThreadCheckPeriod() {
        return Long.valueOf(0L);
    }

    public ActionOnStuckThreadType getDefaultActionOnStuckThread() {
        return ActionOnStuckThreadType.NONE;
    }

    // Only unset fields are filled, so a value from the document is never overwritten. For
    // example, an absent max-stuck-thread-time becomes 0, and the map gets "max-stuck-thread-time"
    // mapped to TRUE. userWarningClass has no default and stays null, and a second call changes
    // nothing.
    public void fillDefault() throws JAXBException {
        if (!isSetMaxStuckThreadTime()) {
            setMaxStuckThreadTime(getDefaultMaxStuckThreadTime());
            _defaultFillMap.put("max-stuck-thread-time", Boolean.TRUE);
        }
        if (!isSetStuckThreadCheckPeriod()) {
            setStuckThreadCheckPeriod(getDefaultStuckThreadCheckPeriod());
            _defaultFillMap.put("stuck-thread-check-period", Boolean.TRUE);
        }
        if (!isSetActionOnStuckThread()) {
            setActionOnStuckThread(getDefaultActionOnStuckThread());
            _defaultFillMap.put("action-on-stuck-thread", Boolean.TRUE);
        }
    }

    public void cleanDefault() {
        // A field is cleared only if fillDefault marked it, so a value from the document survives.
        // Only the marker is checked, so a value set later on a marked field is cleared too.
        if ((_defaultFillMap.get("max-stuck-thread-time") != null) && isSetMaxStuckThreadTime()) {
            setMaxStuckThreadTime(null);
            // Removing the marker lets a later fillDefault mark the field again.
            _defaultFillMap.remove("max-stuck-thread-time");
        }
        if ((_defaultFillMap.get("stuck-thread-check-period") != null) && isSetStuckThreadCheckPeriod()) {
            setStuckThreadCheckPeriod(null);
            _defaultFillMap.remove("stuck-thread-check-period");
        }
        if ((_defaultFillMap.get("action-on-stuck-thread") != null) && isSetActionOnStuckThread()) {
            setActionOnStuckThread(null);
            _defaultFillMap.remove("action-on-stuck-thread");
        }
    }

    public StuckThreadHandlingType cloneStuckThreadHandlingType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        StuckThreadHandlingType instance;
        try {
            // A subclass must keep a no-argument constructor. A reflective failure surfaces as an
            // unchecked RuntimeException.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneStuckThreadHandlingType();
    }

    public StuckThreadHandlingType cloneType(StuckThreadHandlingType instance) throws JAXBException {
        // Copying the markers means cleanDefault on the copy empties the same fields as on this
        // object.
        instance._defaultFillMap.putAll(_defaultFillMap);
        // The enum, Long and String values are immutable, so the copy can share them.
        if (isSetActionOnStuckThread()) {
            instance.setActionOnStuckThread(getActionOnStuckThread());
        }
        if (isSetMaxStuckThreadTime()) {
            instance.setMaxStuckThreadTime(getMaxStuckThreadTime());
        }
        if (isSetStuckThreadCheckPeriod()) {
            instance.setStuckThreadCheckPeriod(getStuckThreadCheckPeriod());
        }
        if (isSetUserWarningClass()) {
            instance.setUserWarningClass(getUserWarningClass());
        }
        // The copy keeps its own binding object, created with the instance.
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "stuck-thread-handling";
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

    // equals and hashCode share one helper. Keep them in step.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
