package jeus.transaction;

/**
 * The server's TransactionManager: JTA plus resource registration and propagation of the
 * transaction context as bytes.
 */
public interface TransactionManager extends javax.transaction.TransactionManager {
	boolean getRollbackOnly() throws IllegalStateException;

	void registerResource(String resourceName, XAResourceFactory xaResourceFactory) throws TMException;

	/**
	 * The thread's transaction context as bytes, to send with a remote call; setTransactionContext
	 * takes such bytes on the other side.
	 */
	byte[] getTransactionContext() throws TransactionTimeoutException;

	void setTransactionContext(byte[] txContext);

	void clearTransactionContext() throws TransactionRegistrationException;
}
