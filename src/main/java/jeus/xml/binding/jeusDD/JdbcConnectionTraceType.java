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
 * <p>Java class for jdbc-connection-traceType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jdbc-connection-traceType", propOrder = {"autoCommitTrace", "enabled", "getConnectionTrace"})
public class JdbcConnectionTraceType implements Serializable, JeusBindingInterface {

    // JAXB uses defaultValue only for an element that is present but empty. An absent element
    // leaves the field null until fillDefault runs.
    @XmlElement(name = "auto-commit-trace", defaultValue = "false")
    protected Boolean autoCommitTrace;
    @XmlElement(defaultValue = "false")
    protected Boolean enabled;
    @XmlElement(name = "get-connection-trace", defaultValue = "true")
    protected Boolean getConnectionTrace;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public Boolean getAutoCommitTrace() {
        return autoCommitTrace;
    }

    public void setAutoCommitTrace(Boolean value) {
        this.autoCommitTrace = value;
    }

    public boolean isSetAutoCommitTrace() {
        return (this.autoCommitTrace != null);
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean value) {
        this.enabled = value;
    }

    public boolean isSetEnabled() {
        return (this.enabled != null);
    }

    public Boolean getGetConnectionTrace() {
        return getConnectionTrace;
    }

    public void setGetConnectionTrace(Boolean value) {
        this.getConnectionTrace = value;
    }

    public boolean isSetGetConnectionTrace() {
        return (this.getConnectionTrace != null);
    }

    // Each default here must match the defaultValue of its @XmlElement. Both state the same value,
    // and nothing checks that they agree.
    public Boolean getDefaultAutoCommitTrace() {
        return Boolean.valueOf(false);
    }

    public Boolean getDefaultEnabled() {
        return Boolean.valueOf(false);
    }

    // Unlike the other two, this trace is on by default.
    public Boolean getDefaultGetConnectionTrace() {
        return Boolean.valueOf(true);
    }

    public void fillDefault() throws JAXBException {
        // Only null fields are filled and recorded under their element name. A value given in the
        // document, even false, is never cleared later.
        if (!isSetAutoCommitTrace()) {
            setAutoCommitTrace(getDefaultAutoCommitTrace());
            _defaultFillMap.put("auto-commit-trace", Boolean.TRUE);
        }
        if (!isSetEnabled()) {
            setEnabled(getDefaultEnabled());
            _defaultFillMap.put("enabled", Boolean.TRUE);
        }
        if (!isSetGetConnectionTrace()) {
            setGetConnectionTrace(getDefaultGetConnectionTrace());
            _defaultFillMap.put("get-connection-trace", Boolean.TRUE);
        }
    }

    public void cleanDefault() {
        // An entry is removed only together with its value. A field set to null after the fill
        // keeps its entry.
        if ((_defaultFillMap.get("auto-commit-trace") != null) && isSetAutoCommitTrace()) {
            setAutoCommitTrace(null);
            _defaultFillMap.remove("auto-commit-trace");
        }
        if ((_defaultFillMap.get("enabled") != null) && isSetEnabled()) {
            setEnabled(null);
            _defaultFillMap.remove("enabled");
        }
        if ((_defaultFillMap.get("get-connection-trace") != null) && isSetGetConnectionTrace()) {
            setGetConnectionTrace(null);
            _defaultFillMap.remove("get-connection-trace");
        }
    }

    public JdbcConnectionTraceType cloneJdbcConnectionTraceType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        JdbcConnectionTraceType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneJdbcConnectionTraceType();
    }

    public JdbcConnectionTraceType cloneType(JdbcConnectionTraceType instance) throws JAXBException {
        // Copying the record lets the clone undo the same defaults. Fields unset here do not clear
        // the target's.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetAutoCommitTrace()) {
            // Boolean is immutable, so sharing the reference copies the value.
            instance.setAutoCommitTrace(getAutoCommitTrace());
        }
        if (isSetEnabled()) {
            instance.setEnabled(getEnabled());
        }
        if (isSetGetConnectionTrace()) {
            instance.setGetConnectionTrace(getGetConnectionTrace());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The parameter is ignored; the root name is always jdbc-connection-trace.
    public String getRootName(String dummy) {
        return "jdbc-connection-trace";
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
