/*
 * Stand-in for jeus.servlet.connection.unified.cwdp.CWDPListener, the admin server's CWDP listener of the web container, which is not in this tree.
 * The server's service lists load it by name through getInstance; it starts and stops and does
 * nothing else.
 */
package jeus.servlet.connection.unified.cwdp;

import jeus.server.service.JeusLifeCycleService;

public class CWDPListener implements JeusLifeCycleService {
    private static final CWDPListener instance = new CWDPListener();

    private boolean startOnBoot = true;

    public static CWDPListener getInstance() {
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
        return CWDPListener.class.getName();
    }
}
