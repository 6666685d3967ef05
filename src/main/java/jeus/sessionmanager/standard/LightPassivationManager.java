/*
 * Writes passivated sessions to a local file store, and reads, lists, counts and purges them. The
 * constructor opens the store only when the config gives a file path. If there is no path or
 * opening fails, the store stays null, and each method then does nothing or returns null, an empty
 * set or zero. storeSessions runs serializeNstoreSessions in repeated batches. Each batch
 * serializes sessions under their write locks into one shared buffer, makes an entry per session
 * with its offset and length, and hands the buffer and the entries to the store in one call.
 */
package jeus.sessionmanager.standard;

import static jeus.util.message.JeusMessage_Session3.*;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import jeus.sessionmanager.Constants;
import jeus.sessionmanager.distributed.FileDBConfig;
import jeus.sessionmanager.distributed.FileDBEntry;
import jeus.sessionmanager.session.ByteArraySession;
import jeus.sessionmanager.session.ByteArraySessionImpl;
import jeus.sessionmanager.session.DistributableSession;
import jeus.sessionmanager.session.Session;
import jeus.util.logging.JeusLogger;
import jeus.sessionmanager.util.SessionByteArrayOutputStream;

public class LightPassivationManager {

	private static final JeusLogger logger = Constants.DISTRIBUTED_SESSION_LOGGER;

	/**
	 * A batch stops once the shared buffer grows past this many bytes (1,048,576), and the
	 * sessions not yet handled wait for the next call.
	 */
	public final int MAX_BACKUP_BODY_SIZE = 1024*1024;
	/**
	 * Milliseconds that serialize waits for a session's write lock before it skips the session for
	 * this pass.
	 */
	public final long WRITE_LOCK_TIMEOUT = 500;
	public final int WRITE_LOCK_CRITICAL_COUNT = 10;

	private FileDBConfig dbConfig;
	private LightSessionStore localStorage;
	/**
	 * Passed with the config to LightSessionStore, and appended to the path in the log message
	 * when opening fails.
	 */
	public final String DB_NAME="fileDB_light";

	public LightPassivationManager(FileDBConfig config){
		dbConfig=config;
		this.initStorage();
	}

	private void initStorage() {
		String path = dbConfig.getFilePath();
		if (path != null) {
			try {
				this.localStorage = new LightSessionStore(DB_NAME, dbConfig);
			} catch (IOException sse) {
				if (logger.isLoggable(_37000_LEVEL)) {
					logger.log(_37000_LEVEL, _37000, path+DB_NAME, sse);
				}
			}
		} else {
			// Without a path no store is opened, and the log records the null path.
			this.localStorage = null;
			if (logger.isLoggable(_37000_LEVEL)) {
				logger.log(_37000_LEVEL, _37000, path);
			}
		}
	}

	public void destroy(){
		if(localStorage != null){
			this.localStorage.destroy();
		}
	}


	/**
	 * Returns whatever the store loads for the id, or null when there is no store or loading
	 * throws an IOException, which is logged and not passed on.
	 */
	public ByteArraySession getLocalStorageSession(String id){

		ByteArraySession fileDBSession = null;
		if (localStorage != null) {
			try {
				fileDBSession = localStorage.load(id);
			} catch (IOException ioe) {
				fileDBSession = null;
				if (logger.isLoggable(_37001_LEVEL)) {
					logger.log(_37001_LEVEL, _37001, ioe);
				}
			}
		}

		return fileDBSession;
	}

	/**
	 * Gives a new empty set when there is no store, so callers can merge the result without a null
	 * check.
	 */
	public Set getLocalStorageSessionKeys() {

		if (localStorage != null) {
			return localStorage.getSessionKeys();
		}

		return new HashSet();
	}


	/**
	 * A purge failure is logged with the id and swallowed, so scavenge goes on with the next id.
	 */
	public void removeSession(String internalId){
		if (localStorage != null) {
			try {
				this.localStorage.purge(internalId);
			} catch (IOException e) {
				if (logger.isLoggable(_39001_LEVEL)) {
					logger.log(_39001_LEVEL, _39001, new String[] {internalId}, e);
				}
			}
		}
	}

	/**
	 * Drains the map in batches. Each pass removes what it stored or dropped; sessions whose lock
	 * could not be taken stay, so the loop retries at most WRITE_LOCK_CRITICAL_COUNT (10) passes
	 * in a row that store nothing, then logs the leftovers and gives up on them.
	 */
	public void storeSessions(HashMap passivations){
		int criticalCnt = 0;
		if(passivations == null || localStorage == null) return;
		while (passivations.size() > 0) {
			// The post-increment counts this pass before the limit check. With a limit of 10,
			// passes 1 to 10 run and the 11th logs and exits, unless a pass serialized something
			// and reset the count.
			if (criticalCnt++ >= WRITE_LOCK_CRITICAL_COUNT) {
				if (logger.isLoggable(_39305_LEVEL)) {
					Iterator iter = passivations.values().iterator();
					while (iter.hasNext()) {
						Session notResolvedSession = (Session) iter.next();
						logger.log(_39305_LEVEL, _39305, new Object[] { this,notResolvedSession.getId(), notResolvedSession.getConcurrentAccessCount()});
					}
				}
				break;
			}

			// Sessions dropped as expired or failed shrink the map but are not counted. Only
			// sessions serialized since the last failure in the batch reset the retry count.
			if (serializeNstoreSessions(passivations, null, localStorage) > 0) criticalCnt = 0;
		}
	}

	/**
	 * Serializes the map's sessions into sbaos. When sbaos is null it uses the thread's backup
	 * stream, reset first. Each handled session is removed from the map, and the batch is then
	 * stored through storage. Sessions whose lock timed out, and values that are not
	 * DistributableSession, stay in the map. Returns how many sessions were serialized since the
	 * last failure in this call. With a null storage the bytes are still written, but no entries
	 * are kept or stored.
	 */
	public int serializeNstoreSessions(HashMap sessions, SessionByteArrayOutputStream sbaos, LightSessionStore storage) {
		final int MAX_JEUS_SESSION_SIZE = MAX_BACKUP_BODY_SIZE;
		int sessionCount = 0;
		List fdbEntries = null;

		if (storage != null) fdbEntries = new CopyOnWriteArrayList();

		if (sbaos == null) {
			sbaos = (SessionByteArrayOutputStream) Constants.BACKUP_OUTPUT_STREAM.get();
			sbaos.reset();
		}

		Iterator it = sessions.values().iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			if (!(obj instanceof DistributableSession)) continue;
			DistributableSession session = (DistributableSession) obj;

			if (session.isExpired()) {
				if (logger.isLoggable(_39004_LEVEL)) {
					logger.log(_39004_LEVEL, _39004,
							session.getId());
				}
				it.remove();
				continue;
			}

			// The session may expire before its write lock is taken; serializing it then
			// throws an IllegalStateException.
			FileDBEntry fileEntry = null;
			// Marks the end of the last complete session, for use on the failure path below.
			int mark = sbaos.getCount();
			try {
				fileEntry = serialize(session, sbaos);

				// A null entry means the write lock timed out before anything was written, so the
				// session stays in the map for the next pass.
				if (fileEntry == null) continue;

				if (fdbEntries != null) fdbEntries.add(fileEntry);
			} catch (IllegalStateException ise) {
				if (logger.isLoggable(_39004_LEVEL))
					logger.log(_39004_LEVEL, _39004, session.getId(),ise);

				// An expired session is dropped from the map without destroy, unlike the general
				// failure path.
				it.remove();
				continue;
			} catch (Exception e) {
				if (logger.isLoggable(_39002_LEVEL))
					logger.log(_39002_LEVEL, _39002,
							session.getId(), e);

				session.destroy();
				it.remove();

				// After any other failure the buffer may end in partial bytes, so the batch is
				// stored only up to their start before the reset.
				if (storage != null) {
					try {
						// Example: two sessions end at offset 800 and a third fails after writing
						// up to 950. The mark is 800, so only the first 800 bytes are stored, with
						// the two entries.
						storage.storeEntries(fdbEntries, sbaos.getByteArray(), mark);
					} catch (IOException ioe) {
						if (logger.isLoggable(_37006_LEVEL)) {
							logger.log(_37006_LEVEL, _37006, ioe);
						}
					}
				}
				sbaos.reset();
				// Sessions already flushed no longer count toward the return value, and later
				// sessions are written into the reset buffer.
				sessionCount = 0;
				if (fdbEntries != null) fdbEntries.clear();
				continue;
			}

			it.remove();
			sessionCount++;

			// The size is checked after a session is added, so a batch can go over the limit by
			// one session. For example, sessions of 600,000 and 500,000 bytes give 1,100,000 >
			// 1,048,576, which ends the loop.
			if (sbaos.getCount() > MAX_JEUS_SESSION_SIZE) {
				if (logger.isLoggable(_37123_LEVEL))
					logger.log(_37123_LEVEL, _37123,
							new Object[] {
									String.valueOf(MAX_JEUS_SESSION_SIZE),
									String.valueOf(sbaos.getCount()),
									String.valueOf(sessionCount)});
				break;
			}
		}

		if (storage != null) {
			try {
				// Runs for every batch, including one in which no session was added.
				storage.storeEntries(fdbEntries, sbaos.getByteArray(), sbaos
						.getCount());
			} catch (IOException ioe) {
				if (logger.isLoggable(_37006_LEVEL)) {
					logger.log(_37006_LEVEL, _37006, ioe);
				}
			}

			fdbEntries.clear();
		}

		return sessionCount;
	}

	/**
	 * Under the session's write lock, writes the session's byte form to sbaos and returns an entry
	 * keyed by internal id, holding the start offset and length. Returns null without writing
	 * anything if the lock is not taken within WRITE_LOCK_TIMEOUT.
	 */
	private FileDBEntry serialize(DistributableSession session, SessionByteArrayOutputStream sbaos) throws Exception {

		if (session.getWriteLock().tryLock(WRITE_LOCK_TIMEOUT, TimeUnit.MILLISECONDS)) {
			try {

				ByteArraySession byte_session = session.getByteSession();
				// When there is no byte form yet, one is built from the session's metadata. Its
				// content is written through a separate thread-local stream so the shared batch
				// buffer is left untouched.
				if(byte_session == null){


					byte_session = new ByteArraySessionImpl();

					// initializing ByteSession's creationTime, lastAccessedTime, thisAccessedTime,
					// maxInactiveInterval with actual session's metadatas.
					// These metadatas needed to check expiration when filedb session is called.
					byte_session.initialize(session.getInternalId());
					byte_session.initialize(
							session.getCreationTime(),
							session.getLastAccessedTime(),
							session.getThisAccessedTime(),
							session.getMaxInactiveInterval());

					SessionByteArrayOutputStream sbaos_tmp = (SessionByteArrayOutputStream) Constants.SESSION_OUTPUT_STREAM.get();
					try{
						sbaos_tmp.reset();
						int start = sbaos_tmp.getCount();
						session.writeContent(sbaos_tmp);
						int end = sbaos_tmp.getCount();
						byte[] byte_data = new byte[(end-start)];
						System.arraycopy(sbaos_tmp.getByteArray(), start, byte_data, 0, (end-start));
						byte_session.setBytesData(byte_data);
					} catch (Exception e) {
						// If the content cannot be written, the byte form keeps null data instead
						// of failing the batch.
						byte_session.setBytesData(null);
					} finally{
						sbaos_tmp.clear();
					}
				}

				int start = sbaos.getCount();
				try {
					byte_session.writeSession(sbaos);
				} catch (Exception e) {
					throw e;
				}
				int end = sbaos.getCount();

				// Expiry is checked again after writing, so a session that expired meanwhile is
				// still written but its entry gets length -1.
				boolean valid = !session.isExpired();

				if (logger.isLoggable(_39003_LEVEL)) {
					logger.log(_39003_LEVEL, _39003,
							new Object[] {
									session.getInternalId(),
									String.valueOf(valid),
									String.valueOf(start),
									String.valueOf(end),
									String.valueOf((end-start))});
				}
				// Example: start 800 and end 1,300 give an entry at offset 800 with length 500, or
				// -1 if the session expired.
				FileDBEntry entry = new FileDBEntry(session.getInternalId(),
						start, (valid ? ((end - start)) : -1));
				entry.setTimeout(session.getMaxInactiveInterval());
				entry.setLastAccessedTime(session.getThisAccessedTime());

				return entry;
			} finally {
				session.getWriteLock().unlock();
			}

		} else {
			if (logger.isLoggable(_39005_LEVEL)) {
				logger.log(_39005_LEVEL, _39005,
						session.getInternalId(), session.getWriteLock().toString());
			}
			return null;
		}
	}

	/**
	 * Both counters report zero when no store is open.
	 */
	public int getPassivatedSessionsCount() {
		if (localStorage == null) {
			return 0;
		}
		return localStorage.size();
	}

	public long getPassivatedSessionsFileSize() {
		if (localStorage == null) return 0;

		return localStorage.fileSize();
	}
	
	/**
	 * Removes all sessions in the local storage that have passed their valid time.
	 */
	public void scavenge(){
		if (localStorage == null) return;
		List list = this.localStorage.getExpiredSessions();
		Iterator it=list.iterator();
		String key=null;
		while(it.hasNext()){
			key=(String)it.next();
			removeSession(key);
		}
	}



}
