/*
 * Stand-in for jeus.jms.server.JMSEngine, the JMS engine, which is not in this tree.
 * Server.createEngine creates it by name for the "jms" engine type; it starts and stops and holds
 * no destinations.
 */
package jeus.jms.server;

import java.util.List;

import jeus.server.JeusEngine;

public class JMSEngine implements JeusEngine {
    private volatile boolean running;

    public void validateEngine() {
    }

    public void createEngine(List<String> jeusArgs) {
    }

    public boolean isRunning() {
        return running;
    }

    public void startEngine() {
        running = true;
    }

    public void notifyServerShutdown() {
    }

    public void blockNewRequests() {
    }

    public long stopEngine(long shutdownTimeout) {
        running = false;
        return shutdownTimeout;
    }

    public void destroyEngine() {
        running = false;
    }
}
