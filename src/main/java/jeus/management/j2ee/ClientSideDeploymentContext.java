/*
 * Keeps a per-thread stack of contexts, so code running on a thread can find the application and
 * module it works for without being handed them. Callers push a context before the work and pop it
 * after. The static current-context method returns the top entry. The instance getters read the
 * names from the wrapped execution module.
 */
package jeus.management.j2ee;

import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Map;

import jeus.container.ExecutionModule;
import jeus.jdbc.info.JDBCConnectionPoolInfo;
import jeus.util.ArrayListStack;

/**
 * ClientSideContext contain information of deployment
 * to use from other component that don't know deployed information.
 * The contexts are kept in a per-thread stack.
 */
public class ClientSideDeploymentContext {

	/**
	 * Each thread gets its own stack, created on first push; the raw type means entries are cast
	 * when peeked.
	 */
	protected static ThreadLocal<ArrayListStack> clientSideContext = new ThreadLocal<ArrayListStack>();
	protected ExecutionModule deployerInterface;

	/**
	 * Starts null, unlike the XML map below, which starts as an empty HashMap.
	 */
	protected Map<String, JDBCConnectionPoolInfo> poolInfoMapInAnnotation;

	protected Map<String, JDBCConnectionPoolInfo> poolInfoMapInXml = new HashMap<String, JDBCConnectionPoolInfo>();

	/**
	 * Returns null both when the thread never pushed and when every pushed context has been
	 * popped.
	 */
	public static ClientSideDeploymentContext ClientSideCurrentContext() {
		ArrayListStack stack = clientSideContext.get();
		if (stack == null)
			return null;
		try {
			return (ClientSideDeploymentContext) stack.peek();
		} catch (EmptyStackException ex) {
			return null;
		}
	}

	/**
	 * Creates and binds the thread's stack on first use, so later pushes on the same thread reuse
	 * it.
	 */
	public static void ClientSidePushContext(ClientSideDeploymentContext dc) {
		ArrayListStack<ClientSideDeploymentContext> stack = clientSideContext.get();
		if (stack == null) {
			stack = new ArrayListStack<ClientSideDeploymentContext>();
			clientSideContext.set(stack);
		}
		stack.push(dc);
	}

	/**
	 * An extra pop is harmless: a missing stack returns early and an EmptyStackException from an
	 * empty one is swallowed.
	 */
	public static void ClientSidePopContext() {
		ArrayListStack stack = clientSideContext.get();
		if (stack == null)
			return;
		try {
			stack.pop();
		} catch (EmptyStackException ex) {
		}
	}


	public ClientSideDeploymentContext(ExecutionModule deployer) {
		this.deployerInterface = deployer;
	}

	/**
	 * A null execution module yields null names instead of an exception.
	 */
	public String getApplicationName() {
		if (deployerInterface == null)
			return null;
		return deployerInterface.getApplicationName();
	}

	public String getModuleName() {
		if (deployerInterface == null)
			return null;
		return deployerInterface.getModuleName();
	}
}
