package jeus.transport.unification.virtual;

public class VirtualServerTransport {
}
