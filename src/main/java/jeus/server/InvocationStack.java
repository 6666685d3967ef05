package jeus.server;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import jeus.util.logging.JeusLogger;
import jeus.util.trace.ManagedResource;

/**
 * The component invocations running on one thread, innermost last, each with the resources
 * (connections and the like) that were obtained while it ran and are not yet closed.
 */
public class InvocationStack {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.server.resourceleak");

	/**
	 * One invocation and the resources it holds.
	 */
	static class Frame {
		final boolean checkLeak;
		final List<ManagedResource> resources = new ArrayList<ManagedResource>();

		Frame(boolean checkLeak) {
			this.checkLeak = checkLeak;
		}
	}

	private final Deque<Frame> frames = new ArrayDeque<Frame>();

	/**
	 * Every method locks the stack, since another thread may force-release or print it while its
	 * owner pushes and pops.
	 */
	synchronized void push(boolean checkLeak) {
		frames.addLast(new Frame(checkLeak));
	}

	synchronized Frame pop() {
		return frames.pollLast();
	}

	/**
	 * Records a resource under the innermost invocation; outside any invocation nothing is
	 * recorded.
	 */
	public synchronized void addResource(ManagedResource resource) {
		Frame frame = frames.peekLast();
		if (frame != null && resource != null) {
			frame.resources.add(resource);
		}
	}

	/**
	 * Searches innermost first and removes one occurrence only. An unknown resource is ignored.
	 */
	public synchronized void removeResource(ManagedResource resource) {
		Iterator<Frame> it = frames.descendingIterator();
		while (it.hasNext()) {
			if (it.next().resources.remove(resource)) {
				return;
			}
		}
	}

	/**
	 * Closes every resource that the invocations of this thread still hold, as done for a thread
	 * that is blocked past its limit.
	 */
	public void releaseAllResourcesForcibly() {
		// Collected under the lock but closed outside it, so a slow close does not hold up the
		// owner thread's push and pop.
		List<ManagedResource> resources = new ArrayList<ManagedResource>();
		synchronized (this) {
			for (Frame frame : frames) {
				resources.addAll(frame.resources);
				// Cleared so that postInvoke no longer finds them as leaks.
				frame.resources.clear();
			}
		}
		for (ManagedResource resource : resources) {
			close(resource);
		}
	}

	/**
	 * A failure is logged at FINE only, so one bad resource does not stop the others from closing.
	 */
	static void close(ManagedResource resource) {
		try {
			resource.close();
		} catch (Throwable t) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "failed to close the resource " + resource, t);
			}
		}
	}

	@Override
	public synchronized String toString() {
		StringBuilder sb = new StringBuilder("InvocationStack[");
		// Frames are printed outermost first.
		for (Frame frame : frames) {
			sb.append(frame.resources);
		}
		return sb.append(']').toString();
	}
}
