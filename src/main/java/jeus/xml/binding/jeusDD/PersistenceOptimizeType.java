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
 * <p>Java class for persistence-optimizeType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "persistence-optimizeType", propOrder = {"engineType", "entityCacheSize", "includeUpdate", "nonModifyingMethod", "updateDelayTillTx"})
public class PersistenceOptimizeType implements Serializable, JeusBindingInterface {

    @XmlElement(name = "engine-type")
    protected EngineTypeType engineType;
    // Wrapper types let an absent element read as null instead of 0 or false. The isSet methods
    // test for that null.
    @XmlElement(name = "entity-cache-size")
    protected Integer entityCacheSize;
    @XmlElement(name = "include-update")
    protected Boolean includeUpdate;
    // There is no setter. Callers fill this through the live list returned by
    // getNonModifyingMethod.
    @XmlElement(name = "non-modifying-method")
    protected List<String> nonModifyingMethod;
    @XmlElement(name = "update-delay-till-tx")
    protected Boolean updateDelayTillTx;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public EngineTypeType getEngineType() {
        return engineType;
    }

    public void setEngineType(EngineTypeType value) {
        this.engineType = value;
    }

    public boolean isSetEngineType() {
        return (this.engineType != null);
    }

    public Integer getEntityCacheSize() {
        return entityCacheSize;
    }

    public void setEntityCacheSize(Integer value) {
        this.entityCacheSize = value;
    }

    public boolean isSetEntityCacheSize() {
        return (this.entityCacheSize != null);
    }

    public Boolean getIncludeUpdate() {
        return includeUpdate;
    }

    public void setIncludeUpdate(Boolean value) {
        this.includeUpdate = value;
    }

    public boolean isSetIncludeUpdate() {
        return (this.includeUpdate != null);
    }

    /**
     * Gets the value of the nonModifyingMethod property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<String> getNonModifyingMethod() {
        if (nonModifyingMethod == null) {
            nonModifyingMethod = new ArrayList<String>();
        }
        return this.nonModifyingMethod;
    }

    // An empty list counts as unset. So an empty list is not copied by cloneType, and the isSet
    // check cannot tell it from a missing one.
    public boolean isSetNonModifyingMethod() {
        return ((this.nonModifyingMethod != null) && (!this.nonModifyingMethod.isEmpty()));
    }

    // This drops the list itself. A later get creates a new empty one, and lists handed out
    // earlier no longer affect this object.
    public void unsetNonModifyingMethod() {
        this.nonModifyingMethod = null;
    }

    public Boolean getUpdateDelayTillTx() {
        return updateDelayTillTx;
    }

    public void setUpdateDelayTillTx(Boolean value) {
        this.updateDelayTillTx = value;
    }

    public boolean isSetUpdateDelayTillTx() {
        return (this.updateDelayTillTx != null);
    }

    // Every field is left as it is, so null fields stay null.
    public void fillDefault() throws JAXBException {
    }

    public void cleanDefault() {
    }

    public PersistenceOptimizeType clonePersistenceOptimizeType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        PersistenceOptimizeType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return clonePersistenceOptimizeType();
    }

    // The engine type and the Integer and Boolean values are shared by reference, not cloned.
    // Method names are appended to the target's list, so names the target already holds stay in
    // front of them.
    public PersistenceOptimizeType cloneType(PersistenceOptimizeType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetEngineType()) {
            instance.setEngineType(getEngineType());
        }
        if (isSetEntityCacheSize()) {
            instance.setEntityCacheSize(getEntityCacheSize());
        }
        if (isSetIncludeUpdate()) {
            instance.setIncludeUpdate(getIncludeUpdate());
        }
        if (isSetNonModifyingMethod()) {
            instance.getNonModifyingMethod().addAll(getNonModifyingMethod());
        }
        if (isSetUpdateDelayTillTx()) {
            instance.setUpdateDelayTillTx(getUpdateDelayTillTx());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "persistence-optimize";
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

    // Equality and hashCode both go through JeusBindingInterface. Keep the two in step, so equal
    // objects hash alike.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
