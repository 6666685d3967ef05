/*
 * Keeps web sessions in a local file store so they can leave memory and be read back later. The
 * constructor opens one FileDB named after the configured session manager, and the other methods
 * act on that field. storeSessions hands its map to serializeNstoreSessions, which goes over the
 * map's values, serializes each session under its write lock into a shared buffer, and writes the
 * buffer with its FileDBEntry list to the store in chunks of about MAX_BACKUP_BODY_SIZE bytes.
 * Sessions that are skipped or whose chunk fails to write are left in or put back into the map,
 * and storeSessions returns them as unresolved.
 */
package jeus.sessionmanager.distributed;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import jeus.sessionmanager.Constants;
import jeus.sessionmanager.distributed.network.SCConstants;
import jeus.sessionmanager.session.ByteArraySession;
import jeus.sessionmanager.session.ByteArraySessionImpl;
import jeus.sessionmanager.session.DistributableSession;
import jeus.sessionmanager.session.Session;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Session3;
import jeus.sessionmanager.util.SessionByteArrayOutputStream;

public class WebSessionPassivationManager implements SCConstants {
    private final static JeusLogger logger = Constants.DISTRIBUTED_SESSION_LOGGER;

    /**
     * 1 mega byte
     */
    public static final int MAX_BACKUP_BODY_SIZE = 1024 * 1024;

    /**
     * 500 ms
     */
    public static final long WRITE_LOCK_TIMEOUT = 500;

    public static final int WRITE_LOCK_CRITICAL_COUNT = 10;

    private AtomicBoolean running = new AtomicBoolean();

    private DistributedManagerConfig desc;
    /**
     * Null when opening the FileDB failed; most methods check it first and then do nothing or
     * return an empty value.
     */
    private FileDB localStorage;

    /**
     * The store is opened during construction; an open failure is only logged, and later calls see
     * a null store.
     */
    public WebSessionPassivationManager(DistributedManagerConfig desc) {
        running.set(false);
        this.desc = desc;
        initStorage();
    }
    
    /**
     * On IOException the log message names the configured file path joined with the session
     * manager name.
     */
    private void initStorage() {
		String ename = desc.getSessionManagerName();
        try {
	    	localStorage = new FileDB(ename, desc);
        } catch(IOException sse) {
        	if(logger.isLoggable(JeusMessage_Session3._37000_LEVEL)) {
            	logger.log(JeusMessage_Session3._37000_LEVEL, JeusMessage_Session3._37000, desc.getFilePath() + ename, sse);	
            }
        }
    }
    
	/**
	 * Clears every entry in the store when one exists.
	 */
	public void recover() {
		if(localStorage != null) {
			localStorage.clear();
		}
	}
	
	
	/**
	 * Asks the store for expired session keys and has the manager invalidate each one; unlike most
	 * methods here, it reads the store without a null check.
	 */
	public void scavenge(DistributedWebSessionManager manager){
		List list = localStorage.getExpiredSessions();
		Iterator it = list.iterator();
		String key = null;
    	while(it.hasNext()){
    		key = (String)it.next();
    		manager.invalidatePassviatedSession(key);
    	}
	}
	
	/**
	 * Returns the store's own path; the parameter plays no part in the result.
	 */
	public String getFileDBPath(DistributedManagerConfig desc){
		return localStorage.getFileDbPath();
	}
	
	public void destroy() {
        if(localStorage != null) {
        	localStorage.destroy();
        }
	}

    /**
     * method to get session object from disk
     */
    public ByteArraySession getLocalStorageSession(String id, boolean migrate) {
        // Null is returned both when there is no store and when loading throws IOException; the
        // exception is logged, not passed on.
        ByteArraySession fileDBSession = null;

        if(localStorage != null) {
            try {
                fileDBSession = localStorage.load(id, migrate);
            } catch (IOException ioe) {
                fileDBSession = null;
                if (logger.isLoggable(JeusMessage_Session3._37001_LEVEL)) {
                    logger.log(JeusMessage_Session3._37001_LEVEL, JeusMessage_Session3._37001, ioe);
                }
            }
        }

        return fileDBSession;
    }
    
    /**
     * A fresh empty set stands in for the key set when no store exists.
     */
    public Set getLocalStorageSessionKeys(){
    	if(localStorage != null) {
            return localStorage.getSessionKeys();
    	}
    	return new HashSet();
    }
    
    /**
     * Purge failures are logged with the server id and session id, and the method returns normally
     * either way.
     */
    public void removeSession(String internalId){
    	if(localStorage != null) {
    		try{
    			localStorage.purge(internalId);
    		} catch (IOException e) {
    			if (logger.isLoggable(JeusMessage_Session3._39001_LEVEL)) {
	                logger.log(JeusMessage_Session3._39001_LEVEL, JeusMessage_Session3._39001, new String[]{desc.getServerId(), internalId}, e);
	            }
    		}
    	}
    }

    /**
     * Returns the sessions left unstored because their write lock was busy or their disk write
     * failed, or null when none remain or there is no store. The argument map is changed in place.
     */
    public Map<String, DistributableSession> storeSessions(HashMap<String, DistributableSession> passivations) {
        // Null here means there was nothing to do, which is the same result as a run with no
        // unresolved sessions.
        if (passivations == null || localStorage == null) {
            return null;
        }
        
        // After this call, passivations holds only the sessions that were skipped or not written.
        serializeNstoreSessions(passivations, null, localStorage);

        // Nothing left in the map: each session was written, dropped as expired, or dropped after
        // a serialization error.
        if (passivations.isEmpty()) {
            return null;
        }

        if (logger.isLoggable(JeusMessage_Session3._39305_LEVEL)) {
            for (Session notResolvedSession : passivations.values()) {
                logger.log(JeusMessage_Session3._39305_LEVEL, JeusMessage_Session3._39305, new Object[]{desc.getServerId(), notResolvedSession.getId(), notResolvedSession.getConcurrentAccessCount()});
            }
        }
        return passivations;
    }

    /**
     * Iterates values, not entries, so the map keys are never read. Handled sessions are removed
     * through the iterator, and the map is refilled with unstored sessions at the end.
     */
    @SuppressWarnings("rawtypes")
	public static void serializeNstoreSessions(HashMap sessions, SessionByteArrayOutputStream sbaos, FileDB storage) {
        int sessionCount = 0;
        List<FileDBEntry> fdbEntries = null;
        
        if(storage != null) {
        	fdbEntries = new CopyOnWriteArrayList<FileDBEntry>();
        }

        if (sbaos == null) {
            sbaos = (SessionByteArrayOutputStream)Constants.BACKUP_OUTPUT_STREAM.get();
            sbaos.reset();
        }

        HashMap unstored = new HashMap();
        HashMap batch = new HashMap();
        // Removing through this values iterator also removes the session's entry from the map.
        for (Iterator it = sessions.values().iterator(); it.hasNext();) {
        	Object obj = it.next();
			// Non-session values are skipped and stay in the map, so storeSessions reports them as
			// unresolved.
			if (!(obj instanceof DistributableSession)) {
                continue;
            }

            DistributableSession session = (DistributableSession) obj;

            // if expired, remove from local memory
            if (session.isExpired()) {
                if (logger.isLoggable(JeusMessage_Session3._37125_LEVEL)) {
                    logger.log(JeusMessage_Session3._37125_LEVEL, JeusMessage_Session3._37125, session.getId());
                }
                // Expired sessions leave the map here without being written to disk.
                it.remove();
                continue;
            }

            // Buffer position before this session; after a failed write, only bytes up to here are
            // flushed.
            int mark = sbaos.getCount();
            try {
            	FileDBEntry fileEntry = WebSessionPassivationManager.serialize(session, sbaos); 
            	// A null entry means the lock timed out; the session stays in the map for the
            	// caller to retry.
            	if(fileEntry == null){
                    continue;
            	}
            	
            	if(fdbEntries != null){
            		fdbEntries.add(fileEntry);
            	}
            } catch (IllegalStateException ise) {
                if (logger.isLoggable(JeusMessage_Session3._37125_LEVEL)) {
                    logger.log(JeusMessage_Session3._37125_LEVEL, JeusMessage_Session3._37125, session.getId(), ise);
                }
                
                // The session is dropped from the map without being destroyed or flushed, and the
                // current batch continues.
                it.remove();
                continue;
            } catch (Exception e) {
                if (logger.isLoggable(JeusMessage_Session3._37126_LEVEL)) {
                    logger.log(JeusMessage_Session3._37126_LEVEL, JeusMessage_Session3._37126, session.getId(), e);
                }

                // A failed write can leave partial bytes at the end of the buffer. The pending
                // batch is stored only up to the start of those bytes before the reset.
                session.destroy();
                // After destroying and removing the failed session, the preceding batch is flushed
                // with length mark, then buffer, batch, count and entries all restart from empty.
                it.remove();

                if(storage != null) {
                	try {
                		// A failed flush moves the batch into unstored, so those sessions return
                		// to the map when the method ends.
                		storage.storeEntries(fdbEntries, sbaos.getByteArray(), mark);
                	} catch (IOException ioe) {
                		unstored.putAll(batch);
                		if (logger.isLoggable(JeusMessage_Session3._37006_LEVEL)) {
                			logger.log(JeusMessage_Session3._37006_LEVEL, JeusMessage_Session3._37006, ioe);
                		}
                	}
                }

                // reset buffer
                sbaos.reset();
                batch.clear();
                sessionCount = 0;
                if(fdbEntries != null){
                	fdbEntries.clear();
                }
                continue;
            }
            
            // The session leaves the map only once its bytes and entry are in the pending batch.
            it.remove();
            // Keyed by internal id, so a session put back after a failed flush returns under its
            // internal id, whatever key it had in the map.
            batch.put(session.getInternalId(), session);
            ++sessionCount;

            // store buffer if buffer is full.
            if (sbaos.getCount() > MAX_BACKUP_BODY_SIZE) {
                // Example: a buffer of 1,048,577 bytes or more triggers a flush; at exactly
                // 1,048,576 the batch keeps growing.
                if (logger.isLoggable(JeusMessage_Session3._37124_LEVEL)) {
                    logger.log(JeusMessage_Session3._37124_LEVEL, JeusMessage_Session3._37124, new Object[]{String.valueOf(MAX_BACKUP_BODY_SIZE), String.valueOf(sbaos.getCount()), String.valueOf(sessionCount)});
                }
                if(storage != null) {
                	try {
                		// On a write failure the batch's sessions are put back into the map
                		// so the caller gets them as not stored.
                		storage.storeEntries(fdbEntries, sbaos.getByteArray(), sbaos.getCount());
                	} catch (IOException ioe) {
                		unstored.putAll(batch);
                		if (logger.isLoggable(JeusMessage_Session3._37006_LEVEL)) {
                			logger.log(JeusMessage_Session3._37006_LEVEL, JeusMessage_Session3._37006, ioe);
                		}
                	}
                }

                if(fdbEntries != null){
                	fdbEntries.clear();
                }
                sbaos.reset();
                batch.clear();
                sessionCount = 0;
            }
        }
        
        // store all buffer
        if(storage != null) {
        	// Writes the remaining partial batch; runs even when the buffer and entry list are
        	// empty.
        	try {
        		storage.storeEntries(fdbEntries, sbaos.getByteArray(), sbaos.getCount());
        	} catch (IOException ioe) {
        		unstored.putAll(batch);
        		if (logger.isLoggable(JeusMessage_Session3._37006_LEVEL)) {
        			logger.log(JeusMessage_Session3._37006_LEVEL, JeusMessage_Session3._37006, ioe);
        		}
        	}
        }
        if(fdbEntries != null){
        	fdbEntries.clear();
        }
        sbaos.reset();
        // Restores every session from failed flushes to the caller's map.
        sessions.putAll(unstored);
    }
    
    /** Serialize a session into the given buffer and return its file entry
     */
	private static FileDBEntry serialize(DistributableSession session, SessionByteArrayOutputStream sbaos) throws Exception {
        // A lock not obtained within WRITE_LOCK_TIMEOUT milliseconds makes the method return null
        // without writing anything.
        if (session.getWriteLock().tryLock(WRITE_LOCK_TIMEOUT, TimeUnit.MILLISECONDS)) { 
            try {
                // use the cache byte stream if it's not null
                ByteArraySession byteSession = session.getByteSession();

                // With no cached byte session, a new one is built from the id, the timestamps, the
                // max inactive interval and the content written to a scratch stream.
                if (byteSession == null) {
                    byteSession = new ByteArraySessionImpl();
                    byteSession.initialize(session.getInternalId());
                    byteSession.initialize(session.getCreationTime(), session.getLastAccessedTime(), session.getThisAccessedTime(), session.getMaxInactiveInterval());

                    // The scratch stream is reset before use and cleared in finally, so content
                    // from one session never leaks into the next.
                    SessionByteArrayOutputStream sbaosTmp = (SessionByteArrayOutputStream) Constants.SESSION_OUTPUT_STREAM.get();

                    try {
                        sbaosTmp.reset();

    					int start = sbaosTmp.getCount();
                        session.writeContent(sbaosTmp);
    					int end = sbaosTmp.getCount();
                        byte[] byteData = new byte[end - start];
                        System.arraycopy(sbaosTmp.getByteArray(), start, byteData, 0, end-start);

                        byteSession.setBytesData(byteData);
                    } catch (Exception e) {
                        byteSession.setBytesData(null);
                    } finally {
                        sbaosTmp.clear();
                    }
                }

                int start = sbaos.getCount();

                // Exceptions here propagate to serializeNstoreSessions, which then flushes only up
                // to its saved mark.
                byteSession.writeSession(sbaos);

                int end = sbaos.getCount();
            	// Checked after writing, so a session that expired during serialization is
            	// recorded with length -1.
            	boolean valid = !session.isExpired();

            	if(logger.isLoggable(JeusMessage_Session3._37127_LEVEL)) {     
            		logger.log(JeusMessage_Session3._37127_LEVEL, JeusMessage_Session3._37127, new Object[]{ session.getInternalId(), String.valueOf(valid), String.valueOf((end-start))});
            	}
        		// Example: with start 0 and end 512, the entry covers 512 bytes at offset 0 of the
        		// buffer given to storeEntries.
        		FileDBEntry entry = new FileDBEntry(session.getInternalId(), start, valid ? end-start : -1L);
        		entry.setTimeout(session.getMaxInactiveInterval());
        		entry.setLastAccessedTime(session.getThisAccessedTime());
        		
                return entry;
            } finally {
                session.getWriteLock().unlock();
            }
        } else {
            if (logger.isLoggable(JeusMessage_Session3._37128_LEVEL)) {
                logger.log(JeusMessage_Session3._37128_LEVEL, JeusMessage_Session3._37128, session.getInternalId(), session.getWriteLock().toString());
            }

            return null;
        }
	}

    /**
     * 0 without a store, otherwise the number of entries the store holds.
     */
    public int getPassivatedSessionsCount() {
    	if(localStorage == null) 
    		return 0;
    	else
    		return localStorage.size();
    }
    
    /**
     * 0 without a store, otherwise the byte size of the store's file.
     */
    public long getPassivatedSessionsFileSize() {
    	if(localStorage == null) 
    		return 0;
    	else
    		return localStorage.fileSize();
    }
}
