/*
 * Serializable value holder for a CPU snapshot: a core count, five percentage shares and four
 * system CPU time totals. All values are fixed at construction and only read afterwards through
 * the getters.
 */
package jeus.management.j2ee;

import java.io.Serializable;

public class CPUInfo implements Serializable {

	/**
	 * A fixed serial version keeps previously serialized instances readable while the field set
	 * stays compatible.
	 */
	private static final long serialVersionUID = 9061863228383159458L;

	private int totalCore;
	private double cpuPercentUser;
	private double cpuPercentSystem;
	private double cpuPercentWait;
	private double cpuPercentNice;
	private double cpuPercentIdle;

	private long systemTotalCpuTime;
	private long systemUserCpuTime;
	private long systemSystemCpuTime;
	private long systemTotalUsedCpuTime;

	/**
	 * Arguments are stored exactly as given, with no range or consistency checks, so out-of-range
	 * percentages or negative times pass through unchanged.
	 */
	public CPUInfo(int totalCore, double cpuPercentUser, double cpuPercentSystem, double cpuPercentWait, double cpuPercentNice,
			double cpuPercentIdle,
			long systemTotalCpuTime, long systemUserCpuTime, long systemSystemCpuTime, long systemTotalUsedCpuTime) {
		this.totalCore = totalCore;
		this.cpuPercentUser = cpuPercentUser;
		this.cpuPercentSystem = cpuPercentSystem;
		this.cpuPercentWait = cpuPercentWait;
		this.cpuPercentNice = cpuPercentNice;
		this.cpuPercentIdle = cpuPercentIdle;
		this.systemTotalCpuTime = systemTotalCpuTime;
		this.systemUserCpuTime = systemUserCpuTime;
		this.systemSystemCpuTime = systemSystemCpuTime;
		this.systemTotalUsedCpuTime = systemTotalUsedCpuTime;
	}

	public int getTotalCore() {
		return totalCore;
	}

	public double getCpuPercentUser() {
		return cpuPercentUser;
	}

	public double getCpuPercentSystem() {
		return cpuPercentSystem;
	}

	public double getCpuPercentWait() {
		return cpuPercentWait;
	}

	public double getCpuPercentNice() {
		return cpuPercentNice;
	}

	public double getCpuPercentIdle() {
		return cpuPercentIdle;
	}

	public long getSystemTotalCpuTime() {
		return systemTotalCpuTime;
	}

	public long getSystemUserCpuTime() {
		return systemUserCpuTime;
	}

	public long getSystemSystemCpuTime() {
		return systemSystemCpuTime;
	}

	public long getSystemTotalUsedCpuTime() {
		return systemTotalUsedCpuTime;
	}

}
