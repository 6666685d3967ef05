package jeus.jdbc.management;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.management.JMXManagerException;
import jeus.management.j2ee.J2EEManagedObjectSupport;
import jeus.management.j2ee.JDBCDriverMBean;

/**
 * The JDBCDriver is the MBean for a JDBC driver.
 */
public class JDBCDriver extends J2EEManagedObjectSupport implements JDBCDriverMBean {
	/**
	 * target
	 */
	Object target = null;

	/**
	 * make MBeans with given target
	 * 
	 * @param mBeanName
	 * @param parent
	 * @param target
	 * @return the created MBean
	 * @throws InstanceAlreadyExistsException
	 */
	public static Object createMBean(String mBeanName, ObjectName parent, Object target) throws InstanceAlreadyExistsException {
		// The target is stored as given, with no cast and no null check.
		JDBCDriver jdbcDriverMBean = new JDBCDriver(target, parent);
		// Registered under the JDBCDriver type, which is the type JDBCDataSourceInternal.addChild
		// checks for when it tracks drivers.
		return jdbcDriverMBean.createMBean(mBeanName, "JDBCDriver", parent, JDBCDriverMBean.parentKeyMap, null);
	}

	/**
	 * initialize permission name for management
	 * 
	 * @return permission name
	 * @throws JMXManagerException
	 */
	protected String initPermissionName() throws JMXManagerException {
		// Uses the default permission only; this MBean defines no extra permissions of its own.
		return initDefaultPermission();
	}

	/**
	 * base constructor.
	 * 
	 * @param target
	 * @param parent
	 */
	public JDBCDriver(Object target, ObjectName parent) {
		// The parent name is passed to the superclass, which handles registration under that
		// parent.
		super(parent);
		this.target = target;
	}
}
