/*
 * Holds one deployed persistence unit's entity manager factory and hands out plain entity managers
 * and managed wrappers built on it. A per-transaction slot and the shared transaction manager tie
 * a physical entity manager to the current transaction. associatePersistenceContextWithTx stores
 * the wrapper in that slot, joins the transaction for synchronized contexts, and registers a
 * synchronization that closes transaction-scoped managers once the transaction ends.
 * getTxAssociatedPersistenceContext reads the slot back for later calls in the same transaction.
 * close shuts the factory and logs any failure instead of throwing it.
 */
package jeus.persistence.container;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.PersistenceContextType;
import javax.persistence.SynchronizationType;
import javax.transaction.RollbackException;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import jeus.transaction.TransactionLocal;
import jeus.transaction.TxHelper;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JPA;

public class PersistenceUnit {
    protected static final JeusLogger logger = JeusLogger.getLogger("jeus.persistence");
    /**
     * Obtained once when the class loads and shared by every unit;
     * associatePersistenceContextWithTx uses it to find the calling thread's transaction.
     */
    protected static final TransactionManager tm = TxHelper.getTransactionManager();

    protected PersistenceUnits persistenceUnits;
    protected String unitName;
    protected EntityManagerFactory emf;

    /**
     * Holds at most one wrapper per transaction; it is written by
     * associatePersistenceContextWithTx and read by getTxAssociatedPersistenceContext.
     */
    protected TransactionLocal<PhysicalEntityManagerWrapper> txLocal = new TransactionLocal<PhysicalEntityManagerWrapper>();


    protected PersistenceUnit(PersistenceUnits pus, String unitName, EntityManagerFactory emf) {
        persistenceUnits = pus;
        this.unitName = unitName;
        this.emf = emf;
    }

    public PersistenceUnits getPersistenceUnits() {
        return persistenceUnits;
    }

    public String getUnitName() {
        return unitName;
    }

    public ManagedEntityManagerFactory createManagedEntityManagerFactory() {
        return new ManagedEntityManagerFactory(this);
    }

    /**
     * Both enum arguments are required. A null properties map is replaced by an empty one, so the
     * managed entity manager never receives null.
     */
    public ManagedEntityManager createManagedEntityManager(PersistenceContextType contextType,
                                                           SynchronizationType synchronizationType,
                                                           Map properties) {
        if (contextType == null || synchronizationType == null)
            throw new NullPointerException();
        if (properties == null)
            properties = new HashMap();

        return new ManagedEntityManager(this, contextType, synchronizationType, properties);
    }

    EntityManagerFactory getEntityManagerFactory() {
        return emf;
    }

    public EntityManager createEntityManager(Map properties) {
        if (properties == null) {
            properties = new HashMap();
        }

        return emf.createEntityManager(properties);
    }

    public EntityManager createEntityManager(SynchronizationType synchronizationType, Map properties) {
        if (properties == null) {
            properties = new HashMap();
        }

        if (synchronizationType == null)
            throw new NullPointerException();

        // Descriptors below version 2.1 fall back to the properties-only call, which drops the
        // synchronization type. For example, version "2.0" parses to 2.0, which is less than 2.1.
        // The null check above still runs first, so a null type fails even on the older path.
        if (getVersion() < 2.1)
            return createEntityManager(properties);

        return emf.createEntityManager(synchronizationType, properties);
    }

    public double getVersion() {
        return persistenceUnits.getVersion();
    }

    /**
     * Called once per unit by PersistenceUnits.close. The isOpen check lets repeated calls pass
     * without closing the factory twice. Catching Throwable keeps one failing unit from stopping
     * that loop over the other units.
     */
    void close() {
        try {
            if (emf.isOpen()) {
                emf.close();
            }

            if (logger.isLoggable(JeusMessage_JPA._21_LEVEL)) {
                logger.log(JeusMessage_JPA._21_LEVEL, JeusMessage_JPA._21, unitName);
            }

        } catch (Throwable e) {
            logger.log(Level.WARNING, e.getMessage(), e);
        }
    }

    public PhysicalEntityManagerWrapper getTxAssociatedPersistenceContext() {
        return txLocal.get();
    }

    /**
     * Expects an active transaction on the calling thread. The transaction join and the slot write
     * both happen before the synchronization is registered.
     */
    public void associatePersistenceContextWithTx(PhysicalEntityManagerWrapper pc, PersistenceContextType type) {
        assert pc != null && type != null;
        // Only SYNCHRONIZED contexts are joined here; unsynchronized ones are stored and
        // registered without joining.
        if (pc.getSynchronizationType() == SynchronizationType.SYNCHRONIZED) {
            pc.getPhysicalEntityManager().joinTransaction();
        }
        txLocal.set(pc);
        try {
            Transaction tx = tm.getTransaction();
            PersistenceContextSynchronization synchronization = new PersistenceContextSynchronization(pc.getPhysicalEntityManager(), type);
            tx.registerSynchronization(synchronization);

            logger.log(JeusMessage_JPA._22_LEVEL, JeusMessage_JPA._22, new Object[]{pc.getPhysicalEntityManager(), tx});
        } catch (SystemException ex) {
            logger.log(Level.WARNING, "", ex);
            throw new IllegalStateException(ex);
        } catch (RollbackException ex) {
            logger.log(Level.WARNING, "", ex);
            throw new IllegalStateException(ex);
        }

    }

    /**
     * Closes the physical entity manager after its transaction completes, but only for
     * TRANSACTION-scoped contexts; EXTENDED ones stay open.
     */
    private class PersistenceContextSynchronization implements Synchronization {

        EntityManager pc;
        PersistenceContextType type;

        public PersistenceContextSynchronization(EntityManager pc, PersistenceContextType type) {
            this.pc = pc;
            this.type = type;
        }

        /**
         * No work is needed before completion; all cleanup happens in afterCompletion.
         */
        @Override
        public void beforeCompletion() {
        }

        @Override
        public void afterCompletion(int status) {
            // The status is not examined, so commit and rollback both close the manager.
            if (type == PersistenceContextType.TRANSACTION) {
                logger.log(JeusMessage_JPA._23_LEVEL, JeusMessage_JPA._23, pc);
                if (pc.isOpen()) {
                    pc.close();
                }
            }
        }
    }
}
