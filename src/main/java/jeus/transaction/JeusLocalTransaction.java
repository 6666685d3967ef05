package jeus.transaction;

/**
 * A local (non-XA) transaction associated with a thread; TMService.clearLocalTx rolls back the
 * ones left open.
 */
public interface JeusLocalTransaction {
	/**
	 * Declares no checked exception, so failures must be handled inside or thrown unchecked.
	 */
	void rollback();
}
