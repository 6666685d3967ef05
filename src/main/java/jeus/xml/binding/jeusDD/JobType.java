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
import javax.xml.datatype.XMLGregorianCalendar;

import jeus.xml.binding.util.JeusBinding;
import jeus.xml.binding.util.JeusBindingInterface;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Java class for jobType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jobType", propOrder = {"beginTime", "className", "count", "description", "endTime", "interval", "name"})
public class JobType implements Serializable, JeusBindingInterface {

    @XmlElement(name = "begin-time")
    protected XMLGregorianCalendar beginTime;
    @XmlElement(name = "class-name")
    protected String className;
    // The default here and getDefaultCount both give -1; change them together.
    @XmlElement(defaultValue = "-1")
    protected Long count;
    protected String description;
    @XmlElement(name = "end-time")
    protected XMLGregorianCalendar endTime;
    protected IntervalType interval;
    protected String name;

    // Marks which fields fillDefault set; only count is ever marked, under the key "count".
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public XMLGregorianCalendar getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(XMLGregorianCalendar value) {
        this.beginTime = value;
    }

    public boolean isSetBeginTime() {
        return (this.beginTime != null);
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String value) {
        this.className = value;
    }

    public boolean isSetClassName() {
        return (this.className != null);
    }

    public Long getCount() {
        return count;
    }

    public void setCount(Long value) {
        this.count = value;
    }

    public boolean isSetCount() {
        return (this.count != null);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public boolean isSetDescription() {
        return (this.description != null);
    }

    public XMLGregorianCalendar getEndTime() {
        return endTime;
    }

    public void setEndTime(XMLGregorianCalendar value) {
        this.endTime = value;
    }

    public boolean isSetEndTime() {
        return (this.endTime != null);
    }

    public IntervalType getInterval() {
        return interval;
    }

    public void setInterval(IntervalType value) {
        this.interval = value;
    }

    public boolean isSetInterval() {
        return (this.interval != null);
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public boolean isSetName() {
        return (this.name != null);
    }

    // Value fillDefault gives an absent count.
    public Long getDefaultCount() {
        return Long.valueOf(-1L);
    }

    // Example: a job read with no count gets count -1 and the mark "count"; cleanDefault later
    // sets it back to null, so output matches the input. A count given in the XML is never marked.
    public void fillDefault() throws JAXBException {
        if (!isSetCount()) {
            setCount(getDefaultCount());
            _defaultFillMap.put("count", Boolean.TRUE);
        }
        // The nested interval fills and cleans its own defaults.
        if (isSetInterval()) {
            getInterval().fillDefault();
        }
    }

    public void cleanDefault() {
        // Only the mark is checked, not the value, so a count changed after fillDefault is still
        // cleared.
        if ((_defaultFillMap.get("count") != null) && isSetCount()) {
            setCount(null);
            _defaultFillMap.remove("count");
        }
        if (isSetInterval()) {
            getInterval().cleanDefault();
        }
    }

    // Needs an accessible no-argument constructor on the runtime class; a reflective failure is
    // rethrown unchecked rather than as JAXBException.
    public JobType cloneJobType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        JobType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneJobType();
    }

    public JobType cloneType(JobType instance) throws JAXBException {
        // Copying the marks first lets cleanDefault on the copy undo the same filled count.
        instance._defaultFillMap.putAll(_defaultFillMap);
        // The two calendars are handed over as the same objects, so the copy shares them; interval
        // alone is deep-copied.
        if (isSetBeginTime()) {
            instance.setBeginTime(getBeginTime());
        }
        if (isSetClassName()) {
            instance.setClassName(getClassName());
        }
        if (isSetCount()) {
            instance.setCount(getCount());
        }
        if (isSetDescription()) {
            instance.setDescription(getDescription());
        }
        if (isSetEndTime()) {
            instance.setEndTime(getEndTime());
        }
        if (isSetInterval()) {
            instance.setInterval(getInterval().cloneIntervalType());
        }
        if (isSetName()) {
            instance.setName(getName());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // Ignores its argument; always returns job.
    public String getRootName(String dummy) {
        return "job";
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
