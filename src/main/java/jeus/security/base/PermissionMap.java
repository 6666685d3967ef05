/*
 * Stores three kinds of permissions for one policy scope: excluded ones that are always refused,
 * unchecked ones open to everyone, and checked ones tied to owners through the wrapper, which also
 * answers reverse lookups from a permission to its owners. Callers fill it with addPermission or
 * add. checkPermission(permission) then gives the excluded or unchecked verdict, and
 * checkPermission(owner, permission) gives the owner-specific verdict; both answer with one of the
 * shared CheckResult constants. It also keeps two per-bean method maps, one of them not serialized
 * and rebuilt empty on deserialization; they take part in add and clone but not in remove, clear,
 * equals or hashCode.
 */
package jeus.security.base;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.security.Permission;
import java.security.Principal;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import jeus.security.resource.RoleImpl;
import jeus.security.resource.RolePermission;
import jeus.security.spi.AuthenticationRepositoryService;
import jeus.security.util.CheckedPermissionWrapper;
import jeus.security.util.ConcurrentHashSetReadOnlyIterator;
import jeus.security.util.OneToManyCopyOnWriteMap;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Security_NoLevel;

/**
* PermissionMap holds the excluded, unchecked and checked permissions
* together with the owners of the checked permissions.
*/
public class PermissionMap implements Cloneable, Serializable {

	/**
	 * The four outcomes are shared instances compared by identity; EXCLUDED and DENIED carry
	 * granted false, UNCHECKED and GRANTED carry true.
	 */
	public static final CheckResult EXCLUDED = new CheckResult(JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5051), false);
	public static final CheckResult UNCHECKED = new CheckResult(JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5052), true);
	public static final CheckResult GRANTED = new CheckResult(JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5053), true);
	public static final CheckResult DENIED = new CheckResult(JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5054), false);

	/**
	 * Copy-on-write sets let lookups iterate while other threads add or remove entries, without a
	 * ConcurrentModificationException.
	 */
	private Set<Permission>							excludedPermissions;

	/* checkedPermissionWrapper maps owners to the checked permissions they hold. */
	private volatile CheckedPermissionWrapper		checkedPermissionWrapper;

	private Set<Permission>							uncheckedPermissions;

	/**
	 * Transient: Method objects are not serializable, so this map is not written, and readObject
	 * replaces it with an empty one.
	 */
	private transient OneToManyCopyOnWriteMap<String, Method>	unspecifiedMethods;

	//Made from deployment descriptor xml file
	private OneToManyCopyOnWriteMap<String, String>				xmlPermissions = new OneToManyCopyOnWriteMap<String, String>();
	
	/**
	 * Sets up empty copy-on-write containers; xmlPermissions is already created by its field
	 * initializer.
	 */
	public PermissionMap() {
		excludedPermissions = new CopyOnWriteArraySet<Permission>();
		checkedPermissionWrapper = new CheckedPermissionWrapper();
		uncheckedPermissions = new CopyOnWriteArraySet<Permission>();
		unspecifiedMethods = new OneToManyCopyOnWriteMap<String, Method>();
	}
	
	/**
	 * Assigns nothing, so the two sets, the wrapper and unspecifiedMethods stay null and only
	 * xmlPermissions exists; methods such as isEmpty or addPermission need those fields set first.
	 */
	public PermissionMap(boolean ds){}

	/**
	 * Default deserialization restores the sets, the wrapper and xmlPermissions; the transient
	 * method map comes back empty, not null.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		unspecifiedMethods = new OneToManyCopyOnWriteMap<String, Method>();
	}

	/**
	 * True only when none of the three permission kinds has an entry; the method maps are not
	 * considered.
	 */
	public boolean isEmpty() {
		return excludedPermissions.isEmpty() && uncheckedPermissions.isEmpty()
				&& checkedPermissionWrapper.isCheckedPermissionsEmpty();
	}

	/**
	 * Ignores unchecked permissions: a map holding only unchecked entries, or nothing at all,
	 * counts as unchecked.
	 */
	public boolean isUnchecked() {
		return excludedPermissions.isEmpty()
				&& checkedPermissionWrapper.isCheckedPermissionsEmpty();
	}

	/**
	 * Registers the permission as a checked permission for each owner and, independently, as
	 * excluded and/or unchecked according to the flags, so one call can place it in all three
	 * places. A null permission is ignored, and a null owner array only skips the checked part.
	 */
	public void addPermission(Permission permission, Object[] owners,
			boolean excluded, boolean unchecked) {
		if (permission == null)
			return;

		if (owners != null) {
			for (Object owner : owners) {
				if (owner instanceof Principal) {
					// A principal named "*" stands for every user: it is expanded into one entry
					// per subject of the current domain, read under a code-subject login that the
					// finally block logs out whether or not the expansion succeeds.
					if (((Principal) owner).getName().equals("*")) {
						try {
							SecurityCommonService.loginCodeSubject(Domain.getCurrentDomain().getName());
							for (Subject subject : AuthenticationRepositoryService.getSubjects(Domain.getCurrentDomain())) {
								checkedPermissionWrapper.putPermission(subject
										.getPrincipal(), permission);
							}
							// On success this moves on to the next owner, so the "*" owner
							// itself is not registered.
							continue;
						} catch (Exception e) {
							// on failure the "*" owner itself is registered below
						} finally {
							try {
								// Logout errors are swallowed so they neither hide the outcome of
								// the expansion nor stop the remaining owners.
								SecurityCommonService.logout();
							} catch (Exception e) {
							}
						}
					}
				}
				// Owners that are not principals, and principals with any other name, are
				// registered as given.
				checkedPermissionWrapper.putPermission(owner, permission);
			}
		}

		if (excluded)
			excludedPermissions.add(permission);
		if (unchecked)
			uncheckedPermissions.add(permission);
	}

	/**
	 * Removing from a set that lacks the permission does nothing, so this can be called without
	 * knowing where the permission was registered.
	 */
	public void removePermission(Permission permission) {
		uncheckedPermissions.remove(permission);
		excludedPermissions.remove(permission);
		checkedPermissionWrapper.removePermission(permission);
	}

	public void updateCheckedPermission(final java.security.Permission newPermission, RoleImpl owner) {
		checkedPermissionWrapper.updateCheckedPermission(newPermission, owner);
	}

	/**
	 * Owner-independent verdict: EXCLUDED, UNCHECKED or DENIED, never GRANTED.
	 */
	public CheckResult checkPermission(Permission permission) {
		return checkUncheckedExcludedPermission(permission);
	}

	/**
	 * A null owner gets DENIED. A RolePermission named "**" is granted to any principal whose name
	 * is not "anonymous" without consulting the map; an anonymous principal falls through to the
	 * normal lookup. Every other case needs one of the owner's checked permissions to imply the
	 * requested one. Excluded and unchecked sets are not looked at here, which is why Policy
	 * checks them first.
	 */
	public CheckResult checkPermission(Object owner, Permission permission) {
		if (owner == null)
			return DENIED;

		if (permission instanceof RolePermission &&
				"**".equals(permission.getName())) {
			if ((owner instanceof Principal) && !((Principal) owner).getName().equals("anonymous"))
				return GRANTED;
		}
		Set<Permission> perms = (Set<Permission>) checkedPermissionWrapper.getCheckedPermissions(owner);
		if (checkImplies(perms, permission))
			return GRANTED;
		return DENIED;
	}

	/**
	 * Exclusion is tested before unchecked, so a permission present in both sets yields EXCLUDED.
	 */
	private CheckResult checkUncheckedExcludedPermission(Permission permission) {
		if (checkImplies(excludedPermissions, permission))
			return EXCLUDED;
		if (checkImplies(uncheckedPermissions, permission))
			return UNCHECKED;
		return DENIED;
	}

	/**
	 * Uses implies rather than equals, so a broader stored permission covers a narrower request; a
	 * null or empty collection yields false.
	 */
	private boolean checkImplies(Collection<Permission> permissions, Permission permission) {
		if (permissions == null)
			return false;

		for (Permission permissionList : permissions) {
			if (permissionList.implies(permission)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Merges another map into this one and returns this for chaining; a null map or this map
	 * itself leaves it unchanged.
	 */
	public PermissionMap add(PermissionMap mapToAdd) {
		if (mapToAdd == null || mapToAdd == this)
			return (this);

		// adding
		excludedPermissions.addAll(mapToAdd.excludedPermissions);
		checkedPermissionWrapper.merge(mapToAdd.checkedPermissionWrapper);
		uncheckedPermissions.addAll(mapToAdd.uncheckedPermissions);
		unspecifiedMethods.merge(mapToAdd.unspecifiedMethods);
		xmlPermissions.merge(mapToAdd.xmlPermissions);
		return (this);

	}

	/**
	 * Passing this clears the three permission kinds; any other map is subtracted entry by entry.
	 * Unlike add, the two method maps are left untouched.
	 */
	public PermissionMap remove(PermissionMap mapToRemove) {
		if (mapToRemove == this) {
			clear();
		} else if (mapToRemove != null) {
			// removal
			excludedPermissions.removeAll(mapToRemove.excludedPermissions);
			checkedPermissionWrapper.remove(mapToRemove.checkedPermissionWrapper);
			uncheckedPermissions.removeAll(mapToRemove.uncheckedPermissions);
		}
		return this;
	}

	// remove all excluded, unchecked and checked permissions
	public void clear() {
		// The two method maps are not cleared.
		excludedPermissions.clear();
		uncheckedPermissions.clear();
		checkedPermissionWrapper.clear();
	}

	// remove checked permissions
	public void clearCheckedPermissions() {
		checkedPermissionWrapper.clear();
	}
	
	public void removeUnspecifiedMethods(String beanName) {
		unspecifiedMethods.remove(beanName);
	}
	
	/**
	 * Removes only the first method with a matching name, so of several overloads only one is
	 * dropped per call.
	 */
	public void removeUnspecifiedMethod(String beanName, String methodName) {
		Iterator methodItor = unspecifiedMethods.get(beanName).iterator();
		while ( methodItor.hasNext() ) {
			Method m = (Method)methodItor.next();
			if (m.getName().equals(methodName)) {
				unspecifiedMethods.removeValue(beanName, m);
				break;
			}
		}
	}

	/**
	 * Excluded and unchecked permissions are listed one per indented line, with a placeholder
	 * message when a set is empty; the wrapper's own text follows for the checked part.
	 */
	public String toString() {
		StringBuilder strBuf = new StringBuilder();

		strBuf.append(JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5091));
		strBuf.append(JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5092));
		Iterator iter = excludedPermissions.iterator();
		if (!iter.hasNext()) {
			strBuf.append(JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5093));
		} else {
			while (iter.hasNext()) {
				strBuf.append("    ");
				strBuf.append(iter.next());
				strBuf.append("\n");
			}
		}
		strBuf.append("\n");

		strBuf.append(JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5094));
		iter = uncheckedPermissions.iterator();
		if (!iter.hasNext()) {
			strBuf.append(JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5093));
		} else {
			while (iter.hasNext()) {
				strBuf.append("    ");
				strBuf.append(iter.next());
				strBuf.append("\n");
			}
		}

		strBuf.append("\n");
		strBuf.append(checkedPermissionWrapper.toString());

		return strBuf.toString();
	}

	/**
	 * Builds a fresh map and merges this one into it through add, so the copy has its own sets and
	 * wrapper and also receives both method maps.
	 */
	public Object clone() {
		PermissionMap newPC = new PermissionMap();
		newPC.add(this);
		return newPC;
	}

	/**
	 * Compares only the three permission kinds, so the method maps do not affect equality;
	 * hashCode sums the same three parts to stay consistent.
	 */
	public boolean equals(Object anotherObject) {
		if (this == anotherObject) {
			return true;
		}

		if (anotherObject == null) {
			return false;
		}

		if (anotherObject instanceof PermissionMap) {
			PermissionMap pc = (PermissionMap) anotherObject;
			return checkedPermissionWrapper.equals(pc.checkedPermissionWrapper) &&
					excludedPermissions.equals(pc.excludedPermissions) &&
					uncheckedPermissions.equals(pc.uncheckedPermissions);
		} else {
			return false;
		}
	}

	public int hashCode() {
		return checkedPermissionWrapper.hashCode() + excludedPermissions.hashCode() +
				uncheckedPermissions.hashCode();
	}

	/**
	 * Excluded and checked permissions only; unchecked permissions are left out. The result is
	 * built from a new HashSet, so later changes to this map do not show in it.
	 */
	public Collection<Permission> getAllPermissions() {
		HashSet<Permission> result = new HashSet<Permission>();
		result.addAll(excludedPermissions);
		result.addAll(checkedPermissionWrapper.getCheckedPermissionsValues());

		return new ConcurrentHashSetReadOnlyIterator(Permission.class, result);
	}

	/**
	 * Returns the live set, not a copy, so changes made through it alter this map.
	 */
	public Collection getExcludedPermissions() {
		return excludedPermissions;
	}

	public Collection getUncheckedPermissions() {
		return uncheckedPermissions;
	}
	
	public Set<Permission> getUncheckedPermissionsSet() {
		return uncheckedPermissions;
	}
	
	public void addUncheckedPermission(Permission permission) {
		uncheckedPermissions.add(permission);
	}
	
	public void removeUncheckedPermission(Permission permission) {
		uncheckedPermissions.remove(permission);
	}
	
	public Collection<Permission> getCheckedPermissions(Object owner) {
		return checkedPermissionWrapper.getCheckedPermissions(owner);
	}
	
	public Collection<Object> getCheckedReversePermissions(Permission permission) {
		return checkedPermissionWrapper.getCheckedReversePermissions(permission);
	}

	public boolean getCheckedPermissionsContainsKey(Object key) {
		return checkedPermissionWrapper.getCheckedPermissionsContainsKey(key);
	}
	
	public Collection<Permission> removeCheckedPermissions(Object key) {
		return checkedPermissionWrapper.removeCheckedPermissions(key);
	}

	public Set<Object> getCheckedPermissionOwners() {
		return checkedPermissionWrapper.getCheckedPermissionsKeys();
	}

	public Set<Permission> getCheckedReversePermissionOwners() {
		return checkedPermissionWrapper.getCheckedReversePermissionsKeys();
	}

	public Set<Object> getCheckedPermissionOwners(Permission p) {
		return checkedPermissionWrapper.getCheckedPermissionsKeys(p);
	}

	public Collection getCheckedReversePermissionImplies(Permission p) {
		return checkedPermissionWrapper.getCheckedReversePermissionImplies(p);
	}

	/**
	 * An outcome plus the text shown for it; isGranted is what callers test.
	 */
	public static class CheckResult {
		private String message;
		private boolean granted;

		public CheckResult(String message, boolean granted) {
			this.message = message;
			this.granted = granted;
		}

		public String toString() {
			return getMessage();
		}

		public String getMessage() {
			return message;
		}

		public boolean isGranted() {
			return granted;
		}

		/**
		 * The outcomes are the four constants above and their messages may share one text, so
		 * only the same outcome is equal.
		 */
		public boolean equals(Object another) {
			return another == this;
		}

		/**
		 * Equal results are the same instance and so share a message, which keeps this hash
		 * consistent with identity equality.
		 */
		public int hashCode() {
			return message.hashCode();
		}
	}

	/**
	 * After deserialization every bean has no entries here until methods are added again.
	 */
	public Collection getUnspecifiedMethodInfo(String beanName) {
		return unspecifiedMethods.get(beanName);
	}

	public void addUnspecifiedMethodInfo(String beanName, Method unspecifiedMethod) {
		unspecifiedMethods.put(beanName, unspecifiedMethod);
	}
	
	/**
	 * Records a bean method taken from the deployment descriptor; unlike the unspecified methods,
	 * this map is serialized.
	 */
	public void methodPermissionFromXML(String beanName, String methodName) {
		xmlPermissions.put(beanName, methodName);
	}
	
	public OneToManyCopyOnWriteMap getMethodPermissionFromXML() {
		return xmlPermissions;
	}
}
