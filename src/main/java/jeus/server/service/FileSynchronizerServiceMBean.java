/*
 * MBean contract for sending a file from a source path to a target path on another server,
 * addressed either by host and port or by server name.
 */
package jeus.server.service;

import java.io.IOException;

public interface FileSynchronizerServiceMBean extends JEUSServiceMBean {
    String J2EE_TYPE = "JeusService";
    String JEUS_TYPE = "FileSynchronizerService";
    String[] parentKeyMap = new String[]{"J2EEDomain"};

    void sendFileToMS(String address, int port, String sourcePath, String targetPath) throws IOException;

    void sendFileToMS(String serverName, String sourcePath, String targetPath) throws IOException;
}
