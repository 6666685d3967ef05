/*
 * A java.security.Policy that grants every permission to any code: both getPermissions overloads
 * build a fresh collection holding AllPermission, implies answers true for every domain and
 * permission, and refresh has no state to reload.
 */
package jeus.server;

import java.security.AllPermission;
import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.Policy;
import java.security.ProtectionDomain;

class AllPermissionPolicy extends Policy {
	public void refresh() {
	}

	public PermissionCollection getPermissions(CodeSource codesource) {
		PermissionCollection pc = new Permissions();
		pc.add(new AllPermission());
		return pc;
	}

	public boolean implies(ProtectionDomain domain, Permission permission) {
		return true;
	}

	public PermissionCollection getPermissions(ProtectionDomain domain) {
		PermissionCollection pc = new Permissions();
		pc.add(new AllPermission());
		return pc;
	}
}
