package jeus.container.namingenv;

import jeus.client.container.ClientContainer;
import jeus.container.ExecutionModule;
import jeus.persistence.container.PersistenceUnit;
import jeus.persistence.container.PersistenceUnitNotFoundException;

/**
 * {@code PersistenceUnitRef} represents an
 * {@code Entity Manager Factory} reference.
 *
 */
public class PersistenceUnitRef extends EnvRef {
    protected String unitName = "";

    /**
     * constructs {@code PersistenceUnitRef} instance.
     *
     * @param name {@code String}
     */
    public PersistenceUnitRef(String name) {
        super(name);
    }

    /**
     * constructs {@code PersistenceUnitRef} instance.
     *
     * @param name         {@code String}
     * @param unitName {@code String}
     */
    public PersistenceUnitRef(String name, String unitName) {
        super(name);
        this.unitName = unitName;
    }

    /**
     * returns an unit name of an {@link PersistenceUnit} associated with this
     * persistence unit reference.
     *
     * @return {@code String}
     */
    public String getUnitName() {
        return unitName;
    }

    /**
     * overrides an unit name of an {@link PersistenceUnit} associated with this
     * persistence unit reference.
     *
     * @param unitName {@code String}
     */
    public void overrideUnitName(String unitName) {
        this.unitName = unitName;
    }

    /**
     * @see jeus.container.namingenv.EnvRef#getBindingObject(jeus.container.namingenv.EnvironmentContext)
     */
    @Override
    public Object getBindingObject(EnvironmentContext context) throws EnvironmentException {
        PersistenceUnit pu;
        try {
            if (context.isServerMode()) {
                ExecutionModule module = context.getModule();
                // Server mode resolves through the module; otherwise through the client container.
                pu = module.lookupPersistenceUnit(unitName);
            } else {
                pu = ClientContainer.lookupPersistenceUnit(unitName);
            }
            // A new managed factory is created on every call, not cached.
            return pu.createManagedEntityManagerFactory();
        } catch (PersistenceUnitNotFoundException ex) {
            throw new EnvironmentException("Could not find persistence unit '" + unitName + "'.", ex);
        }
    }

    @Override
    public String toString() {
        return "persistent-unit-env[" + name + ":" + unitName + "]";
    }
}
