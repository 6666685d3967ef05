package jeus.transport.unification;

public class UnifiedTransportServerSocket extends java.net.ServerSocket {
}
