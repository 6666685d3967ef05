package jeus.util.net;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Addresses of this host that the network code uses. Nothing here is a fixed address: the loopback
 * address comes from the system property "jeus.net.loopbackAddress" or else from the JDK's loopback
 * interface, and the local host from "jeus.net.localHost" or else from the JDK's local host. Once the
 * server's base listener is bound, {@link #setLocalInetAddress} points the local host at its
 * address.
 */
public class NetworkConstants {
    /** Loopback address of this host, as a literal IP string. */
    public static final String LOCAL_LOOPBACK_ADDRESS;

    /** Address of this host. */
    public static volatile InetAddress LOCAL_INETADDRESS;

    /** Address of this host as a literal IP string. */
    public static volatile String LOCAL_HOSTADDRESS;

    /** Name of this host. */
    public static volatile String LOCAL_HOSTNAME;

    static {
        String loopback = System.getProperty("jeus.net.loopbackAddress");
        // An empty property counts as unset and falls back to the JDK loopback address.
        LOCAL_LOOPBACK_ADDRESS = (loopback != null && loopback.length() > 0)
                ? loopback : InetAddress.getLoopbackAddress().getHostAddress();

        InetAddress local = null;
        String localHost = System.getProperty("jeus.net.localHost");
        try {
            // The property may hold a name or a literal address. getByName resolves either.
            local = (localHost != null && localHost.length() > 0)
                    ? InetAddress.getByName(localHost) : InetAddress.getLocalHost();
        } catch (UnknownHostException e) {
            // An unresolvable local host falls back to loopback, so the LOCAL_* fields are never
            // null after class initialization.
            local = InetAddress.getLoopbackAddress();
        }
        setLocalInetAddress(local);
    }

    /**
     * Makes the given listen address the local host. A wildcard address keeps the host found at start.
     */
    public static void setLocalInetAddress(InetSocketAddress address) {
        // A wildcard bind address says nothing about which interface is used, so the current local
        // host is kept.
        if (address != null && address.getAddress() != null && !address.getAddress().isAnyLocalAddress()) {
            setLocalInetAddress(address.getAddress());
        }
    }

    private static void setLocalInetAddress(InetAddress address) {
        // The three fields are written one after another, not atomically. A concurrent reader may
        // briefly see the new address with the old name.
        LOCAL_INETADDRESS = address;
        LOCAL_HOSTADDRESS = address.getHostAddress();
        // getHostName may perform a reverse lookup, and can return the literal address when none
        // resolves.
        LOCAL_HOSTNAME = address.getHostName();
    }

    /**
     * Resolves a host name; the loopback and local host names of this class answer without a lookup.
     */
    public static InetAddress getByName(String host) throws UnknownHostException {
        if (host == null || host.length() == 0) {
            // Null or empty means this host's loopback, with no lookup.
            return InetAddress.getLoopbackAddress();
        }
        if (host.equals(LOCAL_HOSTADDRESS) || host.equals(LOCAL_HOSTNAME)) {
            // Matches the cached address or name exactly. Other spellings of this host still go
            // through a lookup.
            return LOCAL_INETADDRESS;
        }
        return InetAddress.getByName(host);
    }

    /**
     * Whether the host names this machine: a loopback or wildcard address, or an address of one of its
     * network interfaces.
     */
    public static boolean isLocalHost(String host) {
        try {
            InetAddress address = getByName(host);
            if (address.isLoopbackAddress() || address.isAnyLocalAddress() || address.equals(LOCAL_INETADDRESS)) {
                return true;
            }
            // getByInetAddress returns null when no interface carries the address.
            return NetworkInterface.getByInetAddress(address) != null;
        } catch (UnknownHostException e) {
            // An unresolvable name is reported as not local rather than thrown.
            return false;
        } catch (SocketException e) {
            return false;
        }
    }
}
