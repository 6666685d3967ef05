/*
 * Builds JEUS resource permissions whose names join a fixed prefix with a server, domain, cluster
 * or node name, and whose actions name the operation. The static helpers create single permissions
 * on demand. An instance, created only inside this package for one server, builds one Permission
 * per server action up front, so checks can reuse its final fields. All of a server's permissions
 * share the name jeus.server.<serverName>, the same string getPermissionName returns.
 */
package jeus.server;

import java.security.Permission;

import jeus.security.resource.ResourcePermission;
import jeus.security.util.PermissionMaker;
import jeus.util.server.JeusEnvironment;

public class JeusServerPermissions {
	private static final String serverPermissionPrefix = "jeus.server.";
	private static final String domainPermissionPrefix = "jeus.domain.";
	private static final String clusterPermissionPrefix = "jeus.cluster.";
	private static final String nodePermissionPrefix = "jeus.node.";
	/**
	 * These action strings match the ones the constructor uses for the boot and down fields.
	 */
	public static final String BOOT = "boot";
	public static final String DOWN = "down";

	/**
	 * For example, server1 gives jeus.server.server1; the name is not checked, so null yields
	 * jeus.server.null.
	 */
	public static String getPermissionName(String serverName) {
		return serverPermissionPrefix + serverName;
	}
	
	public static ResourcePermission getServerResourcePermission(String serverName, String action) {
		return PermissionMaker.makeResourcePermission(getPermissionName(serverName), action);
	}

	/**
	 * Uses the current domain's name, e.g. domain d1 gives jeus.domain.d1.
	 */
	public static String getDomainPermissionName() {
		return domainPermissionPrefix + JeusEnvironment.currentDomain().getName();
	}
	
	public static ResourcePermission getDomainResourcePermission(String action) {
		return PermissionMaker.makeResourcePermission(getDomainPermissionName(), action);
	}

	/**
	 * Uses the same name format as the single-argument form, but for an explicitly given domain
	 * instead of the current one.
	 */
	public static ResourcePermission getDomainResourcePermission(String domainName, String action) {
		return PermissionMaker.makeResourcePermission(domainPermissionPrefix + domainName, action);
	}

	/**
	 * For example, cluster c1 with action boot gives name jeus.cluster.c1 and action boot.
	 */
	public static ResourcePermission getClusterResourcePermission(String clusterName, String action) {
		return PermissionMaker.makeResourcePermission(clusterPermissionPrefix + clusterName, action);
	}
	
	/**
	 * For example, node n1 gives name jeus.node.n1, with the action passed through unchanged.
	 */
	public static ResourcePermission getNodeResourcePermission(String nodeName, String action) {
		return PermissionMaker.makeResourcePermission(nodePermissionPrefix + nodeName, action);
	}

    public final String permissionName;
	public final Permission boot;
	public final Permission backup;
    public final Permission down;
	public final Permission ftp;
	public final Permission rftp;
    public final Permission read_hostname;
	public final Permission bootall;
	public final Permission downall;
	public final Permission exitall;
	public final Permission read_config;
	public final Permission write_config;
    public final Permission read_virtualhost;
	public final Permission doesApplicationExist;
	public final Permission addApplication;
	public final Permission removeApplication;
	public final Permission getServerInfo;
	public final Permission getFileInfo;
	public final Permission permanentDeploy;
	public final Permission permanentUndeploy;
	public final Permission getPID;
	public final Permission getApplicationType;
	public final Permission remote_compiler;
	
	/**
	 * Package-private, so only code in jeus.server creates these; every field gets the same name
	 * and differs only in its action, e.g. server1 gives jeus.server.server1 with actions boot,
	 * down and so on.
	 */
	JeusServerPermissions(String serverName) {
		permissionName = serverPermissionPrefix + serverName;
		boot = PermissionMaker.makeResourcePermission(permissionName, "boot");
		down = PermissionMaker.makeResourcePermission(permissionName, "down");
		backup = PermissionMaker.makeResourcePermission(permissionName, "backup");
		ftp = PermissionMaker.makeResourcePermission(permissionName, "ftp");
		rftp = PermissionMaker.makeResourcePermission(permissionName, "rftp");
		read_hostname = PermissionMaker.makeResourcePermission(permissionName, "read_hostname");
		bootall = PermissionMaker.makeResourcePermission(permissionName, "bootall");
		downall = PermissionMaker.makeResourcePermission(permissionName, "downall");
		exitall = PermissionMaker.makeResourcePermission(permissionName, "exitall");
		read_config = PermissionMaker.makeResourcePermission(permissionName, "read_config");
		write_config = PermissionMaker.makeResourcePermission(permissionName, "write_config");
		read_virtualhost = PermissionMaker.makeResourcePermission(permissionName, "read_virtualhost");
        getApplicationType = PermissionMaker.makeResourcePermission(permissionName, "getApplicationType");
		doesApplicationExist = PermissionMaker.makeResourcePermission(permissionName, "doesApplicationExist");
		addApplication = PermissionMaker.makeResourcePermission(permissionName, "addApplication");
		removeApplication = PermissionMaker.makeResourcePermission(permissionName, "removeApplication"); 
		// The action text here is getserverInfo with a lowercase s, unlike the field name, so
		// checks against this permission match that exact spelling.
		getServerInfo = PermissionMaker.makeResourcePermission(permissionName, "getserverInfo");
		getFileInfo = PermissionMaker.makeResourcePermission(permissionName, "getFileInfo");
		permanentDeploy = PermissionMaker.makeResourcePermission(permissionName, "permanentDeploy");
		permanentUndeploy = PermissionMaker.makeResourcePermission(permissionName, "permanentUndeploy");
		getPID = PermissionMaker.makeResourcePermission(permissionName, "getPID");
		remote_compiler = PermissionMaker.makeResourcePermission(permissionName, "remote_compiler");
	}
}
