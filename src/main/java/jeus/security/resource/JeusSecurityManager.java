/*
 * A security manager that forwards each check to a wrapped delegate manager and lets the check
 * pass silently when there is none. checkExit is handled differently: with no delegate it also
 * requires SecurityCommonService.checkCodeSubject to succeed. The connect, listen and accept
 * checks also print the host and port to standard output when logging flags in
 * JeusSecurityProperties are set, optionally with a stack trace of the caller. The window,
 * clipboard, event-queue and member-access checks are forwarded as the equivalent checkPermission
 * calls.
 */
package jeus.security.resource;

import java.io.FileDescriptor;
import java.net.InetAddress;
import java.security.Permission;

import jeus.security.base.SecurityCommonService;
import jeus.security.spi.SecurityRuntimeException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Security;
import jeus.util.message.JeusMessage_Security_Exception;
import jeus.util.properties.JeusSecurityProperties;

public class JeusSecurityManager extends SecurityManager {

    /**
     * The delegate, which is null after the no-argument constructor; most checks then do nothing.
     */
    private SecurityManager securityManager;

    public JeusSecurityManager(SecurityManager security) {
        securityManager = security;
    }

    public SecurityManager getSecurityManager() {
        return securityManager;
    }

    /**
     * Returns false whether or not a delegate is set.
     */
    public boolean getInCheck() {
        if (securityManager == null)
            return false;
        else
            return false;
    }

    public JeusSecurityManager() {
        super();
    }

    /**
     * Without a delegate, the inherited security context is used.
     */
    public Object getSecurityContext() {
        if (securityManager == null)
            return super.getSecurityContext();
        else
            return securityManager.getSecurityContext();
    }

    /**
     * Without a delegate, every permission is granted; the inherited permission check is not
     * consulted.
     */
    public void checkPermission(Permission perm) {
        if (securityManager != null)
            securityManager.checkPermission(perm);
    }

    public void checkPermission(Permission perm, Object context) {
        if (securityManager != null)
            securityManager.checkPermission(perm, context);
    }

    public void checkCreateClassLoader() {
        if (securityManager != null)
            securityManager.checkCreateClassLoader();
    }

    public void checkAccess(Thread t) {
        if (securityManager != null)
            securityManager.checkAccess(t);
    }

    public void checkAccess(ThreadGroup g) {
        if (securityManager != null)
            securityManager.checkAccess(g);
    }

    public void checkExit(int status) {
        if (securityManager == null) {
            // The inherited checkExit goes through this class's checkPermission, which does
            // nothing without a delegate. The decision therefore rests on checkCodeSubject, and a
            // failure there becomes a SecurityException that stops the exit.
            super.checkExit(status);

            try {
                SecurityCommonService.checkCodeSubject();
            } catch (SecurityRuntimeException ex) {
                throw new SecurityException(ErrorMsgManager
                                .getErrorStringMessage(JeusMessage_Security_Exception._97));
            }
        } else
            securityManager.checkExit(status);
    }

    public void checkExec(String cmd) {
        if (securityManager != null)
            securityManager.checkExec(cmd);
    }

    public void checkLink(String lib) {
        if (securityManager != null)
            securityManager.checkLink(lib);
    }

    public void checkRead(FileDescriptor fd) {
        if (securityManager != null)
            securityManager.checkRead(fd);
    }

    public void checkRead(String file) {
        if (securityManager != null)
            securityManager.checkRead(file);
    }

    public void checkRead(String file, Object context) {
        if (securityManager != null)
            securityManager.checkRead(file, context);
    }

    public void checkWrite(FileDescriptor fd) {
        if (securityManager != null)
            securityManager.checkWrite(fd);
    }

    public void checkWrite(String file) {
        if (securityManager != null)
            securityManager.checkWrite(file);
    }

    public void checkDelete(String file) {
        if (securityManager != null)
            securityManager.checkDelete(file);
    }

    public void checkConnect(String host, int port) {
        if (securityManager != null)
            securityManager.checkConnect(host, port);
        // Logging runs after the delegate check, so it is reached only when the delegate allows
        // the connection, or when there is no delegate.
        if (JeusSecurityProperties.LOG_SOCKET_PORT) {
            System.out.println(JeusMessageBundles.getMessage(JeusMessage_Security._220, host, port));
            if (JeusSecurityProperties.LOG_BIND_STACK) {
                // The exception is created only so its stack trace shows the code that opened the
                // socket; it is never thrown.
                new Exception(JeusMessageBundles.getMessage(
                        JeusMessage_Security_Exception._211)).printStackTrace();
            }
        }
    }

    public void checkConnect(String host, int port, Object context) {
        if (securityManager != null)
            securityManager.checkConnect(host, port, context);
        if (JeusSecurityProperties.LOG_SOCKET_PORT) {
            System.out.println(JeusMessageBundles.getMessage(JeusMessage_Security._221, host, port, context));
            if (JeusSecurityProperties.LOG_BIND_STACK) {
                new Exception(JeusMessageBundles.getMessage(
                        JeusMessage_Security_Exception._211)).printStackTrace();
            }
        }
    }

    public void checkListen(int port) {
        if (securityManager != null)
            securityManager.checkListen(port);
        // Listen and accept are logged under the server-socket flags, which are separate from the
        // flags that govern connect logging.
        if (JeusSecurityProperties.LOG_SERVER_SOCKET_PORT) {
            System.out.println(JeusMessageBundles.getMessage(JeusMessage_Security._222, port));
            if (JeusSecurityProperties.LOG_SERVER_BIND_STACK) {
                new Exception(JeusMessageBundles.getMessage(
                        JeusMessage_Security_Exception._212)).printStackTrace();
            }
        }
    }

    public void checkAccept(String host, int port) {
        if (securityManager != null)
            securityManager.checkAccept(host, port);
        if (JeusSecurityProperties.LOG_SERVER_SOCKET_PORT) {
            System.out.println(JeusMessageBundles.getMessage(JeusMessage_Security._219, host, port));
            if (JeusSecurityProperties.LOG_SERVER_BIND_STACK) {
                new Exception(JeusMessageBundles.getMessage(
                        JeusMessage_Security_Exception._210)).printStackTrace();
            }
        }
    }

    public void checkMulticast(InetAddress maddr) {
        if (securityManager != null)
            securityManager.checkMulticast(maddr);
    }

    public void checkMulticast(InetAddress maddr, byte ttl) {
        if (securityManager != null)
            securityManager.checkMulticast(maddr, ttl);
    }

    public void checkPropertiesAccess() {
        if (securityManager != null)
            securityManager.checkPropertiesAccess();
    }

    public void checkPropertyAccess(String key) {
        if (securityManager != null)
            securityManager.checkPropertyAccess(key);
    }

    /**
     * Unlike most checks here, this returns false when there is no delegate. With a delegate, the
     * answer depends on whether it grants showWindowWithoutWarningBanner.
     */
    public boolean checkTopLevelWindow(Object window) {
        if (securityManager != null)
            return checkDelegatePermission(new java.awt.AWTPermission("showWindowWithoutWarningBanner"));
        else
            return false;
    }

    /**
     * The JDK no longer has the boolean window check; its answer is whether the delegate grants
     * the permission it stood for.
     */
    private boolean checkDelegatePermission(java.security.Permission permission) {
        try {
            securityManager.checkPermission(permission);
            return true;
        } catch (SecurityException e) {
            return false;
        }
    }

    public void checkPrintJobAccess() {
        if (securityManager != null)
            securityManager.checkPrintJobAccess();
    }

    public void checkSystemClipboardAccess() {
        // Forwarded as an accessClipboard AWTPermission check.
        if (securityManager != null)
            securityManager.checkPermission(new java.awt.AWTPermission("accessClipboard"));
    }

    public void checkAwtEventQueueAccess() {
        // Forwarded as an accessEventQueue AWTPermission check.
        if (securityManager != null)
            securityManager.checkPermission(new java.awt.AWTPermission("accessEventQueue"));
    }

    public void checkPackageAccess(String pkg) {
        if (securityManager != null)
            securityManager.checkPackageAccess(pkg);
    }

    public void checkPackageDefinition(String pkg) {
        if (securityManager != null)
            securityManager.checkPackageDefinition(pkg);
    }

    public void checkSetFactory() {
        if (securityManager != null)
            securityManager.checkSetFactory();
    }

    public void checkMemberAccess(Class clazz, int which) {
        // Public member access is never checked, and the class argument is ignored. Any other
        // value of which needs accessDeclaredMembers from the delegate.
        if (securityManager != null && which != java.lang.reflect.Member.PUBLIC)
            securityManager.checkPermission(new RuntimePermission("accessDeclaredMembers"));
    }

    public void checkSecurityAccess(String target) {
        if (securityManager != null)
            securityManager.checkSecurityAccess(target);
    }

    public ThreadGroup getThreadGroup() {
        // Without a delegate, the inherited thread group lookup is used.
        if (securityManager != null)
            return securityManager.getThreadGroup();
        else
            return super.getThreadGroup();
    }
}
