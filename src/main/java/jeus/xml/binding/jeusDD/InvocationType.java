package jeus.xml.binding.jeusDD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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
 * <p>Java class for invocationType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "invocationType", propOrder = {"id", "invocationArgument", "invocationMethod", "invocationType"})
public class InvocationType implements Serializable, JeusBindingInterface {

    // Boxed so an absent id stays null; isSetId tests only for null, so an id of zero counts as
    // set.
    protected Integer id;
    // An ordered list of plain strings. Order survives cloning, and an empty list counts as unset.
    @XmlElement(name = "invocation-argument")
    protected List<String> invocationArgument;
    @XmlElement(name = "invocation-method")
    protected MethodParamType invocationMethod;
    @XmlElement(name = "invocation-type")
    protected InvocationTypeType invocationType;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public Integer getId() {
        return id;
    }

    public void setId(Integer value) {
        this.id = value;
    }

    public boolean isSetId() {
        return (this.id != null);
    }

    /**
     * Gets the value of the invocationArgument property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<String> getInvocationArgument() {
        if (invocationArgument == null) {
            invocationArgument = new ArrayList<String>();
        }
        return this.invocationArgument;
    }

    public boolean isSetInvocationArgument() {
        return ((this.invocationArgument != null) && (!this.invocationArgument.isEmpty()));
    }

    public void unsetInvocationArgument() {
        this.invocationArgument = null;
    }

    public MethodParamType getInvocationMethod() {
        return invocationMethod;
    }

    public void setInvocationMethod(MethodParamType value) {
        this.invocationMethod = value;
    }

    public boolean isSetInvocationMethod() {
        return (this.invocationMethod != null);
    }

    public InvocationTypeType getInvocationType() {
        return invocationType;
    }

    public void setInvocationType(InvocationTypeType value) {
        this.invocationType = value;
    }

    public boolean isSetInvocationType() {
        return (this.invocationType != null);
    }

    // Only invocationMethod is descended into; the id, argument list and invocation type get no
    // defaults here.
    public void fillDefault() throws JAXBException {
        if (isSetInvocationMethod()) {
            getInvocationMethod().fillDefault();
        }
    }

    public void cleanDefault() {
        if (isSetInvocationMethod()) {
            getInvocationMethod().cleanDefault();
        }
    }

    public InvocationType cloneInvocationType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        InvocationType instance;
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
        return cloneInvocationType();
    }

    // Fills the given instance without clearing it. Unset fields keep the target's values, and
    // arguments are appended to the target's existing list.
    public InvocationType cloneType(InvocationType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetId()) {
            instance.setId(getId());
        }
        if (isSetInvocationArgument()) {
            // A new list holding the same String objects, so later changes to either list do not
            // reach the other.
            instance.getInvocationArgument().addAll(getInvocationArgument());
        }
        if (isSetInvocationMethod()) {
            // The method is deep-copied, so the copy shares no MethodParamType object with this
            // one.
            instance.setInvocationMethod(getInvocationMethod().cloneMethodParamType());
        }
        if (isSetInvocationType()) {
            // The invocation type is passed to the copy as the same reference, not cloned.
            instance.setInvocationType(getInvocationType());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the root element name is fixed.
    public String getRootName(String dummy) {
        return "invocation";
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
