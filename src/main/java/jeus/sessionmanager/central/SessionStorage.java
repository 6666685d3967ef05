/*
 * Keeps serialized session values in an append-only random access file and indexes them in memory
 * by session key, each index entry holding the byte position and length of the value. store
 * appends the bytes and maps the key to them, and load seeks to the recorded spot and then puts
 * the file pointer back so appends keep landing at the end. Removals and overwrites only drop or
 * replace the index entry, counting the abandoned region as a hole. Once holes pass both a count
 * floor and a share of live entries, the next write copies every live value into the other of two
 * files and switches to it. File I/O runs under the storage instance's lock and multi-step index
 * work under the table's lock.
 */
package jeus.sessionmanager.central;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;

import jeus.sessionmanager.Constants;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Session0;
import jeus.util.message.JeusMessage_Session2;

public class SessionStorage {

	private static final JeusLogger logger = Constants.CENTRAL_SESSION_LOGGER;

	private String fileDBPath;
    private String fileDBName;
    /**
     * The two data files; only one is open as DBfile at a time, and packing alternates between
     * them.
     */
    private File file1;
    private File file2;
    /**
     * The open data file; its pointer sits at the end of written data so each write appends.
     */
    private RandomAccessFile DBfile;
    /**
     * Maps a session key to the location of its latest value; keys compare by session id only.
     */
    private final Hashtable<SessionStorageEntryKey, SessionStorageEntry> table;
    /**
     * Count of file regions no longer referenced by the table, raised by overwrites and removals
     * and reset to zero by packing.
     */
    private int	numHole = 0;
    /**
     * Packing starts when numHole divided by the live entry count reaches this ratio and numHole
     * also exceeds minHole.
     */
    private float packingRate = 0.5f;
    private int	minHole = 1000;
    /**
     * Removal timeout in milliseconds, compared against idle time in removeSession; -1 turns
     * expiry off.
     */
    private AtomicLong removalTO;
    /**
     * Starts true, so the first packing writes to file2, the next to file1, and so on.
     */
    private final Switch trigger = new Switch(true);

    public SessionStorage(String dbPath, String dbName, long removalTO, int initCap) throws SessionServerException {
        this.fileDBPath = dbPath;
        this.fileDBName = dbName;
        this.removalTO  = new AtomicLong(removalTO);
        this.table = new Hashtable<SessionStorageEntryKey, SessionStorageEntry>(initCap);
        makeDBFile();
    }
	
	/**
	 * Builds <path>/<name>1.fdb and <path>/<name>2.fdb, creating the parent directory, and opens
	 * only the first; the second is opened by packing. Mode "rw" creates a missing file without
	 * truncating an existing one. An I/O failure is rethrown as SessionServerException.
	 */
	private void makeDBFile() throws SessionServerException {
            try {
                String fileName = fileDBPath + File.separator + fileDBName + "1" + ".fdb";
				file1 = new File(fileName);
				String parent = file1.getParent();
				if(parent != null) new File(parent).mkdirs();

                fileName = fileDBPath + File.separator + fileDBName + "2" + ".fdb";
				file2 = new File(fileName);
				DBfile = new RandomAccessFile(file1, "rw");
			} catch (IOException ex) { 
				throw new SessionServerException(JeusMessage_Session2._21020,ex);
			}
	}
	///////////////////////////////////////////// 
	// class setting 
	/////////////////////////////////////////////	

	public int getSessionSize() {
		return table.size(); // number of stored entries
	}

	public void setPackingRate(float rate) {
		this.packingRate = rate;
	}

	public float getPackingRate() {
		return this.packingRate;
	}

	public void setMinHole(int num) {  
		this.minHole = num;
	}

	public int getMinHole() {  
		return this.minHole;
	}
	public int size() {
		return table.size();
	}
	
	/**
	 * Returns a snapshot of session ids, copied under the table lock because iterating a Hashtable
	 * view needs that lock; an empty table returns a fresh empty vector without locking.
	 */
	public Vector<String> getAllEntryKeys()
	{
		if(table.size()==0) {
			return new Vector<String>();
		}
	
		Vector<String> sessionIdList = new Vector<String>(table.size());
		synchronized(table) {
			for(SessionStorageEntryKey entryKey : table.keySet()) {
				sessionIdList.add(entryKey.key);
			}
		}
		return sessionIdList;
	}
	///////////////////////////////////////////// 
	// Service for SessionServer
	/////////////////////////////////////////////	

	public void store(Entry key, byte[] value) throws SessionServerException{
		try {
            SessionStorageEntryKey entryKey = new SessionStorageEntryKey(key);
			// Holding the storage lock across both steps keeps the append and the index update
			// together, so packing cannot run between them and leave the new entry out of the
			// copy.
			synchronized (this) {
				SessionStorageEntry entry  = write(value);
				addEntry(entryKey, entry);
			}

        } catch (IOException e) {
			throw new SessionServerException(JeusMessage_Session2._21022, e);
		}

	}

	/**
	 * When remove is true, the key is dropped from the index and its region counted as a hole
	 * before the bytes are read; the bytes stay on disk until packing. A missing key throws
	 * SessionServerException without touching the file.
	 */
	public byte[] load(Entry key, boolean remove) throws SessionServerException{
		try {
            SessionStorageEntryKey entryKey = new SessionStorageEntryKey(key);
			SessionStorageEntry entry = remove ? removeEntry(entryKey) : getEntry(entryKey);
			return loadEntry(entry);
		} catch (IOException e) {
			throw new SessionServerException(JeusMessage_Session2._21024, e);
		} 
	}

	public byte[] load(Entry key) throws SessionServerException {
		return load(key, false);
	}

    /**
     * Only the id matters for lookup, since key equality ignores the time fields left at zero
     * here.
     */
    public boolean isExist(String id) {
        SessionStorageEntryKey key = new SessionStorageEntryKey(id);
        synchronized(table) {
            return table.containsKey(key);
        }
    }


	
	///////////////////////////////////////////// 
	// Real Work Methods
	/////////////////////////////////////////////	
	
	public synchronized long fileSize() {
		try {
			return DBfile.getFilePointer();
		} catch (IOException ex) {
			return -1;
		}
	}

    /**
     * Example with minHole 1000 and packingRate 0.5: 1200 holes over 2000 entries gives 0.6 and
     * packs first, while 1200 over 3000 gives 0.4 and does not. With an empty table and holes
     * above minHole, the float division yields infinity, which also triggers packing.
     */
    private synchronized SessionStorageEntry write(byte[] obj) throws IOException {
        if (numHole > minHole && (((float)numHole)/((float)table.size())) >= packingRate) {
            packing();
        }

        // The entry records the pointer before the bytes go out, which is the start of the new
        // region; the write in finally then advances the pointer by obj.length.
        long filePointer = DBfile.getFilePointer();
        try {
            return new SessionStorageEntry(filePointer, obj.length);
        } finally {
            DBfile.write(obj);
        }
    }

    // load object from file
    private synchronized byte[] loadEntry(SessionStorageEntry e) throws IOException
	{
		// The current pointer is saved and restored around the read so the next write still
		// appends at the end instead of overwriting data after this entry.
		byte[] obj = new byte[e.length];
		long   cur = DBfile.getFilePointer();
		DBfile.seek(e.position);
		DBfile.read(obj);
		DBfile.seek(cur);

		return obj;
    }

	// packing file; remove holes 
	public synchronized void packing() throws IOException {
		// Each live entry is copied in table order and its position rewritten to its offset in the
		// new file, so the index points into the new file; lengths are unchanged.
		RandomAccessFile newDBfile = new RandomAccessFile(trigger.flip()?file1:file2,"rw");
		synchronized(table) {
			for (Enumeration e =  table.elements(); e.hasMoreElements(); ) {
				SessionStorageEntry entry = (SessionStorageEntry)e.nextElement();
				byte[] buffer = new byte[entry.length];
				// read
				DBfile.seek(entry.position);
				DBfile.read(buffer);
				entry.position = newDBfile.getFilePointer();
				newDBfile.write(buffer);
			}
		}

		// The old file is emptied and closed with failures ignored; the table already points into
		// the new file, so the old contents are no longer needed.
		try { DBfile.setLength(0); } catch (IOException e) {}
		try { DBfile.close(); } catch (IOException e) {}

		DBfile  = newDBfile;
		numHole = 0;
	}


	// remove all objects and file
	public synchronized void clear() {

		try { DBfile.close(); } catch (Throwable ex) {}

		file1.delete(); 
		file2.delete(); 
		table.clear();
	}

	/**
	 * Negative values are ignored, so the -1 that disables removeSession can only come from the
	 * constructor.
	 */
	public void setRemovalTO(long timeout) {
		if(timeout < 0) return;
		removalTO.set(timeout);
	}

    /**
     * Removing before putting makes the new key object replace the old one, because Hashtable.put
     * keeps an existing key; this refreshes the access time and max inactive interval that
     * removeSession reads. A replaced value leaves its old region as a hole and is logged.
     */
    private void addEntry(SessionStorageEntryKey key, SessionStorageEntry entry)
	{
        SessionStorageEntry prev;
        synchronized(table) {
            prev = table.remove(key);
            table.put(key, entry);
        }
		if(prev != null) {
			numHole++;
            if(logger.isLoggable(JeusMessage_Session2._21023_LEVEL)) {
                logger.log(JeusMessage_Session2._21023_LEVEL, JeusMessage_Session2._21023, key);
			}
		}
    }

    private SessionStorageEntry getEntry(SessionStorageEntryKey key) throws SessionServerException
    {
        SessionStorageEntry entry = table.get(key);
        if (entry == null)
        {
            throw new SessionServerException(JeusMessage_Session2._21023, key.toString());
        }
        return entry;
    }

    /**
     * Unlike getEntry, a successful removal counts the dropped region as a hole.
     */
    private SessionStorageEntry removeEntry(SessionStorageEntryKey key) throws SessionServerException
    {
        SessionStorageEntry entry  = table.remove(key);
        if (entry == null)
        {
            throw new SessionServerException(JeusMessage_Session2._21023, key.toString());
        }
        numHole++;
        return entry;
    }

	// remove entries older than the removal timeout
	public void removeSession() {
		if(removalTO.get() == -1 ) return;

		long currentTime = System.currentTimeMillis();
		synchronized(table) {
            for (Enumeration<SessionStorageEntryKey> entries = table.keys(); entries.hasMoreElements(); )
            {
                SessionStorageEntryKey entryKey = entries.nextElement();
                // maxInactiveInterval is in seconds and is turned into milliseconds. Example:
                // removalTO 600000 and interval 1800 give 1800000; an entry idle 700000 ms is
                // expired while still under its own limit, so it is logged with message 1411 and
                // then removed.
                int thismax = entryKey.maxInactiveInterval * 1000;
                long thisInterval = currentTime - entryKey.lastAccessedTime;
                boolean expired = thisInterval > removalTO.get();

                if(expired && thisInterval < thismax) {
                    // removed before its own max inactive interval has elapsed
                    if(logger.isLoggable(JeusMessage_Session0._1411_LEVEL)) {
                        logger.log(JeusMessage_Session0._1411_LEVEL, JeusMessage_Session0._1411,
                                new String[] {entryKey.key, (new Date(entryKey.lastAccessedTime)).toString(),
                                        Long.toString(removalTO.get()), Integer.toString(entryKey.maxInactiveInterval)});
                    }
                }

                if (expired)
                {
                    table.remove(entryKey);
                    numHole++;
                    if (logger.isLoggable(JeusMessage_Session0._1408_LEVEL))
                    {
                        logger.log(JeusMessage_Session0._1408_LEVEL, JeusMessage_Session0._1408,
                                new String[]{entryKey.key, (new Date(entryKey.lastAccessedTime)).toString()});
					}
				}
			}
		}
	}

	/**
	 * Returns false if the id was not stored; otherwise the region becomes a hole, and no file I/O
	 * happens.
	 */
	public boolean remove(Entry key) {
        SessionStorageEntryKey entryKey = new SessionStorageEntryKey (key);
        SessionStorageEntry entry  = table.remove(entryKey);
		if(entry != null) { 
			numHole++;
			return true;
		}
		return false;
	}

    private class SessionStorageEntry
    {
        /**
         * Rewritten by packing when the value moves to the other file.
         */
        private long position;// file position
        private int  length;  // obj. length

        // constructor
        public SessionStorageEntry(long p, int l)
        { position=p;length=l;}
    }

	private class Switch {
		private boolean value = true;

		Switch(boolean value) {
			this.value = value;
		}
		synchronized boolean flip() {
			value = !value;
			return value;
		}
	}
	
    /**
     * Hash and equality use only the session id, so a key built from an id alone finds an entry
     * whatever its times; lastAccessedTime and maxInactiveInterval ride along for expiry.
     */
    private class SessionStorageEntryKey
    {
        private String key;  	// session key
        public long lastAccessedTime;
        public int maxInactiveInterval;

        public SessionStorageEntryKey(String id)
        {
            key = id;
            lastAccessedTime = 0;
            maxInactiveInterval = 0;
        }

        public SessionStorageEntryKey(Entry entry)
        {
            // The entry key is cast to String, so a non-string key fails here with
            // ClassCastException.
            key = (String) entry.key;
            lastAccessedTime = entry.lastAccessTime;
            maxInactiveInterval = entry.getMaxInactiveInterval();
        }

        public int hashCode() {
            return key.hashCode();
        }

        public boolean equals(Object obj) {
            return obj instanceof SessionStorageEntryKey && key.equals(((SessionStorageEntryKey) obj).key);
        }
    }
}
