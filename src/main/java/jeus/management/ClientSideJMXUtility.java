/*
 * Helpers for JMX ObjectNames: reading key properties with an empty-string fallback, building
 * pattern queries that must match exactly one MBean, composing name strings in a fixed key order,
 * and creating MBeanServerInvocationHandler proxies singly or in arrays.
 */
package jeus.management;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JMX;

/**
 * This class provides useful utility functions for JEUS Managements.
 * 
 *
 */
public class ClientSideJMXUtility {
	/**
	 * Converts each element with toString in iteration order; the array length comes from size().
	 */
	public static String[] getAsStringArray(Collection vms) {
		Iterator it = vms.iterator();
		String[] jvms = new String[vms.size()];
		int i = 0;
		while (it.hasNext())
			jvms[i++] = it.next().toString();
		return jvms;
	}

	public static String[] getNameStringArray(ObjectName[] vms) {
		String[] jvms = new String[vms.length];
		for (int i = 0; i < vms.length; i++) {
			ObjectName vm = vms[i];
			// getKeyProperty yields null when the name key is absent, so entries may be null,
			// unlike getNameValue, which returns "".
			jvms[i] = vm.getKeyProperty("name");
		}
		return jvms;
	}

	public static String getNameStrings(ObjectName[] objectNames) {
		StringBuilder namesString = new StringBuilder();
		for (ObjectName vm : objectNames) {
			// Every name is followed by a space, leaving a trailing space; an empty array gives
			// "".
			namesString.append(vm.getKeyProperty("name")).append(" ");
		}
		return namesString.toString();
	}

	public static String getJ2eeType(ObjectName pName) {
		String lType = null;
		if (pName != null) {
			lType = pName.getKeyPropertyList().get("j2eeType");
		}
		// A null ObjectName or a missing key both yield "" rather than null.
		return (lType == null) ? "" : lType;
	}

	public static String getJeusType(ObjectName pName) {
		String lType = null;
		if (pName != null) {
			lType = pName.getKeyPropertyList().get("jeusType");
		}
		return (lType == null) ? "" : lType;
	}

	public static String getNameValue(ObjectName objName) {
		String value = null;
		if (objName != null) {
			value = objName.getKeyPropertyList().get("name");
		}
		return (value == null) ? "" : value;
	}

	public static String getSpecifiedValue(ObjectName objName, String name) {
		String value = null;
		if (objName != null) {
			value = objName.getKeyPropertyList().get(name);
		}
		return (value == null) ? "" : value;
	}

	public static ObjectName getPatternedObjectName(String domain, Hashtable keyMap) throws MalformedObjectNameException {
		ObjectName name = new ObjectName(domain, keyMap);
		// Appending ",*" makes a property-list pattern that matches MBeans having at least these
		// keys plus any others, e.g. domain JEUS with j2eeType=JeusService becomes
		// JEUS:j2eeType=JeusService,*.
		return new ObjectName(name.toString() + ",*");
	}

	/**
	 * this method convert input string to valid JMX Name form.
	 * 
	 * @param _name
	 * @return Convert :-> _
	 */
	public static String toMbeanName(String _name) {
		// Null input returns null instead of throwing.
		if (_name == null) {
			return null;
		}

		char data[] = _name.toCharArray();

		// Output has the same length as the input and only ':' is replaced, so "a:b:c" becomes
		// "a_b_c".
		char _transForm[] = new char[data.length];
		for (int i = 0; i < data.length; i++) {
			char c = data[i];
			switch (c) {
			case ':':
				_transForm[i] = '_';
				break;
			default:
				_transForm[i] = c;
			}
		}

		return new String(_transForm);
	}

	public static ObjectName queryJDBCResourceService(MBeanServerConnection utility, String serverName)
			throws JeusManagementException {
		Hashtable<String, String> table = new Hashtable<String, String>();
		table.put("j2eeType", "JeusService");
		table.put("jeusType", "JDBCResourceService");
		// With a null serverName both server keys are left out, so the pattern may match the
		// service on several servers and the query below then throws.
		if (serverName != null) {
			table.put("J2EEServer", serverName);
			table.put("JMXManager", serverName);
		}
		return queryObjectNameWithTable(utility, table);
	}

	public static ObjectName queryObjectNameWithTable(MBeanServerConnection connection, Hashtable table)
			throws JeusManagementException {
		ObjectName queryName;
		try {
			queryName = ClientSideJMXUtility.getPatternedObjectName("JEUS", table);
		} catch (MalformedObjectNameException e) {
			throw new JeusManagementException(JeusMessageBundles.getMessage(JeusMessage_JMX._264), e);
		}

		Set names;
		try {
			names = connection.queryNames(queryName, null);
		} catch (IOException e) {
			throw new JeusManagementException(JeusMessageBundles.getMessage(JeusMessage_JMX._265, queryName), e);
		}

		// Exactly one match is required: more than one raises JMX_140, none raises JMX_139.
		if (names.size() > 1) {
			throw new JeusManagementException(JeusMessage_JMX.JMX_140, queryName);
		} else if (names.size() == 0) {
			throw new JeusManagementException(JeusMessage_JMX.JMX_139, queryName);
		}

		return (ObjectName) names.iterator().next();
	}

	/**
	 * Builds JEUS:key=value pairs in a fixed order: j2eeType, jeusType, JMXManager, parent keys in
	 * array order, isTargetable, remaining entries in map order, then name last without a trailing
	 * comma. Example {j2eeType=J2EEServer, JMXManager=s1, name=s1} gives
	 * JEUS:j2eeType=J2EEServer,JMXManager=s1,name=s1. Keys are removed from prop, so the caller's
	 * map is emptied.
	 */
	public static String makeObjectNameFromMap(Map prop, String[] parentMap) {
		StringBuffer buffer = new StringBuffer("JEUS").append(":");

		addKeyProperty("j2eeType", prop, buffer, true);
		addKeyProperty("jeusType", prop, buffer, true);
		addKeyProperty("JMXManager", prop, buffer, true);
		if (parentMap != null) {
			for (String parentKey : parentMap) {
				addKeyProperty(parentKey, prop, buffer, true);
			}
		}
		addKeyProperty("isTargetable", prop, buffer, true);

		String nameValue = (String) prop.remove("name");
		for (Object o : prop.entrySet()) {
			Map.Entry entry = (Map.Entry) o;
			addKeyProperty((String) entry.getKey(), entry.getValue(), buffer, true);
		}

		addKeyProperty("name", nameValue, buffer, false);

		return buffer.toString();
	}

	private static void addKeyProperty(String key, Map prop, StringBuffer buffer, boolean addComma) {
		// Removing the key keeps the later loop over remaining entries from writing it twice;
		// absent keys are skipped.
		Object obj = prop.remove(key);
		if (obj != null) {
			addKeyProperty(key, obj, buffer, addComma);
		}
	}

	private static void addKeyProperty(String key, Object obj, StringBuffer buffer, boolean addComma) {
		buffer.append(key).append('=').append(obj);
		if (addComma) {
			buffer.append(',');
		}
	}

	public static <T> T[] getProxy(MBeanServerConnection utility, ObjectName[] objectNames, Class<T> interfaceClass,
			boolean notificationBroadcaster) {
		// Array.newInstance gives the array the runtime type T[], so the unchecked cast holds.
		T[] proxies = (T[]) Array.newInstance(interfaceClass, objectNames.length);
		for (int i = 0; i < objectNames.length; i++) {
			proxies[i] = MBeanServerInvocationHandler.newProxyInstance(utility, objectNames[i], interfaceClass,
					notificationBroadcaster);
		}

		return proxies;
	}

	/**
	 * Each element must be an ObjectName.
	 */
	public static <T> T[] getProxy(MBeanServerConnection utility, Object[] objectNames, Class<T> interfaceClass,
			boolean notificationBroadcaster) {
		ObjectName[] names = new ObjectName[objectNames.length];
		// An element that is not an ObjectName makes arraycopy throw ArrayStoreException before
		// any proxy is built.
		System.arraycopy(objectNames, 0, names, 0, names.length);
		return getProxy(utility, names, interfaceClass, notificationBroadcaster);
	}

	public static <T> T getProxy(MBeanServerConnection utility, ObjectName name, Class<T> interfaceClass,
			boolean notificationBroadcaster) {
		// The proxy forwards each call to the connection when invoked; creating it does not check
		// that the MBean exists.
		return MBeanServerInvocationHandler.newProxyInstance(utility, name, interfaceClass, notificationBroadcaster);
	}

	public static <T> T[] getProxy(MBeanServerConnection utility, String[] serverNames, Class<T> interfaceClass,
			boolean notificationBroadcaster) throws MalformedObjectNameException {
		T[] proxies = (T[]) Array.newInstance(interfaceClass, serverNames.length);
		for (int i = 0; i < serverNames.length; i++) {
			// Each string must be full ObjectName syntax; the first malformed one throws
			// MalformedObjectNameException and no array is returned.
			ObjectName serverName = new ObjectName(serverNames[i]);
			proxies[i] = MBeanServerInvocationHandler.newProxyInstance(utility, serverName, interfaceClass,
					notificationBroadcaster);
		}

		return proxies;
	}

}
