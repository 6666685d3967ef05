package jeus.security.base;

import java.security.Permission;
import java.security.Principal;
import java.security.SecurityPermission;

import jeus.net.impl.NodeInfo;
import jeus.security.impl.login.ClientSideLoginService;
import jeus.security.impl.login.CommonLoginService;
import jeus.security.impl.login.ServerLoginService;
import jeus.security.spi.AuthenticationRepositoryService;
import jeus.security.spi.SecurityInstaller;
import jeus.security.spi.SecurityRuntimeException;
import jeus.security.util.PasswordVerifier;
import jeus.util.ErrorMsgManager;
import jeus.util.HostInfo;
import jeus.util.JeusRuntimeException;
import jeus.util.message.JeusMessage_Security;
import jeus.util.message.JeusMessage_Security_Exception;
import jeus.util.net.NetworkConstants;
import jeus.util.server.JeusEnvironment;

/**
 * Common entry point for login, logout and Java 2 Permission Check.
 */
public class SecurityCommonService {
    /**
     * Stays null in a client environment until setDefaultSecurityClient or a non-code,
     * non-anonymous loginDefault creates a client-side service.
     */
    private static CommonLoginService defaultLoginService = null;

    static {
        // Inside a server the server login service is the default; other environments must connect
        // to a security server first.
        if (!JeusEnvironment.isRunningInOthers()) {
            defaultLoginService = ServerLoginService.getServerLoginService();
        }
    }

    /**
     * With no address given, the client targets the local loopback address.
     */
    public static void setDefaultSecurityClient() throws ServiceException {
        setDefaultSecurityClient(NetworkConstants.LOCAL_LOOPBACK_ADDRESS);
    }

    public static void setDefaultSecurityClient(String host) throws ServiceException {
        // A port of 0 makes getNodeInfo take the port from the host string instead.
        setDefaultSecurityClient(host, 0);
    }

    public static void setDefaultSecurityClient(String host, int port) throws ServiceException {

        // Only the first call creates the service; later calls with another host or port leave the
        // existing one in place.
        if (defaultLoginService == null) {
            synchronized (SecurityCommonService.class) {
                if (defaultLoginService == null) {
                    defaultLoginService = ClientSideLoginService.getClientLoginService(getNodeInfo(host, port));
                }
            }
        }
    }

    private SecurityCommonService() {
    }

    /**
     * Checks the permission in the "default" context before pushing a code subject, so a refused
     * caller never gets the code subject. The caller owns the pushed entry and must log it out.
     * Any failure comes back as a SecurityRuntimeException.
     */
    public static void checkPermissionWithCodeSubject(Permission permission) {
        if (SecurityInstaller.isSecurityOff()) {
            return;
        }
        try {
            checkPermission("default", permission);
            // Without an installed environment the current domain is used; otherwise the
            // environment's default domain always wins.
            if (SecurityInstaller.getEnvironment() == null) {
                loginCodeSubject(Domain.getCurrentDomain().getName());
            } else {
                loginCodeSubject(SecurityInstaller.getEnvironment().defaultDomainName);
            }
        } catch (Throwable e) {
            throw new SecurityRuntimeException(JeusMessage_Security._49, e);
        }
    }

    public static void checkPermissionWithRuntimeException(Permission permission) {
        if (SecurityInstaller.isSecurityOff()) {
            return;
        }
        try {
            checkPermission("default", permission);
        } catch (Throwable e) {
            throw new SecurityRuntimeException(e);
        }
    }

    /**
     * Aim to execute privileged functions, but at the end of function
     * current subject restores to its state at the beginning.
     * It works roughly like as follows:
     * <pre>
     * -----------------------------------------------------------
     * Subject realSubject = SecurityCommonSerivce.getCurrentSubject();
     * SecurityCommonService.loginCodeSubject();
     * <p>
     *    .... this
     * <p>
     * SecurityCommonService.logout();
     * </pre>
     *
     * @throws JeusRuntimeException wrapping all exceptions
     */
    public static void loginCodeSubjectPreservingRealSubjectWithRuntimeException() {
        loginCodeSubjectPreservingRealSubjectWithRuntimeException(null);
    }

    /**
     * A null domainName means the current domain. Any domainName is used only when no environment
     * is installed; otherwise the environment's default domain is taken.
     */
    public static void loginCodeSubjectPreservingRealSubjectWithRuntimeException(String domainName) {
        if (SecurityInstaller.isSecurityOff() || securityNotPrepared()) {
            return;
        }

        try {
            if (SecurityInstaller.getEnvironment() == null) {
                if (domainName != null) {
                    loginCodeSubjectPreservingRealSubject(domainName);
                } else {
                    loginCodeSubjectPreservingRealSubject(Domain.getCurrentDomain().getName());
                }
            } else {
                loginCodeSubjectPreservingRealSubject(SecurityInstaller.getEnvironment().defaultDomainName);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            throw new JeusRuntimeException(e);
        }
    }

    /**
     * Aim to execute privileged functions, but at the end of function
     * current subject restores to its state at the beginning.
     * It works roughly like as follows:
     * <pre>
     * -----------------------------------------------------------
     * Subject realSubject = SecurityCommonSerivce.getCurrentSubject();
     * SecurityCommonService.loginCodeSubject();
     * <p>
     *    .... this
     * <p>
     * SecurityCommonService.logout();
     * </pre>
     * Users of this method should be able to restore the subject whether success of failiure,
     * this means the description above. So this method should be valid only for local cases
     * using class loader.
     *
     * @param domainName subject's domain name
     * @throws ServiceException  when not installed or internally error occurrs
     * @throws SecurityException Permission check
     */
    public static void loginCodeSubjectPreservingRealSubject(String domainName) throws ServiceException, SecurityException {
        if (securityNotPrepared()) {
            return;
        }

        // Exactly one entry is pushed on every path, so one logout restores the caller's state. An
        // existing code subject is reused as is, and a user subject is wrapped so the real subject
        // stays reachable.
        Subject currentSubject = CommonLoginService.doGetCurrentSubject();
        Subject codeSubject;
        if (currentSubject != null) {
            if (currentSubject instanceof CodeSubject) {
                codeSubject = currentSubject;
            } else {
                codeSubject = new CodeSubject(domainName, currentSubject);
            }
        } else {
            // With nothing on the thread, the plain code subject of the domain is used.
            codeSubject = Domain.getCodeSubject(domainName);
        }

        Domain.setCurrentDomain(codeSubject.getDomainName());

        // The permission is checked only under a security manager; without one any caller may push
        // the code subject.
        if (System.getSecurityManager() != null) {
            System.getSecurityManager().checkPermission(new SecurityPermission("loginCodeSubject"));
        }
        CommonLoginService.pushSubject(codeSubject);
    }

    public static void loginCodeSubjectWithRuntimeException() {
        loginCodeSubjectWithRuntimeException(null);
    }

    /**
     * Resolves the domain the same way as the preserving variant, and wraps any failure after
     * printing its stack trace.
     */
    public static void loginCodeSubjectWithRuntimeException(String domainName) {
        if (SecurityInstaller.isSecurityOff()) {
            return;
        }

        try {
            if (SecurityInstaller.getEnvironment() == null) {
                if (domainName != null) {
                    loginCodeSubject(domainName);
                } else {
                    loginCodeSubject(Domain.getCurrentDomain().getName());
                }
            } else {
                loginCodeSubject(SecurityInstaller.getEnvironment().defaultDomainName);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            throw new JeusRuntimeException(e);
        }
    }

    public static void loginAnonymousWithRuntimeException() {
        if (SecurityInstaller.isSecurityOff()) {
            return;
        }
        try {
            // Without an environment this logs in the current domain's code subject, not an
            // anonymous one.
            if (SecurityInstaller.getEnvironment() == null) {
                loginCodeSubject(Domain.getCurrentDomain().getName());
            } else {
                loginAnonymousSubject(SecurityInstaller.getEnvironment().defaultDomainName);
            }
        } catch (SecurityException e) {
            throw new SecurityRuntimeException(e);
        } catch (Throwable e) {
            throw new JeusRuntimeException(e);
        }
    }

    public static void logoutWithRuntimeException() {
        if (SecurityInstaller.isSecurityOff()) {
            return;
        }
        try {
            logout();
        } catch (Throwable e) {
            throw new JeusRuntimeException(e);
        }
    }

    public static void loginWithRuntimeException(Subject subject) {
        if (SecurityInstaller.isSecurityOff()) {
            return;
        }
        try {
            loginDefault(subject);
        } catch (SecurityException e) {
            throw new SecurityRuntimeException(e);
        } catch (Throwable e) {
            throw new JeusRuntimeException(e);
        }
    }

    public static void loginWithRuntimeException(Subject subject, String host) {
        loginWithRuntimeException(subject, host, 0);
    }

    public static void loginWithRuntimeException(Subject subject, String host, int port) {
        try {
            loginTargeted(subject, getNodeInfo(host, port));
        } catch (SecurityException e) {
            throw new SecurityRuntimeException(e);
        } catch (Throwable e) {
            throw new JeusRuntimeException(e);
        }
    }

    /**
     * Example: port 0 with a host string that carries a port uses that port, while a nonzero port
     * always overrides it.
     */
    public static NodeInfo getNodeInfo(String host, int port) {
        HostInfo hostInfo = HostInfo.fromServerAddressToHostInfo(host);
        host = hostInfo.getHostname();
        if (port == 0) {
            port = hostInfo.getPort();
        }
        // Every node built here names the "SecurityServer" endpoint, the same name
        // SecurityNetworkServer exports.
        return new NodeInfo(host, port, "SecurityServer", 0, false);
    }

    public static boolean verify(PasswordVerifier passwordVerifier) throws ServiceException, SecurityException {
        if (SecurityInstaller.isSecurityOff()) {
            return true;
        }
        String username = passwordVerifier.getUsername();

        // A code subject of the default domain is pushed only to read the user repository. The
        // finally below pops it even when the lookup throws.
        loginDefault(Domain.getCodeSubject(SecurityInstaller.getEnvironment().defaultDomainName), false);
        Subject subject;
        try {
            subject = AuthenticationRepositoryService.getSubject(username);
        } finally {
            logout();
        }
        // The password comparison runs after the code subject is gone, so it is done under the
        // caller's own subject.
        String password = subject.getPasswordObject().getPlainPassword();
        return passwordVerifier.verify(password);
    }

    public static void logoutAll() throws ServiceException, SecurityException {
        if (SecurityInstaller.isSecurityOff() || securityNotPrepared()) {
            return;
        }

        // Pops entries until doLogout reports an empty stack by returning null.
        while (logout() != null) {
        }
    }

    public static Subject getLatestUserSubjectWithRuntimeException() {
        if (SecurityInstaller.isSecurityOff()) {
            return null;
        }

        try {
            return getLatestUserSubject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /*********************************************************************
     *                  Local specific methods                           *
     *********************************************************************/

    /**
     * get the domain's code subject then put that Subject to this thread.
     *
     * @param domainName subject's domain name
     * @throws ServiceException  when not installed or intenal error occurrs
     * @throws SecurityException Permission check
     */
    public static void loginCodeSubject(String domainName) throws ServiceException, SecurityException {
        if (securityNotPrepared()) {
            return;
        }
        Subject codeSubject = Domain.getCodeSubject(domainName);

        Domain.setCurrentDomain(codeSubject.getDomainName());

        if (System.getSecurityManager() != null) {
            System.getSecurityManager().checkPermission(new SecurityPermission("loginCodeSubject"));
        }

        CommonLoginService.pushSubject(codeSubject);
    }

    /**
     * get the current domain's code subject then put that Subject to this thread.
     *
     * @throws ServiceException  when not installed or intenal error occurrs
     * @throws SecurityException Permission check
     */
    public static void loginCodeSubject() throws ServiceException, SecurityException {
        if (securityNotPrepared()) {
            return;
        }
        loginCodeSubject(Domain.getCurrentDomain().getName());
    }

    /**
     * get user's annonymous subject then put that Subject to this thread.
     *
     * @param domainName subject's domain name
     * @throws ServiceException  when not installed or intenal error occurrs
     * @throws SecurityException Permission check
     */
    public static void loginAnonymousSubject(String domainName) throws ServiceException, SecurityException {
        if (securityNotPrepared()) {
            return;
        }
        Subject anonymousSubject = Domain.getAnonymousSubject(domainName);

        Domain.setCurrentDomain(anonymousSubject.getDomainName());

        CommonLoginService.pushSubject(anonymousSubject);
    }

    /**
     * get user's annonymous subject then put that Subject to this thread.
     *
     * @throws ServiceException  when not installed or intenal error occurrs
     * @throws SecurityException Permission check
     */
    public static void loginAnonymousSubject() throws ServiceException, SecurityException {
        if (securityNotPrepared()) {
            return;
        }
        loginAnonymousSubject(Domain.DEFAULT_APPLICATION_DOMAIN_NAME);
    }

    /**
     * Get current Principal if exist.
     *
     * @return returns current Principal.
     */
    public static Principal getCurrentPrincipal() {
        return getCurrentSubject().getPrincipal();
    }

    /**
     * Get current Subject if exist.
     *
     * @return returns current Subject.
     */
    public static Subject getCurrentSubject() {
        // Never returns null: an unprepared service or an empty stack both give an anonymous
        // subject.
        if (securityNotPrepared()) {
            return getAnonymousSubject();
        }
        Subject cur = CommonLoginService.doGetCurrentSubject();
        if (cur == null) {
            return Domain.getAnonymousSubject();
        }
        return cur;
    }

    /**
     * Get the latest user subject in the thread subject stack.
     * If there isn't any user subject in stack, returns the anonymous subject.
     *
     * @return subject
     */
    public static Subject getLatestUserSubject() {
        if (securityNotPrepared()) {
            return Domain.getAnonymousSubject();
        }
        // Skips code subjects pushed on top of a user subject, so callers see the user who
        // actually logged in.
        Subject cur = CommonLoginService.doGetLatestUserSubject();
        if (cur == null) {
            return Domain.getAnonymousSubject();
        }
        return cur;
    }

    /**
     * If subject is an anonymous or code subject, just put that subject to the thread,
     * else login into the remote server.
     *
     * @param host host of remote node
     * @param port port of remote node
     * @throws ServiceException  when not installed
     * @throws SecurityException login fail
     */
    public static void loginTargeted(Subject subject, String host, int port) throws ServiceException, SecurityException {
        loginTargeted(subject, getNodeInfo(host, port));
    }

    /**
     * If subject is an anonymous or code subject, just put that subject to the thread,
     * else login into the remote server.
     *
     * @throws ServiceException  when not installed
     * @throws SecurityException login fail
     */
    public static void loginTargeted(Subject subject, NodeInfo nodeInfo) throws ServiceException, SecurityException {
        if (securityNotPrepared()) {
            return;
        }
        if (subject == null) {
            throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._6));
        }

        // The domain is set before login. Only ServiceException and SecurityException undo it
        // below; other runtime exceptions leave it set.
        Domain.setCurrentDomain(subject.getDomainName());

        try {
            if (AnonymousSubject.isAnonymous(subject)) {
                CommonLoginService.pushSubject(subject);
            } else if (CodeSubject.isCode(subject)) {
                if (System.getSecurityManager() != null) {
                    System.getSecurityManager().checkPermission(new SecurityPermission("loginCodeSubject"));
                }
                CommonLoginService.pushSubject(subject);
            } else {
                // Only user subjects are authenticated, against the client service for the given
                // node rather than the default service.
                ClientSideLoginService.getClientLoginService(nodeInfo).doLogin(subject, false);
            }
        } catch (ServiceException e) {
            Domain.unsetCurrentDomain();
            throw e;
        } catch (SecurityException e) {
            Domain.unsetCurrentDomain();
            throw e;
        }
    }

    public static void loginDefault(Subject subject) throws ServiceException, SecurityException {
        loginDefault(subject, false);
    }

    /**
     * login as default
     *
     * @param subject Logging Subject
     * @throws ServiceException  service is not installed or problems in service
     * @throws SecurityException Permission problems.
     */
    public static void loginDefault(Subject subject, boolean trusted) throws ServiceException, SecurityException {
        if (securityNotPrepared()) {
            return;
        }
        if (subject == null) {
            throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._6));
        }

        // Trusted logins need "runTrustedLogin". It is checked before the domain is touched, so a
        // refused call changes no state.
        if (trusted && System.getSecurityManager() != null) {
            System.getSecurityManager().checkPermission(new SecurityPermission("runTrustedLogin"));
        }

        Domain.setCurrentDomain(subject.getDomainName());

        try {
            if (AnonymousSubject.isAnonymous(subject)) {
                CommonLoginService.pushSubject(subject);
            } else if (CodeSubject.isCode(subject)) {
                if (System.getSecurityManager() != null) {
                    System.getSecurityManager().checkPermission(new SecurityPermission("loginCodeSubject"));
                }
                CommonLoginService.pushSubject(subject);
            } else {
                // The default client is created on demand from the first host name and base
                // security port of the installed environment.
                if (defaultLoginService == null) {
                    if (SecurityInstaller.isSecurityInstalled()) {
                        Environment env = SecurityInstaller.getEnvironment();
                        setDefaultSecurityClient(env.hostNames[0], env.baseSecurityPort);
                    } else {
                        throw new JeusRuntimeException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._7));
                    }
                }
                // Unlike loginTargeted, the trusted flag is passed through to the login service.
                defaultLoginService.doLogin(subject, trusted);
            }
        } catch (ServiceException e) {
            Domain.unsetCurrentDomain();
            throw e;
        } catch (SecurityException e) {
            Domain.unsetCurrentDomain();
            throw e;
        }
    }

    /**
     * Pushes with no permission check and no domain change; the caller pops it with logout.
     */
    public static void assotiateSubjectWithThread(Subject subject) {
        CommonLoginService.pushSubject(subject);
    }

    /**
     * remove the thread's subject.
     *
     * @throws ServiceException  Service is not installed
     * @throws SecurityException Permission problems.
     */
    public static Subject logout() throws ServiceException, SecurityException {
        if (securityNotPrepared()) {
            return getAnonymousSubject();
        }
        // The domain is unset only when an entry was popped, matching the setCurrentDomain done at
        // each login.
        Subject sub = CommonLoginService.doLogout();
        if (sub != null) {
            Domain.unsetCurrentDomain();
        }
        return sub;
    }

    public static void clearSubjectStack() throws ServiceException, SecurityException {
        CommonLoginService.doClearSubjectStack();
    }

    public static Subject getAnonymousSubject() {
        return AnonymousSubject.singleton;
    }

    /**
     * Permission Check with contextId for thread's Subject.
     *
     * @param contextId context ID for permission repository
     * @param perm      Permission
     * @throws ServiceException  Service is not installed
     * @throws SecurityException Permission problems.
     */
    public static void checkPermission(String contextId, Permission perm) throws ServiceException, SecurityException {
        if (securityNotPrepared()) {
            return;
        }
        // A null context ID is treated as "default".
        if (contextId == null) {
            contextId = "default";
        }
        Subject subject = CommonLoginService.doGetCurrentSubject();
        if (subject == null) {
            Domain.getAnonymousSubject();
        } else if (CodeSubject.isCode(subject)) {
            return;
        }
        defaultLoginService.doCheckPermission(contextId, perm);
    }

    /**
     * Permission Check for thread's Subject.
     *
     * @param perm Permission
     * @throws ServiceException  Service is not installed
     * @throws SecurityException Permission problems.
     */
    public static void checkPermission(Permission perm) throws ServiceException, SecurityException {
        checkPermission("default", perm);
    }

    public static byte[] getCurrentSubjectSerialized() throws SecurityException, ServiceException {
        return getCurrentSubject().serialize();
    }

    public static void checkCodeSubject() {
        if (!isCodeSubject()) {
            // The message names the current principal; getCurrentSubject never returns null, so
            // this lookup has a subject to use.
            throw new SecurityRuntimeException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._8, getCurrentSubject().getPrincipal().getName()));
        }
    }

    public static boolean isCodeSubject() {
        // With security off every caller counts as code.
        if (SecurityInstaller.isSecurityOff()) {
            return true;
        }

        try {
            return CodeSubject.isCode(getCurrentSubject());
        } catch (JeusRuntimeException e) {
            // JeusRuntimeException passes through unchanged; anything else is wrapped once.
            throw e;
        } catch (Throwable e) {
            throw new JeusRuntimeException(e);
        }
    }

    /**
     * If client environment, returns false.
     * If server but security off or security not prepared, returns true.
     *
     * @return returns true if security not prepared
     */
    public static boolean securityNotPrepared() {
        // Always false in a client environment, so client code always goes through the login
        // services. It is true on a server only when security is off or not installed.
        return !JeusEnvironment.isRunningInOthers() && (SecurityInstaller.isSecurityOff() || !SecurityInstaller.isSecurityInstalled());
    }

    public static void securityDown() {
        // Client connections are destroyed before security is uninstalled.
        ClientSideLoginService.destoryAll();
        SecurityInstaller.uninstallSecurity();
    }

    public static void destroyAllClient() {
        ClientSideLoginService.destoryAll();
    }
}
