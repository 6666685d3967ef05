/*
 * Common MBean supertype for JEUS services, extending the J2EE managed-object MBean.
 */
package jeus.server.service;

import jeus.management.j2ee.J2EEManagedObjectMBean;

public interface JEUSServiceMBean extends J2EEManagedObjectMBean {
	int temp = 3;
}
