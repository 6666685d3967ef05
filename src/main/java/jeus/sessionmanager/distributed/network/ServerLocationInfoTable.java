/*
 * Builds a primary-to-backup server map that tries to put each server's backup at a different
 * location. The constructor groups the given servers into one column per distinct location, with
 * columns in sorted location order and servers kept in input order within a column. getBackupTable
 * scans that grid row by row to pick a main circle that alternates locations, and links each
 * circle member to the next and the last back to the first. It then gives every remaining server
 * the backup with the lowest backup count. Those counts are kept on the ServerLocationInfo objects
 * themselves, so they build up across calls.
 */
package jeus.sessionmanager.distributed.network;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class ServerLocationInfoTable {

    /**
     * Largest number of servers at any one location; getBackupTable uses it as the row bound of
     * the grid.
     */
    int initRowSize;
    /**
     * Number of distinct locations; the column bound of the grid.
     */
    int initColumnSize;
    /**
     * A new list, but it holds the same ServerLocationInfo objects as the caller's list, so backup
     * counts raised here are visible through both.
     */
    private ArrayList sortedServerRoutingInfoList;
    /**
     * Column i holds the servers of the i-th location in sorted location order; read only through
     * getTableData.
     */
    private ArrayList<ArrayList<ServerLocationInfo>> serversLocationInfoMap = new ArrayList<ArrayList<ServerLocationInfo>>();

    public ServerLocationInfoTable(List sortedServerRoutingInfoList) {
        this.sortedServerRoutingInfoList = new ArrayList(sortedServerRoutingInfoList);

        int nodeSize = 0;
        List locationList = new ArrayList();
        // First pass records each distinct location once, before sorting.
        Iterator iter = sortedServerRoutingInfoList.iterator();
        while (iter.hasNext()) {
            ServerLocationInfo info = (ServerLocationInfo)iter.next();
            String location = info.getLocation();
            if (locationList.contains(location)) {
                continue;
            }
            locationList.add(location);
            nodeSize++;
        }
        locationList = sortList(locationList);

        // Second pass fills one column per location and tracks the tallest column. Example: a1@A,
        // b1@B, a2@A give A=[a1,a2] and B=[b1], so initRowSize is 2 and initColumnSize is 2.
        int biggestServerSize = 0;
        Iterator iter1 = locationList.iterator();
        while (iter1.hasNext()) {
            String targetLocation = (String)iter1.next();
            int localServerSize = 0;
            ArrayList<ServerLocationInfo> locationServers = new ArrayList<ServerLocationInfo>();
            Iterator serverIter = sortedServerRoutingInfoList.iterator();
            while (serverIter.hasNext()) {
                ServerLocationInfo info = (ServerLocationInfo)serverIter.next();
                String location = info.getLocation();
                if (!targetLocation.equals(location)) {
                    continue;
                }
                locationServers.add(info);
                localServerSize++;
            }
            serversLocationInfoMap.add(locationServers);
            if (biggestServerSize < localServerSize) {
                biggestServerSize = localServerSize;
            }
        }
        initRowSize = biggestServerSize;
        initColumnSize = nodeSize;
    }

    public Hashtable getBackupTable() {
        ArrayList mainCircleList = new ArrayList();
        // Starts at Integer.MAX_VALUE so the first non-null cell can never match it.
        int beforeColumn = Integer.MAX_VALUE;

        // First server of the first sorted location; the circle starts here and it is compared
        // with the circle's last entry below.
        ServerLocationInfo firstData = getTableData(0, 0);

        // Row-major scan: the first server of every location, then the second of every location,
        // and so on. It stops when two non-null cells in a row come from the same column, which
        // means only one location still has servers left. Example: A=[a1,a2,a3], B=[b1] adds a1,
        // b1, a2, then meets a3 straight after a2 in column A and stops.
        for (int row = 0; row < initRowSize; row++) {
            for (int column = 0; column < initColumnSize; column++) {
                ServerLocationInfo data = getTableData(column, row);
                if (data == null) {
                    continue;
                }
                /*
                 * Main Circle List Rule
                 * 1. Add only first node which is not null.
                 * 2. If beforeColumn and current Column is same, break.
                 * 3. After all loop end, if first column's location and last location is same,
                 *    remove last.
                 */
                if (beforeColumn == column) {
                    // Setting row to initRowSize makes this break end the outer loop as well.
                    row = initRowSize;
                    break;
                }
                beforeColumn = column;
                mainCircleList.add(data);
            }
        }

        /*
         * If first column's location and last column's location is same, remove last.
         */
        ServerLocationInfo lastData = (ServerLocationInfo)mainCircleList.get(mainCircleList.size()-1);
        // Dropping a last entry that shares the first entry's location stops the last-to-first
        // link from pairing two servers at one location. In the example above a2 is removed,
        // leaving the circle [a1, b1].
        if (firstData.getLocation().equals(lastData.getLocation())) {
            mainCircleList.remove(lastData);
        }

        // Circle links are made before the other servers are handled, so the counts they add steer
        // the choices made below.
        Hashtable circleTable = makeCircularTable(mainCircleList);

        // Counts only servers outside the circle; even values choose forward tie-breaking and odd
        // values choose backward, which spreads ties across candidates.
        int positionCounter 	= 0;
        /*
         * Find global topology RULE
         * 1. First backup server role for only main circle member as Main Circle Table.
         * 2. Add backup servers for each other servers which are not in Main Circle Table List.
         */
        Iterator iter = sortedServerRoutingInfoList.iterator();
        while (iter.hasNext()) {
            ServerLocationInfo serverLocationInfo = (ServerLocationInfo)iter.next();
            if (mainCircleList.contains(serverLocationInfo))
                continue;

            Boolean isForward = (positionCounter % 2 == 0) ? true : false;
            ServerLocationInfo backupServerLocationInfo
                = chooseBackupServerRoutingInfo(isForward, serverLocationInfo, sortedServerRoutingInfoList);
            // Null only when the target is the sole server in the list; such a server gets no
            // entry. In the example, a2 is outside the circle, only b1 is at another location, so
            // a2 maps to b1.
            if (backupServerLocationInfo != null) {
                backupServerLocationInfo.increaseBackupCount();
                circleTable.put(serverLocationInfo.getServerName(), backupServerLocationInfo.getServerName());
            }
            positionCounter++;
        }
        return circleTable;
    }

    /**
     * Leaves out the target by identity and splits the rest by location. Servers at the target's
     * location are used only when no server at another location exists.
     */
    private ServerLocationInfo chooseBackupServerRoutingInfo(Boolean isForward, ServerLocationInfo targetServerLocationInfo
                ,List sortedServerLocationInfoList)
    {
        ServerLocationInfo backupServerInfo = null;
        List sameLocationServers  = new ArrayList();
        List otherLocationServers = new ArrayList();

        Iterator iter = sortedServerLocationInfoList.iterator();
        while (iter.hasNext()) {
            ServerLocationInfo serverLocationInfo = (ServerLocationInfo)iter.next();
            if (targetServerLocationInfo == serverLocationInfo) {
                continue;
            } else if (serverLocationInfo.getLocation().equals(targetServerLocationInfo.getLocation())) {
                sameLocationServers.add(serverLocationInfo);
                continue;
            }
            otherLocationServers.add(serverLocationInfo);
        }

        //First, find backup server among different location servers.

        if (otherLocationServers.isEmpty()) {
            backupServerInfo = chooseBackupServerWithCount(isForward, sameLocationServers);
        } else {
            backupServerInfo = chooseBackupServerWithCount(isForward, otherLocationServers);
        }
        return backupServerInfo;
    }

    /**
     * Lowest backup count wins. Forward uses a strict comparison, so the first of the tied servers
     * is kept; backward uses >=, so the last one is kept. Example: counts [1,0,0] pick the second
     * server going forward and the third going backward. An empty list gives null.
     */
    private ServerLocationInfo chooseBackupServerWithCount(Boolean isForward, List serverRoutingInfoList) {
        ServerLocationInfo backupServerLocationInfo = null;

        Iterator iter = serverRoutingInfoList.iterator();
        while (iter.hasNext()) {
            ServerLocationInfo targetLocationInfo = (ServerLocationInfo)iter.next();
            if (isForward) {
                /*
                 * Choose rule
                 * 1. First choose with low count.
                 * 2. Then choose first item.
                 */
                if (backupServerLocationInfo == null
                        || backupServerLocationInfo.getBackupCount() > targetLocationInfo.getBackupCount())
                {
                    backupServerLocationInfo = targetLocationInfo;
                }
            } else {
                /*
                 * Choose rule
                 * 1. First choose with low count.
                 * 2. Then choose last item.
                 */
                if (backupServerLocationInfo == null
                        || backupServerLocationInfo.getBackupCount() >= targetLocationInfo.getBackupCount())
                {
                    backupServerLocationInfo = targetLocationInfo;
                }
            }
        }
        return backupServerLocationInfo;
    }

    /**
     * Maps each server to the next one and the last to the first, raising each backup's count
     * once. Example: [a1,b1,c1] gives a1→b1, b1→c1, c1→a1. A single server maps to itself, and an
     * empty list gives an empty table.
     */
    private Hashtable makeCircularTable(List sortedServers) {
        Hashtable circularTable = new Hashtable();

        if (sortedServers.size() < 1)
            return circularTable;

        // primary and backup
        for (int i = 0; i+1 < sortedServers.size(); i++) {
            ServerLocationInfo primary = (ServerLocationInfo)sortedServers.get(i);
            ServerLocationInfo backup = (ServerLocationInfo)sortedServers.get(i+1);
            circularTable.put(primary.getServerName(), backup.getServerName());
            backup.increaseBackupCount();
        }
        // last and first
        ServerLocationInfo last = (ServerLocationInfo)sortedServers.get(sortedServers.size()-1);
        ServerLocationInfo first = (ServerLocationInfo)sortedServers.get(0);
        circularTable.put(last.getServerName(), first.getServerName());
        first.increaseBackupCount();
        return circularTable;
    }

    /**
     * Takes the column (location index) first, then the row (position within that location).
     * Returns null past the last column, for an empty column, or past the last server at that
     * location.
     */
    public ServerLocationInfo getTableData(int targetColumn, int targetRow) {

        if (serversLocationInfoMap.size() <= targetColumn) {
            return null;
        }
        ArrayList<ServerLocationInfo> targetMachineServers = serversLocationInfoMap.get(targetColumn);
        if (targetMachineServers == null || targetMachineServers.isEmpty()) {
            return null;
        }

        if (targetMachineServers.size() <= targetRow) {
            return null;
        } else {
            return targetMachineServers.get(targetRow);
        }
    }

    /**
     * Returns a new list in the elements' natural order, which for the location strings is String
     * order; the input list is left as it was.
     */
    private List sortList(List target) {
        Object objs[] = target.toArray();
        Arrays.sort(objs);

        List sortedList = new ArrayList();
        for (int i=0; i<objs.length; i++) {
            sortedList.add(objs[i]);
        }
        objs = null;
        return sortedList;
    }
}
