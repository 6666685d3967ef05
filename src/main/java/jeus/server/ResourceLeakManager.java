package jeus.server;

import java.util.logging.Level;

import jeus.util.logging.JeusLogger;
import jeus.util.trace.ManagedResource;

/**
 * Finds resources that a component invocation obtained and left open. preInvoke and postInvoke
 * bracket an invocation on the current thread; at postInvoke the resources still held are left
 * alone, reported or closed, by the action the server is configured with.
 */
public class ResourceLeakManager {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.server.resourceleak");

	/**
	 * postInvoke treats any value other than WARNING and AUTO_CLOSE like NO_ACTION.
	 */
	public static final int NO_ACTION = 0;
	public static final int WARNING = 1;
	public static final int AUTO_CLOSE = 2;

	/**
	 * Volatile, so a change made on another thread is seen by every invoking thread. The default
	 * is WARNING.
	 */
	private static volatile int globalActionOnLeak = WARNING;

	/**
	 * Each thread has its own stack, made on first use.
	 */
	private static final ThreadLocal<InvocationStack> stacks = new ThreadLocal<InvocationStack>() {
		@Override
		protected InvocationStack initialValue() {
			return new InvocationStack();
		}
	};

	public static void init(int actionOnLeak) {
		setGlobalActionOnLeak(actionOnLeak);
	}

	public static int getGlobalActionOnLeak() {
		return globalActionOnLeak;
	}

	public static void setGlobalActionOnLeak(int actionOnLeak) {
		globalActionOnLeak = actionOnLeak;
	}

	public static InvocationStack getCurrentStack() {
		return stacks.get();
	}

	/**
	 * Starts an invocation on this thread. Without checkLeak (a stateful component may keep its
	 * resources between calls) the resources it leaves open are not treated as leaked.
	 */
	public static void preInvoke(boolean checkLeak) {
		getCurrentStack().push(checkLeak);
	}

	public static void postInvoke() {
		// A postInvoke without a matching preInvoke pops nothing and returns.
		InvocationStack.Frame frame = getCurrentStack().pop();
		if (frame == null || !frame.checkLeak || frame.resources.isEmpty()) {
			return;
		}

		// Read once, so every resource of the frame gets the same action even if the setting
		// changes meanwhile.
		int action = globalActionOnLeak;
		for (ManagedResource resource : frame.resources) {
			if (action == WARNING) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, "A resource obtained in the invocation was not closed: " + resource);
				}
			} else if (action == AUTO_CLOSE) {
				InvocationStack.close(resource);
			}
		}
	}
}
