package jeus.transaction;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.transaction.InvalidTransactionException;

import jeus.transaction.root.RootCoordinator;

/**
 * The transaction state of each thread (associated GTID, timeout for the next begin, local
 * transactions) and the table of live coordinators of this transaction manager, by LTID.
 */
public final class ThreadContexts {
	/**
	 * Each thread gets its own Context on first use. It is never removed here, so on a pooled
	 * thread the state carries over to the next task until it is dissociated or reset.
	 */
	private static final ThreadLocal<Context> contexts = new ThreadLocal<Context>() {
		protected Context initialValue() {
			return new Context();
		}
	};

	private static final ConcurrentHashMap<Long, RootCoordinator> coordinators = new ConcurrentHashMap<Long, RootCoordinator>();

	private ThreadContexts() {
	}

	private static final class Context {
		GTID gtid;
		/** timeout in milliseconds for the next begin; 0 means the configured default */
		long nextTimeout;
		/**
		 * Null until the first local transaction is associated, so getAssociatedLocalTransactions
		 * may return null.
		 */
		List<JeusLocalTransaction> localTransactions;
	}

	public static GTID getAssociatedTransactionID() {
		return contexts.get().gtid;
	}

	public static void associateTransactionID(GTID gtid) {
		contexts.get().gtid = gtid;
	}

	public static void dissociateTransactionID() {
		contexts.get().gtid = null;
	}

	public static long getNextTimeout() {
		long timeout = contexts.get().nextTimeout;
		// 0 or a negative value falls back to the configured active timeout.
		return timeout > 0 ? timeout : TMConfig.activeTO;
	}

	public static void setNextTimeout(long timeout) {
		contexts.get().nextTimeout = timeout;
	}

	public static void initNextTimeout() {
		contexts.get().nextTimeout = 0;
	}

	public static void associateLocalTransaction(JeusLocalTransaction localTx) {
		Context ctx = contexts.get();
		if (ctx.localTransactions == null)
			ctx.localTransactions = new ArrayList<JeusLocalTransaction>();
		ctx.localTransactions.add(localTx);
	}

	public static void dissociateLocalTransaction(JeusLocalTransaction localTx) {
		List<JeusLocalTransaction> list = contexts.get().localTransactions;
		if (list != null)
			list.remove(localTx);
	}

	public static List<JeusLocalTransaction> getAssociatedLocalTransactions() {
		return contexts.get().localTransactions;
	}

	static void registerCoordinator(RootCoordinator coord) {
		coordinators.put(coord.getGTID().getLTID(), coord);
	}

	public static void removeCoordinator(Coordinator coord) {
		// Removes the entry only while it still maps to this very coordinator, so a newer
		// coordinator under the same LTID stays.
		coordinators.remove(coord.getGTID().getLTID(), coord);
	}

	/**
	 * Returns the live coordinator of the given local transaction id, or null.
	 */
	public static RootCoordinator getCoordinator(long ltid) {
		return coordinators.get(ltid);
	}

	/**
	 * Returns the live coordinator of the given GTID, or null when it is not a transaction of this
	 * transaction manager or has ended.
	 */
	public static Coordinator getCoordinator(GTID gtid) {
		if (gtid == null)
			return null;
		RootCoordinator coord = coordinators.get(gtid.getLTID());
		// The LTID alone is not enough, because a GTID of another transaction manager may carry
		// the same LTID.
		if (coord == null || !coord.getGTID().equals(gtid))
			return null;
		return coord;
	}

	/**
	 * Returns the coordinator of the thread's transaction, or null when the thread has none.
	 *
	 * @throws InvalidTransactionException when the thread's transaction has been invalidated,
	 *             for example by a timeout rollback
	 */
	public static Coordinator getCurrentCoordinator() throws InvalidTransactionException {
		GTID gtid = getAssociatedTransactionID();
		if (gtid == null)
			return null;
		if (gtid.isInvalid())
			throw new InvalidTransactionException(gtid.toString());
		return getCoordinator(gtid);
	}

	/**
	 * The live coordinators of this transaction manager's transactions.
	 */
	public static java.util.Collection<RootCoordinator> getCoordinators() {
		// A live view of the table, not a copy; iteration sees concurrent registrations and
		// removals.
		return coordinators.values();
	}
}
