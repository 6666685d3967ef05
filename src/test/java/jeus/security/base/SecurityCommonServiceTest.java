package jeus.security.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;

import jeus.security.container.ejb.EJBSecurity;
import jeus.security.resource.ResourcePermission;
import jeus.util.RuntimeContext;
import jeus.util.server.JeusEnvironment;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The thread's subject stack as SecurityCommonService keeps it in a process that uses the client
 * libraries: a code subject login on top of a user, and logout back to the user.
 */
class SecurityCommonServiceTest {
    private static final String DOMAIN = "loginTestDomain";

    private RuntimeContext previousContext;
    private JeusEnvironment.ContextType previousType;

    @BeforeEach
    void clientProcess() {
        previousContext = JeusEnvironment.currentRuntimeContext();
        // Kept so restore can put back the same kind of process.
        previousType = JeusEnvironment.isRunningInServer() ? JeusEnvironment.ContextType.ServerContext
                : JeusEnvironment.isClientContainer() ? JeusEnvironment.ContextType.ClientContainer
                : JeusEnvironment.ContextType.Others;
        // Others makes this a process that uses the client libraries.
        JeusEnvironment.init(previousContext, JeusEnvironment.ContextType.Others);
    }

    @AfterEach
    void restore() throws Exception {
        // The subject stack and current domains outlive the test, so they are cleared before the
        // context goes back.
        SecurityCommonService.clearSubjectStack();
        Domain.clearCurrentDomains();
        JeusEnvironment.init(previousContext, previousType);
    }

    @Test
    void codeLoginKeepsTheUserAndLogoutRestoresIt() throws Exception {
        Subject alice = Subject.makeSubject(DOMAIN, "alice", "secret");
        // alice goes straight onto the thread, with no login.
        SecurityCommonService.assotiateSubjectWithThread(alice);
        assertFalse(SecurityCommonService.isCodeSubject());

        // The code subject goes on top and keeps alice as its real subject.
        SecurityCommonService.loginCodeSubjectPreservingRealSubject(DOMAIN);
        assertTrue(SecurityCommonService.isCodeSubject());
        assertSame(alice, SecurityCommonService.getCurrentSubject().getRealSubject());
        assertSame(alice, SecurityCommonService.getLatestUserSubject());
        assertEquals(DOMAIN, Domain.getCurrentDomain().getName());
        // code runs unchecked
        SecurityCommonService.checkPermission(new ResourcePermission("any.resource", "execute"));

        // logout returns the subject it removed, which is the code one.
        assertTrue(CodeSubject.isCode(SecurityCommonService.logout()));
        assertSame(alice, SecurityCommonService.getCurrentSubject());
    }

    /** A role check whose login fails leaves the caller's subject on the thread. */
    @Test
    void failedRoleCheckLoginKeepsTheCaller() throws Exception {
        Subject alice = Subject.makeSubject(DOMAIN, "alice", "secret");
        SecurityCommonService.assotiateSubjectWithThread(alice);

        // no security service of this domain answers, so the login of bob fails
        assertThrows(Exception.class, () -> EJBSecurity.checkEJBRolePermission("default", DOMAIN, "bob", "admin"));
        assertSame(alice, SecurityCommonService.getCurrentSubject());
    }

    /** On a server whose security is not installed, logout answers anonymous and logoutAll ends. */
    @Test
    void logoutAllEndsOnAServerWithoutSecurity() {
        // A server context whose security is not installed. The preemptive timeout turns an
        // endless logoutAll into a failure rather than a hang.
        JeusEnvironment.init(previousContext, JeusEnvironment.ContextType.ServerContext);
        assertTimeoutPreemptively(Duration.ofSeconds(10), SecurityCommonService::logoutAll);
    }
}
