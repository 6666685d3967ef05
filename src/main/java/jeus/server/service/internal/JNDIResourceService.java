package jeus.server.service.internal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

import jeus.jndi.jns.common.JeusNameClassPair;
import jeus.jndi.jns.local.JNDILocalInfo;
import jeus.management.ClientSideJMXUtility;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.server.service.JEUSService;

/**
 * The management view of this server's naming, under the server's MBean: lookups and listings of
 * the names bound in it.
 */
public class JNDIResourceService extends JEUSService implements JNDIResourceServiceMBean {
	private static final JNDIResourceService instance = new JNDIResourceService();

	public static JNDIResourceService getInstance() {
		return instance;
	}

	@Override
	public void createMBean(String serverName, ObjectName parent) throws InstanceAlreadyExistsException {
		// Registers the singleton under the given parent, whichever instance is called.
		instance.createMBean(serverName, J2EE_TYPE, parent, null, JEUS_TYPE);
	}

	@Override
	protected String initPermissionName() {
		J2EEManagedObjectMBean parent = ClientSideJMXUtility.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false);
		// Needs the parent MBean to be registered already, because the proxy asks it for its
		// permission name.
		return parent.getPermissionName() + "." + JEUS_TYPE;
	}

	public JNDILocalInfo localList(String name) throws NamingException {
		// The listing is reported as a Context entry carrying the queried name.
		return new JNDILocalInfo(name, Context.class.getName(), new Vector<JeusNameClassPair>(getJndiListInfo(name)));
	}

	public JeusNameClassPair localLookup(String name) throws NamingException {
		// Uses the same local context as the binding services, so it sees this server's own
		// bindings.
		Object bound = ResourceBindingService.context().lookup(name);
		// The bound object is included only when it is Serializable; otherwise only its class name
		// goes back.
		return new JeusNameClassPair(name, bound.getClass().getName(), bound instanceof Serializable ? bound : null, true);
	}

	public Object getJndiInfo(String name) throws NamingException {
		return localLookup(name);
	}

	public List<JeusNameClassPair> getJndiListInfo(String name) throws NamingException {
		List<JeusNameClassPair> list = new ArrayList<JeusNameClassPair>();
		NamingEnumeration<NameClassPair> names = ResourceBindingService.context().list(name);
		while (names.hasMore()) {
			NameClassPair pair = names.next();
			// Listings carry only names and class names, never the bound objects.
			list.add(new JeusNameClassPair(pair.getName(), pair.getClassName(), null, true));
		}
		return list;
	}

	/**
	 * The names of the java:global namespace, below the application when a target is given.
	 */
	public List<JeusNameClassPair> getJavaNamespaceJndiList(String nodeName, String serverName, String type, String target,
			String cell) throws NamingException {
		// Only target picks the name; the other arguments are not used. For example, target "app"
		// lists "java:global/app".
		return getJndiListInfo(target == null ? "java:global" : "java:global/" + target);
	}
}
