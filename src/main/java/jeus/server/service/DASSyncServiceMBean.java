/*
 * MBean contract for a service that reports a disk revision and accepts a set of file names to
 * add.
 */
package jeus.server.service;

import java.util.Set;

public interface DASSyncServiceMBean extends JEUSServiceMBean {
    String J2EE_TYPE = "JeusService";
    String JEUS_TYPE = "DASSyncService";
    String[] parentKeyMap = new String[]{"J2EEDomain"};

    int getDiskRevision();

    boolean addFiles(Set<String> fileNames);
}
