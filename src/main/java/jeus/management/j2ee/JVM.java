/*
 * Exposes the server's JVM as a managed service: it reports Java and OS properties, the server
 * name, memory and uptime statistics, and CPU and process information, and it can trigger garbage
 * collection. Each public operation except getStats first checks a resource permission and throws
 * a runtime exception when the caller lacks it; getStats inherits the check by calling getstats.
 * The statistics live in three holders that the constructor registers in one JVMStatsHolder.
 * getstats refreshes all three holders before it snapshots them. Callers reach the service through
 * the static singleton, which is built with the server's object name as parent.
 */
package jeus.management.j2ee;

import java.security.Permission;
import java.util.Properties;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;

import jeus.management.ClientSideJMXUtility;
import jeus.management.j2ee.statistics.BoundedRangeStatisticHolder;
import jeus.management.j2ee.statistics.CountStatisticHolder;
import jeus.management.j2ee.statistics.JVMStats;
import jeus.management.j2ee.statistics.JVMStatsHolder;
import jeus.management.j2ee.statistics.RangeStatisticHolder;
import jeus.management.j2ee.sysinfo.SystemInfoProvider;
import jeus.security.base.SecurityCommonService;
import jeus.security.util.PermissionMaker;
import jeus.server.JeusJVMInfo;
import jeus.server.Server;
import jeus.server.service.JEUSService;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JMX;

/**
 * The <code>JVM</code> class represents J2EEServer's JVM.<BR>
 * 
 *
 */
public class JVM extends JEUSService implements JVMMBean
{
	/**
	 * Each permission combines the shared resource name with one action string. PERMISSION_NAME is
	 * a compile-time constant, so it is already set when these instance fields are initialized.
	 */
	private Permission runGCPermission = PermissionMaker.makeResourcePermission(PERMISSION_NAME, "runGC");
	private Permission getstatsPermission = PermissionMaker.makeResourcePermission(PERMISSION_NAME, "getstats");
	private Permission getSysInfoPermission = PermissionMaker.makeResourcePermission(PERMISSION_NAME, "get_sysinfo");

	public static final String PERMISSION_NAME = "jeus.management.jvm";
	
	private RangeStatisticHolder totalSize;
	/**
	 * This holder aggregates heapSize, totalSize and upTime once the constructor registers them,
	 * and getstats turns it into the returned value object.
	 */
	private JVMStatsHolder stat = new JVMStatsHolder();
	private BoundedRangeStatisticHolder heapSize = new BoundedRangeStatisticHolder("HeapSize", 
			JeusMessageBundles.getMessage(JeusMessage_JMX._280), JeusMessageBundles.getMessage(JeusMessage_JMX._261), 0L, 0L);
	private CountStatisticHolder upTime;
	
	// singleton JVM
	private static final JVM instance = new JVM(Server.getObjectName());
	/**
	 * There is one shared instance per class loader, so all callers read and update the same
	 * statistic holders.
	 */
	public static JVM getInstance() { return instance; }
	
	/**
	 * Registration always acts on the singleton, not on the receiver, using type "JVM" and the
	 * parent key map declared in JVMMBean.
	 */
	public void createMBean(String mBeanName, ObjectName parent)
			throws InstanceAlreadyExistsException {
		instance.createMBean(mBeanName, "JVM", parent, parentKeyMap, null);
	}
	
	/**
	 * The parent MBean is looked up by proxy through the MBean server, so it must already be
	 * registered; a parent permission name "x" gives "x.jvm".
	 */
	protected String initPermissionName()
	{
		J2EEManagedObjectMBean parent = ClientSideJMXUtility.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false);
		return parent.getPermissionName() + ".jvm";
	}
	
	public JVM(ObjectName parent)
	{
		super(parent);
		
		totalSize = new RangeStatisticHolder("TotalSize", JeusMessageBundles.getMessage(JeusMessage_JMX._280),
				JeusMessageBundles.getMessage(JeusMessage_JMX._262));
		upTime = new CountStatisticHolder("UpTime", JeusMessageBundles.getMessage(JeusMessage_JMX._278),
				JeusMessageBundles.getMessage(JeusMessage_JMX._263));
		
		stat.setStatistic(heapSize);
		stat.setStatistic(totalSize);
		stat.setStatistic(upTime);
	}
	
	/**
	 * Used heap is total minus free memory; for example, 512 MB total with 200 MB free gives 312
	 * MB.
	 */
	private long getCurrentMemory()
	{
		Runtime r = Runtime.getRuntime();
		return r.totalMemory() - r.freeMemory();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getjavaVersion() throws Exception
	{
		SecurityCommonService.checkPermissionWithRuntimeException(readPropertiesPermission);
		return System.getProperty("java.vm.version");
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getjavaVendor() throws Exception
	{
		SecurityCommonService.checkPermissionWithRuntimeException(readPropertiesPermission);
		return System.getProperty("java.vm.vendor");
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getOSName() throws Exception
	{
		SecurityCommonService.checkPermissionWithRuntimeException(readPropertiesPermission);
		return System.getProperty("os.name");
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getOSVersion() throws Exception
	{
		SecurityCommonService.checkPermissionWithRuntimeException(readPropertiesPermission);
		return System.getProperty("os.version");
	}
	
	/**
	 * Returns all system properties. The object actually contains system properties.
	 * @return system properties
	 */
	public Properties getAllProperties() throws Exception
	{
		SecurityCommonService.checkPermissionWithRuntimeException(readPropertiesPermission);
		return System.getProperties();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getnode() throws Exception
	{
		SecurityCommonService.checkPermissionWithRuntimeException(readPropertiesPermission);
		
		// Any failure in looking up the server name yields null instead of an exception.
		try
		{
			return Server.getInstance().getServerName();
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void runGC() throws Exception
	{
		SecurityCommonService.checkPermissionWithRuntimeException(runGCPermission);
		System.gc();
	}

	/**
	 * {@inheritDoc}
	 */
	public Stats getstats()
	{
		SecurityCommonService.checkPermissionWithRuntimeException(getstatsPermission);
		
		// All three values are refreshed before the snapshot is taken, so each call reports uptime
		// as the current time minus the holder's start time, along with current used and total
		// memory.
		upTime.setValue(System.currentTimeMillis() - upTime.getStartTime());
		heapSize.set(getCurrentMemory());
		totalSize.set(Runtime.getRuntime().totalMemory());
		return (Stats)stat.toValueObject();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public JVMStats getStats()
	{
		// The cast assumes that toValueObject on a JVMStatsHolder yields a JVMStats.
		return (JVMStats)getstats();
	}
	
	/************************************************************************
	 * For system info
	 ***********************************************************************/
	
	/**
	 * {@inheritDoc}
	 */
	public SystemInfo getSystemInfo()
	{
		SecurityCommonService.checkPermissionWithRuntimeException(getSysInfoPermission);
		
		// The three parts come from the same provider singleton and are packed into one
		// SystemInfo.
		CPUInfo cpuInfo = SystemInfoProvider.getInstance().getCPUInfo();
		ProcessInfo processInfo = SystemInfoProvider.getInstance().getProcessInfo();
		JeusJVMInfo jeusJVMInfo = SystemInfoProvider.getInstance().getJeusJVMInfo();
		
		return new SystemInfo(cpuInfo, processInfo, jeusJVMInfo);
	}
}
