package jeus.connector.pool.specific;

import static org.junit.jupiter.api.Assertions.*;

import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.ManagedConnectionMetaData;
import javax.resource.spi.TransactionSupport.TransactionSupportLevel;
import javax.security.auth.Subject;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;

import jeus.connector.JeusConnectionManager;
import jeus.connector.pool.ConnectionPoolType;
import jeus.connector.pool.DefaultConnectionPoolResizer;
import jeus.connector.pool.PhysicalConnectionPool;

import org.junit.jupiter.api.Test;

/**
 * The connector connection pool behind JeusConnectionManager, over a resource adapter test
 * double: a handle is handed out, and the adapter's close or error event takes its managed
 * connection back or destroys it.
 */
class ManagedConnectionPoolTest {

	private static ManagedConnectionPool pool(String id, FakeMCF mcf) throws Exception {
		JCAConnectionPoolInfo info = new JCAConnectionPoolInfo();
		info.setPoolType(ConnectionPoolType.CONNECTOR_TYPE);
		info.setConnectionPoolId(id);
		info.setJndiExportName(id);
		info.setMinPoolSize(0);
		info.setMaxPoolSize(2);
		info.setTransactionType(TransactionSupportLevel.NoTransaction);
		ManagedConnectionPool pool = new ManagedConnectionPool(info, new JCAPhysicalConnectionFactory(mcf));
		pool.initialize();
		return pool;
	}

	@Test
	void handleCloseEventGivesTheConnectionBack() throws Exception {
		FakeMCF mcf = new FakeMCF();
		ManagedConnectionPool pool = pool("jca-back", mcf);
		try {
			ConnectionManager cm = new JeusConnectionManager(pool, true, false, Resource.AuthenticationType.CONTAINER);
			FakeHandle first = (FakeHandle) cm.allocateConnection(mcf, null);
			assertEquals(0, pool.getNumberOfIdleConnections());
			first.close();
			assertEquals(1, pool.getNumberOfIdleConnections());

			FakeHandle second = (FakeHandle) cm.allocateConnection(mcf, null);
			assertSame(first.mc, second.mc);
			assertEquals(1, mcf.created.size());
			second.close();
		} finally {
			pool.destroy();
		}
	}

	@Test
	void errorEventDestroysTheConnection() throws Exception {
		FakeMCF mcf = new FakeMCF();
		ManagedConnectionPool pool = pool("jca-error", mcf);
		try {
			ConnectionManager cm = new JeusConnectionManager(pool, true, false, Resource.AuthenticationType.CONTAINER);
			FakeHandle handle = (FakeHandle) cm.allocateConnection(mcf, null);
			handle.mc.fire(ConnectionEvent.CONNECTION_ERROR_OCCURRED, handle);
			assertTrue(handle.mc.destroyed);
			assertEquals(0, pool.getCurrentPoolSize());
			assertEquals(0, pool.getNumberOfIdleConnections());
		} finally {
			pool.destroy();
		}
	}

	/** The default resizer shrinks by the idle count it samples, not by current size less the minimum. */
	@Test
	void resizerShrinksByTheSampledIdleCount() throws Exception {
		FakeMCF mcf = new FakeMCF();
		ManagedConnectionPool pool = pool("jca-resize", mcf);
		Constructor<DefaultConnectionPoolResizer> made = DefaultConnectionPoolResizer.class.getDeclaredConstructor(PhysicalConnectionPool.class);
		made.setAccessible(true);
		DefaultConnectionPoolResizer resizer = made.newInstance(pool);
		resizer.initialize("jca-resize");
		try {
			ConnectionManager cm = new JeusConnectionManager(pool, true, false, Resource.AuthenticationType.CONTAINER);
			((FakeHandle) cm.allocateConnection(mcf, null)).close();
			assertEquals(1, pool.getNumberOfIdleConnections());

			long deadline = System.currentTimeMillis() + 10000;
			int size = resizer.getSizeToBeShrinked(0, 2, 2);
			while (size == 2 && System.currentTimeMillis() < deadline) {
				Thread.sleep(100);
				size = resizer.getSizeToBeShrinked(0, 2, 2);
			}
			assertEquals(1, size);
		} finally {
			resizer.destroy();
			pool.destroy();
		}
	}

	@Test
	void prepareKeepsTheAdaptersRollbackVote() throws Exception {
		FakeMCF mcf = new FakeMCF();
		ManagedConnectionPool pool = pool("jca-prepare", mcf);
		try {
			JCAPhysicalConnection phyConn = new JCAPhysicalConnection(pool, null, new FakeMC(), false, "1");
			XAResource adapter = (XAResource) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { XAResource.class },
					(proxy, m, args) -> {
						throw new XAException(XAException.XA_RBROLLBACK);
					});
			XAException e = assertThrows(XAException.class, () -> new ConnectorXAResource(phyConn, adapter).prepare(null));
			assertEquals(XAException.XA_RBROLLBACK, e.errorCode);
		} finally {
			pool.destroy();
		}
	}

	/** The application's connection handle of the test-double adapter. */
	static final class FakeHandle {
		final FakeMC mc;

		FakeHandle(FakeMC mc) {
			this.mc = mc;
		}

		void close() {
			mc.fire(ConnectionEvent.CONNECTION_CLOSED, this);
		}
	}

	static final class FakeMC implements ManagedConnection {
		private final List<ConnectionEventListener> listeners = new ArrayList<ConnectionEventListener>();
		volatile boolean destroyed;

		void fire(int id, Object handle) {
			ConnectionEvent event = new ConnectionEvent(this, id);
			event.setConnectionHandle(handle);
			for (ConnectionEventListener l : new ArrayList<ConnectionEventListener>(listeners)) {
				if (id == ConnectionEvent.CONNECTION_CLOSED)
					l.connectionClosed(event);
				else
					l.connectionErrorOccurred(event);
			}
		}

		public Object getConnection(Subject subject, ConnectionRequestInfo cri) {
			return new FakeHandle(this);
		}

		public void destroy() {
			destroyed = true;
		}

		public void cleanup() {
		}

		public void associateConnection(Object connection) {
		}

		public void addConnectionEventListener(ConnectionEventListener listener) {
			listeners.add(listener);
		}

		public void removeConnectionEventListener(ConnectionEventListener listener) {
			listeners.remove(listener);
		}

		public XAResource getXAResource() throws ResourceException {
			throw new ResourceException("no XA");
		}

		public LocalTransaction getLocalTransaction() throws ResourceException {
			throw new ResourceException("no local transaction");
		}

		public ManagedConnectionMetaData getMetaData() {
			return null;
		}

		public void setLogWriter(PrintWriter out) {
		}

		public PrintWriter getLogWriter() {
			return null;
		}
	}

	static final class FakeMCF implements ManagedConnectionFactory {
		final List<FakeMC> created = new ArrayList<FakeMC>();

		public Object createConnectionFactory(ConnectionManager cm) {
			return null;
		}

		public Object createConnectionFactory() {
			return null;
		}

		public ManagedConnection createManagedConnection(Subject subject, ConnectionRequestInfo cri) {
			FakeMC mc = new FakeMC();
			created.add(mc);
			return mc;
		}

		@SuppressWarnings("rawtypes")
		public ManagedConnection matchManagedConnections(Set set, Subject subject, ConnectionRequestInfo cri) {
			return set.isEmpty() ? null : (ManagedConnection) set.iterator().next();
		}

		public void setLogWriter(PrintWriter out) {
		}

		public PrintWriter getLogWriter() {
			return null;
		}
	}
}
