package jeus.jdbc.connectionpool;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Logger;

import javax.annotation.Resource;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;
import javax.sql.XAConnection;
import javax.sql.XADataSource;
import javax.transaction.RollbackException;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.descriptor.jeusserver.ResourceConfigurationProperty;
import jeus.ejb.io.SerializableObjectFactory;
import jeus.jdbc.driver.blackbox.BlackboxConnectionPoolDataSource;
import jeus.jdbc.helper.LogicalConnectionPreparerImpl;
import jeus.jdbc.info.ClusterDSInfo;
import jeus.jdbc.info.JDBCConnectionPoolInfo;
import jeus.transaction.TMService;
import jeus.transaction.TransactionManager;
import jeus.transaction.TransactionManagerDescriptor;
import jeus.transaction.TxHelper;
import jeus.xml.binding.jeusDD.DataSourceTypeType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The JDBC connection pool as the server builds it (ServerSideConnectionPoolInitializer), over a
 * data source test double: handing out and taking back connections, waiting for a free one, the
 * wait timeout, a failing data source and driver, and connections that take part in JTA
 * transactions (two XA pools, or an XA pool and a local-transaction pool committed last).
 */
public class ConnectionPoolTest {
	private final List<ConnectionPoolImpl> pools = new ArrayList<ConnectionPoolImpl>();

	@AfterEach
	void destroyPools() {
		for (ConnectionPoolImpl pool : pools)
			pool.destroy();
	}

	private ConnectionPoolImpl pool(String id, int min, int max, boolean wait, long waitMillis) throws Exception {
		return pool(id, min, max, wait, waitMillis, DataSourceTypeType.XA_DATA_SOURCE);
	}

	private ConnectionPoolImpl pool(String id, int min, int max, boolean wait, long waitMillis, DataSourceTypeType type)
			throws Exception {
		return pool(id, min, max, wait, waitMillis, type, false);
	}

	private ConnectionPoolImpl pool(String id, int min, int max, boolean wait, long waitMillis, DataSourceTypeType type,
			boolean validated) throws Exception {
		// filled as DatabaseResourceJaxbHelper fills it from a data source of the domain (that path
		// needs the descriptor binding's defaults)
		JDBCConnectionPoolInfo info = new JDBCConnectionPoolInfo();
		info.setConnectionPoolId(id);
		info.setJndiExportName(id);
		info.setDataSourceClassName(FakeDataSource.class.getName());
		info.setDataSourceType(type, true);
		info.setProperties(new HashSet<ResourceConfigurationProperty>());
		info.setMinPoolSize(min);
		info.setMaxPoolSize(max);
		info.setShouldWaitForConnection(wait);
		info.setWaitTimeoutInMillis(waitMillis);
		if (validated) {
			info.setNeedConnectionValidation(true);
			info.setCheckQuery(LogicalConnectionPreparerImpl.USE_ISVALID_METHOD);
		}
		ConnectionPoolImpl pool = new ServerSideConnectionPoolInitializer().makeConnectionPool(info, null);
		pools.add(pool);
		return pool;
	}

	@Test
	void handsOutAndTakesBackConnections() throws Exception {
		ConnectionPoolImpl pool = pool("pool-out-back", 1, 2, true, 1000);
		Connection c = pool.getConnection(null, null, false);
		assertNotNull(c);
		assertEquals(0, pool.getNumberOfIdleConnections());
		c.close();
		assertEquals(1, pool.getNumberOfIdleConnections());
		assertEquals(1, pool.getCurrentPoolSize());
	}

	@Test
	void waitingCallerGetsTheConnectionGivenBack() throws Exception {
		ConnectionPoolImpl pool = pool("pool-wait", 1, 1, true, 5000);
		final Connection held = pool.getConnection(null, null, false);
		Thread closer = new Thread(() -> {
			try {
				Thread.sleep(200);
				held.close();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		closer.start();
		try {
			Connection next = pool.getConnection(null, null, false);
			assertNotNull(next);
			assertEquals(1, pool.getCurrentPoolSize());
			next.close();
		} finally {
			closer.join(5000);
		}
	}

	@Test
	void fullPoolTimesOutOrHandsOutDisposableConnection() throws Exception {
		ConnectionPoolImpl waiting = pool("pool-timeout", 1, 1, true, 200);
		Connection held = waiting.getConnection(null, null, false);
		long start = System.currentTimeMillis();
		assertThrows(WaitTimeoutException.class, () -> waiting.getConnection(null, null, false));
		assertTrue(System.currentTimeMillis() - start >= 150);
		held.close();

		// without waiting a full pool hands out a connection outside its size, destroyed on close
		ConnectionPoolImpl noWait = pool("pool-nowait", 1, 1, false, 0);
		Connection first = noWait.getConnection(null, null, false);
		Connection extra = noWait.getConnection(null, null, false);
		assertNotNull(extra);
		extra.close();
		first.close();
		assertEquals(1, noWait.getCurrentPoolSize());
		assertEquals(1, noWait.getNumberOfIdleConnections());
	}

	@Test
	void failingDataSourceReportsAndFreesItsSlot() throws Exception {
		ConnectionPoolImpl pool = pool("pool-error", 0, 1, true, 200);
		FakeDataSource.failing = true;
		try {
			assertThrows(SQLException.class, () -> pool.getConnection(null, null, false));
		} finally {
			FakeDataSource.failing = false;
		}
		assertEquals(0, pool.getCurrentPoolSize());
		Connection c = pool.getConnection(null, null, false);
		assertNotNull(c);
		c.close();
	}

	@Test
	void connectionWithDriverErrorIsDestroyedNotPooled() throws Exception {
		ConnectionPoolImpl pool = pool("pool-broken", 1, 2, true, 1000);
		Connection c = pool.getConnection(null, null, false);
		Statement st = c.createStatement();
		assertThrows(SQLException.class, () -> st.executeUpdate("update broken set v = 1"));
		c.close();
		assertEquals(0, pool.getCurrentPoolSize());
		assertEquals(0, pool.getNumberOfIdleConnections());
	}

	@Test
	void connectionsOfTwoPoolsCommitInTwoPhases(@TempDir Path logDir) throws Exception {
		TransactionManagerDescriptor desc = new TransactionManagerDescriptor.Builder().tmActiveTO(60000).build();
		desc.setTxLogDir(logDir.toString());
		TMService.initTMServer(desc, "pool-test", 1, 0);
		try {
			ConnectionPoolImpl a = pool("pool-xa-a", 0, 2, true, 1000), b = pool("pool-xa-b", 0, 2, true, 1000);
			TransactionManager tm = TxHelper.getTransactionManager();
			tm.begin();
			for (ConnectionPoolImpl pool : Arrays.asList(a, b)) {
				Connection c = pool.getConnection(null, null, false);
				c.createStatement().executeUpdate("update t set v = 1");
				c.close();
			}
			tm.commit();

			for (ConnectionPoolImpl pool : Arrays.asList(a, b)) {
				List<String> log = ((FakeDataSource) pool.getOriginalDataSource()).xaLog;
				assertEquals(Arrays.asList("start", "end", "prepare", "commit"), log);
				// every connection, the one that ran the work and any that completed it, is idle again
				assertEquals(pool.getCurrentPoolSize(), pool.getNumberOfIdleConnections());
			}
		} finally {
			TMService.destroyTMServer();
		}
	}

	@Test
	void localResourceCommitsLastOrRollsBackWithTheVote(@TempDir Path logDir) throws Exception {
		TransactionManagerDescriptor desc = new TransactionManagerDescriptor.Builder().tmActiveTO(60000).build();
		desc.setTxLogDir(logDir.toString());
		TMService.initTMServer(desc, "pool-lrc", 1, 0);
		try {
			ConnectionPoolImpl xa = pool("pool-lrc-xa", 0, 2, true, 1000);
			ConnectionPoolImpl local = pool("pool-lrc-local", 0, 2, true, 1000,
					DataSourceTypeType.CONNECTION_POOL_DATA_SOURCE);
			List<String> xaLog = ((FakeDataSource) xa.getOriginalDataSource()).xaLog;
			List<String> localLog = ((FakeDataSource) local.getOriginalDataSource()).xaLog;
			TransactionManager tm = TxHelper.getTransactionManager();

			work(tm, xa, local);
			tm.commit();
			assertEquals(Arrays.asList("start", "end", "prepare", "commit"), xaLog);
			assertEquals(Arrays.asList("local commit"), localLog);

			xaLog.clear();
			localLog.clear();
			((FakeDataSource) xa.getOriginalDataSource()).prepareError = XAException.XA_RBROLLBACK;
			work(tm, xa, local);
			assertThrows(RollbackException.class, tm::commit);
			assertEquals(Arrays.asList("local rollback"), localLog);
		} finally {
			TMService.destroyTMServer();
		}
	}

	@Test
	void statementInATransactionGetsTheTimeLeft(@TempDir Path logDir) throws Exception {
		TransactionManagerDescriptor desc = new TransactionManagerDescriptor.Builder().tmActiveTO(60000).build();
		desc.setTxLogDir(logDir.toString());
		TMService.initTMServer(desc, "pool-tx-timeout", 1, 0);
		try {
			// the pool gives its statements no timeout of its own
			ConnectionPoolImpl pool = pool("pool-tx-timeout", 0, 1, true, 1000);
			TransactionManager tm = TxHelper.getTransactionManager();
			tm.begin();
			Connection c = pool.getConnection(null, null, true);
			c.createStatement().executeUpdate("update t set v = 1");
			c.close();
			tm.commit();
			List<Integer> timeouts = ((FakeDataSource) pool.getOriginalDataSource()).queryTimeouts;
			assertEquals(1, timeouts.size(), timeouts.toString());
			assertTrue(timeouts.get(0) > 50 && timeouts.get(0) <= 60, timeouts.toString());
		} finally {
			TMService.destroyTMServer();
		}
	}

	@Test
	void onlyAValidConnectionJoinsTheTransaction(@TempDir Path logDir) throws Exception {
		TransactionManagerDescriptor desc = new TransactionManagerDescriptor.Builder().tmActiveTO(60000).build();
		desc.setTxLogDir(logDir.toString());
		TMService.initTMServer(desc, "pool-validation", 1, 0);
		try {
			ConnectionPoolImpl pool = pool("pool-validation", 1, 2, true, 1000, DataSourceTypeType.XA_DATA_SOURCE, true);
			FakeDataSource db = (FakeDataSource) pool.getOriginalDataSource();
			// the database restarted: the idle connection of the pool fails its check
			db.validFrom = db.made;
			TransactionManager tm = TxHelper.getTransactionManager();
			tm.begin();
			Connection c = pool.getConnection(null, null, true);
			c.createStatement().executeUpdate("update t set v = 1");
			c.close();
			tm.commit();
			// only the connection made in its place took part in the transaction
			assertEquals(Arrays.asList(db.validFrom), db.started);
		} finally {
			TMService.destroyTMServer();
		}
	}

	/** A cluster data source read back from its serialized form keeps how it hands out connections. */
	@Test
	void clusterDataSourceKeepsItsSharingAndAuthenticationThroughSerialization() throws Exception {
		ClusterDSInfo info = new ClusterDSInfo();
		info.setDataSourceId("cluster-serialized");
		info.setDataSourceList(new ArrayList<String>());
		ClusterDataSourceWrapper wrapper = new ClusterDataSourceWrapper(new ClusteredConnectionPool(info), true,
				Resource.AuthenticationType.APPLICATION);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(wrapper.getSerializableObjectFactory());
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			ClusterDataSourceWrapper copy = (ClusterDataSourceWrapper) ((SerializableObjectFactory) in.readObject()).createObject();
			assertTrue(copy.isShareable());
			assertEquals(Resource.AuthenticationType.APPLICATION, copy.getAuthenticationType());
		}
	}

	/** Credentials given to one call of the pool data source over a driver stay with that call. */
	@Test
	void blackboxCredentialsOfOneCallAreNotKept() throws Exception {
		BlackboxConnectionPoolDataSource ds = new BlackboxConnectionPoolDataSource();
		ds.setURL("jdbc:derby:memory:blackbox");
		ds.setProperties("create=true");
		ds.getPooledConnection("alice", "secret").close();
		PooledConnection plain = ds.getPooledConnection();
		assertEquals("APP", plain.getConnection().getMetaData().getUserName());
		plain.close();
	}

	private static void work(TransactionManager tm, ConnectionPoolImpl... pools) throws Exception {
		tm.begin();
		for (ConnectionPoolImpl pool : pools) {
			Connection c = pool.getConnection(null, null, true);
			c.createStatement().executeUpdate("update t set v = 1");
			c.close();
		}
	}

	/** A data source test double whose connections answer every call with a default value. */
	public static class FakeDataSource implements ConnectionPoolDataSource, XADataSource {
		static volatile boolean failing;
		/** connections are numbered as they are made; those before validFrom answer isValid with false */
		int made;
		volatile int validFrom;
		/** the numbers of the connections whose branch was started, in that order */
		final List<Integer> started = Collections.synchronizedList(new ArrayList<Integer>());

		public FakeDataSource() {
		}

		public PooledConnection getPooledConnection() throws SQLException {
			return getXAConnection();
		}

		public PooledConnection getPooledConnection(String user, String password) throws SQLException {
			return getXAConnection();
		}

		public XAConnection getXAConnection(String user, String password) throws SQLException {
			return getXAConnection();
		}

		public XAConnection getXAConnection() throws SQLException {
			if (failing)
				throw new SQLException("database down");
			final int number;
			synchronized (this) {
				number = made++;
			}
			final List<ConnectionEventListener> listeners = new ArrayList<ConnectionEventListener>();
			return (XAConnection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { XAConnection.class },
					(proxy, m, args) -> {
						switch (m.getName()) {
						case "getConnection":
							return connection((PooledConnection) proxy, listeners, number);
						case "getXAResource":
							return xaResource(number);
						case "addConnectionEventListener":
							listeners.add((ConnectionEventListener) args[0]);
							return null;
						default:
							return defaultValue(m.getReturnType());
						}
					});
		}

		/** the branch calls this database received, from any of its connections */
		final List<String> xaLog = Collections.synchronizedList(new ArrayList<String>());
		/** the query timeouts set on statements of this database */
		final List<Integer> queryTimeouts = Collections.synchronizedList(new ArrayList<Integer>());
		volatile int prepareError;

		private XAResource xaResource(int number) {
			return (XAResource) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { XAResource.class },
					(proxy, m, args) -> {
						switch (m.getName()) {
						case "prepare":
							xaLog.add(m.getName());
							if (prepareError != 0)
								throw new XAException(prepareError);
							return XAResource.XA_OK;
						case "start":
							started.add(number);
							xaLog.add(m.getName());
							return null;
						case "end":
						case "commit":
						case "rollback":
							xaLog.add(m.getName());
							return defaultValue(m.getReturnType());
						case "isSameRM":
							return proxy == args[0];
						case "recover":
							return new Xid[0];
						default:
							return defaultValue(m.getReturnType());
						}
					});
		}

		/**
		 * A statement whose SQL names "broken" fails as a lost session does: the driver tells the
		 * listeners of its pooled connection.
		 */
		private Connection connection(final PooledConnection pooled, final List<ConnectionEventListener> listeners,
				final int number) {
			return (Connection) Proxy.newProxyInstance(FakeDataSource.class.getClassLoader(),
					new Class[] { Connection.class }, (proxy, m, args) -> {
						switch (m.getName()) {
						case "getMetaData":
							return Proxy.newProxyInstance(FakeDataSource.class.getClassLoader(),
									new Class[] { DatabaseMetaData.class }, (p, mm, a) -> mm.getName().equals(
											"getDatabaseProductName") ? "fakedb" : defaultValue(mm.getReturnType()));
						case "createStatement":
							return Proxy.newProxyInstance(FakeDataSource.class.getClassLoader(),
									new Class[] { Statement.class }, (p, mm, a) -> {
										if (mm.getName().equals("setQueryTimeout"))
											queryTimeouts.add((Integer) a[0]);
										if (a != null && a.length > 0 && String.valueOf(a[0]).contains("broken")) {
											SQLException e = new SQLException("connection reset");
											for (ConnectionEventListener l : new ArrayList<ConnectionEventListener>(listeners))
												l.connectionErrorOccurred(new ConnectionEvent(pooled, e));
											throw e;
										}
										return defaultValue(mm.getReturnType());
									});
						case "commit":
						case "rollback":
							xaLog.add("local " + m.getName());
							return null;
						case "getAutoCommit":
							return true;
						case "isValid":
							return number >= validFrom;
						case "hashCode":
							return System.identityHashCode(proxy);
						case "equals":
							return proxy == args[0];
						case "toString":
							return "FakeConnection";
						default:
							return defaultValue(m.getReturnType());
						}
					});
		}

		static Object defaultValue(Class<?> type) {
			if (type == boolean.class)
				return false;
			if (type == int.class)
				return 0;
			if (type == long.class)
				return 0L;
			return null;
		}

		public PrintWriter getLogWriter() {
			return null;
		}

		public void setLogWriter(PrintWriter out) {
		}

		public void setLoginTimeout(int seconds) {
		}

		public int getLoginTimeout() {
			return 0;
		}

		public Logger getParentLogger() {
			return null;
		}
	}
}
