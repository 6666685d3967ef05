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
 * <p>Java class for jca-connection-validationType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jca-connection-validationType", propOrder = {"destroyPolicyOnValidation", "enabled", "nonValidationInterval", "period", "validationRetrialCount"})
public class JcaConnectionValidationType implements Serializable, JeusBindingInterface {

    @XmlElement(name = "destroy-policy-on-validation")
    protected DestroyPolicyOnCheckQueryType destroyPolicyOnValidation;
    protected Boolean enabled;
    @XmlElement(name = "non-validation-interval")
    protected Long nonValidationInterval;
    // Neither period nor nonValidationInterval is range-checked here; zero or negative values are
    // stored as given.
    protected Long period;
    // No range check here either; any Integer, including zero or a negative one, is kept.
    @XmlElement(name = "validation-retrial-count")
    protected Integer validationRetrialCount;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public DestroyPolicyOnCheckQueryType getDestroyPolicyOnValidation() {
        return destroyPolicyOnValidation;
    }

    public void setDestroyPolicyOnValidation(DestroyPolicyOnCheckQueryType value) {
        this.destroyPolicyOnValidation = value;
    }

    public boolean isSetDestroyPolicyOnValidation() {
        return (this.destroyPolicyOnValidation != null);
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

    public Long getNonValidationInterval() {
        return nonValidationInterval;
    }

    public void setNonValidationInterval(Long value) {
        this.nonValidationInterval = value;
    }

    public boolean isSetNonValidationInterval() {
        return (this.nonValidationInterval != null);
    }

    public Long getPeriod() {
        return period;
    }

    public void setPeriod(Long value) {
        this.period = value;
    }

    public boolean isSetPeriod() {
        return (this.period != null);
    }

    public Integer getValidationRetrialCount() {
        return validationRetrialCount;
    }

    public void setValidationRetrialCount(Integer value) {
        this.validationRetrialCount = value;
    }

    public boolean isSetValidationRetrialCount() {
        return (this.validationRetrialCount != null);
    }

    // Empty because this type holds no nested binding objects to pass the call to.
    public void fillDefault() throws JAXBException {
    }

    public void cleanDefault() {
    }

    public JcaConnectionValidationType cloneJcaConnectionValidationType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        JcaConnectionValidationType instance;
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
        return cloneJcaConnectionValidationType();
    }

    public JcaConnectionValidationType cloneType(JcaConnectionValidationType instance) throws JAXBException {
        // Entries are copied into the target's own map; the values themselves are shared.
        instance._defaultFillMap.putAll(_defaultFillMap);
        // Only the reference is copied, so the source and the copy share one
        // DestroyPolicyOnCheckQueryType object.
        if (isSetDestroyPolicyOnValidation()) {
            instance.setDestroyPolicyOnValidation(getDestroyPolicyOnValidation());
        }
        // Only set fields are copied, so a field unset here leaves whatever the target already
        // holds.
        if (isSetEnabled()) {
            instance.setEnabled(getEnabled());
        }
        // Long and Integer are immutable, so sharing them between the source and the copy does not
        // link the two.
        if (isSetNonValidationInterval()) {
            instance.setNonValidationInterval(getNonValidationInterval());
        }
        if (isSetPeriod()) {
            instance.setPeriod(getPeriod());
        }
        if (isSetValidationRetrialCount()) {
            instance.setValidationRetrialCount(getValidationRetrialCount());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the root name is fixed.
    public String getRootName(String dummy) {
        return "jca-connection-validation";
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
