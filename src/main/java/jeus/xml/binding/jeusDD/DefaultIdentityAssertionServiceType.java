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
 * <p>Java class for default-identity-assertion-serviceType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "default-identity-assertion-serviceType", propOrder = {"x509IdentityAssertion"})
public class DefaultIdentityAssertionServiceType implements Serializable, JeusBindingInterface {

    // Null means the x509-identity-assertion element was absent; the getter has no fallback.
    @XmlElement(name = "x509-identity-assertion")
    protected X509IdentityAssertionType x509IdentityAssertion;

    // No method here adds entries, but cloneType still copies the map to the new instance.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public X509IdentityAssertionType getX509IdentityAssertion() {
        return x509IdentityAssertion;
    }

    public void setX509IdentityAssertion(X509IdentityAssertionType value) {
        this.x509IdentityAssertion = value;
    }

    public boolean isSetX509IdentityAssertion() {
        return (this.x509IdentityAssertion != null);
    }

    // No defaults of its own; the call reaches the child only when the element is present, so
    // nothing is created for an absent one.
    public void fillDefault() throws JAXBException {
        if (isSetX509IdentityAssertion()) {
            getX509IdentityAssertion().fillDefault();
        }
    }

    public void cleanDefault() {
        if (isSetX509IdentityAssertion()) {
            getX509IdentityAssertion().cleanDefault();
        }
    }

    public DefaultIdentityAssertionServiceType cloneDefaultIdentityAssertionServiceType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        DefaultIdentityAssertionServiceType instance;
        try {
            // The runtime class needs an accessible no-argument constructor; a reflective failure
            // is rethrown as RuntimeException, not JAXBException.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneDefaultIdentityAssertionServiceType();
    }

    public DefaultIdentityAssertionServiceType cloneType(DefaultIdentityAssertionServiceType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetX509IdentityAssertion()) {
            // Copied through cloneX509IdentityAssertionType rather than by sharing the reference;
            // an unset child stays null in the copy.
            instance.setX509IdentityAssertion(getX509IdentityAssertion().cloneX509IdentityAssertionType());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the root name is always "default-identity-assertion-service".
    public String getRootName(String dummy) {
        return "default-identity-assertion-service";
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
