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
 * <p>Java class for jdbc-connection-validationType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jdbc-connection-validationType", propOrder = {"checkQuery", "checkQueryClass", "checkQueryPeriod", "checkQueryRetrialCount", "checkQueryTimeout", "destroyPolicyOnCheckQuery", "nonValidationInterval"})
public class JdbcConnectionValidationType implements Serializable, JeusBindingInterface {

    // checkQuery and checkQueryClass have no default. They stay null after fillDefault and are
    // copied only when present.
    @XmlElement(name = "check-query")
    protected String checkQuery;
    @XmlElement(name = "check-query-class")
    protected String checkQueryClass;
    // Each defaultValue here must match its getDefault method below. JAXB applies it only to an
    // element that is present but empty.
    @XmlElement(name = "check-query-period", defaultValue = "0")
    protected Long checkQueryPeriod;
    @XmlElement(name = "check-query-retrial-count", defaultValue = "1")
    protected Integer checkQueryRetrialCount;
    @XmlElement(name = "check-query-timeout", defaultValue = "0")
    protected Long checkQueryTimeout;
    @XmlElement(name = "destroy-policy-on-check-query", defaultValue = "failed-connection-only")
    protected DestroyPolicyOnCheckQueryType destroyPolicyOnCheckQuery;
    @XmlElement(name = "non-validation-interval", defaultValue = "0")
    protected Long nonValidationInterval;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public String getCheckQuery() {
        return checkQuery;
    }

    public void setCheckQuery(String value) {
        this.checkQuery = value;
    }

    public boolean isSetCheckQuery() {
        return (this.checkQuery != null);
    }

    public String getCheckQueryClass() {
        return checkQueryClass;
    }

    public void setCheckQueryClass(String value) {
        this.checkQueryClass = value;
    }

    public boolean isSetCheckQueryClass() {
        return (this.checkQueryClass != null);
    }

    public Long getCheckQueryPeriod() {
        return checkQueryPeriod;
    }

    public void setCheckQueryPeriod(Long value) {
        this.checkQueryPeriod = value;
    }

    public boolean isSetCheckQueryPeriod() {
        return (this.checkQueryPeriod != null);
    }

    public Integer getCheckQueryRetrialCount() {
        return checkQueryRetrialCount;
    }

    public void setCheckQueryRetrialCount(Integer value) {
        this.checkQueryRetrialCount = value;
    }

    public boolean isSetCheckQueryRetrialCount() {
        return (this.checkQueryRetrialCount != null);
    }

    public Long getCheckQueryTimeout() {
        return checkQueryTimeout;
    }

    public void setCheckQueryTimeout(Long value) {
        this.checkQueryTimeout = value;
    }

    public boolean isSetCheckQueryTimeout() {
        return (this.checkQueryTimeout != null);
    }

    public DestroyPolicyOnCheckQueryType getDestroyPolicyOnCheckQuery() {
        return destroyPolicyOnCheckQuery;
    }

    public void setDestroyPolicyOnCheckQuery(DestroyPolicyOnCheckQueryType value) {
        this.destroyPolicyOnCheckQuery = value;
    }

    public boolean isSetDestroyPolicyOnCheckQuery() {
        return (this.destroyPolicyOnCheckQuery != null);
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

    public Long getDefaultCheckQueryPeriod() {
        return Long.valueOf(0L);
    }

    public Integer getDefaultCheckQueryRetrialCount() {
        return Integer.valueOf(1);
    }

    public Long getDefaultCheckQueryTimeout() {
        return Long.valueOf(0L);
    }

    public DestroyPolicyOnCheckQueryType getDefaultDestroyPolicyOnCheckQuery() {
        // The text must be one that fromValue accepts and must match the defaultValue on the
        // field. It is looked up on every call.
        return DestroyPolicyOnCheckQueryType.fromValue("failed-connection-only");
    }

    public Long getDefaultNonValidationInterval() {
        return Long.valueOf(0L);
    }

    // Only null fields among the five with defaults are filled. Each is recorded under its element
    // name for cleanDefault.
    public void fillDefault() throws JAXBException {
        if (!isSetCheckQueryPeriod()) {
            setCheckQueryPeriod(getDefaultCheckQueryPeriod());
            _defaultFillMap.put("check-query-period", Boolean.TRUE);
        }
        if (!isSetCheckQueryRetrialCount()) {
            setCheckQueryRetrialCount(getDefaultCheckQueryRetrialCount());
            _defaultFillMap.put("check-query-retrial-count", Boolean.TRUE);
        }
        if (!isSetCheckQueryTimeout()) {
            setCheckQueryTimeout(getDefaultCheckQueryTimeout());
            _defaultFillMap.put("check-query-timeout", Boolean.TRUE);
        }
        if (!isSetDestroyPolicyOnCheckQuery()) {
            setDestroyPolicyOnCheckQuery(getDefaultDestroyPolicyOnCheckQuery());
            _defaultFillMap.put("destroy-policy-on-check-query", Boolean.TRUE);
        }
        if (!isSetNonValidationInterval()) {
            setNonValidationInterval(getDefaultNonValidationInterval());
            _defaultFillMap.put("non-validation-interval", Boolean.TRUE);
        }
    }

    public void cleanDefault() {
        // Setters do not touch the record, so a filled field that later gets a new value is still
        // cleared here.
        if ((_defaultFillMap.get("check-query-period") != null) && isSetCheckQueryPeriod()) {
            setCheckQueryPeriod(null);
            _defaultFillMap.remove("check-query-period");
        }
        if ((_defaultFillMap.get("check-query-retrial-count") != null) && isSetCheckQueryRetrialCount()) {
            setCheckQueryRetrialCount(null);
            _defaultFillMap.remove("check-query-retrial-count");
        }
        if ((_defaultFillMap.get("check-query-timeout") != null) && isSetCheckQueryTimeout()) {
            setCheckQueryTimeout(null);
            _defaultFillMap.remove("check-query-timeout");
        }
        if ((_defaultFillMap.get("destroy-policy-on-check-query") != null) && isSetDestroyPolicyOnCheckQuery()) {
            setDestroyPolicyOnCheckQuery(null);
            _defaultFillMap.remove("destroy-policy-on-check-query");
        }
        if ((_defaultFillMap.get("non-validation-interval") != null) && isSetNonValidationInterval()) {
            setNonValidationInterval(null);
            _defaultFillMap.remove("non-validation-interval");
        }
    }

    public JdbcConnectionValidationType cloneJdbcConnectionValidationType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        JdbcConnectionValidationType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // A subclass without an accessible no-argument constructor fails here, with the
            // reflective cause wrapped in an unchecked exception.
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneJdbcConnectionValidationType();
    }

    /**
     * A deep copy, as cloneType makes it.
     */
    public Object clone() {
        // super.clone is never called, so the class need not implement Cloneable. The checked
        // JAXBException is wrapped because clone declares none.
        try {
            return cloneJdbcConnectionValidationType();
        } catch (JAXBException e) {
            throw new RuntimeException(e);
        }
    }

    public JdbcConnectionValidationType cloneType(JdbcConnectionValidationType instance) throws JAXBException {
        // The record is copied so the clone can clean the same defaults. Copying goes into the
        // given instance, and fields unset here leave the target's values as they were.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetCheckQuery()) {
            // String, Long and Integer are immutable, so sharing the references copies the values.
            instance.setCheckQuery(getCheckQuery());
        }
        if (isSetCheckQueryClass()) {
            instance.setCheckQueryClass(getCheckQueryClass());
        }
        if (isSetCheckQueryPeriod()) {
            instance.setCheckQueryPeriod(getCheckQueryPeriod());
        }
        if (isSetCheckQueryRetrialCount()) {
            instance.setCheckQueryRetrialCount(getCheckQueryRetrialCount());
        }
        if (isSetCheckQueryTimeout()) {
            instance.setCheckQueryTimeout(getCheckQueryTimeout());
        }
        if (isSetDestroyPolicyOnCheckQuery()) {
            // The enum constant is shared, not copied.
            instance.setDestroyPolicyOnCheckQuery(getDestroyPolicyOnCheckQuery());
        }
        if (isSetNonValidationInterval()) {
            instance.setNonValidationInterval(getNonValidationInterval());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The parameter is ignored; the name is fixed.
    public String getRootName(String dummy) {
        return "jdbc-connection-validation";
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
        // equals and hashCode use the same helper pair and must be changed together.
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
