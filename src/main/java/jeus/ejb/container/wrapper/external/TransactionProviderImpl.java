/*
 * Connects the provider calls to the server's transaction manager, which is read from
 * TransactionManagerImpl.txManager when an instance is built. Resources are wrapped in
 * XAResourceWrapper, and connection factory references are registered through TMCommonService
 * under their JNDI name. The static factories set remembers names that registered without error,
 * so a later call with the same name returns early.
 */
package jeus.ejb.container.wrapper.external;

import java.util.HashSet;
import java.util.Set;

import javax.jms.JMSException;
import javax.naming.Reference;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.xa.XAResource;

import jeus.transaction.TMCommonService;
import jeus.transaction.TransactionManagerImpl;
import jeus.transaction.logging.JEUSXAResourceFactory;
import jeus.transaction.resources.XAResourceWrapper;

public class TransactionProviderImpl extends TransactionProvider {
    /**
     * Static, so it is shared by every instance; it holds only names whose registration returned
     * without an exception.
     */
    private static Set factories = new HashSet();

    private TransactionManager manager;

    public TransactionProviderImpl() {
        this.manager = TransactionManagerImpl.txManager;
    }

    public XAResource getXAResource(XAResource xares) {
        return new XAResourceWrapper(xares);
    }

    public Transaction getTransaction() {
        try {
            // A missing manager, or any exception from getTransaction, yields null, so
            // isXATransacted reports no transaction in both cases.
            return (manager == null) ? null : manager.getTransaction();
        }
        catch (Exception e) {
            return null;
        }
    }

    public TransactionManager getTransactionManager() {
        return manager;
    }

    public synchronized void registerXAConnectionFactory(Reference res, String jndiName) throws JMSException {
        // A name already recorded returns at once and the new reference is not registered.
        if (factories.contains(jndiName)) return;
        try {
            TMCommonService.registerDataSource(new JEUSXAResourceFactory(res), jndiName);
        }
        catch (Exception e) {
            // The registration failure is kept as the linked exception of the JMSException.
            JMSException jmse = new JMSException("failed to register xa connection factory reference.");
            jmse.setLinkedException(e);
            throw jmse;
        }
        // Recorded only after registration succeeds, so a name whose registration failed is tried
        // again on the next call.
        factories.add(jndiName);
    }
}
