package jeus.management.j2ee;

import java.io.Serializable;

/**
 * A serializable snapshot of process figures from the caller. It also holds JVM heap figures that
 * are sampled when the object is built.
 */
public class ProcessInfo implements Serializable {

    private static final long serialVersionUID = -3955071982300948181L;

    /**
     * This is the ID of this process
     */
    private long pid;

    /**
     * Number of threads.
     */
    private long threadCount;

    /**
     * CPU scheduling priority.
     */
    private int priority;

    /**
     * Nice value setting; higher number means lower priority.
     */
    private int nice;

    /**
     * Actual physical memory being used, in bytes.
     */
    private long memoryResident;

    /**
     * Amount of memory being shared with other processes, in bytes.
     */
    private long memoryShare;

    /**
     * Total memory allocated to process, in bytes.
     */
    private long memorySize;

    /**
     * Number of page faults.
     */
    private long pageFaults;

    /**
     * The proportion of CPU time that was allocated to this process.
     */
    private double cpuPercent;

    /**
     * User name.
     */
    private String userName;
    /**
     * Group name.
     */
    private String groupName;

    /**
     * The memory used by jeus.
     */
    private long usedMemory;

    /**
     * The total memory assigned by system.
     */
    private long totalMemory;

    /**
     * The current ratio of used to max memory.
     */
    private double currentRatio;

    /**
     * The max memory set for jeus.
     */
    private long maxMemory;

    /**
     * Read once at class load, so every instance reports the same maximum.
     */
    public static final long MAX_MEMORY = Runtime.getRuntime().maxMemory();

    public ProcessInfo(long pid, long threadCount, int priority, int nice, long memoryResident, long memoryShare,
            long memorySize, long pageFaults, double cpuPercent, String userName, String groupName) {
        this.pid = pid;
        this.threadCount = threadCount;
        this.priority = priority;
        this.nice = nice;
        this.memoryResident = memoryResident;
        this.memoryShare = memoryShare;
        this.memorySize = memorySize;
        this.pageFaults = pageFaults;
        this.cpuPercent = cpuPercent;
        this.userName = userName;
        this.groupName = groupName;
        // Heap figures are not passed in. They describe the JVM that builds the object, at that
        // moment.
        totalMemory = Runtime.getRuntime().totalMemory();
        usedMemory = totalMemory - Runtime.getRuntime().freeMemory();
        // A percentage of the maximum heap. For example, 256 MB used of a 1024 MB maximum gives
        // 25.0. When the JVM has no heap limit, maxMemory is Long.MAX_VALUE and the ratio is close
        // to 0.
        currentRatio = usedMemory / (double) MAX_MEMORY * 100d;
        maxMemory = MAX_MEMORY;
    }

    // Getter methods below
    public long getPid() {
        return pid;
    }

    public long getThreadCount() {
        return threadCount;
    }

    public int getPriority() {
        return priority;
    }

    public int getNice() {
        return nice;
    }

    public long getMemoryResident() {
        return memoryResident;
    }

    public long getMemoryShare() {
        return memoryShare;
    }

    public long getMemorySize() {
        return memorySize;
    }

    public long getPageFaults() {
        return pageFaults;
    }

    public double getCpuPercent() {
        return cpuPercent;
    }

    public String getUserName() {
        return userName;
    }

    public String getGroupName() {
        return groupName;
    }

    public long getUsedMemory() {
        return usedMemory;
    }

    public long getTotalMemory() {
        return totalMemory;
    }

    public double getCurrentRatio() {
        return currentRatio;
    }

    public long getMaxMemory() {
        return maxMemory;
    }

}
