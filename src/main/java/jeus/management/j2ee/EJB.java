/*
 * Base management bean for one deployed EJB, backed by the bean container given at construction.
 * Its permission name is built from the module deployer's permission name, with the bean's own
 * name appended. The JNDI name getters check their own permissions, then ask the container's bean
 * info. Statistics come from the stats holder, with an optional listener called first.
 * refreshMonitoring registers a thread pool monitor fed by the container's active thread ratio.
 */
package jeus.management.j2ee;

import java.security.Permission;
import java.util.List;

import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;

import jeus.deploy.deployer.EJBModuleDeployer;
import jeus.ejb.BeanContainer;
import jeus.ejb.EJBServerUtils;
import jeus.management.j2ee.monitor.DataProvider;
import jeus.management.j2ee.monitor.MonitorHandler;
import jeus.management.j2ee.statistics.EJBStatsHolder;
import jeus.management.j2ee.statistics.StatisticHolder;
import jeus.management.j2ee.statistics.StatisticListener;
import jeus.security.base.SecurityCommonService;
import jeus.security.util.PermissionMaker;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JMX;

/**
 * common management object for deployed EJB components
 */
public abstract class EJB extends J2EEManagedObjectSupport implements EJBMBean {

	/**
	 * setStatistic and getstats both work through this holder.
	 */
	protected EJBStatsHolder stat;

	protected BeanContainer container;
	/**
	 * Reports the container's active thread ratio as the observed value. The warning and fatal
	 * causes are message texts built from this bean's object name and the handler's observed
	 * value.
	 */
	private DataProvider threadPoolProvider = new DataProvider() {
		public Object getMonitorValue() {
			return container.getActiveThreadRatio();
		}

		public String getFatalCause(MonitorHandler handler) {
			return JeusMessageBundles.getMessage(JeusMessage_JMX._238, myObjectName, handler.getObservedValue());
		}

		public String getWarningCause(MonitorHandler handler) {
			return JeusMessageBundles.getMessage(JeusMessage_JMX._239, myObjectName, handler.getObservedValue());
		}
	};

	/**
	 * listener for statistics
	 * 
	 * @see StatisticHolder
	 */
	private StatisticListener statListener;

	private Permission getRemoteJndiNamePermission;
	private Permission getLocalJndiNamePermission;

	/**
	 * management EJB MBean
	 *
	 * @param parent
	 *            parent
	 * @param _target
	 *            management target EJB
	 */
	public EJB(ObjectName parent, Object _target) {
		super(parent);
		// The target must be a BeanContainer; any other object fails here with ClassCastException.
		container = (BeanContainer) _target;
	}

	@Override
	protected String initPermissionName() {
		EJBModuleDeployer ejbModuleDeployer = container.getModuleDeployer();
		String name = ejbModuleDeployer.getJ2EEDeployedObject().getPermissionName();
		// Example: a module permission name "app.modA" and a bean name "Foo" give
		// "app.modA.bean.Foo".
		name = name + ".bean." + myNameString;
		return name;
	}

	@Override
	protected void makePermissions() {
		// The base permissions are made first. Both JNDI permissions are built under
		// permissionName, so it has to be set before this runs.
		super.makePermissions();

		getRemoteJndiNamePermission = PermissionMaker.makeResourcePermission(permissionName, "getRemoteJndiName");
		getLocalJndiNamePermission = PermissionMaker.makeResourcePermission(permissionName, "getLocalJndiName");
	}

	public void setStatistic(StatisticHolder statistic) {
		stat.setStatistic(statistic);
	}

	public Stats getstats() {
		SecurityCommonService.checkPermissionWithRuntimeException(getstatsPermission);
		// When a listener is set, it is called before the value object is taken from the holder.
		if (statListener != null)
			statListener.beforeStatistic();

		return this.stat.toValueObject();
	}

	public void setStatisticListener(StatisticListener listener) {
		this.statListener = listener;
	}

	public void refreshMonitoring() {
		// The list passed in is null. Whatever addHandler returns for the thread pool warning and
		// fatal keys and the provider becomes the monitor list.
		List monitorList = null;
		monitorList = addHandler(monitorList, THREAD_POOL_WARNING, THREAD_POOL_FATAL, threadPoolProvider);
		setMonitorList(monitorList);
	}

	public boolean isWebserviceConsumer() {
		return container.isWebserviceConsumer();
	}

	public String getRemoteJndiName() {
		// The permission check comes before any lookup; a bean without a remote view returns null.
		SecurityCommonService.checkPermissionWithRuntimeException(getRemoteJndiNamePermission);

		if (container.getBeanInfo().hasRemoteView()) {
			return EJBServerUtils.getRemoteViewJndiName(container.getBeanInfo());
		} else {
			return null;
		}
	}

	public String getLocalJndiName() {
		// The same order as the remote getter: check the permission first, and return null when
		// the bean has no local view.
		SecurityCommonService.checkPermissionWithRuntimeException(getLocalJndiNamePermission);

		if (container.getBeanInfo().hasLocalView()) {
			return EJBServerUtils.getLocalViewJndiName(container.getBeanInfo());
		} else {
			return null;
		}
	}
}
