package jeus.transaction.ots.impl;

import jeus.transaction.Coordinator;
import jeus.transaction.GTID;
import jeus.transaction.TMServer;
import jeus.transaction.ThreadContexts;
import jeus.transaction.logging.IncompletedTx;
import jeus.transaction.logging.TransactionLog;
import jeus.transaction.ots.Configuration;

import org.omg.CosTransactions.NotPrepared;
import org.omg.CosTransactions.RecoveryCoordinator;
import org.omg.CosTransactions.RecoveryCoordinatorHelper;
import org.omg.CosTransactions.RecoveryCoordinatorPOA;
import org.omg.CosTransactions.Resource;
import org.omg.CosTransactions.Status;
import org.omg.PortableServer.POA;

/**
 * Tells an OTS participant in doubt the outcome of a transaction of this transaction manager: the
 * live status, the commit decision of the transaction log, or rolled back (presumed abort). Its
 * object id is the GTID, so it answers across restarts.
 */
public class RecoveryCoordinatorImpl extends RecoveryCoordinatorPOA {
	/**
	 * The object id is the GTID bytes, so a reference made before a restart still finds its
	 * transaction.
	 */
	private final GTID gtid;

	public RecoveryCoordinatorImpl(byte[] oid) {
		this.gtid = new GTID(oid);
	}

	/**
	 * The recovery coordinator reference for the transaction, or null when OTS is not set up.
	 */
	public static RecoveryCoordinator create(GTID gtid) {
		POA poa = Configuration.getPOA(Configuration.RECOVERY_POA);
		if (poa == null)
			return null;
		return RecoveryCoordinatorHelper.narrow(poa.create_reference_with_id(gtid.toBytes(),
				RecoveryCoordinatorHelper.id()));
	}

	public Status replay_completion(Resource r) throws NotPrepared {
		// A live coordinator answers first; the log is read only once the transaction is no longer
		// in memory.
		Coordinator coord = ThreadContexts.getCoordinator(gtid);
		if (coord != null)
			return CoordinatorImpl.toOTSStatus(coord.getStatus());
		TransactionLog log = TMServer.getTransactionLog();
		IncompletedTx tx = log == null ? null : log.find(gtid);
		// Presumed abort: no log, no record, or any decision other than COMMIT all report rolled
		// back.
		if (tx != null && tx.getDecision() == IncompletedTx.COMMIT)
			return Status.StatusCommitted;
		return Status.StatusRolledBack;
	}
}
