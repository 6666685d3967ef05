package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for persistence-unit-refType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "persistence-unit-refType", propOrder = {
    "persistenceUnitRefName",
    "persistenceUnitName",
    "injectionTarget"
})
public class PersistenceUnitRefType
    implements Serializable
{

    // The field names must match the propOrder entries. A mismatch makes JAXB reject the class
    // when the context is built.
    @XmlElement(name = "persistence-unit-ref-name")
    protected JndiNameType persistenceUnitRefName;
    @XmlElement(name = "persistence-unit-name")
    protected String persistenceUnitName;
    @XmlElement(name = "injection-target")
    protected java.util.List<InjectionTargetType> injectionTarget;

    public JndiNameType getPersistenceUnitRefName() {
        return persistenceUnitRefName;
    }

    public String getPersistenceUnitName() {
        return persistenceUnitName;
    }

    // Null means the persistence-unit-name element was absent.
    public boolean isSetPersistenceUnitName() {
        return (this.persistenceUnitName!= null);
    }

    // Never returns null. An empty list is created and stored on first call, so additions go
    // through the returned list.
    public java.util.List<InjectionTargetType> getInjectionTarget() {
        if (injectionTarget == null) {
            injectionTarget = new java.util.ArrayList<InjectionTargetType>();
        }
        return this.injectionTarget;
    }
}
