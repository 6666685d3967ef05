package jeus.transaction;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.transaction.HeuristicMixedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.transaction.logging.TransactionLog;
import jeus.transaction.ots.ReceiverImpl;
import jeus.transaction.ots.SenderImpl;
import jeus.transaction.resources.JeusXAResource;
import jeus.transaction.resources.LocalXAResourceWrapper;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.omg.CosTransactions.PropagationContext;
import org.omg.CosTransactions.PropagationContextHolder;
import org.omg.CosTransactions.TransIdentity;
import org.omg.CosTransactions.otid_t;

/**
 * JTA transactions through TxHelper's transaction manager: one-phase and two-phase commit over
 * test-double resource managers, a rollback vote, and the transaction log that recovery replays
 * after a restart.
 */
class TransactionManagerTest {
	private static final String SERVER = "tx-test";
	private static final Map<String, FakeRM> RMS = new ConcurrentHashMap<String, FakeRM>();

	@TempDir
	Path logDir;

	private final TransactionManager tm = TxHelper.getTransactionManager();

	@BeforeEach
	void start() throws Exception {
		startTM();
	}

	@AfterEach
	void stop() throws Exception {
		tm.setTransactionTimeout(0);
		if (tm.getTransaction() != null)
			tm.suspend();
		TMService.destroyTMServer();
	}

	private void startTM() throws TMException {
		TransactionManagerDescriptor desc = new TransactionManagerDescriptor.Builder().tmActiveTO(60000)
				.tmPrepareTO(5000).tmPreparedTO(5000).tmCommitTO(5000).tmRecoveryTO(5000).build();
		desc.setTxLogDir(logDir.toString());
		TMService.initTMServer(desc, SERVER, 1, 0);
	}

	private static FakeRM rm(String name) {
		FakeRM rm = new FakeRM(name);
		RMS.put(name, rm);
		return rm;
	}

	@Test
	void twoResourcesCommitInTwoPhases() throws Exception {
		FakeRM a = rm("2pc-a"), b = rm("2pc-b");
		tm.begin();
		tm.getTransaction().enlistResource(a);
		tm.getTransaction().enlistResource(b);
		tm.commit();

		assertEquals(Arrays.asList("start", "end", "prepare", "commit"), a.calls);
		assertEquals(Arrays.asList("start", "end", "prepare", "commit"), b.calls);
		assertEquals(Status.STATUS_NO_TRANSACTION, tm.getStatus());
		// the decision record is gone once both branches committed
		assertEquals(0, TransactionLog.getLogFile(logDir.toString(), SERVER).length());
	}

	@Test
	void oneResourceCommitsInOnePhase() throws Exception {
		FakeRM a = rm("1pc-a");
		tm.begin();
		tm.getTransaction().enlistResource(a);
		tm.commit();
		assertEquals(Arrays.asList("start", "end", "commit1"), a.calls);
	}

	@Test
	void rollbackVoteRollsBackEveryBranch() throws Exception {
		FakeRM a = rm("vote-a"), b = rm("vote-b");
		b.prepareError = XAException.XA_RBROLLBACK;
		tm.begin();
		tm.getTransaction().enlistResource(a);
		tm.getTransaction().enlistResource(b);
		assertThrows(RollbackException.class, tm::commit);

		assertEquals(Arrays.asList("start", "end", "prepare", "rollback"), a.calls);
		// the branch that voted rollback is already rolled back by its resource manager
		assertEquals(Arrays.asList("start", "end", "prepare"), b.calls);
		assertEquals(Status.STATUS_NO_TRANSACTION, tm.getStatus());
	}

	@Test
	void readOnlyBranchIsNotCommitted() throws Exception {
		FakeRM a = rm("rdonly-a"), b = rm("rdonly-b");
		b.readOnly = true;
		tm.begin();
		tm.getTransaction().enlistResource(a);
		tm.getTransaction().enlistResource(b);
		tm.commit();
		assertEquals(Arrays.asList("start", "end", "prepare", "commit"), a.calls);
		assertEquals(Arrays.asList("start", "end", "prepare"), b.calls);
	}

	@Test
	void synchronizationsSurroundCompletionAndCanForceRollback() throws Exception {
		final List<String> events = new ArrayList<String>();
		javax.transaction.Synchronization sync = new javax.transaction.Synchronization() {
			public void beforeCompletion() {
				events.add("before");
			}

			public void afterCompletion(int status) {
				events.add("after " + status);
			}
		};
		tm.begin();
		tm.getTransaction().registerSynchronization(sync);
		tm.commit();
		assertEquals(Arrays.asList("before", "after " + Status.STATUS_COMMITTED), events);

		events.clear();
		FakeRM a = rm("sync-a");
		tm.begin();
		tm.getTransaction().enlistResource(a);
		tm.getTransaction().registerSynchronization(new javax.transaction.Synchronization() {
			public void beforeCompletion() {
				throw new IllegalStateException("flush failed");
			}

			public void afterCompletion(int status) {
				events.add("after " + status);
			}
		});
		assertThrows(SystemRollbackException.class, tm::commit);
		assertEquals(Arrays.asList("after " + Status.STATUS_ROLLEDBACK), events);
		assertFalse(a.calls.contains("commit1"));
		assertTrue(a.calls.contains("rollback"));
	}

	@Test
	void timedOutTransactionIsRolledBackBySystem() throws Exception {
		FakeRM a = rm("timeout-a");
		tm.setTransactionTimeout(1);
		tm.begin();
		tm.getTransaction().enlistResource(a);
		for (int i = 0; i < 50 && tm.getStatus() == Status.STATUS_ACTIVE; i++)
			Thread.sleep(100);
		assertEquals(Status.STATUS_MARKED_ROLLBACK, tm.getStatus());
		assertThrows(SystemRollbackException.class, tm::commit);
		assertTrue(a.calls.contains("rollback"));
		assertFalse(a.calls.contains("commit1"));
	}

	@Test
	void suspendedTransactionResumesOnTheThread() throws Exception {
		tm.begin();
		javax.transaction.Transaction tx = tm.suspend();
		assertEquals(Status.STATUS_NO_TRANSACTION, tm.getStatus());
		tm.resume(tx);
		assertEquals(Status.STATUS_ACTIVE, tm.getStatus());
		assertThrows(javax.transaction.NotSupportedException.class, tm::begin);
		tm.rollback();
		assertEquals(Status.STATUS_NO_TRANSACTION, tm.getStatus());
	}

	@Test
	void externalTransactionManagerDrivesTwoPhasesThroughTMXAResource() throws Exception {
		FakeRM a = rm("ext-a"), b = rm("ext-b");
		XAResource tmxa = TxHelper.getTMXAResource();
		Xid xid = new XidImpl(new byte[] { 1, 2, 3 }, new byte[] { 9 }, 4711);
		tmxa.start(xid, XAResource.TMNOFLAGS);
		tm.getTransaction().enlistResource(a);
		tm.getTransaction().enlistResource(b);
		tmxa.end(xid, XAResource.TMSUCCESS);
		assertEquals(Status.STATUS_NO_TRANSACTION, tm.getStatus());

		assertEquals(XAResource.XA_OK, tmxa.prepare(xid));
		assertEquals(Arrays.asList("prepared", "prepared"), Arrays.asList(a.states().get(0), b.states().get(0)));
		// the prepared state is forced to the log for the external decision
		assertTrue(TransactionLog.getLogFile(logDir.toString(), SERVER).length() > 0);

		tmxa.commit(xid, false);
		assertEquals(Arrays.asList("committed", "committed"), Arrays.asList(a.states().get(0), b.states().get(0)));
		assertEquals(0, TransactionLog.getLogFile(logDir.toString(), SERVER).length());
	}

	@Test
	void externalPrepareOfARolledBackBranchIsRefused() throws Exception {
		XAResource tmxa = TxHelper.getTMXAResource();
		Xid xid = new XidImpl(new byte[] { 4, 5, 6 }, new byte[] { 9 }, 4711);
		tmxa.start(xid, XAResource.TMNOFLAGS);
		tm.getTransaction().enlistResource(rm("ext-rb"));
		tmxa.end(xid, XAResource.TMFAIL);
		XAException e = assertThrows(XAException.class, () -> tmxa.prepare(xid));
		assertEquals(XAException.XAER_NOTA, e.errorCode);
	}

	@Test
	void ownTransactionComingBackOverOTSIsRepliedWithItsOtid() throws Exception {
		tm.begin();
		GTID gtid = ThreadContexts.getAssociatedTransactionID();
		byte[] tid = new byte[gtid.getByteLength() + 1];
		gtid.toBytes(tid, 0);
		// the context another server sends back with a call made in this transaction
		PropagationContext context = new PropagationContext(60,
				new TransIdentity(null, null, new otid_t(SenderImpl.JEUS_TX_FORMAT_ID, 1, tid)), new TransIdentity[0], null);
		javax.transaction.Transaction tx = tm.suspend();

		ReceiverImpl receiver = new ReceiverImpl();
		receiver.received_request(1, context);
		assertEquals(gtid, ThreadContexts.getAssociatedTransactionID());
		PropagationContextHolder reply = new PropagationContextHolder();
		receiver.sending_reply(1, reply);
		assertArrayEquals(tid, reply.value.current.otid.tid);
		assertNull(ThreadContexts.getAssociatedTransactionID());

		tm.resume(tx);
		tm.rollback();
	}

	@Test
	void recoveryCommitsLoggedBranchesAfterRestart() throws Exception {
		FakeRM a = rm("rec-a"), b = rm("rec-b");
		b.down = true;
		tm.begin();
		tm.getTransaction().enlistResource(a);
		tm.getTransaction().enlistResource(b);
		assertThrows(HeuristicMixedException.class, tm::commit);
		assertEquals(Collections.singletonList("prepared"), b.states());
		joinRecoveryThreads();

		// restart: the log is read again and the logged commit decision is replayed
		TMService.destroyTMServer();
		startTM();
		b.down = false;
		assertTrue(TMService.startRecovery());
		assertEquals(Collections.singletonList("committed"), b.states());
		assertEquals(0, TransactionLog.getLogFile(logDir.toString(), SERVER).length());
	}

	@Test
	void unloggedCommitDecisionRollsBackPreparedBranches() throws Exception {
		FakeRM a = rm("nolog-a"), b = rm("nolog-b");
		tm.begin();
		tm.getTransaction().enlistResource(a);
		tm.getTransaction().enlistResource(b);
		// the commit record cannot be written
		TMServer.getTransactionLog().close();
		assertThrows(HeuristicMixedException.class, tm::commit);
		assertEquals(Collections.singletonList("rolledback"), a.states());
		assertEquals(Collections.singletonList("rolledback"), b.states());
	}

	@Test
	void unloggedCommitDecisionAfterTheLocalResourceCommittedCommitsTheRest() throws Exception {
		FakeRM a = rm("nolog-lrc-a");
		List<String> local = Collections.synchronizedList(new ArrayList<String>());
		tm.begin();
		tm.getTransaction().enlistResource(a);
		((TransactionImpl) tm.getTransaction()).enlistLocalXAResource(new LocalXAResourceWrapper() {
			public void commit(Xid xid, boolean onePhase) {
				local.add("committed");
			}

			public void rollback(Xid xid) {
				local.add("rolledback");
			}
		});
		// the local resource commits during prepare, then the commit record cannot be written
		TMServer.getTransactionLog().close();
		tm.commit();
		assertEquals(Collections.singletonList("committed"), local);
		assertEquals(Collections.singletonList("committed"), a.states());
	}

	@Test
	void recoveryRollsBackPreparedBranchWithoutDecision() throws Exception {
		FakeRM a = rm("orphan-a");
		// a branch of this transaction manager prepared but never decided (presumed abort)
		tm.begin();
		Xid xid = ((TransactionImpl) tm.getTransaction()).getGTID().getBranchXid(1);
		tm.rollback();
		a.state.put(key(xid), "prepared");
		a.xids.put(key(xid), xid);

		TMService.registerXAResource(a.getXAResourceFactory(), a.name);
		assertTrue(TMService.startRecovery());
		assertEquals(Collections.singletonList("rolledback"), a.states());
	}

	@Test
	void tornLastRecordIsIgnored() throws Exception {
		FakeRM a = rm("torn-a"), b = rm("torn-b");
		b.down = true;
		tm.begin();
		tm.getTransaction().enlistResource(a);
		tm.getTransaction().enlistResource(b);
		assertThrows(HeuristicMixedException.class, tm::commit);
		joinRecoveryThreads();
		TMService.destroyTMServer();

		File file = TransactionLog.getLogFile(logDir.toString(), SERVER);
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		try {
			raf.seek(raf.length());
			raf.writeInt(100);
			raf.write(new byte[10]);
		} finally {
			raf.close();
		}
		TransactionLog log = new TransactionLog(logDir.toFile(), SERVER);
		try {
			assertEquals(1, log.getIncompleteTxs().size());
		} finally {
			log.close();
		}
	}

	/** waits for the recovery threads a failed commit started */
	private static void joinRecoveryThreads() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("TM-Recovery-"))
				t.join(5000);
	}

	private static String key(Xid xid) {
		return xid.getFormatId() + Arrays.toString(xid.getGlobalTransactionId())
				+ Arrays.toString(xid.getBranchQualifier());
	}

	/** Reopens a test-double resource manager by name, as after a restart. */
	record Factory(String name) implements XAResourceFactory {
		public XAResource getXAResource() {
			return RMS.get(name);
		}

		public void close(XAResource xaResource) {
		}
	}

	/**
	 * A resource manager test double: it keeps the state of each branch and records the calls.
	 */
	static final class FakeRM implements JeusXAResource {
		final String name;
		final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
		final Map<String, String> state = new ConcurrentHashMap<String, String>();
		final Map<String, Xid> xids = new ConcurrentHashMap<String, Xid>();
		volatile int prepareError;
		volatile boolean down;
		volatile boolean readOnly;
		private Xid active;

		FakeRM(String name) {
			this.name = name;
		}

		List<String> states() {
			return new ArrayList<String>(state.values());
		}

		private void check() throws XAException {
			if (down)
				throw new XAException(XAException.XAER_RMFAIL);
		}

		public void start(Xid xid, int flags) throws XAException {
			calls.add("start");
			state.put(key(xid), "active");
			xids.put(key(xid), xid);
			active = xid;
		}

		public void end(Xid xid, int flags) throws XAException {
			calls.add("end");
			active = null;
		}

		public void enforceEnd() throws XAException {
			if (active != null)
				end(active, TMSUCCESS);
		}

		public int prepare(Xid xid) throws XAException {
			calls.add("prepare");
			if (prepareError != 0) {
				state.put(key(xid), "rolledback");
				throw new XAException(prepareError);
			}
			if (readOnly) {
				state.remove(key(xid));
				return XA_RDONLY;
			}
			state.put(key(xid), "prepared");
			return XA_OK;
		}

		public void commit(Xid xid, boolean onePhase) throws XAException {
			check();
			calls.add(onePhase ? "commit1" : "commit");
			if (state.get(key(xid)) == null)
				throw new XAException(XAException.XAER_NOTA);
			state.put(key(xid), "committed");
		}

		public void rollback(Xid xid) throws XAException {
			check();
			calls.add("rollback");
			state.put(key(xid), "rolledback");
		}

		public void forget(Xid xid) {
			calls.add("forget");
		}

		public Xid[] recover(int flag) throws XAException {
			check();
			List<Xid> list = new ArrayList<Xid>();
			for (Map.Entry<String, String> e : state.entrySet())
				if (e.getValue().equals("prepared"))
					list.add(xids.get(e.getKey()));
			return list.toArray(new Xid[0]);
		}

		public boolean isSameRM(XAResource other) {
			return other == this;
		}

		public int getTransactionTimeout() {
			return 0;
		}

		public boolean setTransactionTimeout(int seconds) {
			return false;
		}

		public void setXAResourceFactory(XAResourceFactory factory) {
		}

		public XAResourceFactory getXAResourceFactory() {
			return new Factory(name);
		}

		public String getName() {
			return name;
		}

		public String toString() {
			return "FakeRM[" + name + "]";
		}
	}
}
