package jeus.transport.unification;

public class UnifiedTransportServer {
}
