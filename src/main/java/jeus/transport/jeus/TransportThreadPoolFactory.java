package jeus.transport.jeus;

public interface TransportThreadPoolFactory {
}
