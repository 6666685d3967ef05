package jeus.nodemanager.command;

/**
 * Commands the node manager handles; adding or reordering constants changes ordinal values for
 * anything that relies on them.
 */
public enum NodeManagerCommand {

	JAVA,
	SET_DAS_INFO,
	CONNECT,
	START_ADMIN_SERVER, // Start a Jeus server as Admin server.
	START_MANAGED_SERVER, // Start a Jeus Server as Managed server
	STOP_SERVER, // Stops a running Jeus server.
	STATE_SERVER, // Get the state of Jeus server.
	ROLLING_PATCH_DAS,
	SET_ROLLING_PATCH_INFO,
	GET_ROLLING_PATCH_INFO,
	ROLLING_PATCH,
	APPLY_PATCH, // Apply patch files
	REMOVE_PATCH, // Remove patch files
	PATCH_INFO, // Get patch information
	DISCONNECT,
	STOP_NODE_MANAGER,
	START_PROCESS, // Start a Jeus Process
	STOP_PROCESS, // Stop a Jeus Process
	DOMAIN_BACKUP
}
