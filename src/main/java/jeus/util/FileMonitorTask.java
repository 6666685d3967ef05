package jeus.util;

import java.io.File;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import jeus.util.pool.ScheduleTask;

/**
 * Watches files: each run tells the monitor of every file whose modification time has changed
 * since the run before (or since the task was made).
 */
public class FileMonitorTask extends ScheduleTask {
	private final FileMonitor monitor;
	/**
	 * Insertion order reports files in the order of the paths. A path given twice becomes one
	 * entry.
	 */
	private final Map<File, Long> lastModified = new LinkedHashMap<File, Long>();

	public FileMonitorTask(Collection<String> paths, FileMonitor monitor) {
		this.monitor = monitor;
		for (String path : paths) {
			File file = new File(path);
			// File.lastModified gives 0 for a missing file, so a file that appears or is deleted
			// later counts as changed.
			lastModified.put(file, file.lastModified());
		}
	}

	public synchronized void run() {
		for (Map.Entry<File, Long> entry : lastModified.entrySet()) {
			long modified = entry.getKey().lastModified();
			if (modified != entry.getValue()) {
				// The new time is stored before the call. If fileChanged throws, this change is
				// not reported again, and the files after it wait for the next run.
				entry.setValue(modified);
				monitor.fileChanged(entry.getKey());
			}
		}
	}
}
