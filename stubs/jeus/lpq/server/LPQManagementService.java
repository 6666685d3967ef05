/*
 * Stand-in for jeus.lpq.server.LPQManagementService, the management service of the LPQ message queue server, which is not in this tree.
 * The server's service lists load it by name through getInstance; it starts and stops and does
 * nothing else.
 */
package jeus.lpq.server;

import jeus.server.service.JeusLifeCycleService;

public class LPQManagementService implements JeusLifeCycleService {
    private static final LPQManagementService instance = new LPQManagementService();

    private boolean startOnBoot = true;

    public static LPQManagementService getInstance() {
        return instance;
    }

    public void startService() {
    }

    public void stopService() {
    }

    public boolean isStartOnBoot() {
        return startOnBoot;
    }

    public void setStartOnBoot(boolean startOnBoot) {
        this.startOnBoot = startOnBoot;
    }

    public String getServiceName() {
        return LPQManagementService.class.getName();
    }
}
