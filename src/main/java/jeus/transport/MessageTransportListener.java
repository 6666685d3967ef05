package jeus.transport;

public interface MessageTransportListener {
}
