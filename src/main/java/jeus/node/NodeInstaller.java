package jeus.node;

import java.io.IOException;

import jeus.node.exception.NodeManagerCommandException;
import jeus.node.exception.SSHCommandException;

/**
 * Installs on a remote node; files are sent over SSH, then unpacked and removed through node
 * manager commands.
 */
public interface NodeInstaller {

    /**
     * Send <JEUS_HOME>/lib/node/common/jeusbin.jar to the node.
     *
     * @throws java.io.IOException
     * @throws jeus.node.exception.SSHCommandException
     */
    public void sendJeus() throws IOException, SSHCommandException;

    /**
     * Send file to remote node
     *
     * @param fileName file to send
     * @throws IOException
     */
    public void sendFile(String fileName) throws IOException, SSHCommandException;

    /**
     * Unpack jeusbin.jar file
     *
     * @throws java.io.IOException
     * @throws NodeManagerCommandException
     */
    public void unPackZipFile() throws IOException, NodeManagerCommandException;

    /**
     * Unpack zip file
     */
    public void unPackZipFile(String absoluteZipFileName) throws IOException, NodeManagerCommandException;

    /**
     * Remove downloaded jeusbin.jar.
     *
     * @throws java.io.IOException
     * @throws NodeManagerCommandException
     */
    public void removeZipFile() throws IOException, NodeManagerCommandException;

    /**
     * Remove zip file
     *
     * @throws IOException
     * @throws NodeManagerCommandException
     */
    public void removeZipFile(String absoluteZipFileName)
            throws IOException, NodeManagerCommandException;

    /**
     * Install JEUS on remote node.
     */
    public void innerInstall() throws IOException, NodeManagerCommandException;

    /**
     * Uninstall JEUS on remote node.
     *
     * @throws java.io.IOException
     */
    public void uninstall() throws IOException;

}
