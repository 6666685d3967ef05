package jeus.transaction.root;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.logging.Level;

import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;

import jeus.transaction.Coordinator;
import jeus.transaction.TMConfig;
import jeus.transaction.comm.SubordinateTransactions;
import jeus.transaction.comm.TMLink;
import jeus.transaction.GTID;
import jeus.transaction.TMException;
import jeus.transaction.TMServer;
import jeus.transaction.TMInfo;
import jeus.transaction.TxStatus;
import jeus.transaction.logging.IncompletedTx;
import jeus.transaction.logging.ReferenceInfo;
import jeus.transaction.ots.impl.ResourceImpl;
import jeus.transaction.resources.JeusXAResource;

/**
 * The coordinator of a transaction begun in this transaction manager (or imported from an
 * external transaction manager through an Xid). It runs the completion protocol over its
 * branches: one-phase commit for a single resource, otherwise prepare, a forced commit record in
 * the transaction log, commit of every prepared branch and a done record once all have finished.
 * A local resource is committed last-resource style between the two phases.
 */
public class RootCoordinator extends Coordinator {
	private TimerTask activeTimer;
	private volatile boolean prepared;
	private boolean decisionLogged;
	private ResourceImpl otsResource;
	private org.omg.CosTransactions.Coordinator otsCoordinator;
	/** the transaction managers of other servers that take part, with the state of their part */
	private final Map<TMInfo, Integer> subCoordinators = new LinkedHashMap<TMInfo, Integer>();
	/** prefix of the resource name under which a subordinate transaction manager is logged */
	public static final String SUBORDINATE_PREFIX = "TM:";

	public RootCoordinator(GTID gtid, long timeout) {
		super(gtid, timeout);
		// A timeout of 0 or less starts no timer.
		if (timeout > 0) {
			activeTimer = new TimerTask() {
				public void run() {
					activeTimedOut();
				}
			};
			TMServer.getTimer().schedule(activeTimer, timeout);
		}
	}

	public synchronized void cancelActiveTimer() {
		if (activeTimer != null) {
			activeTimer.cancel();
			activeTimer = null;
		}
	}

	public boolean isPrepared() {
		return prepared;
	}

	public void setOTSResource(ResourceImpl rsc) {
		this.otsResource = rsc;
	}

	public synchronized org.omg.CosTransactions.Coordinator getOTSCoordinator() {
		if (otsCoordinator == null)
			otsCoordinator = jeus.transaction.ots.impl.CoordinatorImpl.create(this);
		return otsCoordinator;
	}

	/**
	 * Records that a transaction manager at the given location takes part in this transaction.
	 */
	public synchronized void registerSubCoordinatorResourceDirectly(TMInfo tmInfo) {
		// Skips null, duplicates and this transaction manager's own location.
		if (tmInfo != null && !subCoordinators.containsKey(tmInfo) && !tmInfo.isSameLocation(gtid.getTMInfo()))
			subCoordinators.put(tmInfo, ACTIVE);
	}

	public synchronized void removeSubCoordinatorResource(TMInfo tmInfo) {
		Integer state = subCoordinators.get(tmInfo);
		// Only a part still ACTIVE may leave; once voted it stays for the second phase.
		if (state != null && state == ACTIVE)
			subCoordinators.remove(tmInfo);
	}

	public synchronized List<TMInfo> getSubCoordinators() {
		return new ArrayList<TMInfo>(subCoordinators.keySet());
	}

	private synchronized void setSubState(TMInfo tmInfo, int state) {
		subCoordinators.put(tmInfo, state);
	}

	private synchronized int getSubState(TMInfo tmInfo) {
		Integer state = subCoordinators.get(tmInfo);
		// An unknown transaction manager counts as rolled back, so no phase calls it.
		return state == null ? ROLLEDBACK : state;
	}

	public synchronized int getNumResources() {
		// Subordinates count as resources, so a single subordinate takes the one-phase path.
		return super.getNumResources() + subCoordinators.size();
	}

	/**
	 * True for the local part of a transaction whose root is another transaction manager of the
	 * domain.
	 */
	public boolean isSubordinate() {
		return GTID.fromSubordinateXid(gtid.getExternalXid()) != null;
	}

	private byte rollbackCode() {
		return isRollbackOnlyBySystem() ? TxStatus.ROLLBACK_IN_BEFORE_COMPLETION : TxStatus.ROLLBACK;
	}

	/**
	 * First phase. Returns COMMIT (0) when prepared branches wait for commit, READONLY (2) when
	 * nothing is left to commit, ROLLBACK (1) or ROLLBACK_IN_BEFORE_COMPLETION (10) when the
	 * transaction must be rolled back.
	 */
	public byte prepare() {
		synchronized (this) {
			// Prepare only from ACTIVE or MARKED_ROLLBACK; otherwise the status is left unchanged.
			if (status != Status.STATUS_ACTIVE && status != Status.STATUS_MARKED_ROLLBACK)
				return rollbackCode();
			status = Status.STATUS_PREPARING;
		}
		// Branches are ended before voting; rollback-only is checked after that.
		endAll();
		if (isRollbackOnly())
			return rollbackCode();

		boolean anyPrepared = false;
		for (Branch b : ownerBranches()) {
			try {
				int vote = b.resource.prepare(b.xid);
				if (vote == XAResource.XA_RDONLY) {
					b.state = READONLY;
				} else {
					b.state = PREPARED;
					anyPrepared = true;
				}
			} catch (XAException e) {
				logger.log(Level.WARNING, "prepare failed : " + b + " : " + e.errorCode, e);
				// A rollback code means the resource manager already rolled back; any other error
				// gives FAILED, which rollback() retries.
				b.state = (e.errorCode >= XAException.XA_RBBASE && e.errorCode <= XAException.XA_RBEND) ? ROLLEDBACK
						: FAILED;
				// Returns on the first failure with status PREPARING; the caller must call
				// rollback().
				return TxStatus.ROLLBACK;
			} catch (RuntimeException e) {
				logger.log(Level.WARNING, "prepare failed : " + b, e);
				b.state = FAILED;
				return TxStatus.ROLLBACK;
			}
		}

		for (TMInfo sub : getSubCoordinators()) {
			byte vote;
			try {
				vote = SubordinateTransactions.call(sub, TMLink.SUB_PREPARE, gtid, TMConfig.prepareTO);
			} catch (TMException e) {
				logger.log(Level.WARNING, "prepare failed : " + sub + " for " + gtid, e);
				setSubState(sub, FAILED);
				return TxStatus.ROLLBACK;
			}
			// XA_OK is 0; any vote other than OK or RDONLY counts as a rollback vote.
			if (vote == XAResource.XA_OK) {
				setSubState(sub, PREPARED);
				anyPrepared = true;
			} else if (vote == XAResource.XA_RDONLY) {
				setSubState(sub, READONLY);
			} else {
				setSubState(sub, ROLLEDBACK);
				return TxStatus.ROLLBACK;
			}
		}

		// Last resource: committed after all others prepared and before the decision is logged, so
		// its outcome decides the transaction.
		if (localResource != null) {
			try {
				localResource.commit(localXid, true);
				localState = COMMITTED;
			} catch (XAException e) {
				logger.log(Level.WARNING, "commit of the local resource failed : " + localResource, e);
				localState = FAILED;
				return TxStatus.ROLLBACK;
			}
		}

		// All read-only: nothing to log or commit, though a local resource may have committed
		// already.
		if (!anyPrepared)
			return TxStatus.READONLY;

		// decisionLogged makes rollback() write a done record for this PREPARED record.
		if (gtid.getExternalXid() != null) {
			// subordinate of an external transaction manager: the prepared state must survive a crash
			try {
				TMServer.getTransactionLog().writeRecord(toIncompletedTx(IncompletedTx.PREPARED));
				decisionLogged = true;
			} catch (Exception e) {
				logger.log(Level.WARNING, "failed to log the prepared transaction " + gtid, e);
				return TxStatus.ROLLBACK;
			}
		}
		synchronized (this) {
			status = Status.STATUS_PREPARED;
			prepared = true;
		}
		// Only a subordinate of this domain can ask its root for the outcome.
		if (isSubordinate())
			scheduleOutcomeQuery();
		return TxStatus.COMMIT;
	}

	/**
	 * Second phase after a successful prepare: the commit decision is forced to the log, then
	 * every prepared branch is committed.
	 *
	 * @throws TMException when a branch could not be committed; it stays in the log for recovery
	 */
	public void commit() throws IllegalStateException, TMException {
		synchronized (this) {
			if (status != Status.STATUS_PREPARED)
				throw new IllegalStateException("commit of " + gtid + " in " + TxStatus.getState(status));
			status = Status.STATUS_COMMITTING;
		}
		IncompletedTx record = toIncompletedTx(IncompletedTx.COMMIT);
		try {
			TMServer.getTransactionLog().writeRecord(record);
			decisionLogged = true;
		} catch (Exception e) {
			// Without a logged decision and no committed local resource nothing is committed yet, so
			// rolling back is still safe; once the local resource committed, the outcome is commit.
			logger.log(Level.WARNING, "failed to log the commit decision of " + gtid, e);
			// Once the local resource committed, rolling back would split the outcome, so commit
			// goes on unlogged.
			if (localResource == null || localState != COMMITTED) {
				synchronized (this) {
					// Put back to PREPARED because rollback() rejects COMMITTING.
					status = Status.STATUS_PREPARED;
				}
				try {
					rollback();
				} catch (TMException te) {
					// reported below
				}
				throw new TMException("the commit decision of " + gtid + " could not be logged", e);
			}
		}

		List<Branch> owners = ownerBranches();
		boolean incomplete = false;
		boolean heuristic = false;
		// Index i matches the entry order of toIncompletedTx; branches not prepared are done at
		// once.
		for (int i = 0; i < owners.size(); i++) {
			Branch b = owners.get(i);
			if (b.state != PREPARED) {
				record.setDone(i);
				continue;
			}
			try {
				b.resource.commit(b.xid, false);
				b.state = COMMITTED;
				record.setDone(i);
			} catch (XAException e) {
				switch (e.errorCode) {
				// A heuristic commit matches the decision; forget lets the resource manager drop
				// its heuristic record.
				case XAException.XA_HEURCOM:
					forget(b);
					b.state = COMMITTED;
					record.setDone(i);
					break;
				// The resource manager no longer knows the branch; it counts as committed.
				case XAException.XAER_NOTA:
					b.state = COMMITTED;
					record.setDone(i);
					break;
				// Heuristic outcomes are marked done, so recovery does not retry them, but
				// commit() still throws at the end.
				case XAException.XA_HEURRB:
				case XAException.XA_HEURMIX:
				case XAException.XA_HEURHAZ:
					logger.log(Level.WARNING, "heuristic outcome on commit : " + b + " : " + e.errorCode, e);
					forget(b);
					b.state = HEURISTIC;
					record.setDone(i);
					heuristic = true;
					break;
				// Not marked done, so the record stays in the log and recovery retries this
				// branch.
				default:
					logger.log(Level.WARNING, "commit failed, left for recovery : " + b + " : " + e.errorCode, e);
					b.state = FAILED;
					incomplete = true;
				}
			} catch (RuntimeException e) {
				logger.log(Level.WARNING, "commit failed, left for recovery : " + b, e);
				b.state = FAILED;
				incomplete = true;
			}
		}
		List<TMInfo> subs = getSubCoordinators();
		for (int j = 0; j < subs.size(); j++) {
			TMInfo sub = subs.get(j);
			int index = owners.size() + j;
			if (getSubState(sub) != PREPARED) {
				record.setDone(index);
				continue;
			}
			try {
				byte result = SubordinateTransactions.call(sub, TMLink.SUB_COMMIT, gtid, TMConfig.commitTO);
				// Any reply other than COMMIT is counted as a heuristic outcome.
				if (result == TxStatus.COMMIT) {
					setSubState(sub, COMMITTED);
					record.setDone(index);
				} else {
					logger.log(Level.WARNING, "heuristic outcome on commit : " + sub + " for " + gtid);
					setSubState(sub, HEURISTIC);
					record.setDone(index);
					heuristic = true;
				}
			} catch (TMException e) {
				logger.log(Level.WARNING, "commit failed, left for recovery : " + sub + " for " + gtid, e);
				setSubState(sub, FAILED);
				incomplete = true;
			}
		}
		finishRecord(record, incomplete);
		try {
			afterCompletion(Status.STATUS_COMMITTED);
		} catch (SystemException e) {
			// afterCompletion reports no failure
		}
		// Thrown after afterCompletion, so synchronizations always run before the caller sees the
		// failure.
		if (incomplete || heuristic)
			throw new TMException("the transaction " + gtid + " was not completely committed");
	}

	/**
	 * Commits the only resource in one phase. Returns COMMIT, ROLLBACK (or 10) or HEURISTIC.
	 */
	public byte onePhaseCommit() {
		endAll();
		if (isRollbackOnly()) {
			try {
				rollback();
			} catch (TMException e) {
				// rolled back as far as possible
			}
			return rollbackCode();
		}
		synchronized (this) {
			status = Status.STATUS_COMMITTING;
		}
		List<Branch> owners = ownerBranches();
		// With neither a local resource nor a branch owner, the single resource is a subordinate
		// transaction manager.
		if (localResource == null && owners.isEmpty())
			return onePhaseCommitSubordinate(getSubCoordinators().get(0));
		XAResource res;
		javax.transaction.xa.Xid xid;
		// The local resource is used when present; a second resource is never committed here.
		if (localResource != null) {
			res = localResource;
			xid = localXid;
		} else {
			res = owners.get(0).resource;
			xid = owners.get(0).xid;
		}
		byte result;
		try {
			res.commit(xid, true);
			result = TxStatus.COMMIT;
		} catch (XAException e) {
			// A rollback code means rolled back; HEURCOM agrees with commit; anything else is
			// unknown and reported HEURISTIC.
			if (e.errorCode >= XAException.XA_RBBASE && e.errorCode <= XAException.XA_RBEND) {
				result = TxStatus.ROLLBACK;
			} else if (e.errorCode == XAException.XA_HEURCOM) {
				result = TxStatus.COMMIT;
			} else {
				logger.log(Level.WARNING, "one-phase commit failed : " + res + " : " + e.errorCode, e);
				result = TxStatus.HEURISTIC;
			}
		} catch (RuntimeException e) {
			logger.log(Level.WARNING, "one-phase commit failed : " + res, e);
			result = TxStatus.HEURISTIC;
		}
		int completion = result == TxStatus.COMMIT ? Status.STATUS_COMMITTED
				: result == TxStatus.ROLLBACK ? Status.STATUS_ROLLEDBACK : Status.STATUS_UNKNOWN;
		try {
			afterCompletion(completion);
		} catch (SystemException e) {
			// afterCompletion reports no failure
		}
		return result;
	}

	private byte onePhaseCommitSubordinate(TMInfo sub) {
		byte result;
		try {
			result = SubordinateTransactions.call(sub, TMLink.SUB_COMMIT_ONE_PHASE, gtid, TMConfig.commitTO);
		} catch (TMException e) {
			logger.log(Level.WARNING, "one-phase commit failed : " + sub + " for " + gtid, e);
			result = TxStatus.HEURISTIC;
		}
		setSubState(sub, result == TxStatus.COMMIT ? COMMITTED : result == TxStatus.ROLLBACK ? ROLLEDBACK : HEURISTIC);
		int completion = result == TxStatus.COMMIT ? Status.STATUS_COMMITTED
				: result == TxStatus.ROLLBACK ? Status.STATUS_ROLLEDBACK : Status.STATUS_UNKNOWN;
		try {
			afterCompletion(completion);
		} catch (SystemException e) {
			// afterCompletion reports no failure
		}
		// Any reply other than COMMIT or ROLLBACK, including a failed call, gives HEURISTIC.
		return result == TxStatus.COMMIT || result == TxStatus.ROLLBACK ? result : TxStatus.HEURISTIC;
	}

	/**
	 * Rolls back every branch that is not finished, and the local resource.
	 *
	 * @throws TMException when a branch could not be rolled back
	 */
	public void rollback() throws IllegalStateException, TMException {
		synchronized (this) {
			if (status == Status.STATUS_COMMITTED || status == Status.STATUS_COMMITTING)
				throw new IllegalStateException("rollback of " + gtid + " in " + TxStatus.getState(status));
			// A second rollback returns without doing anything.
			if (status == Status.STATUS_ROLLEDBACK)
				return;
			status = Status.STATUS_ROLLING_BACK;
		}
		endAll();
		boolean failed = false;
		// Only an ACTIVE local resource is rolled back; one committed in prepare stays committed.
		if (localResource != null && localState == ACTIVE) {
			try {
				localResource.rollback(localXid);
				localState = ROLLEDBACK;
			} catch (XAException e) {
				logger.log(Level.WARNING, "rollback of the local resource failed : " + localResource, e);
				failed = true;
			}
		}
		for (Branch b : ownerBranches()) {
			// READONLY, ROLLEDBACK, COMMITTED and HEURISTIC branches are finished and skipped.
			if (b.state != ACTIVE && b.state != ENDED && b.state != PREPARED && b.state != FAILED)
				continue;
			try {
				b.resource.rollback(b.xid);
				b.state = ROLLEDBACK;
			} catch (XAException e) {
				// Unknown branch or a rollback code: already rolled back.
				if (e.errorCode == XAException.XAER_NOTA
						|| (e.errorCode >= XAException.XA_RBBASE && e.errorCode <= XAException.XA_RBEND)) {
					b.state = ROLLEDBACK;
				} else if (e.errorCode == XAException.XA_HEURRB) {
					forget(b);
					b.state = ROLLEDBACK;
				} else {
					logger.log(Level.WARNING, "rollback failed : " + b + " : " + e.errorCode, e);
					failed = true;
				}
			} catch (RuntimeException e) {
				logger.log(Level.WARNING, "rollback failed : " + b, e);
				failed = true;
			}
		}
		for (TMInfo sub : getSubCoordinators()) {
			int state = getSubState(sub);
			if (state != ACTIVE && state != PREPARED && state != FAILED)
				continue;
			try {
				SubordinateTransactions.call(sub, TMLink.SUB_ROLLBACK, gtid, TMConfig.commitTO);
			} catch (TMException e) {
				// the subordinate finds the outcome by asking (presumed abort)
				if (logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, "rollback not delivered to " + sub + " for " + gtid, e);
			}
			// Marked rolled back even if the call failed; the subordinate learns it by query.
			setSubState(sub, ROLLEDBACK);
		}
		// A done record is written only if a record was logged before.
		if (decisionLogged) {
			try {
				TMServer.getTransactionLog().writeDone(gtid);
			} catch (Exception e) {
				logger.log(Level.WARNING, "failed to log the end of " + gtid, e);
			}
		}
		try {
			afterCompletion(Status.STATUS_ROLLEDBACK);
		} catch (SystemException e) {
			// afterCompletion reports no failure
		}
		if (failed)
			throw new TMException("the transaction " + gtid + " was not completely rolled back");
	}

	private void forget(Branch b) {
		try {
			b.resource.forget(b.xid);
		} catch (XAException e) {
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, "forget failed : " + b, e);
		}
	}

	/**
	 * Writes the done record when every branch finished; otherwise the record stays in the log
	 * and recovery threads retry the branches left.
	 */
	private void finishRecord(IncompletedTx record, boolean incomplete) {
		try {
			if (!incomplete) {
				TMServer.getTransactionLog().writeDone(gtid);
			} else {
				TMServer.getTransactionLog().keepIncomplete(record);
				boolean subordinatePending = false;
				// Subordinate entries go to subordinate recovery; other entries prefer the factory
				// over the export name, and entries with neither start no recovery.
				for (ReferenceInfo ref : record.getPendingReferences())
					if (ref.getName() != null && ref.getName().startsWith(SUBORDINATE_PREFIX))
						subordinatePending = true;
					else if (ref.getXAResourceFactory() != null)
						jeus.transaction.TMService.startRecoveryWithXaResourceFactory(ref.getXAResourceFactory());
					else if (ref.getName() != null)
						jeus.transaction.TMService.startRecoveryWithExportName(ref.getName());
				if (subordinatePending)
					TMServer.scheduleSubordinateRecovery(record);
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "failed to log the end of " + gtid, e);
		}
	}

	/**
	 * The log record of this transaction: one entry per branch owner, with the name and recovery
	 * factory of its resource.
	 */
	private IncompletedTx toIncompletedTx(byte decision) {
		List<Branch> owners = ownerBranches();
		List<TMInfo> subs = getSubCoordinators();
		javax.transaction.xa.Xid[] xids = new javax.transaction.xa.Xid[owners.size() + subs.size()];
		ReferenceInfo[] refs = new ReferenceInfo[xids.length];
		// Every subordinate entry uses the same subordinate Xid; the location in the name tells
		// them apart.
		for (int j = 0; j < subs.size(); j++) {
			xids[owners.size() + j] = gtid.toSubordinateXid();
			refs[owners.size() + j] = new ReferenceInfo(SUBORDINATE_PREFIX + subs.get(j).getLocationString(), null);
		}
		for (int i = 0; i < owners.size(); i++) {
			Branch b = owners.get(i);
			xids[i] = b.xid;
			if (b.resource instanceof JeusXAResource) {
				JeusXAResource r = (JeusXAResource) b.resource;
				refs[i] = new ReferenceInfo(r.getName(), r.getXAResourceFactory());
			} else {
				// a resource without a recovery factory is recovered only by the resource manager
				refs[i] = new ReferenceInfo(null, null);
			}
		}
		return new IncompletedTx(gtid, gtid.getExternalXid(), decision, xids, refs);
	}

	/**
	 * A subordinate part that outlives its timeout before it was prepared is rolled back: its root
	 * has failed or forgotten it.
	 */
	protected void activeTimedOut() {
		super.activeTimedOut();
		// Only an unprepared subordinate rolls back alone; once prepared it must wait for its
		// root.
		if (isSubordinate() && !prepared) {
			try {
				jeus.transaction.TMXAResource.getTMXAResource().rollback(gtid.getExternalXid());
			} catch (javax.transaction.xa.XAException e) {
				if (logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, "rollback of the timed out subordinate " + gtid + " failed", e);
			}
		}
	}

	/**
	 * A prepared subordinate part asks its root for the outcome when no decision came within the
	 * prepared timeout.
	 */
	private void scheduleOutcomeQuery() {
		// Falls back to commitTO; when both are 0 or less no query runs and the part waits for its
		// root.
		long delay = TMConfig.preparedTO > 0 ? TMConfig.preparedTO : TMConfig.commitTO;
		if (delay <= 0)
			return;
		TMServer.getTimer().schedule(new TimerTask() {
			public void run() {
				// Once destroyed, the transaction is complete and the timer chain stops.
				if (destroyed)
					return;
				javax.transaction.xa.Xid xid = gtid.getExternalXid();
				GTID root = GTID.fromSubordinateXid(xid);
				byte outcome;
				try {
					outcome = SubordinateTransactions.call(root.getTMInfo(), TMLink.SUB_QUERY, root, TMConfig.commitTO);
				} catch (TMException e) {
					// An unreachable root counts as undecided, so the query is repeated after the
					// same delay.
					outcome = TMLink.UNDECIDED;
				}
				try {
					if (outcome == TxStatus.COMMIT)
						jeus.transaction.TMXAResource.getTMXAResource().commit(xid, false);
					else if (outcome == TxStatus.ROLLBACK)
						jeus.transaction.TMXAResource.getTMXAResource().rollback(xid);
					else
						scheduleOutcomeQuery();
				} catch (javax.transaction.xa.XAException e) {
					logger.log(Level.WARNING, "completion of the subordinate " + gtid + " failed", e);
				}
			}
		}, delay);
	}

	public void destroy() {
		super.destroy();
		// Only a coordinator that was created is removed.
		if (otsCoordinator != null)
			jeus.transaction.ots.impl.CoordinatorImpl.remove(this);
	}
}
