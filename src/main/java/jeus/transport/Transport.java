package jeus.transport;

public interface Transport {
}
