package jeus.transaction;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.transaction.resources.JeusXAResource;
import jeus.transaction.resources.LocalXAResourceWrapper;
import jeus.util.logging.JeusLogger;

/**
 * The state of one transaction in this transaction manager: its status, its enlisted resources
 * (one branch per resource manager, plus at most one local resource), its synchronizations and
 * its timeout. The completion protocol is in RootCoordinator.
 */
public abstract class Coordinator {
	protected static final JeusLogger logger = JeusLogger.getLogger("jeus.transaction");

	/** Branch states. */
	protected static final int ACTIVE = 0, ENDED = 1, PREPARED = 2, READONLY = 3, COMMITTED = 4, ROLLEDBACK = 5,
			FAILED = 6, HEURISTIC = 7;

	/**
	 * One enlisted XAResource. Resources of the same resource manager share the branch Xid of the
	 * first one; only that first entry (the branch owner) is prepared and completed.
	 */
	protected static final class Branch {
		public final XAResource resource;
		public final Xid xid;
		/**
		 * Only an owner branch counts in getNumResources and is returned by ownerBranches.
		 */
		public final boolean owner;
		public int state = ACTIVE;
		/**
		 * Set once enforceEnd was called or end failed; endAll then skips the branch.
		 */
		boolean enforced;
		/**
		 * The flag of the last end; after TMSUSPEND a re-enlist resumes, otherwise it joins.
		 */
		int endFlag;

		Branch(XAResource resource, Xid xid, boolean owner) {
			this.resource = resource;
			this.xid = xid;
			this.owner = owner;
		}

		public String toString() {
			return resource + "[" + xid + "]";
		}
	}

	protected final GTID gtid;
	protected final TransactionImpl transaction;
	protected final long timeout;
	/**
	 * Fixed at creation, so the remaining timeout counts from when the coordinator was made.
	 */
	protected final long deadline;
	/**
	 * Volatile because getStatus and checkNotCompleted read it without the lock.
	 */
	protected volatile int status = Status.STATUS_ACTIVE;
	protected volatile boolean rollbackOnly;
	protected volatile boolean rollbackOnlyBySystem;
	protected volatile boolean afterCompleting;
	protected volatile boolean destroyed;
	protected final List<Branch> branches = new ArrayList<Branch>();
	protected LocalXAResourceWrapper localResource;
	protected int localState = ACTIVE;
	protected Xid localXid;
	/**
	 * One counter for XA branches and the local resource, so each branch gets its own qualifier,
	 * starting at 1.
	 */
	private int branchCount;
	private final List<Synchronization> synchronizations = new ArrayList<Synchronization>();
	private final List<Synchronization> interposedSynchronizations = new ArrayList<Synchronization>();
	private boolean afterCompletionDone;

	protected Coordinator(GTID gtid, long timeout) {
		this.gtid = gtid;
		this.timeout = timeout;
		this.deadline = System.currentTimeMillis() + timeout;
		this.transaction = new TransactionImpl(gtid, this);
	}

	public final GTID getGTID() {
		return gtid;
	}

	public final TransactionImpl getTransaction() {
		return transaction;
	}

	public int getStatus() {
		// The rollback mark shows only while the status is still active; once completion starts,
		// the real status is returned.
		if (rollbackOnly && status == Status.STATUS_ACTIVE)
			return Status.STATUS_MARKED_ROLLBACK;
		return status;
	}

	public final boolean isRollbackOnly() {
		return rollbackOnly;
	}

	public final boolean isRollbackOnlyBySystem() {
		return rollbackOnlyBySystem;
	}

	public void setRollbackOnly() throws IllegalStateException {
		checkNotCompleted();
		rollbackOnly = true;
	}

	/**
	 * Marks the transaction rollback-only; with true the mark is the transaction manager's own.
	 */
	public void setRollbackOnly(boolean bySystem) {
		if (bySystem)
			setRollbackOnlyBySystem();
		else
			setRollbackOnly();
	}

	/**
	 * Marks the transaction rollback-only on behalf of the transaction manager, e.g. on timeout.
	 */
	public void setRollbackOnlyBySystem() {
		// No completion check, unlike setRollbackOnly, so the timer and end failures can mark at
		// any time.
		rollbackOnly = true;
		rollbackOnlyBySystem = true;
	}

	public final boolean isAfterCompleting() {
		return afterCompleting;
	}

	/**
	 * Timeout of the transaction in milliseconds.
	 */
	public final long getTimeout() {
		return timeout;
	}

	/**
	 * Milliseconds left before the transaction times out; negative once it has.
	 */
	public final long getRemainingTimeout() {
		// With a 30000 ms timeout, after 31000 ms this returns -1000.
		return deadline - System.currentTimeMillis();
	}

	public synchronized int getNumResources() {
		// Resources sharing a resource manager count once, through their owner branch.
		int n = localResource != null ? 1 : 0;
		for (Branch b : branches)
			if (b.owner)
				n++;
		return n;
	}

	private void checkNotCompleted() {
		if (destroyed || (status != Status.STATUS_ACTIVE && status != Status.STATUS_MARKED_ROLLBACK))
			throw new IllegalStateException("the transaction " + gtid + " is " + TxStatus.getState(getStatus()));
	}

	/* ----------------------------- synchronizations ----------------------------- */

	public synchronized void registerSynchronization(Synchronization sync) throws RollbackException,
			IllegalStateException {
		checkNotCompleted();
		// Regular synchronizations are refused once rollback-only; interposed ones are still
		// accepted.
		if (rollbackOnly)
			throw new RollbackException("the transaction " + gtid + " is marked for rollback");
		synchronizations.add(sync);
	}

	public synchronized void registerInterposedSynchronization(Synchronization sync) throws IllegalStateException {
		checkNotCompleted();
		interposedSynchronizations.add(sync);
	}

	/**
	 * Calls beforeCompletion of the synchronizations, the regular ones before the interposed ones,
	 * including those registered meanwhile. A failure marks the transaction rollback-only by the
	 * system, so that commit throws a SystemRollbackException.
	 *
	 * @throws IllegalStateException when the transaction is no longer active
	 */
	public void beforeCompletion() throws IllegalStateException {
		checkNotCompleted();
		// A transaction already marked rollback-only calls no beforeCompletion at all.
		if (rollbackOnly)
			return;
		try {
			// The size is read again on each pass under the lock, which is not held during the
			// callbacks. A callback may therefore register more, and those are called too. The
			// first failure stops the remaining callbacks.
			for (int i = 0; i < synchronizationCount(synchronizations); i++)
				synchronizationAt(synchronizations, i).beforeCompletion();
			for (int i = 0; i < synchronizationCount(interposedSynchronizations); i++)
				synchronizationAt(interposedSynchronizations, i).beforeCompletion();
		} catch (Throwable t) {
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, "beforeCompletion failed for " + gtid, t);
			setRollbackOnlyBySystem();
		}
	}

	private synchronized int synchronizationCount(List<Synchronization> list) {
		return list.size();
	}

	private synchronized Synchronization synchronizationAt(List<Synchronization> list, int i) {
		return list.get(i);
	}

	/**
	 * Calls afterCompletion of the interposed synchronizations, then of the regular ones, once.
	 * Their failures are logged and ignored.
	 */
	public void afterCompletion(int completionStatus) throws IllegalStateException, SystemException {
		List<Synchronization> all;
		synchronized (this) {
			// Runs once; later calls return without calling any synchronization.
			if (afterCompletionDone)
				return;
			afterCompletionDone = true;
			status = completionStatus;
			// The callbacks run on a copy outside the lock, interposed ones first.
			all = new ArrayList<Synchronization>(interposedSynchronizations);
			all.addAll(synchronizations);
		}
		afterCompleting = true;
		for (Synchronization sync : all) {
			try {
				sync.afterCompletion(completionStatus);
			} catch (Throwable t) {
				if (logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, "afterCompletion failed for " + gtid + " : " + sync, t);
			}
		}
	}

	/**
	 * Lets the JeusSynchronizations write their pending state to the resources.
	 */
	public void flush() {
		// Runs over a snapshot, so a flush that registers a synchronization does not break the
		// loop; the new one is not flushed.
		for (Synchronization sync : snapshotSynchronizations())
			if (sync instanceof JeusSynchronization)
				((JeusSynchronization) sync).flush();
	}

	protected synchronized List<Synchronization> snapshotSynchronizations() {
		List<Synchronization> all = new ArrayList<Synchronization>(synchronizations);
		all.addAll(interposedSynchronizations);
		return all;
	}

	/* ----------------------------- resources ----------------------------- */

	/**
	 * Starts the work of a resource in this transaction: a resource of a resource manager already
	 * enlisted joins its branch, any other gets a new branch.
	 */
	public synchronized boolean enlistResource(XAResource xaRes) throws RollbackException, IllegalStateException,
			SystemException {
		checkNotCompleted();
		if (rollbackOnly)
			throw new RollbackException("the transaction " + gtid + " is marked for rollback");
		if (xaRes instanceof LocalXAResourceWrapper) {
			enlistLocalXAResource((LocalXAResourceWrapper) xaRes);
			return true;
		}
		try {
			for (Branch b : branches) {
				// The same instance is matched by identity: an ended branch is restarted, and an
				// active one is left as is.
				if (b.resource == xaRes) {
					if (b.state == ENDED) {
						xaRes.start(b.xid, b.endFlag == XAResource.TMSUSPEND ? XAResource.TMRESUME : XAResource.TMJOIN);
						b.state = ACTIVE;
					}
					return true;
				}
			}
			for (Branch b : branches) {
				// A resource of an already enlisted resource manager joins the owner's Xid as a
				// non-owner branch.
				if (b.owner && isSameRM(b.resource, xaRes)) {
					xaRes.start(b.xid, XAResource.TMJOIN);
					branches.add(new Branch(xaRes, b.xid, false));
					return true;
				}
			}
			Xid xid = gtid.getBranchXid(++branchCount);
			// In whole seconds; under one second left, the resource's own timeout stays.
			long remaining = getRemainingTimeout() / 1000;
			if (remaining > 0) {
				try {
					xaRes.setTransactionTimeout((int) Math.min(remaining, Integer.MAX_VALUE));
				} catch (XAException e) {
					// the resource keeps its own timeout
				}
			}
			xaRes.start(xid, XAResource.TMNOFLAGS);
			branches.add(new Branch(xaRes, xid, true));
			return true;
		} catch (XAException e) {
			SystemException se = new SystemException("failed to enlist " + xaRes + " in " + gtid + " : "
					+ e.errorCode);
			se.initCause(e);
			throw se;
		}
	}

	/**
	 * A resource that cannot answer (e.g. its connection is gone) counts as another resource
	 * manager.
	 */
	private static boolean isSameRM(XAResource enlisted, XAResource other) {
		try {
			return enlisted.isSameRM(other);
		} catch (XAException e) {
			return false;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/**
	 * Ends the work of a resource; TMFAIL marks the transaction rollback-only.
	 */
	public synchronized boolean delistResource(XAResource xaRes, int flag) throws IllegalStateException,
			SystemException {
		// The local resource is not ended here; TMFAIL only marks the transaction.
		if (xaRes == localResource) {
			if (flag == XAResource.TMFAIL)
				rollbackOnly = true;
			return true;
		}
		for (Branch b : branches) {
			// Only an active branch is ended; false when the resource is unknown or already ended.
			if (b.resource == xaRes && b.state == ACTIVE) {
				try {
					xaRes.end(b.xid, flag);
					b.state = ENDED;
					b.endFlag = flag;
				} catch (XAException e) {
					// A failed end marks the transaction rollback-only before the exception
					// leaves.
					rollbackOnly = true;
					SystemException se = new SystemException("failed to delist " + xaRes + " : " + e.errorCode);
					se.initCause(e);
					throw se;
				}
				if (flag == XAResource.TMFAIL)
					rollbackOnly = true;
				return true;
			}
		}
		return false;
	}

	/**
	 * Enlists the single local (one-phase only) resource of the transaction and begins its work.
	 */
	public synchronized void enlistLocalXAResource(LocalXAResourceWrapper lrsc) throws IllegalStateException,
			SystemException {
		checkNotCompleted();
		// Enlisting the same wrapper again does nothing; a second, different one is refused.
		if (localResource == lrsc)
			return;
		if (localResource != null)
			throw new IllegalStateException("the transaction " + gtid + " already has a local resource");
		Xid xid = gtid.getBranchXid(++branchCount);
		try {
			lrsc.start(xid, XAResource.TMNOFLAGS);
		} catch (XAException e) {
			SystemException se = new SystemException("failed to begin the local transaction of " + lrsc);
			se.initCause(e);
			throw se;
		}
		// Set only after start succeeded, so a failed start leaves no local resource.
		localResource = lrsc;
		localXid = xid;
	}

	public synchronized LocalXAResourceWrapper getLocalXAResource() {
		return localResource;
	}

	/**
	 * Ends the work of every branch still active, before prepare or rollback. A JeusXAResource is
	 * told once through enforceEnd, also when its work was already ended by delisting, so that it
	 * completes the branch through a connection of its own.
	 */
	protected synchronized void endAll() {
		for (Branch b : branches) {
			if (b.enforced)
				continue;
			try {
				if (b.resource instanceof JeusXAResource) {
					((JeusXAResource) b.resource).enforceEnd();
					b.enforced = true;
				} else if (b.state == ACTIVE) {
					// Any other resource is ended only while active; a branch already ended keeps
					// its end flag.
					b.resource.end(b.xid, XAResource.TMSUCCESS);
				}
				if (b.state == ACTIVE)
					b.state = ENDED;
			} catch (XAException e) {
				if (logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, "end failed for " + b, e);
				// A failed end is not retried and dooms the transaction.
				b.enforced = true;
				if (b.state == ACTIVE)
					b.state = ENDED;
				rollbackOnly = true;
			}
		}
	}

	protected synchronized List<Branch> ownerBranches() {
		List<Branch> list = new ArrayList<Branch>();
		for (Branch b : branches)
			if (b.owner)
				list.add(b);
		return list;
	}

	/* ----------------------------- completion ----------------------------- */

	public abstract void cancelActiveTimer();

	public abstract byte prepare();

	public abstract void commit() throws IllegalStateException, TMException;

	public abstract byte onePhaseCommit();

	public abstract void rollback() throws IllegalStateException, TMException;

	/**
	 * Removes the coordinator from this transaction manager: the timer is cancelled, the GTID is
	 * invalidated and the JeusSynchronizations release the transaction.
	 */
	public void destroy() {
		if (destroyed)
			return;
		// The coordinator is removed before its GTID is invalidated; getPropagationContext then
		// sends no transaction for threads still holding it.
		destroyed = true;
		cancelActiveTimer();
		ThreadContexts.removeCoordinator(this);
		gtid.invalidate();
		for (Synchronization sync : snapshotSynchronizations()) {
			if (sync instanceof JeusSynchronization) {
				try {
					((JeusSynchronization) sync).resetTransaction();
				} catch (Throwable t) {
					if (logger.isLoggable(Level.FINE))
						logger.log(Level.FINE, "resetTransaction failed : " + sync, t);
				}
			}
		}
	}

	/**
	 * Called by the timer when the transaction outlives its timeout: it is marked rollback-only by
	 * the system and the JeusSynchronizations are told.
	 */
	protected void activeTimedOut() {
		synchronized (this) {
			// Only an active transaction times out; the synchronizations are told outside the
			// lock.
			if (destroyed || status != Status.STATUS_ACTIVE)
				return;
			setRollbackOnlyBySystem();
			gtid.setActiveTimedOut();
		}
		for (Synchronization sync : snapshotSynchronizations()) {
			if (sync instanceof JeusSynchronization) {
				try {
					((JeusSynchronization) sync).timeOut(Status.STATUS_MARKED_ROLLBACK);
				} catch (Throwable t) {
					if (logger.isLoggable(Level.FINE))
						logger.log(Level.FINE, "timeOut failed : " + sync, t);
				}
			}
		}
	}

	public String toString() {
		return "Coordinator[" + gtid + ", " + TxStatus.getState(getStatus()) + "]";
	}
}
