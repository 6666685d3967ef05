package jeus.transport.jeus;

public class JEUSTransportConfig extends jeus.transport.TransportConfig {
}
