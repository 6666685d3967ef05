package jeus.util;

import java.io.File;

/**
 * Told by a FileMonitorTask when a watched file has changed.
 */
public interface FileMonitor {
	/**
	 * Called from FileMonitorTask.run while that task holds its lock, once for each changed file.
	 */
	void fileChanged(File file);
}
