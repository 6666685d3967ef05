/*
 * Base class for JEUS services that are exposed as J2EE managed objects. It supplies a shared
 * logger and a parent type that defaults to SERVER, which subclasses can change to DOMAIN or Null.
 * Each subclass must register its own MBean under a given server name and parent object name.
 */
package jeus.server.service;

import java.io.IOException;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.management.enterprise.support.NotificationBroadcasterSupport;
import jeus.management.j2ee.J2EEManagedObjectSupport;
import jeus.util.logging.JeusLogger;

public abstract class JEUSService extends J2EEManagedObjectSupport implements JEUSServiceMBean {

	public JeusLogger logger = JeusLogger.getLogger("jeus.service");

	public static final int Null = 0;
	public static final int DOMAIN = 1;
	public static final int SERVER = 2;

	protected int parentType = SERVER;

	protected void setParentType(int parentType) {
		this.parentType = parentType;
	}

	public int getParentType() {
		return parentType;
	}

	public JEUSService() {
	}

	public JEUSService(ObjectName objectName) {
		super(objectName);
	}

	public JEUSService(NotificationBroadcasterSupport notificationSupport) {
		super(notificationSupport);
	}

	public abstract void createMBean(String serverName, ObjectName parentObjectName) throws InstanceAlreadyExistsException, IOException;

}
