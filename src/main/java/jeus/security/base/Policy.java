/*
 * Decides access in two steps: principals are linked to roles through the role map, whose checked
 * entries are RolePermissions, and roles are linked to resource permissions through one
 * PermissionMap per context id. A role permission is checked against the role map directly. Any
 * other permission is looked up in its context's map, and each role whose checked permissions
 * imply it is then checked in the role map for the principal. At every step an excluded or
 * unchecked hit ends the check at once; otherwise the first grant wins and DENIED is the fallback.
 * The principal-array variant also descends into sub-groups of group principals.
 */
package jeus.security.base;

import java.io.Serializable;
import java.security.Permission;
import java.security.Principal;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import jeus.security.resource.GroupPrincipalImpl;
import jeus.security.resource.RolePermission;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Security_NoLevel;

public class Policy implements Cloneable, Serializable {
	private static final long serialVersionUID = 6903052036054617574L;

	/**
	 * Context id used by the checkPermission overloads that take no context.
	 */
	public static final String DEFAULT_CONTEXT_ID = "default";

	/**
	 * Owners here are principals, and the checked permissions are RolePermissions.
	 */
	protected PermissionMap principalRolePolicy = new PermissionMap();

	// contextId -> resource PermissionMap
	protected Map<String, PermissionMap> roleResourcePolicy = new HashMap<String, PermissionMap>();
	/**
	 * The principal class names are carried for the domain but take no part in checks, equality or
	 * hashing.
	 */
	protected String userPrincipalClassName;
	protected String rolePrincipalClassName;

	public PermissionMap getRolePolicy() {
		return principalRolePolicy;
	}

	/**
	 * With create false a missing context yields null; with create true an empty map is stored and
	 * returned, so later calls see the same instance.
	 */
	public PermissionMap getResourcePolicy(final String contextId, boolean create) {
		PermissionMap pm = roleResourcePolicy.get(contextId);
		if (pm == null && create) {
			pm = new PermissionMap();
			roleResourcePolicy.put(contextId, pm);
		}
		return pm;
	}

	public PermissionMap getResourcePolicy(final String contextId) {
		return getResourcePolicy(contextId, false);
	}

	public void removeResourcePolicy(final String contextId) {
		roleResourcePolicy.remove(contextId);
	}

	/**
	 * Live key set of the context map; removing an id through it removes that context's map.
	 */
	public Set<String> getResourcePolicyIds() {
		return roleResourcePolicy.keySet();
	}

	/**
	 * Merges the role map and every context of the other policy, creating contexts missing here. A
	 * null policy or this policy itself is a no-op. The principal class names are not copied.
	 */
	public Policy add(Policy otherPolicy) {
		if (otherPolicy == null || otherPolicy == this)
			return (this);

		//add role policy
		getRolePolicy().add(otherPolicy.getRolePolicy());

		//add resource policy
		Iterator ids = otherPolicy.getResourcePolicyIds().iterator();
		while (ids.hasNext()) {
			String id = (String) ids.next();
			getResourcePolicy(id, true).add(otherPolicy.getResourcePolicy(id));
		}
		return (this);
	}

	/**
	 * Passing this policy clears everything. Otherwise each map is subtracted from its
	 * counterpart, contexts absent here are skipped, and emptied contexts stay registered.
	 */
	public Policy remove(Policy otherPolicy) {
		if (otherPolicy == null) {
			return this;
		} else if (otherPolicy == this) {
			getRolePolicy().clear();
			roleResourcePolicy.clear();
		} else {
			//remove role policy
			getRolePolicy().remove(otherPolicy.getRolePolicy());

			//remove resource policy
			Iterator ids = otherPolicy.getResourcePolicyIds().iterator();
			while (ids.hasNext()) {
				String id = (String) ids.next();
				PermissionMap pm = getResourcePolicy(id);
				if (pm != null)
					pm.remove(otherPolicy.getResourcePolicy(id));
			}
		}
		return this;
	}

	/**
	 * With no principal only an excluded or unchecked verdict can come back, because PermissionMap
	 * denies a null owner.
	 */
	public PermissionMap.CheckResult checkPermission(String contextId, Permission permission) {
		return checkPermission(contextId, (Principal) null, permission);
	}

	public PermissionMap.CheckResult checkPermission(Permission permission) {
		return checkPermission(DEFAULT_CONTEXT_ID, (Principal) null, permission);
	}

	public PermissionMap.CheckResult checkPermission(Principal principal, Permission permission) {
		return checkPermission(DEFAULT_CONTEXT_ID, principal, permission);
	}

	/**
	 * Example: a resource permission implied by a checked permission of role R is granted when R's
	 * RolePermission is unchecked (UNCHECKED, granted) or when the principal holds it. If R's
	 * RolePermission is excluded, the loop stops with EXCLUDED even if a later role would grant.
	 */
	public PermissionMap.CheckResult checkPermission(String contextId, Principal principal, Permission permission) {
		if (permission instanceof RolePermission) {
			//Check whether or not the permission is present in excludedPermissions or uncheckedPermissions
			PermissionMap.CheckResult result = principalRolePolicy.checkPermission(permission);
			// CheckResult equality is identity, so these compare against the shared constants.
			if (result.equals(PermissionMap.EXCLUDED) || result.equals(PermissionMap.UNCHECKED))
				return result;

			//Check whether or not the principal holds the permission as a checked permission
			result = principalRolePolicy.checkPermission(principal, permission);
			if (result.isGranted())
				return PermissionMap.GRANTED;
		} else {
			// A context without a map yields DENIED.
			PermissionMap map = getResourcePolicy(contextId);
			if (map == null)
				return PermissionMap.DENIED;

			//Check whether or not the permission is present in excludedPermissions or uncheckedPermissions
			PermissionMap.CheckResult result = map.checkPermission(permission);
			if (result.equals(PermissionMap.EXCLUDED) || result.equals(PermissionMap.UNCHECKED))
				return result;

			//Check the roles whose checked permissions imply the permission
			Iterator roles = map.getCheckedReversePermissionImplies(permission)
					.iterator();
			while (roles.hasNext()) {
				Role role = (Role) roles.next();
				RolePermission rolePermission = new RolePermission(role);

				result = principalRolePolicy.checkPermission(rolePermission);
				if (result.equals(PermissionMap.EXCLUDED) || result.equals(PermissionMap.UNCHECKED))
					return result;

				result = principalRolePolicy.checkPermission(principal, rolePermission);
				if (result.isGranted())
					return PermissionMap.GRANTED;
			}
		}

		return PermissionMap.DENIED;
	}

	/**
	 * Same flow as the single-principal form, applied to each principal in turn; when a group
	 * principal is not granted directly, its sub-groups are checked recursively with the same
	 * context and permission.
	 */
	public PermissionMap.CheckResult checkPermission(String contextId,
			Principal[] principals, Permission permission) {
		if (permission instanceof RolePermission) {
			//Check whether or not the permission is present in excludedPermissions or uncheckedPermissions
			PermissionMap.CheckResult result = principalRolePolicy.checkPermission(permission);
			if (result.equals(PermissionMap.EXCLUDED) || result.equals(PermissionMap.UNCHECKED))
				return result;

			// principals must be non-null; an empty array yields DENIED after the excluded and
			// unchecked step.
			for (int i = 0; i < principals.length; i++) {
				Principal p = principals[i];

				//Check whether or not the principal holds the permission as a checked permission
				result = principalRolePolicy.checkPermission(p, permission);
				if (result.isGranted()) {
					return PermissionMap.GRANTED;
				} else if (p instanceof GroupPrincipalImpl) {
					GroupPrincipalImpl gp = (GroupPrincipalImpl) p;
					result = recursiveGroupImpl(contextId, permission, gp);
					if (result.isGranted())
						return PermissionMap.GRANTED;
				}
			}
		} else {
			PermissionMap map = getResourcePolicy(contextId);
			if (map == null)
				return PermissionMap.DENIED;

			//Check whether or not the permission is present in excludedPermissions or uncheckedPermissions
			PermissionMap.CheckResult result = map.checkPermission(permission);
			if (result.equals(PermissionMap.EXCLUDED)
					|| result.equals(PermissionMap.UNCHECKED))
				return result;

			Iterator roles = map.getCheckedReversePermissionImplies(permission)
					.iterator();
			while (roles.hasNext()) {
				Role role = (Role) roles.next();
				RolePermission rolePermission = new RolePermission(role);

				//Check whether or not the role permission is present in excludedPermissions or uncheckedPermissions
				result = principalRolePolicy.checkPermission(rolePermission);
				if (result.equals(PermissionMap.EXCLUDED)
						|| result.equals(PermissionMap.UNCHECKED))
					return result;

				for (int i = 0; i < principals.length; i++) {
					Principal p = principals[i];

					result = principalRolePolicy.checkPermission(p, rolePermission);
					if (result.isGranted()) {
						return PermissionMap.GRANTED;
					} else if (p instanceof GroupPrincipalImpl) {
						GroupPrincipalImpl gp = (GroupPrincipalImpl) p;
						// The recursion passes the original resource permission, so sub-groups go
						// through the whole resource check again, excluded and unchecked tests
						// included, rather than only the role check.
						result = recursiveGroupImpl(contextId, permission, gp);
						if (result.isGranted())
							return PermissionMap.GRANTED;
					}
				}
			}
		}
		return PermissionMap.DENIED;
	}

	/**
	 * True when no context has excluded or checked permissions, and also when there are no
	 * contexts; the role map is not considered.
	 */
	public boolean isUnchecked() {
		Iterator contextIds = roleResourcePolicy.keySet()
				.iterator();
		while (contextIds.hasNext()) {
			String contextId = (String) contextIds.next();
			if (!roleResourcePolicy.get(contextId)
					.isUnchecked())
				return false;
		}
		return true;
	}
	
	/**
	 * Reverse lookup: the owners holding this role's RolePermission as a checked permission.
	 */
	public Collection getRoleOwners(String roleName) {
		return principalRolePolicy.getCheckedReversePermissions(new RolePermission(roleName));
    }
	
	/**
	 * DENIED when the group is null or has no sub-groups; otherwise the sub-groups go through the
	 * principal-array check, which can recurse again for nested groups.
	 */
	protected PermissionMap.CheckResult recursiveGroupImpl(String contextId, Permission permission,
			GroupPrincipalImpl grpImpl) {
		PermissionMap.CheckResult result = PermissionMap.DENIED;
		if (grpImpl != null) {
			Principal[] grpPrincipals = grpImpl.getSubGroups();
			if (grpPrincipals != null) {
				result = checkPermission(contextId, grpPrincipals, permission);
			}
		}
		return result;
	}

	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5041))
				.append(JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5042))
					.append(principalRolePolicy).append("\n");
		builder.append(JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5043));

		Iterator iter = getResourcePolicyIds().iterator();
		while (iter.hasNext()) {
			String id = (String) iter.next();
			PermissionMap pm = getResourcePolicy(id);

			builder
					.append(JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5044))
						.append(id)
							.append("\n")
								.append(pm)
									.append("\n\n");
		}
		return builder.toString();
	}

	/**
	 * Only the role map and the context maps are compared; the principal class names are ignored,
	 * matching hashCode.
	 */
	public boolean equals(Object anotherObject) {
		if (this == anotherObject)
			return true;

		if (anotherObject == null)
			return false;

		if (anotherObject instanceof Policy) {
			Policy dpc = (Policy) anotherObject;
			return getRolePolicy().equals(dpc.getRolePolicy()) &&
					roleResourcePolicy.equals(dpc.roleResourcePolicy);
		} else {
			return false;
		}
	}

	public int hashCode() {
		return getRolePolicy().hashCode() + roleResourcePolicy.hashCode();
	}

	/**
	 * Always builds a base Policy, then copies the class names and merges this policy's maps into
	 * new ones.
	 */
	public Object clone() {
		Policy newDPC = new Policy();
		newDPC.setUserPrincipalClassName(getUserPrincipalClassName());
		newDPC.setRolePrincipalClassName(getRolePrincipalClassName());
		newDPC.add(this);

		return newDPC;
	}

	/**
	 * Unions excluded and checked permissions from the role map and every context; unchecked ones
	 * are not included, as in PermissionMap.getAllPermissions.
	 */
	public Collection<Permission> getAllPermissions() {
		HashSet<Permission> result = new HashSet<Permission>();
		result.addAll(getRolePolicy().getAllPermissions());

		String id;
		PermissionMap pm;
		Iterator ids = getResourcePolicyIds().iterator();
		while (ids.hasNext()) {
			id = (String) ids.next();
			pm = getResourcePolicy(id);
			result.addAll(pm.getAllPermissions());
		}

		return new CopyOnWriteArraySet<Permission>(result);
	}

	/**
	 * @return Returns the userPrincipalClassName.
	 */
	public String getUserPrincipalClassName() {
		return userPrincipalClassName;
	}

	/**
	 * @param userPrincipalClassName
	 *            The userPrincipalClassName to set.
	 */
	public void setUserPrincipalClassName(String userPrincipalClassName) {
		this.userPrincipalClassName = userPrincipalClassName;
	}

	/**
	 * @return Returns the rolePrincipalClassName.
	 */
	public String getRolePrincipalClassName() {
		return rolePrincipalClassName;
	}

	/**
	 * @param rolePrincipalClassName
	 *            The rolePrincipalClassName to set.
	 */
	public void setRolePrincipalClassName(String rolePrincipalClassName) {
		this.rolePrincipalClassName = rolePrincipalClassName;
	}
}
