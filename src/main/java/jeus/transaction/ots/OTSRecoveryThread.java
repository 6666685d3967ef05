package jeus.transaction.ots;

import java.util.logging.Level;

import jeus.transaction.ots.impl.ResourceImpl;
import jeus.util.logging.JeusLogger;

import org.omg.CosTransactions.RecoveryCoordinator;
import org.omg.CosTransactions.Status;

/**
 * Settles a prepared OTS resource whose coordinator sent no decision in time: the recovery
 * coordinator is asked for the outcome, which is then applied; while it is still undecided the
 * question is asked again later.
 */
public final class OTSRecoveryThread {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.transaction.ots");

	private OTSRecoveryThread() {
	}

	public static void replayOtsRecovery(ResourceImpl rsc) {
		RecoveryCoordinator rc = rsc.getRecoveryCoordinator();
		// Without a recovery coordinator there is no one to ask, and the resource is left as it
		// is.
		if (rc == null)
			return;
		Status status;
		try {
			status = rc.replay_completion(rsc.object());
		} catch (Exception e) {
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, "replay_completion failed for " + rsc, e);
			// An unreachable coordinator is treated as undecided: wait and ask again.
			new OtsDecisionWaitingTimer().startOtsDecisionWaitingTimer(rsc);
			return;
		}
		try {
			switch (status.value()) {
			// A coordinator still committing has decided to commit.
			case Status._StatusCommitted:
			case Status._StatusCommitting:
				rsc.commit();
				break;
			case Status._StatusRolledBack:
			case Status._StatusRollingBack:
			case Status._StatusMarkedRollback:
			// A coordinator that no longer knows the transaction leads to rollback.
			case Status._StatusNoTransaction:
				rsc.rollback();
				break;
			// Active, prepared, preparing, unknown and other states are undecided, so the question
			// is asked again later.
			default:
				new OtsDecisionWaitingTimer().startOtsDecisionWaitingTimer(rsc);
			}
		} catch (Exception e) {
			// A failure applying the outcome is logged, not retried here.
			logger.log(Level.WARNING, "recovery of " + rsc + " failed", e);
		}
	}
}
