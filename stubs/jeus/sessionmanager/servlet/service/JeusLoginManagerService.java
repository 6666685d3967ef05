/*
 * Stand-in for jeus.sessionmanager.servlet.service.JeusLoginManagerService, the login manager of the web container's session manager, which is not in this tree.
 * The server's service lists load it by name through getInstance; it starts and stops and does
 * nothing else.
 */
package jeus.sessionmanager.servlet.service;

import jeus.server.service.JeusLifeCycleService;

public class JeusLoginManagerService implements JeusLifeCycleService {
    private static final JeusLoginManagerService instance = new JeusLoginManagerService();

    private boolean startOnBoot = true;

    public static JeusLoginManagerService getInstance() {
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
        return JeusLoginManagerService.class.getName();
    }
}
