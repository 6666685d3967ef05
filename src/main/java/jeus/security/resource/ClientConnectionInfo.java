package jeus.security.resource;

/**
 * The address and port of a client connection, the key of what is kept per connection.
 */
public class ClientConnectionInfo {

    private final String address;

    private final int port;

    public ClientConnectionInfo(String address, int port) {
        this.address = address;
        this.port = port;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ClientConnectionInfo)) return false;
        ClientConnectionInfo that = (ClientConnectionInfo) o;
        // Equal when both the port and the address match; a null address equals only another null
        // address.
        return port == that.port && (address == null ? that.address == null : address.equals(that.address));
    }

    public int hashCode() {
        // Agrees with equals, so a connection's address and port find the same map entry again.
        return 31 * (address == null ? 0 : address.hashCode()) + port;
    }

    public String toString() {
        return address + ":" + port;
    }
}
