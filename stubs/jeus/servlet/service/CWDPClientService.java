/*
 * Stand-in for jeus.servlet.service.CWDPClientService, the managed server's client of the web container's CWDP (web server connection) listener, which is not in this tree.
 * The server's service lists load it by name through getInstance; it starts and stops and does
 * nothing else.
 */
package jeus.servlet.service;

import jeus.server.service.JeusLifeCycleService;

public class CWDPClientService implements JeusLifeCycleService {
    private static final CWDPClientService instance = new CWDPClientService();

    private boolean startOnBoot = true;

    public static CWDPClientService getInstance() {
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
        return CWDPClientService.class.getName();
    }
}
