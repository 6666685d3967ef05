/*
 * Keeps a two-way index between keys (roles, in the reverse lookups) and the permissions checked
 * for them, using copy-on-write. Each writer takes the lock, builds a new
 * ForwardReversePermissions from the current one, changes only that copy, and then publishes it
 * through the volatile field. Readers take no lock and read whichever holder is published at that
 * moment. putPermissionInternal and removePermissionInternal keep the forward map (key to
 * permissions) and the reverse map (permission to keys) changing together. That lets
 * getCheckedReversePermissionImplies answer "which roles hold a permission implying this one"
 * without scanning every role.
 */
package jeus.security.util;

import java.security.Permission;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import jeus.security.base.Role;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Security_NoLevel;

public class CheckedPermissionWrapper {
    /**
     * Holds both directions of the index. A pair (key, permission) is meant to appear as
     * key→permission in the forward map and as permission→key in the reverse map.
     */
    static class ForwardReversePermissions {
        OneToManyHashMap<Object, Permission> checkedPermissions;

        OneToManyHashMap<Permission, Object> checkedReversePermissions;

        public ForwardReversePermissions() {
            checkedPermissions = new OneToManyHashMap<Object, Permission>();
            checkedReversePermissions = new OneToManyHashMap<Permission, Object>();
        }

        /**
         * Every writer starts its change from a holder built here out of the currently published
         * one.
         */
        public ForwardReversePermissions(ForwardReversePermissions orig) {
            checkedPermissions = new OneToManyHashMap<Object, Permission>(orig.checkedPermissions);
            checkedReversePermissions = new OneToManyHashMap<Permission, Object>(orig.checkedReversePermissions);
        }

        public OneToManyHashMap<Object, Permission> getCheckedPermissions() {
            return checkedPermissions;
        }

        public OneToManyHashMap<Permission, Object> getCheckedReversePermissions() {
            return checkedReversePermissions;
        }
    }

    /**
     * Volatile so that a reader on another thread sees the holder a writer just published. The
     * field is only replaced while the lock is held.
     */
    private volatile ForwardReversePermissions singleRef;
    /**
     * Serializes writers. Without it, two concurrent puts could each copy the same holder, and
     * whichever published last would drop the other's entry.
     */
    final transient ReentrantLock lock = new ReentrantLock();

    public CheckedPermissionWrapper() {
        singleRef = new ForwardReversePermissions();
    }

    public boolean isEmpty() {
        // Reads the field once so both emptiness checks look at the same holder, even if a writer
        // publishes in between.
        ForwardReversePermissions referenceCopy = this.singleRef;
        return referenceCopy.checkedPermissions.isEmpty() && referenceCopy.checkedReversePermissions.isEmpty();
    }

    public boolean isCheckedPermissionsEmpty() {
        ForwardReversePermissions referenceCopy = this.singleRef;
        return referenceCopy.checkedPermissions.isEmpty();
    }

    public Collection<Permission> getCheckedPermissions(Object key) {
        return singleRef.checkedPermissions.get(key);
    }

    public Set<Object> getCheckedPermissionsKeys() {
        return singleRef.checkedPermissions.keys();
    }

    public Set<Object> getCheckedPermissionsKeys(Permission permission) {
        return singleRef.checkedPermissions.keys(permission);
    }

    public boolean getCheckedPermissionsContainsKey(Object key) {
        return singleRef.checkedPermissions.containsKey(key);
    }

    public Collection<Permission> removeCheckedPermissions(Object key) {
        return singleRef.checkedPermissions.remove(key);
    }

    public Set<Permission> getCheckedReversePermissionsKeys() {
        return singleRef.checkedReversePermissions.keys();
    }

    public Collection<Permission> getCheckedPermissionsValues() {
        return singleRef.checkedPermissions.values();
    }

    /**
     * Walks every permission in the reverse map and collects the keys of those whose implies()
     * covers the argument. Example: reverse entries P1→{r1, r2} and P2→{r3}, where only P1 implies
     * X, give {r1, r2}. The result is a read-only-iterating set whose arrays are typed Role, so
     * every collected key must be a Role.
     */
    @SuppressWarnings("rawtypes")
	public Collection getCheckedReversePermissionImplies(Permission permission) {
        ForwardReversePermissions referenceCopy = this.singleRef;
        //noinspection unchecked
        HashSet tempSet = new HashSet();
        Iterator iterator = referenceCopy.checkedReversePermissions.keys().iterator();
        while (iterator.hasNext()) {
            Permission checkedReversePermission = (Permission) iterator.next();
            if (checkedReversePermission.implies(permission))
                //noinspection unchecked
                tempSet.addAll(referenceCopy.checkedReversePermissions.get(checkedReversePermission));
        }
        //noinspection unchecked
        return new ConcurrentHashSetReadOnlyIterator(Role.class, tempSet);
    }

    /**
     * Adds one pair in both directions. It is only called on a holder that has not yet been
     * published.
     */
    private void putPermissionInternal(ForwardReversePermissions referenceCopy, Object key, Permission permission) {
        referenceCopy.checkedPermissions.put(key, permission);
        referenceCopy.checkedReversePermissions.put(permission, key);
    }

    public void putPermission(Object key, Permission permission) {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            ForwardReversePermissions updatedRef = new ForwardReversePermissions(singleRef);
            putPermissionInternal(updatedRef, key, permission);
            singleRef = updatedRef;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Removes the permission from every key's set in the forward map and drops its whole entry
     * from the reverse map.
     */
    public void removePermission(Permission permission) {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            ForwardReversePermissions updatedRef = new ForwardReversePermissions(singleRef);
            updatedRef.checkedPermissions.removeValue(permission);
            updatedRef.checkedReversePermissions.remove(permission);
            singleRef = updatedRef;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Removes exactly one pair in both directions. Other keys holding the same permission keep it.
     */
    private void removePermissionInternal(ForwardReversePermissions referenceCopy, Object key, Permission permission) {
        referenceCopy.checkedPermissions.removeValue(key, permission);
        referenceCopy.checkedReversePermissions.removeValue(permission, key);
    }

    public void removePermission(Object key, Permission permission) {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            ForwardReversePermissions updatedRef = new ForwardReversePermissions(singleRef);
            removePermissionInternal(updatedRef, key, permission);
            singleRef = updatedRef;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Reads the other wrapper's published holder once, before taking this wrapper's lock. Its
     * contents are removed from this wrapper's maps, and the other wrapper's lock is never taken.
     */
    public void remove(CheckedPermissionWrapper checkedPermissionWrapper) {

        ForwardReversePermissions referenceCopy = checkedPermissionWrapper.singleRef;
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            ForwardReversePermissions updatedRef = new ForwardReversePermissions(singleRef);
            updatedRef.checkedPermissions.remove(referenceCopy.checkedPermissions);
            updatedRef.checkedReversePermissions.remove(referenceCopy.checkedReversePermissions);
            singleRef = updatedRef;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Same pattern as remove: the other wrapper's holder is read once and its maps are merged into
     * a copy of this one.
     */
    public void merge(CheckedPermissionWrapper checkedPermissionWrapper) {
        ForwardReversePermissions referenceCopy = checkedPermissionWrapper.singleRef;
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            ForwardReversePermissions updatedRef = new ForwardReversePermissions(singleRef);
            updatedRef.checkedPermissions.merge(referenceCopy.checkedPermissions);
            updatedRef.checkedReversePermissions.merge(referenceCopy.checkedReversePermissions);
            singleRef = updatedRef;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Publishes a new, emptied holder. Readers that already took the old holder keep working on it
     * undisturbed.
     */
    public void clear() {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            ForwardReversePermissions updatedRef = new ForwardReversePermissions(singleRef);
            updatedRef.checkedPermissions.clear();
            updatedRef.checkedReversePermissions.clear();
            singleRef = updatedRef;
        } finally {
            lock.unlock();
        }
    }

	/**
	 * Returns the keys recorded for exactly this permission, with no implies() matching.
	 */
	public Collection<Object> getCheckedReversePermissions(Permission checkedPermission) {
		ForwardReversePermissions referenceCopy = this.singleRef;
		if (referenceCopy.checkedReversePermissions != null) {
			return referenceCopy.checkedReversePermissions.get(checkedPermission);
		}
		return null;
	}

    /**
     * Replaces, for one role, every permission that implies the new one with the new one. Example:
     * a role holding PAll and PRead, where PAll implies PX and PRead does not, ends with PRead and
     * PX.
     */
    public void updateCheckedPermission(Permission permissionToUpdate, Object role) {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            ForwardReversePermissions updatedRef = new ForwardReversePermissions(singleRef);
            // With a null role nothing changes, but an unchanged copy is still published.
            if (role != null) {
                Collection<Permission> tempPermissions = updatedRef.getCheckedPermissions().get(role);
                //noinspection unchecked
                Collection<Permission> permissionsToBeRemoved = new HashSet<Permission>();
                for (Permission permission : tempPermissions) {
                    if (permission.implies(permissionToUpdate))
                        permissionsToBeRemoved.add(permission);
                }
                // Removal is done in a second pass so the role's permission collection is not
                // changed while the first loop iterates it.
                for (Permission permission : permissionsToBeRemoved) {
                    removePermissionInternal(updatedRef, role, permission);
                }
                putPermissionInternal(updatedRef, role, permissionToUpdate);
            }
            singleRef = updatedRef;
        } finally {
            lock.unlock();
        }
    }

    /**
     * hashCode and equals each read the holder once, so both maps they combine come from the same
     * published state.
     */
    public int hashCode() {
        final ForwardReversePermissions myRef = singleRef;
        return myRef.checkedPermissions.hashCode() ^ myRef.checkedReversePermissions.hashCode();
    }

    public boolean equals(Object compareObject) {

        if (compareObject == null)
            return false;
        if (this == compareObject)
            return true;
        if (!(compareObject instanceof CheckedPermissionWrapper))
            return false;
        ForwardReversePermissions referenceCopy = ((CheckedPermissionWrapper) compareObject).singleRef;
        final ForwardReversePermissions myRef = singleRef;
        return myRef.checkedPermissions.equals(referenceCopy.checkedPermissions)
                && myRef.checkedReversePermissions.equals(referenceCopy.checkedReversePermissions);
    }

    /**
     * Prints a header, then one block per key: the key on its own line, a second label, and each
     * of its permissions indented four spaces.
     */
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        ForwardReversePermissions referenceCopy = singleRef;

        stringBuilder.append(JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5161));

        for (Iterator iter1 = referenceCopy.getCheckedPermissions().keys().iterator(); iter1.hasNext();) {
            Object role = iter1.next();
            stringBuilder.append(JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5162)).append("    ")
                    .append(role).append("\n").append(JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5163));
            for (Iterator iter2 = referenceCopy.getCheckedPermissions().get(role).iterator(); iter2.hasNext();) {
                Permission permission = (Permission) iter2.next();
                stringBuilder.append("    ").append(permission).append("\n");
            }
            stringBuilder.append("\n");
        }
        stringBuilder.append("\n");
        return stringBuilder.toString();
    }
}
