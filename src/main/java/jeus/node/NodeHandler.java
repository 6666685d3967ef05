package jeus.node;

import java.io.IOException;

import jeus.node.exception.NodeManagerCommandException;

/**
 * A connection to a remote node manager; connect must succeed before commands are executed.
 */
public interface NodeHandler {

    /**
     * Connect node manager
     *
     * @throws IOException
     */
    public void connect() throws IOException;

    /**
     * Ends the connection opened by connect.
     */
    public void disconnect();

    /**
     * Execute client command
     *
     * @param commandArguments
     * @return console output
     * @throws jeus.node.exception.NodeManagerCommandException
     */
    public String executeCommand(String commandArguments)
            throws IOException, NodeManagerCommandException;

    /**
     * Checks that the node manager answers; a failure surfaces as an exception rather than a false
     * result.
     */
    public String ping() throws IOException, NodeManagerCommandException;

    /**
     * Get node installer for Linux machine
     *
     * @return NodeInstaller type.
     * @throws IOException
     */
    public NodeInstaller getInstaller() throws IOException;

    /**
     * Check JEUS is installed on the node.
     *
     * @return true if JEUS is installed on the node. (checked by searching
     *         node.properties)
     */
    public boolean isInstalled();

    /**
     * Get JEUS version
     *
     * @return JEUS version if JEUS is installed on the corresponding node,
     *         otherwise, it returns null.
     * @throws IOException
     */
    public String getJeusVersion() throws IOException, NodeManagerCommandException;
}
