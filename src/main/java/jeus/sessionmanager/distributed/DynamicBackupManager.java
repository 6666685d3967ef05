/*
 * Sends session backups to remote servers through a dedicated thread. The constructor wires a
 * DistributedBackupWork to a bounded queue of DistributedBackupList batches, queues a first, empty
 * batch and starts the thread; callers then either send at once or add to the current batch. When
 * a batch refuses more sessions, a fresh batch becomes current and is queued, so the backup thread
 * takes batches in queue order.
 */
package jeus.sessionmanager.distributed;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import jeus.sessionmanager.Constants;
import jeus.sessionmanager.distributed.network.SCAddress;
import jeus.sessionmanager.distributed.replication.DistributedBackupList;
import jeus.sessionmanager.distributed.replication.DistributedBackupWork;
import jeus.sessionmanager.distributed.replication.DynamicRemoteEngine;
import jeus.sessionmanager.session.DistributableSession;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Session3;
import jeus.util.properties.JeusSessionManagerProperties;

public class DynamicBackupManager {
    private static final JeusLogger logger = Constants.DISTRIBUTED_SESSION_LOGGER;

    /**
     * Bounded by BACKUP_MAX_QUEUE; put blocks the caller once that many batches are waiting.
     */
    private final BlockingQueue<DistributedBackupList> backupSessionQueue = new LinkedBlockingQueue<DistributedBackupList>(JeusSessionManagerProperties.BACKUP_MAX_QUEUE);
    private DistributedBackupWork distributedBackupWork;
    /**
     * The batch that new sessions join; it is already in the queue by the time sessions are added
     * to it.
     */
    private DistributedBackupList backupList;
    private Thread backupThread;
    
    public DynamicBackupManager(SCAddress localId, DynamicRemoteEngine dynamicRemoteEngine) {
    	distributedBackupWork = new DistributedBackupWork(backupSessionQueue, dynamicRemoteEngine, localId);
    	backupList = new DistributedBackupList();
    	backupSessionQueue.offer(backupList);
		startUpBackupThread();
	}
    
    public void startUpBackupThread() {
		backupThread = new Thread(distributedBackupWork);
		backupThread.setName("distributed-session-backup-thread");
		backupThread.start();
	}
    
    public void destroy() {
		backupSessionQueue.clear();
		backupThread.interrupt();
		backupList = null;
		distributedBackupWork = null;
	}
    
    /**
     * Synchronous sending runs on the caller's thread; otherwise the session joins the current
     * batch. When needToBackup is false the session is only logged, not sent.
     */
    public void backupToRemote(DistributableSession session, boolean synchronousSending) throws Exception {
        if (distributedBackupWork.needToBackup()) {
            if (synchronousSending) {
                distributedBackupWork.sendNow(session);
            } else {
                addBackupList(session);
            }
        } else {
        	if (logger.isLoggable(JeusMessage_Session3._37045_LEVEL)) {
        		logger.log(JeusMessage_Session3._37045_LEVEL, JeusMessage_Session3._37045, session.getId());
        	}
        }
    }
    
    /**
     * Synchronized so that two callers cannot both replace backupList and queue separate batches.
     */
    public synchronized void addBackupList(DistributableSession session) throws Exception {
        if (!backupList.add(session)) {
            backupList = new DistributedBackupList();
            backupList.add(session);
            backupSessionQueue.put(backupList);
        }
    }
    
    /**
     * Restarts the backup thread with the same work object if the previous thread has ended.
     */
    public void checkBackupThread() {
		if (backupThread.isAlive()) {
			return;
		} else {
			backupThread = new Thread(distributedBackupWork);
			backupThread.start();
		}
   	}
    
    public void dumpBackup(ConcurrentHashMap sessions) {
        int session_size = sessions.size();
        if (session_size == 0) {
        	if (logger.isLoggable(JeusMessage_Session3._37104_LEVEL)) {
        		logger.log(JeusMessage_Session3._37104_LEVEL, JeusMessage_Session3._37104);
        	}
            return;
        }
        // Same batch rollover as addBackupList, applied to the whole map; an interrupt while
        // waiting for queue space leaves the new batch unqueued.
        if (!backupList.add(sessions)) {
            backupList = new DistributedBackupList();
            backupList.add(sessions);
            try {
                backupSessionQueue.put(backupList);
            } catch (InterruptedException ie) {
            	// ignore
            }
        }
    }

}
