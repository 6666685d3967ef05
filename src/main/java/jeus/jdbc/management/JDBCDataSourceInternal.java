package jeus.jdbc.management;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;

import jeus.connector.pool.ConnectionPoolException;
import jeus.jdbc.connectionpool.ConnectionPoolImpl;
import jeus.jdbc.info.JDBCPhysicalConnectionInfo;
import jeus.management.JMXManagerException;
import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEManagedObjectSupport;
import jeus.management.j2ee.monitor.DataProvider;
import jeus.management.j2ee.monitor.MonitorHandler;
import jeus.management.j2ee.statistics.JDBCConnectionPoolStatsHolder;
import jeus.management.j2ee.statistics.StatisticHolder;
import jeus.management.j2ee.statistics.StatsHolder;
import jeus.security.base.SecurityCommonService;
import jeus.security.resource.ResourcePermission;
import jeus.security.util.PermissionMaker;

/**
 * JDBCDataSourceInternal is the Adapter Class from the ConnectionPoolImpl to
 * the internal JDBCDataSourceInternalMBean. Every feature of this MBean consists of each
 * responsible method for the management of the target.
 */
public class JDBCDataSourceInternal extends J2EEManagedObjectSupport implements JDBCDataSourceInternalMBean {
	/**
	 * statistic
	 */
	private JDBCConnectionPoolStatsHolder stats;

	/**
	 * to control cp.
	 */
	private ResourcePermission controlPermission;

	/**
	 * to get connection information.
	 */
	private ResourcePermission connectionInfoPermission;

	/**
	 * JDBCDriver name
	 */
	private List<ObjectName> jdbcDriver = new ArrayList<ObjectName>();

	/**
	 * target.
	 */
	private ConnectionPoolImpl target = null;

	/**
	 * makes the MBean for given target.
	 * 
	 * @param mBeanName -
	 *            MBean Naming
	 * @param pParent -
	 *            parent MBean name
	 * @param target -
	 *            <CODE>ConnectionPoolImpl</CODE>
	 * @return the created MBean
	 * @throws InstanceAlreadyExistsException
	 */
	public static J2EEManagedObject createMBean(String mBeanName, ObjectName pParent, Object target) throws InstanceAlreadyExistsException {
		// The target must be a ConnectionPoolImpl, because the constructor casts it.
		JDBCDataSourceInternal jdbcDSMBean = new JDBCDataSourceInternal(mBeanName, pParent, target);
		// Registered under the JDBCDataSource type, which is also the last key JDBCConnectionInfo
		// expects in its parent name.
		return jdbcDSMBean.createMBean(mBeanName, "JDBCDataSource", pParent, parentKeyMap, null);
	}

	/**
	 * constructor
	 *
	 * @param mBeanName
	 * @param pParent
	 * @param targetInput
	 */
	public JDBCDataSourceInternal(String mBeanName, ObjectName pParent, Object targetInput) {
		// The stats holder is named after the MBean name, so statistics follow the registered
		// name.
		super(pParent);
		this.target = (ConnectionPoolImpl) targetInput;
		this.stats = new JDBCConnectionPoolStatsHolder(mBeanName);
	}

	/**
	 * add managed child.
	 * 
	 * @param pChild
	 *            child's <code>ObjectName</code>.
	 */
	public void addChild(ObjectName pChild) {
		// JDBCDriver children are tracked locally so getjdbcDriver can report one; every child,
		// whatever its type, is still passed to the superclass.
		String lType = JMXUtility.getJ2eeType(pChild);

		if ("JDBCDriver".equals(lType)) {
			jdbcDriver.add(pChild);
		}
		// The superclass keeps its own child registry, so this call must stay for all child types.
		super.addChild(pChild);
	}

	/**
	 * remove managed child.
	 * 
	 * @param pChild
	 *            child's <code>ObjectName</code>
	 */
	public void removeChild(ObjectName pChild) {
		String lType = JMXUtility.getJ2eeType(pChild);

		if ("JDBCDriver".equals(lType)) {
			// Keeps the local driver list in step with the superclass registry when a child goes
			// away.
			jdbcDriver.remove(pChild);
		}
		super.removeChild(pChild);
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
		// Control and connection-info are separate permissions, so reading connection details does
		// not grant the right to enable, disable, shrink or update the pool.
		this.controlPermission = PermissionMaker.makeResourcePermission(this.permissionName, "control");
		this.connectionInfoPermission = PermissionMaker.makeResourcePermission(this.permissionName, "getConnectionInfo");
	}

	/**
	 * @return pool export name
	 */
	public String getId() {
		return target.getDataSourceId();
	}

	/**
	 * @return name of the first registered JDBCDriver child
	 */
	public String getjdbcDriver() {
		SecurityCommonService.checkPermissionWithRuntimeException(controlPermission);
		// Returns the first registered driver; with no driver child, get(0) throws
		// IndexOutOfBoundsException.
		return jdbcDriver.get(0).toString();
	}

	/**
	 * setStatistic
	 */
	public void setStatistic(StatisticHolder statistic) {
		stats.setStatistic(statistic);
	}

	/**
	 * return Stats
	 */
	public Stats getstats() {
		// Callers get a value object built from the holder, while getStatsHolder exposes the live
		// holder.
		return stats.toValueObject();
	}
	
	public StatsHolder getStatsHolder() {
		return stats;
	}

	/**
	 * returns pooled connection information currently in ConnectionPool.
	 */
	public JDBCPhysicalConnectionInfo[] getPooledConnectionInfo() {
		SecurityCommonService.checkPermissionWithRuntimeException(connectionInfoPermission);
		return target.getPhysicalConnectionInfoArray();
	}

	/**
	 * enable this ConnectionPool.
	 */
	public void enableCP() {
		SecurityCommonService.checkPermissionWithRuntimeException(controlPermission);
		target.enable();
	}

	/**
	 * disable this ConnectionPool.
	 */
	public void disableCP() {
		SecurityCommonService.checkPermissionWithRuntimeException(controlPermission);
		target.disable();
	}

	/**
	 * This method shrinks connection pool to the default size.
	 */
	public void shrink() {
		SecurityCommonService.checkPermissionWithRuntimeException(controlPermission);
		// Shrinks the pool on demand instead of waiting for any scheduled shrink.
		target.forcedShrink();
	}

	/**
	 * updates ConnectionPool with given properties
	 * 
	 * @param properties
	 *            properties for updating ConnectionPool
	 */
	public void updateCP(Hashtable properties) throws jeus.connector.pool.ConnectionPoolException {
		SecurityCommonService.checkPermissionWithRuntimeException(controlPermission);
		// Properties go to the pool unchanged; ConnectionPoolException from the pool reaches the
		// caller.
		target.update(properties);
	}

	/**
	 * This method indicates whether this Connection Pool is enabled or
	 * disabled.
	 * 
	 * @return <CODE>boolean</CODE> if true, it is enabled. Otherwise, it is
	 *         disabled.
	 */
	public boolean isWorking() {
		// Even this read-only state check requires the control permission.
		SecurityCommonService.checkPermissionWithRuntimeException(controlPermission);
		return target.isWorking();
	}

	/**
	 * monitor connection-waiting
	 */
	private DataProvider connectionWaitingProvider = new DataProvider() {
		public Object getMonitorValue() {
			// The value read by the monitor is the number of threads currently waiting for a
			// connection.
			return Integer.valueOf((int) target.getWaitingThreadCount());
		}

		public String getFatalCause(MonitorHandler handler) {
			return "The number of waiting threads for the datasource " + myObjectName
					+ " exceeds the fatal number" + ", waiting thread number : " + handler.getObservedValue();
		}

		public String getWarningCause(MonitorHandler handler) {
			return "The number of waiting threads for the datasource " + myObjectName
					+ " exceeds the warning number" + ", waiting thread number : " + handler.getObservedValue();
		}
	};

	public void refreshMonitoring() {
		// A fresh list is built on each refresh, so handlers from a previous refresh are replaced.
		List monitorList = null;
		// Warning and fatal thresholds are looked up under the two ratio property names declared
		// in the MBean interface.
		monitorList = addHandler(monitorList, CONNECTION_WAITING_WARNING_RATIO, CONNECTION_WAITING_FATAL_RATIO,
				connectionWaitingProvider);
		setMonitorList(monitorList);
	}
}
