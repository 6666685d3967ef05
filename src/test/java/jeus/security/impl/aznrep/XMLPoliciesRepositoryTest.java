package jeus.security.impl.aznrep;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.security.Permission;
import java.security.Principal;

import jeus.client.container.ClientContextImpl;
import jeus.security.base.Domain;
import jeus.security.base.Policy;
import jeus.security.base.SecurityCommonService;
import jeus.security.resource.GroupPrincipalImpl;
import jeus.security.resource.PrincipalImpl;
import jeus.security.resource.ResourcePermission;
import jeus.security.resource.RolePermission;
import jeus.security.spi.PolicyNotExistsException;
import jeus.security.util.PolicyContainer;
import jeus.util.RuntimeContext;
import jeus.util.server.JeusEnvironment;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.PoliciesType;
import jeus.xml.binding.jeusDD.PolicyType;
import jeus.xml.binding.jeusDD.ResourcePermissionType;
import jeus.xml.binding.jeusDD.ResourcePermissionsType;
import jeus.xml.binding.jeusDD.RolePermissionType;
import jeus.xml.binding.jeusDD.RolePermissionsType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Role and resource policies read from a policies.xml file by the repository service a domain
 * installs, and the grant or denial PolicyContainer.authorize makes from them.
 */
class XMLPoliciesRepositoryTest {
    private static final String DOMAIN = "policiesTestDomain";

    @TempDir
    Path dir;

    private RuntimeContext previousContext;
    private JeusEnvironment.ContextType previousType;
    private XMLPersistedDistributedMemoryAuthorizationRepositoryService service;
    private Policy policy;

    private final Principal[] admin = {new PrincipalImpl("alice"), new GroupPrincipalImpl("Admins")};
    private final Principal[] other = {new PrincipalImpl("bob")};

    @BeforeEach
    void installRepository() throws Exception {
        previousContext = JeusEnvironment.currentRuntimeContext();
        previousType = JeusEnvironment.isRunningInServer() ? JeusEnvironment.ContextType.ServerContext
                : JeusEnvironment.isClientContainer() ? JeusEnvironment.ContextType.ClientContainer
                : JeusEnvironment.ContextType.Others;
        ClientContextImpl context = new ClientContextImpl();
        JeusEnvironment.init(context, JeusEnvironment.ContextType.Others);
        context.createDomainContext("domain1", dir.toString());

        ObjectFactory of = new ObjectFactory();
        PolicyType policyType = of.createPolicyType();
        RolePermissionsType roles = of.createRolePermissionsType();
        RolePermissionType adminRole = of.createRolePermissionType();
        adminRole.setRole("admin");
        adminRole.getPrincipal().add("Admins");
        roles.getRolePermission().add(adminRole);
        policyType.setRolePermissions(roles);

        ResourcePermissionsType resources = of.createResourcePermissionsType();
        resources.getResourcePermission().add(resource(of, "app.res.*", "admin"));
        ResourcePermissionType secret = resource(of, "app.res.secret", "admin");
        secret.setExcluded(of.createEmptyType());
        resources.getResourcePermission().add(secret);
        ResourcePermissionType open = resource(of, "app.public", null);
        open.setUnchecked(of.createEmptyType());
        resources.getResourcePermission().add(open);
        policyType.getResourcePermissions().add(resources);
        ResourcePermissionsType app = of.createResourcePermissionsType();
        app.setContextId("app1");
        app.getResourcePermission().add(resource(of, "app1.report", "admin"));
        policyType.getResourcePermissions().add(app);

        PoliciesType policies = of.createPoliciesType();
        policies.setPolicy(policyType);
        File file = dir.resolve("policies.xml").toFile();
        new XMLPoliciesConverter().setJAXBTypeToFile(of.createPolicies(policies), file);

        service = new XMLPersistedDistributedMemoryAuthorizationRepositoryService();
        service.setProperty("filename-policies", file.getAbsolutePath());
        new Domain(DOMAIN).addService(service);
        service.create();

        policy = policy("default");
    }

    private Policy policy(String contextId) throws Exception {
        SecurityCommonService.loginCodeSubject(DOMAIN);
        try {
            return service.doGetPolicy(contextId);
        } finally {
            SecurityCommonService.logout();
        }
    }

    @AfterEach
    void restore() {
        JeusEnvironment.init(previousContext, previousType);
    }

    private static ResourcePermissionType resource(ObjectFactory of, String name, String role) {
        ResourcePermissionType permission = of.createResourcePermissionType();
        permission.setResource(name);
        permission.setActions("execute");
        if (role != null)
            permission.getRole().add(role);
        return permission;
    }

    private boolean allowed(String resource, Principal[] principals) {
        Permission permission = new ResourcePermission(resource, "execute");
        return PolicyContainer.authorize("default", policy, permission, principals);
    }

    @Test
    void roleHolderIsGrantedAndOthersDenied() {
        assertTrue(allowed("app.res.report", admin));
        assertFalse(allowed("app.res.report", other));
        assertTrue(PolicyContainer.authorize("default", policy, new RolePermission("admin"), admin));
        assertFalse(PolicyContainer.authorize("default", policy, new RolePermission("admin"), other));
    }

    @Test
    void excludedDeniesEveryoneAndUncheckedGrantsEveryone() {
        assertFalse(allowed("app.res.secret", admin));
        assertTrue(allowed("app.public", other));
    }

    @Test
    void everyContextOfTheFileIsFound() throws Exception {
        Permission report = new ResourcePermission("app1.report", "execute");
        assertTrue(PolicyContainer.authorize("app1", policy("app1"), report, admin));
        assertFalse(PolicyContainer.authorize("app1", policy("app1"), report, other));
        assertFalse(PolicyContainer.authorize("default", policy, report, admin));
    }

    /**
     * With the default policy removed, a policy that names the default context and a stored one
     * joins the stored policy instead of standing in for it.
     */
    @Test
    void policyNamingDefaultJoinsTheStoredOne() throws Exception {
        Policy added = new Policy();
        added.getResourcePolicy("default", true);
        added.getResourcePolicy("app1", true);
        SecurityCommonService.loginCodeSubject(DOMAIN);
        try {
            service.doRemovePolicy("default", true);
            service.doAddPolicy(added, true);
        } finally {
            SecurityCommonService.logout();
        }

        Permission report = new ResourcePermission("app1.report", "execute");
        assertTrue(PolicyContainer.authorize("app1", policy("app1"), report, admin));
    }

    /** Removing the stored policy itself takes every context it held out of the repository. */
    @Test
    void removingTheStoredPolicyRemovesAllItsContexts() throws Exception {
        SecurityCommonService.loginCodeSubject(DOMAIN);
        try {
            service.doRemovePolicy(policy, true);
        } finally {
            SecurityCommonService.logout();
        }

        assertThrows(PolicyNotExistsException.class, () -> policy("default"));
        assertThrows(PolicyNotExistsException.class, () -> policy("app1"));
    }

    @Test
    void wildcardCoversOnlyNamesBelowIt() {
        assertTrue(allowed("app.res", admin));
        assertFalse(allowed("app.resource", admin));
        assertFalse(PolicyContainer.authorize("default", policy,
                new ResourcePermission("app.res.report", "delete"), admin));
    }
}
