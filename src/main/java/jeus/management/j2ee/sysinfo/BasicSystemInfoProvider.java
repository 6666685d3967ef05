/*
 * Fallback system information that needs no native library: it reports this process's id, the
 * processor count and, when the platform bean offers it, process CPU load as a percentage. Every
 * other ProcessInfo and CPUInfo field is filled with -1 or null.
 */
package jeus.management.j2ee.sysinfo;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.reflect.Method;

import jeus.management.j2ee.CPUInfo;
import jeus.management.j2ee.ProcessInfo;
import jeus.util.CUtility;

public class BasicSystemInfoProvider extends SystemInfoProvider {
	private int numberOfProcessors = Runtime.getRuntime().availableProcessors();
	private long pid = CUtility.thisProcessPID;
	private OperatingSystemMXBean mxBean = ManagementFactory.getOperatingSystemMXBean();
	private Method getProcessCpuTimeMethod;
	private Method getProcessCpuLoadMethod;

	public BasicSystemInfoProvider() {
		try {
			getProcessCpuTimeMethod = mxBean.getClass().getDeclaredMethod("getProcessCpuTime", new Class[0]);
			// The methods are found by reflection so this class still loads when the bean lacks
			// them. If either lookup throws, the load method stays null and getProcessCpuPercent
			// returns -1.
			getProcessCpuLoadMethod = mxBean.getClass().getDeclaredMethod("getProcessCpuLoad", new Class[0]);
		} catch (Throwable t) {
		}
	}

	@Override
	public ProcessInfo getProcessInfo() {
		return new ProcessInfo(pid, -1L, -1, -1, -1L, -1L, -1L, -1L, getProcessCpuPercent(), null, null);
	}

	@Override
	public CPUInfo getCPUInfo() {
		return new CPUInfo(numberOfProcessors, -1.0, -1.0, -1.0, -1.0, -1.0, -1L, -1L, -1L, -1L);
	}

	private double getProcessCpuPercent() {
		if (getProcessCpuLoadMethod != null) {
			try {
				Double value = (Double) getProcessCpuLoadMethod.invoke(mxBean, new Object[0]);
				// The bean gives a fraction, so a load of 0.25 becomes 25.0. A null result fails
				// unboxing, is caught and gives -1.
				return value * 100;
			} catch (Throwable t) {
			}
		}
		return -1;
	}
}
