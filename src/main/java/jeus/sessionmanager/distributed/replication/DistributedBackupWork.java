/*
 * Drains batches of local sessions from a blocking queue on a worker thread and replicates them to
 * the backup server through DynamicRemoteEngine; sendNow sends a single session on the caller's
 * thread instead. A batch is split into chunks: serializeSessions writes sessions into the
 * thread-local backup stream until its size passes MAX_BACKUP_BODY_SIZE, each chunk becomes one
 * SessionPacket, and backupSession sends it. Each session is written under its write lock, taken
 * with a timeout in serialize. A lock that cannot be taken makes serialize return null, which the
 * batch path treats as a skip and the single path as a retry. The backup stream is reset before
 * each use and cleared after it.
 */
package jeus.sessionmanager.distributed.replication;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import jeus.sessionmanager.Constants;
import jeus.sessionmanager.distributed.FileDBEntry;
import jeus.sessionmanager.distributed.network.SCAddress;
import jeus.sessionmanager.distributed.network.SessionPacket;
import jeus.sessionmanager.session.ByteArraySession;
import jeus.sessionmanager.session.ByteArraySessionImpl;
import jeus.sessionmanager.session.DistributableSession;
import jeus.sessionmanager.session.Session;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Session3;
import jeus.util.properties.JeusNetProperties;
import jeus.sessionmanager.util.SessionByteArrayOutputStream;

public class DistributedBackupWork implements Runnable {
    private static final JeusLogger logger = Constants.DISTRIBUTED_SESSION_LOGGER;

    /**
     * Half the network message limit; the check runs after each session is written, so a chunk can
     * exceed this by the size of its last session.
     */
    public static final long MAX_BACKUP_BODY_SIZE = JeusNetProperties.MESSAGE_MAX_SIZE / 2;

    /**
     * Milliseconds serialize waits for a session's write lock on each attempt.
     */
    public static final long WRITE_LOCK_TIMEOUT = 500;
    /**
     * Number of lock attempts serializeSession makes, so a single session can wait up to 10 × 500
     * = 5000 ms before it is given up.
     */
    public static final int WRITE_LOCK_CRITICAL_COUNT = 10;

    /**
     * Shared with the code that enqueues batches; this runnable takes from it.
     */
    private final BlockingQueue<DistributedBackupList> backupSessionQueue;
    private DynamicRemoteEngine dynamicRemoteEngine;
    private SCAddress localId;

    public DistributedBackupWork(BlockingQueue<DistributedBackupList> backupSessionQueue, DynamicRemoteEngine dynamicRemoteEngine, SCAddress localId) {
        this.backupSessionQueue = backupSessionQueue;
        this.dynamicRemoteEngine = dynamicRemoteEngine;
        this.localId = localId;
    }

    public void run() {
        DistributedBackupList backupList;
        for (;;) {
            try {
                // Blocks until a batch arrives.
                backupList = backupSessionQueue.take();
                if (backupList != null) processBackupLocalSessions(backupList);
            } catch(InterruptedException ie) {
                if (logger.isLoggable(JeusMessage_Session3._37046_LEVEL))
                    logger.log(JeusMessage_Session3._37046_LEVEL, JeusMessage_Session3._37046, backupSessionQueue.size());

                backupSessionQueue.clear();

                break;
            } catch(Throwable t) {
                if (logger.isLoggable(JeusMessage_Session3._37047_LEVEL))
                    logger.log(JeusMessage_Session3._37047_LEVEL, JeusMessage_Session3._37047, backupSessionQueue.size(), t);

                backupSessionQueue.clear();
            }
        }
    }

    /**
     * Only reports whether the backup peer is alive; callers can check it before queueing work.
     */
    public boolean needToBackup() {
        return dynamicRemoteEngine.isBackupAlive();
    }

    /**
     * Serializes and sends one session on the caller's thread; the success flag from
     * processBackupLocalSession is not passed back.
     */
    public void sendNow(DistributableSession distributableSession) throws IOException {
        processBackupLocalSession(distributableSession);
    }

    /**
     * Sends a batch in chunks; serializeSessions removes each session it writes or discards, and
     * the loop ends when the map is empty, a pass serializes nothing, or a send fails.
     */
    private void processBackupLocalSessions(DistributedBackupList backupList) {
        int size;
        Map sessionMap = backupList.get();

        if (sessionMap == null || sessionMap.isEmpty()) return;

        // Captured before sending so the final log can report size minus what is left, e.g. 50
        // queued and 3 left gives 47 sent.
        size = sessionMap.size();
        int processSize = 0;

        if (size > 0 && logger.isLoggable(JeusMessage_Session3._37122_LEVEL))
            logger.log(JeusMessage_Session3._37122_LEVEL, JeusMessage_Session3._37122, localId, dynamicRemoteEngine.getBackupServerName(), String.valueOf(size));

        boolean isSuccess = true;

        while (sessionMap.size() > 0) {
            // The same thread-local stream is reused for every chunk; resetting it here and
            // clearing it in finally keeps each packet to its own chunk.
            SessionByteArrayOutputStream os = (SessionByteArrayOutputStream) Constants.BACKUP_OUTPUT_STREAM.get();
            os.reset();

            try {
                int backupSize = serializeSessions(sessionMap, os);
                // Zero means every remaining entry was skipped (not distributable, or its lock was
                // busy), so another pass would loop without progress.
                if (backupSize == 0) break;
                // The packet carries the number of sessions in the chunk.
                SessionPacket sendPacket = SessionPacket.makeSessionPacket(localId.getSmName(), backupSize, os);

                if (dynamicRemoteEngine.backupSession(sendPacket)) {
                    processSize += backupSize;
                } else {
                    // A failed send stops the batch; sessions not yet serialized stay in the map
                    // and are logged below.
                    isSuccess = false;
                    if (logger.isLoggable(JeusMessage_Session3._37044_LEVEL))
                        logger.log(JeusMessage_Session3._37044_LEVEL, JeusMessage_Session3._37044, new String[]{localId.getServerName(), dynamicRemoteEngine.getBackupServerName()});
                    break;
                }
            } finally {
                os.clear();
            }
        }

        // Whatever is left in the map was never sent, because a send failed before it was reached
        // or it could not be serialized.
        if (logger.isLoggable(JeusMessage_Session3._39307_LEVEL)) {
            Collection not_resolved_session = sessionMap.values();
            for (Iterator iterator = not_resolved_session.iterator(); iterator.hasNext();) {
                Session session = (Session) iterator.next();
                logger.log(JeusMessage_Session3._39307_LEVEL, JeusMessage_Session3._39307, new Object[]{localId.getServerName(), session.getId(), session.getConcurrentAccessCount()});
            }
        }

        if (isSuccess && logger.isLoggable(JeusMessage_Session3._37103_LEVEL))
            logger.log(JeusMessage_Session3._37103_LEVEL, JeusMessage_Session3._37103, new Object[]{localId, dynamicRemoteEngine.getBackupServerName(), String.valueOf(size - sessionMap.size())});

        // Leftover sessions are dropped from this batch, not retried.
        sessionMap.clear();
    }

    /**
     * Single-session path: serializes with retries, then sends a one-session packet; false means
     * the session was skipped or the send failed.
     */
    private boolean processBackupLocalSession(DistributableSession session) {
        SessionByteArrayOutputStream os = (SessionByteArrayOutputStream) Constants.BACKUP_OUTPUT_STREAM.get();
        os.reset();

        try {
            if (!serializeSession(session, os))
                return false;

            SessionPacket sendPacket = SessionPacket.makeSessionPacket(localId.getSmName(), 1, os);

            if (!dynamicRemoteEngine.backupSession(sendPacket)) {
                if (logger.isLoggable(JeusMessage_Session3._37044_LEVEL))
                    logger.log(JeusMessage_Session3._37044_LEVEL, JeusMessage_Session3._37044, new String[]{localId.getServerName(), dynamicRemoteEngine.getBackupServerName()});

                return false;
            }
        } finally {
            os.clear();
        }

        if (logger.isLoggable(JeusMessage_Session3._37105_LEVEL))
            logger.log(JeusMessage_Session3._37105_LEVEL, JeusMessage_Session3._37105, new Object[]{localId, dynamicRemoteEngine.getBackupServerName(), session.getId()});

        return true;
    }

    /**
     * Writes sessions from the map into os, removing each one that is written, expired or failed,
     * and returns how many were written. An entry whose lock can't be taken stays in the map for a
     * later pass. A null os is replaced by the thread-local backup stream.
     */
    public static int serializeSessions(Map sessionMap, SessionByteArrayOutputStream os) {
        int backupSize = 0;

        List<FileDBEntry> fileDBEntries = null;

        if (os == null) {
            os = (SessionByteArrayOutputStream) Constants.BACKUP_OUTPUT_STREAM.get();
            os.reset();
        }

        FileDBEntry fileDBEntry;

        for (Iterator i = sessionMap.values().iterator(); i.hasNext();) {
            Object obj = i.next();
            // Entries that are not DistributableSession are left in the map untouched.
            if (!(obj instanceof DistributableSession))
                continue;

            DistributableSession session = ((DistributableSession)obj);

            // Expired sessions are removed without being written.
            if(session.isExpired()) {
                if (logger.isLoggable(JeusMessage_Session3._39004_LEVEL))
                    logger.log(JeusMessage_Session3._39004_LEVEL, JeusMessage_Session3._39004, session.getId());

                i.remove();
                continue;
            }

            fileDBEntry = null;
            // Stream position before this session, used to trim a failed write.
            int start = os.getCount();

            try {
                fileDBEntry = serialize(session, os);
                if(fileDBEntry == null) continue;

                if (fileDBEntries != null) fileDBEntries.add(fileDBEntry);
            } catch(IllegalStateException ise) {
                if (logger.isLoggable(JeusMessage_Session3._39004_LEVEL))
                    logger.log(JeusMessage_Session3._39004_LEVEL, JeusMessage_Session3._39004, session.getId(), ise);

                i.remove();
                continue;
            } catch(Exception e) {
                if (logger.isLoggable(JeusMessage_Session3._39002_LEVEL))
                    logger.log(JeusMessage_Session3._39002_LEVEL, JeusMessage_Session3._39002, session.getId(), e);

                // Any other serialization failure destroys the session as well as removing it.
                session.destroy();
                i.remove();

                // the stream may hold a partial write of this session, so only that is dropped; the
                // sessions written before it stay in the chunk
                byte[] written = Arrays.copyOf(os.getByteArray(), start);
                os.reset();
                os.writeBytes(written);

                if (fileDBEntries != null) fileDBEntries.clear();
                continue;
            }

            i.remove();
            ++backupSize;

            // Checked after each write: with a limit of 1000 and 400-byte sessions, the third
            // write reaches 1200, so the chunk closes with three sessions and the rest wait for
            // the next pass.
            if (os.getCount() > MAX_BACKUP_BODY_SIZE) {
                if (logger.isLoggable(JeusMessage_Session3._37123_LEVEL))
                    logger.log(JeusMessage_Session3._37123_LEVEL, JeusMessage_Session3._37123, new Object[]{String.valueOf(MAX_BACKUP_BODY_SIZE), String.valueOf(os.getCount()), String.valueOf(backupSize)});

                break;
            }
        }

        return backupSize;
    }

    /**
     * Unlike serializeSessions, this resets os before each attempt so it holds one session only,
     * and retries a busy lock up to WRITE_LOCK_CRITICAL_COUNT times.
     */
    private boolean serializeSession(DistributableSession session, SessionByteArrayOutputStream os) {
        if (session.isExpired()) {
            if (logger.isLoggable(JeusMessage_Session3._39004_LEVEL))
                logger.log(JeusMessage_Session3._39004_LEVEL, JeusMessage_Session3._39004, session.getId());
            return false;
        }

        if (os == null) {
            os = (SessionByteArrayOutputStream) Constants.BACKUP_OUTPUT_STREAM.get();
            os.reset();
        }

        boolean result = false;
        FileDBEntry fileDBEntry = null;
        int criticalCnt = 0;

        while (criticalCnt < WRITE_LOCK_CRITICAL_COUNT) {
            os.reset();

            try {
                fileDBEntry = serialize(session, os);
                if (fileDBEntry == null) {
                    // Lock timed out; the next attempt starts from an empty stream.
                    criticalCnt++;
                    continue;
                }
            } catch(IllegalStateException ise) {
                if (logger.isLoggable(JeusMessage_Session3._39004_LEVEL))
                    logger.log(JeusMessage_Session3._39004_LEVEL, JeusMessage_Session3._39004, session.getId(), ise);

                return false;
            } catch(Exception e) {
                if (logger.isLoggable(JeusMessage_Session3._39002_LEVEL))
                    logger.log(JeusMessage_Session3._39002_LEVEL, JeusMessage_Session3._39002, session.getId(), e);

                session.destroy();

                return false;
            }

            result = true;
            break;
        }

        // Reached when every attempt timed out on the lock; the log includes the session's
        // concurrent access count.
        if (!result) {
            if (logger.isLoggable(JeusMessage_Session3._39307_LEVEL))
                logger.log(JeusMessage_Session3._39307_LEVEL, JeusMessage_Session3._39307, new Object[]{localId.getServerName(), session.getId(), session.getConcurrentAccessCount()});

            return false;
        } else {
            return true;
        }
    }

    /**
     * Writes one session to os while holding its write lock and returns an entry with its offset
     * and length in os, or null when the lock is not obtained within WRITE_LOCK_TIMEOUT.
     */
    private static FileDBEntry serialize(DistributableSession session, SessionByteArrayOutputStream os) throws Exception {
        if (session.getWriteLock().tryLock(WRITE_LOCK_TIMEOUT, TimeUnit.MILLISECONDS)) {
            try {
                ByteArraySession byteArraySession = session.getByteSession();

                int start;
                int end;

                // Without a cached byte form, one is built from the session's id, times and
                // written content.
                if (byteArraySession == null) {
                    byteArraySession = new ByteArraySessionImpl();
                    byteArraySession.initialize(session.getInternalId());
                    byteArraySession.initialize(session.getCreationTime(),
                            session.getLastAccessedTime(),
                            session.getThisAccessedTime(), session.getMaxInactiveInterval());

                    // A separate thread-local stream holds the content, so resetting it leaves the
                    // chunk being built in os intact.
                    SessionByteArrayOutputStream lo = (SessionByteArrayOutputStream) Constants.SESSION_OUTPUT_STREAM.get();

                    try {
                        lo.reset();
                        start = lo.getCount();
                        session.writeContent(lo);
                        end = lo.getCount();
                        byte[] byteData = new byte[end - start];
                        System.arraycopy(lo.getByteArray(), start, byteData, 0, end - start);
                        byteArraySession.setBytesData(byteData);
                    } catch (Exception e) {
                        byteArraySession.setBytesData(null);
                    } finally {
                        lo.clear();
                    }
                }

                start = os.getCount();
                try {
                    byteArraySession.writeSession(os);
                } catch (Exception e) {
                    throw e;
                }
                end = os.getCount();

                // Re-checked after the write, since the session may have expired meanwhile.
                boolean valid = !session.isExpired();
                if (logger.isLoggable(JeusMessage_Session3._39003_LEVEL))
                    logger.log(JeusMessage_Session3._39003_LEVEL, JeusMessage_Session3._39003, new Object[]{session.getInternalId(), String.valueOf(valid), String.valueOf(start), String.valueOf(end), String.valueOf(end - start)});

                // Length -1 marks a session found expired after the write; a valid session written
                // from offset 300 to 700 gets length 400.
                FileDBEntry fileDBEntry = new FileDBEntry(session.getInternalId(), start, (valid ? end - start : -1L));
                fileDBEntry.setTimeout(session.getMaxInactiveInterval());
                fileDBEntry.setLastAccessedTime(session.getThisAccessedTime());

                return fileDBEntry;
            } finally {
                // Unlocks only on the branch where tryLock succeeded.
                session.getWriteLock().unlock();
            }
        } else {
            if (logger.isLoggable(JeusMessage_Session3._39005_LEVEL))
                logger.log(JeusMessage_Session3._39005_LEVEL, JeusMessage_Session3._39005, session.getInternalId(), session.getWriteLock().toString());

            return null;
        }
    }
}
