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
 * <p>Java class for jca-connection-traceType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jca-connection-traceType", propOrder = {"enabled", "getConnectionTrace", "localTransactionTrace"})
public class JcaConnectionTraceType implements Serializable, JeusBindingInterface {

    // Each Boolean has three states, and null means the element is absent, which is different from
    // FALSE.
    protected Boolean enabled;
    @XmlElement(name = "get-connection-trace")
    protected Boolean getConnectionTrace;
    @XmlElement(name = "local-transaction-trace")
    protected Boolean localTransactionTrace;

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

    // Tests presence only, so a value of FALSE still counts as set.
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

    public Boolean getLocalTransactionTrace() {
        return localTransactionTrace;
    }

    public void setLocalTransactionTrace(Boolean value) {
        this.localTransactionTrace = value;
    }

    public boolean isSetLocalTransactionTrace() {
        return (this.localTransactionTrace != null);
    }

    // Empty because this type holds no nested binding objects to pass the call to.
    public void fillDefault() throws JAXBException {
    }

    public void cleanDefault() {
    }

    public JcaConnectionTraceType cloneJcaConnectionTraceType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        JcaConnectionTraceType instance;
        try {
            // The runtime class needs an accessible no-argument constructor; a reflective failure
            // comes out as an unchecked RuntimeException, not as JAXBException.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneJcaConnectionTraceType();
    }

    public JcaConnectionTraceType cloneType(JcaConnectionTraceType instance) throws JAXBException {
        // Entries are copied into the target's own map; the values are shared.
        instance._defaultFillMap.putAll(_defaultFillMap);
        // Only set flags are copied; an unset flag leaves the target's value as it was. Boolean is
        // immutable, so sharing it does not link the two objects.
        if (isSetEnabled()) {
            instance.setEnabled(getEnabled());
        }
        if (isSetGetConnectionTrace()) {
            instance.setGetConnectionTrace(getGetConnectionTrace());
        }
        if (isSetLocalTransactionTrace()) {
            instance.setLocalTransactionTrace(getLocalTransactionTrace());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the root name is fixed.
    public String getRootName(String dummy) {
        return "jca-connection-trace";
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

    // equals and hashCode must use the same helper pair so that equal objects hash alike.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
