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
 * <p>Java class for identity-assertionType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "identity-assertionType", propOrder = {"defaultIdentityAssertionService", "kerberosIdentityAssertion"})
public class IdentityAssertionType implements Serializable, JeusBindingInterface {

    // Either child may be null. Every method below checks each one on its own, so any combination
    // of the two is handled.
    @XmlElement(name = "default-identity-assertion-service")
    protected DefaultIdentityAssertionServiceType defaultIdentityAssertionService;
    @XmlElement(name = "kerberos-identity-assertion")
    protected KerberosIdentityAssertionType kerberosIdentityAssertion;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public DefaultIdentityAssertionServiceType getDefaultIdentityAssertionService() {
        return defaultIdentityAssertionService;
    }

    public void setDefaultIdentityAssertionService(DefaultIdentityAssertionServiceType value) {
        this.defaultIdentityAssertionService = value;
    }

    public boolean isSetDefaultIdentityAssertionService() {
        return (this.defaultIdentityAssertionService != null);
    }

    public KerberosIdentityAssertionType getKerberosIdentityAssertion() {
        return kerberosIdentityAssertion;
    }

    public void setKerberosIdentityAssertion(KerberosIdentityAssertionType value) {
        this.kerberosIdentityAssertion = value;
    }

    public boolean isSetKerberosIdentityAssertion() {
        return (this.kerberosIdentityAssertion != null);
    }

    // Each present child fills its own defaults; a missing child stays null rather than being
    // created.
    public void fillDefault() throws JAXBException {
        if (isSetDefaultIdentityAssertionService()) {
            getDefaultIdentityAssertionService().fillDefault();
        }
        if (isSetKerberosIdentityAssertion()) {
            getKerberosIdentityAssertion().fillDefault();
        }
    }

    // Visits the same children as fillDefault, under the same null checks.
    public void cleanDefault() {
        if (isSetDefaultIdentityAssertionService()) {
            getDefaultIdentityAssertionService().cleanDefault();
        }
        if (isSetKerberosIdentityAssertion()) {
            getKerberosIdentityAssertion().cleanDefault();
        }
    }

    public IdentityAssertionType cloneIdentityAssertionType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        IdentityAssertionType instance;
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
        return cloneIdentityAssertionType();
    }

    // Both children are deep-copied through their own clone methods, so the copy shares neither
    // child object. Fields unset here keep the target's existing values.
    public IdentityAssertionType cloneType(IdentityAssertionType instance) throws JAXBException {
        // putAll adds to the target's existing map, and the entries themselves are shared.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetDefaultIdentityAssertionService()) {
            instance.setDefaultIdentityAssertionService(getDefaultIdentityAssertionService().cloneDefaultIdentityAssertionServiceType());
        }
        if (isSetKerberosIdentityAssertion()) {
            instance.setKerberosIdentityAssertion(getKerberosIdentityAssertion().cloneKerberosIdentityAssertionType());
        }
        // The copy's own JeusBinding is passed in, so source and copy keep separate binding
        // objects.
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "identity-assertion";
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
