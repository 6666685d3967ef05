package jeus.transport;

public abstract class TransportFactory {
}
