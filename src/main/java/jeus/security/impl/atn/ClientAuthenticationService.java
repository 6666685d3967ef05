/*
 * Client-side authentication service whose MBean and lifecycle hooks do nothing. doAuthenticate
 * returns trusted subjects as given and rejects a null subject. For other subjects it consults a
 * two-level cache: an outer table keyed by "host:port" of the local node, and an inner table
 * mapping the submitted subject to the subject the server returned. On a miss it logs in
 * anonymously, sends an authenticate message over the network, stores the reply and logs out.
 * removeCache discards one node's whole inner table.
 */
package jeus.security.impl.atn;

import java.io.Serializable;
import java.util.Hashtable;

import javax.management.MBeanInfo;
import javax.management.ObjectName;

import jeus.security.base.ClientService;
import jeus.security.base.NetworkMessage;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.spi.AuthenticationService;
import jeus.security.spi.SecurityInstaller;
import jeus.security.util.NetworkUtil;
import jeus.security.util.SecurityNetUtil;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security_Exception;

@Deprecated
public class ClientAuthenticationService extends AuthenticationService implements ClientService {

    /**
     * Maps a node key string to an inner Hashtable of submitted subject to returned subject.
     */
    Hashtable cache = new Hashtable();

    public ClientAuthenticationService() {
    }

    public Object getMBean() {
        return null;
    }

    protected MBeanInfo getMBeanInfo() {
        return null;
    }

    protected void doCreate() {
    }

    protected void doDestroy() {
    }

    public void doRegisterMBean(ObjectName parent) {
    }

    /**
     * The node must use the same "host:port" form built by getCache(); the next lookup for that
     * node starts with a fresh, empty table.
     */
    public void removeCache(String node) {
        cache.remove(node);
    }

    /**
     * Trusted subjects are returned unchanged. Untrusted ones are returned from the per-node cache
     * when present; a cache hit returns the cached result from the server.
     */
    protected Subject doAuthenticate(Subject subject, boolean trusted)
            throws ServiceException, jeus.security.base.SecurityException {
        if (subject == null) {
            throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._26));
        } else if (trusted) {
            return subject;
        } else {
            Subject cached = (Subject) getCache().get(subject);
            if (cached != null) {
                return cached;
            } else {
                // Set only after the anonymous login returns, so the finally block logs out only
                // when that login succeeded.
                boolean loggedIn = false;

                try {
                    SecurityCommonService.loginAnonymousSubject();
                    loggedIn = true;
                    // The message carries the current (anonymous) subject as sender and the
                    // subject to authenticate as its single argument. If sending throws, nothing
                    // is cached and the logout still runs.
                    Subject sub = (Subject) SecurityNetUtil.sendMessage(
                            new NetworkMessage(NetworkUtil.OPCODE_AUTHENTICATE, SecurityCommonService.getCurrentSubject(),
                                    new Serializable[]{subject}), null);
                    // Stored under the submitted subject, so repeat calls skip the network until
                    // removeCache clears the node.
                    getCache().put(subject, sub);
                    return sub;
                } finally {
                    if (loggedIn)
                        SecurityCommonService.logout();

                }
            }
        }
    }

    private Hashtable getCache() {
        // For example, host "appsrv" with port 9000 gives the key "appsrv:9000".
        String node = SecurityInstaller.getEnvironment().localHostName
                + ":"
                + SecurityInstaller.getEnvironment().baseSecurityPort;
        return getCache(node);
    }

    /**
     * Creates and stores an empty inner table on the first request for a node.
     */
    private Hashtable getCache(String node) {
        Object hash = cache.get(node);
        if (hash == null) {
            hash = new Hashtable();
            cache.put(node, hash);
            return (Hashtable) hash;
        } else {
            return (Hashtable) hash;
        }
    }
}
