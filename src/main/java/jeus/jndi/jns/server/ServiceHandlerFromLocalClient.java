/*
 * Serves naming-listener registration and removal for clients in the same process, where there is
 * no socket to tie a listener to. Both methods follow one sequence: check "lookup" authorization,
 * update dirService, log, convert any Throwable with JNDIUtil.makeNamingException, and in finally
 * log out only if checkToAuthorize reported a login. Registration passes a null stream. Removal
 * identifies local listeners by a loopback NodeInfo with port 0.
 */
package jeus.jndi.jns.server;

import javax.naming.NamingException;
import javax.naming.directory.SearchControls;

import jeus.jndi.jns.common.JNDIUtil;
import jeus.jndi.jns.server.repository.SearchFilter;
import jeus.net.impl.NodeInfo;
import jeus.security.base.SecurityCommonService;
import jeus.util.message.JeusMessage_JNSServer;
import jeus.util.net.NetworkConstants;

/**
 * <code>ServiceHandlerFromLocalClient</code> is called by local JNDIClient
 * when currens server is on local node.
 *
 */
public class ServiceHandlerFromLocalClient extends ServiceHandler {
    /**
     * Handles requests from local JNDI client to register naming listener.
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

        // Stays false if checkToAuthorize throws, so a failed authorization never triggers a
        // logout.
        boolean login = false;
        try {
            login = checkToAuthorize(mainPrincipal, name, "lookup");
            // A non-null scope selects scope-based registration and ignores the filter arguments.
            // A null type throws on intValue, and that failure is caught and rethrown as a
            // NamingException below.
            if (scope != null)
                dirService.addNamingListener(null, name, listenerID, scope, type.intValue());
            else {
                SearchFilter filter;
                // With arguments, the arguments are substituted into the expression through
                // SearchFilter.format before parsing; without them, the expression is parsed as
                // given.
                if (filterArgs != null) {
                    filter = new SearchFilter(SearchFilter.format(filterExpr, filterArgs));
                } else {
                    filter = new SearchFilter(filterExpr);
                }
                dirService.addNamingListener(null, name, listenerID, filter, cons, type.intValue());
            }

            if (logger.isLoggable(JeusMessage_JNSServer._144_LEVEL)) {
                logger.log(JeusMessage_JNSServer._144_LEVEL, JeusMessage_JNSServer._144, listenerID);
            }
        } catch (Throwable e) {
            if (logger.isLoggable(JeusMessage_JNSServer._145_LEVEL)) {
                logger.log(JeusMessage_JNSServer._145_LEVEL, JeusMessage_JNSServer._145, listenerID);
            }
            // Every Throwable, including Errors, reaches the caller as a NamingException.
            throw JNDIUtil.makeNamingException(e);
        } finally {
            // A logout failure is also converted, and because it is thrown from finally it
            // replaces any exception already propagating from the catch block.
            try {
                if (login) SecurityCommonService.logout();
            } catch (Exception e) {
                throw JNDIUtil.makeNamingException(e);
            }
        }
    }

    /**
     * Handles local client's request to deregister naming listener.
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
            // Authorization for removal is checked against the empty name, because the request
            // carries no binding name.
            login = checkToAuthorize(mainPrincipal, "", "lookup");
            // The loopback address with port 0 is the key under which local listeners are removed,
            // in place of a socket ID.
            NodeInfo nodeInfo = new NodeInfo(NetworkConstants.LOCAL_LOOPBACK_ADDRESS, 0);
            dirService.removeNamingListener(nodeInfo, listenerID);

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
}
