package jeus.transport.unification.virtual;

public interface VirtualTransportListener {
}
