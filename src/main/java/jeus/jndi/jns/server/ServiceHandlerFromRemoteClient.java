package jeus.jndi.jns.server;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.naming.Binding;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;

import jeus.jndi.jns.common.Environment;
import jeus.jndi.jns.common.JNDIUtil;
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

        this.msg = msg;
        this.sockStream = sockStream;

        int opcode = msg.getCode();
        Environment env = msg.getEnvironment();
        Object obj1 = msg.get(0);
        Object obj2 = msg.get(1);
        Attributes attrs = (Attributes) msg.get(5);

        String mainPrincipal = null;

        if (clientJndiProtocolVersion == 2) {
            setNewVersion(true);
            mainPrincipal = (String) msg.get(14);
        }

        try {
            Message replyMsg;
            switch (opcode) {
                case 105:
                case 403:
                    replyMsg = new Message(401, null);
                    break;

                case 201:
                    handleBind((String) obj1, obj2, env, attrs, mainPrincipal);
                    replyMsg = new Message(401, null);
                    break;

                case 202:
                    handleRebind((String) obj1, obj2, env, attrs, mainPrincipal);
                    replyMsg = new Message(401, null);
                    break;

                case 203:
                    handleUnbind((String) obj1, env, mainPrincipal);
                    replyMsg = new Message(401, null);
                    break;

                case 204: {
                    Object[] results = handleLookup((String) obj1, mainPrincipal);
                    Object lookupObj = results[0];
                    Environment lookupEnv = (Environment) results[1];
                    Object derefObj = results[2];
                    replyMsg = new Message(401, lookupEnv, lookupObj, derefObj);
                    break;
                }
                case 205: {
                    Object result = handleList(((String) obj1), mainPrincipal);
                    replyMsg = new Message(401, null, result, null);
                    break;
                }
                case 206:
                    handleRename((String) obj1, (String) obj2, env, mainPrincipal);
                    replyMsg = new Message(401, null);
                    break;

                case 207: {
                    handleAuthorize(obj1, (String[]) obj2);
                    replyMsg = new Message(401, null);
                    break;
                }
                case 208: {
                    String[] attrIds = (String[]) msg.get(6);
                    Attributes reslutAttr = handleGetAttributes((String) obj1, attrIds, mainPrincipal);
                    replyMsg = new Message(401, null, reslutAttr, null);
                    break;
                }
                case 209: {
                    ModificationItem[] mods = (ModificationItem[]) msg.get(7);
                    handleModifyAttributes((String) obj1, env, mods, mainPrincipal);
                    replyMsg = new Message(401, null);
                    break;
                }
                case 210: {
                    List list = handleSearch((String) obj1, attrs, mainPrincipal);
                    replyMsg = new Message(401, null, list, null);
                    break;
                }
                case 211: {
                    handleGetSchema((String) obj1, mainPrincipal);
                    replyMsg = new Message(401, null);
                    break;
                }
                case 213: {
                    Integer listenerID = (Integer) msg.get(9);
                    Integer type = (Integer) msg.get(10);
                    Integer scope = (Integer) msg.get(13);
                    String filterExpr = (String) msg.get(11);
                    Object[] filterArgs = (Object[]) msg.get(12);
                    SearchControls cons = (SearchControls) msg.get(8);
                    handleAddNamingListener(listenerID, (String) obj1, type, scope, filterExpr, filterArgs, cons, mainPrincipal);
                    replyMsg = new Message(401, null);
                    break;

                }
                case 214: {
                    Integer listenerID = (Integer) msg.get(9);
                    handleRemoveNamingListener(listenerID, mainPrincipal);
                    replyMsg = new Message(401, null);
                    break;
                }

                case 215: {
                    handleAuthenticate(obj1);
                    replyMsg = new Message(401, null);
                    break;
                }
                case 216: {
                    String seed = handleGetSecuritySeed();
                    replyMsg = new Message(401, null, seed, null);
                    break;
                }
                case 501: {
                    JNDIServerClusterManager serverClusterManager = JNDIServerClusterManager.getInstance();
                    serverClusterManager.registerClusterListener(sockStream);

                    Map<String, String> clusterMembers = serverClusterManager
                            .getClusterMembers();
                    replyMsg = new Message(401, null, clusterMembers,
                            null);
                    break;
                }
                case 502: {
                    JNDIServerClusterManager serverClusterManager = JNDIServerClusterManager.getInstance();

                    List<Binding> bindings = serverClusterManager.handleMessage((String) obj1);
                    replyMsg = new Message(401, null, bindings, null);
                    break;
                }
                default: {
                    handleDefault();
                    replyMsg = new Message(401, null);
                    break;
                }
            }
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
        String filterEx = (String) msg.get(11);

        List list;
        if (filterEx == null) {
            String[] attrIds = (String[]) msg.get(6);
            list = handleSearchAttrs(name, attrs, attrIds, mainPrincipal);
        } else {
            Object[] filterArgs = (Object[]) msg.get(12);
            SearchControls cons = (SearchControls) msg.get(8);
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
            login = checkToAuthorize(mainPrincipal, "", "lookup");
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
        Message resMsg = new Message(402, null, t, null);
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
        jndiClient.getDirService().drop((String) request.get(0));

        JNSServer jnsServer = JNSServer.getJNSServer(null);
        boolean flag = jnsServer.broadcastToClients(sockStream, request);

        if (flag && logger.isLoggable(JeusMessage_JNSServer._96_LEVEL))
            logger.log(JeusMessage_JNSServer._96_LEVEL, JeusMessage_JNSServer._96);
    }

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
