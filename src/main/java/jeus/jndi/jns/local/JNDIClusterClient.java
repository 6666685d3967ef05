package jeus.jndi.jns.local;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Binding;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.event.NamingListener;

import jeus.jndi.JNSConstants;
import jeus.jndi.jns.common.Environment;
import jeus.jndi.jns.common.JNSCode;
import jeus.jndi.jns.common.Message;
import jeus.jndi.jns.common.NameEnumerationImpl;
import jeus.jndi.jns.common.NamingServerException;
import jeus.net.impl.NodeInfo;
import jeus.security.base.Subject;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JNDIRemoteClient;

/**
 * This class is an implementation of JNDIClient that connects to a server for cluster communication. This makes a
 * connection to the server, and communicates to the server through the connection.
 */
public class JNDIClusterClient extends AbstractJNDIClient {

    /**
     * Key of this client in the shared cache; close removes the entry under this key.
     */
    private NodeInfo serverNodeInfo;

    /**
     * Used to communicate with the server.
     */
    private JNDIClientConnection jndiClusterClientConnection;

    private static final ConcurrentHashMap<NodeInfo, JNDIClusterClient> jndiClusterClientMap =
            new ConcurrentHashMap<NodeInfo, JNDIClusterClient>();

    private String clusterId;

    private String serverName;
    
    private final static JeusLogger logger = JeusLogger.getLogger("jeus.jndi.cluster.client");

    /**
     * Used to create a JNDIClusterClient instance for the given server.
     *
     * @param nodeInfo   containing the address of the server
     * @param clusterId  JNS uses to identify the cluster.
     * @param serverName name of JNS server
     * @throws NamingServerException is thrown when a failure to create JNDIClientConnection
     */
    private JNDIClusterClient(NodeInfo nodeInfo, String clusterId, String serverName) throws NamingServerException {
        assert nodeInfo != null;

        this.serverNodeInfo = nodeInfo;
        this.clusterId = clusterId;
        this.serverName = serverName;

        // The field is always null in a fresh instance, so a new connection is created every time;
        // nothing is opened until startup.
        if (this.jndiClusterClientConnection == null) {
            this.jndiClusterClientConnection = new JNDIClusterClientConnectionImpl(this, 0, 0, serverNodeInfo);
        }

        if (logger.isLoggable(JeusMessage_JNDIRemoteClient._40_LEVEL)) {
            logger.log(JeusMessage_JNDIRemoteClient._40_LEVEL, JeusMessage_JNDIRemoteClient._40);
        }
    }

    /**
     * Used to return a JNDIClient instance that connects with a server which has address and other info given by the
     * argument nodeInfo. Clients are cached per nodeInfo.
     *
     * @param nodeInfo   containing the address of the server
     * @param clusterId  JNS uses to identify the cluster.
     * @param serverName name of JNS server
     * @return a jndiClusterClient to the server
     * @throws NamingServerException is thrown when a failure to create a JNDIClusterClient to the server
     */
    public static JNDIClient getJNDIClient(NodeInfo nodeInfo, String clusterId, String serverName) throws NamingServerException {
        // Double-checked creation: the lock-free get serves the common case; putIfAbsent settles
        // races when two threads build a client for the same node.
        JNDIClusterClient jndiClusterClient = jndiClusterClientMap.get(nodeInfo);
        if (jndiClusterClient == null) {
            try {
                jndiClusterClient = jndiClusterClientMap.get(nodeInfo);
                if (jndiClusterClient == null) {
                    jndiClusterClient = new JNDIClusterClient(nodeInfo, clusterId, serverName);
                    // The client is started before being published, so other threads never obtain
                    // an unconnected client from the map.
                    jndiClusterClient.startup();
                    JNDIClusterClient oldJndiClusterClient = jndiClusterClientMap.putIfAbsent(nodeInfo, jndiClusterClient);

                    // Another thread published first; the newer client is closed and the cached
                    // one returned, so each node has one live client.
                    if (oldJndiClusterClient != null) {
                        // close the new client, no need to cache
                        try {
                            // Closing the losing client also calls remove(serverNodeInfo), which
                            // can drop the winner's entry from the map; a later call then builds a
                            // new client.
                            jndiClusterClient.close();
                        } catch (Exception ex) {
                        }

                        jndiClusterClient = oldJndiClusterClient;
                    }
                    if (logger.isLoggable(JeusMessage_JNDIRemoteClient._146_LEVEL)) {
                        logger.log(JeusMessage_JNDIRemoteClient._146_LEVEL, JeusMessage_JNDIRemoteClient._146, nodeInfo);
                    }
                }
            } catch (NamingServerException e) {
                try {
                    if (jndiClusterClient != null) {
                        jndiClusterClient.close();
                    }
                } catch (Exception ex) {
                }

                throw e;
            }
        }

        return jndiClusterClient;
    }

    /**
     * Used to initiate a client operation. Opens the connection to the server; if that fails, the client is closed.
     *
     * @throws NamingServerException is thrown when a failure to open JNDIClientConnection
     */
    protected void startup() throws NamingServerException {
        // Running is set before opening so that close() in the failure path passes its
        // compareAndSet and tears down the connection.
        super.running.set(true);

        if (logger.isLoggable(JeusMessage_JNDIRemoteClient._4_LEVEL)) {
            logger.log(JeusMessage_JNDIRemoteClient._4_LEVEL, JeusMessage_JNDIRemoteClient._4, serverNodeInfo);
        }
        
        try {
            jndiClusterClientConnection.openConnection();

            if (logger.isLoggable(JeusMessage_JNDIRemoteClient._5_LEVEL)) {
                logger.log(JeusMessage_JNDIRemoteClient._5_LEVEL, JeusMessage_JNDIRemoteClient._5, new Object[]{this, jndiClusterClientConnection});
            }
        } catch (Exception e) {
            close();

            throw new NamingServerException(JeusMessageBundles.getMessage(JeusMessage_JNDIRemoteClient._18), e);
        }
    }

    @Override
    public boolean isRunning() {
        // Also false once the connection has closed, even if close() on this client was never
        // called.
        return super.isRunning() && this.jndiClusterClientConnection != null
                && !this.jndiClusterClientConnection.isConnectionClosed();
    }

    /**
     * Send a message to the server and returns a message replied to the client.
     *
     * @param req which will be sent to the server
     * @return message replied to the client from the server
     * @throws NamingException is thrown when an exception occurs during sending a message to the server
     */
    public Message requestMessage(Message req) throws NamingException {
        return jndiClusterClientConnection.sendMessage(req);
    }

    public void close() {
        // The compareAndSet makes close run at most once per client, however many paths call it.
        if (running.compareAndSet(true, false)) {

            if (logger.isLoggable(JeusMessage_JNDIRemoteClient._9_LEVEL)) {
                logger.log(JeusMessage_JNDIRemoteClient._9_LEVEL, JeusMessage_JNDIRemoteClient._9, serverNodeInfo);
            }

            try {
                jndiClusterClientConnection.closeConnection();

                if (logger.isLoggable(JeusMessage_JNDIRemoteClient._10_LEVEL)) {
                    logger.log(JeusMessage_JNDIRemoteClient._10_LEVEL, JeusMessage_JNDIRemoteClient._10, new Object[]{this, jndiClusterClientConnection});
                }
            } catch (Exception e) {
                logger.log(JeusMessage_JNDIRemoteClient._11_LEVEL, JeusMessage_JNDIRemoteClient._11, e);
            } finally {
                // Removal is in finally so the cache loses the entry even when closing the
                // connection fails.
                jndiClusterClientMap.remove(serverNodeInfo);

                if (logger.isLoggable(JeusMessage_JNDIRemoteClient._12_LEVEL)) {
                    logger.log(JeusMessage_JNDIRemoteClient._12_LEVEL, JeusMessage_JNDIRemoteClient._12, serverNodeInfo);
                }
            }
        }
    }

    public String getClusterId() {
        return clusterId;
    }

    public String getServerName() {
        return serverName;
    }

    public void requestBind(String name, Object obj, Environment env, Attributes attrs, String from) throws NamingException {
    }

    public Object requestLookup(String name, String from, boolean overrideNotToCache) throws NamingException {
        return null;
    }

    public void requestRebind(String name, Object obj, Environment env, Attributes attrs, String from) throws NamingException {
    }

    public void requestRename(String oldName, String newName, Environment env, String from) throws NamingException {
    }

    public void requestUnbind(String name, Environment env, String from) throws NamingException {
    }

    public NameEnumerationImpl requestList(String name, Map<String, Environment> envCache, Map<String, Object> bindingCache,
                                           String from) throws NamingException {
        return null;
    }

    public List requestSearch(String name, Attributes attrs, String[] attrIds, String from) throws NamingException {
        return null;
    }

    public List requestSearch(String name, String filterExpr, Object[] filterArgs, SearchControls cons, String from)
            throws NamingException {
        return null;
    }

    public void requestAddNamingListener(Integer listenerID, String name, int type, int scope, String from) throws NamingException {
    }

    public void requestAddNamingListener(Integer listenerID, String name, String filterExpr, Object[] filterArgs,
                                         SearchControls cons, String from) throws NamingException {
    }

    public void requestRemoveNamingListener(Integer listenerID, NamingListener listener, String from) throws NamingException {
    }

    public Attributes requestGetAttributes(String name, String[] attrIds, String from) throws NamingException {
        return null;
    }

    public DirContext requestGetSchema(String name, String from) throws NamingException {
        return null;
    }

    public DirContext requestGetSchemaClassDefinition(String name, String from) throws NamingException {
        return null;
    }

    public void requestModifyAttributes(String name, ModificationItem[] mods, String from) throws NamingException {
    }

    /**
     * Returns the map in the reply when its code is 401; otherwise the first reply element is
     * taken as the server's exception.
     */
    public Map<String, String> registerClusterListener() throws NamingException {
        Message req = null;
        Message repMsg = null;
        try {
            req = new Message(JNSCode.REGISTER_CLUSTER_LISTENER, null);
            repMsg = requestMessage(req);
        }
        catch (Exception e) {
            e.printStackTrace();
            NamingException ne = new NamingException(e.toString());
            ne.setRootCause(e);
            throw ne;
        }
        if (repMsg.getCode() == JNSCode.REPLY) {
            if (logger.isLoggable(JeusMessage_JNDIRemoteClient._153_LEVEL)) {
                logger.log(JeusMessage_JNDIRemoteClient._153_LEVEL, JeusMessage_JNDIRemoteClient._153);
            }
            return (Map) repMsg.get(JNSConstants.FIRST);
        }
        else {
            if (logger.isLoggable(JeusMessage_JNDIRemoteClient._152_LEVEL)) {
                logger.log(JeusMessage_JNDIRemoteClient._152_LEVEL, JeusMessage_JNDIRemoteClient._152);
            }
            StringBuilder messageBuilder = new StringBuilder(50);
            messageBuilder.append(JNSCode.getString(JNSCode.REGISTER_CLUSTER_LISTENER)).append(" failed");

            Exception e = (Exception) repMsg.get(JNSConstants.FIRST);
            NamingException ne;
            if (e instanceof NamingException) {
                try {
                    // A NamingException subtype is recreated with the local message so the caller
                    // keeps the specific type, with the server exception as root cause.
                    Constructor<? extends Exception> cons = e.getClass().getDeclaredConstructor(String.class);
                    ne = (NamingException) cons.newInstance(messageBuilder.toString());
                }
                catch (Exception ee) {
                    // the exception type cannot be recreated with a message, so rethrow it as it is
                    throw (NamingException) e;
                }
            }
            else {
                ne = new NamingException(messageBuilder.toString());
            }
            ne.setRootCause(e);
            throw ne;
        }
    }


    public void setServerJndiProtocolVersion(int jndiProtocolVersion) {

    }


    /**
     * Same reply handling as registerClusterListener; the failure message also names the ejbId.
     */
    public List<Binding> requestLiveRef(String ejbId) throws NamingException {
        Message req = null;
        Message repMsg = null;
        try {
            req = new Message(JNSCode.LIVE_REF, null, ejbId, null);
            repMsg = requestMessage(req);
        }
        catch (NamingException e) {
            e.printStackTrace();
            NamingException ne = new NamingException(e.toString());
            ne.setRootCause(e);
            throw ne;
        }

        if (repMsg.getCode() == JNSCode.REPLY) {
            if (logger.isLoggable(JeusMessage_JNDIRemoteClient._153_LEVEL)) {
                logger.log(JeusMessage_JNDIRemoteClient._153_LEVEL, JeusMessage_JNDIRemoteClient._153);
            }
            return (List) repMsg.get(JNSConstants.FIRST);
        }
        else {
            if (logger.isLoggable(JeusMessage_JNDIRemoteClient._152_LEVEL)) {
                logger.log(JeusMessage_JNDIRemoteClient._152_LEVEL, JeusMessage_JNDIRemoteClient._152);
            }
            StringBuilder messageBuilder = new StringBuilder(50);
            messageBuilder.append(JNSCode.getString(JNSCode.LIVE_REF)).append(" failed: ").append(ejbId);

            Exception e = (Exception) repMsg.get(JNSConstants.FIRST);
            NamingException ne;
            if (e instanceof NamingException) {
                try {
                    Constructor<? extends Exception> cons = e.getClass().getDeclaredConstructor(String.class);
                    ne = (NamingException) cons.newInstance(messageBuilder.toString());
                }
                catch (Exception ee) {
                    // the exception type cannot be recreated with a message, so rethrow it as it is
                    throw (NamingException) e;
                }
            }
            else {
                ne = new NamingException(messageBuilder.toString());
            }
            ne.setRootCause(e);
            throw ne;
        }
    }

    public void requestAuthenticate(Subject plainSubject, Subject hashingSubject) throws NamingException {

    }

    public void requestClientAuthorize(String from, Subject hashingSubject, String[] roles) throws NamingException {

    }
}
