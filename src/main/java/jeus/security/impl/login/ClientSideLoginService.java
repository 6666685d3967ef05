/*
 * Keeps one login service per remote node and sends logins and permission checks to that node's
 * server. Each service is created lazily under a lock that belongs to its node. Login first pushes
 * the subject onto the calling thread's subject stack. A login that is neither trusted nor already
 * cached with the same password is then sent to the server, and the subject is cached once the
 * server accepts it. If the login fails, the push is undone.
 */
package jeus.security.impl.login;

import java.io.Serializable;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import jeus.net.impl.NodeInfo;
import jeus.security.base.NetworkMessage;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.impl.network.SecurityNetworkClient;
import jeus.security.util.NetworkUtil;

/**
 * Class for doing authentication and authorization by communicating with server
 */
public class ClientSideLoginService extends CommonLoginService {
	//key: NodeInfo, value : instance of this class
	private static Map<NodeInfo, ClientSideLoginService> remoteServerTable = new ConcurrentHashMap<NodeInfo, ClientSideLoginService>();

    /**
     * One lock per node, so building a service for one node does not block callers waiting on
     * another node; locks are never removed.
     */
    private static final Map<NodeInfo, ReentrantLock> nodeInfoLockMap = new ConcurrentHashMap<NodeInfo, ReentrantLock>();

	/**
	 * Bound to the node given at construction, used for every message this service sends, and
	 * released by destory.
	 */
	private SecurityNetworkClient netClient;
    /**
     * Synchronized list shared by all threads using this node's service; lookup relies on Subject
     * equality.
     */
    private List<Subject> cache = Collections.synchronizedList(new ArrayList<Subject>());

    private ClientSideLoginService(NodeInfo nodeInfo) {
		netClient = new SecurityNetworkClient(nodeInfo);
	}

    /**
     * The first lookup takes no lock, so the common case of an existing service stays cheap; only
     * a miss takes the node's lock and looks again. An interrupt while waiting for the lock is
     * rethrown as ServiceException.
     */
    public static ClientSideLoginService getClientLoginService(NodeInfo nodeInfo) throws ServiceException {
    	ClientSideLoginService loginService = remoteServerTable.get(nodeInfo);
        if (loginService == null) {

            ReentrantLock lock;
            // The check and the put must happen as one step, or two threads could each create a
            // different lock for the same node.
            synchronized (nodeInfoLockMap) {
                lock = nodeInfoLockMap.get(nodeInfo);
                if (lock == null) {
                    lock = new ReentrantLock();
                    nodeInfoLockMap.put(nodeInfo, lock);
                }
            }

            try {
                lock.lockInterruptibly();
            } catch (InterruptedException e) {
                throw new ServiceException(e);
            }

            try {
                // Looked up again because another thread may have created and stored the service
                // while this one waited for the lock.
                loginService = remoteServerTable.get(nodeInfo);
                if (loginService == null) {
                    loginService = new ClientSideLoginService(nodeInfo);
                    remoteServerTable.put(nodeInfo, loginService);
                }
            } finally {
                lock.unlock();
            }
		}
		return loginService;
	}

	/**
	 * Calls destory on every service created so far, which empties each cache and releases each
	 * network client.
	 */
	public static void destoryAll() {
		for (ClientSideLoginService client : remoteServerTable.values()) {
			client.destory();
		}
    }

	/**
	 * The subject is pushed before any check, so even a trusted or cached login becomes the
	 * thread's current subject; on any failure doLogout pops it again, leaving the stack as it
	 * was.
	 */
	@Override
    public void doLogin(Subject subject, boolean trusted) throws ServiceException, jeus.security.base.SecurityException {
        try {
            pushSubject(subject);

            if (trusted) {
				return;
			}

            if (isInCache(subject)) {
            	return;
			}

            netClient.doSendMessage(new NetworkMessage(NetworkUtil.OPCODE_LOGIN, subject, null));
            // Cached only after doSendMessage returns without throwing, so a rejected login never
            // lands in the cache.
            cache.add(subject);
        } catch (ServiceException se) {
        	doLogout();
        	throw se;
		} catch (jeus.security.base.SecurityException se) {
        	doLogout();
        	throw se;
		}
	}

	/**
	 * Sent with the thread's current subject, which is normally the one the last doLogin pushed.
	 */
	@Override
    public void doCheckPermission(String contextId, Permission permission) throws ServiceException, jeus.security.base.SecurityException {
    	netClient.doSendMessage(new NetworkMessage(NetworkUtil.OPCODE_CHECKPERMISSION, SecurityCommonService.getCurrentSubject(), new Serializable[]{contextId, permission}));
	}
        
	/**
	 * Subjects are equal by domain and name, so a subject logged in before counts only with the
	 * same password.
	 */
	private boolean isInCache(Subject subject) {
		// indexOf and get run under the list's own lock, so a concurrent remove cannot shift the
		// index between them; two null passwords count as a match.
		synchronized (cache) {
			int index = cache.indexOf(subject);
			return index >= 0 && Objects.equals(cache.get(index).getPasswordObject(), subject.getPasswordObject());
		}
	}
	
	/**
	 * Removes by Subject equality, so the cached entry goes whatever password it holds.
	 */
	public void removeCache(Subject subject) {
    	cache.remove(subject);
	}
	
    public void destory() {
		cache.clear();
		netClient.destroy();
    }
}
