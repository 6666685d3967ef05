package jeus.server.service;

import jeus.management.j2ee.CPUInfo;
import jeus.management.j2ee.sysinfo.SystemInfoProvider;

/**
 * Samples the machine's CPU use once a minute, as MemoryMonitorService samples the heap.
 */
public class CPUMonitorService extends MemoryMonitorService {
	/**
	 * A separate singleton; getServiceName gives this class's name to its timer thread and log
	 * lines.
	 */
	private static final CPUMonitorService instance = new CPUMonitorService();

	public static CPUMonitorService getInstance() {
		return instance;
	}

	/**
	 * Only the sample text changes; timer, period and logger come from MemoryMonitorService.
	 */
	@Override
	String sample() {
		CPUInfo cpu = SystemInfoProvider.getInstance().getCPUInfo();
		return "CPU user " + cpu.getCpuPercentUser() + "%, system " + cpu.getCpuPercentSystem() + "%, idle "
				+ cpu.getCpuPercentIdle() + "% of " + cpu.getTotalCore() + " cores";
	}
}
