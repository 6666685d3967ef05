package jeus.transport;

public interface MessageTransport extends Transport {
}
