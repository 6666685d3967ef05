/*
 * Keeps session entries in an in-memory table and moves idle or surplus ones to a file-backed
 * SessionStorage, loading them back into the table on lookup. checkSession is the sweep: it
 * removes or passivates entries by idle time and rebuilds a sorted array of live entries.
 * checkSessionMemory walks that array and passivates entries while total session memory is at or
 * over a limit. Backup data leaves through getBackupData and arrives through dumpBackup, with
 * buffering state shared with subclasses. Subclasses supply add, remove, recovery and the
 * export/unexport steps; reads return null until ready is set.
 */
package jeus.sessionmanager.central;

import static jeus.util.message.JeusMessage_Session2.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import jeus.descriptor.jeusserver.SessionServerDescriptor;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.statistics.StatsHolder;
import jeus.sessionmanager.Constants;
import jeus.sessionmanager.management.SessionManagerMo;
import jeus.sessionmanager.management.SessionManagerStatsHolder;
import jeus.util.JeusPort;
import jeus.util.cnet.NetUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.properties.JeusBootstrapProperties;
import jeus.util.server.JeusEnvironment;

public abstract class SessionManager {

	protected static final JeusLogger logger = Constants.CENTRAL_SESSION_LOGGER;

	/**
	 * Used as the initial capacity of both the in-memory table and the storage.
	 */
	private final static int INIT_CAPACITY = 1000;

	protected SessionServerDescriptor desc;

	protected long checkTo;
	protected SessionStorage storage;
	/**
	 * Maps key to Entry for sessions held in memory only; a key missing here may still exist in
	 * storage, which is why lookups fall back to it.
	 */
	protected Hashtable sessions;

	protected BackupThread backupThread = null;
	protected BackupList backupList;
	protected int backupTrigger;
	protected boolean buffering = false;
	/**
	 * Reset to 0 under countSync each time backup data is taken.
	 */
	protected int buffered = 0;
	protected final Object countSync = new Object();
	/**
	 * While false, getSession and getServletSession return null; isRecovery reports this flag.
	 */
	protected boolean ready = false;
	protected boolean recovered = false;
	protected long connectionTimeout;
	protected long replyWaitTimeout;
	protected SessionStatistic sessionStat;

	/**
	 * Guards timeout comparisons in checkSession against concurrent changes made by
	 * setPassivationTO and setRemovalTO.
	 */
	private final Object sync2 = new Object();

	private final Object sync3 = new Object();

	private long passivationTO, removalTO;
	private SessionManagerMo mbean;

	/**
	 * Fills defaults into the descriptor before building storage, so storage sees the final path
	 * and name. Every failure, including the null-descriptor check, is rethrown wrapped in a
	 * SessionServerException with message _21005 and the server name.
	 */
	public SessionManager(SessionServerDescriptor desc)
	throws SessionServerException {
		String serverName = null;
		try {
			if (desc == null)
				throw new SessionServerException("SessionServerDescriptor must be initialized");

			this.desc = desc;
			serverName = desc.getServerName();
			this.connectionTimeout = desc.getConnectTimeout();
			this.replyWaitTimeout = desc.getReadTimeout();
			this.passivationTO = desc.getPassivationTimeout();
			this.removalTO = desc.getRemovalTimeout();
			this.checkTo = desc.getCheckTimeout();

			String fileDbPath = desc.getFileDbPath();
			// An empty or missing file DB path becomes the server's session directory plus
			// "central"; a missing name becomes the server name.
			if (fileDbPath == null || fileDbPath.equals("")) {
				String jeusHome = JeusBootstrapProperties.JEUS_HOME;
				if (jeusHome == null)
					throw new SessionServerException("jeus.home property must be set for session manager.");

				String sessionDirPath = JeusEnvironment.currentServerContext().getSessionDirPath();
				desc.setFileDbPath(sessionDirPath+File.separator+"central");
			}

			String fileDbName = desc.getFileDbName();
			if (fileDbName == null || fileDbName.equals(""))
				desc.setFileDbName(serverName);

			this.storage = new SessionStorage(desc.getFileDbPath(), desc.getFileDbName(), removalTO, INIT_CAPACITY);
			storage.setMinHole(desc.getMinHole());
			storage.setPackingRate(desc.getPackingRate());

			this.sessions = new Hashtable(INIT_CAPACITY);

			// Must run before any checkSessionMemory call; a memory limit of 0 or less turns
			// size-based passivation off.
			configureSessionMemory();

			// Statistics are created here but only started in export.
			sessionStat = new SessionStatistic(JeusPort.JeusBase, serverName);
		} catch (Throwable ex) {
			throw new SessionServerException(_21005, serverName, ex);
		}
	}

	private void configureSessionMemory() {
		memoryMaxBytes = CentralConstants.SESSION_MEMORY_LIMIT_BYTES;
		passivationRatio = CentralConstants.SESSION_MEMORY_LIMIT_RATIO;
		gcForcefully = CentralConstants.SESSION_MEMORY_LIMIT_GC_FORCEFULLY;

		if (logger.isLoggable(_29005_LEVEL)) {
			logger.log(_29005_LEVEL, _29005,
					new Object[] { memoryMaxBytes, passivationRatio, gcForcefully });
		}
	}

	/**
	 * Creates the management bean, starts statistics, then binds through export0. Failures in the
	 * first two steps are wrapped with _21005; exceptions from export0 propagate unchanged.
	 */
	public void export(String bindName, J2EEManagedObject parent)
	throws SessionServerException {
		try {
			mbean = (SessionManagerMo)SessionManagerMo.createMBean(desc.getServerName(), parent.getObjectName(), this);
			if (sessionStat != null)
				sessionStat.start();
		} catch (Throwable ex) {
			throw new SessionServerException(_21005, desc.getServerName(), ex);
		}

		export0(bindName);
	}

	/**
	 * The finally block destroys the management bean even when unexport0 throws.
	 */
	public void unexport() throws SessionServerException {
		try {
			if (sessionStat != null) {
				sessionStat.stop();
				sessionStat.finish();
				sessionStat = null;
			}
			unexport0();
		} finally {
			if (mbean != null) {
				mbean.destroyMBean();
				mbean = null;
			}
		}
	}

	public abstract void addSession(Object key, byte[] contents);
	public abstract void addNewSession(Object key, byte[] contents);
	public abstract void removeSession(Object key);
	public abstract void doRecovery(SessionManagerClient backup);

	/**
	 * On a table hit, the entry's time becomes now while the previous access time is stamped into
	 * bytes 0–7 of contents. On a miss, the entry is loaded from storage, checkSessionMemory runs
	 * before it is put in the table, and statistics record it. Any failure returns null.
	 */
	public byte[] getSession(Object key) {
		if (!ready)
			return null;

		try {
			Entry entry = (Entry)sessions.get(key);

			if (entry != null) {
				// Example: last access 1000, now 5000; contents carry 1000 and the entry holds
				// 5000.
				long lastAccessTime = entry.lastAccessTime;
				entry.lastAccessTime = System.currentTimeMillis();
				if (entry.contents != null)
					NetUtil.writeLong(entry.contents, 0, lastAccessTime);
				return entry.contents;
			} else {
				entry = new Entry(key, null, 0);
				byte[] value = storage.load(entry);

				entry.contents = value;
				entry.lastAccessTime = System.currentTimeMillis();
				checkSessionMemory();
				sessions.put(key, entry);

				if (sessionStat != null)
					sessionStat.gather(null, entry);

				return value;
			}
		} catch (Throwable ex) {
			return null;
		}
	}

	/**
	 * Follows the same steps as getSession: stamp on hit, load and cache on miss, null on failure.
	 */
	public byte[] getServletSession(Object key) {
		if (!ready)
			return null;

		try {
			Entry entry = (Entry)sessions.get(key);

			if (entry != null) {
				long lastAccessTime = entry.lastAccessTime;
				entry.lastAccessTime = System.currentTimeMillis();
				if (entry.contents != null)
					NetUtil.writeLong(entry.contents, 0, lastAccessTime);
				return entry.contents;
			} else {
				entry = new Entry(key, null, 0);
				byte[] value = storage.load(entry);

				entry.contents = value;
				entry.lastAccessTime = System.currentTimeMillis();
				checkSessionMemory();
				sessions.put(key, entry);

				if (sessionStat != null)
					sessionStat.gather(null, entry);

				return value;
			}
		} catch (Throwable ex) {
			return null;
		}
	}
	
	/**
	 * With all false, returns only the changes collected in backupList. With all true, clears
	 * backupList, turns buffering on and copies every in-memory entry. Errors are logged and an
	 * empty Vector is returned in place of null.
	 */
	public Vector getBackupData(boolean all) {
		Vector list = null;

		try {
			if (!all) {
				synchronized (countSync) {
					buffered = 0;
				}
				list = backupList.get();
			} else {
				synchronized(countSync) {
					buffered = 0;
				}
				// Clearing and enabling buffering happen together under the backupList lock.
				synchronized (backupList) {
					backupList.clear();
					buffering = true;
				}

				synchronized (sessions) {
					list = new Vector(sessions.values());
				}
			}
		} catch (Throwable t) {
			if (logger.isLoggable(_21332_LEVEL)) {
				logger.log(_21332_LEVEL, _21332, t);
			}
		}

		if (list == null)
			list = new Vector();
		return list;
	}

	/**
	 * Reads an entry straight from storage with the second load flag set to false; returns null
	 * when there is no storage or the load fails.
	 */
	public final byte[] getDBData(Entry key)
	{
		if( storage == null ) return null;

		try {
			return storage.load(key, false );
		} catch (SessionServerException e) {
			return null;
		}
	}
	
	/**
	 * Loads every stored key and rebuilds each entry's access time from the first 8 bytes of its
	 * contents, as stamped by passivateEntry. Keys whose contents are null are skipped. Failed
	 * loads are printed and skipped. Returns null when there is no storage.
	 */
	public Vector getBackupDataDB() {
		if( storage != null )
		{
			Vector<String> keys = storage.getAllEntryKeys();
			// This local list hides the sessions field inside the block.
			Vector<Entry> sessions = new Vector<Entry>();
			for( String key : keys )
			{
				Entry entry = new Entry(key, null, 0);
				try {
					byte[] contents = storage.load(entry);
					if( contents != null )
					{
						entry.contents = contents;
						entry.lastAccessTime = NetUtil.readLong(contents, 0);
						sessions.add(entry);
					}
				}
				catch (SessionServerException e) {
					e.printStackTrace();
				}
			}
			return sessions;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public Vector getBackupData() {
		Vector list;
		// Only the copy is taken under sync3; callers get a snapshot of in-memory entries.
		synchronized (sync3) {
			list = new Vector(sessions.values());
		}
		
		return list;
	}

	/**
	 * Turns buffering off and discards pending changes.
	 */
	public void backupDead() {
		buffering = false;
		backupList.clear();
	}

	/**
	 * A passivation timeout of -1 selects removal-only mode, and -1 in both timeouts disables the
	 * sweep. Otherwise idle entries are passivated, the rest are collected and sorted for
	 * checkSessionMemory, and storage.removeSession runs last.
	 */
	public void checkSession() {
		long currentTime = System.currentTimeMillis();
		if (passivationTO == -1) {
			if (removalTO == -1)
				return;

			Enumeration entries = sessions.elements();
			while (entries.hasMoreElements()) {
				Entry entry = (Entry)entries.nextElement();
				boolean isRemove;

				synchronized (sync2) {
					// Example: removalTO 600000 and idle 700000 ms gives true, so the entry is
					// dropped from memory without being written to storage.
					isRemove = (currentTime - entry.lastAccessTime) > removalTO;
				}
				if (isRemove) {
					Entry removeEntry = (Entry)sessions.remove(entry.key);
					if(sessionStat != null )
						sessionStat.gather(removeEntry, null);
					if (logger.isLoggable(_21335_LEVEL)) {
						logger.log(_21335_LEVEL, _21335, new Object[] { desc.getServerName(), entry.key });
					}
				}
			}
		} else {
			ArrayList<SortingEntry> liveEntries = new ArrayList<SortingEntry>();
			for (Enumeration entries = sessions.elements(); entries.hasMoreElements();) {
				Entry entry = (Entry)entries.nextElement();
				boolean isPassivate;

				synchronized (sync2) {
					isPassivate = (currentTime - entry.lastAccessTime) > passivationTO;
				}
				// A false result means another thread already took the entry out of the table; the
				// entry then falls through to the live list.
				if (isPassivate && passivateEntry(entry)){
					continue;
				}
				// The live list is only built when a memory limit is set; otherwise sortedEntries
				// becomes empty.
				if( !isEnabledPassivateBySize() ) continue;
				liveEntries.add(entry.getSortingEntry());
			}
			// The array is replaced under checkingMemoryLock, so checkSessionMemory never scans a
			// half-built array. Its sort order decides which entries are passivated first.
			synchronized (checkingMemoryLock) {
				sortedEntries = liveEntries.toArray(new SortingEntry[liveEntries.size()]);
				liveEntries.clear();
				Arrays.sort(sortedEntries);
			}
			checkSessionMemory();
			storage.removeSession();
		}
	}

	public boolean isEnabledPassivateBySize(){
		return 0 < memoryMaxBytes;
	}

	/**
	 * Removing from the table first means only the thread that succeeds stores the entry. The
	 * access time is written into contents before storing. A failed store is logged, yet true is
	 * returned because the entry is already out of memory.
	 */
	private boolean passivateEntry(Entry entry)
	{
		if( null == sessions.remove(entry.key) ) return false;
		synchronized (sessions) {
			if(sessionStat != null )
				sessionStat.gather(entry, null);
			if (entry.contents != null) {
				NetUtil.writeLong(entry.contents, 0, entry.lastAccessTime);
			}
			byte[] contents;
			contents = entry.contents;
			try {
				storage.store(entry, contents);
				if (logger.isLoggable(_21305_LEVEL)) {
					logger.log(_21305_LEVEL, _21305, new Object[] { desc.getServerName(), entry.key });
				}
			} catch (Throwable ex) {
				if (logger.isLoggable(_21011_LEVEL)) {
					logger.log(_21011_LEVEL, _21011, new String[] { desc.getServerName(), entry.key.toString() }, ex);
				}
			}
		}
		return true;
	}

	private Object checkingMemoryLock = new Object();
	/**
	 * Slots are set to null once their entry is passivated or found gone, so later scans skip
	 * them.
	 */
	private SortingEntry[] sortedEntries = new SortingEntry[0];
	private double passivationRatio;
	private long memoryMaxBytes;
	private boolean gcForcefully;

	// Once the memory limit is reached, passivates sorted live sessions until the ratio of memory is freed.
	protected void checkSessionMemory(){
		if( !isEnabledPassivateBySize() ) return;

		// Nothing happens while total memory is below the limit; example: limit 200 MB and total
		// 150 MB returns at once.
		final long beforeLogicalMemory = sessionStat.getTotalSessionMemory();
		if( memoryMaxBytes > beforeLogicalMemory ) return;

		if (logger.isLoggable(_29006_LEVEL)) {
			logger.log(_29006_LEVEL, _29006, new Object[] { memoryMaxBytes, beforeLogicalMemory });
		}

		// Example: total 100 MB and ratio 0.3 give a 30 MB target; the loop stops once the
		// passivated sizes add up to 30 MB or more.
		final long limitLogicalMemory = (long)(beforeLogicalMemory*passivationRatio);
		long freeMemory = 0L;
		if( gcForcefully ){
			freeMemory = Runtime.getRuntime().freeMemory();
		}
		int removedMemory = 0;
		synchronized (checkingMemoryLock) {
			for (int i = 0; i < sortedEntries.length; i++) {
				if( null == sortedEntries[i] ) continue;

				SortingEntry sortingEntry = sortedEntries[i];
				Entry e = (Entry)sessions.get(sortingEntry.key);
				if( null == e ){
					sortedEntries[i] = null;
					continue;
				}
				// With no pending backup changes any live entry may go; otherwise entries whose
				// keys are still in backupList are kept in memory.
				if( null == backupList || 0 == backupList.getSize() ){
					if( passivateEntry(e) ){
						removedMemory += e.getSize();
						e = null;
						sortedEntries[i] = null;
						if( removedMemory >= limitLogicalMemory ) break;
					}
				}
				else{
					if( !backupList.containsKey(e.key) && passivateEntry(e) ){
						removedMemory += e.getSize();
						e = null;
						sortedEntries[i] = null;
						if( removedMemory >= limitLogicalMemory ) break;
					}
				}
			}
		}

		// A GC is forced only when something was passivated and gcForcefully is set; free heap
		// before and after is logged.
		if( removedMemory > 0 ){
			if( gcForcefully ){
				System.gc();
				System.runFinalization();
				if (logger.isLoggable(_29007_LEVEL)) {
					logger.log(_29007_LEVEL, _29007,
							new Object[] { beforeLogicalMemory, sessionStat.getTotalSessionMemory(),
							freeMemory, Runtime.getRuntime().freeMemory() });
				}
			}
			else if (logger.isLoggable(_29008_LEVEL)) {
				logger.log(_29008_LEVEL, _29008,
						new Object[] { beforeLogicalMemory, sessionStat.getTotalSessionMemory() });
			}
		}
	}

	/**
	 * Applies entries received from a backup under the sessions lock; checkSessionMemory runs once
	 * first if the list is not empty. A failing entry is logged and the loop moves on.
	 */
	public void dumpBackup(Vector list) {
		synchronized (sessions) {
			int size = list.size();
			if( size > 0 ) checkSessionMemory();
			for (int i = 0; i < size; i++) {
				Entry entry = (Entry)list.elementAt(i);
				try {
					// An access time of 0 marks a deletion: the entry is removed from both memory
					// and storage.
					if (entry.lastAccessTime == 0L) {
						Entry removeEntry = (Entry)sessions.remove(entry.key);
						if(sessionStat != null )
							sessionStat.gather(removeEntry, null);
						if (!storage.remove(entry) && logger.isLoggable(_21306_LEVEL)) {
							logger.log(_21306_LEVEL, _21306, entry);
						}
					} else {
						// Otherwise the incoming entry replaces any entry in memory, and
						// statistics get both the old and new entries.
						Entry oldEntry = (Entry)sessions.put(entry.key, entry);
						if (sessionStat != null)
							sessionStat.gather(oldEntry, entry);
					}
				} catch (Throwable ex) {
					if (logger.isLoggable(_21012_LEVEL)) {
						logger.log(_21012_LEVEL, _21012, entry.toString(), ex);
					}
				}
			}
		}
	}

	public boolean isRecovery() {
		return this.ready;
	}

	/**
	 * Checks memory first, then storage.
	 */
	public boolean isExist(String id) {
		Entry entry = (Entry)sessions.get(id);
		if (entry != null)
			return true;

		return storage.isExist(id);
	}

	@SuppressWarnings("unchecked")
	public ArrayList getAllSessionKeys() {
		Set<String> set = null;

		synchronized (sessions) {
			set = new HashSet<String>(sessions.keySet());
			set.addAll(storage.getAllEntryKeys());
		}

		return new ArrayList<String>(set);
	}

	public void alive() {
		if (logger.isLoggable(_21013_LEVEL)) {
			logger.log(_21013_LEVEL, _21013);
		}
	}

	public int getAllSessionsSize() {
		return sessions.size() + storage.getSessionSize();
	}

	public int getActiveSessionsSize() {
		return sessions.size();
	}

	public int getPassivateSessionsSize() {
		return storage.getSessionSize();
	}

	public long getPassivationTO() {
		return passivationTO;
	}

	/**
	 * Negative values are ignored, so the -1 that checkSession treats as disabled can only come
	 * from the descriptor.
	 */
	public void setPassivationTO(long i) {
		if (i < 0)
			return;


		synchronized (sync2) {
			passivationTO = i;
		}
	}

	/**
	 * The storage gets the new removal timeout under the same lock.
	 */
	public void setRemovalTO(long i) {
		if (i < 0)
			return;

		synchronized (sync2) {
			removalTO = i;
			storage.setRemovalTO(i);
		}
	}

	public long getRemovalTO() {
		return removalTO;
	}

	public void setBackupTrigger(int i) {
		if (i < 0)
			return;

		synchronized (countSync) {
			backupTrigger = i;
		}
	}

	public int getBackupTrigger() {
		return backupTrigger;
	}

	public long getCheckTO() {
		return this.checkTo;
	}

	/**
	 * The new value is also passed to the backup thread, if one exists.
	 */
	public void setCheckTO(long i) {
		if (i < 0)
			return;

		this.checkTo = i;

		if (backupThread != null)
			backupThread.setCheckTO(i);
	}

	public String getBackupManagerName() {
		if (backupThread == null)
			return null;

		return backupThread.getBackupServerName();
	}

	public boolean isBackupConnected() {
		return (backupThread != null) && backupThread.isBackupConnected();
	}

	/**
	 * Memory figures stay 0 when statistics are absent, for example after unexport.
	 */
	public StatsHolder updateStats(SessionManagerStatsHolder stats) {
		int active = sessions.size();
		int passive = storage.size();
		long totalMemory = 0L;
		long peakMemory = 0L;
		long memory1Min = 0L;
		long memory5Min = 0L;
		long memory15Min = 0L;

		if (sessionStat != null) {
			totalMemory = sessionStat.getTotalSessionMemory() ;
			peakMemory = sessionStat.getSessionPeakMemory() ;
			memory1Min = sessionStat.getMemory1MinuteDifference();
			memory5Min = sessionStat.getMemory5MinuteDifference();
			memory15Min = sessionStat.getMemory15MinuteDifference();
		}

		stats.getTotalSessionMemory().setValue(totalMemory);
		stats.getSessionPeakMemory().setValue(peakMemory);
		stats.getMemory1MinuteDifference().setValue(memory1Min);
		stats.getMemory5MinuteDifference().setValue(memory5Min);
		stats.getMemory15MinuteDifference().setValue(memory15Min);

		stats.getActiveSessionCount().setValue(active);
		stats.getPassivatedSessionCount().setValue(passive);
		stats.getTotalSessionCount().setValue(active+passive);

		return stats;
	}

	protected abstract void export0(String bindName) throws SessionServerException;
	protected abstract void unexport0() throws SessionServerException;

	public String getServerName() {
		if( desc != null )
			return desc.getServerName();
		else
			return null;
	}
}
