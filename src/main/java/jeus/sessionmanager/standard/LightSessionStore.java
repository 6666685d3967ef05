/*
 * Keeps serialized sessions in a disk file, with an in-memory map from session id to a FileDBEntry
 * holding the record's start offset and length. storeEntries appends a block of bytes and indexes
 * each record at its absolute offset. Loading by id or purging drops the map entry and writes -1
 * into the record's int at byte 4, counting a hole. Once holes pass MIN_HOLE, packing copies the
 * live records into the other of two alternating files. Readers save and restore the file pointer
 * so that appends always land after the data already written.
 */
package jeus.sessionmanager.standard;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jeus.sessionmanager.Constants;
import jeus.sessionmanager.distributed.FileDBConfig;
import jeus.sessionmanager.distributed.FileDBEntry;
import jeus.sessionmanager.session.ByteArraySession;
import jeus.sessionmanager.session.ByteArraySessionImpl;
import jeus.util.SafeCastingUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Session3;

public class LightSessionStore {
    private static final JeusLogger logger =
			Constants.DISTRIBUTED_SESSION_LOGGER;

    private static final int INVALID_SESSION = -1;

    private String fileDBPath;
    private String fileDBName;
	/**
	 * getExpiredSessions casts this map to Hashtable, so the constructor's replacement must stay a
	 * Hashtable.
	 */
	private Map table = new ConcurrentHashMap();
    private RandomAccessFile DBfile;
    private File file1;
    private File file2;

    /**
     * Number of records marked invalid since the last packing; packing runs only when this exceeds
     * MIN_HOLE.
     */
    private int numHole = 0;
    /**
     * 1 while file1 is the open file and 2 while file2 is, so packing knows which file to copy
     * into.
     */
    private int trigger;

    private Set sessionKeys;
    private FileDBConfig dbConfig;


    public static final int CAPACITY 	= 1000;
    public static final int MIN_HOLE 	= 100;
    public static final long PACKING_RATE	= 0;

    public LightSessionStore(String dbName, FileDBConfig dbConfig) throws IOException {
        this.fileDBName = dbName;
        this.dbConfig = dbConfig;
        table = new Hashtable();
        initFileDbPath();
        makeDBFile();
    }

    private void initFileDbPath() {
        fileDBPath = dbConfig.getFilePath();

        if(fileDBPath == null) {
            return;
        }

        File pathTester = new File(fileDBPath);

        // A missing directory is created; a failure to create it, or a path naming a regular file,
        // is only logged and construction goes on.
        if(!pathTester.exists()) {
            if(!pathTester.mkdirs()) {
                if(logger.isLoggable(JeusMessage_Session3._37025_LEVEL)) {
                    logger.log(JeusMessage_Session3._37025_LEVEL, JeusMessage_Session3._37025, fileDBPath);
                }
            }
        } else if(pathTester.isFile()) {
            if(logger.isLoggable(JeusMessage_Session3._37026_LEVEL)) {
                logger.log(JeusMessage_Session3._37026_LEVEL, JeusMessage_Session3._37026, fileDBPath);
            }
        }
    }

    private void makeDBFile() {
        try {
            // Builds <path>/<name>_1.fdb and <path>/<name>_2.fdb; only the File objects are made
            // here, and storeEntries opens the first one.
            String fileName = fileDBPath + File.separator + fileDBName + '_' + '1' + ".fdb";
            file1 = new File(fileName);
            fileName = fileDBPath + File.separator + fileDBName + '_' + '2' + ".fdb";
            file2 = new File(fileName);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void destroy() {
        if(table!=null)
            table.clear();

        if(DBfile != null) {
            try{ DBfile.close(); } catch(IOException e) {}
        }
    }
    
 
    /**
     * Removes the session from the store as it reads it, so a second load of the same id returns
     * null until it is stored again.
     */
    public ByteArraySession load(String id) throws IOException {    	
    	byte[]obj = null;
	    synchronized(this) {
	        if(id == null || id.length()==0)
	            return null;

	        FileDBEntry entry = (FileDBEntry)table.get(id);
	        if(entry == null) {
	            return null;
	        }

	        obj = new byte[SafeCastingUtil.casting2Int(entry.length)];
	        long originalPointer = DBfile.getFilePointer();
	        
	        DBfile.seek(entry.startAdd);
	        DBfile.readFully(obj);

	        table.remove(id);

	        // Marks the on-disk record dead without moving data; the space is reclaimed only by
	        // packing.
	        DBfile.seek(entry.startAdd + 4l);
	        DBfile.writeInt(INVALID_SESSION);
	        numHole++;
	        // Restores the append position so the next storeEntries writes at the end and not over
	        // this record.
	        DBfile.seek(originalPointer);
	    }
	    
        // Deserialization runs outside the lock; a non-IOException failure is rethrown as an
        // IOException carrying only its message.
        ByteArraySession fileDBSession = new ByteArraySessionImpl();
        try {
			fileDBSession.readSession(obj);
			return fileDBSession;
		} catch (Exception e) {
			if (e instanceof IOException) {
				throw (IOException) e;
			}

			throw new IOException(e.getMessage());
		}
	}

  

    /**
     * Returns false when the id is not stored; otherwise it invalidates the record the same way
     * load does, without reading it.
     */
    public synchronized boolean purge(String internalId) throws IOException {
	    FileDBEntry entry = (FileDBEntry)table.remove(internalId);

	    if(entry == null) {
	        return false;
	    }
	
	    numHole ++;
	    long filePointer = DBfile.getFilePointer();
	    DBfile.seek(entry.startAdd + 4l);
	    DBfile.writeInt(INVALID_SESSION);
	    DBfile.seek(filePointer);
	    return true;
    }

    public synchronized void storeEntries(List entries, byte[] byteArray, int count) throws IOException {
        // The file is opened at the first store, so a store that never passivates writes none.
        if(DBfile == null) {
            trigger = 1;
            DBfile = new RandomAccessFile(file1, "rw");
        }
        // Packing runs before the write, so filePointer below is taken in whichever file is
        // current after packing.
        packing();
        long filePointer = DBfile.getFilePointer();
        DBfile.write(byteArray, 0, count);

        Iterator i = entries.iterator();
        while(i.hasNext()) {
            FileDBEntry entry = (FileDBEntry)i.next();

            // Invalidates any older copy under the same key, so duplicates keep only the newest
            // record.
            purge(entry.key);


            if(entry.length >=0) {
                // Entry offsets are relative to byteArray; for example, with filePointer 5000 and
                // startAdd 120, the record is indexed at 5120.
                entry.startAdd += filePointer;
                table.put(entry.key, entry);
            } else {
            	// A negative length leaves the key unindexed, although its older copy was already
            	// purged above.
            	if(logger.isLoggable(JeusMessage_Session3._37085_LEVEL)) {
            		logger.log(JeusMessage_Session3._37085_LEVEL, JeusMessage_Session3._37085, entry.key);
            	}
                
            }
        }
    }
      
    public synchronized void packing() throws IOException {
    	int minHole = MIN_HOLE;
    	float packingRate = (float)PACKING_RATE;
    	
        // With PACKING_RATE 0 the ratio test never stops packing (the ratio is non-negative, or
        // infinite for an empty map), so 101 holes is enough to pack.
        if(numHole <= minHole || ((float)numHole/table.size()) < packingRate) {
            return;
        }

        RandomAccessFile newDBfile;
        if(trigger==1) {
            newDBfile = new RandomAccessFile(file2, "rw");
        } else {
            newDBfile= new RandomAccessFile(file1, "rw");
        }

        Iterator i = table.values().iterator();
        while(i.hasNext()) {
            FileDBEntry entry = (FileDBEntry)i.next();
            byte[] buffer = new byte[SafeCastingUtil.casting2Int(entry.length)];
            DBfile.seek(entry.startAdd);
            DBfile.readFully(buffer);
            // Live records are laid out back to back in map iteration order, and each entry's
            // offset is rewritten in place.
            entry.startAdd = newDBfile.getFilePointer();
            newDBfile.write(buffer);
        }

        // The old file is emptied before closing, so when a later packing reopens it, it starts
        // with no data.
        DBfile.setLength(0);
        DBfile.close();
        DBfile = newDBfile;
        if(trigger==1) {
            trigger = 2;
        } else {
            trigger = 1;
        }

        numHole = 0;
    }
    
    public int size() {
        return table.size();
    }

    public long fileSize() {
        // Returns 0 before the first store and -1 when the pointer cannot be read; otherwise this
        // is the append position, not the file length.
        long size = -1;
        try{size = DBfile == null ? 0 : DBfile.getFilePointer();} catch(IOException e) {}
        return size;
    }
  
    
    public List getExpiredSessions() {		      
		LinkedList list = new LinkedList();
		
		// Not synchronized; it collects the keys of entries whose isValid() is false and leaves
		// them in the store.
		Enumeration e = ((Hashtable)table).elements();
		FileDBEntry entry = null;

		while(e.hasMoreElements()) {
			entry = (FileDBEntry)e.nextElement();
			if(!entry.isValid()) {
				list.add(entry.key);
			}
		}

		return list;
	}

	/**
	 * Reads a record at the entry's offset in the current file, without removing or invalidating
	 * it.
	 */
	public synchronized byte[] load(FileDBEntry entry) throws IOException {
		byte[] obj = new byte[SafeCastingUtil.casting2Int(entry.length)];
        long originalPointer = DBfile.getFilePointer();

        DBfile.seek(entry.startAdd);
        DBfile.readFully(obj);
        DBfile.seek(originalPointer);
 
        return obj;
	}
	 
	public Set getSessionKeys() {
		if(table != null)
			return table.keySet();
		
		return new HashSet();
	}	
}
