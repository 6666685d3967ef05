package jeus.transport.unification;

public class UnifiedTransportConfig extends jeus.transport.TransportConfig {
}
