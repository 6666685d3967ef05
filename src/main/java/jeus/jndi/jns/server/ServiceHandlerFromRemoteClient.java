/*
 * Answers each request from a remote JNDI client on the stream it arrived on. handle stores the
 * message and stream in fields, decodes the opcode and the FIRST, SECOND and ATTRS entries,
 * dispatches to inherited ServiceHandler operations or the overrides here, and writes a REPLY or
 * an EXCEPTION message back. handleSearch, the naming-listener methods, handleGetSecuritySeed and
 * broadcastToClientsExceptSource read those fields, so they depend on handle having stored the
 * current request first. The protocol version set at connection time decides whether a security
 * token is read from each message.
 */
package jeus.jndi.jns.server;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.naming.Binding;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;

import jeus.jndi.JNSConstants;
import jeus.jndi.jns.common.Environment;
import jeus.jndi.jns.common.JNDIUtil;
import jeus.jndi.jns.common.JNSCode;
import jeus.jndi.jns.common.Message;
import jeus.jndi.jns.local.JNDIClient;
import jeus.jndi.jns.local.JNDILocalClient;
import jeus.jndi.jns.server.repository.SearchFilter;
import jeus.net.SocketID;
import jeus.net.SocketStream;
import jeus.security.base.SecurityCommonService;
import jeus.security.spi.AuthenticationService;
import jeus.util.message.JeusMessage_JNSServer;

/**
 * <code>ServiceHandlerFromRemoteClient</code> class is used by JNSServerAcceptorConnectionListener
 * when a remote JNDI client requests service.
 *
 */
public class ServiceHandlerFromRemoteClient extends ServiceHandler {
    /**
     * JNDI request message.
     */
    private Message msg;

    /**
     * SocketStream instance.
     */
    private SocketStream sockStream;

    /**
     * Client's JNDI protocol version
     */
    private int clientJndiProtocolVersion;

    /**
     * Handles requests from remote clients, processes them, and answers.
     *
     * @param msg
     * @param sockStream
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    public void handle(Message msg, SocketStream sockStream) throws Exception {

        // These must be assigned before dispatch, because the helper methods take the request and
        // the reply stream from the fields, not from parameters.
        this.msg = msg;
        this.sockStream = sockStream;

        int opcode = msg.getCode();
        Environment env = msg.getEnvironment();
        Object first = msg.get(JNSConstants.FIRST);
        Object second = msg.get(JNSConstants.SECOND);
        Attributes attrs = (Attributes) msg.get(JNSConstants.ATTRS);

        String mainPrincipal = null;

        // Only protocol version 2 clients send a security token. For any other version
        // mainPrincipal stays null and the inherited new-version mode is not switched on here.
        if (clientJndiProtocolVersion == JNSConstants.PROTOCOL_VERSION_2) {
            setNewVersion(true);
            mainPrincipal = (String) msg.get(JNSConstants.SECURITY_TOKEN);
        }

        // Every dispatch step is inside this try, so any Throwable, including a ClassCastException
        // from the casts on first or second, becomes an EXCEPTION reply instead of escaping.
        try {
            Message replyMsg;
            switch (opcode) {
                // PING and CHECK do no work and confirm liveness with an empty REPLY.
                case JNSCode.PING:
                case JNSCode.CHECK:
                    replyMsg = new Message(JNSCode.REPLY, null);
                    break;

                case JNSCode.BIND:
                    handleBind((String) first, second, env, attrs, mainPrincipal);
                    replyMsg = new Message(JNSCode.REPLY, null);
                    break;

                case JNSCode.REBIND:
                    handleRebind((String) first, second, env, attrs, mainPrincipal);
                    replyMsg = new Message(JNSCode.REPLY, null);
                    break;

                case JNSCode.UNBIND:
                    handleUnbind((String) first, env, mainPrincipal);
                    replyMsg = new Message(JNSCode.REPLY, null);
                    break;

                case JNSCode.LOOKUP: {
                    // handleLookup returns three slots: the bound object, its Environment and a
                    // dereferenced object. The reply carries the environment, the object as its
                    // first value and the dereferenced object as its second.
                    Object[] results = handleLookup((String) first, mainPrincipal);
                    Object lookupObj = results[0];
                    Environment lookupEnv = (Environment) results[1];
                    Object derefObj = results[2];
                    replyMsg = new Message(JNSCode.REPLY, lookupEnv, lookupObj, derefObj);
                    break;
                }
                case JNSCode.LIST: {
                    Object result = handleList(((String) first), mainPrincipal);
                    replyMsg = new Message(JNSCode.REPLY, null, result, null);
                    break;
                }
                case JNSCode.RENAME:
                    handleRename((String) first, (String) second, env, mainPrincipal);
                    replyMsg = new Message(JNSCode.REPLY, null);
                    break;

                // AUTHORIZE does not use mainPrincipal; SECOND must be a String array, otherwise
                // the cast fails into the exception reply.
                case JNSCode.AUTHORIZE: {
                    handleAuthorize(first, (String[]) second);
                    replyMsg = new Message(JNSCode.REPLY, null);
                    break;
                }
                case JNSCode.GET_ATTRIBUTES: {
                    String[] attrIds = (String[]) msg.get(JNSConstants.ATTR_IDS);
                    Attributes resultAttr = handleGetAttributes((String) first, attrIds, mainPrincipal);
                    replyMsg = new Message(JNSCode.REPLY, null, resultAttr, null);
                    break;
                }
                case JNSCode.MODIFY_ATTRIBUTES: {
                    ModificationItem[] mods = (ModificationItem[]) msg.get(JNSConstants.MODS);
                    handleModifyAttributes((String) first, env, mods, mainPrincipal);
                    replyMsg = new Message(JNSCode.REPLY, null);
                    break;
                }
                case JNSCode.SEARCH: {
                    List list = handleSearch((String) first, attrs, mainPrincipal);
                    replyMsg = new Message(JNSCode.REPLY, null, list, null);
                    break;
                }
                // The schema call acts only as a check: its result is not used, and success is
                // reported as an empty REPLY.
                case JNSCode.GET_SCHEMA: {
                    handleGetSchema((String) first, mainPrincipal);
                    replyMsg = new Message(JNSCode.REPLY, null);
                    break;
                }
                case JNSCode.ADD_NAMING_LISTENER: {
                    // Listener requests carry their parameters in named entries rather than in
                    // FIRST and SECOND; a null scope means the filter entries are used.
                    Integer listenerID = (Integer) msg.get(JNSConstants.LISTENER_ID);
                    Integer type = (Integer) msg.get(JNSConstants.LISTENER_TYPE);
                    Integer scope = (Integer) msg.get(JNSConstants.SCOPE);
                    String filterExpr = (String) msg.get(JNSConstants.FILTER_EXPR);
                    Object[] filterArgs = (Object[]) msg.get(JNSConstants.FILTER_ARGS);
                    SearchControls cons = (SearchControls) msg.get(JNSConstants.CONS);
                    handleAddNamingListener(listenerID, (String) first, type, scope, filterExpr, filterArgs, cons, mainPrincipal);
                    replyMsg = new Message(JNSCode.REPLY, null);
                    break;

                }
                case JNSCode.REMOVE_NAMING_LISTENER: {
                    Integer listenerID = (Integer) msg.get(JNSConstants.LISTENER_ID);
                    handleRemoveNamingListener(listenerID, mainPrincipal);
                    replyMsg = new Message(JNSCode.REPLY, null);
                    break;
                }

                case JNSCode.AUTHENTICATE: {
                    handleAuthenticate(first);
                    replyMsg = new Message(JNSCode.REPLY, null);
                    break;
                }
                case JNSCode.GET_SECURITY_SEED: {
                    String seed = handleGetSecuritySeed();
                    replyMsg = new Message(JNSCode.REPLY, null, seed, null);
                    break;
                }
                case JNSCode.REGISTER_CLUSTER_LISTENER: {
                    // Registers this stream with the cluster manager, then answers with the
                    // current membership map.
                    JNDIServerClusterManager serverClusterManager = JNDIServerClusterManager.getInstance();
                    serverClusterManager.registerClusterListener(sockStream);

                    Map<String, String> clusterMembers = serverClusterManager
                            .getClusterMembers();
                    replyMsg = new Message(JNSCode.REPLY, null, clusterMembers,
                            null);
                    break;
                }
                case JNSCode.LIVE_REF: {
                    JNDIServerClusterManager serverClusterManager = JNDIServerClusterManager.getInstance();

                    List<Binding> bindings = serverClusterManager.handleMessage((String) first);
                    replyMsg = new Message(JNSCode.REPLY, null, bindings, null);
                    break;
                }
                // Unknown opcodes go to handleDefault; if it returns normally, the client still
                // receives an empty REPLY.
                default: {
                    handleDefault();
                    replyMsg = new Message(JNSCode.REPLY, null);
                    break;
                }
            }
            // If this write fails, sendReplyMessage tries to send an EXCEPTION reply. If that also
            // fails, the catch below tries once more, and a third IOException propagates to the
            // caller.
            sendReplyMessage(replyMsg);
        } catch (Throwable t) {
            sendExceptionResponse(t);
        }
    }

    /**
     * Returns seed for hashed password.
     *
     * @return seed for hashed password.
     */
    protected String handleGetSecuritySeed() throws Exception {
        // The seed is looked up by the host name and port of the stream that sent the current
        // request.
        return AuthenticationService.getSeedForPasswordHash(sockStream.getHostName(), sockStream.getPort());
    }

    /**
     * Searches for bindings by attributes or, if given, by filter expression.
     *
     * @param name
     * @param attrs
     * @param mainPrincipal
     */
    protected List handleSearch(String name, Attributes attrs, String mainPrincipal) throws Exception {
        // The presence of FILTER_EXPR selects the search mode. For example, a message with a
        // FILTER_EXPR entry is searched by filter with FILTER_ARGS and CONS, while one without it
        // is matched on attrs and ATTR_IDS.
        String filterEx = (String) msg.get(JNSConstants.FILTER_EXPR);

        List list;
        if (filterEx == null) {
            String[] attrIds = (String[]) msg.get(JNSConstants.ATTR_IDS);
            list = handleSearchAttrs(name, attrs, attrIds, mainPrincipal);
        } else {
            Object[] filterArgs = (Object[]) msg.get(JNSConstants.FILTER_ARGS);
            SearchControls cons = (SearchControls) msg.get(JNSConstants.CONS);
            list = handleSearchFilter(name, filterEx, filterArgs, cons, mainPrincipal);
        }
        return list;
    }

    /**
     * Handles requests from remote JNDI client to register naming listener.
     *
     * @param listenerID
     * @param name
     * @param type
     * @param scope
     * @param filterExpr
     * @param filterArgs
     * @param cons
     * @param mainPrincipal
     * @throws NamingException
     */
    @Override
    public void handleAddNamingListener(Integer listenerID, String name,
                                        Integer type, Integer scope, String filterExpr, Object[] filterArgs,
                                        SearchControls cons, String mainPrincipal) throws NamingException {

        if (logger.isLoggable(JeusMessage_JNSServer._142_LEVEL)) {
            logger.log(JeusMessage_JNSServer._142_LEVEL,
                    JeusMessage_JNSServer._142);
        }

        Environment objEnv = null;
        boolean login = false;
        try {
            login = checkToAuthorize(mainPrincipal, name, "lookup");
            // Identical to the local variant except that the stream is passed, which ties the
            // listener to this remote connection.
            if (scope != null)
                dirService.addNamingListener(sockStream, name, listenerID, scope, type.intValue());
            else {
                SearchFilter filter;
                if (filterArgs != null) {
                    filter = new SearchFilter(SearchFilter.format(filterExpr, filterArgs));
                } else {
                    filter = new SearchFilter(filterExpr);
                }
                dirService.addNamingListener(sockStream, name, listenerID, filter, cons, type.intValue());
            }

            if (logger.isLoggable(JeusMessage_JNSServer._144_LEVEL)) {
                logger.log(JeusMessage_JNSServer._144_LEVEL, JeusMessage_JNSServer._144, listenerID);
            }
        } catch (Throwable e) {
            if (logger.isLoggable(JeusMessage_JNSServer._145_LEVEL)) {
                logger.log(JeusMessage_JNSServer._145_LEVEL, JeusMessage_JNSServer._145, listenerID);
            }
            throw JNDIUtil.makeNamingException(e);
        } finally {
            try {
                if (login) SecurityCommonService.logout();
            } catch (Exception e) {
                throw JNDIUtil.makeNamingException(e);
            }
        }
    }

    /**
     * Handles remote client's request to deregister naming listener.
     *
     * @param listenerID
     * @param mainPrincipal
     * @throws NamingException
     */
    @Override
    public void handleRemoveNamingListener(Integer listenerID,
                                           String mainPrincipal) throws NamingException {

        if (logger.isLoggable(JeusMessage_JNSServer._146_LEVEL)) {
            logger.log(JeusMessage_JNSServer._146_LEVEL,
                    JeusMessage_JNSServer._146);
        }

        boolean login = false;
        try {
            // Authorization uses the empty name, as in the local variant, since removal targets
            // only a listener ID.
            login = checkToAuthorize(mainPrincipal, "", "lookup");
            // Remote listeners are removed by the requesting stream's socket ID together with the
            // listener ID.
            SocketID socketID = sockStream.getSocketID();
            dirService.removeNamingListener(socketID, listenerID);

            if (logger.isLoggable(JeusMessage_JNSServer._148_LEVEL)) {
                logger.log(JeusMessage_JNSServer._148_LEVEL,
                        JeusMessage_JNSServer._148, listenerID);
            }
        } catch (Throwable e) {
            if (logger.isLoggable(JeusMessage_JNSServer._149_LEVEL)) {
                logger.log(JeusMessage_JNSServer._149_LEVEL, JeusMessage_JNSServer._149);
            }
            throw JNDIUtil.makeNamingException(e);
        } finally {
            try {
                if (login) SecurityCommonService.logout();
            } catch (Exception e) {
                throw JNDIUtil.makeNamingException(e);
            }
        }
    }

    /**
     * Sends reply message to remote JNDI client.
     *
     * @param replyMsg
     * @throws IOException
     */
    private void sendReplyMessage(Message replyMsg) throws IOException {
        try {
            // An IOException on the normal reply is turned into an attempt to send the IOException
            // itself to the client.
            sockStream.writeReply(replyMsg);
        } catch (IOException e) {
            sendExceptionResponse(e);
        }
    }

    /**
     * Sends exception response to remote JNDI client.
     *
     * @param t
     * @throws IOException
     */
    private void sendExceptionResponse(Throwable t) throws IOException {
        // The Throwable is sent as the payload; when no stream has been stored, nothing is sent
        // and no error is raised.
        Message resMsg = new Message(JNSCode.EXCEPTION, null, t, null);
        if (sockStream != null)
            sockStream.writeReply(resMsg);
    }

    /**
     * Drops the named binding through the local client, then transmits the
     * request to connected clients except this one as a broadcast message.
     *
     * @param request message
     */
    @Override
    protected void broadcastToClientsExceptSource(Message request) {
        // drop the binding through the local client instance
        JNDIClient jndiClient = JNDILocalClient.getInstance(null);
        jndiClient.getDirService().drop((String) request.get(JNSConstants.FIRST));

        JNSServer jnsServer = JNSServer.getJNSServer(null);
        // The requesting stream is handed to the broadcast along with the request; the success
        // message is logged only when the broadcast reports that it sent something.
        boolean sent = jnsServer.broadcastToClients(sockStream, request);

        if (sent && logger.isLoggable(JeusMessage_JNSServer._96_LEVEL))
            logger.log(JeusMessage_JNSServer._96_LEVEL, JeusMessage_JNSServer._96);
    }

    /**
     * Called from the connection handshake. Until it is called the value is the int default 0, so
     * security tokens are not read.
     */
    public void setClientJndiProtocolVersion(int jndiProtocolVersion) {
        clientJndiProtocolVersion = jndiProtocolVersion;
    }

    public int getClientJndiProtocolVersion() {
        return clientJndiProtocolVersion;
    }

    public SocketStream getSockStream() {
        return sockStream;
    }
}
