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
 * <p>Java class for policiesType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "policiesType", propOrder = {"policy"})
public class PoliciesType implements Serializable, JeusBindingInterface {

    // This holds a single policy, and its element name defaults to the field name, policy. Null
    // means the element is absent.
    protected PolicyType policy;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public PolicyType getPolicy() {
        return policy;
    }

    public void setPolicy(PolicyType value) {
        this.policy = value;
    }

    public boolean isSetPolicy() {
        return (this.policy != null);
    }

    public void fillDefault() throws JAXBException {
        if (isSetPolicy()) {
            getPolicy().fillDefault();
        }
    }

    public void cleanDefault() {
        if (isSetPolicy()) {
            getPolicy().cleanDefault();
        }
    }

    public PoliciesType clonePoliciesType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        PoliciesType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return clonePoliciesType();
    }

    /**
     * A deep copy, as cloneType makes it.
     */
    public Object clone() {
        // Object.clone cannot declare JAXBException, so a failure is rethrown unchecked.
        try {
            return clonePoliciesType();
        } catch (JAXBException e) {
            throw new RuntimeException(e);
        }
    }

    // The policy is deep-copied. The _defaultFillMap entries are copied into the target's own map,
    // but their values are shared.
    public PoliciesType cloneType(PoliciesType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetPolicy()) {
            instance.setPolicy(getPolicy().clonePolicyType());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored. The root name is always policies.
    public String getRootName(String dummy) {
        return "policies";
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

    // Equality and hashCode both go through JeusBindingInterface. Change them together.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
