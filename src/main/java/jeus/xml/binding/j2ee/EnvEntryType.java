package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for env-entryType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "env-entryType", propOrder = {
    "envEntryName",
    "envEntryType",
    "envEntryValue",
    "injectionTarget",
    "lookupName"
})
public class EnvEntryType
    implements Serializable
{

    // Of these five elements, only env-entry-type, env-entry-value and lookup-name have isSet
    // checks.
    @XmlElement(name = "env-entry-name")
    protected JndiNameType envEntryName;
    @XmlElement(name = "env-entry-type")
    protected EnvEntryTypeValuesType envEntryType;
    @XmlElement(name = "env-entry-value")
    protected XsdStringType envEntryValue;
    @XmlElement(name = "injection-target")
    protected java.util.List<InjectionTargetType> injectionTarget;
    @XmlElement(name = "lookup-name")
    protected XsdStringType lookupName;

    public JndiNameType getEnvEntryName() {
        return envEntryName;
    }

    public EnvEntryTypeValuesType getEnvEntryType() {
        return envEntryType;
    }

    // False when env-entry-type is absent; test this before calling getEnvEntryType to avoid a
    // null.
    public boolean isSetEnvEntryType() {
        return (this.envEntryType!= null);
    }

    public XsdStringType getEnvEntryValue() {
        return envEntryValue;
    }

    // False when the descriptor gives no env-entry-value.
    public boolean isSetEnvEntryValue() {
        return (this.envEntryValue!= null);
    }

    // Never null; several injection targets may hang off one entry, kept in document order.
    public java.util.List<InjectionTargetType> getInjectionTarget() {
        if (injectionTarget == null) {
            injectionTarget = new java.util.ArrayList<InjectionTargetType>();
        }
        return this.injectionTarget;
    }

    public XsdStringType getLookupName() {
        return lookupName;
    }

    public boolean isSetLookupName() {
        return (this.lookupName!= null);
    }
}
