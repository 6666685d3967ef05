package jeus.server.service;

import jeus.management.j2ee.ProcessInfo;
import jeus.management.j2ee.sysinfo.SystemInfoProvider;

/**
 * Samples this server process's CPU use once a minute, as MemoryMonitorService samples the heap.
 */
public class ProcessCPUMonitorService extends MemoryMonitorService {
	private static final ProcessCPUMonitorService instance = new ProcessCPUMonitorService();

	public static ProcessCPUMonitorService getInstance() {
		return instance;
	}

	/**
	 * Only the sample text changes; scheduling and logging come from MemoryMonitorService, with
	 * this class's name as prefix.
	 */
	@Override
	String sample() {
		ProcessInfo process = SystemInfoProvider.getInstance().getProcessInfo();
		return "process " + process.getPid() + " CPU " + process.getCpuPercent() + "%";
	}
}
