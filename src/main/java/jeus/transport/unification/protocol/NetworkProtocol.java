package jeus.transport.unification.protocol;

public interface NetworkProtocol {
}
