package jeus.server;

import jeus.util.trace.ManagedResource;

/**
 * Where pools register the resources they hand out and take back, so that ResourceLeakManager
 * can tell which ones an invocation left open.
 */
public class ResourceRegistry {

	/**
	 * Kept on the calling thread's stack; nothing is kept outside an invocation.
	 */
	public static void addResource(ManagedResource resource) {
		ResourceLeakManager.getCurrentStack().addResource(resource);
	}

	/**
	 * Only the calling thread's stack is searched.
	 */
	public static void removeResource(ManagedResource resource) {
		ResourceLeakManager.getCurrentStack().removeResource(resource);
	}
}
