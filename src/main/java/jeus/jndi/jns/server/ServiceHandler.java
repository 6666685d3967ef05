/*
 * Handles naming and directory requests on the server side. Each handle method first checks the
 * caller's permission through checkToAuthorize, then works on the DirService store, and can then
 * pass the change on to other servers (broadcastToServers) and to caching clients
 * (broadcastToClientsExceptSource). checkToAuthorize returns whether a login is still active, so
 * each handler keeps that flag and calls SecurityCommonService.logout() in its finally block.
 * Permission checks run only when newVersion is set. needToLoginForLookup is decided lazily for
 * each handler and lets lookups skip per-name checks when wildcard lookup is permitted. Every
 * failure reaches the caller as a NamingException built by JNDIUtil.makeNamingException.
 */
package jeus.jndi.jns.server;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.naming.LinkRef;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;

import jeus.jndi.JNSConstants;
import jeus.jndi.jns.common.DynamicLinkRef;
import jeus.jndi.jns.common.Environment;
import jeus.jndi.jns.common.JNDIUtil;
import jeus.jndi.jns.common.JNSCode;
import jeus.jndi.jns.common.Message;
import jeus.jndi.jns.common.PropertyLinkRef;
import jeus.jndi.jns.common.PropertyReference;
import jeus.jndi.jns.local.JNDIClient;
import jeus.jndi.jns.local.JNDILocalClient;
import jeus.net.SocketStream;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.Subject;
import jeus.security.impl.login.ServerLoginService;
import jeus.security.resource.ResourcePermission;
import jeus.security.spi.AuthenticationService;
import jeus.security.spi.SecurityRuntimeException;
import jeus.security.util.PermissionMaker;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JNSServer;
import jeus.util.server.JeusEnvironment;

/**
 * 1. 目录 管理(DirService) <br>
 * 2. 名称 查找(Name lookup) <br>
 * 3. 名称 在名称空间中的列举（Listing names in namespace）
 */
public abstract class ServiceHandler {

    /**
     * The store that every handle method reads and changes, obtained once in the constructor.
     */
    protected DirService dirService;
    /**
     * Null until handleLookup (only in new-version mode) or handleAuthenticate first decides it.
     * True means each lookup is authorized by name; false means the wildcard lookup check passed
     * and lookups skip that per-name check.
     */
    protected AtomicBoolean needToLoginForLookup = null;
    /**
     * When false, checkToAuthorize performs no check and no login, and handleLookup never runs its
     * anonymous wildcard probe; it is set only through setNewVersion.
     */
    private boolean newVersion;
    protected static final JeusLogger logger = JNSServer.getLogger();

    /**
     * Takes the instance returned by DirService.getDirService() once, so every later request goes
     * to that same object.
     */
    public ServiceHandler() {
        dirService = DirService.getDirService();
    }

    /**
     * Binds under the caller's "modify" permission. It replicates to other servers when
     * JNDIUtil.isReplicateBinding approves the object and environment, and to clients when the
     * environment's cache flag is set. If logging or replication fails after the local bind
     * succeeded, the local binding is removed again before the error is rethrown.
     */
    public void handleBind(String name, Object obj, Environment env, Attributes attrs, String mainPrincipal) throws NamingException {
        
        if (logger.isLoggable(JeusMessage_JNSServer._98_LEVEL)) {
            logger.log(JeusMessage_JNSServer._98_LEVEL, JeusMessage_JNSServer._98);
        }

        boolean login = false;
        boolean bindSuccess = false;

        try {
            if (logger.isLoggable(JeusMessage_JNSServer._99_LEVEL)) {
                logger.log(JeusMessage_JNSServer._99_LEVEL, JeusMessage_JNSServer._99, name);
            }
            // True only when handleAuthorize left a login active that this method must end in its
            // finally block; false in old-version mode.
            login = checkToAuthorize(mainPrincipal, name, "modify");

            // Stored with the binding: handleUnbind later reads getDirectBind from the stored
            // environment to decide whether to tell other servers to drop the name.
            // replicateBinding clears this flag on the copy it sends.
            env.setDirectBind(true);
            dirService.bind(name, obj, env, attrs);
            // Set only after the local bind returns, so the rollback below removes only a binding
            // this call created, never one that already existed when bind itself failed.
            bindSuccess = true;

            if (logger.isLoggable(JeusMessage_JNSServer._100_LEVEL)) {
                logger.log(JeusMessage_JNSServer._100_LEVEL, JeusMessage_JNSServer._100, name);
            }

            if (JNDIUtil.isReplicateBinding(obj, env)) {
                replicateBinding(name, obj, env, attrs);
            }
            if (env.getCache()) {
                // Mods are null here, so clients receive only the name, object and attributes.
                replicateBindingToClientsExceptSource(name, obj, attrs, null);
            }
        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_JNSServer._101_LEVEL)) {
                logger.log(JeusMessage_JNSServer._101_LEVEL, JeusMessage_JNSServer._101, name);
            }

            // An unbind failure during rollback is only logged, so the exception that gets
            // rethrown is still the original cause.
            if (bindSuccess) {
                if (logger.isLoggable(JeusMessage_JNSServer._111_LEVEL)) {
                    logger.log(JeusMessage_JNSServer._111_LEVEL, JeusMessage_JNSServer._111, name);
                }
                try {
                    dirService.unbind(name);
                } catch (Exception e) {
                    if (logger.isLoggable(JeusMessage_JNSServer._247_LEVEL)) {
                        logger.log(JeusMessage_JNSServer._247_LEVEL, JeusMessage_JNSServer._247, name, e);
                    }
                }
            }
            throw JNDIUtil.makeNamingException(t);
        } finally {
            // A logout failure is thrown as a NamingException; by Java rules it replaces any
            // exception already leaving the try block.
            try {
                if (login) {
                    SecurityCommonService.logout();
                }

            } catch (Exception ee) {
                throw JNDIUtil.makeNamingException(ee);
            }
        }
    }

    /**
     * Works like handleBind but overwrites any existing binding and has no rollback: if
     * replication fails, the new local binding stays in place.
     */
    public void handleRebind(String name, Object obj, Environment env, Attributes attrs, String mainPrincipal) throws NamingException {

        if (logger.isLoggable(JeusMessage_JNSServer._102_LEVEL)) {
            logger.log(JeusMessage_JNSServer._102_LEVEL, JeusMessage_JNSServer._102);
        }

        boolean login = false;

        try {

            if (logger.isLoggable(JeusMessage_JNSServer._103_LEVEL)) {
                logger.log(JeusMessage_JNSServer._103_LEVEL, JeusMessage_JNSServer._103, name);
            }

            // Needs "modify" on the name, the same as bind and unbind.
            login = checkToAuthorize(mainPrincipal, name, "modify");

            env.setDirectBind(true);
            dirService.rebind(name, obj, env, attrs);

            // The lookup result is thrown away; only the side effect on the freshly stored
            // DynamicLinkRef matters.
            if (obj instanceof DynamicLinkRef) {
                dirService.lookup(name); // For initialization of DynamicLinkRef
            }

            if (logger.isLoggable(JeusMessage_JNSServer._104_LEVEL)) {
                logger.log(JeusMessage_JNSServer._104_LEVEL, JeusMessage_JNSServer._104, name);
            }
            if (JNDIUtil.isReplicateBinding(obj, env)) {
                replicateBinding(name, obj, env, attrs);
            }
            if (env.getCache()) {
                replicateBindingToClientsExceptSource(name, obj, attrs, null);
            }
        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_JNSServer._105_LEVEL)) {
                logger.log(JeusMessage_JNSServer._105_LEVEL, JeusMessage_JNSServer._105, name);
            }
            throw JNDIUtil.makeNamingException(t);
        } finally {
            try {
                if (login) {
                    SecurityCommonService.logout();
                }
            } catch (Exception ee) {
                throw JNDIUtil.makeNamingException(ee);
            }
        }
    }

    /**
     * Propagation is decided by the environment that was stored with the removed binding, not by
     * the env argument, which this method does not read.
     */
    public void handleUnbind(String name, Environment env, String mainPrincipal) throws NamingException {

        if (logger.isLoggable(JeusMessage_JNSServer._110_LEVEL)) {
            logger.log(JeusMessage_JNSServer._110_LEVEL, JeusMessage_JNSServer._110);
        }

        boolean login = false;

        try {

            if (logger.isLoggable(JeusMessage_JNSServer._111_LEVEL)) {
                logger.log(JeusMessage_JNSServer._111_LEVEL, JeusMessage_JNSServer._111, name);
            }
            login = checkToAuthorize(mainPrincipal, name, "modify");

            // unbind itself
            Object[] bindedObjectAndEnv = dirService.unbindInternal(name);
            // unbindInternal returns two elements: index 0 is the removed object and index 1 is
            // the Environment it was bound with.
            Object bindedObject = bindedObjectAndEnv[0];
            Environment bindedEnv = (Environment) bindedObjectAndEnv[1];

            if (logger.isLoggable(JeusMessage_JNSServer._112_LEVEL)) {
                logger.log(JeusMessage_JNSServer._112_LEVEL, JeusMessage_JNSServer._112, name);
            }

            if (JNDIUtil.isReplicateBinding(bindedObject, bindedEnv)) {
                // Only the server where the binding was made directly broadcasts the drop. Copies
                // that arrived through replicateBinding carry directBind false, so they do not
                // trigger a second broadcast.
                if (bindedEnv.getDirectBind()) {
                    dropBindingObjToServers(name);
                }
            }

            // Clients are told to drop the name when the stored binding was cached, whether or not
            // it was replicated to servers.
            if (bindedEnv.getCache()) {
                dropBindingObjToClientsExceptSource(name);
            }
        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_JNSServer._113_LEVEL)) {
                logger.log(JeusMessage_JNSServer._113_LEVEL, JeusMessage_JNSServer._113, name, t);
            }
            throw JNDIUtil.makeNamingException(t);
        } finally {
            try {
                if (login) {
                    SecurityCommonService.logout();
                }
            } catch (Exception ee) {
                throw JNDIUtil.makeNamingException(ee);
            }
        }
    }

    /**
     * Returns {obj, objEnv, derefObj}: the bound object, the environment that applies, and, when
     * obj is a LinkRef whose target lives in this store, that target object (otherwise null). A
     * name missing from the store is retried through dirService.dereference before the lookup
     * fails.
     */
    public Object[] handleLookup(String name, String mainPrincipal) throws NamingException {
        if (logger.isLoggable(JeusMessage_JNSServer._114_LEVEL)) {
            logger.log(JeusMessage_JNSServer._114_LEVEL, JeusMessage_JNSServer._114);
        }

        if (logger.isLoggable(JeusMessage_JNSServer._115_LEVEL)) {
            logger.log(JeusMessage_JNSServer._115_LEVEL, JeusMessage_JNSServer._115, name);
        }

        boolean login = false;

        // once per handler, check whether anonymous lookup is allowed at all
        if (isNewVersion() && needToLoginForLookup == null) {
            if (logger.isLoggable(JeusMessage_JNSServer._162_LEVEL)) {
                logger.log(JeusMessage_JNSServer._162_LEVEL, JeusMessage_JNSServer._162);
            }
            // Starts as true so that if the anonymous probe throws, per-name authorization stays
            // in force.
            needToLoginForLookup = new AtomicBoolean(true);
            boolean anonymousLogin = false;
            try {
                // checkToAuthorize turns "*" into the resource "jeus.jndi.*" with action "lookup".
                // If that is granted for "anonymous", the flag is set to false and later lookups
                // through this handler skip per-name checks.
                anonymousLogin = checkToAuthorize("anonymous", "*", "lookup");
                needToLoginForLookup.set(false);
                if (logger.isLoggable(JeusMessage_JNSServer._164_LEVEL)) {
                    logger.log(JeusMessage_JNSServer._164_LEVEL, JeusMessage_JNSServer._164);
                }
            } catch (NamingException ne) {
                // Only a NamingException counts as a denial; the flag stays true and the lookup
                // goes on to the per-name check below.
                needToLoginForLookup.set(true);
            } finally {
                try {
                    // Ends the probe's login; a failed logout is ignored so the probe itself never
                    // fails the lookup.
                    if (anonymousLogin) {
                        SecurityCommonService.logout();
                    }
                } catch (Exception ee) {
                }
            }
        }

        // No per-name check runs when the flag is null or false. Because this check sits outside
        // the try block, a denial leaves directly; handleAuthorize has already logged out on a
        // denial, so there is nothing left to log out.
        if (needToLoginForLookup != null && needToLoginForLookup.get()) {
            if (logger.isLoggable(JeusMessage_JNSServer._163_LEVEL)) {
                logger.log(JeusMessage_JNSServer._163_LEVEL, JeusMessage_JNSServer._163);
            }
            login = checkToAuthorize(mainPrincipal, name, "lookup");
        }

        // Cleared when a link points outside this store: corbaname:/corbaloc: URLs or java:app,
        // java:module and java:comp names. Such targets get the default environment and are never
        // resolved here.
        boolean mayDereference = true;

        Object obj = null;
        Environment objEnv = null;
        String derefName = "";

        try {
            Object[] array = null;
            try {
                array = dirService.lookupAndEnv(name);
                obj = array[0];
                objEnv = (Environment) array[1];

            } catch (NameNotFoundException nnfe) {
                // the name may still be resolvable by dereferencing
                derefName = dirService.dereference(name);

                // Example: if the name is not bound but dereference returns a string starting with
                // "corbaloc:", the result is {LinkRef of that string, Environment.defaultEnv,
                // null}.
                if (derefName.startsWith("corbaname:") || derefName.startsWith("corbaloc:")) {
                    obj = new LinkRef(derefName);
                    objEnv = Environment.defaultEnv;

                    mayDereference = false;
                } else if (derefName.startsWith("java:app") || derefName.startsWith("java:module") || derefName.startsWith("java:comp")) {
                    obj = new LinkRef(derefName);
                    objEnv = Environment.defaultEnv;

                    mayDereference = false;
                } else {
                    // Any other dereferenced name must exist in the store; a second
                    // NameNotFoundException here reaches the outer catch and is rethrown.
                    array = dirService.lookupAndEnv(derefName);
                    obj = array[0];
                    objEnv = (Environment) array[1];
                }
            }

            // If the object is not yet a LinkRef, then use the name as is.
            Object derefObj = null;
            // A bound LinkRef is followed once more through dereference(name). Its target goes
            // into derefObj, while obj keeps the LinkRef itself.
            if (obj instanceof LinkRef && mayDereference) {
                derefName = dirService.dereference(name);

                // Targets in the same two external prefix groups leave derefObj null and only
                // switch objEnv to the default environment.
                if (derefName.startsWith("corbaname:") || derefName.startsWith("corbaloc:")) {
                    objEnv = Environment.defaultEnv;

                    mayDereference = false;
                } else if (derefName.startsWith("java:app") || derefName.startsWith("java:module") || derefName.startsWith("java:comp")) {
                    objEnv = Environment.defaultEnv;
                    mayDereference = false;
                } else {
                    // From here on objEnv describes the target, not the link.
                    array = dirService.lookupAndEnv(derefName);
                    derefObj = array[0];
                    objEnv = (Environment) array[1];

                    // Properties carried by a PropertyLinkRef are set on the PropertyReference
                    // returned for the target, so the caller sees the target with the link's
                    // properties.
                    if (obj instanceof PropertyLinkRef && (derefObj instanceof PropertyReference)) {
                        ((PropertyReference) derefObj).setProperties(((PropertyLinkRef) obj).getProperties());
                    }
                }
            }

            if (logger.isLoggable(JeusMessage_JNSServer._116_LEVEL)) {
                logger.log(JeusMessage_JNSServer._116_LEVEL, JeusMessage_JNSServer._116, name, obj);
            }

            // Example: if "x" holds a LinkRef whose dereference gives "y", and "y" holds object O
            // bound with environment E, the result is {LinkRef, E, O}.
            return new Object[]{obj, objEnv, derefObj};

        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_JNSServer._117_LEVEL)) {
                logger.log(JeusMessage_JNSServer._117_LEVEL, JeusMessage_JNSServer._117, name);
            }
            throw JNDIUtil.makeNamingException(t);
        } finally {
            try {
                if (login) {
                    SecurityCommonService.logout();
                }
            } catch (Exception ee) {
                throw JNDIUtil.makeNamingException(ee);
            }
        }
    }

    /**
     * Needs "list" permission on the name and returns whatever dirService.list produces,
     * unchanged.
     */
    public Object handleList(String name, String mainPrincipal) throws NamingException {

        if (logger.isLoggable(JeusMessage_JNSServer._118_LEVEL)) {
            logger.log(JeusMessage_JNSServer._118_LEVEL, JeusMessage_JNSServer._118);
        }

        boolean login = false;

        try {

            if (logger.isLoggable(JeusMessage_JNSServer._119_LEVEL)) {
                logger.log(JeusMessage_JNSServer._119_LEVEL, JeusMessage_JNSServer._119, name);
            }
            login = checkToAuthorize(mainPrincipal, name, "list");

            Object obj = dirService.list(name);

            if (logger.isLoggable(JeusMessage_JNSServer._120_LEVEL)) {
                logger.log(JeusMessage_JNSServer._120_LEVEL, JeusMessage_JNSServer._120, name);
            }

            return obj;
        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_JNSServer._121_LEVEL)) {
                logger.log(JeusMessage_JNSServer._121_LEVEL, JeusMessage_JNSServer._121, name);
            }
            throw JNDIUtil.makeNamingException(t);
        } finally {
            try {
                if (login) {
                    SecurityCommonService.logout();
                }
            } catch (Exception ee) {
                throw JNDIUtil.makeNamingException(ee);
            }
        }
    }

    /**
     * Permission is checked only against oldName, with action "modify". Servers are sent a rename,
     * while caching clients are told only to drop oldName.
     */
    public void handleRename(String oldName, String newName, Environment env, String mainPrincipal) throws NamingException {

        if (logger.isLoggable(JeusMessage_JNSServer._106_LEVEL)) {
            logger.log(JeusMessage_JNSServer._106_LEVEL, JeusMessage_JNSServer._106);
        }

        boolean login = false;

        try {

            if (logger.isLoggable(JeusMessage_JNSServer._107_LEVEL)) {
                logger.log(JeusMessage_JNSServer._107_LEVEL, JeusMessage_JNSServer._107, new String[]{oldName, newName});
            }
            login = checkToAuthorize(mainPrincipal, oldName, "modify");
            dirService.rename(oldName, newName);

            if (logger.isLoggable(JeusMessage_JNSServer._108_LEVEL)) {
                logger.log(JeusMessage_JNSServer._108_LEVEL, JeusMessage_JNSServer._108, oldName);
            }
            // Unlike bind, the decision to replicate here reads env.getReplicate() directly
            // instead of JNDIUtil.isReplicateBinding.
            if (env.getReplicate()) {
                replaceBindingToServer(oldName, newName, env);
            }
            if (env.getCache()) {
                dropBindingObjToClientsExceptSource(oldName);
            }
        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_JNSServer._109_LEVEL)) {
                logger.log(JeusMessage_JNSServer._109_LEVEL, JeusMessage_JNSServer._109, oldName);
            }
            throw JNDIUtil.makeNamingException(t);
        } finally {
            try {
                if (login) {
                    SecurityCommonService.logout();
                }

            } catch (Exception ee) {
                throw JNDIUtil.makeNamingException(ee);
            }
        }
    }

    /**
     * Authenticates a subject that arrives either as serialized bytes or as a Subject, using the
     * connection's address. While per-name lookup checks are still required, it then tries a
     * wildcard lookup permission for that subject's principal and turns the requirement off if the
     * permission is granted. Local callers use "localhost" with the server's listen port, or -1 in
     * an embedded container.
     */
    public void handleAuthenticate(Object credential) throws NamingException {

        if (logger.isLoggable(JeusMessage_JNSServer._123_LEVEL)) {
            logger.log(JeusMessage_JNSServer._123_LEVEL, JeusMessage_JNSServer._123);
        }

        SocketStream stream = null;
        String ip = "localhost";
        int port = -1;

        if (JeusEnvironment.isEmbeddedContainer()) {
            port = -1;
        } else {
            port = JeusEnvironment.currentServerContext().getListenPort();
        }

        // A handler serving a remote client replaces the local address with the socket peer's host
        // and port.
        if (this instanceof ServiceHandlerFromRemoteClient) {
            stream = ((ServiceHandlerFromRemoteClient) this).getSockStream();
            ip = stream.getHostName();
            port = stream.getPort();
        }

        Subject subject = null;

        try {
            if (credential instanceof byte[]) {
                byte[] subjectBytes = (byte[]) credential;
                subject = Subject.deserialize(subjectBytes);
            } else if (credential instanceof Subject) {
                subject = (Subject) credential;
            }

            // The last argument is true only for local callers, which have no socket stream.
            AuthenticationService.authenticateWithConnection(ip, port, subject, stream == null);

            /*******************************************
             * login check for lookup
             *******************************************/

            boolean needLogin = false;

            if (needToLoginForLookup == null) {
                if (logger.isLoggable(JeusMessage_JNSServer._162_LEVEL)) {
                    logger.log(JeusMessage_JNSServer._162_LEVEL, JeusMessage_JNSServer._162);
                }
                // Unlike handleLookup, this creates the flag whatever the newVersion setting is.
                needToLoginForLookup = new AtomicBoolean(true);
            }

            if (needToLoginForLookup.get()) {
                try {

                    // The principal's name is passed as a String, so handleAuthorize logs in by
                    // cached info and returns true, leaving a login that the finally block below
                    // ends.
                    needLogin = handleAuthorize(subject.getPrincipal().getName(), new String[]{"jeus.jndi.*", "lookup"});

                    // The compareAndSet lets only one concurrent caller log the change; the flag
                    // ends false in every case.
                    if (needToLoginForLookup.compareAndSet(true, false)) {
                        if (logger.isLoggable(JeusMessage_JNSServer._164_LEVEL)) {
                            logger.log(JeusMessage_JNSServer._164_LEVEL, JeusMessage_JNSServer._164);
                        }
                    }

                } catch (NamingException ne) {
                    // A denied wildcard lookup still ends authentication normally: the flag stays
                    // true so later lookups are checked by name, and handleAuthorize has already
                    // logged out.
                    ne.printStackTrace();
                    return;
                } finally {
                    if (needLogin) {
                        SecurityCommonService.logout();
                    }
                }
            }

        } catch (Exception e) {
            if (logger.isLoggable(JeusMessage_JNSServer._125_LEVEL)) {
                logger.log(JeusMessage_JNSServer._125_LEVEL, JeusMessage_JNSServer._125, (stream == null ? "local" : stream.toString()), subject);
            }
            throw JNDIUtil.makeNamingException(e);
        }
    }

    /**
     * Logs in the credential, then checks resource permissionSpec[0] with action
     * permissionSpec[1]. It returns whether a login is still active that the caller must log out.
     * A byte-array subject is logged out here and the result is false; a String name or Subject
     * stays logged in and the result is true. A credential of any other type makes no login, so
     * the check runs under the identity that is current.
     */
    public boolean handleAuthorize(Object credential, String[] permissionSpec) throws NamingException {
        if (logger.isLoggable(JeusMessage_JNSServer._122_LEVEL)) {
            logger.log(JeusMessage_JNSServer._122_LEVEL, JeusMessage_JNSServer._122);
        }

        // A null credential becomes the String "anonymous" and so takes the cached-info login
        // branch.
        if (credential == null) {
            credential = "anonymous"; // anonymous login
        }

        SocketStream stream = null;
        String ip = "localhost";
        int port = -1;

        if (JeusEnvironment.isEmbeddedContainer()) {
            port = -1;
        } else {
            port = JeusEnvironment.currentServerContext().getListenPort();
        }

        // For a remote handler, the login below uses the peer's host and port instead of
        // "localhost".
        if (this instanceof ServiceHandlerFromRemoteClient) {
            stream = ((ServiceHandlerFromRemoteClient) this).getSockStream();
            ip = stream.getHostName();
            port = stream.getPort();
            if (logger.isLoggable(JeusMessage_JNSServer._127_LEVEL)) {
                logger.log(JeusMessage_JNSServer._127_LEVEL, JeusMessage_JNSServer._127, ip, port);
            }
        }

        // needAnonymousLogin: the caller must log out; needLogin: logged out here
        boolean needAnonymousLogin = false;
        // needLogin marks a login that this method ends itself in the finally block below.
        boolean needLogin = false;
        Subject subject = null;

        // A serialized subject is deserialized and logged in. needLogin makes the finally block
        // log it out, so the caller receives false.
        if (credential instanceof byte[]) {
            byte[] subjectBytes = (byte[]) credential;
            try {
                subject = Subject.deserialize(subjectBytes);
                SecurityCommonService.loginDefault(subject);
                needLogin = true;

                if (logger.isLoggable(JeusMessage_JNSServer._124_LEVEL)) {
                    logger.log(JeusMessage_JNSServer._124_LEVEL, JeusMessage_JNSServer._124);
                }
            } catch (Exception e) {
                if (logger.isLoggable(JeusMessage_JNSServer._125_LEVEL)) {
                    logger.log(JeusMessage_JNSServer._125_LEVEL, JeusMessage_JNSServer._125, (stream == null ? "local" : stream.toString()), subject);
                }
                throw JNDIUtil.makeNamingException(e);
            }
        } else if (credential instanceof String) {
            String userName = (String) credential;
            try {
                // Example: a local caller on a server that is not embedded, with credential
                // "anonymous", logs in with ("localhost", listen port, "anonymous").
                ServerLoginService.loginByCachedInfo(ip, port, userName);
                needAnonymousLogin = true;

                if (logger.isLoggable(JeusMessage_JNSServer._124_LEVEL)) {
                    logger.log(JeusMessage_JNSServer._124_LEVEL, JeusMessage_JNSServer._124);
                }
            } catch (Exception e) {
                if (logger.isLoggable(JeusMessage_JNSServer._125_LEVEL)) {
                    logger.log(JeusMessage_JNSServer._125_LEVEL, JeusMessage_JNSServer._125, (stream == null ? "local" : stream.toString()), subject);
                }
                throw JNDIUtil.makeNamingException(e);
            }
        } else if (credential instanceof Subject) {
            try {
                // The Subject stays logged in after this method; the caller must log it out.
                SecurityCommonService.loginDefault((Subject) credential);
                needAnonymousLogin = true;

                if (logger.isLoggable(JeusMessage_JNSServer._124_LEVEL)) {
                    logger.log(JeusMessage_JNSServer._124_LEVEL, JeusMessage_JNSServer._124);
                }
            } catch (Exception e) {
                if (logger.isLoggable(JeusMessage_JNSServer._125_LEVEL)) {
                    logger.log(JeusMessage_JNSServer._125_LEVEL, JeusMessage_JNSServer._125, (stream == null ? "local" : stream.toString()), subject);
                }
                throw JNDIUtil.makeNamingException(e);
            }
        }

        try {
            // permissionSpec needs at least two entries, e.g. {"jeus.jndi.jdbc.ds", "modify"} as
            // checkToAuthorize builds for the name "jdbc/ds".
            ResourcePermission rp = PermissionMaker.makeResourcePermission(permissionSpec[0], permissionSpec[1]);
            SecurityCommonService.checkPermissionWithRuntimeException(rp);

            if (logger.isLoggable(JeusMessage_JNSServer._159_LEVEL)) {
                logger.log(JeusMessage_JNSServer._159_LEVEL, JeusMessage_JNSServer._159);
            }
        } catch (SecurityRuntimeException se) {
            if (logger.isLoggable(JeusMessage_JNSServer._160_LEVEL)) {
                logger.log(JeusMessage_JNSServer._160_LEVEL, JeusMessage_JNSServer._160, permissionSpec);
            }
            // On a denial the caller never receives the return value, so the login the caller
            // would have owned is also ended in the finally block.
            needLogin = needLogin || needAnonymousLogin;
            throw JNDIUtil.makeNamingException(se);
        } finally {
            try {
                if (needLogin) {
                    SecurityCommonService.logout();
                }
            } catch (Exception ee) {
                throw JNDIUtil.makeNamingException(ee);
            }
        }

        // True only for String or Subject credentials after a granted check.
        return needAnonymousLogin;
    }

    public Attributes handleGetAttributes(String name, String[] attrIds, String mainPrincipal) throws NamingException {
        if (logger.isLoggable(JeusMessage_JNSServer._126_LEVEL)) {
            logger.log(JeusMessage_JNSServer._126_LEVEL, JeusMessage_JNSServer._126);
        }

        boolean login = false;
        try {
            // Reading attributes needs the same "lookup" permission as handleLookup.
            login = checkToAuthorize(mainPrincipal, name, "lookup");

            Attributes attrs = dirService.getAttributes(name, attrIds);
            if (logger.isLoggable(JeusMessage_JNSServer._128_LEVEL)) {
                logger.log(JeusMessage_JNSServer._128_LEVEL, JeusMessage_JNSServer._128, name);
            }
            return attrs;
        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_JNSServer._129_LEVEL)) {
                logger.log(JeusMessage_JNSServer._129_LEVEL, JeusMessage_JNSServer._129, name);
            }
            throw JNDIUtil.makeNamingException(t);
        } finally {
            try {
                if (login) {
                    SecurityCommonService.logout();
                }
            } catch (Exception ee) {
                throw JNDIUtil.makeNamingException(ee);
            }
        }
    }

    /**
     * Changes the attributes locally, then, when env.getReplicate() is set, sends a
     * MODIFY_ATTRIBUTES message to other servers with the name under FIRST and the mods under
     * MODS.
     */
    public void handleModifyAttributes(String name, Environment env, ModificationItem[] mods, String mainPrincipal) throws NamingException {

        if (logger.isLoggable(JeusMessage_JNSServer._130_LEVEL)) {
            logger.log(JeusMessage_JNSServer._130_LEVEL, JeusMessage_JNSServer._130);
        }

        boolean login = false;
        Environment objEnv = null;

        try {

            login = checkToAuthorize(mainPrincipal, name, "modify");
            dirService.modifyAttributes(name, mods);

            if (logger.isLoggable(JeusMessage_JNSServer._132_LEVEL)) {
                logger.log(JeusMessage_JNSServer._132_LEVEL, JeusMessage_JNSServer._132, name);
            }

            if (env.getReplicate()) {
                // Builds a new Environment from env.toInt() and clears directBind and replicate
                // only on that copy, so the caller's env keeps its flags.
                Environment newEnv = new Environment(env.toInt());
                newEnv.setDirectBind(false);
                newEnv.setReplicate(false);

                Message manageRequest = new Message(JNSCode.MODIFY_ATTRIBUTES, newEnv);
                manageRequest.put(JNSConstants.FIRST, name);
                manageRequest.put(JNSConstants.MODS, mods);

                broadcastToServers(manageRequest);
            }

            if (env.getCache()) {
                // Clients receive the name with a null object and no attributes, only the
                // modification items.
                replicateBindingToClientsExceptSource(name, null, null, mods);
            }
        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_JNSServer._133_LEVEL)) {
                logger.log(JeusMessage_JNSServer._133_LEVEL, JeusMessage_JNSServer._133, name);
            }
            throw JNDIUtil.makeNamingException(t);
        } finally {
            try {
                if (login) {
                    SecurityCommonService.logout();
                }
            } catch (Exception ee) {
                throw JNDIUtil.makeNamingException(ee);
            }
        }
    }

    /**
     * Needs "lookup" permission on the base name and returns the list from dirService.search as it
     * is.
     */
    public List handleSearchAttrs(String name, Attributes attrs, String[] attrIds, String mainPrincipal) throws NamingException {

        if (logger.isLoggable(JeusMessage_JNSServer._134_LEVEL)) {
            logger.log(JeusMessage_JNSServer._134_LEVEL, JeusMessage_JNSServer._134);
        }

        boolean login = false;
        Environment objEnv = null;
        try {

            login = checkToAuthorize(mainPrincipal, name, "lookup");

            List v = dirService.search(name, attrs, attrIds);

            if (logger.isLoggable(JeusMessage_JNSServer._136_LEVEL)) {
                logger.log(JeusMessage_JNSServer._136_LEVEL, JeusMessage_JNSServer._136, name);
            }

            return v;

        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_JNSServer._137_LEVEL)) {
                logger.log(JeusMessage_JNSServer._137_LEVEL, JeusMessage_JNSServer._137, name);
            }
            throw JNDIUtil.makeNamingException(t);
        } finally {
            try {
                if (login) {
                    SecurityCommonService.logout();
                }
            } catch (Exception ee) {
                throw JNDIUtil.makeNamingException(ee);
            }
        }
    }

    /**
     * Filter searches need "list" permission rather than "lookup".
     */
    public List handleSearchFilter(String name, String filterExpr, Object[] filterArgs, SearchControls cons, String mainPrincipal) throws NamingException {

        if (logger.isLoggable(JeusMessage_JNSServer._134_LEVEL)) {
            logger.log(JeusMessage_JNSServer._134_LEVEL, JeusMessage_JNSServer._134);
        }

        boolean login = false;
        Environment objEnv = null;
        try {
            login = checkToAuthorize(mainPrincipal, name, "list");

            List v = dirService.search(name, filterExpr, filterArgs, cons);

            if (logger.isLoggable(JeusMessage_JNSServer._136_LEVEL)) {
                logger.log(JeusMessage_JNSServer._136_LEVEL, JeusMessage_JNSServer._136, name);
            }
            return v;

        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_JNSServer._137_LEVEL)) {
                logger.log(JeusMessage_JNSServer._137_LEVEL, JeusMessage_JNSServer._137, name);
            }
            throw JNDIUtil.makeNamingException(t);
        } finally {
            try {
                if (login) {
                    SecurityCommonService.logout();
                }
            } catch (Exception ee) {
                throw JNDIUtil.makeNamingException(ee);
            }
        }
    }

    public void handleGetSchema(String name, String mainPrincipal) throws NamingException {
        if (logger.isLoggable(JeusMessage_JNSServer._138_LEVEL)) {
            logger.log(JeusMessage_JNSServer._138_LEVEL, JeusMessage_JNSServer._138);
        }
    }

    public abstract void handleAddNamingListener(Integer ID, String name, Integer scope, Integer type, String filterExpr, Object[] filterArgs, SearchControls cons, String mainPrincipal) throws NamingException;

    public abstract void handleRemoveNamingListener(Integer ID, String protocol) throws NamingException;

    public void handleDefault() throws NamingException {
        logger.log(JeusMessage_JNSServer._243_LEVEL, JeusMessage_JNSServer._243, "[JNSServer]");
    }

    /**
     * Turns a slash-separated name into a dotted resource under "jeus.jndi.", e.g. "jdbc/ds" with
     * "modify" becomes {"jeus.jndi.jdbc.ds", "modify"}. It returns handleAuthorize's logout flag;
     * in old-version mode it returns false with no check and no login.
     */
    protected boolean checkToAuthorize(String mainPrincipal, String name, String action) throws NamingException {
        if (isNewVersion()) {
            if (logger.isLoggable(JeusMessage_JNSServer._161_LEVEL)) {
                logger.log(JeusMessage_JNSServer._161_LEVEL, JeusMessage_JNSServer._161, action, mainPrincipal, name);
            }
            return handleAuthorize(mainPrincipal, new String[]{"jeus.jndi." + name.replace('/', '.'), action});
        } else {
            return false;
        }
    }

    public void setNewVersion(boolean newVersion) {
        this.newVersion = newVersion;
    }

    public boolean isNewVersion() {
        return newVersion;
    }

    /**
     * **********************************************************************************
     * for sending broadcast
     * ********************************************************************************* */
    private void replicateBinding(String name, Object obj, Environment env, Attributes attrs) throws NamingException {
        // Must avoid the request from processing again
        Environment newEnv = new Environment(env.toInt());
        newEnv.setDirectBind(false); // protect from redundant replication in the same JNS server group
        // The REPLICATE message carries the name and object as its two payload values; attributes
        // are added only when present.
        Message manageRequest = new Message(JNSCode.REPLICATE, newEnv, name, obj);

        if (logger.isLoggable(JeusMessage_JNSServer._175_LEVEL)) {
            logger.log(JeusMessage_JNSServer._175_LEVEL, JeusMessage_JNSServer._175, name);
        }

        if (attrs != null) {
            manageRequest.put(JNSConstants.ATTRS, attrs);
        }
        broadcastToServers(manageRequest);
    }

    /**
     * Sends a REPLICATE message with no environment to clients. handleModifyAttributes reuses it
     * with a null object and attributes and only mods set.
     */
    public void replicateBindingToClientsExceptSource(String name, Object obj, Attributes attrs, ModificationItem[] mods) throws NamingException {
        Message manageRequest = new Message(JNSCode.REPLICATE, null, name, obj);
        if (attrs != null) {
            manageRequest.put(JNSConstants.ATTRS, attrs);
        }

        if (mods != null) {
            manageRequest.put(JNSConstants.MODS, mods);
        }

        if (logger.isLoggable(JeusMessage_JNSServer._177_LEVEL)) {
            logger.log(JeusMessage_JNSServer._177_LEVEL, JeusMessage_JNSServer._177, name);
        }

        broadcastToClientsExceptSource(manageRequest);
    }

    /**
     * Sends REPLICATE_RENAME with the old and new names. As in replicateBinding, directBind is
     * cleared on a copy of the environment.
     */
    private void replaceBindingToServer(String oldName, String newName, Environment env) throws NamingException {
        Environment newEnv = new Environment(env.toInt());
        newEnv.setDirectBind(false);
        Message manageRequest = new Message(JNSCode.REPLICATE_RENAME, newEnv, oldName, newName);

        if (logger.isLoggable(JeusMessage_JNSServer._153_LEVEL)) {
            logger.log(JeusMessage_JNSServer._153_LEVEL, JeusMessage_JNSServer._153, oldName, newName);
        }

        broadcastToServers(manageRequest);
    }

    /**
     * DROP carries the value to drop as its first payload value and null as its second;
     * handleUnbind passes the bound name.
     */
    private void dropBindingObjToServers(Object obj) throws NamingException {
        Message manageRequest = new Message(JNSCode.DROP, null, obj, null);
        broadcastToServers(manageRequest);
    }

    private void dropBindingObjToClientsExceptSource(Object obj) throws NamingException {
        Message manageRequest = new Message(JNSCode.DROP, null, obj, null);
        broadcastToClientsExceptSource(manageRequest);
    }

    /**
     * The log entry is written after broadcastToServers returns, whatever the outcome of the
     * broadcast.
     */
    protected void broadcastToServers(Message request) {
        JNSServer jnsServer = JNSServer.getJNSServer(null);
        jnsServer.broadcastToServers(request);
        if (logger.isLoggable(JeusMessage_JNSServer._95_LEVEL)) {
            logger.log(JeusMessage_JNSServer._95_LEVEL, JeusMessage_JNSServer._95);
        }
    }

    /**
     * Applies the message to the local JNDI client's directory first, then broadcasts it. The log
     * entry is written only when the server reports that the message was sent.
     */
    protected void broadcastToClients(Message request) {
        JNDIClient jndiClient = JNDILocalClient.getInstance(null);

        switch (request.getCode()) {
            case JNSCode.REPLICATE:
                jndiClient.getDirService().replicate((String) request.get(JNSConstants.FIRST), request.get(JNSConstants.SECOND));
                break;
            case JNSCode.REPLICATE_RENAME:
            // For a rename, FIRST is the old name, so the local client only forgets it; the new
            // name is not installed here.
            case JNSCode.DROP:
                jndiClient.getDirService().drop((String) request.get(JNSConstants.FIRST));
                break;
        }

        JNSServer jnsServer = JNSServer.getJNSServer(null);

        boolean sent = jnsServer.broadcastToClients(null, request);
        if (sent) {
            if (logger.isLoggable(JeusMessage_JNSServer._96_LEVEL)) {
                logger.log(JeusMessage_JNSServer._96_LEVEL, JeusMessage_JNSServer._96);
            }
        }

    }

    /**
     * Unlike broadcastToClients, the local client's directory is left unchanged; the message goes
     * straight to JNSServer.broadcastToClients with null as the first argument.
     */
    protected void broadcastToClientsExceptSource(Message request) {
        JNSServer jnsServer = JNSServer.getJNSServer(null);

        boolean sent = jnsServer.broadcastToClients(null, request);
        if (sent) {
            if (logger.isLoggable(JeusMessage_JNSServer._96_LEVEL)) {
                logger.log(JeusMessage_JNSServer._96_LEVEL, JeusMessage_JNSServer._96);
            }
        }
    }
}
