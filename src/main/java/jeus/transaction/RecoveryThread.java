package jeus.transaction;

import java.util.logging.Level;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.transaction.logging.IncompletedTx;
import jeus.transaction.logging.ReferenceInfo;
import jeus.transaction.logging.TransactionLog;
import jeus.util.logging.JeusLogger;

/**
 * Recovers the in-doubt branches that one resource manager holds for this transaction manager:
 * a branch whose transaction has a commit decision in the transaction log is committed, one of a
 * transaction prepared for an external transaction manager waits for its decision, one of a live
 * transaction is left alone, and any other is rolled back (presumed abort). Branches of the log
 * that the resource manager no longer holds are finished.
 */
public class RecoveryThread extends Thread {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.transaction");

	/** milliseconds to wait for the factory of the export name to be registered */
	private static final long REGISTRATION_WAIT = 10000;

	private final XAResourceFactory factory;
	private final String exportName;

	public RecoveryThread(XAResourceFactory factory) {
		super("TM-Recovery-" + factory);
		this.factory = factory;
		this.exportName = null;
	}

	public RecoveryThread(String exportName) {
		super("TM-Recovery-" + exportName);
		this.factory = null;
		this.exportName = exportName;
	}

	public void run() {
		// A factory looked up by export name is polled every 100 ms for up to REGISTRATION_WAIT.
		XAResourceFactory f = factory != null ? factory : TMServer.getXAResourceFactory(exportName);
		// a resource may start its recovery just before it registers its factory
		long deadline = System.currentTimeMillis() + REGISTRATION_WAIT;
		while (f == null && System.currentTimeMillis() < deadline) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// Interruption ends the thread without recovering anything.
				return;
			}
			f = TMServer.getXAResourceFactory(exportName);
		}
		if (f == null) {
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, "no XAResourceFactory registered as " + exportName);
			return;
		}
		TransactionLog log = TMServer.getTransactionLog();
		TMInfo tmInfo = TMServer.getTMInfo();
		if (log == null || tmInfo == null)
			return;
		recover(f, exportName, log, tmInfo, true);
	}

	/**
	 * Recovers the branches of one resource manager for the transaction manager at the location
	 * of owner, whose log is given.
	 *
	 * @param checkLive true when owner is this running transaction manager, whose live
	 *            transactions must not be touched
	 * @return true when nothing is left to do for this resource manager
	 */
	public static boolean recover(XAResourceFactory factory, String name, TransactionLog log, TMInfo owner,
			boolean checkLive) {
		XAResource xares;
		try {
			xares = factory.getXAResource();
		} catch (Exception e) {
			logger.log(Level.WARNING, "recovery cannot open the XAResource of " + factory, e);
			return false;
		}
		// A factory without an XAResource has nothing to recover and counts as done.
		if (xares == null)
			return true;
		boolean clean = true;
		try {
			// Both flags together get the whole list in one call.
			Xid[] xids = xares.recover(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN);
			if (xids == null)
				xids = new Xid[0];
			for (Xid xid : xids) {
				GTID gtid = GTID.fromBranchXid(xid);
				// Foreign Xids and branches of other transaction managers are left alone.
				if (gtid == null || !owner.isSameLocation(gtid.getTMInfo()))
					continue;
				// With a commit decision the branch is committed; a branch that is logged without
				// one is left waiting.
				IncompletedTx tx = log.find(gtid);
				try {
					if (tx != null && tx.getDecision() == IncompletedTx.COMMIT) {
						commit(xares, xid);
						tx.markDone(xid);
					} else if (tx != null) {
						// prepared for an external transaction manager: its decision is awaited
						clean = false;
					} else if (checkLive && ThreadContexts.getCoordinator(gtid) != null) {
						// a live transaction of this transaction manager
					} else {
						// Presumed abort: no log entry and no live coordinator means rollback.
						rollback(xares, xid);
					}
				} catch (XAException e) {
					logger.log(Level.WARNING, "recovery of " + xid + " failed : " + e.errorCode, e);
					clean = false;
				}
			}
			// committed branches the resource manager no longer holds are finished
			for (IncompletedTx tx : log.getIncompleteTxs()) {
				if (tx.getDecision() != IncompletedTx.COMMIT)
					continue;
				Xid[] logged = tx.getXids();
				ReferenceInfo[] refs = tx.getReferences();
				for (int i = 0; i < logged.length; i++) {
					if (tx.isDone(i) || !sameResource(refs[i], factory, name))
						continue;
					if (!contains(xids, logged[i]))
						tx.setDone(i);
				}
				// The log entry closes only once every branch is done, whichever resource finished
				// it.
				if (tx.isAllDone())
					log.writeDone(tx.getGTID());
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "recovery of " + factory + " failed", e);
			clean = false;
		} finally {
			// Closed on every path, also after a failed scan.
			factory.close(xares);
		}
		return clean;
	}

	private static boolean sameResource(ReferenceInfo ref, XAResourceFactory factory, String name) {
		// A branch matches by its factory, else by its name, else by the factory registered under
		// that name.
		if (ref.getXAResourceFactory() != null && ref.getXAResourceFactory().equals(factory))
			return true;
		if (ref.getName() == null)
			return false;
		if (ref.getName().equals(name))
			return true;
		return factory.equals(TMServer.getXAResourceFactory(ref.getName()));
	}

	private static boolean contains(Xid[] xids, Xid xid) {
		for (Xid x : xids)
			if (XidImpl.equalsXid(x, xid))
				return true;
		return false;
	}

	private static void commit(XAResource xares, Xid xid) throws XAException {
		try {
			xares.commit(xid, false);
		} catch (XAException e) {
			// XAER_NOTA means the branch is no longer known, so it counts as finished.
			if (e.errorCode == XAException.XAER_NOTA)
				return;
			// A heuristic outcome is forgotten so the resource manager drops its record, and the
			// branch counts as finished.
			if (e.errorCode >= XAException.XA_HEURMIX && e.errorCode <= XAException.XA_HEURHAZ) {
				xares.forget(xid);
				return;
			}
			throw e;
		}
	}

	private static void rollback(XAResource xares, Xid xid) throws XAException {
		try {
			xares.rollback(xid);
		} catch (XAException e) {
			if (e.errorCode == XAException.XAER_NOTA)
				return;
			if (e.errorCode >= XAException.XA_HEURMIX && e.errorCode <= XAException.XA_HEURHAZ) {
				xares.forget(xid);
				return;
			}
			throw e;
		}
	}
}
