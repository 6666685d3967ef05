package jeus.sessionmanager.distributed.network;

/**
 * A server of the session cluster with its location (the host it runs on) and the number of
 * servers it backs up in the table being built. Two infos are equal when server name and location
 * are; they sort by server name, then location, so every node builds the same backup table.
 */
public class ServerLocationInfo implements Comparable<ServerLocationInfo> {
    private final String serverName;
    private final String location;
    private int backupCount;

    public ServerLocationInfo(String serverName, String location) {
        this.serverName = serverName;
        this.location = location;
    }

    public String getServerName() {
        return serverName;
    }

    public String getLocation() {
        return location;
    }

    public int getBackupCount() {
        return backupCount;
    }

    public void increaseBackupCount() {
        backupCount++;
    }

    /**
     * Name decides first, then location, so the same set of infos sorts the same on every node.
     */
    public int compareTo(ServerLocationInfo other) {
        int result = compare(serverName, other.serverName);
        return result != 0 ? result : compare(location, other.location);
    }

    /**
     * Null sorts before any string, so infos without a name or location still order totally and
     * never throw.
     */
    private static int compare(String a, String b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        return b == null ? 1 : a.compareTo(b);
    }

    /**
     * Equality ignores backupCount, so an info keeps its place in a sorted set while its count
     * grows.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof ServerLocationInfo)) {
            return false;
        }
        return compareTo((ServerLocationInfo) obj) == 0;
    }

    /**
     * Built from the same two fields as equals, so equal infos hash alike whatever their backup
     * counts.
     */
    public int hashCode() {
        return (serverName == null ? 0 : serverName.hashCode()) * 31
                + (location == null ? 0 : location.hashCode());
    }

    public String toString() {
        return serverName + "@" + location + "(" + backupCount + ")";
    }
}
