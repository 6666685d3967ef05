package jeus.jndi.jns.local;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Binding;
import javax.naming.InitialContext;
import javax.naming.LinkRef;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.event.NamingListener;

import jeus.jndi.JNSConstants;
import jeus.jndi.JNSContext;
import jeus.jndi.jns.common.Environment;
import jeus.jndi.jns.common.JNSCode;
import jeus.jndi.jns.common.Message;
import jeus.jndi.jns.common.NameEnumerationImpl;
import jeus.jndi.jns.common.NamingServerException;
import jeus.net.impl.NodeInfo;
import jeus.security.base.Subject;
import jeus.util.logging.JeusLogger;
import jeus.util.properties.JeusJNDIProperties;

/**
 * JNDIClient of a naming server in another process: each request is a Message sent over a
 * JNDIClientConnection, answered by a reply (401) carrying the result in its first item, or by
 * an error (402) carrying the server's exception. Clients are kept one for each server; a server
 * that could not be reached is remembered for the cluster recheck period, so callers that ask to
 * check the fail list do not wait for it again.
 */
public class JNDIRemoteClient extends AbstractJNDIClient {

    private static final ConcurrentHashMap<NodeInfo, JNDIRemoteClient> jndiRemoteClients =
            new ConcurrentHashMap<NodeInfo, JNDIRemoteClient>();

    /** Servers that could not be reached, with the time of the failure. */
    private static final ConcurrentHashMap<NodeInfo, Long> failedServers = new ConcurrentHashMap<NodeInfo, Long>();

    private final NodeInfo serverNodeInfo;

    private final JNDIClientConnection connection;

    private volatile int serverJndiProtocolVersion = JNSConstants.PROTOCOL_VERSION_1;

    private volatile String seed;

    private JNDIRemoteClient(NodeInfo nodeInfo, Hashtable env) {
        this.serverNodeInfo = nodeInfo;
        boolean enableCache = true;
        int connectTimeout = 0;
        if (env != null) {
            // String.valueOf(null) gives "null", so a missing key leaves the cache on. Only the
            // text "false", in any case, turns it off.
            if ("false".equalsIgnoreCase(String.valueOf(env.get(JNSContext.ENABLE_CACHE)))) {
                enableCache = false;
            }
            Object timeout = env.get(JNSContext.CONNECT_TIMEOUT);
            if (timeout != null) {
                // The timeout may be any object whose string form is an int. Otherwise
                // NumberFormatException escapes the constructor.
                connectTimeout = Integer.parseInt(timeout.toString());
            }
        }
        // The system property can only turn the cache off, never back on.
        if ("false".equalsIgnoreCase(System.getProperty(JNSContext.ENABLE_CACHE))) {
            enableCache = false;
        }
        dirService = new DirService(this, enableCache);
        connection = new JNDIClientConnectionImpl(this, connectTimeout, 0, nodeInfo);
    }

    public static JeusLogger getLogger() {
        return logger;
    }

    /**
     * Returns the client of the server, connecting to it when there is none.
     *
     * @param checkFailList whether a server that failed within the recheck period is refused at
     *                      once
     */
    public static JNDIClient getJNDIClient(NodeInfo nodeInfo, Hashtable env, boolean checkFailList)
            throws NamingServerException {
        // This check runs without the lock. A client whose connection closed falls through so that
        // it can be replaced.
        JNDIRemoteClient client = jndiRemoteClients.get(nodeInfo);
        if (client != null && client.isRunning()) {
            return client;
        }
        if (checkFailList) {
            Long failedAt = failedServers.get(nodeInfo);
            if (failedAt != null) {
                // The period is in milliseconds. With a period of 10000 and a failure 4000 ms ago,
                // the call is refused. An older entry is removed and the server is tried again.
                if (System.currentTimeMillis() - failedAt.longValue() < JeusJNDIProperties.CLUSTER_RECHECK_PERIOD) {
                    throw new NamingServerException("The naming server " + nodeInfo + " failed recently.");
                }
                failedServers.remove(nodeInfo);
            }
        }
        // The lock keeps two callers from connecting to the same server at once. The map is read
        // again because another thread may have added a client since the unlocked read.
        synchronized (jndiRemoteClients) {
            client = jndiRemoteClients.get(nodeInfo);
            if (client != null) {
                if (client.isRunning()) {
                    return client;
                }
                // its connection was lost: a new client takes its place
                client.close();
            }
            client = new JNDIRemoteClient(nodeInfo, env);
            // startup throws when the server cannot be reached, so a client that failed to connect
            // is never put in the map.
            client.startup();
            jndiRemoteClients.put(nodeInfo, client);
            return client;
        }
    }

    /**
     * Closes the clients of all servers, as the process stops.
     */
    public static void down() {
        // close removes each client from the map itself. ConcurrentHashMap iteration allows this
        // without ConcurrentModificationException.
        for (JNDIRemoteClient client : jndiRemoteClients.values()) {
            client.close();
        }
        jndiRemoteClients.clear();
        failedServers.clear();
    }

    private void startup() throws NamingServerException {
        // running is set before connecting so that close, which acts only while running, can undo
        // a failed connect.
        running.set(true);
        try {
            connection.openConnection();
            // A successful connect clears any earlier failure, so checkFailList callers reach this
            // server again.
            failedServers.remove(serverNodeInfo);
        } catch (Exception e) {
            failedServers.put(serverNodeInfo, Long.valueOf(System.currentTimeMillis()));
            close();
            throw new NamingServerException("Connecting to the naming server " + serverNodeInfo + " failed.", e);
        }
    }

    @Override
    public boolean isRunning() {
        // A client whose connection has closed counts as stopped, so getJNDIClient replaces it.
        return super.isRunning() && !connection.isConnectionClosed();
    }

    @Override
    public void close() {
        if (running.get()) {
            try {
                connection.closeConnection();
            } finally {
                // The two-argument remove drops the entry only while it is still this client.
                // Closing a replaced client therefore never removes its successor.
                jndiRemoteClients.remove(serverNodeInfo, this);
                super.close();
            }
        }
    }

    public int getServerJndiProtocolVersion() {
        return serverJndiProtocolVersion;
    }

    public void setServerJndiProtocolVersion(int version) {
        serverJndiProtocolVersion = version;
    }

    /**
     * The seed for password hashes that the last requestGetSecuritySeed received.
     */
    public String getSeed() {
        return seed;
    }

    /**
     * Sends a request with the main principal (token) and returns the reply; an error reply is
     * thrown as the server's exception, under the operation's name.
     */
    private Message request(Message req, String token, String param1, String param2) throws NamingException {
        if (token != null) {
            req.put(JNSConstants.SECURITY_TOKEN, token);
        }
        Message reply = connection.sendMessage(req);
        // Any code other than REPLY is treated as an error. param1 and param2 name the entries in
        // the thrown exception.
        if (reply.getCode() != JNSCode.REPLY) {
            throw dirService.wrapClientException(reply, JNSCode.getString(req.getCode()), param1, param2);
        }
        return reply;
    }

    public void requestBind(String name, Object obj, Environment env, Attributes attrs, String token)
            throws NamingException {
        Message req = new Message(JNSCode.BIND, env, name, obj);
        req.put(JNSConstants.ATTRS, attrs);
        request(req, token, name, null);
        // request throws on an error reply, so the local cache changes only after the server
        // accepted the bind.
        if (env.getCache()) {
            dirService.addCache(name, obj, env);
        }
    }

    public Object requestLookup(String name, String token, boolean overrideNotToCache) throws NamingException {
        Message reply = request(new Message(JNSCode.LOOKUP, null, name, null), token, name, null);
        Object obj = reply.get(JNSConstants.FIRST);
        Environment env = reply.getEnvironment();
        // The object is cached only when all of these hold: the reply carries an environment,
        // lookup caching is on, that environment allows caching, and the caller did not ask to
        // skip it.
        boolean cacheObject = env != null && dirService.isUseCacheForLookupObject() && env.getCache() && !overrideNotToCache;
        if (cacheObject) {
            dirService.addCache(name, obj, env);
        }
        if (obj instanceof LinkRef) {
            String url = ((LinkRef) obj).getLinkName();
            // links to CORBA names and to component namespaces resolve in this process
            if (url.startsWith("corbaname:") || url.startsWith("corbaloc:") || url.startsWith("java:app")
                    || url.startsWith("java:module") || url.startsWith("java:comp")) {
                // This resolves through a new InitialContext built from this thread's context
                // environment. The LinkRef itself has already been cached under name.
                return new InitialContext((Hashtable) JNSContext.currentContextEnvironment.get()).lookup(url);
            }
            // Any other link returns the object carried in the reply's second item, cached under
            // the link name rather than the looked-up name.
            obj = reply.get(JNSConstants.SECOND);
            if (cacheObject) {
                dirService.addCache(url, obj, env);
            }
        }
        return obj;
    }

    public void requestRebind(String name, Object obj, Environment env, Attributes attrs, String token)
            throws NamingException {
        Message req = new Message(JNSCode.REBIND, env, name, obj);
        req.put(JNSConstants.ATTRS, attrs);
        request(req, token, name, null);
        if (env.getCache()) {
            dirService.addCache(name, obj, env);
        }
    }

    public void requestRename(String oldName, String newName, Environment env, String token) throws NamingException {
        request(new Message(JNSCode.RENAME, env, oldName, newName), token, oldName, newName);
        if (env.getCache()) {
            // Only the old name leaves the cache. The new name is not cached here.
            dirService.drop(oldName);
        }
    }

    public void requestUnbind(String name, Environment env, String token) throws NamingException {
        request(new Message(JNSCode.UNBIND, env, name, null), token, name, null);
        if (env.getCache()) {
            dirService.drop(name);
        }
    }

    public NameEnumerationImpl requestList(String name, Map<String, Environment> envCache,
                                           Map<String, Object> bindingCache, String token) throws NamingException {
        Object result = request(new Message(JNSCode.LIST, null, name, null), token, name, null).get(JNSConstants.FIRST);
        // A null result, or one of any other type, gives null.
        if (!(result instanceof NameEnumerationImpl)) {
            return null;
        }
        return new NameEnumerationImpl(((NameEnumerationImpl) result).getList(), true);
    }

    public List requestSearch(String name, Attributes attrs, String[] attrIds, String token) throws NamingException {
        Message req = new Message(JNSCode.SEARCH, null, name, null);
        req.put(JNSConstants.ATTRS, attrs);
        req.put(JNSConstants.ATTR_IDS, attrIds);
        return (List) request(req, token, name, null).get(JNSConstants.FIRST);
    }

    public List requestSearch(String name, String filterExpr, Object[] filterArgs, SearchControls cons, String token)
            throws NamingException {
        Message req = new Message(JNSCode.SEARCH, null, name, null);
        req.put(JNSConstants.FILTER_EXPR, filterExpr);
        req.put(JNSConstants.FILTER_ARGS, filterArgs);
        req.put(JNSConstants.CONS, cons);
        return (List) request(req, token, name, null).get(JNSConstants.FIRST);
    }

    public void requestAddNamingListener(Integer listenerID, String name, int type, int scope, String token)
            throws NamingException {
        Message req = new Message(JNSCode.ADD_NAMING_LISTENER, null, name, null);
        req.put(JNSConstants.LISTENER_ID, listenerID);
        req.put(JNSConstants.LISTENER_TYPE, Integer.valueOf(type));
        req.put(JNSConstants.SCOPE, Integer.valueOf(scope));
        request(req, token, name, null);
    }

    public void requestAddNamingListener(Integer listenerID, String name, String filterExpr, Object[] filterArgs,
                                         SearchControls cons, String token) throws NamingException {
        Message req = new Message(JNSCode.ADD_NAMING_LISTENER, null, name, null);
        req.put(JNSConstants.LISTENER_ID, listenerID);
        req.put(JNSConstants.FILTER_EXPR, filterExpr);
        req.put(JNSConstants.FILTER_ARGS, filterArgs);
        req.put(JNSConstants.CONS, cons);
        request(req, token, name, null);
    }

    public void requestRemoveNamingListener(Integer listenerID, NamingListener listener, String token)
            throws NamingException {
        Message req = new Message(JNSCode.REMOVE_NAMING_LISTENER, null);
        req.put(JNSConstants.LISTENER_ID, listenerID);
        // Only the listener ID is sent. The listener's string form only names the request in an
        // error.
        request(req, token, String.valueOf(listener), null);
    }

    public Attributes requestGetAttributes(String name, String[] attrIds, String token) throws NamingException {
        Message req = new Message(JNSCode.GET_ATTRIBUTES, null, name, null);
        req.put(JNSConstants.ATTR_IDS, attrIds);
        return (Attributes) request(req, token, name, null).get(JNSConstants.FIRST);
    }

    /**
     * The server checks the name and keeps no schema, so this returns null.
     */
    public DirContext requestGetSchema(String name, String token) throws NamingException {
        request(new Message(JNSCode.GET_SCHEMA, null, name, null), token, name, null);
        return null;
    }

    public DirContext requestGetSchemaClassDefinition(String name, String token) throws NamingException {
        return null;
    }

    public void requestModifyAttributes(String name, ModificationItem[] mods, String token) throws NamingException {
        Message req = new Message(JNSCode.MODIFY_ATTRIBUTES, null, name, null);
        req.put(JNSConstants.MODS, mods);
        request(req, token, name, null);
    }

    @Override
    public void requestGetSecuritySeed() throws NamingException {
        // Sent without a token. Each call replaces the seed that getSeed returns.
        seed = (String) request(new Message(JNSCode.GET_SECURITY_SEED, null), null, null, null).get(JNSConstants.FIRST);
    }

    /**
     * Authenticates the subject at the server with its hashing form, once for each subject.
     */
    public void requestAuthenticate(Subject plainSubject, Subject hashingSubject) throws NamingException {
        // The unlocked check spares the lock for subjects already authenticated. The locked check
        // keeps two threads from authenticating the same subject twice.
        if (plainSubject == null || isAuthenticatedToken(plainSubject)) {
            return;
        }
        synchronized (this) {
            if (isAuthenticatedToken(plainSubject)) {
                return;
            }
            // The hashing subject is what is sent. The plain subject's principal only names the
            // request in an error.
            request(new Message(JNSCode.AUTHENTICATE, null, hashingSubject, null), null,
                    plainSubject.getPrincipal().getName(), null);
            // request throws on an error reply, so a subject is recorded only after the server
            // accepted it.
            addSubject(plainSubject);
        }
    }

    public void requestClientAuthorize(String name, Subject subject, String[] permission) throws NamingException {
        // Sent without a token, since the subject travels in the message itself.
        request(new Message(JNSCode.AUTHORIZE, null, subject, permission), null, name, null);
    }

    public Map<String, String> registerClusterListener() throws NamingException {
        return (Map<String, String>) request(new Message(JNSCode.REGISTER_CLUSTER_LISTENER, null), null, null, null)
                .get(JNSConstants.FIRST);
    }

    public List<Binding> requestLiveRef(String ejbId) throws NamingException {
        return (List<Binding>) request(new Message(JNSCode.LIVE_REF, null, ejbId, null), null, ejbId, null)
                .get(JNSConstants.FIRST);
    }

    public String toString() {
        return "JNDIRemoteClient[" + serverNodeInfo + "]";
    }
}
