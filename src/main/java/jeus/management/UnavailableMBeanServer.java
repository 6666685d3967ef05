/*
 * Implements the JMX MBeanServerConnection so that nearly every call fails with an IOException
 * that wraps a stored cause, and callers holding this connection see the failure through the
 * normal exception path. The only call that can return data is queryNames: for a
 * ConfigurationManagerAgentService query that names a server, it builds that MBean's name locally
 * without contacting anything. All methods share the one cause field, and setCause changes what
 * later calls report.
 */
package jeus.management;

import java.io.IOException;
import java.util.HashSet;
import java.util.Hashtable;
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
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;

public class UnavailableMBeanServer implements MBeanServerConnection {
	/**
	 * Wrapped into every IOException this class throws; if it is null, those exceptions carry a
	 * null cause.
	 */
	private Throwable cause;

	public UnavailableMBeanServer(Throwable cause) {
		this.cause = cause;
	}

	public Throwable getCause() {
		return cause;
	}

	/**
	 * Only calls made after this see the new cause; no synchronization guards the field.
	 */
	public void setCause(Throwable cause) {
		this.cause = cause;
	}

	/**
	 * Every createMBean overload fails the same way, so nothing is ever created or registered.
	 */
	public ObjectInstance createMBean(String className, ObjectName name) throws ReflectionException,
               InstanceAlreadyExistsException, MBeanRegistrationException,
               MBeanException, NotCompliantMBeanException, IOException {
		throw new IOException(cause);
	}

	public ObjectInstance createMBean(String className, ObjectName name,
               ObjectName loaderName)
        throws ReflectionException, InstanceAlreadyExistsException,
               MBeanRegistrationException, MBeanException,
               NotCompliantMBeanException, InstanceNotFoundException,
               IOException {
		throw new IOException(cause);
	}

	public ObjectInstance createMBean(String className, ObjectName name, Object params[],
               String signature[]) throws ReflectionException,
               InstanceAlreadyExistsException, MBeanRegistrationException,
               MBeanException, NotCompliantMBeanException, IOException {
		throw new IOException(cause);
	}

	public ObjectInstance createMBean(String className, ObjectName name,
               ObjectName loaderName, Object params[],
               String signature[])
        throws ReflectionException, InstanceAlreadyExistsException,
               MBeanRegistrationException, MBeanException,
               NotCompliantMBeanException, InstanceNotFoundException,
               IOException {
		throw new IOException(cause);
	}

	public void unregisterMBean(ObjectName name)
        throws InstanceNotFoundException, MBeanRegistrationException,
               IOException {
		throw new IOException(cause);
	}

	public ObjectInstance getObjectInstance(ObjectName name)
        throws InstanceNotFoundException, IOException {
		throw new IOException(cause);
	}

	public Set<ObjectInstance> queryMBeans(ObjectName name, QueryExp query) throws IOException {
		throw new IOException(cause);
	}

	/**
	 * Answers only a query for the ConfigurationManagerAgentService of a named server;
	 * every other query fails.
	 */
    public Set<ObjectName> queryNames(ObjectName name, QueryExp query) throws IOException {
		// Copies the key properties into a table of its own, because the result name is built by
		// overwriting entries of this copy; a null name throws NullPointerException here.
		Hashtable<String, String> keyProperties = new Hashtable<String, String>(name.getKeyPropertyList());
		// Only a query whose jeusType is exactly ConfigurationManagerAgentService is answered; a
		// query with no jeusType falls through to the IOException.
		if (keyProperties.get("jeusType") != null && keyProperties.get("jeusType").equals("ConfigurationManagerAgentService")) {
			String serverName = keyProperties.get("name");
			// Without a name key there is no server to build the name for, so the query fails like
			// any other.
			if (serverName != null) {
				Set<ObjectName> result = new HashSet<ObjectName>();
				// The result keeps every key of the query and adds these five, repeating the
				// server name three times; for example,
				// JEUS:jeusType=ConfigurationManagerAgentService,name=s1 yields a name with
				// j2eeType=JeusService, jeusType=ConfigurationManagerAgentService, name=s1,
				// JMXManager=s1 and J2EEServer=s1.
				keyProperties.put("j2eeType", "JeusService");
				keyProperties.put("jeusType", "ConfigurationManagerAgentService");
				keyProperties.put("name", serverName);
				keyProperties.put("JMXManager", serverName);
				keyProperties.put("J2EEServer", serverName);
				try {
					// The domain is always JEUS, whatever domain the query used, and the QueryExp
					// argument is never consulted.
					result.add(new ObjectName("JEUS", keyProperties));
				} catch (MalformedObjectNameException e) {
					// If the name cannot be built, the stack trace is printed and the empty set is
					// returned instead of an exception.
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				return result;
			}
		}
		// Every other query reaches this line, so callers see the same IOException as from the
		// other methods.
		throw new IOException(cause);
	}

	public boolean isRegistered(ObjectName name) throws IOException {
		throw new IOException(cause);
	}

	public Integer getMBeanCount() throws IOException {
		throw new IOException(cause);
	}

	public Object getAttribute(ObjectName name, String attribute)
        throws MBeanException, AttributeNotFoundException,
               InstanceNotFoundException, ReflectionException,
               IOException {
		throw new IOException(cause);
	}

	public AttributeList getAttributes(ObjectName name, String attributes[])
        throws InstanceNotFoundException, ReflectionException,
               IOException {
		throw new IOException(cause);
	}

	public void setAttribute(ObjectName name, Attribute attribute)
        throws InstanceNotFoundException, AttributeNotFoundException,
               InvalidAttributeValueException, MBeanException,
               ReflectionException, IOException {
		throw new IOException(cause);
	}

	public AttributeList setAttributes(ObjectName name, AttributeList attributes)
        throws InstanceNotFoundException, ReflectionException,
               IOException {
		throw new IOException(cause);
	}

	public Object invoke(ObjectName name, String operationName, Object params[],
              String signature[])
        throws InstanceNotFoundException, MBeanException,
               ReflectionException, IOException {
		throw new IOException(cause);
	}

	public String getDefaultDomain() throws IOException {
		throw new IOException(cause);
	}

	public String[] getDomains() throws IOException {
		throw new IOException(cause);
	}

	public void addNotificationListener(ObjectName name, NotificationListener listener,
                           NotificationFilter filter, Object handback)
        throws InstanceNotFoundException, IOException {
		throw new IOException(cause);
	}

	public void addNotificationListener(ObjectName name, ObjectName listener,
                           NotificationFilter filter, Object handback)
        throws InstanceNotFoundException, IOException {
		throw new IOException(cause);
	}

	public void removeNotificationListener(ObjectName name, ObjectName listener)
        throws InstanceNotFoundException, ListenerNotFoundException,
               IOException {
		throw new IOException(cause);
	}

	public void removeNotificationListener(ObjectName name, ObjectName listener,
                              NotificationFilter filter, Object handback)
        throws InstanceNotFoundException, ListenerNotFoundException,
               IOException {
		throw new IOException(cause);
	}

	public void removeNotificationListener(ObjectName name, NotificationListener listener)
        throws InstanceNotFoundException, ListenerNotFoundException,
               IOException {
		throw new IOException(cause);
	}

	public void removeNotificationListener(ObjectName name, NotificationListener listener,
                              NotificationFilter filter, Object handback)
        throws InstanceNotFoundException, ListenerNotFoundException,
               IOException {
		throw new IOException(cause);
	}

	public MBeanInfo getMBeanInfo(ObjectName name)
        throws InstanceNotFoundException, IntrospectionException,
               ReflectionException, IOException {
		throw new IOException(cause);
	}

	public boolean isInstanceOf(ObjectName name, String className)
        throws InstanceNotFoundException, IOException {
		throw new IOException(cause);
	}
}
