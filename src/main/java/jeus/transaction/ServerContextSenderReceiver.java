package jeus.transaction;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.transaction.comm.SubordinateTransactions;

/**
 * Server-side end of a call that came with a transaction context: a transaction imported from
 * another transaction manager registers with its root (when the context asks for it) and is
 * detached from the thread.
 */
public final class ServerContextSenderReceiver extends ContextSenderReceiver {
	private static final ThreadLocal<Imported> importedTx = new ThreadLocal<Imported>();

	private static final class Imported {
		final GTID root;
		final boolean register;

		Imported(GTID root, boolean register) {
			this.root = root;
			this.register = register;
		}
	}

	private ServerContextSenderReceiver() {
	}

	static void imported(GTID root, boolean register) {
		importedTx.set(new Imported(root, register));
	}

	/**
	 * Ends the call's part of an imported transaction, registering it with the root first when
	 * needed; for any other transaction checks that it is still usable.
	 *
	 * @throws TMException when the transaction is no longer active or the root refused or could not
	 *             be reached (the imported part is then rolled back)
	 */
	public static void checkTransaction() throws TMException {
		Imported imp = importedTx.get();
		// Removed before anything can throw, so a failure below never leaves a stale import for
		// the next call on the same thread.
		importedTx.remove();
		if (imp == null) {
			GTID gtid = ThreadContexts.getAssociatedTransactionID();
			if (gtid != null && (gtid.isInvalid() || gtid.isActiveTimedOut()))
				throw new TMException("the transaction " + gtid + " is no longer active");
			return;
		}
		TMXAResource xar = TMXAResource.getTMXAResource();
		Xid xid = imp.root.toSubordinateXid();
		boolean failed = false;
		try {
			// Registration with the root is only attempted when the context asked for it; with
			// register false the branch is simply ended with TMSUCCESS.
			if (imp.register && !SubordinateTransactions.registerWithRoot(imp.root))
				throw new TMException("the root of the transaction " + imp.root + " refused the registration");
		} catch (TMException e) {
			failed = true;
			throw e;
		} finally {
			try {
				// Runs whether or not the registration succeeded: TMFAIL after a refusal or
				// TMException, TMSUCCESS otherwise. If end itself fails, the thread is detached
				// from the transaction.
				xar.end(xid, failed ? XAResource.TMFAIL : XAResource.TMSUCCESS);
			} catch (XAException e) {
				ThreadContexts.dissociateTransactionID();
			}
			if (failed) {
				try {
					// A rollback error is ignored and the thread is detached either way, so the
					// caller only sees the TMException.
					xar.rollback(xid);
				} catch (XAException xe) {
					// already gone
				}
				ThreadContexts.dissociateTransactionID();
			}
		}
	}
}
