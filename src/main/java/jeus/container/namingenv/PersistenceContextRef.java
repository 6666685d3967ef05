package jeus.container.namingenv;

import java.io.Serializable;
import java.util.Map;

import javax.naming.Reference;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContextType;
import javax.persistence.SynchronizationType;

import jeus.client.container.ClientContainer;
import jeus.container.ExecutionModule;
import jeus.jndi.objectfactory.SerializableRefAddr;
import jeus.persistence.container.PersistenceUnit;
import jeus.persistence.container.PersistenceUnitNotFoundException;

/**
 * {@code PersistenceContextRef} represents an
 * {@code Entity Manager} reference.
 *
 */
public class PersistenceContextRef extends EnvRef implements Serializable {
    static final long serialVersionUID = -1490340297921718083L;

    /**
     * Defaults match a transaction-scoped, synchronized context with no unit name.
     */
    protected String unitName = "";
    protected PersistenceContextType contextType = PersistenceContextType.TRANSACTION;
    protected SynchronizationType synchronizationType = SynchronizationType.SYNCHRONIZED;
    protected Map properties;
    /**
     * Transient, so a deserialized copy looks the unit up again on first use.
     */
    protected transient PersistenceUnit pu;

    /**
     * constructs {@code PersistenceContextRef} instance.
     */
    public PersistenceContextRef() {
        super();
    }

    /**
     * constructs {@code PersistenceContextRef} instance.
     *
     * @param name {@code String}
     */
    public PersistenceContextRef(String name) {
        super(name);
    }

    /**
     * constructs {@code PersistenceContextRef} instance.
     *
     * @param name                 {@code String}
     * @param unitName             {@code String}
     * @param contextType          {@link PersistenceContextType}
     * @param synchronizationType  {@link SynchronizationType}
     * @param properties           {@code Map}
     */
    public PersistenceContextRef(String name, String unitName, PersistenceContextType contextType,
                                 SynchronizationType synchronizationType, Map properties) {
        super(name);
        this.unitName = unitName;
        this.contextType = contextType;
        this.synchronizationType = synchronizationType;
        this.properties = properties;
    }

    /**
     * returns an unit name of an {@link PersistenceUnit} associated with this
     * context reference.
     *
     * @return {@code String}
     */
    public String getUnitName() {
        return unitName;
    }

    /**
     * returns a {@code PersistenceContextType} of this context reference.
     *
     * @return {@code PersistenceContextType}
     */
    public PersistenceContextType getContextType() {
        return contextType;
    }

    /**
     * returns a {@code SynchronizationType} of this context reference.
     *
     * @return {@code SynchronizationType}
     */
    public SynchronizationType getSynchronizationType() {
        return synchronizationType;
    }

    /**
     * returns a Properties map of this context reference.
     *
     * @return {@code Map}
     */
    public Map getProperties() {
        return properties;
    }

    /**
     * overrides an unit name of an {@link PersistenceUnit} associated with
     * this context reference.
     *
     * @param unitName {@code String}
     */
    public void overrideUnitName(String unitName) {
        this.unitName = unitName;
    }

    /**
     * overrides a {@link PersistenceContextType} of this context reference.
     *
     * @param contextType {@link PersistenceContextType}
     */
    public void overrideContextType(PersistenceContextType contextType) {
        this.contextType = contextType;
    }

    /**
     * overrides a {@link SynchronizationType} of this context reference.
     *
     * @param synchronizationType {@link SynchronizationType}
     */
    public void overrideSynchronizationType(SynchronizationType synchronizationType) {
        this.synchronizationType = synchronizationType;
    }

    /**
     * overrides a Properties map of this context reference.
     *
     * @param properties {@code Map}
     */
    public void overrideProperties(Map<String, String> properties) {
        // When a map is already set it is changed in place, so any map passed to the constructor
        // is modified too.
        if (this.properties == null)
            this.properties = properties;
        else
            this.properties.putAll(properties);
    }

    /**
     * returns an {@link PersistenceUnit} of this context reference.
     * Returns {@code null} if the persistence unit cannot be found.
     *
     * @return {@link PersistenceUnit}
     */
    public PersistenceUnit getPersistenceUnit() {
        // A lookup failure is swallowed and not cached, so each later call retries the lookup and
        // may return null.
        if (pu == null) {
            try {
                pu = ClientContainer.lookupPersistenceUnit(unitName);
            } catch (PersistenceUnitNotFoundException ex) { }
        }
        return pu;
    }

    /**
     * @see jeus.container.namingenv.EnvRef#getBindingObject(jeus.container.namingenv.EnvironmentContext)
     */
    @Override
    public Object getBindingObject(EnvironmentContext context) throws EnvironmentException {
        String className = EntityManager.class.getName();
        String factory = PersistenceContextRefFactory.class.getName();
        String factoryLocation = null;

        // In server mode the unit is resolved eagerly so a missing unit fails at binding time, not
        // at first use.
        if (context.isServerMode()) {
            ExecutionModule module = context.getModule();
            try {
                pu = module.lookupPersistenceUnit(unitName);

            } catch (PersistenceUnitNotFoundException ex) {
                throw new EnvironmentException("Could not find persistence unit " + this.toString(), ex);
            }

            Reference ref = new Reference(className, factory, factoryLocation);
            // The reference carries this object itself, so the factory gets the unit name, context
            // type and properties through it.
            ref.add(0, new SerializableRefAddr(PersistenceContextRef.class.getSimpleName(), this));
            return ref;
        }

        // Outside server mode nothing is bound for an entity manager reference.
        return null;
    }

    @Override
    public String toString() {
        return "persistent-context-env[" + name + ":" + unitName + "]";
    }
}
