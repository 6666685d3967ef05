/*
 * Describes a managed node by name, host, port, home directory and type, and returns a NodeHandler
 * for it, optionally reconnecting, which may throw IOException.
 */
package jeus.node;

import java.io.IOException;

import jeus.xml.binding.jeusDD.NodeType;

public interface Node {

    public NodeType getNodeType();

    public String getNodeName();

    public String getHostName();

    public int getPort();

    public String getJeusHome();

    public NODE_TYPE getType();

    public NodeHandler getNodeHandler() throws IOException;

    public NodeHandler getNodeHandler(boolean reconnect) throws IOException;

    public boolean isAlive();

    public Node clone();

    public String toString();

}
