package jeus.server;

/**
 * How a managed server got its configuration: downloaded from the domain admin server
 * (DEPENDENT), or read from its own files because the admin server could not be reached
 * (INDEPENDENT).
 */
public enum ServerModeType {
	DEPENDENT,
	INDEPENDENT
}
