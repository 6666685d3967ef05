/*
 * Keeps every persistence unit declared in one persistence descriptor, keyed by unit name, and
 * manages their lifecycle. load walks the descriptor's entries and builds a
 * PersistenceUnitInfoImpl for each one. It then creates the named provider, asks it for a
 * container entity manager factory, and stores the result in the map wrapped in a PersistenceUnit.
 * The thread context class loader is switched to the application loader for the whole pass. Any
 * failure closes the units loaded so far and surfaces as a DeploymentException. getVersion parses
 * the descriptor's version string; PersistenceUnit uses it to choose how entity managers are
 * created.
 */
package jeus.persistence.container;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.spi.PersistenceProvider;
import javax.persistence.spi.PersistenceUnitInfo;

import jeus.container.ContainerExecutionContext;
import jeus.container.ExecutionModule;
import jeus.management.j2ee.DeploymentException;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JPA;
import jeus.xml.binding.j2ee.Persistence;

public class PersistenceUnits {
    final static JeusLogger logger = JeusLogger.getLogger("jeus.persistence");

    public static final double DEFAULT_VERSION = 2.1;

    protected String persistenceUnitUri;
    protected File persistenceUnitRootFile;

    protected Persistence persistenceDescriptor;
    /**
     * Set only after every unit loads. A failed load leaves it false, so a later call runs the
     * whole pass again.
     */
    protected boolean isInitialized;

    /**
     * A later unit with the same name replaces an earlier one in this map.
     */
    protected Map<String, PersistenceUnit> persistenceUnitMap = new HashMap<String, PersistenceUnit>();

    public PersistenceUnits(String puUri, File puFile, Persistence persistenceDescriptor) {
        assert puUri != null;
        assert puFile != null;
        assert persistenceDescriptor != null;
        this.persistenceUnitUri = puUri;
        this.persistenceUnitRootFile = puFile;
        this.persistenceDescriptor = persistenceDescriptor;
    }

    public String getPersistenceUnitUri() {
        return persistenceUnitUri;
    }

    public File getPersistenceUnitRootFile() {
        return persistenceUnitRootFile;
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    public Persistence getPersistenceDescriptor() {
        return persistenceDescriptor;
    }

    public PersistenceUnit getPersistenceUnit(String unitName) {
        return persistenceUnitMap.get(unitName);
    }

    public Collection<PersistenceUnit> getPersistenceUnitCollection() {
        // A read-only view backed by the map, so it reflects units added later.
        return Collections.unmodifiableCollection(persistenceUnitMap.values());
    }

    public void load(ClassLoader loader) throws DeploymentException {
        // Once loading has succeeded, further calls do nothing.
        if (isInitialized)
            return;

        List<Persistence.PersistenceUnit> punits = persistenceDescriptor.getPersistenceUnit();
        // A descriptor with no units returns without setting isInitialized, so each later call
        // checks again.
        if (punits == null || punits.size() == 0)
            return;

    /*
     * For each persistence unit, the persistence provider declared in persistence.xml is created and
     * PersistenceProvider.createContainerEntityManagerFactory is used to obtain its entity manager factory.
     */

        ClassLoader currentLoader = Thread.currentThread().getContextClassLoader();
        // Provider loading and factory creation run under the application loader; the finally
        // block restores the previous loader whatever the outcome.
        Thread.currentThread().setContextClassLoader(loader);

        try {
            for (Persistence.PersistenceUnit punit : punits) {
                PersistenceUnitInfo pi = new PersistenceUnitInfoImpl(persistenceDescriptor.getVersion(), punit, this, loader);
                String providerClassName = pi.getPersistenceProviderClassName();

                PersistenceProvider persistenceProvider;
                try {
                    persistenceProvider = PersistenceProviders.createPersistenceProvider(loader, providerClassName);
                } catch (Exception ex) {
                    throw new DeploymentException(JeusMessageBundles.getMessage(JeusMessage_JPA._40, providerClassName), ex);
                }

                String unitName = pi.getPersistenceUnitName();

                Map properties = PersistenceProviders.getDefaultPersistenceProperties();

                EntityManagerFactory emf = persistenceProvider.createContainerEntityManagerFactory(pi, properties);

                if (logger.isLoggable(JeusMessage_JPA._25_LEVEL)) {
                    logger.log(JeusMessage_JPA._25_LEVEL, JeusMessage_JPA._25, unitName);
                }

                PersistenceUnit managed = new PersistenceUnit(this, unitName, emf);
                // The unit enters the map before the entity manager below is opened. If that step
                // throws, close in the catch block still closes this factory.
                persistenceUnitMap.put(unitName, managed);

                // trigger provider initialization
                EntityManager em = emf.createEntityManager();
                em.close();
            }
            isInitialized = true;

        } catch (DeploymentException ex) {
            // A DeploymentException is rethrown unchanged, while any other exception is wrapped
            // with its own message. In both cases every unit already in the map is closed first.
            close();
            throw ex;
        } catch (Exception ex) {
            close();
            throw new DeploymentException(ex.getMessage(), ex);
        } finally {
            Thread.currentThread().setContextClassLoader(currentLoader);
        }
    }

    public void close() {
        // An empty map makes this a no-op. The map is not cleared, so a second call visits the
        // same units, and each unit skips a factory that is already closed.
        if (persistenceUnitMap.size() == 0) {
            return;
        }

        for (PersistenceUnit pu : persistenceUnitMap.values()) {
            if (logger.isLoggable(JeusMessage_JPA._26_LEVEL)) {
                logger.log(JeusMessage_JPA._26_LEVEL, JeusMessage_JPA._26, pu.getUnitName());
            }
            pu.close();
        }
    }

    public double getVersion() {
        // Parses the descriptor's version text; for example "2.1" becomes 2.1. A null or
        // non-numeric version throws.
        return Double.valueOf(persistenceDescriptor.getVersion());
    }

    /**
     * Resolves a unit through the execution module bound to the current thread, which must be set
     * when this is called.
     */
    static PersistenceUnit lookupPersistenceUnit(String puUri, String unitName) {
        ExecutionModule module = ContainerExecutionContext.getExecutionModule();
        assert module != null;
        return module.lookupPersistenceUnit(puUri, unitName);
    }
}
