package jeus.connector.pool;

/**
 * Represents a group of physical connections.
 * <p/>
 * Implemented class must override {@link Object#equals(Object)} and
 * {@link Object#hashCode()} methods because this instance represents a group of
 * physical connections.
 */
public interface PhysicalConnectionGroupInfo {

}
