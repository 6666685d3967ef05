package jeus.transport.unification;

public class UnifiedTransportFactory {
}
