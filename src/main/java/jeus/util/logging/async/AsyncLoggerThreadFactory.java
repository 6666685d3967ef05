package jeus.util.logging.async;

import java.util.concurrent.ThreadFactory;

/**
 * Makes the daemon thread that writes the async logs.
 */
public class AsyncLoggerThreadFactory implements ThreadFactory {
	public Thread newThread(Runnable r) {
		Thread t = new Thread(r, "JeusAsyncLogger");
		t.setDaemon(true);
		return t;
	}
}
