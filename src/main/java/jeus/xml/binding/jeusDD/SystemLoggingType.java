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
 * <p>Java class for system-loggingType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "system-loggingType", propOrder = {"filterClass", "formatterClass", "handler", "level", "name", "useParentHandlers"})
public class SystemLoggingType implements Serializable, JeusBindingInterface {

    @XmlElement(name = "filter-class")
    protected String filterClass;
    @XmlElement(name = "formatter-class")
    protected String formatterClass;
    protected HandlerType handler;
    // The JAXB defaultValue applies only to an empty element. An absent element stays null until
    // fillDefault sets INFO.
    @XmlElement(defaultValue = "INFO")
    protected LoggingLevelType level;
    protected String name;
    @XmlElement(name = "use-parent-handlers", defaultValue = "true")
    protected Boolean useParentHandlers;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public String getFilterClass() {
        return filterClass;
    }

    public void setFilterClass(String value) {
        this.filterClass = value;
    }

    public boolean isSetFilterClass() {
        return (this.filterClass != null);
    }

    public String getFormatterClass() {
        return formatterClass;
    }

    public void setFormatterClass(String value) {
        this.formatterClass = value;
    }

    public boolean isSetFormatterClass() {
        return (this.formatterClass != null);
    }

    public HandlerType getHandler() {
        return handler;
    }

    public void setHandler(HandlerType value) {
        this.handler = value;
    }

    public boolean isSetHandler() {
        return (this.handler != null);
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

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public boolean isSetName() {
        return (this.name != null);
    }

    public Boolean getUseParentHandlers() {
        return useParentHandlers;
    }

    public void setUseParentHandlers(Boolean value) {
        this.useParentHandlers = value;
    }

    public boolean isSetUseParentHandlers() {
        return (this.useParentHandlers != null);
    }

    // This must match the defaultValue on level. fromValue throws if "INFO" is not a
    // LoggingLevelType value.
    public LoggingLevelType getDefaultLevel() {
        return LoggingLevelType.fromValue("INFO");
    }

    public Boolean getDefaultUseParentHandlers() {
        return Boolean.valueOf(true);
    }

    // The handler is defaulted first, then level and use-parent-handlers. Each filled field is
    // marked in _defaultFillMap under its XML element name, so cleanDefault can tell filled values
    // from ones given in the document.
    public void fillDefault() throws JAXBException {
        if (isSetHandler()) {
            getHandler().fillDefault();
        }
        if (!isSetLevel()) {
            setLevel(getDefaultLevel());
            _defaultFillMap.put("level", Boolean.TRUE);
        }
        if (!isSetUseParentHandlers()) {
            setUseParentHandlers(getDefaultUseParentHandlers());
            _defaultFillMap.put("use-parent-handlers", Boolean.TRUE);
        }
    }

    // Reverses fillDefault. A field is cleared only if it carries a mark and is still set. The
    // current value is never compared with the default, so a value written in the document that
    // equals the default is kept.
    public void cleanDefault() {
        if (isSetHandler()) {
            getHandler().cleanDefault();
        }
        if ((_defaultFillMap.get("level") != null) && isSetLevel()) {
            setLevel(null);
            _defaultFillMap.remove("level");
        }
        if ((_defaultFillMap.get("use-parent-handlers") != null) && isSetUseParentHandlers()) {
            setUseParentHandlers(null);
            _defaultFillMap.remove("use-parent-handlers");
        }
    }

    public SystemLoggingType cloneSystemLoggingType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        SystemLoggingType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneSystemLoggingType();
    }

    // The handler gets its own copy through cloneHandlerType. The other fields are Strings, an
    // enum and a Boolean, and are shared as they are.
    public SystemLoggingType cloneType(SystemLoggingType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetFilterClass()) {
            instance.setFilterClass(getFilterClass());
        }
        if (isSetFormatterClass()) {
            instance.setFormatterClass(getFormatterClass());
        }
        if (isSetHandler()) {
            instance.setHandler(getHandler().cloneHandlerType());
        }
        if (isSetLevel()) {
            instance.setLevel(getLevel());
        }
        if (isSetName()) {
            instance.setName(getName());
        }
        if (isSetUseParentHandlers()) {
            instance.setUseParentHandlers(getUseParentHandlers());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "system-logging";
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
