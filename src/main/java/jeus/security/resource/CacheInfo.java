/*
 * Holds a cache's min and max sizes, timeout and resolution, fixed at construction since there are
 * no setters; toString formats only min, max and timeout.
 */
package jeus.security.resource;

import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Security_NoLevel;

public class CacheInfo {
	private int min;
	private int max;
	private long timeout;
	private int resolution;

	/**
	 * Resolution is left at its default of 0.
	 */
	public CacheInfo(int min, int max, long timeout) {
		this.min = min;
		this.max = max;
		this.timeout = timeout;
	}

	/**
	 * The int timeout is widened to long when stored.
	 */
	public CacheInfo(int min, int max, int timeout, int resolution) {
		this.min = min;
		this.max = max;
		this.timeout = timeout;
		this.resolution = resolution;
	}

	public int getMin() {
		return min;
	}

	public int getMax() {
		return max;
	}

	public long getTimeout() {
		return timeout;
	}

	public int getResolution() {
		return resolution;
	}
	
	public String toString() {
		return JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5131, Integer.valueOf(min), 
				Integer.valueOf(max), Long.valueOf(timeout)); 
	}

}
