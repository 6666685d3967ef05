package jeus.sessionmanager.standard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jeus.descriptor.sessionmanager.LightSessionManagerDescriptor;
import jeus.sessionmanager.DummyWebSessionConfig;
import jeus.sessionmanager.JkRouter;
import jeus.sessionmanager.LifeCycle;
import jeus.sessionmanager.Router;
import jeus.sessionmanager.SessionManager;
import jeus.sessionmanager.SessionManagerFactory;
import jeus.sessionmanager.distributed.DistributableObjectSessionFactory;
import jeus.sessionmanager.session.ObjectSession;
import jeus.sessionmanager.session.Session;

class LightSessionManagerTest {
	private static final String SCOPE = "mgmt-light-test";

	@TempDir
	Path dir;

	/**
	 * A 1 ms passivation timeout, with the 20 ms sleeps below, makes a session passivatable at the
	 * next scavenge.
	 */
	private SessionManager start(long passivationTimeout) throws Throwable {
		return start(passivationTimeout, null);
	}

	private SessionManager start(long passivationTimeout, Router router) throws Throwable {
		LightSessionManagerDescriptor desc = LightSessionManagerDescriptor.getJeusDefaultManagerConfig("light",
				dir.toString(), passivationTimeout);
		SessionManager manager = SessionManagerFactory.createSessionManager(SCOPE, new DistributableObjectSessionFactory(),
				new DummyWebSessionConfig(router), desc, SessionManagerFactory.LIGHT_SESSION_MANAGER_TYPE);
		((LifeCycle) manager).start();
		return manager;
	}

	@AfterEach
	void destroy() {
		// The manager is registered under SCOPE; destroying it lets the next test create its own.
		SessionManagerFactory.destroySessionManager(SCOPE);
	}

	@Test
	void sessionIsCreatedFoundAndInvalidated() throws Throwable {
		SessionManager manager = start(0L);
		Session session = manager.createSession((Object) "cart");
		session.access();
		session.endAccess();

		assertSame(session, manager.getSession(session.getId()));
		assertEquals("cart", ((ObjectSession) manager.getSession(session.getId())).getObject());

		manager.destroy(session);
		assertTrue(session.isExpired());
		assertNull(manager.getSession(session.getId()));
	}

	@Test
	void idleSessionExpiresUnlessInUse() throws Throwable {
		SessionManager manager = start(0L);
		long tick = System.currentTimeMillis();
		// The same tick is scavenged twice before any session exists.
		manager.scavenge(tick);
		manager.scavenge(tick);

		Session idle = manager.createSession((Object) "idle");
		Session busy = manager.createSession((Object) "busy");
		long longAgo = System.currentTimeMillis() - 5000;
		// Last access 5 s ago makes both sessions idle.
		idle.initialize(longAgo, longAgo, longAgo, 1);
		busy.initialize(longAgo, longAgo, longAgo, 1);
		// busy is re-initialized after access, so it differs from idle only by the request still
		// inside it.
		busy.access();
		busy.initialize(longAgo, longAgo, longAgo, 1);

		// the tick seen twice above is skipped only for itself
		manager.scavenge(tick + 1);
		assertTrue(idle.isExpired());
		assertNull(manager.getSession(idle.getId()));
		// a request still inside the session keeps it alive
		assertFalse(busy.isExpired());
		assertSame(busy, manager.getSession(busy.getId()));
		busy.endAccess();
	}

	@Test
	void idleSessionIsPassivatedToFileAndReadBack() throws Throwable {
		// behind a load balancer the ids carry the worker's routing suffix
		SessionManager manager = start(1L, new JkRouter("worker1"));
		Session session = manager.createSession((Object) "cart");
		String id = session.getId();
		// The router's suffix makes the id differ from the internal id, and the passivated session
		// is found by the id with the suffix.
		assertNotEquals(session.getInternalId(), id);
		Thread.sleep(20);

		manager.scavenge(System.currentTimeMillis());
		assertEquals(1, ((LightSessionManager) manager).getPassivateSessionsSize());

		Session readBack = manager.getSession(id);
		assertNotNull(readBack);
		assertEquals(id, readBack.getId());
		assertEquals("cart", ((ObjectSession) readBack).getObject());
		// Reading it back takes it out of the passivated sessions.
		assertEquals(0, ((LightSessionManager) manager).getPassivateSessionsSize());
	}

	@Test
	void idleSessionsOverTenBatchesAreAllPassivated() throws Throwable {
		// each session passes the 1 MB batch limit alone, so twelve take twelve batches
		SessionManager manager = start(1L);
		// 1100 KB each is over the 1024 KB of 1 MB, so each of the 12 is a batch of its own.
		for (int i = 0; i < 12; i++)
			manager.createSession((Object) new byte[1100 * 1024]);
		Thread.sleep(20);

		manager.scavenge(System.currentTimeMillis());
		assertEquals(12, ((LightSessionManager) manager).getPassivateSessionsSize());
	}
}
