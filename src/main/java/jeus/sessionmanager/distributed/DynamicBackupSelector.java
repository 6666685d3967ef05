/*
 * Builds and keeps the backup assignment between clustered servers: BACKUP_TABLE maps each primary
 * to its current backup, and DYNAMIC_BACKUP_TABLE keeps every backup a primary has had, newest
 * first. makeBackupTable picks the flexible builder, which leaves the pairing to
 * ServerLocationInfoTable, or the round builder for any other strategy. Both skip rebuilding when
 * the sorted server list equals the last one, and both feed the new pairs into the history.
 * getBackupServer reads the current pair, getBackupServerIterator walks the history, and
 * printTable renders both.
 */
package jeus.sessionmanager.distributed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jeus.sessionmanager.distributed.network.ServerLocationInfoTable;

public class DynamicBackupSelector {
    /**
     * Primary to its list of backups, newest first; no code here removes keys, so a primary that
     * leaves the cluster keeps its history.
     */
    private final ConcurrentHashMap<String, LinkedList> DYNAMIC_BACKUP_TABLE = new ConcurrentHashMap<String, LinkedList>();
    /**
     * Primary to its current backup; cleared and refilled on each table change.
     */
    private final Hashtable<String, String> BACKUP_TABLE = new Hashtable<String, String>();

    public final static int STRATEGY_FLEXIBLE = 0;
    public final static int STRATEGY_ROUND = 1;
    public final static int STRATEGY_FIXED = 2;

    private String clusterName;
    
    /**
     * Sorted server list from the last build, compared with the next list to skip unchanged
     * rebuilds; cleared when fewer than two servers were given.
     */
    private ArrayList beforeSortedList;
    
    public void setClusterName(String clusterName) {
		this.clusterName = clusterName;
	}
    
    public synchronized String getBackupServer(String targetServer) {
        if (targetServer == null) {
        	return null;
        }
        return BACKUP_TABLE.get(targetServer);
    }
    
    /**
     * Returns an iterator over the stored history list itself, starting at the most recent backup;
     * null for a null server or an empty history.
     */
    public synchronized Iterator<String> getBackupServerIterator(String targetServer) {
    	if (targetServer == null) {
        	return null;
        }
    	LinkedList<String> list = DYNAMIC_BACKUP_TABLE.get(targetServer);
    	if (list == null || list.isEmpty()) {
    		return null;
    	}
    	return list.listIterator(0);
    }
    
    /**
     * Moves each current backup to the head of its primary's history after removing any earlier
     * occurrence. If a's history is [c, b] and the new table maps a to b, it becomes [b, c].
     * Called from the synchronized builders.
     */
    protected void updateBackupTable(Hashtable<String, String> table) {
    	for (Map.Entry<String, String> e : table.entrySet()) {
    		String server = e.getKey();
    		String backup = e.getValue();
    		LinkedList backupLists = DYNAMIC_BACKUP_TABLE.get(server);
    		if (backupLists == null) {
    			backupLists = new LinkedList();
    			DYNAMIC_BACKUP_TABLE.put(server, backupLists);
    		}
    		// remove if it exists
    		backupLists.remove(backup);
    		// add backup in first
    		backupLists.addFirst(backup);
    	}
    }
    
    /**
     * Maps a name of the form server_engine to the backup's engine name: for s1_web with s1 backed
     * up by s2, split gives [s1, web] and the result is s2_web; null when the server has no
     * backup.
     */
    @Deprecated
    public synchronized String getBackupEngine(String targetEngine) {
    	if (targetEngine == null) {
        	return null;
        }
    	
    	String []serverNEngine = targetEngine.split("_");
    	
        String backupServer = BACKUP_TABLE.get(serverNEngine[0]);
        if(backupServer == null) {
            return null;
        } 
        
        return backupServer + "_" + serverNEngine[1];
    }
    
    /**
     * Builds a round backup table: each server is backed up by the next one in sorted order.
     * */
    private synchronized String makeupSimpleBackupTable(List servers) {
    	// 1. primary servers are sorted
        List sortedServers = sortList(servers);
        
        // 2. backup table build as round
        if(beforeSortedList != null && beforeSortedList.equals(sortedServers)) {
        	// 3. if before table is equal to current, not making table 
        	return null;
        }
        
        BACKUP_TABLE.clear(); // 4. freeing resource
        
        // With zero or one server no pairs are made and the table stays empty; round pairing of a
        // single server would map it to itself.
        if (servers.size() < 2) {
            if(beforeSortedList != null) beforeSortedList.clear();
            return printTable();
        }
        
        // beforeSortedList is emptied when fewer than two servers are given, so the same short
        // list rebuilds every time.
        for (int i=0; i+1<sortedServers.size(); i++) {
            String target = (String)sortedServers.get(i);
            String next = (String)sortedServers.get(i+1);
            BACKUP_TABLE.put(target, next);
        }
        
        // last target is connected to first backup
        BACKUP_TABLE.put((String)sortedServers.get(sortedServers.size() - 1), (String)sortedServers.get(0));
        
        beforeSortedList = new ArrayList(sortedServers); // 5. saving the current list to beforeSortedList
        
        // 6. update dynamic backup table and print
        updateBackupTable(BACKUP_TABLE);
        
        return printTable();
    }
    
    /**
     * Return a new list sorted in ascending natural order.
     * 
     * @param target <code>List</code> to be sorted
     * @return the list which is ordered from smallest to largest.
     * */
    private List sortList(List target) {
    	// Arrays.sort needs mutually comparable elements, so the list must hold Strings or other
    	// Comparable values of one kind; the input list itself is not reordered.
    	Object[] objs = target.toArray();
        Arrays.sort(objs);
        
        List sortedList = new ArrayList();
        for(int i = 0; i < objs.length; i++) {
        	sortedList.add(objs[i]);
        }
        objs = null;
        
        return sortedList;
    }
    
    
    /**
     * Builds the backup table from the server location info.
     * 
     * */
    private synchronized String makeupFlexibleBackupTable(List serverLocationInfoList) {
    	// Unlike the round builder, an unchanged list still returns the printed table rather than
    	// null.
    	List sortedServerLocationInfoList = sortList(serverLocationInfoList);
    	
        if (!(sortedServerLocationInfoList.equals(beforeSortedList))) {
            // ServerLocationInfoTable decides the pairs from the sorted location info; this method
            // only copies its backup table.
            ServerLocationInfoTable locationInfoTable = new ServerLocationInfoTable(sortedServerLocationInfoList);
        	
        	BACKUP_TABLE.clear();
        	
        	if (sortedServerLocationInfoList.size() < 2) {
            	if(beforeSortedList != null) beforeSortedList.clear();
                return printTable();
            }
        	
        	BACKUP_TABLE.putAll(locationInfoTable.getBackupTable());
        	
            updateBackupTable(BACKUP_TABLE);
            
            beforeSortedList = new ArrayList(sortedServerLocationInfoList); // saving the current list to beforeSortedList
            
            // beforeSortedList was copied just above, so clearing the working list leaves it
            // intact.
            sortedServerLocationInfoList.clear();

            return printTable();
        } else {
            return printTable();
        }
    }
    
    /**
     * Lists the current pairs under Current, then, under Previous, each primary that has a history
     * but no current backup, with its whole history list. The keys come from HashSet copies, so
     * line order is not stable between calls.
     */
    public String printTable() {
        StringBuilder builder = new StringBuilder(2048);
        Set currentKeySet = new HashSet(BACKUP_TABLE.keySet());
        Set dynamicKeySet = new HashSet(DYNAMIC_BACKUP_TABLE.keySet());
        dynamicKeySet.removeAll(currentKeySet);
        
        if(clusterName == null) {
        	builder.append("<< Dynamic Session Backup Table >>").append("\n");
        } else {
        	builder.append("<< Dynamic Session Backup Table : (" + clusterName + ") >>").append("\n");
        }
        builder.append("- Current : ").append("\n");
        if (!currentKeySet.isEmpty()) {
            String key;
            for (Iterator iter = currentKeySet.iterator(); iter.hasNext(); ) {
                key = (String)iter.next();
                builder.append("\t- primary=").append(key).append(", backup=").append(BACKUP_TABLE.get(key)).append("\n");
            }
        } else {
            builder.append("\tno entry").append("\n");
        }
        
        if (!dynamicKeySet.isEmpty()) {
            builder.append("- Previous : ").append("\n");
            String key;
            for (Iterator iter = dynamicKeySet.iterator(); iter.hasNext(); ) {
                key = (String)iter.next();
                builder.append("\t- primary=").append(key).append(", backup=").append(DYNAMIC_BACKUP_TABLE.get(key).toString()).append("\n");
            }
        }

        return builder.toString();
    }
    
    /**
     * Same rendering as printTable, but the header never includes the cluster name.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(2048);
        Set currentKeySet = new HashSet(BACKUP_TABLE.keySet());
        Set dynamicKeySet = new HashSet(DYNAMIC_BACKUP_TABLE.keySet());
        dynamicKeySet.removeAll(currentKeySet);
        
        builder.append("<< Dynamic Session Backup Table >>").append("\n");
        builder.append("- Current : ").append("\n");
        if (!currentKeySet.isEmpty()) {
            String key;
            for (Iterator iter = currentKeySet.iterator(); iter.hasNext(); ) {
                key = (String)iter.next();
                builder.append("\t- primary=").append(key).append(", backup=").append(BACKUP_TABLE.get(key)).append("\n");
            }
        } else {
            builder.append("\tno entry").append("\n");
        }
        
        if (!dynamicKeySet.isEmpty()) {
            builder.append("- Previous : ").append("\n");
            String key;
            for (Iterator iter = dynamicKeySet.iterator(); iter.hasNext(); ) {
                key = (String)iter.next();
                builder.append("\t- primary=").append(key).append(", backup=").append(DYNAMIC_BACKUP_TABLE.get(key).toString()).append("\n");
            }
        }
        
        return builder.toString();
    }
    
    /**
     * STRATEGY_ROUND, STRATEGY_FIXED and any unknown value all take the round builder. The result
     * is null only when the round builder finds the server list unchanged.
     */
    public String makeBackupTable(int strategy, List servers) {
    	String result;
    	if (strategy == STRATEGY_FLEXIBLE) {
    		result = makeupFlexibleBackupTable(servers);
    	} else {
    		result = makeupSimpleBackupTable(servers);
    	}
    	
    	return result;
    }
}
