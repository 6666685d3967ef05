package jeus.container.namingenv;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

import jeus.persistence.container.PersistenceUnit;

/**
 * Makes the container-managed entity manager that an entity manager reference
 * (persistence-context-ref or PersistenceContext) is looked up as. The reference holds the
 * {@link PersistenceContextRef} as its first address.
 */
public class PersistenceContextRefFactory implements ObjectFactory {

    public Object getObjectInstance(Object object, Name name, Context nameCtx, Hashtable<?, ?> environment) throws Exception {
        // Unlike URLObjectFactory, this does not return null for other objects: anything that is
        // not a Reference fails the cast.
        Reference ref = (Reference) object;
        // Only the first address is read. A reference with no addresses fails here with the
        // exception thrown by Reference.get(0).
        PersistenceContextRef contextRef = (PersistenceContextRef) ref.get(0).getContent();

        PersistenceUnit pu = contextRef.getPersistenceUnit();
        // A unit that cannot be resolved is reported as a missing name, so the lookup fails as it
        // would for an unbound name.
        if (pu == null) {
            throw new NameNotFoundException("Could not find persistence unit " + contextRef);
        }
        return pu.createManagedEntityManager(contextRef.getContextType(), contextRef.getSynchronizationType(),
                contextRef.getProperties());
    }
}
