package jeus.util.logging;

import java.util.logging.Handler;

/**
 * A handler of the server's loggers: it has the name the configuration gives it.
 */
public abstract class JeusHandler extends Handler {
	/**
	 * Volatile so that a name set by the configuring thread is seen by the logging threads.
	 */
	private volatile String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
