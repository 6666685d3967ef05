package jeus.transaction;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

import javax.transaction.InvalidTransactionException;
import javax.transaction.NotSupportedException;
import javax.transaction.xa.Xid;

import jeus.transaction.logging.IncompletedTx;
import jeus.transaction.logging.ReferenceInfo;
import jeus.transaction.logging.TransactionLog;
import jeus.transaction.root.RootCoordinator;
import jeus.transaction.util.XidToString;
import jeus.util.logging.JeusLogger;
import jeus.util.pool.ManagedThreadPool;
import jeus.util.pool.ManagedThreadPoolFactory;

/**
 * The transaction manager of this process: its identity (TMInfo), the creation and thread
 * association of transactions, the registry of recovery factories by export name, the
 * transaction log and the recovery of what it leaves incomplete.
 */
public final class TMServer {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.transaction");

	private static volatile TMInfo tmInfo;
	private static volatile TransactionLog txLog;
	private static volatile Timer timer;
	private static volatile jeus.transaction.comm.TMLinkManager linkManager;
	/**
	 * Seeded with the start time in milliseconds times 65536. For example, 1000 ms gives
	 * 65,536,000. Ids of an earlier run are not reused unless it issued more than 65536
	 * transactions per millisecond elapsed since it started.
	 */
	private static final AtomicLong ltidSequence = new AtomicLong(System.currentTimeMillis() << 16);
	private static final Map<String, XAResourceFactory> factories = new ConcurrentHashMap<String, XAResourceFactory>();

	private TMServer() {
	}

	/**
	 * Starts the transaction manager of a server.
	 */
	public static synchronized void initForServer(TransactionManagerDescriptor descriptor, String name,
			int localPort, int vPort) throws TMException {
		init(descriptor, name, localPort, vPort);
	}

	/**
	 * Starts a transaction manager inside a client process.
	 */
	public static synchronized void initForClient(TransactionManagerDescriptor descriptor, String name,
			int localPort, int vPort) throws TMException {
		init(descriptor, name, localPort, vPort);
	}

	private static void init(TransactionManagerDescriptor descriptor, String name, int localPort, int vPort)
			throws TMException {
		TMConfig.configure(descriptor);
		byte[] address;
		try {
			address = InetAddress.getLocalHost().getAddress();
		} catch (IOException e) {
			// Covers UnknownHostException, so a host whose name does not resolve still starts,
			// with the loopback address as its identity.
			address = InetAddress.getLoopbackAddress().getAddress();
		}
		// A second init first closes the previous links, timer and log, so nothing of the old
		// identity stays open. Both callers hold the class lock.
		shutdown();
		// A negative port is stored as 0. The start time in seconds is part of the identity, so a
		// restart on the same address and port gets a different TMInfo.
		tmInfo = new TMInfo(address, Math.max(localPort, 0), (int) (System.currentTimeMillis() / 1000), vPort);
		timer = new Timer("TM-Timer", true);
		String logName = name != null ? name : tmInfo.getLocationString();
		try {
			txLog = new TransactionLog(new File(TMConfig.txLogDir), logName);
		} catch (IOException e) {
			throw new TMException("cannot open the transaction log in " + TMConfig.txLogDir, e);
		}
		// A link failure is only logged and the transaction manager still starts; getLinkManager
		// then opens client links on demand.
		if (vPort >= 0) {
			// clients complete their transactions over links to this transaction manager
			try {
				linkManager = jeus.transaction.comm.TMLinkManager.createServer(tmInfo);
			} catch (IOException e) {
				logger.log(Level.WARNING, "clients cannot reach the transaction manager " + tmInfo, e);
			}
		}
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, "transaction manager " + tmInfo + " started, log " + txLog.getFile());
	}

	public static synchronized void shutdown() {
		if (linkManager != null)
			linkManager.shutdown();
		linkManager = null;
		if (timer != null)
			timer.cancel();
		timer = null;
		if (txLog != null)
			txLog.close();
		txLog = null;
		tmInfo = null;
	}

	/**
	 * The links to the other transaction managers of the domain.
	 */
	public static jeus.transaction.comm.TMLinkManager getLinkManager() throws TMException {
		// Double-checked creation, which relies on linkManager being volatile. After shutdown it
		// is null, so the next call opens new client links.
		jeus.transaction.comm.TMLinkManager manager = linkManager;
		if (manager == null) {
			synchronized (TMServer.class) {
				if (linkManager == null) {
					try {
						linkManager = jeus.transaction.comm.TMLinkManager.createClient(null);
					} catch (IOException e) {
						throw new TMException("cannot open links to other transaction managers", e);
					}
				}
				manager = linkManager;
			}
		}
		return manager;
	}

	public static TMInfo getTMInfo() {
		return tmInfo;
	}

	public static String getTxLogDir() {
		return TMConfig.txLogDir;
	}

	public static TransactionLog getTransactionLog() {
		return txLog;
	}

	public static Timer getTimer() {
		Timer t = timer;
		// The timer is recreated as a daemon after shutdown, so scheduled recovery keeps working
		// even without init.
		if (t == null) {
			synchronized (TMServer.class) {
				if (timer == null)
					timer = new Timer("TM-Timer", true);
				t = timer;
			}
		}
		return t;
	}

	public static ManagedThreadPool getTMThreadPool() {
		return ManagedThreadPoolFactory.getSystemThreadPool();
	}

	/* --------------------------- transactions --------------------------- */

	/**
	 * Begins a transaction on the calling thread.
	 *
	 * @param timeout timeout in milliseconds; 0 or less means the configured active timeout
	 */
	public static Coordinator create(long timeout) throws NotSupportedException, TMNotAvailableException {
		return create(null, timeout);
	}

	/**
	 * Begins a transaction on the calling thread for the given external Xid (null for none).
	 */
	public static Coordinator create(Xid externalXid, long timeout) throws NotSupportedException,
			TMNotAvailableException {
		TMInfo info = tmInfo;
		if (info == null)
			throw new TMNotAvailableException("the transaction manager is not started");
		GTID current = ThreadContexts.getAssociatedTransactionID();
		// An invalidated GTID on the thread does not block a new begin; it is replaced below.
		if (current != null && !current.isInvalid())
			throw new NotSupportedException("the thread is already associated with the transaction " + current);
		GTID gtid = new GTID(info, ltidSequence.incrementAndGet());
		if (externalXid != null)
			gtid.setExternalXid(externalXid);
		// A timeout of 0 or less uses the configured active timeout.
		RootCoordinator coord = new RootCoordinator(gtid, timeout > 0 ? timeout : TMConfig.activeTO);
		// Registered before the thread is associated, so the thread's id always resolves to a live
		// coordinator.
		ThreadContexts.registerCoordinator(coord);
		ThreadContexts.associateTransactionID(gtid);
		return coord;
	}

	/**
	 * The coordinator of the calling thread's transaction, or null.
	 *
	 * @throws InvalidTransactionException when that transaction has been invalidated
	 */
	public static Coordinator getCoordinator() throws InvalidTransactionException {
		return ThreadContexts.getCurrentCoordinator();
	}

	public static RootCoordinator getRootCoordinator(long ltid) {
		return ThreadContexts.getCoordinator(ltid);
	}

	public static void associateThread(GTID gtid) {
		ThreadContexts.associateTransactionID(gtid);
	}

	/**
	 * Detaches the calling thread from its transaction and returns that transaction's
	 * coordinator, or null.
	 */
	public static Coordinator dissociateThread() {
		Coordinator coord;
		try {
			coord = ThreadContexts.getCurrentCoordinator();
		} catch (InvalidTransactionException e) {
			// An invalidated transaction yields null, but the thread is still detached.
			coord = null;
		}
		ThreadContexts.dissociateTransactionID();
		return coord;
	}

	/**
	 * Drops the calling thread's association with a transaction that is no longer usable.
	 */
	public static void disconnectContext() {
		ThreadContexts.dissociateTransactionID();
	}

	/**
	 * Associates the calling thread with a transaction context received from another component.
	 */
	public static void contextPropagated(PropagationContext ctx) throws IOException {
		ContextSenderReceiver.associate(ctx);
	}

	/* --------------------------- recovery --------------------------- */

	/**
	 * Registers the recovery factory of a resource under its export name.
	 */
	public static void registerXAResourceReference(XAResourceFactory factory, String exportName) {
		if (factory == null || exportName == null)
			return;
		// A later registration under the same export name replaces the earlier factory. A null
		// factory or name is ignored without notice.
		factories.put(exportName, factory);
		// branches of this resource left incomplete in the log are retried now
		TransactionLog log = txLog;
		if (log != null) {
			for (IncompletedTx tx : log.getIncompleteTxs()) {
				for (ReferenceInfo ref : tx.getPendingReferences()) {
					if (exportName.equals(ref.getName())) {
						TMService.startRecoveryWithXaResourceFactory(factory);
						// Only one recovery run per registration, even if several pending branches
						// name this resource.
						return;
					}
				}
			}
		}
	}

	/**
	 * The registered recovery factories by export name.
	 */
	public static Map<String, XAResourceFactory> getXAResourceFactories() {
		return new java.util.HashMap<String, XAResourceFactory>(factories);
	}

	public static XAResourceFactory getXAResourceFactory(String exportName) {
		return exportName == null ? null : factories.get(exportName);
	}

	/**
	 * Recovers every registered resource and every resource of the incomplete transactions of the
	 * log.
	 *
	 * @return true when no transaction is left incomplete
	 */
	public static boolean startRecovery() throws TMException {
		TransactionLog log = txLog;
		TMInfo info = tmInfo;
		if (log == null || info == null)
			throw new TMNotAvailableException("the transaction manager is not started");
		// Keeps each factory from being recovered twice when it is both registered and named by a
		// logged branch; List.contains compares with equals.
		List<XAResourceFactory> done = new ArrayList<XAResourceFactory>();
		for (Map.Entry<String, XAResourceFactory> e : factories.entrySet()) {
			RecoveryThread.recover(e.getValue(), e.getKey(), log, info, true);
			done.add(e.getValue());
		}
		for (IncompletedTx tx : log.getIncompleteTxs()) {
			for (ReferenceInfo ref : tx.getPendingReferences()) {
				XAResourceFactory f = ref.getXAResourceFactory();
				if (f == null)
					f = getXAResourceFactory(ref.getName());
				if (f != null && !done.contains(f)) {
					RecoveryThread.recover(f, ref.getName(), log, info, true);
					done.add(f);
				}
			}
		}
		// Runs after all resources were recovered. A logged commit decision is pushed to the
		// subordinates; every other logged state asks the root.
		for (IncompletedTx tx : log.getIncompleteTxs()) {
			if (tx.getDecision() == IncompletedTx.COMMIT)
				resolveSubordinates(tx);
			else
				resolveFromRoot(tx);
		}
		// True only when the log has no incomplete transaction left, including ones not handled
		// above.
		return log.getIncompleteTxs().isEmpty();
	}

	/**
	 * Sends the logged commit decision to the subordinate transaction managers of the transaction
	 * that have not confirmed it.
	 *
	 * @return true when none is left
	 */
	static boolean resolveSubordinates(IncompletedTx tx) {
		Xid[] xids = tx.getXids();
		ReferenceInfo[] refs = tx.getReferences();
		boolean clean = true;
		// xids and refs are parallel arrays indexed together.
		for (int i = 0; i < xids.length; i++) {
			String name = refs[i].getName();
			// Only subordinate transaction manager branches are handled here. The part of the name
			// after the prefix is the subordinate's TMInfo string.
			if (tx.isDone(i) || name == null || !name.startsWith(RootCoordinator.SUBORDINATE_PREFIX))
				continue;
			try {
				TMInfo sub = new TMInfo(name.substring(RootCoordinator.SUBORDINATE_PREFIX.length()));
				byte result = jeus.transaction.comm.SubordinateTransactions.call(sub,
						jeus.transaction.comm.TMLink.SUB_COMMIT, tx.getGTID(), TMConfig.commitTO);
				// A heuristic outcome is also marked done, so it is not retried.
				if (result == TxStatus.COMMIT || result == TxStatus.HEURISTIC)
					tx.setDone(i);
				else
					clean = false;
			} catch (Exception e) {
				if (logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, "subordinate " + name + " of " + tx.getGTID() + " not reached", e);
				clean = false;
			}
		}
		try {
			// The returned value covers only subordinate branches, but the log entry ends only
			// when every branch, subordinate or not, is done.
			if (tx.isAllDone() && txLog != null)
				txLog.writeDone(tx.getGTID());
		} catch (IOException e) {
			logger.log(Level.WARNING, "failed to log the end of " + tx.getGTID(), e);
		}
		return clean;
	}

	/**
	 * Asks the root of a prepared subordinate transaction for its outcome and applies it.
	 */
	private static void resolveFromRoot(IncompletedTx tx) {
		GTID root = GTID.fromSubordinateXid(tx.getExternalXid());
		if (root == null)
			return;
		try {
			byte outcome = jeus.transaction.comm.SubordinateTransactions.call(root.getTMInfo(),
					jeus.transaction.comm.TMLink.SUB_QUERY, root, TMConfig.commitTO);
			// Any other outcome leaves the transaction in the log for a later recovery.
			if (outcome == TxStatus.COMMIT || outcome == TxStatus.ROLLBACK)
				setGlobalDecisionForIncompleteExternalTransaction(tx.getExternalXid(), outcome == TxStatus.COMMIT);
		} catch (TMException e) {
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, "root of " + tx.getGTID() + " not reached", e);
		}
	}

	/**
	 * Retries the subordinates of a committed transaction until all have confirmed.
	 */
	public static void scheduleSubordinateRecovery(final IncompletedTx tx) {
		// At least one second between retries; for example, a recoveryTO of 0 gives 1000 ms.
		long delay = Math.max(TMConfig.recoveryTO, 1000);
		getTimer().schedule(new java.util.TimerTask() {
			public void run() {
				// Rescheduling stops once the transaction has left the log or the log is closed by
				// shutdown.
				if (!resolveSubordinates(tx) && txLog != null && txLog.find(tx.getGTID()) != null)
					scheduleSubordinateRecovery(tx);
			}
		}, delay);
	}

	private static IncompletedTx findExternal(Xid xid) {
		TransactionLog log = txLog;
		if (log == null || xid == null)
			return null;
		// Xids are matched by their GTID string, and only against transactions prepared for an
		// external Xid.
		String xidString = XidToString.getGtidStringFromXid(xid);
		for (IncompletedTx tx : log.getIncompleteTxs())
			if (tx.getDecision() == IncompletedTx.PREPARED && tx.getExternalXid() != null
					&& xidString.equals(XidToString.getGtidStringFromXid(tx.getExternalXid())))
				return tx;
		return null;
	}

	/**
	 * The external Xids of the transactions that were prepared for an external transaction
	 * manager and still wait for its decision.
	 */
	public static Xid[] getIncompleteExternalXids() {
		TransactionLog log = txLog;
		List<Xid> list = new ArrayList<Xid>();
		if (log != null)
			for (IncompletedTx tx : log.getIncompleteTxs())
				if (tx.getDecision() == IncompletedTx.PREPARED && tx.getExternalXid() != null
						&& ThreadContexts.getCoordinator(tx.getGTID()) == null)
					list.add(tx.getExternalXid());
		return list.toArray(new Xid[list.size()]);
	}

	/**
	 * True when the Xid is that of a prepared transaction recovered from the log (its coordinator
	 * is gone).
	 */
	public static boolean checkExternalXidIncompleted(Xid xid) {
		IncompletedTx tx = findExternal(xid);
		return tx != null && ThreadContexts.getCoordinator(tx.getGTID()) == null;
	}

	/**
	 * Applies the decision of the external transaction manager to a recovered prepared
	 * transaction: its branches are committed or rolled back and it leaves the log.
	 */
	public static void setGlobalDecisionForIncompleteExternalTransaction(Xid xid, boolean commit)
			throws TMException {
		IncompletedTx tx = findExternal(xid);
		if (tx == null)
			throw new TMException("no incomplete transaction for " + xid);
		boolean clean = true;
		Xid[] xids = tx.getXids();
		ReferenceInfo[] refs = tx.getReferences();
		for (int i = 0; i < xids.length; i++) {
			XAResourceFactory f = refs[i].getXAResourceFactory();
			if (f == null)
				f = getXAResourceFactory(refs[i].getName());
			if (f == null) {
				clean = false;
				continue;
			}
			try {
				javax.transaction.xa.XAResource xares = f.getXAResource();
				try {
					if (commit)
						xares.commit(xids[i], false);
					else
						xares.rollback(xids[i]);
				} catch (javax.transaction.xa.XAException e) {
					// XAER_NOTA means the resource no longer knows the branch, so it counts as
					// done.
					if (e.errorCode != javax.transaction.xa.XAException.XAER_NOTA)
						throw e;
				} finally {
					// The resource is handed back to its factory even when the branch failed.
					f.close(xares);
				}
				tx.setDone(i);
			} catch (Exception e) {
				logger.log(Level.WARNING, "failed to complete " + xids[i], e);
				clean = false;
			}
		}
		try {
			// The log entry ends only when every branch completed. Otherwise it stays in the log
			// for another attempt and the call fails below.
			if (clean)
				txLog.writeDone(tx.getGTID());
		} catch (IOException e) {
			throw new TMException("failed to log the end of " + tx.getGTID(), e);
		}
		if (!clean)
			throw new TMException("the transaction " + xid + " could not be completed");
	}

	/**
	 * Drops a recovered transaction from the log without completing its branches.
	 */
	public static void forgetIncompleteTx(Xid xid) throws TMException {
		IncompletedTx tx = findExternal(xid);
		// An Xid without a prepared external transaction in the log is ignored.
		if (tx == null)
			return;
		try {
			txLog.writeDone(tx.getGTID());
		} catch (IOException e) {
			throw new TMException("failed to forget " + xid, e);
		}
	}
}
