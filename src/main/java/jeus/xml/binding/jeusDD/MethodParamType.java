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
 * <p>Java class for method-paramType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "method-paramType", propOrder = {"methodName", "methodParams"})
public class MethodParamType implements Serializable, JeusBindingInterface {

    // Element order in XML follows propOrder: method-name first, then method-params.
    @XmlElement(name = "method-name")
    protected String methodName;
    @XmlElement(name = "method-params")
    protected MethodParamsType methodParams;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String value) {
        this.methodName = value;
    }

    public boolean isSetMethodName() {
        return (this.methodName != null);
    }

    public MethodParamsType getMethodParams() {
        return methodParams;
    }

    public void setMethodParams(MethodParamsType value) {
        this.methodParams = value;
    }

    public boolean isSetMethodParams() {
        return (this.methodParams != null);
    }

    // Only methodParams is nested. methodName is a plain string with no defaults.
    public void fillDefault() throws JAXBException {
        if (isSetMethodParams()) {
            getMethodParams().fillDefault();
        }
    }

    public void cleanDefault() {
        if (isSetMethodParams()) {
            getMethodParams().cleanDefault();
        }
    }

    public MethodParamType cloneMethodParamType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        MethodParamType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // A reflective failure is rethrown unchecked, not as a JAXBException.
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneMethodParamType();
    }

    // Unset (null) fields are skipped, so the target keeps any value it already had for them.
    public MethodParamType cloneType(MethodParamType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetMethodName()) {
            // Strings are immutable, so sharing the reference is enough.
            instance.setMethodName(getMethodName());
        }
        if (isSetMethodParams()) {
            // Deep-copied, so changing the copy's parameter list leaves this object's list
            // untouched.
            instance.setMethodParams(getMethodParams().cloneMethodParamsType());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "method-param";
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
