package jeus.security.impl.aznrep;
import java.security.Principal;
import jeus.security.base.*;
import jeus.security.resource.*;
import org.junit.jupiter.api.Test;
class ScratchSecTest {
  @Test void t() throws Exception {
    Policy p = new Policy();
    p.getRolePolicy().addPermission(new RolePermission("admin"), new Object[]{new PrincipalImpl("Admins")}, false, false);
    PermissionMap rm = p.getResourcePolicy("default", true);
    rm.addPermission(new ResourcePermission("app.res.*", "execute"), new Object[]{new RoleImpl("admin")}, false, false);
    System.out.println("POLICY " + p);
    System.out.println("roles " + rm.getCheckedReversePermissionImplies(new ResourcePermission("app.res.x", "execute")));
    System.out.println("role check " + p.getRolePolicy().checkPermission(new PrincipalImpl("Admins"), new RolePermission("admin")).isGranted());
    System.out.println("role check grp " + p.getRolePolicy().checkPermission(new GroupPrincipalImpl("Admins"), new RolePermission("admin")).isGranted());
    System.out.println("perms " + p.getRolePolicy().getCheckedPermissions(new PrincipalImpl("Admins")));
    System.out.println("res " + p.checkPermission("default", new Principal[]{new GroupPrincipalImpl("Admins")}, new ResourcePermission("app.res.x", "execute")).isGranted());
    System.out.println("single " + p.checkPermission("default", new GroupPrincipalImpl("Admins"), new ResourcePermission("app.res.x", "execute")));
    System.out.println("arr " + p.checkPermission("default", new Principal[]{new GroupPrincipalImpl("Admins")}, new ResourcePermission("app.res.x", "execute")));
    System.out.println("map " + rm.checkPermission(new ResourcePermission("app.res.x", "execute")));
    System.out.println("impl " + new ResourcePermission("app.res.*", "execute").implies(new ResourcePermission("app.res.x", "execute")));
  }
}
