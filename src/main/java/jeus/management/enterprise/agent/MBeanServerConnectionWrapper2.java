/*
 * Presents one MBeanServerConnection that forwards each call to a delegate and, for remote
 * connections, replaces that delegate after a call fails with IOException or the connector reports
 * itself closed. The local constructor wraps an MBeanServer in JeusMBeanServerAccessController and
 * never reconnects; the remote constructors keep a JMXServiceURL, or a JNDI context and name, from
 * which retryAndSet opens a new connector. Forwarding methods run checkIfValid, read connectionId,
 * call the delegate, and on IOException call retryAndSet with that id and repeat the call once.
 * The shared atomics and connectLock let one thread reconnect while the others wait.
 */
package jeus.management.enterprise.agent;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.InvalidAttributeValueException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.NotCompliantMBeanException;
import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;
import javax.management.remote.JMXConnectionNotification;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXServiceURL;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import jeus.management.JeusMBeanServerAccessController;
import jeus.management.remote.ClientSideJeusMPUtility;
import jeus.security.base.Subject;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JMXRemote;
import jeus.util.properties.JeusJMXProperties;

public class MBeanServerConnectionWrapper2 implements MBeanServerConnection, NotificationListener
{
	/**
	 * Per-thread switch read by retryAndSet: unset or TRUE allows reconnecting after a failed
	 * call, FALSE makes that call fail instead; the checkIfValid path reconnects whatever its
	 * value.
	 */
	private static final ThreadLocal <Boolean> retryMode = new ThreadLocal <Boolean> ();

	/**
	 * Set by handleNotification when the connector reports CLOSED and cleared after a reconnect;
	 * checkIfValid tests it before each forwarded call.
	 */
	private final AtomicBoolean isClosed = new AtomicBoolean();
	/**
	 * True while one thread is building a new connector; other threads in retryAndSet wait on
	 * connectCondition until it is cleared.
	 */
	private final AtomicBoolean isConnecting = new AtomicBoolean();
	/**
	 * Generation counter, raised by one after each successful reconnect; a caller compares the
	 * value it read before its failed call with the current one to learn whether another thread
	 * has already reconnected.
	 */
	private final AtomicLong connectionId = new AtomicLong();
	/**
	 * Fair lock guarding the isConnecting handoff and the connectionId bump; it is not held while
	 * the new connector is being opened.
	 */
	private final Lock connectLock = new ReentrantLock (true);
	private final Condition connectCondition = connectLock.newCondition();

	private volatile JMXConnector jmxConnector;
	/**
	 * Volatile so a delegate replaced by the reconnecting thread is seen by threads entering the
	 * forwarding methods.
	 */
	private volatile MBeanServerConnection delegated;

	private final JMXServiceURL jmxServiceURL;
	private final InitialContext initialJNDIContext;
	private final String jndiName;
	private final JeusLogger mxRemotelogger;
	private final Subject cachedLoginInfo;
	/**
	 * Milliseconds each wait in retryAndSet may last before isConnecting is checked again; zero
	 * means waiting without a limit.
	 */
	private final long connectTimeout;
	private final boolean localMBS;

	/**
	 * Local form: calls go to the given MBeanServer through JeusMBeanServerAccessController with
	 * loginInfo, there is no connector, and localMBS makes every retry rethrow the failure.
	 */
	MBeanServerConnectionWrapper2 (MBeanServer mBeanServer, Subject loginInfo)
	{
		this.delegated = new JeusMBeanServerAccessController (loginInfo, mBeanServer);
		this.jmxServiceURL = null;
		this.initialJNDIContext = null;
		this.jndiName = null;
		this.cachedLoginInfo = loginInfo;
		this.connectTimeout = 0;
		this.mxRemotelogger = JeusLogger.getLogger ("jeus.management.remote");
		this.localMBS = true;
	}

	/**
	 * Remote form that reconnects by creating a new client for jmxServiceURL with loginInfo in its
	 * environment.
	 */
	MBeanServerConnectionWrapper2 (JMXConnector jmxConnector, JMXServiceURL jmxServiceURL, Subject loginInfo) throws IOException
	{
		assert jmxConnector != null;

		this.jmxConnector = jmxConnector;
		this.initialJNDIContext = null;
		this.jndiName = null;
		this.delegated = jmxConnector.getMBeanServerConnection();
		this.jmxServiceURL = jmxServiceURL;
		this.cachedLoginInfo = loginInfo;
		this.mxRemotelogger = JeusLogger.getLogger ("jeus.management.remote");

		// Long.getLong yields null when the property is missing or not a number, so the timeout
		// falls back to 10000 ms; a property value of 3000 gives 3000.
		final Long connectTimeoutAsLong = Long.getLong ("jmx.remote.x.client.connected.state.timeout");
		if (connectTimeoutAsLong == null)
			this.connectTimeout = 10000L;
		else
			this.connectTimeout = connectTimeoutAsLong;

		// Registers this object for connection notifications so handleNotification can mark the
		// wrapper closed.
		jmxConnector.addConnectionNotificationListener (this, null, null);
		this.localMBS = false;
	}

	/**
	 * Remote form that reconnects by looking jndiName up in initialJNDIContext and connecting the
	 * JMXConnector bound there.
	 */
	MBeanServerConnectionWrapper2 (JMXConnector jmxConnector, InitialContext initialJNDIContext, String jndiName, Subject loginInfo) throws IOException
	{
		assert jmxConnector != null;

		this.jmxConnector = jmxConnector;
		this.delegated = jmxConnector.getMBeanServerConnection();
		this.jmxServiceURL = null;
		this.initialJNDIContext = initialJNDIContext;
		this.jndiName = jndiName;
		this.cachedLoginInfo = loginInfo;
		this.mxRemotelogger = JeusLogger.getLogger ("jeus.management.remote");

		final Long connectTimeoutAsLong = Long.getLong ("jmx.remote.x.client.connected.state.timeout");
		if (connectTimeoutAsLong == null)
			this.connectTimeout = 10000L;
		else
			this.connectTimeout = connectTimeoutAsLong;

		jmxConnector.addConnectionNotificationListener (this, null, null);
		this.localMBS = false;
	}

	/**
	 * Returns the current connector, which is null for the local form and after close, and changes
	 * on each reconnect.
	 */
	JMXConnector getJMXConnector()
	{
		return jmxConnector;
	}

	/**
	 * Closes the current connector, ignoring IOException, and drops the reference; retryAndSet
	 * calls it before opening a replacement, and delegated and the state flags are left untouched.
	 */
	void close()
	{
		if (jmxConnector != null)
			try { jmxConnector.close(); } catch (IOException th) {}
		
		jmxConnector = null;
	}

	private void checkIfValid() throws IOException
	{
		// Passes the current connectionId as the failed id, so a reconnect happens unless another
		// thread completes one first; alreadyClosed=true makes this path ignore retryMode.
		if (isClosed.get())
			retryAndSet (connectionId.get(), null, true);
	}

	/**
	 * Only a CLOSED connection notification changes state; other types are ignored, and the
	 * handback argument is not read.
	 */
	public void handleNotification (Notification notification, Object connector)
	{
		if (notification != null)
		{
			JMXConnectionNotification noti = (JMXConnectionNotification)notification;

			if (JMXConnectionNotification.CLOSED.equals (noti.getType()))
				isClosed.set (true);
		}
	}

	/**
	 * Retry after a failed call: unlike the checkIfValid path, this one honours a retryMode of
	 * FALSE.
	 */
	private void retryAndSet (long failedId, IOException originalEx) throws IOException
	{
		retryAndSet (failedId, originalEx, false);
	}

	private void retryAndSet (long failedId, IOException originalEx, boolean alreadyClosed) throws IOException
	{
		// The local form cannot reconnect, so it rethrows the caller's exception or, when called
		// from checkIfValid, a new one.
		if (localMBS)
			throw originalEx==null?new IOException ("MBeanServerConnection is already closed."):originalEx;

		// With retries turned off for this thread, a failed call marks the wrapper closed so a
		// later checkIfValid reconnects, and the failure is rethrown.
		if (!alreadyClosed && retryMode.get() != null && retryMode.get() == Boolean.FALSE)
		{
			if (originalEx != null)
				isClosed.compareAndSet (false, true);

			throw originalEx == null ? new IOException ("MBeanServerConnection is already closed.") : originalEx;
		}

		mxRemotelogger.log (JeusMessage_JMXRemote._2_LEVEL, JeusMessage_JMXRemote._2, (jmxServiceURL == null ? jndiName : jmxServiceURL.toString()), connectTimeout);

		connectLock.lock();
		try
		{
			// A loop rather than one wait: a timed await that expires just rechecks isConnecting,
			// so a thread keeps waiting as long as another reconnect is in progress.
			while (isConnecting.get())
			{
				if (connectTimeout == 0L)
					connectCondition.await();
				else
					connectCondition.await (connectTimeout, TimeUnit.MILLISECONDS);
			}

			// another thread already reconnected
			if (connectionId.get() != failedId)
			{
				mxRemotelogger.log (JeusMessage_JMXRemote._11_LEVEL, JeusMessage_JMXRemote._11, (jmxServiceURL == null ? jndiName : jmxServiceURL.toString()));
				return;
			}
			// Example: threads A and B both read id 5 and fail; A arrives first and claims the
			// reconnect while B waits above, A raises the id to 6 and signals all, and B then
			// finds 6 differs from 5 and returns to repeat its call on A's new delegate.
			isConnecting.set (true);
		}
		catch (InterruptedException th)
		{
			// Interruption while waiting is reported as an IOException naming the target; this
			// thread never set isConnecting, so nothing needs undoing.
			throw new IOException (Thread.currentThread().getName() + " interrupted : failed to reconnect to " + (jmxServiceURL == null?jndiName:jmxServiceURL.toString()));
		}
		finally
		{
			connectLock.unlock();
		}

		// The work below runs without connectLock; isConnecting being true keeps other threads
		// waiting until one of the later locked blocks clears it.
		close();
		
		// Kept to compare with the connection the new connector hands back.
		MBeanServerConnection oldDelegated = delegated;

		try
		{
			if (jmxServiceURL != null)
			{
				Hashtable <String, Object> env = new Hashtable<String, Object> ();
				// The cached Subject is passed under "jeus.subject" so the new client uses the
				// same identity as the first connection.
				env.put ("jeus.subject", cachedLoginInfo);
				jmxConnector = ClientSideJeusMPUtility.createJeusMPClient (jmxServiceURL, env, JeusJMXProperties.CHECK_TIMEOUT);
			}
			else 
			{
				// The JNDI path expects the bound object to be a JMXConnector and connects it
				// here.
				jmxConnector = (JMXConnector)initialJNDIContext.lookup(jndiName);
				jmxConnector.connect();
			}

			delegated = jmxConnector.getMBeanServerConnection();
			// Cleared only after delegated points to the new connection, so checkIfValid on
			// another thread does not start a second reconnect.
			isClosed.set (false);
			mxRemotelogger.log (JeusMessage_JMXRemote._4_LEVEL, JeusMessage_JMXRemote._4, (jmxServiceURL == null ? jndiName : jmxServiceURL.toString()));
		}
		catch (NamingException th)
		{
			// On failure the claim is released and one waiter woken; since connectionId is
			// unchanged, that waiter attempts the reconnect itself. NamingException is wrapped to
			// fit the IOException contract.
			connectLock.lock();
			try
			{
				isConnecting.set (false);
				connectCondition.signal();
			}
			finally
			{
				connectLock.unlock();
			}
			throw new IOException (th);
		}
		catch (IOException | RuntimeException th)
		{
			// Same release for I/O and runtime failures, which are rethrown unchanged, so the
			// caller's call is not repeated.
			connectLock.lock();
			try
			{
				isConnecting.set (false);
				connectCondition.signal();
			}
			finally
			{
				connectLock.unlock();
			}

			throw th;
		}

		connectLock.lock();

		// If the new connector handed back the very same connection object as before, the wrapper
		// stays marked closed and the next call reconnects again.
		if (oldDelegated == delegated)
			isClosed.set (true);

		try
		{
			// Raising the id in the same locked block that clears isConnecting means every waiter
			// woken by signalAll sees the new generation and returns without reconnecting.
			connectionId.incrementAndGet();
			isConnecting.set (false);
			connectCondition.signalAll();
		}
		finally
		{
			connectLock.unlock();
		}
	}

	public ObjectInstance createMBean (String className, ObjectName objectName) throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException, NotCompliantMBeanException, IOException
	{
		// Reconnects first if a CLOSED notification arrived; the id is read afterwards so it names
		// the connection this call will use.
		checkIfValid();
		final long id = connectionId.get();

		try 
		{
			return delegated.createMBean (className, objectName);
		}
		catch (IOException th)
		{
			// Passes the id read before the call. If another thread reconnected first,
			// retryAndSet returns at once, and the single repeated call can throw again without
			// another retry.
			retryAndSet (id, th);
			return delegated.createMBean (className, objectName);
		}
	}

	public ObjectInstance createMBean (String className, ObjectName objectName, ObjectName loaderName) throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException, NotCompliantMBeanException, InstanceNotFoundException, IOException
	{
		checkIfValid();
		final long id = connectionId.get();

		try 
		{
			return delegated.createMBean (className, objectName, loaderName);
		}
		catch (IOException th)
		{
			retryAndSet (id, th);
			return delegated.createMBean (className, objectName, loaderName);
		}
	}

	public ObjectInstance createMBean (String className, ObjectName name, Object[] params, String[] signature) throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException, NotCompliantMBeanException, IOException
	{
		checkIfValid();
		final long id = connectionId.get();

		try 
		{
			return delegated.createMBean (className, name, params, signature);
		}
		catch (IOException th)
		{
			retryAndSet (id, th);
			return delegated.createMBean (className, name, params, signature);
		}
	}

	public ObjectInstance createMBean (String className, ObjectName name, ObjectName loaderName, Object[] params, String[] signature) throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException, NotCompliantMBeanException, InstanceNotFoundException, IOException
	{
		checkIfValid();
		final long id = connectionId.get();

		try 
		{
			return delegated.createMBean (className, name, loaderName, params, signature);
		}
		catch (IOException th)
		{
			retryAndSet (id, th);
			return delegated.createMBean (className, name, loaderName, params, signature);
		}
	}

	public void unregisterMBean (ObjectName objectName) throws InstanceNotFoundException, MBeanRegistrationException, IOException
	{
		checkIfValid();
		final long id = connectionId.get();

		try 
		{
			delegated.unregisterMBean (objectName);
		}
		catch (IOException th)
		{
			retryAndSet (id, th);
			delegated.unregisterMBean (objectName);
		}
	}

	// Query & Get
	public ObjectInstance getObjectInstance (ObjectName objectName) throws InstanceNotFoundException, IOException
	{
		checkIfValid();
		final long id = connectionId.get();

		try 
		{
			return delegated.getObjectInstance (objectName);
		}
		catch (IOException th)
		{
			retryAndSet (id, th);
			return delegated.getObjectInstance (objectName);
		}
	}

	public Set<ObjectInstance> queryMBeans (ObjectName objectName, QueryExp queryExp) throws IOException
	{
		checkIfValid();
		final long id = connectionId.get();

		try 
		{
			return delegated.queryMBeans (objectName, queryExp);
		}
		catch (IOException th)
		{
			retryAndSet (id, th);
			return delegated.queryMBeans (objectName, queryExp);
		}
	}

	public Set<ObjectName> queryNames (ObjectName objectName, QueryExp queryExp) throws IOException
	{
		checkIfValid();
		final long id = connectionId.get();

		try 
		{
			return delegated.queryNames (objectName, queryExp);
		}
		catch (IOException th)
		{
			retryAndSet (id, th);
			return delegated.queryNames (objectName, queryExp);
		}
	}

	public boolean isRegistered (final ObjectName objectName) throws IOException
	{
		checkIfValid();
		final long id = connectionId.get();

		try 
		{
			return delegated.isRegistered (objectName);
		}
		catch (IOException th)
		{
			retryAndSet (id, th);
			return delegated.isRegistered (objectName);
		}
	}

	public Integer getMBeanCount() throws IOException
	{
		checkIfValid();
		final long id = connectionId.get();

		try 
		{
			return delegated.getMBeanCount();
		}
		catch (IOException th)
		{
			retryAndSet (id, th);
			return delegated.getMBeanCount();
		}
	}

	// attribute
	public Object getAttribute (ObjectName objectName, String attribute) throws MBeanException, AttributeNotFoundException, InstanceNotFoundException, ReflectionException, IOException
	{
		checkIfValid();
		final long id = connectionId.get();

		try 
		{
			return delegated.getAttribute (objectName, attribute);
		}
		catch (IOException th)
		{
			retryAndSet (id, th);
			return delegated.getAttribute (objectName, attribute);
		}
	}

	public AttributeList getAttributes (ObjectName objectName, String[] attrs) throws InstanceNotFoundException, ReflectionException, IOException
	{
		checkIfValid();
		final long id = connectionId.get();

		try 
		{
			return delegated.getAttributes (objectName, attrs);
		}
		catch (IOException th)
		{
			retryAndSet (id, th);
			return delegated.getAttributes (objectName, attrs);
		}
	}

	public void setAttribute (ObjectName objectName, Attribute attribute) throws InstanceNotFoundException, AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException, IOException
	{
		checkIfValid();
		final long id = connectionId.get();

		try 
		{
			delegated.setAttribute (objectName, attribute);
		}
		catch (IOException th)
		{
			retryAndSet (id, th);
			delegated.setAttribute (objectName, attribute);
		}
	}

	public AttributeList setAttributes (ObjectName objectName, AttributeList newAttributes) throws InstanceNotFoundException, ReflectionException, IOException
	{
		checkIfValid();
		final long id = connectionId.get();

		try 
		{
			return delegated.setAttributes (objectName, newAttributes);
		}
		catch (IOException th)
		{
			retryAndSet (id, th);
			return delegated.setAttributes (objectName, newAttributes);
		}
	}

	// invoke
	public Object invoke (ObjectName objectName, String operationName, Object[] params, String[] signature) throws InstanceNotFoundException, MBeanException, ReflectionException, IOException
	{
		checkIfValid();
		final long id = connectionId.get();

		try 
		{
			return delegated.invoke (objectName, operationName, params, signature);
		}
		catch (IOException th)
		{
			retryAndSet (id, th);
			return delegated.invoke (objectName, operationName, params, signature);
		}
	}

	// delegation
	public String getDefaultDomain() throws IOException
	{
		checkIfValid();
		final long id = connectionId.get();

		try 
		{
			return delegated.getDefaultDomain();
		}
		catch (IOException th)
		{
			retryAndSet (id, th);
			return delegated.getDefaultDomain();
		}
	}

	public String[] getDomains() throws IOException
	{
		checkIfValid();
		final long id = connectionId.get();

		try 
		{
			return delegated.getDomains();
		}
		catch (IOException th)
		{
			retryAndSet (id, th);
			return  delegated.getDomains();
		}
	}

	public void addNotificationListener (ObjectName name, NotificationListener notificationlistener, NotificationFilter notificationfilter, Object handback) throws InstanceNotFoundException, IOException
	{
		checkIfValid();
		final long id = connectionId.get();

		try 
		{
			delegated.addNotificationListener (name, notificationlistener, notificationfilter, handback);
		}
		catch (IOException th)
		{
			retryAndSet (id, th);
			delegated.addNotificationListener (name, notificationlistener, notificationfilter, handback);
		}

		// Besides the MBean registration, the listener is added to the current connector for
		// connection notifications with the same filter and handback; skipped when there is no
		// connector, as in the local form.
		if (jmxConnector != null)
			jmxConnector.addConnectionNotificationListener (notificationlistener, notificationfilter, handback);
	}

	/**
	 * The listener is named by ObjectName here, so only the MBean registration is made and nothing
	 * is added to the connector.
	 */
	public void addNotificationListener (ObjectName name, ObjectName notificationlistener, NotificationFilter notificationfilter, Object handback) throws InstanceNotFoundException, IOException
	{
		checkIfValid();
		final long id = connectionId.get();

		try 
		{
			delegated.addNotificationListener (name, notificationlistener, notificationfilter, handback);
		}
		catch (IOException th)
		{
			retryAndSet (id, th);
			delegated.addNotificationListener (name, notificationlistener, notificationfilter, handback);
		}
	}

	public void removeNotificationListener (ObjectName name, ObjectName notificationlistener) throws InstanceNotFoundException, ListenerNotFoundException, IOException
	{
		checkIfValid();
		final long id = connectionId.get();

		try 
		{
			delegated.removeNotificationListener (name, notificationlistener);
		}
		catch (IOException th)
		{
			retryAndSet (id, th);
			delegated.removeNotificationListener (name, notificationlistener);
		}
	}

	public void removeNotificationListener (ObjectName name, ObjectName notificationlistener, NotificationFilter notificationfilter, Object handback) throws InstanceNotFoundException, ListenerNotFoundException, IOException
	{
		checkIfValid();
		final long id = connectionId.get();

		try 
		{
			delegated.removeNotificationListener (name, notificationlistener, notificationfilter, handback);
		}
		catch (IOException th)
		{
			retryAndSet (id, th);
			delegated.removeNotificationListener (name, notificationlistener, notificationfilter, handback);
		}
	}

	public void removeNotificationListener(ObjectName name, NotificationListener notificationlistener) throws InstanceNotFoundException, ListenerNotFoundException, IOException
	{
		checkIfValid();
		final long id = connectionId.get();

		try 
		{
			delegated.removeNotificationListener (name, notificationlistener);
		}
		catch (IOException th)
		{
			retryAndSet (id, th);
			delegated.removeNotificationListener (name, notificationlistener);
		}
			
		// Removes the connector registration made by addNotificationListener; reached only when
		// the MBean-side removal did not throw.
		if (jmxConnector != null)
			jmxConnector.removeConnectionNotificationListener (notificationlistener);
	}

	public void removeNotificationListener (ObjectName name, NotificationListener notificationlistener, NotificationFilter notificationfilter, Object handback) throws InstanceNotFoundException, ListenerNotFoundException, IOException
	{
		checkIfValid();
		final long id = connectionId.get();

		try 
		{
			delegated.removeNotificationListener (name, notificationlistener, notificationfilter, handback);
		}
		catch (IOException th)
		{
			retryAndSet (id, th);
			delegated.removeNotificationListener (name, notificationlistener, notificationfilter, handback);
		}

		// Matches on the same listener, filter and handback passed to addNotificationListener.
		if (jmxConnector != null)
			jmxConnector.removeConnectionNotificationListener (notificationlistener, notificationfilter, handback);
	}


	public MBeanInfo getMBeanInfo(ObjectName name) throws InstanceNotFoundException, IntrospectionException, ReflectionException, IOException
	{
		checkIfValid();
		final long id = connectionId.get();

		try 
		{
			return delegated.getMBeanInfo (name);
		}
		catch (IOException th)
		{
			retryAndSet (id, th);
			return delegated.getMBeanInfo (name);
		}
	}

	public boolean isInstanceOf(ObjectName name, String className) throws InstanceNotFoundException, IOException
	{
		checkIfValid();
		final long id = connectionId.get();

		try 
		{
			return delegated.isInstanceOf (name, className);
		}
		catch (IOException th)
		{
			retryAndSet (id, th);
			return delegated.isInstanceOf (name, className);
		}
	}

	/**
	 * Affects only the calling thread; boxing flag yields the Boolean.FALSE constant that
	 * retryAndSet compares against by identity.
	 */
	public static void changeRetryMode (boolean flag)
	{
		retryMode.set (flag);
	}

	/**
	 * Returns null if this thread never called changeRetryMode, which retryAndSet treats like
	 * TRUE.
	 */
	public static Boolean getRetryMode()
	{
		return retryMode.get();
	}
}
