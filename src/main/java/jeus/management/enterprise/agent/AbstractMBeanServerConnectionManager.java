/*
 * Caches one JMX connector per host in static maps shared by all managers, and gives each caller a
 * proxy MBeanServerConnection that pairs that connector with the caller's login subject. get
 * resolves the subject, then returns at once if the host already has a connector. Otherwise it
 * takes a per-host lock, checks again, and builds a JMXMP connector inside a privileged action
 * with this class's loader as context loader. closeAll closes and drops every cached connector, so
 * the next get for a host connects anew.
 */
package jeus.management.enterprise.agent;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Hashtable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import jeus.security.base.SecurityCommonService;
import jeus.security.base.Subject;
import jeus.util.HostInfo;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JMXRemote;

public abstract class AbstractMBeanServerConnectionManager {
	/**
	 * One lock per host, created on first demand and never removed, so only one thread builds a
	 * given host's connector while other hosts proceed.
	 */
	protected static final ConcurrentMap<HostInfo, Lock> serverConnectionLockList
		= new ConcurrentHashMap<HostInfo, Lock>();
	/**
	 * Static, so every manager shares the same cached connectors; only closeAll removes entries.
	 */
	protected static final ConcurrentMap<HostInfo, JMXConnectorWrapper> serverConnectionMap
		= new ConcurrentHashMap<HostInfo, JMXConnectorWrapper>();
	protected final JeusLogger mxRemoteLogger = JeusLogger.getLogger("jeus.management.remote");

	/**
	 * Constructor.
	 */
	protected AbstractMBeanServerConnectionManager() {
	}

	protected MBeanServerConnection get(HostInfo hostInfo) throws IOException {
		// The cast selects the Hashtable overload, and with no environment the subject comes from
		// the current security context.
		return get(hostInfo, (Hashtable) null);
	}

	/**
	 * Returns JMX remote MBeanServerConnection for given host address and security profile.
	 * 
	 * @param hostInfo
	 *            host information
	 * @param loginInfo
	 *            login session information
	 * @return JMX remote MBeanServerConnection
	 * @throws IOException
	 *             will be thrown if connection failed
	 */
	public MBeanServerConnection get(HostInfo hostInfo, Subject loginInfo) throws IOException {
		Hashtable<String, Object> env = new Hashtable<String, Object>();
		// A null subject leaves env empty, so the overload below falls back to the current
		// subject.
		if (loginInfo != null)
			env.put("jeus.subject", loginInfo);
		return get(hostInfo, env);
	}

	/**
	 * Return JMX remote MBeanServerConnection for given host address, loginsession, and environment of JMX remote
	 * service.
	 * 
	 * @param hostInfo
	 *            host information
	 * @param environment
	 *            JMX remote service environment
	 * @return JMX remote MBeanServerConnection
	 * @throws IOException
	 *             will be thrown if connection failed
	 */
	public MBeanServerConnection get(HostInfo hostInfo, Hashtable<String, Object> environment) throws IOException {
		// The subject is looked up in this order: jeus.subject in the environment, then the naming
		// login entry, then the current thread's subject.
		Subject loginInfo = environment == null ? null
				: (Subject) environment.get("jeus.subject");
		// A naming context's environment (a client's pool made on lookup) carries its login there.
		if (loginInfo == null && environment != null)
			loginInfo = (Subject) environment.get("jeus.jndi.jns.loginsubject");
		if (loginInfo == null)
			loginInfo = SecurityCommonService.getCurrentSubject();

		if (mxRemoteLogger.isLoggable(JeusMessage_JMXRemote._13_LEVEL))
			mxRemoteLogger.log(JeusMessage_JMXRemote._13_LEVEL, JeusMessage_JMXRemote._13,
					new Object[] { hostInfo, environment, loginInfo, loginInfo.getRealSubject() });

		// 1. lock-free get mbsc
		JMXConnectorWrapper serverConnectionWrapper = serverConnectionMap.get(hostInfo);
		// A cached connector serves every login to that host; the caller's subject travels only in
		// the returned proxy.
		if (serverConnectionWrapper != null) {
			if (mxRemoteLogger.isLoggable(JeusMessage_JMXRemote._14_LEVEL))
				mxRemoteLogger.log(JeusMessage_JMXRemote._14_LEVEL, JeusMessage_JMXRemote._14, serverConnectionWrapper);
			return createMBeanServerConnectionWrapper(serverConnectionWrapper, loginInfo);
		}

		if (environment == null)
			environment = new Hashtable<String, Object>();

		// Stores the resolved subject so that a new connector authenticates as it; an explicit
		// jeus.subject entry is kept, and the caller's table is changed in place.
		if (!environment.containsKey("jeus.subject")) {
			environment.put("jeus.subject", loginInfo);
		}

		// 2. synchronized block with resource-specific lock.
		Lock serverConnectionLock = serverConnectionLockList.get(hostInfo);
		// Double-checked creation under the map's monitor makes two threads racing on a new host
		// end up with the same lock.
		if (serverConnectionLock == null) {
			synchronized (serverConnectionLockList) {
				serverConnectionLock = serverConnectionLockList.get(hostInfo);
				if (serverConnectionLock == null) {
					serverConnectionLock = new ReentrantLock();
					serverConnectionLockList.put(hostInfo, serverConnectionLock);
				}
			}
		}

		serverConnectionLock.lock();
		try {
			// 2.1 still absent ?
			serverConnectionWrapper = serverConnectionMap.get(hostInfo);
			if (serverConnectionWrapper != null) {
				if (mxRemoteLogger.isLoggable(JeusMessage_JMXRemote._15_LEVEL))
					mxRemoteLogger.log(JeusMessage_JMXRemote._15_LEVEL, JeusMessage_JMXRemote._15, hostInfo,
							serverConnectionWrapper);
				return createMBeanServerConnectionWrapper(serverConnectionWrapper, loginInfo);
			}

			// here, privileged action needed to use context class loader in physical Thread.
			JMXConnectorWrapper newConnectorWrapper = createJMXConnectorWrapperWithPrivilegedAction(hostInfo,
					loginInfo, environment);

			// 2.2 still absent.
			serverConnectionMap.put(hostInfo, newConnectorWrapper);
			return createMBeanServerConnectionWrapper(newConnectorWrapper, loginInfo);
		} finally {
			serverConnectionLock.unlock();
		}
	}

	MBeanServerConnectionWrapper createMBeanServerConnectionWrapper(
			JMXConnectorWrapper connectorWrapper, Subject loginInfo)
			throws IllegalArgumentException, IOException {

		// Each call returns a new proxy whose handler pairs the shared connector wrapper with this
		// caller's subject; the proxy is defined in the loader of the concrete manager class.
		return (MBeanServerConnectionWrapper) Proxy.newProxyInstance(getClass()
				.getClassLoader(), new Class[] { MBeanServerConnectionWrapper.class },
				new RemoteMBeanServerConnectionInvocationHandler(
						connectorWrapper, loginInfo));
	}

	private JMXConnectorWrapper createJMXConnectorWrapperWithPrivilegedAction(final HostInfo hostInfo,
			final Subject loginInfo, final Hashtable<String, Object> environment) throws IOException {
		try {
			return AccessController.doPrivileged(new PrivilegedExceptionAction<JMXConnectorWrapper>() {
				public JMXConnectorWrapper run() throws Exception {

					Thread currentThread = Thread.currentThread();
					ClassLoader previous = currentThread.getContextClassLoader();
					// The JMX connector factory looks up protocol providers through the context
					// loader by default, so it is switched to this class's loader for the connect
					// and restored in finally whether or not the connect succeeds.
					currentThread.setContextClassLoader(AbstractMBeanServerConnectionManager.class.getClassLoader());

					if (mxRemoteLogger.isLoggable(JeusMessage_JMXRemote._28_LEVEL))
						mxRemoteLogger.log(JeusMessage_JMXRemote._28_LEVEL, JeusMessage_JMXRemote._28,
								currentThread.getContextClassLoader());
					

					try {
						return createJMXConnectorWrapper(hostInfo, loginInfo, environment);
					} finally {
						currentThread.setContextClassLoader(previous);
					}
				}
			});
		} catch (PrivilegedActionException e) {
			// The only checked exception the connect path declares is IOException, so the wrapped
			// exception is rethrown as that type.
			throw (IOException) e.getException();
		}
	}

	private JMXConnectorWrapper createJMXConnectorWrapper(HostInfo hostInfo, Subject loginInfo, Hashtable<String, Object> environment)
			throws IOException {
		JMXServiceURL jmxServiceURL = new JMXServiceURL(
				"service:jmx:jmxmp" + "://" + hostInfo.composeServerAddress() + "/"
						+ "JeusMBeanServer");

		if (mxRemoteLogger.isLoggable(JeusMessage_JMXRemote._10_LEVEL))
			mxRemoteLogger.log(JeusMessage_JMXRemote._10_LEVEL, JeusMessage_JMXRemote._10, jmxServiceURL, loginInfo,
					new Throwable());

		// Points the factory at the JEUS protocol package for the jmxmp provider; this entry is
		// written into the caller's environment.
		environment.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "jeus.management.remote.protocol");
		JMXConnector jmxConnector = JMXConnectorFactory.connect(jmxServiceURL, environment);
		// The wrapper keeps the URL and the subject so that it can connect again on reconnect.
		return new JMXConnectorWrapperImpl(jmxConnector, jmxServiceURL, loginInfo);
	}

	/**
	 * Closes all registered JMX remote connections in this manager.
	 */
	public void closeAll() {
		// Checked without any lock, so a connector added at the same moment may be missed by this
		// call.
		if (serverConnectionMap.isEmpty())
			// quickly return if empty.
			return;

		// infrequent case will synchronize every connection entries.
		synchronized (serverConnectionMap) {
			// Holding the map's monitor serializes concurrent closeAll calls.
			for (JMXConnectorWrapper wrapper : serverConnectionMap.values()) {
				wrapper.close();
			}
			// After clearing, the next get for any host builds a fresh connector; the per-host
			// locks stay in their own map.
			serverConnectionMap.clear();
		}
	}
}
