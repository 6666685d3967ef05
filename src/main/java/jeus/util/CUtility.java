package jeus.util;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;

/**
 * This process: its id, and a dump of its threads.
 */
public class CUtility {
	public static final long thisProcessPID = ProcessHandle.current().pid();

	/**
	 * Prints the stacks of all threads of the process to the standard output. Only this process
	 * can be dumped.
	 */
	public static void dumpThreadStack(long pid) {
		if (pid != thisProcessPID)
			throw new IllegalArgumentException("not this process: " + pid);
		StringBuilder sb = new StringBuilder();
		for (ThreadInfo info : ManagementFactory.getThreadMXBean().dumpAllThreads(true, true)) {
			sb.append('"').append(info.getThreadName()).append("\" tid=").append(info.getThreadId()).append(' ').append(info.getThreadState());
			if (info.getLockName() != null)
				sb.append(" on ").append(info.getLockName());
			sb.append('\n');
			for (StackTraceElement element : info.getStackTrace())
				sb.append("\tat ").append(element).append('\n');
			sb.append('\n');
		}
		System.out.print(sb);
		System.out.flush();
	}
}
