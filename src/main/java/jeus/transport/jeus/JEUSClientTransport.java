package jeus.transport.jeus;

public class JEUSClientTransport {
}
