package jeus.transport;

public interface TransportAcceptListener {
}
