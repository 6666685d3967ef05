package jeus.util.server;

import jeus.util.EnvironmentCall;
import jeus.util.RuntimeContext;

/**
 * What kind of process this is (a server, a client container, an embedded container or another
 * program using the client libraries) and its runtime context. A server or a client container
 * calls init once at start.
 */
public class JeusEnvironment {
	public enum ContextType {
		ServerContext, ClientContainer, Others
	}

	private static volatile RuntimeContext runtimeContext;
	/**
	 * Defaults to Others, so a process that never calls init counts as a plain client.
	 */
	private static volatile ContextType contextType = ContextType.Others;
	private static volatile boolean embeddedContainer;

	public static void init(RuntimeContext context, ContextType type) {
		runtimeContext = context;
		contextType = type;
	}

	/**
	 * Marks this process as running server code without a server context of its own (the
	 * embedded EJB container).
	 */
	public static void setServerType() {
		// Leaves runtimeContext alone. isRunningInServer turns true, but isServerContext stays
		// false unless the context is a ServerContext.
		contextType = ContextType.ServerContext;
	}

	public static void setEmbeddedContainer(boolean embedded) {
		embeddedContainer = embedded;
	}

	public static boolean isEmbeddedContainer() {
		return embeddedContainer;
	}

	/**
	 * Server code runs in this process: a server or an embedded container.
	 */
	public static boolean isRunningInServer() {
		return contextType == ContextType.ServerContext;
	}

	public static boolean isClientContainer() {
		return contextType == ContextType.ClientContainer;
	}

	/**
	 * Neither a server nor a client container: a plain client program.
	 */
	public static boolean isRunningInOthers() {
		return contextType == ContextType.Others;
	}

	/**
	 * This process is a server with its server context.
	 */
	public static boolean isServerContext() {
		// Both tests are needed: an embedded container has the ServerContext type without a
		// ServerContext object.
		return contextType == ContextType.ServerContext && runtimeContext instanceof ServerContext;
	}

	/**
	 * @throws IllegalStateException outside a server
	 */
	public static ServerContext currentServerContext() {
		// Read once into a local because the volatile field may change between the test and the
		// cast.
		RuntimeContext context = runtimeContext;
		if (context instanceof ServerContext)
			return (ServerContext) context;
		throw new IllegalStateException("not in a server context");
	}

	public static RuntimeContext currentRuntimeContext() {
		return runtimeContext;
	}

	/**
	 * The current domain, or null when this process has none (an embedded container).
	 */
	public static DomainContext currentDomain() {
		RuntimeContext context = runtimeContext;
		// Also null before init.
		return context == null ? null : context.currentDomain();
	}

	/**
	 * The name of this server, or null outside a server.
	 */
	public static String getCurrentServerName() {
		RuntimeContext context = runtimeContext;
		if (context instanceof ServerContext)
			return ((ServerContext) context).getServerName();
		return null;
	}

	/**
	 * The listen (base) port of this server; outside a server, the base port a client assumes.
	 */
	public static int getListenPort() {
		RuntimeContext context = runtimeContext;
		if (context instanceof ServerContext)
			return ((ServerContext) context).getListenPort();
		// Any process that is not a server gets the default base port.
		return EnvironmentCall.DEFAULT_BASE_PORT;
	}

	public static String getConfigDirPath() {
		// Throws NullPointerException when there is no domain, as before init or in an embedded
		// container.
		return currentDomain().getConfigDirPath();
	}
}
