package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for persistence-context-refType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "persistence-context-refType", propOrder = {
    "persistenceContextRefName",
    "persistenceUnitName",
    "persistenceContextType",
    "persistenceContextSynchronization",
    "persistenceProperty",
    "injectionTarget"
})
public class PersistenceContextRefType
    implements Serializable
{

    // Access type is FIELD, so JAXB reads and writes these fields directly and does not call the
    // getters. propOrder fixes the order in which the elements are written.
    @XmlElement(name = "persistence-context-ref-name")
    protected JndiNameType persistenceContextRefName;
    @XmlElement(name = "persistence-unit-name")
    protected String persistenceUnitName;
    @XmlElement(name = "persistence-context-type")
    protected PersistenceContextTypeType persistenceContextType;
    @XmlElement(name = "persistence-context-synchronization")
    protected PersistenceContextSynchronizationType persistenceContextSynchronization;
    @XmlElement(name = "persistence-property")
    protected java.util.List<PropertyType> persistenceProperty;
    @XmlElement(name = "injection-target")
    protected java.util.List<InjectionTargetType> injectionTarget;

    public JndiNameType getPersistenceContextRefName() {
        return persistenceContextRefName;
    }

    public String getPersistenceUnitName() {
        return persistenceUnitName;
    }

    // Tells an absent element (null) from a present one. There is no setter, so only unmarshalling
    // fills this field.
    public boolean isSetPersistenceUnitName() {
        return (this.persistenceUnitName!= null);
    }

    public PersistenceContextTypeType getPersistenceContextType() {
        return persistenceContextType;
    }

    public boolean isSetPersistenceContextType() {
        return (this.persistenceContextType!= null);
    }

    public PersistenceContextSynchronizationType getPersistenceContextSynchronization() {
        return persistenceContextSynchronization;
    }

    public boolean isSetPersistenceContextSynchronization() {
        return (this.persistenceContextSynchronization!= null);
    }

    // Never returns null. A missing list is replaced by a new empty one kept in the field, so
    // callers add entries through the returned live list.
    public java.util.List<PropertyType> getPersistenceProperty() {
        if (persistenceProperty == null) {
            persistenceProperty = new java.util.ArrayList<PropertyType>();
        }
        return this.persistenceProperty;
    }

    // False for an empty list as well as for a null one. Calling the getter alone therefore leaves
    // this false.
    public boolean isSetPersistenceProperty() {
        return ((this.persistenceProperty!= null)&&(!this.persistenceProperty.isEmpty()));
    }

    public java.util.List<InjectionTargetType> getInjectionTarget() {
        if (injectionTarget == null) {
            injectionTarget = new java.util.ArrayList<InjectionTargetType>();
        }
        return this.injectionTarget;
    }
}
