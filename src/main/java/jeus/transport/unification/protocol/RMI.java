package jeus.transport.unification.protocol;

public class RMI {
}
