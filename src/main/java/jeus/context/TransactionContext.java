package jeus.context;

/**
 * Whether the code that runs on the current thread may use a UserTransaction: it may unless a
 * container has said otherwise (for a bean with container-managed transactions, say).
 */
public class TransactionContext {
	private static final ThreadLocal<Boolean> userTransactionAllowed = new ThreadLocal<Boolean>();

	public static boolean isUserTransactionAllowed() {
		Boolean allowed = userTransactionAllowed.get();
		// No value means allowed; only an explicit FALSE denies.
		return allowed == null || allowed;
	}

	/**
	 * @param allowed null goes back to the default (allowed)
	 */
	public static void setUserTransactionAllowed(Boolean allowed) {
		// Removing the value, rather than storing null, leaves no entry for the thread.
		if (allowed == null)
			userTransactionAllowed.remove();
		else
			userTransactionAllowed.set(allowed);
	}
}
