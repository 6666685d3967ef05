package jeus.scf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import jeus.net.impl.NodeInfo;
import jeus.scf.event.Event;
import jeus.scf.event.Fail;
import jeus.scf.event.Join;
import jeus.scf.event.LeaderChange;
import jeus.scf.event.Leave;
import jeus.scf.event.Update;
import jeus.scf.listener.FinegrainedMembershipListener;
import jeus.server.service.internal.JEUSGroupManagementService;
import jeus.transport.unification.UnifiedTransportConfig;
import jeus.transport.unification.UnifiedTransportFactory;
import jeus.transport.unification.UnifiedTransportServer;
import jeus.util.net.NetworkConstants;

/**
 * Two members of one group in this JVM, each on a listen port of its own on the loopback, named to
 * each other by the group management service's provider, with virtual multicast (no multicast group).
 */
class SCFBaseTest {
	/**
	 * Both members are in this JVM, so they reach each other on the loopback.
	 */
	private static final String HOST = NetworkConstants.LOCAL_LOOPBACK_ADDRESS;
	private static final String DOMAIN = "SCFBaseTest-domain";
	private static final String A = "scftest-a";
	private static final String B = "scftest-b";

	private final List<UnifiedTransportServer> listenPorts = new ArrayList<UnifiedTransportServer>();
	private final List<SCFBase> members = new ArrayList<SCFBase>();

	/** Records the membership events a member is told, in order. */
	private static class Recorder implements FinegrainedMembershipListener {
		final BlockingQueue<Event> events = new LinkedBlockingQueue<Event>();

		public void memberJoined(Join event) {
			events.add(event);
		}

		public void memberLeft(Leave event) {
			events.add(event);
		}

		public void memberFailed(Fail event) {
			events.add(event);
		}

		public void memberUpdated(Update event) {
			events.add(event);
		}

		public void leaderChanged(LeaderChange event) {
			events.add(event);
		}

		/** The next event of the type, skipping the others; fails after the timeout. */
		<T extends Event> T next(Class<T> type, long seconds) throws InterruptedException {
			long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
			while (true) {
				// Waits only for the time left. Once the deadline has passed, poll returns null at
				// once and the assertion fails.
				Event event = events.poll(deadline - System.nanoTime(), TimeUnit.NANOSECONDS);
				assertNotNull(event, "no " + type.getSimpleName() + " within " + seconds + " s");
				if (type.isInstance(event)) {
					return type.cast(event);
				}
			}
		}
	}

	/** A member as JEUSGroupManagementService configures it, on a listen port of its own. */
	private SCFBase member(String name, String detectionTimeout) throws Exception {
		UnifiedTransportConfig listener = new UnifiedTransportConfig();
		listener.setName("SCFBaseTest-" + name);
		listener.setHost(HOST);
		// No port is set, so the listen port is chosen at bind and read back after start.
		UnifiedTransportServer listenPort = (UnifiedTransportServer) UnifiedTransportFactory.getInstance().bind(listener);
		listenPort.start();
		listenPorts.add(listenPort);
		int port = listenPort.getAddress().getPort();
		// Named in the provider before the member is built, because the provider is how members
		// find each other.
		JEUSGroupManagementService.provider.add(name, new NodeInfo(HOST, port, "SCF", false));

		SCFConfig config = new SCFConfig();
		config.setGroupName("SCFBaseTest");
		config.setInstanceName(name);
		config.setSubGroupNames(new String[] { DOMAIN });
		config.setUseVirtualMulticast(Boolean.TRUE);
		// Null keeps the default detection timeout.
		config.setDetectionTimeout(detectionTimeout);
		config.setInterfaceAddress(HOST);
		config.setTcpPort(port);
		SCFBase scf = new SCFBase(config, JEUSGroupManagementService.provider);
		members.add(scf);
		return scf;
	}

	private static Recorder listen(SCFBase scf) {
		Recorder recorder = new Recorder();
		// Registered before start, so the first Join is not missed.
		scf.createContext(DOMAIN).registerListener(recorder);
		return recorder;
	}

	@AfterEach
	void tearDown() {
		// Members are stopped before their listen ports.
		for (SCFBase scf : members) {
			scf.stop();
		}
		for (UnifiedTransportServer listenPort : listenPorts) {
			listenPort.stop();
		}
		// The provider is static, so the names are removed to keep them out of the next test.
		JEUSGroupManagementService.provider.remove(A);
		JEUSGroupManagementService.provider.remove(B);
	}

	@Test
	void membersSeeEachOtherJoinAndAStoppedMemberLeave() throws Exception {
		SCFBase a = member(A, null);
		SCFBase b = member(B, null);
		Recorder atA = listen(a);
		Recorder atB = listen(b);
		a.start();
		b.start();

		Join join = atA.next(Join.class, 5);
		assertEquals(B, join.getConcerned().getName());
		assertFalse(join.isRejoin());
		assertEquals(A, atB.next(Join.class, 5).getConcerned().getName());
		assertEquals(2, a.createContext(DOMAIN).getCurrentAliveMemberNames().size());
		// Both members run in this JVM, so b reports this process's id.
		assertEquals(ProcessHandle.current().pid(), a.getCurrentMemberInfo(B).getProcessID());

		b.stop();
		assertEquals(B, atA.next(Leave.class, 5).getConcerned().getName());
		assertFalse(a.isMemberAlive(B));
	}

	@Test
	void memberWhoseHeartbeatsStopIsFailedAndItsLocksFreed() throws Exception {
		SCFBase a = member(A, "3000");
		SCFBase b = member(B, "3000");
		Recorder atA = listen(a);
		Recorder atB = listen(b);
		a.start();
		b.start();
		// Kept so a can be named again under the same port after it is removed.
		int portOfA = a.getMyInfo().getAddress().getBasePort();
		atA.next(Join.class, 5);
		// b waits until it knows a leader, because locks are granted by the leader.
		atB.next(LeaderChange.class, 5);
		// as AutomatedTransactionRecoveryService, b holds the lock of its own name while it runs
		assertTrue(b.getLock(B, "SCFBaseTest").tryLock());

		// b no longer reaches a (it is no longer named to b), and says nothing about leaving
		JEUSGroupManagementService.provider.remove(A);
		// 8 s leaves room beyond the 3000 detection timeout.
		assertEquals(B, atA.next(Fail.class, 8).getConcerned().getName());
		assertFalse(a.isMemberAlive(B));
		assertTrue(a.getLock(B, "SCFBaseTest").tryLock(), "a survivor recovers the failed member");

		// Once a is named again, b comes back and a sees it as a rejoin.
		JEUSGroupManagementService.provider.add(A, new NodeInfo(HOST, portOfA, "SCF", false));
		assertTrue(atA.next(Join.class, 5).isRejoin());
	}

	@Test
	void groupLockIsHeldByTheSmallestNameAndFreedWhenItsOwnerLeaves() throws Exception {
		SCFBase a = member(A, null);
		SCFBase b = member(B, null);
		Recorder atA = listen(a);
		Recorder atB = listen(b);
		a.start();
		b.start();
		atA.next(Join.class, 5);
		// A sorts before B, so a leads.
		assertEquals(A, atB.next(LeaderChange.class, 5).getConcerned().getName());

		Lock atBLock = b.getLock("recovery", "SCFBaseTest");
		Lock atALock = a.getLock("recovery", "SCFBaseTest");
		assertTrue(atBLock.tryLock(), "the leader a grants b the lock");
		assertFalse(atALock.tryLock(), "held by b at the leader");
		atBLock.unlock();
		// The wait gives b's unlock time to reach the leader.
		assertTrue(atALock.tryLock(1, TimeUnit.SECONDS), "given back to the leader by unlock");
		atALock.unlock();

		// Taken again by b, so the leave has a lock to free.
		assertTrue(atBLock.tryLock());
		b.stop();
		atA.next(Leave.class, 5);
		assertTrue(atALock.tryLock(), "the locks of a member that left are freed");
	}
}
