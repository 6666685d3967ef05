/*
 * Management bean that forwards every EJB management call to a real EJB bean, set later through
 * setRealMBeanRef. Each method simply delegates to that reference.
 */
package jeus.management.j2ee;

import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;

import jeus.management.JMXManagerException;

public class EJBDelegate extends J2EEManagedObjectSupport implements EJBDelegateMBean {
	/**
	 * Volatile, so a reference set on one thread is seen by threads serving management calls.
	 * Until it is set, every forwarding method throws NullPointerException.
	 */
	private volatile EJB realMBeanRef;
	
	public EJBDelegate(ObjectName parent) { super(parent); }
	
	public void setRealMBeanRef(EJB realMBeanRef) { this.realMBeanRef = realMBeanRef; }

	@Override
	protected String initPermissionName() throws JMXManagerException { return realMBeanRef.initPermissionName(); }
	
	public String getRemoteJndiName() { return realMBeanRef.getRemoteJndiName(); }
	public String getLocalJndiName() { return realMBeanRef.getLocalJndiName(); }
	
	public Stats getstats() { return realMBeanRef.getstats(); }
	
	public boolean isWebserviceConsumer() { return realMBeanRef.isWebserviceConsumer(); }
}
