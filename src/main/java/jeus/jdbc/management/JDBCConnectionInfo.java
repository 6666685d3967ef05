package jeus.jdbc.management;

import java.util.ArrayList;
import java.util.List;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.connector.pool.ConnectionPoolException;
import jeus.jdbc.connectionpool.ConnectionPoolImpl;
import jeus.jdbc.info.JDBCPhysicalConnectionInfo;
import jeus.management.JMXManagerException;
import jeus.management.j2ee.J2EEManagedObjectSupport;
import jeus.security.base.SecurityCommonService;
import jeus.security.resource.ResourcePermission;
import jeus.security.util.PermissionMaker;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_JDBC;

/**
 * The JDBCConnectionInfo is the MBean for the JDBC connection information
 */
public class JDBCConnectionInfo extends J2EEManagedObjectSupport implements
		JDBCConnectionInfoMBean {
	/**
	 * target
	 */
	private ConnectionPoolImpl target;

	/**
	 * J2EE type key under which this MBean is registered; it matches
	 * JDBCConnectionInfoMBean.J2EE_TYPE, so a change to one must be made to the other.
	 */
	public static final String J2EE_TYPE = "JDBCConnectionInfo";


	/**
	 * <code>Permission</code> for <code>getConnectionInfo</code>
	 */
	private ResourcePermission connectionInfoPermission;

	/**
	 * makes the MBean for given target.
	 * 
	 * @param mBeanName -
	 *            MBean Naming
	 * @param parent -
	 *            parent MBean name
	 * @param target -
	 *            <CODE>ConnectionPoolImpl</CODE>
	 * @return the created MBean
	 * @throws InstanceAlreadyExistsException
	 */
	public static Object createMBean(String mBeanName, ObjectName parent, Object target) throws InstanceAlreadyExistsException {
		// The target is cast to ConnectionPoolImpl inside the constructor, so a target of any
		// other type fails with ClassCastException before anything is registered.
		JDBCConnectionInfo jdbcConnectionMbean = new JDBCConnectionInfo(target, parent);
		// Registration uses the parent key map declared on the MBean interface, which expects
		// J2EEServer, JDBCResource and JDBCDataSource keys in the parent name.
		return jdbcConnectionMbean.createMBean(mBeanName, J2EE_TYPE, parent, JDBCConnectionInfoMBean.parentKeyMap, null);
	}

	/**
	 * initialize permission name for management
	 *
	 * @return permission name
	 * @throws JMXManagerException
	 */
	protected String initPermissionName() throws JMXManagerException {
		return initDefaultPermission();
	}

	/**
	 * make base permissions for management
	 */
	@Override
	protected void makePermissions() {
		super.makePermissions();
		// Built after the base permissions because it relies on permissionName being set; every
		// connection query and forced return or destroy in this class checks this one permission.
		this.connectionInfoPermission = PermissionMaker.makeResourcePermission(this.permissionName, "getConnectionInfo");
	}

	/**
	 * base constructor
	 * 
	 * @param target
	 * @param parent
	 */
	public JDBCConnectionInfo(Object target, ObjectName parent) {
		super(parent);
		// A null target is accepted here, but every operation then fails with NullPointerException
		// once its permission check has passed.
		this.target = (ConnectionPoolImpl) target;
	}

	/**
	 * returns pooled connection information currently in ConnectionPool.
	 */
	public JDBCPhysicalConnectionInfo[] getPooledConnectionInfo() {
		// The permission check comes before any access to the pool, so a caller without rights
		// learns nothing about the pool.
		SecurityCommonService.checkPermissionWithRuntimeException(connectionInfoPermission);
		return target.getPhysicalConnectionInfoArray();
	}

	/**
	 * forcibly puts the connection for the given id back into the pool.
	 * 
	 * @param connectionId
	 *            physical connection id
	 * @throws ConnectionPoolException
	 */
	public void putConnectionBackForcibly(String connectionId) throws ConnectionPoolException {
		SecurityCommonService.checkPermissionWithRuntimeException(connectionInfoPermission);
		// A null id is rejected here with a localized message instead of being handed to the pool.
		if (connectionId == null) {
			throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._440));
		}

		target.putPooledConnectionBackForcibly(connectionId);
	}

	/**
	 * forcibly puts the connections specified by the given physical connection
	 * id list back into the pool.
	 * 
	 * @param connectionIds
	 *            physical connection id list
	 */
	public List<String> putConnectionsBackForcibly(List<String> connectionIds) {
		SecurityCommonService.checkPermissionWithRuntimeException(connectionInfoPermission);
		if (connectionIds == null) {
			throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._440));
		}
		// An empty list returns a fresh empty result at once, without calling the pool.
		if (connectionIds.isEmpty()) {
			return new ArrayList<String>();
		}

		// The returned list comes straight from the pool; this method does not interpret it.
		return target.putConnectionsBackForcibly(connectionIds);
	}

	/**
	 * destroys connection for given connection id.
	 * 
	 * @param connectionId
	 *            physical connection id
	 */
	public void destroyConnectionForcibly(String connectionId) {
		SecurityCommonService.checkPermissionWithRuntimeException(connectionInfoPermission);
		// A null id is rejected before the pool is touched.
		if (connectionId == null) {
			throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._440));
		}

		target.destroyConnectionForcibly(connectionId);
	}

	/**
	 * destroys connections for given connection id list.
	 * 
	 * @param connectionIds
	 *            physical connection id list
	 */
	public List<String> destroyConnectionsForcibly(List<String> connectionIds) {
		SecurityCommonService.checkPermissionWithRuntimeException(connectionInfoPermission);
		if (connectionIds == null) {
			throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._440));
		}
		// An empty list short-circuits to a new empty result without calling the pool.
		if (connectionIds.isEmpty()) {
			return new ArrayList<String>();
		}

		return target.destroyConnectionsForcibly(connectionIds);
	}
}
