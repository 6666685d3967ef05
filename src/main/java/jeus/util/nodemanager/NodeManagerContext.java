package jeus.util.nodemanager;

/**
 * What the node manager knows of its installation.
 */
public interface NodeManagerContext {
	/**
	 * The node manager's directory, which holds its configuration and its secret keys.
	 */
	String getNodeManagerHome();
}
