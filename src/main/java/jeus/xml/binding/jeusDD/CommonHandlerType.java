package jeus.xml.binding.jeusDD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;
import jeus.xml.binding.util.JeusBindingInterface;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Java class for common-handlerType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "common-handlerType", propOrder = {"name", "level", "encoding", "filterClass"})
@XmlSeeAlso({FileHandlerType.class, SmtpHandlerType.class, SocketHandlerType.class, UserHandlerType.class, ConsoleHandlerType.class})
public class CommonHandlerType implements Serializable, JeusBindingInterface {

    // propOrder fixes the marshalled order as name, level, encoding, filter-class, whatever order
    // the setters were called in.
    protected String name;
    // The annotation's FINEST covers only a present but empty element. An absent element leaves
    // level null until fillDefault runs. getDefaultLevel must name the same value.
    @XmlElement(defaultValue = "FINEST")
    protected LoggingLevelType level;
    protected String encoding;
    @XmlElement(name = "filter-class")
    protected String filterClass;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public boolean isSetName() {
        return (this.name != null);
    }

    public LoggingLevelType getLevel() {
        return level;
    }

    public void setLevel(LoggingLevelType value) {
        this.level = value;
    }

    public boolean isSetLevel() {
        return (this.level != null);
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String value) {
        this.encoding = value;
    }

    public boolean isSetEncoding() {
        return (this.encoding != null);
    }

    public String getFilterClass() {
        return filterClass;
    }

    public void setFilterClass(String value) {
        this.filterClass = value;
    }

    public boolean isSetFilterClass() {
        return (this.filterClass != null);
    }

    public LoggingLevelType getDefaultLevel() {
        return LoggingLevelType.fromValue("FINEST");
    }

    // Example: with level absent, fillDefault sets FINEST and records "level". cleanDefault then
    // sets it back to null and drops the record. A level given explicitly is never recorded, so
    // cleanDefault keeps it, even when it is FINEST.
    public void fillDefault() throws JAXBException {
        if (!isSetLevel()) {
            setLevel(getDefaultLevel());
            _defaultFillMap.put("level", Boolean.TRUE);
        }
    }

    public void cleanDefault() {
        if ((_defaultFillMap.get("level") != null) && isSetLevel()) {
            setLevel(null);
            _defaultFillMap.remove("level");
        }
    }

    // The runtime class needs an accessible no-arg constructor, so each handler subclass is copied
    // as itself. A reflective failure is rethrown unchecked.
    public CommonHandlerType cloneCommonHandlerType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        CommonHandlerType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneCommonHandlerType();
    }

    // The map is copied first, so the copy's cleanDefault also strips a filled-in level. Only the
    // four fields declared here are copied.
    public CommonHandlerType cloneType(CommonHandlerType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetName()) {
            instance.setName(getName());
        }
        if (isSetLevel()) {
            instance.setLevel(getLevel());
        }
        if (isSetEncoding()) {
            instance.setEncoding(getEncoding());
        }
        if (isSetFilterClass()) {
            instance.setFilterClass(getFilterClass());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "common-handler";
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
