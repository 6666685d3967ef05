/*
 * Pairs a provider's physical entity manager with the synchronization type it was created under,
 * so PersistenceUnit can decide whether to join it to the transaction; both fields are fixed at
 * construction.
 */
package jeus.persistence.container;

import javax.persistence.EntityManager;
import javax.persistence.SynchronizationType;

public class PhysicalEntityManagerWrapper {

    private final SynchronizationType synchronizationType;
    private final EntityManager physicalEM;

    public PhysicalEntityManagerWrapper(SynchronizationType synchronizationType, EntityManager em) {
        this.synchronizationType = synchronizationType;
        this.physicalEM = em;
    }

    public EntityManager getPhysicalEntityManager() { return physicalEM; }

    public SynchronizationType getSynchronizationType() { return synchronizationType; }
}
