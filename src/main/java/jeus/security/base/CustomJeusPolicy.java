/*
 * Decides a permission check against a principal-to-role policy and a per-context resource policy,
 * after first registering role grants carried by the caller's principals. Principals not yet known
 * to principalRolePolicy are sorted by exact class name into role permissions and user principals.
 * If any user principals were found, they replace the caller's list and each receives every role
 * permission. A RolePermission is then checked directly, while any other permission is mapped
 * through the context's resource policy to the roles that imply it. Excluded and unchecked results
 * return as soon as they appear, and anything not granted ends as denied.
 */
package jeus.security.base;

import java.security.Permission;
import java.security.Principal;
import java.util.Set;
import java.util.Vector;

import jeus.security.resource.GroupPrincipalImpl;
import jeus.security.resource.PrincipalImpl;
import jeus.security.resource.RolePermission;
import jeus.security.util.PermissionMaker;

public class CustomJeusPolicy extends Policy {

   //this is the custom permission checking method.
   @Override
   public PermissionMap.CheckResult checkPermission(String contextID,
                                                    Principal[] proxyPrincipals,
                                                    Permission permission) {
      // Principals already in this set are skipped by the loop below.
      Set currentPrincipal = this.principalRolePolicy.getCheckedPermissionOwners();
      Vector<Principal> principalSet = new Vector<>();
      Vector<Permission> rolePerms = new Vector<>();

      //initial ownership setting
      for (Principal permissionOwner : proxyPrincipals) {
         if (!currentPrincipal.contains(permissionOwner)) {
            // Class names are compared exactly, so a subclass of the configured role or user
            // principal class matches neither and is ignored.
            if (permissionOwner.getClass().getName().equals(this.rolePrincipalClassName)) {
               try {
                  Permission perm = PermissionMaker.makePermission("jeus.security.resource.RolePermission", permissionOwner.getName(), (String)null);
                  rolePerms.add(perm);
               } catch (Exception e) {
                  // Failing to build one role permission denies the whole check, rather than
                  // skipping that principal.
                  return PermissionMap.DENIED;
               }
            } else if (permissionOwner.getClass().getName().equals(this.userPrincipalClassName)) {
               try {
                  principalSet.add(new PrincipalImpl(permissionOwner.getName()));
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         }
      }

      // Only when a user principal was found: callers [user alice, role admin] become
      // [PrincipalImpl alice], and admin's RolePermission is added for alice. From here on, the
      // loops see only these new principals, so group principals passed in are no longer examined.
      if (principalSet.size() > 0) {
         proxyPrincipals = principalSet.toArray(new Principal[0]);
         for (Permission rolePerm : rolePerms) {
            this.principalRolePolicy.addPermission(rolePerm, proxyPrincipals, false, false);
         }
      }

      if (permission instanceof RolePermission) {
         PermissionMap.CheckResult result = this.principalRolePolicy.checkPermission(permission);
         // EXCLUDED and UNCHECKED decide the result on their own, before any principal is
         // examined.
         if (result.equals(PermissionMap.EXCLUDED) || result.equals(PermissionMap.UNCHECKED)) {
            return result;
         }

         for (Principal p : proxyPrincipals) {
            result = this.principalRolePolicy.checkPermission(p, permission);
            if (result.isGranted()) {
               return PermissionMap.GRANTED;
            }

            if (p instanceof GroupPrincipalImpl) {
               GroupPrincipalImpl groupPrincipal = (GroupPrincipalImpl)p;
               // A group principal that is not granted directly gets another chance through
               // recursiveGroupImpl.
               result = this.recursiveGroupImpl(contextID, permission, groupPrincipal);
               if (result.isGranted()) {
                  return PermissionMap.GRANTED;
               }
            }
         }
      } else {
         PermissionMap permissionMap = this.getResourcePolicy(contextID);
         // A context with no resource policy denies every permission that is not a RolePermission.
         if (permissionMap == null) {
            return PermissionMap.DENIED;
         }

         PermissionMap.CheckResult result = permissionMap.checkPermission(permission);
         if (result.equals(PermissionMap.EXCLUDED) || result.equals(PermissionMap.UNCHECKED)) {
            return result;
         }

         // Each role whose permissions imply the requested one is tried in turn, and the first
         // principal granted any such role wins.
         for (Object o : permissionMap.getCheckedReversePermissionImplies(permission)) {
            Role role = (Role)o;
            RolePermission rolePermission = new RolePermission(role);
            result = this.principalRolePolicy.checkPermission(rolePermission);
            // An excluded or unchecked role ends the whole check, even if a later role might grant
            // it.
            if (result.equals(PermissionMap.EXCLUDED) || result.equals(PermissionMap.UNCHECKED)) {
               return result;
            }

            for (Principal p : proxyPrincipals) {
               result = this.principalRolePolicy.checkPermission(p, rolePermission);
               if (result.isGranted()) {
                  return PermissionMap.GRANTED;
               }

               if (p instanceof GroupPrincipalImpl) {
                  GroupPrincipalImpl groupPrincipal = (GroupPrincipalImpl)p;
                  result = this.recursiveGroupImpl(contextID, permission, groupPrincipal);
                  if (result.isGranted()) {
                     return PermissionMap.GRANTED;
                  }
               }
            }
         }
      }

      // Reached when no principal was granted through any role or group.
      return PermissionMap.DENIED;
   }
}
