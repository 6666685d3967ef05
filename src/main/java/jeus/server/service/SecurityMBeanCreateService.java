package jeus.server.service;

import javax.management.ObjectName;

import jeus.security.spi.SecurityInstaller;

/**
 * Boot service that creates the managed objects of the installed security under the server: the
 * security service, its domains and their subjects and policies.
 */
public class SecurityMBeanCreateService extends JEUSService {
	private static final SecurityMBeanCreateService instance = new SecurityMBeanCreateService();

	public static SecurityMBeanCreateService getInstance() {
		return instance;
	}

	@Override
	public void createMBean(String serverName, ObjectName parent) {
		// SecurityInstaller registers the whole tree under parent; serverName is not used.
		SecurityInstaller.registerMBean(parent);
	}

	/**
	 * Nothing is removed here.
	 */
	@Override
	public void destroyMBean() {
	}

	@Override
	public String initPermissionName() {
		// No permission name.
		return null;
	}
}
