/*
 * Keeps distributed sessions in a local file store and reads them back, so sessions taken out of
 * memory can live on disk. The constructor opens one FileDB for the configured manager name, and
 * most later methods work through that single store field, doing nothing or returning an empty
 * value when opening failed. storeSessions passes its map to serializeNstoreSessions. That method
 * walks the sessions and has serialize append each one to a shared byte buffer while holding the
 * session's write lock. It flushes the buffer and its FileDBEntry list to the store whenever the
 * buffer passes MAX_BACKUP_BODY_SIZE, and once more at the end.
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

public class PassivationManager implements SCConstants {
    private final static JeusLogger logger = Constants.DISTRIBUTED_SESSION_LOGGER;

    /**
     * 1 mega byte
     */
    public static final int MAX_BACKUP_BODY_SIZE = 1024 * 1024;

    /**
     * 500 ms
     */
    public static final long WRITE_LOCK_TIMEOUT = 500;

    private AtomicBoolean running = new AtomicBoolean();

    private DistributedManagerConfig desc;
    /**
     * Stays null when the FileDB constructor throws, which is why most methods below test it
     * before use.
     */
    private FileDB localStorage;

    /**
     * Opens the store immediately, so a failure to open is only logged here and surfaces later as
     * null or empty results.
     */
    public PassivationManager(DistributedManagerConfig desc) {
        running.set(false);
        this.desc = desc;
        initStorage();
    }
    
    /**
     * The store is named after the session manager; on IOException the log message combines the
     * configured file path with that name.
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
	 * Empties the whole store through FileDB.clear; nothing is done without a store.
	 */
	public void recover() {
		if(localStorage != null) {
			localStorage.clear();
		}
	}
	
	
	/**
	 * Invalidates, through the manager, every session the store reports as expired. Without a
	 * store there is nothing to invalidate.
	 */
	public void scavenge(DistributedSessionManager manager){
		if(localStorage == null) {
			return;
		}
		// Each element is cast to String and treated as a session key; invalidation goes through
		// the manager, not directly through the store.
		List list = localStorage.getExpiredSessions();
		Iterator it = list.iterator();
		String key = null;
    	while(it.hasNext()){
    		key = (String)it.next();
    		manager.invalidatePassviatedSession(key);
    	}
	}
	
	/**
	 * The argument is not read; the path comes from the store opened in the constructor, and this
	 * call needs that store to exist.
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
        // Stays null when there is no store or the load throws IOException, so a null result does
        // not tell a missing session apart from a read failure.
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
     * Returns a new empty set without a store, so callers can iterate the result without a null
     * check.
     */
    public Set getLocalStorageSessionKeys(){
    	if(localStorage != null) {
            return localStorage.getSessionKeys();
    	}
    	return new HashSet();
    }
    
    /**
     * An IOException from purge is logged with the server id and session id and is not passed on,
     * so the caller cannot tell whether the removal happened.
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
     * Returns the sessions that could not be stored, which are those whose write lock was not
     * acquired within WRITE_LOCK_TIMEOUT or whose disk write failed. Returns null when everything
     * was handled or there is no store. The input map is modified in place.
     */
    public Map<String, DistributableSession> storeSessions(HashMap<String, DistributableSession> passivations) {
        // A null map and a missing store give the same null result as a fully successful run.
        if (passivations == null || localStorage == null) {
            return null;
        }
        
        // This call removes every stored, expired or unserializable session from passivations and
        // puts back those whose disk write failed, so what remains afterwards is exactly the
        // unresolved set.
        serializeNstoreSessions(passivations, null, localStorage);

        // An empty map after the call means every session was written, dropped as expired, or
        // dropped as unserializable.
        if (passivations.isEmpty()) {
            return null;
        }

        // The log entries record each unresolved session's concurrent access count, which shows
        // why its write lock may have been busy.
        if (logger.isLoggable(JeusMessage_Session3._39305_LEVEL)) {
            for (Session notResolvedSession : passivations.values()) {
                logger.log(JeusMessage_Session3._39305_LEVEL, JeusMessage_Session3._39305, new Object[]{desc.getServerId(), notResolvedSession.getId(), notResolvedSession.getConcurrentAccessCount()});
            }
        }
        return passivations;
    }

    /**
     * Static so it can run with any FileDB and buffer; with a null storage it only serializes and
     * removes sessions and writes nothing. The sessions map is mutated: handled entries are
     * removed through the iterator and failed batches are put back at the end.
     */
    @SuppressWarnings("rawtypes")
	public static void serializeNstoreSessions(HashMap sessions, SessionByteArrayOutputStream sbaos, FileDB storage) {
        int sessionCount = 0;
        List<FileDBEntry> fdbEntries = null;
        
        if(storage != null) {
        	// Entries are gathered only when there is a store to receive them, and the list is
        	// cleared after each flush so every batch starts empty.
        	fdbEntries = new CopyOnWriteArrayList<FileDBEntry>();
        }

        if (sbaos == null) {
            // Without a caller-supplied buffer the shared stream from
            // Constants.BACKUP_OUTPUT_STREAM is used, and it is reset first so no earlier bytes
            // end up in this batch.
            sbaos = (SessionByteArrayOutputStream)Constants.BACKUP_OUTPUT_STREAM.get();
            sbaos.reset();
        }

        // unstored collects the sessions of every flush that failed; batch holds the sessions
        // whose bytes sit in the buffer and have not been flushed yet.
        HashMap unstored = new HashMap();
        HashMap batch = new HashMap();
        Iterator it = sessions.entrySet().iterator();
        while (it.hasNext()) {
        	Map.Entry mapEntry = (Map.Entry) it.next();
        	Object obj = mapEntry.getValue();
			// Values that are not DistributableSession are left in the map, so they end up in the
			// unresolved set returned by storeSessions.
			if (!(obj instanceof DistributableSession)) {
                continue;
            }

            DistributableSession session = (DistributableSession) obj;

            // if expired, remove from local memory
            if (session.isExpired()) {
                if (logger.isLoggable(JeusMessage_Session3._37125_LEVEL)) {
                    logger.log(JeusMessage_Session3._37125_LEVEL, JeusMessage_Session3._37125, session.getId());
                }
                // Expired sessions are removed from the map without being written, so they are
                // neither stored nor returned as unresolved.
                it.remove();
                continue;
            }

            FileDBEntry fileEntry = null;
            // Buffer length before this session is appended; if serialization fails, flushing only
            // up to this point keeps this session's bytes out of the store.
            int mark = sbaos.getCount();
            try {
            	fileEntry = PassivationManager.serialize(session, sbaos); 
            	// A null entry means the write lock was not acquired in time; the session stays in
            	// the map and is returned as unresolved.
            	if(fileEntry == null){
                    continue;
            	}
            	
            	if(fdbEntries != null){
            		fdbEntries.add(fileEntry);
            	}
            } catch (IllegalStateException ise) {
                // The session is removed from the map, not destroyed, and not added to the batch,
                // and the pending batch keeps building.
                if (logger.isLoggable(JeusMessage_Session3._37125_LEVEL)) {
                    logger.log(JeusMessage_Session3._37125_LEVEL, JeusMessage_Session3._37125, session.getId(), ise);
                }
                
                it.remove();
                continue;
            } catch (Exception e) {
                if (logger.isLoggable(JeusMessage_Session3._37126_LEVEL)) {
                    logger.log(JeusMessage_Session3._37126_LEVEL, JeusMessage_Session3._37126, session.getId(), e);
                }

                // After a failed write the buffer may end in a partial session body, so the
                // pending batch is stored only up to the start of those bytes before the reset.
                session.destroy();
                // The session is destroyed and removed, then the batch so far is flushed with
                // length mark. Example: with 4000 bytes buffered before this session, 4000 is
                // passed as the length even if the failed write left more bytes.
                it.remove();

                if(storage != null) {
                	try {
                		// If this flush fails, the batch's sessions are collected in unstored and
                		// put back into the map at the end.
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
            
            // Removed from the map only after a successful serialize, so the map never loses a
            // session whose bytes are not in the buffer or recorded in unstored.
            it.remove();
            // The batch keeps the original map key, so a session put back after a failed flush
            // returns under the same key it had.
            batch.put(mapEntry.getKey(), obj);
            ++sessionCount;

            // store buffer if buffer is full.
            if (sbaos.getCount() > MAX_BACKUP_BODY_SIZE) {
                // Example: after a session brings the buffer to 1,050,000 bytes, 1,050,000 >
                // 1,048,576, so the batch is flushed before the next session is read.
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
        	// Final flush of whatever remains; this also runs with an empty buffer and entry list
        	// when the last action was a flush or nothing was serialized.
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
        // Failed batches go back into the caller's map here, which is what lets storeSessions
        // report them as not stored.
        sessions.putAll(unstored);
    }
    
    /** Serialize a session into the given buffer and return its file entry
     */
	private static FileDBEntry serialize(DistributableSession session, SessionByteArrayOutputStream sbaos) throws Exception {
        // Holding the write lock for the whole method keeps the session from being written to
        // while its bytes and timestamps are captured; the finally block always releases it.
        if (session.getWriteLock().tryLock(WRITE_LOCK_TIMEOUT, TimeUnit.MILLISECONDS)) { 
            try {
                // use the cache byte stream if it's not null
                ByteArraySession byteSession = session.getByteSession();

                // Without a cached byte form, one is built from the internal id and timing fields
                // plus the content written into the stream from Constants.SESSION_OUTPUT_STREAM,
                // which is cleared afterwards in every case.
                if (byteSession == null) {
                    byteSession = new ByteArraySessionImpl();
                    byteSession.initialize(session.getInternalId());
                    byteSession.initialize(session.getCreationTime(), session.getLastAccessedTime(), session.getThisAccessedTime(), session.getMaxInactiveInterval());

                    SessionByteArrayOutputStream sbaosTmp = (SessionByteArrayOutputStream) Constants.SESSION_OUTPUT_STREAM.get();

                    try {
                        sbaosTmp.reset();

    					// Content bytes are the range from start to end of the temporary stream.
    					// Example: a count of 0 after reset and 250 after writeContent gives a
    					// 250-byte copy.
    					int start = sbaosTmp.getCount();
                        session.writeContent(sbaosTmp);
    					int end = sbaosTmp.getCount();
                        byte[] byteData = new byte[end - start];
                        System.arraycopy(sbaosTmp.getByteArray(), start, byteData, 0, end-start);

                        byteSession.setBytesData(byteData);
                    } catch (Exception e) {
                        // A failure while writing content leaves the byte session with null data
                        // instead of failing the whole store.
                        byteSession.setBytesData(null);
                    } finally {
                        sbaosTmp.clear();
                    }
                }

                // Offset of this session inside the batch buffer; it becomes the entry's position
                // in the data passed to storeEntries.
                int start = sbaos.getCount();

                try {
                    byteSession.writeSession(sbaos);
                } catch (Exception e){
                    // The exception is rethrown so that the caller stores the batch without these bytes.
                    throw e;
                }

                int end = sbaos.getCount();
            	// Expiry is checked again after writing because it can change while the lock is
            	// held and the bytes are produced.
            	boolean valid = !session.isExpired();

            	if(logger.isLoggable(JeusMessage_Session3._37127_LEVEL)) {     
            		logger.log(JeusMessage_Session3._37127_LEVEL, JeusMessage_Session3._37127, new Object[]{ session.getInternalId(), String.valueOf(valid), String.valueOf((end-start))});
            	}
        		// Length is end minus start, or -1 when the session had expired. Example: start
        		// 4096 and end 4396 give a 300-byte entry at offset 4096.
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
     * Reports 0 without a store instead of failing.
     */
    public int getPassivatedSessionsCount() {
    	if(localStorage == null) 
    		return 0;
    	else
    		return localStorage.size();
    }
    
    /**
     * Reports 0 bytes without a store, otherwise the store's file size.
     */
    public long getPassivatedSessionsFileSize() {
    	if(localStorage == null) 
    		return 0;
    	else
    		return localStorage.fileSize();
    }
}
