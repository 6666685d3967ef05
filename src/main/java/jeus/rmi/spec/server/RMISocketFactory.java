package jeus.rmi.spec.server;

/**
 * Socket factory of the RMI runtime. The static methods (getDefaultSocketFactory,
 * getSocketFactory, setSocketFactory) are those of java.rmi.server.RMISocketFactory, so the
 * factory set for the JDK's RMI serves this runtime too.
 */
public abstract class RMISocketFactory extends java.rmi.server.RMISocketFactory {
}
