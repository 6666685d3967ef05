/*
 * Presents all running servers of the current JEUS domain as one MBeanServerConnection. Instances
 * are cached per connection environment. Each call is either routed to one server's connection,
 * obtained from MBeanServerConnectionManager2 with that environment, or fanned out to every alive
 * server with the results merged. Single-MBean operations pick the server from the JMXManager key
 * property of the ObjectName through findServer, and queries can be routed the same way. The
 * count, domain and unscoped query operations loop over the alive server names and skip any server
 * whose call fails with IOException.
 */
package jeus.management.enterprise.agent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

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
import javax.management.MBeanServerConnection;
import javax.management.NotCompliantMBeanException;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;

import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JMXRemote;
import jeus.util.server.JeusEnvironment;

/**
 * A MEJBUtility provides methods to access Remote Mbean Servers.
 * Using this class, we can obtain MBeanServerConnection of any
 * Remote JEUS server. Normally this class is obtained using the 
 * <code>getMEJBUtility</code> method.
 */
public class MEJBUtility implements MBeanServerConnection {

	private static final JeusLogger logger = JeusLogger.getLogger("jeus.management");

	/**
	 * Cache of instances keyed by a private copy of the environment each was created with; guarded
	 * by synchronizing on the map itself, both in getMEJBUtility and in clear.
	 */
	private static Map<Hashtable<String, Object>, MEJBUtility> utilities = new HashMap<Hashtable<String, Object>, MEJBUtility>();

	/**
	 * Passed to MBeanServerConnectionManager2 on every lookup, so all connections made through one
	 * instance share the same settings.
	 */
	private Hashtable<String, Object> env;

	private MEJBUtility(Hashtable<String, Object> env) {
		this.env = env;
	}

	// //////////////////////////////////////////////////////////////////////
	/**
	 * Returns a MEJBUtility object with default setting.
	 * 
	 * @return	MEJBUtility
	 */
	public static MEJBUtility getMEJBUtility() {
		return getMEJBUtility(null);
	}

	/**
	 * Returns a MEJBUtility object with given environments.
	 * 
	 * @param env	connection environment, may be null
	 * @return	MEJBUtility
	 */
	public static MEJBUtility getMEJBUtility(Map<String, Object> env) {
		// A null environment is treated as an empty one, so getMEJBUtility() and
		// getMEJBUtility(null) share one cached instance.
		if (env == null) {
			env = new Hashtable<String, Object>();
		}
		synchronized (utilities) {
			// The lookup works with any Map type because Map equality and hash codes depend only
			// on the entries: a HashMap holding {a=1} finds the instance cached for a Hashtable
			// holding {a=1}.
			MEJBUtility utility = utilities.get(env);
			if (utility != null) {
				if (logger.isLoggable(JeusMessage_JMXRemote._25_LEVEL)) {
					logger.log(JeusMessage_JMXRemote._25_LEVEL, JeusMessage_JMXRemote._25, utility);
				}
				return utility;
			}
	
			// The cache key and the instance's env are separate copies, so later changes to the
			// caller's map or to the instance's env leave the key unaffected.
			Hashtable<String, Object> environment = new Hashtable<String, Object>(env);
	
			utility = new MEJBUtility(environment);
			if (logger.isLoggable(JeusMessage_JMXRemote._26_LEVEL)) {
				logger.log(JeusMessage_JMXRemote._26_LEVEL, JeusMessage_JMXRemote._26, utility, env);
			}
	
			// The entry is added inside the same lock as the failed lookup, so concurrent callers
			// with equal environments receive the same instance.
			utilities.put(new Hashtable<String, Object>(env), utility);
			return utility;
		}
	}

	/**
	 * Returns the list of running JEUS servers in this JEUS domain.
	 * 
	 * @return array of remote server names
	 */
	public String[] getRemoteMBeanServerNames() {
		// Names come from the domain's list of alive servers at the moment of the call; each
		// fan-out operation takes a new snapshot.
		return JeusEnvironment.currentDomain().aliveServerNamesInDomain().toArray(new String[0]);
	}

	/**
	 * Returns the MBeanServerConnection of JEUS server that has the given
	 * <code>name</code>.
	 * 
	 * @param name	JEUS server name
	 * @return	MBeanServerConnection of the given JEUS server
	 * @throws IOException
	 */
	public MBeanServerConnection getRemoteMBeanServer(String name) throws IOException {
		if (logger.isLoggable(JeusMessage_JMXRemote._27_LEVEL)) {
			logger.log(JeusMessage_JMXRemote._27_LEVEL, JeusMessage_JMXRemote._27, this, env);
		}
		// A new lookup is made on every call with this instance's environment, and the manager may
		// add an SSL entry to that environment.
		return MBeanServerConnectionManager2.getInstance().getMBeanServerConnection(name, env);
	}

	/**
	 * Routes by the JMXManager key only. For example, an ObjectName with JMXManager=server1 goes
	 * to server1, while one without that key fails with IOException and is not searched for across
	 * servers.
	 */
	private MBeanServerConnection findServer(ObjectName on) throws IOException {
		if (on == null)
			throw new IllegalArgumentException(JeusMessageBundles.getMessage(JeusMessage_JMXRemote._209));

		String dedicatedJMXManager = on.getKeyProperty("JMXManager");

		if (dedicatedJMXManager != null) {
			return getRemoteMBeanServer(dedicatedJMXManager);
		} else {
			throw new IOException(ErrorMsgManager.getLocalizedString(JeusMessage_JMXRemote.JMX_07));
		}
	}

	/* (non-Javadoc)
	 * @see javax.management.MBeanServerConnection#queryNames(javax.management.ObjectName, javax.management.QueryExp)
	 */
	public Set<ObjectName> queryNames(ObjectName name, QueryExp query) throws IOException {

		// A null pattern skips routing entirely and queries every server.
		if (name != null) {
			// J2EEServer is checked before JMXManager, so a name carrying both keys goes to the
			// J2EEServer value.
			String dedicatedJMXManager = name.getKeyProperty("J2EEServer");
				
			if (dedicatedJMXManager == null) {
				dedicatedJMXManager = name.getKeyProperty("JMXManager");
			}
			
			if (dedicatedJMXManager != null) {
				MBeanServerConnection server = getRemoteMBeanServer(dedicatedJMXManager);
				// The routed query's result is returned as is, and its exceptions are not caught,
				// unlike in the fan-out below.
				return server.queryNames(name, query);
			}
		}

		// A set, so a name reported by more than one server is kept once.
		HashSet<ObjectName> names = new HashSet<ObjectName>();
		// Failing to obtain a connection is not caught and ends the whole query. An IOException
		// from the query itself is logged and that server is left out, so the result can be
		// partial.
		for (String serverName : getRemoteMBeanServerNames()) {
			MBeanServerConnection mbsc = getRemoteMBeanServer(serverName);
			try {
                names.addAll(mbsc.queryNames(name, query));
            } catch (IOException e) {
                if (logger.isLoggable(JeusMessage_JMXRemote._24_LEVEL)) {
                    logger.log(JeusMessage_JMXRemote._24_LEVEL, JeusMessage_JMXRemote._24, "queryNames", serverName, e);
                }
            }
		}
		
		return names;
	}

	/* (non-Javadoc)
	 * @see javax.management.MBeanServerConnection#isRegistered(javax.management.ObjectName)
	 */
	public boolean isRegistered(ObjectName on) throws IOException {
		// Any failure from the chosen server, including InstanceNotFoundException, reaches the
		// caller unchanged; no other server is tried.
		MBeanServerConnection svr = findServer(on);
		return svr.isRegistered(on);
	}

	/* (non-Javadoc)
	 * @see javax.management.MBeanServerConnection#getMBeanCount()
	 */
	public Integer getMBeanCount() throws IOException {
		int mBeanCount = 0;

		for (String serverName : getRemoteMBeanServerNames()) {
			MBeanServerConnection mbsc = getRemoteMBeanServer(serverName);
			try {
                // Each server's Integer is unboxed and added, and a server failing with
                // IOException adds nothing: counts 40 and 35 with a third server failing give 75.
                mBeanCount += mbsc.getMBeanCount();
            } catch (IOException e) {
                if (logger.isLoggable(JeusMessage_JMXRemote._24_LEVEL)) {
                    logger.log(JeusMessage_JMXRemote._24_LEVEL, JeusMessage_JMXRemote._24, "getMBeanCount", serverName, e);
                }
            }
		}
		
		return mBeanCount;
	}

	/* (non-Javadoc)
	 * @see javax.management.MBeanServerConnection#getMBeanInfo(javax.management.ObjectName)
	 */
	public MBeanInfo getMBeanInfo(ObjectName on) throws InstanceNotFoundException, IntrospectionException, ReflectionException, IOException {
		MBeanServerConnection server = findServer(on);
		return server.getMBeanInfo(on);
	}

	/* (non-Javadoc)
	 * @see javax.management.MBeanServerConnection#getAttribute(javax.management.ObjectName, java.lang.String)
	 */
	public Object getAttribute(ObjectName on, String attribute) throws MBeanException, AttributeNotFoundException, InstanceNotFoundException,
			ReflectionException, IOException {
		MBeanServerConnection svr = findServer(on);
		return svr.getAttribute(on, attribute);
	}

	/* (non-Javadoc)
	 * @see javax.management.MBeanServerConnection#getAttributes(javax.management.ObjectName, java.lang.String[])
	 */
	public AttributeList getAttributes(ObjectName on, String[] attributes) throws InstanceNotFoundException, ReflectionException, IOException {
		MBeanServerConnection svr = findServer(on);
		return svr.getAttributes(on, attributes);
	}

	/* (non-Javadoc)
	 * @see javax.management.MBeanServerConnection#setAttribute(javax.management.ObjectName, javax.management.Attribute)
	 */
	public void setAttribute(ObjectName on, Attribute attribute) throws InstanceNotFoundException, AttributeNotFoundException,
			InvalidAttributeValueException, MBeanException, ReflectionException,
			IOException {
		MBeanServerConnection svr = findServer(on);
		svr.setAttribute(on, attribute);
	}

	/* (non-Javadoc)
	 * @see javax.management.MBeanServerConnection#setAttributes(javax.management.ObjectName, javax.management.AttributeList)
	 */
	public AttributeList setAttributes(ObjectName on, AttributeList attributes) throws InstanceNotFoundException, ReflectionException,
			IOException {
		MBeanServerConnection svr = findServer(on);
		return svr.setAttributes(on, attributes);
	}

	/* (non-Javadoc)
	 * @see javax.management.MBeanServerConnection#invoke(javax.management.ObjectName, java.lang.String, java.lang.Object[], java.lang.String[])
	 */
	public Object invoke(ObjectName on, String operationName, Object[] params, String[] signature) throws InstanceNotFoundException, MBeanException,
			ReflectionException, IOException {
		MBeanServerConnection svr = findServer(on);
		return svr.invoke(on, operationName, params, signature);
	}

	/* (non-Javadoc)
	 * @see javax.management.MBeanServerConnection#getDefaultDomain()
	 */
	public String getDefaultDomain() throws IOException {
		// Answered by the local server's connection alone, not by the remote servers.
		return MBeanServerConnectionManager2.getInstance().getLocalMBeanServer().getDefaultDomain();
	}

	/* (non-Javadoc)
	 * @see javax.management.MBeanServerConnection#getDomains()
	 */
	public String[] getDomains() throws IOException {
		// A list rather than a set, so a domain present on two servers appears twice in the
		// result.
		ArrayList<String> domains = new ArrayList<String>();

		for (String serverName : getRemoteMBeanServerNames()) {
			MBeanServerConnection mbsc = getRemoteMBeanServer(serverName);
			try {
                domains.addAll(Arrays.asList(mbsc.getDomains()));
            } catch (IOException e) {
                if (logger.isLoggable(JeusMessage_JMXRemote._24_LEVEL)) {
                    logger.log(JeusMessage_JMXRemote._24_LEVEL, JeusMessage_JMXRemote._24, "getDomains", serverName, e);
                }
            }
		}
		
		return domains.toArray(new String[domains.size()]);
	}

	/* (non-Javadoc)
	 * @see javax.management.MBeanServerConnection#createMBean(java.lang.String, javax.management.ObjectName)
	 */
	public ObjectInstance createMBean(String className, ObjectName on) throws ReflectionException, InstanceAlreadyExistsException,
			MBeanException, NotCompliantMBeanException, IOException {
		// The createMBean overloads route by the JMXManager key like the other single-MBean calls,
		// so the new MBean's ObjectName must carry that key.
		MBeanServerConnection server = findServer(on);
		return server.createMBean(className, on);
	}

	/* (non-Javadoc)
	 * @see javax.management.MBeanServerConnection#createMBean(java.lang.String, javax.management.ObjectName, javax.management.ObjectName)
	 */
	public ObjectInstance createMBean(String className, ObjectName on, ObjectName loaderName) throws ReflectionException,
			InstanceAlreadyExistsException, MBeanException, NotCompliantMBeanException,
			InstanceNotFoundException, IOException {
		MBeanServerConnection server = findServer(on);
		return server.createMBean(className, on, loaderName);
	}

	/* (non-Javadoc)
	 * @see javax.management.MBeanServerConnection#createMBean(java.lang.String, javax.management.ObjectName, java.lang.Object[], java.lang.String[])
	 */
	public ObjectInstance createMBean(String className, ObjectName on, Object[] params, String[] signature) throws ReflectionException,
			InstanceAlreadyExistsException, MBeanException, NotCompliantMBeanException,
			IOException {
		MBeanServerConnection server = findServer(on);
		return server.createMBean(className, on, params, signature);
	}

	/* (non-Javadoc)
	 * @see javax.management.MBeanServerConnection#createMBean(java.lang.String, javax.management.ObjectName, javax.management.ObjectName, java.lang.Object[], java.lang.String[])
	 */
	public ObjectInstance createMBean(String className, ObjectName on, ObjectName loaderName, Object[] params, String[] signature)
			throws ReflectionException, InstanceAlreadyExistsException, MBeanException, NotCompliantMBeanException,
			InstanceNotFoundException, IOException {
		MBeanServerConnection server = findServer(on);
		return server.createMBean(className, on, loaderName, params, signature);
	}

	/* (non-Javadoc)
	 * @see javax.management.MBeanServerConnection#unregisterMBean(javax.management.ObjectName)
	 */
	public void unregisterMBean(ObjectName on) throws InstanceNotFoundException, MBeanRegistrationException, IOException {
		MBeanServerConnection svr = findServer(on);
		svr.unregisterMBean(on);
	}

	/* (non-Javadoc)
	 * @see javax.management.MBeanServerConnection#getObjectInstance(javax.management.ObjectName)
	 */
	public ObjectInstance getObjectInstance(ObjectName on) throws InstanceNotFoundException, IOException {
		MBeanServerConnection server = findServer(on);
		return server.getObjectInstance(on);
	}

	/* (non-Javadoc)
	 * @see javax.management.MBeanServerConnection#queryMBeans(javax.management.ObjectName, javax.management.QueryExp)
	 */
	public Set<ObjectInstance> queryMBeans(ObjectName on, QueryExp query) throws IOException {
		// Unlike queryNames, only the JMXManager key is used for routing here.
		HashSet<ObjectInstance> names = new HashSet<ObjectInstance>();		
		if (on != null) {
			String dedicatedJMXManager = on.getKeyProperty("JMXManager");
			if (dedicatedJMXManager != null) {
				MBeanServerConnection server = getRemoteMBeanServer(dedicatedJMXManager);
				return server.queryMBeans(on, query);
			}
		}

		// Same fan-out rule as queryNames: an IOException from a server's query is logged and that
		// server is skipped, while other failures end the call.
		for (String serverName : getRemoteMBeanServerNames()) {
			MBeanServerConnection mbsc = getRemoteMBeanServer(serverName);
			try {
                names.addAll(mbsc.queryMBeans(on, query));
            } catch (IOException e) {
                if (logger.isLoggable(JeusMessage_JMXRemote._24_LEVEL)) {
                    logger.log(JeusMessage_JMXRemote._24_LEVEL, JeusMessage_JMXRemote._24, "queryMBeans", serverName, e);
                }
            }
		}
		
		return names;
	}

	/* (non-Javadoc)
	 * @see javax.management.MBeanServerConnection#addNotificationListener(javax.management.ObjectName, javax.management.NotificationListener, javax.management.NotificationFilter, java.lang.Object)
	 */
	public void addNotificationListener(ObjectName on, NotificationListener listener, NotificationFilter filter, Object handback) throws InstanceNotFoundException,
			IOException {
		// Listener registration goes to the single server that owns the MBean; the listener object
		// is handed to that connection.
		MBeanServerConnection svr = findServer(on);
		svr.addNotificationListener(on, listener, filter, handback);
	}

	/* (non-Javadoc)
	 * @see javax.management.MBeanServerConnection#addNotificationListener(javax.management.ObjectName, javax.management.ObjectName, javax.management.NotificationFilter, java.lang.Object)
	 */
	public void addNotificationListener(ObjectName on, ObjectName listener, NotificationFilter filter, Object handback) throws InstanceNotFoundException,
			IOException {
		MBeanServerConnection svr = findServer(on);
		svr.addNotificationListener(on, listener, filter, handback);
	}

	/* (non-Javadoc)
	 * @see javax.management.MBeanServerConnection#removeNotificationListener(javax.management.ObjectName, javax.management.NotificationListener)
	 */
	public void removeNotificationListener(ObjectName on, NotificationListener listener) throws InstanceNotFoundException, ListenerNotFoundException,
			IOException {
		// Removal reaches the same server as the matching add as long as the ObjectName's
		// JMXManager value is the same.
		MBeanServerConnection svr = findServer(on);
		svr.removeNotificationListener(on, listener);
	}

	/* (non-Javadoc)
	 * @see javax.management.MBeanServerConnection#removeNotificationListener(javax.management.ObjectName, javax.management.NotificationListener, javax.management.NotificationFilter, java.lang.Object)
	 */
	public void removeNotificationListener(ObjectName on, NotificationListener listener, NotificationFilter filter, Object handback) throws InstanceNotFoundException,
			ListenerNotFoundException, IOException {
		MBeanServerConnection svr = findServer(on);
		svr.removeNotificationListener(on, listener, filter, handback);
	}

	/* (non-Javadoc)
	 * @see javax.management.MBeanServerConnection#removeNotificationListener(javax.management.ObjectName, javax.management.ObjectName)
	 */
	public void removeNotificationListener(ObjectName on, ObjectName listener) throws InstanceNotFoundException, ListenerNotFoundException, IOException {
		MBeanServerConnection svr = findServer(on);
		svr.removeNotificationListener(on, listener);
	}

	/* (non-Javadoc)
	 * @see javax.management.MBeanServerConnection#removeNotificationListener(javax.management.ObjectName, javax.management.ObjectName, javax.management.NotificationFilter, java.lang.Object)
	 */
	public void removeNotificationListener(ObjectName on, ObjectName listener, NotificationFilter filter, Object handback) throws InstanceNotFoundException,
			ListenerNotFoundException, IOException {
		MBeanServerConnection svr = findServer(on);
		svr.removeNotificationListener(on, listener, filter, handback);
	}

	/* (non-Javadoc)
	 * @see javax.management.MBeanServerConnection#isInstanceOf(javax.management.ObjectName, java.lang.String)
	 */
	public boolean isInstanceOf(ObjectName on, String className) throws InstanceNotFoundException, IOException {
		MBeanServerConnection svr = findServer(on);
		return svr.isInstanceOf(on, className);
	}

	/**
	 * Empties the instance cache. Instances already returned keep working, but the next
	 * getMEJBUtility call for any environment builds a new instance.
	 */
	public static void clear() {
		synchronized (utilities) {
			utilities.clear();
		}
	}
}
