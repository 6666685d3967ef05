/*
 * Makes the connection manager a single process-wide instance, created eagerly when the class
 * loads and reached through getInstance.
 */
package jeus.management.enterprise.agent;

public final class MBeanServerConnectionClientManager2 extends AbstractMBeanServerConnectionManager {

	private static final MBeanServerConnectionClientManager2 managerInstance
			= new MBeanServerConnectionClientManager2();

	public static MBeanServerConnectionClientManager2 getInstance() {
		return managerInstance;
	}
	
	private MBeanServerConnectionClientManager2() {}
}
