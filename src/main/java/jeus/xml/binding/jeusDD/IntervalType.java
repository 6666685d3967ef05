package jeus.xml.binding.jeusDD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;
import jeus.xml.binding.util.JeusBindingInterface;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Java class for intervalType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "intervalType", propOrder = {"daily", "hourly", "millisecond", "minutely"})
public class IntervalType implements Serializable, JeusBindingInterface {

    // All four fields are boxed so null marks an absent element, and zero counts as set. Only
    // millisecond is a Long, so it alone holds values beyond the int range.
    protected Integer daily;
    protected Integer hourly;
    protected Long millisecond;
    protected Integer minutely;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public Integer getDaily() {
        return daily;
    }

    public void setDaily(Integer value) {
        this.daily = value;
    }

    public boolean isSetDaily() {
        return (this.daily != null);
    }

    public Integer getHourly() {
        return hourly;
    }

    public void setHourly(Integer value) {
        this.hourly = value;
    }

    public boolean isSetHourly() {
        return (this.hourly != null);
    }

    public Long getMillisecond() {
        return millisecond;
    }

    public void setMillisecond(Long value) {
        this.millisecond = value;
    }

    public boolean isSetMillisecond() {
        return (this.millisecond != null);
    }

    public Integer getMinutely() {
        return minutely;
    }

    public void setMinutely(Integer value) {
        this.minutely = value;
    }

    public boolean isSetMinutely() {
        return (this.minutely != null);
    }

    // No field holds a nested binding type, so there is nothing to fill or clean.
    public void fillDefault() throws JAXBException {
    }

    public void cleanDefault() {
    }

    public IntervalType cloneIntervalType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        IntervalType instance;
        try {
            // The runtime class needs a no-argument constructor; otherwise the reflection error is
            // rethrown wrapped in a RuntimeException.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneIntervalType();
    }

    // Each field is copied on its own. Any mix of the four may be set, and nothing here checks
    // that only one is.
    public IntervalType cloneType(IntervalType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        // Boxed numbers are immutable, so copying the references gives an independent copy.
        if (isSetDaily()) {
            instance.setDaily(getDaily());
        }
        if (isSetHourly()) {
            instance.setHourly(getHourly());
        }
        if (isSetMillisecond()) {
            instance.setMillisecond(getMillisecond());
        }
        if (isSetMinutely()) {
            instance.setMinutely(getMinutely());
        }
        // The copy's own JeusBinding is passed in, so the two objects do not share one.
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "interval";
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
