/*
 * Keeps backup copies of sessions received from remote servers, first in an in-memory concurrent
 * map keyed by internal id and optionally in a FileDB on disk. backup decodes a byte buffer of
 * serialized sessions into the map, getSession reads from memory and then from disk, passivate
 * moves sessions from memory to disk, and destroy(String) removes an id from both. Steps that read
 * and then change the map lock on the map itself, so backup, getSession, destroy and the
 * collecting phase of passivate do not interleave. When the FileDB cannot be opened, storage stays
 * null and the methods that test it skip the disk step.
 */
package jeus.sessionmanager.distributed;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jeus.sessionmanager.Constants;
import jeus.sessionmanager.distributed.network.SCAddress;
import jeus.sessionmanager.distributed.network.SCConstants;
import jeus.sessionmanager.session.ByteArraySession;
import jeus.sessionmanager.session.ByteArraySessionImpl;
import jeus.sessionmanager.session.DistributableSession;
import jeus.sessionmanager.session.Session;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Session3;

/**
 * BackupStore stores backup sessions.
 * It can be completely thread-safe and serialized the access to the files.
 */
public final class BackupStore implements SCConstants {
    private static final JeusLogger logger = Constants.DISTRIBUTED_SESSION_LOGGER;

    private final SCAddress localId;
    /**
     * Maps internal session id to the backup session; the raw type means values are cast to
     * ByteArraySession, Session or DistributableSession wherever they are read.
     */
    private final ConcurrentHashMap sessions = new ConcurrentHashMap();
    /**
     * Null when the FileDB could not be created in the constructor.
     */
    private FileDB storage;

    public BackupStore(SCAddress localId, DistributedManagerConfig desc) {
    	this.localId = localId;
    	final String engineName = localId.getSmName();
    	// The file store is named after the session manager, so a manager named web1 gets
    	// web1_backup.
    	final String fname = engineName + "_backup";
    	try {
    		storage = new FileDB(fname, desc);
    	} catch (IOException sse) {
    		if (logger.isLoggable(JeusMessage_Session3._37000_LEVEL)) {
    			logger.log(JeusMessage_Session3._37000_LEVEL, JeusMessage_Session3._37000, sse);
    		}
    		storage = null;
    	}
    }

    public String getFileDbPath() {
    	return storage.getFileDbPath();
    }

    public void destroy() {
    	sessions.clear();
    	if (storage != null) {
    		storage.destroy();
    	}
    }

    public void recover() {
    	if (storage != null) {
    		storage.clear();
    	}
    }

    /**
     * Decodes count sessions laid end to end in inputBytes. Each readSession call returns the
     * bytes it consumed, and that value advances offset: with count 2 and a first session of 120
     * bytes, the second read starts at offset 120 with inputBytes.length - 120 bytes left.
     */
    public void backup(int count, byte[] inputBytes, String remoteAddress) {
		int offset = 0;
		int length = 0;
		ByteArraySession backupSession;
		boolean valid;
    	int inputBytesTotalLen = inputBytes.length;

    	synchronized (sessions) {
    		for (int i = 0; i < count; i++) {
        		backupSession = new ByteArraySessionImpl();
        		try {
        			length = backupSession.readSession(inputBytes, offset, inputBytesTotalLen - offset);
        		} catch (Exception e) {
        			// A decode failure ends the whole batch; sessions already stored from this
        			// buffer stay in the map and the rest are dropped.
        			if (logger.isLoggable(JeusMessage_Session3._39101_LEVEL)) {
        				logger.log(JeusMessage_Session3._39101_LEVEL, JeusMessage_Session3._39101, new String[] { localId.toString(), remoteAddress }, e);
        			}
        			return;
        		}

        		valid = backupSession.validate();
        		// The offset moves past the session whether or not it is valid, so an invalid
        		// entry does not shift the next read.
        		offset += length;
        		if (valid) {
        			sessions.put(backupSession.getInternalId(), backupSession);
        			if (logger.isLoggable(JeusMessage_Session3._37086_LEVEL)) {
        				logger.log(JeusMessage_Session3._37086_LEVEL, JeusMessage_Session3._37086, new Object[] { backupSession.getInternalId(), String.valueOf(valid) });
        			}

        		} else {
        			// An invalid incoming copy also drops any older copy held under the same id.
        			sessions.remove(backupSession.getInternalId());
        			if (logger.isLoggable(JeusMessage_Session3._37085_LEVEL)) {
        				logger.log(JeusMessage_Session3._37085_LEVEL, JeusMessage_Session3._37085, backupSession.getInternalId());
        			}
        		}
    		}
    	}
    }

    /**
     * Looks in memory first, then on disk. With migrate true the entry is removed from memory and
     * migrate is passed on to load, so the caller takes the session over; with migrate false a
     * disk hit is also cached in memory. A session that fails validation is destroyed in memory
     * and on disk, and null is returned.
     */
    public ByteArraySession getSession(String internalId, boolean migrate) {
    	ByteArraySession backupSession = null;
    	synchronized (sessions) {
    		if (migrate) {
    			backupSession = (ByteArraySession) sessions.remove(internalId);
    		} else {
    			backupSession = (ByteArraySession) sessions.get(internalId);
    		}

    		if (backupSession != null) {
    			// validate may call destroy(String), which locks sessions again; Java monitors are
    			// reentrant, so this does not block.
    			if (validate(backupSession)) {
    				return backupSession;
    			} else {
    				return null;
    			}
    		} else {
    			if (storage == null) {
    				return null;
    			}
    			try {
					backupSession = storage.load(internalId, migrate);
					// validate returns false for a null load result, so an id missing on disk also
					// ends here.
					if (!validate(backupSession)) {
						return null;
					}
					if (!migrate) {
						// if not migrating, keep it in memory too.
						sessions.put(internalId, backupSession);
					}
					return backupSession;
				} catch (IOException ioe) {
					if (logger.isLoggable(JeusMessage_Session3._37101_LEVEL)) {
						logger.log(JeusMessage_Session3._37101_LEVEL, JeusMessage_Session3._37101, localId.toString(), ioe);
					}
					return null;
				}
    		}
    	}
    }

    /**
     * Validates every in-memory backup so that expired ones are destroyed as a side effect, then
     * logs the total, valid and invalid counts only if at least one was invalid. It does not take
     * the map lock; the ConcurrentHashMap iterator tolerates the removals made by destroy.
     */
    public void scavenge() {
    	int total = sessions.size();
    	int invalid = 0;
    	for (Iterator i = sessions.values().iterator(); i.hasNext();) {
    		if (!validate((Session) i.next())) {
    			invalid++;
    		}
    	}
    	if (invalid > 0) {
    		int valid = total - invalid;
    		if (logger.isLoggable(JeusMessage_Session3._39104_LEVEL)) {
    			logger.log(JeusMessage_Session3._39104_LEVEL, JeusMessage_Session3._39104, new String[] {
    					localId.toString(),
    					String.valueOf(total),
    					String.valueOf(valid),
    					String.valueOf(invalid) });
    		}
    	}
    }

	/**
	 * Returns false for null or for a session whose own validate fails; the latter is also logged
	 * and removed from memory and storage.
	 */
	private boolean validate(Session session) {
		if (session == null) {
			return false;
		}
		if (!session.validate()) {
			if (logger.isLoggable(JeusMessage_Session3._37085_LEVEL)) {
				logger.log(JeusMessage_Session3._37085_LEVEL, JeusMessage_Session3._37085, session.getInternalId());
			}
			destroy(session);
			return false;
		}
		return true;
	}

	private void destroy(Session session) {
		if (session == null) {
			return;
		}
		destroy(session.getInternalId());
	}

    /**
     * Removes the id from memory and purges it from storage under the map lock, so a concurrent
     * getSession cannot reload it in between. A purge IOException is logged and the in-memory
     * removal stands. The session's own destroy and the log run after the lock is released, and
     * only if the id was in memory.
     */
    public void destroy(String internalId) {
    	if (internalId == null) {
    		return;
    	}

    	Session session = null;
    	synchronized (sessions) {
    		session = (Session) sessions.remove(internalId);

    		if (storage != null) {
    			try {
    				storage.purge(internalId);
    			} catch (IOException e) {
    				if (logger.isLoggable(JeusMessage_Session3._39102_LEVEL)) {
    					logger.log(JeusMessage_Session3._39102_LEVEL, JeusMessage_Session3._39102, new String[] { localId.toString(), internalId }, e);
    				}
    			}
    		}
    	}

    	if (session != null) {
    		session.destroy();
    		if (logger.isLoggable(JeusMessage_Session3._39103_LEVEL)) {
    			logger.log(JeusMessage_Session3._39103_LEVEL, JeusMessage_Session3._39103, new String[] { localId.toString(), internalId });
    		}
    	}
    }


    public int getInMemorySessionsCount() {
    	return sessions.size();
    }

    public int getPassivatedSessionsCount() {
    	//if storage cannot create or destroy.. just return zero
    	if (storage == null) {
    		return 0;
    	}
    	return storage.size();
    }

    public long getPassivatedSessionsFileSize() {
    	if (storage == null) {
    		return 0;
    	}
    	return storage.fileSize();
    }

    /**
     * Moves sessions from memory to the FileDB. With all true every DistributableSession is moved;
     * otherwise only those for which checkPassivation(now, passivationTo) is true, and a
     * non-positive passivationTo does nothing. Entries of other types stay in memory.
     */
    public void passivate(boolean all, long passivationTo) {
		if (sessions.size() <= 0) {
			return;
		}

    	if (!all && passivationTo <= 0) {
    		return;
		}

    	long currentTime = System.currentTimeMillis();

		HashMap passivationSessions = new HashMap();
		// Candidates are removed from the map under the lock, but their serialization in
		// storeSessions runs after the lock is released.
		synchronized (sessions) {
			Object obj;
			for (Iterator i = sessions.values().iterator(); i.hasNext();) {
				obj = i.next();
				if ((obj instanceof DistributableSession)) {
					DistributableSession session = (DistributableSession) obj;
					if (all) {
						sessions.remove(session.getInternalId());
						passivationSessions.put(session.getInternalId(), session);
					} else if (session.checkPassivation(currentTime, passivationTo)) {
						sessions.remove(session.getInternalId());
						passivationSessions.put(session.getInternalId(), session);
					}
				}
			}
		}
		Map<String, DistributableSession> failToPassivationMap = storeSessions(passivationSessions);

		if (failToPassivationMap != null && !failToPassivationMap.isEmpty()) {
			for (DistributableSession session : failToPassivationMap.values()) {
                // put when absent : if the session re-put from others, discard the new session
                // under this case, it means that session is destroyed or re-put here.
				sessions.putIfAbsent(session.getInternalId(), session);
			}
		}

		passivationSessions.clear();
	}

    /**
     * Hands the batch to PassivationManager with the FileDB. Entries still left in the map after
     * that call are treated as not stored: they are logged and returned for reinsertion, while an
     * empty remainder returns null.
     */
    private Map<String, DistributableSession> storeSessions(HashMap passivations) {
    	if (passivations == null || storage == null) {
			return null;
    	}
		PassivationManager.serializeNstoreSessions(passivations, null, storage);
		if (passivations.isEmpty()) {
			return null;
		}

		if (logger.isLoggable(JeusMessage_Session3._39306_LEVEL)) {
			for (Iterator iter = passivations.values().iterator(); iter.hasNext();) {
				Session notResolvedSession = (Session) iter.next();
				logger.log(JeusMessage_Session3._39306_LEVEL, JeusMessage_Session3._39306, new Object[] {
						localId.toString(), notResolvedSession.getId(),
						notResolvedSession.getConcurrentAccessCount() });
			}
		}
		return passivations;
	}

}
