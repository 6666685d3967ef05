package jeus.transaction;

/**
 * Server-side checks on a transaction context imported with a call.
 */
public final class ServerContextSenderReceiver extends ContextSenderReceiver {
	private ServerContextSenderReceiver() {
	}

	/**
	 * Checks that the transaction imported into the calling thread is still known and usable.
	 *
	 * @throws TMException when it has been invalidated or has timed out
	 */
	public static void checkTransaction() throws TMException {
		GTID gtid = ThreadContexts.getAssociatedTransactionID();
		if (gtid == null)
			return;
		if (gtid.isInvalid() || gtid.isActiveTimedOut())
			throw new TMException("the transaction " + gtid + " is no longer active");
	}
}
