package jeus.ejb.container.wrapper.external;

import javax.jms.JMSException;
import javax.naming.Reference;
import javax.transaction.NotSupportedException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.xa.XAResource;

/**
 * A class that manages XA transactions and resources. All
 * the transaction-related functionality is delegated to this
 * abstract class which is a wrapper class for underlying real
 * transaction manager services.
 */
public abstract class TransactionProvider {
    /**
     * Created lazily on first request and then shared by every caller; the synchronized accessor
     * keeps two threads from creating two providers.
     */
    private static TransactionProvider provider;

    public static synchronized TransactionProvider getTransactionProvider() {
        if (provider== null)
            provider= new TransactionProviderImpl();
        return provider;
    }
    /**
     * Transforms an <code>XAResource</code> into a wrapped resource.
     *
     * @param resource <code>XAResource</code> to be wrapped.
     * @return New <code>XAResource</code> instance.
     */
    public abstract XAResource getXAResource(XAResource resource);

    /**
     * Retrieve the current transaction. This transaction is presumed
     * to be owned by transaction manager.
     * @return Current transaction.
     */
    public abstract Transaction getTransaction();

    /**
     * Get transaction manager.
     * @return The transaction manager being wrapped.
     */
    public abstract TransactionManager getTransactionManager();

    /**
     * Registers an XA connection factory reference under the given name.
     */
    public abstract void registerXAConnectionFactory(Reference ref, String indiName) throws JMSException;
    /**
     * Check if there is an ongoing XA transaction.
     * @return <code>true</code> if there is at least one XA transaction
     * ongoing.
     */
    public static boolean isXATransacted() {
        // A transaction counts as present whenever the manager reports one, whatever its status;
        // any failure inside getTransaction is reported as no transaction.
        return getTransactionProvider().getTransaction() != null;
    }

    /**
     * Get the current transaction of the transaction manager.
     * @return Current transaction, or <code>null</code> if there is none.
     */
    public static Transaction getUnsharedTransaction()
    {
        // Returns null when no manager is set or the lookup throws, so callers must test for null.
        return getTransactionProvider().getTransaction();
    }

    /**
     * Begin a new transaction through the transaction manager.
     * The user is responible for finalizing or rolling back the
     * transaction.
     * @return The newly begun transaction.
     * @exception NotSupportedException if transactions are
     * not supported or the transaction could not be begun.
     */
    public static Transaction beginUnsharedTransaction()
        throws NotSupportedException {
        TransactionProvider provider= getTransactionProvider();
        TransactionManager tm= provider.getTransactionManager();
        // Without a manager no transaction can begin, so this is reported the same way as a failed
        // begin.
        if (tm == null) throw new NotSupportedException();
        boolean begun= false;
        try {
            tm.begin();
            begun= true;
            return tm.getTransaction();
        }
        catch (Exception e) {
            // If the lookup fails after begin, the transaction begun here is rolled back
            // before the failure is reported; a failing rollback is ignored so the
            // NotSupportedException is what the caller gets.
            try {
                if (begun) tm.rollback();
            }
            catch (Exception ee) {}
            throw new NotSupportedException();
        }
    }
}
