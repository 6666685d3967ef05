package jeus.jndi.jns.local;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantLock;

import javax.naming.Binding;
import javax.naming.NamingException;

import jeus.ejb.container.ClusterableUnicastRef;
import jeus.ejb.container.LiveRefWrapper;
import jeus.jndi.Action;
import jeus.jndi.ClusteringMessageListener;
import jeus.jndi.JNSConstants;
import jeus.jndi.jns.common.JNSCode;
import jeus.jndi.jns.common.Message;
import jeus.transaction.TMInfo;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JNDI;
import jeus.util.pool.ManagedThreadPool;
import jeus.util.pool.ManagedThreadPoolFactory;
import jeus.util.pool.Work;

import sun.rmi.transport.LiveRef;

/**
 * 클러스터링이 적용된 서버에 대한 상태 정보를 관리하며, 클러스터링 메시지가 도착하였을 경우 해당 메시지를 처리하는 매니저.
 */
public class JNDIClientClusterManager {

	/**
	 * The instance is created lazily inside the synchronized getInstance, so every caller shares
	 * this one manager and its maps.
	 */
	private static JNDIClientClusterManager instance;

	// 클러스터 상태를 관리하기 위하여 클러스터 멤버 정보를 저장하는 구조체.
	private ConcurrentMap<String, Map<String, String>> clusterMemberHostMap = new ConcurrentHashMap<String, Map<String, String>>();

	// 클러스터 메시지 발생시 EJB 객체의 LiveRef 정보를 새것으로 교체하는 리스너 관리
	private ConcurrentMap<String, Map<String, ClusteringMessageListener>> listenerMap = new ConcurrentHashMap<String, Map<String, ClusteringMessageListener>>();

	// 다시 커넥션을 시도할 때 한번만 접속해야 하므로.
	private ReentrantLock connectLock = new ReentrantLock();

	private final static JeusLogger logger = JeusLogger.getLogger("jeus.jndi.cluster.client");

	private JNDIClientClusterManager() {
	}

	/**
	 * 싱글톤 매니저 생성
	 * @return JNDIClientClusterManager 객체
	 */
	public static synchronized JNDIClientClusterManager getInstance() {
		if (instance == null) {
			instance = new JNDIClientClusterManager();
		}
		return instance;
	}

	/**
	 * 클러스터 멤버 정보 가져오기
	 * @return 클러스터 ID별 서버 이름과 주소의 맵
	 */
	public ConcurrentMap<String, Map<String, String>> getClusterMemberHostMap() {
		return clusterMemberHostMap;
	}

	/**
	 * 클러스터 메시징의 리스너 등록한다.
	 * 클러스터에 처음 등록되는 리스너인 경우 클러스터에 참여하고 LiveRef 정보를 요청한다.
	 */
	public void registerClusterListener(int domainId, String clusterName, String ejbId, String serverName, String serverAddress) {
		ClusteringMessageListener listener = new UpdateLiveRefListener(domainId, clusterName, ejbId); // 메시지 리스너 생성.
		String clusterId = ClusterableUnicastRef.getClusterId(domainId, clusterName);

		// get the EJB listener map of the cluster
		Map<String, ClusteringMessageListener> ejbListenerMap = listenerMap.get(clusterId);

		Map<String, ClusteringMessageListener> oldEjbListenerMap = null;
		if (ejbListenerMap == null) {
			ejbListenerMap = new ConcurrentHashMap<String, ClusteringMessageListener>();
			// If two threads register for the same cluster at once, only one map wins; the loser
			// adopts the winner's map so no listener lands in a discarded map.
			oldEjbListenerMap = listenerMap.putIfAbsent(clusterId, ejbListenerMap);
			if (oldEjbListenerMap != null) {
				ejbListenerMap = oldEjbListenerMap;
				oldEjbListenerMap = null;
			}
		}

		// check initialize
		ClusteringMessageListener oldListener = ejbListenerMap.get(ejbId);
		// A second registration for the same EJB id returns without connecting; the listener just
		// built is dropped.
		if (oldListener != null) {
			return;
		}

		// register listener
		ejbListenerMap.put(ejbId,listener);

		// Join the cluster.
		boolean firstListener = oldEjbListenerMap == null ? true : false;
		if (firstListener) {
			try {
				Hashtable<String, Object> env = new Hashtable<String, Object>();
				env.put("java.naming.provider.url", serverAddress);
				env.put("cluster", true);
				env.put("clusterId", clusterId);
				env.put("serverName", serverName);
				JNDIClient jndiClient = JNDIClientFactory.getJNDIClient(env);
				Map<String, String> clusterMembers = jndiClient.registerClusterListener();
				logger.log(JeusMessage_JNDI._3001_LEVEL, JeusMessage_JNDI._3001, clusterMembers);
				// The server's reply replaces the whole member map for this cluster.
				clusterMemberHostMap.put(clusterId, clusterMembers);
				listener.setServer(jndiClient);
				listener.setServerName(serverName);
				ManagedThreadPool threadPool = ManagedThreadPoolFactory.createManagedThreadPool("REQUEST-EJB");
				// A null server name makes the listener apply the bindings of every server in the
				// reply, not just one.
				threadPool.execute(new RequestEJBTask(listener, null));
			} catch (NamingException e) {
				// The two-argument remove deletes only this listener, so an entry another thread
				// put in the meantime survives, and a later call can retry the join.
				ejbListenerMap.remove(ejbId, listener);
				e.printStackTrace();
			}
		}

	}

	/**
	 * Check if the UpdateLiveRefListener for the specified EJB is leaked.
	 * @param clusterName the cluster name
	 * @param ejbId the EJB name
	 * @param domainId the domain ID
	 * @return true if leaked
	 */
	public boolean checkListenerLeak(String clusterName, String ejbId, int domainId) {
		ClusteringMessageListener listener = getOldListener(clusterName, ejbId, domainId);
		return listener == null ? false : true;
	}

	/**
	 * 리스너 등록시 이미 등록한 리스너가 있는지를 체크하고 있으면 그 리스너를 반환한다. 
	 * 
	 * @param clusterName
	 * @param ejbId
	 * @param domainId
	 * @return 등록된 리스너, 없으면 null
	 */
	public ClusteringMessageListener getOldListener(String clusterName, String ejbId, int domainId) {
		String clusterId = ClusterableUnicastRef.getClusterId(domainId, clusterName);
		return getOldListener(clusterId, ejbId);
	}

	public ClusteringMessageListener getOldListener(String clusterId, String ejbId) {
		Map<String, ClusteringMessageListener> ejbListenerMap = listenerMap.get(clusterId);
		if (ejbListenerMap == null) {
			return null;
		} else {
			return ejbListenerMap.get(ejbId);
		}
	}

	/**
	 * Delete the UpdateLiveRefListener for the specified EJB.
	 * @param clusterName the cluster name
	 * @param ejbId the EJB name
	 * @param domainId the domain ID
	 */
	public void deleteOldListener(String clusterName, String ejbId, int domainId) {
		String clusterId = ClusterableUnicastRef.getClusterId(domainId, clusterName);
		Map<String, ClusteringMessageListener> ejbListenerMap = listenerMap.get(clusterId);
		if (ejbListenerMap != null) {
			ejbListenerMap.remove(ejbId);
		}
	}

	/**
	 * 클러스터 멤버 변경 메시지를 처리한다.
	 * ADD의 경우 멤버 정보를 추가하고 각 EJB의 LiveRef 정보를 요청한다.
	 * REMOVE의 경우 멤버 정보를 삭제하고 각 EJB의 Ref에서 해당 서버를 제거한다.
	 * @param clusterId
	 * @param action
	 * @param serverName 
	 * @param serverHost
	 */
	public void processMessage(String clusterId, Action action, String serverName, String serverHost) {
		Map<String, ClusteringMessageListener> ejbListenerMap = listenerMap.get(clusterId);

		if (action == Action.ADD) {
			Map<String, String> oldClusterMemberHostMap = clusterMemberHostMap.get(clusterId);
			if(oldClusterMemberHostMap != null){
				// A new member is recorded only for clusters already joined; otherwise the ADD
				// only reaches listeners.
				oldClusterMemberHostMap.put(serverName, serverHost);
			}

			if (ejbListenerMap == null) {
				return;
			}

			// send request for populating the context
			ManagedThreadPool threadPool = ManagedThreadPoolFactory.createManagedThreadPool("REQUEST-EJB");
			for (Map.Entry<String, ClusteringMessageListener> entry2 : ejbListenerMap.entrySet()) {
				ClusteringMessageListener listener = entry2.getValue();
				// The joining server's name is passed so each listener applies only that server's
				// bindings.
				threadPool.execute(new RequestEJBTask(listener, serverName));
			}
		} else if (action == Action.REMOVE) {
			Map<String, String> oldClusterMemberHostMap = clusterMemberHostMap.get(clusterId);
			if (oldClusterMemberHostMap != null) {
				oldClusterMemberHostMap.remove(serverName);
			}

			if (ejbListenerMap == null) {
				return;
			}
			for (Map.Entry<String, ClusteringMessageListener> entry2 : ejbListenerMap.entrySet()) {
				String ejbId = entry2.getKey();
				ClusteringMessageListener listener = entry2.getValue();
				try {
					// REMOVE runs on the calling thread; a listener whose channel was the removed
					// server calls changeServer from here and waits on connectLock.
					listener.processMessage(Action.REMOVE, serverName, null);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			logger.log("Unknown message");
		}

	}

	/**
	 * Change the JNDI server to which the UpdateLiveRefListener is connected.
	 * @param clusterId
	 * @param ejbId
	 * @param failedServer the name of the failed server
	 * @return the name of the connected server, or null if none was found
	 */
	public String changeServer(String clusterId, String ejbId, String failedServer) {
		ClusteringMessageListener oldListener = getOldListener(clusterId, ejbId);
		if (oldListener != null) {
			String oldServerName = oldListener.getServerName();
			// Another thread may already have moved this listener off the failed server, so its
			// current server is returned without reconnecting.
			if (!oldServerName.equals(failedServer)) {
				return oldServerName;
			}
		}
		return changeServer(clusterId, failedServer);
	}

	/**
	 * Change the JNDI server to connect.
	 * @param clusterId
	 * @param failedServer the name of the failed server
	 * @return the name of the new server, or null if none was found
	 */
	public String changeServer(String clusterId, String failedServer) {
		String serverName = null;

		// When the server has failed in server-to-server communication, if
		// several EJB objects try to reconnect to another server at the same time,
		// it will create several connections.
		//  Therefore, the reconnection must proceed to only one.
		connectLock.lock();
		try {
			Map<String, String> serverHostMap = clusterMemberHostMap.get(clusterId);

			if (serverHostMap != null) {
				// The failed server is dropped first so the loop below never retries it.
				serverHostMap.remove(failedServer);
				
				JNDIClient jndiClient = null;
				// Members are tried in map iteration order; the first that accepts registration is
				// kept and the loop stops.
				for (Map.Entry<String, String> entry: serverHostMap.entrySet()) {
					serverName = entry.getKey();
					String serverAddress = entry.getValue();
					try {
						Hashtable<String, Object> env = new Hashtable<String, Object>();
						env.put("java.naming.provider.url", serverAddress);
						env.put("cluster", true);
						env.put("clusterId", clusterId);
						env.put("serverName", serverName);
						
						// change server
						jndiClient = JNDIClientFactory.getJNDIClient(env);
						Map<String, String> clusterMembers = jndiClient.registerClusterListener();
						// update the cluster member.
						clusterMemberHostMap.put(clusterId, clusterMembers);

					} catch (NamingException e) {
						e.printStackTrace();
						jndiClient = null;
						continue;
					}
					break;
				}
				
				// serverName is set by any iteration, even a failed one, so only a null jndiClient
				// shows that every member failed; an empty map leaves both null.
				if (jndiClient == null || serverName == null) {
					// could not find a new server
					logger.log(JeusMessage_JNDI._3005_LEVEL, JeusMessage_JNDI._3005);
					return null;
				}
				
				Map<String, ClusteringMessageListener> ejbListenerMap = listenerMap.get(clusterId);
				if (ejbListenerMap == null) {
					logger.log(JeusMessage_JNDI._3006_LEVEL, JeusMessage_JNDI._3006);
					return null;
				}

				// Every listener of the cluster is moved to the same new client and asks it again
				// for all of its bindings.
				for (Map.Entry<String, ClusteringMessageListener> entry: ejbListenerMap.entrySet()) {
					ClusteringMessageListener clusteringMessageListener = entry.getValue();
					clusteringMessageListener.setServer(jndiClient);
					clusteringMessageListener.setServerName(serverName);

					// request ejb ref again to the new server.
					ManagedThreadPool threadPool = ManagedThreadPoolFactory.createManagedThreadPool("REQUEST-EJB");
					threadPool.execute(new RequestEJBTask(clusteringMessageListener, null));
				}

				logger.log(JeusMessage_JNDI._3007_LEVEL, JeusMessage_JNDI._3007, failedServer, serverName);
			}
		} finally {
			connectLock.unlock(); // in case of an exception
		}

		// Null when this cluster has no member map, because nothing was tried.
		return serverName;
	}

	/**
	 * 원격JNS 클러스터 멤버의 변화 및 클러스터 EJB에 변경이 있을 경우 새로운 LiveRef 정보를 가져오기 위하여 동작하는 리스너
	 *
	 */
	public class UpdateLiveRefListener implements ClusteringMessageListener {

		private final int domainId;
		private final String clusterName;
		private final String ejbId;
		private JNDIClient jndiClient; // communication channel
		/**
		 * Volatile because changeServer reads it from other threads while reconnects write it.
		 */
		private volatile String serverName;

		public UpdateLiveRefListener(int domainId, String clusterName, String ejbId) {
			this.domainId = domainId;
			this.clusterName = clusterName;
			this.ejbId = ejbId;
		}

		@Override
		public void setServer(JNDIClient jndiClient) {
			this.jndiClient = jndiClient;
		}

		@Override
		public void setServerName(String serverName) {
			this.serverName = serverName;
		}

		@Override
		public String getServerName() {
			return this.serverName;
		}

		@Override
		public String getClusterId() {
			return ClusterableUnicastRef.getClusterId(domainId, clusterName);
		}

		@Override
		public boolean filterMessage(String ejbId) {
			return ejbId.equals(this.ejbId);
		}

		/**
		 * 자신이 관리하는 EJB분만 메시지에 담아서 보낸다.
		 * @throws IOException 
		 */
		@Override
		public void sendMessage(String serverName) throws IOException {
			Message message = new Message(JNSCode.LIVE_REF, null);
			message.put(JNSConstants.FIRST, ejbId);

			// Send a request to update the LiveRef information.
			try {

				// request message
				List<Binding> bindings = jndiClient.requestLiveRef(ejbId);
				logger.log(JeusMessage_JNDI._3002_LEVEL, JeusMessage_JNDI._3002, bindings, jndiClient);

				// The serverName argument is passed through; null applies every binding received.
				processMessage(Action.ADD, serverName, bindings);
			} catch (NamingException e) {
				e.printStackTrace();
				throw new IOException(e);
			} 
		}


		/**
		 * 클러스터 LiveRef 정보가 변경되었을 경우 처리하는 함수.
		 * 받은 LiveRef 정보로 클러스터 Ref정보를 갱신한다.
		 * @param action
		 * @param serverName
		 * @param bindings
		 * @throws IOException 
		 */
		@Override
		public void processMessage(Action action, String serverName, List<Binding> bindings) throws IOException {
			// get Cluster and ClusterRef
			String clusterId = ClusterableUnicastRef.getClusterId(domainId, clusterName);
			ClusterableUnicastRef clusterableUnicastRef = ClusterableUnicastRef.getClusterableUnicastRef(clusterId, ejbId);

			// A missing cluster ref fails the whole message, for REMOVE as well as ADD.
			if (clusterableUnicastRef == null) {
				throw new IOException(JeusMessageBundles.getMessage(JeusMessage_JNDI._3004, action, ejbId));
			}
			
			if (action == Action.REMOVE) {
				logger.log(JeusMessage_JNDI._3008_LEVEL, JeusMessage_JNDI._3008, serverName);
				clusterableUnicastRef.removeServer(serverName);
				// When the removed server is this listener's own channel, every listener of the
				// cluster is reconnected, not just this one.
				if (this.serverName.equals(serverName)) {
					changeServer(getClusterId(), serverName);
				}
				return;
			}

			for (Binding binding: bindings) {
				// check the server name to be valid.
				String bindingServerName = binding.getName();
				// Binding names are server names; with a server name given, bindings from other
				// servers are skipped.
				if (serverName != null) {
					if (!serverName.equals(bindingServerName)) {
						continue;
					}
				}

				LiveRefWrapper liveRefWrapper = (LiveRefWrapper)binding.getObject();
				byte[] liveRefBytes = liveRefWrapper.getLiveRefBytes();
				LiveRef liveRef = null;
				TMInfo tminfo = liveRefWrapper.getTmInfo();
				
				// With no bytes, or if reading them fails, liveRef stays null, but the tuple is
				// still updated with the TM info.
				if (liveRefBytes != null) {
					ByteArrayInputStream bis = new ByteArrayInputStream(liveRefBytes);
					try {
						ObjectInputStream ois = new ObjectInputStream(bis);
						liveRef = LiveRef.read(ois, false);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
				// Only ADD updates tuples; REMOVE returned earlier.
				switch (action) {
					case ADD:
						clusterableUnicastRef.updateTuple(bindingServerName, tminfo, liveRef);
						break;
				}
			}
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return super.toString() + "_" + domainId + ", " + ejbId + ", " + jndiClient;
		}

	}


	// 리스너를 통해 LiveRef 정보를 요청하는 작업
	private class RequestEJBTask implements Work {

		private final String serverName;
		private final ClusteringMessageListener listener;

		public RequestEJBTask(ClusteringMessageListener listener, String serverName) {
			this.listener = listener;
			this.serverName = serverName;
		}

		/* (non-Javadoc)
		 * @see jeus.util.pool.Work#getName()
		 */
		@Override
		public String getName() {
			return null;
		}

		/* (non-Javadoc)
		 * @see jeus.util.pool.Work#release()
		 */
		@Override
		public void release() {
		}

		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			try {
				listener.sendMessage(serverName);
			} catch (IOException e) {
				// A failed request is only printed and is not retried.
				e.printStackTrace();
			}
		}
	}

}
