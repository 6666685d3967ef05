/*
 * Keeps serialized distributed sessions in one of two alternating files, with an in-memory map
 * from session key to FileDBEntry (start offset and length of the record). Stores append records
 * at the active file's pointer. Purge and migrating loads mark the old record dead by writing -1
 * over its second int, and each dead record counts as a hole. Once holes pass a configured count
 * and ratio, packing copies the live records into the other file and switches to it. At startup
 * the constructor opens whichever file was modified within the last day, and recover scans it to
 * rebuild the map; the methods that move the shared file pointer synchronize on the instance.
 */
package jeus.sessionmanager.distributed;

import static jeus.util.message.JeusMessage_Session3.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jeus.sessionmanager.Constants;
import jeus.sessionmanager.session.ByteArraySession;
import jeus.sessionmanager.session.ByteArraySessionImpl;
import jeus.util.ErrorMsgManager;
import jeus.util.SafeCastingUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.server.JeusEnvironment;

/**
 * A DB class for the file store.
 */
final class FileDB {
    private static final JeusLogger logger = Constants.DISTRIBUTED_SESSION_LOGGER;
    /**
     * Fallback directory, used when no path is configured or the configured one cannot be used as
     * a directory.
     */
    public static final String DEFAULT_SESSION_DB_PATH = JeusEnvironment.currentServerContext().getSessionDirPath() + File.separator + "distributed";
    
    /**
     * Written into a record's second int, the id length; recover treats any id length of zero or
     * less as a dead record and skips it.
     */
    private static final int INVALID_SESSION = -1;

    private String serverName = JeusEnvironment.currentServerContext().getServerName();
    private String domainName = JeusEnvironment.currentServerContext().getDomainName();
    private String fileDBPath;
    private String fileDBName;

    /**
     * (key, file address) map
     */
    private Map table = new ConcurrentHashMap();
    /**
     * Active file; every read and write moves its single pointer, so methods that seek elsewhere
     * restore it, and new records land wherever the pointer stands, which after recover or packing
     * is the end of the file.
     */
    private RandomAccessFile DBfile;

    /**
     * The two alternating files, suffixed _1 and _2; trigger says which one DBfile currently is.
     */
    private File file1;
    private File file2;
    /**
     * file hole count in file
     */
    private int numHole = 0;

    /**
     * Supplies the configured directory, the minimum hole count and the packing rate.
     */
    private DistributedManagerConfig desc;
    /**
     * 1 : file1, 2 : file 2 it is for packing
     */
    private int trigger;

    /**
     * The file name is server name plus dbName, and the path must be resolved before makeDBFile
     * builds file names from it; recover is not run here, so the map stays empty until it is
     * called.
     */
    public FileDB(String dbName, DistributedManagerConfig desc) throws IOException {
        {
            fileDBName = serverName +"_" + dbName;
        }
        this.desc = desc;
        initFileDbPath();
        makeDBFile();
    }
    
    /**
     * close the FileDB
     */
    public void destroy() {
        if (table != null) table.clear();
        if (DBfile != null) {
            try {
                DBfile.close();
            } catch (IOException ignored) {
            }
        }
    }
    
    public String getFileDbPath() {
        return fileDBPath;
    }

    /**
     * A configured path gets the domain appended, e.g. "/data" with domain "d1" gives "/data/d1".
     * It falls back to the default when mkdirs fails or the path is a regular file; the default
     * directory itself is created later by makeDBFile.
     */
    private void initFileDbPath() {
        fileDBPath = desc.getFilePath();
        if (fileDBPath == null) {
            fileDBPath = DEFAULT_SESSION_DB_PATH;
        } else {
            {
                fileDBPath += File.separator + domainName;
            }
        }

        File pathTester = new File(fileDBPath);
        if (!pathTester.exists()) {
            if (!pathTester.mkdirs()) {
                if (logger.isLoggable(_37025_LEVEL)) {
                    logger.log(_37025_LEVEL, _37025, fileDBPath);
                }
                fileDBPath = DEFAULT_SESSION_DB_PATH;
            }
        } else if (pathTester.isFile()) {
            if (logger.isLoggable(_37026_LEVEL)) {
                logger.log(_37026_LEVEL, _37026, fileDBPath);
            }
            fileDBPath = DEFAULT_SESSION_DB_PATH;
        }
    }

    private void makeDBFile() throws IOException {
        String fileName = fileDBPath + File.separator + fileDBName + "_1" + ".fdb";

        file1 = new File(fileName);
        if (!file1.exists() && file1.getParent() != null) {
            new File(file1.getParent()).mkdirs();
        }
        fileName = fileDBPath + File.separator + fileDBName + "_2" + ".fdb";

        file2 = new File(fileName);
        if (!file2.exists() && file2.getParent() != null) {
            new File(file1.getParent()).mkdirs();
        }

        // check the files for recovery and use the one with the later timeout

        long file1Time = -1;
        long file2Time = -1;
        // One day in milliseconds; only files modified within this window are reused.
        long timeOut = 24 * 60 * 60 * 1000L;

        long curTime = System.currentTimeMillis();
        if (file1.exists() && file1.length() > 0) {
            file1Time = file1.lastModified();
            // Remaining time of the window: a file modified 2 hours ago gives about 22 hours
            // (positive, reusable), one modified 30 hours ago gives a negative value; missing or
            // empty files keep -1.
            file1Time = file1Time + timeOut - curTime;
        }

        if (file2.exists() && file2.length() > 0) {
            file2Time = file2.lastModified();
            file2Time = file2Time + timeOut - curTime;
        }

        boolean doRecover;
        if (file1Time > 0 || file2Time > 0) {
            doRecover = true;
        } else {
            doRecover = false;
        }

        if (doRecover) {
            // The larger remaining time means the more recently modified file, and ties go to
            // file1; e.g. file1 at -1 and file2 positive selects file2.
            if (file1Time >= file2Time) { // last timeout
                trigger = 1;
                DBfile = new RandomAccessFile(file1, "rw");
            } else {
                trigger = 2;
                DBfile = new RandomAccessFile(file2, "rw");
            }
            if (logger.isLoggable(_37027_LEVEL)) {
                logger.log(_37027_LEVEL, _37027, new String[] { getDBFileName(), String.valueOf(DBfile.length()) });
            }
        } else {
            // Neither file is recent and non-empty, so both are deleted and file1 starts empty.
            file1.delete();
            file2.delete();
            trigger = 1;
            DBfile = new RandomAccessFile(file1, "rw");
        }
    }

    /**
     * get entry size
     *
     * @return entry size
     */
    public int size() {
        return table.size();
    }

    /**
     * get file size
     *
     * @return file size
     */
    public long fileSize() {
        // Reports the pointer position rather than the file length, which match once the pointer
        // sits at the end; -1 on an I/O error.
        long size = -1;
        try {
            size = DBfile.getFilePointer();
        } catch (IOException ignored) {
        }
        return size;
    }

    /**
     * Path of the active file, used only in log messages.
     */
    private String getDBFileName() {
        File cfile = null;
        if (trigger == 1) {
            cfile = file1;
        } else {
            cfile = file2;
        }

        return (cfile == null) ? "null" : cfile.getAbsolutePath();
    }

    /**
     * load a entry
     *
     * @param entry a entry
     * @return a entry object
     * @throws IOException
     */
    public synchronized byte[] load(FileDBEntry entry) throws IOException {
        // Reads the whole raw record, header included, and puts the pointer back so later appends
        // still go to the same place.
        byte[] obj = new byte[SafeCastingUtil.casting2Int(entry.length)];

        long originalPointer = DBfile.getFilePointer();
        DBfile.seek(entry.startAdd);
        DBfile.readFully(obj);
        DBfile.seek(originalPointer);

        return obj;
    }

    /**
     * get expired session.
     *
     * @return a list of expired session
     */
    public List getExpiredSessions() {
        LinkedList list = new LinkedList();
        Enumeration e = ((ConcurrentHashMap)table).elements();
        FileDBEntry entry = null;
        while (e.hasMoreElements()) {
            entry = (FileDBEntry) e.nextElement();
            if (!entry.isValid()) {
                list.add(entry.key);
            }
        }
        return list;
    }

    /**
     * migrate a session to this server
     *
     * @param key     session key
     * @param migrate if session key will be remove
     * @return a session object
     * @throws IOException
     */
    public ByteArraySession load(String key, boolean migrate) throws IOException {
        // Reading and tombstoning happen under the lock; deserializing the copied bytes happens
        // outside it. Non-I/O failures are rethrown as IOException carrying only the message.
        byte[] obj = null;
        synchronized (this) {
            FileDBEntry entry = (FileDBEntry) table.get(key);
            if (entry == null) {
                return null;
            }

            obj = new byte[SafeCastingUtil.casting2Int(entry.length)];
            long originalPointer = DBfile.getFilePointer();
            DBfile.seek(entry.startAdd);
            DBfile.readFully(obj);
            if (migrate) {
                table.remove(key);
                // Skips the 4-byte record length so the -1 lands on the id length.
                DBfile.seek(entry.startAdd + 4);
                DBfile.writeInt(INVALID_SESSION);
                numHole++;
            }
            DBfile.seek(originalPointer);
        }

        ByteArraySession fileDBSession = new ByteArraySessionImpl();
        try {
            fileDBSession.readSession(obj);
        } catch (Exception e) {
            if (e instanceof IOException) {
                throw (IOException) e;
            } else {
                throw new IOException(e.getMessage());
            }
        }

        return fileDBSession;
    }

    /**
     * store a entry list
     *
     * @param entries FileDB entry list
     * @param buf     a byte array
     * @param buflen  length of buf
     * @throws IOException
     */
    public synchronized void storeEntries(List entries, byte[] buf, int buflen) throws IOException {
        // buf holds the records back to back, and each entry's startAdd is its offset inside buf,
        // turned into a file address by adding the pointer at write time, e.g. offset 120 written
        // at pointer 4096 becomes 4216. Packing runs first so the addresses refer to the file
        // actually written. An existing record for the same key is purged and counted as a hole.
        // Entries with negative length are only logged, though their bytes are still written.
        packing();

        long filePointer = DBfile.getFilePointer();
        DBfile.write(buf, 0, buflen);

        Iterator i = entries.iterator();
        while (i.hasNext()) {
            FileDBEntry entry = (FileDBEntry) i.next();

            purge(entry.key);
            if (entry.length >= 0) {
                entry.startAdd += filePointer;
                table.put(entry.key, entry);
            } else {
                if (logger.isLoggable(_37085_LEVEL)) {
                    logger.log(_37085_LEVEL, _37085, entry.key);
                }
            }
        }
    }

    /**
     * store a entry
     *
     * @param entry  a entry
     * @param buf    a byte array
     * @param buflen length of buf
     * @throws IOException
     */
    public synchronized void storeEntry(FileDBEntry entry, byte[] buf, int buflen) throws IOException {
        // Same steps as storeEntries for a single record: pack if needed, append, purge the old
        // record for the key, then register the entry with its absolute address.
        packing();
        long filePointer = DBfile.getFilePointer();
        DBfile.write(buf, 0, buflen);

        purge(entry.key);
        if (entry.length >= 0) {
            entry.startAdd += filePointer;
            table.put(entry.key, entry);
        } else {
            if (logger.isLoggable(_37085_LEVEL)) {
                logger.log(_37085_LEVEL, _37085, entry.key);
            }
        }
    }

    /**
     * remove a entry
     *
     * @param key session key
     * @return a entry
     * @throws IOException
     */
    public synchronized boolean purge(Object key) throws IOException {
        // An unknown key returns false and leaves the file untouched; otherwise the map entry is
        // dropped, and its record is marked dead and counted as a hole.
        FileDBEntry entry = (FileDBEntry) table.remove(key);
        if (entry == null) return false;

        numHole++;  //count one more hole
        long filePointer = DBfile.getFilePointer();
        DBfile.seek(entry.startAdd + 4);
        DBfile.writeInt(INVALID_SESSION);
        DBfile.seek(filePointer);

        return true;
    }

    public synchronized void packing() throws IOException {
        //1. file hole count >  desc.getFileMinHole().
        //2. hole count ratio >= packing rate
        int minHole = desc.getFileMinHole();
        float packingRate = desc.getFilePackingRate();
        // Packs only when holes exceed the minimum and holes per live entry reach the rate. E.g.
        // minimum 10 and rate 0.5: 20 holes over 30 entries gives 0.67, so it packs. With an empty
        // map the float division yields infinity or NaN; infinity passes the rate check, NaN does
        // not.
        if ((numHole <= minHole) || ((float) numHole / table.size() < packingRate)) {
            return;
        }

        RandomAccessFile newDBfile;
        if (trigger == 1) {
            newDBfile = new RandomAccessFile(file2, "rw");
        } else {
            newDBfile = new RandomAccessFile(file1, "rw");
        }
        // The target file is truncated so leftovers from its previous use cannot follow the copied
        // records.
        newDBfile.setLength(0);

        Iterator i = table.values().iterator();

        while (i.hasNext()) {
            FileDBEntry entry = (FileDBEntry) i.next();
            byte[] buffer = new byte[SafeCastingUtil.casting2Int(entry.length)];

            DBfile.seek(entry.startAdd);
            DBfile.readFully(buffer);
            // Records are laid out contiguously in map iteration order, and each entry's address
            // is rewritten in place.
            entry.startAdd = newDBfile.getFilePointer();
            newDBfile.write(buffer);
        }

        // The old file is emptied before closing, so a later makeDBFile finds only the packed file
        // non-empty.
        DBfile.setLength(0);
        DBfile.close(); //free file
        DBfile = newDBfile;
        if (trigger == 1) {
            trigger = 2;
        } else {
            trigger = 1;
        }

        // The new file's pointer is left at its end, so following appends continue after the live
        // records.
        numHole = 0;
        return;
    }

    public synchronized void recover() {
        try {
            if (DBfile.length() <= 0) return;
        } catch (IOException ioe) {
            return;
        }
        try {
            long length = DBfile.length();
            if (length <= 0) return;
            if (logger.isLoggable(_37028_LEVEL)) {
                logger.log(_37028_LEVEL, _37028, DBfile.toString());
            }
            // Record layout: int total length including itself, int id length, id bytes, then
            // optionally long last access time, long creation time and int inactive interval in
            // seconds; any remaining bytes are skipped.
            while (DBfile.getFilePointer() < length) {
                long ptr = DBfile.getFilePointer();
                int count = 0;

                int slen = DBfile.readInt();
                count += 4;

                // A length of zero or less would make the loop stop advancing, so it is treated as
                // corruption, which empties the map and the file.
                if (slen <= 0) {
                    throw new IOException(ErrorMsgManager.getLocalizedString(_37029, new String[] { getDBFileName(), String.valueOf(slen) }));
                }

                int idlen = DBfile.readInt();
                count += 4;

                // Dead record (id overwritten with -1): jump to the next record using its total
                // length.
                if (idlen <= 0) {
                    DBfile.seek(ptr + slen);
                    continue;
                }

                byte[] sid = new byte[idlen];
                DBfile.readFully(sid);
                count += idlen;

                String sessionId = new String(sid);

                boolean valid = true;
                long thisAccessTime = 0;
                int inactiveIntval = 0;

                // Only records longer than the header and id carry times. E.g. last accessed 3600
                // s ago with an interval of 1800 marks it expired, and it is counted as a hole.
                if (count < slen) {
                    thisAccessTime = DBfile.readLong();
                    count += 8;
                    @SuppressWarnings("unused")
                    long thisCreateTime = DBfile.readLong();
                    count += 8;
                    inactiveIntval = DBfile.readInt();
                    count += 4;

                    long intervalInSec = (System.currentTimeMillis() - thisAccessTime) / 1000;
                    int thisInterval = SafeCastingUtil.casting2Int(intervalInSec);
                    if (thisInterval > inactiveIntval) { // this is timeout session)
                        valid = false;
                        numHole++;
                        if (logger.isLoggable(_37095_LEVEL)) {
                            logger.log(_37095_LEVEL, _37095, sessionId);
                        }
                    }
                }

                if (valid) {
                    FileDBEntry entry = new FileDBEntry(sessionId, ptr, slen);
                    entry.setTimeout(inactiveIntval);
                    entry.setLastAccessedTime(thisAccessTime);

                    // Records appear in write order, so a later record for the same key replaces
                    // the earlier one, which becomes a hole.
                    if (table.put(sessionId, entry) != null) {
                        numHole++; // count duplicated one
                    }
                }

                // Fewer bytes skipped than requested means the record runs past the end of the
                // file.
                int skip = slen - count;
                if (skip != DBfile.skipBytes(skip)) {
                    throw new IOException(ErrorMsgManager.getLocalizedString(_37032, getDBFileName()));
                }
            }
        } catch (IOException ioe) {
            // On an I/O error every session is dropped and the file truncated, so nothing partial
            // is kept.
            table.clear();
            try {
                DBfile.setLength(0);
            } catch (Exception ignore) {
            }
            if (logger.isLoggable(_37034_LEVEL)) {
                logger.log(_37034_LEVEL, _37034, ioe);
            }
        } catch (Throwable t) {
            if (logger.isLoggable(_37900_LEVEL)) {
                logger.log(_37900_LEVEL, _37900, t);
            }
            // For unexpected errors the file is first copied aside, then emptied as well.
            copyFileDB();
            table.clear();
            try {
                DBfile.setLength(0);
            } catch (Exception ignore) {
            }
        }

        if (logger.isLoggable(_37033_LEVEL)) {
            logger.log(_37033_LEVEL, _37033, new String[] { getDBFileName(), String.valueOf(table.size()), String.valueOf(numHole) });
        }
    }

    /**
     * Copies the whole active file in 2048-byte chunks to "<name>-<millis>.fdb" in the same
     * directory, stopping at end of file or once the original length is copied; on failure it logs
     * and returns.
     */
    private void copyFileDB() {
        final int BUFFER_SIZE = 2048;
        FileOutputStream fos = null;
        String badFileName = fileDBPath + File.separator + fileDBName + "-" + System.currentTimeMillis() + ".fdb";
        byte[] tempBuffer = new byte[BUFFER_SIZE];
        try {
            fos = new FileOutputStream(badFileName); // this is backup file

            // read the original file from the begining
            DBfile.seek(0);
            long totalLen = DBfile.length();
            int readBytes = 0;
            while(totalLen > 0) {
                readBytes = DBfile.read(tempBuffer, 0, BUFFER_SIZE);
                if(readBytes < 0) {
                    break; // has no data
                }
                fos.write(tempBuffer, 0, readBytes);
                totalLen -= readBytes;
            }

        } catch (Exception ex) {
            // We could not protect the file because of this error
            if (logger.isLoggable(_37901_LEVEL)) {
                logger.log(_37901_LEVEL, _37901, new Object[]{DBfile, badFileName }, ex);
            }
            return;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignore) {
                }
            }
        }

        if (logger.isLoggable(_37902_LEVEL)) {
            logger.log(_37902_LEVEL, _37902, new Object[]{DBfile, badFileName });
        }
    }

    /**
     * Returns the map's live key view, so it reflects later stores and purges.
     */
    public Set getSessionKeys() {
        if (table != null) {
            return table.keySet();
        } else {
            return new HashSet();
        }
    }

    /**
     * remove all entries
     */
    public void clear() {
        // Empties the map and truncates the file, ignoring truncation errors; the pointer moves
        // back to the new end.
        table.clear();
        try {
            DBfile.setLength(0);
        } catch (Exception ignore) {
        }
    }
}
