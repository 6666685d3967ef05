package jeus.util.trace;

/**
 * A resource an application gets from the server (a connection), which the server closes for it
 * when it leaks out of an invocation.
 */
public interface ManagedResource {
	/**
	 * The server calls this for a leaked resource, so it must work outside the invocation.
	 */
	void close() throws Exception;
}
